package com.ibm.sam.policy.backend;
import com.ibm.eez.sdk.EEZMessage;
import com.ibm.eez.sdk.EEZMessageHandler;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;
import com.ibm.eez.sdk.EEZResourceList;
import com.ibm.eez.sdk.exceptions.EEZAdapterException;
import com.ibm.eez.utils.EEZLevel;
import com.ibm.eez.utils.EEZLogger;
import com.ibm.eez.utils.plugin.util.IndexedText;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtString;
import com.ibm.sam.eezplugin.SAMConnection;
import com.ibm.sam.eezplugin.SAMRMCClient;
import com.ibm.sam.rmci.RMCResId;
import com.ibm.sam.rmci.RMCResourceClass;

import java.rmi.RemoteException;

public class SAMResourceModifier
{

    private SAMRMCClient              ivRMCClient           = null;
    private SAMFLAExtension           ivExtension           = null;
    private EEZLogger                 ivLogger              = null;
    private SAMPolicyUtil             ivPolicyUtil          = null;
    private EEZMessageHandler         ivHandler             = null;

    /**
     * Makes the given tie breaker the active quorum tie breaker of IBM.PeerNode.
     *
     * @param breaker name of the tie breaker to activate
     * @return SAMPolicyError or null on success
     */
    protected SAMPolicyError setTieBreakerActive(String breaker)
    {
        final String METHOD = "setTieBreakerActive";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{breaker});

        McAttribute[] arAttributes = new McAttribute[1];
        // The tie breaker is a class attribute of IBM.PeerNode, so the class itself is changed
        // rather than a single resource.
        McAttribute attribute = new McAttribute("OpQuorumTieBreaker", 0, new CtString(breaker));
        arAttributes[0] = attribute;

        RMCResourceClass resClass = null;
        try
        {
            trace(METHOD, "McAttributes: " + arraytoString(arAttributes));
            resClass = ivRMCClient.changeResourceClass("IBM.PeerNode", arAttributes, "");
            // returnModificationFailure already logs the exit for METHOD, so returning its result
            // directly keeps entry and exit tracing paired.
            if (resClass == null) return returnModificationFailure("IBM.PeerNode", METHOD);

            if (resClass != null)
            {
                StringBuffer stringResource = new StringBuffer();
                stringResource.append("RMCResourceClass: " + resClass.getClassName());
                // The persistent class attributes of the returned class are only logged. They are
                // not checked against the requested tie breaker.
                McAttribute[] arPersistent = resClass.getPersistentClAttributes();
                stringResource.append(arraytoString(arPersistent));

                String stringResClass = new String(stringResource);
                log(METHOD, "Returned: " + stringResClass);
            }
        }
        catch (Exception exc)
        {
            returnError = new SAMPolicyError();
            exc.printStackTrace();
            ivLogger.exception("SAMResourceModifier", METHOD, exc);
            EEZMessage message = ivHandler.getEEZMessage("SAMP0063E", new String[] {"SAMResourceModifier", METHOD, breaker, exc.toString()});
            returnError.setEEZMessage(message);

            if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
            return returnError;
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
        return returnError;
    }

    /**
     * @return name of the currently active quorum tie breaker, or null if not found
     */
    protected String getActiveTieBreaker() throws RemoteException
    {
        final String METHOD = "getActiveTieBreaker";
        String retString = null;

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD);

        // RemoteException from the lookup is not caught here; removeResource turns it into
        // SAMP0057E.
        RMCResourceClass peerNode = ivRMCClient.lookupResourceClass("IBM.PeerNode");
        McAttribute[] atts = (McAttribute[]) null;
        atts = peerNode.getPersistentClAttributes();

        for (int i = 0; i < atts.length; i++)
        {
            McAttribute att = atts[i];
            // Only the first OpQuorumTieBreaker attribute is used. If none exists, the result is
            // null and callers skip the Operator switch.
            if (att.getName().equals("OpQuorumTieBreaker"))
            {
                retString = att.getValue().toString();
                break;
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, retString);
        return retString;
    }

