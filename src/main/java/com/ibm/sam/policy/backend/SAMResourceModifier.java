/*
 * Turns policy resource objects into RMC calls that define, change and undefine resources, and
 * that set class attributes of "IBM.CHARMControl" and "IBM.PeerNode". Each create, change or
 * handle method reads the string fields of its input and replaces missing ones with the sentinels
 * -2 or "##STG-NO-CHG##", which the traces show as unchanged. It then passes the values to the
 * shared SAMRMCClient and returns null on success or a SAMPolicyError carrying a message. Policy
 * keys become RMC ids through getResourceIdFromKey, which strips quotes and retries once with the
 * domain toggled. Group and equivalency methods run in a fixed order: define or change, subscribe
 * consumers, then handle members, with pauses between steps. Move groups are routed to the
 * per-class create and change methods, with type 1 for the composite and type 0 for single nodes.
 */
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
import com.ibm.eez.utils.plugin.util.IndexedText;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtUint32;
import com.ibm.sam.eezplugin.SAMConnection;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyConstituentResource;
import com.ibm.sam.policy.resources.SAMPolicyConsumer;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyIBMAgFileSystemAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMApplicationAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMServiceIPAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTestAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTieBreaker;
import com.ibm.sam.policy.resources.SAMPolicyMoveGroup;
import com.ibm.sam.policy.resources.SAMPolicyNodeInfo;
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroupMember;
import com.ibm.sam.rmci.RMCConst;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;
import com.ibm.sam.rmci.RMCResourceClass;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class contains the code to modify EEZ policy resources and
 * their corresponding RMC resources.
 * <p>
 * Class to modify (create or change) resources in RSCT:
 *
 * The modification is based on the EEZResource objects as input data for the
 * modification process.
 */
public class SAMResourceModifier {

    //
    // this class builds and applies resource changes
    //

    static final String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    /**
     * Shared RMC client: the define, change, subscribe, member, class lookup and undefine calls of
     * every method go through it. Only the constructor assigns it, so all calls of one instance
     * use the same client.
     */
    private SAMRMCClient ivRMCClient = null;                  // RMC API
    /**
     * Extension given to the constructor. It supplies the policy util, the resource query that
     * reads the current control information, the connection that identifies RMC ids, and the lock
     * and unlock calls used when adding a group member throws.
     */
    private SAMFLAExtension ivExtension = null;               // FLA Extension for the performed method

    /**
     * Class name used as the logger source and as the first message argument by the earlier
     * methods; later methods pass the same literal text directly.
     */
    private final static String THISCLASS = "SAMResourceModifier";       // used by logging

    /**
     * Shared logger from SAMPolicyLogger. Methods test isLoggable(FINER) before their entering and
     * exiting traces, so the argument arrays for those traces are only built when fine tracing is
     * on.
     */
    private EEZLogger ivLogger = null;                              // logger
    /**
     * Policy helper taken from the extension. It gives the automation domain name, looks up
     * attribute objects and policy resources by key, and finds resource references by name.
     */
    private SAMPolicyUtil ivPolicyUtil = null;                          // main policy class
    /**
     * Builds an EEZMessage from a message id and an argument array; the error objects created in
     * this class get their message from it.
     */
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

        // The method name is only used for the entry and exit traces of the constructor.
        final String METHOD = "ctor";

