/*
 * Implements the monitor callbacks for an AS400-type resource: scheduling its data collection,
 * checking its credentials, and deleting everything stored for it. ScheduleDataCollection waits
 * for the HOST collection record. It then updates AM_ManagedObject and the topology node type, and
 * stores the SSL flag in AM_IBMI_ARGS. Finally it saves the HostDetails as active and configured
 * and hands it to AMDataCollectionHandler. CheckAuthentication signs on through the AS400 access
 * classes and falls back to a JDBC check before mapping error text to user messages.
 * deleteDataCollection uses getCondition to list child ids, batches deletes across the AS400
 * tables, then removes mappings, the HOST entry, the topology node and the managed objects.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.calvodex.eum.as400db2.datacollection.AS400DB2EUMDataCollector;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class ScheduleAS400DataCollection implements AMDCInf
{
	/**
	 * Topology API fetched once per instance; ScheduleDataCollection uses it to update the node
	 * type and deleteDataCollection uses it to delete the node.
	 */
	TopoAPI tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");

	/**
	 * Returns true only after the host has been saved and scheduled, and false if any later step
	 * throws, including the AM_IBMI_ARGS insert. pollinterval is parsed before the try, so a
	 * missing or non-numeric value throws out of the method instead of returning false.
	 */
	public boolean ScheduleDataCollection(Properties p)
	{
		AMLog.serverOut("ScheduleDataCollection :");

		int poll = Integer.parseInt(p.getProperty("pollinterval"));

		String username=null;
		String password=null;

		username=p.getProperty("username");
		password= p.getProperty("password");

		String os= p.getProperty("os");
		String name=p.getProperty("name");
		String displayname=p.getProperty("DISPLAYNAME");
		String id = p.getProperty("id");
		// Boolean.valueOf gives true only for the text "true" in any case; a null or any other
		// value means no SSL.
		boolean useSSL=Boolean.valueOf(p.getProperty("useSSL"));
		
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");

		AMLog.serverOut("AS400 :"+name);

		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                // Declared outside the try so the outer finally can close whichever of the two
                // update statements was prepared.
                PreparedStatement prepStmt = null;
		HostDetails Host1=null;
		try{

			// Polls every 300 ms until the collection API returns a HostDetails for this name.
			// Lookup exceptions are printed and the loop retries, so the method blocks until the
			// HOST entry exists.
			while(Host1 == null)
			{
				try{

					//Host Details of this particular agent
					Host1 = (HostDetails)api.getCollectData(name,"HOST");
					AMLog.serverOut("ScheduleDataCollection :"+Host1);

				}catch(Exception e)
				{
					e.printStackTrace();
				}

				Thread.sleep(300);

			}

			// Resource type recorded on the host before this call; it is compared with the new os
			// to decide whether alerts and dependencies must be rebuilt.
			String oldOSType = Host1.getResourceType(); //getting the Old OSType

			//create a properties
			Properties userProps = new Properties();

			userProps.setProperty("resourceName",name);
			userProps.setProperty("userName",username);
			userProps.setProperty("password",password);
			userProps.setProperty("resourceType",os);
			userProps.setProperty("pollInterval",String.valueOf(poll));

			//UPDATING THE MANAGEDOBJECT TABLE

			if( !os.equals(oldOSType) ) //if the type of os is changed  then alerts for this os is deleted and dependent attributes are changed
			{ 

				// The OS type changed, so alerts and inter-dependent attributes of the old type
				// are removed before TYPE is rewritten. The attributes are added again afterwards
				// for the same resource id.
				com.adventnet.appmanager.fault.FaultUtil.deleteAlertsForResource(id);

				adder.deleteInterDependantAttributes(Integer.parseInt(id));


				AMLog.serverOut("ScheduleHost data collection:"+os);
                                // DCSTARTED=2 is written in both branches, together with the
                                // display name.
                                String updatequery = "update AM_ManagedObject  set TYPE=? , DISPLAYNAME=? , DCSTARTED=2 where RESOURCEID=?";
                                prepStmt = AMConnectionPool.getPreparedStatement(updatequery);
                                prepStmt.setString(1,os);
                                prepStmt.setString(2,displayname);
                                prepStmt.setLong(3,AMSecurityUtil.parseLong(id));
				AMConnectionPool.executeUpdateStmt(prepStmt);
				// The same query and its values are also passed to addUpdateQueryToFile, with type
				// names matching the bindings, e.g. id as "long" to match setLong.
				EnterpriseUtil.addUpdateQueryToFile((updatequery), new String[]{os,displayname,id}, new String[]{"string","string","long"});
		

				AMLog.serverOut("ID D :"+id +":"+oldOSType+":"+os);
	
				adder.addInterDependentAttributes(Integer.parseInt(id)); //insert dependent attributes
			}
			else if(os.equals(oldOSType))
			{	
                                // Same OS type: only DISPLAYNAME and DCSTARTED change, and
                                // existing alerts and dependent attributes are kept.
                                String updatequery = "update AM_ManagedObject  set DISPLAYNAME=? , DCSTARTED=2 where RESOURCEID=?";
                                prepStmt = AMConnectionPool.getPreparedStatement(updatequery);
                                prepStmt.setString(1,displayname);
                                prepStmt.setLong(2,AMSecurityUtil.parseLong(id));
				AMConnectionPool.executeUpdateStmt(prepStmt);
				EnterpriseUtil.addUpdateQueryToFile((updatequery), new String[]{displayname,id}, new String[]{"string","long"});
			}

			// In either branch the topology node found by name gets os as its type and is saved
			// back.
			Node obj = (Node)tapi.getByName(name);
			obj.setType(os); // update the type
			tapi.updateObject(obj);
			
			PreparedStatement ps = null;
			String selquery = null;

			try
			{	
				// Records per resource whether the SSL connection is used. The flag is bound as 1
				// or 0 on PostgreSQL and as a boolean on other databases.
				selquery = "insert into AM_IBMI_ARGS (RESOURCEID, SSLENABLED) values (?, ?)";
				ps = AMConnectionPool.getPreparedStatement(selquery);
				ps.setLong(1, AMSecurityUtil.parseLong(id));
				if(DBQueryUtil.isPgsql()) {
					ps.setInt(2,useSSL ? 1 : 0);
				}
				else {
					ps.setBoolean(2,useSSL);
				}
				AMConnectionPool.executeUpdateStmt(ps);
				AMLog.serverOut("ScheduleAS400DataCollection.java - IBMi args table insertion success for resource : "+id+", ssl="+useSSL);
			}
			catch(Exception e)
			{
				AMLog.serverOut("ScheduleAS400DataCollection.java - Error occurred while updating IBMi args table for the resource : "+id);
				e.printStackTrace();
				// A failure here returns false before the host is activated, so no collection is
				// scheduled for the resource.
				return false;
			}finally{ AMConnectionPool.closePreparedStatement(ps); }

			// The host is marked active and configured with the new properties and saved through
			// updateCollectData before it is passed to scheduleDataCollection.
			Host1.setActive(true);
			Host1.setProperties(userProps);
			Host1.setConfigured(true);

			api.updateCollectData(Host1);

			AMDataCollectionHandler devicehandler =AMDataCollectionHandler.getInstance();
			devicehandler.scheduleDataCollection(Host1,true);

			return true;


		} catch(Exception exp)
		{
			exp.printStackTrace();
			com.adventnet.appmanager.logging.AMLog.debug("AS400 : Datacollection scheduling failed for "+name,exp);
			return false;
		}finally{ AMConnectionPool.closePreparedStatement(prepStmt); }

	}

        /**
         * Returns "authentication" as passed or failed, plus an "error" message. On failure
         * "exception" holds the HTML-encoded original exception message. If something outside the
         * inner try throws, the returned Properties is empty.
         */
        public Properties CheckAuthentication(Properties p){
                Properties toreturn = new Properties();
                try {
                        AMLog.serverOut("AS400 : CheckAuthentication Successfully called");
                        String hostname=p.getProperty("HOST");
                        String username=p.getProperty("username");
                        String password=p.getProperty("password");
                        boolean useSSL=Boolean.valueOf(p.getProperty("useSSL"));

			String error = null;
                        String exception = null;
                        AS400 as400 = null;

			try{
                                AMLog.serverOut("AS400 :Ready to Ping AS400:  Hostname="+hostname+"Username="+username);

				long t1= System.currentTimeMillis();
				// SecureAS400 is used when useSSL is true and plain AS400 otherwise; both take
				// host, user and password.
				if(useSSL) {
					as400 = new SecureAS400(hostname,username,password);
					AMLog.serverOut("ScheduleAS400DataCollection : trying SSL connection.");
				}
				else {
					as400 = new AS400(hostname,username,password);
					AMLog.serverOut("ScheduleAS400DataCollection : trying NonSSL connection.");
				}
                                // With GUI prompts turned off, validateSignon checks the
                                // credentials without opening a sign-on window and throws on
                                // failure. The elapsed time t2-t1 is logged on success.
                                as400.setGuiAvailable(false);
                                as400.validateSignon();
                                long t2=System.currentTimeMillis();
                                AMLog.serverOut("AS400 : Successfully connected to "+hostname+" after "+(t2-t1)+" ms");
                                // Only the command service connection is dropped after a
                                // successful check.
                                as400.disconnectService(AS400.COMMAND);
                        }
                        catch(Exception e)
                        {
                                e.printStackTrace();
                                error = e.getMessage();
                                exception = e.getMessage();

				// On sign-on failure a JDBC connection is tried, with an extra "true" argument
				// when SSL is in use. If it connects, error is cleared and the check counts as
				// passed.
				AS400DB2EUMDataCollector as = new AS400DB2EUMDataCollector();
				if(useSSL? as.getConnection(hostname,username,password,"true") != null : as.getConnection(hostname,username,password) != null)
				{
					error =null;
					as.closeConnection();
					AMLog.debug("AS400 ScheduleDataCollector : JDBC Connection successful after ICMP connection failure for AS400 Server :"+hostname);
				}
                                else if(error.indexOf("AS400JPing not found") != -1){
                                        error = "The Machine is down";
                                }
                                else if(error.indexOf("IO Exception opening socket") != -1 || error.indexOf("Server may be down") != -1){
                                        error = "The AS400 Server is down";
                                }
				else if(error.indexOf("rejected establishment") != -1 && error.indexOf("access a database") != -1){
					// A rejected database access maps to a localized resource string that takes
					// the troubleshooting link from OEMUtil as its argument.
					error = FormatUtil.getString("am.webclient.as400.dbname.text",new String[] { OEMUtil.getOEMString("company.troubleshoot.link") });
				}
                                else if(error.indexOf("authorization failure") != -1 && error.indexOf("userid invalid") != -1){
                                        error = "The given Username is wrong. Please configure with correct values";
                                }
                                else if(error.indexOf("authorization failure") != -1 && error.indexOf("password invalid") != -1){
                                        error = "The given Password is wrong. Please configure with correct values";
                                }
                                else if(error.indexOf("authorization failure") != -1){
                                        error = "The given Username or Password is wrong. Please configure with correct values";
                                }
                                else{
                                        error = "Unable to connect to the AS400 server";
                                }

                        }


                        // error is null both when sign-on succeeded and when the JDBC fallback
                        // connected.
                        if(error == null){
                                AMLog.serverOut("AS400 : Ping Success");
                                toreturn.setProperty("authentication","passed");
                                toreturn.setProperty("error","Authentication Details are correct");
                        }
                        else{
                                AMLog.serverOut("AS400 : Ping Error"+error);
                                exception = AMSecurityUtil.encodeHTML(exception);
                                toreturn.setProperty("authentication","failed");
				// The mapped error goes through FormatUtil.getString and is joined to the encoded
				// exception text with <br> tags, so the message is meant to be shown as HTML.
				toreturn.setProperty("error",FormatUtil.getString(error)+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);
                                toreturn.setProperty("exception",exception);
                        }
                        com.adventnet.appmanager.logging.AMLog.debug("AS400 : Authentication check for host "+hostname+" using username "+username+" : "+toreturn.getProperty("authentication")+" with message : "+toreturn.getProperty("error"));
                }
                catch (Exception exp)
                {
                        AMLog.serverErr("AS400 Error :" + exp.getMessage());
                }

                return toreturn;
        }

	/**
	 * Returns false if resid has no AM_ManagedObject row or if any step throws, and true
	 * otherwise. Child rows are deleted first, then the resource's own rows, then mappings, the
	 * HOST entry, the topology node and the managed objects.
	 */
	public boolean deleteDataCollection(int resid, Properties properties)
        {
		boolean toret = true;

                Statement stmt = null;
                String childIds = null;
		try{

                        AMLog.serverOut("AS400 Delete DataBase :"+resid+"::"+properties);
			String resname=null;
			String restype=null; 
                        String query="select RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID="+resid;
			ResultSet rs = null;
			try
			{	
				rs =AMConnectionPool.executeQueryStmt(query);
				if(rs.next())
				{
					resname=rs.getString("resourcename");
					restype=rs.getString("type");
					AMLog.serverOut("AS400 Delete DataBase resname:"+resname);
				}else
				{
					// Returning here still runs the finally below, which closes rs.
					return false;
				}
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
				rs = null;
			}
			stmt = AMConnectionPool.getConnection().createStatement();
                        // Child ids must be read before AM_PARENTCHILDMAPPER rows are deleted
                        // further down. When the list is empty, the IN-clause deletes are skipped,
                        // since "in ()" would be invalid SQL.
                        childIds = getCondition(resid);
                        if(childIds.length() != 0) {
                                stmt.addBatch("delete from AM_AS400_POOL where AM_AS400_POOL.RESOURCEID in (" + childIds + ")");
                                stmt.addBatch("delete from AM_AS400_DISK where AM_AS400_DISK.RESOURCEID in (" + childIds + ")");
                                stmt.addBatch("delete from AM_AS400_MONITOREDJOBS where AM_AS400_MONITOREDJOBS.RESOURCEID in (" + childIds + ")");
                                stmt.addBatch("delete from AM_AS400_SUBSYSTEMMONITORING where AM_AS400_SUBSYSTEMMONITORING.RESOURCEID in (" + childIds + ")");
                                stmt.addBatch("delete from AM_AS400_MONITOREDDATAQUEUES where AM_AS400_MONITOREDDATAQUEUES.RESOURCEID in (" + childIds + ")");
                                stmt.addBatch("delete from AM_AS400_MONITOREDJOBQUEUES where AM_AS400_MONITOREDJOBQUEUES.RESOURCEID in (" + childIds + ")");
                                stmt.addBatch("delete from AM_AS400_MONITOREDOUTQUEUES where AM_AS400_MONITOREDOUTQUEUES.RESOURCEID in (" + childIds + ")");
                        }
                        // These tables are keyed by the parent resource id itself. All queued
                        // deletes are sent together by executeBatch.
                        stmt.addBatch("delete from AM_AS400_CONFIGURATION where resourceid="+resid);
                        stmt.addBatch("delete from AM_AS400_STATUS where resourceid="+resid);
                        stmt.addBatch("delete from AM_AS400_JOBS where resourceid="+resid);
                        stmt.addBatch("delete from AM_AS400_JOBTYPES where resourceid="+resid);
                        stmt.addBatch("delete from AM_AS400_MESSAGES where resourceid="+resid);
                        stmt.addBatch("delete from AM_AS400_SUBSYSTEM where resourceid="+resid);
                        stmt.addBatch("delete from AM_AS400_SPOOL where resourceid="+resid);
                        stmt.addBatch("delete from AM_AS400_PRINTER where resourceid="+resid);
			stmt.addBatch("delete from AM_AS400_PROBLEMS where resourceid="+resid);
			stmt.addBatch("delete from AM_AS400_ALERTSTATUS where resourceid="+resid);
			stmt.addBatch("delete from AM_AS400_COMMANDS where resourceid="+resid);
			stmt.addBatch("delete from AM_AS400_HISTORYLOGS where resourceid="+resid);
			stmt.addBatch("delete from AM_AS400_QUEUES where resourceid="+resid);
                        stmt.addBatch("delete from AM_MONITOR_MESSAGES where resourceid="+resid);
                        stmt.addBatch("delete from AM_AS400_DC_PROPS where resourceid="+resid);
			stmt.addBatch("delete from AM_IBMI_ARGS where RESOURCEID="+resid);
			stmt.executeBatch();
			stmt.close();
			stmt = null;
			// Derived from the TYPE read at the start and passed to deleteMO as its last argument.
			boolean isMonitorDeleted=DBUtil.isValidMonitorType(restype);


			// Collects the child ids as strings; resid itself is appended later, and deleteMO
			// receives the whole set.
			Vector todel= new Vector();
                        query="select childid from AM_PARENTCHILDMAPPER where parentid="+resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				todel.addElement(rs.getString("childid"));

			}
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where parentid="+resid);

			AMLog.serverOut("AS400 Delete DataBase resname1:"+resname);

			ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname,"HOST");

			todel.addElement(String.valueOf(resid));

			// Node lookup and deletion errors are caught here, so a missing topology node does not
			// stop the managed objects from being deleted.
			Vector ipaddress = null;
			try{
				//Monitor deletion in Topology
				Node n=(Node)tapi.getByName(resname);
				ipaddress = n.getIpaddrs();
				try{
					tapi.deleteObject(n,false,false);
				}catch(Exception e){
					e.printStackTrace();
				}
			}catch(Exception e){
				e.printStackTrace();
				AMLog.serverErr("AS400 Monitor Deletion Error Node :" + e.getMessage());
			}

			AMLog.serverOut("AS400 Delete DataBase resname2:"+todel);

			DataCollectionControllerUtil.deleteMO(String.valueOf(resid),todel,true,isMonitorDeleted);



		}
		catch(Exception e)
		{
			com.adventnet.appmanager.logging.AMLog.fatal("Exception while deleting AS400 monitor",e);
			AMLog.serverErr("AS400 Monitor Deletion Error :" + e.getMessage());
			e.printStackTrace();
			toret = false;
		}
		finally
		{
                        try{
                                // stmt is set to null after a normal close, so this close only
                                // runs when the batch step threw.
                                if(stmt != null){
                                        stmt.close();
                                        stmt = null;
                                }
                        }
                        catch(Exception e){
                                 e.printStackTrace();
                        }
		}
		return toret;
	}

        /**
         * Builds a comma-separated list of the child ids of resID for use in an SQL IN clause. It
         * returns an empty string when there are no children or the query fails before any row is
         * read. Example: children 11 and 12 give "11,12," trimmed to "11,12". Reading with getLong
         * keeps the list numeric.
         */
        public static String getCondition(int resID) {
                StringBuilder childidList = new StringBuilder();
                ResultSet rs = null;
                try {
                        rs = AMConnectionPool.executeQueryStmt("select childid from AM_PARENTCHILDMAPPER where parentid="+resID);
                        while(rs.next()) {
                                childidList.append(rs.getLong("childid")).append(",");
                        }
                } catch(Exception e) {
                        e.printStackTrace();
                } finally {
                        AMConnectionPool.closeStatement(rs);
                }
                String toRet = childidList.toString();
                // drop the trailing comma, if any child was found
                if(toRet.length() > 0) {
                        toRet = toRet.substring(0, toRet.length()-1);
                }
                return toRet;
        }
}
