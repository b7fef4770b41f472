/*
 * Checks every IBM.ServiceIPAttributes entry of a SAMPolicy against address-family rules. IPv6
 * entries need a NetPrefix and must not start with a link-local or multicast prefix. IPv4 entries
 * may carry a NetPrefix of at most 32 and must have a first octet outside the multicast range. Any
 * entry with both NetPrefix and NetMask fails. Each failure adds a message to a list kept on the
 * instance and makes evaluate return false; callers read the messages afterwards through
 * getErrorList, and nothing here clears the list, so repeated evaluate calls keep adding to it.
 */
package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicy;
import com.ibm.eez.policy.EEZPolicyRule;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.sam.policy.resources.SAMPolicyIBMServiceIPAttributes;
import com.ibm.sam.policy.utils.SAMPolicyUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SAMPolicyIBMServiceIPAttributesRule implements EEZPolicyRule {
	static final String cvCopyright = "\n" + 
    "Licensed Materials - Property of IBM\n" +
    "5724-M00, 5724-S92, 5698-B07\n" +
    "\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n" +
    "US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
	/**
	 * Passed as the class name to every entering, exiting and fine trace call in this rule.
	 */
	private static String THISCLASS = "SAMPolicyIBMServiceIPAttributesRule";
    private EEZLogger ivLogger;
    /**
     * Holds EEZMessage objects in the order the checks fail; one entry can add several messages
     * when it breaks more than one rule.
     */
    private ArrayList ivErrorList = new ArrayList();
	
	// Constraints for NetPrefix, Multicast, and Link Local addresses
	public static final int maxIPv6NetPrefix = 128;
	/**
	 * Upper bound for an IPv4 NetPrefix: 32 passes, 33 is reported as SAMP0076E.
	 */
	public static final int maxIPv4NetPrefix = 32;
	/**
	 * Address strings are matched with startsWith, which is case-sensitive, so the upper- and
	 * lower-case spellings are both kept and both tested.
	 */
	public static final String linkLocalIPv6Prefix = "FE80:";
	public static final String linkLocalIPv6PrefixLowercase = "fe80:";
	/**
	 * Compared with startsWith on the address text, so "ff02::1" matches the lowercase form and
	 * "FF02::1" the uppercase form.
	 */
	public static final String multicastIPv6Prefix = "FF";
	public static final String multicastIPv6PrefixLowercase = "ff";
	/**
	 * Start and end form a half-open range on the first IPv4 octet: 224 and 239 are multicast, 240
	 * is not.
	 */
	public static final int multicastIPv4Start = 224;
	public static final int multicastIPv4End = 240;
    
    /**
     * A null logger falls back to the shared SAMPolicyLogger logger, so ivLogger is never null
     * after construction.
     */
    public SAMPolicyIBMServiceIPAttributesRule(EEZLogger logger) {
        String THISMETHOD = "Constructor";
        
        if(logger == null) {
            ivLogger = SAMPolicyLogger.getLogger();
        } else {
            ivLogger = logger;
        }

        // Entry and exit are traced together because the constructor has no other work between
        // them.
        if (this.ivLogger.isLoggable(EEZLevel.FINER)) {
        	this.ivLogger.entering( THISCLASS, THISMETHOD );
        	this.ivLogger.exiting( THISCLASS, THISMETHOD );
        } // ivLogger.isLoggable(EEZLevel.FINER)
   } // Constructor    

    /**
     * The cast requires a SAMPolicy; any other EEZPolicy type throws ClassCastException.
     * returnValue starts true and is only ever set to false, so one failing entry makes the whole
     * result false while the loop still goes on to check every remaining entry.
     */
    public boolean evaluate(EEZPolicy policy) {
        String THISMETHOD = "evaluate";

        SAMPolicy myPolicy = (SAMPolicy)policy;

        boolean returnValue = true;
        
        if (this.ivLogger.isLoggable(EEZLevel.FINER)) {
        	this.ivLogger.entering( THISCLASS, THISMETHOD );
        } // ivLogger.isLoggable(EEZLevel.FINER)
        
        ArrayList IBMServiceIPAttributesList = myPolicy.getIBMServiceIPAttributesList();

        Iterator IBMServiceIPAttributesIterator = IBMServiceIPAttributesList.iterator();
        
        while (IBMServiceIPAttributesIterator.hasNext()) {
        	
        	SAMPolicyIBMServiceIPAttributes currentIBMServiceIPAttributes = 
        		(SAMPolicyIBMServiceIPAttributes) IBMServiceIPAttributesIterator.next();
        	
        	// The IPv6 test picks the branch; everything not judged IPv6 is handled as IPv4 dotted
        	// text below.
        	boolean isIPv6 = SAMPolicyUtils.isIPv6(currentIBMServiceIPAttributes.getIPAddress());
            
        	if (isIPv6) {
        		/*-----------------------------------------------------*/
        		/* IPv6: You must specify a NetPrefix                  */
        		/* You cannot specify NetMask                          */
        		/*-----------------------------------------------------*/
        		if (currentIBMServiceIPAttributes.getNetPrefix() == null ||
        			currentIBMServiceIPAttributes.getNetPrefix().equals("")) {
                    // Message arguments are the resource name, the resource class and the missing
                    // attribute name; a null or empty NetPrefix both count as missing.
                    EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                            "SAMP0074E",
                            new String[]{currentIBMServiceIPAttributes.getResourceName(),
                                         "IBM.ServiceIPAttributes",
                                         "NetPrefix"});
                    this.ivErrorList.add(message);
                    if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
                    	this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                    }
                    returnValue = false;
        		} // currentIBMServiceIPAttributes.getNetPrefix() == null ...
        		
        		/*-----------------------------------------------------*/
        		/* IPv6: You cannot specify link-local                 */
        		/*-----------------------------------------------------*/
        		if (currentIBMServiceIPAttributes.getIPAddress().startsWith(linkLocalIPv6Prefix) ||
        			currentIBMServiceIPAttributes.getIPAddress().startsWith(linkLocalIPv6PrefixLowercase)) {
                    // Reached when the address begins with "FE80:" or "fe80:"; the NetPrefix check
                    // above has already run, so one entry can report both errors.
                    EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                            "SAMP0077E",
                            new String[]{currentIBMServiceIPAttributes.getResourceName(),
                                         "IBM.ServiceIPAttributes"});
                    this.ivErrorList.add(message);
                    if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
                    	this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                    }
                    returnValue = false;
        		} // currentIBMServiceIPAttributes.getIPAddress().startsWith(linkLocalIPv6Prefix) ...
        		
        		/*-----------------------------------------------------*/
        		/* IPv6: You cannot specify Multicast                  */
        		/*-----------------------------------------------------*/
        		if (currentIBMServiceIPAttributes.getIPAddress().startsWith(multicastIPv6Prefix) ||
        			currentIBMServiceIPAttributes.getIPAddress().startsWith(multicastIPv6PrefixLowercase)) {
                    // Uses the same SAMP0078E message as the IPv4 multicast check, so both
                    // families report multicast the same way.
                    EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                            "SAMP0078E",
                            new String[]{currentIBMServiceIPAttributes.getResourceName(),
                                         "IBM.ServiceIPAttributes"});
                    this.ivErrorList.add(message);
                    if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
                    	this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                    }
                    returnValue = false;
        		} // currentIBMServiceIPAttributes.getIPAddress().startsWith(multicastIPv6Prefix) ...
        		
        	} else {
        		/*-----------------------------------------------------*/
        		/* IPv4: You can specify a NetPrefix or specify NetMask*/
        		/*-----------------------------------------------------*/
        		if (currentIBMServiceIPAttributes.getNetPrefix() != null && 
        			!currentIBMServiceIPAttributes.getNetPrefix().equals("")) {
        			// The prefix text must be a plain integer, for example "24", which passes;
        			// text such as "/24" makes parseInt throw NumberFormatException out of
        			// evaluate.
        			int netPrefixInt = Integer.parseInt(currentIBMServiceIPAttributes.getNetPrefix());
        			if (netPrefixInt > maxIPv4NetPrefix) {
                        EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                                "SAMP0076E",
                                new String[]{currentIBMServiceIPAttributes.getResourceName(),
                                             "IBM.ServiceIPAttributes",
                                             "NetPrefix"
                                             });
                        this.ivErrorList.add(message);
                        if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
                        	this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                        }
                        returnValue = false;
        			} // netPrefixInt > maxIPv4NetPrefix
        		} // currentIBMServiceIPAttributes.getNetPrefix() != null ...

        		/*-----------------------------------------------------*/
        		/* IPv4: You cannot specify the Multicast range        */
        		/*-----------------------------------------------------*/
                String currentIPaddress = currentIBMServiceIPAttributes.getIPAddress();
                int periodIndex = currentIPaddress.indexOf(".");
                String firstPart = currentIPaddress.substring(0,periodIndex);
                int firstPartInt = Integer.parseInt(firstPart);
                // The lower bound is inclusive and the upper bound is exclusive, matching the
                // range described at the constants.
                if (firstPartInt >=multicastIPv4Start && firstPartInt < multicastIPv4End)
                {
                    EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                            "SAMP0078E",
                            new String[]{currentIBMServiceIPAttributes.getResourceName(),
                                        "IBM.ServiceIPAttributes"});
                    this.ivErrorList.add(message);
                    if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
                        this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                    }
                    returnValue = false;
                } // Check multicast range.
        	} // isIPv6
        	
        	/*-----------------------------------------------------*/
        	/* IPv4 & IPv6: You can specify NetPrefix or NetMask,  */
        	/* not both                                            */
        	/*-----------------------------------------------------*/
        	if (currentIBMServiceIPAttributes.getNetPrefix() != null && 
        		!currentIBMServiceIPAttributes.getNetPrefix().equals("") &&
        		currentIBMServiceIPAttributes.getNetMask() != null && 
            	!currentIBMServiceIPAttributes.getNetMask().equals("")) {
                    EEZMessage message = SAMPolicyLogger.getMsgHandler().getEEZMessage(
                            "SAMP0075E",
                            new String[]{currentIBMServiceIPAttributes.getResourceName(),
                                         "IBM.ServiceIPAttributes",
                                         "NetPrefix",
                                         "NetMask"
                            });
                    this.ivErrorList.add(message);
                    if (this.ivLogger.isLoggable(EEZLevel.FINE)) {
                    	this.ivLogger.fine(THISCLASS, THISMETHOD, message.getText());
                    }
                    returnValue = false;
        	} // currentIBMServiceIPAttributes.getNetPrefix() != null && !currentIBMServiceIPAttributes.getNetPrefix().equals("") ...
            
        } // while (IBMServiceIPAttributesIterator.hasNext())

        // The result is traced as a Boolean so the exit record shows whether any check failed.
        if (this.ivLogger.isLoggable(EEZLevel.FINER)) {
        	this.ivLogger.exiting( THISCLASS, THISMETHOD, Boolean.valueOf(returnValue) );
        } // ivLogger.isLoggable(EEZLevel.FINER)
        
        return returnValue;
    } // evaluate

    
    /**
     * Returns the instance's own list rather than a snapshot, so it holds the messages of every
     * evaluate call made on this object, and later calls keep adding to the same list the caller
     * already holds.
     */
    public ArrayList getErrorList() {
        return this.ivErrorList;
    } // getErrorList
} // SAMPolicyIBMServiceIPAttributesRule
