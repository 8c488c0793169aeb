/*
 * Archives Lucene index folders: run() picks hot folders whose name suffix (seconds after the last
 * underscore) is older than the configured archive days. It zips each one into a sibling cold
 * folder and deletes the hot copy once the zip succeeds. It then moves or prunes entries in warm
 * and may run age-based cleanup. Under APM without a single index directory, this repeats for each
 * sibling of the base index directory except those named hot, cold or warm; otherwise it works on
 * the base directory alone. An instance's first run with the startup flag set checks each hot
 * index, and later runs ask LogIndexingAPI to close old indexers and wait for the indexer queue to
 * drain.
 */
package com.adventnet.logsearch.index.api;

import com.adventnet.logsearch.index.util.DBUtil;
import com.adventnet.logsearch.index.util.LuceneConstants;
import com.adventnet.logsearch.search.BatchSearch;
import com.adventnet.logsearch.search.SearchData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexFormatTooOldException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * Implements Runnable so it can be given to a thread or executor; each call to run() reads the API
 * settings and properties afresh.
 */
public class ArchiveIndex implements Runnable{

    private static final Logger LOGGER = Logger.getLogger(ArchiveIndex.class.getName());
    /**
     * While true, run() does the startup pass over hot indexes instead of closing old indexers;
     * run() clears it after that pass.
     */
    private boolean isStartingofServer = true;
    /**
     * Overwritten from LogIndexingAPI at the start of each run; it decides whether zip names are
     * recorded through DBUtil, whether cleanup runs outside APM, and whether the mvWarmFiles entry
     * is removed.
     */
    private boolean isDBUsed = true;
    /**
     * Passed to the API to pick the base directory and indexers; "batch" selects the archiveTime
     * property and allows warm-to-hot moves, any other value selects archiveTime_Basic.
     */
    private String indexType = null;
    
    /**
     * The default instance handles the batch index with the startup pass enabled.
     */
    public ArchiveIndex() {
        indexType = "batch";
    }
    
    public ArchiveIndex(String indexType, boolean startOfServer) {
        this.indexType = indexType;
        this.isStartingofServer = startOfServer;
    }
    
