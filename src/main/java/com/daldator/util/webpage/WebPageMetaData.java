/*
 * Plain mutable holder for the results of one page extraction. Each field starts as null, or 0 for
 * the status code, and is filled through its setter. Nothing is checked or derived here, so each
 * getter returns exactly the last value set.
 */
package com.daldator.util.webpage;

import java.util.Set;

/**
 * What {@link WebPageMetaDataExtractorUtils} finds in a web page: HTTP status when the download
 * failed, title, description, canonical url, main image, images and favicon.
 */
public class WebPageMetaData {

  private int statusCode;

  private String title;

  private String description;

  /**
   * Being a set, it holds an image url found more than once only once.
   */
  private Set<String> imagesUrl;

  private String url;

  private String mainImage;

  private String favicon;

  public WebPageMetaData() {
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Set<String> getImagesUrl() {
    return imagesUrl;
  }

  /**
   * Stores the given set itself, so changes the caller later makes to it show through
   * getImagesUrl.
   */
  public void setImagesUrl(Set<String> imagesUrl) {
    this.imagesUrl = imagesUrl;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getMainImage() {
    return mainImage;
  }

  public void setMainImage(String mainImage) {
    this.mainImage = mainImage;
  }

  public String getFavicon() {
    return favicon;
  }

  public void setFavicon(String favicon) {
    this.favicon = favicon;
  }

}
