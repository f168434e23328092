package com.daldator.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.NodeVisitor;
import org.owasp.encoder.Encode;

/**
 * A collection of useful methods when validating html content.
 */
public class HtmlUtil {

  /**
   * Safe URL Regular Expression
   */
  public static String URL_REGEX = "(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?«»“”‘’]))";
  
  private static Pattern URL_PATTERN = Pattern.compile(URL_REGEX);

  /**
   * Truncates HTML while preserving markup.
   */
  public static String truncate(String html, final int maxTextLength) {
    return truncate(html, maxTextLength, null);
  }

  /**
   * Truncates HTML while preserving markup.
   */
  public static String truncate(String html, final int maxTextLength, String append) {
    if (html == null) {
      return "";
    }
    Document document =  Parser.parseBodyFragment(html.trim(), "");
    truncate(document.body(), maxTextLength, append);
    return document.body().html();
  }

  private static void truncate(Element root, final int maxTextLength, String append) {
    traverse(root, new NodeVisitor() {
      int currentLength = 0;
      boolean remove = false;
      Set<Node> truncatedParentNodeSet = new LinkedHashSet<Node>();

      public void head(Node node, int depth) {
        if (remove) {
          if (truncatedParentNodeSet.contains(node)) {
            return;
          }
          node.remove();
          return;
        }
        if (node instanceof TextNode) {
          TextNode textNode = (TextNode) node;
          String parentName = node.parent() != null ? node.parent().nodeName() : null;
          boolean preserveWhitespace = "pre".equals(parentName) || "code".equals(parentName);
          String text = preserveWhitespace ? textNode.getWholeText() : textNode.text();
          int textLength = text.length();
          int nextCurrentLength = currentLength + textLength;
          if (nextCurrentLength < maxTextLength) {
            // Still no need to truncate, keep going.
            this.currentLength = nextCurrentLength;
            return;
          }
          boolean truncated = nextCurrentLength > maxTextLength;
          if (truncated) {
            int newTextLength = maxTextLength - currentLength;
            textNode.text(text.substring(0, newTextLength));
          }

          if (append != null) {
            if (nextCurrentLength == maxTextLength) {
              boolean nextCandidate = false;
              Node parent = node;
              while (parent != null) {
                Node nextSibling = parent.nextSibling();
                if (nextSibling != null) {
                  nextCandidate = true;
                  break;
                }
                parent = parent.parent();
              }
              truncated = nextCandidate;
            }

            if (truncated) {
              // Find an enclosing block parent in the shallower element as append text need to be part of a block element.
              Node parent = node.parent();
              while (parent != null) {
                if ((parent instanceof Element) && ((Element) parent).isBlock()) {
                  ((Element) parent).append(append);
                  break;
                }
                parent = parent.parent();
              }
            }
          }
          // Keep every parent of current text node to prevent them from being removed.
          Node parent = node.parent();
          while (parent != null) {
            truncatedParentNodeSet.add(parent);
            parent = parent.parent();
          }
          this.remove = true;
          this.currentLength = maxTextLength;
        }
      }
      
      @Override
      public void tail(Node node,  int depth) {
        // Nothing to do
      }
    }, 0, false);
  }

  /**
   * Traverse an input node and its children.
   * 
   * @param startNode
   *          the node to start at
   * @param visitor
   *          the visitor to traverse with
   */
  public static void traverse(Node startNode, NodeVisitor visitor, int depth, boolean reverseOrder) {
    visitor.head(startNode, depth);
    List<Node> children = new LinkedList<Node>(startNode.childNodes());
    if (reverseOrder) {
      Collections.reverse(children);
    }
    for (Node child : children ) {
      traverse(child, visitor, depth + 1, reverseOrder);
    }
    visitor.tail(startNode, depth);
  }

  private static class LeadingNodeRemovalVisitor implements NodeVisitor {
    boolean removeLeading = true;

    public void head(Node node, int depth) {
      // Nothing to do.
    }

    public void tail(Node node, int depth) {
      if (!removeLeading) {
        return;
      }
      if (node instanceof TextNode) {
        String text = ((TextNode) node).getWholeText();
        // Remove nbsp
        text = text.replaceAll("\u00a0", "");
        if (Util.isEmpty(text)) {
          node.remove();
          return;
        }
        removeLeading = false;
        return;
      }
      if (node instanceof Element) {
        String name = ((Element) node).tag().getName();
        if ("p".equals(name) || "span".equals(name) || "br".equals(name)) {
          node.remove();
          return;
        }
      }
      removeLeading = false;
    }
  };
  
  /**
   * Removes empty leading, trailing nodes for easier HTML processing
   * @param root
   */
  public static void trimHtml(Element root) {
    if (root == null) {
      return;
    }

    // Remove leading nodes
    traverse(root, new LeadingNodeRemovalVisitor(), 0, false);
    // Remove trailing nodes
    traverse(root, new LeadingNodeRemovalVisitor(), 0, true);
  }

  /**
   * Converts some html content to text content.
   */
  public static String html2text(String content) {
    if (content == null) {
      return "";
    }
    Document doc = Jsoup.parse(content);
    return doc.text();
  }
  
  public static String getHtmlIcon(String icon, String altkey) {
    return getHtmlIcon(icon, altkey, null);
  }

  public static String getHtmlIcon(String icon, String altkey, String titleKey) {
    return getHtmlIcon(icon, altkey, titleKey, null);
  }
  
  public static String getHtmlIcon(String icon, String altkey, String titleKey, String cssClass) {
    return getHtmlIcon(icon, altkey, titleKey, cssClass, null);
  }

