/*
 * Re-runs discovery for an existing MongoDB, Cassandra or Redis monitor and creates a child
 * monitor for each active node the data collector reports. schedule picks the method by the exact
 * type string; a null or any other type does nothing. Each method follows the same steps: find the
 * resource type ID, read the monitor's collector settings, load the stored arguments through
 * getDiscoveryProps, call CheckAuthentication on the collector class, then take the host lists out
 * of the result and call createMo once per active host. MongoDB also links each child to a parent
 * resource, while Cassandra and Redis first work out a cluster name.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class NoSQLRediscovery {

	/**
	 * The monitor being rediscovered; its stored arguments are read from AM_ARGS_<type id> by this
	 * ID.
	 */
	private int resourceid = -1;
	private String resType = null;

	public NoSQLRediscovery(int resourceid, String type){

		this.resourceid = resourceid;
		this.resType = type;
	}

	/**
	 * Runs on the calling thread and returns only after all children are created; errors are
	 * printed, never thrown.
	 */
	public void schedule(){

	    if(resType != null){

		     if(resType.equals("MongoDB")){

			     rediscoverMongoDB(resourceid,resType);
		     }
		     else if(resType.equals("Cassandra")){

			     rediscoverCassandra(resourceid,resType);
		     }
			 else if(resType.equals("Redis")){

			     rediscoverRedis(resourceid,resType);
		     
			 }
	    }
	}

	/**
	 * Creates one child per active MongoDB host reported by CheckAuthentication, each linked to a
	 * parent resource through the parent-child mapper.
	 */
	private void rediscoverMongoDB(int resid, String type){

		Properties authresult = null;
		// These defaults apply only when NewMonitorUtil.getClass returns null; baseid stays -1 if
		// no resource type row matches.
		String basetype = "Script Monitor";
		String amcreated = "YES";
		String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
		String dctype = "JAVACLASS";
		int baseid = -1;
		int poll_interval = 300;

		try{
			ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();

			ArrayList args = NewMonitorUtil.getArgsforConfMon(type);

			ResultSet rs = null;
			PreparedStatement ps = null;
			String query = null;
			try{
				// The resource type ID found here also names the argument table that
				// getDiscoveryProps reads.
				query = "SELECT RESOURCETYPEID FROM AM_ManagedResourceType WHERE RESOURCETYPE = ?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, type);
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					baseid = rs.getInt(1);
				}
			}catch(Exception exc){
				exc.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}

			//Getting the monitor specific details
			Properties props = NewMonitorUtil.getClass(type);
			if (props != null) {
				amcreated = props.getProperty("amcreated");
				dcclass = props.getProperty("dcclass");
				dctype = props.getProperty("dctype");
			}

			//Getting the arguments
			Properties argsprops = getDiscoveryProps(resid, type, baseid);
			AMLog.debug("argsprops in rediscover");
			ConfMonitorUtil.getInstance().printConfprops(argsprops);

			boolean dcsucess = true;
			// With dctype URL or an empty class no check is made, authresult stays null and so no
			// children are created.
			if (dctype != null && !dctype.equals("URL") && !dcclass.equals("")) {
				try {
					CustomDCInf amdc = (CustomDCInf) Class.forName(dcclass).newInstance();
					authresult = amdc.CheckAuthentication(argsprops);
					// Any result other than "passed" marks collection as failed, but children are
					// still created, with dcsucess false.
					if (authresult.getProperty("authentication").equals("passed")) {
						dcsucess = true;
					} else {
						dcsucess = false;
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			AMLog.debug("NoSQLRediscovery :: rediscoverMongoDB() :: Authresult in rediscovery");
			ConfMonitorUtil.getInstance().printConfprops(authresult);

			//Preparing the arguments for the MongoDB child :)
			int parentid = -1;
			ArrayList hosts = null;
			HashMap shardHash = new HashMap();
			ArrayList activeHosts = null;
			if(authresult != null ){
				if(authresult.get("hosts") != null){

					hosts = (ArrayList)authresult.remove("hosts");
				}
				if(authresult.get("shardReplHash") != null){

					shardHash = (HashMap)authresult.remove("shardReplHash");
				}
				if(authresult.get("activeHosts") != null){

					activeHosts = (ArrayList)authresult.remove("activeHosts");
				}
				// The parent stays -1 unless hosts is non-empty; then it is this resource's ID, or
				// the bvresourceid from the result when that parses as a number.
				if(hosts != null && !hosts.isEmpty()){

					String bvResID = (String)authresult.get("bvresourceid");
					parentid = resid;
					try{
						parentid = Integer.parseInt(bvResID);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				//To create resources of mongodb on the active hosts
				

				if(activeHosts != null && !activeHosts.isEmpty()){
					AMLog.debug("inside mongo child rediscovery : "+activeHosts);


					Iterator itt = activeHosts.iterator();
					while(itt.hasNext()){

						String hh = (String)itt.next();

						// Entries must be host:port, e.g. "db1:27017" gives h1 "db1", p1 "27017"
						// and display name "db1_27017"; an entry without a colon throws and ends
						// the whole rediscovery through the outer catch.
						int index = hh.indexOf(":");

						String h1 = hh.substring(0, index);

						String p1 = hh.substring(index+1);

						String dispName = h1 + "_" + p1;




						// Cloned per host so one child's hostname and port do not leak into the
						// next.
						Properties argProp = (Properties)argsprops.clone();
						argProp.put("hostname", h1);
						argProp.put("port", p1);

						// authRes is copied from the child's arguments, not from authresult, so
						// bvresourceid and process must be set on both copies.
						Properties authRes = (Properties)argProp.clone();

						int bvresId = -1;
						try {
							// A parent found through the shard and replica mapping wins; -1 falls
							// back to the parent worked out above.
							bvresId = DataCollectionDBUtil.getBVResID(h1, p1, shardHash, hosts, type);
						} catch (Exception e) {
							e.printStackTrace();
						}

						int pid = parentid;
						if(bvresId != -1){

							pid = bvresId;
						}
						
						// When no parent is known, each copy keeps whatever bvresourceid the
						// stored arguments held.
						if(pid != -1){

							argProp.put("bvresourceid", new String(""+pid));
							authRes.put("bvresourceid", new String(""+pid));
						}
						
						argProp.put("process", "mongod");
						authRes.put("process", "mongod");

						//creating resource
						int resId = inf.createMo(dispName, type, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argProp, authRes, null,
						(String[])null, args, false, -1, -1);

						AMLog.debug("child resId = "+resId);



						// No mapping is written when the new child is the parent itself, e.g. pid
						// 101 and createMo returning 101.
						if(pid != -1 && pid != resId){


							DBUtil.insertParentChildMapper(pid, resId);
						}
					}
				}
			}

			

		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Creates one Cassandra child per active cluster node, all using the seed node's port and a
	 * shared cluster name.
	 */
	private void rediscoverCassandra(int resid, String type){

		Properties authresult = null;
		String basetype = "Script Monitor";
		String amcreated = "YES";
		String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
		String dctype = "JAVACLASS";
		int baseid = -1;
		int poll_interval = 300;

		try{

			AMConnectionPool pool = AMConnectionPool.getInstance();

			ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();

			ArrayList args = NewMonitorUtil.getArgsforConfMon(type);

			ResultSet rs = null;
			String qry1 = null;
			try{
				// Same type-ID lookup as the MongoDB path, here run as a plain statement.
				qry1 = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='"+type+"'";
				rs = AMConnectionPool.executeQueryStmt(qry1);
				if(rs.next()){
					baseid = rs.getInt(1);
				}

			}catch(Exception exc){
				exc.printStackTrace();
			}finally{
				try{
					if(rs != null){
						rs.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			//Getting the monitor specific details
			Properties props = NewMonitorUtil.getClass(type);
			if (props != null) {
				amcreated = props.getProperty("amcreated");
				dcclass = props.getProperty("dcclass");
				dctype = props.getProperty("dctype");
			}

			//Getting the arguments
			Properties argsprops = getDiscoveryProps(resid, type, baseid);
			AMLog.debug("argsprops in rediscover");
			ConfMonitorUtil.getInstance().printConfprops(argsprops);

			boolean dcsucess = true;
			if (dctype != null && !dctype.equals("URL") && !dcclass.equals("")) {
				try {
					CustomDCInf amdc = (CustomDCInf) Class.forName(dcclass).newInstance();
					authresult = amdc.CheckAuthentication(argsprops);
					if (authresult.getProperty("authentication").equals("passed")) {
						dcsucess = true;
					} else {
						dcsucess = false;
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}catch(NoClassDefFoundError er){
					er.printStackTrace();
					dcsucess = false;
				}
			}

			AMLog.debug("authresult in rediscovery");
			ConfMonitorUtil.getInstance().printConfprops(authresult);

			//Preparing the arguments for this monitor child

			//getting the cluster name
			String host1 = (String)argsprops.get("hostname");
			String port1 = (String)argsprops.get("port");

			// getDiscoveryProps never sets DisplayName, so the name comes from the database lookup
			// for this resource.
			String dname1 = argsprops.getProperty("DisplayName", DBUtil.getDisplaynameforResourceID(String.valueOf(resid)));

			// LiveNodes is taken out of the result and, with the seed host, used to look up a
			// stored cluster name.
			List liveNodes = (List)authresult.remove("LiveNodes");

			String cname1 = null;
			if(liveNodes != null){
				cname1 = DataCollectionDBUtil.getCassandraClusterName(host1, liveNodes);
			}
			// With no name found, the cluster is named from the display name, e.g. "Cass1" becomes
			// "Cass1_Cluster".
			if(cname1 == null || cname1.equals(""))
				cname1 = dname1+"_Cluster";

			// Set on argsprops before the loop so every cloned child argument set carries the
			// cluster name.
			argsprops.put("clustername",cname1);
			authresult.put("clustername",cname1);

			ArrayList hosts = null;
			ArrayList activeHosts = null;

			if(authresult.get("hosts") != null){

				hosts = (ArrayList)authresult.remove("hosts");
			}
			if(authresult.get("activeHosts") != null){

				activeHosts = (ArrayList)authresult.remove("activeHosts");
			}

			//To create the cassandra resources in active cluster nodes

			if(activeHosts != null && !activeHosts.isEmpty()){
				AMLog.debug("inside cassandra cluster discovery : "+activeHosts);

				Iterator itt = activeHosts.iterator();
				while(itt.hasNext()){

					String hh = (String)itt.next();

					String pp = (String)argsprops.get("port");

					String dispName = hh + "_" + pp;

					Properties argProp = (Properties)argsprops.clone();
					argProp.put("hostname", hh);

					Properties authRes = (Properties)argProp.clone();

					int resId = inf.createMo(dispName, type, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argProp, authRes, null,
					(String[])null, args, false, -1, -1);

					AMLog.debug("cassandra cluster child resId = "+resId);

					// Waits 5 seconds after each child before storing its Java home, so ten nodes
					// add fifty seconds.
					Thread.sleep(5000);

					DataCollectionDBUtil.insertJavaHome(resId, argProp);

				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
		
    /**
     * Creates one Redis child per active host, naming the cluster from the master's address or the
     * slave list before creating the children.
     */
    private void rediscoverRedis(int resid, String type){

		Properties authresult = null;
		String basetype = "Script Monitor";
		String amcreated = "YES";
		String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
		String dctype = "JAVACLASS";
		int baseid = -1;
		int poll_interval = 300;

		try{

			AMConnectionPool pool = AMConnectionPool.getInstance();

			ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();

			ArrayList args = NewMonitorUtil.getArgsforConfMon(type);

			ResultSet rs = null;
			String qry1 = null;
			try{
				qry1 = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='"+type+"'";
				rs = AMConnectionPool.executeQueryStmt(qry1);
				if(rs.next()){
					baseid = rs.getInt(1);
				}

			}catch(Exception exc){
				exc.printStackTrace();
			}finally{
				try{
					if(rs != null){
						rs.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			//Getting the monitor specific details
			Properties props = NewMonitorUtil.getClass(type);
			if (props != null) {
				amcreated = props.getProperty("amcreated");
				dcclass = props.getProperty("dcclass");
				dctype = props.getProperty("dctype");
			}

			//Getting the arguments
			Properties argsprops = getDiscoveryProps(resid, type, baseid);
			AMLog.debug("argsprops in rediscover");
			ConfMonitorUtil.getInstance().printConfprops(argsprops);

			boolean dcsucess = true;
			if (dctype != null && !dctype.equals("URL") && !dcclass.equals("")) {
				try {
					CustomDCInf amdc = (CustomDCInf) Class.forName(dcclass).newInstance();
					authresult = amdc.CheckAuthentication(argsprops);
					if (authresult.getProperty("authentication").equals("passed")) {
						dcsucess = true;
					} else {
						dcsucess = false;
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}catch(NoClassDefFoundError er){
					er.printStackTrace();
					dcsucess = false;
				}
			}

			AMLog.debug("authresult in rediscovery");
			ConfMonitorUtil.getInstance().printConfprops(authresult);

			//Preparing the arguments for this monitor child

			//getting the cluster name
			String dname1 = argsprops.getProperty("DisplayName", DBUtil.getDisplaynameforResourceID(String.valueOf(resid)));

			//Role of this Redis
			String role = (String)argsprops.get("role");

			ArrayList hosts = null;
			ArrayList activeHosts = null;
			ArrayList slaves = null;
			if(authresult.get("hosts") != null){

				hosts = (ArrayList)authresult.remove("hosts");
			}
			if(authresult.get("activeHosts") != null){

				activeHosts = (ArrayList)authresult.remove("activeHosts");
			}

			// The Slaves list is used only when this monitor is a master.
			if(authresult.get("Slaves") != null){

				slaves = (ArrayList)authresult.remove("Slaves");
			}

			String cname1 = null;
			
			// A slave names its cluster from MasterHost and MasterPort, and a master with slaves
			// from the slave list; any other case falls back to the display name plus "_Cluster".
			if(role.equals("slave")){
			
				String masterHost = argsprops.getProperty("MasterHost");
			
				String masterPort = argsprops.getProperty("MasterPort");
			
				cname1 = DataCollectionDBUtil.getRedisClusterName(masterHost, masterPort, role, null);
				
			}else if(role.equals("master") && slaves != null && !slaves.isEmpty()){

				cname1 = DataCollectionDBUtil.getRedisClusterName(null, null, role, slaves);

			}

			if(cname1 == null || cname1.equals(""))
				cname1 = dname1+"_Cluster";

			argsprops.put("clustername",cname1);
			authresult.put("clustername",cname1);


			//To create the redis resources in active cluster nodes
			if(activeHosts != null && !activeHosts.isEmpty()){
				AMLog.debug("inside redis cluster discovery : "+activeHosts);

				Iterator itt = activeHosts.iterator();
				while(itt.hasNext()){

					String hh = (String)itt.next();

					String pp = (String)argsprops.get("port");

					if(role.equals("slave"))
						pp = argsprops.getProperty("MasterPort");

					String dispName = hh + "_" + pp;

					Properties argProp = (Properties)argsprops.clone();
					argProp.put("hostname", hh);
					argProp.put("port",pp);
					Properties authRes = (Properties)argProp.clone();

					int resId = inf.createMo(dispName, type, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argProp, authRes, null,
					(String[])null, args, false, -1, -1);

					AMLog.debug("redis cluster child resId = "+resId);

				}
			}

		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Reads the monitor's stored connection arguments from AM_ARGS_<resTypeId> and returns them as
	 * Properties, with extra keys chosen by type.
	 */
	private Properties getDiscoveryProps(int resid, String type,int resTypeId){

		Properties toRet = new Properties();

		AMConnectionPool pool = AMConnectionPool.getInstance();

		String q2 = null;
		ResultSet rs2 = null;

		try{
			// A type ID of -1 means no table is known, so an empty Properties is returned.
			if(resTypeId != -1){
			// Selects every column plus the password decoded by the database under the alias
			// passwd.
			q2 = "select *, "+DBQueryUtil.decode("password")+" as passwd from AM_ARGS_"+resTypeId+" where RESOURCEID = "+resid;
			rs2 = AMConnectionPool.executeQueryStmt(q2);

            // The query is masked before logging because it holds the decode expression for the
            // password.
            q2 = FormatUtil.hideSensitiveData(q2);
			AMLog.debug("query 2 = "+q2);
			// Only the first row is used; no row leaves the result empty.
			if(rs2.next()){
				// Properties rejects null values, so a NULL column throws here and the keys put so
				// far are returned.
				toRet.put("hostname",rs2.getString("hostname"));
				toRet.put("port",rs2.getString("port"));
				// Concatenation turns a NULL password into the text "null" instead of throwing.
				toRet.put("password",""+rs2.getString("passwd"));
				if(type.equals("MongoDB")){
					toRet.put("username",rs2.getString("username"));
					toRet.put("discoverchildren",rs2.getString("discoverchildren"));
					toRet.put("process",rs2.getString("process"));
					toRet.put("bvresourceid",rs2.getString("bvresourceid"));
					toRet.put("single",rs2.getString("single"));
					toRet.put("authreq",rs2.getString("authreq"));

				}else if(type.equals("Cassandra")){
					toRet.put("username",rs2.getString("username"));
					toRet.put("discoverclusternodes",rs2.getString("discoverclusternodes"));
					toRet.put("clustername",rs2.getString("clustername"));
					toRet.put("authreq",rs2.getString("authreq"));

				} else if(type.equals("Redis")){

					toRet.put("discoverclusternodes",rs2.getString("discoverclusternodes"));
					toRet.put("clustername",rs2.getString("clustername"));
					toRet.put("role",rs2.getString("role"));
					// The authenticationtype column is stored under the key AuthenticationType.
					toRet.put("AuthenticationType",rs2.getString("authenticationtype"));

				}
			}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			try{
				if(rs2 != null){
					rs2.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// May be empty or partly filled after an error; callers receive no sign of failure.
		return toRet;
	}
	
}
