/*
 * Holds presets that name which result-set columns carry time, value and resource id for each
 * query shape; this class only describes columns and reads no rows.
 */
package com.me.apm.metricengine.executor;

public class ResultSetTransformer
{
	public static class ColumnMapping
	{
		private final String  timeColumn;
		private final String  valueColumn;
		private final String  resourceColumn;
		private final boolean readValueByName;

		public ColumnMapping(String timeColumn, String valueColumn, String resourceColumn, boolean readValueByName)
		{
			this.timeColumn = timeColumn;
			this.valueColumn = valueColumn;
			this.resourceColumn = resourceColumn;
			this.readValueByName = readValueByName;
		}

		public String getTimeColumn()
		{
			return timeColumn;
		}

		public String getValueColumn()
		{
			return valueColumn;
		}

		public String getResourceColumn()
		{
			return resourceColumn;
		}

		public boolean isReadValueByName()
		{
			return readValueByName;
		}
	}

	public static ColumnMapping rawMapping()
	{
		// Raw rows have no value column name, and readValueByName is false, so the value is not
		// looked up by name.
		return new ColumnMapping("COLLECTIONTIME", null, "RESOURCEID", false);
	}

	public static ColumnMapping rawAggregatedMapping()
	{
		// Aggregated raw rows have no time column, because a single aggregate carries no per-row
		// timestamp.
		return new ColumnMapping(null, "VALUE", "RESOURCEID", true);
	}

	public static ColumnMapping archivedMapping()
	{
		// Matches what ArchivedQueryBuilder selects: ARCHIVEDTIME, the aggregate aliased AS VALUE,
		// and RESID.
		return new ColumnMapping("ARCHIVEDTIME", "VALUE", "RESID", true);
	}
}
