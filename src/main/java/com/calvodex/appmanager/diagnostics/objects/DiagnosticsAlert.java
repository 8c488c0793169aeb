/*
 * An alert built from diagnostics data, adding a positive alert id, a cleared flag and the user
 * name recorded on clearing. toProperties extends the parent map with ALERT_ID, IS_CLEARED and
 * USER.
 */
package com.calvodex.appmanager.diagnostics.objects;

import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;

import java.util.Map;

public class DiagnosticsAlert extends DiagnosticsData {

	/**
	 * Stays 0 until setAlertId is called, so toProperties writes "0" for an alert that was never
	 * given an id.
	 */
	private long alertId;
	private boolean isCleared = false;
	private String userName = "";
	
	
	/**
	 * Copies fields through the validating parent setters, so an invalid source field such as a
	 * null message is rethrown as DiagnosticsException carrying the root cause text. Solution is
	 * copied as is, since setSolution accepts null.
	 */
	public DiagnosticsAlert(DiagnosticsData dData) throws Exception
	{
		if(dData == null) {
			throw new DiagnosticsException(
					new StringBuffer()
					.append("DiagnosticsAlert object can't be created as the passed DiagnosticsData obj is invalid ")
					.append(dData)
					.toString()
			);
		}
	    
	    try {
	    	super.setDiagnosticName(dData.getDiagnosticName());
	    	super.setParentName(dData.getParentName());
	    	super.setMessage(dData.getMessage());
	    	super.setDescription(dData.getDescription());
	    	super.setState(dData.getState());
	    	super.setCreatedTime(dData.getCreatedTime());
	    	super.setSolution(dData.getSolution());
	    } catch(Exception e) {
    		throw new DiagnosticsException(
    				new StringBuffer()
    				.append("DiagnosticsAlert object can't be created ")
    				.append("-->Root cause ")
    				.append(e.getMessage())
    				.append("\nfor the diagnostics data")
    				.append(dData)
    				.toString()
    		);
    	}
	}


	@Override
	public String toString() {
		return new StringBuffer()
		.append("\n#############DiagnosticsAlert############ ")
		.append("\nalertId=").append(alertId)
		.append(", isCleared=").append(isCleared)
		.append(", userName=").append(userName)
		.append(",\n dData=").append(super.toString())
		.append("\n#####################DiagnosticsAlert###############")
		.toString();
	}


	public long getAlertId() {
		return alertId;
	}


	public void setAlertId(long alertId) throws Exception {
		if(alertId <= 0) {
			throw new DiagnosticsException(
				new StringBuffer()
				.append("DiagnosticAlert : alertId is invalid ")
				.append(alertId)
				.toString()
			);
		}
		this.alertId = alertId;
	}
	
	public boolean getIsCleared() {
		return this.isCleared;
	}
	
	/**
	 * Un-clearing wipes the user name, keeping the rule that a name is held only while the alert
	 * is cleared.
	 */
	public void setIsCleared(boolean isCleared) {
		this.isCleared = isCleared;
		if(!isCleared) {
			this.userName = "";
		}
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	/**
	 * setIsCleared(true) must be called first. A null or all-blank name is rejected rather than
	 * stored.
	 */
	public void setUserName(String userName) throws Exception {
		if(!this.isCleared) {
			throw new DiagnosticsException("DiagnosticAlert : setUserName is invalid as alert is not cleared yet");
		}
		
		if(userName != null && !userName.trim().equals("")) {
			this.userName = userName;
		} else {
			throw new DiagnosticsException(
				new StringBuffer()
				.append("DiagnosticAlert : userName is invalid ")
				.append(userName)
				.toString()
			);
		}
	}
	
	@Override
	public Map<String, String> toProperties(){
		Map<String, String> toReturn = super.toProperties();
		
		toReturn.put("ALERT_ID", Long.toString(getAlertId()));
		toReturn.put("IS_CLEARED", Boolean.toString(getIsCleared()));
		toReturn.put("USER", getUserName());
		
		return toReturn;
	}
	
	
}
