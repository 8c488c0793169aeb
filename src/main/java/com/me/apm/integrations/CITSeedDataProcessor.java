/*
 * Seeds rows into a fixed set of integration tables from an XML file in the conf folder. It runs
 * only when the file's VERSION is newer than the stored version, or when no valid version is
 * stored. Processing takes two SAX passes over the same file. MetadataHandler first collects the
 * version, a schema per allowed table, and the logical references of each CITemplate element.
 * After refMap is pre-filled from internal templates already in the database, DataRowHandler sends
 * each data element, in document order, to processRow, which updates a matching row or inserts a
 * new one. refMap maps logical references such as "Table.Column:1" to real database ids and is
 * read when later rows use those references. The new version is stored only if no row failed, so a
 * failed run is retried on the next start.
 */
package com.me.apm.integrations;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * schemaMap and refMap are filled during process() and never cleared, so a second process() call
 * on the same instance starts with the previous run's schemas and references.
 */
public class CITSeedDataProcessor {

    /**
     * Relative path that AMSecurityUtil.getSecureFile resolves under the APM_CONF folder.
     */
    private static final String XML_FILE_PATH = "CustomIntegration" + File.separator + "CITWrapperSeedData.xml";
    /**
     * Global config key holding the last applied XML version as a decimal string; isVersionChanged
     * compares the file's VERSION against it.
     */
    private static final String VERSION_CONFIG_KEY = "am.cit.wrapper.seed.data.version";
    // Logical reference to another seeded row, e.g. "Table.Column:1"
    private static final Pattern REF_PATTERN = Pattern.compile("^[A-Za-z]+\\.[A-Za-z]+:\\d+$");

    /**
     * Checked in both passes: tables outside this set get no schema, and their rows are logged and
     * skipped without counting as a failure.
     */
    private static final Set<String> ALLOWED_TABLES = new HashSet<>(Arrays.asList(
            "WebHookSettings",
            "WebHookProps",
            "CITemplate",
            "CITFieldsAPIList",
            "CITFieldsAPIListMap"
    ));

    /**
     * Table schemas copied from the first pass, keyed by the exact "name" attribute of each table
     * element.
     */
    private final Map<String, TableSchema> schemaMap = new HashMap<>();
    /**
     * Logical reference to real database id, filled by preResolveFromExistingTemplates and by each
     * processed row that carries an id attribute.
     */
    private final Map<String, Long> refMap = new HashMap<>();

