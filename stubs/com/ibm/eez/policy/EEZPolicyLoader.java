package com.ibm.eez.policy;

import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Stand-in for the policy framework's policy loader: the base of the loaders. It keeps the policy
 * being loaded and a table of the loaded policies by location, and prints or logs the messages
 * collected for a location.
 */
public class EEZPolicyLoader {

  private static final String THISCLASS = "EEZPolicyLoader";

  protected EEZLogger ivLogger;
  protected boolean ivStandalone = false;
  protected EEZPolicy ivActualPolicy;
  protected Hashtable ivPolicyTable = new Hashtable();

  /**
   * Creates a loader that logs to the framework's default logger.
   */
  public EEZPolicyLoader(boolean standalone) {
    ivStandalone = standalone;
    ivLogger = EEZPolicyLogger.getLogger();
  }

  /**
   * A null logger means the framework's default logger.
   */
  public EEZPolicyLoader(EEZLogger logger) {
    ivLogger = (logger == null) ? EEZPolicyLogger.getLogger() : logger;
  }

  /**
   * Prints (interactive) or logs every message collected for the policy loaded from this
   * location: first the errors found while loading, then those of the rule check. Interactive
   * output is the id and text, the explanation and the user action of each message. An unknown
   * location does nothing.
   */
  public void dumpErrorMessagesByName(String policyLocation, boolean interactive) {
    final String THISMETHOD = "dumpErrorMessagesByName";
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.entering(THISCLASS, THISMETHOD, new Object[] { policyLocation, Boolean.valueOf(interactive) });
    }
    EEZPolicy policy = (policyLocation == null) ? null : (EEZPolicy) ivPolicyTable.get(policyLocation);
    if (policy != null && policy.getPolicyInformation() != null) {
      EEZPolicyInfo info = policy.getPolicyInformation();
      dumpMessages(info.getPolicyErrors(), interactive);
      dumpMessages(info.getPolicyCheckerErrors(), interactive);
    }
    if (ivLogger.isLoggable(EEZLevel.FINER)) {
      ivLogger.exiting(THISCLASS, THISMETHOD);
    }
  }

  private void dumpMessages(ArrayList messages, boolean interactive) {
    if (messages == null) {
      return;
    }
    for (int i = 0; i < messages.size(); i++) {
      Object entry = messages.get(i);
      if (entry instanceof EEZMessage) {
        EEZMessage message = (EEZMessage) entry;
        if (interactive) {
          printMessage(message);
        }
        logMessage(message);
      } else if (entry != null) {
        if (interactive) {
          System.out.println();
          System.out.println(entry.toString());
        }
        ivLogger.severe(THISCLASS, "dumpErrorMessagesByName", entry.toString());
      }
    }
  }

  private void printMessage(EEZMessage message) {
    EEZMessageHandler labels = EEZPolicyLogger.getMsgHandler();
    System.out.println();
    System.out.print(message.getKey() + ":");
    System.out.println(" " + message.getText());
    System.out.print(labels.getEEZMessage("EEZP2011I", new String[0]).getText());
    System.out.println(" " + message.getExplanation());
    System.out.print(labels.getEEZMessage("EEZP2012I", new String[0]).getText());
    System.out.println(" " + message.getUserAction());
  }

  private void logMessage(EEZMessage message) {
    switch (message.getMessageType()) {
      case EEZMessageHandler.TYPE_INFO:
        ivLogger.info(THISCLASS, "dumpErrorMessagesByName", message);
        break;
      case EEZMessageHandler.TYPE_WARNING:
        ivLogger.warning(THISCLASS, "dumpErrorMessagesByName", message);
        break;
      default:
        ivLogger.severe(THISCLASS, "dumpErrorMessagesByName", message);
    }
  }
}
