package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyResourceReference;
import com.ibm.eez.policy.EEZPolicyRule;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.backend.SAMOperationBackend;
import com.ibm.sam.policy.resources.SAMPolicyEquivalency;
import com.ibm.sam.policy.resources.SAMPolicyResource;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Policy rule for equivalencies. evaluate() only appends to the error list and never clears it, so
 * messages from repeated calls on one instance accumulate.
 */
public class SAMPolicyEquivalencyRule implements EEZPolicyRule
{
	static final String cvCopyright = "\nLicensed Materials - Property of IBM\n" +
		"5724-M00, 5724-S92, 5698-B07\n" +
		"© Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
		"US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	// Private variables
	////////////////////////////////////////////////////////////////////
	private static String THISCLASS = "SAMPolicyEquivalencyRule";

	/* the logging object to be used */
	private EEZLogger ivLogger;
	String ivPassword = null;
	private boolean ivSystemChecksEnabled = true;

	/* list of the error messages found by evaluate() */
	private ArrayList ivErrorList = new ArrayList();


	/**
	* SAMPolicyEquivalencyRule Constructor
	* Initializes the whole rule.
	* Also records the entry and exit of the method.
	*
	*/
	public SAMPolicyEquivalencyRule(String password, EEZLogger logger)
	{
	    String THISMETHOD="Constructor";
	    ivSystemChecksEnabled = true;

		// check if a logger is initialized
		if (logger == null)
		{
			// get the logger instance
			ivLogger = SAMPolicyLogger.getLogger();
		}
		else
		{
			ivLogger = logger;
		}
		ivPassword = password;

		// Entry and exit are logged together because the constructor has no further step to trace.
		if(ivLogger.isLoggable(EEZLevel.FINER))
		{
			ivLogger.entering(THISCLASS,THISMETHOD);
			ivLogger.exiting( THISCLASS,THISMETHOD);
		}
	}

	/**
	 * When false, evaluate() builds no backend and verifies no select string; the member class
	 * check still runs.
	 */
	public void enableSystemChecks(boolean doSystemChecks)
	{
	    String THISMETHOD="enableSystemChecks";
	    ivLogger.entering(THISCLASS,THISMETHOD, new Object[] {(doSystemChecks ? " enabled" : "disabled")});
	    
	    ivSystemChecksEnabled = doSystemChecks;
	    
	}
	
