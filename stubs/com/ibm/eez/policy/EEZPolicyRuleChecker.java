package com.ibm.eez.policy;

import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;

import java.util.ArrayList;

/**
 * Stand-in for the policy framework's rule checker: runs every EEZPolicyRule of its rule list over
 * the policy and collects the messages of all rules.
 */
public class EEZPolicyRuleChecker {

  private static final String THISCLASS = "EEZPolicyRuleChecker";

  protected EEZLogger ivLogger;
  protected EEZPolicy ivPolicy;
  protected ArrayList ivRuleList;
  protected ArrayList ivErrors = new ArrayList();

  public EEZPolicyRuleChecker() {
    ivLogger = EEZPolicyLogger.getLogger();
    ivRuleList = new ArrayList();
  }

  /**
   * Runs all rules, also after one has failed, and keeps the messages of every rule.
   *
   * @return true if every rule passed (or there is no rule)
   */
  public boolean checkAllRules() {
    final String THISMETHOD = "checkAllRules";
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.entering(THISCLASS, THISMETHOD);
    }
    boolean allPassed = true;
    ivErrors = new ArrayList();
    if (ivRuleList != null) {
      for (int i = 0; i < ivRuleList.size(); i++) {
        EEZPolicyRule rule = (EEZPolicyRule) ivRuleList.get(i);
        boolean passed = rule.evaluate(ivPolicy);
        if (ivLogger.isLoggable(EEZLevel.FINE)) {
          ivLogger.fine(THISCLASS, THISMETHOD, rule.getClass().getName() + " returns " + passed);
        }
        if (!passed) {
          allPassed = false;
        }
        ArrayList ruleErrors = rule.getErrorList();
        if (ruleErrors != null) {
          ivErrors.addAll(ruleErrors);
        }
      }
    }
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.exiting(THISCLASS, THISMETHOD, Boolean.valueOf(allPassed));
    }
    return allPassed;
  }

  /**
   * @return the messages of the last checkAllRules
   */
  public ArrayList getErrors() {
    return ivErrors;
  }
}
