/*
 * Models an XML Schema wildcard: a processContents mode and a namespace constraint that is either
 * any namespace, one negated namespace, or an explicit list of members. unite() and intersect()
 * combine the constraints of two wildcards, returning one of the inputs or a new wildcard that
 * belongs to the first wildcard's owner schema and copies its processContents. The private array
 * helpers implement set union, intersection and removal on the member lists, and match() compares
 * two wildcards structurally.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.Wildcard;
import com.sap.engine.lib.schema.util.Tools;

import java.util.Vector;

/**
 * Implementation of Wildcard.
 */
public final class WildcardImpl
       extends BaseImpl
       implements Wildcard
{
  // processContents values
  public static final int
    SKIP = 1,
    LAX = 2,
    STRICT = 3
  ;

  protected int processContents;
  /**
   * Set for an unrestricted constraint; otherwise the constraint is carried by negated or members.
   */
  protected boolean nscAny;
  protected String negated;
  /**
   * Null when the constraint is not a member list; namespaceConstraintMembersContain needs it
   * non-null.
   */
  protected String[] members;
  protected boolean isAttribWildcard = false;

  protected WildcardImpl(){
  }
  public  int getTypeOfComponent(){
    return C_WILDCARD;
  }


  ////////////////////// Methods of
  ////////////////////// com.sap.engine.lib.schema.components.Wildcard

  public boolean isProcessContentsSkip(){
    return processContents == SKIP;
  } // must be resolved
  public boolean isProcessContentsLax(){
    return processContents == LAX;
  }
  public boolean isProcessContentsStrict(){
    return processContents == STRICT;
  }

  public boolean isNamespaceConstraintAny(){
    return nscAny;
  }
  public String getNamespaceConstraintNegated(){
    return negated;
  }
  public boolean isAttribWildcard(){
    return isAttribWildcard;
  }

  public boolean namespaceConstraintMembersContain(String uri){
    for (int i = 0; i < members.length; i++) {
      if (members[i].equals(uri)) {
        return true;
      }
    }
    return false;
  }

  protected void setPC(String s){// SKIP, LAX, STRICT
    // A missing attribute means strict, the default; any value other than "strict" or "lax" is
    // taken as skip.
    if (s == null || s.equals("strict")) {
      processContents = STRICT;
    } else if (s.equals("lax")) {
      processContents = LAX;
    } else {
      // Assert: processContents == "skip"
      processContents = SKIP;
    }
  }

  // In case members is null then return null
  public String[] getNamespaceConstraintMembersAsArray(){
    // Returns a copy, so callers cannot change this wildcard's members.
    if (members == null) return null;
    String[] copy = new String[members.length];
    System.arraycopy(members, 0, copy, 0, members.length);
    return copy;
  }
  public void getNamespaceConstraintMembers(Vector v){
    if (null != members) {
      int nMembers = members.length;
      for (int i = 0; i < nMembers; i++) {
        v.add(members[i]);
      }
    }
  }

  public static Wildcard unite(Wildcard a, Wildcard b) throws SchemaComponentException {
    if (a == null) return b;
    if (b == null) return a;
    // If either side allows any namespace, so does the union.
    if (a.isNamespaceConstraintAny() || b.isNamespaceConstraintAny()) {
      WildcardImpl c = new WildcardImpl();
      c.setOwnerSchema(a.getOwnerSchema());
      c.nscAny = true;
      c.setProcessContentsLike(a);
      return c;
    }
    String[] aMembers = a.getNamespaceConstraintMembersAsArray();
    String[] bMembers = b.getNamespaceConstraintMembersAsArray();
    if (aMembers != null && bMembers != null) {
      WildcardImpl c = new WildcardImpl();
      c.setOwnerSchema(a.getOwnerSchema());
      c.setProcessContentsLike(a);
      // Two member lists give their union, for example {x,y} and {y,z} give {x,y,z}.
      c.members = uniteArrays(aMembers, bMembers);
      return c;
    }
    String aNegated = a.getNamespaceConstraintNegated();
    String bNegated = b.getNamespaceConstraintNegated();
    if (aNegated != null && bNegated != null) {
      // Two negations of the same namespace unite to that negation; different ones cannot be
      // expressed and throw.
      if (aNegated.equals(bNegated)) return a;
      throw new SchemaComponentException("Wildcard union not expressible");
    }
    if (aMembers != null && bNegated != null) {
      // A member list joined with not(n) is not(n) when n is not listed, e.g. {x,y} with not(z)
      // gives not(z), and becomes any when n is listed, e.g. {x,z} with not(z).
      if (!contains(aMembers, aMembers.length, bNegated)) return b;
      WildcardImpl c = new WildcardImpl();
      c.setOwnerSchema(a.getOwnerSchema());
      c.nscAny = true;
      c.setProcessContentsLike(a);
      return c;
    }
    if (bMembers != null && aNegated != null) {
      if (!contains(bMembers, bMembers.length, aNegated)) return a;
      WildcardImpl c = new WildcardImpl();
      c.setOwnerSchema(a.getOwnerSchema());
      c.nscAny = true;
      c.setProcessContentsLike(a);
      return c;
    }
    // All possible cases passed: a and b both have empty NS constraint
    WildcardImpl c = new WildcardImpl();
    c.setOwnerSchema(a.getOwnerSchema());
    c.nscAny = true;
    c.setProcessContentsLike(a);
    return c;
  }
  public static Wildcard intersect(Wildcard a, Wildcard b) throws SchemaComponentException {
    if (a == null) return b;
    if (b == null) return a;
    // Any namespace is neutral for intersection, so the other wildcard is returned as it is.
    if (a.isNamespaceConstraintAny()) return b;
    if (b.isNamespaceConstraintAny()) return a;
    String[] aMembers = a.getNamespaceConstraintMembersAsArray();
    String[] bMembers = b.getNamespaceConstraintMembersAsArray();
    String aNegated = a.getNamespaceConstraintNegated();
    String bNegated = b.getNamespaceConstraintNegated();
    if (aMembers != null && bNegated != null) {
      WildcardImpl c = new WildcardImpl();
      c.setOwnerSchema(a.getOwnerSchema());
      c.setProcessContentsLike(a);
      // A member list intersected with not(n) keeps the members minus n, e.g. {x,z} and not(z)
      // give {x}.
      c.members = removeFromArray(aMembers, bNegated);
      return c;
    }
    if (bMembers != null && aNegated != null) {
      WildcardImpl c = new WildcardImpl();
      c.setOwnerSchema(a.getOwnerSchema());
      c.setProcessContentsLike(a);
      c.members = removeFromArray(bMembers, aNegated);
      return c;
    }
    if (aMembers != null && bMembers != null) {
      WildcardImpl c = new WildcardImpl();
      c.setOwnerSchema(a.getOwnerSchema());
      c.setProcessContentsLike(a);
      // Keeps a's members that b also lists, in a's order.
      c.members = intersectArrays(aMembers, bMembers);
      return c;
    }
    if (aNegated != null && bNegated != null) {
      // The same negation intersects to itself; different negations throw.
      if (aNegated.equals(bNegated)) return a;
      throw new SchemaComponentException("Wildcard intersection not expressible");
    }
    // All possible cases passed: a and b both have empty NS constraint
    WildcardImpl c = new WildcardImpl();
    c.setOwnerSchema(a.getOwnerSchema());
    c.nscAny = true;
    c.setProcessContentsLike(a);
    return c;
  }

  private static String[] uniteArrays(String[] a, String[] b) throws SchemaComponentException {
    // c is sized for all entries; b's entries already present are skipped and the array is trimmed
    // to the nc entries used, while duplicates within a are kept.
    String[] c = new String[a.length + b.length]; // may be over-allocated
    System.arraycopy(a, 0, c, 0, a.length);

    int nc = a.length;
    for (int i = 0; i < b.length; i++) {
      if (!contains(c, nc, b[i])) {
        c[nc] = b[i];
        nc++;
      }
    }
    if (nc == c.length) return c;
    String[] d = new String[nc];
    System.arraycopy(c, 0, d, 0, nc);
    return d;
  }
  private static String[] intersectArrays(String[] a, String[] b) throws SchemaComponentException {
    // Filled with a's members that b contains and trimmed to the nc entries used.
    String[] c = new String[a.length];
    int nc = 0;
    for (int i = 0; i < a.length; i++) {
      if (contains(b, b.length, a[i])) {
        c[nc] = a[i];
        nc++;
      }
    }
    if (nc == c.length) return c;
    String[] d = new String[nc];
    System.arraycopy(c, 0, d, 0, nc);
    return d;
  }
  /**
   * Only the first n entries are searched, so partly filled arrays can be checked.
   */
  private static boolean contains(String[] a, int n, String x) throws SchemaComponentException {
    for (int i = 0; i < n; i++) {
      if (a[i].equals(x)) return true;
    }
    return false;
  }
  private static String[] removeFromArray(String[] a, String x) throws SchemaComponentException {
    for (int i = 0; i < a.length; i++) {
      // Only the first occurrence is removed, and the result is one shorter.
      if (a[i].equals(x)) { // remove
        String[] r = new String[a.length - 1];
        System.arraycopy(a, 0, r, 0, i);
        System.arraycopy(a, i + 1, r, i, a.length - i - 1);
        return r;
      }
    }
    // x not present: return the array unchanged
    return a;
  }
  private void setProcessContentsLike(Wildcard w){
    // Copies the mode from w, or 0 if w reports none of the three.
    processContents =
      w.isProcessContentsLax() ? LAX :
      w.isProcessContentsSkip() ? SKIP :
      w.isProcessContentsStrict() ? STRICT :
      0;
  }

  protected void accept(
    Base x,
    int toWhat,
    String prop,
    LoaderImpl loader
  ) throws SchemaComponentException {
    // A wildcard takes no referenced components, so every property is rejected.
    throw new SchemaComponentException();
  }

  public boolean match(Base wildcard){
    if (!super.match(wildcard)) return false;
    WildcardImpl targetWildcard = (WildcardImpl) wildcard;
    // Equal when processContents is equal and the any flag, the negated namespace and the member
    // set all agree, with members compared regardless of order.
    return
      processContents == targetWildcard.processContents &&
      equalNamespaceConstraint(targetWildcard)
    ;
  }

  private boolean equalNamespaceConstraint(WildcardImpl wildcard){
    if (nscAny != wildcard.nscAny) return false;
    if (!Tools.compareStringProps(negated, wildcard.negated)) return false;
    return Tools.compareUnorderedSetsOfStrings(members, wildcard.members);
  }
}
