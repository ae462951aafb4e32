/*
 * Extends the Xerces document so that namespace-aware element creation yields ElementImpl nodes.
 * DOMParser names this class to Xerces, so parsed documents are built from it.
 */
package com.sap.engine.lib.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * The document of this library's DOM. Every namespace-aware element it creates is an ElementImpl.
 */
public class DocumentImpl extends org.apache.xerces.dom.DocumentImpl {

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
    return new ElementImpl(this, namespaceURI, qualifiedName);
  }

  /**
   * This form takes the local name as given and does not derive it from the qualified name.
   */
  public Element createElementNS(String namespaceURI, String qualifiedName, String localpart) throws DOMException {
    return new ElementImpl(this, namespaceURI, qualifiedName, localpart);
  }
}
