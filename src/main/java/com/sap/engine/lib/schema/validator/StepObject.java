/*
 * Represents one xpath step as an axis, a namespace uri and a local name, so that schema steps and
 * instance steps compare through the same uri-qualified string. Schema steps are parsed, and their
 * prefixes resolved, at construction; instance steps are built from names the validator already
 * has. getQNameWithoutPosition gives the symbol that XPathDisperser consumes.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.util.SchemaPrefixesMapping;

/**
 * One step of a path: an axis and a name test, either parsed from a selector or field xpath of a schema, or
 * built by the validator from an element or attribute of the instance.
 */
class StepObject implements Cloneable {
  /**
   * A letter or underscore, followed by letters, digits, marks, underscores, dots or hyphens.
   */
  private static final String NCNAME = "[\\p{L}_][\\p{L}\\p{N}\\p{M}_.\\-]*";

  private String axisSpecifier;
  private boolean isAttribute;
  private String uri;
  private String localName;
  private String qNameWithPrefix;

  /**
   * Constructor StepObject(). Parses a schema xpath step: "name", "prefix:name" or "*", which may follow
   * "@", "child::" or "attribute::". An unprefixed name has no namespace.
   * 
   * @throws SchemaValidationException - if the step is of another form or its prefix is not declared
   */
  StepObject(String step, SchemaPrefixesMapping prefixesMapping) throws SchemaValidationException {
    String nameTest = step;
    axisSpecifier = "child";
    // Only the abbreviated "@" and the child and attribute axes are accepted: "attribute::p:a"
    // gives the axis attribute and the name test "p:a".
    if (step.startsWith("@")) {
      axisSpecifier = "attribute";
      nameTest = step.substring(1);
    } else if (step.startsWith("child::") || step.startsWith("attribute::")) {
      axisSpecifier = step.substring(0, step.indexOf("::"));
      nameTest = step.substring(axisSpecifier.length() + 2);
    }
    if (!nameTest.matches("\\*|(" + NCNAME + ":)?" + NCNAME)) {
      throw new SchemaValidationException("Step " + step + " is not supported.");
    }
    int colonIndex = nameTest.indexOf(':');
    // An unprefixed name gets the empty uri rather than a default namespace, and an undeclared
    // prefix gives null, which is refused below.
    uri = colonIndex < 0 ? "" : prefixesMapping.getNamespace(nameTest.substring(0, colonIndex));
    if (uri == null) {
      throw new SchemaValidationException("Prefix " + nameTest.substring(0, colonIndex) + " of step " + step + " is not declared.");
    }
    // For "*" or an unprefixed name indexOf gives -1, so the local name is the whole name test.
    init(nameTest.substring(colonIndex + 1), nameTest);
  }

  /**
   * Constructor StepObject(). Builds an instance step from the local name of an element, or "@" and the local
   * name of an attribute, and its namespace uri.
   */
  StepObject(String step, String uri) {
    axisSpecifier = step.startsWith("@") ? "attribute" : "child";
    // A null uri becomes "", which matches the empty uri of unprefixed schema steps.
    this.uri = uri == null ? "" : uri;
    String localName = step.substring(axisSpecifier.equals("attribute") ? 1 : 0);
    init(localName, localName);
  }

  private void init(String localName, String qName) {
    isAttribute = axisSpecifier.equals("attribute");
    this.localName = localName;
    // Only this display form keeps the prefix; comparisons go through the uri.
    qNameWithPrefix = (isAttribute ? "@" : "") + qName;
  }

  String getAxisSpecifier() {
    return axisSpecifier;
  }

  void setAxisSpecifier(String axisSpecifier) {
    this.axisSpecifier = axisSpecifier;
  }

  /**
   * The name matched by XPathDisperser, XPathDispState.ANY_NAME for the wildcard.
   */
  String getQNameWithoutPosition() {
    // The wildcard name test gives ANY_NAME so that the disperser accepts any name; every other
    // step gives its uri-qualified name.
    return localName.equals(XPathObject.EVERY_CHILD_SELECTOR) ? XPathDispState.ANY_NAME : getQNameWithUri();
  }

  String getQNameWithUri() {
    return (isAttribute ? "@" : "") + XPathObject.URI_START_IDENTIFIER + uri + XPathObject.URI_END_IDENTIFIER + localName;
  }

  String getQNameWithPrefix() {
    return qNameWithPrefix;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
