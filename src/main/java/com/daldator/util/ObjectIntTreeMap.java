package com.daldator.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * This <b>TreeMap</b> implementation can contain an Integer or a recursive <b>TreeMap</b>.<br>
 * This class extends the {@link TreeMap} class by adding the possibility to manage an Integer or a recursive
 * <b>TreeMap</b>. It also provides operations such as adding a new Object, update the associate Integer and computing
 * sums (global, per key or a counter for all occurrences for the same key).
 */
public class ObjectIntTreeMap extends TreeMap {

  /** Class REVISION (used in implementer-facing logging messages) */
  public static final String REVISION = "$Revision: 107554 $";
  
  private static final Logger  logger         = Logger.getLogger(ObjectIntTreeMap.class);

  public ObjectIntTreeMap() {
    super();
  }
  
  public ObjectIntTreeMap(Comparator c) {
    super(c);
  }
  
  /**
   * The copy orders keys naturally, whatever oitm's comparator is. Counters and nested maps are
   * rebuilt through incAll, so the copy shares no int arrays with oitm.
   */
  public ObjectIntTreeMap(ObjectIntTreeMap oitm) {
    super();
    incAll(oitm);
  }

  /**
   * Each counter is a one-element int array, so later updates change it in place without another
   * put. A key that already holds a nested map makes this cast throw ClassCastException.
   */
  public void put(Object key, int value) {
    int[] ival = (int[]) get(key);
    if (ival == null) {
      ival = new int[1];
      put(key, ival);
    }
    ival[0] = value;
  }

  public void inc(Object key, int value) {
    int[] ival = (int[]) get(key);
    if (ival == null) {
      ival = new int[1];
      put(key, ival);
    }
    // There is no overflow check, so a total past Integer.MAX_VALUE wraps to a negative value.
    ival[0] += value;
  }

  /**
   * Merges treemap into this map recursively. Counters are added and nested maps are merged level
   * by level. New entries get fresh arrays or maps, so nothing is shared with treemap. Values of
   * any other type are skipped. A key holding a counter on one side and a map on the other throws
   * ClassCastException.
   */
  public void incAll(ObjectIntTreeMap treemap) {
    if (treemap == null) {
      return;
    }
    for (Iterator it = treemap.entrySet().iterator() ; it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      Object key = entry.getKey();
      Object o = entry.getValue();
      Object existing = this.get(key);

      if (o instanceof int[]) {
        int[] ival = (int[]) o;
        if (existing == null) {
          put(key, new int[] {ival[0]});
        } else {
          ((int[]) existing)[0] += ival[0];
        }
      } else if (o instanceof ObjectIntTreeMap) {
        ObjectIntTreeMap dico = (ObjectIntTreeMap) o;
        if (existing == null) {
          // The new nested map keeps the ordering of the source map.
          ObjectIntTreeMap toadd = new ObjectIntTreeMap(dico.comparator());
          toadd.incAll(dico);
          put(key, toadd);
        } else {
          ((ObjectIntTreeMap) existing).incAll(dico);
        }
      }
    }
  }

  /**
   * Adds values of given TreeMap at the given key.
   * This method acts the same as incAll but does not consider the <i>treemap</i> itself, but its contents (intMap or another Tree).
   */
  public void inc(String key, ObjectIntTreeMap treemap) {
    if (treemap == null) {
      return;
    }
    
    if (key == null) {
      return;
    }
    
    Object o = this.get(key);

    if (o == null) {
      // Adds a copy of treemap
      this.put(key, new ObjectIntTreeMap(treemap));
    } else if (o instanceof ObjectIntTreeMap) {
      ((ObjectIntTreeMap)o).incAll(treemap);
    } // Does not work with int[]
    
  }

  public void inc(Object key) {
    inc(key, 1);
  }

