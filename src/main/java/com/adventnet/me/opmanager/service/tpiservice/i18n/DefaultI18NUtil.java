package com.adventnet.me.opmanager.service.tpiservice.i18n;

/**
 * Used until the product sets its own resolver: the key stands for its text.
 */
public class DefaultI18NUtil implements I18NUtil {

    @Override
    public String getString(Object key) {
        // A null key gives null; any other key gives its toString().
        return key == null ? null : key.toString();
    }
}
