package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyIBMAgFileSystemAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMApplicationAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMServiceIPAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTestAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTieBreaker;
import com.ibm.sam.policy.resources.SAMPolicyMoveGroup;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class to merge "old" and "new" SAMPolicy objects. The result is a SAMPolicy object
 * containing only the differences between those policies.
 */
public class SAMPolicyMerger {

    static final String cvCopyright = "\nLicensed Materials - Property of IBM\n5724-M00, 5724-S92, 5698-B07\n© Copyright IBM Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    private static String THISCLASS = "SAMPolicyMerger";

    protected EEZLogger ivLogger;

    private SAMPolicy ivCurrentPolicy;

    private SAMPolicy ivNewPolicy;

    /**
     * Set only by merge(), to the new policy object itself; it is null until merge() has run.
     */
    private SAMPolicy ivCompletePolicy;

    // difference-policy "write-lists" used during merging
    private EEZResourceList ivCreateResourceList;

    /**
     * Holds the new-policy objects, not the old ones, for entries whose key exists in both
     * policies and that compare as different.
     */
    private EEZResourceList ivChangeResourceList;

    /**
     * Starts with every comparable old entry. Entries are taken out as their new counterparts are
     * handled, so what remains has no counterpart in the new policy.
     */
    private EEZResourceList ivRemoveResourceList;

    // list of old and new resources (used for quick existence-checks)
    private EEZResourceList ivOldResourceList;

    /**
     * Holds keys, not resources, like ivOldResourceList. handleNewPolicy and
     * buildRemoveListWithCurrentPolicy both append to it, so running both leaves duplicate keys,
     * which contains() tolerates.
     */
    private EEZResourceList ivNewResourceList;

    // list of Attributes (IBM.TestAttributes, IBM.ApplicationAttributes, IBM.ServiceIPAttributes, IBM.AgFileSystemAttributes)
    private EEZResourceList ivAttributesList;

    // the domain-name
    private String ivDomainName;

    /**
     * Return "complete" policy (the result of the merge-operation)
     * 
     * @return the complete policy
     */
    protected SAMPolicy getCompletePolicy() {
        return ivCompletePolicy;
    }

    /**
     * Constructor for object <code>SAMPolicyMerger</code>.
     * 
     * @param aCurrentPolicy
     * @param aNewPolicy
     */
    public SAMPolicyMerger(SAMPolicy aCurrentPolicy, SAMPolicy aNewPolicy) {
        final String THISMETHOD = "Constructor";

        ivLogger = SAMPolicyLogger.getLogger();

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS, THISMETHOD, new String[0]);

        ivCurrentPolicy = aCurrentPolicy;
        // Requires a non-null new policy that carries policy information. The domain name read
        // from it is used to build the keys of relations, tie-breakers and control information.
        ivNewPolicy = aNewPolicy;

        // get the domain-name from the new policy
        ivDomainName = ivNewPolicy.getPolicyInformation().getAutomationDomainName();

        // All lists start empty, and nothing in this class clears them. Calling merge() twice on
        // one instance therefore appends to the results of the first run.
        ivCreateResourceList = new EEZResourceList();
        ivChangeResourceList = new EEZResourceList();
        ivRemoveResourceList = new EEZResourceList();
        ivOldResourceList = new EEZResourceList();
        ivNewResourceList = new EEZResourceList();

