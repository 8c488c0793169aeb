package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExtProdUtil {
    private int psId_LUN_DELETE;
    private int psId_EXTDEVICECOUNT_SELECT;

    public static void updateInterfacesNames(Element root, String routerDispName, String prodName)
    {
    	NodeList listOfInterfaces = root.getElementsByTagName("Interface");
		int totalInterfaceofDevice = listOfInterfaces.getLength();
		
		PreparedStatement updateMO = null, updateExtDevDet = null;
		String moQuery[] = new String[totalInterfaceofDevice];
		String extQuery[] = new String[totalInterfaceofDevice];
		try
		{	
			updateMO = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=?");
			updateExtDevDet = AMConnectionPool.getPreparedStatement("update ExternalDeviceDetails set DISPLAYNAME=?,  AVASTATUS=?, HEALTHSTATUS=?, MODTIME=? where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID =?)");
		
			for(int j=0; j<totalInterfaceofDevice; j++) 
			{
				try
				{
					Element interfaces = (Element)listOfInterfaces.item(j);
                    String intfName = interfaces.getAttribute("name");
                    if((intfName.indexOf("\"")!= -1) || (intfName.indexOf("'")!= -1)){	
                        intfName = URLEncoder.encode(intfName);
                    }
                    String interfaceType = FormatUtil.getModifiedType("Interface",prodName);
					if(isExtDeviceExist(intfName, interfaceType))  
					{
						String intfDispName = interfaces.getAttribute("displayName") + "(" + routerDispName + ")";
                        if((intfDispName.indexOf("\"")!= -1) || (intfDispName.indexOf("'")!= -1)){	
                            intfDispName = URLEncoder.encode(intfDispName);
                        }
						String intfHealthStatus = interfaces.getAttribute("healthStatus");
						String intfAvailStatus = interfaces.getAttribute("availabilityStatus");
						int healthStatus = Integer.parseInt(intfHealthStatus);
						if(healthStatus == 2 || healthStatus == 3) //statuses 2 and 3 are stored as 4
							healthStatus = 4;
						int availabilityStatus = Integer.parseInt(intfAvailStatus);
						if(availabilityStatus == 2)
						{
							healthStatus = 1;
							availabilityStatus = 0;
						}
						availabilityStatus = (availabilityStatus == 0 || availabilityStatus == 2) ? 0 : 1; 
						intfHealthStatus = ""+healthStatus;
						intfAvailStatus = ""+availabilityStatus;
                        String deviceEventMessage = null;
						String intfResId = getResId(intfName,interfaceType);
						moQuery[j] = "update AM_ManagedObject set DISPLAYNAME='" + intfDispName + "' where RESOURCEID="+intfResId;
						extQuery[j] = "update ExternalDeviceDetails set DISPLAYNAME='" + intfDispName + "', AVASTATUS="+ intfAvailStatus +", HEALTHSTATUS="+"'"+intfHealthStatus+"'"+",MODTIME="+System.currentTimeMillis()+" where NAME= (select RESOURCENAME from AM_ManagedObject where RESOURCEID ="+intfResId+")";
						updateMO.setString(1, intfDispName);
						updateMO.setLong(2, Long.parseLong(intfResId));
						updateMO.addBatch();
						updateExtDevDet.setString(1, intfDispName);
						updateExtDevDet.setLong(2, availabilityStatus);
						updateExtDevDet.setLong(3, healthStatus);
						if(DBQueryUtil.isMssql()){
						   updateExtDevDet.setBigDecimal(4, new BigDecimal(System.currentTimeMillis()));
						}else{
						   updateExtDevDet.setLong(4, System.currentTimeMillis());
						}
						updateExtDevDet.setLong(5, Long.parseLong(intfResId));
						updateExtDevDet.addBatch();
					}	
				}
				catch(Exception e)
				{
					e.printStackTrace();
					continue;
				}
			}
			updateMO.executeBatch();
			updateExtDevDet.executeBatch();
			if(EnterpriseUtil.isManagedServer)
			{
				for(int j=0; j<totalInterfaceofDevice; j++)
				{
					EnterpriseUtil.addUpdateQueryToFile(moQuery[j]);
					EnterpriseUtil.addUpdateQueryToFile(extQuery[j]);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(updateMO);
			AMConnectionPool.closePreparedStatement(updateExtDevDet);
		}
    }

    public void cleanUpExternalLunTable() {
        final PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(this.psId_LUN_DELETE);
        try {
            psw.getPreparedStatement().executeUpdate();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }
    
    public int getExternalDeviceCount(final String prodName) {
        int deviceCount = 0;
        ResultSet set = null;
        final PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(this.psId_EXTDEVICECOUNT_SELECT);
        PreparedStatement ps = null;
        try {
            ps = psw.getPreparedStatement();
            ps.setString(1, prodName);
            set = ps.executeQuery();
            if (set.next()) {
                deviceCount = set.getInt("DeviceCount");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return deviceCount;
    }

	public static void deleteDeviceAndLinks(String resourceId){
		PreparedStatement ps1 = null, ps2 = null;
		try
		{		
			int resId = Integer.parseInt(resourceId);

            ps1 = AMConnectionPool.getPreparedStatement("delete from MAPVIEWDEVICE where DEVICEID= ?");
			ps1.setInt(1, resId);
			ps1.executeUpdate();
            
            ps2 = AMConnectionPool.getPreparedStatement("delete from MAPVIEWLINK where SOURCE= ? OR DESTINATION= ?");
			ps2.setInt(1, resId);
			ps2.setInt(2, resId);
			ps2.executeUpdate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);	
		}
	}
	
	public static void addAndAssociateSite24x7Monitors(String resName, String haid)
	{
		ResultSet rs = null;
		int resId = -1;
		PreparedStatement ps = null;
		try
		{
			if(EnterpriseUtil.isAdminServer())
			{
				
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME= ?");
				ps.setString(1, resName);
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next())
				{
					resId =Integer.parseInt(rs.getString("RESOURCEID"));
				}
			}
            else{
                long avaStatus = -1;
                int healthStatus = -1;
                String resourceName=resName, dispName=null, type=null, category=null, message=null, productName=null;
                long currentTime = System.currentTimeMillis();
                Hashtable table=null;
                int attriID = -1;
                String pid = "0";
                String troubleMsg = "";
                String reportURL = "http://www.site24x7.com/";
                int respTime = -1;
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                try{
                    if(DBUtil.site24x7monListMapping.containsKey(resName))
                        pid = DBUtil.site24x7monListMapping.get(resName);
                    
                    HashMap<String,HashMap> s24x7monList = new HashMap<String, HashMap>();
                    if(DBUtil.site24x7monList.containsKey(pid)){
                        s24x7monList = DBUtil.site24x7monList.get(pid);
                    }
                    if(s24x7monList.containsKey(resName)){
                        HashMap monDetails = s24x7monList.get(resName);
                        dispName = (String)monDetails.get("displayname");
                        type = "Site24x7-"+(String)monDetails.get("monitortype");
                        productName="Site24x7";
                        category=type;
                        message=(String)monDetails.get("status");
                        
                        if(monDetails.containsKey("errRsn0"))
                            troubleMsg = (String)monDetails.get("errRsn0");
                        
                        if(monDetails.containsKey("rtreport"))
                            reportURL = (String)monDetails.get("rtreport");
                        
                        if(monDetails.containsKey("responsetime"))
                            respTime = DBUtil.parseResponseTime((String)monDetails.get("responsetime"));
                        
                        pid = (String)monDetails.get("pid");
                        
                        table = ExtProdUtil.addAMMO(resourceName, type, dispName);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                
                if(table != null && table.get("ALREADYADDED") != null && ((Boolean)table.get("ALREADYADDED")))
                {
                    resId = Integer.parseInt((String)table.get("RESID"));
                }
                else
                {
                    resId = Integer.parseInt((String)table.get("RESID"));
                    Hashtable attributeTable = ExtProdUtil.addAMAttributesTable(type);
                    attriID = ((Integer)attributeTable.get("HEALTHATTRID")).intValue();
                    adder.addInterDependentAttributes(resId);
                    if(!(Boolean)attributeTable.get("ALREADYADDED")){
                        ExtProdUtil.addAMManResourcetypeTable(type, category, productName);
                        ExtProdUtil.insertAMAttriDependencyTable(attriID);
                        AMAvailabilityEventListener.updateAttributesList(""+(attriID-1));
                        try{
                            Hashtable availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
                            Hashtable healthkeys = (Hashtable) Constants.getGlobalObject("healthkeys");
                            availabilitykeys.put(type, String.valueOf(attriID-1));
                            healthkeys.put(type, String.valueOf(attriID));

                            Constants.putGlobalObject("availabilitykeys",availabilitykeys);
                            Constants.putGlobalObject("healthkeys", healthkeys);

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        ExtProdUtil.insertAMMonitorResType(type, category, "EMO");
                    }
                    applyRCAForSite24x7Monitors( resId, attriID, currentTime, message, dispName, troubleMsg, respTime);
                    insertExternalMonitors(resId, resName, pid, reportURL);
                }
            }
			if(haid != null && resId != -1)
			{
				ExtProdUtil.insertParentChild(haid,String.valueOf(resId));
                ExtProdUtil.callApplyRCAForThisMG(haid);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	
	}
    
    public static Hashtable addAMMO(String resourceName , String type , String dispName)
    {
        Hashtable table = new Hashtable();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            int resId = -1;
            boolean alreadyAdded = false;
            AMConnectionPool.getInstance();
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME= ? and TYPE= ?");
            ps.setString(1, resourceName);
            ps.setString(2, type);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                alreadyAdded = true;
                table.put("RESID", rs.getString("RESOURCEID"));
                table.put("ALREADYADDED", alreadyAdded);
            }
            if(alreadyAdded)
                return table;
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourceName);
            ammo.setType(type);
            ammo.setDISPLAYNAME(dispName);
            ammo.setDESCRIPTION("Site24x7 Monitor for " + dispName);
            dao.create(ammo);
            resId = ammo.getRESOURCEID();
            AppManagerUtil.logMonitorAdditon(String.valueOf(resId),"System Operation");
            table.put("RESID", ""+resId);
            table.put("ALREADYADDED", alreadyAdded);
            return table;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return table;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static void applyRCAForSite24x7Monitors(int resId, int healthAttriId, long currentTime, String message, String dspName, String troubleMsg, int respTime)
    {
        AMThresholdApplier apply = new AMThresholdApplier();
        try
        {
            if(message.equalsIgnoreCase("Up"))
            {
                apply.applyThreshold(resId, healthAttriId - 1, 1L, currentTime);
                new AMRCAnalyser().applyRCA(resId, healthAttriId, currentTime);
                insertAvailandHealth(resId, 1, 5, respTime, currentTime);
            }
            else if(message.equalsIgnoreCase("Down"))
            {
                apply.applyThreshold(resId, healthAttriId - 1, 0L, currentTime);
                new AMRCAnalyser().applyRCA(resId, healthAttriId, currentTime);
                insertAvailandHealth(resId, 0, 1, respTime, currentTime);
            }
            else if(message.equalsIgnoreCase("Trouble"))
            {
                apply.applyThreshold(resId, healthAttriId - 1, 1L, currentTime);
                String msg = FormatUtil.getString("am.mypage.health.monitor.critical.text",new String[]{dspName}) + "<br>Root Cause:<br>"+troubleMsg.replace('"',' ')+"<br>" ;
                new AMRCAnalyser().applyRCA(resId, healthAttriId, currentTime, msg, 1);
                insertAvailandHealth(resId, 1, 1, respTime, currentTime);
            }
            else
            {
                Vector residVector = new Vector();
                HashSet residHset = new HashSet();
                String resid = Integer.toString(resId);
                if(resid != null && !"".equals(resid.trim()))
                {
                    residVector.add(resid);
                }
                try{
                    residHset = FaultUtil.getAllChildResids(residVector, new HashSet());
                    FaultUtil.deleteAlertsForResource(residHset);
                }catch(Exception ee)
                {
                    ee.printStackTrace();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void insertAvailandHealth(int resourceID , int availability , int health , long responsetime , long time)
    {
        String query = "insert into AM_ManagedObjectData values("+resourceID+","+availability+","+health+","+responsetime+","+time+")";
        try
        {
            if(getResType(""+resourceID).indexOf("OpManager-Interface") == -1)//ignoring the interface health
                AMConnectionPool.executeUpdateStmt(query);

        }
        catch(Exception e){e.printStackTrace();}
    }
    public static void insertExternalMonitors(int resId, String resName, String pid, String reportURL)
    {
		PreparedStatement ps = null;
        try
        {
            String query = "insert into AM_AssociatedExternalMonitors (RESID, PRODUCTID, RESOURCENAME, REPORTLINK) values ("+resId+","+pid+",'"+ resName+"','"+reportURL+"')";
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_AssociatedExternalMonitors (RESID, PRODUCTID, RESOURCENAME, REPORTLINK) values (?, ?, ?, ?)");
			ps.setInt(1, resId);
			ps.setInt(2, Integer.parseInt(pid));
			ps.setString(3, resName);
			ps.setString(4, reportURL);
			ps.executeUpdate();			
			
            EnterpriseUtil.addUpdateQueryToFile(query);
            DBUtil.resNamemapping.put(""+resId, reportURL);
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
    
    public static void removeStrayEntries()
    {
        Statement st=null;
        try
        {
           AMLog.debug("About to remove stray entries in DB.");
           st=AMConnectionPool.getConnection().createStatement();
           st.addBatch("delete from AM_AssociatedExtDevices where RESID NOT IN (select RESOURCEID from AM_ManagedObject)");
           st.addBatch("delete from Alert where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject) AND SOURCE != -1");
           st.addBatch("delete from Event where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject) AND SOURCE != -1");
           if(Constants.isIt360){
               st.addBatch("delete from ExternalDeviceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject)");
               st.addBatch("delete from ExternalDeviceInterfaceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject)");
           }
           st.addBatch("delete from AM_ParentChildMapper where CHILDID NOT IN (select RESOURCEID from AM_ManagedObject) and CHILDID <> -1");
           st.addBatch("delete from AM_ParentChildMapper where PARENTID NOT IN (select RESOURCEID from AM_ManagedObject) and PARENTID <> -1");
           st.addBatch("delete from ExternalDeviceDetails where PRODUCTID=-1");
           st.addBatch("delete from ExternalDeviceInterfaceDetails where PRODUCTID=-1");
           st.executeBatch();
           AMLog.debug("Successfully removed stray entries in DB");
        }
        catch(Exception e)
        {
           AMLog.warning("Error while removing stray entries",e);
        }
        finally
        {
            try
            {
                if(st != null)
                {
                    st.close();
                }    
            }
            catch(Exception e)
            {
               AMLog.warning("");
            }
        }
    }
    
    public static void removeOtherEventsandAlerts()
    {
        AMLog.debug("removeOtherEventsandAlerts Start");
        String query = "select CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER rca left join AM_ATTRIBUTES attr on rca.CHILD_RESOURCEATTRIBUTEMAPPERID=attr.ATTRIBUTEID where attr.TYPE=0 and attr.RESOURCETYPE like 'OpManager%'";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                String entity = rs.getString(1)+"_"+rs.getString(2);
                FaultUtil.deleteAlertsForEntity(entity);
            }
            AMLog.debug("removeOtherEventsandAlerts End");
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
          AMConnectionPool.closeStatement(rs);
        }
        
    }
    
    public static void removeOtherAttribs(){
        String attribFilter = "(select ATTRIBUTEID from AM_ATTRIBUTES where TYPE=0 and RESOURCETYPE like 'OpManager%')";
        String deleteAttribDependency = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in "+attribFilter;
        String deleteThresholdMap = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in "+attribFilter;
        String deleteRCARulesMap = "delete from AM_RCARULESMAPPER where ATTRIBUTE in "+attribFilter;
        String deleteRCAMapper = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in "+attribFilter;
        String deleteOtherAttribs = "delete from AM_ATTRIBUTES where RESOURCETYPE like 'OpManager%' and TYPE=0";
        List delQueries = new ArrayList();
        ResultSet rs = null;
        try{
            delQueries.add(deleteAttribDependency);
            delQueries.add(deleteThresholdMap);
            delQueries.add(deleteRCARulesMap); 
            delQueries.add(deleteRCAMapper);
            delQueries.add(deleteOtherAttribs);
            EnterpriseUtil.addUpdateQueryToFile(deleteAttribDependency);
            EnterpriseUtil.addUpdateQueryToFile(deleteThresholdMap);
            EnterpriseUtil.addUpdateQueryToFile(deleteRCARulesMap);
            EnterpriseUtil.addUpdateQueryToFile(deleteRCAMapper);
            EnterpriseUtil.addUpdateQueryToFile(deleteOtherAttribs);
            AMBatchStmtExecutor.executeBatch(delQueries);
            
            String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE TYPE=0 AND RESOURCETYPE LIKE 'OpManager%'";
            rs = AMConnectionPool.executeQueryStmt(query);
            List<Long> attributeList = new ArrayList<Long>();
            while (rs.next()) {
                attributeList.add(rs.getLong(1));
            }           
            AnomalyAPIImpl.getInstance().deleteAnomalyOnAttributeRemoved(attributeList);
            AMLog.debug("Deleted attributes other than Health and Availability of OpManager types");
        }catch(Exception e){
            AMLog.warning("Could not delete other attributes of OpManager types", e);
        }
        finally{
          AMConnectionPool.closeResultSet(rs);
        }
    }
    
}
