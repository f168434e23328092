/*
 * Checks Util's helpers for copying or editing arrays (swap, insert, remove, drop nulls), for deep
 * content comparison of arrays, collections, maps and XML elements, and for walking TreeNode
 * hierarchies to find descendants and ancestry.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.util.*;

import org.jdom.Element;
import org.junit.Test;

/** Jobs B8-B10: array editing, deep equality, tree walking. */
public class UtilArraysTreesTest {

  /**
   * Joins the elements with no separator, so arrays can be compared as short strings.
   */
  private static String str(Object[] arr) {
    return Util.join(arr, "");
  }

  // B8
  @Test
  public void arrayEditing() {
    int[] ints = { 0, 1, 2, 3 };
    // With the last argument true the swap works on a copy, so ints stays as it was.
    assertArrayEquals(new int[] { 2, 1, 0, 3 }, Util.swapArray(ints, 0, 2, false, true));
    assertArrayEquals(new int[] { 0, 1, 2, 3 }, ints);
    // With the fourth argument true the first element ends up last, while with false the same call
    // leaves the order as it is.
    assertArrayEquals(new int[] { 1, 2, 3, 0 }, Util.swapArray(ints, 0, -2, true, true));
    assertArrayEquals(new int[] { 0, 1, 2, 3 }, Util.swapArray(ints, 0, -2, false, true));
    // Index 9 lies past the end, so nothing moves.
    assertArrayEquals(new int[] { 0, 1, 2, 3 }, Util.swapArray(ints, 9, 0, true, true));

    String[] letters = { "A", "B", "C", "D", "E", "F" };
    assertEquals("BACDEF", str(Util.swapArray(letters, 0, -1, true, true)));
    assertEquals("FABCDE", str(Util.swapArray(letters, 5, -1, true, true)));
    // Only the fourth argument differs from the call before, and with false the array stays
    // ABCDEF.
    assertEquals("ABCDEF", str(Util.swapArray(letters, 5, -1, false, true)));
    // With the last argument false the swap edits letters itself, as the next assertion shows.
    assertEquals("ABDCEF", str(Util.swapArray(letters, 3, -2, false, false)));
    assertEquals("ABDCEF", str(letters));
    assertArrayEquals(new boolean[] { false, true }, Util.swapArray(new boolean[] { true, false }, 0, 1, false, false));

    assertArrayEquals(new int[] { 0, 9, 1 }, Util.insertArray(new int[] { 0, 1 }, 1, 9));
    // A negative index inserts at the front, and an index past the end appends.
    assertArrayEquals(new int[] { 9, 0, 1 }, Util.insertArray(new int[] { 0, 1 }, -1, 9));
    assertArrayEquals(new int[] { 0, 1, 9 }, Util.insertArray(new int[] { 0, 1 }, 5, 9));
    // A null array gives a new array that holds only the value.
    assertArrayEquals(new int[] { 9 }, Util.insertArray((int[]) null, 0, 9));
    assertArrayEquals(new boolean[] { true, false }, Util.insertArray(new boolean[] { false }, 0, true));
    Object[] inserted = Util.insertArray(new String[] { "a", "b" }, 1, "x");
    // The new array keeps the String component type.
    assertEquals(String.class, inserted.getClass().getComponentType());
    assertEquals("axb", str(inserted));
    // Inserting null into an object array leaves it unchanged.
    assertEquals("ab", str(Util.insertArray(new String[] { "a", "b" }, 1, null)));

    String[] six = { "A", "B", "C", "D", "E", "F" };
    // Both bounds are inclusive, so removing 1 to 4 drops B through E.
    assertEquals("AF", str(Util.removeArray(six, 1, 4)));
    assertEquals("CDEF", str(Util.removeArray(six, 0, 1)));
    assertEquals("ABCD", str(Util.removeArray(six, 4, 5)));
    assertEquals("ABDEF", str(Util.removeArray(six, 2)));
    // An end bound past the array returns the same instance.
    assertSame(six, Util.removeArray(six, 4, 9));
    assertArrayEquals(new int[] { 0, 2 }, Util.removeArray(new int[] { 0, 1, 2 }, 1));
    assertArrayEquals(new int[] { 2 }, Util.removeArray(new int[] { 0, 1, 2 }, 0, 1));
    assertArrayEquals(new boolean[] { true }, Util.removeArray(new boolean[] { true, false }, 1));
    // Removing by value drops B, and the remaining elements come back sorted.
    assertEquals("ACD", str(Util.removeArray(new String[] { "D", "B", "A", "C" }, (Object) "B")));
    // A null array gives null.
    assertNull(Util.removeArray((Object[]) null, 0, 0));

    Object[] cleaned = Util.cleanObjectArray(new String[] { "a", null, "b" });
    // Nulls are dropped, and the String component type is kept.
    assertEquals(String.class, cleaned.getClass().getComponentType());
    assertEquals("ab", str(cleaned));
  }

