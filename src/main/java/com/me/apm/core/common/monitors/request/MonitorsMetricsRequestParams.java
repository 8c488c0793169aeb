/*
 * Holds the query parameters of a monitor metrics request, which JAX-RS binds from the URL, and
 * turns them into a Properties or a HashMap of strings. Both converters fill the same fields with
 * the same defaults but differ in keys and extras. The Properties form names the sort column
 * "sortAttr" and never carries attributeIds or keyMetrics. The map form uses "sortByAttrId",
 * includes attributeIds unless keyMetrics is set, and adds keyMetrics when not building a graph.
 */
package com.me.apm.core.common.monitors.request;

import java.util.HashMap;
import java.util.Properties;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

public class MonitorsMetricsRequestParams
{
	@QueryParam("attributeIds")
	private String attributeIds;

	@QueryParam("period")
	@DefaultValue("hH")
	private String period;

	@QueryParam("sort")
	@DefaultValue("ASC")
	private String sort;

	@QueryParam("sortByAttrId")
	private String sortByAttrId;

	/**
	 * An absent limit binds as 0, since JAX-RS gives a primitive its zero value when the parameter
	 * is missing and has no default.
	 */
	@QueryParam("limit")
	private int limit;

	@QueryParam("startTime")
	private String startTime;

	@QueryParam("endTime")
	private String endTime;

	@QueryParam("primary")
	private int primary;

	@QueryParam("keyMetrics")
	private boolean keyMetrics;


	public String getAttributeIds()
	{
		return attributeIds;
	}

	public void setAttributeIds(String attributeIds)
	{
		this.attributeIds = attributeIds;
	}

	public String getPeriod()
	{
		return period;
	}
	public void setPeriod(String period)
	{
		this.period = period;
	}

	public String getSort()
	{
		return sort;
	}

	public void setSort(String sort)
	{
		this.sort = sort;
	}

	public String getSortByAttrId()
	{
		return sortByAttrId;
	}

	public void setSortByAttrId(String sortAttrId)
	{
		this.sortByAttrId = sortAttrId;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public int getPrimary() {
		return primary;
	}

	public void setPrimary(int primary) {
		this.primary = primary;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean getKeyMetrics(){
		return keyMetrics;
	}

	public void setKeyMetrics(boolean keyMetrics){
		this.keyMetrics = keyMetrics;
	}

	public Properties getParamProps(boolean isGraph)
	{
		Properties paramProps=new Properties();

		// Properties rejects null values, so each nullable string falls back to a default; a
		// missing startTime, for instance, is stored as an empty string.
		paramProps.setProperty("sort", this.getSort()!=null?this.getSort():"ASC");
		paramProps.setProperty("sortAttr", this.getSortByAttrId()!=null?this.getSortByAttrId():"");
		// The int limit always becomes its decimal text, so an unset limit is stored as "0".
		paramProps.setProperty("limit", String.valueOf(this.getLimit())!=null?String.valueOf(this.getLimit()):"0");
		paramProps.setProperty("startTime",this.getStartTime()!=null?this.getStartTime():"");
		paramProps.setProperty("endTime",this.getEndTime()!=null?this.getEndTime():"");
		paramProps.setProperty("period", this.getPeriod()!=null?this.getPeriod():"hH");

		if(isGraph)
		paramProps.setProperty("primary", String.valueOf(this.getPrimary())!=null?String.valueOf(this.getPrimary()):"0");

		return paramProps;
	}

	public HashMap<String,String> getRequestParams(boolean isGraph)
	{
		HashMap<String,String> params = new HashMap<String,String>();

		// With keyMetrics true the attributeIds entry is left out entirely; otherwise it is put
		// even when null, which HashMap accepts.
		if(!this.getKeyMetrics())
			params.put("attributeIds", this.getAttributeIds());

		params.put("sort", this.getSort()!=null?this.getSort():"ASC");
		params.put("sortByAttrId", this.getSortByAttrId()!=null?this.getSortByAttrId():"");
		params.put("limit", String.valueOf(this.getLimit())!=null?String.valueOf(this.getLimit()):"0");
		params.put("startTime",this.getStartTime()!=null?this.getStartTime():"");
		params.put("endTime",this.getEndTime()!=null?this.getEndTime():"");
		params.put("period", this.getPeriod()!=null?this.getPeriod():"hH");

		// Graph requests carry primary and others carry keyMetrics as "true" or "false", so the
		// two map shapes never share these keys.
		if(isGraph) {
			params.put("primary", String.valueOf(this.getPrimary()) != null ? String.valueOf(this.getPrimary()) : "0");
		} else {
			params.put("keyMetrics", String.valueOf(this.getKeyMetrics()));
		}

		return params;
	}
}
