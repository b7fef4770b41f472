/*
 * Takes EEZ resource lists and applies them to the automation configuration. Each entry's resource
 * type and class strings choose a SAMResourceModifier call, and the errors it returns are gathered
 * into a SAMPolicyErrorList. activate must run before any other method here, because it creates
 * the connection, RMC client, modifier and query helpers that the other methods use. Suspend and
 * Resume requests lock and unlock resources through the same connection. Managed-state checks and
 * the walk up to the top-level group look resources up over RMC.
 */
package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZRequest;
import com.ibm.eez.sdk.EEZRequestList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMConnection;
import com.ibm.sam.eezplugin.SAMFLA;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResource;

import java.rmi.RemoteException;

/**
 * This class contains all handling of the automated policy
 */
public class SAMFLAExtension extends SAMFLA implements SAMDefinitionMethods {
  static final String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";
  private static String THISCLASS = "SAMFLAExtension";

  private EEZLogger ivLogger = null;
  /**
   * Every field from here down stays null until activate runs, so the define, modify, change,
   * delete, lock and managed-state methods need activate to have been called first.
   */
  private SAMConnection ivConnection = null;
  private SAMRMCClient ivRMCClient = null;
  private SAMPolicyUtil ivPolicyUtil = null;
  private SAMResourceModifier ivResourceModifier = null;
  private SAMResourceQuery ivResourceVerifier = null;

  /**
   * The constructor for the automated policy
   */

  SAMFLAExtension(String hostName, String rmiPortName, String userName, String password, EEZLogger logger)
      throws EEZAdapterException, EEZApplicationException {
    // The logger argument goes only to the superclass; this class logs through the shared policy
    // logger. The port, user and password only show up in the entry trace, with the password
    // written as a mask.
    super(hostName, logger);
    final String method = "ctor";
    this.ivLogger = SAMPolicyLogger.getLogger();
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering(THISCLASS, method, new Object[] { hostName, rmiPortName, userName, "****", logger });
  }

  public SAMFLAExtension(String hostName, EEZLogger logger) throws EEZAdapterException, EEZApplicationException {
    super(hostName, logger);
    final String method = "ctor";
    // Same logger handling as the other constructor: the given logger goes to the superclass, and
    // this class uses the policy logger.
    this.ivLogger = SAMPolicyLogger.getLogger();
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering(THISCLASS, method, new Object[] { hostName, logger });
  }

  /**
   * This method sets up the connection, the RMC client and the helpers that
   * operate on the configuration model.
   */
  public void activate(SAMPolicy policy) throws EEZAdapterException {
    final String method = "activate";
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering(THISCLASS, method, new Object[0]);
    // The order matters: the RMC client comes from the connection, and the modifier needs both
    // that client and this object, so these steps can't be reordered.
    ivConnection = makeConnection();
    log(method, new StringBuffer("Connection: ").append(ivConnection).toString());
    ivRMCClient = ivConnection.getRMCClient();
    log(method, new StringBuffer("RMC Client: ").append(ivRMCClient).toString());
    // Overwrites any utility set earlier through setPolicyUtil.
    ivPolicyUtil = new SAMPolicyUtil(policy);
    ivResourceModifier = new SAMResourceModifier(ivRMCClient, this);
    ivResourceVerifier = new SAMResourceQuery(this);

    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting(THISCLASS, method);
  }

