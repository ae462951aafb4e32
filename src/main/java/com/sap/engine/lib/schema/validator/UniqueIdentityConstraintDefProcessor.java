/*
 * Enforces a unique identity constraint by comparing every pair of initialized field-mapping
 * structures collected by the base class. The first matching pair adds one message to the shared
 * errors vector and makes process return false.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.IdentityConstraintDefinition;

import java.util.Vector;

class UniqueIdentityConstraintDefProcessor extends AbstractIdentityConstraintDefProcessor {

	UniqueIdentityConstraintDefProcessor(IdentityConstraintDefinition identityConstrDef, Vector errorsCollector) throws SchemaValidationException{
		super(identityConstrDef, errorsCollector);
	}
	
	public boolean process(){
		// Each i is paired only with later j, so the outer loop stops one before the end. With
		// three structures the pairs are (0,1), (0,2) and (1,2). Uninitialized structures are
		// skipped on both sides of a pair.
		for(int i=0; i<fieldsMappingStrsCollector.size()-1; i++){
			FieldsMappingStructure structure = (FieldsMappingStructure)fieldsMappingStrsCollector.get(i);
			if(!structure.isInitialized()){
				continue;
			}
			for(int j=i+1; j<fieldsMappingStrsCollector.size(); j++){
				FieldsMappingStructure structureToMatch = (FieldsMappingStructure)fieldsMappingStrsCollector.get(j);
				if(structureToMatch.isInitialized()){
					if(structure.match(structureToMatch)){
						errorsCollector.add("The combination of the elements "+structureToMatch.getXPathsRepresentation()+" with values "+	structureToMatch.getValuesRepresentation()+" has to be unique.");
						return false;
					}
				}
			}
		}
		return true;
	}
}
