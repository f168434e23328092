package com.daldator.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * Util Charset detection with mozilla-charsetdetector library.
 * <p>
 * Read file / inputStream on demand to infer user charset.
 * </p>
 * <p>
 * To add Charset Filtering includes:
 * <ul>
 * <li>org.mozilla.intl.chardet.nsDetector</li>
 * <li>org.mozilla.intl.chardet.nsICharsetDetectionObserver</li>
 * </ul>
 * </p>
 */
public class CharsetDetector {

  public static final String REVISION = "$Revision: 107554 $";

  private static final Logger logger = Logger.getLogger(CharsetDetector.class);

  protected final nsDetector det;
  protected String           foundCharset = null;

  /**
   * Default Constructor, builds a nsDetector with Charset Observer.
   */
  public CharsetDetector() {
    det = new nsDetector(0);
    // The observer is how the detector reports a definite charset, so detect clears foundCharset
    // before each run and is synchronized to keep runs apart.
    det.Init(new nsICharsetDetectionObserver() {
      public void Notify(String charset) {
        foundCharset = charset;
      }
    });
  }

  /**
   * Return detected charset asociated with provided file
   * 
   * @param file input file to lookup, must be readable to infer charset tag with
   *          in-file mark
   */
  public synchronized String detect(File file) {
    // A missing file gives null. Open or read errors are logged and also give null.
    if (!file.exists()) {
      return null;
    }

    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      return detect(in);

    } catch (Exception e) {
      logger.warn("Exception occured when opening file " + file, e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ioe) {
          // nothing to do.
        }
      }
    }
    return null;
  }

  /**
   * Return detected charset using provided inputSTream, beware to provid
   * different instances to be inferenced for example
   * <ul>
   * <li>detect(file.getInputStream()))</li>
   * <li>detect(file.getInputStream()))</li>
   * </ul>
   * 
   * @param stream input stream to lookup, be aware that provided InputStream is
   *          closed by this Method.
   */
  public synchronized String detect(InputStream stream) {
    BufferedInputStream bis = new BufferedInputStream(stream);
    foundCharset = null;
    // Resets detector state so one instance can be reused across calls.
    det.Reset();

    byte[] buf = new byte[1024];
    boolean done = false;
    boolean isAscii = true;
    int len;

    try {
      while ((len = bis.read(buf, 0, buf.length)) != -1) {
        // Once a buffer contains non-ASCII bytes, the ASCII check stops, and buffers go to DoIt
        // until it reports done. The stream is still read to the end.
        if (isAscii) {
          isAscii = det.isAscii(buf, len);
        }
        if (!isAscii && !done) {
          done = det.DoIt(buf, len, false);
        }
      }
    } catch (Exception e) {
      logger.warn("Exception occured while reading input stream to detect charset", e);
    } finally {
      try {
        bis.close();
      } catch (IOException e1) {
        // nothing to do.
      }
    }

    det.DataEnd();
    // An all-ASCII stream, including an empty one, reports "ASCII" and overrides any charset the
    // observer set.
    if (isAscii) {
      foundCharset = "ASCII";
    }
    // With no definite result, the first probable charset is returned, or null when there is none.
    if (foundCharset == null) {
      String[] probableCharsets = det.getProbableCharsets();
      if (probableCharsets != null && probableCharsets.length != 0) {
        return probableCharsets[0];
      } else {
        return null;
      }
    } else {
      return foundCharset;
    }
  }
  
}
