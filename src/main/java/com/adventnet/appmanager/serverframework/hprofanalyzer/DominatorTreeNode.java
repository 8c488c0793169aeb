/*
 * Holds one node of a dominator tree: an object's id, class and display names, thread name,
 * shallow and retained sizes and a percentage, plus a mutable list of child nodes. The identity
 * and size fields are fixed at construction. The child-count fields are filled in later through
 * setters, so a node can be built first and its counts attached once its children are known.
 * HeapSummary keeps a list of these nodes as the tree roots.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

import java.util.ArrayList;
import java.util.List;

class DominatorTreeNode {

    private final long objectId;
    private final String className;
    private final String displayName;
    private final String threadName;
    private final long shallowHeapBytes;
    private final long retainedHeapBytes;
    private final double percentage;
    /**
     * Created empty and never replaced; getChildren hands out this same list, so callers build the
     * tree by adding nodes to it directly.
     */
    private final List<DominatorTreeNode> children = new ArrayList<>();
    /**
     * These three counters stay 0 until a caller sets them, and nothing here checks that they
     * agree with the size of children.
     */
    private int totalImmediateChildren;
    private int omittedImmediateChildren;
    private int externalFirstChildIndex;
    private String relationshipLabel;

    public DominatorTreeNode(
            long objectId,
            String className,
            String displayName,
            String threadName,
            long shallowHeapBytes,
            long retainedHeapBytes,
            double percentage) {
        this.objectId = objectId;
        this.className = className;
        this.displayName = displayName;
        this.threadName = threadName;
        this.shallowHeapBytes = shallowHeapBytes;
        this.retainedHeapBytes = retainedHeapBytes;
        this.percentage = percentage;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getClassName() {
        return className;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getThreadName() {
        return threadName;
    }

    public long getShallowHeapBytes() {
        return shallowHeapBytes;
    }

    public long getRetainedHeapBytes() {
        return retainedHeapBytes;
    }

    public double getPercentage() {
        return percentage;
    }

    public List<DominatorTreeNode> getChildren() {
        return children;
    }

    public int getTotalImmediateChildren() {
        return totalImmediateChildren;
    }

    public void setTotalImmediateChildren(int totalImmediateChildren) {
        this.totalImmediateChildren = totalImmediateChildren;
    }

    public int getOmittedImmediateChildren() {
        return omittedImmediateChildren;
    }

    public void setOmittedImmediateChildren(int omittedImmediateChildren) {
        this.omittedImmediateChildren = omittedImmediateChildren;
    }

    public int getExternalFirstChildIndex() {
        return externalFirstChildIndex;
    }

    public void setExternalFirstChildIndex(int externalFirstChildIndex) {
        this.externalFirstChildIndex = externalFirstChildIndex;
    }

    public String getRelationshipLabel() {
        return relationshipLabel;
    }
}
