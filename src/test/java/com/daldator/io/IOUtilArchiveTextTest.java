/*
 * Checks the archive and text helpers of IOUtil and NIOUtil on files in a temporary folder. The
 * zip tests build archives from a small folder and read them back, either by unzipping into a
 * folder or by opening a single entry as a stream. Further tests cover the deflate-and-Base64
 * round trip, reading and writing line lists, in-place edits of text files, taking a file's tail
 * and seeking to a line in a stream, a buffer and a random-access file.
 */
package com.daldator.io;

import static com.daldator.io.IOUtilFilesTest.write;
import static org.junit.Assert.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs C5-C7: zip and unzip, deflate + Base64 strings, text-file helpers. */
public class IOUtilArchiveTextTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  static String read(InputStream in) throws Exception {
    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test public void zipAndUnzipAFolder() throws Exception {
    File root = tmp.newFolder("root");
    write(root, "a.txt", "aaa");
    write(root, "sub/c.txt", "ccc");
    String zip = IOUtil.zip(root.getPath(), true);
    // The archive is written next to the folder, and since unzip yields out/root/a.txt, entry
    // names begin with the folder's own name.
    assertEquals(root.getPath() + ".zip", zip);
    File out = tmp.newFolder("out");
    IOUtil.unzip(new File(zip), out);
    assertEquals("aaa", read(new File(out, "root/a.txt")));
    assertEquals("ccc", read(new File(out, "root/sub/c.txt")));
    // A bare name finds the entry nested as root/sub/c.txt.
    assertEquals("ccc", read(IOUtil.getZipFileStream("c.txt", new File(zip))));
    // With true the name is a regular expression matched against the whole entry path, so
    // "root/[a-b]\.txt" selects root/a.txt.
    assertEquals("aaa", read(IOUtil.getZipFileStream("root/[a-b]\\.txt", new File(zip), true)));
    assertNull(IOUtil.getZipFileStream("none.txt", new File(zip)));
  }

  @Test public void zipFormsTruncateAndFilter() throws Exception {
    File root = tmp.newFolder("root");
    File a = write(root, "a.txt", "aaa"), b = write(root, "b.log", "bb");
    String zip = new File(tmp.getRoot(), "two.zip").getPath();
    // Cutting the root path plus its separator from each file path leaves names such as "a.txt" at
    // the archive's top level.
    int cut = root.getPath().length() + 1;
    IOUtil.zip(new File[] {a, b}, zip, new int[] {cut, cut}, null);
    File out = tmp.newFolder("out");
    IOUtil.unzip(zip, out.getPath(), f -> f.getName().endsWith(".log"));
    assertEquals(Arrays.asList("b.log"), Arrays.asList(out.list()));
    String onlyTxt = new File(tmp.getRoot(), "txt.zip").getPath();
    // The filter must also accept folders, otherwise sub would not be descended into.
    IOUtil.zip(root, onlyTxt, cut, f -> f.isDirectory() || f.getName().endsWith(".txt"));
    assertEquals("aaa", read(IOUtil.getZipFileStream("a.txt", new File(onlyTxt))));
    assertNull(IOUtil.getZipFileStream("b.log", new File(onlyTxt)));
  }

  @Test public void unzipSkipsEntriesLeavingTheTargetFolder() throws Exception {
    File zip = new File(tmp.getRoot(), "evil.zip");
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
      // The three names starting with "../" resolve outside whatever folder the archive is
      // unpacked into; only ok.txt lies inside.
      for (String name : new String[] {"../evil.txt", "ok.txt", "../ox/f.txt", "../ox/d/"}) {
        z.putNextEntry(new ZipEntry(name));
        z.write(name.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
      }
    }
    File out = tmp.newFolder("out");
    IOUtil.unzip(zip, out);
    assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    assertEquals("ok.txt", read(new File(out, "ok.txt")));
    // A target not made yet: a sibling whose name starts with the target's is outside it too.
    IOUtil.unzip(zip, new File(tmp.getRoot(), "o"));
    assertFalse(new File(tmp.getRoot(), "ox").exists());
    assertEquals("ok.txt", read(new File(tmp.getRoot(), "o/ok.txt")));
  }

