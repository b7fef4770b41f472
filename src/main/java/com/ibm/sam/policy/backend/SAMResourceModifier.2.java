package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.resources.SAMPolicyConstituentResource;
import com.ibm.sam.policy.resources.SAMPolicyIBMAgFileSystemAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMServiceIPAttributes;
import com.ibm.sam.policy.resources.SAMPolicyIBMTestAttributes;
import com.ibm.sam.policy.resources.SAMPolicyMoveGroup;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.rmci.RMCResource;
import java.util.Iterator;

public class SAMResourceModifier {

  private SAMRMCClient ivRMCClient = null;
  private EEZLogger ivLogger = null;
  private SAMPolicyUtil ivPolicyUtil = null;

  protected SAMPolicyError createTestResource(EEZResource res, int type) {
    final String METHOD_NAME = "createTestResource";
    SAMPolicyError returnError = null;
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering("SAMResourceModifier", METHOD_NAME, new Object[] { res, new Integer(type)});
    // The cast throws ClassCastException unless res is a SAMPolicyResource.
    SAMPolicyResource resource = (SAMPolicyResource) res;
    EEZResourceKey refKey = resource.getClassAttributesReference();
    // The automation domain name is set on the reference key before it is used to look up the
    // class attributes. The reference must be non-null here. createMoveGroup always passes a
    // floater whose reference is non-null.
    refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
    SAMPolicyIBMTestAttributes attributes = ivPolicyUtil.getTestAttributes(refKey);
    trace(METHOD_NAME, "attributes: " + attributes);
    String[] nodeNameList = (String[]) null;
    // Type 0 is a single resource, with at most one node, and type 1 is a composite. For any other
    // type, and for a missing or empty node name, nodeNameList stays null. The type is also passed
    // on as the RMC resource type.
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
        // The array is sized to all properties, not only node properties. A property whose name
        // does not start with "node" leaves its slot null. Properties built by createMoveGroup are
        // all named "node" plus an index, so every slot is filled from there.
        nodeNameList = new String[properties.size()];
        for (int i = 0; i < properties.size(); i++)
          {
            EEZProperty property = (EEZProperty) properties.get(i);
            if (property.getName().startsWith("node"))
              {
                nodeNameList[i] = (String) property.getValue();
              } // of property is a node name
          } // of loop through all nodes
      } // of composite
    // Quotes are trimmed from the name before it goes to RMC.
    String resourceName = trimQuotes(resource.getResourceName());
    int resourceType = type;
    // -2 is passed for every attribute that is not given
    int forceOpState = -2;
    // moveTime, moveFail and forceOpState are never set from the attributes, so they are always
    // sent as -2.
    int timeToStart = -2;
    int timeToStop = -2;
    int writeToSyslog = -2;
    int moveTime = -2;
    int moveFail = -2;

    // With no attributes found, every value keeps its "not given" marker and the resource is still
    // defined.
    if (attributes != null)
      {
        String stringTimeToStart = attributes.getTimeToStart();
        if ((stringTimeToStart != null) && (!stringTimeToStart.equals("")))
          {
            // A non-numeric value throws NumberFormatException here, outside the try block. It
            // therefore reaches the caller instead of being turned into a creation failure.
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
        
        RMCResource rmcRes = ivRMCClient.defineIBMTest(resourceName, resourceType, forceOpState,
                                                       timeToStart,timeToStop,writeToSyslog,
                                                       moveTime,moveFail,nodeNameList);
        // A null result from the RMC client counts as a failure even when no exception was thrown.
        if (rmcRes == null)
          return returnCreationFailure(resource, METHOD_NAME);

        log(METHOD_NAME, "Created: " + resource.resourceKey() + "RMC: " + rmcRes);
      } // of try
    catch (Exception exc)
      {
        // Both failure paths return right away, so the FINER exiting trace is written only on
        // success.
        return returnCreationFailure(resource, METHOD_NAME, exc);
      } // of catch
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting("SAMResourceModifier", METHOD_NAME, returnError);
    // null means the resource was defined. Callers such as createMoveGroup rely on this to decide
    // whether to continue.
    return returnError;

  }

  protected SAMPolicyError createServiceIP(EEZResource res, int type) {
    final String METHOD_NAME = "createServiceIP";
    SAMPolicyError returnError = null;
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering("SAMResourceModifier", METHOD_NAME, new Object[] {res });
    SAMPolicyResource resource = (SAMPolicyResource) res;
    EEZResourceKey refKey = resource.getClassAttributesReference();
    refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
    SAMPolicyIBMServiceIPAttributes attributes = ivPolicyUtil.getServiceIPttributes(refKey);
    trace(METHOD_NAME, "attributes: " + attributes);
    String[] nodeNameList = (String[]) null;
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
        nodeNameList = new String[properties.size()];
        for (int i = 0; i < properties.size(); i++)
          {
            EEZProperty property = (EEZProperty) properties.get(i);
            if (property.getName().startsWith("node"))
              {
                nodeNameList[i] = (String) property.getValue();
              } // of property is a node name
          } // of loop through all nodes
      } // of composite
    String resourceName = trimQuotes(resource.getResourceName());
    int resourceType = type;
    // -2 and "##STG-NO-CHG##" are passed for every attribute that is not given
    int protectionMode = -2;
    String ipAddress = "##STG-NO-CHG##";
    String subNetMask = "##STG-NO-CHG##";
    int netPrefix = -2;

