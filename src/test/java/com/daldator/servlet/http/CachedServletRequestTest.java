/*
 * Checks that CachedServletRequest lets the body be read more than once, and that reading it
 * stores progress as a percentage in the session under CachedServletInputStream.PERCENT.
 */
package com.daldator.servlet.http;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;

import org.junit.Test;

import com.daldator.servlet.CachedServletInputStream;

public class CachedServletRequestTest {

  /**
   * Builds a POST request whose content is the UTF-8 bytes of body.
   */
  private static MockHttpServletRequest post(String body) {
    MockHttpServletRequest r = new MockHttpServletRequest();
    r.setMethod("POST");
    r.setContent(body.getBytes(StandardCharsets.UTF_8));
    return r;
  }

  private static String readAll(ServletInputStream in) throws Exception {
    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void secondStreamReplaysTheBodyAndProgressIsStored() throws Exception {
    MockHttpServletRequest r = post("hello world");
    CachedServletRequest cached = new CachedServletRequest(r);
    ServletInputStream in = cached.getInputStream();
    assertEquals('h', in.read());
    assertEquals("ello world", readAll(in));
    // All 11 bytes have been read, so the progress is 100.
    assertEquals(100, r.getSession().getAttribute(CachedServletInputStream.PERCENT));

    // Each further stream replays the cached body from its first byte.
    assertEquals("hello world", readAll(cached.getInputStream()));
    assertEquals("hello world", readAll(cached.getInputStream()));

    // A second request on the same session overwrites the progress: reading 3 of its 10 bytes
    // gives 30.
    MockHttpServletRequest next = post("0123456789");
    next.setSession(r.getSession());
    new CachedServletRequest(next).getInputStream().read(new byte[3]);
    assertEquals(30, r.getSession().getAttribute(CachedServletInputStream.PERCENT));
  }

  @Test
  public void unknownLengthCachesNothingAndReportsZero() throws Exception {
    MockHttpServletRequest r = new MockHttpServletRequest() {
      @Override
      public int getContentLength() {
        // A length of -1 means the length is unknown.
        return -1;
      }
    };
    r.setContent("abc".getBytes(StandardCharsets.UTF_8));
    CachedServletRequest cached = new CachedServletRequest(r);
    assertEquals("abc", readAll(cached.getInputStream()));
    // With no known length nothing is cached, so the second stream is empty and the progress stays
    // 0.
    assertEquals("", readAll(cached.getInputStream()));
    assertEquals(0, r.getSession().getAttribute(CachedServletInputStream.PERCENT));
  }
}
