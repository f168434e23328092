package com.daldator.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

public class ServletUtil {

  public static final String REVISION = "$Revision: 111286 $";

  private static final Logger logger = Logger.getLogger(ServletUtil.class);

  private ServletUtil() {}

  /////////////////////////////////////////////////////
  //
  //   Alternate implementation
  //
  /////////////////////////////////////////////////////
  
  public interface ServletUtilAlternate {
    /**
     * Each method may return null to make the caller build the URL itself.
     */
    public String getUrlWithUpdatedParams(HttpServletRequest request, String[] names, String[] values, String[] notStartWith, boolean htmlAmp);
    public String getAbsUrlWithUpdatedParams(HttpServletRequest request, String[] names, String[] values, String[] notStartWith, boolean htmlAmp);
    public String getUrlWithAddedParam(HttpServletRequest request, String param, String value, boolean htmlAmp);
    public String getUrl(HttpServletRequest request, boolean htmlAmp);
    public String getUrlWithUpdatedParams(String servletPath,Map allParams,String[] names,String[] values,String[] notStartWith,boolean htmlAmp);
  }

  /**
   * One implementation is shared by all requests, and passing null restores the built-in
   * behaviour.
   */
  private static ServletUtilAlternate alternateImpl = null;
  
  public static void setAlternateImpl(ServletUtilAlternate impl) { alternateImpl = impl; }

  public static ServletUtilAlternate getAlternateImpl() { return alternateImpl; }
  
  /////////////////////////////////////////////////////
  //
  //   backupAttribute()
  //   restoreAttribute()
  //
  /////////////////////////////////////////////////////

  public static void backupAttribute(PageContext pageContext, String key) {
    // Nothing is saved when the request attribute is absent, so a later restoreAttribute() leaves
    // it absent. The backup is kept in page scope under key + "_backup".
    Object value = pageContext.getRequest().getAttribute(key);
    if (value == null) {
      pageContext.removeAttribute(key + "_backup", PageContext.PAGE_SCOPE);
      return;
    }
    pageContext.setAttribute(key + "_backup", value, PageContext.PAGE_SCOPE);
  }

  /**
   * With no backup the request attribute is removed. Under the servlet API, setting it to null
   * afterwards also means removal, so it stays absent.
   */
  public static void restoreAttribute(PageContext pageContext, String key) {
    Object value = pageContext.getAttribute(key + "_backup", PageContext.PAGE_SCOPE);
    if (value == null) {
      pageContext.getRequest().removeAttribute(key);
    }
    pageContext.getRequest().setAttribute(key, value);
  }
  

  /////////////////////////////////////////////////////
  //
  //   getBaseUrl()
  //   getResourcePath()
  //   getServletPath()
  //   getUrl()
  //   getUrlWithAddedParam()
  //
  /////////////////////////////////////////////////////

  /**
   * <p>Return the base URL for the given request: "SCHEME://HOST[:PORT]/CONTEXT/"
   *
   * Examples:
   * <ul>
   * <li> "http://www.foo.example/"  </li>
   * <li> "http://www.foo.example:8080/"
   * <li> "http://203.0.113.4:8080/jcms/"
   * <li> "https://203.0.113.4:8443/jcms/"
   * </ul>
   * <p>
   * Note: the result always terminates with a slash.
   */
  public static String getBaseUrl(HttpServletRequest request) {
    // A non-empty "baseUrl" attribute overrides everything. Otherwise the computed value is cached
    // for the rest of the request under "SU.getBaseUrl".
    String baseUrl = (String)request.getAttribute("baseUrl"); // backward compatible
    if (Util.notEmpty(baseUrl)) {
      return baseUrl;
    }
    
    baseUrl = (String)request.getAttribute("SU.getBaseUrl");
    if (baseUrl != null) {
      return baseUrl;
    }

    StringBuffer buff = new StringBuffer(URL_INIT_SIZE);
    buff.append(request.getScheme() + "://");
    buff.append(request.getServerName());
    if ((request.getServerPort() != 80 && "http".equals(request.getScheme())) ||
        (request.getServerPort() != 443 && "https".equals(request.getScheme()))) {
      buff.append(':');
      buff.append(request.getServerPort());
    }
    buff.append(request.getContextPath());
    buff.append("/");
    baseUrl = buff.toString();
    
    request.setAttribute("SU.getBaseUrl", baseUrl);
    return baseUrl;
  }

