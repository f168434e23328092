package com.daldator.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlUtilTest {

  static final String XML = "<root><param name='a' value='1'/><param name='b' value='2'/><param name='a' value='3'/>"
      + "<name xml:lang='fr'>nom</name><name xml:lang='en'>name</name>"
      + "<flag>true</flag><date>2008-06-03T09:39:21Z</date><count>42</count></root>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static List<String> names(Element parent, String tag, String att, Namespace ns) {
    List<String> list = new ArrayList<>();
    for (Object o : parent.getChildren(tag)) {
      list.add(((Element) o).getAttributeValue(att, ns));
    }
    return list;
  }

  @Test
  public void parseSearchWriteAndRead() throws Exception {
    Document doc = XmlUtil.getDocument(XML);
    Element root = doc.getRootElement();
    assertEquals("1", XmlUtil.searchChild(root, "param", "name", "a").getAttributeValue("value"));
    assertNull(XmlUtil.searchChild(root, "param", "name", "z"));
    assertEquals(2, XmlUtil.searchChildren(root, "param", "name", "a").size());
    assertEquals("2", XmlUtil.searchElement(doc, "param", "name", "b").getAttributeValue("value"));
    assertEquals("1", XmlUtil.searchValue(root, "param", "value"));
    assertEquals("{name=a, value=1}", new TreeMap<>(XmlUtil.getAttributesAsMap(root.getChild("param"))).toString());

    File file = tmp.newFile("doc.xml");
    XmlUtil.write(doc, file);
    String text = XmlUtil.getXmlString(root);
    assertEquals(text, XmlUtil.getXmlString(XmlUtil.getDocument(file).getRootElement()));
    assertEquals(text, XmlUtil.getXmlString(XmlUtil.getDocument(Files.newInputStream(file.toPath())).getRootElement()));
    assertEquals("<param name=\"b\" value=\"2\" />", XmlUtil.getXmlString((Element) root.getChildren("param").get(1)));
    assertEquals("", XmlUtil.getXmlString(null));
  }

  @Test
  public void builderLimitsEntityExpansion() throws Exception {
    String dtd = "<!DOCTYPE r [<!ENTITY a 'x'><!ENTITY b '&a;&a;&a;&a;&a;&a;&a;&a;&a;&a;'>"
        + "<!ENTITY c '&b;&b;&b;&b;&b;&b;&b;&b;&b;&b;'><!ENTITY d '&c;&c;&c;&c;&c;&c;&c;&c;&c;&c;'>"
        + "<!ENTITY e '&d;&d;&d;&d;&d;&d;&d;&d;&d;&d;'>";
    assertEquals(1000, XmlUtil.getDocument(dtd + "]><r>&d;</r>").getRootElement().getText().length());
    try {
      XmlUtil.getDocument(dtd + "]><r>&e;</r>");
      fail();
    } catch (JDOMException expected) {
    }
  }

  @Test
  public void externalEntitiesAreNotResolved() throws Exception {
    File secret = tmp.newFile("secret.txt");
    Files.write(secret.toPath(), "secret".getBytes("UTF-8"));
    String ext = "<!DOCTYPE r [<!ENTITY s SYSTEM '" + secret.toURI() + "'>]><r>[&s;]</r>";
    assertEquals("[]", XmlUtil.getDocument(ext).getRootElement().getText());
    assertEquals("[]", ((Element) XmlUtil.getSingleNode(ext, "/r")).getText());
  }

  @Test
  public void langChildren() throws Exception {
    Element root = XmlUtil.getDocument(XML).getRootElement();
    assertEquals("name", XmlUtil.getLangChild(root, "name", "de", "en").getText());
    assertEquals("nom", XmlUtil.getLangChild(root, "name", "de", null).getText());
    assertEquals("name", XmlUtil.getLangChildText(root, "name", "en"));
    assertNull(XmlUtil.getLangChildText(root, "title", "en"));
    assertEquals(1, XmlUtil.getLangChildren(root, "name", "fr").size());
    assertEquals("{en=name, fr=nom}", new TreeMap<>(XmlUtil.getLangChildrenMap(root, "name")).toString());

    Map<String, String> langs = new LinkedHashMap<>();
    langs.put("fr", "NOM");
    langs.put("de", "Name");
    XmlUtil.updateLangElement(root, "name", langs);
    assertEquals(Arrays.asList("fr", "de"), names(root, "name", "lang", Namespace.XML_NAMESPACE));
    assertEquals("NOM", XmlUtil.getLangChildText(root, "name", "fr"));
    assertEquals(4, XmlUtil.lastIndexOfElement(root, "name"));

    Element empty = new Element("e");
    XmlUtil.addLangElement(empty, "t", langs);
    assertEquals(Arrays.asList("fr", "de"), names(empty, "t", "lang", Namespace.XML_NAMESPACE));
  }

  @Test
  public void updateAndRemoveElements() throws Exception {
    Element root = XmlUtil.getDocument(XML).getRootElement();
    XmlUtil.updateElements(root, "param", "name", new HashSet<>(Arrays.asList("b", "c")));
    assertEquals(Arrays.asList("b", "c"), names(root, "param", "name", Namespace.NO_NAMESPACE));
    assertEquals(1, root.indexOf((Element) root.getChildren("param").get(1)));

    Element param = root.getChild("param");
    XmlUtil.updateAttribute(param, "value", "9");
    assertEquals("9", param.getAttributeValue("value"));
    XmlUtil.updateAttribute(param, "value", "");
    assertNull(param.getAttributeValue("value"));

    XmlUtil.removeEmptyElement(root.getChild("count"));
    assertNull(root.getChild("count"));
    Element added = XmlUtil.getFirstChild(root, "added");
    assertSame(added, XmlUtil.getFirstChild(root, "added"));
    added.addContent(new Element("child"));
    XmlUtil.removeEmptyElement(added);
    assertSame(added, root.getChild("added"));
  }

  @Test
  public void xpathGetters() throws Exception {
    Document doc = XmlUtil.getDocument(XML);
    assertEquals(3, XmlUtil.getNodeList(XML, "//param").size());
    assertEquals(2, XmlUtil.getNodeList(doc, "/root/param[@name='a']").size());
    assertEquals(3, XmlUtil.getNodeList(doc.getRootElement(), "param").size());
    assertEquals("name", ((Element) XmlUtil.getSingleNode(XML, "//name[@xml:lang='en']")).getText());
    assertEquals("2", XmlUtil.getString(doc, "/root/param[2]/@value"));
    assertEquals("3.0", XmlUtil.getString(doc, "count(//param)"));
    assertNull(XmlUtil.getString(doc, "[[bad"));
    assertTrue(XmlUtil.getBoolean(doc, "/root/flag", false));
    assertEquals(42, XmlUtil.getLong(doc, "/root/count", 0));
    assertEquals(7, XmlUtil.getLong(doc, "/root/none", 7));
    assertEquals(1212485961000L, XmlUtil.getDate(doc, "/root/date", null).getTime());
    Date def = new Date(0);
    assertSame(def, XmlUtil.getDate(doc, "/root/none", def));

    org.w3c.dom.Element dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(XML.getBytes("UTF-8"))).getDocumentElement();
    assertEquals("42", XmlUtil.getTextValue(dom, "count"));
    assertEquals("", XmlUtil.getTextValue(dom, "none"));
    assertEquals("-", XmlUtil.getTextValue(dom, "none", "-"));
  }

  @Test
  public void normalizeAndExtractText() {
    assertEquals("a&lt;b&gt;&amp;&quot;&apos;&#13;&#10;\té", XmlUtil.normalize("a<b>&\"'\r\n\t\u0001\uFFFEé"));
    assertEquals("", XmlUtil.normalize(null));
    assertEquals(" Hello world ", XmlUtil.extractText("<p>Hello&nbsp;<b>world</b></p>"));
    assertEquals("a b", XmlUtil.extractText("a\n\n  b", true));
    assertNull(XmlUtil.extractText(null));
  }
}
