package com.me.apm.genai.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.genai.bridge.PlatformAIBridge;
import com.me.apm.genai.constants.GenAIConstants;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.genai.model.GenAIResponse;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class GenAIUtil {
    /**
     * Builds the product name for a GenAI vendor based on its vendor key.
     *
     * @param vendorKey The vendor key.
     * @return The built product name.
     */
    public static String buildGenAIProductName(String vendorKey) {
        // Throws NullPointerException on a null key; for example "openai" gives "GENAI_OPENAI".
        return "GENAI_" + vendorKey.toUpperCase();
    }

    /**
     * Retrieves the build server ID based on the environment.
     *
     * @return Build server ID (0 if admin server, otherwise managed server index).
     */
    public static long getBuildServerId() {
        if (EnterpriseUtil.isAdminServer()) {
            return 0;
        } else {
            return EnterpriseUtil.getManagedServerIndex();
        }
    }

    /**
     * Create and set vendor configuration from result set
     *
     * @param rs             ResultSet containing GenAI details
     * @param withConsentKey Whether to include credential and consent fields
     * @return GenAIVendor object, or null on error
     */
    public static GenAIVendor setConfigInVendorModel(ResultSet rs, boolean withConsentKey) {
        GenAIVendor genAIVendor = null;
        try {
            genAIVendor = new GenAIVendor();
            genAIVendor.setProductId(rs.getLong("PRODUCT_ID"));
            genAIVendor.setVendorKey(rs.getString("VENDOR_KEY"));
            genAIVendor.setOrganizationName(rs.getString("ORGANIZATION_NAME"));
            if (withConsentKey) {
                genAIVendor.setApiKey(rs.getString("APIKEY"));
                genAIVendor.setOrganizationId(rs.getString("ORGANIZATION_ID"));
                genAIVendor.setBaseUrl(rs.getString("BASE_URL"));
                genAIVendor.setConsentStatus(rs.getInt("CONSENT_STATUS") == 1);
            }
            genAIVendor.setDefaultModel(rs.getString("DEFAULT_MODEL"));

            // The column holds names joined by ", "; for example "a, b" becomes ["a", "b"], and an
            // empty value leaves the models unset.
            String modelNames = rs.getString("MODEL_NAMES");
            if (SecurityUtil.isValid(modelNames)) {
                genAIVendor.setModels(List.of(modelNames.split(", ")));
            }
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: setConfigInVendorModel() :: Error setting vendor config from ResultSet :: " + e.getMessage());
            e.printStackTrace();
            // Any column read failure returns null rather than a partly filled vendor.
            genAIVendor = null;
        }
        return genAIVendor;
    }

    /**
     * Adds an audit entry for deletion of GenAI
     */
    public static void auditGenAIDelete(long productId, String vendorKey, String organizationName) {
        try {
            String opCode = "am.auditlog.operation.genai.deletion";
            new AuditUtil().addChangestoAudit(290, productId, opCode, new String[]{StringUtils.capitalize(vendorKey), vendorKey, organizationName}, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logGenAI("GenAIUtil :: auditGenAIDelete() :: Error logging audit :: " + e.getMessage());
        }
    }

    /**
     * Adds an audit entry for addition/update of GenAI model details
     *
     * @param genAIModel Model details from input request
     * @param opCode     Operation code for the audit log
     */
    public static void auditGenAIAddOrUpdate(GenAIVendor genAIModel, String opCode) {
        try {
            String[] arg = new String[5];
            arg[0] = StringUtils.capitalize(genAIModel.getVendorKey());
            arg[1] = genAIModel.getVendorKey();
            arg[2] = genAIModel.getOrganizationName();
            // The count is written as text, with 0 when no models are set; "-" stands in for a
            // missing default model.
            arg[3] = String.valueOf(SecurityUtil.isValid(genAIModel.getModels()) ? genAIModel.getModels().size() : 0);
            arg[4] = SecurityUtil.isValid(genAIModel.getDefaultModel()) ? genAIModel.getDefaultModel() : "-";

            new AuditUtil().addChangestoAudit(290, genAIModel.getProductId(), opCode, arg, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logGenAI("GenAIUtil :: auditGenAIAddOrUpdate() :: Error logging audit :: " + e.getMessage());
        }
    }

    public static void auditDefaultModelChange(GenAIVendor genAIModel) {
        try {
            String opCode = "am.auditlog.operation.genai.defaultmodel";

            new AuditUtil().addChangestoAudit(290, genAIModel.getProductId(), opCode, new String[]{genAIModel.getVendorKey(), GenAIDao.getOrganizationName(genAIModel.getProductId()), genAIModel.getDefaultModel()}, System.currentTimeMillis());
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: auditDefaultModelChange() :: Error logging audit :: " + e.getMessage());
        }
    }

    /**
     * Initializes the unified AIClientConnector
     */
    public static void initAIClientConnector() {
        try {
            String rootConfig = String.valueOf(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.GENAI_FOLDER, StringUtils.EMPTY));
            HashMap<String, String> proxyConfig = getProxyConfig();
            // Without a usable proxy map the connector starts with no proxy.
            if (SecurityUtil.isValid(proxyConfig)) {
                PlatformAIBridge.initialize(rootConfig, proxyConfig);
            } else {
                PlatformAIBridge.initialize(rootConfig);
            }
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: initAIClientConnector() :: Error initializing AI client :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the proxy configuration map to pass into AIClientConnector,
     * or returns null if proxy is not enabled or not configured.
     * <p>
     * Keys: http.proxy.domain, http.proxy.port,
     * and optionally http.proxy.username / http.proxy.password.
     *
     * @return proxy map or null if proxy is not configured
     */
    public static HashMap<String, String> getProxyConfig() {
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
                return null;
            }
            Properties proxyProps = ProxyUtil.getProxyProps(true);
            String host = SecurityUtil.isValid(proxyProps) ? proxyProps.getProperty("host") : null;
            String port = SecurityUtil.isValid(proxyProps) ? proxyProps.getProperty("port") : null;

            if (!SecurityUtil.isValid(host) || !SecurityUtil.isValid(port)) {
                AMLog.logGenAI("GenAIUtil :: getProxyConfig() :: useproxy=true but proxy host/port missing; proceeding without proxy");
                return null;
            }

            HashMap<String, String> proxyConfig = new HashMap<>();
            proxyConfig.put("http.proxy.domain", host);
            proxyConfig.put("http.proxy.port", port);

            String username = proxyProps.getProperty("username");
            String password = proxyProps.getProperty("password");
            // Credentials are added only as a pair, so a username without a password sends
            // neither.
            if (SecurityUtil.isValid(username) && SecurityUtil.isValid(password)) {
                proxyConfig.put("http.proxy.username", username);
                proxyConfig.put("http.proxy.password", password);
            }
            return proxyConfig;
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: getProxyConfig() :: " + e.getMessage());
            return null;
        }
    }

    /**
     * Synchronized because it clears and rebuilds the shared connector configuration before each
     * call, so concurrent callers cannot see a half-reset state.
     */
    public static synchronized HashMap<String, Object> callPlatformAIGetRequest(String vendorConstant, String resource, String baseUrl, Object auth) throws Exception {
        PlatformAIBridge.clearRootConfigurations();
        GenAIUtil.initAIClientConnector();
        return PlatformAIBridge.getRequest(vendorConstant, resource, baseUrl, auth);
    }

    public static boolean isCustomPromptAvailable(long productId, String modelName, String moduleName, String promptType) {
        // Key layout must match the entries loaded into GenAICacheHandler, for example
        // "5#modelA#ALARM_SUMMARY#summary".
        String promptKey = productId + "#" + modelName + "#" + moduleName + "#" + promptType;
        return GenAICacheHandler.getCustomPrompts().contains(promptKey);
    }

    /**
     * Gets the prompt, preferring a custom prompt for the product and model, then for the model
     * at global level, then the product's default, and finally the global default prompt.
     *
     * @param productId  the product ID of the GenAI vendor
     * @param modelName  the model name
     * @param moduleName the module name
     * @param promptType the prompt type
     * @return the prompt as a string
     */
    public static String getPrompt(long productId, String modelName, String moduleName, String promptType) {
        // Lookup order is product plus model, then global (0) plus model, then product default;
        // the global default is used last with no cache check.
        long[] modelIds = {productId, 0, productId};
        String[] modelNames = {modelName, modelName, "default"};

        try {
            for (int index = 0; index < modelIds.length; index++) {
                if (GenAIUtil.isCustomPromptAvailable(modelIds[index], modelNames[index], moduleName, promptType)) {
                    return GenAIDao.getPrompt(modelIds[index], modelNames[index], moduleName, promptType);
                }
            }
            return GenAIDao.getPrompt(0, "default", moduleName, promptType);

        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: getPrompt() :: Error fetching prompt for productId=" + productId + " modelName=" + modelName + " promptType=" + promptType + " :: " + e.getMessage());
            e.printStackTrace();
            // Returns null on any failure, so callers must handle a missing prompt.
            return null;
        }
    }

    /**
     * Reads the api.base.url from a vendor properties file in the GenAI secure folder.
     * Returns null if the filename is empty, the file is missing or the base URL is absent.
     *
     * @param propsFile properties filename
     * @return trimmed base URL or null if not set
     */
    public static String getApiUrlFromProps(String propsFile) throws Exception {
        if (!SecurityUtil.isValid(propsFile)) {
            return null;
        }
        File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.GENAI_FOLDER, propsFile);
        if (!file.exists()) {
            AMLog.logGenAI("GenAIUtil :: getApiUrlFromProps() :: Properties file not found :: " + propsFile);
            return null;
        }
        Properties props = new Properties();
        try (FileReader reader = new FileReader(file)) {
            props.load(reader);
        }
        String baseUrl = props.getProperty("api.base.url");
        if (!SecurityUtil.isValid(baseUrl)) {
            return null;
        }
        return normalizeBaseUrl(baseUrl);
    }

    /**
     * Trims whitespace and a single trailing slash — e.g. "http://host:11434/" → "http://host:11434".
     *
     * @param raw the raw base URL as entered by the user
     * @return normalised base URL
     */
    public static String normalizeBaseUrl(String raw) {
        if (!SecurityUtil.isValid(raw)) {
            return raw;
        }
        String result = raw.trim();
        if (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Writes baseUrl into the local Ollama config file in the GenAI secure folder.
     * No-op if baseUrl is empty or the property is already up to date.
     *
     * @param baseUrl Ollama api.base.url (e.g. "http://host:11434")
     */
    public static synchronized void writeOllamaConf(String baseUrl) {
        if (!SecurityUtil.isValid(baseUrl)) {
            AMLog.logGenAI("GenAIUtil :: writeOllamaConf() :: Skipped — baseUrl is empty");
            return;
        }
        try {
            File conf = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.GENAI_FOLDER, GenAIConstants.VENDOR_PROPERTIES.get("ollama"));
            if (!conf.exists()) {
                AMLog.logGenAI("GenAIUtil :: writeOllamaConf() :: Config file not found at " + conf.getAbsolutePath());
                return;
            }
            // Line breaks are removed so the value cannot add extra lines to the properties file.
            String sanitizedBaseUrl = normalizeBaseUrl(baseUrl).replaceAll("[\\r\\n]", "");
            Properties props = new Properties();
            try (FileReader reader = new FileReader(conf)) {
                props.load(reader);
            }
            // Skips the write when the stored value matches after normalising, so the file is not
            // rewritten unchanged.
            if (sanitizedBaseUrl.equals(normalizeBaseUrl(props.getProperty("api.base.url")))) {
                return;
            }
            props.setProperty("api.base.url", sanitizedBaseUrl);
            try (FileWriter writer = new FileWriter(conf)) {
                props.store(writer, "Updated: Ollama SDK Config");
            }
            AMLog.logGenAIInfo("GenAIUtil :: writeOllamaConf() :: Updated base_url=" + sanitizedBaseUrl);
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: writeOllamaConf() :: Error :: " + e.getMessage());
        }
    }

    /**
     * Removes a single property key from a vendor's config file in the GenAI secure folder.
     * No-op if the vendor key is unknown or the property is already absent.
     *
     * @param vendor      vendor key (e.g. "ollama")
     * @param propertyKey property to remove from the vendor config file
     * @return true when the property was present and removed, false otherwise
     */
    public static synchronized boolean removeVendorProperty(String vendor, String propertyKey) throws Exception {
        String conf = GenAIConstants.VENDOR_PROPERTIES.get(vendor);
        if (!SecurityUtil.isValid(conf) || !SecurityUtil.isValid(propertyKey)) {
            AMLog.logGenAI("GenAIUtil :: removeVendorProperty() :: Skipped - unknown vendor " + vendor + " or empty key");
            return false;
        }
        File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.GENAI_FOLDER, conf);
        if (!file.exists()) {
            AMLog.logGenAI("GenAIUtil :: removeVendorProperty() :: Config file not found at " + file.getAbsolutePath());
            return false;
        }
        Properties props = new Properties();
        try (FileReader reader = new FileReader(file)) {
            props.load(reader);
        }
        // Returns false without rewriting the file when the key was absent.
        if (props.remove(propertyKey) == null) {
            return false;
        }
        try (FileWriter writer = new FileWriter(file)) {
            props.store(writer, "Updated: removed " + propertyKey);
        }
        AMLog.logGenAIInfo("GenAIUtil :: removeVendorProperty() :: Removed " + propertyKey + " from " + file.getName());
        return true;
    }

    public static String toMETrackKey(String module) {
        // For example "ALARM_SUMMARY" becomes "ALARMSUMMARY", which is the prefix of the tracker
        // keys.
        return module.replace("_", "");
    }

    /**
     * Missing or non-numeric stored values count as 0, so a bad entry restarts the count instead
     * of failing.
     */
    private static long parseCount(String val) {
        if (!SecurityUtil.isValid(val)) {
            return 0L;
        }
        try {
            return Long.parseLong(val.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Increments the total and current-month usage counters for the given module in ME Tracker.
     * Resets the monthly counter automatically on the first call of a new calendar month.
     * Keys are derived from the module name via {@link #toMETrackKey(String)}:
     *   {key}TOTAL, {key}CURRENTMONTH, GENAICURRENTMONTH (current month marker).
     *
     * @param module GenAI module key (e.g. "ALARM_SUMMARY", "MONITORINSIGHT")
     */
    public static synchronized void recordModuleUsage(String module) {
        try {
            String moduleKey = GenAIUtil.toMETrackKey(module);
            String totalKey = moduleKey + "TOTAL";
            String monthKey = moduleKey + "CURRENTMONTH";
            Map<String, String> trackDetails = TrackerUtil.getMetrackDetailsValues(Arrays.asList(totalKey, monthKey, "GENAICURRENTMONTH"), "GENAI");
            long totalCount = parseCount(trackDetails.get(totalKey));
            long currentMonthCount = parseCount(trackDetails.get(monthKey));
            String currentMonth = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
            // A changed or missing "yyyy-MM" marker resets all monthly counters before this
            // module's count is stored; for example going from "2024-05" to "2024-06" restarts the
            // month at 1.
            if (!currentMonth.equals(trackDetails.get("GENAICURRENTMONTH"))) {
                GenAIDao.resetMonthlyModuleCounters();
                TrackerUtil.insertOrUpdateMETrackDetails("GENAICURRENTMONTH", currentMonth, "GENAI");
                currentMonthCount = 0;
            }
            // Total and monthly counts are written separately, so a failure between the two writes
            // leaves them out of step.
            TrackerUtil.insertOrUpdateMETrackDetails(totalKey, String.valueOf(totalCount + 1), "GENAI");
            TrackerUtil.insertOrUpdateMETrackDetails(monthKey, String.valueOf(currentMonthCount + 1), "GENAI");
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: recordModuleUsage() :: Error recording usage for module " + module + " :: " + e.getMessage());
        }
    }

    /**
     * Reads usage counters for the given module from ME Tracker and populates the map.
     * The {key}CURRENTMONTH value is reset to "0" when the stored month marker
     * does not match the current calendar month (no automatic reset is triggered).
     *
     * @param trackDetails map to populate with {key}TOTAL and {key}CURRENTMONTH entries
     * @param module       GenAI module key (e.g. "ALARM_SUMMARY", "MONITORINSIGHT")
     */
    public static void loadModuleUsage(Properties trackDetails, String module) {
        try {
            String moduleKey = GenAIUtil.toMETrackKey(module);
            String totalKey = moduleKey + "TOTAL";
            String monthKey = moduleKey + "CURRENTMONTH";
            Map<String, String> metrackDetails = TrackerUtil.getMetrackDetailsValues(Arrays.asList(totalKey, monthKey, "GENAICURRENTMONTH"), "GENAI");
            trackDetails.put(totalKey, metrackDetails.getOrDefault(totalKey, "0"));
            String currentMonth = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
            // A stale month shows 0 here without resetting storage; the reset happens only in
            // recordModuleUsage.
            String monthValue = currentMonth.equals(metrackDetails.get("GENAICURRENTMONTH"))
                    ? metrackDetails.getOrDefault(monthKey, "0") : "0";
            trackDetails.put(monthKey, monthValue);
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: loadModuleUsage() :: Error loading usage for module " + module + " :: " + e.getMessage());
        }
    }

    public static void loadGenAITrackingDetails(Properties trackDetails) {
        try {
            GenAIDao.loadModelsCountForMETracker(trackDetails);
            trackDetails.put("DEFAULTMODEL", GenAICacheHandler.getDefaultModelName());
            GenAIUtil.loadModuleUsage(trackDetails, "ALARM_SUMMARY");
            GenAIUtil.loadModuleUsage(trackDetails, "MONITORINSIGHT");
        } catch (Exception e) {
            AMLog.logGenAI("GenAIUtil :: loadGenAITrackingDetails() :: Error loading GenAI tracking details :: " + e.getMessage());
        }
    }

    /**
     * Returns a pre-configured {@link GenAIResponse} for the specified module and prompt type used for demonstration purposes.
     * <p>
     * The method internally prefixes the provided module name with {@code "DEMO_"} and delegates the
     * actual response construction to {@link #getDemoResponse(String, String)}
     *
     * @param moduleName the module identifier (e.g., "ALARM_SUMMARY", "MONITORINSIGHT")
     * @param promptType the type of prompt or response requested
     * @return the corresponding {@link GenAIResponse} instance
     * @throws Exception if response generation fails or an error occurs during processing
     */
    public static GenAIResponse getDummyResponseForDemo(String moduleName, String promptType) throws Exception {
        moduleName = "DEMO_" + moduleName;
        return getDemoResponse(moduleName, promptType);
    }

    /**
     * Returns a pre-configured {@link GenAIResponse} for the specified module and prompt type.
     * <p>
     * The output is the global default prompt stored for the module and prompt type.
     *
     * @param moduleName the module identifier
     * @param promptType the type of prompt or response requested
     * @return the corresponding {@link GenAIResponse} instance
     * @throws Exception if response generation fails or an error occurs during processing
     */
    public static GenAIResponse getDemoResponse(String moduleName, String promptType) throws Exception {
        GenAIResponse aiAnalyzerResponse = new GenAIResponse();
        aiAnalyzerResponse.setStatus("success");
        aiAnalyzerResponse.setMessage("success");
        // The "default" prompt at product 0 is used as the response text, with escaped line breaks
        // turned into real newlines.
        String file_name = GenAIDao.getPrompt(0l, "default", moduleName, promptType);
        if (file_name != null) {
            String response_string = file_name.replace("\\r\\n", "\n");
            response_string = response_string.replace("\\n", "\n");
            aiAnalyzerResponse.setOutput(response_string);
        } else {
            aiAnalyzerResponse.setOutput(null);
        }
        // Token and time values are fixed, not measured.
        aiAnalyzerResponse.setTokensUsed(10000);
        aiAnalyzerResponse.setTimeTaken(2000);
        return aiAnalyzerResponse;
    }
}
