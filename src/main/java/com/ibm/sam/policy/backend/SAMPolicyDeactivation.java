package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZProperty;
import com.ibm.eez.sdk.EEZPropertyList;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.eezplugin.SAMActivePolicyState;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyControlInformation;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Handles the deactivation of policy by releasing all SA MP resources.
 * Instead of removing everything, all resources are looked at and the
 * harvested (system/cluster) resources are left in place.
 *
 */

public class SAMPolicyDeactivation
{
		static final String cvCopyright =
				"\nLicensed Materials - Property of Example Company" +
				"\n5724-M00, 5724-S92, 5698-B07" +
				"\n\u00A9 Copyright Example Company 2005, 2008. All Rights Reserved" +
				"\nUS Government Users Restricted Rights - Use, duplication, or disclosure" +
				"\nrestricted by GSA ADP Schedule Contract with Example Company.\n";
	 // class and instance variables
     private static String THISCLASS = "SAMPolicyActivation";

     private String ivPassword;

     private EEZLogger ivLogger;

     /**
      * One shared placeholder policy, handed both to SAMPolicyUtil and to the extension's activate
      * call in initMembers.
      */
     public static final SAMPolicy NULL_POLICY =
             new SAMPolicy (true);

     private SAMResourceQuery ivQuery;

     private SAMResourceModifier ivResourceModifier;

     private SAMFLAExtension ivExtension;

     private SAMPolicyUtil ivPolicyUtil;

	 private static final int STOP_LOOP = 100;
     

     static
     {
	 ArrayList extraNodes = new ArrayList ();
	 extraNodes.add (SAMOperationBackend.EMPTY_RESOURCE_GROUP);
     } 
     
     /**
      * ctor
      */
     public SAMPolicyDeactivation( String password )
     {
         String mn = "ctor";
         ivLogger = SAMPolicyLogger.getLogger ();
         if (ivLogger.isLoggable (EEZLevel.FINER))
             ivLogger.entering (THISCLASS, mn);
         ivPassword = password;
         // Only the password is kept here; the extension, modifier and query are built later by
         // initMembers when deactivate runs.
         ivPolicyUtil = new SAMPolicyUtil(NULL_POLICY);
         if (ivLogger.isLoggable (EEZLevel.FINER))
             ivLogger.exiting (THISCLASS, mn);
     }

     /**
      * Initialize instance variables.
      */
     private SAMPolicyError initMembers(String password)
     {
         String mn = "initMembers";
         if (ivLogger.isLoggable (EEZLevel.FINER))
             ivLogger.entering (THISCLASS, mn);
         SAMPolicyError returnError = null;
         try
         {
             // Returns null on success. On an EEZApplicationException it returns early, without
             // the exiting trace, and the caller then stops before touching any resource.
             ivExtension = SAMFLAProvider.getNewInstance(password, ivLogger);
             ivExtension.activate (NULL_POLICY);
             ivResourceModifier = ivExtension.getResourceModifier();
             ivQuery = new SAMResourceQuery (ivExtension);
         }
         catch (EEZApplicationException e)
         {
             returnError = new SAMPolicyError();
             returnError.setEEZMessage(e.getEEZMessage());
             return returnError;
         }
         if (ivLogger.isLoggable (EEZLevel.FINER))
             ivLogger.exiting (THISCLASS, mn);
         return returnError;
     }

	 /**
	  * Reset the resource to enable Setup policy to enter again
	  * 
	  * @return SAMPolicyError
	  */
     private SAMPolicyError resetCHARMControl()
		 {
		 	 
         String mn = "resetCHARMControl";
         
         SAMPolicyError returnError = null;
         
         if (ivLogger.isLoggable (EEZLevel.FINER))
             ivLogger.entering (THISCLASS, mn);

         // Rewrites the control resource of the automation domain with the values below, passed as
         // strings: retry count 3, restart timeout 5, timeout 60.
         SAMPolicyControlInformation oldScampCtrlRes = 
        	 new SAMPolicyControlInformation(ivPolicyUtil.getAutomationDomainName());
          
         oldScampCtrlRes.setRetryCount(new Integer(3).toString());
         oldScampCtrlRes.setResourceRestartTimeout(new Integer(5).toString());
         oldScampCtrlRes.setTimeout(new Integer(60).toString());
         
         EEZResourceList resList = new EEZResourceList();
         resList.add(oldScampCtrlRes);
        
         SAMPolicyErrorList errorList = ivExtension.modifyResources(resList);
         if (!errorList.isEmpty())
	     {
	         // Only the first error is reported; any later errors from the same modify call are
	         // dropped.
	         returnError = (SAMPolicyError)errorList.getPolicyErrors().get(0);
	     }
         
         if (ivLogger.isLoggable (EEZLevel.FINER))
             ivLogger.exiting(THISCLASS, mn,  returnError);
         return returnError;        
		 }
     
