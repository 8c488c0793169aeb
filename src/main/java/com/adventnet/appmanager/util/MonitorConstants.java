/*
 * Holds shared constants for monitor data: day and week lengths in milliseconds, codes for weekly
 * or daily data and for time errors, text used in queries, a set of time ranges with their data
 * point spacing, and per-monitor-type lists of key metric ids. Both enums hold fixed values that
 * are read through getters, and nothing here changes at run time.
 */
package com.adventnet.appmanager.util;

public class MonitorConstants {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int.
     */
    public static final int CONF_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * 7 * 86,400,000 = 604,800,000, still under the int maximum of about 2.147 billion; 25 days or
	 * more would overflow int.
	 */
	public static final int CONF_WEEK_IN_MILLIS = 7 * CONF_DAY_IN_MILLIS;
	public static final int CONF_WEEKLY_DATA = 1;
	public static final int CONF_DAILY_DATA = 2;
    /**
     * The two errors are negative and the range error is 0, so each of the three codes is
     * distinct.
     */
    public static final int TIME_INVALID_ERROR = -1;
    public static final int TIME_PATTERN_ERROR = -2;
    public static final int TIME_RANGE_ERROR = 0;
    /**
     * The spaces on both sides let this be joined straight between a column expression and its
     * alias.
     */
    public static final String QUERY_ALIASKEY = " as ";
    public static final String COMMON_RESPONSEATTR_TABLE = "AM_ManagedObjectData";
    public static final String SCALAR = "SCALAR";

    /**
     * Each range pairs a filter code with a data point spacing and a total span. For
     * LAST_24_HOURS, a span of 1440 over a spacing of 15 gives 96 points. For LAST_3_DAYS_DAILY,
     * 4320 over 1440 gives 3 points.
     */
    public enum TimeIntervals {
        LAST_30_MIN("hH", 5, 30),
        LAST_1_HOUR("H",5, 60),
        LAST_3_HOURS("H3",5, 3 * 60),
        LAST_6_HOURS("H6",5, 6 * 60),
        LAST_12_HOURS("hD",10, 12 * 60),
        LAST_24_HOURS("D", 15, 24 * 60),
        /**
         * Has the same spacing and span as LAST_24_HOURS, so only the filter code tells the two
         * apart.
         */
        YESTERDAY("lD", 15, 24 * 60),
        LAST_7_DAYS("W", 30, 7 * 24 * 60),
        LAST_3_DAYS_DAILY("AI_D3", 24 * 60, 3 * 24 * 60),
        LAST_3_DAYS_HOURLY("AI_H3D", 60, 3 * 24 * 60),
        /**
         * Both numbers are zero, so integer division of minutes by the spacing would throw
         * ArithmeticException for this constant.
         */
        LAST_POLL("pD", 0, 0);

        private final String filter;
        private final int datapointInterval;
        private final int minutes;

        TimeIntervals(String filter, int datapointInterval, int minutes) {
            this.filter = filter;
            this.datapointInterval = datapointInterval;
            this.minutes = minutes;
        }

        public String getFilter() {
            return filter;
        }

        public int getDataPointInterval() {
            return datapointInterval;
        }

        public int getMinutes() {
            return minutes;
        }
    }

    /**
     * Each constant holds its metric ids as a single comma-separated string, which is not parsed
     * here.
     */
    public enum MonitorKeyMetrics {
        APM_Insight_Application("20003,20004,20055,20056,20057,20058,20059"),
        APM_Insight_Instance("20007,20008,20014,20013,20017,20015,20016"),
        Tomcat_server("50601,14,13,50703,11,10,3,2,1,50609"),
        WEBLOGIC_server("6103,224,75903"),
        WebSphere_server("533,502,534,535,501"),
        JBOSS_server("315,322,50004,50018"),
        _Net("3305,3306,3315"),
        MSSQL_DB_server("3103,3138,3142,3113,3110,3116,3873"),
        ORACLE_DB_server("2402,2949,2405,2414,75542,2404"),
        MYSQL_DB_server("3152,3152,118,105,5266,5270,102,3156,3157"),
        PostgreSQL("9302,9309,9348,9310,9311,9312,9329,9339"),
        DB2_server("2605,2609,2608,2607"),
        MongoDB("14103,14114,14120,14210,14108,14111"),
        Redis("14503,14574,14608,14542,14572,14603"),
        WebsphereMQ("4702,4736,4737,4738,4760,4755"),
        RabbitMQ("14002,14003,14004,14005,14008,14006,14007"),
        ApacheActiveMQ("63503,63513,63522,63523,63508,63509"),
        OfficeSharePointServer("4802,4831,4829,4830,4832,4825,4835"),
        SAP("3736,3757,3758,3754,3734,3790"),
        OracleEBS("9103,9105,9109"),
        Microsoft_Dynamics_CRM("61502,61526,61578,61507,61504"),

        Apache_server("2102,2106,2105,2103,2104"),
        IIS_server("2002,2018,2004,2005,2007,2006,2008"),
        Nginx("14803,14811,14813,14816"),
        NginxPlus("80303,80305,80309,80315,80319"),

                AIX("1358,1352,1357,1363"),
                FreeBSD("1378,1372,1377,1383"),
                HP_UX("1458,1452,1457,1460"),
                Linux("709,702,708,761"),
                Mac_OS("1395,1387,1392,1394"),
                Novell("9205,9202,9204,9211"),
                SUN("1108,1102,1107,1113"),
                WindowsNT("805,803,807,810"),
                Windows_2000("1208,1202,1207,1211"),
                Windows_2003("1308,1302,1307,1311"),
                Windows_XP("1658,1652,1657,1661"),
                Windows_7("1938,1932,1937,1941"),
                Windows_Vista("1958,1952,1957,1961"),
                Windows_2008("1978,1972,1977,1981"),
                Windows_8("40576,40573,40575,40579"),
                Windows_2012("40606,40603,40605,40609"),
                Windows_10("40706,40703,40705,40709"),
                Windows_2016("40806,40803,40805,40809"),
                Windows_2019("40906,40903,40905,40909"),
                Windows_2022("41006,41003,41005,41009"),
                Windows_11("42006,42003,42005,42009"),
                Windows_2025("43006,43003,43005,43009");

        private final String values;

        MonitorKeyMetrics(String values) {
            this.values = values;
        }

        /**
         * The string has no spaces, so splitting on commas alone gives clean numeric ids.
         */
        public String getValues() {
            return values;
        }
    }
}
