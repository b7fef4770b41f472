package com.ibm.sam.eezplugin;

import java.rmi.RemoteException;

/**
 * Stand-in for the automation plug-in's active policy record: keeps the path of the active policy
 * file ("" for none) and a time value in the domain store.
 */
public class SAMActivePolicyState {

  private SAMRMCClient ivClient;

  public SAMActivePolicyState(SAMRMCClient client) {
    ivClient = client;
  }

  public void setActiveState(String policyPath, long time) throws RemoteException {
    SAMDomainStore store = ivClient == null ? SAMDomainStore.getInstance() : ivClient.getStore();
    store.setActivePolicy(policyPath == null ? "" : policyPath, time);
  }

  public String getActivePolicy() {
    SAMDomainStore store = ivClient == null ? SAMDomainStore.getInstance() : ivClient.getStore();
    return store.getActivePolicy();
  }
}
