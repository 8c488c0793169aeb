package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

// Static helpers that work out which resource types, health ids and resource ids to insert or
// delete for an event log rule, and that create, remove and map the related attributes and
// RCA mapper rows.
public class EventLogUtil {

	/**
	 * Returns two comma lists for the rule. Slot 0 holds the attribute ids of mapped resource
	 * types whose health id is no longer selected, and slot 1 holds newly selected health ids. For
	 * example, if types with health ids 10 and 20 are mapped and 20 and 30 are selected, slot 0 is
	 * the attribute of type 10 and slot 1 is "30". Any exception returns the array with unset
	 * slots as null.
	 */
	public static String[] getResourcetypetodeleteandinsert(
			boolean reset, HashMap<String,String> logprops,String[] assignedmontypes) {
		ResultSet rs = null;
		String[] toretrnids = new String[2];
		try {
			String ruleid=logprops.get("ruleid");
			HashMap<String,String> selectedhids=new HashMap<String,String>();
			String todeletehealthids="";
			String toinserthealthids="";
			String[] echvalue = null;
			StringBuilder healthids = new StringBuilder();
			String idsselected="-11"; 
			HashMap<String,String> attributeineventlog=new HashMap<String,String>();
			if (!reset) {
				String[][]  WINHealth = new String[assignedmontypes.length][2];
				for (int jj = 0; jj < assignedmontypes.length; jj++) {
					// Each entry must be "type#healthid". An entry without '#' throws at
					// echvalue[1] and takes the exception path.
					echvalue = assignedmontypes[jj].split("#");
					WINHealth[jj][0] = echvalue[0];
					WINHealth[jj][1] = echvalue[1];
					healthids.append(echvalue[1] + ",");
					selectedhids.put(echvalue[1], echvalue[1]);
				}
				idsselected=healthids.toString();
				// Drops the trailing comma. An empty assignedmontypes makes the end index -1, so
				// it throws and returns both slots null.
				idsselected=idsselected.substring(0,idsselected.length()-1);
			}
			String qryforrestype="select RESOURCETYPE,att.ATTRIBUTEID from AM_ATTRIBUTES att inner join AM_EVENTLOGATTRIBUTEMAPPING am on att.ATTRIBUTEID=am.ATTRIBUTEID where am.RULEID="+Long.parseLong(ruleid);
			rs=AMConnectionPool.executeQueryStmt(qryforrestype);
			StringBuilder sb=new StringBuilder();
			while(rs.next()){
				sb.append(rs.getString(1)+",");
				attributeineventlog.put(rs.getString(1),rs.getString(2));
			}
			if(rs != null ){
				rs.close();
			}
			
			String restypes=sb.toString();
			if(restypes!= null && restypes.trim().length()  > 0){
				restypes=restypes.substring(0, restypes.length()-1);
			}
			String[] restypearray=restypes.split(",");
			HashMap<String,String> prehealthids=new HashMap<String,String>();
			for(String eachtype:restypearray){
				prehealthids.put(AMAttributesCache.getHealthId(eachtype), eachtype);
			}
			sb=new StringBuilder();
			// The "-1" seed keeps the unchanged list non-empty. Removing it from selectedhids
			// below is harmless.
			sb.append("-1");
			Set<String> keyset=selectedhids.keySet();
			Iterator<String> it=keyset.iterator();
			while(it.hasNext()){
				String key=it.next();
				if(prehealthids.containsKey(key)){
					prehealthids.remove(key);
					sb.append(","+key);
				}
			}
			String unchangedhealthids=sb.toString();
			String[] unchangedarr=unchangedhealthids.split(",");
			// After this, selectedhids holds only new health ids, and prehealthids (from the loop
			// above) holds only dropped ones.
			for(String eachval:unchangedarr){
				selectedhids.remove(eachval);
			}
			if(prehealthids.size()>0){
			sb=new StringBuilder();
			keyset=prehealthids.keySet();
			it=keyset.iterator();
			while(it.hasNext()){
				String key=it.next();
				String val=prehealthids.get(key);
				// Maps the dropped health id back through its resource type to the attribute id
				// created for this rule.
				String attributeid=attributeineventlog.get(val);
				sb.append(attributeid+",");
			}
			todeletehealthids=sb.toString();
			if(todeletehealthids != null && todeletehealthids.length()>0){
				todeletehealthids=todeletehealthids.substring(0, todeletehealthids.length()-1);
			}
			}
			if(selectedhids.size()>0){
			sb=new StringBuilder();
			keyset=selectedhids.keySet();
			it=keyset.iterator();
			while(it.hasNext()){
				String key=it.next();
				sb.append(key+",");
			}
			toinserthealthids=sb.toString();
			if(toinserthealthids != null && toinserthealthids.length()>0){
				toinserthealthids=toinserthealthids.substring(0, toinserthealthids.length()-1);
			}
			}
			toretrnids[0]=todeletehealthids;
			toretrnids[1]=toinserthealthids;
		} catch (Exception e) {
			return toretrnids;
		} finally {
			if(rs!= null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toretrnids;
	}

	/**
	 * Maps each resource type key to its cached health id. A non-numeric health id stops the loop
	 * and returns only the types mapped so far.
	 */
	public static HashMap<String, Long> getHealthidfortype(HashMap residintype) {
		HashMap<String, Long> mappingdetails=new HashMap<String, Long>();
		try {
			
			Set keys = residintype.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";
			while(it.hasNext()){
				key = (String)it.next();
				mappingdetails.put(key, Long.parseLong(AMAttributesCache.getHealthId(key)));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mappingdetails;
	}

	public static void insertinResourceIdMapper(String[] serverlistarr, HashMap<String,String> logprops) {
		ResultSet rs = null;
		try {
			if(serverlistarr != null && serverlistarr.length > 0){
			String insertqry="insert into AM_EVENTLOGRESOURCEIDMAPPER (RULEID,RESOURCEID) values(?,?) ";
			PreparedStatement ps3 = AMConnectionPool.getConnection().prepareStatement(insertqry);
			for(String resid:serverlistarr){
				ps3.setInt(1, Integer.parseInt(logprops.get("ruleid")));
				// An empty id is stored as -1 rather than failing Integer.parseInt.
				if("".equals(resid)){
					resid="-1";
				}
				ps3.setInt(2, Integer.parseInt(resid));
				ps3.addBatch();
			}
			
			{
				SQLException e=null;
				try {  // executing batch insert
					if (ps3 != null) {
						ps3.executeBatch();
						ps3.clearBatch();
						ps3.close();
					}
				}		catch (SQLException exception) {
					AMLog.debug(exception);
					e=exception;
					// Batch failures chain one exception per failed row, so the whole chain is
					// logged.
					while (e.getNextException()!=null)  {
					   AMLog.debug(e.getNextException());
					   e=e.getNextException();
					}   
					AMLog.debug("error message"+exception.getMessage());
				}catch (Exception exc) {
					exc.printStackTrace();
				} 
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
	/**
	 * Creates one 'EventLogRuleMatched' attribute per resource type and links it to the rule.
	 * Returns health id (as a string) to new attribute id. New ids run up from the current
	 * maximum; with a maximum of 5000 and two types, they are 5001 and 5002.
	 */
	public static HashMap<String, Long> createandMapAttributes(HashMap<String, Long> mappingdetails,HashMap<String,String> logprops) {
		PreparedStatement psQuery=null;
		HashMap<String, Long> winattrmapping=new HashMap<String, Long>();
		try {
			Set keys = mappingdetails.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";
			int tempattributeid = DBUtil.getMaxAttributeId();
			// First new id, used to refresh the attribute cache from that id on.
			int attrIdToUpdate = tempattributeid + 1;
			while(it.hasNext()){
				if(tempattributeid > 0){
					key = (String)it.next();
					long healthid=mappingdetails.get(key);
					tempattributeid = tempattributeid + 1 ;
					try{
						psQuery = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
						psQuery.setLong(1,tempattributeid);
						psQuery.setString(2,key);
						psQuery.setString(3,"EventLog Rule :"+(String)logprops.get("rulename"));
						psQuery.executeUpdate();
					}                
					catch(Exception e){
						e.printStackTrace();
					}finally{
						AMConnectionPool.closePreparedStatement(psQuery);
					}
					AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+Long.parseLong(logprops.get("ruleid"))+")"); 
					// Dependency rows under the health attribute are written only for an active
					// rule (status 1) whose scope is not 2 or 3, and never on the admin server.
					if(!("2".equals(logprops.get("rulescope")) || "3".equals(logprops.get("rulescope"))) && "1".equals(logprops.get("status"))){
						if(!(EnterpriseUtil.isAdminServer())){						

							String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + healthid +","+tempattributeid+")";
							AMConnectionPool.executeUpdateStmt(WINquery);
						}						
					}
					winattrmapping.put(""+healthid,(long) tempattributeid);
				}
				// Re-reads the maximum so the next id follows whatever the last insert left in the
				// table.
				tempattributeid = DBUtil.getMaxAttributeId();
			}
            AttributesGlobalCache.updateAttributesDetailsinCache(attrIdToUpdate, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return winattrmapping;
	}
	
	
	/**
	 * deletehealthid is a list of attribute ids, as produced in slot 0 of
	 * getResourcetypetodeleteandinsert. Returns true once the deletes and the cache removal have
	 * run, even if the later select fails.
	 */
	public static boolean deleteResourceGroups(HashMap<String,String> logprops,String deletehealthid) {
		ResultSet rs1 = null;
		boolean resourcedeleted=false;
		try {
			String validateddeletehealthid = AMSecurityUtil.getLongArrayasString(deletehealthid);
			StringBuilder builder=new StringBuilder();
			String ruleid=logprops.get("ruleid");
			String rulesAttrList 	= "-1";
			// ALERT and EVENT keep CATEGORY as text, so those two deletes use a quoted copy of the
			// ids, seeded with '-1'.
			String rulesAttrStrList 	= "'-1'";
			rulesAttrList 					= validateddeletehealthid;
			String[] deletehealthidarr=validateddeletehealthid.split(",");
			for(String eachval:deletehealthidarr){
				rulesAttrStrList+=",'"+eachval+"'";
			}
			String deletequery2="delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+rulesAttrList+")";
			String deletequery3="delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+rulesAttrList+")";
			String deletequery4="delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+rulesAttrList+")";
			String deletequery5="delete from ALERT where CATEGORY in ("+rulesAttrStrList+")";
			String deletequery6="delete from EVENT where CATEGORY in ("+rulesAttrStrList+")";
			AMConnectionPool.executeUpdateStmt(deletequery2);
			AMConnectionPool.executeUpdateStmt(deletequery3);
			AMConnectionPool.executeUpdateStmt(deletequery4);
			AMConnectionPool.executeUpdateStmt(deletequery5);
			AMConnectionPool.executeUpdateStmt(deletequery6);
			// The cache is cleared only after the table rows are gone, and before the rule mapping
			// is dropped.
			AttributesGlobalCache.removeAttributesFromCache(rulesAttrList);
			AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ruleid="+Long.parseLong(ruleid)+" and  ATTRIBUTEID in ("+validateddeletehealthid+")");
			resourcedeleted=true;
			
			String applyRCAresids="select am.RESOURCEID,am.TYPE from AM_ManagedObject am inner join AM_HOSTEVENTLOGSTATUS ah on am.RESOURCEID=ah.RESOURCEID where am.TYPE in (select RESOURCETYPE from AM_ATTRIBUTES"+
			" where ATTRIBUTEID in ("+validateddeletehealthid+")"+
			" and TYPE=2) and ah.STATUS=1";
			rs1=AMConnectionPool.executeQueryStmt(applyRCAresids);
			while(rs1.next()){
				int Resid=rs1.getInt("RESOURCEID");
				String valueforvmwareclass=rs1.getString("TYPE");
			}
			AMConnectionPool.closeStatement(rs1);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs1!=null){
				AMConnectionPool.closeStatement(rs1);
			}
		}
		return resourcedeleted;
	}
	
	/**
	 * Removes the given resources from the rule and their RCA, alert and event rows. With
	 * deleteattributes, it also removes all of the rule's attributes.
	 */
	public static boolean deleteResourceidfromRCAMapper(String deleteresid,boolean deleteattributes, HashMap<String,String> logprops) {
		ResultSet rs=null;
		boolean isdeleted=false;
		Long ruleIDLong = null;
		try {
			String ruleid=logprops.get("ruleid");
			ruleIDLong=Long.parseLong(ruleid);
			String validatedDeleteresid = AMSecurityUtil.getLongArrayasString(deleteresid);
			StringBuilder attributeidb=new StringBuilder();
			// The "-1" seed keeps every IN list valid when the rule has no attributes.
			attributeidb.append("-1");
			String qryforattribute="select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ruleIDLong;
			rs=AMConnectionPool.executeQueryStmt(qryforattribute);
			while(rs.next()){
				attributeidb.append(","+rs.getLong(1));
			}
			String attributeid=attributeidb.toString();
			AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+validatedDeleteresid+") and RULEID="+ruleIDLong);
			String todeletequery="delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+attributeid+") and PARENTRESOURCEID in ("+validatedDeleteresid+")";
			AMConnectionPool.executeUpdateStmt(todeletequery);
			if(deleteattributes){
				AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ATTRIBUTEID in ("+attributeid+")");
				AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+attributeid+")");
				AttributesGlobalCache.removeAttributesFromCache(attributeid);
			}
			String[] resids=validatedDeleteresid.split(",");
			StringBuilder attributeidsb=new StringBuilder();
			String[] atttrarry=attributeid.split(",");
			for(String atr:atttrarry){
				attributeidsb.append("'"+atr+"',");
			}
			// Turns "-1,5001" into "'-1','5001'" for the text CATEGORY column.
			String strngattr=attributeidsb.substring(0, attributeidsb.length()-1);
			for(String rsid:resids){
				AMConnectionPool.executeUpdateStmt("delete from ALERT where category in ("+strngattr+") and SOURCE ="+rsid);
				AMConnectionPool.executeUpdateStmt("delete from EVENT where CATEGORY in("+strngattr+") and SOURCE="+rsid);
			}
			isdeleted=true;		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return isdeleted;
	}

	/**
	 * Slot 0 is every resource id currently mapped to the rule, not only dropped ones. Slot 1 is
	 * the selected ids not yet mapped. For example, with 1 and 2 mapped and "2,3" selected, the
	 * result is ["1,2", "3"]. Returns null on any exception, including a missing "resourceids"
	 * entry.
	 */
	public static String[] getResourceidstodeleteandinsert(HashMap<String,String> logprops,boolean typechanged) {
		String[] toretrnids=new String[2];
		ResultSet rs=null;
		Long ruleIdLong = null;
		try {
			String toinsertresid="";
			String todeleteresid="";
			String selectedresids=logprops.get("resourceids");
			// A type change discards the selection. The "-1" placeholder still reaches slot 1
			// unless -1 is already mapped for the rule.
			if(typechanged || selectedresids.isEmpty()){
				selectedresids="-1";
			}
			String ruleid=logprops.get("ruleid");
			
			ruleIdLong = Long.parseLong(ruleid);
			String validatedSelectedresids = AMSecurityUtil.getLongArrayasString(selectedresids);

			StringBuilder builder=new StringBuilder();

			String todeletequery="select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RULEID="+ruleIdLong;
			try{
				rs=AMConnectionPool.executeQueryStmt(todeletequery);
				while(rs.next()){
					builder.append(rs.getString(1)+",");
				}
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}
			todeleteresid=builder.toString();
			if(todeleteresid!= null && todeleteresid.trim().length() > 0 ){
				todeleteresid=todeleteresid.substring(0,todeleteresid.length()-1);	
			}
			toretrnids[0]=todeleteresid;
			builder=new StringBuilder();
			HashSet<String> hs=new HashSet<String>();
			String[] arr=validatedSelectedresids.split(",");
			for(String echval:arr){
				hs.add(echval);
			}
			String toinsertquery="select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+validatedSelectedresids+") and RULEID="+ruleIdLong;
			try{
				rs=AMConnectionPool.executeQueryStmt(toinsertquery);
				while(rs.next()){
					hs.remove(rs.getString(1));
				}
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}
			Iterator it=hs.iterator();
			while(it.hasNext()){
				String aa=it.next().toString();
				builder.append(aa+",");
			}
			toinsertresid=builder.toString();
			if(toinsertresid != null && toinsertresid.trim().length()>0){
				toinsertresid=toinsertresid.substring(0,toinsertresid.length()-1);
			}
			toretrnids[1]=toinsertresid;
			return toretrnids;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes AM_RCAMAPPER rows that make each new event log attribute a child of its health
	 * attribute on the same resource. The admin server writes nothing and reports true.
	 */
	public static boolean insertRcaMapping(HashMap<String,Long> mappingdetails, HashMap<String, Long> winattrmapping,HashMap<String, ArrayList<Long>> residintype,HashMap<String,String> logprops) {
		ResultSet rs=null;
		boolean rcamapped=false;
		try {
			if(!EnterpriseUtil.isAdminServer()){
				Statement s = AMConnectionPool.getConnection().createStatement();
				StringBuilder healthids=new StringBuilder();
				// An active rule with scope other than 2 or 3 covers every resource of the mapped
				// types. It also covers every VM with a Windows guest OS whose type has a TYPE=2
				// attribute.
				if(!("2".equals(logprops.get("rulescope")) || "3".equals(logprops.get("rulescope"))) && "1".equals(logprops.get("status"))){
					Set<String> keys = mappingdetails.keySet();
					Iterator<String> it = keys.iterator();
					String key = "";
					while(it.hasNext()){
						key = (String)it.next();
						// Key "7601" is left out of the health id list.
						if(!"7601".equals(key)){
							healthids.append(mappingdetails.get(key)+",");
						}
					}
					// If no health ids remain, the substring end is -1 and the method returns
					// false through the outer catch.
					String queryforrcamapper="select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES " +
					" inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where "+
					" AM_ATTRIBUTES.ATTRIBUTEID in("+healthids.substring(0, healthids.length()-1)+") union "+
					"(select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from "+
					" AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where "+ 
					" mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
					rs=AMConnectionPool.executeQueryStmt(queryforrcamapper);
					while(rs.next()){
						int resourceid=rs.getInt("RESOURCEID");
						long healthID = rs.getLong("ATTRIBUTEID");
						// Only attribute ids that received a new rule attribute get a row.
						if(winattrmapping.get(""+healthID) != null){
							s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceid+","+healthID+","+resourceid+","+winattrmapping.get(""+healthID)+")");
						}
					}
				}
				else if("WindowsEventLogs".equals(logprops.get("logCategoryName")) && "1".equals(logprops.get("status"))){
					Set<String> keys = mappingdetails.keySet();
					Iterator<String> it = keys.iterator();
					String restype = "";
					while(it.hasNext()){
						restype = (String)it.next();
						long monhealtid=mappingdetails.get(restype);
						// residintype must hold a list for every type in mappingdetails, or this
						// iteration throws.
						ArrayList<Long> residselected=residintype.get(restype);
						Iterator<Long> itl = residselected.iterator();
						while(itl.hasNext()){
							long resid1=itl.next();
							s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resid1+","+monhealtid+","+resid1+","+winattrmapping.get(""+monhealtid)+")");
						}			
	
					}
				}
				try {
					s.executeBatch();
					s.close();
				} catch (Exception e) {
					if(s!=null){
						s.close();
					}
				}
				rcamapped=true;
			}else{
				rcamapped=true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return rcamapped;
	}

}
