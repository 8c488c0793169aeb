/*
 * Runs facet computation over index directories on a two-thread scheduled pool owned by a lazily
 * created singleton. Construction reads the facet properties and, unless traffic indexing is
 * switched off there, submits one FacetCalculationTask. That task gathers recent cold archives and
 * hot folders when no facets directory exists yet, adds hot folders newer than the last faceted
 * one, and hands each to FacetSearcher. It then prunes old facet folders and the tmp extraction
 * area. startFacet queues single hot folders on the same pool, and setTrafficIndexStatus either
 * shuts the pool down or rebuilds it through init.
 */
package com.adventnet.logsearch.facet;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.DBUtil;
import com.adventnet.logsearch.search.SearchData;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Properties;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class FacetScheduler {

    private static final Logger LOGGER = Logger.getLogger(FacetScheduler.class.getName());

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static FacetScheduler instance;

    /**
     * Stays null when the properties disable traffic indexing; after shutdown it remains non-null
     * but reports isShutdown, which startFacet and startFacetCalculationTask check.
     */
    private ScheduledExecutorService scheduler = null;

    /**
     * Days to keep facet folders, read once from the system property when the instance is built; a
     * non-numeric value throws NumberFormatException out of the constructor.
     */
    private final int facet_retention = Integer.parseInt(System.getProperty("FacetData_Retention", "60"));

    /**
     * Days back from the start of today within which hot folders and cold archives are faceted on
     * the first run.
     */
    private final int olddata_retention = Integer.parseInt(System.getProperty("Old_Lucene_Data", "7"));

    private boolean isTrafficIndexEnabled = false;

    private FacetScheduler() {
        this.init();    
    }

    /**
     * Reads the properties again on every call, so a rebuild through setTrafficIndexStatus(true)
     * does nothing if indexTrafficLog is not "true". Null properties are treated as enabled. Each
     * successful run creates a new pool and starts a full calculation pass at once.
     */
    private void init() {
        Properties prop = DBUtil.getFacetProperties();
        LOGGER.log(Level.INFO, "Facet Props {0}", prop);
        if(prop != null && !"true".equals(prop.getProperty("indexTrafficLog"))) {
            LOGGER.log(Level.INFO, "FacetScheduler: Traffic index is disabled. Skipping initialization.");
            return;
        }
        this.scheduler = Executors.newScheduledThreadPool(2);
        String lastFacetDir = null;
        if(prop != null && prop.containsKey("LastFacetDir")){
            lastFacetDir = prop.getProperty("LastFacetDir");
        }
        // LastFacetDir, when present, lets the task pick up hot folders created after the last one
        // that was faceted.
        scheduler.execute(new FacetCalculationTask(lastFacetDir));
        registerShutdownHook();
    }

    /**
     * Synchronized so that concurrent first callers share one instance, and so init runs only once
     * through this path.
     */
    public static synchronized FacetScheduler getInstance() {
        if (instance == null) {
            instance = new FacetScheduler();
        }
        return instance;
    }

    private void registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdown()));
    }

    // Stop the scheduler
    public void shutdown() {
        // Waits up to 2 seconds for running facet work and then interrupts it; the executor is
        // kept, so later checks see it as shut down.
        if (scheduler != null) {
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(2, TimeUnit.SECONDS)) {
                    LOGGER.log(Level.INFO,"Scheduler did not terminate in the specified time.");
                    scheduler.shutdownNow(); // Force shutdown if it takes too long
                }
            } catch (InterruptedException e) {
                LOGGER.log(Level.SEVERE,"Scheduler shutdown interrupted.");
                scheduler.shutdownNow();
                Thread.currentThread().interrupt(); // Preserve interrupt status
            }
            LOGGER.log(Level.INFO,"shutdown scheduler is {0}",scheduler);
        }
    }

    /**
     * Minutes from now until the next 1:00 AM. At 14:30 the target moves to tomorrow and the
     * result is 630; at 00:30 it is 30. toMinutes truncates any leftover seconds.
     */
    private long findInitialDelay(){
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime nextOneAM = now.toLocalDate().atTime(1, 0); // Set target time to 1:00 AM

            // If 1:00 AM has already passed, move to 1:00 AM on the next day
            if (now.isAfter(nextOneAM)) {
                nextOneAM = nextOneAM.plusDays(1);
            }
            // Calculate the delay until the next start time
            return Duration.between(now, nextOneAM).toMinutes();
    }


    // Method to manually trigger facet calculation on a specific directory
    public void startFacet(String hotIndex) {
        // Failures here, and inside the queued work, are logged and not rethrown.
        try{
            LOGGER.log(Level.INFO,"scheduler is {0}",scheduler);
            // Nothing is queued, and nothing is logged, if the pool is missing or stopped, or if
            // hotIndex is null or not an existing directory.
            if(scheduler != null && !scheduler.isShutdown() && !scheduler.isTerminated() && hotIndex != null && Files.isDirectory(Paths.get(hotIndex)))  {
		LOGGER.log(Level.INFO,"startFacet for {0}",hotIndex);
                scheduler.execute(() -> {
                    try {
                        FacetSearcher.getInstance().searchFacetData(hotIndex);
                    } catch(Exception e1) {
                        LOGGER.log(Level.SEVERE, "Error during facet calculation for hot index: ", e1);
                    }					
                });
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in startFacet ",e);
        }
    }

    /**
     * The baseIndexDir argument is not read; the facets path comes from LogIndexingAPI's "basic"
     * base directory.
     */
    public void cleanupFacetFolders(String baseIndexDir){
        try{
            String facetDir = LogIndexingAPI.getInstance().getBaseIndexDirName("basic")+File.separator+"facets";
            if(Files.isDirectory(Paths.get(facetDir))) {
                Files.list(Paths.get(facetDir)).forEach(parent -> {
                    if(Files.isDirectory(parent)) {
                        try {
                            // Cutoff in epoch seconds: now minus facet_retention days, which is
                            // 5,184,000 seconds for the default 60.
                            long monthBefore = (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(facet_retention))/1000;
                            Files.list(parent).forEach(subDir -> {
                                if (Files.isDirectory(subDir)) {
                                    String facetfolder = subDir.getFileName().toString();
                                    // The time is taken from the text after the last underscore,
                                    // or from the whole name if there is none. A name that does
                                    // not parse throws NumberFormatException, which escapes the
                                    // forEach and is logged by the outer catch, ending the
                                    // cleanup.
                                    int startIndex = facetfolder.lastIndexOf("_") + 1;
                                    long syslogtime = Long.parseLong(facetfolder.substring(startIndex, facetfolder.length()));
                                    if (syslogtime < monthBefore) {
                                        try {
                                            FileUtils.deleteDirectory(subDir.toFile());
                                            LOGGER.log(Level.INFO, "Facet folder cleanup deleted dir : {0}", facetfolder);
                                        } catch (IOException e2) {
                                            LOGGER.log(Level.SEVERE, "FacetScheduler: Error while deleting facet folder: ", e2);
                                        }
                                    }
                                }
                            });
                        } catch (IOException e1) {
                            LOGGER.log(Level.SEVERE, "Error while cleaning up facet folders: ", e1);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in cleanupFacetFolders ", e);
        }
    }

    // Task to perform facet calculation on all available folders
    private class FacetCalculationTask implements Runnable {
        /**
         * Folder name taken from LastFacetDir; null means no pending hot folders are added.
         */
        private String hotIndex = null;

        public FacetCalculationTask(String hotIndex) {
            this.hotIndex = hotIndex;
        }

        @Override
        public void run() {
            
            long startTime = System.currentTimeMillis();
            String baseIndexDir = LogIndexingAPI.getInstance().getBaseIndexDirName("basic");
            String indexdir = baseIndexDir + File.separator +"hot";
            boolean needOldFacets = false;
            // A missing facets directory means the facets have not been built yet, so recent cold
            // archives and hot folders are faceted as a backfill.
            if(!Files.isDirectory(Paths.get(baseIndexDir,"facets"))) {
                needOldFacets = true;
            } 
            // A sorted set of absolute path strings: a path found by more than one scan is faceted
            // only once, and the loop visits paths in string order.
            ConcurrentSkipListSet dirList = new ConcurrentSkipListSet();
            if(needOldFacets) {
                getColdDirList(dirList, baseIndexDir);
                gethotDirList(dirList, indexdir);
            } 
            if(hotIndex != null) {
                getPendingDirToFacet(dirList, indexdir, hotIndex);
            }
            LOGGER.log(Level.INFO,"FacetCalculationTask dir List  : {0}", dirList);
            // Errors are caught for each path, so one bad folder or archive does not stop the
            // rest.
            for(Object dir : dirList) {
                String dirName = (String) dir;
                try{
                if(dirName.endsWith(".zip")){
                    // Extract the archive into a tmp folder under the index dir and facet it there
                    String dirWithoutExtn = dirName.substring(dirName.lastIndexOf(File.separator)+1, dirName.lastIndexOf("."));
                    String tmpLoc = baseIndexDir + File.separator +"tmp" + File.separator + dirWithoutExtn;
                    SearchData.extractZipFiles(dirName, tmpLoc);
                    FacetSearcher.getInstance().searchFacetData(tmpLoc);
                    FileUtils.deleteDirectory(new File(tmpLoc));
                }
                else{
                    FacetSearcher.getInstance().searchFacetData(dirName);
                }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "FacetScheduler: Error processing directory ", e);
                }
            }
            // Clean Up old Facets
            try{
                // Runs after every path has been handled, so the tmp area is removed only once no
                // extraction from this pass is still in use.
                cleanupFolders(baseIndexDir);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "FacetScheduler: Error during folder cleanup: ", e);
            }
            
        }

        /**
         * Adds hot subfolders named "<number>_<startSeconds>" whose start time is no older than
         * olddata_retention days before the result of SearchData.getTimeForDate for now. With the
         * default 7, that cutoff is 604,800 seconds earlier.
         */
        private void gethotDirList(ConcurrentSkipListSet dirList, String hotDir){
            try{
                if(!Files.isDirectory(Paths.get(hotDir))) {
                    LOGGER.log(Level.WARNING, "Hot directory does not exist: {0}", hotDir);
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                long startOfDayUnix = SearchData.getTimeForDate(currentTimeMillis / 1000); // get unix timestamp of today with time as 00:00:00
                long retentionDay = startOfDayUnix - TimeUnit.DAYS.toSeconds(olddata_retention);
                DirectoryStream.Filter<Path> filter = (Path entry) -> {
                    if (!Files.isDirectory(entry)) return false;

                    String name = entry.getFileName().toString();
                    int sep = name.indexOf('_');
                    // Folders without an underscore, with a non-numeric prefix, or with a second
                    // part that is not a number are rejected; "10_20_30" fails because "20_30"
                    // does not parse.
                    if (sep == -1) return false; // must have at least one separator

                    try {
                        // Prefix must be numeric; parse and compare start time
                        Long.parseLong(name.substring(0, sep));
                        long folderStartTime = Long.parseLong(name.substring(sep + 1, name.length()));

                        // Filter: only include if data time is within last 'olddata_retention' days
                        return folderStartTime >= retentionDay;

                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "FacetScheduler: Error during folder filtering: ", e);
                        return false; // skip folders with invalid format
                    }
                };
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(hotDir), filter)) {
                    for (Path path : stream) {
                        dirList.add(path.toAbsolutePath().toString());
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "FacetScheduler: Error during getDirList: ", e);
            }
        }

      /**
       * Same selection as gethotDirList, but applied to regular files in <base>/cold. The last
       * four characters are dropped as the extension before the name is parsed, and the file path
       * itself is added so that run extracts it.
       */
      private void getColdDirList(ConcurrentSkipListSet dirList, String baseIndexDir){
         try{
                String coldDir = baseIndexDir + File.separator +"cold";
                if(!Files.isDirectory(Paths.get(coldDir))) {
                    LOGGER.log(Level.WARNING, "Cold directory does not exist: {0}", coldDir);
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                long startOfDayUnix = SearchData.getTimeForDate(currentTimeMillis / 1000); // get unix timestamp of today with time as 00:00:00
                long retentionDay = startOfDayUnix - TimeUnit.DAYS.toSeconds(olddata_retention);
                DirectoryStream.Filter<Path> filter = (Path entry) -> {
                    if (!Files.isRegularFile(entry)) return false;

                    String zipname = entry.getFileName().toString();
                    String dirWithoutExtn = zipname.substring(0, zipname.length() - 4);

                    int sep = dirWithoutExtn.indexOf('_');
                    if (sep == -1) return false; // must have at least one separator

                    try {
                        // Prefix must be numeric; parse and compare start time
                        Long.parseLong(dirWithoutExtn.substring(0, sep));
                        long folderStartTime = Long.parseLong(dirWithoutExtn.substring(sep + 1, dirWithoutExtn.length()));

                        // Filter: only include if data time is within last 'olddata_retention' days
                        return folderStartTime >= retentionDay;

                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "FacetScheduler: Error during folder filtering: ", e);
                        return false; // skip folders with invalid format
                    }
                };
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(coldDir), filter)) {
                    for (Path path : stream) {
                        String foldername = path.getFileName().toString();
                        String dirWithoutExtn = foldername.substring(0, foldername.lastIndexOf("."));
                        String tmpLoc = baseIndexDir + File.separator +"tmp" + File.separator + dirWithoutExtn;
                        dirList.add(path.toAbsolutePath().toString());
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "FacetScheduler: Error during getColdDirList: ", e);
            }
        }

        /**
         * Deletes facet subfolders older than facet_retention days by the rule used in
         * cleanupFacetFolders, then removes the whole tmp extraction folder. Failures while
         * listing or deleting are logged per folder; a name that does not parse ends the facet
         * pass and propagates to run.
         */
        private void cleanupFolders(String baseIndexDir) throws Exception {
            String facetDir = LogIndexingAPI.getInstance().getBaseIndexDirName("basic")+File.separator+"facets";
            if(Files.isDirectory(Paths.get(facetDir))) {
                Files.list(Paths.get(facetDir)).forEach(parent -> {
                    if(Files.isDirectory(parent)) {
                        try {
                            long monthBefore = (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(facet_retention))/1000;
                            Files.list(parent).forEach(subDir -> {
                                if (Files.isDirectory(subDir)) {
                                    String facetfolder = subDir.getFileName().toString();
                                    int startIndex = facetfolder.lastIndexOf("_") + 1;
                                    long syslogtime = Long.parseLong(facetfolder.substring(startIndex, facetfolder.length()));
                                    if (syslogtime < monthBefore) {
                                        try {
                                            FileUtils.deleteDirectory(subDir.toFile());
                                            LOGGER.log(Level.INFO, "Facet folder cleanup deleted dir : {0}", facetfolder);
                                        } catch (IOException e2) {
                                            LOGGER.log(Level.SEVERE, "FacetScheduler: Error while deleting facet folder: ", e2);
                                        }
                                    }
                                }
                            });
                        } catch (IOException e1) {
                            LOGGER.log(Level.SEVERE, "Error while cleaning up facet folders: ", e1);
                        }
                    }
                });
            }
            
            if(Files.isDirectory(Paths.get(baseIndexDir + File.separator +"tmp"))) {
                try{
                    FileUtils.deleteDirectory(new File(baseIndexDir + File.separator +"tmp"));
                }catch(IOException e){
                    LOGGER.log(Level.SEVERE, "Error while deleting tmp folder: ", e);
                }
            }
        }
    }

   
    /**
     * Synchronized with getInstance so that enabling and disabling do not interleave. True
     * restarts the pool only when it is absent or already shut down; false shuts it down if it is
     * running.
     */
    public synchronized void setTrafficIndexStatus(boolean status){
        this.isTrafficIndexEnabled = status;
        LOGGER.log(Level.INFO,"setTrafficIndexStatus {0}", status);
        if(status){
            startFacetCalculationTask();
        }else{
            // Stop the task 
            stopFacetCalculationTask();
        }

        
    }

    private void startFacetCalculationTask(){
        LOGGER.log(Level.INFO,"startFacetCalculationTask {0}", scheduler);
        if(scheduler == null || scheduler.isShutdown()) {
            init();
        }
    }

    private void stopFacetCalculationTask() {
        LOGGER.log(Level.INFO,"stopFacetCalculationTask {0}", scheduler);
        if (scheduler != null && !scheduler.isShutdown()) {
            shutdown();
        }
    } 

    /**
     * Adds hot folders whose numeric prefix, the text before the first underscore, is strictly
     * greater than that of lastProcessed_dir. With "1005_x" as the last processed folder, "1006_y"
     * is added and "1005_z" is not.
     */
    private void getPendingDirToFacet(ConcurrentSkipListSet dirList, String hotfolder,String lastProcessed_dir) {
        try {
            int separatorIndex = lastProcessed_dir.indexOf('_');
            if (separatorIndex == -1) {
                // A name without an underscore ends the method here; the catch logs it and nothing
                // is added.
                throw new IllegalArgumentException("Invalid format for lastProcessed_dir: " + lastProcessed_dir);
            }
            long lastProcessedTimestamp = Long.parseLong(lastProcessed_dir.substring(0, separatorIndex));

            try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(hotfolder))) {
                for (Path path : stream) {
                    if (Files.isDirectory(path)) {
                        String folderName = path.getFileName().toString();
                        int folderSeparatorIndex = folderName.indexOf('_');
                        if (folderSeparatorIndex != -1) {
                            // A folder whose prefix is not numeric throws and stops the scan;
                            // folders added before it stay in dirList.
                            long folderTimestamp = Long.parseLong(folderName.substring(0, folderSeparatorIndex));
                            if (folderTimestamp > lastProcessedTimestamp) {
                                dirList.add(path.toAbsolutePath().toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getPendingDirToFacet: ", e);
        }
    }
}
