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
import com.ibm.sam.policy.resources.SAMPolicyRelationship;
import com.ibm.sam.policy.resources.SAMPolicyResourceGroup;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * The rule checks consistency of Relationship definitions by checking for every 
 * instance of a member of class IBM.ResourceGroup  if its
 * member location is not None when used in a collocated model.
 * It also checks conditions, relationship loops, select strings and
 * resource references used as relationship source.
 */
public class SAMPolicyRelationshipRule implements EEZPolicyRule {

static final String cvCopyright = "\n" + 
         "Licensed Materials - Property of Acme Systems\n" + 
         "5724-M00, 5724-S92, 5698-B07\n" + 
         "\u00a9 Copyright Acme Systems 2005, 2008. All Rights Reserved\n" + 
         "US Government Users Restricted Rights - Use, duplication, or disclosure\n" + 
         "restricted by GSA ADP Schedule Contract with Acme Systems.\n";

	//***************************************************************/
	// Constants
	//***************************************************************/
	private static String THISCLASS    = SAMPolicyRelationshipRule.class.getName().substring(SAMPolicyRelationshipRule.class.getName().lastIndexOf('.') + 1);
	//***************************************************************/
	//  data members
	//***************************************************************/

	private EEZLogger        ivLogger;
	/**
	 * Handed to the backend that verifies select strings.
	 */
	String                   ivPassword; 
	private ArrayList        ivErrorList = new ArrayList();

	/**
	 * Constructor
	 * 
	 * Sets the password and the Logger to use during
	 * evaluation of the relationship rules.  
	 * If the log parameter is null, then uses the default logger
	 * of the SAMPolicyLogger class
	 *
	 * @param password the password passed to the backend for select string verification
	 * @param log the logger to use during policy evaluation 
	 */
	public SAMPolicyRelationshipRule(String password, EEZLogger log) 
	{
		String THISMETHOD = "Constructor";

		if (log == null) {
			ivLogger = SAMPolicyLogger.getLogger();
		} else {
			ivLogger = log;
		}

		ivPassword = password;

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
	 * Evaluates the policy to ensure that all relationship definitions are set properly
	 * 
	 * @param policy the parsed policy
	 * @return a value indicating if the policy is valid based on the rule; true if valid, false otherwise
	 */
	public boolean evaluate(EEZPolicy policy) 
	{
		String THISMETHOD = "evaluate";
		SAMPolicy myPolicy;
		boolean returnValue = true;
		int i;
		myPolicy = (SAMPolicy) policy;

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.entering(THISCLASS, THISMETHOD);        
		}    

		// A new backend is created for each evaluate call. It is used only for the select string
		// checks below.
		SAMOperationBackend backend = new SAMOperationBackend (ivPassword);
		
		//Phase I: Find and warn about relationships where the source and target might not be collocated
		ArrayList relationList = myPolicy.getRelationList();
		Iterator relationIterator = relationList.iterator();
		// IsStartable is a location type here, but the condition check below also applies to it.
		Vector locationTypes = new Vector();
		locationTypes.add("Affinity");
		locationTypes.add("AntiAffinity");
		locationTypes.add("Collocated");
		locationTypes.add("AntiCollocated");
		locationTypes.add("IsStartable");
		Vector nonLocationTypes = new Vector();
		nonLocationTypes.add("StartAfter");
		nonLocationTypes.add("StopAfter");
		nonLocationTypes.add("DependsOn");
		nonLocationTypes.add("DependsOnAny");
		nonLocationTypes.add("ForcedDownBy");

		// i must stay equal to the index of currentRelationship in relationList, because the loop
		// check starts from that index.
		i = 0;
		while (relationIterator.hasNext()) {
			SAMPolicyRelationship currentRelationship = (SAMPolicyRelationship) relationIterator.next();

			String currentType = currentRelationship.getType();
			//Check location relationships and DependsOn
			if (locationTypes.contains(currentType) || currentType.equals("DependsOn")) {
				// Check if mentioned groups have MemberLocation set properly
				// First for group in source field
				EEZResourceKey sourceKey = currentRelationship.getSource();
				// A source key with no resource class is skipped here. It is handled further down
				// as a resource reference.
				if (sourceKey!=null &&
					sourceKey.getResourceClass() != null &&
					sourceKey.getResourceClass().equals("IBM.ResourceGroup")) {
					SAMPolicyResourceGroup sourceGroup = (SAMPolicyResourceGroup) myPolicy.getResourceFromKey(sourceKey);
					if (sourceGroup != null) {
						String memberLocationValue = sourceGroup.getMemberLocation();
						if  (memberLocationValue != null &&
							 memberLocationValue.equals("None")) {
							// A group with MemberLocation "None" only adds a warning. This phase
							// never changes returnValue.
							EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
									"SAMP0503W",   
									new String[]{sourceKey.getResourceName(),"DependsOn","MemberLocation","Collocated"});
							ivErrorList.add(message);

							if (ivLogger.isLoggable(EEZLevel.FINE)) {
								ivLogger.fine(THISCLASS, THISMETHOD, message.getText());										
							}
						} 
					} 
				}

				// then for groups in target field
				EEZResourceKeyList targetList = currentRelationship.getTarget();
				if (targetList != null) {
					Iterator targetIterator = targetList.iterator();
					while (targetIterator.hasNext()) {
						EEZResourceKey currentTargetKey = (EEZResourceKey) targetIterator.next();					
						// Target keys without a resource class are ignored by this check.
						if (currentTargetKey.getResourceClass() != null) {
							if (currentTargetKey.getResourceClass().equals("IBM.ResourceGroup")) {
								SAMPolicyResourceGroup targetGroup = (SAMPolicyResourceGroup) myPolicy.getResourceFromKey(currentTargetKey);
								if (targetGroup != null) {
									String memberLocationValue = targetGroup.getMemberLocation();
									if  (memberLocationValue != null &&
										 memberLocationValue.equals("None")) {
										EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
												"SAMP0503W",   
												new String[]{currentTargetKey.getResourceName(), "DependsOn","MemberLocation","Collocated"});
										ivErrorList.add(message);

										if (ivLogger.isLoggable(EEZLevel.FINE)) {
											ivLogger.fine(THISCLASS, THISMETHOD, message.getText());										
										}
									} 
								} 
							} 

							// An equivalency target of a location relationship is accepted and
							// only traced.
							if (currentTargetKey.getResourceClass().equals("IBM.Equivalency")) {
								if (!currentType.equals("DependsOn")) {																
									if (ivLogger.isLoggable(EEZLevel.FINEST)) {
										ivLogger.finest(THISCLASS, THISMETHOD, "Equivalency found as target of location relationship - no Problem");
									} 
								}
							}
						} 
					}
				}
			}

