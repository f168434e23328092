/*
 * Checks email addresses by rejecting empty input at once and passing the rest to Apache Commons
 * Validator's shared EmailValidator through Util.isValidString, logging each verdict at debug
 * level.
 */
package com.daldator.util.mail;

import com.daldator.util.Util;

import org.apache.log4j.Logger;

public class DefaultEmailValidator implements EmailValidator {

  private static final Logger LOGGER = Logger.getLogger(DefaultEmailValidator.class);

  /**
   * Obtained once from the library's getInstance and shared by all instances of this class.
   */
  private static org.apache.commons.validator.routines.EmailValidator emailValidator = org.apache.commons.validator.routines.EmailValidator.getInstance();

  @Override
  public boolean isValid(String email) {
    if (Util.isEmpty(email)) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("An empty email is not valid");
      }
      return false;
    }
    boolean valid = Util.isValidString(email, emailValidator::isValid);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Email '" + email + "' is " + (valid ? "" : "in") + "valid");
    }
    return valid;
  }
}
