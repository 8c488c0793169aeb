package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A sync task's meta as MASSyncUtil.addv3TasktoSync stores it (serializeTaskMeta) and AAMJobsSynch reads it back
 * (deserializeTaskMeta).
 */
class APISyncTaskServiceTest
{
    @Test
    void aTaskReadBackIsStoredAgainWithTheSameParams()
    {
        Map<String, String> params = new HashMap<>();
        params.put("port", "8080");
        for (String contentType : new String[] { "application/json", "application/x-www-form-urlencoded" })
        {
            APISyncTaskMeta meta = new APISyncTaskMeta(params, "/api/v3/config/smsmodem", "POST", "1", 8, 2);
            meta.setContentType(contentType);
            String stored = APISyncTaskService.serializeTaskMeta(meta);
            assertEquals(stored, APISyncTaskService.serializeTaskMeta(APISyncTaskService.deserializeTaskMeta(stored)), contentType);
        }
    }
}
