package com.adventnet.logsearch.index.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexUpgrader;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Keeps the lists of indexes still to be migrated to the current index format: cold.properties
 * (archive time of the indexes -> their file names, comma separated) and hot.properties (index
 * folder names), both in the batch index directory. An index leaves its list once migrated or
 * deleted. The migration rewrites an index of an older format in the current one.
 */
public class MigrateIndex {

    private static final Logger LOGGER = Logger.getLogger(MigrateIndex.class.getName());

    /**
     * Removes fileName from the cold list under key; a key left with no file goes.
     */
    public static synchronized void updateColdProperties(String key, String fileName, String baseIndexDir) {
        File propertiesFile = new File(baseIndexDir, "cold.properties");
        Properties properties = load(propertiesFile);
        String value = properties.getProperty(key);
        if (value == null) {
            // An unknown key leaves the file untouched.
            return;
        }
        List<String> files = new ArrayList<>(Arrays.asList(value.split(",")));
        // Empty entries from stray commas go too. "a.idx,b.idx" without a.idx keeps "b.idx"; then
        // without b.idx the key is removed.
        files.removeIf(name -> name.trim().equals(fileName) || name.trim().isEmpty());
        if (files.isEmpty()) {
            properties.remove(key);
        } else {
            properties.setProperty(key, String.join(",", files));
        }
        // The whole file is rewritten. Entry order and comments in it are not kept.
        store(properties, propertiesFile);
    }

    /**
     * Records that the index fileName in parentDir (hot, warm or cold) is migrated: it leaves the
     * hot list, or the cold list under key.
     */
    public static synchronized void postMigrationMethod(String parentDir, String fileName, String key, String subDir) {
        String baseIndexDir = LogIndexingAPI.getInstance().getBaseIndexDirName("batch");
        if ("hot".equals(subDir)) {
            File propertiesFile = new File(baseIndexDir, "hot.properties");
            Properties properties = load(propertiesFile);
            // The file is written only when the name was listed.
            if (properties.remove(fileName) != null) {
                store(properties, propertiesFile);
            }
        } else {
            // Every index not in hot, warm ones included, is taken off the cold list.
            updateColdProperties(key, fileName, baseIndexDir);
        }
        // Logged also when the index was on no list.
        LOGGER.log(Level.INFO, "Index {0} in {1} is migrated", new Object[]{fileName, parentDir});
    }

    /**
     * Rewrites the index at indexLocation in the current index format (Lucene's IndexUpgrader;
     * formats of the previous major version are read through the backward codecs) and takes it
     * off its migration list. False when the index can't be upgraded.
     */
    public static boolean upgradeIndexTo36(String indexLocation) {
        File indexDir = new File(indexLocation);
        // The directory is closed even when the upgrade fails.
        try (Directory directory = FSDirectory.open(indexDir.toPath())) {
            // The false argument keeps earlier commits of the index.
            new IndexUpgrader(directory, new IndexWriterConfig(), false).upgrade();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot migrate the index " + indexLocation, e);
            // A failed upgrade leaves both lists unchanged, so the index stays listed.
            return false;
        }
        // The cold key is the text after the first '_' up to the next '.', e.g. "log_12345.cfs"
        // gives "12345". A cold name without '_' is taken off no list.
        String fileName = indexDir.getName();
        // Any folder not named "hot" is treated as cold.
        String subDir = "hot".equals(indexDir.getParentFile().getName()) ? "hot" : "cold";
        if ("hot".equals(subDir)) {
            postMigrationMethod(indexDir.getParent(), fileName, null, subDir);
        } else if (fileName.contains("_")) {
            // cold index names carry their archive time after the first '_' (name_time.ext)
            postMigrationMethod(indexDir.getParent(), fileName, fileName.split("_")[1].split("\\.")[0], subDir);
        }
        return true;
    }

    private static Properties load(File propertiesFile) {
        Properties properties = new Properties();
        if (propertiesFile.exists()) {
            try (InputStream in = new FileInputStream(propertiesFile)) {
                properties.load(in);
            } catch (IOException e) {
                // A read error is logged and the properties read so far are used.
                LOGGER.log(Level.WARNING, "Cannot read " + propertiesFile, e);
            }
        }
        return properties;
    }

    private static void store(Properties properties, File propertiesFile) {
        try (OutputStream out = new FileOutputStream(propertiesFile)) {
            properties.store(out, null);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Cannot write " + propertiesFile, e);
        }
    }
}
