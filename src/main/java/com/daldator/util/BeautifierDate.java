/*
 * Reformats date strings from one SimpleDateFormat pattern into another, for example turning a
 * stored timestamp into a display format. Values that do not parse, or a beautifier missing either
 * format, fall back to the truncating rendering of Beautifier.
 */
package com.daldator.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BeautifierDate extends Beautifier {

  //===================================================================
  //
  // Constants
  //
  //===================================================================
  
  public static final String REVISION = "$Revision: 27751 $";
  
  //===================================================================
  //
  // Implementation
  //
  //===================================================================
  
  protected SimpleDateFormat input  = null;
    
  protected SimpleDateFormat output = null;
  
  public BeautifierDate(String pinput, String poutput, int ptruncate) {
    this(pinput, poutput, null, null, ptruncate);
  }
  
  public BeautifierDate(SimpleDateFormat pinput, SimpleDateFormat poutput, int ptruncate) {
    super(ptruncate);
    input = pinput;
    output = poutput;
  }
  
  /**
   * A format is built only for a non-empty pattern, with its locale when one is given; an empty
   * input or output pattern leaves that format null, so beautify always takes the fallback.
   */
  public BeautifierDate(String pinput, String poutput, Locale pInputLocale, Locale pOutputLocale, int ptruncate) {
    super(ptruncate);
    if (Util.notEmpty(pinput)) {
      input = Util.notEmpty(pInputLocale) ? new SimpleDateFormat(pinput, pInputLocale) : new SimpleDateFormat(pinput);
    }
    if (Util.notEmpty(poutput)) {
      output = Util.notEmpty(pOutputLocale) ? new SimpleDateFormat(poutput, pOutputLocale) : new SimpleDateFormat(poutput);
    }
  }
  
  @Override
  public String beautify(String value) {
    // A successful reformat skips truncation and HTML wrapping entirely.
    if (input != null && output != null) {
      try {
        Date date = input.parse(value);
        return output.format(date);
      } catch (ParseException ex) {
        // Not a date in the input format: fall back to the default rendering
      }
    }
    return super.beautify(value);
  }
  
}
