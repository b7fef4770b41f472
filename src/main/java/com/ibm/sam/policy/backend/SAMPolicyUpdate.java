/*
 * Applies a parsed policy to the automation backend in two modes. change updates existing
 * resources and create defines new ones. Both call initLists to fill the inherited lists (fixed
 * resources, move groups, equivalencies, resource groups, relationships, tie breakers) and then
 * hand each list to ivExtension in a fixed order, stopping at the first step that reports errors.
 * The dependent steps run between lockManagedResources and a finally block that unlocks the same
 * list. The group steps replace ivResourceGroupList with a root-to-leaf sorted copy, and
 * setGroupsOnline reads that copy afterwards, so the group step must run before it.
 */
package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZFilterCriteria;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.sam.eezplugin.SAMActivePolicyState;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.SAMPolicyResourceGroupMemberRule;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;
import com.ibm.sam.policy.resources.SAMResource;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Instances carry state between the steps of one change or create run, notably
 * ivResourceGroupList, which the group step reorders and setGroupsOnline later reads.
 */
public class SAMPolicyUpdate extends SAMPolicyTask {

    /**
     * Used as the class argument of every logger call and as the first argument of the SAMP0016E
     * message.
     */
    private static String THISCLASS = "SAMPolicyUpdate";

    /**
     * The password is not used here directly; change and create pass ivPassword to initLists.
     */
    public SAMPolicyUpdate(SAMPolicy policy, String password) {
        super(policy, password);
    }

