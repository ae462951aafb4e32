/*
 * Turns the selector and field xpaths of one identity constraint into XPathDisperser automata and,
 * within one scope, pairs each selected node with the nodes its fields match. The caller starts a
 * scope with setContextXPathObject, which records the depth of the declaring element and drops
 * earlier results. It then feeds nodes in document order to addStructure and finally calls
 * process, which subclasses implement over fieldsMappingStrsCollector. The selector sees only the
 * steps below the context and fields only the steps below their selected node, so the same
 * automata serve every occurrence of the declaring element.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.IdentityConstraintDefinition;
import com.sap.engine.lib.schema.util.SchemaPrefixesMapping;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Base of the identity constraint definition processors. Matches the element structures added within the
 * scope of the constraint against its selector and fields, and collects one fields mapping structure per
 * selected element in fieldsMappingStrsCollector; process() checks them.
 */
abstract class AbstractIdentityConstraintDefProcessor {
  protected String uri;
  protected String name;
  protected IdentityConstraintDefinition identityConstrDef;
  protected Vector errorsCollector;
  /**
   * Shared with the subclasses and with ValidationRules, which copies it into a key's carried
   * structures or clears it once a scope has been processed.
   */
  protected Vector fieldsMappingStrsCollector = new Vector();

  /**
   * One disperser per "|" branch of the selector; fieldsDispersers holds the same for each field,
   * in field order.
   */
  private XPathDisperser[] selectorDispersers;
  private XPathDisperser[][] fieldsDispersers;
  /**
   * Number of steps in the path of the declaring element; the selector is matched only against the
   * steps after them.
   */
  private int contextStepsCount;

  /**
   * Constructor AbstractIdentityConstraintDefProcessor(). Reads the selector and field xpaths of the given
   * identity constraint definition, each a union of paths separated by "|".
   * 
   * @param identityConstrDef - identity constraint definition represented by this processor
   * @param errorsCollector - collector of possible error messages to be filled
   * @throws SchemaValidationException - if an xpath is not supported
   */
  AbstractIdentityConstraintDefProcessor(IdentityConstraintDefinition identityConstrDef,
                                         Vector errorsCollector) throws SchemaValidationException {
    this.identityConstrDef = identityConstrDef;
    this.errorsCollector = errorsCollector;
    uri = identityConstrDef.getTargetNamespace();
    name = identityConstrDef.getName();
    // Prefixes in the xpaths are resolved against the declarations in scope at the schema element
    // of the constraint.
    SchemaPrefixesMapping prefixesMapping = new SchemaPrefixesMapping((Element)identityConstrDef.getAssociatedDOMNode());
    selectorDispersers = createDispersers(identityConstrDef.getSelector(), prefixesMapping);
    String[] fields = identityConstrDef.getFieldsArray();
    fieldsDispersers = new XPathDisperser[fields.length][];
    for (int i = 0; i < fields.length; i++) {
      fieldsDispersers[i] = createDispersers(fields[i], prefixesMapping);
    }
  }

  private XPathDisperser[] createDispersers(String xPath, SchemaPrefixesMapping prefixesMapping) throws SchemaValidationException {
    // A path without "|" gives a single branch; "a | b/c" gives "a " and " b/c", which are trimmed
    // before parsing.
    String[] paths = xPath.split("\\|");
    XPathDisperser[] result = new XPathDisperser[paths.length];
    try {
      for (int i = 0; i < paths.length; i++) {
        result[i] = new XPathDisperser(new XPathObject(paths[i].trim(), prefixesMapping));
      }
    } catch (SchemaValidationException e) {
      // The new message names the whole xpath and the constraint, and the original fault survives
      // only as message text.
      throw new SchemaValidationException("XPath expression " + xPath + " of identity constraint definition with uri : " +
                                          uri + " and name : " + name + " is not supported. " + e.getMessage());
    }
    return result;
  }

