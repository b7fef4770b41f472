/*
 * Builds one SAMPolicy object graph from EEZ resources, relations and membership data. A caller
 * first sets the domain name and the group membership relations, then calls the handle and create
 * methods for each resource, group, equivalency, relationship and tie breaker, and finally calls
 * finalizePolicy. Each step turns string properties into policy objects, adds them to the single
 * ivPolicy and records them in that policy's resource key table. Later steps read that table and
 * the reference list, so call order changes the result. For example, an IBM.AgFileSystem target
 * becomes a resource reference only if it is not already in the table.
 */
package com.ibm.sam.policy.backend;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZGroupMembershipRelation;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZRelation;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.eez.utils.plugin.util.IndexedText;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyConstituentResource;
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
import com.ibm.sam.policy.resources.SAMResource;
import com.ibm.sam.policy.resources.SAMResourceAttributes;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class SAMPolicyObjectBuilder {

	static final String cvCopyright =
		"\nLicensed Materials - Property of Example Corp.\n"
		+ "0000-A00, 0000-B00, 0000-C00\n"
		+ "\u00a9 Copyright Example Corp. All Rights Reserved\n"
		+ "Use, duplication, or disclosure restricted by contract with Example Corp.\n";

	/**
	 * Class name passed to every logger call and used as the prefix of console output.
	 */
	private static String THISCLASS = "SAMPolicyObjectBuilder";
	/**
	 * The policy that all create methods add to; finalizePolicy returns this same instance.
	 */
	private SAMPolicy ivPolicy;
	private SAMFLAExtension ivExtension;
	/**
	 * Source of live data: equivalency members and control information are queried through it.
	 */
	private SAMResourceQuery ivVerifier;
	/**
	 * Relationships collected by createRelationship; they reach the policy only in finalizePolicy.
	 */
	private ArrayList ivRelationList = new ArrayList();
	/**
	 * Every reference built by createResourceReference; it is searched so that each referenced key
	 * gets only one reference object.
	 */
	private ArrayList ivReferenceList = new ArrayList();
	/**
	 * The attribute counters number the generated attribute names; a counter is decremented again
	 * when its new object turns out to equal one already in the policy.
	 */
	int ivApplicationAttributesCounter = 0;
	int ivTestAttributesCounter = 0;
	int ivServiceIPAttributesCounter = 0;
	int ivFileSystemAttributesCounter = 0;
	/**
	 * Suffix for reference names; it only ever grows, so reference names never repeat within one
	 * builder.
	 */
	int ivReferenceCounter = 0;
	/**
	 * Domain used when constructing most policy objects; it stays null until setDomainName is
	 * called.
	 */
	private String ivDomainName;

	private EEZLogger ivLogger = null ;

	/**
	 * EEZGroupMembershipRelation objects that handleResourceGroups scans for mandatory flags; set
	 * through setGroupMemberList.
	 */
	private Vector ivGroupMemberList;

	//ctor
	public SAMPolicyObjectBuilder(SAMFLAExtension extension)	{
		String methodName = "ctor";
		ivLogger = SAMPolicyLogger.getLogger();
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] {});
		// A fresh policy per builder, so one builder produces exactly one policy.
		ivPolicy = new SAMPolicy(true);
		ivExtension = extension;
		// The extension must already provide its verifier; it is read once here and never
		// refreshed.
		ivVerifier = ivExtension.getResourceVerifier();
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.exiting(THISCLASS, methodName);
	}


	/**
	 * Merges a single-target relationship into the list. If an entry has the same resource name
	 * and source, the candidate's first target is added to that entry's targets and the same list
	 * is returned. Otherwise the candidate is appended. Example: entries (n, S, [T1]) plus
	 * candidate (n, S, [T2]) give (n, S, [T1, T2]). The candidate must carry at least one target
	 * whenever a match is found.
	 */
	private ArrayList addToRelationArray(SAMPolicyRelationship candidate, ArrayList list){

		// With nothing to merge into, the candidate becomes the first entry.
		if( list.isEmpty() ) {
			list.add(candidate);
			return list;
		}else{
			for(int i=0; i<list.size(); ++i) {
				SAMPolicyRelationship current = (SAMPolicyRelationship)list.get(i);
				String currentName = current.getResourceName();
				EEZResourceKey currentSource = current.getSource();
				ArrayList currentTarget = current.getTarget();

				String candidateName = candidate.getResourceName();
				EEZResourceKey candidateSource = candidate.getSource();

				if( currentName.equals(candidateName) && currentSource.equals(candidateSource)) {
					EEZResourceKey candidateTarget = (EEZResourceKey)candidate.getTarget().get(0);

					if( !currentTarget.contains(candidateTarget) ) {
						currentTarget.add(candidateTarget);
						return list;
					}
				}
			}
		}
		list.add(candidate);
		return list;
	}

	/**
	 * Returns the stored list entry that equals the given attributes, so callers reuse it instead
	 * of adding a second equal object; returns null for null input or when nothing matches. The
	 * search is a linear scan using the attributes class's equals.
	 */
	private SAMResourceAttributes doesExistInAttributesList(SAMResourceAttributes attributes, ArrayList attributesList) {
		String methodName= "doesExistInAttributesList";	
		if (attributes==null) {
			return null;
		}
		
		this.trace(methodName, new StringBuffer("looking for equal Attributes in list ").append(attributes.resourceKey()).toString());
		for (int i = 0;	i < attributesList.size();	i++) {
			SAMResourceAttributes currentObject = (SAMResourceAttributes) attributesList.get(i);
			this.trace(methodName, new StringBuffer("current list entry: ").append(currentObject.resourceKey()).toString());
			if (currentObject.equals(attributes)) {
				this.trace(methodName, "found Attributes in list !!!");
				return currentObject;
			}
		}
		this.trace(methodName, new StringBuffer("did NOT find Attributes in list ").append(attributes.resourceKey()).toString());
		return null;
	}
	
	/**
	 * Linear search of ivReferenceList by referenced key; returns the first reference pointing at
	 * key, or null.
	 */
	private EEZPolicyResourceReference doesExistinReferenceList(EEZResourceKey key) {
		String methodName = "doesExistinReferenceList";	
		for (int i = 0;	i < ivReferenceList.size();	i++) {
			EEZPolicyResourceReference ref = (EEZPolicyResourceReference) ivReferenceList.get(i);
			this.trace(methodName, new StringBuffer("current list entry: ").append(ref.getReferencedResourceKey()).toString());
			if (ref.getReferencedResourceKey().equals(key)) {
				this.trace(methodName, new StringBuffer("found " //$NON-NLS-1$
	                    + "ResourceReference in list !!! ").append(key).toString()); //$NON-NLS-1$
				return ref;
			}
		}
		this.trace(methodName, new StringBuffer("did NOT find " //$NON-NLS-1$
                + "ResourceReference in list").append(key).toString()); //$NON-NLS-1$
		return null;
	}

	/**
	 * Adds every collected relationship to the policy in creation order. Each call adds the whole
	 * list again.
	 */
	private void consolidateRelations(){

		for(int i=0; i<ivRelationList.size(); ++i ){
			SAMPolicyRelationship rel = (SAMPolicyRelationship)ivRelationList.get(i);
			ivPolicy.addRelationship(rel);
		}
	}


	/**
	 * Must run after all other create calls: relationships are added to the policy here, and the
	 * key table is dumped to the trace output before the policy is returned.
	 */
	public SAMPolicy finalizePolicy(){
		String methodName = "finalizePolicy";	
		consolidateRelations();
		StringBuffer sb = new StringBuffer();
		Set keySet = ivPolicy.getResourceKeyTable().keySet();
		Iterator iter = keySet.iterator();
		while(iter.hasNext()){
			EEZResourceKey key = (EEZResourceKey)iter.next();
			sb.append(new StringBuffer("Key: ").append(key).append("\n").toString());
		}
		this.trace(methodName, new String(sb));
		return ivPolicy;
	}


	
	/**
	 * A null constituents vector means the application lives on one node and becomes a fixed
	 * resource. Otherwise it becomes a move group whose members are the constituents. Either way
	 * it points at the shared or newly added application attributes.
	 */
	protected void handleIBMApplication(EEZResource res, Vector constituents)	{
		String methodName = "handleIBMApplication";
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] {res, constituents});
		// Attributes are created first because both branches need their resource key.
		SAMPolicyIBMApplicationAttributes atts = createApplicationAttributes(res);
			
		if( constituents ==null ){	// FixedResource
			createFixedResource(res, atts.resourceKey());
		}else{	// MoveGroup
			createMoveGroup(res, atts.resourceKey(), constituents);
		}
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.exiting(THISCLASS, methodName);	
	}	
	/**
	 * Same fixed resource or move group split as handleIBMApplication, using test attributes.
	 */
	protected void handleIBMTest(EEZResource res, Vector constituents)	{
		String methodName = "handleIBMTest";
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] {res, constituents});
		SAMPolicyIBMTestAttributes atts = createTestAttributes(res);
		EEZResourceKey ref = new EEZResourceKey();
		ref.setResourceName(atts.getResourceName());	
			
		if( constituents ==null ){	// FixedResource
			createFixedResource(res, atts.resourceKey());
		}else{	// MoveGroup
			createMoveGroup(res, atts.resourceKey(), constituents);
		}
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.exiting(THISCLASS, methodName);		
	}
	/**
	 * Same fixed resource or move group split as handleIBMApplication, using service IP
	 * attributes.
	 */
	protected void handleIBMServiceIP(EEZResource res, Vector constituents)	{
		String methodName = "handleIBMServiceIP";
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] {res, constituents});
		SAMPolicyIBMServiceIPAttributes atts = createServiceIPAttributes(res);
			
		if( constituents ==null ){	// FixedResource
			createFixedResource(res, atts.resourceKey());
		}else{	// MoveGroup
			createMoveGroup(res, atts.resourceKey(), constituents);
		}
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.exiting(THISCLASS, methodName);		
	}
	/**
	 * File systems whose UserControl property is exactly "No" are skipped entirely: no attributes,
	 * resource or move group are created for them.
	 */
	protected void handleIBMAgFileSystem(EEZResource res, Vector constituents)	{
		String methodName = "handleIBMAgFileSystem";
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] {res, constituents});
		
		EEZPropertyList list = res.getProperties();
		if (list!=null) {
			EEZProperty control = list.getProperty("UserControl");
			if (control != null) {
				String controlValue = control.getValue();
				if ((controlValue!=null)&&(controlValue.equals("No"))) {
					return;
				}
			}
		}
		
		// A RuntimeException while building is printed and swallowed, so processing of other
		// resources continues. Objects added to the policy before the failure, and counter
		// increments, stay in place.
		try {
			SAMPolicyIBMAgFileSystemAttributes atts = createFileSystemAttributes(res);
				
			if( constituents ==null ){	// FixedResource
				createFixedResource(res, atts.resourceKey());
			}else{	// MoveGroup
				createMoveGroup(res, atts.resourceKey(), constituents);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.exiting(THISCLASS, methodName);	
	}	

	/**
	 * Copies tie breaker properties that are non-null and non-empty; others stay null. active is
	 * "true" when activeBreaker names this tie breaker, "false" when it names another, and null
	 * when activeBreaker is unset. The tie breaker is always returned, but it is added to the
	 * policy only when its name is neither "Operator" nor "Fail".
	 */
	protected SAMPolicyIBMTieBreaker createTieBreaker(EEZResource res, String activeBreaker) {
		String methodName = "createTieBreaker";

		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] {res, activeBreaker});
		SAMPolicyIBMTieBreaker tieBreaker = null;
		String name = null;
		String type = null;
		String preReserveWaitTime = null;
		String postReserveWaitTime = null;
		String releaseRetryPeriod = null;
		String heartbeatPeriod = null;
		String deviceInfo = null;
		String reprobeData = null;
		Vector nodeInfoList = new Vector();
		String active = null;
		String owner = null;
		String infoLink = null;

		String stringName = res.getResourceName();
		if (stringProperlySet(stringName)) {
			name = stringName;
		}
		String stringType = getValueFromProperty(res, "Type");	//$NON-NLS-1$
		if (stringProperlySet(stringType)) {
			type = stringType;
		}
		String stringPreReserveWaitTime = getValueFromProperty(res, "PreReserveWaitTime");	//$NON-NLS-1$
		if (stringProperlySet(stringPreReserveWaitTime)) {
			preReserveWaitTime = stringPreReserveWaitTime;
		}
		String stringPostReserveWaitTime = getValueFromProperty(res, "PostReserveWaitTime");	//$NON-NLS-1$
		if (stringProperlySet(stringPostReserveWaitTime)) {
			postReserveWaitTime = stringPostReserveWaitTime;
		}
		String stringReleaseRetryPeriod = getValueFromProperty(res, "ReleaseRetryPeriod");	//$NON-NLS-1$
		if (stringProperlySet(stringReleaseRetryPeriod)) {
			releaseRetryPeriod = stringReleaseRetryPeriod;
		}
		String stringHeartbeatPeriod = getValueFromProperty(res, "HeartbeatPeriod");	//$NON-NLS-1$
		if (stringProperlySet(stringHeartbeatPeriod)) {
			heartbeatPeriod = stringHeartbeatPeriod;
		}
		String stringDeviceInfo = getValueFromProperty(res, "DeviceInfo");	//$NON-NLS-1$
		if (stringProperlySet(stringDeviceInfo)) {
			deviceInfo = stringDeviceInfo;
		}
		String stringReprobeData = getValueFromProperty(res, "ReprobeData");	//$NON-NLS-1$
		if (stringProperlySet(stringReprobeData)) {
			reprobeData = stringReprobeData;
		}
		String stringOwner = res.getOwner();
		if (stringProperlySet(stringOwner)) {
			owner = stringOwner;
		}
		String stringInfoLink = res.getInfoLink();
		if (stringProperlySet(stringInfoLink)) {
			infoLink = stringInfoLink;
		}
		// Without a NodeInfo property the list stays the empty Vector created above, never null.
		String stringNodeInfoList = getValueFromProperty(res, "NodeInfo");	//$NON-NLS-1$
		if (stringProperlySet(stringNodeInfoList)) {
			SAMNodeInfoListParser parser = new SAMNodeInfoListParser(stringNodeInfoList);
			nodeInfoList = parser.getNodeInfoList();
		}
		
		
		// Example: with activeBreaker "tb1", a tie breaker named "tb1" gets "true" and one named
		// "tb2" gets "false".
		if (stringProperlySet(activeBreaker)) {
			if (activeBreaker.equals(name)) {
				active = "true";
			} else {
				active = "false";
			}
		}

		tieBreaker = new SAMPolicyIBMTieBreaker(ivDomainName, name, type);
		tieBreaker.setDeviceInfo(deviceInfo);
		tieBreaker.setReprobeData(reprobeData);
		tieBreaker.setReleaseRetryPeriod(releaseRetryPeriod);
		// The heartbeat period is kept only for types other than "Operator" and "Fail"; for those
		// two it stays unset even if the property exists. A tie breaker without a type keeps it.
		if (!"Operator".equals(type) && !"Fail".equals(type)) {
			tieBreaker.setHeartbeatPeriod(heartbeatPeriod);
		}
		tieBreaker.setPreReserveWaitTime(preReserveWaitTime);
		tieBreaker.setPostReserveWaitTime(postReserveWaitTime);
		tieBreaker.setActive(active);
		tieBreaker.setOwner(owner);
		tieBreaker.setInfoLink(infoLink);
		tieBreaker.setNodeInfoList(nodeInfoList);
		if (!name.equals("Operator") && !name.equals("Fail")) {
			ivPolicy.addIBMTieBreaker(tieBreaker);
		}
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, tieBreaker);		
		return tieBreaker;
	}

	/**
	 * Always returns a new empty Vector.
	 */
	Vector createNodeInfoList() {
		String methodName = "createNodeInfoList";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName);
		Vector list = new Vector();

		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName);

		return list;
	}

	/**
	 * Always returns null.
	 */
	SAMPolicyNodeInfo createNodeInfo() {
		String methodName = "createNodeInfo";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName);
		SAMPolicyNodeInfo nodeInfo = null;

		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, nodeInfo);

		return nodeInfo;
	}

	
	
	/**
	 * Builds test attributes named "IBM.Test.T" plus the counter. If the policy already holds
	 * equal attributes, the stored object is returned and the counter is rolled back. Otherwise
	 * the new object is added to the policy and to the key table.
	 */
	private SAMPolicyIBMTestAttributes createTestAttributes(EEZResource res) {
		String methodName = "createTestAttributes";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res });
	
		// Example: after T1 exists the counter is 1. The next call raises it to 2 and names the
		// candidate T2. If an equal entry is found, the counter returns to 1, so the next new
		// object is again named T2.
		ivTestAttributesCounter++;
		SAMPolicyIBMTestAttributes testAttributes = null;
		String name = null;
		String forceOpState = null;
		String timeToStart = null;
		String timeToStop = null;
		String writeToSyslog = null;
		
		name = new StringBuffer("IBM.Test.T").append(ivTestAttributesCounter).toString();//$NON-NLS-1$
		
		String stringTimeToStart = getValueFromProperty(res, "TimeToStart");  //$NON-NLS-1$
		if (stringProperlySet(stringTimeToStart)) {
			timeToStart = stringTimeToStart;
		}
		String stringTimeToStop = getValueFromProperty(res, "TimeToStop");  //$NON-NLS-1$
		if (stringProperlySet(stringTimeToStop)) {
			timeToStop = stringTimeToStop;
		}
		String stringWriteToSyslog = getValueFromProperty(res, "WriteToSyslog");  //$NON-NLS-1$
		if (stringProperlySet(stringWriteToSyslog)) {
			writeToSyslog = stringWriteToSyslog;
		}
		
		testAttributes = new SAMPolicyIBMTestAttributes(ivDomainName, name);
		testAttributes.setTimeToStart(timeToStart);
		testAttributes.setTimeToStop(timeToStop);
		testAttributes.setWriteToSyslog(writeToSyslog);
		ArrayList attributesList = ivPolicy.getIBMTestAttributesList();
		SAMPolicyIBMTestAttributes checkAttributes = (SAMPolicyIBMTestAttributes) doesExistInAttributesList(testAttributes, attributesList);

		// Reusing the stored object lets several resources share one attributes key.
		if (checkAttributes!=null) {
			ivTestAttributesCounter--;
			testAttributes = checkAttributes;
		}
		else if (testAttributes != null) {
			ivPolicy.addIBMTestAttributes(testAttributes);
			if (!ivPolicy.getResourceKeyTable().containsKey(testAttributes.resourceKey())) {
				ivPolicy.getResourceKeyTable().put(testAttributes.resourceKey(), testAttributes);
			}
		}

		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, testAttributes);
	
		return testAttributes;
	}
	
	/**
	 * Builds service IP attributes named "IBM.ServiceIP.S" plus the counter, with the same
	 * reuse-or-add and counter rollback rule as the other attribute builders.
	 */
	private SAMPolicyIBMServiceIPAttributes createServiceIPAttributes(EEZResource res) {
		String methodName = "createServiceIPAttributes";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res });
	
		ivServiceIPAttributesCounter++;
		SAMPolicyIBMServiceIPAttributes serviceIPAttributes = null;
		String name = null;
		String iPAddress = null;
		String netMask = null;
		String netPrefix = null;
		String protectionMode = null;

		name = new StringBuffer("IBM.ServiceIP.S").append(ivServiceIPAttributesCounter).toString();//$NON-NLS-1$
		
		String stringIPAddress = getValueFromProperty(res, "IPAddress");  //$NON-NLS-1$
		if (stringProperlySet(stringIPAddress)) {
			iPAddress = stringIPAddress;
		}
		String stringNetMask = getValueFromProperty(res, "NetMask");	//$NON-NLS-1$
		if (stringProperlySet(stringNetMask)) {
			netMask = stringNetMask;
		}
		String stringNetPrefix = getValueFromProperty(res, "NetPrefix");	//$NON-NLS-1$
		if (stringProperlySet(stringNetPrefix)) {
			netPrefix = stringNetPrefix;
		}
		// When both are present, the net mask wins and the prefix is dropped; only one of the two
		// is passed on.
		if (netMask != null) {
			netPrefix = null;
		}
		// The text is mapped through cvProtModeMap: "Critical" gives "1", "NonCritical" gives "0",
		// and any other text, including different case, gives "-2".
		String stringProtectionMode = getValueFromProperty(res, "ProtectionMode");	//$NON-NLS-1$
		if (stringProperlySet(stringProtectionMode)) {
			protectionMode = new Integer(indexFromText(cvProtModeMap, stringProtectionMode)).toString();
		}
		
		serviceIPAttributes = new SAMPolicyIBMServiceIPAttributes(ivDomainName, name, iPAddress);
		serviceIPAttributes.setNetMask(netMask);
		serviceIPAttributes.setNetPrefix(netPrefix);
		serviceIPAttributes.setProtectionMode(protectionMode);

		ArrayList attributesList = ivPolicy.getIBMServiceIPAttributesList();
		SAMPolicyIBMServiceIPAttributes checkAttributes = (SAMPolicyIBMServiceIPAttributes) doesExistInAttributesList(serviceIPAttributes, attributesList);

		if (checkAttributes!=null) {
			ivServiceIPAttributesCounter--;
			serviceIPAttributes = checkAttributes;
		}
		else if (serviceIPAttributes != null) {
			ivPolicy.addIBMServiceIPAttributes(serviceIPAttributes);
			if (!ivPolicy.getResourceKeyTable().containsKey(serviceIPAttributes.resourceKey())) {
				ivPolicy.getResourceKeyTable().put(serviceIPAttributes.resourceKey(), serviceIPAttributes);
			}
		}
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, serviceIPAttributes);
			
		return serviceIPAttributes;
	}
	
	/**
	 * Builds application attributes named "IBM.Application.A" plus the counter from the command,
	 * user, timeout and mode properties. It follows the same reuse-or-add and counter rollback
	 * rule as the other attribute builders.
	 */
	private SAMPolicyIBMApplicationAttributes createApplicationAttributes(EEZResource res) {
		String methodName = "createApplicationAttributes";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res });

		ivApplicationAttributesCounter++;
		SAMPolicyIBMApplicationAttributes applicationAttributes = null;
		String name = null;
		String startCommand = null;
		String stopCommand = null;
		String monitorCommand = null;
		String userName = null;
		String startCommandTimeout = null;
		String stopCommandTimeout = null;
		String monitorCommandTimeout = null;
		String monitorCommandPeriod = null;
		String runCommandsSync = null;
		String protectionMode = null;

		name = new StringBuffer("IBM.Application.A").append(ivApplicationAttributesCounter).toString();//$NON-NLS-1$
		
		String stringStartCommand = getValueFromProperty(res, "StartCommand");  //$NON-NLS-1$
		if (stringProperlySet(stringStartCommand)) {
			startCommand = stringStartCommand;
		}
		String stringStopCommand = getValueFromProperty(res, "StopCommand");  //$NON-NLS-1$
		if (stringProperlySet(stringStopCommand)) {
			stopCommand = stringStopCommand;
		}
		String stringMonitorCommand = getValueFromProperty(res, "MonitorCommand");	//$NON-NLS-1$
		if (stringProperlySet(stringMonitorCommand)) {
			monitorCommand = stringMonitorCommand;
		}
		String stringUserName = getValueFromProperty(res, "UserName");  //$NON-NLS-1$
		if (stringProperlySet(stringUserName)) {
			userName = stringUserName;
		}
		String stringStartCommandTimeout = getValueFromProperty(res, "StartCommandTimeout");  //$NON-NLS-1$
		if (stringProperlySet(stringStartCommandTimeout)) {
			startCommandTimeout = stringStartCommandTimeout;
		}
		String stringStopCommandTimeout = getValueFromProperty(res, "StopCommandTimeout");  //$NON-NLS-1$
		if (stringProperlySet(stringStopCommandTimeout)) {
			stopCommandTimeout = stringStopCommandTimeout;
		}
		String stringMonitorCommandTimeout = getValueFromProperty(res, "MonitorCommandTimeout");  //$NON-NLS-1$
		if (stringProperlySet(stringMonitorCommandTimeout)) {
			monitorCommandTimeout = stringMonitorCommandTimeout;
		}
		String stringMonitorCommandPeriod = getValueFromProperty(res, "MonitorCommandPeriod");  //$NON-NLS-1$
		if (stringProperlySet(stringMonitorCommandPeriod)) {
			monitorCommandPeriod = stringMonitorCommandPeriod;
		}
		// Example: "Synchronous" becomes "1" and "SynchronousProfile" becomes "3"; text not in
		// cvRunCmdSyncMap becomes "-2".
		String stringRunCommandsSync = getValueFromProperty(res, "RunCommandsSync");	//$NON-NLS-1$
		if (stringProperlySet(stringRunCommandsSync)) {
			runCommandsSync = new Integer(indexFromText(cvRunCmdSyncMap, stringRunCommandsSync)).toString();
		}
		String stringProtectionMode = getValueFromProperty(res, "ProtectionMode");	//$NON-NLS-1$
		if (stringProperlySet(stringProtectionMode)) {
			protectionMode = new Integer(indexFromText(cvProtModeMap, stringProtectionMode)).toString();
		}

		applicationAttributes = new SAMPolicyIBMApplicationAttributes(ivDomainName, name, startCommand, stopCommand, monitorCommand, userName);
		applicationAttributes.setStartCommandTimeout(startCommandTimeout);
		applicationAttributes.setStopCommandTimeout(stopCommandTimeout);
		applicationAttributes.setMonitorCommandTimeout(monitorCommandTimeout);
		applicationAttributes.setMonitorCommandPeriod(monitorCommandPeriod);
		applicationAttributes.setRunCommandsSync(runCommandsSync);
		applicationAttributes.setProtectionMode(protectionMode);

		ArrayList attributesList = ivPolicy.getIBMApplicationAttributesList();
		SAMPolicyIBMApplicationAttributes checkAttributes = (SAMPolicyIBMApplicationAttributes) doesExistInAttributesList(applicationAttributes, attributesList);

		if (checkAttributes!=null) {
			ivApplicationAttributesCounter--;
			applicationAttributes = checkAttributes;
		}
		else if (applicationAttributes != null) {
			ivPolicy.addIBMApplicationAttributes(applicationAttributes);
			if (!ivPolicy.getResourceKeyTable().containsKey(applicationAttributes.resourceKey())) {
				ivPolicy.getResourceKeyTable().put(applicationAttributes.resourceKey(), applicationAttributes);
			}
		}
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, applicationAttributes);
	
		return applicationAttributes;
	}
	
	/**
	 * Builds file system attributes named "IBM.AgFileSystem.A" plus the counter. Its domain comes
	 * from the resource rather than from ivDomainName. It follows the same reuse-or-add rule as
	 * the other attribute builders.
	 */
	private SAMPolicyIBMAgFileSystemAttributes createFileSystemAttributes(EEZResource res) {
		String methodName = "createFileSystemAttributes";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res });

		ivFileSystemAttributesCounter++;
		SAMPolicyIBMAgFileSystemAttributes fileSystemAttributes = null;
		String name = null;
		String deviceName = null;
		String mountPoint = null;
		String preOnlineMethod = null;
		String vfs = null;
		String protectionMode = null;

		name = new StringBuffer("IBM.AgFileSystem.A").append(ivFileSystemAttributesCounter).toString();//$NON-NLS-1$
		
		String stringDeviceName = getValueFromProperty(res, "DeviceName");  //$NON-NLS-1$
		if (stringProperlySet(stringDeviceName)) {
			deviceName = stringDeviceName;
		}
		String stringMountPoint = getValueFromProperty(res, "MountPoint");	//$NON-NLS-1$
		if (stringProperlySet(stringMountPoint)) {
			mountPoint = stringMountPoint;
		}
		// The match is exact against cvPreOnlineMethodMap. Entries 2 and 3 are the
		// platform-dependent fsck strings chosen in the static block, so a value matches only if
		// it equals the command for the running platform; otherwise it becomes "-2".
		String stringPreOnlineMethod = getValueFromProperty(res, "PreOnlineMethod");	//$NON-NLS-1$
		if (stringProperlySet(stringPreOnlineMethod)) {
			preOnlineMethod = new Integer(indexFromText(cvPreOnlineMethodMap, stringPreOnlineMethod)).toString();
		}
		String stringVfs = getValueFromProperty(res, "Vfs");	//$NON-NLS-1$
		if (stringProperlySet(stringVfs)) {
			vfs = stringVfs;
		}
		String stringProtectionMode = getValueFromProperty(res, "ProtectionMode");	//$NON-NLS-1$
		if (stringProperlySet(stringProtectionMode)) {
			protectionMode = new Integer(indexFromText(cvProtModeMap, stringProtectionMode)).toString();
		}
		
		fileSystemAttributes = new SAMPolicyIBMAgFileSystemAttributes(res.getDomainName(), name, deviceName, vfs);
		fileSystemAttributes.setDeviceName(deviceName);
		fileSystemAttributes.setMountPoint(mountPoint);
		fileSystemAttributes.setPreOnlineMethod(preOnlineMethod);
		fileSystemAttributes.setProtectionMode(protectionMode);
		fileSystemAttributes.setVfs(vfs);

		ArrayList attributesList = ivPolicy.getIBMAgFileSystemAttributesList();
		SAMPolicyIBMAgFileSystemAttributes checkAttributes = (SAMPolicyIBMAgFileSystemAttributes) doesExistInAttributesList(fileSystemAttributes, attributesList);

		if (checkAttributes!=null) {
			ivFileSystemAttributesCounter--;
			fileSystemAttributes = checkAttributes;
		}
		else if (fileSystemAttributes != null) {
			ivPolicy.addIBMAgFileSystemAttributes(fileSystemAttributes);
			if (!ivPolicy.getResourceKeyTable().containsKey(fileSystemAttributes.resourceKey())) {
				ivPolicy.getResourceKeyTable().put(fileSystemAttributes.resourceKey(), fileSystemAttributes);
			}
		}
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, fileSystemAttributes);

		return fileSystemAttributes;
	}


	/**
	 * Builds an equivalency from the resource's properties. When no dynamic select string is
	 * given, the static member list is queried from the verifier and members of some classes are
	 * replaced by resource references. The equivalency is always added to the policy and to the
	 * key table if its key is new.
	 */
	protected SAMPolicyEquivalency createEquivalency(EEZResource res) throws RemoteException {
		String methodName = "createEquivalency";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res });

		SAMPolicyEquivalency equivalency = null;
		String name = null;
		String memberClass = null;
		String minimumNecessary = null;
		String dynamicSelectString = null;
		String selectFromPolicy = null;
		EEZResourceKeyList memberList = null;

		String stringName = res.getResourceName();
		if (stringProperlySet(stringName)) {
			name = stringName;
		}
		String stringMemberClass = getValueFromProperty(res, "MemberClass");	//$NON-NLS-1$
		if (stringProperlySet(stringMemberClass)) {
			memberClass = stringMemberClass;
		}
		String stringMinimumNecessary = getValueFromProperty(res, "MinimumNecessary");	//$NON-NLS-1$
		if (stringProperlySet(stringMinimumNecessary)) {
			minimumNecessary = stringMinimumNecessary;
		}
		// Only values starting with "Ordered" or "Any" are kept as given; anything else becomes
		// "Any".
		String stringSelectFromPolicy = getValueFromProperty(res, "SelectFromPolicy");	//$NON-NLS-1$
		if (stringProperlySet(stringSelectFromPolicy)) {
			selectFromPolicy = stringSelectFromPolicy;
			if ( !(selectFromPolicy.startsWith("Ordered")) && !(selectFromPolicy.startsWith("Any")) ) {
				selectFromPolicy = "Any";
			}
		}
		String stringDynamicSelectString = getValueFromProperty(res, "SelectString");	//$NON-NLS-1$
		if (stringProperlySet(stringDynamicSelectString)) {
			dynamicSelectString = stringDynamicSelectString;
		}

		// A dynamic selection leaves memberList null, so no members are queried and the member
		// class is kept instead.
		if( dynamicSelectString == null ){
			EEZResourceKeyList members = ivVerifier.getEquivalencyMembers(name); 
	
			if( members != null ) {

				memberList = new EEZResourceKeyList();
				for(int i=0; i<members.size(); ++i) {
					EEZResourceKey member = (EEZResourceKey)members.get(i);

					String resClass = member.getResourceClass();
					// Members with a null resource class are dropped from the list.
					if (resClass != null)	{ 
						// Network interfaces and peer nodes are always listed through a resource
						// reference key rather than their own key.
						if (resClass.equals("IBM.NetworkInterface") || resClass.equals("IBM.PeerNode")) {
							EEZPolicyResourceReference ref = createResourceReference(member);
							ref.setDomainName(ivDomainName);
							memberList.add(ref.resourceKey());
						} else if (resClass.equals("IBM.AgFileSystem")) {
							trace(methodName, new StringBuffer("found IBM.AgFileSystem: ").append(member).toString());
							// A file system not yet in the key table has no policy object of its
							// own, so it is listed through a reference. This depends on which
							// resources were handled before this call.
							if (!ivPolicy.getResourceKeyTable().containsKey(member)) { 
								trace(methodName, "not found in ResourceKeyTable - creating ResourceReference...");
								EEZPolicyResourceReference ref = createResourceReference(member);
								if (ref != null) {
									ref.setDomainName(ivDomainName);
									memberList.add(ref.resourceKey());
								}
							} else { // found AgFileSystem in resource Key Table - test if it is a constituent
									SAMResource memberResource = (SAMResource)ivPolicy.getResourceKeyTable().get(member);
									// A constituent of a move group is also listed through a
									// reference; a file system that is a fixed resource in the
									// table is listed directly.
									if (memberResource instanceof SAMPolicyConstituentResource) {
										trace(methodName, "member is a constituent - creating ResourceReference...");
										EEZPolicyResourceReference ref = createResourceReference(member);
										if (ref != null) {
											ref.setDomainName(ivDomainName);
											memberList.add(ref.resourceKey());
										}
										
									} else {
										memberList.add(member);
									}
							}
							
						} else	{
							memberList.add(member);
						}
					}
				}
			}
		}

		equivalency = new SAMPolicyEquivalency(ivDomainName, name);
		// The member class is set only when no static member list was built, that is, when there
		// is a dynamic select string or the verifier returned null.
		if( memberList == null ) {
			equivalency.setMemberClass(memberClass);
		}
			equivalency.setMemberList(memberList);
			equivalency.setDynamicSelectString(dynamicSelectString);
			equivalency.setSelectFromPolicy(selectFromPolicy);
			equivalency.setMinimumNecessary(minimumNecessary);
			ivPolicy.addEquivalency(equivalency);
			if (!ivPolicy.getResourceKeyTable().containsKey(equivalency.resourceKey())) {
				ivPolicy.getResourceKeyTable().put(equivalency.resourceKey(), equivalency);
			}
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, equivalency);

		return equivalency;
	}



	/**
	 * Returns one reference per referenced key, reusing any earlier one. A new one is named from
	 * the class and the counter. Example: the first call for an IBM.PeerNode key gives
	 * "Resource-Reference-IBM.PeerNode.R0". The new reference is added to the policy, to the key
	 * table and to ivReferenceList.
	 */
	private EEZPolicyResourceReference createResourceReference(EEZResourceKey member) {
		String methodName = "createResourceReference";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { member });

		EEZPolicyResourceReference ref = null;
		
		ref = doesExistinReferenceList(member);
		if (ref!=null) {
			if( ivLogger.isLoggable(EEZLevel.FINER) )
				ivLogger.exiting(THISCLASS, methodName, ref);

			return ref;
		}		
		// Post-increment: the name uses the current value and the next reference gets the
		// following number.
		String name = new StringBuffer("Resource-Reference-").append(member.getResourceClass()).append(".R").append(ivReferenceCounter++).toString();
		ref = new EEZPolicyResourceReference(ivDomainName, "", name, "", 1);
		ref.setReferencedResourceKey(member);
		ivPolicy.addResourceReference(ref);
		if (!ivPolicy.getResourceKeyTable().containsKey(ref.resourceKey())) {
			ivPolicy.getResourceKeyTable().put(ref.resourceKey(), ref);
		}
		ivReferenceList.add(ref);

		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, ref);

		return ref;
	}

	/**
	 * Linear scan of list comparing each key with memberKey by equals; returns false for an empty
	 * list.
	 */
	boolean containedInList(EEZResourceKey memberKey, EEZResourceKeyList list) {
		String methodName = "containedInList";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { memberKey, list });

		boolean isContained = false;

		Iterator listIterator = list.iterator();
		while (listIterator.hasNext()) {
			EEZResourceKey currentKey = (EEZResourceKey)listIterator.next();
			if (memberKey.equals(currentKey)) {
				isContained = true;
				break;
			}
		}

		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, Boolean.valueOf(isContained));

		return isContained;
	}

	/**
	 * Converts one EEZ relation into a single-target relationship and stores it in ivRelationList
	 * until finalizePolicy. The relationship name comes from the relation name, the condition from
	 * the "condition" property and the resource name from the "Name" property. A missing Name
	 * becomes the empty string.
	 */
	protected SAMPolicyRelationship createRelationship(EEZRelation rel)	{
		String methodName = "createRelationship";

		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { rel });

		SAMPolicyRelationship relationship = null;
		String name = null;
		String resourceName = null;
		EEZResourceKey source = null;
		String condition = null;
		String sourceClass = null;
		String targetClass = null;
		EEZResourceKeyList target = new EEZResourceKeyList();
		String stringName = rel.getRelationName();
		if (stringProperlySet(stringName)) {
			name = stringName;
		}
		String stringCondition = getValueFromProperty(rel, "condition");	//$NON-NLS-1$
		if (stringProperlySet(stringCondition)) {
			condition = stringCondition;
		}
		String stringResourceName = getValueFromProperty(rel, "Name");	//$NON-NLS-1$
		resourceName = stringResourceName;
		if (resourceName == null) {
			resourceName = "";
		}
		// The source key is used directly; it must be non-null because its class is read on the
		// next line.
		source = (EEZResourceKey)(Object)rel.getSourceKey();

		// For a file system source, a reference found by its referenced name replaces the source,
		// and the warning is always printed to standard output.
		if (source.getResourceClass().equals("IBM.AgFileSystem")) {
			trace(methodName, new StringBuffer("Found IBM.AgFileSystem as relationship source: ").append(source).toString());
				SAMPolicyUtil util = new SAMPolicyUtil(ivPolicy);
				EEZPolicyResourceReference ref = util.getResourceReferenceByReferencedName(source.getResourceName());
				if (ref != null) {
					source = ref.resourceKey();
					logAnyWay(methodName, "WARNING: Found a Resource Reference of Class IBM.AgFileSystem as Source of a Relationship. This is not accepted when being activated.");
				}
		}

		
		// Only the relation's single target key is used, so each relationship starts with at most
		// one target.
		EEZResourceKey firstTarget = (EEZResourceKey)(Object)rel.getTargetKey();
		if (firstTarget != null) {
			String resClass = firstTarget.getResourceClass();
			if (resClass != null)	{ 
				// Target substitution follows the same rules as equivalency members, except that a
				// file system already in the key table is kept directly without a constituent
				// check.
				if (resClass.equals("IBM.NetworkInterface") || resClass.equals("IBM.PeerNode")) {
					EEZPolicyResourceReference ref = createResourceReference(firstTarget);
					if (ref != null) {
						ref.setDomainName(ivDomainName);
						firstTarget = ref.resourceKey();
					}
				} else if (resClass.equals("IBM.AgFileSystem")) {
					trace(methodName, new StringBuffer("Found IBM.AgFileSystem as relationship target: ").append(firstTarget).toString());
					if (!ivPolicy.getResourceKeyTable().containsKey(firstTarget)) { 
						trace(methodName, "not found in ResourceKeyTable - creating ResourceReference...");
						EEZPolicyResourceReference ref = createResourceReference(firstTarget);
						if (ref != null) {
							ref.setDomainName(ivDomainName);
							firstTarget = ref.resourceKey();
						}
					}
				}
			}
			target.add(firstTarget);
		}
					
		relationship = new SAMPolicyRelationship(ivDomainName, name);
		relationship.setResourceName(resourceName);
		relationship.setCondition(condition);
		relationship.setSource(source);
		// sourceClass and targetClass are never assigned in this method, so both are set to null.
		relationship.setSourceClass(sourceClass);
		relationship.setTarget(target);
		relationship.setTargetClass(targetClass);
		ivRelationList.add(relationship);

		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, relationship);

		return relationship;
	}

	/**
	 * Builds a move group whose member list follows the order of the NodeNameList property. For
	 * each listed node name, the first constituent on a matching node is added and turned into a
	 * constituent resource. Constituents on unlisted nodes are left out. Without a NodeNameList
	 * property no members are added at all.
	 */
	private SAMPolicyMoveGroup createMoveGroup(EEZResource res, EEZResourceKey ref, Vector members) {
		String methodName = "createMoveGroup";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res, ref, members });
	
		SAMPolicyMoveGroup moveGroup = null;
		String name = null;
		String className = null;
		EEZResourceKeyList memberList = new EEZResourceKeyList();
		String stringName = res.getResourceName();
		if (stringProperlySet(stringName)) {
			name = stringName;
		}
		String stringClassName = res.getResourceClass();
		if (stringProperlySet(stringClassName)) {
			className = stringClassName;
		}
	
		if (members!=null) {
			
			Vector orderedMemberList = new Vector(); 
			EEZPropertyList props = res.getProperties();
			EEZProperty nodeNameListProperty = props.getProperty("NodeNameList");
			if (nodeNameListProperty != null) {
				String nodeNameList = nodeNameListProperty.getValue();
				orderedMemberList = SAMPolicyUtils.getNodeNamesAsVector(nodeNameList);
			}
			// A count mismatch is only traced; processing continues with whatever names match.
			if (orderedMemberList.size() != members.size()) {
				trace(methodName, "number of nodes in NodeNameList is not equal to number of constituents !!!");
			}

			for (int j=0; j<orderedMemberList.size(); ++j ) {
				String orderedNodeName = (String)orderedMemberList.get(j);
		
				for(int i=0; i<members.size(); ++i) {
					EEZResource current = (EEZResource)members.get(i);	
					if (SAMPolicyUtils.compareNodeNames(current.getNodeName(), orderedNodeName)) {
						memberList.add(current.resourceKey());
						createConstituentResource(current, ref);
						trace(methodName, new StringBuffer("found constituent for node:").append(orderedNodeName).toString());
						break;
					}
				}
			}
		}
	
		// ivDomainName is passed to the constructor, then overwritten by the resource's own
		// domain.
		moveGroup = new SAMPolicyMoveGroup(ivDomainName, name, className, ref);
		moveGroup.setDomainName(res.getDomainName());
		moveGroup.setMemberList(memberList);
		if (moveGroup != null) {
			ivPolicy.addMoveGroup(moveGroup);
			if (!ivPolicy.getResourceKeyTable().containsKey(moveGroup.resourceKey())) {
				ivPolicy.getResourceKeyTable().put(moveGroup.resourceKey(), moveGroup);
			}
		}
	
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, moveGroup);
	
		return moveGroup;
	}


	/**
	 * Builds a resource group with one member entry per resource in members. setGroupMemberList
	 * must have been called first, because the membership loop reads ivGroupMemberList without a
	 * null check. Unlike the other builders, the group is put into the key table unconditionally,
	 * replacing any earlier entry with the same key.
	 */
	protected SAMPolicyResourceGroup handleResourceGroups(EEZResource res, Vector members) {
		String methodName = "handleResourceGroups";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res, members });
	
		SAMPolicyResourceGroup	group = null;
		String name = null;
		String desiredState = null;
		String description = null;
		String owner = null;
		String infoLink = null;
		String memberLocation = null;
		Vector memberList = new Vector();
		String priority = null;
		String allowedNode = null;
		Vector excludedNodes = new Vector();
	
		String stringName = res.getResourceName();
		if (stringProperlySet(stringName)) {
			name = stringName;
		}
		String stringDesiredState = getValueFromProperty(res, "NominalState");  //$NON-NLS-1$
		if (stringProperlySet(stringDesiredState)) {
			desiredState = stringDesiredState;
		}
		String stringDescription = res.getDescription();
		if (stringProperlySet(stringDescription)) {
			description = stringDescription;
		}
		String stringOwner = res.getOwner();
		if (stringProperlySet(stringOwner)) {
			owner = stringOwner;
		}
		String stringInfoLink = res.getInfoLink();
		if (stringProperlySet(stringInfoLink)) {
			infoLink = stringInfoLink;
		}
		String stringMemberLocation = getValueFromProperty(res, "MemberLocation");	//$NON-NLS-1$
		if (stringProperlySet(stringMemberLocation)) {
			memberLocation = stringMemberLocation;
		}
		String stringPriority = getValueFromProperty(res, "Priority"); //$NON-NLS-1$
		if (stringProperlySet(stringPriority)) {
			priority = stringPriority;
		}
		// Only the part before any parenthesis is kept; see handleAllowedNodeString.
		String stringAllowedNode = getValueFromProperty(res, "AllowedNode");			//$NON-NLS-1$
		if (stringProperlySet(stringAllowedNode)) {
			allowedNode = handleAllowedNodeString(stringAllowedNode);
		}
		String stringExcludedNodes = getValueFromProperty(res, "ExcludedList");			//$NON-NLS-1$
		if (stringProperlySet(stringExcludedNodes)) {
			SAMExcludedNodeListParser parser = new SAMExcludedNodeListParser(stringExcludedNodes);
			excludedNodes = parser.getExcludedNodes();
		}

		for(int i=0; i<members.size(); i++) {
			EEZResource member = (EEZResource)members.get(i);	
			SAMPolicyResourceGroupMember groupMember = createResourceGroupMember(member);

			// Membership flags are taken from relations whose source is this group and whose
			// target is this member. If several relations match, the last one wins.
			for (int j=0; j<ivGroupMemberList.size(); j++) {
				EEZGroupMembershipRelation rel = (EEZGroupMembershipRelation)ivGroupMemberList.get(j);
				EEZResourceKey sourceKey = (EEZResourceKey)(Object)rel.getSourceKey();
				EEZResourceKey targetKey = (EEZResourceKey)(Object)rel.getTargetKey();
				if (sourceKey.equals(res.resourceKey()) && targetKey.equals(member.resourceKey())) {
					trace(methodName, new StringBuffer("Creating membership properties: ").append(rel).toString());
					String mandatory = null;
					String selectFromPolicy = null;
					String stringMandatory = getValueFromProperty(rel, "Mandatory");  //$NON-NLS-1$
					if (stringProperlySet(stringMandatory)) {
						// Lowercased, so "True" is stored as "true".
						mandatory = stringMandatory.toLowerCase();
					}
					// SelectFromPolicy is read from the member resource, not from the membership
					// relation.
					String stringSelectFromPolicy	= getValueFromProperty(member, "SelectFromPolicy");  //$NON-NLS-1$
					if (stringProperlySet(stringSelectFromPolicy)) {
						selectFromPolicy = stringSelectFromPolicy;
					}
					groupMember.setMandatory(mandatory);
					groupMember.setSelectFromPolicy(selectFromPolicy);
				}
			}
			String resClass = member.getResourceClass();
			// A file system member with UserControl exactly "No" has no policy object of its own
			// (handleIBMAgFileSystem skips it), so the group member is redirected to a resource
			// reference key.
			if (resClass != null && resClass.equals("IBM.AgFileSystem")) {
				EEZPropertyList list = member.getProperties();
				if (list!=null) {
					EEZProperty control = list.getProperty("UserControl");
					if (control != null) {
						String controlValue = control.getValue();
						if ((controlValue!=null)&&(controlValue.equals("No"))) {
							EEZPolicyResourceReference ref = createResourceReference(member.resourceKey());
							ref.setDomainName(ivDomainName);
							groupMember.setMember(ref.resourceKey());
						}
					}
				}
			}
			memberList.add(groupMember);
		}


		group = new SAMPolicyResourceGroup(ivDomainName, name);
		group.setDomainName(res.getDomainName());
		group.setDesiredState(desiredState);
		group.setDescription(description);
		group.setOwner(owner);
		group.setInfoLink(infoLink);
		group.setMemberLocation(memberLocation);
		group.setPriority(priority);
		group.setAllowedNode(allowedNode);
		group.setMemberList(memberList);
		group.setExcludedNodes(excludedNodes);
		if (group != null) {
			ivPolicy.addResourceGroup(group);
			ivPolicy.getResourceKeyTable().put(group.resourceKey(), group);
		}
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, group);
			
		return group;
	}

	/**
	 * Lets a caller register a resource in the key table directly. An existing entry with the same
	 * key is kept, so the first registration wins.
	 */
	protected void addToResourceKeyTable(EEZResource res) {
		String methodName = "addToResourceKeyTable";
			if( ivLogger.isLoggable(EEZLevel.FINER) )
				ivLogger.finer(THISCLASS, methodName, new StringBuffer("Adding to resource table from extern: ").append(res).toString());
			if (!ivPolicy.getResourceKeyTable().containsKey(res.resourceKey())) {
				ivPolicy.getResourceKeyTable().put(res.resourceKey(), res);
			}
		return;	
	}

	/**
	 * Returns the text before the first '(' with surrounding blanks trimmed, or the whole string
	 * when there is no '('. Example: "node1 (x)" has '(' at index 6, so substring(0, 6) is "node1
	 * " and trimming gives "node1".
	 */
	private String handleAllowedNodeString(String stringAllowedNode) {
		String retString = null;
		int index = stringAllowedNode.indexOf('(');
		if (index == -1) {
			return stringAllowedNode;
		} else {
			retString = stringAllowedNode.substring(0, index).trim(); 
		}
		return retString;
	}	
	
	/**
	 * Creates a group member keyed by the member's resource key, copying its name, class and node
	 * name. Empty strings become null.
	 */
	private SAMPolicyResourceGroupMember createResourceGroupMember(EEZResource member) {
		String methodName = "createResourceGroupMember";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { member });
	
		SAMPolicyResourceGroupMember groupMember = null;
		String name = null;
		String className = null;
		String nodeName = null;
	
		String stringName = member.getResourceName();
		if (stringProperlySet(stringName)) {
			name = stringName;
		}
		String stringClassName = member.getResourceClass();
		if (stringProperlySet(stringClassName)) {
			className = stringClassName;
		}
		String stringNodeName = member.getNodeName();
		if (stringProperlySet(stringNodeName)) {
			nodeName = stringNodeName;
		}
		groupMember = new SAMPolicyResourceGroupMember(ivDomainName, member.resourceKey());
		groupMember.setResourceName(name);
		groupMember.setResourceClass(className);
		groupMember.setNodeName(nodeName);
	
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, groupMember);
	
		return groupMember;
	}


	/**
	 * Creates a fixed resource that points at the given class attributes key, then adds it to the
	 * policy and to the key table if the key is new. Its domain comes from the resource, replacing
	 * ivDomainName.
	 */
	private SAMPolicyResource createFixedResource(EEZResource res, EEZResourceKey ref) {
		String methodName = "createFixedResource";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res, ref });

		SAMPolicyResource resource = null;
		String name = null;
		String nodeName = null;
		String className = null;
		String description = null;
		String owner = null;
		String infoLink = null;
		EEZResourceKey classAttributesReference = null;

		String stringName = res.getResourceName();
		if (stringProperlySet(stringName)) {
			name = stringName;
		}
		String stringNodeName = res.getNodeName();
		if (stringProperlySet(stringNodeName)) {
			nodeName = stringNodeName;
		}
		String stringClassName = res.getResourceClass();
		if (stringProperlySet(stringClassName)) {
			className = stringClassName;
		}
		String stringDescription = res.getDescription();
		if (stringProperlySet(stringDescription)) {
			description = stringDescription;
		}
		String stringOwner = res.getOwner();
		if (stringProperlySet(stringOwner)) {
			owner = stringOwner;
		}
		String stringInfoLink = res.getInfoLink();
		if (stringProperlySet(stringInfoLink)) {
			infoLink = stringInfoLink;
		}
		classAttributesReference = ref;
		resource = new SAMPolicyResource(ivDomainName, nodeName, name, className, classAttributesReference);
		resource.setDomainName(res.getDomainName());
		resource.setOwner(owner);
		resource.setDescription(description);
		resource.setInfoLink(infoLink);
		if (resource != null) {
			ivPolicy.addResource(resource);
			if (!ivPolicy.getResourceKeyTable().containsKey(resource.resourceKey())) {
				ivPolicy.getResourceKeyTable().put(resource.resourceKey(), resource);
			}
		}
		
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, resource);
	
		return resource;
	}
		
	/**
	 * Creates a constituent resource for one node of a move group. It builds that constituent's
	 * own class attributes; because equal attributes are reused, they get a separate reference
	 * only when their key differs from the move group's key. Other classes get no attributes
	 * reference.
	 */
	private SAMPolicyConstituentResource createConstituentResource(EEZResource res, EEZResourceKey ref)	{
		String methodName = "createConstituentResource";
		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName, new Object[] { res });

		SAMPolicyConstituentResource constituentResource = null;

		constituentResource = new SAMPolicyConstituentResource(ivDomainName, res.getNodeName(), res.getResourceName(), res.getResourceClass());

		// create the class attributes of the constituent and reference them if they differ from the given ones
		if (res.getResourceClass().equals("IBM.Application")) {//$NON-NLS-1$

			EEZResourceKey createdKey = createApplicationAttributes(res).resourceKey();
			if (!ref.equals(createdKey)) {
				constituentResource.setClassAttributesReference(createdKey);
			}
		} 
		else if (res.getResourceClass().equals("IBM.Test")) {//$NON-NLS-1$
			EEZResourceKey createdKey = createTestAttributes(res).resourceKey();
			if (!ref.equals(createdKey)) {
				constituentResource.setClassAttributesReference(createdKey);
			}
		} 
		else if (res.getResourceClass().equals("IBM.ServiceIP")) {//$NON-NLS-1$
			EEZResourceKey createdKey = createServiceIPAttributes(res).resourceKey();
			if (!ref.equals(createdKey)) {
				constituentResource.setClassAttributesReference(createdKey);
			}
		} 
		else if (res.getResourceClass().equals("IBM.AgFileSystem")) {//$NON-NLS-1$
			EEZResourceKey createdKey = createFileSystemAttributes(res).resourceKey();
			if (!ref.equals(createdKey)) {
				constituentResource.setClassAttributesReference(createdKey);
			}
		}
		ivPolicy.addConstituentResource(constituentResource);
		if (!ivPolicy.getResourceKeyTable().containsKey(constituentResource.resourceKey())) {
			ivPolicy.getResourceKeyTable().put(constituentResource.resourceKey(), constituentResource);
		}
		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, constituentResource);
	
		return constituentResource;
	}

	/**
	 * Copies timeout, retry and excluded node settings from the live control information queried
	 * through the verifier into a new object, which becomes the policy's control information.
	 */
	protected SAMPolicyControlInformation createControlInformation() {
		String methodName = "createControlInformation";

		if( ivLogger.isLoggable(EEZLevel.FINER) )
		    ivLogger.entering(THISCLASS, methodName);

		SAMPolicyControlInformation controlInfo = new SAMPolicyControlInformation(ivDomainName);
		SAMPolicyControlInformation info = ivVerifier.queryControlInformation();

		controlInfo.setTimeout(info.getTimeout());
		controlInfo.setRetryCount(info.getRetryCount());
		controlInfo.setResourceRestartTimeout(info.getResourceRestartTimeout());

		Vector enabledPublishers = info.getEnabledPublishers();
		if (enabledPublishers.contains("RMC")) {
			enabledPublishers.remove("RMC");
		}
		if (enabledPublishers.contains("EEZ")) {
			enabledPublishers.remove("EEZ");
		}
		enabledPublishers = new Vector();

		controlInfo.setEnabledPublishers(enabledPublishers);

		controlInfo.setExcludedNodes(info.getExcludedNodes());

		ivPolicy.setControlInformation(controlInfo);

		if( ivLogger.isLoggable(EEZLevel.FINER) )
			ivLogger.exiting(THISCLASS, methodName, controlInfo);

		return controlInfo;
	}

	/** internal method for access to a given property of EEZProperty-Type of a given EEZResource
	 */
	private String getValueFromProperty(EEZResource res,String name)
	{
		EEZPropertyList list = res.getProperties();
		if(list != null){
			EEZProperty prop = list.getProperty(name);
			if(prop != null){
				return	prop.getValue();
			}
		}
		return null;
	}


	/** internal method for access to a given property of EEZProperty-Type which is a property of a given
		EEZRelation object
	 */
	public static String getValueFromProperty(EEZRelation rel,String name)
	{
		EEZPropertyList list = rel.getProperties();
		if(list != null){
			EEZProperty prop = list.getProperty(name);
			if(prop != null){
				return	prop.getValue();
			}
		}
		return null;
	}

