package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.IdentityConstraintDefinition;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.util.Tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a processor of all identity constraint definitions, populated for single document instance. Each 
 * identity constraint definition is represented by a separate subprocessor. The processor is used to 
 * activate/deactivate identity constraint definition subprocessors and gather data about their executions.
 * Processing operation is performed by the contained subprocessors.
 */
class IdentityConstraintDefsProcessor {
  /**
   * Both maps are keyed by Tools.generateKey(uri, name). activate and inactivate move a processor
   * from one map to the other, so each processor sits in only one of them at a time.
   */
  protected Hashtable activeProcessors = new Hashtable();
  protected Hashtable inactiveProcessors = new Hashtable();

  /**
   * Constructor IdentityConstraintDefsProcessor(). Traverses over given identityCostrDefs and creates the identity
   * constraint definition processors, keeps them in inactive mode, so the activate(String, String, 
   * XPathObject) method has to be invoked in order to activate them. Processors are created first for key/unique
   * identity constraint definitions and for keyref identity constraint definitions whose referenced key processor
   * has already been created; the other keyref identity constraint definitions are handled after all of them.
   * 
   * @param identityCostrDefs - the identity constraint definitions to be converted into the processors
   * @param errorsCollector - collector of the possible error messages to be filled
   * @throws SchemaValidationException 
   */
  protected IdentityConstraintDefsProcessor(IdentityConstraintDefinition[] identityCostrDefs,
                                            Vector errorsCollector) throws SchemaValidationException {

    // Keyrefs whose key processor does not exist yet are held back for the second pass. This lets
    // a keyref be declared before the key it refers to.
    Vector keyrefIdentConstrDefsCollector = new Vector();

    for (int i = 0; i < identityCostrDefs.length; i++) {
      IdentityConstraintDefinition identityCostrDef = identityCostrDefs[i];
      AbstractIdentityConstraintDefProcessor processor = null;
  
      if (identityCostrDef.isIdentityConstraintCategoryKey()) {
        processor = new KeyIdentityConstraintDefProcessor(identityCostrDef, errorsCollector);
  
      } else if(identityCostrDef.isIdentityConstraintCategoryUnique()) {
        processor = new UniqueIdentityConstraintDefProcessor(identityCostrDef, errorsCollector);

      } else {  
        // Anything that is neither key nor unique is handled as a keyref. The lookup searches only
        // inactiveProcessors, which at this point holds every processor built so far.
        IdentityConstraintDefinition referedKeyIdentityConstDef = identityCostrDef.getReferencedKey();
        KeyIdentityConstraintDefProcessor referedKeyIdentityCostrDefProcessor = (KeyIdentityConstraintDefProcessor)
                            inactiveProcessors.get(Tools.generateKey(referedKeyIdentityConstDef.getTargetNamespace(),
                                                                                      referedKeyIdentityConstDef.getName()));
        if(referedKeyIdentityCostrDefProcessor != null) {
          processor = new KeyrefIdentityConstraintDefProcessor(identityCostrDef,
                                                               referedKeyIdentityCostrDefProcessor, errorsCollector);
        } else {
          keyrefIdentConstrDefsCollector.add(identityCostrDef);
        }
      }
      // A null processor means the keyref definition was deferred to the second pass.
      if(processor != null) {
        inactiveProcessors.put(Tools.generateKey(processor.uri,processor.name), processor);
      }
    }

    // By now every key and unique processor has been created, so the referenced key is looked up
    // once more.
    for(int i = 0; i < keyrefIdentConstrDefsCollector.size(); i++) {
      IdentityConstraintDefinition keyrefIdentityCostrDef = (IdentityConstraintDefinition)keyrefIdentConstrDefsCollector.get(i);
      IdentityConstraintDefinition referedKeyIdentityConstDef = keyrefIdentityCostrDef.getReferencedKey();
      KeyIdentityConstraintDefProcessor referedKeyIdentityCostrDefProcessor = (KeyIdentityConstraintDefProcessor)
                    inactiveProcessors.get(Tools.generateKey(referedKeyIdentityConstDef.getTargetNamespace(),
                                                                              referedKeyIdentityConstDef.getName()));
      KeyrefIdentityConstraintDefProcessor processor = new KeyrefIdentityConstraintDefProcessor(keyrefIdentityCostrDef,
                                                           referedKeyIdentityCostrDefProcessor, errorsCollector);

      inactiveProcessors.put(Tools.generateKey(processor.uri,processor.name), processor);
    }
  }


