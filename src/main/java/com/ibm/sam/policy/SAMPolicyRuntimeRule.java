/*
 * Checks a SAMPolicy against the live automation domain, which it reaches through a
 * SAMOperationBackend built from the stored password. evaluate first compares the domain name and
 * checks each resource reference. It then collects node names: those that only need to exist come
 * from control information, resource groups and tie breakers, and those that must be online come
 * from resources and constituent resources. Each distinct node is then queried on the backend.
 * Every failed check appends an EEZMessage to an instance error list that getErrorList exposes and
 * sets the result to false, while a backend exception ends the remaining checks with one message.
 */
package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.policy.EEZPolicyRule;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.backend.SAMOperationBackend;
import com.ibm.sam.policy.resources.SAMPolicyConstituentResource;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyIBMTieBreaker;
import com.ibm.sam.policy.resources.SAMPolicyNodeInfo;
import com.ibm.sam.policy.resources.SAMPolicyResource;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Callers run evaluate and then read getErrorList to learn why a policy was rejected.
 */
public class SAMPolicyRuntimeRule implements EEZPolicyRule
{
    static final String cvCopyright =
        "\n" +
        "Licensed Materials - Property of Acme Systems\n" +
        "5724-M00, 5724-S92, 5698-B07\n" +
        "\u00A9 Copyright Acme Systems 2005, 2008. " +
        "All Rights Reserved\n" +
        "US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with Acme Systems.\n";

  /**
   * Takes the text after the last '.' of the class name, giving "SAMPolicyRuntimeRule", which
   * serves as the source tag in every logger call here.
   */
  private static String THISCLASS = SAMPolicyRuntimeRule.class.getName().substring(
      SAMPolicyRuntimeRule.class.getName().lastIndexOf('.')+1);

  private EEZLogger ivLogger;
  /**
   * Only used to build a new backend on each evaluate call.
   */
  String ivPassword;
  /**
   * Grows across evaluate calls and is never cleared here, so one instance reused for several
   * policies keeps earlier messages too.
   */
  private ArrayList ivErrorList = new ArrayList();

  /**
   * The logger is resolved first because the FINER entry and exit tracing below calls it, and a
   * null argument falls back to the SAMPolicyLogger default.
   */
  public SAMPolicyRuntimeRule(String password, EEZLogger logger)
  {
    String THISMETHOD = "Constructor";

    if (logger == null)
    {
      // No logger is passed, retrieving a default logger
      ivLogger = SAMPolicyLogger.getLogger();
    }
    else ivLogger = logger;

    if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering(THISCLASS, THISMETHOD);

    ivPassword = password;

    if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting(THISCLASS, THISMETHOD);
  }

  /**
   * The cast means any EEZPolicy other than a SAMPolicy throws ClassCastException. The result
   * stays true only if no check below appends an error message.
   */
  public boolean evaluate(EEZPolicy policy)
  {
    String THISMETHOD = "evaluate";

    SAMPolicy myPolicy = (SAMPolicy)policy;
    boolean returnValue = true;

    // Created outside the try block, so only the backend calls inside it are covered by the two
    // catch clauses.
    SAMOperationBackend backend = new SAMOperationBackend(ivPassword);

    if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering(THISCLASS, THISMETHOD);

 // Check the EEZPolicyParameter section of the SAMPolicy
    EEZPolicyInfo info = myPolicy.getPolicyInformation();
    String domainName = info.getAutomationDomainName();
    String actualDomainName = "";
    try
    {
      // This is the first remote call, and if it throws, all later checks are skipped and only
      // SAMP0037E is recorded.
      actualDomainName = backend.getDomainName();

      // The comparison is case-sensitive, and a mismatch is recorded without stopping the
      // remaining checks.
      if (!domainName.equals(actualDomainName))
      {
        // The message arguments are the attribute name, the value from the policy and the value
        // reported by the backend.
        EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0028E",
                      new String[] {"AutomationDomainName", domainName, actualDomainName});
        ivErrorList.add(message);
        if (ivLogger.isLoggable(EEZLevel.FINE)) ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
        returnValue = false;
      }

// Check the EEZPolicyResourceReference(s) section of the SAMPolicy
      ArrayList referenceList = myPolicy.getResourceReferenceList();
      Iterator referenceIterator = referenceList.iterator();
      while (referenceIterator.hasNext())
      {
        EEZPolicyResourceReference currentReference = (EEZPolicyResourceReference)referenceIterator.next();

        boolean valid = true;
        valid = backend.isResourceReferenceValid(currentReference);
        if (!valid)
        {
          EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0025E",
                        new String[] {"ResourceReference", currentReference.getResourceName()});
          ivErrorList.add(message);
          if (ivLogger.isLoggable(EEZLevel.FINE)) ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
          returnValue = false;
        }
            
        // Now check the reference class to make sure it is not an SA internal class
        String currentClass = currentReference.getReferencedResourceKey().getResourceClass();
        // The reference class is matched exactly and case-sensitively against three names, so one
        // reference can produce both SAMP0025E and SAMP0042E.
        if (currentClass.equals("IBM.Application")    ||
            currentClass.equals("IBM.ServiceIP")      ||
            currentClass.equals("IBM.Test")) 
        {
          EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0042E",
                        new String[] {"ResourceReference", currentReference.getResourceName(), "Class"});
          ivErrorList.add(message);
          if (ivLogger.isLoggable(EEZLevel.FINE)) ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
          returnValue = false;
        }
      }

      // The sets remove duplicate node names so each node is queried once per kind of check. For
      // example, node "n1" excluded in the control information and in two resource groups leads to
      // a single isNodeValid call. Excluded and tie-breaker nodes only have to exist, while nodes
      // hosting resources have to be online.
      HashSet nodesListExist = new HashSet();
      HashSet nodesListOnline = new HashSet();
      
