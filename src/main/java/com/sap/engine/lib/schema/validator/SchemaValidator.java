package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.jaxp.TransformerFactoryImpl;
import com.sap.engine.lib.schema.SchemaException;
import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.components.impl0.LoaderImpl;
import com.sap.engine.lib.xml.dom.DOM;
import com.sap.engine.lib.xml.dom.ElementImpl;
import com.sap.engine.lib.xml.parser.DOMParser;
import com.sap.engine.lib.xml.parser.URLLoader;
import com.sap.engine.lib.xml.util.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Performs XML Schema validation. The input data is either the XML instance in the form of Element node (or Document)
 * together with the XML Schema, or only the XML instance (then the XML schema documents are obtained by the
 * xsi:schemaLocation and/or xsi:noNamespaceSchemaLocation attributes). The XML Schemas can be given as Source
 * object(s) (for example StreamSource), DOM nodes, Schema objects or String(s) representing the location of the
 * XML Schema document(s). The EntityResolver and URIResolver can be set using the setter methods provided by the 
 * SchemaValidator class. Additionally the PSVI elements (Post Schema Validation Infoset) can be obtained.
 */
public final class SchemaValidator {

  /**
   * Assigned by every validate path and returned by getSchema(). It holds the schema of the last
   * validation.
   */
  protected Schema schema;
  protected static final boolean DEBUG = false;

  /**
   * These helpers are built in field initializers with this validator, so they exist whichever
   * constructor is used.
   */
  protected SchemaComponentConstraints scc = new SchemaComponentConstraints(this);
  protected ValidationRules vr = new ValidationRules(this);
  protected SchemaRepresentationConstraints src;
  protected Contributions con = new Contributions(this);

  /**
   * Created lazily by validate or the resolver setters. Resolvers set before validation therefore
   * land in the same loader that loads the schemas.
   */
  private LoaderImpl loader;
  /**
   * Created once by ensureTransformer and reused for every parseToDOM call.
   */
  private Transformer transformer;


  public SchemaValidator() {
  }


  /**
   * Tries to perform validation against the schema files defined by the appropriate xsi:schemaLocation and/or
   * xsi:noNamespaceSchemaLocation attribute(s).
   * 
   * @param xml - instance to validate, could be Document or Element Node (if Node type is Document, then the
   *              Document's documentElement is used)
   * @return the result of the validation process - true when the instance is valid, else false
   * @throws SchemaException 
   */
  public boolean validate(Node xml) throws SchemaException {
    // The cast is needed because a bare null is ambiguous between the Node and Schema overloads.
    return validate(xml, (Node) null);
  }


  /**
   * Performs validation by using the xml and xsd schema documents specified by their location string. Both
   * documents are parsed to DOM. Creates and stores the schema document object accessible by the getSchema() method. 
   * If the input xsd is null, then it is tried to perform validation by using the schemas located by the appropriate
   * xsi:schemaLocation and/or xsi:noNamespaceSchemaLocation attribute(s).
   * 
   * @see {@link #getSchema()}
   * @param xmlFile - location string of instance to validate
   * @param xsdFile - location string of the schema representation 
   * @return the result of the validation process - true when the instance is valid, else false
   * @throws SchemaException 
   */
  public boolean validate(String xmlFile, String xsdFile) throws SchemaException {
    // A null xsd location stays null, which selects the xsi location attributes.
    return validate(new StreamSource(xmlFile), xsdFile == null ? null : new StreamSource(xsdFile));
  }


  /**
   * Performs validation by using the xml and xsd schema documents given as javax.xml.transform.Source object. Both
   * sources are parsed to DOM. Creates and stores a schema document object accessible through the 
   * getSchema() method. If the input xsd is null, then it is tried to perform validation by using the schemas located
   * by the appropriate xsi:schemaLocation and/or xsi:noNamespaceSchemaLocation attribute(s).
   * 
   * @see {@link #getSchema()}
   * @param xmlSource - instance to validate stored as javax.xml.transform.Source object
   * @param xsdSource - representation to validate against stored as javax.xml.transform.Source object 
   * @return the result of the validation process - true when the instance is valid, else false
   * @throws SchemaException 
   */
  public boolean validate(Source xmlSource, Source xsdSource) throws SchemaException {
    // parseToDOM returns null for a null source, which again selects the xsi location attributes.
    return validate(parseToDOM(xmlSource), parseToDOM(xsdSource));
  }


