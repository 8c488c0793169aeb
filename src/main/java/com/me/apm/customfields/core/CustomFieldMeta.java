/*
 * Maps each custom field type to its numeric type id, the table holding its values and the alias
 * of its value column. The static lookups scan every constant: names match case-insensitively
 * after trimming, so a non-null name is required, and misses return null or -1. TEXT and
 * LARGE_TEXT share one table.
 */
package com.me.apm.customfields.core;

public enum CustomFieldMeta {

	LABEL(0,"AM_MYFIELDS_LABELDATA","VALUEID"),
	TEXT(1,"AM_MYFIELDS_TEXTDATA","VALUE"),
	LIST(2,"AM_MYFIELDS_LISTDATA","VALUEID"),
	LARGE_TEXT(3,"AM_MYFIELDS_TEXTDATA","VALUE"),
	LOCATION(5,"AM_MYFIELDS_ENTITYDATA","VALUEID");

	private int typeId;
	private String tableName;
	private String valueAliasName;

    CustomFieldMeta(int typeId,String tableName, String valueAliasName) {
		this.typeId = typeId;
		this.tableName=tableName;
		this.valueAliasName=valueAliasName;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getTableName() {
		return tableName;
	}
	/**
	 * Example: " list " matches LIST and returns its table name; an unknown name returns null.
	 */
	public static String getTableName(String typeName) {
		for (CustomFieldMeta entry : CustomFieldMeta.values()) {
			if (entry.name().equalsIgnoreCase(typeName.trim())) {
				return entry.getTableName();
			}
		}
		return null;
	}
	public String getValueAliasName() {
		return valueAliasName;
	}

    public static int getTypeId(String typeName) {
        for (CustomFieldMeta entry : CustomFieldMeta.values()) {
            if (entry.name().equalsIgnoreCase(typeName.trim())) {
                return entry.getTypeId();
            }
        }
        return -1;
    }
	
	/**
	 * Returns the constant name such as "LOCATION" for 5; ids with no constant, such as 4, return
	 * null.
	 */
	public static String getTypeName(int typeId) {
        for (CustomFieldMeta entry : values()) {
            if (entry.getTypeId()== typeId ) {
                return entry.name();
            }
        }
        return null;
    }
}
