/*
 * Receives callbacks while a CSS document is parsed: document start and end, each comment,
 * selector lists and each property with its important flag.
 */
package com.daldator.util.css.handlers;

import com.daldator.util.css.CssValue;
import com.daldator.util.css.InputSource;

import java.util.List;

public interface DocumentHandler {
  void startDocument(InputSource source);

  void endDocument(InputSource source);

  void comment(String comment);

  void startSelector(List selectors);

  void endSelector(List selectors);

  void property(String name, CssValue value, boolean important);

}
