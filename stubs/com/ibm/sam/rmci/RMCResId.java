/*
 * Wraps one resource handle; equality and hashing follow it, null included.
 */
package com.ibm.sam.rmci;

import com.ibm.rsct.util.CtRsrcHandle;

/**
 * Stand-in for the resource manager client's resource id: wraps the resource handle.
 */
public class RMCResId {

  private CtRsrcHandle ivHandle;

  public RMCResId(CtRsrcHandle handle) {
    ivHandle = handle;
  }

  public CtRsrcHandle getHandle() {
    return ivHandle;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof RMCResId))
      return false;
    CtRsrcHandle other = ((RMCResId) obj).ivHandle;
    return ivHandle == null ? other == null : ivHandle.equals(other);
  }

  public int hashCode() {
    return ivHandle == null ? 0 : ivHandle.hashCode();
  }

  public String toString() {
    return "RMCResId[" + ivHandle + "]";
  }
}
