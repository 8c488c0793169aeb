package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import com.adventnet.appmanager.customfields.MyFieldService;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.integrations.model.CustomIntegrationConstants;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import java.io.File;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import java.util.Collections;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.helpdesk.response.HelpDeskResponse;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotification;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.me.apm.notification.server.bean.InAppNotificationDetails;

public class ActionsUtil {
    
    /**
     * Single-action codes are distinct across the whole class, including the hypervisor blocks in
     * the hundreds. A new code must be checked against every group, not just its neighbours.
     */
    public static final int EMAIL_ACTION = 1;
    public static final int SMS_ACTION = 2;
    public static final int EXECPROGRAM_ACTION = 3;
    public static final int MOP_ACTION = 4;
    public static final int MANAGER_ACTION = 25;

    public static final int EXECQUERY_ACTION = 10;
    public static final int SLACK_ACTION = 21;
    public static final int MSTEAMS_ACTION= 36;
    public static final int SPLUNK_ACTION = 31;
    public static final int SIEM_ACTION = 30;
    public static final int CUSTOM_INTEGRATION_ACTION = 29;
    public static final int ANSIBLE_ACTION = 37;

    //Ticket actions
    public static final int SDP_TICKET_ACTION = 6;
    public static final int SDP_RESTAPI_TICKET_ACTION = 17;
    public static final int SDP_TICKET_CLOSE_ACTION = 18;

    //JRE actions
    public static final int JRE_THREADDUMP_ACTION = 7;
    public static final int JRE_HEAPDUMP_ACTION = 8;
    public static final int JRE_PERFORMGC_ACTION = 9;
    public static final int JRE_THREADPROFILE_ACTION = 32;

    //SNMP actions
    public static final int SNMPV1_TRAP_ACTION = 11;
    public static final int SNMPV2_TRAP_ACTION = 12;
    public static final int SNMPV3_TRAP_ACTION = 13;

    //EC2 actions
    public static final int EC2_START_ACTION = 14;
    public static final int EC2_STOP_ACTION = 15;
    public static final int EC2_RESTART_ACTION = 16;

    //Azure VM actions
    public static final int AZUREVM_START_ACTION = 22;
    public static final int AZUREVM_STOP_ACTION = 23;
    public static final int AZUREVM_RESTART_ACTION = 24;

    //ESX VM actions
    public static final int ESX_VM_START_ACTION = 101;
    public static final int ESX_VM_STOP_ACTION = 102;
    public static final int ESX_VM_RESTART_ACTION = 103;

    //HYPERV actions
    public static final int HYPERV_VM_START_ACTION = 201;
    public static final int HYPERV_VM_STOP_ACTION = 202;
    public static final int HYPERV_VM_RESTART_ACTION = 203;
    
    //XEN actions
    public static final int XEN_VM_START_ACTION = 801;
    public static final int XEN_VM_STOP_ACTION = 802;
    public static final int XEN_VM_RESTART_ACTION = 803;

    //Ovm actions
    public static final int OVMVMSTART_ACTION = 601;
    public static final int OVMVMSTOP_ACTION = 602;
    public static final int OVMVMRESTART_ACTION = 603;

    //KVM actions
    public static final int KVMVMSTART_ACTION = 701;
    public static final int KVMVMSTOP_ACTION = 702;
    public static final int KVMVMRESTART_ACTION = 703;
   
    //NUTANIX actions
    public static final int NUTANIXVMSTART_ACTION = 26;
    public static final int NUTANIXVMSTOP_ACTION = 27;

    //Windows service actions
    public static final int WIN_START_SERVICE_ACTION = 301;
    public static final int WIN_STOP_SERVICE_ACTION = 302;
    public static final int WIN_RESTART_SERVICE_ACTION = 303;
    
    //SQL job actions
    public static final int SQLJOB_START_ACTION = 401;
    public static final int SQLJOB_STOP_ACTION = 402;
    public static final int SQLJOB_RESTART_ACTION = 403;
    
    /**
     * Group codes sit from 1500 to 1600, above every single-action code (the highest is 852). This
     * keeps the two kinds apart when they are stored together.
     */
    public static final int SNMP_ACTIONS = 1510;
    public static final int EC2_ACTIONS = 1520;
    public static final int VM_START_ACTIONS = 1531;
    public static final int VM_STOP_ACTIONS = 1532;
    public static final int VM_RESTART_ACTIONS = 1533;
    
    public static final int WIN_SERVICE_ACTIONS = 1570;
    public static final int SQL_JOB_ACTIONS = 1580;
    
    public static final int SDP_TKT_ACTIONS = 1590;

    private static final int JRE_ACTIONS = 1500;
    private static final int VM_ACTIONS = 1530;
    private static final int CONTAINER_ACTIONS = 1600;
    private static final int ESX_VM_ACTIONS = 1540;
    private static final int HYPERV_VM_ACTIONS = 1550;
    private static final int XEN_VM_ACTIONS = 1560;

    private static final int REST_API_ACTION = 501;
    
    /**
     * These share the 800 range with Xen's 801–803 without overlapping them.
     */
    public static final int CONTAINER_START_ACTION = 850;
    public static final int CONTAINER_STOP_ACTION = 851;
    public static final int CONTAINER_RESTART_ACTION = 852;

    public enum ACTION_TYPE_MODULE {   
        AM_EMAIL_ACTION_EXECUTION,
        AM_TICKET_ACTION_EXECUTION,
        AM_SLACK_ACTION_EXECUTION,
        AM_EXECPROGRAM_ACTION_EXECUTION,
        AM_RESTAPI_ACTION_EXECUTION,
        AM_SIEM_ACTION_EXECUTION,
        AM_SPLUNK_ACTION_EXECUTION,
        AM_CIT_ACTION_EXECUTION,
        AM_ANSIBLE_ACTION_EXECUTION,
        AM_EMAIL_AUDIT,
    }



	/**
	 * Template tag keys mapped to resource keys; getReplaceableTags resolves each value through
	 * FormatUtil.getString on every call, so the map stores keys, not display text.
	 */
    private static final Map<String,String> REPLACEABLE_TAGS;

    public static final String SERVICENOW = "ServiceNow";
    public static final String SDP = "ServiceDesk Plus";
    public static final String SDP_MSP = "ServiceDesk Plus-MSP";
    public static final String SDP_CLOUD = "ServiceDesk Plus Cloud";
    public static final String SDP_MSP_CLOUD = "ServiceDesk Plus MSP Cloud";

    static {
        // Some keys are prefixes of others: $SEVERITY of $SEVERITYASNUMBER, $ATTRIBUTE of
        // $ATTRIBUTEVALUE, $MONITORGROUP of nothing but $MONITORNAME shares its stem. HashMap
        // iteration order is unspecified, so any replacement that walks these keys must not depend
        // on which one comes first.
        REPLACEABLE_TAGS = new HashMap<>();
        REPLACEABLE_TAGS.put("$THRESHOLDMESSAGE", "am.webclient.ticketaction.customtag.thresholdmsg.text");
        REPLACEABLE_TAGS.put("$SEVERITY", "webclient.fault.details.properties.severity");
        REPLACEABLE_TAGS.put("$ENTITY", "webclient.fault.details.properties.entity.text");
        REPLACEABLE_TAGS.put("$SEVERITYASNUMBER", "am.webclient.admintab.ticketaction.severitynumber");
        REPLACEABLE_TAGS.put("$MONITORTYPE", "am.webclient.monitorgroupsecond.category.type");
        REPLACEABLE_TAGS.put("$HOSTIP", "am.webclient.admintab.ticketaction.hostipadd");
        REPLACEABLE_TAGS.put("$OBJECTNAME", "am.webclient.admintab.ticketaction.objectname");
        REPLACEABLE_TAGS.put("$RCAMESSAGE", "webclient.fault.details.properties.message");
        REPLACEABLE_TAGS.put("$SHORT_MESSAGE", "webclient.fault.details.properties.shortmessage");
        REPLACEABLE_TAGS.put("$MONITORGROUP", "am.webclient.admintab.ticketaction.monitorgroup");
        REPLACEABLE_TAGS.put("$DATE", "am.webclient.admintab.ticketaction.date");
        REPLACEABLE_TAGS.put("$OID", "am.webclient.admintab.ticketaction.OID");
        REPLACEABLE_TAGS.put("$URL", "am.webclient.admintab.ticketaction.Url");
        REPLACEABLE_TAGS.put("$GROUPHIERARCHY", "am.webclient.admintab.ticketaction.GroupHierarcy");
        // The braces are part of the key exactly as written.
        REPLACEABLE_TAGS.put("$CUSTOM_{COLUMN_NAME}", "am.webclient.admintab.customtag.value");
        REPLACEABLE_TAGS.put("$MONITOR_DETAILS_PAGE_URL", "am.webclient.admintab.monitorurltag.value");
        REPLACEABLE_TAGS.put("$ALERTID", "am.saphana.alertid");
        REPLACEABLE_TAGS.put("$TIMESTAMP", "am.sap.locks.timestamp");
        REPLACEABLE_TAGS.put("$ATTRIBUTEVALUE", "am.webclient.ticketaction.customtag.attributevalue.text");
        REPLACEABLE_TAGS.put("$ATTRIBUTE", "am.webclient.wmi.attributes.text");
        REPLACEABLE_TAGS.put("$MONITORNAME", "am.webclient.admintab.ticketaction.monitorname");
        // From here on, the last few values are literal text rather than resource keys. The
        // exception is $PORT onward, which go back to resource keys.
        REPLACEABLE_TAGS.put("$TECHNICIAN", "Technician");
        REPLACEABLE_TAGS.put("$ANNOTATION", "Annotation");
        REPLACEABLE_TAGS.put("$STATUSFROM", "Status From");
        REPLACEABLE_TAGS.put("$RCAMSG_PLAINTEXT", "RCA Message Plain Text");
        REPLACEABLE_TAGS.put("$PORT", "am.webclient.admintab.servicedesk.serverport");
        REPLACEABLE_TAGS.put("$HOSTNAME", "am.webclient.common.hostname.text");
        REPLACEABLE_TAGS.put("$FILE_DIR_PATH", "am.webclient.actions.replaceabletag.filedirpath.text");
    }

    /**
     * Boxed so it can hold null, its starting value, in addition to true and false.
     */
    private static Boolean faultInAppNotificationsEnabled = null;
    /**
     * Paths are relative to the web application root. There is one icon for each Status value.
     */
    private static final String CRITICAL_ICON = "/images/widget/icon_down.gif";
    private static final String WARNING_ICON = "/images/widget/icon_warning.gif";
    private static final String CLEAR_ICON = "/images/widget/icon_up.gif";

    private static final Map<ServerType, AtomicBoolean> SERVER_INITIALIZATION_STATE = new ConcurrentHashMap<ServerType, AtomicBoolean>();
    /**
     * These plain HashMaps are filled only in the static blocks below and gain no keys afterwards.
     * Class initialization makes those entries visible to every thread, and later status changes
     * go through the AtomicLong values rather than through put.
     */
    private static final Map<ServerType, long[]> SERVER_TYPE_CODES = new HashMap<ServerType, long[]>();
    private static final Map<ServerType, AtomicLong> SERVER_TYPE_STATUS = new HashMap<ServerType, AtomicLong>();
    private static final Map<ServerType, String> SERVER_TYPE_URLS = new HashMap<ServerType, String>();
    private static final InAppNotificationUtil.InAppNotificationTemplate NOTIFICATION_TEMPLATE = InAppNotificationUtil.InAppNotificationTemplate.BASIC;
    private static final InAppNotificationUtil.InAppNotificationCategory NOTIFICATION_CATEGORY = InAppNotificationUtil.InAppNotificationCategory.PRODUCT_ALERTS;
    private static final InAppNotificationUserMappings NOTIFICATION_USER_MAPPINGS = new InAppNotificationUserMappings();

    /**
     * Per type, the time in milliseconds since the epoch at which a down mail may repeat. -1 means
     * no repeat is scheduled.
     */
    private static final Map<ServerType,AtomicLong> NEXT_NOTIFICATION_TIME_MAP = new ConcurrentHashMap<ServerType, AtomicLong>();

    /**
     * Per type, whether the last connectivity mail recorded for it was a down mail.
     */
    private static final Map<ServerType,AtomicBoolean> IS_GATEWAY_DOWN_MAIL_SENT = new ConcurrentHashMap<ServerType,AtomicBoolean>();

    static {
        // The arrays differ in length. The mail server has three codes in CRITICAL, WARNING, CLEAR
        // order, while every SMS gateway and the help desk have two, CRITICAL then CLEAR. Index 1
        // therefore means WARNING for the mail server but CLEAR for the others, and index 2 exists
        // only for the mail server.
        SERVER_TYPE_CODES.put(ServerType.MAIL_SERVER, new long[]{
                InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CRITICAL.getCode(),
                InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_WARNING.getCode(),
                InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CLEAR.getCode()
        });
        SERVER_TYPE_CODES.put(ServerType.CLICKATELL_SMS_GATEWAY, new long[]{
                InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(),
                InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode()
        });

        SERVER_TYPE_CODES.put(ServerType.SINCH_SMS_GATEWAY, new long[]{
                InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(),
                InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode()
        });

        SERVER_TYPE_CODES.put(ServerType.SMSEAGLE_SMS_GATEWAY, new long[]{
                InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(),
                InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode()
        });

        SERVER_TYPE_CODES.put(ServerType.TWILIO_SMS_GATEWAY, new long[]{
                InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(),
                InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode()
        });

        SERVER_TYPE_CODES.put(ServerType.CUSTOM_SMS_GATEWAY, new long[]{
                InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(),
                InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode()
        });

        SERVER_TYPE_CODES.put(ServerType.HELP_DESK, new long[]{
                InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CRITICAL.getCode(),
                InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR.getCode()
        });

    }

    static {
        // This is the only per-type map filled by looping over ServerType.values(). A new
        // ServerType gets an entry here automatically but must be added by hand to the code,
        // status, URL and gateway maps.
        for (ServerType type : ServerType.values()) {
            SERVER_INITIALIZATION_STATE.put(type, new AtomicBoolean(false));
        }
    }

    static {
        // Every server type starts at -1, a value none of the later status codes is assumed to be.
        SERVER_TYPE_STATUS.put(ServerType.MAIL_SERVER, new AtomicLong(-1));
        SERVER_TYPE_STATUS.put(ServerType.CLICKATELL_SMS_GATEWAY, new AtomicLong(-1));
        SERVER_TYPE_STATUS.put(ServerType.SINCH_SMS_GATEWAY, new AtomicLong(-1));
        SERVER_TYPE_STATUS.put(ServerType.SMSEAGLE_SMS_GATEWAY, new AtomicLong(-1));
        SERVER_TYPE_STATUS.put(ServerType.TWILIO_SMS_GATEWAY, new AtomicLong(-1));
        SERVER_TYPE_STATUS.put(ServerType.CUSTOM_SMS_GATEWAY, new AtomicLong(-1));
        SERVER_TYPE_STATUS.put(ServerType.HELP_DESK, new AtomicLong(-1));
    }

    static{
        SERVER_TYPE_URLS.put(ServerType.MAIL_SERVER, "/adminAction.do?method=showMailServerConfiguration");
        SERVER_TYPE_URLS.put(ServerType.CLICKATELL_SMS_GATEWAY, "/adminAction.do?method=openSMSGatewayConfiguration&providerName=CLICKATELL");
        SERVER_TYPE_URLS.put(ServerType.SINCH_SMS_GATEWAY, "/adminAction.do?method=openSMSGatewayConfiguration&providerName=SINCH");
        SERVER_TYPE_URLS.put(ServerType.SMSEAGLE_SMS_GATEWAY, "/adminAction.do?method=openSMSGatewayConfiguration&providerName=SMSEAGLE");
        SERVER_TYPE_URLS.put(ServerType.TWILIO_SMS_GATEWAY, "/adminAction.do?method=openSMSGatewayConfiguration&providerName=TWILIO");
        SERVER_TYPE_URLS.put(ServerType.CUSTOM_SMS_GATEWAY, "/adminAction.do?method=openSMSGatewayConfiguration&providerName=custom");
        // The help desk link is picked once, while the class loads, by comparing the configured
        // product name with SERVICENOW. Any other name, including the ServiceDesk Plus variants,
        // gets the Sdesk configuration page.
        SERVER_TYPE_URLS.put(ServerType.HELP_DESK, Constants.getHelpDeskProduct().equals(SERVICENOW) ? "/adminAction.do?method=showServiceNowConfiguration" : "/adminAction.do?method=showSdeskConfiguration");
    }

    static {
        // These roles are set once on a single shared mappings object used for every notification
        // in this class.
        List<String> roles = new ArrayList<String>();
        roles.add(UserCreationUtil.ROLES.ADMIN.name());
        roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
        NOTIFICATION_USER_MAPPINGS.setRoles(roles);
    }

    static {
        // Only the five SMS gateways are present. A lookup for MAIL_SERVER or HELP_DESK in either
        // of these maps returns null.
        NEXT_NOTIFICATION_TIME_MAP.put(ServerType.CLICKATELL_SMS_GATEWAY, new AtomicLong(-1));
        NEXT_NOTIFICATION_TIME_MAP.put(ServerType.SINCH_SMS_GATEWAY, new AtomicLong(-1));
        NEXT_NOTIFICATION_TIME_MAP.put(ServerType.SMSEAGLE_SMS_GATEWAY, new AtomicLong(-1));
        NEXT_NOTIFICATION_TIME_MAP.put(ServerType.TWILIO_SMS_GATEWAY, new AtomicLong(-1));
        NEXT_NOTIFICATION_TIME_MAP.put(ServerType.CUSTOM_SMS_GATEWAY, new AtomicLong(-1));

        IS_GATEWAY_DOWN_MAIL_SENT.put(ServerType.CLICKATELL_SMS_GATEWAY, new AtomicBoolean(false));
        IS_GATEWAY_DOWN_MAIL_SENT.put(ServerType.SINCH_SMS_GATEWAY, new AtomicBoolean(false));
        IS_GATEWAY_DOWN_MAIL_SENT.put(ServerType.SMSEAGLE_SMS_GATEWAY, new AtomicBoolean(false));
        IS_GATEWAY_DOWN_MAIL_SENT.put(ServerType.TWILIO_SMS_GATEWAY, new AtomicBoolean(false));
        IS_GATEWAY_DOWN_MAIL_SENT.put(ServerType.CUSTOM_SMS_GATEWAY, new AtomicBoolean(false));
    }

    /**
     * The constant order matches the three-entry mail server array in SERVER_TYPE_CODES (ordinals
     * 0, 1, 2). For the two-entry arrays CLEAR sits at index 1, so its ordinal 2 would read past
     * the end.
     */
    public enum Status {
        CRITICAL,
        WARNING,
        CLEAR
    }

    /**
     * The order and set of constants drive several maps. A new type needs entries in
     * SERVER_TYPE_CODES, SERVER_TYPE_STATUS and SERVER_TYPE_URLS, and in the two gateway-only maps
     * if it is an SMS gateway. Without them, lookups for it return null.
     */
    public enum ServerType {
        MAIL_SERVER,
        CLICKATELL_SMS_GATEWAY,
        SINCH_SMS_GATEWAY,
        SMSEAGLE_SMS_GATEWAY,
        TWILIO_SMS_GATEWAY,
        CUSTOM_SMS_GATEWAY,
        HELP_DESK
    }

    /**
     * Each getter builds a new list on every call, so a caller can change it without affecting
     * others. Codes are returned as decimal strings; here the result is "7", "8", "9", "32".
     */
    public static ArrayList<String> getJreActionTypes(){
        ArrayList<String> jreActionTypes = new ArrayList<>();
        jreActionTypes.add(String.valueOf(JRE_THREADDUMP_ACTION));
        jreActionTypes.add(String.valueOf(JRE_HEAPDUMP_ACTION));
        jreActionTypes.add(String.valueOf(JRE_PERFORMGC_ACTION));
        jreActionTypes.add(String.valueOf(JRE_THREADPROFILE_ACTION));
        return jreActionTypes;
    }
    
    /**
     * EC2 and Azure codes are returned together: 14, 15, 16, 22, 23, 24.
     */
    public static ArrayList<String> getCloudActionTypes(){
    	ArrayList<String> cloudActionTypes = new ArrayList<>();
        cloudActionTypes.add(String.valueOf(EC2_START_ACTION));
        cloudActionTypes.add(String.valueOf(EC2_STOP_ACTION));
        cloudActionTypes.add(String.valueOf(EC2_RESTART_ACTION));
        cloudActionTypes.add(String.valueOf(AZUREVM_START_ACTION));
        cloudActionTypes.add(String.valueOf(AZUREVM_STOP_ACTION));
        cloudActionTypes.add(String.valueOf(AZUREVM_RESTART_ACTION));
        return cloudActionTypes;
    }
    
    public static ArrayList<String> getESXVMActionTypes(){
        ArrayList<String> ec2InstActionTypes = new ArrayList<>();
        ec2InstActionTypes.add(String.valueOf(ESX_VM_START_ACTION));
        ec2InstActionTypes.add(String.valueOf(ESX_VM_STOP_ACTION));
        ec2InstActionTypes.add(String.valueOf(ESX_VM_RESTART_ACTION));
        return ec2InstActionTypes;
    }
    
    public static ArrayList<String> getHypervVMActionTypes(){
        ArrayList<String> ec2InstActionTypes = new ArrayList<>();
        ec2InstActionTypes.add(String.valueOf(HYPERV_VM_START_ACTION));
        ec2InstActionTypes.add(String.valueOf(HYPERV_VM_STOP_ACTION));
        ec2InstActionTypes.add(String.valueOf(HYPERV_VM_RESTART_ACTION));
    	return ec2InstActionTypes;
    }
    
    public static ArrayList<String> getXENVMActionTypes(){
    	ArrayList<String> ec2InstActionTypes = new ArrayList<>();
    	ec2InstActionTypes.add(String.valueOf(XEN_VM_START_ACTION));
    	ec2InstActionTypes.add(String.valueOf(XEN_VM_STOP_ACTION));
    	ec2InstActionTypes.add(String.valueOf(XEN_VM_RESTART_ACTION));
    	return ec2InstActionTypes;
    }
    
    /**
     * The start, stop and restart lists are the only getters that include the OVM, KVM and Nutanix
     * codes. None of those platforms has a list of its own.
     */
    public static ArrayList<String> getVMStartActionTypes(){
    	ArrayList<String> vmStartActionTypes = new ArrayList<>();
        vmStartActionTypes.add(String.valueOf(ESX_VM_START_ACTION));
        vmStartActionTypes.add(String.valueOf(HYPERV_VM_START_ACTION));
        vmStartActionTypes.add(String.valueOf(XEN_VM_START_ACTION));
        vmStartActionTypes.add(String.valueOf(OVMVMSTART_ACTION));
        vmStartActionTypes.add(String.valueOf(KVMVMSTART_ACTION));
        vmStartActionTypes.add(String.valueOf(NUTANIXVMSTART_ACTION));
        return vmStartActionTypes;
    }
    
    public static ArrayList<String> getVMStopActionTypes(){
    	ArrayList<String> vmStopActionTypes = new ArrayList<>();
        vmStopActionTypes.add(String.valueOf(ESX_VM_STOP_ACTION));
        vmStopActionTypes.add(String.valueOf(HYPERV_VM_STOP_ACTION));
        vmStopActionTypes.add(String.valueOf(XEN_VM_STOP_ACTION));
        vmStopActionTypes.add(String.valueOf(OVMVMSTOP_ACTION));
        vmStopActionTypes.add(String.valueOf(KVMVMSTOP_ACTION));
        vmStopActionTypes.add(String.valueOf(NUTANIXVMSTOP_ACTION));
        return vmStopActionTypes;
    }
    
    /**
     * Nutanix is absent here because it has no restart code.
     */
    public static ArrayList<String> getVMRestartActionTypes(){
    	ArrayList<String> vmRestartActionTypes = new ArrayList<>();
        vmRestartActionTypes.add(String.valueOf(ESX_VM_RESTART_ACTION));
        vmRestartActionTypes.add(String.valueOf(HYPERV_VM_RESTART_ACTION));
        vmRestartActionTypes.add(String.valueOf(XEN_VM_RESTART_ACTION));
        vmRestartActionTypes.add(String.valueOf(OVMVMRESTART_ACTION));
        vmRestartActionTypes.add(String.valueOf(KVMVMRESTART_ACTION));
        return vmRestartActionTypes;
    }
    
    public static ArrayList<String> getWinServiceActionTypes(){
    	ArrayList<String> winServiceActionTypes = new ArrayList<>();
        winServiceActionTypes.add(String.valueOf(WIN_START_SERVICE_ACTION));
        winServiceActionTypes.add(String.valueOf(WIN_STOP_SERVICE_ACTION));
        winServiceActionTypes.add(String.valueOf(WIN_RESTART_SERVICE_ACTION));
        return winServiceActionTypes;        
    }
    
