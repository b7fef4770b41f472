package com.ibm.sam.policy.backend;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.eez.utils.plugin.util.IndexedText;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.resources.SAMPolicyConsumer;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;
import com.ibm.sam.rmci.RMCConst;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;
import java.util.Vector;

// Controls the change of objects currently known in the runtime environment 
// of the policy controller
public class SAMResourceModifier {

	private SAMRMCClient			ivRMCClient		= null;
	private EEZLogger				ivLogger		= null;
	private SAMPolicyUtil			ivPolicyUtil	= null;
	private EEZMessageHandler		ivHandler		= null;

	// IndexedText-Array for mapping collocated-parameter of the ResourceGroup
	private static final IndexedText cvLocationMap[] = {
			new IndexedText(1, "Collocated"), new IndexedText(0, "None") };


	/**
	 * Applies a changed resource group to RMC. If the group no longer exists it is created
	 * instead. Otherwise its attributes are changed, its consumers are subscribed, and then its
	 * member lists are processed. Returns null on success and also when res is null. res must be a
	 * SAMPolicyResourceGroup or the cast throws ClassCastException.
	 */
	protected SAMPolicyError changeResourceGroup(EEZResource res) {
		final String s = "changeResourceGroup";

		String groupName = null;
		SAMPolicyError returnError = null;

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeResourceGroup",
					new Object[] { res });

		if (res != null) {

			SAMPolicyResourceGroup group = (SAMPolicyResourceGroup) res;

			// Get the ResourceGroup's key
			EEZResourceKey key = res.resourceKey();

			RMCResId id = null;

			try {
				id = getResourceIdFromKey(key);

				// A null id means RMC no longer knows the group. It is recreated, and the result
				// of that creation is returned without subscriptions or member handling.
				if (id == null) {
					// resource group with this name does not exist anymore
					// -> create it
					if (ivLogger.isLoggable(EEZLevel.FINE))
						ivLogger
								.fine(
										"SAMResourceModifier",
										s,
										"resource group does not exist anymore - trying to create it...");

					returnError = createResourceGroup(res);
					// mark the desired state as changed
					group.setDesiredStateChanged(true);

					if (ivLogger.isLoggable(EEZLevel.FINER))
						ivLogger.exiting("SAMResourceModifier",
								"changeResourceGroup", returnError);
					return returnError;
				}
			} catch (EEZAdapterException exc) {
				// Resource could not be retrieved from RMC - leave
				returnError = new SAMPolicyError();

				ivLogger.exception("SAMResourceModifier", "changeResourceGroup",
						exc);

				EEZMessage message = ivHandler
						.getEEZMessage("SAMP0055E", new String[] {
								"SAMResourceModifier", "changeResourceGroup",
								res.getResourceName(), group.getDesiredState(),
								exc.toString() });

				returnError.setEEZMessage(message);
			}

			// if resource could not be retrieved from RMC - leave
			if (returnError != null) {
				if (ivLogger.isLoggable(EEZLevel.FINER))
					ivLogger.exiting("SAMResourceModifier",
							"changeResourceGroup", returnError);
				return returnError;
			}

			// trim double quotes from resource group name
			groupName = trimQuotes(group.getResourceName());

			// Sentinels for "leave this attribute as it is": -2 for numbers and this marker text
			// for strings. Any field the group leaves null or empty keeps its sentinel.
			final int STG_NO_CHG_INT = -2;
			final String STG_NO_CHG_STR = "##STG-NO-CHG##";

			int memberLocation = STG_NO_CHG_INT;
			int priority = STG_NO_CHG_INT;
			String allowedNode = STG_NO_CHG_STR;
			RMCResId excludedNodes[] = {};
			// nominalState is never taken from the group, so it is always sent as the sentinel.
			// The desired state does not travel through this call.
			int nominalState = STG_NO_CHG_INT;
			String owner = STG_NO_CHG_STR;
			String description = STG_NO_CHG_STR;
			String infoLink = STG_NO_CHG_STR;

			Vector exNodes;
			EEZResourceKey nodeKey;
			String stringMemberLocation = null;
			String stringPriority = null;
			String stringAllowedNode = null;
			String stringOwner = null;
			String stringDescription = null;
			String stringInfoLink = null;

			stringMemberLocation = group.getMemberLocation();
			if (stringMemberLocation != null
					&& !stringMemberLocation.equals(""))
				memberLocation = indexFromText(cvLocationMap,
						stringMemberLocation);

			stringPriority = group.getPriority();
			// This sits outside any try. A non-numeric priority such as "high" throws
			// NumberFormatException out of this method.
			if (stringPriority != null && !stringPriority.equals(""))
				priority = new Integer(stringPriority).intValue();

			stringAllowedNode = group.getAllowedNode();
			if (stringAllowedNode != null && !stringAllowedNode.equals("")) {
				stringAllowedNode = trimQuotes(stringAllowedNode);
				// "All" in any letter case, after quotes are trimmed, becomes RMCConst.ALL_NODES.
				// Any other text is passed on as a node name.
				if (stringAllowedNode.equalsIgnoreCase("All")) {
					allowedNode = RMCConst.ALL_NODES;
				} else {
					allowedNode = stringAllowedNode;
				}
			}

			exNodes = group.getExcludedNodes();
			// With no excluded-node list the empty array is sent. Each node is looked up as an
			// IBM.PeerNode whose node name and resource name are both the listed entry.
			if (exNodes != null) {
				int size = exNodes.size();
				excludedNodes = new RMCResId[size];

				for (int i = 0; i < size; i++) {
					nodeKey = new EEZResourceKey();
					nodeKey.setDomainName(ivPolicyUtil
							.getAutomationDomainName());
					nodeKey.setNodeName((String) exNodes.elementAt(i));
					nodeKey.setResourceName((String) exNodes.elementAt(i));
					nodeKey.setResourceClass("IBM.PeerNode");

					try {
						// get the id of the excluded node
						excludedNodes[i] = getResourceIdFromKey(nodeKey);
					} catch (EEZAdapterException exc) {
						returnError = new SAMPolicyError();

						ivLogger.exception("SAMResourceModifier",
								"changeResourceGroup", exc);

						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0056E",
								new String[] { "SAMResourceModifier",
										"changeResourceGroup",
										res.getResourceName(),
										nodeKey.getResourceName(),
										exc.toString() });

						returnError.setEEZMessage(message);
					}
				}
			}

