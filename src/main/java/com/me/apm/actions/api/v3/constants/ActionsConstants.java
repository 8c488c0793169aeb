/*
 * Collects the numeric action type codes as int constants, along with the string keys, modes,
 * settings and a query prefix used when handling actions. ACTION_TYPE_SYNCKEY_MAP is filled once
 * in a static block and ties each sync-capable type to the property key that switches its sync on.
 * Two nested enums translate a code: ActionType maps it to an i18n display key, and ActionTable
 * maps it to the table holding its execution records. Each enum has a linear-scan lookup that
 * returns a fixed fallback text when no constant matches.
 */
package com.me.apm.actions.api.v3.constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActionsConstants {

    /**
     * Codes are not listed in numeric order and are not contiguous, so a new code has to be
     * checked by hand against the existing values to avoid a clash.
     */
    public static final int EMAIL_ACTION = 1;
    public static final int EMAIL_BASED_SMS_ACTION = 2;
    public static final int SMS_MODEM_ACTION = 5;
    public static final int SMS_GATEWAY_ACTION = 20;
    public static final int EXECUTE_PROGRAM_ACTION = 3;
    public static final int MBEAN_OPERATION_ACTION = 4;
    public static final int TICKET_ACTION = 6;
    public static final int RESTAPI_TICKET_ACTION = 17;
    public static final int SDP_TICKET_CLOSE_ACTION = 18;
    public static final int SERVICENOW_INCIDENT_TICKET_ACTION = 19;
    public static final int THREADDUMP_ACTION = 7;
    public static final int HEAPDUMP_ACTION = 8;
    public static final int PERFORMGC_ACTION = 9;
    public static final int THREADPROFILE_ACTION = 32;
    public static final int V1_TRAP_ACTION = 11;
    public static final int V2_TRAP_ACTION = 12;
    public static final int V3_TRAP_ACTION = 13;
    public static final int CLOUD_START_ACTION = 14;
    public static final int CLOUD_STOP_ACTION = 15;
    public static final int CLOUD_RESTART_ACTION = 16;
    public static final int SLACK_ACTION = 21;
    public static final int AZURE_VM_START_ACTION = 22;
    public static final int AZURE_VM_STOP_ACTION = 23;
    public static final int AZURE_VM_RESTART_ACTION = 24;
    public static final int NUTANIX_VM_START_ACTION = 26;
    public static final int NUTANIX_VM_STOP_ACTION = 27;
    public static final int SERVICENOW_EVENT_ACTION = 28;
    public static final int CUSTOM_INTEGRATION_ACTION = 29;
	public static final int SIEM_ACTION = 30;
    public static final int SPLUNK_ACTION=31;
	public static final int MSTEAMS_ACTION=36;
	public static final int ANSIBLE_ACTION=37;
    public static final int VM_START_ACTION = 101;
    public static final int VM_STOP_ACTION = 102;
    public static final int VM_RESTART_ACTION = 103;
    public static final int HYPER_VM_START_ACTION = 201;
    public static final int HYPER_VM_STOP_ACTION = 202;
    public static final int HYPER_VM_RESTART_ACTION = 203;
    public static final int OVM_START_ACTION = 601;
    public static final int OVM_STOP_ACTION = 602;
    public static final int OVM_RESTART_ACTION = 603;
    public static final int KVM_START_ACTION = 701;
    public static final int KVM_STOP_ACTION = 702;
    public static final int KVM_RESTART_ACTION = 703;
    public static final int XEN_VM_START_ACTION = 801;
    public static final int XEN_VM_STOP_ACTION = 802;
    public static final int XEN_VM_RESTART_ACTION = 803;
    public static final int DOCKER_CONTAINER_START_ACTION = 850;
    public static final int DOCKER_CONTAINER_STOP_ACTION = 851;
    public static final int DOCKER_CONTAINER_RESTART_ACTION = 852;
    public static final int WINDOWS_SERVICE_START_ACTION = 301;
    public static final int WINDOWS_SERVICE_STOP_ACTION = 302;
    public static final int WINDOWS_SERVICE_RESTART_ACTION = 303;
    public static final int SQLJOB_START_ACTION = 401;
    public static final int SQLJOB_STOP_ACTION = 402;
    public static final int SQLJOB_RESTART_ACTION = 403;
	public static final int REST_API_ACTION = 501;
    /**
     * Not an action type in ActionType; its only use in this class is as the key in ActionTable
     * that selects the audit table.
     */
    public static final int EMAIL_AUDIT = 1000;
    /**
     * Ends at WHERE, so the caller appends its own condition. The single placeholder is the ENABLE
     * value and is therefore parameter 1, which means any placeholders in the appended condition
     * start at index 2.
     */
    public static final String ENABLE_DISABLE_ACTION_QUERY = "UPDATE AM_ACTIONPROFILE SET ENABLE = ? WHERE ";
    public static final String CIT_NO_WEBHOOK_MATCHED_MSG_KEY = "am.webclient.actionView.customintegration.nowebhookmatched";
    		
    public static final String EMAIL_BASED_SMS_ACTION_MODE = "mail";
	public static final String SMS_MODEM_ACTION_MODE = "modem";
	public static final String SMS_GATEWAY_ACTION_MODE = "gateway";
    
    public static final int EXECUTE_ACTION_DURING_BH = 1;
    public static final int EXECUTE_ACTION_OUTSIDE_BH = 0;
    
    /**
     * The string and int forms pair up as link with 1 and inline with 2. Nothing here converts
     * between them, so a change to one form needs the matching change to the other.
     */
    public static final String SUCCESS_RESPONSE_TYPE_LINK = "link";
    public static final String SUCCESS_RESPONSE_TYPE_INLINE = "inline";
    public static final int SUCCESS_RESPONSE_TYPE_LINK_INT = 1;
    public static final int SUCCESS_RESPONSE_TYPE_INLINE_INT = 2;
    public static final String PAYLOADTYPE_JSON = "JSON";
    public static final String PAYLOADTYPE_TEXT = "TEXT";
    public static final String PAYLOADTYPE_XML = "XML";
    public static final String PAYLOADTYPE_FORM = "FORM";
    
    public static final String ADMIN_ACTION_SUFFIX = "(Central)";
    public static final int ADMIN_ACTION_ID_START = 10000;
    
    public static final String WEBHOOK_AUTH_TYPE_BASIC = "basic";
    public static final String WEBHOOK_AUTH_TYPE_OAUTH = "oauth";
    public static final String WEBHOOK_AUTH_TYPE_NONE = "none";
    
    /**
     * Lists five codes, while ACTION_TYPE_SYNCKEY_MAP below has entries for only four of them;
     * looking up EMAIL_ACTION (1) in that map returns null.
     */
    public static final int[] SYNC_AVAILABLE_ACTION_TYPES = {
    	EMAIL_ACTION,
    	SMS_MODEM_ACTION,
    	SMS_GATEWAY_ACTION,
    	EMAIL_BASED_SMS_ACTION,
    	REST_API_ACTION
    };
    /**
     * These keys are the values stored in ACTION_TYPE_SYNCKEY_MAP; EXEC_PROGRAM_SYNC_ENABLED is
     * not placed in the map here.
     */
    public static final String SMS_SYNC_ENABLED = "am.actions.sms.sync.enabled";
    public static final String WEBHOOK_SYNC_ENABLED = "am.actions.webhook.sync.enabled";
    public static final String EXEC_PROGRAM_SYNC_ENABLED = "am.actions.program.sync.enabled";
    /**
     * Built with the platform separator, so it becomes conf/SMSServer.conf or conf\SMSServer.conf
     * depending on the platform. It is a relative path.
     */
    public static final String SMS_SERVER_CONFIG_FILE = "conf"+File.separator+"SMSServer.conf";
    public static final String SMS_CONFIG_SYNCED = "am.sms.config.synced";
    public static final String WEBHOOK_CONFIG_SYNCED = "am.webhook.config.synced";
    
    /**
     * A plain mutable HashMap, filled once by the static block when the class is initialized.
     */
    public static final Map<Integer, String> ACTION_TYPE_SYNCKEY_MAP = new HashMap<>();
    
    static {
    	
    	// The three SMS delivery types share one key, so a single setting governs sync for all of
    	// them.
    	ACTION_TYPE_SYNCKEY_MAP.put(SMS_GATEWAY_ACTION, SMS_SYNC_ENABLED);
    	ACTION_TYPE_SYNCKEY_MAP.put(SMS_MODEM_ACTION, SMS_SYNC_ENABLED);
    	ACTION_TYPE_SYNCKEY_MAP.put(EMAIL_BASED_SMS_ACTION, SMS_SYNC_ENABLED);
    	
    	ACTION_TYPE_SYNCKEY_MAP.put(REST_API_ACTION, WEBHOOK_SYNC_ENABLED);
    }
    
    /**
     * Maps each action type code to an i18n key for display. Many constants share a key, for
     * example all fifteen VM codes use am.vm.action, but no two constants share a code.
     */
    public enum ActionType 
    {   
    	EMAIL_ACTION(ActionsConstants.EMAIL_ACTION,"am.webclient.viewaction.email"), 
    	SMS_ACTION(ActionsConstants.EMAIL_BASED_SMS_ACTION,"am.webclient.viewaction.sms"),
    	EXECPROGRAM_ACTION(EXECUTE_PROGRAM_ACTION,"am.webclient.viewaction.program"),
    	MOP_ACTION(MBEAN_OPERATION_ACTION,"am.webclient.viewaction.mbean"),
    	SMSMODEM_ACTION(SMS_MODEM_ACTION,"am.webclient.viewaction.sms"),
    	TICKET_ACTION(ActionsConstants.TICKET_ACTION,"am.webclient.viewaction.ticket"),
    	THREADDUMP_ACTION(ActionsConstants.THREADDUMP_ACTION,"am.webclient.viewaction.jre"),
    	HEAPDUMP_ACTION(ActionsConstants.HEAPDUMP_ACTION,"am.webclient.viewaction.jre"),
    	PERFORMGC_ACTION(ActionsConstants.PERFORMGC_ACTION,"am.webclient.viewaction.jre"),
    	THREADPROFILE_ACTION(ActionsConstants.THREADPROFILE_ACTION,"am.threadprofile.action.tpactions"),
    	/**
    	 * Codes 10 and 25 (MANAGER_ACTION below) have no named constant in the outer class, so
    	 * this enum is the only place they appear.
    	 */
    	EXECQUERY_ACTION(10,"am.webclient.viewaction.query"),
    	V1TRAP_ACTION(V1_TRAP_ACTION,"am.webclient.viewaction.trap"),
    	V2TRAP_ACTION(V2_TRAP_ACTION,"am.webclient.viewaction.trap"),
    	V3TRAP_ACTION(V3_TRAP_ACTION,"am.webclient.viewaction.trap"),
    	STARTINST_ACTION(CLOUD_START_ACTION,"am.webclient.viewaction.cloud"),
    	STOPINST_ACTION(CLOUD_STOP_ACTION,"am.webclient.viewaction.cloud"),
		RESTARTINST_ACTION(CLOUD_RESTART_ACTION,"am.webclient.viewaction.cloud"),
        RESTAPI_TICKET_ACTION(ActionsConstants.RESTAPI_TICKET_ACTION,"am.webclient.viewaction.ticket"),
        SDP_TICKET_CLOSE_ACTION(ActionsConstants.SDP_TICKET_CLOSE_ACTION,"am.webclient.viewaction.ticket"),
        SERVICENOW_INCIDENT_ACTION(SERVICENOW_INCIDENT_TICKET_ACTION,"am.webclient.viewaction.ticket"),
        SMSGATEWAY_ACTION(SMS_GATEWAY_ACTION,"am.webclient.viewaction.sms"),
        SLACK_ACTION(ActionsConstants.SLACK_ACTION,"am.slackaction.viewaction"),
        AZUREVM_START_ACTION(AZURE_VM_START_ACTION,"am.webclient.viewaction.cloud"),
        AZUREVM_STOP_ACTION(AZURE_VM_STOP_ACTION,"am.webclient.viewaction.cloud"),
        AZUREVM_RESTART_ACTION(AZURE_VM_RESTART_ACTION,"am.webclient.viewaction.cloud"),
        MANAGER_ACTION(25,"am.webclient.viewaction.email"),
        NUTANIXVMSTART_ACTION(NUTANIX_VM_START_ACTION,"am.vm.action"),
        NUTANIXVMSTOP_ACTION(NUTANIX_VM_STOP_ACTION,"am.vm.action"),
        SERVICENOW_EVENT_ACTION(ActionsConstants.SERVICENOW_EVENT_ACTION,"am.webclient.viewaction.ticket"),
        CUSTOM_INTEGRATION_ACTION(ActionsConstants.CUSTOM_INTEGRATION_ACTION,"am.webclient.viewaction.customintegration"),
        SIEM_ACTION(ActionsConstants.SIEM_ACTION,"am.webclient.integrations.category.siem"),
        SPLUNK_ACTION(ActionsConstants.SPLUNK_ACTION,"am.webclient.integrations.splunk.text"),
        MSTEAMS_ACTION(ActionsConstants.MSTEAMS_ACTION,"am.msteamsaction.viewaction"),
        ANSIBLE_ACTION(ActionsConstants.ANSIBLE_ACTION,"am.ansible.integration.title"),
        VMSTART_ACTION(VM_START_ACTION,"am.vm.action"),
        VMSTOP_ACTION(VM_STOP_ACTION,"am.vm.action"),
        VMRESTART_ACTION(VM_RESTART_ACTION,"am.vm.action"),
        HYPERVMSTART_ACTION(HYPER_VM_START_ACTION,"am.vm.action"),
        HYPERVMSTOP_ACTION(HYPER_VM_STOP_ACTION,"am.vm.action"),
        HYPERVMRESTART_ACTION(HYPER_VM_RESTART_ACTION,"am.vm.action"),
        OVMVMSTART_ACTION(OVM_START_ACTION,"am.vm.action"),
        OVMVMSTOP_ACTION(OVM_STOP_ACTION,"am.vm.action"),
        OVMVMRESTART_ACTION(OVM_RESTART_ACTION,"am.vm.action"),
        KVMVMSTART_ACTION(KVM_START_ACTION,"am.vm.action"),
        KVMVMSTOP_ACTION(KVM_STOP_ACTION,"am.vm.action"),
        KVMVMRESTART_ACTION(KVM_RESTART_ACTION,"am.vm.action"),
        XENVMSTART_ACTION(XEN_VM_START_ACTION,"am.vm.action"),
        XENVMSTOP_ACTION(XEN_VM_STOP_ACTION,"am.vm.action"),
        XENVMRESTART_ACTION(XEN_VM_RESTART_ACTION,"am.vm.action"),
        WINSERVICE_START_ACTION(WINDOWS_SERVICE_START_ACTION,"am.windowsservices.action.createnew"),
        WINSERVICE_STOP_ACTION(WINDOWS_SERVICE_STOP_ACTION,"am.windowsservices.action.createnew"),
        WINSERVICE_RESTART_ACTION(WINDOWS_SERVICE_RESTART_ACTION,"am.windowsservices.action.createnew"),
        CONTAINER_START_ACTION(DOCKER_CONTAINER_START_ACTION,"am.docker.container.actions.text"),
        CONTAINER_STOP_ACTION(DOCKER_CONTAINER_STOP_ACTION,"am.docker.container.actions.text"),
        CONTAINER_RESTART_ACTION(DOCKER_CONTAINER_RESTART_ACTION,"am.docker.container.actions.text"),
		REST_API_ACTION(ActionsConstants.REST_API_ACTION,"am.restapiaction.viewaction"),
        SQLJOB_START_ACTION(ActionsConstants.SQLJOB_START_ACTION,"am.webclient.monitors.sqlserver.jobactions.title"),
        SQLJOB_STOP_ACTION(ActionsConstants.SQLJOB_STOP_ACTION,"am.webclient.monitors.sqlserver.jobactions.title"),
        SQLJOB_RESTART_ACTION(ActionsConstants.SQLJOB_RESTART_ACTION,"am.webclient.monitors.sqlserver.jobactions.title");


		private final int code;
		private final String name;
		
		/**
		 * The value is stored in a field called name, but getName returns the i18n key. The
		 * built-in name() still returns the constant identifier, for example SMS_ACTION.
		 */
		private ActionType(int code, String value) {
			this.code = code;
			this.name = value;
		}
		
		public int getCode() {return this.code;}
		
		public String getName() {return this.name;}
		
		/**
		 * Scans values() in declaration order, and because codes are unique at most one constant
		 * matches. For example, 20 returns am.webclient.viewaction.sms, while 40 returns the
		 * literal Unknown Action Type, which is plain text rather than an i18n key.
		 */
		public static String getActionTypeName(int code) 
		{
			for(ActionType actionType : ActionType.values()) 
			{
				if(actionType.getCode() == code) 
				{
					return actionType.getName();
				}
			}
			return "Unknown Action Type";
		}
    }

	/**
	 * Maps an action type code to the table that holds its execution records. Email, email-based
	 * SMS, gateway SMS and modem SMS (1, 2, 20, 5) all share AM_EMAIL_ACTION_EXECUTION, and 1000
	 * selects the audit table.
	 */
	public enum ActionTable 
    {   
		EMAIL_ACTION(1,"AM_EMAIL_ACTION_EXECUTION"),
		EMAIL_BASED_SMS_ACTION(2,"AM_EMAIL_ACTION_EXECUTION"),
		SMS_GATEWAY_ACTION(20,"AM_EMAIL_ACTION_EXECUTION"),
		SMS_MODEM_ACTION(5,"AM_EMAIL_ACTION_EXECUTION"),
		TICKET_ACTION(6,"AM_TICKET_ACTION_EXECUTION"),
		SLACK_ACTION(21,"AM_SLACK_ACTION_EXECUTION"),
		REST_API_ACTION(ActionsConstants.REST_API_ACTION,"AM_RESTAPI_ACTION_EXECUTION"),
		EXECUTE_PROGRAM_ACTION(3,"AM_EXECPROGRAM_ACTION_EXECUTION"),
		SIEM_ACTION(30,"AM_SIEM_ACTION_EXECUTION"),
		SPLUNK_ACTION(31,"AM_SPLUNK_ACTION_EXECUTION"),
		CUSTOM_INTEGRATION_ACTION(29,"AM_CIT_ACTION_EXECUTION"),
		ANSIBLE_ACTION(ActionsConstants.ANSIBLE_ACTION,"AM_ANSIBLE_ACTION_EXECUTION"),
		EMAIL_AUDIT(1000,"AM_EMAIL_AUDIT");
		
		
		private final int actionType;
		private final String name;
		
		private ActionTable(int actionType, String value) {
			this.actionType = actionType;
			this.name = value;
		}
		
		public int getAactionType() {return this.actionType;}
		
		public String getName() {return this.name;}
		
		/**
		 * Returns the first table whose code matches, in declaration order. A code with no entry,
		 * such as 4, returns the text Unknown Action Type rather than a table name, so any caller
		 * building a query from the result gets that text instead.
		 */
		public static String getActionTableName(int actionType) 
		{
			for(ActionTable actionTable : ActionTable.values()) 
			{
				if(actionTable.getAactionType() == actionType) 
				{
					return actionTable.getName();
				}
			}
			return "Unknown Action Type";
		}
    }

}
