package com.adventnet.cf.core.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.cf.core.action.util.CFSettings;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Advanced settings handed in the input's cfSettings entry, and ids read from JSON text.
 */
class CFMonitorObjectTest
{
    @Test
    void settingsFromTheCfSettingsEntryAreKept()
    {
        CFMonitorObject monitor = new CFMonitorObject(null);

        monitor.loadAdvanceConfigurationSettings(new JSONObject(
            "{\"cfSettings\":{\"stopDiscovery\":true,\"applyTagsToChild\":[\"env:prod\"],\"resourceRemovalTime\":7}}"));

        CFSettings settings = monitor.getCFSettings();
        assertTrue(settings.isStopDiscovery());
        assertEquals("env:prod", settings.getApplyTagsToChild().getString(0));
        assertEquals(7, settings.getResourceRemovalTime());
    }

    @Test
    void idsParsedFromJsonTextAreRead()
    {
        CFMonitorObject monitor = new CFMonitorObject(new JSONObject("{\"monitorid\":101,\"parentid\":100}"));

        assertEquals(101L, monitor.getMonitorid());
        assertEquals(100L, monitor.parentid);
    }
}
