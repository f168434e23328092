package com.daldator.util.css;

import com.daldator.util.css.handlers.ConditionFactory;
import com.daldator.util.css.handlers.DefaultConditionFactory;
import com.daldator.util.css.handlers.DefaultDocumentHandler;
import com.daldator.util.css.handlers.DefaultErrorHandler;
import com.daldator.util.css.handlers.DefaultSelectorFactory;
import com.daldator.util.css.handlers.DocumentHandler;
import com.daldator.util.css.handlers.ErrorHandler;
import com.daldator.util.css.handlers.Selector;
import com.daldator.util.css.handlers.SelectorFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * A small parser for style sheets that reports what it reads to a DocumentHandler.
 * <p>
 * Every comment, wherever it stands outside a string, is given to comment with the text between
 * "/*" and "*&#47;". Each rule gives startSelector, one property call per declaration and
 * endSelector. Selectors are built with the factories: "*", element names, "#id" and ".class"
 * conditions, in comma separated lists; other selectors (combinators, pseudo-classes,
 * attributes) are syntax errors. At-rules are skipped.
 * <p>
 * A syntax error is given to the ErrorHandler's error; the parser then skips to the next ";" or
 * "}" of the same nesting level (passing over whole blocks, strings and comments) and goes on.
 */
public class CssParser {

  /** Type of the terms that have no class of their own. */
  private static final int  PLAIN             = 0;

  private DocumentHandler   documentHandler   = new DefaultDocumentHandler();

  private ErrorHandler      errorHandler      = new DefaultErrorHandler();

  private SelectorFactory   selectorFactory   = new DefaultSelectorFactory();

  private ConditionFactory  conditionFactory  = new DefaultConditionFactory();

  /** The whole sheet, and the position of the next character to read. */
  private String            text;

  private int               pos;

  public void setDocumentHandler(DocumentHandler handler) {
    documentHandler = handler;
  }

  public void setErrorHandler(ErrorHandler handler) {
    errorHandler = handler;
  }

  public void setSelectorFactory(SelectorFactory factory) {
    selectorFactory = factory;
  }

  public void setConditionFactory(ConditionFactory factory) {
    conditionFactory = factory;
  }

  /**
   * Reads the whole source and fires the events of the sheet, from startDocument to endDocument.
   * Syntax errors go to the ErrorHandler and do not stop the parse.
   * @param source the sheet; its stream is read to the end and not closed
   * @throws CssParseException if the source has no character stream
   * @throws IOException if reading the stream fails
   */
  public void parseStyleSheet(InputSource source) throws CssParseException, IOException {
    Reader reader = source.getCharacterStream();
    if (reader == null) {
      throw new CssParseException("The input source has no character stream");
    }
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[4096];
    int n;
    while ((n = reader.read(buf)) != -1) {
      sb.append(buf, 0, n);
    }
    text = sb.toString();
    pos = 0;

    documentHandler.startDocument(source);
    while (true) {
      skipSpace();
      int c = peek(0);
      if (c == -1) {
        break;
      }
      if (c == '@') {
        skip();
      } else if (c == '}') {
        errorHandler.error(error("unexpected character '}'"));
        pos++;
      } else {
        parseRule();
      }
    }
    documentHandler.endDocument(source);
  }

  // ---------------------------------------------------------------------------
  // Rules
  // ---------------------------------------------------------------------------

  private void parseRule() {
    List selectors;
    try {
      selectors = parseSelectors();
    } catch (CssParseException e) {
      errorHandler.error(e);
      skip();
      return;
    }
    documentHandler.startSelector(selectors);
    while (true) {
      skipSpace();
      int c = peek(0);
      if (c == -1) {
        errorHandler.error(error("unexpected end of file, '}' expected"));
        break;
      }
      if (c == '}') {
        pos++;
        break;
      }
      if (c == ';') {
        pos++;
        continue;
      }
      try {
        parseDeclaration();
      } catch (CssParseException e) {
        errorHandler.error(e);
        int stop = skip();
        if (stop == '}' || stop == -1) {
          break;
        }
      }
    }
    documentHandler.endSelector(selectors);
  }

  /**
   * Reads a comma separated list of selectors and the "{" after it.
   */
  private List parseSelectors() throws CssParseException {
    List selectors = new ArrayList();
    while (true) {
      skipSpace();
      selectors.add(parseSelector());
      skipSpace();
      int c = peek(0);
      if (c == ',') {
        pos++;
      } else if (c == '{') {
        pos++;
        return selectors;
      } else {
        throw unexpected(c);
      }
    }
  }

