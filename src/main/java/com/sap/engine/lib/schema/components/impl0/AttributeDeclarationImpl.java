/*
 * Attribute declaration whose only resolved reference is its type. accept stores the resolved
 * component as the type, and getTypeDefinitionSimple casts it back.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.AttributeDeclaration;
import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;

/**
 * Implementation of AttributeDeclaration.
 */
public final class AttributeDeclarationImpl extends InfoItemDeclarationBaseImpl
  implements AttributeDeclaration {

  public int getTypeOfComponent() {
    return C_ATTRIBUTE_DECLARATION;
  }

  public SimpleTypeDefinition getTypeDefinitionSimple() {
    return (SimpleTypeDefinition) typeDefinition;
  }

  /**
   * toWhat and prop are ignored; a resolved component that is not a simple type throws
   * ClassCastException here.
   */
  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) {
    typeDefinition = (SimpleTypeDefinition) x;
  }
}
