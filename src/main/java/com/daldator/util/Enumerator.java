package com.daldator.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * This class wraps a <code>java.util.Enumeration</code> and accesses its
 * elements as an iterator. It replaces deprecated <code>java.util.Enumeration</code>s.
 */
public class Enumerator implements Iterator  {

  public static final String REVISION = "$Revision: 14756 $";

 /**
  * Constructs an Iterator wrapper around the given enumeration.
  *
  * @param enu the enumeration
  */
 public Enumerator(Enumeration enu) {
    this.enu = enu;
 }

 /** 
  * @see java.util.Iterator#hasNext()
  */
 public final boolean hasNext() {
    return enu.hasMoreElements();
 }
 
 /**
  * @see java.util.Iterator#next()
  */
 public final Object next() {
    return enu.nextElement();
 }
 
 /**
  * @see java.util.Iterator#remove()
  */
 public final void remove() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
 }

 Enumeration enu;
 
}
