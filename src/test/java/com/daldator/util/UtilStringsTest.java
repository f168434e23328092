/*
 * Tests the Util text helpers: joining collections, arrays and primitive arrays with an optional
 * cap and suffix; splitting, regex matching and trimming of arrays; wrapping, repeating,
 * capitalising, surrounding and blank-line handling; removing accents and building ids; and regex
 * replace and escaping. The asserts fix the edge cases: null and empty inputs mostly give "", null
 * or an empty array, and a regex that will not compile gives the input or null instead of an
 * exception.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.util.*;
import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs B11-B15: join, split and match, reshaping text, accents and ids, regex replace and escape. */
public class UtilStringsTest {

  // B11
  @Test
  public void joinForms() {
    List<String> abcd = Arrays.asList("a", "b", "c", "d");
    assertEquals("a,b,c,d", Util.join(abcd, ","));
    // With a cap of 2 only two elements are joined, and the suffix follows as one more part after
    // a separator; a null suffix just truncates.
    assertEquals("a,b,...", Util.join(abcd, ",", 2, "..."));
    assertEquals("a,b", Util.join(abcd, ",", 2, null));
    assertEquals("", Util.join((Collection<?>) null, ","));
    // A cap equal to the element count adds no suffix.
    assertEquals("a-b-c-d", Util.join(abcd.iterator(), "-", 4, "..."));
    assertEquals("a|b|c|d", Util.join(abcd.toArray(), "|"));
    assertEquals("a|b|...", Util.join(abcd.toArray(), "|", 2, "..."));
    assertEquals("", Util.join(new Object[0], "|"));
    assertEquals("0, 1, 2", Util.join(new int[] { 0, 1, 2 }, ", "));
    assertEquals("0, 1, ...", Util.join(new int[] { 0, 1, 2 }, ", ", 2, "..."));
    assertEquals("7;8", Util.join(new long[] { 7, 8 }, ";"));
    assertEquals("7;...", Util.join(new long[] { 7, 8 }, ";", 1, "..."));
    assertEquals("1.5/2.0", Util.join(new double[] { 1.5, 2 }, "/"));
    assertEquals("true false", Util.join(new boolean[] { true, false }, " "));
    assertEquals("", Util.join((boolean[]) null, " "));
    // The varargs form skips empty and null parts.
    assertEquals("a/b", Util.join("/", "a", "", null, "b"));
    assertEquals("", Util.join("/"));
  }

  // B12
  @Test
  public void splitAndMatch() {
    // Parts are trimmed, and empty parts, such as the one between the two commas, are dropped.
    assertArrayEquals(new String[] { "a", "b", "c" }, Util.split(" a, b,,c ", ","));
    assertNull(Util.split(null, ","));
    // A null separator splits on runs of whitespace.
    assertEquals(Arrays.asList("x", "y"), Util.splitToList("x  y", null));
    // A part that does not parse becomes 0.
    assertArrayEquals(new int[] { 1, 0, 3 }, Util.splitToIntArray("1, x ,3", ","));
    // Empty parts, including the trailing one, are replaced by the filler "-" instead of being
    // dropped.
    assertArrayEquals(new String[] { "a", "-", "b", "-" }, Util.split("a,,b,", ',', "-"));
    // When the pattern has a group, group 1 of each match is returned; otherwise the whole match
    // is. Null input gives an empty array.
    assertArrayEquals(new String[] { "1", "22" }, Util.splitWithPattern("a1b22c", "[a-z]([0-9]+)"));
    assertArrayEquals(new String[] { "1", "22" }, Util.splitWithPattern("a1b22c", "[0-9]+"));
    assertEquals(0, Util.splitWithPattern(null, "x").length);

    assertEquals("34", Util.getMatch("(\\d+)-(\\d+)", "tel 12-34", 2));
    assertEquals("12-34", Util.getMatch(Pattern.compile("\\d+-\\d+"), "tel 12-34", 0));
    // A group number past the pattern's groups, no match, a pattern that does not compile, and
    // empty input all give null.
    assertNull(Util.getMatch("(\\d+)", "tel 12-34", 3));
    assertNull(Util.getMatch("(\\d+)", "none", 1));
    assertNull(Util.getMatch("(\\d+", "tel 12", 1));
    assertNull(Util.getMatch("(\\d+)", "", 1));

    // Only the trailing null and blank elements are removed; the inner " " stays.
    assertArrayEquals(new String[] { "", "a", " ", "b" }, Util.trim(new String[] { "", "a", " ", "b", null, " " }));
    assertArrayEquals(new String[] { "a", "b" }, Util.cleanStringArray(new String[] { " a ", "", null, "b" }));
    assertNull(Util.cleanStringArray(null));
    assertEquals("ab", Util.trimEnd("ab \t\n"));
    assertEquals(" ab", Util.trimEnd(" ab"));
  }

