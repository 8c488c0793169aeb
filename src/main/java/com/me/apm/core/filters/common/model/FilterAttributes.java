/*
 * Three boolean flags that choose which attribute categories a filter covers. ViewFiltersDAO maps
 * each flag to its own ATTRIBUTES_* column, and every flag is false until set.
 */
package com.me.apm.core.filters.common.model;

public class FilterAttributes {
	private boolean health;
	private boolean availability;
	private boolean others;

	public boolean getHealth() {
		return health;
	}

	public void setHealth(boolean health) {
		this.health = health;
	}

	public boolean getAvailability() {
		return availability;
	}

	public void setAvailability(boolean availability) {
		this.availability = availability;
	}

	public boolean getOthers() {
		return others;
	}

	public void setOthers(boolean others) {
		this.others = others;
	}
}