/**
 *		Checks if a String was properly set: It is only when it's 
 *		not <code>null</code> and non-empty.
 */
private boolean stringProperlySet(String value)
{
	if(value == null) return false;
	if(value.equals("")) return false;
	return true;
}


/** 		Internal method for quick access to the integer value of
		a given textual representation of a cluster property within
		an array of IndexedText-objects
	<p>
	arguments:
		<ul>
		<li> table : array of IndexedText-objects
		<li> text: the textual representation of the cluster property
      </ul>
	return:
		<ul>
		<li> returns the integer representation found in the table or
		<li> returns -2 if the text is null or not found
		</ul>
 */
private static int indexFromText(IndexedText[] table,String text)
{
	if(text == null)
		return -2;
	for(int i=0; i<table.length; i++){
		if(table[i].text().equals(text))
			return table[i].index();
	}
	return -2;
}


/** The RunCommandSyncMap maps the textual representation of the
	RunCommandsSync attribute of the Application class to its integer value.
 */
private static final IndexedText[] cvRunCmdSyncMap =
{
	new IndexedText(0,"Asynchronous"),
	new IndexedText(1,"Synchronous"),
	new IndexedText(2,"AsynchronousProfile"),
	new IndexedText(3,"SynchronousProfile"),
};

/** The ProtModeMap maps the textual representation of the ProtectionMode
	attribute to its integer value.
 */
