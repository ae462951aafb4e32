/*
 * Checked exception at the root of the schema errors, carrying a message, a cause or neither.
 */
package com.sap.engine.lib.schema;

public class SchemaException extends Exception {
  public SchemaException() {
  }

  public SchemaException(String message) {
    super(message);
  }

  public SchemaException(Throwable cause) {
    super(cause);
  }
}
