/*
 * Holds a database's product name and version, fixed at construction; callers chain the Builder
 * setters and call build, which copies the builder's current values into a new instance.
 */
package com.daldator.util;

/**
 * Product name and version of a database; both null when nothing is known.
 */
public class DatabaseInfo {

  private final String productName;
  private final String productVersion;

  private DatabaseInfo(Builder builder) {
    this.productName = builder.productName;
    this.productVersion = builder.productVersion;
  }

  public String getProductName() {
    return productName;
  }

  public String getProductVersion() {
    return productVersion;
  }

  public static class Builder {
    private String productName;
    private String productVersion;

    public Builder productName(String productName) {
      this.productName = productName;
      return this;
    }

    public Builder productVersion(String productVersion) {
      this.productVersion = productVersion;
      return this;
    }

    /**
     * A field never set stays null; the builder can be reused, and later setter calls do not
     * change instances already built.
     */
    public DatabaseInfo build() {
      return new DatabaseInfo(this);
    }
  }
}
