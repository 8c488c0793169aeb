/*
 * Bridges this application's SIEM integration settings to a shared SIEMService by turning
 * integration models into config models for add, update and delete, reading the current settings
 * back, and forwarding events. The service sits in a static field set by setService; until it is
 * set, config operations return false and event processing returns empty properties. After each
 * successful config operation, the handler scans every product in SIEMService.productVSConfigModel
 * to decide whether the access-log and audit-log listeners stay registered, so a listener is kept
 * while any configured product still needs its stream.
 */
package com.me.apm.tpiservice;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.itomtpi.TPIStartupHandler;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.me.opmanager.service.tpiservice.listener.SIEMListener;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMAuditGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMAuditModule;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConfigModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConnParamModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMFormatModel;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPISIEMQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.SIEMService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.me.apm.integrations.constants.SIEMConstants;
import com.me.apm.integrations.model.SIEMIntegrationModel;
import com.me.apm.server.audit.AuditUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.catalina.valves.APMAccessLogValve;

public class SIEMTPIHandler implements TPIHandlerInterface {
	
	/**
	 * Single shared instance, but the service is held in a static field, so every instance sees
	 * the same service.
	 */
	private static final SIEMTPIHandler INSTANCE = new SIEMTPIHandler();
	/**
	 * Null until setService receives a non-null service; every other method checks it or reads it.
	 */
	private static SIEMService siemService;
	
	public static SIEMTPIHandler getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void setService(TPIService tpiService) {
		siemService = (SIEMService) tpiService;
		try {
			// A null service ends setup here with no startup thread started, and the field stays
			// null.
			if(siemService == null) {
				return;
			}
			// Run the SIEM startup handling on a separate thread
			TPIStartupHandler tpiStartup = new TPIStartupHandler("SIEM");
            // The startup handler runs on its own thread, so setService returns without waiting
            // for it to finish.
            Thread tpiThread = new Thread(tpiStartup);
            tpiThread.start();
		} catch (Exception e) {
			 AMLog.logAddOnIntegration("SIEMTPIHandler.setService() | Exception occurred while setting SIEM Service: " + e.getMessage());
		}
	}

	public Properties processSIEMEvent(String log_type, Long id, Map<String,Properties> dynamicProps){
		// Stays empty if the service is unset or throws, so callers get an empty result rather
		// than an exception; only the log shows the cause.
		Properties props = new Properties();
		try{
			if (siemService != null) {
				props = siemService.getSIEMDetailsAndProcessEventForID(log_type, id, dynamicProps);					
			} else{
				AMLog.logAddOnIntegration("SIEMTPIHandler.processSIEMEvent() | SIEM Service is not initialized.");
			}
		} catch(Exception e){
			AMLog.logAddOnIntegration("SIEMTPIHandler.processSIEMEvent() | Exception occurred while processing SIEM Event: " + e.getMessage());
		}
		return props;
		
	}
	
	/**
	 * Method to check for SIEM Integration is available or not
	 */
	public static boolean isIntegrationAvailable(String productName){
		// Reads the static map on SIEMService directly, so it does not depend on setService having
		// run; keys are product names such as the TPI_SIEM or TPI_SPLUNK values set when building
		// config models.
		return SIEMService.productVSConfigModel.containsKey(productName);
	}
	
	/**
	 * Method to add the SIEM Integration
	 * @param siemIntegrationModel
	 * @throws Exception
	 */
	public boolean addSIEMIntegration(SIEMIntegrationModel siemIntegrationModel) throws Exception {
		SIEMConfigModel siemConfigModel = getSIEMConfigModel(siemIntegrationModel, false);
		// Reports false when no service is set; exceptions from handleConfigOperation are not
		// caught and reach the caller.
		boolean isAdded = siemService == null ? false : siemService.handleConfigOperation(siemConfigModel);
		if(isAdded) {
			configureListeners(siemConfigModel, siemIntegrationModel.isAuditLogEnabled());
			// The queue dispatcher is started only after a successful add, not after an update.
			TPISIEMQueueHandler.getInstance().startDispatcher(3);
		}
		return isAdded;
	}
	
	/**
	 * Method to update the SIEM Integration details
	 * @param siemIntegrationModel
	 * @throws Exception
	 */
	public boolean updateSIEMIntegration(SIEMIntegrationModel siemIntegrationModel) throws Exception {
		SIEMConfigModel siemConfigModel = getSIEMConfigModel(siemIntegrationModel, true);
		boolean isUpdated = siemService == null ? false : siemService.handleConfigOperation(siemConfigModel);
		if(isUpdated) {
			// Listener registration is reconciled after an update too, because either stream may
			// have been switched on or off.
			configureListeners(siemConfigModel, siemIntegrationModel.isAuditLogEnabled());
		}
		return isUpdated;
	}
	
