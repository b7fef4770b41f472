package com.ibm.sam.policy.backend;

import com.ibm.sam.policy.resources.SAMPolicyNodeInfo;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The backend needs a tool for parsering the string of nodes for the
 * node-subscription list.
 * 
 * The formatting of such a string is a comma seperated list of node//info
 * pairs, optionally enclosed in braces.
 * 
 */
public class SAMNodeInfoListParser {
  static final String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

  /** The string to process */
  private String subscriptionString = null;

  /** The list of node infos to deliver as result */
  private Vector subscriberList = null; // a list of SAMPolicyNodeInfo

  /** The constructor to the parse requires the string */
  public SAMNodeInfoListParser(String subscriptions) {
    this.subscriptionString = subscriptions;
    handleString();
  }

  /** This method handles the processes around the string */
  private void handleString() {
    // Braces are removed before splitting on commas, so they do not end up in the first node or
    // the last info.
    subscriptionString = trimBraces(subscriptionString);

    Vector dirtyPieces = splitString();

    Vector nodeInfos = new Vector();

    for (int i = 0; i < dirtyPieces.size(); i++) {
      String piece = (String) dirtyPieces.elementAt(i);

      // Pieces without a complete node//info pair are dropped, so the result can be shorter than
      // the number of comma pieces.
      SAMPolicyNodeInfo nodeInfo = getNodeInfos(piece);
      if (nodeInfo != null) {
        nodeInfos.add(nodeInfo);
      }
    }
    subscriberList = nodeInfos;

  }

  /** This method returns the processed data */
  public Vector getNodeInfoList() {
    return subscriberList;
  }

  /** This method parses a node//info pair, returning null if it is incomplete */
  private SAMPolicyNodeInfo getNodeInfos(String piece) {
    SAMPolicyNodeInfo nodeInfo = null;

    String node = null;
    String info = null;
    // Example: " n1//info1" gives node "n1" and info "info1". Parts after a second "//" are
    // ignored. split drops trailing empty strings, so "n1//" is dropped, but "//x" is kept with an
    // empty node.
    String[] splitter = piece.split("//");

    if (splitter.length > 1) {
      if (splitter[0] != null) {
        node = splitter[0].trim();
      }
      if (splitter[1] != null) {
        info = splitter[1].trim();
      }
    }
    if (node != null && info != null) {
      nodeInfo = new SAMPolicyNodeInfo(node, info);
    }

    return nodeInfo;
  }

  /** This method splits the given string to a vector */
  private Vector splitString() {
    StringTokenizer tokenizer = new StringTokenizer(subscriptionString, ",");
    Vector pieces = new Vector();
    while (tokenizer.hasMoreTokens()) {
      pieces.add(tokenizer.nextToken());
    }
    return pieces;
  }

  /**
   * This method trims the front part of the string with respect to brackets
   * 
   * @param dirtyString
   *          is the string to be cleand
   * @return the string without the leading bracket
   */
  String cleanFrontPart(String dirtyString) {
    // Example: "[a" becomes "a" and ",[a" becomes "a". The two checks never both match, because
    // ",[" does not start with "[".
    if (dirtyString != null) {
      StringBuffer sb = new StringBuffer(dirtyString);

      if (dirtyString.startsWith("[")) {
        sb.deleteCharAt(0);
      }
      if (dirtyString.startsWith(",[")) {
        sb.delete(0, 2);
      }
      dirtyString = new String(sb);
    }
    return dirtyString;
  }

  /**
   * 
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

      // Only one brace is removed at each end, and each end is checked on its own. Null is
      // returned as null.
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
