package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.AMPingDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.SSLCertificateDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.WebSocketDataCollector;
import com.adventnet.appmanager.server.framework.ftp.FTPMonitorDataCollector;
import com.adventnet.appmanager.server.framework.ldap.LDAPServerDataCollector;
import com.adventnet.appmanager.server.framework.mail.MailServerDataCollector;
import com.adventnet.appmanager.server.portmonitoring.datacollection.PortMonitor;
import com.adventnet.appmanager.server.restapi.datacollection.RestAPIDataCollector;
import com.adventnet.nms.util.FrameworkAPI;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

/**
 * The service checks' collectors, called as ConfDataCollector calls a conf type's collector (callMain with the monitor's
 * arguments), on servers the test starts on loopback: the JDK's HTTP and HTTPS servers, and Debian's slapd, pyftpdlib
 * and aiosmtpd (packages slapd, python3-pyftpdlib, python3-aiosmtpd); ping runs the system's ping (iputils-ping).
 * An answering service is up (script_availability=0) with its values, a mistaken one is down.
 */
class ServiceCheckCollectorsTest
{
    @Test
    void restApiAnswersWithItsResponseCode() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/api.json");
            byte[] body = (found ? "{\"status\":\"ok\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try
        {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String up = new RestAPIDataCollector().callMain(p("API", base + "/api.json", "Method", "G", "RespType", "JSON", "Timeout", "10", "resourceid", "1"));
            assertTrue(up.contains("script_availability=0") && up.contains("ResponseCode=200"), up);
            String missing = new RestAPIDataCollector().callMain(p("API", base + "/missing", "Method", "G", "RespType", "JSON", "Timeout", "10", "resourceid", "2"));
            assertTrue(missing.contains("script_availability=1"), missing);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void aWebSocketRefusedWith403RefreshesItsWebTokenAndTriesOnceMore() throws Exception
    {
        AtomicInteger handshakes = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { handshakes.incrementAndGet(); exchange.sendResponseHeaders(403, -1); exchange.close(); });
        server.start();
        try
        {
            String out = new WebSocketDataCollector().callMain(p("WebSocketURL", "ws://127.0.0.1:" + server.getAddress().getPort() + "/ws", "timeout", "5",
                    "CredentialDetails", "WEBTOKEN", "WEBTOKENVAL", "1", "resourceid", "13"));
            assertTrue(out.contains("script_availability=1") && handshakes.get() == 2, handshakes.get() + " handshakes: " + out);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void aWebSocketRetriedAfterA403ReportsTheRetrysReplyMismatch() throws Exception
    {
        // the first handshake is refused with 403; the second is taken and the reply lacks the expected text
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress()))
        {
            new Thread(() -> { for (int i = 0; i < 2; i++) try (Socket s = server.accept()) {
                String key = "";
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String line; !(line = in.readLine()).isEmpty(); ) if (line.startsWith("Sec-WebSocket-Key:")) key = line.substring(18).trim();
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes()));
                s.getOutputStream().write((i == 0 ? "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n"
                        : "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes());
                s.getOutputStream().write(i == 0 ? new byte[0] : new byte[] { (byte) 0x81, 4, 'p', 'o', 'n', 'g' });
                Thread.sleep(i * 1000);
            } catch (Exception e) { } }).start();
            String out = new WebSocketDataCollector().callMain(p("WebSocketURL", "ws://127.0.0.1:" + server.getLocalPort() + "/ws", "timeout", "5", "Message", "ping",
                    "ResponseContains", "hello", "CredentialDetails", "WEBTOKEN", "WEBTOKENVAL", "1", "resourceid", "14"));
            assertTrue(out.contains("script_availability=1") && !out.contains("5402") && !out.contains("ConnectionTime=-1"), out);
        }
    }

