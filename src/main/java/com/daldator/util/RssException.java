package com.daldator.util;

/**
 * Exception used by the RSS classes, wrapping the underlying cause.
 */

public class RssException extends Throwable {
  /**
   * Extends Throwable directly, so catch (Exception) blocks do not catch it.
   */
  public RssException(Throwable cause) {
    super(cause);
  }
}
