/*
 * Keeps one shared SAMFLAExtension in a static field, with synchronized methods to get it, rebuild
 * it or close it. The private constructor exists only to set that field.
 */
package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLogger;

import java.util.NoSuchElementException;

public class SAMFLAProvider {
  static final String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

  private static SAMFLAExtension instance;

  private static final String HOSTNAME = "localhost";

  /**
   * Constructor for SAMFLAProvider.
   */
  private SAMFLAProvider(String pRmiPort, EEZLogger ivLogger) throws EEZAdapterException, EEZApplicationException {

    // Its only effect is setting the static field. The extension is always built for the fixed
    // local host name and the logger; the port argument isn't passed on.
    instance = new SAMFLAExtension(HOSTNAME, ivLogger);
  }

  /**
   * Creates the extension on first use and returns the same one after that.
   */
  public static synchronized SAMFLAExtension getInstance(String pRmiPort, EEZLogger ivLogger)
      throws EEZAdapterException, EEZApplicationException {
    if (instance == null) {
      new SAMFLAProvider(pRmiPort, ivLogger);
      return instance;
    } else {
      return instance;
    }
  }

  /**
   * Always closes and drops any current extension first, so the caller gets a freshly built one.
   */
  public static synchronized SAMFLAExtension getNewInstance(String pRmiPort, EEZLogger ivLogger)
      throws EEZAdapterException, EEZApplicationException {
    if (instance != null) {
      try {
        // A NoSuchElementException from close is ignored, so the field is still cleared.
        instance.close();
      } catch (NoSuchElementException e) {
      }
      instance = null;
    }

    if (instance == null) {
      new SAMFLAProvider(pRmiPort, ivLogger);
      return instance;
    } else {
      return instance;
    }
  }

  /**
   * After this, the next getInstance builds a new extension.
   */
  public static synchronized void terminateInstance(String pRmiPort, EEZLogger ivLogger) {
    if (instance != null) {
      try {
        instance.close();
      } catch (NoSuchElementException e) {
      }
      instance = null;
    }
  }
}
