package com.daldator.util;

import java.util.EventListener;

/**
 * It has a single abstract method, so a lambda or method reference can implement it.
 */
public interface ActionListener extends EventListener {
  
  //------------------------------------------------------------------------
  //
  // Constants
  //
  //------------------------------------------------------------------------
  
  public static final String REVISION = "$Revision: 20541 $";
  
  //------------------------------------------------------------------------
  //
  // Methods
  //
  //------------------------------------------------------------------------
  
  /**
   * Perform an action for the given object
   * @param o
   * @return true if the action is done
   */
  boolean performAction(Object o);
  
}
