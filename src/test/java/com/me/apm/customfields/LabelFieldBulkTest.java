package com.me.apm.customfields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.customfields.core.CustomFieldManager;
import com.me.apm.customfields.core.bulkaction.CustomFieldOperation;
import java.io.File;
import java.util.List;
import jdbc.CreateSchema;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A bulk operation on a label field, as the bulk action hands it to the custom field manager (runs in the home, on
 * PostgreSQL as the README sets it up; the pools only).
 */
class LabelFieldBulkTest
{
    private static final int ID = 920000000 + (int) (System.currentTimeMillis() % 1000000L);

    @BeforeAll
    static void pools() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();
    }

    @Test
    void aRemoveAllWithNoLabelValueRemovesEveryLabelOfTheResource() throws Exception
    {
        AMConnectionPool.executeUpdateStmt("insert into AM_MYFIELDS_METADATA (FIELDID, DISPLAYNAME, FIELDTYPE, ENABLED) values (" + ID + ", 'labels', 0, 1)");
        AMConnectionPool.executeUpdateStmt("insert into AM_MYFIELDS_LABELDATA (RELATIONID, RESOURCEID, VALUEID) values (1, " + ID + ", 7), (2, " + ID + ", 8)");
        CustomFieldManager.bulkAssignCustomFields(CustomFieldOperation.REMOVE_ALL.name(), ID, "", List.of(ID));
        assertEquals(0, DBUtil.getRows("select VALUEID from AM_MYFIELDS_LABELDATA where RESOURCEID=" + ID).size());
    }
}
