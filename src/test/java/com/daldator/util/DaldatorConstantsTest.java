/*
 * Pins the time constants to exact millisecond counts and the line separator constant to the
 * platform's, so any change to them shows up here.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DaldatorConstantsTest {

  @Test
  public void timeConstantsInMillis() {
    assertEquals(60_000L, DaldatorConstants.MILLIS_IN_ONE_MINUTE);
    assertEquals(3_600_000L, DaldatorConstants.MILLIS_IN_ONE_HOUR);
    assertEquals(86_400_000L, DaldatorConstants.MILLIS_IN_ONE_DAY);
    assertEquals(604_800_000L, DaldatorConstants.MILLIS_IN_ONE_WEEK);
    // A month counts as 31 days (31 × 86,400,000 = 2,678,400,000) and a year as 365 days.
    assertEquals(2_678_400_000L, DaldatorConstants.MILLIS_IN_ONE_MONTH);
    assertEquals(31_536_000_000L, DaldatorConstants.MILLIS_IN_ONE_YEAR);
    assertEquals(System.lineSeparator(), DaldatorConstants.CRLF);
  }
}
