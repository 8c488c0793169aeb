/*
 * Decides whether APM Insight agents and applications may be monitored under the current license,
 * and finds applications whose agent type is not licensed. A single shared instance loads the
 * all-types module properties and the free-edition details in init, and update reloads them; every
 * check reads these cached fields. The per-type check first handles the admin-server,
 * Constants.isIt360, instance-limit, Ruby and trial cases, then normalises the agent type. For
 * registered users it accepts either the all-types module or the type's own module being enabled.
 * getUnsupportedApplications builds the list of unlicensed types from that check, queries the
 * matching applications and groups the rows by application id.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.license.APMInsightLicenseHandler;
import com.calvodex.apminsight.server.license.ApmInsightLicenseType;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Implements the APMInsightLicenseHandler contract; the host-based methods return fixed values,
 * and the other checks use the license file and free-edition details.
 */
public class ApmInsightLicenseUtil implements APMInsightLicenseHandler {

    private static final String ENABLED= "Enabled";
    private static final String E_TRUE="true";
    private static final String E_FALSE="false";

    /**
     * User type codes compared against the value reported by FreeEditionDetails.getUserType().
     */
    private static final String TRIAL="T";
    private static final String FREE="F";
    private static final String REGISTERED="R";
    /**
     * Created on the first getInstance call and returned unchanged afterwards, until update
     * refreshes its fields.
     */
    private static volatile ApmInsightLicenseUtil licenseSingletonObj = null;

    /**
     * Module properties for ApmInsightLicenseType.ALL; every check treats null, or a missing
     * Enabled key, as not enabled.
     */
    private Properties apminsightAllProps = null;
    private Wield wield = null;
    private FreeEditionDetails freeEditionDetails = null;

    /**
     * Loads license state at construction because the checks dereference freeEditionDetails
     * without a null check.
     */
    public ApmInsightLicenseUtil(){
        init();
    }
    public static ApmInsightLicenseUtil getInstance(){
        if(licenseSingletonObj == null){
            licenseSingletonObj = new ApmInsightLicenseUtil();
        }
        return licenseSingletonObj;
    }

    /**
     * Replaces all three fields; per-type module properties are not cached here and are read from
     * wield on each check.
     */
    private void init(){
        wield = Wield.getInstance();
        apminsightAllProps = wield.getModuleProperties(ApmInsightLicenseType.ALL.getLicenseTypeInLincenseFile());
        freeEditionDetails = FreeEditionDetails.getFreeEditionDetails();
    }

    /**
     * Re-reads the license properties and free-edition details so that later checks see current
     * values.
     */
    public void update() {
        init();
    }


    /**
     * True only for trial users; a null user type gives false.
     */
    public Boolean isLicenseOK() {
        if (freeEditionDetails.getUserType()!=null && freeEditionDetails.getUserType().equals(TRIAL)){
            return true;
        }
        return false;
    }

    /**
     * Passes false, so the admin-server and instance-limit checks are skipped.
     */
    public ResponseCode isLicenseOK(String agentType) {
        return isLicenseOK(agentType, false);
    }

