/*
 * Keeps a thread-safe registry from lowercased keys to column metadata, filled from enums that
 * describe columns and read by QueryBuilder to resolve filter column names.
 */
package com.me.apm.core.common.util;

import com.adventnet.appmanager.util.AMSecurityUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableMetaFactory {

	private final Map<String, TableMeta> tableMetaMap = new ConcurrentHashMap<>();

	public <E extends Enum<E> & TableMetaProvider> void registerEnum(Class<E> enumClass) {
		for (E meta : enumClass.getEnumConstants()) {
			TableMeta tableMeta = new TableMeta(
					meta.getTableName(),
					AMSecurityUtil.matchColumnNamePattern(meta.getColumnName()),
					AMSecurityUtil.matchColumnNamePattern(meta.getAlias()),
					meta.getDataType());
			// The key is the enum constant's name, lowercased in register, so get finds it in any
			// case; a repeated key replaces the earlier entry.
			register(meta.name(), tableMeta);
		}
	}

	public void register(String key, TableMeta tableMeta) {
		tableMetaMap.put(key.toLowerCase(), tableMeta);
	}

	public TableMeta get(String columnName) {
		return tableMetaMap.get(columnName.toLowerCase());
	}


	public static TableMetaFactory createFactory() {
		return new TableMetaFactory();
	}


	public boolean isEmpty() {
		return tableMetaMap.isEmpty();
	}

}
