package com.ibm.eez.utils;

import java.util.logging.Level;

/**
 * Stand-in for the automation framework's log level: the java.util.logging levels under the
 * framework's own type, so that they can be handed straight to the underlying loggers.
 */
public class EEZLevel extends Level {

  public static final EEZLevel SEVERE = new EEZLevel("SEVERE", Level.SEVERE.intValue());
  public static final EEZLevel WARNING = new EEZLevel("WARNING", Level.WARNING.intValue());
  public static final EEZLevel INFO = new EEZLevel("INFO", Level.INFO.intValue());
  public static final EEZLevel CONFIG = new EEZLevel("CONFIG", Level.CONFIG.intValue());
  public static final EEZLevel FINE = new EEZLevel("FINE", Level.FINE.intValue());
  public static final EEZLevel FINER = new EEZLevel("FINER", Level.FINER.intValue());
  public static final EEZLevel FINEST = new EEZLevel("FINEST", Level.FINEST.intValue());

  protected EEZLevel(String name, int value) {
    super(name, value);
  }
}
