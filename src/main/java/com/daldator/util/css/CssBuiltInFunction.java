package com.daldator.util.css;

public class CssBuiltInFunction extends CssValue {

  private CssValue _arg;

  private CssBuiltInFunction(CssValue arg, int type, CssValue next) {
    super(type, next);
    _arg = arg;
  }

  /**
   * The chain of terms between the parentheses, null for an empty rgb().
   */
  public CssValue getArg() {
    return _arg;
  }

  /**
   * Always creates type 17 and passes next straight to the CssValue constructor.
   */
  public static CssBuiltInFunction createRgb(CssValue arg, CssValue next) {
    return new CssBuiltInFunction(arg, 17, next);
  }
}
