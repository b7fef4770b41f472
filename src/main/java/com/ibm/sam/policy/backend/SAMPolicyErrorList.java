/*
 * Gathers SAMPolicyError objects in one ArrayList so a single call can report several errors; null
 * errors and null lists are dropped on add, so isEmpty tells a caller whether anything was
 * recorded.
 */
package com.ibm.sam.policy.backend;

import java.util.ArrayList;

/**
 * Class to hold multiple errors from one call to FLA Extension.
 * 
 */

public class SAMPolicyErrorList
{
    static final String cvCopyright = 
            "\nLicensed Materials - Property of Example Company" +
            "\n5724-M00, 5724-S92, 5698-B07" +
            "\n\u00A9 Copyright Example Company 2005, 2008. All Rights Reserved" +
            "\nUS Government Users Restricted Rights - Use, duplication, or disclosure" +
            "\nrestricted by GSA ADP Schedule Contract with Example Company.\n";

    //instance variables
    private ArrayList policyErrors;
    
    
    /**
     * Creates an empty error list.
     */
    public SAMPolicyErrorList ( )
    {
        policyErrors = new ArrayList ();
    }
    
    public ArrayList getPolicyErrors ()
    {
        return policyErrors;
    }
    
    /**
     * Takes over the other list's backing ArrayList instead of copying it, so later adds through
     * either object appear in both.
     */
    public void setPolicyErrors (SAMPolicyErrorList errors)
    {
        policyErrors = errors.getPolicyErrors ();
    }
    
    public void addPolicyError (SAMPolicyError error)
    {
        // Null is skipped, so a method's result can be passed straight in when null means success.
        if (error != null)
            policyErrors.add (error);
    }
    
    public void addPolicyErrors (SAMPolicyErrorList errors)
    {
        if (errors != null)
            policyErrors.addAll (errors.getPolicyErrors ());
    }
    
    public boolean isEmpty ()
    {
        return policyErrors.isEmpty ();
    }
    
}
