package com.calvodex.appmanager.vservers.util;

/**
 * Roll-ups of the samples of a vSphere performance counter (average, summation, maximum and
 * minimum). An empty sample set gives -1, the collectors' "no value".
 */
public class MathUtil {

	public static long average(long[] values) {
		if (values == null || values.length == 0) {
			return -1;
		}
		// Integer division truncates, so {1, 2} gives 1. A real sum of -1 cannot be told from "no
		// value".
		return sum(values) / values.length;
	}

	public static long sum(long[] values) {
		if (values == null || values.length == 0) {
			return -1;
		}
		long total = 0;
		for (long value : values) {
			// An overflow wraps around with no error.
			total += value;
		}
		return total;
	}

	public static long max(long[] values) {
		if (values == null || values.length == 0) {
			return -1;
		}
		// Starting from the first element and not from 0 keeps the result right when every sample
		// is negative.
		long max = values[0];
		for (long value : values) {
			max = Math.max(max, value);
		}
		return max;
	}

	public static long min(long[] values) {
		if (values == null || values.length == 0) {
			return -1;
		}
		long min = values[0];
		for (long value : values) {
			min = Math.min(min, value);
		}
		return min;
	}
}
