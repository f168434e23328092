/*
 * Implements the selector factory so that every method writes a debug log of its own name and
 * returns null. Arguments are never read, so callers receive no Selector objects from this class.
 */
package com.daldator.util.css.handlers;

import org.apache.log4j.Logger;

public class DefaultSelectorFactory implements SelectorFactory {
  private static final Logger logger = Logger.getLogger(DefaultSelectorFactory.class);

  public DefaultSelectorFactory() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.SelectorFactory#createAnySelector()
   */
  public Selector createAnySelector() {
    logger.debug("createAnySelector");
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.SelectorFactory#createElementSelector(java.lang.String)
   */
  public Selector createElementSelector(String name) {
    logger.debug("createElementSelector");
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.SelectorFactory#createConditionalSelector(com.daldator.util.css.handlers.Selector,
   *      com.daldator.util.css.handlers.Condition)
   */
  public Selector createConditionalSelector(Selector primary, Condition condition) {
    // The primary selector and the condition are ignored and the result is null, as in the other
    // two methods.
    logger.debug("createConditionalSelector");
    return null;
  }

}
