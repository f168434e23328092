/*
 * Collects descriptive metadata and playing time for audio files through Java Sound, reading the
 * extra property maps exposed by Tritonus file and stream formats when the installed providers
 * return them. getMetaData merges those scalar properties with the basic stream parameters into
 * one map under an "audio." prefix. getDuration tries four sources in turn: the file-format
 * "duration" property, the stream-format one, frame count over frame rate, and finally the byte
 * size of a fully loaded Clip from getClip. Any failure along the way ends in an empty or partial
 * map, or -1. main prints the duration of each plain file in a directory.
 */
package com.daldator.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.tritonus.share.sampled.TAudioFormat;
import org.tritonus.share.sampled.file.TAudioFileFormat;

import com.daldator.io.IOUtil;

/**
 * Utility to extract Audio metadata.
 */
public class AudioUtil {
  
  //==================================================================================
  //
  // Logs
  //
  //==================================================================================
  
  private static final Logger logger = Logger.getLogger(AudioUtil.class);
  
  //==================================================================================
  //
  // Methods
  //
  //==================================================================================
  
  /**
   * Retrieve the MetaData of an audio file
   * @param file
   * @return a map of metadata
   */
  public static Map<String, Object> getMetaData(File file) {
    Map<String, Object> metadata = new HashMap<String, Object>();
    try {
      AudioFileFormat baseFileFormat = AudioSystem.getAudioFileFormat(file);
      AudioFormat format = baseFileFormat.getFormat();
      if (baseFileFormat instanceof TAudioFileFormat) {
        TAudioFileFormat t_baseFileFormat = (TAudioFileFormat) baseFileFormat;
        Map<String, Object> properties = t_baseFileFormat.properties();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
          String key = entry.getKey();
          Object val = entry.getValue();
          // Only scalar values are copied; arrays, maps or other objects in the provider's
          // property map are skipped.
          if (val instanceof String || val instanceof Boolean || val instanceof Integer || val instanceof Float || val instanceof Long || val instanceof Double) {
            metadata.put("audio." + key, entry.getValue());
          }
        }
      } 
      if (format instanceof TAudioFormat) {
        TAudioFormat t_format = (TAudioFormat) format;
        Map<String, Object> properties = t_format.properties();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
          String key = entry.getKey();
          Object val = entry.getValue();
          if (val instanceof String || val instanceof Boolean || val instanceof Integer || val instanceof Float || val instanceof Long || val instanceof Double) {
            metadata.put("audio." + key, entry.getValue());
          }
        }
      }
      
      // A second stream is opened here to read the decoded format's parameters, independent of the
      // file-format lookup above.
      AudioInputStream ais = AudioSystem.getAudioInputStream(file);
      AudioFormat fmt = ais.getFormat();
      
      float sampleRate = fmt.getSampleRate();
      // Java Sound reports unknown values as AudioSystem.NOT_SPECIFIED (-1), so the >= 0 checks
      // leave unknown fields out of the map.
      if (sampleRate >= 0) {
        metadata.put("audio.sample-rate", String.valueOf(sampleRate));
      }
      
      int sampleSize = fmt.getSampleSizeInBits();
      if (sampleSize >= 0) {
        metadata.put("audio.sample-size-in-bits", String.valueOf(sampleSize));
      }
      
      int channels = fmt.getChannels();
      if (channels >= 0) {
        metadata.put("audio.channels", String.valueOf(channels));
      }
      
      int frameSize = fmt.getFrameSize();
      if (frameSize >= 0) {
        metadata.put("audio.frame-size", String.valueOf(frameSize));
      }
      
