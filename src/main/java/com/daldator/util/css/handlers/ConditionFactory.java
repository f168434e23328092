/*
 * Builds conditions for an id or a class name.
 */
package com.daldator.util.css.handlers;

public interface ConditionFactory {
  Condition createIdCondition(String id);

  Condition createClassCondition(String classname);
}
