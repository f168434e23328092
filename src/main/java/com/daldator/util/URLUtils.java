package com.daldator.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Utility related to URLs
 */
public final class URLUtils {
  
  private static final Logger LOG = Logger.getLogger(URLUtils.class);
  
  private URLUtils() {
  }
  
  private static Pattern absoluteUrlPattern = Pattern.compile("^(?:[a-zA-Z]{2,10}:)?//[^/\\\\].*");
  
  /**
   * Tells if the specified url is absolute (from network protocol)
   * 
   * @return true if the url is absolute, false otherwise
   */
  public static boolean isAbsoluteUrl(String url) {
    return url != null && absoluteUrlPattern.matcher(url).matches();
  }
  
  /**
   * Parses the query string from given url.
   * 
   * Hash (#) is allowed in the url, in which case query string is everything between first
   * question mark and first following hash (or end of string if not following hash).
   * 
   * @param url
   *          the url to parse query string from
   * @return a map containing each parameter name as key, with its corresponding string array of
   *         values
   */
  public static Map<String, String[]> parseUrlQueryString(String url) {
    if (url == null) {
      return new HashMap<>(0);
    }
    
    String querystring = url;
    int whashpos = querystring.indexOf("#");
    if (whashpos >= 0) {
      querystring = querystring.substring(0, whashpos);
    }
    int wpos = querystring.indexOf('?');
    if (wpos >= 0) {
      querystring = querystring.substring(wpos + 1);
    }
    
    Map<String, List<String>> tmpResult = new HashMap<>();
    String[] params = querystring.split("\\&");
    for (String param : params) {
      String[] result = param.split("=", 2);
      if (result.length == 2) {
        String key = ServletUtil.decodeURL(result[0]);
        String value = ServletUtil.decodeURL(result[1]);
        List<String> values = tmpResult.get(key);
        if (values == null) {
          values = new ArrayList<>();
          tmpResult.put(key, values);
        }
        values.add(value);
      }
    }
    
    Map<String, String[]> finalResult = new HashMap<>(tmpResult.size());
    for (Map.Entry<String, List<String>> e : tmpResult.entrySet()) {
      String key = e.getKey();
      List<String> values = e.getValue();
      finalResult.put(key, values.toArray(new String[values.size()]));
    }
    return finalResult;
  }
  
  /**
   * Parses the query string from given url and returns a JSON string representing that query
   * 
   * <p>
   * Each parameter name is written as key, with its corresponding string array of values. The JSON
   * string is written as {"param1": [value1, value2], "param2": [value1]}.
   * </p>
   * <p>
   * Note: this method might return null if JSON serialization fails.
   * </p>
   * 
   * @param url
   *          the url to parse query string from
   * @return the JSON string containing the map of params&values from given url query string. Might
   *         be null if serialization failed
   */
  public static String parseUrlQueryStringAsJson(String url) {
    return parseUrlQueryStringAsJson(url, null);
  }
  
  /**
   * Same as {@link #parseUrlQueryStringAsJson(String)}, but it allows to modify resulting query
   * strings map before it is serialized in JSON format (this allows for example to cast values of
   * some specific parameters as float instead of String).
   * 
   * <p>
   * Note: JSON serialization is done by a {@link ObjectMapper} instance, and you should check its
   * documentation for information about supported formats.
   * </p>
   * 
   * @param url
   *          the url to parse query string from
   * @param postProcessingCallback
   *          a closure allowing to change resulting map to serialize in JSON, by casting some
   *          string parameters values for example. If not null, this is directly used as resulting
   *          map to write as JSON, you might check its documentation for information about
   *          supported formats. The returned value must be compatible with the Java
   *          <code>Map&lt;String, Object&gt;</code>) syntax of Java generics.
   * @return the JSON string containing the map of params&values from given url query string. Might
   *         be null if serialization failed
   */
  public static String parseUrlQueryStringAsJson(String url,
      Function<Map<String, String[]>, Map<String, Object>> postProcessingCallback) {
    String json = null;
    try {
      Map<String, String[]> rawParams = parseUrlQueryString(url);
      Map<String, Object> params;
      if (postProcessingCallback != null) {
        params = postProcessingCallback.apply(rawParams);
      } else {
        params = new HashMap<>(rawParams);
      }
      json = new ObjectMapper().writeValueAsString(params);
    } catch (JsonProcessingException ex) {
      LOG.warn("could not parse and serialize as json the query string from URL '" + url + "': "
          + ex.getMessage(), ex);
    }
    return json;
  }
  