private static final IndexedText[] cvProtModeMap =
{
	new IndexedText(1,"Critical"),
	new IndexedText(0,"NonCritical"),
};

private static String cvFSCheck2 = "";
private static String cvFSCheck3 = "";
/**
 * Static initializers run in textual order, so these assignments finish before
 * cvPreOnlineMethodMap is built below. If the os.name property is missing, the AIX commands are
 * used.
 */
static
{
	String osName = System.getProperty("os.name","AIX");
	if (osName.startsWith("AIX")) {
		cvFSCheck2 = "fsck -fp";
		cvFSCheck3 = "fsck \u2013p \u2013o nologredo";
	}
	else {
		cvFSCheck2 = "fsck -a";
		cvFSCheck3 = "fsck \u2013a 'fsname'";
	}
}


/** The PreOnlineMethodMap maps the textual representation of the
	PreOnlineMethod attribute of the file system class to its integer value.
	Declared after the static block so the platform-dependent fsck commands are set.
 */
private static final IndexedText[] cvPreOnlineMethodMap =
{
	new IndexedText(0,"Default"),
	new IndexedText(1,"Noop"),
	new IndexedText(2,cvFSCheck2),
	new IndexedText(3,cvFSCheck3),
};

/**
 * Prints to standard output on every call, regardless of the TRACE or VERBOSE switches. It also
 * goes to the logger at fine level when FINER is enabled.
 */
