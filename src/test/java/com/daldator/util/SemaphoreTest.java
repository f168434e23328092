/*
 * Checks two blocking primitives across threads: a binary semaphore whose count never exceeds one,
 * and a read-write controller that lets readers share access while a writer waits for all of them.
 * Each test starts a second thread and uses bounded joins to see whether it is still blocked. It
 * then releases the resource and waits for the thread to finish.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class SemaphoreTest {

  /**
   * The timeout turns a deadlock into a failure rather than a hang.
   */
  @Test(timeout = 5000)
  public void binarySemaphoreHoldsAtMostOne() throws Exception {
    BinarySemaphore semaphore = new BinarySemaphore();
    semaphore.V();
    semaphore.V(); // stays at 1
    // With the count capped at one, this P takes it and the next P must block.
    semaphore.P();
    AtomicBoolean passed = new AtomicBoolean();
    Thread waiter = new Thread(() -> {
      semaphore.P();
      passed.set(true);
    });
    waiter.start();
    // A bounded join: after 200 ms the waiter should still be blocked in P.
    waiter.join(200);
    assertFalse("the second P() waits", passed.get());
    semaphore.V();
    waiter.join();
    assertTrue(passed.get());
    try {
      // An initial count of 2 lies outside the binary range and is rejected.
      new BinarySemaphore(2);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test(timeout = 5000)
  public void writerWaitsForReaders() throws Exception {
    ReadWriteAccessController access = new ReadWriteAccessController();
    access.getReadAccess();
    access.getReadAccess(); // readers share
    AtomicBoolean writing = new AtomicBoolean();
    Thread writer = new Thread(() -> {
      access.getWriteAccess();
      writing.set(true);
      access.releaseWriteAccess();
    });
    writer.start();
    // One reader remains, so the writer must keep waiting.
    access.releaseReadAccess();
    writer.join(200);
    // Interrupting the blocked writer must not let it through while a reader still holds access.
    writer.interrupt();
    writer.join(200);
    assertFalse("a reader still holds access, even when the writer is interrupted", writing.get());
    // Releasing the last reader lets the writer acquire access, write and release.
    access.releaseReadAccess();
    writer.join();
    assertTrue(writing.get());
  }
}
