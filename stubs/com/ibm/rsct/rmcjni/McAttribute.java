package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtString;

/**
 * Stand-in for the resource manager interface's attribute: a name, a type/flags code and a value.
 */
public class McAttribute {

  private String ivName;
  private int ivType;
  private CtDataType ivValue;

  public McAttribute(String name, int type, CtDataType value) {
    ivName = name == null ? "" : name;
    ivType = type;
    ivValue = value == null ? new CtString("") : value;
  }

  public String getName() {
    return ivName;
  }

  public int getType() {
    return ivType;
  }

  public CtDataType getValue() {
    return ivValue;
  }

  public String toString() {
    return ivName + "=" + ivValue;
  }
}
