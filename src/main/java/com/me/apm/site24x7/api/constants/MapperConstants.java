/*
 * Holds the string codes the mapper pairs up: nine APM category codes, the nine Site24x7 category
 * names they map to one for one, and a dotted key-transactions variant that is used only for
 * dashboard label keys.
 */
package com.me.apm.site24x7.api.constants;

public class MapperConstants {

    // APM Category Constants
    public static final String SYS = "SYS";
    public static final String DBS = "DBS";
    public static final String TXN = "TXN";
    public static final String APM = "APM";
    public static final String QUE = "QUE";
    public static final String KTXN = "KTXN";
    /**
     * Category codes are case-sensitive HashMap keys, so "4XX" would not match this lowercase
     * form.
     */
    public static final String ERR_4XX = "4xx";
    public static final String ERR_5XX = "5xx";
    public static final String EXC = "EXC";

    // Site24x7 Category Constants
    public static final String SERVERS = "servers";
    public static final String DATABASES = "databases";
    public static final String TRANSACTIONS = "transactions";
    public static final String INSTANCES = "instances";
    public static final String QUERIES = "queries";
    public static final String KEY_TRANSACTIONS = "key_transactions";
    public static final String ERR_4XX_ERRORS = "4xxErrors";
    public static final String ERR_5XX_ERRORS = "5xxErrors";
    public static final String EXCEPTIONS = "exceptions";
    /**
     * The mapper substitutes this value for KTXN only in its category-key map, which produces
     * labels such as "dashboard.key.transactions.critical".
     */
    public static final String KEY_TRANSACTIONS_KEY = "key.transactions";
}
