package com.daldator.servlet;

import java.io.ByteArrayInputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * A ServletInputStream over bytes already in memory: it is always ready and finished once every
 * byte has been read.
 */
public class ByteArrayServletInputStreamWrapper extends ServletInputStream {

  private ByteArrayInputStream in;

  /**
   * @param in
   *          the bytes to read
   */
  public ByteArrayServletInputStreamWrapper(ByteArrayInputStream in) {
    this.in = in;
  }

  @Override
  public int read() {
    return in.read();
  }

  @Override
  public int read(byte[] b, int off, int len) {
    return in.read(b, off, len);
  }

  @Override
  public int available() {
    return in.available();
  }

  @Override
  public boolean isFinished() {
    return in.available() == 0;
  }

  @Override
  public boolean isReady() {
    return true;
  }

  /**
   * The bytes are all in memory, so there is nothing to wait for: non-blocking reads are not
   * supported.
   */
  @Override
  public void setReadListener(ReadListener readListener) {
    throw new UnsupportedOperationException();
  }

}
