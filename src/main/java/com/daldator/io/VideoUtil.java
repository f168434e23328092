package com.daldator.io;

import com.daldator.util.DaldatorConstants;

import java.io.File;

import org.apache.log4j.Logger;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

/**
 * VideoUtil is a container class with static methods which allow to manipulate video using mp4parser.
 */
public class VideoUtil implements DaldatorConstants {

  private static final Logger logger = Logger.getLogger(VideoUtil.class);  
  
  /** The Constant REVISION. */
  public static final String REVISION = "$Revision$";
  
  /**
   * Return the duration of a MP4 video file in milliseconds.
   *
   * @param file the file containing the MP4 video
   * @return the MP4 video duration in milliseconds, truncated to whole seconds. Return negative value if the file does not exist.
   */
  public static long getMP4Duration(File file) {
    if (file == null) {
      return -1;
    }
    if (!file.exists()) {
      if (logger.isDebugEnabled()) {
        logger.debug("Cannot return MP4 duration, for file which does not exist:" + file);
      }
      return -1;
    }

    IsoFile isoFile = null;
    try {
      isoFile = new IsoFile(file);
      MovieBox moov = isoFile.getMovieBox();
      // A file without a movie box gives -1.
      if (moov == null) {
        return -1;
      }
      MovieHeaderBox header = moov.getMovieHeaderBox();
      // The integer division truncates before scaling. With a duration of 90500 and a timescale of
      // 1000, this returns 90000. A zero timescale throws and ends in -1.
      return header.getDuration() / header.getTimescale() * MILLIS_IN_ONE_SECOND;
    } catch (Throwable t) {
      logger.warn("An exception occured while extracting video duration in " + file, t);
      return -1;
    } finally {
      // A failure when closing is ignored, because the result is already known.
      try {
        if (isoFile != null) {
          isoFile.close();
        }
      } catch (Exception e) {
        // not important here we will return duration
      }
    }
  }
}
