package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyRule;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.resources.SAMPolicyIBMTieBreaker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class processes the IBM.TieBreaker resource type.
 * Only one tie breaker may be configured as active; each further active
 * tie breaker is reported as an error.
 * Note the following is the processing for IBM.TieBreaker resources:
 * 
 *  - when Type is Operator or Fail, a set HeartbeatPeriod gives a warning
 *  - zLinux does not allow SCSI or DISK
 *  - iLinux does not allow ECKD and DISK
 *  - pLinux does not allow ECKD and DISK
 *  - xLinux does not allow ECKD and DISK
 *  - AIX does not allow SCSI and ECKD type tiebreakers.
 */

public class SAMPolicyIBMTieBreakerRule implements EEZPolicyRule {
	static final String cvCopyright = "\n" + 
    "Licensed Materials - Property of IBM\n" +
    "5724-M00, 5724-S92, 5698-B07\n" +
    "\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
    "US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
	
	private static String THISCLASS = "SAMPolicyIBMTieBreakerRule";
	
	/**
	 * Our logger.
	 */
    private EEZLogger ivLogger;
    /**
     * Holds both errors and the SAMP0506W warning. It grows across evaluate calls and is never
     * cleared here.
     */
    private ArrayList ivErrorList = new ArrayList();
    private String ivOsName = "";
        
    /**
     * osName must be non-null whenever the policy has tie breakers, because evaluate calls equals
     * on it for every entry. A null logger falls back to the shared SAMPolicy logger.
     */
    public SAMPolicyIBMTieBreakerRule(String osName, EEZLogger logger) {
        String THISMETHOD = "Constructor";
        
        if(logger == null) {
            this.ivLogger = SAMPolicyLogger.getLogger();
        } else {
            this.ivLogger = logger;
        }
       this.ivOsName = osName;
        if (this.ivLogger.isLoggable(EEZLevel.FINER)) {
        	this.ivLogger.entering( THISCLASS, THISMETHOD );
        	this.ivLogger.exiting( THISCLASS, THISMETHOD );
        } // ivLogger.isLoggable(EEZLevel.FINER)
   } // Constructor    

    /**
     * Returns false on a second active tie breaker or on a type not allowed for ivOsName. The
     * HeartbeatPeriod warning is recorded but does not change the result. An empty list returns
     * true.
     */
    public boolean evaluate(EEZPolicy policy) {
        String THISMETHOD = "evaluate";

        SAMPolicy myPolicy = (SAMPolicy)policy;

        boolean returnValue = true;
        
        if (this.ivLogger.isLoggable(EEZLevel.FINER)) {
        	this.ivLogger.entering( THISCLASS, THISMETHOD );
        } // ivLogger.isLoggable(EEZLevel.FINER)
        
        ArrayList IBMTieBreakerList = myPolicy.getIBMTieBreakerList();

        Iterator IBMTieBreakerIterator = IBMTieBreakerList.iterator();
        boolean activeOneFound = false;
       
        while (IBMTieBreakerIterator.hasNext()) {
        	
        	SAMPolicyIBMTieBreaker currentIBMTieBreaker = 
        		(SAMPolicyIBMTieBreaker) IBMTieBreakerIterator.next();
        	String currentActiveValue =  currentIBMTieBreaker.getActive();
        	// Only the exact strings "true" and "1" mark a tie breaker active; "TRUE" does not.
        	// The first active one in list order is accepted and each later one is reported.
        	if ((currentActiveValue != null) && ((currentActiveValue.equals("true")) || (currentActiveValue.equals("1"))) )   {
        		if (activeOneFound) {
                    // only one Tie Breaker can be marked active
                    EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                            "SAMP0038E",
                            new String[]{currentIBMTieBreaker.getResourceName(),
                                         "IBM.TieBreaker"});
                    this.ivErrorList.add(message);
                    if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
                    	this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                    }
                    returnValue = false;
        		} else  // activeOneFound is not yet set.
        		{
        			activeOneFound = true;
        		}
        	}  // Currently active
        	
