package com.ibm.rsct.util;

/**
 * Stand-in for the cluster toolkit's array attribute value: an element type code and the elements.
 */
public class CtArray extends CtDataType {

  private int ivType;
  private CtDataType[] ivData;

  public CtArray(int type, CtDataType[] data) {
    ivType = type;
    ivData = data == null ? new CtDataType[0] : data;
  }

  public int getType() {
    return ivType;
  }

  public Object getData() {
    return ivData;
  }

  public CtDataType[] getElements() {
    return ivData;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("{");
    for (int i = 0; i < ivData.length; i++) {
      if (i > 0)
        sb.append(",");
      sb.append(ivData[i]);
    }
    return sb.append("}").toString();
  }
}