  /**
   * Performs validation by using the xml and xsd schema documents represented as DOM trees (org.w3c.dom.Node). Creates
   * and stores a schema document object accessible later through the getSchema() method. If the input xsd is null,
   * then it is tried to perform validation by using the schemas located by the appropriate xsi:schemaLocation and/or
   * xsi:noNamespaceSchemaLocation attribute(s).
   * 
   * @see {@link #getSchema()}
   * @param xml - instance to validate stored as DOM tree (Document or Element objects)
   * @param xsd - representation to validate against stored as DOM tree (Document or Element objects)  
   * @return the result of the validation process - true when the instance is valid, else false
   * @throws SchemaException 
   */
  public boolean validate(Node xml, Node xsd) throws SchemaException {
    // The cast to Object routes to the dispatching overload; without it this method would call
    // itself.
    return validate(xml, (Object) xsd);
  }


  /**
   * Performs validation with respect to the schema description provided by the target Object parameter - it could be
   * a String location, a Node or a String array of locations. If null is provided as the target value, then the 
   * Schema locations provided in the xsi:schemaLocation and/or xsi:noNamespaceSchemaLocation attributes are used.
   * Initializes creation and loading of the schema representation object - populates the internal Schema field -
   * accessible by getSchema(). 
   * 
   * @see {@link #getSchema()}
   * @param xmlNode - instance to validate stored as DOM tree (Document or Element)
   * @param xsdTarget - representation of the schema document(s)
   * @return the result of the validation, true when the instance is valid, else false
   * @throws SchemaException
   */
  public boolean validate(Node xmlNode, Object xsdTarget) throws SchemaException {
    if (xmlNode == null) {
      throw new IllegalArgumentException(); // there should be the instance Node (Element Node or Document)
    }

    Element documentElement;

    if (xmlNode instanceof Document) {
      documentElement = ((Document)xmlNode).getDocumentElement();
    } else if(xmlNode instanceof Element) {
      documentElement = (Element)xmlNode;
    } else {
      throw new SchemaValidationException("Unable to perform validation, the XML instance Node must be either an Element or a Document");
    }

    if (loader == null) {
      loader = new LoaderImpl();
    }
    // Any failure while building the schema is printed and rethrown with only its message.
    try {
      createSchema(documentElement, xsdTarget);
    } catch (Exception exc) {
      exc.printStackTrace();
      throw new SchemaException(exc.getMessage());
    }
        
    // If createSchema left schema null, the Schema overload falls back to the xsi location
    // attributes.
    return validate(xmlNode, schema);
  }


  /**
   * Performs validation by the instance and schema representations specified as parameters. Fills the errors/warnings
   * collector with messages if any.
   * If the second parameter is null, then the schemas located by the xsi:schemaLocation and/or
   * xsi:noNamespaceSchemaLocation attribute(s) of the instance are used. 
   * 
   * @param node - instance part to be validated
   * @param schema - schema representation to validate the data against
   * @return the result of validation, true when the instance is valid, else false
   * @throws SchemaException 
   */
  public boolean validate(Node node, Schema schema) throws SchemaException {
    if (node == null) {
      throw new IllegalArgumentException();
    }

    // A null schema goes back through validate(Node, Node), which loads the schemas named by the
    // instance's xsi attributes.
    if (schema == null) {
      return validate(node, (Node) null);
    }

    // Stored before the node type check, so getSchema() returns this schema even when the node is
    // rejected.
    this.schema = schema;

    int t = node.getNodeType();
    Element documentElement;

    if (t == Node.DOCUMENT_NODE) {
      documentElement = ((Document)node).getDocumentElement();

    } else if (t == Node.ELEMENT_NODE) {
      documentElement = (Element)node;

    } else {
      throw new SchemaValidationException();
    }

    // Results of the previous validation are cleared, so the PSVI items reflect only this run.
    con.clear();
    vr.clear();
    return vr.cvcAssessElt(documentElement, null, false, null);
  }


  /**
   * Adds the PSVI related data resulting from the validation process in form of PSVIItem objects.
   * Fills the collector with the data if any.
   * 
   * @param v - collector to be filled by PSVI data items
   */
  public void getPSVIItems(Vector v) {
    con.getPSVIItems(v);
  }


  /**
   * Provides a description of the first reached validation error.
   * Service method - does not affect the collectors.
   * 
   * @return description of the first validation error, or empty string if there is no error recognized
   */
  public String getDescriptionOfTheFirstError() {
    // Errors are found in PSVI item order. The collectors are read but never changed.
    Vector v = new Vector();
    getPSVIItems(v);
    int n = v.size();
    
    for(int i = 0; i < n; i++) {
      PSVIItem item = (PSVIItem)v.get(i);
      if(item.isErrorDescription()) {
        return item.getValue() + " " + DOM.toXPath(item.getLocation());
      }
    }

    return "";
  }


