package com.daldator.io;

import com.daldator.util.Util;

/**
 * Describes the format of an image.
 *
 */
public class ImageFormat {

  public static final String REVISION = "$Revision: 130130 $";

  /**
   * JPEG format.
   */
  public static final ImageFormat JPEG = new ImageFormat("jpg", "image/jpeg", "jpg,jpe,jpeg", false);

  /**
   * GIF format.
   */
  public static final ImageFormat GIF = new ImageFormat("gif", "image/gif", "gif", true);

  /**
   * PNG format.
   */
  public static final ImageFormat PNG = new ImageFormat("png", "image/png", "png", true);

  /**
   * Lookup order: the earlier entry wins when an alias substring fits several formats.
   */
  public static final ImageFormat[] AVAILABLE_FORMATS = {JPEG, GIF, PNG};

  /**
   * Filename extension.
   */
  final String extension;

  /**
   * Associated mime-type.
   */
  final String mimeType;

  /**
   * Comma-separated aliases of the image format.
   */
  final String alias;

  /**
   * An indicator of whether the format supports transparency
   */
  final boolean supportsTransparency;
  
  /**
   * Retrieves the corresponding <code>ImageFormat</code> to given alias.
   * 
   * @param format  image format's alias.
   * @return  matching image format.
   */
  public static ImageFormat getImageFormat(String format) {
    // Null or empty input returns null here, since indexOf of an empty string is 0 and would match
    // every format.
    if (Util.isEmpty(format)) {
      return null;
    }
    
    // Aliases are all lower case, so the lookup ignores the caller's case.
    format = format.toLowerCase();
    for (int i = 0; i < AVAILABLE_FORMATS.length; i++) {
      // Substring match on the comma-separated list: "pe" or "jp" finds JPEG, and the first format
      // in AVAILABLE_FORMATS wins.
      if (AVAILABLE_FORMATS[i].getAlias().indexOf(format) != -1) {
        return AVAILABLE_FORMATS[i];
      }
    }
    
    return null;
  }

  // Getters for
  // instances of Format.
  public String getExtension() {
    return extension;
  }

  /**
   * Mimetype getter.
   * @return mime-type.
   */
  public String getMimeType() {
    return mimeType;
  }

  /**
   * Alias getter.
   * @return alias.
   */
  public String getAlias() {
    return alias;
  }

  /**
   * Returns whether this image format supports transparency
   */
  boolean supportsTransparency() {
    return supportsTransparency;
  }

  private ImageFormat(String extension, String mimeType, String alias, boolean supportsTransparency) {
    this.extension = extension;
    this.mimeType = mimeType;
    this.alias = alias;
    this.supportsTransparency = supportsTransparency;
  }

  public String toString() {
    // Gives the alias list, e.g. "jpg,jpe,jpeg" for JPEG.
    return getAlias();
  }
}
