package com.ibm.sam.policy.resources;

/**
 * A class representing a policy IBM.ServiceIP resource.
 * 
 * It is derived from the SAMResourceAttributes superclass.<p><br>
 * 
 * It defines as well the set of attributes defined by the IBM.ServiceIP RM. These attributes  
 * are: <p>
 * 
 *  <li> IPAddress
 *  <li> NetMask
 *  <li> NetPrefix
 *  <li> ProtectionMode
 *   
 * The resource type is passed to the superclass in the constructor (call to super()).<p>
 * 
 * There is a setter method for all the attributes, and a toXML() method for conversion to the 
 * appropriate XML format.  
 * 
 * The format of the toXML() output is:
 *   <p><br>
 *   <pre>
 *      <IBM.ServiceIPAttributes name="${resourcename}">
 *          <IPAddress>${ipaddress}</IPAddress>
 *          <NetMask>${netmask}</NetMask>
 *          <NetPrefix>${netprefix}</NetPrefix>
 *          <ProtectionMode>${protectionmode}</ProtectionMode>
 *      </IBM.ServiceIPAttributes>
 *   </pre> 
 * 
 */
public class SAMPolicyIBMServiceIPAttributes extends SAMResourceAttributes
{
    static final String cvCopyright = "\n" 
		+ "Licensed Materials - Property of IBM\n"
		+ "5724-M00, 5724-S92, 5698-B07\n"
		+ "\u00a9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"
		+ "US Government Users Restricted Rights - Use, duplication, or disclosure\n"
		+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    	
    /**
     * All four attributes are Strings, and null means unset. The address, mask and prefix are not
     * validated here and reach the XML exactly as stored.
     */
    private String iPAddress        = null;
    private String netMask          = null;
    private String netPrefix        = null;
    private String protectionMode   = null;

      
    /**
     * Constructor for the IBM.ServiceIP resource attributes
     * @param domainName  the name of the SAM domain we work on
     * @param resourceName  the name of the policy resource that owns these attributes
     * @param iPAddress  the IP address
     */
    public SAMPolicyIBMServiceIPAttributes(String domainName, 
                                        String resourceName,                                         
                                        String iPAddress
                                        ) {
    	// Policy name and resource handle are left empty
        super(domainName, "", resourceName, "", "typeIBMServiceIPAttributes" );
        
        // Only the address is set at construction. Mask, prefix and protection mode stay null and
        // are left out of the XML until their setters are called.
        this.setIPAddress(iPAddress);
    }

    /**
     * @return Returns the IPAddress.
     */
    public String getIPAddress() {
        return iPAddress;
    }

    /**
     * @return Returns the NetMask
     */
    public String getNetMask() {
        return netMask;
    }

    /**
     * @return Returns the NetPrefix
     */
    public String getNetPrefix() {
        return netPrefix;
    }
    
    /**
     * @return Returns the ProtectionMode
     */
    public String getProtectionMode() {
        return protectionMode;
    }
 
    	    

    /**
     * @param address The IPAddress to set.
     */
    public void setIPAddress(String address) {
        this.iPAddress = address;
    }

    /**
     * @param mask The NetMask to set.
     */
    public void setNetMask(String mask) {
        this.netMask = mask;
    }

    /**
     * @param prefix The NetPrefix to set.
     */
    public void setNetPrefix(String prefix) {
        this.netPrefix = prefix;
    }

    /**
     * @param mode The ProtectionMode to set.
     */
    public void setProtectionMode(String mode) {
        this.protectionMode = mode;
    }	    

 	    

    /**
     * Simple tool to generate an XML statement containing the contents of the object.
     * 
     *   <pre>
     *      <IBM.ServiceIPAttributes name="${resourcename}">
     *          <IPAddress>${ipaddress}</IPAddress>
     *          <NetMask>${netmask}</NetMask>
     *          <NetPrefix>${netprefix}</NetPrefix>
     *          <ProtectionMode>${protectionmode}</ProtectionMode>
     *      </IBM.ServiceIPAttributes>
     *   </pre> 
     *  
     */
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        sb.append ("\n\n  <IBM.ServiceIPAttributes");   
        // The name attribute is the resource name held by the superclass, passed in through the
        // constructor.
        sb.append(" name=\"" + this.getResourceName() + "\"");
        sb.append(" > ");

        // Null and empty values are both omitted. An instance built with a null or empty address,
        // and with no setter called, produces only the opening and closing IBM.ServiceIPAttributes
        // tags.
        if (this.getIPAddress() != null && this.getIPAddress().length() > 0) 
            sb.append(" \n    <IPAddress>" + getIPAddress() + "</IPAddress>");      
        if (this.getNetMask() != null && this.getNetMask().length() > 0) 
            sb.append(" \n    <NetMask>" + getNetMask() + "</NetMask>");      
        if (this.getNetPrefix() != null && this.getNetPrefix().length() > 0) 
            sb.append(" \n    <NetPrefix>" + getNetPrefix() + "</NetPrefix>");      
        if (this.getProtectionMode() != null && this.getProtectionMode().length() > 0) 
            sb.append(" \n    <ProtectionMode>" + getProtectionMode() + "</ProtectionMode>");      
       
        sb.append ("\n  </IBM.ServiceIPAttributes>");        
        return new String(sb); 
    }


    /**
     * Simple method to display the details/content of this object
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {        
        // Unset attributes print as null here, whereas toXML skips them.
        return super.toString()
        + "\n IPAddress: " + iPAddress
        + "\n NetMask: " + netMask
        + "\n NetPrefix: " + netPrefix
        + "\n ProtectionMode: " + protectionMode;       
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Fields are folded in a fixed order as 31 * result plus the field's hash, with a null
        // field counting as 0. Changing the order changes the hash, and int overflow wraps
        // silently. As in equals, the inherited fields take no part.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((iPAddress == null) ? 0 : iPAddress.hashCode());
        result = PRIME * result + ((netMask == null) ? 0 : netMask.hashCode());
        result = PRIME * result + ((netPrefix == null) ? 0 : netPrefix.hashCode());
        result = PRIME * result + ((protectionMode == null) ? 0 : protectionMode.hashCode());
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
        final SAMPolicyIBMServiceIPAttributes other = (SAMPolicyIBMServiceIPAttributes) obj;
        // Null matches only null, and otherwise String.equals decides. An empty string and null
        // therefore differ here, although toXML treats them alike.
        if (iPAddress == null) {
            if (other.iPAddress != null)
                return false;
        } else if (!iPAddress.equals(other.iPAddress))
            return false;
        if (netMask == null) {
            if (other.netMask != null)
                return false;
        } else if (!netMask.equals(other.netMask))
            return false;
        if (netPrefix == null) {
            if (other.netPrefix != null)
                return false;
        } else if (!netPrefix.equals(other.netPrefix))
            return false;
        if (protectionMode == null) {
            if (other.protectionMode != null)
                return false;
        } else if (!protectionMode.equals(other.protectionMode))
            return false;
        return true;
    }

    
}
