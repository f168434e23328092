/*
 * Type for selectors built by a SelectorFactory; declares no methods.
 */
package com.daldator.util.css.handlers;

public interface Selector {
}
