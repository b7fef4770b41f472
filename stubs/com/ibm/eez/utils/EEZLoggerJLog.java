package com.ibm.eez.utils;

import com.ibm.eez.sdk.EEZMessage;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Stand-in for the automation framework's logger over java.util.logging. Messages go to the
 * message logger, trace records to the trace logger and exceptions also to the ffdc logger. By
 * default nothing reaches the console: the common parent logger "com.ibm.eez.logger" (and any
 * logger outside it) does not pass records on to the root logger's handlers unless the logging
 * configuration sets NAME.useParentHandlers. Handlers and levels are set in that configuration
 * (-Djava.util.logging.config.file), e.g. com.ibm.eez.logger.handlers and
 * com.ibm.eez.logger.level.
 */
public class EEZLoggerJLog implements EEZLogger {

  private static final String BASE_LOGGER_NAME = "com.ibm.eez.logger";

  // Kept here so that the settings of the common parent logger stay in force.
  private static Logger cvBaseLogger = createLogger(BASE_LOGGER_NAME, true);

  private static Hashtable cvInstances = new Hashtable();

  private Logger ivMsgLogger;
  private Logger ivTraceLogger;
  private Logger ivFfdcLogger;

  protected EEZLoggerJLog(String msgLoggerName, String traceLoggerName, String ffdcLoggerName) {
    ivMsgLogger = createLogger(msgLoggerName, false);
    ivTraceLogger = createLogger(traceLoggerName, false);
    ivFfdcLogger = createLogger(ffdcLoggerName, false);
  }

  /**
   * Returns the logger for these three logger names; the same names give the same object.
   */
  public static synchronized EEZLogger getInstance(String msgLoggerName, String traceLoggerName,
      String ffdcLoggerName) {
    String key = msgLoggerName + "|" + traceLoggerName + "|" + ffdcLoggerName;
    EEZLogger logger = (EEZLogger) cvInstances.get(key);
    if (logger == null) {
      logger = new EEZLoggerJLog(msgLoggerName, traceLoggerName, ffdcLoggerName);
      cvInstances.put(key, logger);
    }
    return logger;
  }

  private static Logger createLogger(String name, boolean isBase) {
    if (name == null) {
      name = "";
    }
    Logger logger = Logger.getLogger(name);
    boolean belowBase = name.startsWith(BASE_LOGGER_NAME + ".");
    if ((isBase || !belowBase)
        && LogManager.getLogManager().getProperty(name + ".useParentHandlers") == null) {
      logger.setUseParentHandlers(false);
    }
    return logger;
  }

  public boolean isLoggable(EEZLevel level) {
    if (level == null) {
      return false;
    }
    if (level.intValue() >= Level.INFO.intValue()) {
      return ivMsgLogger.isLoggable(level);
    }
    return ivTraceLogger.isLoggable(level);
  }

  public void entering(String className, String methodName) {
    ivTraceLogger.logp(Level.FINER, className, methodName, "ENTRY");
  }

  public void entering(String className, String methodName, Object[] parameters) {
    if (!ivTraceLogger.isLoggable(Level.FINER)) {
      return;
    }
    StringBuffer text = new StringBuffer("ENTRY");
    if (parameters != null) {
      for (int i = 0; i < parameters.length; i++) {
        text.append(' ').append(parameters[i]);
      }
    }
    ivTraceLogger.logp(Level.FINER, className, methodName, text.toString());
  }

  public void exiting(String className, String methodName) {
    ivTraceLogger.logp(Level.FINER, className, methodName, "RETURN");
  }

  public void exiting(String className, String methodName, Object result) {
    if (ivTraceLogger.isLoggable(Level.FINER)) {
      ivTraceLogger.logp(Level.FINER, className, methodName, "RETURN " + result);
    }
  }

  public void fine(String className, String methodName, String text) {
    ivTraceLogger.logp(Level.FINE, className, methodName, text);
  }

  public void finer(String className, String methodName, String text) {
    ivTraceLogger.logp(Level.FINER, className, methodName, text);
  }

  public void finest(String className, String methodName, String text) {
    ivTraceLogger.logp(Level.FINEST, className, methodName, text);
  }

  public void exception(String className, String methodName, Throwable throwable) {
    ivTraceLogger.logp(Level.FINE, className, methodName, "THROW", throwable);
    ivFfdcLogger.logp(Level.FINE, className, methodName, "THROW", throwable);
  }

  public void info(String className, String methodName, EEZMessage message) {
    logMessage(Level.INFO, className, methodName, message);
  }

  public void warning(String className, String methodName, EEZMessage message) {
    logMessage(Level.WARNING, className, methodName, message);
  }

  public void severe(String className, String methodName, EEZMessage message) {
    logMessage(Level.SEVERE, className, methodName, message);
  }

  public void severe(String className, String methodName, String text) {
    ivMsgLogger.logp(Level.SEVERE, className, methodName, text);
    ivTraceLogger.logp(Level.SEVERE, className, methodName, text);
  }

  private void logMessage(Level level, String className, String methodName, EEZMessage message) {
    String text = (message == null) ? "null" : message.getKey() + ": " + message.getText();
    ivMsgLogger.logp(level, className, methodName, text);
    ivTraceLogger.logp(level, className, methodName, text);
  }
}
