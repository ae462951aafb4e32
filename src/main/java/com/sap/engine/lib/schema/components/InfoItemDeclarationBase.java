/*
 * Shared view of element and attribute declarations: a type, a scope, and a default or fixed value
 * constraint.
 */
package com.sap.engine.lib.schema.components;

public interface InfoItemDeclarationBase extends QualifiedBase {
  TypeDefinitionBase getTypeDefinition();

  /**
   * The complex type of a local declaration, null for a global one.
   */
  ComplexTypeDefinition getScope();

  String getValueConstraintDefault();

  String getValueConstraintFixed();
}
