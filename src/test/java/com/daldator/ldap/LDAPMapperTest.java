/*
 * Starts two in-memory UnboundID directories once for the class. Each holds the same five people,
 * the groups staff and admins, and mallory under ou=other. The tests check LDAPMapper against
 * them: lookups by name, DN and GUID, sorted listings, ranged attribute values, binds and
 * failures. The size limit of 2 in mapper() forces each five-user listing through several pages.
 * One server is plain, and the other advertises only sorting and VLV in its root DSE, so listings
 * there go through VLV. RangeInterceptor hands out the staff group's member values two at a time.
 */
package com.daldator.ldap;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.daldator.util.JProperties;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;

public class LDAPMapperTest {

  private static final String PEOPLE = "ou=people,dc=example,dc=com";
  private static final String GROUPS = "ou=groups,dc=example,dc=com";
  // uid and sn, in the order they are added
  private static final String[] USERS = { "carol Adams", "alice Young", "eve Brown", "bob Moore", "dave Clark" };
  /**
   * Filled with each user's DN by startServer, and read by the interceptor as the full member
   * list; both server starts write the same values.
   */
  private static final String[] MEMBERS = new String[USERS.length];
  // objectGUID bytes of 6f1c2d3e-4b5a-4c6d-8e9f-a0b1c2d3e4f5
  private static final byte[] GUID = { 0x3e, 0x2d, 0x1c, 0x6f, 0x5a, 0x4b, 0x6d, 0x4c,
      (byte) 0x8e, (byte) 0x9f, (byte) 0xa0, (byte) 0xb1, (byte) 0xc2, (byte) 0xd3, (byte) 0xe4, (byte) 0xf5 };

  private static InMemoryDirectoryServer server;
  private static InMemoryDirectoryServer vlvServer;

  @BeforeClass
  public static void startServers() throws Exception {
    server = startServer(false);
    vlvServer = startServer(true);
  }

  @AfterClass
  public static void stopServers() {
    // true also closes any client connections still open.
    server.shutDown(true);
    vlvServer.shutDown(true);
  }

  /** Directory on 127.0.0.1; vlvOnly: its root DSE offers sorting and VLV but no paged results. */
  private static InMemoryDirectoryServer startServer(boolean vlvOnly) throws Exception {
    InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    // A null schema turns off schema checking, so entries such as a posixGroup carrying member and
    // objectGUID can be added.
    cfg.setSchema(null);
    // Port 0 lets the system choose a free port; tests read it back with getListenPort.
    cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
    // The bind DN and password that mapper() configures.
    cfg.addAdditionalBindCredentials("cn=admin", "adminpw");
    cfg.addInMemoryOperationInterceptor(new RangeInterceptor());
    if (vlvOnly) {
      cfg.setRootDSEEntry(new Entry("dn:", "objectClass: top", "supportedLDAPVersion: 3",
          "supportedControl: 2.16.840.1.113730.3.4.9", "supportedControl: 1.2.840.113556.1.4.473"));
    }
    InMemoryDirectoryServer s = new InMemoryDirectoryServer(cfg);
    s.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
    s.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
    s.add("dn: " + GROUPS, "objectClass: organizationalUnit", "ou: groups");
    s.add("dn: ou=other,dc=example,dc=com", "objectClass: organizationalUnit", "ou: other");
    // mallory sits outside the people suffix and shows that lookups stay within it.
    s.add("dn: uid=mallory,ou=other,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: mallory", "sn: Other");
    for (int i = 0; i < USERS.length; i++) {
      String[] u = USERS[i].split(" ");
      MEMBERS[i] = "uid=" + u[0] + "," + PEOPLE;
      // cn equals uid, so sorting on cn gives the same order as sorting on uid; each password is
      // the uid plus "pw".
      s.add("dn: " + MEMBERS[i], "objectClass: inetOrgPerson", "uid: " + u[0], "sn: " + u[1], "cn: " + u[0], "userPassword: " + u[0] + "pw");
    }
    Entry staff = new Entry("cn=staff," + GROUPS);
    staff.addAttribute("objectClass", "posixGroup");
    // memberUid names only alice and bob, while member lists all five DNs. The tests show that
    // group lookups by user name follow memberUid.
    staff.addAttribute("memberUid", "alice", "bob");
    staff.addAttribute("member", MEMBERS);
    staff.addAttribute("objectGUID", GUID);
    staff.addAttribute("description", "staff (all)");
    s.add(staff);
    s.add("dn: cn=admins," + GROUPS, "objectClass: posixGroup", "memberUid: alice");
    s.startListening();
    return s;
  }

