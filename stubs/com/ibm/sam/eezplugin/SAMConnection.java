/*
 * Serves the automation framework's resource queries and its suspend and resume requests from the
 * local file model of SAMDomainStore rather than from a live cluster's resource manager, so every
 * answer reflects only what earlier runs wrote to that file. find, the RMC conversions and
 * makeResource look records up through getStore, which reloads the file first if it changed.
 * Observed states are worked out in observedState, not reported by monitoring.
 */
package com.ibm.sam.eezplugin;

import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZRequest;
import com.ibm.eez.sdk.EEZRequestList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Stand-in for the automation plug-in's connection to the domain: gives the resource manager client,
 * maps resource keys to resource ids and back, builds the automation framework's view of a resource
 * and handles suspend/resume requests (the lock flag of a resource) on the stand-in domain store.
 */
public class SAMConnection {

  private SAMDomainStore ivStore;
  private SAMRMCClient ivClient;

  SAMConnection(SAMDomainStore store) {
    ivStore = store;
    ivClient = new SAMRMCClient(store);
  }

  public SAMRMCClient getRMCClient() throws EEZAdapterException {
    return ivClient;
  }

  public String toString() {
    return "SAMConnection[domain " + ivStore.getDomainName() + "]";
  }

  SAMDomainStore getStore() {
    ivStore.refresh();
    return ivStore;
  }

  // ------------------------------------------------------------------------------ ids and keys

  /**
   * The id of the resource with the key's class, name and node (a missing node means none). The key's
   * domain must be empty or the domain's name. Unknown resources give null.
   */
  public RMCResId identifyResId(EEZResourceKey key) throws EEZAdapterException {
    SAMDomainStore.Rsrc r = find(key);
    return r == null ? null : SAMRMCClient.idOf(r);
  }

  SAMDomainStore.Rsrc find(EEZResourceKey key) {
    if (key == null || key.getResourceClass() == null || key.getResourceName() == null)
      return null;
    SAMDomainStore store = getStore();
    String domain = key.getDomainName();
    if (domain != null && domain.length() > 0 && !domain.equals(store.getDomainName()))
      return null;
    return store.find(key.getResourceClass(), key.getResourceName(), key.getNodeName());
  }

  public EEZResourceKey makeKeyFromRMCResource(RMCResource res) throws RemoteException {
    SAMDomainStore.Rsrc r = res == null ? null : getStore().get(SAMRMCClient.handleId(res.getId()));
    if (r != null)
      return key(r);
    if (res == null)
      return null;
    return new EEZResourceKey(getStore().getDomainName(), res.getNodeName(), res.getName(), res.getClassName());
  }

  public EEZResource makeFromRMCResource(RMCResource res, boolean withProperties) throws EEZAdapterException {
    SAMDomainStore.Rsrc r = res == null ? null : getStore().get(SAMRMCClient.handleId(res.getId()));
    if (r == null)
      throw new EEZAdapterException("resource " + res + " does not exist");
    return makeResource(r);
  }

  EEZResourceKey key(SAMDomainStore.Rsrc r) {
    return new EEZResourceKey(getStore().getDomainName(), r.node, r.name, r.cls);
  }

  // ------------------------------------------------------------------------------ groups and locks

  /** True if the resource (for a constituent: its floating resource) is a member of a resource group. */
  public boolean isManagedResource(RMCResource res) throws RemoteException, EEZAdapterException {
    if (res == null)
      return false;
    SAMDomainStore.Rsrc r = getStore().get(SAMRMCClient.handleId(res.getId()));
    if (r == null)
      return false;
    if (r.isConstituent())
      r = getStore().get(r.aggregate);
    return r != null && r.memberOf.length() > 0;
  }

  /** The groups that contain the resource (for a constituent: its floating resource); empty if none. */
  public RMCResource[] getParentRMCResources(RMCResId id) throws EEZAdapterException {
    SAMDomainStore.Rsrc r = getStore().get(SAMRMCClient.handleId(id));
    if (r != null && r.isConstituent())
      r = getStore().get(r.aggregate);
    if (r == null || r.memberOf.length() == 0)
      return new RMCResource[0];
    SAMDomainStore.Rsrc g = getStore().get(r.memberOf);
    if (g == null)
      return new RMCResource[0];
    return new RMCResource[] { SAMRMCClient.toRMC(g) };
  }

  /**
   * Requests on resources: "Suspend" sets the lock flag of the resource, "Resume" clears it. Keys of
   * resources that do not exist are passed over.
   */
  public Object request(EEZRequestList requests, String s) throws EEZApplicationException {
    for (int i = 0; requests != null && i < requests.size(); i++) {
      EEZRequest req = (EEZRequest) requests.get(i);
      SAMDomainStore.Rsrc r = find(req.getResourceKey());
      if (r == null)
        continue;
      if ("Suspend".equals(req.getName()))
        ivClient.setLocked(r, true);
      else if ("Resume".equals(req.getName()))
        ivClient.setLocked(r, false);
      else
        throw new EEZApplicationException("request " + req.getName() + " is not supported");
    }
    return null;
  }

