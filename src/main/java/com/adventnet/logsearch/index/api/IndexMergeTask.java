/*
 * Runs a one-off forced merge of a Lucene index when several of its segments are not sorted, then
 * reports back through a callback. A task is built either from a directory or from an existing
 * writer. With a directory, it opens its own writer and closes it afterwards. With a writer, it
 * closes that writer only when asked to. startMerge opens a reader on the directory, counts the
 * unsorted segments and asks the writer to force-merge down to a computed segment count. Cleanup
 * and the callback sit in the finally block, so early returns reach them too.
 */
package com.adventnet.logsearch.index.api;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexFormatTooOldException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.store.FSDirectory;

/**
 * task which performs merging of shards in the index.
 * Ordering of shards will done during merging.
 */
public class IndexMergeTask implements Runnable {

    private IndexWriter writer = null;
    private MergeCallBack callBack = null;
    private FSDirectory directory = null;
    /**
     * When true, startMerge closes the writer after the merge attempt; the directory constructor
     * sets it and the two-argument writer constructor clears it.
     */
    private boolean closeWriterAfterMerge = true;

    public IndexMergeTask(FSDirectory directory, MergeCallBack callBack) throws
            IndexFormatTooOldException, EOFException, CorruptIndexException,
            IOException, Exception {
        writer = new IndexWriter(directory, LogIndexer.getIndexWriterConfig(true, "mergeFactor_Basic"));
        this.callBack = callBack;
        this.directory = directory;
        this.closeWriterAfterMerge = true;
    }

    public IndexMergeTask(IndexWriter writer, MergeCallBack callBack) {
        this(writer, callBack, false);
    }

    public IndexMergeTask(IndexWriter writer, MergeCallBack callBack, boolean closeWriterAfterMerge) {
        this.writer = writer;
        this.callBack = callBack;
        this.closeWriterAfterMerge = closeWriterAfterMerge;
        try {
            // Only a file-system directory is kept; for any other directory type, directory stays
            // null and startMerge returns without merging.
            if (writer != null && writer.getDirectory() instanceof FSDirectory) {
                this.directory = (FSDirectory) writer.getDirectory();
            }
        } catch (Exception ex) {
            Logger.getLogger(IndexMergeTask.class.getName()).log(Level.FINE, "Unable to resolve merge task directory from writer", ex);
        }
    }

    public void run() {
        startMerge();
    }

    public void startMerge() {
        DirectoryReader reader = null;
        try {
							/* -------------------------------------------------------------------------
							 * Merging is done only if at least two segments are not
							 * sorted by time descending. If there is only one unsorted segment then no need to merge.
							 * -------------------------------------------------------------------------
							 */
            if (writer == null || directory == null) {
                return;
            }
            // A reader opened on the directory sees only the last commit, so segments the writer
            // has not yet committed are not counted.
            reader = DirectoryReader.open(directory);
            List<LeafReaderContext> atomicCtxtList = reader.leaves();

            if (atomicCtxtList == null || atomicCtxtList.isEmpty()) {
                return;
            }

            // If the first segment has no TIME_SORT numeric doc values, the index is treated as
            // lacking the sort field and nothing is merged.
            if (atomicCtxtList.get(0).reader().getNumericDocValues("TIME_SORT") == null) {
                return;
            }
            LeafReader atomicReader = null;
            int unSortedSubReaders = 0;
            for (LeafReaderContext ctxt : atomicCtxtList) {
                atomicReader = ctxt.reader();
                if (!ExtendedSortMergePolicy.isSorted(atomicReader)) {
                    ++unSortedSubReaders;
                }
            }

            if (unSortedSubReaders <= 1 || atomicCtxtList.size() < unSortedSubReaders) {
                return;
            }

            // Forcing merging for those many shards + have 1 sorted slot.
            int sortedReaders = (atomicCtxtList.size() - unSortedSubReaders);
            // Example: 5 segments with 3 unsorted gives forceMerge(2); 4 segments that are all
            // unsorted gives 0, raised to 1, so everything merges into one segment.
            if (sortedReaders == 0) { // Handles (unSortedSubReaders == atomicCtxtList.size()) scenario
                sortedReaders = 1;
            }

            writer.forceMerge(sortedReaders);

        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(LogIndexer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            // Failures other than IO are logged only at FINER, so at default log levels they leave
            // no trace.
            java.util.logging.Logger.getLogger(LogIndexer.class.getName()).log(Level.FINER, null, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException io) {
                    java.util.logging.Logger.getLogger(LogIndexer.class.getName()).log(Level.SEVERE, null, io);
                }
            }
            if (closeWriterAfterMerge && writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    Logger.getLogger(IndexMergeTask.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (callBack != null) {
                // This runs on early returns as well, so a caller waiting on complete() hears back
                // whether or not a merge happened.
                callBack.complete();
            }
        }
    }
}
