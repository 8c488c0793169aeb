/*
 * Startup module that the framework drives through RunProcessInterface. callMain waits for what it
 * needs, then creates the default business applications, monitors and dashboards, and shutDown
 * clears the object pool. On a managed server it first polls for about ten seconds until a global
 * config flag reports that the distribution IDs are inserted. In the IT360 MSP edition it instead
 * blocks until the AMServerFramework module is registered and initialized. isInitialized lets
 * other modules wait on this one in the same way.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtConnectorUtil;
import com.adventnet.appmanager.util.LoadFactorCalculator;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.me.apm.server.pool.AMObjectPool;
import com.me.apm.server.pool.AMObjectPoolFactoryImpl;

public class AMServerStartUp implements RunProcessInterface{
	/**
	 * Set at the start of callMain and returned by isInitialized, so dependent modules can poll
	 * for it.
	 */
	private boolean initialized = false;
	public AMServerStartUp(){
	}

	public void callMain(String[] args){
		initialized = true;
		try{
				if(EnterpriseUtil.isManagedServer()){
					//in case of managed server ensure that call to populateResourceGroups is made only after inserting distribution queries
					for(int i=0;i<10;i++){
						if("true".equals(DBUtil.getGlobalConfigValue("am.server.distribution.ids.inserted"))){
							break;
						}
						AMLog.debug("Enterprise : Going to sleep as DistributionQueries not inserted."+i);
						try{
							Thread.sleep(1000);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				if(EnterpriseUtil.isIt360MSPEdition()){
					// wait until AMServerFramework has been registered and initialized
					while(NmsUtil.runProcessModules.get("com.adventnet.appmanager.server.framework.AMServerFramework") == null ||
							((RunProcessInterface)NmsUtil.runProcessModules.
									get("com.adventnet.appmanager.server.framework.AMServerFramework")).isInitialized() == false){
						try{
							AMLog.debug("IT360 Thread sleep of AMServerFramework in AMServerStartUp for populateResourceGroups()");
							Thread.sleep(2000);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}else{
					// Default business application creation and the MySQL resource id setup run
					// only outside the MSP edition. parseInt throws if the config value is absent
					// or not numeric, and the outer catch then skips every remaining step.
					AMDefaultBACreator.addBAandMonitors();
					if(DBQueryUtil.isMysql()){
						LoadFactorCalculator.setMysqlResourceID(Integer.parseInt(DBUtil.getGlobalConfigValue("am.diagnostics.mysql")));
					}
				}
				// The steps from here on run on both paths, after the waits above.
				AMDefaultBACreator.setDiskIOStats();
				Constants.checkAndUpdateResourceGroup();
				DashboardUtil.addDefaultDashboardsIfNotPresent();
				if(Constants.isIt360){
				}
				// Dashboards for the external connector are created only when its show.nwd.widgets
				// property is true.
				if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.show.nwd.widgets")){
					DashboardUtil.checkAndCreateExtProdDashboards();
				}
				Constants.updateDefaultDasboardIds();
				Constants.updateIT360ResGpTypes();
		}catch(Exception e){
			e.printStackTrace();
		}
		if(!initialized){
			try{
				AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMServerStartUp Failure");
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			}catch(Exception e){
				AMLog.fatal("StartUp : Error occured when trying to shut down Applications Manager. "+e.getMessage(),e);
				e.printStackTrace();
			}
		}
	}

	public boolean isInitialized(){
		return initialized;
	}
	public void shutDown(){
		try{
			// Takes the pool from the factory and logs active plus idle counts before clearing, so
			// the log shows how many pooled objects were dropped.
			AMObjectPool pool = AMObjectPoolFactoryImpl.getFactory().createObjectPool();
			AMLog.debug("AMObjectPool :: Total Object Pooled = "+(pool.getNumActive() + pool.getNumIdle()));
			pool.clear();
			AMLog.debug("AMObjectPool :: Object cleared");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