	/**
	* This method evaluates the given SAMPolicy to be valid.
	*
	*  For equivalencies the following checks are done:
	*   - Verify all resources of resource references have the same resource class
	*   - If system checks are enabled, verify the select string through the backend
	*
	* @param policy The SAMPolicy that is about to be checked
	* @return true if the SAMPolicy is valid, else false
	*/
	@SuppressWarnings("unchecked")
	public boolean evaluate(EEZPolicy policy)
	{
	    String THISMETHOD="evaluate";

		// Throws ClassCastException for any policy that is not a SAMPolicy.
		SAMPolicy myPolicy = (SAMPolicy) policy;
		boolean returnValue = true;
		
		if(ivLogger.isLoggable(EEZLevel.FINER))
		{
			ivLogger.entering(THISCLASS,THISMETHOD);
		}
		
		SAMOperationBackend backend = null;
		// The backend stays null when checks are off, so every use of it must sit under the same
		// flag.
		if (ivSystemChecksEnabled)
		{
		    backend = new SAMOperationBackend(ivPassword);
		}

		// equivalency check
		ArrayList equivalencyList = myPolicy.getEquivalencyList();

		Iterator equivalencyIterator = equivalencyList.iterator();
		// A failing equivalency does not stop the loop. returnValue only ever goes from true to
		// false, so all errors are collected in one pass.
		while (equivalencyIterator.hasNext())
		{
			// init stuff for equivalency check
			SAMPolicyEquivalency currentEquivalency =
				(SAMPolicyEquivalency) equivalencyIterator.next();
			
			EEZResourceKeyList memberList = currentEquivalency.getMemberList();
			// With no explicit members, the equivalency is defined by a select string instead.
			if (memberList == null || memberList.isEmpty())
			{
			    String selectString = currentEquivalency.getDynamicSelectString();
			    // The dynamic string wins; the static one is used only when the dynamic one is
			    // null or empty.
			    if (selectString == null || selectString.equals("") )
			    {
			        selectString = currentEquivalency.getStaticSelectString();
			    }
			    String memberClass = currentEquivalency.getMemberClass();
			    if (ivSystemChecksEnabled)
			    {
			        try
			        {
			            
			            // If both strings are empty, nothing is verified and no error is recorded.
			            if (selectString != null && !selectString.equals(""))
			            {
			                backend.verifySelectString(memberClass, selectString);
		    	        }
			        }
			        catch (RemoteException e)
			        {
						if (ivLogger.isLoggable(EEZLevel.FINEST))
						{
							ivLogger.exception(THISCLASS, THISMETHOD, e);
						}
						// Both exception types yield the same SAMP0041E message, carrying the
						// select string and the exception text.
						EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0041E",
								new String[] {selectString,e.toString()});
						// add the error message to the list of errors
						ivErrorList.add(message);
						if(ivLogger.isLoggable(EEZLevel.FINE))
						{
							ivLogger.fine( THISCLASS,THISMETHOD,message.getText());
						}
						returnValue = false;
			        }
			        catch (EEZApplicationException e)
			        {
						if (ivLogger.isLoggable(EEZLevel.FINEST))
						{
							ivLogger.exception(THISCLASS, THISMETHOD, e);
						}
						EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0041E",
								new String[] {selectString,e.toString()});
						// add the error message to the list of errors
						ivErrorList.add(message);
						if(ivLogger.isLoggable(EEZLevel.FINE))
						{
							ivLogger.fine( THISCLASS,THISMETHOD,message.getText());
						}
						returnValue = false;

			        }
			        
			    }
			}
			else
			{
				// "initial" marks that no class has been seen yet. The first member's class
				// becomes the reference that every later member is compared against.
				String member1 = "initial";
				String resource1 = "";
				Object current_object = null;
				EEZMessage message = null;
				Iterator memberListIterator = memberList.iterator();
				while (memberListIterator.hasNext())
				{
					EEZResourceKey memberKey = (EEZResourceKey) memberListIterator.next();

					// An empty class marks a resource reference, whose class is taken from the key
					// of the resource it refers to.
					if (memberKey.getResourceClass().equals(""))
					{
						EEZPolicyResourceReference resReference = null;

						current_object = myPolicy.getResourceFromKey(memberKey);
						if (current_object instanceof EEZPolicyResourceReference)
							resReference = (EEZPolicyResourceReference) current_object;

						if (resReference != null)
						{
							EEZResourceKey referredResource =
								resReference.getReferencedResourceKey();
							resource1 = referredResource.getResourceClass();
						}
					}
					else
					{
						current_object = myPolicy.getResourceFromKey(memberKey);
						if (current_object instanceof SAMPolicyResource)
						{
							SAMPolicyResource resource = (SAMPolicyResource) current_object;

							if (resource != null)
								resource1 = resource.getResourceClass();
						}
					}
					// Comparison is always against the first member. Classes A, B, B produce two
					// SAMP0036E messages, while A, A, B produces one.
					if (member1.equals("initial"))
						member1 = resource1;
					else if (!member1.equals(resource1))
					{
						message = SAMPolicyLogger.getMsgHandler().getEEZMessage("SAMP0036E",
								new String[] {currentEquivalency.getResourceName(),"Equivalency"});
						// add the error message to the list of errors
						ivErrorList.add(message);
						if(ivLogger.isLoggable(EEZLevel.FINE))
						{
							ivLogger.fine( THISCLASS,THISMETHOD,message.getText());
						}
						returnValue = false;
					}
				}
			}
		}

		if(ivLogger.isLoggable(EEZLevel.FINER))
		{
			ivLogger.exiting( THISCLASS,THISMETHOD,Boolean.valueOf(returnValue));
		}
		return returnValue;
	}

	/**
	* This method returns the list of errors found by evaluate().
	*
	* @return a list of EEZMessage instances.
	*/
	public ArrayList getErrorList()
	{
		return ivErrorList;
	}

}
