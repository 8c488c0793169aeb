/*
 * Holds the ordered steps of one accumulation path, and substitutes an empty list when given null.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.ArrayList;
import java.util.List;

class AccumulationPath {

	private final List<AccumulationPathStep> steps;

	AccumulationPath(List<AccumulationPathStep> steps) {
		this.steps = steps != null ? steps : new ArrayList<AccumulationPathStep>();
	}

	public List<AccumulationPathStep> getSteps() {
		return steps;
	}
}
