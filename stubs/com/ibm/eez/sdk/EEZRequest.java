package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's request on a resource, e.g. "Suspend" or "Resume" of
 * type "TypeNative", with optional parameters, the target resource key and the source (who asks).
 */
public class EEZRequest {

  private String ivName;
  private String ivType;
  private Object ivParameters;
  private EEZResourceKey ivResourceKey;
  private String ivSource;

  public EEZRequest(String name, String type, Object parameters, EEZResourceKey resourceKey) {
    ivName = name;
    ivType = type;
    ivParameters = parameters;
    ivResourceKey = resourceKey;
  }

  public String getName() {
    return ivName;
  }

  public String getType() {
    return ivType;
  }

  public Object getParameters() {
    return ivParameters;
  }

  public EEZResourceKey getResourceKey() {
    return ivResourceKey;
  }

  public String getSource() {
    return ivSource;
  }

  public void setSource(String source) {
    ivSource = source;
  }

  public String toString() {
    return "EEZRequest[name=" + ivName + ", type=" + ivType + ", key=" + ivResourceKey
        + ", source=" + ivSource + "]";
  }
}
