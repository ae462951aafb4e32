/*
 * Models an XML Schema simple type and validates lexical values against it. accept() wires the
 * type from references supplied by the loader: a base type passes on its variety, item or member
 * types, facets and fundamental facets, while an item type or member types make the type a list or
 * a union over the simple ur-type. checkValue() parses a value by variety, item by item for a
 * list, through the first accepting member for a union, and through the fundamental facets for an
 * atomic type, and then enforces the facets that collectFacets() gathers along the whole base
 * chain. normalizeWhiteSpace(), canonicalValue() and sameValue() follow the same variety dispatch,
 * so variety, facets and base must be set before any of them is used.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.Facet;
import com.sap.engine.lib.schema.components.FundamentalFacets;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.components.TypeDefinitionBase;
import com.sap.engine.lib.schema.util.Tools;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.StringTokenizer;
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
  /**
   * One of UNKNOWN, ATOMIC, LIST or UNION; it stays UNKNOWN (0) until accept() sets it.
   */
  protected int variety;
  protected SimpleTypeDefinition primitiveTypeDefinition;
  protected SimpleTypeDefinition itemTypeDefinition;
  /**
   * Non-null only for unions; member() and sameValue() rely on that and may only run when the
   * variety is UNION.
   */
  protected Vector memberTypeDefinitions;
  /**
   * For an atomic restriction, accept() copies the base's facets in here, so entries may be
   * inherited; collectFacets() tells them apart by comparing with the base's own vector.
   */
  protected Vector facets = new Vector();
  /**
   * Parses, compares and canonicalizes values of the type; when it is null, values are handled as
   * plain strings.
   */
  protected FundamentalFacets ff;
  protected boolean isPrimitive = false;

  protected static final int
    UNKNOWN = 0,
    ATOMIC = 1,
    LIST = 2,
    UNION = 3;

  protected SimpleTypeDefinitionImpl(){
  }
  public  int getTypeOfComponent(){
    return C_SIMPLE_TYPE_DEFINITION;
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
    if (isBuiltIn()) return this;
    else if (getBaseTypeDefinitionSimple() != null) return getBaseTypeDefinitionSimple().getPrimitiveTypeDefinition();
    else return null;
  }
  public SimpleTypeDefinition getItemTypeDefinition(){
    return itemTypeDefinition;
  }
  public void getMemberTypeDefinitions(Vector v){
    // Atomic and list types have no member types.
    if (memberTypeDefinitions != null) v.addAll(memberTypeDefinitions);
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
   * A three-state cache: the answer is computed on the first call, looking at the base chain and
   * then at this type's facets, and is kept afterwards.
   */
  private int hasPatternFacets = HPF_UNKNOWN;
  public boolean hasPatternFacets(){
    if (hasPatternFacets == HPF_UNKNOWN) {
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
    // Taken lazily from the base chain when not set; a type with neither its own fundamental
    // facets nor a base returns null.
    if (ff == null && baseTypeDefinition != null) {
      // Lazily inherited from the base type; anySimpleType has none.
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
    // Each call sets one property; "member type definitions" may arrive once per member, and each
    // call adds one.
    if (prop.equals("base type definition")) {

      // The base must be a SimpleTypeDefinitionImpl, or the cast throws ClassCastException.
      baseTypeDefinition = (SimpleTypeDefinitionImpl) x;

      // A restriction keeps the base's variety: a list reuses the base's item type, a union copies
      // its member list, and only an atomic base hands down its facets.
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
      // Taken even when the base's variety is still UNKNOWN, in which case variety stays as it
      // was.
      ff = ((SimpleTypeDefinition) baseTypeDefinition).getFundamentalFacets();
    } else
    if (prop.equals("item type definition")) {
      variety = LIST;
      itemTypeDefinition = (SimpleTypeDefinitionImpl) x;
      // A list or a union is derived from the simple ur-type, so its base is set to that type from
      // the owner schema.
      baseTypeDefinition = (SimpleTypeDefinitionImpl)
        getOwnerSchema().getSimpleURTypeDefinition();
    } else
    if (prop.equals("member type definitions")) {
      // The member vector is allocated with the first member.
      variety = UNION;
      if (memberTypeDefinitions == null) memberTypeDefinitions = new Vector();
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

    // Built-in types only need the checks in super.match and a built-in target; their facets and
    // varieties are not compared.
    if (builtIn) return
      targetSimpleTypeDef.builtIn
    ;

    return
      Tools.compareUnorderedSetsOfBases(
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
      Tools.compareUnorderedSetsOfBases(
        memberTypeDefinitions,
        targetSimpleTypeDef.memberTypeDefinitions)
    ;
  }

  /**
   * Returns text normalized by this type's whiteSpace rule; a union delegates to the first member
   * that accepts the raw text and leaves it unchanged if none does.
   */
  public String normalizeWhiteSpace(String text) {
    if (text == null) return text;
    if (isVarietyUnion()) {
      SimpleTypeDefinition member = member(text);
      return member == null ? text : member.normalizeWhiteSpace(text);
    }
    // Defaults to collapse for lists and for atomic types whose primitive is not string or
    // anySimpleType; a whiteSpace facet found below overrides the default.
    String whiteSpace = "collapse";
    if (!isVarietyList()) {
      SimpleTypeDefinition primitive = getPrimitiveTypeDefinition();
      String primitiveName = primitive == null ? null : primitive.getName();
      if ("string".equals(primitiveName) || "anySimpleType".equals(primitiveName)) whiteSpace = "preserve";
    }
    Vector singleFacets = new Vector();
    // collectFacets lists the most derived restriction first, so the first whiteSpace facet found
    // is the one nearest this type.
    collectFacets(singleFacets, new Vector());
    for (int i = 0; i < singleFacets.size(); i++) {
      Facet facet = (Facet) singleFacets.get(i);
      if (facet.getName().equals("whiteSpace")) {
        whiteSpace = facet.getValue();
        break;
      }
    }
    if (whiteSpace.equals("preserve")) return text;
    // For example "\ta\n b " becomes " a  b " under replace and "a b" under collapse, where runs
    // of spaces shrink to one.
    text = text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    return whiteSpace.equals("replace") ? text : text.trim().replaceAll(" +", " ");
  }

  /**
   * Compiled patterns are shared by all types and keyed by pattern text, so each distinct pattern
   * is compiled once.
   */
  private static final Hashtable regularExpressions = new Hashtable();

  /**
   * Returns the parsed value: a Vector of item values for a list, the member's value for a union,
   * the fundamental facets' parse result for an atomic type, or the string itself when there are
   * no fundamental facets.
   */
  public Object checkValue(String value) throws SchemaComponentException {
    Object result = value;
    FundamentalFacets fundamentalFacets = getFundamentalFacets();
    if (isVarietyList()) {
      Vector items = new Vector();
      // Items are split on single spaces only, so "1  2" gives the two items "1" and "2", and the
      // result is a Vector of two values.
      StringTokenizer tokenizer = new StringTokenizer(value, " ");
      while (tokenizer.hasMoreTokens()) items.add(itemTypeDefinition.checkValue(tokenizer.nextToken()));
      result = items;
    } else if (isVarietyUnion()) {
      SimpleTypeDefinition member = member(value);
      if (member == null) throw new SchemaComponentException("cvc-datatype-valid.1.2.3: '" + value
        + "' is not a valid value of any member type of the union");
      result = member.checkValue(member.normalizeWhiteSpace(value));
    } else if (fundamentalFacets != null && (result = fundamentalFacets.parse(value)) == null) {
      throw new SchemaComponentException("cvc-datatype-valid.1.2.1: '" + value
        + "' is not a valid value for '" + typeName() + "'");
    }
    Vector singleFacets = new Vector();
    Vector groups = new Vector();
    collectFacets(singleFacets, groups);
    // Each group is the patterns or the enumerations of one restriction step; a group passes if
    // any one of its facets matches, and every group must pass.
    for (int i = 0; i < groups.size(); i++) {
      Vector group = (Vector) groups.get(i);
      String values = "";
      boolean valid = false;
      for (int j = 0; j < group.size(); j++) {
        Facet facet = (Facet) group.get(j);
        // Collects the group's values for the error text, e.g. "a|b|c" for three enumerations.
        values += (j == 0 ? "" : "|") + facet.getValue();
        if (facet.getName().equals("enumeration")) {
          // Enumeration values are normalized with this type's whitespace rule and compared by
          // value, not by text.
          valid |= sameValue(value, normalizeWhiteSpace(facet.getValue()));
        } else {
          RegularExpression expression = (RegularExpression) regularExpressions.get(facet.getValue());
          if (expression == null) {
            expression = new RegularExpression(facet.getValue(), "X");
            regularExpressions.put(facet.getValue(), expression);
          }
          valid |= expression.matches(value);
        }
      }
      // The error is named after the group's first facet, which is "pattern" or "enumeration" for
      // the whole group.
      if (!valid) throw facetError(((Facet) group.get(0)).getName(), value, values);
    }
    for (int i = 0; i < singleFacets.size(); i++) {
      Facet facet = (Facet) singleFacets.get(i);
      String name = facet.getName();
      boolean valid = true;
      // Covers length, minLength and maxLength: a list counts items, a byte[] result counts bytes,
      // and text counts code points, so a supplementary character counts as one.
      if (name.endsWith("ength")) {
        int length = result instanceof Vector ? ((Vector) result).size() : result instanceof byte[] ?
          ((byte[]) result).length : value.codePointCount(0, value.length());
        int limit = Integer.parseInt(facet.getValue());
        valid = name.equals("length") ? length == limit : name.equals("minLength") ? length >= limit : length <= limit;
      } else if (name.startsWith("min") || name.startsWith("max")) {
        Object bound = fundamentalFacets.parse(facet.getValue());
        boolean exclusive = name.endsWith("Exclusive");
        // Traced: minInclusive passes when !(result < bound), minExclusive when bound < result,
        // maxInclusive when !(bound < result), and maxExclusive when result < bound.
        valid = exclusive == (name.startsWith("min") != exclusive ?
          fundamentalFacets.less(result, bound) : fundamentalFacets.less(bound, result));
      } else if (name.endsWith("Digits")) {
        // Trailing zeros are stripped first, so "12.50" gives 12.5 with scale 1 and fractionDigits
        // 1, "1200" gives 1.2E+3 with precision 2 and scale -2 and totalDigits 4, and "0.05" gives
        // precision 1 and scale 2 and totalDigits 2.
        BigDecimal decimal = new BigDecimal(result.toString()).stripTrailingZeros();
        int scale = decimal.scale();
        int digits = name.equals("fractionDigits") ? scale :
          scale < 0 ? decimal.precision() - scale : Math.max(decimal.precision(), scale);
        valid = digits <= Integer.parseInt(facet.getValue());
      }
      if (!valid) throw facetError(name, value, facet.getValue());
    }
    return result;
  }

  /**
   * A list joins the canonical forms of its items with single spaces; a union uses the first
   * accepting member; otherwise the value is checked and then canonicalized by the fundamental
   * facets, or returned as given when there are none.
   */
  public String canonicalValue(String value) throws SchemaComponentException {
    if (isVarietyList()) {
      String result = "";
      StringTokenizer tokenizer = new StringTokenizer(value, " ");
      while (tokenizer.hasMoreTokens()) {
        result += (result.length() == 0 ? "" : " ") + itemTypeDefinition.canonicalValue(tokenizer.nextToken());
      }
      return result;
    }
    if (isVarietyUnion()) {
      SimpleTypeDefinition member = member(value);
      if (member != null) return member.canonicalValue(member.normalizeWhiteSpace(value));
    }
    // A union with no accepting member also ends here, so checkValue throws the union error.
    Object result = checkValue(value);
    return getFundamentalFacets() == null ? value : getFundamentalFacets().canonical(result);
  }

  /**
   * For example name "maxLength", value "abcd" and facet "3" give "cvc-maxLength-valid: value
   * 'abcd' is not facet-valid with respect to maxLength '3'".
   */
  private static SchemaComponentException facetError(String name, String value, String facetValue) {
    return new SchemaComponentException("cvc-" + name + "-valid: value '" + value
      + "' is not facet-valid with respect to " + name + " '" + facetValue + "'");
  }

  private String typeName() {
    // An anonymous type takes the name of its nearest named ancestor; the climb stops at a base
    // that is not a SimpleTypeDefinitionImpl, and the result may then be null.
    return name != null || !(baseTypeDefinition instanceof SimpleTypeDefinitionImpl) ? name
      : ((SimpleTypeDefinitionImpl) baseTypeDefinition).typeName();
  }

  /**
   * The first member type of this union that accepts the value, or null.
   */
  private SimpleTypeDefinition member(String value) {
    // Members are tried in declared order, each on the text normalized by its own rule, so the
    // first member to accept wins.
    for (int i = 0; i < memberTypeDefinitions.size(); i++) {
      SimpleTypeDefinition member = (SimpleTypeDefinition) memberTypeDefinitions.get(i);
      try {
        member.checkValue(member.normalizeWhiteSpace(value));
        return member;
      } catch (SchemaComponentException e) {
      }
    }
    return null;
  }

  /**
   * Whether two whitespace-normalized texts are one value of this type.
   */
  private boolean sameValue(String first, String second) {
    // Lists are equal only with the same number of items and with each pair of items equal under
    // the item type.
    if (isVarietyList()) {
      StringTokenizer firstItems = new StringTokenizer(first, " ");
      StringTokenizer secondItems = new StringTokenizer(second, " ");
      if (firstItems.countTokens() != secondItems.countTokens()) return false;
      while (firstItems.hasMoreTokens()) {
        SimpleTypeDefinitionImpl item = (SimpleTypeDefinitionImpl) itemTypeDefinition;
        if (!item.sameValue(firstItems.nextToken(), secondItems.nextToken())) return false;
      }
      return true;
    }
    if (isVarietyUnion()) {
      SimpleTypeDefinition member = member(first);
      // Both texts must be accepted first by the same member, and are then compared by that
      // member's value rules.
      return member != null && member == member(second) && ((SimpleTypeDefinitionImpl) member).sameValue(
        member.normalizeWhiteSpace(first), member.normalizeWhiteSpace(second));
    }
    FundamentalFacets fundamentalFacets = getFundamentalFacets();
    // Without fundamental facets, equality is plain string equality.
    if (fundamentalFacets == null) return first.equals(second);
    return fundamentalFacets.equal(fundamentalFacets.parse(first), fundamentalFacets.parse(second));
  }

  /**
   * Collects the facets up the base chain, each once, and groups the patterns and the enumerations
   * of each restriction step: every group must hold, through one of its facets.
   */
  private void collectFacets(Vector singleFacets, Vector groups) {
    // Walks from this type up through each SimpleTypeDefinitionImpl base; "seen" and the base's
    // vector keep a facet copied down by accept() from being counted again at a lower step.
    Vector seen = new Vector();
    for (TypeDefinitionBaseImpl type = this; type instanceof SimpleTypeDefinitionImpl; type = type.baseTypeDefinition) {
      Vector own = ((SimpleTypeDefinitionImpl) type).facets;
      Vector inherited = type.baseTypeDefinition instanceof SimpleTypeDefinitionImpl ?
        ((SimpleTypeDefinitionImpl) type.baseTypeDefinition).facets : new Vector();
      Vector patterns = new Vector();
      Vector enumerations = new Vector();
      for (int i = 0; i < own.size(); i++) {
        Facet facet = (Facet) own.get(i);
        if (seen.contains(facet) || inherited.contains(facet)) continue;
        seen.add(facet);
        // Patterns and enumerations go into per-step groups, and every other facet into
        // singleFacets in order from the most derived step upward.
        String name = facet.getName();
        (name.equals("pattern") ? patterns : name.equals("enumeration") ? enumerations : singleFacets).add(facet);
      }
      // Empty groups are left out, so a step without patterns or enumerations adds no constraint.
      if (!patterns.isEmpty()) groups.add(patterns);
      if (!enumerations.isEmpty()) groups.add(enumerations);
    }
  }
}
