package com.daldator.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Simple implementation of a {@link TreeNode}.
 * Mainly for implementing unit tests.
 */
public class MockTreeNode implements TreeNode, Comparable {

  public TreeNode parent = null;
  public String str = null;

  /** Children of this <code>TreeNode</code>. */
  private Collection<TreeNode> children = null;

  /**
   * Instantiates a new MockTreeNode.
   * 
   * @param name the name of the node.
   */
  public MockTreeNode(String name) {
    // The cast picks the varargs constructor with a null array, so children stay null and the node
    // is a leaf.
    this(name, (TreeNode[])null);
  }

  /**
   * Instantiates a MockTreeNode.
   * 
   * @param name the name of the node.
   * @param childNodes the children of the node.
   */
  public MockTreeNode(String name, TreeNode... childNodes) {
    this.str = name;
    if (childNodes == null) {
      return;
    }
    children = Util.getTreeSet(childNodes);
    for (Iterator it = children.iterator(); it.hasNext();) {
      // Every child must be a MockTreeNode, or the cast throws ClassCastException.
      MockTreeNode child = (MockTreeNode) it.next();
      child.parent = this;
    }
  }

  /** Add a child to this tree node. Also set the parent of the child node. */
  public void addChild(MockTreeNode child) {
    child.parent = this;
    // In the TreeSet created by getTreeChildren, a child with the same name as an existing one is
    // not added, though its parent has already been set.
    getTreeChildren().add(child);
  }

  public String getName() {
    return str;
  }

  @Override
  public String getId() {
    return Util.buildID(str);
  }

  @Override
  public Collection<TreeNode> getTreeChildren() {
    if (children == null) {
      children = new TreeSet<TreeNode>();
    }
    return children;
  }

  @Override
  public TreeNode getTreeParent() {
    return parent;
  }

  @Override
  public boolean isTreeLeaf() {
    // A null or empty child collection both count as a leaf.
    return Util.isEmpty(children);
  }

  @Override
  public boolean isTreeNode() {
    return Util.notEmpty(children);
  }

  @Override
  public String toString() {
    return str;
  }

  @Override
  public int compareTo(Object obj) {
    // Compares the other node's name against this one's, so sorted sets order nodes by descending
    // name. A non-MockTreeNode argument throws ClassCastException.
    return ((MockTreeNode) obj).str.compareTo(this.str);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof MockTreeNode && ((MockTreeNode) obj).str.equals(this.str);
  }

  @Override
  public TreeNode getTreeRoot() {
    // Follows parent links upward; a node with no parent is its own root.
    TreeNode parentNode = this.getTreeParent();
    if (parentNode == null) {
      return this;
    } else {
      return parentNode.getTreeRoot();
    }
  }

}
