package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds the attribute-id lookup tables for the report resource types and
 * returns the attribute lists for a resource type.
 */
public class ReportUtil {

    private static ArrayList repoEnabledAttribs = new ArrayList();
   private static Hashtable attribsForResType = new Hashtable();
   public static Hashtable allservers = new Hashtable();
		
	    public static HashMap attributeIdMap= new HashMap();
	    
	   
		
		private static HashMap displayDivmap = new HashMap();
	    
	    
 /**
  * Builds the "sessionids" and "wlisessionids" tables, each mapping a monitor type to an attribute
  * id plus one grouped key mapping to all ids in comma form.
  */
 private static void initSessionIds(){
		
		
		
		
		AMConnectionPool.getInstance();
		Hashtable sessionids= new Hashtable();
		Hashtable  wlisessionids=new Hashtable();
		ArrayList session = new ArrayList();
		ResultSet rs1 = null;
		
		try{
			
			String monTypes ="";
			String attIds  = "";
			// Column 4 (child of the inner select) is the session attribute id; column 1 is the
			// resource type of the grandparent attribute, so each row maps a monitor type to its
			// session attribute.
			String querysessionIds="select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='session' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
			rs1 = AMConnectionPool.executeQueryStmt(querysessionIds);
			while(rs1.next()){
				// Rows for WEBLOGIC-Integration go only into wlisessionids and never into the
				// combined monTypes/attIds key, so they are kept apart from the other session
				// types.
				if(!rs1.getString(1).equals(("WEBLOGIC-Integration"))){
					if(rs1.getString(1).equals("OAS-OPMN-Process")){
						// OAS-OPMN-Process rows are stored under ORACLE-APP-server, so lookups by
						// that type find the id.
						sessionids.put("ORACLE-APP-server",rs1.getString(4));
						session.add("ORACLE-APP-server");
						monTypes+="ORACLE-APP-server','";
						attIds+=rs1.getString(4)+",";
					}else{
						sessionids.put(rs1.getString(1),rs1.getString(4));
						session.add(rs1.getString(1));
						monTypes +=rs1.getString(1)+"','";
						attIds +=rs1.getString(4)+",";
					}
				}else{
					wlisessionids.put(rs1.getString(1),rs1.getString(4));
					// A configured "Middleware Servers" list replaces the built-in default type
					// list as the grouped key.
					if(allservers != null && (String)allservers.get("Middleware Servers") != null && !((String)allservers.get("Middleware Servers")).trim().equals("")){
						wlisessionids.put((String) allservers.get("Middleware Servers"),rs1.getString(4));
					}else{
						// default middleware monitor type list used as key
						wlisessionids.put("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration",rs1.getString(4));
					}
				}
			}
			// The loop leaves a trailing "','" (three chars) after the last type; cutting three
			// chars makes the string ready to sit between outer quotes in an IN list, e.g.
			// "A','B','" becomes "A','B".
			if(monTypes.endsWith(",'")){
				monTypes =monTypes.substring(0,monTypes.length()-3);
			}
			if(attIds.endsWith(",")){
				attIds = attIds.substring(0,attIds.length()-1);
			}
			// When "Application servers" is configured, the combined id list is stored under that
			// configured string instead of the joined type list, and the key is also added to the
			// display list.
			if(allservers != null && (String)allservers.get("Application servers") != null && !((String)allservers.get("Application servers")).trim().equals("")){
				sessionids.put((String) allservers.get("Application servers"),attIds);
				session.add((String) allservers.get("Application servers"));
			}else{
				sessionids.put(monTypes,attIds);
			}
			// The finally block closes the statement again, so it still gets released if an
			// exception is thrown before this point.
			rs1.close();
			// On any exception these puts are skipped and the previous map entries, if any, stay
			// in place.
			attributeIdMap.put("wlisessionids",wlisessionids);
			attributeIdMap.put("sessionids",sessionids);
			displayDivmap.put("session",session);
		}catch(Exception dbException){
			dbException.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs1);
		}	    
	}
    
    /**
     * Builds "memids": Windows and HP- types are merged into single "Windows" and "HP-UX / Tru64"
     * entries whose value is a comma list of ids, while other types map to a single id.
     */
    private static void initMemIds(){
		
		
		
		AMConnectionPool.getInstance();
		Hashtable memids= new Hashtable();
		ResultSet rs2 = null;
		
		try{
			
			String monTypes ="";
			String attIds  = "";
			String winIds ="";
			String hpIds ="";
			String querymemIds ="select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID,att.ATTRIBUTE,ext.ATTRIBUTE_SHORTNAME,ext.ARCHIVEDDATA_TABLENAME  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL AND ext.ATTRIBUTE_SHORTNAME IN ('mem') and ext.ARCHIVEDDATA_TABLENAME='AM_MEM_MinMaxAvgData' order by RESOURCETYPE";
				rs2 = AMConnectionPool.executeQueryStmt(querymemIds);
				while(rs2.next()){
					// Windows and HP- ids are collected separately and appended to attIds only
					// after the loop, so they come after the other ids in the combined list.
					if(rs2.getString(1).startsWith("Windows") || rs2.getString(1).startsWith("HP-")){
						if(rs2.getString(1).startsWith("Windows")){
							winIds+=rs2.getString(3)+",";	
						}else if(rs2.getString(1).startsWith("HP-")){
							hpIds+=rs2.getString(3)+",";	
							
						}
					}else {
						if(rs2.getString(1).startsWith("SUN")){
							memids.put("Sun Solaris",rs2.getString(3));
							monTypes +="Sun Solaris','";
						}else if(rs2.getString(1).startsWith("FreeBSD")){
							memids.put("FreeBSD / OpenBSD", rs2.getString(3));
							monTypes +="FreeBSD / OpenBSD','";
						}else{
							memids.put(rs2.getString(1),rs2.getString(3));
							monTypes +=rs2.getString(1)+"','";
						}
						attIds +=rs2.getString(3)+",";
					}
					// Each HP-UX row adds the merged display name to monTypes, so several HP-UX
					// rows add it more than once.
					if(rs2.getString(1).startsWith("HP-UX")){
						monTypes += "HP-UX / Tru64','";
					}
				}
				
				rs2.close();
				// Both winIds and hpIds still end in a comma here, which keeps attIds comma
				// separated; the final trim below removes the last one.
				attIds +=winIds+hpIds;
				if(winIds.endsWith(",")){
					winIds = winIds.substring(0,winIds.length()-1);
					memids.put("Windows",winIds);
					monTypes += "Windows','";
				}
				if(hpIds.endsWith(",")){
					hpIds = hpIds.substring(0,hpIds.length()-1);
					memids.put("HP-UX / Tru64",hpIds);
				}
				if(monTypes.endsWith(",'")){
					monTypes =monTypes.substring(0,monTypes.length()-3);
				}
				if(attIds.endsWith(",")){
					attIds = attIds.substring(0,attIds.length()-1);
				}
			// A configured "Servers" list replaces the joined type list as the key for all memory
			// ids.
			if(allservers != null && (String)allservers.get("Servers") != null && !((String)allservers.get("Servers")).trim().equals("")){
				memids.put((String) allservers.get("Servers"),attIds);
				
			}else{
				memids.put(monTypes, attIds);
			}
			rs2.close();
			attributeIdMap.put("memids",memids);
		}catch(Exception dbException){
			dbException.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs2);
		}	    
	}
    
    /**
     * Builds "jdkmemids" from attributes with short name memmb; the grouped key is always the
     * joined type list, since no configured server list is consulted here.
     */
    private static void initJDKMemIds(){
		
		
		
		AMConnectionPool.getInstance();
		ResultSet rs3 = null;
		Hashtable jdkmemids= new Hashtable();
	
    try{
		String monTypes ="";
		String attIds  = "";
		String querycacheIds="select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='memmb' order by RESOURCETYPE";
		rs3 = AMConnectionPool.executeQueryStmt(querycacheIds);
		while(rs3.next()){
			jdkmemids.put(rs3.getString(1),rs3.getString(3));
			monTypes +=rs3.getString(1)+"','";
			attIds +=rs3.getString(3)+",";
		}
		if(monTypes.endsWith(",'")){
			monTypes =monTypes.substring(0,monTypes.length()-3);
		}
		if(attIds.endsWith(",")){
			attIds = attIds.substring(0,attIds.length()-1);
		}
		rs3.close();
		jdkmemids.put(monTypes,attIds);
		attributeIdMap.put("jdkmemids",jdkmemids);
		
	}catch(Exception dbException){
		dbException.printStackTrace();
	}finally{
		AMConnectionPool.closeStatement(rs3);
	}	    
}
     
    /**
     * Builds "diskids" the same way as memids; here only HP-TRU64 types, not every HP- type, go
     * into the merged HP entry, and other HP types keep their own key.
     */
    private static void initDiskIds(){
		
		
		
		AMConnectionPool.getInstance();
		Hashtable diskids= new Hashtable();
		ResultSet rs6 = null;
		
		try{
			
			String monTypes ="";
			String attIds  = "";
			String winIds ="";
			String hpIds ="";
			String querydiskIds="select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='disk' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
			rs6 = AMConnectionPool.executeQueryStmt(querydiskIds);
			while(rs6.next()){
				if(rs6.getString(1).startsWith("Windows") || rs6.getString(1).startsWith("HP-TRU64")){
					if(rs6.getString(1).startsWith("Windows")){
						winIds+=rs6.getString(4)+",";	
					}else if(rs6.getString(1).startsWith("HP-")){
						hpIds+=rs6.getString(4)+",";	
						
					}
				}else{
					if(rs6.getString(1).startsWith("SUN")){
						diskids.put("Sun Solaris",rs6.getString(4));
						monTypes +="Sun Solaris','";
					}else if(rs6.getString(1).startsWith("FreeBSD")){
						diskids.put("FreeBSD / OpenBSD",rs6.getString(4));
						monTypes +="FreeBSD / OpenBSD','";
					}else if(rs6.getString(1).startsWith("AS400")){
						// AS400 types are keyed under "AS400/iSeries" with a fixed id rather than
						// the row's id, although the row id still goes into attIds.
						diskids.put("AS400/iSeries","711");
						monTypes +="AS400/iSeries','";
					}else{
						diskids.put(rs6.getString(1),rs6.getString(4));
						monTypes +=rs6.getString(1)+"','";
					}
					attIds +=rs6.getString(4)+",";
				}
				if(rs6.getString(1).startsWith("HP-UX")){
					monTypes += "HP-UX / Tru64','";
				}
			}
			// The Windows and HP ids are appended after the other ids so the combined key covers
			// every disk attribute.
			attIds +=winIds+hpIds;
			if(winIds.endsWith(",")){
				winIds = winIds.substring(0,winIds.length()-1);
				diskids.put("Windows",winIds);
				monTypes += "Windows','";
			}
			if(hpIds.endsWith(",")){
				hpIds = hpIds.substring(0,hpIds.length()-1);
				diskids.put("HP-UX / Tru64",hpIds);
			}
			if(monTypes.endsWith(",'")){
				monTypes =monTypes.substring(0,monTypes.length()-3);
			}
			if(attIds.endsWith(",")){
				attIds = attIds.substring(0,attIds.length()-1);
			}
			if(allservers != null && (String)allservers.get("Servers") != null && !((String)allservers.get("Servers")).trim().equals("")){
				diskids.put((String) allservers.get("Servers"),attIds);
				
			}else{
				diskids.put(monTypes, attIds);
			}
			attributeIdMap.put("diskids",diskids);
			
		}catch(Exception dbException){
			dbException.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs6);
		}	    
	}
    
    /**
     * Builds "throughputids" for APP group resource types only, and records the types in the
     * display list under "throughput".
     */
    private static void initThroughputIds(){
		
		
		
		AMConnectionPool.getInstance();
		ResultSet rs7 = null;
		Hashtable throughputids= new Hashtable();
		ArrayList throughput = new ArrayList();
	
    try{
		String monTypes ="";
		String attIds  = "";
		String querythroughputIds="select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID  from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext where att.RESOURCETYPE=man.RESOURCETYPE AND man.RESOURCEGROUP='APP' and ext.ATTRIBUTEID=att.ATTRIBUTEID and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='throughput' order by RESOURCETYPE";
		rs7 = AMConnectionPool.executeQueryStmt(querythroughputIds);
		while(rs7.next()){
			throughputids.put(rs7.getString(1),rs7.getString(3));
			throughput.add(rs7.getString(1));
			monTypes +=rs7.getString(1)+"','";
			attIds +=rs7.getString(3)+",";
		}
		if(monTypes.endsWith(",'")){
			monTypes =monTypes.substring(0,monTypes.length()-3);
		}
		if(attIds.endsWith(",")){
			attIds = attIds.substring(0,attIds.length()-1);
		}
		if(allservers != null && (String)allservers.get("Application servers") != null && !((String)allservers.get("Application servers")).trim().equals("")){
			throughputids.put((String) allservers.get("Application servers"),attIds);
			throughput.add((String) allservers.get("Application servers"));
		}else{
			throughputids.put(monTypes,attIds);
		}
		rs7.close();
		attributeIdMap.put("throughputids",throughputids);
		displayDivmap.put("throughput",throughput);
	}catch(Exception dbException){
		dbException.printStackTrace();
	}finally{
		AMConnectionPool.closeStatement(rs7);
	}	    
}
   
    /**
     * Builds "webappthroughputids"; OAS-OPMN-Process is again stored as ORACLE-APP-server.
     */
    private static void initWebAppThroughputIds(){
		
		
		
		AMConnectionPool.getInstance();
		ResultSet rs8 = null;
		Hashtable webappthroughputids= new Hashtable();
		ArrayList webappthroughput = new ArrayList();
	
    try{
		String monTypes ="";
		String attIds  = "";
		String querywebthruIds="select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='webappthroughput' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
		rs8 = AMConnectionPool.executeQueryStmt(querywebthruIds);
		while(rs8.next()){
			if(rs8.getString(1).equals("OAS-OPMN-Process")){
				webappthroughputids.put("ORACLE-APP-server",rs8.getString(4));
				webappthroughput.add("ORACLE-APP-server");
				monTypes +="ORACLE-APP-server','";
				attIds +=rs8.getString(4)+",";
			}else{
				webappthroughputids.put(rs8.getString(1),rs8.getString(4));
				webappthroughput.add(rs8.getString(1));
				monTypes +=rs8.getString(1)+"','";
				attIds +=rs8.getString(4)+",";
			}
		}
		        
		if(monTypes.endsWith(",'")){
			monTypes =monTypes.substring(0,monTypes.length()-3);
		}
		if(attIds.endsWith(",")){
			attIds = attIds.substring(0,attIds.length()-1);
		}
		if(allservers != null && (String)allservers.get("Application servers") != null && !((String)allservers.get("Application servers")).trim().equals("")){
			webappthroughputids.put((String) allservers.get("Application servers"),attIds);
			webappthroughput.add((String) allservers.get("Application servers"));
		}else{
			webappthroughputids.put(monTypes,attIds);
		}
		rs8.close();
		attributeIdMap.put("webappthroughputids",webappthroughputids);
		displayDivmap.put("webappthroughput",webappthroughput);
	}catch(Exception dbException){
		dbException.printStackTrace();
	}finally{
		AMConnectionPool.closeStatement(rs8);
	}	    
}
    
    /**
     * Builds "operationrestimeids"; a configured "Web Services" list replaces the joined type list
     * as the grouped key.
     */
    private static void initOperationResTimeIds(){
		
		
		
		AMConnectionPool.getInstance();
		ResultSet rs9 = null;
		Hashtable operationrestimeids= new Hashtable();
	
    try{
		String monTypes ="";
		String attIds  = "";
		String queryoperresIds="select att.RESOURCETYPE,dep.PARENTID,parent,child from (select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='operationExecutionTime' and am.ATTRIBUTEID=amdep.CHILDID and ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
		rs9 = AMConnectionPool.executeQueryStmt(queryoperresIds);
		while(rs9.next()){
			operationrestimeids.put(rs9.getString(1),rs9.getString(4));
			monTypes +=rs9.getString(1)+"','";
			attIds +=rs9.getString(4)+",";
		}
		if(monTypes.endsWith(",'")){
			monTypes =monTypes.substring(0,monTypes.length()-3);
		}
		if(attIds.endsWith(",")){
			attIds = attIds.substring(0,attIds.length()-1);
		}
		if(allservers != null && (String)allservers.get("Web Services") != null && !((String)allservers.get("Web Services")).trim().equals("")){
			operationrestimeids.put((String) allservers.get("Web Services"),attIds);
				}else{
			operationrestimeids.put(monTypes,attIds);
		}
		rs9.close();
		attributeIdMap.put("operationrestimeids",operationrestimeids);
	}catch(Exception dbException){
		dbException.printStackTrace();
	}finally{
		AMConnectionPool.closeStatement(rs9);
	}	    
}
    
    /**
     * Holds a single fixed entry, so no database query is needed here.
     */
    private static void initConnectionTimeIds(){
		
		
		
		Hashtable connectiontimeids= new Hashtable();
		
				connectiontimeids.put("JDK1.5","3602");
				attributeIdMap.put("connectiontimeids",connectiontimeids);
	}
    
 /**
  * The SAP tables use fixed attribute ids with no query; each id is stored both under the ERP
  * group key and under its single type.
  */
 private static void initSAPIds(){
		
		
		
		
		Hashtable sapcpuids= new Hashtable();
		Hashtable sapmemids= new Hashtable();
		Hashtable sapdiskids= new Hashtable();
		Hashtable sappageinids= new Hashtable();
		Hashtable sappageoutids= new Hashtable();
		Hashtable sapbackgroundids= new Hashtable();
		Hashtable sapspoolids= new Hashtable();
		Hashtable sapenqids= new Hashtable();
		Hashtable sapdrestimeids= new Hashtable();
		Hashtable sapccmscontimeids= new Hashtable();
		
		// Default group key, already in the quoted-IN form used by the joined type lists above.
		String erpServers = "OracleEBS','SAP','SAP-CCMS";
		if(allservers != null && (String)allservers.get("ERP Servers") != null && !((String)allservers.get("ERP Servers")).trim().equals("")){
			erpServers = (String) allservers.get("ERP Servers");
		}
		
		sapcpuids.put(erpServers,"3757");
		sapmemids.put(erpServers,"3754");
		sapdiskids.put(erpServers,"3758");
		sappageinids.put(erpServers,"3751");
		sappageoutids.put(erpServers,"3752");
		sapbackgroundids.put(erpServers,"3709");
		sapspoolids.put(erpServers,"3749");
		sapenqids.put(erpServers,"3731");
		sapdrestimeids.put(erpServers,"3734");
		sapccmscontimeids.put(erpServers,"4002");
		sapcpuids.put("SAP","3757");
		sapmemids.put("SAP","3754");
		sapdiskids.put("SAP","3758");
		sappageinids.put("SAP","3751");
		sappageoutids.put("SAP","3752");
		sapbackgroundids.put("SAP","3709");
		sapspoolids.put("SAP","3749");
		sapenqids.put("SAP","3731");
		sapdrestimeids.put("SAP","3734");
		// Only the CCMS connection-time table is keyed by SAP-CCMS; all other tables get a plain
		// "SAP" key.
		sapccmscontimeids.put("SAP-CCMS","4002");
		attributeIdMap.put("sapcpuids",sapcpuids);
		attributeIdMap.put("sapmemids",sapmemids);
		attributeIdMap.put("sapdiskids",sapdiskids);
		attributeIdMap.put("sappageinids",sappageinids);
		attributeIdMap.put("sappageoutids",sappageoutids);
		attributeIdMap.put("sapbackgroundids",sapbackgroundids);
		attributeIdMap.put("sapspoolids",sapspoolids);
		attributeIdMap.put("sapenqids",sapenqids);
		attributeIdMap.put("sapdrestimeids",sapdrestimeids);
		attributeIdMap.put("sapccmscontimeids",sapccmscontimeids);
		
		}
	
		/**
		 * @return the repoEnabledAttribs
		 */
		public static ArrayList getRepoEnabledAttribs() {
			// Loads lazily, and reloads on every call while the list is empty, so an empty result
			// is never cached.
			if (repoEnabledAttribs == null || repoEnabledAttribs.isEmpty()) {
				repoEnabledAttribs = getReportEnabledAttributes();
			}
			return repoEnabledAttribs;
		}
		
		/**
		* @return <code>true</code> if attribsForResType is not <code>null</code>, otherwise <code>false</code>
		*/
		public static boolean isAttribsForResTypeSet() {
			// The field starts out non-null, so this returns false only if it is later set to
			// null.
			boolean retValue = false;
			if (attribsForResType != null) {
				retValue = true;
			}
			
			return retValue;
		}
		/**
		 * @param restype the resource type, or "type#resourceid" for query and custom monitors
		 * @return the attribute list for the resource type
		 */
		public static List getAttribsForResType(String restype) {
			List attList = new ArrayList();
			String resid = null;
			List temp = new ArrayList();
				try {
					// This check must come before the general QueryMonitor# check, since that one
					// also matches ApplogQueryMonitor# types.
					if (restype.startsWith("ApplogQueryMonitor#")) {
						String[] temp1 = restype.split("#");
						// A restype with nothing after "#" leaves no second element, so this
						// throws, the exception is caught, and an empty list is returned.
						resid = temp1[1];
						
						temp = getAttributesForApplogQueryMonitor(resid);
						// Per-resource entries are refetched on each call and overwrite the cache,
						// so they are never served stale from the map.
						attribsForResType.put(restype, temp);
						attList = temp;
					} else if (restype.contains("QueryMonitor#")) {
						String[] temp1 = restype.split("#");
						resid = temp1[1];
						if (restype.contains("QueryMonitor")) {
							temp = getAttributesForQuerymonitor(resid);
							attribsForResType.put(restype, temp);
							attList = temp;
						}
					} else if (restype.contains("SNMP#") || restype.contains("SAP-CCMS#") || restype.contains("Web Service#") || restype.contains("RESTAPIMonitor#")) {
						String[] temp1 = restype.split("#");
						resid = temp1[1];
						// temp1[0] passes the monitor type, e.g. "SNMP" from "SNMP#123", along
						// with the resource id.
						temp = getCustomAttributeList(resid, temp1[0]);
						attribsForResType.put(restype, temp);
						attList = temp;

					} else {
						// Plain resource types are served from the cache after the first load; an
						// attribute change needs the map cleared to show up.
						if (attribsForResType.get(restype) != null) {
							attList = (List) attribsForResType.get(restype);
						} else {
							temp = getAttributesForResourcetype(restype);
							attribsForResType.put(restype, temp);
							attList = temp;
						}

					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				return attList;
		
			
		}
	}
