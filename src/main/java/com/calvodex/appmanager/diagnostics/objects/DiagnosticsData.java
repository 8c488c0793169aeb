/*
 * Base holder for a diagnostic record: name, parent name, message, description, optional solution,
 * state and creation time. Every setter except setSolution rejects bad input with
 * DiagnosticsException. toProperties flattens the record into a string map that the event, alert
 * and fault subclasses extend with their own keys.
 */
package com.calvodex.appmanager.diagnostics.objects;

import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.util.ValidationUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DiagnosticsData implements DiagnosticsConstants{
	private String diagnosticName = null;
	private String parentName = null; 
	private String message = null;
	private String description=null;
	private String solution=null;
	/**
	 * Defaults to 1 so a fresh object already holds a state inside the accepted range.
	 */
	private int  state = 1;
	/**
	 * -1 marks a time never set, since setCreatedTime only accepts positive values; toString then
	 * shows the date for -1 milliseconds.
	 */
	private long createdTime=-1;
	
	public String getDiagnosticName() {
		return this.diagnosticName;
	}

	public void setDiagnosticName(String diagnosticName) throws Exception {
		if(!ValidationUtil.isValid(diagnosticName)) {
			throw new DiagnosticsException("diagnosticsData : diagnostic name is invalid "+diagnosticName);
		}
		this.diagnosticName = diagnosticName;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) throws Exception {
		if(!ValidationUtil.isValid(message)) { 
			throw new DiagnosticsException("diagnosticsData : message is invalid "+message);
		}
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) throws Exception{
		if(!ValidationUtil.isValid(description)) { 
			throw new DiagnosticsException("diagnosticsData : description is invalid "+description);
		}
		this.description = description;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) throws Exception {
		// Accepted range is 1 to 5 inclusive; the fault handlers give state 5 special treatment.
		if(state <=0 || state>5) {
			throw new DiagnosticsException("diagnosticsData : state is invalid "+state);
		}
		this.state = state;
	}
	
	/**
	 * Returns the primitive boxed, so the result is never null.
	 */
	public Long getCreatedTime() {
		return createdTime;
	}
	
	@Override
	public String toString() {
		return new StringBuffer()
				.append("\n##################DiagnosticsData############# ")
				.append("\n diagnosticName=").append(this.diagnosticName)
	       		.append(",  parentName=").append(this.parentName)
	       		.append(", \n state=").append(this.state)
	           	.append(", createdTime=").append(new Date(this.createdTime))
				.append(",\n message=").append(this.message)
				.append(", \n description=").append(this.description)
				.append(", \n solution=").append(this.solution)
				.append("\n##################DiagnosticsData#############")
				.toString();
	}
	
	/**
	 * The parameter is a boxed Long: a null argument is unboxed by the comparison and throws
	 * NullPointerException rather than DiagnosticsException.
	 */
	public void setCreatedTime(Long createdTime) throws Exception {
		if(createdTime <= 0) {
			throw new DiagnosticsException(
				new StringBuffer()
				.append("diagnosticsAttnData : createdTime is invalid ")
				.append(createdTime)
				.toString()
			);
		}
		this.createdTime = createdTime;
	}
	
	/**
	 * Each call returns a new HashMap, so subclasses can add keys to it freely.
	 */
	public Map<String, String> toProperties() {
		Map<String, String> toReturn = new HashMap<String, String>();
		
		toReturn.put("DIAGONISTIC_NAME", this.getDiagnosticName());
		toReturn.put("PARENT_NAME", this.getParentName());
		toReturn.put("DESCRIPTION", this.getDescription());
		toReturn.put("MESSAGE", this.getMessage());
		toReturn.put("CREATED_TIME", Long.toString(this.getCreatedTime()));
		toReturn.put("STATE", Integer.toString(this.getState()));
		// Only SOLUTION is skipped when null. The other keys are always put, even with null
		// values, which HashMap permits.
		if(this.getSolution() != null) {
			toReturn.put("SOLUTION", this.getSolution());
		}	
		return toReturn;
		
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) throws DiagnosticsException {
		if(!ValidationUtil.isValid(parentName)) { 
			throw new DiagnosticsException("diagnosticsData : diag parent name is invalid "+parentName);
		}
		this.parentName = parentName;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}
}
