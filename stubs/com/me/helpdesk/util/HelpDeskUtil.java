// Stand-in for the maker's help-desk connector library (com.me.helpdesk): small value checks.
package com.me.helpdesk.util;

public class HelpDeskUtil {

    /** True when every string is set: not null, not blank and not the text "null". */
    public static boolean stringValidate(String[] values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim())) {
                return false;
            }
        }
        return true;
    }
}
