package com.adventnet.nms.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * A change of the rows of a client's custom view, as the front end's update handler sends it: the
 * view, the rows and column concerned (-1: none), the type of the change (e.g. 11: rows changed,
 * 22: the whole page replaced), and for each changed object its key, properties, client and
 * server index and action, with the view's paging state after the change.
 */
public class NmsTableModelEvent implements Serializable
{
	private String viewId;
	private int firstRow;
	private int lastRow;
	private int column;
	private int type;

	/**
	 * Stays 0 until setUpdateId is called; the constructor does not set it.
	 */
	private long updateId;

	private String[] objectKeys;
	private Vector objectProps;
	private int[] clientIndices;
	private int[] serverIndices;
	private int[] actions;
	private int totalLength;
	private int fromIndex;
	private int endIndex;
	private boolean enableNext;
	private boolean enablePrevious;

	/**
	 * A row or column of -1 means none.
	 */
	public NmsTableModelEvent(String viewId, int firstRow, int lastRow, int column, int type)
	{
		this.viewId = viewId;
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		this.column = column;
		this.type = type;
	}

	/**
	 * The arrays and Vector are kept as given, not copied, so later changes by the caller show in
	 * the event. objectKeys, objectProps, clientIndices, serverIndices and actions describe the
	 * changed objects index by index.
	 */
	public void setParameters(String[] objectKeys, Vector objectProps, int[] clientIndices, int[] serverIndices, int[] actions,
			int totalLength, int fromIndex, int endIndex, boolean enableNext, boolean enablePrevious)
	{
		this.objectKeys = objectKeys;
		this.objectProps = objectProps;
		this.clientIndices = clientIndices;
		this.serverIndices = serverIndices;
		this.actions = actions;
		this.totalLength = totalLength;
		this.fromIndex = fromIndex;
		this.endIndex = endIndex;
		this.enableNext = enableNext;
		this.enablePrevious = enablePrevious;
	}

	public String getViewId()
	{
		return viewId;
	}

	public void setViewId(String viewId)
	{
		this.viewId = viewId;
	}

	public long getUpdateId()
	{
		return updateId;
	}

	public void setUpdateId(long updateId)
	{
		this.updateId = updateId;
	}
}