// Check the nodes in the SAMPolicyControlInformation section of the SAMPolicy
      SAMPolicyControlInformation controlInfo = myPolicy.getControlInformation();
      if (controlInfo != null)
      {
        Vector excludedNodes = controlInfo.getExcludedNodes();
        if (excludedNodes != null)
        {
          Iterator excludedNodesIter =  excludedNodes.iterator();
          while (excludedNodesIter.hasNext())
          {
            String excludedNode = (String)excludedNodesIter.next();
            nodesListExist.add(excludedNode);
          }
        }
      }
      
// Check nodes in the SAMPolicyResourceGroup(s) section of the SAMPolicy
      ArrayList resourceGroupList = myPolicy.getResourceGroupList();
      Iterator resourceGroupIterator = resourceGroupList.iterator();
      while (resourceGroupIterator.hasNext())
      {
        SAMPolicyResourceGroup currentResourceGroup = (SAMPolicyResourceGroup)resourceGroupIterator.next();
        Vector excludedNodes = currentResourceGroup.getExcludedNodes();
        if (excludedNodes != null)
        {
          Iterator excludedNodesIter =  excludedNodes.iterator();
          while (excludedNodesIter.hasNext())
          {
            String excludedNode = (String)excludedNodesIter.next();
            nodesListExist.add(excludedNode);
          }
        }
        
        // Now check the AllowedNode
        String allowedNode = currentResourceGroup.getAllowedNode();
        // An allowed node of "All", in any letter case, skips the check entirely.
        if (allowedNode != null && 
          !allowedNode.equalsIgnoreCase("All"))
        {          
          boolean nodeExists = true;
          nodeExists = backend.isNodeValid(allowedNode);
          if (!nodeExists)
          {
            // Check if there is an equivalency by that name
            boolean equivalencyDoesExist = false;
            // Equivalencies are searched only after the backend reports no node by that name, and
            // the loop stops at the first case-sensitive name match, so SAMP0033E means neither a
            // node nor an equivalency matched.
            ArrayList equivalencyList = myPolicy.getEquivalencyList();
            Iterator equivalencyIterator = equivalencyList.iterator();
            while (equivalencyIterator.hasNext())
            {
              SAMPolicyEquivalency currentEquivalency = (SAMPolicyEquivalency)equivalencyIterator.next();
              String currentEquivalencyName = currentEquivalency.getResourceName();
              if (allowedNode.equals(currentEquivalencyName))
              {
                equivalencyDoesExist = true;
                break;
              }
            }
            
            if (!equivalencyDoesExist)
            {
              EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0033E",
                        new String[] {"AllowedNode", allowedNode});
              ivErrorList.add(message);
              if (ivLogger.isLoggable(EEZLevel.FINE)) ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
              returnValue = false;
            }
          }
        }
      }
      
