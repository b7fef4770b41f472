package com.ibm.sam.policy.resources;

import com.ibm.eez.sdk.EEZResource;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class reflects the <ControlInformation> element in the policy.
 * 
 */

public class SAMPolicyControlInformation extends SAMResource
{

	static final String cvCopyright = 
"\nLicensed Materials - Property of IBM\n"+
"5724-M00, 5724-S92, 5698-B07\n"+
"© Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"+
"US Government Users Restricted Rights - Use, duplication, or disclosure\n"+
"restricted by GSA ADP Schedule Contract with IBM Corp.\n";	
		
	private String timeout = null;
	 
	private String retryCount = null;
	 
	private String resourceRestartTimeout = null;
	 
	
	private Vector excludedNodes = null;

	private Vector enabledPublishers = null;
	
	/**
	 * Creates a new SAMPolicyControlInformation.
	 * 
	 */
	
	public SAMPolicyControlInformation(String domainName) 
	{
		// Node and resource name are empty strings, and the resource class is fixed to
		// "ControlInformation".
		super(domainName, "" ,"" ,"ControlInformation", "typeControlInformation");

		
	}


	/**
	 * @return the vector of EnabledPublishers
	 */
	public Vector getEnabledPublishers() 
	{
		return enabledPublishers;
	}


	/**
	 * @return the vector of ExcludedNodes
	 */
	public Vector getExcludedNodes() {
		return excludedNodes;
	}


	/**
	 * @return the timeout value for resource restart
	 */
	public String getResourceRestartTimeout() {
		return resourceRestartTimeout;
	}


	/**
	 * @return the retryCount for resource restart
	 */
	public String getRetryCount() {
		return retryCount;
	}


	/**
	 * @return the overall Timeout
	 */
	public String getTimeout() {
		return timeout;
	}


	/**
	 * @param Publishers the EnabledPublishers to set
	 */
	public void setEnabledPublishers(Vector Publishers) {
		// The vector is stored as given, not copied, so later changes by the caller are reflected
		// in toXML and equals.
		enabledPublishers = Publishers;
	}


	/**
	 * @param nodes the ExcludedNodes to set
	 */
	public void setExcludedNodes(Vector nodes) {
		// Stored by reference, like the publishers.
		excludedNodes = nodes;
	}


	/**
	* @param restartTimeout the timeout for resource restart
	 */
	public void setResourceRestartTimeout(String restartTimeout) {
		resourceRestartTimeout = restartTimeout;
	}


	/**
	 * @param count the number of retries for resource restart
	 */
	public void setRetryCount(String count) {
		retryCount = count;
	}


	/**
	 * @param seconds the overall timeout to set
	 */
	public void setTimeout(String seconds) {
		timeout = seconds;
	}


	/**
	 * Present SAMPolicyControlInformation in XML format
	 * 
	 * @return String The XML presentation of this object, or an empty string if no values are set
	 */
	public String toXML() {
		
		// The buffer is always built, but it is returned only if at least one child element was
		// added. Empty strings and empty vectors count as unset, so an object with only those
		// yields "".
		boolean isEmpty = true;
		
		StringBuffer sb;
		sb = new StringBuffer();
		
		sb.append("\n\n  <ControlInformation>");
		
		if(this.getTimeout()!=null && this.getTimeout().length()>0)
		{
			sb.append(new StringBuffer(" \n    <Timeout>").append(this.getTimeout()).append("</Timeout>").toString());
			isEmpty = false;
		}
		
		if(this.getRetryCount()!=null && this.getRetryCount().length()>0)
		{
			sb.append(new StringBuffer(" \n    <RetryCount>").append(this.getRetryCount()).append("</RetryCount>").toString());
			isEmpty = false;
		}
		
		if(this.getResourceRestartTimeout()!=null && this.getResourceRestartTimeout().length()>0)
		{
			sb.append(new StringBuffer(" \n    <ResourceRestartTimeout>").append(this.getResourceRestartTimeout()).append("</ResourceRestartTimeout>").toString());
			isEmpty = false;			
		}
		
		if (excludedNodes != null) { 
			Iterator iter = this.getExcludedNodes().iterator();
			while (iter.hasNext()) {
				// Node names have their whitespace collapsed; publishers below are written as they
				// are.
				sb.append(new StringBuffer(" \n    <ExcludedNode>").append(com.ibm.eez.sdk.EEZResource.collapseWhitespace(iter.next().toString())).append("</ExcludedNode>").toString());
				isEmpty = false;				
			}
		}
		
		if (enabledPublishers != null) {
			Iterator iter = this.getEnabledPublishers().iterator();
			while (iter.hasNext()) {
				sb.append(new StringBuffer(" \n    <EnablePublisher>").append(iter.next()).append("</EnablePublisher>").toString());
				isEmpty = false;					
			}
		}
		
		
		sb.append("\n  </ControlInformation>");
		
		if (isEmpty) {
			return "";
		}
		else {
			return new String(sb);
		}
		
	}
	
