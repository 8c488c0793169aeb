/*
 * Describes a monitor group by its haid, display name and member monitor ids. The nested Builder
 * collects values with chained setters, and build() copies them into a fresh DTO. Each build()
 * returns a new object, but all of them receive the builder's same monitors list reference, so
 * DTOs built from one builder share that list.
 */
package com.adventnet.appmanager.serverutilizationreport;

import java.util.ArrayList;
import java.util.List;

public class ServerUtilizationGroupDetailsDTO {

	private long haid;
	private String displayName;
	private List<Long> monitors = new ArrayList<>();

	public static class Builder {

		private long haid;
		private String displayName;
		/**
		 * Defaults to an empty list, so a group built without setMonitors has no members rather
		 * than null. setMonitors(null) overrides this with null.
		 */
		private List<Long> monitors = new ArrayList<>();

		public Builder setHaid(long haid) {
			this.haid = haid;
			return this;
		}

		public Builder setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		public Builder setMonitors(List<Long> monitors) {
			this.monitors = monitors;
			return this;
		}

		/**
		 * Uses the DTO's public setters, so any values a builder never set reach the DTO as 0 or
		 * null.
		 */
		public ServerUtilizationGroupDetailsDTO build() {

			ServerUtilizationGroupDetailsDTO dto = new ServerUtilizationGroupDetailsDTO();
			dto.setHaid(this.haid);
			dto.setDisplayName(this.displayName);
			dto.setMonitors(this.monitors);

			return dto;
		}
	}
	
	public long getHaid() {
		return haid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<Long> getMonitors() {
		return monitors;
	}

	public void setHaid(long haid) {
		this.haid = haid;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setMonitors(List<Long> monitors) {
		this.monitors = monitors;
	}

}
