package com.calvodex.apminsight.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Array and file helpers of APM Insight.
 */
public class Utils {

	/** length elements of the array from start (fewer when the array is shorter). */
	public static Object[] spliceArray(Object[] values, int start, int length) {
		// Negative start is not covered and makes copyOfRange throw.
		if (values == null || start >= values.length) {
			return new Object[0];
		}
		// With 5 elements, start 3 and length 10, elements 3 and 4 are returned.
		return Arrays.copyOfRange(values, start, Math.min(values.length, start + length));
	}

	/** The elements of the first array followed by those of the second. */
	public static Object[] mergeArrays(Object[] first, Object[] second) {
		Object[] a = first != null ? first : new Object[0];
		Object[] b = second != null ? second : new Object[0];
		// The result is always Object[], whatever the inputs' component types.
		Object[] merged = Arrays.copyOf(a, a.length + b.length, Object[].class);
		System.arraycopy(b, 0, merged, a.length, b.length);
		return merged;
	}

	/** The properties file read; empty when there is no such file, IOException when it cannot be read. */
	public static Properties getContentAsProps(File file) throws IOException {
		Properties props = new Properties();
		// A directory or missing file gives empty properties. Properties.load reads the stream as
		// ISO-8859-1.
		if (file != null && file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}
		return props;
	}
}
