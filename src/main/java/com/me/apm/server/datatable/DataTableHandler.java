/*
 * Base for server-side data table handlers: subclasses build the JSON in getTableData, reading
 * paging, sorting, search and draw values from ajaxDataRequest through the getters here. The
 * record counts live in totalRecord and totalAfterFilter. getTotalRecordsCount sets both counts,
 * and getFilteredRecordCount then replaces the filtered count only when getGlobalSearchString has
 * already stored a non-empty search value, so the intended order is total count, global search
 * string, filtered count.
 */
package com.me.apm.server.datatable;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.google.gson.JsonObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DataTableHandler {
	
	protected int totalRecord = 0;
	protected int totalAfterFilter = 0;
	private String globalSearchString = "";
	
	/**
	 * Must be assigned before any parameter getter is called, since each one reads from it.
	 */
	public HttpServletRequest ajaxDataRequest = null;

	/**
	 * Reads the first column of the first row. On any exception the count stays 0, and rs and ps
	 * are passed to closeResultSetandPrepStmt in every case.
	 */
	public int getTotalRecordsCount(PreparedStatement ps){
		int count = 0;
		ResultSet rs = null;
		try{
			if(ps != null){
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					count = rs.getInt(1);
				}
			}
		}catch(Exception ex){
			AMLog.debug("Exception in getting total record count for query ",ex);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		this.totalRecord = count;
		// The filtered count starts equal to the total, so it is already correct when no search is
		// active.
		this.totalAfterFilter = this.totalRecord;
		return count;
	}
	
	public int getFilteredRecordCount(String query){
		if(globalSearchString != null && !"".equals(globalSearchString)){
			boolean isPrepared = false;
			// Both branches build the count query. A '?' only decides whether the search pattern
			// is bound (e.g. "abc" becomes "%abc%") or DBUtil.getCount runs the query as is.
			if(query.contains("?")){
				isPrepared = true;
				query = DBUtil.getCountQuery(query);
			}else{
				query = DBUtil.getCountQuery(query);
			}
			if(isPrepared){
				ResultSet rs = null;
				java.sql.PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(query);
					// The filter query carries eight placeholders for the search pattern
					for (int i = 1; i <= 8; i++) {
						ps.setString(i, "%" + globalSearchString + "%");
					}
					rs = ps.executeQuery();
					if (rs.next()) {
						this.totalAfterFilter = rs.getInt(1);
					}
				} catch (Exception e) {
					AMLog.debug("Exception in getting Total count after filter :: Exception : " + e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}else{
				this.totalAfterFilter = DBUtil.getCount(query);
			}
		}
		return this.totalAfterFilter;
	}
	
	public abstract JsonObject getTableData(HttpServletRequest request, HttpServletResponse response);
	
	public int getLength(){
		int lengthRet = 10;
		String length = ajaxDataRequest.getParameter("length");
		if(length != null){
			lengthRet = Integer.parseInt(length);
			// Values outside 10..100 fall back to 10, e.g. 5 or 150 give 10 while 50 stays.
			// Non-numeric text throws NumberFormatException.
			if(lengthRet < 10 || lengthRet > 100){
				lengthRet = 10;
			}
		}
		return lengthRet;
	}
	
	public int getStart(){
		int startRet = 0;
		String start = ajaxDataRequest.getParameter("start");
		if(start != null){
			startRet = Integer.parseInt(start);
			if(startRet < 0){
				startRet = 0;
			}
		}
		return startRet;
	}
	
	public String getSortDir(){
		String sdir = ajaxDataRequest.getParameter("order[0][dir]");
		String sortDir = "desc";
		// Anything but exactly "asc", including a missing value, sorts descending.
		if(sdir != null && sdir.equals("asc")){
			sortDir = "asc";
		}
		return sortDir;
	}
	
	public int getSortColumnIndex(){
		int sortColumn = 0 ;
		String sCol = ajaxDataRequest.getParameter("order[0][column]");
		if(sCol != null){
			sortColumn = Integer.parseInt(sCol);
			// Only negatives are clamped; there is no upper bound against the column count.
			if(sortColumn < 0){
				sortColumn = 0;
			}
		}
		return sortColumn;
	}
	
	public int getDraw(){
		int drawRet = 0;
		String draw = ajaxDataRequest.getParameter("draw");
		if(draw != null){
			drawRet = Integer.parseInt(draw);
		}
		return drawRet;
	}
	
	public String getColumnSearchCondition(DataTableDefinition dt){
		StringBuilder columnSearch = new StringBuilder();
		LinkedHashMap<String,DataTableColumn> columns = dt.getColumns();
		Iterator columnIndex = columns.keySet().iterator();
		while(columnIndex.hasNext()){
			String indx = (String)columnIndex.next();
			String searchStr = ajaxDataRequest.getParameter("columns["+indx+"][search][value]");
			// Map keys act as request column indexes. Each clause starts with "and ", so the
			// result appends to an existing WHERE. Backslashes and quotes are doubled, e.g. O'Neil
			// becomes O''Neil.
			if(searchStr != null && !"".equals(searchStr)){
				String columnName = columns.get(indx).getName();
				columnSearch.append("and "+columnName+" like '%"+searchStr.replace("\\", "\\\\").replace("'", "''")+"%'");
			}
		}
		return columnSearch.toString();
	}
	
	public String getGlobalSearchString(){
		// The stored value, which may be null, is what getFilteredRecordCount checks.
		this.globalSearchString = ajaxDataRequest.getParameter("search[value]");
		return this.globalSearchString;
	}
}
