package com.ibm.sam.rmci;

/**
 * Stand-in for the resource manager client's resource: a snapshot of one resource (id, class, name,
 * node) as the stand-in domain store returned it.
 */
public class RMCResource {

  private RMCResId ivId;
  private String ivClassName;
  private String ivName;
  private String ivNodeName;

  public RMCResource(RMCResId id, String className, String name, String nodeName) {
    ivId = id;
    ivClassName = className;
    ivName = name;
    ivNodeName = nodeName == null ? "" : nodeName;
  }

  public RMCResId getId() {
    return ivId;
  }

  public String getClassName() {
    return ivClassName;
  }

  public String getName() {
    return ivName;
  }

  public String getNodeName() {
    return ivNodeName;
  }

  public String toString() {
    return "RMCResource[" + ivClassName + ":" + ivName + ":" + ivNodeName + " " + ivId + "]";
  }
}
