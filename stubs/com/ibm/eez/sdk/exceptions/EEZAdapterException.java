package com.ibm.eez.sdk.exceptions;

import com.ibm.eez.sdk.EEZMessage;

/**
 * Stand-in for the automation framework's adapter exception: an application exception raised by
 * the back end (the cluster access layer).
 */
public class EEZAdapterException extends EEZApplicationException {

  public EEZAdapterException(EEZMessage message) {
    super(message);
  }

  public EEZAdapterException(String text) {
    super(text);
  }
}
