package com.daldator.util;

/**
 * A property name with its arguments, to be resolved in a given language.
 */
public class LangProperty {

  public static final String REVISION = "$Revision: 107554 $";

  /*---------------------------------------------------------------------------*/

  protected final String name;
  /**
   * Kept as passed. A null array makes the lookup return the raw value without formatting.
   */
  protected final Object[] arguments;

  public LangProperty(String a_name, Object[] a_arguments) {
    this.name = a_name;
    this.arguments = a_arguments;
  }

  public LangProperty(String a_name) {
    // No arguments here, so getExplicitLangProperty skips formatting and {0} placeholders stay in
    // the text.
    this(a_name, null);
  }

  public LangProperty(String a_name, Object arg1) {
    // A null arg1 still gives a one-element array, so formatting does run.
    this(a_name, new Object[] { arg1 });
  }

  public LangProperty(String a_name, Object arg1, Object arg2) {
    this(a_name, new Object[] { arg1, arg2 });
  }

  public LangProperty(String a_name, Object arg1, Object arg2, Object arg3) {
    this(a_name, new Object[] { arg1, arg2, arg3 });
  }

  /**
   * Get the name of the property
   */
  public String getName() {
    return name;
  }

  /**
   * Get the arguments used to format the property value
   */
  public Object[] getArguments() {
    return arguments;
  }

}
