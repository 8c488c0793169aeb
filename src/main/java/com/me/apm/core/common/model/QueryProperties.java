/*
 * Holds a query condition with its bound values and their types. The full query text and a flag
 * are set after construction.
 */
package com.me.apm.core.common.model;

import java.util.List;

public class QueryProperties {
	
	private String conditionString;
	private String entireQuery;
	private List<Object>values;
	private List<Class<?>>dataTypes;

	private boolean citTicketIdSubqueryUsed;

	public QueryProperties(){

	}
	
	/**
	 * The lists are stored as passed in, so later changes by the caller show through the getters.
	 * entireQuery stays null until setEntireQuery is called.
	 */
	public QueryProperties (String conditionString,List<Object> values, List<Class<?>> dataTypes){
		this.conditionString = conditionString;
		this.values = values;
		this.dataTypes = dataTypes;
	}

	public String getConditionString() {
		return conditionString;
	}

	public List<Object> getValues() {
		return values;
	}

	public List<Class<?>> getDataTypes() {
		return dataTypes;
	}
	
	public String getEntireQuery() {
		return entireQuery;
	}

	public void setEntireQuery(String entireQuery) {
		this.entireQuery = entireQuery;
	}
	
	public boolean isCitTicketIdSubqueryUsed() {
		return citTicketIdSubqueryUsed;
	}

	public void setCitTicketIdSubqueryUsed(boolean citTicketIdSubqueryUsed) {
		this.citTicketIdSubqueryUsed = citTicketIdSubqueryUsed;
	}


}
