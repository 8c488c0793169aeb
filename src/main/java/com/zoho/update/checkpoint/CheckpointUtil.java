package com.zoho.update.checkpoint;

import com.adventnet.tools.update.CommonUtil;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.installer.PatchStateTracker;
import com.adventnet.tools.update.installer.UpdateManager;
import com.zoho.tools.json.JSONArray;
import com.zoho.tools.json.JSONObject;
import com.zoho.update.checkpoint.internal.CheckpointMetaWriter;
import com.zoho.update.state.StateKeeper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Objects;
import java.util.Properties;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers for the checkpoint metadata array, the archiver location and the recorded delete
 * cause.
 */
public class CheckpointUtil {
    private static final Logger OUT = Logger.getLogger(CheckpointUtil.class.getName());

    /**
     * Adds or updates checkpoint metadata for a handler.
     * <p>
     * This method:
     * <ul>
     *   <li>Reads the existing checkpoint metadata array</li>
     *   <li>Updates the status for the specified handler, or appends a new entry with the checkpoint file path</li>
     *   <li>Removes {@code checkpoint_file_path} if the status is {@code DELETED}</li>
     *   <li>Writes the updated array back</li>
     * </ul>
     *
     * @param handler            the unique identifier of the checkpoint handler (class name)
     * @param status             the status of this checkpoint stage
     * @param checkpointFilePath the absolute path to the checkpoint file (can be null if deleted)
     * @throws IOException if reading or writing the metadata array fails
     */
    public static void addCheckpointMeta(String handler, CheckpointStatus status, String checkpointFilePath) throws IOException {
        // The whole array is read and rewritten on each call, so concurrent callers can overwrite
        // each other's changes.
        JSONArray array = CheckpointMetaWriter.readMetaArray();

        boolean isUpdate = false;

        for (Object record : array) {
            JSONObject o = (JSONObject) record;
            // getString throws if a record lacks the handler key, which aborts the update before
            // anything is written.
            if (!handler.equals(o.getString("checkpoint.handler.name"))) {
                continue;
            }

            // Update existing record
            o.put("status", status.name());

            // If DELETED, remove the file path property
            if (status == CheckpointStatus.DELETED) {
                // Only an existing record loses its path here; a new DELETED record still gets the
                // given path, which may be null.
                o.remove("checkpoint_file_path");
            }

            isUpdate = true;
            break;
        }

        // Only the first record with a matching handler name is updated; duplicates after it are
        // left unchanged.
        if (!isUpdate) {
            // New checkpoint entry
            JSONObject checkpoint = new JSONObject();
            checkpoint.put("checkpoint.handler.name", handler);
            checkpoint.put("status", status.name());
            checkpoint.put("checkpoint_file_path", checkpointFilePath);

            array.put(checkpoint);
        }

        CheckpointMetaWriter.writeMetaArray(array);
    }

    /**
     * Updates the checkpoint metadata for the current handler with the given file path.
     * <p>
     * This variant:
     * <ul>
     *   <li>Determines the current handler name from the {@code checkpointHandler} system property</li>
     *   <li>Sets the checkpoint status to {@code SUCCESS}</li>
     *   <li>Writes the checkpoint file path</li>
     *   <li>Logs a severe error if no handler is defined</li>
     * </ul>
     *
     * @param checkpointFilePath the absolute path to the checkpoint file
     * @throws IOException if reading or writing the metadata array fails
     */
    public static void addCheckpointMeta(String checkpointFilePath) throws IOException {
        JSONArray metaArray = CheckpointMetaWriter.readMetaArray();
        // The handler comes only from the system property; without it, nothing is written and only
        // a log entry records the call.
        String currentHandler = System.getProperty("checkpointHandler");

        if (currentHandler != null && !currentHandler.trim().isEmpty()) {
            for (int i = 0; i < metaArray.length(); i++) {
                JSONObject checkpointMeta = metaArray.getJSONObject(i);
                // A handler with no existing record is not added, yet the unchanged array is still
                // written back.
                if (currentHandler.equals(checkpointMeta.getString("checkpoint.handler.name"))) { //Only the first match
                    checkpointMeta.put("status", "SUCCESS");
                    checkpointMeta.put("checkpoint_file_path", checkpointFilePath);
                    break;
                }
            }

            CheckpointMetaWriter.writeMetaArray(metaArray);
            return;
        }

        OUT.log(Level.SEVERE, "Unable to find a checkpoint handler for the checkpoint file path: {0}", checkpointFilePath);
    }

