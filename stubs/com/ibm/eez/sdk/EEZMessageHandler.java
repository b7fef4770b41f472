package com.ibm.eez.sdk;

import com.ibm.eez.sdk.exceptions.EEZApplicationException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the automation framework's message handler: reads a message catalog (a properties
 * resource bundle with lines ID=text, ID.explanation=text and ID.useraction=text) and builds
 * messages from it, the inserts put in with java.text.MessageFormat. Without the catalog, or for an
 * unknown id, the message gets a generic text that still shows the inserts.
 */
public class EEZMessageHandler {

  public static final int TYPE_INFO = 1;
  public static final int TYPE_ERROR = 2;
  public static final int TYPE_WARNING = 3;

  private static Hashtable cvHandlers = new Hashtable();

  private String ivBundleName;
  private ResourceBundle ivBundle;

  protected EEZMessageHandler(String bundleName, ResourceBundle bundle) {
    ivBundleName = bundleName;
    ivBundle = bundle;
  }

  /**
   * Returns the handler for the catalog packageName.bundleName. The third value is not used.
   */
  public static synchronized EEZMessageHandler getInstance(String bundleName, String packageName,
      String unused) throws EEZApplicationException {
    String fullName = bundleName;
    if (packageName != null && packageName.length() > 0) {
      fullName = packageName + "." + bundleName;
    }
    EEZMessageHandler handler = (EEZMessageHandler) cvHandlers.get(fullName);
    if (handler == null) {
      ResourceBundle bundle = null;
      try {
        bundle = ResourceBundle.getBundle(fullName);
      } catch (MissingResourceException e) {
        bundle = null;
      }
      handler = new EEZMessageHandler(fullName, bundle);
      cvHandlers.put(fullName, handler);
    }
    return handler;
  }

  public EEZMessage getEEZMessage(String key, String[] inserts) {
    String pattern = getString(key);
    String text;
    if (pattern == null) {
      StringBuffer sb = new StringBuffer("No text for this message in catalog ");
      sb.append(ivBundleName).append('.');
      if (inserts != null && inserts.length > 0) {
        sb.append(" Inserts:");
        for (int i = 0; i < inserts.length; i++) {
          sb.append(' ').append(inserts[i]);
        }
      }
      text = sb.toString();
    } else {
      text = format(pattern, inserts);
    }
    String explanation = getString(key + ".explanation");
    String userAction = getString(key + ".useraction");
    return new EEZMessage(key, text, explanation == null ? "" : format(explanation, inserts),
        userAction == null ? "" : format(userAction, inserts), getType(key));
  }

  private String getString(String key) {
    if (ivBundle == null || key == null) {
      return null;
    }
    try {
      return ivBundle.getString(key);
    } catch (MissingResourceException e) {
      return null;
    }
  }

  private static String format(String pattern, String[] inserts) {
    Object[] args = (inserts == null) ? new Object[0] : (Object[]) inserts;
    try {
      return MessageFormat.format(pattern, args);
    } catch (IllegalArgumentException e) {
      return pattern;
    }
  }

  /**
   * The type follows the last letter of the id: I information, W warning, anything else error.
   */
  private static int getType(String key) {
    if (key == null || key.length() == 0) {
      return TYPE_ERROR;
    }
    char last = key.charAt(key.length() - 1);
    if (last == 'I') {
      return TYPE_INFO;
    }
    if (last == 'W') {
      return TYPE_WARNING;
    }
    return TYPE_ERROR;
  }
}
