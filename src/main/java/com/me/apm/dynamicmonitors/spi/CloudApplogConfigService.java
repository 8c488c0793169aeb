/*
 * Stands in for the AppLogs sink: log data and log-type creation are only logged at debug level
 * and dropped. Data ids are derived from the CRC32 checksum of the text.
 */
package com.me.apm.dynamicmonitors.spi;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cf.platform.utility.IApplogConfigService;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class CloudApplogConfigService implements IApplogConfigService {

    private static final String CLASS = "CloudApplogConfigService";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    public void insertDataToZLogs(String logtype, String content) {
        // The content is discarded; only its length is logged, and zero for null.
        AMLog.logCloudMonitorDebug(CLASS + "::insertDataToZLogs::No AppLogs sink in APM; dropping"
                + "::logtype=" + logtype + "::bytes=" + (content == null ? 0 : content.length()));
    }

    @Override
    public void createInternalLogType(Long userId, String logtype) {
        AMLog.logCloudMonitorDebug(CLASS + "::createInternalLogType::No AppLogs sink in APM; ignoring"
                + "::userId=" + userId + "::logtype=" + logtype);
    }

    @Override
    public Long generateDynamicDataId(String raw) {
        // Deterministic id derived from the CRC32 of the input text
        CRC32 crc = new CRC32();
        // String.valueOf turns null into "null", so null and the text "null" get the same id. Ids
        // fall between 0 and 2^32-1 because CRC32 is an unsigned 32-bit value.
        crc.update(String.valueOf(raw).getBytes(UTF_8));
        return crc.getValue();
    }
}
