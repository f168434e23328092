package com.daldator.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public 
class MonitoredInputStream extends BufferedInputStream {

  /**
   * @hide
   * @jproperty REVISION = {@value} Version number of this class
   */
  public static final String REVISION = "$Revision: 43452 $";

  protected long maxlength = -1;
  protected long readlength= 0;
  protected long startingTime = -1;

  public MonitoredInputStream(InputStream in,int size,long max){
    super(in,size);
    maxlength = max;
  }
  
  public synchronized int read() throws java.io.IOException {
    // The clock starts on the first read, not at construction.
    if(startingTime==-1){startingTime = System.currentTimeMillis();}
    int res= -1;
    res = super.read();
    // One byte read: count it, not its value
    if(res!=-1){readlength++;}
    return res;
  }
  
  public synchronized int read(byte[] b,int off,int len) throws java.io.IOException {
    if(startingTime==-1){startingTime = System.currentTimeMillis();}
    int res= -1;
    res = super.read(b,off,len);
    if(res>0){readlength +=res;}
    return res;
  }

  public long getStatus(boolean absolute,boolean background){
    // -1 when no total length is known; a zero total counts as finished.
    if(maxlength == -1){return -1;}
    if(maxlength == 0){return absolute?0:100;}
    
    long value = background?readlength:(maxlength - readlength);
    if(absolute){
      return value;
    }else{
      // Percentage of maxlength: 500 remaining of 2000 gives 25.
      return (100*value)/maxlength;
    }
  }
  
  public long getSpentTime(boolean declared){
    long elapsed = System.currentTimeMillis()-startingTime;
    if(declared){
      return elapsed;
    }else{
      // Estimated time left, in ms: 250 of 1000 bytes in 2000 ms gives 8000 - 2000 = 6000.
      // -1 before any byte is read, when nothing can be estimated.
      if(readlength == 0){return -1;}
      return (maxlength*elapsed)/readlength - elapsed;
    }
  }

  public long getMaxLength(){
    return maxlength;
  }

}
