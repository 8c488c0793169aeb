/*
 * Declares one callback that receives a success flag and the alarm's properties.
 */
package com.adventnet.me.opmanager.service.tpiservice.Report;

import java.util.Properties;

public interface TPIReportInterface {

    void report(boolean success, Properties alarmProp);
}