	/**
	 * Method to delete the SIEM Integration
	 * @param productName
	 * @throws Exception
	 */
	public boolean deleteSIEMIntegration(String productName) throws Exception {
		SIEMConfigModel siemConfigModel = new SIEMConfigModel();
		siemConfigModel.setProductName(productName);
		siemConfigModel.setOperation(SIEMConstants.Operation.delete.toString());
		boolean isDeleted = siemService == null ? false : siemService.handleConfigOperation(siemConfigModel);
		if(isDeleted) {
			// The entry leaves the map before configureListeners scans it, so the deleted product
			// cannot keep a listener registered.
			SIEMService.productVSConfigModel.remove(productName);
			// With access logging marked off and audit passed as false, each listener is removed
			// only if no remaining product still enables that stream.
			siemConfigModel.setAccessLogEnabled(false);
			configureListeners(siemConfigModel, false);
		}
		return isDeleted;
	}
	
	/**
	 * Method used to construct the SIEMConfigModel from SIEMIntegrationModel
	 * @param siemIntegrationModel
	 * @throws Exception
	 */
	private SIEMConfigModel getSIEMConfigModel(SIEMIntegrationModel siemIntegrationModel, boolean isUpdated) throws Exception {
		SIEMConfigModel siemConfigModel = new SIEMConfigModel();
		// The type is compared case-insensitively against "SIEM"; any other value, null included,
		// maps to TPI_SPLUNK.
		boolean isCustomSIEM = "SIEM".equalsIgnoreCase(siemIntegrationModel.getProductType());
		siemConfigModel.setProductName((isCustomSIEM) ? "TPI_SIEM" : "TPI_SPLUNK");
		if(isCustomSIEM) {
			siemConfigModel.setOtherSiemName(siemIntegrationModel.getProductDisplayName());
		}
		// The same builder serves both add and update; only the operation name differs.
		siemConfigModel.setOperation(isUpdated ? SIEMConstants.Operation.update.toString() : SIEMConstants.Operation.add.toString());
		SIEMConnParamModel siemConnParamModel = new SIEMConnParamModel(siemIntegrationModel.getHost(), siemIntegrationModel.getProtocol(), siemIntegrationModel.getPort());
		siemConfigModel.setConnParam(siemConnParamModel);
		siemConfigModel.setAccessLogEnabled(siemIntegrationModel.isAccessLogEnabled());
		if(siemIntegrationModel.isAccessLogEnabled()) {
			// An access-log format is set only when access logging is enabled; otherwise it is
			// left unset.
			siemConfigModel.setAccessLogFormat(new SIEMFormatModel("5424", true, 6, 23, "UDP", "=", "[", "]"));
		}
		// The audit list is always set on the config model and stays empty when audit logging is
		// off.
		TPIModelList<SIEMAuditGroup> auditCriteria = new TPIModelList<>();
		if (siemIntegrationModel.isAuditLogEnabled()) {
			SIEMAuditGroup ambdAuditGroups = new SIEMAuditGroup();
			// All audit modules go into one group with a fixed id of 1.
			ambdAuditGroups.setGroupId(1L);
			ambdAuditGroups.setGroupName("Applications Manager");
			
			TPIModelList<SIEMAuditModule> modules = new TPIModelList<>();
			// The caller must supply a non-null module list when audit is enabled; each key
			// becomes a module whose display name is looked up through FormatUtil, and duplicate
			// keys are kept.
			for(String auditModule : siemIntegrationModel.getAuditModules()) {
				SIEMAuditModule model = new SIEMAuditModule();
				model.setModuleKey(auditModule);
				model.setModuleName(FormatUtil.getString(auditModule));
				modules.add(model);
			}
			ambdAuditGroups.setModule(modules);
			auditCriteria.add(ambdAuditGroups);
			
			siemConfigModel.setAuditFormat(new SIEMFormatModel("5424", true, 5, 13, "UDP", "=", "[", "]"));
		}
		siemConfigModel.setAuditModules(auditCriteria);
		return siemConfigModel;
	}

	/**
	 * Method to configure the required listeners for AccessLog and AuditLog.
	 * @param siemConfigModel 
	 */
	private void configureListeners(SIEMConfigModel siemConfigModel, boolean isAuditEnabled) {
		// Both flags start true and become false if any configured product uses that stream, so an
		// empty map leaves both true.
		boolean isAccessLogDisabled = true, isAuditLogDisabled = true;
		for (Map.Entry<String,SIEMConfigModel> entry : SIEMService.productVSConfigModel.entrySet()) {
            SIEMConfigModel model = entry.getValue();
            if(model.isAccessLogEnabled()) {
            	isAccessLogDisabled = false;
            }
            if(model.getAuditCriteria() != null && !model.getAuditCriteria().isEmpty()) {
            	isAuditLogDisabled = false;
            }
        }
		configureAccessLogListener(siemConfigModel, isAccessLogDisabled);
		configureAuditLogListener(isAuditEnabled, isAuditLogDisabled);
	}

