package com.adventnet.nms.store.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.jb.data.JDBCDetails;
import com.adventnet.appmanager.server.wlogic.data.*;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.util.NmsUtil;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The relational objects of the application servers' collected data fill the object they are given from a stored row, and the EJB samples' object stores one in its table. */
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

    @Test
    void anEJBSampleIsStoredInItsTable() throws Exception
    {
        RelationalMapStoreTest.store();
        RelationalUtil.initMetaInfo(new String[] { "AM_WLS_EJBData" });
        RelationalWLSEJBData store = new RelationalWLSEJBData();
        store.init(NmsUtil.relapi);
        WLSEJBData sample = new WLSEJBData();
        Properties row = new Properties();
        row.setProperty("resourceName", "wls1");
        row.setProperty("componentName", "WEBLOGIC-server");
        row.setProperty("collectionTime", "1000");
        sample.setProperties(row);
        sample.setEJBName("OrderBean");
        Vector statements = store.getStatementsForAdd(sample);
        assertEquals(1, ((PreparedStatementWrapper) statements.get(0)).getPreparedStatement().executeUpdate());
    }
}
