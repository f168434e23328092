/*
 * Tests the Util collection helpers: blank and size checks across strings, arrays, collections,
 * maps and files; indexed lookups with defaults; maps that hold either one value or a list; map
 * and set algebra; builders that drop nulls; and splitting into batches. The assertions record
 * which helpers change their argument in place, which return a fresh copy, and which keep the
 * concrete type of their input. They also record when null and empty inputs give null, zero, or an
 * empty result.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs B1-B7: empty checks, lookups, list maps, map and set helpers, building collections, batches. */
public class UtilCollectionsTest {

  /**
   * JUnit makes a fresh folder for each test and deletes it afterwards, so the file checks start
   * from an empty directory.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * listMap and listDictionary end each line with the platform separator, so the expected output
   * is built with it.
   */
  private static final String NL = System.lineSeparator();

  // B1
  @Test
  public void emptyAndSizeChecks() throws Exception {
    assertTrue(Util.isEmpty((String) null));
    // A whitespace-only string counts as empty.
    assertTrue(Util.isEmpty(" \t"));
    assertTrue(Util.notEmpty("a"));
    // An array holding only nulls is empty, but "" counts as content unless the true flag also
    // treats blank strings as empty.
    assertTrue(Util.isEmpty(new Object[] { null, null }));
    assertFalse(Util.isEmpty(new Object[] { "", null }));
    assertTrue(Util.isEmpty(new Object[] { "", null }, true));
    assertTrue(Util.isEmpty(Arrays.asList((Object) null)));
    // A list holding an empty list is not empty; with the true flag the empty inner list no longer
    // counts.
    assertFalse(Util.isEmpty(Arrays.asList(new ArrayList<>())));
    assertTrue(Util.isEmpty(Arrays.asList(new ArrayList<>()), true));
    assertTrue(Util.isEmpty(new int[0]));
    assertTrue(Util.notEmpty(new int[] { 1 }));
    // The Object overload checks the runtime type, so a char array and a map are both measured by
    // their length or size, while a boxed 0 is not empty.
    assertTrue(Util.isEmpty((Object) new char[0]));
    assertTrue(Util.isEmpty((Object) new HashMap<>()));
    assertFalse(Util.isEmpty((Object) 0));

    File dir = tmp.newFolder("d");
    assertTrue(Util.isEmpty(dir));
    File f = new File(dir, "f.txt");
    assertTrue(f.createNewFile());
    assertTrue(Util.notEmpty(dir));
    // f has zero length yet is reported not empty, so an existing regular file counts as content
    // whatever its size.
    assertTrue(Util.notEmpty(f));
    // A path that does not exist is empty.
    assertTrue(Util.isEmpty(new File(dir, "missing")));
    assertTrue(Util.isEmpty(dir, File::isFile));

    Map<String, Object> map = new HashMap<>();
    map.put("a", " ");
    map.put("b", null);
    // The map is filled only when at least one value is neither null nor blank: " " and null alone
    // give false.
    assertFalse(Util.isMapFilled(map));
    map.put("c", "x");
    assertTrue(Util.isMapFilled(map));
    assertFalse(Util.isMapFilled(null));

    assertEquals(0, Util.getSize((String) null));
    assertEquals(3, Util.getSize("abc"));
    // getSize counts every entry, including the blank and null values: a, b and c make 3.
    assertEquals(3, Util.getSize(map));
    assertEquals(2, Util.getSize(Arrays.asList(1, 2)));
    assertEquals(4, Util.getSize(new long[4]));
    assertEquals(0, Util.getSize((Object[]) null));
  }

