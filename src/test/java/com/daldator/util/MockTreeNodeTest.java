/*
 * Builds a small tree of MockTreeNode objects and checks parent links, root lookup, child order,
 * leaf status, id derivation and equality.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MockTreeNodeTest {

  @Test
  public void buildsTreeWithParentsAndRoot() {
    MockTreeNode leaf = new MockTreeNode("Leaf Node");
    MockTreeNode branch = new MockTreeNode("b", leaf);
    TreeNode root = new MockTreeNode("root", new MockTreeNode("a"), branch);
    MockTreeNode c = new MockTreeNode("c");
    ((MockTreeNode) root).addChild(c);
    // Children are listed newest first: a and b given to the constructor read back as b, a, and c,
    // added later, comes before both.
    assertEquals("[c, b, a]", root.getTreeChildren().toString());
    assertSame(root, leaf.getTreeRoot());
    assertSame(branch, leaf.getTreeParent());
    assertSame(root, c.getTreeParent());
    assertTrue(leaf.isTreeLeaf());
    assertFalse(leaf.isTreeNode());
    assertTrue(branch.isTreeNode());
    // The id is the name lower-cased, with spaces turned into underscores.
    assertEquals("leaf_node", leaf.getId());
    // Neither null nor the node's own name string equals the node.
    assertFalse(leaf.equals(null) || leaf.equals("Leaf Node"));
  }
}
