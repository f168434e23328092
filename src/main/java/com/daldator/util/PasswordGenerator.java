package com.daldator.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * This class provides 3 different algorithms for automatically generating
 * passwords. They all meant to be simple passwords, not high-secure passwords.
 */
public class PasswordGenerator {

  public static final String REVISION = "$Revision: 27751 $";

  /**
   * for test
   */
  public static void main(String[] args) {
    for (int i = 0; i < 5; i++) {
      System.out.println("basic        : " + generateBasicPassword(8));
      System.out.println("random       : " + generateRandomPassword(8));
      System.out.println("pronounceable: " + generatePronounceablePassword(8));
      System.out.println("-----------------------");
    }
  }

  //
  // Basic password generation
  //

  static char consonnants[] = { 'b', 'c', 'd', 'f', 'g', 'j', 'k', 'l', 'm', 'n', 'p', 'r', 's', 't', 'v', 'x', 'z' };

  static int consonnantsLength = consonnants.length;

  static char voyels[] = { 'a', 'e', 'i', 'o', 'u' };

  static int voyelsLength = voyels.length;

  /**
   * Letters alternate, starting with a consonant at index 0, then a vowel at index 1, and so on. A
   * length of zero or less gives an empty string.
   */
  public static String generateBasicPassword(int length) {
    Random r = new SecureRandom();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < length; i++) {
      // nextDouble() is in [0,1). Scaling by (length - 0.000001) and truncating keeps the index
      // between 0 and length - 1.
      if (i % 2 == 0) {
        // even char should be a consonnant
        buf.append(consonnants[(int) (r.nextDouble() * (consonnantsLength - 0.000001))]);
      } else {
        // odd char should be a voyel
        buf.append(voyels[(int) (r.nextDouble() * (voyelsLength - 0.000001))]);
      }
    }
    return buf.toString();
  }

  //
  // Random password generation
  //

  public static String generateRandomPassword(int length) {
    return Util.randomString(length);
  }

  //
  // Pronounceable password generation
  //
  // The first 3 letters are picked according to the frequency of 3 letters
  // sequences, each following letter according to the frequency of the
  // letters following the 2 previous ones.
  //

  public static String generatePronounceablePassword(int length) {
    long sum = 0;
    long level = 0;
    Random r = new SecureRandom();
    CubeSigma probs = new CubeSigma();
    StringBuffer buf = new StringBuffer(length);
    // level is drawn in [0, sigma). The first triple whose running total of counts exceeds level
    // is chosen, so frequent triples win more often. Example: counts 3, 0, 5 with level 4 give
    // totals 3, 3, 8, and the third triple is picked.
    level = (long) (r.nextDouble() * probs.getSigma());
    sum = 0;
    for (int i0 = 0; i0 < 26; i0++) {
      for (int i1 = 0; i1 < 26; i1++) {
        for (int i2 = 0; i2 < 26; i2++) {
          sum += probs.get(i0, i1, i2);
          if (sum > level) {
            buf.append("abcdefghijklmnopqrstuvwxyz".charAt(i0));
            buf.append("abcdefghijklmnopqrstuvwxyz".charAt(i1));
            buf.append("abcdefghijklmnopqrstuvwxyz".charAt(i2));
            // Setting all three indexes to 26 ends the three nested loops at once.
            i0 = i1 = i2 = 26;
          }
        }
      }
    }
    for (int i = 3; i < length; i++) {
      // The two previous letters fix the first two coordinates, and only the third coordinate is
      // drawn.
      int i0 = "abcdefghijklmnopqrstuvwxyz".indexOf(buf.charAt(i - 2));
      int i1 = "abcdefghijklmnopqrstuvwxyz".indexOf(buf.charAt(i - 1));
      sum = 0;
      for (int i2 = 0; i2 < 26; i2++) {
        sum += probs.get(i0, i1, i2);
      }
      // No recorded letter follows this pair, so generation stops and the result is shorter than
      // length.
      if (sum == 0) {
        break;
      }
      level = (long) (r.nextDouble() * sum);
      sum = 0;
      for (int i2 = 0; i2 < 26; i2++) {
        sum += probs.get(i0, i1, i2);
        if (sum > level) {
          buf.append("abcdefghijklmnopqrstuvwxyz".charAt(i2));
          i2 = 26;
        }
      }
    }
    return buf.toString();
  }

}
