package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.tools.prevalent.Wield;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * What the product's licence grants: its user type (R registered, T trial, F free, ...), its
 * holder, its expiry, the number of monitors, users and page views, and the add-on modules it
 * licenses. All of it is read from the licence (Wield): the "AMS" module holds the counts and
 * dates, and each add-on is a module of its own. Without a valid licence nothing is granted: no
 * monitor, no user, no add-on, and the licence counts as expired.
 */
public class FreeEditionDetails {

    public enum NOTIFYMAILID { SMTPMailId, SuperAdminMailId, LicensePrimaryContact, LicenseSecondaryContact }

    public enum SUPPORTTYPE { Standard, Premium }

    public enum LICENSINGMODEL { Subscription, Perpetual }

    private static final String AMS = "AMS";
    private static final String DATE_FORMAT = "MMMM d, yyyy";
    private static final Pattern MAIL_ID = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /**
     * Created lazily under the class lock by getFreeEditionDetails.
     */
    private static FreeEditionDetails details = null;
    private static boolean checkMonitor = false;
    private static boolean extraMonitorsPage = false;
    private static boolean resetTaskSchedulerDetails = false;

    /** Cached result of isLicenseExpired; set to null to have it worked out again. */
    public Boolean isLicenseExpired = null;

    /** The licence file that extends an evaluation, when one is applied. */
    public String extensionLicenseFilePath = "." + File.separator + "classes" + File.separator + "ExtendEvaluation.xml";

    private Wield wield = null;
    private Properties amsProps = new Properties();

    private FreeEditionDetails() {
        update();
    }

    public static synchronized FreeEditionDetails getFreeEditionDetails() {
        if (details == null) {
            details = new FreeEditionDetails();
        }
        return details;
    }

    /** Reads the licence again, after it was replaced or the server took over as primary. */
    public synchronized void update() {
        wield = Wield.getInstance();
        Properties p = wield.getModuleProperties(AMS);
        // A licence without the AMS module gives empty properties, so every count is 0 and the
        // other AMS values take their defaults.
        amsProps = p == null ? new Properties() : p;
        // Cleared so that the next isLicenseExpired works the answer out again from the new
        // licence.
        isLicenseExpired = null;
    }

    public static void setCheckMonitor(boolean check) {
        checkMonitor = check;
    }

    public static void setExtraMonitorsPage(boolean show) {
        extraMonitorsPage = show;
    }

    public static void setResetTaskSchedulerDetails(boolean reset) {
        resetTaskSchedulerDetails = reset;
    }

    public String getUserType() {
        return wield.getUserType();
    }

    public String getLicenseUserType() {
        // LicenseUserType of the AMS module, when present, overrides the type Wield gives.
        return amsProps.getProperty("LicenseUserType", wield.getUserType());
    }

    public boolean isRegisteredLicenseUser() {
        // Needs both isBare() and the user type R.
        return wield.isBare() && "R".equals(wield.getUserType());
    }

    public String getUserName() {
        return wield.getUserName();
    }

    public String getCompanyName() {
        return wield.getCompanyName();
    }

    public long getEvaluationDays() {
        return wield.getEvaluationDays();
    }

    /** True unless a licence is validated and its expiry date is still ahead. */
    public synchronized Boolean isLicenseExpired() {
        // The cached answer does not follow the clock. A licence whose date passes while the
        // server runs stays unexpired until update() runs or the field is set to null.
        if (isLicenseExpired == null) {
            Long days = getExpiryDate();
            // Expired when isBare() is false, when there is no expiry date or it cannot be read,
            // or when the days are negative. An expiry of "never" gives null days and so counts as
            // expired.
            isLicenseExpired = Boolean.valueOf(!wield.isBare() || days == null || days.longValue() < 0);
        }
        return isLicenseExpired;
    }

    /** Whole days until the licence expires; null when the licence gives no expiry date. */
    public Long getExpiryDate() {
        return daysUntil(getDateOfLicenseExpiry());
    }

    /** The licence's expiry date, as "MMMM d, yyyy". */
    public String getDateOfLicenseExpiry() {
        String date = wield.getEvaluationExpiryDate();
        // "never" in any case gives null.
        return "never".equalsIgnoreCase(date) ? null : date;
    }

    /** Whole days until the annual maintenance and support of a perpetual licence ends. */
    public Long getAMSExpiryDate() {
        return daysUntil(getDateOfAMSExpiry());
    }

    public String getDateOfAMSExpiry() {
        return amsProps.getProperty("AMSExpiryDate");
    }

