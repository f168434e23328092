/*
 * Receives parse exceptions at three severities: warning, error and fatal.
 */
package com.daldator.util.css.handlers;

import com.daldator.util.css.CssParseException;

public interface ErrorHandler {
  void warning(CssParseException e);

  void error(CssParseException e);

  void fatal(CssParseException e);
}
