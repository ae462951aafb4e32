/*
 * Binds an attribute declaration into a type, with whether it is required and the value constraint
 * that applies there.
 */
package com.sap.engine.lib.schema.components;

public interface AttributeUse extends Base {
  boolean isRequired();

  AttributeDeclaration getAttributeDeclaration();

  /**
   * The use's own value constraint, else the declaration's.
   */
  String getValueConstraintDefault();

  String getValueConstraintFixed();
}
