package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

public class ExtProdUtil {

        public static void updateAssociatedExtDev(String resName,int prodId){
        	
        	int resId = -1;
        	long avaStatus = -1L;
        	int healthStatus = -1;
        	String resourceName = resName;
        	String dispName = null;
			String type = null;
			String category = null;
			String message = null;
			String deviceLink = null;
			String productName = null;
			String ipAddress = null;
			ResultSet rs = null;      	
			ResultSet rs1 = null; 
			long masId = -1L;
			
			long currentTime =System.currentTimeMillis();
			PreparedStatement ps = null;
			PreparedStatement queryPs = null;
			try {
				StringBuilder query = new StringBuilder("select RID,PRODUCTID,NAME,DISPLAYNAME,TYPE,CATEGORY,AVASTATUS,HEALTHSTATUS,MESSAGE,LINK,IPADDRESS from ExternalDeviceDetails where NAME=?"+" and ExternalDeviceDetails.PRODUCTID="+prodId);
				if(EnterpriseUtil.isAdminServer) {
					query.append( " and RID < "+EnterpriseUtil.RANGE);
				}
				queryPs = AMConnectionPool.getPreparedStatement(query.toString());
				queryPs.setString(1, resName);
				rs = AMConnectionPool.executeQuery(queryPs);
				if(rs.next()){
					dispName = rs.getString("DISPLAYNAME");
					type = rs.getString("TYPE");
					category = rs.getString("CATEGORY");
					avaStatus = rs.getLong("AVASTATUS");
					healthStatus = rs.getInt("HEALTHSTATUS");
					message = rs.getString("MESSAGE");
					deviceLink = rs.getString("LINK");
					ipAddress = rs.getString("IPADDRESS");
					resId = rs.getInt("RID");
					if(EnterpriseUtil.isAdminServer)
					{
						masId = 0L;
					}
					else {
						masId = EnterpriseUtil.getManagedServerIndex(resId);
					}
					String checkEntry = "select * from AM_AssociatedExtDevices where RESID = "+ resId;
					rs1 = AMConnectionPool.executeQueryStmt(checkEntry);
						if ( resId > 0 ){
							if(!rs1.next()){ 
								String associatedQuery = "insert into AM_AssociatedExtDevices (RESID,PRODUCTID,DEVICELINK,MASID,IPADDRESS,MODTIME) values('"+resId+"','"+prodId+"','"+ escapeSqlLiteral(deviceLink) +"','"+ masId +"','"+ escapeSqlLiteral(ipAddress) +"','"+ currentTime +"')"; 
								ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_AssociatedExtDevices (RESID,PRODUCTID,DEVICELINK,MASID,IPADDRESS,MODTIME) values(?, ?, ?, ?, ?, ?)");
								if (DBQueryUtil.isMysql()) {
									ps.setInt(1, resId);
								} else {
									ps.setLong(1, resId);
								}
								ps.setLong(2, prodId);
								ps.setString(3, deviceLink);
								ps.setLong(4, masId);
								ps.setString(5, ipAddress);
								if (DBQueryUtil.isMssql()) {
									ps.setBigDecimal(6, new BigDecimal(currentTime));
								} else {
									ps.setLong(6, currentTime);
								}
								ps.executeUpdate();
							if(EnterpriseUtil.isManagedServer()){
								EnterpriseUtil.addUpdateQueryToFile(associatedQuery);
							}
						}else{
							String associatedQuery = "update AM_AssociatedExtDevices set MODTIME = '"+currentTime+"' where RESID='"+resId+"'";
							AMConnectionPool.executeUpdateStmt(associatedQuery);
							if (EnterpriseUtil.isManagedServer()) {
									EnterpriseUtil.addUpdateQueryToFile(associatedQuery);
								}
							}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, queryPs);
				AMConnectionPool.closeStatement(rs1);
				AMConnectionPool.closePreparedStatement(ps);
			}
        }

	
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		String escaped = value;
		if (DBQueryUtil.isMysql()) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	public static String sanitizeXmlChars(String xml) {

		String xmlStr = "";
		if ((xml != null) && !"".equals(xml.trim())) {
			// Matches every character that is not allowed in XML 1.0
			String xml10pattern = "[^"
					+ "\t\r\n" + "\u0020-\uD7FF" + "\uE000-\uFFFD"
					+ "\ud800\udc00-\udbff\udfff" + "]";

			Pattern xmlInvalidChars = Pattern.compile(xml10pattern);
			return xmlInvalidChars.matcher(xml).replaceAll("");
		}
		return xmlStr;
	}

	public static String sanitizeXmlChars(InputStream xml) {
		InputStreamReader isr = new InputStreamReader(xml, Charset.forName("UTF-8"));
		BufferedReader br = new BufferedReader(isr);
		String xmlStr = null;
		String line = null;

		try {
			while ((line = br.readLine()) != null) {
				xmlStr = line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String returnXml = sanitizeXmlChars(xmlStr);
		return returnXml;
	}

	
	public static void updateRID (String resName, String devType, int prodId) 
	{
		PreparedStatement updateExtDevDet = null;
		PreparedStatement updateExtDevIntDet = null;
		try 
		{
			String resId = getResId(resName, devType);
			long currentTime1 =System.currentTimeMillis();
			
			if(isRIDNull(resName, "ExternalDeviceDetails")){
				String extDeviceQuery =  "update ExternalDeviceDetails set RID='"+escapeSqlLiteral(resId)+"',MODTIME="+currentTime1+" where NAME='"+escapeSqlLiteral(resName)+"' and PRODUCTID="+prodId+" and TYPE='"+escapeSqlLiteral(devType)+"'";
				updateExtDevDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set RID=?, MODTIME=? where NAME=? and PRODUCTID=? and TYPE=?");
				if(DBQueryUtil.isMssql()){
					updateExtDevDet.setLong(1, Long.parseLong(resId));
					updateExtDevDet.setBigDecimal(2, new BigDecimal(currentTime1));
				}else{
					updateExtDevDet.setInt(1, Integer.parseInt(resId));
					updateExtDevDet.setLong(2, currentTime1);
				}
				updateExtDevDet.setString(3, resName);
				updateExtDevDet.setInt(4, prodId);
				updateExtDevDet.setString(5, devType);
				updateExtDevDet.executeUpdate();
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.addUpdateQueryToFile(extDeviceQuery);
				}
			}
			if(isRIDNull(resName, "ExternalDeviceInterfaceDetails")){
				String extInterfaceQuery =  "update ExternalDeviceInterfaceDetails set RID='"+escapeSqlLiteral(resId)+"',MODTIME="+currentTime1+" where NAME='"+escapeSqlLiteral(resName)+"' and PRODUCTID="+prodId;
				updateExtDevIntDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceInterfaceDetails set RID=?, MODTIME=? where NAME=? and PRODUCTID=?");
				if(DBQueryUtil.isMssql()){
					updateExtDevIntDet.setLong(1, Long.parseLong(resId));
					updateExtDevIntDet.setBigDecimal(2, new BigDecimal(currentTime1));
				}else{
					updateExtDevIntDet.setInt(1, Integer.parseInt(resId));
					updateExtDevIntDet.setLong(2, currentTime1);
				}
				updateExtDevIntDet.setString(3, resName);
				updateExtDevIntDet.setInt(4, prodId);
				updateExtDevIntDet.executeUpdate();
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.addUpdateQueryToFile(extInterfaceQuery);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(updateExtDevDet);
			AMConnectionPool.closePreparedStatement(updateExtDevIntDet);
		}
	}
	
	public static void updateAllAssoExtDev(){
		
		try{
			Integer.parseInt(getProdId("OpManager"));
			String resIds = "select RESOURCEID from AM_ManagedObject mo join ExternalDeviceDetails ext on mo.RESOURCENAME = ext.NAME where mo.TYPE like 'OpManager%'";
				String resId = "";
				String resName  ="";
				String associatedQuery="";
				ArrayList queries = new ArrayList();
				ArrayList resIdList = DBUtil.getRowsForSingleColumn(resIds);
				long currentTime =System.currentTimeMillis();
				for(int i=0;i<resIdList.size();i++){
					resId = (String)resIdList.get(i);
					associatedQuery = "update AM_AssociatedExtDevices set MODTIME = '"+currentTime+"' where RESID='"+AMSecurityUtil.parseLongtoStr(resId, false)+"'";
					queries.add(associatedQuery);
					if(EnterpriseUtil.isManagedServer()){
						EnterpriseUtil.addUpdateQueryToFile(associatedQuery);
					}
				}
				AMBatchStmtExecutor.executeBatch(queries);
				}
			catch(Exception e){
				e.printStackTrace();
			}
	}
	
	//Update the IP address of the device's interfaces in the database.
	public static void updateIPAddress (String devName, String newIpAddress, String prodName)
	 {
		String [] interfacesNames = getInterfaceNames(devName);
		String[] extdevQuery=null;
		String[] extIntfQuery=null;
		PreparedStatement updateExtDevDet = null;
		PreparedStatement updateExtDevIntDet = null;
		
		 try
		 {
			updateExtDevDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set IPADDRESS=?, MODTIME=?  where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = ?)");
			updateExtDevIntDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceInterfaceDetails set ROUTERIPADDRESS=?, MODTIME=? where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = ?)");
			if(interfacesNames != null)
			{
				extdevQuery = new String[interfacesNames.length];
				extIntfQuery= new String[interfacesNames.length];
				for(int i=0; i<interfacesNames.length; i++)
				 {
					try
					{
						long currentMillis = System.currentTimeMillis();
						String interfaceType = FormatUtil.getModifiedType("Interface", prodName);
						String resId = getResId(interfacesNames[i], interfaceType);
						extdevQuery[i] = "update ExternalDeviceDetails set IPADDRESS='"+escapeSqlLiteral(newIpAddress)+"',MODTIME="+currentMillis+" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = "+resId+")";
						extIntfQuery[i]= "update ExternalDeviceInterfaceDetails set ROUTERIPADDRESS='"+escapeSqlLiteral(newIpAddress)+"',MODTIME="+currentMillis+" where NAME=(select RESOURCENAME from AM_ManagedObject where RESOURCEID = "+resId+")";
						updateExtDevDet.setString(1, newIpAddress);
						updateExtDevDet.setLong(3, Long.parseLong(resId));
						updateExtDevIntDet.setString(1, newIpAddress);
						updateExtDevIntDet.setLong(3, Long.parseLong(resId));
						if(DBQueryUtil.isMssql()){
							updateExtDevDet.setBigDecimal(2, new BigDecimal(currentMillis));
							updateExtDevIntDet.setBigDecimal(2, new BigDecimal(currentMillis));
						}else{
							updateExtDevDet.setLong(2, currentMillis);
							updateExtDevIntDet.setLong(2, currentMillis);
						}
						updateExtDevDet.addBatch();
						updateExtDevIntDet.addBatch();
					} 
					catch(Exception e)
					{
						e.printStackTrace();
					}
				 }
			}  
			updateExtDevDet.executeBatch();
			updateExtDevIntDet.executeBatch();
			if(EnterpriseUtil.isManagedServer&&interfacesNames!=null){
				for(int i=0; i<interfacesNames.length; i++){
					EnterpriseUtil.addUpdateQueryToFile(extdevQuery[i]);
					EnterpriseUtil.addUpdateQueryToFile(extIntfQuery[i]);
				}
			}
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 finally{
			 AMConnectionPool.closePreparedStatement(updateExtDevDet);
			 AMConnectionPool.closePreparedStatement(updateExtDevIntDet);
		 }
	}
	
	public static String getInterfaceName (String routerName, String ifIndex) 
	{
		ResultSet rs = null;
		PreparedStatement ps = null;

		String intfName = null;
		try {

			ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject "
					+ " Inner Join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.ROUTERNAME=?");
			ps.setString(1, routerName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				intfName = rs.getString("RESOURCENAME");
			}
		} catch (Exception e) {
			AMLog.fatal("getInterfaceName from ifindex - Could not obtain interface name from DB");
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return intfName;
	}
	
	public static String[] getInterfaceNames (String routerName) 
	{
		String[] intfNames = null;
		ResultSet rs = null;   
		PreparedStatement ps = null;
		if (routerName != null) {
			try {
					ArrayList<String> list = new ArrayList<String>();
					StringBuilder query = new StringBuilder("select AM_ManagedObject.RESOURCENAME from AM_ManagedObject "
										+ " Inner Join ExternalDeviceInterfaceDetails on ExternalDeviceInterfaceDetails.NAME =AM_ManagedObject.RESOURCENAME where ExternalDeviceInterfaceDetails.ROUTERNAME=?");
					if(EnterpriseUtil.isAdminServer){
						query.append(" and ExternalDeviceInterfaceDetails.RID < "+EnterpriseUtil.RANGE);
					}
					ps = AMConnectionPool.getPreparedStatement(query.toString());
					ps.setString(1, routerName);
					rs = AMConnectionPool.executeQuery(ps);
					while (rs.next()) {
						list.add(rs.getString("RESOURCENAME"));
					}
					AMConnectionPool.closeStatement(rs);
					if (list.size() > 0) {
						intfNames = list.toArray(new String[list.size()]);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try
				{
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
			}
		}
		return intfNames;
	}
	public static Hashtable<String, String> getIntfIdVsDispName(String parentName) {
		Hashtable<String, String> intfIdVsName=new Hashtable<String, String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			StringBuilder query = new StringBuilder("select EDI.RID,EDD.DISPLAYNAME from ExternalDeviceDetails as EDD inner join ExternalDeviceInterfaceDetails as EDI on EDD.RID=EDI.RID where EDI.ROUTERNAME= ? ");
			if(EnterpriseUtil.isAdminServer){
				query.append(" and EDI.RID < "+EnterpriseUtil.RANGE);
			}
			ps=AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, parentName);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String rid=rs.getString(1);
				String dispName=rs.getString(2);
				if(rid!=null&&dispName!=null){
					intfIdVsName.put(rid, dispName);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return intfIdVsName;
	}
	public static void updateDeviceDisplayName(String oldDispName, String newDispName, String parentResName, String deviceType) {
		Hashtable<String, String> intfIdVsDispName = getIntfIdVsDispName(parentResName);
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement preparedStmt = null;
		PreparedStatement preparedStmt1 = null;
		String newIntfDispName = "";
		String oldIntfDispName = "";
		try
		{
			if(newDispName.indexOf("\"") != -1 || newDispName.indexOf("'") != -1){
				newDispName = URLEncoder.encode(newDispName);
			}
			String parentResId = getResId(parentResName, deviceType);
			long parentResID=Long.parseLong(parentResId);
			if(DBQueryUtil.isMssql()){
				ps1 = AMConnectionPool.getPreparedStatement(
							"update AM_ManagedObject set DISPLAYNAME=N'" + newDispName + "' where RESOURCEID= ? ");
				ps1.setLong(1, parentResID);
			}else{
				ps1 = AMConnectionPool.getPreparedStatement(
						"update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID= ? ");
				ps1.setString(1, newDispName);
				ps1.setLong(2, parentResID);
			}
			ps1.execute();
			ps2 = AMConnectionPool.getPreparedStatement(
					"update ExternalDeviceDetails set DISPLAYNAME=? where RID= ?");
			ps2.setString(1, newDispName);
			if(DBQueryUtil.isMssql()){
				ps2.setLong(2, parentResID);
			}else{
				ps2.setInt(2, Integer.parseInt(parentResId));
			}
			ps2.execute();
			if(EnterpriseUtil.isManagedServer){
				EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set DISPLAYNAME='" + newDispName + "' where RESOURCEID=" + parentResId);
				EnterpriseUtil.addUpdateQueryToFile("update ExternalDeviceDetails set DISPLAYNAME='"+newDispName + "' where RID=" + parentResId);
			}
			if (intfIdVsDispName != null) {
				if(!intfIdVsDispName.isEmpty()) {
					int j = 0;
					Iterator i;
					String rid = "";

					int totalNoOfIntfs = intfIdVsDispName.size();

					String[] moQuery = new String[totalNoOfIntfs];
					String[] extQuery = new String[totalNoOfIntfs];

					preparedStmt = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=?");
					preparedStmt1 = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set DISPLAYNAME=? where RID=?");
					for (i = intfIdVsDispName.keySet().iterator(); i.hasNext();) {
						rid = (String)i.next();
						oldIntfDispName = decodeString(intfIdVsDispName.get(rid));
						newDispName = decodeString(newDispName);
						newIntfDispName = FormatUtil.findReplace(oldIntfDispName, oldDispName, newDispName);
						if (newIntfDispName.indexOf("\"") != -1 || newIntfDispName.indexOf("'") != -1) {
							newIntfDispName = URLEncoder.encode(newIntfDispName);
						}
						moQuery[j] = "update AM_ManagedObject set DISPLAYNAME='" + newIntfDispName + "' where RESOURCEID=" + rid;
						extQuery[j] = "update ExternalDeviceDetails set DISPLAYNAME='"+newIntfDispName + "' where RID=" +rid;

						preparedStmt.setString(1,newIntfDispName);
						preparedStmt.setLong(2, Long.parseLong(rid));
						preparedStmt.addBatch();
						preparedStmt1.setString(1, newIntfDispName);
						preparedStmt1.setLong(2, Long.parseLong(rid));
						preparedStmt1.addBatch();
						j++;
					}
					try
					{
						AMConnectionPool.executeBatchandClose(preparedStmt);
						AMConnectionPool.executeBatchandClose(preparedStmt1);
						if(EnterpriseUtil.isManagedServer){
							for (int k=0;k<totalNoOfIntfs; k++) {
								EnterpriseUtil.addUpdateQueryToFile(moQuery[k]);
								EnterpriseUtil.addUpdateQueryToFile(extQuery[k]);
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
			AMConnectionPool.closePreparedStatement(preparedStmt);
			AMConnectionPool.closePreparedStatement(preparedStmt1);
		}
	}
        }