  // B13
  @Test
  public void reshapingText() {
    // Lines break at spaces so that each line fits the width of 10.
    assertEquals("the quick\nbrown fox", Util.wordWrap("the quick brown fox", 10, "\n", false));
    // With the true flag a word longer than the width is cut every 4 characters; with false it is
    // left whole.
    assertEquals("abcd|efgh|ij", Util.wordWrap("abcdefghij", 4, "|", true));
    assertEquals("abcdefghij|klm", Util.wordWrap("abcdefghij klm", 4, "|", false));
    assertEquals("short", Util.wordWrap("short", 10));
    assertNull(Util.wordWrap(null, 10));
    // Each word goes on its own line, keeping the spaces that followed it.
    assertEquals("a \nb  \nc", Util.toWordLine("a b  c"));
    assertEquals("ababab", Util.repeat("ab", 3));
    assertEquals("", Util.repeat(null, 3));
    assertEquals("Hello", Util.recapitalize("hello"));
    assertEquals("URL", Util.recapitalize("URL"));
    assertEquals("hello", Util.uncapitalize("Hello"));
    assertEquals("", Util.uncapitalize(""));
    assertEquals("[x", Util.surround("x", "[", null));
    // Blank text gives "" rather than the bare delimiters.
    assertEquals("", Util.surround(" ", "[", "]"));
    assertEquals("<b>x</b>", Util.surroundWithTag("x", "b"));
    assertEquals("x", Util.surroundWithTag("x", ""));
    assertEquals("a\nb\nc", Util.removeBlankLines("a\n\n \t\n  b\nc"));
    // Trailing spaces are removed and a run of blank lines shrinks to one, while the final line
    // break is kept.
    assertEquals("a\n\nb\n", Util.reduceBlankLines("a  \n\n\n\nb \n"));
    assertEquals("", Util.reduceBlankLines(null));

    String longText = Util.repeat("x", 300);
    // Text is cut to 255 characters; the list and set forms apply the same cut to each element.
    assertEquals(255, Util.truncateVarchar(longText).length());
    assertEquals("abc", Util.truncateVarchar("abc"));
    assertNull(Util.truncateVarchar((String) null));
    List<String> list = new ArrayList<>(Arrays.asList("a", longText));
    assertEquals(Arrays.asList("a", Util.repeat("x", 255)), Util.truncateVarchar(list));
    Set<String> set = new HashSet<>(Arrays.asList("a", longText));
    assertEquals(new HashSet<>(Arrays.asList("a", Util.repeat("x", 255))), Util.truncateVarchar(set));
  }

  // Slip mended: each CR of a CRLF counted as a second line break, so "a\r\nb" grew a blank line.
  @Test
  public void reduceBlankLinesKeepsCrlfAsOneLineBreak() {
    // The three CRLFs after b leave a single blank line, and the space after a is dropped.
    assertEquals("a\nb\n\nc", Util.reduceBlankLines("a \r\nb\r\n\r\n\r\nc"));
    // A lone CR becomes a plain line feed.
    assertEquals("a\nb", Util.reduceBlankLines("a\rb"));
  }

