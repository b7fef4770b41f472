package com.ibm.sam.rmci;

/**
 * Stand-in for the resource manager client's constants.
 */
public class RMCConst {

  /** AllowedNode value of a resource group that may run on every node of the domain. */
  public static final String ALL_NODES = "All";
}