  /**
   * Reads "*" or an element name, or neither, followed by any "#id" and ".class" conditions.
   */
  private Selector parseSelector() throws CssParseException {
    Selector selector;
    int c = peek(0);
    if (c == '*') {
      pos++;
      selector = selectorFactory.createAnySelector();
    } else if (isIdentifierStart()) {
      selector = selectorFactory.createElementSelector(readIdentifier());
    } else if (c == '#' || c == '.') {
      selector = selectorFactory.createAnySelector();
    } else {
      throw unexpected(c);
    }
    while ((c = peek(0)) == '#' || c == '.') {
      pos++;
      if (c == '#') {
        selector = selectorFactory.createConditionalSelector(selector, conditionFactory.createIdCondition(readName()));
      } else if (isIdentifierStart()) {
        selector = selectorFactory.createConditionalSelector(selector, conditionFactory.createClassCondition(readIdentifier()));
      } else {
        throw unexpected(peek(0));
      }
    }
    return selector;
  }

  /**
   * Reads "name: value [!important]" up to, and with, the ";" after it, then fires property.
   */
  private void parseDeclaration() throws CssParseException {
    if (!isIdentifierStart()) {
      throw unexpected(peek(0));
    }
    String name = readIdentifier();
    skipSpace();
    if (peek(0) != ':') {
      throw unexpected(peek(0));
    }
    pos++;
    CssValue value = parseValue(false);
    boolean important = false;
    if (peek(0) == '!') {
      pos++;
      skipSpace();
      if (!isIdentifierStart() || !"important".equalsIgnoreCase(readIdentifier())) {
        throw error("'important' expected after '!'");
      }
      important = true;
      skipSpace();
    }
    int c = peek(0);
    if (c == ';') {
      pos++;
    } else if (c != '}' && c != -1) {
      throw unexpected(c);
    }
    documentHandler.property(name, value, important);
  }

  // ---------------------------------------------------------------------------
  // Values
  // ---------------------------------------------------------------------------

  /**
   * Reads one term and, through recursion, the terms after it, and returns the chain. It ends
   * before ")" in a function, before ";", "}" or "!" otherwise, and at the end of the sheet.
   */
  private CssValue parseValue(boolean inFunction) throws CssParseException {
    skipSpace();
    int c = peek(0);
    String number = null;
    String unit = null;
    boolean rgb = false;
    CssValue args = null;

    if (c == ',' || c == '/') {
      pos++;
    } else if (c == '"' || c == '\'') {
      readString();
    } else if (c == '#') {
      pos++;
      readName();
    } else if (isNumberAt(c == '+' || c == '-' ? 1 : 0)) {
      int start = pos;
      if (c == '+' || c == '-') {
        pos++;
      }
      while (isDigit(peek(0))) {
        pos++;
      }
      if (peek(0) == '.' && isDigit(peek(1))) {
        pos++;
        while (isDigit(peek(0))) {
          pos++;
        }
      }
      number = text.substring(start, pos);
      if (peek(0) == '%') {
        pos++;
        unit = "%";
      } else if (isIdentifierStart()) {
        unit = readIdentifier();
      }
    } else if (isIdentifierStart()) {
      String name = readIdentifier();
      if (peek(0) == '(') {
        pos++;
        if ("url".equalsIgnoreCase(name)) {
          readUrl();
        } else {
          rgb = "rgb".equalsIgnoreCase(name);
          skipSpace();
          if (peek(0) != ')') {
            args = parseValue(true);
          }
        }
        if (peek(0) != ')') {
          throw unexpected(peek(0));
        }
        pos++;
      }
    } else {
      throw unexpected(c);
    }

    skipSpace();
    c = peek(0);
    CssValue next = null;
    if (c != -1 && (inFunction ? c != ')' : c != ';' && c != '}' && c != '!')) {
      next = parseValue(inFunction);
    }

    if (rgb) {
      return CssBuiltInFunction.createRgb(args, next);
    }
    if (unit != null) {
      return CssDimension.createDimension(Float.parseFloat(number), unit, next);
    }
    if (number != null && number.indexOf('.') < 0) {
      try {
        return CssInteger.createInteger(Integer.parseInt(number), next);
      } catch (NumberFormatException e) {
        // too large for an int: kept as a plain number
      }
    }
    return new CssValue(PLAIN, next);
  }

