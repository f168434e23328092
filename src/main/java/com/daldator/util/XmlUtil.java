package com.daldator.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.xerces.parsers.SAXParser;
import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Xml related utility methods
 */
public class XmlUtil {

  public static final String REVISION = "$Revision: 125018 $";


  public static final String XML_HEADER = "<?xml version='1.0' encoding='UTF-8'?>\n";

  private static final Logger logger = Logger.getLogger(XmlUtil.class);
  
  static String[] escapeTable;
  static {
    escapeTable = new String[256];
    escapeTable['<']  = "&lt;";
    escapeTable['>']  = "&gt;";
    escapeTable['&']  = "&amp;";
    escapeTable['\''] = "&apos;";
    escapeTable['"']  = "&quot;";
    escapeTable['\r'] = "&#13;";
    escapeTable['\n'] = "&#10;";
  }
  
  static Perl5Compiler xmlCompiler;
  static Pattern       xmlPattern;
  
  static {
    xmlCompiler = new Perl5Compiler();
    try {
      xmlPattern = xmlCompiler.compile("(<[^>]+>)");
    } catch(MalformedPatternException ex) {
      logger.warn("An exception occured while compiling XML tag perl5 pattern",ex);
    }
  }


  /**
   * Limit on the number of entities that can be expanded when parsing a document.
   * <br>To change the value or remove the limit (0 or less) use the <pre>com.daldator.util.XmlUtil.ENTITY_EXPANSION_LIMIT</pre> system property
   * by default: 2600.
   */
  private static int ENTITY_EXPANSION_LIMIT;
  static {
    ENTITY_EXPANSION_LIMIT = Util.toInt(System.getProperty("com.daldator.util.XmlUtil.ENTITY_EXPANSION_LIMIT"), 2600);
  }
  
  private XmlUtil() {
    // Private constructor to enforce static use
  }
  
  
  /**
   * return normalized string from provided one: XML special characters are escaped
   * and characters not allowed in XML are dropped
   */
  public static String normalize(String s) {
    StringBuffer str = new StringBuffer();
    if (s == null) {
      return str.toString();
    }
    int len = s.length();
    for (int i = 0; i < len; i++) {
      char ch = s.charAt(i);
      if (ch < 0x20 && ch != 0x9 && ch != 0xD && ch != 0xA) {
        continue;
      }
      if (ch == 0xFFFE || ch == 0xFFFF) {
        continue;
      }
      String escape = null;
      if (ch < escapeTable.length) {
        escape = escapeTable[ch];
      }      
      if (escape != null) {
        str.append(escape);
      } else {
        str.append(ch);
      }
    }
    return str.toString();
  }
  
   /**
    * Search for a <code>Element</code> into the specified <code>parent</code> children list.<br>
    * Only the first matching <code>Element</code> is returned.
    * 
    * <br>
    * <b>Exemples:</b> <code><br>
    * <br>  //&lt;parameter name="toto" value="titi"/&gt;<br>
    * <br>  XmlUtil.searchChild(someElement, "parameter", "name", "toto");
    * <br> </code>
    * 
    * @param parent
    *          <code>Element</code> to be searched in.
    * 
    * @param childname
    * @param attributeName
    * @param attributeValue
    * @return the first <code>Element</code> matching parameters, else <code>null</code>
    */
   public static Element searchChild(Element parent,
                                     String childname,
                                     String attributeName,
                                     String attributeValue) {

      if (parent == null || childname == null || attributeName == null || attributeValue == null) {
         return null;
      }

      for (Element child : ((List<Element>)parent.getChildren(childname))) {
         
         String value = child.getAttributeValue(attributeName);
         if (value == null) {
            // attribute has not be found at a sub-level
         } else if (value.equals(attributeValue)) {
            return child;
         }


      }
      return null;
   }