    /**
     * Catches and logs every exception, so it never throws; after an exception the version is not
     * stored and the next start tries again.
     */
    public void process() {
        try {
            File xmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, XML_FILE_PATH);
            // A missing file only logs and returns, leaving the stored version untouched.
            if (!xmlFile.exists()) {
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: process() :: " + XML_FILE_PATH + " not found in conf directory");
                return;
            }

            // First pass: read version, table schemas and template references
            MetadataHandler metadataHandler = new MetadataHandler();
            // A fresh parser is taken for each pass instead of reusing the first one.
            javax.xml.parsers.SAXParser saxParser = AMSecurityUtil.getSecureSAXParser();
            saxParser.parse(xmlFile, metadataHandler);

            int xmlVersion = metadataHandler.getVersion();
            // getVersion returns -1 when the attribute is missing or not numeric, and a value of 0
            // is rejected here as well.
            if (xmlVersion <= 0) {
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: process() :: Invalid or missing VERSION attribute in XML");
                return;
            }

            // An equal version also skips: with a stored 3, file version 3 returns here while 4
            // goes on.
            if (!isVersionChanged(xmlVersion)) {
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: process() :: Skipping - XML VERSION " + xmlVersion + " is not newer than stored version");
                return;
            }

            schemaMap.putAll(metadataHandler.getSchemaMap());

            // Runs before the second pass so that references of internal templates already in the
            // database map to their current ids, and those rows are then updated instead of
            // inserted again.
            preResolveFromExistingTemplates(metadataHandler.getTemplateRefs());

            // Second pass: insert or update the data rows
            DataRowHandler dataHandler = new DataRowHandler();
            javax.xml.parsers.SAXParser saxParser2 = AMSecurityUtil.getSecureSAXParser();
            saxParser2.parse(xmlFile, dataHandler);

            // hasFailures is set only when processRow returns false, which happens when an insert
            // yields no id; skipped tables do not set it.
            if (!dataHandler.hasFailures()) {
                DBUtil.insertOrUpdateGlobalConfigValue(VERSION_CONFIG_KEY, String.valueOf(xmlVersion));
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: process() :: Completed processing (version " + xmlVersion + ")");
            } else {
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: process() :: Completed with failures - version NOT updated. Will retry on next startup.");
            }

        } catch (Exception e) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: process() :: Exception - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no value is stored or the stored value is not an integer; otherwise only
     * when the file version is strictly greater.
     */
    private boolean isVersionChanged(int xmlVersion) {
        if (!DBUtil.hasGlobalConfigValue(VERSION_CONFIG_KEY)) {
            return true;
        }
        String storedVersionStr = DBUtil.getGlobalConfigValue(VERSION_CONFIG_KEY);
        try {
            int storedVersion = Integer.parseInt(storedVersionStr);
            return xmlVersion > storedVersion;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Matches internal CITemplate rows to XML templates by TEMPLATENAME and records which database
     * ids the XML's logical TEMPLATEID and webhook references stand for.
     */
    private void preResolveFromExistingTemplates(Map<String, Map<String, String>> xmlTemplateRefs) {
        if (xmlTemplateRefs.isEmpty()) {
            return;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                "SELECT TEMPLATEID, TEMPLATENAME, ADDWEBHOOKID, UPDATEWEBHOOKID, CLOSEWEBHOOKID, REOPENWEBHOOKID, GETWEBHOOKID FROM CITemplate WHERE ISINTERNAL = ?");
            ps.setBoolean(1, true);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs != null && rs.next()) {
                String dbTemplateName = rs.getString("TEMPLATENAME");
                Map<String, String> xmlRefs = xmlTemplateRefs.get(dbTemplateName);
                // Database templates with no template of the same name in the XML are ignored.
                if (xmlRefs == null) {
                    continue;
                }

                String templateIdRef = xmlRefs.get("TEMPLATEID");
                // The TEMPLATEID reference is stored without a REF_PATTERN check and overwrites
                // any earlier mapping.
                if (templateIdRef != null && !templateIdRef.isEmpty()) {
                    refMap.put(templateIdRef, rs.getLong("TEMPLATEID"));
                }

                // Example: if the XML's ADDWEBHOOKID is "WebHookSettings.WEBHOOKID:2" and the
                // database row holds 57, the reference maps to 57, so the WebHookSettings row with
                // that id attribute updates row 57.
                String[] webhookCols = {"ADDWEBHOOKID", "UPDATEWEBHOOKID", "CLOSEWEBHOOKID", "REOPENWEBHOOKID", "GETWEBHOOKID"};
                for (String col : webhookCols) {
                    String logicalRef = xmlRefs.get(col);
                    if (logicalRef != null && !logicalRef.isEmpty() && REF_PATTERN.matcher(logicalRef).matches()) {
                        long dbWebhookId = rs.getLong(col);
                        // getLong returns 0 for SQL NULL, so unset webhook columns are skipped.
                        // The first template seen keeps a webhook reference that several templates
                        // share.
                        if (dbWebhookId > 0 && !refMap.containsKey(logicalRef)) {
                            refMap.put(logicalRef, dbWebhookId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // References resolved before the failure stay in refMap, and process() continues with
            // the second pass.
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: preResolveFromExistingTemplates() :: Exception - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        if (!refMap.isEmpty()) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: preResolveFromExistingTemplates() :: Pre-resolved " + refMap.size() + " existing references");
        }
    }

    /**
     * Returns true for skipped tables and after an update; returns false only when the insert path
     * yields no positive id.
     */
    private boolean processRow(String tableName, Attributes attributes) {
        if (!ALLOWED_TABLES.contains(tableName)) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: processRow() :: Skipping disallowed table: " + tableName);
            return true;
        }

        TableSchema schema = schemaMap.get(tableName);
        if (schema == null) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: processRow() :: Skipping unknown table: " + tableName);
            return true;
        }

        LinkedHashMap<String, String> columnValues = new LinkedHashMap<>();
        String logicalId = null;

        // The attribute whose name equals the schema's id column, ignoring case, becomes the
        // logical id and is not written as a column. The remaining attributes keep their document
        // order, which sets the column order in the generated SQL.
        for (int i = 0; i < attributes.getLength(); i++) {
            String colName = attributes.getQName(i);
            String colValue = attributes.getValue(i);

            if (colName.equalsIgnoreCase(schema.idColumn)) {
                logicalId = colValue;
            } else {
                columnValues.put(colName, colValue);
            }
        }

        // A logical id already in refMap wins. Otherwise the unique columns are used; with
        // neither, the row is always inserted.
        long existingId = -1;
        if (logicalId != null && refMap.containsKey(logicalId)) {
            existingId = refMap.get(logicalId);
        } else if (schema.uniqueColumns != null && schema.uniqueColumns.length > 0) {
            existingId = getExistingId(tableName, schema.idColumn, schema.uniqueColumns, columnValues);
        }

        long actualId;
        if (existingId > 0) {
            // updateRow logs its own errors and returns nothing, so this path always reports
            // success to the caller.
            updateRow(tableName, schema, columnValues, existingId);
            actualId = existingId;
        } else {
            actualId = insertRow(tableName, schema, columnValues);
        }

        // Records the new or matched id so later rows whose values carry this reference bind the
        // real id.
        if (logicalId != null && actualId > 0) {
            refMap.put(logicalId, actualId);
        }

        return actualId > 0;
    }

    /**
     * An id-type of "max" computes the next id inside the INSERT; any other value, including none,
     * leaves the id column out for the database to fill.
     */
    private long insertRow(String tableName, TableSchema schema, LinkedHashMap<String, String> columnValues) {
        if ("max".equals(schema.idType)) {
            return insertWithMaxId(tableName, schema, columnValues);
        }
        return insertWithIdentity(tableName, schema, columnValues);
    }

    private long insertWithMaxId(String tableName, TableSchema schema, LinkedHashMap<String, String> columnValues) {
        // Returns null for a name that fails the pattern; only matched names are concatenated into
        // the SQL text.
        String safeTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        String safeIdColumn = AMSecurityUtil.matchColumnNamePattern(schema.idColumn);
        if (safeTableName == null || safeIdColumn == null) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: insertWithMaxId() :: Invalid table or id column name: " + tableName);
            return -1;
        }

        List<ColumnParam> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // The id column is listed first, matching the COALESCE expression that opens the select
        // list below.
        sql.append("INSERT INTO ").append(safeTableName).append(" (").append(safeIdColumn);

        for (String col : columnValues.keySet()) {
            String safeCol = AMSecurityUtil.matchColumnNamePattern(col);
            if (safeCol == null) {
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: insertWithMaxId() :: Invalid column name: " + col);
                return -1;
            }
            sql.append(", ").append(safeCol);
        }

        // The new id is computed in the statement as MAX(id)+1
        sql.append(") SELECT COALESCE(MAX(").append(safeIdColumn).append(")+1, 1)");

        for (Map.Entry<String, String> entry : columnValues.entrySet()) {
            // For an encrypted column the placeholder is the encoded expression, not a bare "?",
            // but it still binds one value.
            ColumnParam param = resolveParam(entry.getKey(), entry.getValue(), schema);
            params.add(param);
            sql.append(", ").append(param.placeholder);
        }

        sql.append(" FROM ").append(safeTableName);

        PreparedStatement insertPs = null;
        PreparedStatement selectPs = null;
        ResultSet rs = null;
        try {
            insertPs = AMConnectionPool.getPreparedStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                bindParam(insertPs, i + 1, params.get(i));
            }
            AMConnectionPool.executeUpdateStmt(insertPs);

            // The highest id after the insert, read in a separate statement, is taken as the new
            // row's id.
            selectPs = AMConnectionPool.getPreparedStatement("SELECT MAX(" + safeIdColumn + ") FROM " + safeTableName);
            rs = AMConnectionPool.executeQuery(selectPs);
            if (rs != null && rs.next()) {
                return rs.getLong(1);
            }
            return -1;
        } catch (Exception e) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: insertWithMaxId() :: Exception for " + tableName + " - " + e.getMessage());
            e.printStackTrace();
            return -1;
        } finally {
            AMConnectionPool.closePreparedStatement(insertPs);
            AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
        }
    }

