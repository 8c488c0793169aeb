/*
 * Holds one inventory report's rows, column list, title, per-resource secondary key/value lists
 * and a flag for more resources, through plain getters and setters.
 */
package com.adventnet.appmanager.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InventoryReportDataDTO{

	/**
	 * Stays null until setData is called, unlike columns and secondaryData, which start as empty
	 * collections and titleText, which starts empty.
	 */
	private List<InventoryReportMonitorsDTO> data = null;
	private List<String> columns = new ArrayList<String>();
	private String titleText = "";
	private HashMap<Long,List<InventoryKeyValueDTO>> secondaryData = new HashMap<Long, List<InventoryKeyValueDTO>>();

	
	public List<InventoryReportMonitorsDTO> getData()
	{
	return data;
	}
	
	public List<String> getColumns()
	{
	return columns;
	}
	
	public String getTitleText()
	{
	return titleText;
	}
	
	public HashMap<Long, List<InventoryKeyValueDTO>> getSecondaryData()
	{
	return secondaryData;
	}
	
	public void setSecondaryData(HashMap<Long, List<InventoryKeyValueDTO>> secondaryData)
	{
	this.secondaryData = secondaryData;
	}
	
	public void setData(List<InventoryReportMonitorsDTO> data)
	{
		this.data = data;
	}

	public void setColumns(List<String> columns)
	{
		this.columns = columns;
	}

	public void setTitleText(String titleText)
	{
		this.titleText = titleText;
	}


	/**
	 * Defaults to false until setHasMoreRes is called.
	 */
	private boolean hasMoreRes = false; 
	public boolean isHasMoreRes()
	{
	return hasMoreRes;
	}


	public void setHasMoreRes(boolean hasMoreRes){
		this.hasMoreRes = hasMoreRes;
	}
}