   /**
    * Search for <code>Element</code>s into the specified <code>parent</code> children list.<br>
    * 
    * <br>
    * <b>Exemples:</b> <code>
    * <br>  //&lt;parameter name="toto" value="titi"/&gt;<br>
    * <br>  //&lt;parameter name="toto" value="tutu"/&gt;<br>
    * <br>  XmlUtil.searchChildren(someElement, "parameter", "name", "toto");
    * <br> </code>
    * 
    * @param parent
    *          <code>Element</code> to be searched in.
    * 
    * @param childname
    * @param attributeName
    * @param attributeValue
    * @return the <code>Element</code>s matching parameters, else an empty <code>List</code>
    */
   public static List<Element> searchChildren(Element parent,
                                              String childname,
                                              String attributeName,
                                              String attributeValue) {
      List<Element> l = new ArrayList<Element>();

      if (parent == null || childname == null || attributeName == null || attributeValue == null) {
         return l;
      }

      for(Element child: ((List<Element>)parent.getChildren(childname))) {
          
          String value = child.getAttributeValue(attributeName);
          if (value == null) {
             // attribute has not be found at a sub-level
          } else if (value.equals(attributeValue)) {
             l.add(child);
          }
      }

      
      return l;
   }


   /**
    * Search for a <code>Element</code> into the specified <code>doc</code>.<br>
    * Only the first matching <code>Element</code> is returned.
    * 
    * <br>
    * <b>Exemples:</b> <code><br>
    * <br>  //&lt;parameter name="toto" value="titi"/&gt;<br>
    * <br>  XmlUtil.searchElement(someDocument, "parameter", "name", "toto");
    * <br> </code>
    * 
    * @param doc
    *          <code>Element</code> to be searched in.
    * @param name
    * @param attributeName
    * @param attributeValue
    * @return the first <code>Element</code> matching parameters, else <code>null</code>
    */
   static public Element searchElement(Document doc, String name, String attributeName,
                                       String attributeValue) {
      return XmlUtil.searchChild(doc.getRootElement(), name, attributeName, attributeValue);
   }


   /**
    * Retrieves the first non null value of the specified attributeName found in the XML tree
    * 
    * <br>
    * <b>Exemples:</b> <code><br>
    * <br> //Property/race-start-time="today"<br>
    * <br>  XmlUtil.searchValue(someElement, "Property", "race-start-time");<br>
    * <br> //Property/authorized-data="info,service"<br>
    * <br>  XmlUtil.searchValue(someElement, "Property", "authorized-data");
    * <br> </code>
    * 
    * @param rootElement
    *          XML tree to be searched in.
    * @param nodeName
    * @param attributeName
    * @return the first not null value of the specified attributeName found , else <code>null</code>
    */
   public static String searchValue(Element rootElement, String nodeName, String attributeName) {
     if (rootElement.getName().equals(nodeName)) {
       String val = rootElement.getAttributeValue(attributeName);
       if (val != null) {
         return val;
       }
     }
    
     for(Element element: ((List<Element>)rootElement.getChildren(nodeName))) {
       String res = searchValue(element, nodeName, attributeName);
       if (res != null) {
         return res;
       }
     }
     return null;
   }
  
  /**
   * Get all attributes of <code>element</code> as an HashMap.
   * 
   * @param element
   *          <code>Element</code> to get attributes of.
   * @return an HashMap containing (name,value) pairs
   */
  public static HashMap<String,String> getAttributesAsMap(Element element) {
    HashMap<String,String> attributes = new HashMap<String,String>();
    for (Attribute attribute : ((List<Attribute>) element.getAttributes())) {
      attributes.put(attribute.getName(), attribute.getValue());
    }

    return attributes;
  }

  public static org.jdom.input.SAXBuilder getBuilder() {
    // Non validating Xerces parser
    SAXBuilder builder = new SAXBuilder(SAXParser.class.getName(), false);
    // External entities are never resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    // Entities are expanded, up to the configured limit
    builder.setExpandEntities(true);
    if (ENTITY_EXPANSION_LIMIT > 0) {
      org.apache.xerces.util.SecurityManager securityManager = new org.apache.xerces.util.SecurityManager();
      securityManager.setEntityExpansionLimit(ENTITY_EXPANSION_LIMIT);
      builder.setProperty("http://apache.org/xml/properties/security-manager", securityManager);
    }
    return builder;
  }
  
  /**
   * Creates a <code>Document</code> from the file passed in input.
   * 
   * @param file
   *          to read from
   * @throws JDOMException
   *           if the stream has XML errors
   * @throws IOException
   *           if I/O error occured
   */
  public static Document getDocument(File file) throws JDOMException, IOException {
    return getBuilder().build(file);
  }
  
