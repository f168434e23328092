/*
 * Tests the filter that drops blank lines from a response. Each test runs the filter on a fresh
 * mock response, lets a lambda chain write through the writer or the output stream, and then
 * compares the response's content with the expected text or bytes. The tests check that
 * whitespace-only lines vanish and leading blanks are cut from the other lines. They also check
 * that text after the last line end is still written, and that non-HTTP responses are passed
 * through untouched.
 */
package com.daldator.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.FilterChain;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.daldator.servlet.http.MockHttpServletRequest;

public class BlankLineCleanerServletFilterTest {

  private final BlankLineCleanerServletFilter filter = new BlankLineCleanerServletFilter();

  /**
   * Sets the encoding only when one is given, so a null leaves the mock's default charset. The
   * content is read only after doFilter returns, by which time the filter has flushed what it
   * held.
   */
  private MockHttpServletResponse run(String encoding, FilterChain chain) throws Exception {
    MockHttpServletResponse response = new MockHttpServletResponse();
    if (encoding != null) {
      response.setCharacterEncoding(encoding);
    }
    filter.doFilter(new MockHttpServletRequest(), response, chain);
    return response;
  }

  @Test
  public void removesBlankLinesAndLeadingBlanks() throws Exception {
    MockHttpServletResponse response = run("UTF-8", (req, res) -> {
      PrintWriter w = res.getWriter();
      // The lines holding only spaces and tabs are dropped, and "   <li>" loses its indent; the
      // trailing "\n" ends the last line, so none is added.
      w.print("<ul>\n  \n\t\n   <li>caf\u00e9</li>\n\n\t</ul>\n");
      w.close();
    });
    assertEquals("<ul>\n<li>caf\u00e9</li>\n</ul>\n", response.getContentAsString());
  }

  /** Bytes come out unchanged; the last line and a line cut by flush() are written whole. */
  @Test
  public void streamKeepsBytesAndTextAfterTheLastLineEnd() throws Exception {
    MockHttpServletResponse response = run(null, (req, res) -> {
      ServletOutputStream out = res.getOutputStream();
      // Before flush() the partial line "ab" is still held; the flush writes it out, and the "  "
      // that follows continues the same line as trailing blanks, which are kept.
      out.write("caf\u00e9\n  \nab".getBytes(StandardCharsets.UTF_8));
      out.flush();
      out.write("  \n\nlast".getBytes(StandardCharsets.UTF_8));
      out.close();
    });
    // The empty line after "ab  " is dropped, and "last" is written on close even though it has no
    // line end.
    assertEquals("caf\u00e9\nab  \nlast", new String(response.getContentAsByteArray(), StandardCharsets.UTF_8));
  }

  /** The writer encodes with the response's charset, and what it holds is written after the chain. */
  @Test
  public void writerUsesResponseCharsetAndIsFlushedAfterTheChain() throws Exception {
    // The lambda never closes the writer, so "end" reaches the response only because the filter
    // flushes after the chain; the leading empty line is dropped.
    MockHttpServletResponse response = run(null, (req, res) -> res.getWriter().print("\n\u00e9\nend"));
    assertArrayEquals(new byte[] { (byte) 0xE9, '\n', 'e', 'n', 'd' }, response.getContentAsByteArray());
  }

  @Test
  public void onlyHttpResponsesAreWrappedAndOneOutputIsAllowed() throws Exception {
    // A ServletResponseWrapper is not an HttpServletResponse, so the chain must see this very
    // object and not a filtering wrapper.
    ServletResponse plain = new ServletResponseWrapper(new MockHttpServletResponse());
    Object[] seen = new Object[2];
    filter.doFilter(new MockHttpServletRequest(), plain, (req, res) -> seen[0] = res);
    assertSame(plain, seen[0]);
    run(null, (req, res) -> {
      res.getOutputStream();
      try {
        // Asking for the writer after the output stream must throw, just as a plain servlet
        // response does.
        res.getWriter();
      } catch (IllegalStateException e) {
        seen[1] = e; // servlet rule
      }
    });
    assertTrue(seen[1] instanceof IllegalStateException);
  }
}
