/*
 * Any type definition, simple or complex, with its base type.
 */
package com.sap.engine.lib.schema.components;

public interface TypeDefinitionBase extends QualifiedBase {
  TypeDefinitionBase getBaseTypeDefinition();
}