  /**
   * This method defines the behavior of the automated class, when defining
   * resources to operated by TSAMP.
   */
  public SAMPolicyErrorList defineResources(EEZResourceList resources) {
    final String method = "defineResources";
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering(THISCLASS, method, new Object[] { resources });
    // Errors are checked at the top of each iteration, so processing stops at the resource after
    // the first failing one. An error from the last resource still comes back through the normal
    // return. The early return skips the exiting trace.
    SAMPolicyErrorList errors = new SAMPolicyErrorList();
    for (int i = 0; i < resources.size(); i++) {
      // Pauses 500 ms before each entry, so a list of 4 resources takes at least 2 s.
      wait(500);
      // stop at the first error
      if (!errors.isEmpty()) {
        return errors;
      }
      // now get the resources to work on and proceed
      EEZResource res = (EEZResource) resources.get(i);
      trace(method, new StringBuffer(" Current resource: ").append(res).toString());
      // An entry whose type or class matches no branch adds nothing and doesn't stop the loop.
      if (res.getResourceType().equals("typeResource")) {
        if (res.getResourceClass().equals("IBM.Test")) {
          errors.addPolicyError(ivResourceModifier.createTestResource(res, 0));
        } else if (res.getResourceClass().equals("IBM.Application")) {
          errors.addPolicyError(ivResourceModifier.createApplicationResource(res, 0));
        } else if (res.getResourceClass().equals("IBM.ServiceIP")) {
          errors.addPolicyError(ivResourceModifier.createServiceIP(res, 0));
        } else if (res.getResourceClass().equals("IBM.AgFileSystem")) {
          errors.addPolicyError(ivResourceModifier.createFileSystemResource(res, 0));
        }
      }
      // add resource group
      else if (res.getResourceType().equals("typeResourceGroup")) {
        if (res.getResourceClass().equals("IBM.ResourceGroup")) {
          // create the resource group with necessary attributes
          errors.addPolicyError(ivResourceModifier.createResourceGroup(res));

        }
      }
      // add the move group
      else if (res.getResourceType().equals("typeMoveGroup")) {

        // All four classes lead to the same move-group creation. Move groups of any other class
        // are skipped.
        if (res.getResourceClass().equals("IBM.Application")) {
          errors.addPolicyError(ivResourceModifier.createMoveGroup(res));
        } else if (res.getResourceClass().equals("IBM.ServiceIP")) {
          errors.addPolicyError(ivResourceModifier.createMoveGroup(res));
        } else if (res.getResourceClass().equals("IBM.Test")) {
          errors.addPolicyError(ivResourceModifier.createMoveGroup(res));
        } else if (res.getResourceClass().equals("IBM.AgFileSystem")) {
          errors.addPolicyError(ivResourceModifier.createMoveGroup(res));
        }
      } else if (res.getResourceType().equals("typeRelationship")) {
        // Relationships get another 3000 ms on top of the 500 ms loop pause, so each one takes at
        // least 3.5 s.
        wait(3000);
        errors.addPolicyError(ivResourceModifier.createRelationship(res));
      } else if (res.getResourceType().equals("typeIBMTieBreaker")) {
        // Tie-breakers use the same handler here as in changeResources.
        errors.addPolicyError(ivResourceModifier.handleIBMTieBreaker(res));
      } else if (res.getResourceType().equals("typeEquivalency")) {
        errors.addPolicyError(ivResourceModifier.createEquivalency(res));
      }
    }
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting(THISCLASS, method, errors);
    return errors;
  }

  /**
   * This method defines the behavior of the automated class, when modifying
   * properties of resources, which are currently operated by TSAMP.
   */
  public SAMPolicyErrorList modifyResources(EEZResourceList resources) {
    final String method = "modifyResources";
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering(THISCLASS, method, new Object[] { resources });

    SAMPolicyErrorList errors = new SAMPolicyErrorList();
    for (int i = 0; i < resources.size(); i++) {
      wait(500);
      if (!errors.isEmpty())
        return errors;
      EEZResource res = (EEZResource) resources.get(i);

      // Null entries are skipped. A group's desired state maps Online to 0 and Offline to 1. A
      // missing desired state, or any other value, sets nothing.
      if (res != null) {
        if (res.getResourceType().equals("typeResourceGroup")) {

          if (res.getResourceClass().equals("IBM.ResourceGroup")) {
            // set state for the group
            if (null != res.getDesiredState()) {
              if (res.getDesiredState().equals("Online")) {
                errors.addPolicyError(ivResourceModifier.setResourceGroupNominalState(res, 0));
              } else if (res.getDesiredState().equals("Offline")) {
                errors.addPolicyError(ivResourceModifier.setResourceGroupNominalState(res, 1));
              }
            }
          }
        } else if (res.getResourceType().equals("typeControlInformation")) {
          errors.addPolicyError(ivResourceModifier.handleControlInformation(res));
        }
      }
    } // end for
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting(THISCLASS, method, errors);
    return errors;
  } // end modify resources

