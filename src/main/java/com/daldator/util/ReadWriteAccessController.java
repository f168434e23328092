/*
 * Lets many readers or one writer use shared data through two BinarySemaphore objects. numReaders
 * changes only between readMutex.P() and readMutex.V(). The first reader calls P on dataMutex for
 * the whole group and the last reader calls V. Writers call P and V on dataMutex directly.
 */
package com.daldator.util;

/**
 * To test:
 * 
 * <pre>
 * ReadWriteAccessController acc = new ReadWriteAccessController();
 * </pre>
 */
public class ReadWriteAccessController {

  public static final String REVISION = "$Revision: 14756 $";

  BinarySemaphore readMutex;

  BinarySemaphore dataMutex;

  int numReaders;

  public ReadWriteAccessController() {
    readMutex = new BinarySemaphore(1);
    dataMutex = new BinarySemaphore(1);
    numReaders = 0;
  }

  public void getReadAccess() {
    readMutex.P();
    numReaders++;
    if (numReaders == 1) {
      dataMutex.P();
    }
    readMutex.V();
  }

  public void releaseReadAccess() {
    readMutex.P();
    numReaders--;
    if (numReaders == 0) {
      dataMutex.V();
    }
    readMutex.V();
  }

  public void getWriteAccess() {
    dataMutex.P();
  }

  public void releaseWriteAccess() {
    dataMutex.V();
  }
}
