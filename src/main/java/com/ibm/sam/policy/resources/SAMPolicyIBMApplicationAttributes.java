package com.ibm.sam.policy.resources;

/**
 * A class representing a policy IBM.Application resource.
 * 
 * It is derived from the SAMResourceAttributes superclass.<p><br>
 * 
 * It defines as well the set of attributes defined by the IBM.Application RM. These attributes  
 * are: <p>
 * 
 * <li> startCommand
 * <li> stopCommand
 * <li> monitorCommand
 * <li> userName
 * <li> startCommandTimeout
 * <li> stopCommandTimeout
 * <li> monitorCommandTimeout
 * <li> monitorCommandPeriod
 * <li> runCommandsSync
 * <li> protectionMode
 *  
 * The resource type is passed to the superclass in the constructor (call to super()).<p>
 * 
 * There is a setter method for all the attributes, and a toXML() method for conversion to the 
 * appropriate XML format.  
 * 
 * The format of the toXML() output is:
 *   <p><br>
 *   <pre>
 *     <IBM.ApplicationAttributes name="foo.bar.cairo1_RG:myapp_res">
 *       <StartCommand>${startcommand}</StartCommand>
 *       <StopCommand>${stopcommand}</StopCommand>
 *       <MonitorCommand>${monitorcommand}</MonitorCommand>
 *       <UserName>${username}</UserName>
 *       <StartCommandTimeout>${startcommandtimeout}</StartCommandTimeout>
 *       <StopCommandTimeout>${stopcommandtimeout}</StopCommandTimeout>
 *       <MonitorCommandTimeout>${monitorcommandtimeout}</MonitorCommandTimeout>
 *       <MonitorCommandPeriod>${monitorcommandperiod}</MonitorCommandPeriod>
 *       <RunCommandsSync>${runcommandssync}</RunCommandsSync>
 *       <ProtectionMode>${protectionmode}</ProtectionMode>
 *     </IBM.ApplicationAttributes>
 *   </pre> 
 * 
 */
public class SAMPolicyIBMApplicationAttributes extends SAMResourceAttributes
{
    static final String cvCopyright = "\n" 
		+ "Licensed Materials - Property of IBM\n"
		+ "5724-M00, 5724-S92, 5698-B07\n"
		+ "\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"
		+ "US Government Users Restricted Rights - Use, duplication, or disclosure\n"
		+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    	
    /**
     * Every attribute is held as a String, timeouts and the sync flag included, and null means
     * unset. No parsing or range check is done here, so toXML writes each value exactly as stored.
     */
    private String startCommand       = null;
    private String stopCommand        = null;
    private String monitorCommand     = null;
    private String userName           = null;
    private String startCommandTimeout    = null;
    private String stopCommandTimeout     = null;
    private String monitorCommandTimeout  = null;
    private String monitorCommandPeriod   = null;
    private String runCommandsSync        = null;
    private String protectionMode         = null;
    
    
    /**
     * Constructor for the IBM.Application resource attributes
     * @param domainName  the name of the SAM domain we work on
     * @param resourceName  the name of the policy resource that owns these attributes
     * @param startCommand  the start command
     * @param stopCommand  the stop command
     * @param monitorCommand  the monitor command
     * @param userName  the user name
     */
    public SAMPolicyIBMApplicationAttributes(String domainName, 
                                        String resourceName, 
                                        String startCommand,
                                        String stopCommand,
                                        String monitorCommand,
                                        String userName
                                        ) {
    	// Policy name and resource handle are left empty
        super(domainName, "", resourceName, "", "typeIBMApplicationAttributes" );
        
        // The constructor takes only the three commands and the user name. The timeouts, period,
        // sync flag and protection mode stay null until their setters are called, and toXML leaves
        // them out until then.
        setStartCommand(startCommand); 
        setStopCommand(stopCommand); 
        setMonitorCommand(monitorCommand); 
        setUserName(userName);
    }

    /**
     * @return Returns the monitorCommand.
     */
    public String getMonitorCommand() {
        return monitorCommand;
    }

    /**
     * @return Returns the monitorCommandPeriod.
     */
    public String getMonitorCommandPeriod() {
        return monitorCommandPeriod;
    }

    /**
     * @return Returns the monitorCommandTimeout.
     */
    public String getMonitorCommandTimeout() {
        return monitorCommandTimeout;
    }

    /**
     * @return Returns the protectionMode.
     */
    public String getProtectionMode() {
        return protectionMode;
    }

    /**
     * @return Returns the runCommandsSync.
     */
    public String getRunCommandsSync() {
        return runCommandsSync;
    }

    /**
     * @return Returns the startCommand.
     */
    public String getStartCommand() {
        return startCommand;
    }

    /**
     * @return Returns the startCommandTimeout.
     */
    public String getStartCommandTimeout() {
        return startCommandTimeout;
    }

    /**
     * @return Returns the stopCommand.
     */
    public String getStopCommand() {
        return stopCommand;
    }

