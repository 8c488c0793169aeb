/*
 * Runs the SIEM setup as a Runnable. For each product in SIEMConstants.SIEM_PRODUCTLIST it reads
 * the stored settings, criteria, criteria properties and audit operations from the database into a
 * SIEMConfigModel and stores it in the shared SIEMService.productVSConfigModel map. That map then
 * decides which SIEMListener registrations are made and whether the SIEM queue dispatcher starts.
 * Last, the shared SIEMConstants values are filled from global configuration. Each loading step
 * catches and logs its own exceptions, so one failing product does not stop the others.
 */
package com.adventnet.appmanager.server.framework.itomtpi;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.SIEMConstants;
import com.adventnet.me.opmanager.service.tpiservice.listener.SIEMListener;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMAuditGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMAuditModule;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConfigModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConnParamModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMFormatModel;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPISIEMQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.SIEMService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.tpiservice.SIEMTPIHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.valves.APMAccessLogValve;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 		
 * 		List of task to be performed on startup primarily defined for SIEM
 * 
 *      performSIEMStartupTasks(): Entry point for SIEM related startup tasks
 *      Load SIEM constants from db and creates configModel
 *      Set appropriate listener based on availability of settings.
 *      After loading appropriate settings, start any required TpiQueueHandler if any
 */
public class TPIStartupHandler implements Runnable{

	/**Variables for SIEM ***/
	private String serviceName;
	/**
	 * Resolved at construction only for the name SIEM; stays null for null, empty or other names.
	 */
	private TPIService currentService = null;
		
	public TPIStartupHandler(String serviceName) {
		this.serviceName = serviceName;
		if (serviceName != null && serviceName.isEmpty() == false) 
		{
			switch (serviceName) {
				case "SIEM":
					this.currentService = SIEMTPIHandler.getInstance().getService();
					break;
				default:
					
					break;
			}
		}
		
	}	
	@Override
	public void run() {
		// Null or unrecognised names make run do nothing.
		if (this.serviceName != null) 
		{
			switch (serviceName) {
				case "SIEM":
					this.performSIEMStartupTasks();
					break;
				default:
					break;
			}
		}
	}
	
	private void performSIEMStartupTasks() 
	{
		try 
		{
			// Configs must be loaded first, because setupListeners and startDispatcherIfNeeded
			// read the map they fill. The loaders log their own failures, but an exception from
			// setupListeners skips the dispatcher and constants steps.
			for (String prodName : SIEMConstants.SIEM_PRODUCTLIST)
			{
				loadConfigForProduct(prodName);
			}
			setupListeners();
			startDispatcherIfNeeded();			
			initializeConstants();	
		} 
		catch (Exception e) 
		{
			AMLog.logAddOnIntegration("TPIStartupHandler.performSIEMStartupTasks() | Exception occurred while performing SIEM startup tasks : " +e.getMessage());
		}
	}


