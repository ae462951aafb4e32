/*
 * An immutable record of one PSVI item built by Contributions: its text, the node it concerns and
 * whether it is a fault.
 */
package com.sap.engine.lib.schema.validator;

import org.w3c.dom.Node;

/**
 * One PSVI contribution of a validation: a fault, or a property of a validated element given as
 * "name=value".
 */
public class PSVIItem {
  private String value;
  private Node location;
  /**
   * True for a fault, whose value is the message, and false for a property.
   */
  private boolean errorDescription;

  PSVIItem(String value, Node location, boolean errorDescription) {
    this.value = value;
    this.location = location;
    this.errorDescription = errorDescription;
  }

  public boolean isErrorDescription() {
    return errorDescription;
  }

  public String getValue() {
    return value;
  }

  /**
   * The element or attribute the item is about.
   */
  public Node getLocation() {
    return location;
  }
}
