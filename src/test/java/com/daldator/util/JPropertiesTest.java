/*
 * Covers JProperties lookups with defaults, prefix subsets and their caching, and the set of
 * protected keys derived from entries with a .crypt suffix.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class JPropertiesTest {

  @Test
  public void propertyTable() {
    JProperties p = new JProperties();
    p.put("db.url", "jdbc:h2:mem:x");
    p.put("db.password.crypt", "xyz");
    p.put("mail.host", "127.0.0.1");
    assertEquals("127.0.0.1", p.getProperty("mail.host"));
    assertNull(p.getProperty("mail.port"));
    assertEquals("25", p.getProperty("mail.port", "25"));
    // The default is used only when the key is absent.
    assertEquals("127.0.0.1", p.getProperty("mail.host", "25"));

    // The subset keeps full key names, prefix included.
    JProperties db = p.getProperties("db.");
    assertEquals(new HashSet<>(Arrays.asList("db.url", "db.password.crypt")), db.keySet());
    assertEquals("jdbc:h2:mem:x", db.getProperty("db.url"));
    // A repeated prefix returns the cached instance, and a null prefix stands for every key.
    assertSame(db, p.getProperties("db."));
    assertEquals(3, p.getProperties(null).size());
    assertSame(p.getProperties(null), p.getProperties(null));
    // The key db.password.crypt shows up as db.password, and it is the only protected key.
    assertEquals(Collections.singleton("db.password"), p.getProtectedKeySet());

    p.remove("mail.host");
    assertNull(p.getProperty("mail.host"));
    assertEquals(Collections.singleton("db.password"), p.getProtectedKeySet());
  }

  @Test
  public void everyChangeDropsCachedSubsets() {
    JProperties p = new JProperties();
    p.put("a.x", "1");
    JProperties all = p.getProperties(null);
    JProperties a = p.getProperties("a.");

    p.put("a.y", "2");
    assertNotSame(a, p.getProperties("a."));
    assertEquals(2, p.getProperties("a.").size());
    assertEquals(2, p.getProperties(null).size());
    assertEquals(1, all.size());

    p.remove("a.x");
    assertEquals(Collections.singleton("a.y"), p.getProperties("a.").keySet());
    p.clear();
    assertTrue(p.getProperties(null).isEmpty());
    assertTrue(p.getProperties("a.").isEmpty());
  }
}
