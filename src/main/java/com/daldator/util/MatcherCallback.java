package com.daldator.util;

import java.util.regex.Matcher;

/**
 * Implementations supply the replacement text for a regex match they are given.
 */
public interface MatcherCallback {
  /**
   * Return the replacement string to be inserted instead of the matched pattern.
   * @see java.util.regex.Matcher#appendReplacement(StringBuffer, String)
   */
  String replace(Matcher match);
}
