package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.map.MultiValueMap;

public class VMReportUtilities{
    
    private static final HashMap<String, String> SQLTOKENS; 
    private static Pattern mysqltokenPattern; 
    static { 
        String[][] searchstring_regex_replacement = { 
                { "\u0000", "\\x00", "\\\\0" },
                { "'", "'", "\\\\'" }, 
                { "\"", "\"", "\\\\\"" },
                { "\b", "\\x08", "\\\\b" }, 
                { "\n", "\\n", "\\\\n" },
                { "\r", "\\r", "\\\\r" }, 
                { "\t", "\\t", "\\\\t" },
                { "\u001A", "\\x1A", "\\\\Z" },
                { "\\", "\\\\", "\\\\\\\\" } };
        SQLTOKENS = new HashMap<String, String>(); 
        String patternStr = ""; 
        for (String[] element : searchstring_regex_replacement) { 
            SQLTOKENS.put(element[0], element[2]); 
            patternStr += (patternStr.equalsIgnoreCase("") ? "" : "|") + element[1]; 
        } 
         mysqltokenPattern = Pattern.compile("(" + patternStr + ")"); 
    }; 
    public static String escape(String sequence,boolean sqlCheck){
        StringBuffer buffString=new StringBuffer();
        try
        {
        if(sqlCheck && "mssql".equals(DBQueryUtil.getDBType())){
            sequence = sequence.replaceAll("\"", "\"\"");
            sequence = sequence.replaceAll("\'", "\'\'");
            AMLog.debug("sequence replaced=="+sequence);
        }
        else {
            Matcher matcher = mysqltokenPattern.matcher(sequence); 
            while (matcher.find()) { 
                matcher.appendReplacement(buffString, SQLTOKENS.get(matcher.group(1)));
            } 
            matcher.appendTail(buffString);
            sequence=buffString.toString();
        }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return sequence;
    }
    
    public static ArrayList returnBusinessHours(){
        ResultSet set=null;
        ArrayList bh =new ArrayList();
        try{
            String query="Select ID,Name from AM_BUSINESSHOURSDETAILS";
            AMConnectionPool cp=AMConnectionPool.getInstance();
            set=cp.executeQueryStmt(query);
            while(set.next()){
                Properties dataProps1= new Properties();
                dataProps1.setProperty("label",set.getString("Name"));
                dataProps1.setProperty("value",set.getString("ID"));
                bh.add(dataProps1);
            }
        
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(set);
        }
        return bh;
        
    }
    
    public static ArrayList getUnconfiguredAttributeList(ArrayList attributeIds,Boolean customisedReports){
        ArrayList unConfiguredAttributes=new ArrayList();
        if(!customisedReports){
            for(int i=0;i<attributeIds.size();i++){
                String attributeID=(String)attributeIds.get(i);
                String units=ReportDataUtilities.returnUnits(attributeID);
                if(!units.equalsIgnoreCase("%")){
                    unConfiguredAttributes.add(attributeID);
                }
            }
        }
        
            return unConfiguredAttributes;
    }
    public static ArrayList returnRealAttributeList(ArrayList attributeIDS, ArrayList unConfiguredAttributes){
        ArrayList newConfigList=new ArrayList();
        
            for(int i=0;i<attributeIDS.size();i++){
                String attributeid=(String)attributeIDS.get(i);
                if(!unConfiguredAttributes.contains(attributeid)){
                    newConfigList.add(attributeid);
                }
            }
        
        
        return newConfigList;
    }
    
    public static String getDisplayName(String type){
        String toreturn=type;
    ResultSet rs=null;
    PreparedStatement ps = null;
    try{
    String q1="select displayname from AM_ManagedResourceType where RESOURCETYPE=?";
        ps=AMConnectionPool.getPreparedStatement(q1);
        ps.setString(1, type);
    rs=AMConnectionPool.executeQuery(ps);
    if(rs.next()){
        toreturn=rs.getString(1);
    }
    }
    catch(Exception exc){
        exc.printStackTrace();
    }
    finally{
        AMConnectionPool.closeStatement(rs);
        AMConnectionPool.closePreparedStatement(ps);
    }
    return toreturn;
    }
    public static String getResourceName(int resid){
        ResultSet set=null;
        AMConnectionPool.getInstance();
        String displayname="";
        try{
            String query="SELECT AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
            set=AMConnectionPool.executeQueryStmt(query);
            if(set.next()){
                displayname=set.getString("RESOURCENAME");
            }
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(set);
        }
        return displayname;
    }
    public static int isReportIDpresent(String reportName){
        new AMConnectionPool();
        int reportid=-1;
        ResultSet set1=null;
         PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select REPORTID from AM_CAPACITY_PLANNING_REPORTS where REPORTNAME=?");
            ps.setString(1, reportName);
        set1=AMConnectionPool.executeQuery(ps);
        if(set1.next()){
            reportid=set1.getInt(1);
        }
        }
        
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(set1);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return reportid;
    }
    public static Properties getCpuMemMapping(){
        Properties newProps=AMCacheHandler.cpuMemProps;
        return newProps;
    }
    
    public static ArrayList getServerAllCPUMemoryList(ArrayList attids) {
        ArrayList allList = AMCacheHandler.allServerListCapacityPlanning;
        return allList;
    }
    
    public static ArrayList getServerCPUList() {
        return AMCacheHandler.cpuServerListCapacityPlanning;
    }
    
    public static ArrayList getServerMemoryList() {
        return AMCacheHandler.memoryServerListCapacityPlanning;
    }
    
    public static ArrayList getDiskList(){
        return AMCacheHandler.diskServerListCapacityPlanning;
    }
    
    public static ArrayList getServerCPUMemoryList(ArrayList attids) {
        ArrayList allList=new ArrayList();
        if(attids.contains("1") && attids.contains("2")) {
            allList=AMCacheHandler.allServerListCapacityPlanning;
        }
        else if(attids.contains("1")) {
            allList=AMCacheHandler.cpuServerListCapacityPlanning;
        }
        else if (attids.contains("2")) {
            allList=AMCacheHandler.memoryServerListCapacityPlanning;
        }
        else if(attids.contains("3")) {
            allList = AMCacheHandler.diskServerListCapacityPlanning;
        }
        return allList;
    }
    
    public static String returnImageForVirtualServers(Properties imageProps,String resourceType){
        String image="";
        if(imageProps.getProperty(resourceType)!=null){
            image=imageProps.getProperty(resourceType);
        }
        else{
            image=ReportDataUtilities.getImagePath(resourceType);
        }
        return image;
    }
    
    public static ConcurrentHashMap getServerCPUMemoryAttributes(String resourceType){
    ConcurrentHashMap serverAttributeMap=new ConcurrentHashMap();
        if (resourceType.equalsIgnoreCase("linux")){
        serverAttributeMap=AMCacheHandler.linuxCPUMemoryMapping;
        }
        else if (resourceType.equalsIgnoreCase("windows")){
            serverAttributeMap=AMCacheHandler.windowsCPUMemoryMapping;
        }
        else if(resourceType.equalsIgnoreCase("AIX")){
            serverAttributeMap=AMCacheHandler.aixCPUMemoryMapping;
        }
        else if (resourceType.equalsIgnoreCase("FreeBSD / OpenBSD")){
            serverAttributeMap=AMCacheHandler.freeBSDCPUMemoryMapping;
        }
        else if (resourceType.equalsIgnoreCase("HP-UX / Tru64")){
            serverAttributeMap=AMCacheHandler.hpuxCPUMemoryMapping;
        }
        else if (resourceType.equalsIgnoreCase("Mac OS")){
            serverAttributeMap=AMCacheHandler.macCPUMemoryMapping;
        }
        else if (resourceType.equalsIgnoreCase("Novell")){
            serverAttributeMap=AMCacheHandler.novellCPUMemoryMapping;
        }
        else if (resourceType.equalsIgnoreCase("Sun Solaris")){
            serverAttributeMap=AMCacheHandler.sunSolarisCPUMemoryMapping;
        }
        else{
            //for all other servers
            serverAttributeMap =AMCacheHandler.allServersCPUMemoryMapping;
        }
        
        return serverAttributeMap;
    }
    
    /* This method used to return the Combined Properties which has the attributeID_value,attributeID_color,attributeID_belowvalue combined details
     */
    
