package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.resources.SAMPolicyIBMAgFileSystemAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMApplicationAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMServiceIPAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTestAttributes;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.rmci.RMCResId;

/**
 * Pushes attribute changes for four resource kinds through the RMC client. Each method looks up
 * the class attributes, picks the target nodes, fills every argument with a no-change marker,
 * overwrites only those the attributes supply, then sends one change call.
 */
public class SAMResourceModifier {
	private SAMRMCClient ivRMCClient = null;
	private EEZLogger ivLogger = null;
	private SAMPolicyUtil ivPolicyUtil = null;
	/**
	 * Returns null on success and a SAMPolicyError on failure. type is forwarded as the resource
	 * type: 0 uses the resource's own node, 1 builds the node list from its properties, and any
	 * other value sends a null node list.
	 */
	protected SAMPolicyError changeFileSystemResource(EEZResource res, int type) {
		String methodName = "changeFileSystemResource";
		SAMPolicyError returnError = null;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeFileSystemResource", new Object[] { res });
		
		SAMPolicyResource resource = (SAMPolicyResource) res;
		EEZResourceKey refKey = resource.getClassAttributesReference();
		// A resource without its own attribute reference borrows the one from the resource found
		// under the same key with an empty node name. Everything below relies on refKey being
		// non-null once this block ends.
		if (refKey == null) {
			trace("changeFileSystemResource", "no attributes found - trying to obtain from move-group");
			EEZResourceKey tempKey = res.resourceKey();
			tempKey.setNodeName("");
			SAMPolicyResource group = (SAMPolicyResource) ivPolicyUtil.getResourceFromKey(tempKey);
			refKey = group.getClassAttributesReference();
		}
		// The domain is set on the reference before the attribute lookup, so attributes are always
		// resolved in the current automation domain.
		refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
		
		SAMPolicyIBMAgFileSystemAttributes attributes = ivPolicyUtil.getFileSystemAttributes(refKey);
		trace("changeFileSystemResource", "attributes: " + attributes);
		
		String[] nodeNameList = null;
		
		// A null or empty node name leaves nodeNameList null rather than holding one empty entry.
		if (type == 0 ){
			String nodeName = resource.getNodeName();
			if (nodeName != null  && !nodeName.equals("")) {
				nodeNameList = new String[]{nodeName};
			} 
		} 
		else if (type == 1){
			EEZPropertyList properties = resource.getProperties();
			nodeNameList = new String[properties.size()];
			// The array is sized to the full property count. A property whose name does not start
			// with "node" keeps its slot as null, so the list can contain null gaps (three
			// properties with one non-node property gives one null entry).
			for(int i=0; i<properties.size(); i++) {
				EEZProperty property = (EEZProperty) properties.get(i);
				if (property.getName().startsWith("node"))
					nodeNameList[i] = property.getValue();
			}
		}
		
		// Obtaining attributes; values left at "##STG-NO-CHG##" or -2 are not changed
		String resourceName = trimQuotes(resource.getResourceName());
		int resourceType = type;
		// changeResourceName is never overwritten, so these calls never rename the resource.
		String changeResourceName = "##STG-NO-CHG##";
		int protectionMode = -2;
		String deviceName = "##STG-NO-CHG##";
		String mountPoint = "##STG-NO-CHG##";
		String vfs = "##STG-NO-CHG##";
		int preOnlineMethod = -2;
		// With no attributes found, every argument stays at its no-change marker and the call
		// still runs with only the node list and type. A null or empty attribute string is treated
		// the same as an absent one.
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
		
		try { 
			// Obtain RMCResId for the EEZResource
			RMCResId resId = getResourceIdFromKey(res.resourceKey());
			trace("changeFileSystemResource", "Trying to change AgFileSystem: " + "\n\n name: " + changeResourceName + "\n deviceName: " + deviceName +
					"\n mountPoint: " + mountPoint + "\n vfs: " + vfs + "\n preOnlineMethod: " + preOnlineMethod + "\n resourceType: " + resourceType +
					"\n protectionMode: " + protectionMode + "\n nodeNameList: " + arraytoString(nodeNameList));
				
			boolean changedSuccessfully = ivRMCClient.changeIBMAgFileSystem(resId, changeResourceName, deviceName, mountPoint, vfs, preOnlineMethod, resourceType, protectionMode, nodeNameList);
			if (!changedSuccessfully){
				return returnChangeFailure("- Could not change resource " + resourceName + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well", "changeFileSystemResource");
			}
			log("changeFileSystemResource", "Changed: " + resource.resourceKey() + " name: " + trimQuotes(resource.getResourceName()));
		} catch(Exception exc) {
			// Early returns skip the FINER exiting trace; only the success path logs it.
			return returnModificationFailure(resourceName, "changeFileSystemResource", exc);
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "changeFileSystemResource",returnError);
		return returnError;
	}
	
	
	/**
	 * Same flow as changeFileSystemResource, except that net prefix and net mask are resolved
	 * against each other before the call.
	 */
	protected SAMPolicyError changeServiceIP(EEZResource res, int type) {
		String methodName = "changeServiceIP";
		SAMPolicyError returnError = null;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeServiceIP", new Object[] { res });
		SAMPolicyResource resource = (SAMPolicyResource) res;
		EEZResourceKey refKey = resource.getClassAttributesReference();
		if (refKey == null) {
			trace("changeServiceIP", "no attributes found - trying to obtain from move-group");
			EEZResourceKey tempKey = res.resourceKey();
			tempKey.setNodeName("");
			SAMPolicyResource group = (SAMPolicyResource) ivPolicyUtil.getResourceFromKey(tempKey);
			refKey = group.getClassAttributesReference();
		}
		refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
		
		// getServiceIPttributes is called under that exact name.
		SAMPolicyIBMServiceIPAttributes attributes = ivPolicyUtil.getServiceIPttributes(refKey);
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
			nodeNameList = new String[properties.size()];
			for(int i=0; i<properties.size(); i++) {
				EEZProperty property = (EEZProperty) properties.get(i);
				if (property.getName().startsWith("node"))
					nodeNameList[i] = property.getValue();
			}
		}
				
		// Obtaining attributes
		String resourceName = trimQuotes(resource.getResourceName());
		int resourceType = type;
		String changeResourceName = "##STG-NO-CHG##";
		int protectionMode = -2;
		String ipAddress = "##STG-NO-CHG##";
		String subNetMask = "##STG-NO-CHG##";
		int netPrefix = -2;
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
				// An empty string, unlike the marker, tells the client to clear the mask. For
				// example, a prefix of "24" sends netPrefix 24 and subNetMask "".
				subNetMask = "";
			} 
			else if (!subNetMask.equals("##STG-NO-CHG##")) {
				// A mask given without a prefix sends netPrefix 0 rather than -2, so the prefix is
				// actively reset instead of left alone.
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
		return returnError;
	}
	
