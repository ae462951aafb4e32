/*
 * Parses a slash-separated XPath into a list of StepObject steps. Two string forms of the path are
 * kept in step with that list: one writes each name with its namespace URI and one with its
 * prefix. The constructor splits on '/', treats an empty token as the mark of "//" so that the
 * next step gets the descendent axis, and skips '.' steps; a second "//" is rejected. Steps can
 * then be appended, removed from the end or copied from another object, and clone rebuilds a copy
 * step by step.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.util.SchemaPrefixesMapping;

import java.util.Properties;
import java.util.Vector;

class XPathObject implements Cloneable{
	static final String STEP_DELIMITER = "/";
	static final String DESCENDENT_DELIMITER = STEP_DELIMITER+STEP_DELIMITER;
	static final String CONTEXTNODE_SELECTOR=".";
	static final String EVERY_CHILD_SELECTOR = "*";
	
	static final String URI_START_IDENTIFIER = "{";
	static final String URI_END_IDENTIFIER = "}";

	/**
	 * The step list and both strings must change together; only addStep(StepObject) and
	 * removeLastStep change them.
	 */
	private Vector stepsCollector;
	private String xPathWithURIs;
	private String xPathWithoutURIs;

	XPathObject(String xPath, SchemaPrefixesMapping prefixesMapping) throws SchemaValidationException{
		this();
		init(xPath, prefixesMapping);
	}
	
	/**
	 * Tracing "./a//b": the tokens are ".", "a", "" and "b". The "." is skipped, a becomes a child
	 * step, and the empty token marks b as a descendent step.
	 */
	private void init(String xPath, SchemaPrefixesMapping prefixesMapping) throws SchemaValidationException{
		HelperTokenizer tokenizer = new HelperTokenizer(xPath);
		
		boolean meetDescendent = false;
		boolean hasDescendent = false;
		
		while(tokenizer.hasMoreTokens()){
			String stepStr = tokenizer.nextToken();
			// A second empty token throws, so ".//a//b" is rejected while "//a" yields a single
			// descendent step a.
			if(stepStr.equals("")){
				if(hasDescendent){
					throw new SchemaValidationException("XPath expression "+xPath+" is not supported by schema validation");
				}
				meetDescendent = true;
				hasDescendent = true;
				continue;
			}
			if(stepStr.equals(CONTEXTNODE_SELECTOR)){
				continue;
			}
			StepObject stepObj = new StepObject(stepStr, prefixesMapping);
			if(meetDescendent){
				stepObj.setAxisSpecifier("descendent");
				meetDescendent = false;
			}
			addStep(stepObj);
		}
	}
	
	XPathObject(){
		stepsCollector = new Vector();
		xPathWithURIs = "";
		xPathWithoutURIs = "";
	}
	
	/**
	 * Appends "/" for a child step or "//" for a descendent step, followed by the step's name in
	 * URI form or in prefix form.
	 */
	private void addStep(StepObject stepObj){
		stepsCollector.add(stepObj);
		boolean isDescendent = stepObj.getAxisSpecifier().equals("descendent");
		xPathWithURIs = xPathWithURIs + (isDescendent?DESCENDENT_DELIMITER:STEP_DELIMITER) + stepObj.getQNameWithUri();
		xPathWithoutURIs = xPathWithoutURIs + (isDescendent?DESCENDENT_DELIMITER:STEP_DELIMITER)+stepObj.getQNameWithPrefix();	
	}
	
	/**
	 * In the URI form the cut point is the last delimiter followed by '{', or by "@{" for an
	 * attribute step, so the step's URI form must begin that way. The prefix form is cut at the
	 * last "/" or "//". On an empty path, Vector.remove throws.
	 */
	private StepObject removeLastStep(){
		StepObject stepObjToRemove = (StepObject)stepsCollector.remove(stepsCollector.size()-1);
		
		String axisSpecifier = stepObjToRemove.getAxisSpecifier();
		boolean isDescendent = axisSpecifier.equals("descendent");
		boolean isAttribute = axisSpecifier.equals("attribute");
		String lastStepDelimiter = null;
		if(isDescendent){
			lastStepDelimiter = DESCENDENT_DELIMITER+URI_START_IDENTIFIER;
		}
		else{
			if(isAttribute){
				lastStepDelimiter = STEP_DELIMITER+"@"+URI_START_IDENTIFIER; 
			}
			else{
				lastStepDelimiter = STEP_DELIMITER+URI_START_IDENTIFIER;
			}
		}
		
		int indexForXPathWithURIs = xPathWithURIs.lastIndexOf(lastStepDelimiter);
		xPathWithURIs = xPathWithURIs.substring(0, indexForXPathWithURIs);
		
		int indexForXPathWithoutURIs = xPathWithoutURIs.lastIndexOf(isDescendent?DESCENDENT_DELIMITER:STEP_DELIMITER);
		xPathWithoutURIs = xPathWithoutURIs.substring(0, indexForXPathWithoutURIs);
		
		return stepObjToRemove;
	}
	
	StepObject addStep(String step, String uri){
		StepObject stepObj = new StepObject(step, uri);
		addStep(stepObj);
		return stepObj;
	}
	
	StepObject addStep(String step, SchemaPrefixesMapping prefixesMapping) throws SchemaValidationException{
		StepObject stepObj = new StepObject(step, prefixesMapping);
		addStep(stepObj);
		return stepObj;
	}
	
	StepObject removeStep(){
		return removeLastStep();
	}
	
	/**
	 * The same StepObject instances are appended, not clones, so both objects share them. The
	 * method returns this.
	 */
	XPathObject addXPathObj(XPathObject xPathObj){
		StepObject[] steps = xPathObj.getSteps();
		for(int i=0; i<steps.length; i++){
			addStep(steps[ i ]);
		}
		return this;
	}
	
	
	/**
	 * Returns a fresh array, so changing the array does not touch the list, but the StepObjects
	 * themselves are shared.
	 */
	StepObject[] getSteps(){
		StepObject[] result = new StepObject[stepsCollector.size()];
		stepsCollector.copyInto(result);
		return result;
	}

	String getXPathWithURIs(){
		return xPathWithURIs;
	}
	
	String getXPathWithoutURIs(){
		return xPathWithoutURIs;
	}
	
	/**
	 * Each step is cloned and re-added, so both path strings are rebuilt from the clones through
	 * addStep.
	 */
	public Object clone(){
		XPathObject result = new XPathObject();
		for(int i=0; i<stepsCollector.size(); i++){
			StepObject step = (StepObject)stepsCollector.get(i);
			result.addStep((StepObject)step.clone());
		}
		return result;
	}
	
	/**
	 * Splits on '/' and yields an empty token between two adjacent slashes. It skips one leading
	 * slash and drops one trailing slash.
	 */
	private class HelperTokenizer{
		private String stringToTokenize;
		
		private boolean hasMoreTokens;
		
		private int startIndex;

		private HelperTokenizer(String stringToTokenize){
			hasMoreTokens = true;
			this.stringToTokenize = stringToTokenize;
			startIndex = 0;
		}
		
		private boolean hasMoreTokens(){
			return hasMoreTokens;
		}
		
		private String nextToken(){
			String result = null;
			int endIndex = stringToTokenize.indexOf(XPathObject.STEP_DELIMITER, startIndex);
			if(endIndex<0) {
				hasMoreTokens = false;
				return stringToTokenize.substring(startIndex, stringToTokenize.length());				
			}
			else if(endIndex==stringToTokenize.length()-1){
				hasMoreTokens = false;
				return stringToTokenize.substring(startIndex, stringToTokenize.length()-1);				
			}
			// Only a slash at position 0 is skipped this way. A later "//" yields an empty token,
			// which init reads as a descendent step.
			if(startIndex==0 && endIndex==0){
				// A leading delimiter character is skipped
				startIndex = endIndex+1;
				return nextToken();
			}
			result = stringToTokenize.substring(startIndex, endIndex);
			startIndex = endIndex+1;
			return result;
		}		
	}
	
	public static void main(String[] args) throws Exception{
		Properties prefixesMapping = new Properties();
		prefixesMapping.put("prefix1", "uri1");
		prefixesMapping.put("prefix2", "uri2");
		prefixesMapping.put("prefix3", "uri3");
		prefixesMapping.put("", "uri");
	}
}
