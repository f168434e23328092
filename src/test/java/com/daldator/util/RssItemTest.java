/*
 * Builds RssItem objects from ROME entries of RSS 2.0 and Atom feeds, and from a raw XML item
 * element, then checks how each source field maps onto title, link, description, author, guid,
 * dates, categories and enclosures. Helpers parse feed text into items, wrap item markup in a
 * minimal RSS channel and print dates as ISO 8601 in UTC.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.io.SyndFeedInput;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RssItemTest {

  static List<RssItem> items(String feed) throws Exception {
    SyndFeedInput input = new SyndFeedInput();
    // Keeps the wire-level feed attached to the parsed entries, so RssItem can reach fields that
    // the generic entry model does not carry.
    input.setPreserveWireFeed(true);
    List<RssItem> items = new ArrayList<>();
    // build returns a raw list, so each entry has to be cast to SyndEntry.
    for (Object entry : input.build(new StringReader(feed)).getEntries()) {
      items.add(new RssItem((SyndEntry) entry));
    }
    return items;
  }

  static String rss(String items) {
    // Title, link and description are the elements an RSS 2.0 channel requires.
    return "<rss version='2.0'><channel><title>T</title><link>http://example.com/</link><description>D</description>"
        + items + "</channel></rss>";
  }

  static String iso(RssItem item) {
    return DateUtil.formatIso8601Date(item.getPublicationDate());
  }

  @Test
  public void itemsFromRssEntries() throws Exception {
    List<RssItem> items = items(rss("<item><title>One</title><link>http://example.com/1</link>"
        + "<description>First</description><author>ann@example.com</author>"
        + "<comments>http://example.com/1#c</comments><guid>urn:one</guid>"
        + "<enclosure url='http://example.com/1.mp3' length='1234' type='audio/mpeg'/>"
        + "<pubDate>Tue, 03 Jun 2008 11:39:21 +0200</pubDate></item>"
        + "<item><title>Two</title><link>http://example.com/2</link></item>"));
    RssItem one = items.get(0);
    assertEquals("One", one.getTitle());
    assertEquals("http://example.com/1", one.getLink());
    assertEquals("First", one.getDescription());
    assertEquals("ann@example.com", one.getAuthor());
    assertEquals("http://example.com/1#c", one.getComments());
    assertEquals("urn:one", one.getGuid());
    // The +0200 offset is moved to UTC, so 11:39:21 becomes 09:39:21Z.
    assertEquals("2008-06-03T09:39:21Z", iso(one));
    // getPubDate gives the same ISO 8601 text as formatting the Date.
    assertEquals("2008-06-03T09:39:21Z", one.getPubDate());
    assertEquals(1234, one.getEnclosureLength());
    assertEquals("audio/mpeg", one.getEnclosureType());
    assertEquals("http://example.com/1.mp3", one.getEnclosureURL());
    // The second item has no guid element, so its guid falls back to its link.
    assertEquals("http://example.com/2", items.get(1).getGuid());
    // An item without an enclosure returns null, not an empty list.
    assertNull(items.get(1).getEnclosures());
  }

  @Test
  public void categoriesOfAnEntryAreNames() throws Exception {
    RssItem one = items(rss("<item><title>One</title><category>news</category><category>tech</category></item>")).get(0);
    assertEquals(Arrays.asList("news", "tech"), one.getCategories());
    // getCategory returns the first of the category names.
    assertEquals("news", one.getCategory());
  }

  @Test
  public void itemsFromAtomEntries() throws Exception {
    List<RssItem> items = items("<feed xmlns='http://www.w3.org/2005/Atom'><title>A</title><id>urn:feed</id>"
        + "<updated>2008-06-04T10:00:00Z</updated>"
        + "<entry><title>E1</title><link href='http://example.com/e1'/><id>urn:e1</id>"
        + "<updated>2008-06-04T10:00:00Z</updated><summary>Sum</summary><category term='cat'/>"
        + "<author><name>Bob</name></author></entry>"
        + "<entry><title>E2</title><link href='http://example.com/e2'/><id>urn:e2</id>"
        + "<published>2008-06-01T00:00:00Z</published><updated>2008-06-04T10:00:00Z</updated>"
        + "<content type='text'>Body</content></entry></feed>");
    RssItem e1 = items.get(0);
    assertEquals("E1", e1.getTitle());
    // An Atom id becomes the guid, and a summary becomes the description.
    assertEquals("urn:e1", e1.getGuid());
    assertEquals("Sum", e1.getDescription());
    // The Atom author is taken from the name child of the author element.
    assertEquals("Bob", e1.getAuthor());
    // When only an updated date exists, that date becomes the publication date.
    assertEquals("2008-06-04T10:00:00Z", iso(e1));
    assertEquals("cat", e1.getCategory());
    // Atom entries have no comments element, so comments stays null.
    assertNull(e1.getComments());
    // Without a summary, the text content serves as the description.
    assertEquals("Body", items.get(1).getDescription());
    // When both published and updated exist, published wins.
    assertEquals("2008-06-01T00:00:00Z", iso(items.get(1)));
  }

  @Test
  public void longGuidIsCappedTo256() throws Exception {
    // The guid is 304 characters long before capping.
    String guid = "urn:" + Util.repeat("x", 300);
    RssItem item = items(rss("<item><title>L</title><guid>" + guid + "</guid></item>")).get(0);
    assertEquals(256, item.getGuid().length());
    // The cap comes from RssChannel.generateID, so the shortened guid equals its output for the
    // same input and limit.
    assertEquals(RssChannel.generateID(guid, 256), item.getGuid());
  }

  @Test
  public void itemFromElement() throws Exception {
    // The element constructor reads children by name, including the Dublin Core creator and date
    // in the dc namespace.
    RssItem item = new RssItem(XmlUtil.getDocument("<item xmlns:dc='http://purl.org/dc/elements/1.1/'>"
        + "<title>X</title><link>http://example.com/x</link><dc:creator>Carl</dc:creator><category>c1</category>"
        + "<comments>cm</comments><enclosure url='http://example.com/x.mp3' length='5' type='audio/mpeg'/>"
        + "<guid>g-x</guid><pubDate>garbage</pubDate><dc:date>2008-06-03T09:39:21Z</dc:date>"
        + "<source>S</source></item>").getRootElement());
    assertEquals("X", item.getTitle());
    assertNull(item.getDescription());
    assertEquals("http://example.com/x", item.getLink());
    // With no author element present, dc:creator supplies the author.
    assertEquals("Carl", item.getAuthor());
    assertEquals("c1", item.getCategory());
    assertEquals("cm", item.getComments());
    assertNull(item.getEnclosureURL());
    assertEquals("g-x", item.getGuid());
    // The unparseable pubDate is passed over, and dc:date supplies the date instead.
    assertEquals("2008-06-03T09:39:21Z", iso(item));
    assertEquals("S", item.getSource());
    // An item without category elements gives null categories.
    assertNull(new RssItem(XmlUtil.getDocument("<item><title>Y</title></item>").getRootElement()).getCategories());
  }
}
