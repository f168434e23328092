/*
 * Checks AudioUtil's metadata, duration, clip loading and main against WAV files written to a
 * temporary folder. The two nested classes are registered as sound-system service providers.
 * TestMixerProvider supplies a mixer whose clips record the format and byte count they are opened
 * with, so the converted sound can be checked. TestFileReader answers for ".tst" files with a
 * format that gives its length only as a "duration" property. The static unplugged flag lets a
 * test hide the mixer, and that test must reset it.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TreeMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.MixerProvider;

import com.daldator.io.IOUtilFilesTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tritonus.share.sampled.TAudioFormat;

/** Registered in META-INF/services: a sound card for the tests, and a reader of "*.tst" files. */
public class AudioUtilTest {

  /**
   * A fresh folder for each test, deleted afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Receives the name and arguments of each call made on a proxy; a null answer means "nothing to
   * say".
   */
  interface Answer {
    Object answer(String method, Object[] args) throws Exception;
  }

  /**
   * Every call on the returned proxy goes to the Answer. When the answer is null and the method
   * returns a primitive, the primitive's default is read from a new one-element array, since a
   * null return there would make the proxy throw; for example, an unhandled isOpen gives false.
   */
  private static <T> T proxy(Class<T> type, Answer a) {
    return type.cast(Proxy.newProxyInstance(AudioUtilTest.class.getClassLoader(), new Class[] { type }, (p, m, args) -> {
      Object r = a.answer(m.getName(), args);
      Class<?> rt = m.getReturnType();
      return r == null && rt.isPrimitive() && rt != void.class ? Array.get(Array.newInstance(rt, 1), 0) : r;
    }));
  }

  /** One mixer whose clips keep the format and byte count of the sound they are opened with. */
  public static class TestMixerProvider extends MixerProvider {
    /**
     * An anonymous subclass, because Mixer.Info's constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("test", "test", "test", "1") { };
    /**
     * When set, the provider lists no mixer, which simulates a machine without a sound card; it is
     * static, so a test that sets it must reset it.
     */
    static boolean unplugged;

    @Override
    public Mixer.Info[] getMixerInfo() {
      return unplugged ? new Mixer.Info[0] : new Mixer.Info[] { INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
      // The mixer supports only Clip lines and gives a new clip for each getLine; other calls get
      // null, or zero and false defaults.
      return proxy(Mixer.class, (m, args) -> m.equals("isLineSupported") ? ((Line.Info) args[0]).getLineClass() == Clip.class
          : m.equals("getMixerInfo") ? INFO : m.equals("getLine") ? clip() : null);
    }

    private static Clip clip() {
      // Per clip: slot 0 holds the format and slot 1 the byte count, both set by open with an
      // AudioInputStream; until then getFormat gives null and getBufferSize gives 0.
      Object[] opened = new Object[2];
      return proxy(Clip.class, (m, args) -> {
        if (m.equals("open") && args != null && args[0] instanceof AudioInputStream) {
          opened[0] = ((AudioInputStream) args[0]).getFormat();
          opened[1] = ((AudioInputStream) args[0]).readAllBytes().length;
        }
        return m.equals("getFormat") ? opened[0] : m.equals("getBufferSize") ? opened[1] : null;
      });
    }
  }

