/*
 * Exposes the remaining bytes of a ByteBuffer as an InputStream, reading from the buffer's current
 * position and advancing it as bytes are consumed. Closing releases an optional associated Channel
 * and, when the buffer is memory-mapped, unmaps it through NIOUtil.clean.
 */
package com.daldator.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.Channel;

import org.apache.log4j.Logger;

public class NIOBufferInputStream extends InputStream {

  public static final String REVISION = "$Revision: 110358 $";

  private static final Logger logger = Logger.getLogger(NIOBufferInputStream.class);

  protected ByteBuffer buffer;
  protected Channel    channel;

  /**
   * Create a new NIOBufferInputStream.
   */
  public NIOBufferInputStream(ByteBuffer buf) {
    this(buf, null);
  }

  /**
   * Create a new NIOBufferInputStream.
   *
   * @param buf     the ByteBuffer
   * @param channel the Channel associated with the buffer
   */
  public NIOBufferInputStream(ByteBuffer buf, Channel channel) {
    buffer = buf;
    this.channel = channel;
  }

  @Override
  public int read() throws IOException {
    if (buffer.hasRemaining()) {
      // Masking yields 0 to 255, so a byte of -1 comes back as 255 and is never confused with the
      // -1 end marker.
      return buffer.get() & 0xFF;
    } else {
      return -1;
    }
  }

  @Override
  public int available() throws IOException {return buffer.remaining();}

  @Override
  public boolean markSupported() {return false;}

  @Override
  public synchronized void mark(int readLimit) {}

  @Override
  public void close() throws IOException {
    if (channel != null) {
      channel.close();
    }
    // After an unmap the buffer's memory is gone, so the stream must not be read again once
    // closed; cleaning failures are only logged.
    if (buffer instanceof MappedByteBuffer) {
      try {
        NIOUtil.clean((MappedByteBuffer) buffer);
      } catch (Exception e) {
        logger.warn("An exception occurs while cleaning a MappedByteBuffer", e);
      }
    }
  }
}
