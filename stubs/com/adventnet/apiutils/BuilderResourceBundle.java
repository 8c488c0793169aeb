// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): translated texts, keyed by their English text.
package com.adventnet.apiutils;

import java.util.Properties;

public class BuilderResourceBundle {

    private final Properties texts;

    public BuilderResourceBundle(Properties texts) {
        this.texts = texts;
    }

    /** The translation of the text; the text itself when there is none. */
    public String getString(String key) {
        return texts.getProperty(key, key);
    }
}
