package com.daldator.util.css;

/**
 * One term of a property value. The terms of a value form a chain: getNext gives the following
 * term, or null after the last one. Integers (type 10), rgb() colours (type 17) and dimensions
 * (type 20) are subclasses; the parser gives every other term (identifiers, strings, real numbers
 * without unit, #hashes, other functions, "," and "/") the plain type 0.
 */
public class CssValue {

  private int      _type;

  private CssValue _next;

  public CssValue(int type, CssValue next) {
    _type = type;
    _next = next;
  }

  public int getType() {
    return _type;
  }

  public CssValue getNext() {
    return _next;
  }
}