    public static ArrayList<String> getSQLJobActionTypes(){
    	ArrayList<String> sqlJobActionTypes = new ArrayList<>();
        sqlJobActionTypes.add(String.valueOf(SQLJOB_START_ACTION));
        sqlJobActionTypes.add(String.valueOf(SQLJOB_STOP_ACTION));
        sqlJobActionTypes.add(String.valueOf(SQLJOB_RESTART_ACTION));
        return sqlJobActionTypes;        
    }
    
    /**
     * Only the create codes 6 and 17 are listed. SDP_TICKET_CLOSE_ACTION (18) is not part of this
     * list.
     */
    public static ArrayList<String> getSDPTktActionTypes(){
    	ArrayList<String> sdpTktActionTypes = new ArrayList<>();
        sdpTktActionTypes.add(String.valueOf(SDP_TICKET_ACTION));
        sdpTktActionTypes.add(String.valueOf(SDP_RESTAPI_TICKET_ACTION));
        return sdpTktActionTypes;        
    }


/*
 * Builds the replaceable tags and custom fields, maps action type codes to
 * their type lists, and loads the details of each action kind from the database.
 */
	/**
	 * Builds the replaceable tags and the custom field tags usable in templates.
	 * @return map holding "replaceableTags" and "customFields"
	 */
	public static HashMap<String, HashMap<String, String>> getReplaceableTags() {
		HashMap<String, HashMap<String, String>> replaceableTagsMap = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> replaceableTags = new HashMap<String, String>();
		HashMap<String, String> customFields = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : REPLACEABLE_TAGS.entrySet()) {
			replaceableTags.put(entry.getKey(), FormatUtil.getString(entry.getValue()));
		}
		replaceableTagsMap.put("replaceableTags", replaceableTags);

		ArrayList<String> customFieldTypes = new ArrayList<String>();
		customFieldTypes.addAll(Arrays.asList("LABEL", "LIST", "LARGE_TEXT", "TEXT"));
		// Only these four field types are requested. The result maps each type to a list of field
		// maps, and a type with a null or empty list adds nothing.
		Map customFieldsData = MyFieldService.getCustomFields(customFieldTypes, "admin", false);
		AMLog.debug("Custom Fields: " + customFieldsData.toString());
		
