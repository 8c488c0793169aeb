/*
 * Finds the Lucene index directories that cover a time range, expands archived ones on demand, and
 * runs paged searches, exact or estimated counts and grouped follow-up searches over them, turning
 * each matched document into a map, list or JSON row. Directories in the hot, warm and cold tiers
 * are keyed by the epoch-second suffix after the last underscore in their names. .gz and .zip
 * archives are expanded into the warm folder under per-name lock objects before a searcher is
 * opened on them. Every search ANDs a zero-padded TIME term range with the per-index query from
 * IndexBasedQuery, and each searcher from IndexReaderHandler is released by directory name in a
 * finally block. Instance fields set by the setters and entry methods (criteria, index type,
 * cached view fields, key-value field names, rewrite flag) are read by later result building, so
 * calls on one instance share them.
 */
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.LogSearchException;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.LuceneConstants.ResultFormat;
import com.adventnet.logsearch.index.util.LuceneConstants.SearchCount;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TotalHitCountCollector;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryTermExtractor;
import org.apache.lucene.search.highlight.QueryTermScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.WeightedTerm;
import org.apache.lucene.util.BytesRef;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers here need no instance, but the instance search paths read lCriteria without a
 * null check on several lines, so setLuceneCriteria must be called before any
 * getSearchResultsinList call that finds directories to search.
 */
public class SearchData {

    private static final Logger LOGGER = Logger.getLogger(SearchData.class.getName());

    /**
     * Fallback field list put in place when a caller passes a null or empty defaultSearchFields
     * array.
     */
    private static String[] defFieldNames = {"MESSAGE"};

    /**
     * Field names searched for a document's log type when LogIndexingAPI reports FWA indexing, in
     * place of the names the API supplies.
     */
    private static final String[] FWA_LOG_TYPES = {"LOGTYPE"};

    /**
     * Fields left unhighlighted in the raw-field loops of addDataToResultObj even when a query
     * term matches them; alias handling and severity formatting do not consult this set.
     */
    public static final HashSet EXCL_HIGHLIGHT_FIELDS = new HashSet();

    static {
        EXCL_HIGHLIGHT_FIELDS.add("PRI");
        EXCL_HIGHLIGHT_FIELDS.add("SEVERITY");
        EXCL_HIGHLIGHT_FIELDS.add("HOSTTYPE");
        EXCL_HIGHLIGHT_FIELDS.add("FORMATID");
    }
    ;

    /**
     * Lists facet subfolders of the given resource whose names end in an epoch-second value inside
     * the range, as absolute paths. The start is floored to local midnight through getTimeForDate,
     * so a folder stamped earlier on the start day still qualifies, and both bounds are inclusive.
     * Folders with a non-numeric suffix are logged and skipped, and a null or missing resource
     * yields an empty array. Files.list may throw an IOException, which leaves through the
     * declared throws clause.
     */
    public static String[] getFacetDir(Object resName, long fromInSec, long toInSec, String indexType) throws Exception {
    	  String[] hotDir = null;

        List<String> searchDirs = new ArrayList<>();

        // The lambda below may only read effectively final locals, which is why the bounds are
        // copied into final variables; the list itself is only mutated, never reassigned.
        long dayBeginTime = getTimeForDate(fromInSec);
        final long beginSearchTime = dayBeginTime;
        final long endSearchTime = toInSec;

	    //Get folders within folder
	    String baseIndexDir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "facets";
	    // A null resource and a resource folder that does not exist both end in the same warning
	    // and an empty result.
	    if (resName != null && Files.exists(Paths.get(baseIndexDir, resName.toString()))){
	    	Files.list(Paths.get(baseIndexDir, resName.toString())).forEach(path -> {
		      if(Files.isDirectory(path)){
		    	  String folderName = path.getFileName().toString();
		    	  try {
			    	  // lastIndexOf gives -1 when there is no underscore, so the +1 makes the
			    	  // whole folder name the candidate number; for "res_1000" the suffix parsed
			    	  // is "1000", for "1000" it is the whole name.
			    	  int startIndex = folderName.lastIndexOf("_") + 1;
            			int endIndex = folderName.length();

            			long logsTime = Long.valueOf(folderName.substring(startIndex, endIndex));
		    	  // Both bounds are inclusive, and the lower one is the day start, not fromInSec
		    	  // itself.
		    	  if(logsTime >= beginSearchTime && logsTime <= endSearchTime){
		    		  searchDirs.add(path.toAbsolutePath().toString());
		    	  }

		    	  } catch (NumberFormatException e) {
		    		  LOGGER.log(Level.WARNING, "Skipping folder with invalid name: {0}", folderName); // skip invalid names
		    	  }
		     } });
	    }else {
	    	LOGGER.log(Level.WARNING, "Invalida Resource or Folder Name");
	    }
        if (hotDir != null && hotDir.length > 0) {
            searchDirs.addAll(Arrays.asList(hotDir));
        }
        return searchDirs.toArray(new String[0]);
    }
    /**
     * Returns the absolute paths of index entries whose suffix time falls in the range, ascending
     * by that time, and within one time in the TreeSet's string order. Entries come from
     * getIndexDirsToSearch, which scans the tiers chosen by findIndexDirsToSearch. An empty array
     * means nothing matched, including the case where no archive time is known.
     */
    public static String[] getIndexDir(long fromInSec, long toInSec, String indexType) throws LogSearchException {
        TreeMap searchDirsMap = getIndexDirsToSearch(fromInSec, toInSec, indexType);
        long daytime = getTimeForDate(fromInSec);
        // The key is boxed to Long to match the Long keys autoboxed in getIndexDirsInMap; a key of
        // another type would make the TreeMap throw ClassCastException when comparing. tailMap
        // drops every entry before the day start of fromInSec.
        SortedMap tailMap = searchDirsMap.tailMap(Long.valueOf("" + daytime));

        // Nothing at or after the day start; callers treat a zero-length array as no index for the
        // range.
        if (tailMap.isEmpty()) {
            return new String[0];
        }

        List dirToSearch = new ArrayList();
        Iterator tailMapIterator = tailMap.entrySet().iterator();

        while (tailMapIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) tailMapIterator.next();
            // Values are TreeSets of paths; flattening them in key order keeps the array ordered
            // by time first.
            dirToSearch.addAll((Collection) entry.getValue());
        }

        String[] dirToSearchArr = new String[dirToSearch.size()];

        for (int i = 0; i < dirToSearch.size(); i++) {
            dirToSearchArr[i] = (String) dirToSearch.get(i);
        }

        LOGGER.log(Level.INFO, "Directories to search : {0}", Arrays.toString(dirToSearchArr));

