package com.daldator.util.lucene;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * Variante de {@link org.apache.lucene.analysis.standard.StandardFilter} découpant les termes contenant des _.
 * <p>
 * Ne marche pas sur les emails en @
 * 
 * 
 */
public class UnderscoreFilter extends TokenFilter {
  /** Construct filtering <i>in</i>. */
  public UnderscoreFilter(TokenStream in) {
    super(in);
  }

  private static final String ALPHANUM_TYPE=StandardTokenizer.TOKEN_TYPES[StandardTokenizer.ALPHANUM];

  List<Token>                 tokenList=new LinkedList<>();

  @Override
  public Token next() throws IOException {
    // Parts of a split term not yet returned. They are drained before any new input is read.
    if(!tokenList.isEmpty()) {
      return tokenList.remove(0);
    }
    Token t=input.next();

    if(t == null) {
      return null;
    }
    char[] ta=t.termBuffer();
    int len=t.termLength();
    boolean underscore=false;

    for(int i=0;i < len;i++) {
      char c=ta[i];
      if(c == '_') {
        underscore=true;
      }
      // A term containing @ is returned whole, even if it also contains underscores.
      if(c == '@') { // Do not split mails
        return t;
      }
    }

    if(!underscore) {
      return t;
    }

    int startOffset=t.startOffset();

    int partStart=0;
    int partLength=0;

    // "nom_prenom" at offset 5 gives "nom" [5,8) and "prenom" [9,15). Each part gets its own
    // offsets and the alphanumeric type.
    for(int i=0;i < len;i++) {
      char c=ta[i];
      boolean doInsert=false;
      if(c == '_') {
        doInsert=true;
        partLength=i - partStart;
      } else if(i + 1 == len) {
        doInsert=true;
        partLength=i + 1 - partStart;
      }
      if(doInsert) {
        if(partLength > 0) {
          Token part=new Token(startOffset + partStart,startOffset + partStart + partLength,ALPHANUM_TYPE);
          part.setTermBuffer(ta,partStart,partLength);
          tokenList.add(part);
        }
        partStart=i + 1;
      }
    }

    // The first part goes out now, and the rest wait in tokenList for the following calls. A term
    // made of separators only has no part and gives the next term instead.
    return tokenList.isEmpty() ? next() : tokenList.remove(0);
  }

}
