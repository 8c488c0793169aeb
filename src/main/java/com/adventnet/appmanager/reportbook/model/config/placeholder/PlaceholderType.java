/*
 * Lists the kinds of report placeholder: text or table.
 */
package com.adventnet.appmanager.reportbook.model.config.placeholder;

public enum PlaceholderType {
    TEXT,
    TABLE ;

    /**
     * Matching ignores case, so "table" gives TABLE; null or an unknown name throws
     * IllegalArgumentException.
     */
    public static PlaceholderType fromText(String text) {
        for (PlaceholderType type : values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        throw new IllegalArgumentException("No enum constant " + PlaceholderType.class.getCanonicalName() + " for text: " + text);
    }
}
