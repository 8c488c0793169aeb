/*
 * Defines named groups of numeric action type ids that are looked up by an API name. Each group
 * has an i18n display key, a read-only id list and an executable flag. The public constants are
 * built first, then the static block adds them to an insertion-ordered registry, and every lookup
 * and list reads from it. A lookup by API name is a direct map get. A lookup by numeric id scans
 * the registry in order and returns the first group whose list contains the id. The alarms view
 * list is the registry minus a fixed set of excluded API names.
 */
package com.me.apm.actions.api.v3.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionTypeCategory {

    /**
     * Serves as the registry key and is also the value the alarms exclusion set is matched
     * against, so renaming it changes both lookups.
     */
    private final String apiName;
    private final String displayNameI18nKey;
    /**
     * Wrapped as an unmodifiable view in the constructor, and the getter returns that same view,
     * so callers can read the ids but cannot add or remove any.
     */
    private final List<Integer> dbTypeIds;
    /**
     * Every category declared in this class passes true here.
     */
    private final boolean executable;

    /**
     * Insertion order is kept, so it decides the order of both returned lists and which category
     * getByDbTypeId finds first when an id appears in more than one category.
     */
    private static final Map<String, ActionTypeCategory> REGISTRY = new LinkedHashMap<>();

    /**
     * Holds API names rather than constants, so each entry has to be spelled exactly as the
     * matching apiName, hyphens included.
     */
    private static final Set<String> ALARMS_PAGE_EXCLUDED = new HashSet<>(
            Arrays.asList("mbean", "jre", "windows-service"));

    /**
     * Private, so the registry only ever holds the instances declared in this class.
     */
    private ActionTypeCategory(String apiName, String displayNameI18nKey, List<Integer> dbTypeIds, boolean executable) {
        this.apiName = apiName;
        this.displayNameI18nKey = displayNameI18nKey;
        this.dbTypeIds = Collections.unmodifiableList(dbTypeIds);
        this.executable = executable;
    }

    public static final ActionTypeCategory EMAIL = new ActionTypeCategory(
            "email", "am.webclient.viewaction.email", Arrays.asList(1), true);

    public static final ActionTypeCategory SMS = new ActionTypeCategory(
            "sms", "am.webclient.viewaction.sms", Arrays.asList(2, 5, 20), true);

    public static final ActionTypeCategory EXECUTE_PROGRAM = new ActionTypeCategory(
            "execute-program", "am.webclient.viewaction.program", Arrays.asList(3), true);

    public static final ActionTypeCategory TRAP = new ActionTypeCategory(
            "trap", "am.webclient.viewaction.trap", Arrays.asList(11, 12, 13), true);

    public static final ActionTypeCategory TICKET = new ActionTypeCategory(
            "ticket", "am.webclient.viewaction.ticket", Arrays.asList(6, 17, 18, 19, 28), true);

    public static final ActionTypeCategory MBEAN = new ActionTypeCategory(
            "mbean", "am.webclient.viewaction.mbean", Arrays.asList(4), true);

    public static final ActionTypeCategory JRE = new ActionTypeCategory(
            "jre", "am.webclient.viewaction.jre", Arrays.asList(7, 8, 9), true);

    public static final ActionTypeCategory CLOUD = new ActionTypeCategory(
            "cloud", "am.webclient.viewaction.cloud", Arrays.asList(14, 15, 16, 22, 23, 24, 26, 27), true);

    public static final ActionTypeCategory VM = new ActionTypeCategory(
            "vm", "am.webclient.viewaction.vm",
            Arrays.asList(101, 102, 103, 201, 202, 203, 801, 802, 803, 601, 602, 603, 701, 702, 703), true);

    public static final ActionTypeCategory WINDOWS_SERVICE = new ActionTypeCategory(
            "windows-service", "am.windowsservices.action.createnew", Arrays.asList(301, 302, 303), true);

    public static final ActionTypeCategory CONTAINER = new ActionTypeCategory(
            "container", "am.docker.container.actions.text", Arrays.asList(850, 851, 852), true);

    public static final ActionTypeCategory REST_API = new ActionTypeCategory(
            "restapi", "am.restapiaction.viewaction", Arrays.asList(501), true);

    public static final ActionTypeCategory SLACK = new ActionTypeCategory(
            "slack", "am.slackaction.viewaction", Arrays.asList(21), true);

    public static final ActionTypeCategory MSTEAMS = new ActionTypeCategory(
            "msteams", "am.msteamsaction.viewaction", Arrays.asList(36), true);

    public static final ActionTypeCategory ANSIBLE = new ActionTypeCategory(
            "ansible", "am.ansibleaction.viewaction", Arrays.asList(37), true);

    public static final ActionTypeCategory CUSTOM_INTEGRATION = new ActionTypeCategory(
            "custom-integration", "am.webclient.viewaction.customintegration", Arrays.asList(30, 31), true);

    public static final ActionTypeCategory SIEM = new ActionTypeCategory(
            "siem", "am.webclient.viewaction.siem", Arrays.asList(30), true);

    public static final ActionTypeCategory SPLUNK = new ActionTypeCategory(
            "splunk", "am.webclient.viewaction.splunk", Arrays.asList(31), true);

    static {
        // Static initializers run top to bottom, so this block has to stay below the constants it
        // registers; above them, register would receive null and throw a NullPointerException when
        // it reads category.apiName.
        register(EMAIL);
        register(SMS);
        register(EXECUTE_PROGRAM);
        register(TRAP);
        register(TICKET);
        register(MBEAN);
        register(JRE);
        register(CLOUD);
        register(VM);
        register(WINDOWS_SERVICE);
        register(CONTAINER);
        register(REST_API);
        register(SLACK);
        register(MSTEAMS);
        register(ANSIBLE);
        register(CUSTOM_INTEGRATION);
        register(SIEM);
        register(SPLUNK);
    }

    private static void register(ActionTypeCategory category) {
        REGISTRY.put(category.apiName, category);
    }

    public String getApiName() {
        return apiName;
    }

    public String getDisplayNameI18nKey() {
        return displayNameI18nKey;
    }

    public List<Integer> getDbTypeIds() {
        return dbTypeIds;
    }

    public boolean isExecutable() {
        return executable;
    }

    /**
     * Exact, case-sensitive match on the key; an unknown name, or null, returns null.
     */
    public static ActionTypeCategory getByApiName(String apiName) {
        return REGISTRY.get(apiName);
    }

    public static List<ActionTypeCategory> getAllCategories() {
        // Returns a fresh copy in registration order, so changes made by the caller do not reach
        // the registry.
        return new ArrayList<>(REGISTRY.values());
    }

    /**
     * Keeps registration order and drops the three excluded names, so 15 of the 18 categories come
     * back.
     */
    public static List<ActionTypeCategory> getAlarmsViewCategories() {
        List<ActionTypeCategory> result = new ArrayList<>();
        for (ActionTypeCategory category : REGISTRY.values()) {
            if (!ALARMS_PAGE_EXCLUDED.contains(category.apiName)) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * Linear scan in registration order that returns on the first match. For example, 30 yields
     * CUSTOM_INTEGRATION because that category is registered before SIEM, and 31 likewise yields
     * it ahead of SPLUNK. An id in no list, such as 10, returns null.
     */
    public static ActionTypeCategory getByDbTypeId(int dbTypeId) {
        for (ActionTypeCategory category : REGISTRY.values()) {
            if (category.dbTypeIds.contains(dbTypeId)) {
                return category;
            }
        }
        return null;
    }
}
