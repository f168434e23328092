/*
 * Keeps a LinkedList in ascending order: each add walks from the head and inserts before the first
 * element not smaller than the new one, and addAll inserts elements one at a time through add.
 */
package com.daldator.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class SortedList extends LinkedList {

  public static final String REVISION = "$Revision: 27751 $";
  
  public SortedList() {
    super();
  }
  
  public SortedList(Collection c) {
    super(c);
  }
  
  @Override
  public boolean add(Object o) {
    int cursor = 0;
    Comparable comp = (Comparable)o;
    Object e;
    for (Iterator iterator = iterator(); iterator.hasNext();) {
      e = iterator.next();
      int res = comp.compareTo((Comparable)e);
      // A tie stops the scan, so a new element goes before any equal ones already present; an
      // element that is not Comparable fails the cast with ClassCastException.
      if (res > 0) {
        cursor ++;
      } else {
        break;
      }
    }
    super.add(cursor, o);
    return true;
  }

  @Override
  public boolean addAll(Collection c) {
    for (Object o : c) {
      add(o);
    }
    return !c.isEmpty();
  }

  
}
