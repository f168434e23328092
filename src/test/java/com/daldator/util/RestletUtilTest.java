/*
 * Turns a Restlet Form into a URL query string with form encoding, so a space becomes + and &
 * becomes %26, while a null value leaves nothing after the equals sign.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.restlet.data.Form;
import org.restlet.data.Parameter;

public class RestletUtilTest {

  @Test
  public void formAsQueryString() {
    Form form = new Form();
    form.add(new Parameter("q", "a b&c"));
    form.add(new Parameter("empty", null));
    assertEquals("q=a+b%26c&empty=", RestletUtil.getFormAsQueryString(form));
    // An empty form gives an empty string, but a null form gives null.
    assertEquals("", RestletUtil.getFormAsQueryString(new Form()));
    assertNull(RestletUtil.getFormAsQueryString(null));
  }
}
