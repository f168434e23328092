/*
 * Checks that Chrono counts only running time, between pause and resume, and checks its deltas,
 * its printed report and its state errors. The step times are set by hand so the results do not
 * depend on the clock.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class ChronoTest {

  /**
   * Overwrites t1 of each recorded step in the order the steps were taken.
   */
  private static void setTimes(Chrono c, long... times) {
    List steps = c.getStepList();
    for (int i = 0; i < times.length; i++) {
      ((Chrono.Step) steps.get(i)).t1 = times[i];
    }
  }

  @Test
  public void countsOnlyRunningTime() {
    Chrono c = new Chrono("job");
    c.start();
    c.pause();
    c.resume();
    c.step();
    c.stop();
    // Start at 0, pause at 100, resume at 300, step at 400, stop at 450: running time is 100 + 150
    // = 250.
    setTimes(c, 0, 100, 300, 400, 450);
    assertEquals(250, c.getTime());
    // From 100 to 450 is 350, minus the 200 spent paused, which leaves 150.
    assertEquals(150, c.getDelta(1, 4));
    // Resume prints no line; the columns are the time, the running time since the previous line,
    // and the running total.
    assertEquals("Chrono: job\nStart: 0\t:\t0\t:\t0\nStep: 100\t:\t100\t:\t100\n"
        + "Step: 400\t:\t100\t:\t200\nStep: 450\t:\t50\t:\t250\n", c.print());
    assertEquals(c.print().replace("\n", "<BR>"), c.printhtml());
  }

  @Test
  public void pauseBeforeStartAndStateErrors() {
    Chrono c = new Chrono("p");
    // A pause before start does not throw; with times 0, 100 and 130, only resume to stop counts,
    // which gives 30.
    c.pause();
    c.resume();
    c.stop();
    setTimes(c, 0, 100, 130);
    assertEquals(30, c.getTime());
    try {
      c.step();
      fail();
    } catch (RuntimeException e) {
      assertEquals("Chrono stoped", e.getMessage());
    }
    try {
      c.start();
      fail();
    } catch (RuntimeException e) {
      // The resume started the chrono, so start now fails.
      assertEquals("Chrono already started", e.getMessage());
    }
    try {
      new Chrono("x").stop();
      fail();
    } catch (RuntimeException e) {
      assertEquals("Chrono not started", e.getMessage());
    }
  }
}
