package com.daldator.util;

/**
 * A media object attached to an RSS item: its length in bytes, its MIME type and its URL.
 */
public class Enclosure {

  private final long length;

  private final String type;

  private final String url;

  /**
   * @param length the length of the enclosure in bytes
   * @param type the MIME type of the enclosure
   * @param url the URL of the enclosure
   */
  public Enclosure(long length, String type, String url) {
    this.length = length;
    this.type = type;
    this.url = url;
  }

  public long getLength() {
    return length;
  }

  public String getType() {
    return type;
  }

  public String getURL() {
    return url;
  }

}
