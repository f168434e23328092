package com.daldator.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordTest {

  @Test
  public void passwords() {
    assertEquals("", PasswordGenerator.generateBasicPassword(0));
    assertEquals(12, PasswordGenerator.generateRandomPassword(12).length());
    for (int i = 0; i < 20; i++) {
      // pronounceable: the letter triples come from the word list, so it may stop short of 10
      String pronounceable = Util.generatePronounceablePassword(10);
      assertTrue(pronounceable, pronounceable.matches("[a-z]{3,10}"));
    }
    String printed = BeautifierTest.printedBy(() -> PasswordGenerator.main(new String[0]));
    // five rounds of a basic, a random and a pronounceable password of 8 letters
    assertTrue(printed, printed.matches("(basic        : ([bcdfgjklmnprstvxz][aeiou]){4}\\R"
        + "random       : [0-9A-Za-z]{8}\\Rpronounceable: [a-z]{3,8}\\R-{23}\\R){5}"));
  }

  @Test
  public void cryptUnix() {
    // the empty salt is padded to "AA", as the traditional crypt(3) gives it
    assertEquals("AAzNcDEuBjLjA", Util.cryptUnix("secret"));
    assertNull(Util.cryptUnix(null));
  }
}
