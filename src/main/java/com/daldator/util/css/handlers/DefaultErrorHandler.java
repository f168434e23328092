/*
 * Handles CSS parse exceptions at three levels by logging them at debug level. None of the three
 * methods throws, stores or rethrows the exception it receives, so a report here has no effect
 * beyond the log.
 */
package com.daldator.util.css.handlers;

import com.daldator.util.css.CssParseException;

import org.apache.log4j.Logger;

public class DefaultErrorHandler implements ErrorHandler {
  private static final Logger logger = Logger.getLogger(DefaultErrorHandler.class);

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.ErrorHandler#warning(com.daldator.util.css.CssParseException)
   */
  public void warning(CssParseException exception) {
    if (logger.isDebugEnabled()) {
      logger.debug("warning " + exception);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.ErrorHandler#error(com.daldator.util.css.CssParseException)
   */
  public void error(CssParseException exception) {
    if (logger.isDebugEnabled()) {
      // Only the message is logged here, while warning and fatal log the exception's own string
      // form.
      logger.debug("error " + exception.getMessage());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.ErrorHandler#fatal(com.daldator.util.css.CssParseException)
   */
  public void fatal(CssParseException exception) {
    if (logger.isDebugEnabled()) {
      logger.debug("fatal " + exception);
    }
  }
}
