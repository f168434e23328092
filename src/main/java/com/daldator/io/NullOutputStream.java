package com.daldator.io;

import java.io.OutputStream;

/**
 * Classic stream that simply drops the written bytes.
 */
public class NullOutputStream extends OutputStream {
  public static final String REVISION = "$Revision: 27751 $";

  /**
   * Every byte is discarded. Signature writes through this so that only the digest of the data is
   * kept.
   */
  @Override
  public void write(int b) {}
}
