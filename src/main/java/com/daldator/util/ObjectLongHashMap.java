package com.daldator.util;

import java.util.HashMap;

/**
 * HashMap of object to long with the possibility to get the maximum number that has been added.<br>
 * You can put long value into this map but to avoid redunding created object, each long is stored on a created array of
 * long with one and only one element.<br>
 * Example : <code>objectLongHashMap.put(newObject, 12345);</code><br>
 */
public class ObjectLongHashMap extends HashMap {

  /** Class REVISION (used in implementer-facing logging messages) */
  public static final String REVISION = "$Revision: 107391 $";

  /**
   * Starts at 0, so getMax never returns a negative value and returns 0 for an empty map.
   */
  private long               maxValue = 0L;

  private boolean            recomputeMaxValue = false;

  @Override
  public Object remove(Object key) {
    // A removal may drop the current maximum, so it is rebuilt on the next getMax.
    recomputeMaxValue = true;
    return super.remove(key);
  }

  @Override
  public void clear() {
    recomputeMaxValue = true;
    super.clear();
  }

  public void put(Object key, long value) {
    long[] lval = (long[]) get(key);
    if (lval == null) {
      lval = new long[1];
      put(key, lval);
    } else if (value < lval[0]) {
      // Lowering a value may drop the current maximum, so it is rebuilt on the next getMax.
      recomputeMaxValue = true;
    }
    lval[0] = value;
    // Only this put updates the running maximum. Values stored through put(Object, Object) are
    // seen only after a remove or clear triggers a rescan.
    maxValue = Math.max(maxValue, value);
  }

  /*
   * returns the long value associated to a key or the defaultValue if the key is not associated to a long.
   */
  public long getLong(Object key, long defaultValue) {
    Object o = this.get(key);

    if (o == null) {
      return defaultValue;
    }

    if (o instanceof long[]) {
      return ((long[]) o)[0];
    } else {
      return defaultValue;
    }
  }

  public long getMax() {
    if (recomputeMaxValue) {
      maxValue = 0;
      for (Object v : values()) {
        if (v instanceof long[]) {
          maxValue = Math.max(maxValue, ((long[]) v)[0]);
        }
      }
      recomputeMaxValue = false;
    }
    return maxValue;
  }

}
