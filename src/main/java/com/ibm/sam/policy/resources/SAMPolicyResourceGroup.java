/*
 * Models a policy resource group. On top of the inherited resource data it holds its member
 * entries, placement settings (member location, priority, allowed and excluded nodes) and
 * consumers. didDesiredStateChange and didMemberListChange compare this group with an input group,
 * treating this object as the newer side. They record flags and add, remove and change lists that
 * callers read back through the getters. Member lookups go through isContained and
 * referenceKeyIsContained, which also leave the matching member in ivLastMemberFound for the
 * caller to read straight after. toXML renders the group and hands each member and consumer to its
 * own toXML.
 */
package com.ibm.sam.policy.resources;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.sam.policy.SAMPolicy;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SAMPolicyResourceGroup extends SAMResource {
	static final String cvCopyright = 
    		  "\nLicensed Materials - Property of Example Corp"
    		+ "\n5724-M00, 5724-S92, 5698-B07"
    		+ "\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved"
    		+ "\nUS Government Users Restricted Rights - Use, duplication, or disclosure"
    		+ "\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

	/**
	 * Member entries; null means no list, which didMemberListChange reports as no change and toXML
	 * skips.
	 */
	private Vector memberList = null; // List of SAMPolicyResourceGroupMembers
	/**
	 * Filled by didMemberListChange with members of this group that the input group lacks.
	 */
	private EEZResourceList ivAddMemberList = new EEZResourceList();
	/**
	 * Filled by didMemberListChange with input-group members that this group lacks; for a link the
	 * entry carries the referenced key, not the link's own key.
	 */
	private EEZResourceList ivRemoveMemberList = new EEZResourceList();
	/**
	 * Holds this group's version of each member whose key matches the input group but whose
	 * attributes, as compared by equalsAttributes, differ.
	 */
	private EEZResourceList ivChangeMemberList = new EEZResourceList();
	/**
	 * Result of the last didMemberListChange call.
	 */
	private boolean ivMemberListChanged = false;
	/**
	 * Result of the last didDesiredStateChange call, unless overwritten through
	 * setDesiredStateChanged.
	 */
	private boolean ivDesiredStateChanged = false;
	
	private String memberLocation = null;
	private String priority = null;
	private String allowedNode = null;
	private Vector excludedNodes = null;
	private Vector consumerList = null; // List of SAMPolicyConsumer objects

	/**
	 * Side result of isContained and referenceKeyIsContained: set to the matching member on a hit
	 * and left untouched on a miss, so it means something only right after a lookup that returned
	 * true.
	 */
	private SAMPolicyResourceGroupMember ivLastMemberFound;

	/**
	 * Constructor
	 * @param domainName domain Name
	 * @param resourceName Resource Name
	 */
	public SAMPolicyResourceGroup(String domainName, String resourceName) {
		// The group name becomes the resource name; the second argument is empty and class and
		// type are fixed strings for resource groups.
		super(domainName, "", resourceName, "IBM.ResourceGroup", "typeResourceGroup");
	}

	public String getAllowedNode() {
		return allowedNode;
	}

	public Vector getConsumerList() {
		return consumerList;
	}

	public Vector getExcludedNodes() {
		return excludedNodes;
	}

	public Vector getMemberList() {
		return memberList;
	}

	public String getMemberLocation() {
		return memberLocation;
	}

	public String getPriority() {
		return priority;
	}

	public void setAllowedNode(String value) {
		allowedNode = value;
	}

	public void setConsumerList(Vector value) {
		consumerList = value;
	}

	public void setExcludedNodes(Vector value) {
		excludedNodes = value;
	}

	public void setMemberList(Vector value) {
		memberList = value;
	}

	public void setMemberLocation(String value) {
		memberLocation = value;
	}

	public void setPriority(String value) {
		priority = value;
	}

	/**
	 * Checks whether the desired state of this resource differs from the one
	 * of the inputGroup object and records the result.
	 */
	public boolean didDesiredStateChange(SAMPolicyResourceGroup inputGroup) {
		// The input's desired state must not be null, or equals throws. A null state here with
		// input state "A" counts as a change, because "A".equals(null) is false.
		String inputState = inputGroup.getDesiredState();
		if (inputState.equals(getDesiredState())) {
			ivDesiredStateChanged = false;
			return false;
		}
		ivDesiredStateChanged = true;
		return true;
	}

	/**
	 * Checks whether the members listed in this resource differ from those of
	 * the inputGroup object and collects added, removed and changed members.
	 * Handles links (EEZPolicyResourceReferences) properly.
	 */
	public boolean didMemberListChange(SAMPolicyResourceGroup inputGroup,
			Hashtable newResourceKeyTable, Hashtable currentResourceKeyTable) {
		// This group is the new side: input members missing here become removals, and members here
		// missing from the input become additions.
		Vector inputMembers = inputGroup.getMemberList();
		boolean listDidChange = false;

		//check if both member lists exist
		if (inputMembers == null || getMemberList() == null) {
			// With either list absent nothing is compared and the result is false, even if the
			// other side has members.
			ivMemberListChanged = listDidChange;
			return listDidChange;
		}

		for (int i = 0; i < inputMembers.size(); i++) {
			SAMPolicyResourceGroupMember currentInputMember = (SAMPolicyResourceGroupMember)inputMembers.get(i);
			EEZResourceKey currentInputMemberKey = currentInputMember.getMember();
			// A key missing from the table gives null, which fails the instanceof test, so the
			// member is compared as a plain member.
			EEZResource currentResource = (EEZResource)currentResourceKeyTable.get(currentInputMemberKey);
			//check if this resource is a link
			if (currentResource instanceof EEZPolicyResourceReference) {
				//get the key for the linked resource
				currentInputMemberKey = currentResource.getReferencedResourceKey();
				//check if the linked resource has been removed
				if (!referenceKeyIsContained(currentInputMemberKey, getMemberList( ), newResourceKeyTable)) {
					// The removal entry is rebuilt from the referenced key, so it names the linked
					// resource and carries none of the input member's attributes.
					currentInputMember = new SAMPolicyResourceGroupMember(getDomainName(), currentInputMemberKey);
					listDidChange = true;
					ivRemoveMemberList.add(currentInputMember);
				}
				//check if the linked resource has changed attributes
				else if (!currentInputMember.equalsAttributes(ivLastMemberFound)) {
					// ivLastMemberFound was set by the successful referenceKeyIsContained call
					// just above; this group's member is what goes into the change list.
					listDidChange = true;
					ivChangeMemberList.add(ivLastMemberFound);
				}
			} else {
				// isContained sets ivLastMemberFound on a hit, which the else branch relies on.
				// Example: input {A, B}, this group {B2, C}, where B2 has B's key but a different
				// mandatory value. A is recorded as removed and B2 as changed here. The second
				// pass then records C as added, and the method returns true.
				if (!isContained(getMemberList(), currentInputMemberKey)) {
					listDidChange = true;
					ivRemoveMemberList.add(currentInputMember);
				}
				else if (!currentInputMember.equalsAttributes(ivLastMemberFound)) {
					listDidChange = true;
					ivChangeMemberList.add(ivLastMemberFound);
				}
			}
		}
		// Second pass walks this group's members, resolved through newResourceKeyTable, to find
		// additions; attribute changes were already caught by the first pass.
		for (int i = 0; i < getMemberList().size(); i++) {
			SAMPolicyResourceGroupMember currentMember = (SAMPolicyResourceGroupMember)getMemberList().get(i);
			EEZResourceKey currentMemberKey = currentMember.getMember();
			EEZResource currentResource = (EEZResource)newResourceKeyTable.get(currentMemberKey);
			//check if this resource is a link
			if (currentResource instanceof EEZPolicyResourceReference) {
				//get the key for the linked resource
				currentMemberKey = currentResource.getReferencedResourceKey();
				//check if the linked resource has been added
				if (!referenceKeyIsContained(currentMemberKey, inputMembers, currentResourceKeyTable)) {
					// As with removals, an added link is recorded under its referenced key with no
					// attributes.
					currentMember = new SAMPolicyResourceGroupMember(getDomainName(), currentMemberKey);
					listDidChange = true;
					ivAddMemberList.add(currentMember);
				}
			} else {
				if (!isContained(inputMembers, currentMemberKey)) {
					listDidChange = true;
					ivAddMemberList.add(currentMember);
				}
			}
		}
		ivMemberListChanged = listDidChange;
		return listDidChange;
	}

	/**
	 * Checks if a given key is the referenced key of a link among the members
	 * of memberList, resolving the members through resourceKeyTable.
	 */
	private boolean referenceKeyIsContained(EEZResourceKey key, Vector memberList, Hashtable resourceKeyTable) {
		//check each member
		boolean found = false;
		// Only members that are themselves links can match: a direct member whose own key equals
		// key does not. So a link to X replaced by a direct member X shows up as both a removal
		// and an addition of X.
		for (int i = 0; i < memberList.size(); i++) {
			SAMPolicyResourceGroupMember currentMember = (SAMPolicyResourceGroupMember)memberList.get(i);
			EEZResourceKey currentMemberKey = currentMember.getMember();
			EEZResource currentResource = (EEZResource)resourceKeyTable.get(currentMemberKey);

			//check if this resource is a link
			if (currentResource instanceof EEZPolicyResourceReference) {
				EEZResourceKey currentKey = currentResource.getReferencedResourceKey();
				if (currentKey.equals(key)) {
					found = true;
					ivLastMemberFound = currentMember;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Searches a List of SAMPolicyResourceGroupMember objects, <i>memberList</i>, for
	 * one whose member key equals <i>key</i>.
	 * Returns true if found, otherwise false.
	 */
	private boolean isContained(Vector memberList, EEZResourceKey key) {
		boolean found = false;
		// Matches on the member key alone, and the first hit wins; attributes are not compared
		// here.
		for (int i = 0; i < memberList.size(); i++) {
			SAMPolicyResourceGroupMember currentMember = (SAMPolicyResourceGroupMember)memberList.get(i);
			EEZResourceKey currentKey = currentMember.getMember();
			if (currentKey.equals(key)) {
				found = true;
				ivLastMemberFound = currentMember;
				break;
			}
		}
		return found;
	}

	public String toXML(SAMPolicy policy) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n  <ResourceGroup");

		// attributes
		sb.append(new StringBuffer(" name=\"").append(EEZResource.collapseWhitespace(getResourceName())).append("\"").toString());
		sb.append(new StringBuffer(" class=\"").append(EEZResource.collapseWhitespace(getResourceClass())).append("\"").toString());
		sb.append("> ");

		// desiredState is optional
		if (getDesiredState() != null && !getDesiredState().equals("")) {
			sb.append(new StringBuffer(" \n    <DesiredState>").append(getDesiredState()).append("</DesiredState>").toString());
		}

		// there can be >1 occurrence
		if (memberList != null) {
			Iterator iter = getMemberList().iterator();
			if (iter.hasNext()) {
				// Members is written only if at least one member key has an empty or null class or
				// one of the five class names checked below. A group whose members all have other
				// classes gets no Members element, while one qualifying member makes every member
				// get written.
				boolean knownMembers = false;
				while (iter.hasNext()) {
					SAMPolicyResourceGroupMember currentMember = (SAMPolicyResourceGroupMember)iter.next();
					EEZResourceKey currentKey = currentMember.getMember();

					String currentClass = currentKey.getResourceClass();
					if (currentClass == null || currentClass.equals("")) {
						knownMembers = true;
						break;
					}
					if (currentClass.equals("IBM.Application") || currentClass.equals("IBM.ServiceIP")
							|| currentClass.equals("IBM.Test") || currentClass.equals("IBM.ResourceGroup")
							|| currentClass.equals("IBM.AgFileSystem")) {
						knownMembers = true;
						break;
					}
				}

				if (knownMembers) {
					sb.append(" \n    <Members>");
					// A fresh iterator is needed because the scan above may have stopped part way
					// or run to the end.
					iter = getMemberList().iterator();
					while (iter.hasNext()) {
						SAMPolicyResourceGroupMember currentMember = (SAMPolicyResourceGroupMember)iter.next();
						sb.append(currentMember.toXML(policy));
					}
					sb.append(" \n    </Members>");
				}
			}
		}

		// Each optional element is skipped when null or empty, and the elements are emitted in
		// this fixed order.
		if (getMemberLocation() != null && getMemberLocation().length() > 0) {
			sb.append(new StringBuffer(" \n    <MemberLocation>").append(getMemberLocation()).append("</MemberLocation>").toString());
		}

		if (getPriority() != null && getPriority().length() > 0) {
			sb.append(new StringBuffer(" \n    <Priority>").append(getPriority()).append("</Priority>").toString());
		}

		if (getAllowedNode() != null && getAllowedNode().length() > 0) {
			sb.append(new StringBuffer(" \n    <AllowedNode>").append(EEZResource.collapseWhitespace(getAllowedNode())).append("</AllowedNode>").toString());
		}

		if (getOwner() != null && !getOwner().equals("")) {
			sb.append(new StringBuffer(" \n    <Owner>").append(getOwner()).append("</Owner>").toString());
		}

		if (getInfoLink() != null && !getInfoLink().equals("")) {
			sb.append(new StringBuffer(" \n    <InfoLink>").append(getInfoLink()).append("</InfoLink>").toString());
		}

		if (getDescription() != null && !getDescription().equals("")) {
			sb.append(new StringBuffer(" \n    <Description>").append(getDescription()).append("</Description>").toString());
		}

		// there can be >1 occurrence
		if (excludedNodes != null) {
			// Each entry is written through toString with whitespace collapsed, so entries need
			// not be Strings, but a null entry throws.
			Iterator iter = getExcludedNodes().iterator();
			while (iter.hasNext()) {
				sb.append(new StringBuffer(" \n    <ExcludedNode>")
						.append(EEZResource.collapseWhitespace(iter.next().toString()))
						.append("</ExcludedNode>").toString());
			}
		}

		// there can be >1 occurrence
		if (consumerList != null) {
			Iterator iter = getConsumerList().iterator();
			// An empty consumer list produces no Consumerlist element at all.
			if (iter.hasNext()) {
				sb.append(" \n    <Consumerlist>");
				while (iter.hasNext()) {
					SAMPolicyConsumer currentConsumer = (SAMPolicyConsumer)iter.next();
					sb.append(currentConsumer.toXML(6));
				}
				sb.append(" \n    </Consumerlist>");
			}
		}

		sb.append("\n  </ResourceGroup>");
		return new String(sb);
	}

	public String toString() {
		return super.toString() 
			+ "\n MemberList: " + memberList
			+ "\n MemberLocation: " + memberLocation
			+ "\n Priority: " + priority
			+ "\n AllowedNode: " + allowedNode
			+ "\n ExcludedNodes: " + excludedNodes
			+ "\n memberListChanged: " + ivMemberListChanged
			+ "\n desiredStateChanged: " + ivDesiredStateChanged
			+ "\n ConsumerList: " + consumerList;
	}

	public boolean isDesiredStateChanged() {
		return ivDesiredStateChanged;
	}
	
	public boolean isMemberListChanged() {
		return ivMemberListChanged;
	}

	/**
	 * These getters return the live lists, so a caller's changes show up in this object.
	 */
	public EEZResourceList getAddMemberList() {
		return ivAddMemberList;
	}

	public EEZResourceList getRemoveMemberList() {
		return ivRemoveMemberList;
	}

	/**
	 * Built on the same group fields that equals checks; memberList and the two change flags take
	 * part in neither.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((allowedNode == null) ? 0 : allowedNode.hashCode());
		result = prime * result
				+ ((consumerList == null) ? 0 : consumerList.hashCode());
		result = prime * result
				+ ((excludedNodes == null) ? 0 : new HashSet(excludedNodes).hashCode());
		result = prime * result
				+ ((memberLocation == null) ? 0 : memberLocation.hashCode());
		result = prime * result
				+ ((priority == null) ? 0 : priority.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// super.equals runs first, so the inherited fields decide before any group field is looked
		// at.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SAMPolicyResourceGroup other = (SAMPolicyResourceGroup) obj;
		if (allowedNode == null) {
			if (other.allowedNode != null) {
				return false;
			}
		} else if (!allowedNode.equals(other.allowedNode)) {
			return false;
		}
		if (consumerList == null) {
			if (other.consumerList != null) {
				return false;
			}
		} else if (!consumerList.equals(other.consumerList)) {
			return false;
		}
		// order is not important
		if (excludedNodes == null) {
			if (other.excludedNodes != null) {
				return false;
			}
		} else {
			if (other.excludedNodes == null) {
				return false;
			}
			if (!excludedNodes.containsAll(other.excludedNodes)) {
				return false;
			}
			if (!other.excludedNodes.containsAll(excludedNodes)) {
				return false;
			}
		}
		if (memberLocation == null) {
			if (other.memberLocation != null) {
				return false;
			}
		} else if (!memberLocation.equals(other.memberLocation)) {
			return false;
		}
		if (priority == null) {
			if (other.priority != null) {
				return false;
			}
		} else if (!priority.equals(other.priority)) {
			return false;
		}

		return true;
	}

	public EEZResourceList getChangeMemberList() {
		return ivChangeMemberList;
	}

	/**
	 * Lets a caller overwrite the flag recorded by didDesiredStateChange.
	 */
	public void setDesiredStateChanged(boolean ivDesiredStateChanged) {
		this.ivDesiredStateChanged = ivDesiredStateChanged;
	}
}
