package com.ibm.sam.eezplugin;

import com.ibm.eez.sdk.EEZDomain;
import com.ibm.eez.sdk.EEZFilterCriteria;
import com.ibm.eez.sdk.EEZFilterCriteriaList;
import com.ibm.eez.sdk.EEZGroupMembershipRelation;
import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZRelation;
import com.ibm.eez.sdk.EEZRelationList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Stand-in for the automation plug-in's adapter base for the cluster domain: opens connections to
 * the domain (here: to the stand-in domain store, see SAMDomainStore) and enumerates its resources
 * and relations in the automation framework's terms.
 */
public class SAMFLA {

  private String ivHostName;
  private EEZLogger ivFLALogger;
  private SAMConnection ivFLAConnection = null;

  public SAMFLA(String hostName, EEZLogger logger) throws EEZAdapterException, EEZApplicationException {
    ivHostName = hostName;
    ivFLALogger = logger;
  }

  /** A connection to the domain; cheap, may be called again at any time. */
  protected SAMConnection makeConnection() throws EEZAdapterException {
    try {
      if (ivFLAConnection == null)
        ivFLAConnection = new SAMConnection(SAMDomainStore.getInstance());
      else
        ivFLAConnection.getStore();
    } catch (RuntimeException e) {
      throw new EEZAdapterException("cannot connect to the domain on " + ivHostName + ": " + e.getMessage());
    }
    return ivFLAConnection;
  }

  private SAMConnection connection() throws EEZApplicationException {
    return makeConnection();
  }

  public void close() {
    ivFLAConnection = null;
  }

  public EEZDomain checkHealth() throws RemoteException, EEZApplicationException {
    return new EEZDomain(connection().getStore().getDomainName());
  }

  // ------------------------------------------------------------------------------ resources

  /**
   * The resources that meet all criteria. Understood: filterResourceName (names, "*" for all) and
   * filterResourceType (typeNode, typeResource, typeResourceGroup, "*" for all).
   */
  public EEZResourceList enumerateResources(EEZFilterCriteriaList criteria)
      throws RemoteException, EEZApplicationException {
    SAMConnection con = connection();
    ArrayList all = con.getStore().all();
    EEZResourceList result = new EEZResourceList();
    for (int i = 0; i < all.size(); i++) {
      SAMDomainStore.Rsrc r = (SAMDomainStore.Rsrc) all.get(i);
      if (r.cls.equals("IBM.ManagedRelationship"))
        continue;
      if (matches(criteria, "filterResourceName", r.name) && matches(criteria, "filterResourceType",
          SAMConnection.resourceType(r)))
        result.add(con.makeResource(r));
    }
    return result;
  }

  /** The current view of each key's resource; a resource that is gone is shown with state Unknown. */
  public EEZResourceList enumerateResources(EEZResourceKeyList keys) throws RemoteException, EEZApplicationException {
    SAMConnection con = connection();
    EEZResourceList result = new EEZResourceList();
    for (int i = 0; keys != null && i < keys.size(); i++) {
      EEZResourceKey key = (EEZResourceKey) keys.get(i);
      SAMDomainStore.Rsrc r = con.find(key);
      if (r != null) {
        result.add(con.makeResource(r));
      } else {
        EEZResource gone = new EEZResource(key);
        gone.setObservedState("Unknown");
        gone.setOperationalState(new String[] { "Unknown" });
        result.add(gone);
      }
    }
    return result;
  }

  /** Whether a value passes the criteria with that name (no such criterion: it passes). */
  private static boolean matches(EEZFilterCriteriaList criteria, String name, String value) {
    for (int i = 0; criteria != null && i < criteria.size(); i++) {
      EEZFilterCriteria c = (EEZFilterCriteria) criteria.get(i);
      if (c == null || !name.equals(c.getName()))
        continue;
      String[] values = c.getValues();
      boolean hit = values == null || values.length == 0;
      for (int j = 0; values != null && j < values.length; j++) {
        if ("*".equals(values[j]) || value.equals(values[j]))
          hit = true;
      }
      if (!hit)
        return false;
    }
    return true;
  }

  // ------------------------------------------------------------------------------ relations

  /**
   * The relations of the domain: one group membership relation per group member (typeGroupMembership)
   * and one relation per source and target of each managed relationship (typeResourceToResource).
   * Understood: filterRelationType; the name and direction criteria select all forward relations.
   */
  public EEZRelationList enumerateRelations(EEZFilterCriteriaList criteria)
      throws RemoteException, EEZApplicationException {
    SAMConnection con = connection();
    SAMDomainStore store = con.getStore();
    EEZRelationList result = new EEZRelationList();
    ArrayList all = store.all();
    if (matches(criteria, "filterRelationType", "typeGroupMembership")) {
      for (int i = 0; i < all.size(); i++) {
        SAMDomainStore.Rsrc m = (SAMDomainStore.Rsrc) all.get(i);
        SAMDomainStore.Rsrc g = store.get(m.memberOf);
        if (g == null || m.isConstituent())
          continue;
        EEZPropertyList props = new EEZPropertyList();
        props.add(new EEZProperty("Mandatory", String.valueOf(m.mandatory)));
        result.add(new EEZGroupMembershipRelation(con.key(g), con.key(m), props));
      }
    }
    if (matches(criteria, "filterRelationType", "typeResourceToResource")) {
      for (int i = 0; i < all.size(); i++) {
        SAMDomainStore.Rsrc rel = (SAMDomainStore.Rsrc) all.get(i);
        if (!rel.cls.equals("IBM.ManagedRelationship"))
          continue;
        ArrayList sources = ends(store, rel.get("Source"), rel.get("SourceClass"), rel.get("SourceSelect"));
        ArrayList targets = ends(store, rel.get("Target"), rel.get("TargetClass"), rel.get("TargetSelect"));
        for (int s = 0; s < sources.size(); s++) {
          for (int t = 0; t < targets.size(); t++) {
            EEZPropertyList props = new EEZPropertyList();
            props.add(new EEZProperty("Name", rel.name));
            props.add(new EEZProperty("condition", SAMConnection.condition(rel.get("Condition"))));
            result.add(new EEZRelation(SAMConnection.relationshipType(rel.get("Relationship")),
                "typeResourceToResource", con.key((SAMDomainStore.Rsrc) sources.get(s)),
                con.key((SAMDomainStore.Rsrc) targets.get(t)), props));
          }
        }
      }
    }
    return result;
  }

  /** The resources at one end of a relationship: the listed ids, or what the select string picks. */
  private static ArrayList ends(SAMDomainStore store, String ids, String cls, String select) throws RemoteException {
    ArrayList list = new ArrayList();
    if (select != null) {
      SAMSelectString sel = new SAMSelectString(select);
      ArrayList all = store.all();
      for (int i = 0; i < all.size(); i++) {
        SAMDomainStore.Rsrc r = (SAMDomainStore.Rsrc) all.get(i);
        if ((cls == null || r.cls.equals(cls)) && !r.isConstituent() && sel.matches(r))
          list.add(r);
      }
    } else {
      ArrayList idList = SAMDomainStore.split(ids);
      for (int i = 0; i < idList.size(); i++) {
        SAMDomainStore.Rsrc r = store.get((String) idList.get(i));
        if (r != null)
          list.add(r);
      }
    }
    return list;
  }
}