    private static Long daysUntil(String date) {
        if (date == null) {
            return null;
        }
        try {
            // "MMMM" needs month names in the JVM's default locale. A date written in another
            // language fails to parse and gives null.
            long millis = new SimpleDateFormat(DATE_FORMAT).parse(date).getTime() - System.currentTimeMillis();
            // Integer division truncates toward zero. 36 hours ahead gives 1, and 12 hours past
            // the date's midnight gives 0, so the expiry day itself is not negative.
            return Long.valueOf(millis / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            AMLog.debug("FreeEditionDetails : cannot read the date " + date);
            return null;
        }
    }

    public String getLicenseModel() {
        // Defaults to Subscription, just as getSupportType defaults to Standard.
        return amsProps.getProperty("LicenseModel", LICENSINGMODEL.Subscription.toString());
    }

    public String getSupportType() {
        return amsProps.getProperty("SupportType", SUPPORTTYPE.Standard.name());
    }

    public String getPrimaryContact() {
        return amsProps.getProperty("PrimaryContact");
    }

    public String getSecondaryContact() {
        return amsProps.getProperty("SecondaryContact");
    }

    public Boolean isValidContactMailId(String mailId) {
        // Trims before matching. Null gives false.
        return Boolean.valueOf(mailId != null && MAIL_ID.matcher(mailId.trim()).matches());
    }

    /** The monitors the licence allows; -1 for no limit. */
    public int getNumberOfMonitorsPermitted() {
        return getCount("NumberOfMonitors");
    }

    /** The monitors that the free edition allows. */
    public int getFreeEditionMonitorLimit() {
        return getCount("FreeEditionMonitors");
    }

    public int getNumberOfUsersPermitted() {
        return getCount("NumberOfUsers");
    }

    public int getNumberOfEUMPermitted() {
        return getCount("NumberOfEUMAgents");
    }

    public long getMaximumPageViewsAllowed() {
        return getCount("PageViews");
    }

    /** The GB of application logs the licence allows. */
    public long getApplogsMaxLimitAllowed() {
        return getCount("ApplogsLimit");
    }

    private int getCount(String key) {
        // Every count is 0 when isBare() is false. A missing or non-numeric key also gives 0, and
        // a stored -1 means no limit.
        if (!wield.isBare()) {
            return 0;
        }
        try {
            return Integer.parseInt(amsProps.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when the monitors in use exceed what the licence allows, so collection stops. */
    public boolean isDataCollectionRestricted() {
        int permitted = getNumberOfMonitorsPermitted();
        // -1 never restricts. A limit of 0 restricts as soon as any monitor is counted.
        return permitted != -1 && Constants.getNoofMonitors_withoutnatives() > permitted;
    }

    /** The monitors in use, in percent of those the licence allows. */
    public static int getLicenseConsumedPercentage() {
        int permitted = getFreeEditionDetails().getNumberOfMonitorsPermitted();
        // No limit (-1) reads as 0 percent, and 0 or any other negative limit reads as 100.
        if (permitted <= 0) {
            return permitted == -1 ? 0 : 100;
        }
        // Multiplies as long so the count times 100 cannot overflow, and the result is truncated.
        // For example, 45 of 50 gives 90, and 51 of 50 gives 102, so the value can pass 100.
        return (int) (Constants.getNoofMonitors_withoutnatives() * 100L / permitted);
    }

    /** The user type, expiry and counts of the licence. */
    public static Properties getLicenseInfoProperties() {
        FreeEditionDetails fd = getFreeEditionDetails();
        Properties p = new Properties();
        // Keys whose value is null are left out rather than set.
        if (fd.getUserType() != null) {
            p.setProperty("UserType", fd.getUserType());
        }
        if (fd.getDateOfLicenseExpiry() != null) {
            p.setProperty("ExpiryDate", fd.getDateOfLicenseExpiry());
        }
        p.setProperty("NumberOfMonitors", String.valueOf(fd.getNumberOfMonitorsPermitted()));
        p.setProperty("NumberOfUsers", String.valueOf(fd.getNumberOfUsersPermitted()));
        return p;
    }

    /** The licence of a plug-in installation (NFS user type), or null when there is none. */
    public JsonObject geNFSLicenseDetails() {
        // Only the NFS licence user type gets details. Any other type, null included, gives null.
        if (!"NFS".equals(getLicenseUserType())) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("UserType", getLicenseUserType());
        json.addProperty("NumberOfMonitors", getNumberOfMonitorsPermitted());
        // A "never" expiry gives null here, which Gson stores as a JSON null.
        json.addProperty("ExpiryDate", getDateOfLicenseExpiry());
        return json;
    }

    private boolean isAddon(String module) {
        // An add-on counts only when isBare() is true and its module is present.
        return wield.isBare() && wield.isModulePresent(module);
    }

    /**
     * This order decides the order of getAddonEnabledModules and getAddonsEnabledAsString.
     */
    private static final String[] ADDONS = { "EUM", "SAP", "AS400", "MQSeries", "OracleEBS", "RUM", "SharePoint", "Siebel",
        "Applogs", "ApmInsightJava", "ApmInsightDotnet", "ApmInsightPHP", "ApmInsightNodeJS", "ApmInsightPython", "ApmInsightOtel" };

    /** Each add-on of the licence, with "true" or "false". */
    public Properties getAddonStatus() {
        Properties p = new Properties();
        for (int i = 0; i < ADDONS.length; i++) {
            p.setProperty(ADDONS[i], String.valueOf(isAddon(ADDONS[i])));
        }
        return p;
    }

    public List<String> getAddonEnabledModules() {
        List<String> modules = new ArrayList<String>();
        for (int i = 0; i < ADDONS.length; i++) {
            if (isAddon(ADDONS[i])) {
                modules.add(ADDONS[i]);
            }
        }
        return modules;
    }

    public String getAddonsEnabledAsString() {
        // Comma separated without spaces, and an empty string when no add-on is licensed.
        return String.join(",", getAddonEnabledModules());
    }

    public boolean isEUMAllowed() {
        return isAddon("EUM");
    }

    public boolean isSAPAllowed() {
        return isAddon("SAP");
    }

    public boolean isAS400Allowed() {
        return isAddon("AS400");
    }

    public boolean isMqSeries() {
        return isAddon("MQSeries");
    }

    public boolean isOracleEBSAllowed() {
        return isAddon("OracleEBS");
    }

    public boolean isRUMEnabled() {
        return isAddon("RUM");
    }

    public boolean isSharePoint() {
        return isAddon("SharePoint");
    }

    public boolean isSiebelAllowed() {
        return isAddon("Siebel");
    }

    public boolean isApplogEnabled() {
        return isAddon("Applogs");
    }

    /**
     * Makes the same check as isApplogEnabled.
     */
    public boolean isApplogsAddOnPresent() {
        return isAddon("Applogs");
    }

    public boolean isApmInsightJavaEnabled() {
        return isAddon("ApmInsightJava");
    }

    public boolean isApmInsightDotnetEnabled() {
        return isAddon("ApmInsightDotnet");
    }

    public boolean isApmInsightPHPEnabled() {
        return isAddon("ApmInsightPHP");
    }

    public boolean isApmInsightNodeJSEnabled() {
        return isAddon("ApmInsightNodeJS");
    }

    public boolean isApmInsightPythonEnabled() {
        return isAddon("ApmInsightPython");
    }

    public boolean isApmInsightOtelEnabled() {
        return isAddon("ApmInsightOtel");
    }

    /** Extends an evaluation licence: needs the licence library's key, so it never succeeds here. */
    public EvaluationExtension getExtEval() {
        return new EvaluationExtension();
    }

    public static class EvaluationExtension {
        public boolean extendEvaluation(int days, String user, String licenseFile) {
            AMLog.debug("FreeEditionDetails : the evaluation cannot be extended by " + days + " days with " + licenseFile);
            return false;
        }
    }

    /**
     * Compares date2 with date1 moved on by the given years, months and days (both in the given
     * format; a null date1 means now).
     * @return "after", "before" or "equal"; null when a date cannot be read
     */
    public static String compareDateToPeriod(String date1, String date2, String format, int years, int months, int days) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // A null date1 starts from now, time of day included. With a date-only format, date2
            // parses to midnight, so a date2 of today compares as "before".
            Calendar base = Calendar.getInstance();
            if (date1 != null) {
                base.setTime(sdf.parse(date1));
            }
            // Years, then months, then days are added. A month added to the 31st lands on the last
            // day of a shorter month, for example Jan 31 plus one month gives Feb 28 or 29.
            base.add(Calendar.YEAR, years);
            base.add(Calendar.MONTH, months);
            base.add(Calendar.DAY_OF_MONTH, days);
            Date other = sdf.parse(date2);
            int cmp = other.compareTo(base.getTime());
            return cmp > 0 ? "after" : (cmp < 0 ? "before" : "equal");
        } catch (ParseException | NullPointerException e) {
            // A null date2 or format also gives null. A malformed pattern throws
            // IllegalArgumentException, which is not caught here.
            return null;
        }
    }

    public static String compareDateToPeriod(String date1, String date2, String format) {
        return compareDateToPeriod(date1, date2, format, 0, 0, 0);
    }
}
