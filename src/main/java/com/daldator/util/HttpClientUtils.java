package com.daldator.util;

import com.daldator.io.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.util.PublicSuffixMatcher;
import org.apache.http.conn.util.PublicSuffixMatcherLoader;
import org.apache.http.cookie.CookieSpecProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.DefaultCookieSpecProvider;
import org.apache.http.impl.cookie.IgnoreSpecProvider;
import org.apache.http.impl.cookie.NetscapeDraftSpecProvider;
import org.apache.http.impl.cookie.RFC6265CookieSpecProvider;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Static helpers for outbound HTTP calls in two families: one built on commons-httpclient 3
 * (HttpClient, GetMethod, PostMethod) and one on httpclient 4 (CloseableHttpClient). Every helper
 * call builds its own client, so no cookies or connections carry over between calls.
 */
public class HttpClientUtils {

  public static final String REVISION = "$Revision: 113047 $";

  /**
   * Value set for timeout (in milliseconds) on an http connection to another
   * server. {@link #getNewHttpClient(String, int)} will set this timeout value on a
   * HttpClient when no positive timeout is provided.
   */
  public static int HTTP_TIMEOUT     = 3000;

  /** for client */
  public static int DEFAULT_TIMEOUT           = 3000;
  
  /**
   * HTTP user agent
   */
  public static String HTTP_USER_AGENT = "Daldator JCMS";

  /**
   * Log4J logger
   */
  private static Logger logger               = Logger.getLogger(HttpClientUtils.class);

  /**
   * Creates a new HttpClient configured with the given timeout (or
   * {@link #HTTP_TIMEOUT} if not positive) and the proxy settings for the url.
   */
  public static HttpClient getNewHttpClient(String url,
                                            int timeout) throws MalformedURLException {

    HttpClient httpClient = new HttpClient();
    // Zero or negative timeouts fall back to HTTP_TIMEOUT, so 0 never means "wait forever" here;
    // for example, 0 becomes 3000 ms.
    timeout = timeout <= 0 ? HTTP_TIMEOUT : timeout;
    // Socket (read) timeout: how long a blocked read may wait for data.
    httpClient.getHttpConnectionManager().getParams().setSoTimeout(timeout);

    // We use a system property to also set the connection-timeout
    int connectionTimeout = Util.toInt(System.getProperty("httpclient3.connection-timeout"), 0);
    // A connection timeout is applied only when the "httpclient3.connection-timeout" system
    // property gives a positive number; otherwise the library default stays.
    if (connectionTimeout > 0) {
      httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
    }

    // new URL throws MalformedURLException for a string that is not a valid URL, so the caller
    // gets it before any request is built.
    setProxyParamsForUrl(httpClient, url);
    return httpClient;
  }

  /**
   * Applies the JVM proxy properties of one protocol ("http.proxyHost", "https.proxyPort", ...) to
   * a commons-httpclient 3 client. It does nothing for a null client or when that protocol has no
   * proxy host.
   */
  private static void setProxyParams(HttpClient httpClient,
                                     String protocol,
                                     String host) {
    if (httpClient == null) {
      return;
    }

    String propertyPrefix = protocol + ".";
    String proxyHost      = System.getProperty(propertyPrefix + "proxyHost");
    // The port defaults to 80 when "<protocol>.proxyPort" is missing, also for https.
    int proxyPort         = Util.toInt(System.getProperty(propertyPrefix + "proxyPort"), 80);

    if (Util.isEmpty(proxyHost)) { // No "xxx.proxyHost" protocol specific property set
      return;
    }

    // Get and prepare nonProxyHosts
    String nonProxyHosts = System.getProperty("http.nonProxyHosts");
    if (nonProxyHosts != null) {
      // Turns the glob list into a regex: dots are escaped, "*" becomes ".*", and "|" separated
      // entries become alternatives. For example, "localhost|*.example.org" becomes
      // "(localhost)|(.*\.example\.org)".
      String hostsRegexp = Util.replaceAll(Util.replaceAll(nonProxyHosts, ".", "\\."), "*", ".*");
      if (hostsRegexp.indexOf('|') != -1) {
        hostsRegexp = "(" + hostsRegexp.replaceAll("\\|", "\\)\\|\\(") + ")";
      }
      if (host.matches(hostsRegexp)) {
        return;
      }
    }

    // Proxy host and protocol and nonProxyHosts
    httpClient.getHostConfiguration().setProxy(proxyHost, proxyPort);

    // Proxy login/password
    String proxyLogin    = System.getProperty(propertyPrefix + "proxy.login");
    String proxyPassword = System.getProperty(propertyPrefix + "proxy.password");

    // Credentials are registered only when a login is set, and the password is passed as read,
    // even when null. Preemptive mode sends them with the first request instead of waiting for a
    // proxy challenge.
    if (Util.notEmpty(proxyLogin)) {
      httpClient.getParams().setAuthenticationPreemptive(true);
      UsernamePasswordCredentials defaultcreds = new UsernamePasswordCredentials(proxyLogin, proxyPassword);
      // The scope is limited to the proxy host and port, so these credentials are not offered to
      // the target server.
      httpClient.getState().setProxyCredentials(new AuthScope(proxyHost,
                                                              proxyPort,
                                                              AuthScope.ANY_REALM),
                                                defaultcreds);
    }
  }

