package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

/**
 * Holds the result of one URL poll: availability, timings, response code, body length and
 * unavailability reason.
 */
public class UrlData implements Cloneable,Serializable 
{
	private int urlid, availability;
	/**
	 * Health starts at 5 and the response code at 200, so a result that never sets them reports
	 * those values.
	 */
	private int health =5;
	private int responsetime;
	private String collectiontime;
	/**
	 * Length and change in length start at zero, so the first poll reports no change.
	 */
	private long length = 0,changeinlength = 0;
	private String message;
	private String resp_url;
	
	//FR Starts
	private int dnstime;
	private int connectiontime;
	private int firstbytetime;
	private int lastbytetime;
	
	public UrlData() 
	{
	}
	
	//Constructor for non-FR version
	public UrlData(int urlid, int availability, int responsetime, String collectiontime) 
	{
		this.urlid = urlid;
		this.availability = availability;
		this.responsetime = responsetime;
		this.collectiontime = collectiontime;
	}
	
	//Constructor for FR version
	public UrlData(int urlid, int availability, int responsetime, String collectiontime,
			int dnstime, int connectiontime, int firstbytetime, int lastbytetime) 
	{
		this.urlid = urlid;
		this.availability = availability;
		this.responsetime = responsetime;
		this.collectiontime = collectiontime;
		this.dnstime = dnstime;
		this.connectiontime = connectiontime;
		this.firstbytetime = firstbytetime;
		this.lastbytetime = lastbytetime;
	}
	//FR Ends
	
	public int getURLID() 
	{
		return urlid;
	}
	
	public void setURLID(int temp) 
	{
		urlid = temp;
	}
	
	public int getAVAILABILITY() 
	{
		return availability;
	}
	
	public void setAVAILABILITY(int temp) 
	{
		availability = temp;
	}
	
	public int getRESPONSETIME() 
	{
		return responsetime;
	}
	
	public void setRESPONSETIME(int temp) 
	{
		responsetime = temp;
	}
	
	public String getCOLLECTIONTIME() 
	{
		return collectiontime;
	}
	
	public void setCOLLECTIONTIME(String temp) 
	{
		collectiontime = temp;
	}

	//FR Start
	public int getDNSTIME() 
	{
		return dnstime;
	}
	
	public void setDNSTIME(int temp) 
	{
		dnstime = temp;
	}

	public int getCONNECTIONTIME() 
	{
		return connectiontime;
	}
	
	public void setCONNECTIONTIME(int temp) 
	{
		connectiontime = temp;
	}
	
	public int getFIRSTBYTETIME() 
	{
		return firstbytetime;
	}
	
	public void setFIRSTBYTETIME(int temp) 
	{
		firstbytetime = temp;
	}
	
	public int getLASTBYTETIME() 
	{
		return lastbytetime;
	}
	
	public void setLASTBYTETIME(int temp) 
	{
		lastbytetime = temp;
	}
	//FR END
	
	private int responsecode = 200;
	/**
	 * Stays null unless setReason is called, so a null reason means none was given.
	 */
	private String unavailabilityreason=null;
	/**
	 * @return Values of unavailability reason.
	 */
	public String getReason() 
	{
		return unavailabilityreason;
	}
	
	public int getResponseCode() 
	{
		return responsecode;
	}
	
	/**
	 * This is set to set the values of unavailability reason
	 * @param reason
	 */
	public void setReason(String reason) 
	{
		unavailabilityreason=reason;
	}
	
	/**
	 * sets the responsecode of the url
	 * 
	 * @param responsecode in int
	 */
	public void setResponseCode(int responsecode) 
	{
		this.responsecode = responsecode;
	}
	
	
	/**
	 * This is to set the health of the URL.
	 * @param health
	 */
	public void setHealth(int health) 
	{
		this.health =health;
	}
	
	/**
	 * This is to specify the response url.
	 * @param resp_url
	 */
	public void setUrlRespLink(String resp_url)
	{
		this.resp_url= resp_url;
	}
	
	
	
	/**
	 * 
	 * @return health of the URL
	 */
	public int getHealth() 
	{
		return health;
	}
	
	/**
	 * 
	 * @return response url
	 */
	public String getUrlRespLink()
	{
		return resp_url;
	}
	
	
	public long getLength()
	{
		return length;
	}
	
	public void setLength(long length) 
	{
		this.length = length;
	}
	
	/**
	 * To get the difference in response length from the previous one.
	 * 
	 * @return long, length difference.
	 */
	public long getChangeinlength() {
		return changeinlength;
	}

	/**
	 * Set the difference in response length
	 * @param changeinlength
	 */
	public void setChangeinlength(long changeinlength) {
		this.changeinlength = changeinlength;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) 
	{
		this.message = message;
	}
}
