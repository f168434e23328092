package com.daldator.util;

import java.util.Collection;

/**
 * Interface providing information for managing tree structures.
 * 
 */
public interface TreeNode {

  public static final String REVISION         = "$Revision: 61677 $";

  /**
   * @return whether the object is a leaf
   */
  public boolean isTreeLeaf();

  /**
   * @return whether the object is node which could have children
   */
  public boolean isTreeNode();

  /**
   * 
   * @return some ID for this object
   */
  public String getId();

  /**
   * 
   * @return a collection of children object
   */
  public Collection<? extends TreeNode> getTreeChildren();

  /**
   * @return the parent object
   */
  public TreeNode getTreeParent();
  
  /**
   * @return the root object
   */
  public TreeNode getTreeRoot();
}