    /**
     * Checks run in a fixed order and the first match wins: admin server (only when
     * isConditionToBeChecked), Constants.isIt360, instance limits (only when
     * isConditionToBeChecked), Ruby, trial, registered with an enabled module, and otherwise
     * expired. Agent types are normalised first, for example "DOTNET_CORE" becomes "DOTNET",
     * "php_windows" becomes "PHP" and "JAVA" stays "JAVA".
     */
    public ResponseCode isLicenseOK(String agentType, boolean isConditionToBeChecked) {
        if ((EnterpriseUtil.isAdminServer()) && isConditionToBeChecked){
            return ResponseCode.INSTANCE_ADD_FAILED_ADMINSERVER;
        }
        if (Constants.isIt360)
        {
        	return ResponseCode.LICENSE_OK;
        }
        // Both data collection and the plugin must allow another APM Insight instance; either
        // refusal reports the instance limit as exceeded.
        if (isConditionToBeChecked && (!DataCollectionControllerUtil.isallowed() || !PluginUtil.isallowedForOPMPlus("APM-Insight-Instance"))) {

            return ResponseCode.LICENSE_INSTANCES_EXCEEDED;
        }
        // DOTNET* and PHP* variants are licensed under their base type
        agentType = (agentType.length() >= 6 && agentType.substring(0, 6).equalsIgnoreCase("DOTNET"))?"DOTNET":(agentType.substring(0, 3).equalsIgnoreCase("PHP")?"PHP":agentType);
        // Upper-casing lets lowercase names match; a name with no matching constant makes valueOf
        // throw IllegalArgumentException to the caller.
        ApmInsightLicenseType agentLicenseType = ApmInsightLicenseType.valueOf(agentType.toUpperCase());
        // Ruby agents pass before any user-type check.
        if (ApmInsightLicenseType.RUBY.equals(agentLicenseType)){
            return ResponseCode.LICENSE_OK;
        }
        if (isLicenseOK()){
            return ResponseCode.LICENSE_OK;
        }
        // For registered users, the Enabled property is compared case-insensitively, and a missing
        // key counts as false.
        if (freeEditionDetails.getUserType().equals(REGISTERED)){
            if (apminsightAllProps != null && apminsightAllProps.getProperty(ENABLED,E_FALSE).equalsIgnoreCase(E_TRUE)){
                return ResponseCode.LICENSE_OK;
            }
            if (agentLicenseType.equals(ApmInsightLicenseType.RUBY)){
                return ResponseCode.LICENSE_OK;
            }else {
                // The per-type module is looked up by the enum's license-file name on every call.
                Properties typeSpecific = wield.getModuleProperties(agentLicenseType.getLicenseTypeInLincenseFile());
                if (typeSpecific != null && typeSpecific.getProperty(ENABLED,E_FALSE).equalsIgnoreCase(E_TRUE)){
                    return ResponseCode.LICENSE_OK;
                }
            }
        }
        // Reached for any user type other than trial or registered, and for registered users with
        // neither module enabled.
        return ResponseCode.LICENSE_EXPIRED;
    }

    /**
     * Null userId and remoteUser select the unfiltered query.
     */
    public Map<String,ArrayList<Object[]>> getUnsupportedApplications(Boolean isAllUnSupported) {
        return getUnsupportedApplications(isAllUnSupported,null,null);
    }

