package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class ConfMonitorUtil {

    private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##", new DecimalFormatSymbols(Locale.ENGLISH));

    public static void getValues(String resourceType, String query, HashMap attributeValues, boolean isConf, HashMap tableDetails, boolean isunionAvailable, HashMap toreturn) {
        ResultSet rs = null;
		try {
            if (tableDetails!=null ) {
            	StringBuffer rowids = (StringBuffer) tableDetails.get("ROWIDS");
            	if (rowids.length() > 0) {
                    getRowdata(query, attributeValues, tableDetails, isunionAvailable, isConf, resourceType);
                	}
            }
            else {
                rs = AMConnectionPool.executeQueryStmt(query);
                HashMap tooltipMap=(HashMap)toreturn.get("TOOLTIP");
                HashMap alinkMap=(HashMap)toreturn.get("A-LINK");
                if (isConf) {
                    while (rs.next()) {
                        String value = rs.getString("CONFVALUE");
                        String attId = rs.getString("ATTRIBUTEID");
                        String tt=(String)tooltipMap.get(attId);
                        try{
                        value=getActualValue(attId, value, tooltipMap);
                        }catch(Exception e){
                        	e.printStackTrace();
                        }
                        if(tooltipMap.get(attId)!=null){
                            setAttributeLinks(attId,toreturn);
                        }
                        attributeValues.put(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, attId).toUpperCase(), value);
                    }
                }
                else {
                    HashMap valMap=new HashMap();
                    if(isunionAvailable){
                    ResultSetMetaData metaData = rs.getMetaData();
                    HashMap countMap=new HashMap();
                    String colName="";
                     while (rs.next()) {
                         for(int i=1;i<=metaData.getColumnCount();i++){    
                         colName=metaData.getColumnName(i);
                         String value=rs.getString(colName);
                         if(value!=null && !value.trim().equals("") && !value.equals("null")){
                           if(colName.indexOf("COUNT(")!=-1){
                               if(countMap.containsKey(colName)){
                                   value=""+(Double.parseDouble((String)countMap.get(colName))+rs.getDouble(colName));
                               }
                                 countMap.put(colName,value);
                            }else{
                                     if(valMap.containsKey(colName)){
                                         value=""+(Double.parseDouble((String)valMap.get(colName))+rs.getDouble(colName));
                                    }
                                        valMap.put(colName,value);
                               }
                           }
                          }                         
                      }
                     Iterator it=valMap.keySet().iterator();
                     while(it.hasNext()){
                         colName=(String)it.next();
                         double count=Double.parseDouble((String)countMap.get("COUNT("+colName+")"));
                         String value=twoDecPer.format(Double.parseDouble((String)valMap.get(colName))/count);
                         valMap.put(colName,value);
                        }
                    } else {
                        ArrayList attrNames = new ArrayList();
                        ArrayList attrIds = ConfMonitorConfiguration.getInstance().getI18NidsList(resourceType);
                        if (attrIds != null && !attrIds.isEmpty()) {
                            String[] stringArrAttrIds = new String[attrIds.size()];
                            attrNames = DBUtil.getAttNamesForAttids(resourceType, (String[]) attrIds.toArray(stringArrAttrIds), true);
                        }
                        if (rs.next()) {
                            valMap = DBUtil.getHashMapfromResultSetRow(rs, new ArrayList(), 1, attrNames);
                        }
                    }
                        Iterator it=valMap.keySet().iterator();
                        while(it.hasNext()){
                            String attName=(String)it.next();
                            String attId=null;
                            HashMap<String, String> nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                            if(nameidMap!=null && !nameidMap.isEmpty()){
                                attId =  nameidMap.get(resourceType + "_" + attName);
                            	if (attId == null) {
                            		attId = nameidMap.entrySet().stream()
                   		                .filter(entry-> entry.getKey().toLowerCase().equals((resourceType + "_" + attName).toLowerCase()))
                   		                .map(entry->entry.getValue())
                   		                .findFirst()
                   		                .orElse("null");
                   		             }
                            }else{
                                ArrayList monitor=new ArrayList();
                                monitor.add(resourceType);
                                ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                                nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                                attId =  nameidMap.get(resourceType + "_" + attName);
                            	if (attId == null) {
                            		attId = nameidMap.entrySet().stream()
                   		                .filter(entry-> entry.getKey().toLowerCase().equals((resourceType + "_" + attName).toLowerCase()))
                   		                .map(entry->entry.getValue())
                   		                .findFirst()
                   		                .orElse("null");
                   		             }
                            }
                            String value=(String)valMap.get(attName);
                            String tt=(String)tooltipMap.get(attId);
                             try{
                                value=getActualValue(attId, value, tooltipMap);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            attributeValues.put(attName,value);
                            if(tooltipMap.get(attId)!=null){
                                setAttributeLinks(attId,toreturn);
                            }
                        }
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp, String periodicity, String granularity, long collectiontime) {
       return getQueries(resourceid, tableName, attMap, timeProp, periodicity, granularity, collectiontime, false);
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp, String periodicity, String granularity, long collectiontime, boolean isString) {

       return getQueries(resourceid, tableName, attMap, timeProp, periodicity, granularity, collectiontime, isString, false, null);
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp, String periodicity, String granularity, long collectiontime, boolean isString, boolean isGraph, HashMap tableDetails) {
        StringBuffer query = new StringBuffer("");
        String attList = "";
        String returnString = "";
        String groupByAttrs = "";
        boolean createNewMo = true;
        boolean isSecondaryMO = false;
        boolean isStringAndNumericCombined = (attMap.get("STRING") != null && attMap.get("NUMERIC") != null);
        if(tableName.equals("AM_CONFIGURATION_INFO")){
           attList=(String)attMap.get("CONFIG");
        }
        else if(isGraph){
            attList=(String)attMap.get("GRAPH");
            groupByAttrs = (String) attMap.get("GROUPBY-GRAPH");
        }else if(isString){
            attList=(String)attMap.get("STRING");
            groupByAttrs = (String) attMap.get("GROUPBY-STRING");
        }else if (isStringAndNumericCombined) {
            if (attMap.get("STRING") != null && !((String) attMap.get("STRING")).trim().equals("")) {
                attList = (String) attMap.get("STRING");
                groupByAttrs = (String) attMap.get("GROUPBY-STRING");
            }
            if (!attList.trim().equals("") && attMap.get("NUMERIC")!=null && !((String) attMap.get("NUMERIC")).trim().equals("")) {
                attList += ",";
                groupByAttrs += ",";
            }
            if(attMap.get("NUMERIC")!=null && !((String)attMap.get("NUMERIC")).trim().equals("")){
                attList += (String)attMap.get("NUMERIC");
                groupByAttrs += (String)attMap.get("GROUPBY-NUMERIC");
            }
        }else{
            attList=(String)attMap.get("NUMERIC");
            groupByAttrs = (String) attMap.get("GROUPBY-NUMERIC");
        }
         if (tableDetails != null && ((StringBuffer) tableDetails.get("ROWIDS")).length() <= 0) {
            return "";
        }
        
        if(attList==null || (attList!=null && attList.trim().equals("")))
            return returnString;
        
        try{
            String colTimeRange=" COLLECTIONTIME<"+(Long)timeProp.get("ENDTIME") + " and COLLECTIONTIME>"+(Long)timeProp.get("STARTTIME");
            String querysuffix=" RESOURCEID="+resourceid;
            String appendtoQuery=" from ";
            String appendAnd=" and ";
            String appendgroupBy=" ";
            if(tableName.equals("AM_CONFIGURATION_INFO")){
                if (tableDetails != null) {
                    querysuffix = " RESOURCEID in(" + (((StringBuffer) tableDetails.get("ROWIDS")).toString()) + ")";
                }
                query.append("SELECT AM_CONFIGURATION_INFO.RESOURCEID,AM_CONFIGURATION_INFO.ATTRIBUTEID,AM_CONFIGURATION_INFO.CONFVALUE FROM AM_CONFIGURATION_INFO INNER JOIN");
                query.append(" (SELECT  RESOURCEID, ATTRIBUTEID, MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_CONFIGURATION_INFO where COLLECTIONTIME<=" + (Long) timeProp.get("ENDTIME") + " and " + querysuffix + " and ATTRIBUTEID  in(" + attList + ") GROUP BY RESOURCEID, ATTRIBUTEID  ) AS TEMPTABLE");
                query.append(" ON AM_CONFIGURATION_INFO.RESOURCEID =TEMPTABLE.RESOURCEID AND AM_CONFIGURATION_INFO.ATTRIBUTEID = TEMPTABLE .ATTRIBUTEID AND AM_CONFIGURATION_INFO.COLLECTIONTIME =TEMPTABLE .COLLECTIONTIME");
            }
           else{
            String orderByClause = "";
            String limit = "";
            if (tableDetails != null) {
                String resourceName = (tableDetails.get("NAME") != null) ? ((String) tableDetails.get("NAME")) : ((String) tableDetails.get("TABLENAME"));
                createNewMo = tableDetails.get("CREATE-MO") == null || !((String) tableDetails.get("CREATE-MO")).equals("NO");
                isSecondaryMO = (tableDetails.get("Create-Secondary-MO") != null && "YES".equals((String) tableDetails.get("Create-Secondary-MO")));
                if (createNewMo) {
                    StringBuffer rowids = (StringBuffer) tableDetails.get("ROWIDS");
                    String allRowIds = rowids.toString();
                    if (isGraph && "LINE".equalsIgnoreCase((String) tableDetails.get("GRAPHTYPE")) && tableDetails.get("LIMIT") != null && tableDetails.get("ORDERBY") != null) {
                        String limitVal = String.valueOf(tableDetails.get("LIMIT"));
                        String orderByStr = String.valueOf(tableDetails.get("ORDERBY")).trim();
                        int spaceIdx = orderByStr.indexOf(' ');
                        String orderByDir = spaceIdx > 0 ? orderByStr.substring(spaceIdx + 1) : "";
                        String orderByDirMssql = orderByDir.replaceAll("(?i)\\s*NULLS\\s+(LAST|FIRST)", "").trim();
                        String firstColExpr = attList;
                        int asIdx = firstColExpr.toLowerCase().indexOf(" as ");
                        if (asIdx > 0) {
                            firstColExpr = firstColExpr.substring(0, asIdx).trim();
                        }
                        int commaIdx = firstColExpr.indexOf(',');
                        if (commaIdx > 0) {
                            firstColExpr = firstColExpr.substring(0, commaIdx).trim();
                        }
                        String colPart = firstColExpr.contains(".") ? firstColExpr.substring(firstColExpr.lastIndexOf(46) + 1) : firstColExpr;
                        String topNSubQuery;
                        if (collectiontime > 0L) {
                            if (DBQueryUtil.getDBType().equals("mssql")) {
                                topNSubQuery = "SELECT TOP " + limitVal + " RESOURCEID FROM " + tableName + " WHERE RESOURCEID IN(" + allRowIds + ") AND COLLECTIONTIME = " + collectiontime + " ORDER BY " + colPart + " " + orderByDirMssql + ", RESOURCEID";
                            } else {
                                topNSubQuery = "SELECT RESOURCEID FROM " + tableName + " WHERE RESOURCEID IN(" + allRowIds + ") AND COLLECTIONTIME = " + collectiontime + " ORDER BY " + colPart + " " + orderByDir + ", RESOURCEID LIMIT " + limitVal;
                            }
                        } else {
                            String latestSubQuery = "SELECT RESOURCEID, MAX(COLLECTIONTIME) AS maxTime FROM " + tableName + " WHERE RESOURCEID IN(" + allRowIds + ") AND COLLECTIONTIME > " + (Long) timeProp.get("STARTTIME") + " AND COLLECTIONTIME < " + (Long) timeProp.get("ENDTIME") + " GROUP BY RESOURCEID";
                            if (DBQueryUtil.getDBType().equals("mssql")) {
                                topNSubQuery = "SELECT TOP " + limitVal + " t.RESOURCEID FROM " + tableName + " t INNER JOIN (" + latestSubQuery + ") latest ON t.RESOURCEID = latest.RESOURCEID AND t.COLLECTIONTIME = latest.maxTime ORDER BY t." + colPart + " " + orderByDirMssql + ", t.RESOURCEID";
                            } else {
                                topNSubQuery = "SELECT t.RESOURCEID FROM " + tableName + " t INNER JOIN (" + latestSubQuery + ") latest ON t.RESOURCEID = latest.RESOURCEID AND t.COLLECTIONTIME = latest.maxTime ORDER BY t." + colPart + " " + orderByDir + ", t.RESOURCEID LIMIT " + limitVal;
                            }
                        }
                        querysuffix = "AM_ManagedObject.RESOURCEID IN(" + topNSubQuery + ") AND AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID";
                    } else {
                        querysuffix = "AM_ManagedObject.RESOURCEID in(" + allRowIds + ") and AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID";
                    }
                    appendgroupBy = " group by AM_ManagedObject.RESOURCEID , AM_ManagedObject.DISPLAYNAME";
                    if((periodicity.equals("0") && granularity.equals("PolledData") ) || isString)
                        appendgroupBy += ( ","+groupByAttrs );
                    appendtoQuery=",AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,";
                } else {
                    appendtoQuery = ",RESOURCEID from ";
                }
                if (!(tableDetails.get("showAllRows") != null && ((Boolean) tableDetails.get("showAllRows")))) {
                    orderByClause = tableDetails.get("ORDERBY") != null ? (" ORDER BY " + ((String) tableDetails.get("ORDERBY"))) : "";
                    if (!(isGraph && "LINE".equalsIgnoreCase((String) tableDetails.get("GRAPHTYPE")))) {
                        limit = (tableDetails.get("LIMIT") != null) ? ((String) tableDetails.get("LIMIT")) : "";
                    }
                }
                if (isGraph) {
                    String graphtype = (String) tableDetails.get("GRAPHTYPE");
                    if (!(graphtype.equals("LINE") || graphtype.equals("STACKAREA"))) {
                        isGraph = false;
                    }
                    orderByClause = tableDetails.get("ORDERBY") != null ? (" ORDER BY " + tableDetails.get("ORDERBY")) : "";
                    if (!"LINE".equalsIgnoreCase((String) tableDetails.get("GRAPHTYPE"))) {
                        limit = tableDetails.get("LIMIT") != null ? String.valueOf(tableDetails.get("LIMIT")) : "";
                    }
                }
            }      
            if(isString){
                if(tableDetails!=null){
                    if((String)tableDetails.get("CHILD-TYPE")!=null && !((String)tableDetails.get("CHILD-TYPE")).trim().equals("")){
                    querysuffix=" RESOURCEID in("+((StringBuffer)tableDetails.get("ROWIDS")).toString()+")"+
                            " and COLLECTIONTIME in("+((StringBuffer)tableDetails.get("QUERY-CONDITION")).toString()+")";
                    query.append("select " + attList + ",RESOURCEID from " + tableName + " where " + querysuffix + " group by RESOURCEID,"+groupByAttrs);
                    }else{
                        if(!(periodicity.equals("0"))){
                            query.append("select "+attList+appendtoQuery+tableName+" where COLLECTIONTIME in (select max(COLLECTIONTIME) from "+tableName+" where RESOURCEID  in("+((StringBuffer)tableDetails.get("ROWIDS")).toString()+") and  COLLECTIONTIME < "+(Long)timeProp.get("ENDTIME")+" group by RESOURCEID)"+appendAnd+querysuffix);
                        }
                        else{
                            query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME=" + collectiontime+appendAnd+querysuffix);
                        }
                        query.append(appendgroupBy);
                    }
                }else{
                    if(!(periodicity.equals("0"))){
                        query.append("select "+attList+appendtoQuery+tableName+" where COLLECTIONTIME=(select max(COLLECTIONTIME) from "+tableName+" where RESOURCEID="+resourceid+" and COLLECTIONTIME < "+(Long)timeProp.get("ENDTIME")+")"+appendAnd+querysuffix);
                    }
                    else{
                        query.append("select "+attList+appendtoQuery+tableName+" where COLLECTIONTIME=(select max(COLLECTIONTIME) from "+tableName+" where RESOURCEID="+resourceid+")"+appendAnd+querysuffix);
                    }
                        query.append(appendgroupBy);
                }
            }else if(isGraph){
                if(!granularity.equals("PolledData")){
                    String aggregateValue="(CEILING(COLLECTIONTIME/("+Integer.parseInt(granularity)+"*60*1000))*"+Integer.parseInt(granularity)+"*60*1000)";
                    query.append("select "+attList+","+aggregateValue+"as COLLECTIONTIME  "+appendtoQuery+tableName+" ");
                    query.append("where "+colTimeRange+appendAnd+querysuffix);
                    if(tableDetails==null)
                    query.append(" group by "+aggregateValue);
                    else
                    query.append(appendgroupBy+","+aggregateValue);
                }else{
                 query.append("select "+attList+",COLLECTIONTIME"+appendtoQuery+tableName+" ");
                 query.append("where "+colTimeRange+appendAnd+querysuffix);
                }
            }else{
                if(periodicity.equals("0") && granularity.equals("PolledData")){
                if( tableDetails!=null && (String)tableDetails.get("CHILD-TYPE")!=null &&  !((String)tableDetails.get("CHILD-TYPE")).trim().equals("") ){
                    querysuffix=" RESOURCEID in("+((StringBuffer)tableDetails.get("ROWIDS")).toString()+")"+
                            " and COLLECTIONTIME in("+((StringBuffer)tableDetails.get("QUERY-CONDITION")).toString()+")";
                    appendtoQuery=",RESOURCEID from ";
                query.append("select "+attList+appendtoQuery+tableName+" where "+querysuffix);
                query.append("group by RESOURCEID,"+groupByAttrs);
                    }else{
                    query.append("select " + attList + appendtoQuery + tableName + " ");
                    query.append("where COLLECTIONTIME=" + collectiontime + appendAnd + querysuffix);
                    query.append(appendgroupBy);
                }
                }else{
                    query.append("select "+attList+appendtoQuery+tableName+" ");
                    query.append("where "+colTimeRange+appendAnd+querysuffix+appendgroupBy);
                }
            }
        if(DBQueryUtil.getDBType().equals("mssql")){
            if(!limit.trim().equals("")){
               query.insert(0,"select TOP "+limit+" * from (");
               query.append(") tmpTable ");
            }
            if(!orderByClause.trim().equals("")){
                query.append(orderByClause);
            }
        }else{
        if(!orderByClause.trim().equals("")){
        query.append(orderByClause);
        }
        if(!limit.trim().equals("")){
           query.append(" LIMIT "+limit);
        }
        }
        
      }

        }catch(Exception e){
            e.printStackTrace();
        }
        String finalquery = "";
        if (isSecondaryMO) {
            finalquery = query.toString().replace("AM_ManagedObject", "AM_Secondary_ManagedObject");
        } else {
            finalquery = query.toString();
        }
        return finalquery;
    }

}
