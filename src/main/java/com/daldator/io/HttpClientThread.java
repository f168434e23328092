package com.daldator.io;

import com.daldator.util.DaldatorConstants;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class HttpClientThread extends Thread {

  public static final String REVISION = "$Revision: 118093 $";
  
  private static final Logger logger = Logger.getLogger(HttpClientThread.class);
  
  protected static final String REQUEST = "Request: ";
  protected static final String IN = " in ";
  protected static final int REQCOUNT = 2000;
  
  protected static String url;
  protected static int cycles;
  
  protected static long timeMax = 0;
  
  protected static Object[] reqCount = new Object[REQCOUNT];
  protected static int reqCountCpt = 0;
  
  protected static long[] timeCount = null;
  protected static int timeCountCpt = 0;

  protected HttpClient client;

  public HttpClientThread(String url, int cycles) {
    // url and cycles are static, so the values from the last constructed thread apply to every
    // thread.
    HttpClientThread.url = url;
    HttpClientThread.cycles = cycles;
    client = new HttpClient();
    // Each new thread grows the shared buffer by its cycles, leaving room for one sample per
    // request; the samples already taken are kept. Locked like computeTime, which fills it.
    synchronized (HttpClientThread.class) {
      if (timeCount == null) {
        timeCount = new long[cycles]; 
      } else {      
        timeCount = Arrays.copyOf(timeCount, timeCount.length + cycles);
      }
    }
  }
  
  /**
   * @see java.lang.Thread#run()
   */
  public void run() {
    super.run();
    for(int i = 0; i < cycles; i++) {
      long time = System.currentTimeMillis();      
      client.getContents(url);
      time = System.currentTimeMillis() - time;
      computeTime(time);
    }
  }
  
  /**
   * Synchronized because all threads share the static buffers and counters.
   */
  protected static synchronized void computeTime(long time) {
    // On the first sample the window start is set back by that request's duration, so the window
    // opens when the request began.
    if (timeMax == 0) {
      timeMax = System.currentTimeMillis() - time;
    }    
    timeCount[timeCountCpt++] = time;    
    time = System.currentTimeMillis() - timeMax;
    // After one second the filled buffer is filed in reqCount and a fresh one of the same size is
    // started; reqCount starts with room for REQCOUNT windows and doubles when full.
    if (time >= DaldatorConstants.MILLIS_IN_ONE_SECOND) {
      if (logger.isDebugEnabled()) {
        logger.debug(REQUEST + timeCountCpt + IN + time);
      }
      if (reqCountCpt == reqCount.length) {
        reqCount = Arrays.copyOf(reqCount, reqCount.length * 2);
      }
      reqCount[reqCountCpt++] = timeCount;
      timeCount = new long[timeCount.length];
      timeCountCpt = 0;
      timeMax = System.currentTimeMillis();
    }
  }

  public static void dump() {
    StringBuffer sb = new StringBuffer();
    long[] req = null;
    for(int i = 0; i < reqCount.length; i++) {
      req = (long[]) reqCount[i];
      if (req == null) {
        break;
      }
      for(int j = 0; j < req.length; j++) {
        // A zero entry marks the end of a window's samples.
        if (req[j] == 0 ) {
          break;
        }
        sb.append(req[j]).append(" , ");
      }
    }
    // Then the samples of the window still open, taken after the last whole second.
    for(int j = 0; j < timeCountCpt; j++) {
      sb.append(timeCount[j]).append(" , ");
    }
    logger.debug(sb);
  }

  /**
   * Arguments: URL, number of cycles per thread, number of threads.
   */
  public static void main(String[] args) {
    String url = args[0];
    int cycles = Integer.parseInt(args[1]);
    int nbThread = Integer.parseInt(args[2]);
    
    HttpClientThread[] threads = new HttpClientThread[nbThread];
    for(int i = 0; i < threads.length; i++) {
      threads[i] = new HttpClientThread(url, cycles);
      // Daemon threads would not keep the JVM alive, but main joins each one before dumping.
      threads[i].setDaemon(true);
      threads[i].start();
    }
    
    for(int i = 0; i < threads.length; i++) {
      try {
        threads[i].join();
      } catch (InterruptedException e) {
        logger.warn("Thread "+i+" Died", e);
      }
    }
    
    dump();
  }

}
