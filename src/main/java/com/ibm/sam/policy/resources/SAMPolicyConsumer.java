package com.ibm.sam.policy.resources;

/**
 * A subscriber of a resource group or equivalency: the consumer name with an optional family and
 * filter. Family and filter stay null until they are set.
 */
public class SAMPolicyConsumer {

	private String name = null;
	private String family = null;
	private String filter = null;

	public SAMPolicyConsumer(String name) {
		setName(name);
	}

	public String getName() {
		return name;
	}

	public String getFamily() {
		return family;
	}

	public String getFilter() {
		return filter;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setFamily(String value) {
		this.family = value;
	}

	public void setFilter(String value) {
		this.filter = value;
	}

	/**
	 * Zero or a negative count gives no indent. For example, name "c1" with family "2" at 6 gives
	 * a newline, six blanks, then <Consumer name="c1" family="2" />. Family and filter are written
	 * only when they are set.
	 */
	public String toXML(int numberOfLeadingBlanks) {
		StringBuffer sb = new StringBuffer();

		sb.append("\n");
		for (int i = 0; i < numberOfLeadingBlanks; i++) {
			sb.append(" ");
		}
		sb.append("<Consumer");
		sb.append(new StringBuffer(" name=\"").append(getName()).append("\"").toString());
		if (getFamily() != null) {
			sb.append(new StringBuffer(" family=\"").append(getFamily()).append("\"").toString());
		}
		if (getFilter() != null) {
			sb.append(new StringBuffer(" filter=\"").append(getFilter()).append("\"").toString());
		}
		sb.append(" /> ");

		return new String(sb);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer(String.valueOf(getClass().getName())).append("@").append(Integer.toHexString(hashCode())).append(":").toString());
		sb.append(new StringBuffer(" name = ").append(name).append(" ; ").toString());
		sb.append(new StringBuffer(" family = ").append(family).append(" ; ").toString());
		sb.append(new StringBuffer(" filter = ").append(filter).toString());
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
		result = PRIME * result + ((family == null) ? 0 : family.hashCode());
		result = PRIME * result + ((filter == null) ? 0 : filter.hashCode());
		result = PRIME * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SAMPolicyConsumer other = (SAMPolicyConsumer) obj;
		if (family == null) {
			if (other.family != null) {
				return false;
			}
		} else if (!family.equals(other.family)) {
			return false;
		}
		if (filter == null) {
			if (other.filter != null) {
				return false;
			}
		} else if (!filter.equals(other.filter)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

}