  /**
   * Activates the inactive identity constraint processor with given uri and name, if there is such. The context
   * xpath object is set to the processor and it is moved to the group of active processors.
   * 
   * @param uri - uri of the target namespace of the identity constraint to be activated
   * @param name - name of the identity constraint to be activated
   * @param xPathObj - context representation information
   */
  protected void activate(String uri, String name, XPathObject xPathObj) {
    // The key must be built exactly as in the constructor, or the lookup misses.
    String key = Tools.generateKey(uri, name);
    AbstractIdentityConstraintDefProcessor processor = (AbstractIdentityConstraintDefProcessor)inactiveProcessors.get(key);
    
    // An unknown name, or one that is already active, is ignored. The context xpath object is set
    // only when a processor moves to the active group.
    if (processor != null) {
      inactiveProcessors.remove(key);
      processor.setContextXPathObject(xPathObj);
      activeProcessors.put(key, processor);
    }
  }


  /**
   * Inactivates the identity constraint processor with given uri and name. If there is such an active processor then it
   * is removed from the group of active subprocessors, and put in the group of inactive ones.
   * 
   * @param uri - uri of the target namespace of the identity constraint to be inactivated
   * @param name - name of the identity constraint to be inactivated
   */
  protected void inactivate(String uri, String name) {
    String key = Tools.generateKey(uri, name);
    AbstractIdentityConstraintDefProcessor processor = (AbstractIdentityConstraintDefProcessor)activeProcessors.get(key);
    
    // Nothing collected by the processor is dropped here. process() later checks the inactive
    // group, so a processor must be inactivated for its data to be checked.
    if (processor != null) {
      activeProcessors.remove(key);
      inactiveProcessors.put(key, processor);
    }
  }


  /**
   * Adds an element structure built from the given type, value and xPathObj (cloned for each processor)
   * to all active identity constraint definition processors.
   * 
   * @param simpleTypeDef - the simple type definition of the value
   * @param value - value representation
   * @param xPathObj - value context information representation (represents the value location)
   * @param isNillable - true when the value is declared as nillable
   */
  protected void addStructure(SimpleTypeDefinition simpleTypeDef, String value,
                              XPathObject xPathObj, boolean isNillable) {

    // Each active processor gets its own ElementStructure around a separate clone of xPathObj.
    // Later changes to the caller's object therefore do not reach the structures already stored.
    for (Enumeration enumeration = activeProcessors.elements();enumeration.hasMoreElements();) {
      AbstractIdentityConstraintDefProcessor processor = (AbstractIdentityConstraintDefProcessor)enumeration.nextElement();
      processor.addStructure(new ElementStructure(simpleTypeDef, value, (XPathObject)xPathObj.clone(), isNillable));
    }
  }


  /**
   * Runs the processing operation over all of the inactive processors. 
   * 
   * @return true in case all inactive processors recognize their values as valid, otherwise returns false.
   */
  protected boolean process() {
    // Processors that are still active are not checked.
    return process(inactiveProcessors);
  }


  /**
   * Runs the processing operation over given group of identity constraints.
   */
  private boolean process(Hashtable collector) {
    // The first failing processor ends the loop and the rest are not run. The Hashtable
    // enumeration order is unspecified, so which failure is reported is not fixed.
    for(Enumeration enumeration = collector.elements(); enumeration.hasMoreElements();) {
      AbstractIdentityConstraintDefProcessor processor = (AbstractIdentityConstraintDefProcessor)enumeration.nextElement();
      if(!processor.process()) {
        return false;
      }
    }
    
    return true;
  }
}