  public static void setProxyParamsForUrl(HttpClient httpClient,
                                          String urlString) throws MalformedURLException {
    setProxyParamsForUrl(httpClient, new URL(urlString));
  }

  public static void setProxyParamsForUrl(HttpClient httpClient, URL url) {
    setProxyParams(httpClient, url.getProtocol(), url.getHost());
  }

  /**
   * The content at the specified url will be converted in a String according to
   * response's returned header charset param or UTF-8 if not found.
   * 
   * @param url
   * @return
   * @throws HttpException
   * @throws IOException
   */
  public static String getContent(String url) throws HttpException, IOException {
    // The cast selects the (String, String) overload; a bare null would be ambiguous with
    // getContent(String, File).
    return getContent(url, (String) null);
  }

  public static String getContent(String url, String userAgent) throws HttpException, IOException {
    return getContentAsStringOrAsFile(url, null, HTTP_TIMEOUT, userAgent);
  }

  public static String getContent(String url, int timeout, String userAgent) throws HttpException, IOException {
    return getContentAsStringOrAsFile(url, null, timeout, userAgent);
  }

  public static void getContent(String url, File file) throws HttpException, IOException {
    getContent(url, file, HTTP_TIMEOUT, null);
  }

  public static void getContent(String url, File file, int timeout) throws HttpException, IOException {
    getContent(url, file, timeout, null);
  }

  public static void getContent(String url, File file, int timeout, String userAgent) throws HttpException, IOException {
    getContentAsStringOrAsFile(url, file, timeout, userAgent);
  }

  /**
   * Post the NameValuePairs to the specified url. The content at the response
   * will be converted in a String according to response's returned header
   * charset param or UTF-8 if not found.
   * 
   * @param url
   * @param timeout
   * @param userAgent
   *          or null for default
   * @param nameValuePairs
   *          body of the request
   * @return
   * @throws HttpException
   * @throws IOException
   */
  public static String postAndGetContent(String url, int timeout, String userAgent, NameValuePair[] nameValuePairs) throws HttpException, IOException {
    return postAndGetContentAsStringOrAsFile(url, null, timeout, userAgent, nameValuePairs, null);
  }

  public static String postAndGetContent(String url, int timeout, String userAgent, NameValuePair[] nameValuePairs, String encoding) throws HttpException, IOException {
    return postAndGetContentAsStringOrAsFile(url, null, timeout, userAgent, nameValuePairs, encoding);
  }

  /**
   * Shared GET path for the httpclient 3 helpers. A null or empty url returns null without any
   * network call.
   */
  private static String getContentAsStringOrAsFile(String url, 
                                                   File file, 
                                                   int timeout, 
                                                   String userAgent) throws HttpException, IOException {
    if (Util.isEmpty(url)) {
      return null;
    }

    HttpClient httpClient = getNewHttpClient(url, timeout);
    GetMethod method = new GetMethod(url);
    setUserAgent(method, userAgent);
    return executeMethodAndGetContentAsStringOrAsFile(httpClient, method, file);
  }

