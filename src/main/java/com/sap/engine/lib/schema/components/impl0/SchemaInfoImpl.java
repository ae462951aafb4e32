/*
 * Holds one schema document to be loaded and, through resolve(), turns a given Source or a
 * location relative to the parent's location into a DOM node, an absolute location and a target
 * namespace. When no Source is given, resolve() tries the loader's URIResolver first, then builds
 * an absolute URL from the parent's location and offers it to the loader's EntityResolver, and
 * finally falls back to a plain StreamSource on that URL. A non-DOM Source is turned into a DOM
 * tree with the loader's transformer, and a WSDL root is replaced by its first embedded schema
 * element. The getters for location, node and success only hold meaningful values after resolve()
 * has run, and a child's resolve() needs its parent resolved first so that the parent's location
 * is known.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.SchemaInfo;
import com.sap.engine.lib.xml.dom.DOM;
import com.sap.engine.lib.xml.parser.URLLoader;

import java.io.IOException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Implementation of SchemaInfo.
 */
public final class SchemaInfoImpl implements SchemaInfo {
  private LoaderImpl loader;  // supplies the resolvers and transformer for the Source
  private Schema owner;
  /**
   * The schema info whose location serves as the base for resolving relativeLocation; null for a
   * top-level document.
   */
  private SchemaInfoImpl parent;
  // versus QualifiedBase.targetNamespace
  private String targetNamespace;
  private String relativeLocation;
  private Source source;
  /**
   * Absolute form of the document's location, filled in by resolve() from the resolved URL, the
   * Source's system id or the DOM node's recorded location, in that order.
   */
  private String location;
  private Node node;
  /**
   * Both flags start false; resolve() sets the attempt flag at once, so a failed resolution is
   * never retried.
   */
  private boolean
    isSuccessfullyResolved,
    isResolutionAttempted = false;

  SchemaInfoImpl(
    LoaderImpl loader,
    SchemaImpl owner,
    SchemaInfoImpl parent,
    String targetNamespace,
    String relativeLocation, // may be null
    Source source  // may be null
  ){
    this.loader = loader;
    this.owner = owner;
    this.parent = parent;
    this.targetNamespace = targetNamespace;
    this.relativeLocation = relativeLocation;
    this.source = source;
  }

  ////////////////////// Methods of
  ////////////////////// com.sap.engine.lib.schema.components.SchemaInfo

  public Schema getOwner(){
    return owner;
  }
  public String getLocation(){
    return location; // must be resolved
  }
  public Node getNode(){
    return node;  // must be resolved
  }
  public String getTargetNamespace(){
    return targetNamespace;
  }
  public boolean isSuccessfullyResolved(){
    return isSuccessfullyResolved;// must be resolved
  } // must call resolve() first
  public boolean isResolutionAttempted(){
    return isResolutionAttempted;
  }

  ////////////////////////////////
  // Implementation-specific part

