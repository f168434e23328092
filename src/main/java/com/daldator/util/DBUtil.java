package com.daldator.util;

import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;

/**
 * Common utility methods used when fetching data from SQL dB.
 */
public class DBUtil {
 
  public static final String REVISION = "$Revision: 135703 $";

  private static final Logger logger = Logger.getLogger(DBUtil.class);

  static TreeMap < String, DataSource > dsMap ;
  
  /**
   * Returns a Map containing all Datasource "names" as keys and corresponding Datasource objects.
   * Datasource "name" is a name defined in the "Datasource.properties" file
   * 
   * @see #initDataSourceMap(Set)
   */
  public static Map < String, DataSource > getDataSourceMap(){
    if(dsMap == null){
      throw new IllegalStateException("DataSource map is not initialized. initDataSourceMap() must have been called before.");
    }
    return dsMap;
  }
  
  /**
   * Initialize a Map containing existing Datasources for a specific set of names.
   * 
   * @see #getDataSourceMap()
   */
  public static void initDataSourceMap(Set < String > dsNameSet){
   
    logger.info("Look for available Datasources...");
    dsMap = new TreeMap < String, DataSource >();
    int nb = 0;

    try {
      InitialContext ic = new InitialContext();
      Context localContext = (Context) ic.lookup("java:comp/env");
      for(String dsName: dsNameSet) {
        try {
          Object obj = localContext.lookup(dsName);
          
          if (obj instanceof DataSource){
            dsMap.put(dsName, (DataSource) obj);
            logger.info("... add Datasource '" + dsName + "'");
            ++nb;
          }
          
        } catch(NamingException nex) {
          // javax.naming.NameNotFoundException
          logger.warn("Datasource \"" + dsName + "\" not found: ", nex);
        }
      }
    } catch(NameNotFoundException nnfx) {
      // There is no java:comp/env because we are not in a J2EE container
      logger.debug(nnfx);
    } catch(NamingException nex) {
      logger.warn(nex);
    }
    
    if(nb == 0){
      logger.info("... no Datasource found !");
    }
  }

  /**
   * Returns Datasource identified by given <code>name</code>. 
   * <br/>Equivalent to {@link #getDataSource(String, false)}.
   * @see #getDataSource(String, boolean) 
   */
  public static DataSource getDataSource(String name) {
    return getDataSource(name, false);
  }
  
  /**
   * Returns Datasource identified by given <code>name</code>. <br/>
   * The <code>name</code> may have the following forms: <br/>
   * - javax.naming.InitialContext name in a J2EE container <br/>
   * - name in the Datasource.properties <br/>
   * WARNING: <br/>
   * In Tomcat, even if the app-server can retrieve the DataSource and
   * access it without restriction, JNDI sets specific tracking info in the
   * JNDI name, that seems to be impossible to remove from within the application.
   * As such, it is recommended to always use this method with
   * <code>"java:comp/env/name"</code> form as parameter. So, in this case, before a call to DBUtil#getDataSource,
   * <code>"java:comp/env/"</code> is removed from name to perform DaldatorJCMS specific internal lookup.<br/>
   * 
   * @param name of the Datasource to access, according to the two possible forms.
   * @param lookupFallback perform a JNDI lookup if the <code>name</code> is not found
   * in the internal datasource map
   * 
   */
  public static DataSource getDataSource(String name, boolean lookupFallback) {
    if (name == null) {
      return null;
    }

    if (name.startsWith("java:comp/env/")) {
      name = name.substring("java:comp/env/".length());
    }

    DataSource ds = getDataSourceMap().get(name);
    if(ds != null){
      return ds;
    }
    
    //Fallback by JNDI lookup if desired
    if(lookupFallback){
	    try {
	      InitialContext ic = new InitialContext();
	      Context localContext = (Context) ic.lookup("java:comp/env");
	      Object obj = localContext.lookup(name);
	      if (obj instanceof DataSource) {
	        return (DataSource) obj;
	      }
	      return null;
	    } catch(NameNotFoundException nnfx) {
	      // There is no java:comp/env because we are not in a J2EE container
	      logger.debug(nnfx);
	    } catch(NamingException nex) {
	      logger.warn(nex);
	    }
    }
    return null;
  }

  
  /**
   * Creates and return a connection to the database for the specified <code>dataSourceName</code>. <br/>
   * Equivalent to {@link #getConnection(String, null, null)}.
   * @see #getConnection(String, String, String)
   */
  public static Connection getConnection(String dataSourceName) throws SQLException {
    return getConnection(dataSourceName, null, null);
  }