    if (attributes != null)
      {
        String stringProtectionMode = attributes.getProtectionMode();
        if ((stringProtectionMode != null) && (!stringProtectionMode.equals("")))
          {
            // Non-numeric text throws NumberFormatException before the try block, so the caller
            // sees the exception rather than a creation failure.
            protectionMode = (new Integer(stringProtectionMode)).intValue();
          } // of protection mode is not null
        String stringIPAddress = attributes.getIPAddress();
        if ((stringIPAddress != null) && (!stringIPAddress.equals("")))
          {
            // String attributes have their quotes trimmed. Numeric ones are parsed as they are.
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
    return returnError;

  }
  protected SAMPolicyError createFileSystemResource(EEZResource res, int type) {
    final String METHOD_NAME = "createFileSystemResource";
    SAMPolicyError returnError = null;
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering("SAMResourceModifier", METHOD_NAME, new Object[] {res });
    SAMPolicyResource resource = (SAMPolicyResource) res;
    EEZResourceKey refKey = resource.getClassAttributesReference();
    refKey.setDomainName(ivPolicyUtil.getAutomationDomainName());
    SAMPolicyIBMAgFileSystemAttributes attributes = ivPolicyUtil.getFileSystemAttributes(refKey);
    trace(METHOD_NAME, "attributes: " + attributes);
    String[] nodeNameList = (String[]) null;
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
        nodeNameList = new String[properties.size()];
        for (int i = 0; i < properties.size(); i++)
          {
            EEZProperty property = (EEZProperty) properties.get(i);
            if (property.getName().startsWith("node"))
              {
                nodeNameList[i] = (String) property.getValue();
              } // of property is a node name
          } // of loop through all nodes
      } // of composite
    // The trace lists resourceType after the file system values, but the RMC call takes
    // resourceType after vfs and the following argument.
    String resourceName = trimQuotes(resource.getResourceName());
    int resourceType = type;
    // -2 and "##STG-NO-CHG##" are passed for every attribute that is not given
    int protectionMode = -2;
    String deviceName = "##STG-NO-CHG##";
    String mountPoint = "##STG-NO-CHG##";
    String vfs = "##STG-NO-CHG##";
    int preOnlineMethod = -2;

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
            // Both integer parses run outside the try block. Non-numeric text surfaces as
            // NumberFormatException to the caller.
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
        
        RMCResource rmcRes = ivRMCClient.defineIBMAgFileSystem(resourceName, deviceName, mountPoint,
                                                               vfs,0,resourceType,protectionMode,nodeNameList);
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
    return returnError;

  }

  protected SAMPolicyError createMoveGroup(EEZResource res) {
    final String METHOD_NAME = "createMoveGroup";
    SAMPolicyError returnError = null;
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering("SAMResourceModifier", METHOD_NAME, new Object[] {res });

    // The cast throws ClassCastException unless res is a SAMPolicyMoveGroup.
    SAMPolicyMoveGroup group = (SAMPolicyMoveGroup) res;
    int size = 0;
    String resourceClass = trimQuotes(group.getResourceClass());

    EEZPropertyList properties = new EEZPropertyList();

    // Each member's node becomes a property named "node0", "node1", and so on. For three members
    // that gives node0..node2, which the type 1 branch of the create methods collects as the node
    // list.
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
    // An empty resource name in the reference counts the same as having no reference.
    if ((attributesKey == null) ||
        (attributesKey.getResourceName().equals("")))
      {
        trace(METHOD_NAME, "no ClassAttributesReference found in MoveGroup");

        Iterator i = list.iterator();
        SAMPolicyResource floater = null;
        boolean createdFirstOne = false;
        String node = res.getNodeName();
        while (i.hasNext())
          {
            // The error is checked at the top of the next pass, so the error from the last create
            // or change is still returned. After the first non-null error, no further constituents
            // are touched.
            if (returnError != null)
              {
                trace(METHOD_NAME, "error occurred - can't continue");
                break; // of loop
              }
            EEZResourceKey currentConstituentKey = (EEZResourceKey) i.next();
            SAMPolicyConstituentResource currentConstituent =
              (SAMPolicyConstituentResource) ivPolicyUtil.getResourceFromKey(currentConstituentKey);

            // A constituent that cannot be resolved from its key, or has no
            // ClassAttributesReference, is skipped without any error.
            if ((currentConstituent != null) && (currentConstituent.getClassAttributesReference() != null))
              {
                // The composite is created on the group's own node name. Only the later single
                // changes use the constituent's node.
                if (createdFirstOne)
                  {
                    // replace the node name
                    node = currentConstituent.getNodeName();
                  } // of first resource has been created so node is changed
                floater = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(),
                                                node,  res.getResourceName(),
                                                res.getResourceClass(),currentConstituent.getClassAttributesReference());
                floater.setProperties(properties);

                // createdFirstOne is set even when resourceClass matches none of the four classes.
                // In that case nothing is created and returnError stays null.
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
        SAMPolicyResource floater = new SAMPolicyResource(ivPolicyUtil.getAutomationDomainName(),
                                                          node, res.getResourceName(),
                                                          res.getResourceClass(),attributesKey);
        floater.setProperties(properties);
        
        // The class is compared after trimQuotes, but the floater is built with the untrimmed
        // res.getResourceClass().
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
        
        // The composite is created once from the group's attributes. Each valid constituent is
        // then changed singly so that its own class attributes apply on its node. If the composite
        // creation failed, the loop stops before any change.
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
                    // Each change uses the constituent's own node in place of the group's node.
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
    return returnError;
  }

}