    /**
     * Same flow as insertWithMaxId but with a plain VALUES list, so the id column must be
     * generated by the database.
     */
    private long insertWithIdentity(String tableName, TableSchema schema, LinkedHashMap<String, String> columnValues) {
        String safeTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        String safeIdColumn = AMSecurityUtil.matchColumnNamePattern(schema.idColumn);
        if (safeTableName == null || safeIdColumn == null) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: insertWithIdentity() :: Invalid table or id column name: " + tableName);
            return -1;
        }

        List<ColumnParam> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // The id column is left out of the column list.
        sql.append("INSERT INTO ").append(safeTableName).append(" (");

        boolean first = true;
        for (String col : columnValues.keySet()) {
            String safeCol = AMSecurityUtil.matchColumnNamePattern(col);
            if (safeCol == null) {
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: insertWithIdentity() :: Invalid column name: " + col);
                return -1;
            }
            if (!first) sql.append(", ");
            sql.append(safeCol);
            first = false;
        }
        sql.append(") VALUES (");

        first = true;
        for (Map.Entry<String, String> entry : columnValues.entrySet()) {
            ColumnParam param = resolveParam(entry.getKey(), entry.getValue(), schema);
            params.add(param);
            if (!first) sql.append(", ");
            sql.append(param.placeholder);
            first = false;
        }
        sql.append(")");

