package com.daldator.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * class wrapper of TreeMap that contains long values and provides operations like summing.
 */
public class ObjectLongTreeMap extends TreeMap {

  /** Class REVISION (used in implementer-facing logging messages) */
  public static final String REVISION = "$Revision: 107378 $";

  /**
   * put a long value into this dico
   */
  public void put(Object key, long value) {
    // Counters are one-element long arrays updated in place. Any other value under key makes this
    // cast throw ClassCastException.
    long[] lval = (long[]) get(key);
    if (lval == null) {
      lval = new long[1];
      put(key, lval);
    }
    lval[0] = value;
  }

  /**
   * increase a long value into this dico.
   */
  public void inc(Object key, long value) {
    long[] lval = (long[]) get(key);
    if (lval == null) {
      lval = new long[1];
      put(key, lval);
    }
    lval[0] += value;
  }
  
  public void inc(Object key) {
    inc(key, 1L);
  }

  /*
   * returns the value associated to a key or the defaultValue if the key is not associated to a value.
   */
  public long getLong(Object key, long defaultvalue) {
    // Unlike ObjectIntTreeMap.getInt, a value that is not a long[] throws ClassCastException
    // instead of returning the default.
    long[] ldval = (long[]) get(key);
    if (ldval == null) {
      return defaultvalue;
    }
    return ldval[0];
  }

  /**
   * calculate the sum of all the elements in this dico
   */
  public long getSum() {
    // Every value must be a long[]. An empty map gives 0, and overflow wraps.
    long v = 0;
    long[] l;

    Iterator it = values().iterator();

    while (it.hasNext()) {
      l = (long[]) it.next();
      v += l[0];
    }

    return v;
  }

  public static SortedSet getSortedMapEntrySet(Map treemap, Comparator comparator) {
    SortedSet ts;
    Map.Entry entry;

    if (comparator == null) {
      comparator = new KeyComparator();
    }
    ts = new TreeSet(comparator);

    // Other map types contribute only the entries of their TreeMap values. With the default
    // KeyComparator, entries with equal keys collapse into one.
    if (!(treemap instanceof ObjectLongTreeMap)) {
      Iterator it = treemap.entrySet().iterator();

      while (it.hasNext()) {
        entry = (Map.Entry) it.next();
        if (entry.getValue() instanceof TreeMap) {
          ts.addAll(getSortedMapEntrySet((Map) entry.getValue(), comparator));
        }
      }

    } else {
      ts.addAll(treemap.entrySet());
    }
    return ts;
  }


  public static Comparator getGreaterComparator() {
    return new GreaterComparator();
  }

  public static Comparator getLowerComparator() {
    return new LowerComparator();
  }

  public static Comparator getSortedKeyComparator(List sort) {
    return new SortedKeyComparator(sort);
  }

  // Allow to pass a String[] instead of a sort List
  public static Comparator getSortedKeyComparator(String[] sort) {
    return new SortedKeyComparator(Arrays.asList(sort));
  }

  //
  // Comparator
  //

  public static class ObjectComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      if (o1 == o2) {
        return 0;
      }

      // Related Comparable classes use compareTo. Anything else is ordered by hashCode, and
      // distinct objects never tie.
      if ((o1.getClass().isInstance(o2) || o2.getClass().isInstance(o1)) && (o1 instanceof Comparable)
          && (o2 instanceof Comparable)) {
        return ((Comparable) o1).compareTo(o2);
      }

      // just said o1>o2 works for users that cant compare
      return o1.hashCode() > o2.hashCode() ? 1 : -1;
    }
  }

  protected static class KeyComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Map.Entry e1 = (Map.Entry) o1;
      Map.Entry e2 = (Map.Entry) o2;

      return ((Comparable) e1.getKey()).compareTo(e2.getKey());
    }
  }

  public static class SortedKeyComparator implements Comparator {
    // Sort List (used if not null)
    List sort = null;
    
    public SortedKeyComparator(List sort) {
      this.sort = sort;
    }
    
    @Override
    public int compare(Object o1, Object o2) {
      Map.Entry e1 = (Map.Entry) o1;
      Map.Entry e2 = (Map.Entry) o2;
      Object k1 = e1.getKey();
      Object k2 = e2.getKey();
      
      // Do not sort, default comparison
      if (sort == null) {
        return ((Comparable) k1).compareTo(e2.getKey());
      }
      // else Sort list key
      int idx1 = sort.indexOf(k1);
      int idx2 = sort.indexOf(k2);
      
      // Unlisted keys sort after listed ones and never compare equal to each other.
      if (idx1 == -1) {
        return 1;
      }
      if (idx2 == -1) {
        return -1;
      }
      return (idx1 < idx2) ? -1 : (idx1 > idx2) ? 1 : 0;
    }
  }

  public static class GreaterComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Map.Entry e1 = (Map.Entry) o1;
      Map.Entry e2 = (Map.Entry) o2;
      // Only long[] values are read, with the type taken from e1; other values keep the extreme
      // defaults. Ties return 1, so a TreeSet keeps every entry with an equal value.
      long val1 = Long.MIN_VALUE;
      long val2 = Long.MIN_VALUE;

      if (e1.getValue() instanceof long[]) {
        if (e1.getValue() != null) {
          val1 = ((long[]) e1.getValue())[0];
        }
        if (e2.getValue() != null) {
          val2 = ((long[]) e2.getValue())[0];
        }
      }

      // Greater Second value first
      return val1 > val2 ? -1 : 1;
    }
  }

  public static class LowerComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Map.Entry e1 = (Map.Entry) o1;
      Map.Entry e2 = (Map.Entry) o2;
      long val1 = Long.MAX_VALUE;
      long val2 = Long.MAX_VALUE;

      if (e1.getValue() instanceof long[]) {
        if (e1.getValue() != null) {
          val1 = ((long[]) e1.getValue())[0];
        }
        if (e2.getValue() != null) {
          val2 = ((long[]) e2.getValue())[0];
        }
      }

      // Lower value first
      return val1 > val2 ? 1 : -1;
    }
  }

}
