/*
 * Prepares an agent install script for adding a monitor. It splits the instance name into an
 * application name and an optional port. It then makes sure the agent binaries are present, either
 * by downloading them or by checking that they already exist, and saves the request as a JSON
 * draft. Finally it copies a per-agent template script into the resource scripts folder and fills
 * in its placeholders. checkAndProccedScriptCreation drives this sequence; the file-name and
 * download-link helpers look up shared constant maps keyed by agent type, Java version and
 * operating system. The script name built here names both the draft JSON and the generated script,
 * and placeholder substitution can only run after the template copy exists.
 */
package com.calvodex.apminsight.apm.addmonitor;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.dto.APMInsightAddMonitorDTO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class APMInsightAddMonitorUtil {

    /**
     * Returns a map whose only key, outputFileName, holds the generated script's name. The order
     * of steps matters: the agent check can throw before any file is written, the draft is stored
     * under the name without its extension, and placeholders are replaced only after the template
     * has been copied. Example: agent java, an operating system that does not contain windows, and
     * instanceName "My App:8080" give B_java_My_App_8080.sh, where B is the APM build number.
     */
    public static Map<String, String> checkAndProccedScriptCreation(APMInsightAddMonitorDTO addMonitorConfig) throws Exception {

        Map<String,String> dataToReturn = new HashMap<>();
        
        String applicationName = "";
        String applicationPort = "";
        boolean isApplicationNameAvailable = false;
        boolean isApplicationPortAvailable = false;

        Map<String, String> configMap = addMonitorConfig.getConfiguration();
        String instanceName = (configMap != null) ? configMap.get("instanceName") : null;

        // instanceName is given as "<applicationName>:<applicationPort>", the port being optional
        String[] configuration = new String[2];
        if (!StringUtils.isEmptyString(instanceName)) {
            // "shop" splits into one element, so the port stays unset. With "a:b:c" the port is b
            // and any later parts are ignored.
            configuration = instanceName.split(":");
            applicationName = configuration[0];
            isApplicationNameAvailable = true;

            if (configuration.length > 1) {
                isApplicationPortAvailable = true;
                applicationPort = configuration[1];
            }
        }

        // Runs before any file is produced, so a missing agent file in manual download mode aborts
        // the whole call with FileNotFoundException.
        CheckAndDownloadAgent(addMonitorConfig);

        String agentType = addMonitorConfig.getAgentType();
        String operatingSystem = addMonitorConfig.getOperatingSystem();
        // Windows is detected by a case-sensitive substring match, so only an operating system
        // value containing lowercase windows selects the ps1 template.
        String extension = (operatingSystem != null && operatingSystem.contains("windows")) ?
                            "ps1" :
                            "sh";
        // The template name is the agent type plus the extension, for example java.sh or
        // dotnet.ps1.
        String fileName = new StringBuilder(agentType)
                                .append(".")
                                .append(extension)
                                .toString();

        String outputScriptName = new StringBuilder(AppManagerUtil.getAPMBuildNumber())
                                        .append("_")
                                        .append("OTEL".equalsIgnoreCase(agentType) ? 
                                                "InstallOtelCollector" :
                                                agentType)
                                        .toString();

        // Each run of whitespace becomes a single underscore so the name can form part of a file
        // name, for example "My  App" becomes My_App.
        String modifiedApplicationName = applicationName.replaceAll("\\s+", "_");                                

        if (configuration.length > 0) {
            // The name and then the port are appended, each after an underscore, only when the
            // instance name supplied them.
            if (isApplicationNameAvailable) {
                outputScriptName = new StringBuilder(outputScriptName)
                                        .append("_")
                                        .append(modifiedApplicationName)
                                        .toString();
            }
            if (isApplicationPortAvailable) {
                outputScriptName = new StringBuilder(outputScriptName)
                                        .append("_")
                                        .append(applicationPort)
                                        .toString();
            }
        }

        // The draft is keyed by the name before the extension is added, for example
        // B_java_My_App.json.
        storeAddMonitorConfigToProps(addMonitorConfig, outputScriptName);

        outputScriptName = new StringBuilder(outputScriptName)
                                .append(".")
                                .append(extension)
                                .toString();

        dataToReturn.put("outputFileName", outputScriptName);

        // The template comes from the template scripts folder. It is copied into the resource
        // scripts folder, replacing any earlier script with the same name, and that copy is then
        // edited in place.
        File preBatchFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APMINSIGHT_TEMPLATE_SCRIPTFILES_FOLDER, fileName);

        File postBatchFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APMINSIGHT_RESOURCE_SCRIPTFILES_FOLDER, outputScriptName);
        FileUtils.copyFile(preBatchFile, postBatchFile, StandardCopyOption.REPLACE_EXISTING);

        Map<String, String> propertyReplacements = getReplaceablePropertiesForScript(addMonitorConfig,
                applicationName, applicationPort, isApplicationNameAvailable);

        UpdateScriptFileParams(addMonitorConfig, propertyReplacements, outputScriptName);
        
        return dataToReturn;
    }
    
    /**
     * Serialises the whole DTO with Jackson into <draft folder>/<fileName>.json. The
     * canonical-parent check rejects names that resolve outside the draft folder, such as names
     * containing ../. Every failure, including that rejection, is only logged, so script creation
     * carries on without a draft.
     */
    public static void storeAddMonitorConfigToProps(APMInsightAddMonitorDTO addMonitorConfig,String fileName)
    {
         File draftFile = new File(APMInsightAPMConstants.APMINSIGHT_ADDMONITOR_DRAFT_FOLDER 
                 + File.separator + fileName + ".json");
         ObjectMapper objectMapper = new ObjectMapper();
         try {
             if (!draftFile.getCanonicalFile().getParentFile().equals(
                     new File(APMInsightAPMConstants.APMINSIGHT_ADDMONITOR_DRAFT_FOLDER).getCanonicalFile())) {
                 throw new IOException("Invalid draft file name " + fileName);
             }
             objectMapper.writeValue(draftFile, addMonitorConfig);
         } catch (Exception e) {
             APMInsightLogger.getLogger().severe("Error occured while trying to store the addmonitor value " + e.getMessage());
         }
    }

    /**
     * Does nothing when no download method is set, or when the method is neither auto_download nor
     * manual_download. For manual_download, every name from formFileNames must already exist in
     * the agent type's resources folder; the first missing file throws. A null agent type yields
     * no names, so the check passes.
     */
    public static void CheckAndDownloadAgent(APMInsightAddMonitorDTO addMonitorConfig) throws IOException {

        String downloadType = addMonitorConfig.getDownloadMethod();
        if (downloadType == null) {
            return;
        }
        if (downloadType.equals("auto_download")) {
            initateDownloadAgent(addMonitorConfig);
        } else if (downloadType.equals("manual_download")) {
            String agentFolder = APMInsightAPMConstants.APMINSIGHT_RESOURCES_AGENT_FOLDER + addMonitorConfig.getAgentType()
                    + APMInsightAPMConstants.FS;
            
            List<String> fileNames = formFileNames(addMonitorConfig);
            
            for (String fileName : fileNames) {
                File agentFile = new File(agentFolder + fileName);
                if (!agentFile.exists()) {
                    throw new FileNotFoundException("Agent file not found: " + fileName);
                }
            }
        }

    }

    /**
     * Builds the placeholder-to-value map in insertion order, which is the order
     * UpdateScriptFileParams applies the replacements. Most values are escaped for the target
     * shell and then wrapped in double quotes. The port entry is added only when the fourth
     * argument is true. dotnet adds host, port and flag entries, and the data-exporter entries
     * appear only when the configuration's dataexporter value is true.
     */
    public static Map<String, String> getReplaceablePropertiesForScript(APMInsightAddMonitorDTO addMonitorConfig,
            String applicationName, String applicationPort, boolean isApplicationPortAvailable) {

        String agentType = addMonitorConfig.getAgentType();
        Map<String, String> propertyReplacements = new LinkedHashMap<>();
        
        String operatingSystem = addMonitorConfig.getOperatingSystem();
        boolean isWindowsScript = operatingSystem != null && operatingSystem.contains("windows");
        
        Map<String, String> configMap = addMonitorConfig.getConfiguration();
        String hostName = (configMap != null) ? configMap.get("apmHost") : null;
        // The optional apmHost configuration value is passed through here; the returned base URL
        // prefixes all the download URLs below.
        String apmUrl = APMInsightServerUtil.getAPMHostDetails(hostName);

        propertyReplacements.put("application_name_value",
                APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(applicationName, isWindowsScript)));
        if (isApplicationPortAvailable) {
            propertyReplacements.put("application_port_value",
                    APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(applicationPort, isWindowsScript)));
        }
        propertyReplacements.put("appmanager_url_value",
                APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(apmUrl, isWindowsScript)));
        // Example: base URL U, agent java and file F give "U/resources/apminsight/java/F", which
        // is then escaped and quoted.
        propertyReplacements.put("apm_download_url",
                APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(apmUrl + "/resources/apminsight/"
                        + agentType + "/"
                        + formFileName(addMonitorConfig), isWindowsScript)));
        // The link from getMeDownloadAgentUrl goes inside the quotes without passing through
        // escapeScriptValue.
        propertyReplacements.put("me_download_url",
                APMInsightServerUtil.wrapDoubleQuotes(getMeDownloadAgentUrl(addMonitorConfig)));
        // Always set to true here, whatever the download method.
        propertyReplacements.put("toDownloadFromServer_value",
                APMInsightServerUtil.wrapDoubleQuotes("true"));
        propertyReplacements.put("binary_download_url",
        APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(apmUrl + "/resources/apminsight/" + agentType, isWindowsScript)));        
        propertyReplacements.put("binary_download_path",
        APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue("/resources/apminsight/" + agentType, isWindowsScript)));

        // The dotnet host falls back to the server's own host when apmHost is null or empty. The
        // port and protocol always come from the server's host data, and the protocol flag is true
        // only when the protocol is exactly https.
        if ("dotnet".equals(agentType) && configMap != null) {
            String appFiltersValue = configMap.get("appFilters");
            String iisresetValue = configMap.get("iisreset");
            // Only the exact lowercase string true enables these flags; anything else, including
            // null, gives false.
            boolean isAppFiltersEnabled = "true".equals(appFiltersValue);
            boolean isIISResetEnabled = "true".equals(iisresetValue);
            Map<String, String> hostData = APMInsightServerUtil.getApmHostData();
            String apmHostName = (hostName == null || hostName.length() == 0) ? hostData.get("host") : hostName;
            propertyReplacements.put("appmanager_host_value",
                    APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(apmHostName, isWindowsScript)));
            propertyReplacements.put("appmanager_port_value",
                    APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(hostData.get("port"), isWindowsScript)));
            propertyReplacements.put("appFilters_value",
        APMInsightServerUtil.wrapDoubleQuotes(String.valueOf(isAppFiltersEnabled)));
            propertyReplacements.put("iisreset_value",
                    APMInsightServerUtil.wrapDoubleQuotes(String.valueOf(isIISResetEnabled)));
            propertyReplacements.put("ishttpsprotocol_value",
        APMInsightServerUtil.wrapDoubleQuotes(String.valueOf(hostData.get("protocol").equals("https"))));

        }
                    
        String dataExporterValue = (configMap != null) ? configMap.get("dataexporter") : null;
        // dataexporter is compared ignoring case, so TRUE also enables it. Inside the block
        // configMap is never null, because a null configMap leaves the flag false.
        boolean isDataExporter = "true".equalsIgnoreCase(dataExporterValue);
        
        if (isDataExporter) {
            propertyReplacements.put("dataexporter_host",
                    APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(configMap.get("dataexporter_host"), isWindowsScript)));
            propertyReplacements.put("dataexporter_data_port",
                    APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(configMap.get("dataexporter_data_port"), isWindowsScript)));
            propertyReplacements.put("dataexporter_status_port",
                    APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(configMap.get("dataexporter_status_port"), isWindowsScript)));
            propertyReplacements.put("dataexporter",
                    APMInsightServerUtil.wrapDoubleQuotes(escapeScriptValue(configMap.get("dataexporter"), isWindowsScript)));
        }    

        // Inserted without quoting or escaping: the DTO's toString output replaces
        // onboarding_ui_value verbatim.
        propertyReplacements.put("onboarding_ui_value",
                addMonitorConfig.toString());
        return propertyReplacements;
    }

    // Escapes the characters that are interpreted inside a double-quoted string of the target script language
    private static String escapeScriptValue(String value, boolean isWindowsScript) {
        // Null passes straight through, so a missing value reaches wrapDoubleQuotes as null.
        if (value == null) {
            return null;
        }
        // PowerShell escapes with a backtick and also treats typographic double quotes as quotes,
        // so those are escaped too. POSIX shells escape backslash, quote, dollar and backtick with
        // a backslash. Example: a$b becomes a\$b for sh and a`$b for ps1.
        String specialChars = isWindowsScript ? "`\"$\u201C\u201D\u201E" : "\\\"$`";
        char escapeChar = isWindowsScript ? '`' : '\\';
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (specialChars.indexOf(c) >= 0) {
                escaped.append(escapeChar);
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    /**
     * java uses the link for its Java version and OTEL the link for its operating system; either
     * lookup gives null when the key is absent. Every other non-null agent type gets the fixed MSI
     * link. A null agent type returns an empty string.
     */
    public static String getMeDownloadAgentUrl(APMInsightAddMonitorDTO addMonitorConfig) {
        String agentType = addMonitorConfig.getAgentType();
        String url = "";
        if (agentType == null) {
            return url;
        }
        if (agentType.equals("java")) {
            url = APMInsightAPMConstants.JAVA_AGENT_DOWNLOAD_LINKS.get(addMonitorConfig.getJava_version());
        }
        else if ("otel".equalsIgnoreCase(agentType)) {
            url = APMInsightAPMConstants.OTEL_AGENT_DOWNLOAD_LINKS.get(addMonitorConfig.getOperatingSystem());
        }
        else
        {
            url = "https://www.vendor.example/products/applications_manager/54974026/apminsight-dotnetagent.msi";
        }
        return url;
    }

    // Replaces every placeholder key found in the generated script with its value
    public static void UpdateScriptFileParams(APMInsightAddMonitorDTO addMonitorConfig,
            Map<String, String> propertyReplacements, String outputScriptName) throws Exception {

        // Looks up the script through the same secure folder as the copy. The whole result is
        // built in memory and the file is overwritten only after reading finishes, because the
        // writer truncates the file when it opens.
        File postBatchFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APMINSIGHT_RESOURCE_SCRIPTFILES_FOLDER, outputScriptName);
        StringBuilder content = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new FileReader(postBatchFile))) {
            String line;
            while ((line = reader.readLine()) != null) {

                for (Map.Entry<String, String> entry : propertyReplacements.entrySet()) {
                    String oldProperty = entry.getKey();
                    String newValue = entry.getValue();
                    // Keys are compiled as regular expressions, but every key used here contains
                    // only letters and underscores, so each one matches its literal text. Values
                    // are quoted, so any $ or backslash in them is inserted literally.
                    Pattern pattern = Pattern.compile(oldProperty);
                    Matcher matcher = pattern.matcher(line);
                    line = matcher.replaceAll(Matcher.quoteReplacement(newValue));
                }

                // Line endings are normalised to CRLF for Windows scripts and LF otherwise, and
                // the final line always gets a terminator.
                String os = addMonitorConfig.getOperatingSystem();
                if (os != null && os.contains("windows")) {
                    content.append(line).append("\r\n");
                } else {
                    content.append(line).append("\n");
                }
            }
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(postBatchFile))) {
            writer.write(content.toString());
        }
    }

    /**
     * First creates the agent type's resource folder; a failure there is only logged. OTEL then
     * downloads each file from formFileNames that has a link and skips those without one. java and
     * dotnet download one file, named by formFileName, from getAgentDownloadLink.
     */
    public static void initateDownloadAgent(APMInsightAddMonitorDTO addMonitorConfig) throws IOException {

        try {
            File downloadFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.INSIGHT_RESOURCES,
                    APMInsightAPMConstants.APMINSIGHT_RESOURCES_AGENT_FOLDER + addMonitorConfig.getAgentType(), true);
            downloadFile.mkdirs();
        } catch (Exception e) {
            APMInsightLogger.getLogger()
                    .severe("Error occured while trying to create the agent folder " + e.getMessage());
        }
        
        AMSecurityUtil.AMFolders downloadLocation = null;
        String agentType = addMonitorConfig.getAgentType();
        
        // java and dotnet are compared case-sensitively and OTEL ignoring case, which matches the
        // branch below.
        if ("java".equals(agentType)) {
            downloadLocation = AMSecurityUtil.AMFolders.INSIGHT_RESOURCES_JAVA;
        } else if ("dotnet".equals(agentType)) {
            downloadLocation = AMSecurityUtil.AMFolders.INSIGHT_RESOURCES_DOTNET;
        } else if ("otel".equalsIgnoreCase(agentType)) {
            downloadLocation = AMSecurityUtil.AMFolders.INSIGHT_RESOURCES_OTEL;
        }
        
        if ("otel".equalsIgnoreCase(agentType)) {
            List<String> fileNames = formFileNames(addMonitorConfig);
            
            for (String fileName : fileNames) {
                String downloadLink = getDownloadLinkForFile(agentType, fileName);
                if (downloadLink != null && !downloadLink.isEmpty()) {
                    downloadFileFromServer(downloadLink, downloadLocation, fileName);
                }
            }
        } else {
            String downloadLink = getAgentDownloadLink(addMonitorConfig);
            downloadFileFromServer(downloadLink, downloadLocation, formFileName(addMonitorConfig));
        }        
    }
    
    /**
     * Streams the URL straight into <folder>/<fileName>, overwriting any existing file. The stream
     * is closed even on failure, and network or write errors propagate as IOException.
     */
    private static void downloadFileFromServer(String downloadUrl, AMSecurityUtil.AMFolders destinationPath, String fileName) throws IOException {
        URL url = new URL(downloadUrl);

        try (InputStream in = url.openStream()) {
            Path destination = Paths.get(destinationPath.getCanonicalPath() + File.separator + fileName);
            Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * OTEL on an operating system that does not contain windows needs three files (the linux,
     * amd64 and arm64 entries); on Windows it needs one. Other agents yield at most the single
     * name from formFileName.
     */
    public static List<String> formFileNames(APMInsightAddMonitorDTO addMonitorConfig) {
        List<String> fileNames = new ArrayList<>();
        String agentType = addMonitorConfig.getAgentType();
        
        if (agentType == null) {
            return fileNames;
        }
        
        if ("otel".equalsIgnoreCase(agentType)) {
            String os = addMonitorConfig.getOperatingSystem();
            if (os != null && os.contains("windows")) {
                fileNames.add(APMInsightAPMConstants.AGENT_FILE_NAMES.get("OTEL_windows"));
            } else {
                fileNames.add(APMInsightAPMConstants.AGENT_FILE_NAMES.get("OTEL_linux"));
                fileNames.add(APMInsightAPMConstants.AGENT_FILE_NAMES.get("OTEL_amd64"));
                fileNames.add(APMInsightAPMConstants.AGENT_FILE_NAMES.get("OTEL_arm64"));
            }
        } else {
            String singleFile = formFileName(addMonitorConfig);
            if (!singleFile.isEmpty()) {
                fileNames.add(singleFile);
            }
        }
        
        return fileNames;
    }

    /**
     * Picks the AGENT_FILE_NAMES key. A non-null Java version wins whatever the agent type, so
     * java with version 11 gives JAVA_11. Otherwise OTEL uses OTEL_<operating system>, and other
     * types use the upper-cased type. An absent key returns null.
     */
    public static String formFileName(APMInsightAddMonitorDTO addMonitorConfig) {
        String fileName = "";
        String agentType = addMonitorConfig.getAgentType();
        
        if (agentType == null) {
            return fileName;
        }
        
        if (addMonitorConfig.getJava_version() != null) {
            fileName = APMInsightAPMConstants.AGENT_FILE_NAMES.
                get(agentType.toUpperCase() + "_" + addMonitorConfig.getJava_version());
        } else if ("otel".equalsIgnoreCase(agentType)) {
            fileName = APMInsightAPMConstants.AGENT_FILE_NAMES.
                get(agentType.toUpperCase() + "_" + addMonitorConfig.getOperatingSystem());
        } else {
            fileName = APMInsightAPMConstants.AGENT_FILE_NAMES.
                get(agentType.toUpperCase());
        }
        
        return fileName;
    }    
    
    /**
     * Reverse lookup: for each operating-system key in the OTEL link map, the file name registered
     * under OTEL_<key> is compared with fileName. Returns an empty string for non-OTEL types or
     * when nothing matches, and the caller then skips that file.
     */
    private static String getDownloadLinkForFile(String agentType, String fileName) {
        if (!"otel".equalsIgnoreCase(agentType)) {
            return "";
        }
        
        for (Map.Entry<String, String> entry : APMInsightAPMConstants.OTEL_AGENT_DOWNLOAD_LINKS.entrySet()) {
            if (fileName.equals(APMInsightAPMConstants.AGENT_FILE_NAMES.get("OTEL_" + entry.getKey()))) {
                return entry.getValue();
            }
        }
        
        return "";
    }    

    /**
     * Draws on the same sources as getMeDownloadAgentUrl, but compares agent types ignoring case,
     * and an unrecognised type returns an empty string instead of the MSI link.
     */
    public static String getAgentDownloadLink(APMInsightAddMonitorDTO addMonitorConfig) {
        String buildLink = "";
        String agentType = addMonitorConfig.getAgentType();
        if (agentType == null) {
            return buildLink;
        }
        
        if (agentType.equalsIgnoreCase("JAVA")) {
            buildLink = APMInsightAPMConstants.JAVA_AGENT_DOWNLOAD_LINKS.get(addMonitorConfig.getJava_version());
        } else if (agentType.equalsIgnoreCase("DOTNET")) {
            buildLink = "https://www.vendor.example/products/applications_manager/54974026/apminsight-dotnetagent.msi";
        } else if (agentType.equalsIgnoreCase("OTEL")) {
            buildLink = APMInsightAPMConstants.OTEL_AGENT_DOWNLOAD_LINKS.get(addMonitorConfig.getOperatingSystem());
        }
        
        return buildLink;
    }

    /**
     * Returns "true" or "false" for each entry of the agent's complete file list, in list order,
     * telling whether that file exists in the agent type's resources folder. The list is looked up
     * with the upper-cased type.
     */
    public static String[] getFileStatus(String agentType) {

        File agentFolder = new File(new StringBuilder(APMInsightAPMConstants.APMINSIGHT_RESOURCES_AGENT_FOLDER)
                .append(agentType)
                .append(APMInsightAPMConstants.FS)
                .toString());
        APMInsightLogger.getLogger()
                .info("APMInsightAddMonitorUtil::getFileStatus Check file status for " + agentType);
        String[] fileList = APMInsightAPMConstants.AGENT_COMPLETE_FILE_LIST.get(agentType.toUpperCase());
        String[] fileStatus = new String[fileList.length];

        for (int i = 0; i < fileList.length; i++) {
            File agentFile = new File(new StringBuilder(agentFolder.getAbsolutePath())
                    .append(APMInsightAPMConstants.FS)
                    .append(fileList[i])
                    .toString());
            fileStatus[i] = String.valueOf(agentFile.exists());
        }
        return fileStatus;
    }
}
