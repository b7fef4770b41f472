/*
 * Builds a SAMPolicy from the resources and relations read back from an automation domain, by
 * sorting them and passing each kind to SAMPolicyObjectBuilder. save recreates the extension,
 * query and builder, then reads all policy resources, all relations and the domain name through
 * SAMResourceQuery. It drops null entries, fills blank domain names, splits resources into single
 * resources and groups by resource type, and sets aside group membership relations whose source is
 * an IBM.ResourceGroup. The builder then receives fixed resources, floating resources,
 * equivalencies and groups, resource-to-resource relations and control information, in that order,
 * before finalizePolicy produces the result. After each stage save checks the shared
 * SAMPolicyErrorList and returns null as soon as it holds an error; callers read the reason
 * through getErrorList.
 */
package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZGroupMembershipRelation;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZRelation;
import com.ibm.eez.sdk.EEZRelationList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The purpose of this class is to break apart the policy data into
 * its individual components, so the proper methods can be
 * called in SAMPolicyObjectBuilder.
 *
 */
public class SAMPolicySave {
    static final String cvCopyright =
    "\n" +
    "Licensed Materials - Property of Example Vendor\n" +
    "5724-M00, 5724-S92, 5698-B07\n" +
    "© Copyright Example Vendor 2005, 2008. All Rights Reserved\n" +
    "US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with Example Vendor.\n";
    
    // used for traces
    private static String THISCLASS = "SAMPolicySave";
    /**
     * Set in the constructor from SAMPolicyLogger and passed to SAMFLAProvider both when the
     * extension is created and when it is terminated.
     */
    private EEZLogger ivLogger = null;
    
    /**
     * One extension serves both ivBuilder and ivQuery; initMembers creates the three together in a
     * single try block.
     */
    private SAMFLAExtension ivExtension;
    private SAMResourceQuery ivQuery;
    /**
     * Kept so that each call to save can create a new extension through initMembers.
     */
    private String ivPassword;
    private SAMPolicyObjectBuilder ivBuilder;
    
    /**
     * Read from the query in save, then given to the builder and used by prepareResources for
     * resources without a domain name. initMembers does not reset it.
     */
    private String ivDomainName;
    // collect all groups
    private EEZResourceList ivTypeGroup = new EEZResourceList();
    
    // collect all resources that have typeResource set
    private EEZResourceList ivTypeResource = new EEZResourceList();
    
    // all relations
    private EEZRelationList ivTypeRelation = new EEZRelationList();
    
    // will contain a list of all relations of type
    // 'typeGroupMembership' whose source is an IBM.ResourceGroup.
    // This and the ivTypeGroup are used to find out which
    // group belongs to which group.
    private Vector ivGroupMemberList = new Vector();
    
    /**
     * Filled during save; save returns null whenever this list is not empty after a stage.
     */
    private SAMPolicyErrorList ivErrorList;
    
