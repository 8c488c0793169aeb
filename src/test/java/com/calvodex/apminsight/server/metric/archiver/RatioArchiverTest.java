package com.calvodex.apminsight.server.metric.archiver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.sql.ResultSet;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;

/** A ratio metric's raw rows archived into one min/max/total row (runs in the home, on its database). */
class RatioArchiverTest {

  @Test
  void rowWithZeroDenominatorDoesNotSetTheMinimum() throws Exception {
    String home = new File(".").getCanonicalPath();
    CreateSchema schema = new CreateSchema();
    schema.init(new String[] { "NMS_HOME", home });
    schema.closeAllConnections();
    DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
    NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
    NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
    AMConnectionPool.getInstance();
    long res = 990201L;
    AMConnectionPool.executeUpdateStmt("create table if not exists apm_ratiotest_raw (RESOURCEID BIGINT, COLLECTIONTIME BIGINT, NUM BIGINT, DEN BIGINT)");
    AMConnectionPool.executeUpdateStmt("create table if not exists apm_ratiotest_arch (ARCHIVEDTIME BIGINT, RESOURCEID BIGINT, DURATION INTEGER, ATTRIBUTEID BIGINT, "
        + "MINVALUE BIGINT, MAXVALUE BIGINT, TOTAL BIGINT, TOTALCOUNT BIGINT)");
    AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where RESOURCEID=" + res);
    AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE) values (" + res + ", 'ratiotest', 'APM-Insight-Instance')");
    AMConnectionPool.executeUpdateStmt("insert into apm_ratiotest_raw values (" + res + ", 10, 0, 0), (" + res + ", 20, 1, 2), (" + res + ", 30, 3, 4)");
    try {
      assertEquals(true, RatioArchiver.percentage("NUM", "DEN").archive("apm_ratiotest_raw", "999999999", "RATIO", "RESOURCEID", 0, 100, "apm_ratiotest_arch", false));
      ResultSet rs = AMConnectionPool.executeQueryStmt("select MINVALUE, MAXVALUE from apm_ratiotest_arch where RESOURCEID=" + res);
      try {
        rs.next();
        assertEquals("50 75", rs.getLong(1) + " " + rs.getLong(2));
      } finally {
        AMConnectionPool.closeResultSet(rs);
      }
    } finally {
      AMConnectionPool.executeUpdateStmt("drop table apm_ratiotest_raw");
      AMConnectionPool.executeUpdateStmt("drop table apm_ratiotest_arch");
      AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where RESOURCEID=" + res);
    }
  }
}
