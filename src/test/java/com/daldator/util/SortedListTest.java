/*
 * Checks that SortedList keeps its elements in natural order whether they arrive one by one,
 * through the collection constructor or through addAll.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SortedListTest {

  @Test
  public void addsInOrder() {
    SortedList list = new SortedList();
    for (String s : new String[] { "m", "c", "x", "c", "a" }) {
      // Each add inserts the element in place, and the duplicate c is kept.
      list.add(s);
    }
    assertEquals(Arrays.asList("a", "c", "c", "m", "x"), list);
  }

  @Test
  public void collectionConstructorSorts() {
    SortedList list = new SortedList(Arrays.asList(5, 1));
    list.add(3);
    // addAll also places each new element in order, so 0 lands first.
    list.addAll(Arrays.asList(4, 0));
    assertEquals(Arrays.asList(0, 1, 3, 4, 5), list);
  }
}
