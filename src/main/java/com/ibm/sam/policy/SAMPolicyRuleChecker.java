/*
 * Builds a rule checker for SAM policies by storing the policy, the rule list and a logger in
 * fields inherited from EEZPolicyRuleChecker, falling back to the SAMPolicyLogger logger when none
 * is given.
 */
package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyRuleChecker;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;

import java.util.ArrayList;

public class SAMPolicyRuleChecker extends EEZPolicyRuleChecker
{
  private static String THISCLASS = "SAMPolicyRuleChecker";
  
  /**
   * The Constructor
   */
  public SAMPolicyRuleChecker(EEZPolicy policy, ArrayList rulelist, EEZLogger logger)
  {
    String THISMETHOD = "Constructor(SAMPolicy, ArrayList)";
    if (logger == null)
    {
      ivLogger = SAMPolicyLogger.getLogger();
    }
    else
    {
      ivLogger = logger;
    }
    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
      ivLogger.entering(THISCLASS,THISMETHOD);
    }
    // The policy and rule list are stored exactly as passed.
    ivPolicy = policy;
    ivRuleList = rulelist;
    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
      ivLogger.exiting(THISCLASS,THISMETHOD);
    }
  }
}
