package com.ibm.eez.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the automation framework's list of EEZRelation objects: a plain raw ArrayList.
 */
public class EEZRelationList extends ArrayList {

  public EEZRelationList() {
    super();
  }
}
