/*
 * An attribute declaration, whose type is read as a simple type definition.
 */
package com.sap.engine.lib.schema.components;

public interface AttributeDeclaration extends InfoItemDeclarationBase {
  SimpleTypeDefinition getTypeDefinitionSimple();
}
