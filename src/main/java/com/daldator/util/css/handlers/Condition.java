/*
 * Exposes a single string value for a condition built by a ConditionFactory.
 */
package com.daldator.util.css.handlers;

public interface Condition {
  String                getValue();
}
