/*
 * Tests the remaining Util jobs: parsing text into numbers, booleans, dates and arrays with
 * defaults; human-readable file sizes; checks on emails, URLs and strings; class-hierarchy and
 * class-file lookups; running external processes; log4j appender checks; and the self-test main
 * methods. The class-file test builds a small web-application tree in a temporary folder and
 * queries it. The process test runs sh, true, false and echo, so it needs a POSIX system. The last
 * test captures Util's own log output and restores the logger afterwards.
 */
package com.daldator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.RootLogger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs B24-B30 of Util: conversion, sizes, validation, classes, class files, processes, self-test mains. */
public class UtilMiscTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void typeConversion() { // B24
    // Text with a decimal point parses to a Float, so the expected value is 12.5f rather than a
    // double.
    assertEquals(12.5f, Util.toNumber("12.5", null));
    assertEquals(-1, Util.toNumber("x", -1));
    assertEquals(Integer.valueOf(42), Util.toInteger("42", null));
    assertEquals(5, Util.toInt("5", 0));
    assertEquals(7, Util.toInt("x", 7));
    assertEquals(7, Util.toInt(null, 7));
    assertEquals(12L, Util.toLong("12", 0));
    assertEquals(2.5, Util.toDouble("2.5", 0), 0);
    assertEquals(1.5f, Util.toFloat("1.5", 0), 0);
    assertEquals('a', Util.toChar("abc", 'z'));
    // Both grouping styles parse: commas with a dot decimal, and spaces with a comma decimal.
    assertEquals(Double.valueOf(1234.5), Util.parseDouble("1,234.5"));
    assertEquals(Double.valueOf(1000.5), Util.parseDouble("1 000,5"));
    assertNull(Util.parseDouble("x"));
    assertTrue(Util.toBoolean("true", false));
    // A blank string gives the default rather than false.
    assertTrue(Util.toBoolean("", true));
    // GregorianCalendar counts months from zero, so index 2 is the third month, matching 03 in the
    // dd/MM/yyyy text; text that does not parse gives null.
    assertEquals(new GregorianCalendar(2020, 2, 5).getTime(), Util.toDate("05/03/2020", "dd/MM/yyyy", Locale.FRENCH, null));
    assertNull(Util.toDate("bad", "dd/MM/yyyy", Locale.FRENCH, null));
    // A null element takes the default value at the same index, here "d" at index 0.
    assertArrayEquals(new Object[] { "d", "x" }, Util.toArray(new String[] { null, "x" }, new Object[] { "d" }));
    // The null at index 1 takes "b" from the defaults, and the numbers become their string forms.
    assertArrayEquals(new String[] { "1", "b", "3" }, Util.toStringArray(Arrays.asList(1, null, 3), new String[] { "a", "b" }));
    assertArrayEquals(new int[] { 1, 9 }, Util.toIntArray(new Object[] { "1", "x" }, 9));
    assertTrue(Util.isNumber("123"));
    assertFalse(Util.isNumber("12a"));
    assertFalse(Util.isNumber(null));
  }

  @Test
  public void sizeFormatting() { // B25
    // formatSize uses powers of 1000 with two decimals: 1536000 / 1000000 = 1.536, which rounds to
    // 1.54M. Values below 1000 stay plain.
    assertEquals("1.54M", Util.formatSize(1536000, Locale.ENGLISH));
    assertEquals("999", Util.formatSize(999, null));
    // formatFileSize uses powers of 1024: 1536 / 1024 = 1.5 KB. The locale picks the decimal sign,
    // so French gives 1,5.
    assertEquals("1.5 KB", Util.formatFileSize(1536, Locale.ENGLISH));
    assertEquals("1,5 KB", Util.formatFileSize(1536, Locale.FRENCH, false));
    // A negative size keeps its sign: -2 * 1024 * 1024 bytes gives -2 MB.
    assertEquals("-2 MB", Util.formatFileSize(-2 * 1024 * 1024, Locale.ENGLISH, false));
    assertEquals("0 bytes", Util.formatFileSize(0, Locale.ENGLISH));
    // The widget pair splits a size into number and unit; below one KB the unit is an empty
    // string.
    assertArrayEquals(new String[] { "1.5", "KB" }, Util.getFileSizeWidgetElt(1536));
    assertArrayEquals(new String[] { "10", "" }, Util.getFileSizeWidgetElt(10));
    // The inverse multiplies 1.5 by 1024 to get 1536, and a null number gives 0.
    assertEquals(1536, Util.convertFileSizeWidgetElt("1.5", "KB"));
    assertEquals(0, Util.convertFileSizeWidgetElt(null, "KB"));
    assertArrayEquals(new String[] { "", "KB", "MB", "GB", "TB", "PB" }, Util.getFileSizeWidgetUnit(Locale.ENGLISH));
    assertArrayEquals(new String[] { "bytes", "KB", "MB", "GB", "TB", "PB" }, Util.getFileSizeUnitLabels(null));
    assertEquals("bytes", Util.getFileSizeUnitHTMLLabels(Locale.ENGLISH)[0]);
  }

  @Test
  public void validation() { // B26
    assertTrue(Util.isValidEmail("a@b.com"));
    assertFalse(Util.isValidEmail("a@@b"));
    // Null counts as a valid email, and so does a blank entry in a list; an array fails as soon as
    // any element is invalid.
    assertTrue(Util.isValidEmail((String) null));
    assertFalse(Util.isValidEmail(new String[] { "a@b.com", "bad" }));
    assertTrue(Util.isValidEmail(Arrays.asList("a@b.com", "")));
    assertTrue(Util.isValidUrl("http://example.com/a?b=c"));
    // A relative path is accepted as a URL, while a space inside a URL is rejected.
    assertTrue(Util.isValidUrl("docs/page.html"));
    assertFalse(Util.isValidUrl("http://x y"));
    assertTrue(Util.isValidUri("/a/b"));
    assertFalse(Util.isValidUri(Arrays.asList("/a", "a b")));
    Map<String, Object> map = new HashMap<>();
    map.put("one", "ok");
    map.put("many", new String[] { "ok", "ko" });
    // Every value is checked, including each element of an array value, so "ko" fails the map;
    // once that value is a list of "ok", the map passes.
    assertFalse(Util.isValidString(map, "ok"::equals));
    map.put("many", Collections.singletonList("ok"));
    assertTrue(Util.isValidString(map, "ok"::equals));
    assertTrue(Util.isValidString((String[]) null, "ok"::equals));
  }

  @Test
  public void classHelpers() { // B27
    assertEquals("ArrayList", Util.getClassShortName(new ArrayList<>()));
    assertEquals("String", Util.getClassShortName(String.class));
    assertEquals("C", Util.getClassShortName("a.b.C"));
    assertNull(Util.getClassShortName((Object) null));
    // The common type can be an interface, as List is for ArrayList and LinkedList; when the
    // arguments share nothing else, the answer is Object.
    assertEquals(List.class, Util.getFirstCommonClass(ArrayList.class, LinkedList.class));
    assertEquals(Number.class, Util.getFirstCommonClass(Number.class, Integer.class));
    assertEquals(Object.class, Util.getFirstCommonClass(Runnable.class, String.class));
    // The chain runs up from ArrayList and stops before AbstractCollection, so with these flags
    // the start is included and the stop class is not.
    assertEquals(Arrays.asList(ArrayList.class, AbstractList.class), Util.getSuperclassList(ArrayList.class, java.util.AbstractCollection.class, true, false));
    assertEquals(Number.class, Util.getCommonSuperClass(Integer.class, Long.class, Double.class));
    // Mixing in an interface leaves only Object in common.
    assertEquals(Object.class, Util.getCommonSuperClass(Serializable.class, Integer.class, Thread.class));
    assertEquals("a.b.C", Util.getClassNameFromFilename("a/b/C.class"));
    // Only a .class path converts to a class name; .java and empty paths give null.
    assertNull(Util.getClassNameFromFilename("a/b/C.java"));
    assertNull(Util.getClassNameFromFilename(""));
  }

  /**
   * Builds WEB-INF/classes/com/acme with top-level classes, inner classes and one source file,
   * plus sub and skip folders each holding Baz.class, and returns the root path for the lookups.
   */
  private String webApp() throws IOException {
    File classes = tmp.newFolder("WEB-INF", "classes", "com", "acme");
    for (String name : new String[] { "Bar.class", "Bar$1.class", "Bar.java", "FooBar.class", "FooBar$2.class" }) {
      new File(classes, name).createNewFile();
    }
    for (String sub : new String[] { "sub", "skip" }) {
      File dir = new File(classes, sub);
      dir.mkdir();
      new File(dir, "Baz.class").createNewFile();
    }
    return tmp.getRoot().getPath();
  }

  @Test
  public void classFilesOfAWebApp() throws IOException { // B28
    String root = webApp();
    String p = "WEB-INF/classes/com/acme/";
    // Matching is by class name, so Bar picks up Bar$1 but not FooBar. The paths are relative to
    // the root.
    assertEquals(set(p + "Bar.class", p + "Bar$1.class", p + "Bar.java"), Util.getClassFiles(root, "com.acme.Bar", true));
    assertEquals(set(p + "FooBar.class", p + "FooBar$2.class"), Util.getClassFiles(root, "com.acme.FooBar", false));
    assertTrue(Util.getClassFiles(root, "com.none.Bar", true).isEmpty());

    // With the true flag each top-level class also lists its .java path, even FooBar.java and
    // sub/Baz.java, which webApp never creates. Inner classes get no .java entry, and the excluded
    // com/acme/skip folder contributes nothing.
    assertEquals(set(p + "Bar.class", p + "Bar$1.class", p + "Bar.java", p + "FooBar.class", p + "FooBar$2.class",
        p + "FooBar.java", p + "sub/Baz.class", p + "sub/Baz.java"),
        Util.getPackageClassFiles(root, "com.acme", true, "com/acme/skip"));
    assertEquals(set(p + "skip/Baz.class"), Util.getPackageClassFiles(root, "com.acme.skip", false, null));
    assertTrue(Util.getPackageClassFiles(root, "com.acme", false, "com/**").isEmpty());
    assertTrue(Util.getPackageClassFiles(root, "com.none", true, null).isEmpty());
  }

  private static Set<String> set(String... items) {
    return new HashSet<>(Arrays.asList(items));
  }

  @Test
  public void processesAndRuntime() throws Exception { // B29
    assertEquals(0, Util.exec("true"));
    assertEquals(1, Util.exec(Arrays.asList("false")));
    StringBuilder out = new StringBuilder();
    StringBuilder err = new StringBuilder();
    // Standard output and standard error land in separate builders, and the exit code 3 is
    // returned.
    assertEquals(3, Util.exec(new String[] { "sh", "-c", "echo out; echo err >&2; exit 3" }, out, err));
    assertEquals("out\n", out.toString());
    assertEquals("err\n", err.toString());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(0, Util.exec(new String[] { "echo", "hello" }, bytes, null));
    assertEquals("hello\n", bytes.toString());
    // A null command returns Integer.MIN_VALUE instead of an exit code.
    assertEquals(Integer.MIN_VALUE, Util.exec(null, (StringBuilder) null, null));

    assertTrue(Util.getStackTrace(new IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom"));
    assertTrue(Util.getCurrentStackTrace().contains("UtilMiscTest.processesAndRuntime"));

    // A private Hierarchy keeps these appender changes out of the global log4j configuration.
    Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.INFO));
    Logger child = hierarchy.getLogger("a.b");
    assertFalse(Util.hasAppenderDefined(child));
    hierarchy.getRootLogger().addAppender(new WriterAppender(new PatternLayout(), new StringWriter()));
    // The child logger has none of its own, but it sees the root appender through inheritance.
    assertTrue(Util.hasAppenderDefined(child));
    assertFalse(Util.hasAppenderDefined(null));

    // A positive limit lets the collection finish and return true; a negative limit gives false.
    assertTrue(Util.forceFullGarbageCollection(20000));
    assertFalse(Util.forceFullGarbageCollection(-1));
  }

  @Test
  public void selfTestMains() { // B30
    // Util's logger is captured with a message-only layout at DEBUG, and the finally block removes
    // the appender and restores the level so other tests are unaffected.
    Logger logger = Logger.getLogger(Util.class);
    Level level = logger.getLevel();
    StringWriter log = new StringWriter();
    WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
    logger.addAppender(appender);
    logger.setLevel(Level.DEBUG);
    try {
      Util.mainTestEmpty(null);
      Util.mainTestJoin(null);
      Util.mainTestBuildID(null);
      Util.mainTestGeneratePassword(null);
      Util.mainSwapArray(null);
      Util.mainRemoveArray(null);
    } finally {
      logger.removeAppender(appender);
      logger.setLevel(level);
    }
    // The -1 limit keeps trailing empty strings, which the expected list ends with.
    List<String> lines = Arrays.asList(log.toString().split("\n", -1));
    // Ten self-check lines end in ":\tok".
    assertEquals(10, lines.stream().filter(l -> l.endsWith(":\tok")).count());
    assertFalse(log.toString().contains("ERROR"));
    assertTrue(lines.contains("max 3: zero, one, two, ..."));
    assertTrue(lines.contains("all  : 0, 1, 2, 3, 4, 5, 6, 7, 8, 9"));
    assertTrue(lines.contains("l'apostrophe àâéèêçûùî .JPG -> lapostrophe_aaeeecuui_.jpg"));
    assertTrue(lines.contains("Mon Id -> mon_id19"));
    // The swap and remove output starts on the line right after the generated password.
    int swap = lines.indexOf("C|B|A|D|E|F");
    assertTrue(lines.get(swap - 1).matches("[a-z]{3,8}")); // the pronounceable password
    assertEquals(Arrays.asList("C|B|A|D|E|F", "B|A|C|D|E|F", "A|C|D|E|F|B", "2|1|0|3|4|5|6", "1|0|2|3|4|5|6",
        "0|2|3|4|5|6|1", "A|F", "A|B|E|F", "", "A|B|D|E|F", "C|D|E|F", "A|B|C|D", ""), lines.subList(swap, lines.size()));
  }
}
