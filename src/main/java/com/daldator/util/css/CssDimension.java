/*
 * Pairs a float amount with a unit string as one link in a CssValue chain, built only through
 * createDimension.
 */
package com.daldator.util.css;

public class CssDimension extends CssValue {

  private float _amount;

  private String _unit;

  private CssDimension(float amount, String unit, int type, CssValue next) {
    super(type, next);
    _amount = amount;
    _unit = unit;
  }

  public float getAmount() {
    return _amount;
  }

  public String getUnit() {
    return _unit;
  }

  public static CssDimension createDimension(float amount, String unit, CssValue next) {
    // Every dimension gets type 20, whatever its unit.
    return new CssDimension(amount, unit, 20, next);
  }
}
