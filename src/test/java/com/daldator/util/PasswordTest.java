package com.daldator.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordTest {

  @Test
  public void passwords() {
    String basic = PasswordGenerator.generateBasicPassword(8);
    assertTrue(basic, basic.matches("([bcdfgjklmnprstvxz][aeiou]){4}"));
    assertEquals("", PasswordGenerator.generateBasicPassword(0));
    assertTrue(Util.generatePassword().matches("([bcdfgjklmnprstvxz][aeiou]){4}"));
    assertEquals(12, PasswordGenerator.generateRandomPassword(12).length());
    assertEquals(5, Util.randomString(5).length());
    assertEquals("", Util.randomString(0));
    for (int i = 0; i < 20; i++) {
      // pronounceable: the letter triples come from the word list, so it may stop short of 10
      String pronounceable = Util.generatePronounceablePassword(10);
      assertTrue(pronounceable, pronounceable.matches("[a-z]{3,10}"));
    }
    PasswordGenerator.main(new String[0]);
  }

  @Test
  public void pronounceableTriplesAreCountedFromWords() {
    short[][][] tris = PasswordGeneratorTable.getInstance().tris1;
    // "ing" is frequent in English words, "qqq" never occurs
    assertTrue(tris['i' - 'a']['n' - 'a']['g' - 'a'] > 10);
    assertEquals(0, tris['q' - 'a']['q' - 'a']['q' - 'a']);
  }

  @Test
  public void cryptUnix() {
    // the empty salt is padded to "AA", as the traditional crypt(3) gives it
    assertEquals("AAzNcDEuBjLjA", Util.cryptUnix("secret"));
    assertNull(Util.cryptUnix(null));
  }
}