    @Override
    public void run() {

        LOGGER.log(Level.INFO, " ArchiveIndex thread started for indexType {0}", indexType);
        LogIndexingAPI api = LogIndexingAPI.getInstance();
        
        isDBUsed = api.isDBUsed();
        // One timestamp serves both as the recorded last-archived time and as the age cutoff in
        // getDirsToArchive, so both refer to the moment this run began.
        long startTime = System.currentTimeMillis();
        api.setLastArchivedTime(indexType, startTime);
        String baseIndexDir = api.getBaseIndexDirName(indexType);
        LOGGER.log(Level.FINER, "Base Index Dir for indexType {0} is {1}", new Object[]{indexType, baseIndexDir});
        Properties applogConfigProperties = DBUtil.getApplogConfigurations();
                
        // The per-log-type layout is used only under APM when singleIndexDir is anything other
        // than the exact string "true"; a missing property counts as not single.
        if(LuceneConstants.isAPM && (applogConfigProperties.getProperty("singleIndexDir") == null || !"true".equals(applogConfigProperties.getProperty("singleIndexDir")))) {
            List logtypeDirs = getLogTypeDirs();
            LOGGER.log(Level.INFO, "Logtype dirs to archive for indexType {0} is {1}", new Object[]{indexType, Arrays.toString(logtypeDirs.toArray())});
            
            //Looping through each log type
            for(int j=0; j<logtypeDirs.size(); j++){
                File logTypeDir = (File)logtypeDirs.get(j);
                String logTypeDirName = logTypeDir.getAbsolutePath();
                // Names hot, cold or warm, in any case, are tier folders in the same listing
                // rather than log types, so they are skipped.
                if(logTypeDir.getName().equalsIgnoreCase("hot") || logTypeDir.getName().equalsIgnoreCase("cold") || logTypeDir.getName().equalsIgnoreCase("warm")) {
                    continue; //This folder is not considered
                }
                LOGGER.log(Level.INFO, "Log Type Dir Name is : {0}", logTypeDirName);
                // The candidate list is built before the startup pass so that pass can drop the
                // live folder of an active indexer from it.
                List dirToArchiveFromHot = getDirsToArchive(logTypeDir.getAbsolutePath()+File.separator+"hot", startTime, indexType);
                LOGGER.log(Level.INFO, "List of files to archive from hot for indexType {0} is {1}", new Object[]{indexType, Arrays.toString(dirToArchiveFromHot.toArray())});
                if(isStartingofServer) {

                    File hotDir = new File(logTypeDir.getAbsolutePath()+File.separator+"hot");
                    if(hotDir.exists()){
                        File[] indexes = hotDir.listFiles();
                        for(int ii=0; ii < indexes.length; ii++){
                            String fileName = indexes[ii].toString();
                            // The suffix after the last underscore is read as seconds; a hot entry
                            // without a numeric suffix throws NumberFormatException here, outside
                            // the try, which ends run().
                            String dateVal = BatchSearch.getDateValue(Long.parseLong(fileName.substring(fileName.lastIndexOf("_")+1)) );
                            LogIndexer indexer = api.getAvailableIndexersForDate(indexType, dateVal);
                            FSDirectory directory = null;

                            try {
                                directory = FSDirectory.open(Paths.get(fileName));
                                // The current index of an active indexer for that date is never
                                // archived; removal works because both lists hold File objects
                                // built from the same hot path, and File.equals compares paths.
                                if (indexer != null && indexer.isCurrentIndex(fileName)) {
                                    dirToArchiveFromHot.remove(indexes[ii]);
                                } else if(isLocked(fileName)) {
                                    LOGGER.log(Level.INFO, " Index {0} at hot is not properly closed. Forcefully closing it ", directory);
                                    IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(api.getAnalyzer()));
                                    writer.close();
                                    writer = null;
                                } else {
                                    if(directory != null) {
                                        // Unlocked indexes that are not current are checked for
                                        // readability and merged, or deleted if corrupt.
                                        openSelfMergedWriter(directory, fileName);
                                    }
                                }
                            } catch (LockObtainFailedException e) {
                                LOGGER.log(Level.FINER, "The directory is currently locked.");
                            } catch (Exception e) {
                            } finally {
                                // The directory opened for this check is closed on every path,
                                // after the writer or merge has used it.
                                if(directory != null){
                                    try {
                                        directory.close();
                                    } catch (Exception ex) {
                                        LOGGER.log(Level.FINER, "The directory is not closed");
                                    }
                                }
                            }

                        }
                    }
                    // The flag is cleared inside the log type loop, so only the first log type
                    // folder processed gets the startup pass; the others take the branch below, in
                    // this run and in later ones.
                    isStartingofServer = false;
                } else {
                    // The day is computed from seconds, the same unit as the folder suffixes
                    // passed to getDateValue.
                    String currentDay = BatchSearch.getDateValue(System.currentTimeMillis()/1000);
                    api.optimizeCloseOldIndexers(indexType, currentDay);
                    // Blocks this thread until LogIndexer reports an empty executor queue, polling
                    // every five seconds; there is no timeout, and interrupts are swallowed.
                    while( !LogIndexer.isEmptyExecutorQueue() ){
                        try {
                            Thread.sleep(5000);
                        } catch (Exception ex) {}
                    }
                }

                for (int i = 0; i < dirToArchiveFromHot.size(); i++) {
                    String hotIndexDirName = ((File) dirToArchiveFromHot.get(i)).getName();
                    File coldFileGZName = new File(logTypeDirName + File.separator + "cold", hotIndexDirName + ".gz");
                    File coldFileZipName = new File(logTypeDirName + File.separator + "cold", hotIndexDirName + ".zip");
                    // A cold .gz or .zip with non-zero length shows the folder was archived
                    // before, so only the hot copy is deleted. If both files are empty, the folder
                    // is zipped again and the empty .zip is overwritten.
                    if (coldFileGZName.exists() || coldFileZipName.exists()) {
                        LOGGER.log(Level.WARNING, "Seems to know the file {0} is already compressed into cold folder. Details : {1}", new Object[]{dirToArchiveFromHot.get(i), coldFileGZName.getAbsolutePath()});
                        if (coldFileZipName.length() > 0 || coldFileGZName.length() > 0) {
                            LogIndexingAPI.getInstance().deleteFiles((File) dirToArchiveFromHot.get(i));
                            continue;
                        }
                    }
                    // Passing the log type folder puts the zip in <logType>/cold; here the
                    // returned name is only logged, not stored.
                    String name = createZipFile(logTypeDirName + File.separator + "hot", hotIndexDirName, logTypeDirName);
                    LOGGER.log(Level.INFO, "ColdZip file name is : {0}", name);
                }
                moveOrRemoveFilesFromWarm(logTypeDirName);
                if(!(isDBUsed) || (LuceneConstants.isAPM)) {
                    // The cleanup days come from indexCleanupLimit unless the retain map has an
                    // entry keyed by this folder's name. For example, a limit of 30 and a map
                    // value of 90 give 90; a value of 0 or less skips cleanup. A missing or
                    // non-numeric value throws NumberFormatException out of run().
                    int cleanupDays = Integer.parseInt(api.getProperties().getProperty("indexCleanupLimit"));
                    Map logTypeVsRetainMap = DBUtil.getLogVsRetainMap();
                    if(logTypeVsRetainMap.get(logTypeDir.getName()) != null){
                        cleanupDays = Integer.parseInt((String)logTypeVsRetainMap.get(logTypeDir.getName()));
                    }
                    if(cleanupDays > 0 ){
                        api.cleanupIndexesByFiles(logTypeDirName, cleanupDays);
                    }
                }
            }
        } else {
            // Single-directory layout: the same candidate selection, startup pass, zipping and
            // warm handling, applied once to the base index directory.
            List dirToArchiveFromHot = getDirsToArchive(baseIndexDir+File.separator+"hot", startTime, indexType);
            LOGGER.log(Level.INFO, "List of files to archive from hot for indexType {0} is {1}", new Object[]{indexType, Arrays.toString(dirToArchiveFromHot.toArray())});
            if(isStartingofServer) {

                File hotDir = new File(baseIndexDir+File.separator+"hot");
                if(hotDir.exists()){
                    File[] indexes = hotDir.listFiles();
                    for(int ii=0; ii < indexes.length; ii++){
                        String fileName = indexes[ii].toString();
                        String dateVal = BatchSearch.getDateValue(Long.parseLong(fileName.substring(fileName.lastIndexOf("_")+1)) );
                        LogIndexer indexer = api.getAvailableIndexersForDate(indexType, dateVal);
                        FSDirectory directory = null;

                        try {
                            directory = FSDirectory.open(Paths.get(fileName));
                            if (indexer != null && indexer.isCurrentIndex(fileName)) {
                                dirToArchiveFromHot.remove(indexes[ii]);
                            } else if(isLocked(fileName)) {
                                LOGGER.log(Level.INFO, " Index {0} at hot is not properly closed. Forcefully closing it ", directory);
                                IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(api.getAnalyzer()));
                                writer.close();
                                writer = null;
                            } else {
                                if(directory != null) {
                                    openSelfMergedWriter(directory, fileName);
                                }
                            }
                        } catch (LockObtainFailedException e) {
                            LOGGER.log(Level.FINER, "The directory is currently locked.");
                        } catch (Exception e) {
                        } finally {
                            if(directory != null){
                                try {
                                    directory.close();
                                } catch (Exception ex) {
                                    LOGGER.log(Level.FINER, "The directory is not closed");
                                }
                            }
                        }

                    }
                }
                // Cleared once here, so only this instance's first run does the startup pass.
                isStartingofServer = false;
            } else {
                String currentDay = BatchSearch.getDateValue(System.currentTimeMillis()/1000);
                api.optimizeCloseOldIndexers(indexType, currentDay);
                while( !LogIndexer.isEmptyExecutorQueue() ){
                    try {
                        Thread.sleep(5000);
                    } catch (Exception ex) {}
                }
            }