   /**
     * Remove resources from the RSCT subsystem, stopping at the first failure.
     */
    protected SAMPolicyError removeResources(EEZResourceList list)
    {
        final String METHOD = "removeResources";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{list});

        // Resources are removed in list order, and processing stops at the first error. Resources
        // removed before the failing one stay removed. An empty list returns null.
        for (int i = 0; i < list.size(); i++)
        {
            EEZResource resource = (EEZResource) list.get(i);
            SAMPolicyError error = removeResource(resource);
            if (error != null) return error;
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
        return null;
    }


    /**
     * Remove the given resource from the RSCT subsystem.
     */
    protected SAMPolicyError removeResource(EEZResource res)
    {
        final String METHOD = "removeResource";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{res});
        
        // Delegates to the key-based removal, which holds the tie breaker rules.
        returnError = removeResource(res.resourceKey());

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
        return returnError;
    }

    /**
     * Remove the resource identified by the key from the RSCT subsystem.
     */
    protected SAMPolicyError removeResource(EEZResourceKey key)
    {
        final String METHOD = "removeResource";
        SAMPolicyError returnError = null;
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{key});

        /*
         * the Fail and Operator tie breakers are reserved and never removed;
         * an active tie breaker is replaced by Operator before removal
         */
        boolean doit = true;
    	String resClass = key.getResourceClass();
        if (resClass != null && resClass.equals("IBM.TieBreaker"))
    	{
        	// Fail and Operator are skipped, and the method still returns null, so callers treat
        	// the skip as success. The resource name is dereferenced here without a null check, so
        	// IBM.TieBreaker keys must carry a name.
        	if (key.getResourceName().equals("Fail") || 
        		key.getResourceName().equals("Operator"))
        	{
        		ivLogger.fine("SAMResourceModifier", METHOD, "IBM.TieBreaker Fail/Operator - not removed !!!!");
        	    doit = false;
        	}
        	else
        	{
        		String currentActiveTB = null;
        		try
				{
					currentActiveTB = getActiveTieBreaker();
	        		// Only the currently active tie breaker is switched to Operator first; if that
	        		// switch fails, its error is returned and nothing is removed.
	        		if (currentActiveTB != null && currentActiveTB.equals(key.getResourceName()))
	        		{
	        			returnError = setTieBreakerActive("Operator");
	        			if (returnError != null)
	        			{
	        				doit = false;
	        			}
	        		}
				}
				catch (RemoteException re)
				{
		            returnError = new SAMPolicyError();
		            ivLogger.exception("SAMResourceModifier", METHOD, re);
		            EEZMessage message = ivHandler.getEEZMessage("SAMP0057E", new String[] {"SAMResourceModifier", METHOD, key.getResourceName(), re.toString()});
		            returnError.setEEZMessage(message);

		            doit=false;
				}
        	}
    	}

        if (doit)
        {
            RMCResId id = null;
            try
            {
                try
                {
                    id = getResourceIdFromKey(key);
                }
                catch (EEZAdapterException exc)
                {
                    returnError = new SAMPolicyError();
                    ivLogger.exception("SAMResourceModifier", METHOD, exc);
                    EEZMessage message = ivHandler.getEEZMessage("SAMP0057E", new String[] {"SAMResourceModifier", METHOD, key.getResourceName(),
                            exc.toString()});
                    returnError.setEEZMessage(message);
                }
                // An unidentifiable resource with no lookup error is not an error. It is logged
                // and skipped, and the method returns null.
                if (id == null)
                {
                    ivLogger.fine("SAMResourceModifier", METHOD, "not able to identify resource to be removed - ignoring:");
                }
                if (returnError != null)
                {
                    if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
                    return returnError;
                }

                // Failures thrown by undefineResource are caught by the outer handler and reported
                // as SAMP0053E rather than the SAMP0057E used for lookup failures.
                if (id != null)
                {
                	ivRMCClient.undefineResource(id, null, "");
                	
                    log(METHOD, "Removed resource: " + key);
                }
            }
            catch (Exception exc)
            {
                returnError = new SAMPolicyError();
                ivLogger.exception("SAMResourceModifier", METHOD, exc);
                EEZMessage message = ivHandler.getEEZMessage("SAMP0053E", new String[] {"SAMResourceModifier", METHOD, key.getResourceName(),
                        exc.toString()});
                returnError.setEEZMessage(message);
            }
        }

        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, returnError);
        return returnError;
    }

   /**
    * Get the resourceId, retrying with or without the domain name if the first lookup fails.
    */
   protected RMCResId getResourceIdFromKey(EEZResourceKey oldKey) throws EEZAdapterException
   {
       final String METHOD = "getResourceIdFromKey";

       if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.entering("SAMResourceModifier", METHOD, new Object[]{oldKey});

       RMCResId id = null;

       SAMConnection connection = ivExtension.getConnection();
       // The lookup works on a fresh copy holding only name, class, node and domain, so
       // setDomainName below never alters the caller's key.
       EEZResourceKey key = cleanStringsInKey(oldKey);
       
       /*
        * first try: identify the key as it is through SAMConnection
        */
       trace(METHOD, "Trying to identify the following key: " + key);
       id = connection.identifyResId(key);
       trace(METHOD, "Returned: " + id);

       // The second lookup flips the domain name. A non-empty domain is cleared; a null or empty
       // one is replaced by the automation domain. No third attempt is made.
       if (id == null)
       {
           /*
            * 2nd try: again with or without the domain name
            */
           if (key.getDomainName() != null && !key.getDomainName().equals(""))
           {
               key.setDomainName("");
           }
           else
           {
               key.setDomainName(ivPolicyUtil.getAutomationDomainName());
           }

           trace(METHOD, "Extending key: " + key);
           
           id = connection.identifyResId(key);
           trace(METHOD, "Returned: " + id);
       }

       if (id == null)
       {
           trace(METHOD, "identification failed: " + key);
       }

       if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", METHOD, id);
       return id;
   }
   
   /**
    * Returns null for a null key. Otherwise the copy has quotes trimmed from each of the four
    * fields.
    */
   private EEZResourceKey cleanStringsInKey(EEZResourceKey oldKey)
   {
	   EEZResourceKey returnKey = null;
	   if (oldKey != null)
	   {
		   returnKey = new EEZResourceKey();
		   returnKey.setResourceName(trimQuotes(oldKey.getResourceName()));
		   returnKey.setResourceClass(trimQuotes(oldKey.getResourceClass()));
		   returnKey.setNodeName(trimQuotes(oldKey.getNodeName()));
		   returnKey.setDomainName(trimQuotes(oldKey.getDomainName()));
	   }
	   
	   return returnKey;
   }

   private String arraytoString(Object[] array)
    {
        // Returns null rather than "{}" for a null array. An empty array gives "{}".
        if (array == null) return null;

        StringBuffer sb = new StringBuffer();
        sb.append("{");

        // Attributes are printed as name:value. CtArray values print their data array instead of
        // the wrapper, e.g. {OpQuorumTieBreaker:Operator}.
        if (array instanceof McAttribute[])
        {

            for (int i = 0; i < array.length; i++)
            {
                McAttribute o = (McAttribute) array[i];
                if (o == null)
                {
                    sb.append("null");
                }
                else
                {
                	sb.append(o.getName() + ":" + ( o.getValue() instanceof CtArray ? ((CtArray)(o.getValue())).getData().toString() : o.getValue().toString()));
                }
                if (i < array.length - 1)
                {
                    sb.append(",");
                }
            }
        }
        else
        {

            for (int i = 0; i < array.length; i++)
            {
                Object o = array[i];
                if (o == null)
                {
                    sb.append("null");
                }
                else
                {
                    sb.append(o.toString());
                }
                if (i < array.length - 1)
                {
                    sb.append(",");
                }
            }
        }

        sb.append("}");

        return new String(sb);
    }

    /*
     * Map the RSCT value specified into the GUI equivalent
     */
    private static final IndexedText[] cvRelationMap = 
	{
    	new IndexedText(3, "Affinity"),
    	new IndexedText(4, "AntiAffinity"),
    	new IndexedText(2, "AntiCollocated"), 
	    new IndexedText(1, "Collocated"),
			
	    new IndexedText(9, "StopAfter"),
	    new IndexedText(6, "StartAfter"),
	    new IndexedText(5, "IsStartable"),
	    new IndexedText(10, "ForcedDownBy"),
			
	    new IndexedText(4, "IfNotOffline"),
	    new IndexedText(3, "IfNotOnline"), 
	    new IndexedText(2, "IfOffline"), 
	    new IndexedText(1, "IfOnline"), 
	    new IndexedText(5, "IfPossible"), 
	    
	    new IndexedText(0, "None"), 
        new IndexedText(7, "DependsOn"), 
        new IndexedText(8, "DependsOnAny"),        
	};

    
    /*
     * Map the RSCT value specified into the GUI equivalent
     */
    private static final IndexedText[] cvPolicyMap = 
	{
		new IndexedText(0,        "Any"),
	    new IndexedText(1,        "Ordered"),
		new IndexedText(3,        "Ordered,Failback"),
		new IndexedText(4,        "Any"),	    
	    new IndexedText(5,        "Ordered"),
		new IndexedText(7,        "Ordered,Failback"),	    
	    new IndexedText(8,        "Any,NoFailure"),
	    new IndexedText(9,        "Ordered,NoFailure"),
	    new IndexedText(11,       "Ordered,Failback,NoFailure"),

		new IndexedText(12,       "Any,NoFailure"),
	    new IndexedText(13,       "Ordered,NoFailure"),
		new IndexedText(15,       "Ordered,Failback,NoFailure"),
		
	    new IndexedText(16,       "Any,NoControl"),
	    new IndexedText(17,       "Ordered,NoControl"),
		new IndexedText(19,       "Ordered,Failback,NoControl"),
	    new IndexedText(20,       "Any,NoControl"),
	    new IndexedText(21,       "Ordered,NoControl"),
	    new IndexedText(23,       "Ordered,Failback,NoControl"),
	   
	    new IndexedText(24,       "Any,NoFailure,NoControl"),
	    new IndexedText(25,       "Ordered,NoFailure,NoControl"),
	    new IndexedText(27,       "Ordered,Failback,NoFailure,NoControl"),
	    
	    new IndexedText(28,       "Any,NoFailure,NoControl"),
	    new IndexedText(29,       "Ordered,NoFailure,NoControl"),

	    new IndexedText(31,       "Ordered,Failback,NoFailure,NoControl"),
	};
	
    /*
     * Map the RSCT value specified into the GUI equivalent
     */
    private static final IndexedText[] cvResourceStateMap = 
	{
		new IndexedText(0,    "Online"),
	    new IndexedText(1,    "Offline"),
	};
    
    /*
     * Map the RSCT value specified into the GUI equivalent
     */
    private static final IndexedText[] cvLocationMap = 
	{
	    new IndexedText(1,  "Collocated"),
	    new IndexedText(0,  "None"),
		};
    
    /*
     * Return the index value for the string that was passed.
     * A value of -2 indicates that no entry matched.
     */
    private static int indexFromText(IndexedText[] ita, String strg)
    {
       // -2 signals both a null text and text that has no entry.
       if (strg == null)
           return -2;

       // The match ignores case, and the first matching entry wins. In cvPolicyMap,
       // "ordered,failback" yields 3, never 7, because several indexes share the same text.
       for (int i=0; i<ita.length; i++) 
          if (ita[i].text().equalsIgnoreCase(strg))
          {
               return ita[i].index();
          }

       return -2;
    }
    

    /**
     * Writes to the logger only when FINER is enabled. The console copy depends on
     * SAMOperationBackend.VERBOSE, not TRACE.
     */
    private void log(String callingMethod, String content)
    {
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.fine("SAMResourceModifier", callingMethod, content);
        if (SAMOperationBackend.VERBOSE)
        {
            System.out.println("SAMResourceModifier" + "." + callingMethod + " : " + content);
        }
    }

    /**
     * Same as log, but the console copy depends on SAMOperationBackend.TRACE.
     */
    private void trace(String callingMethod, String content)
    {
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.fine("SAMResourceModifier", callingMethod, content);
        if (SAMOperationBackend.TRACE)
        {
            System.out.println("SAMResourceModifier" + "." + callingMethod + " : " + content);
        }
    }

    /**
     * Only null and "" count as unset; a string of blanks is treated as set.
     */
    private boolean stringProperlySet(String s)
    {

        if (s == null) { return false; }
        if (s.equals("")) { return false; }
        return true;
    }


	private String trimQuotes(String dirtyString)
    {
        // The closing quote is removed only when an opening quote was present. "\"db2\"" and
        // "\"db2" both become db2, while "db2\"" is returned unchanged.
        if (dirtyString != null && dirtyString.startsWith("\""))
        {
            StringBuffer sb = new StringBuffer(dirtyString);
            sb.deleteCharAt(0);
            if (dirtyString.endsWith("\""))
            {
                int length = sb.length();
                sb.deleteCharAt(length-1);
            }
            dirtyString = new String (sb);
        }
        return dirtyString;
    }
    
    /**
     * Variants without an exception log the exit for the caller's method, so the caller can return
     * their result directly. Variants with an exception log the exception but not the exit.
     */
    private SAMPolicyError returnCreationFailure(EEZResource res, String method)
    {
        SAMPolicyError returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0049E", new String[] {"SAMResourceModifier", method, res.getResourceName()});
        returnError.setEEZMessage(message);
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", method, returnError);
        return returnError;
    }

    private SAMPolicyError returnCreationFailure(EEZResource res, String method, Exception exc)
    {
        SAMPolicyError returnError = new SAMPolicyError();
        returnError = new SAMPolicyError();
        ivLogger.exception("SAMResourceModifier", method, exc);
        EEZMessage message = ivHandler.getEEZMessage("SAMP0050E", new String[] {"SAMResourceModifier", method, res.getResourceName(), exc.toString()});
        returnError.setEEZMessage(message);
        return returnError;
    }

    private SAMPolicyError returnModificationFailure(String resourceName, String method)
    {
        SAMPolicyError returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0059E", new String[] {"SAMResourceModifier", method, resourceName});
        returnError.setEEZMessage(message);
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", method, returnError);
        return returnError;
    }
    private SAMPolicyError returnModificationFailure(String resourceName, String method, Exception exc)
    {
        SAMPolicyError returnError = new SAMPolicyError();
        returnError = new SAMPolicyError();
        ivLogger.exception("SAMResourceModifier", method, exc);
        EEZMessage message = ivHandler.getEEZMessage("SAMP0060E", new String[] {"SAMResourceModifier", method, resourceName, exc.toString()});
        returnError.setEEZMessage(message);
        return returnError;
    }

    private SAMPolicyError returnChangeFailure(String details, String method)
    {
        SAMPolicyError returnError = new SAMPolicyError();
        EEZMessage message = ivHandler.getEEZMessage("SAMP0019E", new String[] {"SAMResourceModifier", method, details});
        returnError.setEEZMessage(message);
        if (ivLogger.isLoggable(EEZLevel.FINER)) ivLogger.exiting("SAMResourceModifier", method, returnError);
        return returnError;
    }

}
