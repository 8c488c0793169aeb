package com.calvodex.apminsight.server.attributes;

/**
 * Availability of an APM Insight application or instance. The numerical form is the value written to the
 * availability attribute (1 up, 0 down); the event severities follow the product's (1 critical, 4 warning, 5 clear).
 */
public enum AvailabilityState {
	/**
	 * Numerical forms and event severities are separate scales: SUSPENDED is 4, yet severity 4
	 * maps to TROUBLE.
	 */
	NOTAVAILABLE(0), AVAILABLE(1), TROUBLE(2), MAINTENANCE(3), SUSPENDED(4), NOTUPDATED(-1);

	private final int numericalForm;

	AvailabilityState(int numericalForm) {
		this.numericalForm = numericalForm;
	}

	public int getNumericalForm() {
		return numericalForm;
	}

	/** The state an availability event of the given severity stands for. */
	public static AvailabilityState getStateFromSeverity(int severity) {
		// Only severities 1, 4 and 5 map to a state; any other value gives NOTUPDATED.
		switch (severity) {
		case 1:
			return NOTAVAILABLE;
		case 4:
			return TROUBLE;
		case 5:
			return AVAILABLE;
		default:
			return NOTUPDATED;
		}
	}
}