  /*
   * returns the value associated to a key or the defaultValue if the key is not associated
   * to a value.
   */
  public int getInt(Object key, int defaultValue) {
    // A nested map yields its recursive sum, so getInt("b") on {a=2, b={c=3, d=4}} gives 7. Any
    // other value type gives defaultValue.
    Object o = this.get(key);

    if (o == null) {
      return defaultValue;
    }

    if (o instanceof int[]) {
      return ((int[]) o)[0];
    } else if (o instanceof ObjectIntTreeMap) {
      return ((ObjectIntTreeMap) o).getSum();
    } else {
      return defaultValue;
    }
  }
  
  /**
   * Divides the whole-tree sum by the entry count at soughtlevel, truncating: a sum of 10 over 3
   * entries gives 3. With no entries the sum itself is returned, which is 0 for an empty map.
   */
  public strictfp int getAverage(int soughtlevel) {
    int sum = getSum();
    int nb = getCount(soughtlevel);
    return nb > 0 ? (sum / nb) : sum;
  }
  
  public strictfp int getAverage() {
    return getAverage(0);
  }

  public strictfp int getAverageCount(int soughtlevel) {
    return getAverageCount(soughtlevel, soughtlevel);
  }
  /**
   * Divides the entries at level stopUnderLevel + 1 by the entries at soughtlevel, truncating. For
   * two groups holding 7 and 5 counters, getAverageCount() gives 12 / 2 = 6.
   */
  public strictfp int getAverageCount(int soughtlevel, int stopUnderLevel) {
    int c = getCount(stopUnderLevel + 1);
    int n = getCount(soughtlevel);
    return n > 0 ? (c / n) : c;
  }
  public strictfp int getAverageCount() {
    int c = getCount(1);
    int n = getCount(0);
    return n > 0 ? (c / n) : c;
  }

  /**
   * This method returns the number of first depth elements (int[] for a simple ObjectIntTreeMap or other simple types).
   * 
   * @param maximumCount Max accepted value, may be ignored in recursive methods, -1 means no limit.
   */
  public int getCount(int lowestLevel, int maximumCount) {
    // A sourceDepth of Integer.MIN_VALUE never equals a real depth, so no key deduplication
    // happens on this path.
    return getCount(lowestLevel, maximumCount, Integer.MIN_VALUE, null);
  }

  /** 
   * Returns the number of first depth elements (int[] for a simple ObjectIntTreeMap or other simple types).
   * 
   * <p>
   *   A given key is counted only once (only at the root level).
   * </p>
   *    
   * @param soughtedDepth Level at which entries will be counted. 0 root level.
   * @param maximumCount Max accepted value, may be ignored in recursive methods, -1 means no limit.
   * @param sourceDepth where to start counting, 0 to count all the elements.
   */
  public int getCount(int soughtedDepth, int maximumCount, int sourceDepth) {
    return getCount(soughtedDepth, maximumCount, sourceDepth, null);
  }
  
  /** 
   * Returns the number of first depth elements (int[] for a simple ObjectIntTreeMap or other simple types).
   * 
   * @param soughtedDepth Level at which entries will be sum. 0 root level.
   * @param maximumCount Max accepted value, may be ignored in recursive methods, -1 means no limit.
   * @param sourceDepth where to start counting, 0 to count all the elements.
   * @param keysMemory Internal use to avoid counting an element more than once.
   */
  private int getCount(int soughtedDepth, int maximumCount, int sourceDepth, Set keysMemory) {             
    int total = 0;
    int value = 0;
    // Deduplication covers only the level just below sourceDepth. A fresh set is made here and
    // passed to the children, which pass null further down. Example: a={x,y}, b={x,z} counted with
    // soughtedDepth 1 and sourceDepth 1 gives 3, not 4.
    boolean executedOnSourceDepth = soughtedDepth == sourceDepth;
    Object key;
    Object v;
    // Init enclosing map to prevent counting twice a given key. (Only on first depth).
    Set enclosingKeysMemory = executedOnSourceDepth ? new HashSet() : keysMemory;
    for(Iterator it = this.entrySet().iterator() ; it.hasNext(); ) { 
      Map.Entry  entry = (Map.Entry)it.next();
      key = entry.getKey();
      v = entry.getValue();
      if (v == null) {
        continue;
      }
      
      // A counter, or any value once the sought depth is reached, counts as one entry, and nested
      // maps are not descended.
      if (v instanceof int[] || soughtedDepth <= 0) {
        value = 1;
      } else if (soughtedDepth > 0 && v instanceof ObjectIntTreeMap) {
        value = ((ObjectIntTreeMap) v).getCount(soughtedDepth - 1, maximumCount, sourceDepth, executedOnSourceDepth ? enclosingKeysMemory : null);
      } else  {
        value = 0;
      }
      
      // If the key has already been counted, the count is forced to 0.
      total += (!executedOnSourceDepth && enclosingKeysMemory != null && enclosingKeysMemory.contains(key)) ? 0 : value;
      logger.trace("key: " + key + " value: " + value + " count: " + total);

      // Stores processed keys.
      if (!executedOnSourceDepth && enclosingKeysMemory != null)enclosingKeysMemory.add(key);
    }
    
    // The cap applies only at the counted level and only when maximumCount is positive; -1 and 0
    // both mean no limit.
    if (soughtedDepth == 0 && maximumCount > 0) {
      return Math.min(maximumCount, total);
    }
    
    return total;
  }
  
