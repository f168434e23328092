package com.daldator.util;

import java.util.Date;

/**
 * This class define an interval for {@code Date}. Such interval is define by 2
 * dates : start date and end date.
 * 
 * <p>
 * <code>null</code> are not supposed to be used.
 * </p>
 * 
 * <p>
 * Example :
 * <ul>
 * <li>Interval(D1, D2).overlapWith(Interval(D3, D4) return true</li>
 * </ul>
 * <br>
 * <img src=
 * "http://www.plantuml.com/plantuml/png/cS_FJiKW3CRl-nHD1JCEDOuIRYJQjKXUt8qdLa0klIEqJVVj7vOmuiV6JVO4aBVW6-UvZVK1KRZ-qu6nwnt_zssed8pTAgrqOXGP44EN1haR17XcDcTZ9mlBHgrKKqfRKIL4q_4tA89FF7laewvC35muahwDgDlPje8xWH9aX3ruQGe6yxurv3oV"
 * /></p>
 */
public class Interval implements Comparable<Interval> {

  private static final String NULL_START_DATE_MESSAGE = "null start date for interval is not valid.";
  private static final String NULL_END_DATE_MESSAGE   = "null end date for interval is not valid.";

  protected Date              startDate;

  protected Date              endDate;

  protected Object            linkedElement;

  /**
   * Constructor. Both startDate and endDate are required, still they could be
   * provided in any order i.e. if the first date is greater than the second one
   * then the other is used as start date and conversely... <br>
   * May throw {@code NullPointerException}
   * 
   * @param d1
   *          a {@code Date} which is supposed to be the start date of the
   *          interval.
   * @param d2
   *          a {@code Date} which is supposed to be the end date of the
   *          interval.
   * @param linkedElement
   *          Object associated to interval
   */
  public Interval(Date d1, Date d2, Object linkedElement) {
    if (d1 == null) {
      throw new NullPointerException(NULL_START_DATE_MESSAGE);
    }
    if (d2 == null) {
      throw new NullPointerException(NULL_END_DATE_MESSAGE);
    }
    // Equal dates take the else branch and give a zero-length interval. Reversed input is
    // reordered: Interval(20, 10, x) yields [10, 20].
    if (d1.getTime() < d2.getTime()) {
      startDate = d1;
      endDate = d2;
    } else {
      startDate = d2;
      endDate = d1;
    }
    this.linkedElement = linkedElement;
  }

  /**
   * Copy constructor helper. Build an interval from another one.
   */
  public Interval(Interval i) {
    if (i == null) {
      throw new NullPointerException("null interval is not valid.");
    }
    // The Date objects are shared with i, not cloned, so changing one through a Date setter shows
    // in both intervals.
    this.startDate = i.getStartDate();
    this.endDate = i.getEndDate();
    this.linkedElement = i.getLinkedElement();
  }

  /*
   * Getteurs and setteurs
   */

  public Object getLinkedElement() {
    return linkedElement;
  }

  public void setLinkedElement(Object linkedElement) {
    this.linkedElement = linkedElement;
  }

  public Date getStartDate() {
    return startDate;
  }

  /**
   * If the provided date exceed the current end i.e. startDate &gt; endDate
   * then interval is constructed in the other way.
   * 
   * @param startDate
   */
  public void setStartDate(Date startDate) {
    if (startDate == null) {
      throw new NullPointerException(NULL_START_DATE_MESSAGE);
    }
    // When the new start is not before the current end, the old end becomes the start and the old
    // start is dropped: [10, 20] with setStartDate(25) gives [20, 25].
    if (startDate.getTime() < endDate.getTime()) {
      this.startDate = startDate;
    } else {
      this.startDate = this.endDate;
      this.endDate = startDate;
    }
  }

  public Date getEndDate() {
    return endDate;
  }

  /**
   * If the provided date exceed the curent start i.e. startDate &gt; endDate
   * then interval is constructed in the other way.
   * 
   * @param endDate
   */
  public void setEndDate(Date endDate) {
    if (endDate == null) {
      throw new NullPointerException(NULL_END_DATE_MESSAGE);
    }
    // Mirror of setStartDate: [10, 20] with setEndDate(5) gives [5, 10], and the old end is
    // dropped.
    if (endDate.getTime() > this.startDate.getTime()) {
      this.endDate = endDate;
    } else {
      this.endDate = this.startDate;
      this.startDate = endDate;
    }
  }

