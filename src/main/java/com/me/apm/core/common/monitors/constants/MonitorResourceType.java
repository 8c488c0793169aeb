/*
 * Lists several monitor resource kinds, each with an integer id, and holds string labels for other
 * monitor types. The id sits in a mutable field, so calling setId changes the id of that constant
 * for all code using it.
 */
package com.me.apm.core.common.monitors.constants;

public enum MonitorResourceType {
    VCENTRE_HAI(3),
    RHV_HAI(1014),
    OVM_HAI(5),
    HORIZON_HAI(4),

    ;

	public static final String UNKNOWN_SYS = "Unknown";
	public static final String JMX_AGENT_SER = "AdventNet JMX Agent";
	public static final String APM_INSIGHT_INSTANCE_APP = "APM-Insight-Instance";
	public static final String APM_INSIGHT_APPLICATION_APP = "APM-Insight-Application";
	public static final String ORACLE_VM_SERVER_VIR = "OracleVM Server";
	public static final String RHEV_HOST_VIR = "RHEV Host";
	public static final String APM_INSIGHT_APP = "APM Insight";
	public static final String EXCHANGE_SERVER_MS = "Exchange-server";
	public static final String DOT_NET_APP = ".Net";
	public static final String WINDOWS_PERFORMANCE_COUNTERS = "Generic WMI";
	public static final String PING_EUM_SER = "Ping Monitor";
	public static final String TELNET_EUM_SER = "Telnet (EUM)";
	
	

    private int id;
    /**
     * No constant uses this constructor; a constant declared without an argument would keep the
     * default id 0.
     */
    private MonitorResourceType(){
    }
    private MonitorResourceType(int value){
        setId(value);
    }
    public int getId() {
        return id;
    }
    public void setId(int value) {
        this.id = value;
    }
}
