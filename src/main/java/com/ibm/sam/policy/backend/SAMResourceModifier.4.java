package com.ibm.sam.policy.backend;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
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

/**
 * Builds RMC resource group definitions, subscriptions and memberships from policy group
 * resources. Each operation returns the first non-recoverable problem as a SAMPolicyError, or null
 * if there was none.
 */
public class SAMResourceModifier {
    private SAMRMCClient ivRMCClient = null;
    private SAMFLAExtension ivExtension = null;
    private EEZLogger ivLogger = null;
    private SAMPolicyUtil ivPolicyUtil = null;
    private EEZMessageHandler ivHandler = null;

    /**
     * The indexes match the state argument of setResourceGroupNominalState: 0 is Online and 1 is
     * Offline.
     */
    private static final IndexedText[] cvResourceStateMap =
        {
            new IndexedText(0, "Online"),
            new IndexedText(1, "Offline")
        };
    /**
     * Maps the member location text to its numeric value: "Collocated" is 1 and "None" is 0.
     */
    private static final IndexedText[] cvLocationMap =
        {
            new IndexedText(1, "Collocated"),
            new IndexedText(0, "None")
        };

    /**
     * Defines a resource group in RMC, subscribes its consumers and adds its members.
     * @param res EEZResource group to be created.
     * @return SAMPolicyError if any non-recoverable Exception happens, otherwise null.
     */
    protected SAMPolicyError createResourceGroup(EEZResource res) {
        String method = "createResourceGroup";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering("SAMResourceModifier", "createResourceGroup",
                new Object[] { res });

        // grab the attributes from the res to build a vector of consumers (subscriptions)
        // and a vector of members.
        SAMPolicyResourceGroup group = (SAMPolicyResourceGroup)res;
        // Quotes are trimmed here, and this trimmed name is also used later as the group name when
        // members are added.
        String groupName=trimQuotes(group.getResourceName());
        
        // setup defaults for options on the group define
        // TODO what is the best default value for "int memberLocation" ?
        int memberLocation = -2;
        // TODO what is the best default value for "int priority" ?
        int priority = -2;
        // TODO what is the best default value for "String allowedNode" ?
        String allowedNode = "##STG-NO-CHG##";
        // TODO what is the best default value for "RMCResId[] excludedNodes"?
        RMCResId[] excludedNodes = new RMCResId[0];
        int nominalState = 1; // Offline
        // TODO What is the best default value for "String owner" ?
        String owner = "##STG-NO-CHG##";
        // TODO what is the best default value for "String description" ?
        String description = "##STG-NO-CHG##";
        // TODO what is the best default value for "String infoLink" ?
        String infoLink = "##STG-NO-CHG##";
        
        // If a group field is properly set, capture its value; otherwise keep the default.
        
        // Grab the field that deals with Member Location. If properly set capture it's value.  
        String stringMemberLocation = group.getMemberLocation();
        // A null or empty location keeps the default of -2.
        if (stringMemberLocation != null && !stringMemberLocation.equals("")) {
            memberLocation = indexFromText(cvLocationMap, stringMemberLocation);
        }

        // Grab the field that deals with Priority. If properly set capture it's value.  
        String stringPriority = group.getPriority();
        if (stringPriority != null && !stringPriority.equals("")) {
            // A non-numeric priority throws NumberFormatException out of this method. No catch
            // surrounds it, so no group is defined.
            priority = new Integer(stringPriority).intValue();
        }
        
        //	     Grab the field that deals with Allowed Node. If properly set capture it's value.  
        String stringAllowedNode = group.getAllowedNode();
        if (stringAllowedNode != null && !stringAllowedNode.equals("")) {
            stringAllowedNode = trimQuotes(stringAllowedNode);
            // "All" is matched case-insensitively, so "ALL" or "all" also select
            // RMCConst.ALL_NODES.
            if (stringAllowedNode.equalsIgnoreCase("All")) {
                allowedNode = RMCConst.ALL_NODES;
            } else {
                allowedNode = stringAllowedNode;
            }
        }
        
        //Grab the field that deals with excluded nodes. Loop through vector of strings
        // and convert to RMCId.
        
        Vector exNodes = group.getExcludedNodes();
        // Each excluded node string serves as both the node name and the resource name of an
        // IBM.PeerNode key.
        if (exNodes != null) {
            int size = exNodes.size();
            excludedNodes = new RMCResId[size];
            for (int i = 0; i < size; i++) {
                EEZResourceKey key = new EEZResourceKey();
                key.setDomainName(ivPolicyUtil.getAutomationDomainName());
                key.setNodeName((String)exNodes.elementAt(i));
                key.setResourceName((String)exNodes.elementAt(i));
                key.setResourceClass("IBM.PeerNode");
                // A failed lookup records an error but does not stop the loop or the define. That
                // slot stays null, and the held error is returned before any member is added.
                try {
                    excludedNodes[i] = getResourceIdFromKey(key);
                } catch (EEZAdapterException exc) {
                    returnError = new SAMPolicyError();
                    ivLogger.exception("SAMResourceModifier", "createResourceGroup", exc);
                    EEZMessage message =
                        this.ivHandler.getEEZMessage("SAMP0056E",
                            new String[] { "SAMResourceModifier", "createResourceGroup", res.getResourceName(), key.getResourceName(), exc.toString() });
                    returnError.setEEZMessage(message);
                }
            }
        }
        
        //Grab the field that deals with Desired State. If properly set capture it's value.  
        String stringNominalState = group.getDesiredState();
        if (stringNominalState != null && !stringNominalState.equals("")){
            nominalState = indexFromText(cvResourceStateMap, stringNominalState);
        }       
        
        // grab the optional fields
    	   // grab the owner
    	String stringOwner = group.getOwner();
        if (stringProperlySet(stringOwner)) {
        	owner = stringOwner;
        }
        // grab the description
        String stringDescription = group.getDescription();
        if (stringProperlySet(stringDescription)) {
        	description = stringDescription;
        }
        // grab the infoLink
        String stringInfoLink = group.getInfoLink();
        if (stringProperlySet(stringInfoLink)) {
        	infoLink = stringInfoLink;
        }

        RMCResource newGroup = null;

        try {
            // define the resource group IBMResourceGroup
            trace("createResourceGroup", "Trying to define Resource Group: " +
                  "\n\n groupName: " + groupName + 
                  "\n memberLocation: " + memberLocation + 
                  "\n priority: " + priority + 
                  "\n allowedNode: " + allowedNode + 
                  "\n excludedNodes: " + arraytoString(excludedNodes)+ 
                  "\n nominalState: " + nominalState +
            	  "\n owner: " + owner +
            	  "\n description: " + description +
            	  "\n infoLink: " + infoLink);
            // The group is defined with nominal state 1, which is Offline in cvResourceStateMap.
            newGroup =
                    ivRMCClient.defineIBMResourceGroup(groupName, memberLocation, priority,
                                                        allowedNode, excludedNodes, 
                                                        1,
                                                        owner,description, infoLink);
            // Both this return and the one in the catch below replace any error held from the
            // excluded node lookups.
            if (newGroup == null) {
                return returnCreationFailure(group, method);
            }
            log("createResourceGroup", "Created: " + group.resourceKey()+ "RMC: "+newGroup);
        } catch (Exception exc) {
            return returnCreationFailure(group, method, exc);
        }

        // This is the first of two fixed wait(1000) calls before the member loop, and each member
        // adds one more. Three members make five such calls.
        SAMFLAExtension.wait(1000);

        // Grab consumers (subscriptions)
        Vector consumers = group.getConsumerList();
        if (consumers != null) {
            trace("createResourceGroup", "Starting to handle subscriptions:");
            int consumersize = consumers.size();
            for (int i = 0; i < consumersize; i++) {

                SAMPolicyConsumer current_consumer =(SAMPolicyConsumer)consumers.elementAt(i);
                
                // Set default values for the parameters required to call
                // requestSubscribe.
                RMCResId[] arResIds = new RMCResId[0];
                String consumer = "##STG-NO-CHG##";
                int family = -2;
                int filter = -2;
                boolean setSubscription = true;
                        
                // Derive the groupId from the newGroup that was just created.
                RMCResId id = newGroup.getId();
                // If the new group has no id, every consumer is skipped and no error is raised.
                if (id != null) {
                    arResIds = new RMCResId[] { id };
                
                    // Grab name and if properly set overwrite default value with
                    // field value
                    String stringConsumer = current_consumer.getName();
                    if (stringConsumer != null && !stringConsumer.equals("")) {
                        consumer = stringConsumer;
                    }

                    // Grab family and if properly set overwrite default value with
                    // field value
                    String stringFamily = current_consumer.getFamily();
                    if (stringFamily != null && !stringFamily.equals("")) {
                        // A non-numeric family or filter throws NumberFormatException out of this
                        // method. It is parsed before the try, so the group is already defined
                        // when this happens.
                        family = new Integer(stringFamily).intValue();
                    }

                    // Grab filter and if properly set overwrite default value with
                    // field value
                    String stringFilter = current_consumer.getFilter();
                    if (stringFilter != null && !stringFilter.equals("")) {
                        filter = new Integer(stringFilter).intValue();
                    }
                    try {
                        trace("createResourceGroup", "Trying to subscribe: " +
                              "\n ArResId[]: " + arraytoString(arResIds)+
                              "\n consumer: " + consumer + 
                              "\n family: " + family + 
                              "\n filter: " + filter + 
                              "\n setSubscription: " + setSubscription);
                        // Each consumer is subscribed separately. The first failure returns at
                        // once, leaving the group defined with no members added.
                        ivRMCClient.requestSubscribe(arResIds, consumer, family, filter, setSubscription);
                    } catch (Exception exc) {
                        returnError = new SAMPolicyError();
                        ivLogger.exception("SAMResourceModifier", "createResourceGroup", exc);
                        EEZMessage message =
                            this.ivHandler.getEEZMessage("SAMP0064E",
                                new String[] { "SAMResourceModifier", "createResourceGroup", groupName, consumer, exc.toString() });
                        returnError.setEEZMessage(message);
                        if (ivLogger.isLoggable(EEZLevel.FINER))
                            ivLogger.exiting("SAMResourceModifier", "createResourceGroup", returnError);
                        return returnError;
                    }
                }
            }
        }

        SAMFLAExtension.wait(1000);

        // Add Group Members to the new group
        String domainName = ivPolicyUtil.getAutomationDomainName();
        Vector v = group.getMemberList();
        if (v != null) {
            trace("createResourceGroup", "Starting to add members to group:");
            for (int i = 0; i < v.size(); i++) {
                SAMPolicyResourceGroupMember member =
                    (SAMPolicyResourceGroupMember)v.get(i);
                
                // Default value for mandatory is set to true.
                boolean mandatory = true;
                String stringMandatory = member.getMandatory();
                if (stringMandatory != null &&
                    !stringMandatory.equals("")) {
                    // Only the exact lowercase "true" keeps mandatory; "TRUE" or "yes" give false.
                    // Null or empty keeps the default of true.
                    mandatory = stringMandatory.equals("true");
                }  
                
                // setup selectFromPolicy
                int selectFromPolicy = -2;
                String stringSelectPolicy = member.getSelectFromPolicy();
                if (stringSelectPolicy != null && !stringSelectPolicy.equals("")) {
                    selectFromPolicy = indexFromText(cvPolicyMap, stringSelectPolicy);
                }
                
                // Get the new member key 
                // Set the domain name
                EEZResourceKey key = member.getMember();
                // The domain is set before the reference lookup. If a reference exists, the key is
                // replaced wholesale and this domain is not carried over.
                key.setDomainName(domainName);
                
                // Setup and initialize the member reference  
                EEZPolicyResourceReference reference = ivPolicyUtil.getResourceReference(key.getResourceName());
                
                // If a member reference exists transform the key to the resource
                // in RMC.
                if (reference != null) {
                    // A member that is a reference is added as the resource it points to, not
                    // under its own name.
                    key = reference.getReferencedResourceKey();
                }
                
                // Wait a bit before looking up the member in RMC
                SAMFLAExtension.wait(1000);
                
                // Get the resource ID from key
                RMCResId id = null;
                
                try {
                    // A lookup exception and a lookup that finds nothing both end in SAMP0054E.
                    id = getResourceIdFromKey(key);
                } catch (EEZAdapterException exc) {
                    returnError = new SAMPolicyError();
                    ivLogger.exception("SAMResourceModifier",
                                       "createResourceGroup", exc);
                    EEZMessage message = this.ivHandler.getEEZMessage("SAMP0054E", new String[] {"SAMResourceModifier", "createResourceGroup", res.getResourceName(), key.getResourceName(), exc.toString() });
                     returnError.setEEZMessage(message);
                }
                
                if (id == null) {
                    returnError = new SAMPolicyError();
                    EEZMessage message = this.ivHandler.getEEZMessage("SAMP0054E", new String[] {"SAMResourceModifier", "createResourceGroup", res.getResourceName(), key.getResourceName(), null });
                    returnError.setEEZMessage(message);
                }

                // This also returns an error held from the excluded node lookups, so with such an
                // error the first member is never added.
                if (returnError != null) {
                    if (ivLogger.isLoggable(EEZLevel.FINER))
                        ivLogger.exiting("SAMResourceModifier",
                            "createResourceGroup", returnError);
                    return returnError;
                }
                RMCResource manResource = null;
                // On the first failure, the group is locked, the add is retried once, and the
                // group is unlocked in the finally block.
                try {
                    if (id !=  null) {
                        trace("createResourceGroup", "Trying to add member to group: " +
                              "\n id: " + id + 
                              "\n mandatory: " + mandatory +
                              "\n groupName: " + groupName + 
                              "\n selectFromPolicy: " + selectFromPolicy);
                        trace("createResourceGroup", i + ".: " + key + "mandatory: " +
                              mandatory + " groupName: " + groupName);
                        manResource =  ivRMCClient.addMemberToGroup(id, mandatory, groupName ,selectFromPolicy);
                        if (manResource != null){
                            log("createResourceGroup", manResource + "  Added succesfully");
                        } else {
                            log("createResourceGroup", manResource + "  NOT Added succesfully");
                        }
                    }
                } catch (Exception exc) {
                    ivLogger.exception("SAMResourceModifier",
                                       "createResourceGroup", exc);
                    SAMPolicyErrorList lockErrorList;
                    try {
                        lockErrorList = this.ivExtension.lockResource(group.resourceKey()); 
                        // A lock error is kept only if no error is held yet. The retry runs even
                        // when locking failed.
                        if (!lockErrorList.isEmpty() && returnError == null) {
                            /** 
                             * If there was a problem locking, present a Locking error to the user
                             */
                            returnError = (SAMPolicyError)lockErrorList.getPolicyErrors().get(0);
                        }
                        trace("createResourceGroup", "Trying again to add member to group: " +
                              "\n id: " + id + 
                              "\n mandatory: " + mandatory +
                              "\n groupName: " + groupName + 
                              "\n selectFromPolicy: " + selectFromPolicy);
                        trace("createResourceGroup", i + ".: " + key + "mandatory: " +
                              mandatory + " groupName: " + groupName);
                        // A retry failure below replaces any lock error with SAMP0051E.
                        manResource =  ivRMCClient.addMemberToGroup(id, mandatory, groupName ,selectFromPolicy);
                        
                    } catch (Exception e) {
				            returnError = new SAMPolicyError();
				            if (ivLogger.isLoggable(EEZLevel.FINE))
				                ivLogger.exception("SAMResourceModifier", "createResourceGroup", e);
				            EEZMessage message =
	                    this.ivHandler.getEEZMessage("SAMP0051E",
	                                    new String[] { "SAMResourceModifier", "createResourceGroup", res.getResourceName(), key.getResourceName(), e.toString() });
				            returnError.setEEZMessage(message);
                    } finally {
                        // Unlock runs whether the retry succeeds or fails. Its error is kept only
                        // if nothing earlier was recorded.
                        lockErrorList = this.ivExtension.unlockResource(group.resourceKey());
                        if (!lockErrorList.isEmpty() && returnError == null) {
                            /** 
                             * If there was a problem unlocking, present a Locking error to the user
                             */
                            returnError = (SAMPolicyError)lockErrorList.getPolicyErrors().get(0);
                        }
                    }
                    if (manResource != null){
                            log("createResourceGroup", manResource + "  Added succesfully");
                    } else {
                            log("createResourceGroup", manResource + "  NOT Added succesfully");
                    }
                }
                // Any lock, retry or unlock error stops the loop here. Members added before this
                // one stay in the group.
                if (returnError != null) {
                    if (ivLogger.isLoggable(EEZLevel.FINER))
                        ivLogger.exiting("SAMResourceModifier",
                            "createResourceGroup", returnError);
                    return returnError;
                }
                // A null result without an exception is also treated as a failed add.
                if (manResource == null) {
                    returnError = new SAMPolicyError();
                    EEZMessage message = this.ivHandler.getEEZMessage("SAMP0051E", new String[] {"SAMResourceModifier", "createResourceGroup", res.getResourceName(), key.getResourceName(), null });
                    returnError.setEEZMessage(message);                  
                    if (ivLogger.isLoggable(EEZLevel.FINER))
                        ivLogger.exiting("SAMResourceModifier",
                            "createResourceGroup", returnError);
                    return returnError;
                }
            }
        }
        // Reached with null only when every lookup, subscription and add succeeded. This includes
        // groups with no consumers or members.
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting("SAMResourceModifier", "createResourceGroup",
                returnError);
        return returnError;
    }

