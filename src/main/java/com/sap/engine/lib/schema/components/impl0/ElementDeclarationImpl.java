/*
 * Element declaration that resolves two references through accept, its type and its substitution
 * group head. Once references are resolved, completeType fills in a missing type.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.ElementDeclaration;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.TypeDefinitionBase;

import java.util.Vector;

/**
 * Implementation of ElementDeclaration.
 */
public final class ElementDeclarationImpl extends InfoItemDeclarationBaseImpl
  implements ElementDeclaration {
  protected boolean
          isNillable,
          isAbstract,
          isDisallowedSubstitutionSubstitution,
          isDisallowedSubstitutionExtension,
          isDisallowedSubstitutionRestriction;
  protected ElementDeclarationImpl substitutionGroupAffiliation;
  /**
   * Identity constraints of this element, handed out by appending to the caller's Vector.
   */
  protected Vector identityConstraintDefinitions = new Vector();

  public int getTypeOfComponent() {
    return C_ELEMENT_DECLARATION;
  }

  public boolean isNillable() {
    return isNillable;
  }

  public boolean isAbstract() {
    return isAbstract;
  }

  public ElementDeclaration getSubstitutionGroupAffiliation() {
    return substitutionGroupAffiliation;
  }

  public boolean isDisallowedSubstitutionSubstitution() {
    return isDisallowedSubstitutionSubstitution;
  }

  public boolean isDisallowedSubstitutionExtension() {
    return isDisallowedSubstitutionExtension;
  }

  public boolean isDisallowedSubstitutionRestriction() {
    return isDisallowedSubstitutionRestriction;
  }

  public void getIdentityConstraintDefinitions(Vector v) {
    v.addAll(identityConstraintDefinitions);
  }

  /**
   * Without a type of its own, the declaration takes that of its substitution group head, else
   * anyType.
   */
  TypeDefinitionBase completeType() {
    if (typeDefinition == null) {
      // anyType is stored before following the head, which ends a substitution cycle. With A
      // headed by B and B headed by A, both untyped, B's call back into A returns anyType, and
      // both end up with anyType.
      typeDefinition = ownerSchema.getURTypeDefinition();
      if (substitutionGroupAffiliation != null) {
        // An untyped head is completed first, so a chain takes the type of its first typed head.
        typeDefinition = substitutionGroupAffiliation.completeType();
      }
    }
    return typeDefinition;
  }

  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) throws SchemaComponentException {
    // The property name picks the field; any other name throws a SchemaComponentException with no
    // message.
    if (prop.equals("type definition")) {
      typeDefinition = (TypeDefinitionBase) x;
    } else if (prop.equals("substitution group affiliation")) {
      substitutionGroupAffiliation = (ElementDeclarationImpl) x;
    } else {
      throw new SchemaComponentException();
    }
  }
}
