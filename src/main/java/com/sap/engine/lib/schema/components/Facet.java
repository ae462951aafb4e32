/*
 * One constraining facet of a simple type, as a name and its literal value.
 */
package com.sap.engine.lib.schema.components;

public interface Facet extends Base {
  /**
   * The facet's element name: "length", "pattern", "enumeration", "whiteSpace", ...
   */
  String getName();

  String getValue();
}
