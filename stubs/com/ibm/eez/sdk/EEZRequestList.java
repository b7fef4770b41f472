package com.ibm.eez.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the automation framework's list of EEZRequest objects: a plain raw ArrayList.
 */
public class EEZRequestList extends ArrayList {

  public EEZRequestList() {
    super();
  }
}
