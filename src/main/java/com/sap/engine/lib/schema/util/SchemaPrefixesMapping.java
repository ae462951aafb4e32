/*
 * Resolves namespace prefixes against the declarations in scope at one DOM element.
 */
package com.sap.engine.lib.schema.util;

import com.sap.engine.lib.xml.dom.DOM;

import org.w3c.dom.Element;

/**
 * The prefix-to-namespace mapping of the namespace declarations in scope at a schema element.
 */
public class SchemaPrefixesMapping {
  private Element element;

  public SchemaPrefixesMapping(Element element) {
    this.element = element;
  }

  /**
   * The namespace that the prefix stands for at the element, or null when it is not declared.
   */
  public String getNamespace(String prefix) {
    // The local part ":name" only completes a qualified name for DOM.qnameToURI; only the prefix
    // affects the result.
    return DOM.qnameToURI(prefix + ":name", element);
  }
}
