/*
 * Entry point for Horizon View data collection and credential checks, both dispatching on the
 * VERSION read from the discovery argument map. For version 7, collection delegates to the EUM
 * collector with a VMwareViewDCImpl executor and returns its "xmlResponse". For version 8, it runs
 * the PowerShell collection with every metric selected and converts the JSON reply.
 * CheckAuthentication rejects non-Windows servers first, then runs the version's script and
 * converts the JSON reply into Properties.
 */
package com.calvodex.appmanager.vdesktops.vmware;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.calvodex.eum.vdesktops.vmware.datacollection.VMwareViewAbstractDC;
import com.calvodex.eum.vdesktops.vmware.datacollection.VMwareViewEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class VMwareViewDataCollector implements CustomDCInf
{
	private VMwareHorizonViewUtil viewUtil = new VMwareHorizonViewUtil();
		
	
	@Override
	public String callMain(Properties props)
	{
		StringBuffer toReturn=new StringBuffer();
		String jsonResponse = null;
		try{
			
			HashMap<String,Object> dcArgs = viewUtil.getHorizonDiscoveryArgMap(props);
			// Unboxing a missing VERSION throws here, and the catch below logs it, leaving an
			// empty result.
			int version = (int) dcArgs.get("VERSION");
			
			switch(version) {
			
				case 7 : {
					VMwareViewEUMDataCollector eumDC = new VMwareViewEUMDataCollector();
					VMwareViewAbstractDC viewDCExecutor = new VMwareViewDCImpl();
				
					eumDC.setDataCollectionExecutor(viewDCExecutor);
					HashMap<String, String> eumResponse = eumDC.startDatacollection(props);
					toReturn.append(eumResponse.get("xmlResponse"));
					break;
				}
				case 8 : {
					dcArgs.put("SelectedMetric", "All");
					jsonResponse = viewUtil.getHVDataViaPowershell(dcArgs);
					toReturn.append(viewUtil.getHorizonView_v8_ConfData(jsonResponse));
					break;
				}
				// Unsupported versions land in the catch, so callMain returns an empty string
				// rather than failing the caller.
				default: throw new RuntimeException ("Version not supported for VMware View Datacollection : callMain : version=" +version);
			}
		}catch(Exception ee){
			// jsonResponse is only assigned in the version 8 branch, so the logged response is
			// null for other versions.
			AMLog.debug("HorizonView :: VMwareViewDataCollector :: Exception while datacollection :: "
					+ "message : " + ee.getMessage() +" :: Failure response:" + jsonResponse);
			ee.printStackTrace();
		}
		return toReturn.toString();
	}
	
	@Override
	public Properties CheckAuthentication(Properties props)
	{
		Properties authresult = new Properties(); 
				
		// The check runs before any arguments are read, so no script is attempted on a non-Windows
		// server.
		if(!AppManagerUtil.isWindows()) {
			authresult.put("authentication","failed");
			authresult.put("error", HorizonConstants.ErrorCode.UNSUPPORTED_OS.geti18NErrorMsg());
			return authresult;
		}
		
		HashMap<String,Object> dcArgs = viewUtil.getHorizonDiscoveryArgMap(props);
		// This method has no catch, so a missing VERSION propagates to the caller.
		int version = (int) dcArgs.get("VERSION");
		
		switch(version) {
			
			case 7 : {
				// Only version 7 needs the CheckAuth flag and an explicitly chosen script; version
				// 8 uses the argument map as returned.
				dcArgs.put("CheckAuth", "true");
				dcArgs.put("ScriptToExecute", HorizonConstants.PSScript.HORIZON_DC_SCRIPT_V7);
				String jsonResponse = viewUtil.getHVDataViaPowershell(dcArgs);
				authresult = viewUtil.getCheckAuthResultProps(jsonResponse);
				break;
			}
			case 8 : {
				String jsonResponse = viewUtil.getHVDataViaPowershell(dcArgs);
				authresult = viewUtil.getCheckAuthResultProps(jsonResponse);
				break;
			}
			// Unknown versions report a failed authentication with an error message instead of
			// throwing.
			default: {
				authresult.put("authentication","failed");
				authresult.put("error",HorizonConstants.ErrorCode.INCOMPATIBLE_SCRIPT_FOR_VERSION_CHOSEN.geti18NErrorMsg());	
				break;
			}
		}
		return authresult;
	}
}
