package com.ibm.eez.sdk.exceptions;

import com.ibm.eez.sdk.EEZMessage;

/**
 * Stand-in for the automation framework's checked application exception: carries an EEZMessage;
 * getMessage() is the message text.
 */
public class EEZApplicationException extends Exception {

  private EEZMessage ivMessage;

  public EEZApplicationException(EEZMessage message) {
    super(message == null ? null : message.getText());
    ivMessage = message;
  }

  public EEZApplicationException(String text) {
    super(text);
  }

  public EEZMessage getEEZMessage() {
    return ivMessage;
  }

  public String toString() {
    if (ivMessage != null) {
      return getClass().getName() + ": " + ivMessage.getKey() + ": " + ivMessage.getText();
    }
    return super.toString();
  }
}
