package com.ibm.sam.eezplugin;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;

/**
 * Stand-in for the automation plug-in's policy task interface: the policy operations an adapter
 * calls on the policy tool.
 */
public interface SAMPolicyTasks {

  EEZPolicy checkPolicy(String filename, String password, int mode) throws EEZApplicationException;

  EEZPolicyInfo getPolicyInfo(String filename, int mode);

  void activatePolicy(String filename, int mode);

  void updatePolicy(String filename, int mode, boolean remove, boolean checkOnly);

  String loadPolicy(String filename, int mode);

  void deactivatePolicy(int mode);

  void savePolicy(String file);

  int getReturnCode();
}