			stringOwner = group.getOwner();
			if (stringProperlySet(stringOwner)) {
				owner = stringOwner;
			}

			stringDescription = group.getDescription();
			if (stringProperlySet(stringDescription)) {
				description = stringDescription;
			}

			stringInfoLink = group.getInfoLink();
			if (stringProperlySet(stringInfoLink)) {
				infoLink = stringInfoLink;
			}

			RMCResource newGroup = null;
			// name is left unchanged
			String changeResourceName = STG_NO_CHG_STR;

			try {
				trace(
						"changeResourceGroup",
						new StringBuffer("Trying to change Resource Group: \n")
								.append("\n groupName: ").append(
										changeResourceName).append(
										"\n memberLocation: ").append(
										memberLocation).append("\n priority: ")
								.append(priority).append("\n allowedNode: ")
								.append(allowedNode).append("\n excludedNodes: ")
								.append(arraytoString(excludedNodes)).append(
										"\n nominalState: ").append(nominalState)
								.append("\n owner: ").append(owner).append(
										"\n description: ").append(description)
								.append("\n infoLink: ").append(infoLink)
								.toString());

				// A false result is reported through returnChangeFailure. Any exception, including
				// one from building the trace text, goes to returnModificationFailure. Both paths
				// return before subscriptions and members are touched.
				boolean changedSuccessfully = ivRMCClient
						.changeIBMResourceGroup(id, changeResourceName,
								memberLocation, priority, allowedNode,
								excludedNodes, nominalState, owner,
								description, infoLink);

				if (!changedSuccessfully) {
					return returnChangeFailure(new StringBuffer("- Could not change resource ")
							.append(groupName)
							.append(
									". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well")
							.toString(), "changeResourceGroup");
				}

				log("changeResourceGroup", new StringBuffer("Changed: ")
						.append(group.resourceKey()).append("RMC: ").append(
								newGroup).toString());

			} catch (Exception exc) {
				return returnModificationFailure(groupName,
						"changeResourceGroup", exc);
			}

			// A fixed pause between the attribute change and the subscriptions.
			SAMFLAExtension.wait(1000);