    /**
     * This method sets the nominal state of an existing group.
     * @param res EEZResource group to be modified.
     * @param state Integer representing the desired state of the group (0 online, otherwise offline).
     * @return SAMPolicyError if any non-recoverable Exception happens.
     **/

    protected SAMPolicyError setResourceGroupNominalState(EEZResource res,
                                                          int state) {
        String method = "setResourceGroupNominalState";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering("SAMResourceModifier",
                "setResourceGroupNominalState", new Object[] { res });

        // Any state other than 0 is labelled offline, but the raw value is passed to RMC
        // unchanged.
        String stringState=(state==0)?" online":" offline";
        // A null res returns null without any RMC call or exiting trace.
        if (res != null) {

            trace("setResourceGroupNominalState",
                res.resourceKey() + " - " + stringState);
            EEZResourceKey key = res.resourceKey();
            
            // check if key exists in RMC

            RMCResId id = null;
            try {
                // A lookup exception and a missing id both produce SAMP0055E with the state label.
                id = getResourceIdFromKey(key);
            } catch (EEZAdapterException exc) {
                returnError = new SAMPolicyError();
                ivLogger.exception("SAMResourceModifier",
                                   "setResourceGroupNominalState", exc);
                EEZMessage message =
                    this.ivHandler.getEEZMessage("SAMP0055E",
                        new String[] { "SAMResourceModifier", "setResourceGroupNominalState", res.getResourceName(), stringState, exc.toString() });
                returnError.setEEZMessage(message);
            }
            if (id == null) {
                returnError = new SAMPolicyError();
                EEZMessage message =
                    this.ivHandler.getEEZMessage("SAMP0055E",
                        new String[] { "SAMResourceModifier", "setResourceGroupNominalState", res.getResourceName(), stringState, null });
                returnError.setEEZMessage(message);         
            }
            if (returnError != null) {
                if (ivLogger.isLoggable(EEZLevel.FINER))
                    ivLogger.exiting("SAMResourceModifier",
                        "setResourceGroupNominalState",
                        returnError);
                return returnError;
            }



            // if the resource exists continue, otherwise exit and return error.
            if (id != null) {
                String groupName = res.getResourceName();

                // get the name of the group and the desired state
                // set all optional fields to "##STG-NO-CHG##" and numeric fields to -2.
                trace("setResourceGroupNominalState", "Trying to set " +
                      groupName + "groupId: " +id+ "to state: " + stringState);
                boolean result = false;
                try {
                    // Only the nominal state is given a real value. Every text field gets
                    // "##STG-NO-CHG##", both numeric fields get -2, and the excluded nodes are
                    // null.
                    result =
                            ivRMCClient.changeIBMResourceGroup(id, "##STG-NO-CHG##",
                                                               -2, -2,
                                                               "##STG-NO-CHG##",
                                                               null, state,
                                                               "##STG-NO-CHG##",
                                                               "##STG-NO-CHG##",
                                                               "##STG-NO-CHG##");
                } catch (Exception exc) {
                    returnError = new SAMPolicyError();
                    exc.printStackTrace();
                    ivLogger.exception("SAMResourceModifier",
                                       "setResourceGroupNominalState", exc);
                    EEZMessage message = this.ivHandler.getEEZMessage("SAMP0052E", new String[] { "SAMResourceModifier", "setResourceGroupNominalState", groupName, stringState, exc.toString() });
                    returnError.setEEZMessage(message);
                    if (ivLogger.isLoggable(EEZLevel.FINER))
                        ivLogger.exiting("SAMResourceModifier",
                            "setResourceGroupNominalState", returnError);
                    return returnError;
                }

                // A false result is not turned into an error. It only skips the success log, and
                // the method still returns null.
                if (result) {
                    log("setResourceGroupNominalState", groupName
                    +  "changed successfully");
                }
                log("setResourceGroupNominalState", groupName + " is " + stringState);
            }
        }
        // The success paths return here without an exiting trace.
        return returnError;
    }

