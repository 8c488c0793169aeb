package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.Multimap;
import com.calvodex.appmanager.util.Krb5Config;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class DBUtil{


public static String MonitorGroupCalculation = null;
public static ArrayList TableNames = null;
public static HashMap<String,Map> resourceTypeList;

public static Multimap<String,String> realmKdcMap;

 /**
  * Builds category -> (key -> resource type) from AM_ManagedResourceType. resourceTypeList must
  * already hold a map. Existing category maps are added to, not replaced. Columns: 1 category, 2
  * resource type, 3 display name, 4 subgroup.
  */
 public static void loadresourceTypeList() {

  ResultSet rs1 = null;


  try {
	String query1 = "select MAX(AM_ManagedResourceType.RESOURCEGROUP) AS CATEGORY ,(MAX(AM_ManagedResourceType.RESOURCETYPE)) as RESOURCETYPE,MAX(COALESCE(AM_ManagedResourceType.DISPLAYNAME,SHORTNAME)) as DISPLAYNAME,AM_ManagedResourceType.SUBGROUP from AM_ManagedResourceType left outer join AM_ManagedObject on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE and RESOURCETYPE NOT LIKE 'NMT%' group by AM_ManagedResourceType.SUBGROUP,RESOURCEGROUP order by RESOURCEGROUP,SUBGROUP";

	rs1 = AMConnectionPool.executeQueryStmt(query1);

	while (rs1.next()) {
	 if(resourceTypeList.containsKey(rs1.getString(1))){
	  Map subCategory = (HashMap)resourceTypeList.get(rs1.getString(1));
	  // APP entries are keyed by display name. WebLogic Server alone maps to its subgroup instead
	  // of its resource type.
	  if (rs1.getString(1).equals("APP")) {
	   if (rs1.getString(3).equals("WebLogic Server")) {
		subCategory.put(rs1.getString(3), rs1.getString(4));
	   } else {
		subCategory.put(rs1.getString(3), rs1.getString(2));
	   }
	  } else if (rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown") ){
	   if (rs1.getString(4).equals("Windows")) {
		subCategory.put(rs1.getString(4), "windows");
	   } else {
		subCategory.put(rs1.getString(4), rs1.getString(2));
	   }
	  } else if(!rs1.getString(1).equals("APP") && !rs1.getString(1).equals("SYS")){
	   subCategory.put(rs1.getString(3), rs1.getString(2));
	  }
	  resourceTypeList.put(rs1.getString(1), subCategory);
	 }else{
	  Map sub = new HashMap();
	  if (rs1.getString(1).equals("APP")) {
	   if (rs1.getString(3).equals("WebLogic Server")) {
		sub.put(rs1.getString(3), rs1.getString(4));
	   } else {
		sub.put(rs1.getString(3), rs1.getString(2));
	   }

	  } else if (rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown")) {
	   if (rs1.getString(4).equals("Windows")) {
		sub.put(rs1.getString(4), "windows");
	   } else {
		sub.put(rs1.getString(4), rs1.getString(2));
	   }

	  } else if(!rs1.getString(1).equals("APP")  && !rs1.getString(1).equals("SYS")) {
	   sub.put(rs1.getString(3), rs1.getString(2));
	  }
	  resourceTypeList.put(rs1.getString(1), sub);
	 }
	}

	// Manual hack for Auto discovery monitor
	Map virCategory = (HashMap)resourceTypeList.get("VIR");
	if(virCategory == null)
	 virCategory = new HashMap();
	virCategory.put("KVM VirtualMachine", "KVMVirtualMachine");
	virCategory.put("Kubernetes", "Kubernetes");
	//Adding Support for RHEV virtual machines
	virCategory.put("RHEV Virtual Machine","RHEVVirtualMachine");
	virCategory.put("Hyper-V Virtual Machine","HyperVVirtualMachine");
	virCategory.put("Virtual Machine","VirtualMachine");

	// Added for Nutanix monitor
	virCategory.put("Nutanix VirtualMachine","NutanixVirtualMachine");

	// Added for Oracle Machine
    virCategory.put("Oracle VirtualMachine","OVMVirtualMachine");
	resourceTypeList.put("VIR", virCategory);

	// Manual hack for Auto discovery Solaris Server monitor
	Map sysCategory = (HashMap)resourceTypeList.get("SYS");
	if(sysCategory == null)
	 sysCategory = new HashMap();
	sysCategory.put("Sun Solaris", "SUN");
	resourceTypeList.put("SYS", sysCategory);
	
	
	

  } catch (Exception e) {
	// A failure mid-loop keeps the rows read so far and skips the fixed VIR and SYS keys, since
	// they are added after the loop.
	e.printStackTrace();
  } finally {
      	AMConnectionPool.closeStatement(rs1);
    }
 } 

 /**
  * Reads the "locale" system property, not the JVM default locale, and compares it ignoring case.
  * Returns an empty string if the lookup throws.
  */
 public static String getHelpLink(){
	 String help = new String();
	 try{
		 	if("zh_CN".equalsIgnoreCase(System.getProperty("locale"))){
		 		help = getGlobalConfigValue("am.help.website.china");
		 	}
		 	else{
		 		help = getGlobalConfigValue("am.help.website");
		 	}
	 }
	 catch(Exception e){
		 e.printStackTrace();
	 }
	 return help;
 }
  	/**
  	 * Each row is a Properties with value, label, XCOORD and YCOORD. Properties rejects null
  	 * values, so a null column stops the loop and only the rows before it are returned.
  	 */
  	public static  List getGMapCountries(){

		int numberofusers=0;
		String query="select ID,NAME, TYPE,XCOORD ,YCOORD  from AM_GMapCountryCoord ORDER BY NAME";

		List rows = new ArrayList();
		Properties row = null;
		ResultSet rs = null;
		 try
			 {
					rs = AMConnectionPool.executeQueryStmt(query);

					while (rs.next()) {
					 row = new Properties();
					 row.setProperty("value", rs.getString("ID"));
					 row.setProperty("label", rs.getString("NAME"));
					 row.setProperty("XCOORD", rs.getString("XCOORD"));
					 row.setProperty("YCOORD", rs.getString("YCOORD"));

					 rows.add(row);
					}


			 }catch(Exception e){
					e.printStackTrace();
			 }
			finally{
				AMConnectionPool.closeStatement(rs);
			}

		 return rows;
  }


    /**
     * Returns null for a non-numeric id, while the int overload always returns an array.
     */
    public static String[] getAttributeDetails(String attributeID) {
        try {
            return getAttributeDetails(Integer.parseInt(attributeID));
        }
        catch (final NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Always returns seven slots in the order below. All are null when the id is not numeric or
     * has no cached details.
     */
    public static String[] getAttributeExtDetails(String attributeid) {
        final String[] attrDet = new String[7];
        try {
            final long attrId = Long.parseLong(attributeid);
            final HashMap<String, String> attrDetails = AttributesGlobalCache.getAttributeExtDetails(attrId);

            if (!attrDetails.isEmpty()) {
                attrDet[0] = attrDetails.get("DATATABLE");
                attrDet[1] = attrDetails.get("RESID_COL");
                attrDet[2] = attrDetails.get("VALUE_COL");
                attrDet[3] = attrDetails.get("COLTIME_VAL");
                attrDet[4] = attrDetails.get("ATTRIBUTE_LEVEL");
                attrDet[5] = attrDetails.get("ATTID_COL");
                attrDet[6] = attrDetails.get("EXPRESSION");
            }

        }
        catch (final Exception ee) {
            AMLog.debug("Exception when getting attribute ext details" + ee);
             ee.printStackTrace();
        }
        return attrDet;
    }

    /**
     * Slots: 0 type, 1 display name, 2 unit, 3 and 4 both ATTRIBUTE, 5 resource type. All stay
     * null when the cache has no entry.
     */
    public static String[] getAttributeDetails(final int attributeID) {
        String unit = null;
        final String[] attrDet = new String[6];
        try {
            final long attrId = Long.parseLong(String.valueOf(attributeID));
            final HashMap<String, String> attrDetails = AttributesGlobalCache.getAttributeDetails(attrId);
            if (!attrDetails.isEmpty()) {
                attrDet[0] = attrDetails.get("TYPE");
                attrDet[1] = FormatUtil.getString(attrDetails.get("DISPLAYNAME"));

                unit = attrDetails.get("UNITS");
                // The unit slot always starts with a space so callers can append it straight after
                // a value. For example, unit "ms" gives " ms", and no unit gives " ".
                attrDet[2] = " ";
                if (unit != null) {
                    attrDet[2] = " " + FormatUtil.getString(unit);
                }
                attrDet[3] = attrDetails.get("ATTRIBUTE");
                attrDet[4] = attrDetails.get("ATTRIBUTE");
                attrDet[5] = attrDetails.get("RESOURCETYPE");
            } else {
                // An id with no cached details is reported for diagnosis instead of throwing.
                AMDiagnoseUtil.populateFailedAttributes(attributeID);
            }

        }
        catch (final Exception ee) {
            AMLog.debug("Exception when getting attribute details" + ee);
        	ee.printStackTrace();
        }
        return attrDet;
    }
	
 /**
  * True as soon as AM_MAILSETTINGS has any row. The HOST value itself is not checked.
  */
 public static boolean checkMailSettings(){

	boolean ismailset = false;
	 String q1="select HOST from AM_MAILSETTINGS ";

	 ResultSet rst = null;
	try{
		rst = AMConnectionPool.executeQueryStmt(q1);

		if(rst.next()){
			ismailset = true;
		}

	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	finally{
		AMConnectionPool.closeStatement(rst);

    }

		return ismailset;
}

    public static void loadRealms() {
		try {
			// When the file is absent, realmKdcMap keeps whatever it held before.
			if (Files.exists(Paths.get(Krb5Config.KRB5_CONFIG_FILE_PATH))) {
				List<String> fileLines = Files.readAllLines(Paths.get(Krb5Config.KRB5_CONFIG_FILE_PATH));

				realmKdcMap = getExistingRealms(fileLines);

				AMLog.debug("Loaded realms and KDCs from apmKrb5.conf: " + realmKdcMap);
			} else {
				AMLog.debug("Krb5Config file not found at path: " + Krb5Config.KRB5_CONFIG_FILE_PATH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds realm -> KDC pairs into the static realmKdcMap and returns that same map, so it must
	 * exist before the call. Only lines inside [realms] are read.
	 */
	public static Multimap<String, String> getExistingRealms(List<String> lines) {
    boolean inRealmsSection = false;
    boolean inRealmBlock = false;
	String currentRealm = null;

	Map<String, Set<String>> uniqueKdcTracker = new HashMap<>();

	for (String line : lines) {
		line = line.trim();
		if (line.equalsIgnoreCase("[realms]")) {
			inRealmsSection = true;
			continue;
		}

		// The first section header after [realms] ends parsing. Headers before [realms] are passed
		// over.
		if (inRealmsSection && line.startsWith("[") && line.endsWith("]")) {
			break;
		}

		if (inRealmsSection) {
			// A realm opening must sit on one line and end with "{", e.g. "EXAMPLE.COM = {".
			// Lowercase realm names or a brace on the next line fall through to the debug log.
			if (line.matches("^[A-Z0-9.-]+\\s*=\\s*\\{")) {
				currentRealm = line.split("=")[0].trim();
				inRealmBlock = true;
				uniqueKdcTracker.putIfAbsent(currentRealm, new HashSet<>());
			} else if (line.equals("}")) {
				inRealmBlock = false;
				currentRealm = null;
			} else if (inRealmBlock && currentRealm != null && line.startsWith("kdc")) {
				// Splits on the first "=" only, so "kdc = host:88" yields "host:88".
				String[] parts = line.split("=", 2);
				if (parts.length == 2) {
					String kdcValue = parts[1].trim();
					// The same KDC listed twice under one realm is stored once, whatever kind of
					// multimap realmKdcMap is.
					if (!uniqueKdcTracker.get(currentRealm).contains(kdcValue)) {
						uniqueKdcTracker.get(currentRealm).add(kdcValue);
						realmKdcMap.put(currentRealm,kdcValue);
					}
				}
			}else{
				AMLog.debug("DBUtil :: getExistingRealms:: No matching condition found for line: "+ line);
			}
		}
	}
	return realmKdcMap;
	}


       /**
        * Cached in a static field after the first successful read. A missing row caches "false". A
        * failed query leaves it null, so the next call queries again.
        */
       public String getGlobalConfigValueForMGAvailability() throws Exception {
    
        if(MonitorGroupCalculation ==null) {         
         
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='MGServiceAvailability'";
        String retVal = "";                
        ResultSet rs = null;
        try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				MonitorGroupCalculation = rs.getString("VALUE");
			}
                        else{
                                MonitorGroupCalculation = "false";
                        }
          }
        catch (Exception e) {
			e.printStackTrace();
         }
		finally{
			AMConnectionPool.closeStatement(rs);
		}

      }
             
         return MonitorGroupCalculation;
  }

	 /**
	  * TableNames is assigned before the query runs. A failed query therefore leaves an empty or
	  * partial list that later calls return without querying again.
	  */
	 public static ArrayList getAllArchiveTableNames() throws Exception{
         if(TableNames==null){
        ResultSet set = null;
        try{
            TableNames = new ArrayList();
            String query = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1 order by ARCHIVEDDATA_TABLENAME";
             set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
		finally{
			AMConnectionPool.closeStatement(set);
		}
         
     }
         return TableNames;
     }

    /**
     * Maps resource name to display name for every SYS resource. A repeated resource name keeps
     * the last display name.
     */
    public static HashMap getDisplayNameForDisk(){
        ResultSet set = null;
        HashMap display = new HashMap();
         try{
             String query="SELECT AM_ManagedObject.RESOURCENAME as RESOURCENAME,AM_ManagedObject.DISPLAYNAME as DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS'";

             set = AMConnectionPool.executeQueryStmt(query);
             String displayname="";
             String resourcename="";
             while(set.next())
             {
                displayname=set.getString("DISPLAYNAME");
                resourcename=set.getString("RESOURCENAME");
                display.put(resourcename, displayname);
             }
             AMConnectionPool.closeStatement(set);
         }
         catch(Exception e)
         {
             e.printStackTrace();
         }
         return display;
    }

	/**
	 * A null or empty vector gives "in (-1)" so the SQL stays valid. Otherwise the Vector's text
	 * form "[1, 2]" is stripped to "1, 2", and elements go in as their toString.
	 */
	public static String getCondition(String column, java.util.Vector v) {
		StringBuffer condition=new StringBuffer(column+" in (");
		if(v == null)
		  return column+" in (-1) ";
		if(v!=null && v.size()==0)
		  return column+" in (-1) ";
		String idStr = v.toString();
		idStr = idStr.substring(1, idStr.length() - 1);
		condition.append(idStr);
		condition.append(")");
		return condition.toString();
	}
    
    /**
     * Defaults to rethrowing parse failures.
     */
    public static String getConditionForLongColumn(String column, java.util.Vector<String> v) {
        return getConditionForLongColumn(column, v, true);
    }

    public static String getConditionForLongColumn(String column, java.util.Vector<String> v, boolean errorHandling) {
        StringBuilder condition = null;
        try {
            if (v == null) {
                return column + " in (-1) ";
            }
            if (v != null && v.size() == 0) {
                return column + " in (-1) ";
            }

            condition = new StringBuilder(column + " in (");
            for (int i = 0; i < v.size(); i++) {
                // Each element is parsed as a long before it is appended. For example, ["5", "12"]
                // gives "col in (5,12)".
                condition.append(AMSecurityUtil.parseLong(String.valueOf(v.get(i))));
                if (i < v.size() - 1) {
                    condition.append(",");
                }
            }
            condition.append(")");
        } catch (Exception e) {
            if (errorHandling) {
                throw e;
            }
        }
        return condition.toString();
    }



	public static Properties getRawValueDetails(){
		ResultSet set = null;
		Properties summary = new Properties();
		FileInputStream F1 = null;

		try{



		String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
		set = AMConnectionPool.executeQueryStmt(q1);
		if(set.next()){
		summary.setProperty("israw",set.getString("VALUE"));
		}

		// am.rawdata.value is capped at 7 and defaults to 2 when unset or not a number. For
		// example, "10" gives "7" and "abc" gives "2".
		String rawval ="2";
		 String val = getServerConfigValue("am.rawdata.value");

		if(val !=null) {
			try {
			 if(Integer.parseInt(val) <=7)
				 rawval = val;
			 else
				 rawval ="7";

			}
			catch(Exception e){

			}
		}

		AMConnectionPool.closeStatement(set);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return  summary;

	}



	public static Properties getRawValue(){
		ResultSet set = null;
		Properties summary = new Properties();
		try{

		String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
		try{
		 set = AMConnectionPool.executeQueryStmt(q1);
		 if(set.next()){
			 summary.setProperty("israw",set.getString("VALUE"));
		 }
		} finally {
			 AMConnectionPool.closeResultSet(set);
		}

		String rawval ="2";
		 String val = getServerConfigValue("am.rawdata.value");
		if(val !=null){
			try{
				if(Integer.parseInt(val) <=7)
					 rawval = val;
				 else
					 rawval ="7";

			}
			catch(Exception e){

			}
		}
		summary.setProperty("rawvalue", rawval);

		// Every category in Constants.categoryLink plus HAI becomes a key holding its count.
		ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
		allTypes.add("HAI");
		for(int i=0;i<allTypes.size();i++){

			String type = allTypes.get(i).toString();
			String query = "";
			if("APP".equals(type)){
				query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='APP' and RESOURCETYPE in "+Constants.resourceTypes+" and DISPLAYNAME NOT IN ('WebLogic Clusters') ";
			} else if("SYS".equals(type)){
				query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='SYS' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('Node','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows XP','Windows Vista','Windows 7','Windows 2008','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','Windows 2025','snmp-node') ";
			}else if("TM".equals(type)){
				query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='TM' and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA') ";
			}else if("HAI".equals(type)){
				// HAI counts managed objects joined to AM_HOLISTICAPPLICATION rows of TYPE 0, not
				// resource types.
				query = "select count(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
			}else{
				// The category is concatenated into the SQL. It comes only from
				// Constants.categoryLink.
				query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='"+type+"' and RESOURCETYPE in "+Constants.resourceTypes+" and SUBGROUP not in ('RMI') ";
			}
			// Each result set is closed before the next query reuses the variable.
			try {
		     set = AMConnectionPool.executeQueryStmt(query);
		 
		     if(set.next()){
				 summary.setProperty(allTypes.get(i).toString(),set.getString("Value"));
		     }
		  } finally {
				 AMConnectionPool.closeResultSet(set);
		  }
		}


		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}


		return  summary;

	}



	/**
	 * Like getRawValue, but counts only resource types that have at least one managed object, via
	 * the join and DISTINCT.
	 */
	public static Properties getManagedResourceTypesCount()
	{
		ResultSet set = null;
		Properties summary = new Properties();
		FileInputStream F1 = null;

		try
		{


		String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
		try{
		 set = AMConnectionPool.executeQueryStmt(q1);
		 if(set.next()){
			 summary.setProperty("israw",set.getString("VALUE"));
		 }
		} finally {
			 AMConnectionPool.closeResultSet(set);
		}

		String rawval ="2";
		 String val = getServerConfigValue("am.rawdata.value");
		if(val !=null){
			try{
				if(Integer.parseInt(val) <=7)
					 rawval = val;
				 else
					 rawval ="7";

			}
			catch(Exception e){}
		}
		summary.setProperty("rawvalue", rawval);

		ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
		allTypes.add("HAI");

		for(int i=0;i<allTypes.size();i++)
		{
			
			
			String type = allTypes.get(i).toString();
			String query = "";
			if("APP".equals(type)){
				query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='APP' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and AM_ManagedResourceType.DISPLAYNAME NOT IN ('WebLogic Clusters') ";
			} else if("SYS".equals(type)){
				query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='SYS' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes;
			}else if("TM".equals(type)){
				query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='TM' and  AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('WTA')";
			}else if("HAI".equals(type)){
				query = "select COUNT(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
			}else{
				query = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='"+type+"' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+" and SUBGROUP not in ('RMI')";
			}
			try {
				set = AMConnectionPool.executeQueryStmt(query);
				if(set.next()){
					summary.setProperty(allTypes.get(i).toString(),set.getString("Value"));
				}
			} finally {
				 AMConnectionPool.closeStatement(set);
			 }
		}


		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
			try
			{
				if(F1!=null)
				{
					F1.close();
				}
			}
			catch(Exception F1e)
			{

			}
		}

		return  summary;
	}

	public static ArrayList<ArrayList> getRows(String query) {
		return getRows(query, null);
	}
}
