/*
 * Drives CssParser over small style sheets and checks the exact order of events it fires,
 * including errors and the recovery after them. A single Recorder acts as document handler, error
 * handler, selector factory and condition factory. Selectors therefore reach the handler as
 * objects printing their CSS text, and every callback appends one string to a shared list. The
 * parse helper wires the recorder into all four roles before parseStyleSheet and returns the list,
 * whose toString the tests compare.
 */
package com.daldator.util.css;

import static org.junit.Assert.assertEquals;

import com.daldator.util.css.handlers.Condition;
import com.daldator.util.css.handlers.ConditionFactory;
import com.daldator.util.css.handlers.DocumentHandler;
import com.daldator.util.css.handlers.ErrorHandler;
import com.daldator.util.css.handlers.Selector;
import com.daldator.util.css.handlers.SelectorFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CssParserTest {

  /** Records every event as a line; selectors and conditions print as the CSS they stand for. */
  static class Recorder implements DocumentHandler, ErrorHandler, SelectorFactory, ConditionFactory {
    /**
     * Events are kept in firing order; each parse call gets a fresh Recorder, so nothing carries
     * over between sheets.
     */
    List<String> events = new ArrayList<String>();

    /**
     * A selector list prints through these toString values, as in "[h1, *.a#b, *]".
     */
    static Selector sel(final String s) {
      return new Selector() {
        public String toString() {
          return s;
        }
      };
    }

    static Condition cond(final String s) {
      return new Condition() {
        public String getValue() {
          return s;
        }
      };
    }

    public Selector createAnySelector() {
      return sel("*");
    }

    public Selector createElementSelector(String name) {
      return sel(name);
    }

    /**
     * Conditions are appended to the base selector's text, so ".a#b" nests into "*" + ".a" + "#b".
     */
    public Selector createConditionalSelector(Selector s, Condition c) {
      return sel(s + c.getValue());
    }

    public Condition createIdCondition(String id) {
      return cond("#" + id);
    }

    public Condition createClassCondition(String name) {
      return cond("." + name);
    }

    public void startDocument(InputSource source) {
      events.add("startDocument");
    }

    public void endDocument(InputSource source) {
      events.add("endDocument");
    }

    public void comment(String comment) {
      events.add("comment" + comment);
    }

    public void startSelector(List selectors) {
      events.add("start " + selectors);
    }

    public void endSelector(List selectors) {
      events.add("end " + selectors);
    }

    public void property(String name, CssValue value, boolean important) {
      events.add(name + ":" + terms(value) + (important ? " !important" : ""));
    }

    /** A value prints as its chain of types, an integer or dimension also with its value, rgb() with its argument. */
    static String terms(CssValue value) {
      StringBuilder sb = new StringBuilder();
      // Walks the chain through getNext, writing each term after a blank; the type code is printed
      // as a raw number.
      for (CssValue v = value; v != null; v = v.getNext()) {
        sb.append(" " + v.getType());
        if (v instanceof CssInteger) {
          sb.append("=" + ((CssInteger) v).getIntegerValue());
        } else if (v instanceof CssDimension) {
          sb.append("=" + ((CssDimension) v).getAmount() + ((CssDimension) v).getUnit());
        } else if (v instanceof CssBuiltInFunction) {
          // The argument chain is printed recursively inside parentheses, so rgb(1, 2, 3) shows
          // its three integers and the terms between them.
          sb.append("(" + terms(((CssBuiltInFunction) v).getArg()) + " )");
        }
      }
      return sb.toString();
    }

    public void warning(CssParseException e) {
      events.add("warning " + e.getMessage());
    }

    public void error(CssParseException e) {
      events.add("error " + e.getMessage());
    }

    public void fatal(CssParseException e) {
      events.add("fatal " + e.getMessage());
    }
  }

  static List<String> parse(String css) throws Exception {
    Recorder r = new Recorder();
    CssParser parser = new CssParser();
    parser.setDocumentHandler(r);
    parser.setErrorHandler(r);
    parser.setSelectorFactory(r);
    parser.setConditionFactory(r);
    parser.parseStyleSheet(new InputSource(new StringReader(css)));
    return r.events;
  }

  @Test
  public void firesEventsOfASheet() throws Exception {
    List<String> events = parse("/*top*/ h1, .a#b, * {\n color: rgb(1, 2, 3) !important;"
        + " width: -10px; x: ); z-index: 5 }\np{margin:0 auto}");
    assertEquals("[startDocument, commenttop, start [h1, *.a#b, *], color: 17( 10=1 0 10=2 0 10=3 ) !important, "
        + "width: 20=-10.0px, error line 2: unexpected character ')', z-index: 10=5, end [h1, *.a#b, *], "
        + "start [p], margin: 10=0 0, end [p], endDocument]", events.toString());
  }

  @Test
  public void valueTerms() throws Exception {
    // A quoted ";}" and url(a;b) do not end the declaration; 99999 prints as an integer, while -x,
    // 9999999999 and f() print only as their type codes.
    assertEquals("[startDocument, start [a], font: 20=50.0% 0 0 0 0 0 0 0, b: 20=0.5em 0 10=99999 0 0, "
        + "end [a], endDocument]", parse("a { font: 50% 1.5/\"x;}\" Arial, url(a;b) #fff;"
        + " b: .5em -x 99999 9999999999 f() }").toString());
  }

  @Test
  public void errorsSkipToTheNextSemicolonOrBrace() throws Exception {
    // The @media block and the rule with '>' produce no start or end events, and the "@x;" rule is
    // skipped without any error.
    List<String> events = parse("@media x { a { b: c } } div > p { d: e }\n"
        + "i { a: 1 !bad; b: 'open\n; c: 2 } } @x; j { k: 3");
    // After the unclosed string, parsing resumes at the next ';', so "c: 2" still fires; a missing
    // final '}' is reported, yet "end [j]" still fires.
    assertEquals("[startDocument, error line 1: unexpected character '>', start [i], "
        + "error line 2: 'important' expected after '!', error line 2: unclosed string, c: 10=2, end [i], "
        + "error line 3: unexpected character '}', start [j], k: 10=3, "
        + "error line 3: unexpected end of file, '}' expected, end [j], endDocument]",
        events.toString());
  }
}
