/*
 * Stores and reads the settings of LAMA integration entries in AM_LAMA_DETAILS, with a mirrored
 * row in AM_INTEGRATEDPRODUCTS, and keeps a LamaIntegrationSchedulerThread for each entry on the
 * "main" scheduler and in the AMCacheHandler caches in step with the stored STATUS. Create,
 * update, toggle and delete each write the tables, add an audit entry with code 288, then start,
 * restart or remove the scheduled task. A second group of static methods loads an XML file into
 * the exchange, skip-poll and data-config tables. A third group reads pushed-data history for
 * reports over a named or custom time range. Password and secret key pass through DBQueryUtil
 * encode on write and decodeToString on read.
 */
package com.me.apm.common.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseSyncUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;
import com.me.apm.integrations.lama.AbstractLamaIntegration;
import com.me.apm.integrations.lama.ExchangeDetailsPojo;
import com.me.apm.integrations.lama.LamaIntegrationSchedulerThread;
import com.me.apm.integrations.lama.LamaReportData;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds no fields; every method opens and closes its own statements through AMConnectionPool, so
 * an instance carries no state between calls.
 */
public class ApmLamaIntegrationDAO {
    /**
     * Inserts a new entry and returns it as read back by find with internal false, so the
     * password, secret key, URL, retry, timeout and delay time are not filled in on the result.
     * Any failure is printed and rethrown to the caller.
     */
    public APMLamaIntegrationModel create(APMLamaIntegrationModel apm) throws Exception {
        PreparedStatement ps = null;
        try {
            // The same maxId becomes the model's id and the key in AM_LAMA_DETAILS,
            // AM_INTEGRATEDPRODUCTS and the scheduler cache, so the two table rows share one key.
            int maxId = DBQueryUtil.getIncrementedID("ID", "AM_INTEGRATEDPRODUCTS");
            // Only PASSWORD (parameter 4) and SECRETKEY (parameter 12) are wrapped by
            // DBQueryUtil.encode; find and findAll read them back through decodeToString. The 18
            // placeholders must stay in the column order that the setters below use.
            String query = "Insert into AM_LAMA_DETAILS (ID, MEMBERID, USERNAME, PASSWORD, DISPLAYNAME, POLLINGINTERVAL, TRADINGAPI, AUTHENTICATIONAPI, "
            				+ "RETRY, MAILIDS, BUSINESSID, SECRETKEY, URL, TIMEOUT , DELAYTIME, NOTIFYEMPTYPUSH, MAILENABLED, MAILONALLPOLLS) values(?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            apm.setId(maxId);
            ps.setLong(1, apm.getId());
            ps.setString(2, apm.getMemberId());
            ps.setString(3, apm.getUserName());
            ps.setString(4, apm.getPassword());
            ps.setString(5, apm.getDisplayName());
            ps.setInt(6, apm.getPollingInterval());
            ps.setString(7, apm.getTradingApi());
            ps.setString(8, apm.getClientAuthenticationApi());
            ps.setInt(9, apm.getRetry());
            ps.setString(10, apm.getMailTo());
            ps.setLong(11, apm.getBusinessId());
            ps.setString(12, apm.getSecretKey());
            ps.setString(13, apm.getUrl());
            ps.setInt(14, apm.getTimeout());
            ps.setInt(15, apm.getDelayTime());
            ps.setBoolean(16, apm.isNotifyEmptyPush());
            ps.setBoolean(17, apm.isMailEnabled());
            ps.setBoolean(18, apm.isMailOnAllPolls());
            AMConnectionPool.executeUpdateStmt(ps);
            // The companion row is written after the details row with the same id; delete removes
            // the two rows in the reverse table order.
            insertAmIntegratedProductsTable(apm);
            AuditUtil auditUtil = new AuditUtil();
            final String[] params = new String[] { String.valueOf(apm.getId()), apm.getDisplayName()};
            // Audit code 288, with the id and display name as parameters, is shared by creation,
            // update, deletion and toggle, which differ only in the message key.
            auditUtil.addChangestoAudit(288, 0L, "am.auditlog.operation.lama.creation", params, System.currentTimeMillis());
            // The first poll runs one polling interval after now, with the interval given in
            // minutes; for example an interval of 15 gives 15 * 60 * 1000 = 900,000 ms ahead.
            long nextInterval = System.currentTimeMillis() + (apm.getPollingInterval() * 60 * 1000);
            LamaIntegrationSchedulerThread lama = new LamaIntegrationSchedulerThread();
            lama.setProductId(maxId);
            // The thread is cached under its id before it is scheduled, so delete and
            // toggleLamaStatus can find and remove this exact task later.
            AMCacheHandler.setLamaIntegrationCache(maxId, lama);
            Scheduler.getScheduler("main").scheduleTask(lama,nextInterval);
            // Has effect only on an admin server; its own errors are printed and not rethrown, so
            // a sync setup failure does not fail the create.
            updateLamaTablesToSyncFromMASToAdmin();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Reads the row back after the statement is closed in finally; the result is null only if
        // the inserted row cannot be found.
        return find(apm.getId(), false);
    }

    /**
     * Writes the AM_INTEGRATEDPRODUCTS row with PRODUCT_NAME fixed to 'LAMA'. The update and
     * delete statements for this table filter on the same literal, so the value must not change
     * here alone.
     */
    public void insertAmIntegratedProductsTable(APMLamaIntegrationModel apm) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, USERNAME, PASSWORD, POLLINGINTERVAL) VALUES (?, 'LAMA', ?,  "+DBQueryUtil.encode("?")+", ?)");
            ps.setLong(1, apm.getId());
            ps.setString(2, apm.getUserName());
            ps.setString(3, apm.getPassword());
            ps.setInt(4, apm.getPollingInterval());
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Overwrites every column of the entry with id updateId, then re-applies its stored STATUS
     * through toggleLamaStatus(long), so a running task is rescheduled with the new polling
     * interval. Returns the entry as read by find with internal false.
     */
    public APMLamaIntegrationModel update(APMLamaIntegrationModel apm, long updateId) throws Exception {
        PreparedStatement ps = null;
        try {
            // The details table always receives the password parameter.
            // updateAmIntegratedProductsTable, by contrast, leaves its PASSWORD column unchanged
            // when the model's password is null.
            String query = "UPDATE AM_LAMA_DETAILS SET MEMBERID=?, USERNAME=?, PASSWORD="
            															+ DBQueryUtil.encode("?")
            															+ ",  DISPLAYNAME=?, POLLINGINTERVAL=?, 	TRADINGAPI=?, AUTHENTICATIONAPI=?, RETRY=?, MAILIDS=?, BUSINESSID=?, SECRETKEY="
            															+ DBQueryUtil.encode("?")
            															+ " , URL=? , TIMEOUT=?, DELAYTIME=?, NOTIFYEMPTYPUSH=?, MAILENABLED=?, MAILONALLPOLLS=?  WHERE ID = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, apm.getMemberId());
            ps.setString(2, apm.getUserName());
            ps.setString(3, apm.getPassword());
            ps.setString(4, apm.getDisplayName());
            ps.setInt(5, apm.getPollingInterval());
            ps.setString(6, apm.getTradingApi());
            ps.setString(7, apm.getClientAuthenticationApi());
            ps.setInt(8, apm.getRetry());
            ps.setString(9, apm.getMailTo());
            ps.setLong(10, apm.getBusinessId());
            ps.setString(11, apm.getSecretKey());
            ps.setString(12, apm.getUrl());
            ps.setInt(13, apm.getTimeout());
            ps.setInt(14, apm.getDelayTime());
            ps.setBoolean(15, apm.isNotifyEmptyPush());
            ps.setBoolean(16, apm.isMailEnabled());
            ps.setBoolean(17, apm.isMailOnAllPolls());
            // updateId selects the row; the model's own id is not bound in this statement.
            ps.setLong(18, updateId);
            AMConnectionPool.executeUpdateStmt(ps);
            // This companion update is keyed by apm.getId(), so the model passed in must carry the
            // same id as updateId for both tables to change together.
            updateAmIntegratedProductsTable(apm);
            AuditUtil auditUtil = new AuditUtil();
            final String[] params = new String[] { String.valueOf(updateId), apm.getDisplayName()};
            auditUtil.addChangestoAudit(288, 0L, "am.auditlog.operation.lama.updation", params, System.currentTimeMillis());
            // Runs after the audit entry. It reads STATUS back from the table and passes it
            // unchanged, so a paused entry stays paused, and a running one gets a new task
            // scheduled one updated polling interval from now.
            toggleLamaStatus(updateId);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return find(updateId, false);
    }
    
    /**
     * Builds the SET clause at run time so that PASSWORD is touched only when the model carries
     * one. With a null password the id binds at index 3; with a password it binds at index 4.
     */
    public void updateAmIntegratedProductsTable(APMLamaIntegrationModel apm) throws Exception {
        PreparedStatement ps = null;
        // paramIndex advances with each bound value, so the id always lands on the last
        // placeholder whichever columns were included.
        int paramIndex = 1;
        try {
            String query = "UPDATE AM_INTEGRATEDPRODUCTS SET ";
            String whereConditionStr = " WHERE ID = ? AND PRODUCT_NAME = 'LAMA'";
            StringBuilder columns = new StringBuilder("POLLINGINTERVAL = ?, USERNAME = ?");
            if(apm.getPassword() != null) {
            	columns.append( ", PASSWORD = " + DBQueryUtil.encode("?"));
            }
            ps = AMConnectionPool.getPreparedStatement(query+columns.toString()+whereConditionStr);
            ps.setLong(paramIndex++, apm.getPollingInterval());
            ps.setString(paramIndex++, apm.getUserName());
            // This check must match the one above, or the placeholder count and the bound
            // parameters would differ.
            if(apm.getPassword() != null) {
            	ps.setString(paramIndex++, apm.getPassword());
            }
            ps.setLong(paramIndex++, apm.getId());
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns null when no row has this id. With internal false, the decoded password and secret
     * key, plus RETRY, URL, TIMEOUT and DELAYTIME, are left unset on the model; internal true
     * fills them in as well.
     */
    public APMLamaIntegrationModel find(final long id, boolean internal) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        APMLamaIntegrationModel apm = null;
        try {
            // The decoded columns are aliased back to PASSWORD and SECRETKEY so the getters below
            // can read them by their stored names; every column is selected whether or not
            // internal is set.
            String query = "select MEMBERID,USERNAME," + DBQueryUtil.decodeToString("PASSWORD") + " as PASSWORD ,DISPLAYNAME,POLLINGINTERVAL,TRADINGAPI,AUTHENTICATIONAPI,RETRY ,MAILIDS,BUSINESSID,"+ DBQueryUtil.decodeToString("SECRETKEY")+"as SECRETKEY, STATUS, URL, TIMEOUT,DELAYTIME, NOTIFYEMPTYPUSH, MAILENABLED, MAILONALLPOLLS from AM_LAMA_DETAILS where ID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                apm = new APMLamaIntegrationModel();
                apm.setId(id);
                apm.setMemberId(rs.getString("MEMBERID"));
                apm.setUserName(rs.getString("USERNAME"));
                apm.setDisplayName(rs.getString("DISPLAYNAME"));
                apm.setPollingInterval(rs.getInt("POLLINGINTERVAL"));
                apm.setTradingApi(rs.getString("TRADINGAPI"));
                apm.setClientAuthenticationApi(rs.getString("AUTHENTICATIONAPI"));
                apm.setMailTo(rs.getString("MAILIDS"));
                apm.setBusinessId(rs.getLong("BUSINESSID"));
                if(internal) {
                    apm.setRetry(rs.getInt("RETRY"));
                    apm.setPassword(rs.getString("PASSWORD"));
                    apm.setSecretKey(rs.getString("SECRETKEY"));
                    apm.setUrl(rs.getString("URL"));
                    apm.setTimeout(rs.getInt("TIMEOUT"));
                    apm.setDelayTime(rs.getInt("DELAYTIME"));
                }
                // STATUS and the three mail and push flags are read in both modes;
                // toggleLamaStatus(long) relies on STATUS being filled in here.
                apm.setStatus(rs.getInt("STATUS"));
                apm.setNotifyEmptyPush(rs.getBoolean("NOTIFYEMPTYPUSH"));
                apm.setMailEnabled(rs.getBoolean("MAILENABLED"));
                apm.setMailOnAllPolls(rs.getBoolean("MAILONALLPOLLS"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return apm;
    }
    
    /**
     * Returns true as soon as one row carries this member id; duplicates are not counted.
     */
    public boolean findDataBasedOnMemberId(final String memberId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "select ID  from AM_LAMA_DETAILS where MEMBERID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, memberId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }
    
    /**
     * Excludes the row with currentId, so an entry being updated does not clash with its own name.
     * A database error is printed and reported as false, the same answer as no clash.
     */
    public static boolean verifyDisplayNameAlreadyExist(final String name , long currentId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	String query = "select ID  from AM_LAMA_DETAILS where DISPLAYNAME=? AND ID != ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, name);
            ps.setLong(2, currentId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }
    

    /**
     * Uses the same column mapping and internal rule as find, over every row the query returns; an
     * empty table gives an empty list, never null.
     */
    public List<APMLamaIntegrationModel> findAll(boolean internal) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<APMLamaIntegrationModel> apm = new ArrayList<>();
        try {
            String query = "select ID, MEMBERID,USERNAME,"+ DBQueryUtil.decodeToString("PASSWORD") + " as PASSWORD ,DISPLAYNAME,POLLINGINTERVAL,TRADINGAPI,AUTHENTICATIONAPI,RETRY ,MAILIDS,BUSINESSID,"+ DBQueryUtil.decodeToString("SECRETKEY")+"AS SECRETKEY, STATUS , URL , TIMEOUT , DELAYTIME, NOTIFYEMPTYPUSH, MAILENABLED, MAILONALLPOLLS  from AM_LAMA_DETAILS";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                APMLamaIntegrationModel lamaData = new APMLamaIntegrationModel();
                // ID is read with getInt and widened to long here, while find receives the id as a
                // long parameter.
                lamaData.setId(rs.getInt("ID"));
                lamaData.setMemberId(rs.getString("MEMBERID"));
                lamaData.setUserName(rs.getString("USERNAME"));
                lamaData.setDisplayName(rs.getString("DISPLAYNAME"));
                lamaData.setPollingInterval(rs.getInt("POLLINGINTERVAL"));
                lamaData.setTradingApi(rs.getString("TRADINGAPI"));
                lamaData.setClientAuthenticationApi(rs.getString("AUTHENTICATIONAPI"));
                lamaData.setMailTo(rs.getString("MAILIDS"));
                lamaData.setBusinessId(rs.getLong("BUSINESSID"));
                if(internal) {
                    lamaData.setRetry(rs.getInt("RETRY"));
                    lamaData.setPassword(rs.getString("PASSWORD"));
                    lamaData.setSecretKey(rs.getString("SECRETKEY"));
                    lamaData.setUrl(rs.getString("URL"));
                    lamaData.setTimeout(rs.getInt("TIMEOUT"));
                    lamaData.setDelayTime(rs.getInt("DELAYTIME"));
                }
                lamaData.setStatus(rs.getInt("STATUS"));
                lamaData.setNotifyEmptyPush(rs.getBoolean("NOTIFYEMPTYPUSH"));
                lamaData.setMailEnabled(rs.getBoolean("MAILENABLED"));
                lamaData.setMailOnAllPolls(rs.getBoolean("MAILONALLPOLLS"));
                apm.add(lamaData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return apm;
    }

    /**
     * Returns the row count of the last delete statement run. The display name is read before
     * anything is removed, because the audit entry needs it and the row is gone afterwards.
     */
    public int delete(long id) throws Exception {
        PreparedStatement ps = null;
        int update = 0;
        String[] params = new String[] {String.valueOf(id), getLamaDisplayName(id)};
        try {
            String[] deleteLamaQueries = new String[] {"delete from AM_LAMA_DETAILS where ID=?"
            															, "DELETE FROM AM_INTEGRATEDPRODUCTS WHERE ID = ? AND PRODUCT_NAME = 'LAMA'"};
            // The details row is deleted first. If that statement matched no row, the loop stops,
            // the AM_INTEGRATEDPRODUCTS row is left as it is, and the method returns 0.
            for (String query: deleteLamaQueries) {
                try {
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setLong(1, id);
                    update = AMConnectionPool.executeUpdateStmt(ps);
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    // Cleared after each close so the outer finally does not close the same
                    // statement a second time.
                    ps = null;
                }
                if (update == 0) {
                    break;
                }
            }
            // The audit entry is added whatever the row counts were, including 0.
            AuditUtil auditUtil = new AuditUtil();
            auditUtil.addChangestoAudit(288, 0L, "am.auditlog.operation.lama.deletion", params, System.currentTimeMillis());
            // The cached task is removed from the scheduler before its cache entries are dropped;
            // when no task is cached, both caches are left as they are.
            LamaIntegrationSchedulerThread lama =  (LamaIntegrationSchedulerThread)AMCacheHandler.getLamaIntegrationCache().get(id);
            if(lama!=null) {
                Scheduler.getScheduler("main").removeTask(lama);
                AMCacheHandler.getLamaIntegrationCache().remove(id);
                AMCacheHandler.getLamaIntegrationStatusCache().remove(id);
            }
            // Like the sync setup in create, acts only on an admin server and swallows its own
            // errors.
            deleteLamaRelatedTablesForSync();
            return update;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
	/**
	 * Returns null when no row has this id; errors are printed and rethrown. delete calls this
	 * before its statements run.
	 */
	public static String getLamaDisplayName(final long id) throws Exception {
		String value = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT DISPLAYNAME FROM AM_LAMA_DETAILS WHERE ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				value = rs.getString("DISPLAYNAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return value;
	}

    /**
     * Upserts one exchange row keyed by EXCHANGEID: an existing row gets its other four columns
     * replaced, otherwise a new row is inserted. Errors are printed and not rethrown, so parseXML
     * carries on to the skip-poll rows even if this write fails.
     */
    public static void insertExchangeDetails(int exhangeId, int applicatioId, String applnGrpName, String monitorGroupName, String serverGroupName ){
        PreparedStatement ps = null;
        ResultSet rs = null;
        PreparedStatement update = null;
        PreparedStatement toInsert = null;
        try {

            String query = "select EXCHANGEID from AM_LAMA_EXCHANGEDETAILS where EXCHANGEID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1,exhangeId);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                // The monitorGroupName argument is stored in DATABASEGROUPNAME; parseXML passes
                // the Segment's databaseGroupName attribute there.
                update = AMConnectionPool.getPreparedStatement("update AM_LAMA_EXCHANGEDETAILS set APPLICATIONID=? ,APPLICATIONGROUPNAME=? , DATABASEGROUPNAME=?, SERVERGROUPNAME =? where EXCHANGEID=? ");
                update.setInt(1,applicatioId);
                update.setString(2,applnGrpName);
                update.setString(3,monitorGroupName);
                update.setString(4,serverGroupName);
                update.setInt(5,exhangeId);
                AMConnectionPool.executeUpdateStmt(update);
            }
            else {
                // The INSERT names no columns, so the five values must follow the table's column
                // order: exchange id, application id, then the application, database and server
                // group names. getExchangeList reads the columns in that same order.
                toInsert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_LAMA_EXCHANGEDETAILS VALUES (? ,? , ? , ? ,?) ");
                toInsert.setInt(1,exhangeId);
                toInsert.setInt(2,applicatioId);
                toInsert.setString(3,applnGrpName);
                toInsert.setString(4,monitorGroupName);
                toInsert.setString(5,serverGroupName);
                AMConnectionPool.executeUpdateStmt(toInsert);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            // All three statements are closed here; whichever of update and toInsert was never
            // created is still null at this point.
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            AMConnectionPool.closePreparedStatement(toInsert);
            AMConnectionPool.closePreparedStatement(update);
        }
    }

    /**
     * Reads every exchange row. On a database error, the rows gathered so far are returned instead
     * of an exception.
     */
    public List<ExchangeDetailsPojo> getExchangeList(){
        List<ExchangeDetailsPojo> exchangeList = new ArrayList<ExchangeDetailsPojo>();

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select * from AM_LAMA_EXCHANGEDETAILS");
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()){
                ExchangeDetailsPojo exch = new ExchangeDetailsPojo();
                exch.setExchangeId(rs.getInt("EXCHANGEID"));
                exch.setApplicationId(rs.getInt("APPLICATIONID"));
                exch.setApplicationGroupName(rs.getString("APPLICATIONGROUPNAME"));
                exch.setDatabaseGroupName(rs.getString("DATABASEGROUPNAME"));
                exch.setServerGroupName(rs.getString("SERVERGROUPNAME"));
                exchangeList.add(exch);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return exchangeList;
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return exchangeList;
    }

    /**
     * Writes the last data-collection time and a status string onto the AM_INTEGRATEDPRODUCTS row
     * with this id, and getLastSyncTime reads LASTDC back. Errors are printed and swallowed.
     */
    public static void updateLAMAStatusAndTime(long id, long lastDC, String status) {
        PreparedStatement ps = null;
        try {
            String query = "update AM_INTEGRATEDPRODUCTS set LASTDC=? , STATUS = ?  where ID =?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, lastDC);
            ps.setString(2, status);
            ps.setLong(3, id);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Falls back to the current time when the row is missing, the query fails, or LASTDC is zero,
     * negative or later than now. For example, a stored LASTDC of 0 returns the current time
     * rather than the epoch.
     */
    public static long getLastSyncTime(long id) {
        PreparedStatement ps = null;
        long lastSyncTime = System.currentTimeMillis();
        ResultSet rs = null;
        try {
            String query = "select LASTDC from AM_INTEGRATEDPRODUCTS where ID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                lastSyncTime = rs.getLong("LASTDC");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Compares against a fresh clock reading, so a value stored a moment ago still passes,
        // while one in the future is replaced.
        if (lastSyncTime > System.currentTimeMillis() || lastSyncTime <= 0) {
            lastSyncTime = System.currentTimeMillis();
        }
        return lastSyncTime;
    }

    /**
     * Replaces the skip-poll and exchange data from an XML file. Both tables are emptied first;
     * then each Segment element adds its exchange row, its special-day and holiday rows, and its
     * custom monitor mappings. Returns true on success, and any exception is printed and rethrown.
     * Because truncation comes first, an error part way through leaves only the rows written
     * before it.
     */
    public static boolean parseXML(File xmlFile) throws Exception {
        try {
            AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_LAMA_SKIP_POLL_INFO ");
            AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_LAMA_EXCHANGEDETAILS");
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            Document doc = builder.parse(xmlFile);
            Element root = doc.getDocumentElement();
            // getElementsByTagName matches descendants at any depth, so Segment elements nested
            // anywhere under the root are included.
            NodeList exchangeList = root.getElementsByTagName("Segment");

            for (int i = 0; i < exchangeList.getLength(); ++i) {
                Element exchangeElement = (Element) exchangeList.item(i);
                // A missing exchangeId or applicationId defaults to 1, while a present but
                // non-numeric value throws NumberFormatException and stops the whole parse.
                int exchangeId = exchangeElement.hasAttribute("exchangeId")
                        ? Integer.parseInt(exchangeElement.getAttribute("exchangeId").trim()) : 1;
                int applnId = exchangeElement.hasAttribute("applicationId") ? Integer.parseInt(exchangeElement.getAttribute("applicationId").trim()) : 1;
                String applicationGrpName = exchangeElement.hasAttribute("applicationGroupName") ? exchangeElement.getAttribute("applicationGroupName").trim() : "";
                String databaseGrpName = exchangeElement.hasAttribute("databaseGroupName") ? exchangeElement.getAttribute("databaseGroupName").trim() : "";
                String serverGrpName = exchangeElement.hasAttribute("serverGroupName") ? exchangeElement.getAttribute("serverGroupName").trim() : "";
                // The exchange row is written before its skip-poll rows; both are keyed by the
                // same exchangeId.
                insertExchangeDetails(exchangeId, applnId, applicationGrpName, databaseGrpName, serverGrpName);
                NodeList specialDayList = exchangeElement.getElementsByTagName("SpecialDay");
                // Rows are the cross product of months, dates and time intervals. Example:
                // month="Jan,Feb", dates="1,15" and two TimeInterval children give 2 * 2 * 2 = 8
                // SpecialEvent rows.
                for (int j = 0; j < specialDayList.getLength(); j++) {
                    Element specialDayElement = (Element) specialDayList.item(j);
                    String[] month = specialDayElement.hasAttribute("month") ? specialDayElement.getAttribute("month").split(",") : new String[1];
                    String[] dates = specialDayElement.hasAttribute("dates") ? specialDayElement.getAttribute("dates").split(",") : new String[1];
                    for (int l = 0; l < month.length; l++) {
                        for (int m = 0; m < dates.length; m++) {
                            NodeList timeSlotList = specialDayElement.getElementsByTagName("TimeInterval");
                            for (int k = 0; k < timeSlotList.getLength(); k++) {
                                Element timeSlotElement = (Element) timeSlotList.item(k);
                                // Times are "HH:mm" split on the colon, and a missing attribute
                                // defaults to 10:00 for start and 17:00 for end. A value without a
                                // colon has no index 1 and throws.
                                String[] startTime = timeSlotElement.hasAttribute("startTime") ? timeSlotElement.getAttribute("startTime").split(":") : "10:00".split(":");
                                String[] endTime = timeSlotElement.hasAttribute("endTime") ? timeSlotElement.getAttribute("endTime").split(":") : "17:00".split(":");
                                int startHour = Integer.parseInt(startTime[0]);
                                int startMinute = Integer.parseInt(startTime[1]);
                                int endHour = Integer.parseInt(endTime[0]);
                                int endMinute = Integer.parseInt(endTime[1]);
                                // Month names go through getNumberFromMonthName with the English
                                // locale, so the stored MONTH is a number from 1 to 12 rather than
                                // the name.
                                int mon = getNumberFromMonthName(month[l], Locale.ENGLISH);
                                insertLamaSkipPolltable(exchangeId, "SpecialEvent", mon, Integer.parseInt(dates[m]), startHour, startMinute, endHour, endMinute);
                            }
                        }
                    }
                }
                NodeList holidayList = exchangeElement.getElementsByTagName("Holiday");
                // Holidays cover whole days, so the four time fields are stored as 0. The same
                // month and date cross product applies; for example, one month with dates "25,26"
                // gives two rows.
                for (int j = 0; j < holidayList.getLength(); j++) {
                    Element holidayElement = (Element) holidayList.item(j);
                    String[] month = holidayElement.hasAttribute("month") ? holidayElement.getAttribute("month").split(",") : new String[1];
                    String[] dates = holidayElement.hasAttribute("dates") ? holidayElement.getAttribute("dates").split(",") : new String[1];
                    for (int l = 0; l < month.length; l++) {
                        for (int m = 0; m < dates.length; m++) {
                            int mon = getNumberFromMonthName(month[l], Locale.ENGLISH);
                            insertLamaSkipPolltable(exchangeId, "Holiday", mon, Integer.parseInt(dates[m]), 0, 0, 0, 0);
                        }
                    }
                }
                // Created once per Segment and filled as each CustomMonitor is read. Each
                // getDataforCustomMonitor call therefore receives every monitor type collected so
                // far in this Segment, not only the current one.
                Map<String, Map<String, String>> customMonitorCache = new HashMap<String, Map<String, String>>();
                NodeList customMonitorList = exchangeElement.getElementsByTagName("CustomMonitor");
                Set<String> metricTypes = new HashSet<String>();
                for (int j = 0; j < customMonitorList.getLength(); j++) {
                    Element customMonitorElement = (Element) customMonitorList.item(j);
                    // DOM getAttribute returns an empty string for a missing attribute, so an
                    // absent MetricType or MonitorType becomes "" rather than null.
                    final String metricType = customMonitorElement.getAttribute("MetricType").trim();
                    final String monitorType = customMonitorElement.getAttribute("MonitorType").trim();
                    metricTypes.add(metricType);
                    Map<String, String> attributeCache = new HashMap<String, String>();
                    NodeList attributeList = customMonitorElement.getElementsByTagName("Attribute");
                    for (int k = 0; k < attributeList.getLength(); k++) {
                        Element attributeElement = (Element) attributeList.item(k);
                        final String attributeName = attributeElement.getAttribute("name").trim();
                        final String attributeValue = attributeElement.getAttribute("value").trim();
                        // Keys are the Attribute names and values are the Attribute values; a
                        // repeated name keeps the last value. getDataforCustomMonitor matches the
                        // values against AM_ATTRIBUTES.ATTRIBUTE and stores the key as METRIC.
                        attributeCache.put(attributeName, attributeValue);
                    }
                    // Old config rows for this monitor type and metric type are cleared before the
                    // new mappings are inserted.
                    deleteFromLamaDataConfig(monitorType, metricType);
                    customMonitorCache.put(monitorType, attributeCache);
                    getDataforCustomMonitor(customMonitorCache, metricType);
                }
                // Called once per Segment, with the metric types seen in that Segment.
                AbstractLamaIntegration.refreshDataCache(metricTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return true;
    }

    /**
     * When the text is not a month abbreviation in the given locale, the exception from
     * SimpleDateFormat.parse is printed and rethrown.
     */
    public static int getNumberFromMonthName(final String monthName, final Locale locale) throws Exception {
        final Calendar cal = Calendar.getInstance();
        try {
            final Date date = new SimpleDateFormat("MMM", locale).parse(monthName);
            cal.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Calendar.MONTH is zero-based. The + 1 turns it into 1 to 12, so "Jan"
        // gives 1 and "Dec" gives 12. The day and year come from the epoch defaults of the "MMM"
        // pattern and are ignored.
        return cal.get(Calendar.MONTH) + 1;
    }

    /**
     * Removes every AM_LAMADATACONFIG row for one monitor type and metric type pair; errors are
     * printed and swallowed.
     */
    public static void deleteFromLamaDataConfig(String monitorType, String type) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_LAMADATACONFIG where MONITORTYPE =? AND TYPE= ?");
            ps.setString(1, monitorType);
            ps.setString(2, type);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Every row is stored with STATUS 'active'. MONTH is 1 to 12 and DATE is the day of the month
     * as given in the XML. Errors are rethrown, so one bad row stops parseXML.
     */
    public static void insertLamaSkipPolltable(int exchangeid, String type, int month, int day, int startHour, int startMinute, int endHour, int endMinute) throws Exception {
        PreparedStatement ps = null;
        try {
            final String query = "Insert into AM_LAMA_SKIP_POLL_INFO (EXCHANGEID, TYPE, MONTH, DATE, STARTHOUR, STARTMINUTE, ENDHOUR, ENDMINUTE, STATUS) values(?,?,?,?,?,?,?,?,'active')";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, exchangeid);
            ps.setString(2, type);
            ps.setInt(3, month);
            ps.setInt(4, day);
            ps.setInt(5, startHour);
            ps.setInt(6, startMinute);
            ps.setInt(7, endHour);
            ps.setInt(8, endMinute);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * For each monitor type in the map, looks up attribute rows whose ATTRIBUTE is among the map's
     * values and whose RESOURCETYPE is that monitor type, then queues one AM_LAMADATACONFIG insert
     * per match. Errors are logged with AMLog.logLama and not rethrown.
     */
    private static void getDataforCustomMonitor(Map<String,Map<String,String>> customMonitorCache , String metricType) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement batchInsertPs = null;
        try {
            final String batchInsertQuery = "INSERT into AM_LAMADATACONFIG (TYPE, MONITORTYPE, METRIC, ATTRIBUTEID, TABLENAME, DATACOLUMN, MAPPINGCOLUMN, ATTRIBUTELEVEL) values (?, ?, ?, ?, ?, ?, ?, ?)";
            batchInsertPs = AMConnectionPool.getPreparedStatement(batchInsertQuery);

            // The name list is built from the values of every monitor type's map, not just the one
            // being queried, so the same names are bound for each monitor type; the RESOURCETYPE
            // condition narrows the rows.
            List<String> attributeNames = customMonitorCache.values().stream().flatMap(map -> map.values().stream()).collect(Collectors.toList());
            
            for (Map.Entry<String, Map<String, String>> entry : customMonitorCache.entrySet()) {
                final String monitorType = entry.getKey();
                final Map<String, String> attributes = entry.getValue();
                // One parameter is bound per name, and the monitor type follows at position size +
                // 1. Example: three names bind positions 1 to 3, and the monitor type binds
                // position 4.
                final String query = "select attr.ATTRIBUTE, attr.RESOURCETYPE, ext.ATTRIBUTEID, ext.DATATABLE, ext.VALUE_COL, ext.RESID_COL, ext.ATTRIBUTE_LEVEL from  AM_ATTRIBUTES_EXT ext inner join AM_ATTRIBUTES attr on attr.ATTRIBUTEID = ext.ATTRIBUTEID where  attr.ATTRIBUTE " + DBQueryUtil.getInPreparedStmt(attributeNames.size()) + " and RESOURCETYPE = ? and attr.TYPE=0";
                try {
                    ps = AMConnectionPool.getPreparedStatement(query); //No I18N
                    for (int i = 0; i < attributeNames.size(); i++) {
                        ps.setString(i+1, attributeNames.get(i)); 
                    }
                    ps.setString(attributeNames.size() + 1, monitorType); 
                    rs = AMConnectionPool.executeQuery(ps);
                    while (rs.next()) {
                        final String name = rs.getString("ATTRIBUTE"); //No I18N
                        addToBatchInsert(attributes, metricType, name, rs, batchInsertPs);
                    }
                } finally {
                    // Each monitor type's query is closed before the next one opens; clearing rs
                    // and ps keeps the outer finally from closing them again.
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    rs = null;
                    ps = null;
                }
            }
            // The batch runs once, after all monitor types are queried, so an exception in any
            // query skips every queued insert.
            AMConnectionPool.executeBatch(batchInsertPs);
        } catch (Exception e) {
            AMLog.logLama("Error while getting data for Custom Monitor ::" + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closePreparedStatement(batchInsertPs);
        }
        
    }

    /**
     * A result row can match several entries when more than one metric name maps to the same
     * attribute, and each match queues its own row. TYPE gets the metric type from the XML,
     * MONITORTYPE the RESOURCETYPE from the database row, and METRIC the map key.
     */
    public static void addToBatchInsert(Map<String, String> attributes, String metricType, String attributeName, ResultSet rs, PreparedStatement batchInsertPs) throws Exception {
        for (Map.Entry<String, String> attr : attributes.entrySet()) {
            if (attributeName.equals(attr.getValue())) {
                batchInsertPs.setString(1, metricType);
                batchInsertPs.setString(2, rs.getString("RESOURCETYPE"));  
                batchInsertPs.setString(3, attr.getKey());
                batchInsertPs.setInt(4, rs.getInt("ATTRIBUTEID"));  
                batchInsertPs.setString(5, rs.getString("DATATABLE"));  
                batchInsertPs.setString(6, rs.getString("VALUE_COL"));  
                batchInsertPs.setString(7, rs.getString("RESID_COL"));  
                batchInsertPs.setInt(8, rs.getInt("ATTRIBUTE_LEVEL"));
                batchInsertPs.addBatch();
            }
        }
    }
    
    /**
     * Re-applies the stored status by passing the entry's current STATUS as the target with
     * isInternal true. The same-state check is therefore skipped, and the task is rebuilt or
     * removed; update calls this after its writes.
     */
    public String toggleLamaStatus(long lamaid) throws Exception {
    	APMLamaIntegrationModel apm = find(lamaid, false);
    	return toggleLamaStatus(apm, lamaid, apm.getStatus(), true);	
    }
    
    /**
     * Status 1 means running, and any other value is treated as paused in the messages and
     * scheduling. An external call asking for the state the entry already has returns the
     * same-state message and changes nothing. Otherwise the old task is removed, a new one is
     * scheduled when the target is 1, STATUS is stored, and an external call adds an audit entry.
     * Returns the localized message; exceptions are wrapped in a new Exception.
     */
    public String toggleLamaStatus(APMLamaIntegrationModel apm, long lamaid, int toggleStatus, boolean isInternal) throws Exception {
    	String status = "";
    	String message = "";
        try {
            // Computed before any change, so a restarted task waits a full polling interval; for
            // example, an interval of 5 gives 5 * 60 * 1000 = 300,000 ms from now.
            long nextInterval = System.currentTimeMillis() + (apm.getPollingInterval() * 60 * 1000);
            int oldStatus = apm.getStatus();
            LamaIntegrationSchedulerThread lama = (LamaIntegrationSchedulerThread) AMCacheHandler.getLamaIntegrationCache().get(apm.getId());
            if(!isInternal && (toggleStatus == oldStatus)) {
            	message = FormatUtil.getString("am.lama.toggle.status.message.same.state." + (toggleStatus == 1 ? "start" : "pause"));
            } else {
	            Scheduler scheduler = Scheduler.getScheduler("main");
	            // Any cached task is taken off the scheduler. Its cache entry is removed only for
	            // target 0; for target 1 it is set again below with the new thread.
	            if(lama != null) {				
	    			scheduler.removeTask(lama);
	            	if(toggleStatus == 0) {
	            		AMCacheHandler.getLamaIntegrationCache().remove(lamaid);
	            	} 
	    		}
                if(toggleStatus == 1) {
                    lama = new LamaIntegrationSchedulerThread();
                    lama.setProductId(apm.getId());
                    scheduler.scheduleTask(lama, nextInterval);
                    AMCacheHandler.setLamaIntegrationCache(apm.getId(), lama);
                }
	            message = FormatUtil.getString("am.lama.toggle.status.message." + (toggleStatus == 1 ? "start" : "pause"));
	            // STATUS is written after the scheduler change. updateLamaStatus swallows its own
	            // errors, so a failed write does not surface here.
	            updateLamaStatus(lamaid, toggleStatus);
	            // Internal calls, such as the one from update, skip the audit entry.
	            if(!isInternal) {
		            status = (toggleStatus == 1 ? "started" : "paused");
		            AuditUtil auditUtil = new AuditUtil();
		            final String[] params = new String[] { String.valueOf(apm.getId()), apm.getDisplayName(), status};
		            auditUtil.addChangestoAudit(288, 0L, "am.auditlog.operation.lama.toggle", params, System.currentTimeMillis());
	            }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new Exception(exp);
        }
        return message;
    }

    /**
     * Errors are printed and not rethrown.
     */
    public static void updateLamaStatus(long id, int status) {
        PreparedStatement ps = null;
        try {
            String query = "update AM_LAMA_DETAILS set STATUS = ?  where ID =?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, status);
            ps.setLong(2, id);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns 0 both when no row has this id and when the query fails.
     */
    public static int getLamaStatus(long id) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int status = 0;
        try {
            String query = "select STATUS from AM_LAMA_DETAILS  where ID =?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                status = rs.getInt("STATUS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return status;
    }
    
    /**
     * Sets up sync for four apm_ tables, only when this server is the admin server. apm_instances
     * is included only when the global config flag apminsight.ins.table.sync is false. The
     * transaction and partition tables use a limit of 50000 instead of 10000, and partitioninfo
     * starts from ID 0. Errors are printed and swallowed.
     */
    private void updateLamaTablesToSyncFromMASToAdmin() {
    	try {
    		if(EnterpriseUtil.isAdminServer) {
    			EnterpriseSyncUtil.initializeSync("", "apm_applications", "RESOURCEID", "RESOURCEID", true).setLimit(10000).setQuickSyncMode().start();
        		if(!DBUtil.getGlobalConfigValueasBoolean("apminsight.ins.table.sync")) {
        			EnterpriseSyncUtil.initializeSync("", "apm_instances", "RESOURCEID", "RESOURCEID", true).setLimit(10000).setQuickSyncMode().start();
        		}
        		EnterpriseSyncUtil.initializeSync("", "apm_webtransactions", "TRANSACTIONID", "APPLICATIONID", true).setLimit(50000).setQuickSyncMode().start();
        		EnterpriseSyncUtil.initializeSync("", "apm_partitioninfo", "ID", "APPLICATIONID", true).setLimit(50000).setQuickSyncMode().setStartID(0).start();
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * On the admin server, removes all four tables from sync, including apm_instances even when
     * the flag kept it out of the setup at create time.
     */
    private void deleteLamaRelatedTablesForSync() {
    	try {
    		if(EnterpriseUtil.isAdminServer) {
    			EnterpriseSyncUtil.removeTableFromSync("apm_applications");
    			EnterpriseSyncUtil.removeTableFromSync("apm_instances");
    			EnterpriseSyncUtil.removeTableFromSync("apm_webtransactions");
    			EnterpriseSyncUtil.removeTableFromSync("apm_partitioninfo");
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns a map with "data", the AM_LAMA_DATA_PUSH rows for this id within the range, plus
     * "startTime" and "endTime" in epoch ms and "timeZone", the system default zone ID used for
     * the range. An unknown or malformed period throws IllegalArgumentException from
     * getStartAndEndTime before any query runs.
     */
    public HashMap<String, Object> getLamaReportData(long lamaId, String timePeriod) throws Exception{
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	HashMap<String, Object> reportData = new HashMap<>();
    	ArrayList<LamaReportData> apmLamaDataDTO = new ArrayList<>();
    	long[] time = getStartAndEndTime(timePeriod);
		// A custom range is refused when its end minus its start exceeds
		// ninety days, written out as 90 * 24 * 60 * 60 * 1000 = 7,776,000,000 ms. The 90L literal
		// keeps the product in long arithmetic, since it does not fit in an int.
		if(timePeriod.startsWith("CR/") && time[1]-time[0] > (90L * 24 * 60 * 60 * 1000)) {
			throw new Exception(FormatUtil.getString("am.webcleint.lama.integration.duration.exceeds.nintydays"));
		}
    	try {
    		 // Both bounds are inclusive, which fits the end times from getStartAndEndTime, such
    		 // as 23:59:59.
    		 String query = "SELECT ID ,EXCHANGEID ,SYNC_TIME ,TYPE ,REQUEST_DATA ,RESPONSE_MESSAGE ,REQ_TIME ,RESPONSE_CODE ,ERROR_CODE ,RAWDATA_ID from AM_LAMA_DATA_PUSH where ID=? AND SYNC_TIME >= ? AND SYNC_TIME<= ?";
    		 ps = AMConnectionPool.getPreparedStatement(query);
             ps.setLong(1, lamaId);
             ps.setLong(2, time[0]);
             ps.setLong(3, time[1]);
             rs = ps.executeQuery();
             while(rs.next()){
            	LamaReportData lamaData = new LamaReportData();
            	lamaData.setLamaId(rs.getLong("ID"));
            	lamaData.setExchangeID(rs.getInt("EXCHANGEID"));
            	lamaData.setSyncTime(rs.getLong("SYNC_TIME"));
            	lamaData.setType(rs.getString("TYPE"));
            	lamaData.setRequestData(rs.getString("REQUEST_DATA"));
            	lamaData.setResponseMessage(rs.getString("RESPONSE_MESSAGE"));
            	lamaData.setRequestTime(rs.getLong("REQ_TIME"));
            	lamaData.setResponseCode(rs.getString("RESPONSE_CODE"));
            	lamaData.setErrorCode(rs.getString("ERROR_CODE"));
            	lamaData.setRawDataId(rs.getInt("RAWDATA_ID"));
            	apmLamaDataDTO.add(lamaData);
             }
    	} catch(Exception ex) {
    		// Logged, then wrapped in a new Exception so the caller receives a checked exception
    		// with the original as its cause.
    		AMLog.logLama("ApmLamaIntegrationDAO :: getReportDataFromDB : Error fetching report details from AM_LAMA_DATA_PUSH. Error Message:" + ex.getMessage());
    		throw new Exception(ex);
    	} finally {
    		AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
    	}
    	reportData.put("data", apmLamaDataDTO);
    	reportData.put("startTime", time[0]);
    	reportData.put("endTime", time[1]);
    	reportData.put("timeZone", ZoneId.systemDefault().toString());
    	return reportData;
    }
    
    /**
     * Returns the RAW_DATA column parsed as a Jackson tree, or null when no row has this id. A
     * value that is not valid JSON makes readTree throw, and the error is logged and wrapped.
     */
    public JsonNode getLamaRawData(long rawDataId) throws Exception{
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	JsonNode jsonOutput = null;
    	try {
    		String query = "SELECT ID ,RAW_DATA from AM_LAMA_RAW_DATA where ID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, rawDataId);
            rs = ps.executeQuery();
            if(rs.next()) {
            	String resultData = rs.getString("RAW_DATA");
            	ObjectMapper objectMapper = new ObjectMapper();
            	jsonOutput = objectMapper.readTree(resultData);
            }
        } catch(Exception ex) {
		   AMLog.logLama("ApmLamaIntegrationDAO :: getRawDataFromDB : Error fetching report details from AM_LAMA_DATA_PUSH. Error Message:" + ex.getMessage());
        	throw new Exception(ex);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
    	return jsonOutput;
    }
    
    /**
     * Turns a period code into start and end epoch milliseconds in the system default time zone. H
     * is the last hour, D today so far, D1 all of yesterday, W this week from Sunday, W1 the
     * previous Sunday-to-Saturday week, M this month so far, M3 the three whole months before the
     * current one, and CR/ a custom range.
     */
    public static long[] getStartAndEndTime(String timePeriod) {
    	ZoneId zoneId = ZoneId.systemDefault();
    	LocalDateTime now = LocalDateTime.now(zoneId);
    	LocalDateTime start;
    	LocalDateTime end;
    	
        switch (timePeriod) {
        
            case "H":
            	start = now.minusHours(1);
            	end = now;
                break;
                
            case "D":
            	start = now.toLocalDate().atStartOfDay();
            	end = now;
                break;
                
            case "D1":
            	start = now.minusDays(1).toLocalDate().atStartOfDay();
            	// Ends one second before today's midnight, so D1 covers yesterday from 00:00:00 to
            	// 23:59:59.
            	end = now.toLocalDate().atStartOfDay().minusSeconds(1);
                break;
                
            case "W":
            	// previousOrSame keeps today when it is Sunday; on a Wednesday the start is three
            	// days back at 00:00.
            	start = now.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).toLocalDate().atStartOfDay();
            	end = now;
                break;
            
            case "W1":
            	// Goes back seven days first, then to that week's Sunday. The end is the following
            	// Saturday at LocalTime.MAX, the last nanosecond of the day, which toEpochMilli
            	// truncates to the 999th millisecond.
            	start = now.minusWeeks(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).toLocalDate().atStartOfDay();
            	end = start.plusDays(6).with(LocalTime.MAX);
                break;
                
            case "M":
            	start = now.with(TemporalAdjusters.firstDayOfMonth()).toLocalDate().atStartOfDay();
            	end = now;
                break;
                
            case "M3":
            	// Example: in the fifth month of a year, start is the first day of the second
            	// month at 00:00 and end is the last day of the fourth month at 23:59:59, so the
            	// current month is excluded.
            	start = now.minusMonths(3).with(TemporalAdjusters.firstDayOfMonth()).toLocalDate().atStartOfDay();
            	end = now.minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).toLocalDate().atTime(23, 59, 59);
                break;
                
            default:
            	// A custom range has five slash-separated parts: CR, from date, from time, to
            	// date, to time. Dates use dd.MM.yyyy and times use HH.mm, with dots rather than
            	// colons. Any other part count throws IllegalArgumentException, and text that does
            	// not parse throws DateTimeParseException.
            	if (timePeriod.startsWith("CR/")) { //"CR/FDate/FTime/TDate/TTime"
                    String[] parts = timePeriod.split("/");
                    if (parts.length == 5) {
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH.mm");
                        start = LocalDateTime.parse(parts[1] + " " + parts[2], formatter);
                        // The end is not checked against the start here; getLamaReportData
                        // enforces only the ninety-day maximum.
                        end = LocalDateTime.parse(parts[3] + " " + parts[4], formatter);
                    } else {
                        throw new IllegalArgumentException("Invalid CUSTOM_RANGE format");
                    }
                } else {
                    throw new IllegalArgumentException("Unknown time period");
                }
        }
        // Both ends are converted with the same zone as now, so the epoch values match the local
        // times computed above.
        return new long[]{ start.atZone(zoneId).toInstant().toEpochMilli(), end.atZone(zoneId).toInstant().toEpochMilli() };
    }

}
