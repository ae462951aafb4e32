/*
 * Builds a DOM of the input with DOMParser, runs SchemaValidator over it, and reports the
 * validator's error items through the error handler. Properties stored by setProperty pick the
 * schema source at parse time; only the schema object and external location names are read. Schema
 * failures surface as SAXException, and per-node faults become SAXParseExceptions whose message
 * ends with the node's path.
 */
package com.sap.engine.lib.xml.parser;

import com.sap.engine.lib.schema.SchemaException;
import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.validator.PSVIItem;
import com.sap.engine.lib.schema.validator.SchemaValidator;
import com.sap.engine.lib.xml.dom.DOM;
import com.sap.engine.lib.xml.util.StringUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a document and validates it with SchemaValidator: against the Schema of the property
 * schema/schemaObject, else against the "namespace location" pairs of schema/external-schemaLocation,
 * else through the instance's xsi attributes. Each fault goes to the error handler.
 */
public class SAXParser {
  /**
   * Keyed by property name. A later setProperty with the same name replaces the earlier value.
   */
  private Hashtable properties = new Hashtable();
  private ErrorHandler errorHandler;
  private EntityResolver entityResolver;

  public void setErrorHandler(ErrorHandler handler) {
    errorHandler = handler;
  }

  public void setEntityResolver(EntityResolver resolver) {
    entityResolver = resolver;
  }

  /**
   * The parser always validates; the features are not read.
   */
  public void setFeature(String name, boolean value) {
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  /**
   * The error handler must be set before parsing, because it is called without a null check
   * whenever the validator reports an error.
   */
  public void parse(String systemId) throws SAXException, IOException {
    Document document = new DOMParser().parse(systemId);
    SchemaValidator validator = new SchemaValidator();
    validator.setEntityResolver(entityResolver);
    // A schema object, when present, wins over external locations, which in turn win over the
    // instance's own xsi hints.
    Object schema = properties.get("http://apache.org/xml/properties/schema/schemaObject");
    Object pairs = properties.get("http://apache.org/xml/properties/schema/external-schemaLocation");
    try {
      if (schema != null) {
        validator.validate(document, (Schema) schema);
      } else if (pairs != null) {
        // The tokens alternate namespace and location. For the tokens urn:a, a.xsd, urn:b and
        // b.xsd, the loop keeps a.xsd and b.xsd. An odd last token is dropped by the integer
        // division.
        String[] tokens = StringUtils.split((String) pairs);
        String[] locations = new String[tokens.length / 2];
        for (int i = 0; i < locations.length; i++) {
          locations[i] = tokens[2 * i + 1];
        }
        // The cast to Object selects the validator overload that takes an Object, not any other
        // overload that could accept a String array.
        validator.validate(document, (Object) locations);
      } else {
        validator.validate(document);
      }
    } catch (SchemaException e) {
      // The SchemaException is wrapped so that callers see only the SAX and IO exceptions this
      // method declares.
      throw new SAXException(e);
    }
    Vector items = new Vector();
    // The validator fills the vector with all of its PSVI items. Only those marked as error
    // descriptions are reported below, each one separately.
    validator.getPSVIItems(items);
    for (int i = 0; i < items.size(); i++) {
      PSVIItem item = (PSVIItem) items.get(i);
      if (item.isErrorDescription()) {
        // The message is the item's text followed by the XPath-like path of the node it concerns,
        // for example "... /order/item[2]/@id".
        errorHandler.error(new SAXParseException(item.getValue() + " " + DOM.toXPath(item.getLocation()), null));
      }
    }
  }
}
