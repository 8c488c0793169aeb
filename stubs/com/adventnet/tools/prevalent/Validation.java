// Stand-in for the maker's licence library (com.adventnet.tools.prevalent): holds no key, validates none, always refuses.
package com.adventnet.tools.prevalent;

/**
 * Validation of a licence file for a user. With no key nothing validates: doValidation always
 * returns false and copyLicenseFile copies nothing.
 */
public class Validation {

    private static Validation validation = null;

    private Validation() {
    }

    public static synchronized Validation getInstance() {
        if (validation == null) {
            validation = new Validation();
        }
        return validation;
    }

    public boolean doValidation(String homeDir, String user, String licenseFile, boolean console, boolean showAgreement) {
        LUtil.refuse("Validation of " + licenseFile + " for " + user);
        return false;
    }

    public boolean copyLicenseFile(String homeDir, String licenseFile) {
        LUtil.refuse("Copy of " + licenseFile);
        return false;
    }
}
