/*
 * Round-trips text through StringEncrypter with the DESede and DES schemes, and checks that it
 * rejects short keys, unknown schemes, blank text and input that was never encrypted.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import com.daldator.util.StringEncrypter.EncryptionException;

import org.junit.Test;

public class StringEncrypterTest {

  /**
   * DESede needs at least 24 bytes of key material, so this key is long enough while the
   * nine-character one below is not.
   */
  static final String KEY = "a key of twenty-four chars or more";

  @Test
  public void encryptThenDecrypt() throws Exception {
    StringEncrypter desede = new StringEncrypter(StringEncrypter.DESEDE_ENCRYPTION_SCHEME, KEY);
    String secret = desede.encrypt("Secret text é");
    assertEquals("Secret text é", desede.decrypt(secret));
    // The same key and scheme give the same ciphertext, so encryption here is deterministic.
    assertEquals(secret, new StringEncrypter(StringEncrypter.DESEDE_ENCRYPTION_SCHEME, KEY).encrypt("Secret text é"));
    StringEncrypter des = new StringEncrypter(StringEncrypter.DES_ENCRYPTION_SCHEME, KEY);
    // DES with the same key yields different output, and it decrypts its own output.
    assertNotEquals(secret, des.encrypt("Secret text é"));
    assertEquals("Secret text é", des.decrypt(des.encrypt("Secret text é")));
  }

  @Test
  public void rejectsBadKeysSchemesAndTexts() throws Exception {
    // Both the short key and the AES scheme fail in the constructor.
    for (String[] args : new String[][] { { "DESede", "short key" }, { "AES", KEY } }) {
      try {
        new StringEncrypter(args[0], args[1]);
        fail(args[0]);
      } catch (IllegalArgumentException expected) {
      }
    }
    StringEncrypter desede = new StringEncrypter(StringEncrypter.DESEDE_ENCRYPTION_SCHEME, KEY);
    try {
      // Text made only of whitespace is rejected before encryption.
      desede.encrypt(" ");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // Valid Base64 that encrypt did not produce fails in decryption with EncryptionException.
      desede.decrypt("bm90IGVuY3J5cHRlZA==");
      fail();
    } catch (EncryptionException expected) {
    }
  }
}
