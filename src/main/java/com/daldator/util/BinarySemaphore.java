package com.daldator.util;

/**
 * <p>Binary semaphore, the V operation (<code>V()</code>) can be performed
 * until the value of the semaphore reaches 1</p>
 * 
 */
public final class BinarySemaphore extends Semaphore {
  
  public static final String REVISION = "$Revision: 27751 $";

  /**
   * <p>Construction of a binary semaphore initialized to 0</p>
   */
  public BinarySemaphore() {
    super();
  }
  
  /**
   * <p>Construction of a binary semaphore to the provided
   * <code>value</code> initial value</p>
   * 
   * @param value the initial value of the semaphore
   */
  public BinarySemaphore(int value) {
    super(value);
    // The base constructor has already run with this value, so a value above 1 is rejected only
    // afterwards.
    if (value > 1) {
      throw new IllegalArgumentException("initial>1");
    }
  }
  
  /**
   * <p>Binary semaphore of a binary semaphore initialized to 1 if available is true,
   * 0 if there is not</p>
   * 
   * @param available indicating whether a semaphore is available or not
   */
  public BinarySemaphore(boolean available) {
    super(available ? 1 : 0);
  }
  
  /**
   * @see com.daldator.util.Semaphore#V()
   */
  public final synchronized void V() {
    super.V();
    // Clamping after super.V() means repeated V() calls never push the value above 1.
    if (value > 1) {
      // limite la valeur max à 1
      value = 1;
    }
  }
  
}