    /**
     * CHANGE - Control information and enabled publishers are handled first. Then, while the managed
     * resources are locked, the following are modified in this order: 1. Fixed resources. 2. Floating
     * resources. 3. Equivalencies. 4. Sorted Resource Group list (start at root and end with the leaf).
     * 5. Resource relationships. 6. Tie breakers. 7. Changed resource groups brought online. 8. Excluded
     * nodes.
     **/
    public SAMPolicyErrorList change(EEZResourceList policy) {
        String methodName = "change";
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, methodName);
        }

        // Collects errors from every step; after each step, emptiness of this list is the only
        // success test.
        SAMPolicyErrorList returnErrorList = new SAMPolicyErrorList();

        /* initialize local attributes */
        returnErrorList.addPolicyError(initLists(policy, ivPassword));

        // An initLists failure returns before anything is locked, so no unlock is needed; this
        // path also returns before the SAMFLAProvider.terminateInstance call at the end.
        if (!returnErrorList.isEmpty()) {
            returnFailing(returnErrorList);
            return returnErrorList;
        }

        // Control information and publishers are handled before locking and outside the try, so a
        // failure here returns with nothing locked.
        if (ivControlInfo != null) {
            // modify control info
            returnErrorList.addPolicyErrors(handleControlInformation());
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // handle enabled publishers
            returnErrorList.addPolicyErrors(handleEnabledPublishers());
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }
        }

        // determine which resources need to be locked for the proposed
        // changes
        EEZResourceList managedList = determineResourcesToBeLocked();

        // transaction
        try {
            // lock managed resources
            returnErrorList.addPolicyErrors(lockManagedResources(managedList));

            // Even when locking reports errors, this return passes through the finally block, so
            // unlockManagedResources still runs on the same managedList.
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // modify fixed managed resources
            returnErrorList.addPolicyErrors(changeFixedResources());

            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // modify dynamic resources
            returnErrorList.addPolicyErrors(changeFloatingResources());

            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // modify equivalencies
            returnErrorList.addPolicyErrors(changeEquivalencies());

            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // modify resource groups
            returnErrorList.addPolicyErrors(changeResourceGroups());

            // Besides changing the groups, this step replaces ivResourceGroupList with the sorted
            // list that setGroupsOnline(true) reads in the next step.
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // modify relationships
            returnErrorList.addPolicyErrors(changeRelationships());

            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // modify tie breakers
            returnErrorList.addPolicyErrors(changeTieBreaker());
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // bring changed resource groups online
            returnErrorList.addPolicyErrors(setGroupsOnline(true));

            // With change set to true, only groups whose desired state changed are passed to
            // modifyResources.
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // handle excluded nodes
            if (ivControlInfo != null) {
                // When the control info has no excluded nodes, handleExcludedNodes returns null
                // instead of a list, and that value goes to addPolicyErrors as is.
                returnErrorList.addPolicyErrors(handleExcludedNodes());
                if (!returnErrorList.isEmpty()) {
                    returnFailing(returnErrorList);
                    return returnErrorList;
                }
            }

        } catch (Exception e) {
            // Any exception thrown by a step becomes a SAMP0016E error carrying class name, method
            // name and exception message; there is no return here, so the finally block unlocks
            // and control falls through to the check below with a non-empty list.
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
                ivLogger.exception(THISCLASS, methodName, e);
            }
            EEZMessage message = SAMPolicyLogger.getMsgHandler()
                    .getEEZMessage("SAMP0016E", new String[] { THISCLASS, methodName, e.getMessage() });
            SAMPolicyError pe = new SAMPolicyError();
            pe.setEEZMessage(message);
            returnErrorList.addPolicyError(pe);
        } finally {
            // unlock managed resources
            returnErrorList.addPolicyErrors(unlockManagedResources(managedList));
        }

        // The active policy state is recorded only if every step and the unlock produced no
        // errors; an unlock error alone is enough to skip it.
        if (returnErrorList.isEmpty()) {

            // Update the active state of the policy.
            EEZPolicyInfo pi = ivPolicy.getPolicyInformation();
            // The policy's file name is both the key passed to setActiveState and the text put
            // into the SAMP0072E message if that call fails.
            String policyPath = pi.getFilename();
            try {
                SAMActivePolicyState policyState = new SAMActivePolicyState(ivExtension.getRMCClient());
                policyState.setActiveState(policyPath, 0L);

            } catch (Exception e) {
                if (ivLogger.isLoggable(EEZLevel.FINE)) {
                    ivLogger.fine(THISCLASS, methodName, new StringBuffer("set change state with policypath:").append(policyPath)
                            .append(" failed").toString());
                }

                // A failure to record the active state is reported as SAMP0072E with the policy
                // path and exception message, after all resource changes have already been applied
                // and unlocked.
                EEZMessageHandler handler = SAMPolicyLogger.getMsgHandler();
                EEZMessage errorMessage = handler.getEEZMessage("SAMP0072E", new String[] { policyPath, e.getMessage() });
                SAMPolicyError pe = new SAMPolicyError();
                pe.setEEZMessage(errorMessage);
                returnErrorList.addPolicyError(pe);
            }
        }
        // clear singleton ivInstance
        SAMFLAProvider.terminateInstance(null, ivLogger);
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, methodName, returnErrorList);
        }
        return returnErrorList;
    }

    /**
     * Like the other change helpers, this builds a new EEZResourceList holding the inherited
     * list's elements and passes it to ivExtension.changeResources, returning its error list
     * unchanged.
     */
    private SAMPolicyErrorList changeTieBreaker() {
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivIBMTieBreakerList);
        return ivExtension.changeResources(list);
    }

    private SAMPolicyErrorList changeRelationships() {
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivRelationList);
        return ivExtension.changeResources(list);
    }

    /**
     * Builds the change list in the order of ivPolicy's group list as it stands after sortGroups
     * returns true. For each policy group, getGroupForKey looks up the group with the same key in
     * ivResourceGroupList, and only groups found there are kept. Example: policy order A, B, C
     * with ivResourceGroupList holding C and A gives A, C. Groups of ivResourceGroupList whose key
     * is not in the policy list are dropped.
     */
    private SAMPolicyErrorList changeResourceGroups() {
        String methodName = "changeResourceGroups";

        // we have to sort the list of RG's for the change: Start at the root and end with the leafs !
        EEZResourceList sortedChangeList = new EEZResourceList();

        SAMPolicyResourceGroupMemberRule ruler = new SAMPolicyResourceGroupMemberRule(ivLogger);
        boolean orderFound = ruler.sortGroups(ivPolicy);

        if (orderFound) {
            ArrayList sortedList = ivPolicy.getResourceGroupList();
            for (int i = 0; i < sortedList.size(); i++) {
                SAMPolicyResourceGroup res = (SAMPolicyResourceGroup) sortedList.get(i);
                // check if Resource Group has been modified and take the received instance into the sorted List:
                SAMPolicyResourceGroup rgToChange = ruler.getGroupForKey(ivResourceGroupList, res.resourceKey());
                if (rgToChange != null) {
                    sortedChangeList.add(rgToChange);
                    if (ivLogger.isLoggable(EEZLevel.FINER)) {
                        ivLogger.finest(THISCLASS, methodName, new StringBuffer(" adding RG to sortedChange list: ").append(res.resourceKey())
                                .toString());
                    }
                }
            }

        } else {
            // A failed sort leaves sortedChangeList empty, so ivResourceGroupList becomes empty,
            // changeResources gets an empty list, and no error is added, only this trace.
            if (ivLogger.isLoggable(EEZLevel.FINER)) {
                ivLogger.finer(THISCLASS, methodName, "ERROR when trying to sort RG's !!!!!!!!!!!!!!!!");
            }

        }
        // set ivResourceGroupList, since modified resources are processed out of this list !
        ivResourceGroupList = sortedChangeList;
        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            Iterator traceIt = ivResourceGroupList.iterator();
            ivLogger.finest(THISCLASS, methodName, "ivResourceGroupList contains: ");
            while (traceIt.hasNext()) {
                EEZResource currentRes = (EEZResource) traceIt.next();
                ivLogger.finest(THISCLASS, methodName, new StringBuffer("\n --: ").append(currentRes.resourceKey().toString()).toString());
            }

        }
        return ivExtension.changeResources(sortedChangeList);
    }

    /**
     * Passes the equivalencies to changeResources, before the groups in change's order.
     */
    private SAMPolicyErrorList changeEquivalencies() {
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivEquivalencyList);
        return ivExtension.changeResources(list);
    }

    /**
     * Floating resources come from ivMoveGroupList and are changed right after the fixed
     * resources.
     */
    private SAMPolicyErrorList changeFloatingResources() {
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivMoveGroupList);
        return ivExtension.changeResources(list);
    }

    private SAMPolicyErrorList changeFixedResources() {
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivResourceList);
        return ivExtension.changeResources(list);
    }

    /**
     * determine which resources to lock for create
     * 
     * @return EEZResourceList
     */
    private EEZResourceList determineResourcesToBeLockedForCreate() {
        // Builds the lock list for create from keys instead of from the resource lists. It
        // resolves every relationship source and target, every group member and every equivalency
        // member via ivPolicy.getResourceFromKey. Then it merges in the top-level groups of the
        // collected resources. Finally it drops list members and non-managed resources. It reads
        // ivResourceGroupList before createResourceGroups replaces it.
        String methodName = "determineResourceToBeLockedForCreate";
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, methodName);
        }
        // build list of resources to lock
        EEZResourceList lockList = new EEZResourceList();

        // parse and add all SAMPolicyRelationship source/target: EEZResources
        // resolved from EEZKeys !!!
        for (int i = 0; i < ivRelationList.size(); i++) {

            // ivRelationList is expected to hold only SAMPolicyRelationship objects; any other
            // element throws ClassCastException here.
            SAMPolicyRelationship currentRel = (SAMPolicyRelationship) ivRelationList.get(i);

            // find effected resources from Relationship source
            EEZResourceKey currentSourceKey = currentRel.getSource();

            // A relationship without a source contributes only its targets.
            if (currentSourceKey != null) {
                EEZResource currentSource = ivPolicy.getResourceFromKey(currentSourceKey);

                if (currentSource == null) {
                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                        ivLogger
                                .finest(THISCLASS, methodName, new StringBuffer(" no resource found for key:").append(currentSourceKey).toString());
                    }
                    // A key that resolves to nothing is still collected as a bare EEZResource
                    // built from the key, so it can be locked if the manageability check below
                    // keeps it.
                    currentSource = new EEZResource(currentSourceKey);
                }

                // Duplicates are skipped by contains, which relies on the equality EEZResource
                // defines; a resource shared by several relationships is added once.
                if (!lockList.contains(currentSource)) {
                    lockList.add(currentSource);
                }
            }
            // find effected resources from Relationship targets
            EEZResourceKeyList currentTargetList = currentRel.getTarget();

            // A null target list contributes nothing; each target key goes through the same
            // resolve, placeholder and de-duplicate steps as the source.
            if (currentTargetList != null) {

                for (int j = 0; j < currentTargetList.size(); j++) {
                    EEZResourceKey currentTargetKey = (EEZResourceKey) currentTargetList.get(j);
                    EEZResource currentTarget = ivPolicy.getResourceFromKey(currentTargetKey);

                    if (currentTarget == null) {
                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                            ivLogger.finest(THISCLASS, methodName,
                                    new StringBuffer(" no resource found for key:").append(currentTargetKey).toString());
                        }
                        currentTarget = new EEZResource(currentTargetKey);
                    }

                    if (!lockList.contains(currentTarget)) {
                        lockList.add(currentTarget);
                    }
                }
            }

        }
        // parse and add all SAMPolicyResourceGroupMember: EEZResources resolved from EEZKeys !!!
        // get updated ResourceGroup list
        for (int i = 0; i < ivResourceGroupList.size(); i++) {
            // Cast assumes every element of ivResourceGroupList is a SAMPolicyResourceGroup; only
            // the members are collected here, not the group itself.
            SAMPolicyResourceGroup currentRG = (SAMPolicyResourceGroup) ivResourceGroupList.get(i);
            // get all group members
            Vector currentMembers = currentRG.getMemberList();

            // A group with a null member list adds no members.
            if (currentMembers != null) {
                for (int j = 0; j < currentMembers.size(); j++) {
                    SAMPolicyResourceGroupMember currentRGMember = (SAMPolicyResourceGroupMember) currentMembers.get(j);
                    EEZResourceKey currentMemberKey = currentRGMember.getMember();
                    EEZResource currentMember = ivPolicy.getResourceFromKey(currentMemberKey);

                    if (currentMember == null) {
                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                            ivLogger.finest(THISCLASS, methodName,
                                    new StringBuffer(" no resource found for key:").append(currentMemberKey).toString());
                        }
                        currentMember = new EEZResource(currentMemberKey);
                    }

                    if (!lockList.contains(currentMember)) {
                        lockList.add(currentMember);
                    }
                }
            }
        }

        // parse and add all SAMPolicyEquivalencyList resources resolved from EEZKeys !!!
        for (int i = 0; i < ivEquivalencyList.size(); i++) {

            // Equivalency members are key lists, resolved the same way as relationship and group
            // keys.
            SAMPolicyEquivalency currentEq = (SAMPolicyEquivalency) ivEquivalencyList.get(i);
            // get all equivalence members
            EEZResourceKeyList currentMembers = currentEq.getMemberList();

            if (currentMembers != null) {
                for (int j = 0; j < currentMembers.size(); j++) {
                    EEZResourceKey currentMemberKey = (EEZResourceKey) currentMembers.get(j);

                    EEZResource currentMember = ivPolicy.getResourceFromKey(currentMemberKey);

                    if (currentMember == null) {
                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                            ivLogger.finest(THISCLASS, methodName,
                                    new StringBuffer(" no resource found for key:").append(currentMemberKey).toString());
                        }
                        currentMember = new EEZResource(currentMemberKey);
                    }

                    if (!lockList.contains(currentMember)) {
                        lockList.add(currentMember);
                    }
                }
            }
        }

        // add the top level resource groups of the collected resources
        lockList = SAMPolicyUtils.addAllKeyNotContained(lockList, getTopLevelGroups(lockList));

        /*
         * exclude resources which are list members - filter resources which cannot be managed
         */
        for (int i = 0; i < lockList.size(); i++) {
            EEZResource currentRes = (EEZResource) lockList.get(i);

            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                ivLogger.finest(THISCLASS, methodName, new StringBuffer(" now checking res:").append(currentRes.resourceKey()).toString());
            }

            // Removing at i and then decrementing i makes the next pass look at index i again,
            // which now holds the following element. Example: for [A, B, C] with A removed at i =
            // 0, i becomes -1, the loop raises it to 0, and B is checked next.
            if (isListMember(currentRes)) {
                // next resource in list
                lockList.remove(i);
                i--;
                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, methodName, new StringBuffer(" removed resources from lock-list:").append(currentRes).toString());
                }

            } else {
                // check if resource group is contained in list: resource
                // groups are always locked
                if (currentRes instanceof SAMPolicyResourceGroup) {
                    // do nothing
                } else {
                    // Groups stay in the lock list both as SAMPolicyResourceGroup objects and as
                    // plain resources of class IBM.ResourceGroup, such as key-built placeholders;
                    // a null class falls through to the manageability check.
                    String currentClass = currentRes.getResourceClass();
                    if ((currentClass != null) && (currentClass.equals("IBM.ResourceGroup"))) {
                        // do nothing
                    } else
                    // check if resource is manageable
                    if (!ivExtension.isManagedResource(currentRes)) {
                        // next resource in list
                        lockList.remove(i);
                        // Same index step-back as above, so the element that moved into slot i is
                        // not skipped.
                        i--;
                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                            ivLogger.finest(THISCLASS, methodName, new StringBuffer(" removed resources from lock-list:").append(currentRes)
                                    .toString());
                        }
                    }
                }
            }
        }
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, methodName, lockList);
        }
        return lockList;
    }

    /**
     * Unlike change, create defines fixed and floating resources before the lock list is built and
     * outside the try, so failures there return with nothing locked. It handles neither control
     * information nor the active policy state.
     */
    public SAMPolicyErrorList create(EEZResourceList createList) {
        String methodName = "create";
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, methodName);
        }
        SAMPolicyErrorList returnErrorList = new SAMPolicyErrorList();

        /* initialize local attributes */
        returnErrorList.addPolicyError(initLists(createList, ivPassword));

        if (!returnErrorList.isEmpty()) {
            returnFailing(returnErrorList);
            return returnErrorList;
        }
        // create fixed resources
        returnErrorList.addPolicyErrors(createFixedResources());

        if (!returnErrorList.isEmpty()) {
            returnFailing(returnErrorList);
            return returnErrorList;
        }
        // create floating resources
        returnErrorList.addPolicyErrors(createFloatingResources());

        if (!returnErrorList.isEmpty()) {
            returnFailing(returnErrorList);
            return returnErrorList;
        }

        // determine which resources need to be locked for the proposed changes
        EEZResourceList managedList = determineResourcesToBeLockedForCreate();

        // transaction
        try {
            // lock managed resources
            returnErrorList.addPolicyErrors(lockManagedResources(managedList));

            // As in change, a lock failure still runs the unlock in the finally block on the same
            // list.
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // create equivalencies
            returnErrorList.addPolicyErrors(createEquivalencies());

            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // create resource groups, respect sorted order, defined before the creation
            returnErrorList.addPolicyErrors(createResourceGroups());

            // createResourceGroups replaces ivResourceGroupList with its sorted list, and
            // setGroupsOnline(false) then passes every group of that list to modifyResources
            // without the desired-state filter.
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // create resource relationships
            returnErrorList.addPolicyErrors(createRelationships());

            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // create tie breaker
            returnErrorList.addPolicyErrors(createTieBreaker());
            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

            // bring created groups online
            returnErrorList.addPolicyErrors(setGroupsOnline(false));

            if (!returnErrorList.isEmpty()) {
                returnFailing(returnErrorList);
                return returnErrorList;
            }

        } catch (Exception e) {
            // Exceptions from any create step become a SAMP0016E error, and the finally block
            // still unlocks.
            if (ivLogger.isLoggable(EEZLevel.FINE)) {
                ivLogger.exception(THISCLASS, methodName, e);
            }
            EEZMessage message = SAMPolicyLogger.getMsgHandler()
                    .getEEZMessage("SAMP0016E", new String[] { THISCLASS, methodName, e.getMessage() });
            SAMPolicyError pe = new SAMPolicyError();
            pe.setEEZMessage(message);
            returnErrorList.addPolicyError(pe);
        } finally {
            // unlock managed resources
            returnErrorList.addPolicyErrors(unlockManagedResources(managedList));
        }
        // clear Singleton Instance
        SAMFLAProvider.terminateInstance(null, ivLogger);
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, methodName, returnErrorList);
        }

        return returnErrorList;
    }

    /*
     * Method handles changes to control information
     */
    private SAMPolicyErrorList handleControlInformation() {
        // Called only when ivControlInfo is not null; the single control object is wrapped in a
        // list for modifyResources.
        EEZResourceList list = new EEZResourceList();
        list.add(ivControlInfo);
        return ivExtension.modifyResources(list);
    }

    private SAMPolicyErrorList handleEnabledPublishers() {
        SAMPolicyErrorList returnErrors = new SAMPolicyErrorList();
        // With no enabled publishers, an empty error list is returned, which callers treat as
        // success.
        Vector pubs = ivControlInfo.getEnabledPublishers();
        if (pubs != null) {
            returnErrors.addPolicyError(ivExtension.getResourceModifier().handleEnabledPublishers(pubs));
        }
        return returnErrors;
    }

    /**
     * Pass excluded nodes
     */
    private SAMPolicyErrorList handleExcludedNodes() {
        SAMPolicyErrorList list = new SAMPolicyErrorList();
        // Unlike handleEnabledPublishers, this returns null rather than an empty list when there
        // are no excluded nodes.
        Vector nodes = ivControlInfo.getExcludedNodes();
        if (nodes != null) {
            list.addPolicyError(ivExtension.getResourceModifier().handleExcludedNodes(nodes));
            return list;
        } else {
            return null;
        }
    }

    /*
     * create resources in ivResourceList - all are fixed
     */
    private SAMPolicyErrorList createFixedResources() {
        // Every entry of ivResourceList is defined through defineResources; these are the fixed
        // resources.
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivResourceList);
        return ivExtension.defineResources(list);
    }

    /*
     * create Resources in ivMoveGroups - floating
     */
    private SAMPolicyErrorList createFloatingResources() {
        // Entries of ivMoveGroupList are the floating resources and are defined right after the
        // fixed ones.
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivMoveGroupList);
        return ivExtension.defineResources(list);
    }

    /**
     * Runs inside the lock, after the resources their members refer to have been defined.
     */
    private SAMPolicyErrorList createEquivalencies() {
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivEquivalencyList);
        return ivExtension.defineResources(list);
    }

    /**
     * Same ordering as changeResourceGroups: groups follow ivPolicy's sorted group list, only
     * those also in ivResourceGroupList are kept, and the instance from ivResourceGroupList is
     * used. If sorting fails, the list is empty, no groups are defined, and only a trace records
     * it.
     */
    private SAMPolicyErrorList createResourceGroups() {
        String methodName = "createResourceGroups";

        // we have to sort the obtained list of RG's: Start at the root and end with the leafs !
        EEZResourceList sortedCreateList = new EEZResourceList();

        SAMPolicyResourceGroupMemberRule ruler = new SAMPolicyResourceGroupMemberRule(ivLogger);
        boolean orderFound = ruler.sortGroups(ivPolicy);

        if (orderFound) {
            ArrayList sortedList = ivPolicy.getResourceGroupList();
            for (int i = 0; i < sortedList.size(); i++) {
                SAMPolicyResourceGroup res = (SAMPolicyResourceGroup) sortedList.get(i);
                // check if Resource Group has to be create and take the received instance into the sorted List:
                SAMPolicyResourceGroup rgToCreate = ruler.getGroupForKey(ivResourceGroupList, res.resourceKey());
                // A null lookup means this policy group is not being created in this run.
                if (rgToCreate != null) {
                    sortedCreateList.add(rgToCreate);
                    if (ivLogger.isLoggable(EEZLevel.FINER)) {
                        ivLogger.finest(THISCLASS, methodName, new StringBuffer(" adding RG to sortedCreate list: ").append(res.resourceKey())
                                .toString());
                    }
                }
            }

        } else {
            if (ivLogger.isLoggable(EEZLevel.FINER)) {
                ivLogger.finer(THISCLASS, methodName, "ERROR when trying to sort RG's !!!!!!!!!!!!!!!!");
            }
        }
        // set ivResourceGroupList, since created resources are processed out of this list !
        ivResourceGroupList = sortedCreateList;
        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            Iterator traceIt = ivResourceGroupList.iterator();
            ivLogger.finest(THISCLASS, methodName, "ivResourceGroupList contains: ");
            while (traceIt.hasNext()) {
                EEZResource currentRes = (EEZResource) traceIt.next();
                ivLogger.finest(THISCLASS, methodName, new StringBuffer("\n --: ").append(currentRes.resourceKey().toString()).toString());
            }
        }
        return ivExtension.defineResources(sortedCreateList);
    }

    /**
     * Relationships are defined after the groups, following the step order in create.
     */
    private SAMPolicyErrorList createRelationships() {
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivRelationList);
        return ivExtension.defineResources(list);
    }

    /**
     * Tie breakers are the last resources defined before groups are brought online.
     */
    private SAMPolicyErrorList createTieBreaker() {
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivIBMTieBreakerList);
        return ivExtension.defineResources(list);
    }

    /**
     * Copies ivResourceGroupList, so it reflects whatever the preceding group step left there, and
     * passes it to modifyResources. With change true, groups whose desired state did not change
     * are dropped first. With false, all groups are passed. An empty group list results in an
     * empty modify call.
     */
    private SAMPolicyErrorList setGroupsOnline(boolean change) {
        String methodName = "setGroupsOnline";
        // check all resource groups if they have to go "online".
        EEZResourceList list = new EEZResourceList();
        list.addAll(ivResourceGroupList);

        if (change) {
            // check all RG's, if desiredState has changed
            for (int i = 0; i < list.size(); i++) {
                // Cast assumes ivResourceGroupList holds only SAMPolicyResourceGroup objects.
                SAMPolicyResourceGroup currentGroup = (SAMPolicyResourceGroup) list.get(i);
                if (!currentGroup.isDesiredStateChanged()) {
                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                        ivLogger.finest(THISCLASS, methodName,
                                new StringBuffer("removed RG from setOnline list: ").append(currentGroup.resourceKey()).toString());
                    }
                    // remove(Object) takes out the group itself; the i-- that follows makes the
                    // loop recheck index i. Example: for [G1, G2] with G1 unchanged, i goes 0 to
                    // -1 to 0 and G2 is checked next.
                    list.remove(currentGroup);
                    i--; // processed

                }
            }
        }
        return ivExtension.modifyResources(list);
    }

    SAMPolicyErrorList work(ArrayList resources) {
        if (resources.isEmpty()) {
            return null;
        } else {
            SAMResource res = (SAMResource) resources.get(0);

            // get the resource type
            String type = res.getResourceType();

            // build the filter
            EEZFilterCriteria filter = new EEZFilterCriteria();
            filter.setName("filterResourceType");
            filter.setOperation("=");
            filter.setValues(new String[] { type });

            return null;
        }
    }

}
