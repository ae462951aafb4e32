/*
 * Holds one validation trace entry: the constructor sets the description and outcome and leaves
 * location null.
 */
package com.sap.engine.lib.schema.validator;

public final class TraceStep {
  public String description;
  public String outcome;
  public String location;
  
  public TraceStep(String description, String outcome){
    this.description=description;
    this.outcome=outcome;
    this.location=null;
  }
}
