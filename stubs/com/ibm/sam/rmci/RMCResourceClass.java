package com.ibm.sam.rmci;

import com.ibm.rsct.rmcjni.McAttribute;

/**
 * Stand-in for the resource manager client's resource class: the class name and its persistent
 * class attributes.
 */
public class RMCResourceClass {

  private String ivClassName;
  private McAttribute[] ivAttributes;

  public RMCResourceClass(String className, McAttribute[] attributes) {
    ivClassName = className;
    ivAttributes = attributes == null ? new McAttribute[0] : attributes;
  }

  public String getClassName() {
    return ivClassName;
  }

  public McAttribute[] getPersistentClAttributes() {
    return ivAttributes;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("RMCResourceClass[").append(ivClassName);
    for (int i = 0; i < ivAttributes.length; i++)
      sb.append(" ").append(ivAttributes[i]);
    return sb.append("]").toString();
  }
}
