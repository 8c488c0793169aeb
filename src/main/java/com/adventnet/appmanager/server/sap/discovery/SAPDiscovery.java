/*
 * Checks whether an SAP system can be reached for discovery. It builds connection properties from
 * the discovery input, taking the user name, password and router string from the credential store
 * or straight from the request. It then connects and logs on through a CCMS query handler. A
 * target running S/4HANA is rejected, judged by the CVERS component table. checkSAPConnection
 * records any failure text in the instance field error_message, and checkResourceType hands that
 * text back to the caller.
 */
package com.adventnet.appmanager.server.sap.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.sap.datacollection.CCMSQueryHandlerInf;
import com.adventnet.appmanager.server.sap.datacollection.CCMSQueryHandlerforjco3;
import com.adventnet.appmanager.server.sap.datacollection.SAPUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * SAP-specific implementation of the ResourceTypeIfc.
 */
public class SAPDiscovery implements ResourceTypeIfc{
	
	/**
	 * Written by checkSAPConnection and read by checkResourceType once that call returns, so both
	 * must run in that order on the same instance.
	 */
	String error_message = null;
	
	@Override
    public boolean checkResourceType(DiscoveryInfo discoveryInfo, int timeout) {
		String target = discoveryInfo.getTargetAddress();
		Properties p = discoveryInfo.getProperties();
		discoveryInfo.getUserProperties();

		AMLog.logERPDC("SAPDiscovery :: checkResourceType() :: " +//No I18N
				"Discovery started for Host: " + target + //No I18N
				" :: LogonClient: " + p.getProperty("logonClient") + //No I18N
				" :: SystemNumber: " + p.getProperty("systemNumber") + //No I18N
				" :: Language: " + p.getProperty("language") + //No I18N
				" :: Username: " + p.getProperty("username"));//No I18N
		// Copies the discovery values under the key names the CCMS handler expects; the host is
		// taken from the targetAddress property rather than from getTargetAddress.
		Properties conProps = new Properties();
		conProps.setProperty("client", p.getProperty("logonClient"));//No I18N
		conProps.setProperty("systemnumber", p.getProperty("systemNumber"));//No I18N
		conProps.setProperty("language", p.getProperty("language"));//No I18N
		conProps.setProperty("host", p.getProperty("targetAddress"));//No I18N
		// A cmValue is parsed as a credential ID, and the user name, password and router string
		// come from the credential store; a missing router string is stored as empty. Without a
		// cmValue they come from the discovery properties, and the router string is set only when
		// given.
		if(p.containsKey("cmValue")){//No I18N
			Properties credentialDetails = null;
			long credId = Long.parseLong(p.getProperty("cmValue"));//No I18N
			CredentialManagerUtil credentialManagerUtil = new CredentialManagerUtil();
			credentialDetails = credentialManagerUtil.rowNameVsValue(credId, false);
			conProps.setProperty("username", (String)credentialDetails.get("username"));//No I18N
			conProps.setProperty("password", (String)credentialDetails.get("password"));//No I18N
			conProps.setProperty("routerString", (String)credentialDetails.get("routerstring") == null ? "" : (String)credentialDetails.get("routerstring")); //No I18N
		} else {
			conProps.setProperty("username", p.getProperty("username"));//No I18N
			conProps.setProperty("password", p.getProperty("password"));//No I18N
			if(p.containsKey("routerString")){
				conProps.setProperty("routerString", p.getProperty("routerString"));//No I18N
			}
		}
		boolean discoveredStatus = checkSAPConnection(conProps);
		if(!discoveredStatus){
			// The message set by checkSAPConnection reaches the caller through the user property
			// error_message.
			discoveryInfo.setUserProperty("error_message", error_message);//No I18N
		}
		return discoveredStatus;
    }
	
	/**
	 * Returns true only when connect and logon succeed and the target is not S/4HANA. A failure
	 * before or during connect lands in the outer catch, which uses the exception text if no
	 * handler was created. A failure after connect lands in the inner catch, which builds the
	 * message from the handler's logon error.
	 */
	private boolean checkSAPConnection(Properties conProps) {
		boolean result = false;
		CCMSQueryHandlerInf handler = null;
		try {
			handler = SAPUtil.getCCMSQueryHandler(conProps);
			handler.connect();
			try {
				boolean logon = handler.logon();
				if(!logon){
					error_message = handler.getErrorMessage();
					// This one logon error gets a localized prefix in front of it; any other
					// handler message is kept unchanged.
					if(error_message.equals("You have no authorization to log on to interface XAL")) {
						error_message = FormatUtil.getString("am.webclient.sap.disc.logonfailure.xmi") + error_message;
					}
					
					result = false;
				} else {
					
					// S/4HANA systems are not supported by this monitor type
					if(isTargetS4Hana(handler)) {
						error_message = FormatUtil.getString("am.webclient.sap.disc.notecc.error");
						result = false;
					} else {
						result = true;
					}		
					
					// Logoff and close run only after a successful logon, including when the
					// target turns out to be S/4HANA.
					handler.logoff();
					handler.close();
				}
			} catch (Exception e) {
				error_message = SAPUtil.getLogonFailureExceptionMessage(handler.getErrorMessage());
				e.printStackTrace();
				result = false;
			}
		} catch (Exception e) {
			// handler is still null if getCCMSQueryHandler itself threw, so the exception message
			// is used instead.
			error_message = handler != null ? SAPUtil.getSAPConnectErrorMessage(handler,conProps.getProperty("client")) : e.getMessage();
			
			AMLog.logERPDC("SAPDiscovery :: checkSAPConnection() :: " +//No I18N
					"Error: " + (handler != null ? handler.getError() : e) + //No I18N
					" :: ErrorMessage: " + (handler != null ? handler.getErrorMessage() : e.getMessage()));//No I18N
			
			e.printStackTrace();
			result = false;
		} catch (Throwable t) {
			t.printStackTrace();
			// Other Throwables are only printed, so result stays false and error_message keeps
			// whatever value it already had.
			if (t instanceof java.lang.NoClassDefFoundError) {
				error_message = FormatUtil.getString("am.webclient.sap.disc.error1");
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Only the JCo3 handler can read tables, so any other handler counts as not S/4HANA. The
	 * method reads the COMPONENT column of CVERS and returns true when a row names S4CORE,
	 * ignoring case. A read error is logged and also counts as not S/4HANA.
	 */
	private boolean isTargetS4Hana(CCMSQueryHandlerInf handler) {
		try {
			if(!(handler instanceof CCMSQueryHandlerforjco3)) {
				return false;
			}
			List<HashMap> rows = ((CCMSQueryHandlerforjco3)handler).getTableData("CVERS", Arrays.asList(new String[]{"COMPONENT"}), null); //No I18N
			
			for(HashMap row : rows) {
				if("S4CORE".equalsIgnoreCase((String)row.get("COMPONENT"))) {	//No I18N
					return true;
				}
			}
			
		}catch (Exception e) {
			AMLog.logERPDC("SAPDiscovery :: isTargetS4Hana() :: Error while reading CVERS: "+e.getMessage());
		}
		return false;
	}	
	
	
}
