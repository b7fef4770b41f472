package com.ibm.eez.policy;

import com.ibm.eez.sdk.EEZPolicyInfo;
import com.ibm.eez.sdk.EEZResource;
import com.ibm.eez.sdk.EEZResourceKey;

/**
 * Stand-in for the policy framework's resource reference: a named policy element that stands for
 * a resource that exists outside the policy (the referenced resource key).
 */
public class EEZPolicyResourceReference extends EEZResource {

  public static final String TYPE_RESOURCE_REFERENCE = "typeResourceReference";

  private EEZResourceKey ivReferencedResourceKey;
  private int ivReferenceKind;

  public EEZPolicyResourceReference(String domainName, String nodeName, String resourceName,
      String resourceClass, int referenceKind) {
    super(domainName, nodeName, resourceName, resourceClass);
    setResourceType(TYPE_RESOURCE_REFERENCE);
    ivReferenceKind = referenceKind;
  }

  public EEZResourceKey getReferencedResourceKey() {
    return ivReferencedResourceKey;
  }

  public void setReferencedResourceKey(EEZResourceKey key) {
    ivReferencedResourceKey = key;
  }

  public int getReferenceKind() {
    return ivReferenceKind;
  }

  /**
   * The ResourceReference element of a policy file.
   */
  public String toXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("\n\n  <ResourceReference name=\"").append(EEZPolicyInfo.escape(getResourceName())).append("\">");
    if (getDesiredState() != null && getDesiredState().length() > 0) {
      sb.append(" \n    <DesiredState>").append(EEZPolicyInfo.escape(getDesiredState())).append("</DesiredState>");
    }
    EEZResourceKey key = ivReferencedResourceKey;
    if (key != null) {
      sb.append(" \n    <ReferencedResource>");
      if (key.getResourceName() != null) {
        sb.append(" \n      <Name>").append(EEZPolicyInfo.escape(key.getResourceName())).append("</Name>");
      }
      if (key.getResourceClass() != null && key.getResourceClass().length() > 0) {
        sb.append(" \n      <Class>").append(EEZPolicyInfo.escape(key.getResourceClass())).append("</Class>");
      }
      if (key.getNodeName() != null && key.getNodeName().length() > 0) {
        sb.append(" \n      <Node>").append(EEZPolicyInfo.escape(key.getNodeName())).append("</Node>");
      }
      if (key.getDomainName() != null && key.getDomainName().length() > 0) {
        sb.append(" \n      <AutomationDomain>").append(EEZPolicyInfo.escape(key.getDomainName())).append("</AutomationDomain>");
      }
      sb.append(" \n    </ReferencedResource>");
    }
    if (getOwner() != null && getOwner().length() > 0) {
      sb.append(" \n    <Owner>").append(EEZPolicyInfo.escape(getOwner())).append("</Owner>");
    }
    if (getInfoLink() != null && getInfoLink().length() > 0) {
      sb.append(" \n    <InfoLink>").append(EEZPolicyInfo.escape(getInfoLink())).append("</InfoLink>");
    }
    if (getDescription() != null && getDescription().length() > 0) {
      sb.append(" \n    <Description>").append(EEZPolicyInfo.escape(getDescription())).append("</Description>");
    }
    sb.append(" \n  </ResourceReference>");
    return sb.toString();
  }

  /**
   * Equal when the resources are equal and they refer to the same resource.
   */
  public boolean equals(Object obj) {
    if (!super.equals(obj) || !(obj instanceof EEZPolicyResourceReference)) {
      return false;
    }
    EEZResourceKey other = ((EEZPolicyResourceReference) obj).ivReferencedResourceKey;
    return (ivReferencedResourceKey == null) ? other == null : ivReferencedResourceKey.equals(other);
  }

  public int hashCode() {
    return super.hashCode();
  }

  public String toString() {
    return "EEZPolicyResourceReference[" + super.toString() + ", referencedResource="
        + ivReferencedResourceKey + "]";
  }
}
