package com.daldator.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Properties whose keys are prefixed with a language code. Values are looked up
 * in the requested language, then in the default language, then in the
 * languages of the localized language list.
 */
public class LangProperties extends JProperties {

  public static final String REVISION = "$Revision: 113455 $";

  /*---------------------------------------------------------------------------*/
  private static final Logger logger = Logger.getLogger(LangProperties.class);

  protected String defaultLangPrefix;
  protected List<String> localizedLangList;

  /**
   * @param defaultLang Code of the default language
   */
  public void setDefaultLangPrefix(String defaultLang) {
    this.defaultLangPrefix = defaultLang;
  }

  public void setLocalizedLanguageList(List<String> localizedLangList) {
    this.localizedLangList = localizedLangList;
  }

  /**
   * Processes property <tt>value</tt> with provided arguments expanding
   * <tt>{arg1}</tt> references.
   * 
   * @param name
   *          name of the property.
   * @param args
   *          arguments for property <tt>value</tt> processing.
   */
  public String getLangProperty(String name, Object... args) {
    return getExplicitLangProperty(name, null, args);
  }

  /**
   * @param prop
   *          the {@link LangProperty} to get value from.
   * @param lang
   *          language configuration key.
   */
  public String getExplicitLangProperty(LangProperty prop, String lang) {
    return getExplicitLangProperty(prop.getName(), lang, prop.getArguments());
  }

  /**
   * Processes property <tt>value</tt> with provided arguments expanding
   * <tt>{arg1}..{argN}</tt> references and fetching <tt>{prop1}</tt> references.
   * 
   * @param key
   *          property key
   * @param lang
   *          language configuration key.
   * @param args
   *          arguments for property <tt>value</tt> processing.
   */
  public String getExplicitLangProperty(String key, String lang, Object[] args) {
    // Never null: the key itself is used when no language has the property.
    final String value = Objects.toString(getValue(key, lang), key);

    if (args == null) {
      return value;
    }

    // Resolved values go into a copy, so the caller's array, which may belong to a LangProperty,
    // keeps its original entries.
    Object[] arg_arr = new Object[args.length];
    for (int i = 0; i < args.length; ++i) {
      arg_arr[i] = args[i];

      // Resolve LangProperty that are passed as arguments
      if (args[i] instanceof LangProperty) {
        // A nested LangProperty is resolved in the same language, and its own arguments are
        // resolved recursively before formatting.
        arg_arr[i] = getExplicitLangProperty(((LangProperty) args[i]), lang);
      }

      // Resolve LangPropertyArgument that are passed as arguments
      if (args[i] instanceof LangPropertyArgument) {
        arg_arr[i] = ((LangPropertyArgument) args[i]).getLangPropertyValue(lang);
      }
    }

    // The resolved arguments are substituted into the value, and {key} references are expanded as
    // well.
    return format(value, arg_arr, lang);
  }

  public String getExplicitLangProperty(String key, String lang, Map<String, String> params) {
    final String value = Objects.toString(getValue(key, lang), key);
    if (params == null) {
      return value;
    }
    String formatedValue = value;
    for (Map.Entry<String, String> entry : params.entrySet()) {
      String property = entry.getKey();
      String parameter = entry.getValue();
      // replaceAll treats the parameter as a replacement string, where $ and backslash have
      // meaning, so it is encoded before use.
      parameter = Util.performEncoding(Util.performEncoding(parameter, Util.regexpEscaped1), Util.regexpEscaped2);
      formatedValue = formatedValue.replaceAll("\\{" + property + "\\}", parameter);
    }
    return formatedValue;
  }

  /**
   * Gets the property value. First tries to get the property with the specified
   * language, then with the default language and then in the properties having a
   * language included in the list. Returns null if nothing is found.
   */
  private String getValue(String key, String lang) {
    // Lookup order is lang, then the default language, then the list in its order, and the first
    // hit wins. Languages already tried are skipped in the list.
    String value = null;
    if (lang != null) {
      value = getProperty(lang + "." + key, null);
    }
    // Skipped when lang equals the default, which avoids a second lookup of the same key.
    if (value == null && defaultLangPrefix != null && !defaultLangPrefix.equals(lang)) {
      // In case the lang properties file does not exist or the property is not
      // present
      value = getProperty(defaultLangPrefix + "." + key, null);
    }
    if (value == null && localizedLangList != null) {
      // If not found in default and lang properties files, search in the
      // properties having a language included in the list
      for (String lg : localizedLangList) {
        if (!lg.equals(lang) && !lg.equals(defaultLangPrefix)) {
          value = getProperty(lg + "." + key, null);
          if (value != null) {
            break;
          }
        }
      }
    }
    // Null when no language has the property, so callers can tell a missing key from a value.
    return value;
  }

  /**
   * Create a <tt>String[]</tt> with the lang property <tt>name</tt>.
   * 
   * @param name
   *          property name.
   * @param def
   *          if value is null, return this value.
   * @return return <tt>String[]</tt> with property value otherwise return default
   *         value.
   */
  public String[] getLangStringArrayProperty(String name, String[] def) {
    // Called without a language, so only the default and list languages are tried.
    String prop = getValue(name, null);
    if (prop == null) {
      return def;
    }

    return buildArrayFromString(prop, def);
  }

