/*
 * Wraps one policy object and answers lookups against its lists. Each typed getter scans one
 * attribute list for the entry whose resource key has the same resource name as the given key.
 * getAttributes chains those scans in a fixed order across the application, file system, service
 * IP and test lists. Resource references are found either by their own name or by the name of the
 * resource they point to, while getResourceFromKey reads the policy's key table directly. Every
 * method reads the policy stored at construction, which is never null, so callers need no null
 * check before the first lookup.
 */
package com.ibm.sam.policy.backend;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.resources.SAMPolicyIBMAgFileSystemAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMApplicationAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMServiceIPAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTestAttributes;
import com.ibm.sam.policy.resources.SAMResourceAttributes;

import java.util.ArrayList;

/**
 * This class is a utility class for frequently used operations on a policy object.
 *
 */
public class SAMPolicyUtil {
	
	/**
	 * Standard copyright statement
	 */
	final static String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";
	
	/**
	 * Policy that every lookup reads; it is assigned only in the constructor and never changed
	 * afterwards, so all lookups on one instance see the same object.
	 */
	private SAMPolicy ivPolicy = null;
	
	/**
	 * Constructs an SAMPolicyUtil object with a policy object to operate on.
	 * 
	 * @param pol Policy to operate on; if null, the deactivation null policy is used
	 */
	public SAMPolicyUtil(SAMPolicy pol) {
		if (pol == null) {
			// Substituting the shared deactivation placeholder keeps ivPolicy non-null, so every
			// method below can dereference it without a guard; lookups then run against whatever
			// lists that placeholder holds.
			ivPolicy = SAMPolicyDeactivation.NULL_POLICY;
		} else {
			ivPolicy = pol;
		}		
	}
	
	/**
	 * Gets the test attributes belonging to the 
	 * referenced resource or null if no 
	 * SAMPolicyIBMTestAttributes exist for this resource.
	 * 
	 * @param key Key of the IBM Test resource.
	 * @return SAMPolicyIBMTestAttributes IBM Test attributes or null 
	 */
	protected SAMPolicyIBMTestAttributes getTestAttributes(EEZResourceKey key) {
		//get attributes from policy
		ArrayList testAttributes = ivPolicy.getIBMTestAttributesList();
		
		// Matching compares only the resource name, not the whole key, so entries are told apart
		// by name alone. A null key throws NullPointerException here because it is dereferenced
		// without a check.
		String name = key.getResourceName();
		
		//iterate over attributes list and find 
		//attributes which reference the same resource as the key
		for (int i = 0; i < testAttributes.size(); i++) {
			// The cast assumes the list holds only test attribute objects; any other element type
			// raises ClassCastException.
			SAMPolicyIBMTestAttributes attributes = (SAMPolicyIBMTestAttributes) testAttributes.get(i);
			//check if resource references are the same
			if (attributes.resourceKey().getResourceName().equals(name)) {
				// The first match in list order wins; later entries with the same name are never
				// reached.
				return attributes;
			}
		}
		//no attributes for this key
		return null;
	}
	
	/**
	 * Gets the ServiceIP attributes belonging to the 
	 * referenced resource or null if no 
	 * SAMPolicyIBMServiceIPAttributes exist for this resource.
	 * 
	 * @param key Key of the ServiceIP resource.
	 * @return SAMPolicyIBMServiceIPAttributes attributes or null
	 */
	protected SAMPolicyIBMServiceIPAttributes getServiceIPAttributes(EEZResourceKey key) {
		//get attributes from policy
		ArrayList serviceAttributes = ivPolicy.getIBMServiceIPAttributesList();
		
		// Same name-only matching as the test lookup, applied to the service IP list; a null key
		// throws here.
		String name = key.getResourceName();
		
		//iterate over attributes list and find 
		//attributes which reference the same resource as the key
		for (int i = 0; i < serviceAttributes.size(); i++) {
			SAMPolicyIBMServiceIPAttributes attributes = (SAMPolicyIBMServiceIPAttributes) serviceAttributes.get(i);
			//check if resource references are the same
			if (attributes.resourceKey().getResourceName().equals(name)) {
				return attributes;
			}
		}
		//no attributes for this key
		return null;
	}
	
	/**
	 * Gets the Application attributes belonging to the 
	 * referenced resource or null if no 
	 * SAMPolicyIBMApplicationAttributes exist for this resource.
	 * 
	 * @param key Key of the Application resource.
	 * @return SAMPolicyIBMApplicationAttributes attributes or null
	 */
	protected SAMPolicyIBMApplicationAttributes getApplicationAttributes(EEZResourceKey key) {
		//get attributes from policy
		ArrayList applicationAttributes = ivPolicy.getIBMApplicationAttributesList();
		
		// Same name-only, first-match scan, here over the application attributes list.
		String name = key.getResourceName();
		
		//iterate over attributes list and find 
		//attributes which reference the same resource as the key
		for (int i = 0; i < applicationAttributes.size(); i++) {
			SAMPolicyIBMApplicationAttributes attributes = (SAMPolicyIBMApplicationAttributes) applicationAttributes.get(i);
			//check if resource references are the same
			if (attributes.resourceKey().getResourceName().equals(name)) {
				return attributes;
			}
		}
		//no attributes for this key
		return null;
	}
	
