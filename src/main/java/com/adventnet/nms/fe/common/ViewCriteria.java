/*
 * Serializable request describing which rows of a saved view a user wants: the user name and view
 * id fixed at construction, plus paging, sorting, filter, scope and column settings. It is the
 * argument to getData and one getTotalCount overload of CustomSessionRemote, whose ViewData reply
 * carries many of the same settings back. The constructor is the only place input is checked.
 * Every setter stores its value as given, except setOrderbyColumn, which turns a blank column name
 * into null. toString prints each setting on its own line for logging.
 */
package com.adventnet.nms.fe.common;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;

/** Class to hold the criteria parameters
 * required to return the data from the view
  */
public class ViewCriteria implements Serializable {

	String userName;

	String viewId;

	public ViewCriteria(String userName, String viewId) throws IllegalArgumentException {
		// Only null and the exact empty string are rejected, so a whitespace-only name such as " "
		// is accepted.
		if ((userName == null) || userName.equals("") || (viewId == null) || viewId.equals("")) {
			throw new IllegalArgumentException("User name and view id can not be null or empty");
		}
		this.userName = userName;
		this.viewId = viewId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	/**
	 * Page size defaults to 25 rows until setViewLength is called.
	 */
	int viewLength = 25;

	public int getViewLength() {
		return viewLength;
	}

	public void setViewLength(int viewLength) {
		this.viewLength = viewLength;
	}

	/**
	 * Paging starts at index 0 unless the caller moves it.
	 */
	int fromIndex = 0;

	public int getFromIndex() {
		return fromIndex;
	}

	public void setFromIndex(int fromIndex) {
		this.fromIndex = fromIndex;
	}

	String orderbyColumn = null;

	public String getOrderbyColumn() {
		return orderbyColumn;
	}

	public void setOrderbyColumn(String orderbyColumn) {
		// A blank value such as "   " is stored as null, so later code sees one "no sort column"
		// state. A non-blank value is stored untrimmed, so " name " keeps its spaces.
		if (orderbyColumn != null && orderbyColumn.trim().equals("")) {
			orderbyColumn = null;
		}
		this.orderbyColumn = orderbyColumn;
	}

	Properties criteria = null;

	public Properties getCriteria() {
		return criteria;
	}

	public void setCriteria(Properties criteria) {
		this.criteria = criteria;
	}

	boolean allProperties = false; //perform partial search

	public boolean isAllProperties() {
		return allProperties;
	}

	public void setAllProperties(boolean allProperties) {
		this.allProperties = allProperties;
	}
        	
	/**
	 * Stays false until setPerformOR is called.
	 */
	boolean performOR = false;

    	boolean adjustFromIndex; //Check if from index needs to be adjusted

	private boolean appendCriteria;

	
	public boolean isPerformOR() {
		return performOR;
	}
	public void setPerformOR(boolean performOR) {
		this.performOR = performOR;
	}
	

	public boolean isAdjustFromIndex() {
		return adjustFromIndex;
	}
	public void setAdjustFromIndex(boolean adjustFromIndex) {
		this.adjustFromIndex = adjustFromIndex;
	}
	

	public boolean isAppendCriteria() {
		return appendCriteria;
	}
	public void setAppendCriteria(boolean appendCriteria) {
		this.appendCriteria = appendCriteria;
	}
	
	private boolean isAscendingOrder = false;
	TableColumn [] tableColumns; // set tableColumns to viewCriteria

	boolean temporaryCustomView = false; //indicates temporary custom view
	private Properties[] scopeCriteria;

	public boolean isAscendingOrder() {
		return isAscendingOrder;
	}

	public void setAscendingOrder(boolean isAscendingOrder) {
		this.isAscendingOrder = isAscendingOrder;
	}

	public TableColumn[] getTableColumns() {
		return tableColumns;
	}

	/**
	 * The array reference itself is stored, so later changes to the caller's array are seen
	 * through this object.
	 */
	public void setTableColumns(TableColumn [] tableColumn) {
	this.tableColumns = tableColumn;
	}

	public boolean isTemporaryCustomView() {
		return temporaryCustomView;
	}
	public void setTemporaryCustomView(boolean b) {
		this.temporaryCustomView = b;
	}

	public Properties[] getScopeCriteria() {
		return scopeCriteria;
	}

	public void setScopeCriteria(Properties[] scopeCriteria) {
		this.scopeCriteria = scopeCriteria;
	}


	public String toString() {
		StringBuffer sb  = new StringBuffer ();
		sb.append ("\nUser Name : "+getUserName());
		sb.append ("\nView Id : " +getViewId());
		sb.append ("\nView Length : "+getViewLength());
		sb.append ("\nFrom Index :" +getFromIndex());
		sb.append ("\nOrder By : " +getOrderbyColumn());
		sb.append ("\nCriteria Properties : " +getCriteria());
		sb.append ("\nAll Properties : "+isAllProperties());
		sb.append ("\nPerform OR : "+isPerformOR());
		sb.append ("\nAdjust From Index : "+isAdjustFromIndex());
		sb.append ("\nAppend Criteria : "+isAppendCriteria());
		sb.append ("\nAscending Order : "+isAscendingOrder());
		// Arrays.asList makes the columns print element by element rather than as an array
		// identity. The null check is needed because asList throws on a null array.
		if (tableColumns != null) {
			sb.append ("\nTable Columns : "+Arrays.asList (tableColumns));
		} else {
			sb.append ("\nTable Columns : null");
		}
		if (scopeCriteria!= null) {
			sb.append ("\nscopeCriteria : "+Arrays.asList (scopeCriteria));
		} else {
			sb.append ("\nscopeCriteria : null");
		}
		sb.append ("\nTemporary Custom View : "+temporaryCustomView);

		return sb.toString ();
	}

}
