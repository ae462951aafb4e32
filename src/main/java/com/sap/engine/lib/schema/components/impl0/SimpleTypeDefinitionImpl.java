package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.Facet;
import com.sap.engine.lib.schema.components.FundamentalFacets;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.components.TypeDefinitionBase;
import com.sap.engine.lib.schema.util.Tools;

import java.util.Vector;

/**
 * Implementation of SimpleTypeDefinition.
 */
public class SimpleTypeDefinitionImpl
       extends TypeDefinitionBaseImpl
       implements SimpleTypeDefinition
{
  protected boolean
          isFinalExtension,
          isFinalRestriction,
          isFinalList,
          isFinalUnion;
  protected int variety;
  protected SimpleTypeDefinition primitiveTypeDefinition;
  protected SimpleTypeDefinition itemTypeDefinition;
  protected Vector memberTypeDefinitions;
  protected Vector facets = new Vector();
  protected FundamentalFacets ff;
  protected boolean isPrimitive = false;

  /**
   * A variety stays UNKNOWN (0) until accept receives a base, item or member type.
   */
  protected static final int
    UNKNOWN = 0,
    ATOMIC = 1,
    LIST = 2,
    UNION = 3;

  protected SimpleTypeDefinitionImpl(){
  }
  public  int getTypeOfComponent(){
    return 2;
  }

  ////////////////////// Methods of
  ////////////////////// com.sap.engine.lib.schema.components.SimpleTypeDefinition

  // From TypeDefinitionBase:
  public TypeDefinitionBase getBaseTypeDefinition(){
    return baseTypeDefinition;
  }
  public SimpleTypeDefinition getBaseTypeDefinitionSimple(){
    return (SimpleTypeDefinition) baseTypeDefinition;
  }

  public boolean isFinalExtension(){
    return isFinalExtension;
  }
  public boolean isFinalList(){
    return isFinalList;
  }
  public boolean isFinalRestriction(){
    return isFinalRestriction;
  }
  public boolean isFinalUnion(){
    return isFinalUnion;
  }

  public boolean isVarietyAtomic(){
    return variety == ATOMIC;
  } // must be resolved
  public boolean isVarietyList(){
    return variety == LIST;
  }
  public boolean isVarietyUnion(){
    return variety == UNION;
  }

  // If builtin then return itself
  public SimpleTypeDefinition getPrimitiveTypeDefinition(){
    // Walks the base chain up to the first built-in type. Returns null if the chain ends without
    // reaching one.
    if (isBuiltIn()) return this;
    else if (getBaseTypeDefinitionSimple() != null) return getBaseTypeDefinitionSimple().getPrimitiveTypeDefinition();
    else return null;
  }
  public SimpleTypeDefinition getItemTypeDefinition(){
    return itemTypeDefinition;
  }
  public void getMemberTypeDefinitions(Vector v){
    // memberTypeDefinitions is only allocated when a union base type is accepted.
    v.addAll(memberTypeDefinitions);
  }

  public void getFacets(Vector v){
    v.addAll(facets);
  }
  public Facet[] getFacetsArray(){
    Vector v = new Vector();
    getFacets(v);
    return (Facet[]) v.toArray(new Facet[0]);
  }

  private static final int HPF_UNKNOWN = 0;
  private static final int HPF_TRUE = 1;
  private static final int HPF_FALSE = 2;
  /**
   * Tri-state cache: the value is computed on the first call and never recomputed. It assumes the
   * base type and facets no longer change after that.
   */
  private int hasPatternFacets = HPF_UNKNOWN;
  public boolean hasPatternFacets(){
    if (hasPatternFacets == HPF_UNKNOWN) {
      // A pattern facet anywhere up the base chain counts, not just this type's own facets.
      if (
        baseTypeDefinition != null &&
        ((SimpleTypeDefinition) baseTypeDefinition).hasPatternFacets()
      ) hasPatternFacets = HPF_TRUE;
      else {
        int nFacets = facets.size();
        for (int i = 0; i < nFacets; i++) {
          if (((Facet) facets.get(i)).getName().equals("pattern")) {
            hasPatternFacets = HPF_TRUE;
            break;
          }
        }
        if (hasPatternFacets == HPF_UNKNOWN) hasPatternFacets = HPF_FALSE;
      }
    }
    return hasPatternFacets == HPF_TRUE;
  }

  public FundamentalFacets getFundamentalFacets(){
    if (ff == null) {
      // Lazily inherited from the base type, which must be set by then.
      ff = ((SimpleTypeDefinition) baseTypeDefinition).getFundamentalFacets();
    }
    return ff;
  }
  public boolean isPrimitive(){
    return isPrimitive;
  }

  protected void accept(
    Base x,
    int toWhat,
    String prop,
    LoaderImpl loader
  ) throws SchemaComponentException {
    if (prop.equals("base type definition")) {

      // The base's variety and its item type, member types or facets are copied here. Facets are
      // appended to any already in this vector.
      baseTypeDefinition = (SimpleTypeDefinitionImpl) x;

      if (((SimpleTypeDefinition) baseTypeDefinition).isVarietyList()) {
        variety = LIST;
        itemTypeDefinition = ((SimpleTypeDefinition) baseTypeDefinition).getItemTypeDefinition();
      } else
      if (((SimpleTypeDefinition) baseTypeDefinition).isVarietyUnion()) {
        variety = UNION;
        memberTypeDefinitions = new Vector();
        ((SimpleTypeDefinition) baseTypeDefinition).getMemberTypeDefinitions(
                                           memberTypeDefinitions
                                         );
      } else
      if (((SimpleTypeDefinition) baseTypeDefinition).isVarietyAtomic()) {
        variety = ATOMIC;
        ((SimpleTypeDefinition) baseTypeDefinition).getFacets(facets);
      }
      ff = ((SimpleTypeDefinition) baseTypeDefinition).getFundamentalFacets();
    } else
    if (prop.equals("item type definition")) {
      // List and union derivations get the simple ur-type as their base.
      itemTypeDefinition = (SimpleTypeDefinitionImpl) x;
      baseTypeDefinition = (SimpleTypeDefinitionImpl)
        getOwnerSchema().getSimpleURTypeDefinition();
    } else
    if (prop.equals("member type definitions")) {
      // Requires the member vector to exist already, i.e. a union base was accepted earlier.
      memberTypeDefinitions.add(x);
      baseTypeDefinition = (SimpleTypeDefinitionImpl)
        getOwnerSchema().getSimpleURTypeDefinition();
    } else {
      // Any other property name is rejected.
      throw new SchemaComponentException();
    }
  }

  public boolean match(Base simpleTypeDef){
    if (!super.match(simpleTypeDef)) return false;
    SimpleTypeDefinitionImpl
      targetSimpleTypeDef = (SimpleTypeDefinitionImpl) simpleTypeDef;

    // Two built-in types match without comparing facets or finality.
    if (builtIn) return
      targetSimpleTypeDef.builtIn
    ;

    return
      Tools.compareUnorderdSetsOfBases(
          facets,
          targetSimpleTypeDef.facets
      )
      &&
      isFinalExtension == targetSimpleTypeDef.isFinalExtension &&
      isFinalRestriction == targetSimpleTypeDef.isFinalRestriction &&
      isFinalList == targetSimpleTypeDef.isFinalList &&
      isFinalUnion == targetSimpleTypeDef.isFinalUnion &&
      variety == targetSimpleTypeDef.variety

      &&
      Tools.compareBases(
                 primitiveTypeDefinition,
                 targetSimpleTypeDef.primitiveTypeDefinition)
      &&
      Tools.compareBases(
                 itemTypeDefinition,
                 targetSimpleTypeDef.itemTypeDefinition)
      &&
      Tools.compareUnorderdSetsOfBases(
        memberTypeDefinitions,
        targetSimpleTypeDef.memberTypeDefinitions)
    ;
  }
}
