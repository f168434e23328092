package com.daldator.util;

import java.util.Comparator;

/**
 * A wrapper for any (null allowed) Comparator, comparing elements to their
 * opposite order. Without comparator, elements are compared in the opposite
 * of their natural order.
 */
public class ReverseComparator<T> implements Comparator<T> {

  public static final String REVISION = "$Revision: 21407 $";

  protected Comparator<T> comparator;

  public ReverseComparator() {
  }

  public ReverseComparator(Comparator<T> comparator) {
    this.comparator = comparator;
  }

  public Comparator<T> getReversedComparator() {
    return comparator;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int compare(T o1, T o2) {
    // A supplied comparator's result is negated.
    if (comparator != null) {
      return -comparator.compare(o1, o2);
    }

    // Without a comparator, elements must be Comparable. Nulls sort after non-null values, the
    // reverse of the reversed order.
    Comparable i1 = (Comparable) o1;
    Comparable i2 = (Comparable) o2;
    if (i1 == null) {
      return (i2 == null) ? 0 : 1;
    }
    if (i2 == null) {
      return -1;
    }
    return -i1.compareTo(i2);
  }

}