  // ------------------------------------------------------------------------------ the EEZ view

  private static final String[] RUN_COMMANDS_SYNC = { "Asynchronous", "Synchronous", "AsynchronousProfile",
      "SynchronousProfile" };
  private static final String[] RELATIONSHIP_TYPE = { "", "Collocated", "AntiCollocated", "Affinity", "AntiAffinity",
      "IsStartable", "StartAfter", "DependsOn", "DependsOnAny", "StopAfter", "ForcedDownBy" };
  private static final String[] CONDITION = { "None", "IfOnline", "IfOffline", "IfNotOnline", "IfNotOffline",
      "IfPossible" };

  private static String text(String[] table, String value) {
    try {
      int i = Integer.parseInt(value);
      if (i >= 0 && i < table.length)
        return table[i];
    } catch (NumberFormatException e) {
    }
    return value;
  }

  static String relationshipType(String value) {
    return text(RELATIONSHIP_TYPE, value);
  }

  static String condition(String value) {
    return text(CONDITION, value == null ? "0" : value);
  }

  private static String protectionMode(String value) {
    return "1".equals(value) ? "Critical" : "0".equals(value) ? "NonCritical" : value;
  }

  private static String preOnlineMethod(String value) {
    boolean aix = System.getProperty("os.name", "AIX").startsWith("AIX");
    if ("0".equals(value))
      return "Default";
    if ("1".equals(value))
      return "Noop";
    if ("2".equals(value))
      return aix ? "fsck -fp" : "fsck -a";
    if ("3".equals(value))
      return aix ? "fsck \u2013p \u2013o nologredo" : "fsck \u2013a 'fsname'";
    return value;
  }

  static String selectFromPolicy(int v) {
    StringBuffer sb = new StringBuffer((v & 1) != 0 ? "Ordered" : "Any");
    if ((v & 2) != 0)
      sb.append(",Failback");
    if ((v & 8) != 0)
      sb.append(",NoFailure");
    if ((v & 16) != 0)
      sb.append(",NoControl");
    return sb.toString();
  }

  private static void add(EEZPropertyList props, String name, String value) {
    if (value != null)
      props.add(new EEZProperty(name, value));
  }

  private void copy(EEZPropertyList props, SAMDomainStore.Rsrc r, String[] names) {
    for (int i = 0; i < names.length; i++)
      add(props, names[i], r.get(names[i]));
  }

