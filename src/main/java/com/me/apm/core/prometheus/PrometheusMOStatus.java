/*
 * States of a discovered Prometheus monitor, with numeric codes 0 to 2; addConfMonitor sets ADDED
 * once creation succeeds.
 */
package com.me.apm.core.prometheus;

import java.util.HashMap;
import java.util.Map;

public enum PrometheusMOStatus {
	CHOSEN_FOR_MONITORING(0),
	ADDED(1),
	UNSELECTED_FROM_MONITORING(2),
	;

private int moStatus;
private static Map<Integer, PrometheusMOStatus> lookup = new HashMap<Integer, PrometheusMOStatus>();

static {
    for (PrometheusMOStatus option : values()) { lookup.put(option.getValue(), option); }
} 

PrometheusMOStatus(int status) {
 this.moStatus = status;
}

public int getValue() { return moStatus; }

public static PrometheusMOStatus get(int option) { return lookup.get(new Integer(option)); } 

	/**
	 * An unknown or null name raises a PrometheusException that records this method name and the
	 * input string.
	 */
	public static int getValue(String type) {
		try {
			return PrometheusMOStatus.valueOf(type).getValue();
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_INVALID_MONITOR_STATUS.setInfo("methodName", "getValue(str)")
					.setInfo("paramStr", type), e);
		}
	}

	/**
	 * Goes from name to code and back to the constant, so an unknown name throws instead of
	 * returning null.
	 */
	public static PrometheusMOStatus get(String type) {

		return lookup.get(PrometheusMOStatus.getValue(type));
	}
}