  void resolve() throws SchemaComponentException {
    // Makes resolve() run at most once: later calls keep the first outcome and repeat no I/O or
    // transformation.
    if (isResolutionAttempted) return;
    isResolutionAttempted = true;
    if (source == null) {
      if (relativeLocation == null) {
        // With neither a Source nor a location there is nothing to load, so the attempt ends
        // unsuccessful and node stays null.
        isSuccessfullyResolved = false;
        return;
      }
      // assertion:  relativeLocation is valid here
      // try TrAX URIResolver
      URIResolver uriResolver = loader.getURIResolver();
      if (uriResolver != null) {
        try {
          // The base URI is the parent's location, so the parent must already be resolved, or the
          // resolver receives a null base.
          source = uriResolver.resolve(
            relativeLocation,
            parent == null ? null : parent.getLocation()
          );
        }
        catch (TransformerException te) {
          // Ignore: fall back to default processing
        }
      }
      // Reached when there is no URIResolver, when it returned null, or when it threw; the
      // TransformerException is dropped on purpose so the default lookup still runs.
      if (source == null) {  // URIResolver cannot resolve
        try {
          // The parent location is first made into a URL on its own, and relativeLocation is then
          // resolved against it to give the absolute location.
          URL parentURL = URLLoader.fileOrURLToURL(null, parent == null ? null : parent.getLocation());
          location = URLLoader.fileOrURLToURL(parentURL, relativeLocation).toExternalForm();
        }
        catch (IOException ioe) {
          // If the location cannot be turned into a URL, the raw relative text is kept as the
          // location and is still handed on to the resolver or the StreamSource.
          location = relativeLocation;
        }
        // assertion: location is valid here
        // try SAX EntityResolver
        EntityResolver entityResolver = loader.getEntityResolver();
        if (entityResolver != null) {
          InputSource
            inputSource = null;
          try {
            // The public id is passed as an empty string; any exception thrown by the resolver
            // ends resolution as unsuccessful instead of falling back to the default.
            inputSource = entityResolver.resolveEntity("", location);
          }
          catch (Exception exc) {
            isSuccessfullyResolved = false;
            return;
          }
          if (inputSource != null) {
            // The InputSource's system id, byte stream and character stream are copied into a
            // StreamSource; a null InputSource means the resolver declined, so the location is
            // opened directly.
            source = new StreamSource();
            ((StreamSource) source).setSystemId(
              inputSource.getSystemId()
            );
            ((StreamSource) source).setInputStream(
              inputSource.getByteStream()
            );
            ((StreamSource) source).setReader(
              inputSource.getCharacterStream()
            );
          } else source = new StreamSource(location);
        }
        else source = new StreamSource(location);
      }
    }
    // examine source
    if (source instanceof DOMSource) {
      // A DOMSource is used as given, without findSchemaElement, so node may be a Document or an
      // Element here.
      node = ((DOMSource) source).getNode();
    } else {
      DOMResult domResult = new DOMResult();
      try {
        // The transformer copies the source into a fresh DOMResult; on failure the stack trace is
        // printed, node stays null and resolution is marked unsuccessful.
        loader.getTransformer().transform(source, domResult);
      }
      catch (Exception exc) {
        exc.printStackTrace();
        isSuccessfullyResolved = false;
        return;
      }
      node = findSchemaElement(domResult.getNode());
    }
    // Falls back to the Source's system id only when no location was computed above, which is the
    // case when a Source was supplied or returned by the URIResolver.
    if (location == null) location = source.getSystemId();
    if (location == null && source instanceof DOMSource) {
      URL url = DOM.getLocation(((DOMSource) source).getNode());
      location = url == null ? null : url.toExternalForm();
    }
    if (location == null) {
      URL url = DOM.getLocation(node);
      location = url == null ? null : url.toExternalForm();
    }

    // Assert:  node is an Element per XML Schema spec
    if (targetNamespace == null && node != null && node.getNodeType() == Node.ELEMENT_NODE) {
        String tns = ((Element) node).getAttribute("targetNamespace");
        if (tns.length() != 0) {
          targetNamespace = tns;
        }
    }
    isSuccessfullyResolved = true;
  }

  /**
   * Accepts a Document (using its root element) or an Element and throws for any other node; if
   * the root's local name is "definitions" in any namespace, the first XML Schema "schema" element
   * below it in document order is used instead, and without one the definitions element itself is
   * returned.
   */
  private static Element findSchemaElement(Node node) throws SchemaComponentException {
    Element e;
    if (node instanceof Document) {
      e = ((Document) node).getDocumentElement();
    } else if (node instanceof Element) {
      e = (Element) node;
    }
    else throw new SchemaComponentException();
    // a WSDL document: use its first embedded schema
    if ("definitions".equals(e.getLocalName())) {
      NodeList list = e.getElementsByTagNameNS(
        "http://www.w3.org/2001/XMLSchema",
        "schema"
      );
      if (list.getLength() != 0) {
        e = (Element) list.item(0);
      }
    }
    return e;
  }

  /**
   * Appends the parent through its own toString, so the text nests every ancestor up to the root
   * document.
   */
  public String toString(){
    return new StringBuffer().append("sch(")
          .append("location=").append(location).append(",")
          .append("resol=").append(isResolutionAttempted).append(",")
          .append("parent=").append(parent)
          .append(")").toString();
  }

  /**
   * After resolve() this is the Source actually read, which may be one built by the URIResolver or
   * from the location rather than the one supplied.
   */
  public Source getSource(){
    return source;
  }
}