  // B2
  @Test
  public void lookupsWithDefaults() {
    Object[] values = { "a", "", null };
    assertEquals("d", Util.getString(null, "d"));
    assertEquals("5", Util.getString(5, "d"));
    assertEquals("a", Util.getString(values, 0, "d"));
    // A blank entry at index 1 falls back to the default, just as an index past the end or a
    // negative index does.
    assertEquals("d", Util.getString(values, 1, "d"));
    assertEquals("d", Util.getString(values, 7, "d"));
    assertEquals("d", Util.getObject(values, -1, "d"));
    assertEquals(2, Util.getInt(new int[] { 1, 2 }, 1, 9));
    assertEquals(9, Util.getInt(null, 0, 9));
    assertTrue(Util.getBoolean(new boolean[] { true }, 0, false));
    assertFalse(Util.getBoolean(new boolean[] { true }, 3, false));

    String a = "a", b = "b", c = "c";
    List<String> list = Arrays.asList(a, b, c);
    String[] arr = { a, b, c };
    assertEquals("a", Util.getFirst(list));
    assertEquals("a", Util.getFirst(arr));
    assertNull(Util.getFirst(new ArrayList<String>()));
    assertEquals("c", Util.getLast(list));
    assertEquals("c", Util.getLast(arr));
    // On a sorted set the last element is the greatest, so "z" comes after "m".
    assertEquals("z", Util.getLast(new TreeSet<>(Arrays.asList("z", "m"))));
    assertEquals("c", Util.getNext(list, b));
    // getNext gives null both after the last element and when the element is absent.
    assertNull(Util.getNext(list, c));
    assertEquals("b", Util.getNext(arr, a));
    assertNull(Util.getNext(arr, "x"));

    assertEquals(1, Util.indexOf("b", arr));
    // indexOf matches a null element as well.
    assertEquals(1, Util.indexOf(null, new Object[] { "a", null }));
    assertEquals(-1, Util.indexOf("x", arr));
    assertTrue(Util.arrayContains(arr, "c"));
    assertTrue(Util.arrayContains(new Object[] { "a", null }, null));
    assertFalse(Util.arrayContains(null, "c"));

    // The first prefix in list order that the string starts with is returned; if none match, the
    // result is null.
    assertEquals("foo", Util.startsWith("foobar", Arrays.asList("bar", "foo")));
    assertNull(Util.startsWith("foobar", Arrays.asList("bar")));
    assertNull(Util.startsWith(null, Arrays.asList("bar")));
  }

  // B3
  @Test
  public void mapsOfOneValueOrList() {
    Map<Object, Object> map = new HashMap<>();
    // With the true flag a new key stores the bare value; a second add turns it into a list. With
    // false, a new key gets a one-element list at once.
    Util.updateListMap(map, "k", "a", true);
    assertEquals("a", map.get("k"));
    Util.updateListMap(map, "k", "b", true);
    Util.updateListMap(map, "k", "c", false);
    assertEquals(Arrays.asList("a", "b", "c"), map.get("k"));
    Util.updateListMap(map, "n", "x", false);
    assertEquals(Arrays.asList("x"), map.get("n"));
    // An empty key is ignored: after adding "one", the map holds k, n and one, so the size is 3.
    Util.updateListMap(map, "", "y", true);
    map.put("one", "o");
    assertEquals(3, map.size());

    // A list value yields its first element; a bare value is returned as is.
    assertEquals("a", Util.getChildListMap(map, "k"));
    assertEquals("o", Util.getChildListMap(map, "one"));
    assertNull(Util.getChildListMap(map, "none"));
    assertEquals(Arrays.asList("a", "b", "c"), Util.getChildrenListMap(map, "k"));
    assertEquals(Arrays.asList("o"), Util.getChildrenListMap(map, "one"));
    assertNull(Util.getChildrenListMap(map, "none"));
    // Children are concatenated in key order, and null or unknown keys add nothing: "one" gives o,
    // then "k" gives a, b and c.
    assertEquals(Arrays.asList("o", "a", "b", "c"),
        Util.getChildrenListMap(map, new String[] { "one", null, "none", "k" }));

    Map<String, Set<Integer>> hs = new HashMap<>();
    Util.addInMapHashSet(hs, "k", 1);
    Util.addInMapHashSet(hs, "k", 2);
    // A null value is not added to the set.
    Util.addInMapHashSet(hs, "k", null);
    assertEquals(new HashSet<>(Arrays.asList(1, 2)), hs.get("k"));
    Util.removeFromMapHashSet(hs, "k", 1);
    assertEquals(Collections.singleton(2), hs.get("k"));
    Util.removeFromMapHashSet(hs, "k", 2);
    // Removing the last element deletes the key itself.
    assertFalse(hs.containsKey("k"));

    Map<String, LinkedHashSet<String>> lhs = new HashMap<>();
    for (String s : new String[] { "c", "a", "b", "a" }) {
      Util.addInMapLinkedHashSet(lhs, "k", s);
    }
    // The linked set keeps first-insertion order, and the repeated "a" does not move.
    assertEquals(Arrays.asList("c", "a", "b"), new ArrayList<>(lhs.get("k")));
    Util.removeFromMapLinkedHashSet(lhs, "k", "a");
    assertEquals(Arrays.asList("c", "b"), new ArrayList<>(lhs.get("k")));
  }

