package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.postgresql.PGResultSetMetaData;

public class QueryUtil {
    private static int timeout = 60;

	public static void insertNewlyAddedAttributes(String tableName, int oldTableId, int resourceid, String delimiter, int healthid, String toappend, HashMap existingDetails, HashMap existingTableDetails, Properties att_name_id_mapper, ArrayList attributes1) {
		String tablAvail = null;
		String tablHealth = null;
		// The tableName argument is ignored. The name always comes from existingDetails.
		tableName = (String)existingDetails.get("tablename");
		HashMap availHealth = new HashMap();
		// Looked up by the autoboxed resourceid, so the map must be keyed by Integer. A missing
		// entry throws a NullPointerException here.
		availHealth = (HashMap) existingTableDetails.get(resourceid);
		tablAvail = availHealth.get("Availability").toString();
		tablHealth = availHealth.get("Health").toString();
		String pkeyUpdate = availHealth.get("pkeyUpdate").toString();
		PreparedStatement ps = null;
		if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
			AMLog.debug("Debug :: QueryUtil.insertNewlyAddedAttributes :: For resourceid = "+resourceid+" :: pkeyUpdate : "+pkeyUpdate);
			AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertNewlyAddedAttributes :: For resourceid = "+resourceid+" :: pkeyUpdate : "+pkeyUpdate);
		}
		try {
			// A changed primary key clears PRIMARY_COLUMN before attributes are inserted. A failed
			// update is only logged, and the insert still runs.
			if(pkeyUpdate.equals("1")) {
				if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
					AMLog.debug("Debug :: QueryUtil.insertNewlyAddedAttributes :: For resourceid = "+resourceid+" :: Primary key column is updated, hence updating the same in the database.");
					AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertNewlyAddedAttributes :: For resourceid = "+resourceid+" :: Primary key column is updated, hence updating the same in the database.");
				}
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SCRIPT_TABLES set PRIMARY_COLUMN = '' WHERE SCRIPTID=? and TABLEID=?");
				ps.setInt(1, resourceid);
				ps.setInt(2, oldTableId);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		// The archival table name is built from the id. Resourceid 10000031 gives
		// "AM_10000031_MinMaxAvgData".
		NewMonitorUtil.insertQMTableAttributes(attributes1, tableName, resourceid, delimiter, healthid, toappend, att_name_id_mapper, tablAvail, tablHealth, "QueryMonitor", "AM_" + resourceid + "_MinMaxAvgData", oldTableId);
	}

	/**
	 * Returns true only when the query starts with "select * from",
	 * after normalising whitespace so multi-space variants are also caught.
	 */
	public static boolean isSelectAllFromQuery(String qry) {
		if (qry == null) return false;
		String normalized = qry.trim().toLowerCase().replaceAll("\\s+", " ");
		return normalized.startsWith("select * from");
	}

	/**
	 * Returns true when the query begins with SHOW, EXEC, CALL or WITH.
	 */
	public static boolean startsWithKeyword(String qry) {
		if (qry == null) return false;
		// Prefix match only, so "execute" and "showx" also match.
		String normalized = qry.trim().toLowerCase();
		return normalized.startsWith("show")
				|| normalized.startsWith("exec")
				|| normalized.startsWith("call")
				|| normalized.startsWith("with");
	}

