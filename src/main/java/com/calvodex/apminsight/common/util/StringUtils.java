package com.calvodex.apminsight.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;

/**
 * Text and number helpers of APM Insight: emptiness checks, lenient number reading and the
 * comma separated lists used in SQL IN clauses.
 */
public class StringUtils {

	public static boolean isEmptyString(String value) {
		// Whitespace-only text is empty here, but not for isEmpty below.
		return value == null || value.trim().isEmpty();
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/** The value as a Long: numbers as they are, text parsed; null for null. */
	public static Long getAsLong(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			// Fractional numbers are truncated toward zero: 2.9 gives 2, -2.9 gives -2.
			return ((Number) value).longValue();
		}
		String text = value.toString().trim();
		// "12.7" gives 12. Exponent forms without a dot, such as "1e3", reach Long.parseLong and
		// fail.
		if (text.contains(".")) {
			return (long) Double.parseDouble(text);
		}
		return Long.parseLong(text);
	}

	/** The value as a long, or the default when it is null or not a number. */
	public static long getAsLong(Object value, long defaultValue) {
		try {
			Long parsed = getAsLong(value);
			// Only NumberFormatException falls back to the default.
			return parsed != null ? parsed : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Double getAsDouble(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		// Text that is not a number throws NumberFormatException.
		return Double.parseDouble(value.toString().trim());
	}

	/** The values joined by commas, each in single quotes when quoted is set. */
	public static String getAsCSV(Collection<?> values, boolean quoted) {
		StringJoiner csv = new StringJoiner(",");
		if (values != null) {
			for (Object value : values) {
				// Quotes are doubled inside quoted values, so O'Brien gives 'O''Brien'. Unquoted
				// values go in as they are, and null becomes the text null.
				csv.add(quoted ? "'" + String.valueOf(value).replace("'", "''") + "'" : String.valueOf(value));
			}
		}
		// A null or empty collection gives the empty string.
		return csv.toString();
	}

	public static String getAsCSV(Object[] values, boolean quoted) {
		return getAsCSV(values != null ? Arrays.asList(values) : null, quoted);
	}

	public static String[] convertToStringArray(Object... values) {
		if (values == null) {
			return new String[0];
		}
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// null elements stay null rather than becoming "null".
			result[i] = values[i] != null ? values[i].toString() : null;
		}
		return result;
	}

	public static String[] convertToStringArray(Collection<?> values) {
		return values == null ? new String[0] : convertToStringArray(values.toArray());
	}

	public static boolean areAllNulls(Object[] values) {
		if (values != null) {
			for (Object value : values) {
				if (value != null) {
					return false;
				}
			}
		}
		return true;
	}

	public static String repeat(String value, int count) {
		return repeat(value, "", count);
	}

	/** The value count times, separated: repeat("?", ",", 3) is "?,?,?". */
	public static String repeat(String value, String separator, int count) {
		StringJoiner joined = new StringJoiner(separator);
		// A count of 0 or less gives the empty string.
		for (int i = 0; i < count; i++) {
			joined.add(value);
		}
		return joined.toString();
	}

	/** The queries joined into one UNION ALL query. */
	public static String getUnionQuery(List<String> queries) {
		StringJoiner union = new StringJoiner(" UNION ALL ");
		// A null list throws NullPointerException. Each query is parenthesized so its own ORDER BY
		// or LIMIT stays inside it.
		for (String query : queries) {
			union.add("(" + query + ")");
		}
		return union.toString();
	}
}
