/*
 * Describes one interval within a period (start, end, an int type, and an optional reason id and
 * text), built through the nested Builder's chained setters and fixed once build() copies them
 * into the private constructor.
 */
package com.adventnet.appmanager.availability.dto;

public class PeriodIntervalsDTO {
	private final long startTime;
	private final long endTime;
	private final int type;
	/**
	 * The -1 initializer never survives, because the constructor always overwrites it with the
	 * Builder's value.
	 */
	private long reasonID = -1;
	private String reason = null;
	
	private PeriodIntervalsDTO(final Builder builder){
		this.startTime = builder.startTime;
		this.endTime = builder.endTime;
		this.type = builder.type;
		this.reasonID = builder.reasonID;
		this.reason = builder.reason;
	}
	public long getStartTime() {
		return startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public int getType() {
		return type;
	}
	public long getReasonID() {
		return reasonID;
	}
	public String getReason() {
		return reason;
	}
	
	public static class Builder{
		private long startTime;
		private long endTime;
		private int type;
		/**
		 * Stays 0 when setReasonID is never called, and that 0, not -1, becomes the built object's
		 * reason id.
		 */
		private long reasonID;
		private String reason;
		
		public Builder setStartTime(final long startTime){
			this.startTime = startTime;
			return this;
		}
		public Builder setEndTime(final long endTime){
			this.endTime = endTime;
			return this;
		}
		public Builder setType(final int type){
			this.type = type;
			return this;
		}
		public Builder setReasonID(final long reasonID){
			this.reasonID = reasonID;
			return this;
		}
		public Builder setReason(final String reason){
			this.reason = reason;
			return this;
		}
		public PeriodIntervalsDTO build(){
			return new PeriodIntervalsDTO(this);
		}
	}
}
