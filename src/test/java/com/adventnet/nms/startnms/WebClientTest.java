package com.adventnet.nms.startnms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.security.authentication.NmsAuthenticationManager;
import com.adventnet.nms.security.authorization.NmsAuthManager;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import jdbc.CreateSchema;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The web client in its host: the server started with the event and security processes and
 * StartWebServer (the front-end modules and Tomcat); a user signs in, sees an alarm of the
 * database in the alarm view, and narrows the view with a custom view of its own; an event stored
 * before the start shows its details; a page asked for without sign-in goes to the sign-in page.
 */
class WebClientTest
{
	private static final List<String> PROCESSES = List.of(EventMgr.class.getName(), NmsAuthManager.class.getName(),
			NmsAuthenticationManager.class.getName(), StartWebServer.class.getName());

	/** this run's alarm (the database may hold an earlier run's rows) */
	private static final String ENTITY = "webclienttest-" + System.currentTimeMillis();

	private static String url;

	/** an event stored before this start (as after a restart) */
	private static int eventId;

	@BeforeAll
	@Timeout(value = 5, unit = TimeUnit.MINUTES)
	static void startServer() throws Exception
	{
		// a copy of the home holding only those processes, with the RMI registry and the web server on free ports
		Path home = Paths.get("").toAbsolutePath();
		Path root = Files.createTempDirectory("nmshome");
		try (Stream<Path> files = Files.walk(home))
		{
			for (Path p : (Iterable<Path>) files::iterator)
				if (Files.isDirectory(p)) Files.createDirectories(root.resolve(home.relativize(p).toString()));
				else Files.copy(p, root.resolve(home.relativize(p).toString()));
		}
		List<String> conf = Files.readAllLines(home.resolve("conf/NmsProcessesBE.conf"));
		List<String> kept = new ArrayList<>();
		for (int i = 0; i < conf.size(); i++)
			if (conf.get(i).startsWith("PROCESS ") && PROCESSES.contains(conf.get(i).substring(8).trim()))
				kept.addAll(conf.subList(i, i + 2));
		Files.write(root.resolve("conf/NmsProcessesBE.conf"), kept);
		List<String> params = new ArrayList<>();
		for (String line : Files.readAllLines(root.resolve("conf/serverparameters.conf")))
			params.add(line.startsWith("RMI_REG_PORT") ? "RMI_REG_PORT " + freePort() : line);
		Files.write(root.resolve("conf/serverparameters.conf"), params);
		int port = freePort();
		url = "http://127.0.0.1:" + port;
		// Nmsstarter's system properties, then NmsMainBE up to startNMSProcesses
		System.setProperty("webnms.rootdir", home.toString());
		System.setProperty("webserver.port", String.valueOf(port));
		InternalUtil.setInternalProperty("SERVER_TYPE", "BE");
		PureServerUtils.smallNet = true;
		PureServerUtils.useJDBC = true;
		PureUtils.rootDir = root.toString() + File.separator;
		PureUtils.usersDir = PureUtils.rootDir;
		InternalUtil.setInternalProperty("ROOT_DIR", PureUtils.rootDir);
		NmsUtil.readServerParams();
		FrameworkAPI.initializeResourceBundle();
		CreateSchema schema = new CreateSchema();
		schema.init(new String[] { "NMS_HOME", PureUtils.rootDir });
		FrameworkAPI.init();
		InitializeServer.setServerParams();
		RelationalUtil.initMetaInfo();
		schema.closeAllConnections();
		PureServerUtilsBE.initializeServerSocketBE(0);
		try (ResultSet rs = connection().createStatement().executeQuery("select coalesce(max(ID), 0) + 1 from Event");
				PreparedStatement ps = connection().prepareStatement("insert into Event (ID, TEXT, CATEGORY, NODE, ENTITY, SEVERITY, TTIME, SOURCE, GROUPNAME, OWNERNAME) values (?, ?, 'Threshold', 'web1', ?, 1, ?, '1', 'web1', 'NULL')"))
		{
			rs.next();
			eventId = rs.getInt(1);
			ps.setInt(1, eventId);
			ps.setString(2, "Disk full on " + ENTITY);
			ps.setString(3, ENTITY);
			ps.setLong(4, System.currentTimeMillis());
			ps.executeUpdate();
		}
		new BeginSmallProcess("NmsProcessesBE.conf");
		for (long end = System.currentTimeMillis() + 180000; !initialized() && System.currentTimeMillis() < end; ) Thread.sleep(500);
		assertTrue(initialized());
		// a critical and a major alarm of the database, as the fault manager stores them
		try (PreparedStatement ps = connection().prepareStatement("insert into Alert (ENTITY, OWNERNAME, ID, SOURCE, CATEGORY, SEVERITY, PREVIOUSSEVERITY, STRINGSEVERITY, CREATETIME, MODTIME, MMESSAGE, GROUPNAME, STAGE) values (?, 'NULL', 1, 1, 'Threshold', ?, 5, ?, ?, ?, ?, 'web1', 0)"))
		{
			String[][] alarms = {{ENTITY, "1", "Critical"}, {ENTITY + "-major", "2", "Major"}};
			for (String[] alarm : alarms)
			{
				ps.setString(1, alarm[0]);
				ps.setInt(2, Integer.parseInt(alarm[1]));
				ps.setString(3, alarm[2]);
				ps.setLong(4, System.currentTimeMillis());
				ps.setLong(5, System.currentTimeMillis());
				ps.setString(6, "CPU above 90% on " + alarm[0]);
				ps.executeUpdate();
			}
		}
	}

