/*
 * Checks that IOUtil picks the MIME type from a file's leading bytes: a GIF header saved under a
 * .txt name is reported as image/gif, and a file that does not exist gives null rather than an
 * exception.
 */
package com.daldator.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MagicMimeTypeTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  File file(String name, byte[] content) throws Exception {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), content);
    return f;
  }

  @Test
  public void mimeTypeFromFirstBytes() throws Exception {
    // the names lie: only the first bytes count
    assertEquals("image/gif", IOUtil.getMimeTypeFromMagicNumber(file("a.txt", "GIF89a\1\0\1\0\0\0\0;".getBytes(StandardCharsets.ISO_8859_1))));
    assertNull(IOUtil.getMimeTypeFromMagicNumber(new File(tmp.getRoot(), "missing")));
  }
}
