package com.ibm.eez.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the automation framework's list of EEZResourceKey objects: a plain raw ArrayList.
 */
public class EEZResourceKeyList extends ArrayList {

  public EEZResourceKeyList() {
    super();
  }
}
