package com.daldator.servlet.http;

/**
 * A request built outside any servlet container, for instance to run the browser detection on a
 * given User-Agent. Headers, attributes, URI and remote host are held by the Spring mock it
 * extends.
 */
public class MockHttpServletRequest extends org.springframework.mock.web.MockHttpServletRequest {
}
