/*
 * Holds one feed item, filled either from a SyndEntry or from an RSS item element. The SyndEntry
 * constructor copies the common fields, then takes comments, guid, date and description from the
 * wire entry when it is an RSS Item or an Atom Entry, and last bounds the guid through
 * RssChannel.generateID. The element constructor reads child elements by name. Enclosures are kept
 * as a list; the deprecated single-value accessors read its first element, and getPubDate and
 * setPubDate convert publicationDate to and from a string.
 */
package com.daldator.util;

import com.sun.syndication.feed.atom.Content;
import com.sun.syndication.feed.atom.Entry;
import com.sun.syndication.feed.rss.Item;
import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * RSS Channel Item Java class.
 */
public class RssItem {

  public static final String REVISION = "$Revision: 126182 $";

  /**
   * Title and description start empty, but either constructor can store null in them when the
   * source lacks the value.
   */
  String title = "";

  String description = "";

  String link;

  String author;

  /**
   * Stays null until setCategories or setCategory is called.
   */
  List<String> categories;

  String comments;

  /**
   * Each item starts with a random UUID; because setGuid ignores empty values, an item whose
   * source gives no guid keeps this one.
   */
  String guid = UUID.randomUUID().toString();

  String source;

  Date publicationDate;
  
  List<Enclosure> enclosures;
  
  public RssItem() {
    // Default constructor
  }
  
  /**
   * Rejects a null entry; categories and source are copied, and enclosures only when the entry
   * lists any, otherwise enclosures stays null.
   */
  public RssItem(SyndEntry entry) {
    if (entry == null) {
      throw new IllegalArgumentException();
    }
    setTitle(entry.getTitle());
    setLink(entry.getLink());
    setAuthor(entry.getAuthor());
    List<String> categories = new ArrayList<>();
    for (Object catObj: entry.getCategories()) {
      categories.add(((SyndCategory)catObj).getName());
    }
    setCategories(categories);
    if (entry.getSource() != null) {
      setSource(entry.getSource().getUri());      
    }    
    setPublicationDate(entry.getPublishedDate());
    if (!Util.isEmpty(entry.getEnclosures())) {
      List<Enclosure> encs = new ArrayList<>();
      for (Object encObj: entry.getEnclosures()) {
        // Null enclosure entries are skipped rather than converted.
        if (encObj == null) {
          continue;
        }
        SyndEnclosure enc = (SyndEnclosure)encObj;
        encs.add(new Enclosure(enc.getLength(), enc.getType(), enc.getUrl()));
      }
      setEnclosures(encs);
    }

    // Only an RSS Item or an Atom Entry wire object adds details; any other wire entry leaves
    // comments null and the guid as the random UUID before the length limit.
    Object wireEntry = entry.getWireEntry();

    if (wireEntry instanceof Item) {
      // Retrieve more informations using the wire entry (RSS format)
      Item wEntry = (Item)wireEntry;
      setComments(wEntry.getComments());
      // Without a guid the entry link is used instead; if the link is empty too, setGuid leaves
      // the UUID in place.
      if (Util.notEmpty(wEntry.getGuid())) {
        setGuid(wEntry.getGuid().getValue().toString());
      } else {
        setGuid(entry.getLink());
      }

      // Override published or updated by item published
      setPublicationDate(wEntry.getPubDate());

      // Description comes only from the wire entry, so when the RSS item has none it keeps its
      // initial empty string.
      if (wEntry.getDescription() != null) {
        setDescription(wEntry.getDescription().getValue());
      }
    } else if (wireEntry instanceof Entry) {
      // Retrieve more informations using the wire entry (Atom format)
      Entry wEntry = (Entry)wireEntry;
      setComments(null);
      if (Util.notEmpty(wEntry.getId())) {
        setGuid(wEntry.getId());
      } else {
        setGuid(entry.getLink());
      }
      // The Atom updated date is used only when the common fields gave no published date.
      if (getPublicationDate() == null) {
        setPublicationDate(wEntry.getUpdated());
      }
      // The summary wins over the contents; otherwise the values of all non-null content blocks
      // are joined in order with no separator.
      if (wEntry.getSummary() != null) {
        setDescription(wEntry.getSummary().getValue());
      } else if (!Util.isEmpty(wEntry.getContents())) {
        StringBuilder  desc = new StringBuilder();
        for (Object o: wEntry.getContents()) {
          if (o != null) {
            desc.append(((Content)o).getValue());
          }
        }
        setDescription(desc.toString());
      }
    }

    // Limit guid length to 256
    setGuid(RssChannel.generateID(getGuid(), 256));
  }