  /**
   * @see com.daldator.util.JProperties#getProperties(String)
   */
  @Override
  public JProperties getProperties(String sub) {
    // Results are cached per sub.
    JProperties props = checkCacheGetProperties(sub);
    if (props != null) {
      return props;
    }
    // The subset carries the same default and list languages so lookups on it follow the same
    // fallback chain. Keys keep their full prefix, and a null sub copies every key.
    props = new LangProperties();
    ((LangProperties) props).setDefaultLangPrefix(defaultLangPrefix);
    ((LangProperties) props).setLocalizedLanguageList(localizedLangList);
    Enumeration e = super.keys();
    for (; e.hasMoreElements();) {
      String key = (String) e.nextElement();
      if (sub == null || key.startsWith(sub)) {
        String value = (String) super.get(key);
        if (value != null) {
          props.put(key, value);
        }
      }
    }
    putCacheGetProperties(sub, props);
    return props;
  }

  private static final String ESCAPED_START = "{";
  private static final String ESCAPED_END = "}";

  /**
   * Formatter handling deep substitution into property value.
   */
  public String format(String msg, Object[] args) {
    return format(msg, args, null);
  }

  /**
   * Formatter handling deep substitution into property value.
   * 
   * @param msg
   *          message to format.
   * @param args
   *          arguments to format.
   * @param lang
   *          lang-code to get message for.
   * @return formated message.
   */
  public String format(String msg, Object[] args, String lang) {
    // A null or empty message is returned unchanged, with no lookup.
    if (Util.isEmpty(msg)) {
      return msg;
    }

    final int len = msg.length();

    int wordStart = 0;
    int start = msg.indexOf(ESCAPED_START, wordStart);

    // The buffer is only instantiated if a substitution may be needed.
    if (start == -1) {
      return msg;
    }

    String langCode = Util.getString(lang, defaultLangPrefix);
    // The language falls back to the default, then to "". For example, lang null and default "en"
    // give "en-", which Locale.forLanguageTag reads as "en".
    langCode = Util.getString(langCode, "") + "-";

    // This locale is used only by MessageFormat for {n,...} placeholders.
    Locale locale = Locale.forLanguageTag(langCode);

    StringBuffer buffer = new StringBuffer();

    // Main loop: wordStart points to start of word BETWEEN
    // substitutions, if any. start points to the start of the
    // current substitution sequence.
    for (; start != -1; start = msg.indexOf(ESCAPED_START, wordStart)) {
      buffer.append(msg.substring(wordStart, start));

      // end stays at len while the closing bracket has not been found.
      int end = len;

      // The nesting situation where we should consider several times such pattern
      // {int, number, percent} then this algorithm will be activated.
      for (int i = start + 1, depth = 0; i < len; ++i) {
        switch (msg.charAt(i)) {
          case '}':
            // Detect nesting, thus maybe deep substitution.
            if (--depth < 0) {
              // Detect and mark end of substitution.
              end = i;
            }
            break;
          case '{':
            ++depth;
            break;
        }
        // End detected maybe deep substitutions.
        if (end != len) {
          break;
        }
      }
      // Word missing the end tag: the rest is added as is.
      if (end == len) {
        // An unclosed brace ends scanning. Everything from it is copied verbatim, so "ab{cd" stays
        // "ab{cd".
        wordStart = start;
        break;
      }

      try {
        // READ {key} form MSG.
        String idx = msg.substring(start + ESCAPED_START.length(), end);
        // "{}" makes charAt(0) throw. The catch below then copies "{}" verbatim.
        if (Character.isDigit(idx.charAt(0))) {
          if (idx.indexOf(",") < 0) {
            // convert idx to int
            int i = Integer.parseInt(idx);
            if (args != null && args.length > i) {
              // An index with no matching argument appends nothing, so the placeholder disappears
              // from the output.
              buffer.append(args[i]);
            } else {
              // Use of pattern {0} has no corresponding arg
              logger.warn("Missing parameter " + i + " for property '" + msg + "'");
            }
          } else {
            // Handling [Argument,Number] pattern
            MessageFormat mf = new MessageFormat(ESCAPED_START + idx + ESCAPED_END, locale);
            // MessageFormat receives the whole args array, so the index inside the pattern selects
            // the argument.
            buffer.append(mf.format(args));
          }
        } else {
          // Handling property {Key} pattern
          String val = getValue(idx, lang);
          if (val == null) {
            // property not found : print it back
            val = ESCAPED_START + idx + ESCAPED_END;
          }
          buffer.append(val);
        }
      } catch (Exception e) {
        // Detect malformed placeholder, e.g. {a{a}a}
        lastFormatException = e;
        // Later failures overwrite the stored exception until it is popped.
        logger.warn("An exception occured at position " + start + " while formatting the following string : \n" + msg, e);
        // skip and warn
        buffer.append(msg.substring(start, end + 1));
      }
      // Next word starts after the end of this substitution.
      wordStart = end + 1;
    }

    if (wordStart < msg.length()) {
      if (wordStart < 0) {
        wordStart = 0;
      }
      buffer.append(msg.substring(wordStart));
    }

    return buffer.toString();
  }

  /**
   * Last exception raised while formatting, cleared by
   * {@link #popLastFormatException()}.
   */
  Exception lastFormatException = null;

  /**
   * Returns the stored exception and clears it, giving null if none occurred since the last pop.
   */
  public Exception popLastFormatException() {
    Exception e = lastFormatException;
    lastFormatException = null;
    return e;
  }

}
