/*
 * Builds a WebPageMetaData holding title, description, canonical url, main image, favicon and
 * content image urls, either from a page fetched by Jsoup or from an HTML string. Both public
 * entry points hand a parsed Document to getWebPageMetaDataFromDocument, which runs one extractor
 * per field. Text values come from extractContent, which tries CSS selectors in priority order.
 * Url values then pass through getCleanUrl and getUrl, which make protocol-relative and
 * root-relative links absolute against the page url when one is known. All fields are static and
 * final, so the class keeps no mutable state.
 */
package com.daldator.util.webpage;

import com.daldator.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class WebPageMetaDataExtractorUtils {

  private static final String DEFAULT_JSOUP_USERAGENT = "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0";

  /**
   * Matches youtube.com/watch?v= and youtu.be/ links with at most one trailing &-parameter; a
   * match forces the default user agent.
   */
  private static final String YOUTUBE_URL_PATTERN = "http(?:s?):\\/\\/(?:www\\.)?youtu(?:be\\.com\\/watch\\?v=|\\.be\\/)([\\w\\-\\_]*)(&(amp;)?[\\w\\?=]*)?";

  private static final String[] IMAGES_EXTENSION_WHITELIST = {"jpg", "jpeg", "jpg-large", "png"};

  private static final String[] IMAGES_SITE_BLACKLIST = {"xiti", "smartadserver", "base64", "ligatus"};

  private static final Logger LOGGER = Logger.getLogger(Util.class);

  private WebPageMetaDataExtractorUtils() {
  }

  /**
   * parse html content and return title, description and image metadata
   *
   * @param content
   *          html page content
   * @return metadata object
   */
  public static WebPageMetaData getWebPageMetaDataFromHtml(String content) {
    // The parsed page has no url, so the canonical url stays null unless the page declares a valid
    // one, and root-relative links stay unresolved.
    if (Util.isEmpty(content)) {
      return null;
    }
    Document document = Jsoup.parse(content);
    return getWebPageMetaDataFromDocument(null, document);
  }

  /**
   * download page by url and return web page title, description and image metadata
   *
   * @param url
   *          to parse
   * @param userAgent
   *          user agent to send, a default one is used when empty or for youtube urls
   * @return web page metadata object
   */
  public static WebPageMetaData getWebPageMetaData(String url, String userAgent) {
    if (Util.isEmpty(url)) {
      return null;
    }

    Matcher m = Pattern.compile(YOUTUBE_URL_PATTERN).matcher(url);

    // matches() needs the whole url to fit, so a youtube link with several & parameters keeps the
    // caller's agent.
    if (Util.isEmpty(userAgent) || m.matches()) {
      userAgent = DEFAULT_JSOUP_USERAGENT;
    }

    Connection connection = null;

    try {
      // Jsoup.connect throws on a malformed url, which is logged and turned into null.
      connection = Jsoup.connect(url);
    } catch (Exception e) {
      LOGGER.warn("Cannot parse url = \"" + url + "\"", e);
      return null;
    }

    if (connection == null) {
      return null;
    }

    Document document = null;
    try {
      // HttpStatusException extends IOException, so it must be caught first: an error status gives
      // metadata carrying only the status code, while other I/O failures give null.
      document = connection.userAgent(userAgent).get();
    } catch (HttpStatusException e) {
      LOGGER.warn("Url responded with " + e.getStatusCode() + " status = \"" + url + "\"", e);
      WebPageMetaData webPageMetaData = new WebPageMetaData();
      webPageMetaData.setStatusCode(e.getStatusCode());
      return webPageMetaData;
    } catch (IOException e) {
      LOGGER.warn("Cannot connect to url = \"" + url + "\"", e);
      return null;
    }
    return getWebPageMetaDataFromDocument(url, document);
  }

  private static WebPageMetaData getWebPageMetaDataFromDocument(String url, Document document) {
    String title = getWebPageTitle(document);
    String description = getWebPageDescription(document);
    Set<String> images = getWebPageImages(url, document);
    String mainImage = getWebPageMainImage(url, document);
    String canonicalUrl = getWebPageCanonicalUrl(url, document);
    String favicon = getWebPageFavicon(document);

    WebPageMetaData webPageMetaData = new WebPageMetaData();
    webPageMetaData.setTitle(title);
    webPageMetaData.setDescription(description);
    webPageMetaData.setImagesUrl(images);
    webPageMetaData.setUrl(canonicalUrl);
    webPageMetaData.setMainImage(mainImage);
    webPageMetaData.setFavicon(favicon);
    return webPageMetaData;
  }

  private static String getWebPageTitle(Document document) {
    return extractContent(document, null, "meta[property=og:title]", "meta[name=DC.title]", "title");
  }

  private static String getWebPageDescription(Document document) {
    return extractContent(document, null, "meta[property=og:description]", "meta[name=DC.description]",
        "meta[name=description]");
  }

  private static String getWebPageCanonicalUrl(String url, Document document) {
    // Tries og:url, then the canonical link's href, then twitter:url; a missing or invalid result
    // falls back to the requested url.
    String cleanedUrl = getCleanUrl(url, extractContent(document, "href", "meta[property=og:url]",
        "link[rel=canonical]", "meta[name=twitter:url]"));
    if (Util.isValidUrl(cleanedUrl)) {
      return cleanedUrl;
    }
    return url;
  }

  /**
   * For each selector in order, takes its first match and returns the given attribute if
   * non-empty, else the content attribute, else the element text. With selectors og:title,
   * DC.title and title, a page holding only <title>News</title> yields News because the first two
   * select nothing. A null document, null selectors or no non-empty value give null.
   */
  public static String extractContent(Document document, String elementAttr, String... elementStrategy) {
    if (document == null || elementStrategy == null) {
      return null;
    }
    for (String query : elementStrategy) {
      Elements elements = document.select(query);
      if (elements != null) {
        Element element = Util.getFirst(elements);
        if (element == null) {
          continue;
        }
        if (Util.notEmpty(elementAttr)) {
          String text = element.attr(elementAttr);
          if (Util.notEmpty(text)) {
            return text;
          }
        }
        String text = element.attr("content");
        if (Util.notEmpty(text)) {
          return text;
        }
        text = element.text();
        if (Util.notEmpty(text)) {
          return text;
        }
      }
    }
    return null;
  }

  private static String getWebPageFavicon(Document document) {
    // Icon link hrefs are tried first; the tile image meta content is only a fallback, and the
    // result is not passed through getCleanUrl.
    String favicon = extractContent(document, "href", "link[rel~=.*shortcut*]", "link[rel~=.*icon*]",
        "link[rel~=.*apple-touch-icon-precomposed*]");
    if (Util.isEmpty(favicon)) {
      favicon = extractContent(document, "content", "meta[name=msapplication-TileImage]");
    }
    return favicon;
  }

  private static String getWebPageMainImage(String url, Document document) {
    // Only og:image counts; a result that is not a valid url after cleaning gives null.
    String imgSrc = getCleanUrl(url, extractContent(document, null, "meta[property=og:image]"));
    if (Util.isValidUrl(imgSrc)) {
      return imgSrc;
    }
    return null;
  }

  /**
   * Collects the valid image urls of the single article of the body if there is exactly one, else of the first main
   * element, else of the whole body.
   *
   * @param url
   *          page url, may be null
   * @param document
   *          parsed page
   * @return image urls in document order
   */
  private static Set<String> getWebPageImages(String url, Document document) {
    Set<String> images = new LinkedHashSet<>();
    Element rootContent = null;
    Elements eArticle = document.select("body article");
    if (eArticle.size() == 1) {
      rootContent = Util.getFirst(eArticle);
    }
    Elements eMain = document.select("body main");
    if (rootContent == null && eMain.size() > 0) {
      rootContent = Util.getFirst(eMain);
    }
    if (rootContent == null) {
      rootContent = Util.getFirst(document.select("body"));
    }

    // absUrl returns an empty string when a src cannot be made absolute, so such images are
    // dropped; the LinkedHashSet drops repeated urls and keeps first-seen order.
    Elements elements = rootContent.select("img");
    for (Element imgElement : elements) {
      String imgSrc = getCleanUrl(url, imgElement.absUrl("src"));
      if (isValidImage(imgSrc)) {
        images.add(imgSrc);
      }
    }
    return images;
  }

  private static boolean isValidImage(String imgSrc) {
    if (Util.isEmpty(imgSrc)) {
      return false;
    }
    if (!Util.isValidUrl(imgSrc)) {
      return false;
    }
    String imgSrcLowerCase = StringUtils.lowerCase(imgSrc);

    if (StringUtils.indexOfAny(imgSrcLowerCase, IMAGES_EXTENSION_WHITELIST) > 0) {
      return StringUtils.indexOfAny(imgSrcLowerCase, IMAGES_SITE_BLACKLIST) < 0;
    }
    return false;
  }

  private static String getCleanUrl(String url, String src) {
    if (Util.isEmpty(src)) {
      return null;
    }
    if (src.startsWith("//") && Util.notEmpty(url)) {
      src = getUrl(url, src);
    }
    else if (src.startsWith("//")) {
      src = "http:" + src;
    }
    else if (src.startsWith("/") && Util.notEmpty(url)) {
      src = getUrl(url, src);
    }
    return src;
  }

  private static String getUrl(String url, String src) {
    try {
      URI uri = new URI(url);
      URI baseUri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), null, null);
      return baseUri.resolve(new URI(src)).toURL().toString();
    } catch (URISyntaxException | MalformedURLException e) {
      LOGGER.warn("Cannot clean url :  " + url + " : ", e);
      return null;
    }
  }

}