  /**
   * Provides a description of the reached validation errors.
   * Service method - does not affect the collectors.
   * 
   * @return description of the validation errors, or empty string if there are no errors recognized
   */
  public String getDescriptionOfTheErrors() {
    String s = "";
    Vector v = new Vector();
    getPSVIItems(v);

    for (int i = 0; i < v.size(); i++) {
      PSVIItem item = (PSVIItem)v.get(i);
      if (item.isErrorDescription()) {
        // Each entry is the item value followed by the xpath of its location.
        s += (s.length() == 0 ? "" : "; ") + item.getValue() + " " + DOM.toXPath(item.getLocation());
      }
    }
    return s;
  }

  /**
   * Lazily created and kept for the lifetime of the validator.
   */
  private void ensureTransformer() throws SchemaException {
    if (transformer == null) {
      try {
        TransformerFactory tf = new TransformerFactoryImpl();
        transformer = tf.newTransformer();
      } catch (TransformerException te) {
        throw new SchemaException(te);
      }
    }
  }


  public Node parseToDOM(Source source) throws SchemaException {
    // Null in gives null out. Callers rely on this to mean "use the xsi location attributes".
    if (source == null) {
      return null;
    }

    ensureTransformer();
    // The transformer has no stylesheet, so it copies the source into a new DOM. Any failure is
    // wrapped in SchemaValidationException.
    DOMResult result = new DOMResult();
    try {
      transformer.transform(source, result);
      return result.getNode();
    } catch (Exception e) {
      throw new SchemaValidationException(e);
    }
  }


