/*
 * Polls an Apache server's status page once per call and stores what it finds. getCollectedData
 * skips resources that are under maintenance or unmanaged, reads login and status-URL settings
 * from AM_APACHE_CONFIG, and fetches the page through URLDataCollector. It turns the page's "key:
 * value" lines into a map and derives requests per minute and bytes per request, using the
 * previous AM_ApacheDetails row when one exists. It writes AM_ApacheDetails and
 * AM_ManagedObjectData rows, feeds attribute ids 2100 and 2102–2118 to AMThresholdApplier, and
 * runs RCA on 2101. updateResourceConfig keeps the per-resource error text in AM_RESOURCECONFIG,
 * using the static resConfigList, loaded when the class is initialised, to choose between insert
 * and update.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ApacheDataCollector implements ApplnDataCollectionInf {

    /**
     * Integer ids of resources known to have an AM_RESOURCECONFIG row. It is seeded with
     * Apache-server resources at class load and grown by updateResourceConfig, which reads it to
     * pick an update instead of an insert.
     */
    static ArrayList resConfigList = new ArrayList();

    static {
        // Runs once when the class is initialised; a query failure is only logged, leaving the
        // list with whatever ids were read before the failure.
        ResultSet set = null;
        try {
            set = AMConnectionPool.executeQueryStmt("select AM_RESOURCECONFIG.RESOURCEID from AM_RESOURCECONFIG,AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID AND TYPE='Apache-server'");

            while (set.next()) {
                if (!resConfigList.contains(set.getString(1)))
                    resConfigList.add(Integer.parseInt(set.getString(1)));
            }


        } catch (Exception e) {
            AMLog.debug("ApacheDataCollector: static() | resConfigList = "+resConfigList.toString()+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(set);
        }

        AMLog.debug("ResourceIds list in the static method of Apache is resConfigList=" + resConfigList.toString());


    }

    /**
     * No setup is needed; every setting is read from the database on each poll.
     */
    public void initialize(String xmlName) {
    }

    private int error_type = 1;
    private String monitor_error_msg = "";


    /**
     * Runs one poll for the resource in coldata, which must be a ResourceConfig. It returns null
     * on every path: results go to the database, to threshold and RCA processing, and to
     * Constants.updateErrors. The finally block records this poll's duration, or clears the cached
     * duration when the poll was skipped.
     */
    public ApplnData[] getCollectedData(CollectData coldata) {
            int resID = -1;
            long startTime = System.currentTimeMillis();
            boolean removeDcTimeCache = false;
            PreparedStatement ps = null;
        try {
            ResourceConfig obj = null;
            long pollinterval = coldata.getPollInterval();
            // Next poll time in milliseconds; for example, a poll interval of 300 seconds gives
            // startTime + 300000.
            long nextpoll = startTime + (pollinterval * 1000);
            try {
                obj = (ResourceConfig) coldata;
            } catch (Exception e) {
                AMLog.debug("ApacheDataCollector: getCollectedData() | coldata = "+coldata.getProperties()+" | Exception= "+e.getMessage());
                e.printStackTrace();
            }
            resID = obj.getresourceID();

            //checking the RunningStatus of the MO and doing dataCollection if running
            if (DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 2100, System.currentTimeMillis())) {
                // Only the maintenance and unmanaged exits set this, so the finally block removes
                // the cached collection time instead of updating it.
                removeDcTimeCache = true;
                Constants.updateErrors(resID, "information", "am.datacollection.maintenance", startTime, nextpoll,-1,startTime);
                return null;
            }
            if (DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))) {
                removeDcTimeCache = true;
                Constants.updateErrors(resID, "information", "am.datacollection.unmanaged", startTime, nextpoll,-1,startTime);
                return null;
            }
            int port = obj.getApplnDiscPort();
            String host = obj.getHostName();
            obj.getDcStarted();
            String target = "";
            int portNo = -1;
            boolean authentication = false;
            boolean isstatusurl = false;
            String username = "";
            String password = "";
            String statusurl = "";
            ResultSet apache_config = null;
            ResultSet password_rs = null;
            try {
                apache_config = AMConnectionPool.executeQueryStmt("select * from AM_APACHE_CONFIG where RESID=" + resID);
                // The password is decoded inside the SQL through DBQueryUtil.decode, so it comes
                // from a second query on the same row.
                password_rs = AMConnectionPool.executeQueryStmt("select " + DBQueryUtil.decode("password") + "as  PASSWORD from AM_APACHE_CONFIG where RESID=" + resID);
                UrlDataCollector.threadurlid.put(new Long(Thread.currentThread().hashCode()), new Long(resID));  // lets UrlDataCollector look up the monitor id for this thread

                // Both result sets must have a row. Otherwise the poll runs without authentication
                // against the default /server-status?auto URL.
                if (apache_config.next() && password_rs.next()) {
                    authentication = apache_config.getBoolean("AUTHENTICATION");
                    isstatusurl = apache_config.getBoolean("ISURL");
                    if (authentication) {
                        username = apache_config.getString("USERNAME");
                        password = password_rs.getString("PASSWORD");
                    }
                    if (isstatusurl) {
                        statusurl = apache_config.getString("URL");
                    }
                }
            } catch (Exception exc) {
                AMLog.debug("ApacheDataCollector: getCollectedData(): resID = "+resID+" | Exception :"+exc.getMessage());
                exc.printStackTrace();

            }
            finally{
                AMConnectionPool.closeResultSet(apache_config);
                AMConnectionPool.closeResultSet(password_rs);
            }

            long responseTime = 0;
            // Placeholder health; it is replaced by the RCA result before anything is stored.
            int health = 5;
            portNo = obj.getApplnDiscPort();
            target = obj.getHostName();
            // An IPv6 literal is bracketed so it can sit in a URL before the port; for example,
            // "::1" becomes "[::1]".
            String hostStr = host.indexOf(":")!=-1 ? ("[" + host + "]") : host;
            String resourceName = coldata.getResourceName();
            String text = null;
            boolean statuscode = false;
            int enablestatus = 1;

            // Stays 0 on every path except the outer exception handler, which sets codes 1–5 by
            // exception type.
            int connectionstatus = 0;

            AMThresholdApplier thresholdobj = new AMThresholdApplier();
            int responsecode = -1;
            String query = null;

            HashMap attributes = new HashMap();
            int tempexc = 0;
            boolean poll_allowed=true;

            try {

                String sslenabled = "false";
                // getsslstatus returns "true" only when an AM_JBOSS_AUTHINFO row for this resource
                // holds "true"; in every other case the scheme stays http.
                sslenabled = getsslstatus(resID);
                String http = "http";
                if (sslenabled.equals("true")) {
                    http = "https";
                }
                String urlcon = isstatusurl ? statusurl : http + "://" + hostStr + ":" + portNo + "/server-status?auto";
                AMLog.debug("ApacheDataCollector: getCollectedData() | resID = "+resID+" | urlcon = "+urlcon);

                // If name resolution fails, the unresolved host string is kept and passed to the
                // proxy check as the fully qualified name.
                String fqdnHostName = hostStr;
                try {
                    fqdnHostName = InetAddress.getByName(hostStr).getCanonicalHostName();
                } catch(Exception e) {
                    AMLog.debug("ApacheDataCollector: getCollectedData() | Getting fqdnHostName for hostStr = "+hostStr+" | Exception="+e.getMessage());
                    e.printStackTrace();
                }

                Hashtable<String,Object> config = new Hashtable<String,Object>();
                HashMap<String,Object> hm = new HashMap<String,Object>();
                config.put("mt", "URL");
                config.put("mn", "apache");
                config.put("a", urlcon);
                config.put("hn", "apacheHeader");
                config.put("hv", "apacheValue");
                config.put("webContent", "yes");
                config.put("returnRespStr", "false");
                if (authentication) {
                    config.put("un", username);
                    config.put("ps", password);
                }
                // Proxy settings are added only when ProxyUtil decides this host needs a proxy;
                // the values come from the proxy properties.
                if(ProxyUtil.isProxyRequired(host, fqdnHostName)) {
                    config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
                    Properties proxyprop = ProxyUtil.getProxyProps(true);
                    config.put("proxyHost", proxyprop.getProperty("host"));
                    config.put("proxyPort", proxyprop.getProperty("port"));
                    config.put("proxyUsername", proxyprop.getProperty("username"));
                    config.put("proxyPassword", proxyprop.getProperty("password"));
                }
                config.put("clientversion",5);
                // This second put replaces the "mt" value set above, so the collector receives
                // "Apache-server".
                config.put("mt","Apache-server");


                try {

                    URLDataCollector urlDC = new URLDataCollector();
                    hm = urlDC.startDatacollection(config);
                    // If the result map lacks "responsecode" or holds a non-number, the parse
                    // throws and the catch sets the code to 0. responseTime then keeps its
                    // previous value, which is 0 unless it was already parsed.
                    responsecode = Integer.parseInt((String) hm.get("responsecode"));
                    text = (String) hm.get("htmlresponse");
                    responseTime = Long.parseLong((String) hm.get("responsetime"));

                } catch (Exception ex) {
                    responsecode = 0;
                    AMLog.debug("ApacheDataCollector: getCollectedData():|using URLDatacollector | urlcon = "+urlcon+" | hm= "+hm.toString()+" | Exception :"+ex.getMessage());
                    ex.printStackTrace();

                }

                // Attribute 2100 is fed 1 when the status page was read. On a non-200 response
                // (a closed port comes back as code 0, not as an exception) it is applied below
                // with 0 and the error message instead, once a poll.
                thresholdobj.applyThreshold(resID, 2102, responseTime, startTime);


                String errorMessage = "";
                // Only 200 sets statuscode, and with it the parsing and storing of metrics below.
                // Codes 400, 401, 403, 404, 500 and 503 get their own message key. Other 4xx and
                // 5xx codes get a generic message with the code. Anything else, including 0, gets
                // the connectivity message when the collector reported error code 5301, and the
                // generic message otherwise.
                if (responsecode == 200) {
                    statuscode = true;
                    thresholdobj.applyThreshold(resID, 2100, 1L, startTime);
                    updateResourceConfig(resID, "DataCollection happens");
                    Constants.updateErrors(resID, "information", "am.datacollection.success", startTime, nextpoll,-1,startTime);
                } else if (Arrays.asList(400,401,403,404,500,503).contains(responsecode)) {
                    errorMessage = FormatUtil.getString("am.webclient.apache.server.errorcode."+responsecode);
                    updateResourceConfig(resID, errorMessage);
                    Constants.updateErrors(resID, "error", errorMessage, startTime, nextpoll,-1,startTime);
                } else if (responsecode >= 400 && responsecode < 600) {
                    	errorMessage = FormatUtil.getString("am.webclient.apache.server.common.http.errormsg", new String[] { ""+ responsecode});
                        updateResourceConfig(resID, errorMessage);
                        Constants.updateErrors(resID, "error", errorMessage, startTime, nextpoll,-1,startTime);
                } else {
                	// 5301 is the URL collector's connectivity error code
                	if (hm.get("error_code") != null && 5301 == Integer.parseInt((String) hm.get("error_code") )){
                		errorMessage = FormatUtil.getString("am.webclient.discovery.server.connectivity.error");
                	} else {
                		errorMessage = FormatUtil.getString("am.webclient.apache.server.common.http.errormsg", new String[] { ""+ responsecode});
                	}

                    updateResourceConfig(resID, errorMessage);
					Constants.updateErrors(resID, "error", errorMessage, startTime, nextpoll,-1,startTime);
                }

				// Full data collection check
				if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resID))){
					poll_allowed=false;
					AMLog.debug("ApacheDataCollector: getCollectedData() |Full Data Collection is false for  | resID="+resID+" | urlcon = "+urlcon+" | resourceName= "+resourceName);
				}
                try {
                    if (statuscode) {
                        int i = 0;
						// Splits the page into lines; "BusyWorkers: 3" becomes key "BusyWorkers"
						// and value " 3". The leading space is kept and trimmed later. A line with
						// no colon, or one that starts with a colon, is skipped.
						StringTokenizer st = new StringTokenizer(text, "\n");
						String busyval1 = null;
						String busyval2 = null;
						while (st.hasMoreTokens()) {
							String line = st.nextToken();
							int index = line.indexOf(":");
							if(index <= 0) {
								AMLog.debug("ApacheDataCollector : Apache resourceid : "+resID+", response 1 does not have proper format. So ignoring it. Reponse : "+line);
                                continue;
							}
							String temp_att = line.substring(0, index);
                            String temp_val = line.substring(index+1);
                            attributes.put(temp_att, temp_val);
                            i++;
                        }

						// Worker counts are read from the BusyWorkers/IdleWorkers pair when
						// present, and from BusyServers/IdleServers otherwise. If neither pair is
						// present, both values stay null.
						if(attributes.containsKey("BusyWorkers")) {
							busyval1 = String.valueOf(attributes.get("BusyWorkers"));
							busyval2 = String.valueOf(attributes.get("IdleWorkers"));
						} else if(attributes.containsKey("BusyServers")) {
							busyval1 = String.valueOf(attributes.get("BusyServers"));
							busyval2 = String.valueOf(attributes.get("IdleServers"));
						}
						// A page that yields exactly three pairs switches to the reduced insert
						// and skips the full-metrics insert.
						if(attributes.size() == 3) {
							enablestatus = 0;
						}

                        String query1 = null;
                        float rpm = 0;
                        // Converting requests per second to requests per minute
                        try{
                        	if(attributes.containsKey("ReqPerSec")){
                        		// Rounds half up to a whole number; for example, ReqPerSec 0.4166
                        		// gives 24.996, whose fraction is at least 0.5, so the result is
                        		// 25. When ReqPerSec is absent, the value stored back is "0.0".
                        		rpm = Float.parseFloat(String.valueOf(attributes.get("ReqPerSec")).trim())*60;
                        		if(rpm % 1 < 0.5) {
                        			rpm = (new Float(rpm)).intValue();
                        		} else {
                        			rpm = (new Float(rpm)).intValue() + 1;
                        		}
                                if(rpm < 0) {
                                    rpm = 0;
                                }
                        	}
                        	attributes.put("ReqPerSec", String.valueOf(rpm));
							}catch(Exception exc){
								AMLog.debug("ApacheDataCollector: getCollectedData():| parsing 'ReqPerSec' from response received  resID="+resID+" | urlcon = "+urlcon+" | attributes= "+attributes.toString()+" | Exception="+exc.getMessage());
								exc.printStackTrace();
							} 

                        ResultSet rs1 = null;
                        try{
                        	int poll_interval = coldata.getPollInterval();
                        	//Requests per minute is recomputed from the previous sample only when "Uptime" is at least the poll interval
                        	if(Long.parseLong(String.valueOf(attributes.get("Uptime")).trim()) < poll_interval) {
                        		AMLog.info("ApacheDataCollector: getCollectedData():| parsing 'Uptime' from response received  resID="+resID+" | urlcon = "+urlcon+" | attributes= "+attributes.toString()+" | poll_interval="+poll_interval);
                        	} else {
								// Takes the newest stored row with a real TOTALACCESSES value, as
								// ordered by collection time, as the previous sample.
								String request_query = DBQueryUtil.getTopNValues("select TOTALACCESSES,COLLECTIONTIME from AM_ApacheDetails where RESID="+resID+" and TOTALACCESSES!='-1' order by collectiontime desc","1");
								rs1 = AMConnectionPool.executeQueryStmt(request_query);
								if(rs1.next()){
									// The access count difference is divided by the seconds since
									// that row was collected, then scaled to a minute. For
									// example, 1300 minus 1000 accesses over 300000 ms gives
									// 300/300 = 1 per second, so 60. A negative result is stored
									// as -1.
									rpm = (float) (((Double.parseDouble(String.valueOf(attributes.get("Total Accesses")).trim())
									-rs1.getDouble(1))/((startTime-rs1.getDouble(2))/1000))*60);
									if(rpm % 1 < 0.5) {
										rpm = (new Float(rpm)).intValue();
									} else {
										rpm = (new Float(rpm)).intValue() + 1;
									}	
									if(rpm < 0) {
										rpm = -1;
									}	
									attributes.put("ReqPerSec", String.valueOf(rpm));
								}
							}
							}catch(Exception exc){
								AMLog.debug("ApacheDataCollector: getCollectedData():| parsing 'Total Accesses' & 'Uptime'  from response received  resID="+resID+" | urlcon = "+urlcon+" | attributes= "+attributes.toString()+" | Exception="+exc.getMessage());
								exc.printStackTrace();
							}finally{
								AMConnectionPool.closeResultSet(rs1);
							}

                        ResultSet rs2 = null;
                        try{
                        	int poll_interval = coldata.getPollInterval();
                        	//Bytes per request is computed from the previous sample only when "Uptime" is at least the poll interval
                        	if(Long.parseLong(String.valueOf(attributes.get("Uptime")).trim()) < poll_interval) {
                        		AMLog.info("ApacheDataCollector: getCollectedData():| parsing 'Uptime' from response received  resID="+resID+" | urlcon = "+urlcon+" | attributes= "+attributes.toString()+" | poll_interval="+poll_interval);
                        	} else {
								String request_query = DBQueryUtil.getTopNValues("select TOTALACCESSES,TOTALKB,UPTIME from AM_ApacheDetails where RESID="+resID+" and TOTALACCESSES!='-1' order by collectiontime desc","1");
								rs2 = AMConnectionPool.executeQueryStmt(request_query);
								if(rs2.next()){
									// Byte difference over access difference against the previous
									// row. For example, Total kBytes 500 versus 400 gives 102400
									// bytes; over 1300 minus 1000 accesses that is 341.33, rounded
									// to 341.
									double bpr = (float) (((Double.parseDouble(String.valueOf(attributes.get("Total kBytes")).trim())*1024)
									-(rs2.getDouble(2)*1024))/((Double.parseDouble(String.valueOf(attributes.get("Total Accesses")).trim()))
									-rs2.getDouble(1)));

									if(bpr % 1 < 0.5) {
										bpr = (new Float(bpr)).intValue();
									} else {
										bpr = (new Float(bpr)).intValue() + 1;
									}	
									attributes.put("BytesPerReq", String.valueOf(bpr));

								}
							}
							}catch(Exception exc){
								AMLog.debug("ApacheDataCollector: getCollectedData():| parsing 'Total kBytes' & 'Total Accesses'  from response received  resID="+resID+" | urlcon = "+urlcon+" | attributes= "+attributes.toString()+" | Exception="+exc.getMessage());
								exc.printStackTrace();
							}finally{
								AMConnectionPool.closeResultSet(rs2);
							}
						
						// Each metric falls back to -1 or -1.0 when absent or unparsable, so the
						// row can still be inserted.
						float durationPerReq = getDataForMetric(attributes, "DurationPerReq", -1.0F);
						long connsTotal = getDataForMetric(attributes, "ConnsTotal", -1);
						long connsAsyncWriting = getDataForMetric(attributes, "ConnsAsyncWriting", -1);
						long connsAsyncKeepAlive = getDataForMetric(attributes, "ConnsAsyncKeepAlive", -1);
						long connsAsyncClosing = getDataForMetric(attributes, "ConnsAsyncClosing", -1);
						long processes = getDataForMetric(attributes, "Processes", -1);
						float load1 = getDataForMetric(attributes, "Load1", -1.0F);
						float load5 = getDataForMetric(attributes, "Load5", -1.0F);
						float load15 = getDataForMetric(attributes, "Load15", -1.0F);

						String serverVersion="", apacheVersion="", osVersion="";	
						if (attributes.containsKey("ServerVersion")){
							try {
								serverVersion = String.valueOf(attributes.get("ServerVersion")).trim();			
								// For a value such as "Apache/2.4 (Unix)", apacheVersion becomes
								// "2.4" and osVersion becomes "Unix". A first word that is not
								// Apache/... leaves apacheVersion empty.
								String[] versions = serverVersion.split(" ");
								if(versions[0] != null && versions[0].split("/")[0].equalsIgnoreCase("Apache")){
									apacheVersion = versions[0].split("/")[1];
								}
								if(versions.length > 1 && StringUtils.isNotEmpty(versions[1].trim()))
								{
									/*
									* Apache server version is in the form "Server version: Apache/2.4.27 (Ubuntu)". If we parse using split(" "), 
                                    * "(Ubuntu)" will be obtained as the second part of the array. Note that the value within parentheses refers to the operating system on which it is running 
                                    * Since, the operating system is not required fully with parentheses, we take only the content of OS within parentheses.
                                    * We also verify if it starts with an open brace and ends with a close brace to assure ourselves that it indeed cointains the name of the OS enclosed
                                    * within braces.
                                    */
									if(versions[1].startsWith("(") && versions[1].endsWith(")")){
										osVersion = versions[1].substring(1, versions[1].length() - 1);
									}
								}	
							} catch(Exception e) {
								AMLog.debug("ApacheDataCollector: getCollectedData(): error : | Parsing server version from response received : "+attributes.get("ServerVersion")+"| Error msg : "+e.getMessage());
								e.printStackTrace();
							}
						}
						String serverBuilt = "";
						String serverBuiltRegex = "^([0-9]{4}-[0-9]{2}-[0-9]{2}T([0-9]{2}:){2}[0-9]{2})$";
						// Matches any key containing "server built", ignoring case. A value in the
						// form yyyy-MM-ddTHH:mm:ss is reformatted as "MMM dd yyyy HH:mm:ss"; any
						// other value is stored unchanged.
						for(Iterator iterator=attributes.keySet().iterator();iterator.hasNext();){
							Object key = iterator.next();
							String attrname = String.valueOf(key).toLowerCase();
							if(attrname.indexOf("server built")!=-1){
								try{
									String serverBuiltTime = String.valueOf(attributes.get(key)).trim();				    	
									Pattern pattern = Pattern.compile(serverBuiltRegex);
									Matcher m = pattern.matcher(serverBuiltTime);
									if(!m.matches()){
										serverBuilt = serverBuiltTime;
									}else{
										DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
										DateTimeFormatter outputdf = DateTimeFormatter.ofPattern("MMM dd yyyy HH:mm:ss");
										LocalDateTime dt = LocalDateTime.parse(serverBuiltTime, dtf);
										serverBuilt = dt.format(outputdf);
									}				    	
								}
								catch(Exception e){
									e.printStackTrace();
								}
							}
						}
				    	long totalAccess = getDataForMetric(attributes, "Total Accesses", -1);
						long totalKBytes = getDataForMetric(attributes, "Total kBytes", -1);
						long serverUptimeHours = -1;
						// Uptime takes priority over ServerUptimeSeconds; the seconds are
						// converted to whole hours by integer division, for example 7200 to 2. The
						// -1 fallback is left as is.
						if(attributes.containsKey("Uptime")) {
							serverUptimeHours = getDataForMetric(attributes, "Uptime", -1);
						} else if(attributes.containsKey("ServerUptimeSeconds")) {
							serverUptimeHours = getDataForMetric(attributes, "ServerUptimeSeconds", -1);
						}

				    	if(serverUptimeHours != -1) {
				    		serverUptimeHours = serverUptimeHours/3600;
				    	}				    	
						String serverUptime = getDataForMetric(attributes, "ServerUptime", "");
				    	float bytesPerSec = getDataForMetric(attributes, "BytesPerSec", -1.0F);
						float bytesPerReq = getDataForMetric(attributes, "BytesPerReq", -1.0F);
                        if (enablestatus == 1) {
	                        // CPULoad defaults to "-1" when the page lacks it, so the float parse
	                        // below still succeeds.
	                        String cpuLoad = (String)attributes.get("CPULoad") == null ? "-1" : (String)attributes.get("CPULoad");
	                        try {
	                            query1 = "INSERT INTO AM_ApacheDetails(RESID,TOTALACCESSES,TOTALKB,CPULOAD,UPTIME,REQPERMIN,BYTESPERSEC,BYTESPERREQ,BUSYSERVERS,IDLESERVERS,RESPONSECODE,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME,DURATIONPERREQ,CONNSTOTAL,CONNSASYNCWRITING,CONNSASYNCKEEPALIVE,CONNSASYNCCLOSING,PROCESSES,LOAD1,LOAD5,LOAD15,SERVERUPTIME,APACHEVERSION,OSVERSION,SERVERBUILT) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
								// The full-metrics row; a failure while filling or running it is
								// logged, the row is skipped, and thresholds are still applied.
								ps = AMConnectionPool.getPreparedStatement(query1);
								ps.setInt(1,resID);ps.setLong(2,totalAccess);ps.setLong(3,totalKBytes);
								ps.setFloat(4,Float.parseFloat(cpuLoad.trim()));ps.setLong(5,serverUptimeHours);ps.setFloat(6,rpm);
								ps.setFloat(7,bytesPerSec);ps.setFloat(8,bytesPerReq);ps.setLong(9,Long.parseLong(busyval1.trim()));
								ps.setLong(10,Long.parseLong(busyval2.trim()));ps.setLong(11,responsecode);ps.setLong(12,enablestatus);
								ps.setLong(13,connectionstatus);ps.setLong(14,startTime);ps.setFloat(15,durationPerReq);ps.setLong(16,connsTotal);
								ps.setLong(17,connsAsyncWriting);ps.setLong(18,connsAsyncKeepAlive);ps.setLong(19,connsAsyncClosing);
								ps.setLong(20,processes);ps.setFloat(21,load1);ps.setFloat(22,load5);ps.setFloat(23,load15);
								ps.setString(24,serverUptime);ps.setString(25,apacheVersion);
								ps.setString(26,osVersion);ps.setString(27,serverBuilt);
								AMConnectionPool.executeUpdateStmt(ps);
	                        } catch (Exception e) {
	                            AMLog.debug("ApacheDataCollector : getCollectedData : exception occurred while updating the data in DB : Exception= "+e.getMessage());
	                        }
                        	finally {
								AMConnectionPool.closePreparedStatement(ps);
							}
                        } else {
	                        try{
	                        	if(poll_allowed){
									query1 = "insert into AM_ApacheDetails(RESID,BUSYSERVERS,IDLESERVERS,RESPONSECODE,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) values(?,?,?,?,?,?,?)";
									ps = AMConnectionPool.getPreparedStatement(query1);
									ps.setInt(1,resID);
									// String.valueOf turns a missing worker count into the text
									// "null", which is written as SQL NULL instead of being
									// parsed.
									String busy = String.valueOf(busyval1).trim();
									String idle = String.valueOf(busyval2).trim();
									if("null".equals(busy)) { ps.setNull(2,Types.BIGINT); } else { ps.setLong(2,Long.parseLong(busy)); }
									if("null".equals(idle)) { ps.setNull(3,Types.BIGINT); } else { ps.setLong(3,Long.parseLong(idle)); }
									ps.setLong(4,responsecode);ps.setLong(5,enablestatus);ps.setLong(6,connectionstatus);ps.setLong(7,startTime);
									AMConnectionPool.executeUpdateStmt(ps);
								}
	                        }catch(Exception sqlexc){
	                            AMLog.debug("ApacheDataCollector: getCollectedData():| Executing the constructed insert query  resID="+resID+" | urlcon = "+urlcon+" | query1= "+query1+" | Exception="+sqlexc.getMessage());
	                            sqlexc.printStackTrace();
	                        }
	                        finally {
								AMConnectionPool.closePreparedStatement(ps);
							}
                        }
                        // Thresholds run for both the full and the reduced case.
                        callapplythreshold(resID, enablestatus, attributes, thresholdobj, startTime);
                    } else {
							// Status 2 marks a poll whose response was not 200. Availability
							// attribute 2100 gets 0 with the message chosen above.
							enablestatus = 2;
							thresholdobj.applyThreshold(resID, 2100, 0L, startTime, errorMessage);
							String query1 = "insert into AM_ApacheDetails(RESID,RESPONSECODE,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) values("+resID+","+responsecode+","+enablestatus+","+connectionstatus+","+startTime+")";
	                        try{
                        		if(poll_allowed){
									AMConnectionPool.executeUpdateStmt(query1);
								}
	                        }catch(SQLException sqlexc){
	                            AMLog.debug("ApacheDataCollector: getCollectedData():| Executing the constructed second insert query  resID="+resID+" | urlcon = "+urlcon+" | query1= "+query1+" | Exception="+sqlexc.getMessage());
	                            sqlexc.printStackTrace();
	                        }
                    }
                } catch (Exception exc) {
                    AMLog.debug("ApacheDataCollector: getCollectedData():| Outer catch block| parsing response | resID="+resID+" | urlcon = "+urlcon+" | text= "+text+" | Exception="+exc.getMessage());
                    exc.printStackTrace();
                }
                //applying RCA
                health = new AMRCAnalyser().applyRCA(resID, 2101, startTime);
                // Availability follows attribute 2100 as applied above: 1 for a status page read
                // (200), 0 when the server answered otherwise or not at all (the URL collector
                // reports a closed port as code 0 rather than throwing). The exception path below
                // writes 0 together with a response time of -1.
                query = "insert into AM_ManagedObjectData values(" + resID + "," + (statuscode ? 1 : 0) + "," + health + "," + responseTime + "," + startTime + ")";
                AMConnectionPool.executeUpdateStmt(query);
            } catch (Exception e) {
            	 AMLog.debug("ApacheDataCollector: getCollectedData():| Outer catch block | resID="+resID+" | host:port="+hostStr+":"+port+" | text= "+text+" | Exception="+e.getMessage());
                e.printStackTrace();
                String message = "";
                // ConnectException and NoRouteToHostException are subclasses of SocketException,
                // so they must be tested before the SocketException branch.
                if (e instanceof ConnectException) {
                                    connectionstatus = 1;
									message = "Resource is down";
                }else if (e instanceof UnknownHostException) {
									connectionstatus = 2;
									message = "Host Cannot be identified";
                } else if (e instanceof NoRouteToHostException) {
									connectionstatus = 3;
									message = "Host cannot be reached";
                } else if (e instanceof SocketException) {
									connectionstatus = 4;
                } else if (e instanceof ProtocolException) {
                    if (e.getMessage() != null && e.getMessage().trim().indexOf("Bug in authorization handling") != -1)
                        	updateResourceConfig(resID, "Authorization Failed");
                } else if (e instanceof IOException) {
									connectionstatus = 5;
                } else if (e instanceof InterruptedIOException) {
									connectionstatus = 6;
									message = "Connection Timed Out. Check whether the server is reachable";
                } else {
                    tempexc = 1;
                    e.printStackTrace();
                }
                // Types with no specific text fall back to the localised generic failure message
                // for the threshold call.
                if ((message != null) && (message.length() == 0))
							message = FormatUtil.getString("am.datacollection.failure");
                Constants.updateErrors(resID, "error", "am.datacollection.failure", startTime, nextpoll,-1,startTime);
                // Only the recognised exception types write rows; for any other exception, the
                // failure status is recorded but no rows are added.
                if (tempexc == 0) {
									// Status 3 marks an exception path. The availability row
									// records 0 with a response time of -1, and the details row
									// carries only the connection status.
									enablestatus = 3;
									thresholdobj.applyThreshold(resID, 2100, 0L, startTime, message);
									health = new AMRCAnalyser().applyRCA(resID, 2101, startTime);
                    query = "insert into AM_ManagedObjectData values(" + resID + ",0," + health + ",-1," + startTime + ")";
                    String query1 = "insert into AM_ApacheDetails(RESID,ENABLESTATUS,CONNECTIONSTATUS,COLLECTIONTIME) values ("+ resID+","+ enablestatus+","+ connectionstatus+","+ startTime+")";
                    try{
                        AMConnectionPool.executeUpdateStmt(query);
                        AMConnectionPool.executeUpdateStmt(query1);
                    }catch(SQLException sqlexc){
                        AMLog.debug("ApacheDataCollector: getCollectedData():| catch block inside outer catch block | resID="+resID+" | query="+query+" | query1= "+query1+" | Exception="+sqlexc.getMessage());
                        sqlexc.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.debug("ApacheDataCollector: getCollectedData():| last catch block | resID="+resID+" | ColData="+coldata.getProperties()+" | Exception="+ex.getMessage());
            ex.printStackTrace();

        } finally {
			try {
                if (removeDcTimeCache) {
                	AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resID);
                } else {
                	// Elapsed wall time for this poll, including database writes, in milliseconds.
                	long dcTimeinMilliSecs = System.currentTimeMillis() - startTime;
                	AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resID, dcTimeinMilliSecs);
				}
            } catch (Exception ex) {
                AMLog.debug("ApacheDataCollector: getCollectedData() | finally block | resID="+resID+" | ColData="+coldata.getProperties()+" | Exception="+ex.getMessage());
                ex.printStackTrace();
            }


        }
        return null;
    }

    /**
     * Writes the error text for a resource. The first call for an id not in resConfigList inserts
     * a row and adds the id; later calls update that row. Failures are logged and not rethrown.
     */
    public static void updateResourceConfig(int resID, String errormsg) {
        PreparedStatement stmt = null;
        try {
            String errormsg_query = "insert into AM_RESOURCECONFIG(ERRORMSG,RESOURCEID) values(?,?)";
            if (resConfigList.contains(resID)) {
                errormsg_query = "update AM_RESOURCECONFIG set ERRORMSG=? where RESOURCEID=?";
            } else {
                resConfigList.add(resID);
            }
            stmt = AMConnectionPool.getPreparedStatement(errormsg_query);
            stmt.setString(1, errormsg);
            stmt.setInt(2, resID);
			stmt.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("ApacheDataCollector: updateResourceConfig() | resID = "+resID+" . Exception = "+e.getMessage());
        } finally {
			AMConnectionPool.closePreparedStatement(stmt);
        }
    }

    /**
     * Returns the string "true" or "false", never null. A missing row, a null column or a query
     * error all give "false".
     */
    public static String getsslstatus(int resID) {
        String query = "select sslenabled from AM_JBOSS_AUTHINFO where RESOURCEID=" + resID;
        String toreturn = "false";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next() && rs.getString("sslenabled").equals("true")) {
                toreturn = "true";
            }
        } catch (Exception sqlexc) {
            AMLog.debug("ApacheDataCollector: updateResourceConfig() | resID="+resID +" | query="+query+" | Exception="+sqlexc.getMessage());
            sqlexc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return toreturn;
    }
    
    /**
     * Feeds each parsed value to its threshold attribute id, for example CPULoad to 2103 and
     * ReqPerSec to 2104. The whole method is one try block, so one unparsable value skips every
     * attribute after it for this poll.
     */
    public void callapplythreshold(int resID, int enablestatus,HashMap attributes, AMThresholdApplier thresholdobj, long startTime){
        String busyatt = null;
        String idleatt = null;
        String serverUptimeKey = null;
        try{
			  if(attributes.containsKey("BusyWorkers"))
			{ busyatt = "BusyWorkers";
                            idleatt = "IdleWorkers";}
                            else if(attributes.containsKey("BusyServers"))
							{
                            busyatt = "BusyServers";
                            idleatt = "IdleServers";
							}
							if(attributes.containsKey("Uptime")) {
								serverUptimeKey = "Uptime";
							} else if(attributes.containsKey("ServerUptimeSeconds")) {
								serverUptimeKey = "ServerUptimeSeconds";
							}
            if (attributes.containsKey("CPULoad")) {
                thresholdobj.applyThreshold(resID, 2103, Double.parseDouble(String.valueOf(attributes.get("CPULoad")).trim()), startTime);
            }
            if(attributes.containsKey("ReqPerSec"))      thresholdobj.applyThreshold(resID, 2104, Double.parseDouble(String.valueOf(attributes.get("ReqPerSec")).trim()), startTime);
            if(attributes.containsKey("BytesPerSec"))    thresholdobj.applyThreshold(resID, 2108, Double.parseDouble(String.valueOf(attributes.get("BytesPerSec")).trim()), startTime);
            if(attributes.containsKey("BytesPerReq"))    thresholdobj.applyThreshold(resID, 2105, Double.parseDouble(String.valueOf(attributes.get("BytesPerReq")).trim()), startTime);
            // When neither worker nor server counts were parsed, busyatt and idleatt stay null.
            // containsKey(null) is then false, so 2106 and 2107 are skipped.
            if(attributes.containsKey(busyatt))          thresholdobj.applyThreshold(resID, 2106, Integer.parseInt(String.valueOf(attributes.get(busyatt)).trim()), startTime);
            if(attributes.containsKey(idleatt))          thresholdobj.applyThreshold(resID, 2107, Integer.parseInt(String.valueOf(attributes.get(idleatt)).trim()), startTime);
			if(attributes.containsKey("ConnsTotal")) thresholdobj.applyThreshold(resID, 2109, Integer.parseInt(String.valueOf(attributes.get("ConnsTotal")).trim()), startTime);
			if(attributes.containsKey("ConnsAsyncWriting")) thresholdobj.applyThreshold(resID, 2110, Integer.parseInt(String.valueOf(attributes.get("ConnsAsyncWriting")).trim()), startTime);
			if(attributes.containsKey("ConnsAsyncKeepAlive")) thresholdobj.applyThreshold(resID, 2111, Integer.parseInt(String.valueOf(attributes.get("ConnsAsyncKeepAlive")).trim()), startTime);
			if(attributes.containsKey("ConnsAsyncClosing")) thresholdobj.applyThreshold(resID, 2112, Integer.parseInt(String.valueOf(attributes.get("ConnsAsyncClosing")).trim()), startTime);
			// Load values of "-1" are skipped, so placeholder readings do not reach thresholds.
			if(attributes.containsKey("Load1") && !("-1".equalsIgnoreCase(String.valueOf(attributes.get("Load1")).trim()))) thresholdobj.applyThreshold(resID, 2113, Double.parseDouble(String.valueOf(attributes.get("Load1")).trim()), startTime);
			if(attributes.containsKey("Load5") && !("-1".equalsIgnoreCase(String.valueOf(attributes.get("Load5")).trim()))) thresholdobj.applyThreshold(resID, 2114, Double.parseDouble(String.valueOf(attributes.get("Load5")).trim()), startTime);
			if(attributes.containsKey("Load15") && !("-1".equalsIgnoreCase(String.valueOf(attributes.get("Load15")).trim()))) thresholdobj.applyThreshold(resID, 2115, Double.parseDouble(String.valueOf(attributes.get("Load15")).trim()), startTime);
			if(attributes.containsKey("Processes")) thresholdobj.applyThreshold(resID, 2116, Integer.parseInt(String.valueOf(attributes.get("Processes")).trim()), startTime);
			if(attributes.containsKey("DurationPerReq")) thresholdobj.applyThreshold(resID, 2117, Double.parseDouble(String.valueOf(attributes.get("DurationPerReq")).trim()), startTime);
			if(serverUptimeKey != null && attributes.containsKey(serverUptimeKey)) { 
				// Uptime seconds are converted to whole hours for attribute 2118, matching the
				// stored column; for example, 5400 becomes 1.
				thresholdobj.applyThreshold(resID, 2118, Integer.parseInt(String.valueOf(attributes.get(serverUptimeKey)).trim())/3600, startTime);
			}
        }catch(Exception e){
            AMLog.debug("ApacheDataCollector: updateResourceConfig() | resID="+resID+" | queattributesry="+attributes+" | Exception="+e.getMessage());
            e.printStackTrace();
        }
    }
    
	/**
	 * Returns the trimmed value parsed as a float. An absent key or an unparsable value gives
	 * defaultVal, and a parse failure is logged.
	 */
	private static float getDataForMetric(HashMap attributes, String metricName, float defaultVal) {
        try {
			if(!attributes.containsKey(metricName)) {
				return defaultVal;
			}
            return Float.parseFloat(String.valueOf(attributes.get(metricName)).trim());
        }
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception occured while fetching data for the metric : "+metricName+" : Error : "+e.getMessage());
			return defaultVal;
		}
    }
	
	/**
	 * Long version of the lookup. A decimal value such as "1.5" fails Long.parseLong and falls
	 * back to defaultVal.
	 */
	private static long getDataForMetric(HashMap attributes, String metricName, long defaultVal) {
        try {
			if(!attributes.containsKey(metricName)) {
				return defaultVal;
			}
            return Long.parseLong(String.valueOf(attributes.get(metricName)).trim());
        }
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception occured while fetching data for the metric : "+metricName+" : Error : "+e.getMessage());
			return defaultVal;
		}
    }
	
	/**
	 * String version; an absent key gives defaultVal, and a present value is returned trimmed.
	 */
	private static String getDataForMetric(HashMap attributes, String metricName, String defaultVal) {
        try {
			if(!attributes.containsKey(metricName)) {
				return defaultVal;
			}
            return String.valueOf(attributes.get(metricName)).trim();
        }
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception occured while fetching data for the metric : "+metricName+" : Error : "+e.getMessage());
			return defaultVal;
		}
    }
	
	/**
	 * A null or empty value gives defaultValue; a value of blanks only is not empty, so it comes
	 * back as "" after trimming.
	 */
	public static String getValidStringData(HashMap details, String key, String defaultValue){
		String value = (String) details.get(key);
		if(StringUtils.isNotEmpty(value)){
			return value.trim();
		}
		return defaultValue;
	}
	
	/**
	 * Like getValidStringData, but a stored "-1" also gives defaultValue.
	 */
	public static String getValidIntData(HashMap details, String key, String defaultValue){
		String value = getValidStringData(details, key, defaultValue) ;
		if(!"-1".equals(value)){
			return value;
		}
		return defaultValue;
	}
	
	/**
	 * Treats both "-1" and "-1.0" as placeholders and returns defaultValue for either.
	 */
	public static String getValidFloatData(HashMap details, String key, String defaultValue){
		String value = getValidStringData(details, key, defaultValue);
		if(!"-1".equals(value) && !"-1.0".equals(value)){
			return value;
		}
		return defaultValue;
	}

}
