/*
 * Builds documents with the Xerces DOM parser, set up so that the tree is made of this library's
 * DocumentImpl and ElementImpl nodes. The string form first turns a path or URL into a URL and
 * hands it over as the system id, so every document gets a URI that DOM.getLocation can read.
 */
package com.sap.engine.lib.xml.parser;

import com.sap.engine.lib.xml.dom.DocumentImpl;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML into a namespace-aware Document of this library's DOM.
 */
public class DOMParser {

  /**
   * @param pathOrURL a file path or a URL; it becomes the document URI as a URL
   */
  public Document parse(String pathOrURL) throws SAXException, IOException {
    return parse(new InputSource(URLLoader.fileOrURLToURL(null, pathOrURL).toExternalForm()));
  }

  /**
   * Relative references are resolved against the input's system id, which becomes the document URI.
   * Entity references are replaced by their text.
   */
  public Document parse(InputSource input) throws SAXException, IOException {
    org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
    // Deferred expansion is off, so the whole tree is built at once as nodes of the document class
    // set below.
    parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
    parser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
    parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", DocumentImpl.class.getName());
    parser.parse(input);
    return parser.getDocument();
  }
}
