/*
 * Holds one tie-breaker resource's settings as strings, plus a list of per-node entries, and
 * renders them as an XML element whose children appear only for values that are set. Callers
 * create it with a name and a type, fill in the rest through setters, then call toXML. Each
 * SAMPolicyNodeInfo in the list writes its own child line. equals and hashCode compare the nine
 * local fields and ignore the inherited ones, so two instances with different resource names but
 * equal settings are equal.
 */
package com.ibm.sam.policy.resources;

import java.util.Iterator;
import java.util.Vector;

public class SAMPolicyIBMTieBreaker extends SAMResource {

	static final String cvCopyright = "\n" + "Licensed Materials - Property of IBM\n" + "5724-M00, 5724-S92, 5698-B07\n" + "\u00A9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"
			+ "US Government Users Restricted Rights - Use, duplication, or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private String type = null;
	private String preReserveWaitTime = null;
	private String postReserveWaitTime = null;
	private String releaseRetryPeriod = null;
	private String heartbeatPeriod = null;
	private String deviceInfo = null;
	private String reprobeData = null;
	/**
	 * Must hold only SAMPolicyNodeInfo entries, because toXML casts each element to that type and
	 * any other object throws ClassCastException. The setter stores the caller's vector reference,
	 * so later changes the caller makes to that vector show up in later output and comparisons.
	 */
	private Vector nodeInfoList = null;
	private String active = null;

	/**
	 * The resource class and resource type strings passed to the superclass are fixed, so only the
	 * domain, the resource name and the type vary between instances. Every other setting starts as
	 * null and stays out of the XML until it is set.
	 */
	public SAMPolicyIBMTieBreaker(String domainName, String resourceName, String type) {
		super(domainName, "", resourceName, "IBM.TieBreaker", "typeIBMTieBreaker");

		setType(type);
	}

	public String getActive() {
		return active;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getHeartbeatPeriod() {
		return heartbeatPeriod;
	}

	public Vector getNodeInfoList() {
		return nodeInfoList;
	}

	public String getPostReserveWaitTime() {
		return postReserveWaitTime;
	}

	public String getPreReserveWaitTime() {
		return preReserveWaitTime;
	}

	public String getReleaseRetryPeriod() {
		return releaseRetryPeriod;
	}

	public String getReprobeData() {
		return reprobeData;
	}

	public String getType() {
		return type;
	}

	public void setActive(String value) {
		this.active = value;
	}

	public void setDeviceInfo(String value) {
		this.deviceInfo = value;
	}

	public void setHeartbeatPeriod(String value) {
		this.heartbeatPeriod = value;
	}

	public void setNodeInfoList(Vector list) {
		this.nodeInfoList = list;
	}

	public void setPostReserveWaitTime(String value) {
		this.postReserveWaitTime = value;
	}

	public void setPreReserveWaitTime(String value) {
		this.preReserveWaitTime = value;
	}

	public void setReleaseRetryPeriod(String value) {
		this.releaseRetryPeriod = value;
	}

	public void setReprobeData(String value) {
		this.reprobeData = value;
	}

	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Builds the element in a fixed child order: Type, Active, PreReserveWaitTime through
	 * HeartbeatPeriod, DeviceInfo, ReprobeData, NodeInfoList, then the inherited Owner, InfoLink
	 * and Description. A null or empty string leaves its element out. For example, with only type
	 * "A" set, the output is the opening tag, one Type line and the closing tag.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();

		sb.append("\n\n  <IBM.TieBreaker");
		sb.append(new StringBuffer(" name=\"").append(getResourceName()).append("\"").toString());
		sb.append(new StringBuffer(" class=\"").append(getResourceClass()).append("\"").toString());
		sb.append(" > ");

		if (getType() != null && getType().length() > 0) {
			sb.append(new StringBuffer(" \n    <Type>").append(getType()).append("</Type>").toString());
		}

		if (getActive() != null && getActive().length() > 0) {
			sb.append(new StringBuffer(" \n    <Active>").append(getActive()).append("</Active>").toString());
		}

		if (getPreReserveWaitTime() != null && getPreReserveWaitTime().length() > 0) {
			sb.append(new StringBuffer(" \n    <PreReserveWaitTime>").append(getPreReserveWaitTime()).append("</PreReserveWaitTime>").toString());
		}

		if (getPostReserveWaitTime() != null && getPostReserveWaitTime().length() > 0) {
			sb.append(new StringBuffer(" \n    <PostReserveWaitTime>").append(getPostReserveWaitTime()).append("</PostReserveWaitTime>").toString());
		}

		if (getReleaseRetryPeriod() != null && getReleaseRetryPeriod().length() > 0) {
			sb.append(new StringBuffer(" \n    <ReleaseRetryPeriod>").append(getReleaseRetryPeriod()).append("</ReleaseRetryPeriod>").toString());
		}

		if (getHeartbeatPeriod() != null && getHeartbeatPeriod().length() > 0) {
			sb.append(new StringBuffer(" \n    <HeartbeatPeriod>").append(getHeartbeatPeriod()).append("</HeartbeatPeriod>").toString());
		}

		if (getDeviceInfo() != null && getDeviceInfo().length() > 0) {
			sb.append(new StringBuffer(" \n    <DeviceInfo>").append(getDeviceInfo()).append("</DeviceInfo>").toString());
		}

		if (getReprobeData() != null && getReprobeData().length() > 0) {
			sb.append(new StringBuffer(" \n    <ReprobeData>").append(getReprobeData()).append("</ReprobeData>").toString());
		}

		// An empty vector gives the same result as null: no NodeInfoList element at all, rather
		// than an empty one.
		if (nodeInfoList != null) {
			Iterator iter = getNodeInfoList().iterator();
			if (iter.hasNext()) // there's at least one entry in the Vector
			{
				sb.append(" \n    <NodeInfoList>");

				while (iter.hasNext()) {
					SAMPolicyNodeInfo currentInfo = (SAMPolicyNodeInfo) iter.next();
					// The argument 6 indents each NodeInfo two blanks deeper than the four-blank
					// NodeInfoList tag around it.
					sb.append(currentInfo.toXML(6));
				}

				sb.append(" \n    </NodeInfoList>");
			}
		}

		// These three inherited values are tested with equals("") instead of length, which has the
		// same effect: null and empty both leave the element out.
		if (getOwner() != null && !getOwner().equals("")) {
			sb.append(new StringBuffer(" \n    <Owner>").append(getOwner()).append("</Owner>").toString());
		}

		if (getInfoLink() != null && !getInfoLink().equals("")) {
			sb.append(new StringBuffer(" \n    <InfoLink>").append(getInfoLink()).append("</InfoLink>").toString());
		}

		if (getDescription() != null && !getDescription().equals("")) {
			sb.append(new StringBuffer(" \n    <Description>").append(getDescription()).append("</Description>").toString());
		}

		sb.append("\n  </IBM.TieBreaker>");

		return new String(sb);
	}