  /**
   * Creates and return a connection to the DataBase.<br/>
   * Equivalent to {@link #getConnection(String, String, String, false)}.
   * @see #getConnection(String, String, String, boolean)
   */
  public static Connection getConnection(String dataSourceName, String username, String pwd) throws SQLException {
    return getConnection(dataSourceName, username, pwd, false);
  }
  
  /**
   * Creates and return a connection to the database for the specified <code>dataSourceName</code>
   * and credentials <code>username</code> and <code>pwd</code>
   * If you want to use default credentials defined for DataSourceConfig then you have to pass null as parameter.<br/>
   * @param dataSourceName contains full JNDI Name on a JEE application server
   *        or the DataSource name in the Datasource (e.g. "ds") on a simple Tomcat server
   * @param username database server user name or null if using default
   * @param pwd database server password or null if using default
   * @param lookupFallback is forwarded to {@link #getDataSource(String, boolean)} to perform JNDI lookup fallback 
   *        
   */
  public static Connection getConnection(String dataSourceName, String username, String pwd, boolean lookupFallback) throws SQLException {
    DataSource ds = getDataSource(dataSourceName, lookupFallback);
    if (ds == null) {
      return null;
    }
    if (username == null) {
      return ds.getConnection();
    }
    return ds.getConnection(username, pwd);
  }

  /**
   * Do SQL query with parameters.
   * 
   * @param dataSourceName
   *          | name of the datasource used to introspect column types
   * @param select
   *          | "*" if select is empty or null
   * @param from
   *          | cannot be empty and must be a valid FROM SQL clause
   * @param orderBy
   *          | may be empty, otherwise must be a valid SQL ORDER BY clause
   * @param whereParams
   *          | parameters
   * @param whereValues
   *          | values for parameters
   * @param and
   *          | if true, the values are required, otherwise any can match
   */
  public static String buildSelectQuery(String dataSourceName, String select, String from, String orderBy, String[] whereParams, String[] whereValues, boolean and) throws SQLException {
    if (Util.isEmpty(from)) {
      throw new IllegalArgumentException("Parameter 'from' musn't be empty");
    }
    String query = "SELECT " + Util.getString(select, "*") + " FROM " + from;
    String strOrderBy = "";
    if (Util.notEmpty(orderBy)) {
      strOrderBy = " ORDER BY " + orderBy;
    }
    if (Util.notEmpty(whereParams)) {
      if (Util.isEmpty(whereValues)) {
        throw new IllegalArgumentException("Parameter 'whereValues' musn't be empty");
      }
      if (whereParams.length != whereValues.length) {
        throw new IllegalArgumentException("Parameter 'whereParams' and 'whereValues' must have same size");
      }
      boolean[] bNumericColumns = getColumnsNumericsMetaData(dataSourceName, from, whereParams);
      if (bNumericColumns == null) {	// No way to know if each sqlValue in params is numeric, stop here
        return null;
      }
      query += " WHERE ";
      for (int i = 0; i < whereParams.length; i++) {
        if (i > 0) {
          query += and ? " AND " : " OR ";
        }
        String sqlValue = whereValues[i];
        if (bNumericColumns[i]) {
          if (!isNumericLiteral(sqlValue)) {
            throw new IllegalArgumentException("Value for parameter '" + whereParams[i] + "' must be numeric");
          }
        } else {
          sqlValue = sqlValue.replaceAll("'", "''");
        }
        query += whereParams[i] + "=" + (bNumericColumns[i] ? "" : "'") + sqlValue + (bNumericColumns[i] ? "" : "'");
      }
      query += strOrderBy;
      logger.debug(query);
      return query;
    } else {
      query += strOrderBy;
      logger.debug(query);
      return query;
    }
  }
  
