/*
 * Records, for one node picked by the selector of an identity constraint, the node that each field
 * matched, in field order. The processors fill it through addStructure, check keys with
 * isInitialized and match, and build messages from the representation methods.
 */
package com.sap.engine.lib.schema.validator;

import java.util.Arrays;
import java.util.Vector;

/**
 * The fields of one element selected by an identity constraint: one element structure per field, MISSING
 * until the field is matched.
 */
class FieldsMappingStructure {
  /**
   * A shared placeholder with a null value and a null path; slots are compared with it by
   * identity, so an equal copy would not count as missing.
   */
  static final ElementStructure MISSING = new ElementStructure(null, null, null, false);

  ElementStructure[] structures;
  /**
   * Location of the selected element.
   */
  XPathObject xPathObj;

  FieldsMappingStructure(int fieldsCount, XPathObject xPathObj) {
    structures = new ElementStructure[fieldsCount];
    Arrays.fill(structures, MISSING);
    this.xPathObj = xPathObj;
  }

  /**
   * True when every field is matched to an element or attribute with a value.
   */
  boolean isInitialized() {
    for (int i = 0; i < structures.length; i++) {
      // A MISSING slot and a matched node without simple content both have a null value, so either
      // makes the structure incomplete.
      if (structures[i].value == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when the values of all fields are equal to these of the given structure.
   */
  boolean match(FieldsMappingStructure structure) {
    for (int i = 0; i < structures.length; i++) {
      if (!structures[i].matchValue(structure.structures[i])) {
        return false;
      }
    }
    return true;
  }

  String getXPathsRepresentation() {
    return getRepresentation(true);
  }

  String getValuesRepresentation() {
    return getRepresentation(false);
  }

  private String getRepresentation(boolean xPaths) {
    Vector result = new Vector();
    for (int i = 0; i < structures.length; i++) {
      result.add(xPaths ? structures[i].xPathObj.getXPathWithoutURIs() : structures[i].value);
    }
    return result.toString();
  }
}
