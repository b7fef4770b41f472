package com.ibm.eez.policy;

import com.ibm.eez.utils.EEZLogger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the policy framework's object builder: the base of the classes that turn a policy
 * document into policy objects. It holds the policy being built, the logger and the error flag,
 * and reads the text of DOM elements.
 */
public class EEZPolicyObjectBuilder {

  protected EEZLogger ivLogger;
  protected EEZPolicy ivActualPolicy;
  protected boolean ivStandalone;
  protected boolean ivNoErrorOccured = true;

  /**
   * A null logger means the framework's default logger.
   */
  public EEZPolicyObjectBuilder(boolean standalone, EEZPolicy actualPolicy, EEZLogger logger) {
    ivStandalone = standalone;
    ivActualPolicy = actualPolicy;
    ivLogger = (logger == null) ? EEZPolicyLogger.getLogger() : logger;
  }

  /**
   * @return false once building has found an error
   */
  public boolean isNoErrorOccured() {
    return ivNoErrorOccured;
  }

  /**
   * @return the text of the node: for an element the text and CDATA children joined, otherwise
   *         the node value; "" if there is none
   */
  protected String getValue(Node node) {
    if (node == null) {
      return "";
    }
    if (node.getNodeType() != Node.ELEMENT_NODE) {
      String value = node.getNodeValue();
      return (value == null) ? "" : value;
    }
    StringBuffer sb = new StringBuffer();
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(child.getNodeValue());
      }
    }
    return sb.toString();
  }

  /**
   * Like getValue: "" for an element without text, never null.
   */
  protected String getNullValue(Node node) {
    return getValue(node);
  }
}
