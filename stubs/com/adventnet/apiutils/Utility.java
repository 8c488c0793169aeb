// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): loading translations and reading start parameters.
package com.adventnet.apiutils;

import java.applet.Applet;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class Utility {

    /**
     * The translations from the properties file (looked for on the class path, next to the applet's code, then
     * as a file), its "_locale" variant when there is one overriding the base entries.
     */
    public static BuilderResourceBundle getBundle(String propertiesFile, String locale, Applet applet) {
        Properties texts = new Properties();
        if (propertiesFile != null) {
            load(texts, propertiesFile, applet);
            if (locale != null && !locale.trim().isEmpty()) {
                int dot = propertiesFile.lastIndexOf('.');
                String localized = dot > 0 ? propertiesFile.substring(0, dot) + "_" + locale.trim() + propertiesFile.substring(dot)
                        : propertiesFile + "_" + locale.trim();
                load(texts, localized, applet);
            }
        }
        return new BuilderResourceBundle(texts);
    }

    private static void load(Properties texts, String name, Applet applet) {
        try (InputStream in = open(name, applet)) {
            if (in != null) {
                texts.load(in);
            }
        } catch (IOException e) {
            // a bundle that cannot be read leaves the texts untranslated
        }
    }

    private static InputStream open(String name, Applet applet) throws IOException {
        InputStream in = Utility.class.getClassLoader().getResourceAsStream(name);
        if (in == null && applet != null) {
            in = new URL(applet.getCodeBase(), name).openStream();
        }
        if (in == null && new java.io.File(name).isFile()) {
            in = new FileInputStream(name);
        }
        return in;
    }

    /** A start parameter outside an applet: the system property of that name. */
    public static Object getParameter(String name) {
        return System.getProperty(name);
    }
}