    public SAMPolicySave(String password) {
        final String methodName = "ctor";
        ivLogger = SAMPolicyLogger.getLogger();
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS, methodName);
        ivPassword = password;
        ivErrorList = new SAMPolicyErrorList();
        // The value initMembers returns is not stored here. save calls initMembers again with
        // ivPassword and records that result, so setup problems show up in the error list only
        // after save.
        initMembers(password);
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS, methodName);
    }
    
    /**
     * Creates the extension, activates it with NULL_POLICY, and builds the builder and the query
     * on that one extension, with empty resource, group and membership lists. Returns null on
     * success. On failure the fields keep their earlier values and the error is returned.
     */
    private SAMPolicyError initMembers(String password) {
        final String methodName = "initMembers";
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS, methodName);
        try {
            // The password goes only to SAMFLAProvider.getNewInstance; ivPassword keeps it so
            // every save can repeat this setup.
            ivExtension = SAMFLAProvider.getNewInstance(password, ivLogger);
            ivExtension.activate(SAMPolicyDeactivation.NULL_POLICY);
            ivBuilder = new SAMPolicyObjectBuilder(ivExtension);
            ivQuery = new SAMResourceQuery(ivExtension);
            // The error list is replaced only after the extension is active. A failure before this
            // line leaves the previous list in place, and save adds the returned error to it.
            ivErrorList = new SAMPolicyErrorList();
            ivTypeGroup = new EEZResourceList();
            ivTypeResource = new EEZResourceList();
            // ivTypeRelation is not reset here; save overwrites it with the queried relation list.
            ivGroupMemberList = new Vector();
        } catch (EEZApplicationException e) {
            SAMPolicyError error = new SAMPolicyError();
            error.setEEZMessage(e.getEEZMessage());
            return error;
        }
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS, methodName);
        return null; // successful
    }
    
    /**
     * Sorts by getResourceType: typeResource entries go to ivTypeResource, typeResourceGroup
     * entries to ivTypeGroup, and any other type is dropped. Because both lists are appended to,
     * initMembers must have reset them first. The IBM.Equivalency and IBM.ResourceGroup entries
     * that handleResourceGroups looks for reach it only if they arrive here with type
     * typeResourceGroup.
     */
    private void splitResources(EEZResourceList list) {
        for (int i=0;i<list.size();i++) {
            EEZResource resource = (EEZResource)list.get(i);
            
            // ignore peer nodes and network interfaces
            if (resource.getResourceClass().equals("IBM.PeerNode") ||
                resource.getResourceClass().equals("IBM.NetworkInterface"))
                continue;
           
            // collect all resources that have typeResource set
            if (resource.getResourceType().equals("typeResource"))
                ivTypeResource.add(resource);
            
            // collect all resources that have typeResourceGroup set
            if (resource.getResourceType().equals("typeResourceGroup"))
                ivTypeGroup.add(resource);
        }
        
    }
    
    /**
     * Returns the built policy, or null when a stage left an error in the list; on null the caller
     * reads the reason from getErrorList.
     */
    public SAMPolicy save() {
        final String methodName = "save";
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS, methodName);
        
        // re-initialize regardless.
        ivErrorList.addPolicyError(initMembers(ivPassword));
        // The receiver of addPolicyError above is evaluated before initMembers runs. On success
        // the null result therefore goes to the old list, while this check reads the fresh list
        // that initMembers created.
        if (!ivErrorList.isEmpty())
            return null;            

        // get ALL resources
        EEZResourceList completeResourceList = null;
        EEZRelationList completeRelationList = null;
        try {
            completeResourceList = ivQuery.getAllPolicyResources();
            completeRelationList = ivQuery.getAllRelations();
            // The domain name is read after both lists. If getDomainName throws, both lists are
            // already set, so save goes on with the ivDomainName from an earlier save, or null on
            // the first call.
            ivDomainName = ivQuery.getDomainName();
            if (ivLogger.isLoggable(EEZLevel.FINER)) { 
                ivLogger.fine(THISCLASS, methodName, "Initial query returns: ");
                ivLogger.fine(THISCLASS, methodName, "All Resources: " + 
                        completeResourceList);
                ivLogger.fine(THISCLASS, methodName, "All Relations: " + 
                        completeRelationList);
            }
        } catch (EEZApplicationException e) {
            if (ivLogger.isLoggable(EEZLevel.FINER)) 
                ivLogger.exception(THISCLASS, methodName, e);
            // only fail if resources or relations could not be queried
            if ((completeResourceList == null) || (completeRelationList == null)) {
                SAMPolicyError error = new SAMPolicyError();
                error.setEEZMessage(e.getEEZMessage());
                ivErrorList.addPolicyError(error);
                return null;
            }
        } catch (RemoteException re) {
            if (ivLogger.isLoggable(EEZLevel.FINER)) 
                ivLogger.exception(THISCLASS, methodName, re);
            // Same rule as the catch above. A RemoteException becomes message SAMP0016E, carrying
            // the class, method and exception text, only when one of the two lists is still
            // missing.
            if ((completeResourceList == null) || (completeRelationList == null)) {
                EEZMessage message = SAMPolicyLogger.getMsgHandler().
                getEEZMessage("SAMP0016E", new String[]{THISCLASS, 
                        methodName, re.getMessage()});
                SAMPolicyError error = new SAMPolicyError();
                error.setEEZMessage(message);
                ivErrorList.addPolicyError(error);
                return null;
            }
        }
        
        // prepareResources fills missing domain names from ivDomainName, so it must stay after the
        // query that sets it; the list it returns, without null entries, is the one that is split.
        completeResourceList = prepareResources(completeResourceList);
        splitResources(completeResourceList);
        // The queried relation list is used as is, without the null filtering that resources get;
        // handleRelations reads it later.
        ivTypeRelation = completeRelationList;
                
        for (int i=0;i<ivTypeRelation.size();i++) {
            EEZRelation rel = (EEZRelation)ivTypeRelation.get(i);
            if (rel.getRelationType().equals("typeGroupMembership")) {
                // The cast goes through Object so it compiles whatever type getSourceKey declares;
                // at run time the key must be an EEZResourceKey. A source key with no class is
                // skipped, so equals is never called on null.
                EEZResourceKey key = (EEZResourceKey)(Object)rel.getSourceKey();
                String className = key.getResourceClass();
                if (className == null)
                    continue;
                if (className.equals("IBM.ResourceGroup")) {
                    ivGroupMemberList.add(rel);
                }    
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) { 
            ivLogger.fine(THISCLASS, methodName, "After preparation: ");
            ivLogger.fine(THISCLASS, methodName, "ivTypeResource: " + 
                    ivTypeResource);
            ivLogger.fine(THISCLASS, methodName, "ivTypeRelation: " + 
                    ivTypeRelation);
            ivLogger.fine(THISCLASS, methodName, "ivTypeGroup: " + 
                    ivTypeGroup);
            ivLogger.fine(THISCLASS, methodName, "ivGroupMemberList: " + 
                    ivGroupMemberList);
        }
        // Set before any handle stage runs, so the builder already holds the membership list and
        // the domain name when resources arrive.
        ivBuilder.setGroupMemberList(ivGroupMemberList);
        ivBuilder.setDomainName(ivDomainName);
        
        // The stages run in a fixed order: fixed, floating, groups, relations, control. Each is
        // checked at once, so a stage that leaves an error stops the later ones, and save returns
        // null without calling finalizePolicy.
        ivErrorList.addPolicyError(handleFixedResources());
        if (!ivErrorList.isEmpty())
            return null;            

        ivErrorList.addPolicyError(handleFloatingResources());
        if (!ivErrorList.isEmpty())
            return null;            

        ivErrorList.addPolicyError(handleResourceGroups());
        if (!ivErrorList.isEmpty())
            return null;            

        ivErrorList.addPolicyError(handleRelations());
        if (!ivErrorList.isEmpty())
            return null;            

        ivErrorList.addPolicyError(handleControlInformation());
        if (!ivErrorList.isEmpty())
            return null;            

        SAMPolicy policy = ivBuilder.finalizePolicy();

        // The provider instance is ended only on this success path, after finalizePolicy has built
        // the policy.
        SAMFLAProvider.terminateInstance(null, ivLogger);
        
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS, methodName, policy);

        return policy;
    }
    
   /**
    * Passes each relation of type typeResourceToResource to the builder in query order. Other
    * types, including the typeGroupMembership ones that save collected, are not passed here. An
    * exception is only logged and skips the remaining relations; returnError is never assigned, so
    * the method returns null.
    */
   private SAMPolicyError handleRelations() {
       final String methodName = "handleRelations";
       SAMPolicyError returnError = null;
       if (ivLogger.isLoggable(EEZLevel.FINER))
          ivLogger.entering(THISCLASS,methodName);

       int relSize = ivTypeRelation.size();
       try {
           
           EEZRelationList resRelations = new EEZRelationList();
           
           for (int i=0;i<relSize;i++) {
               EEZRelation rel = (EEZRelation)ivTypeRelation.get(i);
               if (rel.getRelationType().equals("typeResourceToResource")) {
                   resRelations.add(rel);
                   ivBuilder.createRelationship(rel);
               }
           }
          
       } catch (Exception e) {
           if (ivLogger.isLoggable(EEZLevel.FINER))                 
               ivLogger.exception(THISCLASS, methodName, e);                    
       }
       if (ivLogger.isLoggable(EEZLevel.FINER))
           ivLogger.exiting(THISCLASS,methodName, returnError);
       return returnError;
    }


    /**
     * Picks from ivTypeResource every IBM.TieBreaker, plus every resource whose ResourceType is
     * Fixed and whose AggregateResource is Self, then hands each to the builder by class with no
     * constituents. Example: an IBM.Application with ResourceType Fixed and AggregateResource Self
     * goes to handleIBMApplication(res, null). A Fixed one with any other AggregateResource is
     * skipped here and can appear only as a constituent in handleFloatingResources.
     */
    private SAMPolicyError handleFixedResources() {
        final String methodName = "handleFixedResources";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS, methodName);

        int resSize = ivTypeResource.size();
        String activeBreaker = null;
        try {
            // If this query throws a RemoteException, the exception is only logged and
            // createTieBreaker receives null as the active tie breaker.
            activeBreaker = ivQuery.getActiveTieBreaker();
        } catch (RemoteException e) {
            if (ivLogger.isLoggable(EEZLevel.FINER))                 
                ivLogger.exception(THISCLASS, methodName, e);                    
        }
        // get all tie breakers and fixed resources that aggregate themselves
        EEZResourceList fixedResources = new EEZResourceList();
        for (int i=0;i<resSize;i++) {
            EEZResource res = (EEZResource)ivTypeResource.get(i);

            // A tie breaker is picked by its class alone, whatever its ResourceType.
            if (res.getResourceClass().equals("IBM.TieBreaker")) 
                fixedResources.add(res); 
            
            EEZPropertyList props = res.getProperties();
            EEZProperty resourceTypeProperty = props.getProperty("ResourceType");
            if (resourceTypeProperty != null) {
                String resourceType = resourceTypeProperty.getValue();
                if (resourceType != null && resourceType.equals("Fixed")) {
                    EEZProperty resourceAggregateProperty = props.getProperty("AggregateResource");
                    String aggregate = resourceAggregateProperty.getValue();
                    if (aggregate != null && aggregate.equals("Self")) {
                        fixedResources.add(res);
                    }
                }
            }
        }        
        
        // handle all fixed resources
        for (int i=0;i<fixedResources.size();i++) {
           EEZResource res = (EEZResource)fixedResources.get(i);
           // Classes not named in this chain are picked but never passed on; IBM.TieBreaker is the
           // only class that receives the active tie breaker instead of null.
           if (res.getResourceClass().equals("IBM.Application")) {
               ivBuilder.handleIBMApplication(res,null);
           } else if (res.getResourceClass().equals("IBM.Test")) {
               ivBuilder.handleIBMTest(res,null);
           } else if (res.getResourceClass().equals("IBM.ServiceIP")) {
               ivBuilder.handleIBMServiceIP(res,null);
           } else if (res.getResourceClass().equals("IBM.TieBreaker")) {
               ivBuilder.createTieBreaker(res,activeBreaker);
           } else if (res.getResourceClass().equals("IBM.AgFileSystem")) {
                ivBuilder.handleIBMAgFileSystem(res,null);
           } 
       } 
       
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS,methodName, returnError);
        return returnError;
    }
    
    /**
     * For each ivTypeGroup entry whose ResourceType is Floating, gathers as constituents the
     * ivTypeResource entries whose ResourceType is Fixed and whose name and class both equal the
     * floating resource's. It then passes them, with the floating resource, to the builder by
     * class. Example: a floating IBM.Application named web, with two Fixed IBM.Application entries
     * named web and one Fixed IBM.Test named web, gets a list of two. An exception is logged and
     * ends the loop, so later floating resources are not passed; null is returned either way.
     */
    private SAMPolicyError handleFloatingResources() {
        final String methodName = "handleFloatingResources";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS, methodName);
        
        int resSize = ivTypeGroup.size();
        EEZResourceList floatingResources = new EEZResourceList();

        // All floating applications have to be handled.
        try {
            
            // get all floating applications
            for (int i=0;i<resSize;i++) {
                EEZResource res = (EEZResource)ivTypeGroup.get(i);
                
                EEZPropertyList props = res.getProperties();
                EEZProperty resourceTypeProperty = props.getProperty("ResourceType");
                if (resourceTypeProperty != null) {
                    String resourceType = resourceTypeProperty.getValue();
                    if (resourceType.equals("Floating")) {
                        floatingResources.add(res);

                        // find members
                        String floatingName = res.getResourceName();
                        String floatingClass = res.getResourceClass();
                        Vector constituents = new Vector();
                        for (int j=0;j<ivTypeResource.size();j++) {
                            EEZResource consti = (EEZResource)ivTypeResource.get(j);
                            EEZPropertyList cprops = consti.getProperties();
                            EEZProperty cresourceTypeProperty = cprops.getProperty("ResourceType");
                            if (cresourceTypeProperty != null) {
                                String cresourceType = cresourceTypeProperty.getValue();
                                if (cresourceType.equals("Fixed") && consti.getResourceName().equals(floatingName)  &&
                                    consti.getResourceClass().equals(floatingClass)) {
                                    constituents.add(consti);
                                }
                            }
                        } 

                        // handle all floating applications
                        if (res.getResourceClass().equals("IBM.Application")) {
                            ivBuilder.handleIBMApplication(res,constituents);
                        } else if (res.getResourceClass().equals("IBM.Test")) {
                            ivBuilder.handleIBMTest(res,constituents);
                        } else if (res.getResourceClass().equals("IBM.ServiceIP")) {
                            ivBuilder.handleIBMServiceIP(res,constituents);
                        } else if (res.getResourceClass().equals("IBM.AgFileSystem")) {
                            ivBuilder.handleIBMAgFileSystem(res,constituents);
                        } 
                    }
                }
             }                   

        } catch (Exception e) {
            if (ivLogger.isLoggable(EEZLevel.FINER))                 
                ivLogger.exception(THISCLASS, methodName, e);                    
        }
        
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS,methodName, returnError);
        return returnError;
    }
    
    /**
     * Walks ivTypeGroup once. IBM.Equivalency entries go to createEquivalency. Each
     * IBM.ResourceGroup is registered with addToResourceKeyTable and passed to
     * handleResourceGroups with a member list built from three sources in a fixed order. An
     * exception prints its stack trace and ends the loop for the remaining groups; the method
     * still returns null.
     */
    private SAMPolicyError handleResourceGroups() {
        final String methodName = "handleResourceGroups";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS,methodName);
       
        int resSize = ivTypeGroup.size();
        EEZResourceList groupList = new EEZResourceList();
        
        // All equivalencies and resource groups have to be handled.
        try {
            for (int i=0;i<resSize;i++) {
                EEZResource res = (EEZResource)ivTypeGroup.get(i);
                String resourceClass = res.getResourceClass();
                if (resourceClass != null) {
                    if (resourceClass.equals("IBM.Equivalency")) {
                        ivBuilder.createEquivalency(res);                            
                    }
                    if (resourceClass.equals("IBM.ResourceGroup")) {
                        
                        ivBuilder.addToResourceKeyTable(res);
                        groupList.add(res);
                        String groupName = res.getResourceName();
                        
                        trace(methodName, " group: " + groupName);
                        
                        // Members are matched by MemberOf against the group name only, not against
                        // domain or class, and duplicates are dropped by key. The first source
                        // that finds a key therefore decides whether that member carries
                        // properties.
                        Vector members = new Vector();                        
                        // find members by resource
                        for (int j=0;j<ivTypeResource.size();j++) {
                            EEZResource member = (EEZResource)ivTypeResource.get(j);
                            EEZPropertyList props = member.getProperties();
                            EEZProperty memberOfProperty = props.getProperty("MemberOf");
                            if (memberOfProperty != null) {
                                String memberOf = memberOfProperty.getValue();
                                if (memberOf != null && memberOf.equals(groupName)) {
                                    EEZResourceKey memberKey = member.resourceKey();
                                    EEZResource newMember = new EEZResource(memberKey);
                                    trace(methodName, "trying to add (by res):" + newMember);
                                    // if key is not already in the list
                                    if (!isKeyContained(members,newMember)) {
                                        newMember.setProperties(member.getProperties());
                                        trace(methodName, "adding:" + newMember);
                                        members.add(newMember);
                                    }
                                }
                            }
                        }

                        // find members by resource group
                        for (int j=0;j<ivTypeGroup.size();j++) {
                            EEZResource member = (EEZResource)ivTypeGroup.get(j);
                            EEZPropertyList props = member.getProperties();
                            EEZProperty memberOfProperty = props.getProperty("MemberOf");
                            if (memberOfProperty != null) {
                                String memberOf = memberOfProperty.getValue();
                                if (memberOf != null && memberOf.equals(groupName)) {
                                    EEZResourceKey memberKey = member.resourceKey();
                                    EEZResource newMember = new EEZResource(memberKey);
                                    trace(methodName, "trying to add (by group):" + newMember);
                                    // if key is not already in the list
                                    if (!isKeyContained(members,newMember)) {
                                        newMember.setProperties(member.getProperties());
                                        trace(methodName, "adding:" + newMember);
                                        members.add(newMember);
                                    }
                                }
                            }
                        }
                        
                        // find members by relation
                        for (int j=0;j<ivGroupMemberList.size();j++) {
                            // The cast expects every entry that save put into ivGroupMemberList to
                            // be an EEZGroupMembershipRelation; any other relation raises
                            // ClassCastException, which the catch below turns into the end of the
                            // loop.
                            EEZGroupMembershipRelation relation = (EEZGroupMembershipRelation)ivGroupMemberList.get(j);
                            EEZResourceKey sourceKey = (EEZResourceKey)(Object)relation.getSourceKey();
                            // Only relations whose source key equals this group's key count, and
                            // only targets of class IBM.ResourceGroup are added, as bare keys with
                            // no properties.
                            if (sourceKey.equals(res.resourceKey())) {
                                EEZResourceKey targetKey = (EEZResourceKey)(Object)relation.getTargetKey();
                                if (targetKey.getResourceClass() != null && targetKey.getResourceClass().equals("IBM.ResourceGroup")) {
                                    // do not want properties from member groups
                                    EEZResource memberGroup = new EEZResource(targetKey);
                                    trace(methodName, "trying to add (by rel):" + memberGroup);
                                    // if key is not already in the list
                                    if (!isKeyContained(members,memberGroup)) {
                                        trace(methodName, "adding:" + memberGroup);
                                        members.add(memberGroup);
                                    }
                                }
                            }
                        }                      
                        ivBuilder.handleResourceGroups(res,members);
                    }
                } 
           }                    
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS, methodName, returnError);
        return returnError;
    }

    /**
     * Linear scan comparing resourceKey with equals, so each check costs the current size of the
     * list. It returns true on the first equal key, and false for an empty list.
     */
    private boolean isKeyContained(Vector members, EEZResource newMember) {
        String methodName = "isKeyContained";
        EEZResourceKey inputKey = newMember.resourceKey();
        trace(methodName, "input key:" + inputKey);
        Iterator iter = members.iterator();
        EEZResource currentObject;
        while (iter.hasNext()) {
            currentObject = (EEZResource)iter.next();
            trace(methodName,"checking key:" + currentObject.resourceKey());
            if (currentObject.resourceKey().equals(inputKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the builder for control information. Any exception is dropped without logging, and
     * returnError stays null.
     */
    private SAMPolicyError handleControlInformation() {
        final String methodName = "handleControlInformation";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering(THISCLASS,methodName);

        // Control information
        try {
            ivBuilder.createControlInformation();
        } catch (Exception e) {
        }

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting(THISCLASS,methodName, returnError);
        return returnError;
    }
    
    /**
     * Builds a new list without the null entries. Resources with a null or empty domain name get
     * ivDomainName set on the object itself, so the change is seen wherever that resource is
     * referenced. Example: entries a with an empty domain, null, and b with domain D become a with
     * ivDomainName and b with D.
     */
    private EEZResourceList prepareResources(EEZResourceList list) {
        EEZResourceList newList = new EEZResourceList();
        for (int i=0;i<list.size();i++) {
            EEZResource resource = (EEZResource)list.get(i);
            if (resource != null) {
                String domainName = resource.getDomainName();
                if (domainName == null || domainName.equals("")) {
                    resource.setDomainName(ivDomainName);
                }
                newList.add(resource);
            } 
        }
        return newList;
    }
    
    /**
     * Returns the errors collected so far; the list is empty
     * if no error occurred.
     */
    public SAMPolicyErrorList getErrorList() {
        // initMembers replaces this list during save, so a reference obtained before save does not
        // see that run's errors; fetch it after save returns.
        return ivErrorList;
    }

    /**
     * Does some logging 
     * @param callingMethod
     * @param content
     */
    void log(String callingMethod, String content) {
        // Writes at FINE when FINER logging is enabled, and separately prints to standard output
        // whenever SAMOperationBackend.VERBOSE is set.
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.fine(THISCLASS, callingMethod, content);

        if (SAMOperationBackend.VERBOSE)
            System.out.println(THISCLASS+"."+callingMethod+" : "+content);
    }
    
    /**
     * Works like log but prints under SAMOperationBackend.TRACE; handleResourceGroups and
     * isKeyContained use it for member matching detail.
     */
    private void trace(String callingMethod, String content) {
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.fine(THISCLASS, callingMethod, content);

        if (SAMOperationBackend.TRACE)
            System.out.println(THISCLASS+"."+callingMethod+" : "+content);
    }   
    
}
