/*
 * Represents a node-and-info string pair that SAMPolicyIBMTieBreaker keeps in its node list and
 * writes as a NodeInfo element. Equality and hashing use both strings, which lets the tie-breaker
 * compare its lists entry by entry.
 */
package com.ibm.sam.policy.resources;

public class SAMPolicyNodeInfo {
	static final String cvCopyright = "\n" + "Licensed Materials - Property of IBM\n" + "5724-M00, 5724-S92, 5698-B07\n" + "\u00A9 Copyright IBM Corp. 2005, 2008. All Rights Reserved\n"
			+ "US Government Users Restricted Rights - Use, duplication, or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	private String node = null;
	private String info = null;

	public SAMPolicyNodeInfo(String node, String info) {
		setNode(node);
		setInfo(info);
	}

	public String getInfo() {
		return info;
	}

	public String getNode() {
		return node;
	}

	public void setInfo(String value) {
		this.info = value;
	}

	public void setNode(String value) {
		this.node = value;
	}

	/**
	 * Writes a newline, the given number of blanks, then a self-closing element; a count of zero
	 * or less gives no indentation. For example, toXML(2) with node "n1" and info "x" yields a
	 * newline, two blanks, <NodeInfo node="n1" info="x" /> and a trailing blank. A null value is
	 * written as the text null.
	 */
	public String toXML(int numberOfLeadingBlanks) {
		StringBuffer sb = new StringBuffer();

		sb.append("\n");
		for (int i = 0; i < numberOfLeadingBlanks; i++) {
			sb.append(" ");
		}
		sb.append("<NodeInfo");
		sb.append(new StringBuffer(" node=\"").append(getNode()).append("\"").toString());
		sb.append(new StringBuffer(" info=\"").append(getInfo()).append("\"").toString());
		sb.append(" /> ");

		return new String(sb);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The hex part is this class's content-based hashCode, not an identity hash, so two equal
		// instances print the same prefix.
		sb.append(new StringBuffer(String.valueOf(getClass().getName())).append("@").append(Integer.toHexString(hashCode())).append(":").toString());
		sb.append(new StringBuffer(" node = ").append(node).append(" ; ").toString());
		sb.append(new StringBuffer(" info = ").append(info).toString());
		return new String(sb);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// With both fields null the result is 31 * 31 = 961. Because info is folded in before
		// node, swapping the two strings usually changes the hash.
		result = PRIME * result + ((info == null) ? 0 : info.hashCode());
		result = PRIME * result + ((node == null) ? 0 : node.hashCode());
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SAMPolicyNodeInfo other = (SAMPolicyNodeInfo) obj;
		if (info == null) {
			if (other.info != null) {
				return false;
			}
		} else if (!info.equals(other.info)) {
			return false;
		}
		if (node == null) {
			if (other.node != null) {
				return false;
			}
		} else if (!node.equals(other.node)) {
			return false;
		}
		return true;
	}

}