  private static boolean isNumericLiteral(String value) {
    if (value == null) {
      return false;
    }
    try {
      new BigDecimal(value);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Introspect DataBase to get columns type information (Numeric or not).
   * 
   * @param dataSourceName
   * @param from
   * @param columns
   * @return boolean array indexed in same order than columns.
   *         If column is NUMERIC(value is true) else VARCHAR (value is false)
   * @throws SQLException
   */
  public static boolean[] getColumnsNumericsMetaData(String dataSourceName, String from, String[] columns) throws SQLException {
    ResultSetMetaData rsMetaData = getColumnsMetaData(dataSourceName, from, columns);
    if (rsMetaData == null) {
      return null;
    }
    boolean[] columnsNumerics = new boolean[rsMetaData.getColumnCount()];
    for (int i = 0; i < columnsNumerics.length; i++) {
      switch(rsMetaData.getColumnType(i + 1)) {
	      case Types.BIGINT:
        case Types.NUMERIC:
        case Types.INTEGER:
        case Types.SMALLINT:
          columnsNumerics[i] = true;
          break;
        default:
          // NOP | default is false
      }
    }
    return columnsNumerics;
  }

  /**
   * Returns ResultSetMetaData with Columns description for the specified table.
   * 
   * @param dataSourceName
   * @param from
   * @param columns
   * @return ResultSetMetaData
   * @throws SQLException if an error occurs creating the statement to retrieve ResultSetMetaData
   */
  public static ResultSetMetaData getColumnsMetaData(String dataSourceName, String from, String[] columns) throws SQLException {
    ResultSetMetaData rsmd = null;
    String query = "SELECT " + Util.getString(Util.join(columns, ","), "*") + " FROM " + from;
    Connection connection = getConnection(dataSourceName);
    if (connection == null) {
      return null;
    }
    try (Statement stmt = connection.createStatement()) {
      stmt.setMaxRows(1); // Fetch only one row
      ResultSet rs = stmt.executeQuery(query);
      CachedRowSet copy = RowSetProvider.newFactory().createCachedRowSet();
      copy.populate(rs); // a copy of the metadata, still readable once the connection is closed
      rsmd = copy.getMetaData();
    } finally {
      connection.close();
    }
    return rsmd;
  }

  /**
   * Prepares and executes a SQL query with parameters and returns first row first column selected if result not empty.
   * 
   * @param dataSourceName
   * @param select
   * @param from
   * @param orderBy
   * @param whereParams
   * @param whereValues
   * @param and
   * @return first row first column selected if result not empty, <code>null</code> otherwise
   * @throws SQLException
   */
  public static Object getFirstValue(String dataSourceName, String select, String from, String orderBy, String[] whereParams, String[] whereValues, boolean and) throws SQLException {
    String query = buildSelectQuery(dataSourceName, select, from, orderBy, whereParams, whereValues, and);
    return getFirstValue(dataSourceName, query);
  }
  
  /**
   * Prepares and executes a SQL query with parameters and returns first row first column selected if result not empty.
   * 
   * @param dataSourceName
   * @param query
   * @return the Object, <code>null</code> if no data exist.
   * @throws SQLException
   */
  public static Object getFirstValue(String dataSourceName, String query) throws SQLException {
    Object obj = null;
    Connection connection = getConnection(dataSourceName);
    try {
      obj = getFirstValue(connection, query);
    } finally {
      if (connection != null ) {
        connection.close();
      }
    }
    return obj;
  }

  /**
   * Executes a SQL query and returns first row first column selected if result not empty.
   * 
   * @param connection
   * @param query
   * @return first row first column selected, <code>null</code> if no data exist.
   */
  public static Object getFirstValue(Connection connection, String query) {
    SQLQueryResult sqr = new SQLQueryResult(connection, query, null, 1);
    
    if (sqr.getRowCount() == 0) {
      return null;
    } else {
      return sqr.getRowList().get(0).get(0);
    }
  }
  
  
  /**
   * Prepares and executes a SQL query.
   * 
   * @param dataSourceName
   * @param query
   * @param maxRows
   * @return result of query
   */
  public static SQLQueryResult executeQuery(final String dataSourceName, final String query, final int maxRows) {
    return new SQLQueryResult(dataSourceName, query, maxRows);
  }

  /**
   * Executes a SQL Update
   * 
   * @param dataSourceName
   * @param query
   * @throws RuntimeException wrapping the SQLException when the update fails
   */
  public static void executeUpdate(String dataSourceName, String query) {
    try {
      Connection connection = DBUtil.getConnection(dataSourceName);
      if (connection == null) {
        return;
      }
      try {
        if (Util.isEmpty(query)){
          return;
        }
        logger.debug("sql: " + query);
        try (Statement statement = connection.createStatement()) {
          statement.executeUpdate(query);
        }
      } finally {
        connection.close();
      }
    } catch (SQLException e) {
      logger.warn("An exception occured while executing a SQL update", e);
      throw new RuntimeException(e);
    }
  }
  
  /**
   * @see #checkDataSource(String, boolean)
   */
  public static boolean checkDataSource(String name) {
    return checkDataSource(name, false);
  }
  
  /**
   * Test the Datasource <code>name</code>: try to get a connection and close it.
   * 
   * @return true if try is ok
   */
  public static boolean checkDataSource(String name, boolean lookupFallback) {
    try {
      Connection conn = DBUtil.getConnection(name, null, null, lookupFallback);
      if (conn == null) {
        return false;
      }
      // Try to close the connection
      conn.close();
      return true;
    } catch (SQLException e) {
      logger.warn("An exception occured while checking the dataSource " + name, e);
      return false;
    }
  }
  
  /**
   * Add a {@link DataSource} to internal <code>dsMap</code>. The DataSource is accessible through 
   * this key name in every DBUtil methods resquiring datasource name in parameter.
   * @param name
   * @param dataSource
   */
  public static void addDataSource(String name, DataSource dataSource){
    
    if(Util.isEmpty(name) || dataSource == null){
      return;
    }
    
    if(getDataSource(name) != null){
      return;
    }
    
    dsMap.put(name, dataSource);    
  }
  
  /**
   * Return the {@link DatabaseInfo} corresponding to the Datasource <code>name</code>, 
   * or an empty DatabaseInfo if no Datasource is corresponding to this <code>name</code> or if an error occurs (see exception's stacktrace).
   * <br/> Equivalent to {@link #getDatabaseInfo(String, false)}.
   * @see #getDatabaseInfo(String, boolean)
   */
  public static DatabaseInfo getDatabaseInfo(String name){
   return getDatabaseInfo(name, false);
  }

  /**
   * Return the {@link DatabaseInfo} corresponding to the Datasource <code>name</code>, 
   * or an empty DatabaseInfo if no Datasource is corresponding to this <code>name</code> or if an error occurs (see exception's stacktrace).
   * @param lookupFallback is forwarded to {@link #getConnection(String, String, String, boolean)} to perform JNDI lookup fallback 
   * 
   * @see #getConnection(String)
   * @see #getDatabaseInfo(String)
   */
  public static DatabaseInfo getDatabaseInfo(String dsName, boolean lookupFallback){
    
    DatabaseInfo.Builder builder = new DatabaseInfo.Builder();
    
    try {
      //Retrieve the connection
      Connection connection = getConnection(dsName, null, null, lookupFallback);
      //Test if connection is valid
      if(connection != null){
        //Retrieve the DatabaseMetaData
        DatabaseMetaData metadata = connection.getMetaData();
        //Update Builder with productName and version 
        builder.productName(metadata.getDatabaseProductName()).productVersion(metadata.getDatabaseProductVersion());
        //Close the connection
        connection.close();
      }
      
    } catch (Exception e) {
      logger.warn("An exception occured while getting database metadata", e);
      e.printStackTrace();
    }
    
    return builder.build();
  }
  
  /**
   * Return the {@link DatabaseInfo} corresponding to the Datasource <code>name</code>, 
   * or an empty DatabaseInfo if no Datasource is corresponding to this <code>name</code> or if an error occurs (see exception's stacktrace).
   * <br/>
   * This methods user the the URL to inspect DatabaseMetaData
   * 
   * @see #getDatabaseInfo(String)
   */
  public static DatabaseInfo getDatabaseInfo(String url, String user, String pwd){
    
    DatabaseInfo.Builder builder = new DatabaseInfo.Builder();
    
    try {
      //Retrieve the connection
      Connection connection = DriverManager.getConnection(url, user, pwd);
      //Test if connection is valid
      if(connection != null){
        //Retrieve the DatabaseMetaData
        DatabaseMetaData metadata = connection.getMetaData();
        //Update Builder with productName and version 
        builder.productName(metadata.getDatabaseProductName()).productVersion(metadata.getDatabaseProductVersion());
        //Close the connection
        connection.close();
      }

    } catch (Exception e) {
      logger.warn("An exception occured while getting database metadata", e);
      e.printStackTrace();
    }
    return builder.build();
  }
  
  /**
   * Reset c3p0 default pools
   */
  public static void resetC3p0Pools(){
    MBeanServer mbeans;
    try {
      mbeans = ManagementFactory.getPlatformMBeanServer();
      Set < ObjectInstance > objs = mbeans.queryMBeans(new ObjectName("com.mchange.v2.c3p0:type=PooledDataSource,*"), null);
      if(Util.notEmpty(objs)){
        for (ObjectInstance obji : objs) {
          mbeans.invoke(obji.getObjectName(),"hardReset", new Object[0], new String[0]);
        }
      }
    } catch (InstanceNotFoundException | MalformedObjectNameException | ReflectionException | MBeanException ex) {
      logger.info(String.format("c3p0 pool cannot be reset : %s", ex.getMessage()), ex);
    } 
  }
}
