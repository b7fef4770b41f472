/*
 * Models a group resource whose members and class attributes are stored as keys, not objects, and
 * writes it as a MoveGroup XML element. Because only keys are held, toXML needs the policy that
 * owns the resources to look up each key. It then picks the child element from the type of the
 * resource it finds. equals compares only the member-key list, and the three-argument equals adds
 * the superclass's policy-aware comparison on top of that.
 */
package com.ibm.sam.policy.resources;

import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.sam.policy.SAMPolicy;

import java.util.Iterator;

public class SAMPolicyMoveGroup extends SAMPolicyResource {
	static final String cvCopyright = "\n" + "Licensed Materials - Property of IBM\n" + "5724-M00, 5724-S92, 5698-B07\n" + "\u00A9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"
			+ "US Government Users Restricted Rights - Use, duplication, or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/**
	 * Holds keys, not resources. Each entry is resolved through a SAMPolicy when XML is written,
	 * and toXML casts every entry to EEZResourceKey.
	 */
	private EEZResourceKeyList memberList = null;

	public SAMPolicyMoveGroup(String domainName, String resourceName, String resourceClass, EEZResourceKey classAttributesReference) {
		super(domainName, "", resourceName, resourceClass, classAttributesReference);

		// The resource type is not a constructor argument here; every instance gets this fixed
		// value.
		setResourceType("typeMoveGroup");
	}

	public EEZResourceKeyList getMemberList() {
		return memberList;
	}

	public void setMemberList(EEZResourceKeyList list) {
		this.memberList = list;
	}

	/**
	 * policy must be non-null whenever a class attributes reference is set or the member list has
	 * entries, since both paths call policy.getResourceFromKey. With neither present, policy is
	 * never used. The name and class attributes pass through collapseWhitespace, while Owner,
	 * InfoLink and Description are written as stored.
	 */
	public String toXML(SAMPolicy policy) {
		StringBuffer sb = new StringBuffer();

		sb.append("\n\n  <MoveGroup");
		sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(getResourceName())).append("\"").toString());
		sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(getResourceClass())).append("\"").toString());
		sb.append("> ");

		if (getOwner() != null && !getOwner().equals("")) {
			sb.append(new StringBuffer(" \n    <Owner>").append(getOwner()).append("</Owner>").toString());
		}

		if (getInfoLink() != null && !getInfoLink().equals("")) {
			sb.append(new StringBuffer(" \n    <InfoLink>").append(getInfoLink()).append("</InfoLink>").toString());
		}

		if (getDescription() != null && !getDescription().equals("")) {
			sb.append(new StringBuffer(" \n    <Description>").append(getDescription()).append("</Description>").toString());
		}

		// The wrapper element is written whenever the reference key is set. If the key resolves to
		// nothing, or to a resource of none of the four handled types, the element comes out
		// empty.
		if (getClassAttributesReference() != null) {
			sb.append(" \n    <ClassAttributesReference>");

			EEZResourceKey currentKey = getClassAttributesReference();
			EEZResource member = policy.getResourceFromKey(currentKey);
			if (member != null) {
				if (member instanceof SAMPolicyIBMApplicationAttributes) {
					sb.append("\n      <IBM.ApplicationAttributes");
					// The name attribute comes from the key, not from the resolved resource.
					sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
					sb.append("/> ");
				} else {
					if (member instanceof SAMPolicyIBMServiceIPAttributes) {
						sb.append("\n      <IBM.ServiceIPAttributes");
						sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
						sb.append("/> ");
					} else {
						if (member instanceof SAMPolicyIBMAgFileSystemAttributes) {
							sb.append("\n      <IBM.AgFileSystemAttributes");
							sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
							sb.append("/> ");
						} else {
							if (member instanceof SAMPolicyIBMTestAttributes) {
								sb.append("\n      <IBM.TestAttributes");
								sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
								sb.append("/> ");
							}
						}
					}
				}
			}

			sb.append(" \n    </ClassAttributesReference>");
		}

		if (memberList != null) {
			Iterator iter = getMemberList().iterator();
			if (iter.hasNext()) // there's at least one entry in the list
			{
				sb.append(" \n    <Members>");

				while (iter.hasNext()) {
					EEZResourceKey currentKey = (EEZResourceKey) iter.next();
					EEZResource member = policy.getResourceFromKey(currentKey);
					if (member != null) {
						// Only members that resolve to a SAMPolicyConstituentResource are written.
						// Keys that resolve to null or to another type are skipped without notice,
						// so a non-empty list can still produce an empty Members element.
						if (member instanceof SAMPolicyConstituentResource) {
							sb.append("\n      <ConstituentResource");
							sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceName())).append("\"").toString());
							sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(currentKey.getResourceClass())).append("\"").toString());
							sb.append(new StringBuffer(" node=\"").append(EEZResource.collapseWhitespace(currentKey.getNodeName())).append("\"").toString());
							sb.append("/> ");
						}
					}
				}

				sb.append(" \n    </Members>");
			}
		}

		sb.append("\n  </MoveGroup>");

		return new String(sb);
	}

	public String toString() {
		return new StringBuffer(String.valueOf(super.toString())).append("\n MemberList: ").append(memberList).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int PRIME = 31;
		// As in equals, the member list alone counts.
		int result = 1;
		result = PRIME * result + ((memberList == null) ? 0 : memberList.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(
			Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SAMPolicyMoveGroup other = (SAMPolicyMoveGroup) obj;
		if (memberList == null) {
			if (other.memberList != null)
				return false;
		} else {
			// This check is needed because the comparison below is called on the other object's
			// list. Without it, a null there would throw NullPointerException.
			if (other.memberList == null) {
				return false;
			}
			if (!other.memberList.equals(memberList)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only when both the superclass's policy-aware comparison and this class's
	 * member-list equals pass. The superclass check runs first, so a mismatch there decides the
	 * result before the classes are even compared.
	 */
	public boolean equals(SAMPolicyResource obj, SAMPolicy ivOldPolicy, SAMPolicy ivNewPolicy) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj, ivOldPolicy, ivNewPolicy)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		if (!equals(obj)) {
			return false;
		}
		return true;
	}

}
