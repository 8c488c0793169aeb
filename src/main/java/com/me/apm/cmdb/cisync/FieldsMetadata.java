/*
 * Holds one attribute mapping: an APM attribute, its hdFieldName, the column names used to read
 * its value, resource id and attribute id, and a uniqueness flag. All of these are fixed by the
 * constructor, and only the ordering value can change later.
 */
package com.me.apm.cmdb.cisync;

public class FieldsMetadata {
	
	/**
	 * Not set by the constructor, so it stays 0 until setAttrOrder is called.
	 */
	private int attrOrder = 0;
	private String apmAttribute = null;
	private String hdFieldName =  null;
	private String columnName = null;
	private String resIdColumnName = null;
	private String attrIdColumnName = null;
	private boolean isUnique = false;

	public FieldsMetadata(String apmAttribute, String hdFieldName, String columnName, String resIdColumnName, String attrIdColumnName, boolean isUnique) {
		super();
		this.apmAttribute = apmAttribute;
		this.hdFieldName = hdFieldName;
		this.columnName = columnName;
		this.resIdColumnName = resIdColumnName;
		this.attrIdColumnName = attrIdColumnName;
		this.isUnique = isUnique;
	}

	/**
	 * @return the attributeId
	 */
	public String getAttributeId() {
		// Returns apmAttribute, since the class has no separate attribute id field.
		return apmAttribute;
	}

	/**
	 * @return the hdFieldName
	 */
	public String getHdFieldName() {
		return hdFieldName;
	}
	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	public String getResIdColumnaName() {
		return resIdColumnName;
	}

	public String getAttrIdColumnName() {
		return attrIdColumnName;
	}

	public boolean isUnique() {
		return isUnique;
	}

	public int getAttrOrder() {
		return attrOrder;
	}

	public void setAttrOrder(int attrOrder) {
		this.attrOrder = attrOrder;
	}

	@Override
	public String toString() {
		// Builds a multi-line dump with one field per line; StringBuilder.append prints any null
		// field as the word null.
		StringBuilder sb = new StringBuilder("FieldsMetadata ");
		sb.append(" apmAttribute : " ).append(apmAttribute);
		sb.append("\n hdFieldName : " ).append(hdFieldName);
		sb.append("\n columnName : " ).append(columnName);
		sb.append("\n resIdColumnName : " ).append(resIdColumnName);
		sb.append("\n attrIdColumnName : " ).append(attrIdColumnName);
		sb.append("\n isUnique : " ).append(isUnique);
		sb.append("\n attrOrder : " ).append(attrOrder);
		return sb.toString();
	}
}
