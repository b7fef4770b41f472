package com.ibm.eez.policy;

import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stand-in for the policy framework's SAX error handler: turns each parse or validation problem
 * into a message (document, line, column, text) in the policy's error list. An error or fatal
 * error clears the no-error flag; a fatal error is also thrown on, since parsing cannot go on.
 */
public class EEZPolicyErrorHandler implements ErrorHandler {

  private static final String THISCLASS = "EEZPolicyErrorHandler";

  private boolean ivStandalone;
  private EEZPolicy ivPolicy;
  private EEZLogger ivLogger;
  private boolean ivNoErrorOccured = true;

  public EEZPolicyErrorHandler(boolean standalone, EEZPolicy policy, EEZLogger logger) {
    ivStandalone = standalone;
    ivPolicy = policy;
    ivLogger = (logger == null) ? EEZPolicyLogger.getLogger() : logger;
  }

  public boolean isNoErrorOccured() {
    return ivNoErrorOccured;
  }

  public void warning(SAXParseException exception) throws SAXException {
    addMessage("EEZP2002W", "warning", exception);
  }

  public void error(SAXParseException exception) throws SAXException {
    ivNoErrorOccured = false;
    addMessage("EEZP2001E", "error", exception);
  }

  public void fatalError(SAXParseException exception) throws SAXException {
    ivNoErrorOccured = false;
    addMessage("EEZP2003E", "fatalError", exception);
    throw exception;
  }

  private void addMessage(String id, String method, SAXParseException exception) {
    EEZMessage message = EEZPolicyLogger.getMsgHandler().getEEZMessage(id, new String[] {
        exception.getSystemId(), String.valueOf(exception.getLineNumber()),
        String.valueOf(exception.getColumnNumber()), exception.getMessage() });
    if (ivLogger.isLoggable(EEZLevel.FINE)) {
      ivLogger.fine(THISCLASS, method, message.getKey() + ": " + message.getText());
    }
    if (ivPolicy != null) {
      ivPolicy.getPolicyInformation().getPolicyErrors().add(message);
    }
  }
}
