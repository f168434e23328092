/*
 * Checks Interval's normalising constructor, its overlap test with and without inclusive ends,
 * merging, and the ordering used for sorting.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class IntervalTest {

  /**
   * Builds an interval from two raw millisecond values, with no third argument.
   */
  static Interval interval(long start, long end) {
    return new Interval(new Date(start), new Date(end), null);
  }

  @Test
  public void overlapMergeAndOrder() {
    Interval a = interval(20, 10); // reordered to [10, 20]
    assertEquals(10, a.getStartDate().getTime());
    assertTrue(a.overlapWith(interval(15, 30)));
    assertTrue(a.overlapWith(interval(20, 30)));        // touching: inclusive by default
    // With inclusion off, sharing only the endpoint 20 no longer counts, while a one-millisecond
    // overlap starting at 19 does.
    assertFalse(a.overlapWith(interval(20, 30), false));
    assertTrue(a.overlapWith(interval(19, 30), false));
    assertFalse(a.overlapWith(interval(21, 30)));

    // The copy constructor gives an independent object: merging into the copy leaves a at [10,
    // 20].
    Interval merged = new Interval(a);
    // Merge spans both intervals even across the gap between 20 and 30, giving [10, 40].
    merged.merge(interval(30, 40));
    assertEquals(interval(10, 40), merged);
    assertEquals(interval(10, 20), a);

    assertTrue(interval(10, 30).compareTo(a) < 0); // same start: the longer first
    assertTrue(interval(5, 6).compareTo(a) < 0);
    // Null sorts after any interval.
    assertEquals(-1, a.compareTo(null));
    // "Aa" and "BB" have equal String hash codes, so a nonzero, antisymmetric result shows the
    // third field is compared by more than its hash.
    Interval x = new Interval(new Date(10), new Date(20), "Aa"), y = new Interval(new Date(10), new Date(20), "BB");
    assertTrue(x.compareTo(y) != 0 && Integer.signum(x.compareTo(y)) == -Integer.signum(y.compareTo(x)));
  }
}
