package com.me.apm.tools.apiparser;

import com.adventnet.appmanager.util.FormatUtil;

/**
 * Exception thrown during API import operations with i18n support
 */
public class APIImportException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String i18nKey;
    private final String[] messageArguments;

    /**
     * Constructor
     *
     * @param i18nKey the i18n key for the error message
     * @param args optional message arguments for the i18n message
     */
    public APIImportException(String i18nKey, String... args) {
        // The key becomes getMessage(), so logs show the key while getLocalizedMessage() gives the
        // translated text.
        super(i18nKey);  // Use key as default message
        this.i18nKey = i18nKey;
        // The varargs array is kept by reference. A call with no arguments gives an empty array,
        // not null.
        this.messageArguments = args;
    }

    /**
     * Constructor with cause
     *
     * @param i18nKey the i18n key for the error message
     * @param cause the cause of this exception
     */
    public APIImportException(String i18nKey, Throwable cause) {
        super(i18nKey, cause);
        this.i18nKey = i18nKey;
        // Always an empty array, so getLocalizedMessage() looks up the key without arguments.
        this.messageArguments = new String[0];
    }

    /**
     * Get the i18n key for this exception
     *
     * @return the i18n key
     */
    public String getI18nKey() {
        return i18nKey;
    }

    /**
     * Get the localized error message
     *
     * @return the i18n message with arguments substituted
     */
    @Override
    public String getLocalizedMessage() {
        // With no arguments, the key is looked up without a substitution array.
        if (messageArguments.length == 0) {
            return FormatUtil.getString(i18nKey);
        }
        return FormatUtil.getString(i18nKey, messageArguments);
    }
}
