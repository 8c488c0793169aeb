package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class NewMonitorUtil {

    /**
	 * returns  the properties of arguments of the given resourceid.
	 * For conf monitors, they are looked up in the AM_ARGS_+typeid table;
	 * for other monitor types empty properties are returned.
	 * For conf monitors that have a parent monitor, the arguments would be
	 * of parent monitor, followed by the child monitor's own arguments
	 * unless returnParentArgsAlone is set.
	 */
    public static Properties getArgsasProps (String type,String resourceid, boolean showInDetailsPage, boolean returnParentArgsAlone)
    {
    	// Lookups run in this order: parse the id, resolve the parent, read the parent's (or own)
    	// arguments, then overlay the child's own arguments. A resourceid that is not a number, or
    	// a type that is not a conf monitor, yields empty properties.
    	Properties p = new Properties();
    	long typeid=-1;
		long childid = -1;
		long childtypeid=-1;
		String childType = type;
		String parenttype = null;
		long resId = -1;

		ResultSet rs=null;
		ResultSet rs1=null;
		boolean isMonitorAddedByPrometheus = false;

		try {
			resId = Long.parseLong(resourceid);
		}
		catch (Exception e) {
			AMLog.debug("NewMonitorUtil : getArgsasProps : Invalid resourceid is given "+resourceid);
			return p;
		}
		
    	if((ConfMonitorConfiguration.getInstance()).isConfMonitor(type)){
				PreparedStatement ps=null;
			try{
				parenttype = (ConfMonitorConfiguration.getInstance()).getParentType(type);
				typeid = Long.parseLong(Constants.getTypeId(type));
				p.setProperty("RESOURCETYPE",type);
				// A type with no parent keeps typeid and resId as given, and its own AM_ARGS table
				// is read below.
				if(parenttype!=null && !parenttype.trim().equals("")){
					childtypeid = typeid;
					String parentqry = "select PARENTID from AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo where amo.RESOURCEID=apc.PARENTID and CHILDID=? and TYPE=?";
					ps = AMConnectionPool.getPreparedStatement(parentqry);
					ps.setLong(1, resId);
					ps.setString(2, parenttype);
					rs1 = AMConnectionPool.executeQuery(ps);
					// When a parent row exists, resId now points at the parent and childid keeps
					// the requested id. With no row, childid stays -1.
					if(rs1.next()){
						childid = resId;
						resId = rs1.getLong("PARENTID");
						
						// For these parent types, p is replaced by the result of the two-argument
						// lookup for the parent, so anything set on p before this point is
						// dropped.
						if( ConfMonitorConstants.SECOND_LEVEL_PARENT_MONITORS_LIST.contains(parenttype)){
							
							p = getArgsasProps(parenttype, String.valueOf(resId));
						}
						p.setProperty("PARENTRESID",String.valueOf(resId));
						p.setProperty("PARENTRESOURCETYPE",parenttype);
					}
					else if( returnParentArgsAlone ){
						AMLog.debug("The parentid is not present in DB, returning the properties as empty for Child "
								+ "resourceid :: "+ resourceid + " Monitor Type :: "+ type );
						return p;
					}
					// Type and typeid switch to the parent only when a parent was found, so the
					// next block reads the parent's AM_ARGS table.
					if(childid != -1){
						typeid = Long.parseLong(Constants.getTypeId(parenttype));
						type = parenttype;
					}
				}
				AMLog.debug("NewMonitorUtil :: getArgsasProps : CONFEXT "+type+" "+resId+" "+typeid + " returnParentArgsAlone "+returnParentArgsAlone);
			}catch(Exception exc){exc.printStackTrace();

			}finally{
				// Closed here because rs1 is reused for the argument query below.
				AMConnectionPool.closeResultSetandPrepStmt(rs1,ps);
			}
			try{

			ArrayList<String> skipList = new ArrayList<String>();
				skipList.add("DNSMonitor");
				
	 		HashMap<String,Integer> al = ConfMonitorConfiguration.getInstance().getArgumentsType(type);
			if(al!=null && al.size() > 0){  //NO I18N
					
					String pwdColumninQuery= getPasswordColumnforQuery(type);
					
					String includeDiscoverInterval = "";
					if(ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(type)){  //NO I18N
						// Both tables have a resourceid column, so the WHERE clause below
						// qualifies it with the AM_ARGS table name.
						includeDiscoverInterval = "JOIN AM_ScriptArgs s on AM_ARGS_"+typeid+".resourceid=s.resourceid";  //NO I18N
					}
					
 					
 					String q1 = "select * from AM_ARGS_"+typeid+" "+includeDiscoverInterval+ " where AM_ARGS_"+typeid+".resourceid="+resId;  //NO I18N
 
 					// Adds decoded "<column>_PWD" aliases for secret columns; these are read in
 					// place of the stored values.
 					if(!"".equals(pwdColumninQuery))
 					{
 						q1 = "select *,"+pwdColumninQuery+" from AM_ARGS_"+typeid+" "+includeDiscoverInterval+ " where AM_ARGS_"+typeid+".resourceid="+resId;  //NO I18N
 					}
 					
 					AMLog.debug("NewMonitorUtil : getArgsasProps : Query to fetch parent monitor arguments :: "+ FormatUtil.hideSensitiveData(q1) );
 					rs1 = AMConnectionPool.executeQueryStmt(q1);
 					
				 // Here we are getting the host column name so that we can assign the host property.
 					
 					Properties tempProps = ConfMonitorConfiguration.getInstance().getHostDetails(type);
 					String hostNameColName = tempProps != null ? tempProps.getProperty("Name") : "";
 					List<String> encryptColumns = ConfMonitorConfiguration.getEncryptedColumnsForMonitorType(type);
					if(rs1.next()){
						for (Map.Entry<String, Integer> args : al.entrySet()) {
							String temp = rs1.getString(args.getKey());
							String argument = args.getKey();
							
							if (temp != null) {		
								if (temp.indexOf("\\\\") != -1 ) {
									if (argument.equalsIgnoreCase("UserName")) { 
										temp = StrUtil.findReplace(temp, "\\\\", "\\");
									}
								}
								p.setProperty(argument, temp);
								if(hostNameColName!=null && hostNameColName.equals(argument)){
								p.setProperty("host", temp);//NO I18N
								
								// The host value is also set as 'a', except for the monitor types in skipList.
								if(!skipList.contains(type)){
								
									p.setProperty("a", temp);//NO I18N
								}
								}
								
								if("port".equalsIgnoreCase(argument) || "port no".equalsIgnoreCase(argument)) {  //NO I18N
									p.setProperty("port", temp);
								}
								
							}
							else if(temp==null && showInDetailsPage){
								
								p.setProperty(argument,"");
							}
							
							isMonitorAddedByPrometheus = "PrometheusSupported".equals(argument) && "true".equals(temp);
							// This removal runs before the secret handling below; both checks may
							// act on the same argument.
							if( args.getValue() == 6 && showInDetailsPage && !isMonitorAddedByPrometheus ) {  // clientCert values to be deleted for non-prom mon.
								p.remove(argument);
							}
							
							// Type 7 arguments, and type 6 arguments listed as encrypted, are
							// dropped for the details page. Otherwise they take the decoded _PWD
							// value, or "" when the stored or decoded value is blank.
							if( args.getValue() == 7 ||
								( args.getValue() == 6 && encryptColumns.contains( argument ) )	)
							{
								if(showInDetailsPage){
									p.remove(argument);
									continue;
								}
								if(!StringUtils.isBlank(temp) && !StringUtils.isBlank(rs1.getString(argument+"_PWD")))  // No I18N  
								{
									p.setProperty(argument,rs1.getString(argument+"_PWD"));  // No I18N	
								}
								else{
									p.setProperty(argument,"");
								}
							}
						}
						// A Prometheus-added Tomcat monitor shows "-" for host and port on the
						// details page.
						if(showInDetailsPage && isMonitorAddedByPrometheus &&
								"Tomcat-server".equals(type)){
							p.setProperty("host", "-");
							p.setProperty("port", "-");
						}
						
						// Set currentDCMode to PROMETHEUS if the monitor was added using Prometheus integration
						if (isMonitorAddedByPrometheus) {
							p.setProperty("currentDCMode", "PROMETHEUS"); // No I18N
							try {
								PrometheusMonitor promMon = CoreAPIFactory.getPrometheusManagerAPI().getMonitor(resId);
								if (promMon != null) {
									p.setProperty("promIntegrationId", String.valueOf(promMon.getPrometheusId())); // No I18N
									p.setProperty("promJob", promMon.getJob() != null ? promMon.getJob() : ""); // No I18N
									p.setProperty("promInstance", promMon.getInstance() != null ? promMon.getInstance() : ""); // No I18N
									p.setProperty("promEndpoint", promMon.getEndpoint() != null ? promMon.getEndpoint() : ""); // No I18N
								}
							} catch (Exception ex) {
								AMLog.debug("NewMonitorUtil : getArgsasProps : Exception retrieving Prometheus monitor details for resourceId="+resId+" : "+ex.getMessage());
							}
						} else {
							p.setProperty("currentDCMode", "NORMAL"); // No I18N
						}
					}
	 			}
			}catch(Exception exc){exc.printStackTrace();}
			finally{
				AMConnectionPool.closeResultSet(rs1);
			}
			
			if(showInDetailsPage) AMLog.debug("NewMonitorUtil : getArgsasProps : Parent monitor properties "+p.toString());

			try{
				// The child's own arguments are written over the parent's, so on a shared key the
				// child value wins. Not done when returnParentArgsAlone is set.
				if(!returnParentArgsAlone && parenttype!=null && !parenttype.trim().equals("")){
					HashMap<String,Integer> al = (ConfMonitorConfiguration.getInstance()).getArgumentsType(childType);
						if(al!=null && al.size() > 0){  //No I18N
										
										String pwdColumninQuery = getPasswordColumnforQuery(childType);
										
										
										String includeDiscoverInterval = "";
										if(ConfMonitorConstants.SECOND_LEVEL_PARENT_MONITORS_LIST.contains(childType) 
												&& (ConfMonitorConfiguration.getInstance()).isChildMonitorDiscoverySupported(childType)){
											includeDiscoverInterval = "JOIN AM_ScriptArgs s on AM_ARGS_"+childtypeid+".resourceid=s.resourceid";  //No I18N
										}
										String queryChildTable = "select * from AM_ARGS_"+childtypeid+" "+includeDiscoverInterval+" where AM_ARGS_"+childtypeid+".resourceid="+childid;  //NO I18N
										if(!"".equals(pwdColumninQuery))
										{
											queryChildTable = "select *,"+pwdColumninQuery+" from AM_ARGS_"+childtypeid+" "+includeDiscoverInterval+" where AM_ARGS_"+childtypeid+".resourceid="+childid;  //NO I18N
										}
										rs = AMConnectionPool.executeQueryStmt(queryChildTable);
										
										AMLog.debug("NewMonitorUtil : getArgsasProps : Query to get monitor properties "+queryChildTable);
													if(rs.next())
													{
														for (Map.Entry<String, Integer> args : al.entrySet()) { 
															
															String argument = args.getKey();
															// discoverInterval is taken from the child only for
															// the second-level parent types.
															if(("discoverInterval".equalsIgnoreCase(argument)) && !ConfMonitorConstants.SECOND_LEVEL_PARENT_MONITORS_LIST.contains(childType))
															{
																continue;
															}
															
															String temp = rs.getString(argument);
															if(temp!=null)
															{	
																if (temp.indexOf("\\\\") != -1 ) {
																	if (argument.equalsIgnoreCase("UserName")) { //NO I18N
																		temp = StrUtil.findReplace(temp, "\\\\", "\\");
																	}
																}
																// For WebSphere-server and JBOSS-server, empty
																// values and type 7 values are not written, so the
																// parent's values for those keys stay in place.
																if(("WebSphere-server".equalsIgnoreCase(childType) || "JBOSS-server".equalsIgnoreCase(childType)) && !temp.isEmpty() && args.getValue() != 7) {  // To get monitor specific clientcert table values.
																	p.setProperty(argument, temp);		
																}
																if (!("WebSphere-server".equalsIgnoreCase(childType) || "JBOSS-server".equalsIgnoreCase(childType)) ) { // Skipping clientcert specific monitors to avoid unwanted values.
																	p.setProperty(argument, temp);		
																}
																
															}
															else if(temp==null && showInDetailsPage) {
																p.setProperty(argument,"");
																
															}
															
															
															if(args.getValue() == 6 && showInDetailsPage) {
																p.remove(argument);
															}
															// Password fields (7) are skipped here for the clientcert specific monitors.
															if(args.getValue() == 7 && ("WebSphere-server".equalsIgnoreCase(childType) || "JBOSS-server".equalsIgnoreCase(childType))) {
																continue;
															}
															if( args.getValue() == 7 ) 
															{
																if(showInDetailsPage) 		// No I18N
																{
																	p.remove(argument);
																	continue;
																}
															}
															
															// Reached only when not on the details page; the
															// value comes from the decoded alias, the same way
															// as for the parent.
															if( args.getValue() == 7 ) 
															{
																if(!StringUtils.isBlank(temp) && !StringUtils.isBlank(rs.getString(argument+"_PWD")))  // No I18N  
																{
																	p.setProperty(argument,rs.getString(argument+"_PWD"));  // No I18N	
																}
															else{
																p.setProperty(argument,"");
																
															}	
															}
														}
														if(showInDetailsPage) AMLog.debug("NewMonitorUtil : getArgsasProps : Final props with child monitor details "+p.toString());
													}
					}
				}
			}
			catch (SQLException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}
			
	    	// By this point type holds the parent type if a parent was found. rumAgent defaults to
	    	// "-1" when no argument supplied it.
	    	if("RUM".equalsIgnoreCase(type)) {
	    		p.setProperty("rumAgent", p.getProperty("rumAgent", "-1"));
	    	}
	}
	
	return p;
    }
    
    /**
     * Builds the extra SELECT list of decoded secret columns, comma-separated. With Password (7)
     * and Key (6, encrypted) it gives "<decode Password> as Password_PWD,<decode Key> as Key_PWD".
     * It returns "" when there are none. Callers check the argument map is non-empty first.
     */
    private static String getPasswordColumnforQuery (String monType)
	{
		String toReturn = "";
		HashMap<String,Integer> argsTypes = ConfMonitorConfiguration.getInstance().getArgumentsType(monType);

		List<String> encryptColumns = ConfMonitorConfiguration.getEncryptedColumnsForMonitorType(monType);
		for(Map.Entry<String,Integer> types:argsTypes.entrySet())
		{
			String pwdColumn = types.getKey();

			if( ( types.getValue() == 7 ) || 
				( types.getValue() == 6 && encryptColumns.contains( pwdColumn ) ) ) // NO I18N
			{
				String pwdColumnAlias = types.getKey()+"_PWD";  // No I18N
				// On PostgreSQL the column name is escaped before decoding; the alias keeps the
				// raw name.
				if(DBQueryUtil.isPgsql()){

					pwdColumn = DBQueryUtil.escapeDBColumn(pwdColumn);

				}
				
				if("".equals(toReturn)){
					toReturn = DBQueryUtil.decode(pwdColumn)+" as "+pwdColumnAlias;
				}else{
					toReturn += ","+DBQueryUtil.decode(pwdColumn)+" as "+pwdColumnAlias;  // No I18N
				}
			}
		}
		
		return toReturn;
	}
    
    /**
     * Returns the highest groupid stored for the given typeid. It returns 0 when no row exists,
     * when the max is NULL or the text "null", or when the query fails.
     */
    private static int getExistingGroupID(int resourceid) 
    {
		String q1;
		int count = 0;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try {
			q1 = "select max(groupid) from AM_CUSTOM_MONITOR_GROUPS_CAPTION where typeid=" + resourceid;
			rs = AMConnectionPool.executeQueryStmt(q1);
			if ((rs.next()) && (rs.getString(1) != null)&& (!rs.getString(1).equalsIgnoreCase("null"))) {
				count = rs.getInt(1);
			}

		} catch (Exception exc) {
			
			exc.printStackTrace();
		} finally {
			
			AMConnectionPool.closeResultSet(rs);
		}
		return count;
	}
	
	/**
	 * The three entry points differ only in the last two flags: update passes TRUE, FALSE; insert
	 * passes FALSE, FALSE; migrate passes FALSE, TRUE.
	 */
	public static int updateAttributes(
			int resourceid, ArrayList num_str, String type, String toappend,
			Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend,
						att_name_id_mapper, amcreated, idList, num_id_list,
						str_id_list, archivalTable, Boolean.TRUE, Boolean.FALSE);
	}
	
	public static int insertAttributes(
			int resourceid, ArrayList num_str, String type, String toappend,
			Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable)
	{
		return updateOrInsertAttributes(resourceid, num_str, type, toappend,
						att_name_id_mapper, amcreated, idList, num_id_list,
						str_id_list, archivalTable, Boolean.FALSE, Boolean.FALSE);
	}
	public static int migrateAttributes(
			int resourceid, ArrayList num_str, String type, String toappend,
			Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend,
						att_name_id_mapper, amcreated, idList, num_id_list,
						str_id_list, archivalTable, Boolean.FALSE, Boolean.TRUE);
	}

}
