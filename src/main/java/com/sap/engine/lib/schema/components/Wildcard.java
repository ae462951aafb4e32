/*
 * An attribute or element wildcard: how strictly matched items are processed and which namespaces
 * it admits. Its members come either as an array or appended to the caller's Vector.
 */
package com.sap.engine.lib.schema.components;

import java.util.Vector;

/**
 * The namespace constraint is any, not(getNamespaceConstraintNegated()) or the set of members; an
 * absent namespace is "".
 */
public interface Wildcard extends Base {
  boolean isProcessContentsSkip();

  boolean isProcessContentsLax();

  boolean isProcessContentsStrict();

  boolean isNamespaceConstraintAny();

  String getNamespaceConstraintNegated();

  boolean isAttribWildcard();

  boolean namespaceConstraintMembersContain(String uri);

  String[] getNamespaceConstraintMembersAsArray();

  void getNamespaceConstraintMembers(Vector v);
}