  /**
   * Reads an RSS item element by child name in no namespace, except creator and date, which use
   * the Dublin Core namespace as fallbacks for author and pubDate.
   */
  public RssItem(final Element item) {
    Namespace dc = Namespace.getNamespace("http://purl.org/dc/elements/1.1/");
    setTitle(item.getChildText("title", null));
    setDescription(item.getChildText("description", null));
    setLink(item.getChildText("link", null));
    setAuthor(item.getChildText("author", null));
    if (author == null)
      setAuthor(item.getChildText("creator", dc));
    // A category child is added only when present, through setCategory, which creates the list on
    // first use.
    if (item.getChild("category", null) != null)
      setCategory(item.getChildText("category", null));
    setComments(item.getChildText("comments", null));

    // <enclosure> is an optional sub-element of <item>.
    // It has three required attributes. url says where the enclosure is
    // located,
    // length says how big it is in bytes, and type says what its type is,
    // a standard MIME type.
    final Element enclosure = item.getChild("enclosure", null);
    if (enclosure != null) {
      setEnclosureURL(enclosure.getAttributeValue("url"));
      int length = Util.toInt(enclosure.getAttributeValue("length"), -1);
      if (length != -1) {
        setEnclosureLength(length);
      }
      setEnclosureType(enclosure.getAttributeValue("type"));
    }
    // A missing guid child gives null, which setGuid ignores, so the random UUID remains.
    setGuid(item.getChildText("guid", null));

    // pubDate is parsed first; the dc:date child is tried only when that yields null.
    setPublicationDate(RssChannel.convertDate(item.getChildText("pubDate", null)));
    if (publicationDate == null) {
      setPublicationDate(RssChannel.convertDate(item.getChildText("date", dc)));
    }
    setSource(item.getChildText("source", null));

  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  @Deprecated
  public String getCategory() {
    // Returns the first category, or null when Util.isEmpty holds for the list.
    return !Util.isEmpty(getCategories()) ? getCategories().get(0) : null;
  }
  
  @Deprecated
  public void setCategory(String category) {
    // Creates the list lazily, so single-category callers can append without calling setCategories
    // first.
    if (categories == null) {
      categories = new ArrayList<>();
    }
    categories.add(category);
  }

  public List<String> getCategories() {
    return categories;
  }
  
  public void setCategories(List<String> categories) {
    this.categories = categories;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public List<Enclosure> getEnclosures() {
    return enclosures;
  }
  
  public void setEnclosures(List<Enclosure> enclosures) {
    this.enclosures = enclosures;
  }
  
  public int getEnclosureLength() {
    // With enclosures present, reports the first one's length cast to int; with none, 0.
    if (Util.isEmpty(getEnclosures())) {
      return 0;
    }
    return (int)getEnclosures().get(0).getLength();
  }

  @Deprecated
  public void setEnclosureLength(int length) {
    // Empty implementation
  }

  @Deprecated
  public String getEnclosureType() {
    if (Util.isEmpty(getEnclosures())) {
      return null;
    }
    return getEnclosures().get(0).getType();
  }

  @Deprecated
  public void setEnclosureType(String type) {
    // Empty implementation
  }

  @Deprecated
  public String getEnclosureURL() {
    if (Util.isEmpty(getEnclosures())) {
      return null;
    }
    return getEnclosures().get(0).getURL();
  }

  @Deprecated
  public void setEnclosureURL(String enclosureURL) {
    // Empty implementation
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    // Values rejected by Util.notEmpty are ignored, so the current guid is kept.
    if (Util.notEmpty(guid)) {
      this.guid = guid;
    }
  }

  /**
   * Returns the publication date of the <code>RssItem</code>.
   * 
   * @return the publication date of the <code>RssItem</code>, or null if not
   *         set.
   */
  @Deprecated
  public Date getParsedPubDate() {
    return publicationDate;
  }
  
  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }
  
  public Date getPublicationDate() {
    return publicationDate;
  }

  public void setPublicationDate(final Date pubDate) {
    this.publicationDate = pubDate;
  }

  @Deprecated
  public String getPubDate() {
    if (publicationDate == null) {
      return null;
    }
    // Formats the stored Date through DateUtil.formatIso8601Date; a null date stays null.
    return DateUtil.formatIso8601Date(publicationDate);
  }

  @Deprecated
  public void setPubDate(final String pubDate) {
    // Parses the string with RssChannel.convertDate, the same parser the element constructor uses
    // for pubDate.
    publicationDate = RssChannel.convertDate(pubDate);
  }

}
