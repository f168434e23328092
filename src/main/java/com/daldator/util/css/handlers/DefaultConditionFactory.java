/*
 * Builds placeholder conditions for id and class names. Each call logs the name it is given at
 * debug level and returns a new anonymous Condition. That Condition's getValue logs a fixed
 * message and returns null.
 */
package com.daldator.util.css.handlers;

import org.apache.log4j.Logger;

public class DefaultConditionFactory implements ConditionFactory {

  private static final Logger logger = Logger.getLogger(DefaultConditionFactory.class);
  
  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.ConditionFactory#createIdCondition(java.lang.String)
   */
  public Condition createIdCondition(String id) {
    if (logger.isDebugEnabled()) {
      logger.debug("createIdCondition" + id);
    }
    // Nothing from id is stored, so no Condition from this factory can report the id it was made
    // for.
    return new Condition() {

      public String getValue() {
        logger.debug("return Value 1");
        return null;
      }
    };
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.daldator.util.css.handlers.ConditionFactory#createClassCondition(java.lang.String)
   */
  public Condition createClassCondition(String name) {
    if (logger.isDebugEnabled()) {
      logger.debug("createClassCondition " + name);
    }
    return new Condition() {

      public String getValue() {
        logger.debug("return Value 2");
        return null;
      }
    };
  }

}
