package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZFilterCriteria;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMActivePolicyState;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMResource;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class activates the content of policy object at a machine.
 * The {@link #activate} method is used to activate the policy include
 * all resources and control-information.
 */
public class SAMPolicyActivation {
	static final String cvCopyright =
        "\nLicensed Materials - Property of IBM\n" +
        "5724-M00, 5724-S92, 5698-B07\n" +
        "\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
        "US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/**  This string is used in the logging mechanism */
	private static String THISCLASS = "SAMPolicyActivation";
	
	/** Reference to the logger */
	private EEZLogger ivLogger = null;
	
	/** This field points to the policy object */
	private SAMPolicy ivPolicy;
	
	/** This data field holds all resources from the policy object */
	private ArrayList ivResourceList;
	
	/**
	 * Holds the move groups, which createFloatingResources defines as floating resources.
	 */
	private ArrayList ivMoveGroupList;
	
	/** This data field holds all equivalencies from the policy object */
	private ArrayList ivEquivalencyList;
	
	/** This data field holds all resource group relationship policy elements */
	private ArrayList ivRelationList;
	
	/** This data field holds all resource groups from the policy object */
	private ArrayList ivResourceGroupList;
	
	/** This data field holds all tie breakers from the policy object */
	private ArrayList ivIBMTieBreakerList;
	
	/** This data field holds the control information information */
	private SAMPolicyControlInformation ivControlInformation;
	
	/** This data field holds the FLA extension used to define and modify resources */
	private SAMFLAExtension ivExtension;
    
    
    /** Holds the password of the current userid. */
    private String ivPassword;

	/**
	 * The constructor sets up references to the in-core representations of 
	 * abstract EEZPolicyElement implementations.
     * @param policy 
     * @param password
	 */
	public SAMPolicyActivation(SAMPolicy policy,String password) {
		String THISMETHOD = "ctor";
		
        this.ivLogger = SAMPolicyLogger.getLogger();
        
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering(THISCLASS, THISMETHOD);	
		
		this.ivPolicy = policy;
		this.ivPassword = password;
		
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting(THISCLASS, THISMETHOD);
	}

	/**
	 * Read all reference element representations to internal lists.
	 */
	private SAMPolicyError initMembers(String password) {
		String THISMETHOD = "initMembers";

		if (ivLogger.isLoggable(EEZLevel.FINER)) 
			ivLogger.entering(THISCLASS, THISMETHOD);
		
		try{
			// A fresh extension for this activation; activate terminates it at its end, or in
			// returnFailing when a step fails.
			ivExtension = SAMFLAProvider.getNewInstance(password,ivLogger);
			
			// If the extension cannot be activated, the policy lists below are never read, and an
			// error carrying the exception's message is returned.
			ivExtension.activate(ivPolicy);
		
		} catch (EEZApplicationException e) {
			SAMPolicyError error = new SAMPolicyError();
			error.setEEZMessage(e.getEEZMessage());
			return error;
		}
		// Reached only after the extension is active; on success the method returns null, which
		// means no error.
		ivResourceList = ivPolicy.getResourceList();
		ivRelationList = ivPolicy.getRelationList();
		ivMoveGroupList = ivPolicy.getMoveGroupList();
		ivEquivalencyList = ivPolicy.getEquivalencyList();
		ivResourceGroupList = ivPolicy.getResourceGroupList();
		ivIBMTieBreakerList = ivPolicy.getIBMTieBreakerList();
		ivControlInformation = ivPolicy.getControlInformation();
	
		if (ivLogger.isLoggable(EEZLevel.FINER)) 
			ivLogger.exiting(THISCLASS, THISMETHOD);
		
		return null;
	}

	/**
	 * This method activates the contents of this policy, namely
	 * the resources and the control information contained in this
	 * policy.
	 */
	public SAMPolicyErrorList activate() {
		String THISMETHOD = "activate";

		if (ivLogger.isLoggable(EEZLevel.FINER)) 
			ivLogger.entering(THISCLASS, THISMETHOD);
		
		SAMPolicyErrorList returnErrorList = new SAMPolicyErrorList();
		
		/* read all resources from the policy object into internal lists */
		returnErrorList.addPolicyError(this.initMembers(ivPassword));
		// Every step below follows the same rule: the first step that reports an error ends
		// activation, and later steps do not run. The order is control information, fixed
		// resources, floating resources, equivalencies, groups, relationships, tie breakers,
		// groups online, then excluded nodes.
		if (!(returnErrorList.isEmpty()))
			return returnFailing(returnErrorList);
		
		/* Define the control information. */
                
         returnErrorList.addPolicyErrors(handleControlInformation());
         if (!(returnErrorList.isEmpty()))
			return returnFailing(returnErrorList);

         returnErrorList.addPolicyErrors(handleEnabledPublishers());
         if (!(returnErrorList.isEmpty()))
			return returnFailing(returnErrorList);

        /* Define all fixed resources. */
		returnErrorList.addPolicyErrors(createFixedResources());
        if (!(returnErrorList.isEmpty()))
			return this.returnFailing(returnErrorList);

        /* Define all floating resources. */
		returnErrorList.addPolicyErrors(createFloatingResources());
        if (!(returnErrorList.isEmpty()))
			return this.returnFailing(returnErrorList);
    
        /* Define all Equivalencies. */
		returnErrorList.addPolicyErrors(createEquivalencies());
        if (!(returnErrorList.isEmpty()))
			return this.returnFailing(returnErrorList);
        
        /* Define all resource groups */
		returnErrorList.addPolicyErrors(createResourceGroups());
        if (!(returnErrorList.isEmpty()))
			return this.returnFailing(returnErrorList);
        
        /* Define all resource relationships */
		returnErrorList.addPolicyErrors(createRelationships());
        if (!(returnErrorList.isEmpty()))
			return this.returnFailing(returnErrorList);

        /* Define all IBMTiebreakers.*/
		returnErrorList.addPolicyErrors(createTieBreaker());
        if (!(returnErrorList.isEmpty()))
			return this.returnFailing(returnErrorList);
		
        // The groups were defined earlier; here they are modified to bring them online, after
        // relationships and tie breakers exist.
        returnErrorList.addPolicyErrors(setGroupsOnline());
        
        if (!(returnErrorList.isEmpty()))
			return this.returnFailing(returnErrorList);
        
		returnErrorList.addPolicyErrors(handleExcludedNodes());
        if (!(returnErrorList.isEmpty()))
			return this.returnFailing(returnErrorList);
        
        // The policy file name is recorded as the active state only after every definition step
        // has succeeded.
        EEZPolicyInfo pi = this.ivPolicy.getPolicyInformation();
        String policyPath = pi.getFilename();
        try
        {
        	SAMActivePolicyState policyState = new SAMActivePolicyState(this.ivExtension.getRMCClient());
        	policyState.setActiveState(policyPath, 0L);
        }
        catch(Exception e){
        	if (ivLogger.isLoggable(EEZLevel.FINE)) 
    			ivLogger.fine(THISCLASS, THISMETHOD,  "set activation state with policypath:" + policyPath + " failed");
        	
        	EEZMessageHandler handler = SAMPolicyLogger.getMsgHandler();
        	// send back the message to the user
			EEZMessage errorMessage = handler.getEEZMessage("SAMP0072E", new String[]{policyPath, e.getMessage()});
			SAMPolicyError pe = new SAMPolicyError();
			pe.setEEZMessage(errorMessage);
			returnErrorList.addPolicyError(pe);
        }
        
        // Reached only at the end of a run; the early returns above terminate the extension in
        // returnFailing.
        SAMFLAProvider.terminateInstance(null,this.ivLogger);
        
        if (ivLogger.isLoggable(EEZLevel.FINER)) 
			ivLogger.exiting(THISCLASS, THISMETHOD, returnErrorList);
		
        return returnErrorList;
    }

    /**
	 * @param returnList
	 * @return the passed list
	 */
	private SAMPolicyErrorList returnFailing(SAMPolicyErrorList returnList) {
		// Returns the list unchanged, as the single exit for every failed step, after terminating
		// the extension as the end of activate does.
		SAMFLAProvider.terminateInstance(null,this.ivLogger);
		return returnList;
	}

	/**
	 * This method handles the control information.
	 */
	private SAMPolicyErrorList handleControlInformation(){
        // Control information is modified, not defined, unlike the resources that follow.
        EEZResourceList rl = new EEZResourceList();
		rl.add(this.ivControlInformation);
		return this.ivExtension.modifyResources(rl);
	}

	/**
	 * This method handles the enabled publishers.
	 */
	private SAMPolicyErrorList handleEnabledPublishers(){
        if (this.ivControlInformation != null) {
            SAMPolicyErrorList returnList = new SAMPolicyErrorList();
            Vector vPublishers = this.ivControlInformation.getEnabledPublishers();
            if (vPublishers != null) {
                returnList.addPolicyError(
                    this.ivExtension.getResourceModifier().handleEnabledPublishers(vPublishers));
            }
            return returnList;
        }    
        return null;
    }

	/**
	 * This method handles the excluded nodes.
	 */
	private SAMPolicyErrorList handleExcludedNodes(){

		// A null control information yields null. A null excluded-node vector yields an empty
		// list, so the caller sees no error.
		if(this.ivControlInformation != null){
			SAMPolicyErrorList returnList = new SAMPolicyErrorList();
			Vector vExcludedNodes = this.ivControlInformation.getExcludedNodes();
			if(vExcludedNodes != null){
	            returnList.addPolicyError(
					this.ivExtension.getResourceModifier().handleExcludedNodes(vExcludedNodes)
					);
			}
			return returnList;
		}
		
        return null;
    }

	/**
	 * Defines all move groups in the system.
	 */
	SAMPolicyErrorList createNonCHARMResources() {
		
		EEZResourceList rl = new EEZResourceList();
		rl.addAll(this.ivMoveGroupList);
		return this.ivExtension.defineResources(rl);
	}

	/**
	 * This method creates all fixed resources in the system.
	 */
	private SAMPolicyErrorList createFixedResources() {
		// Each category is passed to defineResources in one call, wrapped in a new EEZResourceList
		// taken from the policy's list.
		EEZResourceList rl = new EEZResourceList();
		rl.addAll(this.ivResourceList);
		return this.ivExtension.defineResources(rl);
	}

	/**
	 * This method creates all floating resources (move groups) in the system.
	 */
	private SAMPolicyErrorList createFloatingResources() {
		EEZResourceList rl = new EEZResourceList();
		rl.addAll(this.ivMoveGroupList);
		return this.ivExtension.defineResources(rl);
	}


	/**
	 * This method creates all defined equivalencies in the system.
	 */
	private SAMPolicyErrorList createEquivalencies() {
		EEZResourceList rl = new EEZResourceList();
		rl.addAll(this.ivEquivalencyList);
		return this.ivExtension.defineResources(rl);
	}

    /**
	 * This method creates all defined resource groups in the system.
	 */
	private SAMPolicyErrorList createResourceGroups() {
    	EEZResourceList rl = new EEZResourceList();
    	rl.addAll(this.ivResourceGroupList);
    	return this.ivExtension.defineResources(rl);
	}

	/**
	 * This method creates all defined relations in the system.
	 */
	private SAMPolicyErrorList createRelationships() {
		EEZResourceList rl = new EEZResourceList();
		rl.addAll(this.ivRelationList);
 		return this.ivExtension.defineResources(rl);
	}
    
    /**
	 * This method creates all defined tiebreakers in the system.
	 */
	private SAMPolicyErrorList createTieBreaker() {
    	EEZResourceList rl = new EEZResourceList();
		rl.addAll(this.ivIBMTieBreakerList);
		return this.ivExtension.defineResources(rl);
	}
    
	/**
	 * This method modifies all resource groups in the system to set them online.
	 */
	private SAMPolicyErrorList setGroupsOnline() {
		EEZResourceList rl = new EEZResourceList();
		rl.addAll(this.ivResourceGroupList);
		return this.ivExtension.modifyResources(rl);
	}

	SAMPolicyErrorList work(ArrayList resListPart){
		if (resListPart.isEmpty()){
			return null;
		}
		
		SAMResource testElem = (SAMResource)resListPart.get(0);
		String resourceType = testElem.getResourceType();
		
		// Build a filter on the resource type of the first element.
        EEZFilterCriteria attributeFilter = new EEZFilterCriteria();
        attributeFilter.setName("filterResourceType");
        attributeFilter.setOperation("=");
        String vec[] = new String[1];
        vec[0] = resourceType;
        attributeFilter.setValues(vec);
	    return null;
	}
}
