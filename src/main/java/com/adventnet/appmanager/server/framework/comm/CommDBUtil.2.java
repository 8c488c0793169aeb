package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class CommDBUtil
{
        public static String admindbtype = System.getProperty("am.dbserver.type");
	private static String adminServerDbType=null;

	private static String escapeQuotes(String value)
	{
		return value == null ? null : FormatUtil.findReplace(value, "'", "''");
	}

	private static String escapeLiteral(String value)
	{
		if(value != null && value.indexOf("\\") != -1 && !admindbtype.equalsIgnoreCase("mssql")){
			value = FormatUtil.findReplace(value,"\\","\\\\");
		}
		return escapeQuotes(value);
	}

	/**
	 * Runs the given query and writes its rows to the writer as SQL insert or replace statements,
	 * preceded by delete statements where the admin database does not support replace.
	 */
	public static void writeSQL (String sqlQuery, Writer writer, boolean checkForReplace, boolean checkForNullCharacters,boolean checkForAddingColumn , int replaceString,String tableName_new) throws SQLException, IOException
	{
	
		String selectQuery =sqlQuery;
		if (executeDirectMssqlToMssqlQuery(selectQuery, tableName_new)) {
			return;
		}
		ResultSetMetaData rsmd = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isArgsTable = false;
		boolean columnInsertValueFromArgs = checkForAddingColumn;
		if(tableName_new != null && tableName_new.startsWith("AM_ARGS_")) {
		    isArgsTable = true;
		    checkForAddingColumn = true;
		}
		List cols = new ArrayList();
		try
		{
			try
			{
				AMLog.logSyncInfo("Enterprise : SQL ======>>>> "+ FormatUtil.hideSensitiveData(selectQuery));
				long startTime = System.currentTimeMillis();
				if("AM_ManagedResourceType".equals(tableName_new) && (com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals(""))) {
				    ps = AMConnectionPool.getPreparedStatement(selectQuery);
				    int i = 1;
				    for(String custom_type : com.adventnet.appmanager.util.Constants.custom_types.split(",")) {
				        if(custom_type.trim().length() > 2) {
				            ps.setString(i++, custom_type.trim().substring(1, custom_type.trim().length()-1));
				        }else {
				            ps.setString(i++, custom_type);
				        }
				    }
				    rs = AMConnectionPool.executeQuery(ps);
				}else {
				    rs = AMConnectionPool.executeQueryStmt(selectQuery);
				}
				 
				long totalTimeTaken = System.currentTimeMillis() - startTime;
				if(totalTimeTaken > Constants.indQueryExecutionCriticalTime) {
				    AMLog.logSyncDebug("Critical : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+selectQuery);
				}else if(totalTimeTaken > Constants.indQueryExecutionWarningTime) {
				    AMLog.logSyncDebug("Warning : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+selectQuery);
				}
				rsmd = rs.getMetaData();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			boolean removeResTypeIdColumn = false;
			boolean checkIntegratedProduct=false;
			if(admindbtype.equalsIgnoreCase("mysql") && tableName_new.equals("AM_ManagedResourceType"))
				removeResTypeIdColumn = true;
			if(tableName_new.equals("AM_INTEGRATEDPRODUCTS"))
                            checkIntegratedProduct=true;

			String colNames = "(";
			try{
			    if(isArgsTable) {
				int typeId = Integer.parseInt(tableName_new.split("_")[2]);
				colNames += DBQueryUtil.escapeDBColumnByAdminDBType("resourceid", adminServerDbType)+ ",";
				cols.add("resourceid");
				for (String attr : ConfMonitorConfiguration.getInstance().getArgumentNames(typeId)) {
				    cols.add(attr);
				    colNames += DBQueryUtil.escapeDBColumnByAdminDBType(attr, adminServerDbType) + ",";
				}
			    }else {
				cols.clear();
			    }
			}catch(Exception e) {
			    e.printStackTrace();
			    AMLog.debug("Class : writeSQL : Exception while reading arguments ConfMonitorConfiguration : "+e.getMessage() + " Query : " + selectQuery + " tableName : "+tableName_new);
			    colNames = "(";
			    isArgsTable = false;
			    checkForAddingColumn = columnInsertValueFromArgs;
			    cols.clear();
			}
			int size = rsmd.getColumnCount();
			int colType[] = new int [size];
			for(int i=1;i<=size;i++)
			{
				if(removeResTypeIdColumn && i==1) {
					continue;
				}
				if(!isArgsTable) {
				    String colName = rsmd.getColumnName(i);
				    cols.add(colName);
				    colNames += colName+",";
				}
				colType[i-1] = rsmd.getColumnType(i);
			}
			if(!colNames.equals("(")){
				colNames = colNames.substring(0,colNames.length()-1)+")";
			}
			String prefixForQuery = "insert";
			String condition = "";
			String colsForInsert = "";
			if(checkForAddingColumn)
			{
				colsForInsert = " "+colNames;
			}

			while(rs.next())
			{
				if("AM_MAS_SERVER_EXT".equals(tableName_new) && "".equals(rs.getString(1).trim())) {
				    AMLog.logSyncDebug("CommDBUtil : Warning : Managed Server systemadmin_enterprise user API Key not synced with Admin as it is empty. We will try again in next normal sync");
				    continue;
				}
				if (!(admindbtype.equalsIgnoreCase("mssql")) && !(admindbtype.equalsIgnoreCase("pgsql"))) {
					if(checkForReplace)
				        {
						if(!tableName_new.equals("AM_PROBE_MODULES")){
					    	      prefixForQuery = "replace"; 	// replace is not supported by mssql and pgsql
						}
					    	else
					    	{

							 writer.write("delete from "+tableName_new+" where ");
		                                         condition = "MAS_ID='"+escapeLiteral(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeLiteral(rs.getString("PROBE_MODULE"))+"'";
	                                         	 writer.write(condition);
				                         writer.write(";\n");
						}

				     	 }
						writer.write(prefixForQuery+" into "+tableName_new+colsForInsert+" values (");
				}else
				{
					// mssql and pgsql: delete the matching row before inserting it again
					if(checkForReplace)
					{
						writer.write("delete from "+tableName_new+" where ");

						if(tableName_new.equals("Event"))
							condition = "ID="+rs.getString(1)+" and OWNERNAME='"+escapeLiteral(rs.getString(14))+"'";
						else if(tableName_new.equals("Alert"))
							condition = "ENTITY='"+escapeLiteral(rs.getString(6))+"' and OWNERNAME='"+escapeLiteral(rs.getString(15))+"'";
						else if(tableName_new.equals("AM_AssociatedExtDevices"))
							condition = "RESID='"+escapeLiteral(rs.getString(1))+"' and MASID='"+escapeLiteral(rs.getString(4))+"'";
						else if(tableName_new.equals("ExternalDeviceDetails"))
							condition = "PRODUCTID='"+escapeLiteral(rs.getString(1))+"' and NAME='"+escapeLiteral(rs.getString(2))+"'";
						else if(tableName_new.equals("ExternalDeviceInterfaceDetails"))
							condition =     "PRODUCTID='"+escapeLiteral(rs.getString(1))+"' and NAME='"+escapeLiteral(rs.getString(2))+"' and IFINDEX='"+escapeLiteral(rs.getString(4))+"'";	
						else if(tableName_new.equals("AM_RCAMAPPER"))                                                                                              
						{
                                                    String parentResID = rs.getString(1);   
                                                    if(replaceString ==8){
                                                      parentResID="8";
                                                    }else if(replaceString == 7){
                                                      parentResID = "7";
                                                    }else if(replaceString == 9){
                                                      parentResID = "9";
                                                    }
						    condition = "PARENTRESOURCEID="+parentResID+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+
								rs.getString(2)+" and CHILDRESOURCEID="+ rs.getString(3)+   
								" and CHILD_RESOURCEATTRIBUTEMAPPERID="+ rs.getString(4);       
						}     
						else if(tableName_new.equals("AM_PARENTCHILDMAPPER")) 
						{
							condition = "PARENTID="+ rs.getString(1)+ " and CHILDID="+rs.getString(2);
						}
						else if(tableName_new.equals("AM_ManagedResourceType"))
						    condition = "RESOURCETYPEID="+rs.getString(1);
						else if(tableName_new.equals("AM_Script_Resource_Attributes_Mapper"))                
							condition = "RESOURCEID="+rs.getString(1)+" and ATTRIBUTEID="+rs.getString(2);
						else if(tableName_new.equals("AM_ATTRIBUTES_EXT"))                
							condition = "ATTRIBUTEID="+rs.getString(1);
						else if(tableName_new.equals("Node")) 
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(3))+"'";
						else if(tableName_new.equals("ManagedObject"))
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(16))+"'";
						else if(tableName_new.equals("IpAddress") || tableName_new.equals("Network"))
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(4))+"'";
						else if(tableName_new.equals("InetService") || tableName_new.equals("CollectData"))        
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(2))+"'";
						else if(tableName_new.equals("SnmpNode"))
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(6))+"'";
						else if(tableName_new.equals("SnmpInterface") || tableName_new.equals("TopoObject"))
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(9))+"'";
						else if(tableName_new.equals("AM_INTEGRATEDPRODUCTS"))
							condition =  "ID="+rs.getString(1)+" and PRODUCT_NAME='"+escapeLiteral(rs.getString(2))+"' and MASID="+rs.getString("MASID");
                                                else if(tableName_new.equals("AM_PROMETHEUS_DETAILS"))
					        condition =  "ID="+rs.getString("ID")+" and MASID="+rs.getString("MASID");
 					        else if(tableName_new.equals("AM_PROMETHEUS_SELECTED_MONITORTYPES"))
					        condition =  "PROM_ID="+rs.getString("PROM_ID")+" AND MASID="+rs.getString("MASID")+" AND TYPENAME='"+escapeLiteral(rs.getString("TYPENAME"))+"'";
						else if(tableName_new.equals("AM_ATTRIBUTESDEPENDENCY"))
					        condition =  "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
                                                else if(tableName_new.equalsIgnoreCase("DIAGNOSTICSEVENT") || tableName_new.equalsIgnoreCase("DIAGNOSTICSALERT") || tableName_new.equalsIgnoreCase("DIAGNOSTICSANNOTATION"))
                                                    condition =  " ID="+rs.getString("ID");
                                        	else if(tableName_new.equals("AM_PROBE_MODULES")){
	                                                condition =  "MAS_ID='"+escapeLiteral(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeLiteral(rs.getString("PROBE_MODULE"))+"'";
						}

						writer.write(condition);
						writer.write(";\n");
					}

					if(tableName_new.equals("AM_ManagedResourceType"))
		                          writer.write(prefixForQuery+" into "+tableName_new+colsForInsert+" values (");
					else
				            writer.write(prefixForQuery+" into "+tableName_new+colsForInsert+" values (");
				}
			if(tableName_new.equals("AM_MAS_SERVER_EXT")) {
			    writer.write(EnterpriseUtil.getManagedServerIndex()+",");
			}	


				size = isArgsTable ? colType.length : cols.size();
				if(removeResTypeIdColumn) {
					size++;
				}
				for(int i=1;i<=size;i++)
				{
					if(removeResTypeIdColumn && i==1) {
						continue;
					}
					if(colType[i-1]!=java.sql.Types.NVARCHAR && colType[i-1]!=java.sql.Types.CHAR && colType[i-1]!=java.sql.Types.VARCHAR && colType[i-1]!=java.sql.Types.LONGVARCHAR && colType[i-1]!=java.sql.Types.CLOB && colType[i-1]!=java.sql.Types.OTHER)
					{
					   if(!("AM_EMAIL_ACTION_EXECUTION".equalsIgnoreCase(tableName_new) || "AM_RESTAPI_ACTION_EXECUTION".equalsIgnoreCase(tableName_new) || "AM_EMAIL_AUDIT".equalsIgnoreCase(tableName_new))
							|| !(cols.get(i-1).equals("STATUS") || cols.get(i-1).equals("HASATTACHMENT") || cols.get(i-1).equals("ISMANUALEXECUTION")))
					   {
					   if(rs.getString(i) == null)
					   {
						if(tableName_new.equals("AM_HOLISTICAPPLICATION")){
                                                    writer.write(rs.getString(i-1));
						}else if("AM_RESOURCECONFIG".equalsIgnoreCase(tableName_new)){
                                                    writer.write("''");
						}else if("AM_MSSQL_LOGSHIPPING".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("LOGTIME") || cols.get(i-1).equals("ERRORLOGTIME"))){
                                                    writer.write("null");
                                                }else if("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("COPIEDTIME") || cols.get(i-1).equals("RESTOREDTIME") || cols.get(i-1).equals("COPY_ERRORLOGTIME") || cols.get(i-1).equals("RESTORE_ERRORLOGTIME"))){
                                                    writer.write("null");
                                                }else if("AM_MSSQL_FAILEDLOGIN".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("LAST_ATTEMPTED_TIME")){
                                                    writer.write("null");
                                                }else if("AM_MSSQL_DEADLOCK".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("DEADLOCK_TIME")){
                                                    writer.write("null");
                                                }else if("AM_MSSQL_DEADLOCK".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("VICTIM_QUERY") || cols.get(i-1).equals("OTHER_PROCESS_QUERY"))){
                                                    writer.write("null"); 
                                                }else{
                                                	writer.write("-1");
						}
					   }
					   else if(tableName_new.equals("AM_RCAMAPPER") &&  i==1)
					   {
							if(replaceString ==8){
								writer.write(replaceString+"");
							}else if(replaceString == 7){
								writer.write(replaceString+"");
							}else if(replaceString == 9){
								writer.write(replaceString+"");
							}else{
								writer.write(rs.getString(i));
							}	
					   }else if("AM_MSSQL_LOGSHIPPING".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("LOGTIME") || cols.get(i-1).equals("ERRORLOGTIME"))){
                                                    Timestamp time = rs.getTimestamp(i);
                                                    if(time != null){
                                                    	writer.write("'"+time.toString()+"'");
                                                    }else{
                                                    	writer.write("null");
						    }
                                           }else if("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("COPIEDTIME") || cols.get(i-1).equals("RESTOREDTIME") || cols.get(i-1).equals("COPY_ERRORLOGTIME") || cols.get(i-1).equals("RESTORE_ERRORLOGTIME"))){
                                                    Timestamp time = rs.getTimestamp(i);
                                                    if(time != null){
                                                    	writer.write("'"+time.toString()+"'");
                                                    }else{
                                                    	writer.write("null");
						    }
                                           }else if("AM_MSSQL_FAILEDLOGIN".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("LAST_ATTEMPTED_TIME")){
                                                    Timestamp time = rs.getTimestamp(i);
                                                    if(time != null){
                                                    	writer.write("'"+time.toString()+"'");
                                                    }else{
                                                    	writer.write("null");
						    }
                                           }else if("AM_MSSQL_DEADLOCK".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("DEADLOCK_TIME")){
                                                    Timestamp time = rs.getTimestamp(i);
                                                    if(time != null){
                                                    	writer.write("'"+time.toString()+"'");
                                                    }else{
                                                    	writer.write("null");
						    }
                                           }else if((!tableName_new.toUpperCase().startsWith("AM_ARGS_") && !tableName_new.toUpperCase().startsWith("AM_HOSTINFO")) && !"AM_RESOURCECONFIG".equalsIgnoreCase(tableName_new) && !"HostDetails".equalsIgnoreCase(tableName_new)  && !"AM_APACHE_CONFIG".equalsIgnoreCase(tableName_new) || (colType[i-1] != java.sql.Types.BINARY && colType[i-1] != java.sql.Types.LONGVARBINARY)){  
                                                    if(colType[i-1] == java.sql.Types.BIT && "AM_APACHE_CONFIG".equalsIgnoreCase(tableName_new)){
                                                    	writer.write("'"+rs.getString(i)+"'");
                                                    }else if(colType[i-1] == java.sql.Types.VARBINARY && "HostDetails".equalsIgnoreCase(tableName_new)){
                                                    	writer.write("null");
                                                    }else if (cols.get(i - 1).equals("PASSWORD") && "AM_SCRIPTHOSTDETAILS".equalsIgnoreCase(tableName_new))
                                                    {
                                                        if("mssql".equalsIgnoreCase(adminServerDbType)){
                                                            writer.write("convert(varbinary,' ')");
                                                        }else{
                                                            writer.write("''");
                                                        }
                                                    }
                                                    else
						    {
						writer.write(rs.getString(i));
						    }
                                           }else{
                                                    writer.write("''");
                                           }
					   }
					   else if(rs.getString(i)!=null && !rs.getString(i).isEmpty()) {
							if(rs.getBoolean(i)) {
								writer.write("'"+ "true" + "'");
							}else {
							    writer.write("'"+ "false" + "'");
							}
					   }else {
							writer.write("null");
					   }
					}
					else
					{
					if((!checkIntegratedProduct || (!cols.get(i-1).equals("APIKEY") && !cols.get(i-1).equals("PASSWORD")))
							&& (!"AM_MAS_SERVER_EXT".equals(tableName_new) || !cols.get(i-1).equals("APIKEY"))
							&& (!MyFieldUtil.FieldMETA.TEXT.getTableName().equals(tableName_new) || !cols.get(i-1).equals(MyFieldUtil.FieldMETA.TEXT.getValueAliasName()))){
						writer.write("'");
					}
					if(checkForNullCharacters==false)
					{
                                               	String tmp = rs.getString(i);
						boolean quotesEscaped = false;
						if(tmp != null && tmp.indexOf("\\") != -1 && !admindbtype.equalsIgnoreCase("mssql")){
						    tmp = FormatUtil.findReplace(tmp,"\\","\\\\");
						}
						if(tableName_new.equalsIgnoreCase("ExternalDeviceDetails"))
						{ 
							if(tmp == null) {
								tmp = " ";
							}
							tmp = tmp.replaceAll("\\n","");
							quotesEscaped = true;
							if(tmp.indexOf("'") != -1)
							{
								tmp = FormatUtil.findReplace(tmp,"'","''");
							}	
						}

						try {
						    if(tableName_new.equals("AM_INTEGRATEDPRODUCTS") && cols.get(i-1).equals("APIKEY") && tmp!=null){
							    tmp = DBQueryUtil.encode(tmp, "ADMIN_SYNC_DELIMITER", adminServerDbType, false);
							    quotesEscaped = true;
							}
						    
						}catch(Exception e) {
						    e.printStackTrace();
						}
						
						try {
						    if(MyFieldUtil.FieldMETA.TEXT.getTableName().equals(tableName_new) && cols.get(i-1).equals(MyFieldUtil.FieldMETA.TEXT.getValueAliasName()) && tmp!=null) {
							String dataType = "TEXT";
							if(admindbtype.equalsIgnoreCase("mssql")){
							    dataType = "NVARCHAR";
							} 
							tmp = FormatUtil.findReplace(tmp,"'","''");
							String data = tmp;
							tmp = DBQueryUtil.encode(tmp, "ADMIN_SYNC_DELIMITER", adminServerDbType, false, dataType);
							quotesEscaped = true;
							   if(admindbtype.equalsIgnoreCase("mssql")){
								tmp = tmp.replace("'"+data+"'", "N'"+data+"'");
							    }
						    }else if(MyFieldUtil.FieldMETA.TEXT.getTableName().equals(tableName_new) && "TEXTVALUE".equals(cols.get(i-1)) && tmp!=null) {
							quotesEscaped = true;
							tmp = FormatUtil.findReplace(tmp,"'","''");							
						    }
						}catch(Exception e) {
						    e.printStackTrace();
						}
						
						if("AM_MAS_SERVER_EXT".equals(tableName_new) && cols.get(i-1).equals("APIKEY")){
						    tmp = DBQueryUtil.encode(tmp, "ADMIN_SYNC_DELIMITER", adminServerDbType, false);
						    quotesEscaped = true;
						}

						
						if(tableName_new.equals("AM_ACTION_EXECUTION_AUDIT") ||
									 	 tableName_new.equals("AM_EMAIL_ACTION_EXECUTION") ||
									 	 tableName_new.equals("AM_RESTAPI_ACTION_EXECUTION") ||
									 	 tableName_new.equals("AM_EMAIL_AUDIT")) {
					    
							if(tmp != null) {
								tmp = tmp.replaceAll("'","''");							
							}
						}
						if(tableName_new.equals("AM_ACTION_EXECUTION_AUDIT") || tableName_new.equals("AM_EMAIL_ACTION_EXECUTION") || tableName_new.equals("AM_RESTAPI_ACTION_EXECUTION") || tableName_new.equals("AM_EMAIL_AUDIT")) {
							quotesEscaped = true;
						}
						if((("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("COPY_ERRORMESSAGE") || cols.get(i-1).equals("RESTORE_ERRORMESSAGE"))) || ("AM_MSSQL_LOGSHIPPING".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("ERRORMESSAGE"))) && tmp != null){
							quotesEscaped = true;
    				tmp = tmp.replaceAll("'","''");                                                     
                	}
						if("AM_MSSQL_DEADLOCK".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("VICTIM_QUERY") || cols.get(i-1).equals("OTHER_PROCESS_QUERY")) && tmp != null){
				    	    tmp = tmp.replace("\r\n", " ").replace("\r", " ").replace("\n", " ");
				    	    tmp = tmp.replaceAll(" +", " ");
				    	    tmp = tmp.trim();
				    	    quotesEscaped = true;
						    if (tmp.indexOf("'") != -1){
						        tmp = FormatUtil.findReplace(tmp,"'","''");
				    	    }
                		}           
						if(tableName_new.equals("Alert") && i==9 || tableName_new.equals("Event") && i==2
								|| tableName_new.equals("AM_ManagedObject") && i==5 
								|| tableName_new.equals("AM_ManagedObject") && i==2 || tableName_new.equals("AM_ManagedObject") && i==4
								|| tableName_new.equals("AM_AssociatedExtDevices") && i==3 || tableName_new.equals("AM_HEALTH_ALERTDATA") && i==6 || tableName_new.equalsIgnoreCase("ANNOTATION") && i==5)
						{
							if(tmp == null) {
								tmp = " ";
							}
	
							   if(tableName_new.equals("AM_ManagedObject"))
		                                           {
                                                                      tmp=FormatUtil.findReplace(tmp, "'", "''");
		                                           }
                                                           else{
							
							if(tmp.indexOf("'") != -1)
							{
								tmp = FormatUtil.findReplace(tmp,"'"," ");
							}
							
							}
							
							
							if (tmp.indexOf("\n") != -1 || tmp.indexOf("\r") != -1) {
							    tmp = tmp.replaceAll("[\\r\\n]+", " ");
							}
		
							writer.write(tmp);
						}
						else if(tableName_new.equals("AM_ATTRIBUTES"))
						{	
							if(tmp == null) {
								tmp = "";
								writer.write(tmp);
							}else {
								writer.write(escapeQuotes(tmp));
							}
						}
						else if (tableName_new.equals("SnmpNode") && i==3)
						{

							if(tmp == null) {
								tmp = " ";
							}
							String tmpString = "";	
							StringTokenizer token=new StringTokenizer(tmp,"\n");
							while(token.hasMoreTokens())
							{
								String tempToketString=token.nextToken();
								tempToketString=tempToketString.trim();
								tmpString+=" "+tempToketString;
							}
							writer.write(escapeQuotes(tmpString));
						}
						else if(checkIntegratedProduct && cols.get(i-1).equals("PASSWORD"))
						{
							if(tmp == null) {
								tmp = " ";
							}
							tmp= tmp.trim();
							writer.write(tmp);
						}
						else if(tableName_new.equals("CollectData"))
						{
							if(i==10)
							{
								tmp = "false";
								writer.write(tmp);
							}
							else
								writer.write(escapeQuotes(tmp));
						}
						else if(("AM_APACHE_CONFIG".equalsIgnoreCase(tableName_new) && i==4) || ("AM_RESOURCECONFIG".equalsIgnoreCase(tableName_new) && i==3)){ 
                                                    writer.write("");
						}
                        else if ( ( "AM_EMAIL_ACTION_EXECUTION".equalsIgnoreCase(tableName_new) && ( cols.get(i - 1).equals("MESSAGE") || cols.get(i - 1).equals("STATUSMESSAGE") ) )
                                || ("AM_RESTAPI_ACTION_EXECUTION".equalsIgnoreCase(tableName_new) && ( cols.get(i - 1).equals("RESPONSEBODY") || cols.get(i - 1).equals("MESSAGE")  )) )
						{
							tmp = tmp == null ? "" : tmp.replaceAll("[\\r\\n]+", " ");
							writer.write(tmp);
						}
						else
						{
						   if(tmp == null) {
							tmp = "";
							writer.write(tmp);
						   }else {
							if(tableName_new.toUpperCase().startsWith("AM_ARGS_") && DBQueryUtil.getDBType().equals("mssql") && colType[i-1] == java.sql.Types.CLOB && NewMonitorUtil.isPasswordColumn(tableName_new, (String) cols.get(i-1))) {
							    tmp = "";
							}
							if(!quotesEscaped) {
							    tmp = escapeQuotes(tmp);
							}
							    writer.write(tmp);
						   }
						}
					}
					else
					{
						String tmp = rs.getString(i);
						if(tableName_new.equals("SnmpInterface") && i==7)
						{
							if(tmp.indexOf("'") != -1)
							{
								tmp = FormatUtil.findReplace(tmp,"'"," ");
							}
							if(tmp.indexOf("\n") != -1)
							{
								String tmpString = "";
								StringTokenizer token=new StringTokenizer(tmp,"\n");
								while(token.hasMoreTokens())
								{
									String tempToketString=token.nextToken();
									tempToketString=tempToketString.trim();
									tmpString+=" "+tempToketString;
								}
								tmp = tmpString;
							}
						}
						tmp = escapeLiteral(tmp);
						// drop characters that are ignorable in identifiers, such as null characters
						StringBuffer sb = new StringBuffer();
						for(int k=0;k<tmp.length();k++)
						{
							if(!Character.isIdentifierIgnorable(tmp.charAt(k)))
							{
								sb.append(tmp.charAt(k));
							}
						}
						writer.write(sb.toString());
					}
					if(!checkIntegratedProduct || (!cols.get(i-1).equals("APIKEY") && !cols.get(i-1).equals("PASSWORD"))){
								if(!"AM_MAS_SERVER_EXT".equals(tableName_new) || !cols.get(i-1).equals("APIKEY")){
									if(!"AM_MYFIELDS_TEXTDATA".equals(tableName_new) || !cols.get(i-1).equals("VALUE")){
										writer.write("'");
							    	}
								}
					}
					}
					if(i<size)
					{
						writer.write(",");
					}
				}
				writer.write(");\n");				
			}	
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}finally{
		    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	}
