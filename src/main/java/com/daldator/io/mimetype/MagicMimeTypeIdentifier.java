package com.daldator.io.mimetype;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MimeTypes;

/**
 * Identifies the mime type of a file from its first bytes (magic number).
 */
public class MagicMimeTypeIdentifier {

  private static final Logger logger = Logger.getLogger(MagicMimeTypeIdentifier.class);

  private static final MagicMimeTypeIdentifier instance = new MagicMimeTypeIdentifier();

  private final MimeTypes mimeTypes = MimeTypes.getDefaultMimeTypes();

  public static MagicMimeTypeIdentifier getInstance() {
    return instance;
  }

  /**
   * @return the mime type read from the first bytes of <code>file</code>,
   *         "application/octet-stream" when unknown, null if the file cannot be read
   */
  public String identify(File file) {
    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
      return mimeTypes.detect(in, new Metadata()).toString();
    } catch (IOException e) {
      logger.warn("Cannot read the magic number of " + file, e);
      return null;
    }
  }
}
