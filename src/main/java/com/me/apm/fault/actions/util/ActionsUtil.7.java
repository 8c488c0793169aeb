package com.me.apm.fault.actions.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.helpdesk.response.HelpDeskResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ActionsUtil {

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
    AM_EMAIL_AUDIT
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

}
