/*
 * Models a managed relationship between one source resource key and a list of target keys. Besides
 * the keys it holds a type, an optional condition, and optional class and select-string filters
 * for either side. toXML turns it into a Relationship XML fragment, asking the given SAMPolicy to
 * resolve each key so the element name matches the kind of resource behind it. equals and hashCode
 * compare every field but treat source and target only as present or absent. didMemberListChange
 * does the member comparison instead, resolving references through key tables of an old and a new
 * policy.
 */
package com.ibm.sam.policy.resources;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.sam.policy.SAMPolicy;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * A relationship is itself a SAMResource, so the inherited name and the inherited equality check
 * apply on top of the fields below.
 */
public class SAMPolicyRelationship extends SAMResource
{
    static final String cvCopyright = "\nLicensed Materials - Property of IBM\n" +
    		"5724-M00, 5724-S92, 5698-B07\n" +
    		"\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
    		"US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
    		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    /**
     * The source is a single key while the target is a list; neither is resolved when set, only
     * when writing XML or comparing member lists.
     */
    private EEZResourceKey source = null;
    private EEZResourceKeyList target = null;
    private String type = null;
    private String condition = null;
    private String sourceClass = null;
    private String sourceSelectString = null;
    private String targetClass = null;
    private String targetSelectString = null;
    
    /**
     * Leaves source and target null, so toXML writes neither Source nor Target and
     * didMemberListChange skips both comparisons until the setters fill them.
     */
    public SAMPolicyRelationship(String domainName,
			String type)
    {
    	// Node name and resource name are passed as empty strings, which is why toXML omits the
    	// name attribute unless the inherited name becomes non-empty.
    	super(domainName, "", "", "IBM.ManagedRelationship", "typeRelationship");
    	setType(type);    	
    }        
    
    /**
     * Source, target and type go through the setters; a null source or target is stored as is and
     * later treated as absent.
     */
    public SAMPolicyRelationship
    (
        String          domainName,
        EEZResourceKey  source,
        EEZResourceKeyList  target,
        String          type
    )
    {
    	super(domainName, "", "", "IBM.ManagedRelationship", "typeRelationship");
    	setSource(source);
    	setTarget(target);
    	setType(type);
    }
    
    public String getCondition()
    {
    	return condition;
    }
    
    public EEZResourceKey getSource()
    {
    	return source;
    }
    
    public String getSourceClass()
    {
    	return sourceClass;
    }
    
    public String getSourceSelectString()
    {
    	return sourceSelectString;
    }
    
    public EEZResourceKeyList getTarget()
    {
    	return target;
    }
    
    public String getTargetClass()
    {
    	return targetClass;
    }
    
    public String getTargetSelectString()
    {
    	return targetSelectString;
    }
    
    public String getType()
    {
    	return type;
    }
    
    /**
     * A null value or any case of "None", such as "NONE", is ignored and leaves the previous
     * condition in place, so this setter cannot clear a condition once set.
     */
    public void setCondition(String value)
    {
    	if (value  != null &&
        	!value.equalsIgnoreCase("None"))
    		this.condition = value;
    }
    
    public void setSource(EEZResourceKey key)
    {
    	this.source = key;
    }
    
    public void setSourceClass(String value)
    {
    	this.sourceClass = value;
    }
    
    public void setSourceSelectString(String value)
    {
    	this.sourceSelectString = value;
    }
    
    public void setTarget(EEZResourceKeyList keyList)
    {
    	this.target = keyList;
    }
    
    public void setTargetClass(String value)
    {
    	this.targetClass = value;
    }
    
    public void setTargetSelectString(String value)
    {
    	this.targetSelectString = value;
    }
    
