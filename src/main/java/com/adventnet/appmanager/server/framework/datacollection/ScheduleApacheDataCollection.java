/*
 * Schedules, checks and removes data collection for Apache server monitors, working through the
 * monitoring framework's APIs and the AppManager database. ScheduleDataCollection waits for the
 * framework to register the resource's collect data and for the resource to exist, then stores the
 * poll interval, sets DCSTARTED to 2, hands the collect data to AMDataCollectionHandler and
 * finally stores credentials through updateCredentials. CheckAuthentication builds a URL from
 * host, port and SSL flag, or takes a full URL from the properties, and sends one request through
 * URLDataCollector. It maps the response code to a passed or failed result and falls back once
 * from the server-status URL to the root URL. deleteDataCollection reads the resource's name and
 * type, then removes framework collect data, Apache table rows, the topology object and the
 * managed object; after the first two steps, failures are logged and the method goes on.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.net.InetAddress;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements AMDCInf for resources of framework type "APACHE"; it has no fields, so calls share
 * state only through the database and the framework singletons.
 */
public class ScheduleApacheDataCollection implements AMDCInf {

    @Override
    public boolean ScheduleDataCollection(Properties p)  {
    	
    	AMDataCollectionHandler.getInstance();
    	
        PreparedStatement  ps = null;
        ResultSet  rs = null;
       
        
        // Parsed before any try block, so a missing or non-numeric "id" throws
        // NumberFormatException straight to the caller.
        int resourceid = Integer.parseInt(p.getProperty("id"));
        
        String pollinterval = p.getProperty("pollinterval");
        String name = p.getProperty("name");
        
        // Boolean.parseBoolean is case-insensitive and a missing property defaults to "false";
        // when true, only stored credentials are rewritten and updateCredentials' result is
        // returned without scheduling anything.
        boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));

        if (updateOnlyCredentials)
        {
        	return updateCredentials(p);
        }

        // The collect data is looked up by monitor name and type "APACHE", so "name" must match
        // what the framework registered.
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil
                .getAPI("ApplnDataCollectionAPI");
        ResourceConfig col = null;
        AMConnectionPool acp = AMConnectionPool.getInstance();
        String resourcename = null;
        String query2 = null;
        // wait until the collect data has been registered for this resource
        while (col == null)
        {
            // The loop has no retry limit. It ends only once getCollectData returns a non-null
            // ResourceConfig, and any exception, including a failed cast, is logged and retried.
            // The 300 ms sleep comes before each fetch, so a failed one waits too.
            try
            {
                Thread.sleep(300);
                col = (ResourceConfig) api.getCollectData(name, "APACHE");
            }
            catch (Exception e)
            {
                AMLog
                        .fatal("ScheduleApacheDataCollection | ScheduleDataCollection() : Collect Data is not added for this resource:"
                                + name,e);
                e.printStackTrace();
            }
        }
        // With no AM_ManagedObject row for the id, the poll interval is left unchanged and
        // scheduling still goes ahead below.
        String query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=?";
        try
        {
            	ps = AMConnectionPool.getPreparedStatement(query);
    		    ps.setLong(1, resourceid);
    		    rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                resourcename = rs.getString(1);
                // Second wait with no limit: it checks every 500 ms until DBUtil reports the
                // resource exists, then stores the poll interval once.
                while (true)
                {
                    if (DBUtil.checkIfResourceExists(resourcename))
                    {
                        DBUtil.updatePollInterval(pollinterval, resourcename);
                        break;
                    }
                    Thread.sleep(500);
                }
            }
        }
        catch (Exception e)
        {
            AMLog
                    .debug("ScheduleApacheDataCollection | ScheduleDataCollection() | Exception in apacheschedule"
                            + " | properties=" + p.toString()
                            + " | query=" + query
                            + " query2=" + query2
                            + " | Exception=" + e.getMessage());
            e.printStackTrace();
        }finally{
        	// Runs on success and on failure, so the statement and result set are closed on both
        	// paths.
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        try
        {
            // DCSTARTED is set to 2 before scheduling, using the resource id held by the
            // ResourceConfig rather than the "id" property.
            acp.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"
                    + col.getresourceID() + "'");
            // The collect data is fetched again as a plain CollectData, and that object is what
            // gets scheduled.
            CollectData col1 = api.getCollectData(name, "APACHE");
            
            AMDataCollectionHandler.getInstance();
            AMDataCollectionHandler.scheduleDataCollection(col1, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog
                    .fatal("ScheduleApacheDataCollection | ScheduleDataCollection(): Datacollection scheduling failed for "
                            + name
                            + " |  col.getresourceID()="
                            +col.getresourceID()
                            ,e);
            // A scheduling failure returns false before updateCredentials runs, so credentials are
            // not stored in that case.
            return false;
        }
        // Credentials are stored only after scheduling succeeded; the method returns true whatever
        // updateCredentials returns.
        updateCredentials(p);
        return true;
    }

    @Override
    public Properties CheckAuthentication(Properties p) {
		// Starts with isServerStatus true, so the first request targets /server-status and may
		// fall back to the root URL.
		return CheckAuthentication(p, true);
	}

    // isServerStatus tells whether the check is done against the /server-status URL or the root URL
	public Properties CheckAuthentication(Properties p, boolean isServerStatus) {
		Properties toreturn = new Properties();

		String host = p.getProperty("HOST");
		String port = p.getProperty("PORT");
		String UserName = p.getProperty("username");
		String PassWord = p.getProperty("password");
		// The apache-specific keys are used only when both generic keys are absent; if just one of
		// them is null, no fallback happens.
		if (UserName == null && PassWord == null) {// fall back to the apache specific credential keys
			UserName = p.getProperty("apacheusername");
			PassWord = p.getProperty("apachepassword");
		}
		String sslenabled = p.getProperty("sslenabled", "false");
		String authEnabled = p.getProperty("authEnabled", "false"); 
		String apacheURL = null;
		int response = -1;
		// Runs before the try, so "HOST" must be non-null; a host containing ':' is bracketed,
		// e.g. fe80::1 becomes [fe80::1] so that host:port parses.
		host = (host.indexOf(":") != -1) ? "[" + host + "]" : host;
		try
		{
			if ("true".equalsIgnoreCase(sslenabled)) {
				apacheURL = "https://";
			}else {
				apacheURL = "http://";
			}
			if (isServerStatus)
				apacheURL = apacheURL + host + ":" + port + "/server-status?auto?";
			else
				apacheURL = apacheURL + host + ":" + port + "/";
			// When isapacheurl is true, apacheurl replaces the built URL on both calls, and host
			// and port are read back from it; URL.getPort gives -1 when the URL has no explicit
			// port, so port becomes "-1". A malformed URL lands in the outer catch as a failed
			// check.
			String isapacheurl = p.getProperty("isapacheurl");
			if (isapacheurl != null && "true".equalsIgnoreCase(isapacheurl))
			{
				apacheURL = p.getProperty("apacheurl");
				if (apacheURL != null)
				{
					host = new URL(apacheURL).getHost();
					port = (new URL(apacheURL).getPort())+"";
				}
			}
			AMLog.info("ScheduleApacheDataCollection | CheckAuthentication(): apacheURL = " +apacheURL);
			// Falls back to the plain host when resolution fails; the resolved name is used only
			// for the proxy decision.
			String fqdnHostName = host;
			try
		    {	
				InetAddress addr = InetAddress.getByName(host);
				fqdnHostName = addr.getCanonicalHostName();
		    }catch(Exception e){
		    	AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | Getting fqdnHostName for host= " + host + " | Exception=" + e.getMessage());
		    	e.printStackTrace();
		    }
			Hashtable<String, Object> config = new Hashtable<String, Object>();
			HashMap<String, Object> hm = new HashMap<String, Object>();
			config.put("mt", "URL");
			config.put("mn", "apache");
			config.put("a", apacheURL);
			config.put("hn", "apacheHeader");
			config.put("hv", "apacheValue");
			config.put("webContent", "yes");
			config.put("returnRespStr", "false");
			// Credentials go into the request only when authEnabled or apacheauth is "true",
			// ignoring case.
			if ("true".equalsIgnoreCase(authEnabled) || "true".equalsIgnoreCase(p.getProperty("apacheauth")))
			{
				config.put("un", UserName);
				config.put("ps", PassWord);
			}
			// Proxy host, port and login come from ProxyUtil.getProxyProps(true) when ProxyUtil
			// says the host or its canonical name needs a proxy.
			if (ProxyUtil.isProxyRequired(host, fqdnHostName))
			{
				config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
				Properties proxyprop = ProxyUtil.getProxyProps(true);
				config.put("proxyHost", proxyprop.getProperty("host"));
				config.put("proxyPort", proxyprop.getProperty("port"));
				config.put("proxyUsername", proxyprop.getProperty("username"));
				config.put("proxyPassword", proxyprop.getProperty("password"));
			}

			config.put("clientversion", 5);
			// Overwrites the earlier "mt" value; the last put wins, so the collector receives
			// "Apache-server".
			config.put("mt", "Apache-server"); //$NON-NLS-1$
			try
			{
			URLDataCollector urlDC = new URLDataCollector();
			hm = urlDC.startDatacollection(config);
			// The response code must come back as a numeric String; a missing or non-numeric
			// value, or any collector exception, leaves response 0, which takes the generic error
			// branch.
			response = Integer.parseInt((String) hm.get("responsecode"));
			}
			catch (Exception ex)
			{
				response = 0;
				AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | using URLDatacollector | apacheURL = " + apacheURL + " | hm= " + hm.toString() + " | Exception :" + ex.getMessage());
				ex.printStackTrace();
			}
		}
		catch (Exception e)
		{
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", e.getMessage());
			AMLog.debug("ScheduleApacheDataCollection: CheckAuthentication() | apacheURL = " + apacheURL + " | Exception :" + e.getMessage());
			e.printStackTrace();
			return toreturn;
		}
		// Only an exact 200 passes.
		if (response == 200)
		{
			toreturn.setProperty("authentication", "passed");
			toreturn.setProperty("error", "Authentication Details are correct");
		}
		else if (Arrays.asList(new Integer[]{302, 400, 401, 403, 404, 500, 503}).contains(response))
		{
			// retry against the root URL when the server-status check fails
			if (isServerStatus)
				return CheckAuthentication(p, false);
			// Only the root-URL call gets here, so a one-argument call makes at most two requests;
			// e.g. 401 from /server-status retries /, and a second 401 produces the message for
			// key am.webclient.apache.server.errorcode.401.
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.apache.server.errorcode." + response));
		}
		else
		{
			// Any other code, including 0 from a failed request, also retries once against the
			// root URL.
			if (isServerStatus)
				return CheckAuthentication(p, false);
			toreturn.setProperty("authentication", "failed");
			// The numeric code is passed as the message argument, e.g. 0 when the request itself
			// threw.
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.apache.server.common.http.errormsg", new String[]{"" + response}));
		}
		AMLog.debug("Apache : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for " + host + " : " + port);
		return toreturn;
	}

    /**
     * Returns false only when the resource row is missing, the lookup throws or TopoAPI cannot be
     * obtained; otherwise it returns deleteMO's result, or true if the final step throws.
     */
    @Override
    public boolean deleteDataCollection(int resourceid, Properties p) {
        TopoAPI tapi = null;
        AMConnectionPool.getInstance();
        // These property values are overwritten by the database row; when there is no row the
        // method returns before using them.
        String resourcename = p.getProperty("RESOURCENAME");
        String type = p.getProperty("RESOURCETYPE");
        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid;
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(resourcedetails);
            if (!rs.next())
            {
                return false;
            }
            resourcename = rs.getString("RESOURCENAME");
            type = rs.getString("TYPE");
        }
        catch (Exception e)
        {
            AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = " + resourceid
                    + " | properties= " + p.toString() + " | resourcedetails=" + resourcedetails + " | Exception :"
                    + e.getMessage());
            e.printStackTrace();
            return false;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        try
        {
            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        }
        catch (Exception e)
        {
            AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = " + resourceid
                    + " | properties= " + p.toString() + " | tapi=" + tapi + " | Exception :"
                    + e.getMessage());
            e.printStackTrace();
            return false;
        }
        try
        {
            // The name read from the row may be null, in which case the framework collect data is
            // not removed.
            if (resourcename != null)
            {
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "APACHE");
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = " + resourceid
                    + " | properties= " + p.toString() + " | resourcename=" + resourcename + " | Exception :"
                    + e.getMessage());
            e.printStackTrace();
        }
        try
        {
            // Both Apache deletes share one try, so a failure on the first skips the second; only
            // the AM_APACHE_CONFIG delete is passed to EnterpriseUtil.addUpdateQueryToFile.
            String query = "delete from AM_ApacheDetails where resid=" + resourceid;
            AMConnectionPool.executeUpdateStmt(query);
            query = "delete from AM_APACHE_CONFIG where RESID=" + resourceid;
            AMConnectionPool.executeUpdateStmt(query);
            EnterpriseUtil.addUpdateQueryToFile(query);
        }
        catch (SQLException sqlexc)
        {
            AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = " + resourceid
                    + " | properties= " + p.toString() + " | Exception :" + sqlexc.getMessage());
            sqlexc.printStackTrace();
        }
        try
        {
            // Authentication rows for this resource id are cleared from AM_JBOSS_AUTHINFO as well.
            String query = "delete from AM_JBOSS_AUTHINFO where RESOURCEID=" + resourceid;
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch (SQLException sqlexc1)
        {
            AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = " + resourceid
                    + " | properties= " + p.toString() + " | Exception :" + sqlexc1.getMessage());
            sqlexc1.printStackTrace();
        }
        // Computed from the row's TYPE before the managed object is removed, and handed to
        // deleteMO.
        boolean isMonitorDeleted = DBUtil.isValidMonitorType(type);
        Vector v = new Vector<>();
        v.add(String.valueOf(resourceid));
        try
        {
            // The topology object is found by resource name and cast to InetService; it is deleted
            // only if present, then deleteMO runs with a one-element id list.
            InetService mo = (InetService) tapi.getByName(resourcename);
            if (mo != null)
            {
                tapi.deleteObject(mo, false, false);
            }
            return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true, isMonitorDeleted);
        }
        catch (Exception e)
        {
            AMLog.debug("ScheduleApacheDataCollection: deleteDataCollection() | resourceid = " + resourceid
                    + " | Vector= " + v.toString() + " | Exception :" + e.getMessage());
            e.printStackTrace();
            // Failures here still report true, because the Apache-specific rows are already gone.
            return true;
        }
    }

    /**
     * Rewrites USERNAME, PASSWORD, AUTHENTICATION, URL and ISURL in the resource's existing
     * AM_APACHE_CONFIG row; with no row or no qualifying property nothing is written and it still
     * returns true, while any exception returns false.
     */
    public boolean updateCredentials(Properties p) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try
        {
            String UserName = p.getProperty("username");
            String PassWord = p.getProperty("password");
            String resourceid = p.getProperty("id");
            // && binds tighter than ||, so this holds when apacheauth or isapacheurl is "true", or
            // when username is non-null and non-empty; a null username fails the last part.
            if ("true".equalsIgnoreCase(p.getProperty("apacheauth"))
                    || "true".equalsIgnoreCase(p.getProperty("isapacheurl")) || !"".equals(UserName) && UserName != null)
            {
                String selQuery = "select RESID from AM_APACHE_CONFIG where RESID=?";
                ps = AMConnectionPool.getPreparedStatement(selQuery);
                ps.setLong(1, AMSecurityUtil.parseLong(resourceid, false));
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next())
                {
                    // auth is cleared only when apacheauth is not "true" and username is empty or
                    // null, e.g. isapacheurl true with no username stores blank credentials and
                    // auth false, while apacheauth false with username "u" keeps auth true.
                    boolean auth = true;
                    // no authentication requested: clear the stored credentials
                    if (!"true".equalsIgnoreCase(p.getProperty("apacheauth"))
                            && ("".equals(UserName) || UserName == null))
                    {
                        UserName = "";
                        PassWord = "";
                        auth = false;
                    }
                    // Only the PASSWORD placeholder is wrapped by DBQueryUtil.encode, so parameter
                    // 2 is bound as the raw password.
                    String updateQuery = "update AM_APACHE_CONFIG set USERNAME=?, PASSWORD=" + DBQueryUtil.encode("?")
                            + ", AUTHENTICATION=? where RESID=?";
                    ps1 = AMConnectionPool.getPreparedStatement(updateQuery);
                    ps1.setString(1, UserName);
                    ps1.setString(2, PassWord);
                    ps1.setBoolean(3, auth);
                    ps1.setLong(4, Long.parseLong(resourceid));
                    AMConnectionPool.executeUpdateStmt(ps1);
                    // Prepared on a connection from the pool rather than through
                    // getPreparedStatement; it is closed in the finally block with the others.
                    ps2 = AMConnectionPool.getConnection()
                            .prepareStatement("update AM_APACHE_CONFIG set URL=?, ISURL=? where RESID=?");
                    String url = "";
                    boolean isURL = false;
                    // The URL is stored only when isapacheurl is "true"; otherwise URL is set to
                    // "" and ISURL to false.
                    if ("true".equalsIgnoreCase(p.getProperty("isapacheurl")))
                    {
                        ps2.setString(1, p.getProperty("apacheurl"));
                        ps2.setBoolean(2, true);
                        ps2.setInt(3, Integer.parseInt(resourceid));
                        url = p.getProperty("apacheurl");
                        isURL = true;
                    }
                    else
                    {
                        ps2.setString(1, "");
                        ps2.setBoolean(2, false);
                        ps2.setInt(3, Integer.parseInt(resourceid));
                    }
                    AMConnectionPool.executeUpdateStmt(ps2);
                    // The replayed statement leaves out the password and quotes text through
                    // toSqlLiteral, e.g. user a'b is written as 'a''b', and booleans as 'true' or
                    // 'false'.
                    EnterpriseUtil.addUpdateQueryToFile("update AM_APACHE_CONFIG set USERNAME='" + toSqlLiteral(UserName)
                            + "', AUTHENTICATION='" + auth + "', URL='" + toSqlLiteral(url) + "', ISURL='" + isURL + "' where RESID='"
                            + Long.parseLong(resourceid) + "'");
                }
            }
        }
        catch (Exception eu)
        {
            AMLog.debug("ScheduleApacheDataCollection: updateCredentials() | Properties = " + p.toString()
                    + " | Exception :" + eu.getMessage());
            eu.printStackTrace();
            return false;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
        }
        return true;
    }

    /**
     * Doubles each single quote; String.valueOf turns null into the text "null".
     */
    private static String toSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
