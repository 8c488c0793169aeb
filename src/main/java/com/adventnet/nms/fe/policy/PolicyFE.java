/*
 * Front-end module that, unless the server runs in a single JVM, creates a PolicyAPIProxyImpl and
 * binds it in the RMI registry as NmsPolicyAPI at startup, then unbinds that name at shutdown.
 * Both main and callMain reach the bind through execute. A bind failure is logged, not thrown, and
 * getPolicyAPI looks up NmsPolicyAPI through NmsUtil.
 */
package com.adventnet.nms.fe.policy;

import com.adventnet.management.policydb.NmsPolicyAPI;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

public class PolicyFE implements RunProcessInterface {

    private static PolicyAPIProxyImpl policyapiproxy = null;
    private static boolean boundProxy = false;

    public static NmsPolicyAPI getPolicyAPI () 
    {
    	return (NmsPolicyAPI) NmsUtil.getAPI("NmsPolicyAPI");
    }
    
    public void callMain(String[] args) {
        execute(args);
        // Set after execute returns, so it becomes true even if the bind failed and was only
        // logged.
        this.isInitialized = true;
    }
    public boolean isInitialized() {
        return this.isInitialized;
    }
    private boolean isInitialized = false;

    public static void main(String[] args) {
	new PolicyFE();
	execute(args);
    }

    public  static void execute(String[] args){
	publishPolicyAPIProxy ();
	NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("Module PolicyFE Initialized"),3);
    }

    private static void publishPolicyAPIProxy ()
    {
    	try
    	{
	    if (!NmsMainFE.singleJVM)
            {
                policyapiproxy = new PolicyAPIProxyImpl();
                RMIUtil.bindObjectInRegistry(policyapiproxy, "NmsPolicyAPI", false);
	    }
    	}
    	catch (Exception e)
    	{
    		NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("In PolicyFE: RMI Bind Exception. NmsPolicyAPI wont be accessible via RMI ")+e,null);
    	}
    }

    public void shutDown() {
        if (!NmsMainFE.singleJVM)
        { 
            checkAndUnbind("NmsPolicyAPI");
        }
    }

    private void checkAndUnbind(String objName){
        try {
            // Unbinds only when the registry reports status 1 for the name; any other status
            // leaves it alone.
            if(RMIUtil.getRMIBindStatus(objName) == 1){
                NmsUtil.unbindObjectFromRegistry(objName);
            }
        }
        catch(Exception e) {
            NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception in unbinding : ")+objName+e,null);
        }
    }
}