			// subscribe to all the consumers
			Vector consumers = group.getConsumerList();
			// Every subscription targets only this group's id, and setSubscription is always true.
			// Empty consumer fields keep the no-change sentinels.
			if (consumers != null) {
				trace("changeResourceGroup", "Starting to handle subscriptions:");
				int consumersize = consumers.size();
				for (int i = 0; i < consumersize; i++) {
					SAMPolicyConsumer current_consumer = (SAMPolicyConsumer) consumers
							.elementAt(i);

					RMCResId arResIds[] = {};
					String consumer = STG_NO_CHG_STR;
					int family = STG_NO_CHG_INT;
					int filter = STG_NO_CHG_INT;
					boolean setSubscription = true;

					arResIds = new RMCResId[1];
					arResIds[0] = id;
					String stringConsumer = null;
					String stringFamily = null;
					String stringFilter = null;

					stringConsumer = current_consumer.getName();
					if (stringConsumer != null && !stringConsumer.equals(""))
						consumer = stringConsumer;

					stringFamily = current_consumer.getFamily();
					// These conversions sit outside the try below. A non-numeric family or filter
					// throws NumberFormatException out of this method.
					if (stringFamily != null && !stringFamily.equals(""))
						family = new Integer(stringFamily).intValue();

					stringFilter = current_consumer.getFilter();
					if (stringFilter != null && !stringFilter.equals(""))
						filter = new Integer(stringFilter).intValue();

					try {
						trace("changeResourceGroup",
								new StringBuffer("Trying to subscribe: \n")
										.append(" ArResId[]: ").append(
												arraytoString(arResIds))
										.append("\n consumer: ")
										.append(consumer).append("\n family: ")
										.append(family).append("\n filter: ")
										.append(filter).append(
												"\n setSubscription: ").append(
												setSubscription).toString());

						// request RMC to subscribe with these parameters
						ivRMCClient.requestSubscribe(arResIds, consumer,
								family, filter, setSubscription);
					} catch (Exception exc) {
						// The first failed subscription ends the method. Later consumers and all
						// member changes are then skipped.
						returnError = new SAMPolicyError();

						ivLogger.exception("SAMResourceModifier",
								"changeResourceGroup", exc);

						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0064E", new String[] {
										"SAMResourceModifier",
										"changeResourceGroup", groupName,
										consumer, exc.toString() });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"changeResourceGroup", returnError);

