/*
 * Runs both HTTP client families against one local JDK HttpServer started once for the class: the
 * commons-httpclient 3 methods (getContent, postAndGetContent) and the HttpClient 4 methods (get,
 * post). The /echo route reflects the method, User-Agent and body, so each assertion sees exactly
 * what the client sent; the other routes fix the response charset or return 404. A temporary
 * folder receives downloads, and a system property overrides the connection timeout for one check.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class HttpClientUtilsTest {

  private static HttpServer server;
  private static String base;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** /echo answers "METHOD|User-Agent|body"; /latin answers "été" in ISO-8859-1; /plain UTF-8 with no charset; others 404. */
  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the system pick a free port, and base reads the real one back after start.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      byte[] body;
      int status = 200;
      if (path.equals("/echo")) {
        // The request body is read whole before replying, so a POST's form data appears in the
        // echo.
        String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        body = (ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("User-Agent") + "|" + in)
            .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
      } else if (path.equals("/latin")) {
        body = "\u00e9t\u00e9".getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
      } else if (path.equals("/plain")) {
        body = "na\u00efve caf\u00e9".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
      } else {
        body = "none".getBytes(StandardCharsets.UTF_8);
        status = 404;
      }
      // Sending the exact body length gives a fixed Content-Length rather than chunked transfer.
      ex.sendResponseHeaders(status, body.length);
      ex.getResponseBody().write(body);
      // Closing the exchange ends the response; without it the client would keep waiting for more.
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stop() {
    // Stopping with delay 0 frees the port at once when the class finishes.
    server.stop(0);
  }

  @Test
  public void getAndPostWithHttpClient3() throws Exception {
    // With no user agent argument, the class's HTTP_USER_AGENT constant is sent, and a GET has an
    // empty body.
    assertEquals("GET|" + HttpClientUtils.HTTP_USER_AGENT + "|", HttpClientUtils.getContent(base + "/echo"));
    // Form pairs are URL-encoded, so "x y" arrives as x+y; the 0 is the timeout argument.
    assertEquals("POST|UA|a=1&b=x+y", HttpClientUtils.postAndGetContent(base + "/echo", 0, "UA",
        new NameValuePair[] { new NameValuePair("a", "1"), new NameValuePair("b", "x y") }));
    File f = tmp.newFile();
    // The overload that takes a File writes the response body into it instead of returning it.
    HttpClientUtils.getContent(base + "/echo", f, 1000, "Me");
    assertEquals("GET|Me|", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    // The system property wins over the timeout argument: the client reports 500 rather than the
    // 2000 passed in.
    System.setProperty("httpclient3.connection-timeout", "500");
    try {
      assertEquals(500, HttpClientUtils.getNewHttpClient(base, 2000).getHttpConnectionManager().getParams().getConnectionTimeout());
    } finally {
      // Clearing the property in finally keeps it from leaking into other tests in the same JVM.
      System.clearProperty("httpclient3.connection-timeout");
    }
  }

  @Test
  public void getAndPostWithHttpClient4() throws Exception {
    assertEquals("GET|" + HttpClientUtils.HTTP_USER_AGENT + "|", HttpClientUtils.get(base + "/echo"));
    assertEquals("POST|UA|a=1&b=x+y", HttpClientUtils.post(base + "/echo", 0, "UA",
        Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"))));
    File f = tmp.newFile();
    HttpClientUtils.get(base + "/echo", f, 1000, "Me");
    assertEquals("GET|Me|", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
  }

  /** Both families decode with the charset of the response's Content-Type, or UTF-8 without one. */
  @Test
  public void responseCharsetIsUsed() throws Exception {
    assertEquals("\u00e9t\u00e9", HttpClientUtils.getContent(base + "/latin"));
    assertEquals("\u00e9t\u00e9", HttpClientUtils.get(base + "/latin"));
    assertEquals("na\u00efve caf\u00e9", HttpClientUtils.getContent(base + "/plain"));
    assertEquals("na\u00efve caf\u00e9", HttpClientUtils.get(base + "/plain"));
  }

  @Test
  public void failedStatusOrEmptyUrl() throws Exception {
    // A 404 yields an empty string rather than the error page body, while an empty URL yields
    // null.
    assertEquals("", HttpClientUtils.getContent(base + "/missing"));
    assertEquals("", HttpClientUtils.get(base + "/missing"));
    assertEquals(null, HttpClientUtils.getContent(""));
    assertEquals(null, HttpClientUtils.get(""));
  }
}
