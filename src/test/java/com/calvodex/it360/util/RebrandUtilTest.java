package com.calvodex.it360.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first rebrand rows of an MSP install with NCM beside it (runs in the home, on PostgreSQL as the README sets it
 * up; the NCM conf names the same database).
 */
class RebrandUtilTest {

  @Test
  void ncmBrandingRowIsWrittenToTheNcmDatabase(@TempDir Path install) throws Exception {
    String home = new File(".").getCanonicalPath();
    CreateSchema schema = new CreateSchema();
    schema.init(new String[] {"NMS_HOME", home});
    schema.closeAllConnections();
    DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
    NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
    NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
    AMConnectionPool.getInstance();
    AMConnectionPool.executeUpdateStmt("drop table if exists NCMRebranding");
    AMConnectionPool.executeUpdateStmt("create table NCMRebranding (COMPANYNAME TEXT, BRANDNAME TEXT, PRODUCTNAME TEXT, EMAILID TEXT, PHONENUMBER TEXT, WEBSITE TEXT, C7 TEXT, C8 TEXT)");
    // the install: applications/working beside networks/ncm, whose conf names the same database
    Path ncmConf = Files.createDirectories(install.resolve("networks/ncm/conf"));
    Files.writeString(ncmConf.resolve("server.xml"), "<Server/>");
    Files.copy(new File(home, "conf/database_params.conf").toPath(), ncmConf.resolve("database_params.conf"));
    String working = Files.createDirectories(install.resolve("applications/working")).toString();
    System.setProperty("webnms.rootdir", working);
    System.setProperty("user.dir", working);
    new RebrandUtil().persistMSPRebrandData();
    assertEquals(1, DBUtil.getRows("select * from NCMRebranding").size());
  }
}
