/*
 * Checks that CharsetDetector reports UTF-8 or ASCII for files and streams, and null for a missing
 * file.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharsetDetectorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void detectsAsciiAndUtf8() throws Exception {
    CharsetDetector detector = new CharsetDetector();
    File utf8 = tmp.newFile("utf8.txt");
    Files.write(utf8.toPath(), "Déjà vu, çà et là, garçon, œuvre, naïve".getBytes("UTF-8"));
    assertEquals("UTF-8", detector.detect(utf8));
    assertEquals("ASCII", detector.detect(new ByteArrayInputStream("plain text".getBytes("US-ASCII"))));
    // Empty input counts as ASCII.
    assertEquals("ASCII", detector.detect(new ByteArrayInputStream(new byte[0])));
    // A second run on the same detector gives the same answer, so earlier calls do not change the
    // result.
    assertEquals("UTF-8", detector.detect(utf8));
    // A missing file gives null rather than an exception.
    assertNull(detector.detect(new File(tmp.getRoot(), "missing.txt")));
  }
}
