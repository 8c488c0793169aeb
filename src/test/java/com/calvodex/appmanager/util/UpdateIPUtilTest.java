package com.calvodex.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jdbc.CreateSchema;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A new address for a service monitor, its name left as it is, keeps the monitor's names. */
class UpdateIPUtilTest
{
    @Test
    void aNewAddressForAServiceKeepsItsName() throws Exception
    {
        System.setProperty("webnms.rootdir", new File(".").getCanonicalPath());
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", new File(".").getCanonicalPath() });
        schema.closeAllConnections();
        String name = "IF-db1_MSSQL-DB-server_1433";
        DBParamsParser params = DBParamsParser.getInstance(new File("conf" + File.separator + "database_params.conf"));
        try (Connection db = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
                Statement st = db.createStatement())
        {
            st.executeUpdate("delete from AM_ManagedObject where RESOURCEID=900020");
            st.executeUpdate("delete from CollectData where RESOURCENAME like 'IF-%db1%'");
            st.executeUpdate("delete from InetService where NAME like 'IF-%db1%'");
            st.executeUpdate("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (900020,'" + name + "','MSSQL-DB-server','db1 SQL')");
            st.executeUpdate("insert into CollectData (RESOURCENAME,COMPONENTNAME,DISPLAYNAME,TARGETADDRESS,RESOURCETYPE,POLLINTERVAL) values ('" + name + "','MSSQLDB','db1 SQL','10.9.9.1','MSSQL-DB-server',300)");
            st.executeUpdate("insert into InetService (NAME,OWNERNAME,TARGETADDRESS,INTERFACENAME,TARGETNAME) values ('" + name + "','NULL','10.9.9.1','IF-db1','db1')");
            st.executeUpdate("insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,IMAGEPATH) select 900020,'MSSQL-DB-server','' where not exists (select 1 from AM_ManagedResourceType where RESOURCETYPE='MSSQL-DB-server')");
        }
        Map<String, Boolean> mode = new HashMap<>();
        mode.put("replaceHostIP", false);
        mode.put("replaceHost", false);
        mode.put("replaceIP", true);
        mode.put("updateAllMonitors", false);
        UpdateIPUtil.updateIPInDBAndNmsCache(Arrays.asList("900020"), mode, new JSONObject().put("900020", "10.9.9.2").put("newResourceName_900020", "db1"));
        try (Connection db = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
                Statement st = db.createStatement();
                ResultSet rs = st.executeQuery("select mo.RESOURCENAME, cd.TARGETADDRESS from AM_ManagedObject mo join CollectData cd on cd.RESOURCENAME=mo.RESOURCENAME where mo.RESOURCEID=900020"))
        {
            rs.next();
            assertEquals(name + " 10.9.9.2", rs.getString(1) + " " + rs.getString(2));
        }
    }
}
