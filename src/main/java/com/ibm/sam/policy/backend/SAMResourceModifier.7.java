package com.ibm.sam.policy.backend;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.resources.SAMPolicyConstituentResource;
import com.ibm.sam.policy.resources.SAMPolicyMoveGroup;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;

/**
 * Class to modify (create or change) resources in RSCT:
 *
 * The modification is based on the EEZResource objects as input data for the
 * modification process.
 */
public class SAMResourceModifier
{
    private SAMRMCClient ivRMCClient = null;
    private EEZLogger ivLogger = null;
    private SAMPolicyUtil ivPolicyUtil = null;
    private EEZMessageHandler ivHandler = null;

    /**
     * Changes the mandatory flag and select-from-policy choice of each listed member of the group
     * in RSCT. Returns null on success, and also when memberList is null. It stops at the first
     * member that fails, and members already changed stay changed.
     */
    private SAMPolicyError changeGroupMembers(EEZResourceList memberList, EEZResource group)
    {
        String ivMethodName = "changeGroupMembers";
        SAMPolicyError retval = null;

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering("SAMResourceModifier", ivMethodName, new Object[] {memberList});
        }

        if(memberList == null) // no members given
        {
            if(ivLogger.isLoggable(EEZLevel.FINER)) {
                ivLogger.exiting("SAMResourceModifier", ivMethodName, retval);
            }
            return retval;
        }

        String groupname = trimQuotes(group.getResourceName());

        EEZResourceKey tempkey;

        boolean mandatory;
        int choice;
        String value;

        String domainName = ivPolicyUtil.getAutomationDomainName();

