/*
 * Sets up the Xerces JAXP factory so that the builders it makes parse into this library's
 * DocumentImpl.
 */
package com.sap.engine.lib.jaxp;

import com.sap.engine.lib.xml.dom.DocumentImpl;

/**
 * A DocumentBuilderFactory whose builders parse into this library's DOM.
 */
public class DocumentBuilderFactoryImpl extends org.apache.xerces.jaxp.DocumentBuilderFactoryImpl {

  public DocumentBuilderFactoryImpl() {
    // Node expansion is not deferred, so every node exists as soon as parsing ends.
    setAttribute("http://apache.org/xml/features/dom/defer-node-expansion", Boolean.FALSE);
    setAttribute("http://apache.org/xml/properties/dom/document-class-name", DocumentImpl.class.getName());
  }
}