	/**
	 * Null fields print as the word null. Unlike toXML, every field is listed, set or not. The
	 * node list appears through Vector's own toString, which uses each entry's toString.
	 */
	public String toString() {
		return new StringBuffer(String.valueOf(super.toString())).append("\n Type: ").append(type).append("\n PreReserveWaitTime: ").append(preReserveWaitTime)
				.append("\n PostReserveWaitTime: ").append(postReserveWaitTime).append("\n ReleaseRetryPeriod: ").append(releaseRetryPeriod)
				.append("\n HeartbeatPeriod: ").append(heartbeatPeriod).append("\n DeviceInfo: ").append(deviceInfo).append("\n ReprobeData: ").append(reprobeData)
				.append("\n NodeInfoList: ").append(nodeInfoList).append("\n Active: ").append(active).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Each field is folded in a fixed order, with null adding 0. As in equals, the inherited
		// fields take no part. With every field null, the result is 31^9 (int overflow wraps).
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((active == null) ? 0 : active.hashCode());
		result = PRIME * result + ((deviceInfo == null) ? 0 : deviceInfo.hashCode());
		result = PRIME * result + ((heartbeatPeriod == null) ? 0 : heartbeatPeriod.hashCode());
		result = PRIME * result + ((nodeInfoList == null) ? 0 : nodeInfoList.hashCode());
		result = PRIME * result + ((postReserveWaitTime == null) ? 0 : postReserveWaitTime.hashCode());
		result = PRIME * result + ((preReserveWaitTime == null) ? 0 : preReserveWaitTime.hashCode());
		result = PRIME * result + ((releaseRetryPeriod == null) ? 0 : releaseRetryPeriod.hashCode());
		result = PRIME * result + ((reprobeData == null) ? 0 : reprobeData.hashCode());
		result = PRIME * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(
			Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		}
		// Comparing runtime classes instead of using instanceof means an instance of a subclass
		// never equals an instance of this class, which keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SAMPolicyIBMTieBreaker other = (SAMPolicyIBMTieBreaker) obj;
		if (active == null) {
			if (other.active != null) {
				return false;
			}
		} else if (!active.equals(other.active)) {
			return false;
		}
		if (deviceInfo == null) {
			if (other.deviceInfo != null) {
				return false;
			}
		} else if (!deviceInfo.equals(other.deviceInfo)) {
			return false;
		}
		if (heartbeatPeriod == null) {
			if (other.heartbeatPeriod != null) {
				return false;
			}
		} else if (!heartbeatPeriod.equals(other.heartbeatPeriod)) {
			return false;
		}
		// Vector equality compares entries pairwise in order using SAMPolicyNodeInfo.equals, so
		// the same node entries in a different order count as different.
		if (nodeInfoList == null) {
			if (other.nodeInfoList != null) {
				return false;
			}
		} else if (!nodeInfoList.equals(other.nodeInfoList)) {
			return false;
		}
		if (postReserveWaitTime == null) {
			if (other.postReserveWaitTime != null) {
				return false;
			}
		} else if (!postReserveWaitTime.equals(other.postReserveWaitTime)) {
			return false;
		}
		if (preReserveWaitTime == null) {
			if (other.preReserveWaitTime != null) {
				return false;
			}
		} else if (!preReserveWaitTime.equals(other.preReserveWaitTime)) {
			return false;
		}
		if (releaseRetryPeriod == null) {
			if (other.releaseRetryPeriod != null) {
				return false;
			}
		} else if (!releaseRetryPeriod.equals(other.releaseRetryPeriod)) {
			return false;
		}
		if (reprobeData == null) {
			if (other.reprobeData != null) {
				return false;
			}
		} else if (!reprobeData.equals(other.reprobeData)) {
			return false;
		}
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		return true;
	}

}
