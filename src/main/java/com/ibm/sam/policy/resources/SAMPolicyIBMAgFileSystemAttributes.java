/*
 * Holds five string attributes of a file system resource and renders them as an XML element that
 * carries the resource name. The constructor fills in the device name and vfs; the other three
 * attributes start null and are filled in through their setters. toXML writes each attribute as a
 * child element only when it is non-empty. equals and hashCode consider these five fields alone.
 */
package com.ibm.sam.policy.resources;

/**
 * This class is a representation of the DRM FileSystemAttributesResource.
 * 
 */
public class SAMPolicyIBMAgFileSystemAttributes extends SAMResourceAttributes
{
    static final String cvCopyright =
           "\n" +
           "Licensed Materials - Property of Acme Systems\n" +
           "5724-M00, 5724-S92, 5698-B07\n" +
           "© Copyright Acme Systems 2005, 2008. All Rights Reserved\n" +
           "US Government Users Restricted Rights - Use, duplication, or disclosure\n" +
           "restricted by GSA ADP Schedule Contract with Acme Systems\n";
    
    /*
     * Representable DRM Attributes for SAMPolicyIBMAgFileSystemAttributes:
     * */ 
    private String mountPoint       = null;
    private String deviceName       = null;
    private String vfs              = null;
    private String preOnlineMethod  = null;
    private String protectionMode   = null;
    

    /*
    * Constructors
    * */

    public SAMPolicyIBMAgFileSystemAttributes(String domainName, String resourceName, 
            String deviceName, String vfs) {
        // The superclass receives the domain and the resource name, with empty strings in the
        // other two slots and a fixed type string. The two extra arguments go through the setters
        // and are stored as given, null included.
        super(domainName, "", resourceName, "", "typeIBMAgFileSystemAttributes");
        setDeviceName(deviceName);
        setVfs(vfs);
    }
    
    /*
    * getters and setters
    * */
    

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public String getPreOnlineMethod() {
        return preOnlineMethod;
    }

    public void setPreOnlineMethod(String preOnlineMethod) {
        this.preOnlineMethod = preOnlineMethod;
    }

    public String getProtectionMode() {
        return protectionMode;
    }

    public void setProtectionMode(String protectionMode) {
        this.protectionMode = protectionMode;
    }

    public String getVfs() {
        return vfs;
    }

    public void setVfs(String vfs) {
        this.vfs = vfs;
    }
    
    
    /*
    * Method for XML generation.
    * */
    
    public String toXML()
    {
        // Unlike the equivalency fragment, the name attribute is written as it is, without
        // collapseWhitespace, and no class attribute is written. Child elements always appear in a
        // fixed order: MountPoint, DeviceName, Vfs, PreOnlineMethod, ProtectionMode.
        StringBuffer sb = new StringBuffer();
        sb.append("\n\n  <IBM.AgFileSystemAttributes");
    
        sb.append(new StringBuffer(" name=\"").append(getResourceName())
                .append("\"").toString());

        sb.append(" > ");
        
        // Null and empty values are both skipped. For example, with only deviceName "d" and vfs
        // "v" set, the output holds just the DeviceName and Vfs elements between the tags.
        if ((getMountPoint() != null) && (getMountPoint().length() > 0)) {
            sb.append(new StringBuffer(" \n    <MountPoint>"
                    ).append(getMountPoint()
                    ).append("</MountPoint>").toString());
        }

        if ((getDeviceName() != null) && (getDeviceName().length() > 0)) {
            sb.append(new StringBuffer(" \n    <DeviceName>"
                    ).append(getDeviceName()
                    ).append("</DeviceName>").toString());
        }
        
        if ((getVfs() != null) && (getVfs().length() > 0)) {
            sb.append(new StringBuffer(" \n    <Vfs>"
                    ).append(getVfs()
                    ).append("</Vfs>").toString());
        }
        
        if ((getPreOnlineMethod() != null) && (getPreOnlineMethod().length() > 0)) {
            sb.append(new StringBuffer(" \n    <PreOnlineMethod>"
                    ).append(getPreOnlineMethod()
                    ).append("</PreOnlineMethod>").toString());
        }
    	
        if ((getProtectionMode() != null) && (getProtectionMode().length() > 0))
        {
            sb.append(new StringBuffer(" \n    <ProtectionMode>"
                    ).append(getProtectionMode()
                    ).append("</ProtectionMode>").toString());
        }
        
        sb.append("\n  </IBM.AgFileSystemAttributes>");
          
        return new String(sb);
        
    }
    
    /*
    * toString() method
    */
   
   public String toString()
   {
       // The inherited text comes first, then each attribute on its own line, with null printed as
       // the word null.
       return new StringBuffer()
               .append(super.toString())
               .append("\n MountPoint: ").append(mountPoint)
               .append("\n DeviceName: ").append(deviceName)
               .append("\n Vfs: ").append(vfs)
               .append("\n PreOnlineMethod: ").append(preOnlineMethod)
               .append("\n ProtectionMode: ").append(protectionMode)
               .toString();
   }
   
   
    /*
    * hashCode() method
    * */

    public int hashCode()
    {
        // Standard 31-based combination over the five attributes, wrapping on int overflow. As in
        // equals, the inherited fields take no part.
        final int PRIME = 31;
        // With all five fields null, the result is 31 to the fifth power, 28629151; no overflow
        // happens in that case.
        int result = 1;
        result = PRIME * result + ((deviceName == null) ? 0 : deviceName.hashCode());
        result = PRIME * result + ((mountPoint == null) ? 0 : mountPoint.hashCode());
        result = PRIME * result + ((preOnlineMethod == null) ? 0 : preOnlineMethod.hashCode());
        result = PRIME * result + ((protectionMode == null) ? 0 : protectionMode.hashCode());
        result = PRIME * result + ((vfs == null) ? 0 : vfs.hashCode());
        return result;
    }

    /*
    * equals() method
    * */
    
    public boolean equals(Object obj) {
        // An exact class match is required, so a subclass instance is never equal. Two attribute
        // objects belonging to different resources but holding matching values compare equal and
        // hash alike.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final SAMPolicyIBMAgFileSystemAttributes other = (SAMPolicyIBMAgFileSystemAttributes) obj;
        // For each field, two nulls match, null against a value differs, and otherwise
        // String.equals decides. The fields are checked in the same order as in hashCode.
        if (deviceName == null) {
            if (other.deviceName != null)
                return false;
        } else if (!deviceName.equals(other.deviceName))
            return false;
        if (mountPoint == null) {
            if (other.mountPoint != null)
                return false;
        } else if (!mountPoint.equals(other.mountPoint))
            return false;
        if (preOnlineMethod == null) {
            if (other.preOnlineMethod != null)
                return false;
        } else if (!preOnlineMethod.equals(other.preOnlineMethod))
            return false;
        if (protectionMode == null) {
            if (other.protectionMode != null)
                return false;
        } else if (!protectionMode.equals(other.protectionMode))
            return false;
        if (vfs == null) {
            if (other.vfs != null)
                return false;
        } else if (!vfs.equals(other.vfs))
            return false;
        return true;
    }
    
}
