/*
 * Checked exception for schema validation problems, such as an unsupported identity constraint
 * xpath or an undeclared prefix.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.SchemaException;

public class SchemaValidationException extends SchemaException {
  public SchemaValidationException() {
  }

  public SchemaValidationException(String message) {
    super(message);
  }

  public SchemaValidationException(Throwable cause) {
    super(cause);
  }
}
