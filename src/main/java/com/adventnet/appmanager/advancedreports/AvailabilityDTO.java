/*
 * Carries one resource's uptime, downtime, unmanaged, maintenance and product downtime
 * percentages, which AvailabilityCalculator writes as one row of its table. The plain setters
 * store values unchanged, while the nested Builder rounds each percentage to two decimal places
 * before storing it.
 */
package com.adventnet.appmanager.advancedreports;

public class AvailabilityDTO {
	private float uptime_percent;
	private float downtime_percent;
	private float unmanagedtime_percent;
	private float maintenancetime_percent;
	private float productDowntime_Percent;
	private long resourceid;
	
	public long getResourceid() {
		return resourceid;
	}

	public void setResourceid(long resourceid) {
		this.resourceid = resourceid;
	}

	public float getUptime_percent() {
		return uptime_percent;
	}

	public void setUptime_percent(float uptime_percent) {
		this.uptime_percent = uptime_percent;
	}

	public float getDowntime_percent() {
		return downtime_percent;
	}

	public void setDowntime_percent(float downtime_percent) {
		this.downtime_percent = downtime_percent;
	}

	public float getUnmanagedtime_percent() {
		return unmanagedtime_percent;
	}

	public void setUnmanagedtime_percent(float unmanagedtime_percent) {
		this.unmanagedtime_percent = unmanagedtime_percent;
	}

	public float getMaintenancetime_percent() {
		return maintenancetime_percent;
	}

	public void setMaintenancetime_percent(float maintenancetime_percent) {
		this.maintenancetime_percent = maintenancetime_percent;
	}
	
	public float getProductDowntime_Percent() {
		return productDowntime_Percent;
	}

	public void setProductDowntime_Percent(float productDowntime_percent) {
		this.productDowntime_Percent = productDowntime_percent;
	}

	/**
	 * The Builder writes straight into the one instance made by its constructor, and build returns
	 * that same instance, so setter calls made after build still change the returned object.
	 */
	public static class Builder{
		
		AvailabilityDTO obj = null;
		
		public Builder() {
			obj = new AvailabilityDTO();
		}
		
		public Builder setUptime_percent(float value) {
			
			// Scaling by 100, rounding to the nearest int and dividing back keeps two decimals,
			// e.g. 83.333336 becomes 8333.3336, then 8333, then 83.33.
			obj.uptime_percent = (float)Math.round(value*100F)/100F;
			return this;
		}
		
		public Builder setDowntime_percent(float value) {
			obj.downtime_percent = (float)Math.round(value*100F)/100F;
			return this;
		}
		
		public Builder setUnamnagedtime_percent(float value) {
			obj.unmanagedtime_percent = (float) Math.round(value*100f)/100F;
			return this;
		}
		
		public Builder setMaintenancetime_percent(float value) {
			obj.maintenancetime_percent  = (float) Math.round(value*100f)/100F;
			return this;
		}
		
		public Builder setProductDowntime_Percent(float value) {
			obj.productDowntime_Percent = (float) Math.round(value*100f)/100F;
			return this;
		}
		
		public Builder setResourceid(long value) {
			obj.resourceid = value;
			return this;
		}
		
		public AvailabilityDTO build() {
			return obj;
		}
	}
	
}
