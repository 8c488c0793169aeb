/*
 * Turns raw PowerShell script error lines into short messages for users. Each known error fragment
 * is a constant. The static block loads all of them, once at class initialization, into a static
 * map from fragment to a localized message returned by FormatUtil. getErrorDescriptionSolution
 * strips the script's error markers and replaces the whole line with the mapped message for a
 * fragment it contains. It then cuts the text at the first "::" and caps unmatched text at 150
 * characters. The map is the only shared state: the static block fills it and every call reads it.
 */
package com.me.apm.server.powershell.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class PowershellErrorHandler {
	
	/**
	 * Keys are matched with String.contains, which is case-sensitive and matches anywhere in the
	 * line, so each constant only has to be a fragment of the error text. That is also why "Access
	 * Denied" and "Access is denied" are separate keys.
	 */
	public static final String BAD_USERNAME_PASSWORD = "Bad username or password";
	
	public static final String ACCESS_DENIED = "Access Denied";
	
	public static final String ACCESS_IS_DENIED = "Access is denied";
	
	public static final String USERNAME_PASSWORD_MISMATCH = "The sign-in name or password does not match one in the Microsoft account system";
	
	public static final String INVALID_CREDENTIALS = "Invalid username or password";
	
	public static final String ERROR_VALIDATING_CREDENTIALS = "Error validating credentials due to invalid username or password";	
	
	public static final String TENANT_NOT_FOUND = "Tenant Not Found";
	
	/**
	 * These service health and Teams usage keys include " :: " themselves. They still match
	 * because the key lookup runs before the "::" cut in getErrorDescriptionSolution.
	 */
	public static final String SERVICE_HEALTH_INVALID_TENANTID = "Service health retrieval failed :: The remote server returned an error: (400) Bad Request.";
	
	public static final String SERVICE_HEALTH_INVALID_CLIENTSECRET = "Service health retrieval failed :: The remote server returned an error: (401) Unauthorized.";
	
	public static final String MSTEAMS_USAGE_NO_API_PERMISSION = "Microsoft Teams Usage metrics retrieval failed :: The remote server returned an error: (403) Forbidden.";
	
	public static final String MSTEAMS_API_INVALID_TENANTID = "Microsoft Teams Usage metrics retrieval failed :: The remote server returned an error: (400) Bad Request.";
	
	public static final String MSTEAMS_API_INVALID_CLIENTSECRET = "Microsoft Teams Usage metrics retrieval failed :: The remote server returned an error: (401) Unauthorized.";
	
	public static final String SERVICE_HEALTH_NO_API_PERMISSION = "Service health retrieval failed :: The remote server returned an error: (403) Forbidden.";
	
	public static final String EXCHANGE_QUEUES_CREDSSP_NEEDED = "Exchange Queues retrieval failed :: Active Directory operation failed";
	
	public static final String EXCHANGE_QUEUES_COMMAND_NOT_FOUND = "Exchange Queues retrieval failed :: The term 'Get-Queue' is not recognized as the name of a cmdlet";
	
	public static final String CREDSSP_WITHOUT_PREREQUISITES_1 = "CredSSP authentication is currently disabled in the client configuration";
	
	public static final String CREDSSP_WITHOUT_PREREQUISITES_2 = "A computer policy does not allow the delegation of the user credentials to the target computer";
	
	public static final String SFBONLINE_MODULE_MISSING = "The specified module 'LyncOnlineConnector' was not loaded because no valid module file was found in any module directory";
	
	public static final String EX_ONLINE_MODULE_MISSING = "The specified module 'ExchangeOnlineManagement' was not loaded because no valid module file was found in any module directory";
	
	public static final String SP_ONLINE_MODULE_MISSING = "The specified module 'Microsoft.Online.Sharepoint.PowerShell' was not loaded because no valid module file was found in any module directory.";
	
	public static final String MSONLINE_MODULE_MISSING = "The specified module 'MSOnline' was not loaded because no valid module file was found in any module directory";
	
	/**
	 * This is the generic tail of any unknown-command error. A line naming Test-NetConnection or
	 * Get-Queue can also contain this fragment, so the line then matches more than one key.
	 */
	public static final String CMDLET_MISSING_MODULE = "is not recognized as the name of a cmdlet, function, script file, or operable program";
	
	public static final String SP_CLIENT_LIBRARY_MISSING = "Cannot find type [Microsoft.SharePoint.Client.ClientContext]: make sure the assembly containing this type is loaded";
	
	public static final String CMDLET_NOT_FOUND = "The term 'Test-NetConnection' is not recognized as the name of a cmdlet";
	
	public static final String MSTEAMS_MODULE_MISSING = "The specified module 'MicrosoftTeams' was not loaded because no valid module file was found in any module directory";
	
	public static final String PROXY_ISSUE = "Unable to complete authentication request (potentially a proxy issue)";
	
	public static final String EX_ONLINE_CONNECTION_FAILED = "Connecting to remote server ps.outlook.com failed with the following error message : The WinRM client cannot process the request because the server name cannot be resolved";
	
	public static final String SP_ONLINE_CONNECTION_FAILED = "Could not connect to SharePoint Online";
	
	public static final String SFB_ONLINE_CONNECTION_FAILED = "The remote name could not be resolved: 'lyncdiscover.applicationsmanager.onmicrosoft.com'";
	
	public static final String PS_TOO_MANY_REQUESTS = "The request is not serviced on the server. Your request is too frequent. Please wait for few minutes and retry again";
	
	/**
	 * Only the trailing part of the message is used, so it matches whatever text comes before it.
	 */
	public static final String PS_RUNSPACES_EXCEEEDED = "exceeded the maximum number of connections allowed";
	
	public static final String SERVICE_HEALTH_CONNECTION_FAILED_1 = "Service health retrieval failed :: Unable to connect to the remote server";
	
	public static final String SERVICE_HEALTH_CONNECTION_FAILED_2 = "Service health retrieval failed :: The remote name could not be resolved";
	
	public static final String MSTEAMS_POWERSHELL_CONNECTION_FAILED = "Microsoft Teams - Team and Channel details retrieval failed";
	
	public static final String MSTEAMS_API_CONNECTION_FAILED_1 = "Microsoft Teams Usage metrics retrieval failed :: Unable to connect to the remote server";
	
	public static final String MSTEAMS_API_CONNECTION_FAILED_2 = "Microsoft Teams Usage metrics retrieval failed :: The remote name could not be resolved";
	
	public static final String MS365_CONNECTION_FAILED = "An error occurred while sending the request";
	
	public static final String UNABLE_TO_RESOLVE_HOST_1 = "Exception calling \"GetHostEntry\" with \"1\" argument(s): \"No such host is known\"";
	
	/**
	 * This is a PowerShell expression, not an error sentence. It matches when the error output
	 * quotes this expression from the script, and it maps to the same message as
	 * UNABLE_TO_RESOLVE_HOST_1.
	 */
	public static final String UNABLE_TO_RESOLVE_HOST_2 = "[System.Net.Dns]::gethostentry($Hostname).HostName";
	
	/**
	 * This fragment is also a substring of EX_ONLINE_CONNECTION_FAILED, so a line holding that
	 * longer text contains both keys.
	 */
	public static final String PS_PREREQUISITES_MISSING = "failed with the following error message : The WinRM client cannot process the request";
	
	public static final String PS_LOGON_ADMIN_ERROR = "The WS-Management service cannot process the request. Operations involving multiple messages from the client are not supported";
	
	public static final String WMI_INVALID_CLASS = "Invalid class";
	
	public static final String PS_TIMEOUT_EXCEEDED = "Error: Timeout Exceeded";
	
	// Maps a fragment of a raw PowerShell error to its localized, user-facing message
	public static HashMap<String, String> servicesCommonNameMapping = new HashMap<>();

	static {
		// Localized strings are fetched here once and stored as plain values, and every later call
		// reuses them. Several fragments share one resource key; for example, the credential
		// failures all map to the bad username/password message.
		servicesCommonNameMapping.put(BAD_USERNAME_PASSWORD, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));

		servicesCommonNameMapping.put(ACCESS_DENIED, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));

		servicesCommonNameMapping.put(USERNAME_PASSWORD_MISMATCH, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));

		servicesCommonNameMapping.put(INVALID_CREDENTIALS, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
		
		// Both CredSSP prerequisite fragments lead to one message, so either wording produces the
		// same result.
		servicesCommonNameMapping.put(CREDSSP_WITHOUT_PREREQUISITES_1, FormatUtil.getString("am.webclient.credssp.enabled.without.prerequisites"));
		
		servicesCommonNameMapping.put(CREDSSP_WITHOUT_PREREQUISITES_2, FormatUtil.getString("am.webclient.credssp.enabled.without.prerequisites"));
		
		servicesCommonNameMapping.put(SFBONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.sfbo.missing"));
		
		servicesCommonNameMapping.put(EX_ONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.exo.module.missing"));
		
		servicesCommonNameMapping.put(SP_ONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.spo.shell.missing"));
		
		servicesCommonNameMapping.put(MSONLINE_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.office365.msonline.module"));
		
		servicesCommonNameMapping.put(SP_CLIENT_LIBRARY_MISSING, FormatUtil.getString("am.webclient.ps.spo.client.missing"));
		
		servicesCommonNameMapping.put(CMDLET_NOT_FOUND, FormatUtil.getString("am.webclient.ps.version"));
		
		servicesCommonNameMapping.put(PROXY_ISSUE, FormatUtil.getString("am.webclient.ps.office365.connectionfailed"));
		
		servicesCommonNameMapping.put(TENANT_NOT_FOUND, FormatUtil.getString("am.webclient.ps.office365.tenantnotfound"));
		
		servicesCommonNameMapping.put(MS365_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.ms365.connectionfailed"));
		
		servicesCommonNameMapping.put(EX_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.exo.connectionfailed"));
		
		servicesCommonNameMapping.put(SP_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.spo.connectionfailed"));
		
		servicesCommonNameMapping.put(SFB_ONLINE_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.sfbo.connectionfailed"));

		// Both host-resolution fragments share one message, so either form of the failure reads
		// the same to the user.
		servicesCommonNameMapping.put(UNABLE_TO_RESOLVE_HOST_1, FormatUtil.getString("am.powershell.unable.to.resolve.host"));
		
		servicesCommonNameMapping.put(UNABLE_TO_RESOLVE_HOST_2, FormatUtil.getString("am.powershell.unable.to.resolve.host"));
		
		servicesCommonNameMapping.put(PS_PREREQUISITES_MISSING, FormatUtil.getString("am.powershell.pserror.common"));
		
		servicesCommonNameMapping.put(PS_LOGON_ADMIN_ERROR, FormatUtil.getString("am.powershell.logon.admin.error"));
		
		servicesCommonNameMapping.put(CMDLET_MISSING_MODULE, FormatUtil.getString("am.webclient.ps.missingprerequisites"));
		
		servicesCommonNameMapping.put(PS_TOO_MANY_REQUESTS, FormatUtil.getString("am.webclient.ps.toomanyrequests"));
		
		servicesCommonNameMapping.put(PS_RUNSPACES_EXCEEEDED, FormatUtil.getString("am.webclient.ps.runspacesexceeded"));
		
		servicesCommonNameMapping.put(WMI_INVALID_CLASS, FormatUtil.getString("am.msmq.powershell.invalid.class"));
		
		servicesCommonNameMapping.put(PS_TIMEOUT_EXCEEDED, FormatUtil.getString("am.webclient.ps.timeoutexceeded"));
		
		// The service health and Teams API keys differ only in their status code part, (400),
		// (401) or (403), and each code gets its own message.
		servicesCommonNameMapping.put(SERVICE_HEALTH_NO_API_PERMISSION, FormatUtil.getString("am.microsoft.365.service.health.api.access.denied"));
		
		servicesCommonNameMapping.put(SERVICE_HEALTH_CONNECTION_FAILED_1, FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed"));
		
		servicesCommonNameMapping.put(SERVICE_HEALTH_CONNECTION_FAILED_2, FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed"));
		
		servicesCommonNameMapping.put(SERVICE_HEALTH_INVALID_TENANTID, FormatUtil.getString("am.webclient.ps.servicehealth.invalid.tenantid"));
		
		servicesCommonNameMapping.put(SERVICE_HEALTH_INVALID_CLIENTSECRET, FormatUtil.getString("am.webclient.ps.servicehealth.invalid.clientsecret"));
		
		servicesCommonNameMapping.put(MSTEAMS_POWERSHELL_CONNECTION_FAILED, FormatUtil.getString("am.webclient.ps.msteams.connectionfailed"));
		
		servicesCommonNameMapping.put(MSTEAMS_MODULE_MISSING, FormatUtil.getString("am.webclient.ps.msteams.powershell.module"));
		
		servicesCommonNameMapping.put(MSTEAMS_USAGE_NO_API_PERMISSION, FormatUtil.getString("am.webclient.ps.msteams.no.api.permission"));
		
		// The Teams usage connection and credential failures reuse the service health resource
		// keys, so both features show identical wording for these cases.
		servicesCommonNameMapping.put(MSTEAMS_API_CONNECTION_FAILED_1, FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed"));
		
		servicesCommonNameMapping.put(MSTEAMS_API_CONNECTION_FAILED_2, FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed"));
		
		servicesCommonNameMapping.put(MSTEAMS_API_INVALID_TENANTID, FormatUtil.getString("am.webclient.ps.servicehealth.invalid.tenantid"));
		
		servicesCommonNameMapping.put(MSTEAMS_API_INVALID_CLIENTSECRET, FormatUtil.getString("am.webclient.ps.servicehealth.invalid.clientsecret"));
		
		servicesCommonNameMapping.put(EXCHANGE_QUEUES_CREDSSP_NEEDED, FormatUtil.getString("am.webclient.exchange.queues.need.credssp"));
		
		servicesCommonNameMapping.put(EXCHANGE_QUEUES_COMMAND_NOT_FOUND, FormatUtil.getString("am.webclient.exchange.queues.command.not.found"));
		
		// HashMap ignores insertion order, so putting these two entries last gives them no lower
		// or higher priority than earlier keys.
		servicesCommonNameMapping.put(ACCESS_IS_DENIED, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
		
		servicesCommonNameMapping.put(ERROR_VALIDATING_CREDENTIALS, FormatUtil.getString("am.webclient.ps.error.badusernamepassword"));
	}

	/**
	 * lineStr must be non-null, since the first replace call would throw otherwise. The result
	 * takes one of three forms: "Error : " plus a mapped message; "Error : " plus the text before
	 * the first "::"; or the cleaned line, cut to 150 characters plus "..." when no key matched
	 * and it is longer.
	 */
	public static String getErrorDescriptionSolution(String lineStr) {
		// Logging happens before any change, so the debug log keeps the unmodified script output.
		AMLog.debug("PowershellErrorHandler :: getErrorDescriptionSolution :: Direct error from script :: "+lineStr);
		// The start marker is removed, but the end marker becomes a space, so text after one error
		// block does not run into the previous one.
		lineStr = lineStr.replace("<--ErrorStarts-->", "");
		lineStr = lineStr.replace("<--ErrorEnds-->", " ");
		// Only a mapped replacement sets this flag, and only the flag exempts the result from the
		// 150-character cap.
		boolean isErrorUpdated = false;
		// HashMap iteration order is not insertion order. When a line contains several keys, the
		// message used is the first one found in hash order, and break stops the search there.
		for (String key : servicesCommonNameMapping.keySet()) {
			if (lineStr.contains(key)) {
				// The whole line is replaced, not just the fragment, so details around it such as
				// host names are dropped from the result.
				lineStr = "Error : "+servicesCommonNameMapping.get(key);
				isErrorUpdated = true;
				break;
			}
		}
		// Keep only the part before the first "::" separator
		if (lineStr.indexOf("::") != -1) {
			lineStr = "Error : "+lineStr.substring(0, lineStr.indexOf("::")).trim();
		}
		// The length is measured after the "::" cut, including any "Error : " prefix. For example,
		// a 200-character unmatched line without "::" returns its first 150 characters plus "...",
		// 153 characters in all. Mapped messages are never cut, whatever their length.
		if (!isErrorUpdated && lineStr.length() > 150) {
			lineStr = lineStr.substring(0, 150) + "...";
		}
		// Logging the formatted result next to the raw line logged on entry shows which rule
		// changed the text.
		AMLog.debug("PowershellErrorHandler :: getErrorDescriptionSolution :: Error after formatting :: "+lineStr);
		return lineStr;
	}
}