  /**
   * Get portion of a <code>String</code> url containing the query string.
   * 
   * @param params
   *          <code>Map</code> containing key-value pairs, each value of Map must be
   *          an array of <code>String</code> values.
   * @param names
   *          names of the parameters to skip
   */
  public static String getQueryString(Map<String, String[]> params, String... names) {
    StringBuilder query = new StringBuilder();
    if (params != null) {
      int count = 0;
      for (Map.Entry<String, String[]> entry : params.entrySet()) {
        String key = entry.getKey();
        // Skip named parameters
        if (contains(key, names)) {
          continue;
        }
        String[] v = removeDuplicateValues(entry.getValue());
        if (v != null && v.length > 0) {
          if (count > 0) {
            query.append("&");
          }
          for (int i = 0; i < v.length; i++) {
            String value = v[i];
            if (i > 0) {
              query.append("&");
            }
            query.append(ServletUtil.encodeURL(key)).append("=").append(value != null ? ServletUtil.encodeURL(value) : "");
          }
          count++;
        }
      }
    }
    return query.toString();
  }
  
  private static boolean contains(String key, String[] names) {
    if (key == null || key.isEmpty() || names == null || names.length == 0) {
      return false;
    }
    for (String name : names) {
      if (name.equals(key)) {
        return true;
      }
    }
    return false;
  }
  
  private static String[] removeDuplicateValues(String[] values) {
    if (values != null && values.length > 1) {
      List<String> l = new ArrayList<>();
      for (String value : values) {
        if (!l.contains(value)) {
          l.add(value);
        }
      }
      return l.toArray(new String[0]);
    }
    return values;
  }
  
  /**
   * Build a String url given a String host and an Map of key-value pairs to serialize into the
   * query string.
   * <p>
   * Notes:
   * <ul>
   * <li>If any conflict exists with parameters from the specified url host, then the ones from
   * specified values map take priority if any. Conflicting parameters are then overridden, and
   * fully removed from the query string if the corresponding value string array is empty.</li>
   * <li>Hash sign (#) is correctly supported in host url: parameters will be inserted between
   * question mark and hash</li>
   * </ul>
   * 
   * @param host
   *          absolute or relative URL specifying the host (if null, then empty string is used)
   * @param values
   *          map containing key-value pairs to serialize into the query string
   * @return the new url
   */
  public static String buildUrl(String host, Map<String, String[]> values) {
    Map<String, String[]> params = new TreeMap<>();
    
    // Put current params if any
    Map<String, String[]> currentParams = URLUtils.parseUrlQueryString(host);
    if (currentParams != null) {
      params.putAll(currentParams);
    }
    
    if (values != null) {
      params.putAll(values);
    }
    
    List<String> namesToRemove = new ArrayList<>();
    for (Map.Entry<String, String[]> entry : params.entrySet()) {
      String key = entry.getKey();
      String[] value = entry.getValue();
      if (params.containsKey(key) && (value == null || value.length == 0)) {
        namesToRemove.add(key);
      }
    }
    
    // Compute query string and URL anchor ones
    String wHost = host != null ? host : "";
    String wQueryString = null;
    String wUrlRef = null;
    int interrogationMarkPos = wHost.indexOf("?");
    int hashMarkPos = wHost.indexOf("#");
    
    // Compute URL anchor if any
    if (hashMarkPos >= 0) {
      wUrlRef = wHost.substring(hashMarkPos + 1);
    }
    
    // Skip existing query (not in conflict by parameters from values)
    String actionRef;
    if (interrogationMarkPos >= 0) {
      actionRef = wHost.substring(0, interrogationMarkPos);
    } else if (hashMarkPos >= 0) {
      actionRef = wHost.substring(0, hashMarkPos);
    } else {
      actionRef = wHost;
    }
    
    // Serialize merged params
    wQueryString = URLUtils.getQueryString(params, namesToRemove.toArray(new String[0]));
    
    if (wQueryString != null && wQueryString.length() > 0) {
      actionRef += "?" + wQueryString;
    }
    
    // Append URL anchor if any
    if (wUrlRef != null) {
      actionRef += "#" + wUrlRef;
    }
    
    return actionRef;
  }
  
}
