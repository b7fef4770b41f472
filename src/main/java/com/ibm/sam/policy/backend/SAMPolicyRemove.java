package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZRelation;
import com.ibm.eez.sdk.EEZRelationList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.sam.eezplugin.SAMActivePolicyState;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.util.Vector;

/**
 * <p>Description:
 * SAMPolicyRemove removes all resources, resource groups and relationships in the backend.
 * This is done in a fixed order: groups are set offline, relationships are deleted,
 * then groups, fixed resources, move groups, equivalencies and tie-breakers are deleted.
 */

public class SAMPolicyRemove extends SAMPolicyTask {
	
	static final String cvCopyright = "\nLicensed Materials - Property of IBM\n" +
	"5724-M00, 5724-S92, 5698-B07\n" +
	"\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
	"US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
	/**
	 * the name of this class
	 */
	private static String THISCLASS = "SAMPolicyRemove";
 
	// number of one-second polls while waiting for groups to go offline
	private static final int STOP_LOOP = 30;
	
	/**
	 *  the NULL_POLICY is a policy that has been initiated and is empty.
	 */
	public static final SAMPolicy NULL_POLICY = new SAMPolicy(true);
	
	// internal variables
	private SAMResourceModifier ivResourceModifier;

	/**
	 * the constructor for the SAMPolicyRemove task.
	 * 
	 * @param policy the policy used for removing.
	 * @param password the password used for connecting.
	 */
	public SAMPolicyRemove(SAMPolicy policy, String password) {
		super(policy, password);
	}
	