			// Only an empty condition, a blank condition, "None", or "IfPossible" on StartAfter is
			// accepted. For example, StopAfter with "IfPossible" is rejected and fails the rule.
			if (nonLocationTypes.contains(currentType) || currentType.equals("IsStartable")) {
	            String condition = currentRelationship.getCondition();
	            if (condition != null &&
	                condition.trim().length() > 0 &&
	                !condition.equals("None") &&
	                !(condition.equals("IfPossible") && currentType.equals("StartAfter"))) {
		            EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
											"SAMP0035E",   
											new String[]{"Condition", condition, "IsStartable"});
		            ivErrorList.add(message);

		            if (ivLogger.isLoggable(EEZLevel.FINE)) {
		      	        ivLogger.fine(THISCLASS, THISMETHOD, message.getText());										
		            }
		            returnValue = false;
	            }
			}
			
            // Loops are checked for StartAfter, StopAfter, DependsOn and DependsOnAny, but not
            // ForcedDownBy. A loop found adds a warning inside relationIsPartOfLoop and does not
            // change returnValue.
            if (nonLocationTypes.contains(currentType) && !currentType.equals("ForcedDownBy")) {
				//Check for loops
				boolean inLoop = relationIsPartOfLoop(policy, i, i, 0);
				if (ivLogger.isLoggable(EEZLevel.FINEST)) {
					ivLogger.finest(THISCLASS, THISMETHOD, "relationIsPartOfLoop returned: " + inLoop);
				}
            }
			// Incremented only after the loop check, so that check used the current relationship's
			// index.
			i++;
			
			// verify select string (if any) for the source member(s) of the relationship
			String sourceSelectString = currentRelationship.getSourceSelectString();
			String sourceMemberClass = currentRelationship.getSourceClass();
			// Null or empty select strings are not sent to the backend. A RemoteException and an
			// EEZApplicationException are reported the same way. Both fail the rule, and the
			// remaining checks still run.
			try
			{
				if (sourceSelectString != null && !sourceSelectString.equals(""))
				{
					backend.verifySelectString(sourceMemberClass, sourceSelectString);
				}
			}
			catch (RemoteException re)
			{
				if (ivLogger.isLoggable(EEZLevel.FINEST)) {
	                ivLogger.exception(THISCLASS, THISMETHOD, re);
	            }

				EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP0041E",                    
						new String[]{sourceSelectString, re.toString()});
				ivErrorList.add(message);

				if (ivLogger.isLoggable(EEZLevel.FINE)) {
		            ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
	            }
				
				returnValue = false;
			}
			catch (EEZApplicationException eeze)
			{
				if (ivLogger.isLoggable(EEZLevel.FINEST)) {
	                ivLogger.exception(THISCLASS, THISMETHOD, eeze);
	            }

				EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP0041E",                    
						new String[]{sourceSelectString, eeze.toString()});
				ivErrorList.add(message);

				if (ivLogger.isLoggable(EEZLevel.FINE)) {
	                ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
	            }
				
				returnValue = false;
			}
			
			// verify select string (if any) for the target member(s) of the relationship
			String targetSelectString = currentRelationship.getTargetSelectString();
			String targetMemberClass = currentRelationship.getTargetClass();
			try
			{
				if (targetSelectString != null && !targetSelectString.equals(""))
				{
					backend.verifySelectString(targetMemberClass, targetSelectString);
				}
			}
			catch (RemoteException re)
			{
				if (ivLogger.isLoggable(EEZLevel.FINEST)) {
	                ivLogger.exception(THISCLASS, THISMETHOD, re);
	            }

				EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP0041E",                    
						new String[]{targetSelectString, re.toString()});
				ivErrorList.add(message);

				if (ivLogger.isLoggable(EEZLevel.FINE)) {
	                ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
	            }
				
				returnValue = false;
			}
			catch (EEZApplicationException eeze)
			{
				if (ivLogger.isLoggable(EEZLevel.FINEST)) {
	                ivLogger.exception(THISCLASS, THISMETHOD, eeze);
	            }

				EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
						"SAMP0041E",                    
						new String[]{targetSelectString, eeze.toString()});
				ivErrorList.add(message);

				if (ivLogger.isLoggable(EEZLevel.FINE)) {
	                ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
	            }
				
				returnValue = false;
			}
			
			// process a resource reference used as relationship source (source key without resource class)
			EEZResourceKey sourceKey = currentRelationship.getSource();
			// A source key with a null or empty resource class is taken as a resource reference.
			// Only references to IBM.AgFileSystem are allowed as a relationship source.
			if (sourceKey!=null &&
				(sourceKey.getResourceClass() == null ||
				 sourceKey.getResourceClass().equals(""))) {
				
				// The cast through Object lets the compiler accept the conversion. A resource of
				// another type still fails at run time with ClassCastException.
				EEZPolicyResourceReference resReference = (EEZPolicyResourceReference) (Object) myPolicy.getResourceFromKey(sourceKey);
				if (resReference != null) {
					String resourceClass = "";
					
					EEZResourceKey referredResource = resReference.getReferencedResourceKey();
					resourceClass = referredResource.getResourceClass();
					
					if (!resourceClass.equals("IBM.AgFileSystem")) {
						EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
			    				                                      "SAMP0019E",
			    				                                      new String[]{THISCLASS,THISMETHOD, 
			    				                                                   "Resource references for the class " + 
			    				                                                   resourceClass + " are not allowed as source of relationships"});
						ivErrorList.add(message);

						if (ivLogger.isLoggable(EEZLevel.FINE)) {
				      	    ivLogger.fine(THISCLASS, THISMETHOD, message.getText());										
						}
						returnValue = false;
					}
				}
			}
		}

		if (ivLogger.isLoggable(EEZLevel.FINER)) {
			ivLogger.exiting(THISCLASS, THISMETHOD,Boolean.valueOf(returnValue));       
		} 

		return returnValue;	    
	}
	
    /**
     * Checks whether a given relation is part of a loop of relations of the
     * same type. This is implemented recursively.
     * 
     * @param policy the policy containing the relations
     * @param relStartIndex index of relation currently being checked
     * @param relIndex current index in recursion
     * @param depth current recursion depth
     * @return Flag indicating whether relation is part of a loop
     */
    private boolean relationIsPartOfLoop(EEZPolicy policy, int relStartIndex, int relIndex, int depth) {
	    // Follows chains where a target of one relation equals the source of another relation of
	    // the same type. A loop is found when the chain reaches relStartIndex again.
	    String THISMETHOD = "relationIsPartOfLoop";
	    boolean isInLoop = false;
	    if (ivLogger.isLoggable(EEZLevel.FINEST)) {
	        ivLogger.entering(THISCLASS, THISMETHOD);        
	    } 
	    
	    // Recursion stops once depth passes 15 and returns false, so longer chains are not
	    // reported as loops. A cycle that does not pass through the start relation is cut only by
	    // this limit.
	    if (depth > 15) {
	    	if (ivLogger.isLoggable(EEZLevel.FINE)) {
				ivLogger.fine(THISCLASS, THISMETHOD, "Recursion is too deep: "+depth+" Loop check ends.");										
			}
	    } else {
		    ArrayList relationList = policy.getRelationList();
		    SAMPolicyRelationship inRel = (SAMPolicyRelationship) (relationList.get(relIndex));
		    EEZResourceKey sourceKeyInRel = inRel.getSource();
		    EEZResourceKeyList targetKeyList = inRel.getTarget();
		    if (targetKeyList!=null) {
				Iterator targetIterator = targetKeyList.iterator();
				while (targetIterator.hasNext()) {
				    EEZResourceKey targetKeyInRel = (EEZResourceKey) targetIterator.next();
				    String typeInRel = inRel.getType();
				    for (int j=0; j<relationList.size() && !isInLoop; j++){
				        SAMPolicyRelationship outRel = (SAMPolicyRelationship) (relationList.get(j));
				        EEZResourceKey sourceKeyOutRel = outRel.getSource();
				        String typeOutRel = outRel.getType();

				        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
					        ivLogger.finest(THISCLASS, THISMETHOD, "source out: " + sourceKeyOutRel + " target in: " + targetKeyInRel + 
					                " type out: " + typeOutRel + " type in: " + typeInRel + " isInLoop: " + (relStartIndex == j) +
					                " depth: " + depth);
				        } 
	 	
				        // Only relations of the same type link into a chain. A StartAfter followed
				        // by a StopAfter never forms a loop.
				        if (targetKeyInRel.equals(sourceKeyOutRel) && typeInRel.equals(typeOutRel)) { 
				            if (relStartIndex == j){
				                isInLoop = true;
	                            // evaluate runs this check for every relation. A loop of three
	                            // relations of one type therefore adds three warnings, one per
	                            // relation in the loop.
	                            EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
	                                    "SAMP0504W",
									    new String[]{typeInRel, sourceKeyInRel.getResourceName(), targetKeyInRel.getResourceName()});
	                            ivErrorList.add(message);

	                            if (ivLogger.isLoggable(EEZLevel.FINE)) {
	                               ivLogger.fine(THISCLASS, THISMETHOD, message.getText());										
	                            }
				            } else {
				                // The incremented depth persists in this frame, so later branches
				                // explored from here start from the higher value.
				                depth++;
				                isInLoop = relationIsPartOfLoop(policy, relStartIndex, j, depth);
				            }
				        }
				    } 
				} 
	   	    } 
	    }
    
        if (ivLogger.isLoggable(EEZLevel.FINEST)) {
            ivLogger.exiting(THISCLASS, THISMETHOD);        
        } 
        
        return isInLoop;
    }
    
}
