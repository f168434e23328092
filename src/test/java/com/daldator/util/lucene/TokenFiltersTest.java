/*
 * Wraps each token filter around a Lucene StandardTokenizer or WhitespaceTokenizer and pulls
 * tokens through next() until it returns null. Every token is printed as its term, offsets, type
 * and position increment, so one string comparison checks splitting, kept offsets and synonyms at
 * once.
 */
package com.daldator.util.lucene;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class TokenFiltersTest {

  /**
   * StandardTokenizer assigns the types <ALPHANUM>, <APOSTROPHE> and <EMAIL> that the filters act
   * on.
   */
  private static TokenStream tokenizer(String text) {
    return new StandardTokenizer(Version.LUCENE_29, new StringReader(text));
  }

  /** Each token as term[start,end,type,positionIncrement]. */
  private static String tokens(TokenStream ts) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (Token t = ts.next(); t != null; t = ts.next()) {
      sb.append(t.term()).append('[').append(t.startOffset()).append(',').append(t.endOffset()).append(',')
          .append(t.type()).append(',').append(t.getPositionIncrement()).append("] ");
    }
    // trim removes the blank left after the last token.
    return sb.toString().trim();
  }

  @Test
  public void apostropheFilterDropsElision() throws IOException {
    // "l'arbre" loses its elision but keeps offsets 0 to 7, covering the dropped letters;
    // "aujourd'hui" stays whole.
    assertEquals("arbre[0,7,<ALPHANUM>,1] une[8,13,<ALPHANUM>,1] aujourd'hui[14,25,<APOSTROPHE>,1]",
        tokens(new ApostropheFilter(tokenizer("l'arbre d'une aujourd'hui"))));
  }

  @Test
  public void dashFilterSplitsButKeepsMails() throws IOException {
    // Each part gets its own offsets ("19" at 6 to 8), and an <EMAIL> token is passed on unsplit.
    assertEquals("covid[0,5,<ALPHANUM>,1] 19[6,8,<ALPHANUM>,1] b2b[9,12,<ALPHANUM>,1] a-b@ex.com[13,23,<EMAIL>,1]",
        tokens(new DashFilter(tokenizer("covid-19 b2b a-b@ex.com"))));
    // dashes at either end or doubled are dropped, a lone one yields no term
    assertEquals("ab cd e f g", tokens(new DashFilter(new WhitespaceTokenizer(new StringReader("ab- -cd e--f - g"))))
        .replaceAll("\\[[^]]*]", ""));
  }

  @Test
  public void underscoreFilterSplitsButKeepsMails() throws IOException {
    assertEquals("nom[0,3,<ALPHANUM>,1] prenom2[4,11,<ALPHANUM>,1] a_b@ex.com[12,22,<EMAIL>,1]",
        tokens(new UnderscoreFilter(tokenizer("nom_prenom2 a_b@ex.com"))));
    assertEquals("ab cd e f g", tokens(new UnderscoreFilter(new WhitespaceTokenizer(new StringReader("ab_ _cd e__f _ g"))))
        .replaceAll("\\[[^]]*]", ""));
  }

  @Test
  public void oneCharacterLastPartIsKept() throws IOException {
    // A final part of one character is still emitted.
    assertEquals("mp3 c", tokens(new DashFilter(tokenizer("mp3-c"))).replaceAll("\\[[^]]*]", ""));
    assertEquals("x 1", tokens(new UnderscoreFilter(tokenizer("x_1"))).replaceAll("\\[[^]]*]", ""));
  }

  @Test
  public void accentFilterAddsSynonymOrFolds() throws IOException {
    // In synonym mode an UNACCENTED copy follows at the same offsets with increment 0; "Œ" expands
    // to "OE", and "plain" gets no copy.
    assertEquals("été[0,3,<ALPHANUM>,1] ete[0,3,UNACCENTED,0] Œuvre[4,9,<ALPHANUM>,1] OEuvre[4,9,UNACCENTED,0] plain[10,15,<ALPHANUM>,1]",
        tokens(new ISOLatin1AccentFilter(tokenizer("été Œuvre plain"), true)));
    // With false the term is folded in place.
    assertEquals("ete[0,3,<ALPHANUM>,1] plain[4,9,<ALPHANUM>,1]",
        tokens(new ISOLatin1AccentFilter(tokenizer("été plain"), false)));
    // a gap left by a removed stop word stays
    assertEquals("ete[0,3,<ALPHANUM>,1] plain[8,13,<ALPHANUM>,2]", tokens(new ISOLatin1AccentFilter(
        new StopFilter(true, tokenizer("été the plain"), StopAnalyzer.ENGLISH_STOP_WORDS_SET), false)));
  }
}