  /**
   * Reads the inside of url( ... ) up to the ")", which is left to read.
   */
  private void readUrl() throws CssParseException {
    skipSpace();
    int c = peek(0);
    if (c == '"' || c == '\'') {
      readString();
    } else {
      while ((c = peek(0)) != -1 && CssCharUtils.isUri((char) c)) {
        pos++;
      }
    }
    skipSpace();
  }

  // ---------------------------------------------------------------------------
  // Characters
  // ---------------------------------------------------------------------------

  /**
   * Passes over white space and comments, firing comment for each comment. An unclosed comment
   * is an error that ends the sheet.
   */
  private void skipSpace() {
    while (true) {
      int c = peek(0);
      if (c != -1 && CssCharUtils.isSpace((char) c)) {
        pos++;
      } else if (c == '/' && peek(1) == '*') {
        int end = text.indexOf("*/", pos + 2);
        if (end < 0) {
          errorHandler.error(error("unclosed comment"));
          pos = text.length();
          return;
        }
        documentHandler.comment(text.substring(pos + 2, end));
        pos = end + 2;
      } else {
        return;
      }
    }
  }

  /**
   * Skips to the next ";" or "}" of this nesting level, or to the end of a block opened on the
   * way, and reads it. Comments met on the way are fired.
   * @return ';', '}' (the end of the enclosing block), '{' (a whole block skipped) or -1 at the
   *         end of the sheet
   */
  private int skip() {
    int depth = 0;
    while (true) {
      skipSpace();
      int c = peek(0);
      if (c == -1) {
        return -1;
      }
      if (c == '"' || c == '\'') {
        try {
          readString();
        } catch (CssParseException e) {
          // already skipping
        }
        continue;
      }
      pos++;
      if (c == '{' || c == '(' || c == '[') {
        depth++;
      } else if (c == ';' && depth == 0) {
        return ';';
      } else if (c == '}' || c == ')' || c == ']') {
        if (depth == 0) {
          if (c == '}') {
            return '}';
          }
        } else if (--depth == 0 && c == '}') {
          return '{';
        }
      }
    }
  }

  /**
   * Reads a quoted string, with "\" escaping the next character. The string may not hold a line
   * end.
   */
  private void readString() throws CssParseException {
    int quote = peek(0);
    pos++;
    while (true) {
      int c = peek(0);
      if (c == quote) {
        pos++;
        return;
      }
      if (c == '\\' && peek(1) != -1) {
        pos += 2;
      } else if (c != -1 && (c == '"' || c == '\'' || CssCharUtils.isString((char) c))) {
        pos++;
      } else {
        throw error("unclosed string");
      }
    }
  }

  private String readIdentifier() {
    int start = pos++;
    while (peek(0) != -1 && CssCharUtils.isName((char) peek(0))) {
      pos++;
    }
    return text.substring(start, pos);
  }

  /**
   * Reads one or more name characters, as after "#".
   */
  private String readName() throws CssParseException {
    int start = pos;
    while (peek(0) != -1 && CssCharUtils.isName((char) peek(0))) {
      pos++;
    }
    if (pos == start) {
      throw unexpected(peek(0));
    }
    return text.substring(start, pos);
  }

  /**
   * Tells if an identifier starts here: a letter, "_", a non-ASCII character, or "-" before one
   * of those.
   */
  private boolean isIdentifierStart() {
    int c = peek(0);
    if (c == '-') {
      c = peek(1);
    }
    return c != -1 && (c == '_' || CssCharUtils.isIdentifierStart((char) c));
  }

  /**
   * Tells if digits, or "." and a digit, start at the given offset.
   */
  private boolean isNumberAt(int offset) {
    return isDigit(peek(offset)) || (peek(offset) == '.' && isDigit(peek(offset + 1)));
  }

  private static boolean isDigit(int c) {
    return c >= '0' && c <= '9';
  }

  private int peek(int offset) {
    return pos + offset < text.length() ? text.charAt(pos + offset) : -1;
  }

  private CssParseException unexpected(int c) {
    return error(c == -1 ? "unexpected end of file" : "unexpected character '" + (char) c + "'");
  }

  /**
   * Makes an exception whose message starts with the line of the current position.
   */
  private CssParseException error(String message) {
    int line = 1;
    for (int i = 0; i < pos && i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        line++;
      }
    }
    return new CssParseException("line " + line + ": " + message);
  }
}
