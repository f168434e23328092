package com.daldator.util;

import org.apache.oro.text.regex.MatchResult;

/**
 * This interface gives a way to change the replacement String for each
 * match of a regular expression.
 */
public interface RegexpSubstitution {
  /**
   * Called once per match. The returned string replaces that match.
   */
  public String substitute(MatchResult match);
}
