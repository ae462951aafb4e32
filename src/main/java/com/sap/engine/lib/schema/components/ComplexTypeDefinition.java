/*
 * Read-only view of a complex type: its derivation, the substitutions it blocks, its effective
 * attributes and its content type. Element-only content is the case where none of the three
 * content checks holds.
 */
package com.sap.engine.lib.schema.components;

import java.util.Vector;

public interface ComplexTypeDefinition extends TypeDefinitionBase {
  boolean isDerivationMethodExtension();

  boolean isAbstract();

  boolean isProhibitedSubstitutionExtension();

  boolean isProhibitedSubstitutionRestriction();

  /**
   * The effective attribute uses, inherited ones and those of attribute groups included.
   */
  void getAttributeUses(Vector v);

  Wildcard getAttributeWildcard();

  boolean isContentTypeEmpty();

  boolean isContentTypeSimple();

  boolean isContentTypeMixed();

  /**
   * The simple type of simple content, else null.
   */
  SimpleTypeDefinition getContentTypeSimpleTypeDefinition();

  /**
   * The particle of mixed or element-only content, else null.
   */
  Particle getContentTypeContentModel();
}
