/*
 * Answers discovery and authentication for the Skype for Business Online monitor by passing the
 * properties to the shared Office365Util authCheck with the service name "SkypeForBusinessOnline".
 * Each data-collection run returns fixed key=value lines and does not query the tenant.
 */
package com.me.apm.office365.sfbonline.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.util.Office365Util;

import java.util.Properties;

public class SkypeForBusinessOnlineDataCollector implements CustomDCInf,DiscoveryInterface{
    
    Office365Util o365Util = null;
    
    public SkypeForBusinessOnlineDataCollector(){
        o365Util = Office365Util.getInstance();
    }
    
    @Override
    public Properties discover(Properties config) {
        // Discovery and the authentication check give the same result, since discover only
        // forwards its config here.
        Properties toreturn = this.CheckAuthentication(config);
        return toreturn;
    }
    
    @Override
    public Properties CheckAuthentication(Properties props) {
        return o365Util.authCheck(props, "SkypeForBusinessOnline");

    }
    
    @Override
    public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        String resId = props.getProperty("resourceid");
        String tenantName = props.getProperty("Office365TenantName");
        // The resource id and tenant name are used only in the log line. The output is the same
        // for every tenant, e.g. "script_message=<text>\nscript_availability=1\n", and
        // availability is always "1".
        String scriptMessage = ""; 
        String scriptAvailability = "1";
        AMLog.logCloudMonitorInfo("SkypeForBusinessOnline::callMain()::" + resId + "::DC started. " +
                                "Tenant=" + tenantName);

        scriptMessage = FormatUtil.getString("am.webclient.sfbonlin.service.depricated");
        output.append("script_message").append("=").append(scriptMessage).append("\n");
        output.append("script_availability").append("=").append(scriptAvailability).append("\n");

        return output.toString();
    }
    
}
