/*
 * An element declaration: nillable and abstract flags, its substitution group head, the
 * substitutions it blocks and its identity constraints.
 */
package com.sap.engine.lib.schema.components;

import java.util.Vector;

public interface ElementDeclaration extends InfoItemDeclarationBase {
  boolean isNillable();

  boolean isAbstract();

  ElementDeclaration getSubstitutionGroupAffiliation();

  boolean isDisallowedSubstitutionSubstitution();

  boolean isDisallowedSubstitutionExtension();

  boolean isDisallowedSubstitutionRestriction();

  void getIdentityConstraintDefinitions(Vector v);
}