    /**
     * Removes all members from the group identified by the given key.
     * @param key EEZResourceKey of the group.
     * @return SAMPolicyError if any non-recoverable Exception happens.
     */
    protected SAMPolicyError removeAllGroupMembers(EEZResourceKey key) {
        String method = "removeAllGroupMembers";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering("SAMResourceModifier", "removeAllGroupMembers",
                new Object[] { key });

        // A null key returns null without any RMC call.
        if (key != null) {
            RMCResId id = null;
            try {
                // A lookup exception and a missing id both produce SAMP0055E, with no state
                // argument.
                id = getResourceIdFromKey(key);
            } catch (EEZAdapterException exc) {
                returnError = new SAMPolicyError();
                exc.printStackTrace();
                ivLogger.exception("SAMResourceModifier",
                                   "removeAllGroupMembers", exc);
                EEZMessage message =
                    this.ivHandler.getEEZMessage("SAMP0055E",
                        new String[] { "SAMResourceModifier", "removeAllGroupMembers", key.getResourceName(), null, exc.toString() });
                returnError.setEEZMessage(message);
            }
            
            if (id == null) {
                returnError = new SAMPolicyError();
                EEZMessage message =
                    this.ivHandler.getEEZMessage("SAMP0055E",
                        new String[] { "SAMResourceModifier", "removeAllGroupMembers", key.getResourceName(), null, null });
                returnError.setEEZMessage(message);         
            }
            if (returnError != null) {
                if (ivLogger.isLoggable(EEZLevel.FINER))
                    ivLogger.exiting("SAMResourceModifier",
                        "removeAllGroupMembers",
                        returnError);
                return returnError;
            }
            if (id != null) {
                String groupName = key.getResourceName();

                trace("removeAllGroupMembers",
                    "Trying to remove all members from " + groupName +
                    "groupId: " + id);
                RMCResource[] array = (RMCResource[])null;
                try {
                    // A failure here returns SAMP0052E, the same code used when a state change
                    // fails.
                    array = ivRMCClient.removeAllMembersFromGroup(id);
                } catch (Exception exc) {
                    returnError = new SAMPolicyError();
                    exc.printStackTrace();
                    ivLogger.exception("SAMResourceModifier",
                                       "removeAllGroupMembers", exc);
                    EEZMessage message = this.ivHandler.getEEZMessage("SAMP0052E", new String[] { "SAMResourceModifier", "removeAllGroupMembers", groupName, null, exc.toString() });
                    returnError.setEEZMessage(message);
                    if (ivLogger.isLoggable(EEZLevel.FINER))
                        ivLogger.exiting("SAMResourceModifier",
                            "removeAllGroupMembers", returnError);
                    return returnError;
                }
                // A null array is not treated as an error. Only a non-null array gets the count
                // trace.
                if (array != null) {
                    trace("removeAllGroupMembers", groupName +
                          " - removed " + array.length + " members");
                }
                trace("removeAllGroupMembers", groupName);
            }
        }
        return returnError;
    }

}
