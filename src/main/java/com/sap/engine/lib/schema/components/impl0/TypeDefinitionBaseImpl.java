/*
 * Adds the base type link shared by simple and complex type definitions and extends structural
 * matching to it: two types match only if both have a base or neither does, and a built-in base
 * needs only a built-in base on the other side, without comparing which one.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.TypeDefinitionBase;
import com.sap.engine.lib.schema.util.Tools;

/**
 * Implementation of TypeDefinitionBase.
 */
public abstract class TypeDefinitionBaseImpl
       extends QualifiedBaseImpl
       implements TypeDefinitionBase
{
  protected TypeDefinitionBaseImpl baseTypeDefinition;

  protected TypeDefinitionBaseImpl(){
  }

  public boolean match(Base typeDefBase){
    if (!super.match(typeDefBase)) return false;
    TypeDefinitionBaseImpl
      targetTypeDefBase = (TypeDefinitionBaseImpl) typeDefBase;
    if (
      baseTypeDefinition == null ||
      targetTypeDefBase.baseTypeDefinition == null
    ) return
      baseTypeDefinition == null &&
      targetTypeDefBase.baseTypeDefinition == null
    ;
    return baseTypeDefinition.isBuiltIn() ?
      targetTypeDefBase.baseTypeDefinition.isBuiltIn() :
      Tools.compareBases(
        baseTypeDefinition,
        targetTypeDefBase.baseTypeDefinition
      )
    ;
  }
}