  /** Reads "*.tst" files as sound whose format gives a "duration" of 2.5 s, in microseconds. */
  public static class TestFileReader extends AudioFileReader {
    @Override
    public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException {
      // Only the name is checked, so the file's bytes do not matter.
      if (!file.getName().endsWith(".tst")) {
        throw new UnsupportedAudioFileException();
      }
      // The frame length is NOT_SPECIFIED, so the length can come only from the "duration"
      // property: 2,500,000 microseconds.
      return new AudioFileFormat(AudioFileFormat.Type.WAVE, new TAudioFormat(8000f, 8, 1, true, false,
          Collections.singletonMap("duration", 2_500_000L)), AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException {
      // The other overloads refuse, so AudioSystem moves on to its other readers for streams, URLs
      // and real audio files.
      throw new UnsupportedAudioFileException();
    }

    @Override
    public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException {
      throw new UnsupportedAudioFileException();
    }

    @Override
    public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException {
      throw new UnsupportedAudioFileException();
    }

    @Override
    public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException {
      throw new UnsupportedAudioFileException();
    }

    @Override
    public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException {
      throw new UnsupportedAudioFileException();
    }
  }

  /** An 8-bit mono WAV at 8000 frames per second. */
  private File wav(String name, int frames) throws IOException {
    File file = tmp.newFile(name);
    AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
    // Writes zero bytes, one byte per frame, so the data size equals frames.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), format, frames), AudioFileFormat.Type.WAVE, file);
    return file;
  }

  @Test
  public void metaDataAndDurationOfWav() throws IOException {
    // 16000 frames at 8000 frames per second last 2 s, which is 2000 ms.
    File wav = wav("a.wav", 16000);
    // A TreeMap sorts the keys so the string form does not depend on hash order.
    assertEquals("{audio.channels=1, audio.frame-rate=8000.0, audio.frame-size=1, audio.sample-rate=8000.0, audio.sample-size-in-bits=8}",
        new TreeMap<>(AudioUtil.getMetaData(wav)).toString());
    assertEquals(2000, AudioUtil.getDuration(wav));
    File text = tmp.newFile("notes.txt");
    Files.write(text.toPath(), new byte[100]);
    // A file no reader accepts gives an empty map and a duration of -1 rather than an exception.
    assertEquals(Collections.emptyMap(), AudioUtil.getMetaData(text));
    assertEquals(-1, AudioUtil.getDuration(text));
  }

  @Test
  public void clipHoldsSignedBigEndianSound() throws IOException {
    Clip clip = AudioUtil.getClip(wav("a.wav", 16000));
    // The 8-bit source reaches the clip converted to 16-bit signed big-endian.
    assertEquals(new AudioFormat(8000f, 16, 1, true, true).toString(), clip.getFormat().toString());
    // 16000 frames at 2 bytes each make 32000 bytes.
    assertEquals(32000, clip.getBufferSize());
    TestMixerProvider.unplugged = true;
    try {
      // Skips the rest when the machine still lists other mixers, since a clip could then still be
      // found.
      assumeTrue(AudioSystem.getMixerInfo().length == 0);
      assertNull(AudioUtil.getClip(wav("b.wav", 100)));
    } finally {
      // Resetting in finally keeps the mixer visible to later tests even if an assertion fails.
      TestMixerProvider.unplugged = false;
    }
  }

  @Test
  public void mainLogsDurationOfEachFile() throws Throwable {
    wav("a.wav", 16000);
    // A subfolder must not be logged as a file, as the single "File: " entry below confirms.
    tmp.newFolder("sub");
    // Captures what AudioUtil logs while main walks the folder.
    String log = IOUtilFilesTest.loggedBy(AudioUtil.class, () -> AudioUtil.main(new String[] { tmp.getRoot().getPath() }));
    assertTrue(log, log.contains("File: " + new File(tmp.getRoot(), "a.wav")));
    assertTrue(log, log.contains("Duration: " + DateUtil.formatDuration(2000) + " (2000ms)"));
    assertEquals(1, log.split("File: ").length - 1);
  }

  @Test
  public void formatDurationInMicrosecondsGivesMillis() throws IOException {
    File file = tmp.newFile("b.tst");
    Files.write(file.toPath(), new byte[100]);
    // The property comes back under an "audio." prefix, still in microseconds.
    assertEquals(Collections.singletonMap("audio.duration", 2_500_000L), AudioUtil.getMetaData(file));
    // 2,500,000 microseconds divided by 1000 gives 2500 ms.
    assertEquals(2500, AudioUtil.getDuration(file));
  }

  @Test
  public void clipDurationPastTwoMegabytes() throws IOException {
    // Converted to 16-bit, 1,200,000 frames take 2.4 MB, which is past two megabytes.
    File wav = wav("long.wav", 1_200_000);
    try (RandomAccessFile raf = new RandomAccessFile(wav, "rw")) {
      raf.seek(40); // data chunk size: unknown, so only the clip tells the length
      raf.writeInt(-1);
    }
    // 1,200,000 frames at 8000 per second last 150 s, which is 150,000 ms.
    assertEquals(150_000, AudioUtil.getDuration(wav));
  }
}
