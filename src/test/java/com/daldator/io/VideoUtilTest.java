/*
 * Writes minimal MP4 files with mp4parser, each holding a file type box and optionally a movie box
 * with only a movie header. It then checks the duration VideoUtil reads from them, with -1
 * expected in each case where no duration can be found.
 */
package com.daldator.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mp4parser.BasicContainer;
import org.mp4parser.Box;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

/** Job C12: MP4 duration. */
public class VideoUtilTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * timescale is ticks per second and duration is counted in those ticks, as in the MP4 movie
   * header.
   */
  File mp4(String name, long timescale, long duration, boolean withMovie) throws Exception {
    BasicContainer c = new BasicContainer();
    c.addBox(new FileTypeBox("isom", 0, Arrays.asList("isom", "mp41")));
    if (withMovie) {
      MovieHeaderBox mvhd = new MovieHeaderBox();
      mvhd.setTimescale(timescale);
      mvhd.setDuration(duration);
      mvhd.setCreationTime(new Date(0));
      mvhd.setModificationTime(new Date(0));
      MovieBox moov = new MovieBox();
      moov.addBox(mvhd);
      c.addBox(moov);
    }
    File f = new File(tmp.getRoot(), name);
    try (FileOutputStream out = new FileOutputStream(f); FileChannel ch = out.getChannel()) {
      c.writeContainer(ch);
    }
    return f;
  }

  @Test public void durationOfAnMp4File() throws Exception {
    // 90500 ticks at 1000 per second is 90.5 seconds, and the expected 90000 drops the half
    // second, so only whole seconds come back, in milliseconds.
    assertEquals(90000L, VideoUtil.getMP4Duration(mp4("a.mp4", 1000, 90500, true)));
  }

  @Test public void missingMovieOrFileGivesMinusOne() throws Exception {
    assertEquals(-1L, VideoUtil.getMP4Duration(mp4("nomoov.mp4", 0, 0, false)));
    // A zero timescale gives -1 even though a duration is set.
    assertEquals(-1L, VideoUtil.getMP4Duration(mp4("zero.mp4", 0, 10, true)));
    assertEquals(-1L, VideoUtil.getMP4Duration(new File(tmp.getRoot(), "none.mp4")));
    assertEquals(-1L, VideoUtil.getMP4Duration(null));
  }
}
