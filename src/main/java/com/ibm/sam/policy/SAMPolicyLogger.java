package com.ibm.sam.policy;

import com.ibm.eez.policy.EEZPolicyLogger;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.exceptions.EEZApplicationException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.eez.utils.EEZLoggerJLog;

/** 
 * This class gets a reference to the Base JLog Resources and 
 * provides the access to the logger class. This class also
 * keeps a reference to the message handler class which 
 * is used to load the product specific messages.
 */
public class SAMPolicyLogger 
{
   /**
    * This text is kept as a compiled-in constant.
    */
   static final String cvCopyright = "\n" + 
      "Licensed Materials - Property of Acme Systems\n" + 
      "5724-M00, 5724-S92, 5698-B07\n" + 
      "\u00a9 Copyright Acme Systems 2005, 2008. All Rights Reserved\n" + 
      "US Government Users Restricted Rights - Use, duplication, or disclosure\n" + 
      "restricted by GSA ADP Schedule Contract with Acme Systems.\n";
    //***************************************************************/
    // Constants
    //***************************************************************/
    private static final String THISCLASS    = SAMPolicyLogger.class.getName().substring(SAMPolicyLogger.class.getName().lastIndexOf('.') + 1);
    /**
     * Created lazily by getMsgHandler. It stays null if loading fails, so the next call tries
     * again.
     */
    private static EEZMessageHandler cvMsgHandler  = null;

    private static EEZLogger         cvLogger      = null;
    
    private static final String      MSG_LOGGER_NAME   = "com.ibm.eez.logger.msg.sampolicy";
    private static final String      TRACE_LOGGER_NAME = "com.ibm.eez.logger.trace.sampolicy";
    private static final String      FFDC_LOGGER_NAME  = "com.ibm.eez.logger.ffdc.sampolicy";
    
    /**
     * Only INTERACTIVE (1) writes to the console. Any other value, including the default 0, sends
     * the print*Ln output to the trace logger instead.
     */
    private static int ivMode = 0;
    
    private static final int INTERACTIVE = 1;

	/**
     * Retrieves the message handler for this product.
     *
     * @return EEZMessageHandler The reference to the message handler for this product
     */
    public static EEZMessageHandler getMsgHandler() {
        String THISMETHOD = "getMsgHandler";
        
        // getLogger() is called first so that the default logger exists before tracing or error
        // reporting uses it.
        if (getLogger().isLoggable(EEZLevel.FINER)) {
            getLogger().entering(THISCLASS, THISMETHOD);
        }
        
        if (cvMsgHandler == null) {
           try
           {
            // If this fails, the error is logged as severe and null is returned to the caller. The
            // handler is not cached, so a later call retries the load.
            cvMsgHandler = EEZMessageHandler.getInstance("SAMPolicyMessages", "com.ibm.sam.policy.nls", "");
           }
            catch (EEZApplicationException ae)
            {
                if (getLogger().isLoggable(EEZLevel.SEVERE)) {
                    getLogger().severe(THISCLASS, THISMETHOD, ae.getMessage());
                } 
            }
       }
        
        if (getLogger().isLoggable(EEZLevel.FINER)) {
            getLogger().exiting(THISCLASS, THISMETHOD);
        }
        
        return cvMsgHandler;
    }
    
    /**
     * Sets the program mode flag.
     * @param mode The mode to set.
     */
    static void setMode(int mode)
    {
        ivMode = mode;
    }
    
    /**
     * Retrieves a logger.
     * 
     * If the logger has not been set, then it uses the default
     * logger.
     *
     * @return The logger to use
     */
    public static EEZLogger getLogger() 
    {
        // The default logger is built on first use only when setLogger has not supplied one.
        // setLogger(null) makes the next call build a fresh default.
        if (cvLogger == null) {
            cvLogger = EEZLoggerJLog.getInstance(MSG_LOGGER_NAME, TRACE_LOGGER_NAME, FFDC_LOGGER_NAME);
        }
        
        return cvLogger;
    }

    /**
     * Sets the logger to use.
     *
     * @param logger The logger to use
     */
    public static void setLogger(EEZLogger logger) 
    {
        cvLogger = logger;
    }
    
	/**
     * Prints a message to standard out stream.
     * This method should only be used to show a
     * results of a command request
     * 
     * @param text the message text to print
     */
    private static void printToStdOut(String text) 
    {
        System.out.print(text);
    }

	/**
     * Prints a message to standard error stream.
     * This method should be used only when an error has
     * occurred and the sam policy could not be used properly.
     *  
     * @param text the message text to print
     */
    static void printToStdErr(String text) 
    {
        System.err.print(text);
    }

	/**
     * Prints a message plus a new line to standard out stream
     * in interactive mode, otherwise writes it to the trace.
     * 
     * @param text the message text to print
     */
    static void printToStdOutLn(String text) 
    {
        String THISMETHOD = "printToStdOutLn";
        
        if (INTERACTIVE == ivMode) {
            System.out.println(text);
        } else {
            getLogger().fine(THISCLASS, THISMETHOD, text);
        }
    }

	/**
     * Prints a message plus a new line to standard error stream
     * in interactive mode, otherwise writes it to the trace.
     *  
     * @param text the message text to print
     */
    static void printToStdErrLn(String text) 
    {
        String THISMETHOD = "printToStdErrLn";
        
        if (INTERACTIVE == ivMode) {
            System.err.println(text);
        } else {
            getLogger().fine(THISCLASS, THISMETHOD, text);
        }
    }

	/**
     * Outputs a message containing all information in that message
     * to standard out in interactive mode and logs it based on the 
     * specified message type.
     * 
     * @param errorMessage the message to print
     */
    public static void printMessageToStdOut(EEZMessage errorMessage) 
    {
        String THISMETHOD = "printMessageToStdOut";        
        
        // A null message is neither printed nor logged.
        if (errorMessage != null) 
        {
        	
        	// Console output depends on the mode, but the switch below logs the message in every
        	// mode.
        	if (INTERACTIVE == ivMode) 
            {
            	printToStdOutLn("");
            	printToStdOut(errorMessage.getKey() + ":");
            	printToStdOutLn(" " + errorMessage.getText());
                // The labels for the explanation and user action lines come from EEZPolicyLogger's
                // message handler, not from this class's handler.
                EEZMessage message = EEZPolicyLogger.getMsgHandler().getEEZMessage(
                        															"EEZP2011I", new String[0]);
                printToStdOut(message.getText());
            	printToStdOutLn(" " + errorMessage.getExplanation());
                message = EEZPolicyLogger.getMsgHandler().getEEZMessage(
                        															"EEZP2012I", new String[0]);
                printToStdOut(message.getText());
            	printToStdOutLn(" " + errorMessage.getUserAction());
            }
            
             // Type 1 logs as info and type 3 as warning. Every other value, including unknown
             // ones, logs as severe.
             int type = errorMessage.getMessageType();
            switch(type)
            {
            	case 1 :
            		getLogger().info(THISCLASS, THISMETHOD, errorMessage);
            		break;
            	case 3 :
            		getLogger().warning(THISCLASS, THISMETHOD, errorMessage);
            		break;
            	default:
            		getLogger().severe(THISCLASS, THISMETHOD, errorMessage); 
            }                 
            	            
        }
    }
}