private void logAnyWay(String callingMethod, String content) {
	if( ivLogger.isLoggable(EEZLevel.FINER) ){
	ivLogger.fine(THISCLASS, callingMethod, content);
		}
	System.out.println(new StringBuffer(THISCLASS).append(".").append(callingMethod).append(" : ").append(content));
}
/**
 * Console output appears only when SAMOperationBackend.VERBOSE is set.
 */
void log(String callingMethod, String content) {
	if( ivLogger.isLoggable(EEZLevel.FINER) ){
		ivLogger.fine(THISCLASS, callingMethod, content);
		}
	if( SAMOperationBackend.VERBOSE ){
		System.out.println(new StringBuffer(THISCLASS).append(".").append(callingMethod).append(" : ").append(content));
		}
}
/**
 * Console output appears only when SAMOperationBackend.TRACE is set. Every trace call builds its
 * message string even when nothing is printed.
 */
private void trace(String callingMethod, String content) {
	if( ivLogger.isLoggable(EEZLevel.FINER) ){
	ivLogger.fine(THISCLASS, callingMethod, content);
	}
	if( SAMOperationBackend.TRACE )
		System.out.println(new StringBuffer(THISCLASS).append(".").append(callingMethod).append(" : ").append(content));
}


/**
 * Must be called before the create methods, since most objects take ivDomainName at construction.
 * It also replaces the policy information with fixed token and name strings for this domain.
 */
protected void setDomainName(String domainName) {
	String methodName = "setDomainName";
	if( ivLogger.isLoggable(EEZLevel.FINER) )
		ivLogger.entering(THISCLASS, methodName, new Object[] { domainName });
	ivDomainName = domainName;
	EEZPolicyInfo info = new EEZPolicyInfo();
	info.setAutomationDomainName(domainName);
	info.setPolicyToken("dummy token");
	info.setPolicyName("XML-saved policy");
	ivPolicy.setPolicyInformation(info);
	if( ivLogger.isLoggable(EEZLevel.FINER) )
		ivLogger.exiting(THISCLASS, methodName);
}

/**
 * The vector is stored as given, so later changes made by the caller are seen by
 * handleResourceGroups.
 */
protected void setGroupMemberList(Vector groupMemberList) {
	ivGroupMemberList = groupMemberList;
}
	
} // end of class
