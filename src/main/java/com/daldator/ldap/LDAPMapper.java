package com.daldator.ldap;

import com.daldator.util.Util;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.RootDSE;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.ServerSideSortRequestControl;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.ldap.sdk.controls.SortKey;
import com.unboundid.ldap.sdk.controls.VirtualListViewRequestControl;
import com.unboundid.ldap.sdk.controls.VirtualListViewResponseControl;
import com.unboundid.util.ssl.AggregateTrustManager;
import com.unboundid.util.ssl.HostNameTrustManager;
import com.unboundid.util.ssl.SSLSocketVerifier;
import com.unboundid.util.ssl.SSLUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.log4j.Logger;

/**
 * This class represents a LDAP connection to a repository.
 */
public class LDAPMapper {
  
  public static final String REVISION = "$Revision: 129868 $";
  
  private static final Logger logger = Logger.getLogger(LDAPMapper.class);
  
  protected final LDAPConfiguration conf;
  
  protected final LDAPConnection ldc ;
  
  protected boolean isConnected ;
  
  protected RootDSE rootDSE = null;
  
  protected LDAPException lastException = null;

  /**
   * Construct LDAP connection and try binding.
   * Note that a connection failure or binding failure *will not* throw an exception.<br><br>
   * Use {@link #getLastException()} to check success / error.
   * 
   * @param conf the LDAP configuration (cannot be null)
   */
  public LDAPMapper(LDAPConfiguration conf) {
    if (conf ==  null) {
      throw new IllegalArgumentException("conf argument cannot be null");
    }
    
    this.conf = conf;
     
    // Create connection (with SSL socket factory when configured)
    ldc = getNewLDAPConnection();
    
    try {
      if (logger.isTraceEnabled()) {
        logger.trace("Connecting to " + (conf.isSSL() ? "ldaps://" : "ldap://") + conf.getHostname() + ":" + conf.getPort() + "/ ");
      }
      // isConnected is set between connect and bind so the catch block can tell a connection
      // failure from a bind failure.
      ldc.connect(conf.getHostname(), conf.getPort());
      isConnected = true ;
      if (logger.isTraceEnabled()) {
        logger.trace("Authenticating, dn: \"" + conf.getLogin() + "\", password: *not logged for obvious security reason*");
      }
      ldc.bind(conf.getLogin(), conf.getPassword());
      rootDSE = ldc.getRootDSE() ;
      if (logger.isTraceEnabled()) {
        logger.trace("Supported Auth Password Scheme Names : " +  Util.join(rootDSE.getSupportedAuthPasswordSchemeNames()," "));
        logger.trace("Supported Controls OIDs              : " +  Util.join(rootDSE.getSupportedControlOIDs()," "));
        logger.trace("Supported Extended Operation OIDs    : " +  Util.join(rootDSE.getSupportedExtendedOperationOIDs()," "));
        logger.trace("Supported Feature OIDs               : " +  Util.join(rootDSE.getSupportedFeatureOIDs()," "));
        logger.trace("Supported LDAP Versions              : " +  Util.join(rootDSE.getSupportedLDAPVersions()," "));
        logger.trace("Supported SASL Mechanism Names       : " +  Util.join(rootDSE.getSupportedSASLMechanismNames()," "));
      }
    } catch (LDAPException e) {
      if (logger.isDebugEnabled()) {
        if (!isConnected) {
          logger.debug("Error during LDAP connection to " + (conf.isSSL() ? "ldaps://" : "ldap://") + conf.getHostname() + ":" + conf.getPort() + "/", e);
        } else {
          logger.debug("Error during LDAP authentication using dn: \"" + conf.getLogin() + "\"", e);
        }
      }
      // Any failure leaves isConnected false. From then on the query methods return null or an
      // empty list instead of searching.
      disconnect();
      lastException = e;
    }
  }
    