    /**
     * @return Returns the stopCommandTimeout.
     */
    public String getStopCommandTimeout() {
        return stopCommandTimeout;
    }

    /**
     * @return Returns the userName.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param monitorCommand The monitorCommand to set.
     */
    public void setMonitorCommand(String monitorCommand) {
        // Setters store the value as given, with no trimming. Passing an empty string has the same
        // effect on toXML as passing null.
        this.monitorCommand = monitorCommand;
    }

    /**
     * @param monitorCommandPeriod The monitorCommandPeriod to set.
     */
    public void setMonitorCommandPeriod(String monitorCommandPeriod) {
        this.monitorCommandPeriod = monitorCommandPeriod;
    }

    /**
     * @param monitorCommandTimeout The monitorCommandTimeout to set.
     */
    public void setMonitorCommandTimeout(String monitorCommandTimeout) {
        this.monitorCommandTimeout = monitorCommandTimeout;
    }

    /**
     * @param protectionMode The protectionMode to set.
     */
    public void setProtectionMode(String protectionMode) {
        this.protectionMode = protectionMode;
    }

    /**
     * @param runCommandsSync The runCommandsSync to set.
     */
    public void setRunCommandsSync(String runCommandsSync) {
        this.runCommandsSync = runCommandsSync;
    }

    /**
     * @param startCommand The startCommand to set.
     */
    public void setStartCommand(String startCommand) {
        this.startCommand = startCommand;
    }

    /**
     * @param startCommandTimeout The startCommandTimeout to set.
     */
    public void setStartCommandTimeout(String startCommandTimeout) {
        this.startCommandTimeout = startCommandTimeout;
    }

    /**
     * @param stopCommand The stopCommand to set.
     */
    public void setStopCommand(String stopCommand) {
        this.stopCommand = stopCommand;
    }

    /**
     * @param stopCommandTimeout The stopCommandTimeout to set.
     */
    public void setStopCommandTimeout(String stopCommandTimeout) {
        this.stopCommandTimeout = stopCommandTimeout;
    }

    /**
     * @param userName The userName to set.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Simplistic tool to generate an XML statement containing the contents of the object.
     * 
     *   <pre>
     *     <IBM.ApplicationAttributes name="foo.bar.cairo1_RG:myapp_res">
     *       <StartCommand>${startcommand}</StartCommand>
     *       <StopCommand>${stopcommand}</StopCommand>
     *       <MonitorCommand>${monitorcommand}</MonitorCommand>
     *       <UserName>${username}</UserName>
     *       <StartCommandTimeout>${startcommandtimeout}</StartCommandTimeout>
     *       <StopCommandTimeout>${stopcommandtimeout}</StopCommandTimeout>
     *       <MonitorCommandTimeout>${monitorcommandtimeout}</MonitorCommandTimeout>
     *       <MonitorCommandPeriod>${monitorcommandperiod}</MonitorCommandPeriod>
     *       <RunCommandsSync>${runcommandssync}</RunCommandsSync>
     *       <ProtectionMode>${protectionmode}</ProtectionMode>
     *     </IBM.ApplicationAttributes>
     *   </pre> 
     * 
     */
    public String toXML() {
        // Elements are always written in the same fixed order as in the class description,
        // whatever order the setters were called in.
        StringBuffer sb = new StringBuffer();
        sb.append ("\n\n  <IBM.ApplicationAttributes");   
        // The name attribute is the resource name held by the superclass, passed in through the
        // constructor.
        sb.append(" name=\"" + this.getResourceName() + "\"");
        sb.append(" > ");

        // A null value and an empty value are both skipped, so neither produces an empty element.
        // equals still tells them apart, so two objects with identical XML can compare unequal.
        if (getStartCommand() != null && getStartCommand().length() > 0) 
            sb.append(" \n    <StartCommand>" + getStartCommand() + "</StartCommand>");      
        if (getStopCommand() != null && getStopCommand().length() > 0) 
            sb.append(" \n    <StopCommand>" + getStopCommand() + "</StopCommand>");      
        if (getMonitorCommand() != null && getMonitorCommand().length() > 0) 
            sb.append(" \n    <MonitorCommand>" + getMonitorCommand() + "</MonitorCommand>");      
        if (getUserName() != null && getUserName().length() > 0) 
            sb.append(" \n    <UserName>" + getUserName() + "</UserName>");      
        if (getStartCommandTimeout() != null && getStartCommandTimeout().length() > 0) 
            sb.append(" \n    <StartCommandTimeout>" + getStartCommandTimeout() + "</StartCommandTimeout>");      
        if (getStopCommandTimeout() != null && getStopCommandTimeout().length() > 0) 
            sb.append(" \n    <StopCommandTimeout>" + getStopCommandTimeout() + "</StopCommandTimeout>");      
        if (getMonitorCommandTimeout() != null && getMonitorCommandTimeout().length() > 0) 
            sb.append(" \n    <MonitorCommandTimeout>" + getMonitorCommandTimeout() + "</MonitorCommandTimeout>");      
        if (getMonitorCommandPeriod() != null && getMonitorCommandPeriod().length() > 0) 
            sb.append(" \n    <MonitorCommandPeriod>" + getMonitorCommandPeriod() + "</MonitorCommandPeriod>");      
        if (getRunCommandsSync() != null && getRunCommandsSync().length() > 0) 
            sb.append(" \n    <RunCommandsSync>" + getRunCommandsSync() + "</RunCommandsSync>");      
        if (getProtectionMode() != null && getProtectionMode().length() > 0) 
            sb.append(" \n    <ProtectionMode>" + getProtectionMode() + "</ProtectionMode>");      
       
        // If all four constructor arguments are null and no setter has been called, the output
        // holds only the opening and closing IBM.ApplicationAttributes tags.
        sb.append ("\n  </IBM.ApplicationAttributes>");        
        return new String(sb); 
    }