    @Test
    void sslCertificateGivesItsDaysLeft() throws Exception
    {
        Path dir = Files.createTempDirectory("ssltest");
        File keys = new File(dir.toFile(), "keys.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertTrue(keytool.waitFor() == 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        server.start();
        try
        {
            String out = new SSLCertificateDataCollector().callMain(p("domain", "localhost", "port", String.valueOf(server.getAddress().getPort()), "Timeout", "10",
                    "monitorLeafCertOnly", "False", "ignoreHostNameError", "true", "isProxyNeeded", "false", "resourceid", "3"));
            assertTrue(out.contains("script_availability=0") && out.matches("(?s).*DaysLeft=(29|30).*"), out);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void pingReachesLoopbackAndNotABadHost()
    {
        String up = new AMPingDataCollector().callMain(p("HostName", "127.0.0.1", "Timeout", "5", "resourceid", "4"));
        assertTrue(up.contains("script_availability=0") && up.contains("pack_loss=0"), up);
        String bad = new AMPingDataCollector().callMain(p("HostName", "no-such-host.invalid", "Timeout", "5", "resourceid", "5"));
        assertTrue(bad.contains("script_availability=1"), bad);
    }

    @Test
    void ldapSearchCountsItsEntriesAndAWrongPasswordOrAStoppedServerIsDown() throws Exception
    {
        Path dir = Files.createTempDirectory("ldaptest");
        int port = freePort();
        Files.createDirectories(dir.resolve("db"));
        Files.write(dir.resolve("slapd.conf"), List.of("include /etc/ldap/schema/core.schema", "include /etc/ldap/schema/cosine.schema",
                "include /etc/ldap/schema/inetorgperson.schema", "pidfile " + dir.resolve("slapd.pid"), "modulepath /usr/lib/ldap", "moduleload back_mdb",
                "database mdb", "suffix \"dc=test\"", "rootdn \"cn=admin,dc=test\"", "rootpw adminpass", "directory " + dir.resolve("db"), "access to * by * read"));
        Files.write(dir.resolve("base.ldif"), List.of("dn: dc=test", "objectClass: dcObject", "objectClass: organization", "o: test", "dc: test", "",
                "dn: cn=alice,dc=test", "objectClass: inetOrgPerson", "cn: alice", "sn: Alice"));
        run("/usr/sbin/slapadd", "-f", dir.resolve("slapd.conf").toString(), "-l", dir.resolve("base.ldif").toString());
        run("/usr/sbin/slapd", "-f", dir.resolve("slapd.conf").toString(), "-h", "ldap://127.0.0.1:" + port + "/");
        try
        {
            waitFor(port);
            String found = new LDAPServerDataCollector().callMain(p("LDAP Server", "127.0.0.1", "LDAP Server Port", String.valueOf(port), "Is Secured", "no",
                    "UserName", "cn=admin,dc=test", "Password", "adminpass", "Timeout", "10", "Search Base", "dc=test", "Search Filter", "cn=alice", "resourceid", "6"));
            assertTrue(found.contains("script_availability=0") && found.contains("SearchResultCount=1"), found);
            String wrong = new LDAPServerDataCollector().callMain(p("LDAP Server", "127.0.0.1", "LDAP Server Port", String.valueOf(port), "Is Secured", "no",
                    "UserName", "cn=admin,dc=test", "Password", "wrong", "Timeout", "10", "resourceid", "7"));
            assertTrue(wrong.contains("script_availability=1"), wrong);
            // a stopped server is down with the refusal as its reason
            run("/bin/sh", "-c", "kill $(cat " + dir.resolve("slapd.pid") + ")");
            for (int i = 0; i < 100 && Files.exists(dir.resolve("slapd.pid")); i++) Thread.sleep(100);
            String stopped = new LDAPServerDataCollector().callMain(p("LDAP Server", "127.0.0.1", "LDAP Server Port", String.valueOf(port), "Is Secured", "no", "Timeout", "10", "resourceid", "7"));
            assertTrue(stopped.contains("script_availability=1") && stopped.contains("Connection refused"), stopped);
        }
        finally
        {
            new ProcessBuilder("/bin/sh", "-c", "kill $(cat " + dir.resolve("slapd.pid") + ") 2>/dev/null").start().waitFor();
        }
    }

    @Test
    void ftpLogsInAndAWrongPasswordIsDown() throws Exception
    {
        Path dir = Files.createTempDirectory("ftptest");
        int port = freePort();
        Process ftp = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", String.valueOf(port), "-u", "ftpuser", "-P", "ftppass",
                "-d", dir.toString()).redirectErrorStream(true).redirectOutput(dir.resolve("ftp.log").toFile()).start();
        try
        {
            waitFor(port);
            String in = new FTPMonitorDataCollector().callMain(p("Target Address", "127.0.0.1", "Port No", String.valueOf(port), "User Name", "ftpuser",
                    "Password", "ftppass", "Timeout", "10", "Download File", "no", "Upload File", "no", "resourceid", "8"));
            assertTrue(in.contains("script_availability=0") && in.contains("loginTime="), in);
            String wrong = new FTPMonitorDataCollector().callMain(p("Target Address", "127.0.0.1", "Port No", String.valueOf(port), "User Name", "ftpuser",
                    "Password", "wrong", "Timeout", "10", "Download File", "no", "Upload File", "no", "resourceid", "9"));
            assertTrue(wrong.contains("script_availability=1"), wrong);
        }
        finally
        {
            ftp.destroy();
        }
        // a server that greets and then stalls at the login is down after the monitor's Timeout
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            new Thread(() -> { try (Socket s = silent.accept()) { s.getOutputStream().write("220 ready\r\n".getBytes()); Thread.sleep(15000); } catch (Exception e) { } }).start();
            String out = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new FTPMonitorDataCollector().callMain(p("Target Address", "127.0.0.1",
                    "Port No", String.valueOf(silent.getLocalPort()), "Timeout", "1", "Download File", "no", "Upload File", "no", "resourceid", "12")));
            assertTrue(out.contains("script_availability=1"), out);
        }
    }