  /** Names of resources given as a comma separated id list, in braces, without spaces. */
  private String names(String ids) {
    ArrayList list = SAMDomainStore.split(ids);
    ArrayList names = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      SAMDomainStore.Rsrc n = getStore().get((String) list.get(i));
      if (n != null)
        names.add(n.name);
    }
    return "{" + SAMDomainStore.join(names) + "}";
  }

  /** The resource type of the EEZ view: typeNode, typeResourceGroup or typeResource. */
  static String resourceType(SAMDomainStore.Rsrc r) {
    if (r.cls.equals("IBM.PeerNode"))
      return "typeNode";
    if (r.cls.equals("IBM.ResourceGroup") || r.cls.equals("IBM.Equivalency") || r.isFloating())
      return "typeResourceGroup";
    return "typeResource";
  }

  /** True if the group is online: its nominal state is Online and so are the groups containing it. */
  private boolean groupOnline(SAMDomainStore.Rsrc g) {
    for (int depth = 0; g != null && depth < 60; depth++) {
      if (!"0".equals(g.get("NominalState")))
        return false;
      if (g.memberOf.length() == 0)
        return true;
      g = getStore().get(g.memberOf);
    }
    return false;
  }

  /** The observed state the stand-in shows: groups follow their nominal state, members their group. */
  String observedState(SAMDomainStore.Rsrc r) {
    // The state here comes only from stored data: node online flags, group nominal states, the
    // named quorum tie breaker and memberOf links. No monitor command runs, so the result is only
    // ever Online, Offline or NotApplicable. In a real cluster the resource manager reports the
    // operational state from monitoring, for example by running an application's MonitorCommand,
    // and it can also give states such as pending online, failed offline, stuck online or unknown.
    if (r.cls.equals("IBM.PeerNode"))
      return r.online ? "Online" : "Offline";
    if (r.cls.equals("IBM.ResourceGroup"))
      return groupOnline(r) ? "Online" : "Offline";
    if (r.cls.equals("IBM.Equivalency") || r.cls.equals("IBM.ManagedRelationship"))
      return "NotApplicable";
    if (r.cls.equals("IBM.TieBreaker")) {
      Object active = getStore().classAttrs("IBM.PeerNode").get("OpQuorumTieBreaker");
      return active != null && active.toString().equals(r.name) ? "Online" : "Offline";
    }
    SAMDomainStore.Rsrc top = r.isConstituent() ? getStore().get(r.aggregate) : r;
    if (r.cls.equals("IBM.NetworkInterface") || "No".equals(r.get("UserControl"))) {
      // resources of the cluster itself follow their node
      SAMDomainStore.Rsrc node = getStore().find("IBM.PeerNode", r.node, r.node);
      return node != null && node.online ? "Online" : "Offline";
    }
    if (top == null || top.memberOf.length() == 0 || !groupOnline(getStore().get(top.memberOf)))
      return "Offline";
    if (r.node.length() > 0) {
      SAMDomainStore.Rsrc node = getStore().find("IBM.PeerNode", r.node, r.node);
      return node != null && node.online ? "Online" : "Offline";
    }
    return "Online";
  }

  /** The automation framework's view of a resource of the store. */
  EEZResource makeResource(SAMDomainStore.Rsrc r) {
    EEZResource res = new EEZResource(getStore().getDomainName(), r.node, r.name, r.cls);
    res.setResourceType(resourceType(r));
    res.setObservedState(observedState(r));
    res.setOperationalState(new String[] { r.locked ? "Locked" : "NoProblemsFound" });
    EEZPropertyList props = new EEZPropertyList();
    String cls = r.cls;
    if (cls.equals("IBM.Application") || cls.equals("IBM.Test") || cls.equals("IBM.ServiceIP")
        || cls.equals("IBM.AgFileSystem")) {
      boolean floating = r.isFloating();
      add(props, "ResourceType", floating ? "Floating" : "Fixed");
      if (floating) {
        add(props, "NodeNameList", "{" + r.get("NodeNameList") + "}");
      } else {
        SAMDomainStore.Rsrc agg = r.isConstituent() ? getStore().get(r.aggregate) : null;
        add(props, "AggregateResource", agg == null ? "Self" : agg.name);
      }
      if (cls.equals("IBM.Application")) {
        copy(props, r, new String[] { "StartCommand", "StopCommand", "MonitorCommand", "UserName",
            "StartCommandTimeout", "StopCommandTimeout", "MonitorCommandTimeout", "MonitorCommandPeriod" });
        if (r.get("RunCommandsSync") != null)
          add(props, "RunCommandsSync", text(RUN_COMMANDS_SYNC, r.get("RunCommandsSync")));
        if (r.get("ProtectionMode") != null)
          add(props, "ProtectionMode", protectionMode(r.get("ProtectionMode")));
      } else if (cls.equals("IBM.Test")) {
        copy(props, r, new String[] { "TimeToStart", "TimeToStop", "WriteToSyslog" });
      } else if (cls.equals("IBM.ServiceIP")) {
        copy(props, r, new String[] { "IPAddress", "NetMask", "NetPrefix" });
        if (r.get("ProtectionMode") != null)
          add(props, "ProtectionMode", protectionMode(r.get("ProtectionMode")));
      } else {
        copy(props, r, new String[] { "DeviceName", "MountPoint", "Vfs" });
        if (r.get("PreOnlineMethod") != null)
          add(props, "PreOnlineMethod", preOnlineMethod(r.get("PreOnlineMethod")));
        if (r.get("ProtectionMode") != null)
          add(props, "ProtectionMode", protectionMode(r.get("ProtectionMode")));
        add(props, "UserControl", r.get("UserControl"));
      }
    } else if (cls.equals("IBM.ResourceGroup")) {
      add(props, "NominalState", "0".equals(r.get("NominalState")) ? "Online" : "Offline");
      add(props, "MemberLocation", "1".equals(r.get("MemberLocation")) ? "Collocated"
          : r.get("MemberLocation") == null ? null : "None");
      add(props, "Priority", r.get("Priority"));
      add(props, "AllowedNode", r.get("AllowedNode"));
      if (r.get("ExcludedList") != null && r.get("ExcludedList").length() > 0)
        add(props, "ExcludedList", names(r.get("ExcludedList")));
      res.setOwner(r.get("Owner"));
      res.setDescription(r.get("Description"));
      res.setInfoLink(r.get("InfoLink"));
    } else if (cls.equals("IBM.Equivalency")) {
      copy(props, r, new String[] { "MemberClass", "MinimumNecessary" });
      add(props, "SelectFromPolicy", selectFromPolicy(Integer.parseInt(r.get("SelectFromPolicy") == null ? "0"
          : r.get("SelectFromPolicy"))));
      add(props, "SelectString", r.get("SelectString"));
    } else if (cls.equals("IBM.TieBreaker")) {
      copy(props, r, new String[] { "Type", "DeviceInfo", "ReprobeData", "NodeInfo", "ReleaseRetryPeriod",
          "HeartbeatPeriod", "PreReserveWaitTime", "PostReserveWaitTime" });
    }
    // membership: not for constituents, whose floating resource is the member
    if (!r.isConstituent() && r.memberOf.length() > 0) {
      SAMDomainStore.Rsrc g = getStore().get(r.memberOf);
      if (g != null) {
        add(props, "MemberOf", g.name);
        add(props, "SelectFromPolicy", selectFromPolicy(r.selectFromPolicy));
      }
    }
    res.setProperties(props);
    return res;
  }
}
