package com.daldator.util;

import java.util.TreeMap;

/**
 * TreeMap that contains object with Double values.
 * 
 */
public class ObjectDoubleTreeMap extends TreeMap {

  public static final String REVISION = "$Revision: 107378 $";

  /**
   * Put 'key' with a double value of value
   * @param key Object
   * @param value double
   */
  public void put(Object key, double value) {
    // Values are stored as one-element double arrays and updated in place. Storing any other type
    // through the inherited put makes this cast throw.
    double[] dval = (double[]) get(key);
    if (dval == null) {
      dval = new double[1];
      put(key, dval);
    }
    dval[0] = value;
  }

  /**
   * Increment 'key' with the double value value
   * @param key Object
   * @param value double
   */
  public void inc(Object key, double value) {
    double[] dval = (double[]) get(key);
    if (dval == null) {
      dval = new double[1];
      put(key, dval);
    }
    // For example, inc("a", 2.5) twice on a missing key stores 2.5, then 5.0.
    dval[0] += value;
  }

  /**
   * Increase by 1 the value of 'key'
   * @param key Object
   */
  public void inc(Object key) {
    inc(key, 1.0);
  }

  /**
   * Return the value of 'key' or default (defaultValue if 'key' don't exists)
   * @param key Object
   * @param defaultValue Default double value
   * @return double Value of 'key' or defaultValue
   */
  public double getDouble(Object key, double defaultValue) {
    double[] dval = (double[]) get(key);
    if (dval == null) {
      return defaultValue;
    }
    return dval[0];
  }

}
