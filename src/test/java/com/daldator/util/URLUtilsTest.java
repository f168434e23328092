/*
 * Checks URLUtils on query strings: parsing a URL into a map of names to value arrays, rebuilding
 * a URL with replaced parameters, serializing maps back to query text, rendering the parsed map as
 * JSON, and telling absolute URLs from relative ones.
 */
package com.daldator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class URLUtilsTest {

  @Test
  public void parsesBuildsAndSerializesQueryStrings() {
    Map<String, String[]> p = URLUtils.parseUrlQueryString("http://h/p?a=1&b=x%20y&a=2&c&d=&t=a==#f=3");
    // The four names are a, b, d and t; c without an equals sign is dropped, and the fragment is
    // not parsed.
    assertEquals(4, p.size());
    // Repeated names collect their values in order, and %20 is decoded to a space.
    assertArrayEquals(new String[] { "1", "2" }, p.get("a"));
    assertArrayEquals(new String[] { "x y" }, p.get("b"));
    assertArrayEquals(new String[] { "" }, p.get("d"));
    // Only the first equals sign splits, so the value keeps a==.
    assertArrayEquals(new String[] { "a==" }, p.get("t"));
    // A null map returns the URL untouched, escapes included.
    assertEquals("p?a%26b=1&d=", URLUtils.buildUrl("p?a%26b=1&d=", null));
    assertEquals("{\"a\":[\"1\"]}", URLUtils.parseUrlQueryStringAsJson("p?a=1"));
    // The function receives the parsed map, and its result is what gets serialized.
    assertEquals("{\"a\":1}", URLUtils.parseUrlQueryStringAsJson("p?a=1",
        m -> java.util.Collections.singletonMap("a", Integer.valueOf(m.get("a")[0]))));

    Map<String, String[]> values = new LinkedHashMap<>();
    values.put("a", new String[] { "9 9" });
    values.put("c", new String[0]);
    // a is added, c is removed by its empty array, b is kept and the fragment stays at the end;
    // spaces encode as +.
    assertEquals("http://h/p?a=9+9&b=2#top", URLUtils.buildUrl("http://h/p?c=3&b=2#top", values));
    // A null URL yields only the query part, starting with ?.
    assertEquals("?a=9+9", URLUtils.buildUrl(null, values));

    Map<String, String[]> q = new LinkedHashMap<>();
    q.put("x", new String[] { "1", "1", "2" });
    q.put("skip", new String[] { "s" });
    q.put("y", new String[] { null });
    // Repeated equal values appear once, the named key is skipped, and a null value becomes y=.
    assertEquals("x=1&x=2&y=", URLUtils.getQueryString(q, "skip"));

    assertTrue(URLUtils.isAbsoluteUrl("https://h/x"));
    // A protocol-relative URL counts as absolute, but three slashes do not.
    assertTrue(URLUtils.isAbsoluteUrl("//h/x"));
    assertFalse(URLUtils.isAbsoluteUrl("/x"));
    assertFalse(URLUtils.isAbsoluteUrl("///x"));
  }

  /** A key without values adds no separator. */
  @Test
  public void keyWithoutValuesStartsNoAmpersand() {
    Map<String, String[]> q = new LinkedHashMap<>();
    q.put("a", new String[0]);
    q.put("b", new String[] { "1" });
    // A null array is skipped just like an empty one.
    q.put("c", null);
    q.put("d", new String[] { "2" });
    assertEquals("b=1&d=2", URLUtils.getQueryString(q));
  }
}
