/*
 * A named model group, giving the group it wraps.
 */
package com.sap.engine.lib.schema.components;

public interface ModelGroupDefinition extends QualifiedBase {
  ModelGroup getModelGroup();
}
