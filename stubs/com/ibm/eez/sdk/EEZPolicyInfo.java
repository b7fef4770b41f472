package com.ibm.eez.sdk;

import java.util.ArrayList;

/**
 * Stand-in for the automation framework's policy information: the five PolicyInformation values
 * (name, automation domain, token, author, description), the file name, the version, the policy
 * type and include files of a template, and the messages collected while loading (policy errors)
 * and while checking the rules (policy checker errors).
 */
public class EEZPolicyInfo {

  private String ivPolicyName = "";
  private String ivAutomationDomainName = "";
  private String ivPolicyToken = "";
  private String ivPolicyAuthor = "";
  private String ivPolicyDescription = "";
  private String ivFilename = "";
  private String ivSafeVersion = "";
  private String ivPolicyType = "";
  private ArrayList ivIncludeFileNames = new ArrayList();
  private ArrayList ivPolicyErrors = new ArrayList();
  private ArrayList ivPolicyCheckerErrors = new ArrayList();

  public EEZPolicyInfo() {
  }

  public String getPolicyName() {
    return ivPolicyName;
  }

  public void setPolicyName(String policyName) {
    ivPolicyName = policyName;
  }

  public String getAutomationDomainName() {
    return ivAutomationDomainName;
  }

  public void setAutomationDomainName(String automationDomainName) {
    ivAutomationDomainName = automationDomainName;
  }

  public String getPolicyToken() {
    return ivPolicyToken;
  }

  public void setPolicyToken(String policyToken) {
    ivPolicyToken = policyToken;
  }

  public String getPolicyAuthor() {
    return ivPolicyAuthor;
  }

  public void setPolicyAuthor(String policyAuthor) {
    ivPolicyAuthor = policyAuthor;
  }

  public String getPolicyDescription() {
    return ivPolicyDescription;
  }

  public void setPolicyDescription(String policyDescription) {
    ivPolicyDescription = policyDescription;
  }

  public String getFilename() {
    return ivFilename;
  }

  public void setFilename(String filename) {
    ivFilename = filename;
  }

  public String getSafeVersion() {
    return ivSafeVersion;
  }

  public void setSafeVersion(String safeVersion) {
    ivSafeVersion = safeVersion;
  }

  public String getPolicyType() {
    return ivPolicyType;
  }

  public void setPolicyType(String policyType) {
    ivPolicyType = policyType;
  }

  public ArrayList getIncludeFileNames() {
    return ivIncludeFileNames;
  }

  public void setIncludeFileNames(ArrayList includeFileNames) {
    ivIncludeFileNames = includeFileNames;
  }

  /**
   * The live list of messages found while loading; callers add to it.
   */
  public ArrayList getPolicyErrors() {
    return ivPolicyErrors;
  }

  public ArrayList getPolicyCheckerErrors() {
    return ivPolicyCheckerErrors;
  }

  public void addPolicyCheckerErrors(ArrayList errors) {
    if (errors != null) {
      ivPolicyCheckerErrors.addAll(errors);
    }
  }

  /**
   * The PolicyInformation element of a policy file.
   */
  public String toXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("\n\n  <PolicyInformation>");
    sb.append(" \n    <PolicyName>").append(escape(ivPolicyName)).append("</PolicyName>");
    sb.append(" \n    <AutomationDomainName>").append(escape(ivAutomationDomainName))
        .append("</AutomationDomainName>");
    sb.append(" \n    <PolicyToken>").append(escape(ivPolicyToken)).append("</PolicyToken>");
    sb.append(" \n    <PolicyAuthor>").append(escape(ivPolicyAuthor)).append("</PolicyAuthor>");
    sb.append(" \n    <PolicyDescription>").append(escape(ivPolicyDescription))
        .append("</PolicyDescription>");
    sb.append(" \n  </PolicyInformation>");
    return sb.toString();
  }

  /**
   * The values as lines of text for the console.
   */
  public String toStdOut() {
    StringBuffer sb = new StringBuffer();
    sb.append("\n  Policy name:            ").append(value(ivPolicyName));
    sb.append("\n  Automation domain name: ").append(value(ivAutomationDomainName));
    sb.append("\n  Policy token:           ").append(value(ivPolicyToken));
    sb.append("\n  Policy author:          ").append(value(ivPolicyAuthor));
    sb.append("\n  Policy description:     ").append(value(ivPolicyDescription));
    sb.append("\n  File name:              ").append(value(ivFilename));
    if (ivPolicyType != null && ivPolicyType.length() > 0) {
      sb.append("\n  Policy type:            ").append(ivPolicyType);
    }
    if (ivIncludeFileNames != null) {
      for (int i = 0; i < ivIncludeFileNames.size(); i++) {
        sb.append("\n  Include file:           ").append(ivIncludeFileNames.get(i));
      }
    }
    return sb.toString();
  }

  public String toString() {
    return "EEZPolicyInfo[name=" + ivPolicyName + ", domain=" + ivAutomationDomainName
        + ", token=" + ivPolicyToken + ", author=" + ivPolicyAuthor + ", description="
        + ivPolicyDescription + ", file=" + ivFilename + ", version=" + ivSafeVersion + ", type="
        + ivPolicyType + ", includes=" + ivIncludeFileNames + ", errors=" + ivPolicyErrors.size()
        + ", checkerErrors=" + ivPolicyCheckerErrors.size() + "]";
  }

  private static String value(String text) {
    return (text == null) ? "" : text;
  }

  /** The text with the XML special characters written as entities ("" for null). */
  public static String escape(String text) {
    if (text == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&') {
        sb.append("&amp;");
      } else if (c == '<') {
        sb.append("&lt;");
      } else if (c == '>') {
        sb.append("&gt;");
      } else if (c == '"') {
        sb.append("&quot;");
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
