package com.daldator.io;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * StreamGobbler reads the content of a stream in a new thread to avoid blocking the
 * main thread. A typical example can be an external process blocking on a write action
 * on a filled-up stream which is ignored by the main program.
 * 
 * 
 * 
 */
public class StreamGobbler implements Runnable {

  private static final Logger logger = Logger.getLogger(StreamGobbler.class);

  final String name;
  
  final InputStream in;
  
  final StringBuilder sb;
  
  final OutputStream out;
  
  Thread thread;

  public StreamGobbler(String name, InputStream in) {
    this(name, in, (StringBuilder) null);
  }

  /**
   * Instantiates a new stream gobbler.
   *
   * @param name the name of this stream (display in errors)
   * @param in the InputStream to read
   * @param sb the StringBuilder in which data is stored
   */
  public StreamGobbler(String name, InputStream in, StringBuilder sb) {
    this.name = name;
    this.in = in;
    this.sb = sb;
    this.out = null;
  }

  /**
   * Instantiates a new stream gobbler with an output stream.
   *
   * @param name the name of this stream (display in errors)
   * @param in the InputStream to read
   * @param out the OutputStream in which data is stored
   */
  public StreamGobbler(String name, InputStream in, OutputStream out) {
    this.name = name;
    this.in = in;
    this.sb = null;
    this.out = out;
  }

  /** Start gobbling this stream in a separate thread. **/
  public void start() {
    thread = new Thread(this, name);
    // As a daemon, this thread does not keep the JVM alive once the main threads end.
    thread.setDaemon(true);
    thread.start();
  }

  @Override
  public void run() {
    try {
      InputStreamReader isr = new InputStreamReader(in);
      BufferedReader br = new BufferedReader(isr);
      String line;

      // readLine strips the original line endings. Every line, including a last one without a
      // terminator, gets the platform separator instead.
      String newline = System.getProperty("line.separator");

      while ((line = br.readLine()) != null) {
        if (sb != null) {
          sb.append(line).append(newline);
        }
        if (out != null) {
          // The line is encoded with the platform default charset, and the reader above decodes
          // the same way.
          out.write((line + newline).getBytes());
        }
      }
    } catch (Exception ex) {
      // Any failure ends the reading and is logged only at debug level.
      logger.debug("Problem reading stream '" + name + "', enable trace log to display stream content.", ex);
    } finally {
      // Only the input stream is closed here. The output stream is left open for the caller.
      IOUtil.closeQuietly(in);
    }
  }

  /**
   * Gets the string.
   *
   * @return the string
   */
  public String getString() {
    // Read this after the thread has finished; before that the text may be partial.
    return sb != null ? sb.toString() : "stream-not-captured";
  }
}
