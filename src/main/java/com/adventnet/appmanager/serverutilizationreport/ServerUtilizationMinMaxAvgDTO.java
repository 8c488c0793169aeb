/*
 * Holds the minimum, maximum and average of one utilization attribute plus a percentile string,
 * filled through setters. setAttribute turns a short code into a readable label.
 */
package com.adventnet.appmanager.serverutilizationreport;

public class ServerUtilizationMinMaxAvgDTO {

	private String attribute = "";
	private long minvalue;
	private long maxvalue;
	private double avgvalue;
	/**
	 * "-" until a value is set.
	 */
	private String nfpercentile = "-";

	public String getAttribute() {
		return attribute;
	}

	/**
	 * Only "CPU", "MEM" and "DISK" change the label. Any other code, including null, leaves the
	 * previous label in place, which starts as "".
	 */
	public void setAttribute(String attribute) {

		if ("CPU".equals(attribute))
			this.attribute = "CPU Utilization";
		else if ("MEM".equals(attribute))
			this.attribute = "Memory Utilization";
		else if ("DISK".equals(attribute))
			this.attribute = "Disk Utilization";
	}

	public long getMinvalue() {
		return minvalue;
	}

	public void setMinvalue(long minvalue) {
		this.minvalue = minvalue;
	}

	public long getMaxvalue() {
		return maxvalue;
	}

	public void setMaxvalue(long maxvalue) {
		this.maxvalue = maxvalue;
	}

	public double getAvgvalue() {
		return avgvalue;
	}

	public void setAvgvalue(double avgvalue) {
		this.avgvalue = avgvalue;
	}

	public String getNfpercentile() {
		return nfpercentile;
	}

	public void setNfpercentile(String nfpercentile) {
		this.nfpercentile = nfpercentile;
	}
}
