/*
 * Exercises the HTML helpers with jsoup-built input: truncation by visible text length, trimming
 * of empty edges, text extraction, icon markup, whitespace-insensitive comparison and linkifying
 * of plain text.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;

public class HtmlUtilTest {

  @Test
  public void htmlHelpers() {
    // Only text counts toward the limit: "Hello wo" is 8 characters, so the bold tag is cut inside
    // and closed, and the following text and paragraph are dropped.
    assertEquals("<p>Hello <b>wo</b></p>", HtmlUtil.truncate("<p>Hello <b>world</b> again</p><p>more</p>", 8));
    assertEquals("<p>Hello <b>wo</b>...</p>", HtmlUtil.truncate("<p>Hello <b>world</b></p>", 8, "..."));
    assertEquals("<p>Hi</p>", HtmlUtil.truncate("<p>Hi</p>", 8));
    // When the limit ends exactly at a tag boundary, the bold element is left out entirely and the
    // suffix follows "Hello".
    assertEquals("<p>Hello...</p>", HtmlUtil.truncate("<p>Hello<b>world</b></p>", 5, "..."));

    // Empty paragraphs, line breaks, a non-breaking space and a blank span at either edge are all
    // removed, leaving only the paragraph with text.
    Element body = Jsoup.parseBodyFragment("<p></p><br>\u00a0<p>text</p><span> </span><br>").body();
    HtmlUtil.trimHtml(body);
    assertEquals("<p>text</p>", body.html());

    assertEquals("Hello world", HtmlUtil.html2text("<p>Hello <b>world</b></p>"));
    assertEquals("", HtmlUtil.html2text(null));

    // The alt text has its quote escaped as &#34;, the extra class follows the fixed daldator-icon
    // class, and the raw attribute string is appended as given.
    assertEquals("<img src=\"i.png\" class=\"daldator-icon big\" alt=\"a&#34;b\" title=\"t\" data-x=\"1\" />",
        HtmlUtil.getHtmlIcon("i.png", "a\"b", "t", "big", "data-x=\"1\""));
    // A sprite class string in place of an image path gives an s.gif source that carries those
    // classes.
    assertEquals("<img src=\"s.gif\" class=\"daldator-icon ss_sprite ss_add\" alt=\"\" />",
        HtmlUtil.getHtmlIcon("ss_sprite ss_add", null));
    assertNull(HtmlUtil.getHtmlIcon("", "a"));
    assertEquals("<span class=\"daldator-icon icon-x\" aria-hidden=\"true\" ></span><span class=\"sr-only\">a&lt;b</span>",
        HtmlUtil.getSpanIcon("icon-x", "a<b", null, null));

    assertTrue(HtmlUtil.isSameHtml("<p>a  <b>b</b></p>", "<p>\n  a\n  <b>b</b>\n</p>"));
    assertFalse(HtmlUtil.isSameHtml("<p>a</p>", "<p>b</p>"));
    assertFalse(HtmlUtil.isSameHtml("<p>a</p>", null));
    // An empty string and null compare as the same HTML, but text and null do not.
    assertTrue(HtmlUtil.isSameHtml("", null));

    assertEquals("see <a href=\"http://h.example/a?b=1&amp;c=2\">http://h.example/a?b=1&amp;c=2</a> &amp; &lt;b&gt;.",
        HtmlUtil.text2html("see http://h.example/a?b=1&c=2 & <b>."));
  }
}
