/*
 * Orders dates from earliest to latest, with null before any date and two nulls equal; compare
 * casts both arguments to Date, so other element types throw ClassCastException.
 */
package com.daldator.util;

import java.util.Comparator;
import java.util.Date;

public class DateComparator<T> implements Comparator<T> {
  
  public static final String REVISION = "$Revision: 107554 $";

  public int compare(T o1, T o2) {
    return compareDate((Date) o1, (Date) o2);
  }
  
  public static int compareDate(Date o1, Date o2) {
    if (o1 == null) {
      return (o2 == null)?0:-1;
    }
    
    if (o2 == null) {
      return 1;
    }
    
    long d1 = o1.getTime();
    long d2 = o2.getTime();
    
    return (d1<d2?-1:(d1==d2?0:1));
  }

}
