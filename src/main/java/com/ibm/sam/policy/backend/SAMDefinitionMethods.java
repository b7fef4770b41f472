package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;

/**
 * This is an interface for implementing the definition part of the TSAMP-EEZ
 * automation.
 */
public interface SAMDefinitionMethods {
  public static final String cvCopyright = "\nLicensed Materials - Property of Example Corp.\n5724-M00, 5724-S92, 5698-B07\n\u00a9 Copyright Example Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

  /**
   * This is called when new resources should be created. The list may consist
   * of resources of any type-categories.
   * 
   * @param resources
   *          This is a list of resources
   * @return the errors that occurred while defining the resources
   */
  public SAMPolicyErrorList defineResources(EEZResourceList resources);

  /**
   * This is called when properties of resources are modified. The list may
   * consist of resources of any type.
   * 
   * @param resources
   *          This is a list of resources
   * @return the errors that occurred while modifying the resources
   */
  public SAMPolicyErrorList modifyResources(EEZResourceList resources);

  /**
   * This is called when resources should be deleted. The resources defined
   * here will be removed from the configuration model.
   * 
   * @param resources
   *          This is a list of resource keys
   * @return the errors that occurred while deleting the resources
   */
  public SAMPolicyErrorList deleteResources(EEZResourceKeyList resources);

  /**
   * This is called when the configuration of resources should be changed. The
   * list may consist of resources of any type.
   * 
   * @param resources
   *          This is a list of resources
   * @return the errors that occurred while changing the resources
   */
  public SAMPolicyErrorList changeResources(EEZResourceList resources);

}