  /**
   * Creates a <code>Document</code> from the stream passed in input.
   * 
   * @param stream
   *          to read from
   * @throws JDOMException
   *           if the stream has XML errors
   * @throws IOException
   *           if I/O error occured
   */
  public static Document getDocument(InputStream stream) throws JDOMException, IOException {
    return getBuilder().build(stream);
  }

  /**
   * Creates a <code>Document</code> from the Reader passed in input.
   * 
   * @param reader
   *          to read from
   * @throws JDOMException
   *           if the stream has XML errors
   * @throws IOException
   *           if I/O error occured
   */
  public static Document getDocument(Reader reader) throws JDOMException, IOException {
    return getBuilder().build(reader);
  }

  /**
   * Creates a <code>Document</code> from the XML string passed in input.
   * 
   * @param xml
   *          the XML string to read from
   * @throws JDOMException
   *           if the stream has XML errors
   * @throws IOException
   *           if I/O error occurred
   */
  public static Document getDocument(String xml) throws JDOMException, IOException {
    return getDocument(new StringReader(xml));
  }

  /**
   * Write content of a <code>Document</code> to a specified File in pretty format
   */
  public static void write(Document doc, File out) throws IOException {
    XMLOutputter xmlout = new XMLOutputter(Format.getPrettyFormat());
    BufferedWriter bufout = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out),
                                                                      "UTF-8"));
    try {
      xmlout.output(doc, bufout);
    } finally {
      bufout.close();
    }
  }
  
  /**
   * Produces a <code>String</code> representation of an <code>Element</code>.
   * @param e  <code>Element</code> to be extracted.
   * @return a <code>String</code> result of the conversion. 
   */
  public static String getXmlString(Element e) {
  
    String res = "";
    if (e == null) {
      return res;
    }
    
    Format format = Format.getPrettyFormat()
                        .setLineSeparator(System.getProperty("line.separator"));
    XMLOutputter outputter = new XMLOutputter(format);  
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      outputter.output(e, bos);
      res = bos.toString("UTF-8");
    } catch (IOException ex) {
      // result of "" should be OK
    }
    
    return res;
  }
  
  /**
   * Looks for an <code>Element</code> having the specified <code>tag</code> and matching specified language.
   * 
   * @param parent  <code>Element</code> to search in.
   * @param tag
   * @param lang
   * @param langDefault
   * <br>
   * <b> Example: </b>
   * <blockquote><pre>
   *  &lt;parent&gt;
   *    &lt;name lang="fr"&gt;nom&lt;/name&gt;
   *    &lt;name lang="en"&gt;name&lt;/name&gt;
   *  &lt;/parent&gt;
   * 
   *  getLangChild(parent, "name", "fr", "en") // return &lt;name lang="fr"&gt;
   * </pre></blockquote>
   * 
   * @return The matching <code>Element</code> or <code>null</code> if not found.
   */
  public static Element getLangChild(Element parent, String tag, String lang, String langDefault) {
    if (parent == null || tag == null) {
      return null;
    }

    List<Element> children = parent.getChildren(tag);
    
    if (Util.isEmpty(children)) {
      return null;
    }

    Element defaultTag = null;
    Element anyTag = null;
    
    for (Element child: children) {
      String langAtt = child.getAttributeValue("lang", Namespace.XML_NAMESPACE);
      if(langAtt != null) {
        // Lang match exactly: return it
        if (lang != null && langAtt.equals(lang)) {
          return child;
        }
        
        // Lang not match but we have alternative possibility
        if(langDefault != null && defaultTag == null && langAtt.equals(langDefault)) {
          defaultTag = child;
        }
      }
      
      if (anyTag == null) {
        anyTag = child;
      }
    }
    
    // Default
    if (defaultTag != null) {
      return defaultTag;
    }
    
    // Any
    return anyTag;
  }

  
  /**
   * Same as {@link #getLangChild(Element, String, String, String)} but only processes one lang to match.
   * 
   * @param e
   * @param tag
   * @param lang
   * @return the inner text of matching element
   */
  public static String getLangChildText(Element e, String tag, String lang) {
    return getLangChildText(e, tag, lang, null);
  }
  
  /**
   * Same as {@link #getLangChild(Element, String, String, String)} but returns the text inside matching tag.
   * 
   * @param e
   * @param tag
   * @param lang
   * @param langDefault
   * @return the inner text of matching element
   */
  public static String getLangChildText(Element e, String tag, String lang, String langDefault) {
    Element member = XmlUtil.getLangChild(e, tag, lang, langDefault);
    if (member == null) {
      return null;
    }
    return member.getTextTrim();
  }

  
   /**
    * Looks for <code>Element</code>s having the specified <code>tag</code> and matching specified language.
    * 
    * @param parent  <code>Element</code> to search in.
    * @param tag
    * @param lang
    * @return a <code>List</code> containing matching <code>Element</code> ordered as in <code>parent</code>'s children list,
    *          or <code>null</code> if <code>parent</code> has no child with the specified <code>tag</code>.
    */
   public static List<Element> getLangChildren(Element parent,  String tag, String lang) {
      if (parent == null || tag == null || lang == null) {
         return null;
      }

      List<Element> children = parent.getChildren(tag);
      
      if (Util.isEmpty(children)) {
         return null;
      }

      List<Element> l = new ArrayList<Element>(children.size());

      for (Element child : children) {
        
        String langAtt = child.getAttributeValue("lang", Namespace.XML_NAMESPACE);

        if (langAtt != null && langAtt.equals(lang)) {
          l.add(child);
        }
      }

      return l;
   }
   
  /**
   * Utility method to create a mapping of all languages from tags
   *
   * @param parent element to search the tags in
   * @param tag name of the wanted tag
   * @return a mapping from language name to tag inner text
   */
  public static Map<String, String> getLangChildrenMap(Element parent, String tag) {
    if (parent == null || tag == null) {
      return null;
    }
    
    List<Element> children = parent.getChildren(tag);
    
    if (Util.isEmpty(children)) {
      return null;
    }
    
    Map<String, String> langMap = new HashMap<>(children.size());
    
    for (Element child : children) {
      String langAtt = child.getAttributeValue("lang", Namespace.XML_NAMESPACE);
      
      if (langAtt != null) {
        langMap.put(langAtt, child.getTextTrim());
      }
    }
    
    return langMap;
  }

   
   
   /**
    * Return the position of the last <code>Element</code>
    * into <code>parent</code> having the specified <code>tag</code>.
    * 
    * @param parent  <code>Element</code> to search in.
    * @param tag
    * @return a position in <code>parent.getChildren</code>, or <code>-1</code> if not found.
    */
   public static int lastIndexOfElement(Element parent, String tag) {
      List<Element> children = parent.getChildren(tag);
      if (Util.isEmpty(children)) {
         return -1;
      }
      return parent.indexOf(children.get(children.size()-1));
   }


   /**
    * Add Element to <code>parent</code> for each lang emtries.
    */
   public static void addLangElement(Element parent, String tag, Map<String, String> langs) {
     if (parent == null || tag == null || langs == null) {
       return;
     }

     int lastIndex = XmlUtil.lastIndexOfElement(parent, tag) ;
     int i = 1;

     for (Map.Entry<String, String> entry : langs.entrySet()) {
       String val = entry.getValue();
       if (Util.isEmpty(val)) {
         continue;
       }
       Element eNew = new Element(tag);
       eNew.setAttribute("lang", entry.getKey(), Namespace.XML_NAMESPACE);
         eNew.setText(val);
         if (lastIndex < 0) {
             parent.addContent(eNew);
           } else {
             parent.addContent(lastIndex + i, eNew);
             i++;
           }
     }
   }

   
   /**
    * Add, update or delete the Element<code>lang</code> entries.
    * @see #addLangElement(Element, String, Map)
    */
   public static void updateLangElement(Element parent, String tag, Map<String, String> langs) {
     if (parent == null || tag == null || langs == null) {
       return;
     }
     
		 Map<String, String> langsMap = new HashMap<>(langs);
		 List<Element>       children = parent.getChildren(tag);
		 List<Element>       toRemove = new ArrayList<>(children);
		 
		 if (Util.isEmpty(toRemove)) {
			 addLangElement(parent, tag, langsMap);
			 return;
		 }
		 
		
		 Iterator<Element> it = toRemove.iterator();

		 while (it.hasNext()) {
			 Element e = it.next();
			 String current = langsMap.remove(e.getAttributeValue("lang", Namespace.XML_NAMESPACE));
			 if (Util.notEmpty(current)) {
				 e.setText(current);
			 } else {
				 parent.removeContent(e);
			 }
		 }

		 addLangElement(parent, tag, langsMap);
   }

   /**
    * Add an attribute in an {@link Element}
    * @param element   The {@link Element} where the attribute will be added
    * @param attName   The name of the attribute
    * @param attValue  The value of the attribute
    */
   public static void updateAttribute(Element element, String attName, String attValue) {
     String att = element.getAttributeValue(attName);
     if(Util.isEmpty(attValue) && Util.notEmpty(att)) {
       element.removeAttribute(attName);
     } else {
       element.setAttribute(attName, Util.getString(attValue, ""));
     }
   }
   
   /**
    * Update list of elements according to current attributes names
    * 
    * Insert (if not exists) or delete elements
    */
   public static void updateElements(Element parent, String childElementName, String childAttributeName, Set<String> wantedChildAttributeValues) {
     if (wantedChildAttributeValues == null) {
       wantedChildAttributeValues = Util.emptyTreeSet();
     }
     
     List<Element> existingChildElements        = parent.getChildren(childElementName);
     List<Element> toRemoveChildAttributeValues = new ArrayList<>(existingChildElements);
     Set<String> wantedChildAttributeValuesSet = new HashSet<>(wantedChildAttributeValues);
     
     Iterator<Element> it = toRemoveChildAttributeValues.iterator();
     // Lets first remove existing elements whose attribute value is not wanted
     while (it.hasNext()) {
       Element e = it.next();
       boolean modified = wantedChildAttributeValuesSet.remove(e.getAttributeValue(childAttributeName)) ;
       if (!modified) {
         parent.removeContent(e);
       }
     }
     
     // Then add missing wanted values
     int lastIndex = XmlUtil.lastIndexOfElement(parent, childElementName) ;
     int i = 1;

     for(String childAttributeValue: wantedChildAttributeValuesSet) {
       Element eNew = new Element(childElementName);
       eNew.setAttribute(childAttributeName, childAttributeValue);
       if (lastIndex < 0) {
         parent.addContent(eNew);
       } else {
         parent.addContent(lastIndex + i, eNew);
         i++;
       }
     }
   }
   
   /**
    * Remove the element <code>e</code> from his parent
    * if <code>e</code> has no children
    */
   public static void removeEmptyElement(Element e) {
     if(e == null) {
       return;
     }
     
    if (e.isRootElement()) {
      return;
    }
     
    if (Util.notEmpty(e.getChildren())) {
      return;
    }
    
    e.getParentElement().removeContent(e);
   }


   /**
    * Get the first child of <code>parent</code> with the <code>name</code>.
    * If it not exists create it
    */
   public static Element getFirstChild(Element parent, String name) {
     Element e = parent.getChild(name);
     if(e == null) {
       e = new Element(name);
       parent.addContent(e);
     }
     return e;
   }

  /**
   * Get the string value of the first child by its name
   *
   * if not exists: return ""
   *
   * @param element
   * @param childName
   * @return the string value of the first child
   */
  public static String getTextValue(org.w3c.dom.Element element, String childName) {
    return getTextValue(element, childName, "");
  }
  
   /**
    * Get the string value of the first child by its name
    *
    * if not exists: return defaultValue
    *
    * @param element
    * @param childName
    * @param defaultValue
    * @return the string value of the first child
    */
  public static String getTextValue(org.w3c.dom.Element element, String childName, String defaultValue) {
    NodeList childs = element.getElementsByTagName(childName);
    if (childs == null || childs.getLength() < 1) {
      return defaultValue;
    }
    org.w3c.dom.Element e = (org.w3c.dom.Element) childs.item(0);
    if (e == null) {
      return defaultValue;
    }
    Node node = e.getFirstChild();
    if (node == null) {
      return defaultValue;
    }
    return node.getNodeValue();
  }

  /**
   * Extracts the text from an HTML string
   *
   * @param html
   *          The HTML string to extract text from
   * @return the text, with tags and non breaking spaces replaced by a space
   */
  public static String extractText(String html) {
    return extractText(html, false);
  }
  
  /**
   * Extracts the text from an HTML string
   *
   * @param html
   *          The HTML string to extract text from
   * @param normalizeSpaces
   *          Whether to replace every sequence of whitespaces by a single space
   * @return the text, with tags and non breaking spaces replaced by a space
   */
  public static String extractText(String html, boolean normalizeSpaces) {
    if (html == null) {
      return null;
    }
    
    // Replace text of a tag by a " "
    String res = html.replaceAll("((</?[^>]+>)|(&nbsp;))+", " ");
    
    if (normalizeSpaces) {
      res = res.replaceAll("\\s+", " ");
    }
    
    return res;
  }

  /**
   * @param xmlString Xml content that we want to extract nodes from
   * @param xPathString Configured xPath expression to capture nodes
   * @return returns a List of nodes
   */
  public static List<?> getNodeList(String xmlString, String xPathString) throws JDOMException {
    SAXBuilder builder = new SAXBuilder();
    // External entities are never resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    CharArrayReader in = new CharArrayReader(xmlString.toCharArray());
    Document     result = null;
    try {
      result = builder.build(in);
      return getNodeList(result, xPathString);
    } catch (IOException e) {
      // never catched exception
    }
    return null;
  }

  /**
   * Select all nodes in <code>doc</code> that matches the specified xPath expression
   */
  public static List<?> getNodeList(Document doc, String xPathExpression) throws JDOMException {
    XPath xpath = XPath.newInstance(xPathExpression);
    return xpath.selectNodes(doc);
  }

  /**
   * Select all nodes in <code>elem</code> (and its children elements) that matches the specified xPath expression
   */
  public static List<?> getNodeList(Element elem, String xPathExpression) throws JDOMException {
    XPath xpath = XPath.newInstance(xPathExpression);
    return xpath.selectNodes(elem);
  }
  
  /**
   * @param xmlString Xml content that we want to extract a node from
   * @param xPathString Configured xPath expression to capture the node
   * @return returns the first matching node
   */
  public static Object getSingleNode(String xmlString, String xPathString) throws JDOMException {
    SAXBuilder builder = new SAXBuilder();
    // External entities are never resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    CharArrayReader in = new CharArrayReader(xmlString.toCharArray());
    Document     result = null;
    try {
      result = builder.build(in);
      return getSingleNode(result, xPathString);
    } catch (IOException e) {
      // never catched exception
    }
    return null;
  }

  /**
   * Select the first node in <code>doc</code> that matches the specified xPath expression
   */
  public static Object getSingleNode(Object doc, String xPathExpression) throws JDOMException {
    return XPath.selectSingleNode( doc, xPathExpression );
  }
  
  /**
   * Get the string value of the first node in <code>doc</code> that matches the specified xPath expression
   */
  public static String getString(Object doc, String xPathExpression) {
    try {
      return getStringNode(XPath.selectSingleNode( doc, xPathExpression ));
    }
    catch (JDOMException ex) {
      // Invalid expression: no value
    }
    return null;
  }
  
  /**
   * Get the string value of a node returned by an xPath selection
   */
  public static String getStringNode(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof Text) {
      return ((Text) o).getText();
    }
    else if (o instanceof Attribute) {
      return ((Attribute) o).getValue();
    }
    else if (o instanceof Element) {
      return ((Element) o).getText();
    }
    else if (o instanceof Comment) {
      return ((Comment) o).getText();
    }
    else if (o instanceof ProcessingInstruction) {
      return ((ProcessingInstruction) o).getValue();
    }
    else if (o instanceof Boolean) {
      return ((Boolean) o).toString();
    }
    else if (o instanceof Double) {
      return ((Double) o).toString();
    }
    else if (o instanceof String) {
      return (String) o;
    }
    return null;
  }

  /**
   * Get the boolean value of the first node in <code>doc</code> that matches the specified xPath expression
   */
  public static boolean getBoolean(Object doc, String xPathExpression, boolean def) {
    String res = XmlUtil.getString(doc, xPathExpression);
    
    return Util.toBoolean(res, def);
  }

  /**
   * Get the W3C date value of the first node in <code>doc</code> that matches the specified xPath expression
   */
  public static Date getDate(Object doc, String xPathExpression, Date def) {
    String res = XmlUtil.getString(doc, xPathExpression);
    
    if (Util.notEmpty(res)) {
      return DateUtil.parseW3cDate(res);
    } else {
      return def;
    }
  }

  /**
   * Get the long value of the first node in <code>doc</code> that matches the specified xPath expression
   */
  public static long getLong(Object doc, String xPathExpression, long def) {
    String res = XmlUtil.getString(doc, xPathExpression);

    return Util.toLong(res, def);
  }

}
