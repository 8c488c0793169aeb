/*
 * Holds one downtime period as raw values plus display strings and an image URL; the display
 * strings are computed once in the private constructor from the raw values, so they are fixed from
 * the moment build() runs.
 */
package com.adventnet.appmanager.availability.dto;

import com.adventnet.appmanager.availability.Calculator;
import com.adventnet.appmanager.util.FormatUtil;

public class DowntimeDTO {
	private final long downtime;
	private final long uptime;
	private final long interval;
	private final String prettyDowntime;
	private final String prettyUptime;
	private final String prettyInterval;
	private final String deleteImageURL;
	
	private DowntimeDTO(final long downtime, final long uptime, final long interval, final String deleteImageURL){
		this.downtime = downtime;
		this.uptime = uptime;
		this.interval = interval;
		// Both timestamps go through FormatUtil.formatDT as strings, while the interval below uses
		// Calculator.format on the raw long.
		this.prettyDowntime = FormatUtil.formatDT(String.valueOf(downtime));
		this.prettyUptime = FormatUtil.formatDT(String.valueOf(uptime));
		this.prettyInterval = Calculator.format(interval);
		this.deleteImageURL = deleteImageURL;
		
	}
	public long getDowntime() {
		return downtime;
	}
	public long getUptime() {
		return uptime;
	}
	public long getInterval() {
		return interval;
	}
	public String getPrettyDowntime() {
		return prettyDowntime;
	}
	public String getPrettyUptime() {
		return prettyUptime;
	}
	public String getPrettyInterval() {
		return prettyInterval;
	}
	/**
	 * Returns the value passed to setDeleteImage, or null if it was never called.
	 */
	public String getImageURL() {
		return deleteImageURL;
	}
	
	public static class Builder{
		private long downtime;
		private long uptime;
		private long interval;
		private String deleteImage;
		
		public Builder setDowntime(final long downtime){
			this.downtime = downtime;
			return this;
		}
		public Builder setUptime(final long uptime){
			this.uptime = uptime;
			return this;
		}
		public Builder setInterval(final long interval){
			this.interval = interval;
			return this;
		}
		/**
		 * Returns void, unlike the other setters, so it cannot sit in a call chain and must be
		 * called on its own before build().
		 */
		public void setDeleteImage(String deleteImage){
			this.deleteImage=deleteImage;
		}
		public DowntimeDTO build(){
			return new DowntimeDTO(downtime, uptime, interval, deleteImage);
		}
	}
	
}
