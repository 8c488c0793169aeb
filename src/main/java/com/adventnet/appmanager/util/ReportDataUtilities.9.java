package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Anomaly detection helpers that read anomaly settings and archived values from the
 * database, compare them over time, and build the alert details.
 */
public class ReportDataUtilities {

    /**
     * Cache of anomaly settings keyed by ID and shared by all callers. Entries are only added or
     * replaced here, never removed, so an ID deleted from the table keeps its old settings in this
     * map.
     */
    private static Map allAnomalyDetails = new HashMap();
    
	/**
	 * Loads every AM_ANOMALYDETECTIONDETAILS row into the shared cache and returns that same map,
	 * not a copy. Each value is a 16-entry list: 0 ID, 1 name, 2 baseline type, 3 week, 4 month, 5
	 * year, 6 calculation type, 7 upper limit, 8 lower limit, 9 upper alarm, 10 lower alarm, 11
	 * action ID, 12 comparison type, 13 and 14 expressions, 15 formula type. Callers read these
	 * positions by index. If the query fails, the exception is printed and the map keeps whatever
	 * it held before.
	 */
	public static Map getAllAnomalyDetailsFromTable() {
        AMConnectionPool.getInstance();
        ResultSet rs =null;
        try {
            String query = "Select * from AM_ANOMALYDETECTIONDETAILS";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String id = rs.getString("ID");
                String name = rs.getString("NAME");
                String BT = rs.getString("BASELINETYPE");
                String BW = rs.getString("BASELINEWEEK");
                String BM = rs.getString("BASELINEMONTH");
                String BY = rs.getString("BASELINEYEAR");
                String TC = rs.getString("TYPEOFCALCULATION");
                String UP = rs.getString("UPPERLIMIT");
                String LP = rs.getString("LOWERLIMIT");
                String UPA = rs.getString("UPPERLIMITALARM");
                String LPA = rs.getString("LOWERLIMITALARM");
                String ACTID = rs.getString("ACTIONID");
                String TYCOM = rs.getString("TYPEOFCOMPARISON");
                String FT = rs.getString("BASEFORMULATYPE");
                String EXP1 = rs.getString("UPPEREXPRESSION");
                String EXP2 = rs.getString("LOWEREXPRESSION");
                List al = new ArrayList();
                al.add(id);
                al.add(name);
                al.add(BT);
                al.add(BW);
                al.add(BM);
                al.add(BY);
                al.add(TC);
                al.add(UP);
                al.add(LP);
                al.add(UPA);
                al.add(LPA);
                al.add(ACTID);
                al.add(TYCOM);
                // Expressions are kept only for custom formula type "0"
                if ("0".equals(FT)) {
                    al.add(EXP1);
                    al.add(EXP2);
                    al.add(FT);
                } else {
                    // For any formula type other than "0", including null, the expressions are
                    // blanked and the type is stored as "1".
                    al.add("");
                    al.add("");
                    al.add("1");
                }
                // Both branches store the new list, so a reload always replaces an ID's previous
                // settings.
                if (!allAnomalyDetails.containsKey(id)) {
                    allAnomalyDetails.put(id, al);
                } else {
                    List temp = (List) allAnomalyDetails.get(id);
                    allAnomalyDetails.put(id, al);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return allAnomalyDetails;
    }
	
    /**
     * Groups resource IDs by archive table and anomaly under the key "table_anomalyId". Each value
     * list holds: 0 anomaly ID, 1 table, 2 to 5 the four comparison times, then one entry per
     * resource from index 6 on. getComparedArchivedDataValues relies on this layout. Each details
     * value must be a list of [anomaly settings list, list of Properties with "key" = resource IDs
     * and "value" = archive table]. If details is null, it is loaded from the database.
     */
    public static Map getValuesForCalculationFromDB(Map details){
        Map queryMap = new HashMap();
        try{
            if(details==null){
                 details = getAnomalyDetailsFromDB();
            }
            Collection c =  details.keySet();
            Iterator itr = c.iterator();
            while(itr.hasNext()){
                String key =  itr.next().toString();
                List l1 = (List)details.get(key);
                List anomalyList= (List)l1.get(0);
                List residsList = (List)l1.get(1);
                String anomalyId = anomalyList.get(0).toString();
                // Week, month and year must be numeric. Otherwise parsing fails and the whole
                // grouping stops, returning only what was built so far.
                int week = Integer.parseInt(anomalyList.get(3).toString());
                int month = Integer.parseInt(anomalyList.get(4).toString());
                int year = Integer.parseInt(anomalyList.get(5).toString());
                long[] timeList = returnStartTimeForMonth(week,month,year);
                long t1 = timeList[0];
                long t2 = timeList[1];
                long[] timestoquery = getTimeForComparisonValues(t1,t2);
                List alertValues = null;
                for(int j=0;j<residsList.size();j++){
                    Properties p = (Properties)residsList.get(j);
                    String resids = p.getProperty("key");
                    String atable = p.getProperty("value");
                    String K1 = atable+"_"+anomalyId;
                    // The first resource for a table and anomaly creates the entry. Later ones are
                    // appended after index 6.
                    if(!queryMap.containsKey(K1)){
                        alertValues = new ArrayList();
                        alertValues.add(anomalyId);
                        alertValues.add(atable);
                        alertValues.add(timestoquery[0]);
                        alertValues.add(timestoquery[1]);
                        alertValues.add(timestoquery[2]);
                        alertValues.add(timestoquery[3]);
                        alertValues.add(resids);
                        queryMap.put(K1,alertValues);
                    }else{
                        List existingValues = null;
                        existingValues =  (List)queryMap.get(K1);
                        existingValues.add(resids);
                        queryMap.put(K1,existingValues);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return queryMap;
    }

    /**
     * Returns a map keyed "resid_attributeid_anomalyid" whose values are [resource name, attribute
     * name, value...]. A complete row ends with the earlier-window value followed by the
     * later-window value. If anything fails, the rows collected so far are returned.
     */
    public static Map getComparedArchivedDataValues(List values){
        String toReturn = null;
        ResultSet rs=null;
        Map data = new HashMap();
        Map result = new HashMap();
        List row = null;
        List previousRow = null;
        AMConnectionPool.getInstance();
        try{
              String anomalyid =  values.get(0).toString();
              List alist =  getAnomalyDataDetailsFromMap(anomalyid);
              String ctype =  alist.get(12).toString();
              String baselinetype   =  alist.get(2).toString();
              String atable =  values.get(1).toString();
              String pollint =  values.get(2).toString();
              String lasthourstime =   values.get(3).toString();
              String thishours =  values.get(4).toString();
              // Taken from list positions 3 and 4. These are the ends of the two windows that get
              // compared.
              long sttime =  Long.parseLong(lasthourstime);
              long edtime =  Long.parseLong(thishours);
             int  casetype =  Integer.parseInt(values.get(5).toString());
              List aids=  new ArrayList();
              List rids=  new ArrayList();
              // Entries from index 6 on are "resourceid_attributeid"
              for(int j=6;j<values.size();j++){
                  String value = values.get(j).toString();
                String temp[] =   value.split("_");
                  aids.add(temp[1]);
                  rids.add(temp[0]);
              }
              
              // Baseline type "0" ignores the stored times and uses the moving baseline instead.
              if("0".equals(baselinetype)){
                  long t1[] = returnMovableBaseLine();
                  sttime =  t1[0];
                  edtime =  t1[1];
              }
             String allAttributeid =  getCommaSeparatedIds(aids);
             String resids =  getCommaSeparatedIds(rids);
             // Averages archived over the 1,000,000 ms before sttime. For example, sttime
             // 5,000,000 covers 4,000,000 to 5,000,000. Rows are ordered by resource type only.
             String query2 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+atable+",AM_ManagedObject,AM_ATTRIBUTES  where  "+atable+".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >="+(sttime-1000000)+" and ARCHIVEDTIME <="+sttime+" order by AM_ATTRIBUTES.resourcetype";
             // Comparison type "0" needs several samples per key. It widens the window to
             // 4,900,000 ms and orders by ARCHIVEDTIME, so the values reach the difference step
             // oldest first.
             String query22 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+atable+",AM_ManagedObject,AM_ATTRIBUTES  where  "+atable+".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >="+(sttime-4900000)+" and ARCHIVEDTIME <="+sttime+" order by ARCHIVEDTIME,AM_ATTRIBUTES.resourcetype";
             if("0".equals(ctype)){
                 AMLog.debug("The Query Executed for Last Hour Value in Anomaly Modoule is ======>"+query22);
                  rs =  AMConnectionPool.executeQueryStmt(query22);
             }else{
                 AMLog.debug("The Query Executed for Last Hour Value in Anomaly Modoule is ======>"+query2);
                  rs =  AMConnectionPool.executeQueryStmt(query2);
             }
             StringBuffer sb = new StringBuffer();
             int x=0;              
              while(rs.next()){
                  String atime =  rs.getString("ARCHIVEDTIME");
                  String Name =  rs.getString("DISPLAYNAME");
                  Name = EnterpriseUtil.decodeString(Name);
                  String DName =  rs.getString("DNAME");                  
                  String resid =  rs.getString("RESID");
                  String attributeid =  rs.getString("ATTRIBUTEID");
                  // Keys are later split on "_". Resource, attribute and anomaly IDs therefore
                  // must not contain an underscore, or the parts shift.
                  String key = resid+"_"+attributeid+"_"+anomalyid;
                  String val =  rs.getString("AVG");                  
                  if(!data.containsKey(key)){
                      row = new ArrayList();
                      row.add(Name);
                      row.add(DName);
                      row.add(val);
                      data.put(key,row);
                  }else{
                      List temp = (List)data.get(key);
                      temp.add(val);
                      data.put(key,temp);
                  }
              }
              // Turns each key holding exactly two samples into their difference. Keys with one
              // sample, or with three or more, keep their raw values.
              if("0".equals(ctype)){
                  data =  returnCalculateDifferenceList(data);
              }
              // Same window sizes as above, but ending at edtime, the current period.
              String query3 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+atable+",AM_ManagedObject,AM_ATTRIBUTES  where  "+atable+".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >="+(edtime-1000000)+" and ARCHIVEDTIME <="+edtime+"  order by AM_ATTRIBUTES.resourcetype";
              String query33 = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+atable+",AM_ManagedObject,AM_ATTRIBUTES  where  "+atable+".ATTRIBUTEID in  "+allAttributeid+" and "+atable+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid in "+resids+" and AM_ManagedObject.resourceid=resid  and DURATION=1 and ARCHIVEDTIME >="+(edtime-4900000)+" and ARCHIVEDTIME <="+edtime+" order by ARCHIVEDTIME,AM_ATTRIBUTES.resourcetype";
             if("0".equals(ctype)){
                 AMLog.debug("The Query Executed for baseline Value in Anomaly Modoule is ======>"+query33);
                  rs =  AMConnectionPool.executeQueryStmt(query33);
             }else{
                 AMLog.debug("The Query Executed for baseline Value in Anomaly Modoule is ======>"+query3);
                  rs =  AMConnectionPool.executeQueryStmt(query3);
             }
              // For comparison type "0", current samples go into a separate map so their
              // difference can be taken on its own before being appended. Otherwise they are
              // appended straight after the baseline value.
              Map data1 = new HashMap();
             while(rs.next()){
                  String val =  rs.getString("AVG");
                  String resid =  rs.getString("RESID");
                  String attributeid =  rs.getString("ATTRIBUTEID");
                  String Name =  rs.getString("DISPLAYNAME");
                  Name = EnterpriseUtil.decodeString(Name);
                  String DName =  rs.getString("DNAME");
                  String key = resid+"_"+attributeid+"_"+anomalyid;
                  if ("0".equals(ctype)) {
                    if (!data1.containsKey(key)) {
                        row = new ArrayList();
                        row.add(Name);
                        row.add(DName);
                        row.add(val);
                        data1.put(key, row);
                    } else {
                        List temp = (List) data1.get(key);
                        temp.add(val);
                        data1.put(key, temp);
                    }
                  }else{
                   if (!data.containsKey(key)) {
                        row = new ArrayList();
                        row.add(Name);
                        row.add(DName);
                        row.add(val);
                        data.put(key, row);
                    } else {
                        List temp = (List) data.get(key);
                        temp.add(val);
                        data.put(key, temp);
                    }
                  }
              }
            // After this merge, a key present in both windows holds [name, attribute, baseline
            // difference, current difference]. A key seen only in the current window holds just
            // its current difference at index 2.
            if ("0".equals(ctype)) {
                data1 = returnCalculateDifferenceList(data1);  
                Collection col = data1.keySet();
                Iterator ite =  col.iterator();
                while(ite.hasNext()){
                     String kl =  ite.next().toString();
                     List bRow =  (List)data1.get(kl);
                     String Name =  bRow.get(0).toString();
                     String DName =  bRow.get(1).toString();
                     String val1 =  bRow.get(2).toString();
                    if (!data.containsKey(kl)) {
                        row = new ArrayList();
                        row.add(Name);
                        row.add(DName);
                        row.add(val1);
                        data.put(kl, row);
                    } else {
                        List temp = (List) data.get(kl);
                        temp.add(val1);
                        data.put(kl, temp);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
                        try{
               if (rs != null){
                AMConnectionPool.closeStatement(rs);  
                  }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Replaces every entry holding two values by one holding their difference.
     */
    public static Map returnCalculateDifferenceList(Map data){
        try{
        Collection col =  data.keySet();
        Iterator ite =  col.iterator();
        while(ite.hasNext()){
            String k1 =  ite.next().toString();
            List result =  new ArrayList();
          List source =  (List)data.get(k1);
          if(source.size()==4){
              String n1 =  source.get(0).toString();
              String n2 =  source.get(1).toString();
              result.add(n1);
              result.add(n2);              
              double d1 =  Double.parseDouble(source.get(2).toString());
              double d2 =  Double.parseDouble(source.get(3).toString());
              result.add((d1-d2));
            if(!data.containsKey(k1)){  
                data.put(k1, result);
            }else{
               List temp =  (List)data.get(k1);
               data.put(k1, result);
            }
          }
        }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Queries the database on every call. Any failure is reported as false.
     */
    public static boolean isCustomExpressionId(String anomalyid){
        boolean toreturn = false;
        try{
            List ids =  getAllAnomalyExpressionValue();
            if(ids.contains(anomalyid)){
                toreturn =  true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return toreturn;
    }

    /**
     * IDs of anomalies whose formula type is 0, the custom-expression kind.
     */
    public static List getAllAnomalyExpressionValue(){
        List data = new ArrayList();
        AMConnectionPool.getInstance();
        ResultSet rs=null;
        try{
            String query = "select ID from AM_ANOMALYDETECTIONDETAILS where BASEFORMULATYPE=0";
           rs =  AMConnectionPool.executeQueryStmt(query);
           while(rs.next()){
               data.add(rs.getString("ID"));
           }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if (rs != null){
                AMConnectionPool.closeStatement(rs);
                 }   
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        return data;
    }
    
    /**
     * Custom-expression anomalies go to CustomExpressionUtil with expressionValues and add nothing
     * to the returned list. All others contribute one map from getComparedArchivedDataValues per
     * table and anomaly group.
     */
    public static List getFinalValuesForAlert(Map details,Map  expressionValues){
        List data = new ArrayList();
        try{
            Map queryValues =  getValuesForCalculationFromDB(details);
            List temp = new ArrayList();
            Collection c =  queryValues.keySet();
            Iterator itr =  c.iterator();
            while(itr.hasNext()){
                String key =  itr.next().toString();
                List l1 =  (List)queryValues.get(key);
                String anomalyid =  l1.get(0).toString();
                if(isCustomExpressionId(anomalyid)){
                    CustomExpressionUtil.getValuesForExpression(l1,expressionValues);
                }else{
                  Map m2 =  getComparedArchivedDataValues(l1);
                  data.add(m2);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return data;
    }
    
     /**
      * Synchronized, so only one calculation runs at a time. The result map is also passed as
      * expressionValues, so it holds whatever the custom-expression path writes, next to the lists
      * added here. Each list added here is keyed by anomaly ID and holds 10-entry lists: name,
      * resource, attribute, baseline value, current value, upper limit, lower limit, action ID,
      * message and the source key.
      */
     public static synchronized Map calculateAndAlert(Map details){
        Map data = new HashMap();
        try{
        List values = getFinalValuesForAlert(details,data);
        List temp =  null;
            for(int i=0;i<values.size();i++){
                Map anomalyMap = (Map)values.get(i);
                Collection c =  anomalyMap.keySet();
                Iterator itr =  c.iterator();
                while(itr.hasNext()){
                    String key =  itr.next().toString();
                    // The key is built as resid_attributeid_anomalyid. The parts are read back by
                    // position.
                    String temp1[] =  key.split("_");
                    String resid =  temp1[0];
                    String attid =  temp1[1];
                    String anomalyid =  temp1[2];
                    List row =  (List)anomalyMap.get(key);
                    // Without both a baseline and a current value there is nothing to compare
                    if(row.size()<=3){
                        // Marks the row itself, inside the map returned by
                        // getComparedArchivedDataValues, and adds nothing to the result.
                        row.add("No Alert");
                       continue; 
                    }
                    // Reads the cached settings, so getAllAnomalyDetailsFromTable must have loaded
                    // this ID first. The indices follow the layout described there.
                    List anomalyValues = getAnomalyDataDetailsFromMap(anomalyid);
                    String anomalyName =  anomalyValues.get(1).toString();
                    String perc =  anomalyValues.get(6).toString();
                    String upperpercent =  anomalyValues.get(7).toString();
                    String lowerpercent =   anomalyValues.get(8).toString();
                    String upperpercentalarm =   anomalyValues.get(9).toString();
                    String lowerpercentalarm =   anomalyValues.get(10).toString();
                    String actid =   anomalyValues.get(11).toString();
                    String comptype =  anomalyValues.get(12).toString();
                    String resourcename =  row.get(0).toString();
                    String attributename =  row.get(1).toString();
                    String lastweekvalue =   row.get(2).toString();
                    String thisweekvalue =  row.get(3).toString();                   
                    String message = getPercentage(lastweekvalue,thisweekvalue,upperpercent,lowerpercent,upperpercentalarm,lowerpercentalarm,comptype,perc);
                    List anomalydetails = new ArrayList();
                    anomalydetails.add(anomalyName);
                    anomalydetails.add(resourcename);
                    anomalydetails.add(attributename);
                    anomalydetails.add(lastweekvalue);
                    anomalydetails.add(thisweekvalue);
                    anomalydetails.add(upperpercent);
                    anomalydetails.add(lowerpercent);
                    anomalydetails.add(actid);
                    anomalydetails.add(message);
                    anomalydetails.add(key);
                    if(!data.containsKey(anomalyid)){
                        temp = new ArrayList();
                        temp.add(anomalydetails);
                        data.put(anomalyid, temp);
                    }else{
                        List temp2 =  (List)data.get(anomalyid);
                        temp2.add(anomalydetails);
                        data.put(anomalyid, temp2);
                    }
                }
            }
          }catch(Exception ex){
           ex.printStackTrace();
             } 
        return data;
    }
    
}
