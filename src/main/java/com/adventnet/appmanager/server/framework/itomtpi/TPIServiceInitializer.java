/*
 * Starts the TPI integrations listed in ITOMTPI.xml. startServices first fills the shared
 * TPIConstants with join codes, debug logger, variables, conf handler and i18n helper, then
 * SAX-parses the file with a fresh instance of this class as the handler. For each
 * TPIServiceMapping element, startElement builds a TPIServiceMapping and checks it against the bit
 * flags from getBuildType and getEdition. A match goes to initializeService, which fills a
 * TPIServiceFactoryModel, builds the service through TPIServiceFactory and hands it to a handler
 * created by reflection, one mapping at a time in file order.
 */
package com.adventnet.appmanager.server.framework.itomtpi;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ITOMTPIDebugLogger;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.ansible.AnsibleUtil;
import com.adventnet.me.opmanager.service.tpiservice.conf.CommonConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.i18n.I18NUtil;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;
import com.adventnet.me.opmanager.service.tpiservice.util.TPIOPMVariables;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.tpiservice.TPIHandlerInterface;
import com.me.apm.tpiservice.dao.TPIGenericDao;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TPIServiceInitializer extends DefaultHandler {
	
	/**
	 * Elements with any other name are ignored. BUILD and EDITION must hold integers: a missing or
	 * non-numeric value throws NumberFormatException, which stops the whole parse and lands in the
	 * catch of startServices, so mappings later in the file are not started. Both values are bit
	 * masks, e.g. BUILD 3 matches build flags 1 and 2, while EDITION 5 matches 1 and 4 but not the
	 * admin server flag 2, since 5 & 2 is 0.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {	
		if ("TPIServiceMapping".equals(qName)) {
			String productName = attributes
					.getValue("PRODUCT_NAME");
			String serviceClassName = attributes
					.getValue("SERVICE_CLASS");
			String handlerClassName = attributes
					.getValue("HANDLER_CLASS");
			String dbHandlerClassName = attributes
					.getValue("DB_HANDLER_CLASS");
			int buildType = Integer.parseInt(attributes
					.getValue("BUILD"));
			int edition = Integer.parseInt(attributes
					.getValue("EDITION"));
			String loggerOut = attributes
					.getValue("LOGGER_OUT");
			String loggerErr = attributes
					.getValue("LOGGER_ERR");
			TPIServiceMapping tm = new TPIServiceMapping(productName,
					serviceClassName, handlerClassName, dbHandlerClassName,
					buildType, edition, loggerOut, loggerErr);
			if (tm.supportsBuild(getBuildType()) && tm.supportsEdition(getEdition())) {
				initializeService(tm);
			} else {
				AMLog.logAddOnIntegration("TPIService " + productName + " is not supported for build type: "+getBuildType()+" and edition: "+getEdition());
			}

		}
	}

	public static void startServices() {
		try {
			// The conf handler is set before parsing because the error path of APMI18NUtil reads
			// its error logger name from TPIConstants.
			TPIConstants.setLeftJoin(1);
			TPIConstants.setInnerJoin(2);
			TPIConstants.setDebugLogger(new ITOMTPIDebugLogger());
			TPIConstants.setOpmVariables(  (TPIOPMVariables)Class.forName("com.adventnet.appmanager.fault.APMReplaceableVariables").newInstance() );
			TPIConstants.setCommonConfHandler((CommonConfHandler)Class.forName("com.adventnet.appmanager.server.framework.itomtpi.APMCommonConfHandler").newInstance());
			TPIConstants.setI18NUtil((I18NUtil)Class.forName("com.adventnet.appmanager.server.framework.itomtpi.APMI18NUtil").newInstance());			
			File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF,"ITOMTPI.xml");
			// A missing or unreadable file is only logged, and no service is started.
			if (file.exists()) {
				if (file.canRead()) {
					SAXParser saxParser = AMSecurityUtil.getSecureSAXParser();
					AMLog.logAddOnIntegration("Parsing ITOMTPI.xml file to start TPIServices for integration");
					saxParser.parse(file,new TPIServiceInitializer());
				}else{
					AMLog.logAddOnIntegration("ITOMTPI.xml file is not readable.");
				}
			} else {
				AMLog.logAddOnIntegration("ITOMTPI.xml file not found in conf directory.");
			}
		} catch (Exception ex) {
			// Failures are printed and swallowed, so the caller's startup carries on without TPI
			// services.
			ex.printStackTrace();
		}
	}

	// Bit flag of the current build: 2 for plugin, 1 otherwise
	public static int getBuildType() {
		return PluginUtil.isPlugin() ? 2 : 1;
	}

	// Bit flag of the current edition: 1 professional, 2 admin server, 4 otherwise
	public static int getEdition() {
		return EnterpriseUtil.isProfEdition() ? 1
				: EnterpriseUtil.isAdminServer() ? 2
						: 4;
	}
	
	/**
	 * Builds the factory model from the mapping; the logger names are not null here because the
	 * TPIServiceMapping constructor substitutes defaults.
	 */
	private void initializeService(TPIServiceMapping sm) {
		AMLog.logAddOnIntegration("Initializing TPIService for " + sm.getProductName());
		TPIServiceFactoryModel tc = new TPIServiceFactoryModel();
		tc.setProductIdentifier(sm.getProductName());
		tc.setTpilogout(Logger.getLogger(sm.getLoggerOut()));
		tc.setTpilogerr(Logger.getLogger(sm.getLoggerErr()));
		// Proxy settings are put on the model only when ProxyUtil reports some; otherwise the
		// model carries none.
		if (!ProxyUtil.getProxyProps(true).isEmpty()) {
			ProxyProps pp = TPIService.propsToProxyprops(ProxyUtil.getProxyProps());
			tc.setProxyProps(pp);
		}
		tc.setServiceClass(sm.getServiceClassName());
		tc.setIntegratedProduct(TPIConstants.SupportedProducts.AppManager.toString());
		try {
			TPIGenericDao dbHandler = (TPIGenericDao) Class.forName(sm.getDbHandlerClassName()).newInstance();
			tc.setDbHandler(dbHandler);
			// For the one product name checked here, an extra helper instance is created by
			// reflection and set on the model before the service is built.
			if("Ansible".equals(sm.getProductName())) {
				AnsibleUtil tpiAnsible = (AnsibleUtil) Class.forName("com.me.apm.tpiservice.APMAnsibleUtil").newInstance();
				tc.setAnsibleInstance(tpiAnsible);
			}
			TPIService service = TPIServiceFactory.buildService(tc);
			TPIHandlerInterface handler = (TPIHandlerInterface) Class.forName(sm.getHandlerClassName()).newInstance();
			handler.setService(service);
			AMLog.logAddOnIntegration("TPIService initialized for " + sm.getProductName());
		} catch (Exception e) {
			// An exception ends only this mapping; startElement returns normally, so the parser
			// goes on to later elements.
			e.printStackTrace();
		}
	}

}