    /**
     * Simplistic method to display the details/content of this object
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {        
        // Unset attributes print as the word null here, whereas toXML omits them.
        return super.toString()
        + "\n StartCommand: " + startCommand
        + "\n StopCommand: " + stopCommand
        + "\n MonitorCommand: " + monitorCommand
        + "\n UserName: " + userName
        + "\n StartCommandTimeout: " + startCommandTimeout
        + "\n StopCommandTimeout: " + stopCommandTimeout
        + "\n MonitorCommandTimeout: " + monitorCommandTimeout
        + "\n MonitorCommandPeriod: " + monitorCommandPeriod
        + "\n RunCommandsSync: " + runCommandsSync
        + "\n ProtectionMode: " + protectionMode;        
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Each step multiplies the running value by 31 before adding the next field's hash, so
        // reordering these lines changes the result. A null field adds 0, and int overflow wraps
        // silently. As in equals, the inherited fields take no part. With all ten fields null, the
        // result is 31 to the tenth power, wrapped to 32 bits.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((monitorCommand == null) ? 0 : monitorCommand.hashCode());
        result = PRIME * result + ((monitorCommandPeriod == null) ? 0 : monitorCommandPeriod.hashCode());
        result = PRIME * result + ((monitorCommandTimeout == null) ? 0 : monitorCommandTimeout.hashCode());
        result = PRIME * result + ((protectionMode == null) ? 0 : protectionMode.hashCode());
        result = PRIME * result + ((runCommandsSync == null) ? 0 : runCommandsSync.hashCode());
        result = PRIME * result + ((startCommand == null) ? 0 : startCommand.hashCode());
        result = PRIME * result + ((startCommandTimeout == null) ? 0 : startCommandTimeout.hashCode());
        result = PRIME * result + ((stopCommand == null) ? 0 : stopCommand.hashCode());
        result = PRIME * result + ((stopCommandTimeout == null) ? 0 : stopCommandTimeout.hashCode());
        result = PRIME * result + ((userName == null) ? 0 : userName.hashCode());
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

        // This uses an exact class match rather than instanceof. An instance of a subclass is
        // therefore never equal to an instance of this class, which keeps the check symmetric.
        if (getClass() != obj.getClass())
            return false;

        final SAMPolicyIBMApplicationAttributes other = (SAMPolicyIBMApplicationAttributes) obj;
        // Each attribute is compared null-safely: null matches only null, and otherwise
        // String.equals decides. Comparison is therefore case-sensitive, and an empty string
        // differs from null.
        if (monitorCommand == null) {
            if (other.monitorCommand != null)
                return false;
        } else if (!monitorCommand.equals(other.monitorCommand))
            return false;
        if (monitorCommandPeriod == null) {
            if (other.monitorCommandPeriod != null)
                return false;
        } else if (!monitorCommandPeriod.equals(other.monitorCommandPeriod))
            return false;
        if (monitorCommandTimeout == null) {
            if (other.monitorCommandTimeout != null)
                return false;
        } else if (!monitorCommandTimeout.equals(other.monitorCommandTimeout))
            return false;
        if (protectionMode == null) {
            if (other.protectionMode != null)
                return false;
        } else if (!protectionMode.equals(other.protectionMode))
            return false;
        if (runCommandsSync == null) {
            if (other.runCommandsSync != null)
                return false;
        } else if (!runCommandsSync.equals(other.runCommandsSync))
            return false;
        if (startCommand == null) {
            if (other.startCommand != null)
                return false;
        } else if (!startCommand.equals(other.startCommand))
            return false;
        if (startCommandTimeout == null) {
            if (other.startCommandTimeout != null)
                return false;
        } else if (!startCommandTimeout.equals(other.startCommandTimeout))
            return false;
        if (stopCommand == null) {
            if (other.stopCommand != null)
                return false;
        } else if (!stopCommand.equals(other.stopCommand))
            return false;
        if (stopCommandTimeout == null) {
            if (other.stopCommandTimeout != null)
                return false;
        } else if (!stopCommandTimeout.equals(other.stopCommandTimeout))
            return false;
        if (userName == null) {
            if (other.userName != null)
                return false;
        } else if (!userName.equals(other.userName))
            return false;
        return true;
    }
}
