package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.IdentityConstraintDefinition;
import com.sap.engine.lib.xml.dom.DOM;

import java.util.Vector;

/**
 * Represents a processor for keyref identity constraints, derived from the abstract identity constraint
 * processor. Handles the operation of processing on the fields (field xpaths representation) added to 
 * the processor. Introduces an additional field to store the referenced key identity constraint processor, given
 * to the constructor as argument, which is checked for containing each of the collected structures.
 */
class KeyrefIdentityConstraintDefProcessor extends AbstractIdentityConstraintDefProcessor {
  /**
   * Possibly shared with other keyrefs to the same key. contains() reads the key's structures as
   * collected when process() runs.
   */
  private KeyIdentityConstraintDefProcessor keyIdentityConstraintDefProcessor;

  /**
   * Constructor KeyrefIdentityConstraintDefProcessor(). Uses the abstract identity constraint processor to be constructed,
   * it gains an additional argument - a key identity constraint processor to be set into the internal field, which is
   * used as target for the referring operation.
   * 
   * @param identityconstraintDef - identity constraint definition represented by this identity constraint processor
   * @param keyIdentityConstraintDefProcessor - key identity constraint processor will be set as target for referring
   * @param errorsCollector - collector of possible error messages to be filled
   * @throws SchemaValidationException 
   */  
  KeyrefIdentityConstraintDefProcessor(IdentityConstraintDefinition identityconstraintDef,
                                       KeyIdentityConstraintDefProcessor keyIdentityConstraintDefProcessor,
                                       Vector errorsCollector) throws SchemaValidationException {
    super(identityconstraintDef, errorsCollector);
    this.keyIdentityConstraintDefProcessor = keyIdentityConstraintDefProcessor;
  }


  /**
   * Runs the processing operations under assumption that all the represented elements have to be present, and
   * checks each if it matches to any element of the referenced key identity constraint definition processor. 
   */
  protected boolean process() {

    // The loop stops at the first failure, so at most one message is added.
    for (int i = 0;i < fieldsMappingStrsCollector.size(); i++) {
      FieldsMappingStructure structure = (FieldsMappingStructure)fieldsMappingStrsCollector.get(i);

      // Unlike the key processor, there is no nillable check here; only completeness and
      // membership are checked.
      if (!structure.isInitialized()) {
        errorsCollector.add("The combination of the elements, which are represented by the keyref identity constraint definition " +
                            DOM.toXPath(identityConstrDef.getAssociatedDOMNode()) + " has to be present.");
        return false;
      }
      // contains() also returns false when the combination is incomplete, but that case has
      // already been reported above.
      if (!keyIdentityConstraintDefProcessor.contains(structure)) {
        errorsCollector.add("Combination of the elements " + structure.getXPathsRepresentation() +
                              " with values " + structure.getValuesRepresentation() +
                              " does not match with any of combinations of the elements selected by the referenced key of keyref identity constraint definition " +
                              DOM.toXPath(keyIdentityConstraintDefProcessor.identityConstrDef.getAssociatedDOMNode()) + ".");
        return false;
      }
    }
    return true;
  }
}
