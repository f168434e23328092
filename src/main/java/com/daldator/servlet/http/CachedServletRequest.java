package com.daldator.servlet.http;

import com.daldator.servlet.CachedServletInputStream;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Logger;

/**
 * Wrapper of an HttpServletRequest allowing to cache the request's inputstream to be used later on in another read from the
 * InputStream.
 * 
 * 
 */
public class CachedServletRequest extends HttpServletRequestWrapper {

  private static final Logger          LOG                   = Logger.getLogger(CachedServletRequest.class);

  /**
   * Stays null until the first getInputStream() call.
   */
  private CachedServletInputStream     cachedInputStream     = null;

  private HttpServletRequest           request;

  /**
   * Create a new HttpServletRequestWrapper that wraps the passed in HttpServletRequest.
   * 
   * @param request
   *          The request object to be wrapped.
   */
  public CachedServletRequest(HttpServletRequest request) {
    super(request);
    this.request = request;
  }

  /**
   * Only the first call reads the real request stream. Later calls replay just the bytes that
   * first stream has already consumed.
   */
  @Override
  public ServletInputStream getInputStream() throws IOException {
    if (cachedInputStream == null) {
      LOG.debug("Caching the request inputstream.");
      this.cachedInputStream = new CachedServletInputStream(this.request);
      return cachedInputStream;
    } else {
      LOG.debug("Using the cached inputstream of the request.");
      return cachedInputStream.getCachedInputStream();
    }
  }

}
