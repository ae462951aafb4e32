/*
 * Checked exception for a schema that fails a component rule, with or without a message.
 */
package com.sap.engine.lib.schema.components;

import com.sap.engine.lib.schema.SchemaException;

/**
 * A schema that breaks the representation rules.
 */
public class SchemaComponentException extends SchemaException {
  public SchemaComponentException() {
  }

  public SchemaComponentException(String message) {
    super(message);
  }
}