  /**
   * Starts a new scope at the element with the given location, which declares the identity constraint.
   */
  void setContextXPathObject(XPathObject contextXPathObj) {
    contextStepsCount = contextXPathObj.getSteps().length;
    // Selections of an earlier scope are dropped here, so process must run before the next scope
    // starts.
    fieldsMappingStrsCollector.clear();
  }

  /**
   * Adds an element or attribute of the scope, in document order. If it is selected, a new fields mapping
   * structure is started; if it matches a field relative to the last selected element that contains it,
   * it becomes that field of the element.
   */
  void addStructure(ElementStructure structure) {
    StepObject[] steps = structure.xPathObj.getSteps();
    // A node can be selected and also be a field of an earlier selection; the loop below decides
    // the latter.
    if (match(selectorDispersers, steps, contextStepsCount)) {
      fieldsMappingStrsCollector.add(new FieldsMappingStructure(fieldsDispersers.length, structure.xPathObj));
    }
    // The trailing delimiter makes the prefix test work on whole steps: a node at "/x/ab" is not
    // taken as lying inside a selection at "/x/a".
    String xPath = structure.xPathObj.getXPathWithURIs() + XPathObject.STEP_DELIMITER;
    // Selections are added in document order, so the newest one containing the node is its
    // innermost selected ancestor-or-self; the node is matched against that one only, and the
    // method returns after it.
    for (int i = fieldsMappingStrsCollector.size() - 1; i >= 0; i--) {
      FieldsMappingStructure selected = (FieldsMappingStructure)fieldsMappingStrsCollector.get(i);
      String selectedXPath = selected.xPathObj.getXPathWithURIs();
      if (xPath.startsWith(selectedXPath) && xPath.startsWith(XPathObject.STEP_DELIMITER, selectedXPath.length())) {
        for (int j = 0; j < fieldsDispersers.length; j++) {
          if (!match(fieldsDispersers[j], steps, selected.xPathObj.getSteps().length)) {
            continue;
          }
          // A field may match at most one node per selected element; a second match is reported
          // and the first one is kept.
          if (selected.structures[j] != FieldsMappingStructure.MISSING) {
            errorsCollector.add("Field " + identityConstrDef.getFieldsArray()[j] + " of identity constraint definition with uri : " +
                                uri + " and name : " + name + " matches more than one node of " + selected.xPathObj.getXPathWithoutURIs() + ".");
          } else {
            selected.structures[j] = structure;
          }
        }
        return;
      }
    }
  }

  /**
   * True when the steps from the given start are matched by one of the dispersers, an attribute step only by
   * a path that ends with an attribute step.
   */
  private static boolean match(XPathDisperser[] dispersers, StepObject[] steps, int start) {
    for (int i = 0; i < dispersers.length; i++) {
      StepObject[] xPathSteps = dispersers[i].xPathObj.getSteps();
      // A path with no steps matches only when no steps are left, which lets a field select its
      // selected node itself; a path with steps never matches zero steps.
      if (xPathSteps.length == 0 || start == steps.length) {
        if (xPathSteps.length == 0 && start == steps.length) {
          return true;
        }
        continue;
      }
      // Attribute paths match only attributes and element paths only elements, judged by the last
      // step of each before the automaton runs.
      boolean matched = isAttribute(xPathSteps[xPathSteps.length - 1]) == isAttribute(steps[steps.length - 1]);
      // Each disperser keeps state between calls, so it is reset before every attempt.
      dispersers[i].reset();
      // Feeds the remaining step names in order; the first name that is refused stops the run.
      for (int j = start; matched && j < steps.length; j++) {
        matched = dispersers[i].switchState(steps[j].getQNameWithoutPosition());
      }
      if (matched && dispersers[i].isInFinalState()) {
        return true;
      }
    }
    return false;
  }

  private static boolean isAttribute(StepObject step) {
    // Schema steps and instance steps both put "@" in front of attribute names in getQNameWithUri.
    return step.getQNameWithUri().startsWith("@");
  }

  abstract boolean process();
}
