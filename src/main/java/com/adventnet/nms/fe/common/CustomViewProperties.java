package com.adventnet.nms.fe.common;

import java.io.Serializable;
import java.util.Properties;

/**
 * What defines a custom view: its name, its table columns, its panel properties (URL, menus,
 * page length, ...) and the criteria that select its objects.
 */
public class CustomViewProperties implements Serializable
{
	/**
	 * Serializing this needs the TableColumn objects and the Properties values to be serializable.
	 */
	private String viewName;
	private TableColumn[] tableColumns;
	private Properties panelProperties;
	private Properties criteriaProperties;

	/**
	 * The arrays and Properties are stored as given, without copies. Changes through either
	 * reference show in both.
	 */
	public CustomViewProperties(String viewName, TableColumn[] tableColumns, Properties panelProperties, Properties criteriaProperties)
	{
		this.viewName = viewName;
		this.tableColumns = tableColumns;
		this.panelProperties = panelProperties;
		this.criteriaProperties = criteriaProperties;
	}

	public String getViewName()
	{
		return viewName;
	}

	public TableColumn[] getTableColumns()
	{
		return tableColumns;
	}

	public Properties getPanelProperties()
	{
		return panelProperties;
	}

	public Properties getCriteriaProperties()
	{
		return criteriaProperties;
	}
}
