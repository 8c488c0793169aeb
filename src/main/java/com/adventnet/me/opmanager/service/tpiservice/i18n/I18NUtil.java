package com.adventnet.me.opmanager.service.tpiservice.i18n;

/**
 * Resolves an i18n key of the integrations (webclient.tpi.*) to the text shown to the user.
 */
public interface I18NUtil {

    /**
     * Takes any object as the key; DefaultI18NUtil returns its toString() as the text.
     */
    String getString(Object key);
}
