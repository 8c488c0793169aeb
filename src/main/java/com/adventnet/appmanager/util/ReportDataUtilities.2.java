package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ReportDataUtilities{      
	
	/**
	 * Returns resid to list of samples, plus "AttDname" and "alerttimes"; on any failure the map
	 * holds only what was gathered before it.
	 */
	public static Map getCustomGraph(String id,long starttime,long endtime,String resids) {
		Map data=new HashMap();
		String Query="";
		ResultSet rs1=null;
		ResultSet rs=null;
		ResultSet rs2=null;
		ResultSet rs3=null;
		PreparedStatement ps1=null;
		PreparedStatement ps2=null;
		PreparedStatement ps3=null;
		AMConnectionPool.getInstance();
		List resList=null;
		List a1=new ArrayList();
		try{
			SimpleDateFormat simpledateformat = new SimpleDateFormat("  MMM d, yyyy  HH:mm a",Locale.getDefault());
			String resid="";
			String attid="";
			// An id without an underscore, or one starting with it, leaves resid and attid empty,
			// and the later Long.parseLong calls then throw into the outer catch.
			if(id.indexOf("_")>0)
			{
				String[] temp=id.split("_");
				resid=temp[0];
				attid=temp[1];
			}
			if(resids!=null){
				// Only severity 1 events for the resids entity are read; each becomes a
				// label/value pair with the formatted time and the raw millisecond string.
				ps3=AMConnectionPool.getPreparedStatement("select TTIME from Event where entity=? and severity=1");
				ps3.setString(1,resids);
				rs3=AMConnectionPool.executeQuery(ps3);
				while(rs3.next()){
					String key=rs3.getString("TTIME");
					String val=simpledateformat.format(new Date(Long.parseLong(key)));
					Properties p1=new Properties();
					p1.setProperty("label",val);
					p1.setProperty("value",key);
					a1.add(p1);
				}
			}
			List AllSecondLevelAttribute=ReportUtil.getAllSecondLevelAttribute();
			List residList=new ArrayList();
			//chk given attribute id is present in second-level attributeid list
			if(AllSecondLevelAttribute.contains(attid) || "711".equals(attid)){
				//if atrribute-id in secondlevel-attribute-list, then get its child resids from AM_ManagedObject table
				ps2=AMConnectionPool.getPreparedStatement("select AM_ManagedObject.resourceid as resid,AM_ManagedObject.displayname from AM_ATTRIBUTES,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.type and AM_ManagedObject.resourceid=AM_PARENTCHILDMAPPER.childid and AM_PARENTCHILDMAPPER.PARENTID=? and  AM_ATTRIBUTES.ATTRIBUTEID=?");
				ps2.setLong(1,Long.parseLong(resid));
				ps2.setLong(2,Long.parseLong(attid));
				rs2=AMConnectionPool.executeQuery(ps2);
				while(rs2.next()){
					residList.add(rs2.getString("resid"));
				}
			}else{
				//else use the resid taken from the given id
				residList.add(resid);
			}
			String tableQuery="select datatable,resid_col,value_col,coltime_val,displayname from AM_ATTRIBUTES_EXT" +" ,AM_ATTRIBUTES where AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.attributeid="+AMSecurityUtil.parseLong(attid);
			rs=AMConnectionPool.executeQueryStmt(tableQuery);
			if(rs.next()){
				
			    String dtable = AMSecurityUtil.matchTableNamePattern(rs.getString("datatable"));
			    String rcol   = AMSecurityUtil.matchPattern(rs.getString("resid_col"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
			    String vcol   = AMSecurityUtil.matchPattern(rs.getString("value_col"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
			    String ccol   = AMSecurityUtil.matchPattern(rs.getString("coltime_val"), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
			    String dname  = rs.getString("displayname");
				vcol=DBQueryUtil.escapeColumn(vcol, attid);
				// Each child resource gets its own query; an exception for one resid is printed
				// and skipped so the remaining resids are still read.
				for(int i=0;i<residList.size();i++){
					String r1=residList.get(i).toString();				    
					// Table and column names come from AM_ATTRIBUTES_EXT and pass the pattern
					// checks above, so they are concatenated; the resid is bound as a parameter
					// and the time bounds are longs.
					Query="select "+vcol+" as value ,"+rcol+" as RESID,"+ccol+" as COLLECTIONTIME  from "+dtable+" where "+rcol+"=? and "+ccol+">="+starttime+" and "+ccol+"<="+endtime+" order by "+rcol+""; 
					try{						
						
						ps1=AMConnectionPool.getPreparedStatement(Query);
						ps1.setLong(1,Long.parseLong(r1));
						rs1=AMConnectionPool.executeQuery(ps1);
						while(rs1.next()){
							String resid1=rs1.getString("RESID");
							String coltime=rs1.getString("COLLECTIONTIME");
							// A null value is stored as a bare "-" with no time prefix; other
							// samples are stored as "collectiontime#value".
							String avgval="-";
							if(rs1.getString("value")!=null){
								avgval=rs1.getString("value");
								avgval=coltime+"#"+avgval;								
							}
							// Rows are grouped by the RESID the data table returns, so one map
							// entry holds every sample for one resource in query order.
							if(!data.containsKey(resid1)){
								resList=new ArrayList();
							}else{
								resList=(List)data.get(resid1);
							}
							resList.add(avgval);
							data.put(resid1,resList);
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
							AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
					}
				}
				// "AttDname" shares the map with resid keys, so callers walking the keys must skip
				// it and "alerttimes".
				data.put("AttDname",dname);
			}
			data.put("alerttimes",a1);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					AMConnectionPool.closeStatement(rs);
				}
				if(rs1!=null){
					AMConnectionPool.closeStatement(rs1);
				}
				if(rs2!=null){
					AMConnectionPool.closeStatement(rs2);
				}
				if(rs3!=null){
					AMConnectionPool.closeStatement(rs3);
				}
		    	   AMConnectionPool.closePreparedStatement(ps3);
		    	   AMConnectionPool.closePreparedStatement(ps1);
		    	   AMConnectionPool.closePreparedStatement(ps2);
			}catch(Exception e){}			
		}
		return data;		
	}
	
	
	public static Map getUrlData(Map rm,long starttime, long endtime)
	{
		Map urlList = new HashMap();
		
		try
		{
			Map urlMaps = null;

			// Keys are tried in this fixed order, so when several are present the first match
			// wins.
			if(rm.containsKey("UrlMonitor")){
				urlMaps = (Map)rm.get("UrlMonitor");
			}
			else if(rm.containsKey("windows")){
				urlMaps = (Map)rm.get("windows");
			}
			else if(rm.containsKey("Linux")){
				urlMaps = (Map)rm.get("Linux");
			}
			else if(rm.containsKey("FreeBSD")){
				urlMaps = (Map)rm.get("FreeBSD");
			}
			else if(rm.containsKey("Mac OS")){
				urlMaps = (Map)rm.get("Mac OS");
			}
			else if(rm.containsKey("HP-UX")){
				urlMaps = (Map)rm.get("HP-UX");
			}
			else if(rm.containsKey("SUN")){
				urlMaps = (Map)rm.get("SUN");
			}
			else if(rm.containsKey("AIX")){
				urlMaps = (Map)rm.get("AIX");
			}else if(rm.containsKey("UrlSeq")){
				urlMaps = (Map)rm.get("UrlSeq");
			}else if(rm.containsKey("Tomcat-server")){
				urlMaps = (Map)rm.get("Tomcat-server");				
			}else if(rm.containsKey("Apache-server")){
				urlMaps = (Map)rm.get("Apache-server");
			}else{
				// With no known key the last key the iterator yields is used, which for a HashMap
				// has no fixed order; an empty map leaves "UrlMonitor", whose lookup is null.
				Collection c=rm.keySet();
				Iterator i=c.iterator();
				String k1="UrlMonitor";
				while(i.hasNext()){
					k1=i.next().toString();
				}
				urlMaps = (Map)rm.get(k1);
			}

		// Only the resource ids feed the result; a null urlMaps throws here and an empty map is
		// returned.
		Map UrlFirstLevelMap = (Map)urlMaps.get("Firstlevel");
		List UrlResourceIds = (List)urlMaps.get("ResourceIds");
		String UrlResourceIdsInString = getCommaSeparatedIds(UrlResourceIds);
		Map UrlDataTableMap =  new HashMap();
		UrlDataTableMap.put("resourceids", UrlResourceIdsInString);
		urlList = getUrlResponseTimeValues(UrlResourceIdsInString,starttime,endtime,false,null,0l);
		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return urlList;
	}

	
	public static ArrayList getUrlData(Map m){
		ArrayList data=new ArrayList();
		try{			
			Collection c=m.keySet();
			Iterator itr=c.iterator();			
			while(itr.hasNext()){
				String key=itr.next().toString();
				List a1=(ArrayList)m.get(key);
				for(int i=0;i<a1.size();i++){
					List l1=(ArrayList)a1.get(i);
					String attid=l1.get(0).toString();
					// Only attributes 402 and 417 are reported; each row list needs its name at
					// index 1 and its value at index 3.
					if("402".equals(attid) || "417".equals(attid)){
						Properties p1=new Properties();
						p1.setProperty("resname",l1.get(1).toString());
						p1.setProperty("value",l1.get(3).toString());
						data.add(p1);
					}
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return data;
	}

	/** 
	* @param input '@'-separated string; the parts after the first are parsed as long values 
	* @return long values 
	* following ths order for long values 
	* [0]=hour,[1]=startTime,[2]=last seven days start,[3]=endtime,[4]=last twelve hours start,[5]=last one hour end,[6]=last three hours start,[7]-hoursdiff,[8]-daysdiff
	*/
	public  static long[] returnLongFromString(String input){
		long[] toreturn=new long[9];
		try{
			
			String[] temp=input.split("@");
			int i=0;
			// temp[0] is skipped; more than nine values overflow the array and stop parsing,
			// keeping the values already filled, and slots not filled stay 0.
			for(int j=1;j<temp.length;j++){
				
				toreturn[i]= Long.parseLong(temp[j]);
				i++;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	return toreturn;
	}
	 
		
	/*
		 * Return long array with Start TimeStamp of over all Query, based on the current time
		 * Return LongArray with [0]=hour,[1]=startTime,[2]=last seven days start,[3]=endtime,[4]=last twelve hours start,[5]=last one hour end,
		 *                          [6]=last three hours start,[7]-hoursdiff,[8]-daysdiff
		 */
	public static long[] getTimeStampForQuery(){
		return getTimeStampForQuery(System.currentTimeMillis(),0l);	
	}
	
	
	/*
	 * Return long array with Start TimeStamp of over all Query, based on the given start time
	 * Return LongArray with [0]=hour,[1]=startTime,[2]=last seven days start,[3]=endtime,[4]=last twelve hours start,[5]=last one hour end,
	 *                          [6]=last three hours start,[7]-hoursdiff,[8]-daysdiff
	 */
	public static long[] getTimeStampForQuery(long starttime){
		
		return getTimeStampForQuery(starttime,0l);
	}
	
	
	/*
	 * Return long array with Start TimeStamp of over all Query; a positive etime is used as the end time
	 * Return LongArray with [0]=hour,[1]=startTime,[2]=last seven days start,[3]=endtime,[4]=last twelve hours start,[5]=last one hour end,
	 *                          [6]=last three hours start,[7]-hoursdiff,[8]-daysdiff
	 */
	public static long[] getTimeStampForQuery(long starttime,long etime){
		long[] toreturn=new long[9];
		Calendar cal=new GregorianCalendar();
		new GregorianCalendar();
		try{
			Date stTime=new Date(starttime);
			cal.setTime(stTime);
			int day=cal.get(Calendar.DATE);
			int hour=cal.get(Calendar.HOUR_OF_DAY);
			int minute=cal.get(Calendar.MINUTE); 
			int second=cal.get(Calendar.SECOND);
			int milisecond=cal.get(Calendar.MILLISECOND); 
			// Only the minute is reset; seconds are kept and milliseconds cleared, so 10:37:25.500
			// gives an end time of 10:00:25.000.
			if(minute!=0){
			 minute=0;
			}
			
			//Current startime is adjusted to minute as 00
			Date currentTimeAsDate=new Date(starttime);
		    Calendar cldr = Calendar.getInstance();
		    cldr.setTime(currentTimeAsDate); cldr.set(Calendar.HOUR_OF_DAY,hour); cldr.set(Calendar.SECOND,second); cldr.set(Calendar.MILLISECOND,0); cldr.set(Calendar.MINUTE,minute);
		    long endTime=  cldr.getTime().getTime();	 		    
		    // A positive etime replaces the rounded end time, so every window below is measured
		    // back from etime.
		    if(etime>0){
		    	endTime=etime;
		    }
		    
		    long lastsevendaysStartTime=endTime-(7*24*3600*1000l); 
		    // 3600*1000 fits in an int, so no long suffix is needed here, unlike the longer spans.
		    long lastoneHourEndtime=endTime-(3600*1000);
		    long lastTweleveHourstarttime=endTime-(12*3600*1000l);
		    long lastthreehoursstartime=endTime-(3*3600*1000l);
		    
		    // The differences use etime, not endTime, so with etime 0 they come out negative; a 36
		    // hour span gives hourdiff 36 and daydiff 2 after rounding 1.5.
		    double diff=(double)etime-(double)starttime;
			long daydiff=Math.round((diff/(24*60*60*1000)));
			long hourdiff=Math.round((diff/(60*60*1000)));
			
			
		    toreturn[0]=((long)hour); toreturn[1]=starttime;
		    toreturn[2]=lastsevendaysStartTime; 
		    toreturn[3]=endTime;
		    toreturn[4]=lastTweleveHourstarttime;
		    toreturn[5]=lastoneHourEndtime; 
		    toreturn[6]=lastthreehoursstartime;
		    toreturn[7]=hourdiff; 
		    toreturn[8]=daydiff;
		}catch(Exception ex){
			ex.printStackTrace();			
		}		
	
		return toreturn;
	} 
	

	/*
	 * Get the list of Attributes belong to the given resource Type 
	 * 
	 */
	public static Map getAttributesForResourcetype(String restype,List ids){
		List attList =new ArrayList();
		Map ArchiveTableData = new HashMap();
		Map toReturn =  new HashMap();
		Map a1=new HashMap();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String query = null;
		try{
			if(restype!=null){			
				// Both HP names map to "HP-UX" and "Sun Solaris" to "SUN", matching the resource
				// type names stored in AM_ATTRIBUTES.
				if(restype.equals("HP-UX") || restype.equals("HP-TRU64") || restype.equals("HP-UX / Tru64")){
					restype="HP-UX";
				}else if(restype.equals("Sun Solaris")){
					restype="SUN";
				}
			}
			//Getting the Attributes of the given resource type
			if("windows".equalsIgnoreCase(restype) || "windows vista".equalsIgnoreCase(restype)){
			query="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,datatable,resid_col,value_col,archiveddata_tablename,COLTIME_VAL from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype in ('Windows 2000','Windows 2003','Windows XP','WindowsNT','Windows Vista') and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability') order by DISPLAYNAME ";
			}else{				
				query="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING,datatable,resid_col,value_col,archiveddata_tablename,COLTIME_VAL from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype in ('"+AMSecurityUtil.matchResourceTypeNamePattern(restype)+"') "+" and AM_ATTRIBUTES.ATTRIBUTEID not in (413) and AM_ATTRIBUTES_EXT.ISARCHIVEING!= -2 and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability')";
			}
			
			new ArrayList<String>();
			rs = AMConnectionPool.executeQueryStmt(query);
			
			List attributeIds = null;
			List attributeIds1 = null; 
			
			String healthid = null;
			
			
			List l = getReportEnabledAttributes();
			String aid=null;
			String unit=null;
			String datatable=null;
			String rescol=null;
			String valcol=null;
			String archivedtable=null;
			String aname=null;
			String collectimeColumn=null;
			while(rs.next()){
				// The Health attribute is not listed itself; its id is kept only to fetch
				// second-level attributes.
				if("Health".equals(rs.getString("DISPLAYNAME"))){
					healthid=rs.getString("ATTRIBUTEID");				
					continue;					
				}
				else
				{
					aid=rs.getString("ATTRIBUTEID");
					// Attributes missing from the report-enabled list are skipped.
					if(!l.contains(aid))
					{
						continue;
					}
				}
				aname=FormatUtil.getString(rs.getString("DISPLAYNAME"));
				unit=FormatUtil.getString(rs.getString("UNITS"));
				datatable=rs.getString("datatable");
				rescol=rs.getString("resid_col");
				valcol=rs.getString("value_col");
				archivedtable=rs.getString("archiveddata_tablename");
				collectimeColumn=rs.getString("COLTIME_VAL");
				
				// also we need to send resid_col and value_col for generating graph for particular attribute Id				
			    if(unit!=null && !("-".equalsIgnoreCase(unit)) && !("".equalsIgnoreCase(unit))){ 
				 attList.add(aid+"#"+aname+" in "+unit);
				}else{
				 attList.add(aid+"#"+aname);
				}
			   	 attributeIds1= new ArrayList();
				
				// Attributes are grouped by archive table; each entry is [attributeid, restype,
				// name, datatable, resid_col, value_col, collection time column], the layout
				// groupResourceidForWindows reads.
				if(!(ArchiveTableData.containsKey(archivedtable))){
					attributeIds=new ArrayList();
					ArchiveTableData.put(archivedtable, attributeIds);
				}else{
					attributeIds = (ArrayList)ArchiveTableData.get(archivedtable);
				}
			   	attributeIds1.add(aid);
			   	attributeIds1.add(restype);
			   	attributeIds1.add(aname);
			   	attributeIds1.add(datatable);
			   	attributeIds1.add(rescol);
			   	attributeIds1.add(valcol);
			   	attributeIds1.add(collectimeColumn);	
			   	
				attributeIds.add(attributeIds1);
				
			}
					
			if(healthid!=null){
				// Only the exact "windows" type widens the second-level lookup to every Windows
				// resource type; "windows vista" passes its own name.
				if("windows".equalsIgnoreCase(restype)){
					a1=getSecondLevelAttribute(healthid,"'Windows 2000','Windows 2003','Windows Vista','Windows XP','WindowsNT'",toReturn);				
				}else{
					a1=getSecondLevelAttribute(healthid,restype,toReturn);				
				}				
			}
			
			toReturn.put("Firstlevel",ArchiveTableData);
			toReturn.put("secondlevel",a1);
			toReturn.put("ResourceIds",ids);
	
		}catch(Exception ex){
			ex.printStackTrace();			
		}finally{
			try{
				if(rs !=null){
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex){}
		}
		return toReturn;
		}
		
	
	/**
	 * Merges consecutive rows sharing a value column into one row whose first element is the
	 * hash-joined attribute ids; rows are only merged when adjacent, so the input order matters.
	 */
	public static Map groupResourceidForWindows(Map m){
		Map toReturn=new HashMap();
 		try{
 			Collection c=m.keySet();
			Iterator itr=c.iterator();
			while(itr.hasNext()){
				String key=itr.next().toString();
				List l1=(List)m.get(key);
				List l3=null;
				List l5=new ArrayList();
				List l6=null;
				String f6_new=null;
				for(int i=0;i<l1.size();i++){
					List l2=(List)l1.get(i);
					List l8=null;
					// The last row compares with itself, so it always closes the current group.
					if((i+1)==l1.size()){
						l8=(List)l1.get(i);					
					}else{
						l8=(List)l1.get(i+1);
					}
					String attid=l2.get(0).toString();
					String valcol=l2.get(5).toString();
					// start a new group whenever the value column changes
					if(f6_new==null || !f6_new.equals(valcol)){
						f6_new=valcol;
						l6=new ArrayList();
					}
					
					l6.add(attid);
					String f1=l2.get(1).toString();
					String f2=l2.get(2).toString();
					String f3=l2.get(3).toString();
					String f4=l2.get(4).toString();
					String f5=l2.get(5).toString();
					String f6=l2.get(6).toString();
					
					String f7=l8.get(5).toString();
					
					// A group is emitted only when the next row has a different value column or at
					// the end, carrying the fields of its last row.
					if(valcol.equals(f7) && !((i+1)==l1.size())){
						
					}else{
						List l4=new ArrayList();
						String attributeids=getHashSeparatedIds(l6);
						l4.add(attributeids);
						l4.add(f1);l4.add(f2);l4.add(f3);l4.add(f4);l4.add(f5);l4.add(f6);
						l5.add(l4);
					}
				}
				toReturn.put(key,l5);
			}									
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn;
	}

}
