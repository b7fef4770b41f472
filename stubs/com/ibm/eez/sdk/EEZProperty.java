package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's resource property: a name and a text value.
 */
public class EEZProperty {

  private String ivName;
  private String ivValue;

  public EEZProperty(String name, String value) {
    ivName = name;
    ivValue = value;
  }

  public String getName() {
    return ivName;
  }

  public String getValue() {
    return ivValue;
  }

  public void setValue(String value) {
    ivValue = value;
  }

  public String toString() {
    return ivName + "=" + ivValue;
  }
}