  /**
   * Check if <code>this</code> and <code>i</code> overlaps between them.
   * Throws {@code NullPointerException} if <code>i</code> is null.
   * 
   * @see #overlapWith(Interval, boolean)
   * @param i
   *          an {@code Interval}
   * @return
   *         <ul>
   *         <li><code>true</code> if <code>this</code> and
   *         <code>i</code> overlaps one on the other</li>
   *         <li>otherwise <code>false</code></li>
   *         </ul>
   */
  public boolean overlapWith(Interval i) {
    return overlapWith(i, true);
  }

  /**
   * Check if <code>this</code> and <code>i</code> overlaps between them. The
   * boolean specified if overlotation is inclusive or not. The parameter is
   * passed directly to
   * {@link DateUtil#overlapWith(Date, Date, Date, Date, boolean)}.
   * 
   * Throws {@code NullPointerException} if <code>i</code> is null.
   * 
   * @param i
   *          an {@code Interval}
   * @return
   *         <ul>
   *         <li><code>true</code> if <code>this</code> and
   *         <code>i</code> overlaps one on the other</li>
   *         <li>otherwise <code>false</code></li>
   *         </ul>
   */
  public boolean overlapWith(Interval i, boolean inclusive) {
    if (i == null) {
      throw new NullPointerException("Invalid null interval provided");
    }

    return DateUtil.overlapWith(startDate, endDate, i.getStartDate(), i.getEndDate(), inclusive);
  }

  @Override
  public int compareTo(Interval i) {
    if (i == null) {
      /* ensure "this" after null */
      return -1;
    }
    int res = new Long(startDate.getTime()).compareTo(new Long(i.getStartDate().getTime()));
    if (res != 0) {
      return res;
    }
    // For equal starts, ends are compared in descending order, so the longer interval comes first:
    // [10, 30] sorts before [10, 20].
    res = new Long(endDate.getTime()).compareTo(new Long(i.getEndDate().getTime()));
    if (res != 0) {
      return -res;
    }

    // Linked elements come last: a null one sorts after a non-null one, two Integers compare
    // numerically, and any other pair gives 0 when equal, otherwise the order of their hash codes,
    // then of their identity hash codes.
    Object linked = i.getLinkedElement();
    if (linkedElement == null) {
      if (linked == null) {
        return 0;
      } else {
        return 1;
      }
    }
    if (linked == null) {
      return -1;
    }
    if (linkedElement instanceof Integer && linked instanceof Integer) {
      return ((Integer) linkedElement).compareTo((Integer) linked);
    } else if (linkedElement.equals(linked)) {
      return 0;
    }
    res = Integer.compare(linkedElement.hashCode(), linked.hashCode());
    return res != 0 ? res : Integer.compare(System.identityHashCode(linkedElement), System.identityHashCode(linked));
  }

  /**
   * Merge provided interval with this one. Combining two intervals i
   * and j with i = [startI, endI], j = [startJ, endJ]. After merging,
   * newInterval = [min(startI, startJ), max(endI, endJ)].
   * <p>
   * No overlap check is done; to merge only an Interval overlapping this Interval,
   * end user could use {@link #overlapWith} before.
   * </p>
   * @param i the {@code Interval} to merge with this one.
   */
  public void merge(Interval i) {
    // Throws NullPointerException for a null i. The interval only ever grows: [10, 20] merged with
    // [5, 15] gives [5, 20], and merged with the disjoint [30, 40] gives [10, 40].
    Date sd = i.getStartDate();
    long sdt = sd.getTime();
    Date ed = i.getEndDate();
    long edt = ed.getTime();
    long cst = this.startDate.getTime();
    long cet = this.endDate.getTime();
    if (sdt < cst) {
      this.setStartDate(sd);
    }
    if (edt > cet) {
      this.setEndDate(ed);
    }
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Built from the same three values that equals compares, so equal intervals hash alike.
    result = prime * result + endDate.hashCode();
    result = prime * result + ((linkedElement == null) ? 0 : linkedElement.hashCode());
    result = prime * result + startDate.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Interval other = (Interval) obj;
    // Two intervals are equal when both dates match and their linked elements are both null or
    // equal.
    return compareTo(other) == 0;
  }

  @Override
  public String toString() {
    return "Interval [startDate=" + startDate + ", endDate=" + endDate + ", linkedElement=" + linkedElement + "]";
  }
}