        PreparedStatement insertPs = null;
        PreparedStatement selectPs = null;
        ResultSet rs = null;
        try {
            insertPs = AMConnectionPool.getPreparedStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                bindParam(insertPs, i + 1, params.get(i));
            }
            AMConnectionPool.executeUpdateStmt(insertPs);

            // As in insertWithMaxId, the new id is read back as the table's current maximum.
            selectPs = AMConnectionPool.getPreparedStatement("SELECT MAX(" + safeIdColumn + ") FROM " + safeTableName);
            rs = AMConnectionPool.executeQuery(selectPs);
            if (rs != null && rs.next()) {
                return rs.getLong(1);
            }
            return -1;
        } catch (Exception e) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: insertWithIdentity() :: Exception for " + tableName + " - " + e.getMessage());
            e.printStackTrace();
            return -1;
        } finally {
            AMConnectionPool.closePreparedStatement(insertPs);
            AMConnectionPool.closeResultSetandPrepStmt(rs, selectPs);
        }
    }

    /**
     * Returns without writing anything when a name fails validation or when no column remains to
     * set.
     */
    private void updateRow(String tableName, TableSchema schema, LinkedHashMap<String, String> columnValues, long existingId) {
        String safeTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        String safeIdColumn = AMSecurityUtil.matchColumnNamePattern(schema.idColumn);
        if (safeTableName == null || safeIdColumn == null) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: updateRow() :: Invalid table or id column name: " + tableName);
            return;
        }

        // Unique columns identify the row and are not updated
        Set<String> uniqueSet = new HashSet<>();
        // Upper-cased on both sides so unique columns match attribute names regardless of case.
        if (schema.uniqueColumns != null) {
            for (String uc : schema.uniqueColumns) {
                uniqueSet.add(uc.toUpperCase());
            }
        }

        List<ColumnParam> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(safeTableName).append(" SET ");

        boolean first = true;
        for (Map.Entry<String, String> entry : columnValues.entrySet()) {
            String col = entry.getKey();
            // Unique columns only locate the row and are never rewritten.
            if (uniqueSet.contains(col.toUpperCase())) {
                continue;
            }
            String safeCol = AMSecurityUtil.matchColumnNamePattern(col);
            if (safeCol == null) {
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: updateRow() :: Invalid column name: " + col);
                return;
            }
            ColumnParam param = resolveParam(col, entry.getValue(), schema);
            params.add(param);
            if (!first) sql.append(", ");
            sql.append(safeCol).append(" = ").append(param.placeholder);
            first = false;
        }

        // first is still true only when every column was unique or there were none, so no UPDATE
        // is sent.
        if (first) {
            return;
        }

        sql.append(" WHERE ").append(safeIdColumn).append(" = ?");

        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql.toString());
            for (int i = 0; i < params.size(); i++) {
                bindParam(ps, i + 1, params.get(i));
            }
            // The row id is bound after all SET values, matching the single trailing placeholder
            // in WHERE.
            ps.setLong(params.size() + 1, existingId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: updateRow() :: Exception updating " + tableName + " id=" + existingId + " - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Checks run in a fixed order: reference, encrypted column, boolean column, integer column,
     * then plain string. A null or empty plain value binds an empty string.
     */
    private ColumnParam resolveParam(String columnName, String value, TableSchema schema) {
        if (value != null && REF_PATTERN.matcher(value).matches()) {
            Long refValue = refMap.get(value);
            if (refValue != null) {
                // A reference is always bound as BIGINT; an unresolved one binds SQL NULL of that
                // type.
                return new ColumnParam("?", refValue, java.sql.Types.BIGINT);
            }
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: resolveParam() :: Unresolved ref: " + value);
            return new ColumnParam("?", null, java.sql.Types.BIGINT);
        }

        // Matched case-sensitively against names split on commas with no trimming, so "A, B" in
        // the schema yields " B".
        if (schema.encryptColumns != null && schema.encryptColumns.contains(columnName)) {
            // The placeholder is wrapped by DBQueryUtil.encode; a null value binds an empty
            // string.
            return new ColumnParam(DBQueryUtil.encode("?"), value != null ? value : "", java.sql.Types.VARCHAR);
        }

        if ("ISINTERNAL".equalsIgnoreCase(columnName) || "GETALLFIELDS".equalsIgnoreCase(columnName)) {
            // Only "true" in any case gives true; null or any other text gives false.
            return new ColumnParam("?", "true".equalsIgnoreCase(value), java.sql.Types.BOOLEAN);
        }

        if ("TIMEOUT".equalsIgnoreCase(columnName) || "REOPENDAYS".equalsIgnoreCase(columnName)) {
            try {
                // Integer.parseInt throws NumberFormatException on null as well as on bad text, so
                // both bind 0 after logging.
                return new ColumnParam("?", Integer.parseInt(value), java.sql.Types.INTEGER);
            } catch (NumberFormatException e) {
                AMLog.logAddOnIntegration("CITSeedDataProcessor :: resolveParam() :: Invalid numeric value for " + columnName + ": " + value);
                return new ColumnParam("?", 0, java.sql.Types.INTEGER);
            }
        }

        if (value != null && !value.isEmpty()) {
            return new ColumnParam("?", value, java.sql.Types.VARCHAR);
        }
        return new ColumnParam("?", "", java.sql.Types.VARCHAR);
    }

    /**
     * Builds "SELECT id FROM table WHERE c1 = ? AND c2 = ?" from the unique columns and returns
     * the first match, or -1 to make the caller insert. Values are looked up by the schema's exact
     * column name, so attribute names must match its case.
     */
    private long getExistingId(String tableName, String idColumn, String[] uniqueColumns, LinkedHashMap<String, String> columnValues) {
        String safeTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        String safeIdColumn = AMSecurityUtil.matchColumnNamePattern(idColumn);
        if (safeTableName == null || safeIdColumn == null) {
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: getExistingId() :: Invalid table or id column name: " + tableName);
            return -1;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(safeIdColumn).append(" FROM ").append(safeTableName).append(" WHERE ");

            String[] resolvedValues = new String[uniqueColumns.length];
            boolean[] isNumeric = new boolean[uniqueColumns.length];

            for (int i = 0; i < uniqueColumns.length; i++) {
                String safeUniqueCol = AMSecurityUtil.matchColumnNamePattern(uniqueColumns[i]);
                if (safeUniqueCol == null) {
                    AMLog.logAddOnIntegration("CITSeedDataProcessor :: getExistingId() :: Invalid unique column name: " + uniqueColumns[i]);
                    return -1;
                }
                if (i > 0) sql.append(" AND ");
                sql.append(safeUniqueCol).append(" = ?");

                String rawValue = columnValues.get(uniqueColumns[i]);
                // A reference binds as a long; if it is not yet in refMap the lookup gives up and
                // returns -1.
                if (rawValue != null && REF_PATTERN.matcher(rawValue).matches()) {
                    Long refValue = refMap.get(rawValue);
                    resolvedValues[i] = refValue != null ? String.valueOf(refValue) : null;
                    isNumeric[i] = true;
                } else {
                    resolvedValues[i] = rawValue;
                    isNumeric[i] = false;
                }
                // A missing unique value or an unresolved reference means no match, and the row
                // will be inserted.
                if (resolvedValues[i] == null) {
                    return -1;
                }
            }

            ps = AMConnectionPool.getPreparedStatement(sql.toString());
            for (int i = 0; i < resolvedValues.length; i++) {
                if (isNumeric[i]) {
                    ps.setLong(i + 1, Long.parseLong(resolvedValues[i]));
                } else {
                    ps.setString(i + 1, resolvedValues[i]);
                }
            }

            rs = AMConnectionPool.executeQuery(ps);
            // When several rows match, only the first returned is used.
            if (rs != null && rs.next()) {
                return rs.getLong(1);
            }
        } catch (Exception e) {
            // A query error also yields -1, which leads to an insert.
            AMLog.logAddOnIntegration("CITSeedDataProcessor :: getExistingId() :: Exception for " + tableName + " - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return -1;
    }

    /**
     * Reads only the root, table and CITemplate elements; every other element is ignored in this
     * pass.
     */
    private static class MetadataHandler extends DefaultHandler {
        private int version = -1;
        private final Map<String, TableSchema> schemaMap = new HashMap<>();
        private final Map<String, Map<String, String>> templateRefs = new LinkedHashMap<>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The root element carries VERSION; a non-numeric value resets version to -1.
            if ("TPINewIntegrations".equals(qName)) {
                String versionStr = attributes.getValue("VERSION");
                if (versionStr != null && !versionStr.isEmpty()) {
                    try {
                        version = Integer.parseInt(versionStr);
                    } catch (NumberFormatException e) {
                        version = -1;
                    }
                }
            } else if ("table".equals(qName)) {
                TableSchema ts = new TableSchema();
                ts.name = attributes.getValue("name");
                // Tables outside ALLOWED_TABLES get no schema, so their rows are skipped later. A
                // second table element with the same name replaces the first.
                if (ts.name == null || !ALLOWED_TABLES.contains(ts.name)) {
                    return;
                }
                ts.idColumn = attributes.getValue("id-column");
                ts.idType = attributes.getValue("id-type");
                String encCols = attributes.getValue("encrypt-columns");
                if (encCols != null && !encCols.isEmpty()) {
                    // Split on commas without trimming, so column names must not have surrounding
                    // spaces.
                    ts.encryptColumns = new HashSet<>(Arrays.asList(encCols.split(",")));
                }
                String uniqueCol = attributes.getValue("unique-column");
                if (uniqueCol != null && !uniqueCol.isEmpty()) {
                    ts.uniqueColumns = uniqueCol.split(",");
                }
                schemaMap.put(ts.name, ts);
            } else if ("CITemplate".equals(qName)) {
                String templateName = attributes.getValue("TEMPLATENAME");
                if (templateName != null && !templateName.isEmpty()) {
                    Map<String, String> refs = new HashMap<>();
                    refs.put("TEMPLATEID", attributes.getValue("TEMPLATEID"));
                    refs.put("ADDWEBHOOKID", attributes.getValue("ADDWEBHOOKID"));
                    refs.put("UPDATEWEBHOOKID", attributes.getValue("UPDATEWEBHOOKID"));
                    refs.put("CLOSEWEBHOOKID", attributes.getValue("CLOSEWEBHOOKID"));
                    refs.put("REOPENWEBHOOKID", attributes.getValue("REOPENWEBHOOKID"));
                    refs.put("GETWEBHOOKID", attributes.getValue("GETWEBHOOKID"));
                    templateRefs.put(templateName, refs);
                }
            }
        }

        int getVersion() { return version; }
        Map<String, TableSchema> getSchemaMap() { return schemaMap; }
        Map<String, Map<String, String>> getTemplateRefs() { return templateRefs; }
    }

    /**
     * Non-static so it can call processRow and share refMap. Every element outside schema, other
     * than the root and table elements, is treated as a data row in document order.
     */
    private class DataRowHandler extends DefaultHandler {
        private boolean hasFailures = false;
        private boolean insideSchema = false;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The root and schema elements are not rows; schema only starts skipping until its end
            // tag.
            if ("TPINewIntegrations".equals(qName) || "schema".equals(qName)) {
                if ("schema".equals(qName)) {
                    insideSchema = true;
                }
                return;
            }

            // Table elements are skipped even outside schema.
            if (insideSchema || "table".equals(qName)) {
                return;
            }

            if (!processRow(qName, attributes)) {
                hasFailures = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Ends the skipped schema section so the rows after it are processed.
            if ("schema".equals(qName)) {
                insideSchema = false;
            }
        }

        boolean hasFailures() { return hasFailures; }
    }

    /**
     * Pairs the SQL placeholder text with the value to bind and the SQL type needed when that
     * value is null.
     */
    private static class ColumnParam {
        final String placeholder;
        final Object value;
        final int sqlType;

        ColumnParam(String placeholder, Object value, int sqlType) {
            this.placeholder = placeholder;
            this.value = value;
            this.sqlType = sqlType;
        }
    }

    /**
     * Chooses the setter by the value's runtime type, and any other value is cast to String.
     * sqlType is used only for null.
     */
    private void bindParam(PreparedStatement ps, int index, ColumnParam param) throws Exception {
        if (param.value == null) {
            ps.setNull(index, param.sqlType);
        } else if (param.value instanceof Long) {
            ps.setLong(index, (Long) param.value);
        } else if (param.value instanceof Integer) {
            ps.setInt(index, (Integer) param.value);
        } else if (param.value instanceof Boolean) {
            ps.setBoolean(index, (Boolean) param.value);
        } else {
            ps.setString(index, (String) param.value);
        }
    }

    /**
     * Filled from a table element's attributes. encryptColumns and uniqueColumns stay null when
     * their attribute is missing or empty.
     */
    private static class TableSchema {
        String name;
        String idColumn;
        String idType;
        Set<String> encryptColumns;
        String[] uniqueColumns;
    }
}
