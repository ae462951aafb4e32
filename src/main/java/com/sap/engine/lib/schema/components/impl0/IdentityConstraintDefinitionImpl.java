/*
 * Holds one key, keyref or unique definition as LoaderImpl fills it: category, selector, fields in
 * order and, for keyref, the referenced key set later through accept. The category tests compare
 * the stored element name, so keyref answers false to both.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.IdentityConstraintDefinition;

/**
 * Implementation of IdentityConstraintDefinition. The category is the element name: "key",
 * "keyref" or "unique"; the associated node is that element.
 */
public final class IdentityConstraintDefinitionImpl extends QualifiedBaseImpl
  implements IdentityConstraintDefinition {
  protected String category;
  protected IdentityConstraintDefinition referencedKey;
  protected String selector;
  protected String[] fields;

  public int getTypeOfComponent() {
    return C_IDENTITY_CONSTRAINT_DEFINITION;
  }

  public boolean isIdentityConstraintCategoryKey() {
    return category.equals("key");
  }

  public boolean isIdentityConstraintCategoryUnique() {
    return category.equals("unique");
  }

  public IdentityConstraintDefinition getReferencedKey() {
    return referencedKey;
  }

  public String getSelector() {
    return selector;
  }

  public String[] getFieldsArray() {
    return fields;
  }

  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) {
    // The loader registers only refer from this component, so whatever arrives here is the
    // referenced key.
    referencedKey = (IdentityConstraintDefinition) x;
  }
}
