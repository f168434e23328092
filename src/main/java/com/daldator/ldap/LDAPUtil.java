package com.daldator.ldap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

/**
 * LDAP helpers for search filters and distinguished names.
 */
public class LDAPUtil {

  /** Textual GUID: 8-4-4-4-12 hexadecimal digits. */
  private static final Pattern GUID_PATTERN = Pattern.compile(
      "([0-9a-fA-F]{8})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{12})");

  /**
   * Escapes a value to be put in a search filter (RFC 4515): '*', '(', ')', '\', NUL
   * and non-ASCII bytes become \xx.
   *
   * @param value the value to escape
   * @return the escaped value
   */
  public static String escapeLDAPSearchFilter(String value) {
    return Filter.encodeValue(value);
  }

  /**
   * Tells whether dn is ancestor or lies below it, ignoring case and spaces.
   * The empty DN "" is the ancestor of every DN.
   *
   * @param ancestor the ancestor DN
   * @param dn the DN to check
   * @return true if dn equals or descends from ancestor, false otherwise or if a DN is malformed
   */
  public static boolean isDescendant(String ancestor, String dn) {
    try {
      return new DN(dn).isDescendantOf(new DN(ancestor), true);
    } catch (LDAPException e) {
      return false;
    }
  }

  /**
   * Turns a textual GUID (e.g. "01020304-0506-0708-090a-0b0c0d0e0f10") into the escaped byte
   * string of its objectGUID value ("\04\03\02\01\06\05\08\07\09\0a\0b\0c\0d\0e\0f\10"):
   * the first three groups are stored little-endian, the last two as written.
   *
   * @param guid the textual GUID
   * @return the escaped byte string for a search filter, or null if guid is not a GUID
   */
  public static String getGUIDByteString(String guid) {
    if (guid == null) {
      return null;
    }
    Matcher m = GUID_PATTERN.matcher(guid);
    if (!m.matches()) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int group = 1; group <= 5; group++) {
      String hex = m.group(group).toLowerCase();
      for (int i = 0; i < hex.length(); i += 2) {
        // little-endian groups are read from their last byte
        int pos = group <= 3 ? hex.length() - 2 - i : i;
        sb.append('\\').append(hex, pos, pos + 2);
      }
    }
    return sb.toString();
  }
}
