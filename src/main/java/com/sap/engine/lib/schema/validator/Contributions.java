/*
 * Collects the PSVI items of one validation in two lists, properties and faults, which
 * getPSVIItems returns properties first; clear must run between validations, or items pile up.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.xml.dom.ElementImpl;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The PSVI contributions of one validation: the properties of the validated elements and the
 * faults, each as a PSVIItem.
 */
class Contributions {
  private Vector properties = new Vector();
  private Vector faults = new Vector();

  Contributions(SchemaValidator validator) {
  }

  void clear() {
    properties.clear();
    faults.clear();
  }

  /**
   * Adds the properties, then the faults, each group in the order found.
   */
  void getPSVIItems(Vector v) {
    v.addAll(properties);
    v.addAll(faults);
  }

  /**
   * ValidationRules reads this count before and after a step to tell whether the step added
   * faults.
   */
  int getFaultsCount() {
    return faults.size();
  }

  void addFault(String message, Node location) {
    faults.add(new PSVIItem(message, location, true));
  }

  /**
   * Records a PSVI property of the element, also as its augmentation when it is an ElementImpl.
   */
  void addProperty(Element element, String name, String value) {
    // Property items hold "name=value", so a validity of valid is kept as "validity=valid".
    properties.add(new PSVIItem(name + "=" + value, element, false));
    if (element instanceof ElementImpl) {
      ((ElementImpl)element).addAugmentationProp(name, value);
    }
  }
}
