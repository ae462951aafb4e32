package com.sap.engine.lib.schema.validator;

/**
 * The schema representation constraints. Validation checks none of them: the loader does.
 */
class SchemaRepresentationConstraints {
}
