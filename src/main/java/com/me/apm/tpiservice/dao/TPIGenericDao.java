/*
 * Filters table access requests before they reach TPIQueryProcessor, which this class calls
 * through static methods and never holds as state. Most public methods first reject a caller
 * object that is not a TPIService, since instanceof is false for null too. They then check every
 * table name against a fixed allow-list, and only then forward the remaining arguments unchanged.
 * Rejected requests are logged at WARNING and produce null, or for void methods an early return,
 * instead of an exception. Query, add and update checks use the read/write list, and deletes use a
 * narrower list.
 */
package com.me.apm.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPICriteriaModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDaoInterface;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TPIGenericDao implements TPIDaoInterface{
    
    /**
     * Shared by every method here for the warnings written when a request is rejected; the named
     * logger routes them to its own output.
     */
    private static final Logger RDBLOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout"); //NO I18N
    
    /**
     * Names of the tables that queries, joins, adds and updates may touch, filled once by the
     * static block below before any instance exists. Lookups use List.contains, so matching is
     * exact and case-sensitive: "itom_elements" would be rejected even though "ITOM_ELEMENTS" is
     * listed.
     */
    private static final List<String> READ_WRITE_ALLOWED_TABLES = new ArrayList<>();
    static {
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_TYPE"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENTS"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_DETAILS"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_APPLICATIONS"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_RELATIONSHIPS"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("RELATIONSHIP_TYPE"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("RELATIONSHIP_MODULES"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_RELATIONSHIP_MODULEMAPPING"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY_MAPPING"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_NAMES"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_UNIQUEID_MAPPER"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_MODULE_MAPPING"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_UNIQUEIDENTIFIER"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("WebHookSettings"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("WebHookProps"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("CITemplate"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("CITemplateFeatureTriggers"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("CITemplateFeatures"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("CITemplateVsActionProfileMapping"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("NPCITemplateMapping"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("CITemplateActionDetails"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("AM_OAUTHPROVIDER"); //NO I18N
    	READ_WRITE_ALLOWED_TABLES.add("AM_AUDIT_OPERATIONS"); //NO I18N
    	READ_WRITE_ALLOWED_TABLES.add("TPISIEMCRITERIA"); //NO I18N
    	READ_WRITE_ALLOWED_TABLES.add("TPISIEMCRITERIAPROPS"); //NO I18N
    	READ_WRITE_ALLOWED_TABLES.add("TPISettings"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("SIEMPROFILE"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("SIEMPROFILEPROPS"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("NPSIEMMapping"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("TPIProps"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("TPICustomFields"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("CITFieldsAPIList"); //NO I18N
        READ_WRITE_ALLOWED_TABLES.add("CITFieldsAPIListMap"); //NO I18N
    }
    
    
    /**
     * Names of the tables deleteRecord may touch; every entry also appears in the read/write list,
     * but not the reverse. For example, ITOM_APPLICATIONS, RELATIONSHIP_TYPE and AM_OAUTHPROVIDER
     * can be queried and written but a delete on them is refused.
     */
    private static final List<String> DELETE_ALLOWED_TABLES = new ArrayList<>();
    static {
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENTS"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_DETAILS"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY_MAPPING"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_NAMES"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_UNIQUEID_MAPPER"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_MODULE_MAPPING"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_RELATIONSHIPS"); //NO I18N
        DELETE_ALLOWED_TABLES.add("ITOM_RELATIONSHIP_MODULEMAPPING"); //NO I18N
        DELETE_ALLOWED_TABLES.add("WebHookSettings"); //NO I18N
        DELETE_ALLOWED_TABLES.add("WebHookProps"); //NO I18N
        DELETE_ALLOWED_TABLES.add("CITemplate"); //NO I18N
        DELETE_ALLOWED_TABLES.add("CITemplateFeatureTriggers"); //NO I18N
        DELETE_ALLOWED_TABLES.add("CITemplateFeatures"); //NO I18N
        DELETE_ALLOWED_TABLES.add("CITemplateVsActionProfileMapping"); //NO I18N
        DELETE_ALLOWED_TABLES.add("NPCITemplateMapping"); //NO I18N
        DELETE_ALLOWED_TABLES.add("CITemplateActionDetails"); //NO I18N
        DELETE_ALLOWED_TABLES.add("TPISIEMCRITERIA"); //NO I18N
        DELETE_ALLOWED_TABLES.add("TPISIEMCRITERIAPROPS"); //NO I18N
        DELETE_ALLOWED_TABLES.add("TPISettings"); //NO I18N
        DELETE_ALLOWED_TABLES.add("SIEMPROFILE"); //NO I18N
        DELETE_ALLOWED_TABLES.add("SIEMPROFILEPROPS"); //NO I18N
        DELETE_ALLOWED_TABLES.add("NPSIEMMapping"); //NO I18N
        DELETE_ALLOWED_TABLES.add("TPIProps"); //NO I18N
        DELETE_ALLOWED_TABLES.add("TPICustomFields"); //NO I18N
    }
    
    /**
     * Returns every row of one allowed table, as column-name to value maps, straight from
     * TPIQueryProcessor.queryRecords. Unlike the methods below, both rejection paths return null
     * without writing a log line.
     */
    public List<Map<String, Object>> queryRecord(String tableName, Object serviceObject) {
        
        // The caller check comes before the table check, so a non-service caller is refused even
        // for a listed table.
        if (!(serviceObject instanceof TPIService)) {            
            return null;
        }
        
        // The null and empty checks run before contains, so a missing name is refused through the
        // same path as an unlisted one.
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            return null;
        }
        
        return TPIQueryProcessor.queryRecords(tableName);
    }

    /**
     * Like queryRecord, but the criteria map is passed through unchecked, so any filtering rules,
     * including an empty or null map, are left to TPIQueryProcessor.queryRecordsWithCriteria.
     */
    @Override
    public List<Map<String, Object>> queryRecordWithCriteria(String tableName, Map<String, Object> criteriaMap, Object serviceObject) {
        
        // Both failure branches log the same message, so a log line alone does not show whether
        // the caller or the table name was refused.
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryRecordWithCriteria() | Query operation not allowed for table: " + tableName);
            return null;
        }
        
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryRecordWithCriteria() | Query operation not allowed for table: " + tableName);
            return null;
        }
        
        return TPIQueryProcessor.queryRecordsWithCriteria(tableName, criteriaMap);
    }

    public List<Map<String, Object>> queryRecordWithCriteriaAndClause(String tableName, Map<String, Object> criteriaMap, Map<String, Object> clauseMap, Object object) {
        return Collections.emptyList();
    }

    /**
     * Applies the same caller and table checks as queryRecordWithCriteria, but the filter arrives
     * as a TPIModelList of TPICriteriaModel entries, which are forwarded without inspection.
     */
    public List<Map<String, Object>> queryRecordWithCustomCriteria(String tableName, TPIModelList<TPICriteriaModel> tpiModelList, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryRecordWithCustomCriteria() | Query operation not allowed for table: " + tableName);
            return null;
        }
        
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryRecordWithCustomCriteria() | Query operation not allowed for table: " + tableName);
            return null;
        }
        
        return TPIQueryProcessor.queryRecordWithCustomCriteria(tableName, tpiModelList);
    }

    public List<Map<String, Object>> sortedQueryRecordWithCustomCriteria(String tableName, String sortedColumn, boolean isAscending, TPIModelList<TPICriteriaModel> tpiModelList, Object serviceObject) {
        return Collections.emptyList();
    }

    /**
     * Returns a single Object rather than a list, built by TPIQueryProcessor from one named column
     * of the rows that match the criteria. Only the table name is checked; columnName and
     * criteriaMap are forwarded as given.
     */
    public Object queryColumnRecordWithCriteria(String tableName, Map<String, Object> criteriaMap, String columnName, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryColumnRecordWithCriteria() | Query operation not allowed for table: " + tableName);
            return null;
        }
        
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryColumnRecordWithCriteria() | Query operation not allowed for table: " + tableName);
            return null;
        }
        
        return TPIQueryProcessor.queryColumnRecordWithCriteria(tableName, criteriaMap, columnName);
    }

    /**
     * Checks the caller and a non-empty table array first, then requires every array entry to be
     * on the read/write list before handing tables, criteria and join details to the processor.
     */
    public List<Map<String, Object>> joinTablesAndQueryRecordsWithCriteria(String[] tables, TPIModelList<TPICriteriaModel> criteriaModel, TPIModelList<TPIJoinModel> joinDetails, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService) || tables == null || tables.length <= 0) {
            // Concatenating the array object logs its identity string rather than its contents, so
            // the table names themselves are not shown on this path.
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesAndQueryRecordsWithCriteria() | Invalid input parameters | isTPIService: " + (serviceObject instanceof TPIService) + " | tables: " + tables);
            return null;
        }
        
        // The loop stops at the first bad entry. With {"ITOM_ELEMENTS", "ITOM_APPLICATIONS"} both
        // pass and the join runs, while with {"ITOM_ELEMENTS", null} the second entry logs "table:
        // null" and null is returned without any processor call.
        for(String table: tables){
            if (table == null || table.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(table)) {
                RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesAndQueryRecordsWithCriteria() | Query operation not allowed for table: " + table);
                return null;
            }
        }
        return TPIQueryProcessor.joinTablesAndQueryRecordsWithCriteria(tables, criteriaModel, joinDetails);
    }

    /**
     * Uses the same checks as joinTablesAndQueryRecordsWithCriteria, but the result from the
     * processor is a map of maps keyed by a String instead of a list of rows. Changing the
     * allow-list rules here means changing each join method separately, because the validation is
     * repeated in each one.
     */
    public Map<String, Map<String, Object>> joinTablesAndQueryRecordWithCriteria(String[] tables, TPIModelList<TPICriteriaModel> criteriaModel, TPIModelList<TPIJoinModel> joinDetails, Object serviceObject) {
        if (!(serviceObject instanceof TPIService) || tables == null || tables.length <= 0) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesAndQueryRecordWithCriteria() | Invalid input parameters | isTPIService: " + (serviceObject instanceof TPIService) + " | tables: " + tables);
            return null;
        }
        
        for(String table: tables){
            if (table == null || table.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(table)) {
                RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesAndQueryRecordWithCriteria() | Query operation not allowed for table: " + table);
                return null;
            }
        }
        
        return TPIQueryProcessor.joinTablesAndQueryRecordWithCriteria(tables, criteriaModel, joinDetails);
    }

    /**
     * Is the join variant with no criteria argument; only the join models go to the processor,
     * after the same caller, empty-array and per-table checks.
     */
    public List<Map<String, Object>> joinTablesAndQueryRecord(String[] tables, TPIModelList<TPIJoinModel> tpiModelList, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService) || tables == null || tables.length <= 0) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesAndQueryRecord() | Invalid input parameters | isTPIService: " + (serviceObject instanceof TPIService) + " | tables: " + tables);
            return null;
        }
        
        for(String table: tables){
            if (table == null || table.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(table)) {
                RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesAndQueryRecord() | Query operation not allowed for table: " + table);
                return null;
            }
        }
        
        return TPIQueryProcessor.joinTablesAndQueryRecord(tables, tpiModelList);
    }

    /**
     * Writes updateValues into the rows selected by criteriaMap. Three guards must all pass in
     * order: the caller, the table name, and then non-empty criteria. updateValues itself is not
     * checked.
     */
    public void updateRecord(String tableName, Map<String, Object> updateValues, Map<String, Object> criteriaMap, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.updateRecord() | Update operation not allowed for table: " + tableName);
            return;
        }
        
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.updateRecord() | Update operation not allowed for table: " + tableName);
            return;
        }
        
        // A null or empty criteria map stops the update here with a warning, so
        // TPIQueryProcessor.updateRecord is never asked to run an update with no row selection.
        if (criteriaMap == null || criteriaMap.isEmpty()) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.updateRecord() | No criteria provided for update operation");
            return;
        }
        
        TPIQueryProcessor.updateRecord(tableName, updateValues, criteriaMap);
    }

    public void updateRecordWithCustomCriteria(String tableName, Map<String, Object> updateValues, TPIModelList<TPICriteriaModel> criteriaModel, Object serviceObject) {
    }

    /**
     * Is the only method checked against DELETE_ALLOWED_TABLES. A table that is readable and
     * writable but not delete-listed, such as ITOM_ELEMENT_TYPE, is logged and skipped with no
     * exception.
     */
    public void deleteRecord(String tableName, Map<String, Object> criteria, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.deleteRecord() | Delete operation not allowed for table: " + tableName);
            return;
        }
        
        // The criteria map is forwarded as is once the table passes, with no null or empty check
        // like the one in updateRecord.
        if (tableName == null || tableName.isEmpty() || !DELETE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.deleteRecord() | Delete operation not allowed for table: " + tableName);
            return;
        }
        
        TPIQueryProcessor.deleteRecord(tableName, criteria);
    }

    /**
     * Inserts a single row of column-to-value pairs into an allowed table. Because the method is
     * void, a refused insert can only be seen in the log.
     */
    public void addRecord(String tableName, Map<String, Object> values, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecord() | Add operation not allowed for table: " + tableName);
            return;
        }
        
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecord() | Add operation not allowed for table: " + tableName);
            return;
        }
        
        TPIQueryProcessor.addRecord(tableName, values);
    }

    /**
     * Uses the same checks as addRecord, but returns the map that
     * TPIQueryProcessor.addAndFetchRecord builds after the insert, so callers can read the stored
     * row back. A null result means either that the request was refused here or whatever the
     * processor returns.
     */
    public Map<String, Object> addAndFetchRecord(String tableName, Map<String, Object> values, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addAndFetchRecord() | Add operation not allowed for table: " + tableName);
            return null;
        }
        
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addAndFetchRecord() | Add operation not allowed for table: " + tableName);
            return null;
        }
        
        return TPIQueryProcessor.addAndFetchRecord(tableName, values);
    }

    /**
     * Is the batch form of addRecord. The table check is done once for the whole list, and the
     * list of row maps goes to TPIQueryProcessor.addRecords in a single call.
     */
    public void addRecords(String tableName, List<Map<String, Object>> values, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecords() | Add operation not allowed for table: " + tableName);
            return;
        }
        
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecords() | Add operation not allowed for table: " + tableName);
            return;
        }
        
        TPIQueryProcessor.addRecords(tableName, values);
    }

    /**
     * Reads all rows of an allowed table but passes the requested column names along so the
     * processor can limit each row map to them; the column list is not validated here.
     */
    public List<Map<String, Object>> queryRecordWithColumns(String tableName, List<String> columnNames, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryRecordWithColumns() | Query operation not allowed for table: " + tableName);
            return null;
        }
        
        if (tableName == null || tableName.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryRecordWithColumns() | Query operation not allowed for table: " + tableName);
            return null;
        }
        
        return TPIQueryProcessor.queryRecordsWithColumns(tableName, columnNames);
    }

    /**
     * Inserts related rows into two tables in one processor call. The per-table values come keyed
     * by table name in tableNamesVsColumnsAndValues, and foreignKeyColumn names the column of
     * foreignTable that links it to primaryTable.
     */
    public Map<String, Object> addRecordToPrimaryAndForeignTables(String primaryTable, String foreignKeyColumn, String foreignTable, Map<String, Map<String, Object>> tableNamesVsColumnsAndValues, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecordToPrimaryAndForeignTables() | Add operation not allowed for tables: " + primaryTable + ", " + foreignTable);
            return null;
        }
        
        // Both table names must be non-empty and on the read/write list, and the foreign key
        // column must be non-empty. Only the two named tables are checked, not the keys of
        // tableNamesVsColumnsAndValues.
        if (primaryTable == null || primaryTable.isEmpty() || foreignKeyColumn == null || foreignKeyColumn.isEmpty() || foreignTable == null || foreignTable.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(primaryTable) || !READ_WRITE_ALLOWED_TABLES.contains(foreignTable)) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecordToPrimaryAndForeignTables() | Add operation not allowed for tables: " + primaryTable + ", " + foreignTable);
            return null;
        }
        
        return TPIQueryProcessor.addRecordToPrimaryAndForeignTables(primaryTable, foreignKeyColumn, foreignTable, tableNamesVsColumnsAndValues);
    }

    /**
     * Runs a caller-supplied query string with positional params through
     * TPIQueryProcessor.getQueryOutput. The only checks here are the service type and a non-null,
     * non-empty query text, so no table name passes through either allow-list on this path.
     */
    public List<Map<String, Object>> getQueryOutput(String query, List<Object> params, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService) || query == null || query.isEmpty()) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.getQueryOutput() | Invalid input parameters | isTPIService: " + (serviceObject instanceof TPIService) + " | query: " + query);
            return null;
        }
        
        return TPIQueryProcessor.getQueryOutput(query, params);
    }

    public List<Map<String, Object>> joinAnyTablesWithCriAndQueryRecord(String[] tables, TPIModelList<TPICriteriaModel> criteriaModel, TPIModelList<TPIJoinModel> joinDetails, Object serviceObject) {
        return Collections.emptyList();
    }

    public Properties getOauthDetailsForId(Long oauthID, Object serviceObject) {
        return null;
    }

    /**
     * Follows the same validation as the other join methods, rejecting a non-service caller, a
     * null or empty array, or any unlisted table, and then forwards tables, criteria and join
     * details to TPIQueryProcessor.joinTablesWithCriAndQueryRecord.
     */
    public List<Map<String, Object>> joinTablesWithCriAndQueryRecord(String[] tables, TPIModelList<TPICriteriaModel> criteriaModel, TPIModelList<TPIJoinModel> joinDetails, Object serviceObject) {
        
        if (!(serviceObject instanceof TPIService) || tables == null || tables.length <= 0) {
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesWithCriAndQueryRecord() | Invalid input parameters | isTPIService: " + (serviceObject instanceof TPIService) + " | tables: " + tables);
            return null;
        }
        
        for(String table: tables){
            if (table == null || table.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(table)) {
                RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesWithCriAndQueryRecord() | Query operation not allowed for table: " + table);
                return null;
            }
        }
        
        return TPIQueryProcessor.joinTablesWithCriAndQueryRecord(tables, criteriaModel, joinDetails);
    
    }
}
