/*
 * Shared string constants for in-product announcement conditions: data type labels, operator
 * names, add-on states and the condition keys the fetcher switches on. Only the keys and the
 * enabled and disabled values are read by the fetcher.
 */
package com.me.apm.server.inProdAd;

public class InProdAdNotificationConstants {

    public static final String STRINGDATATYPE = "String";
    public static final String LONGDATATYPE = "Long";
    public static final String ALL_COUNTRY = "All";
    
    public static final String EQUAL = "equal";
    public static final String GREATER_THAN = "greaterthan";
    public static final String GREATER_THAN_EQUAL = "greaterthanequal";
    public static final String LESS_THAN = "lessthan";
    public static final String LESS_THAN_EQUAL = "lessthanequal";
    public static final String NOT_EQUAL = "notequal";
    
    public static final String EQUALS = "equals";
    public static final String STARTS_WITH = "startswith";
    public static final String ENDS_WITH = "endswith";
    public static final String CONTAINS = "contains";
    public static final String NOT_EQUALS = "notequals";
    public static final String EXPIRED = "expired";
    /**
     * These are the only two values fetchProductDetails returns for the AddOn key.
     */
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
    
    /**
     * Keys answered directly by fetchProductDetails. Incoming keys must match these exactly,
     * because a switch on a String compares case-sensitively.
     */
    public static final String LICENSE_TYPE = "LicenseType";
    public static final String BUILD_NUMBER = "BuildNumber";
    public static final String EVAL_REMAINING_DAYS = "EvaluationRemainingDays";
    public static final String TYPE = "Type";
    public static final String AMS_EXPIRY = "AMS";
    public static final String PRODUCT_EDITION = "ProductEdition";
    public static final String ADDON = "AddOn";
    public static final String LANGUAGE = "Language";
       
    
    
    /**
     * Keys answered by fetchDetailsFromAppManager. A key outside this group and the one above goes
     * to the remote query lookup.
     */
    public static final String APM_ADDEDMONITORS_COUNT = "APMAddedMonitorsCount";
    public static final String APM_MONITORS_UNDERLICENSE_COUNT = "APMMonitorsUnderLicenseCount";
    public static final String APM_TOTAL_LICENSEDMONITORS_COUNT = "APMTotalLicensedMonitorsCount";
}