        	// If the Tie Breaker Type is Operator or Fail, then 
        	// log a warning if the HeartbeatPeriod is set.
            String currentType = currentIBMTieBreaker.getType();
        	// An empty-string HeartbeatPeriod still counts as set, since only null is tested.
        	if ((("Operator".equals(currentType)) || ("Fail".equals(currentType))) && (currentIBMTieBreaker.getHeartbeatPeriod() != null)) {
        		EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                        "SAMP0506W",
                        new String[]{ "IBM.TieBreaker", currentType, "Type", "HeartbeatPeriod"});
        		this.ivErrorList.add(message);
                if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
                	this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                }
        	}
        	            
        	// Do not allow SCSI for zLinux
        	if ((ivOsName.equals("zLinux")) && ("SCSI".equals(currentType)))  {
        		addAndTraceError("zLinux", currentType);
        		returnValue = false;
        	}
        	// Do not allow DISK for zLinux
        	if ((ivOsName.equals("zLinux")) && ("DISK".equals(currentType)))  {
        		addAndTraceError("zLinux", currentType);
        		returnValue = false;
        	}
        	// Do not allow ECKD for iLinux
        	if ((ivOsName.equals("iLinux")) && ("ECKD".equals(currentType)))  {
        		addAndTraceError("iLinux", currentType);
        		returnValue = false;
        	}
        	// Do not allow DISK for iLinux
        	if ((ivOsName.equals("iLinux")) && ("DISK".equals(currentType)))  {
        		addAndTraceError("iLinux", currentType);
        		returnValue = false;
        	}
        	// Do not allow ECKD for pLinux
        	if ((ivOsName.equals("pLinux")) && ("ECKD".equals(currentType)))  {
        		addAndTraceError("pLinux", currentType);
        		returnValue = false;
        	}
        	// Do not allow DISK for pLinux
        	if ((ivOsName.equals("pLinux")) && ("DISK".equals(currentType)))  {
        		addAndTraceError("pLinux", currentType);
        		returnValue = false;
        	}
        	// Do not allow ECKD for xLinux
        	if ((ivOsName.equals("xLinux")) && ("ECKD".equals(currentType)))  {
        		addAndTraceError("xLinux", currentType);
        		returnValue = false;
        	} 
        	// Do not allow DISK for xLinux
        	if ((ivOsName.equals("xLinux")) && ("DISK".equals(currentType)))  {
        		addAndTraceError("xLinux", currentType);
        		returnValue = false;
        	} 
        	// Do not allow SCSI for AIX
        	if ((ivOsName.equals("AIX")) && ("SCSI".equals(currentType)))  {
        		addAndTraceError("AIX", currentType);
        		returnValue = false;
        	} 
        	// Do not allow ECKD for AIX
        	if ((ivOsName.equals("AIX")) && ("ECKD".equals(currentType)))  {
        		addAndTraceError("AIX", currentType);
        		returnValue = false;
        	} 
        } // while (IBMTieBreakerIterator.hasNext())

        if (this.ivLogger.isLoggable(EEZLevel.FINER)) {
        	this.ivLogger.exiting( THISCLASS, THISMETHOD, Boolean.valueOf(returnValue) );
        } // ivLogger.isLoggable(EEZLevel.FINER)
        
        return returnValue;
    } // evaluate
    
    /**
     * Adds an error for a tie breaker type not allowed on the system
     * to the error list and traces it.
     * 
     * @param system - identifies the system.
     * @param currentType - the tie breaker type that is not allowed.
     */
    	private void addAndTraceError(String system, String currentType)  {
    		// This does not touch the result flag; each caller sets returnValue to false itself.
    		// Trace entries from here carry the method name "evaluateType".
    		String THISMETHOD = "evaluateType";
    		EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                    "SAMP0043E",
                    new String[]{ "IBM.TieBreaker", currentType, system });
    		this.ivErrorList.add(message);
            if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
            	this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
            }
    	}

    
    /**
     * Returns the live list, so later evaluate calls add to what the caller already holds.
     */
    public ArrayList getErrorList() {
        return this.ivErrorList;
    } // getErrorList
} // SAMPolicyIBMTieBreakerRule
