package com.adventnet.appmanager.vserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import jdbc.CreateSchema;

/**
 * Runs in the program's home with PostgreSQL set up as the README says: the VMs of a monitor group,
 * the way the VM actions select them.
 */
class VMUtilTest
{
    @Test
    void findsTheVirtualMachinesOfAGroupAndItsSubGroups() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();

        // a group holding a VM, a host and a sub-group with another VM
        long id = 910000000L + (System.currentTimeMillis() % 1000000L);
        AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where PARENTID between " + id + " and " + (id + 4));
        AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where RESOURCEID between " + id + " and " + (id + 4));
        AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (" + id + ",'mg','HAI','mg'),("
                + (id + 1) + ",'vm1','VirtualMachine','vm1'),(" + (id + 2) + ",'sub','HAI','sub'),(" + (id + 3) + ",'vm2','VirtualMachine','vm2'),("
                + (id + 4) + ",'esx','VMWare ESX/ESXi','esx')");
        AMConnectionPool.executeUpdateStmt("insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID,RELATIONSHIPID) values (" + id + "," + (id + 1) + ",0),("
                + id + "," + (id + 2) + ",0),(" + (id + 2) + "," + (id + 3) + ",0),(" + id + "," + (id + 4) + ",0)");

        StringBuilder childIds = new StringBuilder();
        VMUtil.getAllChildsinTree(String.valueOf(id), new String[] { "VirtualMachine" }, childIds);
        assertEquals(new TreeSet<String>(Arrays.asList(String.valueOf(id + 1), String.valueOf(id + 3))), new TreeSet<String>(Arrays.asList(childIds.toString().split(","))));
    }
}
