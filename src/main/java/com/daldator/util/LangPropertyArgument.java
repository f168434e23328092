package com.daldator.util;

/**
 * Interface to help calculate at runtime the value of LangProperty substitution parameter. <code>
 * LangProperty popupControlId = new LangProperty("popupId",LangPropertyArgument);
 * </code>
 */
public interface LangPropertyArgument {
  
  /**
   * @param      lang lang that could be used to format the result
   * @return the corresponding lang property value
   */
  String getLangPropertyValue(String lang);
}
