/*
 * Polls a PHP monitor by fetching a configured page over HTTP or HTTPS, then records availability,
 * response time, health and PHP details in the database. getCollectedData skips resources under
 * maintenance or unmanaged, reads the page path and SSL flag, and fetches the page, through a
 * proxy when needed. On a 200 reply it hands the body to collectandInsertData, which parses the
 * config and metric lines. It then uses getApacheID to find a linked Apache monitor and applies
 * that monitor's latest server counts as thresholds. Results go only to the threshold applier and
 * the database; getCollectedData returns null on every path, and its finally block records or
 * clears the collection time for the resource.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

public class PhpDataCollector implements ApplnDataCollectionInf {
    static AMConnectionPool cp = AMConnectionPool.getInstance();
    
      /**
       * The collector needs no setup from the XML name, so this does nothing.
       */
      @Override
      public void initialize (String xmlName)
          {
          }
      /**
       * Runs one poll for the resource carried by coldata. Each status path applies attribute 2300
       * as 0 or 1, applies 2302 as the response time or -1, recomputes health with applyRCA on
       * 2301, and writes one AM_ManagedObjectData row.
       */
      @Override
      public ApplnData[] getCollectedData (CollectData coldata)
          {
              // Stays -1 until the resource id is read, so a failure before that point reports
              // timing for id -1 in the finally block.
              int resID = -1;
              // One timestamp serves as the collection time of every threshold and row written in
              // this poll, and as the start for both the response time and the total collection
              // time.
              long startTime = System.currentTimeMillis();
              // Set only on the maintenance and unmanaged early returns, so the finally block
              // removes the cached timing instead of recording a duration.
              boolean removeDcTimeCache = false;
              ResultSet rs = null;
        try
            {
                ResourceConfig obj = null;
                try
                    {
                        // If coldata is not a ResourceConfig, the cast fails and obj stays null,
                        // so the first getresourceID call throws and the outer catch logs it.
                        obj = (ResourceConfig) coldata;
                    }
                catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                if(obj != null && AMLog.getLogLevel() == 4){
					AMLog.info("PhpDataCollector: getCollectedData() | Resid: "+obj.getresourceID()+" | Hostname: "+obj.getHostName());
				}
                // The error entry covers one poll interval from now, for example a 300 second
                // interval gives an end time 300000 ms later.
                if(DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 2300, System.currentTimeMillis())) {
					removeDcTimeCache = true;
					Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.maintenance", System.currentTimeMillis(), System.currentTimeMillis()+obj.getPollInterval()*1000, -1,System.currentTimeMillis());
					return null;
				}/*if resource is unmanaged. do not test anything*/
	            // Same skip as maintenance, but the lookup takes the resource id as a string.
	            if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))) {
	            	removeDcTimeCache = true;
					Constants.updateErrors(obj.getresourceID(), "information", "am.datacollection.unmanaged", System.currentTimeMillis(), System.currentTimeMillis()+obj.getPollInterval()*1000, -1,System.currentTimeMillis());
	            	return null;
	            }
                int portNo = -1;
                int health = 5;
                long responseTime = 0;
                String host = obj.getHostName();
                resID = obj.getresourceID();
                portNo = obj.getApplnDiscPort();
				String fqdnHostName = host;
                int responsecode = -1;
                AMThresholdApplier thresholdobj = new AMThresholdApplier(); 
                String query = null;
                int tempexc = 0;
                URLDatacollectorUtil urlUtil = null;
                Map<String,Object> responseMap = null;
                try
                    {
                            // With no AM_PHPPATH row for the resource, the page fetched is
                            // /test.php.
                            query = "select PATH from AM_PHPPATH where RESOURCEID="+resID;
                            rs = AMConnectionPool.executeQueryStmt(query);
                            String phpPath = "/test.php";
                            if(rs.next())
                               phpPath = rs.getString(1);
                           // The SSL flag is shared with the Apache collector's stored status, and
                           // only a case-insensitive "true" turns HTTPS on.
                           String sslenabled = ApacheDataCollector.getsslstatus(resID);
                            boolean isSSLEnabled = Boolean.FALSE;

                            if("true".equalsIgnoreCase(sslenabled))
                              isSSLEnabled = Boolean.TRUE;

                            urlUtil = new URLDatacollectorUtil();
	    					urlUtil.useHTTPClient5();
                            urlUtil.setMonitorType("PHP");
							// With the global useproxy setting on, the canonical name is resolved
							// so the proxy decision can match either the given host or its FQDN;
							// if resolution fails, fqdnHostName stays equal to host.
							if(DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
								try {
									InetAddress addr = InetAddress.getByName(host);
									fqdnHostName = addr.getCanonicalHostName();
								} catch (Exception e) {
									AMLog.debug("PHP Discovery | Exception while resolving FQDN for "+host+" | Exception="+e.getMessage());
									e.printStackTrace();
								}
							}
							if(ProxyUtil.isProxyRequired(host,fqdnHostName)){
								responseMap = urlUtil.getData(host,portNo,isSSLEnabled,null,null,phpPath,Boolean.TRUE,ProxyUtil.getProxyProps());
							}else{
								responseMap =  urlUtil.getData(host,portNo,isSSLEnabled,null,null,phpPath);
							}
                            // The response time starts at method entry, so it also includes the
                            // database lookups and DNS resolution above, not just the HTTP
                            // exchange.
                            long endTime = System.currentTimeMillis();
                            responseTime = endTime-startTime;
                            // The code expects the response code as a string in the map; a missing
                            // or non-numeric value throws NumberFormatException, which the catch
                            // below treats as non-network, so no status row is written.
                            responsecode = Integer.parseInt((String)responseMap.get("responsecode"));
                            String response = (String)responseMap.get("htmlresponse");
                            if(AMLog.getLogLevel() == 4){
								AMLog.info("PhpDataCollector : getCollectedData() | Resid: "+resID+" | Hostname: "+host+" | responsecode is "+responsecode+" | response="+response);
							}
                            if(responsecode == 200){
                                // A false result means the body did not start with the expected
                                // marker line, so the resource is recorded as down even with a 200
                                // reply.
                                boolean bo = collectandInsertData(resID,response,thresholdobj,startTime);
                                if(!bo){
                                    thresholdobj.applyThreshold(resID,2300, 0, startTime);
                                    thresholdobj.applyThreshold(resID,2302, -1, startTime);
                                    health = new AMRCAnalyser().applyRCA (resID, 2301, startTime);
                                    query = "insert into AM_ManagedObjectData values("+resID+",0,"+health+",-1,"+startTime+")";
                                }else{
				    // Up path: the status is 1 and the measured response time becomes attribute
				    // 2302.
				    thresholdobj.applyThreshold(resID,2300, 1, startTime);
                                    thresholdobj.applyThreshold(resID,2302, responseTime, startTime);
                                    health = new AMRCAnalyser().applyRCA (resID, 2301, startTime);
                                    query = "insert into AM_ManagedObjectData values("+resID+",1,"+health+","+responseTime+","+startTime+")";
                                }
                            }else{
								String message="";
								/**
								 * A positive response code is shown as is; otherwise the error code
								 * reported by the HTTP client is used as the message key.
								 */
								if(responsecode > 0){
									message = String.valueOf(responsecode);
								}else{
									// Example: a 404 reply gives the message "404", while a code
									// of 0 or less with errorCode 5 gives the key
									// eum.dc.errorcode.5; either one is formatted with the host as
									// its argument.
									message = "eum.dc.errorcode."+responseMap.get("errorCode");
								}
								AMLog.debug("PhpDataCollector : getCollectedData() | Response code is not 200 | Resid: "+resID+" | Hostname: "+host+" | ErrorCode is "+message+" | response="+response);
                                thresholdobj.applyThreshold(resID,2300, 0, startTime,FormatUtil.getString(message,new String[]{host}));
                                thresholdobj.applyThreshold(resID,2302, -1, startTime);
                                health = new AMRCAnalyser().applyRCA (resID, 2301, startTime);
                                query = "insert into AM_ManagedObjectData values("+resID+",0,"+health+",-1,"+startTime+")";
                            }
                            // Links this PHP monitor to an Apache monitor on the same interface
                            // and port, so the Apache busy, idle and bytes figures can feed this
                            // resource's thresholds.
                            ResultSet resname_rs = null;
                            ResultSet apachedata_rs = null;
                            try{
                                String resname_query = "select RESOURCENAME from AM_ManagedObject where resourceid="+resID;
                                resname_rs = AMConnectionPool.executeQueryStmt(resname_query);
                                String resourcename_php = null;
                                if ( resname_rs.next() ){
                                        resourcename_php = resname_rs.getString("RESOURCENAME");
                                }
                                // getApacheID returns -1 when no match exists, and the details
                                // query then runs for resID -1.
                                long apache_resourceid = getApacheID(resourcename_php);
                                String apachedata_query = "select * from AM_ApacheDetails where resID="+apache_resourceid+" order by collectiontime desc";
                                // getTopNValues with "1" limits the query, ordered by collection
                                // time descending, to the newest Apache row.
                                apachedata_query = DBQueryUtil.getTopNValues(apachedata_query, "1");
                                apachedata_rs = AMConnectionPool.executeQueryStmt(apachedata_query);
                                int busyservers = -1;
                                int idleservers = -1;
                                int bytespersec = -1;
                                // The figures are used only when that row has ENABLESTATUS "1",
                                // and each one is skipped when it holds -1.
                                if( apachedata_rs.next() && apachedata_rs.getString("ENABLESTATUS").equals("1") ){
                                    busyservers = apachedata_rs.getInt("BUSYSERVERS");
                                    idleservers = apachedata_rs.getInt("IDLESERVERS");
                                    bytespersec = apachedata_rs.getInt("BYTESPERSEC");
                                    if(busyservers != -1){
                                        thresholdobj.applyThreshold(resID,2306, busyservers, startTime);
                                    }
                                    if(idleservers != -1){
                                        thresholdobj.applyThreshold(resID,2307, idleservers, startTime);
                                    }
                                    if(bytespersec != -1){
                                        thresholdobj.applyThreshold(resID,2308, bytespersec, startTime);
                                    }
                                    // Health is recomputed because attributes 2306 to 2308 may
                                    // have changed.
                                    health = new AMRCAnalyser().applyRCA (resID, 2301, startTime);	
                                }

                            }catch(Exception apache1){
                                    // A failure in the Apache lookup is only printed, so the
                                    // availability row below is still written.
                                    apache1.printStackTrace();
                            }
                            finally{
                                    try{
                                            resname_rs.close();
                                            apachedata_rs.close();
                                    }
                                    catch(Exception exp){
                                            resname_rs = null;
                                            apachedata_rs = null;
                                    }
                            }
                            // Runs the insert that the status branches above prepared.
                            AMConnectionPool.executeUpdateStmt(query);
                     
                    }catch(Exception e){
					String message="";
					// ConnectException and NoRouteToHostException extend SocketException, and
					// UnknownHostException extends IOException, so they are tested before the
					// broader I/O branch to get their own messages.
					if(e instanceof ConnectException){
						message="Resource is down";
					}else if(e instanceof UnknownHostException){
						message="Host Cannot be identified";
					}else if(e instanceof NoRouteToHostException){
						message="Host cannot be reached";
					}else if(e instanceof SocketException ||  e instanceof IOException){
						// socket and other I/O failures are reported without a message
					}else if(e instanceof InterruptedIOException){
						message="Connection Timed Out. Check whether the server is reachable";
					}else{
						// Any non-I/O failure, such as an SQL or parse error, sets this flag so no
						// down status or row is written for this poll.
						tempexc = 1;
					}
					AMLog.debug("PhpDataCollector : getCollectedData() | Exception while connecting to PHP server | Resid: "+resID+" | Hostname: "+host+" | Exception is "+e.getMessage());
                    e.printStackTrace();

                    if(tempexc == 0){
                        // Network failures mark the resource down, with health recomputed and a -1
                        // response time.
                        thresholdobj.applyThreshold(resID,2300, 0, startTime,message);
                        health = new AMRCAnalyser().applyRCA (resID, 2301, startTime);
                        query = "insert into AM_ManagedObjectData values("+resID+",0,"+health+",-1,"+startTime+")";
                        try{
                            AMConnectionPool.executeUpdateStmt(query);
                        }catch(SQLException sqlexc){
							AMLog.debug("PhpDataCollector : getCollectedData() | SQL Exception while connecting to PHP server | Resid: "+resID+" | Hostname: "+host+" | Exception is "+sqlexc.getMessage());
                            sqlexc.printStackTrace();
                        }
                        
                    }
                    
                }
                finally
                    {
                        try
                            {
                                // rs is null when the path query itself failed; the
                                // NullPointerException from close is caught and printed here.
                                rs.close();
                            }
                        catch(Exception exc)
                            {
                                exc.printStackTrace();
                                rs = null;
                            }
                    }
   
            }
        catch(Exception ex)
            {
				AMLog.debug("PhpDataCollector : getCollectedData() | Exception while connecting to PHP server | Outer try block | Exception is "+ex.getMessage());
                ex.printStackTrace();
            }
	    finally {
	    	try{
		        // This runs on every exit, including the early returns, so each poll either clears
		        // or updates its timing entry.
		        if(removeDcTimeCache) {
		        	/**
		        	 * Remove the entry and don't add any time
		        	 */
		        	AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resID);
		        }else {
		        	long dcTimeinMilliSecs = System.currentTimeMillis() - startTime;
		        	AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resID, dcTimeinMilliSecs);
		        }
	    	}catch(Exception ex) {
	    		AMLog.debug("PhpDataCollector : getCollectedData() | Exception while removing DC time cache in finally block | Exception is "+ ex.getMessage());
	    		ex.printStackTrace();
	    	}
        }
        // Results go only to the database and thresholds, so callers always get null.
        return null;
          }
     
     
    
    
    
    
    
    
      /**
       * Parses a body whose first line must be "Discovering php", followed by three config lines
       * in the order relation, version, os_name, then metric lines, each as key=value. It returns
       * false only when the first line differs and true otherwise, including for a null body. A
       * body of fewer than four lines throws NoSuchElementException out of the first loop to the
       * caller.
       */
      private static boolean collectandInsertData(int resID,String response,AMThresholdApplier thresholdobj,long startTime)
          {
               if(AMLog.getLogLevel() == 4){
					AMLog.info("PhpDataCollector : getCollectedData() | Resid: "+resID+" | response="+response);
				}

               if(response!=null)
                   {
                   StringTokenizer st = new StringTokenizer(response, "\n");
                   int i = 0;
                   String[] attribute = new String[4];
                   String[] value = new String[4];
                   String[] configattrib = new String[3];
                   String[] configvalue = new String[3];
                   ResultSet rs = null;
                   String version = null;
                   String relation = null;
                   String os_name = null;
                   try
                       {
                           // The stored config values are read first so that only changed columns
                           // get updated.
                           String query = "select version,relation,os_name from AM_PHPPATH where resourceid="+resID;
                           rs = AMConnectionPool.executeQueryStmt(query);
                           if(rs.next()){
                               version = rs.getString("version");
                               relation = rs.getString("relation");
                               os_name = rs.getString("os_name");
                           }
                       }
                   catch(Exception e1)
                       {
                           e1.printStackTrace();
                       }
                   for ( ; i < 4 ; i++){
                      String temp = st.nextToken();
                      if(i ==0){
                         if(!temp.equals("Discovering php")){
                           return false;
                         }
                      }
					  else
					  {
						  try
							  {
								  // Example: "version=8.1" splits into "version" and "8.1"; a line
								  // without "=" leaves its value null, and any text after a second
								  // "=" is dropped.
								  StringTokenizer configTokenizer = new StringTokenizer(temp, "=");
								  configattrib[(i-1)] = configTokenizer.nextToken();
								  configvalue[(i-1)] = configTokenizer.nextToken();
							  }
						  catch(Exception e)
							  {
								  e.printStackTrace();
							  }
						  finally
							  {
								  // Closes the result set from the AM_PHPPATH read; a failed close
								  // only drops the reference.
								  try
									  {
										  rs.close();
									  }
								  catch(Exception e)
									  {
										  rs = null;
									  }
							  }
					  }
                     
                   }
				  try
					  {
			              String toset="";
					      
						  // The values are matched by position, not by key name. Example: if only
						  // the third config line differs from os_name, toset becomes "
						  // os_name='Linux'", and single quotes in values are doubled for SQL.
						  if(configvalue[0] != null && !configvalue[0].equalsIgnoreCase(relation))
							  {
								  toset = " relation='"+configvalue[0].replace("'", "''")+"'";
							  }
						  if(configvalue[1] != null && !configvalue[1].equalsIgnoreCase(version))
							  {
							  	// Puts a space before the first assignment and a comma before each
							  	// later one.
							  	toset = toset+ ("".equals(toset)?" ":",");
								toset =toset+  "version='"+configvalue[1].replace("'", "''")+"'";
							  }
						  if(configvalue[2] != null && !configvalue[2].equalsIgnoreCase(os_name))
							  {
							  	toset = toset+("".equals(toset)?" ":",");
							    toset = toset+ "os_name='"+configvalue[2].replace("'", "''")+"'";
							  }
						  if(!"".equals(toset))
							  {
								  String query = "update AM_PHPPATH set "+toset+" where resourceid="+resID;
								  AMConnectionPool.executeUpdateStmt(query);
							  }
					  }catch(SQLException se)
						  {
							  se.printStackTrace();
						  }
                 // Metric lines get ids 2303 onward in order. Only the first three are applied as
                 // thresholds, as longs; parse errors and any lines past the fourth fall into the
                 // empty catch.
                 i=0;
                 int att_id = 2303;
                 while(st.hasMoreTokens())
                   {
                       StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");
                       try
                           {
                               attribute[i] = st1.nextToken();
                               value[i] = st1.nextToken();
                               if(i<3){
                                  thresholdobj.applyThreshold(resID,att_id, Long.parseLong(value[i]), startTime);
                               }
                            }
                       catch(Exception e){ }
                       i++;
                       att_id++;
                     }
                 try
                     {
                                                 
                        // Metrics that were missing are stored as -1.
                        if(value[0] == null)
                            value[0] = "-1";
                        if(value[1] == null)
                            value[1] = "-1";
                        if(value[2] == null)
                            value[2] = "-1";
                        // the third value goes into the query unquoted, so it must be a number
                        try {
                            Long.parseLong(value[2]);
                        } catch (NumberFormatException nfe) {
                            value[2] = "-1";
                        }
                        // The first two metrics are stored as quoted strings and the third as a
                        // bare number, with startTime as the collection time.
                        String query = "insert into AM_PHPDETAILS values("+resID+",'"+value[0].replace("'", "''")+"','"+value[1].replace("'", "''")+"',"+value[2]+","+startTime+")";
                        AMConnectionPool.executeUpdateStmt(query);
                           
                     }
                 catch(SQLException se)
                     {
                        se.printStackTrace();
                     }
                   }
               return true;
          }
	/**
	 * Looks up the Apache monitor paired with a PHP resource. It takes the first InetService whose
	 * name contains resourcename, then the first Apache-server service on the same interface and
	 * port, then that service's id in AM_ManagedObject. It returns -1 when any step finds no row
	 * or throws; a non-numeric PORTNO throws and so also gives -1.
	 */
	public static long getApacheID(String resourcename)
			{
				String resname_query = "select INTERFACENAME,PORTNO from InetService where NAME like ?";
				String ifcname = null;
				String port = null;
				String apache_php_name = null;
				long apache_resourceid = -1;
				PreparedStatement ps =null;
				PreparedStatement ps1 =null;
				PreparedStatement ps2 =null;
				ResultSet rs=null;
				ResultSet rs1=null;
				ResultSet rs2 =null;
				try
					{
						ps = AMConnectionPool.getPreparedStatement(resname_query);
						// A null resourcename makes the pattern "%null%".
						ps.setString(1,"%"+resourcename+"%");
						rs= ps.executeQuery();
						if ( rs.next() )
							{
								ifcname = rs.getString("INTERFACENAME");
								port = rs.getString("PORTNO");
								String res_query = "select NAME from InetService where INTERFACENAME like ? and NAME like '%Apache-server%' and PORTNO=?";
								ps1 = AMConnectionPool.getPreparedStatement(res_query);
								ps1.setString(1,ifcname);
								ps1.setLong(2,Long.parseLong(port));
								rs1 = ps1.executeQuery();
								if ( rs1.next() )
									{
										apache_php_name = rs1.getString("NAME");
										ps2 = AMConnectionPool.getPreparedStatement("select resourceid from AM_ManagedObject where RESOURCENAME like ?");
										ps2.setString(1,apache_php_name);
										rs2 = ps2.executeQuery();
										if ( rs2.next() ){
											apache_resourceid = rs2.getLong("resourceid");
											System.out.println("The apacheresoruceid="+apache_resourceid);
										}
									}

							}
					}
				catch(Exception exc)
					{
						exc.printStackTrace();
					} finally {
						 // Each pair is closed separately, so statements opened before a failure
						 // are still released.
						 AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
						 AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
						 AMConnectionPool.closeResultSetandPrepStmt(rs2,ps2);
					}
				return apache_resourceid;
			}

}
