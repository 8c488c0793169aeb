package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.applog.datacollection.ApplogQueryUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMScriptDataCollector implements AMMonitorInf {

    protected long collectiontime = -1;
    protected AMThresholdApplier thresholdobj = null;
    private ArrayList<String> errorTableNames = new ArrayList<String>();
    protected String message = "";
    protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
    protected String tabular_string = "AM_CAM_COLUMNAR_DATA";
    protected String amcreated = "NO";
    protected String custom_error_message = "am.datacollection.success"; 
    public HashMap dataMap=null;
    public ArrayList tabularrawattlist=null;

    private String healthseverity = "none";
    String outputforcommandtogenurl = "";
    
    /**
     * Parses one table of the script output and stores its rows.
     */
    private void parseTable(StringTokenizer newliner, ArrayList monitoredattributes, String tablename, int scriptid, HashMap atnameid, int healthid, int tableid, String availabilityid, String coldelimiter, Properties tableerror,Properties oldmos,String monType,int baseid, boolean hackForDataStoreDisk, Hashtable<String, ArrayList<String>> newDSvsDiskMap){
        String row_up = "1";
        String row_msg = "";
        String line = null;
        ArrayList<HashMap<String, String>> thresAttrsList = new ArrayList<HashMap<String, String>>();
        try{
            // "t" stands for a tab and "s", null or blank for a single space. Any other value is
            // used as given, and each of its characters acts as a separator for StringTokenizer.
            if(coldelimiter != null && !coldelimiter.trim().equals("") && !coldelimiter.equals("s")){
                  if(coldelimiter != null && coldelimiter.equals("t") ) coldelimiter = "\t";
            }
            else coldelimiter = " ";
            Hashtable column_count_mapper = new Hashtable();//map containing the position of the column as key and the column name as value.
    		Hashtable currentRawValues = new Hashtable();
            int counter = 0;
            int colCount = 0;
            int rowValCount = 0;
            String primary = (String)monitoredattributes.get(0);
            ArrayList string_headers = (ArrayList)monitoredattributes.get(1);
            ArrayList numeric_headers = (ArrayList)monitoredattributes.get(2);
            ArrayList string_container = new ArrayList();
            ArrayList numeric_container = new ArrayList();
            ArrayList primary_container = new ArrayList();
            ArrayList primary_counter_container = new ArrayList();
            int avail_counter = 0;
            int msg_counter = 0;
            boolean isHealthStatus = false;
            int healthStatus_counter = 0;
            int healthStatusID = 0;
            int healthStatus_value = 5;

            line = newliner.nextToken(); //header line of the table
            // An end marker right after the header means the table is empty. It is marked
            // COMPLETED and nothing is stored.
            if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1){
                tableerror.setProperty(tablename,"COMPLETED");
                return;
            }

            try {
                // For VMware ESX/ESXi this path reads the table only for datastore-to-disk
                // relations and stores no rows. If it throws, parsing falls through to the normal
                // path.
                if (hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")) {
                    findNewDataStoreVsDiskRelation(line, tablename, newliner, tableerror, newDSvsDiskMap);
                    return;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // The primary attribute may name several key columns, separated by "#".
            StringTokenizer primary_parser = new StringTokenizer(primary, "#");
            while(primary_parser.hasMoreTokens()){
                String token = primary_parser.nextToken();
                primary_container.add(token);
            }

            StringTokenizer st_header = new StringTokenizer(line, coldelimiter);

			while(st_header.hasMoreTokens()){
		        counter = counter + 1;
                String column_name = st_header.nextToken().trim(); // trim() added to remove the tab chars in column name

                // For a QueryMonitor, a pipe in a column name arrives encoded and is restored
                // before the names are matched.
                if (monType.equals("QueryMonitor")) {
                    column_name = column_name.replace("$!##pIpESymbol##$", "|");
                }

                // The availability and message columns are kept out of column_count_mapper, so
                // they never reach the string or numeric stores.
                if(column_name.equals("custom_row_availability")){
                	avail_counter = counter;
                }
                else if(column_name.equals("custom_row_message")){
                    msg_counter = counter;
                }
                else{
                    if(checkWhetherColumnNameExists(primary_container, column_name)){
                        primary_counter_container.add(new Integer(counter));
                    }
                    // A column listed as both a string and a numeric header is treated as a
                    // string.
                    if(checkWhetherColumnNameExists(string_headers, column_name)){
                        string_container.add(new Integer(counter));
                    }
                    else if(checkWhetherColumnNameExists(numeric_headers, column_name)){
                        numeric_container.add(new Integer(counter));
                    }
                    column_count_mapper.put(new Integer(counter), column_name);
                }

                if ("VMWare ESX/ESXi".equals(monType) && column_name.equals("Status")) {
                    isHealthStatus = true;
                    healthStatus_counter = counter;
                }
			}
			colCount = counter;
            // QueryMonitor and ApplogQueryMonitor write to per-monitor tables. These are suffixed
            // with baseid for the summary-type tables and with scriptid for the others. The table
            // names are kept in fields, so later tables of the same run reuse the last choice.
            if ( monType != null && monType.equals("QueryMonitor") && tablename != null && tablename.equals("Execution Time") )
            {
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
            }
            else if ( monType != null && monType.equals("QueryMonitor") )
            {
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_"+scriptid;
            }
            else if ( monType != null && monType.equals("ApplogQueryMonitor") && tablename != null && (tablename.equals("Query Summary") || tablename.equals("Scalar Query Results") ))
            {
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
            }
            else if (monType != null && monType.equals("ApplogQueryMonitor"))
            {
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_"+scriptid;

                ApplogQueryUtil.tryCreateGroupByTableMapperEntry(scriptid, tablename, monType);
            }
			PreparedStatement ps = AMConnectionPool.getPreparedStatement("insert into "+tabular_string+" values (?,?,?,?)");
			PreparedStatement ps1 = AMConnectionPool.getPreparedStatement("insert into "+tabular_numeric+" values (?,?,?,?,?)");
            PreparedStatement ps2  = AMConnectionPool.getPreparedStatement("insert into "+tabular_string+" values(?,?,?,?)"); // to update the result for row availability...
			while(newliner.hasMoreTokens()){
                try{
                    line = newliner.nextToken();
                    // The end marker must name this table. A marker for another table is parsed as
                    // a data row.
                    if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1){
                         tableerror.setProperty(tablename,"COMPLETED");
                         break;
                     }
                    if ( monType.equals("QueryMonitor") && tablename.equals("Execution Time") )
                    {
                        // In the Execution Time table of a QueryMonitor, each "||" is swapped for
                        // a placeholder before the row is split. Otherwise a delimiter inside a
                        // value would break it into extra columns. The placeholder is turned back
                        // into "||" per value when the row is stored.
                        line = StrUtil.findReplace(line,"||","174174");
                    }
                    StringTokenizer st_values = new StringTokenizer(line, coldelimiter);
			        int primary_counter = 0;
                    counter = 0;
                    StringBuffer mocontainer = new StringBuffer();
			        while(st_values.hasMoreTokens()){
                        counter = counter + 1;
                        String column_value = st_values.nextToken().trim(); // trim() added to remove the tab chars in column value
                        if(primary_counter_container.contains(counter)){
                            mocontainer.append(column_value);
                            mocontainer.append("_");
                            if(checkWhetherColumnNameExists(primary_container, column_value))
                                primary_counter++;
                        }
                    }
                    rowValCount = counter;

                    // mocontainer holds the primary-key column values joined with "_". For
                    // example, the values "vm1" and "disk0" become "vm1_disk0_" and then
                    // "vm1_disk0" once the trailing "_" is trimmed. A row with no primary columns
                    // is skipped.
                    if(mocontainer!=null && !mocontainer.equals("")) {
                        if((mocontainer.indexOf("_")!=-1) && (mocontainer.charAt(mocontainer.length() - 1) == '_') ){
                            String mocontainer_temp =  mocontainer.substring(0,mocontainer.length() - 1);
                            mocontainer = new StringBuffer(mocontainer_temp);
                        }
                        if (mocontainer.length() == 0) {
                            continue;
                        }
                        counter = 0;
                        // Both passes over a row count columns from 1, so the same position lines
                        // up with the header positions stored in column_count_mapper,
                        // string_container and numeric_container.
                        String mocontainer_string = mocontainer.toString().substring(0, mocontainer.toString().length()-1);
                        Collection attributeValues = atnameid.values();


                        // A result of -2 means the row is skipped and nothing is stored or
                        // threshold-checked for it. Any other value is used as the row resource id
                        // in every insert and threshold call below.
                        Long row_resid = getRowResid(mocontainer.toString(), tablename, scriptid, attributeValues, healthid, tableid, oldmos, monType);
                        if(row_resid.longValue()==-2){
                            continue ;
                        }
                        mocontainer_string = tablename + "_"+mocontainer_string+"_"+scriptid ;

                        st_values = new StringTokenizer(line, coldelimiter);
                        row_up = "1";
                        row_msg = "";
                        while(st_values.hasMoreTokens()){
                            String column_value = st_values.nextToken().trim(); // trim() added to remove the tab chars in column value
                            if ( monType.equals("QueryMonitor") && tablename.equals("Execution Time") )
                            {
                                column_value = StrUtil.findReplace(column_value,"174174","||");
                            }
                            boolean isPresent = false;
                            boolean isString = false;
                            double value = 0.0;
                            counter = counter + 1;
                            String column_name = (String)column_count_mapper.get(new Integer(counter));
                            column_name = getColumnName(atnameid,column_name);
                            if(counter == avail_counter){
                            	try{
                            		if(!availabilityid.equals("-1") && column_value != null){
                            			// The availability value is stored only when it is exactly
                            			// "1" or "0" and the row has as many columns as the
                            			// header. Otherwise row_up stays "1", and the row is still
                            			// reported as up to the availability threshold further
                            			// down.
                            			if((column_value.equals("1") || column_value.equals("0")) && colCount == rowValCount){
					                        ps2.setInt(1,Integer.valueOf(availabilityid));
					                        ps2.setLong(2, row_resid);
					                        ps2.setLong(3, collectiontime);
					                        ps2.setString(4,column_value);
					                        ps2.executeUpdate();
					                        row_up = column_value;
                            			}
					                } 
                            	}
					            catch(Exception exc){
					                exc.printStackTrace();
					            }
                            }
                            else if(counter == msg_counter){
                            	row_msg = column_value;
                            }
                            else{
                                // values marked as no data are skipped
                                boolean noData = false;
                            	// "N.D", an empty cell and "-" all mean no data. Such cells are
                            	// neither stored nor checked against a threshold.
                            	if(column_value != null && ("N.D".equalsIgnoreCase(column_value.trim()) || "".equals(column_value.trim()) || "-".equals(column_value.trim()))){
                            		noData = true;
                            	}
                            	if(!noData){
		                            if(string_container.contains(new Integer(counter))){

		                                isPresent = true;
		                                isString = true;
		                            }
		                            else if(numeric_container.contains(new Integer(counter))){
		                            	double diff_value = 0.0;
                                                try{
                                                        
		                                            // NumberFormat uses the default locale, so grouping
		                                            // and decimal separators follow the server locale. A
		                                            // value it cannot parse leaves isPresent false, and
		                                            // the cell is dropped.
		                                            NumberFormat nf = NumberFormat.getInstance();
	                                                Number n1 = nf.parse(column_value);
	                                                value = n1.doubleValue();
	                                                column_value = String.valueOf(value);
	                                                isPresent = true;
                                                }
                                                catch(ParseException  pe){
                                                       AMLog.debug(pe.getMessage());
                                                }
                                        catch(NumberFormatException nfe){
                                                  AMLog.debug(nfe.getMessage());
                                                }
		                            }
		                            // Values are stored only when colCount == rowValCount. A short
		                            // or long row cannot be mapped to its header by position, so
		                            // all of its cells are dropped.
		                            if(isPresent&&isString&& colCount == rowValCount){
                                        if ( monType.equals("QueryMonitor") || monType.equals("ApplogQueryMonitor") )
                                        {
                                            column_value = column_value.replace("$!##pIpESymbol##$", "|");
                                        }
                                        int attributeid = Integer.parseInt((String)atnameid.get(column_name));
		                                ps.setInt(1, attributeid);
				                        ps.setLong(2, row_resid);
				                        ps.setLong(3, collectiontime);
				                        ps.setString(4,column_value);
				                        ps.addBatch();
                                        
				                        String message = "";
				                        // For attribute 6050, a value containing the localized
				                        // "Success" gives severity 5, and any other value gives 1.
				                        // This is applied straight away instead of through the
				                        // threshold list.
				                        if(attributeid == 6050){//update the health severity to down when the value is not Success
				                            int statusSeverity = column_value.indexOf(FormatUtil.getString("Success")) != -1?5:1;
				                            thresholdobj.applyThreshold(row_resid.longValue(), attributeid, statusSeverity, collectiontime, column_value);
				                        }
				                        else{
					                         if(Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid))){
                                                thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),column_value,"3",message));
					                         }
				                        }
				                       
		                            }
		                            else if(isPresent&& colCount == rowValCount) {
		                            	int attributeid = Integer.parseInt((String)atnameid.get(column_name));
		                            	double val = 0.0;
		                            	// Attributes listed in dataMap are turned into a processed
		                            	// value from the current raw values, keyed by
		                            	// "<attributeId>_<rowResid>". Other attributes are stored
		                            	// as parsed.
		                            	if((dataMap !=null) && (dataMap.containsKey(atnameid.get(column_name)))){
                            	    		HashMap attrdatamap = (HashMap)dataMap.get((atnameid.get(column_name)));
                            		   		if(column_value != null){    
                            		   		 	currentRawValues.put(atnameid.get(column_name)+"_"+row_resid,column_value);                                         
                            		   		}
                            				   val = getProcessedValue(attrdatamap,currentRawValues,baseid,row_resid,false);
		                            	}
		                            	else{
		                               		val = Double.parseDouble(column_value);
		                            	}
		                            	// The processed value is put back into currentRawValues so
		                            	// that later columns of the same row can use it as input.
		                            	if((tabularrawattlist != null) && tabularrawattlist.contains(atnameid.get(column_name))){
                           			    StringBuffer key = new StringBuffer();
                                		key.append(atnameid.get(column_name));
				                		key.append("_");
				                		key.append(row_resid);
                                		currentRawValues.put(key.toString(),val);
                                	}
                                	boolean proceed = true;
                                    // For monitors created by the product, a processed value of -1
                                    // means no value, and storing is skipped. The exceptions are
                                    // attribute 5004 and the non-Execution-Time tables of a
                                    // QueryMonitor, which are stored regardless.
                                    if(!amcreated.equalsIgnoreCase("NO")){
                                    	if(val == -1){
                                        	proceed = false;
                                    	}
                                }
                                    
		                            	if(proceed || attributeid == 5004 || (monType != null && monType.equals("QueryMonitor" ) && tablename != null && !tablename.equals("Execution Time") ) )
		                            	{	                                         
											PreparedStatement statement = null;
											PreparedStatement pstmt = null;			                                                 																		
											ResultSet rs = null;
											try
	                            			{
												int int_value = (int)value;
		                                          		// for 6051 or 5004 in critical or warning state, store the value and build a report of the query output
			                                        	if((attributeid == 6051 || attributeid == 5004) && DBUtil.getServerConfigValueasBoolean("am.querymonitor.emailattachment.enable")
                                                    		&& Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid)) && checkSeverityIsCriticalOrWarning(row_resid, attributeid, value) )
                                               		{
															try
															{
				                                                      	pstmt = AMConnectionPool.getConnection().prepareStatement("insert into "+tabular_numeric+" values (?,?,?,?,?)");
																		pstmt.setLong(1, row_resid);
																		pstmt.setInt(2, attributeid);
																		pstmt.setDouble(3, val);
																		pstmt.setDouble(4, val);
																		pstmt.setLong(5, collectiontime);
																		AMConnectionPool.executeUpdateStmt(pstmt);
		                                                            String tname=null;


																		statement = AMConnectionPool.getPreparedStatement("SELECT TABLENAME FROM AM_QUERY_EXETIME_MAPPER  as exe INNER JOIN AM_SCRIPT_TABLES as st ON exe.TABLEID = st.TABLEID WHERE ROWID = ?");
																		statement.setLong(1, row_resid);	  																										
		                                                            rs = AMConnectionPool.executeQuery(statement);
		                                                            if(rs.next())
		                                                            {
	                                                    		        tname = rs.getString("TABLENAME"); 	                                                                	
																	}
	                                                            	genReportDataforQueryMonitor(tname,coldelimiter,attributeid, val,row_resid, scriptid);
															}
															catch(Exception e)
															{
																e.printStackTrace();
															}
															finally
															{
																AMConnectionPool.closePreparedStatement(pstmt);
																AMConnectionPool.closeResultSetandPrepStmt(rs,statement);
															}
                                                			}
	                                                    	else
	                                                    	{
																ps1.setLong(1, row_resid);
				                                        		ps1.setInt(2, attributeid);
				                                        		ps1.setDouble(3, val);
				                                        		ps1.setDouble(4, val);
				                                        		ps1.setLong(5, collectiontime);
				                                        		ps1.addBatch();
			                                                   
				                                        		if(Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid))){
			                                                    	String[] attributeDetails = DBUtil.getAttributeDetails(attributeid);
			                                                    	// If the attribute has no details, the type falls
			                                                    	// back to 0, and the threshold is checked against
			                                                    	// the integer-truncated value. For example, 12.7 is
			                                                    	// checked as 12.
			                                                    	int attributeType = attributeDetails != null ? Integer.parseInt(attributeDetails[0]) : 0 ;
			                                                    	 if(attributeType == 0){
			                                                    		 thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid), String.valueOf(int_value), "0"));
			                                                    	 }else{
			                                                             thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),String.valueOf(val),"3",this.message));
			                                                    	 }
				                                        		}
	                                                    	}
			                                        // On VMware ESX/ESXi, the Status column supplies the
			                                        // row health. Its truncated value becomes the event
			                                        // severity after the row is processed.
			                                        // healthStatus_value starts at 5 when the row has no
			                                        // Status value.
			                                        if(isHealthStatus && counter == healthStatus_counter){
			                                        	healthStatusID = attributeid;
			                                        	healthStatus_value =int_value;
			                                        }
	                            	
                            			}
                                        catch(Exception exc){
                                            exc.printStackTrace();
                                        }
                                        finally
                                        {
                                            AMConnectionPool.closeResultSetandPrepStmt(rs,statement);											
                                        }
		                            }
                            	}
                            }
                        }
                        }
                        try{
	                    	// The availability threshold is applied once per row after all cells,
	                    	// using the row_up and row_msg gathered from that row.
	                    	if(!availabilityid.equals("-1")){
	                        	thresholdobj.applyThreshold(row_resid.longValue(), Integer.parseInt(availabilityid), Integer.parseInt(row_up), collectiontime, row_msg);
	                        }
	                    	if(isHealthStatus) {
	                    		String[] attributeDetails = DBUtil.getAttributeDetails(healthStatusID);
                                int constant = Integer.parseInt(attributeDetails[0]);
	                    		String[] prevStatusDetails = getPreviousSeverityAndMessage(row_resid, healthStatusID);
                                int previousSeverity = 0;
                                if (!prevStatusDetails[0].equals("-1")) {
                                    previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                                }
                                
	                    		Properties eventProp = new Properties();
	                    		Event event = new Event();
	         				
	                            eventProp.put("node", "");
		                	    eventProp.put("source", ""+row_resid);
		                	    eventProp.put("category", ""+healthStatusID);
		                	    eventProp.put("groupName", "AppManager_Component");
		                	    eventProp.put("entity",row_resid+"_"+healthStatusID);
		                	    eventProp.put("time",String.valueOf(collectiontime));
		                	    eventProp.put("severity",String.valueOf(healthStatus_value));
		                	    eventProp.put("text", row_msg);
		        			    event.setProperties(eventProp);

		        			    // An event is raised only when the severity changes from the last
		        			    // stored one. A previous value of "-1" counts as 0, so the first
		        			    // status always raises an event unless it is 0.
		        			    if (previousSeverity != healthStatus_value) {
		        			        FaultUtil.addEvent(event,constant,"VMWare ESX/ESXi_"+tablename+"_ROW");
		        			    }
		                    }
	                    }catch(Exception exc){
	                	    exc.printStackTrace();
	                    }
                    }
                }
                catch(Exception exc){
                    exc.printStackTrace();
                }
            }
            // A table that produced no data rows is recorded as an error table only when a health
            // severity is set.
            if ( rowValCount < 1 && !"none".equals(healthseverity) ) {
                errorTableNames.add(tablename);
            }
            // String values and numeric values are flushed as separate batches. A failure in one
            // still lets the other run. A BatchUpdateException is reported as a duplicate-row
            // message, and any other SQLException as a table error. Only the last failure's
            // message is kept.
            try{
                ps.executeBatch();
            }
            catch(SQLException ex){
                if(ex instanceof BatchUpdateException){
                   custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text",new String [] {tablename});
                }
                else{
                   custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text",new String [] {tablename});
			    }
            }
            catch(Exception exc){
                exc.printStackTrace();
            }
            try{
                ps1.executeBatch();
            }
            catch(Exception exc){
                if(exc instanceof BatchUpdateException){
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text",new String [] {tablename});
                }
                else{
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text",new String [] {tablename});
                }
               exc.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closePreparedStatement(ps);
                AMConnectionPool.closePreparedStatement(ps1);
                AMConnectionPool.closePreparedStatement(ps2);
            }
            // Thresholds gathered for all rows are applied together, after both batches have been
            // executed.
            thresholdobj.applyThresholdForMultipleAttrs(thresAttrsList, collectiontime);
        }
        catch(Exception exc){
		    exc.printStackTrace();
        }
    }

    /**
     * Rebuilds the named table from the last script output as a report, capped at the lower of the
     * two row-count settings. It then applies the threshold, with the report link or stored key as
     * the message.
     */
    protected void genReportDataforQueryMonitor(String tablename,String coldelimiter,int attributeid,double value, Long row_resid, int resourceid)
    {
        StringBuffer pdfReportmessage = new StringBuffer();
        String line=null;
        boolean addRows = false;
        String resourceName ="";
        String filename="";
        String tname = "";
        String qmcriticalmessage = "";
        int counter = 0;
        // Both server settings must be set to integers. A missing or non-numeric value throws
        // before any row is read.
        int maxcount = Math.min(Integer.parseInt(DBUtil.getServerConfigValue("am.querymonitor.rowcount")),Integer.parseInt(DBUtil.getServerConfigValue("am.querymonitor.emailattachment.maxrowcount")));
        StringTokenizer newliner = new StringTokenizer(outputforcommandtogenurl,"\n");
        while(newliner.hasMoreTokens() && counter < maxcount){
           line = newliner.nextToken();
           if(line.indexOf("<--table")!=-1 && line.indexOf("starts-->")!=-1)
           {
                 tname = getTablename(line);
                 // Tables other than the requested one, and the Execution Time table, are passed
                 // over. Their rows are not added because addRows stays false.
                 if(!(tablename.equals(tname)) || ("Execution Time".equalsIgnoreCase(tname)))
                 {
                    continue;
                 }
                 // The line after the start marker is the header and becomes the column-name row
                 // of the report.
                 line = newliner.nextToken();
                 addOutputToHtmlReport(line, coldelimiter,  pdfReportmessage,"columnname");
                 addRows = true;
           }
           else if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && addRows){
                break;
           }
           else if(addRows){
                addOutputToHtmlReport(line, coldelimiter,  pdfReportmessage,"rowvalues");
                counter++;
           }
        }

        // The file name tells the two report kinds apart. Attribute 6051 gives "RowCount", and
        // anything else gives "ExecutionTime".
        filename = tname+"_"+( (attributeid == 6051)?"RowCount":"ExecutionTime");
        if(DebugStorageFramework.isDbStorageEnabled())
        {
           qmcriticalmessage = DebugStorageFramework.store(pdfReportmessage,String.valueOf(resourceid), filename);
        }
        else
        {
           qmcriticalmessage = GenURLForHTML.genURLForDBMonitors(pdfReportmessage, String.valueOf(resourceid), "QueryMonitor", filename);
        }
        thresholdobj.applyThreshold(row_resid.longValue(),attributeid, value, collectiontime,qmcriticalmessage);
    }

}
