/*
 * Turns DOM nodes into the values that messages and schema loading need: a path that locates a
 * node, the URL of the node's document, and the namespace that a qualified name's prefix maps to
 * at an element. toXPath calls itself on owner elements and parents until it reaches a null
 * parent, so the path is built from the root down. The helpers are stateless and share nothing.
 */
package com.sap.engine.lib.xml.dom;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers used by the error messages and the schema loader.
 */
public final class DOM {

  private DOM() { }

  /**
   * The path of the node from the document root, e.g. "/order/item[2]/@id". An element gets a
   * position only when siblings share its name. Other node types give the path of their parent; a
   * null node gives "".
   */
  public static String toXPath(Node node) {
    if (node == null) {
      return "";
    }
    if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
      return toXPath(((Attr) node).getOwnerElement()) + "/@" + node.getNodeName();
    }
    if (node.getNodeType() != Node.ELEMENT_NODE) {
      return toXPath(node.getParentNode());
    }
    String name = node.getNodeName();
    int position = 0;
    int count = 0;
    Node parent = node.getParentNode();
    // A node without a parent has no siblings to compare with, so the loop starts at the node
    // itself and counts only that node and any later siblings of the same name.
    for (Node n = parent == null ? node : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
        count++;
        if (n == node) {
          position = count;
        }
      }
    }
    // Example: a parent whose children are item, note and item, asked about the second item, gives
    // count 2 and position 2, so "/item[2]" is appended. A lone note gives count 1 and gets no
    // index.
    return toXPath(parent) + "/" + name + (count > 1 ? "[" + position + "]" : "");
  }

  /**
   * The URL of the node's document (its document URI), or null when it has none.
   */
  public static URL getLocation(Node node) {
    // A document node is its own document. A null node casts to a null document, which makes the
    // result null.
    Document document = (node == null || node.getNodeType() == Node.DOCUMENT_NODE) ? (Document) node : node.getOwnerDocument();
    String uri = document == null ? null : document.getDocumentURI();
    try {
      return uri == null ? null : new URL(uri);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * The namespace of the qname's prefix in scope at scope: for no prefix the default namespace or
   * "", for "xml" the XML namespace, and null for an undeclared prefix.
   */
  public static String qnameToURI(String qname, Element scope) {
    // The prefix is the text before the first colon. A name without a colon has a null prefix.
    int colon = qname.indexOf(':');
    String prefix = colon == -1 ? null : qname.substring(0, colon);
    if ("xml".equals(prefix)) {
      return XMLConstants.XML_NS_URI;
    }
    String uri = scope.lookupNamespaceURI(prefix);
    // Under the DOM rules, a null prefix looks up the default namespace. When none is declared, an
    // unprefixed name maps to "", while an undeclared prefix stays null.
    return (uri == null && prefix == null) ? "" : uri;
  }
}
