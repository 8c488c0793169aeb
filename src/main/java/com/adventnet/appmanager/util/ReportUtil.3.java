package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ReportUtil { 

	private static List cachedservertype = new ArrayList();
 /**
  * To get all the attributes whose values are shown in the reports
  * @return list as a string which contains the attributeIDs and display Name
  */

public static List getAttributesForWindows(boolean getSecondLevelTypes){
		List attList = new ArrayList();
		ResultSet rs = null ;
		String query = null;
		 
		try{
			query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.resourcetype in ('Windows 2000','Windows 2003','Windows XP','WindowsNT','Windows Vista','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025') and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability','BlockedProcess','NLB Node State','Total Pages','Document Size','Waiting Time','Status') order by DISPLAYNAME ";
			
		
			rs = AMConnectionPool.executeQueryStmt(query);
			String healthid =  null;
			StringBuffer health = new StringBuffer("");
			List attribute=null;
			String temp=null;
			String tempunit=null;
			HashMap attributeids = new HashMap();
			while(rs.next()){
				if ("Health".equals(rs.getString("DISPLAYNAME"))){
					healthid = String.valueOf(rs.getLong("ATTRIBUTEID"));
					health.append(healthid+",");
					continue;
				}
				Long aid = rs.getLong("ATTRIBUTEID");
				String aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
				String unit = FormatUtil.getString(rs.getString("UNITS"));
				if (unit != null && !"".equals(unit)){
					aname = aname +" "+FormatUtil.getString("in")+" "+unit ;
				}
				if(!attributeids.containsKey(aname)){
					List tempattribute = new ArrayList();
					tempattribute.add(aid);
					attributeids.put(aname,tempattribute );
					continue;

				}else
				{
					 attribute = (ArrayList)attributeids.get(aname);
					 attribute.add(aid);
					 attributeids.put(aname,attribute );

				}
			}
			rs.close();
			Collection c = attributeids.keySet();
			Iterator itr = c.iterator();
			while (itr.hasNext()){
				String key = itr.next().toString();
				ArrayList value = (ArrayList)attributeids.get(key);
				StringBuffer condition = new StringBuffer();
				for(int i =0; i<value.size();i++){
					if (i+1 == value.size()){
						condition.append(value.get(i));
					}else{
					 condition.append(value.get(i)+",");
					}
				}
				attList.add(condition.toString()+"#"+key);
			}
			String healthSubString = health.toString();
			healthSubString = healthSubString.substring(0,healthSubString.length()-1);
			if (healthSubString != null ){
				ArrayList secondLevel = getSecondLevelAttribute(healthSubString,false,"'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','Windows XP','WindowsNT'",getSecondLevelTypes);
				for (int i =0; i<secondLevel.size(); i++){
					attList.add(secondLevel.get(i).toString());
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return attList;
	}
	/*
	 * To fetch all the Attributes whose ARCHIVING_STATUS is enabled....
	 * and Reports enabled is also enabled
	 */
	public static ArrayList getReportEnabledAttributes()
	{	
		ArrayList toreturn = new ArrayList();
		ResultSet rs=null ;
		String query = "";
		try
		{	
			query = "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 and REPORTS_ENABLED=1 union select AM_ArchiverCAMConfig.ATTRIBUTEID from AM_ArchiverCAMConfig, AM_ATTRIBUTES where AM_ArchiverCAMConfig.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE ='SAP-CCMS'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				toreturn.add(rs.getString("ATTRIBUTEID"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);	
		}
		try
		{	
			query = "select * from AM_ArchiverCAMConfig";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				toreturn.add(rs.getString("ATTRIBUTEID"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);	
		}
		try
		{	
			query = "select * from AM_ARCHIVERCONFIG_EXTN";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				toreturn.add(rs.getString("ATTRIBUTEID"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);	
		}
		return toreturn;
	}

	/**
	 * To get the second level attributes
	 * @param healthid
	 * @param rType
	 * @return List of second level Attributes
	 */
	public static ArrayList getSecondLevelAttribute(String healthid,String rType){

		return getSecondLevelAttribute(healthid, false, rType, false);
	}

	public static ArrayList getSecondLevelAttribute(String healthid,boolean includeStringAttributes,String rType){

		return getSecondLevelAttribute(healthid, includeStringAttributes, rType, false);
	}

	public static ArrayList getSecondLevelAttribute(String healthid,boolean includeStringAttributes,String rType, boolean getSecondLevelTypes){
		return getSecondLevelAttribute(healthid, includeStringAttributes, rType, getSecondLevelTypes, includeStringAttributes);
	}
 public static ArrayList getSecondLevelAttribute(String healthid,boolean includeStringAttributes,String rType, boolean getSecondLevelTypes, boolean includeHealthAndAvail){
		ArrayList toreturn = new ArrayList();
		ResultSet rs = null;
		String query = null;
		String attributeCondn = "AM_ATTRIBUTES.TYPE < 3";
		try{
			if(includeStringAttributes){
				attributeCondn = "AM_ATTRIBUTES.TYPE < 4";
			}
			List servertype = new ArrayList();
			if (cachedservertype != null && cachedservertype.size() > 0){
				servertype = cachedservertype;
			}else {
				 cachedservertype = getResourcetypeForResourceGroup("SYS");
				 servertype = cachedservertype;
			}
			//If the monitor is not a server
			if (!(servertype.contains(rType)) && !"'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','Windows XP','WindowsNT'".equals(rType)){
					query = "select ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in ("+AMSecurityUtil.getLongArrayasString(healthid)+")  and ATTRIBUTEID not in (2201,4150,4151,4154,4190,4191,4137,4140,4144,4213,4197,4198,4199,4200,4166,4167,4176,4177,4183,4184,4227,4228)  and ATTRIBUTE  in ('Health') and RESOURCETYPE NOT IN "+Constants.resourceTypes+" group by ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS";
			}else{ //Only in case of Servers
				query = "select ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in ("+AMSecurityUtil.getLongArrayasString(healthid)+") and ATTRIBUTEID not in (401,405,2201,4838,4839,4842,4848,4858,4867,6242,6243) and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS";
			}
			
			if(Constants.sqlManager) {
			 healthid = "1301,3101,5001,7100";	
			 query = "select ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in ("+healthid+")  and ATTRIBUTEID not in (9640,704,2201,401,405,5001,1301)  and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE,DISPLAYNAME,UNITS";
			}
			Vector secondLevelAttrVector = new Vector();
			//To Fill all the Information for each attribute ID
			if(("DataBase".equals(rType) && "3150".equals(healthid)) || ("MSSQL-AvailabilityReplica".equals(rType) && "71061".equals(healthid))){
				secondLevelAttrVector.add(healthid);
			}
			try
			{
				
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					secondLevelAttrVector.add(String.valueOf(rs.getLong("ATTRIBUTEID")));
					if(includeHealthAndAvail){
					String attid = String.valueOf(rs.getLong("ATTRIBUTEID"));
					String restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
					String disname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
					String unit = FormatUtil.getString(rs.getString("UNITS"));
					if(getSecondLevelTypes){
						String aname = disname+"#"+restype;
						if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
								aname = disname+" "+FormatUtil.getString("in")+" "+unit+"#"+restype;
						}
						toreturn.add(attid+"#"+aname);

					}else{
						String aname = disname+" ("+restype+")";
						if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
								aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
						}
						toreturn.add(attid+"#"+aname);
					}
				}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeStatement(rs);	
			}
			//To Fill all the information for daughter attributes
				if("DB2-server".equals(rType)){
					secondLevelAttrVector.add("2624");
				}
				String healthAvailFilter = includeHealthAndAvail ? "" : " and ATTRIBUTE not in ('Availability','Health')";

				String query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", secondLevelAttrVector) +" and AM_ATTRIBUTESDEPENDENCY.childid not in (415,4838,4839,4842,4848,4858,4867,6242,6243,4150,4151,4154,4190,4191,4137,4140,4144,4213,4197,4198,4199,4200,4166,4167,4176,4177,4183,4184,4227,4228,9649,680,681,682,656,657,658,659,660,690) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2"+healthAvailFilter+" and ("+attributeCondn+" or AM_ATTRIBUTES.TYPE = 8 or AM_ATTRIBUTES.TYPE = 7) and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 order by RESOURCETYPE";
				if ("Linux".equalsIgnoreCase(rType)){
 					query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", secondLevelAttrVector) +" and AM_ATTRIBUTESDEPENDENCY.childid not in (415,4838,4839,4842,4848,4858,4867,6242,6243,4150,4151,4154,4190,4191,4137,4140,4144,4213,4197,4198,4199,4200,4166,4167,4176,4177,4183,4184,4227,4228,656,657,658,659,660,690) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2"+healthAvailFilter+" and ("+attributeCondn+" or AM_ATTRIBUTES.TYPE = 8 or AM_ATTRIBUTES.TYPE = 7) and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 order by RESOURCETYPE";
				}else if ("AIX".equalsIgnoreCase(rType)){
					query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", secondLevelAttrVector) +" and AM_ATTRIBUTESDEPENDENCY.childid not in (415,4838,4839,4842,4848,4858,4867,6242,6243,4150,4151,4154,4190,4191,4137,4140,4144,4213,4197,4198,4199,4200,4166,4167,4176,4177,4183,4184,4227,4228,9649,680,681,682,690) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2"+healthAvailFilter+" and ("+attributeCondn+" or AM_ATTRIBUTES.TYPE = 8 or AM_ATTRIBUTES.TYPE = 7) and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 order by RESOURCETYPE";
				}
				if(rType.equals("Generic WMI")){
					query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and  "+DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", secondLevelAttrVector) +" and AM_ATTRIBUTESDEPENDENCY.childid not in (415,4838,4839,4842,4848,4858,4867,6242,6243)" +healthAvailFilter+" order by RESOURCETYPE";
				}
				
				ResultSet rs1 = null ;
				try{
					rs1 = AMConnectionPool.executeQueryStmt(query1);
					while(rs1.next())
					{
						String attid = String.valueOf(rs1.getLong("ATTRIBUTEID"));
						try{
							long attID= Long.parseLong(attid);
							if (attID>=783 && attID<=787 && !rType.equals("Linux") && !rType.equals("AIX")){
								continue;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						if ("723".equals(attid) && !(rType.contains("Windows") || Constants.vmTypes.contains(rType))){
							continue;
						}
						String restype = FormatUtil.getString(rs1.getString("RESOURCETYPE"));
						String disname = FormatUtil.getString(rs1.getString("DISPLAYNAME").trim());
						String unit = FormatUtil.getString(rs1.getString("UNITS"));
						if(getSecondLevelTypes){
							String aname = disname+"#"+restype;
							if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
									aname = disname+" "+FormatUtil.getString("in")+" "+unit+"#"+restype;
							}
							toreturn.add(attid+"#"+aname);

						}else{
							String aname = disname+" ("+restype+")";
							if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
									aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
							}
							toreturn.add(attid+"#"+aname);
						}

					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				finally {
					AMConnectionPool.closeStatement(rs1);	
				}
           }catch (Exception ex)
        {
			ex.printStackTrace();
        }
        return toreturn;

	}

	public static ArrayList getThirdLevelAttribute(String healthid,String resType){
		return getThirdLevelAttribute(healthid,resType,false);
	}

	public static ArrayList getThirdLevelAttribute(String healthid,String resType,boolean includeStringAttributes){
		return getThirdLevelAttribute(healthid, resType, includeStringAttributes, false);
	}

	public static ArrayList getThirdLevelAttribute(String healthid,String resType,boolean includeStringAttributes,boolean getSecondLevelTypes){
		ResultSet rs = null;
		ArrayList toreturn = new ArrayList();
        PreparedStatement ps = null;				
		String attributeCondn = "at.TYPE < 3";
		try{
			if(includeStringAttributes){
				attributeCondn = "at.TYPE < 4";
			}
			String query = "SELECT at.ATTRIBUTEID,at.RESOURCETYPE,at.DISPLAYNAME,at.UNITS from AM_ATTRIBUTES at join AM_ATTRIBUTES_EXT ex on at.ATTRIBUTEID=ex.ATTRIBUTEID and at.RESOURCETYPE like (?) and ex.ATTRIBUTE_LEVEL=3 and ex.ISARCHIVEING<>-2  and at.ATTRIBUTE not in ('Availability','Health') and ("+attributeCondn+" or at.TYPE = 8 or at.TYPE = 7) and ex.REPORTS_ENABLED < 2  order by RESOURCETYPE";
			AMLog.info("ReportUtil :: getThirdLevelAttribute :: Query to get the Third Level Attributes in the Monitor  : "+resType+" with health id : "+healthid+" is : "+query);
			if("MSSQL-AvailabilityReplica".equalsIgnoreCase(resType)){
			    query = "SELECT at.ATTRIBUTEID,at.RESOURCETYPE,at.DISPLAYNAME,at.UNITS from AM_ATTRIBUTES at join AM_ATTRIBUTES_EXT ex on at.ATTRIBUTEID=ex.ATTRIBUTEID and at.RESOURCETYPE in ('MSSQL-AvailabilityReplica','MSSQL-AvailabilityDataBase') and ex.ATTRIBUTE_LEVEL=3 and ex.ISARCHIVEING<>-2  and at.ATTRIBUTE not in ('Availability','Health') and ("+attributeCondn+" or at.TYPE = 8 or at.TYPE = 7) and ex.REPORTS_ENABLED < 2  order by RESOURCETYPE";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			if (query.contains("?")) {
				if(DBQueryUtil.isPgsql()) {
					ps.setString(1,resType+"\\_%_ROW");
				}
				if(DBQueryUtil.isMssql()) {
					ps.setString(1,resType+"[_]%_ROW");
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				String attid = String.valueOf(rs.getLong("ATTRIBUTEID"));
				String restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
				String disname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
				String unit = FormatUtil.getString(rs.getString("UNITS"));
				if(getSecondLevelTypes){
					String aname = disname+"#"+restype;
					if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
							aname = disname+" "+FormatUtil.getString("in")+" "+unit+"#"+restype;
					}
					toreturn.add(attid+"#"+aname);

				}else{
					String aname = disname+" ("+restype+")";
					if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
							aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
					}
					toreturn.add(attid+"#"+aname);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toreturn;
	}


}
