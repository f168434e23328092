/*
 * Reverses DateComparator's order by negating its result, so the latest date comes first and null
 * sorts last; this static compareDate hides the parent's rather than overriding it.
 */
package com.daldator.util;

import java.util.Date;

public class DateDescendingComparator<T extends Date> extends DateComparator<T> {
  
  public static final String REVISION = "$Revision: 107554 $";

  @Override
  public int compare(T o1, T o2) {
    return compareDate(o1, o2);
  }
  
  public static int compareDate(Date o1, Date o2) {
    return -DateComparator.compareDate(o1, o2);
  }

}
