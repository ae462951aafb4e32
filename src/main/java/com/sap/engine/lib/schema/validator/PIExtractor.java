/*
 * Scans an XML file or URL with a SAX parser and copies the data of the processing instructions
 * whose targets match into the caller's array, position by position.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.xml.parser.URLLoader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the data of processing instructions from an XML file.
 */
final class PIExtractor {

  /**
   * Sets values[i] to the data of the processing instruction whose target is targets[i]; values
   * of targets not found are left as they are.
   */
  void extract(String file, final String[] targets, final String[] values) throws Exception {
    DefaultHandler handler = new DefaultHandler() {
      public void processingInstruction(String target, String data) {
        for (int i = 0; i < targets.length; i++) {
          // Each match overwrites the slot, so the last instruction with a given target wins, and
          // a target listed twice fills both slots.
          if (targets[i].equals(target)) {
            values[i] = data;
          }
        }
      }
    };
    try {
      // Exceptions other than a parse fault, such as an unreadable file, reach the caller.
      SAXParserFactory.newInstance().newSAXParser().parse(URLLoader.fileOrURLToURL(null, file).toExternalForm(), handler);
    } catch (SAXParseException e) {
      // A file that is not well-formed keeps the instructions read before the fault; its
      // validation reports the fault.
    }
  }
}