  /** Answers like a directory that hands out "member" two values at a time (range retrieval). */
  private static class RangeInterceptor extends InMemoryOperationInterceptor {
    private static final Pattern RANGE = Pattern.compile("(?i)member;range=(\\d+)-(\\d+)");

    @Override
    public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
      // The entry is copied before it is changed, so the stored entry keeps its full member list.
      Entry e = result.getSearchEntry().duplicate();
      // An entry returned with member has its values replaced, starting at index 0 with to at 1,
      // so the first two values are sent. from stays -1 for entries that neither carry member nor
      // were asked for a range, and those are left alone.
      int from = e.removeAttribute("member") ? 0 : -1;
      int to = 1;
      // A requested "member;range=a-b" overrides the bounds, even when plain member was not
      // returned.
      for (String attr : result.getRequest().getAttributeList()) {
        Matcher m = RANGE.matcher(attr);
        if (m.matches()) {
          from = Integer.parseInt(m.group(1));
          to = Integer.parseInt(m.group(2));
        }
      }
      if (from >= 0) {
        // The last chunk is labelled "*" and to is clamped to the last index. With five members,
        // range 4-5 gives "member;range=4-*" with one value, while 2-3 gives "2-3" with two
        // values.
        boolean last = to >= MEMBERS.length - 1;
        to = Math.min(to, MEMBERS.length - 1);
        e.addAttribute("member;range=" + from + "-" + (last ? "*" : to), Arrays.copyOfRange(MEMBERS, from, to + 1));
        result.setSearchEntry(e);
      }
    }
  }

  private static LDAPMapper mapper(int port, String adminPassword) {
    JProperties p = new JProperties();
    p.put("ldap.server.hostname", "127.0.0.1");
    p.put("ldap.server.port", String.valueOf(port));
    p.put("ldap.server.login", "cn=admin");
    p.put("ldap.server.password", adminPassword);
    // A size limit of 2 means a five-entry listing needs three pages.
    p.put("ldap.server.sizelimit", "2");
    p.put("ldap.server.suffix", PEOPLE);
    p.put("ldap.server.groupsuffix", GROUPS);
    // Lookups by GUID match groups on objectGUID.
    p.put("ldap.grp-mapping.uuid", "objectGUID");
    return new LDAPMapper(new LDAPConfiguration(p));
  }

  private static List<String> attr(List<SearchResultEntry> entries, String name) {
    List<String> values = new ArrayList<>();
    for (SearchResultEntry e : entries) {
      // getAttributeValue gives the first value, or null when the entry lacks the attribute.
      values.add(e.getAttributeValue(name));
    }
    return values;
  }

  @Test
  public void directoryAccess() {
    LDAPMapper m = mapper(server.getListenPort(), "adminpw");
    assertTrue(m.isConnected());
    assertNull(m.getLastException());

    // Only the requested sn comes back, so cn is absent; with null attributes, as in the next
    // lookup, cn is present.
    SearchResultEntry alice = m.getUserLDAPEntry("alice", new String[] { "sn" });
    assertEquals("uid=alice," + PEOPLE, alice.getDN());
    assertEquals("Young", alice.getAttributeValue("sn"));
    assertFalse(alice.hasAttribute("cn"));
    assertEquals("alice", m.getUserLDAPEntryFromDN(MEMBERS[1], null).getAttributeValue("cn"));

    // five users read in pages of two, sorted by the server
    List<SearchResultEntry> users = m.getUsersLDAPEntries(new String[] { "sn" }, new String[] { "uid", "sn" });
    // Sorted by sn in ascending order, Adams, Brown, Clark, Moore, Young; mallory, outside the
    // suffix, is not among them.
    assertEquals(Arrays.asList("carol", "eve", "dave", "bob", "alice"), attr(users, "uid"));

    // alice is a memberUid of both groups.
    assertEquals(new HashSet<>(Arrays.asList("staff", "admins")),
        new HashSet<>(attr(m.getGroupsLDAPEntries("alice", new String[] { "cn" }), "cn")));
    SearchResultEntry staff = m.getGroupLDAPEntryFromDN("cn=staff," + GROUPS, null);
    // The values gathered across the range requests come back complete and in order.
    assertEquals(Arrays.asList(MEMBERS), m.getRangedAttributeStringValues(staff, "member"));
    // The GUID is given in upper case and still finds staff.
    assertEquals("cn=staff," + GROUPS, m.getGroupLDAPEntryFromGUID("6F1C2D3E-4B5A-4C6D-8E9F-A0B1C2D3E4F5", null).getDN());

    assertTrue(m.authenticate(MEMBERS[1], "alicepw"));
    assertFalse(m.authenticate(MEMBERS[1], "bobpw"));
    // The failed bind is kept as the last exception, with its result code.
    assertEquals(ResultCode.INVALID_CREDENTIALS, m.getLastException().getResultCode());
    m.disconnect();
    assertFalse(m.isConnected());
  }

  @Test
  public void lookupsStayInsideSuffixes() {
    LDAPMapper m = mapper(server.getListenPort(), "adminpw");
    // The DN is matched case- and space-insensitively against the people suffix.
    assertEquals(MEMBERS[0], m.getUserLDAPEntryFromDN("UID=carol, ou=People,dc=example,dc=com", null).getDN());
    // The entry exists but lies outside the user suffix, so the lookup gives null.
    assertNull(m.getUserLDAPEntryFromDN("uid=mallory,ou=other,dc=example,dc=com", null));
    // A malformed DN and an unknown DN both give null.
    assertNull(m.getUserLDAPEntryFromDN("not a dn", null));
    assertNull(m.getUserLDAPEntryFromDN("uid=zoe," + PEOPLE, null));
    // A user DN lies outside the group suffix.
    assertNull(m.getGroupLDAPEntryFromDN(MEMBERS[0], null));
    // the name is escaped: "*" is no wildcard
    assertNull(m.getUserLDAPEntry("*", null));
    // mallory is outside the suffix.
    assertNull(m.getUserLDAPEntry("mallory", null));
    assertEquals(5, m.getUsersLDAPEntries(null, null).size());
    // carol appears in member but in no memberUid, so she has no groups.
    assertTrue(m.getGroupsLDAPEntries("carol", null).isEmpty());
    assertNull(m.getGroupLDAPEntryFromGUID("00000000-0000-0000-0000-000000000000", null));
    // Neither an unknown GUID nor a string that is not GUID-shaped finds a group.
    assertNull(m.getGroupLDAPEntryFromGUID("staff", null));
    // another mapping attribute: the identifier is matched as given
    m.getLDAPConfiguration().setGroupMappingUUID("description");
    assertEquals("cn=staff," + GROUPS, m.getGroupLDAPEntryFromGUID("staff (all)", null).getDN());
    m.disconnect();
  }

  @Test
  public void virtualListViewWhenPagingIsNotOffered() {
    LDAPMapper m = mapper(vlvServer.getListenPort(), "adminpw");
    // no sort key given: VLV sorts on the first attribute asked for
    assertEquals(Arrays.asList("alice", "bob", "carol", "dave", "eve"),
        attr(m.getUsersLDAPEntries(null, new String[] { "uid" }), "uid"));
    // cn equals uid here, so the order is the same as the uid order.
    assertEquals(Arrays.asList("alice", "bob", "carol", "dave", "eve"),
        attr(m.getUsersLDAPEntries(new String[] { "cn" }, new String[] { "uid", "sn" }), "uid"));
    // an empty attribute list means all attributes, sorted on objectClass
    assertEquals(5, m.getUsersLDAPEntries(null, new String[0]).size());
    m.disconnect();
  }

  @Test
  public void failedConnectionOrBind() throws Exception {
    int port;
    // The socket takes a free port and is closed at once, so nothing listens there and the connect
    // attempt ends in CONNECT_ERROR.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = socket.getLocalPort();
    }
    LDAPMapper down = mapper(port, "adminpw");
    assertFalse(down.isConnected());
    assertEquals(ResultCode.CONNECT_ERROR, down.getLastException().getResultCode());
    // With no connection, single lookups and group lookups give null, while the user listing gives
    // an empty list.
    assertNull(down.getUserLDAPEntry("alice", null));
    assertNull(down.getGroupsLDAPEntries("alice", null));
    assertTrue(down.getUsersLDAPEntries(null, null).isEmpty());
    assertFalse(down.authenticate(MEMBERS[1], "alicepw"));
    assertEquals(ResultCode.CONNECT_ERROR, down.getLastException().getResultCode());

    // The server is reachable but the admin bind fails, so the mapper reports not connected and
    // its connection is closed as well.
    LDAPMapper badBind = mapper(server.getListenPort(), "wrong");
    assertFalse(badBind.isConnected());
    assertEquals(ResultCode.INVALID_CREDENTIALS, badBind.getLastException().getResultCode());
    assertFalse(badBind.getLDAPConnection().isConnected());
    assertNull(badBind.getUserLDAPEntryFromDN(MEMBERS[1], null));
  }
}
