package com.ibm.sam.eezplugin;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;
import com.ibm.sam.rmci.RMCResourceClass;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the automation plug-in's resource manager client: defines, changes, looks up and
 * deletes the domain's resources in the stand-in domain store (see SAMDomainStore).
 *
 * Conventions of the callers: "##STG-NO-CHG##" for a String, -2 for an int and null for an array
 * mean "leave as is" (on define: "not given"); "" or an empty array mean "set to empty".
 */
public class SAMRMCClient {

  static final String NO_CHANGE = "##STG-NO-CHG##";

  private SAMDomainStore ivStore;

  SAMRMCClient(SAMDomainStore store) {
    ivStore = store;
  }

  SAMDomainStore getStore() {
    ivStore.refresh();
    return ivStore;
  }

  public String toString() {
    return "SAMRMCClient[domain " + ivStore.getDomainName() + "]";
  }

  // ------------------------------------------------------------------------------ helpers

  static RMCResource toRMC(SAMDomainStore.Rsrc r) {
    if (r == null)
      return null;
    return new RMCResource(idOf(r), r.cls, r.name, r.node);
  }

  static RMCResId idOf(SAMDomainStore.Rsrc r) {
    return new RMCResId(new CtRsrcHandle(r.id));
  }

  static String handleId(RMCResId id) {
    if (id == null || id.getHandle() == null)
      return null;
    return id.getHandle().getId();
  }

  private SAMDomainStore.Rsrc resolve(RMCResId id) {
    return getStore().get(handleId(id));
  }

  private static boolean given(String s) {
    return s != null && !s.equals(NO_CHANGE);
  }

  private static void put(SAMDomainStore.Rsrc r, String attr, String value) {
    if (given(value))
      r.attrs.put(attr, value);
  }

  private static void put(SAMDomainStore.Rsrc r, String attr, int value) {
    if (value != -2)
      r.attrs.put(attr, Integer.toString(value));
  }

  private static void putIds(SAMDomainStore.Rsrc r, String attr, RMCResId[] ids) {
    if (ids == null)
      return;
    ArrayList list = new ArrayList();
    for (int i = 0; i < ids.length; i++) {
      String id = handleId(ids[i]);
      if (id != null && !list.contains(id))
        list.add(id);
    }
    r.attrs.put(attr, SAMDomainStore.join(list));
  }

  private static ArrayList nodes(String[] nodeNameList) {
    ArrayList list = new ArrayList();
    for (int i = 0; nodeNameList != null && i < nodeNameList.length; i++) {
      if (nodeNameList[i] != null && nodeNameList[i].trim().length() > 0 && !list.contains(nodeNameList[i].trim()))
        list.add(nodeNameList[i].trim());
    }
    return list;
  }

  /**
   * Defines a fixed resource (resourceType 0, on the first node of the list) or a floating one
   * (resourceType 1: the aggregate without a node, and one constituent per node).
   */
  private SAMDomainStore.Rsrc defineResource(String cls, String name, int resourceType, String[] nodeNameList)
      throws RemoteException {
    SAMDomainStore store = getStore();
    ArrayList nodes = nodes(nodeNameList);
    SAMDomainStore.Rsrc r;
    if (resourceType == 1) {
      r = store.define(cls, name, "");
      r.attrs.put("ResourceType", "1");
    } else {
      if (nodes.isEmpty())
        throw new RemoteException("no node given for the fixed resource " + name + " of class " + cls);
      r = store.define(cls, name, (String) nodes.get(0));
      r.attrs.put("ResourceType", "0");
      nodes = new ArrayList(nodes.subList(0, 1));
    }
    r.attrs.put("NodeNameList", SAMDomainStore.join(nodes));
    return r;
  }

  /** Checks that the constituents of a floating resource can be created before anything is stored. */
  private void checkConstituents(SAMDomainStore.Rsrc r) throws RemoteException {
    if (!r.isFloating())
      return;
    ArrayList nodes = SAMDomainStore.split(r.get("NodeNameList"));
    for (int i = 0; i < nodes.size(); i++) {
      SAMDomainStore.Rsrc c = getStore().find(r.cls, r.name, (String) nodes.get(i));
      if (c != null && !c.aggregate.equals(r.id))
        throw new RemoteException("resource " + r.name + " of class " + r.cls + " already exists on node " + nodes.get(i));
    }
  }

