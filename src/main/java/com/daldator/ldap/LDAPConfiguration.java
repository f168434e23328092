/*
 * Reads LDAP connection and directory-search settings from a JProperties object into fields that
 * callers read back through getters. Both constructors delegate to readProperties, which first
 * loads the shared keys and then, when a server name is given, lets keys of the form
 * ldap.server.<name>.<key> override the server and data settings. Status flags, the
 * client-certificate flag and the group mapping UUID are read only from shared keys. The
 * posix-group flag is derived once, at the end of reading, after the group filter and object class
 * have their final values.
 */
package com.daldator.ldap;

import com.daldator.util.JProperties;
import com.daldator.util.Util;

public class LDAPConfiguration {

  public final static String REVISION = "$Revision: 132794 $";
  
  // -- Constants ---------------------------------------------
  public static final String LDAP_ENABLED                   = "ldap.enabled";
  public static final String LDAP_SYNCHRONIZE               = "ldap.synchronize.enable";
  public static final String LDAP_SYNCHRONIZE_AUTH          = "ldap.synchronize-auth.enable";
  public static final String LDAP_SYNCHRONIZE_GROUPS        = "ldap.synchronize-groups.enable";
  public static final String LDAP_SERVER_SSL                = "ldap.server.ssl";
  public static final String LDAP_SERVER_HOSTNAME           = "ldap.server.hostname";
  public static final String LDAP_SERVER_LOGIN              = "ldap.server.login";
  public static final String LDAP_SERVER_PORT               = "ldap.server.port";
  public static final String LDAP_SERVER_SIZE_LIMIT         = "ldap.server.sizelimit";
  public static final String LDAP_SERVER_TIME_LIMIT         = "ldap.server.timelimit";
  public static final String LDAP_SERVER_VERSION            = "ldap.server.version";
  public static final String LDAP_SERVER_PASSWORD           = "ldap.server.password";
  /**
   * Read with a default of true, and only from the shared key: the per-name block does not
   * override it.
   */
  public static final String LDAP_SERVER_CLIENT_CERTIFICATE_ENABLED = "ldap.server.client-certificate-enabled";
  public static final String LDAP_SERVER_SUFFIX             = "ldap.server.suffix";
  public static final String LDAP_SERVER_USER_FILTER        = "ldap.server.userfilter";
  public static final String LDAP_SERVER_USER_OBJECTCLASS   = "ldap.server.userobjectclass";
  public static final String LDAP_SERVER_GROUP_SUFFIX       = "ldap.server.groupsuffix";
  public static final String LDAP_SERVER_GROUP_FILTER       = "ldap.server.groupfilter";
  public static final String LDAP_SERVER_GROUP_OBJECTCLASS  = "ldap.server.groupobjectclass";
  /**
   * This key does not begin with ldap.server., so the per-name rewrite would leave it unchanged;
   * readProperties reads it once, from the shared key only.
   */
  public static final String LDAP_SERVER_GROUP_MAPPING_UUID = "ldap.grp-mapping.uuid";

  
  // -- Properties ---------------------------------------------
  /** Status */
  protected boolean enabled;
  protected boolean synchronize;
  protected boolean synchronizeAuth;
  protected boolean synchronizeGroups;

  /** Server informations. */
  protected String  hostname;
  protected String  login;
  protected String  password;
  protected int     port;
  protected int     sizeLimit;
  protected int     timeLimit;
  protected int     version;
  protected boolean isSSL;
  protected boolean clientCertificateEnabled;
  
  /** Data informations. */
  protected String  suffix;
  protected String  userFilter;
  protected String  userObjectClass;
  protected String  groupSuffix;
  protected String  groupFilter;
  protected String  groupObjectClass;
  /**
   * Derived in readProperties rather than read from a key; the setters below do not recompute it.
   */
  protected boolean isUsingPosixGroup;
  protected String groupMappingUUID;
  
  
  // -- Constructor ---------------------------------------------
  
