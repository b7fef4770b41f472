package com.ibm.rsct.util;

/**
 * Stand-in for the cluster toolkit's attribute value base type: the supertype of every typed value
 * (string, unsigned int, array, resource handle) that travels in a resource or class attribute.
 */
public abstract class CtDataType {

  /** The plain Java value carried by this object. */
  public abstract Object getData();

  /** The value as text, the form the stand-in's store keeps. */
  public abstract String toString();
}