  /**
   * <p>Return the contextPath for the request.</p>
   * 
   * This is similar to {@link #getBaseUrl(HttpServletRequest)} except it returns
   * the context path (ie "/jcms") and not an absolute URL. 
   */
  public static String getContextPath(HttpServletRequest request) {
    // The "contextPath" attribute overrides the container value, independently of the "baseUrl"
    // override used by getBaseUrl().
    String contextPath = (String) request.getAttribute("contextPath");
    if (contextPath != null) {
      return contextPath;
    }
    return request.getContextPath();
  }

  /**
   * Return the name of the JSP file being invoked, without its directory.
   */
  public static String getJsp(HttpServletRequest request) {
    String servletPath = getServletPath(request);
    // "/jcms/x.jsp" gives "x.jsp". A path without '/' is returned whole, and a null path gives "".
    return servletPath != null ? servletPath.substring(servletPath.lastIndexOf("/") + 1) : "";
  }

  /**
   * <p>
   * Return the resource path, i.e. the servlet (or JSP) path as well as the
   * path info, but without the base URL. In most cases, this will be the same
   * as the servlet path. For example: "jcms/XYZ.jsp"
   * <p>
   * Note: the result does not start with a slash.
   */
  public static String getResourcePath(HttpServletRequest request) {
    String str = "";
    String servletPath = getServletPath(request);
    if (servletPath != null) {
      str = servletPath;
    }
    String pathInfo = getPathInfo(request);
    if (pathInfo != null) {
      str += pathInfo;
    }
    // Every leading slash is skipped: servlet path "/x.jsp" with path info "/a" gives "x.jsp/a",
    // and "//x.jsp" gives "x.jsp". nbStartSlash stays -1 when the string is empty or does not
    // start with '/'.
    int nbStartSlash = -1;
    int i = 1;
    while (str.length() >= i && str.charAt(i - 1) == '/') {
      nbStartSlash = i;
      i++;
    }
    if (nbStartSlash != -1) {
      return str.substring(nbStartSlash);
    }
    return str;
  }

  /**
   * Get the original servlet path
   */
  public static String getServletPath(HttpServletRequest request) {

    // 1. Under Tomcat, the original servletPath is available with attribute
    // When using forward, getServletPath returns the call URL
    if (containsAttribute(request, "javax.servlet.forward.servlet_path")) {
      return (String) request.getAttribute("javax.servlet.forward.servlet_path");
    }

    // 2. If not, getServletPath is still the best
    return request.getServletPath();

  }

  /**
   * Get the original path Info
   */
  public static String getPathInfo(HttpServletRequest request) {

    // 1. Under Tomcat, the original path info is available with attribute
    // When using forward, getPathInfo returns the call URL
    if (containsAttribute(request, "javax.servlet.forward.path_info")) {
      return (String) request.getAttribute("javax.servlet.forward.path_info");
    }

    // 2. Return the default PathInfo
    return request.getPathInfo();

  }

  /**
   * Get the original query string, whether it comes from a redirection or create in the browser.
   */
  private static String getOriginalQueryString(HttpServletRequest request) {

    // 1. Check forwarded query string
    // When using forward, getQueryString returns the call URL
    if (containsAttribute(request, "javax.servlet.forward.query_string")) {
      return (String) request.getAttribute("javax.servlet.forward.query_string");
    }

    // 2. If not, getQueryString is still the best
    return request.getQueryString();
  }

  /**
   * Checks if a given attribute is available in the request. Will return false if the attribute name is
   * null.
   */
  private static boolean containsAttribute(HttpServletRequest request, String attrName) {
    if (attrName == null) {
      return false;
    }
    return request.getAttribute(attrName) != null;
  }

  public static String getUrl(HttpServletRequest request) {
    return getUrl(request, true);
  }

  /**
   * Rebuild the current result of the current URL from request data (like servlet path, path info, query
   * string etc...)
   */
  public static String getUrl(HttpServletRequest request, boolean htmlAmp) {
    // The result is cached for the request, separately for each separator style, so later calls in
    // the same request return the first result.
    String url = (String) request.getAttribute(htmlAmp ?  "SU.getUrl.amp" : "SU.getUrl");
    if (url != null) {
      return url;
    }
    
    // A null from the alternate implementation falls back to the built-in construction, and either
    // result is cached.
    if (alternateImpl != null) {
      url = alternateImpl.getUrl(request, htmlAmp);
    }
    
    if (url == null) {
      StringBuffer buff = new StringBuffer(URL_INIT_SIZE);
      buff.append(getBaseUrl(request));
      buff.append(getResourcePath(request));
      String query = getQueryString(request, htmlAmp);
      if (query != null && query.length() > 0) {
        buff.append("?");
        buff.append(query);
      }
      url = buff.toString();
    }
    
    request.setAttribute(htmlAmp ?  "SU.getUrl.amp" : "SU.getUrl", url);
    return url;
  }

