/*
 * Builds a profile of the requesting client from its User-Agent header and a few optional device
 * headers: platform, browser name and version, browser flags, robot detection and screen details.
 * The constructor runs the checks in a fixed order, and each one writes shared instance fields.
 * checkOS sets platform, checkIMode sets isIMode, and checkBrowser walks one if-else chain of
 * substring tests and then derives shortName. checkRobot sets isRobot, and checkDevice reads the
 * platform and flags set earlier to decide isPDA. The bot pattern is static and shared by every
 * instance, and BrowserName feeds sample agents through the same path.
 */
package com.daldator.util;

import com.daldator.servlet.http.MockHttpServletRequest;

import java.io.Serializable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class Browser implements Serializable {

  public static final String REVISION="$Revision: 110060 $";

  private static final long serialVersionUID = 1L;

  private static final Logger logger = Logger.getLogger(Browser.class);

  /**
   * Values that checkOS assigns to platform. checkBrowser also writes the literals "BeOS" and
   * "Windows CE", which equal BEOS and WINDOWSCE. checkDevice compares platform against WINDOWSCE
   * and SYMBIAN to decide isPDA.
   */
  public static class OS {
    public static final String WINDOWSCE   = "Windows CE";
    public static final String WINDOWS     = "Windows";
    public static final String WINDOWS_PHONE = "Windows Phone";
    public static final String MACINTOSH   = "Macintosh";
    public static final String LINUX       = "Linux";
    public static final String OS2         = "OS/2";
    public static final String BEOS        = "BeOS";
    public static final String SYMBIAN     = "Symbian OS";
  }

  /**
   * Each constant holds one sample User-Agent string, so a known client profile can be built
   * without a real request.
   */
  public enum BrowserName {
    FIREFOX("Mozilla/5.0 (Windows; U; Windows NT 6.1; fr; rv:1.9.2) Gecko/20100115 Firefox/3.6"),
    IE("Mozilla/5.0 (Windows NT 42.0; Trident/42.0; rv:42.0) like Gecko"),
    IE7("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0; Trident/5.0)"),
    IE8("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 3.5.21022; .NET CLR 4.0.20506)"),
    IE9("Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)"),
    IE10("Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; Trident/6.0)"),
    IE11("Mozilla/5.0 (Windows NT 6.3; Trident/7.0; rv:11.0) like Gecko"),
    IE_MOBILE("Mozilla/5.0 (Windows Phone 8.1; ARM; Trident/7.0; Touch; rv:11; IEMobile/11.0; NOKIA; Lumia 928) like Gecko"),
    SAFARI("Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/124 (KHTML, like Gecko) Safari/125"),
    CHROME("Mozilla/5.0 (X11; U; Linux x86_64; en-US) AppleWebKit/532.0 (KHTML, like Gecko) Chrome/4.0.202.0 Safari/532.0"),
    IPAD("Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/531.21.10"),
    IPHONE("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3"),
    ANDROID("Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19"),
    BLACKBERRY("BlackBerry9700/5.0.0.423 Profile/MIDP-2.1 Configuration/CLDC-1.1 VendorID/100");

    private String userAgent;

    private BrowserName(String userAgent) {
      this.userAgent = userAgent;
    }

    /**
     * Wraps the sample agent in a mock request and runs the full constructor with checkRemoteHost
     * false. The remote host lookup is skipped, and checkRobot and the device headers see only the
     * User-Agent.
     */
    public Browser getBrowser() {
      MockHttpServletRequest mockRequest = new MockHttpServletRequest();
      mockRequest.addHeader("User-Agent", getUserAgent());
      return new Browser(mockRequest, false);
    }

    public String getUserAgent() {
      return userAgent;
    }
  }

  /**
   * Host fragments tested with indexOf against the remote host name in checkRobot. A host only has
   * to contain one of them, so for example crawl1.googlebot.com matches "googlebot.com".
   */
  private static final String[] botHosts = {
      "alltheweb.com", "alta-vista.net", "altavista.com", "atext.com",
      "euroseek.net", "excite.com", "fast-search.net", "google.com", "googlebot.com", "infoseek.co.jp",
      "infoseek.com", "inktomi.com", "inktomisearch.com", "linuxtoday.com.au", "lycos.com", "lycos.com",
      "northernlight.com", "pa-x.dec.com"
    };

  //
  // Attributs

  protected String  userAgent = "";
  protected String  platform = ""; // quelle est la plate-forme de l'utilisateur
  protected String  browserName = ""; // quel est le nom du navigateur de l'utilisateur
  protected String  browserVersion = ""; // quelle est la version du navigateur de l'utilisateur
  /**
   * Left null when no branch of checkBrowser or updateShortName assigns it, so getBrowserShortName
   * returns null for an unrecognised agent.
   */
  String  shortName; // Nom court du navigateur

  // Permet de savoir si le user est sous IE
  protected boolean isIE = false;

  // Permet de savoir si le user est sous IE version 11+
  protected boolean isIE11plus = false;

  // Permet de savoir si le user est sous IE version 11
  protected boolean isIE11 = false;

  // Permet de savoir si le user est sous IE version 10
  protected boolean isIE10 = false;

  // Permet de savoir si le user est sous IE version 9
  protected boolean isIE9 = false;

  // Permet de savoir si le user est sous IE version 8
  protected boolean isIE8 = false;

  // Permet de savoir si le user est sous IE version 7
  protected boolean isIE7 = false;

  // Permet de savoir si le user est sous IE version 6
  protected boolean isIE6 = false;

  // Permet de savoir si le user est sous IE version 5.5
  protected boolean isIE55 = false;

  // Permet de savoir si le user est sous IE version 5
  protected boolean isIE5 = false;

  // Permet de savoir si le user est sous IE Mobile
  protected boolean isIEMobile = false;
  // Internet Explorer rendu de chromeframe
  protected boolean isChromeFrame = false;
  // Permet de savoir si le user est sous Firefox
  protected boolean isFirefox = false;
  // Permet de savoir si le user est sous Opera
  protected boolean isOpera = false;
  // Permet de savoir si le user est sous Opera Mini
  protected boolean isOperaMini = false;
  // Permet de savoir si le user est sous Safari
  protected boolean isSafari = false;
  // Permet de savoir si le user est sous IPhone
  protected boolean isIPhone = false;
  // Permet de savoir si le user est sur IPad
  protected boolean isIPad = false;
  // Permet de savoir si le user est sur Blackberry
  protected boolean isBlackberry = false;
  // Permet de savoir si le user est sous Android
  protected boolean isAndroid = false;
  // Permet de savoir si le user est sous un navigateur "gerant le CSS2 et JavaScript1.2" (utilise
  // habituellement dans la validation des formulaires et dans les rollovers/changement d'image)
  protected boolean isModernBrowser = false;
  // Permet de savoir si le user n'utilise pas un navigateur "gerant le CSS2 et JavaScript1.2"
  protected boolean isOldBrowser = false;
  // Permet de savoir si le user est sous Chrome
  protected boolean isChrome = false;

  /**
   * Set only inside the chrome branch of checkBrowser, when the lowercased agent also contains
   * "edge".
   */
  protected boolean isEdge = false;

  // Permet de savoir si le user est un robot ou non
  protected boolean isRobot = false;
  // Permet de savoir si le user utilise ou non le i-mode de Docomo
  protected boolean isIMode = false;

  /**
   * True when the client is judged a small device or reported both a positive width and a positive
   * height. It is computed at the end of checkDevice.
   */
  boolean isDeviceDescribed = false;
  boolean isPDA = false;
  /**
   * The value -1 means unknown for width, height and depth. It stays -1 when a header is absent or
   * does not parse.
   */
  int                 deviceScreenWidth = -1;
  int                 deviceScreenHeight = -1;
  int                 deviceScreenDepth = -1;
  String              deviceCPU = "";

  // ==========================================================
  //
  // Constructeur
  //
  // ==========================================================

  public Browser(HttpServletRequest request, boolean checkRemoteHost) {
    // OS
    checkOS(request);
    // I-MODE, read by checkBrowser for the short name
    checkIMode(request);
    // BROWSER NAME & VERSION
    checkBrowser(request);
    // These two run after checkBrowser because checkDevice reads platform and the browser flags to
    // decide isPDA. checkRobot only needs the raw request.
    checkRobot(request, checkRemoteHost);
    checkDevice(request);

    // Blank results become readable placeholders only after every check has run. The checks
    // themselves test Util.isEmpty on these fields, so filling them earlier would change their
    // behaviour.
    platform       = Util.isEmpty(platform)       ? "Unknown-OS" : platform;
    browserName    = Util.isEmpty(browserName)    ? "Unknown-browser" : browserName;
    browserVersion = Util.isEmpty(browserVersion) ? "Unknown-version" : browserVersion;

    // The raw header is kept as received, not lowercased. A missing header becomes "Not reported".
    userAgent = Util.getString(request.getHeader("User-Agent"), "Not reported");

    if (logger.isDebugEnabled()){
      logger.debug("userAgent: " + userAgent);
      logger.debug(this);
    }
  }

  /**
   * Works on a lowercased copy of the header and leaves platform empty when the header is missing
   * or blank. In that case the constructor later shows "Unknown-OS".
   */
  private void checkOS(HttpServletRequest request) {
    String userAgent = Util.getString(request.getHeader("User-Agent"), "").toLowerCase();
    if (Util.isEmpty(userAgent)) {
      return;
    }

    // The order of tests matters: "windows ce" and "windows phone" must come before the bare "win"
    // test, which would otherwise claim them. Later tests are plain substrings, so an iPhone agent
    // containing "like Mac OS X" becomes Macintosh, and an Android agent containing "Linux"
    // becomes Linux.
    if (userAgent.indexOf("windows ce") >= 0) {
      platform = OS.WINDOWSCE ;
    }
    else if (userAgent.indexOf("windows phone") >= 0) {
      platform = OS.WINDOWS_PHONE ;
    }
    else if (userAgent.indexOf("win") >= 0) {
      platform = OS.WINDOWS ;
    }
    else if (userAgent.indexOf("mac") >= 0) {
      platform = OS.MACINTOSH ;
    }
    else if (userAgent.indexOf("linux") >= 0) {
      platform = OS.LINUX ;
    }
    else if (userAgent.indexOf("os/2") >= 0) {
      platform = OS.OS2 ;
    }
    else if (userAgent.indexOf("beos") >= 0) {
      platform = OS.BEOS ;
    }
    else if (userAgent.indexOf("symbian") >= 0) {
      platform = OS.SYMBIAN;
    }
  }

  /**
   * The first branch that matches wins, so the order of the chain decides the result. Most
   * branches cut the agent at a keyword with stristr and split it on " " or "/" to take the name
   * and version tokens. The tail of the method then strips unwanted characters from both fields
   * and derives isIE11plus and shortName.
   */
  private void checkBrowser(HttpServletRequest request) {
    String userAgent = Util.getString(request.getHeader("User-Agent"), "").toLowerCase();
    if (Util.isEmpty(userAgent)) {
      return;
    }

    // For example, "mozilla/4.0 (compatible; msie 7.0; windows nt 6.0; trident/5.0)" is cut at
    // "msie" and split on spaces. That gives name "msie" and version "7.0;", which getVersion
    // reads as 7.0. The flags isIE5 through isIE7 are then true and the later ones false. Agents
    // that also mention opera fall through to the opera branches.
    if ((userAgent.indexOf("msie") >= 0) && (userAgent.indexOf("opera") < 0)) { //IE
      String[] browser = Util.split(stristr(userAgent, "msie"), " ");
      browserName    = Util.getString(browser, 0, browserName);
      browserVersion = Util.getString(browser, 1, browserVersion);
      double theBrowserVersion = getVersion(browserVersion);

      isIE              = true;
      isModernBrowser   = theBrowserVersion >= 5.0;
      isIE5             = theBrowserVersion >= 5.0;
      isIE55            = theBrowserVersion >= 5.5;
      isIE6             = theBrowserVersion >= 6.0;
      isIE7             = theBrowserVersion >= 7.0;
      isIE8             = theBrowserVersion >= 8.0;
      isIE9             = theBrowserVersion >= 9.0;
      isIE10            = theBrowserVersion >= 10.0;
      isIEMobile        = userAgent.indexOf("iemobile") >= 0;
      isChromeFrame     = userAgent.indexOf("chromeframe") >= 0;
    }
    else if (userAgent.indexOf("trident/") >= 0 && Browser.eregi("rv:[0-9]+.[0-9]+", userAgent)) { //IE11
      this.browserName = "msie";
      String ieVersion = Util.getString(Util.split(stristr(userAgent, "rv:"), " "), 0, "");
      this.browserVersion = Util.replace(ieVersion, "rv:", "");
      double theBrowserVersion = getVersion(browserVersion);

      isIE              = true;
      isModernBrowser   = theBrowserVersion >= 5.0;
      isIE5             = theBrowserVersion >= 5.0;
      isIE55            = theBrowserVersion >= 5.5;
      isIE6             = theBrowserVersion >= 6.0;
      isIE7             = theBrowserVersion >= 7.0;
      isIE8             = theBrowserVersion >= 8.0;
      isIE9             = theBrowserVersion >= 9.0;
      isIE10            = theBrowserVersion >= 10.0;
      isIE11            = theBrowserVersion >= 11.0;
      isIEMobile        = userAgent.indexOf("iemobile") >= 0;
      isChromeFrame     = userAgent.indexOf("chromeframe") >= 0;
    }
    else if (userAgent.indexOf("firefox") >= 0){ // Firefox
      isModernBrowser = true;
      isFirefox = true;
      browserName = "Firefox";
      String[] browser = Util.split(stristr(userAgent, "firefox"), "/");
      browserVersion = Util.getString(browser, 1, browserVersion);
    }
    else if (userAgent.indexOf("opera mini") >= 0){
      isModernBrowser = true;
      String browserSubStr = stristr(userAgent, "opera mini");
      if(Browser.eregi("/", browserSubStr)){
        String[] browser = Util.split(browserSubStr, "/");
        browserName = Util.getString(browser, 0, browserName);
        browserVersion = Util.getString(Util.split(browser[1], " "), 0, browserVersion);
      }
      else{
        String[] browser = Util.split(stristr(browserSubStr, "opera mini"), " ");
        browserName = Util.getString(browser, 0, browserName);
        browserVersion = Util.getString(browser, 1, browserVersion);
      }
      isOperaMini = true;
    }
    else if (userAgent.indexOf("opera") >= 0){
      isModernBrowser = true;
      String browserSubStr = stristr(userAgent, "opera");
      if(Browser.eregi("/", browserSubStr)){
        String[] browser = Util.split(browserSubStr, "/");
        browserName = Util.getString(browser, 0, browserName);
        browserVersion = Util.getString(Util.split(browser[1], " "), 0, browserVersion);
      }
      else{
        String[] browser = Util.split(stristr(browserSubStr, "opera"), " ");
        browserName = Util.getString(browser, 0, browserName);
        browserVersion = Util.getString(browser, 1, browserVersion);
      }
      isOpera = true;
    }
    // A t'on besoin de le laisser ? ... est_ce encore pertinent?
    else if (userAgent.indexOf("webtv") >= 0){ // WEBTV
      isOldBrowser     = true;
      String[] browser = Util.split(stristr(userAgent, "webtv"), "/");
      browserName      = Util.getString(browser, 0, browserName);
      browserVersion   = Util.getString(browser, 1, browserVersion);
    }
    else if (userAgent.indexOf("microsoft internet explorer") >= 0){ // Microsoft Internet Explorer
      isOldBrowser   = true;
      browserName    = "MSIE";
      browserVersion = "1.0";

      if( ereg("308|425|426|474|0b1", stristr(userAgent, "/"))){
        browserVersion = "1.5";
      }
    }
    else if (userAgent.indexOf("netpositive") >= 0){ // NetPositive
      isOldBrowser        = true;
      String[] browser    = Util.split(stristr(userAgent, "NetPositive"), "/");
      platform            = "BeOS";
      browserName         = Util.getString(browser, 0, browserName);
      browserVersion      = Util.getString(browser, 1, browserVersion);
    }
    else if ((userAgent.indexOf("mspie") >= 0) || (userAgent.indexOf("pocket") >= 0)) { // PocketIE
      isOldBrowser        = true;
      String[] browser  = Util.split(stristr(userAgent, "mspie"), " ");
      browserName = "MSPIE";
      platform    = "Windows CE";
      if(Browser.eregi("mspie", userAgent)){
        browserVersion = Util.getString(browser, 1, browserVersion) ;
      }
      else{
        browserVersion = Util.getString(Util.split(userAgent, "/"), 1, browserVersion);
      }
    }
    else if (userAgent.indexOf("galeon") >= 0) { //Galeon
      isModernBrowser        = true;
      String[] browser  = Util.split(Util.getString(Util.split(stristr(userAgent, "galeon"), " "), 0, ""), "/");
      browserName       = Util.getString(browser, 0, browserName);
      browserVersion    = Util.getString(browser, 1, browserVersion);
    }else if (userAgent.indexOf("konqueror") >= 0){ //Konqueror
      isOldBrowser        = true;
      String[] browser  = Util.split(Util.getString(Util.split(stristr(userAgent, "konqueror"), " "), 0, ""), "/");
      browserName       = Util.getString(browser, 0, browserName);
      browserVersion    = Util.getString(browser, 1, browserVersion);
    } else if (userAgent.indexOf("icab") >= 0){ // icab
      isOldBrowser        = true;
      String[] browser  = Util.split(stristr(userAgent, "icab"), " ");
      browserName         = Util.getString(browser, 0, browserName);
      browserVersion      = Util.getString(browser, 1, browserVersion);
    }else if (userAgent.indexOf("omniweb") >= 0){ // omniweb
      isOldBrowser        = true;
      String[] browser  = Util.split(stristr(userAgent, "omniweb"), "/");
      browserName       = Util.getString(browser, 0, browserName);
      browserVersion    = Util.getString(browser, 1, browserVersion);
    }else if (userAgent.indexOf("phoenix") >= 0){ // Phoenix
      isOldBrowser        = true;
      browserName         = "Phoenix";
      browserVersion      = Util.getString(Util.split(stristr(userAgent,"phoenix/"), "/"), 1, browserVersion);
    }else if (userAgent.indexOf("firebird") >= 0){ // Firebird
      isOldBrowser        = true;
      browserName         = "Firebird";
      browserVersion  = Util.getString(Util.split(stristr(userAgent,"firebird"), "/"), 1, browserVersion);
    } else if (userAgent.indexOf("android") >= 0){
      isModernBrowser = true;
      browserName     = "Android";
      isAndroid       = true;
    } else if ((userAgent.indexOf("mozilla") >= 0) && Browser.eregi("rv:[0-9].[0-9][a-b]", userAgent) && !Browser.eregi("netscape",userAgent)){ // NS Mozilla
      isOldBrowser         = true;
      browserName          = "Mozilla";
      String tempVer  = Util.getString(Util.split(stristr(userAgent, "rv:"), " "), 0, "");
      browserVersion  = Util.replace(tempVer, "rv:", "");
      isModernBrowser      = getVersion(browserVersion) >= 1.0001;
    } else if ((userAgent.indexOf("mozilla") >= 0) && Browser.eregi("rv:[0-9]\\.[0-9]", userAgent) && !Browser.eregi("netscape",userAgent)){ // NS2 Mozilla
      isOldBrowser        = true;
      browserName         = "Mozilla";
      String tempVer  = Util.getString(Util.split(stristr(userAgent, "rv:"), " "), 0, "");
      browserVersion  = Util.replace(tempVer, "rv:", "");
      isModernBrowser      = getVersion(browserVersion) >= 1.0001;
    } else if (userAgent.indexOf("libwww")>=0){ // Wave Libairies
      isOldBrowser        = true;
      if(userAgent.indexOf("amaya")>=0){
        browserName    = "Amaya";
        String[] browser = Util.split(Util.getString(Util.split(stristr(userAgent, "amaya"), "/"), 1, ""), " ");
        browserVersion = Util.getString(browser, 0, browserVersion);
      }
      else{
        String[] browser = Util.split(userAgent, "/");
        browserName    = "Lynx";
        browserVersion = Util.getString(browser, 1, browserVersion);
      }
    }
    else if (userAgent.indexOf("ipad") >= 0) {
      isModernBrowser = true;
      browserName     = "IPad";
      browserVersion  = "";
      isIPad          = true;
    }
    else if (userAgent.indexOf("iphone") >= 0) { // iphone
      isModernBrowser = true;
      browserName     = "IPhone";
      browserVersion  = "";
      isIPhone        = true;
    }
    else if (userAgent.indexOf("blackberry") >= 0) { // Blackberry
      isModernBrowser = true;
      browserName     = "Blackberry";
      browserVersion  = "";
      isBlackberry    = true;
    }
    else if (userAgent.indexOf("chrome") >= 0) { // chrome
      isModernBrowser = true;
      if (userAgent.indexOf("edge") >= 0) {
        browserName = "Edge";
        browserVersion = "";
        isEdge = true;
      } else {
        browserName = "Chrome";
        browserVersion  = "";
        isChrome        = true;
      }
    }
    else if (userAgent.indexOf("safari") >= 0) { // safari
      isModernBrowser = true;
      browserName     = "Safari";
      browserVersion  = "";
      isSafari        = true;
    }
    else if (userAgent.indexOf("netscape") >= 0){ //Netscape
      String[] browser = Util.split(Util.getString(Util.split(stristr(userAgent, "netscape"), " "), 0, ""), "/");
      browserName    = Util.getString(browser, 0, browserName);
      browserVersion = Util.getString(browser, 1, browserVersion);
      isModernBrowser = getVersion(browserVersion) >= 6.0;
    }
    else if((userAgent.indexOf("mozilla") >= 0) && !Browser.eregi("rv:[0-9]\\.[0-9]\\.[0-9]", userAgent)){ //NS
      String[] browser = Util.split(Util.getString(Util.split(stristr(userAgent, "mozilla"), " "), 0, ""), "/");
      browserName      = "Netscape";
      browserVersion   = Util.getString(browser, 1, browserVersion);
      isModernBrowser = getVersion(browserVersion) >= 1.0001;
    }
    else if (userAgent.indexOf("microsoft office") >= 0) { // Microsoft Office Applications
      browserName = "Microsoft Office Application";
      shortName = browserName;
      // Office applications set isIE without any version flag. Like the Daldator and Ruby branches,
      // they set neither modern nor old, so isKnownBrowser is false.
      isIE = true;
    }
    else if (userAgent.indexOf("daldator") >= 0 || userAgent.indexOf("jcms") >= 0) {
      browserName = "Daldator Client Application";
      shortName = browserName;
    }
    else if (userAgent.indexOf("ruby") >= 0) {
      browserName = "Ruby";
      shortName = browserName;
    }

    // Normalises both fields once, whichever branch ran. The name keeps letters and the version
    // keeps digits, dots and letters. For example, "7.0;" becomes "7.0" and "42.0)" becomes
    // "42.0".
    browserName    = Util.replace(browserName   , "[^a-z,A-Z]", "");
    browserVersion = Util.replace(browserVersion, "[^0-9,.,a-z,A-Z]", "");

    if( userAgent.indexOf("AOL") >= 0){
      String[] temp = Util.split(stristr(userAgent, "AOL"), " ");
      String aol    = Util.getString(temp, 1, "");
      browserName   = Util.replace(aol, "[^0-9,.,a-z,A-Z]", "");;
    }

    // Strictly greater than 11, so a real IE11 with version "11.0" is not counted, while the IE
    // sample with rv:42.0 is. The result feeds the shortName choice below.
    isIE11plus = isIE && (getVersion(browserVersion) > 11.0);

    // A request attribute, not a header, decides whether a Chrome Frame agent is reported as
    // ChromeFrame. Without the attribute the default is false.
    boolean chromeFrameEnabled = Util.toBoolean(request.getAttribute("chrome-frame-enabled"), false);
    // This runs inside checkBrowser, after checkIMode in the constructor.
    updateShortName(chromeFrameEnabled);
  }

  /**
   * The first true flag wins. ChromeFrame, Firefox and Edge are checked before the IE versions,
   * and the highest IE version is checked first. For example, IE8 sets isIE5 through isIE8, so the
   * isIE8 test is reached before isIE7 and yields "IE8". When no flag is set, shortName keeps any
   * value the Office, Daldator or Ruby branch gave it.
   */
  private void updateShortName(boolean chromeFrameEnabled) {
    if (isChromeFrame && chromeFrameEnabled) {
      shortName = "ChromeFrame";
    } else if (isFirefox) {
      shortName = "Firefox";
    } else if (isEdge) {
      shortName = "Edge";
    } else if (isIE11plus) {
      shortName = "IE";
    } else if (isIE11) {
      shortName = "IE11";
    } else if (isIE10) {
      shortName = "IE10";
    } else if (isIE9) {
      shortName = "IE9";
    } else if (isIE8) {
      shortName = "IE8";
    } else if (isIE7) {
      shortName = "IE7";
    } else if (isIE6) {
      shortName = "IE6";
    } else if (isIE5) {
      shortName = "IE5";
    } else if (isSafari) {
      shortName = "Safari";
    } else if (isChrome) {
      shortName = "Chrome";
    } else if (isOpera) {
      shortName = "Opera";
    } else if (isIPhone) {
      shortName = "IPhone";
    } else if (isIPad) {
      shortName = "IPad";
    } else if (isAndroid) {
      shortName = "Android";
    } else if (isBlackberry) {
      shortName = "Blackberry";
    } else if (isOperaMini) {
      shortName = "OperaMini";
    } else if (isIMode) {
      shortName = "IMode";
    }
  }

  //
  // Gestion pour la detection des robots BOT
  //
  protected static Pattern botPattern = null;
  public static String botPatternStr = null;

  /**
   * Init perl5 pattern used by Browser in order to detect bots
   */
  public static synchronized void init(String perl5Expression) {
    // A null argument leaves the current pattern in place. The pattern is compiled
    // case-insensitive and replaces the shared static one used by every later checkRobot call.
    if (perl5Expression != null) {
      Perl5Compiler compiler = new Perl5Compiler();
      try {
        // If the expression is malformed, the previously compiled pattern stays in place.
        botPattern = compiler.compile(perl5Expression, Perl5Compiler.CASE_INSENSITIVE_MASK);
      } catch (MalformedPatternException e) {
        logger.warn("An exception occured while compiling field perl5 pattern", e); //NOTRANS
      }
    }
  }

  /**
   * Determine si le visiteur est un robot ou un navigateur.
   */
  private void checkRobot(HttpServletRequest request, boolean checkRemoteHost){
    // Checks run from cheapest to costliest, and the first positive result returns: the requested
    // path, then the agent, then an optional reverse-resolved host.
    if (request == null) {
      return;
    }

    // Any request whose URI contains robots.txt counts as a robot, whatever its agent says.
    if ( Util.notEmpty(request.getRequestURI()) && request.getRequestURI().indexOf("robots.txt") != -1){
      isRobot = true;
      return;
    }
    String userAgent = request.getHeader("User-Agent");
    // Agents shorter than three characters after trimming skip both the browser whitelist and the
    // bot pattern. Only the remote host test can still flag them.
    if (userAgent != null && userAgent.trim().length() > 2 ) {
      // A match on any of these case-sensitive browser tokens ends the check with isRobot false,
      // before the bot pattern or host list is consulted. Office, Daldator and jcms are tested on
      // a lowercased copy.
      if( (userAgent.indexOf("MSIE") != -1) || // IE
          (userAgent.indexOf("Trident") != -1) || // IE
          (userAgent.indexOf("Gecko") != -1) || // Netscape
          (userAgent.indexOf("Opera") != -1) || // Opera
          (userAgent.indexOf("iCab") != -1) || // iCab
          (userAgent.indexOf("Konqueror") != -1) || // Konqueror
          (userAgent.indexOf("KMeleon") != -1) || // KMeleon
          (userAgent.indexOf("4.7") != -1) || // Netscape 4.7
          (userAgent.indexOf("Lynx") != -1) || // Lynx
          (userAgent.toLowerCase().indexOf("microsoft office") != -1) || // Browser Microsoft Office Integration
          (userAgent.toLowerCase().indexOf("daldator") != -1) || // Browser Daldator Client Application Integration
          (userAgent.toLowerCase().indexOf("jcms") != -1) // Browser Daldator Client Application Integration
          ){
        return;
      }
      // Perl5Matcher.matches tests the whole agent string against the pattern, not just a part of
      // it. With no pattern installed through init, this step is skipped.
      if (botPattern != null) {
        Perl5Matcher matcher = new Perl5Matcher();
        if (matcher.matches(userAgent, botPattern)) {
          isRobot = true;
          return;
        }
      }
    }
    // Only runs when the caller asks for it, since getRemoteHost may need a reverse lookup.
    if (checkRemoteHost) {
      String remotehost = request.getRemoteHost();
      // The last character must sort above '@', which excludes names ending in a digit such as a
      // bare IPv4 address. Only then are the bot host fragments compared.
      if (remotehost != null && remotehost.length() > 0 && remotehost.charAt(remotehost.length()-1) > '@'){
        for (int i = 0; i < botHosts.length; i++) {
          if (remotehost.indexOf(botHosts[i]) != -1){
            isRobot = true;
            return;
          }
        }
      }
    }
  }

  /**
   * Tests the raw, case-sensitive header prefix. It runs before checkBrowser so that
   * updateShortName can fall back to "IMode".
   */
  private void checkIMode(HttpServletRequest request){
    String userAgent = request.getHeader("User-Agent");
    if (userAgent != null && (userAgent.startsWith("DoCoMo/") || userAgent.startsWith("portalmmm/"))){
      isIMode = true;
    }
  }

  /** Détecte la présence d'un client mobile
   */
  protected void checkDevice(HttpServletRequest request){
    // Each optional UA-* header fills one device field. isPDA is then derived from the screen
    // width, platform and mobile flags set by the earlier checks.
    String headerValue;

    // UA-pixels: 240x240
    headerValue = request.getHeader("UA-pixels");
    if( Util.notEmpty(headerValue) ){
      // "240x240" splits on "x" into width 240 and height 240. A token that is not a number, or
      // a missing height, becomes -1.
      StringTokenizer st = new StringTokenizer(headerValue,"x");
      this.deviceScreenWidth  = Util.toInt(st.nextToken(), -1);
      this.deviceScreenHeight = Util.toInt(st.hasMoreTokens() ? st.nextToken() : null, -1);
    }

    // UA-color: color8
    headerValue = request.getHeader("UA-color");
    if( Util.notEmpty(headerValue) ){
      // Skips the "color" prefix, so "color8" gives a depth of 8. A shorter value gives -1.
      this.deviceScreenDepth = Util.toInt(headerValue.length() > "color".length() ? headerValue.substring("color".length()) : null, -1);
    }

    // UA-CPU
    headerValue = request.getHeader("UA-CPU");
    if( Util.notEmpty(headerValue) ){
      this.deviceCPU = headerValue;
    }

    // Pourrait etre plus rigoureux...
    this.isPDA = (deviceScreenWidth > 0 && deviceScreenWidth < 640) ||
                 platform.equals(OS.WINDOWSCE)||
                 platform.equals(OS.SYMBIAN) ||
                 
                 isOperaMini || isIPhone || isBlackberry || isAndroid || isIEMobile ||
                 false ;

    // Screen size read from a WIDTHxHEIGHT token of the User-Agent
    if (isPDA && deviceScreenWidth == -1) {
      // Used only for small devices whose width is still unknown. The first digits-x-digits run in
      // the agent is taken, so "... 176x208 ..." gives width 176 and height 208.
      String userAgentStr = Util.getString(request.getHeader("User-Agent"), "");
      Perl5Util perl5Util = new Perl5Util();
      if(perl5Util.match("/(\\d+)x(\\d+)/", userAgentStr)) {
        MatchResult match = perl5Util.getMatch();
        this.deviceScreenWidth     = Util.toInt(match.group(1), -1);
        this.deviceScreenHeight    = Util.toInt(match.group(2), -1);
      }
    }

    // A small device counts as described even when its screen size stays at -1.
    this.isDeviceDescribed = isPDA || (deviceScreenWidth > 0 && deviceScreenHeight > 0);
  }

  public String getDeviceCPU(){
    return deviceCPU;
  }

  public int getDeviceScreenWidth(){
    return this.deviceScreenWidth;
  }

  public int getDeviceScreenHeight(){
    return this.deviceScreenHeight;
  }

  public int getDeviceScreenDepth(){
    return this.deviceScreenDepth;
  }

  public boolean isPDA(){
    return this.isPDA;
  }

  /**
   * Also true for i-mode clients, which isPDA alone does not consider.
   */
  public boolean isSmallDevice(){
	return this.isPDA || this.isIMode;
  }

  public boolean isDeviceDescribed(){
    return this.isDeviceDescribed;
  }

  // fin de la detection du type de
  // navigateur

  //
  // Utility methods
  //
  public static boolean eregi(String str1, String str2) {
    // Wraps the expression in slashes with the i flag and runs a Perl5 match that ignores case. It
    // returns true when any part of str2 matches. A new Perl5Util is built on each call.
    Perl5Util perl5Util = new Perl5Util();
    return perl5Util.match("/" + str1 + "/i", str2);
  }

  /**
   * Same as eregi but case-sensitive. For example, "yop|YuP" does not match "yup".
   */
  public static boolean ereg(String str1, String str2) {
    Perl5Util perl5Util = new Perl5Util();
    return perl5Util.match("/" + str1 + "/", str2);
  }

  public static String stristr(String str1, String str2) {
    int i = str1.toLowerCase().indexOf(str2.toLowerCase());

    if (i != -1) {
      return str1.substring(i);
    }

    return null;
  }

  /**
   * Return the version (minus all string etc)
   */
  public static double getVersion(String version) {
    // A null or empty version reads as 0, which sits below every threshold used by checkBrowser.
    if( Util.isEmpty(version) ){
      return 0;
    }
    else{
      // Keeps only the first run of digits with an optional dot and decimals, so "5.5;" becomes
      // "5.5" and "ww12.25x" becomes "12.25". Text with no digit fails to convert and falls back
      // to 0.
      String str = Util.replace(version,"\\D*(\\d+\\.?\\d*).*", "$1");
      return Util.toDouble(str, 0);
    }
  }

  /**
   * Produces name, version and platform, followed by the flags that are true and, for a described
   * device, its screen as width x height x depth. The constructor logs this at debug level.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(200);
    sb.append(this.browserName);
    sb.append(" ");
    sb.append(this.browserVersion);
    sb.append(" on ");
    sb.append(this.platform);
    sb.append(" (");
    if (isChromeFrame ) sb.append(" isChromeFrame ");
    if (isEdge ) sb.append(" isEdge ");
    if (isIE11 ) sb.append(" isIE11 ");
    if (isIE10 ) sb.append(" isIE10 ");
    if (isIE9 ) sb.append(" isIE9 ");
    if (isIE8 ) sb.append(" isIE8 ");
    if (isIE7 ) sb.append(" isIE7 ");
    if (isIE6 ) sb.append(" isIE6 ");
    if (isIE55) sb.append(" isIE55 ");
    if (isIE5 ) sb.append(" isIE5 ");
    if (isOpera) sb.append(" isOpera ");
    if (isOperaMini) sb.append(" isOperaMini ");
    if (isChrome) sb.append(" isChrome ");
    if (isSafari  ) sb.append(" isSafari ");
    if (isIPhone  ) sb.append(" isIPhone ");
    if (isIPad    ) sb.append(" isIPad ");
    if (isBlackberry) sb.append(" isBlackberry");
    if (isAndroid ) sb.append(" isAndroid ");
    if (isModernBrowser) sb.append(" isModernBrowser ");
    if (isOldBrowser   ) sb.append(" isOldBrowser ");
    if (isRobot        ) sb.append(" isRobot ");
    if (isIMode        ) sb.append(" isIMode ");
    if (isDeviceDescribed) {
      sb.append(this.isPDA ? " PDA" : "");
      sb.append(" screen: "+this.deviceScreenWidth+"x"+this.deviceScreenHeight+"x"+this.deviceScreenDepth);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Prints sample results of the static helpers for manual checking.
   */
  public static void main(String[] args) {
    System.out.println("stristr: " + stristr("USER@EXAMPLE.com", "e"));
    System.out.println("eregi: " + eregi("z", "Ma Stringzz"));
    System.out.println("ereg: " + ereg("yop|YuP", "C'est mon yup !"));
    System.out.println("version: [6] " + getVersion("6"));
    System.out.println("version: [6] " + getVersion("5.5;"));
    System.out.println("version: [6] " + getVersion("xxx"));
    System.out.println("version: [6] " + getVersion("ww12.25x"));
  }

  //
  // Getter / Setter
  //
  public String getBrowserName() {
    return browserName;
  }

  public void setBrowserName(String browserName) {
    this.browserName = browserName;
  }

  public String getBrowserVersion() {
    return browserVersion;
  }

  public void setBrowserVersion(String browserVersion) {
    this.browserVersion = browserVersion;
  }
  
  /**
   * The short label chosen by updateShortName or by the Office, Daldator and Ruby branches. It is
   * null when neither assigned one.
   */
  public String getBrowserShortName() {
    return shortName;
  }

  public boolean isFirefox() {
    return isFirefox;
  }

  public void setFirefox(boolean isFirefox) {
    this.isFirefox = isFirefox;
  }

  public boolean isIE() {
    return isIE;
  }
  
  public boolean isIE5() {
    return isIE5;
  }

  public void setIE5(boolean isIE5) {
    this.isIE5 = isIE5;
  }

  public boolean isIE55() {
    return isIE55;
  }

  public void setIE55(boolean isIE55) {
    this.isIE55 = isIE55;
  }

  public boolean isIE6() {
    return isIE6;
  }

  /**
   * True for IE 6.x only, because every later IE version also sets isIE6 through the >=
   * comparisons.
   */
  public boolean isIE6Only() {
    return isIE6 && !isIE7;
  }

  public boolean isIE7() {
    return isIE7;
  }

  public boolean isEdge() {
    return isEdge;
  }

  public boolean isIE11() {
    return isIE11;
  }

  public boolean isIE10() {
    return isIE10;
  }

  public boolean isIE9() {
    return isIE9;
  }

  public boolean isIE8() {
    return isIE8;
  }

  public boolean isIEMobile() {
    return isIEMobile;
  }

  public boolean isChromeFrame() {
    return isChromeFrame;
  }

  public boolean isOpera() {
    return isOpera;
  }

  public boolean isOperaMini() {
    return isOperaMini;
  }

  public boolean isChrome() {
    return isChrome;
  }

  public boolean isSafari() {
    return isSafari;
  }

  public boolean isIPhone() {
    return isIPhone;
  }

  public boolean isIPad() {
    return isIPad;
  }

  public boolean isAndroid() {
    return isAndroid;
  }

  public boolean isModernBrowser() {
    return isModernBrowser;
  }

  public void setModernBrowser(boolean isModernBrowser) {
    this.isModernBrowser = isModernBrowser;
  }

  public boolean isOldBrowser() {
    return isOldBrowser;
  }

  public void setOldBrowser(boolean isOldBrowser) {
    this.isOldBrowser = isOldBrowser;
  }

  /**
   * True only for browsers that set one of the two flags. Unrecognised agents and the Office,
   * Daldator and Ruby clients are not counted as known.
   */
  public boolean isKnownBrowser() {
    return isModernBrowser || isOldBrowser;
  }

  public boolean isRobot() {
    return isRobot;
  }

  public void setRobot(boolean isRobot) {
    this.isRobot = isRobot;
  }

  public boolean isIMode() {
    return isIMode;
  }

  public void setIMode(boolean isIMode) {
    this.isIMode = isIMode;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  /**
   * Version flags count here only from IE9 up. isIE11plus is included because a version above 11
   * from the msie branch does not set isIE11.
   */
  public boolean supportCSS3() {    
    return isFirefox  ||
           isChrome   ||
           isOpera    ||
           isSafari   ||
           isIE9      ||
           isIE10     ||
           isIE11     ||
           isIE11plus ||
           isIPhone   ||
           isIPad     ||
           isAndroid  ||
           isChromeFrame ||
           isEdge; 
  }
}
