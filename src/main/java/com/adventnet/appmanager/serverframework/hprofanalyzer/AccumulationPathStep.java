/*
 * An immutable record of one object on an accumulation path. It holds the reference label leading
 * to the object, its class, object id, shallow and retained sizes in bytes, whether it is a GC
 * root, and a thread name and a display name.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

class AccumulationPathStep {

	private final String referenceLabel;
	private final String className;
	private final long objectId;
	private final long shallowHeapBytes;
	private final long retainedHeapBytes;
	private final boolean gcRoot;
	private final String threadName;
	private final String displayName;

	/**
	 * Every field is set once here, and the strings are stored as given, so any of them may be
	 * null.
	 */
	AccumulationPathStep(String referenceLabel, String className, long objectId, long shallowHeapBytes, long retainedHeapBytes, boolean gcRoot, String threadName, String displayName) {
		this.referenceLabel = referenceLabel;
		this.className = className;
		this.objectId = objectId;
		this.shallowHeapBytes = shallowHeapBytes;
		this.retainedHeapBytes = retainedHeapBytes;
		this.gcRoot = gcRoot;
		this.threadName = threadName;
		this.displayName = displayName;
	}

	public String getReferenceLabel() {
		return referenceLabel;
	}

	public String getClassName() {
		return className;
	}

	public long getObjectId() {
		return objectId;
	}

	public long getShallowHeapBytes() {
		return shallowHeapBytes;
	}

	public long getRetainedHeapBytes() {
		return retainedHeapBytes;
	}

	public boolean isGcRoot() {
		return gcRoot;
	}

	public String getThreadName() {
		return threadName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