    @Test
    void mailServerAnswersSmtpAndASilentOneIsDownAfterItsTimeout() throws Exception
    {
        int port = freePort();
        Process smtp = new ProcessBuilder("/usr/bin/python3", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + port).redirectErrorStream(true).start();
        try
        {
            waitFor(port);
            String out = new MailServerDataCollector().callMain(p("HostName", "127.0.0.1", "port", String.valueOf(port), "userName", "", "password", "", "emailId", "test@localhost",
                    "mailSubject", "test", "Timeout", "10", "resourceid", "10"));
            assertTrue(out.contains("script_availability=0") && out.contains("SMTPResponseTime="), out);
        }
        finally
        {
            smtp.destroy();
        }
        // a server that takes the connection and never greets is down after the monitor's Timeout, not the 30 s default
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            long start = System.currentTimeMillis();
            String out = new MailServerDataCollector().callMain(p("HostName", "127.0.0.1", "port", String.valueOf(silent.getLocalPort()), "userName", "", "password", "",
                    "Timeout", "1", "resourceid", "11"));
            assertTrue(out.contains("script_availability=1") && out.contains("eum.dc.errorcode.5311") && System.currentTimeMillis() - start < 10000, out);
        }
        // the add check names a host name that can't be resolved as such
        FrameworkAPI.initializeResourceBundle(); // the catalog, as NmsMainBE loads it
        Properties added = new MailServerDataCollector().CheckAuthentication(p("HostName", "no-such-host.invalid", "port", "25", "userName", "", "password", ""));
        assertTrue("failed".equals(added.getProperty("authentication")) && added.getProperty("error").contains("cannot be resolved"), added.toString());
        // and for SSL asked of a plain port and for a port that greets as a POP3 server, the catalog's texts, not their keys
        try (ServerSocket pop = new ServerSocket(0, 2, InetAddress.getLoopbackAddress()))
        {
            new Thread(() -> { while (true) try (Socket s = pop.accept()) { s.getOutputStream().write("+OK POP3 ready\r\n".getBytes()); Thread.sleep(500); } catch (Exception e) { return; } }).start();
            String ssl = new MailServerDataCollector().CheckAuthentication(p("HostName", "127.0.0.1", "port", String.valueOf(pop.getLocalPort()), "sslEnabled", "true")).getProperty("error");
            String other = new MailServerDataCollector().CheckAuthentication(p("HostName", "127.0.0.1", "port", String.valueOf(pop.getLocalPort()))).getProperty("error");
            assertTrue(ssl.contains("does not take SSL") && other.contains("another protocol"), ssl + " / " + other);
        }
    }

    @Test
    void aPortCommandIsUpOnItsSearchStringAndDownWhenTheReplyComesAfterTheTimeout() throws Exception
    {
        // one server answers the command at once with the search string, the other after the 1 s timeout without it
        for (String reply : new String[] { "0 READY", "2000 BUSY" })
        {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
            {
                new Thread(() -> { try (Socket s = server.accept()) { s.getInputStream().read(); Thread.sleep(Long.parseLong(reply.split(" ")[0])); s.getOutputStream().write((reply + "\n").getBytes()); Thread.sleep(500); } catch (Exception e) { } }).start();
                String out = new PortMonitor().callMain(p("host", "127.0.0.1", "port", String.valueOf(server.getLocalPort()), "timeout", "1", "command", "STATUS", "search", "READY"));
                assertTrue(out.contains("script_availability=" + (reply.contains("READY") ? 0 : 1)), out);
            }
        }
    }

    private static Properties p(String... kv)
    {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2)
            p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    private static void run(String... command) throws Exception
    {
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertTrue(process.waitFor() == 0, String.join(" ", command));
    }

    private static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    private static void waitFor(int port) throws Exception
    {
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            try (Socket s = new Socket("127.0.0.1", port)) { return; } catch (Exception e) { }
    }
}
