/*
 * Holds one availability history record (uptime, downtime, type id, reason id and reason text);
 * values are set through the nested Builder's chained calls and copied into the object by build(),
 * and the object itself has no setters.
 */
package com.adventnet.appmanager.availability.dto;

public class AvailabilityHistoryDTO {
	private long uptime;
	private long downtime;
	private long typeid;
	private long reasonid;
	private String reason;
	
	private AvailabilityHistoryDTO(final Builder builder) {
		this.uptime = builder.uptime;
		this.downtime = builder.downtime;
		this.typeid = builder.typeid;
		this.reasonid = builder.reasonid;
		this.reason = builder.reason;
	}
	
	public long getUptime() {
		return uptime;
	}
	public long getDowntime() {
		return downtime;
	}
	public long getTypeid() {
		return typeid;
	}
	public long getReasonid() {
		return reasonid;
	}
	public String getReason() {
		return reason;
	}
	/**
	 * Computed on each call as uptime minus downtime, e.g. uptime 5000 and downtime 2000 give
	 * 3000; nothing here checks their order, so the result can be negative.
	 */
	public long getTotalDowntime(){
		return uptime-downtime;
	}
	
	/**
	 * Any value not set before build() stays at 0, or null for the reason.
	 */
	public static class Builder{
		private long uptime;
		private long downtime;
		private long typeid;
		private long reasonid;
		private String reason;
		
		public Builder uptime(long uptime){
			this.uptime=uptime;
			return this;
		}
		
		public Builder downtime(long downtime){
			this.downtime=downtime;
			return this;
		}
		
		public Builder typeid(long typeid){
			this.typeid=typeid;
			return this;
		}
		
		public Builder reasonid(long reasonid){
			this.reasonid=reasonid;
			return this;
		}
		
		public Builder reason(String reason){
			this.reason=reason;
			return this;
		}
		
		public AvailabilityHistoryDTO build() {
			return new AvailabilityHistoryDTO(this);
		}
	}
}