    private static String gettableName(String qry, Connection con, String dbType){
        AMConnectionPool conpool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String tableName = "";
        String error = "";
        String temp="";
        boolean isPresent = false;
        PreparedStatement pstmt = null;
        // Throws before the try if qry contains no space, so callers must pass at least two words.
        String slt = qry.substring(0,qry.indexOf(" "));
        int executeStatement = 1;
        try{
            if(executeStatement == 1 || rs == null){
                if(dbType.equalsIgnoreCase("SAPHANA"))
                {
                    pstmt = con.prepareStatement(qry);
                }
                else if(dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("Sybase")) {
                    pstmt = con.prepareStatement(qry, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                }
                else {
                    pstmt = con.prepareStatement(qry, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                }
                // Postgres is excluded from the query timeout. Every other type gets the 60-second
                // limit.
                if(! dbType.equals("Postgres")){
                    pstmt.setQueryTimeout(timeout);
                }
                try{
                    rs = pstmt.executeQuery();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
			// If executeQuery failed, rs is null here, the outer catch logs the exception, and ""
			// is returned.
			ResultSetMetaData metaData = rs.getMetaData();
            for(int k=1;k<=metaData.getColumnCount();k++){
				String mdTableName = metaData.getTableName(k);
                // Some Postgres result sets return an empty table name. The driver-specific base
                // table name is used instead.
                if(dbType.equals("Postgres") && mdTableName.trim().equals("")){
					PGResultSetMetaData meta = (PGResultSetMetaData)rs.getMetaData();
                    mdTableName = meta.getBaseTableName(k);
                }
                // Only adjacent duplicates collapse. Columns from tables a, a, b, a give "a|b|a".
                if(!tableName.trim().equals("")){
						if (!mdTableName.equals("") && !temp.trim().equals(mdTableName.trim())) {
							tableName = tableName + "|" + mdTableName;
							temp = mdTableName;
						}
					}
                else{
					tableName = mdTableName;
						temp = mdTableName;
				}
            }
			// Fallback when the driver reports no table: take the word after the first "from" in
			// the text and turn commas into "|". For example, "select x from a,b where y=1" gives
			// "a|b".
			if (tableName.trim().equals("")) {
                tableName = qry.substring(qry.toLowerCase().indexOf("from")+5);
                if(tableName.indexOf(" ")!=-1){
                 	tableName = tableName.substring(0, tableName.indexOf(" "));
                }
                StringTokenizer st = new StringTokenizer(tableName, ",");
                String tname = "";
                while(st.hasMoreTokens())
                {
                	if(tname.trim().equals(""))
                	{
                		tname = st.nextToken();
                	}
                	else
                	{
                		tname = tname+"|"+st.nextToken();
                	}
                }
                tableName = tname;
                // Names containing quotes or angle brackets are replaced by the fixed name "CT".
                if ((tableName.indexOf("'") != -1) || (tableName.indexOf("<") != -1) || (tableName.indexOf(">") != -1) || (tableName.indexOf("\"") != -1))
                {
                    tableName = "CT";
                }
            }
        }catch(Exception e){
            e.printStackTrace();
       }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            try
            {
                if(pstmt!=null)
                {
                    pstmt.close();
                }
                if(rs!=null)
                {
                    rs.close();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        return tableName;
    }

    public static void updateAttributes(Properties dbData,Properties authresult,int resourceid,int baseid){
        AMConnectionPool conpool = AMConnectionPool.getInstance();
        Connection newCon = null;
        String dbType = dbData.getProperty("Database");
        PreparedStatement ps=null;
        ArrayList mocontainer = new ArrayList();
        try{
            newCon      =    (Connection) authresult.get("connection");
            String queriesFromUI = dbData.getProperty("Queries");
            String showQueryOutput = dbData.getProperty("Show Query Output");

            // Guard: refuse to apply a blank-Queries configuration. Applying it
            // would call updateOrDel("del", ...) on every query stored in
            // AM_ARGS_<baseid>.
            if (queriesFromUI == null || queriesFromUI.trim().isEmpty()) {
                AMLog.debug("QueryUtil.updateAttributes : Refusing to apply blank Queries for resourceid=" + resourceid + ", baseid=" + baseid + " (would wipe AM_QUERY_EXETIME_MAPPER). Aborting update.");
                return;
            }

            String queriesFromDB = "";
            // The column name is quoted on pgsql. Unquoted, Postgres would fold it to lower case.
            String baseidQry = "select Queries from AM_ARGS_"+baseid+" where RESOURCEID="+resourceid;
            if(System.getProperty("am.dbserver.type")!= null && System.getProperty("am.dbserver.type").equals("pgsql"))
            {
                baseidQry = "select \"Queries\" from AM_ARGS_"+baseid+" where RESOURCEID="+resourceid;
            }
            ResultSet rs = null;
            try
            {
                rs = AMConnectionPool.executeQueryStmt(baseidQry);
                if(rs.next())
                {
                    queriesFromDB	= rs.getString("Queries");
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
            boolean isPresent			= false;
            ArrayList newList			=	new ArrayList();
            ArrayList oldList			=	new ArrayList();
            ArrayList toAdd				=	new ArrayList();
            ArrayList todel				=	new ArrayList();
            ArrayList toCheck			=	new ArrayList();
            Hashtable qryID				=	new Hashtable();
            String qry					=	"";
            // The diff runs only when the stored text and the UI text differ after trimming. If
            // AM_ARGS_<baseid> has no row, queriesFromDB stays "", so every UI query becomes an
            // add.
            if(! queriesFromDB.trim().equals(queriesFromUI.trim())){
            	StringTokenizer st 		= 	new StringTokenizer(queriesFromUI.trim(),"\n");
            	int i=1;
            	// Only the first five queries are taken
            	while(st.hasMoreTokens())
            	{
            		if(i>5)
            		{
            			break;
            		}
            		newList.add(st.nextToken().trim());
            		i++;
            	}
				StringTokenizer st1 = new StringTokenizer(queriesFromDB.trim(),"\n");
            	// Maps each stored query to the RESOURCEID of the managed object whose DISPLAYNAME
            	// equals it. These ids drive row deletion later.
            	ps		= AMConnectionPool.getConnection().prepareStatement("select RESOURCEID,DISPLAYNAME from AM_ManagedObject where DISPLAYNAME=?");
            	while(st1.hasMoreTokens()){
            		qry 			=	st1.nextToken().trim();
            		ps.setString(1, qry);
            		ResultSet rsmo = null;
            		try{
	            		rsmo 		=	ps.executeQuery();
	            		while(rsmo.next()){
	            			qryID.put(rsmo.getString("DISPLAYNAME"), String.valueOf(rsmo.getLong("RESOURCEID")));
	            		}
            		}catch(Exception ex){
            			ex.printStackTrace();
            		}
            		finally
            		{
            			rsmo.close();
            		}
            		oldList.add(qry);
            	}
            	for(int x=0;x<newList.size();x++){

            		if(! oldList.contains(newList.get(x))){

            			toAdd.add(newList.get(x));
            			AMLog.debug("New Queries to be added : "+toAdd);

            		}
            	}
            	for(int y=0;y<oldList.size();y++){

            		if(newList.contains(oldList.get(y))){

            			toCheck.add(oldList.get(y));
            			AMLog.debug("Queries which are not modified : "+toCheck);
            		}

                    else{

                    	todel.add(oldList.get(y));
                    	AMLog.debug("Queries to be deleted : "+todel);

                    }
             	}
            	// Order matters: deletions run first, then unchanged queries are refreshed, then
            	// new ones are added. Membership is exact string equality on trimmed lines, so a
            	// query whose spacing changed counts as one delete plus one add.
            	if(todel.size()>0)
       		 	{
                    for(int m=0;m<todel.size();m++)
                    {
                    	mocontainer.add(qryID.get((String)todel.get(m)));
                    	// mocontainer is never cleared, so each delete call receives the
                    	// RESOURCEIDs of this query and of every query deleted before it in this
                    	// loop. A query with no matching AM_ManagedObject row adds a null entry.
                    	updateOrDel((String)todel.get(m),newCon,"del",resourceid,baseid,dbData,mocontainer);
                    }
                }

            	if(toCheck.size()>0)
       		 	{
                    for(int k=0;k<toCheck.size();k++)
                    {
                    	updateOrDel((String)toCheck.get(k),newCon,"",resourceid,baseid,dbData,mocontainer);
                    }
                }
            	for(int z=0;z<toAdd.size();z++)
            	{
            		updateOrDel((String)toAdd.get(z), newCon, "add",resourceid,baseid,dbData,mocontainer);
            	}
            }
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(newCon!=null)
                {
                    // The connection taken from authresult is closed here, so the caller must not
                    // reuse it after this method returns.
                    newCon.close();
                }
                if(ps!=null)
                {
                    ps.close();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static void updateOrDel(String qry,Connection newCon,String todo,int resourceid,int baseid,Properties dbData,ArrayList mocontainer){
        AMConnectionPool conpool = AMConnectionPool.getInstance();
        String satts = "";
        String patts = "";
        String natts = "";
        String tableName = "";
        String arc = "";
        String error = "";
        String dbType	=	dbData.getProperty("Database");
        Hashtable details = new Hashtable();
        String status = dbData.getProperty("Show Query Output");
        PreparedStatement ps1=null;
        // qry must contain a space, otherwise substring throws out of this method.
        String slt = qry.substring(0,qry.indexOf(" "));
        // MySQL also accepts SHOW. Other types accept only SELECT, unless stored procedures are
        // enabled in the server config.
        if(dbType.equalsIgnoreCase("Mysql"))
        {
            if(!(slt.trim().equalsIgnoreCase("select")) && !( slt.trim().equalsIgnoreCase("show") ) && !(("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")))) ){
                details.put("error", FormatUtil.getString("am.quermonitor.selecterror.text"));
            }
            else{
                details = getAttributes(qry,newCon,dbType);
            }
        }
        else{
            if(!(slt.trim().equalsIgnoreCase("select")) && !("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")))){
                details.put("error", FormatUtil.getString("am.quermonitor.selecterror.text"));
            }
            else{
                details = getAttributes(qry,newCon,dbType);
            }
        }
        System.out.println("the details:"+details);
        // When getAttributes reports an error, the attribute strings stay empty and only the table
        // lookup and error recording below run.
        if(details!=null && details.size()>0 && (details.get("error")!=null && !(((String)details.get("error")).trim().equals("")) )){
            AMLog.debug("DO NOTHING");
        }
        else{
                // Lists 0, 1 and 2 are string, numeric and primary columns. Each is joined with a
                // leading newline, so ["a","b"] becomes "\na\nb".
                ArrayList attributes = (ArrayList)details.get("attributes");
                ArrayList stratts = (ArrayList)attributes.get(0);
                for(int i=0;i<stratts.size();i++){
                    satts = satts + "\n" +stratts.get(i);
                }
                ArrayList numatts = (ArrayList)attributes.get(1);
                for(int j=0;j<numatts.size();j++){
                    natts = natts + "\n" +numatts.get(j);
                }
                ArrayList pratts = (ArrayList)attributes.get(2);
                for(int k=0;k<pratts.size();k++){
                    patts = patts + "\n" +pratts.get(k);
                }
                ArrayList t_num_arc_list = (ArrayList) details.get("arc");
                for(int l=0;l<t_num_arc_list.size();l++){
                    arc = arc + "\n" +t_num_arc_list.get(l);
                }

        }
        try{
            // Finds the table this exact trimmed query was stored under for this monitor.
            // tableName stays "" when the query is new.
            ps1=AMConnectionPool.getConnection().prepareStatement("select TABLENAME from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER  where AM_SCRIPT_TABLES.SCRIPTID=? and AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and AM_QUERY_EXETIME_MAPPER.QUERY = ?");
            ps1.setInt(1, resourceid);
            ps1.setString(2, qry.trim());
            ResultSet rsTable=ps1.executeQuery();
            if(rsTable.next()){
                tableName=rsTable.getString("TABLENAME");
            }
            AMConnectionPool.closeStatement(rsTable);
         }catch(Exception ex){
             ex.printStackTrace();
         }
        System.out.println("the tableName in updation:"+tableName);
        String tableQry="Select TABLEID from AM_SCRIPT_TABLES where SCRIPTID="+resourceid+" and TABLENAME=?";
	    String tableid="";
		PreparedStatement ps_tableQry=null;
		ResultSet rs1 = null;
		try{
			ps_tableQry = AMConnectionPool.getPreparedStatement(tableQry);
			ps_tableQry.setString(1, tableName);
			rs1 = ps_tableQry.executeQuery();
			if(rs1.next()){
				tableid=String.valueOf(rs1.getInt("TABLEID"));

			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
	 		AMConnectionPool.closeResultSetandPrepStmt(rs1, ps_tableQry);
		}
	    String attributeid="";
	    AMLog.debug("mocontainer : "+mocontainer+" tableid : "+tableid+" tableName : "+tableName+" todo : "+todo+" qry : "+qry+" for the resourceid : "+resourceid);
            if(!tableid.equals("") && todo.equals("add")){
                Properties toUpdate=new Properties();
                toUpdate.setProperty("tname",tableName);
                toUpdate.setProperty("stratts", satts);
                toUpdate.setProperty("numatts", natts);
                toUpdate.setProperty("coldelimiter", "|");
                toUpdate.setProperty("uncol", patts);
                toUpdate.setProperty("tableid", tableid);
                toUpdate.setProperty("tarch", arc);
                toUpdate.setProperty("archivalTable", "AM_QM_MinMaxAvgData");
                toUpdate.setProperty("monitorname", "QueryMonitor");
                NewMonitorUtil.updateTable(toUpdate);
            }
		    else if(todo.equals("del")){
		    	// A delete with no table found does nothing.
		    	if(!tableid.equals("")){
	            for(int i=0;i<mocontainer.size();i++){
	            	if(! Constants.sqlManager){
		            	String delqry = "delete from AM_QUERY_EXETIME_MAPPER where ROWID="+Integer.parseInt((String)mocontainer.get(i));
		            	try
		            	{
				    		AMConnectionPool.executeUpdateStmt(delqry);
		            	}catch(Exception ex){
			            	ex.printStackTrace();
		            	}
	            	}
	            	else{
		            	Statement todelete=null;
		    			try
		    			{
		    				todelete=AMConnectionPool.getConnection().createStatement();
		    				todelete.addBatch("delete from AM_QUERY_EXETIME_MAPPER where ROWID="+(String)mocontainer.get(i));
		    				todelete.addBatch("delete from AM_ManagedObject where RESOURCEID="+(String)mocontainer.get(i));
		    				todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid +" where RESID="+(String)mocontainer.get(i));
		    				todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA_"+baseid +" where ROWID="+(String)mocontainer.get(i));
		                    todelete.executeBatch();
		    			}
		    			catch(Exception ex)
		    			{
		    				ex.printStackTrace();
		    			}
		    			finally
		    			{
		    				try
		    				{
		    					todelete.clearBatch();
		    					todelete.close();
		    				}
		    				catch(Exception exli1)
		    				{
		    					exli1.printStackTrace();
		    				}
		    			}
	            	}
	            }
	            ScheduleScriptDataCollection.deleteTable(resourceid,tableid,"QueryMonitor",String.valueOf(baseid),true);
		    	}

            }
			else if("add".equals(todo)) {
				if (dbData.getProperty("Show Query Output").equals("yes")) {					error =insertTableAttributes(qry,dbData.getProperty("Database"),newCon,baseid,resourceid,details,false);
				}
			}
			else {

				if (dbData.getProperty("Show Query Output").equals("yes")) {
					error =insertTableAttributes(qry,dbData.getProperty("Database"),newCon,baseid,resourceid,details,true);
				}
				else if (dbData.getProperty("Show Query Output").equals("no")) {
					ScheduleScriptDataCollection.deleteTable(resourceid,tableid,"QueryMonitor",String.valueOf(baseid),true);
				}
			}

	    PreparedStatement ps=null;
	    try{
	    	if(! error.trim().equals("") ){
				// If tableid is empty, parseInt throws, the outer catch logs it, and no error row
				// is written.
				int rowid = getRowResid(qry.trim(), "Execution Time", resourceid, 5006, Integer.parseInt(tableid));
 	            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_QUERY_EXETIME_MAPPER (QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?)");
	            ps.setString(1, qry.trim());
	            ps.setInt(2, resourceid);
				ps.setInt(3, rowid);
	            ps.setString(4, error);
	            ps.setInt(5, Integer.parseInt(tableid));
			try{
	            ps.executeUpdate();	            }catch(Exception ex1){				ex1.printStackTrace();			}
	        }
        }catch(Exception ex){
	    	ex.printStackTrace();
	    }
        finally
        {
            try
            {
                if(ps!=null)
                {
                    ps.close();
                }
                if(ps1!=null)
                {
                    ps1.close();
                }
            }
            catch(Exception exnw)
            {
                exnw.printStackTrace();
            }
        }
    }
}
