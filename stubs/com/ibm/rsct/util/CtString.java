package com.ibm.rsct.util;

/**
 * Stand-in for the cluster toolkit's string attribute value. toString() gives the plain text.
 */
public class CtString extends CtDataType {

  private String ivData;

  public CtString(String data) {
    ivData = data == null ? "" : data;
  }

  public String getData() {
    return ivData;
  }

  public String toString() {
    return ivData;
  }

  public boolean equals(Object obj) {
    return obj instanceof CtString && ivData.equals(((CtString) obj).ivData);
  }

  public int hashCode() {
    return ivData.hashCode();
  }
}