  // B9
  @Test
  public void deepEquality() {
    assertTrue(Util.isSameContent(new int[] { 1, 2 }, new int[] { 1, 2 }));
    assertFalse(Util.isSameContent(new int[] { 1, 2 }, new int[] { 2, 1 }));
    // A null array counts as equal to an empty one, but not to a non-empty one.
    assertTrue(Util.isSameContent((int[]) null, new int[0]));
    assertFalse(Util.isSameContent((double[]) null, new double[] { 1 }));
    assertTrue(Util.isSameContent("ab".toCharArray(), "ab".toCharArray()));

    Map<String, Object> m1 = new HashMap<>();
    m1.put("d", new Date(5));
    m1.put("l", Arrays.asList("x", new String[] { "y" }));
    Map<String, Object> m2 = new TreeMap<>();
    m2.put("d", new Date(5));
    m2.put("l", Arrays.asList("x", new String[] { "y" }));
    // Map.equals fails because the lists hold String arrays, which compare by identity, whereas
    // isSameContent compares them element by element.
    assertFalse(m1.equals(m2));
    assertTrue(Util.isSameContent(m1, m2));
    m2.put("l", Arrays.asList("x", new String[] { "z" }));
    assertFalse(Util.isSameContent(m1, m2));

    assertTrue(Util.isSameContent(new Object[] { Arrays.asList(1), null }, new Object[] { Arrays.asList(1), null }));
    // Inside arrays, lists of different classes with the same elements are not equal.
    assertFalse(Util.isSameContent(new Object[] { new ArrayList<>(Arrays.asList(1)) },
        new Object[] { new LinkedList<>(Arrays.asList(1)) }));
    // Two sets match by their elements whatever their classes, and null matches an empty
    // collection.
    assertTrue(Util.isSameContent((Collection) new HashSet<>(Arrays.asList(1, 2)), new TreeSet<>(Arrays.asList(2, 1))));
    assertTrue(Util.isSameContent((Collection) null, new ArrayList<>()));
    try {
      // A set compared against a list is rejected instead of compared.
      Util.isSameContent((Collection) new HashSet<>(), new ArrayList<>());
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertTrue(Util.isSameContent((String) null, (String) null));
    assertFalse(Util.isSameContent("a", null));

    Element e1 = new Element("a").setAttribute("k", "v").addContent(new Element("b").setAttribute("n", "1"));
    Element e2 = new Element("a").setAttribute("k", "v").addContent(new Element("b").setAttribute("n", "1"));
    // The elements match on their attributes and children, and changing a child's attribute breaks
    // the match.
    assertTrue(Util.isSameContent(e1, e2));
    ((Element) e2.getChildren().get(0)).setAttribute("n", "2");
    assertFalse(Util.isSameContent(e1, e2));
  }

  // B10
  @Test
  public void treeWalking() {
    MockTreeNode b = new MockTreeNode("b");
    MockTreeNode c = new MockTreeNode("c");
    // The tree is root → a → (b, c), plus root → d.
    MockTreeNode a = new MockTreeNode("a", b, c);
    MockTreeNode d = new MockTreeNode("d");
    MockTreeNode root = new MockTreeNode("root", a, d);

    Set<String> names = new TreeSet<>();
    // Descendants exclude the starting node, giving a, b, c, d for root and two nodes for a.
    for (Object n : Util.getTreeDescendantSet(root)) {
      names.add(n.toString());
    }
    assertEquals("[a, b, c, d]", names.toString());
    assertEquals(2, Util.getTreeDescendantSet(a).size());
    // getAllChildrenSet includes the start node, so root gives five.
    assertEquals(5, Util.getAllChildrenSet(root).size());
    assertTrue(Util.getAllChildrenSet(a).contains(a));
    Set<TreeNode> acc = new HashSet<>();
    // The passed set collects a and its descendants, and that same set is returned.
    assertEquals(new HashSet<>(Arrays.asList(a, b, c)), Util.getAllChildren(a, acc));
    // A null accumulator gives null.
    assertNull(Util.getTreeDescendantSet(root, null));

    // isChildNode asks whether the second node lies below the first, and a null first node gives
    // false.
    assertTrue(Util.isChildNode(root, c));
    assertFalse(Util.isChildNode(a, d));
    assertFalse(Util.isChildNode(c, root));
    assertFalse(Util.isChildNode(null, c));

    // isNodeChild also asks whether the second node lies below the first at any depth, and a null
    // second node gives false.
    assertTrue(Util.isNodeChild(root, c));
    assertTrue(Util.isNodeChild(a, b));
    assertFalse(Util.isNodeChild(d, b));
    assertFalse(Util.isNodeChild(c, root));
    assertFalse(Util.isNodeChild(root, null));
  }
}
