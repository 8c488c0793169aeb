package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jdbc.CreateSchema;

import org.junit.jupiter.api.Test;

/**
 * The SSL tool run as its users run it (checkSsl, in the home's working folder) on the home's database.
 */
class EnableOrDisableSslTest
{
    @Test
    void withNoSslSettingStoredTheConnectorIsEnabled() throws Exception
    {
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", new File(".").getCanonicalPath() });
        schema.closeAllConnections();
        AMConnectionPool.executeUpdateStmt("delete from AM_SERVERCONFIG where NAME='am.ssl.enabled'");
        Path conf = Paths.get("apache", "tomcat", "conf", "backup", "server.xml");
        Files.createDirectories(conf.getParent());
        Files.writeString(conf, "<!--<Connector port=\"SSL_PORT\" className=\"org.apache.catalina.connector.http.HttpConnector\"\n"
            + "     scheme=\"https\" useBodyEncodingForURI=\"true\"/>-->\n");
        try
        {
            EnableOrDisableSsl.main(new String[] { "checkSsl" });
            String xml = Files.readString(conf);
            assertFalse(xml.contains("<!--") || xml.contains("-->"), xml);
        }
        finally
        {
            Files.delete(conf);
            for (Path dir = conf.getParent(); dir != null; dir = dir.getParent())
                Files.delete(dir);
        }
    }
}
