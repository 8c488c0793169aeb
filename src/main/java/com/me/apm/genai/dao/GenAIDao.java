package com.me.apm.genai.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.apm.genai.constants.GenAIConstants;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAIUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Database access of the GenAI framework: vendors (AM_GENAI_VENDOR_DETAILS, whose PRODUCT_ID is the
 * vendor's AM_INTEGRATEDPRODUCTS row), their models (AM_GENAI_MODELS) and prompts
 * (AM_GENAI_PROMPT_DETAILS, keyed by product, model, module and prompt type; product 0 with model
 * "default" holds the global default prompts).
 */
public class GenAIDao {

    /** Default prompts shipped as conf/genai/prompts/MODULE_NAME/PROMPT_TYPE.txt. */
    private static final String DEFAULT_PROMPTS_FOLDER = "prompts";

    /**
     * Inserts the global default prompts found under conf/genai/prompts (one file a prompt, named
     * PROMPT_TYPE.txt inside a folder named after the module). Prompts already stored are kept.
     */
    public static void insertDefaultPrompts() throws Exception {
        File promptsDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.GENAI_FOLDER, DEFAULT_PROMPTS_FOLDER);
        File[] moduleDirs = promptsDir.listFiles(File::isDirectory);
        // listFiles gives null when the folder is missing or unreadable, which is treated as
        // nothing to insert.
        if (moduleDirs == null) {
            AMLog.logGenAI("GenAIDao :: insertDefaultPrompts() :: No default prompts folder at " + promptsDir.getAbsolutePath());
            return;
        }
        int inserted = 0;
        for (File moduleDir : moduleDirs) {
            File[] promptFiles = moduleDir.listFiles((dir, name) -> name.endsWith(".txt"));
            // An unreadable module folder is skipped; the other modules still load.
            if (promptFiles == null) {
                continue;
            }
            for (File promptFile : promptFiles) {
                // Strips ".txt". For example, "summary.txt" inside folder "alarms" is module
                // "alarms", prompt type "summary".
                String promptType = promptFile.getName().substring(0, promptFile.getName().length() - ".txt".length());
                // Looking the prompt up first lets this run at every start. A stored prompt,
                // whatever its text now, is never replaced by the file.
                if (getPrompt(GenAIConstants.GLOBAL_DEFAULT_ID, GenAIConstants.GLOBAL_DEFAULT_MODEL, moduleDir.getName(), promptType) != null) {
                    continue;
                }
                // Read as UTF-8, whatever the platform's default charset.
                String prompt = new String(Files.readAllBytes(promptFile.toPath()), StandardCharsets.UTF_8);
                insertPrompt(GenAIConstants.GLOBAL_DEFAULT_ID, GenAIConstants.GLOBAL_DEFAULT_MODEL, moduleDir.getName(), promptType, prompt);
                inserted++;
            }
        }
        AMLog.logGenAIInfo("GenAIDao :: insertDefaultPrompts() :: Inserted " + inserted + " default prompt(s)");
    }

    /**
     * No duplicate check here; insertDefaultPrompts looks the prompt up before calling.
     */
    private static void insertPrompt(long productId, String modelName, String moduleName, String promptType, String prompt) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_GENAI_PROMPT_DETAILS (PRODUCT_ID, MODEL_NAME, MODULE_NAME, PROMPT_TYPE, PROMPT) VALUES (?, ?, ?, ?, ?)");
            ps.setLong(1, productId);
            ps.setString(2, modelName);
            ps.setString(3, moduleName);
            ps.setString(4, promptType);
            ps.setString(5, prompt);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Stores the vendor's details; the API key stays in the vendor's AM_INTEGRATEDPRODUCTS row.
     */
    public static void insertVendorDetails(GenAIVendor vendor) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_GENAI_VENDOR_DETAILS (PRODUCT_ID, VENDOR_KEY, ORGANIZATION_NAME, ORGANIZATION_ID, BASE_URL, CONSENT_STATUS) VALUES (?, ?, ?, ?, ?, ?)");
            ps.setLong(1, vendor.getProductId());
            ps.setString(2, vendor.getVendorKey());
            ps.setString(3, vendor.getOrganizationName());
            ps.setString(4, vendor.getOrganizationId());
            ps.setString(5, vendor.getBaseUrl());
            // Consent is stored as 1 or 0. The API key is not written here.
            ps.setInt(6, vendor.isConsentStatus() ? 1 : 0);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Adds the vendor's models that are not stored yet and marks defaultModel as its default.
     */
    public static void insertModels(long productId, List<String> modelNames, String defaultModel) throws Exception {
        PreparedStatement exists = null;
        PreparedStatement insert = null;
        PreparedStatement setDefault = null;
        try {
            exists = AMConnectionPool.getPreparedStatement("SELECT 1 FROM AM_GENAI_MODELS WHERE PRODUCT_ID = ? AND MODEL_NAME = ?");
            insert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_GENAI_MODELS (PRODUCT_ID, MODEL_NAME, IS_DEFAULT) VALUES (?, ?, ?)");
            // Both statements are reused for every name; their parameters are set again each pass.
            for (String modelName : modelNames) {
                exists.setLong(1, productId);
                exists.setString(2, modelName);
                try (ResultSet rs = AMConnectionPool.executeQuery(exists)) {
                    // A model already stored for the product is skipped, so a rerun inserts
                    // nothing twice.
                    if (rs.next()) {
                        continue;
                    }
                }
                insert.setLong(1, productId);
                insert.setString(2, modelName);
                // New models start as non-default; the single update below picks the default.
                insert.setBoolean(3, false);
                AMConnectionPool.executeUpdateStmt(insert);
            }
            // Sets IS_DEFAULT true on the row named defaultModel and false on every other row of
            // the product, including models stored earlier. When defaultModel is not among them,
            // no model of the product is default.
            setDefault = AMConnectionPool.getPreparedStatement("UPDATE AM_GENAI_MODELS SET IS_DEFAULT = (MODEL_NAME = ?) WHERE PRODUCT_ID = ?");
            setDefault.setString(1, defaultModel);
            setDefault.setLong(2, productId);
            AMConnectionPool.executeUpdateStmt(setDefault);
        } finally {
            AMConnectionPool.closePreparedStatement(exists);
            AMConnectionPool.closePreparedStatement(insert);
            AMConnectionPool.closePreparedStatement(setDefault);
        }
    }

    /**
     * The vendor's columns as GenAIUtil.setConfigInVendorModel reads them: its details, the API
     * key of its AM_INTEGRATEDPRODUCTS row, its default model and its model names joined by ", ".
     */
    private static String vendorQuery(String condition) {
        // The LEFT JOIN keeps a vendor without an AM_INTEGRATEDPRODUCTS row, with APIKEY null. MIN
        // makes DEFAULT_MODEL a single value even if several rows are marked default. STRING_AGG
        // gives null for a vendor with no models, and its names come in no set order. condition is
        // appended as SQL text.
        return "SELECT V.PRODUCT_ID, V.VENDOR_KEY, V.ORGANIZATION_NAME, V.ORGANIZATION_ID, V.BASE_URL, V.CONSENT_STATUS, "
                + DBQueryUtil.decodeToString("IP.APIKEY") + " AS APIKEY, "
                + "(SELECT MIN(D.MODEL_NAME) FROM AM_GENAI_MODELS D WHERE D.PRODUCT_ID = V.PRODUCT_ID AND D.IS_DEFAULT = TRUE) AS DEFAULT_MODEL, "
                + "(SELECT STRING_AGG(M.MODEL_NAME, ', ') FROM AM_GENAI_MODELS M WHERE M.PRODUCT_ID = V.PRODUCT_ID) AS MODEL_NAMES "
                + "FROM AM_GENAI_VENDOR_DETAILS V LEFT JOIN AM_INTEGRATEDPRODUCTS IP ON IP.ID = V.PRODUCT_ID " + condition;
    }

    /** The vendor with its credentials and models, or null when there is no such vendor. */
    public static GenAIVendor getVendorDetails(long productId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(vendorQuery("WHERE V.PRODUCT_ID = ?"));
            ps.setLong(1, productId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? GenAIUtil.setConfigInVendorModel(rs, true) : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The vendor integrated first (lowest product id), or null when there is none. */
    public static GenAIVendor getFirstVendorDetailsByAscOrder() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Only the first row is read; the ORDER BY makes it the lowest PRODUCT_ID.
            ps = AMConnectionPool.getPreparedStatement(vendorQuery("ORDER BY V.PRODUCT_ID"));
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? GenAIUtil.setConfigInVendorModel(rs, true) : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The vendor key of the integration, or null for none (e.g. an agent with no integration). */
    public static String getVendorKey(Long productId) throws Exception {
        // A null id returns null without a query.
        if (productId == null) {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT VENDOR_KEY FROM AM_GENAI_VENDOR_DETAILS WHERE PRODUCT_ID = ?");
            ps.setLong(1, productId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getString("VENDOR_KEY") : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The organization name, or null when the vendor is not stored or the column is empty.
     */
    public static String getOrganizationName(long productId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ORGANIZATION_NAME FROM AM_GENAI_VENDOR_DETAILS WHERE PRODUCT_ID = ?");
            ps.setLong(1, productId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getString("ORGANIZATION_NAME") : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The stored prompt of the product, model, module and prompt type, or null when there is none.
     */
    public static String getPrompt(long productId, String modelName, String moduleName, String promptType) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT PROMPT FROM AM_GENAI_PROMPT_DETAILS WHERE PRODUCT_ID = ? AND MODEL_NAME = ? AND MODULE_NAME = ? AND PROMPT_TYPE = ?");
            ps.setLong(1, productId);
            ps.setString(2, modelName);
            ps.setString(3, moduleName);
            ps.setString(4, promptType);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getString("PROMPT") : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Keys (product#model#module#promptType) of every prompt other than the global defaults, the
     * form GenAIUtil.isCustomPromptAvailable looks up.
     */
    public static Set<String> getAllCustomPromptConfig() throws Exception {
        Set<String> prompts = new HashSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Leaves out only rows that have both the global default product and the global
            // default model. A row with either column null is left out too, since the condition is
            // then unknown.
            ps = AMConnectionPool.getPreparedStatement("SELECT PRODUCT_ID, MODEL_NAME, MODULE_NAME, PROMPT_TYPE FROM AM_GENAI_PROMPT_DETAILS WHERE NOT (PRODUCT_ID = ? AND MODEL_NAME = ?)");
            ps.setLong(1, GenAIConstants.GLOBAL_DEFAULT_ID);
            ps.setString(2, GenAIConstants.GLOBAL_DEFAULT_MODEL);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // The key joins the four columns with "#". For example, product 5, model m1,
                // module M, type T gives "5#m1#M#T".
                prompts.add(rs.getLong("PRODUCT_ID") + "#" + rs.getString("MODEL_NAME") + "#" + rs.getString("MODULE_NAME") + "#" + rs.getString("PROMPT_TYPE"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return prompts;
    }

    /**
     * Sets every GenAI module's current-month usage counter in ME Tracker back to 0; the month
     * marker itself is left to the caller.
     */
    public static void resetMonthlyModuleCounters() throws Exception {
        PreparedStatement ps = null;
        try {
            // NAME <> ? keeps the current-month marker row from being zeroed even when its name
            // matches the pattern.
            ps = AMConnectionPool.getPreparedStatement("UPDATE METRACKDETAILS SET VALUE = ? WHERE MODULE = ? AND NAME LIKE ? AND NAME <> ?");
            // VALUE is text, so the counter is written as "0".
            ps.setString(1, "0");
            ps.setString(2, GenAIConstants.METRACK_MODULE_NAME);
            // Matches every name of the module ending with the current-month suffix.
            ps.setString(3, "%" + GenAIConstants.METRACK_CURRMONTH_SUFFIX);
            ps.setString(4, GenAIConstants.METRACK_CURRENT_MONTH_KEY);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Puts the number of models of each integrated vendor as VENDORKEYMODELSCOUNT, e.g.
     * "OPENAIMODELSCOUNT".
     */
    public static void loadModelsCountForMETracker(Properties trackDetails) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // COUNT(M.MODEL_NAME) over the LEFT JOIN gives 0 for a vendor with no models, where
            // COUNT(*) would give 1. Grouping by VENDOR_KEY sums two integrations of the same
            // vendor into one key.
            ps = AMConnectionPool.getPreparedStatement("SELECT V.VENDOR_KEY, COUNT(M.MODEL_NAME) AS MODELSCOUNT FROM AM_GENAI_VENDOR_DETAILS V LEFT JOIN AM_GENAI_MODELS M ON M.PRODUCT_ID = V.PRODUCT_ID GROUP BY V.VENDOR_KEY");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // The vendor key is upper-cased: "openai" with suffix "MODELSCOUNT" gives
                // "OPENAIMODELSCOUNT".
                trackDetails.put(rs.getString("VENDOR_KEY").toUpperCase() + GenAIConstants.METRACK_MODELS_COUNT_SUFFIX, String.valueOf(rs.getLong("MODELSCOUNT")));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * True when at least one vendor is stored.
     */
    public static boolean isAnyGenAIIntegrationExists() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT COUNT(*) FROM AM_GENAI_VENDOR_DETAILS");
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() && rs.getLong(1) > 0;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * {product id, vendor key, model name} of the default model (of the vendor with the lowest
     * product id when several have one), or null when no model is marked default.
     */
    public static String[] getDefaultModelDetails() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The join drops default models whose vendor row is gone. Only the first row by
            // PRODUCT_ID is read.
            ps = AMConnectionPool.getPreparedStatement("SELECT M.PRODUCT_ID, V.VENDOR_KEY, M.MODEL_NAME FROM AM_GENAI_MODELS M JOIN AM_GENAI_VENDOR_DETAILS V ON V.PRODUCT_ID = M.PRODUCT_ID WHERE M.IS_DEFAULT = ? ORDER BY M.PRODUCT_ID");
            ps.setBoolean(1, true);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // The product id is returned as text in the first slot.
                return new String[]{String.valueOf(rs.getLong("PRODUCT_ID")), rs.getString("VENDOR_KEY"), rs.getString("MODEL_NAME")};
            }
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
