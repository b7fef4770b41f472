/*
 * Models an equivalency resource as a set of string attributes, a consumer list and an ordered
 * list of member resource keys, and renders it as an XML Equivalency fragment. toXML resolves each
 * member key through the given policy and writes either a reference element or a full resource
 * element, depending on what the policy returns. Two comparison methods record their results in
 * flags. didSomeAttributeChange checks the same fields as equals and stores the outcome.
 * didMemberListChange compares member keys position by position against an older equivalency,
 * resolving references through lookup tables from the old and new policies. Each flag keeps its
 * value until the next comparison, or until setSomeAttributeChanged sets it.
 */
package com.ibm.sam.policy.resources;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.sam.policy.SAMPolicy;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is a representation of the DRM EquivalencyResource.
 * 
 */

public class SAMPolicyEquivalency extends SAMResource
{
    static final String cvCopyright =
        "\n" +
        "Licensed Materials - Property of Acme Systems\n" +
        "5724-M00, 5724-S92, 5698-B07\n" +
        "© Copyright Acme Systems 2005, 2008. All Rights Reserved\n" +
        "US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with Acme Systems\n";

    // Representable DRM Attributes for SAMPolicyEquivalency:
    private String                 memberClass          = null;
    /**
     * Keys of the member resources. toXML resolves each one through the policy, and
     * didMemberListChange compares them by position, so the order of the keys matters.
     */
    private EEZResourceKeyList     memberList           = null;

    private String                 minimumNecessary     = null;
    private String                 dynamicSelectString  = null;
    private String                 selectFromPolicy     = null;
    private String                 staticSelectString   = null;
     
    // consumerlist is a collection of SAMPolicyConsumer to keep track of the Consumers in the Equivalency
    private Vector                 consumerlist         = null;
     
    // internally used attributes:
    private boolean                ivMemberListChanged    = false;
    /**
     * Set by didSomeAttributeChange or setSomeAttributeChanged, while ivMemberListChanged is set
     * only by didMemberListChange. Both start false, so they report no change until a comparison
     * has run.
     */
    private boolean                ivSomeAttributeChanged = false;
      
    /*
    * Constructors
    * */
      
    public SAMPolicyEquivalency(String domainName, String resourceName)
    {
        // Every equivalency gets the same fixed class and type strings and an empty third
        // argument. Only the domain and the resource name vary from one instance to another.
        super(domainName, "", resourceName, "IBM.Equivalency", "typeEquivalency");
    }
      
    /*
    * Getters
    * */

    public Vector getConsumerlist()
    {
        // Returns the stored Vector itself rather than a copy, so changes the caller makes show up
        // in this object, in toXML and in equals.
        return consumerlist;
    }

    public String getDynamicSelectString()
    {
        return dynamicSelectString;
    }

    public String getMemberClass()
    {
        return memberClass;
    }

    public EEZResourceKeyList getMemberList()
    {
        // Returns the stored list without copying it, so a caller that reorders it changes what
        // didMemberListChange compares.
        return memberList;
    }

    public String getMinimumNecessary()
    {
        return minimumNecessary;
    }

    public String getSelectFromPolicy()
    {
        return selectFromPolicy;
    }

    public String getStaticSelectString()
    {
        return staticSelectString;
    }
      
    /*
    * Setters
    * */

    public void setConsumerlist(Vector consumers)
    {
        // Stores the caller's Vector as it is. Its elements must be SAMPolicyConsumer instances,
        // because toXML casts each one to that type.
        consumerlist = consumers;
    }

    public void setDynamicSelectString(String value)
    {
        dynamicSelectString = value;
    }

    public void setMemberClass(String value)
    {
        memberClass = value;
    }

    public void setMemberList(EEZResourceKeyList members)
    {
        // Stores the list without copying it. Each element must be an EEZResourceKey, since toXML
        // and didMemberListChange cast to that type. Setting a new list does not update
        // ivMemberListChanged.
        memberList = members;
    }

    public void setMinimumNecessary(String value)
    {
        minimumNecessary = value;
    }

    public void setSelectFromPolicy(String value)
    {
        selectFromPolicy = value;
    }

    public void setStaticSelectString(String value)
    {
        staticSelectString = value;
    }

    /**
     * This method returns true if the ivSomeAttributeChanged field is set.
     */
     
    public boolean isSomeAttributeChanged()
    {
         // Reports the last stored result without recomputing it, so the value stays as it was
         // until didSomeAttributeChange or the setter runs again.
         return ivSomeAttributeChanged;
    }
        