	/**
	 * Gets the FileSystem attributes belonging to the 
	 * referenced resource or null if no 
	 * SAMPolicyIBMAgFileSystemAttributes exist for this resource.
	 * 
	 * @param key Key of the AgFileSystem resource.
	 * @return SAMPolicyIBMAgFileSystemAttributes attributes or null
	 */
	protected SAMPolicyIBMAgFileSystemAttributes getFileSystemAttributes(EEZResourceKey key) {
		//get attributes from policy
		ArrayList fileSystemAttributes = ivPolicy.getIBMAgFileSystemAttributesList();
		
		// Same name-only, first-match scan, here over the file system attributes list.
		String name = key.getResourceName();
		
		//iterate over attributes list and find 
		//attributes which reference the same resource as the key
		for (int i = 0; i < fileSystemAttributes.size(); i++) {
			SAMPolicyIBMAgFileSystemAttributes attributes = (SAMPolicyIBMAgFileSystemAttributes) fileSystemAttributes.get(i);
			//check if resource references are the same
			if (attributes.resourceKey().getResourceName().equals(name)) {
				return attributes;
			}
		}
		//no attributes for this key
		return null;
	}
	
	/**
	 * Gets the attribute object for a resource given by key.
	 * This method returns the first attribute object found for this resource.
	 * If there is more than one attribute object for this one resource the caller does not 
	 * know what SAMResourceAttributes object is returned.
	 * @param key 
	 * @return SAMResourceAttributes
	 */
	public SAMResourceAttributes getAttributes(EEZResourceKey key) {
		// Unlike the typed getters, a null key yields null instead of throwing.
		if (key == null) {
			return null;
		}
		String name = key.getResourceName();
		// Lists are scanned in a fixed order: application, file system, service IP, then test. If
		// a name appears in several lists, the earliest list wins; for example, a name present in
		// both the file system and test lists returns the file system attributes.
		ArrayList attributes = ivPolicy.getIBMApplicationAttributesList();
		for (int i=0; i<attributes.size(); i++) {
			// Casting to the common attributes type lets the same loop body serve all four lists.
			SAMResourceAttributes currentAttributes = (SAMResourceAttributes) attributes.get(i);
			if (currentAttributes.resourceKey().getResourceName().equals(name)) {
				return currentAttributes;
			}
		}
		attributes = ivPolicy.getIBMAgFileSystemAttributesList();
		for (int i=0; i<attributes.size(); i++) {
			SAMResourceAttributes currentAttributes = (SAMResourceAttributes) attributes.get(i);
			if (currentAttributes.resourceKey().getResourceName().equals(name)) {
				return currentAttributes;
			}
		}
		attributes = ivPolicy.getIBMServiceIPAttributesList();
		for (int i=0; i<attributes.size(); i++) {
			SAMResourceAttributes currentAttributes = (SAMResourceAttributes) attributes.get(i);
			if (currentAttributes.resourceKey().getResourceName().equals(name)) {
				return currentAttributes;
			}
		}
		attributes = ivPolicy.getIBMTestAttributesList();
		for (int i=0; i<attributes.size(); i++) {
			SAMResourceAttributes currentAttributes = (SAMResourceAttributes) attributes.get(i);
			if (currentAttributes.resourceKey().getResourceName().equals(name)) {
				return currentAttributes;
			}
		}
		// Reached only when no list holds an entry with this name, which includes the case where
		// all four lists are empty.
		return null;
	}
	
	/**
	 * Gets the resource reference identified by name
	 * 
	 * @param resourceName The name of the resource reference 
	 * @return Resource reference or null if not existing
	 */
	protected EEZPolicyResourceReference getResourceReference(String resourceName) {
		ArrayList resourceReferences = ivPolicy.getResourceReferenceList();
		for(int i = 0; i < resourceReferences.size(); i++) {
			EEZPolicyResourceReference reference = (EEZPolicyResourceReference)resourceReferences.get(i);
			// Compares the reference's own name. A null resourceName never matches, because
			// String.equals returns false for null.
			if (reference.getResourceName().equals(resourceName)) {
				return reference;
			}
		}
		return null;
	}

	/**
	 * Gets the resource reference for which the name 
	 * of the referenced resource (the name of the attached resource) 
	 * matches resourceName
	 * 
	 * @param resourceName The name of the referenced resource 
	 * @return Resource reference or null if not existing
	 */
	protected EEZPolicyResourceReference getResourceReferenceByReferencedName(String resourceName) {
		ArrayList resourceReferences = ivPolicy.getResourceReferenceList();
		for(int i = 0; i < resourceReferences.size(); i++) {
			EEZPolicyResourceReference reference = (EEZPolicyResourceReference)resourceReferences.get(i);
			// Compares against the name inside the referenced resource key, that is, the resource
			// the reference points to, rather than the reference's own name.
			if (reference.getReferencedResourceKey().getResourceName().equals(resourceName)) {
				return reference;
			}
		}
		return null;
	}
	
	/**
	 * Returns the policy object this SAMPolicyUtil operates on.
	 * @return Policy object this object operates on
	 */
	protected SAMPolicy getPolicy() {
		return ivPolicy;
	}
	
	/**
	 * Returns the policy information of the policy object
	 * @return Policy information object
	 */
	protected EEZPolicyInfo getInfo() {
		return ivPolicy.getPolicyInformation();
	}
	
	/**
	 * Get name of the automation domain.
	 * @return Name of the automation domain
	 */
	protected String getAutomationDomainName() {
		// Goes through getInfo, so the policy must carry a policy information object or this call
		// throws.
		return getInfo().getAutomationDomainName();
	}

	/**
	 * Gets the EEZResource from the ResourceKeyTable cache using the EEZResourceKey of the resource passed in.
	 * @param aKey EEZResourceKey of desired resource.
	 * @return EEZResource with passed in key, or null if it could not be found.
	 */
	public EEZResource getResourceFromKey(EEZResourceKey aKey)
	{
		// Looks up the whole key object in the policy's table, unlike the name-only scans above,
		// so a hit depends on how the table compares keys; null is returned when the key is
		// absent.
		return (EEZResource)ivPolicy.getResourceKeyTable().get(aKey);
	}	
	
}