            for (int i = 0; i < dirToArchiveFromHot.size(); i++) {
                String hotIndexDirName = ((File) dirToArchiveFromHot.get(i)).getName();
                File coldFileGZName = new File(baseIndexDir + File.separator + "cold", hotIndexDirName + ".gz");
                File coldFileZipName = new File(baseIndexDir + File.separator + "cold", hotIndexDirName + ".zip");
                if (coldFileGZName.exists() || coldFileZipName.exists()) {
                    LOGGER.log(Level.WARNING, "Seems to know the file {0} is already compressed into cold folder. Details : {1}", new Object[]{dirToArchiveFromHot.get(i), coldFileGZName.getAbsolutePath()});
                    if (coldFileZipName.length() > 0 || coldFileGZName.length() > 0) {
                        LogIndexingAPI.getInstance().deleteFiles((File) dirToArchiveFromHot.get(i));
                        continue;
                    }
                }
                String name = createZipFile(baseIndexDir + File.separator + "hot", hotIndexDirName,"Default");
                // When a zip was produced and the database is in use, only the zip's file name is
                // recorded through DBUtil.
                if (name != null && isDBUsed) {
                    DBUtil.addIndexFileDetails(new File(name).getName());
                }

            }
                    
            moveOrRemoveFilesFromWarm(baseIndexDir);
               
