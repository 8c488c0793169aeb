package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public final class DBUtil {
 private static Map ExcludeMap = new HashMap();
 private static Map globalConfigMap = new HashMap();
	public static boolean ExcludeEvents = true;
	
	   public static Vector getExcludeVector(){
		    
		    // The list is read once and cached, including an empty or partial one after a failure,
		    // so file edits need a restart.
		    if(ExcludeMap.get("ExcludeVector") != null)
		    {
		    	return (Vector)ExcludeMap.get("ExcludeVector");
		    }
		    Vector ExcludeVector = new Vector();
			 BufferedReader inreader = null;
			 try{
				 File f = new File(".\\conf\\EventLogExcludeList.txt");
				 // Without the file, an empty list is cached and ExcludeEvents is switched off.
				 if(f.exists()==false)
				 {
					ExcludeMap.put("ExcludeVector", ExcludeVector);
					DBUtil.ExcludeEvents = false;
				return ExcludeVector;
				 }

				 }
				 catch(Exception ex)
				 {
					 ex.printStackTrace();
				 }
	     
			 StringBuffer  buffread = new StringBuffer ();
			 try{
				inreader  =    new BufferedReader(new FileReader(".\\conf\\EventLogExcludeList.txt"));
			 String line =null;
			 boolean appended = false;
			 while((line=inreader.readLine())!=null)
			 {
				 Vector singlerow = new Vector();
				 // StringTokenizer drops empty fields, so "a||b" yields two tokens. Lines with
				 // fewer than six are skipped, and tokens after the sixth are ignored.
				 StringTokenizer tok = new StringTokenizer(line,"|");
				 if(tok.countTokens()>=6){
				 singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     singlerow.add((tok.nextToken()).trim());
			     ExcludeVector.add(singlerow);
				 }else{
					 AMLog.debug("problem in reading the exclusion event the line is "+line);
				 }
			 }
			 inreader.close();
		 }catch(Exception e ){
			 AMLog.debug("*******Error in reading the  installService.bat File******");
			 e.printStackTrace();
		 }
		 ExcludeMap.put("ExcludeVector", ExcludeVector);
		 return ExcludeVector;
	   }
	   
	   public static Hashtable getAlertCountDetails(){
	        return getAlertCountDetails(null);
	   }
	   
	   public static Hashtable getAlertCountDetails(ArrayList selectedMonitors){
		    String query1 = "select severity,count(*) from Alert where groupname='AppManager' group by severity";
	        if(selectedMonitors != null){
	            if(selectedMonitors.isEmpty()){
	                // An empty list gets "-1" added, so the caller's list is changed and the IN
	                // condition matches no real source instead of every alert.
	                selectedMonitors.add("-1");
	            }
	            Vector validatedMonitors = new Vector();
	            for(int i=0;i<selectedMonitors.size();i++){
	                // Each id is reparsed as a number before it is put into the SQL text.
	                validatedMonitors.add(String.valueOf(AMSecurityUtil.parseLong((String)selectedMonitors.get(i))));
	            }
	            query1 = "select severity,count(*) from Alert where groupname='AppManager' and "+DashboardUtil.buildChunkedInCondition("source", validatedMonitors)+" group by severity";
	        }
	        Hashtable ht = new Hashtable();
	        ht.put("Clear","0");
	        ht.put("Warning","0");
	        ht.put("Critical","0");
	        ResultSet rs = null;
	        try{
	            rs = AMConnectionPool.executeQueryStmt(query1);
	        	  while(rs.next()){
		        	// Severity 5 counts as Clear, 4 as Warning and 1 as Critical; other severities
		        	// are ignored. Counts stay "0" when no rows match.
		        	if(rs.getString(1).equals("5")){
		    		    ht.put("Clear",rs.getString(2));
		    		}else if(rs.getString(1).equals("4")){
		    			  ht.put("Warning",rs.getString(2));
		    		}else if(rs.getString(1).equals("1")){
		    			ht.put("Critical",rs.getString(2));
		    		}
		        } 
	        }catch(Exception exc){
	            AMLog.debug("DBUtil :: getAlertCountDetails() : Exception while executing query1 | "+exc.getMessage());
	            // On failure the defaults are returned, along with any counts already read.
	            return ht;
	        }finally{
	        	 AMConnectionPool.closeResultSet(rs);
	        }
	        return ht;
	   }
		  
		public static Hashtable executeQueryToGetAlertCountDetails(String query){
			Hashtable ht = new Hashtable();
			 ResultSet rs = null;
			   ht.put("Clear","0");
		         ht.put("Warning","0");
		         ht.put("Critical","0");
		         try
				 {
					 rs = AMConnectionPool.executeQueryStmt(query);
					 while(rs.next())
					 {
						 if(rs.getString(1).equals("5"))
						 {
							 ht.put("Clear",rs.getString(2));
						 }
						 else if(rs.getString(1).equals("4"))
						 {
							 ht.put("Warning",rs.getString(2));
						 }
						 else if(rs.getString(1).equals("1"))
						 {
							 ht.put("Critical",rs.getString(2));
						 }
					 }
				 } catch(Exception exc) {
					 exc.printStackTrace();
			                }finally{
			               	 AMConnectionPool.closeStatement(rs);
			                }
				 return ht;
		 	 }
		
			public static String getGlobalConfigValue(String key) {
	       // Only a non-null cached value counts as a hit. A missing key returns "" and is not
	       // cached, so every lookup of it reads the database again.
	       if(globalConfigMap!=null && globalConfigMap.get(key)!=null) {
             return (String) globalConfigMap.get(key);
	        }
	       PreparedStatement ps = null;
	        String retVal = "";
	    	 ResultSet rs = null;
	        try {
	                ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
	                ps.setString(1, key);
	                rs = AMConnectionPool.executeQuery(ps);
	                if(rs.next())
	                {
	                        retVal = rs.getString("VALUE");
	                        globalConfigMap.put(key, retVal);
	                        
	                }
	        } catch (Exception e) {
	                e.printStackTrace();
	        } finally {
	                AMConnectionPool.closeResultSet(rs);
	                AMConnectionPool.closePreparedStatement(ps);
	        }
	        return retVal;
		}

	    /**
	     * Get value for key. If not found, associate the key with the default value and return the default value.
	     */
	    public static String getGlobalConfigOrUpdateDefaultValueToCache(String key, String defaultValue)
		{
	        try
	        {            
	            String value = getGlobalConfigValue(key);
	            
	            // "" means either no row or a stored empty value; both are replaced by the
	            // default, which goes into the cache only and is not written to the table.
	            if("".equals(value))
	            {
	            	globalConfigMap.put(key, defaultValue);
	            }
	            else
	            {
	                defaultValue = value;
	            }
	        }
	        catch (Exception e)
			{
	        	e.printStackTrace();
			}
	        
	        return defaultValue;
	    }
	    
	    public static void setGlobalConfigValue(String key, String value) throws Exception
		{
	    	// Only the cache changes; the table keeps its old value, and a restart or a direct DB
	    	// read will not see this one.
	    	globalConfigMap.put(key, value);
		} 
	    
	
	    // Reads the value straight from the database, bypassing the cache.
	    public static String getGlobalConfigValuesFromDB(String key) {
	        String data = null;
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        try {
	            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
	            ps.setString(1, key);
	            rs = AMConnectionPool.executeQuery(ps);
	            if(rs.next()){
	            	// A row with a null VALUE makes trim throw; the catch then returns null, as
	            	// for a missing key.
	            	data = rs.getString("VALUE").trim();
	            }
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	            return data;
	        } finally {
	            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	        }
	        return data;
	    }

	    public static boolean getGlobalConfigValueAsBooleanFromDB(String key) {
	        // Missing key, null value and read failures all give false.
	        return "true".equalsIgnoreCase(getGlobalConfigValuesFromDB(key));
	    }
	
		public static boolean getGlobalConfigValueasBoolean(String key) {
			boolean value = false;
			try {
				// Compared case-insensitively. A missing key gives "" and so false.
				if (getGlobalConfigValue(key).equalsIgnoreCase("true")) {
					value = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}
		
		private static String UpdateGlobalConfigCache(String key)
		{
			PreparedStatement ps = null;
	        String retVal = "";
	         ResultSet rs = null;
	        try {
	                ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
	                ps.setString(1, key);
	                rs = AMConnectionPool.executeQuery(ps);
	                if(rs.next())
	                {
	                        retVal = rs.getString("VALUE");
	                        globalConfigMap.put(key, retVal);
	                }
	                else
	                {
	                	// A missing key is cached as "", so later cache reads skip the database
	                	// for it.
	                	globalConfigMap.put(key, retVal);	
	                }
	        } catch (Exception e) {
	                e.printStackTrace();
	        } finally {
	        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	        }
	        return retVal;
	   }
		
		public static boolean getGlobalConfigValueasBooleanFromCache(String key) {
			boolean value = false;

			try {
				if(globalConfigMap!=null && globalConfigMap.get(key)!=null) {
					// parseBoolean accepts "true" in any case; anything else, including "", gives
					// false.
					return Boolean.parseBoolean((String) globalConfigMap.get(key));
				 }
				
				value = Boolean.parseBoolean(UpdateGlobalConfigCache(key));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}
		
		public static String getGlobalConfigValueFromCache(String key) {
			String value = "";

			try {
				if(globalConfigMap!=null && globalConfigMap.get(key)!=null) {
					return  (String) globalConfigMap.get(key);
				 }
				
				value = UpdateGlobalConfigCache(key);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}
		     
     public static boolean hasGlobalConfigValueInCache(String key) {
    	 return  globalConfigMap.get(key)!=null;
    }
		
	    public static boolean hasGlobalConfigValue(final String key)
	    {
			// A cached entry answers true without a query; a row found in the table is cached as a
			// side effect.
			if (globalConfigMap.get(key) != null) {
				return true;
			}
	    	
	        boolean toreturn = false;
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        try
	        {
	            ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
	            ps.setString(1, key);
	            rs = AMConnectionPool.executeQuery(ps);
	            if(rs.next())
	            {
	    			globalConfigMap.put(key, rs.getString("VALUE"));
	                toreturn = true;
	            }
	            else
	            {
	                toreturn = false;
	            }
			}
			catch (Exception e)
			{
				toreturn = false;
				e.printStackTrace();
			}
	        finally
	        {
	        	AMConnectionPool.closeResultSet(rs);
	            AMConnectionPool.closePreparedStatement(ps);
	        }
	        return toreturn;
	    }
	    
	    public static void insertOrUpdateGlobalConfigValue(String key, String value) throws Exception
	    {
	        // Presence is decided from the cache first, then the table.
	        if(hasGlobalConfigValue(key))
	        {
	            updateGlobalConfigValue(key, value);
	        }
	        else
	        {
	            insertIntoGlobalConfig(key, value);
	        }
	    }
	    
	    public static void updateGlobalConfigValue(String key, String value) {
	        PreparedStatement ps = null;
	        try {
	        	
	        	// The write is skipped when the cached value already equals the new one; a null
	        	// value is always written.
	        	if (globalConfigMap.containsKey(key) && (value != null && value.equals((String)globalConfigMap.get(key)))){
	    			return;
	    		}
	        	
	                ps = AMConnectionPool.getPreparedStatement("update AM_GLOBALCONFIG set VALUE =? where NAME=?");
	                ps.setString(1, value);
	                ps.setString(2, key);
	                ps.executeUpdate();
	                
	                globalConfigMap.put(key,value);
	        } catch (Exception e) {
	               e.printStackTrace();
	        } finally {
	                AMConnectionPool.closePreparedStatement(ps);
	        }
	    }
	    
	    public static void deleteGlobalConfigValue(String key) {
	        PreparedStatement ps = null;
	        try {
	                ps = AMConnectionPool.getPreparedStatement("delete from AM_GLOBALCONFIG where NAME=?");
	                ps.setString(1, key);
	                ps.executeUpdate();
	                if(globalConfigMap.containsKey(key)) {
	        			globalConfigMap.remove(key);
	        		}
	        } catch (Exception e) {
	               e.printStackTrace();
	        } finally {
	                AMConnectionPool.closePreparedStatement(ps);
	        }
	    }
	    
	    public static void deleteGlobalConfigValues(List<String> keys) {
	        if (keys == null || keys.isEmpty()) {
	            return;
	        }
	        PreparedStatement ps = null;
	        try {
	            ps = AMConnectionPool.getPreparedStatement("delete from AM_GLOBALCONFIG where NAME=?");
	            for (String key : keys) {
	                ps.setString(1, key);
	                ps.addBatch();
	            }
	            AMConnectionPool.executeBatch(ps);
	    		// The cache is cleared only after the whole batch runs; if the batch throws,
	    		// cached values stay.
	    		for (String key : keys) {
					globalConfigMap.remove(key);						
				}
	            
	        } catch (Exception e) {
	               e.printStackTrace();
	        } finally {
	                AMConnectionPool.closePreparedStatement(ps);
	        }
	    }
	    
	    public static void insertIntoGlobalConfig(String key, String value) throws Exception
	    {        
	    	PreparedStatement psExec = null;
	        try
	        {
	            // The positional insert relies on the table's column order being NAME then VALUE.
	            psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG  VALUES (?,?)");
	            psExec.setString(1,key);
	            psExec.setString(2, value);
	            AMConnectionPool.executeUpdateStmt(psExec);                                        
	            globalConfigMap.put(key, value);
	        }
	        catch(Exception e)
	        {
	            // A duplicate key is recognised only by the word in the driver's message text, and
	            // is then turned into an update.
	            if(e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate"))
	            {
	                try
	                {
	                    updateGlobalConfigValue(key, value);
	                    globalConfigMap.put(key, value);
	                }
	                catch(Exception e1)
	                {
	                    e1.printStackTrace();
	                }
	            }
	            else
	            {
	                e.printStackTrace();                
	            }
	        }
	    	finally
	    	{
	    		AMConnectionPool.closePreparedStatement(psExec);
	    	}
	    }
	    
	    // Monitor count per MAS, keyed by the MAS id taken from the resource id range
	    public static Map <Integer, Integer> loadMOCountForMAS() 
	    {
	    	int numberOfMonitors = 0;
	        int masId = 0;
	    	Map <Integer, Integer > moCountMap = new HashMap();
	    	String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
	        // The MAS id is the quotient of RESOURCEID by 10000000, read as an int, so 30000005
	        // counts under MAS 3. Ids of 10000000 and below are left out.
	        String query = "select (AM_ManagedObject.RESOURCEID/10000000),count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+" and "+eumChildListCond+" and AM_ManagedObject.RESOURCEID>10000000 group by (AM_ManagedObject.RESOURCEID/10000000) order by (AM_ManagedObject.RESOURCEID/10000000)";
	       	
	    	ResultSet rs = null;
	        try {
	        	AMLog.debug("## DBUtil.getNumberOfMonitors :: query::"+query);
	        	 rs = AMConnectionPool.executeQueryStmt(query);
	           		while(rs.next())
	           		{
	            		masId = rs.getInt(1);
	                	numberOfMonitors = rs.getInt(2);
	                	moCountMap.put(masId, numberOfMonitors);
	                    	
	            	}
	        } catch (Exception e) {
	                e.printStackTrace();
	                
	        } finally {
	                if (rs != null) {
	                        try {
	                        	AMConnectionPool.closeStatement(rs);
	                        } catch (Exception e) {
	                                e.printStackTrace();
	                        }
	                }
	        }	       
	        
		return moCountMap;
	    }
	    
	    public static int getNumberOfMonitors()
	    {
	        int numberofmonitors = 0;       
	    	String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
	        String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in "+Constants.resourceTypes+ Constants.excludeIntf + 
	        				Constants.excludeWebpageDefacementAndAPMInsightApp + " and "+eumChildListCond;
	        
	        if(OEMUtil.isRemove("am.sqlmanager"))
	        {
	        	// This query replaces the whole count, so interface, defacement and EUM child
	        	// exclusions no longer apply.
	        	query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type = 'MSSQL-DB-server'";
	        }
	    	ResultSet rs = null;
	        try {
	                rs = AMConnectionPool.executeQueryStmt(query);
	                if (rs.next()) {
	                        numberofmonitors = rs.getInt(1);
	                }
	               
	        } catch (Exception e) {
	                e.printStackTrace();
	                
	        } finally {
	                AMConnectionPool.closeStatement(rs);
	        }
	        // A negative count is reported as 0.
	        if(numberofmonitors<0)
	        {
	            return 0;
	        }
	        return numberofmonitors;
	    }
	    public static int getNumberOfUsers()
	    {
	        int numberofusers = 0;       
	        // The systemadmin_enterprise account is not counted.
	        String query = "select count(*) from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise')";
	       	ResultSet rs = null;
	        try {
	                rs = AMConnectionPool.executeQueryStmt(query);
	                if (rs.next()) {
	                        numberofusers = rs.getInt(1);
	                }
	               
	        } catch (Exception e) {
	                e.printStackTrace();
	        } finally {
	                AMConnectionPool.closeStatement(rs);
	        }
	        if(numberofusers<0)
	        {
	            return 0;
	        }
	        return numberofusers;
	    }


	  public static void insertSla(Long slaid,Long resid) throws Exception {
		     try
		     {
		       // Both ids are quoted as text, and a null id becomes the string 'null'. Errors are
		       // printed, not thrown.
		       String query = "INSERT INTO AM_SLA_RESID_MAPPER VALUES( '"+slaid+"' , '"+resid+"')";
		       AMConnectionPool.executeUpdateStmt(query);
		     }
		     catch (Exception e) {
		       e.printStackTrace();
		     } 
		   }

	  
	  public static HashMap<String,ArrayList> taborderList;
	  
	  /**
	   * taborderList must already hold a map, or the first put fails. Rows are appended to any
	   * list already cached under the same key, and keys are USERNAME_USERID in lower case.
	   */
	  public static void cacheOrderedTabIdList() {
			ResultSet res = null;
			String taborderquery = null;
			try {
				taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('6') order by  taborder.USERID,TABORDER";
				if(EnterpriseUtil.isCloudEdition()){
					 taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('3','6') order by  taborder.USERID,TABORDER";
				}
				res = AMConnectionPool.executeQueryStmt(taborderquery);
				while (res.next()) {
					String key = res.getString(7)+"_"+res.getString(6);
					if (taborderList.containsKey(key.toLowerCase())) {
						ArrayList<ArrayList<String>> subCategory = taborderList.get(key.toLowerCase());
						ArrayList<String> sub = new ArrayList();
						// Per-user entries hold TABNAME, TABID, TABLINK, TABTYPE, VIEWTYPE,
						// USERID, in that order; default entries below hold TABNAME, TABID,
						// TABTYPE, TABLINK.
						sub.add(res.getString(1));
						sub.add(res.getString(2));
						sub.add(res.getString(3));
						sub.add(res.getString(4));
						sub.add(res.getString(5));
						sub.add(res.getString(6));
						subCategory.add(sub);
						taborderList.put(key.toLowerCase(), subCategory);
					} else {
						ArrayList<ArrayList<String>> alllst = new ArrayList<ArrayList<String>>();
						ArrayList<String> sub = new ArrayList();
						sub.add(res.getString(1));
						sub.add(res.getString(2));
						sub.add(res.getString(3));
						sub.add(res.getString(4));
						sub.add(res.getString(5));
						sub.add(res.getString(6));
						alllst.add(sub);
						taborderList.put(key.toLowerCase(), alllst);
					}
				}
				// The first result set is closed here because res is reused; the finally block
				// closes only the second.
				AMConnectionPool.closeStatement(res);
				taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('19','20','21','22','6') order by TABID";
				if(EnterpriseUtil.isCloudEdition()){
					taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('3','19', '6') order by TABID";
				}
				res = AMConnectionPool.executeQueryStmt(taborderquery);
				ArrayList<ArrayList<String>> alllst = new ArrayList<ArrayList<String>>();
				ArrayList<String> sub,mapsSub = null;
				while(res.next()){
					sub = new ArrayList();
					sub.add(res.getString(1));
					sub.add(res.getString(2));
					sub.add(res.getString(3));
					sub.add(res.getString(4));
					// TABID 25 is held back and only placed if the maps config value is true.
					if (res.getInt(2) == 25) {
						mapsSub = sub;
					}else if (res.getInt(2) == 7) {
						// add(index) throws when fewer than that many entries are already in the
						// list; the catch then leaves "defaultabtorder" unset, so these TABIDs
						// depend on enough lower TABIDs arriving first, since rows come in TABID
						// order.
						alllst.add(4,sub);
					}else if (res.getInt(2) == 18) {
						alllst.add(2, sub);
					}
					else if (res.getInt(2) == 23) {
						alllst.add(2, sub);
					}
					else if (res.getInt(2) == 24) {
						alllst.add(4, sub);
					}
					else {
						alllst.add(sub);
					}
				}
				
				// place the maps tab right after the alarms tab (TABID 4), or at the end if there is none
				if (mapsSub != null && hasGlobalConfigValue("am.maps.tab.default.visible") && getGlobalConfigValueasBoolean("am.maps.tab.default.visible")) {
					int alarmsIdx = -1;
					for (int i = 0; i < alllst.size(); i++) {
						// Entry index 1 is the TABID as a string, so the comparison is against
						// "4".
						if (String.valueOf(4).equals((alllst.get(i)).get(1))) {
							alarmsIdx = i;
							break;
						}
					}
					if (alarmsIdx >= 0) {
						alllst.add(alarmsIdx + 1, mapsSub);
					} else {
						alllst.add(mapsSub);
					}					
				}
				taborderList.put("defaultabtorder", alllst);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(res);			
			}
		}

}
