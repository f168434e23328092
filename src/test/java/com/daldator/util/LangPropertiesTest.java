/*
 * Checks localized lookup in LangProperties. Keys carry a language prefix, and a missing language
 * falls back to the default language and then to the ordered language list. Values are formatted
 * with positional MessageFormat arguments, named {key} references to other entries, and map
 * arguments. setUp fills a fresh instance before each test, so puts in one test do not affect
 * another.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class LangPropertiesTest {

  private LangProperties lp;

  @Before
  public void setUp() {
    lp = new LangProperties();
    // After the requested language, the default language is tried first, then en, fr and de in
    // list order.
    lp.setDefaultLangPrefix("en");
    lp.setLocalizedLanguageList(Arrays.asList("en", "fr", "de"));
    lp.put("en.hello", "Hello {0}, you have {1} {items}");
    lp.put("fr.hello", "Bonjour {0}, vous avez {1} {items}");
    lp.put("en.items", "items");
    lp.put("fr.items", "objets");
    lp.put("de.only", "Nur deutsch");
    lp.put("en.price", "{0,number,#0.00} EUR");
    // A value separated by commas and spaces, with empty items, to be read back as an array.
    lp.put("en.list", " a, b  c,,");
    // A blank value, for which the array getter returns its default.
    lp.put("en.blank", " ");
    lp.put("en.greet", "Hi {name}!");
  }

  @Test
  public void localisedMessages() {
    // {0} and {1} take the arguments, while {items} is looked up as the fr.items entry.
    assertEquals("Bonjour Ann, vous avez 3 objets", lp.getExplicitLangProperty("hello", "fr", new Object[] { "Ann", 3 }));
    // unknown language: default language, then the list
    assertEquals("Hello Ann, you have 3 items", lp.getExplicitLangProperty("hello", "es", new Object[] { "Ann", 3 }));
    assertEquals("Nur deutsch", lp.getLangProperty("only"));
    // A key found in no language comes back as the key itself.
    assertEquals("missing", lp.getLangProperty("missing"));
    // nested LangProperty and LangPropertyArgument resolved in the same language
    LangPropertyArgument langArg = lang -> "<" + lang + ">";
    assertEquals("Bonjour objets, vous avez <fr> objets",
        lp.getExplicitLangProperty(new LangProperty("hello", new LangProperty("items"), langArg), "fr"));
    // Map values are inserted literally: the dollar sign and the backslash are not taken as
    // replacement syntax.
    assertEquals("Hi $1 \\o/!", lp.getExplicitLangProperty("greet", "en", Collections.singletonMap("name", "$1 \\o/")));
    // Items are split on commas and spaces and empty ones are dropped: " a, b  c,," gives a, b, c.
    assertArrayEquals(new String[] { "a", "b", "c" }, lp.getLangStringArrayProperty("list", null));
  }

  @Test
  public void formatRules() {
    // MessageFormat placeholders use the locale of the language asked for
    assertEquals("1234.50 EUR", lp.getExplicitLangProperty("price", "en", new Object[] { 1234.5 }));
    lp.put("fr.price", "{0,number,#0.00} EUR");
    assertEquals("1234,50 EUR", lp.getExplicitLangProperty("price", "fr", new Object[] { 1234.5 }));
    // missing argument disappears, unclosed brace is kept
    assertEquals("x  y", lp.format("x {2} y", new Object[] { "a" }));
    assertEquals("ab{cd", lp.format("ab{cd", null));
    // An unclosed brace is not a format error, so nothing is recorded. An empty {} is an error,
    // and popping returns it once and then null.
    assertNull(lp.popLastFormatException());
    assertEquals("a {} b", lp.format("a {} b", null));
    assertNotNull(lp.popLastFormatException());
    assertNull(lp.popLastFormatException());
    String[] def = { "d" };
    // Both a blank value and a missing key return the very default array passed in.
    assertSame(def, lp.getLangStringArrayProperty("blank", def));
    assertSame(def, lp.getLangStringArrayProperty("missing", def));
    // An unknown name in braces stays as written.
    assertEquals("a {nope} b", lp.format("a {nope} b", null));
  }

  @Test
  public void subsetKeepsLanguageFallback() {
    // A prefix subset is itself a LangProperties, holding the two fr. entries.
    JProperties fr = lp.getProperties("fr.");
    assertTrue(fr instanceof LangProperties);
    assertEquals(2, fr.size());
    // "en" is not in the subset: the list languages are tried
    assertEquals("objets", ((LangProperties) fr).getLangProperty("items"));
    // The subset is cached until the next put, after which it is rebuilt with three entries.
    assertSame(fr, lp.getProperties("fr."));
    lp.put("fr.new", "neu");
    assertEquals(3, lp.getProperties("fr.").size());
  }
}
