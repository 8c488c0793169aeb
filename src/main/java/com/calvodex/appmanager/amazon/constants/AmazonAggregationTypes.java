/*
 * Aggregates paginated string values: SUM adds two decimal strings exactly with BigDecimal, so
 * "1.5" and "2" give "3.5".
 */
package com.calvodex.appmanager.amazon.constants;

import java.math.BigDecimal;

public enum AmazonAggregationTypes {

	SUM;
	
	public String sumPaginatedValues(String commonValue, String currentValue) {
		String newCommonValue = commonValue;
		try {
			// A null or non-numeric input makes the BigDecimal constructor throw, and commonValue
			// is then returned unchanged.
			newCommonValue = new BigDecimal(commonValue).add(new BigDecimal(currentValue)).toPlainString();
		} catch (Exception e) {
			// non-numeric values keep the aggregated value
		}
		return newCommonValue;
	}
}
