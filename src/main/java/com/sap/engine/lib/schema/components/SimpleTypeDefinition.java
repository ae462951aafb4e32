/*
 * A simple type of atomic, list or union variety, with its base, primitive, item and member types
 * and its facets. Checking text takes two steps in order. normalizeWhiteSpace runs first, then
 * checkValue or canonicalValue on its result, because both expect normalized input. getFacets
 * appends to the caller's Vector, while getFacetsArray returns an array.
 */
package com.sap.engine.lib.schema.components;

import java.util.Vector;

public interface SimpleTypeDefinition extends TypeDefinitionBase {
  SimpleTypeDefinition getBaseTypeDefinitionSimple();

  boolean isFinalList();

  boolean isFinalUnion();

  boolean isVarietyAtomic();

  boolean isVarietyList();

  boolean isVarietyUnion();

  SimpleTypeDefinition getPrimitiveTypeDefinition();

  SimpleTypeDefinition getItemTypeDefinition();

  void getMemberTypeDefinitions(Vector v);

  void getFacets(Vector v);

  Facet[] getFacetsArray();

  boolean hasPatternFacets();

  FundamentalFacets getFundamentalFacets();

  boolean isPrimitive();

  /**
   * Applies the whiteSpace facet (preserve, replace or collapse; collapse for lists).
   */
  String normalizeWhiteSpace(String text);

  /**
   * cvc-simple-type on a whitespace-normalized value: the lexical check and every facet. Returns
   * the parsed value (a Vector of item values for a list); throws with a message that names the
   * value and the rule.
   */
  Object checkValue(String normalizedValue) throws SchemaComponentException;

  /**
   * The canonical form of a legal whitespace-normalized value.
   */
  String canonicalValue(String normalizedValue) throws SchemaComponentException;
}