  public static String postAndGetContentAsStringOrAsFile(String url,
                                                         File file,
                                                         int timeout,
                                                         String userAgent,
                                                         NameValuePair[] nameValuePairs,
                                                         String encoding) throws HttpException, IOException {
    if (Util.isEmpty(url)) {
      return null;
    }

    HttpClient httpClient = getNewHttpClient(url, timeout);
    PostMethod method = new PostMethod(url);
    setUserAgent(method, userAgent);
    // A retry count of 0 means a POST is never resent after an I/O failure, so a form submission
    // is not repeated.
    method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
    if (nameValuePairs != null) {
      // A charset is declared in the Content-type header only when an encoding is given.
      if (Util.notEmpty(encoding)) {
        method.setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=" + encoding);
      }
      method.setRequestBody(nameValuePairs);
    }
    return executeMethodAndGetContentAsStringOrAsFile(httpClient, method, file);
  }

  /**
   * @return the result as a String. null if file is not null.
   */
  public static String executeMethodAndGetContentAsStringOrAsFile(HttpClient httpClient,
                                                                  HttpMethodBase method,
                                                                  File file) throws HttpException, IOException {
    // Non-2xx statuses give "" instead of an exception, and in that case the file is not opened.
    // When a file is given, null means the body was written. The connection is released in
    // finally, even when reading fails.
    try {
      int statusCode = httpClient.executeMethod(method);
      if (statusCode < 200 || statusCode >= 300) {
        logger.debug("Method failed: " + method.getStatusLine());
        return "";
      }
      InputStream responseBodyAsStream = method.getResponseBodyAsStream();
      if (file != null) {
        // FileOutputStream truncates an existing file. The stream is closed even if the copy
        // fails, which can leave a partial file.
        try (FileOutputStream out = new FileOutputStream(file)) {
          IOUtils.copy(responseBodyAsStream, out);
        }
        return null;
      } else {
        // The charset param falls back to this one when the header has none.
        method.getParams().setContentCharset("UTF-8");
        return IOUtils.toString(responseBodyAsStream, Util.getString(method.getResponseCharSet(), "UTF-8"));
      }
    } finally {
      method.releaseConnection();
    }
  }

  private static void setUserAgent(HttpMethodBase method, String userAgent) {
    // Only null falls back to HTTP_USER_AGENT; an empty string is sent as an empty header.
    if (userAgent == null) {
      userAgent = HTTP_USER_AGENT;
    }
    method.setRequestHeader("User-Agent", userAgent);
  }

  // ==============================================================
  // == New methods for httpClient 4
  
  /**
   * Creates a new HTTP client with the given {@link #DEFAULT_TIMEOUT}.
   * 
   * @see #newHttpClient(int)  
   */
  public static CloseableHttpClient newHttpClient() {
    // -1 is not positive, so newHttpClient falls back to DEFAULT_TIMEOUT (3000 ms).
    return newHttpClient(-1);
  }

  /**
   * Create a new HTTP client
   * 
   * @param timeout
   *          in milliseconds
   * @return the HTTP client
   */
  public static CloseableHttpClient newHttpClient(int timeout) {

    HttpClientBuilder clientBuilder = HttpClientBuilder.create();

    // Get proxy configuration from system properties
    clientBuilder.useSystemProperties();
    configureProxyAuth(clientBuilder);

    // The same value is used for the socket, connect and pool-lease timeouts, so each phase gets
    // the full amount.
    timeout = timeout <= 0 ? DEFAULT_TIMEOUT : timeout;

    clientBuilder
    .setDefaultRequestConfig(
        RequestConfig.custom()
          .setSocketTimeout(timeout)
          .setConnectTimeout(timeout)
          .setConnectionRequestTimeout(timeout)
          .build()
    );

    // Replaces the builder's cookie spec registry; a request config can then pick any registered
    // name, including "ignoreCookies".
    configureCookieSpecRegistry(clientBuilder);

    return clientBuilder.build();

  }

  /**
   * Set proxy configuration for http and https protocols
   */
  private static void configureProxyAuth(HttpClientBuilder clientBuilder) {
    // One provider holds credentials for both the http and the https proxy. If both point to the
    // same host and port, the https entry, set last, replaces the http one.
    BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();

    configureProxyAuth(basicCredentialsProvider, "http");
    configureProxyAuth(basicCredentialsProvider, "https");

    clientBuilder.setDefaultCredentialsProvider(basicCredentialsProvider);
  }