  public static String getHtmlIcon(String icon, String altkey, String titleKey, String cssClass, String additionnalAttributes) {
    if (Util.isEmpty(icon)) {
      return null;
    }

    StringBuilder sb = new StringBuilder(1024);
    sb.append("<img ");

    if (icon.startsWith("ss_sprite")) {
      sb.append("src=\"s.gif\" ");
      sb.append("class=\"daldator-icon ").append(icon);

    } else {
      sb.append("src=\"").append(icon).append("\" ");
      sb.append("class=\"daldator-icon");
    }
    if (Util.notEmpty(cssClass)) {
      sb.append(" ").append(cssClass);
    }
    sb.append("\" ");

    String alt = Util.getString(altkey, "");
    String escapedAlt = Encode.forHtmlAttribute(alt);
    sb.append("alt=\"").append(Util.getString(escapedAlt, "")).append("\" ");
    
    //There is a title only if a titleKey is provided
    if(Util.notEmpty(titleKey)){
      sb.append("title=\"").append(Encode.forHtmlAttribute(titleKey)).append("\" ");
    }
    
    if (Util.notEmpty(additionnalAttributes)) {
      sb.append(additionnalAttributes).append(" ");
    }

    sb.append("/>");
    
    return sb.toString();
  }
  
  /**
   * Returns a span icon according to the iconClass, with the option to add a ScreenReader text.
   * 
   * @param iconClass the class to define the icon
   * @param srText a text to define with sr-only class, eg to be read by a screenreader
   * @param titleKey a text for title attribute that can be used by CSS
   * @param additionnalAttributes additional class or attributes hat will be put on span element
   * 
   * @return an html span with a neutral class to be formated by an iconfont, depending on iconClass
   */
  public static String getSpanIcon(String iconClass, String srText, String titleKey, String additionnalAttributes){
    if(Util.isEmpty(iconClass)){
      return null;
    }
    
    final boolean srTextExists = Util.notEmpty(srText);
    
    StringBuilder sb = new StringBuilder();
    sb.append("<span class=\"daldator-icon ").append(iconClass).append("\"");
    //The icon style is defined by the span class, we can mask aria-hidden=true element.
    sb.append(" aria-hidden=\"true\"");
    if(Util.notEmpty(titleKey)){
      sb.append(" title=\"").append(Encode.forHtmlAttribute(titleKey)).append("\"");
    }
    sb.append(" ").append(Util.getString(additionnalAttributes, "")).append(">"); // empty span is just fine here
    sb.append("</span>");
    
    if(srTextExists) {
      //sr-only class will mask the text content for other
      sb.append("<span class=\"sr-only\">");
      sb.append(Encode.forHtml(srText));
      sb.append("</span>");
    }
    
    return sb.toString();
  }
  
  /**
   * Tests if two HTML contents are the same modulo indentation.
   */
  public static boolean isSameHtml(String localHtml, String remoteHtml) {
    boolean isLocalHtmlEmpty = Util.isEmpty(localHtml);
    boolean isRemoteHtmlEmpty = Util.isEmpty(remoteHtml);

    if (isLocalHtmlEmpty && isRemoteHtmlEmpty) {
      return true;
    }

    if (!isLocalHtmlEmpty && isRemoteHtmlEmpty || isLocalHtmlEmpty && !isRemoteHtmlEmpty) {
      return false;
    }

    Document localHtmlDoc = Jsoup.parseBodyFragment(localHtml, "");
    Document remoteHtmlDoc = Jsoup.parseBodyFragment(remoteHtml, "");

    // Reformat output
    // Use indent amount == 0 and activate prettyPrint to avoid spaces in output
    localHtmlDoc.outputSettings().indentAmount(0).prettyPrint(true).escapeMode(Entities.EscapeMode.xhtml).outline(true);
    remoteHtmlDoc.outputSettings().indentAmount(0).prettyPrint(true).escapeMode(Entities.EscapeMode.xhtml).outline(true);
    
    NodeVisitor nodeVisitor = new NodeVisitor() {
      @Override
      public void head(Node node, int depth) {
        // Nothing to do.
      }
      
      @Override
      public void tail(Node node, int depth) {
        if (node instanceof TextNode) {
          TextNode text = (TextNode) node;
          Node parent = node.parent();
          if (parent instanceof Element) {
            if (!((Element) parent).tag().preserveWhitespace()) {
              text.text(text.text().trim());
            }
          }
        }
      }
    };
    localHtmlDoc.traverse(nodeVisitor);
    remoteHtmlDoc.traverse(nodeVisitor);

    return localHtmlDoc.body().html().equals(remoteHtmlDoc.body().html());
  }

  /**
   * Replace URLs by HTML links, using regex.
   * 
   * @param text Clear text to check
   * @return A string with html tag a with attribute href with result URL
   */
  public static String text2html(String text){
    if(Util.isEmpty(text)){
      return text;
    }
        
    Matcher matcher = URL_PATTERN.matcher(text);
    StringBuffer sb = new StringBuffer();
    int i = 0;
    Map<String, String> urls = new HashMap<String, String>();

    //Replace URLs with placeholders before escaping HTML
    while (matcher.find()) {
      String url = matcher.group();
      String placeholder = "___URLPLACEHOLDER"+(i++)+"___";
      urls.put(placeholder, url);
      matcher.appendReplacement(sb, placeholder);
    }
    matcher.appendTail(sb);
    
    String html = Encode.forHtml(sb.toString());
    
    //Replace placeholders with links
    for (Map.Entry<String, String> e: urls.entrySet()) {
      String placeholder = e.getKey();
      String url = e.getValue();
      html = html.replaceFirst(placeholder, Matcher.quoteReplacement("<a href=\""+Encode.forHtmlAttribute(url)+ "\">"+Encode.forHtml(url)+ "</a>"));
    }
    return html;
  }
}
