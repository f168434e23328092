/*
 * Wraps an int as a CssValue link of type 10, created only through createInteger.
 */
package com.daldator.util.css;

public class CssInteger extends CssValue {

  private int _value;

  private CssInteger(int value, int type, CssValue next) {
    super(type, next);
    _value = value;
  }

  public int getIntegerValue() {
    return _value;
  }

  public static CssInteger createInteger(int value, CssValue next) {
    return new CssInteger(value, 10, next);
  }

  @Override
  public String toString() {
    // Prints the value alone, so 5 gives "integer: 5", leaving out the next link.
    return "integer: " + _value;
  }
}
