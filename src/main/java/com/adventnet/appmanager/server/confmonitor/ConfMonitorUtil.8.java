package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ConfMonitorUtil {

    public StringBuffer replaceTableName(String query, String tableName) {
        StringBuffer queryBuf = new StringBuffer(query);
        return queryBuf.replace(queryBuf.indexOf("$table"), queryBuf.indexOf("$table") + "$table".length(), tableName);
    }

    //Builds the clickable week selection panel, one block per year
    public static String getWeekContent() {
        StringBuffer out = new StringBuffer();
        LinkedHashMap YearVsmonthsVsWeek = new LinkedHashMap();
        getMonthVsWeekCount(YearVsmonthsVsWeek);
        Iterator years = YearVsmonthsVsWeek.keySet().iterator();
        String table = "<table style=\"z-index: 100;\" class=\"ui-widget-content ui-corner-all showShadow\" width=\"100%\" >";
        String oddRow = "<tr>";
        String tdWeekClass = "";
        String tdMonthClass = "<td><span class=\"monthFont\">";
        String tdclose = "</span></td>";
        String closetr = "</tr>";
        String trWeekHeading = "<tr><td width=\"100%\" colspan=\"7\"><table width=\"100%\" class=\"weekMainHeader  ui-corner-all\"><tr>";
        String showBlock = "style=\"display:block\"";
        while (years.hasNext()) {
            String year = (String) years.next();
            int yearInInt = Integer.parseInt(year);
            out.append("<div id=\"Div_" + yearInInt + "\" " + showBlock + ">" + table);
            showBlock = "style=\"display:none\"";
            LinkedHashMap monthsVsWeek = (LinkedHashMap) YearVsmonthsVsWeek.get(year);
            Iterator months = monthsVsWeek.keySet().iterator();
            out.append(trWeekHeading);
            if (YearVsmonthsVsWeek.containsKey("" + (yearInInt - 1))) {
                out.append("<td><a title=\"" + FormatUtil.getString("am.webclient.conf.prevYear") + "\" onclick=\"javascript:changeYear('Div_" + (yearInInt - 1) + "');\" class=\"smoothness ui-icon ui-icon-circle-triangle-w\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-w \">Prev</span></a></td>");
            } else {
                out.append("<td><a title=\"" + FormatUtil.getString("am.webclient.conf.prevYear") + "\" class=\"smoothness ui-icon ui-icon-circle-triangle-w  ui-state-disabled \"><span class=\"smoothness ui-icon ui-icon-circle-triangle-w \">Prev</span></a></td>");
            }
            out.append("<td><span class=\"weekHeader\">"+FormatUtil.getString("am.webclient.period.selectweek")+","+ yearInInt + tdclose);
            if (YearVsmonthsVsWeek.containsKey("" + (yearInInt + 1))) {
                out.append("<td><a title=\"" + FormatUtil.getString("am.webclient.conf.nextYear") + "\" onclick=\"javascript:changeYear('Div_" + (yearInInt + 1) + "');\" class=\"smoothness ui-icon ui-icon-circle-triangle-e\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-e \">Next</span></a></td>");
            } else {
                out.append("<td><a  title=\"" + FormatUtil.getString("am.webclient.conf.nextYear") + "\" class=\"smoothness ui-icon ui-icon-circle-triangle-e  ui-state-disabled\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-e \">Next</span></a></td>");
            }
            out.append(closetr + "</table></td></tr>");
            while (months.hasNext()) {
                String key = (String) months.next();
                LinkedHashMap weekDetails = (LinkedHashMap) monthsVsWeek.get(key);
                String[] st = key.split(",");
                String disPlayText = new DateFormatSymbols().getShortMonths()[Integer.parseInt(st[0])];
                out.append(oddRow);
                out.append(tdMonthClass + AMSecurityUtil.encodeHTML(disPlayText) + tdclose);
                Iterator weeks = weekDetails.keySet().iterator();
                while (weeks.hasNext()) {
                    String weekIndex = (String) weeks.next();
                    String tooltip = (String) weekDetails.get(weekIndex);
                    out.append(
                            "<td class=\"buttonDefault\" onmouseover=\"this.className='buttonHover'\" onmouseout=\"this.className='buttonDefault'\" title=\"" + AMSecurityUtil.encodeHTMLAttribute(tooltip)
                            + "\" onClick=\"javascript:setWeekDetails('" + AMSecurityUtil.encodeJavaScript(key) + "','" + AMSecurityUtil.encodeJavaScript(weekIndex) + "')\">");
                    out.append("<span class=\"weekFont\">" + AMSecurityUtil.encodeHTML(weekIndex) + tdclose);
                }
                out.append(closetr);
            }
            out.append("</table></div>");
        }
        return out.toString();
    }

    public static void getMonthVsWeekCount(LinkedHashMap monthVsWeeks) {
        Calendar calender = Calendar.getInstance();
        int cleanUpInterval = (int) ConfMonitorConstants.getCleanupInteral();
        int totNumberOfDaysInMon = calender.get(Calendar.DATE);
        int numberofdaysleft = 0;
        LinkedHashMap monthDetails = null;
        while (cleanUpInterval > 0) {
            String month = "" + calender.get(Calendar.MONTH);
            int date = calender.get(Calendar.DATE);
            int year = calender.get(Calendar.YEAR);
            if (!monthVsWeeks.containsKey("" + year)) {
                monthDetails = new LinkedHashMap();
                monthVsWeeks.put("" + year, monthDetails);
            }
            LinkedHashMap weekDetails = new LinkedHashMap();
            if (cleanUpInterval > totNumberOfDaysInMon) {
                numberofdaysleft = cleanUpInterval - totNumberOfDaysInMon;
                weekDetails = getNumberOfWeeks(calender, totNumberOfDaysInMon, false);
                monthDetails.put(month + "," + year, weekDetails);
                cleanUpInterval = numberofdaysleft;
                calender.add(Calendar.DATE, -(totNumberOfDaysInMon));
                totNumberOfDaysInMon = calender.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                if (Calendar.getInstance().get(Calendar.YEAR) == year && Calendar.getInstance().get(Calendar.MONTH) == calender.get(Calendar.MONTH)) {
                    weekDetails = getNumberOfWeeks(calender, date, false);
                } else if (numberofdaysleft > 0) {
                    weekDetails = getNumberOfWeeks(calender, totNumberOfDaysInMon - cleanUpInterval, true);
                }
                monthDetails.put(month + "," + year, weekDetails);
                break;
            }

        }
    }

    public static LinkedHashMap getNumberOfWeeks(Calendar cal, int totDaysInMon, boolean isLastMonthinSeries) {
        Calendar lastDayInMonth = Calendar.getInstance();
        int weekNumber = 5;
        lastDayInMonth.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        lastDayInMonth.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        lastDayInMonth.set(Calendar.DAY_OF_MONTH, totDaysInMon);
        int count = 1;
        int startDate = 1;//Start day in each month
        int DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        if (isLastMonthinSeries) {
            count = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
            lastDayInMonth.set(Calendar.DAY_OF_MONTH, lastDayInMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            weekNumber = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
            startDate = totDaysInMon;
        } else {
            weekNumber = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
        }
        Calendar startingDayInWeek = Calendar.getInstance();
        startingDayInWeek.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        startingDayInWeek.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        startingDayInWeek.set(Calendar.DAY_OF_MONTH, startDate);
        startingDayInWeek.set(Calendar.HOUR_OF_DAY, 0);
        startingDayInWeek.set(Calendar.MINUTE, 0);
        String tooltip = "";
        LinkedHashMap dateToolTip = new LinkedHashMap();
        for (int i = count; i <= weekNumber; i++) {
            int dayOfWeek = startingDayInWeek.get(Calendar.DAY_OF_WEEK);
            tooltip = sdf.format(startingDayInWeek.getTime());
            startingDayInWeek.setTimeInMillis(startingDayInWeek.getTimeInMillis() + (8 - dayOfWeek) * DAY_IN_MILLIS);
            if (startingDayInWeek.before(lastDayInMonth)) {
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTimeInMillis(startingDayInWeek.getTimeInMillis() - DAY_IN_MILLIS);
                if (!tooltip.equals(sdf.format(tempCal.getTime()))) {
                    tooltip = tooltip + " To " + sdf.format(tempCal.getTime());
                }
            } else if (lastDayInMonth.get(Calendar.DAY_OF_WEEK) != 1) {
                tooltip = tooltip + " To " + sdf.format(lastDayInMonth.getTime());
            }
            dateToolTip.put("" + i, tooltip);
        }
        return dateToolTip;
    }

    public static String getActualValue(String attId, String value, HashMap toolTipMap) {
        Properties replaceProps = ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(attId);
        String toolTip = FormatUtil.getString((String) toolTipMap.get(attId));
        String actualValue = value;
        String type = "Text";//No I18N 
        if (replaceProps != null && value != null) {
            HashMap replaceDetails = (replaceProps.get(value)) != null ? (HashMap) replaceProps.get(value) : null;
            if (replaceDetails != null) {
                type = (String) replaceDetails.get("Type");                  //No I18N
                if (!"Image".equals(type.trim())) {
                    actualValue = (String) replaceDetails.get("Value"); //No I18N
                    actualValue = FormatUtil.getString(actualValue);
                }
                toolTip = replaceDetails.containsKey("ToolTip") ? FormatUtil.getString((String) replaceDetails.get("ToolTip")) : value; //No I18N
            }
        }
        String trimSize = ConfMonitorConfiguration.getInstance().getAttIdVsTrimSize(attId);
        if (trimSize != null && !type.equals("Image") && actualValue != null) {
            if (actualValue.length() > Integer.parseInt(trimSize)) {
                toolTip = actualValue + " " + toolTip;
                actualValue = actualValue.substring(0, 16) + "...";
            }
        }
        if (toolTip != null && !toolTip.trim().equals("")) {
            toolTipMap.put(attId, toolTip);
        }
        return actualValue;
    }

    public static void setDisplayNameOfAttributes(ArrayList attList, HashMap toretrun, int type, String resourceType) {
        if (attList != null) {
            Iterator it = attList.iterator();
            HashMap toolTipMap = (HashMap) toretrun.get("TOOLTIP");
            HashMap disNameMap = (HashMap) toretrun.get("ATT-DIS-NAME");
            HashMap aLinkValues = (HashMap) toretrun.get("A-LINK");
            while (it.hasNext()) {
                String attName = (String) it.next();
                String attId = attName;
                if (type != 2) {
                    if (attName.equals("responsetime")) {
                        attName = "ResponseTime";
                    }               
                    HashMap nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                    if (nameidMap != null && !nameidMap.isEmpty()) {
                        attId = (String) nameidMap.get(resourceType + "_" + attName);//No I18N
                    } else {
                        ArrayList monitor = new ArrayList();
                        monitor.add(resourceType);
                        ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                        nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                        attId = (String) nameidMap.get(resourceType + "_" + attName);//No I18N
                    }
                }
                if (attId == null) {
                    continue;
                }
                String disName = FormatUtil.getString(DBUtil.getAttributeDetails(Integer.parseInt(attId))[1]);
                String toolTip = ConfMonitorConfiguration.getInstance().getAttIdVsToolTipValues(attId) != null ? ConfMonitorConfiguration.getInstance().getAttIdVsToolTipValues(attId) : "";
                if ("".equals(toolTip)) {
                    toolTip = disName;
                } else {
                    toolTip = FormatUtil.getString(toolTip);
                }
                if (!disName.equalsIgnoreCase(toolTip) && !"".equals(toolTip.trim())) {
                    toolTip = disName + " : " + toolTip;
                }
                toolTipMap.put(attId, toolTip);
                String styleClass = " style=\"cursor:default\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'" + toolTip + "',false,true,'#000000',200,'lightyellow')\" onmouseout=\"hideddrivetip();\"";
                setAttributeLinks(attId, toretrun);
                disNameMap.put(attId, "<span " + styleClass + ">" + disName + "</span>");
            }
        }
    }

    public static void setAttributeLinks(String attId, HashMap toreturn) {
        String link = "";
        HashMap toolTipValues = (HashMap) toreturn.get("TOOLTIP");
        HashMap aLinkValues = (HashMap) toreturn.get("A-LINK");
        String attType = DBUtil.getAttributeDetails(Integer.parseInt(attId))[0];
        if (attType.equals("5") || attType.equals("6")) {
            link = "fnOpenNewWindow('../showConfigurationData.do?method=getConfigurationData&resourceid=" + (String) toreturn.get("RESID") + "&attributeid=" + attId + "&period=-7',740,550)";
        } else if (attType.equals("0") || attType.equals("8")) {
            String ReportURL = "../showHistoryData.do?method=getData&reporttype=html&businessPeriod=oni&resourceid=" + (String) toreturn.get("RESID") + "&period=20&childid=null&resourcename=" + (String) toreturn.get("RESNAME") + "&attributeid=" + attId + "&todaytime=" + System.currentTimeMillis() + "&confStartTime=" + (Long) toreturn.get("STARTTIME") + "&confEndTime=" + (Long) toreturn.get("ENDTIME");
            if (!(Boolean) toreturn.get("IsEEAdmin")) {
                ReportURL = "../showHistoryData.do?method=getData&reporttype=html&businessPeriod=oni&resourceid=" + (String) toreturn.get("RESID") + "&period=20&childid=null&resourcename=" + (String) toreturn.get("RESNAME") + "&attributeid=" + attId + "&todaytime=" + System.currentTimeMillis() + "&confStartTime=" + (Long) toreturn.get("STARTTIME") + "&confEndTime=" + (Long) toreturn.get("ENDTIME");//No I18N
            }
            link = "fnOpenNewWindowWithHeightWidth('" + ReportURL + "',900,550)";
            if (toolTipValues.get(attId) != null) {
                aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick=" + link + "  style=\"cursor:pointer\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'" + FormatUtil.getString((String) toolTipValues.get(attId)) + "',false,true,'#000000',150,'lightyellow')\" onmouseout=\"hideddrivetip()\">");
            } else {
                aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick=" + link + "  style=\"cursor:pointer\" class=\"tooltip\">");
            }
        }
        if (toolTipValues.get(attId) != null) {
            aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick=" + link + "  style=\"cursor:pointer\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'" + FormatUtil.getString((String) toolTipValues.get(attId)) + "',false,true,'#000000',150,'lightyellow')\" onmouseout=\"hideddrivetip()\">");
        } else {
            aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick=" + link + "  style=\"cursor:pointer\" class=\"tooltip\">");
        }
    }

    public void updatePrepStmtCache(String tablePrefix) {
        int psid = ConfMonitorConfiguration.getInstance().getPsid(tablePrefix);
        if (psid != -1) {
            try {
                PreparedStatement oldPS = AMConnectionPool.fetchPreparedStatement(psid).getPreparedStatement();
                oldPS.close();
                ConfMonitorConfiguration.getInstance().updatePsid(tablePrefix, -1);
            } catch (SQLException ex) {
                AMLog.debug("Problem with closing Prepared Statement : Conf Tables Archival"); //No I18N
            }
        }
    }
    
    public static String getHostName(String resourceType, String resourceId) {
        return getHostName(resourceType, resourceId, true);
    }
    
    public static String getHostName(String resourceType, String resourceId, boolean fetchIp) {
        String typeId = Constants.getTypeId(resourceType);
        String hostName = "";
        long resourceIdLong =  -1;
        String column = getHostColumnIsAvailable(resourceType);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
          resourceIdLong = AMSecurityUtil.parseLong(resourceId);
          if (column != null && !"".equals(column.trim()))
          {
            hostName = DBUtil.getSingleDataFromDB("select "+column+" as host from AM_ARGS_"+AMSecurityUtil.parseLong(typeId)+" where RESOURCEID="+resourceIdLong);//No i18n
          }
          if (hostName == null || hostName.equals(""))
          {
            String parentType = ConfMonitorConfiguration.getInstance().getParentType(resourceType);
            
            if (parentType == null || "".equals(parentType)) {
              return hostName;
            }
            column = getHostColumnIsAvailable(parentType);
            if (column == null) {
              return null;
            }
            String parentResourceId_query = "select PARENTID from AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo where amo.RESOURCEID=apc.PARENTID and CHILDID="+resourceIdLong +" and TYPE=?";
            ps = AMConnectionPool.getPreparedStatement(parentResourceId_query);
            ps.setString(1, parentType);
            rs = AMConnectionPool.executeQuery(ps);
            Long parentResourceId = null;
            if (rs.next()) {
              parentResourceId = rs.getLong(1);
            }
            long parentTypeId = Long.parseLong(Constants.getTypeId(parentType));
            hostName = DBUtil.getSingleDataFromDB("select "+column+" as host from AM_ARGS_"+parentTypeId+" where RESOURCEID="+parentResourceId);
          }
        }catch(Exception e){e.printStackTrace();}
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            if (hostName != null && !hostName.equals("")) {
                if (hostName.equals("localhost") ||(fetchIp && AppManagerInetAddress.getInstance().isLoopbackAddressforId(resourceIdLong))) {
                    hostName = AppManagerInetAddress.getInstance().getLocalIpAddress();
                } else if (fetchIp) {
                    if (AppManagerInetAddress.getInstance().getHostNameforId(resourceIdLong) != null) {
                      hostName = AppManagerInetAddress.getInstance().getHostNameforId(resourceIdLong);
                    } else {
                      hostName = InetAddress.getByName(hostName).getHostAddress();
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostName;
    }
    
    public static String getHostColumnIsAvailable(String resourceType) {
      String column = null;
      try {
        Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(resourceType);
        if(hostAvailability != null && hostAvailability.getProperty("Value").equals("YES"))//NO OI18N
        {
          column = hostAvailability.getProperty("Name");
          column = DBQueryUtil.escapeDBColumn(column);
        }
        else
        {
          return null;
        }
      }catch(Exception e) {e.printStackTrace();}
      return column;
    }
    
    public static boolean showHostDetails(String resourceType) {
      boolean showHostDetails = true;
      try {
        Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(resourceType);
        if (hostAvailability != null && hostAvailability.containsKey("ShowHostDetails") && hostAvailability.getProperty("ShowHostDetails").equals("NO")) {
          showHostDetails = false;
        }
      }catch (Exception e) {
          e.printStackTrace();
      }
      return showHostDetails;
    }
    
    public static String getHashValueOfURL(HttpServletRequest request){
        String appendHash = "";
            if (request.getParameter("tabId") != null) {
                appendHash = "#tabId-" + encodeHashValue(request.getParameter("tabId")) + "&periodicity-" + encodeHashValue(request.getParameter("TimeUnit")) + "&granularity-" + encodeHashValue(request.getParameter("granularity"));
                if ("15".equals(request.getParameter("TimeUnit"))) {
                    appendHash = appendHash + "&TimeValue-" + encodeHashValue(request.getParameter("customDate"));
                } else if ("16".equals(request.getParameter("TimeUnit"))) {
                    appendHash = appendHash + "&month-" + encodeHashValue(request.getParameter("monthUnit")) + "&week-" + encodeHashValue(request.getParameter("weekUnit"));
                }
            }
       return appendHash;
    }

    private static String encodeHashValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8"); //No I18N
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
