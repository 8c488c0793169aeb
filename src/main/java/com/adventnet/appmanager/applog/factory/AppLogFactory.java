/*
 * Serves as the one factory through which the applog wrapper gets its loggers and product-side
 * providers. Loggers live in a static map keyed by LoggerType. The map is filled with CommonLogger
 * objects when the class loads, can be replaced through setLogger, and can be restored through
 * resetToDefault. getLogger, the three named logger getters and the logSevere/logInfo helpers all
 * read that shared map, so a replacement is seen by every caller. Each provider getter builds a
 * new implementation object on every call.
 */
package com.adventnet.appmanager.applog.factory;

import com.adventnet.appmanager.applog.impl.ApmProductConstantsImpl;
import com.adventnet.appmanager.applog.impl.ApplogConstantsImpl;
import com.adventnet.appmanager.applog.impl.ApplogRedisImpl;
import com.adventnet.appmanager.applog.impl.ApplogWmsProviderImpl;
import com.adventnet.appmanager.applog.impl.MSPConfigurationProviderImpl;
import com.adventnet.appmanager.applog.impl.PersistenceProviderImpl;
import com.adventnet.appmanager.applog.impl.ResourceProviderImpl;
import com.adventnet.appmanager.applog.impl.UserContextImpl;
import com.adventnet.appmanager.applog.impl.UserCredentialProviderImpl;
import com.adventnet.appmanager.applog.impl.UserRolesImpl;
import com.adventnet.appmanager.applog.impl.UtilProviderImpl;
import com.adventnet.appmanager.applog.impl.ZohoLogsAPIImpl;
import com.adventnet.appmanager.applog.logger.impl.CommonLogger;
import com.site24x7.applog.wrapper.factory.ApplogFactoryInterface;
import com.site24x7.applog.wrapper.interfaces.ApplogRedisUtilProvider;
import com.site24x7.applog.wrapper.interfaces.ApplogWmsProvider;
import com.site24x7.applog.wrapper.interfaces.MSPConfigurationProvider;
import com.site24x7.applog.wrapper.interfaces.PersistenceProvider;
import com.site24x7.applog.wrapper.interfaces.ProductConstantsProvider;
import com.site24x7.applog.wrapper.interfaces.ResourceProvider;
import com.site24x7.applog.wrapper.interfaces.S247ConstantsInterface;
import com.site24x7.applog.wrapper.interfaces.UserContext;
import com.site24x7.applog.wrapper.interfaces.UserCredentialProvider;
import com.site24x7.applog.wrapper.interfaces.UserRoles;
import com.site24x7.applog.wrapper.interfaces.UtilProvider;
import com.site24x7.applog.wrapper.interfaces.ZohoLogsAPIProvider;
import com.site24x7.applog.wrapper.logger.AppLogger;
import com.site24x7.applog.wrapper.logger.LoggerType;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

@SuppressWarnings("deprecation")
public class AppLogFactory implements ApplogFactoryInterface{

	/**
	 * Shared by every instance. ConcurrentHashMap rejects null keys and values, so a null type or
	 * logger passed to setLogger throws NullPointerException, and so does getLogger with a null
	 * type.
	 */
	private static final Map<LoggerType, AppLogger> LOGGERS = new ConcurrentHashMap<>();
	private static AppLogFactory appLogFactory = null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ApplogFactoryInterface getInstance() {
		if(appLogFactory == null) {
			appLogFactory = new AppLogFactory();
		}
		return appLogFactory;
	}

	static {
		resetToDefault();
	}

	@Override
	public AppLogger getLogger(LoggerType type){
		return LOGGERS.get(type);
	}

	@Override
	public UserRoles getUserRoles(Long userId) {
		return new UserRolesImpl();
	}

	@Override		
	public UserContext getUserContext() {
		return new UserContextImpl();
	}


	/**
	 * The returned provider is bound to the given locale, so a caller needing another locale must
	 * ask again.
	 */
	@Override
	public ResourceProvider getResourceProvider(Locale locale) {
		return new ResourceProviderImpl(locale);
	}

	@Override
	public UserCredentialProvider getUserCredentialProvider() {
		return new UserCredentialProviderImpl();
	}

	@Override
	public AppLogger getWebClientLogger() {
		return getLogger(LoggerType.WEBCLIENT);
	}

	@Override
	public AppLogger getCommonLogger() {
		return getLogger(LoggerType.COMMON);
	}

	@Override
	public AppLogger getServerLogger() {
		return getLogger(LoggerType.SERVER);
	}

	@Override
	public UtilProvider getUtilProvider() {
		return new UtilProviderImpl();
	}

	@Override
	public MSPConfigurationProvider getMSPConfigurationProvider() {
		return new MSPConfigurationProviderImpl();
	}

	public PersistenceProvider getPersistenceProvider() {
		return new PersistenceProviderImpl();
	}

	public ApplogWmsProvider getApplogWmsProvider() {
		return new ApplogWmsProviderImpl();
	}

	public ZohoLogsAPIProvider getZohoLogsApiProvider() {
		return new ZohoLogsAPIImpl();
	}

	public ProductConstantsProvider getProductConstants(){
		return new ApmProductConstantsImpl();
	}

	public S247ConstantsInterface getConstants(){
		return new ApplogConstantsImpl();
	}

	public ApplogRedisUtilProvider getRedisProvider(){
		return new ApplogRedisImpl();
	}

	/**
	 * Replaces the logger for that type for all callers, until resetToDefault or another setLogger
	 * call.
	 */
	public static void setLogger(LoggerType type, AppLogger logger){
		LOGGERS.put(type, logger) ;
	}
	
	/**
	 * Puts a separate new CommonLogger under each of the three default types, undoing setLogger
	 * for those types; loggers set under any other type stay in the map.
	 */
	public static void resetToDefault() {
		LOGGERS.put(LoggerType.WEBCLIENT, new CommonLogger());
		LOGGERS.put(LoggerType.COMMON, new CommonLogger());
		LOGGERS.put(LoggerType.SERVER, new CommonLogger());
	}
	
	/**
	 * These helpers go through the COMMON entry, so setLogger(LoggerType.COMMON, x) sends their
	 * messages to x.
	 */
	public void logSevere(String msg) {
		getLogger(LoggerType.COMMON).log(Level.SEVERE, msg);
	}
	
	public void logSevere(String msg, Exception e) {
		getLogger(LoggerType.COMMON).log(Level.SEVERE, msg, e);
	}

	public void logInfo(String msg) {
		getLogger(LoggerType.COMMON).log(Level.INFO, msg);
	}
}
