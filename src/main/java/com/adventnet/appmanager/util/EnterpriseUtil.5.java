package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;

public class EnterpriseUtil {
    public static ConcurrentHashMap<String,String> masIdsVsDispNames = new ConcurrentHashMap<>();
    public static int RANGE=10000000;
	private static HashMap<Integer,Integer> masMonitorCountMap = new HashMap<Integer,Integer>();

	@SuppressWarnings("unchecked")
	public static void syncAdminMGAssociatedMonitorsInAllMAS(Hashtable<String,JSONArray> table,String resourceid,int operation)
	{
		if (table != null && !table.isEmpty()) {
			List listOfMAS = getListOfManagedServerInfo();
			// When no managed-server info is found, the list falls back to the distributed
			// servers. If that also fails, the null list throws at size().
			if ((listOfMAS==null) || (listOfMAS.isEmpty())) {
				try {
					listOfMAS = com.adventnet.appmanager.util.EnterpriseUtil.getDistributedServers();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			int size=listOfMAS.size();
			// in is never assigned, so the finally block below does nothing. The response stream
			// is read through safeReadObject.
			ObjectInputStream in = null;
			for (int i=1;i<=size;i++)
			{
				Map masInfo = (Map) listOfMAS.get(i-1);
				String protocol = "https";
				String masHost=(String)masInfo.get("HOST");
          String serverName = (String)masInfo.get("SERVERNAME");
          String serverId = (String)masInfo.get("ID");
				if (com.adventnet.appmanager.util.IPV6Util.isIPV6Address(masHost)){
					masHost="[" + masHost + "]";
				}
				String masSSL_Port=(String)masInfo.get("SSLPORT");
				String alottedRange = (String)masInfo.get("ALLOTED_GLOBAL_RANGE");
				// A managed server's id is its allotted global range divided by RANGE, e.g. a
				// range of 30000000 gives id "3", which is the key looked up in the table.
				String masID = "" + Integer.parseInt(alottedRange) / RANGE;
				JSONArray resList = table.get(masID);
				// Servers with no entry in the table receive no request.
				if (resList != null) {
					HTTPResponse responseMas = null; 
					int errorCode = -1;
					try {
               HashMap<String, String> formProps = new HashMap<String, String>();
               formProps.put("resourceList",resList.toString());
               formProps.put("operation",String.valueOf(operation));
               formProps.put("checkDependency","true");
               formProps.put("mgResourceID",resourceid);
						responseMas = new com.adventnet.appmanager.util.EnterpriseConnectionUtil()
								.initProbeConnection(masHost, Integer.parseInt(masSSL_Port), "/servlet/SyncMonitorInAdminMG")
                                .setParam(formProps).getProbeServerResponse(Integer.parseInt(masID));
						errorCode = responseMas.getErrorCode();
						// The reply is expected to be one serialized String, "true" on success.
						// Anything else, including a read failure, counts as a failed sync.
						String resultStr = (String)AMSecurityUtil.safeReadObject(String.class,new ArrayList(),1L,1000L,1,responseMas.getInputStream());
						boolean result = Boolean.parseBoolean(resultStr);
						if (!result) {
							AMLog.info("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port);
						}
						// -1 means no connection error was reported. 1002 is logged as a possibly
						// unreachable server and 1005 with the server's error message.
						if (errorCode != -1 ) {
							if (errorCode == 1002) {
								AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port+" (Please check whether server "+masHost+":"+masSSL_Port+" is running or not.)");
							}
							if (errorCode == 1005) {
								AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port+".\nError Message:"+responseMas.getErrorMsg());
							}
						}
					} catch (Exception exx) {
						exx.printStackTrace();
					} finally {
						try {
							if (in != null) {
								in.close();
							} 
						} catch (Exception e) { 
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public static String decodeString(String inputString)
    {
        return decodeString(inputString, null);
    }

	/**
	 * With an encoding, any failure returns "". Without one, malformed input falls back to
	 * decoding token by token.
	 */
	public static String decodeString(String inputString,String enc)
	{
		String decodedStr="";
        if (enc != null) {
            try {
                decodedStr = URLDecoder.decode(inputString, enc);
            } catch (UnsupportedEncodingException usex) {
                AMLog.debug("EnterpriseUtil : decodeString : UnsupportedEncodingException : "+enc);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil : decodeString : Error while decoding the key : " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            try {
                decodedStr = URLDecoder.decode(inputString);
            } catch (IllegalArgumentException ia) {
                // Tokens are split on whitespace, and tokens that can't be decoded are kept as
                // they are. The rebuilt string has single spaces and a trailing space, so original
                // spacing is not kept.
                StringTokenizer st = new StringTokenizer(inputString);
                StringBuffer sb = new StringBuffer();
                while (st.hasMoreTokens()) {
                    String ele = (String) st.nextElement();
                    try {
                        sb.append(URLDecoder.decode(ele));
                        sb.append(' ');
                    } catch (IllegalArgumentException iae) {
                        sb.append(ele);
                        sb.append(' ');
                    }
                }
                decodedStr = sb.toString();
            }
        }
		return decodedStr;
	}
	
	/**
	 * Removes credential keys in place and returns the same Properties object. authPassword and
	 * privPassword are listed twice, and the second removal has no effect.
	 */
	public static Properties temporaryProperties(Properties temp)
	{
		try{
		temp.remove("password");
		temp.remove("Password");
		temp.remove("snmpCommunityString");
		temp.remove("COMMUNITYSTRING");
		temp.remove("authPassword");
		temp.remove("privPassword");
		temp.remove("smtpPassword");
		temp.remove("SNMPCOMMUNITY");
		temp.remove("authPassword");
		temp.remove("privPassword");
		temp.remove("privateKey");
        temp.remove("wpassword");
        temp.remove("fsPassword");
        temp.remove("APIKEY");
		}catch(Exception e){
		 AMLog.fatal("[Enterpriseutil - temporaryProperties]Exception in removing property:"+e.getMessage());
		}
		return temp;
	}
	
	public static String getTitle()
	{
		String productName="";
		String addToTitle="";
		productName = FormatUtil.getString("am.webclient.MGAM.text",new String[]{OEMUtil.getOEMString("product.name")});
		addToTitle = Constants.isMinimizedversion() ? Constants.getCategorytype() + " Edition" :"";
		String title=productName+" "+addToTitle;
		return title;
	}

    public static String getMangagedServerDisplayName(String range) throws Exception {
        ResultSet manserverRs = null;
        String dispName = "";
        try {
            AMLog.debug("[Enterpriseutil-getMangagedServerDisplayName] masIdsVsDispNames: "+ EnterpriseUtil.masIdsVsDispNames);
            // The first call with an empty cache loads every server's display name at once. Later
            // misses query only the one range and add it to the cache.
            if (EnterpriseUtil.masIdsVsDispNames.isEmpty()) {
                AMLog.debug(("masIdsVsDispNames is empty true"));
                String query = "select ALLOTED_GLOBAL_RANGE, DISPLAYNAME from AM_MAS_SERVER";
                AMLog.debug("masIdsVsDispNames query : "+query);
                manserverRs = AMConnectionPool.executeQueryStmt(query);
                while (manserverRs.next()) {
                    String tempDispName = manserverRs.getString("DISPLAYNAME");
                    String tempRange = manserverRs.getString("ALLOTED_GLOBAL_RANGE");
                    EnterpriseUtil.masIdsVsDispNames.put(tempRange, tempDispName);
                    if(tempRange.equals(range)) {
                        dispName = tempDispName;
                    }
                }
            } else {
                // The cache is keyed by the raw range string, so a different textual form of the
                // same number misses the cache and goes to the database.
                dispName = EnterpriseUtil.masIdsVsDispNames.get(range);
                if(dispName!=null) {
                    return dispName;
                } else {
                    String query = "select DISPLAYNAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+AMSecurityUtil.parseLong(range);
                    manserverRs = AMConnectionPool.executeQueryStmt(query);
                    if(manserverRs.next()) {
                        dispName = manserverRs.getString("DISPLAYNAME");
                        EnterpriseUtil.masIdsVsDispNames.put(range, dispName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(manserverRs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Returns "" when the range is not found, or on any error.
        return dispName;
    }
	 
	/**
	 * Doubles single quotes so the text can be placed inside an SQL string literal, e.g. O'Neil
	 * becomes O''Neil. A null input throws NullPointerException.
	 */
	public static String modStringForSingleQuote(String inputUpdate)
	{
		String modUpdate="";
		if (inputUpdate.indexOf("'") != -1) {
			modUpdate=FormatUtil.findReplace(inputUpdate, "'", "''");
		} else {
			modUpdate= inputUpdate;
		}
		return modUpdate;
	}

	public static boolean isNCMInstalled() {
		String amHome=System.getProperty("webnms.rootdir");
		// NCM counts as installed when its server.xml exists under ../../networks relative to
		// webnms.rootdir.
		String nwHome=amHome+File.separator+".."+File.separator+".."+File.separator+"networks"+File.separator;
		File f = new File(nwHome+"ncm"+File.separator+"conf"+File.separator+"server.xml");
		if (f.exists()) {
			return true;
		}
		return false;
	}

	 public static String getVendorName(String resourceId) {
	        String ventorName = "";
            ResultSet rs = null;
	        try {
	            StringBuffer queryBuff = new StringBuffer();
	            queryBuff.append("select A.RESOURCEID,A.ATTRIBUTEID,B.ATTRIBUTE,B.DISPLAYNAME,A.CONFVALUE,B.UNITS from AM_HOST_CONFIG_INFO A,AM_ATTRIBUTES B where A.ATTRIBUTEID=B.ATTRIBUTEID and A.LATEST=1 and A.RESOURCEID=");
	            // Long.parseLong makes the query accept only a numeric id. A bad id throws, is
	            // caught below, and returns "".
	            queryBuff.append(Long.parseLong(resourceId));
	            queryBuff.append(" and B.ATTRIBUTE='CONF_OS_MANUFAC'");
	            queryBuff.append(" and A.ATTRIBUTEID != 10008");
	            queryBuff.append(" order by DISPLAYNAME");
	            rs=AMConnectionPool.executeQueryStmt(queryBuff.toString());
	            // Only the first row is used. The ordering by DISPLAYNAME decides which row that
	            // is when several match.
	            if (rs.next()) {
	                ventorName = rs.getString("CONFVALUE");
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally{
	        	AMConnectionPool.closeStatement(rs);
	        }
	        return ventorName;
	    }

	    /**
	     * Groups resource ids by managed server index. Any exception returns whatever was built so
	     * far.
	     */
	    public static HashMap<String,String> maptoManagedServers(String resourceids){
	        HashMap<Integer, ArrayList<Long>> serverIDMap = new  HashMap<Integer, ArrayList<Long>>();
	        HashMap<String,String> resourceidMap = new HashMap<String,String>();
	        try{
	        	// A comma-separated input has its whitespace stripped and any unparsable ids
	        	// skipped. A single id that fails to parse stays -1 and is then looked up as -1.
	        	if(resourceids.contains(",")){
	        		resourceids = resourceids.replaceAll("\\s+","");
		            for(String resid : resourceids.split(",")){
		                long resourceid = -1;
		                try{
		                    resourceid = AMSecurityUtil.parseLong(resid);
		                }catch(NumberFormatException num){
		                    num.printStackTrace();
		                    continue;
		                }
		                int serverIndex = com.adventnet.appmanager.util.EnterpriseUtil.getManagedServerIndex(resourceid);
		                // An index of zero or less means the resource is not on any managed
		                // server, so it is left out of the result.
		                if(serverIndex <=0){
		                	AMLog.debug("EnterpriseUtil :: maptoManagedServers() :: Skipping resourceid "+resourceid +" as it does not belong to any managed server.");
		                	continue;
		                }
		                if(serverIDMap.containsKey(serverIndex)){
		                    ArrayList<Long> arr = serverIDMap.get(serverIndex);
		                    arr.add(resourceid);
		                }else{
		                    ArrayList<Long> arr = new ArrayList<Long>();
		                    arr.add(resourceid);
		                    serverIDMap.put(serverIndex,arr);
		                }
		            }
	        	}else{
	        		long resourceid = -1;
	        		try{
	        			resourceid = AMSecurityUtil.parseLong(resourceids);
	        		}catch(NumberFormatException num){
	        			num.printStackTrace();
	        		}
	        		int serverIndex = com.adventnet.appmanager.util.EnterpriseUtil.getManagedServerIndex(resourceid);
	        		if(serverIndex >0){
	        			ArrayList<Long> arr = new ArrayList<Long>();
	                    arr.add(resourceid);
	                    serverIDMap.put(serverIndex,arr);
	        		}else{
	        			AMLog.debug("EnterpriseUtil :: maptoManagedServers() :: Skipping resourceid "+resourceid +" as it does not belong to any managed server. Input : "+resourceids);
	        		}
	        	}
	            		           
	            Iterator<Integer> it = serverIDMap.keySet().iterator();
	            while(it.hasNext()){
	                int serverid = it.next();
	                ArrayList resids = serverIDMap.get(serverid);
	                // ArrayList.toString gives "[1, 2]". Removing ", " spacing and the brackets
	                // leaves "1,2" as the value for that server id.
	                String ids = resids.toString();
	                ids = ids.replaceAll(", ", ",");
	                resourceidMap.put(""+serverid,ids.substring(1,ids.length() -1));
	            }
	        }catch(Exception e){
	            e.printStackTrace();
	        }
	        return resourceidMap;
	    }
	    
	    
	    public static HashMap getMASIdfromServerID(){
	    	
	        return getMASIdfromServerID(-1);
	    }
	    
	    /**
	     * Passing -1 returns all servers with SERVERSTATUS=1.
	     */
	    public static HashMap getMASIdfromServerID(int serverid){
	    	ResultSet rs = null;
	        HashMap<Integer,Integer> masDetails = new HashMap<Integer,Integer>();
	        try{
	            // Integer division in SQL maps each allotted global range back to its server id,
	            // matching RANGE. The result is keyed by that id with the table ID as value.
	            String query = "select ID,(ALLOTED_GLOBAL_RANGE/10000000) as RANGE from AM_MAS_SERVER where SERVERSTATUS=1";
	            if(serverid!= -1){
	                // With an id given, the range is rebuilt as serverid*10000000 and SERVERSTATUS
	                // is not checked. int multiplication overflows for ids above 214.
	                query = "select ID,(ALLOTED_GLOBAL_RANGE/10000000) as RANGE from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+(serverid*10000000);
	            }
	            rs = AMConnectionPool.executeQueryStmt(query);
	            while(rs.next()){
	                int masid = rs.getInt("ID");
	                int range = rs.getInt("RANGE");
	                masDetails.put(range, masid);
	            }
	        }catch(Exception e){
	            e.printStackTrace();
	        }finally{
	        	if(rs != null){
	        		AMConnectionPool.closeStatement(rs);
	        	}
	        }
	        return masDetails;
	    }
	    
	    public static void setMasMonitorCountMap(int serverId,int monitorCnt){
	    	masMonitorCountMap.put(serverId,monitorCnt);
	    }
	    
	    public static HashMap<Integer,Integer> getMasMonitorCountMap(){
	    	return masMonitorCountMap;
	    }
	    
	    public static Properties getManagedServerProperties(String allotedGlobalRange) {
	        return getManagedServerProperties(allotedGlobalRange,false);
	    }
	    
	    /**
	     * Returns null when no row matches the range, or when the query fails. Otherwise the
	     * caller gets the columns copied into Properties.
	     */
	    public static Properties getManagedServerProperties(String allotedGlobalRange, boolean fetchOnlyActive) {
	        Properties toReturn = new Properties();
	        String qry = "Select * from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+AMSecurityUtil.parseLong(allotedGlobalRange);
	        if (fetchOnlyActive) {
	            qry = qry + " AND SERVERSTATUS=1";
	        }
	        ResultSet result = null;
	        try {
                        result = AMConnectionPool.executeQueryStmt(qry);
                        // The early return still runs the finally block, so the statement is
                        // closed.
                        if (!result.next()) {
                            return null;
                        }
                        toReturn.setProperty("ID", result.getString("ID"));
	                toReturn.setProperty("SERVERNAME", result.getString("SERVERNAME"));
	                toReturn.setProperty("HOST", result.getString("HOST"));
	                toReturn.setProperty("PORT", result.getString("PORT"));
	                toReturn.setProperty("STATE", result.getString("STATE"));
	                toReturn.setProperty("POLLTOTRY", result.getString("POLLTOTRY"));
                        // RETRYLIMIT and SYNC_TIMEOUT are set only when non-null, because
                        // Properties rejects null values. The other setProperty calls throw
                        // NullPointerException on a null column, and that exception is not caught
                        // here.
                        String retryLimit = result.getString("RETRYLIMIT");
                        if (retryLimit!= null)
                        {
                            toReturn.setProperty("RETRYLIMIT", retryLimit);
                        }
                        String syncTimeout = result.getString("SYNC_TIMEOUT");
                        if (syncTimeout != null)
                        {
                            toReturn.setProperty("SYNC_TIMEOUT", syncTimeout);
                        }
	                toReturn.setProperty("DISPLAYNAME", result.getString("DISPLAYNAME"));
	                toReturn.setProperty("LASTDC", result.getString("LASTDC"));
	                toReturn.setProperty("ENABLE", result.getString("ENABLE"));
	                toReturn.setProperty("SSLPORT", result.getString("SSLPORT"));
	                toReturn.setProperty("CHECKBOX", result.getString("CHECKBOX"));
	                toReturn.setProperty("LASTMAILSENT", result.getString("LASTMAILSENT"));
	                toReturn.setProperty("LOADFACTOR", result.getString("LOADFACTOR"));
	                toReturn.setProperty("MONITORSCOUNT", result.getString("MONITORSCOUNT"));
	                toReturn.setProperty("LICENSESTATUS", result.getString("LICENSESTATUS"));
	                return toReturn;
	        } catch (SQLException e) {
	           e.printStackTrace();
	           return null;
	        }finally{
	            AMConnectionPool.closeStatement(result); 
	        }
	    }
	    
	    /**
	     * Builds the MAS_* connection properties for one managed server, picked from
	     * managedServerList either by id or by load.
	     */
	    public static Properties getManagedServerProperties(HashMap<String,String> additionalProps,List managedServerList){
	        Properties toRet = new Properties();
	        String masIdFromProp = (additionalProps != null) ? additionalProps.get("ManagedServerID") : null;
	        AMLog.debug("EnterpriseUtil::getManagedServerProperties() managedServerList:"+FormatUtil.hideSensitiveDataForLog(String.valueOf(managedServerList)));
	        AMLog.debug("EnterpriseUtil::getManagedServerProperties() managed serverid:"+masIdFromProp);
	        // An explicit ManagedServerID overrides load balancing, but the server is still taken
	        // only when its STATE is "1000".
	        if(masIdFromProp != null){
	            for(int i=0;i<managedServerList.size();i++){
	                HashMap<String,String> masInfo = (HashMap<String,String>)managedServerList.get(i);
	                String tmpMasID = masInfo.get("SERVERID");
	                String serverType = masInfo.get("SERVERTYPE");
	                String state  = masInfo.get("STATE");
	                AMLog.debug("EnterpriseUtil::getManagedServerProperties() serverType:"+serverType +" tmpMasID:"+tmpMasID+" masIdFromProp:"+masIdFromProp);
	                if(tmpMasID.equals(masIdFromProp) && state.equals("1000")){
	                    String hostAddress = masInfo.get("HOST");
	                    String port = masInfo.get("PORT");
                        String apiKey = masInfo.get("APIKEY");
	                    String sslPort = masInfo.get("SSLPORT");
	                    String displayName = masInfo.get("DISPLAYNAME");
	                    toRet.setProperty("MAS_ID", masInfo.get("SERVERID"));
	                    toRet.setProperty("MAS_HOST",hostAddress);
	                    toRet.setProperty("MAS_PORT",port);
	                    toRet.setProperty("MAS_SSLPORT",sslPort);
                        toRet.setProperty("MAS_APIKEY",apiKey);
	                    toRet.setProperty("MAS_DISPLAYNAME",displayName);
	                    break;
	                }
	            }
	        }else{
	                // With no explicit server id, the first server in list order that is in state
	                // "1000" and passes the load check is chosen. If none qualifies, the returned
	                // Properties are empty.
	                for(int i=0;i<managedServerList.size();i++){
	                HashMap<String,String> masInfo = (HashMap<String,String>)managedServerList.get(i);
	                int masId = Integer.parseInt(masInfo.get("SERVERID"));
	                String serverType = masInfo.get("SERVERTYPE");
                        String loadFactorStr = masInfo.get("LOADFACTOR");
	                String state =masInfo.get("STATE");
                        boolean load = isMatchingCriteria(masId,loadFactorStr);
	                AMLog.debug("EnterpriseUtil::getManagedServerProperties() serverType:"+serverType +" load:"+load);
	                if(state.equals("1000") && load){
	                    String hostAddress = masInfo.get("HOST");
	                    String port = masInfo.get("PORT");
	                    String sslPort = masInfo.get("SSLPORT");
                            String apiKey = masInfo.get("APIKEY");
	                    String displayName = masInfo.get("DISPLAYNAME");
	                    toRet.setProperty("MAS_ID", masInfo.get("SERVERID"));
	                    toRet.setProperty("MAS_HOST",hostAddress);
	                    toRet.setProperty("MAS_PORT",port);
	                    toRet.setProperty("MAS_SSLPORT",sslPort);
                            toRet.setProperty("MAS_APIKEY",apiKey);
	                    toRet.setProperty("MAS_DISPLAYNAME",displayName);
	                    break;
	                }
	            }
	        }
	        AMLog.debug("EnterpriseUtil::getManagedServerProperties() toRet:"+FormatUtil.hideSensitiveDataForLog(String.valueOf(toRet)));
	        return toRet;
	    }
            /**
             * A server qualifies only when its polling load, database load and cached monitor
             * count are all below the configured maximums.
             */
            private static boolean isMatchingCriteria(int serverId,String loadFactorStr){
                AMLog.debug("EnterpriseUtil::isMatchingCriteria() serverId:"+serverId +" loadFactorStr:"+loadFactorStr);
                // LOADFACTOR is expected as "poll.db", two integers joined by a dot, e.g. "40.25"
                // gives a poll load of 40 and a DB load of 25. A value without a dot fails on
                // loadArr[1].
                String [] loadArr = loadFactorStr.split("\\.");
                     int pollIntervalLoadFactor = Integer.parseInt(loadArr[0]);
                     int dbLoadFactor = Integer.parseInt(loadArr[1]);
                     // Unboxing throws NullPointerException when no count was cached for this
                     // server through setMasMonitorCountMap, so every candidate server needs an
                     // entry before selection.
                     int monitorCntFromCache = masMonitorCountMap.get(serverId);
                     int maxPollLoadFactor =  Integer.parseInt(DBUtil.getServerConfigValue("am.mas.polling.max.loadfactor"));
                     int maxDbLoadFactor = Integer.parseInt(DBUtil.getServerConfigValue("am.mas.database.max.loadfactor"));
                     int maxMonitorsForMAS = Integer.parseInt(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
                     // Both limits are strict, so a server exactly at the configured maximum is
                     // rejected.
                     boolean loadFactor = pollIntervalLoadFactor < maxPollLoadFactor && dbLoadFactor < maxDbLoadFactor;
                     boolean countFactor = monitorCntFromCache <maxMonitorsForMAS; 
                return loadFactor && countFactor;
            }
        
}
