/*
 * Translates between APM-side codes and Site24x7-side names for categories, time periods and
 * severities, and builds dashboard label keys and display names. Every table is a static map
 * filled once by the static initializer, so all instances of the mapper read the same data, and
 * the private maps are only read after that. Forward maps are filled first and the reverse maps
 * are derived from them by loops, so a new pair only needs adding to the forward map. Lookups of
 * unknown keys return null, except the time lookup, which falls back to a fixed code.
 */
package com.me.apm.site24x7.api.constants;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.common.api.constants.TimePeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Mapping utility between APM and Site24x7 categories, time periods and severities.
 * 
 * APM Category Codes:
 * - SYS: Servers
 * - DBS: Databases
 * - TXN: Transactions
 * - EXC: Exceptions  
 * - KTXN: Key Transactions
 * - 4xx: 4xx Errors
 * - 5xx: 5xx Errors
 * - APM: APM Insight Instance
 * - QUE: Queries
 * 
 * Site24x7 Category Names:
 * - servers
 * - databases
 * - transactions
 * - exceptions
 * - key_transactions
 * - 4xxErrors
 * - 5xxErrors
 * - instances
 * - queries
 */
public class APMToSite24x7Mapper {
    
    private static final Map<String, String> APM_TO_SITE24X7_CATEGORY_MAPPING = new HashMap<>();
    /**
     * Holds the same pairs as the category map, except that KTXN maps to the dotted
     * key-transactions form; getSite24x7CategoryLabel uses this map to build label keys.
     */
    private static final Map<String, String> APM_TO_SITE24X7_CATEGORY_KEY_MAPPING = new HashMap<>();
    /**
     * Reverse of the category map, filled by the loop in initializeMappings; it is one-to-one
     * because the nine Site24x7 names are all distinct.
     */
    private static final Map<String, String> SITE24X7_TO_APM_CATEGORY_MAPPING = new HashMap<>();
    private static final Map<String, Integer> APM_TO_SITE24X7_TIME_MAPPING = new HashMap<>();
    /**
     * Reverse of the time map; the fourteen Site24x7 codes are all distinct, so each code reverses
     * to exactly one period code.
     */
    private static final Map<Integer, String> SITE24X7_TO_APM_TIME_MAPPING = new HashMap<>();

    private static final Map<Integer, Integer> APM_TO_SITE24X7_SEVERITY_MAPPING = new HashMap<>();
    /**
     * Covers severities 1, 4 and 5, while the numeric severity map covers only 1 and 5.
     */
    private static final Map<Integer, String> APM_TO_SITE24X7_SEVERITY_LABEL_MAPPING = new HashMap<>();
    private static final Map<String, String> APM_CATEGORY_DISPLAYNAME_MAPPING = new HashMap<>();

    /**
     * The three public collections are plain mutable HashMap and HashSet instances, so changes
     * made by any caller are seen by every other caller.
     */
    public static final Map<String, List<String>> SUPPORTED_MONITOR_TYPES = new HashMap<>();
    public static final Set<String> SUPPORTED_ERROR_TYPES = new HashSet<>();
    public static final Map<String, String> TYPE_TO_CATEGORY_MAPPING = new HashMap<>();
    static {
        // Runs once when the class is loaded, so every map is filled before any mapper method can
        // read it.
        initializeMappings();
    }
    
