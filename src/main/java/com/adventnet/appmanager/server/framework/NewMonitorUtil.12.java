package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public  class NewMonitorUtil
{
    /**
     * Makes a value fit to sit inside single quotes in SQL text sent to the admin server. Single
     * quotes are always doubled, and backslashes are doubled only when the admin DB is mysql. For
     * example, O'Brien becomes O''Brien, and on mysql a\b becomes a\\b.
     */
    private static String escapeForAdminQuery(String value) throws Exception
    {
        String escaped = value;
        if ("mysql".equals(com.adventnet.appmanager.db.DBQueryUtil.getAdminDBType()))
        {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    public static boolean insertChildArgument(int typeid,String type,int resourceid, HashMap<String, String> argvalues)
	{
		boolean isChildArgInserted = true;
		java.sql.PreparedStatement ps = null;
		try
		{
			String dbServerType = com.adventnet.appmanager.db.DBQueryUtil.getDBType();
			// Identifier quoting depends on the local DB: brackets for mssql, double quotes for
			// pgsql, backticks otherwise. The separator closes one name and opens the next.
			String dbSpecificStartingStr = "mssql".equals(dbServerType) ? "[" : "pgsql".equals(dbServerType) ? "\"" : "`";
			String dbSpecificString = "mssql".equals(dbServerType) ? "],[" : "pgsql".equals(dbServerType) ? "\",\"" : "`,`";
			// No argument definition for the type counts as success. Element 0 holds the argument
			// names and element 1 their type codes, index-aligned.
			ArrayList al = (ArrayList)NewMonitorUtil.getArgsforConfMon(type);
            if(al==null)
            {
                return isChildArgInserted;
            }
			StringBuilder fullargs = new StringBuilder(dbSpecificStartingStr);
			ArrayList args_name = (ArrayList) al.get(0);
			ArrayList args_type = (ArrayList) al.get(1);
			List<String> values = new ArrayList<>();   
			List<String> placeholderList = new ArrayList<>();
			
			if (args_name == null || args_name.isEmpty()) {
				AMLog.debug("NewMonitorUtil :: insertChildArgument :: No argument names configured for type :: " + type);
				return false;
			}

			if (args_type == null || args_type.size() != args_name.size()) {
				AMLog.debug("NewMonitorUtil :: insertChildArgument :: Argument type mismatch for type :: " + type);
				return false;
			}

			for (int i = 0; i < args_name.size(); i++)
			{
				// discoverInterval has no column in the AM_ARGS table, so it is never inserted.
				if ("discoverInterval".equals(args_name.get(i)))
				{
					continue;
				}
				
				// Validate column name before adding to query
				String validatedArgs = AMSecurityUtil.matchColumnNamePattern(args_name.get(i).toString());
				// Skipping here drops both the column and its value, so the two lists stay the
				// same length.
				if (validatedArgs == null) {
					AMLog.debug("NewMonitorUtil :: insertChildArgument :: Invalid argument name detected :: " + args_name.get(i).toString());
					continue; // Skip this argument
				}
				
				fullargs.append(validatedArgs).append(dbSpecificString);	
				
				// Arguments with type code "7" get an encoded placeholder, except when the value
				// is blank on a non-pgsql DB, where a plain "?" is used.
				if("7".equals(args_type.get(i).toString()))
				{
					String password = (argvalues.get((String)args_name.get(i)) != null) ? argvalues.get((String)args_name.get(i)) : "";
					
					if(password.trim().equals("") && !com.adventnet.appmanager.db.DBQueryUtil.isPgsql())
					{
						values.add(password);
						placeholderList.add("?");
					}
					else
					{
						values.add(password);
						placeholderList.add(com.adventnet.appmanager.db.DBQueryUtil.encode("?"));
					}
				}
				else
				{
					String temp = (argvalues.get((String)args_name.get(i))) != null ? argvalues.get((String)args_name.get(i)) : "";
					// An unset am.dbserver.type is treated the same as mysql.
					if( System.getProperty("am.dbserver.type")==null || "mysql".equals(System.getProperty("am.dbserver.type")))
					{
							temp = com.adventnet.utilities.stringutils.StrUtil.findReplace(temp, "\\", "\\\\");
							temp = com.adventnet.utilities.stringutils.StrUtil.findReplace(temp, "'", "\\'");
					}
					else
					{
							temp = temp.replaceAll("'", "''");
					}
					values.add(temp);	
					placeholderList.add("?");
				}
			}

			// These are the same strings bound to the prepared statement, escaped again here for
			// the literal SQL copy. A null becomes an unquoted NULL.
			StringBuilder adminArgValues = new StringBuilder();
			for (String v : values) {
				if (v == null) {
					adminArgValues.append("NULL,");
					continue;
				}
				String escaped = escapeForAdminQuery(v);
				adminArgValues.append("'").append(escaped).append("',");
			}
			String adminValueStr = (adminArgValues.length() > 0) ? adminArgValues.substring(0, adminArgValues.length() - 1) : "";
			int maxAllowedArgs = (args_name != null) ? args_name.size() : 0;
			if (values.size() > maxAllowedArgs) {
				throw new IllegalStateException("Argument count exceeds configured arguments for monitor type: " + type);
			}
			// Trims the trailing separator but keeps its closing quote. With backticks,
			// "`A`,`B`,`" becomes "`A`,`B`". If every name was skipped, only the opening quote is
			// left, the substring call throws, and the outer catch returns false.
			final String fullargsStr = fullargs.substring(0, fullargs.length() - 2);
				
			String placeholders = String.join(",", placeholderList);
			
			java.lang.Long safeTypeId = AMSecurityUtil.parseToLong(typeid);
			if (safeTypeId == null || safeTypeId <= 0) {
				throw new IllegalArgumentException("Invalid typeid for table name");
			}
	
			// Placeholder 1 is RESOURCEID. The values follow in the same order as the columns,
			// because each loop pass appended a column and its value together.
			String insertQuery = "INSERT INTO AM_ARGS_" + safeTypeId + "(RESOURCEID," + fullargsStr + ") VALUES (?, " + placeholders + ")";
			if( args_name.size() > 0 ){
				try 
				{
					ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(insertQuery);
					ps.setInt(1, resourceid);
					int index = 2;
					for (String v : values) {
						ps.setString(index++, v);
					}
					com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(ps);
				}        
				catch(Exception exc)
				{
					// A failed local insert is only logged. The result stays true unless a later
					// step throws.
					exc.printStackTrace();
					AMLog.debug("NewMonitorUtil :: Inserting Child Monitors :: Query :: " + insertQuery+ " :: exception :: "+exc.getMessage());
				}
				// The query text is only rebuilt with literal values and admin-side quoting when
				// the admin DB type differs from the local one. Otherwise insertQuery is written
				// to the file unchanged.
				if(EnterpriseUtil.isManagedServer())
				{
					try
					{
						String enterpriseAdmindbServer=com.adventnet.appmanager.db.DBQueryUtil.getAdminDBType();
						String dbserverType = com.adventnet.appmanager.db.DBQueryUtil.getDBType();
						if(! dbserverType.equals(enterpriseAdmindbServer)){
							String charToAppendInAdminServer = enterpriseAdmindbServer.equals("mysql")?"`":"\"";
							String charToAppend=NewMonitorUtil.getSpecialCharToAppend();
							// Swaps the local identifier quote for the admin one: a backtick for
							// mysql, a double quote otherwise.
							String columnNamesInAdmin = fullargsStr.replaceAll(charToAppend, charToAppendInAdminServer);
							insertQuery = "insert into AM_ARGS_" + safeTypeId + " (RESOURCEID," +columnNamesInAdmin+") values("+resourceid+","+adminValueStr+")";
						}
						
					}
					catch(Exception e)
					{
						isChildArgInserted = false;
						e.printStackTrace();
					}
					EnterpriseUtil.addUpdateQueryToFile(insertQuery);
				}
				if (ConfMonitorConfiguration.getInstance().isHostAvailable(type))
				{
					String column = ConfMonitorConfiguration.getInstance().getHostArgNameForConfType(type);
					String hostname = argvalues.get(column);
					// Host resolving starts only for a host value that passes
					// SecurityUtil.isValid.
					if(SecurityUtil.isValid(hostname))
					{
					AMLog.debug("NewMonitorUtil : insertChildArgument : Resolving host called for monitor "+type+" with resourceid "+resourceid+" and host "+hostname);
					AppManagerInetAddress.getInstance().initHostResolving(hostname,resourceid,true);
					}
				}
				else 
                                {
					AMLog.debug("NewMonitorUtil : insertChildArgument : Host not available for monitor "+type+" with resourceid "+resourceid);
                                }
			}
		}
		catch(Exception e)
		{
			isChildArgInserted = false;
			e.printStackTrace();
			AMLog.debug("NewMonitorUtil : exception occured while inserting arguments for Child ResourceType :: Exception :"+ e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isChildArgInserted;
	}
    

	/**
	 * Each property is stored through its own insertConfigurationDetails call, with a fresh map
	 * and timestamp.
	 */
	public static void insertChildAttributes(Properties prop, int resourceid)
	{
		Enumeration e=prop.propertyNames();
		AMConnectionPool.getInstance();
		HashMap configMap= null;
		while(e.hasMoreElements())
		{
			String attributeId=(String)e.nextElement();
			String value=(String)prop.getProperty(attributeId);
			long collectiontime= System.currentTimeMillis();
			configMap=new HashMap();
			if( attributeId!= null )
			{
				configMap.put(attributeId,value);
				NewMonitorUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, false);
			}
		}
	}
	
	/**
	 * get associated agents for the child monitors of the given type under the given resourceid
	 * @param resourceid
	 * 		parent resourceid
	 * @param type
	 * 		child monitor type
	 * @return
	 * 		HashMap with the associated agents and a boolean telling whether any child is associated to the local agent;
	 * 		empty if the lookup fails
	 */
	public static HashMap getAssociatedAgents(String resourceid, String type)
	{
		// Keys are "isAssociatedtoLocal" (Boolean) and "associatedAgents" (list of agent ids). The
		// local agent sets the flag instead of being listed.
		HashMap associationMap = new HashMap();
		ArrayList<String> associatedAgents = new ArrayList<String>();
		
		String selQuery1="select AGENTID from AM_RESOURCE_AGENT_MAPPING where resourceid in(select CHILDID  from AM_PARENTCHILDMAPPER "+
			"PMO ,AM_ManagedObject MO WHERE PMO.PARENTID=? AND MO.RESOURCEID=PMO.CHILDID  AND MO.TYPE=?)";
		
		java.sql.ResultSet rs1 = null;
		java.sql.PreparedStatement ps = null;
		boolean isAssociatedtoLocal = false;
		String localId = EnterpriseUtil.getDistributedStartResourceId();
		try
		{
			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(selQuery1);
			ps.setLong(1, Long.parseLong(resourceid));
			ps.setString(2, type);
			rs1 = com.adventnet.appmanager.db.AMConnectionPool.executeQuery(ps);
			while(rs1.next())
			{
				if(!rs1.getString("AGENTID").equals(localId))
				{
					associatedAgents.add(rs1.getString("AGENTID"));
					continue;
				}
				isAssociatedtoLocal = true;
			}
			associationMap.put("isAssociatedtoLocal",isAssociatedtoLocal);
			associationMap.put("associatedAgents",associatedAgents);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return associationMap;
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}
		return associationMap;
	}
	
	/**
	 * get agent Names for the given agentIds
	 * @param selectedAgents
	 * 		Array of AgentIds
	 * @param agentCount
	 * 		number of agentids to read from the array
	 * @return
	 * 		HashMap key - agentId , value - agentName
	 * @throws Exception
	 */
	public static HashMap getAgentNames(String[] selectedAgents,int agentCount) throws Exception
	{	
		// Joins the first agentCount ids with commas; for example, {"3","5"} with a count of 2
		// gives "3,5".
		String agentIds ="";
		HashMap displayNamesMap = new HashMap(); 
		for(int k=0;k<(agentCount);k++)
		{
			try
			{
				if(agentIds.equals(""))
				{
					agentIds+=selectedAgents[k];
				}
				else
				{
					agentIds+=","+selectedAgents[k];
				}
			}
			catch(Exception e)
			{
				AMLog.debug("Invalid agentId is given : "+selectedAgents[k]);
			}
		}
		if(agentIds!="")
		{
			String getAgentName = "select AGENTID,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID in("+AMSecurityUtil.getLongArrayasString(agentIds)+")";
			java.sql.ResultSet rs= null;
			try
			{
				rs = AMConnectionPool.executeQueryStmt(getAgentName);
				while(rs.next())
				{
					displayNamesMap.put(rs.getString("AGENTID"), rs.getString("DISPLAYNAME"));	
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			
		}
		return displayNamesMap;
	}
	
	/**
	 * Returns null when the type has no row or the lookup fails.
	 */
	public static Properties getClass(String type)
	{
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs=null;
		Properties p = null;
		
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT AMCREATED,DCTYPE,DCCLASS,BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?");
			ps.setString(1,type);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next())
			{
				p = new Properties();
				p.setProperty("amcreated",rs.getString("AMCREATED"));
				p.setProperty("dcclass",rs.getString("DCCLASS"));
				p.setProperty("dctype",rs.getString("DCTYPE"));
				p.setProperty("basetype",rs.getString("BASETYPE"));

			}
		}
		catch(Exception exc)
		{
			AMLog.debug("NewMonitorUtil : getclass :  Exception occur in getting class details of monitor type : "+type+" --> "+exc.getMessage() );
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return p;
	}
	
	public static void updateEUMChildDisplayNames(long id,String displayname,String poll_interval,String displayNameUpdated)
	{
		updateEUMChildDetails(id,displayname,poll_interval,displayNameUpdated,false);
	}
	
	/**
	 * displayNameUpdated picks the lookup. "Resource" maps each child id to its agent name, and
	 * "Agent" maps each child id to a name from the parent join. Any other value leaves the map
	 * empty and nothing is updated.
	 */
	public static void updateEUMChildDetails(long id,String displayname,String poll_interval,String displayNameUpdated,boolean updateDCStarted)
	{
		HashMap displayNamesMap = new HashMap();
		if(displayNameUpdated.equals("Resource"))
		{
			NewMonitorUtil.getEUMAgentsDisplayNames(displayNamesMap,id);
		}else if(displayNameUpdated.equals("Agent"))
		{
			NewMonitorUtil.getEUMParentsDisplayNames(displayNamesMap,id);
		}	
		if(!displayNamesMap.isEmpty())
		{
			Long pollInterval = AMSecurityUtil.parseLong(poll_interval);
			java.util.Set dataset = displayNamesMap.keySet();
			java.util.Iterator it = dataset.iterator();
			String updateArgsInAgent2 = "";
			String updateArgsInAgent1 = "";
			String childId = "";
			String name = "";
			AM_KeyValueDataCollector amkvdc;
			StringBuilder childResIds = new StringBuilder();
			while(it.hasNext())
			{
				StringBuffer query = new StringBuffer();
				StringBuffer queryToInclude = new StringBuffer();
				try
				{
					childId = (String)it.next();
					Long child_id = Long.parseLong(childId);
					childResIds.append(child_id).append(",");
					if( displayname != null && !displayname.trim().equals("") ) 
					{
						if(displayNameUpdated.equals("Resource"))
						{
							// For example, displayname "Shop" with agent "Local" gives
							// "Shop-Local". The "Agent" branch puts the looked-up name first
							// instead.
							name = displayname+"-"+ (String)displayNamesMap.get(childId);
						}else
						{
							name=(String)displayNamesMap.get(childId)+"-"+displayname;
						}
						// quotes escaped for the SQL text replicated to the admin server
						String escapedName = escapeForAdminQuery(name);
						// This literal form only goes to the enterprise update file. The local
						// update binds the unescaped name.
						updateArgsInAgent2 = "update AM_ManagedObject set displayname='"+escapedName+"' where resourceid="+child_id;
						java.sql.PreparedStatement ps=null;
						try
						{
							ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("update AM_ManagedObject set displayname=? where resourceid=?");
							ps.setString(1,name);
							ps.setLong(2, child_id);
							ps.executeUpdate();
							query.append("displayname='"+escapedName+"'");
							queryToInclude.append("displayname=?");
							EnterpriseUtil.addUpdateQueryToFile(updateArgsInAgent2);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						finally{
							com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// pollInterval is parsed once before the loop and reused for every child.
					if(poll_interval!=null && !poll_interval.trim().equals(""))
					{
						if( query.length() > 0 ) { query.append(","); queryToInclude.append(","); }
						query.append("pollinterval="+pollInterval);
						queryToInclude.append("pollinterval=?");
					}
					if (query.length() > 0)
					{
						
						updateArgsInAgent1="update AM_ScriptArgs set "+query.toString()+" where resourceid="+child_id;
						String updateQuery = "update AM_ScriptArgs set "+queryToInclude.toString()+" where resourceid=?";
						PreparedStatement ps=null;
						try
						{
							ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(updateQuery);
							// Parameter positions follow the SET clause that was built. Both parts
							// give name, interval, id; only the display name gives name, id; only
							// the interval gives interval, id.
							if(updateQuery.contains("displayname=?") && updateQuery.contains("pollinterval=?"))
							{
								ps.setString(1,name);
								ps.setLong(2, pollInterval);
								ps.setLong(3, child_id);
							}	
							else if(!updateQuery.contains("pollinterval=?"))
							{
								ps.setString(1,name);
								ps.setLong(2, child_id);
							}	
							else
							{
								ps.setLong(1, pollInterval);
								ps.setLong(2, child_id);
							}	
							ps.executeUpdate();
							EnterpriseUtil.addUpdateQueryToFile(updateArgsInAgent1);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						finally{
							com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
						}

						
					}

					if(updateDCStarted)
					{
						// resid_instance is keyed by the child id as a string.
						amkvdc = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(childId));

						if(amkvdc!=null)
							amkvdc.setDCStarted(2);
					}	
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			if(updateDCStarted)
			{
				// Strips the trailing comma left by the loop, so "12,15," becomes "12,15".
				String q2 = "UPDATE AM_ManagedObject SET DCSTARTED='2' where RESOURCEID IN ("+childResIds.substring(0,childResIds.length()-1)+")";
				try
				{
					com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(q2);
					EnterpriseUtil.addUpdateQueryToFile(q2);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void getEUMAgentsDisplayNames(HashMap displayNamesMap,long resourceid)
	{
		// Rows are ordered by resourceid and dcstarted, so when a child has several rows, the last
		// one read sets its map value.
		String getChildIds = "select AM_ManagedObject.resourceid as resourceid,resourcename, AM_ManagedObject.Displayname as Displayname," +
		"dcstarted,AM_RBMAGENTDATA.Displayname as agentName,AM_RBMAGENTDATA.AGENTID from AM_ManagedObject join AM_PARENTCHILDMAPPER" +
		" on AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and AM_PARENTCHILDMAPPER.parentid="+resourceid+
		" join AM_RESOURCE_AGENT_MAPPING on AM_PARENTCHILDMAPPER.childid=AM_RESOURCE_AGENT_MAPPING.RESOURCEID" +
		" left outer join AM_RBMAGENTDATA on AM_RBMAGENTDATA.AGENTID=AM_RESOURCE_AGENT_MAPPING.AGENTID order by resourceid,dcstarted";
		AMLog.debug("EditAssociatedResourceNames getChildIds::"+getChildIds);
		
		java.sql.ResultSet rs1 = null;
		try
		{
			rs1 = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(getChildIds);
			while(rs1.next())
			{
				// The local agent is shown as "Local" rather than by its agent name.
				if(rs1.getString("AGENTID").equals(EnterpriseUtil.getDistributedStartResourceId()))
				{
					displayNamesMap.put(rs1.getString("resourceid"), "Local");
					continue;
				}
				displayNamesMap.put(rs1.getString("resourceid"), rs1.getString("agentName"));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}finally {
			try {
				rs1.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void getEUMParentsDisplayNames(HashMap displayNamesMap,long agentId)
	{
		String getChildNames ="select CHILDID,DISPLAYNAME,PARENTID,mo.RESOURCEID from AM_RESOURCE_AGENT_MAPPING res join "
				+ "AM_EUM_PARENTCHILD_MAPPING eum on res.RESOURCEID=eum.CHILDID and res.AGENTID="+agentId+" join AM_ManagedObject "
				+ "mo on mo.RESOURCEID=eum.PARENTID";
		java.sql.ResultSet rs=null;
		AMLog.debug("EditAssociatedResourceNames getChildNames query "+getChildNames);
		try
		{
			 rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(getChildNames);
			 while(rs.next())
			 {
				 // Keyed by CHILDID. A child with several parent rows keeps the last one read.
				 displayNamesMap.put(rs.getString("CHILDID"),rs.getString("DISPLAYNAME"));
			 }
		}catch(Exception e)
		{
			AMLog.debug("Could'nt get the child-agent display Names");
			e.printStackTrace();
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeStatement(rs);
		}
	}
    
}
