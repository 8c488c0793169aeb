/*
 * Runs groups of SQL statements as JDBC batches, using statements from AMConnectionPool or a
 * caller's connection. When a batch throws BatchUpdateException, it falls back to running the
 * affected statements one at a time. Plain strings go through executeBatchList, and parameterised
 * SQL goes through executeBatchPreparedList, which splits the input into consecutive runs of
 * identical SQL. executeBatchWithAutocommitFalse wraps a batch in a manual commit, and
 * executeBatchUpdate batches one SQL before recording sync queries. Which statements get rerun
 * depends on the database type from DBQueryUtil, and most failures are logged and swallowed
 * instead of rethrown.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AMBatchStmtExecutor {

    /**
     * Runs the batch through executeBatchList and only logs the counts, so callers get no sign of
     * failure.
     */
    public static void executeBatch(List<String> queries) {
        int[] updateCounts = executeBatchList(queries);
        AMLog.info("updateCounts ------->" + Arrays.asList(updateCounts));
    }

    /**
     * Prepared variant with null replacement off, so null parameters reach setObject unchanged;
     * the counts are logged and dropped.
     */
    public static void executeBatchPrepared(List<String> queries, List<List<Object>> params) {
        int[] updateCounts = executeBatchPreparedList(queries, params, false);
        AMLog.info("updateCounts (prepared) ------->" + Arrays.asList(updateCounts));
    }
    /**
     * Adds every string to one Statement batch and returns one of three things: the driver's
     * counts, the partial counts carried by a BatchUpdateException, or null when the statement
     * cannot be created. A string rejected by addBatch is printed and left out. Only the statement
     * is closed here, in the finally block.
     */
    public static int[] executeBatchList(List<String> queries) {
        Statement ps = null;
        int[] updateCounts = null;
        try {
            
            ps = AMConnectionPool.getConnection().createStatement();
            for (int i = 0; i < queries.size(); i++) {
                try {
                    ps.addBatch(queries.get(i));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            updateCounts = ps.executeBatch();
        } catch (BatchUpdateException ex) {
            ex.printStackTrace();
            // Under JDBC, a driver that stops at the first failure returns counts only for the
            // statements before it, while one that continues marks failed entries EXECUTE_FAILED;
            // either array is what the caller gets back.
            updateCounts = ex.getUpdateCounts();
            AMLog.debug("AMBatchStmtExecutor:executeBatch ------->" + ex.getMessage());
        
            if (ex.getNextException() != null) {
                AMLog.debug("AMBatchStmtExecutor: GetNextException-->" + ex.getNextException().getMessage());
            }
            // On SQL Server only the entries filterFailedQueries picks are rerun; for example,
            // counts [1,-3] over four queries rerun queries 1, 2 and 3.
            if(DBQueryUtil.getDBType().equalsIgnoreCase("mssql")) {
                
                String sqlstate = ex.getSQLState();
                AMLog.logbatchSQLInfo("SQLState of failed Queries--->"+sqlstate+" Exception :"+ex.getMessage());
                List<String> notexecutedqueries = filterFailedQueries(queries,ex);
                if(notexecutedqueries.size() > 0) {
                /**
                 * Executing failed / not executed queries individually
                 **/
                
                    try
                    {
                        ps.clearBatch();
                    }
                    catch(Exception ee)
                    {
                        AMLog.debug("AMBatchStmtExecutor:executeBatch Problem in clearing batch ---->" + ee.getMessage());
                    }
                    // Reruns go through AMConnectionPool, not this statement, and their outcome is
                    // not written into updateCounts, which still reflects the failed batch.
                    executeIndividualQueries(notexecutedqueries);
                }
            }
            else if(DBQueryUtil.getDBType().equalsIgnoreCase("pgsql")) {
                // On PostgreSQL every input query is rerun individually, including any the batch
                // had already applied; other database types get no rerun.
                executeIndividualQueries(queries);
            }
            
        } catch (SQLException sqlexc) {
               sqlexc.printStackTrace();
               // Reached for SQLExceptions other than BatchUpdateException, such as a failure in
               // createStatement, and then updateCounts stays null.
               AMLog.debug("AMBatchStmtExecutor:executeBatch---------->" + sqlexc.getMessage());
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return updateCounts;
    }

    public static void executeBatchPrepared(List<String> queries, List<List<Object>> params, boolean isNullObjectInsertSkip) {
        int[] updateCounts = executeBatchPreparedList(queries, params, isNullObjectInsertSkip);
        AMLog.info("updateCounts (prepared) ------->" + Arrays.asList(updateCounts));
    }
    /**
     * Executes parameterised SQL, where params.get(i) holds the 1-based parameters for
     * queries.get(i), and returns one count per input position. Consecutive identical SQL strings
     * share one batch, and after a batch failure each negative or unreported entry is retried
     * alone. With isNullObjectInsertSkip set, null parameters are replaced in the caller's own
     * lists by the string "null", so those lists must be mutable.
     */
    public static int[] executeBatchPreparedList(List<String> queries, List<List<Object>> params, boolean isNullObjectInsertSkip) {
        // Ensure we have matching queries and parameters
        if (queries == null || params == null || queries.size() != params.size()) {
            throw new IllegalArgumentException("Queries and parameters must be non-null and of equal size");
        }

        // Slots start at 0, so a position whose group failed before executing reads as 0, just
        // like a statement that touched no rows.
        int[] updateCounts = new int[queries.size()];
        // Group operations by their SQL query
        Map<String, List<Integer>> queryIndexMap = new LinkedHashMap<>();
        
        try {
            // First pass: Group consecutive indices that share a query string
            String key = null;
            for (int i = 0; i < queries.size(); i++) {
                String sql = queries.get(i);
                if (i == 0 || !Objects.equals(sql, queries.get(i - 1))) {
                    // Prefixing the run's start index keeps separated runs of the same SQL apart:
                    // [A, A, B, A] gives 0:A -> [0,1], 2:B -> [2], 3:A -> [3], and LinkedHashMap
                    // replays them in that order.
                    key = i + ":" + sql;
                }
                queryIndexMap.computeIfAbsent(key, k -> new ArrayList<>()).add(i);
            }

            // Second pass: Execute batches for each run of the same query, in input order
            PreparedStatement ps = null;
            for (Map.Entry<String, List<Integer>> entry : queryIndexMap.entrySet()) {
                List<Integer> idxList = entry.getValue();
                String sql = queries.get(idxList.get(0));
                try {
                    // Each run of the same SQL string gets its own prepared statement, closed in the
                    // finally block below before the next group starts.
                    ps = AMConnectionPool.getPreparedStatement(sql);
                    // Set parameters for all operations of this type
                    for (int idx : idxList) {
                        List<Object> paramList = params.get(idx);
                        for (int j = 0; j < paramList.size(); j++) {
                            // The replacement writes into the caller's list. On an unmodifiable
                            // list, set throws, and the group's catch below logs it and skips the
                            // rest of the group.
                            if (isNullObjectInsertSkip && paramList.get(j) == null) {
                                paramList.set(j, "null");
                            }
                            ps.setObject(j + 1, paramList.get(j));
                        }
                        ps.addBatch();
                    }
                    // Execute the batch for this query
                    try {
                        int[] batchCounts = ps.executeBatch();
                        // Map the update counts back to their original positions
                        for (int k = 0; k < batchCounts.length; k++) {
                            // executeBatch returns counts in the order addBatch was called, which
                            // is the order of idxList, so count k belongs to original position
                            // idxList.get(k). Example: queries [A,A,B] give A -> [0,1], and A's
                            // second count lands in slot 1.
                            updateCounts[idxList.get(k)] = batchCounts[k];
                        }
                    } catch (BatchUpdateException ex) {
                        ex.printStackTrace();
                        int[] batchCounts = ex.getUpdateCounts();
                        // On partial failure the driver may return fewer counts than were batched;
                        // positions past the array keep their initial 0 and are retried below.
                        for (int k = 0; k < batchCounts.length; k++) {
                            updateCounts[idxList.get(k)] = batchCounts[k];
                        }
                        AMLog.debug("AMBatchStmtExecutor:executeBatchPrepared ------->" + ex.getMessage());
                        if (ex.getNextException() != null) {
                            AMLog.debug("AMBatchStmtExecutor: GetNextException-->" + ex.getNextException().getMessage());
                        }
                        // Retry failed operations individually
                        for (int k = 0; k < idxList.size(); k++) {
                            // A negative count (EXECUTE_FAILED) or a missing count marks one row that gets a fresh
                            // statement and a single retry; on success its slot is set to 1
                            // whatever rows it touched.
                            if (k >= batchCounts.length || batchCounts[k] < 0) {
                                PreparedStatement retryPs = null;
                                try { 
                                    /* if there is a update and insert for the same rows here insert fails in batch and executed individually 
                                       but it should be executed only after the update
                                    */
                                    retryPs = AMConnectionPool.getPreparedStatement(sql);
                                    List<Object> paramList = params.get(idxList.get(k));
                                    for (int j = 0; j < paramList.size(); j++) {
                                        if (isNullObjectInsertSkip && paramList.get(j) == null) {
                                            paramList.set(j, "null");
                                        }
                                        retryPs.setObject(j + 1, paramList.get(j));
                                    }
                                    retryPs.executeUpdate();
                                    updateCounts[idxList.get(k)] = 1; // Mark that operation as non-failed
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed retry leaves the slot at the driver's negative
                                    // code, or at 0 when the driver reported no count for it.
                                    AMLog.logbatchSQLInfo("AMBatchStmtExecutor:executeBatchPrepared --------> Failed Query when executing Individually-->"
                                            + sql + ", Error Message : " + e.getMessage());
                                } finally {
                                    AMConnectionPool.closePreparedStatement(retryPs);
                                }
                            }
                        }
                    } 
                } catch (Exception exc) {
                    // Any other failure in this group, such as a setObject error, is logged, and
                    // the loop moves on to the next group; slots not yet written stay 0.
                    exc.printStackTrace();
                    AMLog.debug("AMBatchStmtExecutor:executeBatchPrepared---------->" + exc.getMessage());
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMBatchStmtExecutor:executeBatchPrepared---------->" + ex.getMessage());
        }

        AMLog.info("updateCounts (prepared) ------->" + Arrays.toString(updateCounts));
        return updateCounts;
    }

    /**
     * Turns off autocommit on the caller's connection, runs queryList as one Statement batch and
     * returns true on success. The finally block then commits, restores autocommit and closes the
     * statement, so the connection is handed back in autocommit mode. On failure the result is
     * true only when the error message matches a handled case below.
     */
    public static boolean executeBatchWithAutocommitFalse(ArrayList<String> queryList,Connection con) {
        boolean batchExecSuccess = false;
        Statement statement = null;
        try {

        	try {
			con.setAutoCommit(false);
        	} catch (Exception e1) {
			e1.printStackTrace();
        	}
            statement = con.createStatement();
            for(String query : queryList)
            {
                try {
                		statement.addBatch(query);
                } catch (Exception e) {
                		AMLog.logbatchSQLInfo("AMBatchStmtExecutor : executeBatchWithAutocommitFalse() :: FailedQueries Query " + query + " Error :" + e.getMessage());
                }
            }
            statement.executeBatch();
            batchExecSuccess = true;
            return batchExecSuccess;
        } catch (Exception e) {
        	try {
    			// Committing here keeps whatever the batch applied before the failure, and turning
    			// autocommit back on keeps the later reruns out of this transaction.
    			con.commit();
    			con.setAutoCommit(true);
        	} catch (SQLException e1) {
    			e1.printStackTrace();
        	}
        	AMLog.logbatchSQLInfo("AMBatchStmtExecutor : executeBatchWithAutocommitFalse() :: Error :" + e.getMessage());
        	List<String> failedQuerieslist = queryList;
        	// Classification relies on substrings of the exception message, so it depends on the
        	// exact wording the driver produces.
        	if ( e.getMessage() != null && (e.getMessage().indexOf("Duplicate key or integrity constraint violation") != -1 || e.getMessage().indexOf("Duplicate") != -1 || e.getMessage().indexOf("Data trun") != -1 || e.getMessage().indexOf("duplicate") != -1 || e.getMessage().indexOf("PRIMARY KEY") != -1) ) {
            	if (DBQueryUtil.isPgsql()) {
        				// PostgreSQL reruns the whole list one statement at a time, so each one
        				// succeeds or fails on its own.
        				executeIndividualQueries(failedQuerieslist);
        			}  else if (DBQueryUtil.isMssql()) {
			        String failedQuery = null;
			        // SQL Server only logs the first statement with a negative count, and nothing
			        // is rerun, yet the method still reports success. failedQuery stays null when
			        // the exception is not a BatchUpdateException or has no negative entry.
			        if (e instanceof BatchUpdateException) {
			            int[] updateCount = (((BatchUpdateException) e).getUpdateCounts());
			            for (int i = 0; i < updateCount.length; i++) {
			                if (updateCount[i] < 0) {
			                    failedQuery = queryList.get(i);
			                    break;
			                }

			            }
			        }
			        AMLog.logbatchSQLInfo("AMBatchStmtExecutor : executeBatchWithAutocommitFalse() :: Failed Query " + failedQuery + " Error :" + e.getMessage());
        	}
            	// Duplicate / truncation failures are treated as handled
            	batchExecSuccess = true;
		} else if (e.getMessage() != null && e.getMessage().indexOf("getNextException") != -1) {
                // A message mentioning getNextException also triggers an individual rerun of the
                // full list.
                executeIndividualQueries(failedQuerieslist);
                batchExecSuccess = true;
		} else {
                try {
                    // Unmatched errors leave batchExecSuccess false. If createStatement itself
                    // failed, statement is null, and this close attempt fails into the log.
                    statement.close();
                } catch (Exception e1) {
                    AMLog.logSyncDebug("AMBatchStmtExecutor : executeBatchWithAutocommitFalse() error in commit/statement : "+e1.getMessage());
                }
        } 
    } finally {
        try {
				con.commit();
				con.setAutoCommit(true);
			}
			catch (Exception e) {
				AMLog.logSyncDebug("AMBatchStmtExecutor : executeBatchWithAutocommitFalse() error in commit/statement : "+e.getMessage());
			}
			finally {
				AMConnectionPool.closeStatement(statement);
			}
        }
        return batchExecSuccess;
    }
    
    /**
     * Logs each query whose update count is negative, pairing counts with queries by position, and
     * then the number found. An exception during the walk is printed, and the total so far is
     * still logged.
     */
    private static void printFailedQueries(List<String> queries, BatchUpdateException bue)
    {
        int j = 0;
        try
        {
            int[] updateCount = bue.getUpdateCounts();
            AMLog.logbatchSQLInfo("Size of UpdateCount and input QueryList must be equal. UpdateCount=" + updateCount.length + " QueryListSize=" + queries.size());
            for(int i = 0; i < updateCount.length; i++)
            {
                if(updateCount[i] < 0)
                {
                    String failedquery = queries.get(i);
                    AMLog.logbatchSQLInfo("FailedQueries Query with SQLErrorState 23000 #####" + failedquery + " ##### updateCount[" + i + "]  is " + updateCount[i]);
                    j++;
                }
            }

        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }

       
        AMLog.logbatchSQLInfo("Total Queries failed/Not executed " + j);
    }
    /**
     * Runs each query on its own through AMConnectionPool.executeUpdateStmt. A SQLException is
     * logged with its SQLState and the loop continues, so one bad statement does not stop the
     * rest. A list that SecurityUtil.isValidList rejects is logged, and nothing runs.
     */
    private static void executeIndividualQueries(List<String> queries){
        if(!SecurityUtil.isValidList(queries))
        {
            AMLog.logbatchSQLInfo("AMBatchStmtExecutor:executeIndividualQueries -----> No queries to execute");
            return;
        }
        for(String query : queries) {
            try {
                AMConnectionPool.executeUpdateStmt(query);
            } catch (SQLException sqle) {
                AMLog.logbatchSQLInfo("AMBatchStmtExecutor:executeIndividualQueries --------> Failed Query when executing Individually-->" + query 
                    +"  SQLState :" + sqle.getSQLState() + ", Error Message : " + sqle.getMessage());
            }
        }
        
    }
    /**
     * Picks the queries to rerun after a batch failure, pairing counts with queries by position.
     * It always returns a list, which is partial if the walk throws.
     */
    public static List<String> filterFailedQueries(List<String> queries, BatchUpdateException bue)
    {
        List filteredlist = new ArrayList();
        try
        {
            int[] updateCount = bue.getUpdateCounts();
            AMLog.logbatchSQLInfo("Size of UpdateCount and input QueryList must be equal. UpdateCount=" + updateCount.length + " QueryListSize=" + queries.size());
            // With no counts at all, every query except the first is returned: [q0, q1, q2] gives
            // [q1, q2].
            if(queries.size() > 0 && updateCount.length == 0) {
                for(int i = 1; i < (queries.size()); i++) {
                    filteredlist.add(queries.get(i));
                }
            } else {
                // Walks as far as the driver reported; a count array shorter than the input
                // list adds the unreported tail to the result.
                for(int i = 0; i < updateCount.length; i++)
                {
                    if(updateCount[i] < 0)
                    {
                        String failedquery = queries.get(i);
                        filteredlist.add(failedquery);
                    }
                }
                // Example: counts [1, -3] over [q0, q1, q2, q3] give q1 from the loop above, then
                // q2 and q3 from this tail.
                for(int i = updateCount.length; i < queries.size(); i++) {
                    filteredlist.add(queries.get(i));
                }
            }

        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        AMLog.logbatchSQLInfo("Total Queries failed/Not executed " + filteredlist.size());
        return filteredlist;
    }
    public static void main(String[] args) {
    }

    /**
     * Binds each Object[] in batchData as one row of 1-based parameters for sql and runs all rows
     * as one batch. Only after executeBatch returns are the strings in queriesToSync passed to
     * EnterpriseUtil.addUpdateQueryToFile, so a failing batch records none of them. A null or
     * empty batchData returns before any statement is prepared.
     */
    public static void executeBatchUpdate(String sql, List<Object[]> batchData, List<String> queriesToSync) {
        if (batchData == null || batchData.isEmpty()) return;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (Object[] params : batchData) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ps.addBatch();
            }
            ps.executeBatch();
            
            for (String query : queriesToSync) {
                EnterpriseUtil.addUpdateQueryToFile(query);
            }
        } catch (Exception ex) {
            AMLog.debug("[DataCollectionControllerUtil executeBatchUpdate] Error executing batch: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

}
