/*
 * Holds one disk row of a server utilization report: a display name, a resource id and five
 * attribute values keyed by numeric id strings. The constructor strips the "DiskUtilization-"
 * prefix from the name. insertAttributeData routes each numeric value to its attribute field by
 * id. getValue reads fields back by lowercase column key, and compareTo orders rows by display
 * name.
 */
package com.adventnet.appmanager.serverutilizationreport;

public class ServerUtilizationDiskDetailsDTO implements Comparable<ServerUtilizationDiskDetailsDTO> {

	@Override
	public String toString() {
		return "ServerUtilizationDiskDetailsDTO [displayName=" + displayName + ", att_711=" + att_711 + ", att_712="
				+ att_712 + ", att_737=" + att_737 + ", att_736=" + att_736 + ", att_738=" + att_738 + "]";
	}
	
	/**
	 * A null name is stored as null.
	 */
	public ServerUtilizationDiskDetailsDTO(String displayName,long resourceid) {
		try {

			//DiskUtilization-C:\\ -> C:\\
			if (null != displayName && displayName.contains("DiskUtilization-")) {
				// Keeps everything after the first occurrence of the prefix, so "Host
				// DiskUtilization-D:" becomes "D:".
				displayName = displayName.substring(displayName.indexOf("DiskUtilization-") + "DiskUtilization-".length());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.displayName = displayName;
		this.resourceid=resourceid;
	}
	
	/**
	 * Field initializers run before the constructor body, and the constructor always assigns this
	 * field, so the "" default never survives construction.
	 */
	private String displayName = "";
	private long resourceid;
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public long getResourceid() {
		return resourceid;
	}

	public void setResourceid(long resourceid) {
		this.resourceid = resourceid;
	}

	/**
	 * Ids other than the five listed are ignored silently, and a null id throws
	 * NullPointerException from the string switch. Values are stored via String.valueOf, so 45
	 * becomes "45.0" and 1.0E7 stays in exponent form.
	 */
	public void insertAttributeData(String attributeid,double value) {
		
		switch(attributeid) {
			case	"711" : setAtt_711(value); break;
			case	"712" : setAtt_712(value); break;
			case	"736" : setAtt_736(value); break;
			case	"737" : setAtt_737(value); break;
			case	"738" : setAtt_738(value); break;
		}
		
	}
	
	/**
	 * "-" marks an attribute for which no value was inserted.
	 */
	private String att_711 = "-";
	private String att_712 = "-";
	private String att_737 = "-";
	private String att_736 = "-";
	private String att_738 = "-";

	public String getAtt_711() {
		return att_711;
	}

	public void setAtt_711(double att_711) {
		this.att_711 = String.valueOf(att_711);;
	}

	public String getAtt_712() {
		return att_712;
	}

	public void setAtt_712(double att_712) {
		this.att_712 = String.valueOf(att_712);;
	}

	public String getAtt_737() {
		return att_737;
	}

	public void setAtt_737(double att_737) {
		this.att_737 = String.valueOf(att_737);;
	}

	public String getAtt_736() {
		return att_736;
	}

	public void setAtt_736(double att_736) {
		this.att_736 = String.valueOf(att_736);;
	}

	public String getAtt_738() {
		return att_738;
	}

	public void setAtt_738(double att_738) {
		this.att_738 = String.valueOf(att_738);;
	}
	
	/**
	 * Keys are case-sensitive and must match exactly, including "displayname" in lowercase.
	 * Unknown keys return null, and a null key throws NullPointerException.
	 */
	public Object getValue(String key) {
		
		switch (key) {
		
		case "displayname":
			return getDisplayName();
		case "att_711":
			return getAtt_711();
		case "att_712":
			return getAtt_712();
		case "att_736":
			return getAtt_736();
		case "att_737":
			return getAtt_737();
		case "att_738":
			return getAtt_738();
		
		}
		
		return null;
		
	}

	/**
	 * Both display names must be non-null. String.compareTo is case-sensitive and by character
	 * code, so "C:" sorts before "D:" and "Z" before "a".
	 */
	@Override
	public int compareTo(ServerUtilizationDiskDetailsDTO o) {
		return this.getDisplayName().compareTo(o.getDisplayName());
	}

}
