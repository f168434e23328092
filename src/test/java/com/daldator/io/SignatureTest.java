/*
 * Builds signatures of a folder tree, writes them to files, reads them back and compares them in
 * two-way and three-way diffs. Map keys are slash-led paths relative to the signed root and values
 * are per-file signatures. Diff entries print as a path plus a U, C or D code, with "-" for no
 * change, and come out sorted by path. write is imported from IOUtilFilesTest to create files
 * under a folder.
 */
package com.daldator.io;

import static com.daldator.io.IOUtilFilesTest.write;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job C13: file-set signatures and 2-/3-way diffs. */
public class SignatureTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Arguments alternate between path and value, so an odd count makes i + 1 run past the array.
   * The epoch date keeps date comparisons fixed.
   */
  static Signature sig(String... pathsAndValues) {
    Signature s = new Signature("n", "u", "t", new Date(0));
    for (int i = 0; i < pathsAndValues.length; i += 2) {
      s.getMap().put(pathsAndValues[i], pathsAndValues[i + 1]);
    }
    return s;
  }

  @Test public void signWriteReadAndDiffAFileSet() throws Exception {
    File site = tmp.newFolder("site");
    write(site, "a.txt", "one");
    write(site, "sub/b.txt", "two");
    Signature before = Signature.generate(site, "site", "u1", "base", null);
    assertEquals(new TreeSet<>(Arrays.asList("/a.txt", "/sub/b.txt")), before.getMap().keySet());
    File baseFile = new File(tmp.getRoot(), "sig/base.xml");
    // The sig folder does not exist yet, so write has to create the parent folders.
    before.write(baseFile);

    write(site, "a.txt", "one!");
    new File(site, "sub/b.txt").delete();
    write(site, "c.txt", "three");
    File sourceFile = new File(tmp.getRoot(), "sig/source.xml");
    Signature.generate(site, "site", "u1", "source", null).write(sourceFile);

    Signature read = Signature.read(baseFile);
    assertEquals("site", read.getName());
    assertEquals("u1", read.getUrid());
    assertTrue(read.isTypeBase());
    assertEquals(before.getDate(), read.getDate());
    assertEquals(before.getMap(), read.getMap());
    // With false the entries are not loaded and the map is empty.
    assertTrue(Signature.read(baseFile, false).getMap().isEmpty());
    Map<String, String> sax = new HashMap<>();
    // SignatureReader fills the map it is given, here a plain HashMap, with the same entries that
    // read returns.
    new SignatureReader(baseFile, sax);
    assertEquals(before.getMap(), sax);

    // a.txt was changed (U), c.txt was added (C) and sub/b.txt was removed (D).
    assertEquals("[[/a.txt U], [/c.txt C], [/sub/b.txt D]]", Signature.diff(baseFile, sourceFile).toString());
  }

  @Test public void signingRules() throws Exception {
    File site = tmp.newFolder("site");
    // Two text files that differ only in their line ends.
    File crlf = write(site, "w.txt", "x\r\ny\r\n"), lf = write(site, "u.txt", "x\ny\n");
    // .txt content is signed with line ends ignored, so CRLF equals LF, but the same CRLF bytes in
    // a .bin file sign differently.
    assertEquals(Signature.signFile(lf), Signature.signFile(crlf));
    assertNotEquals(Signature.signFile(lf), Signature.signFile(write(site, "w.bin", "x\r\ny\r\n")));
    assertEquals(24, Signature.signFile(lf).length());
    // A folder signs as the empty string.
    assertEquals("", Signature.signFile(site));
    write(site, "skip/s.txt", "s");
    // The pattern covers the skip folder and everything below it, so s.txt is left out.
    Signature s = Signature.generate(site, "n", "u", "t", ".*/skip(/.*)?");
    assertEquals(new TreeSet<>(Arrays.asList("/u.txt", "/w.bin", "/w.txt")), s.getMap().keySet());
    assertNull(Signature.read(new File(site, "none.xml")));
    // A bare relative name has no parent folder, yet write and read still work; the finally block
    // removes the file from the working directory.
    File bare = new File("signature-test.xml");
    try {
      sig("/a", "1").write(bare);
      assertEquals("1", Signature.read(bare).getMap().get("/a"));
    } finally {
      bare.delete();
    }
    try {
      // An IOException from the target stream reaches the caller with its message intact.
      sig("/a", "1").write(new OutputStream() {
        @Override public void write(int b) throws IOException {
          throw new IOException("disk full");
        }
      });
      fail();
    } catch (IOException e) {
      assertEquals("disk full", e.getMessage());
    }
  }

  @Test public void threeWayDiffFindsConflicts() {
    Signature base = sig("/a", "1", "/b", "2", "/d", "4", "/e", "5");
    Signature source = sig("/a", "10", "/c", "3", "/d", "4", "/e", "50");
    Signature target = sig("/a", "11", "/b", "20", "/c", "3", "/e", "50");
    TreeSet<SignatureDiff3Entry> d3 = Signature.diff3(base, source, target);
    // Against the base: /a changed to 10 and 11 on the two sides, U/U and a conflict. /b was
    // deleted on one side and changed on the other, also a conflict. /c was added as 3 on both
    // sides, no conflict. /d is unchanged in source and deleted in target. /e changed to 50 on
    // both sides, no conflict.
    assertEquals("[[/a U/U], [/b D/U], [/c C/C], [/d -/D], [/e U/U]]", d3.toString());
    // With base and source both null the source side shows "-", and the target, which has a value,
    // shows C.
    assertEquals("[/t -/C]", new SignatureDiff3Entry("/t", null, null, "9").toString());
    assertEquals(new Date(0), base.getDate());
    // An empty path prints as nothing before the code.
    assertEquals("[[ U]]", Signature.diff(sig("", "1"), sig("", "2")).toString());
    // Two null values count as no change.
    assertFalse(new SignatureDiffEntry("/t", null, null).hasChanged());
    List<String> conflicts = new ArrayList<>();
    d3.stream().filter(SignatureDiff3Entry::isConflict).forEach(e -> conflicts.add(e.getFile().getPath()));
    assertEquals(Arrays.asList("/a", "/b"), conflicts);
    assertTrue(Signature.diff3SetIsConflict(d3));
    d3.removeIf(SignatureDiff3Entry::isConflict);
    assertFalse(Signature.diff3SetIsConflict(d3));
  }
}
