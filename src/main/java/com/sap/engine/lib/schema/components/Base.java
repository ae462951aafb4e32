/*
 * Root of all schema components. Each one reports its kind as an int code, its owner schema,
 * whether it is built in, and its source element.
 */
package com.sap.engine.lib.schema.components;

import org.w3c.dom.Node;

/**
 * A schema component. getTypeOfComponent() indexes NAMES_OF_COMPONENTS.
 */
public interface Base {
  /**
   * Indexed by the C_ codes below, so entry 14 reads "notation declaration"; positions 0 and 13
   * match no code.
   */
  String[] NAMES_OF_COMPONENTS = {
    "",
    "complex type definition",
    "simple type definition",
    "element declaration",
    "attribute declaration",
    "attribute use",
    "attribute group definition",
    "model group",
    "model group definition",
    "particle",
    "wildcard",
    "identity-constraint definition",
    "facet",
    "",
    "notation declaration"
  };

  int C_COMPLEX_TYPE_DEFINITION = 1;
  int C_SIMPLE_TYPE_DEFINITION = 2;
  int C_ELEMENT_DECLARATION = 3;
  int C_ATTRIBUTE_DECLARATION = 4;
  int C_ATTRIBUTE_USE = 5;
  int C_ATTRIBUTE_GROUP_DEFINITION = 6;
  int C_MODEL_GROUP = 7;
  int C_MODEL_GROUP_DEFINITION = 8;
  int C_PARTICLE = 9;
  int C_WILDCARD = 10;
  int C_IDENTITY_CONSTRAINT_DEFINITION = 11;
  int C_FACET = 12;
  int C_NOTATION_DECLARATION = 14;

  int getTypeOfComponent();

  String getNameOfComponent();

  Schema getOwnerSchema();

  boolean isBuiltIn();

  /**
   * The schema element this component was read from, or null for built-in components.
   */
  Node getAssociatedDOMNode();

  /**
   * Compares components by content rather than by identity, as each implementation defines it.
   */
  boolean match(Base x);
}
