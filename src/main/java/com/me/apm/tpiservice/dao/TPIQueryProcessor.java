package com.me.apm.tpiservice.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ITOMTPIDebugLogger;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIColumnModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICriteriaModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.me.apm.integrations.model.CustomIntegrationConstants;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TPIQueryProcessor {

	/**
	 * Keyed by the exact table name a caller passes, so lookups are case-sensitive: "WebHookProps"
	 * matches but "WEBHOOKPROPS" does not. Each value maps "AVAILABLE_COLUMNS" and
	 * "ENCRYPTED_COLUMNS" to name lists. Callers compare upper-cased column keys against the
	 * encrypted list, so its entries match only if they are written in upper case. The static
	 * block at the end of the class fills it.
	 */
	public static Map<String,HashMap<String,ArrayList<String>>> tableVsEncrtypedColumns = new HashMap<String,HashMap<String,ArrayList<String>>>();
	public static HashMap<String,ArrayList<String>> tableVsColumnNameExpression     = new HashMap<String,ArrayList<String>>();
	
	/**
	 * Set of SQL reserved words that must be quoted when used as column names.
	 */
	private static final Set<String> SQL_RESERVED_WORDS = new HashSet<>();
	
	/**
	 * Escapes the column name if it is one of the known reserved words,
	 * leaving standard column names (like ID, NAME, etc.) untouched.
	 * 
	 * @param columnName The column name to quote
	 * @return The quoted column name, or the original if it doesn't need quoting
	 */
	public static String quoteColumnName(String columnName) {
		// A null name is handed back unchanged. Any other name is upper-cased only for the lookups
		// below, while the escaped or returned text keeps the caller's casing, so "order" and
		// "Order" are both escaped.
		if (columnName == null) {
			return columnName;
		}
		String upperCaseColumnName = columnName.toUpperCase();
		
		// "CLOSE" is only quoted for MSSQL
		if ("CLOSE".equals(upperCaseColumnName)) {
			// Example: "close" on PostgreSQL returns here unchanged, while on MSSQL it falls
			// through to the set check below and is escaped, because CLOSE is registered in the
			// static block.
			if (!DBQueryUtil.isMssql()) {
				return columnName; // Don't quote for non-MSSQL databases
			}
		}
		
		// Only quote if it's a known reserved word
		if (SQL_RESERVED_WORDS.contains(upperCaseColumnName)) {
			return DBQueryUtil.escapeDBColumn(columnName);
		}
		
		return columnName;
	}

	/**
	 * Reads every row of the table into a map keyed by the upper-cased column label. For a table
	 * registered in tableVsEncrtypedColumns, the statement also selects a decode expression for
	 * each encrypted column, and the record holds that decoded value under the column's own name.
	 * Errors are printed and the rows read before the failure are returned, which is an empty list
	 * when the statement itself fails.
	 */
	public static List<Map<String, Object>> queryRecords(String tableName) {
		List<Map<String, Object>> queryResponse       = new ArrayList<Map<String,Object>>();
		boolean tableContainsEncrytedColumns          = !(tableVsEncrtypedColumns.isEmpty()) && tableVsEncrtypedColumns.containsKey(tableName);
		HashMap<String, ArrayList<String>> columnsMap = null;
		ArrayList<String> encryptedColumns            = null;
		
		StringBuilder query = new StringBuilder("SELECT * FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName));
		if(tableContainsEncrytedColumns){
			columnsMap = tableVsEncrtypedColumns.get(tableName);
			encryptedColumns = columnsMap.get("ENCRYPTED_COLUMNS");
			// The builder is started over so the table name appears once, after the decode list.
			// With ENCRYPTED_COLUMNS [SECRET] the text becomes SELECT *, <decode of SECRET> AS
			// DECODED_SECRET FROM <table>.
			query  = new StringBuilder("SELECT *, ");
			for(String column : encryptedColumns){
				query.append(DBQueryUtil.decodeToString(column)).append(" AS DECODED_").append(column).append(", ");
			}
			// Drops the trailing ", " left by the loop; with an empty encrypted list this trims
			// back to plain SELECT *.
			query.delete(query.length() - 2, query.length());
			query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName));
		}
		ResultSet resultSet = null;
		try{
			resultSet             = AMConnectionPool.executeQueryStmt(query.toString());
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			while(resultSet.next()){
				Map<String,Object> record = new HashMap<String,Object>();
				for(int i=1; i<=rsMetaData.getColumnCount(); i++){
					if(encryptedColumns != null){
						// There are three cases per column. A plain column is copied by position.
						// An encrypted column is stored under its own upper-cased name but with
						// the value of its DECODED_ alias. The alias columns themselves are
						// skipped. The test is a substring match, so any column whose label
						// contains DECODED is left out of the record.
						if(!(encryptedColumns.contains(rsMetaData.getColumnName(i).toUpperCase())) && !(rsMetaData.getColumnName(i).toUpperCase().contains("DECODED"))){
							record.put(rsMetaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
						}
						else if(!(rsMetaData.getColumnName(i).toUpperCase().contains("DECODED"))){
							record.put(rsMetaData.getColumnName(i).toUpperCase() , resultSet.getObject("DECODED_"+ rsMetaData.getColumnName(i).toUpperCase()));
						}
					}
					else{
						record.put(rsMetaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
					}
				}
				queryResponse.add(record);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(resultSet);
		}
		return queryResponse;
	}

	/**
	 * Selects the rows whose columns equal every value in criteriaMap; each key becomes "<column>
	 * = ?" and the clauses are joined by AND. A null or empty map falls back to an unfiltered
	 * queryRecords call. Encrypted columns are decoded and merged into each record exactly as in
	 * queryRecords.
	 */
	public static List<Map<String, Object>> queryRecordsWithCriteria(String tableName, Map<String, Object> criteriaMap) {
		if(criteriaMap == null || criteriaMap.isEmpty()) {
			return queryRecords(tableName);
		}
		List<Map<String,Object>> queryResponse        = new ArrayList<Map<String,Object>>();
		HashMap<String, ArrayList<String>> columnsMap = null;
		ArrayList<String> encryptedColumns            = null;
		boolean tableContainsEncryptedColumns         = !(tableVsEncrtypedColumns.isEmpty()) && tableVsEncrtypedColumns.containsKey(tableName);
		String sanitizedTableName = AMSecurityUtil.matchTableNamePattern(tableName);
		// A name the pattern check rejects ends the call with an empty list before any SQL is
		// built or run; the log shows the raw input.
		if (sanitizedTableName == null) {
			AMLog.logAddOnIntegration("TPIQueryProcessor.queryRecordsWithCriteria | tableName sanitization returned null for: " + tableName);
			return queryResponse;
		}
		StringBuilder query = new StringBuilder("SELECT * FROM ").append(sanitizedTableName).append(" WHERE ");
		if(tableContainsEncryptedColumns){
			columnsMap = tableVsEncrtypedColumns.get(tableName);
			encryptedColumns = columnsMap.get("ENCRYPTED_COLUMNS");
			query  = new StringBuilder("SELECT *, ");
			for(String column : encryptedColumns){
				query.append(DBQueryUtil.decodeToString(column)).append(" AS DECODED_").append(column).append(", ");
			}
			query.delete(query.length() - 2, query.length());
			query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ");
		}
		// Example: {ID=5, NAME=x} yields WHERE ID = ? AND NAME = ?. The binding loop below walks
		// the same entrySet, so placeholder 1 gets 5 and placeholder 2 gets x. The map is not
		// changed between the two passes, so both see one order.
		for(Entry<String, Object> entry : criteriaMap.entrySet()){
			query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(entry.getKey()))).append(" = ?").append(" AND ");
		}
		// Removes the final " AND " (five characters). The loop always leaves it after the last
		// clause, since the map was checked non-empty above.
		query.delete(query.length() - 5, query.length());
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try{
			preparedStatement     = AMConnectionPool.getPreparedStatement(query.toString());
			int itr = 1;
			for(Entry<String, Object> entry : criteriaMap.entrySet()){
				Object value = entry.getValue();
				// String, Integer and Long values use their typed setters; any other value, null
				// included, goes to setObject and is left to the driver to convert.
				if(value instanceof String){
					preparedStatement.setString(itr, (String) value);
				}
				else if(value instanceof Integer){
					preparedStatement.setInt(itr, (int) value);
				}
				else if(value instanceof Long) {
					preparedStatement.setLong(itr, (long) value);
				}
				else{
					preparedStatement.setObject(itr, value);
				}
				itr++;
			}
			resultSet             = AMConnectionPool.executeQuery(preparedStatement);
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			while(resultSet.next()){
				Map<String,Object> record = new HashMap<String,Object>();
				for(int i=1; i<=rsMetaData.getColumnCount(); i++){
					if(encryptedColumns != null){
						if(!(encryptedColumns.contains(rsMetaData.getColumnName(i).toUpperCase())) && !(rsMetaData.getColumnName(i).toUpperCase().contains("DECODED"))){
							record.put(rsMetaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
						}
						else if(!(rsMetaData.getColumnName(i).toUpperCase().contains("DECODED"))){
							record.put(rsMetaData.getColumnName(i).toUpperCase() , resultSet.getObject("DECODED_"+ rsMetaData.getColumnName(i).toUpperCase()));
						}
					}
					else{
						record.put(rsMetaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
					}
				}
				queryResponse.add(record);
			}
		}catch (Exception e) {
			// Failures are logged with the table and message, then printed; the caller gets the
			// rows already collected, usually none.
			AMLog.logAddOnIntegration("TPIQueryProcessor.queryRecordsWithCriteria | EXCEPTION for table: " + tableName + " | error: " + e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		return queryResponse;
	}

	/**
	 * Filters one table with a list of TPICriteriaModel entries, each giving a key, a comparator
	 * code, a value and the connector to the next entry. Values are bound through
	 * setTypedParameter using the column types read from INFORMATION_SCHEMA, so a string "7"
	 * against an integer column is bound as int 7. Unlike queryRecordsWithCriteria, this method
	 * returns encrypted columns as stored, without decode expressions.
	 */
	public static List<Map<String, Object>>  queryRecordWithCustomCriteria(String tableName, TPIModelList<TPICriteriaModel> criteriaModel) {
		if(criteriaModel == null || criteriaModel.isEmpty()) {
			return queryRecords(tableName);
		}
		List<Map<String,Object>> queryResponse        = new ArrayList<Map<String,Object>>();
		StringBuilder query = new StringBuilder("SELECT * FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ");
		Map<String, String> columnTypeMap = getColumnTypeMetadata(tableName);
		List<Object> paramValues = new ArrayList<Object>();
		List<String> paramColumnTypes = new ArrayList<String>();
		for(int i=0; i<criteriaModel.size(); i++) {
			TPICriteriaModel criteria = criteriaModel.get(i);
			query.append(AMSecurityUtil.matchTableNamePattern(criteria.getKey())).append(" ");
			query.append(getComparator(criteria.getComparator()));
			// The type key has the form <lower table>.<UPPER key>, matching how
			// getColumnTypeMetadata stores entries. A miss leaves colType null, and
			// setTypedParameter then falls back to setObject.
			String colType = columnTypeMap.get(tableName.toLowerCase() + "." + criteria.getKey().toUpperCase());
			// Code 8 is IN. A List value gets one placeholder per element, so [1, 2, 3] gives IN
			// (?, ?, ?) and three parameters, all typed with this column's type; an empty list
			// gives IN () with no parameters. Any other value is wrapped as a single IN (?).
			if(criteria.getComparator() == 8) {
				if(criteria.getValue() instanceof List) {
					List<?> valueList = (List<?>) criteria.getValue();
					query.append(" (");
					for(int j=0; j<valueList.size(); j++) {
						query.append("?");
						if(j < valueList.size()-1) {
							query.append(", ");
						}
						paramValues.add(valueList.get(j));
						paramColumnTypes.add(colType);
					}
					query.append(")");
				} else {
					query.append(" (?)");
					paramValues.add(criteria.getValue());
					paramColumnTypes.add(colType);
				}
			} else {
				query.append(" ?");
				paramValues.add(criteria.getValue());
				paramColumnTypes.add(colType);
			}
			// The connector is taken from the current entry and placed before the next one, so the
			// last entry's operation is ignored. Only "or", in any case, gives OR; null, empty or
			// other text gives AND. No parentheses are added, so SQL precedence applies: entries A
			// (or), B (and), C give A OR B AND C, which the database reads as A OR (B AND C).
			if(i < criteriaModel.size() - 1){
				String operation = criteria.getOperation();
				if(operation != null && !operation.isEmpty()) {
					if("or".equalsIgnoreCase(operation)) {
						query.append(" OR ");
					} else {
						query.append(" AND ");
					}
				} else {
					query.append(" AND ");
				}
			}
		}
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			// paramValues and paramColumnTypes grow together in the build loop, so entry i is both
			// the value and the type for JDBC placeholder i+1.
			for(int i=0; i<paramValues.size(); i++) {
				setTypedParameter(preparedStatement, i+1, paramValues.get(i), paramColumnTypes.get(i));
			}
			resultSet = AMConnectionPool.executeQuery(preparedStatement);
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			while(resultSet.next()){
				Map<String,Object> record = new HashMap<String,Object>();
				for(int i=1; i<=rsMetaData.getColumnCount(); i++){
					record.put(rsMetaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
				}
				queryResponse.add(record);
			}
		}catch (Exception e) {
			// The logged query carries ? placeholders only, not the bound values.
			AMLog.logAddOnIntegration("TPIQueryProcessor - queryRecordWithCustomCriteria | Query : " + query.toString() + " | Error : " + e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		return queryResponse;
	}

	/**
	 * Selects <table>.* for each entry of tables over the joins in joinDetails and returns all
	 * rows with upper-cased labels. Each join model writes its own "<base> <join> <reference> ON"
	 * segment, pairing base and reference columns by index with AND. Records are HashMaps keyed by
	 * bare column labels, so when two tables share a column name the record keeps only the value
	 * read last.
	 */
	public static List<Map<String, Object>> joinTablesAndQueryRecord(String[] tables, TPIModelList<TPIJoinModel> joinDetails) {
		StringBuilder query = new StringBuilder("SELECT ");
		for(String table : tables){
			query.append(AMSecurityUtil.matchTableNamePattern(table)).append(".*, ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(" FROM ");
		for(int i=0;i<joinDetails.size();i++){
			TPIJoinModel joinModel = joinDetails.get(i);
			query.append(" ").append(AMSecurityUtil.matchTableNamePattern(joinModel.getBaseTable())).append(" ").append(getJoinType(joinModel.getJoinType())).append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceTable())).append(" ON ");
			// Column pairs are matched by position: base column j equals reference column j. The
			// loop runs over the base array, so the reference array must have at least as many
			// entries. Example: base table A with [ID] and reference table B with [A_ID] give A.ID
			// = B.A_ID.
			for(int j=0; j<joinModel.getBaseColoumns().length; j++){
				query.append(AMSecurityUtil.matchTableNamePattern(joinModel.getBaseTable())).append(".").append(AMSecurityUtil.matchTableNamePattern(joinModel.getBaseColoumns()[j])).append(" = ").append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceTable())).append(".").append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceColumns()[j])).append(" AND ");
			}
			// Each model needs at least one column pair for this trim to remove only the trailing
			// " AND ".
			query.delete(query.length() - 5, query.length());
		}
		List<Map<String,Object>> queryResponse = new ArrayList<Map<String,Object>>();
		ResultSet resultSet = null;
		try{
			resultSet                      = AMConnectionPool.executeQueryStmt(query.toString());
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			while(resultSet.next()){
				Map<String,Object> record = new HashMap<String,Object>();
				for(int i=1; i<=rsMetaData.getColumnCount(); i++){
					record.put(rsMetaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
				}
				queryResponse.add(record);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(resultSet);
		}
		return queryResponse;
	}

	/**
	 * Returns the first row of a join, split into one map per table. The select list aliases every
	 * column as <TABLE>_<COLUMN> through getColumnExpressionMetadata, which lets each label be
	 * split back into table and column. tables[0] is the FROM table, and each join model adds its
	 * reference table with an ON clause built from its criteria. WHERE criteria are bound with
	 * typed placeholders, while ON-clause values are written into the text. The result is keyed by
	 * each entry of tables as passed, with column names upper-cased.
	 */
	public static Map<String, Map<String, Object>> joinTablesAndQueryRecordWithCriteria(String[] tables, TPIModelList<TPICriteriaModel> criteriaModel, TPIModelList<TPIJoinModel> joinDetails) {
		Map<String, Map<String, Object>> queryResponse = new HashMap<String, Map<String,Object>>();
		StringBuilder query = new StringBuilder("SELECT ");
		List<Object> paramValues = new ArrayList<Object>();
		List<String> paramColumnTypes = new ArrayList<String>();
		Map<String, String> columnTypeMap = new HashMap<String, String>();
		List<String> allColumnExpressions = new ArrayList<String>();
		for(String table : tables) {
			// Type and select metadata are gathered for every table up front. A table whose
			// metadata lookup finds nothing adds no columns to the select list and no entries to
			// the type map.
			columnTypeMap.putAll(getColumnTypeMetadata(table));
			allColumnExpressions.addAll(getColumnExpressionMetadata(table));
		}
		for(String selectExpr : allColumnExpressions) {
			query.append(selectExpr).append(", ");
		}
		query.delete(query.length() - 2, query.length());
		// tables[0] is the only table named in FROM. The other entries appear only through
		// joinDetails, so each must be some join model's reference table for its columns in the
		// select list to resolve.
		query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tables[0]));
		for(int i=0;i<joinDetails.size();i++){
			TPIJoinModel joinModel = joinDetails.get(i);
			// Unlike joinTablesAndQueryRecord, this method does not repeat the base table per join
			// model, so the joins chain after tables[0].
			query.append(" ").append(getJoinType(joinModel.getJoinType())).append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceTable())).append(" ON ");
			TPIModelList<TPICriteriaModel> joinCriteria = joinModel.getCriteria();
			for(int j=0; j<joinCriteria.size(); j++){
				TPICriteriaModel criteria = joinCriteria.get(j);
				query.append(AMSecurityUtil.matchTableNamePattern(criteria.getTableName())).append(".").append(AMSecurityUtil.matchColumnNamePattern(criteria.getKey())).append(" ").append(getComparator(criteria.getComparator()));
				// A TPIColumnModel value makes a column-to-column condition such as A.ID = B.A_ID.
				// Any other value is written between single quotes as its toString text, after the
				// table-name pattern check, rather than as a bound parameter.
				if(criteria.getValue() instanceof TPIColumnModel){
					TPIColumnModel columnModel = (TPIColumnModel) criteria.getValue();
					query.append(AMSecurityUtil.matchTableNamePattern(columnModel.getTableAlias())).append(".").append(AMSecurityUtil.matchColumnNamePattern(columnModel.getColumnName()));
				}
				else {
					query.append("'");
					query.append(AMSecurityUtil.matchTableNamePattern(criteria.getValue().toString())).append("' ");
				}
					// Only the exact lower-case "or" gives OR between a join criterion and the
					// next; any other text, or none, gives AND.
					if(j < joinCriteria.size() - 1){
						query.append(" ");
						if("or".equals(criteria.getOperation())){
							query.append("OR ");
						}
						else{
							query.append("AND ");
						}
					}
			}
		}
		if(criteriaModel != null && !criteriaModel.isEmpty()) {
			query.append(" WHERE ");
			for(int i=0; i<criteriaModel.size(); i++) {
				TPICriteriaModel criteria = criteriaModel.get(i);
				// Clauses are built as in queryRecordWithCustomCriteria, except that each key is
				// prefixed with its criterion's table name and the type lookup uses that table, so
				// criteria can filter any joined table.
				query.append(AMSecurityUtil.matchTableNamePattern(criteria.getTableName())).append(".").append(AMSecurityUtil.matchColumnNamePattern(criteria.getKey())).append(" ").append(getComparator(criteria.getComparator()));
				String colType = columnTypeMap.get(criteria.getTableName().toLowerCase() + "." + criteria.getKey().toUpperCase());
				if(criteria.getComparator() == 8) {
					if(criteria.getValue() instanceof List) {
						List<?> valueList = (List<?>) criteria.getValue();
						query.append(" (");
						for(int j=0; j<valueList.size(); j++) {
							query.append("?");
							if(j < valueList.size()-1) {
								query.append(", ");
							}
							paramValues.add(valueList.get(j));
							paramColumnTypes.add(colType);
						}
						query.append(")");
					} else {
						query.append(" (?)");
						paramValues.add(criteria.getValue());
						paramColumnTypes.add(colType);
					}
				} else {
					query.append(" ?");
					paramValues.add(criteria.getValue());
					paramColumnTypes.add(colType);
				}
				// Unlike queryRecordWithCustomCriteria, the text is compared case-sensitively with
				// "or". A null operation writes AND.
				if(i < criteriaModel.size()-1){
					if("or".equals(criteria.getOperation())){
						query.append(" OR ");
					}
					else{
						query.append(" AND ");
					}
				}
			}
		}
		// Logs the SQL text, which holds ? for WHERE values but the literal text of any ON-clause
		// values.
		AMLog.logAddOnIntegration("TPIQueryProcessor - joinTablesAndQueryRecordWithCriteria | query: " + query.toString());
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0; i<paramValues.size(); i++) {
				setTypedParameter(preparedStatement, i+1, paramValues.get(i), paramColumnTypes.get(i));
			}
			resultSet = AMConnectionPool.executeQuery(preparedStatement);
			ResultSetMetaData rsMetaData                = resultSet.getMetaData();
			// Only the first row is read; further matches are ignored, and an empty result leaves
			// queryResponse empty.
			if(resultSet.next()){
				// Seeds one empty map per lower-cased table name so each split label below finds
				// its table's map.
				HashMap<String, Object> tablesMap = new HashMap<String, Object>();
				for(String tableName : tables){
					tablesMap.put(tableName.toLowerCase(), new HashMap<String, Object>());
				}
				for(int i=1; i<=rsMetaData.getColumnCount(); i++){
					// The table key is the longest lower-cased entry of tables that, followed by an
					// underscore, starts the label, else the text before the first underscore. The
					// rest, upper-cased, is the column. The table key must equal a lower-cased entry
					// of tables, or the put below has no map to write into.
					String tableName = rsMetaData.getColumnName(i).split("_")[0].toLowerCase();
					for(String table : tables){
						if(rsMetaData.getColumnName(i).toLowerCase().startsWith(table.toLowerCase() + "_") && table.length() > tableName.length()){
							tableName = table.toLowerCase();
						}
					}
					// Example: with tables AM_X and AM_X_Y and label AM_X_Y_NAME, the split gives
					// am; AM_X then wins (4 > 2) and AM_X_Y wins after it (6 > 4), so the key is
					// am_x_y and the column is NAME. The length test also keeps am_x_y if AM_X_Y
					// is seen first.
					String columnName = rsMetaData.getColumnName(i).substring(tableName.length()+1).toUpperCase();
					((HashMap<String, Object>) tablesMap.get(tableName)).put(columnName, resultSet.getObject(i));
				}
				// Output keys keep the caller's spelling of each table name; the values are the
				// maps filled under the lower-cased form.
				for(String tableName : tables){
					queryResponse.put(tableName, (HashMap<String, Object>) tablesMap.get(tableName.toLowerCase()));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		// The whole response, including every column value, is written to the add-on integration
		// log.
		AMLog.logAddOnIntegration("TPIQueryProcessor - joinTablesAndQueryRecordWithCriteria | queryResponse: " + queryResponse.toString());
		return queryResponse;
	}
	/**
	 * Builds the same join, ON and WHERE text as joinTablesAndQueryRecordWithCriteria, but returns
	 * every row as one flat map keyed by the <TABLE>_<COLUMN> labels exactly as the driver reports
	 * them. It stops with an empty list, before any SQL, when any table has no column metadata,
	 * which also keeps the select list from being empty.
	 */
	public static List<Map<String, Object>> joinTablesAndQueryRecordsWithCriteria(String[] tables,TPIModelList<TPICriteriaModel> criteriaModel, TPIModelList<TPIJoinModel> joinDetails){
		List<Map<String, Object>> queryResponse = new ArrayList<Map<String, Object>>();
		StringBuilder query = new StringBuilder("SELECT ");
		Map<String, String> columnTypeMap = new HashMap<String, String>();
		List<String> allColumnExpressions = new ArrayList<String>();
		for(String table : tables) {
			List<String> tableExpressions = getColumnExpressionMetadata(table);
			if(tableExpressions.isEmpty()) {
				AMLog.logAddOnIntegration("TPIQueryProcessor.joinTablesAndQueryRecordsWithCriteria | No column metadata found for table: " + table);
				return queryResponse;
			}
			columnTypeMap.putAll(getColumnTypeMetadata(table));
			allColumnExpressions.addAll(tableExpressions);
		}
		for(String selectExpr : allColumnExpressions) {
			query.append(selectExpr).append(", ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tables[0]));
		for(int i=0;i<joinDetails.size();i++){
			TPIJoinModel joinModel = joinDetails.get(i);
			query.append(" ").append(getJoinType(joinModel.getJoinType())).append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceTable())).append(" ON ");
			TPIModelList<TPICriteriaModel> joinCriteria = joinModel.getCriteria();
			for(int j=0; j<joinCriteria.size(); j++){
				TPICriteriaModel criteria = joinCriteria.get(j);
				query.append(AMSecurityUtil.matchTableNamePattern(criteria.getTableName())).append(".").append(AMSecurityUtil.matchColumnNamePattern(criteria.getKey())).append(" ").append(getComparator(criteria.getComparator()));
				if(criteria.getValue() instanceof TPIColumnModel){
					TPIColumnModel columnModel = (TPIColumnModel) criteria.getValue();
					query.append(AMSecurityUtil.matchTableNamePattern(columnModel.getTableAlias())).append(".").append(AMSecurityUtil.matchColumnNamePattern(columnModel.getColumnName()));
				}
				else {
					query.append("'");
					query.append(AMSecurityUtil.matchTableNamePattern(criteria.getValue().toString())).append("' ");
				}
				if(j < joinCriteria.size() - 1){
					query.append(" ");
					if("or".equals(criteria.getOperation())){
						query.append("OR ");
					}
					else{
						query.append("AND ");
					}
				}
			}
		}
		List<Object> paramValues = new ArrayList<Object>();
		List<String> paramColumnTypes = new ArrayList<String>();
		if(criteriaModel != null && !criteriaModel.isEmpty()) {
			query.append(" WHERE ");
			for(int i=0; i<criteriaModel.size(); i++) {
				TPICriteriaModel criteria = criteriaModel.get(i);
				query.append(AMSecurityUtil.matchTableNamePattern(criteria.getTableName())).append(".").append(AMSecurityUtil.matchColumnNamePattern(criteria.getKey())).append(" ").append(getComparator(criteria.getComparator()));
				String colType = columnTypeMap.get(criteria.getTableName().toLowerCase() + "." + criteria.getKey().toUpperCase());
				if(criteria.getComparator() == 8) {
					if(criteria.getValue() instanceof List) {
						List<?> valueList = (List<?>) criteria.getValue();
						query.append(" (");
						for(int j=0; j<valueList.size(); j++) {
							query.append("?");
							if(j < valueList.size()-1) {
								query.append(", ");
							}
							paramValues.add(valueList.get(j));
							paramColumnTypes.add(colType);
						}
						query.append(")");
					} else {
						query.append(" (?)");
						paramValues.add(criteria.getValue());
						paramColumnTypes.add(colType);
					}
				} else {
					query.append(" ?");
					paramValues.add(criteria.getValue());
					paramColumnTypes.add(colType);
				}
				// Connectors follow the same case-sensitive rule as the single-row variant: only
				// lower-case "or" gives OR.
				if(i < criteriaModel.size()-1){
					if("or".equals(criteria.getOperation())){
						query.append(" OR ");
					}
					else{
						query.append(" AND ");
					}
				}
			}
		}
		AMLog.logAddOnIntegration("TPIQueryProcessor - joinTablesAndQueryRecordsWithCriteria | query: " + query.toString());
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0; i<paramValues.size(); i++) {
				setTypedParameter(preparedStatement, i+1, paramValues.get(i), paramColumnTypes.get(i));
			}
			resultSet                      = AMConnectionPool.executeQuery(preparedStatement);
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			while(resultSet.next()) {
				Map<String, Object> rowMap = new HashMap<String, Object>();	
				for(int i=1; i<=rsMetaData.getColumnCount(); i++) {
					// Labels are not upper-cased, so their case depends on what the database
					// reports for the aliases.
					rowMap.put(rsMetaData.getColumnName(i), resultSet.getObject(i));
				}
				queryResponse.add(rowMap);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		AMLog.logAddOnIntegration("TPIQueryProcessor - joinTablesAndQueryRecordsWithCriteria | queryResponse: " + queryResponse.toString());
		return queryResponse;
	}
	/**
	 * Updates the rows matching criteriaMap with the values in updateValues. Columns listed as
	 * encrypted for the table get DBQueryUtil.encode("?") in place of a bare placeholder, so the
	 * bound value passes through that expression in SQL. Placeholders are numbered across both
	 * maps: SET values first, then WHERE values. Example: updateValues {NAME=a} and criteriaMap
	 * {ID=3} give UPDATE <table> SET NAME = ? WHERE ID = ?, with 1=a and 2=3.
	 */
	public static void updateRecord(String tableName, Map<String, Object> updateValues, Map<String, Object> criteriaMap) {
		boolean tableContainsEncrytedColumns           = !(tableVsEncrtypedColumns.isEmpty()) && tableVsEncrtypedColumns.containsKey(tableName);
		ArrayList<String> encryptedColumns             = null;
		if(tableContainsEncrytedColumns){
			encryptedColumns = tableVsEncrtypedColumns.get(tableName).get("ENCRYPTED_COLUMNS");
		}
		StringBuilder query                            = new StringBuilder("UPDATE ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" SET ");
		for(Entry<String, Object> entry : updateValues.entrySet()){
			// The key is upper-cased before the lookup, so a caller may pass secret or SECRET for
			// an encrypted SECRET column.
			if(encryptedColumns != null && encryptedColumns.contains(entry.getKey().toUpperCase())){
				query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(entry.getKey()))).append(" = ").append(DBQueryUtil.encode("?")).append(", ");
			}
			else{
				query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(entry.getKey()))).append(" = ?").append(", ");
			}
		}
		query.delete(query.length() - 2, query.length());
		// criteriaMap needs at least one entry, because the trim after the loop removes five
		// characters on the assumption that a trailing " AND " is there.
		query.append(" WHERE ");
		for(Entry<String, Object> entry : criteriaMap.entrySet()){
			query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(entry.getKey()))).append(" = ?").append(" AND ");
		}
		query.delete(query.length() - 5, query.length());
		PreparedStatement preparedStatement = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			int i = 1;
			for(Entry<String, Object> entry : updateValues.entrySet()){
				Object value = entry.getValue();
				if(value instanceof String){
					preparedStatement.setString(i, (String) value);
				}
				else if(value instanceof Integer){
					preparedStatement.setInt(i, (int) value);
				}
				else if(value instanceof Long) {
					preparedStatement.setLong(i, (long) value);
				}
				else{
					preparedStatement.setObject(i, value);
				}
				i++;
			}
			// The counter i is not reset between the two binding loops, so criteria placeholders
			// continue right after the last SET placeholder.
			for(Entry<String, Object> entry : criteriaMap.entrySet()){
				Object value = entry.getValue();
				if(value instanceof String){
					preparedStatement.setString(i, (String) value);
				}
				else if(value instanceof Integer){
					preparedStatement.setInt(i, (int) value);
				}
				else if(value instanceof Long) {
					preparedStatement.setLong(i, (long) value);
				}
				else{
					preparedStatement.setObject(i, value);
				}
				i++;
			}
			// The update count is not returned, and errors are printed rather than rethrown.
			AMConnectionPool.executeUpdateStmt(preparedStatement);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	/**
	 * Deletes the rows matching every entry of criteriaMap, joined by AND. Unlike updateRecord,
	 * this method logs a failure with the query text and rethrows it as IllegalStateException, and
	 * on success it logs how many rows were removed. criteriaMap needs at least one entry for the
	 * trailing " AND " trim to remove only that text.
	 */
	public static void deleteRecord(String tableName, Map<String, Object> criteriaMap) {
		StringBuilder query = new StringBuilder("DELETE FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ");
		for(Entry<String, Object> entry : criteriaMap.entrySet()){
			query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(entry.getKey()))).append(" = ?").append(" AND ");
		}
		query.delete(query.length() - 5, query.length());
		PreparedStatement preparedStatement = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			int i = 1;
			for(Entry<String, Object> entry : criteriaMap.entrySet()){
				Object value = entry.getValue();
				if(value instanceof String){
				preparedStatement.setString(i, (String) value);
				}
				else if(value instanceof Integer){
				preparedStatement.setInt(i, (int) value);
				}
				else if(value instanceof Long) {
				preparedStatement.setLong(i, (long) value);
			}
			else{
				preparedStatement.setObject(i, value);
			}
			i++;
		}
		int updateCount = AMConnectionPool.executeUpdateStmt(preparedStatement);
		AMLog.logActionInfo("TPIQueryProcessor.deleteRecord() | table=" + tableName + " | criteria=" + criteriaMap + " | rows deleted=" + updateCount);
	} catch (Exception e) {
		AMLog.logActionInfo("TPIQueryProcessor.deleteRecord() | table=" + tableName + " | FAILED | query=" + query + " | exception=" + e);
		throw new IllegalStateException("Failed to delete from " + tableName, e);
	} finally {
		AMConnectionPool.closePreparedStatement(preparedStatement);
	}
	}

	/**
	 * Inserts one row from a map of column to value. The column list and the VALUES list come from
	 * two passes over the same entrySet, and a third pass binds the values, so position n in each
	 * refers to the same entry. Encrypted columns get DBQueryUtil.encode("?") in the VALUES list.
	 * Errors are printed and not rethrown.
	 */
	public static void addRecord(String tableName, Map<String, Object> values) {
		boolean tableContainsEncrytedColumns    = !(tableVsEncrtypedColumns.isEmpty()) && tableVsEncrtypedColumns.containsKey(tableName);
		ArrayList<String> encryptedColumns      = null;
		if(tableContainsEncrytedColumns){
			encryptedColumns = tableVsEncrtypedColumns.get(tableName).get("ENCRYPTED_COLUMNS");
		}
		StringBuilder query = new StringBuilder("INSERT INTO ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" (");
		for(Entry<String, Object> entry : values.entrySet()){
			query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(entry.getKey()))).append(", ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(") VALUES (");
		for(Entry<String, Object> entry : values.entrySet()){
			if(encryptedColumns != null && encryptedColumns.contains(entry.getKey().toUpperCase())){
				query.append(DBQueryUtil.encode("?")).append(", ");
			}
			else{
				query.append("?, ");
			}
		}
		query.delete(query.length() - 2, query.length());
		query.append(")");
		PreparedStatement preparedStatement = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			int i = 1;
			for(Entry<String, Object> entry : values.entrySet()){
				Object value = entry.getValue();
				if(value instanceof String){
					preparedStatement.setString(i, (String) value);
				}
				else if(value instanceof Integer){
					preparedStatement.setInt(i, (int) value);
				}
				else if(value instanceof Long) {
					preparedStatement.setLong(i, (long) value);
				}
				else{
					preparedStatement.setObject(i, value);
				}
				i++;
			}
			AMConnectionPool.executeUpdateStmt(preparedStatement);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	/**
	 * Inserts one row like addRecord and returns it as the database stored it, with keys exactly
	 * as the driver labels them. MSSQL gets OUTPUT INSERTED.* between the column list and VALUES,
	 * and PostgreSQL gets RETURNING * at the end. Both turn the INSERT into a statement that
	 * yields a result set, which is why it is run with executeQuery; neither clause is added for
	 * any other database. Encrypted columns come back as stored, not decoded, and on error the map
	 * is empty.
	 */
	public static Map<String, Object> addAndFetchRecord(String tableName, Map<String, Object> values) {
		boolean tableContainsEncrytedColumns           = !(tableVsEncrtypedColumns.isEmpty()) && tableVsEncrtypedColumns.containsKey(tableName);
		ArrayList<String> encryptedColumns             = null;
		if(tableContainsEncrytedColumns){
			encryptedColumns = tableVsEncrtypedColumns.get(tableName).get("ENCRYPTED_COLUMNS");
		}
		Map<String,Object> record = new HashMap<String,Object>();
		StringBuilder query = new StringBuilder("INSERT INTO ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" (");
		for(Entry<String, Object> entry : values.entrySet()){
			query.append(AMSecurityUtil.matchColumnNamesPattern(quoteColumnName(entry.getKey()))).append(", ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(") ");
		if(DBQueryUtil.isMssql()){
			query.append("OUTPUT INSERTED.* ");
		}
		query.append("VALUES (");
		for(Entry<String, Object> entry : values.entrySet()){
			if(encryptedColumns != null && encryptedColumns.contains(entry.getKey().toUpperCase())){
				query.append(DBQueryUtil.encode("?")).append(", ");
			}
			else{
				query.append("?, ");
			}
		}
		query.delete(query.length() - 2, query.length());
		query.append(")");
		if(DBQueryUtil.isPgsql()){
			query.append(" RETURNING *");
		}
		PreparedStatement preparedStatement = null;
		ResultSet resultSet                 = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			int i = 1;
			for(Entry<String, Object> entry : values.entrySet()){
				Object value = entry.getValue();
				if(value instanceof String){
					preparedStatement.setString(i, (String) value);
				}
				else if(value instanceof Integer){
					preparedStatement.setInt(i, (int) value);
				}
				else if(value instanceof Long) {
					preparedStatement.setLong(i, (long) value);
				}
				else{
					preparedStatement.setObject(i, value);
				}
				i++;
			}
			resultSet = AMConnectionPool.executeQuery(preparedStatement);
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			// Only the first returned row is read; a single-row insert yields one.
			if(resultSet.next()){
				for(i=1; i<=rsMetaData.getColumnCount(); i++){
					record.put(rsMetaData.getColumnName(i), resultSet.getObject(i));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		return record;
	}

	/**
	 * Inserts many rows, grouping them by their set of column names so each group runs as one
	 * batched INSERT. Keys are sorted before grouping, so {B, A} and {A, B} share a statement.
	 * Example: rows {A,B}, {B,A} and {A} form groups [A, B] with two rows and [A] with one, giving
	 * two statements. Null or empty rows are skipped, and a null or empty list does nothing.
	 */
	public static void addRecords(String tableName, List<Map<String, Object>> values) {
		if(values == null || values.isEmpty()) {
			return;
		}
		// LinkedHashMap runs the groups in the order each column set first appears.
		Map<List<String>, List<Map<String, Object>>> rowsByColumnSet = new LinkedHashMap<List<String>, List<Map<String, Object>>>();
		for(Map<String, Object> value : values) {
			if(value == null || value.isEmpty()) {
				continue;
			}
			List<String> columns = new ArrayList<String>(value.keySet());
			Collections.sort(columns);
			rowsByColumnSet.computeIfAbsent(columns, key -> new ArrayList<Map<String, Object>>()).add(value);
		}
		if(rowsByColumnSet.size() > 1) {
			AMLog.logActionInfo("TPIQueryProcessor.addRecords() | table=" + tableName + " | rows have " + rowsByColumnSet.size() + " distinct column sets, inserting as " + rowsByColumnSet.size() + " statements | columnSets=" + rowsByColumnSet.keySet());
		}
		// A failing group throws IllegalStateException out of this loop. Later groups are then not
		// attempted, while earlier groups' batches have already been executed.
		for(Entry<List<String>, List<Map<String, Object>>> group : rowsByColumnSet.entrySet()) {
			addRecordsForColumnSet(tableName, group.getKey(), group.getValue());
		}
	}
	/**
	 * Writes one batched INSERT for rows that all share the sorted column list. Each column name
	 * passes the table-name pattern check, reserved-word quoting and the column-name pattern
	 * check. Encrypted columns get DBQueryUtil.encode("?") as their placeholder. Every row is
	 * bound in the order of columns and added to the batch, which runs once; a failure is logged
	 * with the query and rethrown as IllegalStateException.
	 */
	private static void addRecordsForColumnSet(String tableName, List<String> columns, List<Map<String, Object>> rows) {
		StringBuilder query = new StringBuilder("INSERT INTO ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" (");
		for(String column : columns){
			String columnName = AMSecurityUtil.matchTableNamePattern(column);
			query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(columnName))).append(", ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(") VALUES (");
		ArrayList<String> encryptedColumns = tableVsEncrtypedColumns.containsKey(tableName) ? tableVsEncrtypedColumns.get(tableName).get("ENCRYPTED_COLUMNS") : null;
		for(int i=0; i<columns.size(); i++){
			if(encryptedColumns != null && encryptedColumns.contains(columns.get(i).toUpperCase())){
				query.append(DBQueryUtil.encode("?")).append(", ");
			}
			else{
				query.append("?, ");
			}
		}
		query.delete(query.length() - 2, query.length());
		query.append(")");
		PreparedStatement preparedStatement = null;
		AMLog.logActionInfo("TPIQueryProcessor.addRecords() | table=" + tableName + " | query=" + query + " | rows=" + rows.size());
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			for(Map<String, Object> row : rows){
				int i = 1;
				for(String column : columns){
					// Every row in the group has each key, but its value may be null, which then
					// goes to setObject.
					Object columnValue = row.get(column);
					if(columnValue instanceof String){
						preparedStatement.setString(i, (String) columnValue);
					}
					else if(columnValue instanceof Integer){
						preparedStatement.setInt(i, (int) columnValue);
					}
					else if(columnValue instanceof Long) {
						preparedStatement.setLong(i, (long) columnValue);
					}
					else{
						preparedStatement.setObject(i, columnValue);
					}
					i++;
				}
				preparedStatement.addBatch();
			}
			int[] updateCounts = AMConnectionPool.executeBatch(preparedStatement);
			AMLog.logActionInfo("TPIQueryProcessor.addRecords() | table=" + tableName + " | batch update counts=" + Arrays.toString(updateCounts));
		}catch (Exception e) {
			AMLog.logActionInfo("TPIQueryProcessor.addRecords() | table=" + tableName + " | FAILED | query=" + query + " | exception=" + e);
			throw new IllegalStateException("Failed to insert into " + tableName, e);
		}finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	/**
	 * Selects only the named columns from every row, with keys as the driver labels them, not
	 * upper-cased, and with no decoding of encrypted columns. columnNames needs at least one entry
	 * for the trim to remove only the trailing ", ". Errors are printed and the rows read so far
	 * are returned.
	 */
	public static List<Map<String, Object>> queryRecordsWithColumns(String tableName, List<String> columnNames) {
		List<Map<String,Object>> queryResponse        = new ArrayList<Map<String,Object>>();
		StringBuilder query                           = new StringBuilder("SELECT ");
		for(String columnName : columnNames){
			query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(columnName))).append(", ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName));
		ResultSet resultSet = null;
		try{
			resultSet = AMConnectionPool.executeQueryStmt(query.toString());
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			while(resultSet.next()){
				Map<String,Object> record = new HashMap<String,Object>();
				for(int i=1; i<=rsMetaData.getColumnCount(); i++){
					record.put(rsMetaData.getColumnName(i), resultSet.getObject(i));
				}
				queryResponse.add(record);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(resultSet);
		}
		return queryResponse;
	}

	/**
	 * Returns the first column of the first row matching every criteriaMap entry. It returns null
	 * in three cases: nothing matches, the value is SQL NULL, or an error is printed. Criteria use
	 * column = ? joined by AND, with the same String, Integer, Long and setObject binding as
	 * queryRecordsWithCriteria.
	 */
	public static Object queryColumnRecordWithCriteria(String tableName, Map<String, Object> criteriaMap, String columnName) {
		Object columnValue = null;
		StringBuilder query = new StringBuilder("SELECT ").append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(columnName))).append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" WHERE ");
		for(Entry<String, Object> entry : criteriaMap.entrySet()){
			query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(entry.getKey()))).append(" = ?").append(" AND ");
		}
		query.delete(query.length() - 5, query.length());
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			int i = 1;
			for(Entry<String, Object> entry : criteriaMap.entrySet()){
				Object value = entry.getValue();
				if(value instanceof String){
				preparedStatement.setString(i, (String) value);
				}
				else if(value instanceof Integer){
				preparedStatement.setInt(i, (int) value);
				}
				else if(value instanceof Long) {
				preparedStatement.setLong(i, (long) value);
			}
			else{
				preparedStatement.setObject(i, value);
			}
			i++;
		}
		resultSet = AMConnectionPool.executeQuery(preparedStatement);
		if(resultSet.next()){
			columnValue = resultSet.getObject(1);
		}
	}
		catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		return columnValue;
	}

	/**
	 * Inserts a row into primaryTable and reads it back through OUTPUT INSERTED.* or RETURNING *.
	 * When that row has a non-null foreignKeyColumn, it copies the value into foreignTable's entry
	 * of tableNamesVsColumnsAndValues and inserts that entry with addAndFetchRecord. The returned
	 * map holds the primary row with the foreign row's columns merged over it, so a column present
	 * in both keeps the foreign value. The caller's map for foreignTable is changed in place, and
	 * the primary insert uses bare placeholders for every column.
	 */
	public static Map<String, Object> addRecordToPrimaryAndForeignTables(String primaryTable, String foreignKeyColumn, String foreignTable, Map<String,Map<String, Object>> tableNamesVsColumnsAndValues) {
		Map<String, Object> record = new HashMap<String, Object>();
		StringBuilder query = new StringBuilder("INSERT INTO ").append(AMSecurityUtil.matchTableNamePattern(primaryTable)).append(" (");
		// tableNamesVsColumnsAndValues must hold an entry for primaryTable, and for foreignTable
		// whenever the returned row carries the foreign key.
		for(Entry<String, Object> entry : tableNamesVsColumnsAndValues.get(primaryTable).entrySet()){
			String columnName =  AMSecurityUtil.matchTableNamePattern(entry.getKey());
			// A column name rejected by the pattern check ends the call with an empty map before
			// any SQL runs.
			if(columnName == null) {
				return record;
			}
			query.append(AMSecurityUtil.matchColumnNamePattern(quoteColumnName(columnName))).append(", ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(") ");
		if(DBQueryUtil.isMssql()){
			query.append("OUTPUT INSERTED.* ");
		}
		query.append("VALUES (");
		for(int i=0;i<tableNamesVsColumnsAndValues.get(primaryTable).size(); i++){
			query.append("?, ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(")");
		if(DBQueryUtil.isPgsql()){
			query.append(" RETURNING *");
		}
		PreparedStatement preparedStatement = null;
		ResultSet resultSet                 = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			int i = 1;
			for(Entry<String, Object> entry : tableNamesVsColumnsAndValues.get(primaryTable).entrySet()){
				Object value = entry.getValue();
				if(value instanceof String){
					preparedStatement.setString(i, (String) value);
				}
				else if(value instanceof Integer){
					preparedStatement.setInt(i, (int) value);
				}
				else if(value instanceof Long) {
					preparedStatement.setLong(i, (long) value);
				}
				else{
					preparedStatement.setObject(i, value);
				}
				i++;
			}
			resultSet = AMConnectionPool.executeQuery(preparedStatement);
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			if(resultSet.next()){
				for(i=1; i<=rsMetaData.getColumnCount(); i++){
					record.put(rsMetaData.getColumnName(i), resultSet.getObject(i));
				}
			}
			// The key is looked up with the caller's spelling against labels as the driver reports
			// them, so a case difference means no foreign insert. The foreign insert runs as its
			// own call: its errors are printed inside addAndFetchRecord and add nothing to the
			// merged map, and the primary insert is not undone here.
			if(record.get(foreignKeyColumn) != null){
				tableNamesVsColumnsAndValues.get(foreignTable).put(foreignKeyColumn, record.get(foreignKeyColumn));
				record.putAll(addAndFetchRecord(foreignTable, tableNamesVsColumnsAndValues.get(foreignTable)));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		return record;
	}

	/**
	 * Runs caller-supplied SQL as given and returns all rows with upper-cased labels. It binds
	 * params to placeholders 1..n in list order, using the same String, Integer, Long and
	 * setObject rules as the other methods. A null params list fails inside the try, so the result
	 * is then an empty list.
	 */
	public static List<Map<String, Object>> getQueryOutput(String query, List<Object> params) {
		List<Map<String, Object>> queryResponse = new ArrayList<Map<String, Object>>();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			for(int i=1;i<=params.size();i++) {
				Object value = params.get(i-1);
				if(value instanceof String){
					preparedStatement.setString(i, (String) value);
				}
				else if(value instanceof Integer){
					preparedStatement.setInt(i, (int) value);
				}
				else if(value instanceof Long) {
					preparedStatement.setLong(i, (long) value);
				}
				else{
					preparedStatement.setObject(i, value);
				}
			}
			resultSet = AMConnectionPool.executeQuery(preparedStatement);
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			while(resultSet.next()){
				Map<String,Object> record = new HashMap<String,Object>();
				for(int i=1; i<=rsMetaData.getColumnCount(); i++){
					record.put(rsMetaData.getColumnName(i).toUpperCase(), resultSet.getObject(i));
				}
				queryResponse.add(record);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		return queryResponse;
	}

	/**
	 * Builds the same join, ON and WHERE text as joinTablesAndQueryRecordsWithCriteria and returns
	 * every row keyed by the driver's labels. It differs in two ways. It does not return early
	 * when a table lacks column metadata. Its ON-clause table names and literal values go through
	 * the column-name pattern check instead of the table-name one.
	 */
	public static List<Map<String, Object>> joinTablesWithCriAndQueryRecord(String[] tables, TPIModelList<TPICriteriaModel> criteriaModel, TPIModelList<TPIJoinModel> joinDetails) {
		List<Map<String, Object>> queryResponse = new ArrayList<Map<String, Object>>();
		StringBuilder query = new StringBuilder("SELECT ");
		List<Object> paramValues = new ArrayList<Object>();
		List<String> paramColumnTypes = new ArrayList<String>();
		Map<String, String> columnTypeMap = new HashMap<String, String>();
		List<String> allColumnExpressions = new ArrayList<String>();
		for(String table : tables) {
			columnTypeMap.putAll(getColumnTypeMetadata(table));
			allColumnExpressions.addAll(getColumnExpressionMetadata(table));
		}
		for(String selectExpr : allColumnExpressions) {
			query.append(selectExpr).append(", ");
		}
		query.delete(query.length() - 2, query.length());
		query.append(" FROM ").append(AMSecurityUtil.matchTableNamePattern(tables[0]));
		for(int i=0;i<joinDetails.size();i++){
			TPIJoinModel joinModel = joinDetails.get(i);
			query.append(" ").append(getJoinType(joinModel.getJoinType())).append(AMSecurityUtil.matchTableNamePattern(joinModel.getReferenceTable())).append(" ON ");
			TPIModelList<TPICriteriaModel> joinCriteria = joinModel.getCriteria();
			for(int j=0; j<joinCriteria.size(); j++){
				TPICriteriaModel criteria = joinCriteria.get(j);
				query.append(AMSecurityUtil.matchColumnNamePattern(criteria.getTableName())).append(".").append(AMSecurityUtil.matchColumnNamePattern(criteria.getKey())).append(" ").append(getComparator(criteria.getComparator()));
				if(criteria.getValue() instanceof TPIColumnModel){
					TPIColumnModel columnModel = (TPIColumnModel) criteria.getValue();
					query.append(AMSecurityUtil.matchTableNamePattern(columnModel.getTableAlias())).append(".").append(AMSecurityUtil.matchColumnNamePattern(columnModel.getColumnName()));
				}
				else {
					query.append("'");
					query.append(AMSecurityUtil.matchColumnNamePattern(criteria.getValue().toString())).append("' ");
				}
					if(j < joinCriteria.size() - 1){
						query.append(" ");
						if("or".equals(criteria.getOperation())){
							query.append("OR ");
						}
						else{
							query.append("AND ");
						}
					}
			}
		}
		if(criteriaModel != null && !criteriaModel.isEmpty()) {
			query.append(" WHERE ");
			for(int i=0; i<criteriaModel.size(); i++) {
				TPICriteriaModel criteria = criteriaModel.get(i);
				query.append(AMSecurityUtil.matchTableNamePattern(criteria.getTableName())).append(".").append(AMSecurityUtil.matchColumnNamePattern(criteria.getKey())).append(" ").append(getComparator(criteria.getComparator()));
				String colType = columnTypeMap.get(criteria.getTableName().toLowerCase() + "." + criteria.getKey().toUpperCase());
				if(criteria.getComparator() == 8) {
					if(criteria.getValue() instanceof List) {
						List<?> valueList = (List<?>) criteria.getValue();
						query.append(" (");
						for(int j=0; j<valueList.size(); j++) {
							query.append("?");
							if(j < valueList.size()-1) {
								query.append(", ");
							}
							paramValues.add(valueList.get(j));
							paramColumnTypes.add(colType);
						}
						query.append(")");
					} else {
						query.append(" (?)");
						paramValues.add(criteria.getValue());
						paramColumnTypes.add(colType);
					}
				} else {
					query.append(" ?");
					paramValues.add(criteria.getValue());
					paramColumnTypes.add(colType);
				}
				if(i < criteriaModel.size()-1){
					if("or".equals(criteria.getOperation())){
						query.append(" OR ");
					}
					else{
						query.append(" AND ");
					}
				}
			}
		}
		AMLog.logAddOnIntegration("TPIQueryProcessor - joinTablesWithCriAndQueryRecord | query: " + query.toString());
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try{
			preparedStatement = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0; i<paramValues.size(); i++) {
				setTypedParameter(preparedStatement, i+1, paramValues.get(i), paramColumnTypes.get(i));
			}
			resultSet                      = AMConnectionPool.executeQuery(preparedStatement);
			ResultSetMetaData rsMetaData = resultSet.getMetaData();
			while(resultSet.next()) {
				Map<String, Object> rowMap = new HashMap<String, Object>();	
				for(int i=1; i<=rsMetaData.getColumnCount(); i++) {
					rowMap.put(rsMetaData.getColumnName(i), resultSet.getObject(i));
				}
				queryResponse.add(rowMap);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
		AMLog.logAddOnIntegration("TPIQueryProcessor - joinTablesWithCriAndQueryRecord | queryResponse: " + queryResponse.toString());
		return queryResponse;
	}

	/**
	 * Caches column types by lower-cased table name; each value maps <lower table>.<UPPER column>
	 * to the lower-cased data type. Entries stay until invalidateColumnMetadataCache or
	 * clearColumnMetadataCache removes them. Two threads missing the same key may both query, and
	 * the later put replaces the earlier.
	 */
	private static final ConcurrentHashMap<String, Map<String, String>> COLUMN_TYPE_CACHE = new ConcurrentHashMap<>();
	/**
	 * Caches validated select expressions per lower-cased table name; the same two methods as the
	 * type cache remove its entries.
	 */
	private static final ConcurrentHashMap<String, List<String>> COLUMN_EXPRESSION_CACHE = new ConcurrentHashMap<>();

	/**
	 * Returns the column types for one table, from the cache when present. On a miss it reads
	 * INFORMATION_SCHEMA.COLUMNS, matching the table name without regard to case, and stores keys
	 * such as tpisettings.NAME. An empty result, from an unknown table or a failed query, is
	 * returned but not cached, so the next call queries again. A cache hit returns the cached map
	 * itself, so callers copy from it rather than change it, as the join methods do with putAll.
	 */
	private static Map<String, String> getColumnTypeMetadata(String tableName) {
		String cacheKey = tableName.toLowerCase();
		Map<String, String> cached = COLUMN_TYPE_CACHE.get(cacheKey);
		if (cached != null) {
			return cached;
		}
		Map<String, String> columnTypes = new HashMap<String, String>();
		// The name is lower-cased before the pattern check and compared with LOWER(TABLE_NAME), so
		// TPISettings and tpisettings find the same rows. The type is lower-cased in SQL so it
		// matches the lower-case labels in setTypedParameter.
		String columnQuery = "SELECT TABLE_NAME, COLUMN_NAME, LOWER(DATA_TYPE) AS COL_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE LOWER(TABLE_NAME) = '"+ AMSecurityUtil.matchTableNamePattern(cacheKey) +"' ORDER BY ORDINAL_POSITION";
		ResultSet columnResultSet = null;
		try {
			columnResultSet = AMConnectionPool.executeQueryStmt(columnQuery);
			while (columnResultSet.next()) {
				String tblName = columnResultSet.getString("TABLE_NAME").toLowerCase();
				String colName = columnResultSet.getString("COLUMN_NAME").toUpperCase();
				String colType = columnResultSet.getString("COL_TYPE");
				columnTypes.put(tblName + "." + colName, colType);
			}
		} catch (Exception e) {
			AMLog.logAddOnIntegration("TPIQueryProcessor.getColumnTypeMetadata | Error fetching column types for table: " + tableName + " | Error: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(columnResultSet);
		}
		if (!columnTypes.isEmpty()) {
			COLUMN_TYPE_CACHE.put(cacheKey, columnTypes);
		}
		if (new ITOMTPIDebugLogger().isDebugLogsEnabled()) {
			AMLog.logAddOnIntegration("TPIQueryProcessor.getColumnTypeMetadata | tableName: " + tableName + " | columnTypes: " + columnTypes.toString());
		}
		return columnTypes;
	}

	/**
	 * Returns, per table, one select expression per column in ordinal order, in the form
	 * <TABLE>.<COLUMN> AS <TABLE>_<COLUMN>, from the cache when present. The database builds each
	 * expression text, and tableColumnValidator checks and rebuilds it; expressions it rejects are
	 * dropped without a log line. As with the type cache, an empty result is not cached.
	 */
	private static List<String> getColumnExpressionMetadata(String tableName) {
		String cacheKey = tableName.toLowerCase();
		List<String> cached = COLUMN_EXPRESSION_CACHE.get(cacheKey);
		if (cached != null) {
			return cached;
		}
		List<String> columnExpressions = new ArrayList<String>();
		StringBuilder columnQuery = new StringBuilder("SELECT TABLE_NAME, COLUMN_NAME,");
		// MSSQL builds the text with + concatenation, for example AM_X.ID AS AM_X_ID. Other
		// databases use PostgreSQL's format with %I, which double-quotes an identifier when it
		// needs quoting.
		if (DBQueryUtil.isMssql()) {
			columnQuery.append(" TABLE_NAME + '.' + COLUMN_NAME + ' AS ' + TABLE_NAME + '_' + COLUMN_NAME AS TABLE_COLUMN_EXPRESSION");
		} else {
			columnQuery.append(" format('%I.%I AS %I_%I', TABLE_NAME, COLUMN_NAME, TABLE_NAME, COLUMN_NAME) AS TABLE_COLUMN_EXPRESSION");
		}
		columnQuery.append(" FROM INFORMATION_SCHEMA.COLUMNS WHERE LOWER(TABLE_NAME) = '").append(AMSecurityUtil.matchTableNamePattern(cacheKey)).append("' ORDER BY ORDINAL_POSITION");
		ResultSet columnResultSet = null;
		try {
			columnResultSet = AMConnectionPool.executeQueryStmt(columnQuery.toString());
			while (columnResultSet.next()) {
				String selectExpr = columnResultSet.getString("TABLE_COLUMN_EXPRESSION");
				String validatedExpr = tableColumnValidator(selectExpr);
				if (validatedExpr != null) {
					columnExpressions.add(validatedExpr);
				}
			}
		} catch (Exception e) {
			AMLog.logAddOnIntegration("TPIQueryProcessor.getColumnExpressionMetadata | Error fetching column expressions for table: " + tableName + " | Error: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(columnResultSet);
		}
		if (!columnExpressions.isEmpty()) {
			COLUMN_EXPRESSION_CACHE.put(cacheKey, columnExpressions);
		}
		if (new ITOMTPIDebugLogger().isDebugLogsEnabled()) {
			AMLog.logAddOnIntegration("TPIQueryProcessor.getColumnExpressionMetadata | tableName: " + tableName + " | columnExpressions: " + columnExpressions.toString());
		}
		return columnExpressions;
	}

	/**
	 * Merges the type maps of several tables into a new map. Keys carry the lower-cased table
	 * name, so entries of different tables do not collide.
	 */
	@SuppressWarnings("unused")
	private static Map<String, String> getColumnDataTypes(String... tableNames) {
		Map<String, String> typeMap = new HashMap<String, String>();
		for(String tableName : tableNames) {
			typeMap.putAll(getColumnTypeMetadata(tableName));
		}
		return typeMap;
	}

	/**
	 * Invalidates the cached column metadata for the given table,
	 * so the next query re-fetches it.
	 */
	public static void invalidateColumnMetadataCache(String tableName) {
		// A null name is ignored; otherwise both caches drop the lower-cased key, matching how
		// they were filled.
		if (tableName != null) {
			String key = tableName.toLowerCase();
			COLUMN_TYPE_CACHE.remove(key);
			COLUMN_EXPRESSION_CACHE.remove(key);
		}
	}

	/**
	 * Clears all cached column metadata entries.
	 */
	public static void clearColumnMetadataCache() {
		COLUMN_TYPE_CACHE.clear();
		COLUMN_EXPRESSION_CACHE.clear();
	}

	// Sets the parameter using the column type string (e.g. "numeric", "integer", "boolean").
	// Falls back to setObject for unknown types or null values.
	private static void setTypedParameter(PreparedStatement preparedStatement, int index, Object value, String columnDataType) throws Exception {
		if (columnDataType != null && value != null) {
			String strValue = value.toString();
			switch (columnDataType) {
				case "bigint":
				case "bigserial":
				case "int8":
					// Long.parseLong accepts only whole-number text, so "5.0" for a bigint column
					// throws NumberFormatException.
					preparedStatement.setLong(index, Long.parseLong(strValue));
					return;
				case "integer":
				case "int":
				case "int4":
				case "serial":
					preparedStatement.setInt(index, Integer.parseInt(strValue));
					return;
				case "smallint":
				case "int2":
				case "smallserial":
				case "tinyint":
					// tinyint is bound as a short, so values up to 32767 parse here and any
					// narrower range is left to the database.
					preparedStatement.setShort(index, Short.parseShort(strValue));
					return;
				case "numeric":
				case "decimal":
				case "money":
				case "smallmoney":
					// BigDecimal is built from the text, so 0.1 is bound exactly rather than
					// through a double.
					preparedStatement.setBigDecimal(index, new BigDecimal(strValue));
					return;
				case "double precision":
				case "float8":
				case "float":
					preparedStatement.setDouble(index, Double.parseDouble(strValue));
					return;
				case "real":
				case "float4":
					preparedStatement.setFloat(index, Float.parseFloat(strValue));
					return;
				case "boolean":
				case "bool":
				case "bit":
					// "true" in any case or "1" binds true; "0", "yes" or any other text binds
					// false.
					preparedStatement.setBoolean(index, "1".equals(strValue) || Boolean.parseBoolean(strValue));
					return;
				case "character varying":
				case "varchar":
				case "text":
				case "char":
				case "character":
				case "nvarchar":
				case "nchar":
				case "ntext":
					preparedStatement.setString(index, strValue);
					return;
				default:
					break;
			}
		}
		// Fallback: use setObject
		preparedStatement.setObject(index, value);
	}

	/**
	 * Maps the join code to SQL with spaces on both sides, so callers can append table names
	 * directly: 1 is LEFT JOIN, and 2 or any other code is INNER JOIN.
	 */
	public static String getJoinType(int joinType){
		switch (joinType) {
		case 1:
			return " LEFT JOIN ";
		case 2:
			return " INNER JOIN ";
		default:
			return " INNER JOIN ";
		}

	}

	/**
	 * Maps comparator codes to padded SQL operators: 0 =, 1 !=, 2 >, 3 >=, 4 <, 5 <=, 8 IN; 6, 7
	 * and any other code fall back to =. Callers test for code 8 on their own to write the
	 * parenthesized IN list, and every other code gets one value.
	 */
	public static String getComparator(int comparator) {
		switch (comparator) {
		case 0:
			return " = ";
		case 1:
			return " != ";
		case 2:
			return " > ";
		case 3:
			return " >= ";
		case 4:
			return " < ";
		case 5:
			return " <= ";
		case 8:
			return " IN ";
		default:
			return " = ";
		}
	}
	/**
	 * Checks and rebuilds a select expression of the form T.C AS T_C, returning null when it does
	 * not fit. The text must split on the exact, case-sensitive " AS " into two parts, and the
	 * left part must hold exactly one dot. The alias is split at its first underscore, and all
	 * four pieces must pass the table or column pattern check. Example: AM_X.ID AS AM_X_ID splits
	 * the alias into AM and X_ID, and rejoining them gives back AM_X_ID, so underscored names come
	 * out unchanged as long as the pattern checks return their input.
	 */
	public static String tableColumnValidator(String columnChooser){
			StringBuilder validatedColumnChooser = new StringBuilder();
			try {
				String[] parts = columnChooser.split(" AS ");
				if (parts.length != 2) {
					return null;
				}
				String tableAndColumn = parts[0].trim();
				String[] tableColumnParts = tableAndColumn.split("\\.");
				if (tableColumnParts.length != 2) {
					return null;
				}
				String tableName = tableColumnParts[0].trim();
				String columnName = tableColumnParts[1].trim();
				String validTableName = AMSecurityUtil.matchTableNamePattern(tableName);
				String validColumnName = AMSecurityUtil.matchColumnNamePattern(columnName);
				if (validTableName == null || validColumnName == null) {
					return null;
				}
				validatedColumnChooser.append(validTableName).append(".").append(validColumnName).append(" AS ");
				
				tableAndColumn = parts[1].trim();
				int firstUnderscore = tableAndColumn.indexOf('_');
				if (firstUnderscore == -1) {
					return null;
				}
				tableName = tableAndColumn.substring(0, firstUnderscore);
				columnName = tableAndColumn.substring(firstUnderscore + 1);
				validTableName = AMSecurityUtil.matchTableNamePattern(tableName);
				validColumnName = AMSecurityUtil.matchColumnNamePattern(columnName);
				if (validTableName == null || validColumnName == null) {
					return null;
				}
				validatedColumnChooser.append(validTableName).append("_").append(validColumnName);
				return validatedColumnChooser.toString();
		}
		catch (Exception e) {
			// Any exception, such as a null input, is printed and treated as a rejection.
			e.printStackTrace();
			return null;
		}
	}
		// Registers the reserved words and the encrypted columns of AM_OAUTHPROVIDER, WebHookProps and TPISettings
		static{
			// The set holds upper-case words because quoteColumnName upper-cases names before its
			// lookup. This block follows every static field declaration, and static initializers
			// run in textual order, so each map it fills already exists when it runs.
			SQL_RESERVED_WORDS.add("CREATE");
			SQL_RESERVED_WORDS.add("UPDATE");
			SQL_RESERVED_WORDS.add("CLOSE");
			SQL_RESERVED_WORDS.add("SELECT");
			SQL_RESERVED_WORDS.add("DELETE");
			SQL_RESERVED_WORDS.add("INSERT");
			SQL_RESERVED_WORDS.add("TABLE");
			SQL_RESERVED_WORDS.add("ORDER");
			SQL_RESERVED_WORDS.add("GROUP");
			SQL_RESERVED_WORDS.add("WHERE");
			SQL_RESERVED_WORDS.add("FROM");
			SQL_RESERVED_WORDS.add("INDEX");
			SQL_RESERVED_WORDS.add("KEY");
			SQL_RESERVED_WORDS.add("VALUE");
			SQL_RESERVED_WORDS.add("VALUES");
			SQL_RESERVED_WORDS.add("COMMENT");
			SQL_RESERVED_WORDS.add("USER");
			SQL_RESERVED_WORDS.add("DROP");
			SQL_RESERVED_WORDS.add("ALTER");
			SQL_RESERVED_WORDS.add("COLUMN");
			SQL_RESERVED_WORDS.add("CHECK");
			SQL_RESERVED_WORDS.add("DEFAULT");

			ArrayList<String> availableColumns = new ArrayList<String>();
			ArrayList<String> encryptedColumns = new ArrayList<String>();
			HashMap<String,ArrayList<String>> columnsMap = new HashMap<String,ArrayList<String>>();
			// Each table gets its own fresh lists and map, so later registrations neither share
			// nor change an earlier table's entries.
			availableColumns.addAll(Arrays.asList(CustomIntegrationConstants.AM_OAUTHPROVIDER_AVAILABLE_COLUMNS));
			encryptedColumns.addAll(Arrays.asList(CustomIntegrationConstants.AM_OAUTHPROVIDER_ENCRYPTED_COLUMNS));
			columnsMap.put("AVAILABLE_COLUMNS", availableColumns);
			columnsMap.put("ENCRYPTED_COLUMNS", encryptedColumns);
			// The table is registered under this exact spelling. Every lookup above uses the
			// caller's table name as is, so callers must spell it the same way.
			TPIQueryProcessor.tableVsEncrtypedColumns.put("AM_OAUTHPROVIDER" , columnsMap);	
			
			availableColumns = new ArrayList<String>();
			encryptedColumns = new ArrayList<String>();
			columnsMap = new HashMap<String,ArrayList<String>>();
			availableColumns.addAll(Arrays.asList(CustomIntegrationConstants.WEBHOOKPROPS_AVAIALBLE_COLUMNS));
			encryptedColumns.addAll(Arrays.asList(CustomIntegrationConstants.WEBHOOKPROPS_ENCRYPTED_COLUMNS));
			columnsMap.put("AVAILABLE_COLUMNS", availableColumns);
			columnsMap.put("ENCRYPTED_COLUMNS", encryptedColumns);
			TPIQueryProcessor.tableVsEncrtypedColumns.put("WebHookProps" , columnsMap);
			
			availableColumns = new ArrayList<String>();
			encryptedColumns = new ArrayList<String>();
			columnsMap = new HashMap<String,ArrayList<String>>();
			availableColumns.addAll(Arrays.asList(CustomIntegrationConstants.TPISETTINGS_AVAILABLE_COLUMNS));
			encryptedColumns.addAll(Arrays.asList(CustomIntegrationConstants.TPISETTINGS_ENCRYPTED_COLUMNS));
			columnsMap.put("AVAILABLE_COLUMNS", availableColumns);
			columnsMap.put("ENCRYPTED_COLUMNS", encryptedColumns);
			TPIQueryProcessor.tableVsEncrtypedColumns.put("TPISettings" , columnsMap);
		}
}
