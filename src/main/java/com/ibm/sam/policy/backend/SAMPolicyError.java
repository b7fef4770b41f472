package com.ibm.sam.policy.backend;

import com.ibm.eez.sdk.EEZMessage;

/**
 * Class used to hold a single error.  The primary purpose of this class is
 * to allow multiple error returns from a single function call with the more
 * data about an error.
 * <p>
 * Instances of this class can exist without either a message or
 * policyErrors list.
 */

public class SAMPolicyError
{
    static final String cvCopyright = 
            "\nLicensed Materials - Property of Example Company" +
            "\n5724-M00, 5724-S92, 5698-B07" +
            "\n\u00A9 Copyright Example Company 2005, 2008. All Rights Reserved" +
            "\nUS Government Users Restricted Rights - Use, duplication, or disclosure" +
            "\nrestricted by GSA ADP Schedule Contract with Example Company.\n";
    
    // datamember
    private EEZMessage message;
    
    // datamember
    private SAMPolicyErrorList errorList;
    
    /**
     * Gets the used message. 
     */
    public EEZMessage getMessage ()
    {
        // Returns the same field as getEEZMessage; either accessor pair can be used.
        return message;
    }
    
    /**
     * Sets the message data member.
     * 
     * @param message the message
     */
    public void setMessage (EEZMessage message)
    {
        this.message = message;
    }
    
    /**
     * Gets the recursive error list.
     * 
     * @return the error list
     */
    public SAMPolicyErrorList getEEZPolicyErrorList ()
    {
        // Nested errors; this is null unless setEEZPolicyErrorList was called.
        return errorList;
    }
    
    /**
     * Sets the error list data member.
     * 
     * @param errorList the error list 
     */
    public void setEEZPolicyErrorList (SAMPolicyErrorList errorList)
    {
        this.errorList = errorList;
    }


    public EEZMessage getEEZMessage ()
    {
       return message;
    }


    public void setEEZMessage (EEZMessage msg)
    {
        // Overwrites any message set through setMessage, since both setters share the field.
        message = msg;
        
    }
}
