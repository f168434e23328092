package com.daldator.util;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * Traditional Unix DES crypt.
 */
public class Crypt {

  /**
   * @param salt two characters of [./0-9A-Za-z]; a shorter salt is padded with 'A'
   * @param original the text to crypt
   * @return the salt followed by the 11 characters of the crypted text
   */
  public static String crypt(String salt, String original) {
    while (salt.length() < 2) {
      salt += "A";
    }
    return UnixCrypt.crypt(original, salt);
  }
}
