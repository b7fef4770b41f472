package com.ibm.eez.policy;

import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.eez.utils.EEZLoggerJLog;

/**
 * Stand-in for the policy framework's logger access: the framework's own message handler (bundle
 * com.ibm.eez.policy.EEZPolicyMessages) and the default logger of the policy classes.
 */
public class EEZPolicyLogger {

  private static final String MSG_LOGGER_NAME = "com.ibm.eez.logger.msg.policy";
  private static final String TRACE_LOGGER_NAME = "com.ibm.eez.logger.trace.policy";
  private static final String FFDC_LOGGER_NAME = "com.ibm.eez.logger.ffdc.policy";

  private static EEZMessageHandler cvMsgHandler = null;

  public static synchronized EEZMessageHandler getMsgHandler() {
    if (cvMsgHandler == null) {
      try {
        cvMsgHandler = EEZMessageHandler.getInstance("EEZPolicyMessages", "com.ibm.eez.policy", "");
      } catch (EEZApplicationException e) {
        getLogger().severe("EEZPolicyLogger", "getMsgHandler", e.getMessage());
      }
    }
    return cvMsgHandler;
  }

  public static EEZLogger getLogger() {
    return EEZLoggerJLog.getInstance(MSG_LOGGER_NAME, TRACE_LOGGER_NAME, FFDC_LOGGER_NAME);
  }
}