	/**
	 * This method removes the given list of resources. 
	 * It will remove all resources and resource groups from the cluster
	 * given the correct domain is set.
	 * 
	 * @param removeList 	a list of resources to remove
	 * @return returnErrorList: the list of errors from this task
	 */
	public SAMPolicyErrorList remove(EEZResourceList removeList) {
		String methodName = "remove";
		
		// the list of errors that gets returned
		SAMPolicyErrorList returnErrorList = new SAMPolicyErrorList();
		
		// initialize the needed lists
		trace(methodName, "0. init lists");
		returnErrorList.addPolicyError(initRemoveLists(removeList, ivPassword));
		// If initialization fails, nothing is locked or deleted, the active state is not reset and
		// the instance is not terminated.
		if (!returnErrorList.isEmpty()) return returnErrorList;
		
		// set the control parameters as the first thing
		if (ivControlInfo != null) {
			trace(methodName, "1. handling charm control");
			// The control parameters are reset before any group is stopped or deleted. The two
			// one-second waits follow only when the policy carried control information.
			returnErrorList.addPolicyError(resetCHARMControl());
			
			// give HAE one second to handle this
			SAMFLAExtension.wait(1000);
			
			// just to be sure: wait another second for everything to settle
			SAMFLAExtension.wait(1000);
			trace(methodName, "1. handling charm control finished");
		}
		
		// Starts as an empty list so the finally block can unlock something even if an exception
		// comes before the lock list is built.
		EEZResourceList managedList = new EEZResourceList();
		try {
			// first set all resource groups offline
			EEZResource currentRes;
			EEZResourceKey currentResKey;
			EEZResourceList resources = new EEZResourceList();
			resources.addAll(ivResourceGroupList);
			EEZResourceKeyList groupKeys = new EEZResourceKeyList();
			EEZResourceKeyList onlineGroups = new EEZResourceKeyList();
			EEZResourceKeyList realGroups = new EEZResourceKeyList();
			
			trace(methodName, "2. Setting groups offline");
			for(int i=0; i < resources.size(); i++) {
				currentRes = (EEZResource)resources.get(i);
				currentResKey = currentRes.resourceKey();
				// Harvested groups are never deleted, but any entry of class IBM.ResourceGroup is
				// still asked to stop and waited on, harvested or not.
				if (!harvestedResource(currentRes)) groupKeys.add(currentResKey);
				
				// if we have a genuine resource group in the list then
				if (currentRes.getResourceClass().equals("IBM.ResourceGroup")) {
					
					onlineGroups.add(currentResKey);
					realGroups.add(currentResKey);
					returnErrorList.addPolicyError(ivResourceModifier.setResourceGroupNominalState(currentRes, 1));
				}
			}
			trace(methodName, "2. setting groups offline finished");
			
			// lock all resources
			managedList = determineResourcesToBeLockedForRemove();
			// Locking comes after the groups are asked to stop and before any delete. Every later
			// step runs while these resources are locked, and the finally block unlocks exactly
			// this list.
			returnErrorList.addPolicyErrors(lockManagedResources(managedList));
		
			// delete relationships
			EEZResourceKeyList keys = new EEZResourceKeyList();
			resources = new EEZResourceList();
			resources.addAll(ivRelationList);
			trace(methodName, "3. Deleting the relations");
			for (int i=0; i < resources.size(); i++) {
				currentRes = (EEZResource)resources.get(i);
				currentResKey = currentRes.resourceKey();	
				// if the resource is currently undergoing the harvest we must not remove it
				boolean currentHarvest = harvestedResource(currentRes);
				if (!currentHarvest) keys.add(currentResKey);
			}
			// Relationships are deleted before the groups and resources they connect. Harvested
			// relationships are skipped.
			returnErrorList.addPolicyErrors(ivExtension.deleteResources(keys));
			trace(methodName, "3. finished");
			keys.clear();
		
			// wait until all resource groups are offline
			SAMFLAExtension.wait(1000);
			boolean allOffline = false;
			// Counts down the one-second polls; see the check inside the loop.
			int stopLoop = STOP_LOOP;
			
			trace(methodName, "4. Waiting for offline state");
			trace(methodName, "online Group Keys: "+onlineGroups);
			while (!allOffline) {
				// The counter drops before it is tested, so the loop makes at most STOP_LOOP + 1
				// passes (31 with the value 30). The pass that sets allOffline on timeout still
				// polls and waits once more, so with the wait before the loop this step can take
				// about 32 seconds.
				stopLoop--;
				if (stopLoop < 0) allOffline = true;
				
				// if online group list is empty we are done
				if (onlineGroups.isEmpty()) {
					allOffline = true;
				}
				EEZResourceList groups = ivExtension.enumerateResources(onlineGroups);
				for (int i = 0; i < groups.size(); i++) {
					currentRes = (EEZResource)groups.get(i);
					trace(methodName, i+".Name: "+currentRes.getResourceName()+" Observed: "+currentRes.getObservedState() + " Operational: "+currentRes.getOperationalState()[0]);
					
					// it happens that the Observed State is sometimes set to Unknown
					if (currentRes.getObservedState().equals("Unknown")
							|| currentRes.getObservedState().equals("NotApplicable")) {
						EEZResourceKey currentResKey2 = currentRes.resourceKey();
						onlineGroups.remove(currentResKey2);
						trace(methodName, "Removed: " +currentResKey2.getResourceName());
					}
					if (currentRes.getObservedState().equals("Offline")) {
						EEZResourceKey currentResKey2 = currentRes.resourceKey();
						onlineGroups.remove(currentResKey2);
						trace(methodName, "Removed: " +currentResKey2.getResourceName());
					}
					// if online group list is empty we are done
					if (onlineGroups.isEmpty()) {
						allOffline = true;
					}
				}
				SAMFLAExtension.wait(1000);
			}
			// A negative counter means only the timeout ended the loop. An emptied onlineGroups
			// always ends it with the counter at zero or above, so step 5 runs even if groups are
			// still online.
			if (stopLoop < 0) {
				trace(methodName, "groups are not offline yet, continuing anyway...");
			}
			trace(methodName, "4. finished --> all groups offline");
			// Now all groups should be offline and we can remove them
			
			trace(methodName, "5. removing groups");
			// groupKeys holds every non-harvested entry of the group list, not only those of class
			// IBM.ResourceGroup.
			returnErrorList.addPolicyErrors(ivExtension.deleteResources(groupKeys));
			trace(methodName, "5. finished");
			groupKeys.clear();
			
			// A one-second pause follows each delete step before the next kind of resource is
			// removed.
			SAMFLAExtension.wait(1000);
			
			// delete the fixed resource
			resources = new EEZResourceList();
			resources.addAll(ivResourceList);
			trace(methodName, "6. Deleting fixed resources");
			for (int i=0; i < resources.size(); i++) {
				currentRes = (EEZResource)resources.get(i);
				currentResKey = currentRes.resourceKey();	
				// if the resource is currently undergoing the harvest we must not remove it
				boolean currentHarvest = harvestedResource(currentRes);
				if (!currentHarvest) keys.add(currentResKey);
			}
			returnErrorList.addPolicyErrors(ivExtension.deleteResources(keys));
			trace(methodName, "6. finished");
			keys.clear();
			
			SAMFLAExtension.wait(1000);
			
			// delete the move groups
			resources = new EEZResourceList();
			resources.addAll(ivMoveGroupList);
			trace(methodName, "7. Deleting the move groups");
			for (int i=0; i < resources.size(); i++) {
				currentRes = (EEZResource)resources.get(i);
				currentResKey = currentRes.resourceKey();	
				// if the resource is currently undergoing the harvest we must not remove it
				boolean currentHarvest = harvestedResource(currentRes);
				if (!currentHarvest) keys.add(currentResKey);
			}
			returnErrorList.addPolicyErrors(ivExtension.deleteResources(keys));
			trace(methodName, "7. finished");
			keys.clear();
			
			SAMFLAExtension.wait(1000);
			
			// delete the equivalencies
			resources = new EEZResourceList();
			resources.addAll(ivEquivalencyList);
			trace(methodName, "8. Deleting the equivalencies");
			for (int i=0; i < resources.size(); i++) {
				currentRes = (EEZResource)resources.get(i);
				currentResKey = currentRes.resourceKey();	
				// if the resource is currently undergoing the harvest we must not remove it
				boolean currentHarvest = harvestedResource(currentRes);
				if (!currentHarvest) keys.add(currentResKey);
			}
			returnErrorList.addPolicyErrors(ivExtension.deleteResources(keys));
			trace(methodName, "8. finished");
			keys.clear();
			
			SAMFLAExtension.wait(1000);
			
			// delete the Tie-Breakers
			resources = new EEZResourceList();
			resources.addAll(ivIBMTieBreakerList);
			trace(methodName, "9. Deleting the Tie-Breakers");
			for (int i=0; i < resources.size(); i++) {
				currentRes = (EEZResource)resources.get(i);
				currentResKey = currentRes.resourceKey();	
				// Unlike the other steps, tie-breakers are not checked for harvest; every one in
				// the list is deleted.
				keys.add(currentResKey);
			}
			returnErrorList.addPolicyErrors(ivExtension.deleteResources(keys));
			trace(methodName, "9. finished");
			keys.clear();
			
			trace(methodName, "10. Exclude Nodes");
			// An empty node list is passed, so no nodes are kept for the exclude-node handling.
			Vector applyNodes = new Vector(0);
			returnErrorList.addPolicyError(ivResourceModifier.handleExcludedNodes(applyNodes));
			trace(methodName, "10. finished");
	
		} catch (Exception exc) {
			// Any exception skips all remaining steps, but errors already collected stay in the
			// list and the unlock in finally still runs.
			SAMPolicyError returnError = new SAMPolicyError();
			ivLogger.exception(THISCLASS, methodName, exc);
			
			EEZMessageHandler msgHandler = SAMPolicyLogger.getMsgHandler();
			EEZMessage message = msgHandler.getEEZMessage("SAMP0510W", new String[] {THISCLASS, methodName, exc.toString()});
			returnError.setEEZMessage(message);
			returnErrorList.addPolicyError(returnError);
		} finally {
			// unlock the managed resources
		   returnErrorList.addPolicyErrors(unlockManagedResources(managedList));
		}
		
		// reset the active policy state
		try {
			// Runs whether or not the removal steps failed. A failure here is reported in the
			// error list instead of being thrown.
			SAMActivePolicyState activePolicyState = 
				new SAMActivePolicyState(ivExtension.getRMCClient());
			activePolicyState.setActiveState("", 0L);
		} catch (Exception e) {
			if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, methodName, "set remove state failed");
			}
			EEZMessageHandler msgHandler = SAMPolicyLogger.getMsgHandler();
			EEZMessage msg = msgHandler.getEEZMessage("SAMP0073E", new String[] { e.getMessage() });
			SAMPolicyError returnError = new SAMPolicyError();
			returnError.setEEZMessage(msg);
			returnErrorList.addPolicyError(returnError);
		}
		
		// terminate Policy Instance
		SAMFLAProvider.terminateInstance(null, ivLogger);
		
		if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting(THISCLASS, methodName, returnErrorList);
		
		// return errors
		return returnErrorList;
	}
	
	/**
	 * This method initializes the internal lists from the given input list.
	 * The resource type is the criteria to determine which list the object goes to.
	 * 
	 * @param	inputList a list of resources from the Policy.
	 * @param 	password the password for connecting
	 * @return	SAMPolicyError, or null if the initialization succeeded.
	 */
	private SAMPolicyError initRemoveLists(EEZResourceList inputList, String password) {
		String methodName = "initLists";
		
		if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering(THISCLASS, methodName);
		
		// Only EEZApplicationException is turned into an error here; other exceptions from
		// connecting propagate to the caller of remove.
		try {
			// initialize the Implementation Extension and connect
			ivExtension = SAMFLAProvider.getNewInstance(password, ivLogger);
			
			// activates the extension for the dedicated policy.
			ivExtension.activate(ivPolicy);
			
			// also get a resource modifier for modifying the resources
			ivResourceModifier = ivExtension.getResourceModifier();
		} catch (EEZApplicationException eae) {
			SAMPolicyError error = new SAMPolicyError();
			error.setEEZMessage(eae.getEEZMessage());
			return error;
		}
		
		EEZResource res;
		// now go through the resource list and find out what Resources to handle
		for (int i = 0; i < inputList.size(); i++) {
			res = (EEZResource)inputList.get(i);

			// Debugging
			if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.finest(THISCLASS, methodName,  " Current resource: "+res);
			
			if (res.getResourceType().equals("typeResource")) {
				ivResourceList.add(res);
			} else if (res.getResourceType().equals("typeResourceGroup")) {
				ivResourceGroupList.add(res);
			} else if (res.getResourceType().equals("typeMoveGroup")) {
				ivMoveGroupList.add(res);
			} else if (res.getResourceType().equals("typeRelationship")) {
				ivRelationList.add(res);
			} else if (res.getResourceType().equals("typeIBMTieBreaker")) {
				ivIBMTieBreakerList.add(res);
			} else if (res.getResourceType().equals("typeEquivalency")) {
				ivEquivalencyList.add(res);
			} else if (res.getResourceType().equals("typeControlInformation")) {
				ivControlInfo = (SAMPolicyControlInformation)res;
			}
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting(THISCLASS, methodName);
		return null;
	}
	
	/**
	 * This method resets the charm control to a retry count of 3,
	 * a resource restart timeout of 5 and a timeout of 60.
	 * 
	 * @return SAMPolicyError	returns null if operation was successful
	 */
	private SAMPolicyError resetCHARMControl() {
		String methodName = "resetCHARMControl";
		SAMPolicyError returnError = null;
		
		if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering(THISCLASS, methodName);
		
		// A new control object is built for the same domain; only retry count, restart timeout and
		// timeout are set, each as a string.
		SAMPolicyControlInformation resetControl = new SAMPolicyControlInformation(ivControlInfo.getDomainName());
		
		resetControl.setRetryCount(new Integer(3).toString());
		resetControl.setResourceRestartTimeout(new Integer(5).toString());
		resetControl.setTimeout(new Integer(60).toString());
		EEZResourceList list = new EEZResourceList();
		list.add(resetControl);
		SAMPolicyErrorList errors= ivExtension.modifyResources(list);
		// Only the first error from the modify call is returned; any further ones are dropped.
		if (!errors.isEmpty()) returnError = (SAMPolicyError)errors.getPolicyErrors().get(0);
		
		if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting(THISCLASS, methodName, returnError);
		return returnError;
	}
	
	/**
	 * This method determines the resources that need to be locked before removing.
	 * It collects the resources and move groups, the sources and targets of the actual
	 * relationships, the resource groups and their top level groups, and drops list members
	 * and resources that are neither resource groups nor managed resources.
	 * 
	 * @return lockList	returns the resource list that contains the resources that are locked for remove.
	 */
	private EEZResourceList determineResourcesToBeLockedForRemove() {
		String methodName = "determineResourceToBeLockedForRemove";
		if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering(THISCLASS, methodName);
		
		// create a new lockList which contains all resources
		EEZResourceList lockList = new EEZResourceList();
		// Resources and move groups are always lock candidates. Relation ends and groups are added
		// next, then entries that must not be locked are dropped.
		lockList.addAll(ivResourceList);
		lockList.addAll(ivMoveGroupList);
		
		// now query CHARM to obtain all relationships
		SAMResourceQuery myQuery = new SAMResourceQuery(ivExtension);
	
		// The current actual relationships, consistency is not checked
		EEZRelationList relList = new EEZRelationList();
		EEZResource res;
		
		try {
			// Get all relationships from CHARM
			relList = myQuery.getAllResToResRelations();
			SAMPolicyRelationship currentRel;
			EEZRelationList actualRelations;
			
			// go through all relationships here
			for (int i = 0; i < ivRelationList.size(); i++) {
				currentRel = (SAMPolicyRelationship)ivRelationList.get(i);
				String currentRelName = currentRel.getResourceName();
				
				// Find out what the actual relationship should be
				actualRelations = getActualRelations(currentRelName, relList);
				
				// there could be more than one relationship because of different target nodes
				for (int j = 0; j < actualRelations.size(); j++) {				
					EEZRelation currentActualRel = (EEZRelation)actualRelations.get(j);
					EEZResourceKey currentActualSourceKey = (EEZResourceKey)(Object)currentActualRel.getSourceKey();
					
					// find the resource in the policy that has the current key
					EEZResource currentActualSource = ivPolicy.getResourceFromKey(currentActualSourceKey);
					
					// if there is no resource in the policy, create one out of the key
					if (currentActualSource == null) {
						if (ivLogger.isLoggable(EEZLevel.FINEST)) ivLogger.finest(THISCLASS, methodName,  " no resource found for key:"+currentActualSourceKey);
						// A relation end that is not part of the policy still gets locked, through
						// a resource built from its key alone.
						currentActualSource = new EEZResource(currentActualSourceKey);
					}
					
					// adds the resource to the lock list
					if (!lockList.contains(currentActualSource))
						lockList.add(currentActualSource);
					
					// now do the same with the target
					EEZResourceKey currentActualTargetKey = (EEZResourceKey)(Object)currentActualRel.getTargetKey();
					EEZResource currentActualTarget = ivPolicy.getResourceFromKey(currentActualTargetKey);
					if (currentActualTarget == null) {
						if (ivLogger.isLoggable(EEZLevel.FINEST)) ivLogger.finest(THISCLASS, methodName,  " no resource found for key:"+currentActualTargetKey);
						currentActualTarget = new EEZResource(currentActualTargetKey);
					}
					if (!lockList.contains(currentActualTarget))
						lockList.add(currentActualTarget);
				}
			}
		} catch (Exception e) { 
			// A failed relationship query is only logged. The lock list then holds whatever was
			// collected so far, plus the groups added below.
			if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exception(THISCLASS, methodName, e);
		}

		// now add all resource groups
		lockList = SAMPolicyUtils.addAllNotContained(lockList, ivResourceGroupList);

		// Add top level groups to lock list
		lockList = SAMPolicyUtils.addAllKeyNotContained(lockList, getTopLevelGroups(lockList));
		
		// now we go through the lockList and drop the objects that must not be locked
		for (int i = 0; i < lockList.size(); i++) {
			res = (EEZResource)lockList.get(i);
			
			if (ivLogger.isLoggable(EEZLevel.FINEST)) ivLogger.finest(THISCLASS, methodName,
							" now checking res:"+res.resourceKey());

			if ( isListMember( res) ) {
				
				// list members are removed from the lock list
				lockList.remove(i);

				// Decrement the counter after removal
				i--;
				if (ivLogger.isLoggable(EEZLevel.FINEST)) ivLogger.finest(THISCLASS, methodName,
								" removed resources from lock-list:"+res);	
			} else {
				// if the resource is not a Resource Group but also not 
				// a supported resource class for locking, remove it from the list
				// resulting in leaving it in the current state
				if (!(res instanceof SAMPolicyResourceGroup)) {
					String resClass = res.getResourceClass();
					if ((resClass == null || 
							!resClass.equals("IBM.ResourceGroup")) && 
							!ivExtension.isManagedResource(res)) {
						// A null resource class counts as "not a resource group", so such an entry
						// stays only if the extension reports it as managed.
						lockList.remove(i);

						// Decrement the counter after removal
						i--;
						if (ivLogger.isLoggable(EEZLevel.FINEST)) ivLogger.finest(THISCLASS, methodName,
								" removed resources from lock-list:"+res);
					}
				}
			}
		}
		if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting(THISCLASS, methodName, lockList);
		return lockList;

	}
	
}
