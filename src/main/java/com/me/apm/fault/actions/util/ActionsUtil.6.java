package com.me.apm.fault.actions.util;
import com.adventnet.appmanager.db.DBQueryUtil;

/**
 * Holds the per-type SQL for exporting configured actions. Most queries turn flags into display
 * text such as 'Enabled' or 'Disabled' and use '#' as the list separator inside a field.
 */
public class ActionsUtil {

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
}
