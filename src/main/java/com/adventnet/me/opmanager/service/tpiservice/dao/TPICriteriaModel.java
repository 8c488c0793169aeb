package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
* 
* This file contains Criteria Methods to perform request on the DB
* 
* */


public class TPICriteriaModel implements TPIModelInterface {
	
	/**
	 * A single condition: the column named by key compared against value using the comparator
	 * code, with operation joining it to neighbouring criteria in a list.
	 */
	private String key;
	private Object value;
	/**
	 * An int code rather than an enum; its meaning is set by whichever DAO implementation reads
	 * it, so the same numbering must be used everywhere.
	 */
	private int comparator;
	private String operation;
	private String tableName;
	private String function;
	private String columnDataType;

	public TPICriteriaModel() {
	}

	public TPICriteriaModel(String tableName, String key, Object value, int comparator, String operation){
		this.tableName = tableName;
		this.key = key;
		this.value = value;
		this.comparator = comparator;
		this.operation = operation;
	}

	/**
	 * Leaves tableName null, so the consumer has to supply the table from its own context.
	 */
	public TPICriteriaModel(String key, Object value, int comparator, String operation){
		this.key = key;
		this.value = value;
		this.comparator = comparator;
		this.operation = operation;
	}

	/**
	 * Only this constructor sets function and columnDataType; the other constructors leave them
	 * null.
	 */
	public TPICriteriaModel(String tableName, String key, Object value, int comparator, String operation,String function,String columnDataType){
		this.tableName = tableName;
		this.key = key;
		this.value = value;
		this.comparator = comparator;
		this.operation = operation;
		this.function = function;
		this.columnDataType = columnDataType;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the comparator
	 */
	public int getComparator() {
		return comparator;
	}

	/**
	 * @param comparator the comparator to set
	 */
	public void setComparator(int comparator) {
		this.comparator = comparator;
	}

	/**
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * @param operation the operation to set
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}
	
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the function
	 */
	public String getFunction() {
		return function;
	}

	/**
	 * @param function the function to set
	 */
	public void setFunction(String function) {
		this.function = function;
	}
	/**
	 * @return the columnDatatype
	 */
	public String getColumnDatatype() {
		return columnDataType;
	}

	/**
	 * @param columnDatatype the columnDatatype to set
	 */
	public void setColumnDatatype(String columnDatatype) {
		this.columnDataType = columnDatatype;
	}
	
	/**
	 * Criteria are not serialised to JSON; this returns null, so callers must not dereference the
	 * result.
	 */
	@Override
	public JSONObject toJSONObject() throws TPIException {
		return null;
	}
}
