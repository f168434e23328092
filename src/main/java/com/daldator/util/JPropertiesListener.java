package com.daldator.util;

/**
 * Implement this interface if you need to get notification when properties are
 * updated/changed
 * 
 * @see Util#getJProperties()
 * @see JProperties#addListener(JPropertiesListener)
 */
public interface JPropertiesListener {

  public static final String REVISION = "$Revision: 133451 $";

  /**
   * The JProperties have been updated
   */
  public void propertiesChange(JProperties properties);
}
