/*
 * Drives the stream classes with in-memory ISO-8859-1 bytes, where each char maps to one byte.
 * This lets text() copy a stream through IOUtil.copy and compare the result as a string. The tests
 * cover chaining with line-end conversion, unsigned reads from a buffer, a size limit, progress
 * counting and a thread that gathers another stream's lines.
 */
package com.daldator.io;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Job C8: the stream classes. */
public class StreamsTest {

  static InputStream bytes(String s) {
    return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
  }

  static String text(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    IOUtil.copy(in, out);
    return out.toString("ISO-8859-1");
  }

  @Test public void streamsChainAndConvertLineEnds() throws Exception {
    // The empty middle stream is skipped. "a\r\nb" followed by "\rc\n" becomes "a\nb\nc\n", with
    // CRLF and a lone CR each turned into one LF.
    InputStream in = new MultiInputStream(new InputStream[] {bytes("a\r\nb"), bytes(""), bytes("\rc\n")});
    InputStream lines = new LineDelimiterFilterInputStream(in);
    assertEquals("a\nb\nc\n", text(lines));
    // The exhausted chain keeps answering -1.
    assertEquals(-1, in.read());
    boolean[] closed = {false};
    // closeQuietly calls close and swallows the IOException it throws; the next line shows it also
    // accepts null.
    IOUtil.closeQuietly(new FilterInputStream(lines) {
      @Override public void close() throws IOException {
        closed[0] = true;
        throw new IOException("swallowed");
      }
    });
    assertTrue(closed[0]);
    IOUtil.closeQuietly((InputStream) null);
    // copy returns the number of bytes moved, 5 here.
    assertEquals(5, IOUtil.copy(bytes("12345"), new NullOutputStream()));
    InputStream marked = new MultiInputStream(new InputStream[] {bytes("abc")});
    assertTrue(marked.markSupported());
    marked.read();
    // The mark is set after 'a' has been read, so reset returns to 'b'.
    marked.mark(2);
    marked.read();
    marked.reset();
    assertEquals('b', marked.read());
  }

  @Test public void nioBufferStreamReadsHighBytesAsUnsigned() throws Exception {
    byte[] data = {0x41, (byte) 0xFF, 0, (byte) 0x80};
    NIOBufferInputStream in = new NIOBufferInputStream(ByteBuffer.wrap(data));
    assertEquals(4, in.available());
    assertEquals(0x41, in.read());
    // 0xFF comes back as 255, not -1, so it cannot be mistaken for end of stream.
    assertEquals(0xFF, in.read());
    assertArrayEquals(new byte[] {0, (byte) 0x80}, in.readAllBytes());
    assertEquals(-1, in.read());
  }

  @Test public void sizeLimitCountsEachByteOnce() throws Exception {
    SizeLimitInputStream in = new SizeLimitInputStream(bytes("0123456789AB"), 10);
    // 8 + 1 + 1 = 10 bytes is exactly the limit and still allowed.
    assertEquals(8, in.read(new byte[8]));
    assertEquals('8', in.read());
    assertEquals('9', in.read());
    try {
      // The bulk read pulls in the last two bytes, bringing the total to 12, and the exception
      // message reports that count.
      in.read(new byte[4]);
      fail();
    } catch (SizeLimitInputStream.SizeLimitExceededException e) {
      assertEquals("Size limit of 10 bytes exceeded, 12 bytes read.", e.getMessage());
    }
  }

  @Test public void monitoredStreamCountsEveryByte() throws Exception {
    MonitoredInputStream in = new MonitoredInputStream(new ByteArrayInputStream(new byte[2000]), 64, 2000);
    assertEquals(1000, in.read(new byte[1000]));
    assertEquals(499, in.read(new byte[499], 0, 499));
    assertEquals(0, in.read());
    // After 1000 + 499 + 1 = 1500 of the 2000 expected bytes, 500 remain, and 500 of 2000 gives
    // the 25 below.
    assertEquals(1500, in.getStatus(true, true));
    assertEquals(500, in.getStatus(true, false));
    assertEquals(25, in.getStatus(false, false));
    // An unknown total of -1 gives a status of -1, and a stream that has not been read yet reports
    // -1 as its spent time.
    assertEquals(-1, new MonitoredInputStream(bytes(""), 8, -1).getStatus(true, true));
    assertEquals(-1, new MonitoredInputStream(bytes("ab"), 8, 2).getSpentTime(false));
  }

  @Test public void gobblerCollectsLines() throws Exception {
    String nl = System.lineSeparator();
    // The CRLF counts as one break, and the last line, which has no break, still gets the system
    // separator.
    StreamGobbler g = new StreamGobbler("err", bytes("one\r\ntwo"), new StringBuilder());
    g.start();
    // start runs the work on the thread field, and join waits up to five seconds for it.
    g.thread.join(5000);
    assertEquals("one" + nl + "two" + nl, g.getString());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamGobbler o = new StreamGobbler("out", bytes("x\ny\n"), out);
    // run called directly works on the calling thread. Output written to a stream leaves getString
    // answering "stream-not-captured".
    o.run();
    assertEquals("x" + nl + "y" + nl, out.toString("ISO-8859-1"));
    assertEquals("stream-not-captured", o.getString());
  }
}
