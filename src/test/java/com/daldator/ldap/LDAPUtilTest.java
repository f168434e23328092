/*
 * Checks how LDAPUtil decides whether a DN lies under a base DN, and how it turns a dashed GUID
 * string into a backslash-escaped byte string.
 */
package com.daldator.ldap;

import static org.junit.Assert.*;

import org.junit.Test;

public class LDAPUtilTest {

  @Test
  public void descendantRules() {
    // An empty base accepts any DN.
    assertTrue(LDAPUtil.isDescendant("", "uid=a,dc=example,dc=com"));
    // Case is ignored, and so are spaces after a comma.
    assertTrue(LDAPUtil.isDescendant("OU=People, dc=Example,dc=com", "uid=a,ou=people,dc=example,dc=com"));
    // A DN equal to its base counts as a descendant, and a space before a comma is ignored too.
    assertTrue(LDAPUtil.isDescendant("ou=people,dc=example,dc=com", "ou=People , dc=example,dc=com"));
    assertFalse(LDAPUtil.isDescendant("ou=people,dc=example,dc=com", "uid=a,ou=groups,dc=example,dc=com"));
    // An ancestor of the base is not its descendant.
    assertFalse(LDAPUtil.isDescendant("uid=a,ou=people,dc=example,dc=com", "ou=people,dc=example,dc=com"));
    // A string that does not parse as a DN gives false rather than an exception.
    assertFalse(LDAPUtil.isDescendant("dc=example,dc=com", "not a dn"));
  }

  @Test
  public void guidByteString() {
    // The first three groups come out byte-reversed and the last two keep their order, each byte
    // as a backslash and two lowercase hex digits.
    assertEquals("\\04\\03\\02\\01\\06\\05\\08\\07\\09\\0a\\0b\\0c\\0d\\0e\\0f\\10",
        LDAPUtil.getGUIDByteString("01020304-0506-0708-090A-0b0c0d0e0f10"));
    // One hex digit short, no dashes, or null input all give null.
    assertNull(LDAPUtil.getGUIDByteString("01020304-0506-0708-090a-0b0c0d0e0f1"));
    assertNull(LDAPUtil.getGUIDByteString("0102030405060708090a0b0c0d0e0f10"));
    assertNull(LDAPUtil.getGUIDByteString(null));
  }
}
