package com.adventnet.appmanager.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The configuration of the Settings (admin) tab: the rows of its vertical and horizontal menu
 * tables (Admin_VMenu, Admin_HMenu, each row with its UserRole and OnlySuperAdmin), read at start.
 */
public class AdminUtil {

    /**
     * One entry per table name. Each value is an unmodifiable list of rows, and each row is keyed
     * by upper-case column name in column order.
     */
    private static final Map<String, List<Map<String, String>>> settingsTabMenus = new ConcurrentHashMap<String, List<Map<String, String>>>();

    /** Reads the menu tables of the Settings tab into memory. */
    public static void loadSettingsTabConfiguration() {
        // The pages that draw these menus are not in the tree; the rows are kept for them as read.
        for (String table : new String[] { "Admin_VMenu", "Admin_HMenu" }) {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            ResultSet rs = null;
            try {
                // The table name is always one of the two literals of the loop.
                rs = AMConnectionPool.executeQueryStmt("SELECT * FROM " + table);
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        // Upper-casing the names makes the keys the same whatever case the
                        // database reports them in.
                        row.put(md.getColumnName(i).toUpperCase(), rs.getString(i));
                    }
                    rows.add(row);
                }
            } catch (Exception e) {
                AMLog.debug("AdminUtil :: loadSettingsTabConfiguration : " + table + " : " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            // This runs after a failure too. The table then maps to the rows read before the
            // failure (possibly none), replacing any earlier load.
            settingsTabMenus.put(table, Collections.unmodifiableList(rows));
        }
    }
}