  private LDAPConnection getNewLDAPConnection() {
    LDAPConnection connection;
    
    LDAPConnectionOptions ldco = new LDAPConnectionOptions();
    // The configured time limit becomes the response timeout, in milliseconds, for every operation
    // on this connection.
    ldco.setResponseTimeoutMillis(conf.getTimeLimit());
    if (conf.isSSL()) {
      
      SocketFactory sslSocketFactory;
      try {
        
        KeyManager[] keyManagers = getKeyManagers();
        TrustManager[] trustManagers = getTrustManagers();
        
        // the certificate must be accepted both by one of the default trust managers and by the host name check
        AggregateTrustManager trustManager = new AggregateTrustManager(true, new X509TrustManager[] {
            new AggregateTrustManager(false,Stream.of(trustManagers).filter(X509TrustManager.class::isInstance)
                .map(X509TrustManager.class::cast).collect(Collectors.toList())),
            new HostNameTrustManager(true, conf.getHostname())});
        
        // create ssl factory
        sslSocketFactory = new SSLUtil(conf.clientCertificateEnabled ? keyManagers : null, // keymanagers only if configured
            new TrustManager[] {trustManager}).createSSLSocketFactory();
      } catch (GeneralSecurityException e) {
        if (logger.isDebugEnabled()) {
          logger.debug("SecurityException during preparation of secure connection to ldaps://" + conf.getHostname() + ":" + conf.getPort() + "/  the connection will fail with it.", e);
        }
        // Any failure while building the custom factory fails the connection with that error,
        // rather than connecting without the checks above: getLastException() gives it.
        sslSocketFactory = SSLSocketFactory.getDefault();
        ldco.setSSLSocketVerifier(new SSLSocketVerifier() {
          @Override
          public void verifySSLSocket(String host, int port, SSLSocket sslSocket) throws LDAPException {
            throw new LDAPException(ResultCode.CONNECT_ERROR, e.getMessage(), e);
          }
        });
      }
      connection = new LDAPConnection(sslSocketFactory, ldco);
    } else {
      connection = new LDAPConnection(ldco);
    }
    return connection;
  }

  // key store is read from the standard javax.net.ssl system properties
  private static KeyManager[] keyManagers;
  
  /**
   * Built once and kept in a static field. Later changes to the javax.net.ssl system properties
   * are not seen. A thrown exception leaves the cache empty, so the next call tries again.
   */
  private static KeyManager[] getKeyManagers() throws GeneralSecurityException {
    
    if (keyManagers != null) {
      return keyManagers;
    }

    String keyStoreLocation = System.getProperty("javax.net.ssl.keyStore");
    String keyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");
    char[] keyStorePasswordChars = keyStorePassword != null ? keyStorePassword.toCharArray() : null ;
    String keyStoreType = Util.getString(System.getProperty("javax.net.ssl.keyStoreType"), KeyStore.getDefaultType());
    
    KeyStore jsseKeyStore = null;
    // Without a key store location, the factory is initialised with no key store.
    if (Util.notEmpty(keyStoreLocation)) {

      try(final FileInputStream is = new FileInputStream(keyStoreLocation)) {
        jsseKeyStore = KeyStore.getInstance(keyStoreType);
        jsseKeyStore.load(is, keyStorePasswordChars);
      } catch (IOException e) {
        logger.warn("Could not load keystore " + keyStoreLocation, e);
      }
    }

    KeyManagerFactory keyManagerFactory  = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagerFactory.init(jsseKeyStore, keyStorePasswordChars);
    
    keyManagers = keyManagerFactory.getKeyManagers();
    return keyManagers;
  }

  private static TrustManager[] trustManagers;
  
  private static TrustManager[] getTrustManagers() throws GeneralSecurityException {
    
    if (trustManagers != null) {
      return trustManagers;
    }
    
    // default known certificates : cacerts
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); 
    // A null key store makes the factory use the JVM default trust store.
    tmf.init((KeyStore) null);
    
    trustManagers =  tmf.getTrustManagers();
        