     /*
      * Calls the methods to deactivate policy.
      * Trys to get the deactivation in the right order,
      * to keep errors to a minimum.
      * First: Reset the RM so that policies can be used again
      * Second: Put all resource groups offline
      * Third: Delete all fixed resources
      * Fourth: Delete the resource groups
      * Fifth: Delete all remaining resources
      * Sixth: Handle the excluded nodes
      * 
      * @see SAMResourceQuery
      */
     public SAMPolicyErrorList deactivate( )
     {
     	 // Order matters. Groups must be offline before their members are deleted, and groups are
     	 // deleted before the final sweep. A failed init returns at once; a timeout in step 2
     	 // returns before any deletion.
     	 EEZMessageHandler msgHandler;
     	 EEZMessage message;
     	 
         String mn = "deactivate";
         SAMPolicyErrorList returnError = new SAMPolicyErrorList();

         trace(mn,"0. Samctrl reset");
         
         //instance vars 
         returnError.addPolicyError(initMembers(ivPassword));
         // initMembers returns null on success, and addPolicyError ignores null, so the list is
         // empty exactly when setup worked.
         if (!returnError.isEmpty ())
	     {
	         return returnError;
	     }
         
         //reset the resource
         returnError.addPolicyError(resetCHARMControl());

         //wait to make sure the the policy is released
         SAMFLAExtension.wait(1000);
         
         //wait again
         SAMFLAExtension.wait(1000);
         
         trace(mn, "0. finished");
         
		 try
		 {	
		 
	         /* Groups are set offline first, then the fixed resources are
	          * deleted, then the groups (that is why the group keys list
	          * is kept), and finally all remaining resources.
	          */
		 	 
	         EEZResourceList allResources;
	
	         
	         // list with all the resource group key instances
	         // aqcuired from the allResources list
	         EEZResourceKeyList resGroupKeyList = new EEZResourceKeyList();
	         
	         // holds the keys of all the real resource groups
	         EEZResourceKeyList failList = new EEZResourceKeyList();
	         
	         //holds the list of all the online resources.
	         EEZResourceKeyList onlineList = new EEZResourceKeyList();
	         
	         // step 1
				trace(mn, "1. Setting groups offline");
	         
	         //executes the query method and returns the list 
	         //of all resource groups
	         allResources = ivQuery.getAllResourceGroups();
	         // resGroupKeyList gets every non-harvested entry of this query, not only
	         // IBM.ResourceGroup entries. Only IBM.ResourceGroup entries are put offline and
	         // watched in step 2.
	         for (int i = 0; i < allResources.size(); ++i)
	         {
	             EEZResource r = (EEZResource)allResources.get(i);
	             EEZResourceKey key = r.resourceKey();
	             if (!harvestedResource(r))
	             {
	                 // pick out resources that we care about
	                 resGroupKeyList.add (key);
	             }
	             if (r.getResourceClass().equals("IBM.ResourceGroup"))
							{
			    	 //adds the group key to a list that
			    	 //can be used to check the status of the group
								onlineList.add(key);
								failList.add(key);
								
								//change the nominal state of the group
								SAMResourceModifier modifier = ivExtension.getResourceModifier();
								// Nominal state 1 is the value this step uses to take the group
								// offline; each failure is collected and the loop carries on.
								returnError.addPolicyError(
										modifier.setResourceGroupNominalState(r, 1));
							}
		     }
		     trace(mn, "1. finished");
		     
		     /*
		      * A while loop is used to wait until all
		      * the resource groups are in the offline state.
		      * 
		      * The onlineList list is used to check
		      * each individual resource Group, if it 
		      * is Offline, Unknown, or not applicable, the 
		      * Resource group is taken out of the online
		      * list; the loop ends when the list is empty
		      * or after STOP_LOOP rounds.
		      */
		     boolean offline = false;
		     trace(mn, "2. Waiting for offline state");
		     trace(mn, "online Group Keys: " + onlineList);
		     // The counter is decremented before the check, so it goes below zero only in round
		     // 101. That round still enumerates and waits, giving roughly 101 seconds at most.
		     int stopLoop = STOP_LOOP;
		     while( !offline ) {
				 --stopLoop;
		     	 if (stopLoop < 0) offline = true;
		     	 // Even when the list is already empty, one more enumeration and one-second wait
		     	 // happen before the loop exits.
		     	 if ( onlineList.isEmpty() ) 
			     	 	offline = true;
					 EEZResourceList onlineGroups = ivExtension.enumerateResources(onlineList);
					 for (int i = 0; i < onlineGroups.size(); ++i) {
					 		EEZResource resObj = (EEZResource)onlineGroups.get(i);
					 		trace(mn, i+".Name: "+resObj.getResourceName()+ " Observed: "+resObj.getObservedState()+
					 					" Operational: "+resObj.getOperationalState()[0]);
					 		// Unknown, NotApplicable and Offline all count as settled. Any other
					 		// observed state keeps the group in the list for the next round.
					 		if ( resObj.getObservedState().equals("Unknown")) {
					 			EEZResourceKey key = resObj.resourceKey();
								onlineList.remove(key);
								trace(mn, "Removed: "+key.getResourceName());
					 		}
					 		if ( resObj.getObservedState().equals("NotApplicable")) {
					 			EEZResourceKey key = resObj.resourceKey();
								onlineList.remove(key);
								trace(mn, "Removed: "+key.getResourceName());
					 		}
					 		if ( resObj.getObservedState().equals("Offline")) {
					 			EEZResourceKey key = resObj.resourceKey();
								onlineList.remove(key);
								trace(mn, "Removed: "+key.getResourceName());
					 		}
					 		if ( onlineList.isEmpty() ) offline = true; 
					 } //for
					 SAMFLAExtension.wait(1000);		     
		     } // while
		     
		     // A negative counter means the round limit was reached, even if the last round also
		     // emptied the list. Returning here skips the active-state reset, as nothing was
		     // deleted, but terminates the extension as the end of the method does.
		     if ( stopLoop < 0 ) {
		     	 //need to abort in a big way
		     	 SAMPolicyError e = new SAMPolicyError();
				 msgHandler = SAMPolicyLogger.getMsgHandler();
				 String[] args = new String[3];
				 args[2] = "Resource stuck online";
				 args[0] = THISCLASS;
				 args[1] = mn;
				 message = msgHandler.getEEZMessage("SAMP0510W", args);
				 e.setEEZMessage(message);
		     	 returnError.addPolicyError(e);
				SAMFLAProvider.terminateInstance (null, ivLogger);
				return returnError;
		     }
		     trace(mn, "2. finished");
		     
				// step 3
				allResources = ivQuery.getAllFixedResources();
				// Reused in step 5 after being cleared, so step 5 starts from an empty list.
				EEZResourceKeyList list = new EEZResourceKeyList();
				trace(mn, "3. Deleting fixed resources");
				for (int i = 0; i < allResources.size(); ++i)
				{
					EEZResource r = (EEZResource)allResources.get(i);
					String resourceType = r.getResourceType();

					// Other resource types are left alone, and harvested resources are filtered
					// out even when their type matches.
					if (resourceType.equals("typeResource") || resourceType.equals("typeResourceGroup"))
						// only resources and resource groups are deleted
					{
						EEZResourceKey key = r.resourceKey();
						boolean isExtra = harvestedResource(r);
						if (!isExtra)
						{
							list.add(key);
						}
					}
				}
				
				returnError.addPolicyErrors(ivExtension.deleteResources(list));
		        trace(mn, "3. finished");
		        list.clear();
		        //wait to make sure the delete finishs
		        SAMFLAExtension.wait(1000);
		        
		        // step 4 -- Delete Resource Groups
		        trace(mn, "4. removing groups");
		        // These keys were collected in step 1, before the groups were put offline.
		        returnError.addPolicyErrors(ivExtension.deleteResources(resGroupKeyList));
		        trace(mn, "4. finished");
		        resGroupKeyList.clear();
		        //wait to make sure the delete finishs
		        SAMFLAExtension.wait(1000);

		        // step 5 Get all other resources
		        allResources = ivQuery.getAllResources ();
		        
		        trace(mn, "5. Deleting the rest");
		        
		        for (int i = 0; i < allResources.size(); ++i)
		        {
		            EEZResource r = (EEZResource)allResources.get(i);
					String resourceType = r.getResourceType();

					if (resourceType.equals("typeResource") || resourceType.equals("typeResourceGroup"))
					{
						EEZResourceKey key = r.resourceKey();
						boolean isExtra = harvestedResource(r);
						if (!isExtra)
						{
							list.add(key);
						}
					}
		        }
		        
		        //execute deletion of SA MP Fla resources
		        returnError.addPolicyErrors (ivExtension.deleteResources (list));		        
				trace(mn, "5. finished");
				
		        list.clear();
		        
				SAMFLAExtension.wait(1000);
	
		        
		        trace(mn, "6. Exclude Nodes");
		        
		        // step 6 Deal with excluded nodes
		        returnError.addPolicyError
		        	(ivResourceModifier.handleExcludedNodes(new Vector(0)));
		        
		        trace(mn, "6. finished");
		   
				}
				catch (Exception e)
				{
		         // something unexpected
		     	SAMPolicyError returnSAMError = new SAMPolicyError();
		        // Any exception from steps 1 to 6 becomes a SAMP0510W entry with the exception
		        // text. Processing then continues with the state reset and termination below.
		        ivLogger.exception (THISCLASS, mn, e);
		        msgHandler = SAMPolicyLogger.getMsgHandler();
		        String[] args = new String[3];
		        args[0] = THISCLASS;
		        args[1] = mn;
		        args[2] = e.toString();
		        message = msgHandler.getEEZMessage("SAMP0510W", args);
		        returnSAMError.setEEZMessage(message);
		        returnError.addPolicyError(returnSAMError);
				}
				
         try
         {
             SAMActivePolicyState state = new SAMActivePolicyState (ivExtension.getRMCClient());
             // A failure here is recorded as SAMP0073E and does not prevent terminateInstance from
             // running.
             state.setActiveState("", 0L);
         }
         catch (Exception e)
         {
             if (ivLogger.isLoggable(EEZLevel.FINE))
                 ivLogger.fine (THISCLASS, mn, "set deactivation state failed");
             msgHandler = SAMPolicyLogger.getMsgHandler();
             message = msgHandler.getEEZMessage("SAMP0073E",
                     new String[]{e.getMessage ()});
             SAMPolicyError policyError = new SAMPolicyError();
             policyError.setEEZMessage(message);
             returnError.addPolicyError(policyError);
         }

         // finished change to SA MP control -- instance variables can be reset
         SAMFLAProvider.terminateInstance (null, ivLogger);

         if (ivLogger.isLoggable (EEZLevel.FINER))
            ivLogger.exiting (THISCLASS, mn, returnError);
         return returnError;
     }
     	 