	@AfterAll
	static void removeAlarm() throws Exception
	{
		try (PreparedStatement ps = connection().prepareStatement("delete from Alert where ENTITY like ?"))
		{
			ps.setString(1, ENTITY + "%");
			ps.executeUpdate();
		}
		try (PreparedStatement ps = connection().prepareStatement("delete from Event where ID = ?"))
		{
			ps.setInt(1, eventId);
			ps.executeUpdate();
		}
	}

	@Test
	void signsInAndListsTheAlarmsOfTheDatabase() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		String refused = post(client, "/Login.do", "userName=admin&password=wrong");
		assertTrue(refused.contains("Sign-in failed") && !refused.contains("Signed in as"), refused);
		assertTrue(post(client, "/Login.do", "userName=admin&password=admin").contains("Signed in as admin"));
		String view = client.send(HttpRequest.newBuilder(URI.create(url + "/fault/AlarmView.do?entity=" + ENTITY)).build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(view.contains(ENTITY) && view.contains("CPU above 90% on " + ENTITY) && view.contains("Critical"), view);
	}

	@Test
	void aCustomViewNarrowsTheAlarmViewUntilRemoved() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertTrue(post(client, "/Login.do", "userName=admin&password=admin").contains("Signed in as admin"));
		String created = post(client, "/fault/AlarmCV.do", "viewId=Alerts&actionToPerform=create&cvName=Critical" + ENTITY + "&severity=Critical&entity=" + ENTITY + "*");
		assertTrue(created.contains("Critical" + ENTITY), created);
		String view = client.send(HttpRequest.newBuilder(URI.create(url + "/fault/AlarmView.do?viewId=Critical" + ENTITY)).build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(view.contains(">" + ENTITY + "<") && !view.contains(ENTITY + "-major"), view);
		String removed = client.send(HttpRequest.newBuilder(URI.create(url + "/fault/RemoveAlarmCV.do?viewId=Critical" + ENTITY)).build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(removed.contains("viewId=Alerts"), removed);
		try (PreparedStatement ps = connection().prepareStatement("select count(*) from PanelTree where NODEID = ?"))
		{
			ps.setString(1, "Critical" + ENTITY);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	void showsAnEventStoredBeforeTheStart() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertTrue(post(client, "/Login.do", "userName=admin&password=admin").contains("Signed in as admin"));
		String details = client.send(HttpRequest.newBuilder(URI.create(url + "/fault/EventDetails.do?id=" + eventId)).build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(details.contains("Disk full on " + ENTITY) && details.contains("Critical"), details);
	}

	@Test
	void aPageAskedForWithoutSignInGoesToSignInAndContinuesAfter() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		String signIn = client.send(HttpRequest.newBuilder(URI.create(url + "/fault/AlarmView.do?entity=" + ENTITY)).build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(signIn.contains("name=\"requestPath\" value=\"/fault/AlarmView.do\"") && signIn.contains("name=\"entity\" value=\"" + ENTITY + "\""), signIn);
		String welcome = post(client, "/Login.do", "userName=admin&password=admin&requestPath=/fault/AlarmView.do&entity=" + ENTITY);
		assertTrue(welcome.contains("/fault/AlarmView.do?entity=" + ENTITY), welcome);
	}

	private static String post(HttpClient client, String path, String form) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create(url + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	private static Connection connection() throws Exception
	{
		return NmsUtil.relapi.getConnection();
	}

	private static boolean initialized()
	{
		for (Object process : NmsUtil.runProcessModules.values())
			if (!((RunProcessInterface) process).isInitialized()) return false;
		return NmsUtil.runProcessModules.size() == PROCESSES.size() + 2;
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
