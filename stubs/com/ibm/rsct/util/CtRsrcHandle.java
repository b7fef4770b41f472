package com.ibm.rsct.util;

/**
 * Stand-in for the cluster toolkit's resource handle: the identity of one resource. Here it is a
 * stable id string that the stand-in domain store hands out and keeps in its file.
 */
public class CtRsrcHandle extends CtDataType {

  private String ivId;

  public CtRsrcHandle(String id) {
    ivId = id == null ? "" : id;
  }

  public Object getData() {
    return ivId;
  }

  public String getId() {
    return ivId;
  }

  public String toString() {
    return ivId;
  }

  public boolean equals(Object obj) {
    return obj instanceof CtRsrcHandle && ivId.equals(((CtRsrcHandle) obj).ivId);
  }

  public int hashCode() {
    return ivId.hashCode();
  }
}
