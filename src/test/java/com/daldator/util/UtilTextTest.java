/*
 * Checks the text helpers of Util by feeding fixed inputs and comparing exact outputs, including
 * what each helper returns for null. Escapers and getFirstSentences give null back for null, while
 * escapeHtml, html2Ascii and the URL and percent coders give an empty string. Tests share no
 * state; only the map handed to truncate carries results from one call to the next within a
 * method.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** Jobs B16-B19 of Util: Java/JS escaping, entities, HTML to text and truncation, URL and cookie coding. */
public class UtilTextTest {

  @Test
  public void javaAndJavaScriptEscaping() { // B16
    // In Java source "a\\b" is a single backslash, so the expected "a\\\\b" is that backslash
    // doubled.
    assertEquals("a\\\\b", Util.escapeBackslash("a\\b"));
    // Each of quote, backslash, newline and carriage return becomes a backslash and its escape
    // letter.
    assertEquals("a\\\"b\\\\c\\nd\\re", Util.escapeJavaStringChar("a\"b\\c\nd\re"));
    // Both single and double quotes get a backslash prefix.
    assertEquals("it\\'s \\\"x\\\"", Util.escapeJavaScriptQuote("it's \"x\""));
    assertNull(Util.escapeBackslash(null));
    assertNull(Util.escapeJavaStringChar(null));
    assertNull(Util.escapeJavaScriptQuote(null));
  }