  /**
   * Provides the array of the string represented locations of the schema document(s) associated to the given Element 
   * representation by the xsi:schemaLocation or xsi:noNamespaceSchemaLocation attribute. If such an attribute does
   * not exist in the given Element node, then the returned array is empty.
   * Service static method - does not affect the collectors.
   * 
   * @param e - element object to provide the associated locations of the schema document for
   * @return array of the string representations of the schema locations, or empty array if there are no such associated
   *         documents
   */
  public static String[] getAssociatedSchemaLocations(Element e) {

    // xsi:schemaLocation takes precedence; noNamespaceSchemaLocation is read only when it is
    // absent.
    if (e.hasAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation")) {
      String[] x = StringUtils.split(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation"));

      // A single token is taken as a location by itself.
      if (x.length == 1) {
        return new String[] {
                 x[0]
               };
      }
      // pairs of namespace and location, only the locations are taken
      int l = x.length / 2;
      // With an odd token count the last token is dropped. For example, "ns1 a.xsd ns2 b.xsd x"
      // gives l = 2 and returns {"a.xsd", "b.xsd"}.
      String[] r = new String[l];
      for (int i = 0; i < l; i++) {
        r[i] = x[2 * i + 1];
      }
      return r;

    } else if(e.hasAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation")) {
      return new String[] {
               e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation")
             };
    } else {
      // Returns an empty array, never null.
      return new String[0];
    }
  }


  /**
   * Provides to the external system the validation target schema object used by the last validation.
   * 
   * @return schema object last used by the validation invocation
   */
  public Schema getSchema() {
    return schema;
  }


  /**
   * Set resolver of resources, used as URIResolver which resolves resource specified with URI.
   * 
   * @param uriResolver user specified URIResolver.
   */
  public void setUriResolver(URIResolver uriResolver) {
    if (loader == null) {
      loader = new LoaderImpl();
    }
    loader.setUriResolver(uriResolver);
  }


  /**
   * Set resolver of resources, used as EntityResolver which resolves resource specified with URI (String)
   * or by InputSource.
   * 
   * @param entityResolver user specified EntityResolver.
   */
  public void setEntityResolver(EntityResolver entityResolver) {
    if (loader == null) {
      loader = new LoaderImpl();
    }
    loader.setEntityResolver(entityResolver);
  }


  /**
   * Inform the Schema Validator whether the schema document are in canonical form (including no comment nodes). 
   */
  public void setCanonicalizationProcessing(boolean canonicalizationProcessing) {
    // The setting lives in ValidationRules and stays in effect for later validate calls.
    vr.setCanonicalizationProcessing(canonicalizationProcessing);
  }


  /**
   * Provides information about the canonicalization processing used in this SchemaValidator. For more information
   * about the canonical processing, please see the {@link #setCanonicalizationProcessing(boolean)} method description.
   */
  public boolean getCanonicalizationProcessing() {
    return vr.getCanonicalizationProcessing();
  }


  /**
   * For a target of any other type, schema is not reassigned and keeps its previous value.
   */
  private void createSchema(Node xmlNode, Object schemaTargetObj) throws Exception {
    // Callers pass the document element, so this cast holds.
    Element xmlElement = (Element)xmlNode;

    if (loader == null) {
      loader = new LoaderImpl();
    }

    EntityResolver resolver = loader.getEntityResolver();
    // The instance location is the base against which relative schema locations are resolved.
    URL xmlLocation = DOM.getLocation(xmlNode);

    if (schemaTargetObj == null) { // then use the xsi:schemaLocation or xsi:noNamespaceSchemaLocation
      String[] associatedSchemas = getAssociatedSchemaLocations(xmlElement);
      schema = createSchema(xmlLocation, associatedSchemas, resolver);

    } else if(schemaTargetObj instanceof String[]) {
      schema = createSchema(xmlLocation, (String[])schemaTargetObj, resolver);
      
    } else if(schemaTargetObj instanceof String) {
      // A single location string goes through the entity resolver but is not resolved against the
      // instance location, unlike array entries.
      schema = loader.load(parseToDOM(createStreamSrc(resolver, (String)schemaTargetObj)));

    } else if(schemaTargetObj instanceof Node) {
      schema = loader.load((Node)schemaTargetObj);
    }
  }


  /**
   * The entries of xsdFiles are overwritten with their absolute forms. This includes a String[]
   * given to validate by the caller.
   */
  private Schema createSchema(URL xmlLocation, String[] xsdFiles, EntityResolver resolver) throws Exception {
    Node[] xsdNodes = new Node[xsdFiles.length];

    for (int i = 0; i < xsdFiles.length; i++) {
      // If conversion throws IOException, the original string is kept and used as is.
      try{ 
        xsdFiles[i] = URLLoader.fileOrURLToURL(xmlLocation, xsdFiles[i]).toExternalForm();
      }
      catch (IOException ioe){ 
      }

      xsdNodes[i] = parseToDOM(createStreamSrc(resolver, xsdFiles[i]));
    }
    // Locations and parsed nodes are passed in the same order, index for index.
    return loader.load(xsdFiles, xsdNodes);
  }


  private StreamSource createStreamSrc(EntityResolver resolver, String xsdFile) throws Exception {
    StreamSource result = null;

    // resolver is the loader's own entity resolver, fetched in createSchema.
    if (resolver != null) {
      InputSource inputSrc = loader.getEntityResolver().resolveEntity("", xsdFile);
      if (inputSrc == null) return new StreamSource(xsdFile);

      result = new StreamSource();
      result.setSystemId(inputSrc.getSystemId());

      // Both the byte and character streams from the InputSource are copied; the transformer uses
      // whichever is set.
      result.setInputStream(inputSrc.getByteStream());
      result.setReader(inputSrc.getCharacterStream());

    } else {
      result = new StreamSource(xsdFile);
    }
    return result;
  }

  //test main
  public static void main(String[] args) throws Exception {
    SchemaValidator validator = new SchemaValidator();
    // This test entry loads its schemas with a separate LoaderImpl and passes the Schema directly,
    // so the validator's own loader and resolvers are not used.
    validator.setCanonicalizationProcessing(true);

    String[] schemas = new String[] {
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\my-uddi_v3custody.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\soap.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\uddi_v1.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\uddi_v2.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\uddi_v2custody.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\uddi_v2replication.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\uddi_v3.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\uddi_v3custody.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\uddi_v3replication.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\was-uddi_v3custody.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\xml.xsd",
                         "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\xsd\\xmldsig-core-schema.xsd",
                       };
    LoaderImpl loader = new LoaderImpl();
    Schema schema  = loader.load(schemas);

    DOMParser parser = new DOMParser();
    Document doc = parser.parse("D:\\develop\\schema_test\\canonicalization\\scc14\\run\\in\\p_save_tmodel.xml");
    Element elem = doc.getDocumentElement();

    validator.validate(elem, schema);
    displayAugs(elem);
    System.out.println("Error : " + validator.getDescriptionOfTheFirstError());
  }

  /**
   * Walks element children depth first. The cast requires this library's ElementImpl nodes.
   */
  private static void displayAugs(Element elem) {
    System.out.println("Element : " + elem.getNodeName() + " augs : " + ((ElementImpl)elem).getAugmentationPropsAsString());
    System.out.println();

    NodeList nodeList = elem.getChildNodes();

    for (int i = 0; i < nodeList.getLength(); i++) {
      Node childNode = nodeList.item(i);

      if (childNode instanceof Element) {
        displayAugs((Element)childNode);
      }
    }
  }
}
