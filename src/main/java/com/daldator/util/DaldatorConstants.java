package com.daldator.util;

/**
 * Defined global Daldator constants
 * 
 */
public interface DaldatorConstants {

  /** Revision: $Revision: 17379 $ */
  public static final String REVISION             = "$Revision: 17379 $";

  /** Number of milliseconds in one second */
  public static final long   MILLIS_IN_ONE_SECOND = 1000L;

  /** Number of milliseconds in one minute */
  public static final long   MILLIS_IN_ONE_MINUTE = 60 * MILLIS_IN_ONE_SECOND;

  /** Number of milliseconds in one hour */
  public static final long   MILLIS_IN_ONE_HOUR   = 60 * MILLIS_IN_ONE_MINUTE;

  /** Number of milliseconds in one day */
  public static final long   MILLIS_IN_ONE_DAY    = 24 * MILLIS_IN_ONE_HOUR;

  /** Number of milliseconds in one week */
  public static final long   MILLIS_IN_ONE_WEEK   = 7 * MILLIS_IN_ONE_DAY;

  /** Number of milliseconds in one month (31 days) */
  public static final long   MILLIS_IN_ONE_MONTH  = 31 * MILLIS_IN_ONE_DAY;

  /** Number of milliseconds in one year (365 days) */
  public static final long   MILLIS_IN_ONE_YEAR   = 365 * MILLIS_IN_ONE_DAY;

  /** Carriage return / Line feed */
  public static final String CRLF                 = System.getProperty("line.separator");
}
