/*
 * Runs one poll of a file or directory monitor. getData reads the monitor settings map, resolves
 * date patterns in the path and hands off to collectFileData or collectDirectoryData. Those merge
 * the previous poll's stored values into the same map, then gather current values either through a
 * WMI script (a local Windows host, or WMI mode) or through shell commands run in a local process
 * or over a CLI session. Every gathering step writes strings into collectedData and sets instance
 * fields such as isFileAvailable and filePath, which later steps read, so the order collect, size
 * change, content severity, row insert, age check, alerts must hold. Each poll ends by applying
 * thresholds per attribute, writing availability and health to AM_ManagedObjectData and updating
 * the monitor's error text.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.cli.CLISession;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.htmlparser.util.Translate;

/**
 * Keeps the whole state of a poll in instance fields that getData fills first and the private
 * steps read afterwards. The private methods assume getData has already set resourcetype,
 * filePath, resourceid, collectiontime and isLocalHost. Results leave the class only through
 * database inserts, threshold calls and error updates; no method hands collected values back to
 * its caller.
 */
public class FileDirectoryDataCollector implements AMMonitorInf {

    /**
     * Builds the shell commands and parses or renders their output. getCLIData and
     * getSystemDetailsCLI assign its unaliasCmd and statusCommand fields, so those assignments
     * must happen before the later command lists are requested from it.
     */
    FileDirUtil fdUtil = new FileDirUtil();
    /**
     * Working results of the poll, all held as strings under the STR_ keys below plus "uname",
     * "lang" and "sessionClosed". The presence of the STR_FILE_ERROR key alone marks the poll as
     * failed: it skips the statistics and insert steps and makes generateAlerts report
     * availability 0 with the stored text as its message.
     */
    private HashMap<String, String> collectedData = new HashMap<String, String>();
    /**
     * Keys into collectedData. STR_FILE_OUTFILE and STR_CONTENT_MATCHED_WITH_LINES are also used
     * as key names read straight from the WMI script output in parseWmiOutput and
     * getContentMatchWMI, so their spelling has to match the names those scripts print.
     */
    private static final String STR_FILEDIR_SIZE = "fileSize"; //NO I18N
    private static final String STR_FILEDIR_MOD = "lastModifiedDate"; //NO I18N
    private static final String STR_FILEDIR_MOD_MS = "lastMoDInMS"; //NO I18N
    private static final String STR_FILEDIR_AVAL = "isAvailable"; //NO I18N
    private static final String STR_FILEDIR_NAME = "fileName"; //NO I18N
    private static final String STR_FILE_LINECOUNT = "lineCount"; //NO I18N
    private static final String STR_CONTENT_MATCHED_WITH_LINES = "MatchedContentWithLastLine"; //NO I18N
    private static final String STR_FILE_ISCONTENTMATCHFOUND = "contentMatchFound"; //NO I18N
    private static final String STR_FILE_CONTENTSMATCHED = "contentsMatched"; //NO I18N
    private static final String STR_CONTENT_SEVERITY = "severityCriteria"; //NO I18N
    private static final String STR_FILE_OUTFILE = "outputFileCreated"; //NO I18N
    private static final String STR_FILE_CHECKSUM = "checksum"; //NO I18N
    private static final String STR_FILE_SIZEINCREASED = "sizeValueIncreased"; //NO I18N
    private static final String STR_FILE_SIZEPERCENT_INC = "sizePercIncreased"; //NO I18N
    private static final String STR_FILE_CONTENTSCOUNT = "contentsCount"; //NO I18N
    private static final String STR_FILE_ERROR = "Error"; //NO I18N
    private static final String STR_DIR_FILECOUNT_MAINFOLDER = "fcountMainFolder"; //NO I18N
    private static final String STR_DIR_FILECOUNT = "fcount"; //NO I18N
    private static final String STR_DIR_SDCOUNT = "sdcount"; //NO I18N
    private static final String STR_IS_FILE_MODIFIED = "IsFileModified"; //NO I18N
    private static final String STR_FILEDIR_MOD_MINS = "modifiedMins"; //NO I18N
    private static final String STR_FILEDIR_AGECHECK_SEVERITY = "ageCheckSeverity"; //NO I18N
    private static final String STR_FILEDIR_AGECHECK_MESSAGE = "ageCheckMessgae"; //NO I18N
    private static final String STR_FILEDIR_CURRENTDATE_MS = "currentDateinMS"; //NO I18N
    private static final String STR_DIR_FILTERFILES_HTML = "filterFileHTML"; //NO I18N
    /**
     * Attribute ids for file monitors, passed to applyThreshold, getPreviousSeverity and the
     * maintenance check.
     */
    private static final int ID_FILE_AVAILABILITY = 6008;
    private static final int ID_FILE_HEALTH = 6009;
    private static final int ID_FILE_SIZE = 6010;
    private static final int ID_FILE_SIZEPERC_INCR = 6011;
    private static final int ID_FILE_SIZEVALUE_INCR = 6012;
    private static final int ID_FILE_MOD_MIN = 6015;
    private static final int ID_FILE_CONTENT_MATCH = 6016;
    /**
     * Attribute ids for directory monitors, used the same way by collectDirectoryData,
     * insertDirValues and generateAlerts.
     */
    private static final int ID_DIR_AVAILABILITY = 6000;
    private static final int ID_DIR_HEALTH = 6001;
    private static final int ID_DIR_SIZE = 6002;
    private static final int ID_DIR_SIZEPERC_INCR = 6003;
    private static final int ID_DIR_SIZEVALUE_INCR = 6013;
    private static final int ID_DIR_FILESCOUNT = 6004;
    private static final int ID_DIR_SUBDIRCOUNT = 6005;
    private static final int ID_DIR_MOD_MIN = 6021;
    private static final int ID_DIR_FILESCOUNT_MAINFOLDER = 6022;
    private static final int ID_DIR_FILTERFILES = 6023;
    /**
     * Defaults to "localhost" when the settings carry no host; it is compared for the local check
     * and passed to the WMI call and to the output-file helpers.
     */
    private String hostname = "";
    private long resourceid = -1;
    private String displayname = "";
    /**
     * Positional inserts: the column order here must match the parameter indices set in
     * insertFileValues (14 values for AM_FILE) and insertDirValues (15 values for AM_DIR).
     */
    private static String ps_file_insert_value = "insert into AM_FILE(RESOURCEID,SIZE,SIZE_INCREASED,MODIFIEDTIME,CONTENTCOUNT,LINECOUNT,CONTENT,COLLECTIONTIME,SIZEVALUE_INCREASED,LASTMODFILE,CHECKSUM,MODIFIEDTIMEINMS,CONTENTMATCHEDSEVERITY,MODIFIEDTIMEINMINS) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; //NO I18N
    private static String ps_directory_insert_value = "insert into AM_DIR(RESOURCEID,SIZE,SIZE_INCREASED,FILESCOUNT,NEWFILESCOUNT,DELETEDFILESCOUNT,MODIFIEDFILESCOUNT,COLLECTIONTIME,SIZEVALUE_INCREASED,SUBDIRECTORIESCOUNT,MODIFIEDTIME,MODIFIEDTIMEINMINS,FILESCOUNTMAINFOLDER,FILTERFILESHTML,FILTERFILESSEVERITY) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; //NO I18N
    /**
     * Taken at the start of getData and used as the collection time of every row and threshold of
     * this poll, as the base of responsetime and nextpoll, and for the maintenance check.
     */
    private long collectiontime = 0;
    /**
     * Starts as the configured path and is rewritten along the way: date patterns are resolved,
     * "/" is appended for CLI directories, the resolved latest file name replaces it after the CLI
     * availability check, and backslashes are doubled for the WMI arguments.
     */
    private String filePath = "";   //NO I18T
    /**
     * Name of the file actually found (quoted on the CLI path); written to the LASTMODFILE column
     * only when lastModFileRequired is set.
     */
    private String lastModifiedFile = "";   //NO I18T
    private boolean isFileAvailable = false;
    /**
     * Read from the settings, true by default. When false, a missing file is not reported as down;
     * generateAlerts instead reverts earlier alerts or keeps the prior state.
     */
    private boolean checkFileAvailability = true;
    /**
     * Content rules parsed from the JSON array in "content"; each object carries "contents",
     * "ruleType", "caseSensitive", "isRegex", "severityCriteria" and optionally "matchWholeWord".
     * Array order is rule priority, because the CLI matcher stops at the first rule that matches.
     */
    private JsonArray contentsArr = new JsonArray();
    /**
     * Milliseconds from collectiontime until the collection commands finished; stored in
     * AM_ManagedObjectData.
     */
    private long responsetime = 0;
    /**
     * Result of content matching: -1 while none applies, otherwise 1, 4 or 5 as set in
     * findContentMatchedSeverity or copied from the previous poll. insertFileValues applies it to
     * the content-match attribute only when it is not -1.
     */
    int severityByContentMatch = -1;
    /**
     * Alert text that goes with severityByContentMatch; generateAlerts uses it as the availability
     * message when content decides availability.
     */
    private String contentMatchMessage = "";
    /**
     * One severityCriteria per rule, in the same order as contentsArr; generateAlerts looks only
     * at the first entry, findContentMatchedSeverity at the whole list.
     */
    ArrayList<Integer> severityCriterias = new ArrayList<Integer>();
    /**
     * True when the host name is "localhost" or the application's own host name; commands then run
     * through runLocalCommand and no CLI session is opened.
     */
    private boolean isLocalHost = false;
    /**
     * Set once a non-empty content string is seen; it enables content matching, content-based
     * availability and the content arguments of the WMI script.
     */
    private boolean doCheckContent = false;
    /**
     * Prefix "<resourceid>_<displayname>" used in every log line of the poll.
     */
    private String logPrint = "";
    /**
     * Assigned at the start of getCLIData; getCLISession and closeCLISession use it, so they must
     * not run before getCLIData has set it.
     */
    private CLITelnetHandler telnetHandler = null;
    public String sessionKey = "";
    /**
     * Set when "checkEmpty" is "1"; an unmodified file with no match then clears the content
     * severity to 5 instead of leaving it unchanged.
     */
    public boolean clearAlert = false;
    String resourcetype = "";   //NO I18T
    /**
     * Unit of raw sizes before conversion with sizeAsPerUnit; becomes "KB" once a dirSize_1
     * command supplies the size.
     */
    String currentUnit = "Bytes";   //NO I18T
    /**
     * Set when the path held a date pattern or a "*", that is when the file found can differ from
     * the configured path.
     */
    boolean lastModFileRequired = false;
    /**
     * Next poll time in ms, passed along with the error update.
     */
    private long nextpoll = 0L;
    /**
     * True only after the "FilterFiles" JSON parsed; it adds filter arguments, filter commands and
     * the filter result to the directory row.
     */
    private boolean filterFiles = false;
    private JsonObject filterFilesCondition = new JsonObject();
    /**
     * Log level 4 turns on logging of raw commands and outputs.
     */
    private boolean debug = false;
    /**
     * When set, matched-content RCA text is built by FileDirUtil.filterMatches and appended to the
     * alert without HTML encoding.
     */
    private boolean isCustomRcaFormatNeeded = false;


    /**
     * Method to collect the File/Directory details
     */
    @Override
    public HashMap getData(HashMap filedata) {
        // Sets the per-poll fields from the settings map, rejects monitors that point into the
        // product folder, resolves the path and dispatches by resource type.
        try {
        	
        	debug = AMLog.getLogLevel() == 4;
            collectiontime = System.currentTimeMillis();
            resourcetype = (String) filedata.get("type");   //NO I18T
            hostname = filedata.get("hostname") != null ? (String) filedata.get("hostname") : "localhost"; //NO I18T
            displayname = filedata.get("displayname") != null ? (String) filedata.get("displayname") : ""; //NO I18T
            filePath = (String) filedata.get("filename_path");  //NO I18T
            // resourceid arrives as a String; without the key it is -1.
            resourceid = filedata.containsKey("resourceid") ? Long.parseLong((String) filedata.get("resourceid")) : -1;  //NO I18T
            logPrint = resourceid + "_" + displayname;
            // pollinterval is in seconds: with collectiontime 1,000,000 ms and pollinterval 300,
            // nextpoll is 1,300,000 ms.
            long pollinterval = Long.parseLong(String.valueOf(filedata.get("pollinterval")));
            nextpoll = collectiontime + (pollinterval * 1000);
            AMLog.logCustommonitors("Datacollection started for " + resourcetype + " monitor: " + logPrint + " Path:"+filePath+" host:"+hostname); //No I18N
            String customRca = DBUtil.getServerConfigValue("am.file.updateRcaMessage");
            // Custom RCA formatting needs all three: the server setting is not "defaultOption" and
            // both FileDirUtil checks pass for this resource.
            isCustomRcaFormatNeeded = !("defaultOption".equals(customRca)) && FileDirUtil.isActionForIndividualContentEnabled() && FileDirUtil.isLinuxFileMonitor(resourceid);

            // Local by name only; a local host runs its commands through runLocalCommand rather
            // than a CLI session, and on a Windows server it also takes the WMI path.
            if (("localhost".equalsIgnoreCase(hostname)) || (Constants.getAppHostName().equalsIgnoreCase(hostname))) { //NO I18N
                isLocalHost = true;
            }
            // A local file monitor with "fCheckType" set whose path lies inside the product folder
            // is rejected: the error is stored, alerts are raised with it, and nothing is
            // inserted.
            if("file".equals(resourcetype) && filedata.get("fCheckType")!= null && AppManagerInetAddress.getInstance().isLocalHost(hostname) && FileDirUtil.isPathInsideAPMFolder(resourcetype,filePath,new ArrayList())){
                collectedData.put("Error",FormatUtil.getString("am.filemon."+resourcetype+".inside.apm.folder.error"));
                this.generateAlerts(ID_FILE_AVAILABILITY, ID_FILE_HEALTH);
                return null;
            }
            
            // The same rejection for a local directory monitor that has a valid "FilterFiles"
            // condition.
            if("directory".equals(resourcetype) && SecurityUtil.isValid(filedata.get("FilterFiles")) && AppManagerInetAddress.getInstance().isLocalHost(hostname) && FileDirUtil.isPathInsideAPMFolder(resourcetype,filePath,new ArrayList())){
                collectedData.put("Error",FormatUtil.getString("am.filemon."+resourcetype+".inside.apm.folder.error"));
                this.generateAlerts(ID_DIR_AVAILABILITY, ID_DIR_HEALTH);
                return null;
            }
            
            // The resolved path is written back into filedata so helpers that read "filename_path"
            // from the map see the same value as the field.
            if (FileDirUtil.checkPathContainsPatternForm(filePath)) {
                filePath = fdUtil.replaceDateFormatPattern(filePath);
                filedata.put("filename_path", filePath);    //NO I18N
                lastModFileRequired = true;
            }
            if (filePath.indexOf("*") != -1) //NO I18N
            {
                lastModFileRequired = true;
            }
            // File type is matched ignoring case, directory exactly; any other type falls through
            // to the final null.
            if ("file".equalsIgnoreCase(resourcetype))  //NO I18N
            {
                return this.collectFileData(filedata);
            } else if ("directory".equals(resourcetype)) {
                return this.collectDirectoryData(filedata);
            }
        } catch (Exception ex) {
            // Errors are only printed; the finally block still logs completion.
            ex.printStackTrace();
        } finally {
            AMLog.logCustommonitors("Datacollection Completed for " + resourcetype + " monitor: " + logPrint); //No I18N
        }
        // Every path in getData, including both collect methods, returns null; callers get results
        // only through the database and threshold side effects.
        return null;
    }

