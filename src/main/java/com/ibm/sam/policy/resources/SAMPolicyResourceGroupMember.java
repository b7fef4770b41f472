/*
 * Holds one entry of a resource group's member list: the member resource's key plus its mandatory
 * flag, selectFromPolicy value and consumers. toXML resolves the key through the given policy and
 * writes an element whose name depends on the resolved type. equals covers the key and all three
 * attributes. equalsAttributes leaves the key out, so a group comparison can tell a changed member
 * from a different one.
 */
package com.ibm.sam.policy.resources;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.sam.policy.SAMPolicy;

import java.util.Iterator;
import java.util.Vector;

public class SAMPolicyResourceGroupMember extends SAMResource {
	static final String cvCopyright = 
		  "\nLicensed Materials - Property of Example Corp"
		+ "\n5724-M00, 5724-S92, 5698-B07"
		+ "\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved"
		+ "\nUS Government Users Restricted Rights - Use, duplication, or disclosure"
		+ "\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

	/**
	 * Written as the mandatory attribute whenever non-null, even if empty.
	 */
	private String mandatory = null;
	/**
	 * Written only when the member resolves to a move group.
	 */
	private String selectFromPolicy = null;
	private Vector consumerList = null; // List of SAMPolicyConsumer objects
	/**
	 * Identifies the member; the inherited resource name stays empty, so lookups and comparisons
	 * go through this key.
	 */
	private EEZResourceKey member = null;
	
	/**
	 * Constructor.
	 * @param domainName the name of the Policy domain.
	 * @param member key of the member resource.
	 */
	public SAMPolicyResourceGroupMember(String domainName, EEZResourceKey member) {
		// A null key is accepted here; toXML then returns an empty string.
		super(domainName, "", "", "ResourceGroupMember", "typeResourceGroupMember");
		setMember(member);
	}

	public Vector getConsumerList() {
		return consumerList;
	}

	public String getMandatory() {
		return mandatory;
	}

	public EEZResourceKey getMember() {
		return member;
	}

	public String getSelectFromPolicy() {
		return selectFromPolicy;
	}

	public void setConsumerList(Vector value) {
		consumerList = value;
	}

	public void setMandatory(String value) {
		mandatory = value;
	}

	public void setMember(EEZResourceKey inKey) {
		member = inKey;
	}

	public void setSelectFromPolicy(String value) {
		selectFromPolicy = value;
	}

	public String toXML(SAMPolicy policy) {
		StringBuffer sb = new StringBuffer();

		// tag is generated from the member's class/type
		EEZResource ivMember = null;
		if (getMember() != null) {
			EEZResourceKey currentKey = getMember();
			// A key the policy cannot resolve also yields an empty string, because nothing is
			// appended below.
			ivMember = policy.getResourceFromKey(currentKey);

			if (ivMember != null) {
				//generate the XML based on the class of the member
				if (ivMember instanceof EEZPolicyResourceReference) {
					// A reference gets only a name, a move group may add selectFromPolicy, and a
					// plain resource also gets node; key values are written without whitespace
					// collapsing.
					sb.append("\n      <ResourceReference");
					sb.append(new StringBuffer(" name=\"").append(currentKey.getResourceName()).append("\"").toString());
				} else if (ivMember instanceof SAMPolicyResourceGroup) {
					sb.append("\n      <ResourceGroup");
					sb.append(new StringBuffer(" name=\"").append(currentKey.getResourceName()).append("\"").toString());
					sb.append(new StringBuffer(" class=\"").append(currentKey.getResourceClass()).append("\"").toString());
				} else if (ivMember instanceof SAMPolicyMoveGroup) {
					sb.append("\n      <MoveGroup");
					sb.append(new StringBuffer(" name=\"").append(currentKey.getResourceName()).append("\"").toString());
					sb.append(new StringBuffer(" class=\"").append(currentKey.getResourceClass()).append("\"").toString());
	
					if (selectFromPolicy != null) {
						sb.append(new StringBuffer(" selectFromPolicy=\"").append(getSelectFromPolicy()).append("\"").toString());
					}
				} else if (ivMember instanceof SAMPolicyResource) {
					sb.append("\n      <Resource");
					sb.append(new StringBuffer(" name=\"").append(currentKey.getResourceName()).append("\"").toString());
					sb.append(new StringBuffer(" class=\"").append(currentKey.getResourceClass()).append("\"").toString());
					sb.append(new StringBuffer(" node=\"").append(currentKey.getNodeName()).append("\"").toString());
				}
	
				// mandatory is optional
				if (getMandatory() != null) {
					sb.append(new StringBuffer(" mandatory=\"").append(getMandatory()).append("\"").toString());
				}
	
				// there can be >1 occurrence
				if ((getConsumerList() != null) && !getConsumerList().isEmpty()) {
					// With consumers the element gets a body and a closing tag matching the
					// opening one. Without any the element is closed with "/>".
					Iterator iter = getConsumerList().iterator();
					sb.append("> ");
					sb.append(" \n        <Consumerlist>");
					while (iter.hasNext()) {
						SAMPolicyConsumer currentConsumer = (SAMPolicyConsumer)iter.next();
						sb.append(currentConsumer.toXML(10));
					}
					sb.append(" \n        </Consumerlist>");
	
					//generate the closing XML based on the class of the member
					if (ivMember instanceof EEZPolicyResourceReference) {
						sb.append("\n      </ResourceReference>");
					} else if (ivMember instanceof SAMPolicyResourceGroup) {
						sb.append("\n      </ResourceGroup>");
					} else if (ivMember instanceof SAMPolicyMoveGroup) {
						sb.append("\n      </MoveGroup>");
					} else if (ivMember instanceof SAMPolicyResource) {
						sb.append("\n      </Resource>");
					}
				} else {
					// Example: a member with mandatory set and no consumers that resolves to a
					// plain resource becomes one self-closing Resource element with name, class,
					// node and mandatory attributes.
					sb.append("/> ");
				}
			}
		}
		return new String(sb);
	}

