package com.daldator.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SizeLimitInputStream filters the data stream and throws a SizeLimitExceededException IOException if the size
 * of the data read from the stream exceeds the limit defined in the constructor.
 * 
 * 
 */
public class SizeLimitInputStream extends FilterInputStream {

  /** The Constant REVISION. */
  public static final String REVISION = "$Revision: 27751 $";

  private long limit;
  
  private long count;

  /**
   * Instantiates a new limit input stream.
   *
   * @param in the in
   * @param limit the max amount of bytes which can be read before throwing an exception.
   */
  public SizeLimitInputStream(InputStream in, long limit) {
    super(in);
    this.limit = limit;
  }

  @Override
  public int read(byte[] b) throws IOException {
    int res = in.read(b);
    // The -1 returned at end of stream adds nothing to the count.
    count += res >= 0 ? res : 0;
    // The check runs after the read, so the bytes over the limit are already in the buffer when
    // this throws. With a limit of 10, reading 10 bytes passes and the 11th throws.
    checkLimit();
    return res;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int res = super.read(b, off, len);
    count += res >= 0 ? res : 0;
    checkLimit();
    return res;
  }

  @Override
  public int read() throws IOException {
    int res = super.read();
    count += res >= 0 ? 1 : 0;
    checkLimit();
    return res;
  }

  @Override
  public long skip(long n) throws IOException {
    long res = super.skip(n);
    // Skipped bytes add to the count, but the limit is only checked on the next read.
    count += res;
    return res;
  }
  
  /**
   * This is an inner class, so an instance needs an enclosing stream.
   */
  public class SizeLimitExceededException extends IOException {
    public SizeLimitExceededException() {
      super();
    }
    public SizeLimitExceededException(String message) {
      super(message);
    }
  }

  private void checkLimit() throws IOException {
    if (count > limit) {
      throw new SizeLimitExceededException("Size limit of " + limit + " bytes exceeded, " + count
          + " bytes read.");
    }
  }
}
