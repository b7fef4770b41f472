package com.ibm.sam.policy.resources;

/**
 * A class representing a policy IBM.Test resource, needed to store the policy attributes. 
 * <p><br>
 * 
 * It is derived from the SAMResourceAttributes superclass.<p><br>
 * 
 * It defines as well the set of attributes defined by the IBM.Test RM. These attributes  
 * are: <p>
 * 
 * <li> ForceOpState
 * <li> TimeToStart
 * <li> TimeToStop
 * <li> WriteToSyslog
 * <p>
 * 
 * The resource type is passed to the superclass in the constructor (call to super()).<p>
 * 
 * A setter method is provided for all attributes, and a toXML() method for conversion to the 
 * appropriate XML format. 
 * <p><br>
 * The format of the toXML() output is:
 * 
 *   <p><br>
 *   <pre>
 *   <IBM.TestAttributes name="${resourcename}">
 *     <ForceOpState>${forceopstate}</ForceOpState>
 *     <TimeToStart>${timetostart}</TimeToStart>
 *     <TimeToStop>${timetostop}</TimeToStop>
 *     <WriteToSyslog>${writetosyslog}</WriteToSyslog>
 *   </IBM.TestAttributes>
 *   </pre> 
 *   
 * @see com.ibm.sam.policy.resources.SAMResourceAttributes
  */
public class SAMPolicyIBMTestAttributes  extends SAMResourceAttributes { 
    static final String cvCopyright = "\n" 
		+ "Licensed Materials - Property of IBM\n"
		+ "5724-M00, 5724-S92, 5698-B07\n"
		+ "\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"
		+ "US Government Users Restricted Rights - Use, duplication, or disclosure\n"
		+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    	
	/**
	 * All four attributes start null, and the constructor sets none of them. A new instance's
	 * toXML is just the empty wrapper element until setters are called.
	 */
	private String forceOpState = null;
	private String timeToStart = null;
	private String timeToStop = null;
	private String writeToSyslog = null;

    
	/**
	 * Constructor for the IBM.Test RM policy attributes, needed
	 * to store the policy attributes. 
	 * 
	 * @param domainName  the name of the SAM domain we work on
	 * @param resourceName  the name of the policy resource that owns these attributes
	 */
	public SAMPolicyIBMTestAttributes(String domainName, 
			String resourceName) {
		// Policy name and resource handle are left empty
		super(domainName, "", resourceName, "", "typeIBMTestAttributes" );
	}

	public String getForceOpState() {
		return forceOpState;
	}

	public String getTimeToStart() {
		return timeToStart;
	}

	public String getTimeToStop() {
		return timeToStop;
	}

	public String getWriteToSyslog() {
		return writeToSyslog;
	}

	/**
	 * Values are kept as text with no conversion, so entries such as 10, -1 or false are written
	 * to the XML exactly as stored.
	 */
	public void setForceOpState(String forceOpState) {
		this.forceOpState = forceOpState;
	}

	public void setTimeToStart(String timeToStart) {
		this.timeToStart = timeToStart;
	}

	public void setTimeToStop(String timeToStop) {
		this.timeToStop = timeToStop;
	}

	public void setWriteToSyslog(String writeToSyslog) {
		this.writeToSyslog = writeToSyslog;
	}

	/**
	 * Simplistic tool to generate an XML statement containing the contents of the object.
	 * 
	 *   <pre>
	 *   <IBM.TestAttributes name="foorg.mycluA:test_rsrc:0">
	 *     <ForceOpState>start</ForceOpState>
	 *     <TimeToStart>10</TimeToStart>
	 *     <TimeToStop>-1</TimeToStop>
	 *     <WriteToSyslog>false</WriteToSyslog>
	 *   </IBM.TestAttributes>
	 *   </pre> 
	 *   
	 * @return the XML statement with the attributes that are set
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append ("\n\n  <IBM.TestAttributes");   
		sb.append(" name=\"" + this.getResourceName() + "\"");
		sb.append(" > ");

		// Null and empty values are both skipped, so an attribute set to an empty string produces
		// no element at all.
		if (this.getForceOpState() != null && this.getForceOpState().length() > 0) 
			sb.append(" \n    <ForceOpState>" + getForceOpState() + "</ForceOpState>");      
		if (this.getTimeToStart() != null && this.getTimeToStart().length() > 0) 
			sb.append(" \n    <TimeToStart>" + getTimeToStart() + "</TimeToStart>");      
		if (this.getTimeToStop() != null && this.getTimeToStop().length() > 0) 
			sb.append(" \n    <TimeToStop>" + getTimeToStop() + "</TimeToStop>");      
		if (this.getWriteToSyslog() != null && this.getWriteToSyslog().length() > 0) 
			sb.append(" \n    <WriteToSyslog>" + getWriteToSyslog() + "</WriteToSyslog>");      

		sb.append ("\n  </IBM.TestAttributes>");        
		return new String(sb); 
	}

	/**
	 * Simplistic method to display the details/content of this object
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {        
	    // Unset attributes print as null here, whereas toXML omits them.
	    return super.toString()
        + "\n ForceOpState: " + forceOpState
        + "\n TimeToStart: " + timeToStart
        + "\n TimeToStop: " + timeToStop
        + "\n WriteToSyslog: " + writeToSyslog;
	}

	/* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Each step computes 31 * result plus the field's hash, with null counting as 0. The field
        // order therefore matters, and overflow wraps silently. As in equals, the inherited fields
        // take no part.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((forceOpState == null) ? 0 : forceOpState.hashCode());
        result = PRIME * result + ((timeToStart == null) ? 0 : timeToStart.hashCode());
        result = PRIME * result + ((timeToStop == null) ? 0 : timeToStop.hashCode());
        result = PRIME * result + ((writeToSyslog == null) ? 0 : writeToSyslog.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match means a subclass instance never equals an instance of this class.
        if (getClass() != obj.getClass())
            return false;
        final SAMPolicyIBMTestAttributes other = (SAMPolicyIBMTestAttributes) obj;
        // Null matches only null, and otherwise String.equals decides. An empty string differs
        // from null here, although toXML treats them alike.
        if (forceOpState == null) {
            if (other.forceOpState != null)
                return false;
        } else if (!forceOpState.equals(other.forceOpState))
            return false;
        if (timeToStart == null) {
            if (other.timeToStart != null)
                return false;
        } else if (!timeToStart.equals(other.timeToStart))
            return false;
        if (timeToStop == null) {
            if (other.timeToStop != null)
                return false;
        } else if (!timeToStop.equals(other.timeToStop))
            return false;
        if (writeToSyslog == null) {
            if (other.writeToSyslog != null)
                return false;
        } else if (!writeToSyslog.equals(other.writeToSyslog))
            return false;
        return true;
    }
}
