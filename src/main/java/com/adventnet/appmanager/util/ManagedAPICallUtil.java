/*
 * Sends actions for monitors and groups to the managed servers that own them, through each
 * server's XML REST API. maptoManagedServers splits resource IDs into those kept locally and
 * per-server lists keyed "m,<index>" for monitors or "g,<index>" for groups. callManagedServers
 * takes that map, builds each request with formURL and sends it with callManagedRESTAPI. A shared
 * set of unreachable hosts is carried across those calls so a failed host is contacted only once
 * per batch. User-facing failure messages are collected into a single string.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ManagedAPICallUtil {

	/**
	 * Returns a two-element array: a comma-separated string of the groups and monitors with no
	 * managed server, and the map of server keys to comma-terminated ID lists. Example: if
	 * 10000003 is a group and getManagedServerIndex returns 1 for it, ob[1] holds "g,1" mapped to
	 * "10000003,".
	 */
	public static Object[] maptoManagedServers(String[] resourceIds, boolean todelete) {
		
		java.util.HashMap<String, StringBuilder> mappedresids=new java.util.HashMap<String,StringBuilder>();

		StringBuilder source=new StringBuilder();
		// The leading -1 keeps the SQL IN list non-empty when no ID parses.
		source.append("-1");
		AMConnectionPool cpool=AMConnectionPool.getInstance();
		ResultSet rs=null;
		String haidstr=null;
		String sourcestr=null;
		Object ob[] =new Object[2];
		String adminhaid="";
		String adminmonitors="";
		try{
			Long resId=0l;
			String haidnotadmin="";

			for(String resourceid:resourceIds){
				try{
					resId=Long.parseLong(resourceid);
				}catch(Exception e){
					e.printStackTrace();
					continue;
				}
				source.append(","+resId);	
			}
			sourcestr=source.toString();
			String query="select RESOURCEID from AM_ManagedObject where RESOURCEID in ("+sourcestr+") and TYPE='HAI'";
			rs=AMConnectionPool.executeQueryStmt(query);
			StringBuilder haid=new StringBuilder();

			while(rs.next()){
				haid.append(rs.getLong(1)+",");
			}
			if(rs!=null){AMConnectionPool.closeStatement(rs);}

			if(haid.length()>0){
				haidstr=haid.substring(0, haid.length()-1);


				// Groups with IDs of 10000000 or more are routed to managed servers, and smaller
				// IDs stay in adminhaid.
				for(String haidind :haidstr.split(",")){
					if(Integer.parseInt(haidind)>=10000000){
						haidnotadmin=haidnotadmin+haidind+",";
					}else{	
						adminhaid=adminhaid+haidind+",";
					}
				}
				if(haidnotadmin.length()>0){
					haidnotadmin=haidnotadmin.substring(0, haidnotadmin.length()-1);
				}
				if(adminhaid.length()>0){
					adminhaid=adminhaid.substring(0, adminhaid.length()-1);
				}

				String inqueryparam=(haidnotadmin.length()>0)?haidnotadmin:"-1";

				// Drops monitors already reached through one of the routed groups, so a group
				// action does not also reach them one by one. When deleting, every non-group
				// monitor in the input is kept.
				query="select RESOURCEID from AM_ManagedObject where RESOURCEID not in (select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+inqueryparam+")) and TYPE <> 'HAI' and RESOURCEID in ("+sourcestr+")";  	
				if(todelete) {
					query="select RESOURCEID from AM_ManagedObject where TYPE <> 'HAI' and RESOURCEID in ("+sourcestr+")";
				}
				rs=AMConnectionPool.executeQueryStmt(query);
				StringBuilder monitorids=new StringBuilder();

				while(rs.next()){
					monitorids.append(rs.getString(1)+",");
				}
				if(rs!=null){rs.close();}

				// Strips the trailing comma. If no monitor is left, sourcestr becomes empty and
				// the per-server monitor loop below is skipped.
				if(monitorids.length()>1){
					sourcestr=monitorids.substring(0, monitorids.length()-1);
				}else{
					sourcestr=monitorids.toString();
				}
		
			}
			if(sourcestr.length()>1){
				String [] monresid=sourcestr.split(",");
				StringBuilder servergrps;
				String group="m";
				int serverindex=0;
				for(String resid :monresid){
					serverindex=EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resid));

					// A positive index means a managed server owns the monitor, and its ID is
					// appended to that server's "m" list. Otherwise it is kept locally in
					// adminmonitors.
					if(serverindex>0){
						if(mappedresids.containsKey(group+","+serverindex)){
							servergrps=mappedresids.get(group+","+serverindex);
							servergrps.append(resid+",");

						}else{
							servergrps=new StringBuilder();
							servergrps.append(resid+",");
							mappedresids.put(group+","+serverindex, servergrps);
						}
					}else{
						adminmonitors=adminmonitors+resid+",";
					}
				}
			}

			if(adminmonitors.length()>1){
				adminmonitors=adminmonitors.substring(0, adminmonitors.length()-1);
			}

			// Groups at or above the threshold whose index is not positive are not added to either
			// result.
			if(haidnotadmin.length()>1){ 
				String [] haidids=haidnotadmin.split(",");
				StringBuilder servergrps;
				String group="g";
				int serverindex=0;
				for(String resid :haidids){
					serverindex=EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resid));

					if(serverindex>0){
						if(mappedresids.containsKey(group+","+serverindex)){
							servergrps=mappedresids.get(group+","+serverindex);
							servergrps.append(resid+",");

						}else{
							servergrps=new StringBuilder();
							servergrps.append(resid+",");
							mappedresids.put(group+","+serverindex, servergrps);
						}
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}

		// Joins the local groups and local monitors, adding a comma only when both are non-empty.
		ob[0]=adminhaid+(((adminhaid.length()>0 && adminmonitors.length()>0))? ",":"")+adminmonitors;
		ob[1]=mappedresids;
		return ob;
	}

	/**
	 * Defaults to including monitor entries, no timestamp (-1) and suppress type 0.
	 */
	public static String callManagedServers(HashMap<String,StringBuilder> managedresourcelist, String actiontoperform, boolean ignoretype){
		return callManagedServers(managedresourcelist, actiontoperform, ignoretype, true);
	}
	public static String callManagedServers(HashMap<String,StringBuilder> managedresourcelist, String actiontoperform, boolean ignoretype, boolean considermonitors){
		return callManagedServers(managedresourcelist, actiontoperform, ignoretype, considermonitors, -1L, 0);
	}
	/**
	 * Empty on full success. Otherwise each failure message is wrapped as "|message|" and appended
	 * in map iteration order.
	 */
	public static String callManagedServers(HashMap<String,StringBuilder> managedresourcelist,String actiontoperform,boolean ignoretype, boolean considermonitors, long timestamp, int suppressAlerts){
		ResultSet rs=null;
		AMConnectionPool cpool = AMConnectionPool.getInstance();
		StringBuilder actionmessage = new StringBuilder();
		// Holds "host:port" values that failed to connect. It is shared by every request in this
		// call.
		HashSet<String> faileshost=new HashSet <String>();
		try{
			Set<String> keys=managedresourcelist.keySet();
			Iterator<String> it=keys.iterator();
			String serverkey="";
			StringBuilder resourceidslist=null;
			String[] url =null;
			
			while(it.hasNext()){
				serverkey=it.next();
				resourceidslist=managedresourcelist.get(serverkey);

				// Group entries are always sent one group ID per request.
				if(serverkey.startsWith("g")){
					// Drops the trailing comma left by maptoManagedServers, so each list must be
					// non-empty.
					String resourceidsliststr=resourceidslist.substring(0,resourceidslist.length()-1);
					String[] haid=resourceidsliststr.split(",");

					for(String indhaid:haid){

						url=formURL(serverkey,actiontoperform,indhaid,ignoretype,false,timestamp,suppressAlerts);
						String message=callManagedRESTAPI(url[0],url[1],url[2],indhaid,faileshost);
						if(message!=null && message.length()>0){
							actionmessage.append("|"+message+"|");
						}
					}

				}else if(considermonitors){
					// With ignoretype set, every monitor gets its own request under the resourceid
					// parameter. Otherwise the whole list goes to the server in one request.
					if(ignoretype){
						String resourceidsliststr=resourceidslist.substring(0,resourceidslist.length()-1);
						url=formURL(serverkey,actiontoperform,resourceidsliststr,ignoretype,false,timestamp,suppressAlerts);
						String[] resid=resourceidsliststr.split(",");

						for(String indresid:resid){

							url=formURL(serverkey,actiontoperform,indresid,ignoretype,false,timestamp,suppressAlerts);
							String message=callManagedRESTAPI(url[0],url[1],url[2],indresid,faileshost);
							if(message!=null && message.length()>0){
								actionmessage.append("|"+message+"|");
							}
						}
					}else{
						String resourceidsliststr=resourceidslist.substring(0,resourceidslist.length()-1);
						url=formURL(serverkey,actiontoperform,resourceidsliststr,ignoretype,false,timestamp,suppressAlerts);

						String message=callManagedRESTAPI(url[0],url[1],url[2],resourceidsliststr,faileshost);
						if(message!=null && message.length()>0){
							actionmessage.append("|"+message+"|");
						}

					}
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return actionmessage.toString();
	}

	// Hides the api key value of a request url before it is logged
	private static String maskApiKey(String url){
		return url!=null ? url.replaceAll("apikey=[^&]*", "apikey=****") : null;
	}

	/**
	 * Returns an empty string when the server reply contains "4000", and otherwise a localized
	 * message naming the resources from residslist. After a connection failure, host is added to
	 * faileshost, so later calls for the same host skip the request and return the
	 * connection-failed message.
	 */
	public static String callManagedRESTAPI(String url,String tempUri,String host,String residslist,HashSet<String> faileshost){
		ResultSet rs=null;
		AMConnectionPool cpool=AMConnectionPool.getInstance();
		String wholedata = "";
		String errormessage = "";
		
		try{
			
			if(!faileshost.contains(host)){
				
				URL server=new URL(url);
				
				Map<String,String> headerParams = new HashMap<String,String>();
				headerParams.put("Content-Type", "text/html");
				headerParams.put(Constants.header_key, Constants.header_val);
				headerParams.put("Referer",tempUri);
				headerParams.put("Pragma", "no-cache");
				
				// Only the host, port and path with query string are taken from url. The request
				// is a GET with the Referer header set to the relative URI.
				HTTPResponse rsp  = new EnterpriseConnectionUtil().initProbeConnection(server.getHost(),server.getPort(),server.getFile()).setHeaders(headerParams).setMethod("GET").getProbeServerResponse(-1);

				// Connectivity failures are turned into ConnectException so that the catch below
				// marks the host as unreachable. Other non-200 replies give the generic message
				// instead.
				if(EnterpriseConnectionUtil.isConnectivityFalure(rsp.getErrorCode())){
					throw new ConnectException("Connection failed with message '" + rsp.getErrorMsg() + "'");
				}
				if(rsp.getResponseCode()!=HttpURLConnection.HTTP_OK){
					throw new Exception("Request failed. Response code : " + rsp.getResponseCode()+ ", EUMErrorCode:" +  rsp.getErrorCode() + ", EUMErrMsg:" + rsp.getErrorMsg());
				}
				if(rsp.getResponseCode()==HttpURLConnection.HTTP_OK){
					String displaynames=DBUtil.getDisplaynameforResourceID(residslist,true);
					wholedata = rsp.getResponse();
					// A reply without "4000" counts as a failure. The text of its message element,
					// if present, is shown through the action.restapi resource key.
					if(wholedata.indexOf("4000")==-1){
						int msgstindx=wholedata.indexOf("<message>");
						int msgendx=wholedata.indexOf("</message>");
						if(msgstindx!=-1 && msgendx!=-1){
							errormessage=wholedata.substring(msgstindx+8,msgendx);
							errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.action.restapi",new String[]{displaynames,errormessage});
						}else{
							errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.action.unknown",new String[]{displaynames});
						}
					}				

				}else{
					String displaynames=DBUtil.getDisplaynameforResourceID(residslist,true);
					errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.action.unknown",new String[]{displaynames});
				}
			}else{
				String displaynames=DBUtil.getDisplaynameforResourceID(residslist,true);
				errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.con.failed",new String[]{displaynames,host});

			}
		}catch(ConnectException e){
			AMLog.audit("Connection to host url failed for :"+host);
			// The API key is masked before the URL reaches the audit log.
			AMLog.audit("RESAPI Call failed for URL :"+maskApiKey(url));
			String displaynames=DBUtil.getDisplaynameforResourceID(residslist,true);
			errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.con.failed",new String[]{displaynames,host});
			faileshost.add(host);
			return errormessage;
		}catch(Exception e){
			e.printStackTrace();
			AMLog.audit("RESAPI Call failed for URL :"+maskApiKey(url));
			String displaynames=DBUtil.getDisplaynameforResourceID(residslist,true);
			errormessage=FormatUtil.getString("am.webclient.monitorgrp.apimessage.action.unknown",new String[]{displaynames});
			return errormessage;	
						
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return errormessage;
	}

	public static String[] formURL(String serverkey,String actiontoperform,String resourceidslist,boolean ignoretype){
		return formURL(serverkey, actiontoperform, resourceidslist, ignoretype, false, -1L, 0);
	}
	public static String[] formURL(String serverkey,String actiontoperform,String resourceidslist,boolean ignoretype,boolean isFailover){
		return formURL(serverkey, actiontoperform, resourceidslist, ignoretype, isFailover, -1L, 0);
	}
	/**
	 * Returns the full https URL, the relative URI and "host:port", which callers use as the
	 * failed-host key. If a query fails or no server row matches, the fields not yet filled stay
	 * empty.
	 */
	public static String[] formURL(String serverkey,String actiontoperform,String resourceidslist,boolean ignoretype,boolean isFailover, long timestamp, int suppressAlerts){
		
		ResultSet rs=null;
		String httpurl ="";
		String uri="";
		String sslprt="";
		String host="";

		try{	
			String [] serverdet=serverkey.split(",");
	
			// Gets the API key by server index. If several rows match, the last one wins.
			String query ="select "+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY from AM_MAS_SERVER_EXT where SERVERID="+AMSecurityUtil.parseLong(serverdet[1]);

			rs=AMConnectionPool.executeQueryStmt(query);
			String apikey = "";
			while(rs.next())
			{

				apikey = rs.getString(1);
			}
			if(rs!=null){AMConnectionPool.closeStatement(rs);}

			String montype="resourceid";

			// The haid parameter is used only for group keys when ignoretype is false. Every other
			// case sends resourceid.
			if(!ignoretype){
				if("g".equals(serverdet[0])){montype="haid";}
			}

			resourceidslist=resourceidslist.substring(0, resourceidslist.length());

			// The server row is found by its allotted range, which is the index times
			// EnterpriseUtil.RANGE. When isFailover is set, only rows in state 1000 match, and
			// only the first row is used.
			query="select HOST,SSLPORT from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+(Integer.parseInt(serverdet[1])*EnterpriseUtil.RANGE);
		
			if (isFailover) {
				query+=" AND STATE = 1000";
			}
			rs=AMConnectionPool.executeQueryStmt(query);	

			if(rs.next()){
				host=rs.getString(1);
				sslprt=String.valueOf(rs.getInt(2));
			}

			if(rs!=null){AMConnectionPool.closeStatement(rs);}

			// Example: serverkey "g,3" with "enableactions" gives
			// /AppManager/xml/EnableDisableAlarmsAction?apikey=<key>&haid=<ids>&alteraction=enable.
			// The two unmanage actions also pass suppresstype and timestamp. Any other action name
			// becomes the path segment itself.
			if("enableactions".equals(actiontoperform)){

				uri="/AppManager/xml/EnableDisableAlarmsAction?apikey="+apikey+"&"+montype+"="+resourceidslist+"&alteraction=enable";

			}else if("disableactions".equals(actiontoperform)){
					uri="/AppManager/xml/EnableDisableAlarmsAction?apikey="+apikey+"&"+montype+"="+resourceidslist+"&alteraction=disable";
			}else if("UnmanageMonitor".equals(actiontoperform) || "UnmanageAndResetMonitor".equals(actiontoperform)) {
				uri="/AppManager/xml/"+actiontoperform+"?apikey="+apikey+"&"+montype+"="+resourceidslist+"&suppresstype="+suppressAlerts+"&timestamp="+timestamp;	
			}else{
				uri="/AppManager/xml/"+actiontoperform+"?apikey="+apikey+"&"+montype+"="+resourceidslist;
			}
			httpurl="https://"+host+":"+sslprt+uri;


		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs!=null){
				AMConnectionPool.closeStatement(rs);
			}
		}
		return new String[]{httpurl,uri,host+":"+sslprt};
	}	
}