        ivAttributesList = new EEZResourceList();

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS, THISMETHOD);
    }

    /**
     * Merge "old" and "new" policy. This is the "main-method", which executes all necessary method-calls to perform
     * the whole merge-operation. The obtained "differences" are added to the difference-policy, which is accessible
     * through "getCompletePolicy()"
     */
    public void merge() throws EEZApplicationException {
        // The stages depend on their order. handleCurrentPolicy must fill the old-key and remove
        // lists before handleNewPolicy compares against them. performRelationCheck must run last,
        // because it reads the remove list left after the new policy took its matches out. The
        // complete policy is the new policy object itself; the differences are read through the
        // create, change, remove and attributes list getters.
        final String THISMETHOD = "merge";

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS, THISMETHOD, new String[0]);

        // this is the first stage: handle all entries in the "current" policy
        handleCurrentPolicy();

        // this is the second stage: handle all entries in the "new" policy
        handleNewPolicy();

        // this is the next stage: check, if RemoveList contains relations for Groups in createList
        performRelationCheck();

        // the "complete policy" is the result of the previously executed steps
        ivCompletePolicy = ivNewPolicy;

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS, THISMETHOD);
    }

    /**
     * Method checks, if a Group to remove is re-defined in the new policy - in that case, we have to check if there are
     * any relations containing that group as member. If the case, add those relations to the create-list.
     */
    public void performRelationCheck() throws EEZApplicationException {
        // Only remove-list entries whose type string is "typeResourceGroup" are treated as groups,
        // and the cast below requires such an entry to be a SAMPolicyResourceGroup. Each member
        // contributes at most one relation, and a relation already present in any list is not
        // added again.
        final String THISMETHOD = "performRelationCheck";

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[0]);
        }

        // loop over removeList ...
        for (int i = 0; i < ivRemoveResourceList.size(); i++) {
            // size() is evaluated on every pass. This loop only adds to the create list, so the
            // remove list does not change under it.
            EEZResource res = (EEZResource) ivRemoveResourceList.get(i);

            // look for a resource-group
            if (res.getResourceType().equals("typeResourceGroup")) {
                SAMPolicyResourceGroup currentGroup = (SAMPolicyResourceGroup) res;

                Vector currentGroupMemberList = currentGroup.getMemberList();

                // incase we got a group with members ...
                if (currentGroupMemberList != null) {

                    // loop over them ...
                    for (int j = 0; j < currentGroupMemberList.size(); j++) {
                        SAMPolicyResourceGroupMember currentMember = (SAMPolicyResourceGroupMember) currentGroupMemberList.get(j);

                        EEZResourceKey currentMemberKey = currentMember.getMember();

                        // get relations for that member (only one member is possible, since we cannot have a
                        // equivalency here)
                        EEZResourceList relationsFound = getAllRelationsForKey(currentMemberKey);

                        // loop over those relations ...
                        for (int k = 0; k < relationsFound.size(); k++) {
                            EEZResource currentRel = (EEZResource) relationsFound.get(k);

                            // get relation-key
                            EEZResourceKey currentRelKey = currentRel.resourceKey();

                            // add relations not yet in one of the lists
                            if (!keyIsContainedInLists(currentRelKey)) {
                                // Adding to the create list also makes keyIsContainedInLists see
                                // this relation, so a relation shared by members of several
                                // removed groups is added only once.
                                ivCreateResourceList.add(currentRel);

                                if (ivLogger.isLoggable(EEZLevel.FINER)) {
                                    ivLogger.finest(THISCLASS, THISMETHOD, " added relation to create-list: " + currentRelKey);
                                }
                            }
                        } // end for over relations
                    }// end for over members
                } // end if ( currentGroupMemberList != null )
            }// end if resource is a resource-group
        }// end for over removeList resources

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, THISMETHOD);
        }
    }

    /**
     * Check, if given key exists in one of the lists.
     * 
     * @param aKey
     * 
     * @return boolean indicates, if resource exists in lists
     */
    private boolean keyIsContainedInLists(EEZResourceKey aKey) {
        // Searches the remove, change and create lists in that order and stops at the first hit.
        // Each search is a linear scan over resource keys, so the cost grows with the combined
        // size of the three lists.
        final String THISMETHOD = "keyIsContainedInLists";
        boolean found = false;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[] { aKey.toString() });
        }

        // check removeList ...
        for (int i = 0; i < ivRemoveResourceList.size(); i++) {
            EEZResource res = (EEZResource) ivRemoveResourceList.get(i);

            if (aKey.equals(res.resourceKey())) {
                found = true;

                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, " found resource in remove-list");
                }
                break;
            }
        }

        // check changeList ...
        if (!found) {
            for (int i = 0; i < ivChangeResourceList.size(); i++) {
                EEZResource res = (EEZResource) ivChangeResourceList.get(i);

                if (aKey.equals(res.resourceKey())) {
                    found = true;

                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                        ivLogger.finest(THISCLASS, THISMETHOD, " found resource in change-list");
                    }
                    break;
                }
            }
        }

        // check createList ...
        if (!found) {
            for (int i = 0; i < ivCreateResourceList.size(); i++) {
                EEZResource res = (EEZResource) ivCreateResourceList.get(i);

                if (aKey.equals(res.resourceKey())) {
                    found = true;

                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                        ivLogger.finest(THISCLASS, THISMETHOD, " found resource in create-list");
                    }
                    break;
                }
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, THISMETHOD, String.valueOf(found));
        }

        return found;
    }

    /**
     * Return relations for given resource-key
     * 
     * @param aResourceKey
     * 
     * @return EEZResourceList object containing the relations
     */
    private EEZResourceList getAllRelationsForKey(EEZResourceKey aResourceKey) {
        // Only the first matching relation is returned, because the loop breaks on the first hit,
        // so the result has zero or one entry. Relations are taken from the current policy only.
        EEZResourceList returnList = new EEZResourceList();
        final String THISMETHOD = "getAllRelationsForKey";

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[] { aResourceKey.toString() });
        }

        // get relationList from current policy ...
        ArrayList relationList = ivCurrentPolicy.getRelationList();

        for (int i = 0; i < relationList.size(); i++) {
            SAMPolicyRelationship currentRel = (SAMPolicyRelationship) relationList.get(i);

            // get all relationship target "members/groups"
            EEZResourceKey currentSource = currentRel.getSource();
            EEZResourceKeyList currentTargets = currentRel.getTarget();

            // A relation matches when its source equals the key, or when its source differs but
            // its target list contains the key. A relation whose source is null is skipped even if
            // its targets contain the key.
            if (currentSource != null) {

                // single resource
                if (currentSource.equals(aResourceKey)) {

                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                        ivLogger.finest(THISCLASS, THISMETHOD, " found relation: " + currentRel.resourceKey());
                    }

                    returnList.add(currentRel);
                    break;
                } else {
                    // groups
                    if ((currentTargets != null) && (currentTargets.contains(aResourceKey))) {
                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                            ivLogger.finest(THISCLASS, THISMETHOD, " found relation: " + currentRel.resourceKey());
                        }

                        returnList.add(currentRel);
                        break;
                    }
                }
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, THISMETHOD);
        }

        return returnList;
    }

    /**
     * Method to handle the "old" policy. All relevant resources are added to the "removeList" for later processing.
     * Additionally, the oldPolicyList is filled with the relevant resource-keys.
     */
    public void handleCurrentPolicy() throws EEZApplicationException {
        // Both enumerations come from the same resource table: keys feed the old-key list and
        // values feed the remove list. Every old key is recorded, including those of resource
        // references and attribute objects, even though those objects are kept out of the remove
        // list.
        final String THISMETHOD = "handleCurrentPolicy";

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[0]);
        }

        // get keys of existing resources in MEMORY ...
        Enumeration resourceKeys = ivCurrentPolicy.getResourceKeyTable().keys();

        // ... and resources as well ...
        Enumeration resources = ivCurrentPolicy.getResourceKeyTable().elements();

        // build "complete list of current policy" (containing all object-Keys of old resources
        while (resourceKeys.hasMoreElements()) {
            EEZResourceKey currentKey = (EEZResourceKey) resourceKeys.nextElement();

            ivOldResourceList.add(currentKey);
        }

        // build list of resources to remove, take only relevant entries into consideration ...
        while (resources.hasMoreElements()) {
            EEZResource currentResource = (EEZResource) resources.nextElement();

            // Resource references and the four attribute types are never compared, so they are
            // kept out of the remove list and can never be reported as removed.
            if (!(currentResource instanceof EEZPolicyResourceReference)) {
                if (!(currentResource instanceof SAMPolicyIBMApplicationAttributes)) {
                    if (!(currentResource instanceof SAMPolicyIBMAgFileSystemAttributes)) {
                        if (!(currentResource instanceof SAMPolicyIBMServiceIPAttributes)) {
                            if (!(currentResource instanceof SAMPolicyIBMTestAttributes))  ivRemoveResourceList.add(currentResource);
                        }
                    }
                }
            }
        }

        // loop over "old policy" relationships
        Iterator relationIterator = ivCurrentPolicy.getRelationList().iterator();

        // Every old relation goes to the remove list, but only named relations get an old-list
        // key. handleNewPolicy looks old relations up by a key built from the domain, an empty
        // second part, the name and "IBM.ManagedRelationship". An old relation is taken out of the
        // remove list only when its resourceKey() equals such a key.
        while (relationIterator.hasNext()) {
            SAMPolicyRelationship currentRel = (SAMPolicyRelationship) relationIterator.next();

            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                ivLogger.finest(THISCLASS, THISMETHOD, "now handling relation: " + currentRel.resourceKey().toString());
            }

            // add relation to list of resources to remove ...
            ivRemoveResourceList.add(currentRel);

            // special handling for IBM.ManagedRelationship Objects
            // add the current relation to "OldRelationList"
            if (currentRel.getResourceName() != null) {

                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD,
                    // relation with a name, track it for remove-operation
                            "adding relation to old-list relation: " + currentRel.resourceKey().toString());
                }

                // This key must be built exactly as in handleNewPolicy, because both sides are
                // compared through contains(), that is, by key equality.
                ivOldResourceList.add(new EEZResourceKey(ivDomainName, "", currentRel.getResourceName(), "IBM.ManagedRelationship"));
            }
        }

        // handle "old" controlInformation ...
        SAMPolicyControlInformation controlInfo = ivCurrentPolicy.getControlInformation();

        // ... is any exists, add it to removeList ...
        if (controlInfo != null)  ivRemoveResourceList.add(controlInfo);

        // handle "old" tie-breaker list ...
        Iterator tbIterator = ivCurrentPolicy.getIBMTieBreakerList().iterator();

        // Tie-breakers only get an old-list key and are never put into the remove list.
        // handleNewPolicy therefore compares them against the current policy's tie-breaker list
        // instead.
        while (tbIterator.hasNext()) {
            SAMPolicyIBMTieBreaker currentTB = (SAMPolicyIBMTieBreaker) tbIterator.next();

            // add tie-breaker ...
            if (currentTB.getResourceName() != null) {
                ivOldResourceList.add(new EEZResourceKey(ivDomainName, "", currentTB.getResourceName(), "IBM.TieBreaker"));
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            Iterator traceIt = ivOldResourceList.iterator();
            ivLogger.finest(THISCLASS, THISMETHOD, "Old list contains: ");

            while (traceIt.hasNext()) {
                EEZResourceKey currentResKey = (EEZResourceKey) traceIt.next();
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentResKey.toString());
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, THISMETHOD);
        }
    }

    /*
     * Method to handle the "new" policy. During the handling of special resources (SAMPolicyResourceGroup,
     * SAMPolicyEquivalency, SAMPolicyRelationship) differences are checked and later applied.
     */
    public void handleNewPolicy() throws EEZApplicationException {
        final String THISMETHOD = "handleNewPolicy";

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[0]);
        }

        // get keys of existing resources in MEMORY ...
        Enumeration resourceKeys = ivNewPolicy.getResourceKeyTable().keys();

        // ... and resources as well ...
        Enumeration resources = ivNewPolicy.getResourceKeyTable().elements();

        // build "complete list of new policy" (containing all objectKeys of new resources
        while (resourceKeys.hasMoreElements()) {
            EEZResourceKey currentKey = (EEZResourceKey) resourceKeys.nextElement();

            ivNewResourceList.add(currentKey);
        }

        // build list of "new" resources, take only relevant entries into consideration ...
        while (resources.hasMoreElements()) {
            EEZResource currentResource = (EEZResource) resources.nextElement();

            // skip EEZPolicyResourceReference objects
            if (currentResource instanceof EEZPolicyResourceReference) continue;

            // handle Attributes (IBM.TestAttributes, IBM.ApplicationAttributes,
            // IBM.ServiceIPAttributes, IBM.AgFileSystemAttributes) ...
            if (currentResource instanceof SAMPolicyIBMApplicationAttributes
                    || currentResource instanceof SAMPolicyIBMAgFileSystemAttributes
                    || currentResource instanceof SAMPolicyIBMServiceIPAttributes
                    || currentResource instanceof SAMPolicyIBMTestAttributes) {
                
                // Attribute objects are collected as they are, without comparing them to the
                // current policy. They reach neither the create, change nor remove list.
                ivAttributesList.add(currentResource);
                
                continue;
            }

            // current "new" resource not yet in list of "old" resources ?
            if (!ivOldResourceList.contains(currentResource.resourceKey())) {

                // A key absent from the old-key list means the resource is new, so it is listed
                // for creation without any comparison.
                if (ivLogger.isLoggable(EEZLevel.FINER)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, "resource NOT contained in old-list: " + currentResource.resourceKey().toString());
                }
                // resource not contained in list of old resources -> must be created
                ivCreateResourceList.add(currentResource);
            } else {
                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, "resource contained in old-list: " + currentResource.resourceKey());
                }

                // get appropriate "old" resource ...
                EEZResource oldRes = getResourceFromList(ivRemoveResourceList, currentResource.resourceKey());

                // ... in case of a problem, just add the "new" resource to changeList,
                // otherwise remove the resource from removeList ...
                if (oldRes == null) {
                    // oldRes is null when the old-key list knows the key but the remove list holds
                    // no resource for it, for example when the old entry under that key was a
                    // resource reference or an attribute object. The new resource is then listed
                    // as changed without any comparison, and nothing is taken out of the remove
                    // list.
                    if (ivLogger.isLoggable(EEZLevel.FINE)) {
                        ivLogger.finest(THISCLASS, THISMETHOD, "could not obtain resource from remove-list:" + currentResource.resourceKey());
                    }
                    ivChangeResourceList.add(currentResource);
                } else {
                    // another resource, which already exists
                    // some further check has to be made if the resource is a SAMPolicyResourceGroup !!!

                    // ###############
                    // # RESOURCEGROUP
                    // ###############

                    // if resource is instanceof SAMPolicyResourceGroup ...
                    if (currentResource instanceof SAMPolicyResourceGroup) {
                        SAMPolicyResourceGroup currentGroup = (SAMPolicyResourceGroup) currentResource;
                        // Groups are checked first, so a group never reaches the move-group,
                        // SAMPolicyResource or equivalency branches, and each later test applies
                        // only to what the earlier ones let through. The cast assumes the old
                        // entry under the same key has the same type; otherwise a
                        // ClassCastException ends the merge.
                        SAMPolicyResourceGroup oldGroup = (SAMPolicyResourceGroup) oldRes;

                        // we need to track, if desiredState-attribute has changed !!!
                        boolean stateChanged = currentGroup.didDesiredStateChange(oldGroup);

                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                            ivLogger.finest(THISCLASS, THISMETHOD, "didDesiredStateChange returned:" + stateChanged + " for resource: "
                                    + currentResource.resourceKey().toString());
                        }

                        // we need to track, if member-list members has changed !!!
                        boolean memberListChanged = currentGroup.didMemberListChange(oldGroup, ivNewPolicy.getResourceKeyTable(), ivCurrentPolicy.getResourceKeyTable());

                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                            ivLogger.finest(THISCLASS, THISMETHOD, "didMemberListChange returned:" + memberListChanged + " for resource: " + currentResource.resourceKey().toString());
                        }

                        // some debugging
                        if (!currentGroup.equals(oldGroup)) {
                            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                                ivLogger.finest(THISCLASS, THISMETHOD, "resource-group did really c");
                            }
                        }

                        // ... now check, if anything really changed ...
                        if (!currentGroup.equals(oldGroup) || stateChanged || memberListChanged) {

                            // A group is listed as changed when equals() reports a difference, or
                            // when the desired state or member list changed. All three checks run
                            // every time.
                            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                                ivLogger.finest(THISCLASS, THISMETHOD, "resource-group did really change !!!");
                                ivLogger.finest(THISCLASS, THISMETHOD, "resource-group old:" + oldGroup);
                                ivLogger.finest(THISCLASS, THISMETHOD, "resource-group new:" + currentGroup);
                            }

                            // ... if something changed, add the new group to the change-list
                            ivChangeResourceList.add(currentGroup);
                        }

                    } else {
                        // ###############
                        // # FLOATINGGROUP
                        // ###############

                        if (currentResource instanceof SAMPolicyMoveGroup) {
                            // Move groups and plain resources use a three-argument equals() that
                            // also receives both policies.
                            SAMPolicyMoveGroup currentPolRes = (SAMPolicyMoveGroup) currentResource;

                            // get old floating-group
                            SAMPolicyMoveGroup oldPolRes = (SAMPolicyMoveGroup) oldRes;

                            // now simply check objects for equality ...
                            if (!currentPolRes.equals(oldPolRes, ivCurrentPolicy, ivNewPolicy)) {

                                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                                    ivLogger.finest(THISCLASS, THISMETHOD, "resource-floating did really change !!!");
                                    ivLogger.finest(THISCLASS, THISMETHOD, "resource old:" + oldRes);
                                    ivLogger.finest(THISCLASS, THISMETHOD, "resource new:" + currentResource);
                                }

                                // .. if something changed, add the new floating-group to the change-list
                                ivChangeResourceList.add(currentResource);
                            }
                        } else {
                            // #################
                            // # FIXED GROUP
                            // #################
                            if (currentResource instanceof SAMPolicyResource) {
                                SAMPolicyResource currentPolRes = (SAMPolicyResource) currentResource;

                                SAMPolicyResource oldPolRes = (SAMPolicyResource) oldRes;

                                // now simply check objects for equality ...
                                if (!currentPolRes.equals(oldPolRes, ivCurrentPolicy, ivNewPolicy)) {

                                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                                        ivLogger.finest(THISCLASS, THISMETHOD, "resource-fixed did really change !!!");
                                        ivLogger.finest(THISCLASS, THISMETHOD, "resource old:" + oldRes);
                                        ivLogger.finest(THISCLASS, THISMETHOD, "resource new:" + currentResource);
                                    }
                                    // .. if something changed, add the new resource to the change-list
                                    ivChangeResourceList.add(currentResource);
                                }

                            } else {
                                // #################
                                // # EQUIVALENCY
                                // #################
                                if (currentResource instanceof SAMPolicyEquivalency) {

                                    SAMPolicyEquivalency currentEqui = (SAMPolicyEquivalency) currentResource;

                                    SAMPolicyEquivalency oldEqui = (SAMPolicyEquivalency) oldRes;

                                    boolean someAttributeChanged = false;
                                    boolean memberListChanged = currentEqui.didMemberListChange(oldEqui, ivNewPolicy.getResourceKeyTable(), ivCurrentPolicy.getResourceKeyTable());

                                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                                        ivLogger.finest(THISCLASS, THISMETHOD, "didMemberListChange returned:" + memberListChanged + " for Equivalency: "
                                                + currentResource.resourceKey());
                                    }

                                    // now simply check objects for equality ...
                                    if (!currentEqui.equals(oldEqui)) {
                                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                                            ivLogger.finest(THISCLASS, THISMETHOD, "resource-equivalency some attribute changed");
                                        }
                                        // The flag is set on the new equivalency, which is the
                                        // object placed in the change list, and marks that an
                                        // attribute changed apart from any member-list change. It
                                        // is never set back to false here.
                                        currentEqui.setSomeAttributeChanged(true);
                                        someAttributeChanged = true;
                                    }

                                    // ... now check, if anything really changed ...
                                    if (someAttributeChanged || memberListChanged) {
                                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                                            ivLogger.finest(THISCLASS, THISMETHOD, "resource-equivalency did really change !!!");
                                            ivLogger.finest(THISCLASS, THISMETHOD, "resource-equivalency old:" + oldEqui);
                                            ivLogger.finest(THISCLASS, THISMETHOD, "resource-equivalency new:" + currentEqui);
                                        }
                                        // .. if something changed, add the new equivalency to the change-list
                                        ivChangeResourceList.add(currentEqui);
                                    }

                                } // end if currentResource is Equivalency
                                else {
                                    // simply compare other resources
                                    if (!currentResource.equals(oldRes)) {
                                        // Any other type is compared with its own equals(), and
                                        // the new object goes to the change list.
                                        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                                            ivLogger.finest(THISCLASS, THISMETHOD, "resource did really change !!!");
                                            ivLogger.finest(THISCLASS, THISMETHOD, "resource old:" + oldRes);
                                            ivLogger.finest(THISCLASS, THISMETHOD, "resource new:" + currentResource);
                                        }

                                        ivChangeResourceList.add(currentResource);
                                    } // end if new resource differs from old resource
                                }

                            }// end else currentResource is SAMPolicyResource
                        }// end else currentResource is SAMPolicyMoveGroup
                    }// end else currentResource is SAMPolicyResourceGroup

                    // ================
                    // remove resource from list of resources to remove ... since it has been handled now
                    // ================
                    ivRemoveResourceList = removeResourceFromList(ivRemoveResourceList, currentResource.resourceKey());

                } // end else -> oldRes found
            } // end else -> new Resource contained in oldResourceList
        } // end while loop over new resources

        // loop over "new policy" relationships
        Iterator relationIterator = ivNewPolicy.getRelationList().iterator();

        while (relationIterator.hasNext()) {
            SAMPolicyRelationship currentRel = (SAMPolicyRelationship) relationIterator.next();

            // Relations are matched by name within the domain alone, not by source or target.
            // Renaming relation R1 to R2 therefore lists R2 for creation and leaves R1 in the
            // remove list. The key is built even when the name is null.
            EEZResourceKey currentRelKey = new EEZResourceKey(ivDomainName, "", currentRel.getResourceName(), "IBM.ManagedRelationship");

            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                ivLogger.finest(THISCLASS, THISMETHOD, "now handling relation: " + currentRel.resourceKey().toString());
            }

            // new policy relation found in list of "old" relations?
            if (ivOldResourceList.contains(currentRelKey)) {
                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, "relation contained in old-list: " + currentRelKey);
                }

                // get old relation from removeList ...
                SAMPolicyRelationship oldRelation = (SAMPolicyRelationship) getResourceFromList(ivRemoveResourceList, currentRelKey);

                // oldRelation is the remove-list entry with the same key, and it is null when no
                // such entry is there.
                boolean memberListChanged = currentRel.didMemberListChange(oldRelation, ivNewPolicy.getResourceKeyTable(), ivCurrentPolicy.getResourceKeyTable());

                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, "didMemberListChange returned:" + memberListChanged + " for Relation: " + currentRel.resourceKey());
                }

                // some debugging
                if (!currentRel.equals(oldRelation)) {
                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                        ivLogger.finest(THISCLASS, THISMETHOD, "resource-relation did really c");
                    }
                }

                // ... now compare new relation with old relation ...
                if (memberListChanged || !currentRel.equals(oldRelation)) {

                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                        ivLogger.finest(THISCLASS, THISMETHOD, "relation did really change !!!");
                        ivLogger.finest(THISCLASS, THISMETHOD, "relation old:" + oldRelation);
                        ivLogger.finest(THISCLASS, THISMETHOD, "relation new:" + currentRel);
                    }

                    // ... if an object had changed -> add to ChangeList ...
                    ivChangeResourceList.add(currentRel);
                }

                // Taken out of the remove list whether or not it changed, since it exists in both
                // policies.
                ivRemoveResourceList = removeResourceFromList(ivRemoveResourceList, currentRelKey);

            } else {
                // relation not contained in list of "old" relationships, thus must be created
                ivCreateResourceList.add(currentRel);
            } // end else currentRel not contained in oldResourceList

            // special handling for IBM.ManagedRelationship Objects
            // add the current relation to "NewRelationList"
            if (currentRel.getResourceName() != null) {
                ivNewResourceList.add(new EEZResourceKey(ivDomainName, "", currentRel.getResourceName(), "IBM.ManagedRelationship"));
            }

        } // end while loop over new relations

        // handle "new" controlInformation ...
        SAMPolicyControlInformation controlInfo = ivNewPolicy.getControlInformation();

        // ... if none exists, nothing is left to handle !!! ...
        if (controlInfo != null) {
            // When the current policy has no control information, equals(null) is false under the
            // equals contract, so the new control information goes to the change list rather than
            // the create list. When the new policy has none, the old one stays in the remove list.
            // Removal uses a key with an empty name and type "ControlInformation", and only
            // happens if the old object's resourceKey() equals that key.
            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                ivLogger.finest(THISCLASS, THISMETHOD, "control-info found in new policy");
            }

            // get old controlInformation ...
            SAMPolicyControlInformation oldControlInfo = ivCurrentPolicy.getControlInformation();

            // get control-info key ...
            EEZResourceKey controlInfoKey = new EEZResourceKey(ivDomainName, "", "", "ControlInformation");

            // now check, whether controlInfoObjects are equal ...
            if (!controlInfo.equals(oldControlInfo)) {
                //
                // ... if not, the old one has changed and we have to add it to the ChangeList ...
                //
                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, "control-info did really change !!!");
                    ivLogger.finest(THISCLASS, THISMETHOD, "control-info old:" + oldControlInfo);
                    ivLogger.finest(THISCLASS, THISMETHOD, "control-info new:" + controlInfo);
                }

                ivChangeResourceList.add(controlInfo);
            }

            // ... so in any case, we have handled this object, thus we have to remove it from removeList...
            ivRemoveResourceList = removeResourceFromList(ivRemoveResourceList, controlInfoKey);
        }

        // handle "new" tie-breaker list ...
        Iterator tbIterator = ivNewPolicy.getIBMTieBreakerList().iterator();

        while (tbIterator.hasNext()) {
            SAMPolicyIBMTieBreaker currentTB = (SAMPolicyIBMTieBreaker) tbIterator.next();

            // add tie-breaker ...
            if (currentTB.getResourceName() != null) {
                ivNewResourceList.add(new EEZResourceKey(ivDomainName, "", currentTB.getResourceName(), "IBM.TieBreaker"));
            }

            EEZResourceKey currentTBKey = new EEZResourceKey(ivDomainName, "", currentTB.getResourceName(), "IBM.TieBreaker");

            if (ivOldResourceList.contains(currentTBKey)) {

                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, "tie-breaker contained in old-list: " + currentTBKey);
                }

                // get old tie-breaker from list of old policy tie-breakers ...
                ArrayList oldTBList = ivCurrentPolicy.getIBMTieBreakerList();

                // The old tie-breaker comes from the current policy's tie-breaker list, because
                // tie-breakers never enter the remove list during a merge. Tie-breakers are
                // matched by name only, and a new tie-breaker is not taken out of any list
                // afterwards.
                SAMPolicyIBMTieBreaker oldTB = (SAMPolicyIBMTieBreaker) getResourceFromList(oldTBList, currentTBKey);

                // now check, whether tieBreakers are equal ...
                if (!currentTB.equals(oldTB)) {
                    //
                    // ... if not, the old one has changed and we have to add it to the ChangeList ...
                    //
                    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                        ivLogger.finest(THISCLASS, THISMETHOD, "tie-breaker did really change !!!");
                        ivLogger.finest(THISCLASS, THISMETHOD, "tie-breaker old:" + oldTB);
                        ivLogger.finest(THISCLASS, THISMETHOD, "tie-breaker new:" + currentTB);
                    }

                    ivChangeResourceList.add(currentTB);
                }

            } else {
                // tie-breaker not contained in "old" tie-breakers, thus create it
                ivCreateResourceList.add(currentTB);
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            Iterator traceIt = ivNewResourceList.iterator();
            ivLogger.finest(THISCLASS, THISMETHOD, "New list contains: ");

            while (traceIt.hasNext()) {
                EEZResourceKey currentResKey = (EEZResourceKey) traceIt.next();
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentResKey.toString());
            }

            // debug-output createList
            traceIt = ivCreateResourceList.iterator();
            ivLogger.finest(THISCLASS, THISMETHOD, "Create list contains: ");

            while (traceIt.hasNext()) {
                EEZResource currentRes = (EEZResource) traceIt.next();
                EEZResourceKey currentResKey = currentRes.resourceKey();
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentResKey.toString());
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentRes);
            }

            // ... now debug-output changeList ...
            traceIt = ivChangeResourceList.iterator();
            ivLogger.finest(THISCLASS, THISMETHOD, "Change list contains: ");

            while (traceIt.hasNext()) {
                EEZResource currentRes = (EEZResource) traceIt.next();
                EEZResourceKey currentResKey = currentRes.resourceKey();
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentResKey.toString());
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentRes);
            }

            // ... then debug-output for removeList ...
            traceIt = ivRemoveResourceList.iterator();
            ivLogger.finest(THISCLASS, THISMETHOD, "Remove list contains: ");

            while (traceIt.hasNext()) {
                EEZResource currentRes = (EEZResource) traceIt.next();
                EEZResourceKey currentResKey = currentRes.resourceKey();
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentResKey.toString());
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentRes);
            }
            
            // ... and finally add debug-output for attributes list ...
            traceIt = ivAttributesList.iterator();
            ivLogger.finest(THISCLASS, THISMETHOD, "Attributes list contains: ");

            while (traceIt.hasNext()) {
                EEZResource currentRes = (EEZResource) traceIt.next();
                EEZResourceKey currentResKey = currentRes.resourceKey();
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentResKey.toString());
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentRes);
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS, THISMETHOD);
    }

    /**
     * Search for resource matching aKey within the list aList.
     * 
     * @param aList
     * @param aKey
     * 
     * @return EEZResource object, if found, otherwise "null"
     */
    private EEZResource getResourceFromList(ArrayList aList, EEZResourceKey aKey) {
        // Linear scan that returns the first resource whose key equals aKey, or null when none
        // matches or the list is empty. It takes an ArrayList so it serves both the remove list
        // and a policy's tie-breaker list.
        final String THISMETHOD = "getResourceFromList";
        EEZResource res = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[] { aKey.toString() });
        }

        Iterator myIt = aList.iterator();

        while (myIt.hasNext()) {
            EEZResource currentResource = (EEZResource) myIt.next();
            EEZResourceKey currentKey = currentResource.resourceKey();

            if (currentKey.equals(aKey)) {
                res = currentResource;

                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, "found resource in list ");
                }
                break;
            }

        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, THISMETHOD, res);
        }
        return res;
    }

    /**
     * Remove resource from list.
     * 
     * @param aRemoveList
     * @param aKey
     * 
     * @return EEZResourceList the modified list
     */
    private EEZResourceList removeResourceFromList(EEZResourceList aRemoveList, EEZResourceKey aKey) {
        // Returns the same list object it was given, so callers that assign the result back leave
        // the field unchanged. When no key matches, the list is left as it was.
        final String THISMETHOD = "removeResourceFromList";

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[] { aKey.toString() });
        }

        Iterator myIt = aRemoveList.iterator();

        while (myIt.hasNext()) {
            EEZResource currentResource = (EEZResource) myIt.next();
            EEZResourceKey currentKey = currentResource.resourceKey();

            if (currentKey.equals(aKey)) {
                // Leaving the loop right after the removal is required, because calling next() on
                // this iterator after the list was changed through the list itself would throw
                // ConcurrentModificationException. Only the first entry with a matching key is
                // removed; any later entry with the same key stays.
                aRemoveList.remove(currentResource);
                if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                    ivLogger.finest(THISCLASS, THISMETHOD, "removed resource from list ");
                }
                break;
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, THISMETHOD);
        }

        return aRemoveList;
    }

    /**
     * Return "attributes" List
     * 
     * @return EEZResourceList object containing the objects
     */
    protected EEZResourceList getAttributesList() {
        return ivAttributesList;
    }

    /**
     * Return "change" List
     * 
     * @return EEZResourceList object containing the objects
     */
    protected EEZResourceList getChangeResourceList() {
        return ivChangeResourceList;
    }

    /**
     * Return "create" List
     * 
     * @return EEZResourceList object containing the objects
     */
    protected EEZResourceList getCreateResourceList() {
        return ivCreateResourceList;
    }

    /**
     * Return "remove" List
     * 
     * @return EEZResourceList object containing the objects
     */
    protected EEZResourceList getRemoveResourceList() {
        return ivRemoveResourceList;
    }

    /**
     * Build the removeList with all resources contained in the current policy
     */
    public void buildRemoveList() {
        // Fills the remove list with the same filter handleCurrentPolicy uses, but records no
        // old-list keys and skips tie-breakers. It appends, so calling it after
        // handleCurrentPolicy lists each old entry twice.
        final String THISMETHOD = "buildRemoveList";

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[0]);
        }

        // get resources of the current policy ...
        Enumeration resources = ivCurrentPolicy.getResourceKeyTable().elements();

        // build list of resources to remove ...
        while (resources.hasMoreElements()) {
            EEZResource currentResource = (EEZResource) resources.nextElement();

            // simply add those resources to the remove list ...
            if (!(currentResource instanceof EEZPolicyResourceReference)) {
                if (!(currentResource instanceof SAMPolicyIBMApplicationAttributes)) {
                    if (!(currentResource instanceof SAMPolicyIBMAgFileSystemAttributes)) {
                        if (!(currentResource instanceof SAMPolicyIBMServiceIPAttributes)) {
                            if (!(currentResource instanceof SAMPolicyIBMTestAttributes)) ivRemoveResourceList.add(currentResource);
                        }
                    }
                }
            }
        }

        // loop over "old policy" relationships
        Iterator relationIterator = ivCurrentPolicy.getRelationList().iterator();

        while (relationIterator.hasNext()) {
            SAMPolicyRelationship currentRel = (SAMPolicyRelationship) relationIterator.next();

            if (ivLogger.isLoggable(EEZLevel.FINEST)) {
                ivLogger.finest(THISCLASS, THISMETHOD, "now handling relation: " + currentRel.resourceKey().toString());
            }

            // simply add relations to remove-list ...
            ivRemoveResourceList.add(currentRel);
        }

        // handle "old" controlInformation ...
        SAMPolicyControlInformation controlInfo = ivCurrentPolicy.getControlInformation();

        // ... is any exists, add it to removeList ...
        if (controlInfo != null)  ivRemoveResourceList.add(controlInfo);

        // output contents of remove list for debugging purpose
        Iterator traceIt = ivRemoveResourceList.iterator();
        ivLogger.finest(THISCLASS, THISMETHOD, "Remove list contains: ");

        while (traceIt.hasNext()) {
            EEZResource currentRes = (EEZResource) traceIt.next();
            EEZResourceKey currentResKey = currentRes.resourceKey();
            ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentResKey.toString());
            ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentRes);
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, THISMETHOD);
        }

    }

    /**
     * The new policy contains an instance of IBM.ManagedRelationship, but this might not be contained in the CURRENT
     * policy. This mind cause a problem, if we have to delete a resource, which is removed by the handling of the
     * CURRENT policy as well !
     */
    public void buildRemoveListWithCurrentPolicy() throws EEZApplicationException {
        // Expects the remove list to be filled already, for example by buildRemoveList. With an
        // empty remove list, only the new tie-breakers added below are checked.
        final String THISMETHOD = "buildRemoveListWithCurrentPolicy";

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, THISMETHOD, new String[0]);
        }

        // get keys of the "new" resources ...
        Enumeration resourceKeys = ivNewPolicy.getResourceKeyTable().keys();

        // ... and add the new resources to the newResourceList ...
        while (resourceKeys.hasMoreElements()) {
            EEZResourceKey currentKey = (EEZResourceKey) resourceKeys.nextElement();

            ivNewResourceList.add(currentKey);
        }

        // loop over "new policy" relationships
        Iterator relationIterator = ivNewPolicy.getRelationList().iterator();

        while (relationIterator.hasNext()) {
            SAMPolicyRelationship currentRel = (SAMPolicyRelationship) relationIterator.next();

            // add relations to newResourceList in case the relation has a name
            if (currentRel.getResourceName() != null) {
                ivNewResourceList.add(new EEZResourceKey(ivDomainName, "", currentRel.getResourceName(), "IBM.ManagedRelationship"));
            }
        }

        // loop over "new" tie-breaker list ...
        Iterator tbIterator = ivNewPolicy.getIBMTieBreakerList().iterator();

        while (tbIterator.hasNext()) {
            SAMPolicyIBMTieBreaker currentTB = (SAMPolicyIBMTieBreaker) tbIterator.next();

            // add tie-breaker ...
            if (currentTB.getResourceName() != null) {
                // A named new tie-breaker is put into the remove list as well. It survives the
                // pruning below only if its resourceKey() equals the key added here.
                ivNewResourceList.add(new EEZResourceKey(ivDomainName, "", currentTB.getResourceName(), "IBM.TieBreaker"));
                
                // we may have to remove a tie-breaker
                ivRemoveResourceList.add(currentTB);
            }
        }

        // now we have all new resources in the newResourceList. Now let's check, if any resources in removeList are NOT
        // contained in this list ...
        for (int i = 0; i < ivRemoveResourceList.size(); i++) {
            EEZResource currentRes = (EEZResource) ivRemoveResourceList.get(i);

            // resource in old-list not necessary contained in new list ?
            if (!ivNewResourceList.contains(currentRes.resourceKey())) {
                // removing, because resource is NOT found in new policy
                ivRemoveResourceList.remove(i);
                // Stepping the index back makes the next pass look at the entry that shifted into
                // slot i. Without it, every entry that directly follows a removed one would be
                // skipped.
                i--;
                ivLogger.fine(THISCLASS, THISMETHOD, "removed resource NOT contained in new-list: " + currentRes.resourceKey().toString());
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            // ... and finally add debug-output for removeList ...
            Iterator traceIt = ivRemoveResourceList.iterator();
            ivLogger.finest(THISCLASS, THISMETHOD, "Remove list contains: ");

            while (traceIt.hasNext()) {
                EEZResource currentRes = (EEZResource) traceIt.next();
                EEZResourceKey currentResKey = currentRes.resourceKey();
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentResKey.toString());
                ivLogger.finest(THISCLASS, THISMETHOD, "\n --: " + currentRes);
            }
        }
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, THISMETHOD);
        }
    }
}
