/*
 * Checks the file-tree helpers of IOUtil and NIOUtil, together with the file filters and the date
 * comparator. Before each test a small tree is built in a temporary folder: a.txt, b.log and
 * sub/c.txt, each with its own age relative to the fixed NOW, so filters by date and sorting give
 * known results. The tests then list, copy, move, compare and delete within that tree, and work
 * with path, temp-folder and new-folder helpers. loggedBy is shared with the other IO tests to
 * capture what a class logs.
 */
package com.daldator.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/** Jobs C1-C4: filters and sorting, listing, copy/move/delete/compare, path helpers. */
public class IOUtilFilesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * A fixed instant rather than the clock, so the ages set below and the expected orders never
   * depend on when the tests run.
   */
  static final long NOW = 1_700_000_000_000L, HOUR = 3600_000L;
  File root, a, b, c;

  static File write(File dir, String path, String s) throws Exception {
    File f = new File(dir, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /** What the logger of the class logs while run runs, one message a line. */
  public static String loggedBy(Class<?> c, ThrowingRunnable run) throws Throwable {
    StringWriter out = new StringWriter();
    WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), out);
    Logger.getLogger(c).addAppender(appender);
    try {
      run.run();
    } finally {
      Logger.getLogger(c).removeAppender(appender);
    }
    return out.toString();
  }

  @Before public void files() throws Exception {
    root = tmp.newFolder("root");
    a = write(root, "a.txt", "aaa");
    b = write(root, "b.log", "bb");
    c = write(root, "sub/c.txt", "c");
    // Ages: a is two days old, b one hour and c two hours, so a 24-hour limit keeps b and c and
    // sorting puts b, c, a.
    a.setLastModified(NOW - 48 * HOUR);
    b.setLastModified(NOW - HOUR);
    c.setLastModified(NOW - 2 * HOUR);
  }

  @Test public void filtersSelectAndComparatorSortsNewestFirst() throws Exception {
    AndFileFilter recentTxt = new AndFileFilter(new ModifiedFileFilter(new Date(NOW - 24 * HOUR)), new RegexpFileFilter(".*\\.txt"));
    // a is older than the 24-hour limit and b is not a .txt file, so only c passes both filters.
    assertEquals(Arrays.asList(c), IOUtil.deepListFiles(root, recentTxt, false));
    assertTrue(new ExtensionFilenameFilter(".log").accept(root, "b.log"));
    // The extension check is case-sensitive.
    assertFalse(new ExtensionFilenameFilter(".log").accept(root, "b.LOG"));
    File[] all = {a, c, b};
    Arrays.sort(all, new FileDateComparator());
    assertArrayEquals(new File[] {b, c, a}, all);
  }

  @Test public void modifiedFileFilterMainLogsItsFolderListing() throws Throwable {
    String out = loggedBy(ModifiedFileFilter.class, () -> ModifiedFileFilter.main(new String[0]));
    // Its fixed folder does not exist here, so only the header is logged.
    assertTrue(out, out.matches("Files modified since .*\\R"));
    // The main's own call, on a folder changed today: the filter skips folders, not their files.
    long now = System.currentTimeMillis();
    b.setLastModified(now);
    c.setLastModified(now);
    // The same 24-hour window as main's own call; a keeps its age from NOW, which lies well before
    // this limit.
    Date limit = new Date(now - 24L * 60L * 60L * 1000L);
    assertEquals(new HashSet<>(Arrays.asList(b, c)), new HashSet<>(IOUtil.deepListFiles(root, new ModifiedFileFilter(limit), false)));
  }

  @Test public void deepListFilesExcludesPathsAndFilteredDirectories() throws Exception {
    Set<File> set = new TreeSet<>();
    // The excluded path is relative to the root, so "/sub" leaves out the sub folder and c.txt
    // inside it.
    IOUtil.deepListFiles(root, set, Collections.singleton("/sub"));
    assertEquals(new TreeSet<>(Arrays.asList(a, b)), set);
    // The filter rejects the sub folder itself, and its file is then never reached.
    List<File> notSub = IOUtil.deepListFiles(root, f -> !f.getName().equals("sub"));
    assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(notSub));
    // A limit of 0 accepts every file, and the three files are found while folders are not listed.
    assertEquals(3, IOUtil.deepListFiles(root, new ModifiedFileFilter(0L), false).size());
    // A folder that cannot be listed (tests may run as root, who reads any folder).
    File shut = new File(root, "shut") { @Override public boolean isDirectory() { return true; } };
    // Listing a path that does not exist gives null for java.io.File, and each of these helpers
    // must cope with that without throwing.
    assertTrue(IOUtil.deepListFiles(shut, null).isEmpty());
    IOUtil.deepDelete(shut);
    IOUtil.deepDeleteEmptyDirectories(shut);
    IOUtil.zipWriter(shut, new ZipOutputStream(OutputStream.nullOutputStream()), 0, null);
  }

  @Test public void copyMoveCompareAndDelete() throws Exception {
    File dst = new File(tmp.getRoot(), "copy");
    IOUtil.deepCopy(root, dst);
    assertTrue(IOUtil.isSameContent(c, new File(dst, "sub/c.txt")));
    assertFalse(IOUtil.isSameContent(a, new File(dst, "b.log")));
    File moved = new File(tmp.getRoot(), "m/x/a2.txt");
    IOUtil.copyFile(a, new File(dst, "a.txt"));
    // moveFile creates the missing folders m/x on the way.
    assertTrue(IOUtil.moveFile(new File(dst, "a.txt"), moved));
    assertEquals("aaa", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
    moved.setLastModified(NOW);
    // A time 900 ms off still matches, 1500 ms off does not, and a wrong size fails even at the
    // exact time.
    assertTrue(IOUtil.checkFileSizeAndMtime(moved, 3, NOW + 900));
    assertFalse(IOUtil.checkFileSizeAndMtime(moved, 3, NOW + 1500));
    assertFalse(IOUtil.checkFileSizeAndMtime(moved, 4, NOW));
    File nio = new File(tmp.getRoot(), "n/b.log");
    NIOUtil.copyFile(b, nio);
    assertTrue(IOUtil.isSameContent(b, nio));

    List<Object> seen = new ArrayList<>();
    IOUtil.deepDelete(dst, o -> seen.add(o));
    assertFalse(dst.exists());
    // Files inside sub-folders are reported too.
    assertTrue(seen.toString(), seen.containsAll(Arrays.asList(new File(dst, "sub/c.txt"), new File(dst, "sub"), dst)));
    // After the move dst holds b.log, sub/c.txt and sub, and the folder itself is reported last of
    // the four.
    assertEquals(4, seen.size());
  }

  @Test public void deepCopyOptionsAndEmptyDirectoryCleanup() throws Exception {
    File dst = new File(tmp.getRoot(), "dst");
    // dst already holds an e.txt with content, while the source e.txt is empty.
    write(dst, "e.txt", "old");
    write(root, "e.txt", "");
    IOUtil.deepCopy(root, dst, true, f -> !f.getName().endsWith(".log"));
    // After the copy with true, dst has no e.txt at all, not even the old one, and the filter has
    // kept b.log out.
    assertFalse(new File(dst, "e.txt").exists());
    assertFalse(new File(dst, "b.log").exists());
    assertTrue(new File(dst, "sub/c.txt").exists());
    // The forced copy with false and no filter brings both e.txt and b.log over.
    IOUtil.forceDeepCopy(root, dst, false, null);
    assertTrue(new File(dst, "e.txt").exists() && new File(dst, "b.log").exists());

    new File(dst, "empty/deeper").mkdirs();
    // empty/deeper holds nothing, so both folders go; sub still holds c.txt and stays.
    IOUtil.deepDeleteEmptyDirectories(dst);
    assertFalse(new File(dst, "empty").exists());
    assertTrue(new File(dst, "sub").exists());
    // With a filter, the matching files are deleted too, then the emptied folders.
    List<Object> seen = new ArrayList<>();
    IOUtil.deepDeleteEmptyDirectories(dst, f -> f.getName().endsWith(".txt"), o -> seen.add(o));
    assertTrue(seen.toString(), seen.containsAll(Arrays.asList(new File(dst, "sub/c.txt"), new File(dst, "sub"))));
    // Besides sub/c.txt, the filter also deletes a.txt and e.txt at the top, leaving only b.log.
    assertEquals(Arrays.asList("b.log"), Arrays.asList(dst.list()));
  }

  @Test public void pathAndNameHelpers() throws Exception {
    // substringFile uses the platform separator, while getRelativePath below always uses '/'.
    assertEquals("sub" + File.separator + "c.txt", IOUtil.substringFile(root, c));
    assertEquals(new File("/other/sub/c.txt"), IOUtil.translateFile(c, root, new File("/other")));
    assertTrue(IOUtil.isParent(root, c));
    assertFalse(IOUtil.isParent(c, root));
    assertEquals("sub/c.txt", IOUtil.getRelativePath(root, c));
    // a lies outside sub, so there is no relative path and the result is null.
    assertNull(IOUtil.getRelativePath(new File(root, "sub"), a));
    // The ".." is resolved before the check, so sub/../a.txt still belongs to root.
    assertTrue(IOUtil.belongsToDirectory(root, new File(root, "sub/../a.txt")));
    assertFalse(IOUtil.belongsToDirectory(root, new File(root, "../x.txt")));
    // Only the last extension counts, and it comes out lowercased.
    assertEquals("gz", IOUtil.getExtension("/x/archive.TAR.GZ"));
    assertEquals("", IOUtil.getExtension("/x/.hidden"));
    // A name starting with a dot has no extension, and neither does one whose suffix holds a '-'.
    assertEquals("", IOUtil.getExtension("/x/name.a-b"));
    assertEquals("publication", IOUtil.getQualifiedName("/x/publication.jse"));
    assertEquals("name.a-b", IOUtil.getQualifiedName(new File("name.a-b")));
    assertTrue(IOUtil.canWrite(new File(root, "new/deeper/f.txt"), true));
    assertFalse(IOUtil.canWrite(new File(root, "new/f.txt"), false));
  }

  @Test public void tempAndNewDirectories() throws Exception {
    // With a name given, the folder is root/work itself and not a generated name.
    File t = IOUtil.createTempDir("work", null, root, false);
    write(t, "keep.txt", "k");
    assertEquals(new File(root, "work"), IOUtil.getTempDir("work", null, root));
    assertEquals(1, IOUtil.createTempDir("work", null, root, false).list().length);
    // Called again with false the folder keeps its file; with true it is emptied.
    assertEquals(0, IOUtil.createTempDir("work", null, root, true).list().length);
    assertTrue(IOUtil.getTempDir(null, "pfx", root).getName().startsWith("pfx"));

    File base = tmp.newFolder("base");
    String month = new SimpleDateFormat("yyyy-MM").format(new Date());
    // The month folder holds fewer than 2 entries, so it is itself returned.
    assertEquals("p/" + month + "/", IOUtil.getNewDirectory(base, "p", 2));
    write(base, "p/" + month + "/1", "");
    write(base, "p/" + month + "/2", "");
    // With two entries in the month folder, the next slot is a dir1 subfolder.
    assertEquals("p/" + month + "/dir1/", IOUtil.getNewDirectory(base, "p", 2));
    write(base, "p/" + month + "/dir1/1", "");
    write(base, "p/" + month + "/dir1/2", "");
    // Once dir1 also holds two entries, the count moves on to dir2.
    assertEquals("p/" + month + "/dir2/", IOUtil.getNewDirectory(base, "p", 2));
  }
}
