/*
 * Parses a signature XML file with SAX and fills the caller's map with file-to-signature pairs.
 * All the work happens in the constructor, which parses the file with this object as handler. SAX
 * then calls startElement, and each "sign" element adds its "file" and "signature" attributes to
 * the shared map.
 */
package com.daldator.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lecteur de signatures de fichiers depuis un fichier XML
 * 
 */
public class SignatureReader extends DefaultHandler {

  public static final String REVISION="$Revision: 27751 $";

  Map                        map;

  public SignatureReader(File f,Map map) throws Exception {
    super();
    this.map=map;

    SAXParserFactory factory=SAXParserFactory.newInstance();
    // Do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    SAXParser        parser=factory.newSAXParser();

    BufferedInputStream in=null;

    try {
      in=new BufferedInputStream(new FileInputStream(f));
      // Parsing runs synchronously, so the map is complete when the constructor returns, and parse
      // errors propagate to the caller.
      parser.parse(new InputSource(in),this);
    } catch(IOException e) {
      throw e;
    } finally {
      if(in!=null) {
        try {
          // Close failures are swallowed so they cannot replace the parse outcome.
          in.close();
        } catch(IOException e) {
        }
      }
    }

  }

  @Override
  public void setDocumentLocator(Locator locator) {
  }

  @Override
  public void startDocument() throws SAXException {
  }

  @Override
  public void endDocument() throws SAXException {
  }

  public void endElement(String tag) throws SAXException {
  }

  @Override
  public void startElement(String uri,String localName,String qName,Attributes atts) {
    if(!qName.equals("sign")) {
      return;
    }

    String file=atts.getValue("file"); 
    String signature=atts.getValue("signature");

    // A missing attribute stores null, and a repeated file value overwrites the earlier signature.
    map.put(file,signature);
  }

}
