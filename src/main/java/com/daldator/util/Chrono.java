/*
 * Measures running time by recording timestamped Steps. start must come once and first, and stop
 * once and last, with step, pause and resume in between; step, pause or resume called before start
 * act as start, and any of them after stop throws. Every call adds a Step to stepList that carries
 * the run state held up to that moment, so getDelta counts only the intervals that ended while
 * running. cleanedStepList keeps the first Step plus those that end a running interval, and print
 * walks that list.
 */
package com.daldator.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.oro.text.perl.Perl5Util;

/**
 * Classe de chronométrage
 */
public class Chrono {
  
  public static final String REVISION = "$Revision: 27751 $";

  /**
   * <p>Un pas (une étape) du chrono.</p>
   * <p>Cette classe encapsule les telles informations sur une étape :
   * <ul>
   * <li>un objet {@link Chrono} en parent référence</li>
   * <li>un <code>long</code> contenant le temps de l'étape
   * (obtenu via {@link System#currentTimeMillis()})</li>
   * <li>un <code>boolean</code> qui indique si le
   * chronomètre était en marche lors de l'étape</li>
   * </ul>
   * 
   */
  public static class Step {
    protected long    t1       = System.currentTimeMillis();
    /**
     * True when the chrono was running up to this step, so the interval ending here counts as run
     * time.
     */
    protected boolean runState;
    protected Chrono  parent;
  
    public Step(Chrono parent, boolean runState) {
      this.runState = runState;
      this.parent = parent;
    }
  
    public long getTime() {
      return t1;
    }
  
    public boolean getState() {
      return runState;
    }
  
    public long getDelta(Step step) {
      
      // Orders the two steps by timestamp before asking the parent, which measures run time by
      // their positions in stepList.
      return step.getTime() > t1 ? parent.getDelta(this, step) : parent.getDelta(step, this);
    }
  }
  
  protected String  name;
  protected List   stepList;
  protected List   cleanedStepList;
  
  protected boolean runState = false;
  
  /**
   * Together these allow start only once and refuse every further step after stop.
   */
  protected boolean started = false;
  protected boolean stopped = false;
  
  public Chrono(String name) {
    this.name = name;
  }
  
  public void start() {
    if (started) {
      throw new RuntimeException("Chrono already started");
    }
    if (stopped) {
      throw new RuntimeException("Chrono already run");
    }
    Step step = new Step(this, runState);
    getStepList().add(step);
    getCleanedStepList().add(step);
    
    runState = true;
    started = true;
  }
  
  public void stop() {
    if (!started) {
      throw new RuntimeException("Chrono not started");
    }
    if (stopped) {
      throw new RuntimeException("Chrono already stopped");
    }
    Step step = new Step(this, runState);
    getStepList().add(step);
    if(runState) {
      getCleanedStepList().add(step);
    }
    runState = false;
    stopped = true;
  }
  
  public void step() {
    if (!started) {
      start();
      return;
    }
    if(stopped) {
      throw new RuntimeException("Chrono stoped");
    }
    Step step = new Step(this, runState);
    getStepList().add(step);
    if(runState) {
      getCleanedStepList().add(step);
    }
  }
  
  public void pause() {
    if (!started) {
      start();
      // Starts in paused mode: the start Step is recorded, but the time until the next call is not
      // counted.
      runState = false;
      return;
    }
    if(stopped) {
      throw new RuntimeException("Chrono stoped");
    }
    Step step = new Step(this, runState);
    getStepList().add(step);
    if(runState) {
      getCleanedStepList().add(step);
    }
    runState = false;
  }
  
  public void resume() {
    if (!started) {
      start();
      return;
    }
    if (stopped) {
      throw new RuntimeException("Chrono stoped");
    }
    Step step = new Step(this, runState);
    getStepList().add(step);
    if (runState) {
      getCleanedStepList().add(step);
    }
    runState = true;
  }
  
  public long getDelta(Step step1, Step step2) {
    int i1 = getStepList().indexOf(step1);
    int i2 = getStepList().indexOf(step2);
    return i1 > i2 ? getDelta(i2, i1) :  getDelta(i1, i2);
  }
  
  /**
   * Sums t(i) - t(i-1) for each i in (i1, i2] whose step was reached while running. For example,
   * start at 0, pause at 100, resume at 250 and stop at 300 give 100 + 50 = 150.
   */
  public long getDelta(int i1, int i2) {
    if(i1 > i2) {
      throw new RuntimeException("Step1 run after Step2");
    }
    long delta = 0;
    Step lastStep = null;
    for (int i = i1; i <= i2; i++) {
      Step step = (Step) getStepList().get(i);
      if(step.getState() && null != lastStep) {
        delta += step.getTime() - lastStep.getTime();
      }
      lastStep = step;
    }
    return delta;
  }
  
  public long getTime() {
    // On a chrono that was never started the list is empty, and getDelta(0, -1) throws.
    return getDelta(0, getStepList().size()-1);
  }
  
  public List getStepList() {
    if (null == stepList) {
      stepList = new ArrayList();
    }
    return stepList;
  }
  
  public List getCleanedStepList() {
    if (null == cleanedStepList) {
      cleanedStepList = new ArrayList();
    }
    return cleanedStepList;
  }
  
  /**
   * Each line after Start gives a cleaned step's timestamp, the run time since the previous
   * cleaned step and the run time since the first one; paused gaps are left out of both.
   */
  public String print() {
    StringBuffer out = new StringBuffer();
    out.append("Chrono: ").append(name).append("\n");
    Iterator it = getCleanedStepList().iterator();
    if (!it.hasNext()) {
      return out.toString();
    }
    Step prev;
    Step start = prev = (Step) it.next();
    out.append("Start: ").append(start.getTime()).append("\t:\t0\t:\t0\n");
    while (it.hasNext()) {
      Step step = (Step) it.next();
      out.append("Step: ").append(step.getTime()).append("\t:\t");
      out.append(step.getDelta(prev)).append("\t:\t"); // Local
      out.append(step.getDelta(start)).append("\n"); // Global
      prev = step;
    }
    return out.toString();
  }
  
  public String printhtml() {
    String rawResult = print();
    Perl5Util perl = new Perl5Util();
    // Replaces every newline with <BR> so the same report reads as HTML lines.
    return perl.substitute("s!\\n!<BR>!g", rawResult);
  }

  
  public String toString() {
    return name;
  }
  
}