  /**
   * Makes the constituents of a floating resource follow its node list and its attributes: one
   * constituent per node, attributes copied from the aggregate (changedAttrs null: all of them).
   */
  private void syncConstituents(SAMDomainStore.Rsrc r, ArrayList changedAttrs) {
    if (!r.isFloating())
      return;
    SAMDomainStore store = getStore();
    ArrayList nodes = SAMDomainStore.split(r.get("NodeNameList"));
    ArrayList existing = store.constituents(r);
    for (int i = 0; i < existing.size(); i++) {
      SAMDomainStore.Rsrc c = (SAMDomainStore.Rsrc) existing.get(i);
      if (!nodes.contains(c.node))
        store.undefine(c);
    }
    for (int i = 0; i < nodes.size(); i++) {
      String node = (String) nodes.get(i);
      SAMDomainStore.Rsrc c = store.find(r.cls, r.name, node);
      boolean fresh = c == null;
      if (fresh) {
        c = store.add(r.cls, r.name, node);
        c.aggregate = r.id;
      }
      for (Iterator it = r.attrs.entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        if (fresh || changedAttrs == null || changedAttrs.contains(e.getKey()))
          c.attrs.put(e.getKey(), e.getValue());
      }
      c.attrs.put("ResourceType", "0");
      c.attrs.put("NodeNameList", node);
    }
  }

  /** Attribute names whose value differs between two snapshots. */
  private static ArrayList changed(Map before, Map after) {
    ArrayList list = new ArrayList();
    for (Iterator it = after.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      if (!e.getValue().equals(before.get(e.getKey())))
        list.add(e.getKey());
    }
    return list;
  }

  /**
   * Applies the common part of a change: for a constituent the type and node list stay; for the
   * others a new node list replaces the old one.
   */
  private void changeTypeAndNodes(SAMDomainStore.Rsrc r, int resourceType, String[] nodeNameList) {
    if (r.isConstituent())
      return;
    if (r.node.length() == 0) {
      // a floating aggregate keeps its type; its node list decides its constituents
      if (nodeNameList != null)
        r.attrs.put("NodeNameList", SAMDomainStore.join(nodes(nodeNameList)));
    }
  }

  private boolean finishChange(SAMDomainStore.Rsrc r, java.util.LinkedHashMap before) throws RemoteException {
    checkConstituents(r);
    syncConstituents(r, changed(before, r.attrs));
    getStore().save();
    return true;
  }

  // ------------------------------------------------------------------------------ define

  public RMCResource defineIBMApplication(String name, String userName, int runCommandsSync, int resourceType,
      int protectionMode, String[] nodeNameList, String startCommand, String stopCommand, String monitorCommand,
      int monitorCommandPeriod, int monitorCommandTimeout, int startCommandTimeout, int stopCommandTimeout)
      throws RemoteException {
    SAMDomainStore.Rsrc r = defineResource("IBM.Application", name, resourceType, nodeNameList);
    put(r, "UserName", userName);
    put(r, "RunCommandsSync", runCommandsSync);
    put(r, "ProtectionMode", protectionMode);
    put(r, "StartCommand", startCommand);
    put(r, "StopCommand", stopCommand);
    put(r, "MonitorCommand", monitorCommand);
    put(r, "MonitorCommandPeriod", monitorCommandPeriod);
    put(r, "MonitorCommandTimeout", monitorCommandTimeout);
    put(r, "StartCommandTimeout", startCommandTimeout);
    put(r, "StopCommandTimeout", stopCommandTimeout);
    return finishDefine(r);
  }

  public RMCResource defineIBMTest(String name, int resourceType, int forceOpState, int timeToStart, int timeToStop,
      int writeToSyslog, int moveTime, int moveFail, String[] nodeNameList) throws RemoteException {
    SAMDomainStore.Rsrc r = defineResource("IBM.Test", name, resourceType, nodeNameList);
    put(r, "ForceOpState", forceOpState);
    put(r, "TimeToStart", timeToStart);
    put(r, "TimeToStop", timeToStop);
    put(r, "WriteToSyslog", writeToSyslog);
    put(r, "MoveTime", moveTime);
    put(r, "MoveFail", moveFail);
    return finishDefine(r);
  }

