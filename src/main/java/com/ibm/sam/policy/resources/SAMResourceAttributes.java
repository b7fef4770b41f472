package com.ibm.sam.policy.resources;

/**
 * The SAMResourceAttribute class stores the general information related to a SAM resource 
 */
public class SAMResourceAttributes extends SAMResource
{
	
	static final String cvCopyright = "\nLicensed Materials - Property of IBM\n5724-M00, 5724-S92, 5698-B07\n© Copyright IBM Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n" ;

	/**
	 * SAMResourceAttributes constructor
	 * 
	 * @param domainName
	 * @param nodeName
	 * @param resourceName
	 * @param resourceClass
	 * @param resourceType
	 */
	public SAMResourceAttributes(String domainName, String nodeName, String resourceName, String resourceClass, String resourceType)
	{
		// All five values are passed unchanged to SAMResource. This class adds no state of its
		// own; it only exists as a distinct subtype.
		super(domainName, nodeName, resourceName, resourceClass, resourceType); 
		
	} //SAMResourceAttributes

   	
}