    /**
     * Updates the checkpoint metadata for the current handler.
     * <p>
     * This variant:
     * <ul>
     *   <li>Resolves handler name from the provided {@link Properties} or system property</li>
     *   <li>Merges all properties into the metadata entry for the handler</li>
     *   <li>Sets the checkpoint status to {@code SUCCESS}</li>
     *   <li>Logs a severe error if the handler cannot be found</li>
     * </ul>
     *
     * @param props properties containing optional {@code checkpointHandler} override and metadata updates
     * @throws IOException if reading or writing the metadata array fails
     */
    public static void addCheckpointMeta(Properties props) throws IOException {
        JSONArray metaArray = CheckpointMetaWriter.readMetaArray();
        // A checkpointHandler key in props takes precedence over the system property, and it is
        // also merged into the entry below.
        String currentHandler = props.getProperty("checkpointHandler", System.getProperty("checkpointHandler"));

        if (currentHandler != null && !currentHandler.trim().isEmpty()) {
            boolean handlerFound = false;

            for (int i = 0; i < metaArray.length(); i++) {
                JSONObject entry = metaArray.getJSONObject(i);
                if (currentHandler.equals(entry.getString("checkpoint.handler.name"))) {
                    // Every property is copied into the entry, so a prop named status is then
                    // overwritten by SUCCESS.
                    props.forEach((key, value) -> entry.put((String) key, value));
                    entry.put("status", "SUCCESS");

                    handlerFound = true;
                    break;
                }
            }

            if (!handlerFound) {
                OUT.log(Level.SEVERE, "Handler :: {0} was attempted to be inserted, but it does not follow the checkpoint execution order.", currentHandler);
            }

            // The array is written even when no handler matched, so the unmatched call leaves the
            // file content unchanged.
            CheckpointMetaWriter.writeMetaArray(metaArray);
            return;
        }

        OUT.severe("Handler configuration property is not defined.");
    }

    /**
     * Adds or updates a single property in the checkpoint metadata.
     * <p>
     * This method is typically used to persist small checkpoint-relevant values.
     *
     * @param property the property name
     * @param value    the property value
     * @throws IOException if writing metadata fails
     */
    public static void upsertCheckpointMeta(String property, String value) throws IOException {
        // Blank or null names and values are ignored, so this cannot be used to clear a property.
        if (property != null && !property.trim().isEmpty()
                && value != null && !value.trim().isEmpty()) {
            OUT.log(Level.INFO, "Updating checkpoint property :: {0} = {1}", new Object[]{property, value});

            Properties metaProps = new Properties();
            metaProps.put(property, value);
            addCheckpointMeta(metaProps);
            return;
        }

        OUT.info("No checkpoint metadata properties found.");
    }

    /**
     * Returns the path to the archiver (7-Zip / bundled archive tools).
     * <p>
     * Resolution logic:
     * <ul>
     *   <li>Checks the {@code ARCHIVER_PATH} system property</li>
     *   <li>Otherwise resolves the archiver path, extracting the archiver from the patch file into the Patch folder if configured</li>
     * </ul>
     *
     * @param properties checkpoint and archiver configuration properties
     * @return absolute or resolved path to the archiver directory
     */
    public static Path getArchiverPath(Properties properties) {
        // The property is set by extractExternalArchiver, so after the first resolution every
        // later call returns that cached path.
        if (System.getProperty("ARCHIVER_PATH") != null) {
            return Paths.get(System.getProperty("ARCHIVER_PATH"));
        }

        return extractExternalArchiver(properties);
    }

