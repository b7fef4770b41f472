package com.ibm.eez.policy;

import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.utils.EEZLogger;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stand-in for the policy framework's policy: the policy information, the table of the policy's
 * resources by resource key, the resource references (as a list and a table), and the relations.
 */
public class EEZPolicy {

  protected EEZLogger ivLogger;
  protected boolean ivStandalone = false;
  protected EEZPolicyInfo ivPolicyInformation;
  protected EEZPolicyRuleChecker ivRuleChecker;
  protected ArrayList ivRelationList;
  protected ArrayList ivResourceReferenceList;
  protected Hashtable ivResourceReferenceTable;
  protected Hashtable ivResourceKeyTable;

  /**
   * Creates an empty policy that logs to the framework's default logger.
   */
  public EEZPolicy(boolean standalone) {
    this(EEZPolicyLogger.getLogger());
    ivStandalone = standalone;
  }

  /**
   * Creates an empty policy; a null logger means the framework's default logger.
   */
  public EEZPolicy(EEZLogger logger) {
    ivLogger = (logger == null) ? EEZPolicyLogger.getLogger() : logger;
    ivPolicyInformation = new EEZPolicyInfo();
    ivRelationList = new ArrayList();
    ivResourceReferenceList = new ArrayList();
    ivResourceReferenceTable = new Hashtable();
    ivResourceKeyTable = new Hashtable();
  }

  public EEZPolicyInfo getPolicyInformation() {
    return ivPolicyInformation;
  }

  public void setPolicyInformation(EEZPolicyInfo policyInformation) {
    ivPolicyInformation = policyInformation;
  }

  public ArrayList getRelationList() {
    return ivRelationList;
  }

  public void setRelationList(ArrayList relationList) {
    ivRelationList = relationList;
  }

  public ArrayList getResourceReferenceList() {
    return ivResourceReferenceList;
  }

  public void addResourceReference(EEZPolicyResourceReference reference) {
    ivResourceReferenceList.add(reference);
  }

  /**
   * The live table of the policy's objects by their EEZResourceKey.
   */
  public Hashtable getResourceKeyTable() {
    return ivResourceKeyTable;
  }

  /**
   * @return the object stored under this key (a resource reference is not followed), or null
   */
  public EEZResource getResourceFromKey(EEZResourceKey key) {
    if (key == null) {
      return null;
    }
    return (EEZResource) ivResourceKeyTable.get(key);
  }

  /**
   * Puts the resource references into the reference table by their names.
   */
  public void buildHashTables() {
    for (int i = 0; i < ivResourceReferenceList.size(); i++) {
      EEZPolicyResourceReference reference = (EEZPolicyResourceReference) ivResourceReferenceList.get(i);
      if (reference.getResourceName() != null) {
        ivResourceReferenceTable.put(reference.getResourceName(), reference);
      }
    }
  }
}