        // The logger has to be fetched first because the entering trace right below uses it.
        ivLogger = SAMPolicyLogger.getLogger();
        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{});
        }

        ivHandler = SAMPolicyLogger.getMsgHandler();

        ivRMCClient = rmcClient;
        ivExtension = exten;

        // The policy util is read from the extension during construction, so a null extension
        // throws NullPointerException here rather than on the first later call.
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
        // Collects up to three numeric values from the control information and applies them to the
        // "IBM.CHARMControl" class in one changeResourceClass call. Returns null on success or
        // when no value was given at all.
        final String METHOD = "handleControlInformation";
        SAMPolicyError error = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{res});
        }
        // The cast requires the caller to pass a SAMPolicyControlInformation; any other
        // EEZResource throws ClassCastException here, before anything is sent to RMC.
        SAMPolicyControlInformation controlInfo = (SAMPolicyControlInformation) res;
        // -2 marks a value as not given. Only values that differ from -2 are turned into
        // attributes below, so an unset field is simply absent from the RMC request instead of
        // being sent with a default.
        int timeout = -2;
        int retryCount = -2;
        int resourceRestartTimeout = -2;

        String stringTimeout = controlInfo.getTimeout();

        // A value counts as given only when it is non-null and non-empty. The Integer constructor
        // throws NumberFormatException for text such as "10s" or " 10"; this parsing sits outside
        // any try, so such an exception leaves the method to its caller.
        if (stringProperlySet(stringTimeout)) {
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

        // Values left at -2 print as "no change". Example: timeout "30" and nothing else traces
        // "timeout: 30", "retry count: no change" and "resourceRestartTimeout: no change".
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
        Vector mcAttributes = new Vector();
        // The attribute vector is filled in the fixed order TimeOut, RetryCount,
        // ResourceRestartTimeOut and holds zero to three entries; each value is wrapped as a
        // CtUint32.
        if (timeout != -2) {
            McAttribute attribute =
                    new McAttribute("TimeOut", 0,
                            new CtUint32(timeout));
            mcAttributes.add(attribute);
        }

        if (retryCount != -2) {
            McAttribute attribute =
                    new McAttribute("RetryCount", 0,
                            new CtUint32(retryCount));
            mcAttributes.add(attribute);
        }

        if (resourceRestartTimeout != -2) {
            McAttribute attribute =
                    new McAttribute("ResourceRestartTimeOut",
                            0,
                            new CtUint32(resourceRestartTimeout));
            mcAttributes.add(attribute);
        }

        // Copies the vector into the McAttribute array that changeResourceClass expects, keeping
        // the vector's order.
        int vecSize = mcAttributes.size();
        McAttribute[] arAttributes = new McAttribute[vecSize];
        for (int i = 0; i < vecSize; i++) {
            arAttributes[i] = (McAttribute) mcAttributes.elementAt(i);
        }


        // Modify CHARMControl:
        RMCResourceClass resClass = null;
        trace(METHOD, "McAttributes: " + arraytoString(arAttributes));

        // With no attribute given the RMC call is skipped and the method returns null, so a
        // control information with every field empty changes nothing.
        if (arAttributes.length > 0) {
            try {
                resClass = ivRMCClient.changeResourceClass("IBM.CHARMControl", arAttributes, "");
                // A null class from the client counts as failure without an exception. It yields
                // message SAMP0059E through the two-argument returnModificationFailure, which also
                // writes the exit trace.
                if (resClass == null) {
                    // error
                    return returnModificationFailure("IBM.CHARMControl", METHOD);
                }

                // After a successful change the persistent class attributes of the returned class
                // are written to the log; this only serves diagnosis and does not affect the
                // result.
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
                // Any exception from the client becomes SAMP0060E carrying the exception text;
                // that helper logs the exception but writes no exit trace.
                return returnModificationFailure("IBM.CHARMControl", METHOD, exc);
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, METHOD, error);
        }
        // error is never assigned in this method, so this line always returns null; every failure
        // has already returned above.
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
        // Resolves each node name to the RMC id of its "IBM.PeerNode" resource and writes the
        // whole list as the ExcludedNodes attribute of "IBM.CHARMControl". The first name that
        // cannot be resolved stops the method with SAMP0058E before anything is sent.
        final String METHOD = "handleExcludedNodes";
        SAMPolicyError error = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{nodes});
        }

        // A null vector means no change: excludedNodes stays null and no RMC call is made. An
        // empty vector is different, because it yields a zero-length array and so an empty
        // ExcludedNodes attribute is sent.
        Vector exNodes = nodes;
        RMCResId[] excludedNodes = null;
        if (exNodes != null) {
            int size = exNodes.size();
            excludedNodes = new RMCResId[size];
            for (int i = 0; i < size; i++) {
                // A peer node is keyed by its own name twice. Example: "nodeA" gives the
                // automation domain, node "nodeA", resource "nodeA" and class "IBM.PeerNode".
                EEZResourceKey key = new EEZResourceKey();
                key.setDomainName(ivPolicyUtil.getAutomationDomainName());
                key.setNodeName((String) exNodes.elementAt(i));
                key.setResourceName((String) exNodes.elementAt(i));
                key.setResourceClass("IBM.PeerNode");

                try {
                    // getResourceIdFromKey tries the key with and without a domain. If it throws,
                    // the method returns at once with the exception text in the message, and the
                    // ids already resolved are dropped.
                    excludedNodes[i] = getResourceIdFromKey(key);
                } catch (EEZAdapterException exc) {
                    error = new SAMPolicyError();
                    ivLogger.exception(THISCLASS, METHOD, exc);
                    EEZMessage message = ivHandler.getEEZMessage("SAMP0058E", new String[]{THISCLASS, METHOD, "IBM.CHARMControl", key.getResourceName(), exc.toString()});
                    error.setEEZMessage(message);
                    return error;
                }
                // A null id without an exception means both lookup tries found nothing; the
                // message then carries null in place of the exception text.
                if (excludedNodes[i] == null) {
                    error = new SAMPolicyError();
                    EEZMessage message = ivHandler.getEEZMessage("SAMP0058E", new String[]{THISCLASS, METHOD, "IBM.CHARMControl", key.getResourceName(), null});
                    error.setEEZMessage(message);
                    return error;
                }
            }
        }
        // The trace prints "no_change" only for a null input vector; otherwise it lists the
        // resolved ids in input order.
        trace(METHOD, "Changing IBM.CHARMControl to:\n" +
                "excludedNodes: " +
                ((excludedNodes == null) ? "no_change" :
                        arraytoString(excludedNodes))
        );

        //
        // assemble new property input
        Vector mcAttributes = new Vector();
        if (excludedNodes != null) {
            // Each resolved RMCResId contributes its resource handle, at the same index as its
            // input name.
            CtRsrcHandle[] arNodesHandles = new CtRsrcHandle[excludedNodes.length];

            for (int i = 0; i < excludedNodes.length; i++) {
                arNodesHandles[i] = excludedNodes[i].getHandle();
            }

            // The handle array reaches the CtDataType[] parameter of CtArray through a cast via
            // Object; at run time an array cast like this only succeeds when CtRsrcHandle is a
            // subtype of CtDataType.
            CtArray arHandles = new CtArray(21, (CtDataType[]) (Object) arNodesHandles);


            McAttribute attribute =
                    new McAttribute("ExcludedNodes", 0,
                            arHandles);
            mcAttributes.add(attribute);
        }

        // At most one attribute, ExcludedNodes, is built in this method, so the array has length 0
        // or 1.
        int vecSize = mcAttributes.size();
        McAttribute[] arAttributes = new McAttribute[vecSize];
        for (int i = 0; i < vecSize; i++) {
            arAttributes[i] = (McAttribute) mcAttributes.elementAt(i);
        }


        // Modify CHARMControl:
        RMCResourceClass resClass = null;
        trace(METHOD, "McAttributes: " + arraytoString(arAttributes));

        // The RMC call only happens when the input vector was non-null. Failures map to SAMP0059E
        // for a null class and SAMP0060E for an exception, as in handleControlInformation.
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
        // Errors always return earlier, so this line returns null.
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
        // Builds a space-separated publisher list for the EnablePublisher attribute of
        // "IBM.CHARMControl". The list always begins with "RMC", or with "RMC EEZ" when the
        // control information currently in RMC already lists EEZ.
        final String METHOD = "handleEnabledPublishers";
        SAMPolicyError error = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{pubs});
        }

        String enabledPublishers = "##STG-NO-CHG##";
        Vector publishers = pubs;

        boolean eezEnabled = false;

        // The current control information is queried before the new value is built, so the result
        // depends on RMC state at call time. A null info or a null publisher list counts as EEZ
        // not enabled.
        SAMResourceQuery query = ivExtension.getResourceVerifier();
        SAMPolicyControlInformation info = query.queryControlInformation();
        if (info != null) {
            Vector existingPublishers = info.getEnabledPublishers();
            if (existingPublishers != null) {
                // Vector.contains compares with equals, so only the exact text "EEZ" counts; "eez"
                // in the existing list does not keep EEZ enabled.
                if (existingPublishers.contains("EEZ")) {
                    eezEnabled = true;
                }
            }
        }

        // Both branches assign enabledPublishers, so a null vector is not a no-change: it resets
        // the list to "RMC", or to "RMC EEZ" when EEZ was enabled.
        if (publishers != null) {
            StringBuffer sb = new StringBuffer();
            if (eezEnabled) {
                sb.append("RMC EEZ");
            } else {
                sb.append("RMC");
            }
            int size = publishers.size();
            for (int i = 0; i < size; i++) {
                String node = (String) publishers.elementAt(i);

                // "all" in any case is upper-cased to "ALL"; every other name keeps its case.
                if (node.equalsIgnoreCase("all")) {
                    node = node.toUpperCase();
                }

                // RMC is never appended again, and EEZ only when it is not already in the prefix,
                // so neither appears twice. These tests are case-sensitive and other duplicates
                // are kept. Example: EEZ already enabled and input
                // {"RMC","EEZ","all","node1","node1"} give "RMC EEZ ALL node1 node1".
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

        // The trace prints "no change" only for the start value; an assembled list is shown in
        // double quotes.
        trace(METHOD, "Changing IBM.CHARMControl to:\n" +
                "enabledPublishers: " +
                (("##STG-NO-CHG##".
                        equals(enabledPublishers)) ? "no change" :
                        "\"" + enabledPublishers + "\"")
        );

        //
        // assemble new property input
        Vector mcAttributes = new Vector();
        // The list is sent as a single CtString attribute, built whenever the value differs from
        // the "##STG-NO-CHG##" start value.
        if (!"##STG-NO-CHG##".equals(enabledPublishers)) {
            McAttribute attribute =
                    new McAttribute("EnablePublisher", 0,
                            new CtString(enabledPublishers));
            mcAttributes.add(attribute);
        }

        int vecSize = mcAttributes.size();
        McAttribute[] arAttributes = new McAttribute[vecSize];
        for (int i = 0; i < vecSize; i++) {
            arAttributes[i] = (McAttribute) mcAttributes.elementAt(i);
        }

        // Modify CHARMControl:
        RMCResourceClass resClass = null;
        trace(METHOD, "McAttributes: " + arraytoString(arAttributes));

        // Failure handling matches the other "IBM.CHARMControl" methods: SAMP0059E for a null
        // class and SAMP0060E for an exception.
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
        // Only a successful change reaches this line, so it returns null.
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
        // Defines one "IBM.Application" resource from a SAMPolicyResource and the application
        // attributes named by its class attributes reference. type decides how the node list is
        // built and is also passed to RMC as the resource type.
        final String METHOD = "createApplicationResource";

        SAMPolicyError error = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering(THISCLASS, METHOD, new Object[]{res, new Integer(type)});
        }

        // The caller must pass a SAMPolicyResource; createMoveGroup passes the synthetic resource
        // it builds.
        SAMPolicyResource resource = (SAMPolicyResource) res;
        SAMPolicyIBMApplicationAttributes attributes = null;

        // get the referenced attributes instance in the automation domain
        EEZResourceKey refKey = resource.getClassAttributesReference();
        // The reference key gets the automation domain before the attributes are looked up. A null
        // reference throws NullPointerException here; unlike the change methods, this method has
        // no fallback to the move group.
        refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
        // If no attributes object is returned, every value below keeps its sentinel, and only the
        // name, type and node list carry real data.
        attributes = ivPolicyUtil.getApplicationAttributes(refKey);


        trace(METHOD, "attributes: " + attributes);

        String[] nodeNameList = null;

        // Any type other than 0 or 1 leaves nodeNameList null, and it is passed to RMC as null.
        if (type == 0) {
            // type 0: single node given by the resource's node name
            String nodeName = resource.getNodeName();
            if (nodeName != null && !nodeName.equals("")) {
                nodeNameList = new String[]{nodeName};
            }
        } else if (type == 1) {
            // type 1: nodes given by the resource's "node..." properties
            EEZPropertyList properties = resource.getProperties();
            // Only "node..." properties give node names. Example: properties node1=A, x=1,
            // node2=B give {"A", "B"}.
            Vector nodeNames = new Vector();
            for (int i = 0; i < properties.size(); i++) {
                EEZProperty property = (EEZProperty) properties.get(i);
                if (property.getName().startsWith("node")) {
                    nodeNames.add(property.getValue());
                }
            }
            // toArray fills a String[] of exactly the collected size, so a resource without "node"
            // properties yields an empty array rather than null.
            nodeNameList = (String[]) nodeNames.toArray(new String[0]);
        }

        // The resource name is stripped of surrounding quotes, e.g. "\"app1\"" becomes "app1"; the
        // resource object itself is not changed.
        String resourceName = trimQuotes(resource.getResourceName());
        int resourceType = type;
        // Text values start at "##STG-NO-CHG##" and numbers at -2; each is replaced only when the
        // attributes supply a non-empty value.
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

            // The user name and the three command strings are quote-trimmed. The numeric fields
            // are parsed with the Integer constructor, which throws NumberFormatException for
            // non-numeric text; the parsing comes before the try below, so such an exception
            // leaves the method uncaught.
            if (attributes.getUserName() != null && !attributes.getUserName().equals("")) {
                userName = trimQuotes(attributes.getUserName());
            }

            String stringRunCommandsSync = attributes.getRunCommandsSync();
            if (stringRunCommandsSync != null &&
                    !stringRunCommandsSync.equals("")) {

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


        // The trace, the define call and the null check share one try, so any exception from the
        // client becomes creation failure SAMP0050E.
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


            // Arguments follow the client's order: name, user, sync flag, type, protection mode,
            // nodes, start, stop and monitor commands, then the monitor period before the monitor,
            // start and stop timeouts. That differs from the order in which they were read.
            RMCResource rmcRes = ivRMCClient.defineIBMApplication(
                    resourceName, userName, runCommandsSync, resourceType,
                    protectionMode, nodeNameList, startCommand, stopCommand,
                    monitorCommand, monitorCommandPeriod, monitorCommandTimeout,
                    startCommandTimeout, stopCommandTimeout);

            // A null resource without an exception is reported as SAMP0049E, and that helper also
            // writes the exit trace.
            if (rmcRes == null) {
                return returnCreationFailure(resource, METHOD);
            }

            // The log line joins the policy key and the RMC resource and is written only for a
            // non-null result.
            log(METHOD, "Created: " + resource.resourceKey() + "RMC: " + rmcRes);

        } catch (Exception exc) {
            return returnCreationFailure(resource, METHOD, exc);
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting(THISCLASS, METHOD, error);
        }
        // error stays null in this method, so success returns null.
        return error;
    }

  protected SAMPolicyError createTestResource(EEZResource res, int type) {
    // Defines one "IBM.Test" resource with the same steps as createApplicationResource: attributes
    // by reference, node list by type, one define call. Returns null on success.
    final String METHOD_NAME = "createTestResource";
    SAMPolicyError returnError = null;
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering("SAMResourceModifier", METHOD_NAME, new Object[] { res, new Integer(type)});
    SAMPolicyResource resource = (SAMPolicyResource) res;
    // A null class attributes reference throws NullPointerException at the next line; there is no
    // move-group fallback here.
    EEZResourceKey refKey = resource.getClassAttributesReference();
    refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
    SAMPolicyIBMTestAttributes attributes = ivPolicyUtil.getTestAttributes(refKey);
    trace(METHOD_NAME, "attributes: " + attributes);
    String[] nodeNameList = null;
    if (type == 0)
      {
        String nodeName = resource.getNodeName();
        if ((nodeName != null) && (!nodeName.equals("")))
          {
            nodeNameList = new String[] { nodeName };
          } // of nodename is not null
      } // of single resource class
    else if (type == 1)
      {
        EEZPropertyList properties = resource.getProperties();
        // Only properties whose name starts with "node" give node names. Properties built by
        // createMoveGroup are all named "node" plus an index.
        Vector nodeNames = new Vector();
        for (int i = 0; i < properties.size(); i++)
          {
            EEZProperty property = (EEZProperty) properties.get(i);
            if (property.getName().startsWith("node"))
              {
                nodeNames.add(property.getValue());
              } // of property is a node name
          } // of loop through all nodes
        nodeNameList = (String[]) nodeNames.toArray(new String[0]);
      } // of composite
    String resourceName = trimQuotes(resource.getResourceName());
    int resourceType = type;
    // -2 is passed for every attribute that is not given
    int forceOpState = -2;
    // Only timeToStart, timeToStop and writeToSyslog are read from the attributes; forceOpState,
    // moveTime and moveFail keep -2 in every call.
    int timeToStart = -2;
    int timeToStop = -2;
    int writeToSyslog = -2;
    int moveTime = -2;
    int moveFail = -2;

    if (attributes != null)
      {
        String stringTimeToStart = attributes.getTimeToStart();
        if ((stringTimeToStart != null) && (!stringTimeToStart.equals("")))
          {
            // The Integer constructor throws NumberFormatException for non-numeric text, and this
            // parsing lies outside the try.
            timeToStart = (new Integer(stringTimeToStart)).intValue();
          } // of time to start is not null
        String stringTimeToStop = attributes.getTimeToStop();
        if ((stringTimeToStop != null) && (!stringTimeToStop.equals("")))
          {
            timeToStop = (new Integer(stringTimeToStop)).intValue();
          } // of time to stop is not null
        String stringWriteToSyslog = attributes.getWriteToSyslog();
        if ((stringWriteToSyslog != null) && (!stringWriteToSyslog.equals("")))
          {
            writeToSyslog = (new Integer(stringWriteToSyslog)).intValue();
          } // of write to syslog is not null
      } // of attributes
    try
      {
        trace(METHOD_NAME, "Trying to define test resource: " +
        "\n\n name: " + resourceName +
        "\n resourceType: " + resourceType +
        "\n forceOpState: " + forceOpState +
        "\n timeToStart: " + timeToStart +
        "\n timeToStop: " + timeToStop +
        "\n writeToSyslog: " + writeToSyslog +
        "\n moveTime: " + moveTime +
        "\n moveFail: " + moveFail +
        "\n nodeNameList: " + arraytoString(nodeNameList));
        
        // Unlike the application define, here the type comes right after the name and the node
        // list is the last argument.
        RMCResource rmcRes = ivRMCClient.defineIBMTest(resourceName, resourceType, forceOpState,
                                                       timeToStart,timeToStop,writeToSyslog,
                                                       moveTime,moveFail,nodeNameList);
        // A null result gives SAMP0049E; an exception in the try gives SAMP0050E.
        if (rmcRes == null)
          return returnCreationFailure(resource, METHOD_NAME);

        log(METHOD_NAME, "Created: " + resource.resourceKey() + "RMC: " + rmcRes);
      } // of try
    catch (Exception exc)
      {
        return returnCreationFailure(resource, METHOD_NAME, exc);
      } // of catch
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting("SAMResourceModifier", METHOD_NAME, returnError);
    // returnError is never assigned, so reaching this line returns null.
    return returnError;

  }

  protected SAMPolicyError createServiceIP(EEZResource res, int type) {
    // Defines one "IBM.ServiceIP" resource from the service IP attributes named by its reference,
    // with the node list built by type as in the other define methods.
    final String METHOD_NAME = "createServiceIP";
    SAMPolicyError returnError = null;
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering("SAMResourceModifier", METHOD_NAME, new Object[] {res });
    SAMPolicyResource resource = (SAMPolicyResource) res;
    EEZResourceKey refKey = resource.getClassAttributesReference();
    refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
    // The reference key gets the automation domain first; a null reference throws
    // NullPointerException.
    SAMPolicyIBMServiceIPAttributes attributes = ivPolicyUtil.getServiceIPAttributes(refKey);
    trace(METHOD_NAME, "attributes: " + attributes);
    String[] nodeNameList = null;
    if (type == 0)
      {
        String nodeName = resource.getNodeName();
        if ((nodeName != null) && (!nodeName.equals("")))
          {
            nodeNameList = new String[] { nodeName };
          } // of nodename is not null
      } // of single resource class
    else if (type == 1)
      {
        EEZPropertyList properties = resource.getProperties();
        Vector nodeNames = new Vector();
        for (int i = 0; i < properties.size(); i++)
          {
            EEZProperty property = (EEZProperty) properties.get(i);
            if (property.getName().startsWith("node"))
              {
                nodeNames.add(property.getValue());
              } // of property is a node name
          } // of loop through all nodes
        nodeNameList = (String[]) nodeNames.toArray(new String[0]);
      } // of composite
    String resourceName = trimQuotes(resource.getResourceName());
    int resourceType = type;
    // -2 and "##STG-NO-CHG##" are passed for every attribute that is not given
    int protectionMode = -2;
    String ipAddress = "##STG-NO-CHG##";
    String subNetMask = "##STG-NO-CHG##";
    int netPrefix = -2;

    // Subnet mask and net prefix are both passed as given here; only changeServiceIP clears one of
    // them when the other is set.
    if (attributes != null)
      {
        String stringProtectionMode = attributes.getProtectionMode();
        if ((stringProtectionMode != null) && (!stringProtectionMode.equals("")))
          {
            protectionMode = (new Integer(stringProtectionMode)).intValue();
          } // of protection mode is not null
        // The IP address and netmask are quote-trimmed text; the protection mode and net prefix
        // are parsed as integers and throw NumberFormatException for non-numeric text.
        String stringIPAddress = attributes.getIPAddress();
        if ((stringIPAddress != null) && (!stringIPAddress.equals("")))
          {
            ipAddress = trimQuotes(stringIPAddress);
          } // of ip address is not null
        String stringNetmask = attributes.getNetMask();
        if ((stringNetmask != null) && (!stringNetmask.equals("")))
          {
            subNetMask = trimQuotes(stringNetmask);
          } // of netmask is not null
        String stringNetPrefix = attributes.getNetPrefix();
        if ((stringNetPrefix != null) && (!stringNetPrefix.equals("")))
          {
            netPrefix = (new Integer(stringNetPrefix)).intValue();
          } // of netprefix is not null
      } // of attributes
    try
      {
        trace(METHOD_NAME, "Trying to define service IP: " +
        "\n\n name: " + resourceName +
        "\n resourceType: " + resourceType +
        "\n protectionMode: " + protectionMode +
        "\n ipAddress: " + ipAddress +
        "\n subNetMask: " + subNetMask +
        "\n netPrefix: " + netPrefix +
        "\n nodeNameList: " + arraytoString(nodeNameList));
        
        // Argument order: name, type, protection mode, address, mask, prefix, then nodes.
        RMCResource rmcRes = ivRMCClient.defineIBMServiceIP(resourceName, resourceType, protectionMode,
                                                            ipAddress, subNetMask,netPrefix,nodeNameList);
        if (rmcRes == null)
          return returnCreationFailure(resource, METHOD_NAME);
        
        log(METHOD_NAME, "Created: " + resource.resourceKey() + "RMC: " + rmcRes);
      } // of try
    catch (Exception exc)
      {
        return returnCreationFailure(resource, METHOD_NAME, exc);
      } // of catch
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting("SAMResourceModifier", METHOD_NAME, returnError);
    // returnError is never assigned, so success returns null.
    return returnError;

  }
  protected SAMPolicyError createFileSystemResource(EEZResource res, int type) {
    // Defines one "IBM.AgFileSystem" resource from the file system attributes named by its
    // reference; node list and error handling follow the other define methods.
    final String METHOD_NAME = "createFileSystemResource";
    SAMPolicyError returnError = null;
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering("SAMResourceModifier", METHOD_NAME, new Object[] {res });
    SAMPolicyResource resource = (SAMPolicyResource) res;
    EEZResourceKey refKey = resource.getClassAttributesReference();
    refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
    SAMPolicyIBMAgFileSystemAttributes attributes = ivPolicyUtil.getFileSystemAttributes(refKey);
    trace(METHOD_NAME, "attributes: " + attributes);
    String[] nodeNameList = null;
    if (type == 0)
      {
        String nodeName = resource.getNodeName();
        if ((nodeName != null) && (!nodeName.equals("")))
          {
            nodeNameList = new String[] { nodeName };
          } // of nodename is not null
      } // of single resource class
    else if (type == 1)
      {
        EEZPropertyList properties = resource.getProperties();
        Vector nodeNames = new Vector();
        for (int i = 0; i < properties.size(); i++)
          {
            EEZProperty property = (EEZProperty) properties.get(i);
            if (property.getName().startsWith("node"))
              {
                nodeNames.add(property.getValue());
              } // of property is a node name
          } // of loop through all nodes
        nodeNameList = (String[]) nodeNames.toArray(new String[0]);
      } // of composite
    String resourceName = trimQuotes(resource.getResourceName());
    int resourceType = type;
    // -2 and "##STG-NO-CHG##" are passed for every attribute that is not given
    int protectionMode = -2;
    String deviceName = "##STG-NO-CHG##";
    String mountPoint = "##STG-NO-CHG##";
    String vfs = "##STG-NO-CHG##";
    int preOnlineMethod = -2;

    // Device name, mount point and vfs are quote-trimmed text; preOnlineMethod and the protection
    // mode are parsed as integers, so a non-numeric value throws NumberFormatException outside the
    // try.
    if (attributes != null)
      {
        String stringDeviceName = attributes.getDeviceName();
        if ((stringDeviceName != null) && (!stringDeviceName.equals("")))
          {
            deviceName = trimQuotes(stringDeviceName);
          } // of device name is not null
        String stringMountPoint = attributes.getMountPoint();
        if ((stringMountPoint != null) && (!stringMountPoint.equals("")))
          {
            mountPoint = trimQuotes(stringMountPoint);
          } // of mount point is not null
        String stringVfs = attributes.getVfs();
        if ((stringVfs != null) && (!stringVfs.equals("")))
          {
            vfs = trimQuotes(stringVfs);
          } // of vfs is not null
        String stringPreOnlineMethod = attributes.getPreOnlineMethod();
        if ((stringPreOnlineMethod != null) && (!stringPreOnlineMethod.equals("")))
          {
            preOnlineMethod = (new Integer(stringPreOnlineMethod)).intValue();
          } // of pre online method is not null
        String stringProtectionMode = attributes.getProtectionMode();
        if ((stringProtectionMode != null) && (!stringProtectionMode.equals("")))
          {
            protectionMode = (new Integer(stringProtectionMode)).intValue();
          } // of protection mode is not null
      } // of attributes
    try
      {
        trace(METHOD_NAME, "Trying to define AgFileSystem: " +
        "\n\n name: " + resourceName +
        "\n deviceName: " + deviceName +
        "\n mountPoint: " + mountPoint +
        "\n vfs: " + vfs +
        "\n preOnlineMethod: " + preOnlineMethod +
        "\n resourceType: " + resourceType +
        "\n protectionMode: " + protectionMode +
        "\n nodeNameList: " + arraytoString(nodeNameList));
        
        // Here name, device, mount point, vfs and preOnlineMethod come before the type, unlike the
        // other define calls, where the type follows the name or the user.
        RMCResource rmcRes = ivRMCClient.defineIBMAgFileSystem(resourceName, deviceName, mountPoint,
                                                               vfs,preOnlineMethod,resourceType,protectionMode,nodeNameList);
        if (rmcRes == null)
          return returnCreationFailure(resource, METHOD_NAME);

        log(METHOD_NAME, "Created: " + resource.resourceKey() + "RMC: " + rmcRes);
      } // of try
    catch (Exception exc)
      {
        return returnCreationFailure(resource, METHOD_NAME, exc);
      } // of catch
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting("SAMResourceModifier", METHOD_NAME, returnError);
    // Reached only on success, with returnError still null.
    return returnError;

  }

  protected SAMPolicyError createMoveGroup(EEZResource res) {
    // Creates the RMC resource for a move group by building a synthetic SAMPolicyResource, the
    // floater, and passing it to the create method of the group's class with type 1. Constituents
    // are then passed one by one to the matching change method with type 0.
    final String METHOD_NAME = "createMoveGroup";
    SAMPolicyError returnError = null;
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering("SAMResourceModifier", METHOD_NAME, new Object[] {res });

    SAMPolicyMoveGroup group = (SAMPolicyMoveGroup) res;
    int size = 0;
    // The class is quote-trimmed so the four comparisons below also match a quoted value. Any
    // other class matches no branch, nothing is created, and the method returns null.
    String resourceClass = trimQuotes(group.getResourceClass());

    EEZPropertyList properties = new EEZPropertyList();

    // Each member contributes a property named "node" plus its index, holding the member's node
    // name. Example: members on nodes A and B give node0=A and node1=B, which the create and
    // change methods turn back into {"A","B"}.
    EEZResourceKeyList list = group.getMemberList();
    if (list != null)
      {
        size = list.size();
        for (int i = 0; i < size; i++)
          {
            EEZResourceKey key = (EEZResourceKey) list.get(i);
            EEZProperty property = new EEZProperty("node" + i,
                                                   key.getNodeName());
            properties.add(property);
          } // of for all members
      } // of member list is not null
    else
      {
        // A null member list becomes an empty one, so the loops below run zero times instead of
        // failing.
        list = new EEZResourceKeyList();
      } // of member list is null: no constituents

    // there are two cases for when this method gets called:
    // the preferred case is when a ClassAttributesReference is specified so we will
    // use the ClassAttributesReference of the type corresponding to the type of the
    // MoveGroup to essentially create a composite resource.
    // the second case is when no ClassAttributesReference is there. we must create
    // one of the resources and set the properties the same way and then change
    // the properties for the other resources. unfortunately, we must create it
    // from one of the constituents and use that knowledge to identify the
    // class attributes to apply for the others
    
    EEZResourceKey attributesKey = group.getClassAttributesReference();
    // A missing reference and a reference with an empty resource name take the same path; a
    // reference whose resource name is null throws NullPointerException at equals.
    if ((attributesKey == null) ||
        (attributesKey.getResourceName().equals("")))
      {
        trace(METHOD_NAME, "no ClassAttributesReference found in MoveGroup");

        Iterator i = list.iterator();
        SAMPolicyResource floater = null;
        boolean createdFirstOne = false;
        // The first floater carries the move group's own node name; later floaters switch to the
        // constituent's node name.
        String node = res.getNodeName();
        while (i.hasNext())
          {
            // The error check sits at the top of the loop, so after a failure the next pass stops
            // before another constituent is touched.
            if (returnError != null)
              {
                trace(METHOD_NAME, "error occurred - can't continue");
                break; // of loop
              }
            EEZResourceKey currentConstituentKey = (EEZResourceKey) i.next();
            // Each constituent is fetched from the policy by key and cast. One that is missing or
            // has no class attributes reference is skipped without error, and an object of another
            // type throws ClassCastException.
            SAMPolicyConstituentResource currentConstituent =
              (SAMPolicyConstituentResource) ivPolicyUtil.getResourceFromKey(currentConstituentKey);

            if ((currentConstituent != null) && (currentConstituent.getClassAttributesReference() != null))
              {
                if (createdFirstOne)
                  {
                    // replace the node name
                    node = currentConstituent.getNodeName();
                  } // of first resource has been created so node is changed
                // The floater takes the group's name and class but the constituent's class
                // attributes reference, so the called method reads that constituent's attributes.
                floater = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(),
                                                node,  res.getResourceName(),
                                                res.getResourceClass(),currentConstituent.getClassAttributesReference());
                floater.setProperties(properties);

                // Only the first valid constituent creates the resource, with type 1 and the full
                // node property list. Each later one goes to a change method with type 0, where
                // only the floater's own node name enters the node list.
                if (!createdFirstOne)
                  {
                    if (resourceClass.equals("IBM.Application"))
                      {
                        returnError = createApplicationResource(floater,
                                                                1);
                      } // of complex Application
                    else if (resourceClass.equals("IBM.Test"))
                      {
                        returnError = createTestResource(floater,
                                                         1);
                      } // of complex Test
                    else if (resourceClass.equals("IBM.ServiceIP"))
                      {
                        returnError = createServiceIP(floater,
                                                      1);
                      } // of complex ServiceIP
                    else if (resourceClass.equals("IBM.AgFileSystem"))
                      {
                        returnError = createFileSystemResource(floater,
                                                               1);
                      } // of complex FileSystem
                    // createdFirstOne is set even when no class branch matched or the create
                    // failed; a failure is caught by the check at the top of the next pass.
                    createdFirstOne = true;
                  } // of first resource has not been created yet so type is still composite
                else
                  {
                    // only one node name to change
                    if (resourceClass.equals("IBM.Application"))
                      {
                        returnError = changeApplicationResource(floater,
                                                                0);
                      } // of single Application
                    else if (resourceClass.equals("IBM.Test"))
                      {
                        returnError = changeTestResource(floater,
                                                         0);
                      } // of single Test
                    else if (resourceClass.equals("IBM.ServiceIP"))
                      {
                        returnError = changeServiceIP(floater,
                                                      0);
                      } // of single ServiceIP
                    else if (resourceClass.equals("IBM.AgFileSystem"))
                      {
                        returnError = changeFileSystemResource(floater,
                                                               0);
                      } // of single FileSystem

                  } // of first resource has been created so type is single
              } // of resource is valid
          } // of loop through all passed resources
      } // of no ClassAttributesReference
    else
      {
        // set the move group to the composite resource based on
        // the class attributes of the mg
        String node = res.getNodeName();
        // With a reference on the group, the composite is created once from the group's own
        // attributes under the group's node name; each valid constituent is then changed per node
        // from its own attributes.
        SAMPolicyResource floater = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(),
                                                          node, res.getResourceName(),
                                                          res.getResourceClass(),attributesKey);
        floater.setProperties(properties);
        
        if (resourceClass.equals("IBM.Application"))
          {
            returnError = createApplicationResource(floater,
                                                    1);
          } // of complex Application
        else if (resourceClass.equals("IBM.Test"))
          {
            returnError = createTestResource(floater,
                                             1);
          } // of complex Test
        else if (resourceClass.equals("IBM.ServiceIP"))
          {
            returnError = createServiceIP(floater,
                                          1);
          } // of complex ServiceIP
        else if (resourceClass.equals("IBM.AgFileSystem"))
          {
            returnError = createFileSystemResource(floater,
                                                   1);
          } // of complex FileSystem
        
        // This loop runs after the create even if it failed, but its first check then breaks out
        // at once; an empty member list skips it.
        Iterator i = list.iterator();
        while (i.hasNext())
          {
            if (returnError != null)
              {
                trace(METHOD_NAME, "error occurred - can't continue");
                break; // of loop
              }
            EEZResourceKey currentConstituentKey = (EEZResourceKey) i.next();
            SAMPolicyConstituentResource currentConstituent =
              (SAMPolicyConstituentResource) ivPolicyUtil.getResourceFromKey(currentConstituentKey);

            if ((currentConstituent != null) && (currentConstituent.getClassAttributesReference() != null))
              {
                    // Every constituent here uses its own node name, since the composite was
                    // already created under the group's node name.
                    node = currentConstituent.getNodeName();
                    floater = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(),
                                                    node,  res.getResourceName(),
                                                    res.getResourceClass(),currentConstituent.getClassAttributesReference());
                    floater.setProperties(properties);
                    if (resourceClass.equals("IBM.Application"))
                      {
                        returnError = changeApplicationResource(floater,
                                                                0);
                      } // of single Application
                    else if (resourceClass.equals("IBM.Test"))
                      {
                        returnError = changeTestResource(floater,
                                                               0);
                      } // of single Test
                    else if (resourceClass.equals("IBM.ServiceIP"))
                      {
                        returnError = changeServiceIP(floater,
                                                      0);
                      } // of single ServiceIP
                    else if (resourceClass.equals("IBM.AgFileSystem"))
                      {
                        returnError = changeFileSystemResource(floater,
                                                               0);
                      } // of single FileSystem
                  } // of resource is valid
              } // of loop through resources
      } // of class attributes are valid

    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting("SAMResourceModifier", METHOD_NAME, returnError);
    // Returns the first error met, or null when every call succeeded or no class matched.
    return returnError;
  }



	protected SAMPolicyError changeFileSystemResource(EEZResource res, int type) {
		// Changes an existing "IBM.AgFileSystem" resource. It resolves the attributes, builds the
		// node list as the create method does, looks up the resource's RMC id and calls
		// changeIBMAgFileSystem. Returns null on success.
		String methodName = "changeFileSystemResource";
		SAMPolicyError returnError = null;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeFileSystemResource", new Object[] { res });
		
		SAMPolicyResource resource = (SAMPolicyResource) res;
		EEZResourceKey refKey = resource.getClassAttributesReference();
		// A resource without its own reference is looked up as a move-group member: the key with
		// an empty node name is fetched from the policy and that resource's reference is used. A
		// null result from that lookup throws NullPointerException at the next use.
		if (refKey == null) {
			trace("changeFileSystemResource", "no attributes found - trying to obtain from move-group");
			EEZResourceKey tempKey = res.resourceKey();
			// Clearing the node name turns the key into the one the group is looked up by.
			// Example: node "n1" and name "fs1" become node "" and name "fs1", with domain and
			// class unchanged.
			tempKey.setNodeName("");
			SAMPolicyResource group = (SAMPolicyResource) ivPolicyUtil.getResourceFromKey(tempKey);
			refKey = group.getClassAttributesReference();
		}
		// If the group has no reference either, this line throws NullPointerException.
		refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
		
		SAMPolicyIBMAgFileSystemAttributes attributes = ivPolicyUtil.getFileSystemAttributes(refKey);
		trace("changeFileSystemResource", "attributes: " + attributes);
		
		String[] nodeNameList = null;
		
		if (type == 0 ){
			String nodeName = resource.getNodeName();
			if (nodeName != null  && !nodeName.equals("")) {
				nodeNameList = new String[]{nodeName};
			} 
		} 
		else if (type == 1){
			EEZPropertyList properties = resource.getProperties();
			Vector nodeNames = new Vector();
			// Only properties whose name starts with "node" give node names; others are skipped.
			for(int i=0; i<properties.size(); i++) {
				EEZProperty property = (EEZProperty) properties.get(i);
				if (property.getName().startsWith("node"))
					nodeNames.add(property.getValue());
			}
			nodeNameList = (String[]) nodeNames.toArray(new String[0]);
		}
		
		// Obtaining attributes; values left at "##STG-NO-CHG##" or -2 are not changed
		String resourceName = trimQuotes(resource.getResourceName());
		int resourceType = type;
		// changeResourceName stays "##STG-NO-CHG##", so the change call never renames the
		// resource; resourceName only feeds the messages.
		String changeResourceName = "##STG-NO-CHG##";
		int protectionMode = -2;
		String deviceName = "##STG-NO-CHG##";
		String mountPoint = "##STG-NO-CHG##";
		String vfs = "##STG-NO-CHG##";
		int preOnlineMethod = -2;
		// When no attributes object is found, every value keeps its sentinel, and only the type
		// and node list are real data.
		if (attributes != null){
			String stringDeviceName = attributes.getDeviceName();
			if (stringDeviceName != null && !stringDeviceName.equals(""))
				deviceName = trimQuotes(stringDeviceName);
			String stringMountPoint = attributes.getMountPoint();
			if (stringMountPoint != null && !stringMountPoint.equals(""))
				mountPoint = trimQuotes(stringMountPoint);
			String stringVfs = attributes.getVfs();
			if (stringVfs  != null && !stringVfs.equals(""))
				vfs = trimQuotes(stringVfs);
			String stringPreOnlineMethod= attributes.getPreOnlineMethod();
			if (stringPreOnlineMethod != null && !stringPreOnlineMethod.equals(""))
				preOnlineMethod = new Integer(stringPreOnlineMethod).intValue();
			String stringProtectionMode = attributes.getProtectionMode();
			if(stringProtectionMode != null && !stringProtectionMode.equals(""))
				protectionMode = new Integer(stringProtectionMode).intValue();
		} 
		
		// The id lookup sits inside this try, so an exception from it is reported as modification
		// failure SAMP0060E with the resource name.
		try { 
			// Obtain RMCResId for the EEZResource
			RMCResId resId = getResourceIdFromKey(res.resourceKey());
			trace("changeFileSystemResource", "Trying to change AgFileSystem: " + "\n\n name: " + changeResourceName + "\n deviceName: " + deviceName +
					"\n mountPoint: " + mountPoint + "\n vfs: " + vfs + "\n preOnlineMethod: " + preOnlineMethod + "\n resourceType: " + resourceType +
					"\n protectionMode: " + protectionMode + "\n nodeNameList: " + arraytoString(nodeNameList));
				
			// A false return is reported as SAMP0019E with the detail text built here, and the
			// helper writes the exit trace.
			boolean changedSuccessfully = ivRMCClient.changeIBMAgFileSystem(resId, changeResourceName, deviceName, mountPoint, vfs, preOnlineMethod, resourceType, protectionMode, nodeNameList);
			if (!changedSuccessfully){
				return returnChangeFailure("- Could not change resource " + resourceName + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well", "changeFileSystemResource");
			}
			// Logged only after the client reported success.
			log("changeFileSystemResource", "Changed: " + resource.resourceKey() + " name: " + trimQuotes(resource.getResourceName()));
		} catch(Exception exc) {
			return returnModificationFailure(resourceName, "changeFileSystemResource", exc);
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "changeFileSystemResource",returnError);
		// returnError stays null, so a successful change returns null.
		return returnError;
	}
	
	
	protected SAMPolicyError changeServiceIP(EEZResource res, int type) {
		// Changes an existing "IBM.ServiceIP" resource in the same steps as
		// changeFileSystemResource, with the extra rule that net prefix and subnet mask exclude
		// each other.
		String methodName = "changeServiceIP";
		SAMPolicyError returnError = null;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeServiceIP", new Object[] { res });
		SAMPolicyResource resource = (SAMPolicyResource) res;
		EEZResourceKey refKey = resource.getClassAttributesReference();
		// Without a reference on the resource, the reference of the move group stored under the
		// same key with an empty node name is used; a null group or a null reference throws
		// NullPointerException.
		if (refKey == null) {
			trace("changeServiceIP", "no attributes found - trying to obtain from move-group");
			EEZResourceKey tempKey = res.resourceKey();
			tempKey.setNodeName("");
			SAMPolicyResource group = (SAMPolicyResource) ivPolicyUtil.getResourceFromKey(tempKey);
			refKey = group.getClassAttributesReference();
		}
		refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
		
		SAMPolicyIBMServiceIPAttributes attributes = ivPolicyUtil.getServiceIPAttributes(refKey);
		trace("changeServiceIP", "attributes: " + attributes);

		String[] nodeNameList = null;
		if (type == 0){
			String nodeName = resource.getNodeName();
			if (nodeName != null && !nodeName.equals("")) {
				nodeNameList = new String[]{nodeName};
			} 
		}
		else if (type == 1){
			EEZPropertyList properties = resource.getProperties();
			Vector nodeNames = new Vector();
			for(int i=0; i<properties.size(); i++) {
				EEZProperty property = (EEZProperty) properties.get(i);
				if (property.getName().startsWith("node"))
					nodeNames.add(property.getValue());
			}
			// A resource without "node" properties yields an empty node array for type 1; any type
			// other than 0 or 1 leaves it null.
			nodeNameList = (String[]) nodeNames.toArray(new String[0]);
		}
				
		// Obtaining attributes
		String resourceName = trimQuotes(resource.getResourceName());
		int resourceType = type;
		String changeResourceName = "##STG-NO-CHG##";
		int protectionMode = -2;
		String ipAddress = "##STG-NO-CHG##";
		String subNetMask = "##STG-NO-CHG##";
		int netPrefix = -2;
		// The sentinels are replaced only by non-empty values; the protection mode and prefix
		// parse as integers and throw NumberFormatException for non-numeric text before the try is
		// reached.
		if (attributes != null){
			String stringProtectionMode = attributes.getProtectionMode();
			if(stringProtectionMode != null && !stringProtectionMode.equals(""))
				protectionMode = new Integer(stringProtectionMode).intValue();
			String stringIPAddress = attributes.getIPAddress();
			if(stringIPAddress != null && !stringIPAddress.equals(""))
				ipAddress = trimQuotes(stringIPAddress);
			String stringNetmask = attributes.getNetMask();
			if(stringNetmask != null && !stringNetmask.equals(""))
				subNetMask = trimQuotes(stringNetmask);
			String stringNetPrefix = attributes.getNetPrefix();
			if(stringNetPrefix != null && !stringNetPrefix.equals(""))
				netPrefix = new Integer(stringNetPrefix).intValue();
			
			// Net prefix and net mask are exclusive: a given prefix clears the mask, a given mask resets the prefix
			if (netPrefix != -2) {
				subNetMask = "";
			} 
			else if (!subNetMask.equals("##STG-NO-CHG##")) {
				netPrefix = 0;
			} 
		}
		
		try { 
			// Obtain RMCResId for the EEZResource
			RMCResId resId = getResourceIdFromKey(res.resourceKey());
			trace("changeServiceIP", "Trying to change service IP: " + "\n\n name: " + changeResourceName + 
					"\n resourceType: " + resourceType + "\n protectionMode: " + protectionMode + 
					"\n ipAddress: " + ipAddress + "\n subNetMask: " + subNetMask + "\n netPrefix: " +
					netPrefix + "\n nodeNameList: " + arraytoString(nodeNameList));
			// Argument order: id, name, type, protection mode, address, mask, prefix, nodes. A
			// false result becomes SAMP0019E.
			boolean changedSuccessfully = ivRMCClient.changeIBMServiceIP(resId, changeResourceName, resourceType, protectionMode, ipAddress, subNetMask, netPrefix, nodeNameList);
			if (!changedSuccessfully){
				return returnChangeFailure("- Could not change resource " + resourceName + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well", "changeServiceIP");
			}
			log("changeServiceIP", "Changed: " + resource.resourceKey() + " name: " + trimQuotes(resource.getResourceName()));
		} catch(Exception exc) {
			return returnModificationFailure(resourceName, "changeServiceIP", exc);
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "changeServiceIP",returnError);
		// Reached only on success, with returnError still null.
		return returnError;
	}
	
	protected SAMPolicyError changeTestResource(EEZResource res, int type) {
		// Changes an existing "IBM.Test" resource in the same steps as the other change methods,
		// including the move-group fallback for a missing reference.
		String methodName = "changeTestResource";
		SAMPolicyError returnError = null;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeTestResource", new Object[] { res, new Integer(type)});
		
		SAMPolicyResource resource = (SAMPolicyResource) res;
		EEZResourceKey refKey = resource.getClassAttributesReference();
		// A missing reference is taken from the move group stored under the same key with an empty
		// node name; if that lookup or its reference is null, a NullPointerException follows.
		if (refKey == null) {
			trace("changeTestResource", "no attributes found - trying to obtain from move-group");
			EEZResourceKey tempKey = res.resourceKey();
			tempKey.setNodeName("");
			SAMPolicyResource group = (SAMPolicyResource) ivPolicyUtil.getResourceFromKey(tempKey);
			refKey = group.getClassAttributesReference();
		}
		refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
		
		SAMPolicyIBMTestAttributes attributes =  ivPolicyUtil.getTestAttributes(refKey);
		trace("changeTestResource", "attributes: " + attributes);

		String[] nodeNameList = null;
		if (type == 0){
			String nodeName = resource.getNodeName();
			if (nodeName != null && !nodeName.equals("")) {
				nodeNameList = new String[]{nodeName};
			} 
		}
		else if (type == 1){
			EEZPropertyList properties = resource.getProperties();
			Vector nodeNames = new Vector();
			for(int i=0; i<properties.size(); i++) {
				EEZProperty property = (EEZProperty) properties.get(i);
				if (property.getName().startsWith("node"))
					nodeNames.add(property.getValue());
			}
			nodeNameList = (String[]) nodeNames.toArray(new String[0]);
		}
			
		// Obtaining attributes
		String resourceName = trimQuotes(resource.getResourceName());
		int resourceType = type;
		String changeResourceName = "##STG-NO-CHG##";
		int forceOpState = -2;
		int timeToStart = -2;
		int timeToStop = -2;
		int writeToSyslog = -2;
		int moveTime = -2;
		int moveFail = -2;
		// As in createTestResource, only three values come from the attributes; forceOpState,
		// moveTime and moveFail are sent as -2.
		if (attributes != null) {
			// Other integers
			String stringTimeToStart = attributes.getTimeToStart();
			// The Integer constructor throws NumberFormatException for non-numeric text, and this
			// happens before the try.
			if (stringTimeToStart != null && !stringTimeToStart.equals(""))
				timeToStart =  new Integer(stringTimeToStart).intValue();
			
			String stringTimeToStop = attributes.getTimeToStop();
			if (stringTimeToStop != null && !stringTimeToStop.equals(""))
				timeToStop = new Integer(stringTimeToStop).intValue();
			
			String stringWriteToSyslog = attributes.getWriteToSyslog();
			if (stringWriteToSyslog != null && !stringWriteToSyslog.equals(""))
				writeToSyslog = new Integer(stringWriteToSyslog).intValue();
		}
		try { 
			// Obtain RMCResId for the EEZResource
			RMCResId resId = getResourceIdFromKey(res.resourceKey());
			
			trace("changeTestResource", "Trying to change test resource: " + "\n\n name: " + changeResourceName +
					"\n resourceType: " + resourceType + "\n forceOpState: " + forceOpState + "\n timeToStart: " +
					timeToStart + "\n timeToStop: " + timeToStop + "\n writeToSyslog: " + writeToSyslog + "\n moveTime: " +
					moveTime + "\n moveFail: " + moveFail + "\n nodeNameList: " + arraytoString(nodeNameList));
			
			// The client takes the id, the name, the type, forceOpState, the start, stop and
			// syslog values, moveTime, moveFail and the nodes. false becomes SAMP0019E.
			boolean changedSuccessfully = ivRMCClient.changeIBMTest(resId, changeResourceName, resourceType, forceOpState, timeToStart, timeToStop, writeToSyslog, moveTime, moveFail, nodeNameList);
			if (!changedSuccessfully){
				return returnChangeFailure("- Could not change resource " + resourceName + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well", "changeTestResource");
			}
			log("changeTestResource", "Changed: " + resource.resourceKey() + " name: " + trimQuotes(resource.getResourceName()));
		} catch(Exception exc) {
			return returnModificationFailure(resourceName, "changeTestResource", exc);
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "changeTestResource",returnError);
		// Only success reaches this return, so it yields null.
		return returnError;
	}
	
	protected SAMPolicyError changeApplicationResource(EEZResource res, int type)
	{
		// Changes an existing "IBM.Application" resource. Values, node list and sentinels are
		// built exactly as in createApplicationResource, and the resource's own RMC id is the
		// target.
		String methodName = "changeApplicationResource";
		SAMPolicyError returnError = null;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeApplicationResource", new Object[] { res, new Integer(type)});
		
		// Obtaining attributes - get refkey from group if necessary
		SAMPolicyResource resource = (SAMPolicyResource) res;
		EEZResourceKey refKey = resource.getClassAttributesReference();
		// The fallback looks up the group resource under the same key with an empty node name and
		// uses its reference; a null group or a group without a reference throws
		// NullPointerException.
		if (refKey == null) {
			trace("changeApplicationResource", "no attributes found - trying to obtain from move-group");
			EEZResourceKey tempKey = res.resourceKey();
			tempKey.setNodeName("");
			SAMPolicyResource group = (SAMPolicyResource) ivPolicyUtil.getResourceFromKey(tempKey);
			refKey = group.getClassAttributesReference();
		}
		
		// The domain is set on whichever key was chosen, the resource's own or the group's.
		refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
		
		SAMPolicyIBMApplicationAttributes attributes = ivPolicyUtil.getApplicationAttributes(refKey);
		trace("changeApplicationResource", "attributes: " + attributes);

		String[] nodeNameList = null;
		if (type == 0){
			String nodeName = resource.getNodeName();
			if (nodeName != null && !nodeName.equals("")) {
				nodeNameList = new String[]{nodeName};
			} 
		}
		else if (type == 1){
			EEZPropertyList properties = resource.getProperties();
			Vector nodeNames = new Vector();
			for(int i=0; i<properties.size(); i++) {
				EEZProperty property = (EEZProperty) properties.get(i);
				if (property.getName().startsWith("node"))
					nodeNames.add(property.getValue());
			}
			nodeNameList = (String[]) nodeNames.toArray(new String[0]);
		}
		
		String resourceName = trimQuotes(resource.getResourceName());
		int resourceType = type;
		String changeResourceName = "##STG-NO-CHG##";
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
		// Values found in the attributes replace the sentinels; the integer fields throw
		// NumberFormatException for non-numeric text before the try is entered.
		if (attributes != null) {
			// UserName
			String stringUserName = attributes.getUserName();
			if (stringUserName != null && !stringUserName.equals(""))
				userName = trimQuotes(stringUserName);
			// Other integers
			String stringRunCommandsSync = attributes.getRunCommandsSync();
			if (stringRunCommandsSync != null && !stringRunCommandsSync.equals(""))
				runCommandsSync =  new Integer(stringRunCommandsSync).intValue();
			
			String stringProtectionMode = attributes.getProtectionMode();
			if (stringProtectionMode != null && !stringProtectionMode.equals(""))
				protectionMode = new Integer(stringProtectionMode).intValue();
			
			String stringStartCommand = attributes.getStartCommand();
			if (stringStartCommand != null && !stringStartCommand.equals(""))
				startCommand = trimQuotes(stringStartCommand);
			
			String stringStartCommandTimeout = attributes.getStartCommandTimeout();
			if (stringStartCommandTimeout != null && !stringStartCommandTimeout.equals(""))
				startCommandTimeout = new Integer(stringStartCommandTimeout).intValue();
			
			String stringStopCommand = attributes.getStopCommand();
			if (stringStopCommand != null && !stringStopCommand.equals(""))
				stopCommand = trimQuotes(stringStopCommand);
			String stringStopCommandTimeout = attributes.getStopCommandTimeout();
			if (stringStopCommandTimeout != null && !stringStopCommandTimeout.equals(""))
				stopCommandTimeout = new Integer (stringStopCommandTimeout).intValue();
			
			String stringMonitorCommand = attributes.getMonitorCommand();
			if (stringMonitorCommand != null && !stringMonitorCommand.equals(""))
				monitorCommand = trimQuotes(stringMonitorCommand);
			String stringMonitorCommandTimeout = attributes.getMonitorCommandTimeout();
			if (stringMonitorCommandTimeout != null && !stringMonitorCommandTimeout.equals(""))
				monitorCommandTimeout = new Integer (stringMonitorCommandTimeout).intValue();
			String stringMonitorCommandPeriod = attributes.getMonitorCommandPeriod();
			if (stringMonitorCommandPeriod != null && !stringMonitorCommandPeriod.equals(""))
				monitorCommandPeriod = new Integer (stringMonitorCommandPeriod).intValue();
		}
		
		try { 
			// Obtain RMCResId for the EEZResource
			RMCResId resId = getResourceIdFromKey(res.resourceKey());
			
			trace("changeApplicationResource", "Trying to change application resource: " + "\n\n name: " + changeResourceName +
					"\n userName: " + userName + "\n runCommandsSync: " + runCommandsSync + "\n resourceType: " + resourceType +
					"\n protectionMode: " + protectionMode + "\n nodeNameList: " + arraytoString(nodeNameList) + "\n startCommand: " +
					startCommand + "\n stopCommand: " + stopCommand + "\n monitorCommand: " + monitorCommand + "\n monitorCommandPeriod: " +
					monitorCommandPeriod + "\n monitorCommandTimeout: " + monitorCommandTimeout + "\n startCommandTimeout: " +
					startCommandTimeout + "\n stopCommandTimeout: " + stopCommandTimeout);
			
			// Argument order matches defineIBMApplication, with the id and the unchanged name in
			// front: user, sync flag, type, protection, nodes, commands, then the period and the
			// three timeouts.
			boolean changedSuccessfully = ivRMCClient.changeIBMApplication(resId, changeResourceName, userName, runCommandsSync, resourceType, protectionMode, nodeNameList,
					startCommand, stopCommand, monitorCommand, monitorCommandPeriod,
					monitorCommandTimeout, startCommandTimeout, stopCommandTimeout);
			
			// A false return is reported as SAMP0019E; an exception in the try, including one from
			// the id lookup, as SAMP0060E.
			if (!changedSuccessfully){
				return returnChangeFailure("- Could not change resource " + resourceName + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well", "changeApplicationResource");
			}
			log("changeApplicationResource", "Changed: " + resource.resourceKey() + " name: " + trimQuotes(resource.getResourceName()));
		} catch(Exception exc) {
			return returnModificationFailure(resourceName, "changeApplicationResource", exc);
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "changeApplicationResource",returnError);
		// Returns null after a successful change.
		return returnError;
	}


    /**
     * Maps a desired-state text to its number, ignoring case: "online" gives 0 and "OFFLINE" gives
     * 1; any other text gives -2 through indexFromText.
     */
    private static final IndexedText[] cvResourceStateMap =
        {
            new IndexedText(0, "Online"),
            new IndexedText(1, "Offline")
        };
    /**
     * IndexedText-Array for mapping collocated-parameter of the ResourceGroup.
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
        // The three steps run in order with one-second pauses between them, and the first failure
        // returns at once. Nothing already defined or subscribed is undone.
        String method = "createResourceGroup";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering("SAMResourceModifier", "createResourceGroup",
                new Object[] { res });

        // grab the attributes from the res to build a vector of consumers (subscriptions)
        // and a vector of members.
        SAMPolicyResourceGroup group = (SAMPolicyResourceGroup)res;
        // The group name is quote-trimmed once and reused by the define, the messages and
        // addMemberToGroup.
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
        // The default nominal state is 1, the Offline entry of cvResourceStateMap, not the -2
        // sentinel.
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
        if (stringMemberLocation != null && !stringMemberLocation.equals("")) {
            // The match ignores case: "collocated" gives 1 and "NONE" gives 0; unknown text gives
            // -2, the same value as not given.
            memberLocation = indexFromText(cvLocationMap, stringMemberLocation);
        }

        // Grab the field that deals with Priority. If properly set capture it's value.  
        String stringPriority = group.getPriority();
        if (stringPriority != null && !stringPriority.equals("")) {
            // Priority is parsed with the Integer constructor; non-numeric text throws
            // NumberFormatException, which is not caught in this method.
            priority = new Integer(stringPriority).intValue();
        }
        
        //	     Grab the field that deals with Allowed Node. If properly set capture it's value.  
        String stringAllowedNode = group.getAllowedNode();
        if (stringAllowedNode != null && !stringAllowedNode.equals("")) {
            stringAllowedNode = trimQuotes(stringAllowedNode);
            // "All" in any case becomes RMCConst.ALL_NODES; any other text is sent as the
            // quote-trimmed node name.
            if (stringAllowedNode.equalsIgnoreCase("All")) {
                allowedNode = RMCConst.ALL_NODES;
            } else {
                allowedNode = stringAllowedNode;
            }
        }
        
        //Grab the field that deals with excluded nodes. Loop through vector of strings
        // and convert to RMCId.
        
        Vector exNodes = group.getExcludedNodes();
        // A null list keeps the empty id array set above. A non-null list gets one slot per node
        // name, each looked up as an "IBM.PeerNode" keyed by its own name.
        if (exNodes != null) {
            int size = exNodes.size();
            excludedNodes = new RMCResId[size];
            for (int i = 0; i < size; i++) {
                EEZResourceKey key = new EEZResourceKey();
                key.setDomainName(ivPolicyUtil.getAutomationDomainName());
                key.setNodeName((String)exNodes.elementAt(i));
                key.setResourceName((String)exNodes.elementAt(i));
                key.setResourceClass("IBM.PeerNode");
                // A failed lookup records an error; the loop goes on, and the error is returned
                // before the group is defined.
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
            // an excluded node that could not be looked up - define nothing
            if (returnError != null) {
                if (ivLogger.isLoggable(EEZLevel.FINER))
                    ivLogger.exiting("SAMResourceModifier", "createResourceGroup", returnError);
                return returnError;
            }
        }
        
        //Grab the field that deals with Desired State. If properly set capture it's value.  
        String stringNominalState = group.getDesiredState();
        if (stringNominalState != null && !stringNominalState.equals("")){
            // Example: "Online" gives 0, "offline" gives 1, and any other text gives -2.
            nominalState = indexFromText(cvResourceStateMap, stringNominalState);
        }       
        
        // grab the optional fields
    	   // grab the owner
    	String stringOwner = group.getOwner();
        // owner, description and infoLink are used as given, without quote trimming, unlike the
        // group name and the allowed node.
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
            // A null result gives SAMP0049E and an exception gives SAMP0050E; in either case no
            // consumer is subscribed and no member is added.
            newGroup =
                    ivRMCClient.defineIBMResourceGroup(groupName, memberLocation, priority,
                                                        allowedNode, excludedNodes, 
                                                        1,
                                                        owner,description, infoLink);
            if (newGroup == null) {
                return returnCreationFailure(group, method);
            }
            log("createResourceGroup", "Created: " + group.resourceKey()+ "RMC: "+newGroup);
        } catch (Exception exc) {
            return returnCreationFailure(group, method, exc);
        }

        // Pause between defining the group and the first use of its id by the subscription calls.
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
                // Subscriptions need the new group's id; when getId returns null the consumer is
                // skipped without error.
                if (id != null) {
                    // Each consumer gets a one-element id array holding the group id. Family and
                    // filter are parsed as integers before the try, so non-numeric text throws
                    // NumberFormatException that this method does not catch.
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
                        // The first subscription that throws returns SAMP0064E; consumers before
                        // it stay subscribed and no members are added.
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

        // Second pause, between the subscriptions and the first member.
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
                    // Only the exact text "true" keeps a member mandatory; "TRUE" or "yes" make it
                    // optional, and null or empty keeps the default true.
                    mandatory = stringMandatory.equals("true");
                }  
                
                // setup selectFromPolicy
                int selectFromPolicy = -2;
                String stringSelectPolicy = member.getSelectFromPolicy();
                if (stringSelectPolicy != null && !stringSelectPolicy.equals("")) {
                    // indexFromText returns the first match in cvPolicyMap, so duplicated texts
                    // take their lowest listed number: "Any" gives 0, not 4, and
                    // "Ordered,Failback" gives 3, not 7.
                    selectFromPolicy = indexFromText(cvPolicyMap, stringSelectPolicy);
                }
                
                // Get the new member key 
                // Set the domain name
                EEZResourceKey key = member.getMember();
                // The domain is set on the member's key before the key is used for the reference
                // lookup.
                key.setDomainName(domainName);
                
                // Setup and initialize the member reference  
                EEZPolicyResourceReference reference = ivPolicyUtil.getResourceReference(key.getResourceName());
                
                // If a member reference exists transform the key to the resource
                // in RMC.
                if (reference != null) {
                    // A member given as a reference is replaced by the referenced key. That key
                    // does not get the domain set here; the domain retry in getResourceIdFromKey
                    // covers a missing one.
                    key = reference.getReferencedResourceKey();
                }
                
                // Wait a bit before looking up the member in RMC
                SAMFLAExtension.wait(1000);
                
                // Get the resource ID from key
                RMCResId id = null;
                
                // A one-second pause precedes each lookup, so a group with n members spends at
                // least n seconds in this loop.
                try {
                    // After a lookup exception id stays null, so the null check below builds a
                    // second SAMP0054E with null in place of the exception text, and that one is
                    // returned; the exception itself is in the log.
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

                if (returnError != null) {
                    if (ivLogger.isLoggable(EEZLevel.FINER))
                        ivLogger.exiting("SAMResourceModifier",
                            "createResourceGroup", returnError);
                    return returnError;
                }
                RMCResource manResource = null;
                try {
                    // id is non-null here, since a null id returned above.
                    if (id !=  null) {
                        trace("createResourceGroup", "Trying to add member to group: " +
                              "\n id: " + id + 
                              "\n mandatory: " + mandatory +
                              "\n groupName: " + groupName + 
                              "\n selectFromPolicy: " + selectFromPolicy);
                        trace("createResourceGroup", i + ".: " + key + "mandatory: " +
                              mandatory + " groupName: " + groupName);
                        // A null result is only logged here; it becomes SAMP0051E after this try
                        // when the retry path is not taken.
                        manResource =  ivRMCClient.addMemberToGroup(id, mandatory, groupName ,selectFromPolicy);
                        if (manResource != null){
                            log("createResourceGroup", manResource + "  Added succesfully");
                        } else {
                            log("createResourceGroup", manResource + "  NOT Added succesfully");
                        }
                    }
                } catch (Exception exc) {
                    // If the add throws, the group is locked through the extension and the add is
                    // tried once more; the group is unlocked in the finally block whatever the
                    // retry did.
                    ivLogger.exception("SAMResourceModifier",
                                       "createResourceGroup", exc);
                    SAMPolicyErrorList lockErrorList;
                    try {
                        lockErrorList = this.ivExtension.lockResource(group.resourceKey()); 
                        // A lock error is kept only when no error exists yet, and only the first
                        // error of the lock list is used. The retry runs even when locking
                        // reported errors.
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
                        // The retry result is checked after the finally block, where a null result
                        // leads to SAMP0051E.
                        manResource =  ivRMCClient.addMemberToGroup(id, mandatory, groupName ,selectFromPolicy);
                        
                    } catch (Exception e) {
				            // An exception from locking or from the retry replaces any kept lock
				            // error with SAMP0051E carrying this exception's text.
				            returnError = new SAMPolicyError();
				            if (ivLogger.isLoggable(EEZLevel.FINE))
				                ivLogger.exception("SAMResourceModifier", "createResourceGroup", e);
				            EEZMessage message =
	                    this.ivHandler.getEEZMessage("SAMP0051E",
	                                    new String[] { "SAMResourceModifier", "createResourceGroup", res.getResourceName(), key.getResourceName(), e.toString() });
				            returnError.setEEZMessage(message);
                    } finally {
                        // The unlock runs in every case; its first error is kept only when nothing
                        // else failed.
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
                // Any error from the lock, the retry or the unlock stops the loop here, and
                // members after this one are not added.
                if (returnError != null) {
                    if (ivLogger.isLoggable(EEZLevel.FINER))
                        ivLogger.exiting("SAMResourceModifier",
                            "createResourceGroup", returnError);
                    return returnError;
                }
                // A null result without a kept error gives SAMP0051E with null in place of the
                // exception text.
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
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting("SAMResourceModifier", "createResourceGroup",
                returnError);
        // Returns null when all steps succeeded.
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
        // Changes only the nominal state. Every other argument of changeIBMResourceGroup is a
        // no-change sentinel, and the excluded nodes are passed as null.
        String method = "setResourceGroupNominalState";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering("SAMResourceModifier",
                "setResourceGroupNominalState", new Object[] { res });

        // stringState only serves traces and messages: any state other than 0 reads " offline",
        // while the number itself goes to RMC unchanged.
        String stringState=(state==0)?" online":" offline";
        // A null resource returns null without any RMC call.
        if (res != null) {

            trace("setResourceGroupNominalState",
                res.resourceKey() + " - " + stringState);
            EEZResourceKey key = res.resourceKey();
            
            // check if key exists in RMC

            RMCResId id = null;
            try {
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
            // A null id, whether after an exception or after two failed tries, gives SAMP0055E;
            // after an exception the returned message carries null as exception text.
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
                    // The name, member location, priority, allowed node, owner, description and
                    // info link all carry their sentinel, so only the state argument asks for a
                    // change.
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

                // A false result only skips this log line; the method still returns null.
                if (result) {
                    log("setResourceGroupNominalState", groupName
                    +  "changed successfully");
                }
                log("setResourceGroupNominalState", groupName + " is " + stringState);
            }
        }
        // This return writes no exit trace.
        return returnError;
    }

    /**
     * Removes all members from the group identified by the given key.
     * @param key EEZResourceKey of the group.
     * @return SAMPolicyError if any non-recoverable Exception happens.
     */
    protected SAMPolicyError removeAllGroupMembers(EEZResourceKey key) {
        // Looks up the group's RMC id and asks the client to remove every member in one call; the
        // returned array only feeds a trace.
        String method = "removeAllGroupMembers";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.entering("SAMResourceModifier", "removeAllGroupMembers",
                new Object[] { key });

        // A null key returns null without any RMC call.
        if (key != null) {
            RMCResId id = null;
            try {
                id = getResourceIdFromKey(key);
            } catch (EEZAdapterException exc) {
                returnError = new SAMPolicyError();
                exc.printStackTrace();
                ivLogger.exception("SAMResourceModifier",
                                   "removeAllGroupMembers", exc);
                // The state slot of message SAMP0055E is filled with null here, since no state is
                // involved.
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
                RMCResource[] array = null;
                try {
                    // An exception from the removal becomes SAMP0052E with the group name.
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
                if (array != null) {
                    // Example: a group with three members traces "removed 3 members"; a null array
                    // skips the count.
                    trace("removeAllGroupMembers", groupName +
                          " - removed " + array.length + " members");
                }
                trace("removeAllGroupMembers", groupName);
            }
        }
        return returnError;
    }



  protected SAMPolicyError createEquivalency(EEZResource res)
  {
    // Defines an "IBM.Equivalency" from its member list, resolving each member, or the resource a
    // reference points to, to an RMC id. It then subscribes the consumers to the new equivalency.
    String methodName = "createEquivalency";
    SAMPolicyError returnError = null;
    if(ivLogger.isLoggable(EEZLevel.FINER))
    {
      ivLogger.entering("SAMResourceModifier", methodName, new Object[]
      {
        res
      });
    }
    SAMPolicyEquivalency equivalency = (SAMPolicyEquivalency)res;
    String resourceName = trimQuotes(equivalency.getResourceName());
    // Text fields start at "##STG-NO-CHG##" and numbers at -2; non-empty values of the equivalency
    // replace them, with text quote-trimmed and numbers parsed.
    String memberClassName = "##STG-NO-CHG##";
    RMCResId[] arMembership = null;
    String staticSelectString = "##STG-NO-CHG##";
    String dynamicSelectString = "##STG-NO-CHG##";
    int minimumNecessary = -2;
    int selectPolicy = -2;
    // get optionals if present
    String stringMemberClass = equivalency.getMemberClass();
    if (stringMemberClass != null && !stringMemberClass.equals(""))
    {
      memberClassName = trimQuotes(stringMemberClass);
    }
    String stringStaticSelectString = equivalency.getStaticSelectString();
    if (stringStaticSelectString != null && !stringStaticSelectString.equals(""))
    {
      staticSelectString = trimQuotes(stringStaticSelectString);
    }
    String stringDynamicSelectString = equivalency.getDynamicSelectString();
    if (stringDynamicSelectString != null && !stringDynamicSelectString.equals(""))
    {
      dynamicSelectString = trimQuotes(stringDynamicSelectString);
    }
    String stringMinimumNecessary = equivalency.getMinimumNecessary();
    if (stringMinimumNecessary != null && !stringMinimumNecessary.equals(""))
    {
      // The Integer constructor throws NumberFormatException for non-numeric text, and nothing in
      // this method catches it.
      minimumNecessary = new Integer(stringMinimumNecessary).intValue();
    }
    String stringSelectPolicy = equivalency.getSelectFromPolicy();
    if (stringSelectPolicy != null && !stringSelectPolicy.equals(""))
    {
      // The first match in cvPolicyMap wins, e.g. "Ordered,NoFailure" gives 9.
      selectPolicy = indexFromText(cvPolicyMap, stringSelectPolicy);
    }
    // Convert the memberlist of EEZResourceKeys into RMCResIds
    int size = 0;
    EEZResourceKeyList list = equivalency.getMemberList();
    if (list != null)
    {
      size = list.size();
    }
    // The array has one slot per member, so a null or empty list defines the equivalency with no
    // members.
    arMembership = new RMCResId[size];
    for (int i = 0; i < size; i++)
    {
      // References are looked up by the member's resource name alone.
      EEZResourceKey refKey = (EEZResourceKey)list.get(i);
      // if this is actually a reference to a rule or Resource
      // we need to get its real key so we know the real
      // resource class, etc.
      EEZPolicyResourceReference reference =
        ivPolicyUtil.getResourceReference(refKey.getResourceName());
      EEZResourceKey key = null;

      if (reference != null)
      {
          key = reference.getReferencedResourceKey();
          // A referenced key is quote-trimmed field by field and given the automation domain,
          // directly on the object the reference returned.
          key.setResourceClass(trimQuotes(key.getResourceClass()));
          key.setNodeName(trimQuotes(key.getNodeName()));
          key.setResourceName(trimQuotes(key.getResourceName()));
          key.setDomainName(ivPolicyUtil.getAutomationDomainName());
      }
      else
      {
          key = refKey;
      }
      if(key != null)
      {
        // If we have no memberClass for the resource being modified,
        // anoint the memberclass of the first one we find
        // in the memberlist.
        if (memberClassName == null || memberClassName.equals("") || memberClassName.equals("##STG-NO-CHG##"))
        {
          // Example: no member class given and a first member of class "IBM.Application" give
          // "IBM.Application"; later members no longer change it because the sentinel is gone.
          memberClassName = key.getResourceClass();
        }
      	RMCResId id = null;
      	try
      	{
          // An exception and a null id both end in SAMP0056E; after an exception, the null check
          // replaces the message with one whose exception text is null.
          id = getResourceIdFromKey(key);
      	}
      	catch (EEZAdapterException exc)
      	{
          returnError = new SAMPolicyError();
          exc.printStackTrace();
      	  ivLogger.exception("SAMResourceModifier", methodName, exc);
          EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
          {
      	    "SAMResourceModifier",
      	    methodName,
      	    res.getResourceName(),
      	    key.getResourceName(),
      	    exc.toString()
          });
          returnError.setEEZMessage(message);
      	}
        if (id == null)
        {
        returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
        {
          "SAMResourceModifier",
          methodName,
          res.getResourceName(),
          key.getResourceName(),
          null
        });
        returnError.setEEZMessage(message);
        }
        if (returnError != null)
        {
          if(ivLogger.isLoggable(EEZLevel.FINER))
          {
            ivLogger.exiting("SAMResourceModifier", methodName, returnError);
          }
          return returnError;
        }
        if (id != null)
        {
          // Ids are stored at the member's own index, so the array keeps the order of the member
          // list.
          arMembership[i] = id;
        }
      }
    }
  RMCResource equ = null;
    try
    {
      trace(methodName, "Trying to define Equivalency: \n" +
        "\n resourceName: " + resourceName +
        "\n memberClassName: " + memberClassName +
        "\n arMembership: " + arraytoString(arMembership) +
        "\n staticSelectString: " + staticSelectString +
        "\n dynamicSelectString: " + dynamicSelectString +
        "\n minimumNecessary: " + minimumNecessary +
        "\n selectPolicy: " + selectPolicy);
      // A null result gives SAMP0049E and an exception gives SAMP0050E; in both cases no consumer
      // is subscribed.
      equ = ivRMCClient.defineIBMEquivalency(resourceName, memberClassName,
                                             arMembership, staticSelectString,
                                             dynamicSelectString, minimumNecessary,
                                             selectPolicy);
      if (equ == null)
      {
        return (returnCreationFailure(equivalency, methodName));
      }
      log(methodName, "Created: " + equivalency.resourceKey() + " rmc resource: " + equ);
    }
    catch (Exception exc)
    {
        return (returnCreationFailure(equivalency, methodName, exc));
    }

    // now process the consumerlist

    Vector consumers = equivalency.getConsumerlist();
    // Consumers are handled only after a successful define, each with the new equivalency's id.
    if(consumers != null)
    {
      int consumersize = consumers.size();
      for(int i = 0; i < consumersize; i++)
      {
        SAMPolicyConsumer current_consumer = (SAMPolicyConsumer)consumers.elementAt(i);
        RMCResId[] arResIds = new RMCResId[0];
        String consumer = "##STG-NO-CHG##";
        int family = -2;
        int filter = -2;
        boolean setSubscription = true;
        // A null id skips the consumer without error.
        RMCResId id = equ.getId();
        if(id != null)
        {
          arResIds = new RMCResId[1];
          arResIds[0] = id;
          String stringConsumer = current_consumer.getName();
          if(stringConsumer != null && !stringConsumer.equals(""))
          {
            consumer = stringConsumer;
          }
          String stringFamily = current_consumer.getFamily();
          if(stringFamily != null && !stringFamily.equals(""))
          {
            // Family and filter are parsed before the try, so non-numeric text throws
            // NumberFormatException past this method.
            family = new Integer(stringFamily).intValue();
          }
          String stringFilter = current_consumer.getFilter();
          if(stringFilter != null && !stringFilter.equals(""))
          {
            filter = new Integer(stringFilter).intValue();
          }
          try
          {
            trace(methodName, "Trying to subscribe: \n ArResId[]: " +
              arraytoString(arResIds) +
              "\n consumer: " + consumer +
              "\n family: " + family +
              "\n filter: " + filter +
              "\n setSubscription: " + setSubscription);
            // The first failing subscription returns SAMP0064E; earlier subscriptions and the
            // definition stay in place.
            ivRMCClient.requestSubscribe(arResIds, consumer, family, filter, setSubscription);
          }
          catch (Exception exc)
          {
          returnError = new SAMPolicyError();
          exc.printStackTrace();
            ivLogger.exception("SAMResourceModifier", methodName, exc);
            EEZMessage message = ivHandler.getEEZMessage("SAMP0064E", new String[]
            {
              "SAMResourceModifier", methodName, equivalency.getResourceName(), consumer, exc.toString()
            });
            returnError.setEEZMessage(message);
            if(ivLogger.isLoggable(EEZLevel.FINER))
            {
              ivLogger.exiting("SAMResourceModifier", methodName, returnError);
            }
            return returnError;
          }
        }
      }
    }
    if(ivLogger.isLoggable(EEZLevel.FINER))
    {
      ivLogger.exiting("SAMResourceModifier", methodName, returnError);
    }
    // Returns null when the define and every subscription succeeded.
    return returnError;
  }

  protected SAMPolicyError createRelationship(EEZResource res)
  {
    // Defines a managed relationship from a source and targets. A side given by a select string is
    // sent as class plus select string and its ids stay null. A side without one is resolved to
    // RMC ids, with references replaced by the resources they point to.
    String methodName = "createRelationship";
    SAMPolicyError returnError = null;
    if(ivLogger.isLoggable(EEZLevel.FINER))
    {
      ivLogger.entering("SAMResourceModifier", methodName, new Object[]
      {
        res
      });
    }
    SAMPolicyRelationship relationship = (SAMPolicyRelationship)res;
    RMCResId source = null;
    // Unlike the other fields, a missing name stays the empty string rather than "##STG-NO-CHG##".
    String resourceName = "";
    String sourceSelectString = "##STG-NO-CHG##";
    String sourceClass = "##STG-NO-CHG##";
    RMCResId[] arTargets = null;
    String targetSelectString = "##STG-NO-CHG##";
    String targetClass = "##STG-NO-CHG##";
    int relationshipType = -2;
    int condition = -2;
    EEZResourceKey tempSourceKey = relationship.getSource();
    // A source whose name starts with "Resource-Reference" is replaced on the relationship itself
    // by the referenced key, so later getSource calls see the real resource. A null reference
    // object throws NullPointerException, and a null referenced key keeps the original source.
    if (tempSourceKey != null && tempSourceKey.getResourceName().startsWith("Resource-Reference"))
     { 
        EEZPolicyResourceReference ref =
            ivPolicyUtil.getResourceReference(tempSourceKey.getResourceName());
        EEZResourceKey newSourceKey = ref.getReferencedResourceKey();
        if(newSourceKey != null)
        {

            relationship.setSource(newSourceKey);
        }
    }
    // get optionals if present
    String stringResourceName = relationship.getResourceName();
    if (stringResourceName != null && !stringResourceName.equals(""))
    {
      resourceName = trimQuotes(stringResourceName);
    }
    String stringSourceClass = relationship.getSourceClass();
    if (stringSourceClass != null && !stringSourceClass.equals(""))
    {
      sourceClass = trimQuotes(stringSourceClass);
    }
    String stringSourceSelectString = relationship.getSourceSelectString();
    if (stringSourceSelectString != null && !stringSourceSelectString.equals(""))
    {
      sourceSelectString = trimQuotes(stringSourceSelectString);
    }
    String stringTargetClass = relationship.getTargetClass();
    if (stringTargetClass != null && !stringTargetClass.equals(""))
    {
      targetClass = trimQuotes(stringTargetClass);
    }
    String stringTargetSelectString = relationship.getTargetSelectString();
    if (stringTargetSelectString != null && !stringTargetSelectString.equals(""))
    {
      targetSelectString = trimQuotes(stringTargetSelectString);
    }
    String stringType = relationship.getType();
    if (stringType != null && !stringType.equals(""))
    {
      // Type and condition share cvRelationMap, whose texts are all distinct. Example: type
      // "StartAfter" gives 6, "DependsOn" gives 7, and condition "IfOnline" gives 1.
      relationshipType = indexFromText(cvRelationMap, stringType);
    }
    String stringCondition = relationship.getCondition();
    if (stringCondition != null && !stringCondition.equals(""))
    {
      condition = indexFromText(cvRelationMap, stringCondition);
    }

    // no source select string given: resolve the source resource id
    if (sourceSelectString.equals("##STG-NO-CHG##"))

    {
      // The source id is only needed when no source select string is given; otherwise source stays
      // null and is passed to RMC as null.
      EEZResourceKey sourceKey = relationship.getSource();
      // The domain is set on the key object the relationship returns; a null source throws
      // NullPointerException here.
      sourceKey.setDomainName(ivPolicyUtil.getAutomationDomainName());

      try
      {
        source = getResourceIdFromKey(sourceKey);
      }
      catch (EEZAdapterException exc)
      {
        returnError = new SAMPolicyError();
        exc.printStackTrace();
        ivLogger.exception("SAMResourceModifier", methodName, exc);
        EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
        {
          "SAMResourceModifier",
          methodName,
          res.getResourceName(),
          sourceKey.getResourceName(),
          exc.toString()
        });
        returnError.setEEZMessage(message);
      }
      // After an exception the id is still null, so this second SAMP0056E, with null as exception
      // text, is the one returned.
      if (source == null)
      {
        returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
        {
          "SAMResourceModifier",
          methodName,
          res.getResourceName(),
          sourceKey.getResourceName(),
          null
        });
        returnError.setEEZMessage(message);
      }
      if (returnError != null)
      {
        if(ivLogger.isLoggable(EEZLevel.FINER))
        {
          ivLogger.exiting("SAMResourceModifier", methodName, returnError);
        }
        return returnError;
      }
    }

    // no target select string given: resolve the target resource ids
    if (targetSelectString.equals("##STG-NO-CHG##"))

    {
      // Convert the targetList of EEZResourceKeys into RMCResIds
      EEZResourceKeyList list = relationship.getTarget();
      // The target list is used without a null check, so a relationship with neither targets nor a
      // target select string throws NullPointerException here.
      int size = list.size();
      arTargets = new RMCResId[size];
      for (int i = 0; i < size; i++)
      {
          EEZResourceKey key = (EEZResourceKey)list.get(i);
          key.setDomainName(ivPolicyUtil.getAutomationDomainName());
          EEZResourceKey tempTargetKey = key;

        //check if we reference a policy resource
        if(tempTargetKey != null)
        {
          // A target counts as a reference if its name starts with "Resource-Reference" or if the
          // policy returns an EEZPolicyResourceReference for it. The reference is then fetched by
          // name, and a null referenced key keeps the target key.
          if (tempTargetKey.getResourceName().startsWith("Resource-Reference")||
           ((Object)ivPolicyUtil.getResourceFromKey(tempTargetKey) instanceof EEZPolicyResourceReference))
          {
              EEZPolicyResourceReference ref =
            ivPolicyUtil.getResourceReference(tempTargetKey.getResourceName());
            EEZResourceKey newTargetKey = ref.getReferencedResourceKey();
            if(newTargetKey != null)
          {

            key = newTargetKey;
          }
          }
        }

        RMCResId id = null;
        try
        {
          id = getResourceIdFromKey(key);
        }
        catch (EEZAdapterException exc)
        {
          returnError = new SAMPolicyError();
          exc.printStackTrace();
          ivLogger.exception("SAMResourceModifier", methodName, exc);
          EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
          {
              "SAMResourceModifier",
              methodName,
              res.getResourceName(),
              key.getResourceName(),
              exc.toString()
          });
          returnError.setEEZMessage(message);
        }

        if (id == null)
        {
    returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0056E", new String[]
        {
      "SAMResourceModifier",
      methodName,
              res.getResourceName(),
              key.getResourceName(),
              null
        }
        );
        returnError.setEEZMessage(message);
        }
        if (returnError != null)
        {
          if(ivLogger.isLoggable(EEZLevel.FINER))
          {
            ivLogger.exiting("SAMResourceModifier", methodName, returnError);
          }
          return returnError;
        }

        // Targets keep their list order in arTargets.
        arTargets[i] = id;
      }
    }
    try
    {
        trace(methodName, "Trying to define Relationship: \n" +
          "\n resourceName: " + resourceName +
          "\n source: " + source +
          "\n sourceClass: " + sourceClass +
          "\n sourceSelectString: " + sourceSelectString +
          "\n arTargets: " + arraytoString(arTargets) +
          "\n targetClass: " + targetClass +
          "\n targetSelectString: " + targetSelectString +
          "\n relationshipType: " + relationshipType +
          "\n condition: " + condition);
        // A null result gives SAMP0049E and an exception gives SAMP0050E, both carrying the
        // relationship's name.
        RMCResource rmcRes = ivRMCClient.defineIBMManagedRelationship(resourceName, source,
                                                       sourceClass, sourceSelectString,
                                                       arTargets, targetClass, targetSelectString,
                                                       relationshipType, condition);
        if (rmcRes == null)
    {
      return (returnCreationFailure(relationship, methodName));
    }
        log(methodName, "Created: " + relationship.resourceKey() + "RMC: " + rmcRes);
    }
    catch (Exception exc)
    {
      return (returnCreationFailure(relationship, methodName, exc));
    }
    if(ivLogger.isLoggable(EEZLevel.FINER))
    {
      ivLogger.exiting("SAMResourceModifier", methodName, returnError);
    }
    return returnError;
  }

	// Controls the change of objects currently known in the runtime environment 
	// of the policy controller

	protected SAMPolicyError changeResourceGroup(EEZResource res) {
		// Applies a changed resource group. It re-creates the group when RMC no longer has it;
		// otherwise it changes the attributes, re-subscribes every consumer, then removes, adds
		// and changes members as flagged on the group.
		final String s = "changeResourceGroup";

		String groupName = null;
		SAMPolicyError returnError = null;

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeResourceGroup",
					new Object[] { res });

		if (res != null) {

			SAMPolicyResourceGroup group = (SAMPolicyResourceGroup) res;

			// Get the ResourceGroup's key
			EEZResourceKey key = res.resourceKey();

			RMCResId id = null;

			try {
				// A null id means RMC no longer has the group; the full createResourceGroup path
				// runs instead, and its result is returned right away.
				id = getResourceIdFromKey(key);

				if (id == null) {
					// resource group with this name does not exist anymore
					// -> create it
					if (ivLogger.isLoggable(EEZLevel.FINE))
						ivLogger
								.fine(
										"SAMResourceModifier",
										s,
										"resource group does not exist anymore - trying to create it...");

					// After the re-create, the group's desired state is flagged as changed,
					// whatever createResourceGroup returned.
					returnError = createResourceGroup(res);
					// mark the desired state as changed
					group.setDesiredStateChanged(true);

					if (ivLogger.isLoggable(EEZLevel.FINER))
						ivLogger.exiting("SAMResourceModifier",
								"changeResourceGroup", returnError);
					return returnError;
				}
			} catch (EEZAdapterException exc) {
				// Resource could not be retrieved from RMC - leave
				returnError = new SAMPolicyError();

				ivLogger.exception("SAMResourceModifier", "changeResourceGroup",
						exc);

				EEZMessage message = ivHandler
						.getEEZMessage("SAMP0055E", new String[] {
								"SAMResourceModifier", "changeResourceGroup",
								res.getResourceName(), group.getDesiredState(),
								exc.toString() });

				returnError.setEEZMessage(message);
			}

			// if resource could not be retrieved from RMC - leave
			if (returnError != null) {
				if (ivLogger.isLoggable(EEZLevel.FINER))
					ivLogger.exiting("SAMResourceModifier",
							"changeResourceGroup", returnError);
				return returnError;
			}

			// trim double quotes from resource group name
			groupName = trimQuotes(group.getResourceName());

			// Local sentinels with the same values as the literals used in the rest of the class.
			final int STG_NO_CHG_INT = -2;
			final String STG_NO_CHG_STR = "##STG-NO-CHG##";

			int memberLocation = STG_NO_CHG_INT;
			int priority = STG_NO_CHG_INT;
			String allowedNode = STG_NO_CHG_STR;
			// The excluded nodes default to an empty array, not null.
			RMCResId excludedNodes[] = {};
			// The nominal state is not read from the group here and stays -2;
			// setResourceGroupNominalState changes it on its own.
			int nominalState = STG_NO_CHG_INT;
			String owner = STG_NO_CHG_STR;
			String description = STG_NO_CHG_STR;
			String infoLink = STG_NO_CHG_STR;

			Vector exNodes;
			EEZResourceKey nodeKey;
			String stringMemberLocation = null;
			String stringPriority = null;
			String stringAllowedNode = null;
			String stringOwner = null;
			String stringDescription = null;
			String stringInfoLink = null;

			stringMemberLocation = group.getMemberLocation();
			if (stringMemberLocation != null
					&& !stringMemberLocation.equals(""))
				memberLocation = indexFromText(cvLocationMap,
						stringMemberLocation);

			stringPriority = group.getPriority();
			if (stringPriority != null && !stringPriority.equals(""))
				priority = new Integer(stringPriority).intValue();

			stringAllowedNode = group.getAllowedNode();
			if (stringAllowedNode != null && !stringAllowedNode.equals("")) {
				stringAllowedNode = trimQuotes(stringAllowedNode);
				// "All" in any case becomes RMCConst.ALL_NODES, as in createResourceGroup.
				if (stringAllowedNode.equalsIgnoreCase("All")) {
					allowedNode = RMCConst.ALL_NODES;
				} else {
					allowedNode = stringAllowedNode;
				}
			}

			exNodes = group.getExcludedNodes();
			if (exNodes != null) {
				int size = exNodes.size();
				excludedNodes = new RMCResId[size];

				// Unlike handleExcludedNodes, a failed lookup does not stop the loop: the
				// remaining nodes are still looked up, and the last error replaces earlier ones.
				for (int i = 0; i < size; i++) {
					nodeKey = new EEZResourceKey();
					nodeKey.setDomainName(ivPolicyUtil
							.getAutomationDomainName());
					nodeKey.setNodeName((String) exNodes.elementAt(i));
					nodeKey.setResourceName((String) exNodes.elementAt(i));
					nodeKey.setResourceClass("IBM.PeerNode");

					try {
						// get the id of the excluded node
						excludedNodes[i] = getResourceIdFromKey(nodeKey);
					} catch (EEZAdapterException exc) {
						returnError = new SAMPolicyError();

						ivLogger.exception("SAMResourceModifier",
								"changeResourceGroup", exc);

						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0056E",
								new String[] { "SAMResourceModifier",
										"changeResourceGroup",
										res.getResourceName(),
										nodeKey.getResourceName(),
										exc.toString() });

						returnError.setEEZMessage(message);
					}
				}
			}

			// an excluded node that could not be looked up - leave unchanged
			if (returnError != null) {
				if (ivLogger.isLoggable(EEZLevel.FINER))
					ivLogger.exiting("SAMResourceModifier",
							"changeResourceGroup", returnError);
				return returnError;
			}

			stringOwner = group.getOwner();
			if (stringProperlySet(stringOwner)) {
				owner = stringOwner;
			}

			stringDescription = group.getDescription();
			if (stringProperlySet(stringDescription)) {
				description = stringDescription;
			}

			stringInfoLink = group.getInfoLink();
			if (stringProperlySet(stringInfoLink)) {
				infoLink = stringInfoLink;
			}

			RMCResource newGroup = null;
			// name is left unchanged
			String changeResourceName = STG_NO_CHG_STR;

			try {
				trace(
						"changeResourceGroup",
						new StringBuffer("Trying to change Resource Group: \n")
								.append("\n groupName: ").append(
										changeResourceName).append(
										"\n memberLocation: ").append(
										memberLocation).append("\n priority: ")
								.append(priority).append("\n allowedNode: ")
								.append(allowedNode).append("\n excludedNodes: ")
								.append(arraytoString(excludedNodes)).append(
										"\n nominalState: ").append(nominalState)
								.append("\n owner: ").append(owner).append(
										"\n description: ").append(description)
								.append("\n infoLink: ").append(infoLink)
								.toString());

				// A false result gives SAMP0019E; an exception gives SAMP0060E with the group
				// name.
				boolean changedSuccessfully = ivRMCClient
						.changeIBMResourceGroup(id, changeResourceName,
								memberLocation, priority, allowedNode,
								excludedNodes, nominalState, owner,
								description, infoLink);

				if (!changedSuccessfully) {
					return returnChangeFailure(new StringBuffer("- Could not change resource ")
							.append(groupName)
							.append(
									". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well")
							.toString(), "changeResourceGroup");
				}

				log("changeResourceGroup", new StringBuffer("Changed: ")
						.append(group.resourceKey()).append("RMC: ").append(
								newGroup).toString());

			} catch (Exception exc) {
				return returnModificationFailure(groupName,
						"changeResourceGroup", exc);
			}

			// Pause between the change and the subscriptions.
			SAMFLAExtension.wait(1000);

			// subscribe to all the consumers
			Vector consumers = group.getConsumerList();
			if (consumers != null) {
				trace("changeResourceGroup", "Starting to handle subscriptions:");
				int consumersize = consumers.size();
				for (int i = 0; i < consumersize; i++) {
					SAMPolicyConsumer current_consumer = (SAMPolicyConsumer) consumers
							.elementAt(i);

					RMCResId arResIds[] = {};
					String consumer = STG_NO_CHG_STR;
					int family = STG_NO_CHG_INT;
					int filter = STG_NO_CHG_INT;
					boolean setSubscription = true;

					// Every consumer gets the group id found above; it is non-null because a null
					// id took the create path.
					arResIds = new RMCResId[1];
					arResIds[0] = id;
					String stringConsumer = null;
					String stringFamily = null;
					String stringFilter = null;

					stringConsumer = current_consumer.getName();
					if (stringConsumer != null && !stringConsumer.equals(""))
						consumer = stringConsumer;

					stringFamily = current_consumer.getFamily();
					// Family and filter are parsed before the try, so non-numeric text throws
					// NumberFormatException past this method.
					if (stringFamily != null && !stringFamily.equals(""))
						family = new Integer(stringFamily).intValue();

					stringFilter = current_consumer.getFilter();
					if (stringFilter != null && !stringFilter.equals(""))
						filter = new Integer(stringFilter).intValue();

					try {
						trace("changeResourceGroup",
								new StringBuffer("Trying to subscribe: \n")
										.append(" ArResId[]: ").append(
												arraytoString(arResIds))
										.append("\n consumer: ")
										.append(consumer).append("\n family: ")
										.append(family).append("\n filter: ")
										.append(filter).append(
												"\n setSubscription: ").append(
												setSubscription).toString());

						// request RMC to subscribe with these parameters
						ivRMCClient.requestSubscribe(arResIds, consumer,
								family, filter, setSubscription);
					} catch (Exception exc) {
						returnError = new SAMPolicyError();

						ivLogger.exception("SAMResourceModifier",
								"changeResourceGroup", exc);

						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0064E", new String[] {
										"SAMResourceModifier",
										"changeResourceGroup", groupName,
										consumer, exc.toString() });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"changeResourceGroup", returnError);

						// Returns on the first failed subscription; no member list is processed
						// after it.
						return returnError;
					}
				}
			}

			// wait a bit again
			SAMFLAExtension.wait(1000);

			// Now either remove, add, or change members that have changed
			// EEZResourceKeys will be MODIFIED in handleGroupMembers...!
			if (group.isMemberListChanged()) {
				// Every step runs, and the first error is kept
				SAMPolicyError stepError = null;
				// Remove member list
				if (!group.getRemoveMemberList().isEmpty()) {
					// Removals run before additions, and additions before member changes; each
					// step runs even if an earlier one failed.
					stepError = handleGroupMembers(
							group.getRemoveMemberList(), group, id, false);
					if (returnError == null)
						returnError = stepError;
				}
				// Add member list
				if (!group.getAddMemberList().isEmpty()) {
					stepError = handleGroupMembers(
							group.getAddMemberList(), group, id, true);
					if (returnError == null)
						returnError = stepError;
				}
				// Change member list
				if (!group.getChangeMemberList().isEmpty()) {
					stepError = changeGroupMembers(group.getChangeMemberList(),
							group);
					if (returnError == null)
						returnError = stepError;
				}
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "changeResourceGroup",
					returnError);

		return returnError;
	}

	private SAMPolicyError handleGroupMembers(EEZResourceList memberList,
			EEZResource group, RMCResId groupId, boolean add) {
		// Adds or removes the listed members of a group, depending on add, resolving references
		// and ids as createResourceGroup does; the first failure returns at once.
		final String s = "handleGroupMembers";

		SAMPolicyError returnError = null;

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "handleGroupMembers",
					new Object[] { memberList, String.valueOf(add) });

		if (memberList != null) {
			String domainName = ivPolicyUtil.getAutomationDomainName();
			String groupName = trimQuotes(group.getResourceName());

			for (int i = 0; i < memberList.size(); i++) {
				SAMPolicyResourceGroupMember member = (SAMPolicyResourceGroupMember) memberList
						.get(i);

				boolean mandatory = true;
				int selectFromPolicy = -2;
				String stringSelectPolicy = null;
				String stringMandatory = null;

				stringMandatory = member.getMandatory();
				// Only the exact text "true" keeps a member mandatory; null or empty keeps the
				// default true.
				if (stringMandatory != null && !stringMandatory.equals(""))
					mandatory = (stringMandatory.equals("true") ? true : false);

				stringSelectPolicy = member.getSelectFromPolicy();
				if (stringSelectPolicy != null && !stringSelectPolicy.equals(""))
					selectFromPolicy = indexFromText(cvPolicyMap,
							stringSelectPolicy);

				// get the EEZResourceKey of the current member including the
				// domain
				EEZResourceKey key = member.getMember();
				// The member key is changed in place with the automation domain, which is why the
				// caller notes that keys are modified.
				key.setDomainName(domainName);

				// get the updated ResourceReference to retrieve the maybe
				// changed name

				EEZPolicyResourceReference reference = ivPolicyUtil
						.getResourceReference(key.getResourceName());
				// A reference replaces the key with the referenced key, so a renamed resource is
				// found under its current name.
				if (reference != null)
					key = reference.getReferencedResourceKey();

				// One-second pause before each member lookup.
				SAMFLAExtension.wait(1000);

				RMCResId id = null;

				try {
					id = getResourceIdFromKey(key);
				} catch (EEZAdapterException exc) {
					returnError = new SAMPolicyError();

					ivLogger.exception("SAMResourceModifier",
							"handleGroupMembers", exc);

					EEZMessage message = ivHandler
							.getEEZMessage("SAMP0054E", new String[] {
									"SAMResourceModifier", "handleGroupMembers",
									group.getResourceName(),
									key.getResourceName(), exc.toString() });

					returnError.setEEZMessage(message);
				}

				// When adding, a missing member is an error. When removing, a missing member is
				// skipped as already gone. A lookup exception also reaches this skip, and its
				// error is then returned by the next member's check or at the end.
				if (id == null && add) {
					returnError = new SAMPolicyError();
					EEZMessage message = ivHandler
							.getEEZMessage("SAMP0054E", new String[] {
									"SAMResourceModifier", "handleGroupMembers",
									group.getResourceName(),
									key.getResourceName(), null });

					returnError.setEEZMessage(message);
				} else if (id == null && !add) {
					
					ivLogger.fine("SAMResourceModifier",
							"handleGroupMembers",
							"member that shall be removed is already removed itself...");
					// member that shall be removed is already removed itself
					continue;
				}

				if (returnError != null) {
					if (ivLogger.isLoggable(EEZLevel.FINER))
						ivLogger.exiting("SAMResourceModifier",
								"handleGroupMembers", returnError);
					return returnError;
				}

				if (!add) {
					RMCResource manResource = null;
					try {

						if (id != null) {
							trace("handleGroupMembers",
									new StringBuffer(
											"Trying to remove member from group: \n")
											.append(" id: ").append(id).append(
													"\n groupName: ").append(
													groupName).toString());
							// removeMemberFromGroup takes the member id and the group id, while
							// addMemberToGroup below takes the group name instead.
							manResource = ivRMCClient.removeMemberFromGroup(id,
									groupId);

							if (manResource != null) {
								log("handleGroupMembers", new StringBuffer()
										.append(manResource).append(
												"  Removed succesfully")
										.toString());
							} else {
								log("handleGroupMembers", new StringBuffer()
										.append(manResource).append(
												"  NOT Removed succesfully")
										.toString());
							}
						}
					} catch (Exception exc) {
						returnError = new SAMPolicyError();

						ivLogger.exception("SAMResourceModifier",
								"handleGroupMembers", exc);

						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0051E",
								new String[] { "SAMResourceModifier",
										"handleGroupMembers",
										group.getResourceName(),
										key.getResourceName(), exc.toString() });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"handleGroupMembers", returnError);

						return returnError;
					}

					// A null result from the removal is an error: SAMP0051E with null as exception
					// text.
					if (manResource == null) {
						returnError = new SAMPolicyError();
						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0051E", new String[] {
										"SAMResourceModifier",
										"handleGroupMembers",
										group.getResourceName(),
										key.getResourceName(), null });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"handleGroupMembers", returnError);

						return returnError;
					}
				} else {
					RMCResource manResource2 = null;
					try {
						if (id != null) {
							trace(
									"handleGroupMembers",
									new StringBuffer(
											"Trying to add member to group: \n")
											.append(" id: ").append(id)
											.append("\n mandatory: ")
											.append(mandatory)
											.append("\n groupName: ")
											.append(groupName).append(
													"\n selectFromPolicy: ")
											.append(selectFromPolicy)
											.toString());
							trace(
									"handleGroupMembers",
									new StringBuffer(String.valueOf(i))
											.append(".: ").append(key)
											.append("mandatory: ").append(
													mandatory).append(
													" groupName: ").append(
													groupName).toString());
							// Unlike createResourceGroup, there is no lock-and-retry here: a
							// throwing add returns SAMP0051E at once.
							manResource2 = ivRMCClient.addMemberToGroup(id,
									mandatory, groupName, selectFromPolicy);

							if (manResource2 != null) {
								log("handleGroupMembers", new StringBuffer()
										.append(manResource2).append(
												"  Added succesfully")
										.toString());
							} else {
								log("handleGroupMembers", new StringBuffer()
										.append(manResource2).append(
												"  NOT Added succesfully")
										.toString());
							}
						}
					} catch (Exception exc) {
						returnError = new SAMPolicyError();

						ivLogger.exception("SAMResourceModifier",
								"handleGroupMembers", exc);

						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0051E",
								new String[] { "SAMResourceModifier",
										"handleGroupMembers",
										group.getResourceName(),
										key.getResourceName(),
										exc.toString() });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"handleGroupMembers", returnError);

						return returnError;

					}

					if (manResource2 == null) {
						returnError = new SAMPolicyError();
						EEZMessage message = ivHandler.getEEZMessage(
								"SAMP0051E", new String[] {
										"SAMResourceModifier",
										"handleGroupMembers",
										group.getResourceName(),
										key.getResourceName(), null });

						returnError.setEEZMessage(message);

						if (ivLogger.isLoggable(EEZLevel.FINER))
							ivLogger.exiting("SAMResourceModifier",
									"handleGroupMembers", returnError);

						return returnError;
					}
				}
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "handleGroupMembers",
					returnError);

		// Null when every member was handled or skipped.
		return returnError;
	}


    private SAMPolicyError changeGroupMembers(EEZResourceList memberList, EEZResource group)
    {
        // Changes the mandatory flag and the select-from-policy value of each listed member with
        // changeGroupMember, stopping at the first failure.
        String ivMethodName = "changeGroupMembers";
        SAMPolicyError retval = null;

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering("SAMResourceModifier", ivMethodName, new Object[] {memberList});
        }

        // A null list returns null at once; an empty list runs no loop and also returns null.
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

            mandatory = true;
            value = currentMember.getMandatory();

            if((value != null) && (value.equals("") == false))
            {
                // Only the exact text "true" keeps the member mandatory.
                mandatory = value.equals("true");
            }

            choice = -2;
            value = currentMember.getSelectFromPolicy();

            if((value != null) && (value.equals("") == false))
            {
                // The first match in cvPolicyMap wins, and unknown text gives -2.
                choice = indexFromText(cvPolicyMap, value);
            }

            tempkey = currentMember.getMember();
            tempkey.setDomainName(domainName);
            EEZPolicyResourceReference reference = ivPolicyUtil.getResourceReference(tempkey.
                getResourceName());

            if(reference != null) {
                // Members given as references are replaced by the referenced key, which does not
                // get the domain set here.
                tempkey = reference.getReferencedResourceKey();
            }

            // Half-second pause before each lookup, shorter than the one-second pauses of the add
            // and remove path.
            SAMFLAExtension.wait(500);
            RMCResId tempid = null;

            try {
                tempid = getResourceIdFromKey(tempkey);
            }
            catch(EEZAdapterException eeze) {
                retval = new SAMPolicyError();
                ivLogger.exception("SAMResourceModifier", ivMethodName, eeze);
                EEZMessage message = ivHandler.getEEZMessage("SAMP0054E", new String[] {"SAMResourceModifier", ivMethodName, group.getResourceName(), tempkey.getResourceName(), eeze.toString()});
                retval.setEEZMessage(message);
            }
            // A lookup exception leaves tempid null, so this SAMP0054E with null exception text is
            // the one returned.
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

                    // A false result returns SAMP0019E; members changed before it stay changed.
                    if(changedSuccessfully)
                    {
                        log(ivMethodName, new StringBuffer("Changed: ").append(currentMember).toString());
                    }
                    else
                    {
                        return returnChangeFailure("- Could not change resource " + groupname + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well",
                                                   ivMethodName);
                    }
                }
            }

            catch(Exception e) {
                // Any client exception becomes SAMP0060E with the group name.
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
        // Changes a move group with the same floater scheme as createMoveGroup but calls only the
        // change methods: type 1 for the composite and type 0 for each constituent. The class is
        // quote-trimmed, and a class other than the four names changes nothing.
        String ivMethodName = "changeMoveGroup";
        SAMPolicyError retval = null;

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering("SAMResourceModifier", ivMethodName, new Object[] {res});
        }

        SAMPolicyMoveGroup moveRes = (SAMPolicyMoveGroup) res;
        String resourceClass;
        EEZResourceKey attrKey;
        EEZResourceKeyList memberList;
        int attrListSize = 0;

        // get rid of quotes
        resourceClass = trimQuotes(moveRes.getResourceClass());
        EEZPropertyList attrList = new EEZPropertyList();

        // first check for a list of real members
        memberList = moveRes.getMemberList();
        if (memberList != null ) {
            attrListSize = memberList.size();
            for (int i=0; i < attrListSize; i++) {
                EEZResourceKey memKey = (EEZResourceKey) memberList.get(i);
                String memName = memKey.getNodeName();
                // Member properties are named "node0", "node1" and so on and hold the member node
                // names, e.g. two members on A and B give node0=A and node1=B.
                EEZProperty attr = new EEZProperty(new StringBuffer("node").append(i).toString(),
                        memName);
                attrList.add(attr);
            }
        }
        // now process the real attribute class
        attrKey = moveRes.getClassAttributesReference();
        // A reference with an empty name counts as missing; a null name throws
        // NullPointerException at equals.
        if (attrKey != null && !attrKey.getResourceName().equals("")) {
            String attrOwner = res.getNodeName();
            SAMPolicyResource attrRes = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(), attrOwner,
                                                                res.getResourceName(),
                                                                res.getResourceClass(),
                                                                attrKey);
            attrRes.setProperties(attrList);
            // allow the real resource processing to take over
            if (resourceClass.equals("IBM.Application")) {
                // The composite change uses the group's node name and the group's reference, with
                // type 1 so that all node properties form the node list.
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
                // The error check at the top of each pass stops the loop after the first failure,
                // including a failure of the composite change.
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
                        // Each constituent is changed under its own node name from its own class
                        // attributes.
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
            // isAttrMember records that the composite change was done; the first valid constituent
            // plays the composite, under the move group's node name.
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
                        // Set after the first valid constituent, whether or not its class matched
                        // a branch.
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

        // Returns the first error, or null.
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
        // Changes a relationship after resolving its source and targets as createRelationship
        // does. If the relationship itself no longer resolves to an id, it is defined again with
        // the same values.
        String ivMethodName = "changeRelationship";
        SAMPolicyError retval = null;

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.entering("SAMResourceModifier", ivMethodName, new Object[] {res});
        }

        SAMPolicyRelationship rel = (SAMPolicyRelationship) res;

        // First check if source is resource reference, if yes look for the real source:
        EEZResourceKey sourceKey = null;
        String value = null;

        RMCResId rscId = null;
        String name = "";
        String srcSelString = "##STG-NO-CHG##";
        String srcClass = "##STG-NO-CHG##";
        RMCResId[] targets = null;

        String tgtSelString = "##STG-NO-CHG##";
        String tgtClass = "##STG-NO-CHG##";
        int type = -2;
        int cond = -2;

        // always check for a resource ref as the source
        EEZResourceKey tempSource = rel.getSource();
        // A null reference from getResourceReference throws NullPointerException at the next line.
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
            // Type and condition share cvRelationMap, e.g. "StopAfter" gives 9 and "IfNotOnline"
            // gives 3.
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
            // With a source select string, the source id stays null and is sent as null.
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
            // Without a target select string the target list must be non-null, since its size is
            // read without a check.
            int targetCount = targetkeys.size();
            RMCResId tempid;
            EEZResourceKey tempkey;
            targets = new RMCResId[targetCount];

            for(int i = 0;i < targetCount; i++)
            {
                tempid = null;
                tempkey = (EEZResourceKey) targetkeys.get(i);
                // set domain name of the target
                tempkey.setDomainName(ivPolicyUtil.getAutomationDomainName());
                // check for resource ref, use the referenced resource instead
                EEZResourceKey tempSource2 = tempkey;
                if((tempSource2 != null) &&
                    ((tempSource2.getResourceName()).startsWith("Resource-Reference") ||
                    ((Object) ivPolicyUtil.getResourceFromKey(tempSource2) instanceof EEZPolicyResourceReference )))
                {
                    EEZPolicyResourceReference reference = ivPolicyUtil.getResourceReference(tempSource2.
                        getResourceName());
                    // sourceKey is reused for the resolved target key, so it no longer holds the
                    // source after this loop.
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

        String changeResourceName = "##STG-NO-CHG##";

        try {
            // get the latest from the RSCT domain, it could have been removed:
            RMCResId relId = getResourceIdFromKey(res.resourceKey());
            // The relationship's own id is looked up inside the try, so a lookup exception becomes
            // SAMP0060E. A null id switches to a define that passes the real name, whereas the
            // change passes "##STG-NO-CHG##" as the name.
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
                      append(changeResourceName).append("\n source: ").append(rscId).append("\n sourceClass: ").
                      append(srcClass).append("\n sourceSelectString: ").append(srcSelString).
                      append("\n arTargets: ").append(arraytoString(targets)).
                      append("\n targetClass: ").append(tgtClass).append("\n targetSelectString: ").
                      append(tgtSelString).append("\n relationshipType: ").append(type).
                      append("\n condition: ").append(cond).toString());

                // A false result gives SAMP0019E.
                boolean changedSuccessfully = ivRMCClient.changeIBMManagedRelationship(relId,
                    changeResourceName, rscId, srcClass, srcSelString, targets, tgtClass, tgtSelString, type,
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
            return returnModificationFailure(name, ivMethodName, e);
        }

        if(ivLogger.isLoggable(EEZLevel.FINER)) {
            ivLogger.exiting("SAMResourceModifier", ivMethodName, retval);
        }
        // Null on success.
        return retval;
    }

    // **********************************************************************
    // ***---***
    // * Change attributes of an IBM.Equivalency resource
    // ***---***
    // **********************************************************************

    protected SAMPolicyError changeEquivalency(EEZResource res)
    {
        // Changes an "IBM.Equivalency". Values, membership and consumers are built as in
        // createEquivalency, but a combined change of membership and other attributes is split
        // into two calls.
        String methodName = "changeEquivalency";
        SAMPolicyError returnError = null;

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
        // The empty statement after each if does nothing; the else holds the assignment, e.g.
        // "\"IBM.Application\"" becomes "IBM.Application".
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

        // The minimum count is parsed with the Integer constructor, which throws
        // NumberFormatException for non-numeric text; it is not caught here.
        String stringMinimumNecessary = equivalency.getMinimumNecessary();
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
        // A null or empty member list gives an empty membership array, not null, so a single
        // change call sends no members.
        arMembership = new RMCResId[size];
        for (int i = 0; i < size; i++)
        {
            EEZResourceKey refKey = (EEZResourceKey)list.get(i);
            EEZPolicyResourceReference reference = 
                ivPolicyUtil.getResourceReference(refKey.getResourceName());
            EEZResourceKey key = null;
            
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
                if (returnError != null)
                {
                    if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger
                            .exiting("SAMResourceModifier",
                                    "changeEquivalency", returnError);
                    return returnError;
                }
                if (id != null) arMembership[i] = id;
            }
        }

        // if both the membership list and other attributes changed, the
        // other attributes are changed in a first call without membership
        // and the membership is changed in a second call.
        boolean changeTwice = false; // do 2 change-calls
        // Example: membership and minimumNecessary both changed. The first call sends
        // minimumNecessary with a null membership; the second sends the saved membership together
        // with the same other values again.
        RMCResId[] saveArMembership = arMembership; // save the current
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

            // The equivalency's id is looked up inside the try, so a lookup exception becomes
            // SAMP0060E; the same id is reused by the second call and by the subscriptions.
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

            // A false first result returns at once, so the membership call is never made.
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

         if (changeTwice) // still have to change membership
         {
             // Slow down to sync with RMC: wait for the change to be complete
             SAMFLAExtension.wait(1500);
           
             // The pause just before gives RMC time to finish the first change before the
             // membership is sent.
             log(methodName, "second change-call... ");
      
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
                boolean setSubscription = true; // set subscriptions

                // only if we have the resource id of the resource
                if (resId != null)
                {
                    // Subscriptions use the equivalency's own id; when it is null, every consumer
                    // is skipped.
                    arResIds = new RMCResId[1];
                    arResIds[0] = resId;

                    // get information from the consumer
                    String stringConsumer = current_consumer.getName();
                    if (stringConsumer == null || stringConsumer.equals("")) ;
                    else consumer = stringConsumer;

                    // Family and filter are parsed before the try, so non-numeric text throws
                    // NumberFormatException past this method.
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
                        // The first failed subscription returns SAMP0064E; the equivalency changes
                        // already made stay in place.
                        return returnError;
                    }

                }
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER))
            ivLogger.exiting("SAMResourceModifier",
                    "changeEquivalency", returnError);

        return returnError;
    }

    
    // **********************************************************************
    // ***---***
    // * Create or update an IBM.TieBreaker definition.
    // ***---***
    // **********************************************************************


    protected SAMPolicyError handleIBMTieBreaker(EEZResource res)
    {
        // Defines a tie breaker, or changes it when its key already resolves to an id. A tie
        // breaker that is active while being changed is first replaced by another one, and the
        // previous active one is restored if the change fails.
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
        
        // For "Fail" and "Operator" this only writes a trace; they take the same path as any other
        // name.
        if (resourceName.equals("Fail") ||
            resourceName.equals("Operator"))
        {
            trace(methodName, "updating Tie-Breaker: " + resourceName);
        }

        String type = "##STG-NO-CHG##";       
        String deviceInfo = "##STG-NO-CHG##";
        String reprobeData = "##STG-NO-CHG##";
        // nodeInfos starts empty; each node info becomes a {node, info} pair, e.g. two entries
        // give {{"n1","i1"},{"n2","i2"}}.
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
        // The four period and wait values are parsed with the Integer constructor, so non-numeric
        // text throws NumberFormatException, which this method does not catch.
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

        // Traces each cell of the pairs, e.g. "[0][1] = i1".
        for (int i = 0; i < nodeInfos.length; i++)
        {
            String[] inner = nodeInfos[i];
            for (int j = 0; j < inner.length; j++)
            {
                trace(methodName, "[" + i + "][" + j + "] = " + nodeInfos[i][j]);
            }
        }
        
        String stringActive = breaker.getActive();        
        // Boolean.valueOf gives true only for "true" in any case; "yes" or "1" give false, and an
        // unset value keeps false.
        if (stringProperlySet(stringActive))
            active = (Boolean.valueOf(stringActive)).booleanValue();
        
        RMCResId breakerId = null;
        // Check whether the resource exists already
        try
        {
            // get the resource Id
            breakerId = getResourceIdFromKey(breaker.resourceKey());
            
            // Only a found id selects the update path.
            if (breakerId != null)
            {
                updateTieBreaker = true;
                trace(methodName, "TieBreaker: " + resourceName + " does exist already");
            }
        }
        catch (EEZAdapterException exc)
        {
            // A lookup exception sets SAMP0061E but does not return. updateTieBreaker stays false,
            // so the define path runs, and on success this error is returned at the end unless
            // activation replaces it.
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
                // The currently active tie breaker is read before the change so it can be
                // restored; a RemoteException returns SAMP0062E without changing anything.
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
                // Example: changing "Operator" while it is active first activates "Fail"; changing
                // an active "disk1" first activates "Operator".
                if (resourceName.equals("Operator"))
                    returnError = setTieBreakerActive("Fail");
                else
                    returnError = setTieBreakerActive("Operator");
            }
            
            try
            {
                // The trace prints the array reference of nodeInfos, not its content; the cells
                // were traced above.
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
                
                // The change sends "##STG-NO-CHG##" as the name and false as the active flag;
                // activation is a separate step below.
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
                if (!success)
                {
                    // On a false result the previously active tie breaker is made active again
                    // before SAMP0059E is returned; the result of that restore is not checked.
                    setTieBreakerActive(currentActive);
                    return returnModificationFailure(
                                             res.getResourceName(), 
                                             methodName);
                }

                log(methodName, "Changed: " + breaker + " successful: " + success);
            }
            catch (Exception exc)
            {
                // The same restore runs when the change throws, followed by SAMP0060E.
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
                // Activation replaces returnError with its own result, so a successful activation
                // returns null.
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
                
                // A new tie breaker is defined with active false and is activated afterwards when
                // requested.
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
                // A null result gives SAMP0049E and an exception gives SAMP0050E.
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
    
        // Returns the result of the last step that set returnError, or null.
        return returnError;
    }

    /**
     * Makes the given tie breaker the active quorum tie breaker of IBM.PeerNode.
     *
     * @param breaker name of the tie breaker to activate
     * @return SAMPolicyError or null on success
     */
    protected SAMPolicyError setTieBreakerActive(String breaker)
    {
        // Writes the name into the OpQuorumTieBreaker class attribute of "IBM.PeerNode" with one
        // changeResourceClass call. A null class gives SAMP0059E and an exception gives SAMP0063E.
        final String METHOD = "setTieBreakerActive";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{breaker});

        McAttribute[] arAttributes = new McAttribute[1];
        // The name is sent as a CtString; this method does not check that a tie breaker of that
        // name exists.
        McAttribute attribute = new McAttribute("OpQuorumTieBreaker", 0, new CtString(breaker));
        arAttributes[0] = attribute;

        RMCResourceClass resClass = null;
        try
        {
            trace(METHOD, "McAttributes: " + arraytoString(arAttributes));
            resClass = ivRMCClient.changeResourceClass("IBM.PeerNode", arAttributes, "");
            if (resClass == null) return returnModificationFailure("IBM.PeerNode", METHOD);

            if (resClass != null)
            {
                StringBuffer stringResource = new StringBuffer();
                stringResource.append("RMCResourceClass: " + resClass.getClassName());
                McAttribute[] arPersistent = resClass.getPersistentClAttributes();
                stringResource.append(arraytoString(arPersistent));

                String stringResClass = new String(stringResource);
                log(METHOD, "Returned: " + stringResClass);
            }
        }
        catch (Exception exc)
        {
            returnError = new SAMPolicyError();
            exc.printStackTrace();
            ivLogger.exception("SAMResourceModifier", METHOD, exc);
            EEZMessage message = ivHandler.getEEZMessage("SAMP0063E", new String[] {"SAMResourceModifier", METHOD, breaker, exc.toString()});
            returnError.setEEZMessage(message);

            if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
            return returnError;
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
        return returnError;
    }

    /**
     * @return name of the currently active quorum tie breaker, or null if not found
     */
    protected String getActiveTieBreaker() throws RemoteException
    {
        // Reads the persistent class attributes of "IBM.PeerNode" and returns the string form of
        // the OpQuorumTieBreaker value; a RemoteException from the lookup passes to the caller.
        final String METHOD = "getActiveTieBreaker";
        String retString = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD);

        RMCResourceClass peerNode = ivRMCClient.lookupResourceClass("IBM.PeerNode");
        McAttribute[] atts = null;
        // A null class from the lookup throws NullPointerException here.
        atts = peerNode.getPersistentClAttributes();

        // Stops at the first attribute with that exact name; if none matches, the method returns
        // null.
        for (int i = 0; i < atts.length; i++)
        {
            McAttribute att = atts[i];
            if (att.getName().equals("OpQuorumTieBreaker"))
            {
                retString = att.getValue().toString();
                break;
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, retString);
        return retString;
    }

   /**
     * Remove resources from the RSCT subsystem, stopping at the first failure.
     */
    protected SAMPolicyError removeResources(EEZResourceList list)
    {
        // Removes each resource in list order and returns the first error, leaving the resources
        // after it in place. A null list throws NullPointerException at the size call.
        final String METHOD = "removeResources";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{list});

        for (int i = 0; i < list.size(); i++)
        {
            EEZResource resource = (EEZResource) list.get(i);
            SAMPolicyError error = removeResource(resource);
            if (error != null) return error;
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
        // Returns null when every removal succeeded.
        return null;
    }


    /**
     * Remove the given resource from the RSCT subsystem.
     */
    protected SAMPolicyError removeResource(EEZResource res)
    {
        // Delegates to the key-based overload with the resource's key.
        final String METHOD = "removeResource";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{res});
        
        returnError = removeResource(res.resourceKey());

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
        return returnError;
    }

    /**
     * Remove the resource identified by the key from the RSCT subsystem.
     */
    protected SAMPolicyError removeResource(EEZResourceKey key)
    {
        final String METHOD = "removeResource";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{key});

        /*
         * the Fail and Operator tie breakers are reserved and never removed;
         * an active tie breaker is replaced by Operator before removal
         */
        boolean doit = true;
    	// Only tie breakers get the special handling below; a key with a null class goes straight
    	// to removal.
    	String resClass = key.getResourceClass();
        if (resClass != null && resClass.equals("IBM.TieBreaker"))
    	{
        	// The name comparison is exact and case-sensitive, so "fail" is removed like any other
        	// tie breaker.
        	if (key.getResourceName().equals("Fail") || 
        		key.getResourceName().equals("Operator"))
        	{
        		ivLogger.fine("SAMResourceModifier", METHOD, "IBM.TieBreaker Fail/Operator - not removed !!!!");
        	    doit = false;
        	}
        	else
        	{
        		String currentActiveTB = null;
        		try
				{
					currentActiveTB = getActiveTieBreaker();
	        		// An active tie breaker is first replaced by "Operator"; if that switch fails,
	        		// the removal is skipped and the switch error returned.
	        		if (currentActiveTB != null && currentActiveTB.equals(key.getResourceName()))
	        		{
	        			returnError = setTieBreakerActive("Operator");
	        			if (returnError != null)
	        			{
	        				doit = false;
	        			}
	        		}
				}
				catch (RemoteException re)
				{
		            // A RemoteException while reading the active tie breaker gives SAMP0057E and
		            // skips the removal.
		            returnError = new SAMPolicyError();
		            ivLogger.exception("SAMResourceModifier", METHOD, re);
		            EEZMessage message = ivHandler.getEEZMessage("SAMP0057E", new String[] {"SAMResourceModifier", METHOD, key.getResourceName(), re.toString()});
		            returnError.setEEZMessage(message);

		            doit=false;
				}
        	}
    	}

        if (doit)
        {
            RMCResId id = null;
            try
            {
                try
                {
                    id = getResourceIdFromKey(key);
                }
                catch (EEZAdapterException exc)
                {
                    returnError = new SAMPolicyError();
                    ivLogger.exception("SAMResourceModifier", METHOD, exc);
                    EEZMessage message = ivHandler.getEEZMessage("SAMP0057E", new String[] {"SAMResourceModifier", METHOD, key.getResourceName(),
                            exc.toString()});
                    returnError.setEEZMessage(message);
                }
                // A key that does not resolve is not an error: nothing is undefined and null is
                // returned.
                if (id == null)
                {
                    ivLogger.fine("SAMResourceModifier", METHOD, "not able to identify resource to be removed - ignoring:");
                }
                if (returnError != null)
                {
                    if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
                    return returnError;
                }

                if (id != null)
                {
                	// undefineResource gets null and an empty string as its other arguments; any
                	// exception from it becomes SAMP0053E.
                	ivRMCClient.undefineResource(id, null, "");
                	
                    log(METHOD, "Removed resource: " + key);
                }
            }
            catch (Exception exc)
            {
                returnError = new SAMPolicyError();
                ivLogger.exception("SAMResourceModifier", METHOD, exc);
                EEZMessage message = ivHandler.getEEZMessage("SAMP0053E", new String[] {"SAMResourceModifier", METHOD, key.getResourceName(),
                        exc.toString()});
                returnError.setEEZMessage(message);
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
        // Null after a removal, after skipping a reserved tie breaker, or when the key did not
        // resolve.
        return returnError;
    }

   /**
    * Get the resourceId, retrying with or without the domain name if the first lookup fails.
    */
   protected RMCResId getResourceIdFromKey(EEZResourceKey oldKey) throws EEZAdapterException
   {
       // Resolves a policy key to an RMC id through the extension's connection. It tries the
       // quote-trimmed key first, then the same key with its domain toggled, and returns null when
       // both tries fail.
       final String METHOD = "getResourceIdFromKey";

       if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{oldKey});

       RMCResId id = null;

       SAMConnection connection = ivExtension.getConnection();
       // The lookup works on a trimmed copy, so the caller's key is not changed here, not even by
       // the domain toggle below.
       EEZResourceKey key = cleanStringsInKey(oldKey);
       
       /*
        * first try: identify the key as it is through SAMConnection
        */
       trace(METHOD, "Trying to identify the following key: " + key);
       id = connection.identifyResId(key);
       trace(METHOD, "Returned: " + id);

       // Example: a key with domain "D" that is not found is retried with domain ""; a key with a
       // null or empty domain is retried with the automation domain. At most two lookups are made.
       if (id == null)
       {
           /*
            * 2nd try: again with or without the domain name
            */
           if (key.getDomainName() != null && !key.getDomainName().equals(""))
           {
               key.setDomainName("");
           }
           else
           {
               key.setDomainName(ivPolicyUtil.getAutomationDomainName());
           }

           trace(METHOD, "Extending key: " + key);
           
           id = connection.identifyResId(key);
           trace(METHOD, "Returned: " + id);
       }

       if (id == null)
       {
           trace(METHOD, "identification failed: " + key);
       }

       if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, id);
       return id;
   }
   
   private EEZResourceKey cleanStringsInKey(EEZResourceKey oldKey)
   {
	   // Returns a new key with quotes trimmed from all four fields, or null for a null key; null
	   // fields stay null because trimQuotes passes null through.
	   EEZResourceKey returnKey = null;
	   if (oldKey != null)
	   {
		   returnKey = new EEZResourceKey();
		   returnKey.setResourceName(trimQuotes(oldKey.getResourceName()));
		   returnKey.setResourceClass(trimQuotes(oldKey.getResourceClass()));
		   returnKey.setNodeName(trimQuotes(oldKey.getNodeName()));
		   returnKey.setDomainName(trimQuotes(oldKey.getDomainName()));
	   }
	   
	   return returnKey;
   }

   private String arraytoString(Object[] array)
    {
        // A null array gives null, not "{}"; an empty array gives "{}".
        if (array == null) return null;

        StringBuffer sb = new StringBuffer();
        sb.append("{");

        // McAttribute arrays print as name:value pairs separated by commas; a CtArray value is
        // printed through its data's toString.
        if (array instanceof McAttribute[])
        {

            for (int i = 0; i < array.length; i++)
            {
                McAttribute o = (McAttribute) array[i];
                if (o == null)
                {
                    sb.append("null");
                }
                else
                {
                	// An attribute whose value is null throws NullPointerException here.
                	sb.append(o.getName() + ":" + ( o.getValue() instanceof CtArray ? ((CtArray)(o.getValue())).getData().toString() : o.getValue().toString()));
                }
                if (i < array.length - 1)
                {
                    sb.append(",");
                }
            }
        }
        else
        {

            // Other arrays print each element's toString, with "null" for null elements, e.g.
            // {a,null,b}.
            for (int i = 0; i < array.length; i++)
            {
                Object o = array[i];
                if (o == null)
                {
                    sb.append("null");
                }
                else
                {
                    sb.append(o.toString());
                }
                if (i < array.length - 1)
                {
                    sb.append(",");
                }
            }
        }

        sb.append("}");

        return new String(sb);
    }

    /*
     * Map the RSCT value specified into the GUI equivalent
     */
    private static final IndexedText[] cvRelationMap = 
	{
    	new IndexedText(3, "Affinity"),
    	new IndexedText(4, "AntiAffinity"),
    	new IndexedText(2, "AntiCollocated"), 
	    new IndexedText(1, "Collocated"),
			
	    new IndexedText(9, "StopAfter"),
	    new IndexedText(6, "StartAfter"),
	    new IndexedText(5, "IsStartable"),
	    new IndexedText(10, "ForcedDownBy"),
			
	    new IndexedText(4, "IfNotOffline"),
	    new IndexedText(3, "IfNotOnline"), 
	    new IndexedText(2, "IfOffline"), 
	    new IndexedText(1, "IfOnline"), 
	    new IndexedText(5, "IfPossible"), 
	    
	    new IndexedText(0, "None"), 
        new IndexedText(7, "DependsOn"), 
        new IndexedText(8, "DependsOnAny"),        
	};

    
    /*
     * Map the RSCT value specified into the GUI equivalent
     */
    private static final IndexedText[] cvPolicyMap = 
	{
		new IndexedText(0,        "Any"),
	    new IndexedText(1,        "Ordered"),
		new IndexedText(3,        "Ordered,Failback"),
		new IndexedText(4,        "Any"),	    
	    new IndexedText(5,        "Ordered"),
		new IndexedText(7,        "Ordered,Failback"),	    
	    new IndexedText(8,        "Any,NoFailure"),
	    new IndexedText(9,        "Ordered,NoFailure"),
	    new IndexedText(11,       "Ordered,Failback,NoFailure"),

		new IndexedText(12,       "Any,NoFailure"),
	    new IndexedText(13,       "Ordered,NoFailure"),
		new IndexedText(15,       "Ordered,Failback,NoFailure"),
		
	    new IndexedText(16,       "Any,NoControl"),
	    new IndexedText(17,       "Ordered,NoControl"),
		new IndexedText(19,       "Ordered,Failback,NoControl"),
	    new IndexedText(20,       "Any,NoControl"),
	    new IndexedText(21,       "Ordered,NoControl"),
	    new IndexedText(23,       "Ordered,Failback,NoControl"),
	   
	    new IndexedText(24,       "Any,NoFailure,NoControl"),
	    new IndexedText(25,       "Ordered,NoFailure,NoControl"),
	    new IndexedText(27,       "Ordered,Failback,NoFailure,NoControl"),
	    
	    new IndexedText(28,       "Any,NoFailure,NoControl"),
	    new IndexedText(29,       "Ordered,NoFailure,NoControl"),

	    new IndexedText(31,       "Ordered,Failback,NoFailure,NoControl"),
	};
	
    /*
     * Return the index value for the string that was passed.
     * A value of -2 indicates that no entry matched.
     */
    private static int indexFromText(IndexedText[] ita, String strg)
    {
       // Linear search in array order, ignoring case; the first match wins, so duplicated texts in
       // cvPolicyMap resolve to their lowest listed index. Example: "ordered,failback" gives 3,
       // while "Ordered, Failback" with a space gives -2.
       if (strg == null)
           return -2;

       for (int i=0; i<ita.length; i++) 
          if (ita[i].text().equalsIgnoreCase(strg))
          {
               return ita[i].index();
          }

       // -2 is also the no-change sentinel, so unknown text is sent as if no value had been given.
       return -2;
    }
    

    /**
     * Writes at fine level when FINER is loggable, and to standard output when
     * SAMOperationBackend.VERBOSE is set; the two checks are independent.
     */
    private void log(String callingMethod, String content)
    {
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.fine("SAMResourceModifier", callingMethod, content);
        if (SAMOperationBackend.VERBOSE)
        {
            System.out.println("SAMResourceModifier" + "." + callingMethod + " : " + content);
        }
    }

    /**
     * Same as log, but standard output is controlled by SAMOperationBackend.TRACE instead of
     * VERBOSE.
     */
    private void trace(String callingMethod, String content)
    {
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.fine("SAMResourceModifier", callingMethod, content);
        if (SAMOperationBackend.TRACE)
        {
            System.out.println("SAMResourceModifier" + "." + callingMethod + " : " + content);
        }
    }

    private boolean stringProperlySet(String s)
    {

        // True only for a non-null, non-empty string; a single blank still counts as set.
        if (s == null) { return false; }
        if (s.equals("")) { return false; }
        return true;
    }


	private String trimQuotes(String dirtyString)
    {
        // Removes one leading double quote and, only if the string also ends with one, one
        // trailing quote. Examples: "\"a\"" gives a, "\"a" gives a, "a\"" is returned unchanged,
        // and null passes through.
        if (dirtyString != null && dirtyString.startsWith("\""))
        {
            StringBuffer sb = new StringBuffer(dirtyString);
            sb.deleteCharAt(0);
            if (dirtyString.endsWith("\""))
            {
                int length = sb.length();
                sb.deleteCharAt(length-1);
            }
            dirtyString = new String (sb);
        }
        return dirtyString;
    }
    
    private SAMPolicyError returnCreationFailure(EEZResource res, String method)
    {
        // SAMP0049E for a null result without an exception; writes the exit trace because callers
        // return this value directly.
        SAMPolicyError returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0049E", new String[] {"SAMResourceModifier", method, res.getResourceName()});
        returnError.setEEZMessage(message);
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", method, returnError);
        return returnError;
    }

    private SAMPolicyError returnCreationFailure(EEZResource res, String method, Exception exc)
    {
        // SAMP0050E with the exception text; the exception is logged, but no exit trace is
        // written.
        SAMPolicyError returnError = new SAMPolicyError();
        returnError = new SAMPolicyError();
        ivLogger.exception("SAMResourceModifier", method, exc);
        EEZMessage message = ivHandler.getEEZMessage("SAMP0050E", new String[] {"SAMResourceModifier", method, res.getResourceName(), exc.toString()});
        returnError.setEEZMessage(message);
        return returnError;
    }

    private SAMPolicyError returnModificationFailure(String resourceName, String method)
    {
        // SAMP0059E for a failed modification without an exception, with exit trace.
        SAMPolicyError returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0059E", new String[] {"SAMResourceModifier", method, resourceName});
        returnError.setEEZMessage(message);
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", method, returnError);
        return returnError;
    }
    private SAMPolicyError returnModificationFailure(String resourceName, String method, Exception exc)
    {
        // SAMP0060E with the exception text; logs the exception and writes no exit trace.
        SAMPolicyError returnError = new SAMPolicyError();
        returnError = new SAMPolicyError();
        ivLogger.exception("SAMResourceModifier", method, exc);
        EEZMessage message = ivHandler.getEEZMessage("SAMP0060E", new String[] {"SAMResourceModifier", method, resourceName, exc.toString()});
        returnError.setEEZMessage(message);
        return returnError;
    }

    private SAMPolicyError returnChangeFailure(String details, String method)
    {
        // SAMP0019E with a detail text built by the caller; writes the exit trace.
        SAMPolicyError returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0019E", new String[] {"SAMResourceModifier", method, details});
        returnError.setEEZMessage(message);
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", method, returnError);
        return returnError;
    }

} // end of class
