package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyRule;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceKeyList;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.resources.SAMPolicyConstituentResource;
import com.ibm.sam.policy.resources.SAMPolicyMoveGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The rule checks consistency of move group definitions by checking for every 
 * missing ClassAttributesReference for constituents inside a move group.
 */
public class SAMPolicyMoveGroupRule implements EEZPolicyRule {

	static final String cvCopyright = "\n" + 
	         "Licensed Materials - Property of Acme Systems\n" + 
	         "5724-M00, 5724-S92, 5698-B07\n" + 
	         "\u00a9 Copyright Acme Systems 2005, 2008. All Rights Reserved\n" + 
	         "US Government Users Restricted Rights - Use, duplication, or disclosure\n" + 
	         "restricted by GSA ADP Schedule Contract with Acme Systems.\n";
	
	  //***************************************************************/
	  // Constants
	  //***************************************************************/
	  private static String THISCLASS     = SAMPolicyMoveGroupRule.class.getName().substring(SAMPolicyMoveGroupRule.class.getName().lastIndexOf('.') + 1);
	  	//***************************************************************/
	  //  data members
	  //***************************************************************/
	  private EEZLogger        ivLogger;
	  /**
	   * Messages accumulate across calls to evaluate and are never cleared here. Reusing one
	   * instance returns earlier results together with new ones.
	   */
	  private ArrayList        ivErrorList = new ArrayList();
	  
	  /**
	   * Constructor
	   * 
	   * Sets the Logger to use during evaluation of the move group rule.  
       * If the log parameter is null, then uses the default logger
       * of the SAMPolicyLogger class
       *
       * @param log the logger to use during policy evaluation 
       */
	  public SAMPolicyMoveGroupRule(EEZLogger log) 
	  {
	    String THISMETHOD = "Constructor";
	    
	    // A null logger falls back to the shared SAMPolicyLogger logger, so ivLogger is never null
	    // after construction.
	    if (log == null) {
	    	ivLogger = SAMPolicyLogger.getLogger();
	    } else {
	    	ivLogger = log;
	    }
	    
	    if (ivLogger.isLoggable(EEZLevel.FINER)) {
	        ivLogger.entering(THISCLASS, THISMETHOD);        
	        ivLogger.exiting(THISCLASS, THISMETHOD);       
	    }    
	  }
	  
	  /**
      * Retrieves the list of messages that occurred 
      * while evaluating the rule. 
      * 
      * @return ArrayList list of messages from evaluating the rule
      */
     public ArrayList getErrorList() {
        
         return ivErrorList;
         
     }
	  
	  /**
       * Evaluates the policy to ensure that all move group definitions are set properly
       * 
       * The rule checks if ClassAttributesReference is set for each ConstituentResource inside a 
       * move group that has no ClassAttributesReference itself.
       * 
       * @param policy the parsed policy
       * @return a value indicating if the policy is valid based on the rule; true if valid, false otherwise
       */
	  public boolean evaluate(EEZPolicy policy) 
	  {
		  String THISMETHOD = "evaluate";
		  SAMPolicy myPolicy;
		  boolean returnValue = true;
		    
		  // The rule works only on SAMPolicy instances. Any other EEZPolicy fails here with a
		  // ClassCastException.
		  myPolicy = (SAMPolicy) policy;
		  
		  if (ivLogger.isLoggable(EEZLevel.FINER)) {
		        ivLogger.entering(THISCLASS, THISMETHOD);        
		  }    
		  
		  ArrayList moveGroupList = myPolicy.getMoveGroupList();
		  Iterator groupIterator = moveGroupList.iterator();
		  while (groupIterator.hasNext()) {
			  SAMPolicyMoveGroup currentGroup = (SAMPolicyMoveGroup) groupIterator.next();
			  EEZResourceKey classAttributesKey = currentGroup.getClassAttributesReference();

			  //Only inspect groups that are missing the ClassAttributesReference
			  if (classAttributesKey == null) {
				  // A group with no member list passes this check.
				  EEZResourceKeyList constituentList = currentGroup.getMemberList();

				  //At this point, iterate over all those members to check
				  //whether they have a ClassAttributesReference.
				  if (constituentList != null) {
					  Iterator constitutentIterator = constituentList.iterator();
					  while (constitutentIterator.hasNext()) {
						  EEZResourceKey currentConstituentKey = (EEZResourceKey) constitutentIterator.next();
						  // Member keys that resolve to no resource are skipped without a message.
						  SAMPolicyConstituentResource currentConstitutent = (SAMPolicyConstituentResource) myPolicy.getResourceFromKey(currentConstituentKey);
						  // no ClassAttribute Reference also in group 'Move' ->  syntax error
						  if (currentConstitutent!= null && 
								  currentConstitutent.getClassAttributesReference() == null) {
							  // Each offending member adds its own message, and the scan
							  // continues. All violations are reported in one pass instead of
							  // stopping at the first.
							  EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
	              				                                      "SAMP0019E",
	              				                                      new String[]{THISCLASS,THISMETHOD, "No element ClassAttributesReference specified for ConstituentResource "+ currentConstitutent.getResourceName()+" nor for its parent group"});
	              				  ivErrorList.add(message);

	              				  if (ivLogger.isLoggable(EEZLevel.FINE)) {
	              					  ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
	              				  }
	              				  // returnValue only ever changes from true to false.
	              				  returnValue = false;							  
						  }						  
					  }
				  }
			  }		  
		  }
		  
		  if (ivLogger.isLoggable(EEZLevel.FINER)) {
			  ivLogger.exiting(THISCLASS, THISMETHOD,Boolean.valueOf(returnValue));       
		  } 
		  
		    return returnValue;
	    
	  }
}
