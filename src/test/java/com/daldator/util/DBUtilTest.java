/*
 * Registers an in-memory H2 data source under the name "test" and fills one table, then checks
 * DBUtil's data source registry, its metadata-based quoting in built queries, its queries and
 * updates, its database info and its c3p0 pool reset. The table rows come from setUp and are
 * shared by all tests, and the tests only read them.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mchange.v2.c3p0.ComboPooledDataSource;

public class DBUtilTest {

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so the
   * table survives between connections.
   */
  static final String URL = "jdbc:h2:mem:dbutil;DB_CLOSE_DELAY=-1";

  @BeforeClass
  public static void setUp() {
    DBUtil.initDataSourceMap(Collections.singleton("jdbc/none"));
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL(URL);
    ds.setUser("sa");
    DBUtil.addDataSource("test", ds);
    DBUtil.executeUpdate("test", "CREATE TABLE item (id INT, name VARCHAR(20))");
    // The doubled quote stores the value it's.
    DBUtil.executeUpdate("test", "INSERT INTO item VALUES (1, 'one'), (2, 'it''s'), (3, 'three')");
  }

  @Test
  public void dataSourceRegistry() throws Exception {
    // The source added as "test" is also found under the "java:comp/env/" prefix.
    assertNotNull(DBUtil.getDataSource("java:comp/env/test"));
    assertNull(DBUtil.getDataSource("missing"));
    try (Connection c1 = DBUtil.getConnection("test"); Connection c2 = DBUtil.getConnection("test", "sa", "")) {
      assertFalse(c1.isClosed());
      assertFalse(c2.isClosed());
    }
    // An unknown name gives a null connection rather than an exception.
    assertNull(DBUtil.getConnection("missing", null, null, false));
    assertTrue(DBUtil.checkDataSource("test"));
    assertFalse(DBUtil.checkDataSource("missing"));
  }

  @Test
  public void queries() throws Exception {
    // The column types are read from the metadata: the numeric id is not quoted, the name is
    assertEquals("SELECT name FROM item WHERE id=2 AND name='it''s' ORDER BY id",
        DBUtil.buildSelectQuery("test", "name", "item", "id", new String[] { "id", "name" }, new String[] { "2", "it's" }, true));
    try {
      // A value for a numeric column must be a number, so this value is rejected rather than
      // quoted.
      DBUtil.buildSelectQuery("test", null, "item", null, new String[] { "id" }, new String[] { "1 OR 1=1" }, true);
      fail("a numeric column takes only a number");
    } catch (IllegalArgumentException expected) {
    }
    // The flags follow the order of the requested columns, not the order of the table's columns.
    assertArrayEquals(new boolean[] { false, true }, DBUtil.getColumnsNumericsMetaData("test", "item", new String[] { "name", "id" }));
    assertEquals("it's", DBUtil.getFirstValue("test", "SELECT name FROM item WHERE id = 2"));
    assertNull(DBUtil.getFirstValue("test", "SELECT name FROM item WHERE id = 9"));

    // A maximum of 0 returns every row, while 2 caps the result at two.
    SQLQueryResult all = DBUtil.executeQuery("test", "SELECT id, name FROM item ORDER BY id", 0);
    assertEquals(3, all.getRowCount());
    // Rows are lists of column values in Java types: an Integer id and a String name.
    assertEquals(Arrays.asList(3, "three"), all.getRowList().get(2));
    assertEquals(2, DBUtil.executeQuery("test", "SELECT id FROM item", 2).getRowCount());
    assertTrue(Util.notEmpty(all));
    assertTrue(Util.isEmpty(DBUtil.executeQuery("test", "SELECT id FROM item WHERE id < 0", 0)));
    // A failing query or an unknown source gives an empty result, while a failing update throws.
    assertTrue(Util.isEmpty(DBUtil.executeQuery("test", "SELECT * FROM no_such_table", 0)));
    assertTrue(Util.isEmpty(DBUtil.executeQuery("missing", "SELECT 1", 0)));
    try {
      DBUtil.executeUpdate("test", "INSERT INTO no_such_table VALUES (1)");
      fail("a failed update reaches the caller");
    } catch (RuntimeException expected) {
    }

    // A connection handed in is left open
    try (Connection connection = DBUtil.getConnection("test")) {
      // The id comes back as an Integer.
      assertEquals(1, DBUtil.getFirstValue(connection, "SELECT id FROM item WHERE id = 1"));
      assertFalse(connection.isClosed());
    }
  }

  @Test
  public void databaseInfo() {
    assertEquals("H2", DBUtil.getDatabaseInfo("test").getProductName());
    DatabaseInfo byUrl = DBUtil.getDatabaseInfo(URL, "sa", "");
    assertEquals("H2", byUrl.getProductName());
    assertTrue(byUrl.getProductVersion().startsWith("2."));
    DatabaseInfo none = DBUtil.getDatabaseInfo("missing");
    // An unknown source still gives a DatabaseInfo, with null fields.
    assertNull(none.getProductName());
    assertNull(none.getProductVersion());
  }

  @Test
  public void resetC3p0Pools() throws Exception {
    DBUtil.resetC3p0Pools(); // no pool yet: nothing happens
    ComboPooledDataSource pool = new ComboPooledDataSource();
    pool.setJdbcUrl(URL);
    pool.setUser("sa");
    try {
      Connection connection = pool.getConnection();
      // One connection is checked out when the reset runs.
      assertEquals(1, pool.getNumBusyConnectionsAllUsers());
      DBUtil.resetC3p0Pools();
      // a hard reset takes the pool back to its state before the first connection
      assertEquals(0, pool.getNumUserPools());
      // The connection taken before the reset still closes without error, and the pool still hands
      // out new connections.
      connection.close();
      try (Connection again = pool.getConnection()) {
        assertFalse(again.isClosed());
      }
    } finally {
      // Closing in finally stops the pool even when an assertion fails.
      pool.close();
    }
  }
}
