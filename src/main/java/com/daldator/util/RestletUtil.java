/*
 * Helpers for Restlet requests: one turns a Form into a query string, the other reads a request's
 * resource URL.
 */
package com.daldator.util;

import org.restlet.data.CharacterSet;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Request;

/**
 * Utilities for Restlet.
 */
public class RestletUtil {

  public static final CharacterSet FORM_CHARACTER_SET = CharacterSet.UTF_8;

  /**
   * Joins the parameters in form order with '&', writing each one as name=value with the value
   * passed through ServletUtil.encodeURL; a null form gives null and an empty form gives an empty
   * string.
   */
  public static String getFormAsQueryString(Form form) {
    if (form == null) {
      return null;
    }
    StringBuilder queryString = new StringBuilder();

    int size = form.size();
    for (int i = 0; i < size; i++) {
      if (i > 0) {
        queryString.append('&');
      }

      Parameter param = form.get(i);
      String paramName = param.getName();
      String value = param.getValue();
      // A null value becomes empty, so paramValue is never null and '=' is always written: a=1
      // followed by b with no value yields a=1&b=.
      String paramValue = (value == null ? "" : value);

      if (paramName != null) {
        queryString.append(paramName);
        if (paramValue != null) {
          queryString.append('=');
          queryString.append(ServletUtil.encodeURL(paramValue));
        }
      }
    }
    return queryString.toString();
  }

  /**
   * @return Request URL
   * @see Request
   */
  public static String getUrl(Request request) {
    return request.getResourceRef().toString();
  }

}