    /**
     * Method to collect the File details
     */
    private HashMap collectFileData(HashMap filedata) {
        try {
            String mode = (String) filedata.get("monitoringmode");  //NO I18T
            // Previous-poll values for the resource are merged into filedata, so the helpers below
            // read configuration and history from one map; "size" is read back from latestFileData
            // directly for the size-change figures.
            Map latestFileData = fdUtil.getLatestFileData(resourceid);
            filedata.putAll(latestFileData);
            // The value must be a Boolean object when present, since it is cast rather than
            // parsed.
            checkFileAvailability = filedata.containsKey("checkFileAvailability") ? (Boolean) filedata.get("checkFileAvailability") : true;   //NO I18T
            // Rules are parsed before collection because both the WMI argument builder and the CLI
            // size command builder need contentsArr and doCheckContent.
            if (filedata.containsKey("content")) { //NO I18T
                String content = (String) filedata.get("content"); //NO I18T
                parseContentAndSeverity(content);
                if(filedata.containsKey("checkEmpty") && "1".equals(String.valueOf(filedata.get("checkEmpty")))){
                    clearAlert = true;
                }
            }
            // Grouped as (local host on a Windows server) or WMI mode; a remote host uses WMI only
            // when its mode says so, and every other case uses CLI commands.
            if (isLocalHost && (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) || "WMI".equalsIgnoreCase(mode)) {   //NO I18N
                this.getWMIData(filedata);
            } else {
                this.getCLIData(filedata);
            }
            // The poll stops here without insert or alerts when maintenance suppression is off for
            // the resource and it is unmanaged or inside a maintenance window; the collection
            // commands have already run by then.
            if (!AMCacheHandler.isSuppressAlertsDuringMaintenance(String.valueOf(resourceid)) && (DBUtil.isUnManaged(String.valueOf(resourceid)) || DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceid), ID_FILE_AVAILABILITY, collectiontime, resourcetype))) //NO I18N
            {
                AMLog.logCustommonitors("ResourceID : " + resourceid + " :: Resourcetype : " + resourcetype + " :: CollectionTime : " + collectiontime + " :: Skipping insertion and alerts due to Unmanage/Maintenance"); //NO I18N
                return null;
            }
            // Includes the time spent running the collection commands, not only the time to parse
            // them.
            responsetime = System.currentTimeMillis() - collectiontime;
            // Statistics, content severity, insert and age check need a file that was found with
            // no error; otherwise only generateAlerts runs, which reports the failure.
            if (!collectedData.containsKey(STR_FILE_ERROR) && isFileAvailable) {
                // "size" must be a Float in the previous data, and STR_FILEDIR_SIZE must hold a
                // number, which both collection paths store.
                this.getSizeIncreasedStats((Float) latestFileData.get("size"), Float.parseFloat(collectedData.get(STR_FILEDIR_SIZE)));
                if (contentsArr.size() > 0) {
                    // In whole-file mode (fCheckType == 1) with an unmodified file, reuse the
                    // previous content-match severity instead of re-running content match.
                    String fCheckType = String.valueOf(filedata.get("fCheckType"));
                    boolean wholeFileMode = "1".equals(fCheckType);
                    boolean fileNotModified = "false".equalsIgnoreCase(collectedData.get(STR_IS_FILE_MODIFIED));
                    boolean persisted = false;
                    // Only the combination of whole-file mode and an unchanged file reuses the
                    // previous result; every other case goes through findContentMatchedSeverity.
                    if (wholeFileMode && fileNotModified) {
                        try {
                            AMThresholdApplier atapp = new AMThresholdApplier();
                            String[] prev = atapp.getPreviousSeverityAndMessage(resourceid, ID_FILE_CONTENT_MATCH);
                            // A stored severity of "-1" counts as no previous result, so the
                            // content severity is computed again.
                            if (prev != null && prev[0] != null && !"-1".equals(prev[0])) {
                                int prevContentSeverity = Integer.parseInt(prev[0]);
                                severityByContentMatch = prevContentSeverity;
                                // Reuse the previous-poll message, including its link
                                contentMatchMessage = prev[1] != null ? prev[1] : "";
                                persisted = true;
                                AMLog.logCustommonitors("#FileMonitor: " + logPrint + " Whole-file mode and file not modified. Persisting previous content-match severity=" + prevContentSeverity + " and message (with link) from prior poll.");
                            } else {
                                AMLog.logCustommonitors("#FileMonitor: " + logPrint + " Whole-file mode and file not modified, but no previous content-match severity found. Falling back to recompute.");
                            }
                        } catch (Exception persistEx) {
                            AMLog.logCustommonitors("#FileMonitor: " + logPrint + " Error while persisting previous content-match severity: " + persistEx);
                        }
                    }
                    if (!persisted) {
                        this.findContentMatchedSeverity();
                    }
                }
                // The insert runs before the age check because insertFileValues stores
                // STR_FILEDIR_MOD_MINS, which checkFileDirAge requires; without that key the age
                // check does nothing.
                this.insertFileValues(filedata);
                this.checkFileDirAge(filedata);
            }
            // Alerts are generated even after an error or a missing file, which is how those
            // states reach the availability attribute.
            this.generateAlerts(ID_FILE_AVAILABILITY, ID_FILE_HEALTH);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return null;

    }

    /**
     * Turns the minutes since last change into an availability override for generateAlerts.
     * FileDirAge_MonStatus is the availability to give when the condition holds (-1 disables the
     * check); FileDirAge_ChangeType 0 means "not modified within the limit", 1 means "modified
     * within it". Example: a limit of 2 Hours is 120 minutes; a file changed 150 minutes ago is
     * outside it, so ChangeType 0 yields MonStatus and ChangeType 1 yields the opposite value.
     * Only "Hours" is converted; any other unit is taken as minutes.
     */
    private void checkFileDirAge(HashMap filedata) {
        if (filedata.get("FileDirAge_MonStatus") != null && collectedData.containsKey(STR_FILEDIR_MOD_MINS)) {   //NO I18N
            int fileDirAge_MonStatus = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_MonStatus")));  //NO I18N
            if (fileDirAge_MonStatus == -1) {
                return;
            }
            AMLog.logCustommonitors("File/Directory: " + logPrint + " Age Check configured for Availability " + fileDirAge_MonStatus); //NO I18N;
            int fileDirAge_ChangeType = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_ChangeType"))); //NO I18N
            int fileDirAge_TimeLimit = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_TimeLimit"))); //NO I18N
            String fileDirAge_timeUnit = (String) filedata.get("FileDirAge_TimeUnit"); //NO I18N
            int actualTimeInMin = fileDirAge_TimeLimit;
            if ("Hours".equals(fileDirAge_timeUnit)) //NO I18N
            {
                actualTimeInMin = fileDirAge_TimeLimit * 60;
            }
            long mod_in_min = Long.parseLong(collectedData.get(STR_FILEDIR_MOD_MINS));
            boolean isModifiedinLimit = false;
            if (mod_in_min <= actualTimeInMin) //NO I18N
            {
                isModifiedinLimit = true;
            }
            String timeUnit = fileDirAge_TimeLimit + " " + fileDirAge_timeUnit;
            String severityMsg = "";
            if (resourcetype.equals("file")) {
                severityMsg = isModifiedinLimit ? FormatUtil.getString("am.webclient.script.fileModified.text", new String[]{timeUnit}) : FormatUtil.getString("am.webclient.script.fileNotModified.text", new String[]{timeUnit});
            } else {
                severityMsg = isModifiedinLimit ? FormatUtil.getString("am.webclient.script.dirModified.text", new String[]{timeUnit}) : FormatUtil.getString("am.webclient.script.dirNotModified.text", new String[]{timeUnit});
            }
            // The message says whether the path changed within the limit, not whether the
            // condition held, so the same text is stored for both outcomes.
            if ((fileDirAge_ChangeType == 0 && !isModifiedinLimit) || (fileDirAge_ChangeType == 1 && isModifiedinLimit)) {
                AMLog.logCustommonitors("File/Directory: " + logPrint + " Age Check Passed: Hence Changing Availability as " + fileDirAge_MonStatus);
                collectedData.put(STR_FILEDIR_AGECHECK_SEVERITY, String.valueOf(fileDirAge_MonStatus));
                collectedData.put(STR_FILEDIR_AGECHECK_MESSAGE, severityMsg);
            } else {
                // Opposite of the configured status: 0 becomes "1", any other value becomes "0".
                String severity = (fileDirAge_MonStatus == 0) ? "1" : "0";
                AMLog.logCustommonitors("File/Directory: " + logPrint + " Age Check Failed: Hence Changing Availability as " + severity);
                collectedData.put(STR_FILEDIR_AGECHECK_SEVERITY, severity);
                collectedData.put(STR_FILEDIR_AGECHECK_MESSAGE, severityMsg);
            }
        }
    }

    /**
     * Mirrors collectFileData for directories, without content rules. The optional "FilterFiles"
     * JSON condition is parsed first so both the WMI arguments and the CLI count commands include
     * it.
     */
    private HashMap collectDirectoryData(HashMap filedata) {
        String mode = (String) filedata.get("monitoringmode");  //NO I18T
        Map latestFileData = fdUtil.getLatestDirectoryData(resourceid);
        filedata.putAll(latestFileData);
        checkFileAvailability = filedata.containsKey("checkFileAvailability") ? (Boolean) filedata.get("checkFileAvailability") : true; //NO I18T
        if(filedata.get("FilterFiles") != null){
            this.parseFilterFilesCondition((String) filedata.get("FilterFiles"));
        }
        if (isLocalHost && (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) || "WMI".equalsIgnoreCase(mode)) {   //NO I18N
            this.getWMIData(filedata);
        } else {
            // CLI commands get a trailing "/" so the path names the directory itself; the WMI path
            // keeps the configured form.
            if (!filePath.endsWith("/")) //NO I18N
            {
                filePath = filePath + "/";
            }
            this.getCLIData(filedata);
        }
        if (!AMCacheHandler.isSuppressAlertsDuringMaintenance(String.valueOf(resourceid)) && (DBUtil.isUnManaged(String.valueOf(resourceid)) || DataCollectionControllerUtil.underMaintenance(String.valueOf(resourceid), ID_DIR_AVAILABILITY, collectiontime, resourcetype))) //NO I18N
        {
            AMLog.logCustommonitors("ResourceID : " + resourceid + " :: Resourcetype : " + resourcetype + " :: CollectionTime : " + collectiontime + " :: Skipping insertion and alerts due to Unmanage/Maintenance"); //NO I18N
            return null;
        }
        responsetime = System.currentTimeMillis() - collectiontime;
        // Same gating as for files: size change, the AM_DIR insert and the age check run only for
        // a found directory without error, and insertDirValues must precede checkFileDirAge
        // because it stores the minutes value.
        if (!collectedData.containsKey(STR_FILE_ERROR) && isFileAvailable) {
            this.getSizeIncreasedStats((Float) latestFileData.get("size"), Float.parseFloat(collectedData.get(STR_FILEDIR_SIZE)));
            this.insertDirValues(filedata);
            this.checkFileDirAge(filedata);
        }
        this.generateAlerts(ID_DIR_AVAILABILITY, ID_DIR_HEALTH);
        return null;
    }

    // Builds the arguments for the directory WMI script
    private Vector<String> getArgsForDirMonitorWMI(HashMap filedata) {
        // The arguments are positional, so their order is part of the contract with
        // directorysize.vbs.
        Vector<String> cmdArgument = new Vector<String>();
        try {
            // Backslashes are doubled unless the path is a UNC path starting with two backslashes;
            // for example C:\data becomes C:\\data. The change is made to filePath itself, so
            // later log lines show the doubled form.
            if (!filePath.startsWith("\\\\")) { //NO I18N
                filePath = StrUtil.findReplace(filePath, "\\", "\\\\"); //NO I18N
            }
            // SubDirChk must be an Integer; a missing or differently typed value throws, and the
            // catch returns the arguments gathered so far, here an empty vector.
            int subDirCntChk = (Integer) filedata.get("SubDirChk"); //NO I18N
            cmdArgument.add("\"" + filePath + "\""); //NO I18N
            cmdArgument.add(String.valueOf(subDirCntChk)); //NO I18N
            // With a filter the script receives eight more arguments: file pattern, category,
            // condition, converted value, resource id, quoted display name, quoted product root
            // and quoted filter HTML text.
            if(filterFiles){
                String category = filterFilesCondition.get("category").getAsString();   //NO I18N
                cmdArgument.add(filterFilesCondition.get("filepattern").getAsString()); //NO I18N
                cmdArgument.add(category);  //NO I18N
                cmdArgument.add(filterFilesCondition.get("condition").getAsString());   //NO I18N
                // The raw value and unit are converted by getDirectoryFilterValue for the chosen
                // category before being passed.
                cmdArgument.add(String.valueOf(fdUtil.getDirectoryFilterValue(category, filterFilesCondition.get("value").getAsInt(), filterFilesCondition.get("unit").getAsString())));  //NO I18N
                cmdArgument.add(String.valueOf(resourceid));    //NO I18N
                cmdArgument.add("\"" + displayname + "\""); //NO I18N
                cmdArgument.add("\"" + NmsUtil.AIM_ROOT + "\"");    //NO I18N
                cmdArgument.add("\""+fdUtil.getFilterFilesHTMLContent(filterFilesCondition)+"\"");   //NO I18N
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cmdArgument;
    }

    // Parses the configured content rules and records their severity criteria
    private void parseContentAndSeverity(String content) {
        try {
            // Null or empty content leaves doCheckContent false, so no content checks or content
            // alerts happen in this poll.
            if (content == null || "".equals(content)) //NO I18N
            {
                return;

            }
            doCheckContent = true;
            // The stored rule JSON is XML-escaped, so it is unescaped before parsing.
            content = StringEscapeUtils.unescapeXml(content);
            JsonParser parser = new JsonParser();
            JsonElement elem = parser.parse(content);
            contentsArr = elem.getAsJsonArray();
            AMLog.logCustommonitors("File/Directory: " + logPrint + " Contents configured:" + contentsArr);
            for (int i = 0; i < contentsArr.size(); i++) {
                JsonObject severityInfo = (JsonObject) contentsArr.get(i);
                // Each rule must carry a numeric severityCriteria; an exception stops the loop and
                // keeps the entries added before it.
                int severityCriteria = severityInfo.get(STR_CONTENT_SEVERITY).getAsInt();
                severityCriterias.add(severityCriteria);

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    
    /**
     * Parses the XML-escaped filter JSON object. Later readers expect the keys "category",
     * "filepattern", "condition", "value", "unit" and "alertSeverity". filterFiles becomes true
     * only after the parse succeeds, so a malformed condition disables filtering for the poll.
     */
    private void parseFilterFilesCondition(String fltrString) {
        try {
            if (fltrString == null || "".equals(fltrString)) //NO I18N
            {
                return;
            }
            fltrString = StringEscapeUtils.unescapeXml(fltrString);
            JsonParser parser = new JsonParser();
            JsonElement elem = parser.parse(fltrString);
            filterFilesCondition = elem.getAsJsonObject();
            filterFiles = true;
        } catch (Exception e) {
            AMLog.logCustommonitors("Filter files parse condition failed : Resource id - " + " " + resourceid);
            e.printStackTrace();
        }
    }

    /**
     * Decides availability and message, applies them to the availability attribute, asks RCA for
     * health, then records the error text and the AM_ManagedObjectData row. The first matching
     * branch wins: stored error, missing path that may be absent, missing path that must exist,
     * content rules whose first criteria is 0 or 1, then plain availability. A branch that leaves
     * availability at -1 falls back to the previous severity, and the age check can still lower 1
     * to 0.
     */
    private void generateAlerts(int availabilityID, int healthID) {
        try {
            // Severity of the latest event on the availability attribute, -1 when there is none.
            int prevAvail = this.getPreviousSeverity(resourceid, availabilityID);
            int availability = -1;
            String message = FormatUtil.getString("am.datacollection.success");
            String errorType = "information";
            // Only the first rule's criteria decides whether content results drive availability.
            int firstSeverityCriteria = -1;
            if (doCheckContent && contentsArr != null && contentsArr.size() > 0) {
                firstSeverityCriteria = severityCriterias.get(0);
            }
            if (collectedData.containsKey(STR_FILE_ERROR)) {
                availability = 0;
                message = collectedData.get(STR_FILE_ERROR);
                AMLog.logCustommonitors("Filter files parse condition failed : Resource id - " + " " + resourceid);
				if (message.contains("Error #76 Path not found")) {
					message = FormatUtil.getString("am.datacollection.pathNotFound");
				}
                errorType = "error";
            } else if (!checkFileAvailability && !isFileAvailable) {
                if (doCheckContent) {
                    if (firstSeverityCriteria == 0 && prevAvail == 1) {
                        availability = 1;
                        errorType = "information";
                        message = FormatUtil.getString("am.file.reverting.previouscontentalerts");
                    } else if (firstSeverityCriteria == 1 && prevAvail == 5) {
                        availability = 0;
                        errorType = "information";
                        message = FormatUtil.getString("am.file.reverting.previouscontentalerts");
                    }
                } else if (prevAvail == 1) {
                    availability = 1;
                    message = FormatUtil.getString("am.file.reverting.previousalerts");
                }
            } else if (checkFileAvailability && !isFileAvailable) {
                availability = 0;
                errorType = "error";
                if ("directory".equals(resourcetype)) {
                    message = FormatUtil.getString("am.datacollection.pathNotFound");
                } else {
                    message = FormatUtil.getString("am.file.not.exists.accessible");
                }
            } else if (isFileAvailable && doCheckContent && (firstSeverityCriteria == 0 || firstSeverityCriteria == 1)) {
                if (severityByContentMatch == 1) {
                    availability = 0;
                    errorType = "error";
                    message = contentMatchMessage;
                } else if (severityByContentMatch == 5) {
                    availability = 1;
                    errorType = "information";
                    message = contentMatchMessage;
                }
            } else if (isFileAvailable) {
                availability = 1;
            }
            // Fallback from the previous severity: none or 5 gives 1, anything else gives 0. For
            // example a previous severity of 1 keeps the monitor at 0.
            if (availability == -1) {
                availability = (prevAvail == -1 || prevAvail == 5) ? 1 : 0;
            }
            // Equal values only add the age message on a new line; an available monitor whose age
            // check says 0 becomes 0 with only the age message; an age result of 1 does not raise
            // a 0.
            if (isFileAvailable && collectedData.containsKey(STR_FILEDIR_AGECHECK_SEVERITY)) {
                int ageSeverity = Integer.parseInt(collectedData.get(STR_FILEDIR_AGECHECK_SEVERITY));
                if (ageSeverity == availability) {
                    message = message + "\n" + collectedData.get(STR_FILEDIR_AGECHECK_MESSAGE);
                } else if (availability == 1 && ageSeverity == 0) {
                    availability = ageSeverity;
                    message = collectedData.get(STR_FILEDIR_AGECHECK_MESSAGE);
                }
            }
            new AMThresholdApplier().applyThreshold((int) resourceid, availabilityID, availability, collectiontime, message);

            // applyRCA returns -1 when it has no health value, which is stored as 5.
            int health = new AMRCAnalyser().applyRCA(Integer.parseInt(String.valueOf(resourceid)), healthID, collectiontime);
            if (health == -1) {
                health = 5;
            }
            // Once available, the error text is cleared, and updateErrorsforMonitor maps the blank
            // message to the success key.
            if (availability == 1) {
                errorType = "information";
                message = "";
            }
            this.updateErrorsforMonitor(String.valueOf(resourceid), errorType, message);
            this.insertMOData(availability, health);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Positional insert with no column list, so the five values must follow the table's column
     * order: resource id, availability, health, response time, collection time.
     */
    private void insertMOData(int availabilityValue, int healthValue) {

        PreparedStatement ps = null;
        try {
            String query = "insert into AM_ManagedObjectData values( ?,?,?,?,?)"; //NO I18N
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceid);
            ps.setLong(2, availabilityValue);
            ps.setLong(3, healthValue);
            ps.setLong(4, responsetime);
            ps.setLong(5, collectiontime);
            ps.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Stores the growth since the last poll and its percentage, both -1 when the size did not grow
     * or is 0. Examples: 200 to 250 gives 50 and 25; 0 to 3 gives 3 and 300, since a zero base
     * multiplies the change by 100; 250 to 200 gives -1 and -1. The values go into collectedData
     * for the insert methods.
     */
    private void getSizeIncreasedStats(float previousSize, float currentSize) {
        float sizeInc = -1;
        float sizeIncPer = -1;
        try {
            if (currentSize > 0 && currentSize >= previousSize) {
                sizeInc = currentSize - previousSize;
                if (previousSize > 0) {
                    sizeIncPer = (sizeInc / previousSize) * 100;
                } else {
                    sizeIncPer = sizeInc * 100;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        collectedData.put(STR_FILE_SIZEINCREASED, String.valueOf(sizeInc));
        collectedData.put(STR_FILE_SIZEPERCENT_INC, String.valueOf(sizeIncPer));

    }

    /**
     * Turns the match result in collectedData into severityByContentMatch and contentMatchMessage.
     * On a match, the matched rule's criteria maps 0 or 2 to 1, 3 to 4 and anything else to 5.
     * Without a match the result depends on how many rules exist and which criteria they use, and
     * in several cases stays as it was.
     */
    private void findContentMatchedSeverity() {
        StringBuilder tempMessage = new StringBuilder();
        boolean isContentMatched = false;
        try {
            if (collectedData.containsKey(STR_FILE_ISCONTENTMATCHFOUND)) {
                isContentMatched = Boolean.valueOf(collectedData.get(STR_FILE_ISCONTENTMATCHFOUND));
                if (isContentMatched && collectedData.containsKey(STR_FILE_CONTENTSMATCHED)) {
                    // The sentinel text is written by getContentMatchCLI and getContentMatchWMI
                    // when no RCA option applies; the comparison needs the exact text, double
                    // space included.
                    if (!collectedData.get(STR_CONTENT_MATCHED_WITH_LINES).equals("File  monitor RCA message option not configured")) { //NO I18N
                        // Custom RCA text is appended as built; the other forms are HTML-encoded
                        // first.
                        if (isCustomRcaFormatNeeded) {
                            tempMessage.append(collectedData.get(STR_CONTENT_MATCHED_WITH_LINES));
                        }else {
                            tempMessage.append(AMSecurityUtil.encodeHTML(collectedData.get(STR_CONTENT_MATCHED_WITH_LINES)));
                        }
                    }
                    tempMessage.append(FormatUtil.getString("am.webclient.contentMatched.text", new String[]{AMSecurityUtil.encodeHTML(collectedData.get(STR_FILE_CONTENTSMATCHED))}));
                    AMLog.logCustommonitors(logPrint + ":Content match found: " + tempMessage + " Output File:" + collectedData.get(STR_FILE_OUTFILE)); //NO I18N
                    if (collectedData.containsKey(STR_FILE_OUTFILE)) {
                        String opfile = collectedData.get(STR_FILE_OUTFILE);
                        // The output may already be a ready-made link
                        if (opfile.indexOf("<a class='staticlinks-red' href='") != -1) {

                            tempMessage.append(opfile);

                        } else {

                            // Otherwise the value is a file name, and a link to the
                            // matched-contents page is built from the server URL, the resource id
                            // and that name.
                            tempMessage.append("&nbsp;<span><a class='staticlinks-red link' href='").append(DebugStorageFramework.getServerUrl()).append("/adminActivities.do?method=viewFileMonitorMatchedContents&resourceid=").append(resourceid).append("&fileName=").append(opfile).append("' target='_blank'>").append(FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text")).append("</span>");  //NO I18N
                        }

                    }
                    // Criteria of the rule that matched, stored by the content matcher.
                    int actualSeverity = Integer.parseInt(collectedData.get(STR_CONTENT_SEVERITY));
                    if (actualSeverity == 0 || actualSeverity == 2) {
                        severityByContentMatch = 1;
                    } else if (actualSeverity == 3) {
                        severityByContentMatch = 4;
                    } else {
                        severityByContentMatch = 5;
                    }
                }
            }
            if (!isContentMatched) {
                AMLog.logCustommonitors(logPrint + ":Content not matched"); //NO I18N
                // With checkEmpty set, an unmodified file with no match clears the severity to 5.
                if (clearAlert && collectedData.containsKey(STR_IS_FILE_MODIFIED) && "false".equalsIgnoreCase(collectedData.get(STR_IS_FILE_MODIFIED))) { // File not modified.Availability Clear //NO I18N
                    severityByContentMatch = 5;
                    tempMessage.append(FormatUtil.getString("am.file.notmodified.alert.msg"));
                } else if (severityCriterias.size() == 3) {
                    if (severityCriterias.contains(2) && severityCriterias.contains(3) && severityCriterias.contains(4)) {
                        AMLog.logCustommonitors(logPrint + ":None of the health Severity contents matched.Hence Severity won't change"); //NO I18N
                    }

                } else if (severityCriterias.size() == 2) {
                    // Two rules: criteria 0 and 1 together, or any pair containing 4, keep the
                    // severity; every other pair clears it to 5 with the content-not-found text.
                    if (severityCriterias.contains(0) && severityCriterias.contains(1)) {
                        AMLog.logCustommonitors(logPrint + ":None of the Availability Severity contents matched.Hence Severity won't change"); //NO I18N
                    } else if (severityCriterias.contains(4)) {
                        AMLog.logCustommonitors(logPrint + ":Content for Health Clear and Heath Critical/Warning not found.Hence Severity won't change"); //NO I18N
                    } else {
                        severityByContentMatch = 5;
                        tempMessage.append(FormatUtil.getString("am.file.contentnotfound"));
                    }

                } else if (severityCriterias.size() == 1) {
                    // A single rule with criteria 0, 2 or 3 clears to 5 when its text is absent;
                    // criteria 1 or 4 sets 1, so a lone criteria-1 rule whose text is missing
                    // leads generateAlerts to report availability 0.
                    if (severityCriterias.contains(0) || severityCriterias.contains(2) || severityCriterias.contains(3)) {

                        severityByContentMatch = 5;
                        tempMessage.append(FormatUtil.getString("am.file.contentnotfound"));
                    } else {
                        severityByContentMatch = 1;
                        tempMessage.append(FormatUtil.getString("am.file.contentnotfound"));
                    }

                }
            }
            // Stored even when empty, which is the case when nothing changed.
            contentMatchMessage = tempMessage.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AMLog.logCustommonitors(logPrint + ":Content Match Message:" + contentMatchMessage); //NO I18N
    }

    /**
     * Builds the AM_FILE row from collectedData with defaults of 0 or "" for missing keys, then
     * applies thresholds for size, percent change, size change, minutes since modification and,
     * when one was decided, content match.
     */
    private void insertFileValues(HashMap latestFileData) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(ps_file_insert_value);
            float size = collectedData.containsKey(STR_FILEDIR_SIZE) ? Float.parseFloat(collectedData.get(STR_FILEDIR_SIZE)) : 0;
            float sizeIncPerc = collectedData.containsKey(STR_FILE_SIZEPERCENT_INC) ? Float.parseFloat(collectedData.get(STR_FILE_SIZEPERCENT_INC)) : 0;
            float sizeInc = collectedData.containsKey(STR_FILE_SIZEINCREASED) ? Float.parseFloat(collectedData.get(STR_FILE_SIZEINCREASED)) : 0;
            long mod_in_Min = 0;
            long mod_in_ms = 0;
            int actualseverity = -1;
            if (collectedData.containsKey(STR_FILEDIR_MOD_MS)) //NO I18N
            {
                mod_in_ms = Long.parseLong(collectedData.get(STR_FILEDIR_MOD_MS));
                // The target's own clock is preferred when its current date was parsed, so the age
                // is measured on one clock; the server clock is the fallback.
                long currentDate = 0;
                if (collectedData.containsKey(STR_FILEDIR_CURRENTDATE_MS)) {
                    currentDate = Long.parseLong(collectedData.get(STR_FILEDIR_CURRENTDATE_MS));
                } else {
                    currentDate = System.currentTimeMillis();
                }
                // Example: current 1,000,000,000 ms and modified at 999,700,000 ms gives 300,000
                // ms, which is 5 minutes; a modification time ahead of the current date gives a
                // negative value that is clamped to 0.
                mod_in_Min = (currentDate - mod_in_ms) / (1000 * 60);
                if (mod_in_Min < 0) {
                    mod_in_Min = 0;
                }
                // Stored for checkFileDirAge, which runs after this method.
                collectedData.put(STR_FILEDIR_MOD_MINS, String.valueOf(mod_in_Min));
            }
            if (collectedData.containsKey(STR_CONTENT_SEVERITY)) {
                actualseverity = Integer.parseInt(collectedData.get(STR_CONTENT_SEVERITY));
            }
            ps.setLong(1, resourceid);  //java.sql.Types.BIGINT
            ps.setFloat(2, size);   //java.sql.Types.FLOAT
            ps.setFloat(3, sizeIncPerc);    //java.sql.Types.FLOAT
            ps.setString(4, collectedData.containsKey(STR_FILEDIR_MOD) ? collectedData.get(STR_FILEDIR_MOD) : "0");    //java.sql.Types.VARCHAR
            ps.setLong(5, collectedData.containsKey(STR_FILE_CONTENTSCOUNT) ? Long.parseLong(collectedData.get(STR_FILE_CONTENTSCOUNT)) : 0);    //java.sql.Types.BIGINT
            ps.setString(6, collectedData.containsKey(STR_FILE_LINECOUNT) ? collectedData.get(STR_FILE_LINECOUNT) : "0");   //java.sql.Types.VARCHAR
            ps.setString(7, collectedData.containsKey(STR_FILE_CONTENTSMATCHED) ? collectedData.get(STR_FILE_CONTENTSMATCHED) : ""); //NO I18N; //java.sql.Types.VARCHAR
            ps.setLong(8, collectiontime);  //java.sql.Types.BIGINT
            ps.setFloat(9, sizeInc);    //java.sql.Types.FLOAT
            // Only pattern or wildcard paths record which file was found.
            ps.setString(10, (lastModFileRequired && lastModifiedFile != null) ? lastModifiedFile : "");   //java.sql.Types.VARCHAR
            ps.setString(11, collectedData.containsKey(STR_FILE_CHECKSUM) ? collectedData.get(STR_FILE_CHECKSUM) : "");    //java.sql.Types.VARCHAR
            ps.setLong(12, mod_in_ms); //NO I18N //java.sql.Types.BIGINT 
            // -1 when no rule matched.
            ps.setInt(13, actualseverity); //java.sql.Types.INTEGER
            ps.setLong(14, mod_in_Min); //java.sql.Types.BIGINT
            ps.executeUpdate();
            int resId = (int) resourceid;
            AMThresholdApplier thapp = new AMThresholdApplier();
            thapp.applyThreshold(resId, ID_FILE_SIZE, size, collectiontime);
            thapp.applyThreshold(resId, ID_FILE_SIZEPERC_INCR, sizeIncPerc, collectiontime);
            thapp.applyThreshold(resId, ID_FILE_SIZEVALUE_INCR, sizeInc, collectiontime);
            thapp.applyThreshold(resId, ID_FILE_MOD_MIN, mod_in_Min, collectiontime);
            // Content severity goes out with its message and display name; it is skipped while
            // still -1.
            if (severityByContentMatch != -1) {
                thapp.applyThreshold(resId, ID_FILE_CONTENT_MATCH, severityByContentMatch, collectiontime, contentMatchMessage, displayname, "file");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    /**
     * Builds the AM_DIR row and applies thresholds for size, size changes, file and sub-directory
     * counts, age and the filter result. New, deleted and modified counts come only from the
     * difference in total file count, so a poll where one file is added and another removed
     * reports 0 for all three.
     */
    private void insertDirValues(HashMap fileData) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(ps_directory_insert_value);
            float size = collectedData.containsKey(STR_FILEDIR_SIZE) ? Float.parseFloat(collectedData.get(STR_FILEDIR_SIZE)) : 0;
            float sizeIncPerc = collectedData.containsKey(STR_FILE_SIZEPERCENT_INC) ? Float.parseFloat(collectedData.get(STR_FILE_SIZEPERCENT_INC)) : 0;
            float sizeInc = collectedData.containsKey(STR_FILE_SIZEINCREASED) ? Float.parseFloat(collectedData.get(STR_FILE_SIZEINCREASED)) : 0;
            long mod_in_Min = 0;
            long mod_in_ms = 0;
            long fcount_main = 0;
            // "prevFcount" must be a numeric String in the merged previous data; otherwise the
            // method throws before any insert.
            int prevFcount = Integer.parseInt((String) fileData.get("prevFcount")); //NO I18N
            int fcount = 0;
            int newFiles = 0;
            int delFiles = 0;
            int modFiles = 0;
            int sdcount = 0;
            if (collectedData.containsKey(STR_DIR_FILECOUNT)) //NO I18N
            {
                fcount = Integer.parseInt(collectedData.get(STR_DIR_FILECOUNT));
                fcount_main = Long.parseLong(collectedData.get(STR_DIR_FILECOUNT_MAINFOLDER));
                // Example: 10 files before and 14 now gives 4 new and 4 modified; 10 before and 7
                // now gives 3 deleted and 3 modified; equal counts give 0 for all.
                if (prevFcount < fcount) {
                    newFiles = fcount - prevFcount;
                    modFiles = newFiles;
                } else if (prevFcount > fcount) {
                    delFiles = prevFcount - fcount;
                    modFiles = delFiles;
                }

            }
            if (collectedData.containsKey(STR_FILEDIR_MOD_MS)) {
                mod_in_ms = Long.parseLong(collectedData.get(STR_FILEDIR_MOD_MS));
		long currentDate = 0;
                if (collectedData.containsKey(STR_FILEDIR_CURRENTDATE_MS)) {
                    currentDate = Long.parseLong(collectedData.get(STR_FILEDIR_CURRENTDATE_MS));
                } else {
                    currentDate = System.currentTimeMillis();
                }
                mod_in_Min = (currentDate - mod_in_ms) / (1000 * 60);
                if (mod_in_Min < 0) {
                    mod_in_Min = 0;
                }
                collectedData.put(STR_FILEDIR_MOD_MINS, String.valueOf(mod_in_Min));
            }
            if (collectedData.containsKey(STR_DIR_SDCOUNT)) {
                sdcount = Integer.parseInt(collectedData.get(STR_DIR_SDCOUNT));
            }
            String filterFileName = "";
            int filterSeverity = -1;
            StringBuilder filterSeverityMessage = new StringBuilder("");
            // A filter that produced a result file uses the configured alertSeverity; no result,
            // or no filter at all, gives severity 5 with the matching message.
            if(filterFiles && collectedData.containsKey(STR_DIR_FILTERFILES_HTML)){
                filterSeverityMessage.append(FormatUtil.getString("am.dir.filterFiles.severityMessage"));
                filterFileName = collectedData.get(STR_DIR_FILTERFILES_HTML);
                filterSeverity = filterFilesCondition.get("alertSeverity").getAsInt();  //NO I18N
                // A bare file name is resolved under Debug-Info/DirectoryMonitor/<resourceid>
                // below the product root through getSecureFile; a value starting with "/" or
                // "&nbsp;" is appended as it stands.
                if (!filterFileName.startsWith("/") && !filterFileName.startsWith("&nbsp;")) {
                    try {
                        String trimmedName = filterFileName.trim();
                        String baseDirPath = NmsUtil.AIM_ROOT + File.separator + "Debug-Info" + File.separator + "DirectoryMonitor" + File.separator + resourceid;   //NO I18N
                        File htmlFile = AMSecurityUtil.getSecureFile(baseDirPath, trimmedName, false);
                        if (htmlFile.exists() && htmlFile.canRead()) {
                            String htmlContent = new String(Files.readAllBytes(htmlFile.toPath()), "UTF-8");    //NO I18N
                            // With database storage the file content is stored and the returned
                            // anchor appended; otherwise a link to the file under the server URL
                            // is built.
                            if (DebugStorageFramework.isDbStorageEnabled()) 
                            {
                                filterSeverityMessage.append(DebugStorageFramework.storeWithType(htmlContent, String.valueOf(resourceid), "DirectoryMonitor", FormatUtil.getString("am.dir.viewFileFilter.url.text")));
                            }else {
                                filterSeverityMessage.append("&nbsp;<span><a class='staticlinks-red' href='").append(GenURLForHTML.getServerUrl()).append("/Debug-Info/DirectoryMonitor/").append(resourceid).append("/").append(filterFileName).append("' target=_blank>").append(FormatUtil.getString("am.dir.viewFileFilter.url.text")).append("</a></span>");    //NO I18N
                            }
                        } else {
                            AMLog.logCustommonitors("Filter files HTML not found at: " + htmlFile.getAbsolutePath() + " for " + logPrint); //NO I18N
                            // Still emit the link pointing to the expected location
                            filterSeverityMessage.append("&nbsp;<span><a class='staticlinks-red' href='").append(DebugStorageFramework.getServerUrl()); //NO I18N
                            filterSeverityMessage.append("/Debug-Info/DirectoryMonitor/").append(resourceid).append("/").append(filterFileName); //NO I18N
                            filterSeverityMessage.append("' target='_blank'>").append(FormatUtil.getString("am.dir.viewFileFilter.url.text")).append("</a></span>"); //NO I18N
                        }
                    } catch (Exception e) {
                        // A failure here only loses the link; the insert and thresholds still run.
                        AMLog.logCustommonitors("Failed to store filter files in debug framework for " + logPrint); //NO I18N
                    }
                } else {
                    filterSeverityMessage.append(filterFileName);
                }
            } else {
                filterSeverity = 5;
                if(filterFiles){
                    filterSeverityMessage.append(FormatUtil.getString("am.dir.filterFiles.severityMessage.nomatch"));
                } else {
                    filterSeverityMessage.append(FormatUtil.getString("am.dir.filterfiles.disabled"));
                }
            }
            ps.setLong(1, resourceid);  //java.sql.Types.BIGINT
            ps.setFloat(2, size);   //java.sql.Types.FLOAT
            ps.setFloat(3, sizeIncPerc);    //java.sql.Types.FLOAT
            ps.setInt(4, fcount);   //java.sql.Types.INTEGER
            ps.setInt(5, newFiles);   //java.sql.Types.INTEGER
            ps.setInt(6, delFiles);   //java.sql.Types.INTEGER
            ps.setInt(7, modFiles);   //java.sql.Types.INTEGER
            ps.setLong(8, collectiontime);  //java.sql.Types.BIGINT
            ps.setFloat(9, sizeInc);    //java.sql.Types.FLOAT
            ps.setInt(10, sdcount);   //java.sql.Types.INTEGER
            ps.setString(11, collectedData.containsKey(STR_FILEDIR_MOD) ? collectedData.get(STR_FILEDIR_MOD) : "0");    //java.sql.Types.VARCHAR
            ps.setLong(12, mod_in_Min); //NO I18N //java.sql.Types.BIGINT
            ps.setLong(13, fcount_main); //java.sql.Types.BIGINT
            // The raw name or anchor goes into FILTERFILESHTML, while the message with the link
            // goes to the filter threshold below.
            ps.setString(14, filterFileName);    //java.sql.Types.VARCHAR
            ps.setInt(15, filterSeverity);   //java.sql.Types.INTEGER
            ps.executeUpdate();
            int resId = (int) resourceid;
            AMThresholdApplier thapp = new AMThresholdApplier();
            thapp.applyThreshold(resId, ID_DIR_SIZE, size, collectiontime);
            thapp.applyThreshold(resId, ID_DIR_SIZEPERC_INCR, sizeIncPerc, collectiontime);
            thapp.applyThreshold(resId, ID_DIR_SIZEVALUE_INCR, sizeInc, collectiontime);
            thapp.applyThreshold(resId, ID_DIR_FILESCOUNT, fcount, collectiontime);
            thapp.applyThreshold(resId, ID_DIR_SUBDIRCOUNT, sdcount, collectiontime);
            thapp.applyThreshold(resId, ID_DIR_MOD_MIN, mod_in_Min, collectiontime);
            thapp.applyThreshold(resId, ID_DIR_FILESCOUNT_MAINFOLDER, fcount_main, collectiontime);
            thapp.applyThreshold(resId, ID_DIR_FILTERFILES, filterSeverity, collectiontime,filterSeverityMessage.toString(),displayname,"directory");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    // Collects the details through CLI commands (remote session or local shell)
    private void getCLIData(HashMap filedata) {
        // Stays null for local hosts; helpers check isLocalHost before using it.
        CLISession sess = null;
        try {
            // Must be set before getCLISession and closeCLISession run.
            telnetHandler = CLITelnetHandler.getInstance();
            int timeout = Integer.parseInt((String) filedata.get("timeout")); //NO I18N
            // This local hostname shadows the field and is used only for the session key.
            String hostname = (String) filedata.get("hostname"); //NO I18N
            String username = (String) filedata.get("username"); //NO I18N

            String uname = "";   //NO I18T
            String lang = "";    //NO I18T
            if (!isLocalHost) {
                // getCLISession records a creation failure in filedata as "sessionCreationError",
                // which is checked before the null session.
                sess = this.getCLISession(filedata);
                if (filedata.containsKey("sessionCreationError") && filedata.get("sessionCreationError") != null) {
                    collectedData.put(STR_FILE_ERROR, String.valueOf(filedata.get("sessionCreationError")));
                    AMLog.logCustommonitors("File/Directory " + logPrint + " Error occured while sesssion creation:" + filedata.get("sessionCreationError"));
                    return;
                }
                if (sess == null) {
                    collectedData.put(STR_FILE_ERROR, "Unable to Create Session"); //NO I18N
                    AMLog.logCustommonitors("#Error# Unable to Create Session" + resourceid); //No I18N
                    return;
                }
                AMLog.logCustommonitors("#FileMonitor:" + logPrint + " CLI Session Created successfully.");
                // The key lets closeCLISession drop the cached session after fatal command errors.
                setSessionKey(hostname, username);
            } else {
                // Local runs set fdUtil's unaliasCmd before any later command list is built.
                fdUtil.unaliasCmd = "unalias ls;unalias grep;unalias egrep;";
            }
            // System details: uname, lang and shell
            this.getSystemDetailsCLI(sess, timeout);
            // A fatal error while reading system details already closed the session, so nothing
            // more is run.
            if (collectedData.containsKey("sessionClosed") && "true".equals(collectedData.get("sessionClosed"))) {
                return;
            }
            lang = collectedData.get("lang");   //NO I18T
            uname = collectedData.get("uname"); //NO I18T
            // Check File/Directory Availability
            this.checkFileDirAvailabilityCLI(sess, timeout);
            // Size, time, content and counts are fetched only when the availability commands found
            // the path.
            if (isFileAvailable) {
                if (collectedData.containsKey(STR_FILEDIR_NAME)) {
                    // From here the commands target the resolved, sanitized name, for example the
                    // newest file matching a wildcard.
                    filePath = collectedData.get(STR_FILEDIR_NAME);
                }
                // Get Size & Modified Details
                this.getFileDirSizeMODDetailsCLI(sess, uname, lang, timeout);
                if (resourcetype.equals("file")) {
                    this.getContentMatchCLI(sess, filedata, timeout);
                } else if (resourcetype.equals("directory")) {
                    int subDirCntChk = (Integer) filedata.get("SubDirChk"); //NO I18N
                    this.getDirectoryDetailsCLI(sess, subDirCntChk, timeout);
                }
            }
        } catch (Exception ex) {
            AMLog.logCustommonitors("Error occured while CLI File Data Collection:" + logPrint + ":" + filePath); //NO I18N
            ex.printStackTrace();
        } finally {
            // Runs on every path, also with a null session for local hosts.
            telnetHandler.close(sess, "File System Monitor");
        }
    }

    // Fetches uname, shell and lang of the target system
    private void getSystemDetailsCLI(CLISession sess, int timeout) {
        try {
            Map commands = fdUtil.getSystemDetailsCommandsList();
            AMLog.logCustommonitors("File monitor:" + logPrint + " getSystemDetailsCLI: Commands:" + commands); //NO I18N
            Map<String, Vector> initialOutput = null;
            if (isLocalHost) {
                commands.remove("unalias");
                // Local hosts run the list, minus its "unalias" entry, through
                // getCLIOutputFromLocalhost; remote hosts through the telnet handler and session.
                initialOutput = this.getCLIOutputFromLocalhost(commands, timeout);
            } else {
                initialOutput = telnetHandler.getFileCommandsOutput(commands, sess, timeout);
            }
            AMLog.logCustommonitors("File monitor:" + logPrint + " getSystemDetailsCLI: Output:" + initialOutput); //No I18N

            // The session is closed only when every command returned an error
            Vector errors = initialOutput.get("ErrorMessage"); //NO I18N
            // Any reported error ends the method before uname and lang are stored; when the errors
            // number at least as many as the commands, the first becomes the poll error and
            // "sessionClosed" makes getCLIData stop.
            if (this.isCmdOpAvailable(errors)) {
                if (errors.size() >= commands.size()) {
                    collectedData.put(STR_FILE_ERROR, (String) errors.get(0));
                    collectedData.put("sessionClosed", "true"); //NO I18N
                    closeCLISession(sess, true);
                    AMLog.logCustommonitors("File/Directory" + logPrint + " Error while fetching system details. Closing session for Host. Error:" + errors); //NO I18N
                }
                return;

            } else {
                collectedData.put("uname", (String) initialOutput.get("uname").get(0)); //NO I18N
            }
            // The shell defaults to "sh"; any csh variant switches fdUtil's status command to read
            // $status for the commands built afterwards.
            String shell = this.isCmdOpAvailable(initialOutput.get("shell")) ? ((String) initialOutput.get("shell").get(0)).trim() : "sh"; //NO I18N
            if (shell != null && shell.toLowerCase().indexOf("csh") != -1) //NO I18N
            {
                fdUtil.statusCommand = "echo status=$status"; //NO I18N
            }
            String lang = this.isCmdOpAvailable(initialOutput.get("lang")) ? String.valueOf(initialOutput.get("lang").get(0)) : ""; //NO I18N
            // Unusable locale values fall back to en_US: the text "null", blanks, output
            // containing "LANG:" or "error", and the C locale.
            if ("null".equals(lang) || "".equals(lang.trim()) || lang.indexOf("LANG:") != -1 || lang.trim().equals("C") || lang.indexOf("error") != -1) //NO I18N
            {
                lang = "en_US";  //NO I18N
            }
            collectedData.put("lang", lang);//NO I18N
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the content rules against the file with commands built by fdUtil and records the first
     * rule that matches enough of its contents. It first decides how many trailing lines to search
     * from the modification time, checksum and line counts of this and the previous poll. Matches
     * are stored under STR_FILE_ISCONTENTMATCHFOUND and related keys for
     * findContentMatchedSeverity, and the matched lines are written to an output file for the
     * alert link.
     */
    private void getContentMatchCLI(CLISession sess, HashMap filedata, int timeout) {
        try {
            int linesToSearch = 0;
            int prevLineCount = 0;
            if (contentsArr.size() == 0) {
                return;
            }
            try { //No I18N
                int currentLineCount = Integer.parseInt(collectedData.get(STR_FILE_LINECOUNT));
                String prevCheckSum = String.valueOf(filedata.get("prevChecksum")); //NO I18N
                // "modInMs" must be a Long; a missing value throws and ends content matching for
                // this poll through the catch below.
                long prevMotinms = (Long) (filedata.get("modInMs")); //NO I18N
                long currentMotinms = Long.parseLong(collectedData.get(STR_FILEDIR_MOD_MS));
                prevLineCount = filedata.get(STR_FILE_LINECOUNT) != null ? Integer.parseInt((String) filedata.get(STR_FILE_LINECOUNT)) : 0;
                //If previous Modified Time and current modified time equals
                if (currentMotinms <= prevMotinms) {
                    linesToSearch = 0;
                    // An unchanged modification time means nothing is searched, and the "false"
                    // flag is read by collectFileData and findContentMatchedSeverity.
                    collectedData.put(STR_IS_FILE_MODIFIED, "false"); //NO I18N
                    AMLog.logCustommonitors("#FileMonitor: File Not Modified. Content Match will not happen." + logPrint);  //NO I18N
                    return;
                } else if ("0".equals(String.valueOf(filedata.get("fCheckType")))) {  // fCheckType 0: search only the newly added lines unless the checksum changed
                    if (!prevCheckSum.equalsIgnoreCase(collectedData.get(STR_FILE_CHECKSUM))) {
                        // Checksum changed, so the whole file is searched
                        linesToSearch = currentLineCount;
                        AMLog.logCustommonitors("#FileMonitor: File is changed. Content Match will happen in whole file." + logPrint); //NO I18N
                    } else {
                        // Same checksum: only lines added since the last poll. Example: 100 lines
                        // before and 130 now searches the last 30; if the count shrank to 80, all
                        // 80 are searched.
                        linesToSearch = currentLineCount >= prevLineCount ? (currentLineCount - prevLineCount) : currentLineCount;
                    }
                } else {
                    // Any other check type searches the whole file.
                    linesToSearch = currentLineCount;
                }

            } catch (Exception e) {
                AMLog.logCustommonitors("Error occured while detecting Line Count " + logPrint); //NO I18N
                e.printStackTrace();
                return;
            }

            if (linesToSearch <= 0) {
                AMLog.logCustommonitors("#FileMonitor: File Not Modified. Content Match will not happen." + logPrint);  //NO I18N
                return;
            }
            // Rules are tried in order and the first rule whose match count reaches its ruleType
            // returns, so earlier rules win.
            for (int i = 0; i < contentsArr.size(); i++) {
                JsonObject severityInfo = (JsonObject) contentsArr.get(i);
                JsonArray contentsList = severityInfo.get("contents").getAsJsonArray(); //No I18N
                int ruleType = Integer.parseInt(severityInfo.get("ruleType").getAsString());    //NO I18N
                String caseSensitive = severityInfo.get("caseSensitive").getAsString(); //NO I18N
                String isregex = severityInfo.get("isRegex").getAsString();     //NO I18N
                String severityCriteria = severityInfo.get(STR_CONTENT_SEVERITY).getAsString(); //No I18N
                String matchWholeWord = severityInfo.has("matchWholeWord") ? severityInfo.get("matchWholeWord").getAsString() : "false";//NO I18N
                // Contents are joined with "|" for the command, which also gets the search depth,
                // case and whole-word flags and the locale.
                String separatedContents = fdUtil.getJsonArrayValueAsString(contentsList, "|");  //NO I18N
                Map<String, String> contentCmds = fdUtil.getContentMatchCmds(filePath, separatedContents, String.valueOf(linesToSearch), caseSensitive, matchWholeWord, collectedData.get("lang")); //NO I18N
                if (debug) {
                    AMLog.logCustommonitors("#FileMonitor: " + resourceid + " Content Match:" + i + " Commands:" + contentCmds); //No I18N
                }
                Map<String, Vector> contentOutput = isLocalHost ? this.getCLIOutputFromLocalhost(contentCmds, timeout) : telnetHandler.getFileCommandsOutput(contentCmds, sess, timeout);
                if (debug) {
                    AMLog.logCustommonitors("#FileMonitor: " + resourceid + " Content Match:" + i + " Output:" + contentOutput); //No I18N
                }
                Vector contentMatch = contentOutput.get("contentMatch"); //NO I18N
                String customRca = DBUtil.getServerConfigValue("am.file.updateRcaMessage");
                boolean matchWholeContent = "allMatchedContent".equals(customRca);
                StringBuilder contentMatchWithLastMatchedLine = new StringBuilder();
                // The command must end with "status=0", and the last line of contentMatchCount
                // holds the number of matching lines.
                if (contentMatch.size() > 0 && "status=0".equals(String.valueOf(contentMatch.lastElement()))) { //NO I18N
                    int count = Integer.parseInt(String.valueOf(contentOutput.get("contentMatchCount").lastElement()).trim());  //NO I18N
                    if (count > 0 && contentMatch.size() > 0) {
                        ArrayList<String> matchedContents = new ArrayList<String>();
                        // The status line is removed so only matched lines remain.
                        contentMatch.remove(contentMatch.size() - 1);
                        // The "#&#" form lets the last-line lookup below find line edges;
                        // allMatchedContent keeps the Vector's "[a, b]" text for display.
                        String entireContent = !matchWholeContent ? convertVectorToStringWithUniqueDelimiter(contentMatch) : contentMatch.toString();
                        boolean isMatched = false;
                        String matchedContentRCA = "";
                        if (isCustomRcaFormatNeeded) {
                             matchedContentRCA = FileDirUtil.filterMatches(contentsList, contentMatch,matchedContents, Boolean.parseBoolean(caseSensitive), Boolean.parseBoolean(isregex), customRca);
                        }
                        // With custom RCA, filterMatches has already filled matchedContents, so
                        // this loop is left at once.
                        for (JsonElement str : contentsList) {
                            if (isCustomRcaFormatNeeded) {
                                break;
                            }
                            String cont = str.getAsString();
                            // Unescape backslash-escaped characters (\c becomes c)
                            cont = cont.replaceAll("\\\\(.)", "$1"); //NO I18N
                            int lastMatchedPos = entireContent.lastIndexOf(cont);
                            // A content is skipped only when it is absent as written, it is also
                            // absent ignoring case or the rule is case sensitive, and the rule is
                            // not a regex. Regex contents therefore count whenever the command
                            // reported matches; "err" with caseSensitive "false" is kept when the
                            // output holds "ERR".
                            if (lastMatchedPos == -1 && (!"false".equalsIgnoreCase(caseSensitive) || entireContent.toLowerCase().indexOf(cont.toLowerCase()) == -1) && !"true".equalsIgnoreCase(isregex)) {
                                continue;
                            } else {
                                matchedContents.add(cont);
                                if ("appendLastLine".equals(customRca)) {
                                    lastMatchedPos = lastMatchedPos == -1 ? entireContent.toLowerCase().lastIndexOf(cont.toLowerCase()) : lastMatchedPos;
                                    String fullText = entireContent;
                                    int startIndex = -1;
                                    int endIndex = -1;
                                    String lastOccuredLine = null;
                                    if (lastMatchedPos != -1) {
                                        // Example: in "#&#foo error#&#bar#&#" the content "error"
                                        // is last found at 7; the markers around it start at 0 and
                                        // 12, so the line is the text from 3 to 12, "foo error".
                                        startIndex = fullText.lastIndexOf("#&#", lastMatchedPos);
                                        endIndex = fullText.indexOf("#&#", lastMatchedPos);
                                        if (startIndex >= 0 && endIndex >= 0) {
                                            lastOccuredLine = entireContent.substring(startIndex + 3, endIndex);
                                        }
                                    } else if ("true".equalsIgnoreCase(isregex)) {
                                        Pattern p = Pattern.compile(cont);
                                        // Regex contents have no literal position, so lines are
                                        // scanned from the last back to the first pattern hit.
                                        for (int j = contentMatch.size() - 1; j >= 0; j--) {
                                            String line = (String) contentMatch.get(j);
                                            Matcher m = p.matcher(line);
                                            if (m.find()) {
                                                lastOccuredLine = line;
                                                break;
                                            }
                                        }
                                    }
                                    if (lastOccuredLine != null) {
                                        contentMatchWithLastMatchedLine.append("  ").append(str).append(" : ").append(lastOccuredLine).append(",");
                                    } else {
                                        AMLog.logCustommonitors("Line appending failed for content " + cont + ". Start index : " + startIndex + " End index : " + endIndex);
                                    }
                                } else {
                                    // isMatched feeds only the whole-content message below.
                                    isMatched = true;
                                }
                            }
                        }
                        if (isMatched && matchWholeContent) {
                            String wholeMatchedContent;
                            // Only the last 8000 characters are kept for the message.
                            if (entireContent.length() <= 8000) {
                                wholeMatchedContent = entireContent;
                            } else {
                                wholeMatchedContent = entireContent.substring(entireContent.length() - 8000, entireContent.length());
                            }
                            if (wholeMatchedContent != null) {
                                contentMatchWithLastMatchedLine.append("  ").append(" ").append("  ").append(wholeMatchedContent).append(",");
                            } else {
                                AMLog.logCustommonitors("Line appending failed for content entire content match linux.");
                            }
                        }
                        // ruleType is the least number of contents that must match, capped at the
                        // number of contents: ruleType 5 over three contents needs all three,
                        // ruleType 1 needs any one.
                        if (ruleType > contentsList.size()) {
                            ruleType = contentsList.size();
                        }
                        if (matchedContents.size() >= ruleType) {
                            String contentsFound = matchedContents.toString();
                            // Drops the brackets of the list text, so [a, b] becomes "a, b".
                            contentsFound = contentsFound.substring(1, contentsFound.length() - 1);
                            collectedData.put(STR_FILE_ISCONTENTMATCHFOUND, "true"); //NO I18N
                            collectedData.put(STR_FILE_CONTENTSMATCHED, contentsFound);
                            collectedData.put(STR_FILE_CONTENTSCOUNT, String.valueOf(matchedContents.size()));
                            collectedData.put(STR_CONTENT_SEVERITY, severityCriteria);
                            if (isCustomRcaFormatNeeded) {
                                collectedData.put(STR_CONTENT_MATCHED_WITH_LINES, matchedContentRCA);
                            } else if (matchWholeContent) {
                                collectedData.put(STR_CONTENT_MATCHED_WITH_LINES, contentMatchWithLastMatchedLine.toString());
                            } else if ("appendLastLine".equals(customRca)) {
                                collectedData.put(STR_CONTENT_MATCHED_WITH_LINES, " Latest Matched line " + contentMatchWithLastMatchedLine.toString());
                            } else {
                                collectedData.put(STR_CONTENT_MATCHED_WITH_LINES, "File  monitor RCA message option not configured");
                            }
                            AMLog.logCustommonitors("File Monitor :" + logPrint + " Match found for Severity:" + severityCriteria + " Contents:" + contentsFound); //No I18N
                            // The output file receives prevLineCount, or 0 when whole matched
                            // content is shown; its name becomes the link target in
                            // findContentMatchedSeverity.
                            String ouputFile = fdUtil.createData(contentMatch, displayname, hostname, contentsFound, filePath, resourceid, matchWholeContent ? 0 : prevLineCount);
                            collectedData.put(STR_FILE_OUTFILE, ouputFile);
                            return;
                        }
                    }
                } else {
                    // Failures and non-zero status are only logged, and the next rule is tried.
                    AMLog.logCustommonitors("Content not matched:" + separatedContents + " Monitor:" + logPrint + " " + (contentOutput.containsKey("ErrorMessage") ? (Serializable) contentOutput.get("ErrorMessage") : "")); //NO I18N //No I18N
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Surrounds every line with "#&#" so each line sits between two markers; ["a", "b"] becomes
     * "#&#a#&#b#&#", and an empty vector gives just "#&#".
     */
    private String convertVectorToStringWithUniqueDelimiter(Vector contentMatch) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < contentMatch.size(); i++) {
            str.append("#&#").append(contentMatch.get(i));
        }
        str.append("#&#");
        return str.toString();
    }

    /**
     * Runs the file and sub-directory count commands, plus the filter command when a filter is
     * set, and always stores the three counts, each staying 0 when it could not be read.
     */
    private void getDirectoryDetailsCLI(CLISession sess, int subDirCntChk, int timeout) {
        int fcount = 0;
        int dcount = 0;
        int fcountMainFolder = 0;
        try {

            Map fdCountCmds = fdUtil.getFileDirCountCmds(filePath, subDirCntChk);
            if (filterFiles) {
                fdCountCmds.putAll(fdUtil.getDirectoryFilterCmds(filePath, filterFilesCondition));
            }
            Map<String, Vector> fdCountOp = isLocalHost ? this.getCLIOutputFromLocalhost(fdCountCmds, timeout) : telnetHandler.getFileCommandsOutput(fdCountCmds, sess, timeout);
            AMLog.logCustommonitors("#FileMonitor: " + resourceid + " File/Sub Dir Output:" + fdCountOp); //No I18N
            if (fdCountOp != null) {
                // The sub-directory count is asked for only when the monitor counts sub-directories.
                if (fdCountOp.get("directoryCount") != null) {
                    dcount = Integer.parseInt(((String) fdCountOp.get("directoryCount").lastElement()).trim());  //NO I18N
                }
                // Both file counts must be present; a missing key throws and leaves the counts not
                // yet read at 0.
                fcount = Integer.parseInt(((String) fdCountOp.get("fileCount").lastElement()).trim());  //NO I18N
                fcountMainFolder = Integer.parseInt(((String) fdCountOp.get("fileCountMainFolder").lastElement()).trim());  //NO I18N
                if (filterFiles) {
                    Vector filterFilesVec = fdCountOp.get("filterCmd");
                    // More than one line means at least one listed file besides the final status
                    // line, which is removed before the filter result file is created.
                    if (this.isCmdOpAvailable(filterFilesVec) && filterFilesVec.size() > 1) {
                        filterFilesVec.remove(filterFilesVec.size() - 1);
                        String outputFile = fdUtil.createDirectoryData(filterFilesVec, filterFilesCondition, hostname, resourceid, displayname, filePath);
                        collectedData.put(STR_DIR_FILTERFILES_HTML, outputFile);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        collectedData.put(STR_DIR_FILECOUNT, String.valueOf(fcount));
        collectedData.put(STR_DIR_SDCOUNT, String.valueOf(dcount));
        collectedData.put(STR_DIR_FILECOUNT_MAINFOLDER, String.valueOf(fcountMainFolder));
    }

    /**
     * fdUtil returns the command map and fills sizeCmds and modifiedTimeCmds with the keys to try,
     * in preference order. The output is then parsed in the order size, current date, modified
     * time.
     */
    private void getFileDirSizeMODDetailsCLI(CLISession sess, String uname, String lang, int timeout) {
        ArrayList<String> sizeCmds = new ArrayList<String>();
        ArrayList<String> modifiedTimeCmds = new ArrayList<String>();
        String unit = "";
        try {
            Map<String, String> commands = fdUtil.getFileDirSizeMODCmds(filePath, uname, lang, sizeCmds, modifiedTimeCmds, resourcetype, doCheckContent);
            AMLog.logCustommonitors("#FileMonitor: " + logPrint + " Details Commands:" + commands); //No I18N
            Map<String, Vector> output = isLocalHost ? this.getCLIOutputFromLocalhost(commands, timeout) : telnetHandler.getFileCommandsOutput(commands, sess, timeout);
            AMLog.logCustommonitors("#FileMonitor: " + logPrint + " Details Output:" + output); //No I18N
            if (resourcetype.equals("file")) {
                // Line count and checksum are taken only for files, from the first output line; a
                // missing line count is 0 and a missing checksum "".
                int currentLineCount = Integer.parseInt(this.isCmdOpAvailable(output.get("lineCount")) ? ((String) output.get("lineCount").get(0)).trim() : "0"); //NO I18N //No I18N
                collectedData.put(STR_FILE_LINECOUNT, String.valueOf(currentLineCount));
                collectedData.put(STR_FILE_CHECKSUM, this.isCmdOpAvailable(output.get("checksum")) ? (String) output.get("checksum").get(0) : ""); //NO I18N //No I18N
                // The target unit for sizes comes from AMAutomaticPortChanger, separately for
                // files and directories.
                unit = AMAutomaticPortChanger.getFileUnit();
            } else if (resourcetype.equals("directory")) {
                unit = AMAutomaticPortChanger.getDirUnit();
            }
            this.getParsedSizeCLI(output, sizeCmds, unit);
            this.getCurrentDateCLI(uname, output.get("currentDate")); //NO I18N //No I18N
            this.getParsedModifiedTimeCLI(output, modifiedTimeCmds);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Takes the size from the first command in sizeCmds whose output succeeded and parses as a
     * number; later commands are fallbacks. Example: with the name /tmp/a.log and a first line
     * "1024 /tmp/a.log", removing the name leaves "1024 ", which parses as 1024 and is converted
     * from currentUnit to the target unit. Without any usable output 0 is stored.
     */
    private void getParsedSizeCLI(Map<String, Vector> output, ArrayList<String> sizeCmds, String unit) {
        float size = 0;
        boolean sizeDetected = false;
        try {
            for (int i = 0; i < sizeCmds.size() && !sizeDetected; i++) {

                String cmd = sizeCmds.get(i);
                Vector sizeV = output.get(cmd);
                if (isCmdOpAvailable(sizeV) && ((String) sizeV.lastElement()).indexOf("status=0") != -1 && sizeV.indexOf("stat:") == -1 && sizeV.indexOf("istat:") == -1 && sizeV.indexOf("ls:") == -1 && sizeV.indexOf("invalid option") == -1 && sizeV.indexOf("command not found") == -1 && sizeV.indexOf("du:") == -1 && sizeV.indexOf("illegal") == -1) {
                    try {
                        String sizeStr = (String) sizeV.get(0);
                        sizeStr = sizeStr.replace(collectedData.get(STR_FILEDIR_NAME), "");
                        size = Float.parseFloat(sizeStr);
                        // Output of a dirSize_1 command is in KB; the field keeps that unit for
                        // later conversions on this instance.
                        if (cmd.indexOf("dirSize_1") != -1) {   //NO I18N
                            currentUnit = "KB";  //NO I18N
                        }
                        size = fdUtil.sizeAsPerUnit(size, currentUnit, unit);
                        sizeDetected = true;
                        AMLog.logCustommonitors("File Monitor:" + logPrint + ":Size found in command: " + sizeCmds.get(i));
                    } catch (NumberFormatException ex) {
                        // Size not found in this command's output, so the next command is checked
                        AMLog.logCustommonitors(logPrint + "Size Not found in command. Checking for other commands. " + sizeCmds.get(i));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        collectedData.put(STR_FILEDIR_SIZE, String.valueOf(size));

    }

    /**
     * AIX prints the date on the first line, other systems on the last, where fractional seconds
     * after a dot are cut. A date that cannot be parsed leaves STR_FILEDIR_CURRENTDATE_MS unset,
     * and the insert methods then use the server clock.
     */
    private void getCurrentDateCLI(String uname, Vector output) {
        long currenDateinMs = System.currentTimeMillis();
        String curdate = "";
        try {

            if (isCmdOpAvailable(output)) {
                if (uname.indexOf("AIX") != -1) { //NO I18N
                    curdate = ((String) output.get(0)).trim();
                } else {
                    curdate = ((String) output.lastElement()).trim();
                    if (curdate.indexOf(".") != -1) { //NO I18N
                        curdate = curdate.substring(0, curdate.indexOf(".")); //NO I18N
                    }
                }
                this.getCurrentDateFormat(curdate);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" in a US English locale and the JVM's default time zone, storing
     * epoch milliseconds; any other layout is only printed as an error.
     */
    private void getCurrentDateFormat(String currentDate) {
        try {
            SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", new Locale("en", "US")); //NO I18N
            Date parsedDate = dbFormatter.parse(currentDate); //NO I18N
            long currenDateinMs = parsedDate.getTime();
            collectedData.put(STR_FILEDIR_CURRENTDATE_MS, String.valueOf(currenDateinMs));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries each modified-time command in order and, within one, each regex and date-format pair
     * of FileDirUtil.PAT_VS_DATEFMT in order; the first pair whose regex matches and whose format
     * parses wins and ends both loops. The file name, without its quotes when quoted, is removed
     * from the first output line, and everything from the first dot on is cut. When nothing
     * parses, no modified time is stored.
     */
    private void getParsedModifiedTimeCLI(Map<String, Vector> output, ArrayList<String> modifiedCmds) {
        ArrayList<String> dateFormat = new ArrayList<String>();
        boolean moTdetected = false;
        try {            
            for (int i = 0; i < modifiedCmds.size() && !moTdetected; i++) {
                try {
                    Vector mot = output.get(modifiedCmds.get(i));
                    if (isCmdOpAvailable(mot) && ((String) mot.lastElement()).indexOf("status=0") != -1) {
                        String dateString = (String) mot.firstElement();
                        dateString = dateString.trim();
                        if (dateString.indexOf("stat:") == -1 && dateString.indexOf("istat:") == -1 && dateString.indexOf("ls:") == -1 && dateString.indexOf("invalid option") == -1 && dateString.indexOf("command not found") == -1) {
                            // Remove the file name, without its enclosing quotes
                            String fileName = collectedData.get(STR_FILEDIR_NAME);
                            if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                                dateString = dateString.replace(fileName.substring(1, fileName.length() - 1), "");
                            }else
                                dateString = dateString.replace(fileName, "");
                            dateString = dateString.indexOf(".") != -1 ? dateString.split("\\.")[0] : dateString;
                            for (int p = 0; p < FileDirUtil.PAT_VS_DATEFMT.length; p++) {
                                String pattern = FileDirUtil.PAT_VS_DATEFMT[p][0];
                                try { //No I18N
                                    if (Pattern.matches(pattern, dateString)) //No I18N
                                    {
                                        //if modified time is "May 06 15:53" current year is added
                                        if (pattern.equals("^((?!\\d{4}).)*$")) //No I18N
                                        {
                                            dateString = dateString + " " + Calendar.getInstance().get(Calendar.YEAR);  //No I18N
                                        }
                                        String dateFormatString = FileDirUtil.PAT_VS_DATEFMT[p][1];
                                        SimpleDateFormat dbFormatter = new SimpleDateFormat(dateFormatString, new Locale("en", "US"));  //No I18N
                                        Date parsedDate = dbFormatter.parse(dateString);
                                        // Both a readable Date text and epoch ms are kept: the
                                        // text goes into MODIFIEDTIME and the ms drive the age and
                                        // content checks.
                                        collectedData.put(STR_FILEDIR_MOD, parsedDate.toString());
                                        collectedData.put(STR_FILEDIR_MOD_MS, String.valueOf(parsedDate.getTime()));  //No I18N
                                        moTdetected = true;
                                        break;
                                    }
                                } catch (ParseException e) {
                                    AMLog.logCustommonitors(logPrint + "ParseException: " + pattern + " -> " + dateString); //No I18N //No I18N
                                }
                            }
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Collects File/Directory details from Windows.
     */

    private void getWMIData(HashMap filedata) {
        try {
            WMIUtil wmiUtil = new WMIUtil();
            // The timeout arrives as a String and must parse, or the method ends with nothing
            // collected.
            int timeout = Integer.parseInt((String) filedata.get("timeout")); //NO I18N
            String username = filedata.get("username") != null ? (String) filedata.get("username") : ""; //NO I18N
            String password = filedata.get("password") != null ? (String) filedata.get("password") : ""; //NO I18N

            String output = "";

            if (resourcetype.equals("file")) {
                HashMap<String, String> customEnv = new HashMap<String, String>(); // where we are going to store the custom env or data.
                // The builder may move content lists into customEnv, which is then handed to the
                // script run.
                Vector<String> cmdArgument = this.getArgsForFileMonitorWMI(filedata, contentsArr,customEnv);
                AMLog.logCustommonitors("WMI File Cmd Arguments:" + logPrint + "::" + cmdArgument + " " + (customEnv.isEmpty() ? "" : customEnv.toString()));
                output = wmiUtil.execute(hostname, username, password, "collectFileData.vbs", cmdArgument, timeout,customEnv);
            } else {
                Vector<String> cmdArgument = this.getArgsForDirMonitorWMI(filedata);
                AMLog.logCustommonitors("WMI Directory Cmd Arguments:" + logPrint + "::" + cmdArgument);
                output = wmiUtil.execute(hostname, username, password, "directorysize.vbs", cmdArgument, timeout);
            }
            if (debug) {
                AMLog.logCustommonitors("WMI Cmd Output:" + logPrint + "=>" + output);
            }

            // The script replies with key=value lines or an "Error #" text, which parseWmiOutput
            // separates.
            HashMap<String, String> parsedOp = this.parseWmiOutput(output);
            if (debug) {
                AMLog.logCustommonitors("Parsed WMI Output:" + logPrint + "::" + parsedOp);
            }
            if (parsedOp.containsKey(STR_FILE_ERROR)) {
                collectedData.put(STR_FILE_ERROR, parsedOp.get(STR_FILE_ERROR));
            } else {
                if ("file".equals(resourcetype)) {
                    this.getFileDetailsWMI(parsedOp);
                    // In whole-file mode, a modified time that has not advanced since the
                    // previous poll means the file is treated as not modified.
                    boolean fileNotModified = false;
                    boolean wholeFileMode = "1".equals(String.valueOf(filedata.get("fCheckType")));
                    if (wholeFileMode) {
                        try {
                            // Missing previous or current times count as 0, which skips the
                            // comparison below.
                            long prevMotinms = filedata.get("modInMs") != null ? (Long) filedata.get("modInMs") : 0L;
                            long currentMotinms = collectedData.containsKey(STR_FILEDIR_MOD_MS) ? Long.parseLong(collectedData.get(STR_FILEDIR_MOD_MS)) : 0L;
                            // Applied only when both the previous and the current modified time are known
                            if (prevMotinms > 0 && currentMotinms > 0) {
                                if (currentMotinms <= prevMotinms) {
                                    fileNotModified = true;
                                    AMLog.logCustommonitors("#FileMonitor: " + logPrint + " File Not Modified (WMI, whole-file mode). prevModInMs=" + prevMotinms + " currentModInMs=" + currentMotinms + ". Content Match will not happen.");
                                }
                            }
                        } catch (Exception e) {
                            AMLog.logCustommonitors("#FileMonitor: " + logPrint + " Error while comparing previous vs current modified time (WMI):" + e);
                        }
                    }
                    // Content matching runs when the modified time advanced, or could not be
                    // compared, and the script did not report FileModified=false; otherwise the
                    // file counts as unmodified and keeps the previous line count.
                    if (!fileNotModified && (!parsedOp.containsKey("FileModified") || !"false".equals(parsedOp.get("FileModified")))) {
                        if (doCheckContent) {
                            this.getContentMatchWMI(parsedOp, contentsArr);
                        }
                    }else {
                        collectedData.put(STR_IS_FILE_MODIFIED, "false");
                        if (filedata.get(STR_FILE_LINECOUNT) != null) {
                            collectedData.put(STR_FILE_LINECOUNT, (String) filedata.get(STR_FILE_LINECOUNT));
                        }
                        // Remove the content list HTML the script left behind
                        if (DebugStorageFramework.isDbStorageEnabled() && parsedOp.containsKey(STR_FILE_OUTFILE)) {
                            deleteOrphanFileMonitorContentList(parsedOp.get(STR_FILE_OUTFILE));
                        }
                    }
                } else {
                    this.getDirectoryDetailsWMI(parsedOp);
                }
                // The script's current date, when given, replaces the server clock for the age in
                // minutes.
                if (parsedOp.containsKey("CurrentDate")) { //NO I18N
                    getCurrentDateFormat(parsedOp.get("CurrentDate")); //NO I18N
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Get directory details from WMI
    private void getDirectoryDetailsWMI(HashMap<String, String> parsedOp) {
        // Reads the directory script's keys when DirExists is "true". The finally block writes
        // every value, so a missing or failed directory stores size 0, empty time, 0 counts and
        // availability false. Key names such as "SubdirectiesCount" must match the script output
        // exactly.
        int fdCount = 0;
        int sdCount = 0;
        int fdcountmain = 0;
        float size = 0;
        String mod = "";
        long mod_in_ms = 0;
        try {
            String dirExists = parsedOp.get("DirExists"); //NO I18N
            if ("true".equals(dirExists)) { //NO I18N
                isFileAvailable = true;
                try {
                    size = Float.parseFloat(parsedOp.get("TotalSize")); //NO I18N
                    size = fdUtil.sizeAsPerUnit(size, currentUnit, AMAutomaticPortChanger.getDirUnit());
                } catch (NumberFormatException e) {
                    AMLog.logCustommonitors("Directory Size Not found " + logPrint);
                }
                try {
                    String modifiedTime = parsedOp.get("ModifiedTime");  //NO I18N
                    // Everything after a dot is dropped before parsing with yyyyMMddHHmmss.
                    modifiedTime = modifiedTime.indexOf(".") != -1 ? modifiedTime.substring(0, modifiedTime.indexOf(".")) : modifiedTime;
                    SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));  //No I18N
                    Date parsedDate = dbFormatter.parse(modifiedTime);
                    mod = parsedDate.toString();
                    mod_in_ms = parsedDate.getTime();
                } catch (ParseException e) {
                    AMLog.logCustommonitors("Directory Last Modified date not found for " + logPrint);
                }
                fdCount = parsedOp.containsKey("FilesCount") ? Integer.parseInt(parsedOp.get("FilesCount")) : 0; //NO I18N
                sdCount = parsedOp.containsKey("SubdirectiesCount") ? Integer.parseInt(parsedOp.get("SubdirectiesCount")) : 0;  //NO I18N
                fdcountmain = parsedOp.containsKey("FilesCountMainFolder") ? Integer.parseInt(parsedOp.get("FilesCountMainFolder")) : 0;   //NO I18N
                
                // With database storage the filter HTML is stored, its anchor replaces the file
                // name and the file is deleted; without it, or if reading fails, the trimmed name
                // is kept.
                if (filterFiles && parsedOp.containsKey(STR_FILE_OUTFILE)) {
                    String outputFileName = parsedOp.get(STR_FILE_OUTFILE);
                    if (outputFileName != null) {
                        outputFileName = outputFileName.trim();
                        if (DebugStorageFramework.isDbStorageEnabled()) {
                            String baseDirPath = NmsUtil.AIM_ROOT + File.separator + "Debug-Info" + File.separator + "DirectoryMonitor" + File.separator + resourceid;   //NO I18N
                            File htmlFile = AMSecurityUtil.getSecureFile(baseDirPath, outputFileName, false);
                            if (htmlFile.exists() && htmlFile.canRead()) {
                                try {
                                    String htmlContent = new String(Files.readAllBytes(htmlFile.toPath()), "UTF-8");    //NO I18N
                                    String anchor = DebugStorageFramework.storeWithType(htmlContent, String.valueOf(resourceid), "DirectoryMonitor", FormatUtil.getString("am.dir.viewFileFilter.url.text")); //NO I18N
                                    if (!anchor.isEmpty()) {
                                        outputFileName = anchor;
                                        if (!htmlFile.delete()) {
                                            AMLog.logCustommonitors("Failed to delete directory monitor debug HTML file: " + htmlFile.getAbsolutePath()); //NO I18N
                                        }
                                    }
                                } catch (Exception e) {
                                    AMLog.logCustommonitors("Failed to store directory monitor filter files in debug framework for resourceid=" + resourceid); //NO I18N
                                }
                            }
                        }
                    }
                    collectedData.put(STR_DIR_FILTERFILES_HTML, outputFileName);
                }
                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            collectedData.put(STR_FILEDIR_AVAL, String.valueOf(isFileAvailable));
            collectedData.put(STR_FILEDIR_SIZE, String.valueOf(size));
            collectedData.put(STR_FILEDIR_MOD, mod);
            collectedData.put(STR_FILEDIR_MOD_MS, String.valueOf(mod_in_ms));
            collectedData.put(STR_DIR_FILECOUNT, String.valueOf(fdCount));
            collectedData.put(STR_DIR_SDCOUNT, String.valueOf(sdCount));
            collectedData.put(STR_DIR_FILECOUNT_MAINFOLDER, String.valueOf(fdcountmain));
        }
    }

    /**
     * Builds the positional arguments for collectFileData.vbs. Without content rules there is only
     * the quoted path; with them come six more fixed values and four per rule, so two rules give 1
     * + 6 + 8 = 15 arguments.
     */
    private Vector<String> getArgsForFileMonitorWMI(HashMap filedata, JsonArray contentsArr, HashMap<String,String> customEnv) {
        Vector<String> cmdArgument = new Vector<String>();
        try {
            // Unlike the directory builder, every backslash is doubled, a UNC prefix included.
            filePath = StrUtil.findReplace(filePath, "\\", "\\\\"); //NO I18N
            cmdArgument.add("\"" + filePath + "\"");
            if (doCheckContent && contentsArr.size() > 0) {
                // Only line-by-line mode (fCheckType "0") passes the previous line count; other
                // modes pass "0".
                String linesToCheck = "0".equals(String.valueOf(filedata.get("fCheckType")))
                        && filedata.get(STR_FILE_LINECOUNT) != null
                        ? (String) filedata.get(STR_FILE_LINECOUNT) : "0"; //NO I18N
                cmdArgument.add(linesToCheck);
                // Previous poll's modified time in yyyyMMddHHmmss, passed to the script
                String formattedDate="0";
                try{
                    // A missing "modInMs" throws inside this try and leaves "0"; a positive value
                    // is formatted as yyyyMMddHHmmss.
                    long prevMotinms = (Long) (filedata.get("modInMs")); //NO I18N
                    if (prevMotinms > 0) {
                        Date prevDate = new Date(prevMotinms);
                        SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US")); //NO I18N
                        formattedDate = dbFormatter.format(prevDate);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                cmdArgument.add("\"" + formattedDate + "\"");  //NO I18N
                cmdArgument.add(String.valueOf(resourceid));
                cmdArgument.add("\"" + displayname + "\"");     //NO I18N
                cmdArgument.add("\"" + NmsUtil.AIM_ROOT + "\"");     //NO I18N
                String checksum = filedata.containsKey("prevChecksum") ? String.valueOf(filedata.get("prevChecksum")) : "";   //NO I18N
                cmdArgument.add("\"" + checksum + "\"");  //NO I18N
                for (int i = 0; i < contentsArr.size(); i++) {
                    JsonObject severityInfo = (JsonObject) contentsArr.get(i);
                    JsonArray contentsList = severityInfo.get("contents").getAsJsonArray(); //No I18N
                    String ruleType = severityInfo.get("ruleType").getAsString();    //NO I18N
                    String caseSensitive = severityInfo.get("caseSensitive").getAsString(); //NO I18N
                    String isRegex = severityInfo.get("isRegex").getAsString();     //NO I18N
                    String matchWholeWord = severityInfo.has("matchWholeWord") ? severityInfo.get("matchWholeWord").getAsString() : "false";//NO I18N
                    AMLog.logCustommonitors("matchwholewordval" + matchWholeWord);
                    // Contents are joined with "##", with matchWholeWord passed to the join.
                    String separatedContents = fdUtil.getJsonArrayValueAsString(contentsList, "##", Boolean.valueOf(matchWholeWord));

                    // With this setting the contents go in an environment variable named
                    // <resourceid>_Content_<n>, n counting rules from 1, and "*****" takes their
                    // argument slot.
                    if (DBUtil.getGlobalConfigValueasBooleanFromCache("am.filemonitor.store.contentasenv")) {
                        cmdArgument.add("*****");
                        customEnv.put(String.valueOf(resourceid) + "_Content_" + (i + 1), separatedContents);
                    } else {
                        cmdArgument.add("\"" + separatedContents + "\""); //NO I18N
                    }
                    // Regex rules pass "0" in the rule-type position.
                    if ("true".equalsIgnoreCase(isRegex)) //NO I18N
                    {
                        cmdArgument.add("0");
                    } else {
                        cmdArgument.add(ruleType);
                    }
                    cmdArgument.add(caseSensitive); //NO I18N //No I18N
                    cmdArgument.add(matchWholeWord); //NO I18N
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cmdArgument;

    }

    /**
     * Reads the file script's keys. An unparsable FilesCount is a poll error; a count above 0
     * marks the file available and records its name as lastModifiedFile. The finally block stores
     * all six values, defaults included, so later steps find every key.
     */
    private void getFileDetailsWMI(HashMap<String, String> parsedOp) {
        int count = 0;
        float size = 0;
        String fileName = "";   //NO I18T
        String mod = "";
        String checksum = "";   //NO I18T
        long mod_in_ms = 0;
        try {
            try {
                count = Integer.parseInt(parsedOp.get("FilesCount")); //NO I18N //No I18N
            } catch (NumberFormatException e) {
                collectedData.put(STR_FILE_ERROR, "Unable to parse WMI data");  //NO I18N
                AMLog.logCustommonitors("File/Directory Not found:" + logPrint);
            }
            if (count > 0) {
                isFileAvailable = true;
                fileName = parsedOp.get("FileName");    //NO I18N
                lastModifiedFile = fileName;
                try {
                    size = Float.parseFloat(parsedOp.get("FileSize")); //NO I18N
                    size = fdUtil.sizeAsPerUnit(size, currentUnit, AMAutomaticPortChanger.getFileUnit());
                } catch (NumberFormatException e) {
                    AMLog.logCustommonitors("File/Directory Size Not found:" + logPrint);
                }
                try {
                    String modifiedTime = parsedOp.get("ModifiedTime");  //NO I18N
                    SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US")); //NO I18N
                    Date parsedDate = dbFormatter.parse(modifiedTime);
                    mod = parsedDate.toString();
                    mod_in_ms = parsedDate.getTime();
                } catch (ParseException e) {
                    AMLog.logCustommonitors("File/Directory Last Modified date not found" + logPrint);
                }
                if (parsedOp.containsKey("md5value")) { //NO I18N
                    checksum = parsedOp.get("md5value");    //NO I18N
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            collectedData.put(STR_FILEDIR_AVAL, String.valueOf(isFileAvailable));
            collectedData.put(STR_FILEDIR_NAME, fileName);
            collectedData.put(STR_FILEDIR_SIZE, String.valueOf(size));
            collectedData.put(STR_FILEDIR_MOD, mod);
            collectedData.put(STR_FILEDIR_MOD_MS, String.valueOf(mod_in_ms));
            collectedData.put(STR_FILE_CHECKSUM, checksum);
        }
    }

    /**
     * Deletes a leftover content list HTML file from
     * Debug-Info/FileMonitor/{resourceid} under the product home.
     */
    private void deleteOrphanFileMonitorContentList(String outputFileName) {
        try {
            if (outputFileName == null) {
                return;
            }
            outputFileName = outputFileName.trim();
            if (outputFileName.isEmpty()) {
                return;
            }
            String baseDirPath = NmsUtil.AIM_ROOT + File.separator + "Debug-Info" + File.separator + "FileMonitor" + File.separator + resourceid;   //NO I18N
            // getSecureFile resolves the name against the resource's folder; a null result or
            // absent file is left alone.
            File htmlFile = AMSecurityUtil.getSecureFile(baseDirPath, outputFileName, false);
            if (htmlFile == null || !htmlFile.exists()) {
                return;
            }
            // The outcome is only logged.
            boolean deleted = htmlFile.delete();
            AMLog.logCustommonitors("#FileMonitor: " + logPrint + " Orphan Contentlist delete (DB mode). file=" + htmlFile.getAbsolutePath() + " deleted=" + deleted); //NO I18N
        } catch (Exception ex) {
            AMLog.logCustommonitors("#FileMonitor: " + logPrint + " Error during orphan Contentlist delete: " + ex); //NO I18N
        }
    }

    /**
     * Translates the script's match report into the keys findContentMatchedSeverity reads.
     * MatchFoundForSeverity is a 1-based rule index: 2 selects contentsArr.get(1) and that rule's
     * severityCriteria. The line count is stored in the finally block, 0 when unparsable.
     */
    private void getContentMatchWMI(HashMap<String, String> parsedOp, JsonArray contentsArr) {
        int lineCount = 0;
        try {
            try {
                lineCount = Integer.parseInt(parsedOp.get("lineCount")); //NO I18N
            } catch (NumberFormatException e) {
                AMLog.logCustommonitors("Line Count Not found:" + logPrint);
            }
            if (parsedOp.containsKey("MatchFoundForSeverity")) { //NO I18N
                int severity = Integer.parseInt(parsedOp.get("MatchFoundForSeverity")); //NO I18N
                JsonObject severityInfo = (JsonObject) contentsArr.get(severity - 1);
                String severityCriteria = severityInfo.get(STR_CONTENT_SEVERITY).getAsString(); //No I18N
                collectedData.put(STR_FILE_ISCONTENTMATCHFOUND, "true");  //NO I18N
                String customRca = DBUtil.getServerConfigValue("am.file.updateRcaMessage"); //NO I18N
                // Literal \b text is removed from the matched string.
                if (parsedOp.get("MatchedString").indexOf("\\b") != -1) {
                    collectedData.put(STR_FILE_CONTENTSMATCHED, parsedOp.get("MatchedString").replace("\\b", "")); //NO I18N
                } else {
                    collectedData.put(STR_FILE_CONTENTSMATCHED, parsedOp.get("MatchedString")); //NO I18N
                }
                // Any option other than defaultOption prefixes the script's last matched line;
                // defaultOption writes the sentinel that findContentMatchedSeverity checks for.
                if (!("defaultOption".equals(customRca))) {
                    collectedData.put(STR_CONTENT_MATCHED_WITH_LINES, " Latest Matched line " + parsedOp.get("MatchedContentWithLastLine"));
                } else {
                    collectedData.put(STR_CONTENT_MATCHED_WITH_LINES, "File  monitor RCA message option not configured"); //NO I18N
                }
                collectedData.put(STR_FILE_CONTENTSCOUNT, parsedOp.get("MatchedContentsCount")); //NO I18N
                collectedData.put(STR_CONTENT_SEVERITY, severityCriteria);
                String outputFileName = parsedOp.get(STR_FILE_OUTFILE); //NO I18N
                if (outputFileName != null) {
                    outputFileName = outputFileName.trim();
                    try {
                        String baseDirPath = NmsUtil.AIM_ROOT + File.separator + "Debug-Info" + File.separator + "FileMonitor" + File.separator + resourceid; //NO I18N
                        File htmlFile = AMSecurityUtil.getSecureFile(baseDirPath, outputFileName, false);
                        if (htmlFile.exists() && htmlFile.canRead()) {
                            String htmlContent = new String(Files.readAllBytes(htmlFile.toPath()), "UTF-8");    //NO I18N
                            // With database storage the HTML is stored and the anchor replaces the
                            // file name, and the file is deleted only after a non-empty anchor
                            // came back; otherwise the name stays and findContentMatchedSeverity
                            // builds a link from it.
                            if (DebugStorageFramework.isDbStorageEnabled()) {
                                String anchor = DebugStorageFramework.storeWithType(htmlContent, String.valueOf(resourceid), "FileMonitor", FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text"));    //NO I18N
                                if (!anchor.isEmpty()) {
                                    outputFileName = anchor;
                                    // Stored in the DB, so the HTML file is deleted
                                    if (!htmlFile.delete()) {
                                        AMLog.logCustommonitors("Failed to delete file monitor debug HTML file: " + htmlFile.getAbsolutePath()); //NO I18N
                                    }
                                }
                            }
                        } else {
                            AMLog.logCustommonitors("File Monitor content match HTML not found at: " + htmlFile.getAbsolutePath() + " for " + logPrint); //NO I18N
                        }
                    } catch (Exception e) {
                        AMLog.logCustommonitors("Failed to store file monitor content match in debug framework for " + logPrint); //NO I18N
                    }
                }
                collectedData.put(STR_FILE_OUTFILE, outputFileName);
            } else if (parsedOp.containsKey("FileModified") && "false".equals(parsedOp.get("FileModified"))) { //NO I18N
                collectedData.put(STR_IS_FILE_MODIFIED, "false"); //NO I18N
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            collectedData.put(STR_FILE_LINECOUNT, String.valueOf(lineCount));
        }
    }

    /**
     * Any "Error #" makes the text from there to the end the only entry, under STR_FILE_ERROR.
     * Otherwise each line with "=" becomes a key and the text between the first and second "="; a
     * line with nothing after "=" gets "-", and a repeated key keeps its last value.
     */
    private HashMap<String, String> parseWmiOutput(String output) {
        HashMap<String, String> parsedOp = new HashMap<String, String>();
        try {
            if (output != null && !"".equals(output)) { //NO I18N
                int errorIndex = output.indexOf("Error #");
                if (errorIndex != -1)
                {
                    parsedOp.put(STR_FILE_ERROR, output.substring(errorIndex));
                } else {
                    StringTokenizer st = new StringTokenizer(output, "\n");  //NO I18N
                    while (st.hasMoreTokens()) {
                        String line = st.nextToken();
                        if (line.indexOf("=") != -1) { //NO I18N
                            String[] lineSplit = line.split("=");  //NO I18N
                            String key = lineSplit[0];
                            String value = "";
                            // The matched-line value can contain "=", so it keeps the rest of the
                            // line from the first "=" on.
                            if (key.equals(STR_CONTENT_MATCHED_WITH_LINES)) {
                                value = line.substring(line.indexOf("="));
                            } else {
                                value = lineSplit.length > 1 ? lineSplit[1] : "-"; //NO I18N
                            }
                            parsedOp.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedOp;
    }

    /**
     * Checks that the path exists and, for files, which actual file it resolves to. An error from
     * the commands becomes the poll error, and when every command errored the session is closed
     * and "sessionClosed" set. On success isFileAvailable is set and STR_FILEDIR_NAME holds the
     * sanitized name that later commands and parsers use.
     */
    private void checkFileDirAvailabilityCLI(CLISession sess, int timeout) {
        try {
            String sanitizedPath = FileDirUtil.sanitizeFilePathForShell(filePath, true);
            AMLog.logCustommonitors("FileDirectoryDataCollector :: checkFileDirAvailabilityCLI :: Sanitized file path : " + sanitizedPath);
            Map<String, String> fileAvailCmds = resourcetype.equals("file") ? fdUtil.getCheckFileAvailabilityCommands(sanitizedPath) : fdUtil.getCheckDirAvailabilityCommands(sanitizedPath);
            AMLog.logCustommonitors("#File Monitor :" + logPrint + " Check Availability: Commands: " + fileAvailCmds); //No I18N
            Map<String, Vector> output = isLocalHost ? this.getCLIOutputFromLocalhost(fileAvailCmds, timeout) : telnetHandler.getFileCommandsOutput(fileAvailCmds, sess, timeout);
            AMLog.logCustommonitors("#File Monitor :" + logPrint + " Check Availability: Output: " + output); //No I18N
            Vector errors = output.get("ErrorMessage"); //NO I18N
            if (this.isCmdOpAvailable(errors)) {
                collectedData.put(STR_FILE_ERROR, (String) errors.get(0));
                if (errors.size() >= fileAvailCmds.size()) {
                    collectedData.put("sessionClosed", "true"); //NO I18N
                    closeCLISession(sess, true);
                    AMLog.logCustommonitors("File/Directory : Error occured .Hence, Closing the session for Host. Error:" + errors); //NO I18N
                }
                return;
            } else {
                Vector fileExists = output.get("fileDirExists"); //NO I18N
                // Existence requires a fileDirExists output whose last line contains "status=0";
                // anything else marks the path absent without an error.
                if (fileExists == null || fileExists.size() == 0 || (fileExists != null && fileExists.size() != 0 && ((String) fileExists.lastElement()).indexOf("status=0") == -1)) {
                    collectedData.put(STR_FILEDIR_AVAL, "false");
                    AMLog.logCustommonitors("File/Directory does not exist.");
                    return;
                } else {
                    isFileAvailable = true;
                    collectedData.put(STR_FILEDIR_AVAL, "true");
                    if (resourcetype.equals("file")) {
                        Vector file = output.get("latestfile");
                        // The first line of latestfile, quoted, is the newest matching file;
                        // without it the configured path is used. lastModifiedFile keeps this
                        // value before it is sanitized again.
                        String actualFile = this.isCmdOpAvailable(file) ? "\"" + (String) file.get(0) + "\"" : filePath;
                        lastModifiedFile = actualFile;
                        actualFile = FileDirUtil.sanitizeFilePathForShell(actualFile, false);
                        AMLog.logCustommonitors("FileDirectoryDataCollector :: checkFileDirAvailabilityCLI :: Sanitized latest file path : " + actualFile);
                        collectedData.put(STR_FILEDIR_NAME, actualFile);  //NO I18N
                    }
                    else{
                        String sanitizedDirPath = FileDirUtil.sanitizeFilePathForShell(filePath,false);
                        AMLog.logCustommonitors("FileDirectoryDataCollector :: checkFileDirAvailabilityCLI :: Sanitized directory path : " + sanitizedPath);
                        collectedData.put(STR_FILEDIR_NAME, sanitizedDirPath);   //NO I18N 
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the connection properties from the settings map and opens a session through
     * telnetHandler, which must already be set. SSH_KEY mode connects as SSH with key
     * authentication and takes the private key from "description". A failure is stored as
     * "sessionCreationError" in the same map and null is returned.
     */
    public CLISession getCLISession(HashMap data) {
        CLISession sess = null;
        try {
            Properties hostProps = new Properties();
            hostProps.setProperty("targetAddress", (String) data.get("hostname")); //NO I18N
            hostProps.setProperty("userName", (String) data.get("username")); //NO I18N
            hostProps.setProperty("password", (String) data.get("password")); //NO I18N
            // The prompt is stored with HTML entities and is decoded before use.
            hostProps.setProperty("prompt", Translate.decode((String) data.get("commandprompt"))); //NO I18N
            hostProps.setProperty("port", (String) data.get("port")); //NO I18N
            String monitoringmode = (String) data.get("monitoringmode"); //NO I18N
            hostProps.setProperty("MODE", monitoringmode); //NO I18N; //NO I18N
            hostProps.setProperty("loginPrompt", ":"); //NO I18N
            hostProps.setProperty("passwordPrompt", ":"); //NO I18N
            if (monitoringmode != null && monitoringmode.equals("SSH_KEY")) {
                monitoringmode = "SSH"; //NO I18N
                hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
                hostProps.setProperty("MODE", "SSH"); //NO I18N
                hostProps.setProperty("privateKey", (String) data.get("description")); //NO I18N
            }
            hostProps.setProperty("MONITORTYPE", "File System Monitor"); //NO I18N
            try {
                sess = telnetHandler.getCLISession(hostProps);
            } catch (Exception ex) {
                ex.printStackTrace();
                data.put("sessionCreationError", FileDirUtil.returnErrorMessage(ex));
            }
            AMLog.logCustommonitors("File/Dir Session created for " + (String) data.get("hostname") + "]sess:" + sess); //NO I18N

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sess;
    }

    /**
     * For host h and user u the key is "File System Monitor-h-u", the key closeCLISession later
     * removes.
     */
    public void setSessionKey(String hostname, String username) {
        sessionKey = "File System Monitor" + "-" + hostname + "-" + username; //NO I18N
    }

    /**
     * Does nothing for local hosts; remote sessions are closed with the exception flag and removed
     * from the handler's cache by sessionKey.
     */
    public void closeCLISession(CLISession sess, boolean isException) {
        try {
            if (!isLocalHost) {
                telnetHandler.close(sess, isException, "File System Monitor");
                telnetHandler.removeCLISession(sessionKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void main() {
    }

    /**
     * Looks up the latest event keyed "<resourceid>_<attributeid>", for example "10001_6008", and
     * returns its SEVERITY; -1 when there is no event or the lookup or parse fails.
     */
    public static int getPreviousSeverity(long resourceid, int attributeid) {
        int prevSev = -1;
        try {
            HashMap<String, String> eventInfo = FaultUtil.getLatestEvent(resourceid + "_" + attributeid);
            if (eventInfo != null) {
                prevSev = Integer.parseInt(eventInfo.get("SEVERITY"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return prevSev;
    }

    /**
     * True for non-empty output unless the last line reports a non-zero status. ["x", "status=1"]
     * gives false, ["x", "status=0"] and ["x"] give true, and null or empty output gives false.
     */
    private boolean isCmdOpAvailable(Vector output) {
        if (output != null && output.size() > 0) {
            String lastVecEle = output.lastElement() != null ? (String) output.lastElement() : "";
            if (lastVecEle.indexOf("status=") != -1 && lastVecEle.indexOf("status=0") == -1) {

                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the output has lines and their text holds no cmd followed by ":";
     * null or empty output yields true.
     */
    private boolean isCmdErrorOccured(Vector output, String cmd) {
        if (output != null && output.size() > 0) {
            String opStr = output.toString();
            if (opStr.indexOf(cmd + ":") == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs each command separately and returns the outputs under the same keys. A null output is
     * stored as a null value. When the last line contains "Error=", that line is also put under
     * "ErrorMessage", replacing any earlier one, so only the last failing command's error remains.
     */
    public Map<String, Vector> getCLIOutputFromLocalhost(Map<String, String> cmds, int timeout) {
        Map<String, Vector> output = new HashMap<String, Vector>();
        Iterator<String> it = cmds.keySet().iterator();
        while (it.hasNext()) {
            String key = "";
            String cmd = "";
            Vector op = null;
            try {
                key = it.next();
                cmd = cmds.get(key);
                String opStr = this.runLocalCommand(cmd, timeout);
                if (opStr == null) {
                    output.put(key, op);
                    continue;
                }
                op = fdUtil.convertStrToVector(opStr);
                if (op.lastElement().toString().indexOf("Error=") != -1) //No I18N
                {
                    Vector error = new Vector();
                    error.add(op.lastElement().toString());
                    output.put("ErrorMessage", error); //NO I18N
                }
                output.put(key, op);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Runs one command in a local shell, waits for it within the timeout and returns its standard
     * output with any error text appended; null when it could not be started.
     */
    public String runLocalCommand(String command, int timeout) {
        String output = null;
        Process pr = null;
        try {
            // A wrapped command keeps only the text between its first and last ";": "a;b;c;d"
            // becomes "b;c".
            if (command.indexOf("_CMD_OP_ST") != -1) //No I18N
            {
                command = command.substring(command.indexOf(";") + 1, command.lastIndexOf(";")); //NO I18N
            }
            // md5sum commands run under bash, all others under sh.
            if (command.indexOf("md5sum") != -1) //No I18N
            {
                String[] cmds = {"bash", "-c", command}; //No I18N
                pr = Runtime.getRuntime().exec(cmds);
            } else {
                String[] cmds = {"sh", "-c", command}; //No I18N
                pr = Runtime.getRuntime().exec(cmds);
            }
            // A timeout of -1 means the configured CLI response timeout.
            if (timeout == -1) {
                timeout = Constants.cliResponseTimeout;
            }
            RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader("localhost", command, pr, (timeout != -1) ? timeout // NO I18N
                    : Constants.cliResponseTimeout * 1000);
            readerThread.start();
            // Polls every 100 ms until the reader finishes or reports its timeout; an unfinished
            // run then has its process and reader stopped.
            while (!readerThread.finished) {
                try {
                    Thread.sleep(100);
                    if (readerThread.isTimeoutExceeded()) {
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if (!readerThread.finished) {
                //Kills the command.
                readerThread.killProcess();
                //Kills the StreamReader Thread
                readerThread.intr();
            }
            if (readerThread.outputBuff != null) {
                output = readerThread.outputBuff.toString();
            }
            // Error output is appended after "Error=" so getCLIOutputFromLocalhost can detect it,
            // except text mentioning unalias.
            if (readerThread.errorBuff != null && !"".equals(readerThread.errorBuff.toString())) //No I18N
            {
                String error = readerThread.errorBuff.toString();
                if (error.indexOf("unalias") == -1) //No I18N
                {
                    output += "Error=" + readerThread.errorBuff.toString(); //NO I18N
                }
            }
            readerThread.clear();


        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (pr != null) {
                // The process is destroyed on every path.
                pr.destroy();
            }
        }
        return output;

    }

    /**
     * Maps known error phrases to message keys, checked in order so the first phrase found wins;
     * blank text maps to the success key and any other text is passed as it stands. Nothing is
     * updated for a null message. collectiontime and nextpoll go along with the update.
     */
    private void updateErrorsforMonitor(String resid, String error_type, String message) {
        if (message != null) {
            String error_msg = "";
            if (message.indexOf("Permission denied") != -1) {
                error_msg = "am.webclient.permission.message";
            } else if (message.indexOf("Login Failure") != -1) {
                error_msg = "am.webclient.script.loginexception.text";
            } else if (message.indexOf("Session Problem") != -1) {
                error_msg = "am.webclient.script.loginexception.text";
            } else if (message.indexOf("Connection Exception") != -1) {
                error_msg = "am.webclient.script.connectexception.text";
            } else if (message.indexOf("Access is denied") != -1) {
                error_msg = "am.webclient.script.accessdenied.text";
            } else if (message.indexOf("The RPC server is unavailable") != -1) {
                error_msg = "am.webclient.script.rpc.withoutlink";
            } else if (message.trim().equals("")) {
                error_msg = "am.datacollection.success";
            } else {
                error_msg = message;
            }
            Constants.updateErrors(Integer.parseInt(resid), error_type, error_msg, collectiontime, nextpoll, -1, collectiontime);
        }
    }
}
