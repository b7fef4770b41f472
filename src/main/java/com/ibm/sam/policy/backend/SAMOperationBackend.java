package com.ibm.sam.policy.backend;

import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.SAMPolicy;
import com.ibm.sam.policy.SAMPolicyLogger;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;

import java.rmi.RemoteException;

 /** Back-end for policy activation, deactivation, update, removal and save,
  * <br>and for queries against the current system topology.
  * */
 
 public class SAMOperationBackend {
     static final String cvCopyright =
         "\nLicensed Materials - Property of IBM\n" +
         "5724-M00, 5724-S92, 5698-B07\n" +
         "\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
         "US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
         "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

     /**  This string is used in the logging mechanism */
     private static String THISCLASS = "SAMOperationBackend";
     
     /** The reference to the logging mechanism */
     private EEZLogger ivLogger = null;
     
	 /**
	  * One group shared by every instance, created when the class loads, rather than a new group
	  * built per use.
	  */
	 public static final SAMPolicyResourceGroup EMPTY_RESOURCE_GROUP = new SAMPolicyResourceGroup("dummy_domain","dummy");

	 /** If the field TRACE is set <i>true</i> the back-end writes
	  * trace information to the console.
	  */
	 protected static boolean TRACE = false;
	 
	 /** If the field VERBOSE is set <i>true</i> the back-end writes
	  * information log messages to the console.
	  */
	 protected static boolean VERBOSE = false;
	
	 
	 // //////////////////////////////////////////
	 //           internal data fields
	 // //////////////////////////////////////////
	 
	 /** The password of the current user */
	 private String ivPassword;
	 
	 /**
	  * Holds the result of the most recent operation only; each operation replaces it, and it
	  * stays null until the first one runs.
	  */
	 private SAMPolicyErrorList ivReturnErrorList = null;

	 // //////////////////////////////////////////
	 //                Methods...
	 // //////////////////////////////////////////
	 
	 /** Constructor */	
     public SAMOperationBackend(String password) {
         String THISMETHOD = "ctor";
         // The logger must be set before the first isLoggable call below, or the constructor would
         // fail on a null logger.
         this.ivLogger = SAMPolicyLogger.getLogger();
         this.ivPassword = password;

		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD);

         this.ivPassword = password;
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.exiting(THISCLASS, THISMETHOD);
     }

     /** Terminates the connection of the FLA provider instance.
      */
     public void terminateConnection() {
         String THISMETHOD = "terminateConnection";

		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD);
         
         // Ends the provider instance for this password; the query methods below obtain it again
         // through getInstance.
         SAMFLAProvider.terminateInstance(ivPassword,ivLogger);
                   
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.exiting(THISCLASS, THISMETHOD);
     }

     /** This method tries do activate the passed policy.
      * <br>It deactivates the old policy first and then uses the SAMPolicyActivation instance to activate the policy.
      * <br>The resulting error list is available through getReturnErrorList().
      * @param policy The policy to activate
      */
     public void activatePolicy(SAMPolicy policy) {
         String THISMETHOD = "activatePolicy";
         SAMPolicyErrorList retList = new SAMPolicyErrorList();

		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD, new Object[] {});
		 
		 log(THISMETHOD, "Deactivating old policy ...");
		 
		 SAMPolicyDeactivation deactivation = new SAMPolicyDeactivation(ivPassword);
		 // The deactivation result is stored before it is checked, so after an early return
		 // getReturnErrorList tells the caller why the new policy was not activated.
		 retList = deactivation.deactivate();

		 ivReturnErrorList = retList;
		 
		 // Any deactivation error stops here, and the new policy is never activated.
		 if (!ivReturnErrorList.isEmpty()) {
			 
			 if (ivLogger.isLoggable(EEZLevel.FINER))
				 ivLogger.exiting(THISCLASS, THISMETHOD, retList);
		 
			 return;
		 } 
		 
		 try {
			 // Waits one second between deactivation and activation; an interrupt only cuts the
			 // wait short, and activation still proceeds.
			 Thread.sleep(1 * 1000);
		 } catch (InterruptedException e) {
			 e.printStackTrace();
		 }
		 
		 log(THISMETHOD, "Activating new policy ...");

		 SAMPolicyActivation activation = new SAMPolicyActivation(policy,ivPassword);
		 
		 // Replaces the deactivation list, which is known to be empty at this point, so no error
		 // is lost.
		 retList = activation.activate();
		 
		 ivReturnErrorList = retList;
         
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD, retList);
         
         return;
     }

     /** Creates the resources of createList and then changes the resources of changeList.
	  * @param policy
      * @param changeList
      * @param createList
      */
     public void updatePolicy(SAMPolicy policy, EEZResourceList changeList,
                              EEZResourceList createList) {
    	 

         String THISMETHOD = "updatePolicy";
         SAMPolicyErrorList retList = new SAMPolicyErrorList();

		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD, new Object[]{createList,changeList});
		 
		 log(THISMETHOD, "Creating resources ...");
		 
		 SAMPolicyUpdate updater = new SAMPolicyUpdate(policy,ivPassword);
		 
		 // Creation runs first; if it reports any error, the changes are skipped and the list
		 // holds only creation errors.
		 retList = updater.create(createList);

		 ivReturnErrorList = retList;
		 
		 if (!ivReturnErrorList.isEmpty()) {
			 
			 if (ivLogger.isLoggable(EEZLevel.FINER))
				 ivLogger.exiting(THISCLASS, THISMETHOD, retList);

			 return;
		 }

		 log(THISMETHOD, "Changing resources ...");
		 
		 // The creation list was empty when this runs, so replacing it loses nothing.
		 retList = updater.change(changeList);
		 ivReturnErrorList = retList;
		 
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD, retList);
		 
         return;
     }

     /** Do the removal of selected resources from the current system topology
      * @param policy The current loaded or edited policy which is supplemented with the selection of resources to remove
      * @param removeList The selected resources to remove from current system topology
      */
     public void remove(SAMPolicy policy,EEZResourceList removeList) {
         // Entry and exit traces appear under this name, not the method name.
         String THISMETHOD = "removePolicy";
         SAMPolicyErrorList retList = new SAMPolicyErrorList();

		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD,new Object[]{removeList});
		 
		 log(THISMETHOD, "Removing resources ...");

		 // ask to remove the selected resources from the passed policy
		 SAMPolicyRemove remover = new SAMPolicyRemove(policy,ivPassword);
		 // Errors go to ivReturnErrorList rather than being thrown, as with the other operations.
		 retList = remover.remove(removeList);
		 
		 ivReturnErrorList = retList;
		 
         if (ivLogger.isLoggable(EEZLevel.FINER))
        	 ivLogger.exiting(THISCLASS, THISMETHOD, retList);

         return;
     }

     /** This method de-activates a current online policy and all resources.
      */
     public void deactivatePolicy() {
         String THISMETHOD = "deactivatePolicy";
         SAMPolicyErrorList retList = null;

		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD);
		 
		 SAMPolicyDeactivation deactivation = new SAMPolicyDeactivation(ivPassword);
		 retList = deactivation.deactivate();
		 ivReturnErrorList = retList;
		 
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD, retList);
		 
         return;
     }

     /** This method saves the current system topology into a policy.
      * <br>Return value is a new SAMPolicy instance with the saved
      * topology included. 
      * @return The saved policy as SAMPolicy instance
      */
     public SAMPolicy savePolicy() {
         String THISMETHOD = "savePolicy";
         SAMPolicy savedPolicy = null;
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD);
         
		 SAMPolicySave save = new SAMPolicySave(ivPassword);
		 savedPolicy =  save.save();
		 
         // Read from the save object after save() has run, so it reflects this save; the returned
         // policy does not carry these errors.
         ivReturnErrorList = save.getErrorList();
		 
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD);

         return savedPolicy;
     }
     
     /** Verify if a resource referenced by EEZPolicyResourceReference is valid
      *  and exist on the system. 
	  * @param resourceReference The EEZPolicyResourceReference which must have a valid Key
      * @return true if the resource exist on the system otherwise return false
      * @throws EEZApplicationException
      */
     public boolean isResourceReferenceValid(EEZPolicyResourceReference resourceReference) 
      throws EEZApplicationException {
    	 
         String THISMETHOD = "isResourceReferenceValid";
         boolean returnValue = true;
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD, new Object[] {resourceReference});

		 // A null reference fails here with a NullPointerException before any query is made.
		 EEZResourceKey keyToBeChecked = resourceReference.getReferencedResourceKey();
		 
		 // Queries use the shared instance from getInstance, while activation builds its own with
		 // getNewInstance.
		 SAMFLAExtension ext = SAMFLAProvider.getInstance(ivPassword,ivLogger);
		 // Activated with no policy before the verifier is fetched; every query method repeats
		 // this sequence.
		 ext.activate(null);
		 SAMResourceQuery verifier = ext.getResourceVerifier();
		 
		 returnValue = verifier.isResourceReferenceValid(keyToBeChecked);
         
		 trace(THISMETHOD, keyToBeChecked + " is valid: " + returnValue);

		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD, Boolean.valueOf(returnValue));

         return returnValue;
     }

    /** determine if a nodeName string is a valid (existing) value for a node name.
     * @param nodeName A String with the name of the node to test on existence
     * @return true if node exist and is valid, false if the node name is not valid
     */
     public boolean isNodeValid(String nodeName) 
     	throws RemoteException, EEZApplicationException {

         String THISMETHOD = "isNodeValid";
         boolean returnValue = true;
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)){
			 ivLogger.entering(THISCLASS, THISMETHOD, new Object[] {nodeName});
		 }
		 
		 SAMFLAExtension ext = SAMFLAProvider.getInstance(ivPassword,ivLogger);
		 ext.activate(null);
		 SAMResourceQuery verifier = ext.getResourceVerifier();
		 
		 returnValue = verifier.isNodeValid(nodeName);
         
		 trace(THISMETHOD, nodeName + " is valid? " + returnValue);
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)){
			 ivLogger.exiting(THISCLASS, THISMETHOD, Boolean.valueOf(returnValue));
		 }
		 
		 return returnValue;
     }

     /**
      * @param nodeName
      * @return true if node is online
	  * @throws EEZApplicationException
	  * @throws RemoteException
      */
     public boolean isNodeOnline(String nodeName) 
     		throws RemoteException, EEZApplicationException {
         
         String THISMETHOD = "isNodeOnline";
         boolean returnValue = true;
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD, new Object[] {nodeName});

		 SAMFLAExtension ext = SAMFLAProvider.getInstance(ivPassword,ivLogger);
		 ext.activate(null);
		 SAMResourceQuery verifier = ext.getResourceVerifier();

		 returnValue = verifier.isNodeOnline(nodeName);
         
		 trace(THISMETHOD, nodeName + " is online? " + returnValue);
		 
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD, Boolean.valueOf(returnValue));
         
		 return returnValue;
     }
     
     /** Returns the domain name where this node is connected to.
      * @return The name of the domain where this query is running
      */
     public String getDomainName() 
     		throws RemoteException, EEZApplicationException {
         
         String THISMETHOD = "getDomainName";
         // Always replaced by the verifier's answer below, so this value is never returned.
         String domainName = "dummy";
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD);

		 SAMFLAExtension ext = SAMFLAProvider.getInstance(ivPassword,ivLogger);
		 ext.activate(null);
		 SAMResourceQuery verifier = ext.getResourceVerifier();
		 
		 domainName = verifier.getDomainName();
         
		 trace(THISMETHOD, "DomainName: " + domainName);
		 
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD, domainName);

		 return domainName;
     }

     /** Verifies a select string for the given class.
      * @param className
      * @param selectString
      * @return the amount returned by the resource verifier
	  * @throws EEZApplicationException
	  * @throws RemoteException
      */
     public int verifySelectString(String className, String selectString) 
     		throws RemoteException, EEZApplicationException {
    	 
         String THISMETHOD = "verifySelectString";
         int amount;
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD, new Object[] {className, selectString});
		 
		 SAMFLAExtension ext = SAMFLAProvider.getInstance(ivPassword,ivLogger);
		 ext.activate(null);
		 SAMResourceQuery verifier = ext.getResourceVerifier();

		 amount = verifier.verifySelectString(className, selectString);
         
		 // Traces the count the verifier returned, not a boolean, despite the wording.
		 trace(THISMETHOD, selectString + " is valid? " + amount);

		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD, new Integer(amount));

		 return amount;
     }
     
     /**
      * @return the error list of the last operation
      */
     public SAMPolicyErrorList getReturnErrorList() {
         
         String THISMETHOD = "getReturnErrorList";
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD);
         
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD, this.ivReturnErrorList);

		 // Returns null if no operation has run on this instance yet.
		 return this.ivReturnErrorList;
     }
     
     /**
      * @param returnErrorList
      */
     protected void setReturnErrorList(SAMPolicyErrorList returnErrorList) {
         
         String THISMETHOD = "setReturnErrorList";
         
		 if (ivLogger.isLoggable(EEZLevel.FINER)) 
			 ivLogger.entering(THISCLASS, THISMETHOD, new Object[] {returnErrorList});
		 
         this.ivReturnErrorList = returnErrorList;
         
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.exiting(THISCLASS, THISMETHOD);
     }

     /** Returns the status of the TRACE switch.
      * @return trace_switch is <i>true</i> if trace output should go to the console 
      */
     public boolean isTraceOn() {
         return TRACE;
     }
     
     /**Returns the status of the VERBOSE switch.
      * @return verbose_switch is <i>true</i> if information log messages to console should be written 
      */
     public boolean isVerboseOn() {
         return VERBOSE;
     }
     
     /** Set the TRACE switch <i>true</i> if trace output should go to the console.
      * @param b The new value for the trace switch
      */
     public void setTrace(boolean b) {
         // TRACE is static, so this switches console trace for every instance, not just this one.
         TRACE = b;
     }
     
     /** Set the VERBOSE switch <i>true</i> if information log messages to console should be written.
      * @param b The new value for the verbose switch
      */
     public void setVerbose(boolean b) {
         // VERBOSE is static, so this affects every instance.
         VERBOSE = b;
     }
     
     /** Write verbose log output, if activated by VERBOSE=true */
	 private void log(String callingMethod, String content) {
		 // The logger receives the message whenever FINER is enabled, regardless of VERBOSE;
		 // VERBOSE only adds the console copy.
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.fine(THISCLASS,callingMethod,content);
			 
		 if (VERBOSE) {
			 System.out.println(THISCLASS + "." + callingMethod + " : " + content);
		 }
	 }
	 
     /** Write trace output, if activated by TRACE=true */
	 private void trace(String callingMethod, String content) {
		 if (ivLogger.isLoggable(EEZLevel.FINER))
			 ivLogger.fine(THISCLASS,callingMethod,content);

		 // Console output here depends on TRACE, not VERBOSE, so the two switches control
		 // different messages.
		 if (TRACE) {
			 System.out.println(THISCLASS + "." + callingMethod + " : " + content);
		 }
	 }
	 
 }
