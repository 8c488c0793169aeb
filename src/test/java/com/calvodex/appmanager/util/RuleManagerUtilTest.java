package com.calvodex.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import jdbc.CreateSchema;

import org.junit.jupiter.api.Test;

/** The monitor group rules are all loaded, the ones saved without a description too. */
class RuleManagerUtilTest
{
    @Test
    void aRuleWithoutDescriptionIsLoadedWithTheOthers() throws Exception
    {
        System.setProperty("webnms.rootdir", new File(".").getCanonicalPath());
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", new File(".").getCanonicalPath() });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File("conf" + File.separator + "database_params.conf"));
        try (Connection db = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
                Statement st = db.createStatement())
        {
            st.executeUpdate("delete from AM_MG_RULEMANAGER");
            st.executeUpdate("delete from AM_ManagedObject where RESOURCEID=900001");
            st.executeUpdate("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (900001,'web-group','HAI','Web group')");
            st.executeUpdate("insert into AM_MG_RULEMANAGER (RULEID,NAME,MONITORGROUPHAID,CONDITION,DESCRIPTION) values (1,'described',900001,'c1','a rule')");
            st.executeUpdate("insert into AM_MG_RULEMANAGER (RULEID,NAME,MONITORGROUPHAID,CONDITION,DESCRIPTION) values (2,'plain',900001,'c2',null)");
        }
        ArrayList<Properties> rules = RuleManagerUtil.getMonitorGroupRuleList();
        assertEquals(2, rules.size());
    }
}