  public int getCount(int soughtedLevel) {
    return getCount(soughtedLevel, -1);
  }  
  
  public int getCount() {
    return getCount(0, -1);
  }

  /**
   * Recursive total of all counters. Nulls and other value types add nothing, an empty map gives
   * 0, and overflow wraps.
   */
  public int getSum() {
    int v = 0;

    for (Object o : values()) {
      int add = 0;
      if (o == null) {
        continue;
      }

      if (o instanceof int[]) {
        add = ((int[]) o)[0];
      } else if (o instanceof ObjectIntTreeMap) {
        add = ((ObjectIntTreeMap) o).getSum();
      }

      v += add;
    }
    
    return v;
  }

  /**
   * Returns the sum of a given key at a given depth.
   * 
   * @param soughtedLevel Level at which entries will be sum. 0 root level.
   * @param key Key to sum.
   */
  public int getSum(int soughtedLevel, String key) {
    Set<String> keys = new HashSet<String>(1);
    keys.add(key);
    return getSum(soughtedLevel, keys, this);
  }

  /**
   * @param soughtedLevel Level at which entries will be sum. 0 root level.
   * @param keys Keys to sum.
   * @param treemap Map to sum.
   */
  public int getSum(int soughtedLevel, Set keys, Map treemap) {
    // Walks the given map, not this one. Above the target level only Map values are descended and
    // counters are ignored. At the target level only entries whose key is in keys count, with
    // nested maps counted by their full sum. Example: getSum(1, {"x"}, {a={x=2,y=1}, b={x=3}})
    // gives 5.
    int v = 0;

    Iterator it = treemap.entrySet().iterator();

    while (it.hasNext()) {
      int add = 0;
      Map.Entry entry = (Map.Entry) it.next();
      if (entry == null) {
        continue;
      }
      Object o = entry.getValue();
      if (o == null) {
        continue;
      }
      // We have not found the level we want so go to the next depth.
      if (soughtedLevel > 0) {
        if (o instanceof Map) {
          add = getSum(soughtedLevel - 1, keys, (Map) o);
        }
        // We found the level we want.
      } else {
        // We don't want this key so don't take it in account.
        if (!keys.contains(entry.getKey())) {
          add = 0;
        } else if (o instanceof int[]) {
          add = ((int[]) o)[0];
        } else if (o instanceof ObjectIntTreeMap) {
          add = ((ObjectIntTreeMap) o).getSum();
        }
      }
      
      v += add;
    }
    return v;
  }

