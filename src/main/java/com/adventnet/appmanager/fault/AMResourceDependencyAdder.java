package com.adventnet.appmanager.fault;

import java.util.Collections;
import java.util.List;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Maps monitors to a parent (a monitor group, a host, a pool) in AM_PARENTCHILDMAPPER, with the
 * attribute dependencies (AM_RCAMAPPER) that let the parent's availability and health follow its
 * children, and applies RCA to the parent's availability and health attributes (a non-positive id
 * is skipped) when asked. synchRCAMapper queues the dependency queries for the other servers.
 */
public class AMResourceDependencyAdder {

	/**
	 * Each child may be any object; its trimmed text is parsed, so " 12 " gives 12. A child that
	 * fails is logged and skipped, the rest still run, and RCA is applied once at the end.
	 */
	public static void associateMonitor(int parentId, List childIds, boolean callApplyRCA, int availabilityAttributeId, int healthAttributeId, boolean synchRCAMapper) {
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		for (Object child : childIds) {
			try {
				int childId = Integer.parseInt(String.valueOf(child).trim());
				// The check stops a repeated association from adding a second mapping row, but the
				// attribute dependencies are added either way.
				if (!DBUtil.isParentChildMapped(parentId, childId)) {
					DBUtil.insertParentChildMapper(parentId, childId);
				}
				adder.addDependentAttributes(parentId, childId, synchRCAMapper);
			} catch (Exception e) {
				AMLog.debug("AMResourceDependencyAdder.associateMonitor :: parent " + parentId + " child " + child + " : " + e.getMessage());
			}
		}
		if (callApplyRCA) {
			applyRCA(parentId, availabilityAttributeId, healthAttributeId);
		}
	}

	public static void deAssociateMonitor(int parentId, List childIds, boolean callApplyRCA, int availabilityAttributeId, int healthAttributeId, boolean synchRCAMapper) {
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		for (Object child : childIds) {
			try {
				int childId = Integer.parseInt(String.valueOf(child).trim());
				DBUtil.deletePCMapperEntry(parentId, childId);
				adder.deleteDependantAttributes(parentId, childId, synchRCAMapper);
			} catch (Exception e) {
				AMLog.debug("AMResourceDependencyAdder.deAssociateMonitor :: parent " + parentId + " child " + child + " : " + e.getMessage());
			}
		}
		if (callApplyRCA) {
			applyRCA(parentId, availabilityAttributeId, healthAttributeId);
		}
	}

	/** Moves the child from the old parent (when there is one) to the new parent. */
	public static void updateParentChildMapper(String parentId, String childId, String oldParentId, boolean callApplyRCA, boolean synchRCAMapper,
			int availabilityAttributeId, int healthAttributeId, int oldAvailabilityAttributeId, int oldHealthAttributeId) {
		List<String> child = Collections.singletonList(childId);
		// With a null or unchanged old parent the child is only associated. The old parent's RCA
		// uses the old attribute ids. An id that is not a number throws here, uncaught.
		if (oldParentId != null && !oldParentId.equals(parentId)) {
			deAssociateMonitor(Integer.parseInt(oldParentId), child, callApplyRCA, oldAvailabilityAttributeId, oldHealthAttributeId, synchRCAMapper);
		}
		associateMonitor(Integer.parseInt(parentId), child, callApplyRCA, availabilityAttributeId, healthAttributeId, synchRCAMapper);
	}

	private static void applyRCA(int parentId, int availabilityAttributeId, int healthAttributeId) {
		AMRCAnalyser rca = new AMRCAnalyser();
		// Both attributes are analysed with the same timestamp.
		long now = System.currentTimeMillis();
		// A zero or negative id skips that attribute, so callers pass 0 to leave it out.
		if (availabilityAttributeId > 0) {
			rca.applyRCA(parentId, availabilityAttributeId, now);
		}
		if (healthAttributeId > 0) {
			rca.applyRCA(parentId, healthAttributeId, now);
		}
	}
}
