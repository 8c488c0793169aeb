package com.adventnet.me.opmanager.service.tpiservice.listener;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.service.SIEMService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the product's audit events (property AUDIT_LOG) and access events (ACCESS_LOG) and
 * hands each to the SIEM service, which queues it for every SIEM that asked for it. The flags
 * record where the listener is registered.
 */
public class SIEMListener implements PropertyChangeListener {

    /**
     * There is one shared instance, so the flags describe the single listener the product
     * registers.
     */
    private static final SIEMListener INSTANCE = new SIEMListener();

    /**
     * The flags are volatile so that a value set by the registering thread is seen by other
     * threads. propertyChange itself never reads them.
     */
    private volatile boolean auditLogListenerAdded = false;
    private volatile boolean accessLogListenerAdded = false;

    private SIEMListener() {
    }

    public static SIEMListener getInstance() {
        return INSTANCE;
    }

    public boolean isAuditLogListenerAdded() {
        return auditLogListenerAdded;
    }

    public void setAuditLogListenerAdded(boolean auditLogListenerAdded) {
        this.auditLogListenerAdded = auditLogListenerAdded;
    }

    public boolean isAccessLogListenerAdded() {
        return accessLogListenerAdded;
    }

    public void setAccessLogListenerAdded(boolean accessLogListenerAdded) {
        this.accessLogListenerAdded = accessLogListenerAdded;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String logType = event.getPropertyName();
        // Events of any other property, or whose new value is null or not a map, are dropped
        // without a log line.
        if (!(event.getNewValue() instanceof Map) || !("AUDIT_LOG".equals(logType) || "ACCESS_LOG".equals(logType))) {
            return;
        }
        // Each event gets its own map, as the service adds the module name to it.
        HashMap<Object, Object> data = new HashMap<>((Map<?, ?>) event.getNewValue());
        // Any failure in the service is logged and swallowed here, so it never reaches the code
        // that fired the event.
        try {
            SIEMService.getInstance().checkCriteriaAndPushToQueue(logType, data);
        } catch (Exception e) {
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMListener - propertyChange - " + logType + " : Exception - " + e);
        }
    }
}
