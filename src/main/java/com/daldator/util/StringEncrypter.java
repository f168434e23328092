/*
 * Encrypts and decrypts text with a DES or DESede key derived from a key string, and carries
 * ciphertext as Base64. The constructor checks the key and scheme, then prepares the key spec, key
 * factory and cipher that every later call reuses. Encrypt and decrypt each rebuild the secret key
 * from that spec, reinitialise the one shared Cipher in their own mode, and run it once. Calls on
 * one instance share that Cipher state, so they must not overlap.
 */
package com.daldator.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Basic symmetric text encryption/decryption. The encryption scheme can be DES or
 * DESede, and the encryption key must be at least 24 characters long.
 * Encrypted values are Base64 encoded.
 */
public class StringEncrypter {

  public static final String REVISION         = "$Revision: 110090 $";

  public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
  public static final String DES_ENCRYPTION_SCHEME = "DES";

  private KeySpec             keySpec;
  private SecretKeyFactory    keyFactory;
  private Cipher              cipher;

  /**
   * Create an encrypter
   * 
   * @param encryptionScheme
   *          the encryption scheme to use (one of
   *          {@link #DESEDE_ENCRYPTION_SCHEME} or
   *          {@link #DES_ENCRYPTION_SCHEME})
   * @param encryptionKey
   *          seed for an secret key
   * @throws EncryptionException
   */
  public StringEncrypter(String encryptionScheme, String encryptionKey) throws EncryptionException {

    if (encryptionKey == null) {
      throw new IllegalArgumentException("encryption key was null");
    }
    // Only the trimmed length is checked, but the untrimmed string is used as the key. So 20
    // characters plus 4 trailing spaces is rejected, while 24 characters plus padding passes.
    if (encryptionKey.trim().length() < 24) {
      throw new IllegalArgumentException("encryption key was less than 24 characters");
    }

    try {
      byte[] keyAsBytes = Util.getBytesUtf8(encryptionKey);

      // A null scheme fails here with a NullPointerException, not the IllegalArgumentException
      // below.
      if (encryptionScheme.equals(DESEDE_ENCRYPTION_SCHEME)) {
        // DESedeKeySpec reads the first 24 key bytes and ignores the rest. It throws
        // InvalidKeyException if there are fewer.
        keySpec = new DESedeKeySpec(keyAsBytes);
      } else if (encryptionScheme.equals(DES_ENCRYPTION_SCHEME)) {
        // DESKeySpec uses only the first 8 key bytes.
        keySpec = new DESKeySpec(keyAsBytes);
      } else {
        throw new IllegalArgumentException("Encryption scheme not supported: " + encryptionScheme);
      }

      keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
      // With only an algorithm name, the provider's default mode and padding are used. Decryption
      // therefore needs that same default.
      cipher = Cipher.getInstance(encryptionScheme);
    } catch (InvalidKeyException e) {
      throw new EncryptionException(e);
    } catch (NoSuchAlgorithmException e) {
      throw new EncryptionException(e);
    } catch (NoSuchPaddingException e) {
      throw new EncryptionException(e);
    }
  }

  /**
   * Encrypt plain text into cyphertext
   */
  public String encrypt(String unencryptedString) throws EncryptionException {
    // A whitespace-only string such as "   " is rejected, so it can never be encrypted.
    if (unencryptedString == null || unencryptedString.trim().length() == 0) {
      throw new IllegalArgumentException("unencrypted string was null or empty");
    }
    try {
      SecretKey key = keyFactory.generateSecret(keySpec);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      byte[] cleartext = Util.getBytesUtf8(unencryptedString);
      byte[] ciphertext = cipher.doFinal(cleartext);
     
      return Base64.getEncoder().encodeToString(ciphertext);
    } catch (Exception e) {
      throw new EncryptionException(e);
    }
  }

  /**
   * Decrypt cyphertext into plain text
   */
  public String decrypt(String encryptedString) throws EncryptionException {
    if (encryptedString == null || encryptedString.trim().length() <= 0) {
      throw new IllegalArgumentException("encrypted string was null or empty");
    }

    try {
      SecretKey key = keyFactory.generateSecret(keySpec);
      cipher.init(Cipher.DECRYPT_MODE, key);
    
      // Input that is not valid Base64 throws IllegalArgumentException here. The catch below turns
      // it into an EncryptionException.
      byte[] cleartext = Base64.getDecoder().decode(encryptedString);
     
      byte[] ciphertext = cipher.doFinal(cleartext);
      return Util.getStringUtf8(ciphertext);
    } catch (Exception e) {
      throw new EncryptionException(e);
    }

  }

  /**
   * A checked wrapper that keeps the original failure as its cause.
   */
  public static class EncryptionException extends Exception {
    public EncryptionException(Throwable t) {
      super(t);
    }
  }
}
