package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.api.MigrateIndex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexFormatTooOldException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.ReaderManager;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.NIOFSDirectory;

/**
 * This class holds the reference of all the ReaderManagers, their acquired readers and the IndexWriters
 * they are bound to, keyed by index folder.
 * 
 * An index folder that is still being written is opened in NRT mode through its IndexWriter. To ensure we have
 * one ReaderManager per index folder, the index folder name is parsed to derive the log type and time token,
 * which are used to get the IndexWriter for the folder from the LogIndexingAPI.
 * 
 * If no writer is active for the index folder, a new ReaderManager is opened on the directory itself
 * and used to process the requests during the lifetime of the ReaderManager.
 * 
 * While a merge is going on for an index location, its ReaderManager is kept open and closing it is skipped.
 */

public class IndexReaderHandler {
    
    private static final Logger LOGGER = Logger.getLogger(IndexReaderHandler.class.getName());
    
    private static final boolean NRT_TRACE_ENABLED = false;
    private static IndexReaderHandler readerHandler = null;
    private HashMap<String, ReaderManager> pathVsReaderMap = null;
    private HashMap<ReaderManager, DirectoryReader> readerManagerVsReaderMap = null;
    private HashMap<String, IndexWriter> pathVsWriterMap = null;
    private final ReentrantLock lock = new ReentrantLock();

    private IndexReaderHandler() {
        pathVsReaderMap = new HashMap<>();
        readerManagerVsReaderMap = new HashMap<>();
        pathVsWriterMap = new HashMap<>();
    }

    /**
     * Synchronized so that only one instance is ever created, even when getInstance is called from
     * several threads at once.
     */
    public synchronized static IndexReaderHandler getInstance() {
        if (readerHandler == null) {
            readerHandler = new IndexReaderHandler();
        }
        return readerHandler;
    }

    private Set mergingNRTWriterLoc = new HashSet();