  /**
   * Returns the sum of the <b>average sum</b> values of this ObjectIntTreeMap.
   * <p>
   * The only supported structure is a Tree of depth 1. For example:<br>
   * ["mycoursewrkspace":["Task 6":5,"Task 7":5,"Task 4":11,"Task 5":5,"Task 2":2,"Task 3":8,"Task 1":5],"Sandbox":["Task 6":8,"Task 7":10,"Task 4":3,"Task 5":10,"Task 1":8]]
   */
  public int getAverageSum() {
    // Each nested map contributes its truncated getAverage(). Any non-null value other than int[]
    // or ObjectIntTreeMap throws ClassCastException. For the example above, Sandbox gives 39 / 5 =
    // 7 and mycoursewrkspace gives 41 / 7 = 5, so the result is 12.
    int v = 0;

    Iterator it = values().iterator();

    while (it.hasNext()) {
      int add = 0;
      Object o = it.next();
      if (o == null) {
        continue;
      }
      
      if (o instanceof int[]) {
        add = ((int[]) o)[0];
      } else {
        // Supposed to be ObjectIntTreeMap here.
        add = ((ObjectIntTreeMap) o).getAverage();
      }
      v += add;
    }

    return v;
  }

  /**
   * This method searches the maximun value of the <i>values</i>.
   */
  public int getMax(int lowestLevel) {
    // An empty map returns Integer.MIN_VALUE. Counters compete directly at every level. At level 0
    // nested maps compete by their sum, and at deeper levels by their own maximum.
    int value = Integer.MIN_VALUE;

    for (Iterator it = values().iterator(); it.hasNext();) {
      Object o = it.next();
      int iterValue = Integer.MIN_VALUE;
      if (o == null) {
        continue;
      }

      if (o instanceof int[]) {
        iterValue = ((int[]) o)[0];
      } else if (lowestLevel < 1) {
        if (o instanceof ObjectIntTreeMap) {
          iterValue = ((ObjectIntTreeMap) o).getSum();
        }
      } else if (lowestLevel > 0) {
        if (o instanceof ObjectIntTreeMap) {
          iterValue = ((ObjectIntTreeMap) o).getMax(lowestLevel - 1);
        }
      }
      value = value < iterValue ? iterValue : value;
    }
    
    return value;
  }
  
  /**
   * Only the first entry in key order is examined. An empty map, or a null first value, is not a
   * multi map.
   */
  public boolean isMultiMap(){
    Iterator i = entrySet().iterator();
    if(!i.hasNext()) return false;
    Map.Entry entry = (Map.Entry)i.next();
    if(entry.getValue() == null) return false;
    return entry.getValue() instanceof ObjectIntTreeMap;
  }

  public int getMax() {
    return getMax(0);
  }

  public int getMaxCount(int lowestLevel) {
    return getMaxCount(lowestLevel, 0);
  }

  /**
   * Return the max nb of value.
   * @param lowestLevel Level where to stop counting. 0 root level.
   * @param maximumCount level passed to {@link #getCount(int)} for nested maps.
   */
  public int getMaxCount(int lowestLevel, int maximumCount) {
    // Counters count as 1. At level 0 a nested map is measured with getCount(maximumCount), so
    // maximumCount acts as the level of that call. An empty map returns Integer.MIN_VALUE.
    int value = Integer.MIN_VALUE;

    for (Iterator it = values().iterator(); it.hasNext();) {
      Object o = it.next();
      int iterValue = Integer.MIN_VALUE;
      if (o == null) {
        continue;
      }

      if (o instanceof int[]) {
        iterValue = 1;
      } else if (lowestLevel < 1) {
        if (o instanceof ObjectIntTreeMap) {
          iterValue = ((ObjectIntTreeMap) o).getCount(maximumCount);
        }
      } else if (lowestLevel > 0) {
        if (o instanceof ObjectIntTreeMap) {
          iterValue = ((ObjectIntTreeMap) o).getMaxCount(lowestLevel - 1, maximumCount);
        }
      }
      value = value < iterValue ? iterValue : value;
    }
    
    return value;
  }

  /**
   * @see {@link ObjectIntTreeMap#getMaxCount(int, int)}
   */
  public int getMaxCount() {
    return getMaxCount(0);
  }

