/*
 * Holds components by kind and qualified name. Lookups use the Base component codes, and the two
 * ur-types are anySimpleType and anyType.
 */
package com.sap.engine.lib.schema.components;

import java.util.Vector;

/**
 * The components loaded from one or more schema documents, with the built-in types.
 */
public interface Schema {
  /**
   * Namespace URI of the XML Schema vocabulary itself.
   */
  String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

  /**
   * The top-level component {uri}local of kind typeOfComponent (Base codes), or null.
   */
  Base getTopLevelComponent(String uri, String local, int typeOfComponent);

  /**
   * Adds every top-level component of that kind to v.
   */
  void getTopLevelComponents(int typeOfComponent, Vector v);

  SimpleTypeDefinition getSimpleURTypeDefinition();

  ComplexTypeDefinition getURTypeDefinition();
}
