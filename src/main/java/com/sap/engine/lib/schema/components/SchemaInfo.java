/*
 * One loaded schema document: its location, its root node, its target namespace and how far its
 * resolution got.
 */
package com.sap.engine.lib.schema.components;

import org.w3c.dom.Node;

/**
 * One schema document of a Schema.
 */
public interface SchemaInfo {
  Schema getOwner();

  String getLocation();

  Node getNode();

  String getTargetNamespace();

  boolean isSuccessfullyResolved();

  boolean isResolutionAttempted();
}
