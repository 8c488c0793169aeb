package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.jb.data.JDBCDetails;
import com.adventnet.appmanager.server.wlogic.data.*;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** The relational objects of the application servers' collected data fill the object they are given from a stored row. */
class RelationalWLSDataTest
{
    @Test
    void aStoredRowFillsTheGivenDataObject()
    {
        Object[][] pairs = {
            { new RelationalWLSClusterData(), new WLSClusterData() }, { new RelationalWLSEJBData(), new WLSEJBData() },
            { new RelationalWLSJDBCData(), new WLSJDBCData() }, { new RelationalWLSJVMData(), new WLSJVMData() },
            { new RelationalWLSServletData(), new WLSServletData() }, { new RelationalWLSThreadData(), new WLSThreadData() },
            { new RelationalWLSWebAppData(), new WLSWebAppData() }, { new RelationalJBJDBCData(), new JDBCDetails() } };
        for (Object[] pair : pairs)
        {
            Properties row = new Properties();
            row.setProperty("resourceName", "wls1");
            row.setProperty("componentName", "WEBLOGIC-server");
            ApplnData data = (ApplnData) pair[1];
            assertTrue(((RelationalObject) pair[0]).fillProperties(data, row));
            assertEquals("wls1", data.getProperties().getProperty("resourceName"), pair[0].getClass().getSimpleName());
        }
    }
}
