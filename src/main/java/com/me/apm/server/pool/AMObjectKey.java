/*
 * Key identifying a pooled object, carrying the factory that builds it; identity comes from a
 * unique string or from resource id and name.
 */
package com.me.apm.server.pool;

import java.io.File;
import java.util.Properties;

public class AMObjectKey {

	private Properties props = null;

	private AMObjectFactory factory = null;

	private String uniqueKey = null;

	public AMObjectKey(Properties props, AMObjectFactory factory) {
		this.props = props;
		this.factory = factory;
	}

	public AMObjectKey(String uniqueKey, AMObjectFactory factory) {
		this.uniqueKey = uniqueKey;
		this.factory = factory;
	}

	public Properties getProps() {
		return props;
	}

	public AMObjectFactory getFactory() {
		return factory;
	}

	/**
	 * Hashing the same string that equals compares keeps keys with the same text in one pool
	 * bucket.
	 */
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * A unique key wins when set; otherwise the result is "resourceid" + separator +
	 * "resourcename", such as "42/crm" on Unix, with "-1" for a missing id.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		try {
			if (uniqueKey != null) {
				return this.uniqueKey;
			}
			buf.append(props.getProperty("resourceid", "-1")).append(File.separator)
					.append(props.getProperty("resourcename"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	public boolean equals(Object obj) {
		if (obj != null && (obj instanceof AMObjectKey)) {
			// Comparing the strings themselves, so keys match only when their strings match.
			return obj.toString().equals(this.toString());
		} else {
			return false;
		}
	}

}