						return returnError;
					}
				}
			}

			// wait a bit again
			SAMFLAExtension.wait(1000);

			// Now either remove, add, or change members that have changed
			// EEZResourceKeys will be MODIFIED in handleGroupMembers...!
			if (group.isMemberListChanged()) {
				// Remove member list
				if (!group.getRemoveMemberList().isEmpty()) {
					returnError = handleGroupMembers(
							group.getRemoveMemberList(), group, id, false);
				}
				// Add member list
				if (!group.getAddMemberList().isEmpty()) {
					returnError = handleGroupMembers(
							group.getAddMemberList(), group, id, true);
				}
				// Change member list
				if (!group.getChangeMemberList().isEmpty()) {
					returnError = changeGroupMembers(group.getChangeMemberList(),
							group);
				}
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "changeResourceGroup",
					returnError);

		return returnError;
	}

	/**
	 * Adds the members of memberList to the group, or removes them from it when add is false.
	 * Members are handled in list order, with a pause before each lookup. Ten members therefore
	 * mean ten pauses of wait(1000). Returns null if all succeed, or the first error. Members
	 * already handled stay changed.
	 */
	private SAMPolicyError handleGroupMembers(EEZResourceList memberList,
			EEZResource group, RMCResId groupId, boolean add) {
		final String s = "handleGroupMembers";

		SAMPolicyError returnError = null;

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "handleGroupMembers",
					new Object[] { memberList, String.valueOf(add) });

		if (memberList != null) {
			String domainName = ivPolicyUtil.getAutomationDomainName();
			// Used for adding members, because adding identifies the group by name. Removing
			// identifies it by groupId instead.
			String groupName = trimQuotes(group.getResourceName());

			for (int i = 0; i < memberList.size(); i++) {
				SAMPolicyResourceGroupMember member = (SAMPolicyResourceGroupMember) memberList
						.get(i);

				boolean mandatory = true;
				int selectFromPolicy = -2;
				String stringSelectPolicy = null;
				String stringMandatory = null;

				stringMandatory = member.getMandatory();
				// Only the exact text "true" gives true, so "TRUE" or "yes" give false. Null or
				// empty keeps the default of true.
				if (stringMandatory != null && !stringMandatory.equals(""))
					mandatory = (stringMandatory.equals("true") ? true : false);

				stringSelectPolicy = member.getSelectFromPolicy();
				// -2 is kept when no policy is given.
				if (stringSelectPolicy != null && !stringSelectPolicy.equals(""))
					selectFromPolicy = indexFromText(cvPolicyMap,
							stringSelectPolicy);

				// get the EEZResourceKey of the current member including the
				// domain
				EEZResourceKey key = member.getMember();
				// This writes the domain into the member's own key object, so the change is
				// visible to the caller's list.
				key.setDomainName(domainName);

				// get the updated ResourceReference to retrieve the maybe
				// changed name

				EEZPolicyResourceReference reference = ivPolicyUtil
						.getResourceReference(key.getResourceName());
				// The referenced key replaces the member's key, so the lookup uses the current
				// name of a renamed resource.
				if (reference != null)
					key = reference.getReferencedResourceKey();

				SAMFLAExtension.wait(1000);

				RMCResId id = null;

				try {
					id = getResourceIdFromKey(key);
				} catch (EEZAdapterException exc) {
					returnError = new SAMPolicyError();

					ivLogger.exception("SAMResourceModifier",
							"handleGroupMembers", exc);

					EEZMessage message = ivHandler
							.getEEZMessage("SAMP0054E", new String[] {
									"SAMResourceModifier", "handleGroupMembers",
									group.getResourceName(),
									key.getResourceName(), exc.toString() });

					returnError.setEEZMessage(message);
				}

				// A member that cannot be found fails an add. For a remove it just means the
				// member is already gone, so it is skipped without error.
				if (id == null && add) {
					returnError = new SAMPolicyError();
					EEZMessage message = ivHandler
							.getEEZMessage("SAMP0054E", new String[] {
									"SAMResourceModifier", "handleGroupMembers",
									group.getResourceName(),
									key.getResourceName(), null });

					returnError.setEEZMessage(message);
				} else if (id == null && !add) {
					
					ivLogger.fine("SAMResourceModifier",
							"handleGroupMembers",
							"member that shall be removed is already removed itself...");
					// member that shall be removed is already removed itself
					continue;
				}

				// Stops at the first failing member.
				if (returnError != null) {
					if (ivLogger.isLoggable(EEZLevel.FINER))
						ivLogger.exiting("SAMResourceModifier",
								"handleGroupMembers", returnError);
					return returnError;
				}

				if (!add) {
					RMCResource manResource = null;
					try {

						if (id != null) {
							trace("handleGroupMembers",
									new StringBuffer(
											"Trying to remove member from group: \n")
											.append(" id: ").append(id).append(
													"\n groupName: ").append(
													groupName).toString());
							manResource = ivRMCClient.removeMemberFromGroup(id,
									groupId);

							if (manResource != null) {
								log("handleGroupMembers", new StringBuffer()
										.append(manResource).append(
												"  Removed succesfully")
										.toString());
							} else {
								log("handleGroupMembers", new StringBuffer()
										.append(manResource).append(
												"  NOT Removed succesfully")
										.toString());
							}
						}
					} catch (Exception exc) {
						returnError = new SAMPolicyError();

						ivLogger.exception("SAMResourceModifier",
								"handleGroupMembers", exc);

						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0051E",
								new String[] { "SAMResourceModifier",
										"handleGroupMembers",
										group.getResourceName(),
										key.getResourceName(), exc.toString() });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"handleGroupMembers", returnError);

						return returnError;
					}

					// A null result from RMC counts as a failed removal. The message detail is
					// then null because there is no exception text.
					if (manResource == null) {
						returnError = new SAMPolicyError();
						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0051E", new String[] {
										"SAMResourceModifier",
										"handleGroupMembers",
										group.getResourceName(),
										key.getResourceName(), null });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"handleGroupMembers", returnError);

						return returnError;
					}
				} else {
					RMCResource manResource2 = null;
					try {
						if (id != null) {
							trace(
									"handleGroupMembers",
									new StringBuffer(
											"Trying to add member to group: \n")
											.append(" id: ").append(id)
											.append("\n mandatory: ")
											.append(mandatory)
											.append("\n groupName: ")
											.append(groupName).append(
													"\n selectFromPolicy: ")
											.append(selectFromPolicy)
											.toString());
							trace(
									"handleGroupMembers",
									new StringBuffer(String.valueOf(i))
											.append(".: ").append(key)
											.append("mandatory: ").append(
													mandatory).append(
													" groupName: ").append(
													groupName).toString());
							manResource2 = ivRMCClient.addMemberToGroup(id,
									mandatory, groupName, selectFromPolicy);

							if (manResource2 != null) {
								log("handleGroupMembers", new StringBuffer()
										.append(manResource2).append(
												"  Added succesfully")
										.toString());
							} else {
								log("handleGroupMembers", new StringBuffer()
										.append(manResource2).append(
												"  NOT Added succesfully")
										.toString());
							}
						}
					} catch (Exception exc) {
						returnError = new SAMPolicyError();

						ivLogger.exception("SAMResourceModifier",
								"handleGroupMembers", exc);

						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0051E",
								new String[] { "SAMResourceModifier",
										"handleGroupMembers",
										group.getResourceName(),
										key.getResourceName(),
										exc.toString() });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"handleGroupMembers", returnError);

						return returnError;

					}

					// As with removal, a null result from RMC counts as a failed add.
					if (manResource2 == null) {
						returnError = new SAMPolicyError();
						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0051E", new String[] {
										"SAMResourceModifier",
										"handleGroupMembers",
										group.getResourceName(),
										key.getResourceName(), null });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"handleGroupMembers", returnError);

						return returnError;
					}
				}
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "handleGroupMembers",
					returnError);

		return returnError;
	}

}
