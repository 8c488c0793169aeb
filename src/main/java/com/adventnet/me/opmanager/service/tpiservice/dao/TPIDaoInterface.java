/*
 * Declares the database operations that the DAO classes reach through the service's
 * getDBHandler(). Tables are named by string and rows travel as maps from column name to value.
 * Filters are given either as plain column-to-value maps or as lists of TPICriteriaModel, and
 * joins as lists of TPIJoinModel. Every method takes the service object as a plain Object, in last
 * place.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface TPIDaoInterface {
	
    /**
     * Takes no filter; TPIServiceDao iterates its result directly.
     */
    List<Map<String, Object>> queryRecord(String tableName, Object tpiServiceObj);
	
	/**
	 * TPICustomFieldsDao calls this both with a PROFILEID entry and with an empty map.
	 */
	List<Map<String, Object>> queryRecordWithCriteria(String tableName, Map<String, Object> criteriaMap, Object tpiServiceObj);
	
	List<Map<String, Object>> queryRecordWithCriteriaAndClause(String tableName, Map<String, Object> criteriaMap, Map<String, Object> orderByClause, Object tpiServiceObj);

	List<Map<String, Object>> queryRecordWithCustomCriteria(String tableName, TPIModelList<TPICriteriaModel> criteriaList, Object tpiServiceObj);
	
	List<Map<String, Object>> sortedQueryRecordWithCustomCriteria(String tableName, String orderByColumn, boolean orderInAscending, TPIModelList<TPICriteriaModel> criteriaList, Object tpiServiceObj);

	Object queryColumnRecordWithCriteria(String tableName, Map<String, Object> criteriaMap, String columnName, Object tpiServiceObj);

	Map<String, Map<String, Object>> joinTablesAndQueryRecordWithCriteria(String[] tableList, TPIModelList<TPICriteriaModel> selectedCriteriaList, TPIModelList<TPIJoinModel> joinCriteriaList, Object tpiServiceObj);

	List<Map<String, Object>> joinTablesAndQueryRecordsWithCriteria(String[] tableList, TPIModelList<TPICriteriaModel> selectedCriteriaList, TPIModelList<TPIJoinModel> joinCriteriaList, Object tpiServiceObj);

	List<Map<String, Object>> joinTablesAndQueryRecord(String[] tableList, TPIModelList<TPIJoinModel> joinCriteriaList, Object tpiServiceObj);

	List<Map<String, Object>> joinTablesWithCriAndQueryRecord(String[] tableList, TPIModelList<TPICriteriaModel> selectedCriteriaList, TPIModelList<TPIJoinModel> joinCriteriaList, Object tpiServiceObj);

	/**
	 * updateValuesMap gives the columns to set and criteriaMap selects the rows, as in
	 * updateCustomFieldDetails, which matches rows on FIELDID alone.
	 */
	void updateRecord(String tableName, Map<String, Object> updateValuesMap, Map<String, Object> criteriaMap, Object tpiServiceObj);
	
	void updateRecordWithCustomCriteria(String tableName, Map<String, Object> updateValuesMap, TPIModelList<TPICriteriaModel> criteriaList, Object tpiServiceObj);
	
	/**
	 * TPICustomFieldsDao calls this to clear a profile before reinserting it, and to remove fields
	 * by FIELDID and PRODUCTNAME.
	 */
	void deleteRecord(String tableName, Map<String, Object> criteriaMap, Object tpiServiceObj);
	
	void addRecord(String tableName, Map<String, Object> recordObjectMap, Object tpiServiceObj);
	
	Map<String, Object> addAndFetchRecord(String tableName, Map<String, Object> recordObjectMap, Object tpiServiceObj);
	
	/**
	 * Each map becomes one row; the shown callers never pass an empty list.
	 */
	void addRecords(String tableName, List<Map<String, Object>> recordObjectMapList, Object tpiServiceObj);
	
	List<Map<String, Object>> queryRecordWithColumns(String tableName, List<String> criteriaColumns, Object tpiServiceObj);

	Map<String, Object> addRecordToPrimaryAndForeignTables(String primaryTable, String foreignTable, String commonField, Map<String, Map<String, Object>> recordObjectMap, Object tpiServiceObj);

	List<Map<String, Object>> getQueryOutput(String selectCriteria, List<Object> criteriaValues, Object tpiServiceObj);
	
	List<Map<String, Object>> joinAnyTablesWithCriAndQueryRecord(String[] tableList, TPIModelList<TPICriteriaModel> selectedCriteriaList, TPIModelList<TPIJoinModel> joinCriteriaList,
	Object tpiServiceObj);

	Properties getOauthDetailsForId(Long profileId, Object tpiServiceObj);
}