  // B14
  @Test
  public void accentsAndIds() {
    // Ligatures expand to two letters: Œ gives OE and ß gives SS.
    assertEquals("Eleve OEuvre SS cafe", Util.unaccentuate("Élève Œuvre ß café"));
    assertNull(Util.unaccentuate(null));
    String regexp = Util.unaccentuateRegexp("cafe");
    // Each letter that has accented variants becomes an alternation group, and f stays literal, so
    // the pattern also matches the accented spelling.
    assertEquals("(c|ç)(a|à|á|â|ä|ã|å)f(e|è|é|ê|ë)", regexp);
    assertTrue(Pattern.matches(regexp, "çafé"));

    // The text is lowercased and unaccented, the apostrophe and "!" are dropped, and runs of
    // spaces become one underscore.
    assertEquals("lete_a_paris", Util.buildID("L'été  à Paris!"));
    // The second argument lists the characters to keep, so dashes and dots survive; the capitals
    // are still lowercased.
    assertEquals("jcms-4.0-ee-fr.war", Util.buildID("JCMS-4.0-ee-fr.war", "-0-9a-z_A-Z\\."));
    assertEquals("", Util.buildID(""));
    assertEquals("ThisIsAString", Util.buildCamelID("this is a string"));
    assertEquals("LeteChaud", Util.buildCamelID("l'été chaud"));
    // mon_nom and mon_nom1 are taken, so the first free suffix is 2; a null set returns the base
    // id.
    assertEquals("mon_nom2", Util.buildUID("Mon Nom", new HashSet<>(Arrays.asList("mon_nom", "mon_nom1"))));
    assertEquals("mon_nom", Util.buildUID("Mon Nom", null));
  }

  // B15
  @Test
  public void regexReplaceAndEscape() throws Exception {
    assertEquals("a_b_", Util.replace("a1b2", "[0-9]", "_"));
    assertEquals("a1b2", Util.replace("a1b2", null, "#"));
    // A sed-style s/pattern/replacement/g expression is also accepted.
    assertEquals("A1b2", Util.replace("a1b2", "s/a/A/g"));
    assertEquals("a<1>b<22>c", Util.replace("a1b22c", "[0-9]+", (RegexpSubstitution) m -> "<" + m.group(0) + ">"));
    // The pattern "[" does not compile, so the input is returned unchanged.
    assertEquals("x", Util.replace("x", "[", (RegexpSubstitution) null));
    assertEquals("a[2]b[44]c",
        Util.replace("a1b22c", Pattern.compile("[0-9]+"), m -> "[" + (2 * Integer.parseInt(m.group())) + "]"));
    // replaceAll treats the search text literally, so "." matches only dots.
    assertEquals("a-b-c", Util.replaceAll("a.b.c", ".", "-"));
    assertEquals("abc", Util.replaceAll("abc", "x", "-"));
    assertNull(Util.replaceAll(null, "x", "-"));

    String wild = Util.escapeRegexp("a.b*");
    // Dots are escaped, and * becomes a run of characters other than whitespace and the listed
    // punctuation.
    assertEquals("a\\.b[^\\s,:;!?*()]*", wild);
    assertTrue(Pattern.matches(wild, "a.bcd"));
    assertFalse(Pattern.matches(wild, "axbcd"));
    // With false, every metacharacter is escaped, including the backslash, so the pattern matches
    // exactly the original text.
    String exact = Util.escapeRegexp("(1+1)=2? \\o/", false);
    assertEquals("\\(1\\+1\\)=2\\? \\\\o/", exact);
    assertTrue(Pattern.matches(exact, "(1+1)=2? \\o/"));

    assertTrue(Util.validateRegexp("a+b"));
    assertFalse(Util.validateRegexp("a(b"));
    // A null pattern counts as valid.
    assertTrue(Util.validateRegexp(null));
    // Lucene's special characters +, : and the parentheses each get a backslash.
    assertEquals("a\\+b\\:\\(c\\)", Util.escapeLuceneQuery("a+b:(c)"));
    assertNull(Util.escapeLuceneQuery(null));
  }
}
