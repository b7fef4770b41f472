package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.resources.SAMPolicyConstituentResource;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyIBMAgFileSystemAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMApplicationAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMServiceIPAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTestAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTieBreaker;
import com.ibm.sam.policy.resources.SAMPolicyMoveGroup;
import com.ibm.sam.policy.resources.SAMPolicyNodeInfo;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Contains the high level representation of the domain model.
 **/

public class SAMPolicy
  extends EEZPolicy
{

  static final String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n"
      + "5724-M00, 5724-S92, 5698-B07\n"
      + "© Copyright Example Corp. 2005, 2008. All Rights Reserved\n"
      + "US Government Users Restricted Rights - Use, duplication, or disclosure\n"
      + "restricted by GSA ADP Schedule Contract with Example Corp.\n";


  /**
   * Used as the class name in every logger entering, exiting and finest call.
   */
  private static String cvTHISCLASS = "SAMPolicy"; 
  
  // ivValid is true if the policy is valid
  private boolean ivValid = true;

  // if true, the AutomationPolicy end tag is written
  private boolean ivPrintEndTag = true;

  // Control Info of policy.
  private SAMPolicyControlInformation ivControlInformation = null;

  // ArrayList of SAMPolicyResources
  private ArrayList ivResourceList = new ArrayList();

  // ArrayList of SAMPolicyConstituentResources
  private ArrayList ivConstituentResourceList = new ArrayList();

  // ArrayList of SAMPolicyResourceGroups
  private ArrayList ivResourceGroupList = new ArrayList();

  // ArrayList of SAMPolicyMoveGroups
  private ArrayList ivMoveGroupList = new ArrayList();

  // ArrayList of SAMPolicyEquivalencies
  private ArrayList ivEquivalencyList = new ArrayList();

  // ArrayList of IBMApplicationAttributes

  private ArrayList ivIBMApplicationAttributesList = new ArrayList();

  // ArrayList of IBMAgFileSystemAttributes
  private ArrayList ivIBMAgFileSystemAttributesList = new ArrayList();

  // ArrayList of IBMServiceIPAttributes
  private ArrayList ivIBMServiceIPAttributesList = new ArrayList();

  // ArrayList of IBMTestAttributes
  private ArrayList ivIBMTestAttributesList = new ArrayList();

  // ArrayList of IBMTieBreakerAttributes
  private ArrayList ivIBMTieBreakerList = new ArrayList();

  // Hashtables to allow for efficient lookup

  // Hashtable of SAMPolicyResources
  private Hashtable ivResourceTable = new Hashtable();

  // Hashtable of SAMPolicyConstituentResources
  private Hashtable ivConstituentResourceTable = new Hashtable();

  // Hashtable of SAMPolicyResourceGroups
  private Hashtable ivResourceGroupTable = new Hashtable();

  // Hashtable of SAMPolicyMoveGroups
  private Hashtable ivMoveGroupTable = new Hashtable();

  // Hashtable of SAMPolicyRelationships
  private Hashtable ivRelationshipTable = new Hashtable();

  // Hashtable of SAMPolicyEquivalencies
  private Hashtable ivEquivalencyTable = new Hashtable();

  // Hashtable of IBMApplicationAttributes
  private Hashtable ivIBMApplicationAttributesTable = new Hashtable();

  // Hashtable of IBMAgFileSystemAttributes
  private Hashtable ivIBMAgFileSystemAttributesTable = new Hashtable();

  // Hashtable of IBMServiceIPAttributes
  private Hashtable ivIBMServiceIPAttributesTable = new Hashtable();

  // Hashtable of IBMTestAttributes
  private Hashtable ivIBMTestAttributesTable = new Hashtable();

  // Hashtable of IBMTieBreakerAttributes
  private Hashtable ivIBMTieBreakerTable = new Hashtable();

  /**
   * Constructor for SAMPolicy class. 
   * @param aStandAlone 
   */ 
  public SAMPolicy(boolean aStandAlone)
  { 
    // Unlike the EEZLogger constructor, this one does not call SAMPolicyLogger.setLogger.
    super(aStandAlone);
  } // SAMPolicy(boolean)

  /**
   * Constructor for SAMPolicy class. 
   * @param aLogger 
   */ 
  public SAMPolicy(EEZLogger aLogger)
  { 
    // only way to supply the logger to the superclass
    super(aLogger);   
    
    // set the underlying utilities logger
    SAMPolicyLogger.setLogger(aLogger);
  } // SAMPolicy(EEZLogger)

  /**
   * Constructor for SAMPolicy class.
   * 
   * @param   aOldPolicy (SAMPolicy)
   * @param   aLogger (EEZLogger)
   * 
   */ 
  public SAMPolicy(SAMPolicy aOldPolicy, EEZLogger aLogger)
  { 
    // only way to supply the logger to the superclass
    this(aLogger);

    // same object, not a copy
    ivPolicyInformation = aOldPolicy.ivPolicyInformation;
    // These are the same objects as in aOldPolicy, not copies, so changes made through either
    // policy are visible in both.
    ivRuleChecker = aOldPolicy.ivRuleChecker;
    ivRelationList = aOldPolicy.ivRelationList;

    // This replaces the ivRelationList shared just above with a new list holding the same
    // relationship objects. Adding or removing relationships here therefore leaves the old
    // policy's list alone, but editing a relationship object affects both policies.
    this.copyHashTables(aOldPolicy);

  } // SAMPolicy(SAMPolicy, EEZLogger)

  /**
   * Get the ConstituentResourceList
   *
   * @return ArrayList instance
   */
  public ArrayList getConstituentResourceList()
  {
    return ivConstituentResourceList;
  } // getConstituentResourceList

  /**
   * Get the ConstituentResourceTable
   *
   * @return Hashtable instance
   */
  public Hashtable getConstituentResourceTable()
  {
    return ivConstituentResourceTable;
  } // getConstituentResourceTable


  /**
   * Get the ControlInformation
   *
   * @return ivControlInformation
   */
  public SAMPolicyControlInformation getControlInformation()
  {
    return ivControlInformation;
  } // getControlInformation


  /**
   * Get the EquivalencyList
   *
   * @return ArrayList instance
   */
  public ArrayList getEquivalencyList()
  {
    return ivEquivalencyList;
  } // getEquivalencyList


  /**
   * Get the EquivalencyTable
   *
   * @return Hashtable instance
   */
  public Hashtable getEquivalencyTable()
  {
    return ivEquivalencyTable;
  } // getEquivalencyTable


  /**
   * Get the IBMApplicationAttributesList
   *
   * @return ArrayList instance
   */
  public ArrayList getIBMApplicationAttributesList()
  {
    return ivIBMApplicationAttributesList;
  } // getIBMApplicationAttributesList


  /**
   * Get the IBMApplicationAttributesTable
   *
   * @return Hashtable instance
   */
  public Hashtable getIBMApplicationAttributesTable()
  {
    return ivIBMApplicationAttributesTable;
  } // getIBMApplicationAttributesTable


  /**
   * Get the IBMAgFileSystemAttributesList
   *
   * @return ArrayList instance
   */
  public ArrayList getIBMAgFileSystemAttributesList()
  {
    return ivIBMAgFileSystemAttributesList;
  } // getIBMAgFileSystemAttributesList


  /**
   * Get the IBMAgFileSystemAttributesTable
   *
   * @return Hashtable instance
   */
  public Hashtable getIBMAgFileSystemAttributesTable()
  {
    return ivIBMAgFileSystemAttributesTable;
  } // getIBMAgFileSystemAttributesTable


  /**
   * Get the IBMServiceIPAttributesList
   *
   * @return ArrayList instance
   */
  public ArrayList getIBMServiceIPAttributesList()
  {
    return ivIBMServiceIPAttributesList;
  } // getIBMServiceIPAttributesList


  /**
   * Get the IBMServiceIPAttributesTable
   *
   * @return Hashtable instance
   */
  public Hashtable getIBMServiceIPAttributesTable()
  {
    return ivIBMServiceIPAttributesTable;
  } // getIBMServiceIPAttributesTable


  /**
   * Get the IBMTestAttributesList
   *
   * @return ArrayList instance
   */
  public ArrayList getIBMTestAttributesList()
  {
    return ivIBMTestAttributesList;
  } // getIBMTestAttributesList


  /**
   * Get the IBMTestAttributesTable
   *
   * @return Hashtable instance
   */
  public Hashtable getIBMTestAttributesTable()
  {
    return ivIBMTestAttributesTable;
  } // getIBMTestAttributesTable

  /**
   * Get the IBMTieBreakerList
   *
   * @return ArrayList instance
   */
  public ArrayList getIBMTieBreakerList()
  {
    return ivIBMTieBreakerList;
  } // getIBMTieBreakerList


  /**
   * Get the IBMTieBreakerTable
   *
   * @return Hashtable instance
   */
  public Hashtable getIBMTieBreakerTable()
  {
    return ivIBMTieBreakerTable;
  } // getIBMTieBreakerTable

  
  /**
   * Get the MoveGroupList
   *
   * @return ArrayList instance
   */
  public ArrayList getMoveGroupList()
  {
    return ivMoveGroupList;
  } // getMoveGroupList


  /**
   * Get the MoveGroupTable
   *
   * @return Hashtable instance
   */
  public Hashtable getMoveGroupTable()
  {
    return ivMoveGroupTable;
  } // getMoveGroupTable


  /**
   * Get the RelationshipTable
   *
   * @return Hashtable instance
   */
  public Hashtable getRelationshipTable()
  {
    return ivRelationshipTable;
  } // getRelationshipTable


  /**
   * Get the ResourceGroupList
   *
   * @return ArrayList instance
   */
  public ArrayList getResourceGroupList()
  {
    return ivResourceGroupList;
  } // getResourceGroupList


  /**
   * Get the ResourceGroupTable
   *
   * @return Hashtable instance
   */
  public Hashtable getResourceGroupTable()
  {
    return ivResourceGroupTable;
  } // getResourceGroupTable


  /**
   * Get the ResourceList
   *
   * @return ArrayList instance
   */
  public ArrayList getResourceList()
  {
    // The getters return the live collections, not copies. Changes made by callers change this
    // policy.
    return ivResourceList;
  } // getResourceList


  /**
   * Get the ResourceTable
   *
   * @return Hashtable instance
   */
  public Hashtable getResourceTable()
  {
    return ivResourceTable;
  } // getResourceTable

  /**
   * Override the ResourceGroupList
   * 
   * @param aResourceGroupList (ArrayList) Resource Group List                                
   */
  public void setResourceGroupList(ArrayList aResourceGroupList)
  {
    // The caller's list is held directly, not copied, so later addResourceGroup calls add to that
    // same list. ivResourceGroupTable is not updated.
    ivResourceGroupList = aResourceGroupList;
  } // setResourceGroupList
  
  /**
   * Set the ControlInformation
   *
   * @param aInformation
   */
  public void setControlInformation(SAMPolicyControlInformation aInformation )
  {
    ivControlInformation = aInformation;
  } // setControlInformation


  /**
   * Fills the resource reference table from the resource reference list.
   * The table maps the resource name to its EEZPolicyResourceReference.
   **/

  public void buildHashTables()
  {
    final String THISMETHOD = "buildHashTables";

    if (ivLogger.isLoggable(EEZLevel.FINEST))
    {
      ivLogger.entering(cvTHISCLASS, THISMETHOD);
    }

    for (int x = 0; x < ivResourceReferenceList.size(); x++)
    {
      // Keyed by resource name. If two references share a name, the later one in the list wins. A
      // null name makes Hashtable.put throw NullPointerException. Entries already in the table are
      // kept unless a name is put again.
      ivResourceReferenceTable.put(
        ((EEZPolicyResourceReference) ivResourceReferenceList.get(x))
        .getResourceName(), (EEZPolicyResourceReference) 
        ivResourceReferenceList.get(x));
    }

    if (ivLogger.isLoggable(EEZLevel.FINEST))
    {
      ivLogger.exiting(cvTHISCLASS, THISMETHOD);
    }
  } // buildHashTables


  /**
   * Copy one policy object's resource reference table, resource key
   * table, resource reference list and relation list to this object.
   * The tables are rebuilt keyed by resource key and the lists are
   * new lists holding the same entries.
   *
   * @param   aOldPolicy (EEZPolicy)
   */
  public void copyHashTables(EEZPolicy aOldPolicy)
  {
    final String THISMETHOD = "copyHashTables";
    // Unlike the other traced methods, entering and exiting are called here without an isLoggable
    // check.
    ivLogger.entering(cvTHISCLASS, THISMETHOD);

    // The new table is keyed by resourceKey(), not by resource name as buildHashTables does. Every
    // list entry must be an EEZResource or the cast throws ClassCastException. If two entries
    // share a key, the later one replaces the earlier.
    ivResourceReferenceTable = new Hashtable();
    Iterator lIterator = aOldPolicy.getResourceReferenceList().iterator();
    while (lIterator.hasNext())
    {
      EEZResource lEntry = (EEZResource) lIterator.next();
      ivResourceReferenceTable.put(lEntry.resourceKey(), lEntry);
    }

    ivResourceKeyTable = new Hashtable();
    // Only the values of the old table are read, and they are re-keyed by their own resourceKey().
    // An old entry stored under a different key ends up under its resourceKey() here.
    Enumeration lKeyEnum = aOldPolicy.getResourceKeyTable().elements();
    while (lKeyEnum.hasMoreElements())
    {
      EEZResource lEntry = (EEZResource) lKeyEnum.nextElement();
      ivResourceKeyTable.put(lEntry.resourceKey(), lEntry);
    }

    // This is a new list holding the same entry objects, so adding to or removing from it does not
    // touch aOldPolicy's list.
    ivResourceReferenceList = new ArrayList();
    lIterator = aOldPolicy.getResourceReferenceList().iterator();
    while (lIterator.hasNext())
    {
      ivResourceReferenceList.add(lIterator.next());
    }

    ivRelationList = new ArrayList();
    lIterator = aOldPolicy.getRelationList().iterator();
    while (lIterator.hasNext())
    {
      ivRelationList.add(lIterator.next());
    }

    ivLogger.exiting(cvTHISCLASS, THISMETHOD);

  } // copyHashTables


  /**
   * Adds a SAMPolicyConstituentResource to the constituent resource list.
   **/
  public void addConstituentResource(
    SAMPolicyConstituentResource aConstituentResource)
  {
    ivConstituentResourceList.add(aConstituentResource);
  } // addConstituentResource



  /**
   * Adds a SAMPolicyResource to the resource list.
   **/
  public void addResource(SAMPolicyResource aResource)
  {
    // The add methods only append to a list. Duplicates are kept, and the lookup tables are not
    // filled here.
    ivResourceList.add(aResource);
  } // addResource



  /**
   * Adds a SAMPolicyResourceGroup to the resource group list.
   **/

  public void addResourceGroup(SAMPolicyResourceGroup aResourceGroup)
  {
    ivResourceGroupList.add(aResourceGroup);
  } // addResourceGroup



  /**
   * Adds a SAMPolicyMoveGroup to the move group list.
   **/

  public void addMoveGroup(SAMPolicyMoveGroup aMoveGroup)
  {
    ivMoveGroupList.add(aMoveGroup);
  } // addMoveGroup



  /**
   * Adds a SAMPolicyEquivalency to the equivalency list.
   **/

  public void addEquivalency(SAMPolicyEquivalency aEquivalency)
  {
    ivEquivalencyList.add(aEquivalency);
  } // addEquivalency



/**
   * Adds a SAMPolicyRelationship
   **/

  public void addRelationship(SAMPolicyRelationship aRelationship)
  {
  	// the relation list is held by the superclass, so it is read,
	// extended and set again.

	ArrayList lRelationList = getRelationList();
	// getRelationList returns the list that is extended, and setRelationList stores it again. A
	// relationship added here is then written by toXML and processed by verifySpecialCharacters.
	lRelationList.add(aRelationship);
	
	setRelationList(lRelationList);
  } // addRelationship


  /**
   * Adds a IBMApplicationAttributes to the application attributes list.
   **/

  public void addIBMApplicationAttributes(
    SAMPolicyIBMApplicationAttributes aIBMApplicationAttribute)
  {
    ivIBMApplicationAttributesList.add(aIBMApplicationAttribute);
  } // addIBMApplicationAttributes



  /**
   * Adds a IBMAgFileSystemAttributes to the file system attributes list.
   **/

  public void addIBMAgFileSystemAttributes(
    SAMPolicyIBMAgFileSystemAttributes aIBMAgFileSystemAttribute)
  {
    ivIBMAgFileSystemAttributesList.add(aIBMAgFileSystemAttribute);
  } // addIBMAgFileSystemAttributes



  /**
   * Adds a IBMServiceIPAttributes to the service IP attributes list.
   **/

  public void addIBMServiceIPAttributes(
    SAMPolicyIBMServiceIPAttributes aIBMServiceIPAttribute)
  {
    ivIBMServiceIPAttributesList.add(aIBMServiceIPAttribute);
  } // addIBMServiceIPAttributes



  /**
   * Adds a IBMTestAttributes to the test attributes list.
   **/

  public void addIBMTestAttributes(
    SAMPolicyIBMTestAttributes aIBMTestAttribute)
  {
    ivIBMTestAttributesList.add(aIBMTestAttribute);
  } // addIBMTestAttributes


  /**
   * Adds a IBMTieBreaker to the tie breaker list.
   **/

  public void addIBMTieBreaker(
    SAMPolicyIBMTieBreaker aIBMTieBreakerAttribute)
  {
    ivIBMTieBreakerList.add(aIBMTieBreakerAttribute);
  } // addIBMTieBreaker

  
   /**
   * verifySpecialCharacters verifies if the data contains '&' , '<' or '>' and replaces
   * the characters with supported characters.
   **/
  public void verifySpecialCharacters()
  {
  	final String THISMETHOD = "verifySpecialCharacters";
  	
  	if (ivLogger.isLoggable(EEZLevel.FINEST))
    {
      ivLogger.entering(cvTHISCLASS, THISMETHOD);
    }
    
    String lVerifyString = null;
    String lTransformedString = null;
    
    // replace characters with correct values in resource groups
    ArrayList lResourceGroupList = getResourceGroupList();
    // Only the fields handled below are processed: resource group, relationship, equivalency,
    // application attribute and tie breaker strings. Resources, constituent resources, move
    // groups, file system, service IP and test attributes are not touched.
    Iterator lIterator = lResourceGroupList.iterator();
    SAMPolicyResourceGroup lResourceGroup = null;
    while (lIterator.hasNext())
    {
      lResourceGroup = (SAMPolicyResourceGroup) lIterator.next();
      
      lVerifyString = lResourceGroup.getDescription();
      lTransformedString =  replaceSpecialCharacters(lVerifyString);
      // Setters are called only when something was replaced. Null fields and fields with nothing
      // to replace are left as they are.
      if (lTransformedString != null)
        lResourceGroup.setDescription(lTransformedString);
      
      lVerifyString = lResourceGroup.getInfoLink();
      lTransformedString =  replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lResourceGroup.setInfoLink(lTransformedString);
      
      lVerifyString = lResourceGroup.getOwner();
      lTransformedString =  replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lResourceGroup.setOwner(lTransformedString);
    }
    
    // replace characters with correct values in relation list
    ArrayList lRelationList = getRelationList();
    // Every entry of the relation list must be a SAMPolicyRelationship, otherwise the cast throws
    // ClassCastException. The same holds in toXML and toString.
    lIterator = lRelationList.iterator();
    SAMPolicyRelationship lRelation = null;
    while (lIterator.hasNext())
    {
      lRelation = (SAMPolicyRelationship) lIterator.next();
      lVerifyString = lRelation.getSourceSelectString();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lRelation.setSourceSelectString(lTransformedString);
      
      lVerifyString = lRelation.getTargetSelectString();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lRelation.setTargetSelectString(lTransformedString);
    }
    
    // replace characters with correct values in equivalency list
    ArrayList lEquivalencyList = getEquivalencyList();
    lIterator = lEquivalencyList.iterator();
    SAMPolicyEquivalency lEquivalency = null;
    while (lIterator.hasNext())
    {
      lEquivalency = (SAMPolicyEquivalency) lIterator.next();
      
      lVerifyString = lEquivalency.getDynamicSelectString();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lEquivalency.setDynamicSelectString(lTransformedString);
      
      lVerifyString = lEquivalency.getStaticSelectString();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lEquivalency.setStaticSelectString(lTransformedString);
    }
    
    // replace characters with correct values in Application Attributes list
    ArrayList lIBMApplicationAttributesList = getIBMApplicationAttributesList();
    lIterator = lIBMApplicationAttributesList.iterator();
    SAMPolicyIBMApplicationAttributes lIBMApplicationAttributes = null;
    while (lIterator.hasNext())
    {
      lIBMApplicationAttributes = (SAMPolicyIBMApplicationAttributes) lIterator.next();
      
      lVerifyString = lIBMApplicationAttributes.getStartCommand();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lIBMApplicationAttributes.setStartCommand(lTransformedString);
      
      lVerifyString = lIBMApplicationAttributes.getStopCommand();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lIBMApplicationAttributes.setStopCommand(lTransformedString);
      
      lVerifyString = lIBMApplicationAttributes.getMonitorCommand();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lIBMApplicationAttributes.setMonitorCommand(lTransformedString);
      
      lVerifyString = lIBMApplicationAttributes.getUserName();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lIBMApplicationAttributes.setUserName(lTransformedString);
    }  
    
    // replace characters with correct values in TieBreaker list
    ArrayList lIBMTieBreakerList = getIBMTieBreakerList();
    lIterator = lIBMTieBreakerList.iterator();
    SAMPolicyIBMTieBreaker lIBMTieBreaker = null;
    while (lIterator.hasNext())
    {
      lIBMTieBreaker = (SAMPolicyIBMTieBreaker) lIterator.next();
      
      lVerifyString = lIBMTieBreaker.getDeviceInfo();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lIBMTieBreaker.setDeviceInfo(lTransformedString);
      
      lVerifyString = lIBMTieBreaker.getReprobeData();
      lTransformedString = replaceSpecialCharacters(lVerifyString);
      if (lTransformedString != null)
        lIBMTieBreaker.setReprobeData(lTransformedString);
      
      // deal with nodeinfo (only content may change)
      Vector lNodeInfoList = lIBMTieBreaker.getNodeInfoList();
      
      Vector lTransformedNodeInfoList = null;
      if (lNodeInfoList != null) 
      {
      	    // clone() is shallow: both Vectors hold the same SAMPolicyNodeInfo objects, so setInfo
      	    // below also changes the entries seen through lNodeInfoList. Only list membership and
      	    // order differ between the two.
      	    lTransformedNodeInfoList = (Vector)lNodeInfoList.clone();
      	    // The loop walks the original Vector and removes from and adds to the clone. Changing
      	    // the Vector being iterated would make the iterator throw
      	    // ConcurrentModificationException.
      	    Iterator lNodeInfoIterator = lNodeInfoList.iterator();
        	  SAMPolicyNodeInfo lNodeInfo = null;
        	  // Stays false when no info string needed replacing. In that case setNodeInfoList is
        	  // never called, although the entries are shared anyway.
        	  boolean lChangedNodeInfoList = false;
        	  while (lNodeInfoIterator.hasNext())
        	  {
                lNodeInfo = (SAMPolicyNodeInfo)lNodeInfoIterator.next();
          
                lVerifyString = lNodeInfo.getInfo();
                lTransformedString = replaceSpecialCharacters(lVerifyString);
          	    if (lTransformedString != null)
          	    {
          	      // The changed entry is removed and appended, so it moves to the end of the list.
          	      // For example, [A, B, C] with only B changed becomes [A, C, B]. remove(Object)
          	      // matches by equals and drops only the first match.
          	      lTransformedNodeInfoList.remove(lNodeInfo);
          	      lNodeInfo.setInfo(lTransformedString);
          	      lTransformedNodeInfoList.add(lNodeInfo);
          	      lChangedNodeInfoList = true;
          	    }
        	  }
      	  
        	  // set the transformed node info list only if its changed.
        	  if (lChangedNodeInfoList)
        	    lIBMTieBreaker.setNodeInfoList(lTransformedNodeInfoList);
      }
    }
    
    if (ivLogger.isLoggable(EEZLevel.FINEST))
    {
      ivLogger.exiting(cvTHISCLASS, THISMETHOD);
    }
    
  } // verifySpecialCharacters
  
  /**
   * Returns the string with '&', '<' and '>' replaced, or null if the
   * string is null or contains none of them.
   **/
  public String replaceSpecialCharacters(String aVerifyString) 
  {
  	final String THISMETHOD = "replaceSpecialCharacters";
    
  	String lReturnString = null;
  	
    // A null return means either a null input or no '&', '<' or '>' in it. Callers then keep the
    // original value, so a string with none of these characters is never passed to
    // replaceNonXMLChars.
    if (aVerifyString != null &&
       (aVerifyString.indexOf('&') != -1 || aVerifyString.indexOf('<') != -1 || aVerifyString.indexOf('>') != -1))
	{
	  if (ivLogger.isLoggable(EEZLevel.FINEST))
      {
        ivLogger.finest(cvTHISCLASS, THISMETHOD,"String going to be transformed:"+aVerifyString);
      }
	  
      // The result is returned as given by SAMPolicyUtils and is not checked again here.
      lReturnString = SAMPolicyUtils.replaceNonXMLChars(aVerifyString); 
      if (ivLogger.isLoggable(EEZLevel.FINEST))
      {
        ivLogger.finest(cvTHISCLASS, THISMETHOD,"transformed String:"+lReturnString);
      }
    }
	return lReturnString;
  } // replaceSpecialCharacters
  
  
  /**
   * The toXML output is the XML format of the policy file that
   * corresponds to this parsed domain model.
   **/

  public String toXML()
  {
    final StringBuffer lPolicyStringBuffer = new StringBuffer();
    // The root element is opened here and closed only when printEndTag() is true. The namespace
    // and schema location must match what readers of the file validate against.
    lPolicyStringBuffer
        .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n")
        .append("<AutomationPolicy productID=\"SAM\" version=\"3.1\" \n")
        .append("  xmlns=\"http://www.ibm.com/TSA/Policy.xsd\" \n")
        .append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n")
        .append("  xsi:schemaLocation=\"http://www.ibm.com/TSA/Policy.xsd SAMPolicy.xsd\"> ")
    
    .append(getPolicyInformation().toXML());
    // Control information is optional. With null, the element is left out rather than written
    // empty.
    if (ivControlInformation != null)
    {
      lPolicyStringBuffer.append(ivControlInformation.toXML());
    }

    Iterator lIterator = null;
    // write out SAM and Constituent Resources
    SAMPolicyResource samResource = null;
    // Elements are appended in this fixed order: resources, constituent resources, references,
    // groups, move groups, relationships, equivalencies, then the attribute lists. Reordering
    // these loops changes the element order of the written file.
    lIterator = ivResourceList.iterator();
    while (lIterator.hasNext())
    {
      samResource = (SAMPolicyResource) lIterator.next();
      // Resource-type entries get this policy passed to toXML. The attribute entries further down
      // are written with toXML() and get nothing.
      lPolicyStringBuffer.append(samResource.toXML(this));
    }

    SAMPolicyConstituentResource constituentResource = null;
    lIterator = ivConstituentResourceList.iterator();
    while (lIterator.hasNext())
    {
      constituentResource = (SAMPolicyConstituentResource) lIterator.next();
      lPolicyStringBuffer.append(constituentResource.toXML(this));
    }

    // write out the Resource (reference) List
    EEZPolicyResourceReference resourceReference = null;

    lIterator = getResourceReferenceList().iterator();
    while (lIterator.hasNext())
    {
      resourceReference = (EEZPolicyResourceReference) lIterator.next();
      lPolicyStringBuffer.append(resourceReference.toXML());
    }

    // write out the ResourceGroup List
    SAMPolicyResourceGroup resourceGroup = null;

    lIterator = ivResourceGroupList.iterator();
    while (lIterator.hasNext())
    {
      resourceGroup = (SAMPolicyResourceGroup) lIterator.next();
      lPolicyStringBuffer.append(resourceGroup.toXML(this));
    }

    // write out the MoveGroupList
    SAMPolicyMoveGroup moveGroup = null;

    lIterator = ivMoveGroupList.iterator();
    while (lIterator.hasNext())
    {
      moveGroup = (SAMPolicyMoveGroup) lIterator.next();
      lPolicyStringBuffer.append(moveGroup.toXML(this));
    }

    // write out the Relationship List

    SAMPolicyRelationship relationship = null;

    lIterator = getRelationList().iterator();
    while (lIterator.hasNext())
    {
      relationship = (SAMPolicyRelationship) lIterator.next();
      lPolicyStringBuffer.append(relationship.toXML(this));
    }

    // write out equivalencies

    SAMPolicyEquivalency equivalency = null;
    lIterator = ivEquivalencyList.iterator();
    while (lIterator.hasNext())
    {
      equivalency = (SAMPolicyEquivalency) lIterator.next();
      lPolicyStringBuffer.append(equivalency.toXML(this));
    }

    // write out the IBM Application Attributes List

    SAMPolicyIBMApplicationAttributes applicationRC = null;
    lIterator = ivIBMApplicationAttributesList.iterator();
    while (lIterator.hasNext())
    {
      applicationRC = (SAMPolicyIBMApplicationAttributes) lIterator.next();
      lPolicyStringBuffer.append(applicationRC.toXML());
    }

    // write out the IBM AgFileSystem Attributes List

    SAMPolicyIBMAgFileSystemAttributes agRC = null;
    lIterator = ivIBMAgFileSystemAttributesList.iterator();
    while (lIterator.hasNext())
    {
      agRC = (SAMPolicyIBMAgFileSystemAttributes) lIterator.next();
      lPolicyStringBuffer.append(agRC.toXML());
    }

    // write out the IBM ServiceIP Attributes List

    SAMPolicyIBMServiceIPAttributes serviceIPRC = null;
    lIterator = ivIBMServiceIPAttributesList.iterator();
    while (lIterator.hasNext())
    {
      serviceIPRC = (SAMPolicyIBMServiceIPAttributes) lIterator.next();
      lPolicyStringBuffer.append(serviceIPRC.toXML());
    }

    // write out the IBM Test Attributes List
    SAMPolicyIBMTestAttributes testRC = null;
    lIterator = ivIBMTestAttributesList.iterator();
    while (lIterator.hasNext())
    {
      testRC = (SAMPolicyIBMTestAttributes) lIterator.next();
      lPolicyStringBuffer.append(testRC.toXML());
    }

    // write out the IBM Tie Breaker Attributes List
    SAMPolicyIBMTieBreaker tieBreakerRC = null;
    lIterator = ivIBMTieBreakerList.iterator();
    while (lIterator.hasNext())
    {
      tieBreakerRC = (SAMPolicyIBMTieBreaker) lIterator.next();
      lPolicyStringBuffer.append(tieBreakerRC.toXML());
    }


    // finally close the bracket
    if (printEndTag())
    {
      lPolicyStringBuffer.append("\n</AutomationPolicy> ");
    }

    return new String(lPolicyStringBuffer);
  } // toXML


  /**
   * toString displays the SAM Policy, adds the Policies fields
   * and adds all resource lists.
   *
   * @return String representation of the SAM Policy.
   */
  public String toString()
  {
    final StringBuffer lBuffer = new StringBuffer();
    final StringBuffer lBufferEnd = new StringBuffer();

    // Same prefix as Object.toString: class name, '@' and the hash code in hex.
    lBuffer.append(getClass().getName() + "@" +
      Integer.toHexString(hashCode()) + ":");

    lBuffer.append("\n\n PolicyInformation = " 
      + this.getPolicyInformation() + " ; ");

    lBuffer.append("\n\n ControlInformation = " 
      + this.ivControlInformation + " ; ");

    Iterator lResourceIterator = null;
    
    lBuffer.append("\n\n Resources: ");
    lResourceIterator = ivResourceList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyResource lCurrResource =	(SAMPolicyResource)lResourceIterator.next();
      // Each entry is printed through its own toString, so this output grows with the size of
      // every list.
      lBuffer.append("\n Resource = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n ConstituentResources: ");
    lResourceIterator = ivConstituentResourceList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyConstituentResource lCurrResource =	(SAMPolicyConstituentResource)lResourceIterator.next();
      lBuffer.append("\n ConstituentResource = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n ResourceGroups: ");
    lResourceIterator = ivResourceGroupList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyResourceGroup lCurrResource =	(SAMPolicyResourceGroup)lResourceIterator.next();
      lBuffer.append("\n ResourceGroup = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n MoveGroups: ");
    lResourceIterator = ivMoveGroupList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyMoveGroup lCurrResource =	(SAMPolicyMoveGroup)lResourceIterator.next();
      lBuffer.append("\n MoveGroup = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())
    
    lBuffer.append("\n\n Relationships: ");
    
    lResourceIterator = getRelationList().iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyRelationship lCurrResource =	(SAMPolicyRelationship)lResourceIterator.next();
      lBuffer.append("\n Relationship = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n Equivalencies: ");
    lResourceIterator = ivEquivalencyList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyEquivalency lCurrResource =	(SAMPolicyEquivalency)lResourceIterator.next();
      lBuffer.append("\n Equivalency = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n ResourceReferences: ");

    lResourceIterator = getResourceReferenceList().iterator();
    while (lResourceIterator.hasNext()) 
    {
      EEZPolicyResourceReference lCurrResource =	(EEZPolicyResourceReference)lResourceIterator.next();
      lBuffer.append("\n ResourceReference = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n IBMApplicationAttributes: ");
    lResourceIterator = ivIBMApplicationAttributesList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyIBMApplicationAttributes lCurrResource =	(SAMPolicyIBMApplicationAttributes)lResourceIterator.next();
      lBuffer.append("\n IBMApplicationAttribute = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n IBMAgFileSystemAttributes: ");

    lResourceIterator = ivIBMAgFileSystemAttributesList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyIBMAgFileSystemAttributes lCurrResource =	(SAMPolicyIBMAgFileSystemAttributes)lResourceIterator.next();
      lBuffer.append("\n IBMAgFileSystemAttribute = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n IBMServiceIPAttributes: ");
    lResourceIterator = ivIBMServiceIPAttributesList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyIBMServiceIPAttributes lCurrResource =	(SAMPolicyIBMServiceIPAttributes)lResourceIterator.next();
      lBuffer.append("\n IBMServiceIPAttribute = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n IBMTestAttributes: ");
    lResourceIterator = ivIBMTestAttributesList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyIBMTestAttributes lCurrResource =	(SAMPolicyIBMTestAttributes)lResourceIterator.next();
      lBuffer.append("\n IBMTestAttribute = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append("\n\n IBMTieBreakers: ");
    lResourceIterator = ivIBMTieBreakerList.iterator();
    while (lResourceIterator.hasNext()) 
    {
      SAMPolicyIBMTieBreaker lCurrResource =	(SAMPolicyIBMTieBreaker)lResourceIterator.next();
      lBuffer.append("\n IBMTieBreaker = " + lCurrResource + " ; ");
    } // while (lResourceIterator.hasNext())

    lBuffer.append(lBufferEnd.toString());
    return new String(lBuffer);
  } // toString()

  /**
   * Returns whether this policy is valid.
   */
  public boolean isValid()
  {
    // A new policy counts as valid until setValid(false) is called.
    return ivValid;
  } // isValid

  /**
   * Sets whether this policy is valid.
   * 
   * @param aValid (boolean) true or false
   */
  public void setValid(boolean aValid)
  {
    this.ivValid = aValid;
  } // setValid

  /**
   * Returns whether toXML writes the AutomationPolicy end tag.
   */
  public boolean printEndTag()
  {
    // Defaults to true, so toXML closes the root element unless setPrintEndTag(false) was called.
    return ivPrintEndTag;
  } // printEndTag

  /**
   * Sets whether toXML writes the AutomationPolicy end tag.
   * 
   * @param aPrintEndTag (boolean) true or false
   */
  public void setPrintEndTag(boolean aPrintEndTag)
  {
    this.ivPrintEndTag = aPrintEndTag;
  } // setPrintEndTag
} // SAMPolicy class
