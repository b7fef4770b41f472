package com.ibm.eez.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the automation framework's list of EEZFilterCriteria objects: a plain raw ArrayList.
 */
public class EEZFilterCriteriaList extends ArrayList {

  public EEZFilterCriteriaList() {
    super();
  }
}
