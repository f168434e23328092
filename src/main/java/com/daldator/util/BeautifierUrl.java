/*
 * Shortens a URL to its lower-cased host by passing three pattern/substitution pairs to
 * BeautifierRegexp. Its beautify tries them in order, applies only the first pattern that matches
 * the whole text, and then passes the result on to Beautifier with maxSize.
 */
package com.daldator.util;

/**
 * Formater les URLs de manières classique pour une Top-Level Domain Report,
 * à user de print statement.
 * 
 */
public class BeautifierUrl extends BeautifierRegexp {
  
  public static final String REVISION = "$Revision: 14756 $";
  
  public BeautifierUrl(int maxSize) {
    super(new String[] {
            //                                                                   $1           $2
            "(https?://)(www\\.)?([^/]+)$",                                  // protocole   _       _       Domaine
            "(https?://)?(www\\.)?([^/]+)(.*)/([^/]*)",                      // protocole   _       _       Domaine        _    Leaf Node
            "(https?://)?(www\\.)?([^/]+)(.*)"                               // protocole   _       _       Domaine        _
    }, new String[] {          
            "\\L$3\\E",                                                      // $2              $3      
            "\\L$3...$4\\E",                                                 // $2              $3      ...            $4
            "\\L$3\\E"                                                       // $2              $3
    }, maxSize);
  }
  
  
  /**
   * Prints the result for sample inputs with and without protocol, www, port, path and query.
   */
  public static void main(String args[]) {
    BeautifierUrl bf = new BeautifierUrl(15);
    System.out.println(bf.beautify("www.Acme.example"));
    System.out.println(bf.beautify("www.Acme.example/xxx"));
    System.out.println(bf.beautify("http://www.Acme.example"));
    System.out.println(bf.beautify("http://www.Acme.example/xxx"));
    System.out.println(bf.beautify("http://www.Acme.example/index.jsp?var=arg"));
    System.out.println(bf.beautify("http://www.Acme.example/xxx/zzz/index.jsp?var=arg"));
    System.out.println(bf.beautify("https://www.Acme.example:8080/xxx/zzz/index.jsp?var=arg"));
  }
  
}
