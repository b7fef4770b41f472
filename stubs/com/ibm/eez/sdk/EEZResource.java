package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's resource: the four key values (domain, node, name,
 * class), the resource type (e.g. "typeResource", "typeResourceGroup"), descriptive values,
 * observed and operational state, and a property list.
 */
public class EEZResource {

  private String ivDomainName;
  private String ivNodeName;
  private String ivResourceName;
  private String ivResourceClass;
  private String ivResourceType = "";
  private String ivDescription;
  private String ivOwner;
  private String ivInfoLink;
  private String ivDesiredState;
  private String ivObservedState = "";
  private String[] ivOperationalState = new String[0];
  private EEZPropertyList ivProperties = new EEZPropertyList();

  public EEZResource(String domainName, String nodeName, String resourceName, String resourceClass) {
    ivDomainName = domainName;
    ivNodeName = nodeName;
    ivResourceName = resourceName;
    ivResourceClass = resourceClass;
  }

  public EEZResource(EEZResourceKey key) {
    this(key.getDomainName(), key.getNodeName(), key.getResourceName(), key.getResourceClass());
  }

  /**
   * Replaces every run of white space (blank, tab, new line, carriage return) by one blank and
   * trims the result. null gives "".
   */
  public static String collapseWhitespace(String text) {
    if (text == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    boolean inSpace = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
        inSpace = true;
      } else {
        if (inSpace && sb.length() > 0) {
          sb.append(' ');
        }
        inSpace = false;
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Returns a new key made of the current domain, node, name and class.
   */
  public EEZResourceKey resourceKey() {
    return new EEZResourceKey(ivDomainName, ivNodeName, ivResourceName, ivResourceClass);
  }

  /**
   * Only a resource reference refers to another resource; this returns null.
   */
  public EEZResourceKey getReferencedResourceKey() {
    return null;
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

  public String getResourceType() {
    return ivResourceType;
  }

  /**
   * null is stored as "".
   */
  public void setResourceType(String resourceType) {
    ivResourceType = (resourceType == null) ? "" : resourceType;
  }

  public String getDescription() {
    return ivDescription;
  }

  public void setDescription(String description) {
    ivDescription = description;
  }

  public String getOwner() {
    return ivOwner;
  }

  public void setOwner(String owner) {
    ivOwner = owner;
  }

  public String getInfoLink() {
    return ivInfoLink;
  }

  public void setInfoLink(String infoLink) {
    ivInfoLink = infoLink;
  }

  public String getDesiredState() {
    return ivDesiredState;
  }

  public void setDesiredState(String desiredState) {
    ivDesiredState = desiredState;
  }

  public String getObservedState() {
    return ivObservedState;
  }

  public void setObservedState(String observedState) {
    ivObservedState = observedState;
  }

  public String[] getOperationalState() {
    return ivOperationalState;
  }

  public void setOperationalState(String[] operationalState) {
    ivOperationalState = operationalState;
  }

  public EEZPropertyList getProperties() {
    return ivProperties;
  }

  public void setProperties(EEZPropertyList properties) {
    ivProperties = properties;
  }

  /**
   * Equal when the key values, the type and the descriptive values (description, owner, info
   * link, desired state) are equal. States and properties are not compared.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EEZResource)) {
      return false;
    }
    EEZResource other = (EEZResource) obj;
    return same(ivDomainName, other.ivDomainName) && same(ivNodeName, other.ivNodeName)
        && same(ivResourceName, other.ivResourceName) && same(ivResourceClass, other.ivResourceClass)
        && same(ivResourceType, other.ivResourceType) && same(ivDescription, other.ivDescription)
        && same(ivOwner, other.ivOwner) && same(ivInfoLink, other.ivInfoLink)
        && same(ivDesiredState, other.ivDesiredState);
  }

  public int hashCode() {
    return resourceKey().hashCode();
  }

  public String toString() {
    return "EEZResource[domain=" + ivDomainName + ", node=" + ivNodeName + ", name="
        + ivResourceName + ", class=" + ivResourceClass + ", type=" + ivResourceType
        + ", description=" + ivDescription + ", owner=" + ivOwner + ", infoLink=" + ivInfoLink
        + ", desiredState=" + ivDesiredState + ", observedState=" + ivObservedState + "]";
  }

  private static boolean same(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}
