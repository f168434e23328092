/*
 * Classifies single characters with one static test each, most of them reading a bit from a
 * four-entry constant table that covers codes 0 to 127; the tables are the only shared state.
 */
package com.daldator.util.css;

public class CssCharUtils {

  // Bit sets over the ASCII range: bit (c % 32) of entry (c / 32) is set for accepted characters.
  protected static final int[] HEXADECIMAL       = { 0, 67043328, 126, 126 };

  protected static final int[] IDENTIFIER_START  = { 0, 0, 134217726, 134217726 };

  protected static final int[] NAME              = { 0, 67051520, 134217726, 134217726 };

  protected static final int[] STRING            = { 512, -133, -1, Integer.MAX_VALUE };

  protected static final int[] URI               = { 0, -902, -1, Integer.MAX_VALUE };

  protected CssCharUtils() {
  }

  public static boolean isHexadecimal(char c) {
    // The index c / 32 stays within the four entries because c < 128 is tested first; for example
    // 'A' (65) reads bit 1 of entry 2, and codes 128 and above are rejected.
    return (c < 128) && ((HEXADECIMAL[c / 32] & (1 << (c % 32))) != 0);
  }

  public static boolean isIdentifierStart(char c) {
    // Unlike isHexadecimal, this check and the remaining table checks accept every code of 128 or
    // above, and the short-circuit keeps the table index in range.
    return (c >= 128) || ((IDENTIFIER_START[c / 32] & (1 << (c % 32))) != 0);
  }

  public static boolean isName(char c) {
    return (c >= 128) || ((NAME[c / 32] & (1 << (c % 32))) != 0) || c == '_';
  }

  public static boolean isSpace(char c) {
    // The mask must be a long because a space is bit 32, past an int; the c <= ' ' guard keeps the
    // shift between 0 and 32, so only space, newline, tab, form feed and carriage return pass.
    return (c <= ' ') && ((((long) 1 << ' ') | (1 << '\n') | (1 << '\t') | (1 << '\f') | (1 << '\r')) >> c & 1L) != 0;
  }

  public static boolean isString(char c) {
    return (c >= 128) || ((STRING[c / 32] & (1 << (c % 32))) != 0);
  }

  public static boolean isUri(char c) {
    return (c >= 128) || ((URI[c / 32] & (1 << (c % 32))) != 0);
  }
}
