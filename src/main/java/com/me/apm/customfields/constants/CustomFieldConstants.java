/*
 * Numeric limits for bulk custom-field handling, plus the resource type names that appear in the
 * unsupported-types list.
 */
package com.me.apm.customfields.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CustomFieldConstants {

	public static final class Limits {
        public static final int OPTIMAL_BATCH_SIZE = 500;
        public static final int MAX_BULK_RESOURCES = 20000;
    }

	public static final List<String> UNSUPPORTED_TYPES = new ArrayList<>(Arrays.asList(
		"APM-Insight-Instance",
		"APM-Insight-Application"
	));

}