  /**
   * This method defines the behavior of the automated class, when modifying the
   * configuration of resources TSAMP currently operates.
   */
  public SAMPolicyErrorList changeResources(EEZResourceList resources) {
    final String method = "changeResources";
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering(THISCLASS, method, new Object[] { resources });
    SAMPolicyErrorList errors = new SAMPolicyErrorList();
    for (int i = 0; i < resources.size(); i++) {
      wait(500);
      if (!errors.isEmpty())
        return errors;
      // Unlike modifyResources, this loop doesn't skip null entries.
      EEZResource myResource = (EEZResource) resources.get(i);
      // work on the item
      trace(method, new StringBuffer(" Current resource: ").append(myResource).toString());
      // Constituent resources are changed the same way as plain resources.
      if (myResource.getResourceType().equals("typeResource")
          || myResource.getResourceType().equals("typeConstituentResource")) {

        if (myResource.getResourceClass().equals("IBM.Test")) {
          errors.addPolicyError(ivResourceModifier.changeTestResource(myResource, 0));
        } else if (myResource.getResourceClass().equals("IBM.Application")) {
          errors.addPolicyError(ivResourceModifier.changeApplicationResource(myResource, 0));
        } else if (myResource.getResourceClass().equals("IBM.ServiceIP")) {
          errors.addPolicyError(ivResourceModifier.changeServiceIP(myResource, 0));
        } else if (myResource.getResourceClass().equals("IBM.AgFileSystem")) {
          errors.addPolicyError(ivResourceModifier.changeFileSystemResource(myResource, 0));
        }
      } else if (myResource.getResourceType().equals("typeResourceGroup")) {
        if (myResource.getResourceClass().equals("IBM.ResourceGroup")) {
          errors.addPolicyError(ivResourceModifier.changeResourceGroup(myResource));
        }

      } else if (myResource.getResourceType().equals("typeMoveGroup")) {
        if (myResource.getResourceClass().equals("IBM.Application")) {
          errors.addPolicyError(ivResourceModifier.changeMoveGroup(myResource));
        } else if (myResource.getResourceClass().equals("IBM.ServiceIP")) {
          errors.addPolicyError(ivResourceModifier.changeMoveGroup(myResource));
        } else if (myResource.getResourceClass().equals("IBM.Test")) {
          errors.addPolicyError(ivResourceModifier.changeMoveGroup(myResource));
        } else if (myResource.getResourceClass().equals("IBM.AgFileSystem")) {
          errors.addPolicyError(ivResourceModifier.changeMoveGroup(myResource));
        }
      } else if (myResource.getResourceType().equals("typeRelationship")) {
        wait(3000);
        errors.addPolicyError(ivResourceModifier.changeRelationship(myResource));
      } else if (myResource.getResourceType().equals("typeIBMTieBreaker")) {
        errors.addPolicyError(ivResourceModifier.handleIBMTieBreaker(myResource));
      } else if (myResource.getResourceType().equals("typeEquivalency")) {
        errors.addPolicyError(ivResourceModifier.changeEquivalency(myResource));
      }
    }

    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting(THISCLASS, method, errors);
    return errors;
  }

  /**
   * This method defines the behavior of the automated class, when removing
   * resources from being operated by TSAMP.
   */
  public SAMPolicyErrorList deleteResources(EEZResourceKeyList resources) {
    final String method = "deleteResources";
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.entering(THISCLASS, method, new Object[] { resources });
    SAMPolicyErrorList errors = new SAMPolicyErrorList();

    // Nothing stops this loop early: every key is tried and each failure is added. A null result
    // means the removal succeeded.
    for (int i = 0; i < resources.size(); i++) {
      wait(500);
      EEZResourceKey resKey = (EEZResourceKey) resources.get(i);
      SAMPolicyError error = ivResourceModifier.removeResource(resKey);
      if (error != null) {
        if (ivLogger.isLoggable(EEZLevel.FINE)) {
          ivLogger.fine(THISCLASS, method, new StringBuffer("remove-error occurred:").append(error).toString());
        }
        errors.addPolicyError(error);
      }
    }
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.exiting(THISCLASS, method, errors);
    return errors;
  }

  /**
   * activate later replaces whatever is set here.
   */
  public void setPolicyUtil(SAMPolicyUtil pPolicyUtil) {
    this.ivPolicyUtil = pPolicyUtil;
  }

  protected SAMPolicyUtil getPolicyUtil() {
    return ivPolicyUtil;
  }

  protected SAMConnection getConnection() {
    return ivConnection;
  }

