/*
 * Decides whether one type may stand for another, for xsi:type and substitution groups in
 * ValidationRules; the ur-type is read from the validator's schema on every call.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.ComplexTypeDefinition;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.components.TypeDefinitionBase;

import java.util.Vector;

/**
 * The schema component constraints that validation needs.
 */
class SchemaComponentConstraints {
  private SchemaValidator validator;

  SchemaComponentConstraints(SchemaValidator validator) {
    this.validator = validator;
  }

  /**
   * Type Derivation OK (Complex and Simple): the derived type is the base type or reaches it through
   * its base type definitions, by no blocked derivation method. The prohibited substitutions of a
   * complex base type block as well. A member type of a union base type counts as derived from it.
   */
  boolean isTypeDerivationOK(TypeDefinitionBase derived, TypeDefinitionBase base, boolean extensionBlocked,
                             boolean restrictionBlocked) {
    if (base instanceof ComplexTypeDefinition) {
      // A block on a complex base is added to the caller's blocks for the whole walk.
      extensionBlocked |= ((ComplexTypeDefinition)base).isProhibitedSubstitutionExtension();
      restrictionBlocked |= ((ComplexTypeDefinition)base).isProhibitedSubstitutionRestriction();
    }
    // Walks up from the derived type, judging each step by the derivation method of the type being
    // left: a complex type derived by extension while extension is blocked gives false.
    for (TypeDefinitionBase type = derived; type != null; type = type.getBaseTypeDefinition()) {
      if (type == base) {
        return true;
      }
      boolean extension = type instanceof ComplexTypeDefinition && ((ComplexTypeDefinition)type).isDerivationMethodExtension();
      if (extension ? extensionBlocked : restrictionBlocked) {
        return false;
      }
      // Toward the ur-type the walk ends after its first step, which the final return accepts; a
      // type that is its own base also ends it.
      if (base == validator.schema.getURTypeDefinition() || type.getBaseTypeDefinition() == type) {
        break;
      }
    }
    // A union base accepts a type that derives from any one of its members, under the same blocks.
    if (base instanceof SimpleTypeDefinition && ((SimpleTypeDefinition)base).isVarietyUnion()) {
      Vector members = new Vector();
      ((SimpleTypeDefinition)base).getMemberTypeDefinitions(members);
      for (int i = 0; i < members.size(); i++) {
        if (isTypeDerivationOK(derived, (TypeDefinitionBase)members.get(i), extensionBlocked, restrictionBlocked)) {
          return true;
        }
      }
    }
    return base == validator.schema.getURTypeDefinition();
  }
}
