// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoException): an error of the JCo layer; the group tells its kind (102 communication, 103 logon).
package com.sap.conn.jco;

public class JCoException extends Exception {
	public static final int JCO_ERROR_CONFIGURATION = 101;
	public static final int JCO_ERROR_COMMUNICATION = 102;

	private final int group;
	private final String key;

	public JCoException(int group, String key, String message) {
		super(message);
		this.group = group;
		this.key = key;
	}

	public int getGroup() {
		return group;
	}

	public String getKey() {
		return key;
	}
}
