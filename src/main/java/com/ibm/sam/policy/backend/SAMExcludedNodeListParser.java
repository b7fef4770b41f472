package com.ibm.sam.policy.backend;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the parser for the special string-format for the excluded node lists
 * (MoveGroup/Resource). The formatting of such a string is a list of single
 * string-values (nodes), starting with { and ending with }, which are comma
 * seperated. The parsed nodes are available through getExcludedNodes.
 */
public class SAMExcludedNodeListParser {
  static final String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";
  /** The string to be parsed */
  private String stringExcludedNodes = null;
  /** This hold the parsed nodes, as vector of strings */
  private Vector excludedNodeList = null;

  /**
   * The Constructor requires the single string to parse
   * 
   * @param excludedNodes
   */
  public SAMExcludedNodeListParser(String excludedNodes) {
    // Parsing happens at once in the constructor, so getExcludedNodes returns the same finished
    // Vector on every call.
    stringExcludedNodes = excludedNodes;
    handleString();
  }

  /**
   * This method returns the excluded nodes as vector of string
   * 
   * @return the parsered excluded nodes
   */
  public Vector getExcludedNodes() {
    return excludedNodeList;
  }

  /** This method trims the braces and splits the string into nodes */
  private void handleString() {
    // The braces must go before splitting, or they would stay on the first and last node. Example:
    // "{n1,n2}" becomes "n1,n2" and then "n1" and "n2".
    stringExcludedNodes = trimBraces(stringExcludedNodes);
    excludedNodeList = splitString();
  }

  /** This method splits up the string */
  private Vector splitString() {
    // StringTokenizer drops empty tokens and does not trim, so "a,,b" gives "a","b" and "a, b"
    // gives "a"," b". A null string gives an empty list.
    StringTokenizer tokenizer = new StringTokenizer(stringExcludedNodes == null ? "" : stringExcludedNodes, ",");
    Vector pieces = new Vector();
    while (tokenizer.hasMoreTokens()) {
      pieces.add(tokenizer.nextToken());
    }
    return pieces;
  }

  /**
   * This method trims the front and the end part of the string with respect to
   * braces ({})
   * 
   * @param dirtyString
   *          is the string to be trimmed
   * @return The trimmed string
   */
  private String trimBraces(String dirtyString) {
    if (dirtyString != null) {
      StringBuffer sb = new StringBuffer(dirtyString);

      // Each end is checked on its own and at most one brace is removed there. A string without
      // braces is returned unchanged, and null passes through as null.
      if (dirtyString.startsWith("{")) {
        sb.deleteCharAt(0);
      }
      if (dirtyString.endsWith("}")) {
        int length = sb.length();
        sb.deleteCharAt(length - 1);
      }
      dirtyString = new String(sb);
    }
    return dirtyString;
  }

}
