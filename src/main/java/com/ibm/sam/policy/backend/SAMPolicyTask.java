/*
 * Provides the shared machinery that policy tasks build on: sorting a policy's resources by type,
 * working out which resources must be locked, and locking or unlocking them through an extension
 * object. The constructor only stores the policy and password and creates empty lists, so
 * initLists must succeed first; it creates and activates ivExtension and fills the per-type lists.
 * determineResourcesToBeLocked, getTopLevelGroups, lockManagedResources and unlockManagedResources
 * all read that state, and would dereference a null ivExtension if called before initLists. The
 * remaining helpers filter relations, classify resources and write log or console output.
 */
package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZRelation;
import com.ibm.eez.sdk.EEZRelationList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * SAMPolicyTask wraps some common operations of 
 *   policy tasks
 */
public class SAMPolicyTask {
	
    static final String cvCopyright = 
    	"\nLicensed Materials - Property of Example Vendor"+
    	"\n5724-M00, 5724-S92, 5698-B07" +
    	"\n© Copyright Example Vendor Corp. 2005, 2008. All Rights Reserved" +
    	"\nUS Government Users Restricted Rights - Use, duplication, or disclosure" +
    	"\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp." +
    	"\n";
		
	/**
	 * Used as the class name in every logger entering, exiting and finest call, and as the prefix
	 * of console lines.
	 */
	private static String THISCLASS = "SAMPolicyTask";

	protected EEZLogger ivLogger = null;
	
	protected SAMPolicy ivPolicy;

	/**
	 * Filled only by initLists from the resource type string, holding raw EEZResource objects;
	 * plain resources and constituent resources share ivResourceList.
	 */
	protected ArrayList ivResourceList;
  	protected ArrayList ivMoveGroupList;
  	protected ArrayList ivEquivalencyList;
  	protected ArrayList ivRelationList;
  	protected ArrayList ivResourceGroupList;
  	protected ArrayList ivIBMTieBreakerList;
  	/**
  	 * Set by initLists to the last control information resource in the input, and reset to null on
  	 * each call, so it stays null when none is present.
  	 */
  	protected SAMPolicyControlInformation ivControlInfo = null;

  	/**
  	 * Stays null until initLists creates it; a new instance replaces the old one on every
  	 * initLists call.
  	 */
  	protected SAMFLAExtension ivExtension;
  	/**
  	 * Kept from the constructor, but initLists builds the extension from its own password
  	 * argument, not from this field.
  	 */
  	protected String ivPassword;
	
	/**
	 * Creates a task for the given policy and password
	 */
	public SAMPolicyTask(
		SAMPolicy aPolicy,
		String aPassword) {

		final String mName = "ctor";
		
	    // The logger is fetched first because the entering and exiting calls below depend on it.
	    ivLogger = SAMPolicyLogger.getLogger();
	
	    if (ivLogger.isLoggable(EEZLevel.FINER)) {
	      ivLogger.entering(THISCLASS, mName);
	    }

	    /* set password, policy */
	    ivPassword = aPassword;	
	    ivPolicy = aPolicy;
	    
	    /* initialize the array lists */
	    ivResourceList		= new ArrayList();
	    ivMoveGroupList		= new ArrayList();
	    ivEquivalencyList	= new ArrayList();
	    ivRelationList		= new ArrayList();
	    ivResourceGroupList	= new ArrayList();
	    ivIBMTieBreakerList	= new ArrayList();
	    
	    if (ivLogger.isLoggable(EEZLevel.FINER)) {
	    	ivLogger.exiting(THISCLASS, mName);
		}
	}