  @Test
  public void htmlAndXmlEntities() { // B17
    assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", Util.escapeHtml("a <b> & \"c\""));
    // escapeHtml answers null with an empty string, unlike the escapers above.
    assertEquals("", Util.escapeHtml(null));
    String html = "<a href='x'>&</a>";
    String encoded = Util.encodeHtmlBasicEntities(html);
    // A single quote is written as the numeric entity &#039;.
    assertEquals("&lt;a href=&#039;x&#039;&gt;&amp;&lt;/a&gt;", encoded);
    assertEquals(html, Util.decodeHtmlBasicEntities(encoded));
    // '&' is decoded last, so an encoded entity stays one
    assertEquals("&lt;", Util.decodeHtmlBasicEntities("&amp;lt;"));
    // Latin-1 letters become named entities; ASCII letters and spaces pass through.
    assertEquals("&eacute;t&eacute; &agrave; &Ccedil;a", Util.isoLatin1ToEntities("été à Ça"));
    assertEquals("été à Ça", Util.entitiesToIsoLatin1("&eacute;t&eacute; &agrave; &Ccedil;a"));

    // A LinkedHashMap keeps the table in insertion order, a then b.
    HashMap<String, String> table = new LinkedHashMap<>();
    table.put("a", "1");
    table.put("b", "2");
    // Each key found in the text is replaced by its value, so "acb" becomes "1c2".
    assertEquals("1c2", Util.performEncoding("acb", table));
    assertEquals("acb", Util.performDecoding("1c2", table));
    // With the flag true the call decodes, giving the same result as performDecoding.
    assertEquals("acb", Util.performEncodeDecode("1c2", table, true));
    assertNull(Util.performEncoding(null, table));
    // A null table leaves the text unchanged.
    assertEquals("acb", Util.performEncoding("acb", null));
  }

  @Test
  public void ocircEntityRoundTrips() { // slip: Ô was written "&Ocir;"
    assertEquals("&Ocirc;", Util.isoLatin1ToEntities("Ô"));
    assertEquals("Ô", Util.entitiesToIsoLatin1("&Ocirc;"));
  }

  @Test
  public void htmlToTextAndTruncation() { // B18
    // A <br/> yields "\n", while each list item starts on a line ended by the platform separator.
    String nl = System.getProperty("line.separator");
    assertEquals("Hello you\nthere" + nl + "- a" + nl + "- b",
        Util.html2Ascii("<p>Hello  <b>you</b><br/>there<ul><li>a</li><li>b</li></ul>"));
    assertEquals("", Util.html2Ascii(null));

    // the cut never falls inside a tag
    assertEquals("<b>bo", Util.truncateHtml("  <b>bold</b> text", 5, true));
    // A limit of 2 only reaches into "<b>", which is dropped, leaving nothing.
    assertEquals("", Util.truncateHtml("<b>bold</b> text", 2, true));
    assertEquals("short", Util.truncateHtml("short", 10, false));
    assertNull(Util.truncateHtml(null, 3, true));

    assertEquals("abc", Util.truncate("abcdef", 3));
    // The suffix is appended only after an actual cut; "abc" at limit 3 is returned bare.
    assertEquals("abc...", Util.truncate("abcdef", 3, "..."));
    assertEquals("abc", Util.truncate("abc", 3, "..."));
    assertEquals("", Util.truncate("", 3, "..."));

    // The map remembers truncated results: "abcxyz" would also give "abc", so its last character
    // is replaced by a counter digit ("ab0"), while "abcdef" again maps back to "abc".
    Map<String, String> seen = new HashMap<>();
    assertEquals("abc", Util.truncate("abcdef", 3, seen));
    assertEquals("ab0", Util.truncate("abcxyz", 3, seen));
    assertEquals("abc", Util.truncate("abcdef", 3, seen));

    assertEquals("I am here.", Util.getFirstSentences("I am here. You are there. End.", 1));
    assertEquals("I am here. You are there!", Util.getFirstSentences("I am here. You are there! End.", 2));
    // The dot inside "1.5" is not followed by a blank, so it does not end a sentence.
    assertEquals("Version 1.5 is out.", Util.getFirstSentences("Version 1.5 is out. Now.", 1));
    // Text without a sentence end comes back whole.
    assertEquals("No end", Util.getFirstSentences("No end", 1));
    assertNull(Util.getFirstSentences(null, 1));
  }

  @Test
  public void firstSentenceMayStartTheText() { // slip: "[\\s^]" is no start of text
    assertEquals("Hello.", Util.getFirstSentences("Hello. World is big. End.", 1));
  }

  @Test
  public void oneWordSentenceRightAfterAnother() { // slip: the end of a match ate the next blank
    assertEquals("One. Two.", Util.getFirstSentences("One. Two. Three. Four.", 2));
  }

  @Test
  public void urlPercentAndCookieCoding() { // B19
    // By default é is written as its two UTF-8 bytes, a space as %20, and '?' and '&' are encoded
    // while '/' is kept.
    assertEquals("a%20b/%C3%A9%3F%26", Util.encodeUrl("a b/é?&"));
    assertEquals("a%20b/%E9", Util.encodeUrl("a b/é", "ISO-8859-1"));
    assertEquals("plain", Util.encodeUrl("plain"));
    assertEquals("", Util.encodeUrl(null));
    // An unknown charset name gives null, not an exception.
    assertNull(Util.encodeUrl("a b", "no-such-charset"));
    // '+' decodes to a space and the single byte %E9 to é.
    assertEquals("a b/é", Util.decodeUrl("a+b%2F%E9"));
    assertEquals("", Util.decodeUrl(null));

    // Escaped characters and '%' itself are written as '%' plus lowercase hex.
    assertEquals("a%3bb%25c", Util.escapeChars("a;b%c", ";"));
    assertEquals("a;b%c", Util.unescapeChar("a%3bb%25c"));
    assertEquals("", Util.escapeChars(null, ";"));
    assertEquals("", Util.unescapeChar(null));
    // a '%' not followed by two hex digits is replaced
    assertEquals("100_ and %41", Util.escapePercent("100% and %41"));

    // A space becomes '+', while ';', '=', '+' and '%' become '%' plus uppercase hex.
    assertEquals("a+b%3Bc%3Dd%2B%25", Util.encodeCookie("a b;c=d+%"));
    assertEquals("a b;c=d+%", Util.decodeCookie("a+b%3Bc%3Dd%2B%25"));
    assertNull(Util.encodeCookie(null));
  }

  @Test
  public void escapeCharsWritesTwoHexDigits() { // slip: "\t" gave "%9"
    assertEquals("a%09b", Util.escapeChars("a\tb", "\t"));
    assertEquals("a\tb", Util.unescapeChar(Util.escapeChars("a\tb", "\t")));
  }

  @Test
  public void cookieTableIsAppliedInItsOrder() { // slip: a HashMap double-encoded "::"
    // Each ':' is encoded on its own, so "::" becomes two %3A.
    assertEquals("x%3A%3Ay", Util.encodeCookie("x::y"));
    assertEquals("x::y", Util.decodeCookie(Util.encodeCookie("x::y")));
  }
}
