/*
 * A named notation with its system and public identifiers.
 */
package com.sap.engine.lib.schema.components;

public interface NotationDeclaration extends QualifiedBase {
  String getSystemIdentifier();

  String getPublicIdentifier();
}