		for (Object fieldType : customFieldsData.keySet()) {
			ArrayList<HashMap> fieldsDetails = (ArrayList)customFieldsData.get(fieldType);
			if (fieldsDetails == null || fieldsDetails.size() == 0) {
				continue;
			}
			for (HashMap fieldDetails : fieldsDetails) {
				String fieldName = FormatUtil.getString((String) fieldDetails.get("displayname"));
				customFields.put("$"+fieldName, fieldName);
			}
		}
		replaceableTagsMap.put("customFields", customFields);
		AMLog.debug("Replaceable Tags: " + replaceableTagsMap.toString());
		return replaceableTagsMap;
	}
	
	public static String getListAsString(ArrayList<String> list) {
		if (list.size() == 1) {
			return list.get(0);
		}
		return list.toString().substring(1,list.toString().length()-1);
	}
	
	/**
	 * Builds a where clause matching the given column against the type values of the action type.
	 * 
	 * @param actionType
	 * @param condColumn
	 * @return
	 */
	public static String getActionTypeCond(int actionType, String condColumn) {
		String toReturn = " WHERE "+ condColumn;
		ArrayList<String> actionTypesList = getActionTypeValuesList(actionType);
		
		if(actionTypesList.size() > 1){
			return (toReturn + " in " + "(" + getListAsString(actionTypesList) + ")");
		}else{
			return (toReturn + "=" + getListAsString(actionTypesList));
		}	
	}
	
	public static ArrayList<String> getActionTypeValuesList(int actionType){
		ArrayList<String> actionTypesList = new ArrayList<String>();
		
		switch (actionType) {
		case 1500:
			actionTypesList.addAll(getJreActionTypes());
			break;
		case 1520:
			actionTypesList.addAll(getCloudActionTypes());
			break;
		case 1530:
			actionTypesList.addAll(getVMStartActionTypes());
			actionTypesList.addAll(getVMStopActionTypes());
			actionTypesList.addAll(getVMRestartActionTypes());
			break;
		case 1531:
			actionTypesList.addAll(getVMStartActionTypes());
			break;
		case 1532:
			actionTypesList.addAll(getVMStopActionTypes());
			break;
		case 1533:
			actionTypesList.addAll(getVMRestartActionTypes());
			break;
		case 1540:
			actionTypesList.addAll(getESXVMActionTypes());
			break;
		case 1550:
			actionTypesList.addAll(getHypervVMActionTypes());
			break;
		case 1560:
			actionTypesList.addAll(getXENVMActionTypes());
			break;
		case 1570:
			actionTypesList.addAll(getWinServiceActionTypes());
			break;
		case 1580:
			actionTypesList.addAll(getSQLJobActionTypes());
			break;
		case 1590:
			actionTypesList.addAll(getSDPTktActionTypes());
			break;
		default:
			actionTypesList.add(String.valueOf(actionType));
			break;
		}
		
		return actionTypesList;
	}	
	
	/**
	 * Method designed to get actions data for an userName from the request.
	 * @return Hashtable actionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getActions(HttpServletRequest request) {
		String userName = request.getRemoteUser();
		boolean isPrivilegedUser = Constants.isPrivilegedUser(request);
		String userId = DBUtil.getUserID(userName);
		Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
		return getActions(userName, resIds, isPrivilegedUser);
	}

	/**
	 * Method designed to get actions for an userName.
	 * @return Hashtable actionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getActions(String userName, boolean isPrivilegedUser) {
		String userId = DBUtil.getUserID(userName);
		Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
		return getActions(userName, resIds, isPrivilegedUser);
	}

	/**
	 * Method designed to get actions for an userName.
	 * @return Hashtable actionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<Integer, Hashtable<String, Object>> actionsList = new Hashtable<Integer, Hashtable<String, Object>>();
		actionsList.put(1, getEmailActions(userName, resIds, isPrivilegedUser));
		actionsList.put(2, getSMSActions(userName, resIds, isPrivilegedUser));
		actionsList.put(10, getExecuteQueryActions(userName, resIds, isPrivilegedUser));
		actionsList.put(3, getExecutePrgmActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1520,getEc2InstActions(userName, resIds, isPrivilegedUser));
		actionsList.putAll(getJreActions(userName, resIds, isPrivilegedUser));
		actionsList.putAll(getVMActions(userName, resIds, isPrivilegedUser));
		actionsList.putAll(getContainerActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1590, getSdpTicketActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1570, getWinServicesActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1580, getSqlJobActions(userName, resIds, isPrivilegedUser));
		actionsList.put(1510, getSNMPTrapActions(userName, resIds, isPrivilegedUser));
		actionsList.put(501, getRestAPIActions(userName, resIds, isPrivilegedUser));
		actionsList.put(21, getSlackActions(userName, resIds, isPrivilegedUser));
		actionsList.put(36, getMSTeamsActions(userName, resIds, isPrivilegedUser));
		actionsList.put(31, getSplunkActions(userName, resIds, isPrivilegedUser));
		actionsList.put(30, getSIEMActions(userName, resIds, isPrivilegedUser));
		actionsList.put(29, getCustomIntegration(userName, resIds, isPrivilegedUser));
		actionsList.put(37, getAnsibleActions(userName, resIds, isPrivilegedUser));
		return actionsList;
	}

	/**
	 * Method designed to get email action details for an userName from the request.
	 * @return Hashtable emailaction
	 */
	public static Hashtable<String, Object> getEmailActions(HttpServletRequest request) {
		String userName = request.getRemoteUser();
		boolean isPrivilegedUser = Constants.isPrivilegedUser(request);
		String userId = DBUtil.getUserID(userName);
		Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
		return getEmailActions(userName, resIds, isPrivilegedUser);
	}

	/**
	 * Method designed to get email action details for an userName.
	 * @return Hashtable emailaction
	 */
	public static Hashtable<String, Object> getEmailActions(String userName, boolean isPrivilegedUser) {
		String userId = DBUtil.getUserID(userName);
		Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
		return getEmailActions(userName, resIds, isPrivilegedUser);
	}

	/**
	 * Method designed to get email action details for an userName.
	 * @return Hashtable emailactions
	 */
	public static Hashtable<String, Object> getEmailActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(1, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 1);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.email"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}

	/**
	 * Method designed to get java runtime actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getJreActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<Integer, Hashtable<String, Object>> actionDetails = new Hashtable<Integer, Hashtable<String, Object>>();
		try {
			actionDetails.put(7, getJreThreadDumpActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(8, getJreHeapDumpActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(9, getJrePerformGCActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(32, getJreThreadProfileActions(userName, resIds, isPrivilegedUser));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}

	/**
	 * Method designed to get thread dump actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<String, Object> getJreThreadDumpActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(7, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 7);
			actionDetails.put("DisplayName", FormatUtil.getString("am.javaruntime.javaaction.threaddump"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get heap dump actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<String, Object> getJreHeapDumpActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(8, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 8);
			actionDetails.put("DisplayName", FormatUtil.getString("am.javaruntime.javaaction.heapdump"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get perform gc actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<String, Object> getJrePerformGCActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(9, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 9);
			actionDetails.put("DisplayName", FormatUtil.getString("am.javaruntime.javaaction.performgc"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get thread profile actions data for an userName.
	 * @return Hashtable jreactionslist
	 */
	public static Hashtable<String, Object> getJreThreadProfileActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(32, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 32);
			actionDetails.put("DisplayName", FormatUtil.getString("am.threadprofile.action.text"));
		}
		catch (Exception exp) {
			// Unlike its siblings, this loader logs only the message, without the stack trace.
			AMLog.info("[getJreThreadProfileActions] error fetching thread profile actions: "+exp.getMessage());
		}
		return actionDetails;
	}
	

	/**
	 * Method designed to get ec2 instance action details for an userName.
	 * @return Hashtable ec2 instance action
	 */
	public static Hashtable<String, Object> getEc2InstActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(1520, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 1520);
			actionDetails.put("DisplayName", FormatUtil.getString("am.amazon.ec2Instanceaction.action.text"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get sql job action details for an userName.
	 * @return Hashtable sql job action
	 */
	public static Hashtable<String, Object> getSqlJobActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1580, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1580);
				actionDetails.put("DisplayName", FormatUtil.getString("am.sqljob.action.createnew"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get windows services action details for an userName.
	 * @return Hashtable Windows service action
	 */
	public static Hashtable<String, Object> getWinServicesActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1570, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1570);
				actionDetails.put("DisplayName", FormatUtil.getString("am.windowsservices.action.createnew"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get vm start action details for an userName.
	 * @return Hashtable vm start action
	 */
	public static Hashtable<String, Object> getVMStartActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1531, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1531);
				actionDetails.put("DisplayName", FormatUtil.getString("am.vm.action.startvm"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get vm stop action details for an userName.
	 * @return Hashtable vm stop action
	 */
	public static Hashtable<String, Object> getVMStopActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1532, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1532);
				actionDetails.put("DisplayName", FormatUtil.getString("am.vm.action.stopvm"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get vm restart action details for an userName.
	 * @return Hashtable vm restart action
	 */
	public static Hashtable<String, Object> getVMRestartActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
				actionQuery = getActionQuery(1533, resIds, isPrivilegedUser);
				actionDetails = getActionDetails(actionQuery);
				actionDetails.put("ActionType", 1533);
				actionDetails.put("DisplayName", FormatUtil.getString("am.vm.action.restartvm"));
			
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get vm start, stop and restart actions data for an userName.
	 * @return Hashtable vmactionslist
	 */
	public static Hashtable<Integer, Hashtable<String, Object>> getVMActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<Integer, Hashtable<String, Object>> actionDetails = new Hashtable<Integer, Hashtable<String, Object>>();
		try {
			actionDetails.put(1531, getVMStartActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(1532, getVMStopActions(userName, resIds, isPrivilegedUser));
			actionDetails.put(1533, getVMRestartActions(userName, resIds, isPrivilegedUser));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get sdp ticket action details for an userName.
	 * @return Hashtable sdp ticket action
	 */
	public static Hashtable<String, Object> getSdpTicketActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(1590, resIds, isPrivilegedUser);
			// This query is run with bind parameters. It must hold exactly as many placeholders as
			// CIT_HELPDESK_PRODUCTS has entries, which are bound in list order.
			actionDetails = getActionDetails(actionQuery, CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS);
			actionDetails.put("ActionType", 1590);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.ticket"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get sms action details for an userName.
	 * @return Hashtable smsaction
	 */
	public static Hashtable<String, Object> getSMSActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(2, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 2);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.sms"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}

	/**
	 * Method designed to get query action details for an userName.
	 * @return Hashtable queryaction
	 */
	public static Hashtable<String, Object> getExecuteQueryActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(10, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 10);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.query"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}

	/**
	 * Method designed to get program action details for an userName.
	 * @return Hashtable programaction
	 */
	public static Hashtable<String, Object> getExecutePrgmActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(3, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 3);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.program"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get TRAP action details for an userName.
	 * @return Hashtable trapaction
	 */
	public static Hashtable<String, Object> getSNMPTrapActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(1510, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 1510);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.trap"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	/**
	 * Method designed to get MBean operation action details for an userName.
	 * @return Hashtable mbeanaction
	 */
	public static Hashtable<String, Object> getMBeanOperationActions(String userName, Vector<String> resIds, boolean isPrivilegedUser) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		String actionQuery = null;
		try {
			actionQuery = getActionQuery(4, resIds, isPrivilegedUser);
			actionDetails = getActionDetails(actionQuery);
			actionDetails.put("ActionType", 4);
			actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.mbean"));
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return actionDetails;
	}
	
	
	/**
	 * Method designed to get action details for the action query.
	 * @return Hashtable actiondetails
	 */
	public static Hashtable<String, Object> getActionDetails(String actionQuery) {
		return getActionDetails(actionQuery, null);
	}

	/**
	 * Method designed to get action details for the action query.
	 * @return Hashtable actiondetails
	 */
	public static Hashtable<String, Object> getActionDetails(String actionQuery, List<String> bindValues) {
		Hashtable<String, Object> actionDetails = new Hashtable<>();
		if (actionQuery != null) {
			ResultSet rs = null;
			ResultSetMetaData rsMetaData = null;
			PreparedStatement ps = null;
			try {
				// A null or empty bind list runs the query as a plain statement. Otherwise a
				// prepared statement is used, and the resources to close depend on which path was
				// taken.
				if (bindValues == null || bindValues.isEmpty()) {
					rs = AMConnectionPool.executeQueryStmt(actionQuery);
				} else {
					ps = AMConnectionPool.getPreparedStatement(actionQuery);
					for (int i = 0; i < bindValues.size(); i++) {
						// JDBC parameter indexes start at 1, so list element i goes to placeholder
						// i + 1.
						ps.setString(i + 1, bindValues.get(i));
					}
					rs = AMConnectionPool.executeQuery(ps);
				}
				rsMetaData = rs.getMetaData();
				ArrayList<String> actionProps = new ArrayList<String>(rsMetaData.getColumnCount());
				ArrayList<ArrayList<String>> actionsList = new ArrayList<ArrayList<String>>();
				int rowPos = 0;
				while (rs.next()) {
					ArrayList<String> actionProfile = new ArrayList<String>(rsMetaData.getColumnCount());
					for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
						String colName = rsMetaData.getColumnName(i);
						// Column names are collected only while reading the first row. A query
						// that returns no rows therefore yields an empty ActionProps as well as an
						// empty ActionProfiles.
						if (rowPos == 0) {
							actionProps.add(colName);
						}
						// Values are read by column name as strings, so SQL NULL arrives as null
						// in the profile list.
						actionProfile.add(rs.getString(colName));
					}
					actionsList.add(actionProfile);
					rowPos++;
				}
				actionDetails.put("ActionProps", actionProps);
				actionDetails.put("ActionProfiles", actionsList);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Only the prepared statement path sets ps, so ps tells which close call matches
				// how the result set was opened.
				if (ps != null) {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				} else {
					AMConnectionPool.closeStatement(rs);
				}
			}
		}
		return actionDetails;
	}

	/**
	 * Returns the action query for the action type with an empty resource list and no privileged access.
	 * @return String query
	 */
	public static String getActionQuery(int actionType) {
		return getActionQuery(actionType, new Vector<String>(), false);
	}


/*
 * Every query returned here is plain SQL text. Callers read the rows by column position or alias,
 * so the column list of each case is part of its contract.
 */

	// Builds the SQL query text for the given action type; privileged users only see actions mapped to their resources.
	public static String getActionQuery(int actionType, Vector<String> resIds, boolean isPrivilegedUser) {

		// The default branch always assigns, so a String is always returned, never null.
		String query = null;
		switch (actionType) {
			case 1 :
				query=
					"select AM_EMAILACTION.ID, NAME, FROMADDRESS, TOADDRESS, SUBJECT from AM_EMAILACTION,AM_ACTIONPROFILE where AM_EMAILACTION.ID = AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.TYPE="
										+ actionType
										+ " order by AM_ACTIONPROFILE.NAME";

								// The subquery returns each ACTIONID once, so an email action
								// mapped to several resources still gives one row.
								if (isPrivilegedUser) {
									query = "select email.ID,NAME,FROMADDRESS, TOADDRESS, SUBJECT from AM_EMAILACTION email,AM_ACTIONPROFILE prof where prof.ID=email.ID and email.ID in (select distinct ACTIONID from AM_ATTRIBUTEACTIONMAPPER aam,AM_ACTIONPROFILE prof where "+DBUtil.getCondition("aam.ID", resIds)+" and prof.ID=aam.ACTIONID and prof.TYPE="+actionType+")";
								}				

				break;

			// Three SMS tables are merged. The modem and gateway branches put '-' in the
			// FROMADDRESS slot and MOBILENO in the TOADDRESS slot, because every UNION branch must
			// give the same five columns.
			case 2 :
				query=
					"select AM_SMSACTION.ID,NAME,FROMADDRESS, TOADDRESS,MESSAGE from AM_SMSACTION,AM_ACTIONPROFILE where AM_SMSACTION.ID =AM_ACTIONPROFILE.ID "
										+
										"union select AM_SMSMODEMACTION.ID,NAME,'-',MOBILENO,MESSAGE from AM_SMSMODEMACTION,AM_ACTIONPROFILE where AM_SMSMODEMACTION.ID=AM_ACTIONPROFILE.ID "
										+
										"union select AM_SMSGATEWAYACTION.ID,NAME,'-',MOBILENO,MESSAGE from AM_SMSGATEWAYACTION,AM_ACTIONPROFILE where AM_SMSGATEWAYACTION.ID=AM_ACTIONPROFILE.ID";
								// The resource condition is repeated in each UNION branch. The
								// GROUP BY on the first branch collapses the extra rows that the
								// mapper join adds when one action is mapped to several resources.
								if(isPrivilegedUser){
									query= "select AM_SMSACTION.ID,NAME,FROMADDRESS, TOADDRESS,MESSAGE from AM_SMSACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam where AM_SMSACTION.ID =AM_ACTIONPROFILE.ID and AM_SMSACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+" group by name,AM_SMSACTION.ID,FROMADDRESS, TOADDRESS, MESSAGE  " +
								      "union select AM_SMSMODEMACTION.ID,NAME,'-', MOBILENO,MESSAGE from AM_SMSMODEMACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam where AM_SMSMODEMACTION.ID =AM_ACTIONPROFILE.ID and AM_SMSMODEMACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+" " +
								      		"union select AM_SMSGATEWAYACTION.ID,NAME,'-', MOBILENO,MESSAGE from AM_SMSGATEWAYACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam where AM_SMSGATEWAYACTION.ID =AM_ACTIONPROFILE.ID and AM_SMSGATEWAYACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds);
								}
				break;

			case 3 :
				// Commands named 'Restart The Service' are never listed here. The privileged query
				// keeps the same filter.
				query=
					"select AM_SERVERCMDACTION.ID,NAME,COMMAND,DIRTOEXECUTE,ABORTAFTER from AM_SERVERCMDACTION,AM_ACTIONPROFILE where AM_SERVERCMDACTION.ID =AM_ACTIONPROFILE.ID and AM_SERVERCMDACTION.COMMAND!='Restart The Service' order by AM_ACTIONPROFILE.NAME";
				if (isPrivilegedUser) {
					query = "select AM_SERVERCMDACTION.ID,NAME,COMMAND,DIRTOEXECUTE,ABORTAFTER from AM_SERVERCMDACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam where AM_SERVERCMDACTION.ID =AM_ACTIONPROFILE.ID and AM_SERVERCMDACTION.COMMAND!='Restart The Service' and AM_SERVERCMDACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+" group by AM_SERVERCMDACTION.ID,NAME,COMMAND,DIRTOEXECUTE,ABORTAFTER order by AM_ACTIONPROFILE.NAME";
				}
				break;
			case 4:
				// The first branch finds the target through InetService by resource name and
				// leaves out JBOSS-server resources. The UNION branch finds it through
				// AM_ScriptArgs instead. The UNION also drops rows that both branches return.
				query= "select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT "+
													"from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,InetService,AM_MBEANOPERATIONACTION "+
															"left join AM_ACTIONPROFILE ACTION "+
																"on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 "+
          					"where AM_ACTIONPROFILE.TYPE="+ actionType +" and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID "+
          						"and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
          							"and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID "+
          								"and AM_ManagedObject.RESOURCENAME=InetService.NAME and AM_ManagedObject.TYPE not in ('JBOSS-server')";			
				query =query+" union "+
					"select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,AM_ManagedObject.RESOURCENAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME,AM_MBEANOPERATIONACTION.ARGSCOUNT "+
						"from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_ScriptArgs,AM_MBEANOPERATIONACTION "+
								"left join AM_ACTIONPROFILE ACTION "+
									"on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 "+
								  "where AM_ACTIONPROFILE.TYPE="+actionType+" and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID "+
								  	"and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
								  	  "and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID "+
								  	    "and AM_ManagedObject.RESOURCEID=AM_ScriptArgs.RESOURCEID ";
                // Unlike the other cases, the privileged filter here is on
                // AM_ManagedObject.RESOURCEID, the monitored resource of the group, not on
                // AM_ATTRIBUTEACTIONMAPPER.
                if (isPrivilegedUser) {
                    query = "select DISTINCT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,InetService.TARGETNAME," +
                        "AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME," +
                        "AM_MBEANOPERATIONACTION.ARGSCOUNT " +
                        "from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,InetService,AM_MBEANOPERATIONACTION " +
                        "left join AM_ACTIONPROFILE ACTION " +
                        "on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 " +
                        "where AM_ACTIONPROFILE.TYPE=" + actionType + " and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID " +
                        "and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID " +
                        "and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID " +
                        "and AM_ManagedObject.RESOURCENAME=InetService.NAME and " +DBUtil.getCondition("AM_ManagedObject.RESOURCEID", resIds) +
                        " and AM_ManagedObject.TYPE not in ('JBOSS-server')";
					query =query+" union "+
						"select AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,AM_ManagedObject.RESOURCENAME,"+
						"AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,ACTION.NAME as ENAME," +
						"AM_MBEANOPERATIONACTION.ARGSCOUNT "+
							"from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_ScriptArgs,AM_MBEANOPERATIONACTION "+
									"left join AM_ACTIONPROFILE ACTION "+
										"on  AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID and ACTION.TYPE=1 "+
									  "where AM_ACTIONPROFILE.TYPE="+actionType+" and AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID "+
									  	"and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID "+
									  	  "and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID "+
									  	    "and AM_ManagedObject.RESOURCEID=AM_ScriptArgs.RESOURCEID " +
												"and "+DBUtil.getCondition("AM_ManagedObject.RESOURCEID", resIds);
				}
								
				break;
			// 1510 combines the v1, v2c and v3 trap actions into one query
			case 11: case 12: case 13: case 1510:
				// For 1510 the v1 query comes first and the v2c and v3 parts are appended with
				// UNION. For 11, 12 or 13 only that version's query is kept. The CASE column gives
				// 'v1', 'v2c' or 'v3' as the third column of every branch.
				if (actionType == 1510 ||  actionType == 11) {
					query="select AM_ACTIONPROFILE.ID,NAME,case TYPE when '11' then 'v1' END,DESTINATIONHOST,DESTINATIONPORT from AM_V1_TRAPACTION,AM_ACTIONPROFILE where AM_ACTIONPROFILE.ID=AM_V1_TRAPACTION.ID";
					  
					if(isPrivilegedUser){
						query= "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '11' then 'v1' END,DESTINATIONHOST,DESTINATIONPORT from AM_V1_TRAPACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam "+
						      "where AM_ACTIONPROFILE.ID=AM_V1_TRAPACTION.ID and AM_V1_TRAPACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+
						      " group by name ,AM_ACTIONPROFILE.ID,type,DESTINATIONHOST ,DESTINATIONPORT";
					}
					
				}
				
				String snmpQuery = null;
				// For a lone 12, query is still null here. The ternary then takes snmpQuery alone,
				// so the null is never concatenated.
				if (actionType == 1510 || actionType == 12) {
					snmpQuery = "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '12' then 'v2c' END,DESTINATIONHOST,DESTINATIONPORT from AM_V2_TRAPACTION,AM_ACTIONPROFILE where AM_ACTIONPROFILE.ID=AM_V2_TRAPACTION.ID";
					if(isPrivilegedUser){
						snmpQuery =  "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '12' then 'v2c' END,DESTINATIONHOST,DESTINATIONPORT from AM_V2_TRAPACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam "+
					      "where AM_ACTIONPROFILE.ID=AM_V2_TRAPACTION.ID and AM_V2_TRAPACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+
					      " group by name ,AM_ACTIONPROFILE.ID,type,DESTINATIONHOST ,DESTINATIONPORT";
					}
					// The v1 block above must run before this line, because for 1510 the UNION
					// extends the text it built.
					query = (actionType == 1510) ? query + " union " + snmpQuery : snmpQuery;
				}
				// snmpQuery is reused for v3. This is only correct because the v2c text was
				// already merged into query on the line before.
				if (actionType == 1510 || actionType == 13) {
					snmpQuery = "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '13' then 'v3' END,DESTINATIONHOST,DESTINATIONPORT from AM_V3_TRAPACTION,AM_ACTIONPROFILE where AM_ACTIONPROFILE.ID=AM_V3_TRAPACTION.ID";
			
					if(isPrivilegedUser){
						snmpQuery = "select AM_ACTIONPROFILE.ID,NAME,case TYPE when '13' then 'v3' END,DESTINATIONHOST,DESTINATIONPORT from AM_V3_TRAPACTION,AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER aam "+
						      "where AM_ACTIONPROFILE.ID=AM_V3_TRAPACTION.ID and AM_V3_TRAPACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds)+ 
						      " group by name ,AM_ACTIONPROFILE.ID,type,DESTINATIONHOST ,DESTINATIONPORT";
					}
					query = (actionType == 1510) ? query + " union " + snmpQuery : snmpQuery;
				}	
				
				break;
				case 21:
					query = "SELECT SA.ID, SA.USER_CHANNEL_NAME, SA.CHANNEL_ID FROM AM_SLACK_ACTION SA " +  "JOIN AM_ACTIONPROFILE AP ON SA.ID = AP.ID " + "WHERE AP.TYPE = 21" + " ORDER BY AP.NAME";
		
					if(isPrivilegedUser){
						query = "SELECT SA.ID, SA.USER_CHANNEL_NAME, SA.CHANNEL_ID FROM AM_SLACK_ACTION SA " +  "JOIN AM_ACTIONPROFILE AP ON SA.ID = AP.ID " + "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = AP.ID "+"WHERE AP.TYPE = 21" + " AND "+DBUtil.getCondition("AAM.ID", resIds)+" ORDER BY AP.NAME";
					}
				break;
				
				case 30:
					query="SELECT A.ID AS ID, A.NAME AS ACTION_NAME, A.ENABLE AS ACTION_ENABLE, "
					+ "SP.FORMAT AS SIEM_FORMAT, TS.OPMINSTANCEID AS PROTOCOL, TS.SERVERURL AS DESTINATION_HOST, "
					+ "TS.OPMHOSTURL AS DESTINATION_PORT "
					+ "FROM AM_ACTIONPROFILE A "
					+ "JOIN NPSIEMMAPPING M ON M.PROFILEID = A.ID "
					+ "JOIN SIEMPROFILE SP ON SP.ID = M.SIEMPROFILEID "
					+ "JOIN TPISETTINGS TS ON TS.PRODUCTNAME = SP.TPINAME "
					+ "WHERE A.TYPE = 30"
					+ " ORDER BY A.NAME";
					if(isPrivilegedUser){
						query = "SELECT A.ID AS ACTION_ID, A.NAME AS ACTION_NAME, A.ENABLE AS ACTION_ENABLE, "
						+ "SP.FORMAT AS SIEM_FORMAT, TS.OPMINSTANCEID AS PROTOCOL, TS.SERVERURL AS DESTINATION_HOST, "
						+ "TS.OPMHOSTURL AS DESTINATION_PORT "
						+ "FROM AM_ACTIONPROFILE A "
						+ "JOIN NPSIEMMAPPING M ON M.PROFILEID = A.ID "
						+ "JOIN SIEMPROFILE SP ON SP.ID = M.SIEMPROFILEID "
						+ "JOIN TPISETTINGS TS ON TS.PRODUCTNAME = SP.TPINAME "
						+ "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = A.ID "
						+ "WHERE A.TYPE = 30" + " AND " +DBUtil.getCondition("AAM.ID", resIds)
						+ " ORDER BY A.NAME";
					}
				break;
				case 31:
					query="SELECT A.ID AS ID, A.NAME AS ACTION_NAME, A.ENABLE AS ACTION_ENABLE, "
					+ "SP.FORMAT AS SIEM_FORMAT, TS.OPMINSTANCEID AS PROTOCOL, TS.SERVERURL AS DESTINATION_HOST, "
					+ "TS.OPMHOSTURL AS DESTINATION_PORT "
					+ "FROM AM_ACTIONPROFILE A "
					+ "INNER JOIN NPSIEMMAPPING M ON M.PROFILEID = A.ID "
					+ "INNER JOIN SIEMPROFILE SP ON SP.ID = M.SIEMPROFILEID "
					+ "INNER JOIN TPISETTINGS TS ON TS.PRODUCTNAME = SP.TPINAME "
					+ "WHERE A.TYPE = 31"
					+ " ORDER BY A.NAME";
					if(isPrivilegedUser){
						query = "SELECT A.ID AS ACTION_ID, A.NAME AS ACTION_NAME, A.ENABLE AS ACTION_ENABLE, "
						+ "SP.FORMAT AS SIEM_FORMAT, TS.OPMINSTANCEID AS PROTOCOL, TS.SERVERURL AS DESTINATION_HOST, "
						+ "TS.OPMHOSTURL AS DESTINATION_PORT "
						+ "FROM AM_ACTIONPROFILE A "
						+ "INNER JOIN NPSIEMMAPPING M ON M.PROFILEID = A.ID "
						+ "INNER JOIN SIEMPROFILE SP ON SP.ID = M.SIEMPROFILEID "
						+ "INNER JOIN TPISETTINGS TS ON TS.PRODUCTNAME = SP.TPINAME "
						+ "INNER JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = A.ID "
						+ "WHERE A.TYPE = 31" + " AND "+DBUtil.getCondition("AAM.ID", resIds)
						+ " ORDER BY A.NAME";
					}
				break;
				case 501:
					query="SELECT AM_RESTAPI_ACTION.ID, AM_ACTIONPROFILE.NAME, URL, TIMEOUT," +
							" SUCCESS_ACTION.NAME AS SUCCESS_EMAILACTION_NAME, ERROR_ACTION.NAME AS" +
							" ERROR_EMAILACTION_NAME FROM AM_RESTAPI_ACTION LEFT JOIN AM_ACTIONPROFILE AS SUCCESS_ACTION ON AM_RESTAPI_ACTION.SUCCESS_EMAIL_ACTION_ID=SUCCESS_ACTION.ID" +
							" LEFT JOIN AM_ACTIONPROFILE AS ERROR_ACTION ON AM_RESTAPI_ACTION.ERROR_EMAIL_ACTION_ID=ERROR_ACTION.ID LEFT JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID=AM_RESTAPI_ACTION.ID" ;
					
					 if (isPrivilegedUser) {
					 // The base query has no WHERE clause, so the privileged filter opens one
					 // here. Any condition added to the base query later would have to make this
					 // an AND.
					 query += " WHERE (AM_RESTAPI_ACTION.ID in (SELECT DISTINCT ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER AAM,AM_ACTIONPROFILE PROF WHERE "
							+ DBUtil.getCondition("AAM.ID", resIds)+ " and PROF.ID=AAM.ACTIONID))";	
					}
					break;
					case 1570:
						query="select  AM_JREACTIONS.ID,THREADDUMP.NAME, AM_JREACTIONS.TYPE,ACTION.NAME as ENAME, AM_EMAILACTION.FROMADDRESS, AM_EMAILACTION.TOADDRESS,THREADDUMP.TYPE as ATYPE  from  AM_JREACTIONS left join AM_ACTIONPROFILE as THREADDUMP on AM_JREACTIONS.ID=THREADDUMP.ID  left join AM_ACTIONPROFILE as ACTION on AM_JREACTIONS.EMAIL_ACTION_ID=ACTION.ID left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_JREACTIONS.EMAIL_ACTION_ID";
						if(isPrivilegedUser){
							// The resource condition is attached to the last inner join's ON
							// clause. With inner joins this filters rows the same way a WHERE
							// clause would.
							query = "select distinct AM_JREACTIONS.ID,prof.NAME,AM_JREACTIONS.TYPE,ACTION.NAME as ENAME,ACTION.ID as EMAILID," +
									"prof.TYPE as ATYPE from  AM_JREACTIONS "+
										" join AM_ATTRIBUTEACTIONMAPPER aam on AM_JREACTIONS.ID=aam.actionid  "+									
										 "join AM_ACTIONPROFILE as prof on aam.actionid=prof.ID "+
										"join AM_ACTIONPROFILE as ACTION on AM_JREACTIONS.EMAIL_ACTION_ID=ACTION.ID "+
										 "join AM_EMAILACTION on AM_EMAILACTION.ID=AM_JREACTIONS.EMAIL_ACTION_ID "+
										"and "+ DBUtil.getCondition("aam.ID", resIds);
						}
						break;
				case 10:
						query="select AM_QUERYACTIONS.ID,QUERYPROFILE.NAME,AM_QUERYACTIONS.QUERY,ACTION.NAME, AM_EMAILACTION.FROMADDRESS, AM_EMAILACTION.TOADDRESS,QUERYPROFILE.TYPE as TYPE " +
							"from AM_QUERYACTIONS left join AM_ACTIONPROFILE  as QUERYPROFILE  on AM_QUERYACTIONS.ID =QUERYPROFILE.ID " +
							"left join AM_ACTIONPROFILE as ACTION on  AM_QUERYACTIONS.EMAIL_ACTION_ID =ACTION.ID  " +
							"left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_QUERYACTIONS.EMAIL_ACTION_ID ";
						
						if(isPrivilegedUser){
							query="select AM_QUERYACTIONS.ID,QUERYPROFILE.NAME,AM_QUERYACTIONS.QUERY,ACTION.NAME, AM_EMAILACTION.FROMADDRESS, AM_EMAILACTION.TOADDRESS,QUERYPROFILE.TYPE as TYPE " +
								"from AM_QUERYACTIONS left join AM_ACTIONPROFILE  as QUERYPROFILE  on AM_QUERYACTIONS.ID =QUERYPROFILE.ID " +
								"left join AM_ACTIONPROFILE as ACTION on  AM_QUERYACTIONS.EMAIL_ACTION_ID =ACTION.ID  " +
								"left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_QUERYACTIONS.EMAIL_ACTION_ID " +
								"where AM_QUERYACTIONS.ID in (select distinct ACTIONID from AM_ATTRIBUTEACTIONMAPPER aam where " + DBUtil.getCondition("aam.ID", resIds) + ")";
						}
						
						break;
			case 36:
						query = "SELECT MT.ID, AP.NAME, MT.TEAM_NAME, MT.CHANNEL_NAME FROM AM_MSTEAMS_ACTION MT "
								+ "JOIN AM_ACTIONPROFILE AP ON MT.ID = AP.ID "
								+ "WHERE AP.TYPE = 36"
								+ " ORDER BY AP.NAME";
						
						if(isPrivilegedUser) {
							query = "SELECT MT.ID, AP.NAME, MT.TEAM_NAME, MT.CHANNEL_NAME FROM AM_MSTEAMS_ACTION MT "
								+ "JOIN AM_ACTIONPROFILE AP ON MT.ID = AP.ID "
								+ "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = AP.ID "
								+ "WHERE AP.TYPE = 36" + " AND " + DBUtil.getCondition("AAM.ID", resIds)
								+ " ORDER BY AP.NAME";
							
						}
					break;
			case 37:
						query = "SELECT AN.ID, AP.NAME, AN.PLAYBOOK_PATH, AN.ARGUMENTS FROM AM_ANSIBLE_ACTION AN " +
						 "JOIN AM_ACTIONPROFILE AP ON AN.ID = AP.ID " +
						 "WHERE AP.TYPE = 37" +
						 " ORDER BY AP.NAME";
												
						if(isPrivilegedUser) {
							query = "SELECT AN.ID, AP.NAME, AN.PLAYBOOK_PATH, AN.ARGUMENTS FROM AM_ANSIBLE_ACTION AN " +
							 "JOIN AM_ACTIONPROFILE AP ON AN.ID = AP.ID " +
							 "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = AP.ID " +
							 "WHERE AP.TYPE = 37" + " AND " +
							 DBUtil.getCondition("AAM.ID", resIds) +
							 " ORDER BY AP.NAME";
						}
					break;
			case 29:
					// helpdesk products are listed with the ticketing actions instead
					String citHelpDeskExclusion = " AND NOT EXISTS (SELECT 1 FROM TPISettings CITTS WHERE CITTS.PRODUCTNAME = CITEMPLATE.TEMPLATENAME AND CITTS.PRODUCTNAME" + DBQueryUtil.getInPreparedStmt(CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS.size()) + ")";
					query = "SELECT AM_ACTIONPROFILE.ID, "
							+ "CITEMPLATE.TEMPLATEID, "
							+ "CITEMPLATE.TEMPLATENAME, "
							+ "CITEMPLATE.TEMPLATEDESCRIPTION, "
							+ "WEBHOOKSETTINGS.URL, "
							+ "CITEMPLATE.TEMPLATETYPE, "
							+ "CITEMPLATE.EXPRESSION "
							+ "FROM CITEMPLATE "
							+ "JOIN CITEMPLATEVSACTIONPROFILEMAPPING ON CITEMPLATE.TEMPLATEID = CITEMPLATEVSACTIONPROFILEMAPPING.TEMPLATEID "
							+ "JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = CITEMPLATEVSACTIONPROFILEMAPPING.TRIGGERINGPROFILEID "
							+ "JOIN WEBHOOKSETTINGS ON WEBHOOKSETTINGS.ID = CITEMPLATE.ADDWEBHOOKID "
							+ "WHERE AM_ACTIONPROFILE.TYPE = 29" + citHelpDeskExclusion
							+ " ORDER BY AM_ACTIONPROFILE.NAME";

					if (isPrivilegedUser) {
						query = "SELECT AM_ACTIONPROFILE.ID, "
							+ "CITEMPLATE.TEMPLATEID, "
							+ "CITEMPLATE.TEMPLATENAME, "
							+ "CITEMPLATE.TEMPLATEDESCRIPTION, "
							+ "WEBHOOKSETTINGS.URL, "
							+ "CITEMPLATE.TEMPLATETYPE, "
							+ "CITEMPLATE.EXPRESSION "
							+ "FROM CITEMPLATE "
							+ "JOIN CITEMPLATEVSACTIONPROFILEMAPPING ON CITEMPLATE.TEMPLATEID = CITEMPLATEVSACTIONPROFILEMAPPING.TEMPLATEID "
							+ "JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = CITEMPLATEVSACTIONPROFILEMAPPING.TRIGGERINGPROFILEID "
							+ "JOIN WEBHOOKSETTINGS ON WEBHOOKSETTINGS.ID = CITEMPLATE.ADDWEBHOOKID "
							+ "JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = AM_ACTIONPROFILE.ID "
							+ "WHERE AM_ACTIONPROFILE.TYPE = 29" + citHelpDeskExclusion + " AND " +DBUtil.getCondition("AAM.ID", resIds)
							+ " ORDER BY AM_ACTIONPROFILE.NAME";
					}
				break;
			case 1590:
						// The helpdesk integration rows are appended with UNION ALL below, so
						// ticketing rows and custom integration rows are both kept, without
						// duplicate removal.
						query = "select AM_EMAILACTION.ID,NAME,CATEGORY, PRIORITY, TECHNICIAN, SUBJECT from AM_EMAILACTION,AM_ACTIONPROFILE,AM_SDESK_TICKET_DETAILS where AM_EMAILACTION.ID =AM_ACTIONPROFILE.ID and AM_SDESK_TICKET_DETAILS.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.TYPE in (6,17,19,28)";
						// This stays empty for other users, so every type 29 helpdesk template
						// action is listed for them.
						String citTktScopeCond = "";

						if(isPrivilegedUser) {
							query = "select AM_EMAILACTION.ID,NAME,CATEGORY, PRIORITY, TECHNICIAN, SUBJECT from AM_EMAILACTION,AM_ACTIONPROFILE,AM_SDESK_TICKET_DETAILS,AM_ATTRIBUTEACTIONMAPPER aam where AM_EMAILACTION.ID =AM_ACTIONPROFILE.ID and AM_SDESK_TICKET_DETAILS.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.TYPE in (6,17) and AM_EMAILACTION.ID=aam.actionid and "+DBUtil.getCondition("aam.ID", resIds) + " group by AM_EMAILACTION.ID,NAME,CATEGORY, PRIORITY, TECHNICIAN, SUBJECT";
							citTktScopeCond = " and citprof.ID in (select aamcit.ACTIONID from AM_ATTRIBUTEACTIONMAPPER aamcit where " + DBUtil.getCondition("aamcit.ID", resIds) + ")";
						}

						// helpdesk custom integration template actions are listed alongside the ticketing actions
						query += " union all "
								+ "select citprof.ID,"
								+ "citprof.NAME,"
								+ "cast(null as varchar(255)),"
								+ "cast(null as varchar(255)),"
								+ "cast(null as varchar(255)),"
								+ "(select min(citfld.FIELDVALUE) from TPICustomFields citfld where citfld.PROFILEID = citprof.ID and citfld.FIELDKEY = 'default_subject') "
								+ "from AM_ACTIONPROFILE citprof "
								+ "join CITemplateVsActionProfileMapping citmap on citmap.TRIGGERINGPROFILEID = citprof.ID "
								+ "join CITemplate cittmpl on cittmpl.TEMPLATEID = citmap.TEMPLATEID "
								+ "join TPISettings citts on citts.PRODUCTNAME = cittmpl.TEMPLATENAME "
								+ "and cittmpl.TEMPLATENAME" + DBQueryUtil.getInPreparedStmt(CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS.size())
								+ " where citprof.TYPE = 29" + citTktScopeCond
								+ " order by NAME";
				break;
			// to get the Data of JREACTIONS
			default :
				// The privileged query appends " AND " directly after this condition, so the text
				// it returns must already open the WHERE clause.
				String actionTypeCond = getActionTypeCond(actionType, "ACTION.TYPE");
				// DISTINCT removes duplicate rows that the joins could otherwise produce for one
				// action.
				query = "SELECT DISTINCT JA.ID, ACTION.NAME, JA.DELAY, JA.COUNT, JA.TYPE  FROM AM_JREACTIONS JA JOIN AM_ACTIONPROFILE ACTION ON JA.ID = ACTION.ID " + actionTypeCond + " ORDER BY ACTION.NAME";
                if(isPrivilegedUser) {
                    query = "SELECT DISTINCT JA.ID, ACTION.NAME, JA.DELAY, JA.COUNT, JA.TYPE  FROM AM_JREACTIONS JA JOIN AM_ACTIONPROFILE ACTION ON JA.ID = ACTION.ID JOIN AM_ATTRIBUTEACTIONMAPPER AAM ON AAM.ACTIONID = ACTION.ID " + actionTypeCond + " AND "+DBUtil.getCondition("AAM.ID", resIds) + " ORDER BY ACTION.NAME";
                }
				break;
		}

		return query;

	}


/*
 * Helpers for action permissions, action queries and shell-command checks used before actions are
 * executed.
 */

    /**
     * This method retrieves the email actions for the specified user
     *
     * @param userName        The username of the user
     * @param isPrivilegedUser The privileged status of the user
     * @return HashMap<String, String[]> A hashmap containing email action details for the user
     */
    public static HashMap<String, String[]> getEmailActionsForAction(String userName, boolean isPrivilegedUser) {
        HashMap<String, String[]> emailActionDetails = new HashMap<String, String[]>();
        if (!isPrivilegedUser) return emailActionDetails;
        String userId = DBUtil.getUserID(userName);
        Vector<String> resIds = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(userId);
        String emailQuery = "select prof.ID,FROMADDRESS,TOADDRESS from AM_EMAILACTION email,AM_ACTIONPROFILE  prof  where email.ID=prof.ID and " +
                "email.ID in (select distinct EMAIL_ACTION_ID from AM_ATTRIBUTEACTIONMAPPER aam,AM_JREACTIONS jre where aam.ACTIONID=jre.ID and " +
                DBUtil.getCondition("aam.ID", resIds) + ")";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(emailQuery);
            while (rs.next()) {
                String key = rs.getString("ID");
                String value[] = new String[2];
                value[0] = rs.getString("FROMADDRESS");
                value[1] = rs.getString("TOADDRESS");
                emailActionDetails.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return emailActionDetails;
    }

    public static void main(String[] args) {
    }

    /**
     * Utility method to get the list of actions that are visible for a particular user.
     *
     * @param userID               The user's ID for whom the actions are to be found.
     * @param isPrivilegedUser    Boolean value to check if the user is a privileged user.
     * @return ArrayList           ArrayList of actions that the user has permission to see.
     */
    public static ArrayList getAllActions(int userID, boolean isPrivilegedUser, int actionId) {
        String condition = "";
        String secCondition = "";
        Vector primaryMoVector = new Vector();
        Vector secondaryMoVector = new Vector();

        // Only privileged users are restricted to their own resource IDs. For any other user the
        // conditions stay empty, so every mapping for the action is returned.
        if ((isPrivilegedUser)) {
            Vector resIdList = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
            Map<String, List<Long>> classifiedResIdList = AMSecondaryManagedObjectUtil.getSegregatedListByResourceId(resIdList);
            primaryMoVector = new Vector(classifiedResIdList.get("AM_ManagedObject"));
            secondaryMoVector = new Vector(classifiedResIdList.get("AM_Secondary_ManagedObject"));
            condition = " and " + DBUtil.getCondition("AM_ManagedObject.RESOURCEID", primaryMoVector);
            secCondition = " and " + DBUtil.getCondition("AM_Secondary_ManagedObject.RESOURCEID", secondaryMoVector);
        }
        StringBuilder query = new StringBuilder();
        query.append("SELECT ACTIONID, ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, SEVERITY, "
                + "AM_ManagedObject.DISPLAYNAME as MODISPLAYNAME, AM_ManagedObject.TYPE as MOTYPE, "
                + "AM_ATTRIBUTES.DISPLAYNAME as ATTDISPLAYNAME, AM_ManagedResourceType.DISPLAYNAME, PARENT.DISPLAYNAME "
                + "AS DISP FROM AM_ATTRIBUTEACTIONMAPPER, AM_ATTRIBUTES, AM_ManagedObject "
                + "LEFT OUTER JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE "
                + "LEFT OUTER JOIN (SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER "
                + "INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                + "AND AM_ManagedObject.TYPE != 'HAI') AS AM_PARENTCHILDMAPPER "
                + "ON AM_PARENTCHILDMAPPER.CHILDID = AM_ManagedObject.RESOURCEID "
                + "LEFT OUTER JOIN AM_ManagedObject AS PARENT "
                + "ON PARENT.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                + "WHERE AM_ATTRIBUTEACTIONMAPPER.ID = AM_ManagedObject.RESOURCEID "
                + "AND AM_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE");
        query.append(condition);
        query.append(" AND ACTIONID=");
        query.append(actionId);
        // A privileged user with no secondary resources gets no secondary select at all. Everyone
        // else gets both parts.
        if ((isPrivilegedUser) && !SecurityUtil.isValidList(secondaryMoVector)) {
            // do nothing
        } else {
            query.append(" UNION ALL SELECT ACTIONID, ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, SEVERITY, "
                    + "AM_Secondary_ManagedObject.DISPLAYNAME as MODISPLAYNAME, AM_Secondary_ManagedObject.TYPE as MOTYPE, "
                    + "AM_ATTRIBUTES.DISPLAYNAME as ATTDISPLAYNAME, AM_ManagedResourceType.DISPLAYNAME, PARENT.DISPLAYNAME "
                    + "AS DISP FROM AM_ATTRIBUTEACTIONMAPPER, AM_ATTRIBUTES, AM_Secondary_ManagedObject "
                    + "LEFT OUTER JOIN AM_ManagedResourceType ON AM_Secondary_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE "
                    + "LEFT OUTER JOIN (SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER "
                    + "INNER JOIN AM_Secondary_ManagedObject ON AM_Secondary_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID "
                    + "AND AM_Secondary_ManagedObject.TYPE != 'HAI') AS AM_PARENTCHILDMAPPER "
                    + "ON AM_PARENTCHILDMAPPER.CHILDID = AM_Secondary_ManagedObject.RESOURCEID "
                    + "LEFT OUTER JOIN AM_ManagedObject AS PARENT "
                    + "ON PARENT.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                    + "WHERE AM_ATTRIBUTEACTIONMAPPER.ID = AM_Secondary_ManagedObject.RESOURCEID "
                    + "AND AM_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE");
            query.append(secCondition);
            query.append(" AND ACTIONID=");
            query.append(actionId);
        }
        // ORDER BY applies to the whole UNION result. It relies on both selects using the same
        // aliases and the same column order.
        query.append(" ORDER BY SEVERITY, MODISPLAYNAME, MOTYPE, ATTDISPLAYNAME");

        ArrayList rows = DBUtil.getRows(query.toString());

        return rows;
    }

    /*
     * Returns actions for particular Id.
     */
    /**
     * Utility method to get the list of actions that are visible for a particular user.
     *
     * @param userID               The user's ID for whom the actions are to be found.
     * @param isPrivilegedUser    Boolean value to check if the user is a privileged user.
     * @return ArrayList           ArrayList of actions that the user has permission to see.
     */
    public static ArrayList getAllActionsForId(int userID, boolean isPrivilegedUser, int id) {
        String condition = "";
        String secCondition = "";
        Vector primaryMoVector = new Vector();
        Vector secondaryMoVector = new Vector();

        if ((isPrivilegedUser)) {
            Vector resIdList = DelegatedUserRoleUtil.getResIDsForPrivilegedUser(String.valueOf(userID));
            Map<String, List<Long>> classifiedResIdList = AMSecondaryManagedObjectUtil.getSegregatedListByResourceId(resIdList);
            primaryMoVector = new Vector(classifiedResIdList.get("AM_ManagedObject"));
            secondaryMoVector = new Vector(classifiedResIdList.get("AM_Secondary_ManagedObject"));
            condition = " and " + DBUtil.getCondition("RESOURCEID", primaryMoVector);//No I18N
            secCondition = " and " + DBUtil.getCondition("AM_Secondary_ManagedObject.RESOURCEID", secondaryMoVector);//No I18N
        }
        StringBuilder query = new StringBuilder();
        //ACTION ID, ID-MO's ID, ATTRIBUTE-ATTRIBUTE ID
        query.append("select ACTIONID,ID,AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, " +//No I18N
                "SEVERITY,mo.DISPLAYNAME as MODISPLAYNAME,mo.TYPE as MOTYPE," + //No I18N
                "AM_ATTRIBUTES.DISPLAYNAME as ATTDISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME from " + //NO I18N
                "AM_ATTRIBUTEACTIONMAPPER,AM_ATTRIBUTES,AM_ManagedObject mo " + //No I18N
                "LEFT OUTER JOIN AM_ManagedResourceType " +
                "ON mo.TYPE=AM_ManagedResourceType.RESOURCETYPE " + //No I18N
                "where AM_ATTRIBUTEACTIONMAPPER.ID=RESOURCEID " + //No I18N
                "and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE"); //No I18N
        query.append(condition);
        query.append(" and ID=");
        query.append(id);
        if ((isPrivilegedUser) && !SecurityUtil.isValidList(secondaryMoVector)) {
            // do nothing
        } else {
            // the select list matches the eight columns of the first select
            query.append(" UNION ALL SELECT ACTIONID, ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, SEVERITY, "
                    + "AM_Secondary_ManagedObject.DISPLAYNAME as MODISPLAYNAME, AM_Secondary_ManagedObject.TYPE as MOTYPE, "
                    + "AM_ATTRIBUTES.DISPLAYNAME as ATTDISPLAYNAME, AM_ManagedResourceType.DISPLAYNAME "
                    + "FROM AM_ATTRIBUTEACTIONMAPPER, AM_ATTRIBUTES, AM_Secondary_ManagedObject "
                    + "LEFT OUTER JOIN AM_ManagedResourceType ON AM_Secondary_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE "
                    + "LEFT OUTER JOIN (SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER "
                    + "INNER JOIN AM_Secondary_ManagedObject ON AM_Secondary_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID "
                    + "AND AM_Secondary_ManagedObject.TYPE != 'HAI') AS AM_PARENTCHILDMAPPER "
                    + "ON AM_PARENTCHILDMAPPER.CHILDID = AM_Secondary_ManagedObject.RESOURCEID "
                    + "LEFT OUTER JOIN AM_ManagedObject AS PARENT "
                    + "ON PARENT.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
                    + "WHERE AM_ATTRIBUTEACTIONMAPPER.ID = AM_Secondary_ManagedObject.RESOURCEID "
                    + "AND AM_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE");
            query.append(secCondition);
            query.append(" and ID=");
            query.append(id);
        }
        query.append(" order by SEVERITY,MODISPLAYNAME,MOTYPE,ATTDISPLAYNAME");

        ArrayList rows = DBUtil.getRows(query.toString());

        return rows;
    }

    /**
     * Method to get list of email actions, leaving out the admin email action on the admin server
     *
     * @return ArrayList of Properties with label and value
     */
    public static ArrayList getEmailActionList() {
        ResultSet set = null;
        new Vector<Properties>();
        Properties dataProps = new Properties();
        ArrayList rows = new ArrayList();
        //creation of None property
        dataProps.setProperty("label", FormatUtil.getString("None"));  //No I18N
        dataProps.setProperty("value", String.valueOf(0));  //No I18N
        rows.add(dataProps);
        String query = "SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";    //No I18N
        // On the admin server the profile named ADMINEMAIL is left out of the list.
        if (EnterpriseUtil.isAdminServer())
            query += " and AM_ACTIONPROFILE.TYPE=1 and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";    //No I18N
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            AMLog.info("getActions :: Managed Server Settings :: " + query);  //No I18N
            while (set.next()) {
                String labelvalue = set.getString(2) + ":(" + set.getString(3) + ")";
                dataProps = new Properties();
                dataProps.setProperty("label", labelvalue); //No I18N
                dataProps.setProperty("value", String.valueOf(set.getInt(1))); //No I18N
                rows.add(dataProps);
            }
        } catch (Exception exp) {
            AMLog.info("getActions :: Managed Server Settings :  Exception ", exp);  //No I18N
            exp.printStackTrace();
        } finally {
            if (set != null) {
                AMConnectionPool.closeStatement(set);
            }
        }
        return rows;
    }

    /**
     * Utility method to check if user has permission to see an action.
     *
     * @param userName The username of the user for which actions are to be found.
     * @param actionID The ID of the action in question.
     * @return boolean Whether the action under this ID is visible for the user.
     */
    public static boolean isUserPermittedAction(String userName, int actionID) {
        boolean actionAllowed = false;
        try {
            String userRole = DBUtil.getUserRole(userName);
            if ("admin".equals(userName) || (!DBUtil.isDelegatedAdminEnabled() && ("ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole)))) {    //No I18N
                return true;
            }
            if ("USERS".equals(userRole) || "DEMO".equals(userRole) || "REPORTER".equals(userRole) || ("OPERATOR".equals(userRole) && !DBUtil.getGlobalConfigValueasBoolean("allowOperatorExecuteAction"))) {    //No I18N
                return false;
            }
            boolean isUnderPrivilegedUser = Constants.isPrivilegedUser(userName, userRole);
            if (!isUnderPrivilegedUser) {
                return true;
            }
            int userID = Integer.parseInt(DBUtil.getUserID(userName));
            ArrayList<ArrayList<String>> actionsList = getAllActions(userID, isUnderPrivilegedUser, actionID);
            for (ArrayList<String> actionsDetails : actionsList) {
                AMLog.info("ActionsUtil : isUserPermittedAction. Action details for userID :" + userID + ", isUnderPrivilegedUser :" + isUnderPrivilegedUser + " actionId :" + actionID + " is : " + actionsDetails);
                // Column 0 of each row is ACTIONID.
                if (String.valueOf(actionID).equalsIgnoreCase(actionsDetails.get(0))) {
                    actionAllowed = true;
                    break;
                }
            }
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : isUserPermittedAction. Error occurred while get Actions for username :" + userName + " actionId :" + actionID + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionAllowed;
    }

    /**
     * Utility method to check if a user can view/execute actions
     *
     * @param userName User name to check for privilege
     * @return Whether the user has privileges to see/execute actions.
     */
    public static boolean canUserViewExecuteActions(String userName) {
        boolean actionAllowed = false;
        try {
            String userRole = DBUtil.getUserRole(userName);
            if ("admin".equals(userName) || ("ADMIN".equals(userRole)) || ("ENTERPRISEADMIN".equals(userRole))) {  //Admin and enterprise admin should have access to perform actions  //No I18N
                return true;
            } else if ("DELEGATEDADMIN".equals(userRole)) {   //No I18N
                return DBUtil.getGlobalConfigValueasBoolean("allowDAdminViewAllActions");    //No I18N
            } else if ("USERS".equals(userRole) || "DEMO".equals(userRole) || "REPORTER".equals(userRole)) {   //NO I18N
                return false;
            } else if ("OPERATOR".equals(userRole)) {   //NO I18N
                return DBUtil.getGlobalConfigValueasBoolean("allowOperatorExecuteAction");
            }
            boolean isUnderPrivilegedUser = Constants.isPrivilegedUser(userName, userRole);
            // Any other privileged user is refused. Any other non-privileged user is allowed.
            if (isUnderPrivilegedUser) {
                return actionAllowed;
            }
            return true;
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : canUserViewExecuteActions. Error occurred while getting privileges for user to view/execute actions" + userName);
            e.printStackTrace();
        }
        return actionAllowed;
    }

    /**
     * Utility method to check if the passed action ID is viewable for a user
     *
     * @param userName The username of the user for which actions are to be found.
     * @param id       The ID of the action in question.
     * @return boolean Whether the action under this ID is visible for the user.
     */
    public static boolean canUserViewExecuteActionID(String userName, int id) {
        boolean actionAllowed = false;
        try {
            String userRole = DBUtil.getUserRole(userName);
            boolean isUnderPrivilegedUser = Constants.isPrivilegedUser(userName, userRole);
            int userID = Integer.parseInt(DBUtil.getUserID(userName));
            ArrayList<ArrayList<String>> actionsList = getAllActionsForId(userID, isUnderPrivilegedUser, id);
            for (ArrayList<String> actionsDetails : actionsList) {
                AMLog.debug("ActionsUtil : canUserViewExecuteActionID. Action details for userID :" + userID + ", isUnderPrivilegedUser :" + isUnderPrivilegedUser + " Id :" + id + " is : " + actionsDetails);
                // Column 1 of each row is the mapper's ID.
                if (String.valueOf(id).equalsIgnoreCase(actionsDetails.get(1).toString())) {
                    actionAllowed = true;
                    break;
                }
            }
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : canUserViewExecuteActionID. Error occurred while get Actions for username :" + userName + "ID:" + id + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionAllowed;
    }

    /**
     * Utility method to check if a command is blacklisted.
     * This involves checking against a known list of blacklisted commands,
     * handling special shell parsing like pipes and semicolons.
     *
     * @param command The command string to be checked
     * @param mode The execution mode (e.g., "local")
     * @return true if the command is blacklisted, false otherwise
     */
    public static boolean isBlacklistedCommand(String command, String mode) {
        String blackListedCommandsArray[] = null;
        Properties blackListCommands = Constants.blackListedCommands;
        String[] splitTokenArray = {"\\|", "\\&", "\\;"};

        // A Windows host in local mode is checked against the Windows list, and other local hosts
        // against the Linux list. Any other mode is checked against both lists combined.
        if (isWindows(mode)) {
            String blackListedCommands = (String)blackListCommands.get("windows_commands");
            blackListedCommandsArray = blackListedCommands.split(",");
        } else if (mode.equals("local")) {
            blackListedCommandsArray = ((String)blackListCommands.get("linux_commands")).split(",");
        } else {
            String blackListCommandsForAll = (String)blackListCommands.get("windows_commands") + "," + (String)blackListCommands.get("linux_commands");
            blackListedCommandsArray = blackListCommandsForAll.split(",");
        }

        // The command is split on each separator separately, not on all three at once. Any part
        // that follows a |, & or ; still starts a piece in the pass for that separator. The first
        // part is checked in every pass.
        for (int i = 0; i < splitTokenArray.length; i++) {
            String[] commandArray = command.split(splitTokenArray[i]);
            for (String splitedCommand : commandArray) {
                for (String blackCommand : blackListedCommandsArray) {
                    // The match is a trimmed, case-insensitive prefix test, so an entry also
                    // matches longer words that begin with it. An empty entry in the configured
                    // list would match every command.
                    if (splitedCommand.trim().toLowerCase().startsWith(blackCommand.toLowerCase())) {
                        // command is blacklisted
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Utility method to check if a command starts with a dollar tag.
     *
     * @param command The command string to be checked
     * @return true if the command starts with a dollar tag, false otherwise
     */
    public static boolean doesStartWithDollartTag(String command) {
        // Ignores any leading run of backslashes, single or double quotes and whitespace, then
        // allows an optional backslash before the $. For example, $HOME, "$X" and  \$x match,
        // while echo $x does not. matches() must cover the whole string.
        String regex = "^[\\\\'\"\\s]*\\\\?\\$.*";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(command);

        if(matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Utility method to check if a directory is blacklisted.
     *
     * @param directory The directory path to be checked
     * @param mode The execution mode (e.g., "local")
     * @return true if the directory is blacklisted, false otherwise
     */
    public static boolean isBlacklistedDirectory(String directory, String mode) {
        if (isWindows(mode)) {
            // This branch only runs on Windows, where File.separator is a backslash, so it matches
            // paths that begin with two backslashes.
            return directory.startsWith(String.valueOf(File.separator + File.separator));
        } else if (mode.equals("local")) {
            return directory.contains("smb-share:server=") || directory.contains("share=sharing");
        }
        // Modes other than local are never treated as blacklisted here.
        return false;
    }

    /**
     * Splits the command shell-style, quotes every token that holds a $ or a space, and rejoins
     * the tokens with single spaces. For example, echo "a b" $HOME becomes echo 'a b' '$HOME'.
     * Tokens without those characters pass through unchanged. On any exception the original
     * command is returned.
     */
    public static String sanitizeCmd(String command) {
        try {
            String []commandArr = splitWithSpaceConsideringQuotes(command);
            StringBuilder sanitizedCMD = new StringBuilder();
            for (String cmd : commandArr) {
                // After splitting, a token can only contain a space if it came from a quoted or
                // escaped part of the input. The surrounding quotes have already been removed by
                // this point.
                if (cmd.indexOf('$') != -1 || cmd.indexOf(' ') != -1) {
                    cmd = sanitizeCmdArgForShell(cmd);
                }
                sanitizedCMD.append(cmd).append(' ');
            }
            return sanitizedCMD.toString().trim();
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : sanitizeCmd. Error occurred while sanitizing the command : " + command + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return command;
    }

    /**
     * Sanitizes a command-line argument for safe use in shell contexts.
     *
     * @param cmd command argument
     * @return sanitized string safe for single-quoted contexts
     */
    public static String sanitizeCmdArgForShell(String cmd) {
        try {
            if (cmd == null || cmd.isEmpty()) {
                return "''";
            }
            cmd = cmd.trim();
            int length = cmd.length();
            int start = 0;
            int end = length;

            // Check if the string is wrapped in quotes
            if (length > 2 && ((cmd.charAt(0) == '"' && cmd.charAt(length - 1) == '"')
                    || (cmd.charAt(0) == '\'' && cmd.charAt(length - 1) == '\''))) {
                start = 1;
                end = length - 1;
            }

            StringBuilder sb = new StringBuilder(length + 16);
            boolean inQ = false;

            for (int i = start; i < end; i++) {
                char c = cmd.charAt(i);

                // The segment is opened once, before the first character. It is never closed
                // inside the loop, because the '\'' sequence closes and reopens the quotes by
                // itself.
                if (!inQ) { // open single-quote segment
                    sb.append('\'');
                    inQ = true;
                }

                // A backslash is removed and the character after it is copied as is, so a\$b
                // becomes 'a$b'. A backslash in the last position has no following character and
                // is kept literally.
                if (c == '\\' && i < end - 1) {
                    char next = cmd.charAt(i + 1); // strip backslash before next char
                    i++;
                    if (next == '\'') {
                        sb.append("'\\''"); // escaped single-quote
                    } else {
                        sb.append(next);
                    }
                } else if (c == '\'') {
                    // end quote, append escaped single-quote, then reopen
                    sb.append("'\\''");
                } else {
                    sb.append(c);
                }
            }

            if (inQ) {
                sb.append('\''); // close final single-quote segment
            }
            return sb.toString();
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : sanitizeCmdArgForShell. Error occurred while sanitizing the command argument : " + cmd + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return cmd;
    }

    /**
     * This method splits a command string into individual tokens based on spaces,
     * preserving content within single or double quotes. It also handles escaped characters.
     *
     * @param input String that needs to be split.
     * @return input string split into tokens
     */
    public static String[] splitWithSpaceConsideringQuotes(String input) {
        // A backslash escapes the next character even inside single quotes, because the escaping
        // check runs before the quote checks. This is unlike a POSIX shell.
        try {
            List<String> tokens = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            boolean inSingle = false, inDouble = false, escaping = false;

            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);

                if (escaping) {
                    sb.append(c);
                    escaping = false;
                    continue;
                }

                if (c == '\\') {
                    escaping = true;
                    continue;
                }

                // Quote characters are consumed and never copied. Quoted text joins the adjacent
                // unquoted text, so a"b c" gives the single token ab c.
                if (inSingle) {
                    if (c == '\'') {
                        inSingle = false;
                    } else {
                        sb.append(c); // Preserve spaces inside quotes
                    }
                    continue;
                }

                if (inDouble) {
                    if (c == '"') {
                        inDouble = false;
                    } else {
                        sb.append(c); // Preserve spaces inside quotes
                    }
                    continue;
                }

                // Handle quotes
                if (c == '\'') {
                    inSingle = true;
                    continue;
                } else if (c == '"') {
                    inDouble = true;
                    continue;
                }

                // Handle Space
                if (Character.isWhitespace(c)) {
                    if (sb.length() > 0) {
                        tokens.add(sb.toString());
                        sb.setLength(0);
                    }
                } else {
                    sb.append(c);
                }
            }

            // Add the final token if not empty
            if (sb.length() > 0) {
                tokens.add(sb.toString());
            }

            return tokens.toArray(new String[0]);
        } catch (Exception e) {
            AMLog.debug("ActionsUtil : splitWithSpaceConsideringQuotes. Error occurred while splitting the command with space considering quotes for command : " + input + ". Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return new String[] { input }; // return the input string as a single token
    }

    /**
     * Checks if the mode is local and the operating system is Windows.
     *
     * @param mode The execution mode
     * @return true if the mode is local and the OS is Windows, false otherwise
     */
    private static boolean isWindows(String mode) {
        // Only local mode can count as Windows, because remote modes say nothing about the host
        // this code runs on.
        String osName = System.getProperty("os.name");
        if ("local".equals(mode) && (osName.startsWith("Windows") || osName.startsWith("windows"))) {
            return true;
        }
        return false;
    }


/*
 * Static helpers for reading and mapping action profiles. Most methods catch their own exceptions,
 * log them, and return a default value instead of throwing.
 */

    /**
     *  Method to check whether the requested action is a cloud action or not
     * @param actionID - actionID
     */
    public static boolean isCloudAction(long actionID) {
        // Returns false when no profile has this ID or when the lookup fails. A failure is only
        // logged, so callers cannot tell it apart from a non-cloud action.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TYPE FROM AM_ACTIONPROFILE WHERE ID = ?");
            ps.setLong(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Only the first matching row is checked. TYPE is read as a string and compared
                // against the cloud action type list.
                return getCloudActionTypes().contains(rs.getString(1));
            }
        } catch(Exception e) {
            AMLog.debug("ActionsUtil :: isCloudAction() :: actionID :" + actionID + ". Exception message : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    /**
     * Method to get Total no of Actions.
     */
    public static int getTotalNoOfActions() {
        // -1 marks a failure. It stays when the query throws or returns no row, so callers can
        // tell it from a real count of zero.
        int count = -1;
        // The three named profiles are left out of the count.
        String query = "SELECT COUNT(*) AS COUNT FROM " + "AM_ACTIONPROFILE" + " WHERE NAME NOT IN ('Marker','Restart The Service','SDPCloseAction')";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // COUNT(*) yields one row, so the loop just keeps the last value read.
            while (rs.next()) {
                count = rs.getInt("COUNT");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return count;
    }

    public static List<Integer> getSyncEnabledActionTypes(){
        // Edition checks come before any server-role check. Professional edition syncs nothing,
        // and a plugin syncs only type 1.
        if(EnterpriseUtil.isProfEdition()){
            return new ArrayList<>();
        } else if (PluginUtil.isPlugin()){
            // singletonList is immutable, so callers must not add to the list returned from this
            // branch.
            return Collections.singletonList(1);
        }
        List<Integer> syncEnabledActionTypes = new ArrayList<>();
        // A managed server takes every sync-available type without reading the global config
        // flags.
        if (EnterpriseUtil.isManagedServer()){
            for (int num :  ActionsConstants.SYNC_AVAILABLE_ACTION_TYPES) {
                syncEnabledActionTypes.add(num);
            }
            return syncEnabledActionTypes;
        }
        for (int actionType : ActionsConstants.SYNC_AVAILABLE_ACTION_TYPES) {
            // On any server that is not the admin server every type is skipped, so the result is
            // empty.
            if (!EnterpriseUtil.isAdminServer() || PluginUtil.isPlugin()) {
                continue;
            }
            // Action type 1 is always synced; others depend on their global config key
            if (1 == actionType) {
                syncEnabledActionTypes.add(actionType);
                continue;
            }
            // The type's sync key comes from ACTION_TYPE_SYNCKEY_MAP and is read as a boolean
            // global config value.
            if (DBUtil.getGlobalConfigValueasBoolean(ActionsConstants.ACTION_TYPE_SYNCKEY_MAP.get(actionType))) {
                syncEnabledActionTypes.add(actionType);
            }
        }
        return syncEnabledActionTypes;
    }

    public static void addAttributeActionMapper(long resourceid, int attributeIDArg, int severity, String[] actionIDs){
        // A null ID array or a resource ID of zero or less inserts nothing.
        if(actionIDs!=null && resourceid>0){
            for(int i=0; i<actionIDs.length; i++){
                // Entries are trimmed and blank ones are skipped, so padded or empty entries are
                // tolerated.
                String actionIDAsString = actionIDs[i].trim();
                if(!actionIDAsString.isEmpty()) {
                    // parseInt is outside the try. A non-numeric entry throws out of the method,
                    // and rows already inserted for earlier entries stay.
                    int actionID = Integer.parseInt(actionIDAsString);

                    // This statement has the values inlined and is used only for the
                    // managed-server file below. ATTRIBUTE is quoted here but bound as an int in
                    // the prepared insert.
                    String sqlQuery =
                            "insert into AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) values "
                                    + "(" + resourceid + ","
                                    + "'" +attributeIDArg+"',"
                                    + severity + ","
                                    + actionID + ")";
                    String query = "insert into AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) values (?, ?, ?, ?)";
                    PreparedStatement ps = null;
                    try {
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setLong(1, resourceid);
                        ps.setInt(2, attributeIDArg);
                        ps.setInt(3, severity);
                        ps.setInt(4, actionID);
                        ps.executeUpdate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                    // On a managed server, only IDs from 10000 to 9999999 are written to the file.
                    // This step runs even when the insert above failed.
                    if(EnterpriseUtil.isManagedServer() && (actionID >= 10000 && actionID < 10000000)){
                        EnterpriseUtil.addUpdateQueryToFile(sqlQuery);
                    }
                }
            }
        }
    }

    public static Hashtable<String, Object> getRestAPIActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<>();
        String actionQuery = null;
        try {
            actionQuery = getActionQuery(501, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            // These keys are put after getActionDetails, so they override any keys of the same
            // name from it. If an exception is thrown before this point, the caller gets a map
            // without them.
            actionDetails.put("ActionType", 501);
            actionDetails.put("DisplayName", FormatUtil.getString("am.restapiaction.viewaction"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<Integer, Hashtable<String, Object>> getContainerActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<Integer, Hashtable<String, Object>> actionDetails = new Hashtable<Integer, Hashtable<String, Object>>();
        try {
            // Keys are the container action types: 850 start, 852 restart, 851 stop. Each getter
            // catches its own exceptions and still returns a map, so a type whose lookup failed
            // can map to an empty table.
            actionDetails.put(850, getContainerStartActions(userName, resIds, isPrivilegedUser));
            actionDetails.put(852, getContainerRestartActions(userName, resIds, isPrivilegedUser));
            actionDetails.put(851, getContainerStopActions(userName, resIds, isPrivilegedUser));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getContainerActions() :: Exception occurred while fetching Container Actions for user :" +
                    userName + " and resourceIds :" + resIds + " Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;

    }

    public static Hashtable<String, Object> getContainerStartActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(850, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 850);
            actionDetails.put("DisplayName", FormatUtil.getString("am.docker.container.start.actions.text"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getContainerStartActions() :: Exception occurred while fetching Container Start Actions for user :" +
                    userName + " and resourceIds :" + resIds + " Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getContainerStopActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(851, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 851);
            actionDetails.put("DisplayName", FormatUtil.getString("am.docker.container.stop.actions.text"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getContainerStopActions() :: Exception occurred while fetching Container Stop Actions for user :" +
                    userName + " and resourceIds :" + resIds + " Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getContainerRestartActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(852, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 852);
            actionDetails.put("DisplayName", FormatUtil.getString("am.docker.container.restart.actions.text"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getContainerRestartActions() :: Exception occurred while fetching Container Restart Actions for user :" +
                    userName + " and resourceIds :" + resIds + " Error message : " + e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getSlackActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            // Each getter follows the same pattern: build the query for one action type, read the
            // details, then tag the map with that type and a localized display name.
            String actionQuery = getActionQuery(21, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 21);
            actionDetails.put("DisplayName", FormatUtil.getString("am.slackaction.viewaction"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getSlackActions() :: Exception occurred while fetching Slack Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getMSTeamsActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(36, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 36);
            actionDetails.put("DisplayName", FormatUtil.getString("am.msteamsaction.viewaction"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getMSTeamsActions() :: Exception occurred while fetching MS Teams Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getAnsibleActions(String userName, Vector<String> resIds, boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(37, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 37);
            actionDetails.put("DisplayName", FormatUtil.getString("am.ansible.integration.title"));
        } catch (Exception ex) {
            AMLog.debug("ActionsUtil :: getAnsibleActions() :: Exception occurred while fetching Ansible Actions for user :" +
                    ex.getMessage());
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getSplunkActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(31, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 31);
            actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.action.splunk.s"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getSplunkActions() :: Exception occurred while fetching Splunk Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getSIEMActions(String userName, Vector<String> resIds,boolean isPrivilegedUser) {
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try {
            String actionQuery = getActionQuery(30, resIds,isPrivilegedUser);
            actionDetails = getActionDetails(actionQuery);
            actionDetails.put("ActionType", 30);
            actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.actions.siem.title.s"));
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: getSIEMActions() :: Exception occurred while fetching SIEM Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }

    public static Hashtable<String, Object> getCustomIntegration(String userName, Vector<String> resIds,boolean isPrivilegedUser){
        Hashtable<String, Object> actionDetails = new Hashtable<String, Object>();
        try{
            String actionQuery = getActionQuery(29, resIds,isPrivilegedUser);
            // This getter uses the overload that also takes CIT_HELPDESK_PRODUCTS. All the other
            // getters use the single-argument form.
            actionDetails = getActionDetails(actionQuery, CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS);
            actionDetails.put("ActionType", 29);
            actionDetails.put("DisplayName", FormatUtil.getString("am.webclient.viewaction.customintegration"));
        }catch (Exception e) {
            AMLog.debug("ActionsUtil :: getCustomIntegration() :: Exception occurred while fetching Custom Integration Actions for user :" +
                    e.getMessage());
            e.printStackTrace();
        }
        return actionDetails;
    }


/*
 * Holds the per-type SQL for exporting configured actions. Most queries turn flags into display
 * text such as 'Enabled' or 'Disabled' and use '#' as the list separator inside a field.
 */

    /**
     * Maps an action type code to the SQL query used to export the configured actions of that type.
     * Returns null for an unknown action type.
     */
    public static String getActionsExportQuery(int actionType) {
        // This stays null for any type without a case, for example 4 or 10, and is then returned
        // as null.
        String query = null;
        switch (actionType) {
            case 1:
                // Commas in TOADDRESS become '#', so 'p,q' exports as 'p#q'. The alias
                // APPEN_DALARMMESSAGE is the column name readers of the result see.
                query = "SELECT AM_ACTIONPROFILE.NAME,FROMADDRESS,REPLACE(TOADDRESS,',','#') AS TOADDRESS,SUBJECT, MESSAGE,CASE WHEN MAILFORMAT = 1 THEN 'Plain Text' WHEN MAILFORMAT = 2 THEN 'HTML' ELSE 'BOTH' END AS MAILFORMAT,CASE WHEN APPENDMESSAGE = 1 THEN 'true' ELSE 'false' END AS APPEN_DALARMMESSAGE,CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_EMAILACTION join AM_ACTIONPROFILE on AM_EMAILACTION.ID = AM_ACTIONPROFILE.ID Where AM_ACTIONPROFILE.TYPE=1 ORDER BY AM_ACTIONPROFILE.NAME";
                break;
            case 2:
                // In a UNION the column names come only from the first SELECT, so the headers are
                // THROUGH, PROVIDER, FROMADDRESS and TOADDRESS for all three sources; aliases in
                // later branches rename nothing. Modem rows put MOBILENO in TOADDRESS and NULL in
                // APPENDMESSAGE. Every branch must keep the same column count and order, and UNION
                // drops duplicate rows. There is no ORDER BY, so row order is up to the database.
                query = "SELECT NAME, 'Email' AS THROUGH,'-' as PROVIDER,FROMADDRESS, REPLACE(TOADDRESS,',','#') AS TOADDRESS, MESSAGE, CASE WHEN APPENDMESSAGE = 1 THEN 'true' ELSE 'false' END AS  APPENDMESSAGE,CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END as ENABLE FROM AM_SMSACTION, AM_ACTIONPROFILE WHERE AM_SMSACTION.ID = AM_ACTIONPROFILE.ID UNION SELECT NAME, 'Modem' AS SOURCE, '-' AS FROMADDRESS,'-', MOBILENO, MESSAGE, NULL,CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END as ENABLE  FROM AM_SMSMODEMACTION, AM_ACTIONPROFILE WHERE AM_SMSMODEMACTION.ID = AM_ACTIONPROFILE.ID UNION SELECT NAME, 'SMS Gateway' AS SOURCE ,PROVIDER,'-' AS FROMADDRESS, MOBILENO, MESSAGE,CASE WHEN APPENDMESSAGE = 1 THEN 'true' ELSE 'false' END AS  APPENDMESSAGE,CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END as ENABLE FROM AM_SMSGATEWAYACTION, AM_ACTIONPROFILE WHERE AM_SMSGATEWAYACTION.ID = AM_ACTIONPROFILE.ID";
                break;
            case 3:
                if (DBQueryUtil.isMssql()) {
                    // SQL Server builds the '#'-joined host list with FOR XML PATH and STUFF. The
                    // rows give '#h1#h2', and STUFF(...,1,1,'') drops the first character to leave
                    // 'h1#h2'. The TYPE and .value('.', ...) step returns characters such as '&'
                    // as written rather than entity-escaped. AM_ACTIONPROFILE.ID is in GROUP BY
                    // because the correlated subquery reads it, and this also keeps two actions
                    // with the same name on separate rows. An action with no targets exports an
                    // empty string here.
                    query = "SELECT AM_ACTIONPROFILE.NAME, CASE WHEN AM_SERVERCMDACTION.TYPE IN (1,2,3) THEN 'Remote Server' ELSE 'Local Server' END AS ScriptLocation, CASE WHEN AM_SERVERCMDACTION.TYPE = 1 THEN 'Auto-select Hosts' WHEN AM_SERVERCMDACTION.TYPE = 2 THEN 'Selected Hosts' WHEN AM_SERVERCMDACTION.TYPE = 3 THEN 'All hosts in the selected monitor group' ELSE '-' END AS TargetServers, ISNULL(NULLIF(STUFF((SELECT DISTINCT '#' + TargetHost FROM (SELECT DISTINCT AM_ACTIONHOST_MAPPER.HOSTID, AM_ManagedObject.ResourceName AS TargetHost FROM AM_ACTIONHOST_MAPPER LEFT JOIN AM_ManagedObject ON AM_ACTIONHOST_MAPPER.HOSTID = AM_ManagedObject.RESOURCEID JOIN HostDetails ON HostDetails.ResourceName = AM_ManagedObject.ResourceName AND COMPONENTNAME = 'HOST' WHERE AM_ACTIONHOST_MAPPER.ACTIONID = AM_ACTIONPROFILE.ID UNION ALL SELECT DISTINCT AM_ACTIONHOST_MAPPER.HOSTID, AM_SCRIPTHOSTDETAILS.HOSTNAME AS TargetHost FROM AM_ACTIONHOST_MAPPER LEFT JOIN AM_SCRIPTHOSTDETAILS ON AM_ACTIONHOST_MAPPER.HOSTID = AM_SCRIPTHOSTDETAILS.ID WHERE AM_ACTIONHOST_MAPPER.ACTIONID = AM_ACTIONPROFILE.ID UNION ALL SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.ResourceName AS TargetHost FROM AM_ACTION_ASSOCIATED_RESOURCES LEFT JOIN AM_ManagedObject ON AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID = AM_ManagedObject.RESOURCEID WHERE AM_ACTION_ASSOCIATED_RESOURCES.ID = AM_ACTIONPROFILE.ID) AS CombinedTargets FOR XML PATH(''), TYPE).value('.', 'NVARCHAR(MAX)'), 1, 1, ''), NULL), '') AS TargetHostsAndServers, AM_SERVERCMDACTION.COMMAND, AM_SERVERCMDACTION.DIRTOEXECUTE, ISNULL(SUCCESS_AC.NAME, '-') AS SUCCESS_EMAIL_ACTION_NAME, ISNULL(ERROR_AC.NAME, '-') AS ERROR_EMAIL_ACTION_NAME, ABORTAFTER, CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS ENABLE FROM AM_SERVERCMDACTION JOIN AM_ACTIONPROFILE ON AM_SERVERCMDACTION.ID = AM_ACTIONPROFILE.ID LEFT JOIN AM_ACTIONHOST_MAPPER ON AM_ACTIONHOST_MAPPER.ACTIONID = AM_ACTIONPROFILE.ID LEFT JOIN AM_EXECUTE_ACTION_STATUS EXECACT ON EXECACT.ID = AM_ACTIONPROFILE.ID LEFT JOIN AM_ACTIONPROFILE SUCCESS_AC ON SUCCESS_AC.ID = EXECACT.SUCCESS_EMAIL_ACTION_ID LEFT JOIN AM_ACTIONPROFILE ERROR_AC ON ERROR_AC.ID = EXECACT.ERROR_EMAIL_ACTION_ID LEFT JOIN AM_ACTION_ASSOCIATED_RESOURCES ON AM_ACTIONPROFILE.ID = AM_ACTION_ASSOCIATED_RESOURCES.ID LEFT JOIN AM_ManagedObject ON AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID = AM_ManagedObject.RESOURCEID WHERE AM_SERVERCMDACTION.COMMAND != 'Restart The Service' GROUP BY AM_ACTIONPROFILE.NAME, AM_SERVERCMDACTION.COMMAND, AM_SERVERCMDACTION.DIRTOEXECUTE, AM_SERVERCMDACTION.TYPE, SUCCESS_AC.NAME, ERROR_AC.NAME, ABORTAFTER, AM_ACTIONPROFILE.ENABLE, AM_ACTIONPROFILE.ID";
                    // This break must stay inside the if. Without it the SQL Server query would be
                    // overwritten by the general query below, which uses STRING_AGG with DISTINCT,
                    // a form SQL Server does not accept.
                    break;
                }
                // GROUP BY gives one row per action. The joins fan out per host and per associated
                // resource, so DISTINCT inside STRING_AGG removes repeated host names. COALESCE
                // gives '-' when no target matched. Commands equal to 'Restart The Service' are
                // left out in both queries.
                query = "SELECT AM_ACTIONPROFILE.NAME,CASE WHEN AM_SERVERCMDACTION.TYPE IN (1,2,3) THEN 'Remote Server' ELSE 'Local Server' END AS ScriptLocation, CASE WHEN AM_SERVERCMDACTION.TYPE = 1 THEN 'Auto-select Hosts' WHEN AM_SERVERCMDACTION.TYPE = 2 THEN 'Selected Hosts' WHEN AM_SERVERCMDACTION.TYPE = 3 THEN 'All hosts in the selected monitor group' ELSE '-' END AS TargetServers, COALESCE(STRING_AGG(DISTINCT CombinedTargets.TargetHost, '#'),'-') AS TargetHostsAndServers, AM_SERVERCMDACTION.COMMAND, AM_SERVERCMDACTION.DIRTOEXECUTE, COALESCE(SUCCESS_AC.NAME, '-') AS SUCCESS_EMAIL_ACTION_NAME, COALESCE(ERROR_AC.NAME, '-') AS ERROR_EMAIL_ACTION_NAME,ABORTAFTER,CASE WHEN AM_ACTIONPROFILE.ENABLE=1 THEN 'Enabled' ELSE 'Disabled' END AS ENABLE FROM AM_SERVERCMDACTION JOIN AM_ACTIONPROFILE ON AM_SERVERCMDACTION.ID = AM_ACTIONPROFILE.ID LEFT JOIN AM_ACTIONHOST_MAPPER ON AM_ACTIONHOST_MAPPER.ACTIONID = AM_ACTIONPROFILE.ID LEFT JOIN AM_EXECUTE_ACTION_STATUS EXECACT ON EXECACT.ID = AM_ACTIONPROFILE.ID LEFT JOIN AM_ACTIONPROFILE SUCCESS_AC ON SUCCESS_AC.ID = EXECACT.SUCCESS_EMAIL_ACTION_ID LEFT JOIN AM_ACTIONPROFILE ERROR_AC ON ERROR_AC.ID = EXECACT.ERROR_EMAIL_ACTION_ID LEFT JOIN AM_ACTION_ASSOCIATED_RESOURCES on AM_ACTIONPROFILE.ID = AM_ACTION_ASSOCIATED_RESOURCES.ID LEFT JOIN AM_ManagedObject on AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID = AM_ManagedObject.RESOURCEID LEFT JOIN (SELECT AM_ACTIONHOST_MAPPER.HOSTID, AM_ManagedObject.ResourceName AS TargetHost FROM AM_ACTIONHOST_MAPPER LEFT JOIN AM_ManagedObject ON AM_ACTIONHOST_MAPPER.HOSTID = AM_ManagedObject.RESOURCEID JOIN HostDetails ON HostDetails.ResourceName = AM_ManagedObject.ResourceName AND COMPONENTNAME='HOST' UNION ALL SELECT AM_ACTIONHOST_MAPPER.HOSTID, AM_SCRIPTHOSTDETAILS.HOSTNAME AS TargetHost FROM AM_ACTIONHOST_MAPPER LEFT JOIN AM_SCRIPTHOSTDETAILS ON AM_ACTIONHOST_MAPPER.HOSTID = AM_SCRIPTHOSTDETAILS.ID UNION ALL SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.ResourceName AS TargetHost from AM_ACTION_ASSOCIATED_RESOURCES join AM_ManagedObject ON AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID = AM_ManagedObject.RESOURCEID join AM_ACTIONPROFILE on AM_ACTIONPROFILE.ID = AM_ACTION_ASSOCIATED_RESOURCES.ID join AM_SERVERCMDACTION on AM_SERVERCMDACTION.ID = AM_ACTIONPROFILE.ID) AS CombinedTargets ON AM_ACTIONHOST_MAPPER.HOSTID = CombinedTargets.HOSTID OR (CombinedTargets.HOSTID = AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID AND AM_ACTION_ASSOCIATED_RESOURCES.ID = AM_ACTIONPROFILE.ID) WHERE AM_SERVERCMDACTION.COMMAND != 'Restart The Service' GROUP BY AM_ACTIONPROFILE.NAME, AM_SERVERCMDACTION.COMMAND, AM_SERVERCMDACTION.DIRTOEXECUTE, AM_SERVERCMDACTION.TYPE, SUCCESS_AC.NAME, ERROR_AC.NAME,ABORTAFTER,AM_ACTIONPROFILE.ENABLE";
                break;
            case 7:
            case 8:
            case 9:
            case 1500:
                // Types 7, 8, 9 and 1500 share this query and only the WHERE value changes: 9
                // gives "WHERE ACTION.TYPE=9". Since actionType is an int, the appended text is
                // always a number. Any type other than 7 and 8 is labelled 'Perform GC'. Rows with
                // no matching profile drop out because WHERE tests ACTION.TYPE.
                query = "SELECT ACTION.NAME, CASE WHEN ACTION.TYPE = 7 THEN 'Thread dump' WHEN ACTION.TYPE = 8 THEN 'Heap Dump' ELSE 'Perform GC' END as ACTIONTYPE,JRE.COUNT as count, DELAY,CASE WHEN JRE.TYPE = 1 THEN 'Auto-select JRE' WHEN JRE.TYPE = 2 THEN 'All JREs in the selected Monitor group' WHEN JRE.TYPE = 3 THEN 'Specific Host' ELSE 'Specific JRE' END AS TARGET_TYPE,CASE WHEN AM_ManagedObject.TYPE = 'HAI' THEN AM_ManagedObject.DisplayName ELSE COALESCE(AM_ManagedObject.RESOURCENAME,'-') END AS TARGET_RESOURCE,COALESCE(PROF.NAME,'-') as NOTIFY_ACTION,CASE WHEN ACTION.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable  FROM AM_JREACTIONS JRE LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.ID=ACTION.ID LEFT JOIN AM_ManagedObject ON JRE.TARGET_RESID = AM_ManagedObject.RESOURCEID LEFT JOIN AM_EMAILACTION EMAIL ON EMAIL.ID = JRE.EMAIL_ACTION_ID LEFT JOIN AM_ACTIONPROFILE PROF on PROF.ID = JRE.EMAIL_ACTION_ID WHERE ACTION.TYPE=" + actionType + " ORDER BY ACTION.NAME";
                break;
            case 21:
                query = "SELECT AM_ACTIONPROFILE.NAME, CASE WHEN AM_SLACK_ACTION.EXECUTIONTYPE = 1 THEN 'Applications Manager' ELSE 'Slack User' END AS EXECUTIONTYPE , CASE WHEN AM_SLACK_ACTION.TYPE = 1 THEN 'Channel' ELSE 'Member' END AS TYPE ,USER_CHANNEL_NAME, TITLE_MESSAGE, DETAIL_MESSAGE,CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_SLACK_ACTION join AM_ACTIONPROFILE on AM_SLACK_ACTION.ID=AM_ACTIONPROFILE.ID";
                break;
            case 32:
                // For this type the export labels AM_JREACTIONS.COUNT as ProfilingDuration and
                // DELAY as TopNThreads.
                query = "SELECT ACTION.NAME, 'APMInsight Thread Profile' AS ACTIONTYPE, JRE.COUNT AS ProfilingDuration, JRE.DELAY AS TopNThreads, 'Monitor that triggers the alarm' AS TARGET_TYPE, COALESCE(PROF.NAME,'-') AS NOTIFY_ACTION, CASE WHEN ACTION.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_JREACTIONS JRE LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.ID=ACTION.ID LEFT JOIN AM_EMAILACTION EMAIL ON EMAIL.ID = JRE.EMAIL_ACTION_ID LEFT JOIN AM_ACTIONPROFILE PROF ON PROF.ID = JRE.EMAIL_ACTION_ID WHERE ACTION.TYPE=32 ORDER BY ACTION.NAME";
                break;
            case 37:
                query = "SELECT AM_ACTIONPROFILE.NAME, AM_ANSIBLE_ACTION.PLAYBOOK_PATH, COALESCE(AM_ANSIBLE_ACTION.ARGUMENTS,'-') AS ARGUMENTS, AM_ANSIBLE_ACTION.EXECUTION_TIMEOUT, COALESCE(SUCCESS_AC.NAME,'-') AS SUCCESS_EMAIL_ACTION_NAME, COALESCE(ERROR_AC.NAME,'-') AS ERROR_EMAIL_ACTION_NAME, CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_ANSIBLE_ACTION join AM_ACTIONPROFILE on AM_ANSIBLE_ACTION.ID = AM_ACTIONPROFILE.ID LEFT JOIN AM_EXECUTE_ACTION_STATUS EXECACT ON EXECACT.ID = AM_ACTIONPROFILE.ID LEFT JOIN AM_ACTIONPROFILE SUCCESS_AC ON SUCCESS_AC.ID = EXECACT.SUCCESS_EMAIL_ACTION_ID LEFT JOIN AM_ACTIONPROFILE ERROR_AC ON ERROR_AC.ID = EXECACT.ERROR_EMAIL_ACTION_ID ORDER BY AM_ACTIONPROFILE.NAME";
                break;
            case 501:
                // The decoded password only decides AUTHENTICATION_TYPE and is not itself a
                // column. OAuth wins when OAUTH_PROVIDERID is set and not -1. Otherwise a
                // non-empty USERNAME together with a non-empty decoded password gives 'Basic /
                // NTLM', and anything else is 'No auth'. Commas in parameters and headers become
                // '#', so 'a=1,b=2' exports as 'a=1#b=2'. A SEND_SUCCESS_RESPONSETYPE other than 1
                // or 2 exports as an empty string.
                query = "SELECT AM_ACTIONPROFILE.NAME, RESTAPI.URL, FORM_SUBMISSION_METHOD, PAYLOAD, REPLACE(CUSTOM_PARAMETERS, ',', '#') AS CUSTOM_PARAMETERS,REPLACE(REQUEST_HEADERS, ',', '#') AS REQUEST_HEADERS, USER_AGENT, CASE WHEN OAUTH_PROVIDERID IS NOT NULL AND OAUTH_PROVIDERID <> -1 THEN 'OAuth' WHEN COALESCE(USERNAME, '') <> '' AND COALESCE(" + DBQueryUtil.decodeToString("PASSWORD") + ", '') <> '' THEN 'Basic / NTLM' ELSE 'No auth' END AS AUTHENTICATION_TYPE,OAUTH_PROVIDERID, USERNAME,COALESCE(SUCCESS_ACTION.NAME,'-') AS SUCCESS_NOTIFY,CASE WHEN SEND_SUCCESS_RESPONSETYPE = 1 THEN 'Link' WHEN SEND_SUCCESS_RESPONSETYPE = 2 THEN 'Inline' ELSE '' END AS SEND_SUCCESS_RESPONSETYPE, COALESCE(ERROR_ACTION.NAME,'-') AS FAILURE_NOTIFY,TIMEOUT,CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_RESTAPI_ACTION RESTAPI LEFT JOIN AM_ACTIONPROFILE AS SUCCESS_ACTION ON RESTAPI.SUCCESS_EMAIL_ACTION_ID = SUCCESS_ACTION.ID LEFT JOIN AM_ACTIONPROFILE AS ERROR_ACTION ON RESTAPI.ERROR_EMAIL_ACTION_ID = ERROR_ACTION.ID LEFT JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = RESTAPI.ID";
                break;
            case 1510:
                // Three UNION branches cover trap versions 3, 2 and 1, each with 16 columns. '-'
                // fills the columns a version lacks, and the names come from the first (v3)
                // branch. A new column has to go at the same position in all three. GENERICTYPE
                // values 0 to 5 get names; anything else reads 'enterpriseSpecific'.
                query = "SELECT AM_ACTIONPROFILE.NAME, DESTINATIONHOST, DESTINATIONPORT, OBJECTID,VARBINDS,CASE WHEN MESSAGEFORMAT = 1 THEN 'Plain Text' ELSE 'HTML' END AS MESSAGEFORMAT,'-' as GENERICTYPE, '-' AS ENTERPRISE,SNMPTRAPOID,USERNAME,CONTEXTNAME," +
                        "ENGINEID,SECURITYLEVEL,AUTHPROTOCOL AS AUTHPROTOCOL,PRIVPROTOCOL AS PRIVPROTOCOL, CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM " +
                        "AM_V3_TRAPACTION JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = AM_V3_TRAPACTION.ID UNION SELECT AM_ACTIONPROFILE.NAME, DESTINATIONHOST, DESTINATIONPORT, " +
                        "OBJECTID, VARBINDS,CASE WHEN MESSAGEFORMAT = 1 THEN 'Plain Text' ELSE 'HTML' END AS MESSAGEFORMAT,'-', '-',SNMPTRAPOID,'-', '-', '-', '-', '-', '-', CASE WHEN " +
                        "AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_V2_TRAPACTION JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = " +
                        "AM_V2_TRAPACTION.ID UNION SELECT NAME, DESTINATIONHOST, DESTINATIONPORT, OBJECTID,VARBINDS,CASE WHEN MESSAGEFORMAT = 1 THEN 'Plain Text' ELSE 'HTML' END AS " +
                        "MESSAGEFORMAT, CASE WHEN GENERICTYPE=0 THEN 'coldStart' WHEN GENERICTYPE = 1 THEN 'warmStart' WHEN GENERICTYPE = 2 THEN 'linkdown' WHEN GENERICTYPE = 3 THEN 'linkUp' " +
                        "WHEN GENERICTYPE = 4 THEN 'authenticationFailure'  WHEN GENERICTYPE = 5 THEN 'egpNeighbourLoss'  ELSE 'enterpriseSpecific' END AS GENERICTYPE, ENTERPRISE,'-','-', '-','-', " +
                        "'-','-', '-',CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_V1_TRAPACTION JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = AM_V1_TRAPACTION.ID";
                break;
            case 1520:
                // Types 14 to 16 are labelled Amazon and 22 to 24 Azure. The inner join on
                // AM_ManagedObject leaves out actions whose target resource has no row there.
                query = "SELECT ACTION.NAME, CASE WHEN ACTION.TYPE IN (14,15,16) THEN 'Amazon' ELSE 'Azure' END AS MONITORTYPE,CASE WHEN ACTION.TYPE = 14 THEN 'Start Instances' WHEN ACTION.TYPE = 22 THEN 'Start VM' WHEN ACTION.TYPE = 15 THEN 'Stop Instances'  WHEN ACTION.TYPE = 23 THEN 'Stop VM' WHEN ACTION.TYPE = 16 THEN 'Restart Instances' ELSE 'Restart VM' END AS ActionType, CASE WHEN JRE.TYPE = 6 AND ACTION.TYPE IN (14,15,16) THEN 'All EC2 instances in the selected monitor group' WHEN JRE.TYPE = 6 AND ACTION.TYPE IN (22,23,24) THEN 'All VMs in the selected monitor group' WHEN JRE.TYPE = 8 and ACTION.TYPE IN (14,15,16) THEN 'All EC2 Instances in the selected Amazon Monitor' WHEN JRE.TYPE = 9 and ACTION.TYPE IN (22,23,24) THEN 'All VMs in the selected Azure Monitor' WHEN JRE.TYPE = 7 and ACTION.TYPE IN (14,15,16) THEN 'Specific EC2 instance' ELSE 'Specific Virtual Machine' END AS TARGET_TYPENAME,AM_ManagedObject.DISPLAYNAME AS TARGET_RESOURCE, COALESCE(EMAIL_ACTION.NAME,'-') AS NOTIFY_ACTION ,CASE WHEN ACTION.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_JREACTIONS JRE LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.ID = ACTION.ID JOIN AM_ManagedObject ON JRE.TARGET_RESID = AM_ManagedObject.RESOURCEID LEFT JOIN AM_EMAILACTION EMAIL ON EMAIL.ID = JRE.EMAIL_ACTION_ID LEFT JOIN AM_ACTIONPROFILE EMAIL_ACTION ON JRE.EMAIL_ACTION_ID = EMAIL_ACTION.ID WHERE ACTION.TYPE IN (14,15,16,22,23,24) ORDER BY ACTION.NAME";
                break;
            case 1530:
                // Codes come in groups per hypervisor: those ending in 1 start, those ending in 2
                // stop, and those ending in 3 restart. Nutanix has only 26 and 27. HOST_TYPE has
                // no ELSE, so a code added to the WHERE list must also be added there or it
                // exports NULL. There is no ORDER BY here.
                query = "SELECT ACTION.NAME AS DisplayName,CASE WHEN ACTION.TYPE IN (801,802,803) THEN 'Citrix Hypervisor' WHEN ACTION.TYPE IN (701,702,703) THEN 'KVM' WHEN ACTION.TYPE IN (26,27) THEN 'Nutanix Server' WHEN ACTION.TYPE IN (101,102,103) THEN 'Vmware' WHEN ACTION.TYPE IN (601,602,603) THEN 'OracleVM Server' WHEN ACTION.TYPE IN (201,202,203) THEN 'Hyper-V' END AS HOST_TYPE,CASE WHEN ACTION.TYPE IN (801,701,101,26,601,201) THEN 'Start VM' WHEN ACTION.TYPE IN (802,702,102,27,602,202) THEN 'Stop VM' ELSE 'Restart VM' END AS VM_ACTION,CASE WHEN JRE.TYPE = 2 THEN 'All VMs in the selected Monitor group' WHEN JRE.TYPE = 3 THEN 'All VMs in the selected VMware Host' WHEN JRE.TYPE = 5 THEN 'All VMs in the selected Hyper-V Host' WHEN JRE.TYPE = 4 THEN 'Specific Virtual Machine' WHEN JRE.TYPE = 6 THEN 'All VMs in the selected Citrix Hypervisor' WHEN JRE.TYPE = 10 THEN 'All VMs in the selected KVM Host' WHEN JRE.TYPE = 11 THEN 'All VMs in the selected Oracle VM Server' WHEN JRE.TYPE = 12 THEN 'All VMs in the selected Nutanix VM Server' ELSE 'Auto-select VM' END AS TARGET_TYPE,CASE WHEN AM_ManagedObject.TYPE = 'HAI' THEN AM_ManagedObject.DisplayName ELSE COALESCE(AM_ManagedObject.RESOURCENAME,'-') END AS TARGET_RESOURCE, DELAY,COALESCE(EMAIL_ACTION.NAME,'-') AS NOTIFY_ACTION, CASE WHEN ACTION.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_JREACTIONS JRE LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.ID = ACTION.ID JOIN AM_ManagedObject ON JRE.TARGET_RESID = AM_ManagedObject.RESOURCEID LEFT JOIN AM_EMAILACTION EMAIL ON EMAIL.ID = JRE.EMAIL_ACTION_ID LEFT JOIN AM_ACTIONPROFILE EMAIL_ACTION ON JRE.EMAIL_ACTION_ID = EMAIL_ACTION.ID WHERE ACTION.TYPE IN (801,802,803,701,702,703,26,27,101,102,103,601,602,603,201,202,203)";
                break;
            case 1570:
                if (DBQueryUtil.isMssql()) {
                    // This uses the same '#' list technique as the SQL Server script query, with
                    // STUFF stripping the leading '#'. PROF.ID is grouped because the correlated
                    // subqueries reference it. SelectedServers falls back to '-' when the action
                    // has no associated resources.
                    query = "SELECT PROF.NAME, CASE WHEN PROF.TYPE = 301 THEN 'Start Services' WHEN PROF.TYPE = 302 THEN 'Stop Services' ELSE 'Restart Services' END AS ActionType, (SELECT STUFF((SELECT DISTINCT '#' + SERVICE_NAME FROM AM_WINSERVICEACTION_SERVICE_SELECTED WHERE AM_WINSERVICEACTION_SERVICE_SELECTED.ID = PROF.ID FOR XML PATH(''), TYPE).value('.', 'NVARCHAR(MAX)'), 1, 1, '')) AS SelectedServices, CASE WHEN JRE.TYPE = 1 THEN 'Auto-select Servers' WHEN JRE.TYPE = 2 THEN 'Selected Servers' ELSE 'All Servers in the selected monitor group' END AS TargetServers, COALESCE((SELECT STUFF((SELECT DISTINCT '#' + Displayname FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID IN (SELECT RESOURCEID FROM AM_ACTION_ASSOCIATED_RESOURCES WHERE AM_ACTION_ASSOCIATED_RESOURCES.ID = PROF.ID) FOR XML PATH(''), TYPE).value('.', 'NVARCHAR(MAX)'), 1, 1, '')), '-') AS SelectedServers, COALESCE(ACTION.NAME, '-') AS NotifyAction, CASE WHEN PROF.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS ENABLE FROM AM_ACTIONPROFILE AS PROF JOIN AM_JREACTIONS AS JRE ON PROF.ID = JRE.ID LEFT JOIN AM_WINSERVICEACTION_SERVICE_SELECTED ON AM_WINSERVICEACTION_SERVICE_SELECTED.ID = PROF.ID LEFT JOIN AM_ACTION_ASSOCIATED_RESOURCES ON AM_ACTION_ASSOCIATED_RESOURCES.ID = PROF.ID LEFT JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.EMAIL_ACTION_ID = ACTION.ID WHERE PROF.ID = JRE.ID AND PROF.TYPE IN (301, 302, 303) GROUP BY PROF.NAME, PROF.TYPE, JRE.TYPE, JRE.EMAIL_ACTION_ID, ACTION.NAME, PROF.ENABLE, PROF.ID";
                } else {
                    // STRING_AGG(DISTINCT ...) removes the repeats caused by joining services and
                    // resources together. Two services and three servers give six joined rows but
                    // one entry each in the lists. Without COALESCE, SelectedServers is NULL when
                    // no resources are associated.
                    query = "SELECT PROF.NAME,CASE WHEN PROF.TYPE = 301 THEN 'Start Services' WHEN PROF.TYPE = 302 THEN 'Stop Services' ELSE 'Restart Services' END AS ActionType,STRING_AGG(DISTINCT AM_WINSERVICEACTION_SERVICE_SELECTED.SERVICE_NAME, '#') AS SelectedServices," +
                            "CASE WHEN JRE.TYPE = 1 THEN 'Auto-select Servers' WHEN JRE.TYPE = 2 THEN 'Selected Servers' else 'All Servers in the selected monitor group' END as TargetServers, STRING_AGG(DISTINCT AM_ManagedObject.Displayname, '#') AS SelectedServers, COALESCE(ACTION.NAME,'-') as NotifyAction," +
                            "CASE WHEN PROF.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS ENABLE FROM AM_ACTIONPROFILE AS PROF JOIN AM_JREACTIONS AS JRE ON PROF.ID = JRE.ID LEFT JOIN AM_WINSERVICEACTION_SERVICE_SELECTED ON AM_WINSERVICEACTION_SERVICE_SELECTED.ID = PROF.ID " +
                            "LEFT JOIN AM_ACTION_ASSOCIATED_RESOURCES ON AM_ACTION_ASSOCIATED_RESOURCES.ID = PROF.ID LEFT JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.EMAIL_ACTION_ID = ACTION.ID WHERE PROF.ID = JRE.ID and PROF.TYPE IN (301,302,303) GROUP BY PROF.NAME, PROF.TYPE, JRE.TYPE, JRE.EMAIL_ACTION_ID,ACTION.NAME,PROF.ENABLE";
                }
                break;
            case 1580:
                if (DBQueryUtil.isMssql()) {
                    // FOR XML PATH('') without TYPE and .value returns XML-escaped text, so a job
                    // named 'A&B' comes out as 'A&amp;B'. These subqueries read the job and
                    // resource tables directly, so the fan-out of the outer joins does not repeat
                    // names. PROF.ID is grouped because the subqueries reference it.
                    query = "SELECT PROF.NAME, CASE WHEN PROF.TYPE = 401 THEN 'Start Job' WHEN PROF.TYPE = 402 THEN 'Stop Job' ELSE 'Restart Job' END AS ActionType, (SELECT STUFF((SELECT '#' + JOBNAME FROM AM_SQLJOBACTION WHERE AM_SQLJOBACTION.ID = PROF.ID FOR XML PATH('')), 1, 1, '')) AS JOB_NAMES, CASE WHEN JRE.TYPE = 1 THEN 'Auto-select Servers' WHEN JRE.TYPE = 2 THEN 'Selected Servers' ELSE 'All Servers in the selected monitor group' END AS TargetServers, COALESCE((SELECT STUFF((SELECT '#' + Displayname FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID IN (SELECT RESOURCEID FROM AM_ACTION_ASSOCIATED_RESOURCES WHERE AM_ACTION_ASSOCIATED_RESOURCES.ID = PROF.ID) FOR XML PATH('')), 1, 1, '')), '-') AS SelectedServers, COALESCE(ACTION.NAME, '-') AS NotifyAction, CASE WHEN PROF.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_ACTIONPROFILE AS PROF JOIN AM_JREACTIONS AS JRE ON PROF.ID = JRE.ID JOIN AM_SQLJOBACTION ON AM_SQLJOBACTION.ID = PROF.ID LEFT JOIN AM_ACTION_ASSOCIATED_RESOURCES ON AM_ACTION_ASSOCIATED_RESOURCES.ID = PROF.ID LEFT JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.EMAIL_ACTION_ID = ACTION.ID WHERE PROF.ID = JRE.ID GROUP BY PROF.NAME, PROF.TYPE, JRE.TYPE, JRE.EMAIL_ACTION_ID, ACTION.NAME, PROF.ENABLE, PROF.ID";
                } else {
                    // The inner join on AM_SQLJOBACTION drops actions with no job rows. The WHERE
                    // has no type filter, so any profile with both an AM_JREACTIONS row and a job
                    // row is exported.
                    query = "SELECT PROF.NAME,CASE WHEN PROF.TYPE = 401 THEN 'Start Job' WHEN PROF.TYPE = 402 THEN 'Stop Job' ELSE 'Restart Job' END AS ActionType,STRING_AGG(DISTINCT AM_SQLJOBACTION.JOBNAME, '#') AS JOB_NAMES ,CASE WHEN JRE.TYPE = 1 THEN 'Auto-select Servers' WHEN JRE.TYPE = 2 THEN 'Selected Servers' else 'All Servers in the selected monitor group' END as TargetServers, COALESCE(STRING_AGG(DISTINCT AM_ManagedObject.Displayname, '#'),'-') AS SelectedServers, COALESCE(ACTION.NAME,'-') as NotifyAction,CASE WHEN PROF.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_ACTIONPROFILE AS PROF JOIN AM_JREACTIONS AS JRE ON PROF.ID = JRE.ID JOIN AM_SQLJOBACTION ON AM_SQLJOBACTION.ID = PROF.ID LEFT JOIN AM_ACTION_ASSOCIATED_RESOURCES ON AM_ACTION_ASSOCIATED_RESOURCES.ID = PROF.ID LEFT JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.EMAIL_ACTION_ID = ACTION.ID WHERE PROF.ID = JRE.ID GROUP BY PROF.NAME, PROF.TYPE, JRE.TYPE, JRE.EMAIL_ACTION_ID,ACTION.NAME,PROF.ENABLE";
                }
                break;
            case 1590:
                // PRIORITY is compared as text, and values other than '1', '2' and '3' pass
                // through unchanged. COALESCE(ITEM,'-') has no alias, so its column header depends
                // on the database. The inner join leaves out actions without an
                // AM_SDESK_TICKET_DETAILS row.
                query = "SELECT AM_ACTIONPROFILE.NAME,CASE WHEN AM_ACTIONPROFILE.TYPE = 17 THEN 'REST API Key' WHEN AM_ACTIONPROFILE.TYPE = 19 THEN '-' ELSE 'Credential' END AS LOGTICKETBASEDON , COALESCE(TICKET.ACCOUNT,'-') as ACCOUNTNAME,COALESCE(TICKET.SITE,'-') AS SITENAME, TEMPLATE,CATEGORY,SUBCATEGORY,COALESCE(ITEM,'-'),CASE WHEN PRIORITY = '1' THEN 'High' WHEN PRIORITY = '2' THEN 'Medium'  WHEN PRIORITY = '3' THEN 'Low' ELSE PRIORITY END AS URGENCY, TICKETGROUP,TECHNICIAN, COALESCE(SDESK.SITE,'-') AS SITE,CUSTOMFIELDS,COALESCE(TICKET.REQUESTER,'-') AS REQUESTER, SUBJECT, MESSAGE,CASE WHEN APPENDMESSAGE = 1 THEN 'true' ELSE 'false' END AS APPENDMESSAGE,CASE WHEN AM_ACTIONPROFILE.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable  from AM_EMAILACTION join AM_ACTIONPROFILE on  AM_EMAILACTION.ID =AM_ACTIONPROFILE.ID join AM_SDESK_TICKET_DETAILS SDESK on SDESK.ID=AM_ACTIONPROFILE.ID LEFT JOIN TicketProfileRequesterMapping TICKET on TICKET.PROFILEID = SDESK.ID";
                break;
            case 1600:
                // Codes 850 and 851 are start and stop, and any other listed code is restart. The
                // inner join on AM_ManagedObject drops actions whose target is missing.
                query = "SELECT ACTION.NAME,CASE WHEN ACTION.TYPE = 850 THEN 'Start Container' WHEN ACTION.TYPE = 851 THEN 'Stop Container' ELSE 'Restart Container' END AS ActionType,CASE WHEN JRE.TYPE = 8 THEN 'All containers in the selected Docker' WHEN JRE.TYPE = 7 THEN 'All containers in the selected monitor group' ELSE 'Specific Container' END AS TARGET_TYPE,AM_ManagedObject.DISPLAYNAME as TARGET_RESOURCE,DELAY,COALESCE(EMAIL_ACTION.NAME,'-') AS NOTIFY_ACTION,CASE WHEN ACTION.ENABLE = 1 THEN 'Enabled' ELSE 'Disabled' END AS Enable FROM AM_JREACTIONS JRE LEFT JOIN AM_ACTIONPROFILE ACTION ON JRE.ID=ACTION.ID JOIN AM_ManagedObject ON JRE.TARGET_RESID = AM_ManagedObject.RESOURCEID LEFT JOIN AM_EMAILACTION EMAIL ON EMAIL.ID = JRE.EMAIL_ACTION_ID  LEFT JOIN AM_ACTIONPROFILE EMAIL_ACTION ON JRE.EMAIL_ACTION_ID = EMAIL_ACTION.ID WHERE ACTION.TYPE IN (850,851,852) ORDER BY ACTION.NAME";
                break;
        }
        return query;
    }


  public static Hashtable<String,Object> getExportActions(int actionType, HttpServletRequest request) {
    Hashtable<String,Object> actionDetails = new Hashtable<String,Object>();
    String actionQuery=null;
    try {
      actionQuery = getActionsExportQuery(actionType);
      actionDetails = getActionDetails(actionQuery);
      getHeadersForExport(actionType, actionDetails);
      actionDetails.put("ActionType", actionType);
    } catch(Exception e) {
      e.printStackTrace();
      AMLog.debug("ActionsUtil : getExportActions : Error occurred while getting export data for the Action type :"+actionType +" Error : "+e.getMessage());
    }
    return actionDetails;
  }

  public static void getHeadersForExport(int actionType ,Hashtable<String,Object> actionDetails) {
    try {
      String headers = "";
      String displayName = "";
      if (actionType == 1) {
          headers = FormatUtil.getString("am.actions.export.email.action");
          displayName = FormatUtil.getString("am.webclient.newaction.emailaction");
      } else if (actionType == 2) {
          headers = FormatUtil.getString("am.actions.export.sms.action");
          displayName = FormatUtil.getString("am.webclient.newaction.smsaction");
      } else if (actionType == 3) {
          headers = FormatUtil.getString("am.actions.export.exeprogram.action");
          displayName = FormatUtil.getString("am.webclient.newaction.executeprogram");
      } else if (actionType == 1510) {
          headers = FormatUtil.getString("am.actions.export.snmptrap.action");
          displayName = FormatUtil.getString("am.webclient.viewaction.trap");
      } else if (actionType == 1570) {
          headers = FormatUtil.getString("am.actions.export.winservices.action");
          displayName = FormatUtil.getString("am.auditlog.operation.windows_service_action");
      } else if (actionType == 1590) {
          headers = FormatUtil.getString("am.actions.export.ticket.action");
          displayName= FormatUtil.getString("webclient.fault.alarm.raise.ticket.execute.action");
      } else if (actionType == 1580) {
          headers = FormatUtil.getString("am.actions.export.sqljob.action");
          displayName = FormatUtil.getString("am.webclient.monitors.sqlserver.jobactions.title");
      } else if (actionType == 7) {
          headers = FormatUtil.getString("am.actions.export.jre.threaddump.action");
          displayName = FormatUtil.getString("am.javaruntime.action.threaddump");
      } else if (actionType == 8) {
          headers = FormatUtil.getString("am.actions.export.jre.heapdump.action");
          displayName = FormatUtil.getString("am.javaruntime.action.heapdump");
      } else if (actionType == 9) {
          headers = FormatUtil.getString("am.actions.export.jre.performgc.action");
          displayName = FormatUtil.getString("am.javaruntime.action.performgc");
      } else if (actionType == 32) {
          headers = FormatUtil.getString("am.threadprofile.action.export");
          displayName = FormatUtil.getString("am.threadprofile.action.text");
      } else if (actionType == 1520) {
          headers = FormatUtil.getString("am.actions.export.cloud.action");
          displayName = FormatUtil.getString("am.cloud.action.text");
      } else if (actionType == 21) {
          headers = FormatUtil.getString("am.actions.export.slack.action");
          displayName = FormatUtil.getString("am.slackaction.text");
      } else if (actionType == 1530) {
          headers = FormatUtil.getString("am.actions.export.vm.action");
          displayName = FormatUtil.getString("am.vm.action");
      } else if (actionType == 1600) {
          headers = FormatUtil.getString("am.actions.export.container.action");
          displayName = FormatUtil.getString("am.container.action.createnew");
      } else if (actionType == 501) {
          headers = FormatUtil.getString("am.actions.export.restapi.action");
          displayName = FormatUtil.getString("am.webhookaction.text");
      } else if (actionType == 37) {
          headers = FormatUtil.getString("am.actions.export.ansible.action");
          displayName = FormatUtil.getString("am.ansibleaction.createnew");
      }

      actionDetails.put("Headers", headers);
      actionDetails.put("DisplayName",displayName);
    } catch(Exception e) {
      e.printStackTrace();
      AMLog.debug("ActionsUtil : getHeadersForExport : Error occurred while getting csv headers :"+actionType+" Error : "+e.getMessage());
    }
  }


  public static void deleteSMSModemJARs() {
    try {
      InAppNotificationService.deleteNotificationsByCode(InAppNotificationCode.SMS_MODEM_ACTION_NOTIFICATION.getCode());
      DBUtil.insertOrUpdateGlobalConfigValue("smsModemConfigured", "false");
      File smsconf = new File("."+File.separator+"conf"+File.separator+"SMSServer.conf");
      if(smsconf.exists()){
        Properties smsprops = new Properties();
        smsprops.load(new FileInputStream(smsconf));
        smsprops.put("modemConfigured", "false");
        try (FileOutputStream fos = new FileOutputStream(smsconf)) {
          smsprops.store(fos, "SMSServer conf. Do not edit this file.");
        }
      }
    } catch(Exception e) {
      AMLog.debug("ActionsUtil : deleteSMSModemJARs : Error occurred while deleting SMS Modem JARs :"+e.getMessage());
      e.printStackTrace();		
    }
  }

  public static void addEmailAuditDetails(Properties emailAuditDetails) {
    addTriggeredActionDetails(emailAuditDetails, ACTION_TYPE_MODULE.AM_EMAIL_AUDIT);
  }

  public static long insertIntoActionExecutionAuditTable(Properties actionExecutionDetails) throws Exception {
    PreparedStatement ps = null;
    String query = "INSERT INTO AM_ACTION_EXECUTION_AUDIT VALUES (?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    try {
      long mappingId = AMActionExecutionDAO.getMappingId();
      if(mappingId==-1) {
        AMLog.logActionInfo("Mapping Id out of range. for Action Details = "+actionExecutionDetails);
        return -1;
      }
      ps = AMConnectionPool.getPreparedStatement(query.toString());
      ps.setLong(1, Long.parseLong(actionExecutionDetails.getProperty("RESOURCEID")));
      ps.setString(2, actionExecutionDetails.getProperty("RESOURCENAME"));
      ps.setString(3, actionExecutionDetails.getProperty("DISPLAYNAME"));
      ps.setString(4, actionExecutionDetails.getProperty("RESOURCETYPE","--"));
      ps.setLong(5, Long.parseLong(actionExecutionDetails.getProperty("MONITORRESOURCEID","-1")));
      ps.setString(6, actionExecutionDetails.getProperty("MONITORDISPLAYNAME","--"));
      ps.setString(7, actionExecutionDetails.getProperty("MONITORRESOURCETYPE","--"));
      ps.setString(8, actionExecutionDetails.getProperty("RESOURCEPATH","--"));
      ps.setLong(9, Long.parseLong(actionExecutionDetails.getProperty("ATTRIBUTEID")));
      ps.setString(10, actionExecutionDetails.getProperty("ATTRIBUTENAME"));
      ps.setLong(11, Long.parseLong(actionExecutionDetails.getProperty("SEVERITY")));
      ps.setLong(12, Long.parseLong(actionExecutionDetails.getProperty("EXECUTIONTIME")));
      ps.setLong(13, mappingId);
      AMConnectionPool.executeUpdateStmt(ps);
      return mappingId;

    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logActionInfo("Exception occurred while inserting action execution details: "+ e.getMessage());
      return -1;
    }
    finally {
      AMConnectionPool.closePreparedStatement(ps);
    }
  }

  public static void addTriggeredActionDetails(List<Properties> actionDetails, ACTION_TYPE_MODULE module) {

    for (Properties actionExecutionDetails : actionDetails) {
      if(actionExecutionDetails.getProperty("MAPPINGID") != null &&
          !actionExecutionDetails.getProperty("MAPPINGID").equals("-1") ) {
        ActionsUtil.addTriggeredActionDetails(actionExecutionDetails, module);
      } else {
        AMLog.logActionInfo("Mapping Id out of range. for Action Details = "+actionExecutionDetails);
        return;
      }
    }
  }

  public static void addTriggeredActionDetails(Properties actionExecutionDetails, ACTION_TYPE_MODULE module) {
    if((actionExecutionDetails.getProperty("MAPPINGID") != null &&
        !actionExecutionDetails.getProperty("MAPPINGID").equals("-1") ) || 
        module == ACTION_TYPE_MODULE.AM_EMAIL_AUDIT) {
      PreparedStatement ps1 = null;
      // The table name is the module name; its columns drive the insert
      Map<String, Integer> columnDataTypes = DBQueryUtil.getColumnDataTypes(module.toString(), true);
      List<String> columns = new ArrayList<>(columnDataTypes.keySet());
      StringBuilder actionQuery = new StringBuilder("INSERT INTO ");
      actionQuery.append(module).append(" (");
      actionQuery.append(String.join(", ", columnDataTypes.keySet())).append(") ");
      actionQuery.append(DBQueryUtil.getValuesPreparedStmt(columns.size()));

      try {
        ps1 = AMConnectionPool.getPreparedStatement(actionQuery.toString());
        int index = 1;
        for (String column : columns) {
          String value = actionExecutionDetails.getProperty(column.toUpperCase());
          int sqlType = columnDataTypes.get(column);
          if (value == null) {
            ps1.setNull(index++, sqlType);
          } else {
            DBQueryUtil.setPreparedStatementValue(ps1, index++, sqlType, value);
          }
        }
        AMConnectionPool.executeUpdateStmt(ps1);

      } catch (Exception e) {
        e.printStackTrace();
        AMLog.logActionInfo("Exception occurred while inserting action execution details: "+ e.getMessage());
      }
      finally {
        AMConnectionPool.closePreparedStatement(ps1);
      }
    } else {
      AMLog.logActionInfo("Mapping Id out of range. for Action Details = "+actionExecutionDetails);
      return;
    }
  }

  public static boolean isExecProgramActionStatusApproved(String[] actionIds) {
    if(actionIds != null && actionIds.length != 0) {
      ResultSet rs = null;
      PreparedStatement ps = null;
      boolean isApproved = true;
      String approvedQuery = "SELECT APPROVED FROM AM_SERVERCMDACTION WHERE ID"+ DBQueryUtil.getInPreparedStmt(actionIds.length);
      try {
        ps = AMConnectionPool.getPreparedStatement(approvedQuery);
        for(int i =0 ; i < actionIds.length ;i++) {
          ps.setLong(i + 1, AMSecurityUtil.parseLong(actionIds[i]));
        }
        rs = AMConnectionPool.executeQuery(ps);
        while (rs.next()) {
          if(rs.getInt("APPROVED") == 0) {
            isApproved = false;
            break;
          }
        }
      } catch(Exception e) {
        e.printStackTrace();
        isApproved = false;
        AMLog.logActionInfo("ActionsUtil : isExecProgramActionStatusApproved :: Exception occurred while fetching the approved status of action(s) : "+  Arrays.toString(actionIds)+". Exception - " + e.getMessage());
      } finally {
        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
      }
      return isApproved;

    } else {
      return false;
    }
  }

  public static boolean isAnsibleActionStatusApproved(String[] actionIds) {
    if(actionIds != null && actionIds.length != 0) {
      ResultSet rs = null;
      PreparedStatement ps = null;
      boolean isApproved = true;
      String approvedQuery = "SELECT APPROVED FROM AM_ANSIBLE_ACTION WHERE ID"+ DBQueryUtil.getInPreparedStmt(actionIds.length);
      try {
        ps = AMConnectionPool.getPreparedStatement(approvedQuery);
        for(int i =0 ; i < actionIds.length ;i++) {
          ps.setLong(i + 1, AMSecurityUtil.parseLong(actionIds[i]));
        }
        rs = AMConnectionPool.executeQuery(ps);
        while (rs.next()) {
          if(rs.getInt("APPROVED") == 0) {
            isApproved = false;
            break;
          }
        }
      } catch(Exception e) {
        isApproved = false;
        AMLog.logActionInfo("ActionsUtil : isAnsibleActionStatusApproved :: Exception occurred while fetching the approved status of action(s) : "+  Arrays.toString(actionIds)+". Exception - " + e.getMessage());
      } finally {
        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
      }
      return isApproved;

    } else {
      return false;
    }
  }

  public void addTicketActionAudit(long resourceID, int attributeId, long actionId, int severity, HelpDeskResponse hdResponse, Properties actionProps, String httpMethod) {
    try {
      Properties ticketActionDetails = new Properties();
      long mappingId = Long.parseLong(actionProps.getProperty("MAPPINGID" , "-1"));
      ticketActionDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
      // No mapping yet (manual ticket action): create the audit row first
      if(mappingId == -1) {
        AMLog.logActionInfo("ActionsUtil :: addTicketActionAudit :: MappingId not created for Manual Ticket Action Details = "+actionProps);
        ticketActionDetails.setProperty("RESOURCEID", String.valueOf(resourceID));
        String resType = DBUtil.getMonitorTypeNameforResourceID(resourceID);
        if(resType == null) {
          resType = DBUtil.getChildMoTypeforResourceID(resourceID);
        }
        String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceID));
        if(displayName != null) {
          ticketActionDetails.setProperty("DISPLAYNAME", displayName);
        }
        String resourceName = DBUtil.getResourceNameFromId(String.valueOf(resourceID));
        if(resourceName != null) {
          ticketActionDetails.setProperty("RESOURCENAME", resourceName);
        }
        if(resType != null) {
          ticketActionDetails.setProperty("RESOURCETYPE", FormatUtil.getString(resType)); 
        }
        HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(String.valueOf(resourceID),1);
        if(parentinfo != null && parentinfo.get("RESOURCEID") != null && !(parentinfo.get("RESOURCEID").equals(String.valueOf(resourceID)))) {
          ticketActionDetails.setProperty("MONITORRESOURCEID", parentinfo.get("RESOURCEID"));
          if(parentinfo.get("DISPLAYNAME") != null) {
            ticketActionDetails.setProperty("MONITORDISPLAYNAME", parentinfo.get("DISPLAYNAME"));
          }
          ticketActionDetails.setProperty("MONITORRESOURCETYPE", parentinfo.get("TYPE") != null ? FormatUtil.getString(DBUtil.getDisplaynameForResourcetype(parentinfo.get("TYPE"))) : "");
          ticketActionDetails.setProperty("RESOURCEPATH", DBUtil.getResourcePath(resourceID,1,""));
        }

        ticketActionDetails.setProperty("ATTRIBUTEID", String.valueOf(attributeId));
        String attributeName = DBUtil.getAttributeDetails(attributeId)[1];
        if(attributeName != null) {
          ticketActionDetails.setProperty("ATTRIBUTENAME", attributeName);
        }
        ticketActionDetails.setProperty("SEVERITY", String.valueOf(severity));
        mappingId = insertIntoActionExecutionAuditTable(ticketActionDetails);
      }

      if(mappingId == -1) {
        AMLog.logActionInfo("ActionsUtil :: addTicketActionAudit :: Mapping Id out of range for Ticket Action Details = "+actionProps);
        return;
      }
      ticketActionDetails.setProperty("MAPPINGID", String.valueOf(mappingId));
      ticketActionDetails.setProperty("ACTIONID", String.valueOf(actionId));
      ticketActionDetails.setProperty("ACTIONNAME", actionProps.getProperty("name", "-"));
      ticketActionDetails.setProperty("ACTIONTYPE", actionProps.getProperty("actiontype", "-1"));

      ticketActionDetails.setProperty("HTTPMETHOD", httpMethod);

      if(hdResponse.getEndpointUrl() != null) {
        ticketActionDetails.setProperty("ENDPOINTURL", hdResponse.getEndpointUrl());
      }
      if(hdResponse.getRequestBody() != null) {
        ticketActionDetails.setProperty("REQUESTPAYLOAD", FormatUtil.hideSensitiveDataForLog(hdResponse.getRequestBody()));
      }

      int responseCode = hdResponse.getStatusCode();
      ticketActionDetails.setProperty("RESPONSECODE", String.valueOf(responseCode));

      if(hdResponse.getResponseBody() != null) {
        ticketActionDetails.setProperty("RESPONSEBODY", FormatUtil.hideSensitiveDataForLog(hdResponse.getResponseBody()));
      }

      ticketActionDetails.setProperty("STATUS", String.valueOf(responseCode ==200 || responseCode == 201 ));
      if(hdResponse.getMessage() != null) {
        ticketActionDetails.setProperty("MESSAGE", hdResponse.getMessage());
      }

      addTriggeredActionDetails(ticketActionDetails, ACTION_TYPE_MODULE.AM_TICKET_ACTION_EXECUTION);

    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logActionInfo("Exception occurred while inserting ticket action audit details: "+ e.getMessage());
    }
  }

	/**
	 * Records a SIEM action execution. It reuses the audit row given by MAPPINGID or creates one,
	 * then adds action and destination details under siemModuleName. Failures are logged and never
	 * thrown.
	 */
	public void addSIEMActionAudit(long resourceID, int attributeId, long actionId, int thresholdSeverity, long triggeringProfileId, boolean status, String message, Properties actionProps, ACTION_TYPE_MODULE siemModuleName){
		try{
			Properties siemAuditDetails = new Properties();
			// A non-numeric MAPPINGID throws here, and the whole audit is skipped by the catch
			// below.
			long mappingId = Long.parseLong(actionProps.getProperty("MAPPINGID","-1"));
			siemAuditDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
			// MAPPINGID -1 means no audit row exists yet for this execution. One is inserted with
			// the resource and attribute details, and its id is used. When a mapping id is passed
			// in, those details are not written again, and only the action-level properties below
			// are added.
			if(mappingId == -1) {
				siemAuditDetails.setProperty("RESOURCEID", String.valueOf(resourceID));
				String resType = DBUtil.getMonitorTypeNameforResourceID(resourceID);
				if(resType == null){
					resType =DBUtil.getChildMoTypeforResourceID(resourceID);
				}

				String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceID));
				if(displayName != null){
					siemAuditDetails.setProperty("DISPLAYNAME", displayName);
				}

				String resourceName = DBUtil.getResourceNameFromId(String.valueOf(resourceID));
				if(resourceName!=null){
					siemAuditDetails.setProperty("RESOURCENAME",resourceName);
				}

				if(resType != null) {
					siemAuditDetails.setProperty("RESOURCETYPE", FormatUtil.getString(resType));
				}

				HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(String.valueOf(resourceID), 1);
				// Monitor fields and the resource path are set only when the parent differs from
				// the resource itself, so a top-level monitor gets none of them.
				if (parentinfo != null && parentinfo.get("RESOURCEID") != null && !parentinfo.get("RESOURCEID").equals(String.valueOf(resourceID))) {
					siemAuditDetails.setProperty("MONITORRESOURCEID", parentinfo.get("RESOURCEID"));
					if (parentinfo.get("DISPLAYNAME") != null) {
						siemAuditDetails.setProperty("MONITORDISPLAYNAME", parentinfo.get("DISPLAYNAME"));
					}
					siemAuditDetails.setProperty("MONITORRESOURCETYPE", parentinfo.get("TYPE") != null ? FormatUtil.getString(DBUtil.getDisplaynameForResourcetype(parentinfo.get("TYPE"))) : "");
					String resourcePath = DBUtil.getResourcePath(resourceID, 1, "");
					siemAuditDetails.setProperty("RESOURCEPATH", resourcePath);
				}
				siemAuditDetails.setProperty("ATTRIBUTEID", String.valueOf(attributeId));

				String[] attributeDetails = DBUtil.getAttributeDetails(attributeId);
				// This assumes getAttributeDetails returns at least two elements. Otherwise the
				// exception is caught below and nothing is audited.
				String attributeName = attributeDetails[1];
				if(attributeName != null){
					siemAuditDetails.setProperty("ATTRIBUTENAME", attributeName);
				}
				siemAuditDetails.setProperty("SEVERITY",String.valueOf(thresholdSeverity));
				mappingId = ActionsUtil.insertIntoActionExecutionAuditTable(siemAuditDetails);
			}
			// The insert can also yield -1. The audit is then dropped rather than recorded without
			// a mapping.
			if(mappingId == -1){
				AMLog.logActionInfo("ActionsUtil :: addSIEMActionAudit :: MappingId out of range for module: "+ siemModuleName);
				return;
			}
			siemAuditDetails.setProperty("MAPPINGID", String.valueOf(mappingId));
			siemAuditDetails.setProperty("ACTIONID", String.valueOf(actionId));
			siemAuditDetails.setProperty("ACTIONNAME", actionProps.getProperty("name","-"));
			siemAuditDetails.setProperty("ACTIONTYPE", actionProps.getProperty("actiontype","-1"));
			siemAuditDetails.setProperty("SIEMPROFILEID", String.valueOf(triggeringProfileId));
			String fmt = actionProps.getProperty("FORMAT");
			if (fmt != null) siemAuditDetails.setProperty("FORMAT", fmt);
			String proto = actionProps.getProperty("PROTOCOL");
			if (proto != null) siemAuditDetails.setProperty("PROTOCOL", proto);
			String host = actionProps.getProperty("DESTINATIONHOST");
			if (host != null) siemAuditDetails.setProperty("DESTINATIONHOST", host);
			String port = actionProps.getProperty("DESTINATIONPORT");
			if (port != null) siemAuditDetails.setProperty("DESTINATIONPORT", port);
			siemAuditDetails.setProperty("STATUS",String.valueOf(status));
			// A null message is stored as an empty string, so the MESSAGE key is always present.
			siemAuditDetails.setProperty("MESSAGE",message != null ? message : "");
			ActionsUtil.addTriggeredActionDetails(siemAuditDetails, siemModuleName);
		} catch (Exception e){
			e.printStackTrace();
			AMLog.logActionInfo("Exception in addSIEMActionAudit ["+siemModuleName+"]: "+e.getMessage());
		}
	}

	/**
	 * Records a custom-integration action execution in the same way, choosing the module from
	 * whether the template is a help-desk product. Failures are logged and never thrown.
	 */
	public void addCustomIntegrationActionAudit(long resourceID, int attributeId, long actionId, int thresholdSeverity, long templateId, boolean status, String message, Properties actionProps){
		try{
			Properties customIntegrationAuditDetails = new Properties();
			long mappingId = Long.parseLong(actionProps.getProperty("MAPPINGID","-1"));
			customIntegrationAuditDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
			if(mappingId == -1) {
				customIntegrationAuditDetails.setProperty("RESOURCEID", String.valueOf(resourceID));
				String resType = DBUtil.getMonitorTypeNameforResourceID(resourceID);
				if(resType == null){
					resType =DBUtil.getChildMoTypeforResourceID(resourceID);
				}

				String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceID));
				if(displayName != null){
					customIntegrationAuditDetails.setProperty("DISPLAYNAME", displayName);
				}

				String resourceName = DBUtil.getResourceNameFromId(String.valueOf(resourceID));
				if(resourceName!=null){
					customIntegrationAuditDetails.setProperty("RESOURCENAME",resourceName);
				}

				if(resType != null) {
					customIntegrationAuditDetails.setProperty("RESOURCETYPE", FormatUtil.getString(resType));
				}

				HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(String.valueOf(resourceID), 1);
				if (parentinfo != null && parentinfo.get("RESOURCEID") != null && !parentinfo.get("RESOURCEID").equals(String.valueOf(resourceID))) {
					customIntegrationAuditDetails.setProperty("MONITORRESOURCEID", parentinfo.get("RESOURCEID"));
					if (parentinfo.get("DISPLAYNAME") != null) {
						customIntegrationAuditDetails.setProperty("MONITORDISPLAYNAME", parentinfo.get("DISPLAYNAME"));
					}
					customIntegrationAuditDetails.setProperty("MONITORRESOURCETYPE", parentinfo.get("TYPE") != null ? FormatUtil.getString(DBUtil.getDisplaynameForResourcetype(parentinfo.get("TYPE"))) : "");
					String resourcePath = DBUtil.getResourcePath(resourceID, 1, "");
					customIntegrationAuditDetails.setProperty("RESOURCEPATH", resourcePath);
				}
				customIntegrationAuditDetails.setProperty("ATTRIBUTEID", String.valueOf(attributeId));

				String[] attributeDetails = DBUtil.getAttributeDetails(attributeId);
				String attributeName = attributeDetails[1];
				if(attributeName != null){
					customIntegrationAuditDetails.setProperty("ATTRIBUTENAME", attributeName);
				}
				customIntegrationAuditDetails.setProperty("SEVERITY",String.valueOf(thresholdSeverity));
				mappingId = ActionsUtil.insertIntoActionExecutionAuditTable(customIntegrationAuditDetails);
			}
			if(mappingId == -1){
				AMLog.logActionInfo("ActionsUtil :: addCustomIntegrationActionAudit :: MappingId out of range for actionId: "+ actionId);
				return;
			}
			customIntegrationAuditDetails.setProperty("MAPPINGID", String.valueOf(mappingId));
			customIntegrationAuditDetails.setProperty("ACTIONID", String.valueOf(actionId));
			customIntegrationAuditDetails.setProperty("ACTIONNAME", actionProps.getProperty("name","-"));
			customIntegrationAuditDetails.setProperty("ACTIONTYPE", actionProps.getProperty("actiontype","-1"));
			customIntegrationAuditDetails.setProperty("TEMPLATEID", String.valueOf(templateId));
			String integrationName = actionProps.getProperty("integrationName");
			if (integrationName != null) customIntegrationAuditDetails.setProperty("INTEGRATIONNAME", integrationName);
			String integrationType = actionProps.getProperty("integrationType");
			if (integrationType != null) customIntegrationAuditDetails.setProperty("INTEGRATIONTYPE", integrationType);
			String operationType = actionProps.getProperty("operationType");
			if (operationType != null) customIntegrationAuditDetails.setProperty("OPERATIONTYPE", operationType);
			String requestUrl = actionProps.getProperty("requestUrl");
			if (requestUrl != null) customIntegrationAuditDetails.setProperty("ENDPOINTURL", requestUrl);
			String httpMethod = actionProps.getProperty("httpMethod");
			if (httpMethod != null) customIntegrationAuditDetails.setProperty("HTTPMETHOD", httpMethod);
			String requestPayload = actionProps.getProperty("requestPayload");
			// Payload and response body are masked before storing, because they may carry
			// credentials.
			if (requestPayload != null) customIntegrationAuditDetails.setProperty("REQUESTPAYLOAD", FormatUtil.hideSensitiveDataForLog(requestPayload));
			String responseCode = actionProps.getProperty("responseCode");
			if (responseCode != null) customIntegrationAuditDetails.setProperty("RESPONSECODE", responseCode);
			String responseBody = actionProps.getProperty("responseBody");
			if (responseBody != null) customIntegrationAuditDetails.setProperty("RESPONSEBODY", FormatUtil.hideSensitiveDataForLog(responseBody));
			customIntegrationAuditDetails.setProperty("STATUS",String.valueOf(status));
			customIntegrationAuditDetails.setProperty("MESSAGE",message != null ? message : "");
			// Help-desk templates are audited under the ticket module, and all others under the
			// custom-integration module. A failed lookup returns false, so the audit falls back to
			// AM_CIT_ACTION_EXECUTION.
			ACTION_TYPE_MODULE targetModule = isCITHelpDeskTemplate(templateId) ? ACTION_TYPE_MODULE.AM_TICKET_ACTION_EXECUTION : ACTION_TYPE_MODULE.AM_CIT_ACTION_EXECUTION;
			addTriggeredActionDetails(customIntegrationAuditDetails, targetModule);
		} catch (Exception e){
			e.printStackTrace();
			AMLog.logActionInfo("Exception in addCustomIntegrationActionAudit [actionId=" + actionId + "]: " + e.getMessage());
		}
	}

	/**
	 * Binds the help-desk product names in list order from startIndex on. The IN clause is built
	 * from the size of the same list, so the placeholder count and bound values always match.
	 * Callers bind the id at position 1 and start here at 2.
	 */
	private static void bindCITHelpDeskProducts(PreparedStatement ps, int startIndex) throws Exception {
		int index = startIndex;
		for (String citHelpDeskProduct : CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS) {
			ps.setString(index++, citHelpDeskProduct);
		}
	}

	private static boolean isCITHelpDeskTemplate(long templateId) {
		List<String> citHelpDeskProducts = CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS;
		// The join to TPISettings means a template counts as help-desk only when a settings row
		// exists whose product name equals the template name.
		String query = "SELECT 1 FROM CITemplate ct JOIN TPISettings ts ON ts.PRODUCTNAME = ct.TEMPLATENAME WHERE ct.TEMPLATEID = ? AND ct.TEMPLATENAME" + DBQueryUtil.getInPreparedStmt(citHelpDeskProducts.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, templateId);
			bindCITHelpDeskProducts(ps, 2);
			rs = AMConnectionPool.executeQuery(ps);
			// Any row means true. Errors are logged and yield false.
			return rs != null && rs.next();
		} catch (Exception e) {
			AMLog.logActionInfo("ActionsUtil :: isCITHelpDeskTemplate :: Exception for templateId=" + templateId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	public static boolean isCITHelpDeskProfile(long profileId) {
		List<String> citHelpDeskProducts = CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS;
		String query = "SELECT 1 FROM CITemplateVsActionProfileMapping cmap JOIN CITemplate ct ON ct.TEMPLATEID = cmap.TEMPLATEID JOIN TPISettings ts ON ts.PRODUCTNAME = ct.TEMPLATENAME WHERE cmap.TRIGGERINGPROFILEID = ? AND ct.TEMPLATENAME" + DBQueryUtil.getInPreparedStmt(citHelpDeskProducts.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, profileId);
			bindCITHelpDeskProducts(ps, 2);
			rs = AMConnectionPool.executeQuery(ps);
			return rs != null && rs.next();
		} catch (Exception e) {
			AMLog.logActionInfo("ActionsUtil :: isCITHelpDeskProfile :: Exception for profileId=" + profileId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	public static Map<String, Object> getCITHelpDeskTemplateForProfile(long profileId) {
		List<String> citHelpDeskProducts = CustomIntegrationConstants.CIT_HELPDESK_PRODUCTS;
		String query = "SELECT ct.TEMPLATEID, ct.TEMPLATENAME, ct.ADDWEBHOOKID, ct.TEMPLATETYPE FROM CITemplateVsActionProfileMapping cmap JOIN CITemplate ct ON ct.TEMPLATEID = cmap.TEMPLATEID JOIN TPISettings ts ON ts.PRODUCTNAME = ct.TEMPLATENAME WHERE cmap.TRIGGERINGPROFILEID = ? AND ct.TEMPLATENAME" + DBQueryUtil.getInPreparedStmt(citHelpDeskProducts.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, profileId);
			bindCITHelpDeskProducts(ps, 2);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first row is used. With no ORDER BY, which mapping wins when a profile has
			// several is not fixed.
			if (rs != null && rs.next()) {
				Map<String, Object> template = new HashMap<>();
				template.put("templateId", rs.getLong(1));
				template.put("templateName", rs.getString(2));
				long addWebhookId = rs.getLong(3);
				// getLong returns 0 for SQL NULL, so wasNull keeps a missing webhook id as null
				// instead of 0.
				template.put("addWebhookId", rs.wasNull() ? null : addWebhookId);
				template.put("templateType", rs.getString(4));
				return template;
			}
		} catch (Exception e) {
			AMLog.logActionInfo("ActionsUtil :: getCITHelpDeskTemplateForProfile :: Exception for profileId=" + profileId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Returns null both when no help-desk template is mapped and when the query fails.
		return null;
	}

	private static boolean isFaultInAppNotificationsEnabled() {
        // null means the setting has not been read yet. The first value read is kept until
        // setFaultInAppNotificationsEnabled replaces it.
        if (faultInAppNotificationsEnabled != null) return faultInAppNotificationsEnabled;
        faultInAppNotificationsEnabled = DBUtil.getGlobalConfigValueasBoolean("am.fault.inapp.notifications");
        return faultInAppNotificationsEnabled;
    }

    public static void setFaultInAppNotificationsEnabled(boolean value) {
        faultInAppNotificationsEnabled = value;
    }

	private static AtomicLong getCachedStatus(ServerType serverType) {
		return SERVER_TYPE_STATUS.get(serverType);
	}

	/**
	 * A type with no entry in SERVER_INITIALIZATION_STATE never counts as initialized, so its
	 * status is reloaded from the database on every check.
	 */
	private static boolean isInitialized(ServerType serverType) {
		AtomicBoolean initialized = SERVER_INITIALIZATION_STATE.get(serverType);
		return null != initialized && initialized.get();
	}

	private static void setInitialized(ServerType serverType) {
		AtomicBoolean initialized = SERVER_INITIALIZATION_STATE.get(serverType);
		if (null != initialized) {
			initialized.set(true);
		}
	}

	/**
	 * Any code other than the critical or warning code maps to CLEAR, including 0.
	 */
	private static Status mapStatusCode(long newStatusCode, long criticalCode, long warningCode) {
		if (newStatusCode == criticalCode) {
			return Status.CRITICAL;
		}
		if (newStatusCode == warningCode) {
			return Status.WARNING;
		}
		return Status.CLEAR;
	}

	/**
	 * Reports whether newStatusCode differs from the cached last status for this server type. It
	 * throws if the type is null or has no entry in SERVER_TYPE_STATUS.
	 */
	private static boolean isSeverityChanged(ServerType serverType, long newStatusCode) {
		if (null == serverType) {
			throw new IllegalArgumentException("ServerType cannot be null");
		}

		AtomicLong cachedStatus = getCachedStatus(serverType);
		if (null == cachedStatus) {
			throw new IllegalStateException("Cached status not found for server type: " + serverType);
		}

		// Initialize cache on first use
		if (!isInitialized(serverType)) {
			// The cache is loaded lazily from the newest stored notification, so after a restart
			// the first report is compared with what was last recorded rather than with 0.
			updateCachedStatus(serverType);
		}

		long currentStatus = cachedStatus.get();
		// A cached value of 0 means no status notification was found, or the lookup failed. A
		// clear code arriving then is not treated as a change, so a clear is never reported for a
		// server that never raised a problem.
		if (currentStatus == 0 && isStatusClear(serverType, newStatusCode)) {
			return false;
		}
		// Any difference counts as a change, including a move between critical and warning and a
		// return to clear.
		return currentStatus != newStatusCode;
	}

	private static boolean isStatusClear(ServerType serverType, long statusCode) {
        	return switch (serverType) {
            		case MAIL_SERVER -> statusCode == InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CLEAR.getCode();
            		case CLICKATELL_SMS_GATEWAY -> statusCode == InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case SINCH_SMS_GATEWAY -> statusCode == InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case SMSEAGLE_SMS_GATEWAY -> statusCode == InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case TWILIO_SMS_GATEWAY -> statusCode == InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case CUSTOM_SMS_GATEWAY -> statusCode == InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR.getCode();
            		case HELP_DESK -> statusCode == InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR.getCode();
            		default -> false;
        	};
	}

	private static void updateCachedStatus(ServerType serverType) {
		if (null == serverType) {
			AMLog.debug("ActionsUtil :: updateCachedStatus() :: ServerType cannot be null");
			return;
		}

		long status = getLatestStatusFromDB(serverType);
		getCachedStatus(serverType).set(status);
		setInitialized(serverType);
	}

	/**
	 * Returns the code of the most recent notification among this type's codes. It returns 0 when
	 * none exists or the query fails.
	 */
	public static long getLatestStatusFromDB(ServerType serverType) {
		if (null == serverType) {
			throw new IllegalArgumentException("ServerType cannot be null");
		}

		ResultSet rs = null;
		try {
			long[] codes = SERVER_TYPE_CODES.get(serverType);
			// A type with no code list returns 0, the same value as "nothing found", which
			// isSeverityChanged treats as no prior status.
			if (codes == null) {
				return 0;
			}

			StringBuilder query = new StringBuilder(
				"SELECT NOTIFICATION_CODE FROM AM_INAPP_NOTIFICATION WHERE NOTIFICATION_CODE IN (");

			for (int i = 0; i < codes.length; i++) {
				if (i > 0) {
					query.append(", ");
				}
				query.append(codes[i]);
			}

			query.append(") ORDER BY CREATEDTIME DESC");

			// Only the newest matching notification is read. The codes are longs from the map, so
			// they are appended as numbers rather than bound as parameters.
			rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues(query.toString(), 1));
			if (rs.next()) {
				int notificationCode = rs.getInt("NOTIFICATION_CODE");
				return notificationCode;
			}
		} catch (Exception e) {
			AMLog.debug("ActionsUtil :: getLatestStatusFromDB() :: Something went wrong while fetching latest status from DB :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return 0;
	}


/*
 * Pushes in-app notifications for mail and SMS gateway servers and for help desk
 * products, sends SMS gateway status mails, and checks the action audit tables.
 */
    /**
     * Pushes a new notification to the In-App Notification system.
     *
     * <p><b>Internal Use Only:</b> This method is private and intended for internal use within this class.
     * Consider using {@link #checkAndPushNotification} which properly handles severity change validation.</p>
     *
     * @param code      The {@link InAppNotificationCode} type (cannot be null)
     * @param status    The {@link Status} (CRITICAL, WARNING, or CLEAR) (cannot be null)
     * @param title     The notification title
     * @param content   The notification content/message (cannot be null or empty)
     * @param url       The URL to navigate when notification is clicked (can be null)
     * @return true if notification was successfully pushed, false otherwise
     * @throws IllegalArgumentException if code is null, status is null, or content is null/empty
     */
    private static boolean pushNewNotification(InAppNotificationCode code, Status status, String title, String content, String url) {
        if (code == null) {
            throw new IllegalArgumentException("InAppNotificationCode cannot be null");
        }
        if (status == null) {
            throw new IllegalArgumentException("Status cannot be null");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("Content cannot be null or empty");
        }
        try {
            InAppNotificationDetails details = new InAppNotificationDetails();
            details.setTitle(title);
            details.setContent(content);
            details.setUrl(url);
            String iconPath = getIconPathForStatus(status);
            details.setImagePath(iconPath);

            // Any exception from here is caught below and turned into a false return, so callers
            // never see it and skip the cache update.
            InAppNotificationService.notifyAPMContinuously(code, NOTIFICATION_TEMPLATE, NOTIFICATION_CATEGORY, details, NOTIFICATION_USER_MAPPINGS);
            return true;
        } catch (Exception e) {
            AMLog.debug("ActionsUtil :: pushNewNotification() :: Something went wrong while generating notification ID :: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any status other than CRITICAL or WARNING, that is CLEAR, gets the up icon.
     */
    private static String getIconPathForStatus(Status status) {
        switch (status) {
            case CRITICAL:
                return "/images/widget/icon_down.gif";
            case WARNING:
                return "/images/widget/icon_warning.gif";
            default:
                return "/images/widget/icon_up.gif";
        }
    }

    /**
     * Checks and pushes a notification only if the severity has changed.
     * Also checks if fault in-app notifications feature is enabled.
     *
     * @param serverType      Fault Server Type (MAIL_SERVER, HELP_DESK, or any SMS gateway provider, cannot be null)
     * @param newStatusCode   The InAppNotificationCode (determines status internally, cannot be null)
     * @param title           The notification title
     * @param content         The notification content (cannot be null or empty)
     * @throws IllegalArgumentException if serverType is null, newStatusCode is null, or content is null/empty
     */
    public static void checkAndPushNotification(ServerType serverType, InAppNotificationCode newStatusCode, String title, String content) {
        // Plugin mode or a disabled feature returns before the argument checks, so null arguments
        // only throw when notifications are active.
        if (PluginUtil.isPlugin() || !isFaultInAppNotificationsEnabled()) {
            return;
        }
        if (serverType == null) {
            throw new IllegalArgumentException("ServerType cannot be null");
        }
        if (newStatusCode == null) {
            throw new IllegalArgumentException("InAppNotificationCode cannot be null");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("Content cannot be null or empty");
        }
        long newStatus = newStatusCode.getCode();
        if (!isSeverityChanged(serverType, newStatus)) {
            return;
        }
        Status status = mapStatusCodeByServerType(serverType, newStatus);
        // The cached status is updated only after a successful push. A failed push leaves the
        // stored code unchanged.
        if (pushNewNotification(newStatusCode, status, title, content, SERVER_TYPE_URLS.get(serverType))) {
            AtomicLong cachedStatus = getCachedStatus(serverType);
            cachedStatus.set(newStatus);
        }
    }

    /**
     * Only the mail server has a warning code. The other types pass -1 in its place. Every current
     * enum value has a case, so the default branch is not reached by them.
     */
    private static Status mapStatusCodeByServerType(ServerType serverType, long newStatusCode) {
        switch (serverType) {
            case MAIL_SERVER: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CRITICAL.getCode(), InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_WARNING.getCode());
            }
            case CLICKATELL_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case SINCH_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case SMSEAGLE_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case TWILIO_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case CUSTOM_SMS_GATEWAY: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            case HELP_DESK: {
                return mapStatusCode(newStatusCode, InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CRITICAL.getCode(), -1);
            }
            default: {
                return Status.CLEAR;
            }
        }
    }

    /**
     * The provider name is upper-cased but not trimmed, so surrounding spaces give
     * IllegalArgumentException, and a null name throws NullPointerException.
     */
    public static ServerType getServerTypeForSMSGateway(String smsGatewayProvider) {
        switch (smsGatewayProvider.toUpperCase()) {
            case "CLICKATELL": {
                return ServerType.CLICKATELL_SMS_GATEWAY;
            }
            case "SINCH": {
                return ServerType.SINCH_SMS_GATEWAY;
            }
            case "SMSEAGLE": {
                return ServerType.SMSEAGLE_SMS_GATEWAY;
            }
            case "TWILIO": {
                return ServerType.TWILIO_SMS_GATEWAY;
            }
            case "CUSTOM": {
                return ServerType.CUSTOM_SMS_GATEWAY;
            }
            default: {
                throw new IllegalArgumentException("Unsupported SMS Gateway Type: " + smsGatewayProvider);
            }
        }
    }

    /**
     * Accepts the same provider names as getServerTypeForSMSGateway, and rejects the rest the same
     * way.
     */
    public static InAppNotificationCode getCriticalInAppNotificationCodeForSMSGateway(String smsGatewayProvider) {
        switch (smsGatewayProvider.toUpperCase()) {
            case "CLICKATELL": {
                return InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            case "SINCH": {
                return InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            case "SMSEAGLE": {
                return InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            case "TWILIO": {
                return InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            case "CUSTOM": {
                return InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CRITICAL;
            }
            default: {
                throw new IllegalArgumentException("Unsupported SMS Gateway Type: " + smsGatewayProvider);
            }
        }
    }

    /**
     * Accepts the same provider names as getServerTypeForSMSGateway, and rejects the rest the same
     * way.
     */
    public static InAppNotificationCode getClearInAppNotificationCodeForSMSGateway(String smsGatewayProvider) {
        switch (smsGatewayProvider.toUpperCase()) {
            case "CLICKATELL": {
                return InAppNotificationCode.CLICKATELL_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            case "SINCH": {
                return InAppNotificationCode.SINCH_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            case "SMSEAGLE": {
                return InAppNotificationCode.SMSEAGLE_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            case "TWILIO": {
                return InAppNotificationCode.TWILIO_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            case "CUSTOM": {
                return InAppNotificationCode.CUSTOM_SMS_GATEWAY_STATUS_NOTIFICATION_CLEAR;
            }
            default: {
                throw new IllegalArgumentException("Unsupported SMS Gateway Type: " + smsGatewayProvider);
            }
        }
    }

    /**
     * Pushes critical notification for mail server configuration failure.
     */
    public static void pushCriticalMailServerNotification() {
        checkAndPushNotification(
            ServerType.MAIL_SERVER,
            InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CRITICAL,
            FormatUtil.getString("am.webclient.inapp.notification.mail.critical.title"),
            FormatUtil.getString("am.webclient.inapp.notification.mail.critical.content")
        );
    }

    /**
     * Pushes warning notification for mail server configuration warning state.
     */
    public static void pushWarningMailServerNotification() {
        checkAndPushNotification(
            ServerType.MAIL_SERVER,
            InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_WARNING,
            FormatUtil.getString("am.webclient.inapp.notification.mail.warning.title"),
            FormatUtil.getString("am.webclient.inapp.notification.mail.warning.content")
        );
    }

    /**
     * Pushes clear notification for mail server when issue is resolved.
     */
    public static void pushClearMailServerNotification() {
        checkAndPushNotification(
            ServerType.MAIL_SERVER,
            InAppNotificationCode.MAIL_SERVER_STATUS_NOTIFICATION_CLEAR,
            FormatUtil.getString("am.webclient.inapp.notification.mail.clear.title"),
            FormatUtil.getString("am.webclient.inapp.notification.mail.clear.content")
        );
    }

    /**
     * Pushes critical notification when SMS gateway is down.
     *
     * <p><b>Input Contract:</b> null is silently ignored. Provider names are normalized
     * to uppercase and trimmed before use.
     *
     */
    public static void pushCriticalSMSGatewayNotification(String smsGatewayName) {
        if (smsGatewayName == null) {
            return;
        }
        // The normalized name is also the one inserted into the title and content, so messages
        // show it in upper case.
        smsGatewayName = smsGatewayName.trim().toUpperCase();
        checkAndPushNotification(
            getServerTypeForSMSGateway(smsGatewayName),
            getCriticalInAppNotificationCodeForSMSGateway(smsGatewayName),
            FormatUtil.getString("am.webclient.inapp.notification.sms.critical.title", new String[]{smsGatewayName}),
            FormatUtil.getString("am.webclient.inapp.notification.sms.critical.content", new String[]{smsGatewayName})
        );
    }

    /**
     * Pushes clear notification when SMS gateway issue is resolved.
     *
     * <p><b>Input Contract:</b> null is silently ignored. Provider names are normalized
     * to uppercase and trimmed before use.
     *
     */
    public static void pushClearSMSGatewayNotification(String smsGatewayName) {
        if (smsGatewayName == null) {
            return;
        }
        smsGatewayName = smsGatewayName.trim().toUpperCase();
        checkAndPushNotification(
            getServerTypeForSMSGateway(smsGatewayName),
            getClearInAppNotificationCodeForSMSGateway(smsGatewayName),
            FormatUtil.getString("am.webclient.inapp.notification.sms.clear.title", new String[]{smsGatewayName}),
            FormatUtil.getString("am.webclient.inapp.notification.sms.clear.content", new String[]{smsGatewayName})
        );
    }

    /**
     * Pushes notification when SMS gateway configuration is deleted successfully.
     * Always bypasses severity checking.
     *
     * <p><b>Input Contract:</b> null is silently ignored. Provider names are normalized
     * to uppercase and trimmed before use.
     *
     */
    public static void pushDeleteSuccessSMSGatewayNotification(String smsGatewayName) {
        // Delete notifications skip both the feature check and the severity-change check. On
        // success, the cached status is set to the clear code, as a clear push would set it.
        if (PluginUtil.isPlugin() || smsGatewayName == null) {
            return;
        }
        smsGatewayName = smsGatewayName.trim().toUpperCase();
        InAppNotificationCode clearStatusCode = getClearInAppNotificationCodeForSMSGateway(smsGatewayName);
        ServerType serverType = getServerTypeForSMSGateway(smsGatewayName);
        String title = FormatUtil.getString("am.webclient.inapp.notification.sms.delete.title", new String[]{smsGatewayName});
        String content = FormatUtil.getString("am.webclient.inapp.notification.sms.delete.content", new String[]{smsGatewayName});

        if (pushNewNotification(clearStatusCode, Status.CLEAR, title, content, SERVER_TYPE_URLS.get(serverType))) {
            getCachedStatus(serverType).set(clearStatusCode.getCode());
        }
    }

    private static String getHelpDeskNotificationUrl(String hdProductName) {
        // Only this product name, trimmed and compared ignoring case, gets its own page. Every
        // other name falls back to the help desk URL.
        if (hdProductName != null && "ServiceDesk Plus MSP Cloud".equalsIgnoreCase(hdProductName.trim())) {
            return "/apm/settings/third-party-integration/config/itsm/SDP_MSP_CLOUD";
        }
        return SERVER_TYPE_URLS.get(ServerType.HELP_DESK);
    }

    /**
     * Pushes critical notification when help desk integration fails.
     *
     * <p><b>Input Contract:</b> null is silently ignored.
     *
     */
    public static void pushCriticalHelpDeskNotification(String hdProductName) {
        if (hdProductName == null) {
            return;
        }
        String notificationUrl = getHelpDeskNotificationUrl(hdProductName);
        // The URL is chosen from the raw name above. The upper-cased name is only used for the
        // message text.
        hdProductName = hdProductName.trim().toUpperCase();
        checkAndPushHelpDeskNotification(
            InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CRITICAL,
            FormatUtil.getString("am.webclient.inapp.notification.hd.critical.title", new String[]{hdProductName}),
            FormatUtil.getString("am.webclient.inapp.notification.hd.critical.content", new String[]{hdProductName}),
            notificationUrl
        );
    }

    /**
     * Pushes clear notification when help desk integration is restored.
     *
     * <p><b>Input Contract:</b> null is silently ignored.
     *
     */
    public static void pushClearHelpDeskNotification(String hdProductName) {
        if (hdProductName == null) {
            return;
        }
        String notificationUrl = getHelpDeskNotificationUrl(hdProductName);
        hdProductName = hdProductName.trim().toUpperCase();
        checkAndPushHelpDeskNotification(
            InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR,
            FormatUtil.getString("am.webclient.inapp.notification.hd.clear.title", new String[]{hdProductName}),
            FormatUtil.getString("am.webclient.inapp.notification.hd.clear.content", new String[]{hdProductName}),
            notificationUrl
        );
    }

    /**
     * Pushes notification when help desk integration configuration is deleted successfully.
     * Always bypasses severity checking.
     *
     * <p><b>Input Contract:</b> null is silently ignored.
     *
     */
    public static void pushDeleteSuccessHelpDeskNotification(String hdProductName) {
        if (PluginUtil.isPlugin() || hdProductName == null) {
            return;
        }
        String notificationUrl = getHelpDeskNotificationUrl(hdProductName);
        hdProductName = hdProductName.trim().toUpperCase();
        String title = FormatUtil.getString("am.webclient.inapp.notification.hd.delete.title", new String[]{hdProductName});
        String content = FormatUtil.getString("am.webclient.inapp.notification.hd.delete.content", new String[]{hdProductName});
        // Uses the clear code and CLEAR status for a delete, and records that code as the help
        // desk's cached status on success.
        if (pushNewNotification(InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR, Status.CLEAR, title, content, notificationUrl)) {
            getCachedStatus(ServerType.HELP_DESK).set(InAppNotificationCode.HELP_DESK_STATUS_NOTIFICATION_CLEAR.getCode());
        }
    }

    /**
     * Same flow as checkAndPushNotification, fixed to HELP_DESK and with a URL chosen by the
     * caller instead of looked up by type.
     */
    private static void checkAndPushHelpDeskNotification(InAppNotificationCode newStatusCode, String title, String content, String url) {
        if (PluginUtil.isPlugin() || !isFaultInAppNotificationsEnabled()) {
            return;
        }
        if (newStatusCode == null) {
            throw new IllegalArgumentException("InAppNotificationCode cannot be null");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("Content cannot be null or empty");
        }
        long newStatus = newStatusCode.getCode();
        if (!isSeverityChanged(ServerType.HELP_DESK, newStatus)) {
            return;
        }
        Status status = mapStatusCodeByServerType(ServerType.HELP_DESK, newStatus);
        if (pushNewNotification(newStatusCode, status, title, content, url)) {
            getCachedStatus(ServerType.HELP_DESK).set(newStatus);
        }
    }

    public static long getNextNotificationTime(ServerType serverType) {
        // Throws NullPointerException if the map has no entry for the type. The same holds for the
        // other three accessors.
        return NEXT_NOTIFICATION_TIME_MAP.get(serverType).get();
    }

    public static void setNextNotificationTime(ServerType serverType, long nextTime) {
        NEXT_NOTIFICATION_TIME_MAP.get(serverType).set(nextTime);
    }

    public static boolean isGatewayDownMailSent(ServerType serverType) {
        return IS_GATEWAY_DOWN_MAIL_SENT.get(serverType).get();
    }

    public static void setGatewayDownMailSent(ServerType serverType, boolean isDown) {
        IS_GATEWAY_DOWN_MAIL_SENT.get(serverType).set(isDown);
    }

    public static void resetMailNotificationStatus(String smsGatewayName) {
        if (smsGatewayName == null) {
            return;
        }
        smsGatewayName = smsGatewayName.trim().toUpperCase();
        ServerType serverType = getServerTypeForSMSGateway(smsGatewayName);
        // Clearing the flag and setting the time to -1 lets the next down report mail at once.
        setGatewayDownMailSent(serverType, false);
        setNextNotificationTime(serverType, -1);
    }

    public static void sendMailForSMSGatewayUp(String providerName) {
        if (providerName == null) {
            return;
        }
        // The name is passed without trimming, so it must match a provider apart from case.
        ServerType serverType = getServerTypeForSMSGateway(providerName);
        // An up mail is only attempted after a down mail has been recorded for this type.
        if (isGatewayDownMailSent(serverType)) {
            sendMailForSMSGatewayConnectivity(providerName, serverType, false);
        }
    }

    public static void sendMailForSMSGatewayDown(String providerName) {
        if (providerName == null) {
            return;
        }
        ServerType serverType = getServerTypeForSMSGateway(providerName);
        // A down mail goes out when none has been recorded for this type, or when a repeat time is
        // scheduled (not -1) and has arrived. For example, a down mail at t = 1,000,000 ms with a
        // 15 minute repeat sets the next time to 1,900,000, so a check at 1,900,000 or later sends
        // again.
        if (!isGatewayDownMailSent(serverType) || (getNextNotificationTime(serverType) != -1 && getNextNotificationTime(serverType) <= System.currentTimeMillis()) ) {
            sendMailForSMSGatewayConnectivity(providerName, serverType, true);
        }
    }

    public static void sendMailForSMSGatewayConnectivity(String providerName, ServerType serverType, boolean isServerDown) {
        try {
            if (serverType == null) {
                return;
            }
            // A null notification object means nothing is sent, and neither the sent flag nor the
            // repeat time changes.
            AddOnsNotification mailNotification = AddOnsNotificationUtil.getAddOnsNotificationObject(serverType.toString(),  AddOnsNotificationUtil.NotificationType.SMS_GATEWAY_STATUS.toString());
            if(mailNotification != null) {
                long currentTime = System.currentTimeMillis();
                mailNotification.setNotificationType(AddOnsNotificationUtil.NotificationType.SMS_GATEWAY_STATUS.toString());
                mailNotification.setFallBackEnabled(true);
                mailNotification.useCustomHTML();
                String subject;
                if (!isServerDown) {
                    // An up mail is skipped when no product status is stored or the stored status
                    // is already UP, so an up mail only follows a recorded non-UP state.
                    if(mailNotification.getProductStatus() == null || AddOnsNotificationUtil.ProductStatus.UP.toString().equalsIgnoreCase(mailNotification.getProductStatus())) {
                        return;
                    }
                    mailNotification.setProductStatus(AddOnsNotificationUtil.ProductStatus.UP.toString());
                    subject = FormatUtil.getString("am.addons.notifications.mail.sms.up.subject");
                    // Recovery cancels any pending repeat of the down mail.
                    setNextNotificationTime(serverType, -1);
                } else {
                    mailNotification.setProductStatus(AddOnsNotificationUtil.ProductStatus.DOWN.toString());
                    subject = FormatUtil.getString("am.addons.notifications.mail.sms.down.subject");
                    if (mailNotification.isRepeat()) {
                        // Minutes are converted to milliseconds with long factors, so the product
                        // stays in long arithmetic. For example, 30 minutes adds 30 * 60 * 1000 =
                        // 1,800,000 ms. Without repeat, the stored time stays as it was.
                        setNextNotificationTime(serverType, currentTime + mailNotification.getRepeatInterval() * 60L * 1000L);
                    }
                }
                mailNotification.setSubject(subject);
                mailNotification.setDescription(getMailDescription(providerName, isServerDown));
                Hashtable<String, String> response = mailNotification.sendMail();
                // This uses the product status set above, so the stored status is the one just
                // mailed.
                AddOnsNotificationUtil.updateMailAndProductStatus("true".equals(response.get("success")) ? AddOnsNotificationUtil.MailStatus.SUCCESS.toString() : AddOnsNotificationUtil.MailStatus.FAILED.toString(), mailNotification.getProductName(), mailNotification.getNotificationType(),  mailNotification.getProductStatus(), currentTime);
                // The sent flag follows the status just mailed, whether the mail reported success
                // or failure. The outcome itself is stored as SUCCESS or FAILED on the line above.
                setGatewayDownMailSent(serverType, isServerDown);
            }
        } catch(Exception e) {
            AMLog.debug("ActionsUtil :: checkAndSendMailForSMSGatewayDown :: Error occurred while sending mail notification for SMS Gateway down :" + e.getMessage());
            e.printStackTrace();
        }
    }

    private static String getMailDescription(String providerName, boolean isDown) {
        StringBuilder description = new StringBuilder();
        if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
            // Only the side effect of this call matters. Its return value is dropped and the
            // static field is read again below.
            Constants.getApmUrl();
        }
        String productURL = Constants.apmUrlToSendRequest;
        String productName= OEMUtil.getOEMString("product.name");

        if (isDown) {
            description.append(FormatUtil.getString("am.addons.notifications.mail.sms.down.message", new String[]{providerName, productURL, productName}));
        } else {
            description.append(FormatUtil.getString("am.addons.notifications.mail.sms.up.message", new String[]{providerName, productURL, productName}));
        }

        // Append contact details
        StringBuilder contactDetails = new StringBuilder();
        String supportMailId = UserUtil.getSupportMailID();
        String contactNumber = OEMUtil.getOEMString("product.tollfree.number");

        // The contact block is HTML: a heading, then a list with the support mail link and the
        // phone link.
        contactDetails.append("<b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b>").append("<br>").append("<ul>").append("<li>");
        contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" ").append("<a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a>").append("</li>").append("<li>");
        contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" ").append("<a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
        // China installations add the IVR options after the phone number.
        if (FormatUtil.isChinaInstallation()) {
            contactDetails.append(" - ").append(UserUtil.getIVROptions());
        }
        contactDetails.append("</li>").append("</ul>");
        description.append(contactDetails);
        // Append mailnote
        description.append(FormatUtil.getString("am.addons.notifications.mail.sms.mailnote", new String[]{productURL, productName}));
        return description.toString();
    }

    public static boolean isActionAuditPresent() {
        ResultSet rs = null;
        try {
            // The query yields a row only when either audit table holds at least one row.
            String query = DBQueryUtil.getTopNValues("SELECT 1 WHERE EXISTS (SELECT 1 FROM AM_ACTION_EXECUTION_AUDIT) OR EXISTS (SELECT 1 FROM AM_EMAIL_AUDIT)", "1");
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logActionInfo("ActionsUtil : isActionAuditPresent :: Exception occurred while checking for action audit records: " + e.getMessage());
        } finally {
            // The result set is closed on every path, including the early returns and the
            // exception path.
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }


}
