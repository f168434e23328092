package com.daldator.util;

import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;

import com.sun.syndication.io.impl.DateParser;

/**
 * RSS Channel helpers: dates and ids of channel items.
 */
public class RssChannel {

  /**
   * Parses a feed date: an RFC 822 date (RSS pubDate, e.g. "Tue, 03 Jun 2008 09:39:21 GMT") or
   * a W3C/ISO 8601 date (dc:date, e.g. "2008-06-03T09:39:21Z").
   *
   * @param date the text of the date
   * @return the date, or null when <code>date</code> is null or cannot be parsed
   */
  public static Date convertDate(String date) {
    if (date == null) {
      return null;
    }
    Date parsed = DateParser.parseRFC822(date.trim());
    if (parsed == null) {
      parsed = DateUtil.parseW3cDate(date);
    }
    return parsed;
  }

  /**
   * Returns an id of at most <code>max</code> characters. A shorter id is returned as is; a longer
   * one is cut and ends with the MD5 hex digest of the whole id, so the same id always gives the
   * same result and ids sharing a long prefix stay apart.
   *
   * @param id the id
   * @param max the maximum length of the result
   * @return the id, or null for null
   */
  public static String generateID(String id, int max) {
    if (id == null || id.length() <= max) {
      return id;
    }
    String digest = DigestUtils.md5Hex(id);
    if (max <= digest.length()) {
      return digest.substring(0, max);
    }
    return id.substring(0, max - digest.length()) + digest;
  }

}
