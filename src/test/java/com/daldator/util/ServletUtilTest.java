/*
 * Checks how ServletUtil builds URLs from a servlet request: base URL, full URL, query strings
 * with parameters added, updated or removed, absolute URLs, resource paths, and an overridable
 * alternate implementation. It also covers request-scoped helpers that back up and restore
 * attributes, give stable request IDs and number DOM ids, plus URL encoding and ampersand
 * escaping. Most tests share one mock GET request whose query string order, b then a, differs from
 * the order in which the parameters were added.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.daldator.servlet.http.MockHttpServletRequest;

public class ServletUtilTest {

  /** GET http://www.example.org:8080/ctx/page.jsp?b=2&a=1&a=3, parameters known to the container as a, b. */
  private static MockHttpServletRequest request() {
    MockHttpServletRequest r = new MockHttpServletRequest();
    r.setServerName("www.example.org");
    r.setServerPort(8080);
    r.setContextPath("/ctx");
    r.setServletPath("/page.jsp");
    r.setQueryString("b=2&a=1&a=3");
    // Parameters are registered apart from the query string, so order-sensitive methods can be
    // seen following the query string.
    r.addParameter("a", "1", "3");
    r.addParameter("b", "2");
    return r;
  }

  @Test
  public void buildsUrlsOfTheRequest() {
    MockHttpServletRequest r = request();
    String base = "http://www.example.org:8080/ctx/";
    assertEquals(base, ServletUtil.getBaseUrl(r));
    // getUrl escapes separators as &amp; by default, while passing false gives a raw &.
    assertEquals(base + "page.jsp?b=2&amp;a=1&amp;a=3", ServletUtil.getUrl(r));
    assertEquals(base + "page.jsp?b=2&a=1&a=3", ServletUtil.getUrl(r, false));
    assertEquals("b=2&a=1&a=3", ServletUtil.getQueryString(r, false));
    // The added value is form-encoded, and the result is relative to the context, starting at
    // page.jsp.
    assertEquals("page.jsp?b=2&a=1&a=3&n=v+w", ServletUtil.getUrlWithAddedParam(r, "n", "v w", false));
    // Updated names are removed from their old place and appended with their new values, so b
    // moves after both a values and c is added at the end.
    assertEquals("page.jsp?a=1&amp;a=3&amp;b=9&amp;c=z",
        ServletUtil.getUrlWithUpdatedParams(r, new String[] { "b", "c" }, new String[] { "9", "z" }));
    // Removing b keeps both a values.
    assertEquals(base + "page.jsp?a=1&amp;a=3", ServletUtil.getAbsUrlWithRemovedParams(r, new String[] { "b" }));
    // Updating a replaces both of its values with one and appends it after b.
    assertEquals(base + "page.jsp?b=2&amp;a=7", ServletUtil.getAbsUrlWithUpdatedParam(r, "a", "7"));
    // Null names and values update nothing, the trailing a is removed, and the result starts with
    // ?.
    assertEquals("?b=2", ServletUtil.getUpdatedParams(r, null, null, "a"));
    // A relative path is resolved against the base URL, whereas a protocol-relative one is
    // returned as is.
    assertEquals(base + "img/x.png", ServletUtil.toAbsoluteUrl(r, "img/x.png"));
    assertEquals("//cdn.example.org/x.png", ServletUtil.toAbsoluteUrl(r, "//cdn.example.org/x.png"));
    Map<String, String[]> ordered = ServletUtil.getOrderedParameterMap(r);
    // Both the map and the names follow query string order, b before a.
    assertEquals("[b, a]", ordered.keySet().toString());
    assertEquals("[b, a]", java.util.Collections.list(ServletUtil.getOrderedParameterNames(r)).toString());
  }

  @Test
  public void rulesOfTheUrlBuilding() {
    MockHttpServletRequest r = request();
    // A baseUrl request attribute takes precedence over the server name, port and context path.
    r.setAttribute("baseUrl", "https://front.example.org/");
    assertEquals("https://front.example.org/", ServletUtil.getBaseUrl(r));
    // For https on port 443, the default port is left out of the base URL.
    assertEquals("https://www.example.org/ctx/", ServletUtil.getBaseUrl(new MockHttpServletRequest() {
      { setScheme("https"); setServerName("www.example.org"); setServerPort(443); setContextPath("/ctx"); }
    }));
    // Forward attributes take precedence over the request's own servlet path; leading slashes are
    // stripped and the path info is appended.
    r.setAttribute("javax.servlet.forward.servlet_path", "//orig.jsp");
    r.setAttribute("javax.servlet.forward.path_info", "/x");
    assertEquals("orig.jsp/x", ServletUtil.getResourcePath(r));
    try {
      ServletUtil.getUpdatedParams(r, new String[] { "a" }, null);
      throw new AssertionError("names without values accepted");
    } catch (IllegalArgumentException expected) {
      // names and values must have the same size
    }
  }

  @Test
  public void alternateImplementationWinsUnlessNull() {
    // The proxy answers getUrl with alt and every other method with null.
    ServletUtil.ServletUtilAlternate alt = (ServletUtil.ServletUtilAlternate) java.lang.reflect.Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { ServletUtil.ServletUtilAlternate.class },
        (proxy, method, args) -> method.getName().equals("getUrl") ? "alt" : null);
    ServletUtil.setAlternateImpl(alt);
    try {
      assertEquals("alt", ServletUtil.getUrl(request(), true));
      // A null answer from the alternate falls back to the built-in code.
      assertEquals("page.jsp?b=2&a=1&a=3&n=v", ServletUtil.getUrlWithAddedParam(request(), "n", "v", false));
    } finally {
      // The alternate is static state shared by all callers, so it is cleared even when an
      // assertion fails.
      ServletUtil.setAlternateImpl(null);
    }
  }

  @Test
  public void requestScopedHelpers() {
    MockHttpServletRequest r = new MockHttpServletRequest();
    MockPageContext pc = new MockPageContext(new MockServletContext(), r);
    r.setAttribute("k", "v1");
    // Backup stores v1, and restore puts it back over v2.
    ServletUtil.backupAttribute(pc, "k");
    r.setAttribute("k", "v2");
    ServletUtil.restoreAttribute(pc, "k");
    assertEquals("v1", r.getAttribute("k"));
    r.removeAttribute("k");
    ServletUtil.backupAttribute(pc, "k");
    r.setAttribute("k", "inner2");
    ServletUtil.restoreAttribute(pc, "k");
    // When the attribute was absent at backup time, restore removes whatever was set since.
    assertNull(r.getAttribute("k"));
    ServletUtil.backupAttribute(pc, "none");
    r.setAttribute("none", "x");
    ServletUtil.restoreAttribute(pc, "none");
    assertNull(r.getAttribute("none"));

    String id = ServletUtil.getRequestId(r);
    // The ID starts with the request's hash code in hex, repeats for the same request and differs
    // for another request.
    assertTrue(id.startsWith(Integer.toHexString(r.hashCode())));
    assertEquals(id, ServletUtil.getRequestId(r));
    assertNotEquals(id, ServletUtil.getRequestId(new MockHttpServletRequest()));

    // The ids end with a counter, 0 on the first call and 1 on the second even with a different
    // prefix; a null prefix uses UNIQUE_DOM_ID_COUNTER_.
    assertTrue(ServletUtil.generateUniqueDOMId(r, "box").matches("box_\\d+0"));
    assertTrue(ServletUtil.generateUniqueDOMId(r, null).matches("UNIQUE_DOM_ID_COUNTER_\\d+1"));
    assertEquals(3, ServletUtil.generateUniqueDOMIdCollection(r, "b", 3).size());
    // A null request gives null rather than an id.
    assertNull(ServletUtil.generateUniqueDOMId((HttpServletRequest) null, "box"));
  }

  @Test
  public void encodingAndAmpersands() {
    // Encoding follows form rules with UTF-8, so é becomes the two bytes %C3%A9.
    assertEquals("a+b%26c%C3%A9", ServletUtil.encodeURL("a b&c\u00e9"));
    assertEquals("a b&c\u00e9", ServletUtil.decodeURL("a+b%26c%C3%A9"));
    // A malformed escape makes decodeURL return null.
    assertNull(ServletUtil.decodeURL("%zz"));
    assertEquals("a&amp;b", ServletUtil.escapeAmpersand("a&b"));
    // Text that already holds &amp; or &#38; comes back unchanged, its lone & included.
    assertEquals("x &amp; y & z&#38;", ServletUtil.escapeAmpersand("x &amp; y & z&#38;"));
    assertEquals("a&b&c", ServletUtil.unescapeAmpersand("a&amp;b&amp;c"));
  }
}