  /**
   * Set proxy configuration for given protocol
   */
  private static void configureProxyAuth(CredentialsProvider credentialProvider,
                                         String protocol) {
    String propertyPrefix = protocol + ".";
    String proxyHost      = System.getProperty(propertyPrefix + "proxyHost");
    // Same default of 80 as the httpclient 3 path.
    int proxyPort         = Util.toInt(System.getProperty(propertyPrefix + "proxyPort"), 80);

    if (Util.isEmpty(proxyHost)) { // No "xxx.proxyHost" protocol specific property set
      return;
    }

    // Proxy login/password
    String proxyLogin    = System.getProperty(propertyPrefix + "proxy.login");
    String proxyPassword = System.getProperty(propertyPrefix + "proxy.password");

    if (Util.notEmpty(proxyLogin)) {
      credentialProvider.setCredentials(new org.apache.http.auth.AuthScope(proxyHost, proxyPort), 
                                        new org.apache.http.auth.UsernamePasswordCredentials(proxyLogin, proxyPassword));
    }
  }

  /**
   * Build cookie spec registry 
   */
  private static void configureCookieSpecRegistry(HttpClientBuilder clientBuilder) {
    // The default public suffix list is shared by every cookie spec below, so a cookie cannot be
    // scoped to a whole public suffix.
    PublicSuffixMatcher publicSuffixMatcher = PublicSuffixMatcherLoader.getDefault();
    clientBuilder.setPublicSuffixMatcher(publicSuffixMatcher);

    DefaultCookieSpecProvider provider = new DefaultCookieSpecProvider(
                                                                       DefaultCookieSpecProvider.CompatibilityLevel.DEFAULT,
                                                                       publicSuffixMatcher,
                                                                       // default date patterns
                                                                       new String[] { "EEE, dd-MMM-yy HH:mm:ss z",
                                                                                      "EEE, dd-MMM-yy HH:mm:ss zzz",
                                                                                      "EEE MMM d HH:mm:ss yyyy",
                                                                                      "EEE, dd MMM yyyy HH:mm:ss zzz", },
                                                                       false);

    // RFC 6265 cookie spec in relaxed mode
    RFC6265CookieSpecProvider rfc6265CookieSpecProvider = new RFC6265CookieSpecProvider(
                                                                                        RFC6265CookieSpecProvider.CompatibilityLevel.RELAXED,
                                                                                        publicSuffixMatcher);

    // RFC 6265 cookie spec in strict mode
    RFC6265CookieSpecProvider strictRfc6265CookieSpecProvider = new RFC6265CookieSpecProvider(
                                                                                              RFC6265CookieSpecProvider.CompatibilityLevel.STRICT,
                                                                                              publicSuffixMatcher);

    // The providers are registered under the CookieSpecs names so RequestConfig.setCookieSpec can
    // select them; CookieSpecs.DEFAULT applies when a request names none.
    clientBuilder.setDefaultCookieSpecRegistry(RegistryBuilder.<CookieSpecProvider> create()
                                               // Default cookie spec
                                               .register(CookieSpecs.DEFAULT, provider)
                                               // RFC 6265 cookie spec
                                               .register(CookieSpecs.STANDARD, rfc6265CookieSpecProvider)
                                               // RFC 6265 cookie spec in strict mode
                                               .register(CookieSpecs.STANDARD_STRICT, strictRfc6265CookieSpecProvider)
                                               // Netscape cookie spec
                                               .register(CookieSpecs.NETSCAPE, new NetscapeDraftSpecProvider())
                                               // Ignore all cookies
                                               .register("ignoreCookies", new IgnoreSpecProvider())
                                               .build()
    );
  }

  // ===================================================
  // httpclient 4
  /**
   * The content at the specified url will be converted in a String according to
   * response's returned header charset param or UTF-8 if not found.
   * 
   * @param url
   * @return
   * @throws IOException
   */
  public static String get(String url) throws IOException {
    // The cast selects the (String, String) overload; a bare null would be ambiguous with
    // get(String, File).
    return get(url, (String) null);
  }

  public static String get(String url, String userAgent) throws IOException {
    return getAsStringOrAsFile(url, null, HTTP_TIMEOUT, userAgent);
  }