	/**
	 * Initialize the lists with the provided ones
	 * Set the password in the extension
	 * If the access to current policy fails, a SAMPolicyError message is returned
	 */
	protected SAMPolicyError initLists(
		EEZResourceList aList,
		String aPassword)
	{
		final String mName = "initLists";

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, mName);
		}		
		
	    /* create a new extension with the password and activate it */	    
	    try {
			// The extension is created and activated before the lists are reset. If either step
			// throws EEZApplicationException, the error is returned with the lists still holding
			// the previous contents. ivExtension may already hold the new, unactivated instance at
			// that point.
			ivExtension = 
				SAMFLAProvider.getNewInstance(
					aPassword,
					ivLogger);	    	
			ivExtension.activate(ivPolicy);
	    } catch (EEZApplicationException e) {
	    	SAMPolicyError err = new SAMPolicyError();
	    	err.setEEZMessage(e.getEEZMessage());
	    	return err;
	    }
		/* Reset the intermediate lists */
		ivResourceList.clear();
		ivMoveGroupList.clear();
		ivEquivalencyList.clear();
		ivRelationList.clear();
		ivResourceGroupList.clear();
		ivIBMTieBreakerList.clear();
		ivControlInfo = null;

		/* 
		 * Create sub lists 
		 */
		for (int i = 0; i < aList.size(); i++) {
			
			/* retrieve the current resource */
			EEZResource res = (EEZResource) aList.get(i);
			if (ivLogger.isLoggable(EEZLevel.FINER)) {
				ivLogger.finest(
					THISCLASS, 
					mName,
					" Current resource: " + res);
			}

			// Types are matched by exact string; a resource whose type matches none of these
			// branches is silently dropped. A null type would throw NullPointerException here.
			if (res.getResourceType().equals(
			  "typeResource")) {
				ivResourceList.add(res);
			} else if (res.getResourceType().equals(
			  "typeConstituentResource")) {
				ivResourceList.add(res);
			} else if (res.getResourceType().equals(
			  "typeResourceGroup")) {
				ivResourceGroupList.add(res);
			} else if (res.getResourceType().equals(
			  "typeMoveGroup")) {
				ivMoveGroupList.add(res);
			} else if (res.getResourceType().equals(
			  "typeRelationship")) {
				ivRelationList.add(res);
			} else if (res.getResourceType().equals(
			  "typeIBMTieBreaker")) {
				ivIBMTieBreakerList.add(res);
			} else if (res.getResourceType().equals(
			  "typeEquivalency")) {
				ivEquivalencyList.add(res);
			} else if (res.getResourceType().equals(
			  "typeControlInformation")) {
				// The cast requires the control information entry to be a
				// SAMPolicyControlInformation, otherwise a ClassCastException ends the method.
				ivControlInfo = (SAMPolicyControlInformation) res;
			}			
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, mName);
		}
		
		// Null is the success signal; callers must test for a non-null error.
		return null;
	}

	/**
	 * lockManagedResources
	 * for all resources in a given list, lock them through the extension
	 * returns the collected list of lock errors
	 */
	protected SAMPolicyErrorList lockManagedResources(EEZResourceList aList)
	{
		final String mName = "lockManagedResources";
		// One error list gathers the results of every key, and locking continues past failures. An
		// empty input yields an empty error list.
		SAMPolicyErrorList myErrorList = new SAMPolicyErrorList();
		
		for (int i = 0; i < aList.size(); i++) {
			EEZResource currentRes = (EEZResource)aList.get(i);
			EEZResourceKey currentKey = currentRes.resourceKey();
			if (ivLogger.isLoggable(EEZLevel.FINEST)) {
				ivLogger.finest(
					THISCLASS, 
					mName,
					" Current resource to be locked: " + currentKey);
			}
			myErrorList.addPolicyErrors(ivExtension.lockResource(currentKey));
		}
		return myErrorList;
	}
	
	/**
	 * unlockManagedResources
	 * for all resources in a given list, unlock them through the extension
	 * returns the collected list of unlock errors
	 */
	protected SAMPolicyErrorList unlockManagedResources(EEZResourceList aList)
	{
		final String mName = "unlockManagedResources";
		// Same pattern as locking: every resource is unlocked individually, whatever earlier keys
		// returned.
		SAMPolicyErrorList myErrorList = new SAMPolicyErrorList();
		
		for (int i = 0; i < aList.size(); i++) {
			EEZResource currentRes = (EEZResource)aList.get(i);
			EEZResourceKey currentKey = currentRes.resourceKey();
			if (ivLogger.isLoggable(EEZLevel.FINEST)) {
				ivLogger.finest(
					THISCLASS, 
					mName,
					" Current resource to be unlocked: " + currentKey);
			}
			myErrorList.addPolicyErrors(ivExtension.unlockResource(currentKey));
		}
		return myErrorList;
	}

	/**
	 * determineResourceToBeLocked
	 *   - all resources in policy with type
	 *     resource, constituentResource or move group
	 *   - all resources linked by a relation
	 *   - all resources listed as resource group members
	 *   - all resources listed as equivalency members
	 *   - the resource groups of the policy
	 *   - top level resource group for above resources
	 * resources that are not managed resources are removed again
	 */
	protected EEZResourceList determineResourcesToBeLocked()
	{
		final String mName = "determineResourceToBeLocked";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, mName);	    		
		}
		EEZResourceList lockList =
			new EEZResourceList();
		// Plain resources and move groups are added without a duplicate check. Every later
		// addition checks contains first, so duplicates can only come from these two lists.
		lockList.addAll(ivResourceList);
		lockList.addAll(ivMoveGroupList);
		
		SAMResourceQuery myQuery =
			new SAMResourceQuery(ivExtension);
		EEZRelationList relList = 
			new EEZRelationList();

		// Any exception from the relation query or the loop is logged at FINER and swallowed.
		// Relation endpoints added before the failure stay in the list, and group and equivalency
		// members are still collected below.
		try {
			
			relList = myQuery.getAllResToResRelations();
			
			// Each policy relationship is matched by name against all actual resource-to-resource
			// relations, and both endpoints of every match are added.
			for (int i=0; i < ivRelationList.size(); i++) {
				SAMPolicyRelationship currentRel = (SAMPolicyRelationship)ivRelationList.get(i);
				String currentRelName = currentRel.getResourceName();
				/* get actual relations from all relation list */
				EEZRelationList actualRelations = getActualRelations(currentRelName, relList);

				for (int j=0; j < actualRelations.size(); j++) {
					EEZRelation currentActualRel = (EEZRelation)actualRelations.get(j);
					EEZResourceKey currentActualSourceKey = (EEZResourceKey)currentActualRel.getSourceKey();
					// A key unknown to the policy still gets a bare EEZResource built from that
					// key, so it can still be locked if the extension treats it as managed.
					EEZResource currentActualSource = ivPolicy.getResourceFromKey(currentActualSourceKey);
					if (currentActualSource == null) {
						if (ivLogger.isLoggable(EEZLevel.FINEST)) {
							ivLogger.finest(
								THISCLASS,
								mName,
								" no resource found for key:" + currentActualSourceKey);
						}							    		
						currentActualSource = new EEZResource(currentActualSourceKey);
					}
					if (!lockList.contains(currentActualSource)) {
						lockList.add(currentActualSource);
					}
					EEZResourceKey currentActualTargetKey = (EEZResourceKey)currentActualRel.getTargetKey();
					EEZResource currentActualTarget = ivPolicy.getResourceFromKey(currentActualTargetKey);
					if (currentActualTarget == null) {
						if (ivLogger.isLoggable(EEZLevel.FINEST)) {
							ivLogger.finest(
								THISCLASS,
								mName,
								" no resource found for key:" + currentActualTargetKey);
						}							    		
						currentActualTarget = new EEZResource(currentActualTargetKey);
					}
					if (!lockList.contains(currentActualTarget)) {
						lockList.add(currentActualTarget);
					}
				}
			}
			
		} catch (Exception e) {
			if (ivLogger.isLoggable(EEZLevel.FINER)) {
				ivLogger.exception(THISCLASS, mName, e);	    		
			}        	
		}

		// Members of every resource group are added the same way; a group with a null member
		// vector contributes nothing.
		for (int i=0; i < ivResourceGroupList.size(); i++) {
			SAMPolicyResourceGroup currentRG = (SAMPolicyResourceGroup)ivResourceGroupList.get(i);
			Vector currentMembers = currentRG.getMemberList();
			if (currentMembers != null) {
				for (int j=0; j < currentMembers.size(); j++) {
					SAMPolicyResourceGroupMember currentRGMember = (SAMPolicyResourceGroupMember)currentMembers.get(j);
					EEZResourceKey currentMemberKey = currentRGMember.getMember();
					EEZResource currentMember = ivPolicy.getResourceFromKey(currentMemberKey);
					if (currentMember == null) {
						if (ivLogger.isLoggable(EEZLevel.FINEST)) {
							ivLogger.finest(
								THISCLASS,
								mName,	
								" no resource found for key:" + currentMemberKey);
						}
					    currentMember = new EEZResource(currentMemberKey);
					}
					if (!lockList.contains(currentMember)) {
						lockList.add(currentMember);
					}
				}
			}
		}
		// Equivalency members come as keys and are resolved through the policy, with the same
		// fallback to a bare resource.
		for (int i=0; i < ivEquivalencyList.size(); i++) {
			SAMPolicyEquivalency currentEq = (SAMPolicyEquivalency)ivEquivalencyList.get(i);
			EEZResourceKeyList currentMembers = currentEq.getMemberList();
			if (currentMembers != null) {
				for (int j=0; j < currentMembers.size(); j++) {
					EEZResourceKey currentMemberKey = (EEZResourceKey)currentMembers.get(j);
					EEZResource currentMember = ivPolicy.getResourceFromKey(currentMemberKey);
					if (currentMember == null) {
						if (ivLogger.isLoggable(EEZLevel.FINEST)) {
							ivLogger.finest(
								THISCLASS,
								mName,	
								" no resource found for key:" + currentMemberKey);
						}							    		
						currentMember = new EEZResource(currentMemberKey);
					}
					if (!lockList.contains(currentMember)) {
						lockList.add(currentMember);
					}
				}
			}
		}

		// The resource groups themselves are added next. Top level groups are then computed over
		// the whole list gathered so far, groups included, so the enclosing top groups of
		// relation, member and equivalency resources are also locked.
		lockList = SAMPolicyUtils.addAllNotContained(lockList,ivResourceGroupList);
		lockList = SAMPolicyUtils.addAllKeyNotContained(
					lockList, 
					getTopLevelGroups(lockList) );

    	/* remove the resources that are not managed resources,
    	 * but don't remove resource groups
    	 */
    	for (int i=0; i < lockList.size(); i++) {
    		EEZResource currentRes = (EEZResource)lockList.get(i);
    		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
    			ivLogger.finest(
    				THISCLASS, 
    				mName, 
    				" now checking res:" + currentRes.resourceKey());
    		}
    		if (!(currentRes instanceof SAMPolicyResourceGroup)) {
    			String currentClass = currentRes.getResourceClass();
    	
    			if ((currentClass == null) ||
    			    (!currentClass.equals(
    			    	"IBM.ResourceGroup"))) {
    				if (!ivExtension.isManagedResource(currentRes)) {
    					// Decrementing after removal rechecks the same index, which now holds the
    					// next element. Example: with [A, B, C] and B unmanaged at i=1, B is
    					// removed, C shifts to index 1, and i-- followed by i++ checks C instead
    					// of skipping it.
    					lockList.remove(i);
    					i--;
    					if (ivLogger.isLoggable(EEZLevel.FINEST)) {
    						ivLogger.finest(
    							THISCLASS,
    							mName,	
    							" removed resources from lock-list:" + currentRes);
    					}							    		
    				}
    			}
    		}
    	}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, mName, lockList);
		}
		
		return lockList;
	}

	/**
	 * getTopLevelGroups
	 * for every resource of the given list
	 * determines its top level group and
	 * returns the distinct top level groups found
	 */
	protected EEZResourceList getTopLevelGroups(EEZResourceList aList)
	{
		final String mName = "getTopLevelGroups";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, mName);
		}       	
		EEZResourceList topGroupList = 
			new EEZResourceList();
			
		// Each resource is resolved through the extension. A null result means no top group and is
		// skipped, and duplicates are filtered with contains, so the result follows the order of
		// first appearance.
		for (int i=0; i < aList.size(); i++) {
    		EEZResource currentRes = (EEZResource)aList.get(i);
    		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
    			ivLogger.finest(
    				THISCLASS, 
    				mName, 
    				" now checking res:" + currentRes.resourceKey());
    		}
    		EEZResource topGroup = null;
   			topGroup = ivExtension.getTopLevelGroup(currentRes);
			if ((topGroup != null) && 
			    (!topGroupList.contains(topGroup))) {
				topGroupList.add(topGroup);
			}				    		
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, mName, topGroupList);
		}

		return topGroupList;
	}

	/** 
	 * getActualRelations
	 * from a list of relations
	 * only those with given name are returned
	 */	
	public static final EEZRelationList getActualRelations(
		String aName,
		EEZRelationList aList)
	{
		EEZRelationList returnList =
			new EEZRelationList();
		
		// A relation is kept when its Name property equals aName. A relation whose property value
		// is null fails the equals test and is excluded. A null aName would throw
		// NullPointerException. Example: names R1, R2, R1 with aName R1 return the first and third
		// relations.
		for (int j=0; j < aList.size(); j++) {
			EEZRelation currentActualRel = (EEZRelation)aList.get(j);
			String currentActualRelName = 
				SAMPolicyObjectBuilder.getValueFromProperty(
					currentActualRel,
					"Name");
			if (aName.equals(
				currentActualRelName)) {
				returnList.add(currentActualRel);
			}
		}
		
		return returnList;
	}

	/**
	 * returnFailing
	 * Returns the given error list unchanged.
	 */
	protected SAMPolicyErrorList returnFailing(
	SAMPolicyErrorList aList)
	{
		// The argument is passed back as-is, with no filtering.
		return aList;
	}

	/**
	 * Returns true if the class (not type) is an HARVESTED class
	 */
	protected final boolean harvestedResource(EEZResource resource)
	{
		// A null class is never harvested. Network interfaces, peer nodes and tie breakers always
		// are.
		String className = resource.getResourceClass();
		if (className == null) {
			return false;
		}
		if (className.equals("IBM.NetworkInterface")) {
			return true;
		} else if (className.equals("IBM.PeerNode")) {
			return true;
		} else if (className.equals("IBM.TieBreaker")) {
			// An AgFileSystem counts only when its UserControl property value is exactly No. Any
			// other value returns false. A missing property list, property or value falls through
			// to the final false.
			return true;
		} else if (className.equals("IBM.AgFileSystem")) {
			// look for property UserControl=No
			EEZPropertyList list = resource.getProperties();
			if (list != null) {
				EEZProperty control = list.getProperty("UserControl");
				if (control != null) {
					String controlValue = control.getValue();
					if (controlValue != null) {
						if (controlValue.equals("No")) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * isListMember
	 * Returns true if the current resource is a member of
	 * the list matching its resource type.
	 */
	protected boolean isListMember(EEZResource currentRes)
	{
		final String mName = "isListMember";
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, mName);
		}
		boolean isListMember = false;
		// The type chooses which sorted list to search. A type with no branch here, including
		// typeControlInformation, leaves this empty list, so the result is false.
		ArrayList listToCheck = new ArrayList();
		
		if (currentRes.getResourceType().equals(
		  "typeResource")) {
			listToCheck = ivResourceList;
		} else if (currentRes.getResourceType().equals(
		  "typeConstituentResource")) {
			listToCheck = ivResourceList;
		} else if (currentRes.getResourceType().equals(
		  "typeResourceGroup")) {
			listToCheck = ivResourceGroupList;
		} else if (currentRes.getResourceType().equals(
		  "typeMoveGroup")) {
			listToCheck = ivMoveGroupList;
		} else if (currentRes.getResourceType().equals(
		  "typeRelationship")) {
			listToCheck = ivRelationList;
		} else if (currentRes.getResourceType().equals(
		  "typeIBMTieBreaker")) {
			listToCheck = ivIBMTieBreakerList;
		} else if (currentRes.getResourceType().equals(
		  "typeEquivalency")) {
			listToCheck = ivEquivalencyList;
		}
    	for (int i=0; i < listToCheck.size() ; i++) {
    		EEZResource currentListRes = (EEZResource)listToCheck.get(i);
    		if (ivLogger.isLoggable(EEZLevel.FINEST)) {
    			ivLogger.finest(
    				THISCLASS, 
    				mName, 
    				" now checking res:" + currentListRes.resourceKey());
    		}
    		// Membership is decided by equal resource keys, not object identity, and the search
    		// stops at the first match.
    		if (currentListRes.resourceKey().equals(
    			currentRes.resourceKey())) {
    			isListMember = true;
    			break;
    		}
    	}		    	
		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, mName, String.valueOf(isListMember));
		}
		return isListMember;
	}

    /**
     * Write log entry
     */
    protected void log(
		String aMethodName,
		String aText) {
    	
    	// Both log and trace write to the logger at fine level whenever FINER is loggable. Console
    	// output is controlled separately by the static VERBOSE flag here and by the TRACE flag in
    	// trace.
    	if (ivLogger.isLoggable(EEZLevel.FINER)) {		
			ivLogger.fine(THISCLASS, aMethodName, aText);
		}
		if (SAMOperationBackend.VERBOSE) {		
			System.out.println(THISCLASS+"."+aMethodName+" : "+aText);
		}
    }

    /**
     * Write trace entry
     */
    protected void trace(
		String aMethodName,
		String aText) {
    	
    	if (ivLogger.isLoggable(EEZLevel.FINER)) {		
			ivLogger.fine(THISCLASS, aMethodName, aText);
		}
		// Same output as log, but printing to the console depends on TRACE instead of VERBOSE.
		if (SAMOperationBackend.TRACE) {		
			System.out.println(THISCLASS+"."+aMethodName+" : "+aText);
		}
    }
}
