/*
 * Concatenates an array of input streams into one byte stream, with index marking the stream being
 * read; available, mark, reset and markSupported act only on that stream.
 */
package com.daldator.io;

import java.io.IOException;
import java.io.InputStream;

public 
class MultiInputStream extends InputStream {

  /**
   * @hide
   * @jproperty REVISION = {@value} Version number of this class
   */
  public static final String REVISION = "$Revision: 27751 $";

  InputStream array[];
  int  index = 0;

  public MultiInputStream(InputStream[] array){
    this.array = array;
  }
  
  public int read() throws IOException{
    int res = array[index].read();
    // End of the current stream advances to the next one and recurses, skipping empty ones; past
    // the last, index steps back so later calls still address a valid stream.
    if(res==-1){ 
      index += 1;
      if(index < array.length){
        return read();
      }else{
        index--;
        return res;
      }
    }else{
      return res;
    }
  }

  public int available() throws IOException{
    return array[index].available();
  }

  public void close() throws IOException{
    IOException lasterr = null;
    // Closes every non-null stream even after a failure, then throws one generic IOException.
    for(int i=0;i<array.length;i++){
      if(array[i]!=null){
        try{
          array[i].close();
        }catch(IOException cioe){
          lasterr = cioe;
        }
      }
    }
    if(lasterr!=null){
      throw new IOException("IOException while closing one or several InputStream of MultiInputStream");
    }
  }

  /**
   * mark, reset and markSupported apply to the current stream only.
   */
  public synchronized void mark(int readlimit){    // Only marks the current stream
    array[index].mark(readlimit);
  }

  public synchronized void reset() throws IOException{
    array[index].reset();
  }

  public boolean markSupported(){
    return array[index].markSupported();
  }

}
