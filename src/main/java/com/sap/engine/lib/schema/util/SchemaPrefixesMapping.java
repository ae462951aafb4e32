package com.sap.engine.lib.schema.util;

import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The prefix-to-namespace map of the namespace declarations in scope at an element. The default
 * namespace is under the prefix "".
 */
public class SchemaPrefixesMapping extends Hashtable {

  public SchemaPrefixesMapping(Element element) {
    put("xml", "http://www.w3.org/XML/1998/namespace");
    for (Node node = element; node != null && node.getNodeType() == Node.ELEMENT_NODE; node = node.getParentNode()) {
      NamedNodeMap attributes = node.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        Attr attr = (Attr) attributes.item(i);
        String name = attr.getName();
        String prefix = name.equals("xmlns") ? "" : name.startsWith("xmlns:") ? name.substring(6) : null;
        if (prefix != null && !containsKey(prefix)) {
          put(prefix, attr.getValue());
        }
      }
    }
  }

  /**
   * The namespace of the prefix, "" for the empty prefix with no default namespace, null for an
   * undeclared prefix.
   */
  public String getNamespace(String prefix) {
    String uri = (String) get(prefix);
    return uri == null && prefix.length() == 0 ? "" : uri;
  }
}
