package com.daldator.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is a filter that replaces every different style of end-of-line's
 * ( Windows :: "\r\n" :: Macintosh :: '\r' ) by the Unix '\n'. One can thus
 * always suppose that the lines of the stream being read terminate by a '\n'.
 */
public 
class LineDelimiterFilterInputStream
  extends FilterInputStream {

  /**
   * @hide
   * @jproperty REVISION = {@value} Version number of this class
   */
  public static final String REVISION = "$Revision: 28700 $";
  
  /**
   * A byte read ahead after a '\r', returned by the next read; -1 means none.
   */
  int pushBack = -1;
  
  int markPushBack = -1;
  
  public LineDelimiterFilterInputStream(InputStream is) {
    super(is);
  }

  public int read() throws IOException {
    int ch = this.pushBack;
    if (ch != -1) {
      this.pushBack = -1;
    } else {
      ch = this.in.read();
    }
    switch (ch) {
      // Falls through on purpose: '\r' becomes '\n'. The next byte is peeked and dropped if it is
      // '\n', so "\r\n" gives one '\n'; otherwise it is kept for the next read.
      case '\r' :
        this.pushBack = this.in.read();
        if (this.pushBack == '\n') {
          this.pushBack = -1;
        }
      case '\n' :
        return '\n' ;
      default :
        return ch;
    }
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || off > b.length || len < 0 || 
        (off + len) > b.length || (off + len) < 0) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }

    int c = read();
    if (c == -1) {
      return -1;
    }
    b[off] = (byte) c;

    // Goes through read() byte by byte so the conversion applies. An I/O error after the first
    // byte returns the bytes read so far.
    int i = 1;
    try {
      for (; i < len; i++) {
        c = read();
        if (c == -1) {
          break;
        }
        b[off + i] = (byte) c;
      }
    } catch (IOException e) {
    }
    return i;
  }

  public long skip(long n) throws IOException {
    long remaining = n;
    int size;

    if (n <= 0) {
      return 0;
    }

    size = (int) Math.min(2048, remaining);
    byte[] skipBuffer = new byte[size];
    while (remaining > 0) {
      int nr = read(skipBuffer, 0, (int) Math.min(size, remaining));
      if (nr < 0) {
        break;
      }
      remaining -= nr;
    }

    return n - remaining;
  }

  /* The available count is only an estimate */
  public int available() throws IOException {
    // Halved because each pair of underlying bytes may collapse into one.
    return this.pushBack == -1 ? super.available() / 2 : super.available() / 2 + 1;
  }

  public synchronized void mark(int readlimit) {
    // The read-ahead byte is saved with the mark so reset restores it too.
    this.markPushBack = this.pushBack;
    in.mark(readlimit);
  }

  public synchronized void reset() throws IOException {
    this.pushBack = this.markPushBack;
    in.reset();
  }

}
