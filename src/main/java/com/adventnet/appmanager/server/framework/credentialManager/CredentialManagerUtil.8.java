package com.adventnet.appmanager.server.framework.credentialManager;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class CredentialManagerUtil {

    private static final Map<String, String> CREDENTIAL_TYPES = credentialTypesInMap();

    public void removeCredFromSiebelMonitors(long credID, List resIDs, boolean isResourceIDValidationNeeded) {
        StringBuilder updateQuery = new StringBuilder();
        String typeID = Constants.getTypeId("SiebelEnterpriseServer");
        if (resIDs!=null && !resIDs.isEmpty()) {
            updateQuery.append("UPDATE AM_ARGS_" + typeID +" SET "+DBQueryUtil.escapeDBColumn("WMICredentialDetails")+"='nocmWMI', "+DBQueryUtil.escapeDBColumn("SSHCredentialDetails")+"='nocmSSH', "+DBQueryUtil.escapeDBColumn("cmSSHValue")+"=-1, "+DBQueryUtil.escapeDBColumn("cmWMIValue")+"=-1 WHERE RESOURCEID IN (");
            if(resIDs.size() > 0){
                if(!isResourceIDValidationNeeded){
                    try{
                        for(Object resID : resIDs){
                            updateQuery.append(Long.parseLong(resID.toString().trim())).append(',');
                        }
                    }catch (NumberFormatException e){
                        AMLog.debug("removeCredFromSiebelMonitors | Invalid resource ID list of Siebel monitor : "+resIDs+" Exception = "+e.getMessage());
                        return;
                    }
                    updateQuery.deleteCharAt(updateQuery.length()-1);
                    updateQuery.append(')');
                }else {
                    for(int i=0; i<resIDs.size(); i++){
                        long monID=-1l;
                        try{
                            monID = Long.parseLong(resIDs.get(i).toString());
                            if(monID>0){
                                updateQuery.append(monID).append(',');
                            }
                        }catch (Exception e){
                            AMLog.debug("Invalid resource ID of Siebel monitor : "+resIDs.get(i)+" Exception = "+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    updateQuery.deleteCharAt(updateQuery.lastIndexOf(","));
                    updateQuery.append(')');
                }
            }
        }
        else{
            AMLog.debug(" List of resourceIDs to remove credential from is empty. Hence removing all associated monitor to the credential ID: "+credID);
            updateQuery.append("UPDATE AM_ARGS_" + typeID +" SET "+DBQueryUtil.escapeDBColumn("WMICredentialDetails")+"='nocmWMI', "+DBQueryUtil.escapeDBColumn("SSHCredentialDetails")+"='nocmSSH', "+DBQueryUtil.escapeDBColumn("cmSSHValue")+"=-1, "+DBQueryUtil.escapeDBColumn("cmWMIValue")+"=-1 WHERE "+DBQueryUtil.escapeDBColumn("cmSSHValue")+"="+credID+" OR "+DBQueryUtil.escapeDBColumn("cmWMIValue")+"="+credID);
        }
        try {
            AMConnectionPool.executeUpdateStmt(updateQuery.toString());
        }
        catch (Exception e){
            AMLog.debug("removeCredFromSiebelMonitors | Error while deleting credential values of CredID "+credID+" from SIEBEL monitor. Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    public void removeCredFromSAPMonitors(long credID, List resIDs) {
        StringBuilder updateQuery = new StringBuilder();

        if (resIDs!=null && !resIDs.isEmpty()) {
            updateQuery.append("UPDATE AM_SAP_Config SET CREDENTIALMANAGERID=-1 WHERE RESOURCEID IN (");
            if(resIDs.size() > 0){
                for(int i=0; i<resIDs.size(); i++){
                    long monID=-1l;
                    try{
                        monID = Long.parseLong(resIDs.get(i).toString());
                        if(monID>0){
                            updateQuery.append(monID).append(',');
                        }
                    }catch (Exception e){
                        AMLog.debug("Invalid resource ID : "+resIDs.get(i)+" Exception = "+e.getMessage());
                        e.printStackTrace();
                    }
                }
                updateQuery.deleteCharAt(updateQuery.lastIndexOf(","));
                updateQuery.append(')');
            }
        }
        else{
            AMLog.debug(" List of resourceIDs to remove credential from is empty. Hence removing all associated monitor to the credential ID: "+credID);
            updateQuery.append("UPDATE AM_SAP_Config SET CREDENTIALMANAGERID=-1 ").append(" WHERE CREDENTIALMANAGERID=").append(credID);
        }
        try {
            AMConnectionPool.executeUpdateStmt(updateQuery.toString());
        }
        catch (Exception e){
            AMLog.debug("removeCredFromSAPMonitors | Error while deleting credential values of CredID "+credID+" from SAP monitor. Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    public void removeCredFromRBMMonitors(long credID, List resIDs) {
        StringBuilder query = new StringBuilder();
        try {
            long typeID= AMSecurityUtil.parseLong(Constants.getTypeId("RBM"),false);
            if (resIDs != null && !resIDs.isEmpty()) {
                ArrayList<String> childIdList = new ArrayList<>();
            	for (int i = 0; i < resIDs.size(); i++) {
            		String resID = String.valueOf(resIDs.get(i));
        			Vector childIds = Constants.getEUMChildMonitorIds(resID, true);
        			childIdList.addAll(childIds);
            	}
                String childIdListStr = childIdList.stream().map(String::valueOf).collect(Collectors.joining(", "));
	    		query.append("UPDATE AM_ARGS_").append(typeID).append(" SET ").append(DBQueryUtil.escapeDBColumn("cmValue")).append("=-1 WHERE RESOURCEID IN (").append(childIdListStr).append(")");
            } else {
                AMLog.debug(" List of resourceIDs to remove credential from is empty. Hence removing all associated monitor to the credential ID: " + credID);
	    		query.append("UPDATE AM_ARGS_").append(typeID).append(" SET ").append(DBQueryUtil.escapeDBColumn("cmValue")).append("=-1 WHERE ").append(DBQueryUtil.escapeDBColumn("cmValue")).append("='").append(credID).append("'");
            }
            AMConnectionPool.executeUpdateStmt(query.toString());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static ArrayList getCredentialManagerList(String type) {
        // Escape backslashes and quotes so the type cannot end the SQL literal
        String safeType = type == null ? null : type.replace("\\", "\\\\").replace("'", "''");
        String query = "select CredentialID, Name from CREDENTIALMANAGER where type='"+safeType+"'";
        return DBUtil.getRows(query);
    }

    public static String isValidCredentialType(String type) {
        String resourceTypeQuery = "select * from AM_ManagedResourceType where RESOURCETYPE=?";
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement=AMConnectionPool.getPreparedStatement(resourceTypeQuery);
            preparedStatement.setString(1,type);
            resultSet=AMConnectionPool.executeQuery(preparedStatement);
            if(resultSet!=null && resultSet.next()) {
                return type;
            }
            return  CREDENTIAL_TYPES.get(type);
        }catch (Exception e) {
            AMLog.debug("CredentialManagerUtil::isValidCredentialType()::Error in getting data for " +
                    "supported credential type::"+type+"::Exception::" +e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
        }
    }

    public List getListOfDevices(List monitorsList, List deviceAssociatedList) {
        List allDevices = new ArrayList();
        int resourceID = -1;
        for (int i = 0; i < monitorsList.size(); i++) {
            Properties prop = (Properties)monitorsList.get(i);
            try {
                resourceID = new Integer(prop.getProperty("resourceID")).intValue();
                if (deviceAssociatedList != null && deviceAssociatedList.contains(resourceID)) {
                    prop.setProperty("associated", "true");
                }
                else {
                    prop.setProperty("associated", "false");
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            allDevices.add(prop);
        }
        return allDevices;
    }

    public HashMap<String, String> getResourceNameForMultipleResourceIDs(String resourceIDs) {
        HashMap<String, String> result= new HashMap<String, String>();
        ResultSet rs = null;
        try {
            String query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where RESOURCEID in ("+ AMSecurityUtil.getLongArrayasString(resourceIDs)+")";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
                result.put(String.valueOf(rs.getLong("RESOURCEID")), rs.getString("DISPLAYNAME"));
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return result;
    }

    /**
     * Marks pending credential sync tasks that failed with an unknown RESAPI error as FAILED,
     * unless the global config value "am.credentialname.specialchars.replaced" is set.
     */
    public static void stopFailedCredentialReSync() {
        try {
            if(!DBUtil.hasGlobalConfigValue("am.credentialname.specialchars.replaced")) {
                int rows = AMConnectionPool.executeUpdateStmt("UPDATE AM_MAS_COMM_SYNCHDETAILS SET STATUS = 'FAILED' where TASKTYPE=2 and STATUS in ('TOSYNCH','In Progress') and STATUSMESSAGE like '%unknown RESAPI Error%'");
                AMLog.debug("Credential Sync: No. of tasks updated as FAILED " + rows);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void associateSSHCredentialwithResource(long credentialID, ArrayList resourceIDList){
	    for(int i=0;i<resourceIDList.size();i++){
	        long resourceID=Long.parseLong(""+resourceIDList.get(i));
            SSHKeyHandlerUtil.updateCredentialManagerSSHkeyMapping(resourceID,credentialID);
        }
    }//end of method associateSSHCredentialwithResource


	public static void deleteSSHKeyAndMapping(ArrayList resourceIDList){
			for(int i=0;i<resourceIDList.size();i++){
				long resourceID=Long.parseLong(""+resourceIDList.get(i));
				SSHKeyHandlerUtil.deleteSSHkeyAndMappingForCredentialUpdate(resourceID);
			} // end of for
	}// end of method deleteSSHKeyAndMapping

    public static boolean checkMonitorListForDA(HttpServletRequest request, ActionRule actionrule) {
        SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
        int loginuserID = DelegatedUserRoleUtil.getLoginUserid(srw);
        String credID = srw.getParameter("credentialID");
        String monitorList = srw.getParameter("monitorList");

        // Check if credentialID and monitorList are present
        if (credID == null || monitorList == null) {
            AMLog.debug("CredentialManagerUtil :: checkMonitorListForDA :: Credential ID or Monitor List not found in the request");
            return false;
        }

        // Check if user has permission for credentialID
        if (!checkCredentialIdForDA(Integer.parseInt(credID),loginuserID)) {
            return false;
        }

        // Fetch all monitors associated with credentialID and store the resource IDs in a list
        List<Properties> monitorsListAssociatedMap = new CredentialManagerUtil().getAllMonitorsOfThisType(credID, loginuserID);
        List<String> monitorsListAssociated = new ArrayList<>();
        for (Properties monitorProp : monitorsListAssociatedMap) {
            monitorsListAssociated.add(monitorProp.getProperty("resourceID"));
        }

        // Split the monitor list and check if each monitor is in the associated monitors list
        String[] monitorListProvided = monitorList.split(",");
        for (String monitor : monitorListProvided) {
            if (!monitorsListAssociated.contains(monitor)) {
                AMLog.debug("CredentialManagerUtil :: checkMonitorListForDA :: User is not authorized to perform the operation for the monitor with ID " + monitor);
                return false;
            }
        }
        return true;
    }

    private static Boolean checkCredentialIdForDA(int credentialID, int loginuserID) {
        if (credentialID != 0 && credentialID != -1) {
            //To Check the User is an owner of the config.
            if (!DelegatedUserRoleUtil.isOwnedByDelegatedUser(credentialID, loginuserID, 4)) {
                AMLog.debug("CredentialManagerUtil :: checkCredentialIdForDA :: User is not authorized to perform the operation for the credential with ID " + credentialID);
                return false;
            }
        }
        return true;
    }

    private static Boolean isAdminOrEnterpriseAdmin(int loginuserID){
        String userRole = DBUtil.getUserRole(String.valueOf(loginuserID));
        return userRole != null && (userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN"));
    }

    public static Boolean checkCredentialIdForDA(HttpServletRequest request, ActionRule actionrule) {
        SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
        int credentialID = getCredentialID(srw);

        // Check if credential ID is valid
        if (credentialID == -1 || credentialID == 0) {
            return false;
        }

        int loginuserID = DelegatedUserRoleUtil.getLoginUserid(srw);

        // Check if user is ADMIN or ENTERPRISEADMIN
        if(isAdminOrEnterpriseAdmin(loginuserID)){
            return true;
        }

        return checkCredentialIdForDA(credentialID, loginuserID);
    }

    /**
     * Determines whether a credential is viewable by a Delegated Admin (DA).
     * <p>
     * A credential is considered viewable by the DA if either one of the following conditions hold:
     * 
     * <p>1. The credential is owned by the DA. This check is always performed.</p>
     * <p>2. The global config value "allowDAdminViewAllCredentials" is true and the credential is among the
     * configs the DA has view permission for.</p>
     * 
     *
     * The second condition is evaluated only if the first one fails.
     * </p>
     *
     * @param credentialID The ID of the credential being checked.
     * @param loginuserID The ID of the user attempting to view the credential.
     * @return true if the user is allowed to view the credential; false otherwise.
     */
    public static boolean isCredentialViewableByDA(int credentialID, int loginuserID){
        if(DelegatedUserRoleUtil.isOwnedByDelegatedUser(credentialID, loginuserID, 4)){
            return true;
        }
        if(DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllCredentials") &&
        		DelegatedUserRoleUtil.getConfigIDsWithViewPerm(loginuserID, 4).contains(String.valueOf(credentialID))){
            return true;
        }
        AMLog.debug("CredentialManagerUtil :: isCredentialViewableByDA :: User is not authorized to view the credential with ID " + credentialID);
        return false;
    }

    public static Boolean checkCredentialViewForDA(HttpServletRequest request, ActionRule actionrule) {
        SecurityRequestWrapper srw = (SecurityRequestWrapper) request;
        int credentialID = getCredentialID(srw);

        if (credentialID == -1 || credentialID == 0) {
            return false;
        }

        int loginuserID = DelegatedUserRoleUtil.getLoginUserid(srw);

        if (loginuserID <= 0) {
            return false;
        }

        // Users other than delegated admins may view any credential
        if (!"DELEGATEDADMIN".equalsIgnoreCase(DBUtil.getUserRole(DBUtil.getUserName(loginuserID)))) {
            return true;
        }

        return isCredentialViewableByDA(credentialID, loginuserID);
    }


    private static int getCredentialID(SecurityRequestWrapper srw) {
        String path = srw.getPathInfo();
        // Define a regex pattern to match the resource ID
        Pattern pattern = Pattern.compile("/([0-9]+)(?:/|$)");
        Matcher matcher = pattern.matcher(path);

        // Extract the resource ID
        int credentialID = -1;
        if (matcher.find()) {
            credentialID = Integer.parseInt(matcher.group(1));
            AMLog.debug("CredentialManagerUtil :: getCredentialID :: Credential ID is " + credentialID);
        }
        else {
            AMLog.debug("CredentialManagerUtil :: getCredentialID :: Credential ID not found in the path");
        }
        return credentialID;
    }

    private Map<Long, String> fetchResourceIdVSType(ArrayList resourceIDList) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<Long, String> resourceIdVSTypeMap = new HashMap<Long, String>();
        try{
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,TYPE from AM_ManagedObject where RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIDList.size()));
            for(int i = 0; i< resourceIDList.size();i++){
                ps.setLong(i+1, getResID(resourceIDList, i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                resourceIdVSTypeMap.put(rs.getLong("RESOURCEID"), rs.getString("TYPE"));
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("Error in fetchResourceIdVSType :: "+e.getMessage());
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceIdVSTypeMap;
    }

    private int getResID(ArrayList resourceIDList,int i) {
        int resID = 0;
        if (resourceIDList.get(i) instanceof String) {
             resID = Integer.parseInt((String) resourceIDList.get(i));
        } else {
             resID = (int) resourceIDList.get(i);
        }
        return resID;
    }

    private void updateCredentialsForAppMonitors(ArrayList resourceIDList,
            String credMonitors, Properties credProps) {
        Map<Long, String> resourceIdVSTypeMap = fetchResourceIdVSType(resourceIDList);
        for (Long resID : resourceIdVSTypeMap.keySet()) {
                String resType = resourceIdVSTypeMap.get(resID);
                if(credMonitors.indexOf(resType.toLowerCase()) >=0){
                    ArrayList monitorArgs = NewMonitorUtil.getArgsforConfMon(resType);
                    // Copy the credential's "username" and "password" to the other key spellings used by monitor arguments
                    if(credProps.getProperty("username")!=null){
                        credProps.setProperty("UserName", credProps.getProperty("username"));
                        credProps.setProperty("userName", credProps.getProperty("username"));
                    }
                    if(credProps.getProperty("password")!=null){
                        credProps.setProperty("Password", credProps.getProperty("password"));
                        credProps.setProperty("password", credProps.getProperty("password"));
                    }

                    updateArgumentsforResource(null, monitorArgs, resID.intValue(), resType, credProps);
                }
           }        
    }
    
    //Privileged users get only the credentials of the type that are assigned to them; other users get all credentials of the type
    public static Map<Long,String> getCredentialsDetailsByMonitorType(HttpServletRequest request, String monitorType) {
    	Map<Long,String> credentials = new HashMap<>();
    	PreparedStatement ps =null;
		ResultSet rs = null;
    	try {
    		String query = null;
    		if (Constants.isPrivilegedUser(request)) {
    			Vector<Long> credIdList = DBUtil.getCredentialIdsForUser(request);
    			query = "select CredentialID,Name from CREDENTIALMANAGER where type=? and "+DBUtil.getCondition("CredentialID", credIdList);
    			ps=AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, monitorType);
				rs=AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
    				Long credID = rs.getLong(1);
    				String credentialName = rs.getString(2);
    				credentials.put(credID, credentialName);
				}
    		} else {
    			CredentialManagerUtil credManagerUtil = new CredentialManagerUtil();
    			JSONArray creds = credManagerUtil.getCredentialsOfType(monitorType);
    			for (int i = 0; i < creds.length(); i++) {
					JSONObject obj = creds.getJSONObject(i);
					credentials.put(AMSecurityUtil.parseLong(obj.getString("credID")), obj.getString("credName"));
				}
    		}
    	}catch (Exception e) {
			AMLog.debug("CredentialManagerUtil :: getCredentialsForPrivilegedUserByMonitorType : Exception occurred while fetching credentials : "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
    	return credentials;
    }
    
    public void toShowDisclaimer(HttpServletRequest request) {
        String userName = request.getRemoteUser();
        String currentUserRole = DBUtil.getUserRole(userName);
        if (currentUserRole != null && (currentUserRole.equals("ADMIN") || currentUserRole.equals("ENTERPRISEADMIN"))) {
            String credId = request.getParameter("credentialID");
            String currentUserId = DBUtil.getUserID(userName);
            Properties credUserProps = getUserForCredID(credId);
            String credUserId = credUserProps.getProperty("userid");
            if (currentUserId != null && credUserId != null && !credUserId.equalsIgnoreCase(currentUserId)) {
                request.setAttribute("disclaimerMsg", FormatUtil.getString("am.webclient.credentialManager.delegatedAdmin.updatemessage"));
            }
        }
    }

    private Properties getUserForCredID(String credId) {
        Properties credUserProps = new Properties();
        if (credId == null) {
            AMLog.debug("CredentialManagerUtil :: getUserForCredID :: Credential ID is null");
            return credUserProps;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT up.USERID as USERID, up.USERNAME as USERNAME FROM AM_UserPasswordTable up JOIN AM_CONFIGTOUSER_MAPPING cm ON up.USERID = cm.USERID WHERE cm.CONFIGID = ?");
            ps.setLong(1, Long.parseLong(credId));
            rs = ps.executeQuery();
            if (rs.next()) {
                Long userid = rs.getLong("USERID");
                String username = rs.getString("USERNAME");
                credUserProps.setProperty("userid", String.valueOf(userid));
                credUserProps.setProperty("username", username);
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in getUserForCredID "+ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return credUserProps;
    }

    public static boolean isFromOPM(HttpServletRequest request) {
        Object cachedResult = request.getAttribute("isRequestFromOPM");
        if (cachedResult != null) {
            return Boolean.TRUE.equals(cachedResult);
        }
        return false;
    }

    //For auth token requests in plugin mode, denies the request unless the "isFromOPM" parameter is true; otherwise marks the request as coming from OPM.
    public static boolean evaluateIsFromOPM(HttpServletRequest request){
        boolean isAuthTokenRequest = Boolean.parseBoolean(String.valueOf(request.getAttribute("isValidAuthToken")));
        if (PluginUtil.isPlugin() && isAuthTokenRequest){
            boolean isFromOPMParam = Boolean.parseBoolean(request.getParameter("isFromOPM"));
            if (!isFromOPMParam) {
                request.setAttribute("IAMSecurityException_api_i18nkey", FormatUtil.getString("am.credential.api.isFromOPM.required"));
                request.setAttribute("IAMSecurityException_api_responsecode", "4008");
                request.setAttribute("OPM_AUTH_DENIED", true);
                return false;
            } else {
                request.setAttribute("isRequestFromOPM", true);
                return true;
            }
        } else {
            return false;
        }
    }
}
