/*
 * Checks Beautifier's truncation and HTML wrapping, then the date, map, regexp and URL beautifiers
 * that take the same length limit, and what BeautifierUrl.main prints.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class BeautifierTest {

  /** What the given main prints to System.out. */
  static String printedBy(Runnable main) {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush makes sure every printed byte is in buf before it is read.
    System.setOut(new PrintStream(buf, true));
    try {
      main.run();
    } finally {
      // Restored in finally, so a main that throws does not leave System.out redirected for other
      // tests.
      System.setOut(out);
    }
    return buf.toString();
  }

  @Test
  public void truncatesWithTitleOrPlain() {
    Beautifier b = new Beautifier(5);
    // A limit of 5 keeps "it's " and appends "..."; the full text goes in the title, and the
    // apostrophe is not escaped.
    assertEquals("<a title=\"it's long\">it's ...</a>", b.beautify("it's long"));
    // The first five of six characters are kept; <, > and " are escaped in both the title and the
    // text.
    assertEquals("<a title=\"&lt;b&gt;&quot;x&quot;\">&lt;b&gt;&quot;x...</a>", b.beautify("<b>\"x\""));
    b.setHtml(false);
    assertEquals("it's ...", b.beautify("it's long"));
    // A limit of 0 keeps the whole text.
    assertEquals("it's long", new Beautifier(0).beautify("it's long"));
  }

  @Test
  public void dateMapAndRegexpBeautifiers() {
    BeautifierDate date = new BeautifierDate("yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH, Locale.ENGLISH, 0);
    // The text is parsed with the first pattern and formatted with the second; text that does not
    // parse comes back unchanged.
    assertEquals("05 Mar 2024", date.beautify("2024-03-05"));
    assertEquals("not a date", date.beautify("not a date"));

    BeautifierMap map = new BeautifierMap(Collections.singletonMap("fr", "French"), 0);
    assertEquals("French", map.beautify("fr"));
    // An unknown key comes back as is.
    assertEquals("de", map.beautify("de"));

    BeautifierRegexp re = new BeautifierRegexp(new String[] { "(\\d+)-(\\d+)", "(.*)" }, new String[] { "$2/$1", "[$1]" }, 0);
    // Patterns are tried in order and the first match's replacement applies, so "ab" falls through
    // to the catch-all.
    assertEquals("34/12", re.beautify("12-34"));
    assertEquals("[ab]", re.beautify("ab"));
    // A pattern with no replacement leaves the input unchanged.
    assertEquals("12-34", new BeautifierRegexp(new String[] { "(.*)" }, new String[0], 0).beautify("12-34"));
    // a malformed pattern is skipped
    assertEquals("[b]", new BeautifierRegexp(new String[] { "(a", "(b)" }, new String[] { "x", "[$1]" }, 0).beautify("b"));
  }

  @Test
  public void urlBeautifierAndMain() {
    BeautifierUrl b = new BeautifierUrl(0);
    assertEquals("acme.example", b.beautify("https://www.Acme.example"));
    // A path is shortened to the host, "..." and its directories, and the file name is dropped.
    assertEquals("acme.example.../a/b", b.beautify("www.acme.example/a/b/page.html"));
    String[] lines = printedBy(() -> BeautifierUrl.main(new String[0])).split("\\R");
    assertEquals(7, lines.length);
    assertEquals("<a title=\"acme.example\">acme.example</a>", lines[0]);
    // Here the display text is cut after 15 characters, the host and ":80".
    assertEquals("<a title=\"acme.example:8080.../xxx/zzz\">acme.example:80...</a>", lines[6]);
  }

  @Test
  public void urlKeepsCharacterAfterWwwWithoutDot() {
    // Only "www" followed by a dot is stripped.
    assertEquals("wwwfund.org", new BeautifierUrl(0).beautify("http://wwwfund.org"));
  }
}
