/*
 * Reads and writes per-module PII consent rows in AM_PII_CONSENT and records consent changes in
 * the audit trail. Loading the class prepares the insert, select and update statement ids and then
 * runs init. On first start, init writes a default row for each ConsentModule, approving some
 * modules when their integration is already on, and marks this done in global config. setConsent
 * is the write path: it reads the current row with getConsentDetailsFromDB, then inserts or
 * updates, then adds an audit entry whose id comes from the shared auditIds map.
 */
package com.me.apm.privacy.consent;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPMSPCloudIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.privacy.pii.PIIConstants;
import com.me.apm.privacy.util.PIIUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ConsentUtil implements PIIConstants {
    
    public static final int APPROVED = 1;	
    public static final int REVOKED = 0;
    
    public static final int ONETIME = 1;
    public static final int RECURRENT = 2;
    
    public static final String CONSENT_PII = "CONSENT_PII";
    
    public static final String CONSENT_APPROVED = "Approved";
    public static final String CONSENT_DENIED = "Denied";
    public static final String AM_PII_AUDIT = "AM_PII_AUDIT_";
    
    public static final String AM_MARKED_PII = "AM_MARKED_PII";
    public static final String AM_MASK_PII_MARKED = "AM_MASK_PII_MARKED";
    public static final String AM_MASK_PII_DEFAULT = "AM_MASK_PII_DEFAULT";

    /**
     * The seven placeholders take, in order, a new ID, the module, status, added user name, added
     * time, modified user name and modified time.
     */
    private static String insertQuery = "insert into AM_PII_CONSENT values (?,?,?,?,?,?,?)";
    private static int insertQueryPS = -1;
    
    private static String updateQuery = "update AM_PII_CONSENT set STATUS=?, MODIFIEDUSERNAME=?, MODIFIEDTIME=? where CONSENTMODULE=?";
    private static int updateQueryPS = -1;
    
    private static String selectQuery = "select STATUS,ADDEDUSERNAME, ADDEDTIME, MODIFIEDUSERNAME, "
    		+"MODIFIEDTIME from AM_PII_CONSENT where CONSENTMODULE = ?";
    private static int selectQueryPS = -1;

    // must be created before the static block runs init()
    private static Map<String,Integer> auditIds = new HashMap<String,Integer>();
    
    static {
    	// The statement ids must exist before init runs, because init reaches the insert, select
    	// and update methods through setConsent and getConsentDetailsFromDB.
    	insertQueryPS = AMConnectionPool.getPreparedStatementID(insertQuery);
    	selectQueryPS = AMConnectionPool.getPreparedStatementID(selectQuery);
    	updateQueryPS = AMConnectionPool.getPreparedStatementID(updateQuery);
    	init();
    }
    
    public static void init() {
    	try { 
    		// The global flag is set only after the loop finishes. If an exception stops the loop,
    		// the flag stays false and the next run tries again, and the null check below skips
    		// modules that already have a row.
    		boolean isConsentInitialized = DBUtil.getGlobalConfigValueasBoolean("am.privacy.pii.consent.initialized");
    		if(!isConsentInitialized) {    
	    		for(ConsentModule module : ConsentModule.values()) {
                    int consentValue = 0; // denied by default
                    Consent consent = getConsentDetailsFromDB(module.toString());
                    // A module starts approved only when its integration is already in use.
                    // SDPCMDB needs CI sync; SDPTICKET needs SDP, SDP on-demand or MSP cloud
                    // configured, or the REST API with ticketing; SNOWTICKET needs ServiceNow
                    // configured and ticketing enabled; METRACK needs usagestatistics. For
                    // example, ServiceNow configured with ticketing off leaves SNOWTICKET at 0.
                    if((module == ConsentModule.SDPCMDB && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() ) 
                        || (module == ConsentModule.SDPTICKET 
                            && (SDPIntegConfig.getInstance().isSDPConfigured() 
                                || SDPODIntegConfig.getInstance().isSdpOdConfigured() 
                                || SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured() 
                                    || (SDPIntegConfig.getInstance().isRestApiEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()))) 
                        || (module == ConsentModule.SNOWTICKET && ServiceNowIntegConfig.getInstance().isServiceNowConfigured() 
                            && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()) 
                        || (module == ConsentModule.METRACK && DBUtil.getGlobalConfigValueasBoolean("usagestatistics"))) { 
                            consentValue = 1; // approved for these
                        }
                     if(consent == null) {
                        // The -1L time does not reach the table, because setConsent(Consent)
                        // passes on only module, status and user name. The stored times therefore
                        // come from System.currentTimeMillis, and both user names are stored
                        // empty.
                        consent = new Consent(module.toString(), consentValue, "", -1L);
                        setConsent(consent);
                    }
                }
                AMLog.debug("Populated the AM_PII_CONSENT for the first time");
                DBUtil.insertOrUpdateGlobalConfigValue("am.privacy.pii.consent.initialized", "true");
            }
            
            // ALARMSONE and SLACK each have their own flag, so each gets a denied default once
            // even where the general population already ran. If a row already exists, setConsent
            // updates it to denied instead of inserting.
            boolean isAlarmsOneConsentInitialized = DBUtil.getGlobalConfigValueasBoolean("am.privacy.pii.alarmsone.consent.initialized");
            if(!isAlarmsOneConsentInitialized) {
            	int consentvalue = 0; // denied by default
            	Consent consent = new Consent(ConsentModule.ALARMSONE.toString(), consentvalue, "", -1L);
            	setConsent(consent);
            	DBUtil.insertOrUpdateGlobalConfigValue("am.privacy.pii.alarmsone.consent.initialized", "true");
             }
            
            boolean isSlackConsentInitialized = DBUtil.getGlobalConfigValueasBoolean("am.privacy.pii.slack.consent.initialized");
            if(!isSlackConsentInitialized) {
            	   	
            	int consentvalue = 0; // denied by default
            	Consent consent = new Consent(ConsentModule.SLACK.toString(), consentvalue, "", -1L);
            	setConsent(consent);
            	DBUtil.insertOrUpdateGlobalConfigValue("am.privacy.pii.slack.consent.initialized", "true");
            }
            // auditIds is filled only here, after the population steps. Until this line runs, and
            // for good if an earlier step throws, getAuditIdForConsentModule returns 0 for every
            // module, including for audit entries and reads made during init.
            setAuditIdForConsentModule();
    	} catch(Exception e) {
    		AMLog.debug("ConsentUtil: init() : Exception while Populating the AM_PII_CONSENT for the first time :"+e.getMessage());
    		e.printStackTrace();
    	}
        
    }
    
    /**
     * Returns whether the insert or update succeeded; a failed audit entry is logged but does not
     * change the result. With no existing row, it inserts with the added and modified fields both
     * set to now and this user. With a row, it updates only status, modified user and modified
     * time.
     */
    public static boolean setConsent(String module, boolean isApproved, String userName ) {
        boolean success = false;
        int status = isApproved ? APPROVED : REVOKED;
        long modifiedTime = System.currentTimeMillis();
        String message=isApproved?CONSENT_APPROVED:CONSENT_DENIED;
        Consent consent = getConsentDetailsFromDB(module);
        if( consent == null) {
            consent = new Consent(module, status, userName, modifiedTime);
            consent.setAddedTime(modifiedTime);
            consent.setAddedUserName(userName);
            consent.setConsentAuditTable(AM_PII_AUDIT + module);
            success = insertConsentDetailsInDB(consent);
        }else {
        	consent.setLastModifiedUserName(userName);
        	consent.setStatus(status);
        	consent.setModifiedTime(modifiedTime);
        	success = updateConsentDetails(consent);
        }
     // no audit need for alarmsone, slack
        try{
            // Changes to ALARMSONE and SLACK are not audited. For other modules the audit id comes
            // from auditIds (e.g. METRACK gives 104, an unknown module 0), and the message is
            // "Approved" or "Denied".
            if(!"ALARMSONE".equals(module) && !"SLACK".equals(module)) {
                AuditUtil auditUtil= new  AuditUtil();
                auditUtil.addChangestoAudit(getAuditIdForConsentModule(module), 0L, message, null, modifiedTime);
            }

        }
        catch(Exception e) {
            AMLog.audit("Error Occured while adding audit for Consent Settings");
            e.printStackTrace();
        }
        
        return success;
    }
    
    public static boolean setConsent(Consent consent) {
    	// Any status other than APPROVED (1) is treated as a revoke, so a status of 2 is stored as
    	// 0.
    	boolean isApproved = consent.getStatus() == APPROVED ?  true : false;
    	boolean success = setConsent(consent.getModule(), isApproved, consent.getLastModifiedUserName());
    	return success;
    }

	/**
	 * Returns false on any exception, after printing the stack trace. The prepared statement is
	 * handed back to the pool in every case.
	 */
	public static boolean insertConsentDetailsInDB(Consent consent) {
		PreparedStatementWrapper psw = null;
        PreparedStatement ps = null;
        boolean success = false;
        try {
        	psw = AMConnectionPool.fetchPreparedStatement(insertQueryPS);
            ps = psw.getPreparedStatement();
            int id = DBQueryUtil.getIncrementedID("ID", "AM_PII_CONSENT");
            if(AMLog.getLogLevel()==4) {
            	AMLog.info("Consent object before inserting: \n" + consent.toString());
            }
            ps.setInt(1, id);
            ps.setString(2, consent.getModule());
            ps.setInt(3, consent.getStatus());
            ps.setString(4, consent.getAddedUserName());
            ps.setLong(5, consent.getAddedTime());
            ps.setString(6, consent.getLastModifiedUserName());
            ps.setLong(7, consent.getModifiedTime());
            ps.executeUpdate();
            success = true;
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return success;
	}
	
	/**
	 * Returns null when no row matches or the query fails; setConsent uses that null to choose
	 * insert over update. Only the first matching row is read.
	 */
	public static Consent getConsentDetailsFromDB(String module) {
		Consent consent = null;
		PreparedStatementWrapper psw = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			psw = AMConnectionPool.fetchPreparedStatement(selectQueryPS);
            ps = psw.getPreparedStatement();
            ps.setString(1, module);
            rs = ps.executeQuery();
            if(rs.next()) {
            	consent = new Consent();
            	consent.setModule(module);
            	consent.setAuditOperationId(getAuditIdForConsentModule(module));
            	int status = rs.getInt("STATUS");
            	String statusStr = getStatusString(status);
            	consent.setStatus(status);
            	consent.setStatusStr(statusStr);
            	consent.setAddedUserName(rs.getString("ADDEDUSERNAME"));
            	consent.setAddedTime(rs.getLong("ADDEDTIME"));
            	consent.setLastModifiedUserName(rs.getString("MODIFIEDUSERNAME"));
            	String forwardUrl = PIIUtil.moduleVsForwardUrl.get(module);
            	// The title key is built from the module name, e.g. METRACK reads
            	// "am.webclient.admin.consent.METRACK.title".
            	String consentTitle= FormatUtil.getString("am.webclient.admin.consent."+module+".title");
            	// For the two SDP modules, an MSP cloud setup replaces both the forward URL and
            	// the title key, which gains ".mspcloud" before ".title". The edit message and
            	// audit title below use these replaced values.
            	if (ConsentModule.SDPTICKET.toString().equals(module) || ConsentModule.SDPCMDB.toString().equals(module)) {
            		if(SDPMSPCloudIntegConfig.getInstance().isMspCloudConfigured()) {
                		forwardUrl="/apm/settings/third-party-integration/config/itsm/SDP_MSP_CLOUD";
            			consentTitle= FormatUtil.getString("am.webclient.admin.consent."+module+".mspcloud.title");
            		}
            	} 
            	
            	consent.setForwardUrl(forwardUrl);
            	consent.setEditMsg(FormatUtil.getString("am.webclient.admin.consent.edit.text", new String[] {forwardUrl,consentTitle}));
            	consent.setAuditModalTitle(consentTitle+" "+FormatUtil.getString("am.webclient.audit.text"));
            	long modTime = rs.getLong("MODIFIEDTIME");
        		Date modifiedDateTime = new Date(modTime);
        		consent.setModifiedTime(modTime);
            	consent.setModifiedDateTime(modifiedDateTime);
            }
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			 AMConnectionPool.closeResultSet(rs);
		     AMConnectionPool.returnPreparedStatement(psw);
		}
		return consent;
	}
        
    private static void setAuditIdForConsentModule() {
                
                auditIds.put("SDPTICKET", 101);
                auditIds.put("SDPCMDB", 102);
                auditIds.put("SNOWTICKET", 103);
                auditIds.put("METRACK", 104);
                auditIds.put("ALARMSONE", 151);
                auditIds.put("SLACK", 213);
    }
    
    /**
     * Returns the mapped id for a known module name and 0 for any other name.
     */
    private static int getAuditIdForConsentModule(String module) {
        if(auditIds.containsKey(module)) {
            return auditIds.get(module);
        }
        return 0;
    }
    
    /**
     * Matches the row on CONSENTMODULE only. Success means no exception was thrown, because the
     * row count from executeUpdate is not checked, so an update that matches no row still returns
     * true.
     */
    public static boolean updateConsentDetails(Consent consent) {
        boolean success = false;
        PreparedStatementWrapper psw = null;
        PreparedStatement ps = null;
        try {
            psw = AMConnectionPool.fetchPreparedStatement(updateQueryPS);
            ps = psw.getPreparedStatement();
            ps.setInt(1, consent.getStatus());
            ps.setString(2, consent.getLastModifiedUserName());
            ps.setLong(3, consent.getModifiedTime());
            ps.setString(4, consent.getModule());
            ps.executeUpdate();
            success = true;
        }catch (Exception e) {
           e.printStackTrace();
            success = false;
        }finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return success;
    }

	/**
	 * Only 1 maps to "Approved"; 0 and any other value, such as 2, map to "Denied".
	 */
	public static String getStatusString(int status) {
		String statusStr = ( 1 == status ) ? CONSENT_APPROVED : CONSENT_DENIED;
		return statusStr;
	}
	
}