  public RMCResource defineIBMServiceIP(String name, int resourceType, int protectionMode, String ipAddress,
      String netMask, int netPrefix, String[] nodeNameList) throws RemoteException {
    SAMDomainStore.Rsrc r = defineResource("IBM.ServiceIP", name, resourceType, nodeNameList);
    put(r, "ProtectionMode", protectionMode);
    put(r, "IPAddress", ipAddress);
    put(r, "NetMask", netMask);
    put(r, "NetPrefix", netPrefix);
    return finishDefine(r);
  }

  public RMCResource defineIBMAgFileSystem(String name, String deviceName, String mountPoint, String vfs,
      int preOnlineMethod, int resourceType, int protectionMode, String[] nodeNameList) throws RemoteException {
    SAMDomainStore.Rsrc r = defineResource("IBM.AgFileSystem", name, resourceType, nodeNameList);
    put(r, "DeviceName", deviceName);
    put(r, "MountPoint", mountPoint);
    put(r, "Vfs", vfs);
    put(r, "PreOnlineMethod", preOnlineMethod);
    put(r, "ProtectionMode", protectionMode);
    return finishDefine(r);
  }

  private RMCResource finishDefine(SAMDomainStore.Rsrc r) throws RemoteException {
    try {
      checkConstituents(r);
    } catch (RemoteException e) {
      getStore().undefine(r);
      throw e;
    }
    syncConstituents(r, null);
    getStore().save();
    return toRMC(r);
  }

  public RMCResource defineIBMResourceGroup(String name, int memberLocation, int priority, String allowedNode,
      RMCResId[] excludedNodes, int nominalState, String owner, String description, String infoLink)
      throws RemoteException {
    SAMDomainStore.Rsrc r = getStore().define("IBM.ResourceGroup", name, "");
    put(r, "MemberLocation", memberLocation);
    put(r, "Priority", priority);
    put(r, "AllowedNode", allowedNode);
    putIds(r, "ExcludedList", excludedNodes);
    r.attrs.put("NominalState", Integer.toString(nominalState == -2 ? 1 : nominalState));
    put(r, "Owner", owner);
    put(r, "Description", description);
    put(r, "InfoLink", infoLink);
    getStore().save();
    return toRMC(r);
  }

  public RMCResource defineIBMEquivalency(String name, String memberClass, RMCResId[] membership, String staticSelect,
      String dynamicSelect, int minimumNecessary, int selectFromPolicy) throws RemoteException {
    if (!given(memberClass) || memberClass.length() == 0) {
      memberClass = null;
      for (int i = 0; membership != null && i < membership.length && memberClass == null; i++) {
        SAMDomainStore.Rsrc m = resolve(membership[i]);
        if (m != null)
          memberClass = m.cls;
      }
    }
    SAMSelectString stat = given(staticSelect) && staticSelect.length() > 0 ? new SAMSelectString(staticSelect) : null;
    if (given(dynamicSelect) && dynamicSelect.length() > 0)
      new SAMSelectString(dynamicSelect);
    SAMDomainStore.Rsrc r = getStore().define("IBM.Equivalency", name, "");
    if (memberClass != null)
      r.attrs.put("MemberClass", memberClass);
    putIds(r, "MembershipList", membership == null ? new RMCResId[0] : membership);
    if (stat != null) {
      r.attrs.put("StaticSelectString", staticSelect);
      r.attrs.put("MembershipList", SAMDomainStore.join(select(stat, memberClass)));
    }
    if (given(dynamicSelect) && dynamicSelect.length() > 0)
      r.attrs.put("SelectString", dynamicSelect);
    put(r, "MinimumNecessary", minimumNecessary);
    r.attrs.put("SelectFromPolicy", Integer.toString(selectFromPolicy == -2 ? 0 : selectFromPolicy));
    getStore().save();
    return toRMC(r);
  }

  /** Ids of the resources of a class that a select string picks. */
  private ArrayList select(SAMSelectString sel, String cls) {
    ArrayList ids = new ArrayList();
    ArrayList all = getStore().all();
    for (int i = 0; i < all.size(); i++) {
      SAMDomainStore.Rsrc m = (SAMDomainStore.Rsrc) all.get(i);
      if ((cls == null || m.cls.equals(cls)) && sel.matches(m))
        ids.add(m.id);
    }
    return ids;
  }

