/*
 * Checks how Browser turns User-Agent and device headers into a name, version, platform and
 * capability flags, and how it detects robots by agent pattern, remote host and requested path. It
 * also checks the static string helpers and main. Sample agents come from the BrowserName enum,
 * whose getBrowser builds a Browser from its own agent.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.daldator.servlet.http.MockHttpServletRequest;

public class BrowserTest {

  /**
   * A mock request with only a User-Agent and a remote host; checkRemoteHost decides whether the
   * host is consulted.
   */
  private static Browser browser(String userAgent, boolean checkRemoteHost, String remoteHost) {
    MockHttpServletRequest r = new MockHttpServletRequest();
    r.addHeader("User-Agent", userAgent);
    r.setRemoteHost(remoteHost);
    return new Browser(r, checkRemoteHost);
  }

  @Test
  public void detectsTheSampleBrowsers() {
    Browser ff = Browser.BrowserName.FIREFOX.getBrowser();
    assertEquals("Firefox 3.6 on Windows", ff.getBrowserName() + " " + ff.getBrowserVersion() + " on " + ff.getPlatform());
    assertEquals("Firefox", ff.getBrowserShortName());
    assertTrue(ff.supportCSS3() && ff.isKnownBrowser() && !ff.isSmallDevice() && !ff.isRobot());

    Browser ie8 = Browser.BrowserName.IE8.getBrowser();
    assertEquals("IE8", ie8.getBrowserShortName());
    assertEquals("8.0", ie8.getBrowserVersion());
    // isIE7 is true for this IE8 agent while isIE9 is false, and CSS3 is not supported.
    assertTrue(ie8.isIE() && ie8.isIE7() && !ie8.isIE9() && !ie8.supportCSS3());

    Browser ie = Browser.BrowserName.IE.getBrowser();
    assertEquals("IE", ie.getBrowserShortName());
    // The generic IE sample reports version 42.0.
    assertEquals("42.0", ie.getBrowserVersion());

    Browser iphone = Browser.BrowserName.IPHONE.getBrowser();
    assertEquals("IPhone", iphone.getBrowserShortName());
    // The iPhone sample reports the MACINTOSH platform.
    assertEquals(Browser.OS.MACINTOSH, iphone.getPlatform());
    assertTrue(iphone.isSmallDevice() && iphone.isPDA() && iphone.supportCSS3());

    assertEquals("Chrome", Browser.BrowserName.CHROME.getBrowser().getBrowserShortName());
    assertTrue(Browser.BrowserName.ANDROID.getBrowser().isSmallDevice());
  }

  @Test
  public void robotsDevicesAndUnknownAgents() {
    // init is static, so the pattern applies to every Browser built later; "MyCrawler" still
    // matches ".*crawler.*" despite its capital C.
    Browser.init(".*crawler.*");
    assertTrue(browser("MyCrawler/1.0", false, null).isRobot());
    // The crawler host name counts only when the remote host check is on, and a bare IP address is
    // not a robot.
    assertFalse(browser("Wget/1.0", false, "crawl-1.googlebot.com").isRobot());
    assertTrue(browser("Wget/1.0", true, "crawl-1.googlebot.com").isRobot());
    assertFalse(browser("Wget/1.0", true, "192.0.2.1").isRobot());
    MockHttpServletRequest r = new MockHttpServletRequest();
    r.setRequestURI("/robots.txt");
    r.addHeader("User-Agent", Browser.BrowserName.FIREFOX.getUserAgent());
    // A request for /robots.txt marks a robot even with a desktop agent.
    assertTrue(new Browser(r, false).isRobot());

    MockHttpServletRequest d = new MockHttpServletRequest();
    d.addHeader("User-Agent", "DoCoMo/2.0 N905i(c100;TB;W24H16)");
    d.addHeader("UA-pixels", "240x320");
    d.addHeader("UA-color", "color16");
    Browser b = new Browser(d, false);
    assertTrue(b.isIMode() && b.isPDA() && b.isSmallDevice() && b.isDeviceDescribed());
    // UA-pixels gives the width and height from "240x320", and UA-color gives the depth 16 from
    // "color16".
    assertEquals("240x320x16", b.getDeviceScreenWidth() + "x" + b.getDeviceScreenHeight() + "x" + b.getDeviceScreenDepth());
    assertEquals("IMode", b.getBrowserShortName());
    MockHttpServletRequest odd = new MockHttpServletRequest();
    odd.addHeader("UA-pixels", "240");
    odd.addHeader("UA-color", "8");
    Browser o = new Browser(odd, false);
    // The width is still read from "240"; parts missing from the "WxH" and "color" forms stay -1.
    assertEquals("240x-1x-1", o.getDeviceScreenWidth() + "x" + o.getDeviceScreenHeight() + "x" + o.getDeviceScreenDepth());
    // toString starts with the browser name and version.
    assertEquals("Amaya 9.51", browser("amaya/9.51 libwww/5.4.0", false, null).toString().substring(0, 10));

    Browser none = new Browser(new MockHttpServletRequest(), false);
    // A request without a User-Agent header gets these placeholder values.
    assertEquals("Unknown-browser Unknown-version Unknown-OS Not reported",
        none.getBrowserName() + " " + none.getBrowserVersion() + " " + none.getPlatform() + " " + none.getUserAgent());
    assertFalse(none.isKnownBrowser());
  }

  @Test
  public void stringHelpersAndMain() {
    // stristr returns the haystack from its first case-insensitive match, here the "E" at index 2.
    assertEquals("ER@EXAMPLE.com", Browser.stristr("USER@EXAMPLE.com", "e"));
    assertNull(Browser.stristr("abc", "z"));
    assertTrue(Browser.eregi("Z", "Ma Stringzz"));
    // ereg is case-sensitive, unlike eregi.
    assertFalse(Browser.ereg("YUP", "yup"));
    // getVersion takes the first number, with at most one dot: "8.0.1" gives 8.0, and an empty
    // string gives 0.
    assertEquals(12.25, Browser.getVersion("ww12.25x"), 0);
    assertEquals(8.0, Browser.getVersion("8.0.1"), 0);
    assertEquals(0, Browser.getVersion(""), 0);

    String printed = BeautifierTest.printedBy(() -> Browser.main(new String[0]));
    assertTrue(printed, printed.startsWith("stristr: ER@EXAMPLE.com" + System.lineSeparator() + "eregi: true"));
    assertTrue(printed, printed.contains("version: [6] 12.25"));
  }
}
