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
    private static final Map<ServerType,AtomicLong> NEXT_NOTIFICATION_TIME_MAP = new ConcurrentHashMap<ServerType, AtomicLong>();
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


}
