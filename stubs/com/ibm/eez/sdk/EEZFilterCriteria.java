package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's filter criterion of a query: name (e.g.
 * "filterResourceName"), operation (e.g. "=") and values.
 */
public class EEZFilterCriteria {

  /**
   * Criterion for the resources that no automation controls.
   */
  public static final EEZFilterCriteria QUERY_NON_AUTOMATED_RESOURCES_CRITERIA =
      new EEZFilterCriteria("filterNonAutomatedResources", "=", new String[] { "true" });

  private String ivName;
  private String ivOperation;
  private String[] ivValues;

  public EEZFilterCriteria() {
    this(null, null, new String[0]);
  }

  public EEZFilterCriteria(String name, String operation, String[] values) {
    ivName = name;
    ivOperation = operation;
    ivValues = values;
  }

  public String getName() {
    return ivName;
  }

  public void setName(String name) {
    ivName = name;
  }

  public String getOperation() {
    return ivOperation;
  }

  public void setOperation(String operation) {
    ivOperation = operation;
  }

  public String[] getValues() {
    return ivValues;
  }

  public void setValues(String[] values) {
    ivValues = values;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(ivName + " " + ivOperation);
    if (ivValues != null) {
      for (int i = 0; i < ivValues.length; i++) {
        sb.append(' ').append(ivValues[i]);
      }
    }
    return sb.toString();
  }
}
