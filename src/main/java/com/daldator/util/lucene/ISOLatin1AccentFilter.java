package com.daldator.util.lucene;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Folds Latin-1 accented letters, plus Œ, œ and Ÿ, to plain letters. When indexing, the accented
 * term is kept and a folded synonym follows it. Otherwise the folded form replaces the term.
 */
public class ISOLatin1AccentFilter extends TokenFilter {

  public static final String REVISION="$Revision: 27751 $";

  private final static Logger logger=Logger.getLogger(ISOLatin1AccentFilter.class);

  public static final String  TOKEN_TYPE_UNACCENTED="UNACCENTED";

  protected final boolean     isIndexing;
  /**
   * A synonym waiting to be returned on the next call. At most one is pending at a time.
   */
  protected Token             unaccentedToken=null;

  public ISOLatin1AccentFilter(TokenStream input,boolean isIndexing) {
    super(input);
    this.isIndexing=isIndexing;
  }

  /**
   * To replace accented characters in a String by unaccented equivalents.
   */
  public final Token next() throws IOException {
    // A pending synonym is returned before new input is read, so it directly follows its source
    // token.
    if(unaccentedToken != null) {
      Token t=unaccentedToken;
      unaccentedToken=null;
      return t;
    }
    Token t=input.next();
    if(t == null) {
      return t;
    }
    String orig=new String(t.termBuffer(),0,t.termLength());
    String unaccented=removeAccents(orig);
    // In query mode every term is rebuilt with the folded text, keeping offsets, type and position
    // increment, even when nothing changed.
    if(isIndexing) {
      // Keep accents, add unaccented synonym token
      if(unaccented != null && !unaccented.equals(orig)) {
        unaccentedToken=new Token(unaccented,t.startOffset(),t.endOffset(),TOKEN_TYPE_UNACCENTED);
        // A position increment of 0 places the synonym at the same position as the original, so
        // both "été" and "ete" match there.
        unaccentedToken.setPositionIncrement(0);
        if(logger.isTraceEnabled()) {
          logger.trace("Adding synonym token \"" + unaccented + "\" for \"" + orig + "\"");
        }
      }
      return t;
    } else {
      // Remove accents
      Token folded=new Token(unaccented,t.startOffset(),t.endOffset(),t.type());
      folded.setPositionIncrement(t.getPositionIncrement());
      return folded;
    }
  }

  /**
   * Ligatures, ß and þ expand to two letters ("Œuvre" becomes "OEuvre"), so the output can be
   * longer than the input. Characters not listed are copied unchanged.
   */
  public static final String removeAccents(String str) {

    // The initial capacity is the input length. Expansions just grow the buffer.
    StringBuffer buf=new StringBuffer(str.length());
    for(int j=0;j < str.length();++j) {
      switch(str.charAt(j)) {
        case '\u00C0': // À
        case '\u00C1': // Á
        case '\u00C2': // Â
        case '\u00C3': // Ã
        case '\u00C4': // Ä
        case '\u00C5': // Å
          buf.append("A");
          break;
        case '\u00C6': // Æ
          buf.append("AE");
          break;
        case '\u00C7': // Ç
          buf.append("C");
          break;
        case '\u00C8': // È
        case '\u00C9': // É
        case '\u00CA': // Ê
        case '\u00CB': // Ë
          buf.append("E");
          break;
        case '\u00CC': // Ì
        case '\u00CD': // Í
        case '\u00CE': // Î
        case '\u00CF': // Ï
          buf.append("I");
          break;
        case '\u00D0': // Ð
          buf.append("D");
          break;
        case '\u00D1': // Ñ
          buf.append("N");
          break;
        case '\u00D2': // Ò
        case '\u00D3': // Ó
        case '\u00D4': // Ô
        case '\u00D5': // Õ
        case '\u00D6': // Ö
        case '\u00D8': // Ø
          buf.append("O");
          break;
        case '\u0152': // Œ
          buf.append("OE");
          break;
        case '\u00DE': // Þ
          buf.append("TH");
          break;
        case '\u00D9': // Ù
        case '\u00DA': // Ú
        case '\u00DB': // Û
        case '\u00DC': // Ü
          buf.append("U");
          break;
        case '\u00DD': // Ý
        case '\u0178': // Ÿ
          buf.append("Y");
          break;
        case '\u00E0': // à
        case '\u00E1': // á
        case '\u00E2': // â
        case '\u00E3': // ã
        case '\u00E4': // ä
        case '\u00E5': // å
          buf.append("a");
          break;
        case '\u00E6': // æ
          buf.append("ae");
          break;
        case '\u00E7': // ç
          buf.append("c");
          break;
        case '\u00E8': // è
        case '\u00E9': // é
        case '\u00EA': // ê
        case '\u00EB': // ë
          buf.append("e");
          break;
        case '\u00EC': // ì
        case '\u00ED': // í
        case '\u00EE': // î
        case '\u00EF': // ï
          buf.append("i");
          break;
        case '\u00F0': // ð
          buf.append("d");
          break;
        case '\u00F1': // ñ
          buf.append("n");
          break;
        case '\u00F2': // ò
        case '\u00F3': // ó
        case '\u00F4': // ô
        case '\u00F5': // õ
        case '\u00F6': // ö
        case '\u00F8': // ø
          buf.append("o");
          break;
        case '\u0153': // œ
          buf.append("oe");
          break;
        case '\u00DF': // ß
          buf.append("ss");
          break;
        case '\u00FE': // þ
          buf.append("th");
          break;
        case '\u00F9': // ù
        case '\u00FA': // ú
        case '\u00FB': // û
        case '\u00FC': // ü
          buf.append("u");
          break;
        case '\u00FD': // ý
        case '\u00FF': // ÿ
          buf.append("y");
          break;
        default:
          buf.append(str.charAt(j));
          break;
      }
    }
    return buf.toString();
  }

}
