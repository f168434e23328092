package com.daldator.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Table of String properties. The subsets returned by {@link #getProperties(String)} are cached
 * per prefix until the table is modified.
 */
public class JProperties extends AbstractJProperties<Object, Object> {

  private static final long serialVersionUID = 1L;

  /** getProperties() results by prefix, the null prefix included. Created on first use. */
  private transient Map<String, JProperties> getPropertiesCache;

  public JProperties() {
    super();
  }

  /**
   * @param key the property key
   * @return the value of the property, or null if there is none
   */
  public String getProperty(String key) {
    Object value = get(key);
    return value instanceof String ? (String) value : null;
  }

  /**
   * @param key the property key
   * @param def the value returned when the property is not set
   * @return the value of the property, or def if there is none
   */
  public String getProperty(String key, String def) {
    String value = getProperty(key);
    return value == null ? def : value;
  }

  /**
   * Returns the properties whose key starts with sub, keys being kept whole.
   * The result is cached until this table is modified.
   *
   * @param sub the key prefix (null: every property)
   * @return a JProperties holding the matching properties
   */
  public JProperties getProperties(String sub) {
    JProperties props = checkCacheGetProperties(sub);
    if (props != null) {
      return props;
    }
    props = new JProperties();
    for (Enumeration<Object> e = keys(); e.hasMoreElements();) {
      Object key = e.nextElement();
      if (sub == null || key.toString().startsWith(sub)) {
        Object value = get(key);
        if (value != null) {
          props.put(key, value);
        }
      }
    }
    putCacheGetProperties(sub, props);
    return props;
  }

  /**
   * @param sub the key prefix (may be null)
   * @return the cached getProperties(sub) result, or null if there is none
   */
  protected synchronized JProperties checkCacheGetProperties(String sub) {
    return getPropertiesCache == null ? null : getPropertiesCache.get(sub);
  }

  /**
   * Caches the getProperties(sub) result.
   */
  protected synchronized void putCacheGetProperties(String sub, JProperties props) {
    if (getPropertiesCache == null) {
      getPropertiesCache = new HashMap<String, JProperties>();
    }
    getPropertiesCache.put(sub, props);
  }

  /**
   * Empties the getProperties() cache. Called by put, remove and clear.
   */
  @Override
  public synchronized void invalidateCacheGetProperties() {
    if (getPropertiesCache != null) {
      getPropertiesCache.clear();
    }
  }

  /**
   * @param str the value to split on white space and commas
   * @param def the array returned when str is empty
   * @return the non-empty parts of str, or def
   */
  public static String[] buildArrayFromString(String str, String[] def) {
    if (Util.isEmpty(str)) {
      return def;
    }
    return Util.split(str, " \t\n\r\f,");
  }
}