        return dirToSearchArr;
    }

    /**
     * Builds a fresh time-keyed map of matching index paths; values are TreeSets of absolute
     * paths.
     */
    private static TreeMap getIndexDirsToSearch(long fromInSec, long toInSec, String indexType) throws LogSearchException {
        TreeMap map = new TreeMap();

        // Passing null as the second map means only the TreeMap is filled.
        findIndexDirsToSearch(map, null, fromInSec, toInSec, indexType);
        LOGGER.log(Level.INFO, "Index Dirs to search map : {0}", map);

        return map;
    }

    /**
     * Chooses which tiers to scan and adds their matching entries into map and, if given,
     * indexTypeBasedMap. checkTime is the last archive time minus the archive period, in seconds.
     * Example: archive period property 2 (days) gives 172,800,000 ms; with last archive time
     * 1,000,000,000,000 ms, checkTime is 999,827,200 s. A range from 999,900,000 with no delta
     * period scans only hot; one from 999,800,000 scans cold, warm and hot.
     */
    public static void findIndexDirsToSearch(TreeMap map, TreeMap indexTypeBasedMap, long fromInSec, long toInSec, String indexType) {
        LogIndexingAPI api = LogIndexingAPI.getInstance();
        boolean isFWAIndex = api.shdSearchInFWAIndex();

        long startTimeFromAPI = api.getLastArchivedTime(indexType);
        String archiveTimePropKey = "batch".equals(indexType) ? "archiveTime" : "archiveTime_Basic";
        // The property holds days and is turned into milliseconds; "batch" reads archiveTime and
        // every other type reads archiveTime_Basic. A missing or non-numeric value makes parseLong
        // throw NumberFormatException before the check below.
        long configCompressTime = Long.parseLong(api.getProperties().getProperty(archiveTimePropKey)) * 24 * 60 * 60 * 1000;
        // Dividing by 1000 puts checkTime in seconds so it can be compared with fromInSec.
        long checkTime = (startTimeFromAPI - configCompressTime) / 1000; // checkTime will be in seconds.

        // A non-positive last archived time means no tier is scanned and the maps are left as they
        // were.
        if (startTimeFromAPI <= 0) {
            return;
        }

        // The FWA flag switches to a separate base directory name for the same index type.
        String baseIndexDir = !isFWAIndex
            ? api.getBaseIndexDirName(indexType) : LogIndexingAPI.getFWABaseIndexDirName(indexType);

        long deltaPeriod = api.getDeltaPeriod(indexType);

        // The delta period holds an epoch-millis deadline; once it lies in the past it is reset
        // through the API, while the local copy keeps the old value for the test below.
        if (deltaPeriod > 0 && deltaPeriod < System.currentTimeMillis()) {
            api.resetDeltaPeriod(indexType);
        }

        // Cold and warm are scanned when the range starts before checkTime with no delta period
        // set, or at any time while a delta deadline is still in the future.
        boolean shouldCheckCold = (fromInSec < checkTime && deltaPeriod <= 0) || (deltaPeriod > System.currentTimeMillis());

        // A start exactly equal to checkTime takes the full cold, warm and hot path below, not the
        // hot-only one.
        if (fromInSec > checkTime && !shouldCheckCold) {
            getIndexDirsInMap(map, indexTypeBasedMap, baseIndexDir, "hot", fromInSec, toInSec);

            return;
        }

        // Tiers absent on disk are skipped here; hot is scanned unconditionally since
        // getIndexDirsInMap checks existence itself.
        if (new File(baseIndexDir + File.separator + "cold").exists()) {
            getIndexDirsInMap(map, indexTypeBasedMap, baseIndexDir, "cold", fromInSec, toInSec);
        }

        if (new File(baseIndexDir + File.separator + "warm").exists()) {
            getIndexDirsInMap(map, indexTypeBasedMap, baseIndexDir, "warm", fromInSec, toInSec);
        }

        getIndexDirsInMap(map, indexTypeBasedMap, baseIndexDir, "hot", fromInSec, toInSec);
    }

    /**
     * Adds each entry of one tier whose suffix time lies in the range into map, keyed by that
     * time, and also into additionalMap when it is not null. An archive (.gz or .zip) is left out
     * when a folder with the same name without extension already exists in warm, so an extracted
     * copy and its archive are not listed twice. Example: cold/idx_1000.gz is skipped when
     * warm/idx_1000 exists.
     */
    private static void getIndexDirsInMap(TreeMap map, TreeMap additionalMap, String baseIndexDir, String subIndexDir, long fromValInSec, long toValInSec) {
        File indexDir = new File(baseIndexDir, subIndexDir);

        if (!indexDir.exists()) {
            LOGGER.log(Level.FINER, "Index Directory {0}is not present", indexDir.toString());

            return;
        }

        // The start is floored to the beginning of its local day, so entries stamped earlier on
        // that day still match.
        long dayBeginTime = getTimeForDate(fromValInSec);
        final long beginSearchTime = dayBeginTime;
        final long endSearchTime = toValInSec;
        // In warm, .zip files are rejected by the filter: extractGZFiles writes a temporary
        // name.zip into warm while expanding, and that file is not an index.
        final boolean isWarm = "warm".equals(subIndexDir);

        //Get only the required files.
        File[] subDirs = indexDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Accepts names whose suffix after the last underscore, minus any .gz or .zip
                // extension, is an epoch-second value in the inclusive range; for "idx_1000.gz"
                // the parsed suffix is "1000".
                String fName = f.getName();
                int startIndex = fName.lastIndexOf("_") + 1;
                int endIndex = fName.length();

                if (startIndex < 0) {
                    return false;
                }

                if (fName.endsWith(".gz")) {
                    endIndex = endIndex - 3;
                } else if (fName.endsWith(".zip")) {
                    if (isWarm) {
                        return false;
                    }
                    endIndex = endIndex - 4;
                }

                // The suffix is parsed as epoch seconds; this filter has no try block, unlike the
                // loop further down.
                long logsTime = Long.valueOf(fName.substring(startIndex, endIndex));

                if (logsTime >= beginSearchTime && logsTime <= endSearchTime) {
                    return true;
                }

                return false;
            }
        });
        // len counts only the entries accepted by the filter.
        int len = subDirs.length;

        if (len == 0) {
            return;
        }

        // Computed once for the whole tier; null means there is no warm folder to check for
        // extracted copies.
        String warmFolderPath = baseIndexDir + File.separator + "warm";

        if (!new File(warmFolderPath).exists()) {
            warmFolderPath = null;
        }

        baseIndexDir.equals("cold");

        for (int i = 0; i < len; i++) {
            String indexFileName = subDirs[i].getName();

            // The extension is removed so the name can be compared with warm folders and parsed as
            // a time; "idx_1000.gz" becomes "idx_1000".
            if (indexFileName.endsWith(".gz")) {
                indexFileName = indexFileName.substring(0, indexFileName.length() - 3);

                if (warmFolderPath != null && new File(warmFolderPath, indexFileName).exists()) {
                    continue;
                }
            } else if (indexFileName.endsWith(".zip")) {
                indexFileName = indexFileName.substring(0, indexFileName.length() - 4);

                if (warmFolderPath != null && new File(warmFolderPath, indexFileName).exists()) {
                    continue;
                }
            }

            // -1 stays only until the parse succeeds; entries whose name cannot be parsed are
            // logged and skipped without touching either map.
            long logsTimeVal = -1;

            try {
                // Names without an underscore are skipped silently.
                int startIndex = indexFileName.lastIndexOf("_");

                if (startIndex < 0) {
                    continue;
                }

                logsTimeVal = Long.valueOf(indexFileName.substring(startIndex + 1));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "{0} Dir do not have the expected Index Dir Structure", subDirs[i]);

                continue;
            }

            // Several entries can share one time, such as a hot folder and an unextracted cold
            // archive with the same stamp, so each key holds a TreeSet of absolute paths kept in
            // order and without duplicates.
            TreeSet mapValueList = (TreeSet) map.get(logsTimeVal);

            if (mapValueList == null) {
                mapValueList = new TreeSet();
            }

            mapValueList.add(subDirs[i].getAbsolutePath());
            map.put(logsTimeVal, mapValueList);

            // The additional map keeps a List per key instead, so it does not drop repeated paths.
            if (additionalMap != null) {
                List addiMapValueList = (List) additionalMap.get(logsTimeVal);

                if (addiMapValueList == null) {
                    addiMapValueList = new ArrayList();
                }

                addiMapValueList.add(subDirs[i].getAbsolutePath());
                additionalMap.put(logsTimeVal, addiMapValueList);
            }
        }
    }

    /**
     * Floors an epoch-second value to the start of its day in the JVM default time zone by
     * formatting it as yyyy-MM-dd and parsing that back. Example in UTC: 90,000 s (one day plus
     * one hour) gives 86,400. If parsing fails the input is returned unchanged.
     */
    public static long getTimeForDate(long seconds) {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String dateVal = sdf.format(new Date(seconds * 1000L));

        try {
            Date d = sdf.parse(dateVal);

            // Date.getTime is in milliseconds; dividing by 1000 returns seconds like the input.
            return d.getTime() / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return seconds;
    }

    /**
     * Formats epoch seconds as a yyyy-MM-dd string in the default time zone.
     */
    private static String getDateValue(long seconds) {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String dateVal = sdf.format(new Date(seconds * 1000L));

        return dateVal;
    }

    /**
     * Expands every .gz path in the list into baseIndexDir/warm; the returned folder paths are
     * discarded, and non-.gz entries are only logged by the single-file form.
     */
    public static void extractGZFiles(String baseIndexDir, List gzFilesList) throws LogSearchException {
        for (int i = 0; i < gzFilesList.size(); i++) {
            String gzFile = (String) gzFilesList.get(i);

            extractGZFiles(baseIndexDir, gzFile);
        }
    }

    /**
     * Per-name monitor objects: threads extracting the same archive name get the same File
     * instance and synchronize on it. Entries are removed when an extraction finishes, so a later
     * call for that name creates a new monitor.
     */
    private static HashMap<String, File> gzFileLockMap = new HashMap();
    private static HashMap<String, File> zipFileLockMap = new HashMap();

    /**
     * Synchronized on the class so two threads asking for the same name always receive the same
     * object; the first caller's gzFileName becomes the lock, and names passed later for an
     * existing entry are ignored.
     */
    private static synchronized File getGZFileLock(String indexName, String gzFileName) {
        File lock = gzFileLockMap.get(indexName);

        if (lock == null) {
            lock = new File(gzFileName);
            gzFileLockMap.put(indexName, lock);
        }
        return lock;
    }

    /**
     * Drops the monitor for a name so the map does not keep one entry per archive ever extracted.
     */
    private static void removeGZFileLock(String warmFolderName) {
        gzFileLockMap.remove(warmFolderName);
    }

    /**
     * Same scheme as getGZFileLock for zip extraction, keyed by the last component of the
     * destination folder.
     */
    private static synchronized File getZipFileLock(String indexFileName, String zipFileName) {
        File lock = zipFileLockMap.get(indexFileName);

        if (lock == null) {
            lock = new File(zipFileName);
            zipFileLockMap.put(indexFileName, lock);
        }
        return lock;
    }

    private static void removeZipFileLock(String indexName) {
        zipFileLockMap.remove(indexName);
    }

    /**
     * Returns false on both paths; when a lock exists for the name, the synchronized block first
     * waits for any thread holding that monitor, so the call blocks until a running extraction
     * under it has finished.
     */
    public static boolean isZipFileBeingExtract(String warmIndexFileName) {
        File lock = zipFileLockMap.get(warmIndexFileName);

        if (lock == null) {
            return false;
        }

        synchronized(lock) {
            return false;
        }
    }
    
    
    /**
     * Expands one .gz index archive into baseIndexDir/warm and returns the folder path; any other
     * extension is logged and yields null. The gzip stream holds a zip, so it is first gunzipped
     * into name.zip in warm, then unzipped into the folder, and the zip is deleted. The name-level
     * lock makes concurrent callers for one archive wait, and the isDirectory check lets those
     * that enter later skip the work.
     */
    public static String extractGZFiles(String baseIndexDir, String gzFile) throws LogSearchException {
        if (gzFile.endsWith(".gz")) 
        {
            // Extraction always targets the warm tier of the given base directory, which is where
            // getIndexDirsInMap looks for extracted copies.
            String extractDir = baseIndexDir + File.separator + "warm";

            // mkdir creates only the last level, so baseIndexDir itself must already exist.
            new File(extractDir).mkdir();

            int startIndex = gzFile.lastIndexOf(File.separator);

            if (startIndex < 0) 
            {
                LOGGER.log(Level.SEVERE, "IndexOf File.separator is -1 during extractGZFiles for {0}", gzFile);
            }

            // The substring starts at the separator, so the name keeps a leading separator: for
            // ".../cold/idx_1000.gz" it is "/idx_1000", and the joined path has a doubled
            // separator that File resolves to the same folder.
            String subDirWithoutExtn = gzFile.substring(startIndex, gzFile.length() - 3);
            File f = new File(extractDir + File.separator + subDirWithoutExtn);
            //Added File level lock to unzip the files one by one
            File lock = getGZFileLock(subDirWithoutExtn, gzFile);

            // Holding the lock across the directory check and the extraction makes the check and
            // the work one step for callers with the same name.
            synchronized(lock) 
            {
            	//Unzip the file only if the file does not exists
           	 	/** Only one thread extracts a given GZ file; threads waiting for the lock
           	 	    find the directory already present and skip the extraction. */
              if (!f.isDirectory())  
              { 
                    // So first move to zip
                    String zipName = extractDir + File.separator + subDirWithoutExtn + ".zip";

                    // Order matters: extractZipFiles reads the zip written by loadGUNZipContent,
                    // and a failed gunzip deletes its partial output so the unzip finds no file.
                    loadGUNZipContent(gzFile, zipName);
                    extractZipFiles(zipName, extractDir + File.separator + subDirWithoutExtn);
                    // Then delete the intermediate zip
                    new File(extractDir + File.separator + subDirWithoutExtn + ".zip").delete();
               }

                // Removal happens inside the synchronized block; threads already waiting on the
                // old monitor still enter it afterwards and find the folder present.
                removeGZFileLock(subDirWithoutExtn);
            }

            // The path is returned even when extraction failed, so callers may get a folder that
            // does not exist.
            return extractDir + File.separator + subDirWithoutExtn + "";
        }

        LOGGER.log(Level.INFO, "Returning null while trying to extract file {0}", gzFile);

        return null;
    }

    /**
     * Same steps as the two-argument form but into a caller-chosen folder. The lock key is only
     * the archive name, so extractions of one name into different folders also wait on each other.
     */
    public static String extractGZFiles(String baseIndexDir, String gzFile, String extractDir) throws LogSearchException {
        if (gzFile.endsWith(".gz")) 
        {

            // As above, only the last level of extractDir is created.
            new File(extractDir).mkdir();

            int startIndex = gzFile.lastIndexOf(File.separator);

            if (startIndex < 0) 
            {
                LOGGER.log(Level.SEVERE, "IndexOf File.separator is -1 during extractGZFiles for {0}", gzFile);
            }

            // Same leading-separator form of the name as in the two-argument version.
            String subDirWithoutExtn = gzFile.substring(startIndex, gzFile.length() - 3);
            
            File f = new File(extractDir + File.separator + subDirWithoutExtn);
            //Added File level lock to unzip the files one by one
            File lock = getGZFileLock(subDirWithoutExtn, gzFile);

            // The isDirectory check inside the lock means the archive is expanded only if its
            // target folder is not already present.
            synchronized(lock) 
            {
            	//Unzip the file only if the file does not exists
              if (!f.isDirectory())  
              {
                    // So first move to zip
                    String zipName = extractDir + File.separator + subDirWithoutExtn + ".zip";

                    loadGUNZipContent(gzFile, zipName);
                    extractZipFiles(zipName, extractDir + File.separator + subDirWithoutExtn);
                    // Then delete the intermediate zip
                    new File(extractDir + File.separator + subDirWithoutExtn + ".zip").delete();
                }

                removeGZFileLock(subDirWithoutExtn);
            }

            return extractDir + File.separator + subDirWithoutExtn + "";
        }

        LOGGER.log(Level.INFO, "Returning null while trying to extract file {0}", gzFile);

        return null;
    }

    /**
     * Unpacks every entry of a zip into destinationName under a lock keyed by the destination
     * folder name; if the destination already is a directory, nothing is done. Entries whose
     * canonical path would leave the destination are logged and skipped. An IOException is
     * printed, not rethrown, and the partial destination tree is deleted so a later call does not
     * take it for a finished extraction.
     */
    public static void extractZipFiles(String zipFilename, String destinationName) throws LogSearchException {
        LOGGER.log(Level.INFO, "Going to extract the zip file -> {0}", zipFilename);

        FileOutputStream out = null;
        ZipInputStream zipIPStream = null;
        boolean failed = false;

        try {
            // The lock key is the last path component, e.g. "idx_1000" for ".../warm/idx_1000".
            String indexFileName = new File(destinationName).getName();
            //Added File level lock to unzip the files one by one
            File lock = getZipFileLock(indexFileName, zipFilename);

            synchronized(lock) 
            {
                // Having the existence test inside the lock lets a second caller skip an
                // extraction the first one just completed.
                if (new File(destinationName).isDirectory()) {
                    LOGGER.log(Level.INFO, "zip file -> {0} <- already extracted", zipFilename);
                    removeZipFileLock(indexFileName);

                    return;
                }

                byte[] buf = new byte[8 * 1024];
                ZipEntry zipEntry = null;

                // Reading starts only after the lock is held and the folder is known to be absent.
                zipIPStream = new ZipInputStream(new FileInputStream(zipFilename));

                while ((zipEntry = zipIPStream.getNextEntry()) != null) {
                    String entryName = zipEntry.getName();

                    // Canonical comparison rejects entry names such as "../x" or absolute paths
                    // that resolve outside destinationName.
                    if (!isWithinDir(new File(destinationName), new File(destinationName, entryName))) {
                        LOGGER.log(Level.WARNING, "Skipping zip entry {0} located outside of {1}", new Object[]{entryName, destinationName});
                        zipIPStream.closeEntry();
                        continue;
                    }

                    // Directory entries only create folders; mkdirs also creates missing parents.
                    if (zipEntry.isDirectory()) {
                        new File(destinationName, entryName).mkdirs();
                        continue;
                    }

                    File fileToCreate = new File(destinationName, entryName);
                    File destDir = new File(destinationName);

                    // Only the destination root is created here, so a file inside a subfolder
                    // needs that subfolder's directory entry to appear earlier in the zip.
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }

                    out = new FileOutputStream(fileToCreate);

                    int n;

                    // ZipInputStream.read returns -1 at the end of the current entry, so this
                    // copies exactly one entry per pass of the outer loop.
                    while ((n = zipIPStream.read(buf, 0, 8 * 1024)) > -1) {
                        out.write(buf, 0, n);
                    }

                    // Each entry's output file is closed before the next entry opens a new stream
                    // into out.
                    zipIPStream.closeEntry();
                    out.close();
                }

                // Reached only after every entry is written; the monitor is then dropped from the
                // map.
                removeZipFileLock(indexFileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

                if (zipIPStream != null) {
                    zipIPStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A failed extraction removes whatever was written so the isDirectory checks do not
            // treat it as complete.
            if (failed) {
                deleteDir(new File(destinationName));
            }
        }
    }

    /**
     * Deletes children before their parent, since File.delete does not remove a non-empty
     * directory; failures of delete are ignored.
     */
    private static void deleteDir(File f) {
        File[] children = f.listFiles();

        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }

        f.delete();
    }

    /**
     * Canonical paths resolve ".." and symbolic links; Path.startsWith compares whole name
     * elements, so /a/bc does not count as inside /a/b.
     */
    private static boolean isWithinDir(File dir, File target) throws IOException {
        return target.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath());
    }

    /**
     * Gunzips input1 into input2 with an 8 KB buffer. An IOException is printed, not rethrown, and
     * the partial output file is deleted so extractZipFiles finds nothing to read.
     */
    public static void loadGUNZipContent(String input1, String input2) throws LogSearchException {
        File inputGZFile = new File(input1);
        File tempZipFile = new File(input2);

        GZIPInputStream in = null;
        OutputStream out = null;
        boolean failed = false;

        try {
            in = new GZIPInputStream(new FileInputStream(inputGZFile));
            // The output is created or truncated only after the input stream opened, so a missing
            // input leaves no empty output behind.
            out = new FileOutputStream(tempZipFile);

            byte[] buf = new byte[8 * 1024];
            int len;

            // GZIPInputStream.read returns -1 at end of data; with a non-empty buffer it does not
            // return 0, so > 0 ends only at the end.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException ee) {
                ee.printStackTrace();
            }

            if (failed) {
                tempZipFile.delete();
            }
        }
    }

    /**
     * Reports whether an index is listed for migration. For "cold", the key is the text between
     * the first underscore and the first dot of the name, e.g. "idx_1000.gz" gives "1000", and the
     * index migrates when that property's value contains the full name. For any other tier, the
     * name itself must be a key. getMigrationProperties loads a file only for "cold" and "hot", so
     * other tiers give false.
     */
    public static boolean checkIfMigrate(String dir, String subDir) {
        boolean toMigrate = false;
        Properties migrationProperties = getMigrationProperties(subDir);
        String indexFileName = new File(dir).getName();

        boolean isColdIndex = false;

        if (subDir.equalsIgnoreCase("cold")) {
            isColdIndex = true;
        }

        if (!migrationProperties.isEmpty()) {
            String value = null;
            String key = null;

            if (isColdIndex) {
                // split("_")[1] requires at least one underscore in the name; split on "\\." takes
                // the part before the first dot.
                key = indexFileName.split("_")[1].split("\\.")[0];
                value = migrationProperties.getProperty(key);

                if (value != null && value.contains(indexFileName)) {
                    LOGGER.log(Level.INFO, "Cold/Warm index Directory {0} is present in the properties file", dir);
                    toMigrate = true;
                }
            } else {
                if (migrationProperties.containsKey(indexFileName)) {
                    LOGGER.log(Level.INFO, "Hot index Directory {0} is present in the properties file", dir);
                    toMigrate = true;
                }
            }
        }

        // False also when the properties file is missing or empty.
        return toMigrate;
    }

    /**
     * Loads cold.properties or hot.properties from the batch base directory; any other subDir, a
     * missing file or a failed load gives an empty or partly filled Properties object instead of
     * an error.
     */
    public static Properties getMigrationProperties(String subDir) {
        Properties migrationProperties = new Properties();
        String baseIndexDir = LogIndexingAPI.getInstance().getBaseIndexDirName("batch");
        File propertiesFile = null;

        if (subDir.equals("cold")) {
            propertiesFile = new File(baseIndexDir + File.separator + "cold.properties");
        } else if (subDir.equals("hot")) {
            propertiesFile = new File(baseIndexDir + File.separator + "hot.properties");
        }

        if ((propertiesFile != null) && (propertiesFile.exists())) {
            try {
                migrationProperties.load(new FileInputStream(propertiesFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return migrationProperties;
    }

    /**
     * Returns a two-element progress list: items done and items in total. cold_ro.properties holds
     * the full set and cold.properties the items still pending, so a backup with 10 keys and a
     * current file with 4 gives [6, 10]. If either file is missing or reading fails, [0, 0] is
     * returned.
     */
    public static List<Integer> getMigrationStatus() {
        String baseIndexDir = LogIndexingAPI.getInstance().getBaseIndexDirName("batch");
        File propertiesFile = new File(baseIndexDir + File.separator + "cold.properties");
        File propertiesBackupFile = new File(baseIndexDir + File.separator + "cold_ro.properties");

        if (propertiesBackupFile.exists() && propertiesFile.exists()) {
            Properties properties = new Properties();
            Properties backUpProperties = new Properties();

            try {
                properties.load(new FileInputStream(propertiesFile));
                backUpProperties.load(new FileInputStream(propertiesBackupFile));

                // Subtracting the sizes assumes the pending file holds a subset of the backup's
                // keys.
                return Arrays.asList(new Integer[]{(backUpProperties.size() - properties.size()), backUpProperties.size()});
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return Arrays.asList(new Integer[]{0, 0});
        } else {
            return Arrays.asList(new Integer[]{0, 0});
        }
    }

    /**
     * Returns the earliest and latest key dates as "first,last" in yyyy-MM-dd, or null when the
     * properties are empty. Keys are sorted as strings by the TreeSet, so the first and last match
     * numeric order only when all keys have the same number of digits. Each key's part before the
     * first dot is read as epoch seconds.
     */
    public static String getMaxAndMinDates(Properties coldProperties) {
        String first = null;
        String last = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        if (!coldProperties.isEmpty()) {
            Set<Object> propKeys = coldProperties.keySet();
            TreeSet<Object> propKeysTreeSet = new TreeSet<Object>();

            propKeysTreeSet.addAll(propKeys);

            // For a key such as "1000.gz" only "1000" is kept before parsing.
            first = propKeysTreeSet.first().toString().split("\\.")[0];

            try {
                // If the prefix is not a number, the raw prefix stays in first and is returned as
                // it is.
                date = new Date(Long.parseLong(first) * 1000);
                first = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            last = propKeysTreeSet.last().toString().split("\\.")[0];

            try {
                date = new Date(Long.parseLong(last) * 1000);
                last = date.toString();
                last = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return first + "," + last;
        }

        return null;
    }

    /**
     * Counts documents in one index folder that match both the per-index query and rangeQuery.
     * Archive paths are not expanded here and return -1, a folder without a searcher returns 0,
     * and the searcher is released by folder name in the finally block.
     */
    public static long getCountForDir(String dirName, IndexBasedQuery indexSpecificQuery, Query rangeQuery, String indexType) 
    {

        if (dirName.endsWith(".gz") || dirName.endsWith(".zip")) {
            LOGGER.log(Level.FINER, "Returning as Dir : {0} is gzip/zip file", dirName);

            return -1;
        }

        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        long exactCount = 0;

        LOGGER.log(Level.FINE, "Dir to find Exact count : {0}", dirName);

        IndexSearcher searcher = null;

        try {
            searcher = readerHandler.getIndexSearcher(dirName, indexType);

            if (searcher == null) {
                LOGGER.log(Level.WARNING, "Searcher is null for {0}", dirName);

                return 0;
            }

            // IndexBasedQuery builds its query against this index's reader, so it is rebuilt per
            // folder rather than shared.
            Query booQuery = indexSpecificQuery.getQueryObjForIndex(searcher.getIndexReader());

            exactCount = exactCount + getExactCountForSearcher(searcher, booQuery, rangeQuery);
        } finally {
            if (searcher != null) {
                readerHandler.closeSearcher(dirName);
            }
        }

        return exactCount;
    }

    /**
     * Counts against the "basic" index type.
     */
    public static long getExactCountForDirs(String[] searchDirs, IndexBasedQuery indexSpecificQuery, long[] timeRangeinMillis)
    {
    	return getExactCountForDirs(searchDirs,indexSpecificQuery,timeRangeinMillis,"basic");
    }
    
    /**
     * Sums exact counts over all folders, expanding .gz and .zip entries into warm first. The
     * range covers the TIME terms from timeRangeinMillis[0] to [1], both ends included. A folder
     * with no searcher contributes nothing; an extraction failure is logged and the search goes on
     * with whatever path dirName then holds.
     */
    public static long getExactCountForDirs(String[] searchDirs, IndexBasedQuery indexSpecificQuery, long[] timeRangeinMillis,String indexType) 
    {
        // getFormatedTime pads to 13 digits so that byte-wise term comparison matches numeric
        // order, e.g. 1000 becomes "0000000001000".
        TermRangeQuery filter = new TermRangeQuery("TIME", new BytesRef((getFormatedTime(timeRangeinMillis[0])).getBytes()), new BytesRef((getFormatedTime(timeRangeinMillis[1])).getBytes()), true, true);
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        long exactCount = 0;

        for (int i = 0; i < searchDirs.length; i++) 
        {
            String dirName = searchDirs[i];

            LOGGER.log(Level.FINE, "Dir to find Exact count : {0}", dirName);

            if (dirName.endsWith(".gz"))
            {
                try 
                {
                    // Replaces the archive path with the warm folder it was expanded to.
                    dirName = extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), dirName);
                } catch (LogSearchException ex) {
                    Logger.getLogger(BatchSearch.class.getName()).log(Level.SEVERE, null, ex);
                }
                LOGGER.log(Level.FINE, "Dir after unzip : {0}", dirName);
            } else if (dirName.endsWith(".zip")) {
                try {
                    LOGGER.log(Level.INFO, "Found a zip instead of a .gz, trying to extract : {0}", dirName);
                    File fileObject = new File(dirName);
                    String zipIndexName = fileObject.getName();
                    // Drops ".zip" so the warm folder is named after the archive, e.g.
                    // "idx_1000.zip" gives "idx_1000".
                    String dirNameWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);
                    extractZipFiles(dirName, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirNameWithoutExtn);
                    dirName = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirNameWithoutExtn;
                } catch (LogSearchException ex) {
                    Logger.getLogger(BatchSearch.class.getName()).log(Level.SEVERE, null, ex);
                }
                LOGGER.log(Level.FINE, "Dir after unzip : {0}", dirName);
            }

            IndexSearcher searcher = null;

            try 
            {
                // Released in the finally block by the same dirName, which is the expanded path
                // when extraction happened.
                searcher = readerHandler.getIndexSearcher(dirName, indexType);

                if (searcher == null) 
                {
                   LOGGER.log(Level.FINE, "Searcher null for dir : {0}", dirName);
                    continue;
                }

                Query booQuery = indexSpecificQuery.getQueryObjForIndex(searcher.getIndexReader());

                exactCount = exactCount + getExactCountForSearcher(searcher, booQuery, filter);
            } finally {
                if (searcher != null) {
                    readerHandler.closeSearcher(dirName);
                }
            }
        }
        return exactCount;
    }

    /**
     * Builds a BooleanQuery from the query text. A line starting with "-(" is parsed without its
     * leading '-' and added as MUST_NOT beside a MUST MatchAllDocsQuery, because a BooleanQuery
     * holding only prohibited clauses matches no documents. An empty line becomes the TIME range
     * alone. Any other line is parsed and wrapped as a single MUST clause; in that case the time
     * range is not added here.
     */
    public static BooleanQuery getConstructedBooleanQuery(String queryLine, long[] timeRangeinMillis, QueryParser parser) 
    {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        BooleanQuery combinedQuery = null;

        if (queryLine.startsWith("-(")) 
        {
            try 
            {
               queryLine = queryLine.substring(1);
               Query sQuery = parser.parse(queryLine);
               builder.add(sQuery, BooleanClause.Occur.MUST_NOT);
               // MatchAllDocsQuery supplies the positive clause, so the result means all documents
               // except those matching the group.
               builder.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);

               combinedQuery = builder.build();
               return combinedQuery;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        BooleanClause.Occur occur = BooleanClause.Occur.MUST;
        Query query = null;

        try 
        {
            // An empty line falls back to the inclusive TIME range built from the two millisecond
            // bounds.
            query = queryLine.length() > 0 ? parser.parse(queryLine) : new TermRangeQuery("TIME", new BytesRef((getFormatedTime(timeRangeinMillis[0])).getBytes()), new BytesRef((getFormatedTime(timeRangeinMillis[1])).getBytes()), true, true);
        } catch (Exception e) {
             e.printStackTrace(); 
        }
        // Callers receive null when parsing failed.
        if (query == null)
        {
          LOGGER.log(Level.WARNING,
                "getConstructedBooleanQuery: parse failed for query [{0}], using MatchAllDocsQuery as fallback",
                queryLine);
            return null;
        }
        builder.add(query, occur);
        combinedQuery = builder.build();
        LOGGER.log(Level.FINER, "Constructed Boolean Query : {0}", combinedQuery.toString());

        return combinedQuery;
    }

    /**
     * Builds a pattern from the source of LogSearchAPI.NOT_STR_PATTERN or NOT_SYMBOL_PATTERN,
     * dropping its first character and its last five, and passes it to
     * removeNOTSymbolFromNOTOnlyQuery. notStrMatch picks the pattern for the word form (true) or
     * the symbol form (false).
     */
    public static String removeNOTStrFromQuery(String queryLine, boolean notStrMatch) {
        Pattern onlyNOTPattern;

        if (notStrMatch) {
            String s = LogSearchAPI.NOT_STR_PATTERN.pattern();

            onlyNOTPattern = Pattern.compile(s.substring(1, s.length() - 5));
            queryLine = removeNOTSymbolFromNOTOnlyQuery(queryLine, onlyNOTPattern, "NOT");
        } else {
            String s = LogSearchAPI.NOT_SYMBOL_PATTERN.pattern();

            onlyNOTPattern = Pattern.compile(s.substring(1, s.length() - 5));
            queryLine = removeNOTSymbolFromNOTOnlyQuery(queryLine, onlyNOTPattern, "-");
        }

        return queryLine;
    }

    /**
     * If the pattern matches at least once, returns each match's group 1 followed by a space, in
     * order; two matches with groups "a" and "b" give "a b ". With no match, or only empty groups,
     * the input is returned unchanged. The pattern must define group 1.
     */
    private static String removeNOTSymbolFromNOTOnlyQuery(String queryStr, Pattern onlyNOTPattern, String strToRemove) {
        Matcher matcher = onlyNOTPattern.matcher(queryStr);
        String newQueryStr = "";

        if (matcher.find()) {
            // find(start) resets the matcher and searches from start, and each pass resumes at the
            // end of the previous match, so matches do not overlap.
            for (int start = 0; matcher.find(start); start = matcher.end()) {
                String matchedStr = matcher.group(1);

                newQueryStr = newQueryStr + matchedStr + " ";
            }
        }

        return (newQueryStr.length() > 0) ? newQueryStr : queryStr;
    }

    /**
     * Parses the two "yyyy-MM-dd HH:mm:ss" strings in the default time zone and searches the
     * "basic" index folders for that range.
     */
    public LuceneResult getSearchResultsinList(
        IndexBasedQuery indexSpecificQuery,
        String[] timeRange, String prevIndexName, int[] prevDocIdArr, 
        SearchCount requiredCountType, List viewFields, 
        ResultFormat resultFormatType, int pageLength, boolean isForwardSearch) 
    throws LogSearchException 
    {
        String timeFormat = "yyyy-MM-dd HH:mm:ss";
        long startTimeinMillis = getTimeInMillis(timeRange[0], timeFormat);
        long endTimeinMillis = getTimeInMillis(timeRange[1], timeFormat);

        return getSearchResultsinList(indexSpecificQuery, new long[]{startTimeinMillis, endTimeinMillis}, prevIndexName, prevDocIdArr, requiredCountType, viewFields, resultFormatType, pageLength, isForwardSearch);
    }

    /**
     * Same parsing as above, but searches the given folders and the default field list.
     */
    public LuceneResult getSearchResultsinList(IndexBasedQuery indexSpecificQuery, String[] timeRange, String[] actualDirToSearch, String prevIndexName, int[] prevDocIdArr, SearchCount requiredCountType, List viewFields, ResultFormat resultFormatType, int pageLength, boolean isForwardSearch) throws LogSearchException 
    {
        String timeFormat = "yyyy-MM-dd HH:mm:ss";
        long startTimeinMillis = getTimeInMillis(timeRange[0], timeFormat);
        long endTimeinMillis = getTimeInMillis(timeRange[1], timeFormat);

        return getSearchResultsinList(indexSpecificQuery, defFieldNames, new long[]{startTimeinMillis, endTimeinMillis}, actualDirToSearch, prevIndexName, prevDocIdArr, requiredCountType, viewFields, resultFormatType, pageLength, isForwardSearch);
    }

    /**
     * Converts the millisecond range to seconds to pick folders through getIndexDir with the
     * "basic" index type.
     */
    public LuceneResult getSearchResultsinList(
        IndexBasedQuery indexSpecificQuery,
        long[] timeRangeinMillis, String prevIndexName, int[] prevDocIdArr, 
        SearchCount requiredCountType, List viewFields, ResultFormat resultFormatType, 
        int pageLength, boolean isForwardSearch) throws LogSearchException {
        long startTimeinSec = timeRangeinMillis[0] / 1000;
        long endTimeinSec = timeRangeinMillis[1] / 1000;
        String[] actualDirToSearch = getIndexDir(startTimeinSec, endTimeinSec, "basic");
        
        return getSearchResultsinList(indexSpecificQuery, defFieldNames, timeRangeinMillis, actualDirToSearch, prevIndexName, prevDocIdArr, requiredCountType, viewFields, resultFormatType, pageLength, isForwardSearch);
    }

    /**
     * Search criteria read by the forward and reverse searches and by row building; must be set
     * before a search that finds folders.
     */
    private LuceneCriteria lCriteria = null;

    public void setLuceneCriteria(LuceneCriteria lCriteria) {
        this.lCriteria = lCriteria;
    }

    /**
     * QueryParser default operator for this instance, starting as AND.
     */
    private QueryParser.Operator parserOperator = QueryParser.AND_OPERATOR;

    public void setParserOperator(QueryParser.Operator parserOperator) {
        this.parserOperator = parserOperator;
    }

    /**
     * Set to the TIME range filter at the start of each search and exposed through
     * getConstructedQuery.
     */
    private Query constructedQuery = null;

    public Query getConstructedQuery() {
        return constructedQuery;
    }

    /**
     * Starts as "basic" and is replaced by the overload that takes indexType; later calls on this
     * instance keep the last value, which picks the base folder for extraction and reader lookup.
     */
    private String indexType = "basic";
    
    
    /**
     * Storing the type on the instance lets the eleven-argument search and the helpers it calls
     * use it without another parameter.
     */
    public LuceneResult getSearchResultsinList(
        IndexBasedQuery indexSpecificQuery, String[] defaultSearchFields,
        long[] timeRangeinMillis, String[] actualDirToSearch, String prevIndexName,
        int[] prevDocIdArr, SearchCount requiredCountType, List viewFields,
        ResultFormat resultFormatType, int pageLength, boolean isForwardSearch, String indexType) throws LogSearchException 
    {
       this.indexType = indexType;
       return getSearchResultsinList(indexSpecificQuery,defaultSearchFields,timeRangeinMillis,actualDirToSearch,prevIndexName,prevDocIdArr,requiredCountType,viewFields,resultFormatType,pageLength,isForwardSearch);
    }
    
    
    /**
     * Main paged search. Folders are derived from the time range when not supplied; with
     * prevIndexName the list is cut so the search resumes at the folder where the previous page
     * ended. Forward search walks folders from last to first from prevDocIdArr[1], reverse search
     * first to last from prevDocIdArr[0]. The elapsed time and any key-value field names collected
     * while building rows are stored on the result.
     */
    public LuceneResult getSearchResultsinList(IndexBasedQuery indexSpecificQuery, String[] defaultSearchFields, long[] timeRangeinMillis, String[] actualDirToSearch, String prevIndexName, int[] prevDocIdArr, SearchCount requiredCountType, List viewFields, ResultFormat resultFormatType, int pageLength, boolean isForwardSearch) throws LogSearchException {

        long searchStartTime = System.currentTimeMillis();

        if ((defaultSearchFields == null) || (defaultSearchFields.length == 0)) {
            defaultSearchFields = defFieldNames;
        }

        if (actualDirToSearch == null) {
            long startTimeinSec = timeRangeinMillis[0] / 1000;
            long endTimeinSec = timeRangeinMillis[1] / 1000;

            actualDirToSearch = getIndexDir(startTimeinSec, endTimeinSec, this.indexType);
        }

        // No folders for the range gives an empty LuceneResult rather than an error.
        if (actualDirToSearch.length == 0) {
            LOGGER.log(Level.INFO, "Index Directory is not exist for the time range {0} to {1}", timeRangeinMillis);
            return new LuceneResult();
        }

        LOGGER.log(Level.FINER, "Complete List of Dirs to Search is {0}", Arrays.asList(actualDirToSearch));

        String[] dirToSearch = actualDirToSearch;

        // Example: folders [a, b, c, d] with prevIndexName c (position 2). Forward keeps [a, b, c]
        // and, walking from the end, starts in c; reverse keeps [c, d] and starts in c.
        // binarySearch assumes the array is in natural string order; when the name is not found,
        // indexPos is negative and the full list is searched.
        if (prevIndexName != null) 
        {
            int indexPos = Arrays.binarySearch(actualDirToSearch, prevIndexName);

            LOGGER.log(Level.FINER, "Prev Search Index Dir Name is {0} && it's Position in DirToSearch is {1}", new Object[]{prevIndexName, indexPos});
            
            // A single folder, or one not found, keeps the whole list.
            if ((indexPos > -1) && (actualDirToSearch.length > 1)) 
            {
                if (isForwardSearch) {
                    dirToSearch = new String[indexPos + 1];
                    System.arraycopy(actualDirToSearch, 0, dirToSearch, 0, dirToSearch.length);
                } else {
                    dirToSearch = new String[actualDirToSearch.length - indexPos];
                    System.arraycopy(actualDirToSearch, indexPos, dirToSearch, 0, dirToSearch.length);
                }

                LOGGER.log(Level.FINER, "Focused List of Dirs to Search is {0}", Arrays.asList(dirToSearch));
            }
        }

        LOGGER.log(Level.INFO, "DIRS TO SEARCH :: {0}", Arrays.asList(dirToSearch));

        // Inclusive range on the zero-padded TIME terms; each search ANDs it with the per-index
        // query.
        Query filter = new TermRangeQuery("TIME", new BytesRef((getFormatedTime(timeRangeinMillis[0])).getBytes()), new BytesRef((getFormatedTime(timeRangeinMillis[1])).getBytes()), true, true);

        this.constructedQuery = filter;

        // With no previous page, element 0 is -1 for reverse search and element 1 is
        // Integer.MAX_VALUE for forward search; these are the values passed to the searchers and
        // collectors below.
        if (prevDocIdArr.length == 0) {
            prevDocIdArr = new int[]{-1, Integer.MAX_VALUE};
        }

        LOGGER.log(Level.FINER, "View Fields for ResultList ->{0}", viewFields);
        LOGGER.log(Level.INFO, "Searching for: {0}", indexSpecificQuery + " && Time Crit : " + filter.toString());

        LuceneResult luceneRes = null;

        if (isForwardSearch) {
            luceneRes = doForwardSearch(
                dirToSearch, indexSpecificQuery, filter, prevDocIdArr[1], requiredCountType,
                viewFields, resultFormatType, pageLength);
        } else {
            luceneRes = doReverseSearch(
                dirToSearch, indexSpecificQuery, filter, prevDocIdArr[0], viewFields,
                resultFormatType, pageLength);
        }

        // Measured from the start of this call, so folder selection and extraction are included.
        long totalSearchTime = System.currentTimeMillis() - searchStartTime;

        luceneRes.setSearchTimeInMillis(totalSearchTime);
        luceneRes.setSearchTimeInMillis(totalSearchTime);

        // Filled by addDataToResultObj and addKVPairFields while rows are built; the map keeps
        // growing across searches on this instance.
        if (allFieldNamesForKVP != null) {
            luceneRes.setAllFieldNamesForKVPair(allFieldNamesForKVP);
        }

        return luceneRes;
    }

    /**
     * Lazily created cache from log type to the view fields chosen for it; entries last for the
     * life of this instance.
     */
    private Map<String, List<String>> searchTimeLogTypeVsViewFields = null;

    /**
     * Returns the view columns configured for a log type, cached per type. Configured columns are
     * used as they are. Otherwise, when fields are being highlighted, each highlighted field
     * indexed for that type is appended once, keeping order. Example: columns [TIME, MESSAGE],
     * highlighted {MESSAGE, USER}, USER indexed, gives [TIME, MESSAGE, USER]. A type with no
     * column entry gets an empty list, which is not cached.
     */
    private List getViewFieldsForLogType(String logType, Set<String> highlightFields) {
        List viewFields = null;

        // A cache hit returns the fields computed on the first call for this type, even if
        // highlightFields differs now.
        if ((searchTimeLogTypeVsViewFields != null) && (viewFields = (List)searchTimeLogTypeVsViewFields.get(logType)) != null) {
            return viewFields;
        }

        List l = null;

        if ((lCriteria != null) && !lCriteria.getViewColumns().isEmpty()) {
            l = (List) lCriteria.getViewColumns().get(logType);

            if (l != null) {
                if (lCriteria.isViewColumnsConfigured()) {
                    viewFields = l;
                }
                /* If not created from viewColumns, then add that criteria field to viewFields.
                 * Used LinkedHashSet, a Set which will maintain the order as well to add the field without duplicating
                 */
                else if (!highlightFields.isEmpty()) {
                    List<String> indexedFields = (List) LogIndexingAPI.getInstance().getFieldNameMap().get(logType);
                    // LinkedHashSet keeps the configured order while dropping fields already
                    // present.
                    LinkedHashSet set = new LinkedHashSet(l);

                    // Check whether the indexed fields contain all the criteria fields. if so, then simply add all the criteria fields.
                    if (indexedFields.containsAll(highlightFields)) {
                        // All highlighted fields are indexed for this type, so they are added
                        // without per-field checks.
                        set.addAll(highlightFields);
                    } else {
                        for (String criteriaField : highlightFields) {
                            if (indexedFields.contains(criteriaField)) {
                                set.add(criteriaField);
                            }
                        }
                    }

                    // Copied into a new list so the cached value is not the criteria's own list.
                    viewFields = new ArrayList(set);
                } else {
                    viewFields = l;
                }

                if (searchTimeLogTypeVsViewFields == null) {
                    searchTimeLogTypeVsViewFields = new HashMap();
                }

                // Only types that have a column entry are cached.
                searchTimeLogTypeVsViewFields.put(logType, viewFields);
            }
        }

        // Never returns null; an empty list sends addDataToResultObj down the all-stored-fields
        // path.
        return (viewFields != null) ? viewFields : Collections.EMPTY_LIST;
    }

    /**
     * Counts documents matching both queries with TotalHitCountCollector, which counts hits
     * without collecting them. Any exception is printed and the count stays 0.
     */
    private static int getExactCountForSearcher(IndexSearcher searcher, Query booQuery, Query rangeQuery)
    {
       int totalMatchedDocs = 0;

       try 
       {
            TotalHitCountCollector collector = new TotalHitCountCollector();
            BooleanQuery.Builder builder = new BooleanQuery.Builder();

            // Both clauses are MUST, so only documents inside the time range that also match the
            // per-index query are counted.
            builder.add(rangeQuery,BooleanClause.Occur.MUST);
            builder.add(booQuery,BooleanClause.Occur.MUST);
            Query combinedQuery = builder.build();


            searcher.search(combinedQuery, collector);
            totalMatchedDocs = collector.getTotalHits();
       } catch (Exception e) {
           e.printStackTrace();
       }
       LOGGER.log(Level.FINER, "Exact Count got : {0}", totalMatchedDocs);
       return totalMatchedDocs;
    }

    // Walks up to six levels of causes looking for a missing, corrupt or incompatible index
    public static boolean isIndexIntegrityException(Throwable t) {
        int depth = 0;

        // The throwable itself is the first of the six checked, so at most five causes below it
        // are examined.
        for (; t != null && depth < 6; t = t.getCause(), depth++) {
            String className = t.getClass().getName();

            // Matching on the class name string catches these Lucene exceptions whether they are
            // thrown directly or wrapped.
            if (className.contains("IndexNotFoundException") || className.contains("CorruptIndexException")
                    || className.contains("IndexFormatTooOldException")
                    || className.contains("IndexFormatTooNewException")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills one page walking folders from the last element down to the first, expanding archives
     * into warm. Only the first folder opened resumes from prevEndDocNo; after it the start
     * becomes Integer.MAX_VALUE. pageLength shrinks by each folder's hits, and the loop stops once
     * it is no longer positive, unless EXACT counting keeps it going. With APPROX, the folders not
     * yet visited are counted through getApproxMatches. With pageLength <= 0 at entry, no rows are
     * built: EXACT sums per-folder counts and any other type stops at the first folder opened.
     */
    private LuceneResult doForwardSearch(String[] dirToSearch,
        IndexBasedQuery indexSpecificQuery, Query rangeQuery,
        int prevEndDocNo, SearchCount requiredCountType, List viewFields,
        ResultFormat resultFormatType, int pageLength) 
    {
        IndexSearcher searcher = null;
        LuceneResult luceneRes = new LuceneResult();
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        // docId holds each document number read from the collector.
        int docLength = 0, docId;
        // long so the sum of counts over many folders does not overflow int.
        long totalMatchedDocs = 0;
        
        // Starts at the last folder; after the loop, i tells APPROX counting how many folders were
        // not visited.
        int i = dirToSearch.length - 1;

        Highlighter highlighter = null;

        // The identity comparison with EMPTY_SET below marks highlightFields as not yet computed.
        Set highlightFields = Collections.EMPTY_SET;
        Query booQuery = null;

        for (; i >= 0; i--) 
        {
            String dir = null;

            try 
            {
                dir = dirToSearch[i];
                LOGGER.log(Level.INFO, "Dir to search : {0}", dir);

                // The archive is replaced by its folder in warm, which is also the name released
                // in the finally block.
                if (dir.endsWith(".gz")) {
                    dir = extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), dirToSearch[i]);
                    LOGGER.log(Level.INFO, "Dir after unzip : {0}", dir);
                } else if (dir.endsWith(".zip")) {
                    LOGGER.log(Level.INFO, "Have detected a zip instead of a .gz, processing : {0}", dir);

                    File fileObject = new File(dir);
                    String zipIndexName = fileObject.getName();
                    String dirWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);

                    extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                    dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                }

                // The last argument is the inverse of the ascending flag; reverse search passes
                // the flag itself.
                searcher = readerHandler.getMEIndexSearcher(dir, indexType, prevEndDocNo, !lCriteria.isSearchOnDocIdASC());

                if (searcher == null) 
                {
                   continue;
                }

                booQuery = indexSpecificQuery.getQueryObjForIndex(searcher.getIndexReader());
                int hitsLength;
                
                // A page length of zero or less asks for counts only.
                if (pageLength <= 0) 
                {
                    if (requiredCountType == SearchCount.EXACT) 
                    {
                        int count = getExactCountForSearcher(searcher, booQuery, rangeQuery);

                        totalMatchedDocs = totalMatchedDocs + count;
                        LOGGER.log(Level.INFO, "{0} Matches in {1}", new Object[]{count, dir});
                    } else {
                        // Not EXACT: the loop ends here and, for APPROX, this folder and all
                        // before it are counted by getApproxMatches.
                        break;
                    }
                } else {
                    // Starts one below prevEndDocNo, with the inverse ascending flag, and keeps at
                    // most pageLength documents.
                    MEFastSearchCollector sCol = new MEFastSearchCollector(prevEndDocNo - 1, pageLength, !lCriteria.isSearchOnDocIdASC());
                    
                    BooleanQuery.Builder builder = new BooleanQuery.Builder();

                    builder.add(rangeQuery,BooleanClause.Occur.MUST);
                    builder.add(booQuery,BooleanClause.Occur.MUST);
                    Query combinedQuery = builder.build();

                    searcher.search(combinedQuery, sCol);

                    // Only the folder where the previous page ended resumes mid-index; later
                    // folders are searched from their top.
                    prevEndDocNo = Integer.MAX_VALUE;
                    hitsLength = sCol.getCurrentlyMatchedDocCount();

                    LOGGER.log(Level.FINER, "{0} results got in {1} for the query {2}", new Object[]{hitsLength, dir, booQuery});

                    if (hitsLength != 0) 
                    {
                        // The total uses the collector's absolute count, not hitsLength, which is
                        // capped by the page size.
                        totalMatchedDocs += sCol.getAbsoluteCount();
                        LOGGER.log(Level.INFO, "{0} Matches in {1}", new Object[]{sCol.getAbsoluteCount(), dir});

                        // Later folders only need to fill what is left of the page.
                        pageLength = pageLength - hitsLength;

                        Object[] docIdArrInAscending = sCol.getDocIdArr();//returning sorted in ASC manner.

                        // Sorting in descending order as per user's criteria
                        if (lCriteria.isSearchOnDocIdASC()) {
                            // Sorts into descending doc id order: it returns -1 when o1 is larger,
                            // so [3, 7, 5] becomes [7, 5, 3]. The row loop reads from the last
                            // index down, so rows then come out in ascending doc id order.
                            Arrays.sort(docIdArrInAscending, new Comparator() {
                                  @Override
                                  public int compare(Object o1, Object o2) {
                                        int val1 = (Integer) o1;
                                        int val2 = (Integer) o2;
                                        int returnVal = 0;

                                        if (val2 < val1) 
                                        {
                                              returnVal = -1;
                                        } else if (val2 > val1) {
                                              returnVal = 1;
                                        }
                                       return returnVal;
                                  }
                            });
                        }

                        // Each folder with hits overwrites these, so they describe the last folder
                        // with hits, like setPrevIndexDirName.
                        luceneRes.setPrevEndDocNo(sCol.getFirstDocPointer());
                        luceneRes.setPrevStartDocNo(sCol.getLastDocPointer());

                        luceneRes.setPrevIndexDirName(dir);
                        docLength = docLength + hitsLength;

                        // The highlighter is rebuilt per folder because booQuery is rebuilt per
                        // index reader; the field set is computed once per call.
                        if ((lCriteria != null) && lCriteria.isHighlightResults()) 
                        {
                            highlighter = getNewHighlighter(booQuery);

                            if (highlightFields == Collections.EMPTY_SET) 
                            {
                                highlightFields = getHighlightingFieldSet(booQuery);
                            }
                        }

                        Query rewrittenQuery = booQuery;

                        // Set by getHighlightingFieldSet when term visiting failed; the query is
                        // then rewritten against this searcher and the field set is recomputed
                        // from the rewritten form. The flag stays set for later calls on this
                        // instance.
                        if (hasQuerytobeReWriten) {
                            try {
                                rewrittenQuery = (Query)searcher.rewrite(booQuery);
                            } catch (Exception e) {
                                 e.printStackTrace();
                            }

                            highlightFields = getHighlightingFieldSet(rewrittenQuery);
                        }

                        LOGGER.log(Level.INFO, "rewrittenQuery = {0}", rewrittenQuery);

                        // k runs downward, so the first row added is the document at the end of
                        // the sorted array.
                        for (int k = (hitsLength - 1); k >= 0; k--) 
                        {
                            docId = ((Integer) docIdArrInAscending[k]);

                            // A row number n selects a single row: k == hitsLength - n is the n-th
                            // document read. With 10 hits and n = 3, k = 7 is used and the loop
                            // breaks. Only the inner loop ends; the folder loop goes on while
                            // pageLength stays positive.
                            if ((lCriteria != null) && (lCriteria.getResultRowNumber() > -1)) 
                            {
                                if (k == (hitsLength - lCriteria.getResultRowNumber())) 
                                {
                                    addDataToResultObj(luceneRes, viewFields,
                                          resultFormatType, searcher.doc(docId),
                                          highlighter, rewrittenQuery, highlightFields);

                                    if (lCriteria.isIndexDocIdsReq()) {
                                        luceneRes.addResultDocIdIntoList(docId);
                                    }

                                    break;
                                }
                            } else {
                                // A document that fails to load or format is printed and skipped,
                                // and the rest of the page is still built.
                                try {
                                    addDataToResultObj(luceneRes, viewFields,
                                        resultFormatType, searcher.doc(docId),
                                        highlighter, rewrittenQuery, highlightFields);

                                    if (lCriteria.isIndexDocIdsReq()) {
                                        luceneRes.addResultDocIdIntoList(docId);
                                    }
                                } catch (Exception e) {
                                     e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                   e.printStackTrace();
                   // Missing, corrupt or version-incompatible indexes end the whole search as a
                   // RuntimeException; any other error skips this folder. The finally block
                   // releases the searcher in both cases.
                   if (isIndexIntegrityException(e)) {
                       throw new RuntimeException(e);
                   }
            } finally {
                try {
                    if (searcher != null) {
                      readerHandler.closeSearcher(dir);
                      searcher = null;
                    }
                } catch (Exception e) {
                     e.printStackTrace();
                }
            }

            // EXACT needs every folder counted, and an unfilled page needs more folders.
            if ((requiredCountType == SearchCount.EXACT) || (pageLength > 0)) 
            {
                continue;
            }

            // The current dir is already counted, so it is left out of the remaining dirs
            i--;
            break;
        }

       // i + 1 folders, indexes 0 to i, have not been visited because the walk goes from the end
       // of the array down.
       if ((requiredCountType == SearchCount.APPROX) && (i >= 0)) 
        {
            LOGGER.log(Level.INFO, "TotalMatches Before Approx. count :: {0}  & remaining dirs ::{1}", new Object[]{totalMatchedDocs, i + 1});

            String[] remainingDirArr = new String[i + 1];

            // The leading part of dirToSearch is exactly the set of unvisited folders.
            System.arraycopy(dirToSearch, 0, remainingDirArr, 0, remainingDirArr.length);

            try {
                 // On failure the total keeps only what was counted so far.
                 totalMatchedDocs = getApproxMatches(remainingDirArr, booQuery, rangeQuery, totalMatchedDocs);
               } catch (Exception e) {
                 e.printStackTrace();
            }
        }

        // With SearchCount.NO the total is left unset on the result.
        if (requiredCountType != SearchCount.NO) 
        {
            LOGGER.log(Level.INFO, " Total Matching Docs Got :: {0}", totalMatchedDocs);
            luceneRes.setTotalMatches(totalMatchedDocs);
        }
        return luceneRes;
    }

    /**
     * Becomes true when a query cannot be visited for its terms; it then stays true for this
     * instance.
     */
    private boolean hasQuerytobeReWriten = false;

    /**
     * Collects the field names of the terms a query reports to a QueryVisitor; for MESSAGE:error
     * AND USER:bob it returns {MESSAGE, USER}. An UnsupportedOperationException sets
     * hasQuerytobeReWriten so the search rewrites the query and calls this again.
     */
    private HashSet getHighlightingFieldSet(Query booQuery)
    {
      HashSet highlightFields = new HashSet();
      Set<Term> extractedTrms = new HashSet();

      try 
      {
            booQuery.visit(new QueryVisitor() {
                 public void consumeTerms(Query query, Term... terms) {
                     for (Term term : terms) {
                         extractedTrms.add(term);
                     }
                 }
            });
      } catch (UnsupportedOperationException ee) {
           hasQuerytobeReWriten = true;
           LOGGER.log(Level.FINER, "Got UnsupportedOperation while doing booleanQuery.extractTerms");
      }

      LOGGER.log(Level.FINER, "terms got from Query.extractTerms : {0}", extractedTrms);

      // Only field names are kept; the term texts are used later by the highlighter itself.
      for (Term t : extractedTrms)
          highlightFields.add(t.field());

      return highlightFields;
    }

    /**
     * Log type name to the union of field names seen in key-value documents, built up across rows
     * and folders of this instance and attached to the result at the end of a search.
     */
    private HashMap<String, HashSet<String>> allFieldNamesForKVP = null;

    /**
     * Turns one document into a row in the requested format and adds it to luceneRes. LIST_OF_MAP
     * escapes, highlights and resolves alias fields into a field-to-value map, then formats time,
     * severity and message. LIST_OF_LIST and JSON take values in view field order, using at most
     * two aliases when a field is absent. Any other format stores the raw Document.
     */
    private void addDataToResultObj(
        LuceneResult luceneRes, List viewFields,
        ResultFormat resultFormatType, Document doc,
        Highlighter highlighter, Query query,
        Set<String> highlightFields) 
    {
        LOGGER.log(Level.FINER, "Fields to be highlighted = {0}", highlightFields);

        HashMap<String, List<String>> aliasFieldNameMap = LogIndexingAPI.getInstance().getAliasFieldNamesMap();
        
        LOGGER.log(Level.FINER, "aliasFieldNameMap = {0}", aliasFieldNameMap);
        
        // The first row's view fields become the criteria's selected fields when none were set;
        // doSearch later uses them to place values in rows.
        if (lCriteria.getSelectedFields().isEmpty()) 
        {
            lCriteria.setSelectedFields(viewFields);
        }

        // Message aliases are looked up once per row for the list format's message fallback.
        List<String> msgAliasFields = aliasFieldNameMap.get("MESSAGE");
        
        if (resultFormatType == ResultFormat.LIST_OF_MAP) 
        {
            // Captured before viewFields is replaced by the log type's columns below.
            boolean noSelectFields = viewFields.isEmpty();
            LinkedHashMap<String, String> fieldValueMap = new LinkedHashMap<String, String>();

            // The log type is taken from the first listed field present on the document and
            // lower-cased, so the column cache is keyed case-insensitively.
            if (viewFields.isEmpty()) // Find the log type of the document and use its view fields
            {
                String logType = null;
                String[] logTypeFieldNames = !LogIndexingAPI.getInstance().shdSearchInFWAIndex()
                    ? LogIndexingAPI.getInstance().getLogTypeFieldNames() : FWA_LOG_TYPES;

                LOGGER.log(Level.FINER, "logTypeFieldNames --> {0}", logTypeFieldNames);

                for (String typeVal : logTypeFieldNames) {
                    logType = doc.get(typeVal);

                    if (logType != null) {
                        logType = logType.toLowerCase();

                        break;
                    }
                }

                viewFields = getViewFieldsForLogType(logType, highlightFields);
                LOGGER.log(Level.FINER, "FINAL LOGTYPE GOT : {0} & the View Fields : {1}", new Object[]{logType, viewFields});
            }

            Set excludeFields = lCriteria.getExcludeFields();

            String logType = null;
            String message = null;

            // Still empty after the log type lookup, so every stored field is shown.
            if (viewFields.isEmpty()) 
            {
                boolean isKVPair = false;
                List<IndexableField> fieldObjList = doc.getFields();
                
                for (IndexableField fld : fieldObjList) {
                    String fieldName = fld.name();

                    if (excludeFields.contains(fieldName)) {
                        continue;
                    }

                    if ("KVPAIR".equals(fieldName)) {
                        isKVPair = true;

                        continue;
                    }

                    String val = fld.stringValue();

                    // Both a missing value and the stored text "null" are left out of the row.
                    if (("null".equals(val)) || (val == null)) {
                        continue;
                    }

                    // Escaping comes before highlighting, so the only markup left in the value is
                    // the highlighter's own tags.
                    val = val.replaceAll("<", "&lt;").replaceAll(">", "&gt;");

                    if (!EXCL_HIGHLIGHT_FIELDS.contains(fieldName) && highlightFields.contains(fieldName)) {
                        val = getHighLightedStr(highlighter, query, fieldName, val, false);
                    }

                    fieldValueMap.put(fieldName, val);
                }

                HashSet kvpFields = null;

                // A key-value document records the field names it showed so later views of the
                // same type can list every column seen.
                if (isKVPair) 
                {
                    if (allFieldNamesForKVP == null) 
                    {
                        allFieldNamesForKVP = new HashMap();
                    }

                    kvpFields = new HashSet();
                    kvpFields.addAll(fieldValueMap.keySet());
                }

                // Alias values are written after the raw fields, so an alias name that is also a
                // stored field ends up with the alias value.
                putAliasFieldDetailsIntoMap(fieldValueMap, doc, highlighter, query, highlightFields);

                if (isKVPair) 
                {
                    kvpFields.addAll(aliasFieldNameMap.keySet());

                    // LOGTYPE is preferred unless it is missing or "-"; HOSTTYPE is the fallback
                    // name for the record.
                    String logTypeName = (fieldValueMap.containsKey("LOGTYPE") && !"-".equals(fieldValueMap.get("LOGTYPE")))
                                                            ? fieldValueMap.get("LOGTYPE") : fieldValueMap.get("HOSTTYPE");

                    if (logTypeName != null) 
                    {
                        if (allFieldNamesForKVP.containsKey(logTypeName)) 
                        {
                            kvpFields.addAll(allFieldNamesForKVP.get(logTypeName));
                        }

                        // FORMATID is an internal identifier and is not listed as a column.
                        kvpFields.remove("FORMATID");
                        allFieldNamesForKVP.put(logTypeName, kvpFields);
                    }

                    LOGGER.log(Level.FINER, "KVPAIR FIELDS for FormatName :: {0} is :: {1} & the allFieldNamesForKVP MAP --> {2}", new Object[]{logTypeName, kvpFields, allFieldNamesForKVP});
                }

                // Adding this for showing search type
                fieldValueMap.put("Search Type", "Basic");
            } else {
                // Columns are filled in view field order; plain fields that are absent get "-".
                for (int i = 0; i < viewFields.size(); i++) {
                    String fieldName = (String) viewFields.get(i);

                    if (excludeFields.contains(fieldName)) {
                      continue;
                    }

                    if (aliasFieldNameMap.containsKey(fieldName)) 
                    {
                        String value = putAliasFieldDetailsIntoMap(fieldValueMap, fieldName, aliasFieldNameMap.get(fieldName), doc, highlighter, query, highlightFields);

                        // LOGTYPE and MESSAGE values are kept for formatMsg; value is the first
                        // unhighlighted alias value.
                        logType = ("LOGTYPE".equals(fieldName)) ? value : logType;
                        message = ("MESSAGE".equals(fieldName)) ? fieldValueMap.get("MESSAGE") : message;
                    } else {
                        String val = (String) doc.get(fieldName);

                        if (val == null) {
                            val = "-";
                            fieldValueMap.put(fieldName, val);
                        } else {
                            val = val.replaceAll("<", "&lt;").replaceAll(">", "&gt;");

                            if (!EXCL_HIGHLIGHT_FIELDS.contains(fieldName) && highlightFields.contains(fieldName)) 
                            {
                                val = getHighLightedStr(highlighter, query, fieldName, val, false);
                            }
                            fieldValueMap.put(fieldName, val);
                        }
                    }
                }

                // A stored KVPAIR of "1" marks a key-value document even when columns are
                // configured.
                if ("1".equals(doc.get("KVPAIR"))) 
                {
                    addKVPairFields(doc, aliasFieldNameMap);
                }
            }

            formatTime(fieldValueMap); // Time & sev formatiing required of fields are configured or columns not configured
            formatSeverity(doc, fieldValueMap, viewFields, highlighter, query);
            // Acts only when both the message and the log type were found among the view fields in
            // this row.
            formatMsg(fieldValueMap, message, logType);

            // Rows with no configured columns, or already marked, are labelled Basic; batch
            // criteria override that label.
            if (noSelectFields || (fieldValueMap.get("Search Type") != null)) {
               fieldValueMap.put("Search Type", "Basic");
            }

            if (lCriteria.isBatch) {
               fieldValueMap.put("Search Type", "Batch");
            }
            luceneRes.addMapDataToList(fieldValueMap);

            // The group-by value is collected only when the row has that field.
            if (lCriteria.isGroupBy() && fieldValueMap.containsKey(lCriteria.getGroupByField())) {
                luceneRes.addGroupbyFieldData(fieldValueMap.get(lCriteria.getGroupByField()));
            }

            LOGGER.log(Level.FINER, "Final Search Result Map = {0}", fieldValueMap);
       } 
       else if (resultFormatType == ResultFormat.LIST_OF_LIST) 
       {
            List<String> valueList = new ArrayList();
            // -1 when not grouping, or when the group-by field is not a view field.
            int indexOfGroupByField = lCriteria.isGroupBy() ? viewFields.indexOf(lCriteria.getGroupByField()) : -1;

            if (viewFields.size() > 0) {
               for (int i = 0; i < viewFields.size(); i++)
               {
                   String fieldName = (String) viewFields.get(i);
                   String val = (String) doc.get(fieldName);
                   if (val == null) 
                   {
                       if (aliasFieldNameMap.containsKey(fieldName)) 
                       {
                           List<String> aliasFields = (List) aliasFieldNameMap.get(fieldName);

                           // The first alias is tried, then the second, so an alias entry used
                           // here needs at least two names once the first is absent.
                           val = (String) doc.get(aliasFields.get(0));
                           if (val == null) {
                               val = (String) doc.get(aliasFields.get(1));
                           }
                       }
                   }

                   if (val == null) {
                       val = "-";
                   }

                   valueList.add(val);
                }
            }

            // A MESSAGE column holding "-" is refilled from the message aliases before formatting.
            setMessageValue(doc, valueList, msgAliasFields, viewFields);
            // Time is formatted before severity; both keep the column positions of viewFields.
            formatTime((List) valueList, viewFields);
            formatSeverity(doc, (List) valueList, viewFields);

            luceneRes.addListDataToList(valueList);

            // The group-by value is read by column index after formatting.
            if (indexOfGroupByField != -1) {
                luceneRes.addGroupbyFieldData((String) valueList.get(indexOfGroupByField));
            }
        } else if (resultFormatType == ResultFormat.JSON) {
            JSONObject result = new JSONObject();

            if (viewFields.size() > 0) {
                for (int i = 0; i < viewFields.size(); i++) {
                    String fieldName = (String) viewFields.get(i);
                    String val = (String) doc.get(fieldName);

                    if (val == null) {
                        if (aliasFieldNameMap.containsKey(fieldName)) {
                            List<String> aliasFields = (List) aliasFieldNameMap.get(fieldName);
                            val = (String) doc.get(aliasFields.get(0));

                            if (val == null) {
                                val = (String) doc.get(aliasFields.get(1));
                            }
                        }
                    }
                    if (val == null) {
                        val = "-";
                    }
                    try {
                        result.put(fieldName, val);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (viewFields.contains("TIME")) {
                try {
                    // TIME holds epoch milliseconds as text and is replaced by the display format.
                    String timeValue = formatTimeValue(new Date(Long.parseLong(result.getString("TIME"))));

                    result.put("TIME", timeValue);
                } catch (Exception ex) {
                    Logger.getLogger(SearchData.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // SEVERITY is mapped to a name without the PRI fallback used by the map format.
            if (viewFields.contains("SEVERITY")) {
                try {
                    String sevValue = getformatedSeverity(doc, result.getString("SEVERITY"), false);

                    result.put("SEVERITY", sevValue);
                } catch (JSONException ex) {
                    Logger.getLogger(SearchData.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            luceneRes.addJSONDataToList(result);

            if (lCriteria.isGroupBy()) {
               luceneRes.addGroupbyFieldData(result.optString(lCriteria.getGroupByField()));
            }
        } else {
                // Formats other than map, list and JSON get the Lucene Document itself.
                luceneRes.addDocument(doc);
        }
    }

    /**
     * Records the field names of a key-value document under its log type name. The name comes from
     * FORMATID through the criteria's format map; without a FORMATID or a mapping nothing is
     * stored. Excluded fields, FORMATID and KVPAIR are removed, and alias names are added, so each
     * type's set is the union over all its documents seen.
     */
    private void addKVPairFields(Document doc, HashMap<String, List<String>> aliasFieldNameMap) 
    {
        if (allFieldNamesForKVP == null) 
        {
           allFieldNamesForKVP = new HashMap();
        }

        HashSet kvpFields = new HashSet();
        List<IndexableField> fieldObjList = doc.getFields();

        for (IndexableField fld : fieldObjList) {
              kvpFields.add(fld.name());
        }

        Set excludeFields = lCriteria.getExcludeFields();
        // Excluded fields are removed before alias names are added, so an alias name stays even if
        // it is excluded.
        kvpFields.removeAll(excludeFields);
        kvpFields.addAll(aliasFieldNameMap.keySet());

        // FORMATID must be numeric here; the map is keyed by Long.
        String logTypeName = (doc.get("FORMATID") != null) ? (String) lCriteria.getFormatIdVsTypeNameMap()
                    .get(Long.valueOf(Long.parseLong(doc.get("FORMATID")))) : null;

        if (logTypeName != null) {
            if (allFieldNamesForKVP.containsKey(logTypeName)) {
                kvpFields.addAll((Set) allFieldNamesForKVP.get(logTypeName));
            }

            kvpFields.remove("FORMATID");
            kvpFields.remove("KVPAIR");
            allFieldNamesForKVP.put(logTypeName, kvpFields);
        }

        LOGGER.log(Level.FINER, "KVPAIR FIELDS for FormatName :: {0} is :: {1} & the allFieldNamesForKVP MAP --> {2}", new Object[]{logTypeName, kvpFields, allFieldNamesForKVP});
    }
    

    /**
     * Fills every alias field of the document into the map, in the key order of the alias map.
     */
    private void putAliasFieldDetailsIntoMap(HashMap fieldValueMap, Document doc, Highlighter highlighter, Query query, Set highlightFields) {
        HashMap<String, List<String>> aliasFieldNameMap = LogIndexingAPI.getInstance().getAliasFieldNamesMap();
        List<String> keys = new ArrayList(aliasFieldNameMap.keySet());

        for (int i = 0; i < keys.size(); i++) {
             String reqFieldName = (String) keys.get(i);
             List aliasFields = (List) aliasFieldNameMap.get(reqFieldName);

             putAliasFieldDetailsIntoMap(fieldValueMap, reqFieldName, aliasFields, doc, highlighter, query, highlightFields);
        }
    }

    /**
     * Writes "-" for reqFieldName, then tries its aliases in order. A FORMATID alias is mapped to
     * a type name through the criteria map and the search goes on; the first other alias with a
     * value is escaped, highlighted if its field is being highlighted, stored and returned
     * unhighlighted. Example: aliases [FORMATID, HOSTTYPE], FORMATID 5 mapped to "syslog",
     * HOSTTYPE "linux" stores and returns "linux". Null when no non-FORMATID alias has a value.
     */
    private String putAliasFieldDetailsIntoMap(HashMap fieldValueMap, String reqFieldName, List<String> aliasFields, Document doc, Highlighter highlighter, Query query, Set highlightFields) 
    {
        Map<Long, String> formatIdVsTypeName = null;

        if (lCriteria != null) {
            formatIdVsTypeName = lCriteria.getFormatIdVsTypeNameMap();
        }

        // The placeholder keeps the column present when no alias has a value.
        fieldValueMap.put(reqFieldName, "-");

        for (int i = 0; i < aliasFields.size(); i++) 
        {
             String fieldName = (String) aliasFields.get(i);
             String val = (String) doc.get(fieldName);

             if (val != null) {
                 if ("FORMATID".equals(fieldName) && (formatIdVsTypeName != null)) 
                 {
                     try
                     {
                         // A FORMATID with no mapping leaves the current value in place.
                         String tmp = (String) formatIdVsTypeName.get(Long.valueOf(Long.parseLong(val)));
                         if (tmp != null) 
                         {
                             fieldValueMap.put(reqFieldName, tmp);
                         }
                     }catch (Exception e) {
                         // A non-numeric FORMATID is shown as stored.
                         fieldValueMap.put(reqFieldName, val);
                         e.printStackTrace();
                      }
                } else {
                       val = val.replaceAll("<", "&lt;").replaceAll(">", "&gt;");

                       if (highlightFields.contains(fieldName)) 
                       {
                           fieldValueMap.put(reqFieldName, getHighLightedStr(highlighter, query, fieldName, val, false));
                       } else {
                          fieldValueMap.put(reqFieldName, val);
                       }

                    // Returns the escaped value before highlighting, so callers comparing it, such
                    // as the log type check, see plain text.
                    return val;
                }
            }
        }

          return null;
         }

         /**
          * In list rows, replaces a MESSAGE column equal to "-" with the first message alias found
          * on the document.
          */
         private void setMessageValue(Document doc, List valueList, List<String> msgAliasFields, List viewFields) 
         {
           int msgIndex = viewFields.indexOf("MESSAGE");

           if (msgIndex > -1) {
               String msg = (String) valueList.get(msgIndex);

               // A single "-" is the placeholder written for absent fields, so only those cells
               // are refilled.
               if (viewFields.isEmpty() || ((viewFields.contains("MESSAGE")) && (msg.length() == 1) && (msg.charAt(0) == '-'))) {
                    msg = retrieveMessageFieldFromDoc(doc, msgAliasFields);
                    valueList.set(msgIndex, msg);
            }
        }
    }

    /**
     * Looks up the message without highlighting.
     */
    private String retrieveMessageFieldFromDoc(Document doc, List<String> msgAliasFields) {
        return retrieveMessageFieldFromDoc(doc, msgAliasFields, null, null);
    }

    /**
     * Returns the first message alias that has a value, highlighted when both a highlighter and a
     * query are given, or "-" when none has one.
     */
    private String retrieveMessageFieldFromDoc(Document doc, List<String> msgAliasFields, Highlighter highlighter, Query query) 
    {
       String msg = null;

       for (String msgAlias : msgAliasFields) 
       {
          if ((msg = doc.get(msgAlias)) == null) {
              continue;
          }
          if ((highlighter != null) && (query != null)) {
              msg = getHighLightedStr(highlighter, query, msgAlias, msg, false);
          }

          break;
       }

      return (msg == null) ? "-" : msg;
    }

    /**
     * Fills one page walking folders from first to last, expanding archives into warm. Only the
     * first folder opened resumes from prevStartDocNo, after which the start becomes -1.
     * pageLength shrinks by each folder's hits and the walk stops once it is no longer positive.
     * Unlike the forward search, no total match count is set on the result.
     */
    private LuceneResult doReverseSearch(
        String[] dirToSearch, IndexBasedQuery indexSpecificQuery,
        Query rangeQuery, int prevStartDocNo, List viewFields,
        ResultFormat resultFormatType, int pageLength) 
    {
        IndexSearcher searcher = null;
        LuceneResult luceneRes = new LuceneResult();
        IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
        int docLength = 0, docId, totalMatchedDocs = 0;

        Highlighter highlighter = null;
        Set highlightFields = new HashSet();
        Query booQuery = null;

        for (int i = 0; i < dirToSearch.length; i++) 
        {
            String dir = null;

            try {
                dir = dirToSearch[i];
                LOGGER.log(Level.FINE, "Dir to search : {0}", dir);

                if (dir.endsWith(".gz")) {
                    dir = extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), dirToSearch[i]);
                    LOGGER.log(Level.FINE, "Dir after unzip : {0}", dir);
                } else {
                       if (dir.endsWith(".zip")) {
                          LOGGER.log(Level.FINE, "Have detected a zip instead of a .gz, processing : {0}", dir);

                          File fileObject = new File(dir);
                          String zipIndexName = fileObject.getName();
                          String dirWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);

                          extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn);
                          dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
                       } else {
                            String indexDirToLook = new File(dir).getParent();
                       }
                    }

                    // The ascending flag is passed as is, the inverse of the forward search.
                    searcher = readerHandler.getMEIndexSearcher(dir, indexType, prevStartDocNo, lCriteria.isSearchOnDocIdASC());

                    // A continue inside the try still runs the finally block; with a null searcher
                    // there is nothing to release.
                    if (searcher == null) {
                                this.LOGGER.log(Level.FINER, "searcher from indexReaderHandler is null, continuing");
                                continue;
                    } else {
               booQuery = indexSpecificQuery.getQueryObjForIndex(searcher.getIndexReader());
               // Starts one above prevStartDocNo, the opposite direction from the forward search's
               // prevEndDocNo - 1.
               MEFastSearchCollector sCol = new MEFastSearchCollector(prevStartDocNo+1, pageLength, lCriteria.isSearchOnDocIdASC());

               BooleanQuery.Builder builder = new BooleanQuery.Builder();

               builder.add(rangeQuery, BooleanClause.Occur.MUST);
               builder.add(booQuery, BooleanClause.Occur.MUST);
               searcher.search(builder.build(), sCol);

               // Later folders are searched from their start.
               prevStartDocNo = -1;

               int hitsLength = sCol.getCurrentlyMatchedDocCount();
               LOGGER.log(Level.INFO, "{0} Matching in {1}", new Object[]{hitsLength, dir});

               // Folders without hits leave the page length and the paging pointers unchanged.
               if (hitsLength == 0) {
                               continue;
               }

               totalMatchedDocs += hitsLength;
               Object[] docIdArrInAscending = sCol.getDocIdArr();

               pageLength = pageLength - hitsLength;

               // Same descending sort as the forward search, so rows come out ascending when read
               // from the end.
               if (lCriteria.isSearchOnDocIdASC()) {
                               Arrays.sort(docIdArrInAscending, new Comparator() {
                                       @Override
                                       public int compare(Object o1, Object o2) {
                                       int val1 = ((Integer) o1).intValue();
                                       int val2 = ((Integer) o2).intValue();
                                       int returnVal = 0;

                                               if (val2 < val1) {
                                                               returnVal = -1;
                                               } else {
                                                                       if (val2 > val1) {
                                                                               returnVal = 1;
                                                                       }
                                               }

                                               return returnVal;
                                       }
                               });
               }

               if ((lCriteria != null) && lCriteria.isHighlightResults()) 
               {
                 highlighter = getNewHighlighter(booQuery);

                 if (highlightFields == Collections.EMPTY_SET) 
                 {
                    highlightFields = getHighlightingFieldSet(booQuery);
                 }
               }

                    // Overwritten by each folder with hits, so the next request continues from the
                    // last folder that contributed rows.
                    luceneRes.setPrevEndDocNo(sCol.getFirstDocPointer());
                    luceneRes.setPrevStartDocNo(sCol.getLastDocPointer());

                    Query rewrittenQuery = booQuery;

               // Same rewrite path as the forward search when term visiting failed earlier on this
               // instance.
               if (hasQuerytobeReWriten) {
                   try {
                           rewrittenQuery = (Query) searcher.rewrite(booQuery);
            } catch (Exception e) {
                e.printStackTrace();
                    }

                     highlightFields = getHighlightingFieldSet(rewrittenQuery);
                }
               LOGGER.log(Level.INFO, "rewrittenQuery = {0}", rewrittenQuery);

                    // Each document is wrapped in its own try, so one failing row does not stop
                    // the page.
                    for (int k = (hitsLength - 1); k >= 0; k--) {
                               try {
                                       docId = ((Integer) docIdArrInAscending[k]).intValue();

                                       // A row number of -1 or less means every hit is added;
                                       // otherwise only the row at position hitsLength minus that
                                       // number is added.
                                       if (lCriteria.getResultRowNumber() <= -1) {
                                               addDataToResultObj(luceneRes, viewFields, resultFormatType, searcher.doc(docId), highlighter, rewrittenQuery, highlightFields);

                            if (lCriteria.isIndexDocIdsReq()) {
                                    luceneRes.addResultDocIdIntoList(docId);
                            }

                                docLength++;
                        } else if (k == (hitsLength - lCriteria.getResultRowNumber()) )
                    {

                            addDataToResultObj(luceneRes, viewFields, resultFormatType, searcher.doc(docId), highlighter, rewrittenQuery, highlightFields);

                            if (lCriteria.isIndexDocIdsReq()) {
                            luceneRes.addResultDocIdIntoList(docId);
                        }

                        break;
                }
                } catch (Exception e) {
                                e.printStackTrace();
                }
            }
    }
            } catch (Exception e) {
                    e.printStackTrace();
                        // Index integrity errors abort the search as a RuntimeException; other
                        // errors skip the folder.
                        if (isIndexIntegrityException(e)) {
                                throw new RuntimeException(e);
                        }
               } finally {
                    try {
                        if (searcher != null) {
                           readerHandler.closeSearcher(dir);
                           searcher = null;
                        }
                    } catch (Exception e) {
                            e.printStackTrace();
                }
            }

            // Stops once the page is full, after the current folder's searcher has been released.
            if (pageLength > 0) {
            } else {
                break;
            }
        }

        return luceneRes;
    }

    /**
     * Counts matches over the given folders in one pass. Each folder is expanded if archived, its
     * reader is taken from IndexReaderHandler, and all readers are combined into a MultiReader.
     * The exact count of booQuery AND rangeQuery over them is added to totalMatch. Folders without
     * a reader are skipped, integrity errors are rethrown as RuntimeException, and every resolved
     * folder is released in the finally block.
     */
    private long getApproxMatches(String[] fileArray, Query booQuery, Query rangeQuery, long totalMatch) throws LogSearchException 
    {
       int i = fileArray.length - 1;
       int endLimit = Math.min(i, 7);
       int remaining = i - endLimit;
       IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();

       List<String>resolvedDirs = new ArrayList<String>();
       List<IndexReader> readers = new ArrayList<IndexReader>();
       int bumpEligibleCount = 0;

       // Folders are visited from last to first, the same direction as the forward search.
       for (; i >= 0; i--) 
       {
           String dir = null;

          try 
          {
            dir = fileArray[i];
            LOGGER.log(Level.FINE, "Dir to search : {0}", dir);

            if (dir.endsWith(".gz"))
            {
               dir = extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexType), dir);
               LOGGER.log(Level.FINE, "Dir after unzip : {0}", dir);
            } 
            else if (dir.endsWith(".zip")) 
            {
                    LOGGER.log(Level.FINE, "Have detected a zip instead of a .gz, processing : {0}", dir);
                    File fileObject = new File(dir);
                    String zipIndexName = fileObject.getName();
                    String dirWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);

                    extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexType)+ File.separator + "warm" + File.separator + dirWithoutExtn);
                    dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexType) + File.separator + "warm" + File.separator + dirWithoutExtn;
            }

            // The folder name is saved only when a reader was returned, so only those names are
            // released in the finally block.
            IndexReader reader = readerHandler.getIndexReader(dir, indexType);

            if (reader == null) {
                this.LOGGER.log(Level.FINER, "reader is null, continuing");
            } else {
                    resolvedDirs.add(dir);
                    readers.add(reader);
                    bumpEligibleCount++;
            }

           } catch (Exception e) {
                this.LOGGER.log(Level.WARNING, "Exception while getting reader for dir: " + dir, e);
                if (isIndexIntegrityException(e)) {
                    throw new RuntimeException(e);
                }
                bumpEligibleCount++;
            }
       }

        try {
            if (!readers.isEmpty()) {
            // false leaves the sub-readers open when the MultiReader closes; they stay owned by
            // IndexReaderHandler and are released through closeSearcher.
            MultiReader multiReader = new MultiReader(readers.toArray(new IndexReader[0]), false);
            IndexSearcher combinedSearcher = new IndexSearcher(multiReader);
            // One count over the combined readers replaces a separate search per folder.
            int count = getExactCountForSearcher(combinedSearcher, booQuery, rangeQuery);

            totalMatch += count;
            this.LOGGER.log(Level.FINER, "{0} Exact Matches across {1} combined dirs", new Object[]{count, readers.size()});
        }
           } catch (Exception e) {
                this.LOGGER.log(Level.SEVERE, "Exception while searching across combined MultiReader", e);
           }finally 
           {
                // Released by the same resolved names the readers were obtained with.
                for (String dir : resolvedDirs)
                {
                 try {
                  readerHandler.closeSearcher(dir);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                }
           }
       if (remaining > 0)
       {
            long bumpValue = 0;
            for (int b = 0; b < bumpEligibleCount; b++) {
              long c = bumpValue * remaining / endLimit;
              bumpValue += c;
            }
        }

        return totalMatch;
    }

    /**
     * Reads one line starting at byte offset pos. RandomAccessFile.readLine maps each byte to one
     * character, so multi-byte text is not decoded. Returns null at end of file or after an
     * IOException; a non-numeric pos throws NumberFormatException.
     */
    public static String readFromFile(String fileName, String pos) throws LogSearchException {
        String strGot = null;

        try {
            File f = new File(fileName);
            // The file is closed only when seek and readLine succeed.
            RandomAccessFile raf = new RandomAccessFile(f, "r");

            long toFetch = Long.parseLong(pos);

            raf.seek(toFetch);
            strGot = raf.readLine();
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strGot;
    }

    /**
     * Formats the time that lies agoValue units of calenType before now. When gregoDate is
     * positive, the base is first moved back gregoDate days, or gregoDate hours for the
     * "yyyy-MM-dd HH:mm" format.
     */
    private static String getDateValueAgo(int calenType, int agoValue, String format,
        int gregoDate) throws LogSearchException {
        GregorianCalendar gcal = new GregorianCalendar();

        if (gregoDate > 0) {
            int calenField = Calendar.DAY_OF_MONTH;

            if ("yyyy-MM-dd HH:mm".equals(format)) {
                // subtract only hours
                calenField = Calendar.HOUR;
            }

            // A fresh calendar instance replaces gcal, so both shifts start from the current time.
            java.util.Calendar calen = GregorianCalendar.getInstance();

            // Calendar.add with HOUR shifts by whole hours, the same as HOUR_OF_DAY.
            calen.add(calenField, -gregoDate);
            gcal = (GregorianCalendar) calen;
        }

        return getDateValueAgo(gcal, calenType, agoValue, format);
    }

    /**
     * Moves gcal back by agoValue units and formats it; the calendar passed in is modified.
     */
    private static String getDateValueAgo(GregorianCalendar gcal, int calenType,
        int agoValue, String format) throws LogSearchException {
        gcal.add(calenType, -agoValue);

        return formatDate(gcal.getTime(), format);
    }

    /**
     * Moves gcal forward by nextValue units and formats it; the calendar passed in is modified.
     */
    private static String getNextDateValue(GregorianCalendar gcal, int calenType,
        int nextValue, String format) throws LogSearchException {
        gcal.add(calenType, nextValue);

        return formatDate(gcal.getTime(), format);
    }

    /**
     * The current time in the given pattern.
     */
    private static String getCurrentDate(String format) {
        GregorianCalendar gcal = new GregorianCalendar();

        return formatDate(gcal.getTime(), format);
    }

    /**
     * Formats with a new SimpleDateFormat on each call, so no formatter is shared between threads;
     * a null date gives an empty string.
     */
    private static String formatDate(Date d, String format) {
        if (d != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            FieldPosition pos = new FieldPosition(0);
            StringBuffer buf = new StringBuffer();

            buf = sdf.format(d, buf, pos);

            return buf.toString();
        }

        return "";
    }

    /**
     * Turns "unit:count" into a start and end time in "yyyy-MM-dd HH:mm:ss", e.g. "daysago:3"
     * gives now minus three days and now. Units monthsago, daysago, hoursago and minutesago are
     * matched case-insensitively. Start and end read the clock separately, so they can differ by
     * the time between the two reads.
     */
    public static String[] getStartAndEndTimeVal(String agoQueryStr) throws LogSearchException {
        String[] startandEndTime = new String[2];
        // Everything before the first colon is the unit and everything after it is the count.
        String agoFieldName = agoQueryStr.substring(0, agoQueryStr.indexOf(":"));

        String agoFieldValue = agoQueryStr.substring(agoQueryStr.indexOf(":") + 1);
        String timeFormat = "yyyy-MM-dd HH:mm:ss";
        int calendarType = -1;

        if ("monthsago".equalsIgnoreCase(agoFieldName)) {
            calendarType = Calendar.MONTH;
        } else if ("daysago".equalsIgnoreCase(agoFieldName)) {
            calendarType = Calendar.DAY_OF_MONTH;
        } else if ("hoursago".equalsIgnoreCase(agoFieldName)) {
            calendarType = Calendar.HOUR;
        } else if ("minutesago".equalsIgnoreCase(agoFieldName)) {
            calendarType = Calendar.MINUTE;
        }

        // A gregoDate of 0 skips the extra base shift.
        String startTimeVal = getDateValueAgo(calendarType, Integer.parseInt(agoFieldValue), timeFormat, (int) 0);
        String endTimeVal = getCurrentDate(timeFormat);

        startandEndTime[0] = startTimeVal;
        startandEndTime[1] = endTimeVal;

        return startandEndTime;
    }

    /**
     * Parses a time string with the given pattern in the default time zone and returns epoch
     * milliseconds; a parse failure is printed.
     */
    private static long getTimeInMillis(String timeStr, String format) throws LogSearchException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        sdf.setTimeZone(TimeZone.getDefault());

        Timestamp ts1 = null;

        try {
            ts1 = new Timestamp(sdf.parse(timeStr).getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ts1.getTime();
    }

    /**
     * Turns a TIME value typed in a query into query text. Asterisks and quotes are removed. A
     * full "yyyy-MM-dd HH:mm:ss" value becomes an exact TIME term. A shorter value is matched to
     * the pattern of the same length and becomes an inclusive range from its start to the start of
     * the next unit: a 7-character "yyyy-MM" value covers that month through the first instant of
     * the following month.
     */
    public static String handleTimeFieldAndGetqueryStr(String timeStr) throws LogSearchException {
        timeStr = (timeStr.replaceAll("\\*", "")).replaceAll("\"", "").trim();

        String format = "yyyy-MM-dd HH:mm:ss";

        // Value lengths 4, 7, 10, 13 and 16 select year, month, day, hour and minute precision.
        if (timeStr.length() < format.length()) {
            String[] formatArr = {"yyyy", "yyyy-MM", "yyyy-MM-dd", "yyyy-MM-dd HH", "yyyy-MM-dd HH:mm"};
            int[] calenType = {java.util.Calendar.YEAR, java.util.Calendar.MONTH, java.util.Calendar.DAY_OF_MONTH,
                java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE};
            int i;

            for (i = 0; i < formatArr.length; i++) {
                if (formatArr[i].length() == timeStr.length()) {
                    break;
                }
            }

            String beginTimeVal = String.valueOf(getTimeInMillis(timeStr, formatArr[i]));
            Calendar calen = new GregorianCalendar();
            String endTimeValue = "";

            try {
                calen.setTime(new Date(Long.parseLong(beginTimeVal)));

                // The end is formatted with the same short pattern and parsed back, so it lands on
                // the start of the next unit.
                String end = getNextDateValue((GregorianCalendar) calen, calenType[i], 1, formatArr[i]);

                endTimeValue = String.valueOf(getTimeInMillis(end, formatArr[i]));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These bounds are plain millisecond strings, not padded through getFormatedTime.
            TermRangeQuery query = new TermRangeQuery("TIME", new BytesRef(beginTimeVal.getBytes()), new BytesRef(endTimeValue.getBytes()), true, true);

            return query.toString();
        }

        // Exact match on one millisecond value.
        String queryStr = "TIME:" + String.valueOf(getTimeInMillis(timeStr, format));

        return queryStr;
    }

    /**
     * Renders epoch milliseconds without grouping and padded to at least 13 digits, so TIME terms
     * compare byte by byte in numeric order: 999 becomes "0000000000999", which sorts before
     * "0000000001000". Values with more than 13 digits are not cut.
     */
    public static String getFormatedTime(long time) {
        java.text.NumberFormat numFormat = java.text.NumberFormat.getNumberInstance();

        numFormat.setGroupingUsed(false);
        numFormat.setMinimumIntegerDigits(13);

        return numFormat.format(time);
    }

    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance, including the
     * parse in doSearch, synchronizes on it.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss");
    /**
     * Windows severity names, indexed by severity number.
     */
    private static String[] winSeverity = {"error", "warning", "information", "success", "failure"};
    /**
     * The eight syslog severity names, index 0 to 7.
     */
    private static String[] sysSeverity = {"emergency", "alert", "critical", "error", "warning", "notice", "information", "debug"};

    private static String formatTimeValue(Date d) {
        // Serializes access to the shared formatter.
        synchronized (timeFormat) {
            return timeFormat.format(d);
        }
    }

    /**
     * Numbers outside the array come back as their own text, e.g. 9 gives "9".
     */
    public static String getWinSeverityStr(int sevNo) 
    {
      if ((sevNo < 0) || (sevNo >= winSeverity.length)) 
      {
         return "" + sevNo;
      }

      return winSeverity[sevNo];
    }

    /**
     * Numbers outside 0 to 7 come back as their own text.
     */
    public static String getSysSeverityStr(int sevNo)
    {
      if ((sevNo < 0) || (sevNo >= sysSeverity.length)) {
         return "" + sevNo;
      }

      return sysSeverity[sevNo];
    }

    /**
     * Replaces a TIME value in epoch milliseconds with display text. When STARTTIME and DURATION
     * are present, STARTTIME becomes TIME minus DURATION seconds: TIME 100000 with DURATION 30
     * gives 70000 ms. A non-numeric TIME throws NumberFormatException to the caller.
     */
    public static void formatTime(Map map) 
    {
       String time = null;
       if ((time = (String)map.get("TIME")) != null)
       {
         map.put("TIME", formatTimeValue(new Date(Long.parseLong(time))));
         // STARTTIME is derived from TIME and DURATION, not read from its own value.
         if (map.containsKey("STARTTIME") && map.containsKey("DURATION")) 
         {
            try
            {
               map.put("STARTTIME", formatTimeValue(new Date(Long.parseLong(time) - (Long.parseLong((String)map.get("DURATION")) * 1000L))));
             }catch (Exception e) {
                   e.printStackTrace(); 
            }
         }
       }
    }

    /**
     * The list form of formatTime: the TIME column, found by its position in viewFields, is
     * reformatted in place, and STARTTIME, when both it and DURATION are columns, becomes TIME
     * minus DURATION seconds.
     */
    public static void formatTime(List<String> resultList, List viewFields) 
    {
       int timeIndex = viewFields.indexOf("TIME");

       if (timeIndex > -1) 
       {
             // The raw value is kept in time so STARTTIME can still be computed from milliseconds
             // after the column is reformatted.
             String time = resultList.remove(timeIndex);
             try
             {
                resultList.add(timeIndex, formatTimeValue(new Date(Long.parseLong(time))));
             } catch (Exception e) {
                    e.printStackTrace();
             }

             int startTimeIndex = viewFields.indexOf("STARTTIME");
             int durationIndex = viewFields.indexOf("DURATION");

            if ((startTimeIndex > -1) && (durationIndex > -1)) 
            {
                  try
                 {
                    resultList.set(startTimeIndex, formatTimeValue(new Date(Long.parseLong(time) - (Long.parseLong((String)resultList.get(durationIndex)) * 1000L))));
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
            }
        }
    }

    /**
     * Captures the first run of digits in a severity value.
     */
    private static Pattern sevPattern = Pattern.compile("(\\d+)");

    /**
     * Formats severity without highlighting.
     */
    public static void formatSeverity(Document doc, Map resultMap, List viewFields) {
        formatSeverity(doc, resultMap, viewFields, null, null);
    }

    /**
     * Replaces SEVERITY with its name in the map. When SEVERITY is absent but a PRI key exists,
     * PRI is converted instead and stored under PRI. With a null highlighter, getHighLightedStr
     * returns the text unchanged.
     */
    public static void formatSeverity(Document doc, Map resultMap, List viewFields, Highlighter highlighter, Query query) 
    {
       String sevKey = "SEVERITY";
       String sev = (String)resultMap.get(sevKey);

       boolean isPriAvail = false;

       // PRI is used only when SEVERITY is missing, and it is formatted through the modulo mapping
       // in getformatedSeverity.
       if ((sev == null) && (resultMap.containsKey("PRI"))) 
       {
           sevKey = "PRI";
           sev = (String)resultMap.get(sevKey);
           isPriAvail = true;

           String sevValue = getformatedSeverity(doc, sev, isPriAvail);

           sevValue = getHighLightedStr(highlighter, query, sevKey, sevValue, false);
           resultMap.put(sevKey, sevValue);

           return;
       }
       if (sev == null){
           return;
       }
       resultMap.put("SEVERITY",getHighLightedStr(highlighter, query, sevKey, getformatedSeverity(doc, sev, isPriAvail), false));
    }

    /**
     * List form: runs only when viewFields contains TIME, then formats the SEVERITY column or, if
     * there is none, the PRI column, in place.
     */
    public static void formatSeverity(Document doc, List<String> resultList, List viewFields) 
    {

       if (viewFields.contains("TIME")) {
            boolean isPriAvail = false;

            int sevIndex = viewFields.indexOf("SEVERITY");

            // With no SEVERITY column, PRI is looked up and marked for the modulo mapping.
            if (sevIndex < 0) {
               sevIndex = viewFields.indexOf("PRI");
               isPriAvail = true;
            }

            if (sevIndex > -1) {
                  String sev = (String) resultList.remove(sevIndex);
            
                  resultList.add(sevIndex, getformatedSeverity(doc, sev, isPriAvail));
            }
        }
    }

    /**
     * For a "windows" log type, collapses runs of tabs, line breaks and whitespace into single
     * spaces and trims the MESSAGE entry; other types and a missing message or type leave the map
     * unchanged.
     */
    public static void formatMsg(Map map, String msg, String logType) 
    {
       if ((msg == null) || (logType == null)) 
       {
          return;
       }

       if ("windows".equalsIgnoreCase(logType)) 
       {
          msg = msg.replaceAll("[\\t|\\r?\\n]+", " ").replaceAll("\\s+", " ");
          map.put("MESSAGE", msg.trim());
       }
    }

    /**
     * Maps the first number in a severity value to a name. With no digits the value is returned as
     * it is. PRI values use the remainder after dividing by the eight syslog names, so 13 gives 5,
     * "notice". Otherwise the digits are replaced by the Windows name when HOSTTYPE is "windows",
     * else by the syslog name: "Severity 1" becomes "Severity warning" on a Windows host.
     */
    private static String getformatedSeverity(Document doc, String sev, boolean isPriAvail) 
    {
        LOGGER.log(Level.FINER, "Formatting Severity for {0}, whose HostType value is {1}", new Object[]{sev, doc.get("HOSTTYPE")});

        Matcher m = sevPattern.matcher(sev);
        boolean numVal = m.find();
    
        if (!numVal) {
           return sev;
        }

        String sevNumberString = m.group(1);
        int sevNumber = Integer.parseInt(m.group(1));
    
        if (isPriAvail) {
           // The remainder keeps PRI within 0 to 7, so a PRI value never falls out of the array.
           return getSysSeverityStr(sevNumber % sysSeverity.length);
        }

        if ("windows".equalsIgnoreCase(doc.get("HOSTTYPE"))) {
           // replaceAll treats the digit string as a regular expression; digits match only
           // themselves, and every occurrence of that number in the text is replaced.
           return sev.replaceAll(sevNumberString, getWinSeverityStr(sevNumber));
        }

        return sev.replaceAll(sevNumberString, getSysSeverityStr(sevNumber));
    }

    /**
     * Highlights matches of the query's terms for one field. The scorer is reset to that field's
     * terms on each call, and the analyzer is chosen by isBatch. The best fragment comes back with
     * tags; with a null highlighter, no fragment or an exception, the text is returned unchanged.
     */
    static String getHighLightedStr(Highlighter highlighter, Query query, String field, String text, boolean isBatch) 
    {
       if (highlighter == null) {
           LOGGER.log(Level.FINER, "Highlighter obj is null");

           return text;
       }

       try 
       {
           WeightedTerm[] term = (WeightedTerm[])QueryTermExtractor.getTerms(query, false, field);
           QueryTermScorer scorer = new QueryTermScorer(term);

           // The shared highlighter is set to this field's terms before each use, so the scorer
           // left by the previous call is replaced.
           highlighter.setFragmentScorer(scorer);

           String str = highlighter.getBestFragment(LogIndexingAPI.getInstance().getAnalyzer(!isBatch), field, text);

           if ((str != null) && (str.length() > 0)) {
              return str;
           }

           return text;
       } catch (Exception e) {
            e.printStackTrace();
        }
         return text;
    }

    /**
     * Markup put around each match; the CSS class is what the display uses to style it.
     */
    private static String preHighlightTag = "<em class='searchHighLight'>";
    private static String postHighlightTag = "</em>";

    /**
     * Builds a highlighter for the query, scoring initially on its MESSAGE terms;
     * getHighLightedStr replaces the scorer per field. NullFragmenter keeps the whole value as one
     * fragment, so the full text is returned with tags rather than a snippet. A null query gives
     * null, which later calls treat as no highlighting.
     */
    static Highlighter getNewHighlighter(Query query) 
    {
        if (query == null) {
           return null;
        }

        SimpleHTMLFormatter formatter = new SimpleHTMLFormatter(preHighlightTag, postHighlightTag);
        WeightedTerm[] term = (WeightedTerm[])QueryTermExtractor.getTerms(query, false, "MESSAGE");

        QueryTermScorer scorer = new QueryTermScorer(term);
        Highlighter highlighter = new Highlighter(formatter, scorer);
        Fragmenter fragmenter = new NullFragmenter();

        highlighter.setTextFragmenter(fragmenter);

        return highlighter;
    }

    /**
     * Second phase of a group-by search: runs the criteria's group-by query over the given folders
     * within the criteria's time range and writes values into the rows of combinedRes. An empty
     * folder list returns without touching the result.
     */
    public static void doRelativeSearch(CombinedCriteria combCrit, List<String> actualDirToSearch, CombinedResult combinedRes) 
    {
        long searchStartTime = System.currentTimeMillis();
        String queryStr = combCrit.getGroupByQuery();

        long[] timeRangeinMillis = combCrit.getTimeRangeInMillis();

        if (actualDirToSearch.isEmpty()) {
           LOGGER.log(Level.INFO, "Index Directory is not exist for the time range {0} to {1}", timeRangeinMillis);
           return;
        }

        LOGGER.log(Level.INFO, "DIRS TO SEARCH :: {0}", actualDirToSearch);

        // Same inclusive zero-padded TIME range as the paged search.
        Query rangeQuery = new TermRangeQuery("TIME", new BytesRef((getFormatedTime(timeRangeinMillis[0])).getBytes()), new BytesRef((getFormatedTime(timeRangeinMillis[1])).getBytes()), true, true);

        doSearch(combCrit,actualDirToSearch, queryStr, rangeQuery, combinedRes);
        LOGGER.log(Level.INFO, "Time taken for Groupby 2nd Query : {0} on Field : {1} is ", new Object[]{queryStr, combCrit.getGroupByField(), Long.valueOf(System.currentTimeMillis() - searchStartTime)});
    }

    /**
     * For each folder, expanding archives into warm under the "basic" type, collects the documents
     * whose group-by value appears in combinedRes's group-by list. Each document's group-by value
     * gives its index in that list, which is used as the row index in the search result list, so
     * both lists must be in the same order. Every "field AS label" view entry writes the
     * document's value into that row under the label, and with calculation on, a Duration from the
     * row's TIME is added.
     */
    private static void doSearch(CombinedCriteria combCrit, List<String> dirToSearch, String groupbyQueryStr, Query rangeQuery, CombinedResult combinedRes) 
    {
       IndexSearcher searcher = null;
       IndexReaderHandler readerHandler = IndexReaderHandler.getInstance();
       List fieldList = combinedRes.getGroupbyFieldData(); // Return list contains all the group by field Data if any
       List<String[]> viewFieldValues = new ArrayList();
       List<String>viewFields = combCrit.getgroupByViewFields();

       // "TIME AS End Time" splits into ["TIME", "End Time"]: the stored field, then the label
       // written into the row.
       for (String str : viewFields) 
       {
            viewFieldValues.add(str.split(" AS "));
       }

       List<ArrayList> resultList = combinedRes.getSearchResultList();

       String indexTypeVal = "basic";
       ResultFormat resultFormatType = combCrit.getResultFormat();

       String groupByField = combCrit.getGroupByField();
       LuceneCriteria lCrit = combCrit.getLuceneCriteria();
       // The query is built from the group-by query text and the criteria's time range, then
       // resolved per index reader below.
       IndexBasedQuery indexSpecificQuery = new IndexBasedQuery(groupbyQueryStr, combCrit.getTimeRangeInMillis());

       for (String dir : dirToSearch)
       {
            try 
            {
                LOGGER.log(Level.FINE, "Dir to search : {0}", dir);
                if (dir.endsWith(".gz")) 
                {
                    dir = extractGZFiles(LogIndexingAPI.getInstance().getBaseIndexDirName(indexTypeVal), dir);
                    LOGGER.log(Level.FINE, "Dir after unzip : {0}", dir);
                } 
                else
                {
                  if (dir.endsWith(".zip"))
                  {
                     LOGGER.log(Level.FINE, "Have detected a zip instead of a .gz, processing : {0}", dir);

                     File fileObject = new File(dir);
                     String zipIndexName = fileObject.getName();
                     String dirWithoutExtn = zipIndexName.substring(0, zipIndexName.length() - 4);

                     extractZipFiles(dir, LogIndexingAPI.getInstance().getBaseIndexDirName(indexTypeVal) + File.separator + "warm" + File.separator + dirWithoutExtn);
                     dir = LogIndexingAPI.getInstance().getBaseIndexDirName(indexTypeVal) + File.separator + "warm" + File.separator + dirWithoutExtn;
                  }
                }

                searcher = readerHandler.getIndexSearcher(dir, indexTypeVal);

                if (searcher == null) {
                   continue;
                }

                // Collects only documents whose group-by field value is in fieldList.
                SessionSearchCollector sCol = new SessionSearchCollector(groupByField, fieldList);

                Query booQuery = indexSpecificQuery.getQueryObjForIndex(searcher.getIndexReader());
                BooleanQuery.Builder builder = new BooleanQuery.Builder();

                builder.add(rangeQuery, BooleanClause.Occur.MUST);
                builder.add(booQuery, BooleanClause.Occur.MUST);

                Query combinedQuery = builder.build();
                searcher.search(combinedQuery, sCol);

                List<Integer> docList = sCol.getResultList();
                LOGGER.log(Level.FINER, "docList is  : {0}", docList);
                for (Integer integer : docList) 
                {
                   int docId = integer;
                   Document docum = searcher.doc(docId);
                   String logId = docum.get(groupByField);

                   // -1 when the value is not in the list; the row lookup below then throws and
                   // the folder is abandoned in the catch block.
                   int index = fieldList.indexOf(logId);
                   for ( String[] val : viewFieldValues) 
                   {
                      String docVal = docum.get(val[0]);

                      Object row = resultList.get(index);
                      resultFormatType.setDataToRow(row, lCrit.getSelectedFields(), val[1], formatSecondQuery(val[0], docVal));

                      if (lCrit.isCalculate()) 
                      {
                          long startTimeinMillis = 0L;
                          // TIME in the row is already display text, produced by formatTimeValue
                          // in "dd MMM yyyy, HH:mm:ss".
                          String timeStr = resultFormatType.getValueFromRow(row, lCrit.getSelectedFields(), "TIME");
                          try
                          {
                             // The shared formatter is not thread-safe, so parsing happens under
                             // its lock; on failure the same pattern is parsed with a fresh
                             // formatter.
                             synchronized (timeFormat) {
                                 startTimeinMillis = ((Date)timeFormat.parse(timeStr)).getTime();
                             }
                          } catch (Exception ee) {
                                ee.printStackTrace();
                                startTimeinMillis = getTimeInMillis(timeStr, "dd MMM yyyy, HH:mm:ss");
                          }

                          // The document value must be epoch milliseconds; the difference is the
                          // time from the row's TIME to it.
                          long duration = Long.parseLong(docVal) - startTimeinMillis;

                          resultFormatType.setDataToRow(row, lCrit.getSelectedFields(), "Duration", formatDuration(Long.valueOf(duration)));
                      }
                   }
            }
            } catch (Exception e) {
                 // Any failure in a folder is printed and the remaining folders are still
                 // searched.
                 e.printStackTrace();
            } finally {
                try {
                    if (searcher != null) {
                       readerHandler.closeSearcher(dir);
                       searcher = null;
                    }
                } catch (Exception e) {
                     e.printStackTrace();
                }
            }
       }

       // Clears the group-by value list obtained from combinedRes once every folder has been
       // searched.
       fieldList.clear();
    }

    /**
     * Converts a TIME value from epoch milliseconds to display text; every other field passes
     * through unchanged.
     */
    private static String formatSecondQuery(String field, String fieldvalue) 
    {
       if ("TIME".equals(field)) {
           return formatTimeValue(new Date(Long.parseLong(fieldvalue)));
       }

       return fieldvalue;
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds: 90,061,000 ms gives "01 days 01
     * hour 01 min 01 sec". Days are not capped, and each part is padded to two digits.
     */
    private static String formatDuration(Long millis) 
    {
          // Each modulo keeps a part within its unit, e.g. 61 seconds leaves 1 here and adds 1 to
          // the minutes.
          long second = millis.longValue() / 1000L % 60L;
          long minute = millis.longValue() / 60000L % 60L;
          long hour = millis.longValue() / 3600000L % 24L;
          long day = millis.longValue() / 86400000L;
          String time = String.format("%02d days %02d hour %02d min %02d sec", new Object[] { Long.valueOf(day), Long.valueOf(hour), Long.valueOf(minute), Long.valueOf(second) });

          return time;
    }
    
}
