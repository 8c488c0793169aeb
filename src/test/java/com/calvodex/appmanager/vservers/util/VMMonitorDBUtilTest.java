package com.calvodex.appmanager.vservers.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** The datastore rows of an ESX host's poll, as VMWareESXDataCollector asks for them. */
class VMMonitorDBUtilTest
{
    @Test
    void aDatastoreWithNoMetricValuesIsWrittenOnce()
    {
        Hashtable info = new Hashtable();
        info.put("name", "ds1");
        info.put("capacity", "100");
        info.put("usage", "40");
        info.put("free", "60");
        info.put("utilization", "40");
        info.put("freepercentage", "60");
        info.put("type", "VMFS");
        info.put("dsuuid", "uuid-1");
        Hashtable dsInfo = new Hashtable();
        dsInfo.put("ds1", info);
        Hashtable needToDC = new Hashtable();
        needToDC.put("ds1", "Yes");

        String rows = VMMonitorDBUtil.getDatastoreMetric(new ArrayList(), new ArrayList(), dsInfo, needToDC).toString();
        assertEquals(1, rows.split("\n").length, rows);
    }
}
