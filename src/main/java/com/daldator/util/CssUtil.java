/*
 * Pulls text out of a CSS file by reading it as UTF-8 and parsing it with CssParser. The parser's
 * document handler is built from XmlUtil.xmlPattern, and its buffer is read once parsing ends.
 * Missing files, parse errors and read errors are only logged as warnings, so callers get an empty
 * string instead of an exception.
 */
package com.daldator.util;

import com.daldator.util.css.CssParseException;
import com.daldator.util.css.CssParser;
import com.daldator.util.css.InputSource;
import com.daldator.util.css.handlers.CommentMatcherDocumentHandler;
import com.daldator.util.css.handlers.DefaultConditionFactory;
import com.daldator.util.css.handlers.DefaultErrorHandler;
import com.daldator.util.css.handlers.DefaultSelectorFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class CssUtil {

  public static final String REVISION = "$Revision: 14846 $";
  
  private static final Logger logger = Logger.getLogger(CssUtil.class);
  
  /**
   * Utilitaire qui permet d'extraire les éléments XML cachés dans un fichier css
   * @param file File
   * @return le XML extrait des commentaires du fichier css
   */
  public static String extractXMLFromCss(File file) {
    StringBuffer out = new StringBuffer();
    
    BufferedReader input = null;
    try {
      input = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      
      InputSource source = new InputSource(input);
      CssParser parser = new CssParser();
    
      CommentMatcherDocumentHandler handler = new CommentMatcherDocumentHandler(XmlUtil.xmlPattern);
      // The handler and factories are set before parseStyleSheet so that the parse runs with them.
      parser.setDocumentHandler(handler);
      parser.setErrorHandler(new DefaultErrorHandler());
      parser.setSelectorFactory(new DefaultSelectorFactory());
      parser.setConditionFactory(new DefaultConditionFactory());
      parser.parseStyleSheet(source);
      
      // This line is reached only when parsing finished without an exception; otherwise out stays
      // empty.
      out.append(handler.getBuffer().toString());
      
    } catch (FileNotFoundException e) {
      logger.warn("An exception occured while extracting XML from css file " + file, e);
    } catch (CssParseException e) {
      logger.warn("An exception occured while extracting XML from css file " + file, e);
    } catch (IOException e) {
      logger.warn("An exception occured while extracting XML from css file " + file, e);
    } finally {
      // The reader is closed whether or not parsing failed, and a failure to close is logged and
      // leaves the result unchanged.
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          logger.warn("An exception occured while extracting XML from css file " + file, e);
        }
      }
    }
    return out.toString();
  }

}
