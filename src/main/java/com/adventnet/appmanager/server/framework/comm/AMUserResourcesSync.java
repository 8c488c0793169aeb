/*
 * Keeps the local table AM_USERRESOURCESTABLE, which maps user ids to resource ids, in line with
 * lists fetched from the central server's AMUserResourcesSyncServlet through
 * EnterpriseConnectionUtil. With a user id set, syncUserResourcesFromAdmin replaces that user's
 * rows from a body of one resource id per line, inserting them as a batch and falling back to
 * single inserts. Without one, it hands off to syncAllUsesrResourcesFromAdmin, which writes every
 * "userId,resourceId" line as an INSERT statement to a file, truncates the table and runs the file
 * through CommDBUtil. isRestrictedRole asks the same servlet whether the user's role is
 * restricted.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AMUserResourcesSync {
	/**
	 * Numeric user id kept as a string and parsed with Long.parseLong at each insert; null makes
	 * syncUserResourcesFromAdmin sync every user.
	 */
	public String userId = null;

    public AMUserResourcesSync() {
        super();
        
    }

    public AMUserResourcesSync(final String uId) {
        super();
        this.userId= uId;        
    }
    
    /**
     * Returns true unless the server answers 200 with a body other than "true", so a null id, a
     * failed call or a non-200 status all count as restricted.
     */
    public boolean isRestrictedRole() {
    	boolean isRestricted = true;
    	if (this.userId != null) {    		
    		try {    			   			
    			final String requestUri = "/servlet/AMUserResourcesSyncServlet";
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("chkRestrictedRole", "true");   
                paramMap.put("userId",this.userId);	                        	      	        	  
                final EnterpriseConnectionUtil ecu = new EnterpriseConnectionUtil();
                final HTTPResponse rsp = ecu.initializeConnection(requestUri, paramMap).getCentralServerResponse();
                if (rsp != null && rsp.getResponseCode() == 200) {
                	final String responseStr = rsp.getResponse();
                	AMLog.debug("[AMUserResourcesSyncThread>::(isRestrictedRole)] responseStr : "+responseStr);
                	// Only the exact body "true" keeps the role restricted; "TRUE" or "true\n"
                	// read as not restricted.
                	if ("true".equals(responseStr)) {
                		isRestricted = true;
                	}
                	else {
                		isRestricted = false;
                	}                	
                }
    		}
    		catch (Exception e) {
				e.printStackTrace();
			}    		
    	}    	
    	else {
    		AMLog.debug("[AMUserResourcesSyncThread>::(isRestrictedRole)] userId is invalid");
    	}    	
    	return isRestricted; 
    }
    
    /**
     * Runs for one user: it requests that user's resource ids for the range given by
     * getDistributedStartResourceId, and the old rows are deleted only once at least one id has
     * been parsed.
     */
    public void syncUserResourcesFromAdmin() throws Exception {
    	if(this.userId != null) {
    		final String masRange = EnterpriseUtil.getDistributedStartResourceId();
    		final String requestUri = "/servlet/AMUserResourcesSyncServlet";    		
    		BufferedReader br = null;
    		try {
    			final Map<String, String> paramMap = new HashMap<String, String>();
    	        paramMap.put("ForMasRange", masRange);
    	        paramMap.put("userId", this.userId);	                        	      	        	  
    	        final EnterpriseConnectionUtil ecu = new EnterpriseConnectionUtil();
    	        final HTTPResponse rsp = ecu.initializeConnection(requestUri, paramMap).getCentralServerResponse();
    	        // No status check is made before this call, so a null response throws here and is
    	        // logged by the outermost catch.
    	        int statusCode = rsp.getResponseCode();    	        
    	        AMLog.debug("[<AMUserResourcesSyncThread>:<syncUserResourcesFromAdmin>] statusCode : "+statusCode);
    	        if (statusCode == 200) {
        	        PreparedStatement ps = null;
        	        final ArrayList<Long> resourceId = new ArrayList<Long>();        	        
        	        try {
        	        	br = new BufferedReader(new InputStreamReader(rsp.getInputStream()));
        	        	String line = "";
        	        	while((line=br.readLine()) != null) {
        	        		try {        	        			
        	        			// Blank lines are skipped and a line that is not a number is
        	        			// logged and dropped; for a body "101", "", "x", "102" the list
        	        			// ends as [101, 102].
        	        			if(!"".equals(line)) {
        	        				resourceId.add(Long.parseLong(line));
        	        			}
        	        		}
        	        		catch (Exception e) {
        	        			e.printStackTrace();
        	        		}
        	        	}	
        	        	// Each id is only queued on the batch here; the statement is run later in
        	        	// the finally block, after the old rows are gone.
        	        	ps = AMConnectionPool.getPreparedStatement("insert into AM_USERRESOURCESTABLE  VALUES (?,?)");
        	        	for (long id : resourceId) {
        	        		ps.setLong(1, Long.parseLong(this.userId));
        	        		ps.setLong(2, id);
        	        		ps.addBatch();        	        		
        	        	}
        	        }
        	        catch (Exception e) {
        	        	// Clearing the list makes the finally block skip both the delete and the
        	        	// insert, so a failure while reading or binding leaves the user's existing
        	        	// rows in place.
        	        	resourceId.clear();
        	        	e.printStackTrace();
        	        }
        	        finally {
        	        	try {
        	        		if(br != null) {
        	        			br.close();        	        		
        	        		}
        	        	}
        	        	catch (Exception e) {
							e.printStackTrace();
						}
        	        	
        	        	// With no ids, for example an empty body, the user's current rows are kept
        	        	// rather than wiped.
        	        	if(!resourceId.isEmpty()) {
        	        		try {
	        	        		// The delete is attempted before the insert and any error is only
	        	        		// logged, so the insert still runs.
	        	        		RestrictedUsersViewUtil.deleteFromAMUserResourcesTable(this.userId);
	    	    				AMLog.debug(" AMUserResourceSync:: Resources of userIdd " +this.userId+" is removed from AM_UserResourcesTable");
	    				 	}
	    				    catch(Exception e) {
	    				    	AMLog.debug(" AMUserResourceSync:: Problem in deleting resources of user: "+this.userId);
	    		        		e.printStackTrace();
	    		        	}
        	        		
							try {
								AMLog.debug("AMUserResourceSync:: Resources of userId " + this.userId + " are going to be inserted in bulk to "
										+ "AM_UserResourcesTable");
								AMConnectionPool.executeBatch(ps);
							} catch (Exception exp) {
								// The failed batch statement is closed and a new one is prepared,
								// so each id can be inserted by itself and one bad row does not
								// stop the others.
								AMConnectionPool.closePreparedStatement(ps);
								exp.printStackTrace();
								AMLog.debug("AMUserResourceSync:::::: batch execution failed due to " + exp.getMessage()
										+ " so going to insert rows individually.");
								ps = AMConnectionPool.getPreparedStatement("insert into AM_USERRESOURCESTABLE  VALUES (?,?)");
								for (long qry : resourceId) {
									try {
										ps.setLong(1, Long.parseLong(this.userId));
										ps.setLong(2, qry);
										AMConnectionPool.executeUpdateStmt(ps);
									} catch (Exception ex) {
										AMLog.debug("AMUserResourceSync:::::: failed qry::: " + qry);
										ex.printStackTrace();
									}
								}
							} finally {
								// Closes whichever statement is current: the batch one on success,
								// or the per-row one after the fallback.
								AMConnectionPool.closePreparedStatement(ps);
							}
        	        	}
        	        }        	        
    	        }
    		}
    		catch (Exception e) {
				e.printStackTrace();
			}    		
    	}
    	else {
    		// A null user id means every user's rows are rebuilt at once.
    		syncAllUsesrResourcesFromAdmin();
    	}    	
    }
    
    /**
     * Rebuilds the whole table: the server sends "userId,resourceId" lines, which become SQL in a
     * temporary file that is loaded only after the table has been truncated.
     */
    public void syncAllUsesrResourcesFromAdmin() {
    	try {
    		final String masRange = EnterpriseUtil.getDistributedStartResourceId();
    		final String requestUri = "/servlet/AMUserResourcesSyncServlet";    		    		
    		final Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("ForMasRange", masRange);
    		// The path is relative to the working directory and carries the current time in
    		// milliseconds, so each run writes its own file name.
    		final String fileName = "pgsql"+File.separator+"user_resources"+getCurrentTimeMillis()+".sql";
			AMLog.debug("synthread filename: "+fileName);
			File file = new File(fileName);
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			PrintWriter pw = new PrintWriter(bw);
			final String filePath = file.getAbsolutePath();
	        BufferedReader br = null;
	        try {
	        	final EnterpriseConnectionUtil ecu = new EnterpriseConnectionUtil();
	        	final HTTPResponse rsp = ecu.initializeConnection(requestUri, paramMap).getCentralServerResponse();
		        int statusCode = rsp.getResponseCode();		        
		        if (statusCode == 200) {
		        	long stTime = System.currentTimeMillis();
		        	long endTime = System.currentTimeMillis();
		        	boolean readFailed = false;
		        	try
		        	{
		        		stTime = System.currentTimeMillis();
		        		br = new BufferedReader(new InputStreamReader(rsp.getInputStream()));
		    		    String line = "";	    			    
		    		    while((line=br.readLine()) != null) {
		    			    try {
		    			    	// A line such as "5, 10001" becomes "INSERT INTO
		    			    	// AM_USERRESOURCESTABLE VALUES (5,10001)"; a line with one field
		    			    	// or a non-numeric part throws, is logged and is skipped.
		    			    	String[] userIdVsResId = line.split(",");		    			    
		    			    	final long userIdVal = Long.parseLong(userIdVsResId[0].trim());
		    			    	final long resIdVal = Long.parseLong(userIdVsResId[1].trim());
		    			    	pw.println("INSERT INTO AM_USERRESOURCESTABLE VALUES ("+userIdVal+","+resIdVal+")");		    			    
		    			    }
		    			    catch (Exception e) {
		    			    	e.printStackTrace();
		    			    }
		    		    }	
		        	}
		        	catch (Exception e) {
		        		// A read error marks the file as incomplete, so the table will not be
		        		// truncated.
		        		readFailed = true;
		        		e.printStackTrace();
		        	}
		        	finally {
		        		try {
		        			// The PrintWriter writes straight through to bw, so closing bw flushes
		        			// the buffered statements to disk before the file length is checked
		        			// below.
		        			if(bw != null) {
		        				bw.close();
		        			}
		        		}
		        		catch (Exception e) {
		        			e.printStackTrace();
		        		}
		        		
		        		try {
		        			if(br != null) {
		        				br.close();
		        			}
		        		}
		        		catch (Exception e) {
		        			e.printStackTrace();
		        		}
		        		
		        		try {
		        			if(pw != null) {
		        				pw.close();
		        			}
		        		}
		        		catch (Exception e) {
		        			e.printStackTrace();
		        		}
		        	}		        
		    		// The table is truncated only when reading finished and at least one statement
		    		// was written, so an empty body does not wipe it.
		    		if(!readFailed && file.length()>0) {
		    			try {
			    			final String qry = "TRUNCATE TABLE AM_USERRESOURCESTABLE";
			    			AMConnectionPool.executeUpdateStmt(qry);
			    		}
		    			catch (Exception ex) {
							ex.printStackTrace();
						}
		    			
		    			try {
							// The file is deleted only after execQueries returns; if that call
							// throws, the delete is skipped.
							CommDBUtil.execQueries(filePath,null,System.getProperty("am.dbserver.type"));
							file.delete();							
		    			}
		    			catch (Exception exe) {
							exe.printStackTrace();
						}	    			
		    		}
		    		else {
		    			file.delete();
		    		}
		    		endTime = System.currentTimeMillis();		    			
		        }
		        else {
		        	AMLog.debug("sycnthread[<AMUserResourcesSyncThread>:<syncAllUsesrResourcesFromAdmin>] problem in getting response. The statuscode thrown is : "+statusCode);
		        }
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        }		
    	}
    	catch (Exception exe) {
			exe.printStackTrace();
		}    	
    }
    /**
     * Supplies the millisecond stamp used in the temporary file name.
     */
    private synchronized long getCurrentTimeMillis() {
    	return System.currentTimeMillis();
    }
}