	/**
	 * this method overrides the java.lang.Object.toString() method. 
	 * 
	 * 
	 * @return String The object's fields in readable text form.
	 */


	public String toString()
	{
	  	return new StringBuffer(String.valueOf(super.toString())).append("\n Timeout: ").append(timeout).append("\n RetryCount: ").append(retryCount).append("\n ResourceRestartTimeout: ").append(this.resourceRestartTimeout).append("\n ExcludedNodes: ").append(this.excludedNodes).append("\n EnabledPublishers: ").append(this.enabledPublishers).toString();
	}
	/**
	 * this method overrides the java.lang.Object.hashCode() method. 
	 * 
	 * 
	 * @return int The hashCode of this object to be used for hash tables etc.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field adds to the result; a null field counts as 0. As in equals, the inherited
		// fields take no part, and the two lists count as sets.
		result = prime * result + ((enabledPublishers == null) ? 0 : new HashSet(enabledPublishers).hashCode());
		result = prime * result + ((excludedNodes == null) ? 0 : new HashSet(excludedNodes).hashCode());
		result = prime * result + ((resourceRestartTimeout == null) ? 0 : resourceRestartTimeout.hashCode());
		result = prime * result + ((retryCount == null) ? 0 : retryCount.hashCode());
		result = prime * result + ((timeout == null) ? 0 : timeout.hashCode());
		return result;
	}
	/**
	 * this method overrides the java.lang.Object.equals() method. 
	 * 
	 * The publisher and node lists are compared regardless of their order.
	 * 
	 * @return boolean type indicating whether 2 control information objects are equal
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Objects of a subclass are never equal to this class, even with the same field values.
		if (getClass() != obj.getClass())
			return false;
		final SAMPolicyControlInformation other = (SAMPolicyControlInformation) obj;
		
		
		// The publisher lists are compared as sets: order and repeats are ignored, so [a, a, b]
		// equals [b, a]. A null list only equals another null list, never an empty one. Every
		// element is cast to String, so any other element type throws ClassCastException.
		if (enabledPublishers != null) {
			if (other.enabledPublishers == null) {
				return false;
			}
			else {				
				Iterator pubIt = this.enabledPublishers.iterator();
				while (pubIt.hasNext()) {
					String currentPub = (String)pubIt.next();
					if (!other.enabledPublishers.contains(currentPub)) {
						return false;
					}
				}
				Iterator otherIt = other.enabledPublishers.iterator();
				while (otherIt.hasNext()) {
					String otherPub = (String)otherIt.next();
					if (!this.enabledPublishers.contains(otherPub)) {
						return false;
					}
				}	
			}
    	}
		else {
			if (other.enabledPublishers != null) {
				return false;
			}
		}

		
		// Excluded nodes follow the same set-style comparison as publishers.
		if (excludedNodes != null) {
			if (other.excludedNodes == null) { 
				return false;
			}
			else {
				Iterator nodeIt = this.excludedNodes.iterator();
				while (nodeIt.hasNext()) {
					String currentNode = (String)nodeIt.next();
					if (!other.excludedNodes.contains(currentNode)) {
						return false;
					}
				}
				
				Iterator otherIt = other.excludedNodes.iterator();
				while (otherIt.hasNext()) {
					String otherNode = (String)otherIt.next();
					if (!this.excludedNodes.contains(otherNode)) {
						return false;
					}
				}				
			}
		}
		else {
			if (other.excludedNodes != null) {
				return false;
			}
		}
		
		
		
		// The scalar values are compared as exact strings, so "10" and "010" are not equal.
		if (resourceRestartTimeout == null) {
			if (other.resourceRestartTimeout != null)
				return false;
		} else if (!resourceRestartTimeout.equals(other.resourceRestartTimeout))
			return false;
		if (retryCount == null) {
			if (other.retryCount != null)
				return false;
		} else if (!retryCount.equals(other.retryCount))
			return false;
		if (timeout == null) {
			if (other.timeout != null)
				return false;
		} else if (!timeout.equals(other.timeout))
			return false;
		return true;
	}	
}
