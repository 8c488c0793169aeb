/*
 * Discovery modes stored as the ints 0 to 3, with lookups by int and by constant name, and tests
 * that the task and the manager use to decide what to add and whether to schedule.
 * performDiscoveryScheduleAction stops discovery for the paused mode and starts it for every other
 * mode.
 */
package com.me.apm.core.prometheus.discovery;

import java.util.HashMap;
import java.util.Map;

public enum PrometheusDiscoveryType {

	PAUSE_DISCOVERY(0),
	DISCOVER_AND_MANAGE(1),
	DISCOVER_AND_UNMANAGE(2),
	SELECT_MONITORS(3);
	
	private int discoveryType;
	PrometheusDiscoveryType(int discoveryType) {
		this.discoveryType=discoveryType;
	}
	
	public int getValue(){
		return discoveryType;
    }

    private static Map<Integer, PrometheusDiscoveryType> lookup = new HashMap<Integer, PrometheusDiscoveryType>();

    static {
        for (PrometheusDiscoveryType option: PrometheusDiscoveryType.values()) {
            lookup.put(option.getValue(), option);
        }
    }
    
    public static PrometheusDiscoveryType get(int option) {
        // An int with no matching mode returns null.
        return lookup.get(new Integer(option));
    }
    
    public static int getValue(String type){
        // Takes the constant name; an unknown name throws IllegalArgumentException.
        return valueOf(type).getValue();
    }

	public boolean isDiscoveryPaused() {
		return PAUSE_DISCOVERY == this;
	}

	public boolean isEligibleForMOAddition() {
		return DISCOVER_AND_MANAGE == this || DISCOVER_AND_UNMANAGE == this;
	}

	public boolean isMonitorToBeUnManaged() {
		return DISCOVER_AND_UNMANAGE == this;
	}

	public void performDiscoveryScheduleAction(long prometheusId) {
		switch(this) {
		case DISCOVER_AND_MANAGE:
		case DISCOVER_AND_UNMANAGE:
		case SELECT_MONITORS:
			// SELECT_MONITORS is still scheduled, and the task then adds only the monitors chosen
			// for specific monitoring.
			PrometheusDiscoveryManager.startDiscovery(prometheusId);
			break;
		case PAUSE_DISCOVERY:
			PrometheusDiscoveryManager.stopDiscovery(prometheusId);
			break;
		default:
			break;
		}
	}
}
