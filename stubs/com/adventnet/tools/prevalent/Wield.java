// Stand-in for the maker's licence library (com.adventnet.tools.prevalent): holds no key, validates none, always refuses.
package com.adventnet.tools.prevalent;

import java.util.Properties;

import javax.swing.LookAndFeel;

/**
 * The licence of the running product. This build holds no licence key, so validateInvoke never
 * succeeds: isBare() stays false, no module is licensed and no licence details are known.
 */
public class Wield {

    private static Wield wield = null;

    private String language = null;
    private String country = null;
    private String bundleName = null;
    private String searchPath = null;
    private boolean bare = false;

    private Wield() {
    }

    public static synchronized Wield getInstance() {
        if (wield == null) {
            wield = new Wield();
        }
        return wield;
    }

    public void setLocale(String language, String country) {
        this.language = language;
        this.country = country;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setSearchPath(String searchPath) {
        this.searchPath = searchPath;
    }

    public void validateInvoke(String title) {
        validateInvoke(title, ".", true, searchPath, false);
    }

    public void validateInvoke(String title, String homeDir, boolean console) {
        validateInvoke(title, homeDir, console, searchPath, false);
    }

    public void validateInvoke(String title, String homeDir, boolean console, String licensePath, boolean showAgreement) {
        bare = false;
        LUtil.refuse("Licence check of " + title + " in " + homeDir);
        if (console) {
            System.err.println(LUtil.getErrorMessage() + ": " + LUtil.getDetailedErrorMessage());
        }
    }

    /** True only when a licence was validated; never, in this build. */
    public boolean isBare() {
        return bare;
    }

    public boolean isModulePresent(String module) {
        return false;
    }

    public Properties getModuleProperties(String module) {
        return null;
    }

    public String getUserType() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getCompanyName() {
        return null;
    }

    public String getProductName() {
        return null;
    }

    public String getLicenseTypeString() {
        return null;
    }

    public String getProductCategoryString() {
        return null;
    }

    public long getEvaluationDays() {
        return 0;
    }

    public String getEvaluationExpiryDate() {
        return null;
    }

    public void invokeRegistrationScreen(LookAndFeel lookAndFeel) {
        LUtil.refuse("Registration");
    }

    public void showRegistrationScreen(LookAndFeel lookAndFeel) {
        LUtil.refuse("Registration");
    }
}
