package com.ibm.eez.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the automation framework's property list: a raw ArrayList of EEZProperty objects in
 * insertion order, with a lookup by name.
 */
public class EEZPropertyList extends ArrayList {

  public EEZPropertyList() {
    super();
  }

  /**
   * Returns the first property with this name, or null if there is none.
   */
  public EEZProperty getProperty(String name) {
    for (int i = 0; i < size(); i++) {
      Object entry = get(i);
      if (entry instanceof EEZProperty) {
        EEZProperty property = (EEZProperty) entry;
        if (name == null ? property.getName() == null : name.equals(property.getName())) {
          return property;
        }
      }
    }
    return null;
  }
}