// Check nodes in the SAMPolicyResouce(s) section of the SAMPolicy
      ArrayList resourceList = myPolicy.getResourceList();
      Iterator resourceIterator = resourceList.iterator();
      // Nodes that carry resources go into the online set rather than the existence set.
      while (resourceIterator.hasNext())
      {
        SAMPolicyResource currentResource = (SAMPolicyResource)resourceIterator.next();
        String currentNodeName = currentResource.getNodeName();        
        nodesListOnline.add(currentNodeName);
      }

// Check nodes in the SAMPolicyConstituentResource(s) section of the SAMPolicy
      ArrayList constituentResourceList = myPolicy.getConstituentResourceList();
      Iterator constituentResourceIterator = constituentResourceList.iterator();
      while (constituentResourceIterator.hasNext())
      {
        SAMPolicyConstituentResource currentConstituentResource =
          (SAMPolicyConstituentResource)constituentResourceIterator.next();
        String currentNodeName = currentConstituentResource.getNodeName();
        
        nodesListOnline.add(currentNodeName);
      }
      
// Check nodes in the SAMPolicyIBMTieBreaker.SAMPolicyNodeInfo section of the SAMPolicy
      ArrayList tieBreakerList = myPolicy.getIBMTieBreakerList();
      Iterator tieBreakerIterator = tieBreakerList.iterator();
      while (tieBreakerIterator.hasNext())
      {
        SAMPolicyIBMTieBreaker currentTieBreaker = (SAMPolicyIBMTieBreaker)tieBreakerIterator.next();
        Vector currentNodeInfoList = currentTieBreaker.getNodeInfoList();
        if (currentNodeInfoList != null && !currentNodeInfoList.isEmpty())
        {
          Iterator nodeInfoIterator = currentNodeInfoList.iterator();
          while (nodeInfoIterator.hasNext())
          {
            SAMPolicyNodeInfo currentNodeInfo =
              (SAMPolicyNodeInfo)nodeInfoIterator.next();
            String currentNodeName = currentNodeInfo.getNode();
            
            // Tie-breaker entries without a node name are skipped rather than added to the set.
            if (currentNodeName != null)
              nodesListExist.add(currentNodeName);
          }
        }
      }

// Now process the list of nodes that must exist
      Iterator existsIterator = nodesListExist.iterator();
      while (existsIterator.hasNext())
      {
        String currentNode = (String)existsIterator.next();

        boolean exists = true;
        exists = backend.isNodeValid(currentNode);
        if (!exists)
        {
          EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0026E",
                        new String[] {currentNode});
          ivErrorList.add(message);
          if (ivLogger.isLoggable(EEZLevel.FINE)) ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
          returnValue = false;
        }
      }

// Now process the list of node that must be online
      Iterator onlineIterator = nodesListOnline.iterator();
      while (onlineIterator.hasNext())
      {
        String currentNode = (String)onlineIterator.next();

        boolean online = true;
        online = backend.isNodeOnline(currentNode);
        if (!online)
        {
          EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0027E",
                        new String[] {currentNode});
          ivErrorList.add(message);
          if (ivLogger.isLoggable(EEZLevel.FINE)) ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
          returnValue = false;
        }
      }
    }
    catch (RemoteException e)
    {
      if (ivLogger.isLoggable(EEZLevel.FINEST)) ivLogger.exception(THISCLASS, THISMETHOD, e);
      EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0037E",
                          new String[] {e.toString()});
      ivErrorList.add(message);
      if (ivLogger.isLoggable(EEZLevel.FINE)) ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
      returnValue = false;
    }
    catch (EEZApplicationException e)
    {
      if (ivLogger.isLoggable(EEZLevel.FINEST)) ivLogger.exception(THISCLASS, THISMETHOD, e);
      EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0037E",
                          new String[] {e.toString()});
      ivErrorList.add(message);
      if (ivLogger.isLoggable(EEZLevel.FINE)) ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
      returnValue = false;
    }    

    // The boolean result is logged on exit so a trace shows the verdict next to the FINE messages
    // for each error.
    if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting(THISCLASS, THISMETHOD, Boolean.valueOf(returnValue));

    return returnValue;
  }

  /**
   * Returns the live list rather than a copy, so changes made by callers affect later evaluate
   * results seen through this instance.
   */
  public ArrayList getErrorList() 
  { return ivErrorList; } 
}
