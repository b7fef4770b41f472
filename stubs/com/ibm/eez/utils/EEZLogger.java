package com.ibm.eez.utils;

import com.ibm.eez.sdk.EEZMessage;

/**
 * Stand-in for the automation framework's logger interface: trace (entering, exiting, fine, finer,
 * finest, exception) and message logging (info, warning, severe).
 */
public interface EEZLogger {

  boolean isLoggable(EEZLevel level);

  void entering(String className, String methodName);

  void entering(String className, String methodName, Object[] parameters);

  void exiting(String className, String methodName);

  void exiting(String className, String methodName, Object result);

  void fine(String className, String methodName, String text);

  void finer(String className, String methodName, String text);

  void finest(String className, String methodName, String text);

  void exception(String className, String methodName, Throwable throwable);

  void info(String className, String methodName, EEZMessage message);

  void warning(String className, String methodName, EEZMessage message);

  void severe(String className, String methodName, EEZMessage message);

  void severe(String className, String methodName, String text);
}