	public String toString() {	
		StringBuffer sb = new StringBuffer();
		// The hex part comes from the overridden hashCode, so equal members print the same prefix.
		sb.append(new StringBuffer(this.getClass().getName()).append("@").append(Integer.toHexString(hashCode())).append(":").toString());
		sb.append(new StringBuffer(" Mandatory = ").append(mandatory).append(" ; ").toString());
		sb.append(new StringBuffer(" SelectFromPolicy = ").append(selectFromPolicy).append(" ; ").toString());
		sb.append(new StringBuffer(" ConsumerList = ").append(consumerList).append(" ; ").toString());
		sb.append(new StringBuffer(" Member = ").append(member).toString());
		return new String(sb);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// As in equals, the inherited fields take no part.
		int result = 1;
		// Covers the same four fields as equals, so equal members hash alike.
		result = prime * result
				+ ((consumerList == null) ? 0 : consumerList.hashCode());
		result = prime * result
				+ ((mandatory == null) ? 0 : mandatory.hashCode());
		result = prime * result + ((member == null) ? 0 : member.hashCode());
		result = prime
				* result
				+ ((selectFromPolicy == null) ? 0 : selectFromPolicy.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a plain member.
		if (getClass() != obj.getClass())
			return false;
		SAMPolicyResourceGroupMember other = (SAMPolicyResourceGroupMember) obj;
		// Vector.equals is order sensitive, so the same consumers in a different order make
		// members unequal.
		if (consumerList == null) {
			if (other.consumerList != null)
				return false;
		} else if (!consumerList.equals(other.consumerList))
			return false;
		if (mandatory == null) {
			if (other.mandatory != null)
				return false;
		} else if (!mandatory.equals(other.mandatory))
			return false;
		if (member == null) {
			if (other.member != null)
				return false;
		} else if (!member.equals(other.member))
			return false;
		if (selectFromPolicy == null) {
			if (other.selectFromPolicy != null)
				return false;
		} else if (!selectFromPolicy.equals(other.selectFromPolicy))
			return false;
		return true;
	}

	/**
	 * Runs the same checks as equals minus the member key; didMemberListChange uses it on members
	 * already matched by key. Two entries with different keys but identical attributes fail equals
	 * yet pass here. Two entries with the same key where only one has mandatory set fail both.
	 */
	public boolean equalsAttributes(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SAMPolicyResourceGroupMember other = (SAMPolicyResourceGroupMember) obj;
		if (consumerList == null) {
			if (other.consumerList != null)
				return false;
		} else if (!consumerList.equals(other.consumerList))
			return false;
		if (mandatory == null) {
			if (other.mandatory != null)
				return false;
		} else if (!mandatory.equals(other.mandatory))
			return false;
		if (selectFromPolicy == null) {
			if (other.selectFromPolicy != null)
				return false;
		} else if (!selectFromPolicy.equals(other.selectFromPolicy))
			return false;
		return true;
	}
}