  /**
   * Return the URL to go in case of cancel action
   */
  public static String getOriginalUrl(HttpServletRequest request) {
    // The Referer header is used when present; the fallback URL uses plain '&' separators.
    String referer = request.getHeader("Referer");
    if (Util.notEmpty(referer)) {
      return referer;
    } else {
      return getUrl(request, false);
    }
  }

  /**
   * Return the query string of the current request but add added parameters in back-end or front-end
   * forward mode
   */
  public static String getQueryString(HttpServletRequest request, boolean htmlAmp) {
    String query = (String) request.getAttribute(htmlAmp ? "SU.getQueryString.amp" : "SU.getQueryString");
    if (query != null) {
      return query;
    }
    
    // With no names, values or filters, this rebuilds every current parameter in the ordered
    // sequence, including any posted ones the container reports. An empty result is "", not null.
    query = getUpdatedParams(request, null, null, (String[]) null, htmlAmp);
    query = Util.getString(query, "");
    // Remove ? added by getUpdatedParams()
    if (query.length() > 0 && query.charAt(0) == '?') {
      query = query.substring(1, query.length());
    }
    
    request.setAttribute(htmlAmp ? "SU.getQueryString.amp" : "SU.getQueryString", query);
    return query;
  }

  /**
   * Rebuild url of the current request with additional parameter
   */
  public static String getUrlWithAddedParam(HttpServletRequest request, String name, String value) {
    return getUrlWithAddedParam(request, name, value, true);
  }

  /**
   * Rebuild url of the current request with additional parameter
   */
  public static String getUrlWithAddedParam(HttpServletRequest request, String name, String value, boolean htmlAmp) {
    if (alternateImpl != null) {
      String url = alternateImpl.getUrlWithAddedParam(request, name, value, htmlAmp);
      if (url != null) {
        return url;
      }
    }
    
    // The result is relative: it has neither base URL nor leading slash.
    StringBuffer buff = new StringBuffer(URL_INIT_SIZE);
    String resourcePath = getResourcePath(request);
    buff.append(resourcePath);

    String query = getQueryString(request, htmlAmp);
    boolean hasQuery = query != null && query.length() != 0;
    if (hasQuery) {
      buff.append("?");
      buff.append(query);
    }

    // The pair is added only when both name and value are non-null. It is appended even when a
    // parameter of that name already exists.
    if (name != null && value != null) {
      buff.append(hasQuery ? (htmlAmp ? "&amp;" : "&") : "?");
      buff.append(ServletUtil.encodeURL(name));
      buff.append('=');
      buff.append(ServletUtil.encodeURL(value));
    }

    return buff.toString();
  }

  /////////////////////////////////////////////////////
  //
  //   getUrlWithUpdatedParams()
  //   getUpdatedParams()
  //
  /////////////////////////////////////////////////////

  /**
   * Same as getUrlWithUpdatedParams except the given parameters are removed
   */
  public static String getUrlWithRemovedParams(HttpServletRequest request, String names[], boolean htmlAmp) {
    // An array of nulls of the same length passes the names/values size check and removes every
    // listed parameter.
    String values[] = null;
    if (names != null) {
      values = new String[names.length];
    }
    return getUrlWithUpdatedParams(request, names, values, (String[]) null, htmlAmp);
  }

  /**
   * Same as getUrlWithUpdatedParams for a single parameter
   */
  public static String getUrlWithUpdatedParam(HttpServletRequest request, String name, String value) {
    return getUrlWithUpdatedParams(request, new String[] { name }, new String[] { value });
  }

  /**
   * Same as getAbsUrlWithUpdatedParams except null values remove the parameters
   */
  public static String getAbsUrlWithRemovedParams(HttpServletRequest request, String[] names) {
    String[] values = null;
    if (names != null) {
      values = new String[names.length];
    }
    return getAbsUrlWithUpdatedParams(request, names, values);
  }

