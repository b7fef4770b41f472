/*
 * Renders a constituent resource of a policy as one XML element with name, class and node
 * attributes, each whitespace-collapsed. When a class-attributes reference key is set, the element
 * gets a nested ClassAttributesReference child. The key is looked up in the policy passed in, and
 * if it resolves to one of four attribute resource types, a self-closing element named for that
 * type is written inside, carrying the key's resource name. Without a reference, the element
 * closes itself.
 */
package com.ibm.sam.policy.resources;

import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.sam.policy.SAMPolicy;

/**
 * This class presents a ConstituentResource element in a Policy XML.
 */
public class SAMPolicyConstituentResource extends SAMPolicyResource {

	static final String cvCopyright = 
"\nLicensed Materials - Property of IBM\n"+
"5724-M00, 5724-S92, 5698-B07\n"+
"© Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"+
"US Government Users Restricted Rights - Use, duplication, or disclosure\n"+
"restricted by GSA ADP Schedule Contract with IBM Corp.\n";	
		

	/**
	 * Creates a new SAMPolicyConstituentResource
	 * 
	 */
	public SAMPolicyConstituentResource(String domainName, String nodeName, String resourceName, String resourceClass)  {
		super(domainName, nodeName, resourceName, resourceClass);
		// Indicate the resourceType (variant)
		setResourceType("typeConstituentResource");
	}	
	
	
	/**
	 * returns the contents of a ConstituentResource element in XML format
	 */
	public String toXML(SAMPolicy policy) {
		StringBuffer sb;
		sb = new StringBuffer();

		sb.append( "\n\n" ) ;
		sb.append( "  " );
		sb.append( "<" ) ;	
		sb.append("ConstituentResource");

		sb.append(new StringBuffer(" name=\"").append( com.ibm.eez.sdk.EEZResource.collapseWhitespace(getResourceName()) ).append("\"").toString());
		
		sb.append(new StringBuffer(" class=\"").append( com.ibm.eez.sdk.EEZResource.collapseWhitespace(getResourceClass()) ).append("\"").toString());
		
		sb.append(new StringBuffer(" node=\"").append( com.ibm.eez.sdk.EEZResource.collapseWhitespace(getNodeName()) ).append("\"").toString());
		
		if (getClassAttributesReference() != null) {
		    sb.append(" > ") ;
			sb.append( " \n    " );
			sb.append( "<" ) ;
			sb.append( "ClassAttributesReference" ) ;
			sb.append(">");
			
			EEZResourceKey currentKey = getClassAttributesReference();
			// The policy is used only on this branch, so it must be non-null whenever a reference
			// key is set; a null lookup result leaves the reference element empty.
			EEZResource resource = policy.getResourceFromKey(currentKey);
			if (resource != null) {

	        
				// Only the first matching type writes a child; a resolved resource of any other
				// type also leaves the reference element empty.
				if (resource instanceof SAMPolicyIBMApplicationAttributes) {
					sb.append( "\n      " );
					sb.append( "<" ) ;
					sb.append("IBM.ApplicationAttributes");
					
					// The name comes from the reference key, not from the resolved resource.
					sb.append(new StringBuffer(" name=\"").append( com.ibm.eez.sdk.EEZResource.collapseWhitespace(currentKey.getResourceName()) ).append("\"").toString());
					
					sb.append( "/> " ) ;				
				}
				else if (resource instanceof SAMPolicyIBMAgFileSystemAttributes) {
					sb.append( "\n      " );
					sb.append( "<" ) ;
					sb.append("IBM.AgFileSystemAttributes");
					
					sb.append(new StringBuffer(" name=\"").append( com.ibm.eez.sdk.EEZResource.collapseWhitespace(currentKey.getResourceName()) ).append("\"").toString());
					
					sb.append( "/> " ) ;
				}
				else if (resource instanceof SAMPolicyIBMServiceIPAttributes) {
					sb.append( "\n      " );
					sb.append( "<" ) ;
					sb.append("IBM.ServiceIPAttributes");
					
					sb.append(new StringBuffer(" name=\"").append( com.ibm.eez.sdk.EEZResource.collapseWhitespace(currentKey.getResourceName()) ).append("\"").toString());
					
					sb.append( "/> " ) ;
				}
				else if (resource instanceof SAMPolicyIBMTestAttributes) {
					sb.append( "\n      " );
					sb.append( "<" ) ;
					sb.append("IBM.TestAttributes");
					
					sb.append(new StringBuffer(" name=\"").append( com.ibm.eez.sdk.EEZResource.collapseWhitespace(currentKey.getResourceName()) ).append("\"").toString());

					sb.append( "/> " ) ;				
				}
			
			}
			

			
			// These closing tags are written whether or not a child was written, so the opening
			// and closing tags always match.
			sb.append( " \n    " );
			sb.append( "</" ) ;
			sb.append( "ClassAttributesReference" ) ;
			sb.append(">");
			sb.append( "\n  " );
			sb.append( "</" ) ;
			sb.append("ConstituentResource");
			sb.append(">");			
		}
		else {
			// Example output: name "a", class "b" and node "c" give `<ConstituentResource name="a"
			// class="b" node="c" /> ` after two leading newlines and two spaces of indent.
			sb.append( " /> " ) ;
		}

	   
		
		return new String(sb);
	}	

		
	/**
	 * SAMPolicyResource to a String.
	 * 
	 */
	public String toString() {
		return super.toString();
	}	

}