	/**
	 * Only start time, stop time and syslog flag are taken from the attributes.
	 */
	protected SAMPolicyError changeTestResource(EEZResource res, int type) {
		String methodName = "changeTestResource";
		SAMPolicyError returnError = null;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeTestResource", new Object[] { res, new Integer(type)});
		
		SAMPolicyResource resource = (SAMPolicyResource) res;
		EEZResourceKey refKey = resource.getClassAttributesReference();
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
			nodeNameList = new String[properties.size()];
			for(int i=0; i<properties.size(); i++) {
				EEZProperty property = (EEZProperty) properties.get(i);
				if (property.getName().startsWith("node"))
					nodeNameList[i] = property.getValue();
			}
		}
			
		// Obtaining attributes
		String resourceName = trimQuotes(resource.getResourceName());
		int resourceType = type;
		String changeResourceName = "##STG-NO-CHG##";
		// forceOpState, moveTime and moveFail are never assigned from the attributes, so they
		// always go to the client as -2 (no change).
		int forceOpState = -2;
		int timeToStart = -2;
		int timeToStop = -2;
		int writeToSyslog = -2;
		int moveTime = -2;
		int moveFail = -2;
		// Non-numeric strings in these fields throw NumberFormatException outside the try, as in
		// changeFileSystemResource.
		if (attributes != null) {
			// Other integers
			String stringTimeToStart = attributes.getTimeToStart();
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
		return returnError;
	}
	
	/**
	 * Same flow for application resources. String fields are quote-trimmed, and all timeouts and
	 * the period are parsed as int, so a non-numeric value throws before the client is called.
	 */
	protected SAMPolicyError changeApplicationResource(EEZResource res, int type)
	{
		String methodName = "changeApplicationResource";
		SAMPolicyError returnError = null;
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.entering("SAMResourceModifier", "changeApplicationResource", new Object[] { res, new Integer(type)});
		
		// Obtaining attributes - get refkey from group if necessary
		SAMPolicyResource resource = (SAMPolicyResource) res;
		EEZResourceKey refKey = resource.getClassAttributesReference();
		if (refKey == null) {
			trace("changeApplicationResource", "no attributes found - trying to obtain from move-group");
			EEZResourceKey tempKey = res.resourceKey();
			tempKey.setNodeName("");
			SAMPolicyResource group = (SAMPolicyResource) ivPolicyUtil.getResourceFromKey(tempKey);
			refKey = group.getClassAttributesReference();
		}
		
		// This must precede getApplicationAttributes, which resolves the reference by domain.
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
			nodeNameList = new String[properties.size()];
			for(int i=0; i<properties.size(); i++) {
				EEZProperty property = (EEZProperty) properties.get(i);
				if (property.getName().startsWith("node"))
					nodeNameList[i] = property.getValue();
			}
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
			
			// The argument order differs from the other change calls: nodeNameList comes before
			// the command fields, followed by period, monitor timeout, start timeout and stop
			// timeout in that order.
			boolean changedSuccessfully = ivRMCClient.changeIBMApplication(resId, changeResourceName, userName, runCommandsSync, resourceType, protectionMode, nodeNameList,
					startCommand, stopCommand, monitorCommand, monitorCommandPeriod,
					monitorCommandTimeout, startCommandTimeout, stopCommandTimeout);
			
			if (!changedSuccessfully){
				return returnChangeFailure("- Could not change resource " + resourceName + ". - Either the resource is online and cannot be changed or it does not exist. Please refer to related messages or trace entries as well", "changeApplicationResource");
			}
			log("changeApplicationResource", "Changed: " + resource.resourceKey() + " name: " + trimQuotes(resource.getResourceName()));
		} catch(Exception exc) {
			return returnModificationFailure(resourceName, "changeApplicationResource", exc);
		}
		
		if (ivLogger.isLoggable(EEZLevel.FINER))
			ivLogger.exiting("SAMResourceModifier", "changeApplicationResource",returnError);
		return returnError;
	}
}
