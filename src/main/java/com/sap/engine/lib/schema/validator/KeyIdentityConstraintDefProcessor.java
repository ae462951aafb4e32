package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.IdentityConstraintDefinition;
import com.sap.engine.lib.xml.dom.DOM;

import java.util.Vector;

/**
 * Represents a processor for key identity constraints, derived from the abstract identity constraint processor. Handles
 * the operation of processing on the elements (as fields representations) added to the identity constraint processor. 
 * The processor works under the assumption that all represented structures have to be unique and to be present.
 */
class KeyIdentityConstraintDefProcessor extends AbstractIdentityConstraintDefProcessor {
  /**
   * The structures of ended scopes of this key, kept while an active keyref refers to it: XML Schema carries
   * a key's node table up to the ancestors of the element that declares it.
   */
  Vector carriedStructures = new Vector();

  /**
   * Constructor KeyIdentityConstraintDefProcessor(). Uses the abstract identity constraint processor to be constructed.
   */  
  KeyIdentityConstraintDefProcessor(IdentityConstraintDefinition identityConstrDef,
                                    Vector errorsCollector) throws SchemaValidationException {
    super(identityConstrDef, errorsCollector);
  }


  /**
   * Runs the processing operation. In case a value in the collected elements is nillable, no more processing is done,
   * appropriate error is put to the errors collector. In case there is at least one, set of fields of the key is 
   * missed (not initialized), appropriate error is stored in the errors collector. Then all the structured elements,
   * represented each as set of fields, are compared to check their uniqueness.
   */
  public boolean process() {
    // Each structure is compared only with the ones after it, so n structures take n(n-1)/2
    // matches (4 structures need 6). The method returns at the first error, so it adds at most one
    // message.
    for (int i = 0; i < fieldsMappingStrsCollector.size(); i++) {
      FieldsMappingStructure structure = (FieldsMappingStructure)fieldsMappingStrsCollector.get(i);

      for (int j = 0; j < structure.structures.length; j++) {
        // A nillable field fails the whole key, even if it carries a value.
        if (structure.structures[j].isNillable) {
          errorsCollector.add("Element \'" +
                              structure.structures[j].xPathObj.getXPathWithoutURIs() +
                              "\' is match to selector xpath of key identity constraint definition with uri : " +
                              this.uri + " and name : " + this.name + ", but is declared as nillable.");
          return false;
        }
      }
      // isInitialized() false means at least one field of this combination was never set.
      if (!structure.isInitialized()) {
        errorsCollector.add("The combination of the elements, which are represented by the key identity constraint definition " +
                            DOM.toXPath(identityConstrDef.getAssociatedDOMNode()) + " has to be present.");
        return false;
      }

      for (int j = i + 1; j < fieldsMappingStrsCollector.size(); j++) {
        FieldsMappingStructure structureToMatch = (FieldsMappingStructure)fieldsMappingStrsCollector.get(j);

        // The later structure is checked here as well, so no comparison runs against an incomplete
        // combination.
        if (!structureToMatch.isInitialized()) {
          errorsCollector.add("The combination of the elements, which are represented by the key identity constraint definition " +
                              DOM.toXPath(identityConstrDef.getAssociatedDOMNode()) + " has to be present.");
          return false;
        }
        // A match means two selected elements share the same key values. The message names the
        // later one of the pair.
        if (structure.match(structureToMatch)) {
          errorsCollector.add("The combination of the elements " + structureToMatch.getXPathsRepresentation() +
                              " with values " + structureToMatch.getValuesRepresentation() + " has to be unique.");
          return false;
        }
      }
    }
    return true;
  }


  /**
   * Determines whether the given structure matches one of the structures stored in this key identity 
   * constraint definition processor.
   * 
   * @param structureToContain - fields mapping structure to be checked for containing, against the contained ones
   * @return true if the given structure is initialized and matches to at least one of the initialized 
   *         structures of this processor, else returns false
   */
  boolean contains(FieldsMappingStructure structureToContain) {

    // An incomplete combination never matches. Incomplete stored structures are skipped too.
    if (!structureToContain.isInitialized()) {
      return false;
    }
    Vector structures = new Vector(carriedStructures);
    structures.addAll(fieldsMappingStrsCollector);
    for (int i = 0; i < structures.size(); i++) {
      FieldsMappingStructure structure = (FieldsMappingStructure)structures.get(i);
      if (structure.isInitialized() &&
          structureToContain.match(structure)) {
        return true;
      }
    }
    return false;
  }
}
