/*
 * Fetches a URL's body as a UTF-8 string over HttpURLConnection and keeps a session cookie across
 * calls. connect() opens the connection and records the response code. getContents() calls
 * connect(), copies the body into memory and disconnects. The cookie taken from the first
 * Set-Cookie header is sent on each later request made by the same instance.
 */
package com.daldator.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class HttpClient {
  
  public static final String REVISION = "$Revision: 118093 $";

  private static final Logger logger = Logger.getLogger(HttpClient.class);

  public static final String SET_COOKIE = "Set-Cookie";
  public static final String JSESSSIONID = "JSESSIONID=";
  
  protected HttpURLConnection connection = null;
  protected String cookie = null;
  protected int responseCode = HttpURLConnection.HTTP_OK;
  
  public boolean connect(String url) {
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setDoInput(true);
      connection.setDoOutput(true);
		  connection.setUseCaches(false);
			if (cookie != null) {
			  connection.setRequestProperty("Cookie", cookie);
			}
			
      // Asking for the response code sends the request; a cookie is captured only while none is
      // held, so later Set-Cookie values are ignored.
      responseCode = connection.getResponseCode();
			if (cookie == null) {
			  cookie = readCookie();
			}
    } catch (Exception e) {
      logger.warn("An exception occured while initializing connection to URL " + url, e);
      return false;
    }
    
    if (responseCode != HttpURLConnection.HTTP_OK) {
      if (logger.isDebugEnabled()) {
        logger.debug("HTTP response code: "+responseCode);
      }
      connection.disconnect();
      return false;
    }
    return true;
  }
  
  public String getContents(String url) {
    if (!connect(url)) {
      return null;
    }
    
  	String res = null;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
	    IOUtil.copy(connection.getInputStream(), os);
			// The body is decoded as UTF-8 whatever charset the server declares; on a read failure
			// null is returned.
			res = os.toString("UTF-8");
		} catch(IOException e) {
      logger.warn("An exception occured while retrieving content from url " + url, e);
    }
    connection.disconnect();   

    return res;
  }
  
  public String readCookie() throws IOException {
    return connection.getHeaderField(SET_COOKIE);
  }

}