	private void loadConfigForProduct(String prodName) 
	{
		PreparedStatement ps = null; ResultSet rs = null;
		try 
		{
			SIEMConfigModel model = new SIEMConfigModel();
			List<String> moduleList = new ArrayList();
			String sql = "SELECT ID, SERVERURL, OPMINSTANCEID, OPMHOSTURL, USERNAME FROM TPISettings WHERE PRODUCTNAME = ?";
			ps = AMConnectionPool.getPreparedStatement(sql);
			ps.setString(1, prodName);
			rs = AMConnectionPool.executeQuery(ps);
			// Only the first settings row for the product is used; a product without a row adds
			// nothing to the shared map.
			if (rs.next()) 
			{
				long id = rs.getLong("ID");
				model.setProductName(prodName);
				// OPMHOSTURL is parsed with Integer.valueOf, so a null or non-numeric value
				// throws, is logged below, and the product is left out of the map.
				SIEMConnParamModel param = new SIEMConnParamModel(rs.getString("SERVERURL"), rs.getString("OPMINSTANCEID"),Integer.valueOf(rs.getString("OPMHOSTURL")));
				model.setConnParam(param);
				if(rs.getString("USERNAME") != null){
					model.setOtherSiemName(rs.getString("USERNAME"));
				}
							
				// Criteria must load before audit operations, because loadSIEMCriteria fills
				// moduleList, which loadAuditOperations uses to build its query. Both log their
				// own failures, so the model is still stored afterwards.
				loadSIEMCriteria(model, id, prodName, moduleList);
				loadAuditOperations(model, moduleList, prodName);
				SIEMService.productVSConfigModel.put(model.getProductName(), model);
			}
		} 
		catch (Exception e) 
		{
			AMLog.logAddOnIntegration("TPIStartupHandler.loadConfigForProduct() | Exception occurred while loading config for product : " +prodName+" | " +e.getMessage());
		} 
		finally 
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);	
		}
	}


	private void loadSIEMCriteria(SIEMConfigModel model, long id, String prodName, List<String> moduleList) 
	{
		PreparedStatement ps1 = null; ResultSet rs1 = null; 
		try 
		{
			String sql1 = "SELECT ID, CRITERIANAME, CRITERIA, FORMAT FROM TPISIEMCRITERIA WHERE TPIID = ?";
			ps1 = AMConnectionPool.getPreparedStatement(sql1);
			ps1.setLong(1, id);
			rs1 = AMConnectionPool.executeQuery(ps1);
			// Rows with other criteria names are ignored, and a second row of the same name
			// replaces the earlier format. Any exception stops the remaining rows.
			while (rs1.next()) 
			{
				long autoId = rs1.getLong("ID");
				String critName = rs1.getString("CRITERIANAME");
				if ("ACCESS_LOG".equals(critName)) 
				{
					model.setAccessLogEnabled(true);
					SIEMFormatModel accessLogModel = new SIEMFormatModel();
					accessLogModel.setFormat(rs1.getString("FORMAT"));
					loadSIEMCriteriaProps(accessLogModel, autoId, prodName);
					model.setAccessLogFormat(accessLogModel);
				}	
				else if ("AUDIT_LOG".equals(critName)) 
				{
					SIEMFormatModel auditLogModel = new SIEMFormatModel();
					auditLogModel.setFormat(rs1.getString("FORMAT"));
					loadSIEMCriteriaProps(auditLogModel, autoId, prodName);
					model.setAuditFormat(auditLogModel);
					// CRITERIA holds a JSON array of groups, each with groupId, groupName and a
					// module array of moduleKey and moduleName. E.g. one group with modules
					// {moduleKey a, moduleName A} and {moduleKey a, moduleName B} keeps both
					// modules in the group but adds a to moduleList once.
					JSONArray module = new JSONArray(rs1.getString("CRITERIA"));
					TPIModelList<SIEMAuditGroup> groupList = new TPIModelList<>();
					for (int k = 0; k < module.length(); k++) 
					{
						JSONObject ele = module.getJSONObject(k);
						SIEMAuditGroup group = new SIEMAuditGroup();
						group.setGroupId(ele.getLong("groupId"));
						group.setGroupName(ele.getString("groupName"));
						JSONArray moduleArr = ele.getJSONArray("module");
						TPIModelList<SIEMAuditModule> moduleListTemp = new TPIModelList<>();
						for (int l = 0; l < moduleArr.length(); l++) 
						{
							JSONObject moduleObj = moduleArr.getJSONObject(l);
							SIEMAuditModule moduleObject = new SIEMAuditModule();
							moduleObject.setModuleKey(moduleObj.getString("moduleKey"));
							moduleObject.setModuleName(moduleObj.getString("moduleName"));
							moduleListTemp.add(moduleObject);
							String mod = moduleObj.getString("moduleKey");
							// moduleList keeps each non-empty key once, in first-seen order, so
							// the IN query gets no duplicate parameters.
							if (mod != null && !mod.isEmpty() && moduleList.contains(mod) == false ) 
							{
								moduleList.add(mod);
							}
						}
						group.setModule(moduleListTemp);
						groupList.add(group);
					}
					model.setAuditModules(groupList);
				}
			}

		} 
		catch (Exception e) 
		{
			AMLog.logAddOnIntegration("TPIStartupHandler.loadSIEMCriteria() | Exception occurred while loading SIEM criteria for product : " +prodName+" | " +e.getMessage());
		} 
		finally 
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
		}
	}


	private void loadSIEMCriteriaProps(SIEMFormatModel accessLogModel, long autoId, String prodName) 
	{
		PreparedStatement ps2 = null; ResultSet rs2 = null;
		try 
		{
			String sql2 = "SELECT PROPERTY, VALUE FROM TPISIEMCRITERIAPROPS WHERE TPISIEMID = ?";
			ps2 = AMConnectionPool.getPreparedStatement(sql2);
			ps2.setLong(1, autoId);
			rs2 = AMConnectionPool.executeQuery(ps2);
			// Each property row calls one setter on the format model, which serves both access and
			// audit formats despite the parameter name; unknown properties are skipped. A null
			// PROPERTY or a non-numeric SEVERITY or FACILITY throws and ends reading of the
			// remaining rows.
			while (rs2.next()) 
			{
				String key = rs2.getString("PROPERTY");
				String value = rs2.getString("VALUE");
				switch (key) {
					case "IS_STRUCTURED":
						accessLogModel.setStructured(Boolean.parseBoolean(value));
						break;
					case "SEVERITY":
						accessLogModel.setSeverity(Integer.valueOf(value));
						break;
					case "FACILITY":
						accessLogModel.setFacility(Integer.valueOf(value));
						break;
					case "PROTOCOL":
						accessLogModel.setProtocol(value);
						break;
					case "KEY_VALUE_SEPARATOR":
						accessLogModel.setKeyValueSeparator(value);
						break;
					case "KEY_STARTER":
						accessLogModel.setKey_starter(value);
						break;
					case "VALUE_ENDER":
						accessLogModel.setValue_ender(value);
						break;
					default:
						break;
				}
			}
		} 
		catch (Exception e) 
		{
			AMLog.logAddOnIntegration("TPIStartupHandler.loadSIEMCriteriaProps() | Exception occurred while fetching SIEM criteria properties for product : " +prodName+" | " +e.getMessage());
		} 
		finally 
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}
	}


	private void loadAuditOperations(SIEMConfigModel model, List<String> moduleList, String prodName) 
	{
		// With no module keys there is nothing to query, so audit criteria stay unset on the
		// model.
		if (moduleList.isEmpty()) 
		{
			return;
		}
		PreparedStatement ps1 = null; ResultSet rs1 = null;
		try 
		{	
			// The bind loop sets one parameter per key from index 1, matching the count passed to
			// getInPreparedStmt, e.g. keys [a, b] bind a at 1 and b at 2.
			String sql1= "SELECT OPERATION, MODULE FROM AM_AUDIT_OPERATIONS WHERE MODULE "+DBQueryUtil.getInPreparedStmt(moduleList.size());
			ps1 = AMConnectionPool.getPreparedStatement(sql1);
			int i = 1;
			for (String mod : moduleList) 
			{
				ps1.setString(i++, mod);
			}
			rs1 = AMConnectionPool.executeQuery(ps1);
			Map<Long, String> operatonVSModule = new HashMap<>();
			while (rs1.next()) 
			{
				long op = rs1.getLong("OPERATION");
				String mod = FormatUtil.getString(rs1.getString("MODULE"));
				// Keyed by operation, so if one operation appears under two modules the later row
				// wins; the stored module is the FormatUtil.getString form of the database value.
				operatonVSModule.put(op, mod);
			}
			model.setAuditCriteria(operatonVSModule);
		} 
		catch (Exception e) 
		{
			AMLog.logAddOnIntegration("TPIStartupHandler.loadAuditOperations() | Exception occurred while fetching audit operations for product : "+prodName+" | " +e.getMessage());
		} 
		finally 
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
		}
	}
	
	private void setupListeners() 
	{
		boolean isAuditEnabled = false;
		boolean isAccessLogEnabled = false;
		// Any product with audit modules enables the audit listener, and any with access log
		// enabled enables the access-log listener; an empty map enables neither.
		for (SIEMConfigModel val : SIEMService.productVSConfigModel.values()) 
		{
			if (val.getAuditModules() != null && !val.getAuditModules().isEmpty()) 
			{
				isAuditEnabled = true;
			}
			if (val.isAccessLogEnabled()) 
			{
				isAccessLogEnabled = true;
			}
		}
		
		// The added flags on the SIEMListener singleton keep a second run from registering the
		// same listener twice.
		if (isAuditEnabled && SIEMListener.getInstance().isAuditLogListenerAdded() == false) 
		{
			AuditUtil.addPropertyChangeListener(SIEMListener.getInstance());
			SIEMListener.getInstance().setAuditLogListenerAdded(true);
		}
		if (isAccessLogEnabled && SIEMListener.getInstance().isAccessLogListenerAdded() == false) 
		{
			APMAccessLogValve.addPropertyChangeListener(SIEMListener.getInstance());
			SIEMListener.getInstance().setAccessLogListenerAdded(true);
		}

	}
	
	private void startDispatcherIfNeeded() 
	{
		try 
		{
			// No dispatcher starts when no product config was loaded.
			if (SIEMService.productVSConfigModel.size() > 0) 
			{
				int threadSize = 3;
				if (DBUtil.hasGlobalConfigValue("SIEM_THREAD_SIZE")) 
				{
					try 
					{
						// Only a positive integer replaces the default 3: SIEM_THREAD_SIZE 5 gives
						// 5, while 0, -1 or text keeps 3, and the text case is logged.
						int val = Integer.parseInt(DBUtil.getGlobalConfigValue("SIEM_THREAD_SIZE"));
						if (val > 0) 
						{
							threadSize = val;
						}
					} 
					catch (Exception e) 
					{
						AMLog.logAddOnIntegration("TPIStartupHandler.startDispatcherIfNeeded() | Exception occurred while fetching SIEM thread size from AM_GLOBAL_CONFIG : " +e.getMessage());
					}
				}
				TPISIEMQueueHandler.getInstance().startDispatcher(threadSize);
			}
		} 
		catch (Exception e) 
		{
			AMLog.logAddOnIntegration("TPIStartupHandler.startDispatcherIfNeeded() | Exception occurred while starting dispatcher : " +e.getMessage());
		}
	}

	
	private void initializeConstants() 
	{
		try 
		{
			SIEMConstants.hostName = OEMUtil.getOEMString("product.name");
			if (DBUtil.hasGlobalConfigValue("SIEM_ADDITIONAL_AUDIT_CRITERIA")) 
			{
				String str = DBUtil.getGlobalConfigValue("SIEM_ADDITIONAL_AUDIT_CRITERIA");
				if (str != null && !str.isEmpty())
				{
					// Entries are split on commas and trimmed, e.g. " a, b " adds a and b; they
					// are appended to whatever the collection already holds.
					String[] arr = str.split(",");
					for (String val : arr) 
					{
						SIEMConstants.additional_criteria.add(val.trim());
					}
				}
			}
			if (DBUtil.hasGlobalConfigValue("SIEM_CUSTOM_FACILITY")) 
			{
				// A non-numeric value here throws to the outer catch, which skips the remaining
				// steps, including the severity map below.
				SIEMConstants.customFacility = Integer.parseInt(DBUtil.getGlobalConfigValue("SIEM_CUSTOM_FACILITY"));
			}
			if (DBUtil.hasGlobalConfigValue("SIEM_CUSTOM_SEVERITY")) 
			{
				SIEMConstants.customSeverity = Integer.parseInt(DBUtil.getGlobalConfigValue("SIEM_CUSTOM_SEVERITY"));
			}

			// The shared severity map is replaced as a whole with three fixed string-to-integer
			// entries, and opm_sev is set to a fixed value.
			Map sevMap = new HashMap<>();
			sevMap.put("1",2);
			sevMap.put("2",4); 
			sevMap.put("5",6);
			SIEMConstants.sevMap = sevMap;
			SIEMConstants.opm_sev  = 9;				
		} 
		catch (Exception e) 
		{
			AMLog.logAddOnIntegration("TPIStartupHandler.initializeConstants() | Exception occurred while initializing constants : " +e.getMessage());
		}
	}

}
