package com.daldator.util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date utilities.
 */
public class DateUtil {

  private static final long[] DURATION_UNIT_MILLIS = { DaldatorConstants.MILLIS_IN_ONE_DAY, DaldatorConstants.MILLIS_IN_ONE_HOUR, DaldatorConstants.MILLIS_IN_ONE_MINUTE, DaldatorConstants.MILLIS_IN_ONE_SECOND, 1L };
  private static final String[] DURATION_UNIT_LABELS = { "d", "h", "min", "s", "ms" };

  /**
   * @param inclusive when true, intervals that only touch (end1 == start2) overlap
   * @return true when [start1, end1] and [start2, end2] overlap
   */
  public static boolean overlapWith(Date start1, Date end1, Date start2, Date end2, boolean inclusive) {
    if (inclusive) {
      return !start1.after(end2) && !start2.after(end1);
    }
    return start1.before(end2) && start2.before(end1);
  }

  /**
   * @see #formatDuration(long, Locale)
   */
  public static String formatDuration(long millis) {
    return formatDuration(millis, Locale.getDefault());
  }

  /**
   * Formats a duration as readable text, e.g. "1 h 2 min 3 s 40 ms"; a negative duration is
   * prefixed with "-".
   *
   * @param millis the duration in milliseconds
   * @param locale the locale used to format numbers
   */
  public static String formatDuration(long millis, Locale locale) {
    NumberFormat nf = NumberFormat.getIntegerInstance(locale != null ? locale : Locale.ENGLISH);
    StringBuilder sb = new StringBuilder(millis < 0 ? "-" : "");
    long rest = Math.abs(millis);
    for (int i = 0; i < DURATION_UNIT_MILLIS.length; i++) {
      long count = rest / DURATION_UNIT_MILLIS[i];
      rest %= DURATION_UNIT_MILLIS[i];
      if (count > 0 || (i == DURATION_UNIT_MILLIS.length - 1 && sb.length() <= 1)) {
        sb.append(sb.length() > 1 ? " " : "").append(nf.format(count)).append(' ').append(DURATION_UNIT_LABELS[i]);
      }
    }
    return sb.toString();
  }

  /**
   * @return the date in ISO 8601 form, in UTC (e.g. "2008-01-31T13:45:00Z"), null for null
   */
  public static String formatIso8601Date(Date date) {
    if (date == null) {
      return null;
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  /**
   * Parses a W3C date: YYYY, YYYY-MM, YYYY-MM-DD (taken in UTC), or a date and a time with a time
   * zone, e.g. "1997-07-16T19:20+01:00", "1997-07-16T19:20:30.45Z".
   *
   * @return the date, null when <code>text</code> cannot be parsed
   */
  public static Date parseW3cDate(String text) {
    if (text == null) {
      return null;
    }
    text = text.trim();
    try {
      switch (text.length()) {
        case 4:
          return toDate(Year.parse(text).atDay(1));
        case 7:
          return toDate(YearMonth.parse(text).atDay(1));
        case 10:
          return toDate(LocalDate.parse(text));
        default:
          return Date.from(OffsetDateTime.parse(text).toInstant());
      }
    } catch (DateTimeParseException e) {
      return null;
    }
  }

  private static Date toDate(LocalDate date) {
    return Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant());
  }
}
