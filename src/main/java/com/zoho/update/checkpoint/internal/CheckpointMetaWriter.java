package com.zoho.update.checkpoint.internal;

import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.installer.PatchStateTracker;
import com.adventnet.tools.update.installer.UpdateManagerParser;
import com.zoho.tools.json.JSONArray;
import com.zoho.tools.json.JSONObject;
import com.zoho.update.checkpoint.CheckpointStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to manage a metadata JSON file that tracks various checkpoint handlers,
 * their status, and checkpoint file paths within the Update Manager framework.
 * <p>
 * Meta file location: Patch/[patch-version]/[sub-product-name]/checkpoint-meta.json
 */
public class CheckpointMetaWriter {
    private static Logger LOGGER = Logger.getLogger(CheckpointMetaWriter.class.getName());
    /**
     * The path and the sub-product name are read once when the class loads, so a later change to
     * update_conf.xml is not seen until the next start.
     */
    private static String confPath = UpdateManagerUtil.getHomeDirectory() + File.separator + "conf" + File.separator + "update_conf.xml";
    private static String contextName = new UpdateManagerParser(confPath).getGeneralProps().getProperty("SubProductName");
    private static File cachedMetaFile = null;
    /**
     * This stays null in the code shown, so getMetaArray always falls back to reading the file.
     */
    private static JSONArray metaArray = null;

