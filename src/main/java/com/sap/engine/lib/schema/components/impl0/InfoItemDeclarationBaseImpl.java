/*
 * Shared state for declarations that carry a type definition, an optional enclosing complex-type
 * scope, and a default or fixed value constraint, all exposed through final getters. Subclasses
 * fill the protected fields, and match extends the qualified-name comparison of the superclass.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.ComplexTypeDefinition;
import com.sap.engine.lib.schema.components.InfoItemDeclarationBase;
import com.sap.engine.lib.schema.components.TypeDefinitionBase;
import com.sap.engine.lib.schema.util.Tools;

public abstract class InfoItemDeclarationBaseImpl
                                                 extends QualifiedBaseImpl
                                                                          implements InfoItemDeclarationBase {
  protected TypeDefinitionBase typeDefinition; // TypeDefinition or SimpleTypeDefinition
  protected ComplexTypeDefinition scope;
  /**
   * The default and fixed value constraints are kept as unparsed strings.
   */
  protected String defaultValue;
  protected String fixedValue;

  protected InfoItemDeclarationBaseImpl() {
  }

  public final TypeDefinitionBase getTypeDefinition() {
    return typeDefinition;
  }

  public final ComplexTypeDefinition getScope() {
    return scope;
  }

  public final String getValueConstraintDefault() {
    return defaultValue;
  }

  public final String getValueConstraintFixed() {
    return fixedValue;
  }

  /**
   * Runs super.match first and casts only after it succeeds. If the argument is not an
   * InfoItemDeclarationBaseImpl, the cast throws ClassCastException. Type, default and fixed value
   * must all match. Scope is not part of the comparison, so equal declarations in different scopes
   * match.
   */
  public boolean match(Base infoItemDeclarationBase) {
    if (!super.match(infoItemDeclarationBase)) {
      return false;
    }
    InfoItemDeclarationBaseImpl targetInfoItemDeclrBase;
    targetInfoItemDeclrBase = (InfoItemDeclarationBaseImpl) infoItemDeclarationBase;
    return Tools.compareBases(typeDefinition, targetInfoItemDeclrBase.typeDefinition)
        && Tools.compareStringProps(defaultValue, targetInfoItemDeclrBase.defaultValue)
        && Tools.compareStringProps(fixedValue, targetInfoItemDeclrBase.fixedValue);
  }
}
