package com.daldator.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Wraps a ServletInputStream within another ServletInputStream to count the number of bytes read. Allow to
 * monitor a file upload through the percentage stored in the session.
 * 
 * 
 */
public class CachedServletInputStream extends ServletInputStreamWrapper {

  private static final Logger            LOG               = Logger.getLogger(CachedServletInputStream.class);

  public static final String             PERCENT           = CachedServletInputStream.class.getName()
                                                               + "_PERCENT";

  private HttpSession                    session;

  private int                            totalSize;

  private int                            _totalRead;

  /**
   * The stream containing a copy of the input stream
   */
  private ByteArrayOutputStream          _cachedBytes      = new ByteArrayOutputStream();

  /**
   * Constructs a stream wrapper for the input stream of a request
   * 
   * @param request
   *          The request whose stream is being wrapped.
   * @throws IOException
   *           io exception
   */
  public CachedServletInputStream(HttpServletRequest request) throws IOException {
    super(request.getInputStream());
    // getSession() creates a session if the request has none, so progress can always be stored.
    session = request.getSession();
    totalSize = request.getContentLength();
  }

  /**
   * Each call returns a fresh stream starting at the first byte, holding only the bytes read
   * through this wrapper so far.
   */
  public ServletInputStream getCachedInputStream() {
    return new ByteArrayServletInputStreamWrapper(new ByteArrayInputStream(_cachedBytes.toByteArray(),
                                                                           0,
                                                                           _cachedBytes.size()));
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int read = super.read(buffer, offset, length);
    if (read > 0) {
      _totalRead += read;
      // The product is computed in long so that large uploads do not overflow int; 512 of 2048
      // bytes gives 25. A zero content length reports 0.
      int percent = totalSize > 0 ? (int) (_totalRead * 100L / totalSize) : 0; // Compute the percentage of the data read

      if (LOG.isDebugEnabled()) {
        LOG.debug(read + "/" + _totalRead + "=" + percent);
      }
      // getContentLength() is -1 when the length is unknown, and then nothing is cached, so
      // getCachedInputStream() replays an empty stream.
      if (totalSize > 0) {
        // Write only if we know the content length
        _cachedBytes.write(buffer, offset, read);
      }
      // The session attribute is rewritten only when the percentage differs from the last stored
      // value, which may be left from an earlier upload in the same session.
      Integer att = (Integer) session.getAttribute(PERCENT);
      
      // Avoid to save to the session too many times
      if((att == null) || (percent != att.intValue())) {
        session.setAttribute(PERCENT, new Integer(percent));
      }
     
      return read;
    } else {
      return read;
    }
  }

}
