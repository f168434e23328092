package com.daldator.util.css;

import java.io.Reader;

/**
 * The text of a style sheet, given to the parser as a character stream. The parser reads the
 * stream to its end but does not close it.
 */
public class InputSource {

  private Reader _reader;

  public InputSource(Reader reader) {
    _reader = reader;
  }

  public Reader getCharacterStream() {
    return _reader;
  }
}
