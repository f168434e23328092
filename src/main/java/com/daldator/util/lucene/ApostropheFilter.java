package com.daldator.util.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * Variante de {@link org.apache.lucene.analysis.standard.StandardFilter} ne conservant que la dernière occurence après
 * un apostrophe.
 * 
 * 
 */
public final class ApostropheFilter extends TokenFilter {
  /** Construct filtering <i>in</i>. */
  public ApostropheFilter(TokenStream in) {
    super(in);
  }

  private static final String APOSTROPHE_TYPE=StandardTokenizer.TOKEN_TYPES[StandardTokenizer.APOSTROPHE];

  private static final String ALPHANUM_TYPE=StandardTokenizer.TOKEN_TYPES[StandardTokenizer.ALPHANUM];

  /**
   * Returns the next token in the stream, or null at EOS.
   * <p>
   * Removes elided prefixes such as <tt>l'</tt> or <tt>d'</tt> from the start of words.
   */
  public Token next() throws IOException {

    Token t=input.next();

    if(t == null) {
      return null;
    }
    char[] ta=t.termBuffer();
    int len=t.termLength();
    // A length above 2 ensures something remains after the two-character elision. For example,
    // "l'arbre" (7 chars) becomes "arbre".
    if(t.type() == APOSTROPHE_TYPE && len > 2 && ta[1] == '\'') { // L'

      char c0=ta[0];
      if(c0 == 'c' || c0 == 'C' || c0 == 'd' || c0 == 'D' || c0 == 'j' || c0 == 'J' || c0 == 'l' || c0 == 'L'
          || c0 == 'm' || c0 == 'M' || c0 == 'n' || c0 == 'N' || c0 == 's' || c0 == 'S' || c0 == 't' || c0 == 'T') {
        // The replacement keeps the offsets of the whole original word, apostrophe included, and
        // its type becomes alphanumeric.
        return new Token(new String(ta,2,len - 2),t.startOffset(),t.endOffset(),ALPHANUM_TYPE);
      }
    }
    return t;
  }
}
