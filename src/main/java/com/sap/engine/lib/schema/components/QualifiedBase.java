/*
 * Adds a local name and a target namespace to a component.
 */
package com.sap.engine.lib.schema.components;

/**
 * A named component. An absent target namespace is "".
 */
public interface QualifiedBase extends Base {
  String getName();

  String getTargetNamespace();
}
