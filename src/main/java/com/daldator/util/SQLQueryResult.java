package com.daldator.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The rows of a SQL query, read at once. Each row is the list of its column values.
 */
public class SQLQueryResult {

  private static final Logger logger = Logger.getLogger(SQLQueryResult.class);

  private List<List<Object>> rowList = new ArrayList<List<Object>>();

  /**
   * Executes the query on the given connection, which is left open.
   *
   * @param connection the connection to use, may be null
   * @param query the query, may be null
   * @param params unused, callers pass null
   * @param maxRows the maximum number of rows read, 0 for no limit
   */
  public SQLQueryResult(Connection connection, String query, Object params, int maxRows) {
    read(connection, query, maxRows);
  }

  /**
   * Executes the query on a connection of the DataSource <code>dataSourceName</code>, then closes it.
   */
  public SQLQueryResult(String dataSourceName, String query, int maxRows) {
    try {
      Connection connection = DBUtil.getConnection(dataSourceName);
      if (connection != null) {
        try {
          read(connection, query, maxRows);
        } finally {
          connection.close();
        }
      }
    } catch (SQLException e) {
      logger.warn("An exception occured while executing the query " + query, e);
    }
  }

  private void read(Connection connection, String query, int maxRows) {
    if (connection == null || Util.isEmpty(query)) {
      return;
    }
    logger.debug("sql: " + query);
    try (Statement statement = connection.createStatement()) {
      statement.setMaxRows(maxRows);
      ResultSet rs = statement.executeQuery(query);
      int columnCount = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        List<Object> row = new ArrayList<Object>(columnCount);
        for (int i = 1; i <= columnCount; i++) {
          row.add(rs.getObject(i));
        }
        rowList.add(row);
      }
    } catch (SQLException e) {
      logger.warn("An exception occured while executing the query " + query, e);
    }
  }

  public int getRowCount() {
    return rowList.size();
  }

  public List<List<Object>> getRowList() {
    return rowList;
  }

  public boolean isEmpty() {
    return rowList.isEmpty();
  }
}