    private static void initializeMappings() {
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.SYS, MapperConstants.SERVERS);
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.DBS, MapperConstants.DATABASES);
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.TXN, MapperConstants.TRANSACTIONS);
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.APM, MapperConstants.INSTANCES);
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.QUE, MapperConstants.QUERIES);
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.KTXN, MapperConstants.KEY_TRANSACTIONS);
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.ERR_4XX, MapperConstants.ERR_4XX_ERRORS);
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.ERR_5XX, MapperConstants.ERR_5XX_ERRORS);
        APM_TO_SITE24X7_CATEGORY_MAPPING.put(MapperConstants.EXC, MapperConstants.EXCEPTIONS);

        // Both derived maps are copied from the finished forward map, so this loop must follow all
        // of the category puts above.
        for (Map.Entry<String, String> entry : APM_TO_SITE24X7_CATEGORY_MAPPING.entrySet()) {
            SITE24X7_TO_APM_CATEGORY_MAPPING.put(entry.getValue(), entry.getKey());
            APM_TO_SITE24X7_CATEGORY_KEY_MAPPING.put(entry.getKey(), entry.getValue());
        }
        // This override must come after the copy loop; placed before it, the loop would overwrite
        // KTXN with "key_transactions" again.
        APM_TO_SITE24X7_CATEGORY_KEY_MAPPING.put(MapperConstants.KTXN, MapperConstants.KEY_TRANSACTIONS_KEY);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_5_MINUTES.getCode(), 28);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_10_MINUTES.getCode(), 29);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_15_MINUTES.getCode(), 23);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_30_MINUTES.getCode(), 24);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_1_HOUR.getCode(), 0);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_3_HOURS.getCode(), 16);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_6_HOURS.getCode(), 17);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_12_HOURS.getCode(), 18);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_24_HOURS.getCode(), 1);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.TODAY.getCode(), 3);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.YESTERDAY.getCode(), 4);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_7_DAYS.getCode(), 2);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.LAST_WEEK.getCode(), 12);
        APM_TO_SITE24X7_TIME_MAPPING.put(TimePeriod.THIS_WEEK.getCode(), 11);

        // If two periods ever shared one Site24x7 code, the reverse entry kept would depend on
        // HashMap iteration order.
        for (Map.Entry<String, Integer> entry : APM_TO_SITE24X7_TIME_MAPPING.entrySet()) {
            SITE24X7_TO_APM_TIME_MAPPING.put(entry.getValue(), entry.getKey());
        }

        // Only severities 1 and 5 have a numeric mapping, so getSite24x7Severity(4) or any other
        // value returns null.
        APM_TO_SITE24X7_SEVERITY_MAPPING.put(1, 0);
        APM_TO_SITE24X7_SEVERITY_MAPPING.put(5, 1);

        APM_TO_SITE24X7_SEVERITY_LABEL_MAPPING.put(1,"critical");
        APM_TO_SITE24X7_SEVERITY_LABEL_MAPPING.put(4, "warning");
        APM_TO_SITE24X7_SEVERITY_LABEL_MAPPING.put(5, "clear");

        // FormatUtil.getString is called once here at class load, so each display name is fixed
        // for the life of the class. SYS and DBS get no entry, so getAPMCategoryDisplayName
        // returns null for them.
        APM_CATEGORY_DISPLAYNAME_MAPPING.put(MapperConstants.TXN, FormatUtil.getString("am.mssql.replication.agent.trans.tooltip.text"));
        APM_CATEGORY_DISPLAYNAME_MAPPING.put(MapperConstants.APM,FormatUtil.getString("APM Insight Instance"));
        APM_CATEGORY_DISPLAYNAME_MAPPING.put(MapperConstants.QUE,FormatUtil.getString("am.querymonitor.heading.text"));
        APM_CATEGORY_DISPLAYNAME_MAPPING.put(MapperConstants.KTXN,FormatUtil.getString("apminsight.txn.keytxns"));
        APM_CATEGORY_DISPLAYNAME_MAPPING.put(MapperConstants.ERR_4XX, FormatUtil.getString("apminsight.txn.4xxtxns"));
        APM_CATEGORY_DISPLAYNAME_MAPPING.put(MapperConstants.ERR_5XX, FormatUtil.getString("apminsight.txn.5xxtxns"));
        APM_CATEGORY_DISPLAYNAME_MAPPING.put(MapperConstants.EXC, FormatUtil.getString("am.webclient.dotnet.exception"));
        // Copying into ArrayList gives growable lists, unlike the fixed-size lists that
        // Arrays.asList returns.
        SUPPORTED_MONITOR_TYPES.put(MapperConstants.APM, new ArrayList<>(Arrays.asList("APM-Insight-Instance", "APM-Insight-Application")));
        SUPPORTED_MONITOR_TYPES.put(MapperConstants.QUE, new ArrayList<>(Arrays.asList("QueryMonitor")));
        SUPPORTED_ERROR_TYPES.add(MapperConstants.ERR_4XX);SUPPORTED_ERROR_TYPES.add(MapperConstants.ERR_5XX);SUPPORTED_ERROR_TYPES.add(MapperConstants.EXC);
        // Only APM-Insight-Instance maps back to a category. APM-Insight-Application is listed as
        // a supported type but gets null here.
        TYPE_TO_CATEGORY_MAPPING.put("APM-Insight-Instance", MapperConstants.APM);
        TYPE_TO_CATEGORY_MAPPING.put("QueryMonitor", MapperConstants.QUE);
    }

    public String getAPMCategoryDisplayName(String apmCategory){
        return APM_CATEGORY_DISPLAYNAME_MAPPING.get(apmCategory);
    }

    public String getSite24x7Category(String apmCategory) {
        return APM_TO_SITE24X7_CATEGORY_MAPPING.get(apmCategory);
    }

    public String getSite24x7CategoryKey(String apmCategory) {
        return APM_TO_SITE24X7_CATEGORY_KEY_MAPPING.get(apmCategory);
    }

    /**
     * Joins the category key and the severity label, and Java string concatenation turns a missing
     * part into "null". For example, ("KTXN", 1) gives "dashboard.key.transactions.critical",
     * ("SYS", 4) gives "dashboard.servers.warning" and ("SYS", 2) gives "dashboard.servers.null".
     */
    public String getSite24x7CategoryLabel(String apmCategory, int apmSeverity){
        String severityLabel = APM_TO_SITE24X7_SEVERITY_LABEL_MAPPING.get(apmSeverity);
        String categoryLabel = APM_TO_SITE24X7_CATEGORY_KEY_MAPPING.get(apmCategory);
        return "dashboard."+categoryLabel+"."+severityLabel;
    }
    
    public String getAPMCategory(String site24x7Category) {
        return SITE24X7_TO_APM_CATEGORY_MAPPING.get(site24x7Category);
    }

    /**
     * An unmapped or null period code yields 50. Because 50 is not in the reverse map,
     * getAPMTime(50) returns null, so such a code does not survive a round trip.
     */
    public Integer getSite24x7Time(String apmTime) {
        Integer site24x7Time = APM_TO_SITE24X7_TIME_MAPPING.get(apmTime);
        if(site24x7Time==null){
            site24x7Time=50;
        }
        return site24x7Time;
    }

    public String getAPMTime(Integer site24x7Time) {
        return SITE24X7_TO_APM_TIME_MAPPING.get(site24x7Time);
    }

    /**
     * Unknown names map to null and stay in the result, so the output has the same length and
     * order as the input. A null list throws NullPointerException.
     */
    public List<String> getAPMCategories(List<String> site24x7Categories) {
        return site24x7Categories.stream()
                .map(SITE24X7_TO_APM_CATEGORY_MAPPING::get)
                .collect(Collectors.toList());
    }

    /**
     * Unlike getAPMCategories, unknown codes are dropped, so the result can be shorter than the
     * input. For example, ["SYS", "XYZ", "QUE"] gives ["servers", "queries"].
     */
    public List<String> getSite24x7Categories(List<String> apmCategories) {
        return apmCategories.stream()
                .map(APM_TO_SITE24X7_CATEGORY_MAPPING::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public Integer getSite24x7Severity(int apmSeverity) {
        return APM_TO_SITE24X7_SEVERITY_MAPPING.get(apmSeverity);
    }
}
