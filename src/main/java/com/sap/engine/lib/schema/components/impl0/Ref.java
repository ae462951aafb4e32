/*
 * A deferred reference from one component to a top-level component named by a QName. The
 * constructor turns the prefix into a namespace URI through the element's in-scope declarations
 * and keeps the local part. Each resolve method looks the target up in the owner schema and passes
 * it to from.accept. resolve records status so that re-entry reports R_CONTOUR and a success is
 * cached. loadResolve and postResolve ignore status and differ in whether an exception from accept
 * escapes.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.xml.dom.DOM;
import com.sap.engine.lib.xml.dom.QNameResolver;

import org.w3c.dom.Element;

final class Ref {
  /**
   * R_CONTOUR means the reference was reached again while its own resolution was still running.
   */
  protected static final int R_OK = 1;
  protected static final int R_NOT_FOUND = 2;
  protected static final int R_CONTOUR = 3;
  private int toWhat;
  private String uri;
  private String local;
  private String prop;
  private BaseImpl from;
  private Element element;
  // 1 = unresolved, 2 = being resolved, 3 = resolved, 4 = failed
  private int status = 1;

  protected Ref(BaseImpl from, String qname, Element e, int toWhat, String prop)
    throws SchemaComponentException {

    element = e;

    // Null arguments are refused before any lookup, while toWhat and prop are not checked.
    if (from == null || qname == null || e == null) {
      throw new IllegalArgumentException();
    }

    this.from = from;
    // A null URI means the prefix is not declared in scope. The error names the element's XPath,
    // the component and the property.
    uri = DOM.qnameToURI(qname, e);
    if (uri == null) {
      throw new SchemaComponentException("QName '" + qname + "' cannot be resolved from"
        + " the scope of " + DOM.toXPath(e) + ". (Component: " + from.getNameOfComponent()
        + ", property of component: {" + prop + "})");
    }
    local = QNameResolver.qnameToLocalName(qname);
    this.toWhat = toWhat;
    this.prop = prop;
  }

  /**
   * Status 4 is not checked on entry, so after a failure a later call repeats the lookup.
   */
  protected int resolve(LoaderImpl loader) throws SchemaComponentException {
    if (status == 3) {
      return R_OK;
    }
    if (status == 2) {
      return R_CONTOUR;
    }
    Base r = from.getOwnerSchema().getTopLevelComponent(uri, local, toWhat);
    if (r == null) {
      status = 4;
      return R_NOT_FOUND;
    }
    // Status is set to 2 before accept runs. If accept leads back to this same reference, the
    // nested call returns R_CONTOUR instead of recursing endlessly.
    status = 2;
    try {
      from.accept(r, toWhat, prop, loader);
    } catch (Exception exc) {
      status = 4;
      return R_NOT_FOUND;
    }
    status = 3;
    return R_OK;
  }

  /**
   * Does not read or update status, and an exception from accept propagates to the caller.
   */
  protected int loadResolve(LoaderImpl loader) throws SchemaComponentException {
    Base r = from.getOwnerSchema().getTopLevelComponent(uri, local, toWhat);
    if (r != null) {
      from.accept(r, toWhat, prop, loader);
      return R_OK;
    } else {
      return R_NOT_FOUND;
    }
  }

  /**
   * Like resolve, this turns a failing accept into R_NOT_FOUND, but it leaves status unchanged.
   */
  protected int postResolve(LoaderImpl loader) throws SchemaComponentException{
    Base r = from.getOwnerSchema().getTopLevelComponent(uri, local, toWhat);
    if (r == null) {
      return R_NOT_FOUND;
    }
    try {
      from.accept(r, toWhat, prop, loader);
      return R_OK;
    } catch (Exception exc) {
      return R_NOT_FOUND;
    }
  }

  public String toString() {
    // toWhat indexes Base.NAMES_OF_COMPONENTS, so it must be a valid component code.
    return "Ref(" + Base.NAMES_OF_COMPONENTS[toWhat] + " '{" + uri + "}:" + local + "})";
  }

  public BaseImpl getFrom() {
    return from;
  }

  public int getToWhat() {
    return toWhat;
  }

  public String getUri() {
    return uri;
  }

  public String getLocal() {
    return local;
  }

  public String getProp() {
    return prop;
  }

  public Element getElement() {
    return element;
  }

  public int getStatus() {
    return status;
  }
}