  /**
   * Same as getAbsUrlWithUpdatedParams for a single parameter
   */
  public static String getAbsUrlWithUpdatedParam(HttpServletRequest request, String name, String value) {
    return getAbsUrlWithUpdatedParams(request, new String[] { name }, new String[] { value });
  }

  /**
   * Return a URL pointing to the current resource path and updated with values of the current request. Null
   * values delete the parameters.
   * 
   * @see #getUpdatedParams(HttpServletRequest, String[], String[])
   */
  public static String getUrlWithUpdatedParams(HttpServletRequest request, String names[], String values[]) {
    return getUrlWithUpdatedParams(request, names, values, (String[]) null);
  }

  public static String getAbsUrlWithUpdatedParams(HttpServletRequest request, String names[], String values[]) {
    return getAbsUrlWithUpdatedParams(request, names, values, (String[]) null);
  }

  /**
   * Same as getUrlWithUpdatedParams, parameters whose name contains "notStartWith" will not be in result URL
   */
  public static String getUrlWithUpdatedParams(HttpServletRequest request, String names[], String values[], String notStartWith) {
    return getUrlWithUpdatedParams(request, names, values, new String[] { notStartWith });
  }

  public static String getUrlWithUpdatedParams(HttpServletRequest request, String names[], String values[], String[] notStartWith) {
    return getUrlWithUpdatedParams(request, names, values, notStartWith, true);
  }
  
  public static String getUrlWithUpdatedParams(HttpServletRequest request, String names[], String values[], String[] notStartWith, boolean htmlAmp) {
    if (alternateImpl != null) {
      String url = alternateImpl.getUrlWithUpdatedParams(request, names, values, notStartWith, htmlAmp);
      if (url != null) {
        return url;
      }
    }
    
    String path = getResourcePath(request);
    Map params = getOrderedParameterMap(request);
    return getUrlWithUpdatedParams(path, params, names, values, notStartWith, htmlAmp);
  }

  public static String getUrlWithUpdatedParams(String servletPath, Map<String, String[]> allParams, String names[], String values[], String[] notStartWith, boolean htmlAmp) {
    if (alternateImpl != null) {
      // The alternate implementation is asked again here. When the request overload gets null from
      // it, it is called a second time with the path and parameter map.
      String url = alternateImpl.getUrlWithUpdatedParams(servletPath, allParams, names, values, notStartWith, htmlAmp);
      if (url != null) {
        return url;
      }
    }

    // Compute resulting URL
    StringBuffer buff = new StringBuffer(URL_INIT_SIZE);
    buff.append(servletPath);
    appendUpdatedParams(buff,allParams,names,values,notStartWith, htmlAmp);
    return buff.toString();
  }
  
  public static String getAbsUrlWithUpdatedParams(HttpServletRequest request, String names[], String values[], String notStartWith) {
    return getAbsUrlWithUpdatedParams(request, names, values, new String[] { notStartWith });
  }

  public static String getAbsUrlWithUpdatedParams(HttpServletRequest request, String names[], String values[], String notStartWith[]) {
    return getAbsUrlWithUpdatedParams(request, names, values, notStartWith, true);
  }
  public static String getAbsUrlWithUpdatedParams(HttpServletRequest request, String names[], String values[], String notStartWith[], boolean htmlAmp) {
    if (alternateImpl != null) {
      String url = alternateImpl.getAbsUrlWithUpdatedParams(request, names, values, notStartWith, htmlAmp);
      if (url != null) {
        return url;
      }
    }

    // Compute resulting URL
    StringBuffer buff = new StringBuffer(URL_INIT_SIZE);
    buff.append(getBaseUrl(request));
    buff.append(getResourcePath(request));
    appendUpdatedParams(buff,request,names,values,notStartWith,htmlAmp);
    return buff.toString();
  }

  /**
   * getUpdatedParams(request, names, values, (String[]) null, true);
   * 
   * @see #getUpdatedParams(HttpServletRequest request, String[] names, String[] values, String[] notStartWith, boolean htmlAmp)
   */
  public static String getUpdatedParams(HttpServletRequest request, String names[], String values[]) {
    return getUpdatedParams(request, names, values, (String[]) null);
  }

