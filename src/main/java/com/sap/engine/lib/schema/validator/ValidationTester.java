/*
 * Validates one fixed XML file with the library's SAXParser against UDDI, SOAP and XML-namespace
 * schemas read from hard-coded local paths. main builds a parser with validation, namespaces and
 * schema validation enabled and gives it an external schema location list. It also loads the same
 * schema files through LoaderImpl into a Schema object and passes that object to the parser as a
 * property before parsing. TesterHandler is both the error handler and the entity resolver: any
 * error aborts the parse, and .xsd references are served from local files.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.components.impl0.LoaderImpl;
import com.sap.engine.lib.xml.parser.SAXParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidationTester {

	/**
	 * Each entry of schemas is already a "namespace location" pair, so joining the entries with
	 * spaces gives the alternating namespace and location tokens that the external-schemaLocation
	 * property reads.
	 */
	private SAXParser getValidationParser(String[] schemas) throws Exception{
		SAXParser parser = new SAXParser();
		TesterHandler handler = new TesterHandler();
		parser.setErrorHandler(handler);
		parser.setEntityResolver(handler);
		
		parser.setFeature("http://xml.org/sax/features/validation",true);
		parser.setFeature("http://xml.org/sax/features/namespaces",true);
		parser.setFeature("http://apache.org/xml/features/validation/schema",true);
		if(schemas != null){
			String schemasStr = new String();
			for(int i=0; i<schemas.length; i++){
				schemasStr = schemasStr + schemas[ i ]+" ";
			}
			schemasStr.trim();
			parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", schemasStr);
		}
		return parser;
	}
	
  public static void main(String[] args) throws Exception {
  	ValidationTester tester = new ValidationTester();
  	String[] schemas = {
  		"urn:uddi-org:repl D:\\develop\\schema_test\\UDDI\\uddi_v2replication.xsd",
  		"urn:uddi-org:api_v2 D:\\develop\\schema_test\\UDDI\\uddi_v2.xsd",
  		"http://schemas.xmlsoap.org/soap/envelope/ D:\\develop\\schema_test\\UDDI\\soap.xsd",
  		"http://www.w3.org/XML/1998/namespace D:\\develop\\schema_test\\UDDI\\xml.xsd",
  		"urn:uddi-org:api D:\\develop\\schema_test\\UDDI\\uddi_v1.xsd"
  	};

  	// The same files as in schemas but without namespaces, because LoaderImpl takes plain streams.
  	String[] schemaLocations = {
  	 "D:\\develop\\schema_test\\UDDI\\uddi_v2replication.xsd",
   	 "D:\\develop\\schema_test\\UDDI\\uddi_v2.xsd",
   	 "D:\\develop\\schema_test\\UDDI\\soap.xsd",
   	 "D:\\develop\\schema_test\\UDDI\\xml.xsd",
   	 "D:\\develop\\schema_test\\UDDI\\uddi_v1.xsd"
  	};
  	
  	SAXParser parser = tester.getValidationParser(schemas);
  	LoaderImpl loader = new LoaderImpl();
  	StreamSource[] sources = new StreamSource[schemaLocations.length];
  	for(int i=0; i<sources.length; i++){
  		sources[i] = new StreamSource(new FileInputStream(schemaLocations[i]));
  	}
  	Schema schema = loader.load(sources);
  	// Hands the preloaded Schema object to the parser alongside the schema location list set in
  	// getValidationParser.
  	parser.setProperty("http://apache.org/xml/properties/schema/schemaObject", schema);
  	parser.parse("D:\\develop\\schema_test\\UDDI\\savebasetmodelsv2.xml");
  	System.out.println("Validated!!!");
	}
	
	
	private static class TesterHandler extends DefaultHandler{
		
		private static final String DESTINATION_DIR = "D:\\develop\\schema_test\\UDDI";
		private static final String HTTP_IDENTIFIER = "http:";
		private static final String FILE_IDENTIFIER = "file:";
		
		/**
		 * Rethrowing makes the first recoverable validation error stop the parse with that
		 * exception; fatalError takes the same path.
		 */
		public void error(SAXParseException ex) throws SAXException {
      throw ex;
		}
		
    public void fatalError(SAXParseException e) throws SAXException {
      error(e);
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException{
      if (!systemId.endsWith(".xsd")) return null;
      
      if(systemId.startsWith(HTTP_IDENTIFIER)){
      	// get the schemaName: uddi_v1.xsd, uddi_v2replication.xsd etc.
      	String schemaName = systemId.substring(systemId.lastIndexOf("/")+1);
      	systemId = DESTINATION_DIR + File.separator + schemaName;
      }
      
      InputStream inputStream = null;
      // file: identifiers are opened as URLs, and anything else, including a redirected http:
      // name, is opened as a plain file path.
      if(systemId.startsWith(FILE_IDENTIFIER)){
	      try{
		      URL url = new URL(systemId);
		      inputStream = url.openStream();
	      }
	      catch (Exception exc){
	  	    exc.printStackTrace();
	  	    return null;
	      }
      }
      else{
    	  try{
    		  inputStream = new FileInputStream(systemId);
    	  }
    	  catch(IOException ioExc){
    		  ioExc.printStackTrace();
    		  return null;
    	  }
      }
      
      return new InputSource(inputStream);
    }
	}
	
}
