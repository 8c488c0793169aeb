/*
 * Holds the state of one index writer: committing, closing and merging flags, pending-close and
 * pending-merge flags, and a computed maximum document count. It has plain getters and setters and
 * no synchronization of its own.
 */
package com.adventnet.logsearch.index.api;

public class IndexWriterOperation {

    private boolean commiting = false;
    private boolean closing = false;
    private boolean tobeClosed = false;
    private boolean tobeMerged = false;
    private boolean merging = false;

    public boolean isTobeMerged() {
        return tobeMerged;
    }

    public boolean isMerging() {
        return merging;
    }
    private long computedMaxDoc = 0;

    public long getComputedMaxDoc() {
        return computedMaxDoc;
    }

    public boolean isClosing() {
        return closing;
    }

    public boolean isCommiting() {
        return commiting;
    }

    public boolean isTobeClosed() {
        return tobeClosed;
    }

    public void setMergingStatus(boolean status) {
        merging = status;
    }

    public void setCommitingStatus(boolean status) {
        commiting = status;
    }

    public void setClosingStatus(boolean status) {
        closing = status;
    }

    public void setToBeClosed(boolean status) {
        tobeClosed = status;
    }

    public void setToBeMerged(boolean status) {
        tobeMerged = status;
    }

    public void setComputedMaxDoc(long computedMaxDoc) {
        this.computedMaxDoc = computedMaxDoc;
    }

    /**
     * Puts every flag back to false and the count back to 0, the same state as a new instance.
     */
    public void reset() {
        this.commiting = false;
        this.closing = false;
        this.tobeClosed = false;
        this.tobeMerged = false;
        this.merging = false;
        this.computedMaxDoc = 0;
    }

    @Override
    public String toString() {
        StringBuilder sbf = new StringBuilder();
        sbf.append("isCommiting = ").append(commiting).append(" && isClosing = ").append(closing)
                .append(" && tobeClosed = ").append(tobeClosed).append(" && tobeMerged = ")
                .append(tobeMerged).append(" && computedMaxDoc = ").append(computedMaxDoc);
        return sbf.toString();
    }

}
