// Stand-in for Restlet's org.restlet.data.Parameter, which no registry serves: a name and a value.
package org.restlet.data;

public class Parameter {

  private final String name;
  private final String value;

  public Parameter(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