  /**
   * Constructor.
   */
  public LDAPConfiguration(JProperties p) {
    // With no name, only the shared ldap.* keys are consulted.
    readProperties(p, null);
  }
  
  /**
   * Constructor.
   */
  public LDAPConfiguration(JProperties p, String name) {
    // A null name behaves like the one-argument constructor; otherwise per-name keys override the
    // shared server and data settings.
    readProperties(p, name);
  }
  
  protected void readProperties(JProperties p, String name) {
    /** Status */
    enabled           = Util.toBoolean(p.getProperty(LDAP_ENABLED), false);
    // Defaults when the key is absent: LDAP disabled, synchronization and synchronization during
    // authentication on, group synchronization off.
    synchronize       = Util.toBoolean(p.getProperty(LDAP_SYNCHRONIZE), true);
    synchronizeAuth   = Util.toBoolean(p.getProperty(LDAP_SYNCHRONIZE_AUTH), true);
    synchronizeGroups = Util.toBoolean(p.getProperty(LDAP_SYNCHRONIZE_GROUPS), false);
    
    /** Server informations. */
    login      = Util.getString(p.getProperty(LDAP_SERVER_LOGIN), "");
    password   = Util.reveal(Util.getString(p.getProperty(LDAP_SERVER_PASSWORD), ""));
    hostname   = Util.getString(p.getProperty(LDAP_SERVER_HOSTNAME), "");
    // Defaults: port 389, size limit 100, time limit 0, protocol version 3.
    port       = Util.toInt(p.getProperty(LDAP_SERVER_PORT), 389);
    sizeLimit  = Util.toInt(p.getProperty(LDAP_SERVER_SIZE_LIMIT), 100);
    timeLimit  = Util.toInt(p.getProperty(LDAP_SERVER_TIME_LIMIT), 0);
    version    = Util.toInt(p.getProperty(LDAP_SERVER_VERSION), 3);
    isSSL = Util.toBoolean(p.getProperty(LDAP_SERVER_SSL), false);
    // Uses the two-argument getProperty with a null default, unlike the shared reads above.
    clientCertificateEnabled = Util.toBoolean(p.getProperty(LDAP_SERVER_CLIENT_CERTIFICATE_ENABLED, null), true);
    
    /** Data informations. */
    suffix           = Util.getString(p.getProperty(LDAP_SERVER_SUFFIX), "");
    // Defaults target a POSIX schema: users matched by uid, groups by memberUid, each filter
    // carrying a {0} placeholder.
    userFilter       = Util.getString(p.getProperty(LDAP_SERVER_USER_FILTER), "uid={0}");
    userObjectClass  = Util.getString(p.getProperty(LDAP_SERVER_USER_OBJECTCLASS), "posixAccount");
    groupSuffix      = Util.getString(p.getProperty(LDAP_SERVER_GROUP_SUFFIX), "");
    groupFilter      = Util.getString(p.getProperty(LDAP_SERVER_GROUP_FILTER), "(memberUid={0})");
    groupObjectClass = Util.getString(p.getProperty(LDAP_SERVER_GROUP_OBJECTCLASS), "posixGroup");

    // Each named lookup passes the shared value read above as the second argument, so a named
    // server keeps the shared setting for any key it leaves unset.
    if (name != null) {
      login = Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_LOGIN, name), null), login);
      password = Util.reveal(Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_PASSWORD, name), null), password));
      hostname = Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_HOSTNAME, name), null), hostname);
      port = Util.toInt(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_PORT, name), null), port);
      sizeLimit = Util.toInt(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_SIZE_LIMIT, name), null), sizeLimit);
      timeLimit = Util.toInt(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_TIME_LIMIT, name), null), timeLimit);
      version = Util.toInt(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_VERSION, name), null), version);
      isSSL = Util.toBoolean(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_SSL, name), null), isSSL);
      /** Data informations. */
      suffix = Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_SUFFIX, name), null), suffix);
      userFilter = Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_USER_FILTER, name), null), userFilter);
      userObjectClass = Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_USER_OBJECTCLASS, name), null), userObjectClass);
      groupSuffix = Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_GROUP_SUFFIX, name), null), groupSuffix);
      groupFilter = Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_GROUP_FILTER, name), null), groupFilter);
      groupObjectClass = Util.getString(p.getProperty(defaultServerPropertyToCustom(LDAP_SERVER_GROUP_OBJECTCLASS, name), null), groupObjectClass);
    }

    // Read after the named block, so every named configuration shares the same mapping UUID.
    groupMappingUUID = Util.getString(p.getProperty(LDAP_SERVER_GROUP_MAPPING_UUID), "");
    // True only when both final values match, e.g. the defaults "posixGroup" and "(memberUid={0})"
    // give true, while a group filter of "(member={0})" gives false.
    isUsingPosixGroup = "posixGroup".equals(groupObjectClass) && groupFilter.indexOf("memberUid") != -1;
  }

  private String defaultServerPropertyToCustom(
      String defaultProperty, String name) {
    // Inserts the name after the prefix, e.g. "ldap.server.port" with name "backup" becomes
    // "ldap.server.backup.port"; replace changes every occurrence, and each key passed in has the
    // prefix once.
    return defaultProperty.replace("ldap.server.", "ldap.server." + name + ".");
  }
  
  // -- Methods --------------------------------------------------------
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public boolean getSynchronize() {
    return synchronize;
  }
  
  public boolean getSynchronizeDuringAuthentication() {
    return synchronizeAuth;
  }
  
  public boolean getSynchronizeGroups() {
    return synchronizeGroups;
  }

  public boolean isSSL() {
    return isSSL;
  }

  public String getHostname() {
    return hostname;
  }
  
  public String getLogin() {
    return login;
  }
  
  public String getPassword() {
    return password;
  }
  
  /**
   * Overwrites the value produced by Util.reveal during reading; the stored value is returned
   * as-is by getPassword.
   */
  public void setPassword(String password) {
    this.password = password;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public int getPort() {
    return port;
  }

  public int getSizeLimit() {
    return sizeLimit;
  }

  public int getTimeLimit() {
    return timeLimit;
  }

  public int getVersion() {
    return version;
  }

  public String getSuffix() {
    return suffix;
  }
  
  public String getUserFilter() {
    return userFilter;
  }
  /**
   * Does not update isUsingPosixGroup, which keeps the value computed in readProperties.
   */
  public void setUserFilter(String userFilter) {
    this.userFilter = userFilter;
  }

  public String getUserObjectClass() {
    return userObjectClass;
  }
  public void setUserObjectClass(String userObjectClass) {
    this.userObjectClass = userObjectClass;
  }

  public String getGroupSuffix() {
    return groupSuffix;
  }
  
  public String getGroupFilter() {
    return groupFilter;
  }
  /**
   * isUsingPosixGroup still reflects the filter read at construction, so changing to a filter
   * without memberUid leaves the flag true.
   */
  public void setGroupFilter(String groupFilter) {
    this.groupFilter = groupFilter;
  }

  public String getGroupObjectClass() {
    return groupObjectClass;
  }
  /**
   * As with setGroupFilter, the derived posix-group flag is not recalculated here.
   */
  public void setGroupObjectClass(String groupObjectClass) {
    this.groupObjectClass = groupObjectClass;
  }

  public String getGroupMappingUUID() {
    return groupMappingUUID;
  }
  
  /**
   * Replaces the value read from ldap.grp-mapping.uuid, which defaults to an empty string.
   */
  public void setGroupMappingUUID(String groupMappingUUID) {
    this.groupMappingUUID = groupMappingUUID;
  }

  /**
   * Returns the flag fixed at the end of readProperties, not one derived from the current filter
   * and object class.
   */
  public boolean isUsingPosixGroup() {
    return isUsingPosixGroup;
  }
}
