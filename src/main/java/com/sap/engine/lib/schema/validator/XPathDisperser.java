/*
 * Turns the steps of an XPathObject into a graph of XPathDispState states and tracks a current
 * state as element names are fed in one at a time. init links one new state per step under the
 * step's name. A descendent step adds wildcard loops so that any names in between are absorbed.
 * switchState advances on each name, isInFinalState reports whether the whole path has been
 * matched, and reset returns to the start for the next walk.
 */
package com.sap.engine.lib.schema.validator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class XPathDisperser {

	protected XPathObject xPathObj;

	private XPathDispState firstState;
	private XPathDispState lastState;
	private XPathDispState currentState;

	XPathDisperser(XPathObject xPathObj){
		this.xPathObj = xPathObj;
		init(xPathObj);
	}

	private void init(XPathObject xPathObj){
		firstState = new XPathDispState();
		currentState = firstState;
		
		StepObject[] steps = xPathObj.getSteps();
		XPathDispState hlpState = firstState;
		XPathDispState newState = null;
		XPathDispState beforeDescendentState = null;
		XPathDispState descendentState = null;
		String descendentNodeTest = null;
		
		for(int i=0; i<steps.length; i++){
			StepObject step = steps[ i ];
			String axisSpecifier = step.getAxisSpecifier();
			String qName = step.getQNameWithoutPosition();
			newState = new XPathDispState();
			
			// if the current state is descendent
			if(axisSpecifier.equals("descendent")){
				hlpState.add(XPathDispState.ANY_NAME, hlpState);
				beforeDescendentState = hlpState;
				descendentState = newState;
				descendentNodeTest = qName;
			}
			hlpState.add(qName, newState);
			// if the previous state is descendent
			if(descendentState != null){
				newState.add(XPathDispState.ANY_NAME, beforeDescendentState);
				newState.add(descendentNodeTest, descendentState);
			}
			hlpState = newState;
		}
		
		// With no steps, lastState stays null, so isInFinalState is never true.
		lastState = newState;
	}
	
	/**
	 * An exact name takes priority over the ANY_NAME wildcard. Returning false leaves currentState
	 * unchanged.
	 */
	boolean switchState(String qName){
		Hashtable states = currentState.getStates();
		if(states.containsKey(qName)){
			currentState = (XPathDispState)states.get(qName);
			return true;
		}
		else if(states.containsKey(XPathDispState.ANY_NAME)){
			currentState = (XPathDispState)states.get(XPathDispState.ANY_NAME);
			return true;
		}
		return false;
	}
	
	/**
	 * Compares states by identity with the state created for the last step.
	 */
	boolean isInFinalState(){
		return currentState == lastState;
	}
	
	void display(){
		display(firstState, new Vector());
		System.out.println("LastState : "+lastState);
	}
	
	/**
	 * displayedStates stops the recursion at states already printed, which matters because
	 * descendent steps create cycles.
	 */
	private void display(XPathDispState state, Vector displayedStates){
		System.out.println(state);
		System.out.println();
		displayedStates.add(state);
		Hashtable statesMapping = state.getStates();
		Enumeration states = statesMapping.elements();
		XPathDispState stateToDisplay;
		while(states.hasMoreElements()){
			stateToDisplay = (XPathDispState)states.nextElement();
			if(!displayedStates.contains(stateToDisplay)){
				display(stateToDisplay, displayedStates);
			}
		}
	}
	
	void reset(){
		currentState = firstState;
	}
	
	public static void main(String[] args) throws Exception{
	}
	
}
