/*
 * Tests WebPageMetaDataExtractorUtils against a local HttpServer, started once for the class on a
 * free loopback port and stopped after all tests. Each test fetches one of its paths and checks
 * title, description, images, favicon, canonical url and status code. One test also routes an
 * outside url through that server by swapping the default ProxySelector, restoring the old
 * selector afterwards.
 */
package com.daldator.util.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class WebPageMetaDataExtractorUtilsTest {

  /**
   * The expected images are only "/img/b.png" and "//cdn…/c.jpg" from the article; the body image
   * before it, the xiti image and the .gif do not appear.
   */
  private static final String PAGE = "<html><head><title>Plain</title>"
      + "<meta property='og:title' content='OG title'><meta name='description' content='About'>"
      + "<meta property='og:image' content='http://img.example.org/main.jpg'>"
      + "<link rel='shortcut icon' href='/fav.ico'></head><body><img src='http://img.example.org/out.jpg'>"
      + "<article><img src='/img/b.png'><img src='//cdn.example.org/c.jpg?x=1'><img src='http://xiti.example.org/t.jpg'>"
      + "<img src='/img/d.gif'></article></body></html>";

  private static final String RELATIVE = "<html><head><meta property='og:image' content='/img/main.jpg'>"
      + "<link rel='canonical' href='//www.example.org/canon'></head><body></body></html>";

  private static HttpServer server;
  private static String base;

  /**
   * /page and /relative serve the pages above, /spaced the latter with a space in its image, /watch a title
   * holding the User-Agent, others 404.
   */
  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the system pick a free port, read back into base once the server has started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      // An unknown path yields null, which becomes a 404 with the body "none".
      String html = path.equals("/page") ? PAGE : path.equals("/relative") ? RELATIVE
          : path.equals("/spaced") ? RELATIVE.replace("main.jpg", "my main.jpg")
          : path.equals("/watch") ? "<title>" + ex.getRequestHeaders().getFirst("User-Agent") + "</title>" : null;
      byte[] body = (html == null ? "none" : html).getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
      // The byte length is sent, so the client reads exactly the body.
      ex.sendResponseHeaders(html == null ? 404 : 200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  @Test
  public void extractsMetaDataOfAPage() {
    // A null agent is allowed; a successful fetch leaves the status code at 0.
    WebPageMetaData m = WebPageMetaDataExtractorUtils.getWebPageMetaData(base + "/page", null);
    assertEquals("OG title", m.getTitle());
    assertEquals("About", m.getDescription());
    assertEquals("http://img.example.org/main.jpg", m.getMainImage());
    // "/img/b.png" is resolved against the page's host, and "//cdn…" gets the http scheme.
    assertEquals("[" + base + "/img/b.png, http://cdn.example.org/c.jpg?x=1]", m.getImagesUrl().toString());
    // The favicon is returned as written, without resolution.
    assertEquals("/fav.ico", m.getFavicon());
    assertEquals(0, m.getStatusCode());

    assertEquals("Mine/1.0", WebPageMetaDataExtractorUtils.getWebPageMetaData(base + "/watch", "Mine/1.0").getTitle());
    // A 404 still yields metadata, carrying the status code; an empty url yields null.
    assertEquals(404, WebPageMetaDataExtractorUtils.getWebPageMetaData(base + "/missing", null).getStatusCode());
    assertNull(WebPageMetaDataExtractorUtils.getWebPageMetaData("", null));

    // With og:title emptied, the <title> text is used instead.
    WebPageMetaData h = WebPageMetaDataExtractorUtils.getWebPageMetaDataFromHtml(PAGE.replace("OG title", ""));
    assertEquals("Plain", h.getTitle());
    assertEquals("[]", h.getImagesUrl().toString());
    assertNull(WebPageMetaDataExtractorUtils.getWebPageMetaDataFromHtml(null));
  }

  /** "/x" and "//host/x" are resolved against the page's url. */
  @Test
  public void relativeImageAndCanonicalAreResolved() {
    // The query string of the page url does not reach the resolved image.
    WebPageMetaData m = WebPageMetaDataExtractorUtils.getWebPageMetaData(base + "/relative?q=1", null);
    assertEquals(base + "/img/main.jpg", m.getMainImage());
    assertEquals("http://www.example.org/canon", m.getUrl());
    // an image that cannot be resolved is no image, not the page's url
    assertNull(WebPageMetaDataExtractorUtils.getWebPageMetaData(base + "/spaced", null).getMainImage());
  }

  /** A video url with parameters is fetched with the default agent; a proxy on 127.0.0.1 serves it. */
  @Test
  public void videoUrlWithParametersGetsTheDefaultAgent() {
    // The old selector is restored in finally, so later tests are not routed through the local
    // server.
    ProxySelector old = ProxySelector.getDefault();
    // Every request now goes to the local server, which sees the path "/watch" and echoes the
    // User-Agent header as the title.
    ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
    try {
      WebPageMetaData m = WebPageMetaDataExtractorUtils.getWebPageMetaData("http://www.youtube.com/watch?v=abc&t=10", "Mine/1.0");
      // The title shows the fixed agent, not "Mine/1.0".
      assertEquals("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0", m.getTitle());
    } finally {
      ProxySelector.setDefault(old);
    }
  }
}