  // B4
  @Test
  public void mapHelpers() {
    Map<String, Integer> map = new TreeMap<>();
    map.put("a", 1);
    map.put("b", 1);
    map.put("c", 2);
    assertEquals("c", Util.getKey(map, 2));
    assertNull(Util.getKey(map, 9));
    assertNull(Util.getKey(null, 1));
    assertEquals(new HashSet<>(Arrays.asList("a", "b")), Util.getKeys(map, 1));
    // Values become keys; the two keys mapped to 1 collide, and "b", iterated after "a", is the
    // one that remains.
    assertEquals("{1=b, 2=c}", Util.reverseMap(map, new TreeMap<>()).toString());

    Map<String, Integer> other = new HashMap<>();
    other.put("a", 5);
    other.put("c", 2);
    // compareMap returns the entries whose key and value are equal in both maps, here only c=2;
    // once nothing matches, it returns null.
    assertEquals("c=2", Util.compareMap(map, other).toString());
    other.put("c", 3);
    assertNull(Util.compareMap(map, other));

    // subMap removes the given keys and returns a map of the same type, so a TreeMap stays sorted.
    Map<String, Integer> sub = Util.subMap(map, Collections.singleton("b"));
    assertTrue(sub instanceof TreeMap);
    assertEquals("{a=1, c=2}", sub.toString());
    // An empty source gives null rather than an empty map.
    assertNull(Util.subMap(new HashMap<String, Integer>(), Collections.singleton("b")));
    assertEquals("{a=1, c=2}", Util.interMap(map, new HashSet<>(Arrays.asList("c", "a"))).toString());

    Map<String, Object> dirty = new LinkedHashMap<>();
    dirty.put("z", "x");
    dirty.put("a", "");
    dirty.put("b", null);
    dirty.put("c", new ArrayList<>());
    dirty.put("d", "y");
    // getCleanMap copies without null, blank or empty-collection values and keeps insertion order,
    // leaving dirty's 5 entries alone; cleanMap edits in place and returns the same map.
    Map<String, Object> clean = Util.getCleanMap(dirty);
    assertEquals("{z=x, d=y}", clean.toString());
    assertEquals(5, dirty.size());
    assertSame(dirty, Util.cleanMap(dirty));
    assertEquals("{z=x, d=y}", dirty.toString());

    // Each non-null key is put with the shared value 0; the null key is skipped.
    Map<String, Integer> put = Util.putAll(new String[] { "a", null, "b" }, new TreeMap<String, Integer>(), 0);
    assertEquals("{a=0, b=0}", put.toString());

    Map<String, Object> toJoin = new LinkedHashMap<>();
    toJoin.put("a", 1);
    toJoin.put("b", Arrays.asList("x", "y"));
    toJoin.put("c", new String[] { "p", "q" });
    // Collection and array values are put in brackets, and their elements are joined with the
    // entry separator.
    assertEquals("a=1;b=[x;y];c=[p;q]", Util.joinMap(toJoin, "=", ";"));
    assertEquals("", Util.joinMap(null, "=", ";"));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Util.listMap(map, new PrintStream(out, true));
    assertEquals("a: 1" + NL + "b: 1" + NL + "c: 2" + NL, out.toString());
    out.reset();
    Util.listDictionary(new Hashtable<>(Collections.singletonMap("k", "v")), new PrintStream(out, true));
    assertEquals("k=v" + NL, out.toString());

    // A null key gives an empty map rather than one holding a null key.
    assertTrue(Util.getHashMap(null, "v").isEmpty());
    assertEquals("v", Util.getHashMap("k", "v").get("k"));
    assertEquals("{a=1, b=1, c=2}", Util.getTreeMap(new HashMap<>(map)).toString());
    assertEquals("{k=v}", Util.getTreeMap("k", "v").toString());
    // By this point dirty was cleaned in place, so the copy holds z and d in insertion order.
    assertEquals("{z=x, d=y}", Util.getLinkedHashMap(dirty).toString());
    assertEquals("{k=v}", Util.getLinkedHashMap("k", "v").toString());
    assertTrue(Util.getLinkedHashMap(null).isEmpty());
  }

  /**
   * Builds a HashSet from literals so that set results compare without regard to order.
   */
  private static Set<String> set(String... s) {
    return new HashSet<>(Arrays.asList(s));
  }

  // B5
  @SuppressWarnings("unchecked")
  @Test
  public void setOperations() {
    // The union takes the type of the first set, so the result is a sorted TreeSet; a null
    // argument adds nothing.
    Set<?> union = Util.unionSet(new TreeSet<>(set("b", "a")), set("c"), null);
    assertTrue(union instanceof TreeSet);
    assertEquals("[a, b, c]", union.toString());

    assertEquals(set("b", "c"), Util.interSet(set("a", "b", "c"), set("b", "c", "d"), set("c", "b")));
    // A null set among the arguments makes the intersection empty.
    assertTrue(Util.interSet(set("a"), null).isEmpty());

    // Every element that appears in any later set is removed from the first set: b by the second
    // set and c by the third.
    assertEquals(set("a"), Util.subSet(set("a", "b", "c"), set("b"), set("c", "d")));

    // base a,b,c: the first term drops a and adds d, the second drops b and adds e
    assertEquals(set("c", "d", "e"), Util.mergeSet(set("a", "b", "c"), set("b", "c", "d"), set("c", "e")));

    assertEquals(set("x-a", "x-b"), Util.prefixSet(set("a", "b"), "x-"));
    // An empty prefix yields null instead of an unchanged set.
    assertNull(Util.prefixSet(set("a"), ""));

    TreeSet<String> empty = Util.emptyTreeSet();
    assertEquals(0, empty.size());
    assertFalse(empty.iterator().hasNext());
    assertFalse(empty.contains("a"));
  }

