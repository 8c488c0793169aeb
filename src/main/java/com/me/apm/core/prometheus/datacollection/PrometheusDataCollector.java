/*
 * Dispatches data collection and authentication checks to a monitor-type-specific
 * PrometheusConfDCInf, chosen by the resource's monitor type. The implementation class is looked
 * up through PromUtils and created by reflection on every call, so no state is kept between calls.
 * After a collection run, the collector's state properties decide whether the monitor's Prometheus
 * down action is applied.
 */
package com.me.apm.core.prometheus.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.PrometheusDownAction;
import com.me.apm.core.prometheus.PrometheusManagerAPI;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class PrometheusDataCollector implements CustomDCInf {

    /**
     * Returns null when the class cannot be found or instantiated; a class that does not implement
     * PrometheusConfDCInf throws ClassCastException to the caller instead.
     */
    private PrometheusConfDCInf getConfDCObject(String monitorType)
    {
        PrometheusConfDCInf obj = null;
        try {
            obj = (PrometheusConfDCInf) Class.forName(PromUtils.getPrometheusDCClass(monitorType)).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String callMain(Properties args) {
        int resourceid = Integer.parseInt(args.getProperty("resourceid"));
        String monitortype = DBUtil.getMonitorTypeforResourceID(resourceid);
        // A fresh instance per call, so the state properties read below reflect only the run made
        // on this same object.
        PrometheusConfDCInf prometheusConfDCObj = getConfDCObject(monitortype); 
        String data = prometheusConfDCObj.callMain(args);
        // Must be read after callMain, since the properties come from that run.
        HashMap<String, String> monitorStateProps = prometheusConfDCObj.getMonitorStateProperties();
        handleMoAvailablility(resourceid, monitorStateProps.get("script_availability"));
        return data;
    }

    @Override
    public Properties CheckAuthentication(Properties args) {
        int resourceid = Integer.parseInt(args.getProperty("resourceid"));
        String monitortype = DBUtil.getMonitorTypeforResourceID(resourceid);
        return getConfDCObject(monitortype).CheckAuthentication(args);
    }

    private void handleMoAvailablility(long resid, String availability)
    {
        try {
            // Only the exact string "1" triggers the down action; null or any other value does
            // nothing.
            if("1".equals(availability))
            {
                PrometheusManagerAPI promManager = CoreAPIFactory.getPrometheusManagerAPI();
                PrometheusMonitor monitor = promManager.getMonitor(resid);
                Prometheus prometheus = promManager.getPrometheus(monitor.getPrometheusId());
                List<String> resourceIdList = new ArrayList<>();
                resourceIdList.add(String.valueOf(resid));
                String monitorType = monitor.getType();
                // valueOf throws for an unknown action name; that is caught below and only logged,
                // so the collected data is still returned.
                PrometheusDownAction downAction = PrometheusDownAction.valueOf(prometheus.getMonitorDownAction());
                // DOWN_MONITOR is skipped here, so only the other actions run, for this single
                // resource and with the POLLING source.
                if(downAction != PrometheusDownAction.DOWN_MONITOR)
                {
                    downAction.performAction(resourceIdList, monitorType, prometheus.getPrometheusId(), "POLLING");
                }
                
            }
        }
         catch (Exception e) {
            AMLog.debug("PrometheusDataCollector :: Exception in handleMoAvailablility :: ResourceId : "+resid+" :: Exception Message : "+e.getMessage());
            e.printStackTrace();
        }
    }
    
}
