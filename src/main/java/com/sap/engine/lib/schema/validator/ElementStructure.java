package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;

/**
 * An element or attribute of the instance, as added to the identity constraint processors: its location, and
 * its simple type and whitespace-normalized value, both null when it has no simple content.
 */
class ElementStructure {
  SimpleTypeDefinition simpleTypeDef;
  String value;
  XPathObject xPathObj;
  boolean isNillable;
  private Object parsedValue;

  ElementStructure(SimpleTypeDefinition simpleTypeDef, String value, XPathObject xPathObj, boolean isNillable) {
    this.simpleTypeDef = simpleTypeDef;
    this.value = value;
    this.xPathObj = xPathObj;
    this.isNillable = isNillable;
  }

  /**
   * Values are equal when their types have the same primitive type and its fundamental facets find the
   * parsed values equal. A value that does not parse equals nothing.
   */
  boolean matchValue(ElementStructure structure) {
    return simpleTypeDef.getPrimitiveTypeDefinition() == structure.simpleTypeDef.getPrimitiveTypeDefinition() &&
           getParsedValue() != null &&
           simpleTypeDef.getFundamentalFacets().equal(getParsedValue(), structure.getParsedValue());
  }

  private Object getParsedValue() {
    if (parsedValue == null) {
      try {
        parsedValue = simpleTypeDef.checkValue(value);
      } catch (SchemaComponentException e) {
        return null;
      }
    }
    return parsedValue;
  }
}