    public static HashMap getCombineProps(HashMap outerMap,HashMap valueProps,ArrayList attIds,Properties reportProps,String categoryTitle,Properties attributeNames, MultiValueMap individualDiskCountDetails){
        Iterator outerIter=outerMap.keySet().iterator();
        while(outerIter.hasNext()){
            String resid=(String)outerIter.next();
            Properties innerMap=(Properties)outerMap.get(resid);
            boolean isYes=false;
            for(int k=0;k<attIds.size();k++){
                innerMap.setProperty(attIds.get(k)+"_value","-");
                innerMap.setProperty( attIds.get(k)+"_color","green");
                innerMap.setProperty( attIds.get(k)+"_belowvalue","-");
            }
            try{
                String combination="||";
                combination=(String)valueProps.get("combination");
                if(reportProps.getProperty("combination").equalsIgnoreCase("and"))
                    combination="&&";
                if(reportProps.getProperty("combination").equalsIgnoreCase("or"))
                    combination="||";
                for(int k=0;k<attIds.size();k++){
                    boolean tempisTrue=false;
                    String attributeID=""+attIds.get(k);
                    Properties combineProps=(Properties) valueProps.get(attributeID);
                    if(AMLog.getLogLevel()==4) {
                        AMLog.info("attributeID=="+combineProps+"==combineProps");
                    }
                    if(combineProps.getProperty(resid+"_value")!=null){
                        innerMap.setProperty( attributeID+"_value",combineProps.getProperty(resid+"_value"));
                    }
                    if(combineProps.getProperty(resid+"_color")!=null){
                        String tempColor = combineProps.getProperty(resid+"_color");
                        tempisTrue = "red".equalsIgnoreCase(tempColor);
                        if(individualDiskCountDetails != null && "3".equals(attributeID)) {
                            try {
                                if(!individualDiskCountDetails.isEmpty() && individualDiskCountDetails.containsKey(resid)) {
                                    ArrayList diskDetails = (ArrayList)individualDiskCountDetails.get(resid);
                                    boolean diskCountStatus = (Boolean)diskDetails.get(2);
                                    if(diskCountStatus){
                                        tempColor = "red";
                                        tempisTrue = true;
                                    }
                                }
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        innerMap.setProperty( attributeID+"_color",tempColor);
                    }
                    if(combineProps.getProperty(resid+"_belowvalue")!=null){
                        innerMap.setProperty( attributeID+"_belowvalue",combineProps.getProperty(resid+"_belowvalue"));
                    }
                    if(combineProps.getProperty( resid+"_avg")!=null){
                        String avgFormated=combineProps.getProperty( resid+"_avg");
                        String avgCSV=avgFormated.replace(",", "");
                        innerMap.setProperty( attributeID,avgFormated);
                        innerMap.setProperty( attributeID+"_csv",avgCSV);
                    }
                    if(combineProps.getProperty("image")!=null){
                        innerMap.setProperty( "image",combineProps.getProperty(resid+"_image"));
                    }
                    if(combineProps.getProperty(resid+"_"+attributeID+"_realAttribute")!=null){
                    	innerMap.setProperty(resid+"_"+attributeID+"_realAttribute", combineProps.getProperty(resid+"_"+attributeID+"_realAttribute")); 	
                    }
                    
                String units="";
                if(attributeNames.getProperty(attributeID+"_units")!=null){
                    units=" ("+attributeNames.getProperty(attributeID+"_units")+")";
                }
                String attributeDescription = combineProps.getProperty(resid+"_value");
                String condition = attributeID+"conditionalexpression";
                String attributeName = attributeNames.getProperty(attributeID);
                String expression = reportProps.getProperty(condition);
                String rowValue=FormatUtil.getString("am.reporttab.capacityplanning.attributevalue", new String[]{attributeDescription,attributeName, expression,units});
                String rowValueTooltip=FormatUtil.getString("am.reporttab.capacityplanning.tooltip.attributevalue", new String[]{attributeDescription,attributeName, expression,units});
            
                innerMap.setProperty( attributeID+"_valuedisplay",rowValue);
                innerMap.setProperty( attributeID+"_valuetip",rowValueTooltip);
    
                    
            if(k==0){
                    isYes=tempisTrue;
                    
                }
                
                if(combination.equals("||")){
                    isYes=isYes||tempisTrue;
                    
                }
                else{
                    isYes=isYes&&tempisTrue;
                }
                
                }
            String resourceName=innerMap.getProperty("ResourceName");
                String status="'"+FormatUtil.getString("am.vmreports.capacityplanning.status.not.message", new String[]{resourceName,categoryTitle})+"'";
                String tempUnicolor="green";
                if(isYes){
                        innerMap.setProperty("title",FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes"));
                         status="'"+FormatUtil.getString("am.vmreports.capacityplanning.status.message", new String[]{resourceName,categoryTitle})+"'";
                         tempUnicolor="red";
                    }
                  else if(!isYes){
                     innerMap.setProperty("title",FormatUtil.getString("am.vmreports.capacityplanning.undersized.no"));
                  }
                innerMap.setProperty("status",status);
            innerMap.setProperty("unicolor",tempUnicolor);
            
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return outerMap;
    }
    
    public static Properties getDatafromDB(String reportID){
        return getDatafromDB(reportID,"");
    }
    public static Properties getDatafromDB(String reportID,String ruleID){
        String timeCondition=">";
        Properties toReturn=new Properties();
        int k=0;
        AMConnectionPool cp = new AMConnectionPool();
        ResultSet set1=null;
        try{
            long reportid=AMSecurityUtil.parseLong(reportID);
            String ruleid=AMSecurityUtil.parseLongtoStr(ruleID);
            boolean ruleFlag = false;
            String query="(SELECT -1 as THRESHOLDID," +
                    "-1 as ATTRIBUTEID,'empty' as CONDITIONTYPE," +
                    "-1 as THRESHOLD ," +
                    "cprl.RULENAME as RULENAME," +
                    "cprl.TIMETHRESHOLD,cprl.TIMECONDITION," +
                    "cprl.DISPLAYNAME,cprl.RULEID FROM AM_CAPACITY_PLANNING_REPORTS cprt " +
                    "INNER JOIN AM_CAPACITY_PLANNING_RULES cprl ON " +
                    "cprl.RULEID = cprt.SELECTEDRULEID " +
                    "WHERE cprt.REPORTID = "+reportid+") union " +
                    " (SELECT cpt.THRESHOLDID as THRESHOLDID," +
                    "cpt.ATTRIBUTEID as ATTRIBUTEID ," +
                    "cpt.CONDITIONTYPE  as CONDITIONTYPE ," +
                    "cpt.THRESHOLD as THRESHOLD ," +
                    "'null'  as RULENAME,-1 as TIMETHRESHOLD," +
                    "'null' as TIMECONDITION," +
                    "'' as DISPLAYNAME,-1 as RULEID FROM AM_CAPACITY_PLANNING_REPORTS cprt " +
                    "INNER JOIN AM_CAPACITY_PLANNING_RULES_THRESHOLDS_MAPPER cprtm ON cprt.SELECTEDRULEID = " +
                    "cprtm.RULEID INNER JOIN AM_CAPACITY_PLANNING_THRESHOLDS cpt ON " +
                    "cpt.THRESHOLDID = cprtm.THRESHOLDID WHERE cprt.REPORTID = "+reportid+")";
            
            if( ruleID!=null && !"".equalsIgnoreCase(ruleID) && !"-1".equals(ruleID)){
                query = "(SELECT  -1 as THRESHOLDID,-1 as ATTRIBUTEID,'empty' as CONDITIONTYPE,-1 as THRESHOLD, RULENAME, TIMETHRESHOLD, TIMECONDITION, DISPLAYNAME, RULEID "+
                "FROM AM_CAPACITY_PLANNING_RULES WHERE RULEID = "+ruleid+") UNION "+
                "(SELECT cpt.THRESHOLDID, ATTRIBUTEID, CONDITIONTYPE, THRESHOLD, 'null' "+
                " as RULENAME,-1 as TIMETHRESHOLD,'null' as TIMECONDITION,'' as DISPLAYNAME,-1 "+
                "FROM AM_CAPACITY_PLANNING_THRESHOLDS cpt INNER JOIN "+
                "AM_CAPACITY_PLANNING_RULES_THRESHOLDS_MAPPER cprtm ON cpt.THRESHOLDID = "+
                "cprtm.THRESHOLDID AND cprtm.RULEID = "+ruleid+")";
                ruleFlag = true;
            }
            set1=cp.executeQueryStmt(query);
            String timeThreshold;
            while(set1.next()){
                timeThreshold = String.valueOf(set1.getInt(6));
                if(!timeThreshold.equalsIgnoreCase("-1")){
                    toReturn.setProperty("timethreshold",timeThreshold);
                    String threshCondn = AMSecurityUtil.matchPattern(set1.getString(7), AMSecurityUtil.AMSafeRegex.CAPACITY_PLANNING_THRESHOLD_CONDITION);
                    if(threshCondn.equals("GT")){
                        timeCondition=">";
                    }else if(threshCondn.equals("LT")){
                    timeCondition="<";
                }
                    String valid_combination = "AND".equals(set1.getString(5)) ? "AND":"OR";
                    String ruleDisplayName = set1.getString(8);
                    ruleDisplayName = AMSecurityUtil.matchDisplayNamePattern(ruleDisplayName) ? ruleDisplayName : "";
                    long ruleId = set1.getLong(9);
                    toReturn.setProperty("combination", valid_combination);
                    toReturn.setProperty("thresholdcondition", threshCondn);
                    toReturn.setProperty("timeCondition", timeCondition);
                    toReturn.setProperty("ruleDisplayName", ruleDisplayName);
                    if(!ruleFlag)
                        toReturn.setProperty("selectedRuleID", String.valueOf(ruleId));
                    else
                        toReturn.setProperty("selectedRuleID", ruleid);
                }
                else{
                String conditionType=set1.getString(3);
                String ThresholdName= AMSecurityUtil.parseLongtoStr((set1.getString(4)).split("\\.")[0]);
                String attributeID = String.valueOf(set1.getLong(2));
                String condition=">";
                String oppCondition="<";
                if(conditionType.equals("GT")){
                    condition=">";
                     oppCondition="<=";
                }
                else if(conditionType.equals("LT")){
                    condition="<";
                         oppCondition=">=";
                    }
                else if(conditionType.equals("LE")){
                     condition="<=";
                         oppCondition=">=";
                    }
                else if(conditionType.equalsIgnoreCase("GE")){
                     condition = ">=";
                     oppCondition = "<=";
                }
                if("4".equals(attributeID)){
                        condition = "any".equals(conditionType) ? "any" :"all";
                }
                toReturn.setProperty( attributeID+"_condtiontype",condition);
                toReturn.setProperty( attributeID+"_THRESHOLD",ThresholdName);
                toReturn.setProperty( attributeID+"conditionalexpression",condition+ThresholdName);
                toReturn.setProperty( attributeID+"oppositeexpression",oppCondition+ThresholdName);
            
                }
                k++;
            }
                
        
        
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            cp.closeStatement(set1);
        }
        return toReturn;
    }
    /* Returns the report settings and marks every attribute without a configured condition as unconfigured
     * */
    
    public static Properties getDatafromDB(String reportID,ArrayList attributeIds){
        return getDatafromDB(reportID, attributeIds, null);
    }
    public static Properties getDatafromDB(String reportID,ArrayList attributeIds,String ruleID){
        Properties returnProperties=getDatafromDB(reportID, ruleID);
        for(int i=0;i<attributeIds.size();i++){
            String attributeID=""+attributeIds.get(i);
            if(!returnProperties.containsKey(attributeID+"_condtiontype")){
                returnProperties.setProperty(attributeID+"_unconfigured","true");
            }   
        }
        AMLog.debug("toreturn111=="+returnProperties);
        return returnProperties;
    }
    
    /*
     * Deletes the rule; reports that used it get another rule assigned.
     */
    public static boolean deleteRule(long ruleID){
    	boolean isSuccess = true;
    	ResultSet rs = null;
    	try {
    		String selectQuery = "SELECT REPORTID,REPORTNAME FROM AM_CAPACITY_PLANNING_REPORTS WHERE SELECTEDRULEID = "+ruleID;
    		AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CAPACITY_PLANNING_RULES WHERE RULEID = "+ruleID);
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			while(rs.next()){
				long reportID = rs.getLong(1);
				String reportName = rs.getString(2);
				long newRuleId = getNewRuleID(reportName,reportID);
				AMConnectionPool.executeUpdateStmt("UPDATE AM_CAPACITY_PLANNING_REPORTS SET SELECTEDRULEID = "+newRuleId+" WHERE REPORTID = "+reportID);
			}
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER WHERE RULEID ="+ruleID);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CAPACITY_PLANNING_RULES_THRESHOLDS_MAPPER WHERE RULEID = "+ruleID);
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CAPACITY_PLANNING_THRESHOLDS WHERE THRESHOLDID NOT IN (SELECT THRESHOLDID FROM AM_CAPACITY_PLANNING_RULES_THRESHOLDS_MAPPER )");
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
    	finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return isSuccess;
    }
    
    private static long getNewRuleID(String reportName,long reportID) {
        long newRuleId = 0;
        PreparedStatement ps = null;
        ResultSet set = null;
        try {
            reportName = getSimplifiedReportName(reportName);
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_CAPACITY_PLANNING_RULES.RULEID,1 as priority FROM AM_CAPACITY_PLANNING_RULES "
                            + "INNER JOIN AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER ON AM_CAPACITY_PLANNING_RULES.RULEID = AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER.RULEID "
                            + "AND AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER.REPORTID = "
                            + reportID
                            + " UNION SELECT AM_CAPACITY_PLANNING_RULES.RULEID,2 as priority FROM AM_CAPACITY_PLANNING_RULES "
                            + "INNER JOIN AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER ON AM_CAPACITY_PLANNING_RULES.RULEID = AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER.RULEID "
                            + " INNER JOIN AM_CAPACITY_PLANNING_REPORTS ON AM_CAPACITY_PLANNING_REPORTS.REPORTID =  AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER.REPORTID AND AM_CAPACITY_PLANNING_REPORTS.REPORTNAME like ? ORDER BY priority,RULEID");
            ps.setString(1, reportName);
            set = AMConnectionPool.executeQuery(ps);
            if(set.next()){
            	newRuleId = set.getInt(1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return newRuleId;
    }

    public String getTopNValues(String query,String limit){
	try{
	if (limit == null || limit.equals("") || limit.equals("-1")) return query;
        return DBQueryUtil.getTopNValues(query,limit);
	}catch(Exception ex){
		ex.printStackTrace();
		return DBQueryUtil.getTopNValues(query,limit);
		}
    }
    
    
    public static ArrayList returnThresoldCondition(Properties reportProps,String attributeID){
        ArrayList thresholdList=new ArrayList();
            if(reportProps!=null){
                String key=attributeID+"_THRESHOLD";
                if(reportProps.getProperty(key)!=null){
                    String numericCondition=reportProps.getProperty(key);
                    thresholdList.add(numericCondition);
                }
                key=attributeID+"_condtiontype";
                if(reportProps.getProperty(key)!=null){
                    String condition=reportProps.getProperty(key);
                    thresholdList.add(condition);
                }
                key=attributeID+"_oppositecondtion";
                if(reportProps.getProperty(key)!=null){
                    String condition=reportProps.getProperty(key);
                    thresholdList.add(condition);
                }
            }
        
        return thresholdList;
    }
    
    public static ArrayList returnRelativeList(ArrayList attributeList,Properties memMapping){
        ArrayList newList = new ArrayList();;
        try{
            if(attributeList.size()>2){
                newList.add("1");
                newList.add("2");
				newList.add("3");
            }
            else{
                for(int i=0;i<attributeList.size();i++){
                    String attid=(String)attributeList.get(i);
                    if((memMapping.getProperty(attid)!=null)&&(memMapping.getProperty(attid)).equalsIgnoreCase("cpu")){
                        newList.add("1");
                    }
                    if((memMapping.getProperty(attid)!=null)&&(memMapping.getProperty(attid)).equalsIgnoreCase("mem")){
                        newList.add("2");
                    }
					if((memMapping.getProperty(attid)!=null)&&(memMapping.getProperty(attid)).equalsIgnoreCase("disk")){
                        newList.add("3");
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return newList;
    }
    
    public static String returnExampleAttID(Properties memMapping,String attributeID){
        String exampleAtt="";
        String type=memMapping.getProperty(attributeID);
        if(type.equalsIgnoreCase("cpu")){
            exampleAtt="1";
        }
        else if(type.equalsIgnoreCase("mem")){
            exampleAtt="2";
        }
		else if(type.equalsIgnoreCase("disk")){
            exampleAtt="3";
        }
        return exampleAtt;
    }
    
    public static void setConfigurationText(HttpServletRequest request,Properties reportProps,String resourceType,String reportMethod){
        
        String timeCondition = reportProps.getProperty("timeCondition");
        String timeThreshold = reportProps.getProperty("timethreshold");
    	resourceType = FormatUtil.getString(resourceType);
        String configUtilizationTimeText = FormatUtil.getString("am.reporttab.undersizedmonitors.overusedtime",new String[]{resourceType,timeCondition,timeThreshold});
        String configSettingText = FormatUtil.getString("am.reporttab.undersizedmonitors.configured.settings", new String[]{resourceType});
        String configCombinationText = FormatUtil.getString("am.reporttab.undersizedmonitors.select.combination", new String[]{resourceType});
        String state=FormatUtil.getString("am.reporttab.header.undersized");
        String commonText=FormatUtil.getString("am.webclient.common.undersized.text",new String[]{resourceType});
        String commonNote=FormatUtil.getString("am.webclient.common.undersized.note",new String[]{resourceType});
        String timeText=FormatUtil.getString("am.webclient.common.undersized.oversizedtime.text");
        String timeNote=FormatUtil.getString("am.webclient.common.undersized.oversizedtime.note",new String[]{resourceType});
        String commonNote1=FormatUtil.getString("am.webclient.common.undersized.note1",new String[]{resourceType});
        if(reportMethod.equalsIgnoreCase("generateOverSizedMonitors")){
            configSettingText = FormatUtil.getString("am.reporttab.oversizedmonitors.configured.settings", new String[]{resourceType});
            configUtilizationTimeText = FormatUtil.getString("am.reporttab.overrsizedmonitors.overusedtime",new String[]{resourceType,timeCondition,timeThreshold});
            configCombinationText = FormatUtil.getString("am.reporttab.oversizedmonitors.select.combination", new String[]{resourceType});
            state=FormatUtil.getString("am.reporttab.header.oversized");
            commonText=FormatUtil.getString("am.webclient.common.oversized.text",new String[]{resourceType});
            commonNote=FormatUtil.getString("am.webclient.common.oversized.note",new String[]{resourceType});
            timeText=FormatUtil.getString("am.reporttab.oversizedvm.timeused.text");
            timeNote=FormatUtil.getString("am.webclient.common.oversized.underusedtime.note",new String[]{resourceType});
            commonNote1=FormatUtil.getString("am.webclient.common.oversized.note1",new String[]{resourceType});
        }
        else if(reportMethod.equalsIgnoreCase("generateIdleMonitors")){
            
            configSettingText = FormatUtil.getString("am.reporttab.idlemonitors.configured.settings", new String[]{resourceType});
            configUtilizationTimeText = FormatUtil.getString("am.reporttab.idle.idletime",new String[]{resourceType,timeCondition,timeThreshold});
            configCombinationText = FormatUtil.getString("am.reporttab.idlemonitors.select.combination", new String[]{resourceType});
            state=FormatUtil.getString("am.reporttab.idle");
            commonText=FormatUtil.getString("am.webclient.common.idle.text",new String[]{resourceType});
            commonNote=FormatUtil.getString("am.webclient.common.idlemonitor.note",new String[]{resourceType});
            timeText=FormatUtil.getString("am.reporttab.idle.overusedtime");
            timeNote=FormatUtil.getString("am.webclient.common.idletime.note",new String[]{resourceType});
            commonNote1=FormatUtil.getString("am.webclient.common.idlemonitor.note",new String[]{resourceType});
            }
        String configUtilizationTimeDescription= FormatUtil.getString("am.reporttab.undersizedmonitors.timedescription",new String[]{resourceType,state});
        Properties noteProps=new Properties();
        noteProps.put("commonText",commonText);
        noteProps.put("commonNote",commonNote);
        noteProps.put("commonNote1",commonNote1);
        noteProps.put("example",FormatUtil.getString("am.webclient.common.oversized.forexample"));
        noteProps.put("timeText",timeText);
        noteProps.put("timeNote",timeNote);
        noteProps.put("postscript",FormatUtil.getString("am.report.attribute.graph.note"));
        request.setAttribute("noteProps",noteProps);
        
        if("or".equalsIgnoreCase(reportProps.getProperty("combination"))){
            String headerCondition = FormatUtil.getString("am.reporttab.vmreports.header.any.description",new String[]{resourceType,state});
            request.setAttribute("headerCondition", headerCondition);
        }
        if("and".equalsIgnoreCase(reportProps.getProperty("combination"))){
            String headerCondition = FormatUtil.getString("am.reporttab.vmreports.header.all.description",new String[]{resourceType,state});
            request.setAttribute("headerCondition", headerCondition);
        }
        if("true".equals(reportProps.getProperty("diskPartition"))){
        	String headerCondition = FormatUtil.getString("am.reporttab.vmreports.disk.condition.header",new String[]{state});
            request.setAttribute("headerCondition", headerCondition);
            String diskHeaderThreshold = FormatUtil.getString("am.webclient.cluster.windows.tab.overview.diskutil")+" "+reportProps.getProperty("diskCondition")+reportProps.getProperty("diskThreshold")+"%"; 
            request.setAttribute("diskConditionText", diskHeaderThreshold);
        }
        request.setAttribute("configSettingText",configSettingText);
        request.setAttribute("configUtilizationTimeText",configUtilizationTimeText);
        request.setAttribute("configUtilizationTimeDescription",configUtilizationTimeDescription);
        request.setAttribute("configCombinationText",configCombinationText);
        request.setAttribute("ruleDisplayName",reportProps.getProperty("ruleDisplayName"));
        
    }
    
    public static void setCombination(HttpServletRequest request,Properties reportProps){
        String combination1 ="selected";
        String combination2="";
        try{
            if(reportProps.getProperty("combination")!=null){
                String combn = reportProps.getProperty("combination");
                if(combn.equalsIgnoreCase("and")){
                    combination2="selected";
                    combination1="";
                }else if(combn.equalsIgnoreCase("or")){
                    combination1="selected";
                    combination2="";
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            request.setAttribute("combination1",combination1);
            request.setAttribute("combination2",combination2);
        }
    }
    
    public static String convertToStringSequence(ArrayList list){
        Iterator idIter;
        String eleIDList="";
        try{
            idIter = list.iterator();
            int i=0;
            while(idIter.hasNext()){
                if(i==0){
                    eleIDList = AMSecurityUtil.getLongArrayasString((String)idIter.next());
                }
                else{
                    eleIDList =  AMSecurityUtil.getLongArrayasString((String)idIter.next())+","+eleIDList;
                }
                i++;
            }
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return eleIDList;
    }
    
    public static String returnCPUStringSequence(){
        String allAttributes1="";
        try{
            if(AMCacheHandler.cpuStringSequence.length()==0){
                ArrayList list1=new ArrayList();
                list1.add("1");
                list1.add("2");
				list1.add("3");
                ArrayList allList= getServerCPUMemoryList(list1);
                allAttributes1=convertToStringSequence(allList);
                AMCacheHandler.cpuStringSequence = allAttributes1;
            }
            else{
                allAttributes1=AMCacheHandler.cpuStringSequence;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return allAttributes1;
    }
    
    
    public static Properties getDiskProps(String residSequence,ArrayList resIDList){
        long current_time = System.currentTimeMillis();
        long last24hrsTime = current_time-86400000;
        ResultSet set1=null;
        Properties diskProps = new Properties();
        String attributeIdQuery = "SELECT data.RESID,data.AVG FROM "
				+ "(SELECT ARCHIVEDTIME,RESID, (disk.TOTAL/disk.TOTALCOUNT) AS AVG FROM AM_DISK_MinMaxAvgData disk" +
				" WHERE ARCHIVEDTIME>"+last24hrsTime+" AND DURATION = 1"+
				" AND RESID IN ("+residSequence+") AND ATTRIBUTEID IN (764,813,1116,1214,1314,1366,1463,1480,1664,1964,1984,9214,1944,1375,1399,40719,40589,40619,40919,40819,41019,42019)) as data"+
				" LEFT JOIN "+
				"(SELECT ARCHIVEDTIME,RESID, (disk.TOTAL/disk.TOTALCOUNT) AS AVG FROM AM_DISK_MinMaxAvgData disk " +
				"WHERE ARCHIVEDTIME >"+last24hrsTime+" AND DURATION = 1 "+
				"AND RESID IN ("+residSequence+") AND ATTRIBUTEID IN (764,813,1116,1214,1314,1366,1463,1480,1664,1964,1984,9214,1944,1375,1399,40719,40589,40619,40919,40819,41019,42019)) as data1"+
				" on data.RESID = data1.RESID and data.ARCHIVEDTIME < data1.ARCHIVEDTIME where data1.RESID is null";
                try{
                set1 = AMConnectionPool.executeQueryStmt(attributeIdQuery);
                while(set1.next()){
                    String resid = set1.getString(1);
                    String totalSize = set1.getString(2);
                    diskProps.setProperty(resid,totalSize);
                    if(totalSize.equalsIgnoreCase("-")){
                        diskProps.setProperty(resid,"unknown");
                    }
                }
                }
				catch(Exception e){
					e.printStackTrace();
				}
				finally{
					 AMConnectionPool.closeResultSet(set1);
				}
            try{
                for(int k =0;k<resIDList.size();k++){
                    String resID = (String)resIDList.get(k);
                    if(!diskProps.containsKey(resID)){
                        diskProps.setProperty(resID,"unknown");
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }      
        return diskProps;
    }
    
    public static Properties getMemoryProps(String residSequence,ArrayList resIDList){
        ResultSet set1=null;
        Properties memoryProps=new Properties();
        String query="select  RESOURCEID,CONFVALUE   from AM_HOST_CONFIG_INFO where LATEST = 1 AND "+"RESOURCEID IN ("+residSequence+") AND ATTRIBUTEID=10061";
        AMConnectionPool cp=AMConnectionPool.getInstance();
        Properties speedProps = new Properties();
        try{
            set1=cp.executeQueryStmt(query);
            while(set1.next()){
                String resid=set1.getString(1);
                String confValue=set1.getString(2);
                memoryProps.setProperty(resid,confValue);
                if(confValue.equalsIgnoreCase("-")){
                    memoryProps.setProperty(resid,"unknown");
                }
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            cp.closeStatement(set1);
        }
        try{
            for(int k =0;k<resIDList.size();k++){
                String resID = (String)resIDList.get(k);
                if(!memoryProps.containsKey(resID)){
                    memoryProps.setProperty(resID,"unknown");
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }        
        return memoryProps;
    }
    public static Properties getAllProcessorSpeeds(String residSequence, ArrayList resIDList){
        ResultSet set1=null;
        Properties speedProps = new Properties();
        String query="select  RESOURCEID,CONFVALUE   from AM_HOST_CONFIG_INFO where LATEST = 1 AND RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(residSequence)+") AND ATTRIBUTEID=10095";
        AMConnectionPool cp=AMConnectionPool.getInstance();
        try{
            set1=cp.executeQueryStmt(query);
            while(set1.next()){
                String resid=set1.getString(1);
                String confValue=set1.getString(2);
                speedProps.setProperty(resid,confValue);
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            cp.closeStatement(set1);
        }
        try{
            for(int k =0;k<resIDList.size();k++){
                String resID = (String)resIDList.get(k);
                if(!speedProps.containsKey(resID)){
                    speedProps.setProperty(resID,"unknown");
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return speedProps;
    }    
    public static HashMap getCPUAttributesMap(String residSequence, ArrayList resIDList){
        ResultSet set1 =null;
        String query1 = "select   p1.PARENTID,m1.RESOURCEID  as childid from AM_ManagedObject m1" 
            + " join AM_PARENTCHILDMAPPER p1 on m1.TYPE like '%HOST_CONF_PROC%'"
                   + " and p1.PARENTID IN ("+residSequence+") and p1.CHILDID=m1.RESOURCEID group by m1.RESOURCEID,p1.PARENTID order by p1.PARENTID";
        
        AMConnectionPool cp = AMConnectionPool.getInstance();
        HashMap allMap = new HashMap();
        ArrayList allProcessorsList = new ArrayList();
        try{
            for(int i=0; i< resIDList.size();i++){
                HashMap innerMap = new HashMap();
                innerMap.put("childList",new ArrayList());
                innerMap.put("size","unknown");
                innerMap.put("speed","unknown");
                allMap.put(resIDList.get(i),innerMap);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        try{
            set1 = cp.executeQueryStmt(query1);
            while(set1.next()){
                String resid = String.valueOf(set1.getLong(1));
                String processorID = String.valueOf(set1.getLong(2));
                allProcessorsList.add(processorID);
                if(allMap.containsKey(resid)){
                    HashMap innermap = (HashMap)allMap.get(resid);
                    ArrayList childList = (ArrayList)innermap.get("childList");
                    childList.add(processorID);
                }
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            cp.closeStatement(set1);
        }
        String processorSequence = convertToStringSequence(allProcessorsList);
        if(!allProcessorsList.isEmpty()){
            Properties speedProps = getAllProcessorSpeeds(processorSequence,allProcessorsList);
            Iterator iter = allMap.keySet().iterator();
            try{
                int k=0;
                while(iter.hasNext()){
                    String resID = (String)iter.next();
                    HashMap innerMap = (HashMap)allMap.get(resID);
                    ArrayList list = (ArrayList)innerMap.get("childList");
                    if(list.isEmpty()){
                        innerMap.put("size","unknown");
                        innerMap.put("speed","unknown");
                    }
                    else{
                        innerMap.put("size",""+list.size());
                        String sampleID = (String)list.get(0);
                        String speed = speedProps.getProperty(sampleID);
                        innerMap.put("speed",speed);
                    }
                    k++;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        return allMap;
    }
    
    public static HashMap getCPUMemoryConfigurationDetails(String residSequence,ArrayList resIDList){
        Properties memoryProps = getMemoryProps(residSequence,resIDList);
        Properties diskProps = getDiskProps(residSequence,resIDList);
        HashMap cpuAttributesMap = getCPUAttributesMap(residSequence,resIDList);
        try{
            Iterator iter = cpuAttributesMap.keySet().iterator();
            while(iter.hasNext()){
                String resID = (String)iter.next();
                HashMap innerMap =(HashMap)cpuAttributesMap.get(resID);
                if(memoryProps.containsKey(resID)){
                    innerMap.put("memory", memoryProps.getProperty(resID));
                }
                else {
                    innerMap.put("memory", "unknown");
                }
                if(diskProps.containsKey(resID)){
                    innerMap.put("disk", diskProps.getProperty(resID));
                }
                else {
                    innerMap.put("disk", "unknown");
                }
                if(innerMap.containsKey("childList")){
                    innerMap.remove("childList");
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return cpuAttributesMap;
    }
    
    
    /*
     * Calculates the fields separately for each individual attribute,
     * with one set of queries per attribute.
     */
    public static HashMap getIndividualUtilityProps(ArrayList attributeIDS,HashMap paramsMap,Boolean customisedReports,HttpServletRequest request){
       
        Properties attributeProps = (Properties)paramsMap.get("attributeProps");
        Properties returnProps = (Properties)paramsMap.get("returnProps");
        String condition = (String)paramsMap.get("condition");
        String numericCondition = (String)paramsMap.get("numericCondition");
        String dailyRptCondition = (String)paramsMap.get("dailyRptCondition");
        ArrayList resIDs = (ArrayList)paramsMap.get("resIDs");
        Boolean serverAttributes = (Boolean)paramsMap.get("allserverreport");
        Properties cpuMemMapping = new Properties();
        if(serverAttributes) {
            cpuMemMapping=getCpuMemMapping();
        }
        String tempTable = null;
        HashMap individualPercentageMap = new HashMap();
        int timeThreshold = 50;
        String timeCondition = ">",residSequence ="";
        Iterator residIter = resIDs.iterator();
        String resIDList="";
        if(resIDs.size() > 500){
            try{
                tempTable=insertIntoTempTable(resIDs);
                resIDList =" SELECT ID FROM " + tempTable;
            }
            catch(Exception e){
                e.printStackTrace();
                resIDList = convertToStringSequence(resIDs);
            }
        }
        else{
            resIDList = AMSecurityUtil.getLongArrayasString(convertToStringSequence(resIDs));
        }
        if(resIDList != null && !resIDList.equalsIgnoreCase("")){
            residSequence = "and arch1.RESID in("+resIDList+")";
        }
        if(serverAttributes && !resIDs.isEmpty()){
            HashMap configurationCPUMemoryDetails = getCPUMemoryConfigurationDetails(resIDList,resIDs);
            request.setAttribute("configurationMap",configurationCPUMemoryDetails);
            AMLog.debug("configurationCPUMemoryDetails=="+configurationCPUMemoryDetails);
        }
        
        if(returnProps.getProperty("timethreshold")!=null){
            timeThreshold=Integer.parseInt(returnProps.getProperty("timethreshold"));
        }
        if(returnProps.getProperty("timeCondition")!=null){
            timeCondition=returnProps.getProperty("timeCondition");
        }
        try{
        for(int j=1;j<=attributeIDS.size();j++){
            String datatable="";
            String attributeID =(String)attributeIDS.get(j-1);
            if(!serverAttributes){
                datatable=attributeProps.getProperty(""+attributeIDS.get(j-1));
            }
            else{
                if(attributeID.equalsIgnoreCase("1")) {
                    datatable="AM_CPU_MinMaxAvgData";
                }
                else if(attributeID.equalsIgnoreCase("2")) {
                    datatable="AM_MEM_MinMaxAvgData";
                }
                else if(attributeID.equalsIgnoreCase("3")){
                    datatable = "AM_DISK_MinMaxAvgData"; 
                }
            }
            
            String indivQuery="";
            String indivQueryPart1="";
            String attSequence="";
            if(!serverAttributes){
                indivQueryPart1="select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),sum(arch1.total)/sum(arch1.totalcount)" +
                       "   from AM_ManagedObject m1 inner join "+AMSecurityUtil.matchTableNamePattern(datatable)+" arch1 on m1.RESOURCEID=arch1.RESID "+residSequence+" and arch1.ATTRIBUTEID="+ AMSecurityUtil.parseLongtoStr(attributeIDS.get(j-1).toString())+"";
            }
            else{
                ArrayList attList = new ArrayList();
                if(attributeID.equalsIgnoreCase("1")) {
                    datatable="AM_CPU_MinMaxAvgData";
                    attList=getServerCPUList();
                }
                else if(attributeID.equalsIgnoreCase("2")) {
                    datatable="AM_MEM_MinMaxAvgData";
                    attList=getServerMemoryList();
                }
                else if(attributeID.equalsIgnoreCase("3")) {
                    datatable="AM_DISK_MinMaxAvgData";
                    attList=getDiskList();
                }
                String attributeSequence = convertToStringSequence(attList);
                attSequence = "and arch1.ATTRIBUTEID in ("+attributeSequence+")";
                indivQueryPart1 = "select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),sum(arch1.total)/sum(arch1.totalcount) ,arch1.ATTRIBUTEID "+
                                       " from AM_ManagedObject m1 inner join "+ AMSecurityUtil.matchTableNamePattern(datatable) +" arch1 on m1.RESOURCEID=arch1.RESID "+residSequence+" "+ attSequence;
            }
           
            Properties valueProps = new Properties();
            
            String oppositeCondition =">";
            
            String realAttribute="";
            if(customisedReports){
                ArrayList thresholdList = returnThresoldCondition(returnProps, ""+attributeID);
                        
                if(!thresholdList.isEmpty()){
                    numericCondition = (String)thresholdList.get(0);
                    condition = (String)thresholdList.get(1);
                    oppositeCondition = returnOppositeCondition(condition);
                }
            }
           
            String groupCondition = "group by arch1.RESID,arch1.ATTRIBUTEID ";
            String fifthCondition=" arch1.total/arch1.totalcount "+condition+numericCondition;
            String fifthreverseCondition=" arch1.total/arch1.totalcount "+oppositeCondition+numericCondition;
            indivQuery = indivQueryPart1+" and "+dailyRptCondition+" "+groupCondition;
            String indivQueryPart2 = indivQueryPart1+" and "+fifthCondition+" and "+dailyRptCondition+" "+groupCondition;
            String indivQueryPart3 = indivQueryPart1+" and "+fifthreverseCondition+" and "+dailyRptCondition+" "+groupCondition;
            ResultSet  set1=null;
            ResultSet set2=null;
            ResultSet set3=null;
            AMConnectionPool cp=AMConnectionPool.getInstance();
            Properties tempProps = new Properties();
            try{
                set1=cp.executeQueryStmt(indivQuery);
                while(set1.next()){
                    String resid=set1.getString(2);
                    String totalcount = set1.getString(3);
                    String avg = set1.getString(4);
                    if(serverAttributes){
                         realAttribute = set1.getString(5);
                    }
                    
                    double avgD = Double.parseDouble(avg);
                        
                        NumberFormat nd=NumberFormat.getInstance();
                        nd.setMinimumFractionDigits(1);
                        nd.setMaximumFractionDigits(2);
                        String avg_Format=nd.format(avgD);
                    tempProps.setProperty(resid,totalcount);
                    valueProps.setProperty(resid+"_value","-");
                    valueProps.setProperty(resid+"_color","-");
                    valueProps.setProperty(resid+"_avg",avg_Format);
                    valueProps.setProperty(resid+"_belowvalue","-");
                    valueProps.setProperty(resid+"_"+attributeID+"_realAttribute",realAttribute);
                }
                
            }
            catch(Exception e2){
                e2.printStackTrace();
            }
            finally{
                cp.closeStatement(set1);
            }
            try{
                set2=cp.executeQueryStmt(indivQueryPart2);
                while(set2.next()){
                    String resid=set2.getString(2);
                    Long count = Long.parseLong(set2.getString(3));
                    
                    if(tempProps.getProperty(resid)!=null){
                        Long totalcount = Long.parseLong(tempProps.getProperty(resid));
                        Long avgTime = (count*100)/totalcount;
                        String color = returnColor(avgTime,timeCondition,timeThreshold);
                        valueProps.setProperty(resid+"_color",color);
                        if(avgTime==100){
                             valueProps.setProperty(resid+"_belowvalue","0");
                        }
                        if(avgTime==0){
                             valueProps.setProperty(resid+"_belowvalue","100");
                        }
                        valueProps.setProperty(resid+"_value",""+avgTime);
                        
                        
                    }
                    else{
                        
                        valueProps.setProperty(resid+"_value","-");
                        valueProps.setProperty(resid+"_belowvalue","-");
                    }
                }
                
            }
            catch(Exception e1){
                e1.printStackTrace();
            }
            finally{
                cp.closeStatement(set2);
            }
            
            
            try{
                set3=cp.executeQueryStmt(indivQueryPart3);
                while(set3.next()){
                    String resid=set3.getString(2);
                    Long count = Long.parseLong(set3.getString(3));
                    
                    if(tempProps.getProperty(resid)!=null){
                        Long totalcount = Long.parseLong(tempProps.getProperty(resid));
                        Long avgTime = (count*100)/totalcount;
                        if(avgTime==100 && (valueProps.getProperty(resid+"_value")).equals("-")){
                            valueProps.setProperty(resid+"_value","0");
                            String color = returnColor((long)0,timeCondition,timeThreshold);
                            valueProps.setProperty(resid+"_color",color);
                        }
                        if(avgTime==0 && (valueProps.getProperty(resid+"_value")).equals("-")){
                             valueProps.setProperty(resid+"_value","100");
                            String color = returnColor((long)100,timeCondition,timeThreshold);
                            valueProps.setProperty(resid+"_color",color);
                        }
                        valueProps.setProperty(resid+"_belowvalue",""+avgTime);
                        
                    }
                }
            }
            catch(Exception e4){
                e4.printStackTrace();
            }
            finally{
                cp.closeStatement(set3);
            }                                              
            individualPercentageMap.put(attributeID,valueProps);
        }
        }
        catch(Exception e){
            e.printStackTrace();
        } finally {
            if(tempTable != null){
                dropTempTable(tempTable);
            }
        }
        AMLog.debug("individualPercentageMap=="+individualPercentageMap);
        return individualPercentageMap;
    }
    
    private static void dropTempTable(String tablename){
        try{
               AMConnectionPool.executeUpdateStmt("DROP TABLE "+tablename);
           }
           catch(Exception e){
               e.printStackTrace();
           }
    }
    
    public static String returnColor(Double avgTime,String timeCondition,double timeThreshold){
        String color = "green";
        if(timeCondition.equalsIgnoreCase(">") && avgTime>timeThreshold){
                color="red";
            }else if(timeCondition.equalsIgnoreCase("<") && avgTime<timeThreshold){
                color="red";
            }else if(timeCondition.equalsIgnoreCase("<=") && avgTime<=timeThreshold){
                color="red";
            }else if(timeCondition.equalsIgnoreCase(">=") && avgTime>=timeThreshold){
                color="red";
            }else{
                color="green"; 
            }
        return color;
    }
    
    public static String returnColor(Long avgTime,String timeCondition,int timeThreshold){
        String color = "green";
        if((timeCondition.equalsIgnoreCase(">")||timeCondition.equalsIgnoreCase("GT")) && avgTime>timeThreshold){
                color="red";
            }else if((timeCondition.equalsIgnoreCase("<")||timeCondition.equalsIgnoreCase("LT")) && avgTime<timeThreshold){
                color="red";
            }else if((timeCondition.equalsIgnoreCase("<=")||timeCondition.equalsIgnoreCase("LE")) && avgTime<=timeThreshold){
                color="red";
            }else if((timeCondition.equalsIgnoreCase(">=")||timeCondition.equalsIgnoreCase("GE")) && avgTime>=timeThreshold){
                color="red";
            }else{
                color="green"; 
            }
        return color;
    }
    public static String returnOppositeCondition(String condition){
        String oppositeCondition = ">";
        if(condition.equalsIgnoreCase("<")){
            oppositeCondition=">=";
        }
        if(condition.equalsIgnoreCase(">")){
            oppositeCondition="<=";
        }
        if(condition.equalsIgnoreCase("<=")){
            oppositeCondition=">=";
        }
        if(condition.equalsIgnoreCase(">=")){
            oppositeCondition="<=";
        }
        return oppositeCondition;
    }
    
    
    public static ArrayList queryMap(HashMap paramsMap,Properties attributeProps,Properties countProps,Properties reportProps,ArrayList attributeIDS,HttpServletRequest request){
        String reportMethod = (String)paramsMap.get("reportMethod");
        String resource = (String)paramsMap.get("resource");
        String operatorCondition = (String)paramsMap.get("operatorCondition");
        int reportid = (Integer)paramsMap.get("reportid");
        String residsString = (String)paramsMap.get("residsString");
        String dailyRptCondition = (String)paramsMap.get("dailyRptCondition");
        boolean haidIsPresent = (Boolean)paramsMap.get("haidIsPresent");
        boolean customisedReports = (Boolean)paramsMap.get("customisedReports");
        boolean showAll = true;
        if(paramsMap.containsKey("showAll")) {
            showAll=(Boolean)paramsMap.get("showAll");
        }
        ArrayList returnList = new ArrayList();
        Properties commentProps = getCommentsFromDB(""+reportid);
        
        AMConnectionPool cp = AMConnectionPool.getInstance();
        String selectionList = "";
        String fromSet = "";
        String thirdCondition = "",fourthCondition="",fifthCondition = "",sixthCondition = "";
        String NumericCondition="90";
        int timeThreshold=50;
        String timeCondition=">";
        String combination="or";
        ArrayList resIDs=new ArrayList();
        ResultSet set=null;
        String condition=">";
        String oppCondition="<=";
        HashMap resultMap = new HashMap();
        
        if(reportMethod.equalsIgnoreCase("generateOverSizedMonitors")){
        NumericCondition = "50";
        condition="<";
        oppCondition=">=";
        }
        if(reportMethod.equalsIgnoreCase("generateIdleMonitors")){
        NumericCondition = "30";
        condition="<";
        oppCondition=">=";
        }
        
        if(customisedReports){
            if(reportProps!=null){
                if(reportProps.getProperty("combination")!=null){
                    combination= reportProps.getProperty("combination");
                }
                if(reportProps.getProperty("timethreshold")!=null){
                    timeThreshold= Integer.parseInt(reportProps.getProperty("timethreshold"));
                }
                if(reportProps.getProperty("timeCondition")!=null){
                    timeCondition= reportProps.getProperty("timeCondition");
                }
            }
        }
        else{
            reportProps=new Properties();
            reportProps.setProperty("thresholdcondition",timeCondition);
            reportProps.setProperty("timethreshold",""+timeThreshold);
            reportProps.setProperty("combination",""+combination);
            for(int j=1;j<=attributeIDS.size();j++){
                    reportProps.setProperty(attributeIDS.get(j-1)+"_THRESHOLD",NumericCondition);
                    reportProps.setProperty(attributeIDS.get(j-1)+"_condtiontype",condition);
                    reportProps.setProperty(attributeIDS.get(j-1)+"_oppositecondtion",condition);
                    reportProps.setProperty( attributeIDS.get(j-1)+"conditionalexpression",condition+" "+NumericCondition);
                    reportProps.setProperty( attributeIDS.get(j-1)+"oppositeexpression",oppCondition+" "+NumericCondition);
            
                }
                request.setAttribute("reportProps",reportProps);
            }
	boolean isFirstDataTableIncluded = false;
        int prevArch = 1;
        for(int j=1;j<=attributeIDS.size();j++){
            
            if(customisedReports && reportProps!=null){
                String key=attributeIDS.get(j-1)+"_THRESHOLD";
                if(reportProps.getProperty(key)!=null){
                    NumericCondition=reportProps.getProperty(key);
                }
                key=attributeIDS.get(j-1)+"_condtiontype";
                if(reportProps.getProperty(key)!=null){
                    condition=reportProps.getProperty(key);
                }
                
                
            }
            String datatable = "";
            if(!isFirstDataTableIncluded){
                if((attributeProps.getProperty(""+attributeIDS.get(j-1)) != null)&&AttributesGlobalCache.isReportsEnabled(AMSecurityUtil.parseLong(""+attributeIDS.get(j-1)))){
                    datatable=attributeProps.getProperty(""+attributeIDS.get(j-1));
                    isFirstDataTableIncluded = true;
                    fromSet = " from AM_ManagedObject m1 inner join "+ datatable+" arch1 on m1.RESOURCEID=arch1.RESID";
                    selectionList = "SUM(arch1.total)/SUM(arch1.totalcount) as avg"+j;
                    fromSet = " from AM_ManagedObject m1 inner join "+ datatable+" arch1 on m1.RESOURCEID=arch1.RESID";
                    if(Constants.isPrivilegedUser(request) || EnterpriseUtil.isIt360MSPEdition()) {
                        fromSet=fromSet+" "+operatorCondition+"";
                    }
                    if(haidIsPresent && residsString!=null && !residsString.equalsIgnoreCase("")) {
                        int residsLength=residsString.length();
                        residsString=residsString.substring(1,residsLength-1);
                        residsString=residsString.replace("\'","");
                        fromSet=fromSet+"  AND m1.RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(residsString)+")";
                    }
                    else if(haidIsPresent) {
                        fromSet=fromSet+"  AND m1.RESOURCEID IN ('nogroup')";
                    }
                    thirdCondition = "arch1.ATTRIBUTEID="+attributeIDS.get(j-1);
                    fifthCondition=" arch1.total/arch1.totalcount"+condition+NumericCondition;
                    
                 }
                
            }
            else{
                int i = j-1;
                if((attributeProps.getProperty(""+attributeIDS.get(i)) != null)&&AttributesGlobalCache.isReportsEnabled(AMSecurityUtil.parseLong(""+attributeIDS.get(i)))){
                    datatable=attributeProps.getProperty(""+attributeIDS.get(i));
                    selectionList = selectionList + ",SUM(arch"+j+".total)/SUM(arch"+j+".totalcount) as avg"+j;
                    fromSet = fromSet +" inner join "+ datatable+" arch"+j+" on arch"+prevArch+".ARCHIVEDTIME =arch"+j+".ARCHIVEDTIME ";
                    thirdCondition = thirdCondition+" and arch"+j+".ATTRIBUTEID="+attributeIDS.get(j-1);
                    fourthCondition = fourthCondition+" and arch"+j+".RESID=arch"+prevArch+".RESID and arch"+j+".DURATION =arch"+prevArch+".DURATION";
                    fifthCondition = fifthCondition+" "+combination+"  arch"+j+".total/arch"+j+".totalcount"+condition+NumericCondition;
                    prevArch = j;
                }
            }
        }
        if(isFirstDataTableIncluded){
            String query= "select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),"+selectionList+fromSet+" and "+dailyRptCondition+" "+fourthCondition+"  and "+thirdCondition+" and ("+fifthCondition+") group by arch1.RESID";
            AMLog.debug("AVG query0"+query);
            int totalhrs =0, usedhrs=0, timeUtil=0;
            String resid="";
            ArrayList totalList=new ArrayList();
            try{
                set=cp.executeQueryStmt(query);
                while(set.next()){
                    usedhrs = (Integer.parseInt(set.getString(3)));
                    resid= (set.getString("resid"));
                    totalhrs = (Integer.parseInt(countProps.getProperty(resid)));
                    AMLog.debug("usedhrs=="+usedhrs+"=="+"totalhrs==="+totalhrs);
                    timeUtil=usedhrs*100/totalhrs;
                    AMLog.debug("totalHrs=="+timeUtil+"resid"+resid+"timeThreshold=="+timeThreshold);
                    AMLog.debug("timeCondition=="+timeCondition);
                    Properties innerMap = new Properties();
                    if(resource.contains("VirtualMachine")){
                        String hostName = countProps.getProperty(resid+"_hostname");
                        if(hostName != null) {
                            innerMap.setProperty("HostName",hostName);
                        }
                    }
                    innerMap.setProperty("ResourceID", resid);
                    innerMap.setProperty("ResourceName", set.getString(1));
                    innerMap.setProperty("TimeUsed", ""+timeUtil);
                    
                    String comment = commentProps.getProperty(resid);
                    if(comment!=null){
                        innerMap.setProperty("comment",comment);
                        innerMap.setProperty("EncodedComment",AMSecurityUtil.encodeHTML(comment));
                    }
                    else {
                        innerMap.setProperty("comment","");
                        innerMap.setProperty("EncodedComment","");
                    }
                    if(timeCondition.equalsIgnoreCase(">") && timeUtil>timeThreshold){
                        resIDs.add(resid);
                        innerMap.setProperty("unicolor","red");
                        resultMap.put(resid,innerMap);
                       
                    }else if(timeCondition.equalsIgnoreCase("<") && timeUtil<timeThreshold){
                        resIDs.add(resid);
                        innerMap.setProperty("unicolor","red");
                        resultMap.put(resid,innerMap);
                    }else{
                        innerMap.setProperty("unicolor","green");
                        resIDs.add(resid);
                        
                    }
                    if(showAll){
                        resultMap.put(resid,innerMap);
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            } finally {
                cp.closeStatement(set);
            }
            try{
                if(showAll){
                    String query1= "select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),"+selectionList+fromSet+" and "+dailyRptCondition+" "+fourthCondition+"  and "+thirdCondition+"  group by arch1.RESID";
            
                    AMLog.debug("AVG query1"+query1);
            
                    totalList.addAll(resIDs);
                    set=cp.executeQueryStmt(query1);
                    
                    while(set.next()){
                        resid=set.getString("resid");
                        if(!resIDs.contains(resid)){
                            Properties innerMap = new Properties();
                            if(resource.contains("VirtualMachine")){
                                String hostName = countProps.getProperty(resid+"_hostname");
                                if(hostName != null) {
                                    innerMap.setProperty("HostName",hostName);
                                }
                            }
                            innerMap.setProperty("ResourceID", resid);
                            innerMap.setProperty("ResourceName", set.getString(1));
                            timeUtil=0;
                            innerMap.setProperty( "TimeUsed", ""+timeUtil);
                            String comment = commentProps.getProperty(resid);
                            if(comment!=null){
                                innerMap.setProperty("comment",comment);
                                innerMap.setProperty("EncodedComment",AMSecurityUtil.encodeHTML(comment));
                            }
                            else {
                                innerMap.setProperty("comment","");
                                innerMap.setProperty("EncodedComment","");
                            }
                            if(timeCondition.equalsIgnoreCase(">") && timeUtil>timeThreshold){
                                innerMap.setProperty("unicolor","red");
                            }else if(timeCondition.equalsIgnoreCase("<") && timeUtil<timeThreshold){
                                innerMap.setProperty("unicolor","red");
                                }else{
                                innerMap.setProperty("unicolor","green");
                                }
                                resultMap.put(resid,innerMap);
                                if(!totalList.contains(resid)){
                                    totalList.add(resid);
                                }
                        }
                    }
                    
                }
            
                returnList.add(resultMap);
                returnList.add(totalList);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally {
                cp.closeStatement(set);
            }
        }
        else{
            returnList.add(resultMap);
            returnList.add(new ArrayList());
        }
        
        return returnList;
    }
    
    public static LinkedHashMap removeLimitEntries(TreeMap map1, int noOfRows){
        LinkedHashMap newMap = new LinkedHashMap();
        try{
            Iterator iter = map1.entrySet().iterator();
            int i=0;
            while(iter.hasNext() && (noOfRows == -1 || i<noOfRows)){
                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                Properties props = (Properties)entry.getValue();
                newMap.put(key,props);
                i++;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return newMap;
    }
    
    //this method is used as a utility , to return a map when all resources types are considered.
    //this will be a combination of all the servers output.
    public static ArrayList queryMapForServers(HashMap paramsMap,Properties attributeProps,Properties countProps,Properties reportProps,ArrayList attributeIDS,HttpServletRequest request){
    	AMLog.debug("Capacity Planning : query map start");
        MultiValueMap individualDiskCountDetails = null;
    	String reportMethod = (String)paramsMap.get("reportMethod");
        String resource = (String)paramsMap.get("resource");
        String operatorCondition = (String)paramsMap.get("operatorCondition");
        int reportid = (Integer)paramsMap.get("reportid");
        String residsString = (String)paramsMap.get("residsString");
        String dailyRptCondition = (String)paramsMap.get("dailyRptCondition");
        String resourceType = (String)paramsMap.get("resourceType");
        boolean showAll = true;
        if(paramsMap.containsKey("showAll")) {
            showAll=(Boolean)paramsMap.get("showAll");
        }
        ConcurrentHashMap serverMap =getServerCPUMemoryAttributes(resourceType);
        boolean haidIsPresent = (Boolean)paramsMap.get("haidIsPresent");
        boolean customisedReports = (Boolean)paramsMap.get("customisedReports");
        ArrayList returnList = new ArrayList();
        Properties commentProps = getCommentsFromDB(""+reportid);
        ArrayList totalList=new ArrayList();
        HashMap<String,String> realAttributesMap = new HashMap<String,String>();
        String mainCPCondition="";
        String NumericCondition="90";
        int timeThreshold=50;
        String timeCondition=">";
        String combination="or";
        ArrayList resIDs=new ArrayList();
        ResultSet set=null;
        String condition=">";
        String oppCondition="<=";
        HashMap resultMap = new HashMap();
        Set<String> resTypesSet = new HashSet<String>();
        
        if(reportMethod.equalsIgnoreCase("generateOverSizedMonitors")){
        NumericCondition = "50";
        condition="<";
        oppCondition=">=";
        }
        if(reportMethod.equalsIgnoreCase("generateIdleMonitors")){
        NumericCondition = "30";
        condition="<";
        oppCondition=">=";
        }
        
        if(customisedReports){
            if(reportProps!=null){
                if(reportProps.getProperty("combination")!=null){
                    combination= reportProps.getProperty("combination");
                }
                if(reportProps.getProperty("timethreshold")!=null){
                    timeThreshold= Integer.parseInt(reportProps.getProperty("timethreshold"));
                }
                if(reportProps.getProperty("timeCondition")!=null){
                    timeCondition= reportProps.getProperty("timeCondition");
                }
            }
        }
        else{
            reportProps=new Properties();
            reportProps.setProperty("thresholdcondition",timeCondition);
            reportProps.setProperty("timethreshold",""+timeThreshold);
            reportProps.setProperty("combination",""+combination);
            for(int j=1;j<=attributeIDS.size();j++){
                    reportProps.setProperty(attributeIDS.get(j-1)+"_THRESHOLD",NumericCondition);
                    reportProps.setProperty(attributeIDS.get(j-1)+"_condtiontype",condition);
                    reportProps.setProperty(attributeIDS.get(j-1)+"_oppositecondtion",condition);
                    reportProps.setProperty( attributeIDS.get(j-1)+"conditionalexpression",condition+" "+NumericCondition);
                    reportProps.setProperty( attributeIDS.get(j-1)+"oppositeexpression",oppCondition+" "+NumericCondition);
            
                }
                request.setAttribute("reportProps",reportProps);
            }
        
        String cpuAttributes=""; String memAttributes="";String diskAttributes="";
        Iterator valueSet1 = serverMap.values().iterator();
        int k=0;
        while(valueSet1.hasNext()){
            ArrayList valueList = (ArrayList)valueSet1.next();
            String cpuAttribute = (String)valueList.get(0);
            String memAttribute = (String)valueList.get(1);
            String diskAttribute = (String) valueList.get(2);
            if(k==0){
                cpuAttributes=cpuAttribute;
                memAttributes=memAttribute;
                diskAttributes=diskAttribute;
            }
            else{
                cpuAttributes=cpuAttributes+","+cpuAttribute;
                memAttributes=memAttributes+","+memAttribute;
                diskAttributes = diskAttributes+","+diskAttribute;
            }
            k++;
        }
        
        String tablesCondition = " ";
        String attributes = "";
        boolean resConflag = true;
        String resourceidCondition = "";
        if((Constants.isPrivilegedUser(request) || EnterpriseUtil.isIt360MSPEdition()) && operatorCondition!=null && operatorCondition.length()>1) {
            resourceidCondition = operatorCondition.replace("and m1.RESOURCEID", " ");
            resConflag = false; 
        }
        if(haidIsPresent && residsString!=null && !residsString.equalsIgnoreCase("")) {
           residsString=residsString.substring(1,residsString.length()-1);
           residsString=residsString.replace("\'","");
           resourceidCondition=" IN ("+AMSecurityUtil.getLongArrayasString(residsString)+")";
           resConflag = false; 
        }
        if(resConflag) {
            StringBuilder sb = new StringBuilder(" IN (");
            for(Object ob : countProps.keySet()) {
                sb.append(AMSecurityUtil.parseLong(String.valueOf(ob))).append(", ");
            }
            if(sb.length()>1){
                sb.setLength(sb.length()-2);
            }
            sb.append(")");
            resourceidCondition = sb.toString();
        }
        resourceidCondition=validateResourceidsCount(request, resourceidCondition);
        
        //Display name, type and image of each resource, keyed by resource id
        Map<String, Map<String, String>> resourceMap = new HashMap<String,Map<String, String>>();
        ResultSet rs=null;
        try{
        	rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID,mo.DISPLAYNAME,mo.TYPE,mrt.IMAGEPATH FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt on mo.TYPE = mrt.RESOURCETYPE AND mo.RESOURCEID "+resourceidCondition);
        	while(rs.next()){
        		Map<String, String> innerMap = new HashMap<String, String>();
        		innerMap.put("displayname",rs.getString(2));
        		innerMap.put("type",rs.getString(3));
        		innerMap.put("image",rs.getString(4));
        		resourceMap.put(rs.getString(1),innerMap);
        		resTypesSet.add(rs.getString(3));
        	}
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSet(rs);
        }
        boolean isDiskCountEnabled = reportProps != null && reportProps.containsKey("4_THRESHOLD");
        String diskConditionType = "all";
        int diskCount = 1;
        if(isDiskCountEnabled){
        	diskConditionType = reportProps.containsKey("4_condtiontype") ? (String)reportProps.get("4_condtiontype") : "all";
        	diskCount = reportProps.containsKey("4_THRESHOLD") ? Integer.parseInt((String)reportProps.get("4_THRESHOLD")) : 1; 
        }
        
        
        for(int j=1;j<=attributeIDS.size();j++){
        	String datatable="AM_CPU_MinMaxAvgData";
        	String attid=(String)attributeIDS.get(j-1);
        	String attributeids=cpuAttributes;
        	String attName = "'CPU Utilization'";
            if(reportProps!=null){
                String key=attributeIDS.get(j-1)+"_THRESHOLD";
                if(reportProps.getProperty(key)!=null){
                    NumericCondition=reportProps.getProperty(key);
                }
                key=attributeIDS.get(j-1)+"_condtiontype";
                if(reportProps.getProperty(key)!=null){
                    condition=reportProps.getProperty(key);
                }
                if(attid.equalsIgnoreCase("1")){
                    datatable="AM_CPU_MinMaxAvgData";
                }
                else if(attid.equalsIgnoreCase("2")){
                    datatable="AM_MEM_MinMaxAvgData";
                    attributeids = memAttributes;
                    attName = "'Physical Memory Utilization'";
                }
				else if(attid.equalsIgnoreCase("3")){
					Map<String, String> params = new HashMap<String, String>();
					params.put("durationCondition", dailyRptCondition);
					params.put("resCondition", resourceidCondition);
					params.put("conditionValue", NumericCondition);
					params.put("conditionOperator", condition);
					params.put("timeThreshold", String.valueOf(timeThreshold));
					params.put("timeCondition", timeCondition);
					params.put("diskConditionType", diskConditionType);
					params.put("diskCount", String.valueOf(diskCount));
					individualDiskCountDetails = getAffectedDiskDetails(params);
                    datatable = "AM_DISK_MinMaxAvgData"; 
					attributeids = diskAttributes;
                    attName = "'Total DiskUtilization'";
                }
             }
            
			if(j==1){
				mainCPCondition = " arch"+j+".avg"+condition+NumericCondition;
				tablesCondition = " (SELECT  RESID,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG FROM " + datatable+ " WHERE " + dailyRptCondition.replace("arch1.","") + " AND ATTRIBUTEID IN (" + attributeids + ") AND RESID "+resourceidCondition+") as arch1";
				attributes = attName;
			}
			else{
				mainCPCondition = mainCPCondition + " " + combination + " arch"+j+".avg"+condition+" "+NumericCondition;
				tablesCondition = tablesCondition + " INNER JOIN (SELECT  RESID,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG FROM " + datatable+ " WHERE " + dailyRptCondition.replace("arch1.","") + " AND ATTRIBUTEID IN (" + attributeids + ") AND RESID"+resourceidCondition+") as arch"+j+" ON arch"+(j-1)+".RESID = arch"+j+".RESID AND arch"+(j-1)+".ARCHIVEDTIME = arch"+j+".ARCHIVEDTIME ";
				attributes = attributes +","+attName;
				
			}
        }
	
        //Real attribute ids of each resource type
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCETYPE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE "+DBQueryUtil.getInPreparedStmt(resTypesSet.size())+" AND ATTRIBUTE IN ("+attributes+") order by 2");
			int i=1;
			for(String restype : resTypesSet){
				ps.setString(i, restype);
				i++;
			}
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()){
        		String resType = rs.getString(1);
        		if(realAttributesMap.containsKey(resType)){
        			realAttributesMap.put(resType, (realAttributesMap.get(resType)+","+rs.getLong(2)));
        		}
        		else {
        			realAttributesMap.put(resType, String.valueOf(rs.getLong(2)));
        		}
        	}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		String query = "SELECT RESID,sum(count) from (SELECT arch1.RESID,case when ("+mainCPCondition+") then 1 else 0 end as count FROM "+tablesCondition+") as data group by RESID";
		AMLog.debug("CP REPORT Query : " +query);
        String resid="";
        Properties cpuMemMapping = getCpuMemMapping();
        
            int totalhrs =0, usedhrs=0, timeUtil=0;
            
            try{
            	long time = System.currentTimeMillis();
            	set=AMConnectionPool.executeQueryStmt(query);
            	AMLog.debug("CP Report Query Execution Time : "+(System.currentTimeMillis()-time));
                while(set.next()){
                	resid = String.valueOf(set.getLong(1));
                	Map<String, String> resourceDetails = resourceMap.get(resid);
        			if(resourceDetails == null || resourceDetails.isEmpty()){
        				AMLog.debug("Capacity Planning Report : Skipping Resourceid :"+resid);
        				continue;
        			}
        			String displayname = resourceDetails.containsKey("displayname") ? resourceDetails.get("displayname") : "";
        			String monitorType = resourceDetails.containsKey("type") ? resourceDetails.get("type") : "";
        			String image = resourceDetails.containsKey("image") ? resourceDetails.get("image") : "";
                    usedhrs = set.getInt(2);
                    totalhrs = (Integer.parseInt(countProps.getProperty(resid)));
                    timeUtil=usedhrs*100/totalhrs;
                    Properties innerMap = new Properties();
                   
                    if(resource.contains("VirtualMachine")){
                        String hostName = countProps.getProperty(resid+"_hostname");
                        if(hostName != null) {
                            innerMap.setProperty("HostName",hostName);
                        }
                    }
                    innerMap.put("ResourceID", resid);
                    innerMap.setProperty( "TimeUsed", ""+timeUtil);
                    innerMap.setProperty( "image", image);
                    
                    innerMap.setProperty( "ResourceName", displayname);
                    
                    String comment = commentProps.getProperty(resid);
                    if(comment!=null){
                        innerMap.setProperty("comment",FormatUtil.decodeSplCharacters(comment));
                        innerMap.setProperty("EncodedComment",AMSecurityUtil.encodeHTML(comment));
                    }
                    else {
                        innerMap.setProperty("comment","");
                        innerMap.setProperty("EncodedComment","");
                    }
                    
                    innerMap.put("realAttribute",realAttributesMap.get(monitorType));
                    totalList.add(resid);
                    boolean diskCountStatus = false;
                    if(individualDiskCountDetails != null && individualDiskCountDetails.containsKey(resid)) {
                        ArrayList diskDetails = (ArrayList)individualDiskCountDetails.get(resid);
                        int affectedDisks = (Integer)diskDetails.get(0);
                        int totalDisks = (Integer)diskDetails.get(1);
                        diskCountStatus = (Boolean)diskDetails.get(2);
                        innerMap.put("affectedDisks", affectedDisks);
                        innerMap.put("totalDisks", totalDisks);
                        String diskKey = "am.webclient.reports.capacityplanning.disk.out.of.plural.text";
                        if(totalDisks <= 1) {
                            diskKey = "am.webclient.reports.capacityplanning.disk.out.of.singular.text";
                        }
                        innerMap.put("affectedDiskText", FormatUtil.getString(diskKey, new String[]{String.valueOf(affectedDisks),String.valueOf(totalDisks)}));
                    }
                    if(timeCondition.equalsIgnoreCase(">") && timeUtil>timeThreshold){
                        resIDs.add(resid);
                        innerMap.setProperty("unicolor","red");
                        resultMap.put(resid,innerMap);
                       
                    }else if(timeCondition.equalsIgnoreCase("<") && timeUtil<timeThreshold){
                        resIDs.add(resid);
                        innerMap.setProperty("unicolor","red");
                        resultMap.put(resid,innerMap);
                    }else if(isDiskCountEnabled && diskCountStatus){
                    	resIDs.add(resid);
                    	innerMap.setProperty("unicolor","red");
                        resultMap.put(resid,innerMap);
                    }else{
                        innerMap.setProperty("unicolor","green");
                        resIDs.add(resid);
                        if(showAll){
                            resultMap.put(resid,innerMap);
                        }
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(set);
                if(request.getAttribute("isTempTableUsed") != null && request.getAttribute("tempTableName") != null){
                	dropTempTable((String)request.getAttribute("tempTableName"));
                }
                
            }
        
           
            returnList.add(resultMap);
            returnList.add(totalList);
            if(isDiskCountEnabled){
            	returnList.add(individualDiskCountDetails);
            }
            AMLog.debug("Capacity Planning : query map end");
        
        return returnList;
    }
    
    public static String validateResourceidsCount(HttpServletRequest request, String resIdCondition){
    	PreparedStatement pstmt = null;
    	try{
    		if(resIdCondition.length() < 5000){
    			return resIdCondition;
    		}
    		else{
    			ArrayList<String> resIds = new ArrayList<String>();
    			String[] resIdArray = resIdCondition.split(",");
    			for(String resId : resIdArray){
    				resId = resId.replaceAll("[^0-9]", "");
    				resIds.add(resId);
    			}
    			String tempTableName = insertIntoTempTable(resIds);
    			request.setAttribute("isTempTableUsed",true);
    			request.setAttribute("tempTableName",tempTableName);
    			return " IN (SELECT ID FROM "+tempTableName+") ";
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closePreparedStatement(pstmt);
    	}
    	return resIdCondition;
    }
    
    
    private static String insertIntoTempTable(ArrayList resIds) throws Exception{
    	PreparedStatement pstmt = null;
    	String tempTableName = "AM_Temp_Table_CP_"+System.currentTimeMillis();
    	try{
    		String query = "CREATE TABLE "+tempTableName+" (ID BIGINT)";
    		AMConnectionPool.executeUpdateStmt(query);
			query = "INSERT INTO "+tempTableName+" (ID) VALUES (?)";
			pstmt = AMConnectionPool.getPreparedStatement(query);
			int batchSize = 2000;
			int count = 0;
			for(Object resId : resIds){
				pstmt.setLong(1,Long.parseLong(""+resId));
				pstmt.addBatch();
				count++;
				if(count % batchSize == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		throw e;
    	}
    	finally{
    		AMConnectionPool.closePreparedStatement(pstmt);
    	}
    	return tempTableName;
    }
	
	private static MultiValueMap getAffectedDiskDetails(Map<String, String> params) {
		MultiValueMap discCountMap = new MultiValueMap();
		ResultSet rs = null;
		try {
			String timeCondition = params.get("timeCondition");
			String resCondition = params.get("resCondition");
			String conditionValue = params.get("conditionValue");
			String conditionOperator = params.get("conditionOperator");
			String timeThreshold = params.get("timeThreshold");
			String durationCondn = params.get("durationCondition");
			String diskConditionType = params.get("diskConditionType");
			int diskCount = Integer.parseInt(params.get("diskCount"));

			StringBuilder queryBuilder = new StringBuilder("SELECT PARENTID,SUM(DISK_COUNT) as AFFECTED_DISK_COUNT,count(DISK_COUNT) as DISKCOUNT from (SELECT PARENTID,CHILDID,CASE WHEN ((DATA/TOTAL_COUNT)*100)");
			queryBuilder.append(" ").append(timeCondition).append(" ").append(timeThreshold);
			queryBuilder.append(" then 1 else 0 end as DISK_COUNT FROM (SELECT PARENTID,CHILDID, SUM(CASE WHEN  (TOTAL/TOTALCOUNT) ");
			queryBuilder.append(conditionOperator).append(conditionValue);
			queryBuilder.append(" then 1 else 0 end) as data,count(CHILDID) as TOTAL_COUNT FROM AM_PARENTCHILDMAPPER pcm INNER JOIN AM_Disk_MinMaxAvgData arch1 on arch1.RESID = pcm.CHILDID and arch1.ATTRIBUTEID = 711 AND ");
			queryBuilder.append(durationCondn).append(" AND pcm.PARENTID ").append(resCondition);
			queryBuilder.append("GROUP BY PARENTID,CHILDID) as DATA) as DISK_DATA group by PARENTID"); //attribute 711 is fixed in this query

			AMLog.debug("CP Disk Report : "+queryBuilder.toString());
			rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());

			while (rs.next()) {
				String resid = String.valueOf(rs.getLong(1));
				int affected_count = rs.getInt(2);
				int total_count = rs.getInt(3);
				discCountMap.put(resid,affected_count);
				discCountMap.put(resid,total_count);
				boolean diskCountStatus = false;
				if("all".equals(diskConditionType) && affected_count > 0 && affected_count >= total_count){
					diskCountStatus = true;
				}
				else if("any".equals(diskConditionType) && ((affected_count >= diskCount) || (affected_count > 0 && affected_count >= total_count))){
					diskCountStatus = true;
				}
				discCountMap.put(resid, diskCountStatus);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return discCountMap;
	}
    
    public static String returnRealAttributes(ArrayList attributeIDS,String cpuAttribute, String memAttribute){
        String realAttribute="";
        try{
            if(attributeIDS.size()==2){
                realAttribute = cpuAttribute+","+memAttribute;
            }
            else if(attributeIDS.size()==1){
                String attribute = (String)attributeIDS.get(0);
                if(attribute.equals("1")) {
                    realAttribute=cpuAttribute;
                }
                else if(attribute.equals("2")) {
                    realAttribute=memAttribute;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return realAttribute;
    }
    
    public static Properties getCommentsFromDB(String reportID){
        Properties returnProps = new Properties();
        ResultSet rs=null;
        try{
            String query =  "select LONG_DESCRIPTION,RESOURCEID from AM_DOWNTIMEREASON d1 inner join " + 
                            "AM_CAPACITY_PLANNING_NOTES c1 on  c1.REASONID=d1.REASONID AND  c1.REPORTID="+AMSecurityUtil.parseLong(reportID);
            rs=AMConnectionPool.executeQueryStmt(query);
             while(rs.next()){
                 String resourceID=rs.getString(2);
                 String description = rs.getString(1);
                   returnProps.setProperty(resourceID,FormatUtil.decodeSplCharacters(description));
             }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
        
        AMLog.debug("returnProps--"+returnProps);
        return returnProps;
    }
    
    /*
     * Method to return hourly red green type
     */
    
    public static String returnHourlyColor(ArrayList colors,String combination){
        String returnColor ="green";
        try{
            boolean condition=false;
            for(int k=0;k<colors.size();k++){
                String color=(String)colors.get(k);
                if(k==0 && color.equalsIgnoreCase("red")){
                    condition=true;
                }
                else if(k!=0 && (combination.equalsIgnoreCase("or"))){
                    condition=condition || color.equalsIgnoreCase("red");
                }
                else if(k!=0 && (combination.equalsIgnoreCase("and"))){
                    condition=condition && color.equalsIgnoreCase("red");
                }
            }
            if(condition)
                returnColor="red";
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return returnColor;
    }
    
    public static Properties returnCountPropsForAllServerAttributes(String attributeIDS,Properties attributeProps, String dailyRptCondition){
        ResultSet set1=null;
        AMConnectionPool cp=AMConnectionPool.getInstance();
         Properties countProps = new Properties();   
        try {
            
                String datatable="AM_CPU_MinMaxAvgData";
                String query1 = "select  count(arch1.ARCHIVEDTIME),arch1.RESID from "+datatable+" arch1 WHERE ATTRIBUTEID in ("+attributeIDS+") and "+dailyRptCondition+" group by RESID";
                set1 = cp.executeQueryStmt(query1);
                while(set1.next()){
                    String count=String.valueOf(set1.getLong(1));
                    String resid=String.valueOf(set1.getLong(2));
                    countProps.setProperty(resid,count);
                }
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            cp.closeStatement(set1);
        }
        return countProps;
    }
    
    
    public static Properties returnCountProps(ArrayList attributeIDS,Properties attributeProps,String dailyRptCondition){
        ResultSet set1=null;
        AMConnectionPool cp=AMConnectionPool.getInstance();
        Properties countProps = new Properties();
        for(int i=0;i<attributeIDS.size();i++){
            if(AttributesGlobalCache.isReportsEnabled(AMSecurityUtil.parseLong(""+attributeIDS.get(i)))){
                try {
                    String datatable=attributeProps.getProperty(""+attributeIDS.get(i));
                    String query1 = "select  count(arch1.ARCHIVEDTIME),arch1.RESID from "+datatable+" arch1 WHERE ATTRIBUTEID="+AMSecurityUtil.parseLong(""+attributeIDS.get(i))+" and "+dailyRptCondition+" group by RESID";
                    set1 = cp.executeQueryStmt(query1);
                    while(set1.next()){
                        String count=String.valueOf(set1.getLong(1));
                        String resid=String.valueOf(set1.getLong(2));
                        countProps.setProperty(resid,count);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                finally {
                    cp.closeStatement(set1);
                }
            }else{
                AMLog.debug("Reports is not enabled for attribute ID "+attributeIDS.get(i));
            }
        }
        
        
        return countProps;
    }
    
    public static String returnImage(String osType){
        String image="";
        if(osType.equalsIgnoreCase("windows"))
            image=    "/images/icon_monitors_windows.png";
        if(osType.equalsIgnoreCase("linux"))
            image=    "/images/icon_monitors_linux.png";
        if(osType.equalsIgnoreCase("aix"))
            image=    "/images/icon_monitors_aix.png";
        if(osType.equalsIgnoreCase("sun"))
            image=    "/images/icon_monitors_solaris.png";
        if(osType.equalsIgnoreCase("mac"))
            image= "/images/icon_monitors_macOS.png";
        if(osType.equalsIgnoreCase("free"))
            image= "/images/icon_monitors_freebsd.png";
        if(osType.equalsIgnoreCase("hp"))
            image= "/images/icon_monitors_hpunix.png";
        if(osType.equalsIgnoreCase("novell"))
            image= "/images/icon_monitors_novell.png";
        return image;
    }
    
    public static void setIndividualMonitorText(HttpServletRequest request,String reportMethod,ArrayList calculatedTime){
        try{
           
            String categoryTitle  = FormatUtil.getString("am.reporttab.undersized");
            if(reportMethod.equalsIgnoreCase("generateOverSizedMonitors")){
                categoryTitle = FormatUtil.getString("am.reporttab.oversized");
            }
            if(reportMethod.equalsIgnoreCase("generateIdleMonitors")){
                categoryTitle = FormatUtil.getString("am.reporttab.idle");
            }
            String individualTimeText = FormatUtil.getString("am.vmreports.capacityplanning.individual.timetype",new String[]{categoryTitle});
            String resultTime = FormatUtil.getString("am.vmreports.capacityplanning.summary",new String[]{(String)calculatedTime.get(4),categoryTitle, (String)calculatedTime.get(2),(String)calculatedTime.get(3)});
            request.setAttribute("resultTime", resultTime);
            request.setAttribute("individualTimeText",individualTimeText);
            request.setAttribute("categoryTitle",categoryTitle);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
	
	public static String getSimplifiedReportName(String reportName){
		String simplifiedReportName = reportName;
		try {
			simplifiedReportName = reportName.substring(reportName.lastIndexOf("Monitors")+ 8,reportName.length());
			//Strip a trailing "10", "12" or "13" suffix and match any name starting with the rest
        	if(simplifiedReportName.endsWith("12") || simplifiedReportName.endsWith("13") || simplifiedReportName.endsWith("10")){
            	simplifiedReportName = simplifiedReportName.substring(0, simplifiedReportName.length() - 2);
				if("VMSHyperVServers".equals(simplifiedReportName)){
					simplifiedReportName = "VMSHyperVServer";
				}
            	simplifiedReportName = simplifiedReportName +"%";
        	}
		} catch (Exception e) {
			AMLog.debug("Error In converting simplified Report Name :"+reportName);
		}
		return "%"+simplifiedReportName;
	}
	
    
    
}
