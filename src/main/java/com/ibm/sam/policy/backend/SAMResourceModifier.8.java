package com.ibm.sam.policy.backend;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.resources.SAMPolicyConsumer;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyIBMTieBreaker;
import com.ibm.sam.policy.resources.SAMPolicyNodeInfo;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * This class contains the code to modify EEZ policy resources and
 * their corresponding RMC resources.
 * 
 */
public class SAMResourceModifier
{
    /**
     * These fields must be set before any method here runs. ivLogger and ivHandler are used
     * without null checks.
     */
    private SAMRMCClient          ivRMCClient  = null;
    private EEZLogger             ivLogger     = null;
    private SAMPolicyUtil         ivPolicyUtil = null;
    private EEZMessageHandler     ivHandler    = null;

    // **********************************************************************
    // ***---***
    // * Change attributes of an IBM.Equivalency resource
    // ***---***
    // **********************************************************************

    protected SAMPolicyError changeEquivalency(EEZResource res)
    {
        String methodName = "changeEquivalency";
        SAMPolicyError returnError = null;

        // Parameters are built only when FINER is enabled, to avoid creating the array for every
        // call.
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering(
                "SAMResourceModifier", "changeEquivalency",
                new Object[]
                { res });

        SAMPolicyEquivalency equivalency = (SAMPolicyEquivalency)res;
        String resourceName = trimQuotes(equivalency.getResourceName());
        // Set defaults ("no change") for the actual change
        String memberClassName = "##STG-NO-CHG##";
        RMCResId[] arMembership = null;
        String staticSelectString = "##STG-NO-CHG##";
        String dynamicSelectString = "##STG-NO-CHG##";
        int minimumNecessary = -2;
        int selectPolicy = -2;

        // get information from the equivalency
        String stringMemberClass = equivalency.getMemberClass();
        // The empty statement means "not modified": the marker value stays in place.
        if (stringMemberClass == null || stringMemberClass.equals("")) ; // not
                                                                            // modified
                                                                            // -
                                                                            // nothing
        else
            memberClassName = trimQuotes(stringMemberClass);

        String stringStaticSelectString = equivalency
                .getStaticSelectString();
        if (stringStaticSelectString == null
                || stringStaticSelectString.equals("")) ;
        else
            staticSelectString = trimQuotes(stringStaticSelectString);

        String stringDynamicSelectString = equivalency
                .getDynamicSelectString();
        if (stringDynamicSelectString == null
                || stringDynamicSelectString.equals("")) ;
        else
            dynamicSelectString = trimQuotes(stringDynamicSelectString);

        String stringMinimumNecessary = equivalency.getMinimumNecessary();
        // A non-numeric value throws NumberFormatException from Integer. This happens outside any
        // try block here, so the exception leaves the method before any RMC call.
        if (stringMinimumNecessary == null
                || stringMinimumNecessary.equals("")) ;
        else minimumNecessary = (new Integer(stringMinimumNecessary))
                .intValue();
        String stringSelectPolicy = equivalency.getSelectFromPolicy();
        if (stringSelectPolicy == null || stringSelectPolicy.equals("")) ;
        else selectPolicy = indexFromText(cvPolicyMap,
                stringSelectPolicy);

        // get membership
        int size = 0;
        EEZResourceKeyList list = equivalency.getMemberList();
        if (list != null) size = list.size();
        // A null member list gives an empty array, not null, so the membership is always passed on
        // to the RMC call.
        arMembership = new RMCResId[size];
        for (int i = 0; i < size; i++)
        {
            EEZResourceKey refKey = (EEZResourceKey)list.get(i);
            EEZPolicyResourceReference reference = 
                ivPolicyUtil.getResourceReference(refKey.getResourceName());
            EEZResourceKey key = null;
            
            // A resolved reference supplies the real key. That key object is changed in place: its
            // quotes are trimmed and its domain is replaced by the automation domain. An
            // unresolved name is used with its original key unchanged.
            if (reference != null)
            {
                key = reference.getReferencedResourceKey();
                // Trim the quotes from the keys retrieved from the reference.
                key.setResourceClass(trimQuotes(key.getResourceClass()));
                key.setNodeName(trimQuotes(key.getNodeName()));
                key.setResourceName(trimQuotes(key.getResourceName()));
                key.setDomainName(ivPolicyUtil.getAutomationDomainName());
            }
            else
                key = refKey;
            
            // A null key leaves arMembership[i] null and does not abort the loop.
            if (key != null)
            {
                RMCResId id = null;
                try
                {
                    id = getResourceIdFromKey(key);
                }
                catch (EEZAdapterException exc)
                {
                    returnError = new SAMPolicyError();

                    // The stack trace goes both to standard error and to the logger.
                    exc.printStackTrace();
                    ivLogger.exception(
                                    "SAMResourceModifier", "changeEquivalency",
                                    exc);
                    EEZMessage message = ivHandler.getEEZMessage(
                            "SAMP0056E",
                            new String[]
                            { "SAMResourceModifier",
                                    "changeEquivalency",
                                    res.getResourceName(), key.getResourceName(),
                                    exc.toString() });
                    returnError.setEEZMessage(message);
                }
                if (id == null)
                {
                    returnError = new SAMPolicyError();
                    EEZMessage message = ivHandler.getEEZMessage(
                            "SAMP0056E",
                            new String[]
                            { "SAMResourceModifier",
                                    "changeEquivalency",
                                    res.getResourceName(), key.getResourceName(),
                                    null });
                    returnError.setEEZMessage(message);
                }
                // The first member whose id cannot be resolved aborts the whole change before any
                // RMC call is made. The returned error names both the equivalency and that member.
                if (returnError != null)
                {
                    if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger
                            .exiting("SAMResourceModifier",
                                    "changeEquivalency", returnError);
                    return returnError;
                }
                // id is always non-null at this point, because a null id has already returned
                // above.
                if (id != null) arMembership[i] = id;
            }
        }

        // if both the membership list and other attributes changed, the
        // other attributes are changed in a first call without membership
        // and the membership is changed in a second call.
        boolean changeTwice = false; // do 2 change-calls
        RMCResId[] saveArMembership = arMembership; // save the current
        // When both the member list and other attributes changed, the first call passes a null
        // membership and the saved array is restored for the second call. With only one kind of
        // change, a single call carries everything.
        if (equivalency.isMemberListChanged()
                && equivalency.isSomeAttributeChanged())
        {
            arMembership = null;
            changeTwice = true;
        }

        // Change the resource
        String changeResourceName = "##STG-NO-CHG##";
        RMCResId resId = null;
        
        try
        {
            // get the resource Id
            resId = getResourceIdFromKey(res.resourceKey());

            trace(methodName,
                    "Trying to change Equivalency: \n\n resourceName: "
                            + changeResourceName + "\n memberClassName: "
                            + memberClassName + "\n arMembership: "
                            + arraytoString(arMembership)
                            + "\n staticSelectString: " + staticSelectString
                            + "\n dynamicSelectString: "
                            + dynamicSelectString + "\n minimumNecessary: "
                            + minimumNecessary + "\n selectPolicy: "
                            + selectPolicy);

            // change the resource
            boolean changedSuccessfully = ivRMCClient.changeIBMEquivalency(
                    resId, changeResourceName, memberClassName, arMembership,
                    staticSelectString, dynamicSelectString, minimumNecessary,
                    selectPolicy);

            // A false result returns at once. On the two-call path, a failure in the second call
            // leaves the attribute changes from the first call in place.
            if (changedSuccessfully == false)
                return returnChangeFailure(
                        "- Could not change resource "
                                + resourceName
                                + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well",
                        methodName);

            log(methodName, "Changed: " + equivalency.resourceKey());
        }
        catch (Exception exc)
        {
            // Any exception, including one from the id lookup, is reported as a modification
            // failure of this equivalency.
            return returnModificationFailure(resourceName, methodName, exc);
        }

         if (changeTwice) // still have to change membership
         {
             // Slow down to sync with RMC: wait for the change to be complete
             SAMFLAExtension.wait(1500);
           
             log(methodName, "second change-call... ");
      
             // The second call resends the same attribute values as the first, not the no-change
             // markers, so those attributes are written twice; only the membership differs between
             // the two calls.
             arMembership = saveArMembership; // restore; the first change was
                                     // done without membership
             try
             {
                 trace(methodName,
                         "Trying to change Equivalency: \n\n resourceName: "
                                 + changeResourceName + "\n memberClassName: "
                                 + memberClassName + "\n arMembership: "
                                 + arraytoString(arMembership)
                                 + "\n staticSelectString: "
                                 + staticSelectString
                                 + "\n dynamicSelectString: "
                                 + dynamicSelectString + "\n minimumNecessary: "
                                 + minimumNecessary + "\n selectPolicy: "
                                 + selectPolicy);

                 // change the resource
                 boolean changedSuccessfully = ivRMCClient.changeIBMEquivalency(
                                 resId, changeResourceName, memberClassName,
                                 arMembership, staticSelectString,
                                 dynamicSelectString, minimumNecessary,
                                 selectPolicy);

                 if (changedSuccessfully == false)
                     return returnChangeFailure(
                             "- Could not change resource "
                                     + resourceName
                                     + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well",
                             methodName);

                 log(methodName, "Changed: " + equivalency.resourceKey());
             }
             catch (Exception exc)
             {
                 return returnModificationFailure(resourceName, methodName, exc);
             }
        }
        
        // Subscribe the consumers of the equivalency
        Vector consumers = equivalency.getConsumerlist();
        // Subscriptions are made only after the equivalency change succeeded. A subscribe failure
        // returns immediately, so the remaining consumers are skipped and the change is not
        // undone.
        if (consumers != null)
        {
            int consumersize = consumers.size();
            for (int i = 0; i < consumersize; i++)
            {
                SAMPolicyConsumer current_consumer = (SAMPolicyConsumer)consumers
                        .elementAt(i);

                // Set defaults ("no change") for the subscription
                RMCResId[] arResIds = new RMCResId[0];
                String consumer = "##STG-NO-CHG##";
                int family = -2;
                int filter = -2;
                // Always true here, so every call requests a subscription and never cancels one.
                boolean setSubscription = true; // set subscriptions

                // only if we have the resource id of the resource
                if (resId != null)
                {
                    arResIds = new RMCResId[1];
                    arResIds[0] = resId;

                    // get information from the consumer
                    String stringConsumer = current_consumer.getName();
                    if (stringConsumer == null || stringConsumer.equals("")) ;
                    else consumer = stringConsumer;

                    // family and filter are parsed outside the try block, so a non-numeric value
                    // throws NumberFormatException out of the method instead of producing
                    // SAMP0064E.
                    String stringFamily = current_consumer.getFamily();
                    if (stringFamily == null || stringFamily.equals("")) ;
                    else family = (new Integer(stringFamily)).intValue();

                    String stringFilter = current_consumer.getFilter();
                    if (stringFilter == null || stringFilter.equals("")) ;
                    else filter = (new Integer(stringFilter)).intValue();

                    // Create the subscription
                    try
                    {
                        trace(methodName,
                                "Trying to subscribe: \n ArResId[]: "
                                        + arraytoString(arResIds)
                                        + "\n consumer: " + consumer
                                        + "\n family: " + family + "\n filter: "
                                        + filter + "\n setSubscription: "
                                        + setSubscription);

                        ivRMCClient.requestSubscribe(arResIds, consumer,
                                family, filter, setSubscription);

                    }
                    catch (Exception exc)
                    {
                        returnError = new SAMPolicyError();
                        exc.printStackTrace();
                        ivLogger.exception(
                                        "SAMResourceModifier",
                                        "changeEquivalency", exc);
                        EEZMessage message = ivHandler.getEEZMessage(
                                "SAMP0064E",
                                new String[]
                                { "SAMResourceModifier", "changeEquivalency",
                                        equivalency.getResourceName(), consumer,
                                        exc.toString() });
                        returnError.setEEZMessage(message);
                        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger
                                .exiting(
                                        "SAMResourceModifier",
                                        "changeEquivalency", returnError);
                        return returnError;
                    }

                }
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting("SAMResourceModifier",
                    "changeEquivalency", returnError);

        // null means every step succeeded.
        return returnError;
    }

    
    // **********************************************************************
    // ***---***
    // * Create or update an IBM.TieBreaker definition.
    // ***---***
    // **********************************************************************


    protected SAMPolicyError handleIBMTieBreaker(EEZResource res)
    {
        String methodName = "handleIBMTieBreaker";
        SAMPolicyError returnError = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger
                .entering("SAMResourceModifier",
                        "handleIBMTieBreaker", new Object[]
                        { res });

        SAMPolicyIBMTieBreaker breaker = (SAMPolicyIBMTieBreaker)res;
        String resourceName = trimQuotes(breaker.getResourceName());

        // Set defaults for actual creation
        boolean updateTieBreaker = false;
        
        // Fail and Operator get only an extra trace line here. Whether to update or define depends
        // solely on whether the resource id lookup finds the tie-breaker.
        if (resourceName.equals("Fail") ||
            resourceName.equals("Operator"))
        {
            trace(methodName, "updating Tie-Breaker: " + resourceName);
        }

        String type = "##STG-NO-CHG##";       
        String deviceInfo = "##STG-NO-CHG##";
        String reprobeData = "##STG-NO-CHG##";
        String[][] nodeInfos = new String[0][0];
        int releaseRetryPeriod = -2;
        int heartbeatPeriod = -2;
        int preReserveWaitTime = -2;
        int postReserveWaitTime = -2;
        String activePeerDomain = "##STG-NO-CHG##";
        boolean active = false;
        
        // get the values
        String stringType = breaker.getType();        
        if (stringType == null || stringType.equals("")) ;
        else
            type = trimQuotes(stringType);
        
        String stringDeviceInfo = breaker.getDeviceInfo();        
        if (stringDeviceInfo == null || stringDeviceInfo.equals("")) ;
        else
            deviceInfo = trimQuotes(stringDeviceInfo);
        
        String stringReprobeData = breaker.getReprobeData();        
        if (stringReprobeData == null || stringReprobeData.equals("")) ;
        else
            reprobeData = trimQuotes(stringReprobeData);
        
        String stringReleaseRetryPeriod = breaker.getReleaseRetryPeriod();        
        if (stringReleaseRetryPeriod == null || stringReleaseRetryPeriod.equals("")) ;
        else
            releaseRetryPeriod = (new Integer(stringReleaseRetryPeriod)).intValue();
           
        String stringHeartbeatPeriod = breaker.getHeartbeatPeriod();        
        if (stringHeartbeatPeriod == null || stringHeartbeatPeriod.equals("")) ;
        else
            heartbeatPeriod = (new Integer(stringHeartbeatPeriod)).intValue();
        
        String stringPreReserveWaitTime = breaker.getPreReserveWaitTime();        
        if (stringPreReserveWaitTime == null || stringPreReserveWaitTime.equals("")) ;
        else
            preReserveWaitTime = (new Integer(stringPreReserveWaitTime)).intValue();
        
        String stringPostReserveWaitTime = breaker.getPostReserveWaitTime();        
        if (stringPostReserveWaitTime == null || stringPostReserveWaitTime.equals("")) ;
        else
            postReserveWaitTime = (new Integer(stringPostReserveWaitTime)).intValue();
        
        Vector nodes = breaker.getNodeInfoList();
        if (nodes != null)
        {
            int size = nodes.size();
            
            // Each row is a [node, info] pair; for example, three node entries give a
            // String[3][2]. Without a node list, the array stays empty at 0 x 0.
            nodeInfos = new String[size][2];
                        
            for (int i = 0; i < size; i++)
            {
                SAMPolicyNodeInfo info = (SAMPolicyNodeInfo)nodes.elementAt(i);
                
                String[] nodeInfo = new String[2];
                nodeInfo[0] = info.getNode();
                nodeInfo[1] = info.getInfo();
                
                nodeInfos[i] = nodeInfo;
            }
        }

        // Trace lines are written as "[i][j] = value"; for example, "[1][0] = n2" is the node of
        // the second entry.
        for (int i = 0; i < nodeInfos.length; i++)
        {
            String[] inner = nodeInfos[i];
            for (int j = 0; j < inner.length; j++)
            {
                trace(methodName, "[" + i + "][" + j + "] = " + nodeInfos[i][j]);
            }
        }
        
        String stringActive = breaker.getActive();        
        // Only a value accepted by stringProperlySet is used. Boolean.valueOf gives true only for
        // "true" in any letter case, so any other value leaves active false.
        if (stringProperlySet(stringActive))
            active = (Boolean.valueOf(stringActive)).booleanValue();
        
        RMCResId breakerId = null;
        // Check whether the resource exists already
        try
        {
            // get the resource Id
            breakerId = getResourceIdFromKey(breaker.resourceKey());
            
            if (breakerId != null)
            {
                updateTieBreaker = true;
                trace(methodName, "TieBreaker: " + resourceName + " does exist already");
            }
        }
        catch (EEZAdapterException exc)
        {
            returnError = new SAMPolicyError();
            exc.printStackTrace();
            ivLogger.exception("SAMResourceModifier",
                            methodName, exc);
            EEZMessage message = ivHandler.getEEZMessage(
                    "SAMP0061E", new String[]
                    { "SAMResourceModifier", methodName,
                            res.getResourceName(), exc.toString() });
            returnError.setEEZMessage(message);
        }
        
        if (updateTieBreaker)
        {
            // Get 'current' active tie-breaker so we can set it back if the change fails
            String currentActive;
            
            try
            {
                // The currently active tie-breaker is read before any change so it can be restored
                // if the update fails. If it cannot be read, nothing is changed.
                currentActive = getActiveTieBreaker();
            }
            catch (RemoteException e)
            {
                returnError = new SAMPolicyError();
                ivLogger.exception("SAMResourceModifier",
                        methodName, e);
                EEZMessage message = ivHandler.getEEZMessage(
                        "SAMP0062E", new String[]
                        { "SAMResourceModifier", methodName,
                                e.toString() });
                returnError.setEEZMessage(message);
                if (ivLogger.isLoggable(EEZLevel.FINER))
                {
                    ivLogger.exiting("SAMResourceModifier",
                                     methodName, returnError);
                }
                return returnError;
            }

            // If we're changing the current active tie-breaker, we have to
            // temporarily set another one active.  We'll set it to
            // Fail if we're going to change Operator.  If we change anything else
            // set the active one to Operator
            if (resourceName.equals(currentActive))
            {
                if (resourceName.equals("Operator"))
                    returnError = setTieBreakerActive("Fail");
                else
                    returnError = setTieBreakerActive("Operator");
            }
            
            try
            {
                trace(
                        methodName,
                        "Trying to update Tie Breaker: \n\n resourceName: "
                                + "##STG-NO-CHG##" + "\n (resId: " + breakerId + ")"
                                + "\n type: " + type
                                + "\n deviceInfo: " + deviceInfo
                                + "\n reprobeDate: " + reprobeData
                                + "\n nodesInfo" + nodeInfos
                                + "\n releaseRetryPeriod: " + releaseRetryPeriod
                                + "\n heartBeatPeriod: " + heartbeatPeriod
                                + "\n preReserveWaitTime: " + preReserveWaitTime
                                + "\n postReserveWaitTime: " + postReserveWaitTime
                                + "\n activePeerDomain: " + activePeerDomain
                                + "\n active: " + false);
                
                // type is not passed on update. The name is passed as the no-change marker,
                // activePeerDomain is always the no-change marker, and active is forced to false.
                boolean success = ivRMCClient.changeIBMTieBreaker(breakerId,
                                                                  "##STG-NO-CHG##",
                                                                  deviceInfo,
                                                                  reprobeData,
                                                                  nodeInfos,
                                                                  releaseRetryPeriod,
                                                                  heartbeatPeriod,
                                                                  preReserveWaitTime,
                                                                  postReserveWaitTime,
                                                                  activePeerDomain,
                                                                  false);
                // On failure the previously active tie-breaker is set back. The result of that
                // restore is not checked, and the modification failure is returned either way.
                if (!success)
                {
                    setTieBreakerActive(currentActive);
                    return returnModificationFailure(
                                             res.getResourceName(), 
                                             methodName);
                }

                log(methodName, "Changed: " + breaker + " successful: " + success);
            }
            catch (Exception exc)
            {
                setTieBreakerActive(currentActive);
                return returnModificationFailure("IBM.TieBreaker",
                                                 methodName, exc);
            }
            
            // The resource is always changed with active = false; set it
            // active only when it is explicitly requested.
            if (active)
            {
                trace(methodName, "set the active tiebreaker: "
                        + breaker.getResourceName());
                // The update and the restore have already finished, so a failure here is only
                // reported through the return value.
                returnError = setTieBreakerActive(resourceName);
            }
        }
        else
        {
            try
            {        
                trace(
                        methodName,
                        "Trying to define Tie Breaker: \n\n resourceName: "
                                + resourceName
                                + "\n type: " + type
                                + "\n deviceInfo: " + deviceInfo
                                + "\n reprobeDate: " + reprobeData
                                + "\n nodesInfo" + nodeInfos
                                + "\n releaseRetryPeriod: " + releaseRetryPeriod
                                + "\n heartBeatPeriod: " + heartbeatPeriod
                                + "\n preReserveWaitTime: " + preReserveWaitTime
                                + "\n postReserveWaitTime: " + postReserveWaitTime
                                + "\n activePeerDomain: " + activePeerDomain
                                + "\n active: " + active);
                
                // The tie-breaker is always defined inactive, even when active is requested.
                // Activation is a separate call made after creation succeeds.
                RMCResource rmcRes = ivRMCClient.defineIBMTieBreaker(resourceName,
                                                                     type,
                                                                     deviceInfo,
                                                                     reprobeData,
                                                                     nodeInfos,
                                                                     releaseRetryPeriod,
                                                                     heartbeatPeriod,
                                                                     preReserveWaitTime,
                                                                     postReserveWaitTime,
                                                                     activePeerDomain,
                                                                     false);
                if (rmcRes == null)
                {
                    return returnCreationFailure(breaker, methodName);
                }
                
                log(methodName, "Created: " + breaker.resourceKey() + "RMC: " + rmcRes);
            }
            catch (Exception exc)
            {
                return returnCreationFailure(breaker, methodName, exc);
            }
            
            // If active is explicitly specified as true then we
            // set this tie-breaker active
            if (active)      
                returnError = setTieBreakerActive(resourceName);
        }
        
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting("SAMResourceModifier",
                    "handleIBMTieBreaker", returnError);
    
        // null means success. An error from a lookup or from activation can still be returned
        // after the resource was already created or changed.
        return returnError;
    }
}
