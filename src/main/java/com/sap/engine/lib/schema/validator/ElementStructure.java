/*
 * Carries the typed value of one instance node for identity constraint comparison and parses it
 * lazily. FieldsMappingStructure holds one of these per field, and matchValue decides whether two
 * field values count as the same key value.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.util.Tools;

/**
 * An element or attribute of the instance, as added to the identity constraint processors: its location, and
 * its simple type and whitespace-normalized value, both null when it has no simple content.
 */
class ElementStructure {
  SimpleTypeDefinition simpleTypeDef;
  String value;
  XPathObject xPathObj;
  boolean isNillable;
  /**
   * Cache of the parsed or canonical value; it stays null after a failed parse, so a failing value
   * is parsed again on every call.
   */
  private Object parsedValue;

  ElementStructure(SimpleTypeDefinition simpleTypeDef, String value, XPathObject xPathObj, boolean isNillable) {
    this.simpleTypeDef = simpleTypeDef;
    this.value = value;
    this.xPathObj = xPathObj;
    this.isNillable = isNillable;
  }

  /**
   * Values are equal when their types derive from the same primitive type and its fundamental facets find
   * the parsed values equal; values of anySimpleType, a list or a union, which have no primitive type, when
   * their canonical forms are. A value that does not parse equals nothing.
   */
  boolean matchValue(ElementStructure structure) {
    SimpleTypeDefinition primitive = Tools.primitiveTypeDefinition(simpleTypeDef);
    // Types with different primitive ancestors never match, so a decimal value and a string value
    // are unequal even with the same text; a failed parse on this side gives false.
    return primitive == Tools.primitiveTypeDefinition(structure.simpleTypeDef) &&
           getParsedValue() != null &&
           (primitive == null ? getParsedValue().equals(structure.getParsedValue())
                              : simpleTypeDef.getFundamentalFacets().equal(getParsedValue(), structure.getParsedValue()));
  }

  private Object getParsedValue() {
    if (parsedValue == null) {
      try {
        // With no primitive ancestor, the canonical string is compared with equals; otherwise the
        // checked value goes to the fundamental facets' equal.
        parsedValue = Tools.primitiveTypeDefinition(simpleTypeDef) == null ? simpleTypeDef.canonicalValue(value)
                                                                           : simpleTypeDef.checkValue(value);
      } catch (SchemaComponentException e) {
        return null;
      }
    }
    return parsedValue;
  }
}
