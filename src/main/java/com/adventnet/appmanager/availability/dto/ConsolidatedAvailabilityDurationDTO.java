/*
 * Carries summed availability durations and a count for a consolidated period; the nested Builder
 * writes straight into one private instance, and build() hands back that same instance rather than
 * a copy, so setter calls made after build() still change the returned object.
 */
package com.adventnet.appmanager.availability.dto;

public class ConsolidatedAvailabilityDurationDTO {
	private long totalDuration = 0;
	private long totalUptime = 0;
	private long totalDowntime = 0;
	private long totalUnmanagedtime = 0;
	private long totalScheudledMaintenance = 0;
	private long totalBuildDowntime = 0;
	private long count = 0;

	private ConsolidatedAvailabilityDurationDTO() {
	}
	
	public long getTotalDuration() {
		return totalDuration;
	}
	
	public long getTotalUptime() {
		return totalUptime;
	}
	
	public long getTotalDowntime() {
		return totalDowntime;
	}
	
	public long getTotalUnmanagedtime() {
		return totalUnmanagedtime;
	}
	
	public long getTotalScheudledMaintenance() {
		return totalScheudledMaintenance;
	}
	
	public long getTotalBuildDowntime() {
		return totalBuildDowntime;
	}
	
	/**
	 * A stored count of 0 or below is replaced by 1, and the 1 is written back into the field, so
	 * this getter never returns less than 1, e.g. setCount(0) then getCount() gives 1.
	 */
	public long getCount() {
		if(count<=0){
			count=1;
		}
		return count;
	}
	
	/**
	 * Adds downtime, scheduled maintenance and unmanaged time but leaves build downtime out, e.g.
	 * 100 + 20 + 30 gives 150 whatever totalBuildDowntime holds.
	 */
	public long getSummedDowntimes_Excluding_BuildDowntime(){
		return totalDowntime + totalScheudledMaintenance + totalUnmanagedtime;
	}
	
	public static class Builder{
		/**
		 * Created once per Builder, so every build() call on the same Builder returns this one
		 * object.
		 */
		private ConsolidatedAvailabilityDurationDTO dto = new ConsolidatedAvailabilityDurationDTO();
		
		public Builder setTotalUptime(long totalUptime) {
			dto.totalUptime = totalUptime;
			return this;
		}
		public Builder setTotalDowntime(long totalDowntime) {
			dto.totalDowntime = totalDowntime;
			return this;
		}
		public Builder setTotalUnmanagedtime(long totalUnmanagedtime) {
			dto.totalUnmanagedtime = totalUnmanagedtime;
			return this;
		}
		public Builder setTotalScheudledMaintenance(long totalScheudledMaintenance) {
			dto.totalScheudledMaintenance = totalScheudledMaintenance;
			return this;
		}
		public Builder setTotalBuildDowntime(long totalBuildDowntime) {
			dto.totalBuildDowntime = totalBuildDowntime;
			return this;
		}
		public Builder setCount(long count) {
			dto.count = count;
			return this;
		}
		
		public Builder setTotalDuration(long totalDuration) {
			dto.totalDuration = totalDuration;
			return this;
		}
		public ConsolidatedAvailabilityDurationDTO build(){
			return dto;
		}
	}
}
