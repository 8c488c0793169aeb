package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.server.audit.AuditUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.htmlparser.util.Translate;

public class ReportDataUtilities {

    

    /**
     * Keyed by anomaly id string, this is filled by getAllAnomalyDetailsFromTable and read by
     * getAnomalyDataDetailsFromMap.
     */
    private static Map allAnomalyDetails=new HashMap();

    public static ArrayList getActionsList(){
        ArrayList rows=new ArrayList();
        ResultSet set=null;
        try{
                Properties dataProps1=new Properties();
                dataProps1.setProperty("label", FormatUtil.getString("am.webclient.anomaly.selectemail.text"));
                // The first entry is a placeholder with value 0, ahead of the email action
                // profiles.
                dataProps1.setProperty("value", "0");
                rows.add(dataProps1);
                AMConnectionPool.getInstance();
                String query="SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";
                // On the admin server the ADMINEMAIL profile is excluded from the choices.
                if(EnterpriseUtil.isAdminServer()){
                	query="SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";
                }
                set=AMConnectionPool.executeQueryStmt(query);
                String labelvalue;
                while(set.next())
                {
                    // The label is the profile name followed by its address in parentheses, for
                    // example "ops:(a@b)".
                    labelvalue=set.getString(2)+":"+"("+set.getString(3)+")";
                    Properties dataProps=new Properties();
                    dataProps.setProperty("label", labelvalue);
                    dataProps.setProperty("value", String.valueOf(set.getInt(1)));
                    rows.add(dataProps);
                }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
                try{
                	if(set != null){
                		AMConnectionPool.closeStatement(set);                		
                	}
                }catch(Exception e){
                	e.printStackTrace();
                }                
        }
        return rows;
    }
    public static ArrayList getYearLists(){
        ArrayList rows=new ArrayList();
        ResultSet set=null;
        try{
            AMConnectionPool.getInstance();
            String query="SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='AM_MinMaxAvgData' AND CONDITIONS='DURATION=1'";
            set=AMConnectionPool.executeQueryStmt(query);
            String timeperiod="";
            while(set.next())
            {
                    timeperiod=set.getString("SCHEDULE_INTERVAL");
            }
            // SCHEDULE_INTERVAL is read as hours; 2160 hours gives 90 days and so 3 months. An
            // empty result leaves the string empty, parseInt throws, and an empty list is
            // returned.
            int totaldays=Integer.parseInt(timeperiod)/24;
            int totalmonths=totaldays/30;
            long endtime=System.currentTimeMillis();
            Calendar cal=new GregorianCalendar();
            Calendar cal1=new GregorianCalendar();
            Date eTime=new Date(endtime);
            cal.setTime(eTime);
            cal.get(Calendar.DAY_OF_MONTH);
            cal.get(Calendar.HOUR_OF_DAY);
            int month=cal.get(Calendar.MONTH);
            cal.get(Calendar.YEAR);
            long time=0;
            // The L suffix makes the product a long; thirty days in milliseconds exceeds the int
            // range.
            long thirtydays=60*60*24*30*1000L;
            for(int i=1;i<=totalmonths;i++){
                    // The month label comes from the current month minus i, wrapped into 0..11.
                    // With month 1 and i 3 the result is -2, which becomes 10.
                    int previousmonth=month-i;
                    if(previousmonth<0){
                            previousmonth=12+previousmonth;
                    }
                     // The value part uses the calendar month of a date shifted back in steps of
                     // 30 days, so it can differ from the label month near month ends. The two are
                     // computed independently.
                     time=i*thirtydays;
                     eTime=new Date(endtime-time);
                    cal1.setTime(eTime);
                    int month1=cal1.get(Calendar.MONTH);
                    int year1=cal1.get(Calendar.YEAR);
                    String monthAndYear=retrunMonth(previousmonth)+" "+year1;
                    // The value is the zero-based month, a dash and the year, so March 2024 gives
                    // "2-2024".
                    String val=month1+"-"+year1;
                    Properties dataProps=new Properties();
                    dataProps.setProperty("label", monthAndYear);
                    dataProps.setProperty("value", val);
                    rows.add(dataProps);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
            	if(set != null){
            		AMConnectionPool.closeStatement(set);            		
            	}            	
            }catch(Exception e){
            	e.printStackTrace();
            }            
        }
        return rows;
    }
    public static boolean getDataTime(int week,int month,int year){
        boolean toreturn=false;
        long[] timearray=new long[2];
        ResultSet set=null;
        try{
            // A year of 0 selects a baseline one week back from now. Otherwise the week, month and
            // year choose the start time.
            if(year==0){
                timearray[0]=System.currentTimeMillis()-60*60*24*7*1000L;
            }
            else{
                timearray=returnStartTimeForMonth(week,month,year);
            }
            long baselinetime=timearray[0];
            
            AMConnectionPool.getInstance();
            String query="select value from AM_GLOBALCONFIG where name='MANAGERCREATEDATE'";
            set=AMConnectionPool.executeQueryStmt(query);

            String val="";
            while(set.next())
            {
                val=set.getString("value");
            }
            // MANAGERCREATEDATE is stored in seconds and scaled to milliseconds before it is
            // compared. A missing row leaves val empty, parseLong throws, and false is returned.
            long starttime=Long.parseLong(val)*1000;
            // The result is true only when the manager existed at or before the baseline start, so
            // data can cover the period.
            if(starttime<=baselinetime){
                toreturn=true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        	try{
                if(set != null){
        		AMConnectionPool.closeStatement(set);
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
         return toreturn;
    }
    public static boolean getStartTimeOfAPM(){
        boolean toreturn=false;
        ResultSet set=null;
        try{
            AMConnectionPool.getInstance();
            String query="select value from AM_GLOBALCONFIG where name='MANAGERCREATEDATE'";
            set=AMConnectionPool.executeQueryStmt(query);
            String val="";
            while(set.next())
            {
                val=set.getString("value");
            }
            long starttime=Long.parseLong(val)*1000;
            long comparetime=System.currentTimeMillis()-60*60*24*7*1000L;
            // The result is true when the manager was created within the last seven days.
            if(starttime>=comparetime){
                toreturn=true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        	try{
                if(set != null){
        		AMConnectionPool.closeStatement(set);
        		}
        	
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return toreturn;
    }
    /**
     * Only weeks 1 to 4 have labels, and any other value returns null.
     */
    public static String returnWeek(int week){
        if(week==1)
            return FormatUtil.getString("am.webclient.anomaly.week1.text");
        if(week==2)
            return FormatUtil.getString("am.webclient.anomaly.week2.text");
        if(week==3)
            return FormatUtil.getString("am.webclient.anomaly.week3.text");
        if(week==4)
            return FormatUtil.getString("am.webclient.anomaly.week4.text");
        return null;
    }
    public static String retrunMonth(int month){
        // The argument is a zero-based month, 0 to 11, and any other value returns null. The key
        // for 1 is passed to FormatUtil as spelled.
        if(month>=0){
            if(month==0)
                return FormatUtil.getString("January");
            if(month==1)
                return FormatUtil.getString("Feburuary");
            if(month==2)
                return FormatUtil.getString("March");
            if(month==3)
                return FormatUtil.getString("April");
            if(month==4)
                return FormatUtil.getString("May");
            if(month==5)
                return FormatUtil.getString("June");
            if(month==6)
                return FormatUtil.getString("July");
            if(month==7)
                return FormatUtil.getString("August");
            if(month==8)
                return FormatUtil.getString("September");
            if(month==9)
                return FormatUtil.getString("October");
            if(month==10)
                return FormatUtil.getString("November");
            if(month==11)
                return FormatUtil.getString("December");
        }
        return null;
    }

    public static Properties deleteAnomalyProfile(String temp[])
    {
		// A userID of -1 deletes without any ownership check.
		return deleteAnomalyProfile(temp,-1);
    	
    }
    public static Properties deleteAnomalyProfile(String temp[],int userID){
        AMConnectionPool.getInstance();
        Properties deleteStatus = new Properties();
        AuditUtil au = new AuditUtil();
        String anomalyName = null;
        try
        {
                int eachThreshID=-1;
                int deleteCount = 0;
                int nonAuthCount = 0;
                List a1=new ArrayList();
                for(int i=0;i<temp.length;i++){
                        // A null entry becomes -1 and is looked up and audited like any other id.
                        // A non-numeric entry throws, which aborts the whole batch before any
                        // table delete.
                        eachThreshID=temp[i]!=null?Integer.parseInt(temp[i]):-1;
                        anomalyName=DBUtil.returnAnomalyName(eachThreshID);
                        // An audit entry is written for every requested id before the permission
                        // check, including ids that are then skipped.
                        au.addChangestoAudit(180, eachThreshID, "am.webclient.anomaly.audit.delete", new String[]{anomalyName}, System.currentTimeMillis());
                    	// A negative userID skips the ownership check. A userID of 0 always counts
                    	// as non-authorised. A positive userID needs the profile to be owned by
                    	// that delegated user.
                    	if(userID >=0 && (userID <=0 || !DelegatedUserRoleUtil.isOwnedByDelegatedUser(eachThreshID, userID, 3))){
                    		nonAuthCount++;
                    		continue;
                    	}
                    	a1.add(eachThreshID);
                        deleteAlertsForCategory(eachThreshID);
                    	DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(eachThreshID, 3);
                    	deleteCount++;
                }
                // The counts are stored before the deletes, so they are returned even if a later
                // delete throws.
                deleteStatus.put("deleteCount",deleteCount);
                deleteStatus.put("nonAuthCount",nonAuthCount);                
                // Only authorised ids reach these deletes. The same IN list is used for all four
                // tables and for the cache removal.
                String allanomalyids=getCommaSeparatedIds(a1);
                String query="delete from AM_ANOMALYDETECTIONDETAILS WHERE ID IN "+allanomalyids;
                AMConnectionPool.executeUpdateStmt(query);
                query="delete from AM_ANOMALYTHRESHOLDMAPPER WHERE ANOMALYID IN "+allanomalyids;
                AMConnectionPool.executeUpdateStmt(query);
                query="delete from AM_ATTRIBUTES WHERE ATTRIBUTEID IN "+allanomalyids;
                AMConnectionPool.executeUpdateStmt(query);
                query="delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID IN "+allanomalyids;
                AMConnectionPool.executeUpdateStmt(query);                
                AttributesGlobalCache.removeAttributesFromCache(allanomalyids);
                // The in-memory map is reloaded after the rows are removed so that lookups stop
                // returning deleted profiles.
                getAllAnomalyDetailsFromTable();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return deleteStatus;
    }
    public static void deleteAlertsForCategory(int attId){
            ResultSet rs=null;
            try{
                    String entity="";
                    //To remove the alerts raised for this attribute
                    String query = "select CHILDRESOURCEID from AM_RCAMAPPER WHERE CHILDRESOURCEID=PARENTRESOURCEID and CHILD_RESOURCEATTRIBUTEMAPPERID="+attId;
                    rs=AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {
                        // The alert entity key is the resource id, an underscore and the attribute
                        // id. Only rows whose child resource equals the parent are matched.
                        entity=rs.getString("CHILDRESOURCEID").trim()+"_"+attId;
                        if("".equals(entity.trim())) continue;
                        try{
                            // FaultUtil is invoked by reflection, and any failure for one entity
                            // is ignored so the loop moves on to the next row.
                            Class.forName("com.adventnet.appmanager.fault.FaultUtil").getMethod("deleteAlertsForEntity", new Class[]{String.class}).invoke(null, entity.trim());
                        }
                        catch(Exception e){

                        }
                    }
             }
            catch(Exception ex){
                    ex.printStackTrace();
            }finally{
                try{
                if(rs != null){
                	AMConnectionPool.closeStatement(rs);
                }
                }catch(Exception e){}
            }
    }

    public static void createAnomalyProfile(List l1){
        try{
            String name="";
            int btype=1;
            int bw=1;
            int bm=1;
            int by=2009;
            int per=0;
            int Hval=0;
            int Halarm=0;
            int Lval=0;
            int Lalarm=0;
            int actid=0;
            int comparison=1;
            int Id=20001;
            int ftype=1;
            String exp1="";
            String exp2="";
            // The list is positional. It holds name, week, month, year, calculation type, upper
            // value and alarm, lower value and alarm, action id, comparison, id, baseline type,
            // formula type, and two expressions at 0..15.
            name=l1.get(0).toString();
            bw=Integer.parseInt(l1.get(1).toString());
            bm=Integer.parseInt(l1.get(2).toString());
            by=Integer.parseInt(l1.get(3).toString());            
            String p1 = l1.get(4).toString();
            // A literal "null" string leaves the calculation type at 0.
            if(p1 != null && !"null".equalsIgnoreCase(p1)) per=Integer.parseInt(l1.get(4).toString());
            Hval=Integer.parseInt(l1.get(5).toString());
            Halarm=Integer.parseInt(l1.get(6).toString());
            Lval=Integer.parseInt(l1.get(7).toString());
            Lalarm=Integer.parseInt(l1.get(8).toString());            
            String aid = l1.get(9).toString();
            // A literal "null" action id maps to 0.
            if(aid != null && !"null".equalsIgnoreCase(aid)) actid=Integer.parseInt(l1.get(9).toString());
            else actid=0;
            if(l1.get(10).toString() != null) comparison=Integer.parseInt(l1.get(10).toString());
            // Index 12 is the baseline type and index 11 is the id, out of order relative to the
            // column list.
            if(l1.get(12).toString() != null) btype=Integer.parseInt(l1.get(12).toString());
            Id=Integer.parseInt(l1.get(11).toString());
            ftype=Integer.parseInt(l1.get(13).toString());
            // The expressions are HTML-entity decoded before they are stored.
            exp1=Translate.decode(l1.get(14).toString());
            exp2=Translate.decode(l1.get(15).toString());
        String sql="INSERT INTO AM_ANOMALYDETECTIONDETAILS (ID,NAME,BASELINETYPE,BASELINEWEEK,BASELINEMONTH,BASELINEYEAR,TYPEOFCALCULATION,UPPERLIMIT,UPPERLIMITALARM,LOWERLIMIT,LOWERLIMITALARM,ACTIONID,TYPEOFCOMPARISON,BASEFORMULATYPE,UPPEREXPRESSION,LOWEREXPRESSION) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String sql1="insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,?,?,?)";
        try(PreparedStatement	pstmt = AMConnectionPool.getPreparedStatement(sql);)
        {
        	pstmt.setInt(1, Id);
            pstmt.setString(2, name);
            pstmt.setInt(3, btype);
            pstmt.setInt(4, bw);
            pstmt.setInt(5, bm);
            pstmt.setInt(6, by);
            pstmt.setInt(7, per);
            pstmt.setInt(8, Hval);
            pstmt.setInt(9, Halarm);
            pstmt.setInt(10, Lval);
            pstmt.setInt(11, Lalarm);
            pstmt.setInt(12, actid);
            pstmt.setInt(13, comparison);
            pstmt.setInt(14, ftype);
            pstmt.setString(15, exp1);
            pstmt.setString(16, exp2);
            AMConnectionPool.executeUpdateStmt(pstmt);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        // The attribute row is inserted even if the detail insert failed, since each block catches
        // its own exception.
        try(PreparedStatement	pstmt = AMConnectionPool.getPreparedStatement(sql1);)
        {
        	pstmt.setInt(1, Id);
            pstmt.setString(2, "AnomalyProfiles");
            pstmt.setString(3, "Anomaly Profile");
            pstmt.setInt(4, 9);
            pstmt.setString(5, FormatUtil.getString("Anomaly Profile:")+name);
            AMConnectionPool.executeUpdateStmt(pstmt);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // The cache and the map are refreshed after both inserts so that the new id resolves.
        AttributesGlobalCache.updateAttributesDetailsinCache(Id, false);
        getAllAnomalyDetailsFromTable();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public static Map getAnomalyDetailsFromDB(){
        Map data=new HashMap();
        AMConnectionPool.getInstance();
        ResultSet set = null;
        List l1=null;
        try{
            Map anomalyData=new HashMap();
            String query="select * from AM_ANOMALYTHRESHOLDMAPPER";
            set=AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                String resid=String.valueOf(set.getInt("ID"));
                String attid=String.valueOf(set.getInt("ATTRIBUTEID"));
                String anomalyid=String.valueOf(set.getInt("ANOMALYID"));
                String key=resid+"_"+attid;
                String atable=AttributesGlobalCache.getArchievedTableName(Long.parseLong(attid));
                // Rows are grouped by anomaly id. Each entry pairs the resourceId_attributeId key
                // with that attribute's archived table name.
                if(!anomalyData.containsKey(anomalyid)){
                    l1=new ArrayList();
                    Properties p1=new Properties();
                    p1.setProperty("key", key);
                    p1.setProperty("value", atable);
                    l1.add(p1);
                    anomalyData.put(anomalyid,l1);
                }else{
                    List l2=(List)anomalyData.get(anomalyid);
                    Properties p1=new Properties();
                    p1.setProperty("key", key);
                    p1.setProperty("value", atable);
                    l2.add(p1);
                    anomalyData.put(anomalyid,l2);
                }
            }
            Collection c=anomalyData.keySet();
            Iterator itr=c.iterator();
            String key;
            List residsList,anomalyListForID,a1=null;
            while(itr.hasNext()){
                key=itr.next().toString();
                residsList=(List)anomalyData.get(key);
                anomalyListForID=null;
                // On a map miss the whole map is reloaded once. The id can still map to null if it
                // has no detail row.
                if(getAnomalyDataDetailsFromMap(key) != null){
                    anomalyListForID=getAnomalyDataDetailsFromMap(key);
                }else{
                    getAllAnomalyDetailsFromTable();
                    anomalyListForID=getAnomalyDataDetailsFromMap(key);
                }
                // Each result value is a two-element list: the profile details at index 0 and the
                // resource list at index 1.
                if(!data.containsKey(key)){
                    a1=new ArrayList();
                    a1.add(anomalyListForID);
                    a1.add(residsList);
                    data.put(key,a1);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
            	if(set != null){
            		AMConnectionPool.closeStatement(set);            		
            	}
            	
            }catch(Exception e){
            	e.printStackTrace();
            }            
        }
        return data;
    }
    public static List getAnomalyDataDetailsFromMap(String id){
        // The key must be the anomaly id as a string. A missing id returns null.
        return (List)allAnomalyDetails.get(id);
    }
}