    /**
     * Returns an empty map when the overall license covers everything. Otherwise each key is the
     * first column of a result row as a string, mapped to all rows for that application.
     * Exceptions are logged or printed, and whatever map has been built is returned.
     */
    public Map<String,ArrayList<Object[]>> getUnsupportedApplications(Boolean isAllUnSupported, String userId, String remoteUser) {
        ArrayList<Object[]> unsupportedApplications = new ArrayList<Object[]>();
        Map<String,ArrayList<Object[]>> unsupportedApplicationsMap = new HashMap<String,ArrayList<Object[]>>();
        try {
            // Skips the query for trial users and for registered users whose all-types module is
            // enabled.
            if (!isLicenseOK()&&(!freeEditionDetails.getUserType().equalsIgnoreCase("R") || apminsightAllProps == null || !apminsightAllProps.getProperty("Enabled","false").equalsIgnoreCase("true"))) {
                String unsupportedTypes = "";
                // TRUE treats every listed type as unsupported; null or false computes the set
                // from the per-type checks.
                if (Boolean.TRUE.equals(isAllUnSupported)) {
                	String agentTypes[] = new String[]{"JAVA","DOTNET","NODEJS","PHP","RUBY","DOTNET_CORE","DOTNET_SERVICE","DOTNET_DESKTOP","DOTNET_AZURE_APP_SERVICE","PHP_WINDOWS","PYTHON","OTEL"};
                    unsupportedTypes = StringUtils.getAsCSV(agentTypes,true);
                }
                else {
                    unsupportedTypes = StringUtils.getAsCSV(getUnsupportedTypes().toArray(),true);
                }
                try {
                    if (!StringUtils.isEmptyString(unsupportedTypes)) {
                    	String query = null;
                        // A missing or non-numeric config value throws here, is caught below, and
                        // leaves the map empty.
                        long insightDefaultMonitorInsId = Long.parseLong(DBUtil.getGlobalConfigValue("am.diagnostics.apminsight"));
                        // userId filtering applies only when user resources are enabled;
                        // remoteUser filtering, by that user's resource condition, applies only
                        // when they are not; otherwise all applications are queried.
                        if (SecurityUtil.isValid(userId) && Constants.isUserResourceEnabled()) {
                        	query = SQLQueryAPI.getSQLString("get.unsupported.apminsight.apps.user.specific.alt",new Object[] {unsupportedTypes, userId, insightDefaultMonitorInsId});
                        }
                        else if (SecurityUtil.isValid(remoteUser) && !Constants.isUserResourceEnabled()) {
            				String privilegeUserCondition = EnterpriseUtil.getCondition("i.resourceid", Constants.getResourceIdentity(remoteUser));
            				query = SQLQueryAPI.getSQLString("get.unsupported.apminsight.apps.user.specific",new Object[] {privilegeUserCondition, unsupportedTypes, insightDefaultMonitorInsId});
            			}
        				else {
        					query = SQLQueryAPI.getSQLString("get.unsupported.apminsight.apps",new Object[] {unsupportedTypes,insightDefaultMonitorInsId});
        				}
                        unsupportedApplications = (ArrayList<Object[]>) SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

                        // Rows [5,a], [5,b] and [7,c] give {"5": [[5,a], [5,b]], "7": [[7,c]]}.
                        for (final Object[] unsupportedApp : unsupportedApplications) {
                            final String applicationId = unsupportedApp[0].toString();

                            if (unsupportedApplicationsMap.containsKey(applicationId)) {
                                final ArrayList<Object[]> unsupportedApplication = unsupportedApplicationsMap.get(applicationId);
                                unsupportedApplication.add(unsupportedApp);
                                unsupportedApplicationsMap.put(applicationId, unsupportedApplication);
                            } else {
                                final ArrayList<Object[]> unsupportedApplication = new ArrayList<Object[]>();
                                unsupportedApplication.add(unsupportedApp);
                                unsupportedApplicationsMap.put(applicationId, unsupportedApplication);
                            }
                        }

                        // Logged once per call, however many rows were found.
                        if (unsupportedApplications.size() > 0) {
                            APMInsightLogger.getClientLogger().log(Level.SEVERE, " Applications of type APM-Insight-Application found without license.");
                        }
                    }
                } catch (Exception e) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching unsupported apminsight applications", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unsupportedApplicationsMap;
    }

    /**
     * Always includes ALL and NONE without checking them, plus every type whose check does not
     * return LICENSE_OK. Because the check collapses DOTNET and PHP variants to their base type,
     * an unlicensed DOTNET adds four variant names, and an unlicensed PHP adds PHP_WINDOWS.
     */
    private ArrayList<String> getUnsupportedTypes() {
        ArrayList<String> unSupportedTypes = new ArrayList<String>();
        for (ApmInsightLicenseType licenseType : ApmInsightLicenseType.values()) {
            AMLog.debug("LicenseTypevalues"+licenseType.name());
            if (licenseType.equals(ApmInsightLicenseType.ALL) || licenseType.equals(ApmInsightLicenseType.NONE) || !(isLicenseOK(licenseType.name(),false) == ResponseCode.LICENSE_OK)) {
                unSupportedTypes.add(licenseType.name());
                if(licenseType.name().equalsIgnoreCase("DOTNET"))
                {
                unSupportedTypes.add("DOTNET_CORE");
                unSupportedTypes.add("DOTNET_SERVICE");
                unSupportedTypes.add("DOTNET_DESKTOP");
                unSupportedTypes.add("DOTNET_AZURE_APP_SERVICE");
                }
                if(licenseType.name().equalsIgnoreCase("PHP"))
                {
                 unSupportedTypes.add("PHP_WINDOWS");
                }
                    	
            }
        }
        return unSupportedTypes;
    }


    /**
     * The id may belong to an instance or an application, so the instance type is tried first and
     * the application type second. Only the first type found is checked, with
     * isConditionToBeChecked true, so an admin server also yields false. A null id, no type found
     * or a query exception gives true.
     */
    public boolean checkAPMInsightApporInsLicense(Long resourceId) {
        List<String> agentType = null;
        if (resourceId != null) {
            try {
                String query = SQLQueryAPI.getSQLString("get.instance.type",new Object[] { resourceId });
                agentType = SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                if (agentType == null || agentType.isEmpty()) {
                    query = SQLQueryAPI.getSQLString("get.application.type",new Object[] { resourceId });
                    agentType = SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!(agentType == null || agentType.isEmpty())) {
                if (agentType.get(0) != null && (isLicenseOK(agentType.get(0),true) != (ResponseCode.LICENSE_OK))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Any id that does not parse as a long makes the method return an empty array before querying.
     * It returns null when the input is null or empty, when the query finds no instances, or when
     * the query fails. Otherwise the input ids come first, followed by the instance ids, so
     * ["10","11"] with instances "21" and "22" gives ["10","11","21","22"].
     */
    public String[] getAppInstanceResourceIds(String[] appresIds) {
        List<String> resourceIdList = null;
        List<String> resIds = new ArrayList<String>();
        String[] resIdsArr = null;
        if(appresIds != null && appresIds.length > 0){
        	for(int i=0;appresIds.length > 0 && i<appresIds.length;i++)
        	{
        		String resourceId = appresIds[i];
        		try {
        			AMSecurityUtil.parseLong(resourceId);
				} catch (Exception e) {
					AMLog.debug("[ApmInsightLicenseUtil] : [getAppInstanceResourceIds] Resource Id  "+resourceId+"  seems incorrect. Error Message: "+e.getMessage());
					return new String[0];
				}
        	}
        resIds.addAll(Arrays.asList(appresIds));
        try {
                String appresIdstring = StringUtils.getAsCSV(appresIds,false);
                String query = SQLQueryAPI.getSQLString("get.application.instance.resourceids", new Object[]{appresIdstring});
                resourceIdList = SQLQueryAPI.getAsList(query,1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                if (resourceIdList != null && resourceIdList.size() >0) {
                    resIds.addAll(resourceIdList);
                    resIdsArr = resIds.stream().toArray(String[]::new);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resIdsArr;
    }

    /**
     * Both values come from the free-edition details cached at the last init or update.
     */
    public long getEvaluationDays() {
        return freeEditionDetails.getEvaluationDays();
    }

    public String getDateOfLicenseExpiry(){
        return freeEditionDetails.getDateOfLicenseExpiry();
    }
    
    /**
     * Applies the admin-server and instance-limit checks before the license checks.
     */
    public ResponseCode isLicenseOKToAddNewInstance(String agentType) {
		return isLicenseOK( agentType, true);
	}
  /**
   * Host-based licensing is not evaluated in this class; each host method returns a fixed null or
   * false.
   */
  @Override
  public Long isHostAllowed(String resourceId) throws Exception {
	
	  return null;
  }
  @Override
  public boolean isHostAllowed(Long resourceId) throws Exception {
	 
	  return false;
  }
  
  @Override
  public boolean isHostLicenseOKay() {
	
	  return false;
  }
  @Override
  public ResponseCode isHostLicenseOkToAddNewInstance(String agentType) {

	  return null;
  }

@Override
public ResponseCode isHostLicenseOkToAddNewInstance(long publicKey) {
	
	return null;
}

/**
 * Ignores the per-type license and user type; only the data collection and plugin limits decide.
 */
@Override
public ResponseCode isLicenseOkToAddNewInstanceIgnoringNonCommunicatingInstance() {
	if(DataCollectionControllerUtil.isallowed() && PluginUtil.isallowedForOPMPlus("APM-Insight-Instance")){
		return ResponseCode.LICENSE_OK;
	}
	else return ResponseCode.LICENSE_EXPIRED;
}

/**
 * Java agents whose connection info identifies the default monitor pass without a license check.
 * All other cases fall through to the one-argument check, which skips the admin-server and
 * instance-limit checks.
 */
@Override
public ResponseCode isLicenseOK(String agentType, Map connectionInfo)
{
	APMInsightLogger.getClientLogger().log(Level.INFO, "COLLECTOR_PATCH :: Checking for License");
	agentType = (agentType.length() >= 6 && agentType.substring(0, 6).equalsIgnoreCase("DOTNET"))?"DOTNET":(agentType.substring(0, 3).equalsIgnoreCase("PHP")?"PHP":agentType);
    ApmInsightLicenseType agentLicenseType = ApmInsightLicenseType.valueOf(agentType.toUpperCase());
		if(agentLicenseType.equals(ApmInsightLicenseType.JAVA))
		{
			ApmInsightMOManager mo = new ApmInsightMOManager();
			
			 boolean isDefaultMonitor = mo.checkForDefaultMonitor(connectionInfo);
			 if(isDefaultMonitor) {
				 // the default monitor skips the license check
				 APMInsightLogger.getClientLogger().log(Level.INFO, "COLLECTOR_PATCH :: Skipped License check for Default Monitor");
				 return ResponseCode.LICENSE_OK;
			 }
		}
		return isLicenseOK(agentType);


}

/**
 * Same result as isLicenseOK(agentType, connectInfo), including the default-monitor exemption for
 * Java agents.
 */
@Override
public ResponseCode isLicenseOKToAddNewInstance(String agentType, Map connectInfo) {
	return isLicenseOK(agentType,connectInfo);
}

/**
 * Both feature flags return true regardless of license state.
 */
@Override
public Boolean isCustomInstrumentationSupported() throws Exception {
	return true;
}

@Override
public Boolean isCompareMilestonesSupported() throws Exception {
	return true;
}



}
