/*
 * Represents one policy resource with a node, name and class, plus an optional key to a
 * class-attributes entry. toXML writes a Resource element and asks the given SAMPolicy to resolve
 * that key, which picks the name of the attributes element; Owner, InfoLink and Description follow
 * when non-empty. equals(Object) and hashCode include the attributes key itself. The
 * three-argument equals resolves each side's key in its own policy and compares the resulting
 * attributes.
 */
package com.ibm.sam.policy.resources;

import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.backend.SAMPolicyUtil;

public class SAMPolicyResource extends SAMResource
{
    static final String cvCopyright = "\nLicensed Materials - Property of IBM\n" +
    		"5724-M00, 5724-S92, 5698-B07\n" +
    		"\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
    		"US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
    		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    private EEZResourceKey classAttributesReference = null;
	
    /**
     * The key is stored without checking that it resolves; resolution happens only in toXML and
     * the three-argument equals.
     */
    public SAMPolicyResource
    (
        String domainName,
        String nodeName,
        String resourceName,
        String resourceClass,
        EEZResourceKey classAttributesReference
    )
    {
    	super(domainName, nodeName, resourceName, resourceClass, "typeResource");
    	this.classAttributesReference = classAttributesReference;
    }
    
    /**
     * Leaves classAttributesReference null, so no ClassAttributesReference element is written and
     * both equals methods need the other side to have none too.
     */
    public SAMPolicyResource
    (
        String domainName,
        String nodeName,
        String resourceName,
        String resourceClass
    )
    {
    	super(domainName, nodeName, resourceName, resourceClass, "typeResource");
    }

	public EEZResourceKey getClassAttributesReference()
    {
    	return classAttributesReference;
    }

	public void setClassAttributesReference(EEZResourceKey key)
	{
		classAttributesReference = key;
	}
    
	
	// Create XML from the Policy Resources
	public String toXML(SAMPolicy pPolicy)
	{
		EEZResourceKey currentKey = null;
        EEZResource member = null;
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n  <Resource");
		// Name, class and node are always written as attributes, each passed through
		// collapseWhitespace.
		sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(getResourceName())).append("\"").toString());
		sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(getResourceClass())).append("\"").toString());
		sb.append(new StringBuffer(" node=\"").append(EEZResource.collapseWhitespace(getNodeName())).append("\"").toString());
		sb.append("> ");

		
		if (getClassAttributesReference() != null)
		{
       		sb.append(" \n    <ClassAttributesReference>");
       		currentKey = getClassAttributesReference();
           	member = pPolicy.getResourceFromKey(currentKey);
    		// A key that does not resolve, or resolves to none of the four attribute types tested
    		// below, still yields an empty ClassAttributesReference element; only the key's name
    		// is written, never its class or node.
    		if (member != null)
    		{
    			if (member instanceof SAMPolicyIBMApplicationAttributes)
    			{
    				sb.append("\n      <IBM.ApplicationAttributes");
    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
   					sb.append("/> ");
    			}
    			else if (member instanceof SAMPolicyIBMAgFileSystemAttributes)
    			{
    				sb.append("\n      <IBM.AgFileSystemAttributes");
    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
   					sb.append("/> ");
    			}
    			else if (member instanceof SAMPolicyIBMServiceIPAttributes)
    			{
    				sb.append("\n      <IBM.ServiceIPAttributes");
    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
   					sb.append("/> ");
    			}
    			else if (member instanceof SAMPolicyIBMTestAttributes)
    			{
    				sb.append("\n      <IBM.TestAttributes");
    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
   					sb.append("/> ");
    			}
    			
    		}
        	sb.append(" \n    </ClassAttributesReference>");
		}		

		// Owner, InfoLink and Description are each skipped when null or empty and otherwise
		// inserted as is.
		if ((getOwner() != null) && !(getOwner().equals("")))
		{
			sb.append(new StringBuffer(" \n    <Owner>").append(getOwner()).append("</Owner>").toString());
		}
		if ((getInfoLink() != null) && !(getInfoLink().equals("")))
		{
			sb.append(new StringBuffer(" \n    <InfoLink>").append(getInfoLink()).append("</InfoLink>").toString());
		}
		if ((getDescription() != null) && !(getDescription().equals("")))
		{
			sb.append(new StringBuffer(" \n    <Description>").append(getDescription()).append("</Description>").toString());
		}

		sb.append("\n  </Resource>");
		return new String(sb);
	}
	
	
	/**
	 * Appends the attributes key to the inherited text, printed through the key's own toString.
	 */
	public String toString()
    {
        return  super.toString() +
                "\n ClassAttributesReference: " + classAttributesReference;
    }

	
	
	/*
	 * @see Object#hashCode()
	 */
	public int hashCode() 
	{
		final int PRIME = 31;
		int result = super.hashCode();
		// hashCode and equals(Object) both use the key itself, so two resources pointing at
		// different keys with identical attributes are unequal here.
		result = PRIME * result + ((classAttributesReference == null) ? 0 : classAttributesReference.hashCode());
		return result;
	}

	/*
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SAMPolicyResource other = (SAMPolicyResource) obj;
		if (classAttributesReference == null) 
		{
			if (other.classAttributesReference != null)
				return false;
		} 
		else if (!classAttributesReference
				.equals(other.classAttributesReference))
			return false;
		return true;
	}	

	// Compares the resolved class attributes of both resources instead of their reference keys
	public boolean equals(SAMPolicyResource obj, SAMPolicy ivOldPolicy, SAMPolicy ivNewPolicy) 
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SAMPolicyResource other = obj;
		// If only one side has an attributes key the resources differ; neither having one counts
		// as a match.
		if (classAttributesReference == null) 
		{
			if (other.classAttributesReference != null)
				return false;
		} 
		else
		{
			if (other.classAttributesReference != null)
			{
				// Each side's key is resolved in its own policy: the receiver's in ivNewPolicy and
				// the argument's in ivOldPolicy, so the receiver has to be the resource from the
				// new policy.
				SAMPolicyUtil ivOldUtil = new SAMPolicyUtil(ivOldPolicy);
				SAMPolicyUtil ivNewUtil = new SAMPolicyUtil(ivNewPolicy);
				SAMResourceAttributes oldAttributes = ivOldUtil.getAttributes(other.classAttributesReference);
				SAMResourceAttributes newAttributes = ivNewUtil.getAttributes(classAttributesReference);
				// Two missing attribute sets count as equal, one missing counts as a difference,
				// and two present ones are compared with their own equals. For example, keys A and
				// B that resolve to equal attributes make the resources equal here, although
				// equals(Object) would not.
				if (newAttributes == null)
				{
					if (oldAttributes != null)
						return false;
				}
				else
				{
					if (oldAttributes == null)
						return false;
					else
					{
						if (!newAttributes.equals(oldAttributes))
							return false;
					}
				}
			}
			else
				return false;
		}
		return true;
	}	

}