      float frameRate = fmt.getFrameRate();
      if (frameRate >= 0) {
        metadata.put("audio.frame-rate", String.valueOf(frameRate));
      }
      ais.close();
    } catch (Exception e) {
      // Return whatever metadata could be read
    }
    // After an exception, the map holds whatever keys were added before the failing call, possibly
    // none.
    return metadata;
  }
  
  /**
   * Get the duration of an audio file
   * @param file
   * @return duration in ms or -1 if duration cannot be found
   */
  public static long getDuration(File file) {
    // Each source below returns as soon as it yields a value, so later, costlier steps such as
    // decoding a Clip run only when the earlier ones fail.
    try {
      AudioFileFormat baseFileFormat = AudioSystem.getAudioFileFormat(file);
      if (baseFileFormat == null) {
        logger.warn("Cannot get baseFileFormat for " + file);
        return -1;
      }
      AudioFormat format = baseFileFormat.getFormat();
      if (baseFileFormat instanceof TAudioFileFormat) {
        TAudioFileFormat t_baseFileFormat = (TAudioFileFormat) baseFileFormat;
        Map<String,Object> properties = t_baseFileFormat.properties();
        if (properties == null) {
          logger.warn("Cannot get properties for " + file);
        } else {
          Long microseconds = (Long) properties.get("duration");
          if (microseconds != null) {
            // Integer division truncates: 2,500,000 µs gives 2500 ms and 1999 µs gives 1 ms.
            return microseconds / 1000;
          }
        }
      } 
      if (format instanceof TAudioFormat) {
        TAudioFormat t_format = (TAudioFormat) format;
        Map<String,Object> properties = t_format.properties();
        if (properties == null) {
          logger.warn("Cannot get properties for " + file);
        } else {
          Long microseconds = (Long) properties.get("duration");
          if (microseconds != null) {
            return microseconds / 1000;
          }
        }
      }
      if (baseFileFormat != null && format != null) {
        long frameLength = baseFileFormat.getFrameLength();
        float frameRate = format.getFrameRate();
        // Both values are -1 when unknown, so this path needs a known frame count and rate.
        // Example: 441000 frames at 44100 frames/s is 10 s, times MILLIS_IN_ONE_SECOND.
        if (frameLength != -1 && frameRate != -1) {
          return (int) (DaldatorConstants.MILLIS_IN_ONE_SECOND * ((double)frameLength / (double)frameRate));
        }
      }
      Clip clip = getClip(file);
      if (clip == null) {
        return -1;
      }
      try {
        // Buffer bytes divided by bytes per frame times frames per second gives seconds. Example:
        // 1,764,000 bytes / (4 × 44100) = 10 s, then scaled to milliseconds.
        return (long) ((DaldatorConstants.MILLIS_IN_ONE_SECOND * clip.getBufferSize()) / (clip.getFormat().getFrameSize() * clip.getFormat().getFrameRate()));
      } finally {
        // The clip from getClip is open, so it is closed here whether or not the division
        // succeeds.
        clip.close();
      }
    } catch (Exception e) {
      return -1;
    }
  }
  
  /**
   * Returns an opened Clip holding the whole decoded file, which the caller must close, or null
   * after logging an I/O, line, argument or format error.
   */
  public static Clip getClip(File file) {
    AudioInputStream ais = null;
    try {
      ais = AudioSystem.getAudioInputStream(file);
      AudioFormat baseFormat = ais.getFormat();
      // Anything other than signed PCM is converted to big-endian signed PCM with twice the source
      // sample and frame size, e.g. 8-bit frames of 1 byte become 16-bit frames of 2 bytes.
      if (baseFormat.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
        baseFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, baseFormat.getSampleRate(), baseFormat.getSampleSizeInBits() * 2, baseFormat.getChannels(), baseFormat
            .getFrameSize() * 2, baseFormat.getFrameRate(), true);
        ais = AudioSystem.getAudioInputStream(baseFormat, ais);
      }
      // The requested buffer size is frame count times the target frame size.
      DataLine.Info info = new DataLine.Info(Clip.class, ais.getFormat(), ((int) ais.getFrameLength() * baseFormat.getFrameSize()));
      Clip clip = (Clip) AudioSystem.getLine(info);
      // Clip.open loads the stream's data into the clip, which is why the stream can be closed in
      // the finally block while the clip stays usable.
      clip.open(ais);
      return clip;
    } catch (IOException e) {
      logger.warn(e);
    } catch (LineUnavailableException e) {
      logger.warn(e);
    } catch (IllegalArgumentException e) {
      logger.warn(e);
    } catch (UnsupportedAudioFileException e) {
      logger.warn(e);
    } finally {
      IOUtil.closeQuietly(ais);
    }
    return null;
  }
  
  //==================================================================================
  //
  // Main test
  //
  //==================================================================================
  
  public static void main(String[] args) throws Exception {
    
    // Console logging at INFO is set up only when no appender exists yet, so an existing log setup
    // is left untouched.
    if (!Util.hasAppenderDefined(logger)) {
      Logger.getRootLogger().getLoggerRepository().setThreshold(Level.INFO);
      BasicConfigurator.configure(new ConsoleAppender(new SimpleLayout()));
    }
    
    File dir = new File(args[0]);
    if (!dir.exists() || !dir.isDirectory()) {
      logger.warn(dir + " is not a valid directory");
      return;
    }
    
    File[] allFiles = dir.listFiles();
    for (int i = 0; i < allFiles.length; i++) {
      File file = allFiles[i];
      if (file.isDirectory()) {
        continue;
      }
      // A file whose length cannot be found yields -1, which is still printed.
      long duration = getDuration(file);
      try {
        logger.info("***********************************************");
        logger.info("File: " + file);
        // Formatting sits in its own try so one bad value is logged and the loop goes on to the
        // next file.
        logger.info("Duration: " + DateUtil.formatDuration(duration) + " (" + duration + "ms)");
      } catch (Exception e) {
        logger.warn(e);
      }
    }
  }
}
