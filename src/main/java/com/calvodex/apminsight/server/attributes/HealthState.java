package com.calvodex.apminsight.server.attributes;

/** Health of an APM Insight resource, in the product's event severities (1 critical, 4 warning, 5 clear). */
public enum HealthState {
	CRITICAL(1), WARNING(4), CLEAR(5), NOTUPDATED(-1);

	private final int numericForm;

	HealthState(int numericForm) {
		this.numericForm = numericForm;
	}

	public int getNumericForm() {
		return numericForm;
	}

	/**
	 * Numeric form equals the severity; an unknown value such as 2 gives NOTUPDATED rather than an
	 * error.
	 */
	public static HealthState getStateFromNumericForm(int numericForm) {
		for (HealthState state : values()) {
			if (state.numericForm == numericForm) {
				return state;
			}
		}
		return NOTUPDATED;
	}
}
