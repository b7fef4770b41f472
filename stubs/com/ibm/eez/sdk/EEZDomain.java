package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's domain description: the domain name.
 */
public class EEZDomain {

  private String ivDomainName;

  public EEZDomain(String domainName) {
    ivDomainName = domainName;
  }

  public String getDomainName() {
    return ivDomainName;
  }

  public String toString() {
    return "EEZDomain[" + ivDomainName + "]";
  }
}