  /**
   * @param names are the names of parameters to add (or to update if they exist in request), null can be passed 
   * @param values are the related values, null can be passed 
   * @param notStartWith parameters whose name contains this string will not be included in the result, null can be passed 
   *
   * Return a String containing request parameters updated with names and values params, 
   * parameters are separated by '&amp;'.
   */
  public static String getUpdatedParams(HttpServletRequest request, String names[], String values[], String notStartWith) {
    return getUpdatedParams(request, names, values, new String[] { notStartWith });
  }

  /**
   * @param names are the names of parameters to add (or to update if they exist in request), null can be passed 
   * @param values are the related values, null can be passed 
   * @param notStartWith parameters whose name contains one of the items of this array will not be included in the result, null can be passed 
   *
   * Return a String containing request parameters updated with names and values params, 
   * parameters are separated by '&amp;'.
   */
  public static String getUpdatedParams(HttpServletRequest request, String names[], String values[], String[] notStartWith) {
    return getUpdatedParams(request, names, values, notStartWith, true);
  }

  public static String getUpdatedParams(HttpServletRequest request, String names[], String values[], String notStartWith[], boolean htmlAmp) {
    StringBuffer buff = new StringBuffer(URL_INIT_SIZE);
    appendUpdatedParams(buff, request, names, values, notStartWith, htmlAmp);
    return buff.toString();
  }

  private static void appendUpdatedParams(StringBuffer buff, HttpServletRequest request, String names[],
                                          String values[], String[] notStartWith, boolean htmlAmp) {
    Map params = getOrderedParameterMap(request);
    appendUpdatedParams(buff, params, names, values, notStartWith, htmlAmp);
  }

  /**
   * Append "?" followed by the encoded parameters of params to buff.
   * Parameters listed in names are replaced by the related non null values,
   * parameters whose name contains one of the items of notStartWith are skipped.
   * Parameters are separated by "&amp;" if htmlAmp is true, "&" otherwise.
   *
   * @param buff reference to the StringBuffer that is being updated
   * @param params Map containing the initials request parameters, this map can be an ordered map of parameters
   * @param names are the names of parameters to add (or to update if they exist in request), null can be passed
   * @param values are the related values, null can be passed; a null value removes the parameter
   * @param notStartWith parameters whose name contains one of the items of this array will not be included in the result, null can be passed
   * @param htmlAmp whether to use "&amp;" as separator
   * @throws IllegalArgumentException if names and values are not of the same size
   */
  private static void appendUpdatedParams(StringBuffer buff,
      Map params,
      String names[],
      String values[],
      String[] notStartWith,
      boolean htmlAmp) {
    // names and values must both be null or have the same length. A null entry in values means
    // "remove this parameter".
    if ((names == null && values != null )
        || (names != null && (values == null || values.length != names.length))) {
      throw new IllegalArgumentException("Arguments 'names' and 'newValues' MUST be arrays of same size (or both null)");
    }

    buff.append("?");
    Map.Entry entry;
    entries: for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
      entry = (Map.Entry) iter.next();
      String key = (String) entry.getKey();

      // Every existing parameter listed in names is dropped here, whatever its new value. The
      // replacement, if any, is appended after all kept parameters, so an updated parameter moves
      // to the end of the query.
      for (int i = 0; names != null && i < names.length; i++) {
        if (key.equals(names[i])) {
          continue entries;
        }
      }
      // This is a substring test, not a prefix test: with notStartWith {"tab"}, both "tab1" and
      // "mytab" are dropped.
      for(int i = 0; notStartWith != null && i < notStartWith.length; i++) {
        if (notStartWith[i] != null && key.indexOf(notStartWith[i]) >= 0) {
          continue entries;
        }
      }

      String paramValues[] = (String[]) entry.getValue();
      // A multi-valued parameter is written once per value, e.g. "a=1&amp;a=2".
      for (int j = 0; j < paramValues.length; j++) {
        buff.append(ServletUtil.encodeURL(key))
        .append("=")
        .append(ServletUtil.encodeURL(paramValues[j]))
        .append(htmlAmp ? "&amp;": "&");
      }
    } // end for

    for (int i = 0; names != null && i < names.length; i++) {
      if (values[i] == null || names[i] == null) {
        // Remove param
        continue;
      }
      buff.append(ServletUtil.encodeURL(names[i]))
      .append("=")
      .append(ServletUtil.encodeURL(values[i]))
      .append(htmlAmp ? "&amp;": "&");
    }
    
