package com.ibm.rsct.util;

/**
 * Stand-in for the cluster toolkit's unsigned 32-bit attribute value. toString() gives decimal text.
 */
public class CtUint32 extends CtDataType {

  private long ivData;

  public CtUint32(long data) {
    ivData = data & 0xFFFFFFFFL;
  }

  public Object getData() {
    return Long.valueOf(ivData);
  }

  public long longValue() {
    return ivData;
  }

  public String toString() {
    return Long.toString(ivData);
  }

  public boolean equals(Object obj) {
    return obj instanceof CtUint32 && ivData == ((CtUint32) obj).ivData;
  }

  public int hashCode() {
    return (int) ivData;
  }
}
