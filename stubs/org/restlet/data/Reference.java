// Stand-in for Restlet's org.restlet.data.Reference, which no registry serves: a URI reference.
package org.restlet.data;

public class Reference {

  private final String uri;

  public Reference(String uri) {
    this.uri = uri;
  }

  @Override
  public String toString() {
    return uri;
  }
}
