/*
 * A key, unique or keyref constraint; it is a keyref when neither category check holds, and its
 * selector and fields are kept as strings.
 */
package com.sap.engine.lib.schema.components;

public interface IdentityConstraintDefinition extends QualifiedBase {
  boolean isIdentityConstraintCategoryKey();

  boolean isIdentityConstraintCategoryUnique();

  /**
   * The key or unique constraint that a keyref refers to, else null.
   */
  IdentityConstraintDefinition getReferencedKey();

  String getSelector();

  String[] getFieldsArray();
}
