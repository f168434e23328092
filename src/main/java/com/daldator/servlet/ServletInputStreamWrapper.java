package com.daldator.servlet;

import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * A ServletInputStream reading from another one. Every read goes through
 * {@link #read(byte[], int, int)}, so a subclass only overrides that method to see all the bytes
 * read.
 */
public class ServletInputStreamWrapper extends ServletInputStream {

  private ServletInputStream in;

  /**
   * @param in
   *          the wrapped stream
   */
  public ServletInputStreamWrapper(ServletInputStream in) {
    this.in = in;
  }

  /**
   * Reads one byte through {@link #read(byte[], int, int)}.
   */
  @Override
  public int read() throws IOException {
    byte[] b = new byte[1];
    return read(b, 0, 1) > 0 ? b[0] & 0xFF : -1;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return in.read(b, off, len);
  }

  @Override
  public int available() throws IOException {
    return in.available();
  }

  @Override
  public void close() throws IOException {
    in.close();
  }

  @Override
  public boolean isFinished() {
    return in.isFinished();
  }

  @Override
  public boolean isReady() {
    return in.isReady();
  }

  @Override
  public void setReadListener(ReadListener readListener) {
    in.setReadListener(readListener);
  }

}
