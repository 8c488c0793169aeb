package com.calvodex.itom.discovery;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

/**
 * Settings of the Active Directory auto discovery: the conf folder (its *.properties files are
 * read by initiateProperties), the folder of its log (itomdiscoveryout.log) and the XML parser
 * the caller hands in.
 */
public class DiscoveryConstants {

    /**
     * These are static, so every caller in the process shares them.
     */
    private static DocumentBuilder xmlDocumentBuilder;
    private static String confFP;
    private static String loggerFP;
    private static final Properties properties = new Properties();

    public static void setXmlDocumentBuilder(DocumentBuilder builder) {
        xmlDocumentBuilder = builder;
    }

    public static DocumentBuilder getXmlDocumentBuilder() {
        return xmlDocumentBuilder;
    }

    public static void setConfFP(String path) {
        confFP = path;
    }

    public static void setLoggerFP(String path) {
        loggerFP = path;
    }

    static String getLoggerFP() {
        return loggerFP;
    }

    /** Loads every *.properties file of the conf folder; no folder leaves the defaults. */
    public static void initiateProperties() {
        // Cleared first, so keys from removed files do not stay after a reload.
        properties.clear();
        // listFiles gives null when the folder is missing or is not a directory, which leaves only
        // the defaults.
        File[] files = confFP == null ? null : new File(confFP).listFiles((dir, name) -> name.endsWith(".properties"));
        for (int i = 0; files != null && i < files.length; i++) {
            try (InputStream in = new FileInputStream(files[i])) {
                // All files load into one Properties, so a key in a later file overrides an
                // earlier one. listFiles does not promise any order.
                properties.load(in);
            } catch (Exception e) {
                // An unreadable file is skipped, and the others still load.
                System.err.println("DiscoveryConstants : cannot read " + files[i] + " : " + e.getMessage());
            }
        }
    }

    static String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