    // Every pair is followed by a separator, so the trailing one is cut, or the lone "?" when
    // nothing was written. "?a=1&amp;" becomes "?a=1" and "?" becomes "".
    char last = ' ';
    if (buff.length() > 0) {
      last = buff.charAt(buff.length() - 1);
    }
    if (last == '?' || last == '&') {
      buff.setLength(buff.length() - 1);
    } 
    else if (htmlAmp && buff.length() > 4) {
      // Reached only when the last character is not '&'. With htmlAmp the buffer can then end with
      // the five characters "&amp;".
      if (buff.charAt(buff.length() - 5) == '&' && buff.charAt(buff.length() - 4) == 'a' 
        && buff.charAt(buff.length() - 3) == 'm' && buff.charAt(buff.length() - 2) == 'p' 
        && buff.charAt(buff.length() - 1) == ';') {
        buff.setLength(buff.length() - 5);
      }
    }
  }

  /**
   * Remove trailing characters that were added by appendUpdatedParams(StringBuffer, HttpServletRequest, String[], String[], String[], boolean htmlAmp)
   */
  public static String removeTrailingChars(String uri) {
    // Only one trailing '?' or '&' is removed; a trailing "&amp;" is kept.
    if (uri == null || uri.length() == 0) {
      return uri;
    }

    char last = uri.charAt(uri.length() - 1);
    if (last == '?' || last == '&') {
      // Remove extra ? or &
      return uri.substring(0, uri.length() - 1);
    }
    return uri;
  }

  /**
   * Unescape ampersands in text.
   */
  public static String unescapeAmpersand(String text) {
    return Util.replaceAll(text, "&amp;", "&");
  }

  /**
   * Escape ampersands.
   */
  public static String escapeAmpersand(String text) {
    if (text == null) {
      return null;
    }

    // An '&' is escaped only when it is not preceded by '&' or whitespace, and not followed by
    // '&', whitespace, or one to eight characters (no quote or ';') that end in ';'. "a&b" gives
    // "a&amp;b", while "&amp;", "&#38;" and "a & b" are left unchanged.
    return text.replaceAll("(?<![&\\s])&(?!(?:[&\\s]|[^\";]{1,8};))", "&amp;");
  }

  /////////////////////////////////////////////////////
  //
  //   URL ENCODER/DECODER
  //
  /////////////////////////////////////////////////////

  private static final int MAX_DECODED_URL_CACHED_NBR = 500;
  
  public static String decodeURL(String str) {
    try {
      // get and put are separate synchronized calls, so two threads may decode the same string at
      // once; both store the same result. Malformed input such as "%zz" makes URLDecoder throw
      // IllegalArgumentException, which is logged. Null is then returned and nothing is cached.
      String s = decodedURLCacheMap.get(str);
      if (s == null) {
        s = URLDecoder.decode(str, "UTF-8");
        decodedURLCacheMap.put(str, s);
      }
      return s;
    } catch (UnsupportedEncodingException e) {
      logger.error(e, e);
    } catch (IllegalArgumentException e) {
      logger.error(e, e);
    }
    return null;
  }
  
  // LRU cache of decoded URLs
  private static final Map<String, String> decodedURLCacheMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(MAX_DECODED_URL_CACHED_NBR , .75F, true) {
    // The access-order flag (third constructor argument) makes this an LRU map: once more than 500
    // entries are held, the least recently read one is evicted.
    @Override
    public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
      return size() > MAX_DECODED_URL_CACHED_NBR;
    }
  });

  private static final int MAX_ENCODED_URL_CACHED_NBR = 2000;
  
  /**
   * Spaces become '+' and reserved characters are percent-encoded as UTF-8, e.g. "a b&c" gives
   * "a+b%26c". A failure is logged, null is returned and nothing is cached.
   */
  public static String encodeURL(String s) {
    try {
      String encoded = encodedURLCacheMap.get(s);
      if (encoded == null) {
        encoded = URLEncoder.encode(s, "UTF-8");
        encodedURLCacheMap.put(s, encoded);
      }
      return encoded;
    } catch (UnsupportedEncodingException e) {
      logger.error(e, e);
    } catch (IllegalArgumentException e) {
      logger.error(e, e);
    }
    return null;
  }
  
  // LRU cache of encoded URLs
  private static final Map<String, String> encodedURLCacheMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(MAX_ENCODED_URL_CACHED_NBR , .75F, true) {
      // Same LRU rule as the decode cache, with a limit of 2000 entries.
      @Override
      public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        return size() > MAX_ENCODED_URL_CACHED_NBR;
      }
    });
  
  
  /////////////////////////////////////////////////////
  //
  //   Parameters Order Computing 
  //
  /////////////////////////////////////////////////////

  private static final String REQUEST_ID = "com.daldator.util.ServletUtil.REQUEST_ID";
  
  /**
   * Returns the container map when no ordered map could be stored. The stored ordered map is
   * unmodifiable.
   */
  public static Map<String, String[]> getOrderedParameterMap(HttpServletRequest request) {
    computeOrderedParameters(request);
    Map orderedMap = (Map)request.getAttribute("SU.orderedParameterMap");
    return orderedMap != null ? orderedMap : request.getParameterMap();
  }

  public static Enumeration<String> getOrderedParameterNames(HttpServletRequest request) {
    computeOrderedParameters(request);
    Vector orderedVector = (Vector)request.getAttribute("SU.orderedParameterNamesVector");
    return orderedVector != null ? orderedVector.elements() : request.getParameterNames();
  }
  
  /**
   * Servlet containers promise no order for getParameterMap(), so the order is rebuilt from the
   * original query string, followed by any remaining parameters (such as posted fields) in
   * container order. For "a=1&b=2&a=3" the map holds a -> {1, 3} and then b -> {2}.
   */
  private static void computeOrderedParameters(HttpServletRequest request) {
    Map requestPmap = request.getParameterMap();
    // A stored result is reused only while the container map still has the same number of entries,
    // so a forward that adds parameters triggers a new computation.
    if (Util.toBoolean(request.getAttribute("SU.orderedParametersComputed"), false)) {
      Map orderedMap = (Map)request.getAttribute("SU.orderedParameterMap");
      if (orderedMap != null && orderedMap.size() == requestPmap.size()) {
        return;
      }
    }
    // In jcms-engine
    if (Util.toBoolean(request.getAttribute("com.daldator.jspengine"), false)) {
      return;
    }
    
    Map orderedParamMap = new LinkedHashMap();
    Vector orderedParamVector = new Vector();
    String queryString = getOriginalQueryString(request);
    if (Util.notEmpty(queryString)) {
      List paramQueryString = Util.splitToList(queryString, "&");
      
      Set queryNames = new LinkedHashSet();
      for (Iterator iter = paramQueryString.iterator(); iter.hasNext();) {
        String param = (String) iter.next();
        int pos = param.indexOf("=");
        // Names are taken from the raw query string without URL decoding, so an encoded name may
        // match no container parameter. The sizes then differ below and the container map is used
        // instead. A parameter without "=" keeps its whole text as its name.
        String key = param.substring(0, pos == -1 ? param.length() : pos);
        queryNames.add(key);
      }
      
      for(Iterator iter = queryNames.iterator(); iter.hasNext();) {
        String key = (String)iter.next();
        orderedParamMap.put(key, request.getParameterValues(key));
        orderedParamVector.add(key);
      }
    }
    
    if (Util.notEmpty(requestPmap)) {
      String key;
      String[] values;
      for (Iterator iter = requestPmap.entrySet().iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        key = (String)entry.getKey();
        values = (String[])entry.getValue();
        
        if (orderedParamMap.containsKey(key)) {
          continue;
        }
        orderedParamMap.put(key, values);
        orderedParamVector.add(key);
      }
    }
    
    request.setAttribute("SU.orderedParametersComputed", Boolean.TRUE);
    
    // On a size mismatch nothing is stored, so getOrderedParameterMap() and
    // getOrderedParameterNames() fall back to the container's map and names. Because
    // "SU.orderedParameterMap" stays unset, each later call computes again.
    if (orderedParamMap.size() != requestPmap.size()) {
      // Error !!
      if (!Util.toBoolean(request.getAttribute("SU.orderedParametersError"), false) && logger.isDebugEnabled()) {
        logger.debug("[OrderedParameters] Could not compute ordered parameters correctly, default to AppServer Implementation. Make sure you do not POST data to an action with a querystring. ");
        logger.debug("[OrderedParameters] - AppServer Query String : " + queryString);
        logger.debug("[OrderedParameters] - AppServer Parameter Map : { " + Util.joinMap(requestPmap,  "=>", ", ") + " }");
        logger.debug("[OrderedParameters] - JCMS Ordered Parameter Map : { " + Util.joinMap(orderedParamMap, "=>", ", ") + " }");
      }
      // Set Attribute to avoid logging again for this request.
      request.setAttribute("SU.orderedParametersError", Boolean.TRUE);
      return;
    }
    
    // Save ordered parameter map and names in request attributes
    request.setAttribute("SU.orderedParameterMap", Collections.unmodifiableMap(orderedParamMap));
    request.setAttribute("SU.orderedParameterNamesVector", orderedParamVector);
  }
  
  /**
   * Return a unique identifier for a request. This identifier is stored in the request attribute
   * REQUEST_ID
   * 
   * @return a unique id for this request
   */
  public static String getRequestId(HttpServletRequest request) {
    // Created on the first call and reused for the rest of the request: the request's hash code in
    // hex followed by the current nanoTime.
    String id = (String) request.getAttribute(ServletUtil.REQUEST_ID);
    if (id == null) {
      id = Integer.toHexString(request.hashCode()) + String.valueOf(System.nanoTime());
      request.setAttribute(ServletUtil.REQUEST_ID, id);
    }
    return id;
  }
  
  /////////////////////////////////////////////////////
  //
  //   DOM Id generation
  //
  /////////////////////////////////////////////////////

  public static final String DEFAULT_DOMID_PREFIX = "generateddomid";

  public static final String UNIQUE_DOM_ID_COUNTER = "UNIQUE_DOM_ID_COUNTER";

  private static final char DOM_SEPARATOR = '_';

  /**
   * Return an optional prefix followed by a separator character, the current time in milliseconds and
   * an integer that is incremented once per call for a given request. If prefix is null or empty
   * {@link #UNIQUE_DOM_ID_COUNTER} is used as prefix.
   * 
   * @param request current request, it is used to store an HTTP request attribute
   * @param prefix is an optional String passed to this method in order to inform how to start the identifier.
   *          Default value is <code>null</code>
   * @return a String starting with the optional prefix parameter
   */
  public static String generateUniqueDOMId(HttpServletRequest request, String prefix) {
    if (request == null) {
      return null;
    }
    // The counter is a single element int array stored in the request and incremented in place.
    int counter = 0;
    // Locking on the request keeps concurrent callers from reading the same counter value. The
    // first call stores {1} and uses 0.
    synchronized (request) {
      int[] counterArray = (int[]) request.getAttribute(UNIQUE_DOM_ID_COUNTER);
      if (Util.isEmpty(counterArray)) {
        request.setAttribute(UNIQUE_DOM_ID_COUNTER, new int[] { 1 });
      } else {
        counter = counterArray[0];
        counterArray[0] = counter + 1;
      }
    }
    
    // Time and counter are joined without a separator, e.g. prefix "box" gives "box_" + millis +
    // "0", then "box_" + millis + "1". The default prefix is the text of UNIQUE_DOM_ID_COUNTER.
    return (Util.notEmpty(prefix) ? prefix : UNIQUE_DOM_ID_COUNTER) + DOM_SEPARATOR + System.currentTimeMillis() + counter;
  }
  
  /**
   * Generate a Sorted Set containing size unique DOM ID
   */
  public static SortedSet<String> generateUniqueDOMIdCollection(HttpServletRequest request, String prefix, int size) {
    if (request == null) {
      return null;
    }
    
    // TreeSet orders the ids as strings, so counter 10 sorts before 2 when the millis match. A
    // size of zero or less gives an empty set.
    SortedSet<String> set = new TreeSet<String>();
    for (int i = 0; i < size; i++) {
      set.add(generateUniqueDOMId(request, prefix));
    }
    
    return set;
  }

  /////////////////////////////////////////////////////
  //
  //   toAbsoluteUrl
  //
  /////////////////////////////////////////////////////
  public static String toAbsoluteUrl(HttpServletRequest request, String url) {
    if (request == null || Util.isEmpty(url)) {
      return url;
    }
    boolean isAbsoluteUrl = url.startsWith("//") || url.startsWith("http://") || url.startsWith("https://");
    if (isAbsoluteUrl) {
      return url;  
    }
    return getBaseUrl(request) + url;
  }
  
  /////////////////////////////////////////////////////
  //
  //   URL buffer size
  //
  /////////////////////////////////////////////////////
  
  public static final int URL_INIT_SIZE = 200;

}
