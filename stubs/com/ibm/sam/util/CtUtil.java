package com.ibm.sam.util;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtRsrcHandle;

import java.util.ArrayList;

/**
 * Stand-in for the automation plug-in's value helper: pulls the resource handles out of an attribute.
 */
public class CtUtil {

  /**
   * Returns the handles held in the attribute's value (an array of handles or one handle); never null.
   */
  public static CtRsrcHandle[] getHandles(McAttribute attr) {
    ArrayList list = new ArrayList();
    CtDataType value = attr == null ? null : attr.getValue();
    if (value instanceof CtArray) {
      CtDataType[] data = ((CtArray) value).getElements();
      for (int i = 0; i < data.length; i++) {
        if (data[i] instanceof CtRsrcHandle)
          list.add(data[i]);
      }
    } else if (value instanceof CtRsrcHandle) {
      list.add(value);
    }
    return (CtRsrcHandle[]) list.toArray(new CtRsrcHandle[list.size()]);
  }
}
