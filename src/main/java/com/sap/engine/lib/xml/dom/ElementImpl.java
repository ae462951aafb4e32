/*
 * Extends the Xerces namespace-aware element with a list of properties recorded during validation.
 * Callers clear the list before a new validation, add one entry per property, and read the entries
 * back joined in the order they were added.
 */
package com.sap.engine.lib.xml.dom;

import java.util.Vector;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

/**
 * The element of this library's DOM. Besides the DOM it holds the PSVI augmentation properties that
 * schema validation gives it.
 */
public class ElementImpl extends ElementNSImpl {
  /**
   * Each property is stored as one joined string, in the order it was added. Adding the same name
   * twice keeps both entries.
   */
  private Vector augmentationProps = new Vector();

  public ElementImpl(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName) {
    super(ownerDocument, namespaceURI, qualifiedName);
  }

  public ElementImpl(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName, String localName) {
    super(ownerDocument, namespaceURI, qualifiedName, localName);
  }

  /**
   * Drops the properties of an earlier validation.
   */
  public void clearAugmentationProps() {
    augmentationProps.clear();
  }

  public void addAugmentationProp(String name, String value) {
    // A null value becomes the text "null" through string concatenation.
    augmentationProps.add(name + "=" + value);
  }

  /**
   * The properties as "name=value" pairs separated by "; ", or "" when there are none.
   */
  public String getAugmentationPropsAsString() {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < augmentationProps.size(); i++) {
      // Example: adding a=1 and then b=2 gives "a=1; b=2". The separator is skipped before the
      // first entry.
      result.append(i == 0 ? "" : "; ").append(augmentationProps.get(i));
    }
    return result.toString();
  }
}
