/*
 * Holds a dominator tree in compressed form, plus the root indices. The children of node i are
 * children[childStart[i]] up to childStart[i+1], each paired with a relation label id.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

class DominatorTreeIndexData {

	final int[] childStart;
	final int[] children;
	final short[] relationLabelIds;
	final int[] roots;

	DominatorTreeIndexData(int[] childStart, int[] children, short[] relationLabelIds, int[] roots) {
		this.childStart = childStart;
		this.children = children;
		this.relationLabelIds = relationLabelIds;
		this.roots = roots;
	}
}
