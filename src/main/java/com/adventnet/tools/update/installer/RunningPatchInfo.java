/*
 * Saves the state of an in-progress patch run so it can be restored after a restart, and reads it
 * back. writeAsJSON calls getRunningJSON, which first runs writeSystemProps to store product stats
 * and possibly the JVM system properties in a binary system.props file, then builds a JSON object
 * from the fields plus live status from PatchStateTracker and UpdateManager. On the next start,
 * getRunningPatchInfo parses that JSON into one static instance, and loadSystemProps reads the
 * binary file back in the same order it was written, then deletes it. cleanUp deletes the JSON
 * file, turns off the restart flag and resets the tracker.
 */
package com.adventnet.tools.update.installer;

import com.adventnet.tools.update.UpdateManagerUtil;
import com.zoho.tools.json.JSONArray;
import com.zoho.tools.json.JSONObject;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class RunningPatchInfo
{
    private static final Logger OUT = Logger.getLogger(RunningPatchInfo.class.getName());
    /**
     * Stored in JSON as the set's toString text and parsed back into an EnumSet; may be null,
     * which the getter reports as an empty set.
     */
    private Set<PatchApplyStates> statesToBeApplied;
    private String errorMessage;
    private String errorConstant;
    private String mode;
    private String revertVersion;
    /**
     * When this is non-blank, writeSystemProps records that no system properties were saved, so
     * loadSystemProps will not replay them.
     */
    private String alreadyCompletedClassName;
    private String patchSize;
    private String patchStatus;
    private String patchStartedTime;
    /**
     * Set by writeSystemProps each time JSON is built, or from the "systemPropPath" key on load;
     * loadSystemProps reads from this path.
     */
    private Path systemPropsPath;
    private String failedClass;
    private int failedErrorCode;
    /**
     * Insertion-ordered and free of duplicates once filled through the JSONArray setter; null
     * means no handler has been recorded.
     */
    private Set<String> executedCheckpointHandlers;
    /**
     * Created at most once per JVM by getRunningPatchInfo; later calls return it no matter which
     * path they pass.
     */
    private static RunningPatchInfo runningPatchInstance;
    /**
     * Leaves every field at its default, so failedErrorCode is 0 and the sets are null until a
     * setter fills them.
     */
    RunningPatchInfo()
    {
    }
    /**
     * Does not set patchSize, patchStatus, patchStartedTime or systemPropsPath; getRunningJSON
     * fills the last three itself when writing.
     */
    private RunningPatchInfo(Set<PatchApplyStates> statesToBeApplied, String errorMessage, String errorConstant, String mode, String revertVersion, String alreadyCompletedClassName, String failedClass, int failedErrorCode,Set<String> executedCheckpointHandlers)
    {
        this.statesToBeApplied = statesToBeApplied;
        this.errorMessage = errorMessage;
        this.errorConstant = errorConstant;
        this.mode = mode;
        this.revertVersion = revertVersion;
        this.alreadyCompletedClassName = alreadyCompletedClassName;
        this.failedClass = failedClass;
        this.failedErrorCode = failedErrorCode;
        this.executedCheckpointHandlers = executedCheckpointHandlers;
    }
    /**
     * Returns null when no instance exists yet and the file is missing. The file is read and
     * parsed on every call, but its content is used only when the static instance is still null.
     */
    static RunningPatchInfo getRunningPatchInfo(Path runningPatchInfo) throws IOException
    {
        JSONObject runningDetails = loadFromJSON(runningPatchInfo);

        if (runningPatchInstance == null)
        {

            if (runningDetails != null)
            {

                runningPatchInstance = new RunningPatchInfo();
                if (runningDetails.has("statesToBeApplied"))
                {
                    String states = runningDetails.getString("statesToBeApplied");
                    // Removes every '[' and ']' so the set's toString form can be split; for
                    // example "[X, Y]" becomes "X, Y", then X and Y after splitting on commas and
                    // trimming.
                    String cleanedStates = states.replaceAll("[\\[\\]]", "").trim(); // remove brackets and trim

                    // Blank pieces are filtered out, so a stored "[]" yields an empty EnumSet, not
                    // an error; an unknown name makes Enum.valueOf throw IllegalArgumentException.
                    runningPatchInstance.setStatesToBeApplied(
                            Arrays.stream(cleanedStates.split(","))
                                    .map(String::trim)
                                    .filter(s -> !s.isEmpty())
                                    .map(s -> Enum.valueOf(PatchApplyStates.class, s))
                                    .collect(Collectors.toCollection(() -> EnumSet.noneOf(PatchApplyStates.class))
                                    )
                    );
                }
                // Each key is checked with has() before reading, so an absent key leaves the field
                // at its default instead of failing in getString.
                if (runningDetails.has("error") && runningDetails.getString("error") != null)
                {
                    runningPatchInstance.setErrorMessage(runningDetails.getString("error"));
                }
                if (runningDetails.has("errorConstant") && runningDetails.getString("errorConstant") != null)
                {
                    runningPatchInstance.setErrorConstant(runningDetails.getString("errorConstant"));
                }
                if (runningDetails.has("mode") && runningDetails.getString("mode") != null)
                {
                    runningPatchInstance.setMode(runningDetails.getString("mode"));
                }
                if (runningDetails.has("revertVersion") && runningDetails.getString("revertVersion") != null)
                {
                    runningPatchInstance.setRevertVersion(runningDetails.getString("revertVersion"));
                }
                if (runningDetails.has("alreadyCompletedClassName") && runningDetails.getString("alreadyCompletedClassName") != null)
                {
                    runningPatchInstance.setAlreadyCompletedClassName(runningDetails.getString("alreadyCompletedClassName"));
                }

                if (runningDetails.has("patchSize") && runningDetails.getString("patchSize") != null)
                {
                    runningPatchInstance.setPatchSize(runningDetails.getString("patchSize"));
                }

                if (runningDetails.has("patchStatus") && runningDetails.getString("patchStatus") != null)
                {
                    runningPatchInstance.setPatchStatus(runningDetails.getString("patchStatus"));
                }

                if (runningDetails.has("patchStartedTime") && runningDetails.getString("patchStartedTime") != null)
                {
                    runningPatchInstance.setPatchStartedTime(runningDetails.getString("patchStartedTime"));
                }
                if (runningDetails.has("failedClass") && runningDetails.getString("failedClass") != null)
                {
                    runningPatchInstance.setFailedClass(runningDetails.getString("failedClass"));
                }
                if (runningDetails.has("systemPropPath") && runningDetails.getString("systemPropPath") != null)
                {
                    // Restores the location that loadSystemProps will read the binary state from.
                    runningPatchInstance.setSystemPropsPath(Paths.get(runningDetails.getString("systemPropPath")));
                }
                // Without this key failedErrorCode stays 0.
                if (runningDetails.has("failedErrorCode"))
                {
                   runningPatchInstance.setFailedErrorCode(runningDetails.getInt("failedErrorCode"));
                }
                // An empty array is skipped, so the field stays null and the getter returns an
                // empty set.
                if (runningDetails.has("executedCheckpointHandlers") && runningDetails.getJSONArray("executedCheckpointHandlers") != null && !runningDetails.getJSONArray("executedCheckpointHandlers").isEmpty())
                {
                    runningPatchInstance.setExecutedCheckpointHandlers(runningDetails.getJSONArray("executedCheckpointHandlers"));
                }

            }
        }
        else {
            OUT.log(Level.INFO, "RunningPatchInfo instance already initialized.");
        }
        return runningPatchInstance;
    }

    public Set<PatchApplyStates> getStatesToBeApplied()
    {
        // Callers get a read-only view; changes to the backing set still show through it.
        return Collections.unmodifiableSet(statesToBeApplied == null ? Collections.emptySet() : statesToBeApplied);
    }
    void setStatesToBeApplied(Set<PatchApplyStates> statesToBeApplied)
    {
        this.statesToBeApplied = statesToBeApplied;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
    void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getPatchSize()
    {
        return patchSize;
    }

    void setPatchSize(String patchSize)
    {
        this.patchSize = patchSize;
    }

    public String getErrorConstant()
    {
        return errorConstant;
    }
    void setErrorConstant(String errorConstant)
    {
        this.errorConstant = errorConstant;
    }

    public String getRevertVersion()
    {
        return revertVersion;
    }
    void setRevertVersion(String revertVersion) {
        this.revertVersion = revertVersion;
    }

    public Set<String> getExecutedCheckpointHandlers()
    {
        return executedCheckpointHandlers == null ? Collections.emptySet() : Collections.unmodifiableSet(executedCheckpointHandlers);
    }

    /**
     * Adds to any handlers already held instead of replacing them, storing each element's
     * toString; a null or empty array changes nothing.
     */
    void setExecutedCheckpointHandlers(JSONArray executedCheckpointHandlers)
    {
        if (executedCheckpointHandlers != null && !executedCheckpointHandlers.isEmpty()) {
            if (this.executedCheckpointHandlers == null) {
                this.executedCheckpointHandlers = new LinkedHashSet<>();
            }
            for (Object handler : executedCheckpointHandlers) {
                this.executedCheckpointHandlers.add(handler.toString());
            }
        }
    }
    public int getFailedErrorCode()
    {
        return failedErrorCode;
    }

    void setFailedErrorCode(int failedErrorCode) {
        this.failedErrorCode = failedErrorCode;
    }

    public String getAlreadyCompletedClassName()
    {
        return alreadyCompletedClassName;
    }

    void setAlreadyCompletedClassName(String alreadyCompletedClassName)
    {
        this.alreadyCompletedClassName = alreadyCompletedClassName;
    }
    public String getFailedClass() {
        return failedClass;
    }
    void setFailedClass(String failedClass) {
        this.failedClass = failedClass;
    }

    public String getMode()
    {
        return mode;
    }

    void setMode(String mode)
    {
        this.mode = mode;
    }

    public String getPatchStatus()
    {
        return patchStatus;
    }

    void setPatchStatus(String patchStatus)
    {
        this.patchStatus = patchStatus;
    }

    public String getPatchStartedTime()
    {
        return patchStartedTime;
    }

    void setSystemPropsPath(Path systemPropsPath)
    {
        this.systemPropsPath = systemPropsPath;
    }

    public Path getSystemPropsPath()
    {
        return systemPropsPath;
    }
    void setPatchStartedTime(String patchStartedTime)
    {
        this.patchStartedTime = patchStartedTime;
    }

    /**
     * Deletes any existing file first and then writes the whole JSON on one line; building the
     * JSON also rewrites system.props as a side effect.
     */
    void writeAsJSON(String jsonFilePath) throws IOException
    {
        Path jsonPath = Paths.get(jsonFilePath).normalize();
        Files.deleteIfExists(jsonPath);
        JSONObject writeObj = getRunningJSON();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(jsonFilePath))) {
            writer.write(writeObj.toString());
        }
    }
    /**
     * Returns null for a null or missing path, and the caller treats that as no saved run; the
     * bytes are decoded with the platform default charset.
     */
    static JSONObject loadFromJSON(Path jsonFilePath) throws IOException {
        if (jsonFilePath != null && Files.exists(jsonFilePath)) {
            String content = new String(Files.readAllBytes(jsonFilePath));
            return new JSONObject(content);
        }
        return null;
    }

    public static RunningPatchInfo newInstance(Set<PatchApplyStates> statesToBeApplied, String errorMessage, String errorConstant, String mode, String revertVersion, String alreadyCompletedClassName, String failedClass, int failedErrorCode)
    {
        // Same as the full overload with no executed checkpoint handlers.
        return newInstance(statesToBeApplied, errorMessage, errorConstant, mode, revertVersion, alreadyCompletedClassName, failedClass, failedErrorCode, null);
    }

    public static RunningPatchInfo newInstance(Set<PatchApplyStates> statesToBeApplied, String errorMessage, String errorConstant, String mode, String revertVersion, String alreadyCompletedClassName, String failedClass, int failedErrorCode, Set<String> executedCheckpointHandlers)
    {
        return new RunningPatchInfo(statesToBeApplied, errorMessage, errorConstant, mode, revertVersion, alreadyCompletedClassName, failedClass, failedErrorCode, executedCheckpointHandlers);
    }
    /**
     * writeSystemProps must run first because it sets systemPropsPath, which this object then
     * records; an IOException from it is rethrown unchecked.
     */
    private JSONObject getRunningJSON()
    {
        try {
            writeSystemProps();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        JSONObject writeObj = new JSONObject();
        // Produces the set's toString form, for example "[X, Y]", which getRunningPatchInfo strips
        // and splits when loading.
        writeObj.put("statesToBeApplied", String.join(", ", statesToBeApplied.toString()));
        writeObj.put("error", errorMessage);
        writeObj.put("errorConstant",errorConstant);
        writeObj.put("mode", mode);
        writeObj.put("revertVersion", revertVersion);
        writeObj.put("alreadyCompletedClassName",alreadyCompletedClassName);
        writeObj.put("patchSize",patchSize);
        // Status and start time are taken from the tracker and UpdateManager when writing, not
        // from this object's fields, so loaded values are not echoed back.
        writeObj.put("patchStatus",PatchStateTracker.getInstance().getPatchAppliedStatusString());
        writeObj.put("patchStartedTime",UpdateManager.getPatchStartedTime());
        writeObj.put("failedClass",failedClass);
        writeObj.put("systemPropPath",systemPropsPath);
        writeObj.put("failedErrorCode",failedErrorCode);
        // The key is left out when there are no handlers, which matches the loader treating a
        // missing key as none.
        if (executedCheckpointHandlers != null && !executedCheckpointHandlers.isEmpty())
        {
            writeObj.put("executedCheckpointHandlers", executedCheckpointHandlers);

        }
        return writeObj;

    }

    /**
     * Binary layout, which loadSystemProps reads back in the same order: a boolean flag, then a
     * count and UTF key/value pairs for product stats, then a second flag and the system
     * properties section. writeUTF rejects any string longer than 65535 encoded bytes.
     */
    private void writeSystemProps() throws IOException
    {
        // The path is built as home/Patch/<patch version>/<sub-product name>/system.props from the
        // current XML data and update conf.
        systemPropsPath =  Paths.get(UpdateManagerUtil.getHomeDirectory(), "Patch", UpdateManagerUtil.getXmlData().getPatchVersion(), UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath()), "system.props");
        // mkdirs returns false when the directories already exist, so the logged value alone does
        // not show a failure.
        OUT.log(Level.INFO, "Creating parent dirs if not exist :: {0}", systemPropsPath.getParent().toFile().mkdirs());
        // Files.newOutputStream creates or truncates the file, so each write replaces the earlier
        // contents.
        try (DataOutputStream dos = new DataOutputStream(Files.newOutputStream(systemPropsPath)))
        {
            Hashtable<String,String>productStats = UpdateManager.getProductStats();
            if (productStats != null && !productStats.isEmpty())
            {
                dos.writeBoolean(true); // hashtable exists
                dos.writeInt(productStats.size());
                for (Map.Entry<String, String> entry : productStats.entrySet())
                {
                    dos.writeUTF(entry.getKey());
                    dos.writeUTF(entry.getValue() );
                }
            }
            else
            {
                dos.writeBoolean(false); // no hashtable
            }
            // A non-blank alreadyCompletedClassName writes false, so the system properties are not
            // saved for this run.
            if(alreadyCompletedClassName !=null && !alreadyCompletedClassName.trim().isEmpty()){
                dos.writeBoolean(false);
            }
            else{
                // Saves the live JVM properties so they can be re-applied with System.setProperty
                // after a restart.
                Properties sysProps = System.getProperties();
                if (sysProps != null && !sysProps.isEmpty()) {
                    dos.writeBoolean(true);
                    dos.writeInt(sysProps.size());
                    for (String key : sysProps.stringPropertyNames()) {
                        dos.writeUTF(key);
                        dos.writeUTF(sysProps.getProperty(key));
                    }
                }

            }


        }
    }
    /**
     * Fills the caller's table with the saved product stats and re-applies the saved system
     * properties. If the file is missing, nothing changes.
     */
    void loadSystemProps(Hashtable<String, String> productStats) throws IOException
    {
        Path systemProps = getSystemPropsPath();
        if (Files.exists(systemProps))
        {
            // Reads are done in exactly the order writeSystemProps wrote them; a file that ends
            // early makes readBoolean or readUTF throw EOFException.
            try (DataInputStream dis = new DataInputStream(Files.newInputStream(systemPropsPath))) {
                // Read Hashtable if present
                boolean hasHashtable = dis.readBoolean();

                if (hasHashtable) {
                    int htSize = dis.readInt();
                    for (int i = 0; i < htSize; i++) {
                        String key = dis.readUTF();
                        String value = dis.readUTF();
                        // Entries with matching keys overwrite values already in the caller's
                        // table.
                        productStats.put(key, value);
                    }
                }

                // Read System Properties if present
                boolean hasSysProps = dis.readBoolean();
                if (hasSysProps){

                int propSize = dis.readInt();
                for (int i = 0; i < propSize; i++) {
                    String key = dis.readUTF();
                    String value = dis.readUTF();
                    // Overwrites any current JVM property with the same key.
                    System.setProperty(key, value);
                }
                }

                // The file is deleted only after a full read, so a failed read leaves it in place
                // for another attempt.
                Files.delete(systemPropsPath);
            }

        }
    }

    /**
     * Removes the restart metadata once a resumed run has finished. The home check throws before
     * anything is deleted.
     */
    public void cleanUp(Path contextDir) throws IOException
    {
        String home = UpdateManagerUtil.getHomeDirectory();
        // Path.startsWith compares whole name elements, so a directory such as "/opt/app2" does
        // not count as inside "/opt/app".
        if(!contextDir.startsWith(home))throw new IOException("Unable to cleanup the restarted related meta files as the given path is outside home directory  "+home+" .");
        // Step 1: Delete the running patch info file
        Path runningPatch = Paths.get(contextDir.toString(), "running_patch_info.json");
        // A missing file is not an error, so cleanup can safely run more than once.
        Files.deleteIfExists(runningPatch);
        // Step 1.1: turn off the restart flag
        UpdateManager.turnOffRestartFlag();

        //step 1.4: reset patchStateTracker
        PatchStateTracker.getInstance().removeRunningInfo(false);
    }
}