  public RMCResource defineIBMManagedRelationship(String name, RMCResId source, String sourceClass,
      String sourceSelect, RMCResId[] targets, String targetClass, String targetSelect, int relationshipType,
      int condition) throws RemoteException {
    if (given(sourceSelect) && sourceSelect.length() > 0)
      new SAMSelectString(sourceSelect);
    if (given(targetSelect) && targetSelect.length() > 0)
      new SAMSelectString(targetSelect);
    SAMDomainStore store = getStore();
    SAMDomainStore.Rsrc r = name == null || name.length() == 0 ? store.add("IBM.ManagedRelationship", "", "")
        : store.define("IBM.ManagedRelationship", name, "");
    setRelationship(r, source, sourceClass, sourceSelect, targets, targetClass, targetSelect, relationshipType,
        condition);
    store.save();
    return toRMC(r);
  }

  private void setRelationship(SAMDomainStore.Rsrc r, RMCResId source, String sourceClass, String sourceSelect,
      RMCResId[] targets, String targetClass, String targetSelect, int relationshipType, int condition) {
    if (source != null && handleId(source) != null) {
      r.attrs.put("Source", handleId(source));
      r.attrs.remove("SourceSelect");
    }
    put(r, "SourceClass", sourceClass);
    if (given(sourceSelect) && sourceSelect.length() > 0) {
      r.attrs.put("SourceSelect", sourceSelect);
      r.attrs.remove("Source");
    }
    if (targets != null) {
      putIds(r, "Target", targets);
      r.attrs.remove("TargetSelect");
    }
    put(r, "TargetClass", targetClass);
    if (given(targetSelect) && targetSelect.length() > 0) {
      r.attrs.put("TargetSelect", targetSelect);
      r.attrs.remove("Target");
    }
    put(r, "Relationship", relationshipType);
    put(r, "Condition", condition);
    if (r.get("Condition") == null)
      r.attrs.put("Condition", "0");
  }

  public RMCResource defineIBMTieBreaker(String name, String type, String deviceInfo, String reprobeData,
      String[][] nodeInfos, int releaseRetryPeriod, int heartbeatPeriod, int preReserveWaitTime,
      int postReserveWaitTime, String activePeerDomain, boolean active) throws RemoteException {
    SAMDomainStore.Rsrc r = getStore().define("IBM.TieBreaker", name, "");
    put(r, "Type", type);
    setTieBreaker(r, deviceInfo, reprobeData, nodeInfos, releaseRetryPeriod, heartbeatPeriod, preReserveWaitTime,
        postReserveWaitTime);
    if (active)
      getStore().classAttrs("IBM.PeerNode").put("OpQuorumTieBreaker", new com.ibm.rsct.util.CtString(name));
    getStore().save();
    return toRMC(r);
  }

  private static void setTieBreaker(SAMDomainStore.Rsrc r, String deviceInfo, String reprobeData,
      String[][] nodeInfos, int releaseRetryPeriod, int heartbeatPeriod, int preReserveWaitTime,
      int postReserveWaitTime) {
    put(r, "DeviceInfo", deviceInfo);
    put(r, "ReprobeData", reprobeData);
    if (nodeInfos != null) {
      StringBuffer sb = new StringBuffer("{");
      int n = 0;
      for (int i = 0; i < nodeInfos.length; i++) {
        if (nodeInfos[i] == null || nodeInfos[i].length < 2 || nodeInfos[i][0] == null)
          continue;
        if (n++ > 0)
          sb.append(",");
        sb.append(nodeInfos[i][0]).append("//").append(nodeInfos[i][1] == null ? "" : nodeInfos[i][1]);
      }
      if (n == 0)
        r.attrs.remove("NodeInfo");
      else
        r.attrs.put("NodeInfo", sb.append("}").toString());
    }
    put(r, "ReleaseRetryPeriod", releaseRetryPeriod);
    put(r, "HeartbeatPeriod", heartbeatPeriod);
    put(r, "PreReserveWaitTime", preReserveWaitTime);
    put(r, "PostReserveWaitTime", postReserveWaitTime);
  }

  // ------------------------------------------------------------------------------ change