	 /**
	  * Determine whether a given resource is one of the global resources 
	  * (Harvested) that we should not delete. These resources belong more to
	  * the system/cluster that to SA MP.
	  * 
	  * @param resource the resource in question
	  * 
	  * @return true if resource is harvested resource
	  */
	 private boolean harvestedResource (EEZResource resource)
	 {
		 // A resource with no class is not treated as harvested, so the deletion steps include it.
		 String className = resource.getResourceClass ();
		 if (className == null) return false;
		 // Network interfaces, peer nodes and tie breakers are always kept, whatever their
		 // properties.
		 if (className.equals ("IBM.NetworkInterface"))
			 return true;
		 if ( className.equals ("IBM.PeerNode") )
			return true;
		 if ( className.equals ("IBM.TieBreaker") )
		 	return true;

		 if (className.equals ("IBM.AgFileSystem"))
		 {
		     EEZPropertyList properties = resource.getProperties ();
		     if (properties != null)
		     {
		         EEZProperty property = properties.getProperty ("UserControl");
		         if (property != null)
		         {
		             String value = property.getValue ();
		             if (value != null)
		             {
		                 // Case-sensitive; only the exact value "No" keeps the file system.
		                 if (value.equals ("No"))
		                     return true;
		                 else
		                     return false;
		             }
		         }
		     }
		 }
		 return false;
		 
		 /* better error handling would be warranted here,
		         for example a null property value or the absence
		            of a required property, will silently lead to the
		            resource being deleted!! */
	 }

	 /**
	  * Helper method for logging.
	  */
	 void log (String mn, String message)
	 {
	     // Logs at fine level when FINER is enabled. Console output is controlled by VERBOSE,
	     // whereas trace uses TRACE.
	     if (ivLogger.isLoggable (EEZLevel.FINER))
	         ivLogger.fine (THISCLASS, mn, message);
	     if (SAMOperationBackend.VERBOSE)
	         System.out.println(THISCLASS + "." + mn + " : " + message);
	 }

	 private void trace (String mn, String message)
	 {
	     if (ivLogger.isLoggable (EEZLevel.FINER))
	         ivLogger.fine (THISCLASS, mn, message);
	     
	     if (SAMOperationBackend.TRACE)
	         System.out.println(THISCLASS + "." + mn + " : " + message);
	 }
	 
}