    /**
     * Returns true if the resource keys in the Equivalency MemberList have
     * changed.
     */
      
    public boolean isMemberListChanged()
    {
        return ivMemberListChanged;
    }

    /*
     * This method generates an XML (<Equivalency></Equivalency>) fragment of the SAMPolicyEquivalency object.
     * 
     */
     
    public String toXML(SAMPolicy policy)
    {
        // Builds the fragment in one buffer in this order: the start tag with name and class, each
        // optional text element, then consumers, then members, then the end tag. A text element is
        // written only when its value is non-null and non-empty. For example, with only
        // MinimumNecessary set to "1", the output is the start tag, a single MinimumNecessary
        // element and the end tag.
        StringBuffer sb = new StringBuffer();
        sb.append("\n\n  <Equivalency");
        sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(getResourceName())).append("\"").toString());
        sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(getResourceClass())).append("\"").toString());
        sb.append("> ");
      
        if (getMemberClass() != null && getMemberClass().length() > 0)
        {
            // MemberClass is the only child text element passed through collapseWhitespace; the
            // other four are appended exactly as stored.
            sb.append(new StringBuffer(" \n    <MemberClass>").append(EEZResource.collapseWhitespace(getMemberClass())).append("</MemberClass>").toString());
        }
      
        if (getMinimumNecessary() != null && getMinimumNecessary().length() > 0)
        {
            sb.append(new StringBuffer(" \n    <MinimumNecessary>").append(getMinimumNecessary()).append("</MinimumNecessary>").toString());
        }

        if (getDynamicSelectString() != null && getDynamicSelectString().length() > 0)
        {
            sb.append(new StringBuffer(" \n    <DynamicSelectString>").append(getDynamicSelectString()).append("</DynamicSelectString>").toString());
        }

        if (getSelectFromPolicy() != null && getSelectFromPolicy().length() > 0)
        {
            sb.append(new StringBuffer(" \n    <SelectFromPolicy>").append(getSelectFromPolicy()).append("</SelectFromPolicy>").toString());
        }

        if (getStaticSelectString() != null && getStaticSelectString().length() > 0)
        {
            sb.append(new StringBuffer(" \n    <StaticSelectString>").append(getStaticSelectString()).append("</StaticSelectString>").toString());
        }
      
        // The consumer block is written only when the list exists and holds at least one element,
        // so an empty Vector produces no empty Consumerlist element. Each consumer renders itself
        // with an indent argument of 6.
        if (consumerlist != null)
        {
            final Iterator iter = getConsumerlist().iterator();
              
            if (iter.hasNext())
            {
                sb.append(" \n    <Consumerlist>");
                while (iter.hasNext())
                {
                    final SAMPolicyConsumer currentConsumer = (SAMPolicyConsumer) iter.next();
                    sb.append(currentConsumer.toXML(6));
                }
                sb.append(" \n    </Consumerlist>");
            }
        }
              
        // Members follow the same rule: nothing at all is written for a null or empty list.
        if (memberList != null)
        {
            final Iterator iter = getMemberList().iterator();
              
            if (iter.hasNext())
            {
                sb.append(" \n    <Members>");                
                while (iter.hasNext())
                {
                    final EEZResourceKey currentKey = (EEZResourceKey) iter.next();
 
                    // The resolved object only decides which element is written. The attribute
                    // values always come from the key itself, not from the resolved resource.
                    final EEZResource member = policy.getResourceFromKey(currentKey);
 
                    if (member != null)
                    {                    
                        // A reference produces only a name attribute, while a policy resource
                        // produces name, class and node. A resolved member that is neither type
                        // adds nothing to the output.
                        if (member instanceof EEZPolicyResourceReference)
                        {
                            sb.append("\n      <ResourceReference");
                            sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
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
                    } else {
                        // When the policy returns null for a key, a plain-text line naming the key
                        // is placed inside the Members element instead of an element.
                        sb.append(new StringBuffer("no ResourceKey found for: ").append(currentKey).toString());
                    }                    
                }
                sb.append(" \n    </Members>");
            }
        }
         
        sb.append("\n  </Equivalency>");
        return new String(sb);
    }
     
    /*
    * toString() method
    * */
      
    public String toString()
    {
        // Lists each field after the superclass text. Null fields print as the word null, and the
        // Vector and the member list use their own toString.
        return new StringBuffer()
            .append(super.toString())
            .append("\n MemberClass: ").append(memberClass)
            .append("\n MemberList: ").append(memberList)
            .append("\n MinimumNecessary: ").append(minimumNecessary)
            .append("\n DynamicSelectString: ").append(dynamicSelectString)
            .append("\n SelectFromPolicy: ").append(selectFromPolicy)
            .append("\n StaticSelectString: ").append(staticSelectString)
            .append("\n Consumerlist: ").append(consumerlist)
            .toString();
    }

    /*
    * hashCode() method
    * */
      
    public int hashCode()
    {
        // Standard 31-based combination. With every field null the result is super.hashCode()
        // multiplied by 31 six times, wrapping on int overflow. The member list and the two change
        // flags are left out here and in equals, so comparing two equivalencies never alters their
        // equality.
        final int PRIME = 31;
        int result = super.hashCode();
        result = PRIME * result + ((consumerlist == null) ? 0 : consumerlist.hashCode());
        result = PRIME * result + ((dynamicSelectString == null) ? 0 : dynamicSelectString.hashCode());
        result = PRIME * result + ((memberClass == null) ? 0 : memberClass.hashCode());
        result = PRIME * result + ((minimumNecessary == null) ? 0 : minimumNecessary.hashCode());
        result = PRIME * result + ((selectFromPolicy == null) ? 0 : selectFromPolicy.hashCode());
        result = PRIME * result + ((staticSelectString == null) ? 0 : staticSelectString.hashCode());
        return result;
    }

    /*
    * equals() method
    * */
      
    public boolean equals(Object obj)
    {
        // The checks run in this order: identity, superclass equality, exact runtime class, then
        // the six fields. Because getClass must match exactly, a subclass instance never equals
        // one of this class.
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        final SAMPolicyEquivalency other = (SAMPolicyEquivalency) obj;
        // For each field, two nulls count as equal and null against a value counts as different.
        // The first difference found returns false.
        if (consumerlist == null)
        {
            if (other.consumerlist != null)
                return false;
        }
        else if (!consumerlist.equals(other.consumerlist))
            return false;

        if (dynamicSelectString == null)
        {
            if (other.dynamicSelectString != null)
                return false;
        }
        else if (!dynamicSelectString.equals(other.dynamicSelectString))
            return false;

        if (memberClass == null)
        {
            if (other.memberClass != null)
                return false;
        }
        else if (!memberClass.equals(other.memberClass))
            return false;

        if (minimumNecessary == null)
        {
            if (other.minimumNecessary != null)
                return false;
        }
        else if (!minimumNecessary.equals(other.minimumNecessary))
            return false;

        if (selectFromPolicy == null)
        {
            if (other.selectFromPolicy != null)
                return false;
        }
        else if (!selectFromPolicy.equals(other.selectFromPolicy))
            return false;

        if (staticSelectString == null)
        {
            if (other.staticSelectString != null)
                return false;
        }
        else if (!staticSelectString.equals(other.staticSelectString))
            return false;
        return true;
    }

    /*
     * This method compares the attributes with those of the given Equivalency
     * and sets the ivSomeAttributeChanged field value accordingly.
     */
     
    public boolean didSomeAttributeChange(SAMPolicyEquivalency obj)
    {
        // Runs the same checks in the same order as equals, but assigns ivSomeAttributeChanged
        // before every return, so the flag and the return value always agree. The method returns
        // true exactly when equals would return false for the same argument.
        if (this == obj)
        {
            ivSomeAttributeChanged = false;
            return false;
        }
        // A difference in the inherited fields counts as a change even when every field of this
        // class matches.
        if (!super.equals(obj))
        {
            ivSomeAttributeChanged = true;
            return true;
        }
        if (getClass() != obj.getClass())
        {
            ivSomeAttributeChanged = true;
            return true;
        }
          
        final SAMPolicyEquivalency other = (SAMPolicyEquivalency) obj;
          
        // Consumers are compared with Vector.equals, which checks elements in order, so the same
        // consumers in a different order count as a change.
        if (consumerlist == null)
        {
            if (other.consumerlist != null)
            {
                ivSomeAttributeChanged = true;
                return true;
            }
        }
        else if (!consumerlist.equals(other.consumerlist))
        {
            ivSomeAttributeChanged = true;
            return true;
        }
          
        if (dynamicSelectString == null)
        {
            if (other.dynamicSelectString != null)
            {
                ivSomeAttributeChanged = true;
                return true;
            }
        }
        else if (!dynamicSelectString.equals(other.dynamicSelectString))
        {
            ivSomeAttributeChanged = true;
            return true;
        }
          
        if (memberClass == null)
        {
            if (other.memberClass != null)
            {
                ivSomeAttributeChanged = true;
                return true;
            }
        }
        else if (!memberClass.equals(other.memberClass))
        {
            ivSomeAttributeChanged = true;
            return true;
        }
          
        if (minimumNecessary == null)
        {
            if (other.minimumNecessary != null)
            {
                ivSomeAttributeChanged = true;
                return true;
            }
        }
        else if (!minimumNecessary.equals(other.minimumNecessary))
        {
            ivSomeAttributeChanged = true;
            return true;
        }
          
        if (selectFromPolicy == null)
        {
            if (other.selectFromPolicy != null)
            {
                ivSomeAttributeChanged = true;
                return true;
            }
        }
        else if (!selectFromPolicy.equals(other.selectFromPolicy))
        {
            ivSomeAttributeChanged = true;
            return true;
        }
          
        if (staticSelectString == null)
        {
            if (other.staticSelectString != null)
            {
                ivSomeAttributeChanged = true;
                return true;
            }
        }
        else if (!staticSelectString.equals(other.staticSelectString))
        {
            ivSomeAttributeChanged = true;
            return true;
        }
          
        // Reached only when every compared field matches. The flag is cleared here so that an
        // earlier true does not linger.
        ivSomeAttributeChanged = false;
        return false;
    }
    
    /**
     * Compares the member list with the member list of the given Equivalency
     * and sets the ivMemberListChanged field value accordingly.
     *
     * @param newResourceKeyTable This is the table that is loaded from the "new" policy.
     * @param oldResourceKeyTable This is the table that is loaded from the "old" policy.
     *
     */
      
    public boolean didMemberListChange(SAMPolicyEquivalency oldEqui, Hashtable newResourceKeyTable,
        Hashtable oldResourceKeyTable)
    {
        // Treats this object as the new side and oldEqui as the old side. Old keys are looked up
        // in oldResourceKeyTable and new keys in newResourceKeyTable. Keys are paired by index, so
        // the same members listed in a different order count as changed.
        EEZResourceKeyList inputMembers = oldEqui.getMemberList();
          
        boolean listDidChange = false;
        
        // If either list is null, no comparison is made and the result is false, even when one
        // list is null and the other is not.
        if (inputMembers != null && getMemberList() != null)
        {
            // Lists of different sizes count as changed without any key being looked at, for
            // example three old members against two new ones.
            if (inputMembers.size() == getMemberList().size())
            {
                EEZResourceKey currentInputMemberKey = null;
                EEZResourceKey myKey = null;
                  
                // The loop does not stop at the first difference. listDidChange only ever moves
                // from false to true, so later matches cannot reset it.
                for (int i = 0; i < inputMembers.size(); i++)
                {
                    currentInputMemberKey = (EEZResourceKey) inputMembers.get(i);
                    myKey = (EEZResourceKey) getMemberList().get(i);
                     
                    EEZResource currentResource = (EEZResource) oldResourceKeyTable.get(currentInputMemberKey);
                     
                    // Only the old member's type selects the branch. An old reference paired with
                    // a new non-reference is a change, but an old plain resource paired with a new
                    // reference falls through to the raw key comparison.
                    if (currentResource instanceof EEZPolicyResourceReference)
                    {
                        currentInputMemberKey = currentResource.getReferencedResourceKey();
                        EEZResource myResource = (EEZResource) newResourceKeyTable.get(myKey);
                         
                        if (myResource instanceof EEZPolicyResourceReference)
                        {
                            // myResource is also a resource reference.
                            // Get the resource key that the resource reference points to:
                            myKey = myResource.getReferencedResourceKey();
                            // Example: two references with different names that point at the same
                            // target key compare equal here, so renaming a reference on its own is
                            // not a change.
                            if (myKey.equals(currentInputMemberKey) == false)
                            {
                                listDidChange = true;
                            }
                        } else
                        {
                            // list did change because the type does not match.
                            listDidChange = true;
                        }
                    }
                    else if (myKey.equals(currentInputMemberKey) == false)
                    {
                        // Plain keys are compared with EEZResourceKey.equals called on this list's
                        // key, so every element of this list must be non-null.
                        listDidChange = true;
                    }
                }
            }
            else
            {
                listDidChange = true;
            }
        }

        // The flag is overwritten on every call, including the null-list case, where it becomes
        // false.
        ivMemberListChanged = listDidChange;
        return listDidChange;
    }

    public void setSomeAttributeChanged(boolean ivSomeAttributeChanged)
    {
        // Lets a caller set or clear the flag directly, replacing the result of the last
        // didSomeAttributeChange call.
        this.ivSomeAttributeChanged = ivSomeAttributeChanged;
    }
}
