/*
 * Receives each parsing event for a CSS document and only logs it at debug level. It keeps no
 * state and builds no result, so any handler slot can use it when events need no processing.
 */
package com.daldator.util.css.handlers;

import com.daldator.util.css.CssValue;
import com.daldator.util.css.InputSource;

import java.util.List;

import org.apache.log4j.Logger;

public class DefaultDocumentHandler implements DocumentHandler {
  private static final Logger logger = Logger.getLogger(DefaultDocumentHandler.class);

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.DocumentHandler#startDocument(com.daldator.util.css.InputSource)
   */
  public void startDocument(InputSource source) {
    // The source argument is not read by any method here.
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
    // The isDebugEnabled check skips building the concatenated message when debug logging is off.
    if (logger.isDebugEnabled()) {
      logger.debug("comment " + comment);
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
    // Guarded so the three messages, including the text of value, are built only when debug
    // logging is on; the property is otherwise ignored.
    if (logger.isDebugEnabled()) {
      logger.debug("String " + name);
      logger.debug("CssValue " + value);
      logger.debug("boolean " + important);
    }
  }

}
