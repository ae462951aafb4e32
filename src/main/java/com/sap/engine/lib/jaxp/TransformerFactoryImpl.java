/*
 * Lets JAXP callers parse a stream, or copy a DOM, through the Transformer interface.
 * newTransformer hands out a private identity transformer, and every stylesheet, template,
 * feature-setting or attribute request is refused. That transformer reads a StreamSource with this
 * library's DOMParser, or imports a DOMSource node by node into a fresh DocumentImpl. It then puts
 * the new Document into the DOMResult. The URI resolver and error listener are only stored, and
 * nothing here calls them.
 */
package com.sap.engine.lib.jaxp;

import com.sap.engine.lib.xml.dom.DOM;
import com.sap.engine.lib.xml.dom.DocumentImpl;
import com.sap.engine.lib.xml.parser.DOMParser;
import com.sap.engine.lib.xml.parser.URLLoader;

import java.net.URL;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A TransformerFactory that gives only the identity transformer: it copies a StreamSource or a
 * DOMSource into a DOMResult as a new Document of this library's DOM.
 */
public class TransformerFactoryImpl extends TransformerFactory {
  /**
   * Both fields are only returned by their getters; transformers made here do not get them and
   * keep their own.
   */
  private URIResolver uriResolver;
  private ErrorListener errorListener;

  public Transformer newTransformer() {
    return new IdentityTransformer();
  }

  /**
   * A null source means no stylesheet and gives the identity transformer; any real stylesheet is
   * refused.
   */
  public Transformer newTransformer(Source source) throws TransformerConfigurationException {
    if (source != null) {
      throw new TransformerConfigurationException("Only the identity transformer is supported");
    }
    return newTransformer();
  }

  /**
   * Always fails, because no stylesheet can be compiled into templates.
   */
  public Templates newTemplates(Source source) throws TransformerConfigurationException {
    throw new TransformerConfigurationException("Only the identity transformer is supported");
  }

  public Source getAssociatedStylesheet(Source source, String media, String title, String charset) {
    return null;
  }

  public void setURIResolver(URIResolver resolver) {
    uriResolver = resolver;
  }

  public URIResolver getURIResolver() {
    return uriResolver;
  }

  public void setFeature(String name, boolean value) throws TransformerConfigurationException {
    throw new TransformerConfigurationException("Unsupported feature " + name);
  }

  /**
   * Only the feature names of StreamSource, DOMSource and DOMResult report true; a null name
   * throws NullPointerException.
   */
  public boolean getFeature(String name) {
    return name.equals(StreamSource.FEATURE) || name.equals(DOMSource.FEATURE) || name.equals(DOMResult.FEATURE);
  }

  /**
   * Accepts no attributes: both the setter and the getter throw for every name.
   */
  public void setAttribute(String name, Object value) {
    throw new IllegalArgumentException("Unsupported attribute " + name);
  }

  public Object getAttribute(String name) {
    throw new IllegalArgumentException("Unsupported attribute " + name);
  }

  public void setErrorListener(ErrorListener listener) {
    errorListener = listener;
  }

  public ErrorListener getErrorListener() {
    return errorListener;
  }

  /**
   * Copies rather than transforms, so stored parameters and output properties never change what it
   * produces.
   */
  private static final class IdentityTransformer extends Transformer {
    private URIResolver uriResolver;
    private ErrorListener errorListener;
    private Properties outputProperties = new Properties();

    /**
     * The new Document keeps the source's location (its system id, else the location of a DOM
     * source's node) as its document URI.
     */
    public void transform(Source source, Result result) throws TransformerException {
      try {
        // The system id turned into a URL through URLLoader; it may be null, and for a DOM source
        // the node's own location then takes its place.
        URL location = URLLoader.fileOrURLToURL(null, source.getSystemId());
        Document document;
        if (source instanceof DOMSource) {
          Node node = ((DOMSource) source).getNode();
          document = new DocumentImpl();
          // For a Document node the loop walks its children from the first one. For any other node
          // it handles that node alone, because after it n equals node and the loop ends. Example:
          // a Document holding a doctype and a root element copies only the root.
          for (Node n = node.getNodeType() == Node.DOCUMENT_NODE ? node.getFirstChild() : node; n != null; n = n == node ? null : n.getNextSibling()) {
            // Document type nodes are left out, since DOM importNode does not import them.
            if (n.getNodeType() != Node.DOCUMENT_TYPE_NODE) {
              document.appendChild(document.importNode(n, true));
            }
          }
          // Location order: the source's system id first, then DOM.getLocation of the node; if
          // both are null the document URI is set to null.
          location = location == null ? DOM.getLocation(node) : location;
          document.setDocumentURI(location == null ? null : location.toExternalForm());
        } else {
          // Any source that is not a DOMSource is cast to StreamSource; other kinds fail here and
          // leave through the catch below.
          StreamSource stream = (StreamSource) source;
          // Both the byte stream and the reader are passed on; a SAX parser reads the character
          // stream when one is set.
          InputSource input = new InputSource(stream.getInputStream());
          input.setCharacterStream(stream.getReader());
          input.setSystemId(location == null ? null : location.toExternalForm());
          document = new DOMParser().parse(input);
        }
        ((DOMResult) result).setNode(document);
      } catch (Exception e) {
        // Every failure reaches the caller as a TransformerException wrapping the cause, including
        // a parse error or a source or result of the wrong kind; the error listener is not called.
        throw new TransformerException(e);
      }
    }

    /**
     * Parameters are ignored: setting one does nothing and getParameter always returns null.
     */
    public void setParameter(String name, Object value) {
    }

    public Object getParameter(String name) {
      return null;
    }

    public void clearParameters() {
    }

    public void setURIResolver(URIResolver resolver) {
      uriResolver = resolver;
    }

    public URIResolver getURIResolver() {
      return uriResolver;
    }

    /**
     * A null argument resets to an empty set. Otherwise the given Properties object itself is
     * kept, and later setOutputProperty calls write into it.
     */
    public void setOutputProperties(Properties properties) {
      outputProperties = properties == null ? new Properties() : properties;
    }

    public Properties getOutputProperties() {
      return outputProperties;
    }

    public void setOutputProperty(String name, String value) {
      outputProperties.setProperty(name, value);
    }

    public String getOutputProperty(String name) {
      return outputProperties.getProperty(name);
    }

    public void setErrorListener(ErrorListener listener) {
      errorListener = listener;
    }

    public ErrorListener getErrorListener() {
      return errorListener;
    }
  }
}