  /**
   * If the thread is interrupted, the sleep ends early and the stack trace is printed. The
   * exception isn't passed on, so callers can't tell a shortened pause from a full one.
   */
  protected static void wait(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  protected SAMResourceModifier getResourceModifier() {
    return ivResourceModifier;
  }

  protected SAMResourceQuery getResourceVerifier() {
    return ivResourceVerifier;
  }

  SAMRMCClient getRMCClient() {
    return ivRMCClient;
  }

  /** Logs to the logger and, in verbose mode, to standard output */
  private void log(String callingMethod, String content) {
    // The level check is FINER but the message is written at fine. In verbose mode it also goes to
    // standard output, whatever the log level.
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.fine(THISCLASS, callingMethod, content);
    if (SAMOperationBackend.VERBOSE)
      System.out.println(new StringBuffer(THISCLASS).append(".").append(callingMethod).append(" : ").append(content)
          .toString());
  }

  /*
   * Traces to the logger only
   */
  private void trace(String callingMethod, String content) {
    if (ivLogger.isLoggable(EEZLevel.FINER))
      ivLogger.fine(THISCLASS, callingMethod, content);
  }

  /**
   * Sends a single Suspend request for the key. An application exception becomes one error in the
   * list, and success gives an empty list.
   */
  public SAMPolicyErrorList lockResource(EEZResourceKey rResourceKey) {
    SAMPolicyErrorList errors = new SAMPolicyErrorList();
    EEZRequestList lReq = new EEZRequestList();
    EEZRequest req = new EEZRequest("Suspend", "TypeNative", null, rResourceKey);
    req.setSource("TSAMP automation");
    lReq.add(req);
    try {
      this.ivConnection.request(lReq, "");
    } catch (EEZApplicationException e) {
      SAMPolicyError error = new SAMPolicyError();
      error.setEEZMessage(e.getEEZMessage());
      errors.addPolicyError(error);
    }
    return errors;
  }

  /**
   * Sends a Resume request. A failure is reported only while the resource is still managed.
   * Otherwise it is only traced, because a resource that is no longer managed has its lock removed
   * implicitly.
   */
  public SAMPolicyErrorList unlockResource(EEZResourceKey rResourceKey) {
    final String method = "unlockResource";
    SAMPolicyErrorList errors = new SAMPolicyErrorList();
    EEZRequestList lReq = new EEZRequestList();
    EEZRequest req = new EEZRequest("Resume", "TypeNative", null, rResourceKey);
    req.setSource("TSAMP automation");
    lReq.add(req);
    try {
      this.ivConnection.request(lReq, "");
    } catch (EEZApplicationException e) {
      if (isManagedResource(rResourceKey)) {
        SAMPolicyError error = new SAMPolicyError();
        error.setEEZMessage(e.getEEZMessage());
        errors.addPolicyError(error);
      } else {
        trace(method, e.getEEZMessage().toString());

        trace(method, new StringBuffer("resource to be unlocked is not managed anymore:").append(rResourceKey)
            .toString());
        trace(method, "lock is implicitly removed ------");
      }
    }
    return errors;
  }

  /**
   * A null resource counts as not managed.
   */
  public boolean isManagedResource(EEZResource rResource) {
    if (rResource != null) {
      EEZResourceKey resKey = rResource.resourceKey();
      return isManagedResource(resKey);
    }
    return false;

  }

  /**
   * Returns false when the key maps to no resource id, and also after an adapter or remote
   * exception, which is logged rather than thrown.
   */
  public boolean isManagedResource(EEZResourceKey resKey) {
    final String method = "isManagedResource";
    boolean isManaged = false;
    try {

      RMCResId resId = ivResourceModifier.getResourceIdFromKey(resKey);
      if (resId != null) {
        RMCResource rmcRes = this.ivRMCClient.lookupResource(resId);
        isManaged = this.ivConnection.isManagedResource(rmcRes);
      }
    } catch (EEZAdapterException exc) {
      ivLogger.exception(THISCLASS, method, exc);

      isManaged = false;
    } catch (RemoteException re) {
      ivLogger.exception(THISCLASS, method, re);
      isManaged = false;
    }
    trace(method, new StringBuffer("returning:").append(isManaged).toString());
    return isManaged;
  }

  /**
   * Climbs while the current resource has exactly one parent, and stops at zero or several
   * parents. For example, with a resource in G1, G1 in G2 and G2 with no parent, it returns G2. It
   * returns null when the resource itself has no single parent. If an adapter exception happens
   * partway up, it returns the last group reached.
   */
  public EEZResource getTopLevelGroup(EEZResource resource) {
    final String method = "getTopLevelGroup";
    // walk up the chain of single parent groups

    EEZResource topGroup = null;
    RMCResource grouparray[];
    try {

      RMCResId resId = this.ivResourceModifier.getResourceIdFromKey(resource.resourceKey());
      grouparray = this.ivConnection.getParentRMCResources(resId);
      while (grouparray != null && 1 == grouparray.length) {
        RMCResource parent = grouparray[0];
        topGroup = this.ivConnection.makeFromRMCResource(parent, true);
        resId = this.ivResourceModifier.getResourceIdFromKey(topGroup.resourceKey());
        grouparray = this.ivConnection.getParentRMCResources(resId);
      }
    } catch (EEZAdapterException exc) {
      ivLogger.exception(THISCLASS, method, exc);
    }

    trace(method, new StringBuffer("output:").append(topGroup).toString());
    return topGroup;
  }

}
