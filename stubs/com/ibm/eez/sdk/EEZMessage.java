package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's message: id, formatted text, explanation, user action
 * and type (1 = information, 2 = error, 3 = warning).
 */
public class EEZMessage {

  private String ivKey;
  private String ivText;
  private String ivExplanation;
  private String ivUserAction;
  private int ivMessageType;

  public EEZMessage(String key, String text, String explanation, String userAction, int messageType) {
    ivKey = key;
    ivText = text;
    ivExplanation = explanation;
    ivUserAction = userAction;
    ivMessageType = messageType;
  }

  public String getKey() {
    return ivKey;
  }

  public String getText() {
    return ivText;
  }

  public String getExplanation() {
    return ivExplanation;
  }

  public String getUserAction() {
    return ivUserAction;
  }

  public int getMessageType() {
    return ivMessageType;
  }

  public String toString() {
    return ivKey + " " + ivText;
  }
}