    return trustManagers;
  }
  
  /////////////////////////////////////////////////////////////////////////// 
  //
  //                             LDAP Queries
  //
  /////////////////////////////////////////////////////////////////////////// 

  /**
   * Retrieve the LDAP entry of a user.
   * Returns null if none was found, the first one if more than one was found
   * 
   * @param userName user name
   * @param attrs List of LDAP attributes to retreive (null or empty: all attributes)
   * @return the LDAP entry of the user found (null if not connected)
   */
  public SearchResultEntry getUserLDAPEntry(String userName, String[] attrs) {
    if (!isConnected) {
      return null;
    }
    // The configured filter is a MessageFormat pattern: the escaped user name replaces {0}, and
    // apostrophes in the filter act as quoting characters.
    ArrayList entries = getMatchingLDAPEntries(
        conf.getSuffix(), 
        MessageFormat.format(conf.getUserFilter(), LDAPUtil.escapeLDAPSearchFilter(userName))
      , attrs);
    if (entries.size() > 1) {
      logger.warn("Searching in LDAP for \"" + userName  + "\" using filter \"" + conf.getUserFilter() + "\" on baseDN \"" + conf.getSuffix() + "\" lead to more than one result (" + entries.size() + "). You should probably check your filter.");
    }
    // When several entries match, the first one is returned, after the warning above.
    return !Util.notEmpty(entries) ? null :  (SearchResultEntry) entries.get(0);
  }
  
  /**
   * Retrieve one and only one LDAP entry from a distinguished name.
   * Returns null if none was found or if more than one was found
   * <br/>
   * Check that the DN if in User Suffix, otherwise return null.
   * 
   * @param dn distinguished name
   * @param attrs List of LDAP attributes to retrieve (null or empty: all attributes)
   * @return the LDAP entry of the user found (null if not connected)
   */
  public SearchResultEntry getUserLDAPEntryFromDN(String dn, String[] attrs) {
    if (!isConnected) {
      return null;
    }
    
    // Check if DN is within the valid user suffixes tree
    if (!LDAPUtil.isDescendant(conf.getSuffix(), dn)) {
      if (logger.isTraceEnabled()) {
        logger.trace("Do not search LDAP for exact DN \"" + dn  + "\" as it is outside scope specified in user suffix \"" + conf.getSuffix() + "\".");
      }
      return null ;
    }
    
    // Use wildcard as filter parameter, the DN itself is used as search base
    String searchFilter = MessageFormat.format(conf.getUserFilter(), "*");
    ArrayList entries = getMatchingLDAPEntries(dn, searchFilter, attrs);
    if (entries.size() > 1) {
      logger.warn("Searching in LDAP for exact DN \"" + dn  + "\" using User filter \"" + searchFilter + "\" lead to more than one result (" + entries.size() + "). You should probably check your filter.");
      return null ;
    }
    
    SearchResultEntry ret = Util.notEmpty(entries) ? (SearchResultEntry) entries.get(0) : null;
    if (ret == null) {
      return null;
    }
    
    // Check that even if LDAPEntry is descendant using the user suffix, it does not come from an other suffix
    if (!LDAPUtil.isDescendant(conf.getSuffix(), ret.getDN())) {
      if (logger.isTraceEnabled()) {
        logger.trace("Searching in LDAP for exact DN \"" + dn  + "\" returned result " + ret + " which is outside user suffix \"" + conf.getSuffix() + "\". Ignore result.");
      }
      return null;
    }
    
    return ret;
  }
  
  
  /**
   * Retrieve every user LDAP entry
   * 
   * @param sortKeys LDAP attributes to be sorted (null or empty: no sort)
   * @param attrs List of LDAP attributes to retrieve (null or empty: all attributes)
   * @return a list of LDAP output for each user found (empty if not connected)
   */
  @SuppressWarnings("unchecked")
  public List<SearchResultEntry> getUsersLDAPEntries(String[] sortKeys, String[] attrs) {
    if (!isConnected) {
      return new ArrayList<>();
    }
    
    String searchFilter = MessageFormat.format(conf.getUserFilter(), "*");
    ArrayList<SearchResultEntry> entries = getMatchingLDAPEntries(conf.getSuffix(), searchFilter, attrs, sortKeys);
    
    // getMatchingLDAPEntries never returns null, so this always yields the search result.
    return entries != null ? entries : new ArrayList<SearchResultEntry>();
  }
  
  /**
   * Retrieve the LDAP entries of groups matching a name
   * 
   * @param groupName group Name to look for
   * @param attrs List of LDAP attributes to retrieve (null or empty: all attributes)
   * @return a list of LDAP outputs for each group with this name found (null if not connected)
   */
  public ArrayList<SearchResultEntry> getGroupsLDAPEntries(String groupName, String[] attrs) {
    if (!isConnected) {
      return null;
    }
    return  getMatchingLDAPEntries(
        conf.getGroupSuffix(), 
        MessageFormat.format(conf.getGroupFilter(), LDAPUtil.escapeLDAPSearchFilter(groupName))
      , attrs);
  }
  
  /**
   * Retrieve one and only one LDAP entry from a distinguished name.
   * Returns null if none was found or if more than one was found
   * <br/>
   * Check that the DN if in Group Suffix, otherwise return null.
   * 
   * @param dn distinguished name
   * @param attrs List of LDAP attributes to retrieve (null or empty: all attributes)
   * @return the LDAP entry of the group found (null if not connected)
   */
  public SearchResultEntry getGroupLDAPEntryFromDN(String dn, String[] attrs) {
    if (!isConnected) {
      return null;
    }
    
    // Check if DN is within the valid group suffixes tree
    if (!LDAPUtil.isDescendant(conf.getGroupSuffix(), dn)) {
      if (logger.isTraceEnabled()) {
        logger.trace("Do not search LDAP for exact DN \"" + dn  + "\" as it is outside scope specified in group suffix \"" + conf.getGroupSuffix() + "\".");
      }
      return null ;
    }
    
    // Use wildcard as filter parameter, the DN itself is used as search base
    String searchFilter = MessageFormat.format(conf.getGroupFilter(), "*");
    ArrayList entries = getMatchingLDAPEntries(dn, searchFilter, attrs);
    if (entries.size() > 1) {
      logger.warn("Searching in LDAP for exact DN \"" + dn  + "\" using Group filter \"" + searchFilter + "\" lead to more than one result (" + entries.size() + "). You should probably check your filter.");
      return null ;
    }
    
    SearchResultEntry ret = Util.notEmpty(entries) ? (SearchResultEntry) entries.get(0) : null;
    if (ret == null) {
      return null;
    }
    
    // Check that even if LDAPEntry is descendant using the group suffix, it does not come from an other suffix
    if (!LDAPUtil.isDescendant(conf.getGroupSuffix(), ret.getDN())) {
      if (logger.isTraceEnabled()) {
        logger.trace("Searching in LDAP for exact DN \"" + dn  + "\" returned result " + ret + " which is outside group suffix \"" + conf.getGroupSuffix() + "\". Ignore result.");
      }
      return null;
    }
    
    return ret;
  }  
  
  /* UUID *****************************************************************************************/

  public SearchResultEntry getGroupLDAPEntryFromGUID(String groupGUID, String[] attrs) {
    if (!isConnected) {
      return null;
    }
    String groupMappingUUID = conf.getGroupMappingUUID();
    if (Util.isEmpty(groupMappingUUID)) {
      return null;
    }
    
    // Prepare binary search parameters
    String guidFilterValue = groupGUID;
    // objectGUID is binary, so the GUID is turned into its byte string form. Any other mapping
    // attribute is matched with the value as given, escaped for the filter.
    if ("objectGUID".equals(groupMappingUUID)) {
      guidFilterValue = LDAPUtil.getGUIDByteString(groupGUID);
      
    } else if (groupGUID != null) {
      guidFilterValue = LDAPUtil.escapeLDAPSearchFilter(groupGUID);
    }
    if (Util.isEmpty(guidFilterValue)) {
      return null;
    }
    
    // Wildcard for the group filter parameter, GUID matched on the mapping attribute
    String searchFilter = MessageFormat.format("(&" + conf.getGroupFilter() + "(" + groupMappingUUID + "={1}))", "*", guidFilterValue);
    
    ArrayList entries = getMatchingLDAPEntries(conf.getGroupSuffix(), searchFilter, attrs);
    
    if (entries.size() > 1) {
      logger.warn("Searching in LDAP for exact GUID \"" + groupGUID  + "\" using Group filter \"" + searchFilter + "\" lead to more than one result (" + entries.size() + "). You should probably check your filter.");
      return null ;
    }
    
    return Util.notEmpty(entries) ? (SearchResultEntry) entries.get(0) : null;
  }
  
  public ArrayList<SearchResultEntry> getMatchingLDAPEntries(String baseDN, String searchFilter, String[] attrs) {
    return getMatchingLDAPEntries(baseDN, searchFilter, attrs, null);
  }
  
  @SuppressWarnings("unchecked")
  public ArrayList<SearchResultEntry> getMatchingLDAPEntries(String baseDN, String searchFilter, String[] attrs, String[] sortKeys) {
    ArrayList<SearchResultEntry> list = new ArrayList<>();
    
    // Cleared so getLastException reflects only this search. On an error the entries from earlier
    // pages are still returned.
    lastException = null ;
    try {
      if (logger.isTraceEnabled()) {
        logger.trace("Searching in LDAP...");
        logger.trace(" baseDN: " + baseDN);
        logger.trace(" searchFilter: " + searchFilter);
        logger.trace(" sortKeys: " + Util.join(sortKeys,","));
        logger.trace(" attrs: " + Util.join(attrs,","));
      }
      
      int pageNum = 0;
      int totNumEntries = 0;
      int entryNumber = 1;
      
      SearchRequest searchRequest = new SearchRequest(
          baseDN
        , SearchScope.SUB
        , searchFilter, attrs);

      //////////////////////////////////////////
      // Pagination controls
      ASN1OctetString cookie  = null ;      // SimplePagedResultControl
      ASN1OctetString contextID = null ;    // VLV
      int vlvOffset = 1 ;
      int vlvContentCount = 0;
      // Without a paging control the loop runs exactly once, because morePages stays false.
      while (true) {
        
        if (rootDSE.supportsControl(SimplePagedResultsControl.PAGED_RESULTS_OID)) {
          // use SimplePagedResultControl if supported
          if (logger.isTraceEnabled()) {
            logger.trace("Use SimplePagedResults control...");
          }
          // The cookie is null for the first page. After that it is the server's cookie, which
          // asks for the following page.
          SimplePagedResultsControl paging = new SimplePagedResultsControl(conf.getSizeLimit(), cookie);
          searchRequest.setControls(paging);
          
        } else if (rootDSE.supportsControl(VirtualListViewRequestControl.VIRTUAL_LIST_VIEW_REQUEST_OID)) {
          // use Virtual List View if SimplePagedResultControl not supported
          if (logger.isTraceEnabled()) {
            logger.trace("Use VirtualListView control...");
          }
          // No entries before the target and sizeLimit - 1 after it, so each page holds sizeLimit
          // entries starting at vlvOffset. The content count and context ID from the last response
          // are sent back so the server keeps the same list.
          VirtualListViewRequestControl vlv = new VirtualListViewRequestControl(
              vlvOffset , // offset starts at 1
              0, 
              conf.getSizeLimit() - 1,
              vlvContentCount,
              contextID
          );
          // The sort key chosen here stays set for later pages, so every VLV page uses the same
          // order.
          if (sortKeys == null) {
            // VLV requires a sort, use the first requested attribute or objectClass as sort key
            sortKeys = new String[] {(attrs != null && attrs.length > 0 && Util.notEmpty(attrs[0])) ? attrs[0] : "objectClass"};
            if (logger.isTraceEnabled()) {
              logger.trace(" sortKeys: " + Util.join(sortKeys,","));
            }
          }
          searchRequest.setControls(vlv);
          
        } else {
          if (logger.isTraceEnabled()) {
            logger.trace("Do not use any pagination control...");
          }
        }
        
        // Server side sort control
        if ((sortKeys != null) && (rootDSE.supportsControl(ServerSideSortRequestControl.SERVER_SIDE_SORT_REQUEST_OID))) {
          SortKey[]  keys = new SortKey[sortKeys.length];
          for(int i = 0; i < sortKeys.length; i++) {
            keys[i] = new SortKey(sortKeys[i]);
          }
          // addControl runs after setControls, which replaces the control list. This way the sort
          // control is attached again next to the paging control on every page.
          searchRequest.addControl(new ServerSideSortRequestControl(false, keys));
        }
        

        
        SearchResult searchResults = ldc.search(searchRequest);
      
        // Nombre de pages traitees
        pageNum++;
        totNumEntries += searchResults.getEntryCount();
        if (logger.isTraceEnabled()) {
          logger.trace("Search results (page " + pageNum + ", " + searchResults.getEntryCount() + " entries) :");
        }
        for (SearchResultEntry searchResultEntry:searchResults.getSearchEntries()) {
          list.add(searchResultEntry);
          if (logger.isTraceEnabled()) {
            logger.trace(" " + entryNumber++ + ": " + searchResultEntry.getDN());
          }
        }
        
        //////////////////////////////////////////
        // Pagination controls, check next results
        boolean morePages = false;
        if (rootDSE.supportsControl(SimplePagedResultsControl.PAGED_RESULTS_OID)) {
          // use SimplePagedResultControl if supported
          SimplePagedResultsControl paginationResponse =  SimplePagedResultsControl.get(searchResults);
          if ((paginationResponse != null) && (paginationResponse.moreResultsToReturn())) {
            morePages = true;
            cookie = paginationResponse.getCookie();
          }
          
        } else if (rootDSE.supportsControl(VirtualListViewRequestControl.VIRTUAL_LIST_VIEW_REQUEST_OID)) {
          // use Virtual List View if SimplePagedResultControl not supported
          VirtualListViewResponseControl vlvResponse = VirtualListViewResponseControl.get(searchResults);
          vlvContentCount = vlvResponse.getContentCount() ;
          // VLV pages are addressed by a 1-based offset. With sizeLimit 500 and a content count of
          // 1200, the offsets are 1, 501 and 1001. The next offset, 1501, exceeds the count and
          // stops the loop.
          vlvOffset += conf.getSizeLimit() ;
          contextID = vlvResponse.getContextID() ;
          if (vlvOffset <= vlvContentCount) {
            morePages = true;
          }
        }
        if (!morePages) {
          break ;
        }
        
      } 
      if (totNumEntries == 0) {
        logger.trace(" No matching ldap entry was found.");
        
      } else {
        logger.trace(" " + totNumEntries + " matching ldap entries were found.");
      }
    } catch (LDAPException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Error during LDAP search, baseDN: \"" + baseDN + "\", searchFilter: \"" + searchFilter + "\"", e);
      }
      lastException = e ;
    }
    
    // Never null: empty when nothing matched or the search failed.
    return list ;
  }
  
  /**
   * Ranged values support special handling
   * 
   * Range Retrieval syntax
   * 
   *    attributeName;Range=<start>-<end>
   * 
   * start: the offset into the multi-valued attribute from where values are returned
   * end: the offset into the multi-valued attribute where values end, or * for the end of the attribute
   * 
   * Values are read range after range, each new range having the size of the previous one,
   * until a range ending with * is returned.
   */
  
  public static final String END_OF_RANGE = "*";
  public static final String RANGE_FORMAT = "%1$s;Range=%2$s-%3$s";
  /**
   * Group 1 is the base name, groups 2 and 3 are the bounds, each digits or "*". It matches
   * case-insensitively, so "range=" is accepted as well.
   */
  public static final String RANGE_PATTERN_STRING = "^(.*?);Range=([\\d\\" + END_OF_RANGE + "]+)-([\\d\\" + END_OF_RANGE + "]+)";
  public static final Pattern RANGE_PATTERN = Pattern.compile(RANGE_PATTERN_STRING, Pattern.CASE_INSENSITIVE) ;
  
  public List<String> getRangedAttributeStringValues(SearchResultEntry entry, final String attributeName) {
    List<String> ret = new ArrayList<>();
    
    final Attribute normalAttribute = entry.getAttribute(attributeName);
    
    // Probe any range attribute
    final Attribute rangedAttribute = (Attribute) CollectionUtils.find(entry.getAttributes(), new Predicate() {
      @Override
      public boolean evaluate(Object obj) {
        if (!(obj instanceof Attribute)) {
          return false;
        }
        
        // ignore normal attribute,
        if (obj == normalAttribute) {
          return false;
        }
        
        return attributeName.equals(((Attribute) obj).getBaseName());
      }
    });
    
    // The ranged form wins because it marks a value list that is not yet complete.
    Attribute attribute = rangedAttribute != null ? rangedAttribute : normalAttribute;
    
    if (attribute == null) {
      logger.warn("Attribute '" + attributeName + "' on LDAP entry " + entry.getDN() + " could not be retrieved.");
      return ret;
    }
    
    // Read attributes values until the term of range is reached when range is detected
    while (attribute != null) {
      
      // Add values to result
      Util.addAll(attribute.getValues(), ret);
      
      // Look for next range
      Matcher matcher = RANGE_PATTERN.matcher(attribute.getName());
      if (!matcher.find()) {
        if (logger.isTraceEnabled()) {
          logger.trace("Attribute '" + attribute.getName() + "' on LDAP entry " + entry.getDN() + " is not ranged, return values.");
        }
        break; // no longer ranged
      } else if (attribute.getName().endsWith(END_OF_RANGE)) {
        logger.trace("End of range reached.");
        break ;
      }
      
      if (logger.isTraceEnabled()) {
        logger.trace("Reading ranged attribute '" + attribute.getName() + "' on LDAP entry " + entry.getDN() + "...");
      }
      
      // fetch range from attribute, construct new range from it, fetch values using new range
      String attrName = matcher.group(1) ;
      // A bound that is not a number, such as "*", reads as -1. That case was already handled by
      // the "*" check above.
      int startRange  = Util.toInt(matcher.group(2), -1);
      int endRange    = Util.toInt(matcher.group(3), -1);
      
      // Next range keeps the size of the last one. For example, "member;Range=0-1499" gives start
      // 0 and end 1499, so the next request is "member;Range=1500-2999". The server may answer
      // with a shorter, final range ending in "*".
      String newRangeAttributeName = String.format(RANGE_FORMAT, attrName, (endRange + 1), (endRange + (endRange - startRange) + 1));
      SearchResultEntry resultEntry;
      try {
        // Fetches the same entry on the mapper's own connection, asking only for the next range of
        // values.
        resultEntry = getLDAPConnection().getEntry(entry.getDN(), newRangeAttributeName);
      } catch(LDAPException e) {
        logger.warn("Could not retrieve LDAP entry '" + entry.getDN() + "' required to read all values of attribute '" + attribute.getBaseName() + "'", e);
        // On failure the values gathered so far are returned, not an empty list.
        return ret ;
      }
      
      // Loop on
      if (resultEntry == null || !Util.notEmpty(resultEntry.getAttributes())) {
        attribute = null;
      } else {
        // Only the first returned attribute is read, which is expected to be the requested range.
        attribute = Util.getFirst(resultEntry.getAttributes());
      }
    }
    
    // Return complete list of values
    return ret;
  }
  
  /* Authentication ********************************************************/
  
  public boolean authenticate(String dn, String pwd) {
    // For authentication, open a *new* connection
    LDAPConnection newLdc = getNewLDAPConnection();
    
    // step stays 0 until connect succeeds. This lets the catch block log a connection failure
    // apart from a bind failure.
    int step = 0;
    lastException = null ;
    try {
      /* Connect */
      if (logger.isTraceEnabled()) {
        logger.trace("New connection to " + (conf.isSSL() ? "ldaps://" : "ldap://") + conf.getHostname() + ":" + conf.getPort() + "/ ");
      }
      newLdc.connect(conf.getHostname(), conf.getPort());
      step++;
      
      /* Authenticate */
      if (logger.isTraceEnabled()) {
       logger.trace("Authenticating new connection, dn: \"" + dn + "\", password: *not logged for obvious security reason*");
      }
      BindResult res = newLdc.bind(dn, pwd);
      if (logger.isTraceEnabled()) {
        if (newLdc.isConnected()) {
          logger.trace("Authenticated as: \"" + res.getMatchedDN() + "\"");
        } else {
          logger.trace("Authenticated as anonymous user");
        }
      }
      return true;
    } catch (LDAPException le) {
      if(logger.isDebugEnabled()) {
        if (step == 0) {
          logger.debug("Error during *new* LDAP connection to " + (conf.isSSL() ? "ldaps://" : "ldap://") + conf.getHostname() + ":" + conf.getPort() + "/", le);
        } else {
          logger.debug("Error during *new* LDAP authentication using dn: \"" + dn + "\"", le);
        }
      }
      lastException = le ;
      return false;
    } finally {
      /* Disconnect */
      if(newLdc.isConnected()) {
        logger.trace("Disconnecting *new* connection");
        newLdc.close() ;
      }
    }
  }
  
  /* Getters / Setter ********************************************************/

  public LDAPConfiguration getLDAPConfiguration() {
    return conf;
  }
  
  public LDAPException getLastException() {
    return lastException ;
  }
  
  public LDAPConnection getLDAPConnection() {
    return ldc;
  }
  
  public boolean isConnected() {
    return isConnected ;
  }

  public RootDSE getRootDSE() {
    return rootDSE ;
  }

  /* methods *****************************************************************/
  
  public void disconnect() {
    if (ldc != null && ldc.isConnected()) {
      logger.trace("Disconnecting");
      ldc.close();
    }
    // Cleared even when the connection was already closed, so calling this twice is harmless.
    isConnected = false ;
  }

  
}
