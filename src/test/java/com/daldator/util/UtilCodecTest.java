/*
 * Tests the Util codecs: int and string arrays joined and URL-encoded, Base64 text, Java
 * serialisation carried as Base64, JSON maps, UTF-8 bytes, MD5 digests, and the reversible DES3
 * and conceal pairs. Each test round-trips a value through an encoder and its decoder, then pins
 * down the null, empty and malformed inputs, which mostly yield null rather than an exception.
 */
package com.daldator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** Jobs B20-B23 of Util: arrays as strings, Base64/serialisation/JSON/UTF-8, hashing, concealment. */
public class UtilCodecTest {

  @Test
  public void arraysToAndFromStrings() { // B20
    // The default separator is '|', and the joined text is URL-encoded afterwards, so each '|'
    // shows up as %7C; with ';' it shows up as %3B.
    assertEquals("1%7C2%7C3", Util.encodeIntArray(new int[] { 1, 2, 3 }));
    assertArrayEquals(new int[] { 1, 2, 3 }, Util.decodeIntArray("1%7C2%7C3"));
    assertEquals("4%3B5", Util.encodeIntArray(new int[] { 4, 5 }, ';'));
    assertArrayEquals(new int[] { 4, 5 }, Util.decodeIntArray("4%3B5", ';'));
    // An empty input decodes to null, not to an empty array.
    assertNull(Util.decodeIntArray(""));

    String[] words = { "a b", "c" };
    assertEquals("a%20b%7Cc", Util.encodeStringArray(words));
    assertArrayEquals(words, Util.decodeStringArray("a%20b%7Cc"));
    assertEquals("a%20b%2Cc", Util.encodeStringArray(words, ','));
    assertArrayEquals(words, Util.decodeStringArray("a%20b%2Cc", ','));
    assertNull(Util.decodeStringArray(""));
    String[] accented = { "café", "noël" };
    // Accented letters survive the URL-encoding round trip when an explicit separator is given.
    assertArrayEquals(accented, Util.decodeStringArray(Util.encodeStringArray(accented, '|'), '|'));
  }

  @Test
  public void base64SerialisationJsonUtf8() { // B21
    // The text is Base64-encoded from its UTF-8 bytes, so the two-byte 'é' lengthens the output
    // compared with plain ASCII.
    assertEquals("aMOpbGxv", Util.encodeBASE64("héllo"));
    assertEquals("héllo", Util.decodeBASE64("aMOpbGxv"));
    char[] longText = new char[100];
    Arrays.fill(longText, 'x');
    // 100 characters give 136 Base64 characters, enough for the wrapped form to insert CRLF
    // breaks; the false flag keeps the whole result on one line.
    assertTrue(Util.encodeBASE64(new String(longText), true).contains("\r\n"));
    assertFalse(Util.encodeBASE64(new String(longText), false).contains("\n"));
    assertNull(Util.encodeBASE64(null));
    assertNull(Util.decodeBASE64(null));

    ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
    // encodeObject serialises to a string that decodeObject turns back into an equal list.
    assertEquals(list, Util.decodeObject(Util.encodeObject(list)));
    assertNull(Util.encodeObject(null));
    assertNull(Util.decodeObject(""));
    // Text that does not deserialise gives null instead of throwing.
    assertNull(Util.decodeObject("AAAA"));

    Map<String, Object> map = new TreeMap<>();
    map.put("a", 1);
    map.put("b", "x");
    assertEquals("{\"a\":1,\"b\":\"x\"}", Util.map2json(map));
    assertEquals(map, Util.json2map("{\"a\":1,\"b\":\"x\"}"));
    assertEquals("{}", Util.map2json(new TreeMap<>()));
    assertTrue(Util.json2map("{}").isEmpty());
    assertNull(Util.map2json(null));
    assertNull(Util.json2map("{"));

    // 'é' is U+00E9, which UTF-8 stores as the two bytes 0xC3 0xA9.
    assertArrayEquals(new byte[] { 'a', (byte) 0xC3, (byte) 0xA9 }, Util.getBytesUtf8("aé"));
    assertEquals("aé", Util.getStringUtf8(new byte[] { 'a', (byte) 0xC3, (byte) 0xA9 }));
  }

  @Test
  public void md5Hashing() { // B22
    // A 16-byte MD5 digest comes back as 24 Base64 characters, including the padding.
    assertEquals("X04CY1muQyGdumbhnZBRoM==", Util.md5Base64("password"));
    assertEquals("1B2M2Y8AsgTpgAmY7PhCfg==", Util.cryptMD5(""));
    assertNull(Util.md5Base64(null));
  }

  @Test
  public void concealment() throws Exception { // B23
    String encrypted = Util.encryptDES3("secret");
    assertNotEquals("secret", encrypted);
    assertEquals("secret", Util.decryptDES3(encrypted));
    // An empty plaintext encrypts to an empty string, not to ciphertext.
    assertEquals("", Util.encryptDES3(""));

    String concealed = Util.conceal("secret");
    assertNotEquals("secret", concealed);
    assertTrue(Util.isConcealed(concealed));
    assertEquals("secret", Util.reveal(concealed));
    assertFalse(Util.isConcealed("secret"));
    // reveal returns text that was never concealed unchanged, so callers can pass either form.
    assertEquals("plain", Util.reveal("plain"));
    assertNull(Util.conceal(null));
    assertFalse(Util.isConcealed(null));
  }
}
