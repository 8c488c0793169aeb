// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): one named value of a screen description.
package com.adventnet.builder.xmlparser;

import java.util.Hashtable;

public class ParseHolder {

    private final String name;
    private final String value;

    public ParseHolder(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /** The text under the key (a ParseHolder or a String); the default when there is none. */
    public static String getString(String key, Hashtable hash, String defaultValue) {
        Object value = hash == null ? null : hash.get(key);
        if (value instanceof ParseHolder) {
            return ((ParseHolder) value).getValue();
        }
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The whole number under the key; the default when there is none or it is not a number. */
    public static int getInt(String key, Hashtable hash, int defaultValue) {
        String text = getString(key, hash, null);
        try {
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Puts the text under the key; an existing value is replaced only when replace is set. */
    @SuppressWarnings("unchecked")
    public static void putString(String key, String value, Hashtable hash, boolean replace) {
        if (replace || !hash.containsKey(key)) {
            hash.put(key, new ParseHolder(key, value));
        }
    }
}