    public boolean isStillMerging(String indexLocation) {
        lock.lock();
        try {
            return mergingNRTWriterLoc.contains(indexLocation);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The methods needs to be called before merging the NRTWriter's to create a ReaderManager
     * before going for Merge process
     * 
     * @param indexLocation -> The index location
     * @param writer -> NRTWriter
     */
    public void addWriterForNRTBeforeMerge(String indexLocation, IndexWriter writer) {
        ReaderManager rManager = null;
        DirectoryReader reader = null;
        try {
            // The NRT reader is opened outside the lock. If a ReaderManager is already cached for
            // the location, this new one is not stored and is closed.
            DirectoryReader nrtReader = DirectoryReader.open(writer);
            rManager = new ReaderManager(nrtReader);
            lock.lock();
            try {
                // The location is marked as merging even when an existing ReaderManager is kept,
                // so close leaves that ReaderManager open.
                mergingNRTWriterLoc.add(indexLocation);
                if (pathVsReaderMap.get(indexLocation) == null) {
                    pathVsReaderMap.put(indexLocation, rManager);
                    pathVsWriterMap.put(indexLocation, writer);
                    try {
                        // The reader acquired here is the one stored for this ReaderManager. The
                        // later release in close is matched against it.
                        reader = rManager.acquire();
                    } catch (IOException ex) {
                        Logger.getLogger(IndexReaderHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    readerManagerVsReaderMap.put(rManager, reader);
                    LOGGER.log(Level.FINER, "Created new ReaderManager -> {0} with the acquired reader -> {1} && reader.refCount -> {2}", new Object[]{rManager, reader, reader.getRefCount()});
                } else {
                    rManager.close();
                }
            } finally {
                lock.unlock();
            }
        } catch (IOException ex) {
            Logger.getLogger(IndexReaderHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Called after the NRTWriter is closed in the index merge processes.The method will release and close the ReaderManager and Reader after the search operation is done.
     * @param indexLocation 
     */
    public void removeNRTReaderAfterMerge(String indexLocation) {
        // The merging mark is cleared first because close returns without doing anything while the
        // mark is present.
        lock.lock();
        try {
            mergingNRTWriterLoc.remove(indexLocation);
        } finally {
            lock.unlock();
        }
        close(indexLocation);
    }


    /**
     * Safely resolve the writer currently registered for the given index location, without
     * triggering a heavy IndexReader open and without addition of {@link #pathVsWriterMap} entries.
     *
     * @param indexLocation the absolute filesystem path of the segment to resolve
     * @param indexType     the index type passed on to the writer lookup
     * @return the active writer for this indexLocation, or null if none is currently registered
     *         or the lookup failed
     */
    private IndexWriter resolveActiveWriterForNRT(String indexLocation, String indexType) {
        try
        {
            // A registered writer for this exact location takes priority. The log type is the name
            // of the grandparent folder, and the time token comes from the folder name after its
            // first underscore.
            IndexWriter writerFromIndexDirMap = LogIndexingAPI.getInstance().getNRTWriterForIndexLocation(indexLocation);
            
            if (writerFromIndexDirMap != null)
            {
                return writerFromIndexDirMap;
            }
            
            File fileObject = new File(indexLocation);
            String logType = null;
            File parent = fileObject.getParentFile();
            
            if (parent != null && parent.getParentFile() != null)
            {
                logType = parent.getParentFile().getName();
            }
            
            String timeToken = fileObject.getName().split("_")[1];
            IndexWriter w = LogIndexingAPI.getInstance().getNRTWriter(indexType, timeToken, logType);
            
            return w;
        }
        catch (Exception ex)
        {
            // Any failure, including a folder name without an underscore, is logged and treated as
            // having no active writer.
            LOGGER.log(Level.FINE, "resolveActiveWriterForNRT failed for indexLocation={0} : {1}", new Object[]{indexLocation, ex.getMessage()});
        }
        return null;
    }

    /**
     * Invalidate (release + close + remove) any ReaderManager still lingering in {@link #pathVsReaderMap} for the given indexLocation,
     * so the next getIndexReader() call for this location will always obtain a freshly-opened ReaderManager bound to the
     * (potentially new) writer generation rather than reusing a stale one.
     */
    private void invalidateCachedReaderManager(String indexLocation) {
        lock.lock();
        try
        {
            // The writer entry is removed together with the ReaderManager, so the next lookup
            // starts with no cached writer. Release and close failures are only logged, so the map
            // entries are removed even when cleanup fails.
            ReaderManager stale = pathVsReaderMap.remove(indexLocation);
            pathVsWriterMap.remove(indexLocation);
            
            if (stale != null)
            {
                DirectoryReader staleReader = readerManagerVsReaderMap.remove(stale);
                try
                {
                    if (staleReader != null)
                    {
                        stale.release(staleReader);
                    }
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINE, "invalidateCachedReaderManager: release failed for indexLocation={0} : {1}", new Object[]{indexLocation, ex.getMessage()});
                }
                try
                {
                    stale.close();
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINE, "invalidateCachedReaderManager: close failed for indexLocation={0} : {1}", new Object[]{indexLocation, ex.getMessage()});
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * This method is used to get the IndexReader object for the particular indexLocation. A cached ReaderManager is reused
     * unless it is bound to a stale writer; otherwise whether an index writer is maintained for the location
     * determines the type of the Directory reader to be opened.
     * <p>
     * If reader is opened in the NRT mode then the IndexWriter is added to the map (key-indexLocation)
     * <p>
     * For Search in the old index folder the index is migrated before it is opened, to handle the index format changes in the Lucene library
     * @param indexLocation
     * @return the IndexReader object for the given index folder
     */
    public IndexReader getIndexReader(String indexLocation, String indexType) {
        ReaderManager rManager = null;
        // The map is read under the lock, but the stale checks below run after it is released.
        // This is why the later insert checks the map again.
        lock.lock();
        try {
            rManager = pathVsReaderMap.get(indexLocation);
				LOGGER.log(Level.INFO, "indexLocation -> {0} && indexType -> {1} && pathVsReaderMap -> {2} && ReaderManager got from map -> {3}", new Object[]{indexLocation, indexType, pathVsReaderMap, rManager});
        } finally {
            lock.unlock();
        }
        DirectoryReader reader = null;
        if (rManager != null)
        {
            // Optimisation to perform NRT writer Vs cachWriter only when we have ReaderManager 
            lock.lock();

            IndexWriter cachedWriterForThisPath;
            
            try
            {
                cachedWriterForThisPath = pathVsWriterMap.get(indexLocation);
            }
            finally
            {
                lock.unlock();
            }
            
            // Detect stale ReaderManager bound to a closed/reopened writer (occurs after LRU eviction from indexerMap)
            if (cachedWriterForThisPath == null)
            {
                // No writer was cached, so the ReaderManager was opened on the plain directory.
                // If an open NRT writer now exists for this location, drop the cached
                // ReaderManager, once no search still holds its reader, so that an NRT reader is opened instead.
                IndexWriter currentActiveWriter = resolveActiveWriterForNRT(indexLocation, indexType);
                
                if (currentActiveWriter != null && currentActiveWriter.isOpen())
                {
                    // If NRT Writer is the one corresponding to the requested directory path
                    boolean currentWriterForThisLocation = false;

                    try
                    {
                        // Both paths are made absolute and normalized before comparing, so the
                        // same folder given in a different form still matches. Any failure, such
                        // as a directory that is not an FSDirectory, leaves the flag false.
                        Path writerDirPath = ((FSDirectory) currentActiveWriter.getDirectory()).getDirectory().toAbsolutePath().normalize();
                        Path requestedPath = Paths.get(indexLocation).toAbsolutePath().normalize();
                        currentWriterForThisLocation = writerDirPath.equals(requestedPath);
                    }
                    catch (Exception e)
                    {
                    }

                    if (currentWriterForThisLocation && !isReaderInUse(indexLocation))
                    {
                        invalidateCachedReaderManager(indexLocation);
                        rManager = null;
                    }
                }
            }
            else
            {
                // A cached writer counts as stale if it has been closed, or if a different open
                // writer is now registered for the location. Either way the cached ReaderManager
                // is dropped, once no search still holds its reader, so that it is not refreshed against the wrong writer.
                boolean cachedWriterStale = !cachedWriterForThisPath.isOpen();
                IndexWriter currentActiveWriter = null;
                
                if (!cachedWriterStale)
                {
                    currentActiveWriter = resolveActiveWriterForNRT(indexLocation, indexType);
                    cachedWriterStale = currentActiveWriter != null && currentActiveWriter != cachedWriterForThisPath;
                }
                
                if (cachedWriterStale && !isReaderInUse(indexLocation))
                {
                    LOGGER.log(Level.WARNING, "getIndexReader: cached ReaderManager for indexLocation={0} is bound to a STALE writer (cachedWriter.isOpen={1}, cachedWriterId={2}, currentActiveWriterId={3}) - this means the writer was closed/reopened (LRU eviction) since we last cached a reader here. Discarding the stale ReaderManager instead of reusing it against the wrong writer generation.", new Object[]
                    {
                        indexLocation, cachedWriterForThisPath.isOpen(), 
                        System.identityHashCode(
                        cachedWriterForThisPath), 
                        System.identityHashCode(currentActiveWriter)
                    });
                    invalidateCachedReaderManager(indexLocation);
                    rManager = null;
                }
            }
        }
        if (rManager == null) {
            File fileObject = new File(indexLocation);
            String logType;
            String timeToken;
            IndexWriter writer = null;
            try {
                // Get the latest ongoing NRT writer from LogIndexingAPI
                writer = LogIndexingAPI.getInstance().getNRTWriterForIndexLocation(indexLocation);
                logType = null;
                File parent = fileObject.getParentFile();
                if (parent != null && parent.getParentFile() != null) {
                    // The log type is the name of the index folder's grandparent
                    logType = parent.getParentFile().getName();
                }
                // The index folder name must contain an underscore, and the text after the first
                // underscore is the time token. A name without an underscore throws
                // ArrayIndexOutOfBoundsException, which leaves writer null so a plain directory
                // open follows.
                timeToken = fileObject.getName().split("_")[1];
                if (writer == null) {
                    writer = LogIndexingAPI.getInstance().getNRTWriter(indexType, timeToken, logType);
                }
                if (writer == null) {
                    LOGGER.log(Level.FINE,
                            "getIndexReader: getNRTWriter() returned null for indexLocation={0} (indexType={1}, logType={2}, timeToken={3}) - the writer lookup key did not match any entry in indexerMap, so this will fall back to a plain Directory open, which FAILS if this segment has not been committed to disk yet (no segments* file)",
                            new Object[] { indexLocation, indexType, logType, timeToken });
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                LOGGER.log(Level.FINE, "Unable to derive logType/timeToken from indexLocation=" + indexLocation, ex);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "Exception resolving NRT writer for indexLocation=" + indexLocation, e);
            }

            boolean isNrtWriterForThisLocation = false;
            
            if (writer != null)
            {
                try
                {
                    Path writerDirPath = ((FSDirectory) writer.getDirectory()).getDirectory().toAbsolutePath().normalize();
                    Path requestedPath = Paths.get(indexLocation).toAbsolutePath().normalize();
                    
                    // The writer is used only if its directory is exactly the requested folder. A
                    // writer found by log type and time token can belong to a different folder,
                    // and a reader opened on it would search the wrong index.
                    isNrtWriterForThisLocation = writerDirPath.equals(requestedPath);
                    LOGGER.log(Level.FINE, "getIndexReader: writerDirPath={0} requestedPath={1} isNrtWriterForThisLocation={2}", new Object[]{writerDirPath, requestedPath, isNrtWriterForThisLocation});
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.INFO, "Failed comparing writer directory to indexLocation {0} : {1}", new Object[]{indexLocation, ex.getMessage()});
                }
            }
            if (isNrtWriterForThisLocation) {
                LOGGER.log(Level.FINE, "Opening NRT reader for indexLocation {0}", indexLocation);
                try
                {
                    DirectoryReader nrtReader = DirectoryReader.open(writer);
                    
                    LOGGER.log(Level.FINE, "getIndexReader: DirectoryReader.open(writer) OK for indexLocation={0} numDocs={1} isCurrent={2}", new Object[]{indexLocation, nrtReader.numDocs(), nrtReader.isCurrent()});
                    rManager = new ReaderManager(nrtReader);
                }
                catch (IOException ex)
                {
                    LOGGER.log(Level.SEVERE, "getIndexReader: DirectoryReader.open(writer) failed for indexLocation=" + indexLocation, ex);
                }
            } else {
                LOGGER.log(Level.INFO, "Opening a new reader for indexLocation {0}", indexLocation);
                File indexFile = new File(indexLocation);
                try {
                    String indexParentName = indexFile.getParentFile().getName();
                    // Any parent folder other than "hot" is treated as "cold" when checking
                    // whether the index needs migrating.
                    String migrationPropName = "hot".equals(indexParentName)?"hot":"cold";
                    if (SearchData.checkIfMigrate(indexLocation, migrationPropName)) {
                        if (MigrateIndex.upgradeIndexTo36(indexLocation)) {
                            LOGGER.log(Level.INFO, "Migration successful for Index location : {0}", indexLocation);
                            rManager = new ReaderManager(new NIOFSDirectory(Paths.get(indexLocation)));
                        } else {
                            LOGGER.log(Level.INFO, "Problem migrating : {0}, continuing ", indexLocation);
                        }
                    } else {
                        boolean isDynamicIndexesEnabled = false;
                        // Only indexes under a "warm" parent get the zip extraction check. Both
                        // branches open the directory in the same way.
                        if("warm".equals(indexParentName)) {
                            isDynamicIndexesEnabled = true;
                        }
                        // Warm index - check whether its ZIP file is being extracted
                        if(isDynamicIndexesEnabled && SearchData.isZipFileBeingExtract(indexFile.getName())){
                            Directory directory = getDirectoryObject(indexLocation);
                            if (directory != null) {
                                try {
                                    rManager = new ReaderManager(directory);
                                } catch (IndexFormatTooOldException ex) {
                                    LOGGER.log(Level.INFO, "Older index detected !!!!");
                                }
                            }
                        }
                        else{
                            Directory directory = getDirectoryObject(indexLocation);
                            if (directory != null) {
                                try {
                                    rManager = new ReaderManager(directory);
                                } catch (IndexFormatTooOldException ex) {
                                    LOGGER.log(Level.INFO, "Older index detected !!!!");
                                }
                            }
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    
                    // Index integrity failures are rethrown unchecked to the caller. Any other
                    // failure falls back to a plain directory open.
                    if (SearchData.isIndexIntegrityException(ee)) {
                        throw new RuntimeException(ee);
                    } else {
                        Directory directory = getDirectoryObject(indexLocation);
                        if (directory != null) {
                            try {
                                rManager = new ReaderManager(directory);
                            } catch (Exception ex) {
                                Logger.getLogger(IndexReaderHandler.class.getName()).log(Level.SEVERE, null, ex);
                                if (SearchData.isIndexIntegrityException(ex)) {
                                    throw new RuntimeException(ex);
                                }
                            }
                        }
                    }
                }
            }
            //Add it to the map
            if (rManager != null) {
                lock.lock();
                try {
                    // Another thread may have cached a ReaderManager for this location while the
                    // lock was released. In that case the one already in the map is returned
                    // instead, and the newly built one is not stored.
                    if (pathVsReaderMap.get(indexLocation) == null) {
                        pathVsReaderMap.put(indexLocation, rManager);
                        // A writer is cached only when the reader was opened through it. A
                        // ReaderManager stored with no writer entry is later treated as opened on
                        // the plain directory, which is the case checked first when it is reused.
                        if(isNrtWriterForThisLocation && writer != null)
                        {
                            pathVsWriterMap.put(indexLocation, writer);
                        }
                        else
                        {
                            // Clear any stale writer entry so the next call won't treat this ReaderManager as writer-bound.
                            pathVsWriterMap.remove(indexLocation);
                        }
                        try {
                            reader = rManager.acquire();
                        } catch (IOException ex) {
                            Logger.getLogger(IndexReaderHandler.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        readerManagerVsReaderMap.put(rManager, reader);
                        LOGGER.log(Level.FINER, "Created new ReaderManager -> {0} with the acquired reader -> {1} && reader.refCount -> {2}", new Object[]{rManager, reader, reader.getRefCount()});
                    } else {
                        rManager = pathVsReaderMap.get(indexLocation);
                    }
                } finally {
                    lock.unlock();
                }
            }
        } else {
            // While a merge is running, the reader acquired before the merge is reused as it is,
            // without a refresh or another acquire.
            if (isStillMerging(indexLocation)) {
                reader = readerManagerVsReaderMap.get(rManager);
            }
        }
        // An existing ReaderManager reused outside a merge still has no reader here, so the reader
        // stored for it is shared and another reference taken on it. Each such reference raises
        // the refCount that isReaderInUse and close read. Only when no reader is stored is the
        // ReaderManager refreshed and a new reader acquired.
        if (rManager != null && reader == null) {
            lock.lock();
            try {
                reader = readerManagerVsReaderMap.get(rManager);
                if (reader != null) {
                    reader.incRef();
                }
            } finally {
                lock.unlock();
            }
        }
        if (rManager != null && reader == null) { //reader is still null when an existing ReaderManager is reused outside a merge
            try {
                rManager.maybeRefreshBlocking();
                LOGGER.log(Level.INFO, "NRT refresh occurred for indexLocation {0} : {1}", new Object[]{indexLocation});
            } catch (IOException ex) {  
                LOGGER.log(Level.WARNING, "NRT refresh failed for indexLocation {0} : {1}", new Object[]{indexLocation, ex.getMessage()});
            } catch (Exception ex) {  
                LOGGER.log(Level.FINE, "NRT refresh skipped for indexLocation {0} : {1}", new Object[]{indexLocation, ex.getMessage()});
            }
            try {
                reader = rManager.acquire();
                lock.lock();
                try {
                    readerManagerVsReaderMap.put(rManager, reader);
                } finally {
                    lock.unlock();
                }
                LOGGER.log(Level.FINER, "Finally acquiring reader -> {0} with refCount -> {1}", new Object[]{reader, reader.getRefCount()});
            } catch (IOException ex) {
                Logger.getLogger(IndexReaderHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return reader;
    }

    /**
     * This method is used to get the IndexSearcher object for the particular indexLocation
     * Before returning the IndexSearcher it ensures whether the IndexReader is already there is a map or not
     * if its not present in the map creates an IndexReader object
     * @param indexLocation
     * @return the IndexSearcher object, or null if no reader could be obtained
     */
    
    public IndexSearcher getIndexSearcher(String indexLocation, String indexType) {
        IndexReader reader = getIndexReader(indexLocation, indexType);
        if(reader == null) {
            return null;
        }
        IndexSearcher searcher = new IndexSearcher(reader);
        return searcher;
    }

    /**
     * This method is used to get the MEIndexSearcher object for the particular indexLocation
     * Before returning the MEIndexSearcher it ensures whether the IndexReader is already there is a map or not
     * if its not present in the map creates an IndexReader object
     * @param indexLocation
     * @return the MEIndexSearcher object, or null if no reader could be obtained
     */
    public IndexSearcher getMEIndexSearcher(String indexLocation, String indexType, int prevDocId, boolean isFwdSearch) {
        IndexReader reader = getIndexReader(indexLocation, indexType);
        if(reader == null) {
            return null;
        }
        MEIndexSearcher meSearcher = new MEIndexSearcher(reader, prevDocId, isFwdSearch);
        return meSearcher;
    }

    /**
     * This method releases the IndexReader, and removes it from the map and closes it once it is no longer in use
     * @param indexLocation
     * @return True if the reader was released else false
     */
    public boolean closeSearcher(String indexLocation) {
        return close(indexLocation);
    }

    /**
     * This method releases the IndexReader, and removes it from the map and closes it once it is no longer in use
     * @param indexLocation
     * @return True if the reader was released else false
     */
    public boolean closeMESearcher(String indexLocation) {
        return close(indexLocation);
    }
    
    /**
     * Determines if the reader is in use at the instance
     * @param indexLocation
     */
    public boolean isReaderInUse(String indexLocation) {
        boolean status = false;
        lock.lock();
        try {
            ReaderManager rManager = pathVsReaderMap.get(indexLocation);
            if (rManager == null) {
                return status;
            }
            DirectoryReader reader = readerManagerVsReaderMap.get(rManager);
            if (reader == null) {
                return status;
            }
            // The handler holds one reference itself, so a refCount above 1 means a search is
            // still using the reader.
            if (reader.getRefCount() > 1) {
                return true;
            }
        } finally {
            lock.unlock();
        }
        return status;
    }
    
    private boolean close(String indexLocation) {
        LOGGER.log(Level.FINER, "Close called for indexLocation -> {0}", indexLocation);
        boolean status = false;
        // Close is skipped while the location is marked as merging, so the ReaderManager opened
        // before the merge stays open. The mark is cleared only by removeNRTReaderAfterMerge,
        // which then closes it.
        lock.lock();
        try {
        if(mergingNRTWriterLoc.contains(indexLocation)) {
            return status;
        }
        ReaderManager rManager = pathVsReaderMap.get(indexLocation);
            if (rManager != null) {
                try {
                    rManager.release(readerManagerVsReaderMap.get(rManager));
                    status = true;
                } catch (IOException ex) {
                    Logger.getLogger(IndexReaderHandler.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    // Removal and close happen only once the stored reader's refCount is 1 or less
                    // after the release, meaning no other search still holds it. Otherwise the
                    // entries stay so a later close can finish the job.
                    if (readerManagerVsReaderMap.get(rManager).getRefCount() <= 1) {
                        readerManagerVsReaderMap.remove(rManager);
                        pathVsReaderMap.remove(indexLocation);
                        pathVsWriterMap.remove(indexLocation);
                        try {
                            rManager.close();
                        } catch (IOException ex) {
                            Logger.getLogger(IndexReaderHandler.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } 
            else {
                LOGGER.log(Level.WARNING, "PathVsReaderMap don''t have the index location key {0}", indexLocation);
            }
        } finally {
            lock.unlock();
        }
        return status;
    }

    /**
     * Returns null when the folder cannot be opened. A too-old index is migrated and then opened
     * again once.
     */
    private Directory getDirectoryObject(String indexLocation) {
        Directory directory = null;
        try {
            directory = FSDirectory.open(Paths.get(indexLocation));
        } catch (IndexFormatTooOldException ex) {
            LOGGER.log(Level.INFO, "Older index detected! : {0} ", ex.getMessage());
            LOGGER.log(Level.INFO, "Old index detected while opening new IndexReader, migrating it. Index location : {0}", indexLocation);
            if (MigrateIndex.upgradeIndexTo36(indexLocation)) {
                LOGGER.log(Level.INFO, "Migration successful for Index location : {0}", indexLocation);
                try {
                    directory = FSDirectory.open(Paths.get(indexLocation));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LOGGER.log(Level.INFO, "Problem migrating : {0}, continuing ", indexLocation);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return directory;
    }
}
