/*
 * Exercises ObjectIntTreeMap both as a flat counter from key to int and as a tree whose values are
 * nested maps, where a parent reads a child map's total as that child's value. A shared fixture
 * builds two nested maps under one root. The tests then check sums, counts, averages and extremes
 * at each level, as well as copying and merging, flattening nested keys and sorting entries by
 * value.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class ObjectIntTreeMapTest {

  /**
   * Builds root → sand{T1=8, T4=3} and work{T1=5, T2=2, T3=8}; inc on a missing key starts from
   * zero, so T4 becomes 1 and then 3.
   */
  private static ObjectIntTreeMap tree() {
    ObjectIntTreeMap work = new ObjectIntTreeMap();
    work.put("T1", 5);
    work.put("T2", 2);
    work.inc("T3", 8);
    ObjectIntTreeMap sand = new ObjectIntTreeMap();
    sand.put("T1", 8);
    sand.inc("T4");
    sand.inc("T4", 2);
    ObjectIntTreeMap root = new ObjectIntTreeMap();
    root.inc("work", work);
    root.inc("sand", sand);
    // The later put of 100 does not show in root's text, so root holds work's contents as they
    // were when added.
    work.put("T1", 100);
    return root;
  }

  @Test
  public void nestedSumsCountsAndExtremes() {
    ObjectIntTreeMap root = tree();
    assertEquals("[sand=[T1=8|T4=3]|work=[T1=5|T2=2|T3=8]]", root.toString());
    assertTrue(root.isMultiMap());
    // 26 is sand's 8+3=11 plus work's 5+2+8=15, and the level-one sum of T1 is 8+5=13.
    assertEquals(26, root.getSum());
    assertEquals(15, root.getInt("work", -1));
    assertEquals(13, root.getSum(1, "T1"));
    assertEquals(2, root.getCount());
    // Level zero counts the two top keys, while level one counts the five leaf keys.
    assertEquals(5, root.getCount(1));
    assertEquals(4, root.getCount(1, -1, 1));
    assertEquals(4, root.getCount(1, 2));
    // The average 13 is the sum 26 over the two children.
    assertEquals(13, root.getAverage());
    assertEquals(2, root.getAverageCount());
    assertEquals(10, root.getAverageSum());
    // Extremes compare child totals (work 15, sand 11) at level zero and leaf values at level one;
    // max and min count are work's three keys and sand's two.
    assertEquals(15, root.getMax());
    assertEquals(8, root.getMax(1));
    assertEquals(11, root.getMin());
    assertEquals(2, root.getMin(1));
    assertEquals(3, root.getMaxCount());
    assertEquals(2, root.getMinCount());

    // a counter met before a nested map does not stop the count at that map
    ObjectIntTreeMap mixed = new ObjectIntTreeMap();
    mixed.put("a", 5);
    ObjectIntTreeMap b = new ObjectIntTreeMap();
    b.inc("x");
    b.inc("y");
    b.inc("w");
    mixed.inc("b", b);
    // The four are the counter a plus b's three keys.
    assertEquals(4, mixed.getCount(1));
  }

  @Test
  public void mergesConsolidatesAndSortsByValue() {
    ObjectIntTreeMap root = tree();
    ObjectIntTreeMap copy = new ObjectIntTreeMap(root);
    // The copy constructor starts from root's values, so adding root again doubles the sum to 52
    // while root stays at 26.
    copy.incAll(root);
    assertEquals(52, copy.getSum());
    assertEquals(26, root.getSum());

    ObjectIntTreeMap flat = root.getConsolidatedMap(0);
    // Flattening adds up the values of equal keys across children, so T1 is 8+5.
    assertEquals("[T1=13|T2=2|T3=8|T4=3]", flat.toString());
    StringBuilder keys = new StringBuilder();
    for (Object e : ObjectIntTreeMap.getSortedMapEntrySet(flat, ObjectIntTreeMap.getGreaterComparator())) {
      keys.append(((Map.Entry) e).getKey());
    }
    // The greater comparator orders entries by value descending: 13, 8, 3, 2.
    assertEquals("T1T3T4T2", keys.toString());
  }
}