            // Same cleanup rule as the per-log-type branch, but without the retain-map override.
            if(!(isDBUsed) || (LuceneConstants.isAPM)) {
                int cleanupDays = Integer.parseInt(api.getProperties().getProperty("indexCleanupLimit"));
                if(cleanupDays > 0){
                    api.cleanupIndexesByFiles(baseIndexDir, cleanupDays);
                }
            }
        }
    }

    /**
     * Opens and closes a reader to prove the index is readable, then starts an IndexMergeTask on
     * the same directory. A too-old format or premature end of file is only logged and the folder
     * stays. A CorruptIndexException deletes the whole folder through deleteFiles(file, true), and
     * other failures print a stack trace.
     */
    private void openSelfMergedWriter(FSDirectory directory, String fileName) {
        IndexReader reader = null;
        try {
            reader = DirectoryReader.open(directory);
            reader.numDocs();
            reader.close();
            new IndexMergeTask(directory, null).startMerge();

        } catch (IndexFormatTooOldException ex) {
            LOGGER.log(Level.WARNING, "Exception :: ", ex.getMessage());
            LOGGER.log(Level.INFO, " Index {0} at hot pertains to older version M23, I will proceed", directory);
            
        } catch (EOFException ex) {
            LOGGER.log(Level.WARNING, "Read Past EOF Exception", ex);
            
        } catch (CorruptIndexException ex) {
            LOGGER.log(Level.WARNING, "Index " + directory + " at hot is corrupt, removing it", ex);
            LogIndexingAPI.getInstance().deleteFiles(new File(fileName), true);
        } catch (IOException ioexp) {
            ioexp.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * For batch indexes with the system property mvWarmFiles set to "true", each warm entry is
     * moved into hot. Otherwise each entry older than six hours goes to post-migration handling
     * when SearchData.checkIfMigrate returns true, and is deleted when it does not. Newer entries
     * are kept.
     */
    private void moveOrRemoveFilesFromWarm(String baseIndexDir) {

        LOGGER.log(Level.INFO, " Moving/Removing files from warm dir for baseIndexDir : {0}", baseIndexDir);

        File warmDir = new File(baseIndexDir + File.separator + "warm");
        boolean moveFilesToHot = "batch".equals(indexType) && "true".equals(System.getProperty("mvWarmFiles", "false"));

        LOGGER.log(Level.FINER, "moveFilesToHot :: {0}", moveFilesToHot);

        if (warmDir.exists()) {

            File[] files = warmDir.listFiles();
            File hotDir = new File(baseIndexDir + File.separator + "hot");
            // Six hours in milliseconds: 6*60*60*1000 = 21,600,000, compared against each entry's
            // lastModified.
            long limit = System.currentTimeMillis() - (6 * 60 * 60 * 1000);

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                LOGGER.log(Level.INFO, "Processing warm file : {0}", file.getAbsolutePath());
                if (moveFilesToHot) {
                    File dest = new File(hotDir, file.getName());
                    // mkdir fails if hot already has a folder of this name, so such a warm entry
                    // stays in warm and is only logged.
                    boolean isCreated = dest.mkdir();
                    if (isCreated) {
                        boolean status = file.renameTo(dest);
                        LOGGER.log(Level.INFO, "File Move (to hot dir) status = {0} for file {1}", new Object[]{status, file});
                    } else {
                        LOGGER.log(Level.INFO, "Unable to create a folder {0} during Move Files From Warm", dest.getAbsolutePath());
                    }
                } else {
                    try {
                        if (file.lastModified() < limit) {

                            LOGGER.log(Level.INFO, "Checking if this is a migrated index : {0} from warm", file.getAbsolutePath());
                            if (SearchData.checkIfMigrate(file.getAbsolutePath(), "cold")) {
                                IndexReader reader = null;
                                try {
                                    reader = DirectoryReader.open(FSDirectory.open(Paths.get(file.getAbsolutePath())));
                                    // An empty index is left in warm; continue skips the status
                                    // log, while the finally block still closes the reader.
                                    if (reader.numDocs() == 0) {
                                        LOGGER.log(Level.WARNING, "O documents found at index {0}, manually delete it", file.getAbsolutePath());
                                        continue;
                                    }
                                    LOGGER.log(Level.INFO, "Calling PostMigrationMethod since this {0} has been migrated in warm", file);
                                    // The third argument is the second underscore-separated part
                                    // of the name: for a_b_c it is b, not the last part. A name
                                    // with no underscore throws ArrayIndexOutOfBoundsException,
                                    // which the catch below logs.
                                    MigrateIndex.postMigrationMethod(file.getParent(), file.getName(), file.getName().split("_")[1], "warm");
                                } catch (IndexFormatTooOldException ex) {
                                    // An index still in the old format was not migrated and stays
                                    // in warm.
                                    LOGGER.log(Level.SEVERE, "The index {0} from warm isn't migrated, hence leaving it here", file.getAbsolutePath());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    LOGGER.log(Level.WARNING, "Exception while opening index {0} manually delete it", file.getAbsolutePath());
                                } finally {
                                    if (reader != null) {
                                        reader.close();
                                    }
                                }
                            } else {
                                LogIndexingAPI.getInstance().deleteFiles(file);
                            }

                            // The status is read back from disk after either path, so an entry
                            // that was kept or failed to delete logs false.
                            boolean stat = !file.exists();
                            LOGGER.log(Level.INFO, "Deletion status for the index folder : {0} is {1}", new Object[]{file.getAbsolutePath(), stat});
                        } else {
                            LOGGER.log(Level.INFO, "Retaining the warm index folder : {0} since it's within limit", file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after the loop even when warm does not exist, so the mvWarmFiles entry is removed
        // whenever a move was requested and the database is in use.
        if(moveFilesToHot && isDBUsed){
            DBUtil.deleteColumnFromSystemConfigurations("mvWarmFiles");
        }
    }

    /**
     * Zips each file of indexDirPath/directoryName into <baseIndexDir>/cold/<directoryName>.zip,
     * then deletes the source files and the folder. Returns the zip path, or null when the folder
     * is missing, has fewer than three entries, or zipping fails. On a zipping failure the source
     * folder is kept.
     */
    private String createZipFile(String indexDirPath, String directoryName, String baseIndexDir) {

        File directory = new File(indexDirPath, directoryName);
        if(!directory.isDirectory()) {
            return null;
        }
        File[] innerFiles = directory.listFiles();
        if(innerFiles.length < 3) {//too few files to hold index data, so the folder is removed
            for(int i=0; i<innerFiles.length; i++){
                innerFiles[i].delete();
            }
            if(directory.delete()) {
                LOGGER.log(Level.INFO, "Deleted the empty index file {0}", directory.getAbsolutePath());
            }
            return null;
        }
        // This one array drives both the zipping and the final deletion; .lock files are left out
        // of the zip but are still deleted.
        File[] files = directory.listFiles();
        File coldDir = new File(baseIndexDir + File.separator +"cold");
        if (!coldDir.exists()) {
            // mkdir creates only the last level, so baseIndexDir must already exist; if it does
            // not, opening the zip stream throws and null is returned.
            coldDir.mkdir();
        }
        String zipFileName = coldDir + File.separator + directoryName + ".zip";
        FileOutputStream dest = null;
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        FileInputStream fi = null;
        boolean complete = false;
        try {
            int BUFFER = 8192;
            byte data[] = null;
            File f = new File(zipFileName);
            dest = new FileOutputStream(f);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            data = new byte[BUFFER];

            for (int i = 0; i < files.length; i++) {

                String filename = files[i].getName();
                LOGGER.log(Level.FINER, "Adding file to zip : {0} to ZipFileName: {1}", new Object[]{filename, zipFileName});
                // Skips any name containing .lock after its first character, such as write.lock; a
                // name that starts with .lock is still zipped. Entries are flat, so a subfolder
                // cannot be opened as a stream and aborts the whole zip.
                if (filename.indexOf(".lock") > 0) {
                    continue;
                }
                // Opened for each file and closed after its copy; fi and origin keep the latest
                // streams so the finally block can close them if a copy fails midway.
                fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(filename);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                fi.close();
                origin.close();
            }
            // complete is the only success signal: it is set after the last entry and reset below
            // if closing fails, since ZipOutputStream writes the zip's central directory on close.
            complete = true;

        } catch (Exception ee) {
            LOGGER.log(Level.INFO, "Exception while creating Zip file {0}", zipFileName);
            ee.printStackTrace();
            // On failure the method returns before the deletion below, so the hot folder survives
            // for a later run. The partial zip is removed from cold.
            return null;
        } finally {
            try {
                if (origin != null) {
                    origin.close();
                }
                if (out != null) {
                    out.close();
                }
                if (dest != null) {
                    dest.close();
                }
                if (fi != null) {
                    fi.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                complete = false;
            }
            if (!complete) {
                new File(zipFileName).delete();
            }
        }
        if (!complete) {
            return null;
        }
        
        // Hot files are deleted only after the zip closed without error; File.delete on the folder
        // succeeds only if the folder is then empty.
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        LOGGER.log(Level.INFO, "Deleting directory after zip creation : {0}", directory.getAbsolutePath());
        directory.delete();
        return zipFileName;
    }

    /**
     * Gzips an existing zip into <baseIndexDir>/cold/<name>.gz and returns only that file name,
     * not a path. For example, x/cold/idx_5.zip yields idx_5.gz. A name without .zip makes
     * substring throw, which is caught and gives null.
     */
    private String compressZipFile(String baseIndexDir, String zipFileName) {
        if(zipFileName == null) {
            return null; //This file is not created.
        }
        BufferedInputStream bis = null;
        BufferedOutputStream output = null;
        FileInputStream fis = null;
        File file = null;
        String coldDir = baseIndexDir + File.separator +"cold";
        String fileName = null;
        try {
            file = new File(zipFileName);
            fileName = file.getName();
            fileName = fileName.substring(0, fileName.lastIndexOf(".zip"));
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            int BUFFER = 8192;
            int bytesRead = 0;
            File out = new File(coldDir, fileName + ".gz");
            output = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(out)));
            byte buffer[] = new byte[BUFFER];
            while ((bytesRead = bis.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
            LOGGER.log(Level.FINER, " Successfully created compressed file == {0}.gz", fileName);
        } //end of try    
        catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while creating gunzip for {0}", zipFileName);
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (output != null) {
                    // Closing the GZIPOutputStream finishes the stream and writes its trailer; the
                    // earlier flush alone does not complete the file.
                    output.close();
                }
                if (file != null) {
                    file.delete(); // Deleting the ZIPfile
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                return null;
            }
        }
        return fileName + ".gz";
    }
    
    /**
     * Returns each entry of the parent of the base index directory, files included; for a base of
     * a/b/c it lists a/b. The list is empty when the base is null or empty or the parent does not
     * exist, and a base without a separator makes substring throw.
     */
    private List getLogTypeDirs(){
        List logTypeDirs = new ArrayList();
        String baseIndexDir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType);
        if(baseIndexDir == null || baseIndexDir.isEmpty()){
            return logTypeDirs;
        }
        baseIndexDir = baseIndexDir.substring(0, baseIndexDir.lastIndexOf(File.separator));
        File baseDir = new File(baseIndexDir);
        if (baseDir.exists()) {
            File[] subDirs = baseDir.listFiles();
            for(int i=0; i< subDirs.length; i++) {
                logTypeDirs.add(subDirs[i]);
            }
        }
        return logTypeDirs;
    }

    /**
     * Selects hot folders strictly older than the archive window, leaving out any still listed in
     * the hot migration properties. Sorting by name only fixes the processing order.
     */
    private List getDirsToArchive(String indexDirPath, long startTime, String indexType){
        
        List dirToArchive = new ArrayList();
        File indexDir = new File(indexDirPath);
        if(indexDir.exists()) {
            File[] subDirs = indexDir.listFiles();
            Arrays.sort( subDirs );
            int len = subDirs.length;
            long[] timeRange = new long[len];

            Properties props = LogIndexingAPI.getInstance().getProperties();
            String configArchiveTime = null;
            if("batch".equals(indexType)) {
                configArchiveTime = props.getProperty("archiveTime");
            } else {
                configArchiveTime = props.getProperty("archiveTime_Basic");
            }
            // Days times milliseconds per day; the 24L keeps the product in long. A missing or
            // non-numeric property makes parseInt throw NumberFormatException.
            long configCompressTime =  Integer.parseInt(configArchiveTime)*24L*60L*60L*1000L; //24 hr * 60 min * 60 sec * 1000 milisecond = 1 DAY(when number of days is configured)
            // Example: archiveTime 7 and a startTime of 1,000,000,000,000 ms give 604,800,000 ms
            // and a cutoff of (1,000,000,000,000 - 604,800,000)/1000 = 999,395,200 seconds. A
            // folder ending _999000000 is archived; one ending _999400000 is skipped.
            long logsToArchieveTime = (startTime-configCompressTime)/1000; //converting into seconds to match the folder name structure
            Properties migrationProperties = SearchData.getMigrationProperties("hot");

            for(int i=0; i<len; i++)
            {
                //archive the folder if it is older than the configured archive time
                String fileName = subDirs[i].getName();
                LOGGER.log(Level.FINER, "Checking directory for archiving : {0} and logsToArchiveTime :{1}", new Object[]{fileName, logsToArchieveTime});
                if(Long.parseLong(fileName.substring(fileName.lastIndexOf("_")+1)) < logsToArchieveTime )
                {
                    // A folder still named in the hot migration properties stays in hot; a suffix
                    // equal to the cutoff also stays, since the test is strictly less than.
                    if(migrationProperties.isEmpty() || !migrationProperties.containsKey(fileName)){
                        dirToArchive.add(subDirs[i]);
                    } else {
                        LOGGER.log(Level.WARNING, "The index folder {0} hasn't been migrated. Not archiving it", fileName);
                    }

                }
                else
                {          
                    LOGGER.log(Level.INFO, "Skipping directory for archiving : {0} because logsToArchiveTime :{1}", new Object[]{fileName, logsToArchieveTime});
                }
            }
        }
        LOGGER.log(Level.INFO, "Dirs to archive ------------------- {0}", dirToArchive);
        return dirToArchive;
    }
    
    /**
     * Tries to take write.lock; if it succeeds, try-with-resources releases the lock and the
     * directory at once and false is returned. Only LockObtainFailedException gives true; any
     * other IOException returns false.
     */
    public static boolean isLocked(String fileName){
        try (Directory directory = FSDirectory.open(Paths.get(fileName));
             Lock lock = directory.obtainLock("write.lock")) {
            LOGGER.log(Level.FINER, "The directory is not locked.");
            
        } catch (LockObtainFailedException e) {
            LOGGER.log(Level.FINER, "The directory is currently locked.");
            return true; 
        } catch(IOException e) {
            LOGGER.log(Level.FINER, "The directory is currently locked.");
        }        
        return false;
    }
}
