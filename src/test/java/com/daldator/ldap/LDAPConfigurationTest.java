/*
 * Reads LDAP settings from properties. Keys under ldap.server.* form the base and unset ones take
 * defaults. A named server reads ldap.server.<name>.* first and falls back to the base keys, as hr
 * does for hostname, password and suffix.
 */
package com.daldator.ldap;

import static org.junit.Assert.*;

import org.junit.Test;

import com.daldator.util.JProperties;
import com.daldator.util.Util;

public class LDAPConfigurationTest {

  @Test
  public void settingsWithDefaultsAndNamedServer() {
    JProperties p = new JProperties();
    p.put("ldap.enabled", "true");
    p.put("ldap.server.hostname", "127.0.0.1");
    p.put("ldap.server.port", "1389");
    // The password is stored concealed, and getPassword returns it in plain form.
    p.put("ldap.server.password", Util.conceal("secret"));
    p.put("ldap.server.suffix", "ou=people,dc=example,dc=com");
    p.put("ldap.server.hr.port", "2389");
    p.put("ldap.server.hr.groupfilter", "(member={0})");
    p.put("ldap.server.hr.groupobjectclass", "groupOfNames");

    LDAPConfiguration c = new LDAPConfiguration(p);
    assertTrue(c.isEnabled());
    assertTrue(c.getSynchronize());
    assertFalse(c.getSynchronizeGroups());
    assertEquals("127.0.0.1", c.getHostname());
    assertEquals(1389, c.getPort());
    assertEquals("secret", c.getPassword());
    assertEquals("", c.getLogin());
    assertEquals(100, c.getSizeLimit());
    assertEquals(3, c.getVersion());
    assertFalse(c.isSSL());
    assertEquals("uid={0}", c.getUserFilter());
    assertEquals("", c.getGroupSuffix());
    // With no group object class set, posix groups are the default; hr sets groupOfNames and so is
    // not posix.
    assertTrue(c.isUsingPosixGroup());

    LDAPConfiguration hr = new LDAPConfiguration(p, "hr");
    assertEquals("127.0.0.1", hr.getHostname());
    assertEquals(2389, hr.getPort());
    assertEquals("secret", hr.getPassword());
    assertEquals("ou=people,dc=example,dc=com", hr.getSuffix());
    assertEquals("(member={0})", hr.getGroupFilter());
    assertFalse(hr.isUsingPosixGroup());
  }
}
