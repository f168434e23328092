package com.daldator.util;

import java.util.HashMap;

/**
 * HashMap that contains Object with Float values.
 */
public class ObjectFloatHashMap<K> extends HashMap<K, float[]> {

  public static final String REVISION = "$Revision: 107378 $";
  
  private float maxValue = 0.0F;
  private boolean recomputeMaxValue = false;
  
  @Override
  public float[] remove(Object key) {
    // Removing may drop the current maximum, so the next getMax rescans all values.
    recomputeMaxValue = true;
    return super.remove(key);
  }
  
  @Override
  public void clear() {
    recomputeMaxValue = true;
    super.clear();    
  }
  
  /**
   * Put 'key' with a float value of value.
   * 
   * @param key Object
   * @param value float
   */
  public void put(K key, float value) {
    float[] fval = get(key);
    if (fval == null) {
      fval = new float[1];
      put(key, fval);
    } else if (value < fval[0]) {
      // Lowering a value may drop the current maximum, so the next getMax rescans all values.
      recomputeMaxValue = true;
    }
    fval[0] = value;
    // The cached max starts at 0, so negative values never lower it.
    maxValue = Math.max(maxValue, value);
  }

  /**
   * Return the value of 'key' or default (defaultValue if 'key' don't exists).
   * 
   * @param key Object
   * @param defaultValue Default float value
   * @return float Value of 'key' or defaultValue
   */
  // WARNING: this method return a 'false' distinction between existing [key, 0F] pair and no registred key
  public float getFloat(K key, float defaultValue) {
    float[] fval = get(key);
    // Arrays stored through the inherited put may be empty; these are treated as absent, and that
    // put never updates the cached max.
    if (fval == null || fval.length == 0) {
      return defaultValue;
    }
    return fval[0];
  }
  
  /**
   * Get the maximal float registred in this map
   */
  public float getMax() {
    if (recomputeMaxValue) {
      // Iterate over values to recompute the maxValue
      maxValue = 0F;
      for (float[] val : this.values()) {
        if (val == null || val.length == 0) {
          continue;
        }
        maxValue = Math.max(maxValue, val[0]);
      }
      recomputeMaxValue = false;
    }
    
    return this.maxValue;
  }
}
