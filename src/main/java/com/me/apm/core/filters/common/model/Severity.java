/*
 * Four boolean flags that choose which severity levels a filter includes. ViewFiltersDAO stores
 * each flag in its own SEVERITY_* column, and a new instance has all four false.
 */
package com.me.apm.core.filters.common.model;

public class Severity {
	private boolean critical;
	private boolean warning;
	private boolean clear;
	private boolean unknown;

	public boolean getCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public boolean getWarning() {
		return warning;
	}

	public void setWarning(boolean warning) {
		this.warning = warning;
	}

	public boolean getClear() {
		return clear;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}

	public boolean getUnknown() {
		return unknown;
	}

	public void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}
}
