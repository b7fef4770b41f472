package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's resource key: domain, node, name and class of a
 * resource. Keys are equal when the four values are equal, so they serve as Hashtable keys.
 */
public class EEZResourceKey {

  private String ivDomainName;
  private String ivNodeName;
  private String ivResourceName;
  private String ivResourceClass;

  /**
   * Creates a key with all four values "".
   */
  public EEZResourceKey() {
    this("", "", "", "");
  }

  public EEZResourceKey(String domainName, String nodeName, String resourceName, String resourceClass) {
    ivDomainName = domainName;
    ivNodeName = nodeName;
    ivResourceName = resourceName;
    ivResourceClass = resourceClass;
  }

  public String getDomainName() {
    return ivDomainName;
  }

  public void setDomainName(String domainName) {
    ivDomainName = domainName;
  }

  public String getNodeName() {
    return ivNodeName;
  }

  public void setNodeName(String nodeName) {
    ivNodeName = nodeName;
  }

  public String getResourceName() {
    return ivResourceName;
  }

  public void setResourceName(String resourceName) {
    ivResourceName = resourceName;
  }

  public String getResourceClass() {
    return ivResourceClass;
  }

  public void setResourceClass(String resourceClass) {
    ivResourceClass = resourceClass;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EEZResourceKey)) {
      return false;
    }
    EEZResourceKey other = (EEZResourceKey) obj;
    return same(ivDomainName, other.ivDomainName) && same(ivNodeName, other.ivNodeName)
        && same(ivResourceName, other.ivResourceName) && same(ivResourceClass, other.ivResourceClass);
  }

  public int hashCode() {
    int hash = 17;
    hash = hash * 31 + (ivDomainName == null ? 0 : ivDomainName.hashCode());
    hash = hash * 31 + (ivNodeName == null ? 0 : ivNodeName.hashCode());
    hash = hash * 31 + (ivResourceName == null ? 0 : ivResourceName.hashCode());
    hash = hash * 31 + (ivResourceClass == null ? 0 : ivResourceClass.hashCode());
    return hash;
  }

  public String toString() {
    return "EEZResourceKey[domain=" + ivDomainName + ", node=" + ivNodeName + ", name="
        + ivResourceName + ", class=" + ivResourceClass + "]";
  }

  private static boolean same(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}
