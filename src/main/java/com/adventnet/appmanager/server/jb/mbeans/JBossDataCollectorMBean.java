package com.adventnet.appmanager.server.jb.mbeans;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.ArrayList;
import java.util.Properties;

import javax.management.ObjectName;

import org.jboss.system.ServiceMBean;

/**
 * Management interface of the JBossDataCollector service deployed in the monitored JBoss server:
 * the operations the monitoring server invokes over JMX to read its applications, web modules,
 * EJBs, JDBC pools, JMS destinations, web server and JVM statistics.
 */
public interface JBossDataCollectorMBean extends ServiceMBean
{
    /**
     * Getter and setter together make the read-write attribute WebServiceName under the standard
     * MBean naming rules.
     */
    public ObjectName getWebServiceName();

    public void setWebServiceName(ObjectName webServiceName);

    public String getAgentVersion();

    public ArrayList getApplicationDetails(Properties conf) throws Exception;

    /**
     * No-argument getters here are attributes under those rules and are read with getAttribute.
     * The forms with parameters are operations, called through invoke with their signature.
     */
    public ArrayList getApplicationDetails();

    public ArrayList getWebModuleDetails(Properties conf);

    public ArrayList getEJBModuleDetails(Properties conf);

    public ArrayList getJDBCDetails(Properties conf);

    public ArrayList getConnectionPoolStats();

    public ArrayList getServletDetails(Properties config);

    public ArrayList getServletDetails(String webappid, String collectionTime, Object[] servlets, String webmodule) throws Exception;

    public ArrayList getEJBDetails(Properties config);

    public ArrayList getEJBMethodDetails(Properties config);

    public Properties getJettyServerDetails();

    /**
     * Only the return type differs from the attribute form: ApplnData here, Properties there.
     */
    public ApplnData getServerDetails(Properties conf);

    public Properties getServerDetails();

    public ArrayList getWebServerStats(Properties config);

    public ArrayList getJMSStats(Properties config);

    public Properties getWebServerStatistics();

    public ArrayList getJVMStats(Properties config);

    public Properties getJVMStats();
}
