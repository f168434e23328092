package com.daldator.util;

/**
 * <p>Counting semaphore: P() waits for a positive value and takes one, V() gives one back.</p>
 */
public class Semaphore {

  protected int value;

  /**
   * <p>Construction of a semaphore initialized to 0</p>
   */
  public Semaphore() {
    this(0);
  }

  public Semaphore(int value) {
    this.value = value;
  }

  public synchronized void P() {
    // An interrupt does not give up the wait; the flag is set again once the permit is taken.
    boolean interrupted = false;
    while (value <= 0) {
      try {
        wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    value--;
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }

  public synchronized void V() {
    value++;
    notify();
  }
}
