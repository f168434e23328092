/*
 * Chains comparators so that compare returns the first nonzero result in array order, skipping
 * null entries and returning 0 when every comparator ties or the array is null.
 */
package com.daldator.util;

import java.util.Comparator;

public class MultiComparator implements Comparator {

  public static final String REVISION = "$Revision: 17861 $";

  protected Comparator[] array;

  public MultiComparator(Comparator[] comparators) {
    // The caller's array is kept by reference, so later changes to it change the ordering.
    this.array = comparators;
  }

  public MultiComparator(Comparator cl, Comparator cl2) {
    this(new Comparator[] { cl, cl2 });
  }

  public MultiComparator(Comparator cl, Comparator cl2, Comparator cl3) {
    this(new Comparator[] { cl, cl2, cl3 });
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    if (array == null) {
      return 0;
    }
    for (int i = 0; i < array.length; i++) {
      Comparator comp = array[i];
      if (comp == null) {
        continue;
      }
      int compareResult = comp.compare(obj1, obj2);
      // A zero result falls through to the next comparator as a tie-breaker.
      if (compareResult != 0) {
        return compareResult;
      }
    }

    return 0;
  }
}
