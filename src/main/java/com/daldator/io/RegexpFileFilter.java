package com.daldator.io;

import java.io.File;
import java.io.FileFilter;

import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Filter a directory listing on a Perl5 regular expression<br>
 */
public class RegexpFileFilter implements FileFilter {

  public static final String REVISION     = "$Revision: 45343 $";

  private static final Logger logger = Logger.getLogger(RegexpFileFilter.class);

  /** Handles regular expression matching */
  Perl5Matcher matcher  = new Perl5Matcher();

  /** Compile regular expressions for later execution */
  Perl5Compiler compiler = new Perl5Compiler();

  /** The compiled regular expression to match */
  Pattern    pattern;

  /**
   * Defines a regular expression to match the filenames you want to retrieve
   *
   * @param regexp a Perl5 regular expression
   *
   */
  public RegexpFileFilter(String regexp) throws MalformedPatternException {
    if( logger.isDebugEnabled() ) {
      logger.debug("regexp: " + regexp);
    }
    // An invalid expression makes construction fail with MalformedPatternException.
    pattern = compiler.compile(regexp);
  }

  /**
   * method to determine if a File object matches a pattern.
   *
   * @param pathname the <code>File</code> object to test
   * @return <code>true</code> if the File object matches the pattern, <code>false</code> otherwise
   */
  @Override
  public boolean accept(File pathname) {
    // matches() needs the whole path string to match, not a substring. The path is File.toString,
    // so it is relative or absolute as the File was built. The matcher field is shared by all
    // calls, so one filter should not run in several threads at once.
    boolean match = matcher.matches(pathname.toString(), pattern);
    if( logger.isDebugEnabled() ) {
      logger.debug((match ? "" : "not ") + "match: " + pathname);
    }
    return match;
  }
}