        for(int i = 0;i < memberList.size(); i++)
        {
            SAMPolicyResourceGroupMember currentMember = (SAMPolicyResourceGroupMember) memberList.
                                                         get(i);

            // Mandatory defaults to true when the member gives no value. Any other given value
            // than exactly "true" yields false, so "TRUE" and "yes" both give false.
            mandatory = true;
            value = currentMember.getMandatory();

            if((value != null) && (value.equals("") == false))
            {
                mandatory = value.equals("true");
            }

            // -2 is kept when the member names no select-from-policy value, and it is passed on to
            // the RMC client as is.
            choice = -2;
            value = currentMember.getSelectFromPolicy();

            if((value != null) && (value.equals("") == false))
            {
                choice = indexFromText(cvPolicyMap, value);
            }

            // The member's own key is modified, because the automation domain name is written into
            // it. A member that has a resource reference is replaced by the referenced key, so the
            // change is made on the referenced resource.
            tempkey = currentMember.getMember();
            tempkey.setDomainName(domainName);
            EEZPolicyResourceReference reference = ivPolicyUtil.getResourceReference(tempkey.
                getResourceName());

            if(reference != null) {
                tempkey = reference.getReferencedResourceKey();
            }

            SAMFLAExtension.wait(500);
            RMCResId tempid = null;

            // A lookup exception or a null id ends the method with a SAMP0054E error that names
            // the group and the member.
            try {
                tempid = getResourceIdFromKey(tempkey);
            }
            catch(EEZAdapterException eeze) {
                retval = new SAMPolicyError();
                ivLogger.exception("SAMResourceModifier", ivMethodName, eeze);
                EEZMessage message = ivHandler.getEEZMessage("SAMP0054E", new String[] {"SAMResourceModifier", ivMethodName, group.getResourceName(), tempkey.getResourceName(), eeze.toString()});
                retval.setEEZMessage(message);
            }
            if(tempid == null)
            {
                retval = new SAMPolicyError();
                EEZMessage message = ivHandler.getEEZMessage("SAMP0054E", new String[] {"SAMResourceModifier", ivMethodName, group.getResourceName(), tempkey.getResourceName(), null});
                retval.setEEZMessage(message);
            }

            if(retval != null)
            {
                if(ivLogger.isLoggable(EEZLevel.FINER)) {
                    ivLogger.exiting("SAMResourceModifier", ivMethodName, retval);
                }
                return retval;
            }

            try {
                if(tempid != null)
                {
                    trace(ivMethodName, new StringBuffer("Trying to change RG member: \n id: ").
                          append(tempid).append("\n mandatory: ").append(mandatory).
                          append("\n groupName: ").append(groupname).append("\n selectFromPolicy: ").
                          append(choice).toString());
                    trace(ivMethodName, new StringBuffer(String.valueOf(i)).append(".: ").append(tempkey).
                          append("mandatory: ").append(mandatory).append(" groupName: ").
                          append(groupname).toString());

                    // now do it:

                    boolean changedSuccessfully = ivRMCClient.changeGroupMember(tempid, mandatory,
                        choice);

                    if(changedSuccessfully)
                    {
                        log(ivMethodName, new StringBuffer("Changed: ").append(currentMember).toString());
                    }
                    else
                    {
                        // A false result from the RMC client returns a change failure at once, so
                        // later members are not changed.
                        return returnChangeFailure("- Could not change resource " + groupname + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well",
                                                   ivMethodName);
                    }
                }
            }

            catch(Exception e) {
                // Any exception during the change is returned as a modification failure for the
                // group, and later members are not processed.
                return returnModificationFailure(groupname, ivMethodName, e);
            }
        }

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting("SAMResourceModifier", ivMethodName, retval);
        }
        return retval;
    }

    /**
     * Modify a dynamic move group
     *
     * @param res resource to define in the dedicated rscts
     * @return SAMPolicyError or null if no error occured
     */
    protected SAMPolicyError changeMoveGroup(EEZResource res)
    {
        String ivMethodName = "changeMoveGroup";
        SAMPolicyError retval = null;

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering("SAMResourceModifier", ivMethodName, new Object[] {res});
        }

        // Throws ClassCastException when res is not a SAMPolicyMoveGroup.
        SAMPolicyMoveGroup moveRes = (SAMPolicyMoveGroup) res;
        String resourceClass;
        EEZResourceKey attrKey;
        EEZResourceKeyList memberList;
        int attrListSize = 0;

        // get rid of quotes
        resourceClass = trimQuotes(moveRes.getResourceClass());
        // Member node names become properties node0, node1, ... in member order. For example,
        // members on nodes n1 and n2 give node0=n1 and node1=n2. The same list is attached to
        // every resource changed below.
        EEZPropertyList attrList = new EEZPropertyList();

        // first check for a list of real members
        memberList = moveRes.getMemberList();
        if (memberList != null ) {
            attrListSize = memberList.size();
            for (int i=0; i < attrListSize; i++) {
                EEZResourceKey memKey = (EEZResourceKey) memberList.get(i);
                String memName = memKey.getNodeName();
                EEZProperty attr = new EEZProperty(new StringBuffer("node").append(i).toString(),
                        memName);
                attrList.add(attr);
            }
        }
        // now process the real attribute class
        attrKey = moveRes.getClassAttributesReference();
        // With a non-empty class attributes reference, the move group's own node is changed first
        // with flag 1. After that, each constituent with its own reference is changed with flag 0.
        if (attrKey != null && !attrKey.getResourceName().equals("")) {
            String attrOwner = res.getNodeName();
            SAMPolicyResource attrRes = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(), attrOwner,
                                                                res.getResourceName(),
                                                                res.getResourceClass(),
                                                                attrKey);
            attrRes.setProperties(attrList);
            // allow the real resource processing to take over
            if (resourceClass.equals("IBM.Application")) {
                retval = changeApplicationResource(attrRes, 1);
            }
            else if (resourceClass.equals("IBM.Test")) {
                retval = changeTestResource(attrRes, 1);
            }
            else if (resourceClass.equals("IBM.ServiceIP")) {
                retval = changeServiceIP(attrRes, 1);
            }
            else if (resourceClass.equals("IBM.AgFileSystem")) {
                retval = changeFileSystemResource(attrRes, 1);
            }
            // now iterate on the memberList by calling the change method
            if (memberList != null ) {
                for (int i=0; i < memberList.size(); i++) {
                    // break on first error
                    if (retval != null) {
                        trace(ivMethodName, "error occurred - can't continue");
                        break;
                    }
                    EEZResourceKey aKey = (EEZResourceKey) memberList.get(i);
                    SAMPolicyConstituentResource aConstRes =
                            (SAMPolicyConstituentResource) ivPolicyUtil.getResourceFromKey(aKey);
                    // only constituents with a class attributes reference are changed
                    if (aConstRes != null && aConstRes.getClassAttributesReference() != null) {
                        String memberName = aConstRes.getNodeName();
                        attrRes = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(), memberName,
                                            res.getResourceName(),
                                            res.getResourceClass(),
                                            aConstRes.getClassAttributesReference());
                        attrRes.setProperties(attrList);
                        if (resourceClass.equals("IBM.Application")) {
                            retval = changeApplicationResource(attrRes, 0);
                        }
                        else if (resourceClass.equals("IBM.Test")) {
                            retval = changeTestResource(attrRes, 0);
                        }
                        else if (resourceClass.equals("IBM.ServiceIP")) {
                            retval = changeServiceIP(attrRes, 0);
                        }
                        else if (resourceClass.equals("IBM.AgFileSystem")) {
                            retval = changeFileSystemResource(attrRes, 0);
                        }
                    }
                }
            }
        }
        else if (memberList != null) { // no attr key, but there is a real member
            // if there is no attribute reference, then the first member is the one to modify
            trace(ivMethodName, "no ClassAttributesReference found in MoveGroup");
            // Without a reference, the first qualifying constituent is changed with flag 1, but
            // under the move group's own node name. Each later one uses its own node name with
            // flag 0. If memberList is null too, nothing is changed and null is returned.
            boolean isAttrMember = false;
            String memberName = res.getNodeName();
            for (int i=0; i < memberList.size(); i++) {
                // break on first error
                if (retval != null) {
                    trace(ivMethodName, "error occurred - can't continue");
                    break;
                }
                EEZResourceKey aKey = (EEZResourceKey) memberList.get(i);
                SAMPolicyConstituentResource aConstRes =
                        (SAMPolicyConstituentResource) ivPolicyUtil.getResourceFromKey(aKey);
                if (aConstRes != null && aConstRes.getClassAttributesReference() != null) {
                    // get the name from the constituent
                    if (isAttrMember) {
                        memberName = aConstRes.getNodeName();
                    }
                    SAMPolicyResource attrRes = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(), memberName,
                            res.getResourceName(),
                            res.getResourceClass(),
                            aConstRes.getClassAttributesReference());
                    attrRes.setProperties(attrList);
                    // allow the real resource processing to take over
                    //   but switch flag after first occurance
                    if (!isAttrMember) {
                        if (resourceClass.equals("IBM.Application")) {
                            retval = changeApplicationResource(attrRes, 1);
                        }
                        else if (resourceClass.equals("IBM.Test")) {
                            retval = changeTestResource(attrRes, 1);
                        }
                        else if (resourceClass.equals("IBM.ServiceIP")) {
                            retval = changeServiceIP(attrRes, 1);
                        }
                        else if (resourceClass.equals("IBM.AgFileSystem")) {
                            retval = changeFileSystemResource(attrRes, 1);
                        }
                        isAttrMember = true;
                    }
                    // continue with the remaining members
                    else {
                        if (resourceClass.equals("IBM.Application")) {
                            retval = changeApplicationResource(attrRes, 0);
                        }
                        else if (resourceClass.equals("IBM.Test")) {
                            retval = changeTestResource(attrRes, 0);
                        }
                        else if (resourceClass.equals("IBM.ServiceIP")) {
                            retval = changeServiceIP(attrRes, 0);
                        }
                        else if (resourceClass.equals("IBM.AgFileSystem")) {
                            retval = changeFileSystemResource(attrRes, 0);
                        }
                    }
                }
            }
        }

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting("SAMResourceModifier", ivMethodName, retval);
        }

        return retval;
    }

    /**
     * Modify a relationship resource:
     *
     * @param res resource to define in the dedicated rscts
     * @return SAMPolicyError or null if no error occured!
     */
    protected SAMPolicyError changeRelationship(EEZResource res)
    {
        String ivMethodName = "changeRelationship";
        SAMPolicyError retval = null;

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering("SAMResourceModifier", ivMethodName, new Object[] {res});
        }

        // rel and res are the same object. setSource and setDomainName below modify the caller's
        // relationship and its keys.
        SAMPolicyRelationship rel = (SAMPolicyRelationship) res;

        // First check if source is resource reference, if yes look for the real source:
        EEZResourceKey sourceKey = null;
        String value = null;

        RMCResId rscId = null;
        String name = "";
        // "##STG-NO-CHG##" marks a string field the policy does not give, and it is passed to the
        // RMC client in place of a value. The -2 defaults of type and condition are kept in the
        // same way when those fields are empty.
        String srcSelString = "##STG-NO-CHG##";
        String srcClass = "##STG-NO-CHG##";
        RMCResId[] targets = null;

        String tgtSelString = "##STG-NO-CHG##";
        String tgtClass = "##STG-NO-CHG##";
        int type = -2;
        int cond = -2;

        // always check for a resource ref as the source
        EEZResourceKey tempSource = rel.getSource();
        // Only a source whose name starts with "Resource-Reference" is replaced by its referenced
        // key. A null referenced key leaves the source as it is.
        if((tempSource != null) &&
            ((tempSource.getResourceName()).startsWith("Resource-Reference")))
        {
            EEZPolicyResourceReference reference = ivPolicyUtil.getResourceReference(tempSource.
                getResourceName());
            sourceKey = reference.getReferencedResourceKey();
            if(sourceKey != null) {
                rel.setSource(sourceKey);
            }
        }

        String localName = rel.getResourceName();

        if((localName != null) && (localName.equals("") == false))
        {
            name = trimQuotes(localName);
        }

        value = rel.getSourceClass();
        if((value != null) && (value.equals("") == false))
        {
            srcClass = trimQuotes(value);
        }

        value = rel.getSourceSelectString();
        if((value != null) && (value.equals("") == false))
        {
            srcSelString = trimQuotes(value);
        }

        value = rel.getTargetClass();
        if((value != null) && (value.equals("") == false))
        {
            tgtClass = trimQuotes(value);
        }

        value = rel.getTargetSelectString();
        if((value != null) && (value.equals("") == false))
        {
            tgtSelString = trimQuotes(value);
        }

        value = rel.getType();
        if((value != null) && (value.equals("") == false))
        {
            type = indexFromText(cvRelationMap, value);
        }

        value = rel.getCondition();
        if((value != null) && (value.equals("") == false))
        {
            cond = indexFromText(cvRelationMap, value);
        }

        // without a source select string the source resource itself is resolved
        if(srcSelString.equals("##STG-NO-CHG##"))
        {
            sourceKey = rel.getSource();
            sourceKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
            // ok look for this modified resource id
            try {
                rscId = getResourceIdFromKey(sourceKey);
            }
            catch(EEZAdapterException eeze) {
                retval = new SAMPolicyError();
                eeze.printStackTrace();
                ivLogger.exception("SAMResourceModifier", ivMethodName, eeze);
                EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[] {"SAMResourceModifier", ivMethodName, res.getResourceName(), sourceKey.getResourceName(), eeze.toString()});
                retval.setEEZMessage(message);
            }
            // don't proceed unless I find the source
            if(rscId == null)
            {
                retval = new SAMPolicyError();
                EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[] {"SAMResourceModifier", ivMethodName, res.getResourceName(), sourceKey.getResourceName(), null});
                retval.setEEZMessage(message);
            }
            if(retval != null)
            {
                if(ivLogger.isLoggable(EEZLevel.FINER)) {
                    ivLogger.exiting("SAMResourceModifier", ivMethodName, retval);
                }
                return retval;
            }
        }

        // without a target select string the target resources themselves are resolved
        if(tgtSelString.equals("##STG-NO-CHG##"))
        {
            // get the list of target resources
            EEZResourceKeyList targetkeys = rel.getTarget();
            int tarvariance = targetkeys.size();
            RMCResId tempid;
            EEZResourceKey tempkey;
            targets = new RMCResId[tarvariance];

            for(int i = 0;i < tarvariance; i++)
            {
                tempid = null;
                tempkey = (EEZResourceKey) targetkeys.get(i);
                // set domain name of the target
                tempkey.setDomainName(ivPolicyUtil.getAutomationDomainName());
                // check for resource ref, use the referenced resource instead
                EEZResourceKey tempSource2 = tempkey;
                // A target is also replaced when the stored resource for its key is a resource
                // reference, even if the name lacks the "Resource-Reference" prefix. sourceKey is
                // reused here, so after the loop it no longer holds the source key.
                if((tempSource2 != null) &&
                    ((tempSource2.getResourceName()).startsWith("Resource-Reference") ||
                    ((Object) ivPolicyUtil.getResourceFromKey(tempSource2) instanceof EEZPolicyResourceReference )))
                {
                    EEZPolicyResourceReference reference = ivPolicyUtil.getResourceReference(tempSource2.
                        getResourceName());
                    sourceKey = reference.getReferencedResourceKey();
                    if(sourceKey != null) {
                        tempkey = sourceKey;
                    }
                }
                // ok look for this modified resource id
                try {
                    tempid = getResourceIdFromKey(tempkey);
                }
                catch(EEZAdapterException eeze) {
                    retval = new SAMPolicyError();
                    eeze.printStackTrace();
                    ivLogger.exception("SAMResourceModifier", ivMethodName, eeze);
                    EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[] {"SAMResourceModifier", ivMethodName, res.getResourceName(), tempkey.getResourceName(), eeze.toString()});
                    retval.setEEZMessage(message);
                }
                // don't proceed unless I find the target
                if(tempid == null)
                {
                    retval = new SAMPolicyError();
                    EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[] {"SAMResourceModifier", ivMethodName, res.getResourceName(), tempkey.getResourceName(), null});
                    retval.setEEZMessage(message);
                }
                if(retval != null)
                {
                    if(ivLogger.isLoggable(EEZLevel.FINER)) {
                        ivLogger.exiting("SAMResourceModifier", ivMethodName, retval);
                    }
                    return retval;
                }
                targets[i] = tempid;
            }
        }

        // The change path passes the no-change marker as the name, so an existing relationship
        // keeps its name. Only the create path uses the policy name.
        String reFreshName = "##STG-NO-CHG##";

        try {
            // get the latest from the RSCT domain, it could have been removed:
            RMCResId relId = getResourceIdFromKey(res.resourceKey());
            if(relId == null) { // relationship has been removed --> switch from change to create:
                trace(ivMethodName, "relationship had been removed --> have to perform a create instead...");
                trace(ivMethodName, new StringBuffer( "Trying to create Relationship: \n\n resourceName: ").
                      append(name).append("\n source: ").append(rscId).append("\n sourceClass: ").
                      append(srcClass).append("\n sourceSelectString: ").append(srcSelString).
                      append("\n arTargets: ").append(arraytoString(targets)).
                      append("\n targetClass: ").append(tgtClass).append("\n targetSelectString: ").
                      append(tgtSelString).append("\n relationshipType: ").append(type).
                      append("\n condition: ").append(cond).toString());

                RMCResource res2 = ivRMCClient.defineIBMManagedRelationship(name,rscId,
                                                                            srcClass, srcSelString,
                                                                            targets,tgtClass,
                                                                            tgtSelString, type, cond);
                if(res2 != null)
                  {
                    log(ivMethodName, new StringBuffer("Created: ").append(rel.resourceKey()).append("RMC: ").
                        append(res2).toString());
                  }
                else
                  {
                    return returnCreationFailure(rel, ivMethodName);
                  }
            }
            else {
                trace(ivMethodName, new StringBuffer("Trying to change Relationship: \n\n resourceName: ").
                      append(reFreshName).append("\n source: ").append(rscId).append("\n sourceClass: ").
                      append(srcClass).append("\n sourceSelectString: ").append(srcSelString).
                      append("\n arTargets: ").append(arraytoString(targets)).
                      append("\n targetClass: ").append(tgtClass).append("\n targetSelectString: ").
                      append(tgtSelString).append("\n relationshipType: ").append(type).
                      append("\n condition: ").append(cond).toString());

                boolean changedSuccessfully = ivRMCClient.changeIBMManagedRelationship(relId,
                    reFreshName, rscId, srcClass, srcSelString, targets, tgtClass, tgtSelString, type,
                    cond);

                if(changedSuccessfully)
                {
                    log(ivMethodName, new StringBuffer("Changed: ").append(rel.resourceKey()).toString());
                }
                else
                {
                    return returnChangeFailure("- Could not change resource " + name + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well",
                                               ivMethodName);
                }
            }
        }

        catch(Exception e) {
            // Any exception during the create or the change is reported as a modification failure
            // under the relationship name.
            return returnModificationFailure(name, ivMethodName, e);
        }

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting("SAMResourceModifier", ivMethodName, retval);
        }
        return retval;
    }
}