    public static Path getOldCheckpointPath(String handler) {
        return CheckpointMetaWriter.getOldCheckpointPath(handler);
    }

    /**
     * Extracts the external archive utility (such as 7-Zip executable) for systems
     * where the archiver is provided as part of the update patch.
     *
     * <p>
     * The {@code tools.7zip.path} property defaults to {@code tools/archiver}. If this
     * property is not configured, the archiver path is set and no extraction occurs.
     * </p>
     *
     * @param properties runtime properties used to resolve the archiver path and patch metadata
     * @return the resolved path to the extracted archiver directory
     */
    private static Path extractExternalArchiver(Properties properties) {
        String configuredProps = "tools.7zip.path";
        // With no configured value the default tools/archiver under the home directory is used and
        // nothing is extracted.
        String _7ZipPath = properties.getProperty(configuredProps, "tools" + File.separator + "archiver");
        String cleanDirectoryPath = getCleanDirectoryPath(_7ZipPath);
        Path extractPath = Paths.get(Objects.requireNonNull(CommonUtil.convertfilenameToOsFilename(UpdateManagerUtil.getHomeDirectory() + File.separator + cleanDirectoryPath)));
        // A configured path moves the target under Patch/<patchversion>/<context>/checkpoint; a
        // missing patchversion makes Paths.get throw.
        if (properties.containsKey(configuredProps)) {
            String contextDir = properties.getProperty("context", UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath()));
            String patchVersion = properties.getProperty("patchversion");
            Path finalExtractPath = Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", patchVersion, contextDir, "checkpoint");
            extractPath = finalExtractPath.resolve(Paths.get(cleanDirectoryPath));
            File patchFile = new File(UpdateManager.getPatchPath());

            // Extraction is skipped when the target already exists, so a partly extracted
            // directory is never refreshed.
            if (!extractPath.toFile().exists() && patchFile.exists()) {
                //extracting the archiver entries from the patch if archiver is missing
                try (ZipFile zipFile = new ZipFile(patchFile)) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    Stream<? extends ZipEntry> stream = enumerationAsStream(entries);

                    // Zip entry names always use forward slashes, so the OS-specific separators
                    // are converted back before matching.
                    stream.filter(zipEntry -> zipEntry.getName().startsWith(cleanDirectoryPath.replace("\\", "/")))
                            .forEach(zipEntry -> {
                                // The entry's toString() is its name, so the entry keeps its full
                                // relative path beneath finalExtractPath.
                                String tempFolder = CommonUtil.convertfilenameToOsFilename(finalExtractPath.toString() + File.separator + zipEntry);
                                Path basePath = finalExtractPath.toAbsolutePath().normalize();
                                Path targetPath = Paths.get(tempFolder).toAbsolutePath().normalize();
                                // Normalizing both paths rejects entries such as ../x that would
                                // resolve outside the extraction base.
                                if (!targetPath.startsWith(basePath)) {
                                    throw new UncheckedIOException(new IOException("Zip entry is outside of the target directory: " + zipEntry.getName()));
                                }
                                // Directory entries are created as directories; file entries are
                                // written through writeFile.
                                if (zipEntry.isDirectory()) {
                                    new File(tempFolder).mkdirs();
                                    return;
                                }
                                CommonUtil.createAllSubDirectories(tempFolder);
                                try (InputStream zipInputStream = zipFile.getInputStream(zipEntry)) {
                                    writeFile(zipInputStream, tempFolder);
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }

        // The normalized path is cached for getArchiverPath, while the returned value is not
        // normalized.
        System.setProperty("ARCHIVER_PATH", extractPath.normalize().toString());
        return extractPath;
    }

    public static String getCleanDirectoryPath(String inputPath) {
        // Remove trailing /* or \*
        String normalizedPath = inputPath.replaceAll("[/\\\\]+\\*$", "");

        // Remove any trailing slashes
        normalizedPath = normalizedPath.replaceAll("[/\\\\]+$", "");

        // Convert to the OS-specific file name
        normalizedPath = CommonUtil.convertfilenameToOsFilename(normalizedPath);

        return normalizedPath;
    }

    private static void writeFile(InputStream zipInputStream, String tempFolder) {
        final int BUFFER = 10240;
        byte[] bytes = new byte[BUFFER];
        try (FileOutputStream fos = new FileOutputStream(new File(tempFolder).getCanonicalPath());
             BufferedInputStream bufferedReader = new BufferedInputStream(zipInputStream, BUFFER)) {
            int count;
            while ((count = bufferedReader.read(bytes, 0, BUFFER)) != -1) fos.write(bytes, 0, count);
            fos.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Adapts the Enumeration to a sequential stream so zip entries can be filtered; it can be
     * consumed only once.
     */
    private static <T> Stream<T> enumerationAsStream(Enumeration<T> e) {
        return StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(
                        new Iterator<T>() {
                            public T next() {
                                return e.nextElement();
                            }

                            public boolean hasNext() {
                                return e.hasMoreElements();
                            }
                        },
                        Spliterator.ORDERED), false);
    }

    public static void appendMetaDataForDeleteCause(DeleteMode deleteMode) {
        // The state is written to file only when an earlier value is replaced; the new value set
        // below is kept only in StateKeeper.
        if (StateKeeper.isSet("DELETE_MODE")) {
            OUT.warning("Delete mode is already set. Overwriting the existing value.");
            StateKeeper.unset("DELETE_MODE");

            try {
                StateKeeper.writeToFile(Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", PatchStateTracker.getInstance().getCurrentPatchVersion(),
                        UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath()),
                        "migrationStates.ser").toString());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        StateKeeper.set("DELETE_MODE", deleteMode.name());
    }

    public static DeleteMode getMetaDataForDeleteCause() {
        if (StateKeeper.isSet("DELETE_MODE")) {
            return DeleteMode.valueOf(StateKeeper.getStateValue("DELETE_MODE"));
        }

        // When nothing was recorded, validation failure is reported as the cause.
        return DeleteMode.CHECKPOINT_VALIDATION_FAILED;
    }

    /**
     * Defines the action to take when checkpoint creation or validation fails.
     */
    public enum CheckpointFailureAction {
        /**
         * Prompt the user for consent to proceed without checkpoint.
         */
        ASK_CONSENT,
        /**
         * Abort the update process.
         */
        ABORT,
        /**
         * Disable checkpoint silently without prompting.
         */
        DISABLE
    }

    /**
     * Defines the lifecycle state of a checkpoint.
     */
    public enum CheckpointState {
        /**
         * Checkpoint is enabled and mandatory.
         */
        MANDATORY,

        /**
         * Checkpoint is disabled.
         */
        DISABLED
    }

    /**
     * Specifies the reason for deleting or cleaning up the checkpoint.
     *
     * @see CheckpointState
     */
    public enum DeleteMode {
        /**
         * Checkpoint deleted due to validation failure.
         */
        CHECKPOINT_VALIDATION_FAILED,

        /**
         * Checkpoint deleted due to creation failure.
         */
        CHECKPOINT_CREATION_FAILED,

        /**
         * Checkpoint disabled.
         */
        CHECKPOINT_DISABLED,

        /**
         * Checkpoint cleaned up after successful update.
         */
        UPGRADE_COMPLETED,

        /**
         * Checkpoint cleaned up after successful restoration.
         */
        RESTORATION_COMPLETED
    }

    /**
     * Distinct from CheckpointConfiguration.CheckpointMode; qualify the name where both are
     * imported.
     */
    public static enum CheckpointMode {
        /**
         * A checkpoint is always performed.
         */
        FORCE_ENABLE,
        /**
         * Checkpointing can be enabled or disabled.
         */
        ENABLE_OR_DISABLE,
        /**
         * Disables the checkpoint process by default.
         */
        DISABLE
    }
}
