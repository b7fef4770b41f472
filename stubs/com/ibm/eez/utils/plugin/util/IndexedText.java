package com.ibm.eez.utils.plugin.util;

/**
 * Stand-in for the automation framework's indexed text: an immutable pair of a number and a text,
 * used in lookup tables.
 */
public class IndexedText {

  private final int ivIndex;
  private final String ivText;

  public IndexedText(int index, String text) {
    ivIndex = index;
    ivText = text;
  }

  public int index() {
    return ivIndex;
  }

  public String text() {
    return ivText;
  }

  public String toString() {
    return ivIndex + ":" + ivText;
  }
}