  public boolean changeIBMApplication(RMCResId id, String name, String userName, int runCommandsSync,
      int resourceType, int protectionMode, String[] nodeNameList, String start, String stop, String monitor,
      int monitorPeriod, int monitorTimeout, int startTimeout, int stopTimeout) throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null || !r.cls.equals("IBM.Application"))
      return false;
    java.util.LinkedHashMap before = new java.util.LinkedHashMap(r.attrs);
    changeTypeAndNodes(r, resourceType, nodeNameList);
    put(r, "UserName", userName);
    put(r, "RunCommandsSync", runCommandsSync);
    put(r, "ProtectionMode", protectionMode);
    put(r, "StartCommand", start);
    put(r, "StopCommand", stop);
    put(r, "MonitorCommand", monitor);
    put(r, "MonitorCommandPeriod", monitorPeriod);
    put(r, "MonitorCommandTimeout", monitorTimeout);
    put(r, "StartCommandTimeout", startTimeout);
    put(r, "StopCommandTimeout", stopTimeout);
    return finishChange(r, before);
  }

  public boolean changeIBMTest(RMCResId id, String name, int resourceType, int forceOpState, int timeToStart,
      int timeToStop, int writeToSyslog, int moveTime, int moveFail, String[] nodeNameList) throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null || !r.cls.equals("IBM.Test"))
      return false;
    java.util.LinkedHashMap before = new java.util.LinkedHashMap(r.attrs);
    changeTypeAndNodes(r, resourceType, nodeNameList);
    put(r, "ForceOpState", forceOpState);
    put(r, "TimeToStart", timeToStart);
    put(r, "TimeToStop", timeToStop);
    put(r, "WriteToSyslog", writeToSyslog);
    put(r, "MoveTime", moveTime);
    put(r, "MoveFail", moveFail);
    return finishChange(r, before);
  }

  public boolean changeIBMServiceIP(RMCResId id, String name, int resourceType, int protectionMode,
      String ipAddress, String netMask, int netPrefix, String[] nodeNameList) throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null || !r.cls.equals("IBM.ServiceIP"))
      return false;
    java.util.LinkedHashMap before = new java.util.LinkedHashMap(r.attrs);
    changeTypeAndNodes(r, resourceType, nodeNameList);
    put(r, "ProtectionMode", protectionMode);
    put(r, "IPAddress", ipAddress);
    if ("".equals(netMask))
      r.attrs.remove("NetMask");
    else
      put(r, "NetMask", netMask);
    if (netPrefix == 0)
      r.attrs.remove("NetPrefix");
    else
      put(r, "NetPrefix", netPrefix);
    return finishChange(r, before);
  }

  public boolean changeIBMAgFileSystem(RMCResId id, String name, String deviceName, String mountPoint, String vfs,
      int preOnlineMethod, int resourceType, int protectionMode, String[] nodeNameList) throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null || !r.cls.equals("IBM.AgFileSystem"))
      return false;
    java.util.LinkedHashMap before = new java.util.LinkedHashMap(r.attrs);
    changeTypeAndNodes(r, resourceType, nodeNameList);
    put(r, "DeviceName", deviceName);
    put(r, "MountPoint", mountPoint);
    put(r, "Vfs", vfs);
    put(r, "PreOnlineMethod", preOnlineMethod);
    put(r, "ProtectionMode", protectionMode);
    return finishChange(r, before);
  }

  public boolean changeIBMResourceGroup(RMCResId id, String name, int memberLocation, int priority,
      String allowedNode, RMCResId[] excludedNodes, int nominalState, String owner, String description,
      String infoLink) throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null || !r.cls.equals("IBM.ResourceGroup"))
      return false;
    put(r, "MemberLocation", memberLocation);
    put(r, "Priority", priority);
    put(r, "AllowedNode", allowedNode);
    putIds(r, "ExcludedList", excludedNodes);
    put(r, "NominalState", nominalState);
    put(r, "Owner", owner);
    put(r, "Description", description);
    put(r, "InfoLink", infoLink);
    getStore().save();
    return true;
  }

  public boolean changeIBMEquivalency(RMCResId id, String name, String memberClass, RMCResId[] membership,
      String staticSelect, String dynamicSelect, int minimumNecessary, int selectFromPolicy) throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null || !r.cls.equals("IBM.Equivalency"))
      return false;
    if (given(memberClass) && memberClass.length() > 0)
      r.attrs.put("MemberClass", memberClass);
    if (membership != null) {
      putIds(r, "MembershipList", membership);
      r.attrs.remove("StaticSelectString");
      r.attrs.remove("SelectString");
    }
    if (given(staticSelect)) {
      if (staticSelect.length() == 0) {
        r.attrs.remove("StaticSelectString");
      } else {
        SAMSelectString stat = new SAMSelectString(staticSelect);
        r.attrs.put("StaticSelectString", staticSelect);
        r.attrs.put("MembershipList", SAMDomainStore.join(select(stat, r.get("MemberClass"))));
        r.attrs.remove("SelectString");
      }
    }
    if (given(dynamicSelect)) {
      if (dynamicSelect.length() == 0) {
        r.attrs.remove("SelectString");
      } else {
        new SAMSelectString(dynamicSelect);
        r.attrs.put("SelectString", dynamicSelect);
        r.attrs.remove("StaticSelectString");
      }
    }
    put(r, "MinimumNecessary", minimumNecessary);
    put(r, "SelectFromPolicy", selectFromPolicy);
    getStore().save();
    return true;
  }

  public boolean changeIBMManagedRelationship(RMCResId id, String name, RMCResId source, String sourceClass,
      String sourceSelect, RMCResId[] targets, String targetClass, String targetSelect, int type, int condition)
      throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null || !r.cls.equals("IBM.ManagedRelationship"))
      return false;
    if (given(sourceSelect) && sourceSelect.length() > 0)
      new SAMSelectString(sourceSelect);
    if (given(targetSelect) && targetSelect.length() > 0)
      new SAMSelectString(targetSelect);
    setRelationship(r, source, sourceClass, sourceSelect, targets, targetClass, targetSelect, type, condition);
    getStore().save();
    return true;
  }

  public boolean changeIBMTieBreaker(RMCResId id, String name, String deviceInfo, String reprobeData,
      String[][] nodeInfos, int releaseRetryPeriod, int heartbeatPeriod, int preReserveWaitTime,
      int postReserveWaitTime, String activePeerDomain, boolean active) throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null || !r.cls.equals("IBM.TieBreaker"))
      return false;
    setTieBreaker(r, deviceInfo, reprobeData, nodeInfos, releaseRetryPeriod, heartbeatPeriod, preReserveWaitTime,
        postReserveWaitTime);
    if (active)
      getStore().classAttrs("IBM.PeerNode").put("OpQuorumTieBreaker", new com.ibm.rsct.util.CtString(r.name));
    getStore().save();
    return true;
  }

  // ------------------------------------------------------------------------------ classes

  public RMCResourceClass changeResourceClass(String className, McAttribute[] attrs, String s)
      throws RemoteException {
    SAMDomainStore store = getStore();
    if (className.equals("IBM.PeerNode")) {
      for (int i = 0; attrs != null && i < attrs.length; i++) {
        if (attrs[i] != null && attrs[i].getName().equals("OpQuorumTieBreaker")
            && store.find("IBM.TieBreaker", attrs[i].getValue().toString(), "") == null)
          throw new RemoteException("tie breaker " + attrs[i].getValue() + " does not exist");
      }
    }
    store.mergeClassAttributes(className, attrs);
    return new RMCResourceClass(className, store.getClassAttributes(className));
  }

  public RMCResourceClass lookupResourceClass(String className) throws RemoteException {
    return new RMCResourceClass(className, getStore().getClassAttributes(className));
  }

  // ------------------------------------------------------------------------------ lookup

  public RMCResource lookupResource(RMCResId id) throws RemoteException {
    return toRMC(resolve(id));
  }

  public RMCResource lookupResource(String className, String name) throws RemoteException {
    SAMDomainStore.Rsrc r = getStore().find(className, name, "");
    if (r == null) {
      ArrayList list = getStore().ofClass(className);
      for (int i = 0; i < list.size() && r == null; i++) {
        SAMDomainStore.Rsrc c = (SAMDomainStore.Rsrc) list.get(i);
        if (c.name.equals(name))
          r = c;
      }
    }
    return toRMC(r);
  }

  /** The members of an equivalency: the stored list, or what its dynamic select string picks now. */
  public RMCResource[] getEquivalentResources(RMCResId equivalencyId) throws RemoteException {
    SAMDomainStore.Rsrc e = resolve(equivalencyId);
    if (e == null || !e.cls.equals("IBM.Equivalency"))
      throw new RemoteException("no equivalency " + equivalencyId);
    ArrayList ids;
    if (e.get("SelectString") != null)
      ids = select(new SAMSelectString(e.get("SelectString")), e.get("MemberClass"));
    else
      ids = SAMDomainStore.split(e.get("MembershipList"));
    RMCResource[] result = new RMCResource[ids.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = toRMC(getStore().get((String) ids.get(i)));
    return result;
  }

  /** The resources of the given classes that the select string picks; a bad select string throws. */
  public RMCResource[] getResources(String[] classNames, String selectString) throws RemoteException {
    SAMSelectString sel = new SAMSelectString(selectString);
    ArrayList result = new ArrayList();
    for (int c = 0; classNames != null && c < classNames.length; c++) {
      ArrayList ids = select(sel, classNames[c]);
      for (int i = 0; i < ids.size(); i++)
        result.add(toRMC(getStore().get((String) ids.get(i))));
    }
    return (RMCResource[]) result.toArray(new RMCResource[result.size()]);
  }

  // ------------------------------------------------------------------------------ groups

  /** Makes the resource a member of the named group; a resource is in at most one group. */
  public RMCResource addMemberToGroup(RMCResId member, boolean mandatory, String groupName, int selectFromPolicy)
      throws RemoteException {
    SAMDomainStore.Rsrc m = resolve(member);
    if (m == null)
      throw new RemoteException("member " + member + " does not exist");
    String name = groupName == null ? "" : groupName.trim();
    if (name.startsWith("\"")) {
      name = name.substring(1);
      if (name.endsWith("\""))
        name = name.substring(0, name.length() - 1);
    }
    SAMDomainStore.Rsrc g = getStore().find("IBM.ResourceGroup", name, "");
    if (g == null)
      throw new RemoteException("resource group " + name + " does not exist");
    if (m.memberOf.length() > 0 && !m.memberOf.equals(g.id))
      throw new RemoteException(m.name + " is already a member of another resource group");
    if (m.id.equals(g.id))
      throw new RemoteException("a resource group cannot be a member of itself");
    m.memberOf = g.id;
    m.mandatory = mandatory;
    m.selectFromPolicy = selectFromPolicy == -2 ? 0 : selectFromPolicy;
    getStore().save();
    return toRMC(g);
  }

  public RMCResource removeMemberFromGroup(RMCResId member, RMCResId group) throws RemoteException {
    SAMDomainStore.Rsrc m = resolve(member);
    SAMDomainStore.Rsrc g = resolve(group);
    if (m == null || g == null || !m.memberOf.equals(g.id))
      return null;
    m.memberOf = "";
    getStore().save();
    return toRMC(g);
  }

  public boolean changeGroupMember(RMCResId member, boolean mandatory, int selectFromPolicy) throws RemoteException {
    SAMDomainStore.Rsrc m = resolve(member);
    if (m == null || m.memberOf.length() == 0)
      return false;
    m.mandatory = mandatory;
    if (selectFromPolicy != -2)
      m.selectFromPolicy = selectFromPolicy;
    getStore().save();
    return true;
  }

  public RMCResource[] removeAllMembersFromGroup(RMCResId group) throws RemoteException {
    SAMDomainStore.Rsrc g = resolve(group);
    if (g == null)
      return null;
    ArrayList members = getStore().members(g);
    RMCResource[] result = new RMCResource[members.size()];
    for (int i = 0; i < result.length; i++) {
      SAMDomainStore.Rsrc m = (SAMDomainStore.Rsrc) members.get(i);
      m.memberOf = "";
      result[i] = toRMC(m);
    }
    getStore().save();
    return result;
  }

  // ------------------------------------------------------------------------------ misc

  /** Event subscriptions: the stand-in sends no events, so a subscription is only accepted. */
  public boolean requestSubscribe(RMCResId[] ids, String consumer, int family, int filter, boolean subscribe)
      throws RemoteException {
    return true;
  }

  /** Deletes the resource and what depends on it (constituents, memberships, relationships). */
  public boolean undefineResource(RMCResId id, Object options, String s) throws RemoteException {
    SAMDomainStore.Rsrc r = resolve(id);
    if (r == null)
      throw new RemoteException("resource " + id + " does not exist");
    getStore().undefine(r);
    getStore().save();
    return true;
  }

  /** Sets or clears the lock of a resource. */
  void setLocked(SAMDomainStore.Rsrc r, boolean locked) {
    r.locked = locked;
    getStore().save();
  }
}
