/*
 * Checks the enum-to-bit-flag helpers, the name conversions and the Enumerator adapter against a
 * three-constant enum whose ordinals 0, 1 and 2 give the flags 1, 2 and 4.
 */
package com.daldator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class EnumUtilsTest {

  enum Right { READ, WRITE, DELETE }

  @Test
  public void flagsAndNames() {
    assertEquals(2, EnumUtils.toFlagValue(Right.WRITE));
    // Flags combine by OR: READ (1) and DELETE (4) give 5, WRITE and DELETE give 6, and the whole
    // enum gives 7.
    assertEquals(5, EnumUtils.toFlagValue(Right.READ, Right.DELETE));
    assertEquals(6, EnumUtils.toFlagValue(Arrays.asList(Right.WRITE, Right.DELETE)));
    assertEquals(7, EnumUtils.toAllFlagValue(Right.class));
    assertTrue(EnumUtils.isFlagSet(5, Right.DELETE));
    assertFalse(EnumUtils.isFlagSet(5, Right.WRITE));
    // A null constant counts as not set, even when every bit is on.
    assertFalse(EnumUtils.isFlagSet(7, null));
    assertArrayEquals(new String[] { "READ", "WRITE", "DELETE" }, EnumUtils.toStringArray(Right.class));
    assertEquals(Right.WRITE, EnumUtils.toEnum(Right.class, "WRITE"));
    // Lookup matches names exactly, so the lower-case name yields null rather than an exception.
    assertNull(EnumUtils.toEnum(Right.class, "write"));
  }

  /**
   * The expected exception must come from remove; an AssertionError from the loop check earlier
   * would still fail the test.
   */
  @Test(expected = UnsupportedOperationException.class)
  public void enumeratorIteratesAndRefusesRemove() {
    Enumerator it = new Enumerator(new Vector<String>(Arrays.asList("a", "b")).elements());
    StringBuilder sb = new StringBuilder();
    while (it.hasNext()) {
      sb.append(it.next());
    }
    assertEquals("ab", sb.toString());
    it.remove();
  }
}
