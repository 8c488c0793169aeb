package com.calvodex.apminsight.server.schema;

/** Columns of the APM Insight raw data tables that queries name (a column's name compared with itself takes every row). */
public class RawTableSchema {

	public enum Column {
		/**
		 * Lower case, so name() gives the column name exactly.
		 */
		exceptionid
	}
}
