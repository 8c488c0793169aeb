/*
 * Caches GenAI state in static volatile fields: whether any integration exists, the default
 * model's product id, vendor key and name, and the set of custom prompt keys. The static
 * initializer fills all three from GenAIDao once, on class load, and the refresh methods reload
 * them later. A refresh that throws is logged and leaves the previous cached values unchanged.
 */
package com.me.apm.genai.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.genai.dao.GenAIDao;

import java.util.HashSet;
import java.util.Set;

public class GenAICacheHandler {
    private static volatile boolean isGenAIIntegrated = false;
    private static volatile long defaultModelProductId = -1L;
    private static volatile String defaultModelVendorKey = null;
    private static volatile String defaultModelName = null;
    /**
     * GenAIUtil.isCustomPromptAvailable checks this set for keys shaped as
     * productId#modelName#moduleName#promptType.
     */
    private static volatile Set<String> customPrompts = new HashSet<>();

    static {
        // The order sets the integration flag first, then the default model, then the prompt keys.
        refreshIsGenAIIntegrated();
        refreshDefaultModelInfo();
        reloadPromptConfig();
    }

    public static boolean isGenAIIntegrated() {
        return isGenAIIntegrated;
    }

    public static void setGenAIIntegrated(boolean integrated) {
        GenAICacheHandler.isGenAIIntegrated = integrated;
    }

    public static void refreshIsGenAIIntegrated() {
        try {
            // If the DAO throws, the flag keeps its last value, which is false before the first
            // success.
            GenAICacheHandler.isGenAIIntegrated = GenAIDao.isAnyGenAIIntegrationExists();
        } catch (Exception e) {
            AMLog.logGenAI("GenAICacheHandler :: refreshIsGenAIIntegrated() :: Error refreshing GenAI integration cache :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void setDefaultModelInfo(long productId, String vendorKey, String modelName) {
        GenAICacheHandler.defaultModelProductId = productId;
        GenAICacheHandler.defaultModelVendorKey = vendorKey;
        GenAICacheHandler.defaultModelName = modelName;
    }

    public static long getDefaultModelProductId() {
        return defaultModelProductId;
    }

    public static String getDefaultModelVendorKey() {
        // Returns an empty string instead of null when nothing valid is cached, for example after
        // clearDefaultModelInfo.
        return SecurityUtil.isValid(defaultModelVendorKey) ? defaultModelVendorKey : "";
    }

    public static String getDefaultModelName() {
        return SecurityUtil.isValid(defaultModelName) ? defaultModelName : "";
    }

    public static void clearDefaultModelInfo() {
        // -1 matches the field's initial value, so "no default model" looks the same before and
        // after a clear.
        setDefaultModelInfo(-1L, null, null);
    }

    public static void refreshDefaultModelInfo() {
        try {
            String[] defaultModelInfo = GenAIDao.getDefaultModelDetails();

            if (SecurityUtil.isValid(defaultModelInfo)) {
                // The array is read as id text, vendor key, model name; for example {"5", key,
                // name} caches product id 5.
                setDefaultModelInfo(AMSecurityUtil.parseLong(defaultModelInfo[0]), defaultModelInfo[1], defaultModelInfo[2]);
            } else {
                clearDefaultModelInfo();
            }
        } catch (Exception e) {
            AMLog.logGenAI("GenAICacheHandler :: refreshDefaultModelInfo() :: Error refreshing default model cache :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static Set<String> getCustomPrompts() {
        return customPrompts;
    }

    public static void setCustomPrompts(Set<String> promptsConfig) {
        // Swaps the whole set reference, so a caller still holding the old set keeps seeing the
        // old contents.
        customPrompts = promptsConfig;
    }

    public static boolean reloadPromptConfig() {
        boolean isSuccess = false;
        try {
            setCustomPrompts(GenAIDao.getAllCustomPromptConfig());
            // Reached only if the DAO call returned without throwing; on failure the old set stays
            // and false is returned.
            isSuccess = true;
        } catch (Exception e) {
            AMLog.logGenAI("GenAICacheHandler :: refreshPromptConfig() :: Error refreshing prompt config cache :: " + e.getMessage());
        }
        return isSuccess;
    }
}
