/*
 * Contract for judging whether one email string is acceptable.
 */
package com.daldator.util.mail;

public interface EmailValidator {

  boolean isValid(String email);

}
