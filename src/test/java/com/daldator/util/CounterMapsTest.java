/*
 * Checks the counting maps: the tree maps accumulate values and sort their entries by value or by
 * a key list, and the hash maps track the largest current value.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class CounterMapsTest {

  /**
   * Concatenates the keys in iteration order.
   */
  private static String keys(Iterable entries) {
    StringBuilder sb = new StringBuilder();
    for (Object e : entries) {
      sb.append(((Map.Entry) e).getKey());
    }
    return sb.toString();
  }

  @Test
  public void longTreeMapCountsSumsAndSorts() {
    ObjectLongTreeMap m = new ObjectLongTreeMap();
    // inc adds 1 and inc with an amount adds that amount, so "a" ends at 5 and the sum is
    // 5+9+2=16.
    m.inc("a");
    m.inc("a", 4);
    m.put("b", 9);
    m.put("c", 2);
    assertEquals(5, m.getLong("a", -1));
    assertEquals(-1, m.getLong("z", -1));
    assertEquals(16, m.getSum());
    // The greater comparator sorts by value, descending (b 9, a 5, c 2); the lower comparator
    // reverses that.
    assertEquals("bac", keys(ObjectLongTreeMap.getSortedMapEntrySet(m, ObjectLongTreeMap.getGreaterComparator())));
    assertEquals("cab", keys(ObjectLongTreeMap.getSortedMapEntrySet(m, ObjectLongTreeMap.getLowerComparator())));
    // The listed keys come first, in the given order, and the other keys follow.
    assertEquals("bca", keys(ObjectLongTreeMap.getSortedMapEntrySet(m, ObjectLongTreeMap.getSortedKeyComparator(new String[] { "b", "c" }))));
  }

  @Test
  public void doubleTreeMapAccumulates() {
    ObjectDoubleTreeMap m = new ObjectDoubleTreeMap();
    m.inc("a", 2.5);
    m.inc("a", 2.5);
    m.inc("b");
    // put replaces the accumulated value.
    m.put("b", 0.25);
    assertEquals(5.0, m.getDouble("a", -1), 0);
    assertEquals(0.25, m.getDouble("b", -1), 0);
    assertEquals(-1, m.getDouble("z", -1), 0);
  }

  @Test
  public void hashMapsKeepMaximumUntilRemoval() {
    ObjectFloatHashMap<String> f = new ObjectFloatHashMap<String>();
    f.put("a", 5f);
    f.put("b", 3f);
    // Overwriting "a" from 5 to 2 drops the maximum to 3, so the maximum follows the current
    // values.
    f.put("a", 2f);
    assertEquals(3f, f.getMax(), 0);
    // Removing an absent key leaves the maximum unchanged.
    f.remove("z");
    assertEquals(3f, f.getMax(), 0);
    assertEquals(2f, f.getFloat("a", -1f), 0);
    assertEquals(-1f, f.getFloat("z", -1f), 0);

    ObjectLongHashMap l = new ObjectLongHashMap();
    l.put("a", 50);
    l.put("b", 30);
    l.put("a", 20);
    assertEquals(30, l.getMax());
    // Removing "b" (30) leaves "a" (20) as the maximum.
    l.remove("b");
    assertEquals(20, l.getMax());
    // A non-numeric value stored under a key reads back as the default.
    l.put("s", "text");
    assertEquals(-1, l.getLong("s", -1));
    assertEquals(20, l.getLong("a", -1));
  }
}
