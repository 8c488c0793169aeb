package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.postgresql.PGResultSetMetaData;

/**
 * Turns a monitored query's result columns into attribute lists and records them for a script
 * resource. The monitored tables are AM_SCRIPT_TABLES and AM_QUERY_EXETIME_MAPPER.
 */
public class QueryUtil {
    /**
     * This value is shared by all callers, and every getAttributes call overwrites it with the
     * configured query timeout.
     */
    private static int timeout = 60;
    public static Hashtable getAttributes(String qry,Connection con,String dbType)
	  {

		  ArrayList att_str=new ArrayList();
		  ArrayList att_num=new ArrayList();
		  ArrayList att_primary=new ArrayList();
		  ArrayList attributes=new ArrayList();
		  Hashtable details=new Hashtable();
		  ArrayList t_num_arc_list=new ArrayList();
		  AMConnectionPool.getInstance();
		  String tableName="";
		  String error="";
		  boolean isPresent=false;
		  ResultSet rs=null;
		  Statement stmt=null;
		  CallableStatement cStmt = null;
		  try
		  {
			  timeout = AMAutomaticPortChanger.getQueryTimeout();
			  if(qry != null){
				  try{
					  // The first word decides how the query runs. If the query has no space,
					  // indexOf gives -1 and substring throws; the inner catch then returns
					  // details with no keys.
					  String slt = qry.substring(0, qry.indexOf(" "));
					  boolean executeStatement = true;
					  // Only statements not starting with select or show are tried as a stored
					  // procedure call, and only when the server flag is "true".
					  if (!slt.trim().equalsIgnoreCase("select") && !slt.trim().equalsIgnoreCase("show") && "true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))) {
						
						  try {
							cStmt = con.prepareCall(qry);
							rs = cStmt.executeQuery();
							// If the call or its metadata fails, executeStatement stays true and
							// the query is run again as a plain statement. cStmt is still closed
							// in the finally block.
							rs.getMetaData();
							executeStatement = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					  }
					  if(executeStatement || rs == null){
						  if(dbType.equalsIgnoreCase("SAPHANA"))
						  {
							  stmt=con.createStatement();
						  }
						  else if (dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("Sybase")) {
							stmt=con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
						  } else {
							  stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
						  }
						  // The type must match "Postgres" exactly; that type never gets a query
						  // timeout.
						  if(!dbType.equals("Postgres")){
							  stmt.setQueryTimeout(timeout);
						  }
						try{
							rs = stmt.executeQuery(qry);
						}catch(Exception ex){
							ex.printStackTrace();
							error=ex.getMessage();
							details.put("error",error);
							// On a failed query the map holds only "error", and
							// insertTableAttributes returns that message unchanged.
							return details;
						}
          				
					  }
					  ResultSetMetaData metaData = rs.getMetaData();

					  String temp = "" ;
					  // Table names are joined with "|", skipping a name equal to the previous
					  // one. Columns from t1,t1,t2 give "t1|t2", while t1,t2,t1 gives "t1|t2|t1".
					  for(int k=1;k<=metaData.getColumnCount();k++)
					  {
						  String mdTableName=metaData.getTableName(k);
						  // The Postgres driver can report an empty table name, so the base table
						  // name is used instead.
						  if(dbType.equals("Postgres") && mdTableName.trim().equals("")){
							  PGResultSetMetaData meta = (PGResultSetMetaData)rs.getMetaData();
							  mdTableName = meta.getBaseTableName(k);
						  }

						  if(!tableName.trim().equals(""))
						  {
							  if (!mdTableName.equals("") && !temp.trim().equals(mdTableName.trim()))
							  {
								  tableName = tableName + "|" + mdTableName;
								  temp = mdTableName;
							  }
						  }
						  else
						  {
							  tableName = mdTableName;
							  temp = mdTableName;
						  }
					  }

					  // If no column reports a table, the name is taken from the query text. In
					  // "select a from emp where x=1", the text after "from " is cut at the next
					  // space, giving "emp". A list such as "t1,t2" becomes "t1|t2".
					  if(tableName.trim().equals(""))
					  {
						  tableName=qry.substring(qry.toLowerCase().indexOf("from")+5);
						  if(tableName.indexOf(" ")!=-1)
						  {
							  tableName=tableName.substring(0,tableName.indexOf(" "));
						  }
						  StringTokenizer st = new StringTokenizer(tableName, ",");
						  String tname = "";
						  while (st.hasMoreTokens()) {
							if (tname.trim().equals("")) {
								tname = st.nextToken();
							} else {
								tname += "|" + st.nextToken();
							}
						  }

						  tableName=tname;

						  // A name containing quotes or angle brackets is replaced with the fixed
						  // name "CT".
						  if(tableName.indexOf("'")!=-1||tableName.indexOf("<")!=-1||tableName.indexOf(">")!=-1||tableName.indexOf("\"")!=-1)
						  {
							  tableName="CT";
						  }
					  }

					  String primary="";
					  String schema="";
					  String catalog="";
					  DatabaseMetaData dbmetaData=con.getMetaData();
					  ResultSet rsm=null;
					  try
					  {
						  // For DB2, the first schema returned is used as both schema and catalog
						  // for the primary key lookup.
						  if(dbType.equals("DB2"))
						  {
							  ResultSet rsSchema=dbmetaData.getSchemas();
							  if(rsSchema.next())
							  {
								  schema=rsSchema.getString(1);
								  catalog=rsSchema.getString(1);
							  }
							  rsSchema.close();
						  }
						  if(dbType.equalsIgnoreCase("SYBASE"))
						  {
							  schema = metaData.getSchemaName(1);
							  catalog = metaData.getCatalogName(1);

						  }
						  if(dbType.equalsIgnoreCase("MSSQL"))
						  {
							  // In JDBC a null schema or catalog means the primary key search is
							  // not narrowed by them.
							  schema = null;
							  catalog = null;

						  }

					  }
					  catch (Exception ex)
					  {
						  ex.printStackTrace();
					  }
					  finally
					  {
						  if (rsm != null)
						  {
							  rsm.close();
						  }
					  }
					  List primaryKey = new ArrayList();
					  // The primary key lookup is skipped only when tableName is empty or exactly
					  // "|".
					  if("|".indexOf(tableName)==-1)
					  {
						  try{
							  rsm=dbmetaData.getPrimaryKeys(catalog,schema,tableName.trim());
							  while(rsm.next())
							  {
								  // Names are lower-cased so the later match against column names
								  // ignores case.
								  primaryKey.add(rsm.getString("COLUMN_NAME").toLowerCase());
							  }
						  }
						  catch(Exception e){
							  e.printStackTrace();
						  }
					  }

					  groupAttributesBasedOnDatatype(metaData,primaryKey,primary,att_str,att_num,att_primary,attributes,t_num_arc_list,tableName,details);
				  }
				  catch(Exception ex){
					  ex.printStackTrace();
				  }
			  }
		  }
		  catch(Exception ex){
			  ex.printStackTrace();
		  }
		  finally{
			  try{
				  if(rs!=null){
					  rs.close();
				  }
				  if(cStmt!=null){
					  cStmt.close();
				  }
				  if(stmt!=null)
				  {
					  stmt.close();
				  }
			  }
			  catch(Exception ex){
				  ex.printStackTrace();
			  }
		  }
		  return details;
	  }
  /**
   * Sorts each column into the string list or the numeric list, and also adds numeric columns to
   * the archive list. Primary key columns are joined with "#", for example "id#code". The map gets
   * "tablename", "attributes" ([string, numeric, primary]) and "arc".
   */
  public static void groupAttributesBasedOnDatatype(ResultSetMetaData metaData,List primaryKey,String primary,ArrayList stringAttributes,ArrayList numericAttributes,ArrayList primaryAttributes,ArrayList attributes,ArrayList numericArchiveAttributes,String tableName,Hashtable attributeDetails){
	  try{
		  int i=1;
		  for(i=1;i<=metaData.getColumnCount();i++)
		  {
			  String colType=metaData.getColumnTypeName(i);
			  // For a column typed "unknown", a label that parses as an integer such as "42" keeps
			  // it numeric. Any other label turns it into char.
			  if(colType.equals("unknown"))
			  {
				  try
				  {
					  int isNumber=Integer.parseInt(metaData.getColumnLabel(i));
					  AMLog.debug("isNumber : "+isNumber);
				  }
				  catch(Exception e)
				  {
					  colType="char";
				  }
			  }

			  if(primaryKey.contains(metaData.getColumnName(i).toLowerCase()))
			  {
				  if(!"".equals(primary.trim()))
				  {
					  primary=primary+"#"+metaData.getColumnName(i);
				  }
				  else
				  {
					  primary=metaData.getColumnName(i);
				  }
			  }

			  // String-like column types; every other type is treated as numeric
			  if(colType.equalsIgnoreCase("name")
					  ||colType.equalsIgnoreCase("SECONDDATE")
					  ||colType.equalsIgnoreCase("ALPHANUM")
					  ||colType.equalsIgnoreCase("CHAR ASCII")
					  ||colType.equalsIgnoreCase("CHAR UNICODE")
					  ||colType.equalsIgnoreCase("bool")
					  ||colType.equalsIgnoreCase("char")||colType.equalsIgnoreCase("varchar")||colType.equalsIgnoreCase("VARCHAR2")
					  ||colType.equalsIgnoreCase("text")||colType.equalsIgnoreCase("Blob")
					  ||colType.equalsIgnoreCase("Date")||colType.equalsIgnoreCase("Time")
					  ||colType.equalsIgnoreCase("enum")||colType.equalsIgnoreCase("set")||colType.equalsIgnoreCase("bit")
					  ||colType.equalsIgnoreCase("binary")||colType.equalsIgnoreCase("image")||colType.equalsIgnoreCase("raw")
					  ||colType.equalsIgnoreCase("rowid")||colType.equalsIgnoreCase("bfile")||colType.equalsIgnoreCase("clob")
					  ||colType.equalsIgnoreCase("nchar")||colType.equalsIgnoreCase("nvarchar")||colType.equalsIgnoreCase("ntext")
					  ||colType.equalsIgnoreCase("varbinary")||colType.equalsIgnoreCase("datetime")||colType.equalsIgnoreCase("smalldatetime")
					  ||colType.equalsIgnoreCase("timestamp")||colType.equalsIgnoreCase("sql_variant")||colType.equalsIgnoreCase("sysname")||colType.equalsIgnoreCase("xml")
					  ||colType.equalsIgnoreCase("LONG RAW")||colType.equalsIgnoreCase("MLSLABEL")||colType.toLowerCase().indexOf("tinyblob")!=-1
					  ||colType.toLowerCase().indexOf("timestamp")!=-1||colType.toLowerCase().indexOf("time")!=-1|| colType.equalsIgnoreCase("NVARCHAR2"))
				  {
					  stringAttributes.add(metaData.getColumnName(i));
				  }
				  else
				  {
					  numericAttributes.add(metaData.getColumnName(i));
					  numericArchiveAttributes.add(metaData.getColumnName(i));
				  }
			  }
			  // Exactly one entry is added, which is the joined key string and may be "".
			  primaryAttributes.add(primary);
			  if (primaryAttributes.size() == 0) {
				  primaryAttributes.add(" ");
			  }
			  // Consumers rely on this order: strings, numerics, primary.
			  attributes.add(stringAttributes);
			  attributes.add(numericAttributes);
			  attributes.add(primaryAttributes);
			  attributeDetails.put("tablename",tableName);
			  attributeDetails.put("attributes",attributes);
			  attributeDetails.put("arc",numericArchiveAttributes);
	  }
	  catch(Exception e){
		  e.printStackTrace();
	  }
  }
  /**
   * An empty tableName and empty existing details always take the create path.
   */
  public static String insertTableAttributes(String qry,String dbType,Connection con,int baseid,int resourceid,Hashtable att_details,boolean toCheck)
  {
	  return insertTableAttributes(qry, dbType, con, baseid, resourceid,att_details, toCheck, "", new HashMap());
  }
  public static String insertTableAttributes(String qry,String dbType,Connection con,int baseid,int resourceid,Hashtable att_details,boolean toCheck,String tableName)
  {
	  return insertTableAttributes(qry, dbType, con, baseid, resourceid,att_details, toCheck, tableName, new HashMap());
  }
  /**
   * Creates or updates the query's table attributes and records the query's execution-time row.
   * Returns " " on success, or the query error message.
   */
  public static String insertTableAttributes(String qry,String dbType,Connection con,int baseid,int resourceid,Hashtable att_details,boolean toCheck,String tableName, HashMap existingDetails)
  {
    AMConnectionPool.getInstance();
	int healthid=5001;
	String toappend="_"+resourceid;
	String delimiter="|";
	Properties att_name_id_mapper1=new Properties();
	// A single space means no error; this value is also stored in the ERROR column.
	String error=" ";
	ArrayList attributes=new ArrayList();
	ArrayList t_num_arc_list=new ArrayList();
	int oldTableId = -1;
	boolean change=false;
	HashMap existingTableDetails=new HashMap();
	try{
		// With no precomputed details, the query is run now to derive them.
		if(att_details==null)
		{
			att_details=getAttributes(qry,con,dbType);
		}
		if(att_details.get("error")!=null && !((String)att_details.get("error")).trim().equals(""))
		{
			error=(String)att_details.get("error");
			return error;
		}
		// A caller-supplied table name takes precedence over the derived one.
		if(tableName.trim().equals("")){
			tableName=(String)att_details.get("tablename");
		}
		attributes=(ArrayList)att_details.get("attributes");
		t_num_arc_list=(ArrayList)att_details.get("arc");
		System.out.println("the tableName:"+tableName);
		System.out.println("the baseid:"+baseid);
	}
	catch(Exception ex){
		ex.printStackTrace();
	}

    // Existing details send the call down the update path with reconciled attributes.
    if(!existingDetails.isEmpty()){
       attributes=checkAttributes(existingDetails,existingTableDetails,resourceid,attributes);
    }

      if(existingDetails.isEmpty()){

				// With toCheck, the table is not renamed and no execution-time row is written.
				if(!toCheck)
				{
					HashSet tableNames=new HashSet();
					ResultSet rsTname=null;
					ResultSet rstns=null;
					PreparedStatement ps=null;
					PreparedStatement pstmt = null;

					try{
						// The prefix match finds this script's names already in use, for example
						// "emp" and "emp1".
						String sql="select TABLENAME from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME like ?";
						ps=AMConnectionPool.getPreparedStatement(sql);
						ps.setInt(1, resourceid);
						ps.setString(2, tableName+"%");
						rstns=AMConnectionPool.executeQuery(ps);
						while(rstns.next())
						{
							tableNames.add(rstns.getString("TABLENAME"));
						}
						if(tableNames.contains(tableName))
						{
							Vector<String> tableNamesList = new Vector();
							Iterator it = tableNames.iterator();
							while(it.hasNext()) {
								tableNamesList.add(it.next().toString());
					        }
							int ind = 1;
							pstmt = AMConnectionPool.getConnection().prepareStatement("select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=? AND TABLENAME"+DBQueryUtil.getInPreparedStmt(tableNamesList.size()),ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
							pstmt.setInt(ind,  resourceid);
							ind = 2;
							for(int i=0;i<tableNamesList.size();i++) {
								pstmt.setString(ind++, tableNamesList.get(i));
							}
						}
						else {
							pstmt = AMConnectionPool.getConnection().prepareStatement("select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME=?",ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
							pstmt.setInt(1,  resourceid);
							pstmt.setString(2,  tableName);
						}
						rsTname = AMConnectionPool.executeQuery(pstmt);
						int count=0;
						// If {emp, emp1} are taken, two rows give count 2, and since "emp2" is
						// free the name becomes "emp2". An unused name matches no rows and stays
						// unchanged.
						if(rsTname.last())

						{
							// append the first numeric suffix not already taken by this script's tables
							count=rsTname.getRow();
							while(tableNames.contains(tableName+count))
							{
								count++;
							}
							tableName=tableName+count;
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					finally {
						AMConnectionPool.closeResultSetandPrepStmt(rstns, ps);
						AMConnectionPool.closeResultSetandPrepStmt(rsTname, pstmt);
					}
				}
									if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
										AMLog.debug("Debug :: QueryUtil.insertTableAttributes :: For resourceid = " + resourceid + " :: Inserting attributes for the query with table name : "+tableName+ "attributes : "+attributes);
										AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertTableAttributes :: For resourceid = " + resourceid + " :: Inserting attributes for the query with table name : "+tableName+ "attributes : "+attributes);
									}
				                    NewMonitorUtil.insertQMTableAttributes(attributes,tableName,resourceid,delimiter,healthid,toappend,att_name_id_mapper1,null,null,"QueryMonitor","AM_"+resourceid+"_MinMaxAvgData");
		}else{
		    change=true;
                    // existingDetails must hold "tablId" as an int string, or parseInt throws.
                    oldTableId=Integer.parseInt(existingDetails.get("tablId").toString());
			            if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
			            	AMLog.debug("Debug :: QueryUtil.insertTableAttributes :: For resourceid = " + resourceid + " :: Updating attributes for the query with table name : "+tableName+ "attributes : "+attributes);
			            	AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertTableAttributes :: For resourceid = " + resourceid + " :: Updating attributes for the query with table name : "+tableName+ "attributes : "+attributes);
			            }
                    insertNewlyAddedAttributes(tableName,oldTableId,resourceid,delimiter,healthid,toappend,existingDetails,existingTableDetails,att_name_id_mapper1,attributes);
       }
	  PreparedStatement ps=null;
	  try{
			 if(!toCheck)
			 {
				 ArrayList tables=new ArrayList();
				 int tableid=-1;
				 PreparedStatement pstmt = null;
				 ResultSet rstables=null;
				 if(existingDetails.isEmpty()){
					 try{
					 	// This reads back the id of the table just created; it stays -1 if none is
					 	// found.
					 	pstmt = AMConnectionPool.getPreparedStatement("SELECT TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? and TABLENAME=?");
					 	pstmt.setInt(1, resourceid);
					 	pstmt.setString(2, tableName.trim());
						rstables=AMConnectionPool.executeQuery(pstmt);
						if(rstables.next())
						{
							tableid=rstables.getInt("TABLEID");
						}
					 }
					 catch(Exception ex){
						 ex.printStackTrace();
					 }
					 finally{
						 AMConnectionPool.closeResultSetandPrepStmt(rstables, pstmt);
					 }
				 }else{
					 tableid=oldTableId;
				 }
				 String QueryExeSql = "insert into AM_QUERY_EXETIME_MAPPER (ID,QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?,?)";
				 ps= AMConnectionPool.getConnection().prepareStatement(QueryExeSql);
				 String tableidQry="select tableid from AM_QUERY_EXETIME_MAPPER where TABLEID="+tableid;
				 try
				 {
					 ResultSet rs=AMConnectionPool.executeQueryStmt(tableidQry);
					 int rowid=getRowResid(qry.trim(),"Execution Time",resourceid,5006,tableid);
					 
					try{
						 	// A mapper row is written only when this table has none yet.
						 	if(!rs.next())
						 	{
		
						         // The old row for this resource and rowid is removed first, so
						         // only one row remains per query attribute.
						         String delQry = "delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid+  " and ROWID="+rowid;
								 try 
					 			{	
		  					 	    AMConnectionPool.executeUpdateStmt(delQry);
					 			}
					 				catch (Exception ex)
					 			{
		  						 ex.printStackTrace();
		  						}
					 			
				                 ps.setInt(1, DBQueryUtil.getIncrementedID("ID","AM_QUERY_EXETIME_MAPPER"));
								 ps.setString(2,qry.trim());
								 ps.setInt(3,resourceid);
								 ps.setInt(4,rowid);
								 ps.setString(5,error);
								 ps.setInt(6,tableid);
								 	try{
										ps.executeUpdate();
									}catch(Exception ex1){
									     ex1.printStackTrace();
									}
								}
						 	}finally{
						 		AMConnectionPool.closeStatement(rs);
						 	}
				 }catch(Exception ex){
					 ex.printStackTrace();
				 }
			 }
		}
	catch(Exception ex){
		ex.printStackTrace();
	}
	finally{
		try{
			if(ps!=null)
			{
				ps.close();
			}
			}catch(Exception ex){
			     ex.printStackTrace();
		 }
	}
	return error;
  }

    }
