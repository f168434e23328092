/*
 * Checks the date, reverse and chained comparators by sorting small lists, including nulls.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ComparatorsTest {

  /**
   * Sorts a copy, so the varargs array stays as given.
   */
  private static <T> List<T> sorted(Comparator c, T... values) {
    List<T> list = new ArrayList<T>(Arrays.asList(values));
    list.sort(c);
    return list;
  }

  @Test
  public void dateComparatorsPutNullsAtTheOldEnd() {
    Date d1 = new Date(1000), d2 = new Date(2000);
    // Ascending puts a null date before the oldest date; descending puts it last.
    assertEquals(Arrays.asList(null, d1, d2), sorted(new DateComparator<Date>(), d2, null, d1));
    assertEquals(Arrays.asList(d2, d1, null), sorted(new DateDescendingComparator<Date>(), d1, null, d2));
  }

  @Test
  public void reverseAndMultiComparators() {
    // Natural order reversed, with null last.
    assertEquals(Arrays.asList("c", "b", "a", null), sorted(new ReverseComparator<String>(), "b", null, "a", "c"));
    assertEquals(Arrays.asList("c", "B", "a"), sorted(new ReverseComparator<String>(String.CASE_INSENSITIVE_ORDER), "a", "c", "B"));
    Comparator<String> byLength = Comparator.comparingInt(String::length);
    assertEquals(Arrays.asList("b", "a", "cc", "aa", "bbb"),
        sorted(new MultiComparator(null, byLength, new ReverseComparator()), "aa", "a", "bbb", "cc", "b"));
    // With only a null comparator, every pair compares equal.
    assertEquals(0, new MultiComparator(null).compare("a", "b"));
  }
}
