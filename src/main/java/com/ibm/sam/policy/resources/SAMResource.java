/*
 * Defines a resource for the policy model on top of EEZResource. It adds string constants for
 * resource types and resource classes, and two static key-list lookups that subclasses in this
 * package can call. The constructor hands the domain, node, name and class to the superclass and
 * then records the type. Equality is left entirely to EEZResource.
 */
package com.ibm.sam.policy.resources;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;

import java.util.Hashtable;

public class SAMResource extends EEZResource 
{
	static final String cvCopyright = "\nLicensed Materials - Property of IBM\n5724-M00, 5724-S92, 5698-B07\n© Copyright IBM Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n" ;

	//Intended resource type to be set. 
	public static final String TYPE_CONTROL_INFORMATION			= "typeControlInformation";  
	public static final String TYPE_CONSTITUENT_RESOURCE		= "typeConstituentResource"; 
	public static final String TYPE_MOVE_GROUP					= "typeMoveGroup";
	public static final String TYPE_RELATIONSHIP				= "typeRelationship";
	public static final String TYPE_EQUIVALENCY					= "typeEquivalency";
	public static final String TYPE_IBM_APPLICATION_ATTRIBUTES 	= "typeIBMApplicationAttributes";
	public static final String TYPE_IBM_AGFILESYSTEM_ATTRIBUTES = "typeIBMAgFileSystemAttributes";
	public static final String TYPE_IBM_SERVICE_IP_ATTRIBUTES 	= "typeIBMServiceIPAttributes";
	public static final String TYPE_IBM_TEST_ATTRIBUTES 		= "typeIBMTestAttributes";
	public static final String TYPE_IBM_TIE_BREAKER 			= "typeIBMTieBreaker";
	public static final String TYPE_RESOURCE_GROUP_MEMBER		= "typeResourceGroupMember";
    
   	
	public static final String CLASS_IBM_APPLICATION 			= "IBM.Application";
	public static final String CLASS_IBM_SERVICE_IP 			= "IBM.ServiceIP";
	public static final String CLASS_IBM_TEST 					= "IBM.Test";
	public static final String CLASS_IBM_AG_FILE_SYSTEM 		= "IBM.AgFileSystem";
	public static final String CLASS_IBM_RESOURCE_GROUP 		= "IBM.ResourceGroup";
	public static final String CLASS_IBM_EQUIVALENCY 			= "IBM.Equivalency";
	public static final String CLASS_IBM_TIE_BREAKER 			= "IBM.TieBreaker";
    	
	public static final String CLASS_RELATIONSHIP 				= "IBM.ManagedRelationship";
	public static final String CLASS_RESOURCE_REFERENCE			= "ResourceReference";
	public static final String CLASS_CONTROL_INFORMATION 		= "ControlInformation";

	public static final String CLASS_IBM_APPLICATION_ATTRIBUTES 	= "IBM.ApplicationAttributes";
	public static final String CLASS_IBM_AGFILESYSTEM_ATTRIBUTES	= "IBM.AgFileSystemAttributes";
	public static final String CLASS_IBM_SERVICE_IP_ATTRIBUTES		= "IBM.ServiceIPAttributes";
	public static final String CLASS_IBM_TEST_ATTRIBUTES			= "IBM.TestAttributes";
	public static final String CLASS_RESOURCE_GROUP_MEMBER			= "ResourceGroupMember";
 
	/**
	 * The type is applied only after super returns, so the superclass constructor never sees it.
	 * Any string is accepted here, not just the TYPE_ constants above.
	 */
	public SAMResource(String domainName, String nodeName, String resourceName, String resourceClass, String resourceType)
	{
		super(domainName, nodeName, resourceName, resourceClass); 
		this.setResourceType(resourceType);
		
	} //SAMResource
 
	public void setResourceType(String resourceType)
	{
		super.setResourceType(resourceType);
	}
	
	/**
	 * Equality is decided wholly by EEZResource, so fields set in this class take no part in it.
	 */
	public boolean equals(Object obj)
	{
		return super.equals(obj);
	}
	
	/**
	 * This method returns true if the specified referenceKey is contained in 
	 * the referenceKeyList. The specified table resourceKeyTable is needed to 
	 * get a resource in order to extract the resourcereference's key. 
	 * @param key
	 * @param memberList
	 * @param resourceKeyTable
	 * @return
	 */
	protected static boolean referenceKeyIsContained(EEZResourceKey key, 
			EEZResourceKeyList memberList, 
			Hashtable resourceKeyTable)
	{
		// Each member key is looked up in resourceKeyTable. A key with no entry yields null, which
		// fails the instanceof test and is skipped, as is any resource that is not a reference.
		// For example, with members [A, B], where the table maps B to a reference pointing at K,
		// asking for K returns true through B. Asking for B itself returns false.
		boolean found = false;
		EEZResourceKey currentMemberKey = null;
		EEZResource   currentResource = null;
		EEZResourceKey currentKey = null; 
		
		for (int i = 0; i < memberList.size(); i++){
			currentMemberKey = (EEZResourceKey)memberList.get(i); 
			currentResource = (EEZResource)resourceKeyTable.get(currentMemberKey);
			if (currentResource instanceof EEZPolicyResourceReference){
				currentKey = currentResource.getReferencedResourceKey();
				// The reference's target key is compared, not the member key, and the first match
				// ends the scan. An empty memberList gives false.
				if (currentKey.equals(key)) {
					found = true;
					break;
				}//if currentKey ... 
			}//if
		}//for
		return found;
	}//referenceKeyIsContained
	
	
	/**
	 * This method returns true if the specified key is contained in 
	 * the memberList. 
	 * @param memberList
	 * @param key
	 * @return
	 */
	protected static boolean isContained(EEZResourceKeyList memberList, 
			EEZResourceKey key)
	{
		// Linear scan using EEZResourceKey.equals that stops at the first match and returns false
		// for an empty list. Unlike referenceKeyIsContained, it compares the member keys
		// themselves and needs no resource table.
		boolean found = false;
		EEZResourceKey currentKey = null; 
		
		for (int i = 0; i < memberList.size(); i++){
			currentKey = (EEZResourceKey)memberList.get(i); 
			
			if (currentKey.equals(key)) {
				found = true;
				break;
			}//if currentKey ... 
			
		}//for
		return found;
	}//isContained
	
}
