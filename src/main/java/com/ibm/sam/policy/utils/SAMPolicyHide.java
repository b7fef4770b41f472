package com.ibm.sam.policy.utils;

/**
 * The Hide class shows the prompt and then keeps rewriting the console line, so a character typed
 * after the prompt is blanked out again at once. It runs until stopMasking is called.
 * @see SAMPolicyPassword
 */
class SAMPolicyHide implements Runnable
{
	/**
	 * stopMasking sets this flag from another thread. volatile makes the run loop see the change.
	 */
	private volatile boolean   stop ;
    private          String    prompt ;

	/**
	 * This is the Hide constructor.
	 *
	 * @param prompt the text shown in front of the input
	 */
	SAMPolicyHide(String prompt)
	{
	    this.prompt = prompt ;
	}


	public void run()
    {
        // The flag is not reset here: a stopMasking call that comes before the thread runs must
        // still end the loop. Each write is done under the lock of stopMasking, so nothing is
        // written once stopMasking has returned.
        String output = this.prompt ;
        while( true )
        {
            synchronized( this )
            {
                if( this.stop )
                {
                    return ;
                }
                System.out.print( output ) ;
                System.out.flush() ;
            }
            // From now on: back to the start of the line, the prompt, one blank over the typed
            // character, and back again so the next character lands on the same place.
            output = "\r" + this.prompt + " \r" + this.prompt ;
            try
            {
                Thread.sleep( 1 ) ;
            }
            catch( InterruptedException iex )
            {
                Thread.currentThread().interrupt() ;
                return ;
            }
        }
    }


	public synchronized void stopMasking()
    {
        this.stop = true ;
        // The loop may have written the prompt once more on the line after the input; blank it.
        StringBuffer sb = new StringBuffer( "\r" ) ;
        for( int i = 0; i <= String.valueOf( this.prompt ).length(); i++ )
        {
            sb.append( " " ) ;
        }
        sb.append( "\r" ) ;
        System.out.print( new String( sb ) ) ;
        System.out.flush() ;
    }

}