  public static String get(String url, int timeout, String userAgent) throws IOException {
    return getAsStringOrAsFile(url, null, timeout, userAgent);
  }

  public static void get(String url, File file) throws IOException {
    get(url, file, HTTP_TIMEOUT, null);
  }

  public static void get(String url, File file, int timeout) throws IOException {
    get(url, file, timeout, null);
  }

  public static void get(String url, File file, int timeout, String userAgent) throws IOException {
    getAsStringOrAsFile(url, file, timeout, userAgent);
  }

  /**
   * Post the NameValuePairs to the specified url. The content at the response
   * will be converted in a String according to response's returned header
   * charset param or UTF-8 if not found.
   * 
   * @param url
   * @param timeout
   *          in milliseconds
   * @param userAgent
   *          or null for default
   * @param parameters
   *          body of the request
   * @return
   * @throws IOException
   */
  public static String post(String url, int timeout, String userAgent, List<? extends org.apache.http.NameValuePair> parameters) throws IOException {
    return post(url, timeout, userAgent, parameters, null);
  }

  public static String post(String url, int timeout, String userAgent, List<? extends org.apache.http.NameValuePair> parameters, String encoding) throws IOException {
    // A null encoding leaves the charset choice to UrlEncodedFormEntity. An unknown charset name
    // throws here, before the url is checked.
    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, encoding);
    return postAndGetAsStringOrAsFile(url, null, timeout, userAgent, entity);
  }

  /**
   * httpclient 4 GET path: a null or empty url returns null. The client is closed after each call,
   * even when the request throws.
   */
  private static String getAsStringOrAsFile(String url,
                                            File file,
                                            int timeout,
                                            String userAgent) throws IOException {
    if (Util.isEmpty(url)) {
      return null;
    }

    CloseableHttpClient httpClient = newHttpClient(timeout);

    try {
      HttpGet method = new HttpGet(url);

      setUserAgent(method, userAgent);
      return executeMethodAndGetAsStringOrAsFile(httpClient, method, file);
    } finally {
      IOUtil.closeQuietly(httpClient);
    }
  }

  private static String postAndGetAsStringOrAsFile(String url,
                                                   File file,
                                                   int timeout,
                                                   String userAgent,
                                                   HttpEntity entity)
      throws HttpException, IOException {
    if (Util.isEmpty(url)) {
      return null;
    }

    CloseableHttpClient httpClient = newHttpClient(timeout);

    try {
      HttpPost method = new HttpPost(url);

      setUserAgent(method, userAgent);

      // With a null entity, the POST is sent with no body.
      if (entity != null) {
        method.setEntity(entity);
      }

      return executeMethodAndGetAsStringOrAsFile(httpClient, method, file);
    } finally {
      IOUtil.closeQuietly(httpClient);
    }

  }

  /**
   * Execute a HTTP method and return response content as string or write it into a file.
   * 
   * @return the result as a String. null if file is not null.
   * @throws IOException 
   */
  private static String executeMethodAndGetAsStringOrAsFile(CloseableHttpClient httpClient, HttpRequestBase method, File file) throws IOException {
    try {
      HttpResponse response = httpClient.execute(method);

      int statusCode = response.getStatusLine().getStatusCode();

      // A 2xx response with no entity (e.g. 204) is handled like a failure and gives "".
      if ((statusCode < 200 || statusCode >= 300) || response.getEntity() == null) {
        logger.debug("Method failed: " + response.getStatusLine());
        return "";
      }

      InputStream content = response.getEntity().getContent();

      if (file != null) {
        try (FileOutputStream out = new FileOutputStream(file)) {
          IOUtils.copy(content, out);
        }
        return null;
      } else {
        return EntityUtils.toString(response.getEntity(), "UTF-8");
      }
    }
    finally {
      // Runs even when execute or reading throws, so the request is reset and its connection freed
      // before the client is closed.
      method.releaseConnection();
    }
  }

  private static void setUserAgent(HttpRequestBase method, String userAgent) {
    if (userAgent == null) {
      userAgent = HTTP_USER_AGENT;
    }
    // setHeader replaces any User-Agent header already on the request; only null falls back to
    // HTTP_USER_AGENT.
    method.setHeader("User-Agent", userAgent);
  }
}
