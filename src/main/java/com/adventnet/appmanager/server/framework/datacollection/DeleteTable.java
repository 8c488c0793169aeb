package com.adventnet.appmanager.server.framework.datacollection;

/**
 * One table to clean when monitors are deleted: the rows whose column holds one of the values of
 * the IN criteria (a comma separated list of already parsed ids).
 */
public class DeleteTable {

	private final String tableName;
	private final String columnName;
	private final String inCriteria;

	public DeleteTable(String tableName, String columnName, String inCriteria) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.inCriteria = inCriteria;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getInCriteria() {
		return inCriteria;
	}

	/**
	 * The delete with the criteria written in; the criteria hold only parsed numbers.
	 */
	public String getDeleteQuery() {
		// Example: table T, column C and criteria "1,2" give DELETE FROM T WHERE C IN (1,2).
		return "DELETE FROM " + tableName + " WHERE " + columnName + " IN (" + inCriteria + ")"; //No I18N
	}

	/**
	 * The delete with the criteria as its one parameter.
	 */
	public String getDeleteQueryWithPreparedStatement() {
		// The ? takes one bound value, so this form matches a single id, not a comma separated
		// list.
		return "DELETE FROM " + tableName + " WHERE " + columnName + " IN (?)"; //No I18N
	}
}
