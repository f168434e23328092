package com.daldator.util;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Substitution;

/**
 * Rewrites a string with the first regex in an ordered list that matches the whole input, then
 * hands the result to the base class formatting.
 */
public class BeautifierRegexp extends Beautifier {
  
  public static final String REVISION = "$Revision: 27751 $";

  protected Pattern      regexpPattern[]      = null;
  protected Substitution regexpSubstitution[] = null;
  
  Perl5Matcher matcher = new Perl5Matcher();

  /**
   * <p> Constructeur générique pour formater une chaine par utilisation
   * d'expressions régulières en cascade
   * 
   * @param patternDef
   *          Les patterns à valider successivement.
   * @param substitutionDef
   *          Les patterns à appliquer successivement en cas de match.
   * @param maxSize
   *          Définir la longueur maximum de la chaine produite
   */
  public BeautifierRegexp(String patternDef[], String substitutionDef[], int maxSize) {
    super(maxSize);
    // When the two arrays differ in length, both fields stay null and beautify applies only the
    // base formatting.
    if (patternDef.length != substitutionDef.length) {
      return; // ils doivent être uniformes
    }

    regexpPattern      = new Pattern[patternDef.length];
    regexpSubstitution = new Substitution[substitutionDef.length];
    
    // Instanciation des pattern et substitution
    Perl5Compiler compiler = new Perl5Compiler();
    for(int i = 0; i < patternDef.length; i++) {
      try {
        regexpPattern[i] = compiler.compile(patternDef[i]);
      } catch (MalformedPatternException e) {
        e.printStackTrace();
        // Tant pis
      }
      regexpSubstitution[i] = new Perl5Substitution(substitutionDef[i]);
    }
  }
  
  /* (non-Javadoc)
   * @see com.daldator.util.Beautifier#beautify(java.lang.String)
   */
  public String beautify(String text) {
    if (regexpPattern == null || regexpSubstitution == null) {
      return super.beautify(text);
    }
    
    // Recherche du premier match exact
    boolean found = false;
    // Patterns are tried in order and only the first one matching the entire string is applied, so
    // later patterns never see rewritten text.
    for (int i = 0 ; i < regexpPattern.length && !found ; i++) {
       if (regexpPattern[i] != null && matcher.matches(text,regexpPattern[i])) {
         found = true;
         text = org.apache.oro.text.regex.Util.substitute(matcher, 
                                                          regexpPattern[i], 
                                                          regexpSubstitution[i], 
                                                          text);
       }
    }
    
    // The base formatting runs whether or not any pattern matched.
    return super.beautify(text);
  }

}
