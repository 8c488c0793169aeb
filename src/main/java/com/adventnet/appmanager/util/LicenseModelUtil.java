/*
 * Reads a license model XML from the conf/License folder under the webnms.rootdir system property.
 * It caches each license type's unit, license unit and level type in a static map, and mirrors the
 * monitor definitions into the AM_LICENSE_MODEL table. loadLicenseConfiguration drives everything:
 * it fills the cache only while the cache is empty, then asks isXMLParsingNeeded whether the
 * file's version differs from the one stored in global config. Only when the versions differ does
 * it truncate the table through deleteLicenseModel, batch-insert the rows and record the new
 * version. The cache must be filled before rows are built, because each row's level type is looked
 * up in it. Every failure is logged and swallowed, so callers get no error signal.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LicenseModelUtil {

    /**
     * Global config key holding the version of the XML last written to the table;
     * isXMLParsingNeeded reads it and a successful batch rewrites it.
     */
    private static final String LICENSE_MODEL_VERSION = "LICENSE_MODEL_VERSION";

    // map to hold the license models from xml configuration file
    private static final ConcurrentHashMap<String, Map<String, Integer>> LICENSE_MODEL_JSON_CACHE = new ConcurrentHashMap<>();

    /**
     * Returns the live cache map itself, keyed by the License Type attribute, each value holding
     * "unit", "licenseUnit" and "levelType" in that insertion order.
     */
    public static Map<String, Map<String, Integer>> getLicenseModelJsonCache() {
        return LICENSE_MODEL_JSON_CACHE;
    }

    /**
     * Safe to call repeatedly: the cache loads once, and the table is rebuilt only on a version
     * change.
     */
    public static void loadLicenseConfiguration() {
        try {
            // locate the license model xml file
            File xmlFile = new File(
                    System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "License" + File.separator + "LicenseModel.xml");
            // A missing file leaves both the cache and the table exactly as they were.
            if (!xmlFile.exists()) {
                AMLog.debug("LicenseModelUtil :: loadLicenseConfiguration :: License model XML file is not present.");
                return;
            }
            // Create a DocumentBuilder
            DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
            // Parse the XML file and create a Document
            Document doc = builder.parse(xmlFile);
            doc.getDocumentElement().normalize();
            // DOM returns an empty string for an absent attribute, and that value is then compared
            // and stored like any other version.
            String xmlVersion = doc.getDocumentElement().getAttribute("version");
            // The cache loads only once per process, so license definitions changed in the file
            // are not picked up while the map holds entries, even if the version changes.
            if (LICENSE_MODEL_JSON_CACHE.isEmpty()) {
                {
                    NodeList licenseDefinitionsList = doc.getElementsByTagName("LicenseDefinitions");
                    int licenseUnitLength = licenseDefinitionsList.getLength();
                    // Only the first LicenseDefinitions element is read; if there is none, the
                    // method returns before the monitor section, so the table is not refreshed
                    // either.
                    if (licenseUnitLength != 0) {
                        // Use a LinkedHashMap to ensure the order of entries is maintained
                        Map<String, Map<String, Integer>> groupedData = new LinkedHashMap<>();
                        Element element = (Element) licenseDefinitionsList.item(0);
                        if (element != null) {
                            NodeList licenseList = element.getElementsByTagName("License");
                            // Each License is parsed in its own try, so a non-numeric Unit,
                            // LicenseUnit or LevelType skips only that entry; a repeated Type
                            // overwrites the earlier entry in groupedData.
                            for (int j = 0; j < licenseList.getLength(); j++) {
                                try {
                                    Element license = (Element) licenseList.item(j);
                                    if (license != null) {
                                        String licenseType = FormatUtil.getString(license.getAttribute("Type"));
                                        int unit = Integer.parseInt(license.getAttribute("Unit"));
                                        int licenseUnit = Integer.parseInt(license.getAttribute("LicenseUnit"));
                                        int levelType = Integer.parseInt(license.getAttribute("LevelType"));
                                        Map<String, Integer> map = new LinkedHashMap<>();
                                        map.put("unit", unit);
                                        map.put("licenseUnit", licenseUnit);
                                        map.put("levelType", levelType);
                                        groupedData.put(licenseType, map);
                                    }
                                } catch (Exception e) {
                                    AMLog.logLicenseRegisterInfo("LicenseModelUtil :: loadLicenseConfiguration() :: Exception occurred while getting licenseList from the xml. Error Message: " + e.getMessage());
                                }
                            }
                        }
                        // Entries are collected in a local map first and published only after the
                        // loop, so readers never see a half-parsed set.
                        LICENSE_MODEL_JSON_CACHE.clear();
                        LICENSE_MODEL_JSON_CACHE.putAll(groupedData);
                    } else {
                        AMLog.debug("LicenseModelUtil :: loadLicenseConfiguration() :: No license type found");
                        return;
                    }
                }
            }

            // This check runs even right after the cache was filled, so a restart with an
            // unchanged version keeps the existing table rows.
            if (!isXMLParsingNeeded(xmlVersion)) {
                AMLog.debug("LicenseModelUtil :: loadLicenseConfiguration() :: XML parsing is not needed, since there is no difference in XML Version.");
                return;
            }

            NodeList monitorDefinitionsList = doc.getElementsByTagName("MonitorDefinitions");
            int monitorDefinitionsLength = monitorDefinitionsList.getLength();
            if (monitorDefinitionsLength == 0) {
                AMLog.debug("LicenseModelUtil :: loadLicenseConfiguration() :: No monitor type found");
                return;
            } else {
                // As with license definitions, only the first MonitorDefinitions element is used.
                Element elements = (Element) monitorDefinitionsList.item(0);
                if (elements == null) {
                    return;
                }
                NodeList monitorTypeList = elements.getElementsByTagName("MonitorType");
                int monitorTypeLength = monitorTypeList.getLength();
                if (monitorTypeLength == 0) {
                    AMLog.debug("LicenseModelUtil :: loadLicenseConfiguration() :: No monitor type found");
                    return;
                } else {
                    // The table is truncated before any insert is prepared, and the version is
                    // only updated after a successful batch, so a later failure leaves the old
                    // version stored and the next call rebuilds again.
                    deleteLicenseModel();
                    PreparedStatement ps0 = null;
                    try {
                        // No column list is given, so the five parameters must follow the table's
                        // column order: monitor name, MO name, secondary flag, level type, license
                        // type.
                        ps0 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_LICENSE_MODEL values(?,?,?,?,?)");
                        for (int i = 0; i < monitorTypeLength; i++) {
                            // A failure inside one monitor skips its remaining rows, but rows
                            // already added to the batch for that monitor stay in it.
                            try {
                                Element element = (Element) monitorTypeList.item(i);
                                if (element != null) {
                                    String monitorName = FormatUtil.getString(element.getAttribute("MonitorName"));
                                    AMLog.info("LicenseModelUtil :: loadLicenseConfiguration() :: Monitor Name: " + monitorName);
                                    NodeList tabularMoList = element.getElementsByTagName("TabularMO");
                                    if (tabularMoList.getLength() != 0) {
                                        for (int j = 0; j < tabularMoList.getLength(); j++) {
                                            try {
                                                Element tabularMo = (Element) tabularMoList.item(j);
                                                if (tabularMo != null) {
                                                    String name = FormatUtil.getString(tabularMo.getAttribute("Name"));
                                                    String licenseType = FormatUtil.getString(tabularMo.getAttribute("LicenseType"));
                                                    boolean isSecondaryMo = Boolean.parseBoolean(tabularMo.getAttribute("IsSecondaryMo"));
                                                    // Level type defaults to 1 when the MO's license
                                                    // type has no cached definition, e.g. LicenseType
                                                    // "X" with no License Type "X" in the file gives
                                                    // level 1.
                                                    int levelType = 1;
                                                    if (LICENSE_MODEL_JSON_CACHE.get(licenseType) != null) {
                                                        levelType = LICENSE_MODEL_JSON_CACHE.get(licenseType).get("levelType");
                                                    }
                                                    AMLog.info("LicenseModelUtil :: loadLicenseConfiguration() :: Tabular MO Name: " + name + ", isSecondaryMo: " + isSecondaryMo);
                                                    ps0.setString(1, monitorName);
                                                    ps0.setString(2, name);
                                                    ps0.setBoolean(3, isSecondaryMo);
                                                    ps0.setInt(4, levelType);
                                                    ps0.setString(5, licenseType);
                                                    ps0.addBatch();
                                                } else {
                                                    AMLog.debug("LicenseModelUtil :: loadLicenseConfiguration() :: No Tabular MO for : " + monitorName);
                                                }
                                            } catch (Exception e) {
                                                AMLog.logLicenseRegisterInfo("LicenseModelUtil :: loadLicenseConfiguration() :: Exception occurred while getting tabularMoList from the xml. Error Message: " + e.getMessage());
                                            }
                                        }

                                    }
                                    AMLog.debug("LicenseModelUtil :: loadLicenseConfiguration() :: No Tabular MO for : " + monitorName);
                                    // A monitor-level license type adds one more row alongside any
                                    // tabular rows, so a monitor with two TabularMO children and
                                    // its own LicenseType yields three rows.
                                    String licenseType = FormatUtil.getString(element.getAttribute("LicenseType"));
                                    if (!licenseType.isEmpty()) {
                                        int levelType = 1;
                                        if (LICENSE_MODEL_JSON_CACHE.get(licenseType) != null) {
                                            levelType = LICENSE_MODEL_JSON_CACHE.get(licenseType).get("levelType");
                                        }
                                        AMLog.info("LicenseModelUtil :: loadLicenseConfiguration() :: MO Name: " + monitorName + ", isSecondaryMo: false");
                                        ps0.setString(1, monitorName);
                                        // "-" stands in the MO name column for the monitor-level
                                        // row, which is never marked secondary.
                                        ps0.setString(2, "-");
                                        ps0.setBoolean(3, false);
                                        ps0.setInt(4, levelType);
                                        ps0.setString(5, licenseType);
                                        ps0.addBatch();
                                    }
                                }
                            } catch (Exception e) {
                                AMLog.logLicenseRegisterInfo("LicenseModelUtil :: loadLicenseConfiguration() :: Exception occurred while inserting monitor type into AM_LICENSE_MODEL table. Error Message: " + e.getMessage());
                            }
                        }
                        // All rows go to the database in one batch after every monitor has been
                        // processed.
                        AMConnectionPool.executeBatch(ps0);
                        // Storing the version last means the next call skips the rebuild only once
                        // the rows are in.
                        DBUtil.insertOrUpdateGlobalConfigValue(LICENSE_MODEL_VERSION, xmlVersion);
                        AMLog.logLicenseRegisterInfo("LicenseModelUtil :: loadLicenseConfiguration() :: License model XML parsing and DB insertion completed successfully.");
                    } catch (Exception e) {
                        AMLog.logLicenseRegisterInfo("LicenseModelUtil :: loadLicenseConfiguration() :: Exception occured while inserting monitor type into AM_LICENSE_MODEL table. Error Message: " + e.getMessage());
                    } finally {
                        // The statement is closed whether the batch succeeded or not.
                        AMConnectionPool.closePreparedStatement(ps0);
                    }
                }
            }
        } catch (Exception e) {
            // Catches parse and I/O errors from reading the file as well as anything else escaping
            // the steps above; nothing is rethrown.
            AMLog.logLicenseRegisterInfo("LicenseModelUtil :: loadLicenseConfiguration() :: Exception occurred while parsing License model XML. Error Message: " + e.getMessage());
        }
    }

    /*
     * This method is used to check whether the XML parsing is needed or not by
     * comparing the XML version from conf xml file and database
     */
    private static Boolean isXMLParsingNeeded(final String xmlVersion) {
        // Defaults to true when no version was ever stored, so the first run always builds the
        // table.
        Boolean isXMLParsingNeeded = true;
        if (DBUtil.hasGlobalConfigValue(LICENSE_MODEL_VERSION)) {
            String xmlDBVersion = DBUtil.getGlobalConfigValue(LICENSE_MODEL_VERSION);
            // Plain string equality decides the outcome: a stored "2" against a file version "3"
            // means parsing is needed, while identical strings skip it.
            isXMLParsingNeeded = !xmlDBVersion.equals(xmlVersion);
        }
        return isXMLParsingNeeded;
    }

    private static Boolean deleteLicenseModel() {
        Boolean toReturn = false;
        try {
            // Removes every row so the table holds only what the current XML defines; the result
            // is true only when no exception occurred.
            AMConnectionPool.executeQueryStmt("TRUNCATE TABLE AM_LICENSE_MODEL");
            toReturn = true;
        } catch (Exception e) {
            AMLog.logLicenseRegisterInfo("LicenseModelUtil :: deleteLicenseModel() :: Exception occurred while deleting monitor types from AM_LICENSE_MODEL table. Error Message: " + e.getMessage());
        }
        return toReturn;
    }
}
