package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;

// Builds SQL fragments for attribute lists and data-collection queries, and fills
// graph and row values from query results.
public class ConfMonitorUtil
{
      /**
    * Returns the query for attributes that depend on differential data collection.
    * PRIMARY KEY should be provided as resourceid here.
    * @param resourceid
    * @param tableName
    * @param timeProp
    * @param periodicity
    * @param granularity
    * @param collectiontime
    * @param queryforAttr
    * @return
    */
  public static String getQueryforDCAttr(String  resourceid , String tableName, Properties timeProp , String periodicity , String granularity , long collectiontime,  HashMap<String,String> queryforAttr )
   {
       StringBuffer query = new StringBuffer("");
      try
      {
            // Both bounds are strict, so rows collected exactly at STARTTIME or ENDTIME are
            // excluded.
            String colTimeRange = " COLLECTIONTIME<"+(Long)timeProp.get("ENDTIME")+" and "+"COLLECTIONTIME>"+(Long)timeProp.get("STARTTIME");
            String querysuffix = " "+"RESOURCEID"+"="+resourceid;
            String appendtoQuery = " from ";
            String appendAnd = " and ";
            
                           
                if(queryforAttr != null && !queryforAttr.isEmpty() )
                {
                    Set keySet = queryforAttr.keySet();
                    for(Object key : keySet)
                    {
                    	/* Use the last collected time known for this attribute, if any. */
                    	if(DifferentialPollingUtil.getLastCollectedTime(resourceid,(String)key)>0)
                    			collectiontime = DifferentialPollingUtil.getLastCollectedTime(resourceid,(String)key);
                        // Attributes with an empty select list get no query. Any exception, such
                        // as a null map value or periodicity, ends the loop and returns whatever
                        // has been built so far.
                        if(queryforAttr.get((String)key).trim().equals(""))
                            continue;
                        else if(periodicity.equals("0") && granularity.equals("PolledData") || periodicity.equals("0"))
                        {
                             query.append("select "+ queryforAttr.get((String)key) +appendtoQuery +tableName+" ");
                             query.append("where "+((String)"COLLECTIONTIME")+"="+collectiontime+appendAnd+querysuffix);
                        }
                        else
                        {
                            query.append("select "+ queryforAttr.get((String)key)+appendtoQuery +tableName+" " );
                            query.append("where "+colTimeRange+appendAnd+querysuffix);
                        }
                    }
                }                    
        }
        catch(Exception ex)
        {
          AMLog.debug("ConfMonitorUtil :  exception occur in getting query for DC attriutes: " +ex.getMessage());
        }
      return query.toString();
    }
    /**
     * Passes no differential maps, so every attribute lands in the shared lists.
     */
    public static Properties getAttributeListAvailable(int resourceid, ArrayList attListInpxtables, ArrayList attributesinTab,
                                                        ArrayList stringAttributesList, ArrayList graphAttributesList, String periodicity,
                                                        String granularity, HashMap graphProperties, String tablePrefix, boolean isConfiguration, String aggregateFunction) {
        return getAttributeListAvailable(resourceid, attListInpxtables, attributesinTab, stringAttributesList, graphAttributesList, periodicity, granularity, graphProperties, tablePrefix, isConfiguration, aggregateFunction, null, null);
    }
    /**
     * Returns comma-separated select and group-by lists keyed NUMERIC, STRING, GRAPH and
     * GROUPBY-*. In configuration mode only CONFIG is set. With a null attListInpxtables outside
     * configuration mode, the result is empty.
     */
    public static Properties getAttributeListAvailable(int resourceid, ArrayList attListInpxtables, ArrayList attributesinTab,
                                                        ArrayList stringAttributesList, ArrayList graphAttributesList, String periodicity,
                                                        String granularity, HashMap graphProperties, String tablePrefix,
                                                        boolean isConfiguration,String aggregateFunction, HashMap<String,String> attrIDWithDC,HashMap<String,String> queryForAttrWithDC) {
        Properties attListAvailable = new Properties();
        
        StringBuffer nAttributes=new StringBuffer();
        StringBuffer sAttributes=new StringBuffer();
        StringBuffer gAttributes=new StringBuffer();
        StringBuffer groupByNumAtts =new StringBuffer();
        StringBuffer groupByStrAtts=new StringBuffer();
        StringBuffer groupByGraphAtts=new StringBuffer();
       
        String tempPeriodicity = periodicity;
        List attListInPrefixTables = null;
        if(attListInpxtables != null)
        {
            // Iteration runs over this copy, so later changes to the caller's list do not affect
            // it.
            attListInPrefixTables = new CopyOnWriteArrayList(attListInpxtables);
        }          
        if(!isConfiguration)
        {           
            if(attListInPrefixTables!=null){
                Iterator it=attListInPrefixTables.iterator();
                if(graphProperties !=null)
                {          
                   // A non-null graphProperties must contain GRAPHTYPE. This test sits outside the
                   // per-attribute try, so a missing key propagates to the caller.
                   if(((String)graphProperties.get("GRAPHTYPE")).equals("LINE") || ((String)graphProperties.get("GRAPHTYPE")).equals("STACKAREA"))
                   {
                      tempPeriodicity = "0";
                   }
                }
                else
                {
                    tempPeriodicity = "0";
                }
                
                if(!granularity.equals("PolledData"))
                {
                   // A granularity other than PolledData overrides the choice above. "-0" never
                   // equals "0", so graph columns are then always wrapped in the aggregate
                   // function.
                   tempPeriodicity = "-0";
                }
                
                String specialChar = ConfMonitorUtil.getSpecialCharToAppend();
                while(it.hasNext()){
                    try
                    {
                        String attributename = (String) it.next();
                        /*
                         * When attributes depend on differential data collection, pass them along so that
                         * they are collected into their own queries.
                         */
                        if(attrIDWithDC != null && !attrIDWithDC.isEmpty())
                            appendAttribute(resourceid, attributesinTab, attributename, nAttributes, periodicity, granularity,
                                        tablePrefix, specialChar, aggregateFunction, groupByNumAtts,attrIDWithDC,queryForAttrWithDC);
                        else
                            appendAttribute(resourceid, attributesinTab, attributename, nAttributes, periodicity, granularity,
                                                                            tablePrefix, specialChar, aggregateFunction, groupByNumAtts);
                        // String attributes are always passed "0" and "PolledData", so they are
                        // selected raw and never aggregated.
                        if(attrIDWithDC != null && !attrIDWithDC.isEmpty())
                            appendAttribute(resourceid, stringAttributesList, attributename, sAttributes, "0", "PolledData", tablePrefix,
                                                                          specialChar, aggregateFunction, groupByStrAtts,attrIDWithDC,queryForAttrWithDC);
                        else
                            appendAttribute(resourceid, stringAttributesList, attributename, sAttributes, "0", "PolledData", tablePrefix,
                                                                            specialChar, aggregateFunction, groupByStrAtts);
                        // Graph attributes are never passed the differential maps, so they stay in
                        // the shared GRAPH list even when they also depend on differential
                        // collection.
                        appendAttribute(resourceid, graphAttributesList, attributename, gAttributes, tempPeriodicity, granularity, tablePrefix,
                                                                        specialChar, aggregateFunction, groupByGraphAtts);
                                         
                    }
                    catch(Exception e)
                    {
                        // A failing attribute is logged and skipped, and the loop goes on with the
                        // buffers as they stand.
                        e.printStackTrace();
                    }
                }

                attListAvailable.setProperty("NUMERIC",nAttributes.toString());
                attListAvailable.setProperty("STRING",sAttributes.toString());
                attListAvailable.setProperty("GRAPH",gAttributes.toString());
                attListAvailable.setProperty("GROUPBY-NUMERIC",groupByNumAtts.toString());
                attListAvailable.setProperty("GROUPBY-STRING",groupByStrAtts.toString());
                attListAvailable.setProperty("GROUPBY-GRAPH",groupByGraphAtts.toString());
            }
        }
        else
        {
            // In configuration mode attributesinTab must be non-null, and names are listed plainly
            // without prefix or quoting.
            Iterator it = attributesinTab.iterator();
            while(it.hasNext()){
                try{
                    String attributename=(String)it.next();
                    if(sAttributes.length() > 0)
                        sAttributes.append(",");
                    sAttributes.append(attributename);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            attListAvailable.setProperty("CONFIG",sAttributes.toString());
        }

      
        return attListAvailable;
    }

    public static void appendAttribute(int resourceid, ArrayList attList, String attributename, StringBuffer commaSeparatedAtts, String periodicity,
                                       String granularity, String tablePrefix, String specialChar, String aggregateFunction, StringBuffer groupByAtts) {
        appendAttribute(resourceid, attList, attributename, commaSeparatedAtts, periodicity, granularity, tablePrefix, specialChar, aggregateFunction, groupByAtts, null, null);
    }
    /**
     * Does nothing unless attList contains attributename. A differential attribute whose polling
     * interval is above zero goes to its component's query; every other attribute goes to the
     * shared buffers.
     */
    public static void appendAttribute(int resourceid, ArrayList attList, String attributename, StringBuffer commaSeparatedAtts, String periodicity,
                                       String granularity, String tablePrefix, String specialChar, String aggregateFunction, StringBuffer groupByAtts, HashMap<String,String>attrWithDC,HashMap<String,String> queryForAttrWithDC ){
        if(attList!=null && attList.size()>0){
            if(attList.contains(attributename))
            {
                String dcComponentName[] = null;

               boolean dcAttr=false;
                     
                 GETDCCOMPONENT :
                 {
                   if(attrWithDC != null && !attrWithDC.isEmpty())
                   {
                     Collection valIterator =  attrWithDC.keySet();
                     for(Object key : valIterator)
                     {
                       // Each attrWithDC value is read as "component,attribute": index 1 is
                       // matched case-insensitively and index 0 names the component. A value
                       // without a comma throws ArrayIndexOutOfBoundsException here.
                       dcComponentName=attrWithDC.get((String)key).toString().split(",");
                       if(dcComponentName[1].equalsIgnoreCase(attributename))
                       {
                         dcAttr = true;
                         // The labelled break stops at the first match, so dcComponentName keeps
                         // that entry's parts; without it the array would hold the last entry
                         // scanned and dcAttr could point at the wrong component.
                         break GETDCCOMPONENT;
                       }

                     
                     }
                   }
                 }	
                //To add DC attributes as part of previous query only if  pollinterval >0
                if(dcAttr && DifferentialPollingUtil.getPollingIntervalForId(resourceid+"",dcComponentName[0])>0)
                {
                  String tempBuffer = "";   
                   if(periodicity.equals("0") && granularity.equals("PolledData"))
                  {
                    tempBuffer = tempBuffer.concat((tablePrefix+"."+specialChar+attributename+specialChar+" as "+specialChar+attributename.toUpperCase()+specialChar));
                  }
                  else
                  {
                    // Aggregated form. For example, function Avg, prefix T and attribute cpu give
                    // Avg(T.<q>cpu<q>) <q>CPU<q>, where <q> is specialChar.
                    tempBuffer = tempBuffer.concat((aggregateFunction+"("+tablePrefix+"."+specialChar+attributename+specialChar+") "+specialChar+attributename.toUpperCase()+specialChar));
                    if(aggregateFunction.equals("Sum"))
                    {
                       // Only the exact string "Sum" adds a count column. Its alias is always
                       // double-quoted, whatever specialChar is.
                       tempBuffer = tempBuffer.concat(("") + ",Count(" +tablePrefix+"."+specialChar+attributename+specialChar+")" + " " +"\"COUNT("+attributename.toUpperCase()+")\"");
                    }
                  }

                  // Attributes of the same component are joined with commas, so each component
                  // ends up with one select list in queryForAttrWithDC. That map must be non-null
                  // whenever a differential attribute matches.
                  if(queryForAttrWithDC.get(dcComponentName[0]) != null)
                  {
                      String temp = queryForAttrWithDC.get(dcComponentName[0]);
                      temp = temp.concat(",").concat(tempBuffer);
                      queryForAttrWithDC.put(dcComponentName[0], temp);

                  }
                  else
                    queryForAttrWithDC.put(dcComponentName[0],tempBuffer);
                }
                else
                {
                    // The comma goes into both buffers together so the select list and the
                    // group-by list stay aligned. Differential attributes never reach either
                    // buffer.
                    if(commaSeparatedAtts.length()>0){
                        commaSeparatedAtts.append(",");
                        groupByAtts.append(",");
                    }

                    if(periodicity.equals("0") && granularity.equals("PolledData"))
                    {
                      commaSeparatedAtts.append((tablePrefix+"."+specialChar+attributename+specialChar+" as "+specialChar+attributename.toUpperCase()+specialChar));
                    }
                    else
                    {
                      commaSeparatedAtts.append((aggregateFunction+"("+tablePrefix+"."+specialChar+attributename+specialChar+") "+specialChar+attributename.toUpperCase()+specialChar));
                      if(aggregateFunction.equals("Sum"))
                      {
                         commaSeparatedAtts.append(("") + ",Count(" +tablePrefix+"."+specialChar+attributename+specialChar+")" + " " +"\"COUNT("+attributename.toUpperCase()+")\"");
                      }
                    }

                    groupByAtts.append(tablePrefix+"."+specialChar+attributename+specialChar);

                }
            }
        }
    }
    
    /**
     * Queries are joined with UNION, which also removes duplicate rows across them.
     */
    public static String getConsolidatedQuery(ArrayList queryList){
        if(queryList==null || queryList.isEmpty()){
            return "";
        }
        StringBuffer query=new StringBuffer();
        Iterator it=queryList.iterator();
        while(it.hasNext()){
            if(query.length()>0)
                query.append(" UNION ");
            query.append(it.next());
        }
        return query.toString();
    }

    /**
     * Graph values can be requested for all the available graph attributes within a table, else it can be requested
     * for a single attribute alone
     * tableDetails will be null if graph values has to be fetched for all graph attributes in the NORMAL table.
     * This parameter will have a hashmap for Details of embedded table and Prefix tables, which will be created as a MO
     *@param queryList
     *@param graphValues
     *@param resourceType
     *@param tableDetails
     *@param isunionAvailable
     */
     
    public static void getGraphValues(ArrayList queryList, HashMap graphValues, String resourceType, HashMap tableDetails, boolean isunionAvailable) {
        
        String query=getConsolidatedQuery(queryList);
        AMLog.debug("graph Query::"+query);
        if(query.trim().equals("")){
            return;
        }
        ResultSet rs=null;
        ResultSetMetaData metaData=null;        
        String primaryKeyId = null;
        String graphType = "LINE";
        String primaryColumnName = "DISPLAYNAME";
        boolean createNewMOsForRows = true;
        if(tableDetails!=null)
        {
           graphType = (String)tableDetails.get("GRAPHTYPE");
        }
        
        if(tableDetails!=null && tableDetails.get("CREATE-MO")!=null)
        {
          if(tableDetails.get("CREATE-MO")!=null && ((String)tableDetails.get("CREATE-MO")).equals("NO"))
          {
            createNewMOsForRows = false;
          }
        }
        if(tableDetails!=null && tableDetails.get("ATTRIBUTES")!=null)
        {
            primaryKeyId = (String)((HashMap)((ArrayList)tableDetails.get("ATTRIBUTES")).get(0)).get("PRIMARYID");
            // When rows become their own MOs, rows are keyed by DISPLAYNAME. Otherwise they are
            // keyed by the configured name of the first attribute's PRIMARYID.
            primaryColumnName =  createNewMOsForRows? primaryColumnName :ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,primaryKeyId);
        }
        // When tableDetails is given it must contain GRAPHTYPE, or this line throws outside any
        // try.
        if(graphType.equals("LINE") || graphType.equals("STACKAREA"))
        {
        GetTimeSeriesClass timeSeriesContainer=new GetTimeSeriesClass(resourceType);
        try{
            rs=AMConnectionPool.executeQueryStmt(query);
            metaData=rs.getMetaData();
            while(rs.next()){
                // Every unioned query must select COLLECTIONTIME, and when tableDetails is set it
                // must also select the primary column.
                long ctime=rs.getLong("COLLECTIONTIME");
                String displayName="";
                String colName="";
                if(tableDetails!=null)
                {
                    displayName=rs.getString(primaryColumnName);
                    //colname should be same for a row which compares row by row data when collecting data
                    //for MO creation case use resourceid as rows are different ones,  for others use displayname
                    colName= createNewMOsForRows?rs.getString("RESOURCEID"):displayName;
                }
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    //if it is not embedded table
                    if(tableDetails==null)
                    {
                        colName=metaData.getColumnName(i);
                        if("RESPONSETIME".equals(colName.toUpperCase().trim()))
                          displayName=ConfMonitorConfiguration.getInstance().getAttributeDisplayName(resourceType,"RESPONSETIMEID");
                        else
                        displayName=ConfMonitorConfiguration.getInstance().getAttributeDisplayName(resourceType,colName.toUpperCase());
                        if(displayName == null){
                            displayName = colName;
                        }
                    }
                    // Key and time columns are not plotted. For the normal table, colName has
                    // already been set from this column before the skip.
                    if(metaData.getColumnName(i).equals("RESOURCEID") || metaData.getColumnName(i).equals(primaryColumnName) || metaData.getColumnName(i).equals("DCSTARTED") || metaData.getColumnName(i).equals("COLLECTIONTIME"))
                    {
                        continue;
                    }
                    Date d=new Date(ctime);
                    String value=rs.getString(metaData.getColumnName(i));
                    // Null, blank and literal "null" values are skipped. A non-numeric value
                    // throws in parseDouble and ends the whole try, so putAll below is skipped and
                    // graphValues gets nothing from this query.
                    if(value!=null && !value.trim().equals("") && !value.equals("null"))
                    {
                        // There is one series per colName: per row id or display name for tables,
                        // and per column for the normal table.
                        TimeSeries timeSeries = timeSeriesContainer.getTimeSeriesObject(colName,FormatUtil.getString(displayName));
                        // Minute drops seconds, and addOrUpdate replaces an existing period, so of
                        // two rows in the same minute for one series the later one wins.
                        timeSeries.addOrUpdate(new Minute(d), Double.parseDouble(value));
                    }
                }
            }
            graphValues.putAll(timeSeriesContainer.gettimeSeriesObjectMap());
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        }
        else
        {
          getRowdata(query,graphValues,tableDetails,isunionAvailable,false,resourceType);                    
        }
    }
    
    /**
     * Marks IsDisabled true on each entry whose key equals a resid found in AM_UnManagedNodes.
     * Keys must be the ids as strings, and their values must be HashMaps.
     */
    public static void getUnManagedRows(HashMap rowidVsValues, String rowidsWithComma) {
        if(rowidsWithComma == null || rowidsWithComma.length() == 0)
            return;
        ResultSet rs=null;
        try
                {
                    String qry = "select resid from AM_UnManagedNodes where resid in (";
                    qry += AMSecurityUtil.getLongArrayasString(rowidsWithComma);
                    qry += ")";
                    rs = AMConnectionPool.executeQueryStmt(qry);
                    while(rs.next()) {
                        String rowid = rs.getString("resid");
                        if(rowidVsValues.containsKey(rowid)) {
                            HashMap attValues = (HashMap) rowidVsValues.get(rowid);
                            attValues.put("IsDisabled", true);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally
                {
                    AMConnectionPool.closeStatement(rs);
                }
    }
    
    /**
     * Returns the comma-separated display names of child monitors of this type that have no
     * collection yet and were created less than pollInterval milliseconds ago. It returns "" if
     * there are none or on any error.
     */
    public static String getFirstDCNotCompleteMsg(String resourceType,String resourceId,long pollInterval) {
    	    String col_qry = "select RESOURCEID,max(COLLECTIONTIME) as COLLECTIONTIME,DISPLAYNAME,CREATIONTIME from AM_PARENTCHILDMAPPER,AM_ManagedObject left outer join AM_ManagedObjectData on resourceid=resid where parentid=? and  resourceid=childid and type=? group by resourceid,DISPLAYNAME,CREATIONTIME";
    	    String strMsg = "";
    	    String sep = "";
    	    PreparedStatement ps = null;
    	    ResultSet rs = null;
    	    try {
    	    		ps = AMConnectionPool.getPreparedStatement(col_qry);
    	    		ps.setLong(1, Long.parseLong(resourceId));
    	    		ps.setString(2,resourceType);
    	            rs=AMConnectionPool.executeQuery(ps);
    	            while(rs.next()) {
    	            	// The outer join leaves max(COLLECTIONTIME) null for a child that was
    	            	// never collected.
    	            	if(rs.getString("COLLECTIONTIME") ==null || rs.getString("COLLECTIONTIME").equals("null")) {
    	            		long curTime = System.currentTimeMillis();
    	            		// Both values are in milliseconds. For example, with pollInterval
    	            		// 300000 a child created two minutes ago is listed, and one created
    	            		// ten minutes ago is not.
    	            		if((curTime - Long.parseLong(""+rs.getString("CREATIONTIME"))) < pollInterval) {
    	            			strMsg += sep +rs.getString("DISPLAYNAME");
    	            			sep = ",";
    	            		}
    	            	}
    	            }   	            
    	    	}catch(Exception e) {
    	    		e.printStackTrace();
    	    	} finally {
    	    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	    	}
    	    	return strMsg;
    }
}
