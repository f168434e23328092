/*
 * Collects the parts of CSS comments that match a regular expression supplied at construction.
 * Every document event except comment only writes a debug log. Each comment call scans its text
 * for successive matches of that pattern and appends each whole match, followed by a newline, to
 * one buffer. The buffer is created on first use and keeps growing across all comments until the
 * caller reads it through getBuffer.
 */
package com.daldator.util.css.handlers;

import com.daldator.util.css.CssValue;
import com.daldator.util.css.InputSource;

import java.util.List;

import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Matcher;

public class CommentMatcherDocumentHandler implements DocumentHandler {
  private static final Logger logger = Logger.getLogger(CommentMatcherDocumentHandler.class);
  /**
   * Reused for every comment call; getMatch reads the result of the most recent contains call on
   * this same instance.
   */
  protected Perl5Matcher      matcher = new Perl5Matcher();
  protected Pattern           pattern = null;
  
  /**
   * Null until getBuffer is first called, so code should go through getBuffer rather than read the
   * field directly.
   */
  protected StringBuffer      buffer = null;
  
  /**
   * Returns the buffer. If the buffer was not created, the method creates a new one.
   */
  public StringBuffer getBuffer() {
    if (buffer == null) {
      buffer = new StringBuffer();
    }
    return buffer;
  }
  
  public CommentMatcherDocumentHandler(Pattern p) {
    super();
    pattern = p;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.DocumentHandler#startDocument(com.daldator.util.css.InputSource)
   */
  public void startDocument(InputSource source) {
    logger.debug("startDocument");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.DocumentHandler#endDocument(com.daldator.util.css.InputSource)
   */
  public void endDocument(InputSource source) {
    logger.debug("endDocument");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.DocumentHandler#comment(java.lang.String)
   */
  public void comment(String comment) {
    PatternMatcherInput input = new PatternMatcherInput(comment);
    // Each contains call searches from the input's begin offset and stops when no match is left.
    // For example, with pattern \d+ and comment "a 12 b 3", the buffer gets "12\n" and then "3\n".
    while (matcher.contains(input, pattern)) {
      MatchResult result = matcher.getMatch();
      // Group 0 is the whole match, not a capture group.
      getBuffer().append(result.group(0) + "\n");
      // Starts the next search at the end of this match, so matches do not overlap and each is
      // appended once.
      input.setBeginOffset(input.getMatchEndOffset());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.DocumentHandler#startSelector(java.util.List)
   */
  public void startSelector(List selectors) {
    logger.debug("startSelector");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.DocumentHandler#endSelector(java.util.List)
   */
  public void endSelector(List selectors) {
    logger.debug("endSelector");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.DocumentHandler#property(java.lang.String,
   *      com.daldator.util.css.CssValue, boolean)
   */
  public void property(String name, CssValue value, boolean important) {
    if (logger.isDebugEnabled()) {
      logger.debug("String " + name);
      logger.debug("CssValue " + value);
      logger.debug("boolean " + important);
    }
  }
}
