package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class AMActionExecuter {

    /**
     * Sends the SNMPv3 trap configured under actionID in AM_V3_TRAPACTION. If no row matches,
     * result comes back unchanged with no "success" entry. Otherwise "success" is set to the
     * string "true" or "false".
     */
    public static Hashtable sendV3Trap(int actionID, Hashtable result) throws SQLException, Exception {
        long upTime=10000L;
        String query="select DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USERNAME,ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME, SECURITYLEVEL, AUTHPROTOCOL, " +DBQueryUtil.decodeToString("AM_V3_TRAPACTION.AUTHPASSWORD")+" as AUTHPASSWORD, PRIVPROTOCOL, " +DBQueryUtil.decodeToString("AM_V3_TRAPACTION.PRIVPASWORD")+" as PRIVPASWORD from AM_V3_TRAPACTION where AM_V3_TRAPACTION.ID="+actionID;
        ResultSet trapRes=null;
        try{
            trapRes = AMConnectionPool.executeQueryStmt(query);
            if(trapRes.next()) {
                TrapSender trapSender=new TrapSender();
                AMLog.logActionInfo("FAULT --> v3Trap action");
                String mibString = trapRes.getString(7);
                int messageFormat = trapRes.getInt(9);
                String[] v3arr = null;
                HashMap resultValues=(HashMap)result.get("replacevalues");
                ArrayList<String> trapArry= new ArrayList<String>();
                trapArry.addAll(Arrays.asList(getArray(trapRes.getString(7))));
                String tagString=trapRes.getString(7);
                String oidStr="";
                String[] tagM=tagString.split(" ");
                boolean tagBoolean=false;
                // Only VARBINDS starting with "$1" to "$7" take the tag path. A value such as
                // "$10" also matches, because it starts with "$1".
                if(tagString!=null && tagString.startsWith("$") && (tagString.startsWith("$1") || tagString.startsWith("$2")|| tagString.startsWith("$3")|| tagString.startsWith("$4")|| tagString.startsWith("$5")|| tagString.startsWith("$6")|| tagString.startsWith("$7"))){
                    tagBoolean=true;
                }
                if(result!=null && result.get("replacevalues")!=null){
                    if(tagBoolean){
                        HashMap trapMap=new HashMap();
                        trapMap=createTrapArray(tagM,trapArry,resultValues,true);
                        trapArry=(ArrayList)trapMap.get("trapArry");
                        oidStr=(String)trapMap.get("oidStr");
                    }else{
                        // With no tags, seven values are appended in a fixed order: monitor name,
                        // monitor type, host, attribute, severity, date and RCA message. Each
                        // missing entry becomes "-".
                        oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
                        String monTemp =(String) resultValues.get("MONITORNAME")!=null?(String) resultValues.get("MONITORNAME"):"-";
                        trapArry.add(monTemp);
                        String monType = (String) resultValues.get("MONITORTYPE")!=null?(String) resultValues.get("MONITORTYPE"):"-";
                        trapArry.add(monType);
                        String hostNameTemp = (String) resultValues.get("HOSTNAME")!=null?(String) resultValues.get("HOSTNAME"):"-";
                        trapArry.add(hostNameTemp);
                        String attrDispTemp =(String) resultValues.get("ATTRIBUTE")!=null?(String) resultValues.get("ATTRIBUTE"):"-";
                        trapArry.add(attrDispTemp);
                        String sevStr = (String) resultValues.get("SEVERITY")!=null?(String) resultValues.get("SEVERITY"):"-";
                        trapArry.add(sevStr);
                        String alertTime = (String) resultValues.get("DATE")!=null?(String) resultValues.get("DATE"):"-";
                        trapArry.add(alertTime);
                        String msgTemp = (String) resultValues.get("RCAMESSAGE")!=null?(String) resultValues.get("RCAMESSAGE"):"-";
                        trapArry.add(msgTemp);
                    }
                    // Dollar tags are replaced before the HTML handling, so text brought in by the
                    // substitution is also converted when messageFormat is 1.
                    v3arr=trapArry.toArray(new String[0]);
                    for(int j=0;j<v3arr.length;j++){
                        v3arr[j]=FaultUtil.replaceAllDollarTags(v3arr[j],((HashMap)result.get("replacevalues")));
                        if(messageFormat==1){
                            v3arr[j] = FormatUtil.findAndReplaceAll(v3arr[j], "<br>", "\n");
                            v3arr[j] = FormatUtil.findAndReplaceHTMLTags(v3arr[j]);
                        }
                    }
                }else{
                    if(tagBoolean){
                        HashMap trapMap=new HashMap();
                        trapMap=createTrapArray(tagM,trapArry,resultValues,false);
                        trapArry=(ArrayList)trapMap.get("trapArry");
                        oidStr=(String)trapMap.get("oidStr");
                    }else{
                        oidStr=",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8";
                        // Without replace values, seven "-" placeholders keep the same count as
                        // the appended fields in the other branch.
                        for(int i=0;i<7;i++){
                            trapArry.add("-");
                        }
                    }
                    v3arr=trapArry.toArray(new String[0]);
                }
                // Every value built above is replaced here. This branch is reached only when
                // AM_V3_TRAPACTION has a row with ID -1, because it sits inside the trapRes.next()
                // check.
                if(actionID==-1)
                {
                    try
                    {
                        String temp = (String)result.get("messageGTrap");
                        String monitorType = (String)result.get("typeGTrap");
                        String hostName = (String)result.get("HOSTNAME");
                        // For UrlMonitor the host comes from hostGTrap. A null host, or the
                        // literal text "null", becomes "-".
                        if(monitorType!=null && monitorType.equalsIgnoreCase("UrlMonitor"))
                        {
                            hostName = (String)result.get("hostGTrap");
                        }
                        if(hostName==null || hostName.equalsIgnoreCase("null"))
                        {
                            hostName = "-";
                        }
                        // Eight entries: a product line followed by the seven fields in the same
                        // order as the no-tag branch. Some of them may be null.
                        ArrayList<String> globalArry= new ArrayList<String>();
                        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")){
                            globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
                        }
                        else{
                            globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text", new String[]{OEMUtil.getOEMString("product.name")}));
                        }
                        String s1 = (String)result.get("MONITORNAME");
                        if(s1!=null){
                            globalArry.add(s1);
                        }else{
                            globalArry.add((String)result.get("monNameGTrap"));
                        }
                        globalArry.add((String)result.get("typeGTrap"));
                        globalArry.add(hostName);
                        globalArry.add((String)result.get("attributedispGTrap"));
                        globalArry.add((String)result.get("severityGTrap"));
                        globalArry.add((String)result.get("alertTimeGTrap"));
                        globalArry.add((String)result.get("messageGTrap"));
                        v3arr=globalArry.toArray(new String[0]);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                Properties trapToSendProperties=new Properties();
                // Properties rejects null values, so a null in any column copied here throws
                // NullPointerException. The finally block still closes the result set.
                trapToSendProperties.setProperty("hostName", trapRes.getString("DESTINATIONHOST"));
                trapToSendProperties.setProperty("targetPort",trapRes.getInt("DESTINATIONPORT")+"");
                trapToSendProperties.setProperty("userName",trapRes.getString("USERNAME"));
                trapToSendProperties.setProperty("contextName",trapRes.getString("CONTEXTNAME"));
                trapToSendProperties.setProperty("authProtocol",trapRes.getString("authProtocol"));
                trapToSendProperties.setProperty("privProtocol",trapRes.getString("PRIVPROTOCOL"));
                // On PostgreSQL the decoded auth password is read as bytes and turned into a
                // String with the platform default charset. A null column leaves authPassword
                // unset instead of reaching setProperty.
                if(DBQueryUtil.isPgsql())
                {
                    if(trapRes.getBytes("AUTHPASSWORD")!=null){
                        trapToSendProperties.setProperty("authPassword",new String(trapRes.getBytes("AUTHPASSWORD")));
                    }
		}else {
                    trapToSendProperties.setProperty("authPassword",trapRes.getString("AUTHPASSWORD"));
		}
                trapToSendProperties.setProperty("privPassword",trapRes.getString("PRIVPASWORD"));
                trapToSendProperties.setProperty("securityLevel",trapRes.getString("SECURITYLEVEL"));
                trapToSendProperties.setProperty("engineID",trapRes.getString("ENGINEID"));
                trapToSendProperties.setProperty("trapOID",trapRes.getString("SNMPTRAPOID"));

                // The OIDs sent are always OBJECTID followed by the seven fixed OIDs ending .2 to
                // .8, whichever branch built the values.
                boolean status=trapSender.sendV3Trap(trapToSendProperties,getArray(trapRes.getString("OBJECTID")+",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,.1.3.6.1.4.1.2162.1.1.2.8"),upTime,v3arr);
                AMLog.logActionInfo("SNMPV3Trap--> status "+status+" Trap array -> "+Arrays.toString(v3arr));
                result.put("success", status+"");
            }
        }finally{
            AMConnectionPool.closeResultSet(trapRes);
        }
        return result;
    }

    /**
     * Cuts everything from the last "<a" onward. For example, "Down <a href='x'>details</a>"
     * becomes "Down ". Anchors before the last one stay, and any text starting with "<a", such as
     * "<abbr", also triggers the cut.
     */
    public static String removeHTMLTags(String message) {
        message = replaceBr(message);
        if (message.indexOf("<a") != -1) {
            message = message.substring(0, message.lastIndexOf("<a"));
        }
        return message;
    }

    /**
     * Looks up the action name and passes it on in a new table. The table is never null, but
     * "name" is present only when the profile row exists.
     */
    public static Hashtable executeMBeanOperationAction(int actionID, String[] selectedValues) throws SQLException {
        String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = " + actionID;
        ResultSet nametyperesult = null;
        Hashtable result = null;
        try {
            nametyperesult = AMConnectionPool.executeQueryStmt(query);
            result = new Hashtable();
            if (nametyperesult.next()) {
                String name = nametyperesult.getString(1);
                result.put("name", name);
            }
        } finally{
            AMConnectionPool.closeResultSet(nametyperesult);
        }
        return executeMBeanOperationAction(actionID, result, selectedValues);
    }
    /**
     * Runs the MBean operation, then mails a report through the linked email action. Only the
     * first row of the join is used. With no row, emailid stays 0 and enable stays true.
     */
    private static Hashtable executeMBeanOperationActionMail(int actionID, String message, Hashtable result, String htmlmessage, String shortMsg, String[] selectedValues, Hashtable additionalInfo) throws SQLException {
        String subject = FormatUtil.getString("am.fault.executembeanaction.mail.subject");
        StringBuilder htmltable = new StringBuilder();
        String info = "";
        String ename = "";
        int emailid = 0;
        boolean enable = true;
        ResultSet res = null;
        String query = "select MBEANACTION.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME, ACTION.NAME as ENAME, AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_EMAILACTION.MESSAGE mess, AM_EMAILACTION.ID mailid, ACTION.ENABLE from AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE as MBEANACTION on AM_MBEANOPERATIONACTION.ID=MBEANACTION.ID left join AM_CAM_DC_GROUPS on AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID left join AM_ManagedObject on  AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID left join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME and MBEANACTION.TYPE=4 left join AM_ACTIONPROFILE as ACTION on AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID left join AM_EMAILACTION on AM_EMAILACTION.ID=AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID where AM_MBEANOPERATIONACTION.ID=" + actionID;
        try {
            String mess = "";
            String targetname="";
            res = AMConnectionPool.executeQueryStmt(query);
            if (res.next()) {
                targetname = res.getString(2);
                ename = res.getString("ENAME");
                mess = res.getString(7);
                emailid = res.getInt(8);
                // JDBC getBoolean returns false for SQL NULL, so a null ENABLE counts as disabled.
                enable = res.getBoolean("ENABLE");
            }
            try {
                HashMap dollarValues = result!=null?(HashMap) result.get("replacevalues"):null;
                String hostname = dollarValues!=null?(String) dollarValues.get("HOSTNAME"):"";
                String retVal = mess;
                String execMessage = "";
                String execResult = "true";
                // result is replaced by the operation's own table, so the code below works on that
                // table, not on the one passed in.
                result = executeMBeanOperationAction(actionID, result, selectedValues);
                execResult = (String) result.get("success");
                execMessage = (String) result.get("message");
                retVal = (String) result.get("message");
                htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
                htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executembeanaction.mail.details")).append("<b></font></td></tr>");
                htmltable.append("<tr><td>ACTION NAME :" + (String) result.get("name") + "</td></tr>");
                htmltable.append("<tr><td>MBEAN NAME :" + (String) result.get("mBeanName") + "</td></tr>");
                htmltable.append("<tr><td>OPERATION NAME :" + (String) result.get("operationName") + "</td></tr>");
                htmltable.append("<tr><td>ARGS COUNT :" + (String) result.get("argsCount") + "</td></tr>");
                htmltable.append("</table><br/>");
                htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
                htmltable.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>").append(FormatUtil.getString("am.fault.executembeanaction.mail.result")).append("<b></font></td></tr>");
                htmltable.append("<tr><td>" + retVal + "</td></tr>");
                htmltable.append("</table>");
                info = htmltable.toString();
                // No additionalInfo means a test run: the mail is built from the test template and
                // tagged as a test.
                if (additionalInfo == null) {
                    String htmlResult = JDK15Util.getTestEmailActionTemplate();
                    htmlResult = FormatUtil.findReplace(htmlResult, "~TOP_HEADING~", FormatUtil.getString("am.webclient.managermail.testing.heading.text"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~ACTION_NAME_VALUE~", (String) result.get("name"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~HEADING_2~", FormatUtil.getString("am.webclient.common.action.message"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~RESULTS~", mess + "<br/><br/>" + info);
                    // getLocalHost can throw UnknownHostException. The catch below reports that as
                    // a failed action.
                    String host = InetAddress.getLocalHost().getHostName();
                    htmlResult = FormatUtil.findReplace(htmlResult, "~host~", host);
                    String port = System.getProperty("webserver.port");
                    htmlResult = FormatUtil.findReplace(htmlResult, "~port~", port);
                    htmlResult = FormatUtil.findReplace(htmlResult, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
                    htmlResult = FormatUtil.findReplace(htmlResult, "~product name~", OEMUtil.getOEMString("product.name"));
                    htmlmessage = htmlResult;
                    result.put("initiatedBy", "Test MBean Operation Action");
                } else {
                    message = (String) additionalInfo.get("message");
                    subject = (String) additionalInfo.get("shortmessage");
                    htmlmessage = (String) additionalInfo.get("htmlmessage");
                    // The plain message is built from the HTML template with ~userinfo~ set to the
                    // operation output. The HTML copy gets the details table at ~mytable~ instead.
                    message = FormatUtil.findReplace(htmlmessage, "~userinfo~", retVal);
                    htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~", info);
                    result.put("initiatedBy", "MBean Operation Action");
                }
                // Dollar tags are replaced after the templates are filled, so tags inside the
                // operation output are expanded too.
                if (result.get("replacevalues") != null) {
                    message = FaultUtil.replaceAllDollarTags(message, (HashMap) result.get("replacevalues"));
                    htmlmessage = FaultUtil.replaceAllDollarTags(htmlmessage, (HashMap) result.get("replacevalues"));
                    subject = FaultUtil.replaceAllDollarTags(subject, (HashMap) result.get("replacevalues"));
                }
                // A disabled email action only logs. The operation outcome is still reported.
                if (!enable) {
                    AMLog.logActionInfo("AMActionExecuter: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : " + ename + " (" + emailid + ")");
                } else {
                    result = sendEMail(emailid, message, result, htmlmessage, subject, null);
                }
                // This overwrites whatever sendEMail put in "success" and "message", so the
                // reported status reflects the MBean operation, not the mail. The message is kept
                // only on failure.
                result.put("success", execResult);
                result.put("message", "");
                if (execResult.equalsIgnoreCase("false")) {
                    result.put("message", execMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result.put("success", "false");
                result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanexception") + " - " + ex.getMessage());
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            result.put("success", "false");
            result.put("message", FormatUtil.getString("am.webclient.testaction.mbeanexception") + " - " + ex.getMessage());
            return result;

        } finally {
            AMConnectionPool.closeResultSet(res);
        }
        return result;
    }
}
