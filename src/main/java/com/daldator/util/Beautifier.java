/*
 * Renders a string for display by cutting it to a set length with "..." and, in HTML mode,
 * wrapping the shortened text in an anchor whose title carries the full escaped value so it shows
 * on hover. A truncate of zero or less returns the input unchanged with no escaping or markup.
 * Subclasses override beautify and fall back to this rendering.
 */
package com.daldator.util;

import java.util.Locale;

/** 
 * Allow the prettyPrint of a String with specialized embedded html codes
 */
public class Beautifier {
 
  //===================================================================
  //
  // Constants
  //
  //===================================================================
  
  public static final String REVISION = "$Revision: 16919 $";
  
  //===================================================================
  //
  // Implementation
  //
  //===================================================================
  
  protected int truncate = 12;
  
  protected Locale locale = null;
  
  protected boolean html = true;
  
  /**
   * Keeps the default truncate of 12 for subclasses that don't pass a length.
   */
  protected Beautifier() {
    super();
  }
  
  public Beautifier(int truncate) {
    this.truncate = truncate;
  }
  
  public String beautify(String value) {
    if (truncate > 0) {
      StringBuffer buf = new StringBuffer();
      if (html) {
        buf.append("<a title=\"").append(Util.escapeHtml(value)).append("\">");
      }
      String text = Util.truncate(value, truncate, "...");
      // Both the title and the visible text are HTML-escaped in HTML mode; in plain mode the text
      // is only truncated.
      buf.append(html ? Util.escapeHtml(text) : text);
      if (html) {
        buf.append("</a>");
      }
      return buf.toString();
    }
    return value;
  }
  
  public void setHtml(boolean value) {
    html = value;
  }
  
  public boolean getHtml() {
    return html;
  }
  
  public void setLocale(Locale value) {
    locale = value;
  }
  
  public Locale getLocale() {
    return locale;
  }
}
