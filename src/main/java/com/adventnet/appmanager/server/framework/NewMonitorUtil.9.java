package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class NewMonitorUtil {

	public static void addAttribute(String name, String att_type, int tableid, String attributeId, String archivalTable, String resourceType, String displayName, boolean isConfMonitor, Properties attIdDetails, ArrayList<Integer> newAttrList){
		
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		try {
			// A fresh id is taken from getAttributeId() even when attributeId is given. An
			// attributeId that does not parse as an int aborts the call before anything is
			// written.
			int temp_attid = getAttributeId();
			if(attributeId != null) {
				try {
					temp_attid = Integer.parseInt(attributeId);
				}
				catch(Exception exc) {
					exc.printStackTrace();
					return;
				}
				
			}
			
			String expression = "";
			int healthid = getHealthforTable(tableid) ;
			
			String residCol = "ROWID";
			String attidCol = "ATTRIBUTEID";
			String valCol = "VALUE";
			String tableName = "AM_CAM_COLUMNAR_DATA";
			int attributeLevel = 2;
			
			// Single quotes are removed from the name and display name before either is stored;
			// for non-type-5/6 conf attributes the name also becomes the value column.
			if(name.trim().contains("'")){name = name.replaceAll("'","");}
			if(displayName != null && displayName.trim().contains("'")){displayName = displayName.replaceAll("'","");}
			
			if(isConfMonitor) {
				// resourceType must hold at least two "_"-separated tokens, e.g. "A_B" gives
				// monType "A" and tname "B". With fewer, nextToken throws, the outer catch takes
				// it, and nothing is inserted.
				StringTokenizer rowType = new StringTokenizer(resourceType,"_");
				String monType = rowType.nextToken();
				String tname = rowType.nextToken();
				
				// Level 1 means the conf type creates no per-row MO. The attribute then hangs off
				// the type's TYPE=2 attribute if one exists, and otherwise keeps the table's
				// health id.
				attributeLevel =  ConfMonitorConfiguration.getInstance().createNewMOForRows(monType, tname) == false? 1: attributeLevel;
				if(attributeLevel == 1) { // if there is no row-wise info, then set health attribute to the whole conf type
					ResultSet rs = null;
					try {
						ps= AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE=? and TYPE=2");
				        ps.setString(1, monType);
				        rs = AMConnectionPool.executeQuery(ps);
				        if(rs.next()) {
				        	healthid = rs.getInt("ATTRIBUTEID");
				        }
					}catch(Exception e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
						
					}		
				}
					
				// Level 1 attributes are stored under the bare monType instead of the full
				// "type_table" resource type.
				resourceType = (attributeLevel == 2) ? resourceType: monType;
				
				// Period 2 marks daily types and 1 all others. The same value picks the data table
				// and is stored as PERIODICITY.
				int period = 1;
				if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType)) {
					period = 2; //if type is daily;
				}
				tableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tname, period);
				residCol = "RESOURCEID";
				// Types 5 and 6 read CONFVALUE from AM_CONFIGURATION_INFO by ATTRIBUTEID. Other
				// types read a column named after the attribute, so the attribute-id column is
				// "-1".
				if(att_type.equals("5") || att_type.equals("6")) {
					valCol = "CONFVALUE";
					tableName = "AM_CONFIGURATION_INFO"; // fetch all the details from CONFIGURATION_INFO
				}else {
					attidCol = "-1";
					valCol =name;
				}
				
				// This is only prepared here; it runs after the other inserts.
				ps3 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (?,?,?)");
				ps3.setInt(1, temp_attid);
				ps3.setString(2, ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tname));
				ps3.setInt(3, period);
		        
			}
				
			int enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? 1: 0;
			
			ps= AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values(?,?,?,?,?,?)");
	        ps.setInt(1, temp_attid);
	        ps.setString(2,  resourceType);
	        ps.setString(3, name);
	        ps.setInt(4, Integer.parseInt(att_type));
	        ps.setString(5, displayName);
	        // attIdDetails must not be null, since UNITS is read from it here.
	        ps.setString(6, attIdDetails.getProperty("UNITS"));
		          
	        
	        String temp_archivalTable = archivalTable;
	        
	        // Size above 1 means the archival keys are present as well as UNITS. The
	        // ATTIDVSARCHIVALTABLE map needs an entry for this id, because a missing entry makes
	        // trim() throw.
	        if(attIdDetails!=null && attIdDetails.size()>1){
        		Properties attIdVsArchivalTableName = (Properties)attIdDetails.get("ATTIDVSARCHIVALTABLE");
        		ArrayList archivalTablesList = (ArrayList)attIdDetails.get("ARCHIVALTABLES");
        		int archivalTableCount = ((Integer)attIdDetails.get("COUNT")).intValue();
            	int cleanUpId = ((Integer)attIdDetails.get("CLEANUPID")).intValue();
            	String type = (String)attIdDetails.get("TYPE");
            	if(attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty(""+temp_attid).trim().equals("") && !archivalTable.equals(attIdVsArchivalTableName.getProperty(""+temp_attid))){
            		temp_archivalTable = attIdVsArchivalTableName.getProperty(""+temp_attid);
        			if(!archivalTablesList.contains(temp_archivalTable)){	
        				// The count is used and then incremented, e.g. TYPE "X" with COUNT 3
        				// registers "X#3" and stores COUNT 4. Writing both values back lets the
        				// next call on the same Properties continue the sequence.
        				cleanUpId = getArchivalTableEntries(type+"#"+archivalTableCount++,temp_archivalTable,null,cleanUpId,true);
        				archivalTablesList.add(temp_archivalTable);
        				attIdDetails.put("CLEANUPID", new Integer(cleanUpId));
        				attIdDetails.put("COUNT", new Integer(archivalTableCount));
        			}	
            	}
        	}
	        
	        ps1= AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION"+
	        		",ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (?,?,?,?,?,'COLLECTIONTIME',?,'',?,?,'',?)");
			ps1.setInt(1, temp_attid);
			ps1.setString(2, tableName);
			ps1.setString(3, residCol);
			ps1.setString(4, attidCol);
			ps1.setString(5, valCol);
			ps1.setInt(6, attributeLevel);
			ps1.setString(7, temp_archivalTable);
			ps1.setString(8, name);
			ps1.setInt(9, enableThreshold);
	        
	        ps2 = AMConnectionPool.getPreparedStatement("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE)" +
					" values(?,?,?,?,?,0,?,0)");
			ps2.setInt(1, temp_attid);
			ps2.setString(2, name);
			ps2.setString(3,displayName);
	        ps2.setInt(4, Integer.parseInt(att_type));
	        ps2.setInt(5, tableid);
	        ps2.setString(6, expression);
			
			// Order of writes: dependency, AM_ATTRIBUTES, AM_ATTRIBUTES_EXT, AM_CAM_DC_ATTRIBUTES,
			// then archival for conf monitors.
			AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")");
			AMConnectionPool.executeUpdateStmt(ps);
			AMConnectionPool.executeUpdateStmt(ps1);
			AMConnectionPool.executeUpdateStmt(ps2);
			if(ps3 != null && isConfMonitor) {
				AMConnectionPool.executeUpdateStmt(ps3);
			}
			// The id is reported only when every insert call was reached without an exception.
			if(newAttrList!= null) {
				newAttrList.add(temp_attid);
			}
		}catch(Exception exc){
			// Failures are only printed; the caller gets no signal.
			exc.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
			AMConnectionPool.closePreparedStatement(ps3);
		}	 
	}
	    
	/**
	 * Splits on newlines, trims, and drops blank lines, e.g. "a\n \n b" gives [a, b]. Null gives
	 * an empty list.
	 */
	public static ArrayList getAttributes(String attribute){
	    	ArrayList al = new ArrayList();
	    	if(attribute != null){
	    		StringTokenizer newliner = new StringTokenizer(attribute, "\n");
	    		while(newliner.hasMoreTokens()){
	    			String att = newliner.nextToken();
	    			if(att != null && !att.trim().equals("")){
	    				al.add(att.trim());
	    			}
	    		}
	    	}
	    	return al;
	    }
	    
	 /**
	  * tname, stratts, numatts and uncol must be non-null.
	  */
	 public static void updateTable(Properties props){
		 HashMap targetmap = new HashMap(props);
		 String tname = props.getProperty("tname").trim();
		    
		 String stratts = props.getProperty("stratts");
		 String numatts = props.getProperty("numatts");
		 String coldelimiter = props.getProperty("coldelimiter");
		 String pr_col = props.getProperty("uncol");
		    
		 String tableid = props.getProperty("tableid");
		 String tnum_id = props.getProperty("tnum_id");
		 String tstr_id = props.getProperty("tstr_id");
		 String t_num_arc_list = props.getProperty("tarch");
		 String archivalTable = props.getProperty("archivalTable");
		 String  monitorname = props.getProperty("monitorname");
		 ArrayList stringattributes_table = new ArrayList();
		 ArrayList numericattributes_table = new ArrayList();
		 ArrayList primaryattributes_table = new ArrayList();
		 ArrayList tstr_id_list = new ArrayList();
		 ArrayList tnum_id_list = new ArrayList();
		 ArrayList t_num_arcid_list = new ArrayList(); 
		
		 if(!stratts.equals("")){
			 stringattributes_table = getAttributes(stratts);
		 }
		 targetmap.put("stratts", stringattributes_table);
		 if(!numatts.equals("")){
			 numericattributes_table = getAttributes(numatts);
		 }
		 targetmap.put("numatts", numericattributes_table);
		 if(!pr_col.equals("")){
			 primaryattributes_table = getAttributes(pr_col);
		 }
		 targetmap.put("uncol", primaryattributes_table);
		 // The lists go under "tnumid" and "tarc_id", not the input keys "tnum_id" and "tarch",
		 // which keep their raw strings in the map.
		 if(tnum_id!=null && !tnum_id.equals("")){
			 tnum_id_list = getAttributes(tnum_id);
		 }
		 targetmap.put("tnumid", tnum_id_list);
		 if(tstr_id!=null && !tstr_id.equals("")){
			 tstr_id_list = getAttributes(tstr_id);
		 }
		 targetmap.put("tstr_id", tstr_id_list);
		            
		 if(t_num_arc_list!=null && !t_num_arc_list.equals("")){
			 t_num_arcid_list = getAttributes(t_num_arc_list);
		 }
		 targetmap.put("tarc_id", t_num_arcid_list);
		 updateTable(targetmap);
	}
}
