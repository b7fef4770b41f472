/*
 * Reads one line from standard input as a password while a SAMPolicyHide built from the prompt
 * runs on its own thread. stopMasking is called once the read ends, whether or not it succeeded.
 */
package com.ibm.sam.policy.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class reads a password from the console while the typed characters are masked.
 * @see SAMPolicyHide
 */
public class SAMPolicyPassword
{
	static final String cvCopyright = "\nLicensed Materials - Property of IBM\n5724-M00, 5724-S92, 5698-B07\n© Copyright IBM Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n" ;

    public String getPassword(String prompt) throws IOException
    {
        String password = "";
        SAMPolicyHide hider = new SAMPolicyHide(prompt);
        Thread thread = new Thread(hider);
        
        thread.start();
        
        BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
        try
        {
            // readLine returns null at end of input. On an IOException the trace is printed and
            // the empty string is returned instead.
            password = in.readLine();
        } catch( IOException ioe ) {
            ioe.printStackTrace();
        }
        
        // stop masking
        hider.stopMasking();
        
        return password;
    }
}
