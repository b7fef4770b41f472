package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtUint32;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMPolicyIBMApplicationAttributes;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;
import com.ibm.sam.rmci.RMCResourceClass;
import java.util.Vector;

/**
 * Builds RMC attribute changes for IBM.CHARMControl and defines IBM.Application resources. Each
 * public step returns null on success or a SAMPolicyError that carries the message.
 */
public class SAMResourceModifier {

    //
    // this class builds and applies resource changes
    //

    static final String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    private SAMRMCClient ivRMCClient = null;                  // RMC API
    private SAMFLAExtension ivExtension = null;               // FLA Extension for the performed method

    private final static String THISCLASS = "SAMResourceModifier";       // used by logging

    private EEZLogger ivLogger = null;                              // logger
    private SAMPolicyUtil ivPolicyUtil = null;                          // main policy class
    private EEZMessageHandler ivHandler = null;                     // handles our messages


    //******************************************************************************************
    //
    // Parameter         : SAMRMCClient rmcClient
    //                     SAMFLAExtension exten
    // Return code       : ---
    // Function          : Ctor
    //
    //*******************************************************************************************
    public SAMResourceModifier(SAMRMCClient rmcClient, SAMFLAExtension exten) {

        final String METHOD = "ctor";

        ivLogger = SAMPolicyLogger.getLogger();
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{});
        }

        ivHandler = SAMPolicyLogger.getMsgHandler();

        ivRMCClient = rmcClient;
        ivExtension = exten;

        // The policy utility is taken from the extension, so exten must not be null here.
        ivPolicyUtil = exten.getPolicyUtil();

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, METHOD);
        }
    }

    /*******************************************************************************************
        *
        * <<properties>>
        * IBM.CHARMControl
        * Sets the TimeOut, RetryCount and ResourceRestartTimeOut attributes;
        * values that are not set stay unchanged (-2)
         *
        *******************************************************************************************
        */
    protected SAMPolicyError handleControlInformation(EEZResource res) {
        final String METHOD = "handleControlInformation";
        SAMPolicyError error = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{res});
        }
        // Precondition: res must be a SAMPolicyControlInformation, or this cast throws
        // ClassCastException.
        SAMPolicyControlInformation controlInfo = (SAMPolicyControlInformation) res;
        // A value of -2 means "leave unchanged". Only attributes that differ from -2 are sent, so
        // an input that itself parses to -2 is treated the same as an unset one.
        int timeout = -2;
        int retryCount = -2;
        int resourceRestartTimeout = -2;

        String stringTimeout = controlInfo.getTimeout();

        if (stringProperlySet(stringTimeout)) {
            // This parse is outside the try block, so a non-numeric value throws
            // NumberFormatException out of this method instead of becoming a SAMPolicyError.
            timeout = new Integer(stringTimeout).intValue();
        }

        String stringRetryCount = controlInfo.getRetryCount();
        if (stringProperlySet(stringRetryCount)) {
            retryCount = new Integer(stringRetryCount).intValue();
        }

        String stringRestartTimeout = controlInfo.getResourceRestartTimeout();
        if (stringProperlySet(stringRestartTimeout)) {
            resourceRestartTimeout =
                    new Integer(stringRestartTimeout).intValue();
        }

        trace(METHOD, "Changing IBM.CHARMControl to:\n" + "timeout: " +
                ((timeout == -2) ? "no change" :
                        new Integer(timeout).toString())
                + "\n" + "retry count: " +
                ((retryCount == -2) ? "no change" :
                        new Integer(retryCount).toString()) + "\n" +
                "resourceRestartTimeout: " +
                ((resourceRestartTimeout == -2) ? "no change" :
                        new Integer(resourceRestartTimeout).toString()));

        //
        // assemble new property input
        Vector macAttributes = new Vector();
        if (timeout != -2) {
            McAttribute attribute =
                    new McAttribute("TimeOut", 0,
                            new CtUint32(timeout));
            macAttributes.add(attribute);
        }

        if (retryCount != -2) {
            McAttribute attribute =
                    new McAttribute("RetryCount", 0,
                            new CtUint32(retryCount));
            macAttributes.add(attribute);
        }

        if (resourceRestartTimeout != -2) {
            McAttribute attribute =
                    new McAttribute("ResourceRestartTimeOut",
                            0,
                            new CtUint32(resourceRestartTimeout));
            macAttributes.add(attribute);
        }

        int vecSize = macAttributes.size();
        McAttribute[] arAttributes = new McAttribute[vecSize];
        for (int i = 0; i < vecSize; i++) {
            arAttributes[i] = (McAttribute) macAttributes.elementAt(i);
        }


        // Modify CHARMControl:
        RMCResourceClass resClass = null;
        trace(METHOD, "McAttributes: " + arraytoString(arAttributes));

        // If none of the three values is set, RMC is not called and the method returns null, which
        // callers read as success.
        if (arAttributes.length > 0) {
            try {
                resClass = ivRMCClient.changeResourceClass("IBM.CHARMControl", arAttributes, "");
                // A null class from changeResourceClass is reported as a modification failure, the
                // same as an exception.
                if (resClass == null) {
                    // error
                    return returnModificationFailure("IBM.CHARMControl", METHOD);
                }

                if (resClass != null) {
                    StringBuffer stringResource = new StringBuffer();
                    stringResource.append("RMCResourceClass: " +
                            resClass.getClassName());
                    McAttribute[] arPersistent =
                            resClass.getPersistentClAttributes();
                    stringResource.append(arraytoString(arPersistent));
                    String stringResClass = new String(stringResource);
                    log(METHOD, "Returned: " + stringResClass);
                }
            } catch (Exception exc) {
                return returnModificationFailure("IBM.CHARMControl", METHOD, exc);
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, METHOD, error);
        }
        // Null means the change was applied or there was nothing to change.
        return error;
    }

    /*******************************************************************************************
        *
        * <<property>>
        * IBM.CHARMControl
        * Sets the ExcludedNodes attribute from a Vector of node names;
        * each name is resolved as an IBM.PeerNode of the automation domain
         *
        *******************************************************************************************
        */
    protected SAMPolicyError handleExcludedNodes(Vector nodes) {
        final String METHOD = "handleExcludedNodes";
        SAMPolicyError error = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{nodes});
        }

        // A null Vector means "no change" and nothing is sent. An empty Vector gives a zero-length
        // array, so ExcludedNodes is still sent, but as an empty list.
        Vector exNodes = nodes;
        RMCResId[] excludedNodes = null;
        if (exNodes != null) {
            int size = exNodes.size();
            excludedNodes = new RMCResId[size];
            for (int i = 0; i < size; i++) {
                EEZResourceKey key = new EEZResourceKey();
                key.setDomainName(ivPolicyUtil.getAutomationDomainName());
                // The node name is used as both node name and resource name, because the
                // IBM.PeerNode is looked up by the node's own name.
                key.setNodeName((String) exNodes.elementAt(i));
                key.setResourceName((String) exNodes.elementAt(i));
                key.setResourceClass("IBM.PeerNode");

                // The first node that cannot be resolved, by exception or by a null id, ends the
                // method with SAMP0058E, and no attribute is changed.
                try {
                    excludedNodes[i] = getResourceIdFromKey(key);
                } catch (EEZAdapterException exc) {
                    error = new SAMPolicyError();
                    ivLogger.exception(THISCLASS, METHOD, exc);
                    EEZMessage message = ivHandler.getEEZMessage("SAMP0058E", new String[]{THISCLASS, METHOD, "IBM.CHARMControl", key.getResourceName(), exc.toString()});
                    error.setEEZMessage(message);
                    return error;
                }
                if (excludedNodes[i] == null) {
                    error = new SAMPolicyError();
                    EEZMessage message = ivHandler.getEEZMessage("SAMP0058E", new String[]{THISCLASS, METHOD, null, key.getResourceName(), null});
                    error.setEEZMessage(message);
                    return error;
                }
            }
        }
        trace(METHOD, "Changing IBM.CHARMControl to:\n" +
                "excludedNodes: " +
                ((excludedNodes == null) ? "no_change" :
                        arraytoString(excludedNodes))
        );

        //
        // assemble new property input
        Vector macAttributes = new Vector();
        if (excludedNodes != null) {
            CtRsrcHandle[] arNodesHandles = new CtRsrcHandle[excludedNodes.length];

            // RMC takes the ExcludedNodes value as an array of resource handles, not resource ids,
            // so each resolved id is reduced to its handle.
            for (int i = 0; i < excludedNodes.length; i++) {
                arNodesHandles[i] = excludedNodes[i].getHandle();
            }

            CtArray arHandles = new CtArray(21, (CtDataType[]) (Object) arNodesHandles);


            McAttribute attribute =
                    new McAttribute("ExcludedNodes", 0,
                            arHandles);
            macAttributes.add(attribute);
        }

        int vecSize = macAttributes.size();
        McAttribute[] arAttributes = new McAttribute[vecSize];
        for (int i = 0; i < vecSize; i++) {
            arAttributes[i] = (McAttribute) macAttributes.elementAt(i);
        }


        // Modify CHARMControl:
        RMCResourceClass resClass = null;
        trace(METHOD, "McAttributes: " + arraytoString(arAttributes));

        if (arAttributes.length > 0) {
            try {
                resClass = ivRMCClient.changeResourceClass("IBM.CHARMControl", arAttributes, "");
                if (resClass == null) {
                    // error
                    return returnModificationFailure("IBM.CHARMControl", METHOD);
                }

                if (resClass != null) {
                    StringBuffer stringResource = new StringBuffer();
                    stringResource.append("RMCResourceClass: " +
                            resClass.getClassName());
                    McAttribute[] arPersistent =
                            resClass.getPersistentClAttributes();
                    stringResource.append(arraytoString(arPersistent));
                    String stringResClass = new String(stringResource);
                    log(METHOD, "Returned: " + stringResClass);
                }
            } catch (Exception exc) {
                return returnModificationFailure("IBM.CHARMControl", METHOD, exc);
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, METHOD, error);
        }
        return error;
    }

    /*******************************************************************************************
         *
         * <<property>>
         * IBM.CHARMControl
         * Sets the EnablePublisher attribute from a Vector of publisher names;
         * RMC is always enabled and EEZ stays enabled if it already was
         *
        *******************************************************************************************
        */
    protected SAMPolicyError handleEnabledPublishers(Vector pubs) {
        final String METHOD = "handleEnabledPublishers";
        SAMPolicyError error = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{pubs});
        }

        String enabledPublishers = "##STG-NO-CHG##";
        Vector publishers = pubs;

        boolean eezEnabled = false;

        // The current control information is read first so that an EEZ publisher that is already
        // enabled is kept in the new list.
        SAMResourceQuery query = ivExtension.getResourceVerifier();
        SAMPolicyControlInformation info = query.queryControlInformation();
        if (info != null) {
            Vector existingPublishers = info.getEnabledPublishers();
            if (existingPublishers != null) {
                if (existingPublishers.contains("EEZ")) {
                    eezEnabled = true;
                }
            }
        }

        // A null Vector does not mean "no change". It resets EnablePublisher to "RMC", or to "RMC
        // EEZ" if EEZ was already enabled.
        if (publishers != null) {
            StringBuffer sb = new StringBuffer();
            if (eezEnabled) {
                sb.append("RMC EEZ");
            } else {
                sb.append("RMC");
            }
            int size = publishers.size();
            for (int i = 0; i < size; i++) {
                // A null element throws NullPointerException at the comparison below.
                String node = (String) publishers.elementAt(i);

                // Only "all" is matched without regard to case and is sent as "ALL". All other
                // names, including "EEZ" and "RMC", are compared case-sensitively, so "eez" would
                // be appended as given.
                if (node.equalsIgnoreCase("all")) {
                    node = node.toUpperCase();
                }

                // "RMC" is always in the prefix and is never appended again. "EEZ" is skipped only
                // when the prefix already has it. Other duplicates are kept. Example: EEZ enabled
                // and pubs = ["RMC", "all", "n1"] gives "RMC EEZ ALL n1".
                if (node.equals("EEZ")) {
                    if (!eezEnabled) {
                        sb.append(" ");
                        sb.append(node);
                    }
                } else if (!node.equals("RMC")) {
                    sb.append(" ");
                    sb.append(node);
                }
            }
            enabledPublishers = new String(sb);
        } else {
            if (eezEnabled) {
                enabledPublishers = "RMC EEZ";
            } else {
                enabledPublishers = "RMC";
            }
        }

        trace(METHOD, "Changing IBM.CHARMControl to:\n" +
                "enabledPublishers: " +
                (("##STG-NO-CHG##".
                        equals(enabledPublishers)) ? "no change" :
                        "\"" + enabledPublishers + "\"")
        );

        //
        // assemble new property input
        Vector macAttributes = new Vector();
        if (!"##STG-NO-CHG##".equals(enabledPublishers)) {
            McAttribute attribute =
                    new McAttribute("EnablePublisher", 0,
                            new CtString(enabledPublishers));
            macAttributes.add(attribute);
        }

        int vecSize = macAttributes.size();
        McAttribute[] arAttributes = new McAttribute[vecSize];
        for (int i = 0; i < vecSize; i++) {
            arAttributes[i] = (McAttribute) macAttributes.elementAt(i);
        }

        // Modify CHARMControl:
        RMCResourceClass resClass = null;
        trace(METHOD, "McAttributes: " + arraytoString(arAttributes));

        if (arAttributes.length > 0) {
            try {
                resClass = ivRMCClient.changeResourceClass("IBM.CHARMControl", arAttributes, "");
                if (resClass == null) {
                    // error
                    return returnModificationFailure("IBM.CHARMControl", METHOD);
                }

                if (resClass != null) {
                    StringBuffer stringResource = new StringBuffer();
                    stringResource.append("RMCResourceClass: " +
                            resClass.getClassName());
                    McAttribute[] arPersistent =
                            resClass.getPersistentClAttributes();
                    stringResource.append(arraytoString(arPersistent));
                    String stringResClass = new String(stringResource);
                    log(METHOD, "Returned: " + stringResClass);
                }
            } catch (Exception exc) {
                return returnModificationFailure("IBM.CHARMControl", METHOD, exc);
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, METHOD, error);
        }
        return error;
    }

    /*
    **********************************************************
       * COMMAND RELATED METHODS
       **********************************************************
       */

    /*******************************************************************************************
        *
        * defines the IBM.Application instance that stores the command information
        * of the given resource
        *
        *******************************************************************************************
        */
    protected SAMPolicyError createApplicationResource(EEZResource res, int type) {
        final String METHOD = "createApplicationResource";

        SAMPolicyError error = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{res, new Integer(type)});
        }

        // Precondition: res must be a SAMPolicyResource, or this cast throws ClassCastException.
        SAMPolicyResource resource = (SAMPolicyResource) res;
        SAMPolicyIBMApplicationAttributes attributes = null;

        // get the referenced attributes instance in the automation domain
        EEZResourceKey refKey = resource.getClassAttributesReference();
        // The key's domain is replaced with the automation domain so that the attributes are
        // looked up there, whatever domain the reference carried.
        refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
        // A null result leaves every attribute below at its "no change" value (-2 or
        // "##STG-NO-CHG##"), and the application is still defined.
        attributes = ivPolicyUtil.getApplicationAttributes(refKey);


        trace(METHOD, "attributes: " + attributes);

        String[] nodeNameList = null;

        // Any type other than 0 or 1 leaves nodeNameList null. For type 0, a null or empty node
        // name also leaves it null.
        if (type == 0) {
            // type 0: single node given by the resource's node name
            String nodeName = resource.getNodeName();
            if (nodeName != null && !nodeName.equals("")) {
                nodeNameList = new String[]{nodeName};
            }
        } else if (type == 1) {
            // type 1: nodes given by the resource's "node..." properties
            EEZPropertyList properties = resource.getProperties();
            // The array has one slot per property, not per node property. Slots for other
            // properties stay null. Example: properties node1=A, x=1, node2=B give {"A", null,
            // "B"}.
            nodeNameList = new String[properties.size()];
            for (int i = 0; i < properties.size(); i++) {
                EEZProperty property = (EEZProperty) properties.get(i);
                if (property.getName().startsWith("node")) {
                    nodeNameList[i] = property.getValue();
                }
            }
        }

        String resourceName = trimQuotes(resource.getResourceName());
        // The type chooses how nodeNameList is built above and is also passed unchanged to RMC as
        // the resource type.
        int resourceType = type;
        String userName = "##STG-NO-CHG##";
        int runCommandsSync = -2;
        int protectionMode = -2;
        String startCommand = "##STG-NO-CHG##";
        String stopCommand = "##STG-NO-CHG##";
        String monitorCommand = "##STG-NO-CHG##";
        int monitorCommandPeriod = -2;
        int monitorCommandTimeout = -2;
        int startCommandTimeout = -2;
        int stopCommandTimeout = -2;

        if (attributes != null) {

            if (userName != null && !userName.equals("")) {
                userName = trimQuotes(attributes.getUserName());
            }

            String stringRunCommandsSync = attributes.getRunCommandsSync();
            if (stringRunCommandsSync != null &&
                    !stringRunCommandsSync.equals("")) {

                // These parses run before the try block, so a non-numeric attribute throws
                // NumberFormatException out of the method.
                runCommandsSync = new Integer(stringRunCommandsSync).intValue();
            }

            String stringProtectionMode = attributes.getProtectionMode();
            if (stringProtectionMode != null &&
                    !stringProtectionMode.equals("")) {

                protectionMode = new Integer(stringProtectionMode).intValue();
            }

            String stringStartCommand = attributes.getStartCommand();
            if (stringStartCommand != null && !stringStartCommand.equals("")) {
                startCommand = trimQuotes(stringStartCommand);
            }

            String stringStartCommandTimeout = attributes.getStartCommandTimeout();
            if (stringStartCommandTimeout != null &&
                    !stringStartCommandTimeout.equals("")) {

                startCommandTimeout = new Integer(stringStartCommandTimeout).intValue();
            }

            String stringStopCommand = attributes.getStopCommand();
            if (stringStopCommand != null && !stringStopCommand.equals("")) {
                stopCommand = trimQuotes(stringStopCommand);
            }

            String stringStopCommandTimeout = attributes.getStopCommandTimeout();
            if (stringStopCommandTimeout != null &&
                    !stringStopCommandTimeout.equals("")) {

                stopCommandTimeout = new Integer(stringStopCommandTimeout).intValue();
            }

            String stringMonitorCommand = attributes.getMonitorCommand();
            if (stringMonitorCommand != null &&
                    !stringMonitorCommand.equals("")) {

                monitorCommand = trimQuotes(stringMonitorCommand);
            }

            String stringMonitorCommandTimeout = attributes.getMonitorCommandTimeout();
            if (stringMonitorCommandTimeout != null &&
                    !stringMonitorCommandTimeout.equals("")) {

                monitorCommandTimeout = new Integer(stringMonitorCommandTimeout).intValue();
            }

            String stringMonitorCommandPeriod = attributes.getMonitorCommandPeriod();
            if (stringMonitorCommandPeriod != null &&
                    !stringMonitorCommandPeriod.equals("")) {

                monitorCommandPeriod = new Integer(stringMonitorCommandPeriod).intValue();
            }
        }


        // Every exception from defineIBMApplication is turned into a returned SAMPolicyError, so
        // callers only need to check the return value for this step.
        try {
            trace(METHOD, "Trying to define application resource: \n\n" +
                    " name: " + resourceName + "\n" +
                    " userName: " + userName + "\n" +
                    " runCommandsSync: " + runCommandsSync + "\n" +
                    " resourceType: " + resourceType + "\n" +
                    " protectionMode: " + protectionMode + "\n" +
                    " nodeNameList: " +
                    arraytoString(nodeNameList) + "\n" +
                    " startCommand: " + startCommand + "\n" +
                    " stopCommand: " + stopCommand + "\n" +
                    " monitorCommand: " + monitorCommand + "\n" +
                    " monitorCommandPeriod: " + monitorCommandPeriod + "\n" +
                    " monitorCommandTimeout: " + monitorCommandTimeout + "\n" +
                    " startCommandTimeout: " + startCommandTimeout + "\n" +
                    " stopCommandTimeout: " + stopCommandTimeout
            );


            RMCResource rmcRes = ivRMCClient.defineIBMApplication(
                    resourceName, userName, runCommandsSync, resourceType,
                    protectionMode, nodeNameList, startCommand, stopCommand,
                    monitorCommand, monitorCommandPeriod, monitorCommandTimeout,
                    startCommandTimeout, stopCommandTimeout);

            // A null result from defineIBMApplication is reported as a creation failure, the same
            // as an exception thrown by the call.
            if (rmcRes == null) {
                return returnCreationFailure(resource, METHOD);
            }

            log(METHOD, "Created: " + resource.resourceKey() + "RMC: " + rmcRes);

        } catch (Exception exc) {
            return returnCreationFailure(resource, METHOD, exc);
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, METHOD, error);
        }
        return error;
    }

} // end of class