  /**
   * Mirror of getMax, except that an empty map returns Integer.MAX_VALUE.
   */
  public int getMin(int lowestLevel) {
    int value = Integer.MAX_VALUE;

    for (Iterator it = values().iterator(); it.hasNext();) {
      Object o = it.next();
      int iterValue = Integer.MAX_VALUE;
      if (o == null) {
        continue;
      }

      if (o instanceof int[]) {
        iterValue = ((int[]) o)[0];
      } else if (lowestLevel < 1) {
        if (o instanceof ObjectIntTreeMap) {
          iterValue = ((ObjectIntTreeMap) o).getSum();
        } 
      } else if (lowestLevel > 0) {
        if (o instanceof ObjectIntTreeMap) {
          iterValue = ((ObjectIntTreeMap) o).getMin(lowestLevel - 1);
        }
      }
      value = iterValue < value ? iterValue : value;
    }

    return value;
  }

  public int getMin() {
    return getMin(0);
  }

  public int getMinCount(int lowestLevel) {
    return getMinCount(lowestLevel, 0);
  }

  /**
   * Return the min nb of value.
   * @param lowestLevel Level where to stop counting. 0 root level.
   * @param maximumCount level passed to {@link #getCount(int)} for nested maps.
   */
  public int getMinCount(int lowestLevel, int maximumCount) {
    // Mirror of getMaxCount, except that an empty map returns Integer.MAX_VALUE.
    int value = Integer.MAX_VALUE;

    for (Iterator it = values().iterator(); it.hasNext();) {
      Object o = it.next();
      int iterValue = Integer.MAX_VALUE;
      if (o == null) {
        continue;
      }

      if (o instanceof int[]) {
        iterValue = 1;
      } else if (lowestLevel < 1) {
        if (o instanceof ObjectIntTreeMap) {
          iterValue = ((ObjectIntTreeMap) o).getCount(maximumCount);
        } 
      } else if (lowestLevel > 0) {
        if (o instanceof ObjectIntTreeMap) {
          iterValue = ((ObjectIntTreeMap) o).getMinCount(lowestLevel - 1, maximumCount);
        }
      }
      value = iterValue < value ? iterValue : value;
    }

    return value;
  }

  /**
   * @see {@link ObjectIntTreeMap#getMinCount(int, int)}
   */
  public int getMinCount() {
    return getMinCount(0);
  }