	/**
	 * This method is to add/remove the property change listener for AccessLog Stream
	 * @param siemConfigModel
	 * @param isAccessLogDisabled
	 */
	private void configureAccessLogListener(SIEMConfigModel siemConfigModel, boolean isAccessLogDisabled) {
		// The added flag prevents double registration. Removal needs all three conditions: for
		// example, with products A and B both sending access logs, updating A to disable them
		// keeps the listener because B still has access logging enabled.
		if(siemConfigModel.isAccessLogEnabled() && !SIEMListener.getInstance().isAccessLogListenerAdded()) {
			APMAccessLogValve.addPropertyChangeListener(SIEMListener.getInstance());
			SIEMListener.getInstance().setAccessLogListenerAdded(true);
		} else if(!siemConfigModel.isAccessLogEnabled() && isAccessLogDisabled && SIEMListener.getInstance().isAccessLogListenerAdded()) {
			APMAccessLogValve.removePropertyChangeListener(SIEMListener.getInstance());
			SIEMListener.getInstance().setAccessLogListenerAdded(false);
		}
	}

	/**
	 * This method is to add/remove the property change listener for AuditLog Stream
	 * @param isAuditLogEnabled
	 * @param isAuditLogDisabled
	 */
	private void configureAuditLogListener(boolean isAuditLogEnabled, boolean isAuditLogDisabled) {
		// Same add/remove rule as the access-log listener, but the enable decision comes from the
		// caller's flag rather than from the config model.
		if(isAuditLogEnabled && !SIEMListener.getInstance().isAuditLogListenerAdded()) {
			AuditUtil.addPropertyChangeListener(SIEMListener.getInstance());
			SIEMListener.getInstance().setAuditLogListenerAdded(true);
		} else if(!isAuditLogEnabled && isAuditLogDisabled && SIEMListener.getInstance().isAuditLogListenerAdded()) {
			AuditUtil.removePropertyChangeListener(SIEMListener.getInstance());
			SIEMListener.getInstance().setAuditLogListenerAdded(false);
		}
	}

	/**
	 * Method to get SIEM Integration Details
	 * @param productName
	 */
	public SIEMIntegrationModel getSIEMIntegrationDetails(String productName) {
		// Returns null when no config exists for the product name.
		SIEMIntegrationModel integrationModel = null;
		SIEMConfigModel siemConfigModel = SIEMService.productVSConfigModel.get(productName);
		if(siemConfigModel != null) {
			integrationModel = new SIEMIntegrationModel();
			// Reverse of the mapping in getSIEMConfigModel: TPI_SIEM becomes SIEM, and any other
			// product name becomes Splunk.
			boolean isCustomSIEM = "TPI_SIEM".equalsIgnoreCase(siemConfigModel.getProductName());
			integrationModel.setProductType((isCustomSIEM) ? SIEMConstants.SIEMProducts.SIEM.toString() : SIEMConstants.SIEMProducts.Splunk.toString());
			if(isCustomSIEM) {
				integrationModel.setProductDisplayName(siemConfigModel.getOtherSiemName());
			}
			integrationModel.setSyslogFormat("RFC-5424");
			integrationModel.setHost(siemConfigModel.getConnParam().getHost());
			// The protocol is trimmed on the way out, and the connection parameters must be
			// present on a stored config.
			integrationModel.setProtocol(siemConfigModel.getConnParam().getProtocol().trim());
			integrationModel.setPort(siemConfigModel.getConnParam().getPort());
			integrationModel.setAccessLogEnabled(siemConfigModel.isAccessLogEnabled());
			// Audit is reported as enabled whenever the stored audit criteria list is non-empty.
			integrationModel.setAuditLogEnabled(siemConfigModel.getAuditCriteria() != null && !siemConfigModel.getAuditCriteria().isEmpty());
			// Module keys from every group are appended to the new model's own list, and groups
			// without modules are skipped.
			if(integrationModel.isAuditLogEnabled() && siemConfigModel.getAuditModules() != null && !siemConfigModel.getAuditModules().isEmpty()) {
				for(TPIModelInterface auditCriteria : siemConfigModel.getAuditModules()) {
					SIEMAuditGroup siemGroup = (SIEMAuditGroup) auditCriteria;
					if(siemGroup.getModule() == null || siemGroup.getModule().isEmpty()) {
						continue;
					}
					for(TPIModelInterface module : siemGroup.getModule()) {
						SIEMAuditModule auditModule = (SIEMAuditModule) module;
						integrationModel.getAuditModules().add(auditModule.getModuleKey());
					}
				}
			}
		}
		return integrationModel;
	}
	
	@Override
	public TPIService getService() {
		// Returns the shared static service, which is null before setService supplies one.
		return siemService;
	}
}
