package com.daldator.util.css;

/**
 * A problem found while parsing a style sheet. The parser hands most of them to the ErrorHandler
 * and goes on.
 */
public class CssParseException extends Exception {

  public CssParseException(String message) {
    super(message);
  }
}
