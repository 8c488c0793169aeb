package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ReportUtil
{
	public static Hashtable allservers = new Hashtable();
	public static HashMap servermap = new HashMap();
	private static Hashtable tempwhHeadings = new Hashtable();

	private static void getEUMMonitors(StringBuilder allForSchedule) {

		ResultSet rs = null;
		StringBuilder categoryEumString= new StringBuilder();
		String query = "select distinct(man.RESOURCETYPE),man.DISPLAYNAME  from AM_ManagedResourceType man where SUBGROUP IN "+Constants.resourceTypesEUM+"  order by man.RESOURCETYPE asc";
		
		Properties alldata = new Properties();
		Properties data = null;
		ArrayList list = new ArrayList();

		String resType = "";
		String disName = "";
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				resType = rs.getString(1);
				disName = rs.getString(2);

				data = new Properties();
				data.setProperty("label", FormatUtil.getString(disName));
				data.setProperty("value", resType);
				list.add(data);
				categoryEumString.append(resType).append("','" );
				
				allForSchedule.append(resType);
				allForSchedule.append("','" );
		}

			if(categoryEumString.toString().endsWith(",'")){
				categoryEumString.delete(categoryEumString.length()-3, categoryEumString.length());
			}
			alldata.setProperty("label",FormatUtil.getString("am.monitortab.all.text"));
			alldata.setProperty("value",categoryEumString.toString());
			list.add(0,alldata);
			servermap.put("moEumMonitors",list);

			final String categoryString = categoryEumString.toString();
			final String disply =FormatUtil.getString("EUM Monitors");
			tempwhHeadings.put(categoryString,disply);
			allservers.put("EUM Monitors",categoryString);
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		finally {
				try {
					if(rs !=null){
						AMConnectionPool.closeStatement(rs);
						}
					}catch (Exception ex) {
						ex.printStackTrace();
					}
		}
}
	  public static ArrayList getEumMonitorTypes() {     
			   return (ArrayList) servermap.get("moEumMonitors");
		      
	}
	  
	  public static Hashtable getCAMAttDetails(){
	  		
	  		ResultSet rs=null;
	  		Hashtable retHash=new Hashtable();
	  		String query="select cam.ATTRIBUTEID as ATTID,att.DISPLAYNAME as ATTRIBUTE,mo.DISPLAYNAME as MONITORNAME "+
	  						" from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER cam left outer join AM_ATTRIBUTES att on "+
	  						"cam.ATTRIBUTEID=att.ATTRIBUTEID left outer join AM_ManagedObject mo on "+
	  						"cam.RESOURCEID=mo.RESOURCEID where mo.DISPLAYNAME IS NOT NULL "+
	  						"and att.RESOURCETYPE='SNMP'";
	  		try{
	  			rs=AMConnectionPool.executeQueryStmt(query);
	  			while(rs.next()){
	  				Hashtable detailHash=new Hashtable();
	  				detailHash.put("ATTRIBUTENAME",rs.getString("ATTRIBUTE"));
	  				detailHash.put("MONITORNAME",rs.getString("MONITORNAME"));
	  				retHash.put(rs.getString("ATTID"),detailHash);
	  			}
	  		}
	  		catch(Exception ee){
	  			ee.printStackTrace();
	  		}
	  		finally{
	  			AMConnectionPool.closeStatement(rs);
	  		}		
	  		return retHash;
	  	}


	  
		public static long getMaxID(String colName, String tableName) {
			long ret = 0;
			ResultSet rs = null;
			String sql = "select max(" + colName + ") from " + tableName;
			try {
				rs = AMConnectionPool.executeQueryStmt(sql);
				while(rs.next()){
					ret = rs.getLong(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			return ret;
	}
	  
	  
	private static String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	
	public static LinkedHashMap getMonthlyLicUsage(String month, int year) {
		LinkedHashMap licUsageMap = null;
		try {
			List list = Arrays.asList(months);
			int monthInNumber = list.indexOf(month);
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: Month In " + monthInNumber);
			licUsageMap = getMonthlyLicUsage(monthInNumber, year);

		} catch (Exception e) {
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: Exception while generating report from IT360 console.",e);
			e.printStackTrace();
		}
		return licUsageMap;
	}
	
	public static LinkedHashMap getMonthlyLicUsage(int month, int year) {
		ResultSet rs = null;
		LinkedHashMap licUsageFromDB = new LinkedHashMap();
		try {
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: Month In " + month + " year " + year);
			String query = "select C1_1, C1_2, C1_3, C3_1, C3_3, C5_1, C6_1, C6_2, C6_3, C6_4, C6_5, C6_6, FAILOVER from IT360MONTHLYCOLLECTION where month='"+ months[month] + "' and year=" + year;
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: query " + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				licUsageFromDB.put("C1_1", ReportUtil.decrypt(rs.getString("C1_1")));
				licUsageFromDB.put("C1_2", ReportUtil.decrypt(rs.getString("C1_2")));
				licUsageFromDB.put("C1_3", ReportUtil.decrypt(rs.getString("C1_3")));
				licUsageFromDB.put("C3_1", ReportUtil.decrypt(rs.getString("C3_1")));
				licUsageFromDB.put("C3_3", ReportUtil.decrypt(rs.getString("C3_3")));
				licUsageFromDB.put("C5_1", ReportUtil.decrypt(rs.getString("C5_1")));
				licUsageFromDB.put("C6_1", ReportUtil.decrypt(rs.getString("C6_1")));
				licUsageFromDB.put("C6_2", ReportUtil.decrypt(rs.getString("C6_2")));
				licUsageFromDB.put("C6_3", ReportUtil.decrypt(rs.getString("C6_3")));
				licUsageFromDB.put("C6_4", ReportUtil.decrypt(rs.getString("C6_4")));
				licUsageFromDB.put("C6_5", ReportUtil.decrypt(rs.getString("C6_5")));
				licUsageFromDB.put("C6_6", ReportUtil.decrypt(rs.getString("C6_6")));
				licUsageFromDB.put("FAILOVER", rs.getString("FAILOVER"));
			}
		} catch (Exception e) {
			AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: Exception while getting the monthly usage from table.", e);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.logLicUsage("[License Usage Calculation] ReportUtil::: getMonthlyLicUsage " + licUsageFromDB);
		return licUsageFromDB;
	}


/**
	 * To Encrypt the value to store in the database
	 *
	 * @return String
	 */  public static String encrypt(String categValue) {
		String encryptedString = null;
		byte[] raw = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '1' };
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encryptedString = new String(Base64.encodeBase64(cipher.doFinal(categValue.getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
			return categValue;
		}
		return encryptedString;
	}
	
	
	/**
	 * To decrypt the value to show in the UI
	 *
	 * @return String
	 */
	
	public static String decrypt(String categValue) {
		String decryptedString = null;
		byte[] raw = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '1' };
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			decryptedString = new String(cipher.doFinal(Base64.decodeBase64(categValue.getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
			return categValue;
		}
		return decryptedString;
	}
	
	public static HashMap getMonthlyLicUsageForAPeriod(String fromMonth, int fromYear, String toMonth, int toYear) {
		LinkedHashMap lhmap = null;
		LinkedHashMap licUsageMap = new LinkedHashMap();
		List list = Arrays.asList(months);
		int fromMonthInNumber = list.indexOf(fromMonth);
		int toMonthInNumber = list.indexOf(toMonth);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, fromMonthInNumber);
		calendar.set(Calendar.YEAR, fromYear);
		AMLog.logLicUsage("[IT360 License Usage Calculation] Before " + calendar.get(Calendar.MONTH) +" Month "+ months[fromMonthInNumber]);
		if ((fromMonthInNumber > toMonthInNumber) && (fromYear >= toYear)) {
			AMLog.logLicUsage("[IT360 License Usage Calculation] Not able to calculate since from time is greater than to time");
			AMLog.logLicUsage("[IT360 License Usage Calculation] fromMonthInNumber " + fromMonthInNumber + " toMonthInNumber " + toMonthInNumber+ " fromMonth " + fromMonth + " toMonth " + toMonth);
			return licUsageMap;
		}
		if(fromYear == toYear){
			for (int i = fromMonthInNumber; i <= toMonthInNumber; i++) {
				lhmap = getMonthlyLicUsage(months[i], fromYear);
				licUsageMap.put(months[i]+"_"+fromYear, lhmap);
			}
		}else{
			for (int j = fromYear; j <= toYear; j++) {
				for (int k = 0; k <= 11; k++) {
					AMLog.logLicUsage("[IT360 License Usage Calculation] Started for the month " + k);
					if (j == fromYear) {
						AMLog.logLicUsage("[IT360 License Usage Calculation] Inside year " + j);
						if (k >= fromMonthInNumber) {
							lhmap = getMonthlyLicUsage(months[k], j);
							licUsageMap.put(months[k]+"_"+j, lhmap);
						}
					}
					if(j > fromYear && j < toYear){
						lhmap = getMonthlyLicUsage(months[k], j);
						licUsageMap.put(months[k]+"_"+j, lhmap);
					}
					if (j == toYear) {
						AMLog.logLicUsage("[IT360 License Usage Calculation] Inside to year check " + j);
						if (k <= toMonthInNumber) {
							lhmap = getMonthlyLicUsage(months[k], j);
							licUsageMap.put(months[k]+"_"+j, lhmap);
						}
					}
				} 
			}
		}
		AMLog.logLicUsage("[IT360 License Usage Calculation] Complete Lic data for the given period of time " + licUsageMap);
		return licUsageMap;
	}
	
	
	private static Properties categDisplayProps = new Properties();
	
	public static Object getLicenseCategoryDisplayNameProps() throws Exception{
		if(categDisplayProps.size() == 0){
			String className	= "com.adventnet.it360.licensing.IT360LicenseConstants";
			String fieldName	= "licenseCategoryDisplayNameProps";
			Class myClass		= Class.forName(className);
			Field myField		= myClass.getDeclaredField(fieldName);
			categDisplayProps = (Properties) myField.get(null);
			return trimmedDisplayName(categDisplayProps);
		}else{
			return categDisplayProps;
		}
	}
	
	private static Properties trimmedDisplayName(Properties displayObj){
		Properties displayProps = displayObj;
		Enumeration eProps = displayProps.propertyNames();
		while (eProps.hasMoreElements()) {
			String key = (String) eProps.nextElement();
			String value = displayProps.getProperty(key);
			int lastIndexOfBrace = value.lastIndexOf("(");
			if(lastIndexOfBrace == -1){
				displayProps.setProperty(key, value);
				continue;
			}
			displayProps.setProperty(key, value.substring(0, lastIndexOfBrace));
		}
		
		return displayProps;
	}
	
	public static String getLicMailContent(String licPeriodForMail, String comment){
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<body>");
		sb.append("Dear Customer,");
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("Thank you for your continued interest on CalvoDex IT360.");
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("Your license usage pattern for the period of ");
		sb.append(licPeriodForMail);
		sb.append(" is attached with the email.  Contact us if you need any clarification with the license usage report.");
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("We continue to work towards the goal of making the product easier and flexible for our users. Your feedback is very important for us to achieve that goal. If you have any suggestion or feedback, feel free to share it with us.");
		if(comment != null && !comment.trim().equals("")){
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("Description : "+comment);
		}
		sb.append("<br><br>");
		sb.append("\n");
		sb.append("Best Regards,");
		sb.append("\n");
		sb.append("<br>");
		sb.append("CalvoDex.");
		sb.append("<br>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
public static boolean updateAdminEncodeKey(){
		
		boolean toreturn=false;
		try{
			Constants.encodeKEYADMIN=Constants.getValueFromDBPoll("PLACEHOLDER_KEY","RESOURCESADMIN",null);				
			Constants.rpwdADMIN=Constants.getValueFromDBPoll(Constants.encodeKEYADMIN,"AGENTREPORTADMIN",null);
			toreturn=true;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	
	}


 public static String getDisplayNameForThridLevelAttribute(String resid){
	String displayname = "";
		try{
			ArrayList secondLevelDetailsList = DBUtil.getPropertiesList("SELECT AM_ManagedObject.DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resid));
			Properties secondLevelDetails = (Properties) secondLevelDetailsList.get(0);
			if(secondLevelDetails != null ){
				String secondLevelId = secondLevelDetails.getProperty("RESOURCEID");
				displayname = secondLevelDetails.getProperty("DISPLAYNAME")+"_"+DBUtil.getSingleDataFromDB("SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+ AMSecurityUtil.parseLong(secondLevelId));
			}
		
		}catch(Exception e){e.printStackTrace();
		}
		
		return displayname;
	}
 
 public static String getValueQuery(ArrayList dbtables, String colTime, String valueCol, String resourceId, long resID, String condition, long startTime, long endTime){
	 
	Iterator it = dbtables.iterator();
 	StringBuffer queryList = new StringBuffer();
 	condition = condition + " and "+colTime+"<="+endTime+" and "+colTime+">="+startTime;
 	while(it.hasNext()){
 		String tableName = (String)it.next();
 		if(!DBUtil.isTableExists(tableName)){
 			continue;
 		}
 		if(queryList.length() > 0){
 			queryList.append(" union ");
 		}
 		queryList.append("select "+colTime+","+ valueCol+" from "+AMSecurityUtil.matchTableNamePattern(tableName)+" where "+ resourceId + "="+resID+condition);
 	}
 	String valueQuery = queryList.toString()+" order by "+colTime+" desc";
	
	return valueQuery;
	 
 }	
  public static ArrayList<Properties> getMonitorListDropDown(String monitorType){
    	ArrayList<Properties> list = new ArrayList<Properties>();

    	Properties pr = new Properties();
    	pr.setProperty("label",FormatUtil.getString("am.webclient.as400.selectmonitor"));
    	pr.setProperty("value","-1");
    	list.add(pr);
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try
    	{
    			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,DISPLAYNAME FROM AM_ManagedObject WHERE TYPE = ?");
    			ps.setString(1, monitorType);
    		rs = AMConnectionPool.executeQuery(ps);
    		while(rs.next()){
    			long resid = rs.getLong("RESOURCEID");
    			String displayName = rs.getString("DISPLAYNAME");
    			Properties p = new Properties();
    			p.put("value", resid);
    			p.put("label", displayName);
    			list.add(p);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		AMLog.debug("ReportUtil : Exception while getting monitorsList for Type ::"+monitorType+"::"+e.getMessage());
    	}
    	finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
    	return list;
    }

public static ArrayList getThirdLevelAttributeForPreconf(String healthid,String rType,boolean getSecondLevelTypes){
	return getThirdLevelAttributeForPreconf(healthid,rType,getSecondLevelTypes,false);
}
public static ArrayList getThirdLevelAttributeForPreconf(String healthid,String rType){
	return getThirdLevelAttributeForPreconf(healthid,rType,false);
}
public static ArrayList getThirdLevelAttributeForPreconf(String healthid,String rType,boolean getSecondLevelTypes,boolean includeStringAttributes){
	ArrayList toreturn=new ArrayList();
	ArrayList thirdLevelAttributeList=new ArrayList();
	ResultSet rs=null;
	String query=null;
	Vector secondLevelAttrVector=new Vector();
	Vector attrVector=new Vector();
	query="select Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.CHILDID and AM_ATTRIBUTESDEPENDENCY.PARENTID="+AMSecurityUtil.parseLong(healthid)+" and ATTRIBUTE  in ('Health')";
	try{
		rs=AMConnectionPool.executeQueryStmt(query);

		while(rs.next()){
			secondLevelAttrVector.add(rs.getString("ATTRIBUTEID"));
		}
		for(int i=0;i<secondLevelAttrVector.size();i++)
		{
			String healthId=(String)secondLevelAttrVector.get(i);
			thirdLevelAttributeList = getThirdLevelAttributeForMsSQL(healthId,rType,includeStringAttributes,getSecondLevelTypes);
			toreturn.addAll(thirdLevelAttributeList);
		}
	}
	catch(Exception e){
		e.printStackTrace();
	}
	finally{
		AMConnectionPool.closeResultSet(rs);
	}
	return toreturn;
}

public static String getDisplayNameForThirdLevelAttributeShownInReports(String resid, String resourceType){
		String displayname = "";
		String resourceDispName = "";
			try{
				if("MSSQL-AvailabilityDataBase".equals(resourceType))
				{
					resourceDispName = "_" + ReportUtil.getDisplayNameForAttribute(Integer.parseInt(resid));
					resid  = DBUtil.getFirstParentId(resid);
				}
				ArrayList secondLevelDetailsList = DBUtil.getPropertiesList("SELECT AM_ManagedObject.DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(resid));
				Properties secondLevelDetails = (Properties) secondLevelDetailsList.get(0);
				if(secondLevelDetails != null ){
					String secondLevelId = secondLevelDetails.getProperty("RESOURCEID");
					displayname = getParentDisplayNameForChildResource(Long.parseLong(secondLevelId)) +"_" +secondLevelDetails.getProperty("DISPLAYNAME");
				}
			displayname = displayname + resourceDispName;
			}catch(Exception e){
				e.printStackTrace();
			}
		return displayname;		
}

public static void compressZipfile(String sourceDir, String outputFileName, String folderName, String customFolder) throws Exception {
		
		File safeFilePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, outputFileName);
		if(StringUtils.isNotBlank(customFolder)) {
			safeFilePath = new File(customFolder + (customFolder.endsWith(File.separator) ? "" : File.separator) + outputFileName);
		}        
        ZipOutputStream zipFile = new ZipOutputStream(new FileOutputStream(safeFilePath));
        compressDirectoryToZipfile(sourceDir, sourceDir, zipFile, folderName);
        IOUtils.closeQuietly(zipFile);
	}

}
