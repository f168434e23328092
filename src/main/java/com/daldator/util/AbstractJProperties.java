package com.daldator.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Hashtable whose put, remove and clear also drop the cached property views, and whose put records
 * the base name of every key ending in ENCRYPTED_EXTENSION in protectedKeySet.
 */
abstract class AbstractJProperties<K,V> extends Hashtable<K, V> {
  
  protected String            ENCRYPTED_EXTENSION = ".crypt";
  
  private Set<String>         protectedKeySet     = new HashSet<String>();
  
  /**
   * Reset cached cryptedProperties and their potential unCrypted content.
   * Called whenever the content of this table is modified.
   */
  public abstract void invalidateCacheGetProperties();

  /**
   * Overriding put() to have in a synchronized way add the key to the protected
   * keyset if it ends with ENCRYPTED_EXTENSION but also to invalidate the
   * caches holding GetProperties() result. Note that the key is the part before
   * the last ENCRYPTED_EXTENSION.
   */
  @Override
  public synchronized V put(K key, V value) {
    // The table is updated before the cache is invalidated, so a rebuild triggered afterwards sees
    // the new entry.
    V returnValue = super.put(key, value);
    if (key instanceof String) {
      String keyStr = key.toString();
      if (keyStr.endsWith(ENCRYPTED_EXTENSION)) {
        // The name is cut at the last dot, e.g. "db.password.crypt" gives "db.password". Remove
        // and clear never take names out of this set.
        protectedKeySet.add(StringUtils.substringBeforeLast(keyStr, "."));
      }
    }
    invalidateCacheGetProperties();
    return returnValue;
  }
  
  /**
   * Overriding remove() but also to invalidate the caches holding
   * GetProperties() result.
   */
  @Override
  public synchronized V remove(Object key) {
    V returnValue = super.remove(key);
    invalidateCacheGetProperties();
    return returnValue;
  }
  
  /**
   * Overriding clear() but also to invalidate the caches holding
   * GetProperties() result.
   */
  @Override
  public synchronized void clear() {
    super.clear();
    invalidateCacheGetProperties();
  }
  
  /**
   * @return the protectedKeySet
   */
  public Set<String> getProtectedKeySet() {
    // Returns the live set, so changes made by callers apply to this table.
    return this.protectedKeySet;
  }
  
  /**
   * Add a collection of keys in the protectedKeySet ignoring null collection
   * @param protectedKeyCollection
   */
  public void addProtectedKeys(Collection<String> protectedKeyCollection) {
    if (protectedKeyCollection != null) {
      protectedKeySet.addAll(protectedKeyCollection);
    }
  }

  
}