  // B6
  @Test
  public void buildingAndCleaningCollections() {
    assertEquals(Arrays.asList("a", "b"), Util.getArrayList("a", null, "b"));
    // With these flags the inner null stays, and only the trailing nulls are removed.
    assertEquals(Arrays.asList("a", null, "b"), Util.<String>getArrayList(false, true, "a", null, "b", null, null));
    assertEquals(set("a"), Util.getHashSet("a", null, "a"));
    assertEquals("[a, b]", Util.getTreeSet("b", null, "a").toString());
    // A null array gives an empty set, not null.
    assertTrue(Util.getTreeSet((String[]) null).isEmpty());

    List<String> target = new ArrayList<>();
    // addAll accepts an Enumeration or an Iterator and appends in order.
    Util.addAll(target, Collections.enumeration(Arrays.asList("a", "b")));
    Util.addAll(target, Arrays.asList("c").iterator());
    // This overload takes the array first and the target second, and skips null elements.
    Util.addAll(new String[] { "d", null }, target);
    assertEquals(Arrays.asList("a", "b", "c", "d"), target);
    // The array form returns a new array with the extra elements appended; a null array counts as
    // empty.
    String[] joined = Util.addAll(new String[] { "a" }, "b", "c");
    assertArrayEquals(new String[] { "a", "b", "c" }, joined);
    assertArrayEquals(new String[] { "b" }, Util.addAll((String[]) null, "b"));

    List<String> withNulls = new ArrayList<>(Arrays.asList("a", null, "b"));
    // cleanCollection removes nulls from the list it is given and returns that same list.
    assertSame(withNulls, Util.cleanCollection(withNulls));
    assertEquals(Arrays.asList("a", "b"), withNulls);
    // Blank strings, nulls and empty collections are all dropped.
    assertEquals(new HashSet<Object>(Arrays.asList("a")),
        Util.collectionToCleanSet(Arrays.<Object>asList(" ", "a", null, new ArrayList<>())));
    assertEquals(set("a", "b"), Util.stringArrayToCleanSet(new String[] { "a", " ", null, "b", "a" }));
    assertTrue(Util.stringArrayToCleanSet(null).isEmpty());
    // Only the trailing nulls are removed; the null between a and b stays.
    assertEquals(Arrays.asList("a", null, "b"), Util.trimList(Arrays.asList("a", null, "b", null, null)));
  }

  // B7
  @Test
  public void batchesSumMean() {
    List<Integer> five = Arrays.asList(1, 2, 3, 4, 5);
    // Five elements in chunks of 2 give sizes 2, 2 and 1; the last chunk holds the remainder.
    assertEquals("[[1, 2], [3, 4], [5]]", Util.splitCollection(new ArrayList<>(five), 2).toString());
    List<TreeSet<Integer>> trees = Util.splitCollection(new TreeSet<>(five), 3);
    assertEquals("[[1, 2, 3], [4, 5]]", trees.toString());
    // Each chunk has the type of the source, so splitting a TreeSet yields TreeSets.
    assertTrue(trees.get(1) instanceof TreeSet);
    assertTrue(Util.splitCollection((List<Integer>) null, 2).isEmpty());

    assertEquals("[[1, 2], [3, 4], [5]]", Util.getBatchSet(five, 2).toString());
    // A batch size of 0 puts everything in one batch, and null input gives one empty batch.
    assertEquals("[[1, 2, 3, 4, 5]]", Util.getBatchSet(five, 0).toString());
    assertEquals("[[]]", Util.getBatchSet(null, 2).toString());

    assertEquals("[[1, 2], [3, 4], [5]]", Util.sliceList(five, 2).toString());
    // Unlike the other splitters, an empty list gives null here.
    assertNull(Util.sliceList(new ArrayList<Integer>(), 2));

    // Integers and doubles are summed as doubles: 1 + 2.5 = 3.5. The mean of 1 to 4 is 10 / 4 =
    // 2.5, and null gives 0 for both.
    assertEquals(3.5, Util.sum(Arrays.asList(1, 2.5)), 0);
    assertEquals(2.5, Util.mean(Arrays.asList(1, 2, 3, 4)), 0);
    assertEquals(0, Util.sum(null), 0);
    assertEquals(0, Util.mean(null), 0);
  }
}
