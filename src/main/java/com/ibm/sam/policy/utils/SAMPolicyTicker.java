/*
 * Prints a dot every three seconds on its own thread to show progress, until another thread calls
 * stopTicking or interrupts it.
 */
package com.ibm.sam.policy.utils;

/**
 * The Ticker class employs dots to provide user feedback upon processing.
 */
public class SAMPolicyTicker extends Thread
{
	static final String cvCopyright = "\nLicensed Materials - Property of IBM\n5724-M00, 5724-S92, 5698-B07\n© Copyright IBM Corp. 2005, 2008. All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication, or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n" ;
	
	/**
	 * Volatile so that the flag set by stopTicking on another thread is seen by the loop in run.
	 */
	private volatile boolean   stop ;
    private          char      tickchar = '.' ;
    
	/**
	 * This is the Ticker constructor. 
	 * 
	 */
	public SAMPolicyTicker()
	{
	    System.out.println() ;
	}
    
    
	public void run()
    {
        while( !this.stop )
        {
            System.out.print( this.tickchar ) ;
            try
            {
                // The flag is checked only between sleeps, so after stopTicking up to three
                // seconds can pass before the closing newline appears.
                Thread.sleep( 3000 ) ;
            }
            catch( InterruptedException iex )
            {
                // Restores the interrupt status and leaves without printing the closing newline.
                Thread.currentThread().interrupt() ;
                return ;
            }
        
        }
        System.out.println() ;
    }
    
    
	public void stopTicking()
    {
        this.stop = true ;
    }
    
}