    public void setType(String value)
    {
    	this.type = value;
    }

    
	// Create XML from the Policy Resource
	// A referenced source or target is written by its name only,
	// other members by name and class (and node for resources)
	public String toXML(SAMPolicy pPolicy)
	{
		// currentKey and member are reused, first for the source and then for each target, each
		// pair being overwritten before it is read.
		EEZResourceKey currentKey = null;
        EEZResource member = null;
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n  <Relationship");
		
		// With the name the constructors pass, this test fails and the opening tag carries no name
		// attribute.
		if ((getResourceName() != null) && !(getResourceName().equals("")))
		{
		    sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(getResourceName())).append("\"").toString());
		}
		sb.append("> ");		

		// If the key does not resolve through pPolicy, or resolves to a kind none of the tests
		// below match, an empty Source element is still written.
		if (getSource() != null)
		{
       		sb.append(" \n    <Source>");
       		currentKey = getSource();
           	member = pPolicy.getResourceFromKey(currentKey);
    		if (member != null)
    		{
    			// The cast to Object lets this instanceof compile whatever the static relation
    			// between EEZResource and the reference type. The tests run in order and the first
    			// match wins, so a reference is written with its name only.
    			if ((Object) member instanceof EEZPolicyResourceReference)
    			{
    				// Attribute values come from currentKey, not from the resolved member; the
    				// member only decides which element name is used.
    				sb.append("\n      <ResourceReference");
    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
   					sb.append("/> ");
    			}
    			else if (member instanceof SAMPolicyResourceGroup)
    			{
    				sb.append("\n      <ResourceGroup");
    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
    				sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceClass())).append("\"").toString());
    				sb.append("/> ");
    			}	
    			else if (member instanceof SAMPolicyMoveGroup)
    			{
    				sb.append("\n      <MoveGroup");
    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
    				sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceClass())).append("\"").toString());
   					sb.append("/> ");
    			}		
    			else if (member instanceof SAMPolicyResource)
    			{
    				// Only plain resources get a node attribute, again read from the key.
    				sb.append("\n      <Resource");
    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
    				sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceClass())).append("\"").toString());
    				sb.append(new StringBuffer(" node=\"").append(EEZResource.collapseWhitespace(currentKey.getNodeName())).append("\"").toString());
   					sb.append("/> ");
    			}		
    		}
        	sb.append(" \n    </Source>");
		}
		// The type text, like Condition and the select strings below, goes in as is, while
		// SourceClass and TargetClass pass through collapseWhitespace.
		if (type != null)
			sb.append(new StringBuffer(" \n    <Type>").append(getType()).append("</Type>").toString());
		if (target != null)
		{
			// Each element of the raw iterator is cast to EEZResourceKey, so the target list has
			// to hold only keys.
			Iterator iter = getTarget().iterator();
			// An empty target list writes no Target element at all, unlike the source, which
			// writes an empty element when it cannot be resolved.
			if (iter.hasNext()) {
				sb.append(" \n    <Target>");
				while (iter.hasNext()){
					currentKey = (EEZResourceKey) iter.next();
	            	member = pPolicy.getResourceFromKey(currentKey);
		    		if (member != null)
		    		{
		    			if ((Object) member instanceof EEZPolicyResourceReference)
		    			{
		    				sb.append("\n      <ResourceReference");
		    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
		   					sb.append("/> ");
		    			}
		    			else if (member instanceof SAMPolicyResourceGroup)
		    			{
		    				sb.append("\n      <ResourceGroup");
		    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
		    				sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceClass())).append("\"").toString());
		    				sb.append("/> ");
		    			}
		    			else if (member instanceof SAMPolicyMoveGroup)
		    			{
		    				sb.append("\n      <MoveGroup");
		    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
		    				sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceClass())).append("\"").toString());
		   					sb.append("/> ");
		    			}		    			
		    			else if (member instanceof SAMPolicyEquivalency)
		    			{
		    				sb.append("\n      <Equivalency");
		    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
		    				sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceClass())).append("\"").toString());
		   					sb.append("/> ");
		    			}		
		    			else if (member instanceof SAMPolicyResource)
		    			{
		    				sb.append("\n      <Resource");
		    				sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
		    				sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceClass())).append("\"").toString());
		    				sb.append(new StringBuffer(" node=\"").append(EEZResource.collapseWhitespace(currentKey.getNodeName())).append("\"").toString());
		   					sb.append("/> ");
		    			}		
		    		}
				}
				sb.append(" \n    </Target>");
			}
		}
		// Each optional element below is written only when non-null and non-empty, in this fixed
		// order: Condition, SourceSelectString, SourceClass, TargetSelectString, TargetClass.
		if ((getCondition() != null) && (getCondition().length() > 0))
		{
			sb.append(new StringBuffer(" \n    <Condition>").append(getCondition()).append("</Condition>").toString());
		}
		if ((getSourceSelectString() != null) && (getSourceSelectString().length() > 0))
		{
			sb.append(new StringBuffer(" \n    <SourceSelectString>").append(getSourceSelectString()).append("</SourceSelectString>").toString());
		}
		if ((getSourceClass() != null) && (getSourceClass().length() > 0))
			sb.append(new StringBuffer(" \n    <SourceClass>").append(EEZResource.collapseWhitespace(getSourceClass())).append("</SourceClass>").toString());
		if ((getTargetSelectString() != null) && (getTargetSelectString().length() > 0))
			sb.append(new StringBuffer(" \n    <TargetSelectString>").append(getTargetSelectString()).append("</TargetSelectString>").toString());
		if ((getTargetClass() != null) && (getTargetClass().length() > 0))
			sb.append(new StringBuffer(" \n    <TargetClass>").append(EEZResource.collapseWhitespace(getTargetClass())).append("</TargetClass>").toString());

		sb.append("\n  </Relationship>");
		return new String(sb);
	}
	
	
	/**
	 * Source and target print through their own toString, so their format depends on the key
	 * classes.
	 */
	public String toString()
    {
        return  super.toString() +
                "\n Source: " + source +
                "\n Target: " + target +
                "\n Type: " + type +
                "\n Condition: " + condition +
                "\n SourceClass: " + sourceClass +
                "\n SourceSelectString: " + sourceSelectString +
                "\n TargetClass: " + targetClass +
                "\n TargetSelectString: " + targetSelectString;
    }
	
	
	/*
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// Folds the parent hash and every field with the usual multiplier of 31. A null field adds
		// 0. As in equals, source and target count by their presence alone (didMemberListChange
		// compares them).
		final int PRIME = 31;
		int result = super.hashCode();
		result = PRIME * result + ((condition == null) ? 0 : condition.hashCode());
		result = PRIME * result + ((source == null) ? 0 : 1);
		result = PRIME * result + ((sourceClass == null) ? 0 : sourceClass.hashCode());
		result = PRIME * result + ((sourceSelectString == null) ? 0 : sourceSelectString.hashCode());
		result = PRIME * result + ((target == null) ? 0 : 1);
		result = PRIME * result + ((targetClass == null) ? 0 : targetClass.hashCode());
		result = PRIME * result + ((targetSelectString == null) ? 0 : targetSelectString.hashCode());
		result = PRIME * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/*
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class match is required, so an instance of a subclass never equals a
		// SAMPolicyRelationship even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		SAMPolicyRelationship other = (SAMPolicyRelationship) obj;
		if (condition == null) {
			if (other.condition != null)
				return false;
		} else if (!condition.equals(other.condition))
			return false;
		// Only the presence of a source is compared: two relationships with different source keys
		// but equal other fields are equal. This matches hashCode, which adds 0 or 1 for source
		// and target.
		if (source == null) {
			if (other.source != null)
				return false;
		} else if (other.source == null)
			return false;
		if (sourceClass == null) {
			if (other.sourceClass != null)
				return false;
		} else if (!sourceClass.equals(other.sourceClass))
			return false;
		if (sourceSelectString == null) {
			if (other.sourceSelectString != null)
				return false;
		} else if (!sourceSelectString.equals(other.sourceSelectString))
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (other.target == null)
			return false;
		if (targetClass == null) {
			if (other.targetClass != null)
				return false;
		} else if (!targetClass.equals(other.targetClass))
			return false;
		if (targetSelectString == null) {
			if (other.targetSelectString != null)
				return false;
		} else if (!targetSelectString.equals(other.targetSelectString))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	
	// Compare the list of members in the oldRelation to the members in the newRelation.
	// do NOT just compare lists and if not exactly the same, trigger a change
	// this requires resolving through references to resources
	public boolean didMemberListChange(SAMPolicyRelationship oldRelation, Hashtable newResourceKeyTable, Hashtable oldResourceKeyTable)
	{
		// get the input members
		EEZResourceKeyList inputTargets = oldRelation.getTarget();
		// The receiver is the new relationship and oldRelation the old one; each table maps a key
		// of its policy to its resource. The flag is only ever set, never reset, and every loop
		// runs to the end, so one failed check makes the result true.
		boolean itDidChange = false;
		EEZResourceKey currentInputMemberKey = null;
		EEZResource currentResource = null;

		// If either side has no target list, the target comparison is skipped and only the sources
		// can report a change.
		if (inputTargets != null &&
			getTarget() != null)
		{
			// check each member in the old list to see if it is in the new list. this will
			// resolve references
			for (int i = 0; i < inputTargets.size(); i++)
			{
				currentInputMemberKey = (EEZResourceKey)inputTargets.get(i);
				// A key missing from the old table gives null here, which fails the instanceof
				// test and falls through to a plain isContained lookup.
				currentResource = (EEZResource)oldResourceKeyTable.get(currentInputMemberKey);
				if ((Object) currentResource instanceof EEZPolicyResourceReference)
				{
					// have to get the reference and look in the new list.
				 	currentInputMemberKey = currentResource.getReferencedResourceKey();	
					// The resolved key, not the reference key, is looked up among the new targets,
					// with the new key table passed along for that lookup.
					if (!referenceKeyIsContained(currentInputMemberKey, getTarget(), newResourceKeyTable))
						itDidChange = true; // the old one isnt in the new list
				}
				else
				{
					// lookup in the new list
					if (!isContained(getTarget(), currentInputMemberKey))
						itDidChange = true;
				}
			}
			
			// now check every member in the new list to see if its in the old
			for (int i = 0; i < getTarget().size(); i++)
			{
				// This reverse pass catches additions. With old targets [A] and new [A, B], the
				// first loop finds A and sets nothing, and only this loop finds B missing from the
				// old list.
				EEZResourceKey currentMemberKey = (EEZResourceKey)getTarget().get(i);
				currentResource = (EEZResource)newResourceKeyTable.get(currentMemberKey);
				if ((Object) currentResource instanceof EEZPolicyResourceReference)
				{			 	
				 	currentMemberKey = currentResource.getReferencedResourceKey();		
				 	if (!referenceKeyIsContained(currentMemberKey, inputTargets, oldResourceKeyTable))
						itDidChange = true; // the new one isnt in the old list
				}
				else
				{
					// lookup in the old list
					if (!isContained(inputTargets, currentMemberKey))
						itDidChange = true;
				}

			}
		}

		
		// also compare the source
		EEZResourceKey oldSourceKey = oldRelation.getSource();
		EEZResourceKey inputSourceKey = null;
		// As with the targets, a null source on either side skips the source comparison.
		if (oldSourceKey != null &&
			getSource() != null)
		{
			// The old source is resolved in the old table; if it is a reference, the key it points
			// to is compared, otherwise the two source keys are compared directly.
			currentResource = (EEZResource)oldResourceKeyTable.get(oldSourceKey);
			if ((Object) currentResource instanceof EEZPolicyResourceReference)
			{
				inputSourceKey  = currentResource.getReferencedResourceKey();
				// lookup in the new list using reference function
				EEZResourceKeyList tempSourceList = new EEZResourceKeyList();
				tempSourceList.add(getSource());
				if (!referenceKeyIsContained(inputSourceKey, tempSourceList, newResourceKeyTable))
						itDidChange = true;
			}
			else
			{
				inputSourceKey = oldSourceKey;
				// Here the keys are compared with equals, without looking the new source up in the
				// new table.
				if (!getSource().equals(inputSourceKey))
					itDidChange = true;
			}
		}
		return itDidChange;
	}

}
