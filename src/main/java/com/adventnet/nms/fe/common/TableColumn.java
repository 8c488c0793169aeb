package com.adventnet.nms.fe.common;

import java.io.Serializable;

/**
 * One column of a custom view's table: the property it shows, its heading and its width in
 * pixels. With only the property name given, the heading is the name and the width 100.
 */
public class TableColumn implements Serializable
{
	private String columnName;
	private String displayName;
	private int width;

	public TableColumn(String columnName)
	{
		// e.g. new TableColumn("severity") gives heading "severity" and width 100.
		this(columnName, columnName, 100);
	}

	public TableColumn(String columnName, String displayName, int width)
	{
		this.columnName = columnName;
		this.displayName = displayName;
		this.width = width;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public int getWidth()
	{
		return width;
	}

	/**
	 * Gives the property name, not the heading, so a column prints as the property it shows.
	 */
	public String toString()
	{
		return columnName;
	}
}