    /**
     * Persists a new status for a specific checkpoint handler
     *
     * @param handler the name of the checkpoint handler whose status is to be updated
     * @param status the new status of the checkpoint
     * @throws UncheckedIOException if an I/O error occurs during file operation
     */
    public static void updateStatus(String handler, CheckpointStatus status) {
        try {
            JSONArray array = getMetaArray();
            // The scan runs from the end and stops at the first match, so if a handler name
            // appears twice, only its last entry is changed or removed.
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject obj = array.getJSONObject(i);
                String current = obj.optString("checkpoint.handler.name");
                if (handler.equals(current)) {
                    // DELETED is never written as a status; the entry is dropped, so later lookups
                    // find no entry for this handler.
                    if (status == CheckpointStatus.DELETED) {
                        array.remove(i);
                    } else {
                        obj.putOpt("status", status.name());
                        array.put(i, obj);
                    }
                    break;
                }
            }
            // The array is written back even when no entry matched, which rewrites the file
            // unchanged.
            writeMetaArray(array);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "I/O exception occurred while updating the status in checkpoint meta json :: {0}", e.getMessage());
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Initializes the metadata for the specified handler
     * This method checks if the given {@code handler} name already exists in the checkpoint metadata
     * If the handler has not yet been initialized, it appends a new JSON object
     * containing only the handler name to the metadata file.
     *
     *
     * @param handler the unique name of the checkpoint handler to initialize
     * @throws IOException if an I/O error occurs while reading or writing the metadata file
     */
    public static void initHandlerMeta(String handler) throws IOException {
        // The file is read directly rather than through getMetaArray, so each entry is checked
        // against what is on disk.
        JSONArray array = readMetaArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // getString throws if an entry has no handler name, while the other lookups use
            // optString and skip such entries.
            String current = obj.getString("checkpoint.handler.name");
            if (handler.equals(current)) {
                LOGGER.log(Level.INFO, "Handler :: {0} is already Initialize ", handler);
                return;
            }
        }
        JSONObject newJson = new JSONObject();
        newJson.put("checkpoint.handler.name", handler);
        // The new entry holds only the handler name; status and checkpoint_file_path are added by
        // later writes.
        array.put(newJson);
        writeMetaArray(array);
    }

    /**
     * Reads the current checkpoint metadata JSON file and parses it into a JSONArray.
     *
     * @return a JSONArray representing the contents of the meta file, or an empty array
     *         if the file does not exist or is empty.
     * @throws IOException if an I/O error occurs while reading the file.
     */
    public static JSONArray readMetaArray() throws IOException {
        return readMetaArray(getMetaFile());
    }

    /**
     * @param metaFile the checkpoint metadata file to be read
     * @return the JSON array, or an empty array if the file does not exist or is empty.
     * @throws IOException if an I/O error occurs while reading the file.
     */
    public static JSONArray readMetaArray(File metaFile) throws IOException {
        // A missing file, a zero-length file and a null File all give an empty array, so callers
        // need no separate first-run case.
        if (metaFile != null && metaFile.exists() && metaFile.length() > 0L) {
            String content = new String(Files.readAllBytes(metaFile.toPath()), StandardCharsets.UTF_8);
            return new JSONArray(content);
        }
        return new JSONArray();
    }

    /**
     * Writes the given JSONArray (converted to a formatted JSON representation) to the metadata file.
     *
     * <p>If the file does not already exist, it is created including any necessary parent directories.</p>
     *
     * @param array the JSONArray containing metadata entries to be written
     * @throws IOException if an I/O error occurs while writing to the file
     */
    public static void writeMetaArray(JSONArray array) throws IOException {
        // When no patch version is current, getMetaFile returns null and nothing is written,
        // without any error.
        cachedMetaFile = getMetaFile();

        if (cachedMetaFile != null) {
            if (!cachedMetaFile.exists()) {
                try {
                    // The parent may already exist, so the result of mkdirs is not checked;
                    // createNewFile reports a real failure.
                    cachedMetaFile.getParentFile().mkdirs();
                    cachedMetaFile.createNewFile();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            // The file is truncated and rewritten in full each time, so the array passed in must
            // hold every entry, not just the changed one.
            try (FileWriter writer = new FileWriter(cachedMetaFile, false)) {
                // Indented by four spaces, so the file can be read by hand.
                writer.write(array.toString(4));
            }
        }
    }

    /**
     * Retrieves the checkpoint metadata file location based on the current patch version and context name.
     * If the patch version or its XML data is unavailable, this method returns {@code null}.
     *
     * @return a {@link File} object pointing to the meta file, or {@code null} if it cannot be located
     */
    private static File getMetaFile() {
        String patchVersion = PatchStateTracker.getInstance().getCurrentPatchVersion();

        if(patchVersion != null) {
            XmlData xmlData = UpdateManagerUtil.getXmlData(Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", patchVersion, "inf.xml"));
            // The inf.xml under the patch folder is tried first, then the default XmlData. The
            // path only depends on a non-null result, not on its contents.
            xmlData = (xmlData == null) ? UpdateManagerUtil.getXmlData(): xmlData;

            if (xmlData != null) {
                // For example, home/Patch/<patchVersion>/<SubProductName>/checkpoint-meta.json.
                cachedMetaFile = new File(UpdateManagerUtil.getHomeDirectory() + File.separator + "Patch" + File.separator + patchVersion + File.separator + contextName + File.separator + "checkpoint-meta.json");
                return cachedMetaFile;
            }
        }
        return null;
    }

    /**
     * Return entire checkpoint-meta json array
     *
     * @return checkpoint-meta JSONArray
     * @throws IOException if an I/O error occurs while reading the file
     */
    public static JSONArray getMetaArray() throws IOException {
        if (metaArray != null) {
            return metaArray;
        } else {
            return readMetaArray();
        }
    }

    /**
     * Converts the metadata associated with a specific checkpoint handler into a {@link Properties} object.
     * <p>
     * This method searches the checkpoint metadata file for the entry corresponding to the given
     * {@code handler} (case-insensitive). If a matching entry is found, all its key-value pairs
     * are copied into a {@link Properties} instance. If no match is found, the returned properties
     * object will be empty.
     * <p>
     * Any exceptions encountered during file access or parsing are logged, and the method still
     * returns an empty or partially populated {@link Properties} object.
     *
     * @param handler the name of the checkpoint handler whose metadata should be loaded
     * @return a {@link Properties} instance containing the metadata for the handler, or an empty
     *         instance if no matching entry exists
     */
    public static Properties getMetaAsProps(String handler) {
        Properties properties = new Properties();

        try {
            JSONArray array = getMetaArray();
            JSONObject checkpointMeta = new JSONObject();
            // There is no break, so the scan ends on the lowest index. With duplicate names,
            // case-insensitive, the first entry in the file wins. This is the reverse of
            // updateStatus.
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject obj = array.getJSONObject(i);
                String current = obj.optString("checkpoint.handler.name");
                if (handler.equalsIgnoreCase(current)) {
                    checkpointMeta = obj;
                }
            }
            Iterator<String> keys = checkpointMeta.keys(); // returns all the keys available in json
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is stored through toString, so numbers, booleans and nested objects
                // become their text form.
                properties.setProperty(key, checkpointMeta.get(key).toString());
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get handler metadata", e);
        }
        return properties;
    }

    /**
     * Retrieves the file system path associated with a given checkpoint handler.
     *
     * <p>This method loads all available checkpoint handler metadata, locates the entry
     * corresponding to the provided {@code handler} name (case-insensitive), and
     * returns the stored {@code checkpoint_file_path} value, or an empty string if it is absent.</p>
     *
     * @param handler the name of the checkpoint handler used to look up its entry in the metadata.
     * @return the file system path associated with the given checkpoint handler, or {@code null}
     *         if the handler is not found.
     * @throws UncheckedIOException if an I/O error occurs while reading the metadata file.
     */
    public static String getCheckpointPath(String handler) {
        try {
            JSONArray array = getMetaArray();
            String filePath = null;
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject obj = array.getJSONObject(i);
                String current = obj.optString("checkpoint.handler.name");
                if (handler.equalsIgnoreCase(current)) {
                    // optString gives an empty string, not null, when a matching entry has no
                    // path; null comes back only when no entry matches.
                    filePath = obj.optString("checkpoint_file_path");
                }
            }
            return filePath;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred from getting checkpoint file path for current handler :: {0} ", handler);
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the checkpoint path from a previously installed version's checkpoint metadata.
     * This method is only intended for checkpoint handlers that were actively used in the prior installation.
     *
     * @param handler the name of the checkpoint handler to retrieve the path for
     * @return the {@link Path} pointing to the checkpoint location from the previous installation,
     *         or {@code null} if it cannot be determined
     * @throws UncheckedIOException if an I/O error occurs
     */
    public static Path getOldCheckpointPath(String handler) {
        try {
            // getMetaFile returns null when no patch version is current, and null is returned then.
            File metaFile = getMetaFile();
            if (metaFile == null) {
                return null;
            }
            File installationMetaFile = new File(metaFile.getParent(), "checkpoint-meta-installation.json");
            if (!installationMetaFile.exists()) {
                return null;
            }
            JSONArray array = readMetaArray(installationMetaFile);
            String filePath = null;
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject obj = array.getJSONObject(i);
                String current = obj.optString("checkpoint.handler.name");
                // A missing status counts as DELETED here, so entries that never got a status are
                // skipped. This condition also excludes DELETED, so the DELETED branch below
                // cannot be reached.
                if (handler.equalsIgnoreCase(current) && !CheckpointStatus.DELETED.name().equals(obj.optString("status", CheckpointStatus.DELETED.name()))) {
                    if (obj.has("status") && CheckpointStatus.DELETED.name().equals(obj.getString("status"))) {
                        LOGGER.log(Level.SEVERE, "This checkpoint was deleted in a previous installation and cannot be retained due to the previous backup configuration. Hence, the checkpoint path cannot be fetched.");
                        return null;
                    } else if (obj.has("status") && CheckpointStatus.RESTORED.name().equals(obj.getString("status"))) {
                        // An entry already marked RESTORED gives no path, so its archive is not
                        // extracted a second time.
                        LOGGER.info("INF XML archive entry was already performed during uninstallation; skipping the subsequent extraction process.");
                        return null;
                    }
                    filePath = obj.optString("checkpoint_file_path", "");
                }
            }
            // A matching entry with no path becomes Paths.get(""), not null.
            return filePath != null ? Paths.get(filePath) : null;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred from getting checkpoint file path for current handler :: {0} ", handler);
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Moves the live meta file to checkpoint-meta-installation.json, replacing any earlier copy,
     * so getOldCheckpointPath can read it later. A failure is only logged.
     */
    public static void renameCheckpointMetaFile() {
        File metaFile = getMetaFile();
        if (metaFile != null) {
            File renameFile = new File(metaFile.getParent(), "checkpoint-meta-installation.json");
            try {
                Files.move(metaFile.toPath(), renameFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                LOGGER.log(Level.INFO, "Checkpoint meta file renamed successfully from {0} to {1}.",
                        new Object[]{metaFile.getName(), renameFile.getName()});

            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Failed to rename checkpoint meta file from {0} to {1}. Reason: {2}",
                        new Object[]{metaFile.getName(), renameFile.getName(), e.getMessage()});
            }

        }
    }
}
