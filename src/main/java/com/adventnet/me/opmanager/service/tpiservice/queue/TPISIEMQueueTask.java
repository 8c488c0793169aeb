package com.adventnet.me.opmanager.service.tpiservice.queue;

import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConnParamModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMFormatModel;
import com.adventnet.me.opmanager.service.tpiservice.service.SIEMService;

import java.util.HashMap;

/**
 * One event to send to one SIEM: its data, the format and the SIEM's address.
 */
public class TPISIEMQueueTask implements Runnable {

    private final SIEMFormatModel format;
    private final SIEMConnParamModel connParam;
    /**
     * Raw map passed on as is, not copied, so caller changes made before run take effect.
     */
    private final HashMap map;
    private final String logType;

    public TPISIEMQueueTask(SIEMFormatModel format, SIEMConnParamModel connParam, HashMap map, String logType) {
        this.format = format;
        this.connParam = connParam;
        this.map = map;
        this.logType = logType;
    }

    public String getLogType() {
        return logType;
    }

    @Override
    public void run() {
        try {
            // A failure is logged with its logType and the event is dropped, not re-queued. The
            // exception never reaches the dispatcher.
            SIEMService.getInstance().processSIEMEvent(logType, format, connParam, map);
        } catch (Exception e) {
            com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.getDebugLogger().log("TPISIEM - TPISIEMQueueTask - " + logType + " not sent : " + e);
        }
    }
}
