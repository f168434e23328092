/*
 * Replaces a value with its entry from a lookup map, using the truncating rendering of Beautifier
 * when there is no map.
 */
package com.daldator.util;

import java.util.Map;

public class BeautifierMap extends Beautifier {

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
  
  protected Map beautifierMap = null;
  
  public BeautifierMap(Map beautifierMap, int ptruncate) {
    super(ptruncate);
    this.beautifierMap = beautifierMap;
  }

  @Override
  public String beautify(String value) {
    if (beautifierMap == null) {
      return super.beautify(value);
    }
    // The default rendering is computed on each call and passed to Util.getString together with
    // the map entry for the raw value.
    return Util.getString(beautifierMap.get(value), super.beautify(value));
  }
  
}
