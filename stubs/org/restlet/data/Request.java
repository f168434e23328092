// Stand-in for Restlet's org.restlet.data.Request, which no registry serves: a request and its resource reference.
package org.restlet.data;

public class Request {

  private final Reference resourceRef;

  public Request(String resourceUri) {
    this.resourceRef = new Reference(resourceUri);
  }

  public Reference getResourceRef() {
    return resourceRef;
  }
}
