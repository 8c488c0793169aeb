/*
 * Keeps the log-search index settings and purges expired index files, using the
 * IndexConfigurations, IndexFileDetails and SystemConfigurations tables through DataAccess, plus
 * static in-memory configuration. Index settings are read and written per key in
 * INDEX_CONFIG_KEYS, or, when LuceneConstants.isAPM is set, served from properties handed in
 * through the setters. Each archived file name carries its index and log times.
 * addIndexFileDetails records them, and deleteFromIndexFileDetails later uses them to pick files
 * older than a retention window, then calls deleteOldFiles for each index type's cold and hot
 * folders. Most database and file errors are printed or logged rather than thrown.
 */
package com.adventnet.logsearch.index.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.logsearch.LogSearchException;
import com.adventnet.logsearch.index.api.ArchiveIndex;
import com.adventnet.logsearch.index.api.FieldConfig;
import com.adventnet.logsearch.index.api.LogIndexer;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.api.MigrateIndex;
import com.adventnet.logsearch.search.BatchSearch;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DeleteUtil;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

public class DBUtil {

    private static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());
    /**
     * In-memory settings used in APM mode; setApplogConfigurations and setIndexConfigurations
     * replace these references with the caller's objects, so later changes to those objects show
     * through here.
     */
    private static Properties applogConfigProperties = new Properties();
    private static Properties indexConfigProperties = new Properties();
    /**
     * These start as empty concurrent maps, but the setters swap in whatever map the caller
     * passes, so the kind of map actually held is the caller's choice.
     */
    private static Map logVsRetainMap = new ConcurrentHashMap();
    private static Map<String, Map<String, FieldConfig>> fieldConfigurations = new ConcurrentHashMap();

    /**
     * These are the only keys addIndexConfigVals and updateIndexConfigVals write; any other key in
     * the passed Properties is ignored.
     */
    public static final String[] INDEX_CONFIG_KEYS
            = {
        "maxDocLimit",
        "archiveTime",
        "mergeFactor",
        "maxBuffDocs",
        "indexCleanupLimit",
        "indexPath",
        "maxDocLimit_Basic",
        "archiveTime_Basic",
        "mergeFactor_Basic",
        "maxBuffDocs_Basic",
        "archiveTime_Correl"
    };

    public DBUtil() throws LogSearchException {
    }

    /**
     * Picks one of two sources by LuceneConstants.isAPM, which setApplogConfigurations sets, so
     * that call must come first for APM mode to take effect.
     */
    public static  Properties getIndexConfigVals() throws LogSearchException {

        Properties configProp = new Properties();
        // APM mode reads no database: it returns the very Properties object last given to
        // setIndexConfigurations, not a copy, so a caller that modifies the result changes the
        // cached settings.
        if (LuceneConstants.isAPM) {
            applogConfigProperties = getApplogConfigurations();
            configProp = getIndexConfigurations();
            indexConfigProperties = configProp;
        } else {
            // Otherwise every IndexConfigurations row becomes a property; rows with a null
            // CONF_VALUE are skipped, so such a key is absent rather than empty, and any failure
            // surfaces as LogSearchException.
            try {
                SelectQuery query = new SelectQueryImpl(new Table("IndexConfigurations"));
                query.addSelectColumn(new Column("IndexConfigurations", "*"));
                DataObject obj = DataAccess.get(query);
                Iterator iter = obj.getRows("IndexConfigurations");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    String confName = (String) row.get("CONF_NAME");
                    Object confValue = row.get("CONF_VALUE");
                    if (confValue == null) {
                        continue;
                    }
                    String val = confValue.toString();
                    configProp.setProperty(confName, val);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new LogSearchException(e);
            }
        }
        return configProp;
    }

    /**
     * Inserts one IndexConfigurations row per known key present, each with its own DataAccess.add;
     * an exception stops the loop, leaves rows added for earlier keys in place, and is only
     * printed.
     */
    public static void addIndexConfigVals(Properties configProperties) {
        try {
            for (int i = 0; i < INDEX_CONFIG_KEYS.length; i++) {
                // Properties.get sees only entries set directly, not defaults, while
                // updateIndexConfigVals uses getProperty, which also consults defaults.
                if (configProperties.get(INDEX_CONFIG_KEYS[i]) != null) {
                    DataObject dataObj = DataAccess.constructDataObject();
                    Row row = new Row("IndexConfigurations");
                    row.set("CONF_NAME", INDEX_CONFIG_KEYS[i]);
                    row.set("CONF_VALUE", configProperties.getProperty(INDEX_CONFIG_KEYS[i]));
                    dataObj.addRow(row);
                    DataAccess.add(dataObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues one update per known key with a non-null value; it changes existing rows selected by
     * CONF_NAME and inserts none, so keys never added through addIndexConfigVals stay missing.
     */
    public static void updateIndexConfigVals(Properties configProperties) {
        try {
            for (int i = 0; i < INDEX_CONFIG_KEYS.length; i++) {
                if (configProperties.getProperty(INDEX_CONFIG_KEYS[i]) != null) {
                    UpdateQueryImpl query = new UpdateQueryImpl("IndexConfigurations");
                    Criteria crt = new Criteria(new Column("IndexConfigurations", "CONF_NAME"), INDEX_CONFIG_KEYS[i], 0);
                    query.setCriteria(crt);
                    query.setUpdateColumn("CONF_VALUE", configProperties.getProperty(INDEX_CONFIG_KEYS[i]));
                    DataAccess.update(query);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same update for a single key of any name, without checking it against INDEX_CONFIG_KEYS;
     * errors are printed, not thrown.
     */
    public static void updateIndexPath(String key, String path) {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("IndexConfigurations");
            Criteria crt = new Criteria(new Column("IndexConfigurations", "CONF_NAME"), key, 0);
            query.setCriteria(crt);
            query.setUpdateColumn("CONF_VALUE", path);
            DataAccess.update(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects names of the form indexTime_logTime followed by .gz or .zip; for example 500_300.gz
     * gives INDEX_TIME 500 and LOG_TIME 300.
     */
    public static void addIndexFileDetails(String fileName) {
        // Parsing runs outside the try, so a name without an underscore or with non-numeric parts
        // throws to the caller and no row is written.
        Long indexedTime = Long.valueOf(fileName.substring(0, fileName.lastIndexOf("_")));
        Long logTime = Long.valueOf(0L);
        // Any other ending keeps LOG_TIME at 0; these checks test "gz" and "zip" without the dot.
        if (fileName.endsWith("gz")) {
            logTime = Long.valueOf(fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf(".gz")));
        } else if (fileName.endsWith("zip")) {
            logTime = Long.valueOf(fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf(".zip")));
        }

        try {
            DataObject dataObj = DataAccess.constructDataObject();
            Row row = new Row("IndexFileDetails");
            row.set("FILENAME", fileName);
            row.set("INDEX_TIME", indexedTime);
            row.set("LOG_TIME", logTime);
            dataObj.addRow(row);
            DataAccess.add(dataObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes entries in one index type's subFolderType folder whose numeric name suffix is below
     * cleanupThreshold. Cold entries are plain files whose IndexFileDetails row and cold
     * properties are cleaned up after a successful delete; hot entries are index folders removed
     * through LogIndexingAPI.deleteFiles unless they belong to a current indexer.
     */
    private static void deleteOldFiles(String indexType, String subFolderType, long cleanupThreshold) {
        LogIndexingAPI api = LogIndexingAPI.getInstance();
        File index = new File(api.getBaseIndexDirName(indexType) + File.separator + subFolderType);

        if (!index.exists()) {
            return;
        }
        final long cleanupThresholdTime = cleanupThreshold;
        // The suffix is the text after the last underscore with any .gz or .zip removed; with
        // threshold 200, idx_120.gz gives 120 and is selected, while idx_250 is kept. A
        // non-numeric suffix throws NumberFormatException out of listFiles, before the try below.
        File[] subDirs = index.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {

                String fName = f.getName();
                int startIndex = fName.lastIndexOf("_") + 1;
                int endIndex = fName.length();
                if (startIndex < 0) {
                    return false;
                }
                if (fName.endsWith(".gz")) {
                    endIndex -= 3;
                } else if (fName.endsWith(".zip")) {
                    endIndex -= 4;
                }
                long logsTime = Long.valueOf(fName.substring(startIndex, endIndex));
                if (logsTime < cleanupThresholdTime) {
                    return true;
                }
                return false;
            }
        });
        try {
            // Only the cold path prefetches IndexFileDetails rows, filtered by comparing
            // INDEX_TIME with the threshold; dobj stays null for hot folders.
            boolean isCold = "cold".equals(subFolderType);
            DataObject dobj = null;
            if (isCold) {
                SelectQuery squery = new SelectQueryImpl(new Table("IndexFileDetails"));
                squery.addSelectColumn(new Column("IndexFileDetails", "*"));

                Criteria crt = new Criteria(new Column("IndexFileDetails", "INDEX_TIME"),
                        (Object) cleanupThreshold, 7);
                squery.setCriteria(crt);
                dobj = DataAccess.get(squery);
            }

            for (File f : subDirs) {
                if (f.exists()) {

                    boolean status = false;
                    // status is set only for cold files, so the database and cold-property cleanup
                    // below never runs for hot folders.
                    if (isCold) {
                        status = f.delete();
                        LOGGER.log(Level.INFO, "Delete status for cold file {0} is {1} ", new Object[]{f, Boolean.valueOf(status)});
                    } else {
                        IndexWriter writer;
                        FSDirectory directory = null;
                        String fileName = f.toString();
                        LOGGER.log(Level.INFO, "Hot folder {0} has to be purged", new Object[]{fileName});

                        // Check whether the hot index is of current index, if it is, then skip deleting them
                        LogIndexer indexer = LogIndexingAPI.getInstance().getAvailableIndexersForDate(indexType, BatchSearch.getDateValue(Long.parseLong(fileName.substring(fileName.lastIndexOf("_") + 1))));
                        // The hot folder's text after the last underscore, with no extension
                        // stripped, is parsed as a time to find the indexer for that date; a
                        // folder that indexer still treats as current is left alone.
                        if (indexer != null && indexer.isCurrentIndex(fileName)) {
                            LOGGER.log(Level.INFO, "Looks like {0} is a current index, skipping it", new Object[]{fileName});
                        } else {
                            // A non-current index that is still locked was not closed properly;
                            // close it before deleting the folder.
                            if (ArchiveIndex.isLocked(f.getAbsolutePath())) {
                                // Any exception while opening the directory or writer lands in the
                                // outer catch, which ends the loop for all remaining entries.
                                directory = FSDirectory.open(f.toPath());
                                LOGGER.log(Level.FINER, " Index {0} at hot is not properly closed. Forcefully closing it, to delete", directory);
                                writer = new IndexWriter(directory, new IndexWriterConfig(api.getAnalyzer()));
                                writer.close();
                                writer = null;
                                directory.close();
                                LOGGER.log(Level.FINER, "Unlocked, now calling folder delete utility for", new Object[]{fileName});
                                LogIndexingAPI.getInstance().deleteFiles(f, Boolean.TRUE);
                            } else {
                                LOGGER.log(Level.FINER, "Calling folder delete utility for", new Object[]{fileName});
                                // since it is not a current index, delete the folder in hot where indexing is done
                                LogIndexingAPI.getInstance().deleteFiles(f, Boolean.TRUE);
                            }
                        }
                    }

                    if (status && isCold) {
                        // Cold properties are keyed by the text between the first underscore and
                        // the first dot, so 500_300.gz gives 300; they live under the batch index
                        // directory.
                        MigrateIndex.updateColdProperties(f.getName().split("_")[1].split("\\.")[0], f.getName(), api.getBaseIndexDirName("batch"));
                        // dobj is non-null here because status is true only on the cold path; the
                        // row is looked up by FILENAME among the prefetched rows only, so a file
                        // outside that prefetch keeps its row.
                        if (!dobj.isEmpty()) //delete from db
                        {
                            try {
                                Row r = dobj.getRow("IndexFileDetails", new Criteria(new Column("IndexFileDetails", "FILENAME"), (Object) f.getName(), 0));
                                if (r != null) {
                                    DataAccess.delete("IndexFileDetails", r);
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Purges data older than cleanupDays, taking times as epoch seconds: cleanupDays 30 gives now
     * minus 2592000. IndexFileDetails rows filtered on LOG_TIME against that time drive file
     * deletion first, then each index type's cold folder, and its hot folder when allowed, goes
     * through deleteOldFiles.
     */
    public static void deleteFromIndexFileDetails(int cleanupDays) {

        // The product is computed in int, so cleanupDays above 24855 overflows before the
        // subtraction.
        long cleanupTime = (System.currentTimeMillis() / 1000) - (cleanupDays * 24 * 60 * 60);
        LogIndexingAPI indexingApi = LogIndexingAPI.getInstance();

        // Checked once, before the loop; the type-2 cold folder is tried only if it existed at
        // this point.
        boolean correlationColdExists = new File(indexingApi.getBaseIndexDirName(indexingApi.getIndexTypeOf(2)) + File.separator + "cold").exists();

        try {
            SelectQuery squery = new SelectQueryImpl(new Table("IndexFileDetails"));
            squery.addSelectColumn(new Column("IndexFileDetails", "*"));
            Criteria crt = new Criteria(new Column("IndexFileDetails", "LOG_TIME"), new Long(cleanupTime), 7);
            squery.setCriteria(crt);
            DataObject dobj = DataAccess.get(squery);

            Iterator iter = dobj.getRows("IndexFileDetails");
            List<Row> rowsTobeDeleted = new ArrayList<Row>();
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String gzFileName = (String) row.get("FILENAME");

                // Each file is looked for in the cold folder of index type 1, then type 2, then
                // type 0, and the first existing copy is deleted.
                String fname = indexingApi.getBaseIndexDirName(indexingApi.getIndexTypeOf(1)) + File.separator + "cold" + File.separator + gzFileName;
                boolean deleted = false;
                if (new File(fname).exists()) {
                    deleted = new File(fname).delete();
                    LOGGER.log(Level.INFO, "Delete status for file {0} is {1}", new Object[]{fname, Boolean.valueOf(deleted)});
                } else {
                    fname = indexingApi.getBaseIndexDirName(indexingApi.getIndexTypeOf(2)) + File.separator + "cold" + File.separator + gzFileName;

                    if (correlationColdExists && new File(fname).exists()) {
                        deleted = new File(fname).delete();
                    } else {
                        fname = indexingApi.getBaseIndexDirName(indexingApi.getIndexTypeOf(0)) + File.separator + "cold" + File.separator + gzFileName;
                        if (new File(fname).exists()) {
                            deleted = new File(fname).delete();
                        }
                    }
                    // Logs the last path tried, so a file found nowhere is reported with its
                    // type-0 path.
                    LOGGER.log(Level.INFO, "Delete status for file {0} is {1}", new Object[]{fname, Boolean.valueOf(deleted)});
                }
                // A file that was not deleted keeps its row, so a later call with the same window
                // finds it again.
                if (deleted) {
                    rowsTobeDeleted.add(row);
                    // Same cold-property key rule as in deleteOldFiles: 500_300.gz gives 300.
                    MigrateIndex.updateColdProperties(gzFileName.split("_")[1].split("\\.")[0], gzFileName, indexingApi.getBaseIndexDirName("batch"));
                } else {
                    LOGGER.log(Level.WARNING, "Unable-to-delete/missing index file {0}", fname);
                }
            }
            // Rows are removed after the loop, each in its own try, so one failed delete does not
            // stop the rest.
            for (Row r : rowsTobeDeleted) {
                try {
                    DataAccess.delete("IndexFileDetails", r);
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
            List<String> indexTypes = indexingApi.getIndexTypeList();
            for (int i = 0; i < indexTypes.size(); i++) {
                String indexType = indexTypes.get(i);
                deleteOldFiles(indexType, "cold", cleanupTime);

                // Hot folders are purged only when retention is shorter than this type's archive
                // time, for example cleanupDays 10 against an archive time of 30; equal or larger
                // values purge cold only.
                if (cleanupDays < LogIndexingAPI.getInstance().getArchiveTime(indexType)) {
                    deleteOldFiles(indexType, "hot", cleanupTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the SystemConfigurations rows selected by confName through DeleteUtil; failures are
     * printed only.
     */
    public static void deleteColumnFromSystemConfigurations(String confName) {
        try {
            Column col1 = new Column("SystemConfigurations", "CONF_NAME");
            Criteria crt = new Criteria(col1, confName, 0);
            DeleteUtil.executeDelete("SystemConfigurations", crt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setApplogConfigurations(Properties configProperties) {
        applogConfigProperties = configProperties;
        // Boolean.valueOf makes any value other than true, ignoring case, false, and a missing key
        // defaults to false; this flag switches getIndexConfigVals to in-memory settings.
        LuceneConstants.isAPM = Boolean.valueOf(configProperties.getProperty("isAPM", "false"));
        LOGGER.log(Level.INFO, "Setting Applog Configurations: {0}", new Object[]{configProperties});
    }

    public static Properties getApplogConfigurations() {
        return applogConfigProperties;
    }

    /**
     * Returns null when the query fails or finds no rows; otherwise it holds only the
     * indexTrafficLog and LastFacetDir entries with non-null values. These are stored as column
     * objects, so getProperty returns null for any value that is not a String.
     */
    public static Properties getFacetProperties() {
        Properties facetProperties = null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("SystemConfigurations"));
            query.addSelectColumn(new Column("SystemConfigurations", "*"));
            Criteria criteria = new Criteria(new Column("SystemConfigurations", "CONF_NAME"),
                    new String[]{"indexTrafficLog", "LastFacetDir"}, 8);
            query.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(query);

            if (dataObject != null && !dataObject.isEmpty()) {
                facetProperties = new Properties();
                Iterator itr = dataObject.getRows("SystemConfigurations");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String confName = (String) row.get("CONF_NAME");
                    Object confValue = row.get("CONF_VALUE");
                    if (confValue != null) {
                        facetProperties.put(confName, confValue);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error checking traffic index enabled status", e);
        }
        return facetProperties;
    }

    /**
     * Works as an upsert: inserts a row when confName has none, otherwise changes CONF_VALUE on
     * the first row found only.
     */
    public static void updateSystemConf(String confName, String confValue) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("SystemConfigurations"));
            query.addSelectColumn(new Column("SystemConfigurations", "*"));
            Criteria Crit = new Criteria(new Column("SystemConfigurations", "CONF_NAME"), confName, 0);
            query.setCriteria(Crit);
            DataObject obj = DataAccess.get(query);

            if (obj.isEmpty()) {
                Row row = new Row("SystemConfigurations");
                row.set("CONF_NAME", confName);
                row.set("CONF_VALUE", confValue);
                obj.addRow(row);
                DataAccess.add(obj);

            } else {
                Row r = obj.getFirstRow("SystemConfigurations");
                r.set("CONF_VALUE", confValue);
                obj.updateRow(r);
                DataAccess.update(obj);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while updating SystemConf", e);
        }
    }

    /**
     * The reference is stored, not copied; getIndexConfigVals hands this same object back in APM
     * mode.
     */
    public static void setIndexConfigurations(Properties configProperties) {
        indexConfigProperties = configProperties;
        LOGGER.log(Level.INFO, "Setting Index Configurations: {0}", new Object[]{configProperties});
    }

    public static Properties getIndexConfigurations() {
        return indexConfigProperties;
    }

    /**
     * Replaces the map reference shared with every caller of getLogVsRetainMap; the passed map is
     * not copied.
     */
    public static void setLogVsRetainMap(Map templogVsRetainMap) {
        logVsRetainMap = templogVsRetainMap;
        LOGGER.log(Level.INFO, "Setting logVsRetainMap: {0}", new Object[]{templogVsRetainMap});
    }

    public static Map getLogVsRetainMap() {
        return logVsRetainMap;
    }

    /**
     * Like the other setters, stores the caller's map itself, so getFieldConfigurations returns
     * that same instance.
     */
    public static void setFieldConfigurations(Map<String, Map<String, FieldConfig>> fieldConfigMap) {
        fieldConfigurations = fieldConfigMap;
        LOGGER.log(Level.INFO, "Setting Field Configurations: {0}", new Object[]{fieldConfigMap});
    }

    public static Map<String, Map<String, FieldConfig>> getFieldConfigurations() {
        return fieldConfigurations;
    }
}
