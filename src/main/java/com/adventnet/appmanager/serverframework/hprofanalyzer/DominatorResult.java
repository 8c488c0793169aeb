/*
 * Stores a retained size and an immediate dominator index for each object index, in two parallel
 * arrays whose size is fixed at construction.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.Arrays;

class DominatorResult {

	private final long[] retainedSizes;
	private final int[] immediateDominators;

	public DominatorResult() {
		this(0);
	}

	public DominatorResult(int objectCount) {
		// A negative count gives empty arrays instead of throwing.
		this.retainedSizes = new long[Math.max(0, objectCount)];
		this.immediateDominators = new int[Math.max(0, objectCount)];
		// -1 marks "no immediate dominator". The builder leaves it for unreached objects and for
		// those directly under its artificial root.
		Arrays.fill(this.immediateDominators, -1);
	}

	public void setRetainedSizeAt(final int index, final long retainedSize) {
		retainedSizes[index] = retainedSize;
	}

	public long getRetainedSizeAt(final int index) {
		return retainedSizes[index];
	}

	long[] getRetainedSizes() {
		return retainedSizes;
	}

	public void setImmediateDominatorIndexAt(final int index, final int dominatorIndex) {
		immediateDominators[index] = dominatorIndex;
	}

	public int getImmediateDominatorIndexAt(final int index) {
		return immediateDominators[index];
	}
}
