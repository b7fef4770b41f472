package com.ibm.eez.policy;

import java.util.ArrayList;

/**
 * Stand-in for the policy framework's rule: checks a policy and gives the messages it found.
 */
public interface EEZPolicyRule {

  /**
   * @return true if the policy passes the rule
   */
  boolean evaluate(EEZPolicy policy);

  /**
   * @return the EEZMessage objects found by evaluate
   */
  ArrayList getErrorList();
}
