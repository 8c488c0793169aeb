package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.logsearch.index.api.ArchiveIndex;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import jdbc.CreateSchema;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Log files that agents leave in LogMonitoring, indexed as the server's start does it
 * (AMServerFramework.callMain), then searched by field as the log search asks (getRawAppData).
 */
class ApplogSearchTest {

    @Test
    void filesOfTwoLogTypesAreIndexedAndFoundByField() throws Exception {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        NmsUtil.relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        NmsUtil.relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        AMConnectionPool.getInstance();

        for (String type : new String[] { "testweb", "testsys", "testapp" }) {
            delete(Paths.get("server", "univindexes", type));
        }
        long now = System.currentTimeMillis();
        Path dir = Files.createDirectories(Paths.get("LogMonitoring"));
        Path web = dir.resolve("agent1_1_testweb_20260101_001.txt"), sys = dir.resolve("agent1_2_testsys_20260101_001.txt");
        Files.write(web, ("[{\"_zl_timestamp\":\"" + now + "\",\"host\":\"web1\",\"status\":200,\"request\":\"/index.html\"},"
                + "{\"_zl_timestamp\":\"" + now + "\",\"host\":\"web2\",\"status\":500,\"request\":\"/login\"}]").getBytes(StandardCharsets.UTF_8));
        Files.write(sys, ("[{\"_zl_timestamp\":\"" + now + "\",\"host\":\"web1\",\"program\":\"sshd\",\"message\":\"Accepted password\"}]").getBytes(StandardCharsets.UTF_8));

        assertTrue(AMLuceneIndexUtil.populateApplogConfigurations() && AMLuceneIndexUtil.populateIndexConfigurations());
        AMLuceneIndexUtil.getInstance().indexFile();
        for (int i = 0; i < 300 && (Files.exists(web) || Files.exists(sys)); i++) {
            Thread.sleep(100);
        }
        assertTrue(!Files.exists(web) && !Files.exists(sys), "the files are indexed and removed");

        HashMap r = search("testweb", "host,status,request", "logtype=\"testweb\" and status = 500", now);
        assertEquals("1", r.get("records"), r.toString());
        assertEquals("[[web2, 500, /login", r.get("data").toString().substring(0, 19));
        r = search("testsys", "host,program,message", "logtype=\"testsys\" and program = sshd", now);
        assertEquals("1", r.get("records"), r.toString());
        r = search("testweb", "host,status,request", "logtype=\"testweb\" and status != 500 count(*)", now);
        assertEquals("{COUNT=1}", String.valueOf(r.get("aggregation")), r.toString());
        r = search("testweb", "host,status,request", "logtype=\"testweb\" groupby(host, count(*))", now);
        assertEquals("2", r.get("records"), r.toString());
        r = search("testweb", "host,status,request", "logtype=\"testweb\" and status === (", now);
        assertEquals(1502, ((Map) r.get("error")).get("code"), r.toString());

        // a start's archive pass over the folders of other types keeps today's live indexers: a new type stays found
        Path app = dir.resolve("agent1_3_testapp_20260101_001.txt");
        Files.write(app, ("[{\"_zl_timestamp\":\"" + now + "\",\"host\":\"app1\"}]").getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 300 && Files.exists(app); i++) {
            Thread.sleep(100);
        }
        Thread pass = new Thread(new ArchiveIndex("basic", true));
        pass.start();
        do {
            r = search("testapp", "host", "logtype=\"testapp\" and host = app1", now);
            assertEquals("1", r.get("records"), r.toString());
        } while (pass.isAlive());

        // a name of three parts gives the log type without ".txt"; a record whose DateTime is null spares the ones after it
        delete(Paths.get("server", "univindexes", "testdt"));
        Path three = dir.resolve("agent1_4_testdt.txt");
        Files.write(three, ("[{\"_zl_timestamp\":\"" + now + "\",\"DateTime\":null,\"host\":\"dt1\"},{\"_zl_timestamp\":\"" + now + "\",\"host\":\"dt2\"}]").getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 300 && Files.exists(three); i++) {
            Thread.sleep(100);
        }
        r = search("testdt", "host", "logtype=\"testdt\" and host = dt2", now);
        assertEquals("1", r.get("records"), r.toString());
    }

    @Test
    void aPastDayOfTheHotFolderIsZippedWholeBeforeItGoes() throws Exception {
        Path type = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLOG_ARCHIVE_DIRECTORY, "testzip").toPath();
        delete(type);
        Path day = Files.createDirectories(type.resolve("hot").resolve(LocalDate.now().minusDays(1).toString()));
        Files.createDirectories(type.resolve("cold"));
        Files.write(day.resolve("a.txt"), "one".getBytes(StandardCharsets.UTF_8));
        Files.write(day.resolve("b.txt"), "two".getBytes(StandardCharsets.UTF_8));
        try (ZipFile zip = new ZipFile(DataArchiver.getInstance().createZipFile(type.toString(), "testzip"))) {
            for (String[] entry : new String[][] { { "a.txt", "one" }, { "b.txt", "two" } }) {
                assertEquals(entry[1], new String(zip.getInputStream(zip.getEntry(entry[0])).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(!Files.exists(day), "the archived day leaves the hot folder");
    }

    @Test
    void equalityValueWithColonOrOperatorWordStaysOneValue() throws Exception {
        assertEquals("(time:(\"10\\:30\"))", ApplogQueryParser.getInstance().convertQuery("time = 10:30", "testweb"));
        assertEquals("(msg:(\"x like y\"))", ApplogQueryParser.getInstance().convertQuery("msg = \"x like y\"", "testweb"));
    }

    private static HashMap search(String logType, String fields, String query, long now) throws Exception {
        Properties p = new Properties();
        p.setProperty("logtype", logType);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String f : fields.split(",")) {
            list.add(Collections.singletonMap("fieldName", f));
        }
        p.put("fields", list);
        return AMLuceneSearchUtil.getInstance().getRawAppData(query, 1, 50, true, new JSONObject(), now - 3600000L, now + 3600000L, p);
    }

    private static void delete(Path path) throws Exception {
        if (Files.exists(path)) {
            try (Stream<Path> s = Files.walk(path)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
