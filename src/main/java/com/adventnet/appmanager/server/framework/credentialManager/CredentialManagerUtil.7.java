package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.security.authorization.Coding;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;

public class CredentialManagerUtil {
	
	private HashMap getFileDirAndScriptMonListUsingCMs(ArrayList resourceIDList, long credentialID) 
	{
	    HashMap fdList = new HashMap();
	    ResultSet set = null;
	    try
	    {
	        String resIdsList = resourceIDList.toString().replace("[","").replace("]","");
	        String query1 = "select cm.RESOURCEID,mo.type from AM_ManagedObject mo ,CREDENTIALTORESOURCEMAPPING cm "+
	                " where cm.RESOURCEID=mo.RESOURCEID and mo.TYPE IN ('directory','file','Script Monitor') and mo.RESOURCEID IN ("+resIdsList+") and cm.CREDENTIALID ="+credentialID;
	        set =  AMConnectionPool.executeQueryStmt(query1);
	        while(set.next())
	        {
	            fdList.put(set.getString("RESOURCEID"),set.getString("TYPE"));
	        }
	        
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	    	if (set != null) {
	    		AMConnectionPool.closeStatement(set);
	    	}
	    }
	    return fdList;
	}
	
	public void checkAndUpdateInstanceNameForMSSQLMonitor(String resourceIDString )
    {
		int resourceID = Integer.parseInt(resourceIDString);
		ResultSet rs1 = null;
		ResultSet rs2 = null;
	
		try{
			rs1 = AMConnectionPool.executeQueryStmt("select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceID);
			if(rs1.next())
			{
				Properties credProps = new Properties();
				String credId = "-1";
				credId = rs1.getString("CREDENTIALID");
			    credProps = rowNameVsValue(new Long(credId));
				String instancename = credProps.getProperty("instance");
				rs2 = AMConnectionPool.executeQueryStmt("select DATABASENAME from AM_RESOURCECONFIG where RESOURCEID ="+resourceID);
				if(rs2.next())
				{
					if(instancename.equalsIgnoreCase(rs2.getString("DATABASENAME"))){
						AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set DATABASENAME='' where RESOURCEID ="+resourceID);
						AMLog.debug("checkAndUpdateInstanceNameForMSSQLMonitor :: updated DATABASENAME of AMResourceConfig to '' for resourceId="+resourceID);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs1);
			AMConnectionPool.closeResultSet(rs2);	
		}

    }
	public Map<String, Map<String, String>> getCredentialDetailForTypes(List<String> types)
	{
		Map<String, Map<String, String>> crdentialDetailsMap = new HashMap<>();
		crdentialDetailsMap.put("cmSSH", new HashMap<>());
		crdentialDetailsMap.put("cmTelnet", new HashMap<>());
		crdentialDetailsMap.put("cmWMI", new HashMap<>());
		StringBuilder typeAsString =  new StringBuilder();
		for(int i=0; i<types.size() ; i++) 
		{
			typeAsString.append("?");
			
			if(i != types.size()-1)
			{
				typeAsString.append(",");
			}
			
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			StringBuilder query =  new StringBuilder();
			query.append("select NAME,CREDENTIALID,TYPE from CREDENTIALMANAGER where TYPE in (").append(typeAsString.toString()).append(")");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0; i<types.size() ; i++)
			{
				ps.setString(i + 1, types.get(i));
			}
			rs = ps.executeQuery();
			while(rs.next())
			{
				String credType = rs.getString("TYPE");
				
				if("ssh".equalsIgnoreCase(credType))
				{
				    crdentialDetailsMap.get("cmSSH").put(rs.getString("NAME"),rs.getString("CREDENTIALID") );
				}
				else if("telnet".equalsIgnoreCase(credType))
				{
				    crdentialDetailsMap.get("cmTelnet").put(rs.getString("NAME"),rs.getString("CREDENTIALID") );
				}
				else 
				{
				    crdentialDetailsMap.get("cmWMI").put(rs.getString("NAME"),rs.getString("CREDENTIALID") );
				}
			}
			
			if(crdentialDetailsMap.get("cmSSH").isEmpty())
			{
			    crdentialDetailsMap.get("cmSSH").put("No Credentials", "-1");
			}
			
            if(crdentialDetailsMap.get("cmTelnet").isEmpty())
            {
                crdentialDetailsMap.get("cmTelnet").put("No Credentials", "-1");
            }
            
            if(crdentialDetailsMap.get("cmWMI").isEmpty())
            {
                crdentialDetailsMap.get("cmWMI").put("No Credentials", "-1");
            }
			
		}
		
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
        finally
        {
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps);
        }
		
		return crdentialDetailsMap;
	}
	
	/**
	 * Updates the URL monitor's table with the new credential values of the Credential manager.
	 * @param credID - CredentialID of the credential manager that is being updated
	 * @param resourceIDList -  ArrayList of resourceIDs, where the credentials values should be re-configured
	 */
	public void UpdateCredsForUrlMonitor (long credID, ArrayList resourceIDList)
	{
		try
		{
			if (!resourceIDList.isEmpty())
			{
				for (int i = 0; i < resourceIDList.size(); i++)
				{
				    long resID = -1;
					try
					{
						resID = Long.parseLong(resourceIDList.get(i).toString());
					}
					catch(Exception e)
					{
						AMLog.debug("UpdateCredsForUrlMonitor | Invalid monitor ID "+ resID+ " received for credential ID: "+ credID);
						continue;
					}
					
					String monitorType = DBUtil.getResourceType(String.valueOf(resID));
					if (resID > -1 &&  ("UrlMonitor".equalsIgnoreCase(monitorType) || "UrlEle".equalsIgnoreCase(monitorType)) ){
						
						if (!EnterpriseUtil.isAdminServer()) 
    					{
							java.util.Properties cmList = rowNameVsValue(credID);
						    String username = cmList.getProperty("username");
						    String password = cmList.getProperty("password");
				
						    	
						    if(username !=null && password != null)
						    {
						    	PreparedStatement stmt = null;
				    			
						    	AMLog.debug("UpdateCredsForUrlMonitor | Updating credentials for monitor : "+resID);

						    	try
						    	{
						    		String updateQuery = "UPDATE AM_URL SET USERID=?,PASSWORD="+ DBQueryUtil.encode("?")+" ,CMVALUE=?, CREDENTIALDETAILS='cm' WHERE URLID=?";
						    		stmt = AMConnectionPool.getPreparedStatement(updateQuery);
						    		stmt.setString(1, username);
						    	    stmt.setString(2, password);
						    	    stmt.setLong(3, credID);
						    	    stmt.setLong(4, resID);
						    	    stmt.executeUpdate();
						    	}
						    	catch(Exception e)
						    	{
						    		AMLog.debug("UpdateCredsForUrlMonitor | Error while updating credential values URL monitor: "+ resID +". Error: " +e.getMessage());
						    		e.printStackTrace();
						    	}
						    	finally
						    	{
						    		AMConnectionPool.closePreparedStatement(stmt);
						    	}
						    	
						    }
						    else
						    {
						    	AMLog.debug("UpdateCredsForUrlMonitor | Invalid credentials present in Credential ID: "+ credID + " Associated to monitor: " +resID);
						    }
    					}
					}
					else
					{
						AMLog.debug("UpdateCredsForUrlMonitor | Invalid monitor ID "+ resID+ " received for credential ID: "+ credID);
					}
				}
			}
			else
			{
				AMLog.debug("UpdateCredsForUrlMonitor | No Monitors associated with Credential ID: "+ credID + "Exisitng method.");
			}		
			
			}catch(Exception e){
				AMLog.debug("UpdateCredsForUrlMonitor | Exception occured while updating creds for a monitor. Error="+e.getMessage());
				e.printStackTrace();
			}
		}

	
	/**
	 * Removes the credential association from the available monitors.
	 * @param credID - CredentialID of the credential manager that has been removed
	 * @param resIDs -  List of resourceIDs of URL monitors for which credentialID should be removed and credentialID details should be set to "nocm"
	 */
	public void removeCredFromUrlMon(long credID, List resIDs)
	{
        StringBuilder updateQuery = new StringBuilder();
		
		if (resIDs != null && !resIDs.isEmpty())
		{
			updateQuery.append("UPDATE AM_URL SET CMVALUE=-1, CREDENTIALDETAILS='nocm' WHERE URLID IN (");
			if (resIDs.size() > 0)
			{
				for (int i = 0; i < resIDs.size(); i++)
				{
					long monID = -1;
					try
					{
						monID = Long.parseLong(resIDs.get(i).toString());
						if(monID <= 0){
							AMLog.debug("removeCredFromUrlMon | Invalid resource ID : " + resIDs.get(i));
							continue;
						}
						updateQuery.append(monID).append(',');
					}
					catch(Exception e)
					{
						AMLog.debug("removeCredFromUrlMon | Invalid resource ID : " + resIDs.get(i) + " Exception = " + e.getMessage());
						e.printStackTrace();
						continue;	
					}
				}
				updateQuery.deleteCharAt(updateQuery.lastIndexOf(","));
				updateQuery.append(')');		
			}
		}
		else
		{
		    AMLog.debug("removeCredFromUrlMon | List of resourceIDs to remove credential from is empty. Hence removing all associated monitor to the credential ID: "+ credID);
			updateQuery.append("UPDATE AM_URL SET CMVALUE=-1, CREDENTIALDETAILS='nocm' WHERE CMVALUE=").append(credID);
		}
		     
		try
		{
			AMConnectionPool.executeUpdateStmt(updateQuery.toString());
		}
		catch(Exception e)
		{
			AMLog.debug("removeCredFromUrlMon | Error while deleting credential values of CredID " + credID + " from URL monitor. Error: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
    public static void updateCredentialManagerPasswordEncoding() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT CREDENTIALID,CREDENTIALVALUES FROM CREDENTIALDETAILS");
            ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS SET CREDENTIALVALUES=? WHERE CREDENTIALID=?");
            while (rs.next()) {
                int credentialId = rs.getInt("CREDENTIALID");
                JSONArray credValues = new JSONArray(rs.getString("CREDENTIALVALUES"));
                updatePasswordRowType(credentialId, credValues);
                ps.setString(1, credValues.toString());
                ps.setInt(2, credentialId);
                ps.addBatch();
            }
            ps.executeBatch();
            AMLog.debug("Credential Manager password encryption updated.");
        } catch (Exception e) {
            AMLog.debug("Credential Manager password encryption failed.");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private static void updatePasswordRowType(int credentialId, JSONArray credValues) {
        try {
            for (int i = 0; i < credValues.length(); i++) {
                JSONObject row = credValues.getJSONObject(i);
                String rowType = row.getString("rowType");
                if ("password".equals(rowType)) {
                    String value = row.getString("valueToShow");
                    if (value != null && !"".equals(value)) {
                        value = Coding.convertFromBase(value);
                        value = encryptString(value);
                        row.put("valueToShow", value);
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Error in updating password encoding for Credential: " + credentialId);
            e.printStackTrace();
        }
    }
	
    public static String encryptString(String plaintext) throws Exception {
    	return AMEncryption.encrypt_AES_CBC("credentials", plaintext);
    }

    public static String decryptString(String ciphertext) throws Exception {
    	return AMEncryption.decrypt_AES_CBC("credentials", ciphertext);
    }
    
    private void UpdateCredsForOVM_MG(Properties credProps, ArrayList resourceIDList, long credentialID, String credType) {
    	//For OVM we will be storing password in AM_ARGS table.
    	PreparedStatement ps= null;
    	Vector resourcesVector = new Vector();
    	int baseid = -1;
    	String spcl_char = DBQueryUtil.getSpecialCharToAppend();
    	try {
    		updateArgsValueofHAI_Virtualization(credProps,resourceIDList,credentialID,credType);
    		for (int i = 0; i < resourceIDList.size(); i++) {
                long resID = -1;
                try {
                    resID = Long.parseLong(resourceIDList.get(i).toString());
                } catch (Exception e) {
                    AMLog.debug("UpdateCredsForOVM_MG | Invalid resourceID when updating credentials for credId == " + credentialID);
                    continue;
                }
    			try{
    			if (!EnterpriseUtil.isAdminServer()) {
    				ParentChildRelationalUtil.getAllChildMapper(resourcesVector, String.valueOf(resID), true);
    		    	baseid = NewMonitorUtil.getBaseId("OracleVM Server");
            	    if(baseid != -1) {
    		    		ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+baseid+" SET "+spcl_char +"UserName"+spcl_char+"=?, "+spcl_char +"Password"+spcl_char+"="+ DBQueryUtil.encode("?")+" WHERE " + DBUtil.getCondition("resourceid", resourcesVector));
            	    	ps.setString(1, credProps.getProperty("username"));
            	    	ps.setString(2, credProps.getProperty("password"));
            	    	AMConnectionPool.executeUpdateStmt(ps);
            	    }
    	        }
    			}catch(Exception e) {
    	    		e.printStackTrace();
    	    		AMLog.debug("UpdateCredsForOVM_MG | Exception when trying to update username and password for resourceid = "+resID);
    	    	}finally {
    	    		AMConnectionPool.closePreparedStatement(ps);
    	    	}
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    		AMLog.debug("UpdateCredsForOVM_MG | Exception when trying to update password for vcenter and ovm for credid -- "+credentialID +" and type == "+credType);
    	}finally {
    		AMConnectionPool.closePreparedStatement(ps);
    		
    	}
    }
    
    private void updateArgsValueofHAI_Virtualization(Properties credProps, ArrayList resourceIDList, long credentialID, String credType) {
    	PreparedStatement ps = null;
    	String tableToUpdate = null;
    	String username="username";
    	String password="password";
    	long resID = -1;
    	try {
    		switch (credType) {
				case "OracleVM":
					tableToUpdate = "AM_OVM_ARGS";
					break;
				case "VMWare ESX/ESXi":
					username = "UserName";
					password = "Password";
					tableToUpdate = "AM_VCENTER_ARGS";
					break;
				}
    		ps = AMConnectionPool.getPreparedStatement("UPDATE "+tableToUpdate+" SET USERNAME=? , PASSWORD="+DBQueryUtil.encodetoBytes("?")+" WHERE RESID "+DBQueryUtil.getInPreparedStmt(resourceIDList.size()));
    		ps.setString(1, credProps.getProperty(username));
    		ps.setBytes(2, credProps.getProperty(password).getBytes());
    		int count = 3;
    		for(int i=0;i<resourceIDList.size();i++) {
            try {
                resID = Long.parseLong(resourceIDList.get(i).toString());
            } catch (Exception e) {
                AMLog.debug("updateArgsValueofHAI_Virtualization | Invalid resourceID when updating credentials for credId == " + credentialID);
                continue;
            }
    			ps.setLong(count, resID);
    			count ++;
    		}
    		AMConnectionPool.executeUpdateStmt(ps);
    		
    	}catch(Exception e) {
    		e.printStackTrace();
    		
    	}finally {
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    }
    
    /**
     * Updates the SAP/SAP-CCMS monitor's table with the new credential values of the Credential manager.
     * @param credID - CredentialID of the credential manager that is being updated
     * @param resourceID -  ArrayList of resourceIDs, where the credentials values should be re-configured
     */
    public void UpdateCredsForSAPMonitors(long credID, ArrayList resourceID)
    {
        try
        	{
            if (!resourceID.isEmpty())
            {
                for (int i = 0; i < resourceID.size(); i++)
                {
                    long resID = -1;
                    try
                    {
                        resID = Long.parseLong(resourceID.get(i).toString());
                    }
                    catch(Exception e)
                    {
                        AMLog.debug("UpdateCredsForUrlMonitor | Invalid monitor ID "+ resID+ " received for credential ID: "+ credID);
                        continue;
                    }

                    String monitorType = DBUtil.getResourceType(String.valueOf(resID));
                    if (resID > -1 &&  ("SAP".equalsIgnoreCase(monitorType) || "SAP-CCMS".equalsIgnoreCase(monitorType)) ){

                        if (!EnterpriseUtil.isAdminServer())
                        {
                            java.util.Properties cmList = rowNameVsValue(credID);
                            String username = cmList.getProperty("username");
                            String password = cmList.getProperty("password");
                            String routerString = cmList.getProperty("routerstring")==null?"":cmList.getProperty("routerstring");
                            if(username !=null && password != null)
                            {
                                PreparedStatement ps = null;
                                try
                                {
                                    String updateQuery = "UPDATE AM_SAP_Config SET USERNAME=?,PASSWORD="+ DBQueryUtil.encode("?")+" ,ROUTERSTRING=?,CREDENTIALMANAGERID=?  WHERE RESOURCEID=?";
                                    ps = AMConnectionPool.getPreparedStatement(updateQuery);
                                    ps.setString(1, username);
                                    ps.setString(2, password);
                                    ps.setString(3, routerString);
                                    ps.setLong(4, credID);
                                    ps.setLong(5, resID);
                                    ps.executeUpdate();
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                                finally{
                                	AMConnectionPool.closePreparedStatement(ps);
                                }
                            }
                            else
                            {
                                AMLog.debug("Invalid credentials for Credential ID: " + credID+ " Associated to monitor: " +resID);
                            }
                        }
                    }
                }
            }
            else
            {
                AMLog.debug("No Monitors associated with Credential ID: "+ credID + "Exisitng method.");
            }
        	}catch(Exception e){
            AMLog.debug("Issue in updating resource id - "+resourceID);
            e.printStackTrace();
        }
    }
    
    /**
     * Updates the RBM monitor's child monitors with the new credential values of the Credential manager.
     * @param credID - CredentialID of the credential manager that is being updated
     * @param resIDs -  List of associated resourceIDs corresponding to the credential ID
     */
    public void updateCredsForRBMMonitor(long credID, List resIDs) {
    	PreparedStatement ps=null;
        try {
            if (!resIDs.isEmpty()) {
                if (!EnterpriseUtil.isAdminServer()) {
                    java.util.Properties cmList = rowNameVsValue(credID);
                    String totpKey = cmList.getProperty("totpKey");
                    if (totpKey != null) {
                        ArrayList<String> childIdList = new ArrayList<>();
                        for (int i = 0; i < resIDs.size(); i++) {
                            String resID = String.valueOf(resIDs.get(i));
                            Vector childIds = Constants.getEUMChildMonitorIds(resID, true);
                            childIdList.addAll(childIds);
                        }
                        String childIdListStr = childIdList.stream().map(String::valueOf).collect(Collectors.joining(", "));

                        long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("RBM"), false);

                        StringBuilder query = new StringBuilder();
                        query.append("UPDATE AM_ARGS_").append(typeID).append(" SET ")
                            .append(DBQueryUtil.escapeDBColumn("cmValue")).append("=?,")
                            .append(DBQueryUtil.escapeDBColumn("totpKey")).append("=").append(DBQueryUtil.encode("?"))
                            .append(" WHERE RESOURCEID IN (")
                            .append(childIdListStr).append(")");

                        ps = AMConnectionPool.getPreparedStatement(query.toString());
                        ps.setLong(1, credID);
                        ps.setString(2, totpKey);
                        AMConnectionPool.executeUpdateStmt(ps);

                    } else {
                        AMLog.debug("Invalid credentials for Credential ID: " + credID + " Associated to monitor: " + resIDs);
                    }
                }
            } else {
                AMLog.debug("No Monitors associated with Credential ID: "+ credID);
            }
        }
        catch(Exception ex) { 
        	ex.printStackTrace();
        }finally {
        	AMConnectionPool.closePreparedStatement(ps);
		}
    }
}
