/*
 * A state in the matching automaton built by XPathDisperser. It maps an element name, or the
 * ANY_NAME wildcard key, to the next state.
 */
package com.sap.engine.lib.schema.validator;

import java.util.Enumeration;
import java.util.Hashtable;

class XPathDispState {
	
	static final String ANY_NAME = "XPathDispState.Any.Name";
	
	private Hashtable statesCollector;
	
	XPathDispState(){
		statesCollector = new Hashtable();
	}
	
	void add(String key, XPathDispState nextState){
		statesCollector.put(key, nextState);
	}
	
	Hashtable getStates(){
		return statesCollector;
	}
	
	/**
	 * States are identified by hashCode, so each transition prints as a key and a numeric id.
	 */
	public String toString(){
		Enumeration keys = statesCollector.keys();
		String result = hashCode() + " ";
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			result = result + "[" + key + "->" + statesCollector.get(key).hashCode() + "]" + "  ";
		}
		return result;
	}
}
