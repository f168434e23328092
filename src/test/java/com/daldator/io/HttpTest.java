/*
 * Exercises the HTTP download helpers against a JDK HttpServer started afresh before each test on
 * an ephemeral local port. Each context is a small handler: /page counts hits, records the Cookie
 * header it got and sets a session cookie, /missing and /slow answer with bare error codes, and
 * /file accepts only a POST with one exact form body and sends a gzipped reply. The shared hits
 * counter and cookies list let the tests check how many requests arrived and which cookie each
 * carried.
 */
package com.daldator.io;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Job C9: HTTP fetching against a JDK HttpServer on 127.0.0.1. */
public class HttpTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  HttpServer server;
  String base;
  /**
   * Synchronized because the server's handler threads add to it while the test thread reads it;
   * "null" marks a request that sent no Cookie.
   */
  final List<String> cookies = Collections.synchronizedList(new ArrayList<>());
  final AtomicInteger hits = new AtomicInteger();

  static void send(HttpExchange ex, int code, byte[] body) throws IOException {
    // A length of -1 tells HttpServer that no body follows; 0 would instead announce a chunked
    // body.
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      ex.getResponseBody().write(body);
    }
    ex.close();
  }

  @Before public void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/page", ex -> {
      hits.incrementAndGet();
      cookies.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
      // The cookie value carries the hit count, so the first /page response sets JSESSIONID=s1.
      ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s" + hits.get());
      send(ex, 200, "h\u00e9llo".getBytes(StandardCharsets.UTF_8));
    });
    server.createContext("/missing", ex -> send(ex, 404, new byte[0]));
    server.createContext("/slow", ex -> send(ex, 408, new byte[0]));
    server.createContext("/file", ex -> {
      String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // "t%2B1" is the form encoding of "t+1", so the test passing "t+1" as ticket only succeeds
      // if the client encodes the '+'.
      if (!form.equals("ticket=t%2B1") || !ex.getRequestMethod().equals("POST")) {
        send(ex, 403, new byte[0]);
        return;
      }
      ByteArrayOutputStream gz = new ByteArrayOutputStream();
      try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
        z.write("file body".getBytes(StandardCharsets.UTF_8));
      }
      ex.getResponseHeaders().add("Content-Encoding", "gzip");
      send(ex, 200, gz.toByteArray());
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After public void stop() {
    server.stop(0);
  }

  @Test public void clientFetchesPagesAndKeepsItsSessionCookie() {
    HttpClient client = new HttpClient();
    assertEquals("h\u00e9llo", client.getContents(base + "/page"));
    assertEquals("h\u00e9llo", client.getContents(base + "/page"));
    // The first request carries no cookie, and the second sends back the one set by the first
    // response.
    assertEquals(Arrays.asList("null", "JSESSIONID=s1"), cookies);
    assertNull(client.getContents(base + "/missing"));
    // Port 1 on the loopback address is used as a target where the connection is expected to fail.
    assertFalse(new HttpClient().connect("http://127.0.0.1:1/none"));
  }

  @Test public void downloadFilePostsTicketAndUnzipsBody() throws Exception {
    File f = new File(tmp.getRoot(), "d/x.txt");
    assertEquals(200, IOUtil.downloadFile(new URL(base + "/file"), f, 1_600_000_000_000L, "t+1"));
    assertEquals("file body", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    assertEquals(1_600_000_000_000L, f.lastModified());
    // A wrong ticket makes the server answer 403, and downloadFile returns that status instead of
    // failing.
    assertEquals(403, IOUtil.downloadFile(new URL(base + "/file"), f, 0, "other"));
    assertEquals(IOUtil.DOWNLOAD_ERROR, IOUtil.downloadFile(new URL("http://127.0.0.1:1/x"), f, 0, "t"));
    String ticket = IOUtil.getDownloadTicket(f);
    assertEquals(ticket, IOUtil.getDownloadTicket(new File(f.getPath())));
    Files.write(f.toPath(), new byte[1]);
    // Writing one byte changes the file's content, and the ticket then differs, while two File
    // objects for the same path give the same ticket.
    assertNotEquals(ticket, IOUtil.getDownloadTicket(f));
    // The request also accepts deflate.
    server.createContext("/deflate", ex -> {
      ByteArrayOutputStream z = new ByteArrayOutputStream();
      try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
        d.write("file body".getBytes(StandardCharsets.UTF_8));
      }
      ex.getResponseHeaders().add("Content-Encoding", "deflate");
      send(ex, 200, z.toByteArray());
    });
    assertEquals(200, IOUtil.downloadFile(new URL(base + "/deflate"), f, 0, "t"));
    assertEquals("file body", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
  }

  @Test public void openConnectionAndInputStream() throws Exception {
    HttpURLConnection c = IOUtil.openConnection(new URL(base + "/page"), false, true, "GET");
    assertEquals("JSync", c.getRequestProperty("User-Agent"));
    assertEquals("h\u00e9llo", new String(IOUtil.getInputStream(c).readAllBytes(), StandardCharsets.UTF_8));
    // A 408 status yields no stream at all, so the caller gets null rather than an error body.
    assertNull(IOUtil.getInputStream(IOUtil.openConnection(new URL(base + "/slow"), false, true, "GET")));
  }

  @Test public void loadTestMainFetchesCyclesTimesThreads() throws Throwable {
    HttpClientThread.main(new String[] {base + "/page", "3", "2"});
    // Three cycles times two threads give six requests to /page.
    assertEquals(6, hits.get());
    // A sample taken before the next thread is built is kept, and windows past REQCOUNT are filed.
    HttpClientThread.timeCount = null;
    HttpClientThread.timeCountCpt = 0;
    HttpClientThread.timeMax = 0;
    new HttpClientThread(base, 1);
    HttpClientThread.computeTime(5);
    new HttpClientThread(base, 1);
    HttpClientThread.reqCountCpt = HttpClientThread.REQCOUNT;
    HttpClientThread.timeMax = 1;
    HttpClientThread.computeTime(7);
    assertArrayEquals(new long[] {5, 7}, (long[]) HttpClientThread.reqCount[HttpClientThread.REQCOUNT]);
    // The samples after the last whole second are dumped too.
    HttpClientThread.computeTime(9);
    String log = IOUtilFilesTest.loggedBy(HttpClientThread.class, HttpClientThread::dump);
    assertTrue(log, log.trim().endsWith("9 ,"));
  }
}