  /**
   * Sort the TreeMap passed in parameter, the TreeSet dumps the sorted data. WARNING: the method return a TreeSet not a
   * TreeMap
   */
  public static SortedSet getSortedMapEntrySet(Map treemap, Comparator comparator) {
    // The set's comparator decides which entries count as duplicates. With the default
    // KeyComparator, entries with the same key from different nested maps collapse into the first
    // one added.
    SortedSet ts;

    if (comparator == null) {
      comparator = new KeyComparator();
    }
    ts = new TreeSet(comparator);

    // Another map type contributes only the entries of its TreeMap values, searched recursively,
    // and its own entries are not added. An ObjectIntTreeMap contributes its direct entries, with
    // nested maps kept as values.
    if (!(treemap instanceof ObjectIntTreeMap)) {
      Iterator it = treemap.entrySet().iterator();

      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        if (entry.getValue() instanceof TreeMap) {
          ts.addAll(getSortedMapEntrySet((Map) entry.getValue(), comparator));
        }
      }

    } else {
      ts.addAll(treemap.entrySet());
    }
    return ts;
  }

  protected ObjectIntTreeMap getConsolidatedMap(int soughtDepth, ObjectIntTreeMap odic) {
    ObjectIntTreeMap r = new ObjectIntTreeMap(odic.comparator());

    // putAll keeps the same int arrays, so incrementing the result also changes odic.
    if (!odic.isMultiMap()) {
      r.putAll(odic);
    } else {
      Map.Entry entry;
      Iterator it = odic.entrySet().iterator();

      ObjectIntTreeMap child;
      String key;
      while (it.hasNext()) {
        entry = (Map.Entry) it.next();
        // In a multi map every value must be an ObjectIntTreeMap and every key a String, otherwise
        // ClassCastException is thrown.
        child = (ObjectIntTreeMap) entry.getValue();
        key = (String) entry.getKey();
        // At the target depth all children are merged by key, so Task 6 becomes 5 + 8 = 13 across
        // two groups. Above the target depth the structure is kept and each child is consolidated
        // one level deeper.
        if (soughtDepth <= 0) {
          r.incAll(child);
        } else {
          r.put(key, getConsolidatedMap(soughtDepth - 1, child));
        }
      }
    }

    return r;
  }

  /**
   * this method can be called to transform a multi level ObjectIntTreeMap into a simple one ObjectIntTreeMap i.e: all
   * the value are in a simple ObjectIntTreeMap e.g : ["mycoursewrkspace":["Task 6":5,"Task 7":5,...,"Task
   * 1":5],"Sandbox":["Task 6":8,...,"Task 1":8]]
   * indexed by the mycoursewrkspace and Sandbox it will be consolidated as ["Task 6":13,"Task 7":15...]
   */
  public ObjectIntTreeMap getConsolidatedMap(int soughtDepth) {
    return getConsolidatedMap(soughtDepth, this);
  }

  @Override
  public String toString() {
    Map.Entry entry;
    Object value;
    String result = "[";
    for (Iterator it = entrySet().iterator(); it.hasNext();) {
      entry = (Map.Entry) it.next();
      value = entry.getValue();
      if (value == null) {
        continue;
      }
      // Identity test: result is still the initial literal only until the first entry is appended,
      // so "|" goes between entries and never before the first one.
      if (result != "[") {
        result += "|";
      }
      if (value instanceof int[]) {
        result += entry.getKey() + "=" + ((int[]) value)[0];
      } else if (value instanceof ObjectIntTreeMap) {
        result += entry.getKey() + "=" + ((ObjectIntTreeMap) value).toString();
      }
    }
    return result + "]";
  }

  //
  // Comparator
  //

  /**
   * Comparator allowing to sort the TreeSet or class derived from TreeMap that uses this class
   * This Comparator must be used when the ObjectIntTreeMap is used to sort OBJECTS
   * (Person, User, City)
   * e.g: ObjectIntTreeMap(new ObjectIntTreeMap.ObjectComparator());
   */
  public static class ObjectComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      // Two nulls compare equal; a single null argument throws NullPointerException.
      if (o1 == o2) {
        return 0;
      }

      // Related classes that are both Comparable use compareTo. Anything else is ordered by
      // hashCode, and distinct objects are never reported equal, so a TreeMap keeps both.
      if ((o1.getClass().isInstance(o2) || o2.getClass().isInstance(o1)) && (o1 instanceof Comparable)
          && (o2 instanceof Comparable)) {
        return ((Comparable) o1).compareTo(o2);
      }

      // just said o1>o2 works for users that cant compare
      return o1.hashCode() > o2.hashCode() ? 1 : -1;
    }
  }

  /**
   * Comparator allowing to sort the key of the TreeSet or class derived from TreeMap that uses this class
   */
  protected static class KeyComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Map.Entry e1 = (Map.Entry) o1;
      Map.Entry e2 = (Map.Entry) o2;

      // Keys must be Comparable, otherwise ClassCastException is thrown.
      return ((Comparable) e1.getKey()).compareTo(e2.getKey());
    }
  }

  /**
   * Comparator allowing to sort the key of the TreeSet or class derived from TreeMap that uses this class given a fixed
   * sort List
   */
  protected static class SortedKeyComparator implements Comparator {

    // Sort List (used if not null)
    List sort = null;

    /**
     * Constructor with sort List
     * 
     * @param sort
     */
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
      // Listed keys follow the list order. An unlisted key sorts after every listed one, and two
      // unlisted keys never compare equal. Example: the list [b, a] orders b, then a, then c.
      int idx2 = sort.indexOf(k2);

      if (idx1 == -1) {
        return 1;
      }
      if (idx2 == -1) {
        return -1;
      }
      return (idx1 < idx2) ? -1 : (idx1 > idx2) ? 1 : 0;
    }
  }

  /**
   * Comparator allowing to sort by the value int the TreeSet (ObjectIntTreeMap use those comparator)
   * Not allowing duplicate entries
   * (or class derived from TreeMap that uses this class)
   * (e.g: Sort character accordingly their frequency of use in a text
   * WARNING DO Not use this Comparator, if you want to sort OBJECTS (use ObjectComparator instead)
   */
  protected static class GreaterComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Map.Entry e1 = (Map.Entry) o1;
      Map.Entry e2 = (Map.Entry) o2;
      // The value type is taken from e1 only, and e2's value is cast to the same type. Ties return
      // 1, never 0, so a TreeSet keeps entries with equal values. If the value is of neither type,
      // both sides stay at Integer.MIN_VALUE.
      int val1 = Integer.MIN_VALUE;
      int val2 = Integer.MIN_VALUE;

      if (e1.getValue() instanceof ObjectIntTreeMap) {
        if (e1.getValue() != null) {
          val1 = ((ObjectIntTreeMap) e1.getValue()).getSum();
        }
        if (e2.getValue() != null) {
          val2 = ((ObjectIntTreeMap) e2.getValue()).getSum();
        }
      }

      if (e1.getValue() instanceof int[]) {
        if (e1.getValue() != null) {
          val1 = ((int[]) e1.getValue())[0];
        }
        if (e2.getValue() != null) {
          val2 = ((int[]) e2.getValue())[0];
        }
      }

      // Greater Second value first
      return val1 > val2 ? -1 : 1;
    }
  }

  /**
   * Comparator allowing to sort by the value int the TreeSet (ObjectIntTreeMap use those comparator) Not allowing
   * duplicate entries
   * 
   */
  protected static class LowerComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Map.Entry e1 = (Map.Entry) o1;
      Map.Entry e2 = (Map.Entry) o2;
      // Nested maps are ranked by their minimum, not their sum. Otherwise this mirrors
      // GreaterComparator in ascending order.
      int val1 = Integer.MAX_VALUE;
      int val2 = Integer.MAX_VALUE;

      if (e1.getValue() instanceof ObjectIntTreeMap) {
        if (e1.getValue() != null) {
          val1 = ((ObjectIntTreeMap) e1.getValue()).getMin();
        }
        if (e2.getValue() != null) {
          val2 = ((ObjectIntTreeMap) e2.getValue()).getMin();
        }
      }

      if (e1.getValue() instanceof int[]) {
        if (e1.getValue() != null) {
          val1 = ((int[]) e1.getValue())[0];
        }
        if (e2.getValue() != null) {
          val2 = ((int[]) e2.getValue())[0];
        }
      }

      // Lower value first
      return val1 > val2 ? 1 : -1;
    }
  }

  /**
   * Comparator allowing to sort by the value int the TreeSet (ObjectIntTreeMap use those comparator) Not allowing
   * duplicate entries (or class derived from TreeMap that uses this class (e.g: Sort character accordingly their
   * frequency of use in a text
   * 
   * @see #GreaterComparator
   */
  public static Comparator getGreaterComparator() {
    return new GreaterComparator();
  }

  /**
   * Comparator allowing to sort by the value int the TreeSet (ObjectIntTreeMap use those comparator) Not allowing
   * duplicate entries (or class derived from TreeMap that uses this class (e.g: Sort character accordingly their
   * frequency of use in a text
   * 
   * @see #LowerComparator
   */
  public static Comparator getLowerComparator() {
    return new LowerComparator();
  }

  /**
   * Comparator allowing to sort the key of the TreeSet or class derived from TreeMap that uses this class given a fixed
   * sort List
   * 
   * @see #SortedKeyComparator
   */
  public static Comparator getSortedKeyComparator(List sort) {
    return new SortedKeyComparator(sort);
  }

  /**
   * Comparator allowing to sort the key of the TreeSet given an array of string listing the key sort order
   * @see #SortedKeyComparator
   */
  public static Comparator getSortedKeyComparator(String[] sort) {
    return new SortedKeyComparator(Arrays.asList(sort));
  }

}