  @Test public void deflateAndBase64RoundTrip() throws Exception {
    String text = "h\u00e9llo w\u00f6rld h\u00e9llo w\u00f6rld h\u00e9llo w\u00f6rld";
    String packed = IOUtil.deflateAndBase64EncodeString(text);
    assertTrue(packed.matches("[A-Za-z0-9+/=]+"));
    assertEquals(text, IOUtil.base64DecodeAndInflateString(packed));
    // An empty string packs to an empty string, not to the encoding of an empty deflate stream.
    assertEquals("", IOUtil.deflateAndBase64EncodeString(""));
  }

  @Test public void readAndWriteLists() throws Exception {
    // Lines are trimmed, and empty lines and lines starting with '#' are skipped, so " b c"
    // becomes "b c".
    assertArrayEquals(new String[] {"a", "b c"}, IOUtil.readList(new StringReader(" a \n# note\n\n b c\n")));
    StringWriter w = new StringWriter();
    IOUtil.writeArray(w, new String[] {"x"});
    IOUtil.writeEnumeration(w, Collections.enumeration(Arrays.asList(1, 2)));
    IOUtil.writeIterator(w, Arrays.asList("y").iterator());
    // Every item, whatever its type, is written with toString and ended with "\n".
    assertEquals("x\n1\n2\ny\n", w.toString());
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(new byte[] {1, 2}));
    assertArrayEquals(new byte[] {1, 2}, IOUtil.emptyInputStream(dis));
    // The first call returns the two remaining bytes; once the stream is exhausted the result is
    // null.
    assertNull(IOUtil.emptyInputStream(dis));
  }

  @Test public void editTextFiles() throws Exception {
    File f = write(tmp.getRoot(), "f.txt", "foo zoo\n\n  \nbar\n");
    // Regex matches are replaced line by line, so "foo zoo" comes out as "f0 z0", and the empty
    // and blank lines survive.
    IOUtil.searchAndReplace(f, new String[] {"o+", "z"}, new String[] {"0", ""});
    assertEquals(Arrays.asList("f0 z0", "", "  ", "bar"), Files.readAllLines(f.toPath()));
    // The replacement may refer to groups: "$1" keeps the "a" captured from "bar".
    IOUtil.searchAndReplace(f, Collections.singletonMap("b(a)r", "$1"));
    // With false only empty lines go; the line of two spaces stays until the call with true.
    IOUtil.removeBlankLines(f.getPath(), false);
    assertEquals(Arrays.asList("f0 z0", "  ", "a"), Files.readAllLines(f.toPath()));
    IOUtil.removeBlankLines(f.getPath(), true);
    assertEquals(Arrays.asList("f0 z0", "a"), Files.readAllLines(f.toPath()));

    File t = write(tmp.getRoot(), "t.txt", "1\n2\n\n3\n\n");
    // The lines are "1", "2", "", "3", "": skipping blank ones the last two are "2" and "3", and
    // without skipping they are "3" and the final empty line.
    assertArrayEquals(new String[] {"2", "3"}, IOUtil.tail(t, 2, true, "UTF-8"));
    assertArrayEquals(new String[] {"3", ""}, IOUtil.tail(t, 2, false, "UTF-8"));

    File l = new File(tmp.getRoot(), "latin.txt");
    Files.write(l.toPath(), new byte[] {'c', (byte) 0xE9});
    // Rewrites the file in place, decoding it with the first charset and encoding it with the
    // second.
    IOUtil.convertCharset(l, "ISO-8859-1", "UTF-8");
    assertEquals("c\u00e9", read(l));
  }

  @Test public void goToLineOnStreamBufferAndFile() throws Exception {
    byte[] text = "l0\nl1\nl2".getBytes(StandardCharsets.US_ASCII);
    InputStream in = new ByteArrayInputStream(text);
    // Lines count from 0: skipping two line ends leaves the stream at the start of "l2".
    assertTrue(IOUtil.goToLine(in, 2));
    assertEquals('l', in.read());
    assertFalse(IOUtil.goToLine(new ByteArrayInputStream(text), 3));
    ByteBuffer buf = ByteBuffer.wrap(text);
    assertTrue(NIOUtil.goToLine(buf, 1));
    assertEquals(3, buf.position());
    assertFalse(NIOUtil.goToLine(buf, 5));
    File f = write(tmp.getRoot(), "lines.txt", "l0\nl1\nl2\n");
    try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
      assertTrue(IOUtil.goToLine(raf, 2));
      assertEquals("l2", raf.readLine());
      raf.seek(0);
      // Past the end of the file there is no such line.
      assertFalse(IOUtil.goToLine(raf, 5));
    }
  }
}
