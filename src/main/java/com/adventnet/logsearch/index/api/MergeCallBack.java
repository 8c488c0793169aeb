/*
 * Lets the caller learn when an IndexMergeTask has finished.
 */
package com.adventnet.logsearch.index.api;

public interface MergeCallBack {

    public void complete();
}
