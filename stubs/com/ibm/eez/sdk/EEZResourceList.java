package com.ibm.eez.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the automation framework's list of EEZResource objects (keys too where callers put them in): a plain raw ArrayList.
 */
public class EEZResourceList extends ArrayList {

  public EEZResourceList() {
    super();
  }
}
