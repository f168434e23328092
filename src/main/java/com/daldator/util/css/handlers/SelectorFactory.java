/*
 * Builds any, element and conditional selectors, the last from a selector and a Condition.
 */
package com.daldator.util.css.handlers;

public interface SelectorFactory {

  Selector createAnySelector();

  Selector createElementSelector(String name);

  Selector createConditionalSelector(Selector selector, Condition condition);

}
