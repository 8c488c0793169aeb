package com.adventnet.nms.startnms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.appmanager.vservers.nutanix.FakePrism;
import com.calvodex.appmanager.vservers.nutanix.NutanixDataCollector;

import java.io.File;
import java.lang.reflect.Field;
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
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import jdbc.CreateSchema;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The web client in a whole-server start (every process of the home, on a fresh database of its
 * own): a Nutanix cluster monitor added as the add page adds it, against a Prism on loopback, has
 * its powered-off VM raise a critical alarm and events; a user signs in and sees that alarm,
 * narrows the alarm and event views with custom views and advanced searches by severity and
 * message, and opens the details of an event the server raised; twenty pages in a row that touch
 * the database each answer within seconds and give their connections back; a page asked for
 * without sign-in goes to the sign-in page.
 */
class WebClientTest
{
	private static String url;

	/** the running VM (vm-1) and the powered-off one (vm-2), which the server holds down */
	private static String runningVm, stoppedVm;

	@BeforeAll
	@Timeout(value = 8, unit = TimeUnit.MINUTES)
	static void startServer() throws Exception
	{
		// a copy of the installation (the start reads and writes ../conf of its home), with the RMI
		// registry on a free port, on a fresh database of its own
		Path install = Paths.get("").toAbsolutePath().getParent();
		// The whole parent directory is copied because the start reads and writes under conf of
		// its home, so the checked-out tree is left as it was. Files.walk gives a directory before
		// its contents, so each folder exists before files are copied into it.
		Path copy = Files.createTempDirectory("nmsinstall");
		try (Stream<Path> files = Files.walk(install))
		{
			for (Path p : (Iterable<Path>) files::iterator)
				if (Files.isDirectory(p)) Files.createDirectories(copy.resolve(install.relativize(p).toString()));
				else Files.copy(p, copy.resolve(install.relativize(p).toString()));
		}
		// The copy of the working directory, e.g. running in /x/home gives root <copy>/home.
		Path root = copy.resolve(Paths.get("").toAbsolutePath().getFileName().toString());
		List<String> params = new ArrayList<>();
		// Only the RMI_REG_PORT line changes; every other line is written back as read.
		for (String line : Files.readAllLines(root.resolve("conf/serverparameters.conf")))
			params.add(line.startsWith("RMI_REG_PORT") ? "RMI_REG_PORT " + freePort() : line);
		Files.write(root.resolve("conf/serverparameters.conf"), params);
		Path dbParams = root.resolve("conf/database_params.conf");
		DBParamsParser db = DBParamsParser.getInstance(dbParams.toFile());
		String dbUrl = db.getURL(), name = dbUrl.substring(dbUrl.lastIndexOf('/') + 1).split("\\?")[0], fresh = name + "_web";
		try (Connection c = DriverManager.getConnection(dbUrl, db.getUserName(), db.getPassword()); Statement st = c.createStatement())
		{
			// FORCE ends sessions still connected to a database left by an earlier run, which
			// would otherwise make the drop fail.
			st.execute("DROP DATABASE IF EXISTS " + fresh + " WITH (FORCE)");
			// template0 with UTF8 gives an empty database whatever template1 holds.
			st.execute("CREATE DATABASE " + fresh + " TEMPLATE template0 ENCODING 'UTF8'");
		}
		// Extensions belong to one database, so they are created in the fresh one before the
		// schema is made in it.
		try (Connection c = DriverManager.getConnection(dbUrl.replace("/" + name, "/" + fresh), db.getUserName(), db.getPassword()); Statement st = c.createStatement())
		{
			st.execute("CREATE EXTENSION IF NOT EXISTS pgcrypto; CREATE EXTENSION IF NOT EXISTS citext");
		}
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(dbParams))
			lines.add(line.startsWith("url ") ? line.replace("/" + name, "/" + fresh) : line);
		Files.write(dbParams, lines);
		// The parser is taken again from the rewritten file, since the instance above was read
		// before the url changed.
		DBParamsParser.getLatestInstance(dbParams.toFile());
		int port = freePort();
		url = "http://127.0.0.1:" + port;
		// Nmsstarter's system properties, then NmsMainBE up to startNMSProcesses
		System.setProperty("webnms.rootdir", root.toString());
		System.setProperty("webserver.port", String.valueOf(port));
		System.setProperty("ssl.port", AMAutomaticPortChanger.getsslport());
		System.setProperty("tomcatshutdown.port", AMAutomaticPortChanger.tomcatshutdownport());
		System.setProperty("webcontainer.port", AMAutomaticPortChanger.getwebcontainerport());
		System.setProperty("am.dbserver.type", AMAutomaticPortChanger.props.getProperty("am.dbserver.type"));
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
		// The schema's connections are closed only after the relational meta info is read.
		schema.closeAllConnections();
		PureServerUtilsBE.initializeServerSocketBE(0);
		new BeginSmallProcess("NmsProcessesBE.conf");
		// Waits up to four minutes, checking every half second, for every started process to
		// report itself initialized. The eight-minute @Timeout covers this wait and the
		// three-minute wait for the alarm below.
		for (long end = System.currentTimeMillis() + 240000; !initialized() && System.currentTimeMillis() < end; ) Thread.sleep(500);
		// The loop can also end on time, so initialization is asserted here.
		assertTrue(initialized());
		// behind the licence check: the test's own call gives the licence stand-in monitors
		field(Wield.getInstance(), "bare").set(Wield.getInstance(), true);
		((Properties) field(FreeEditionDetails.getFreeEditionDetails(), "amsProps").get(FreeEditionDetails.getFreeEditionDetails())).setProperty("NumberOfMonitors", "-1");
		// a Nutanix cluster monitor as the add page adds it; the server adds its VMs and polls them
		int prismPort = freePort();
		FakePrism.start(prismPort);
		Properties monitor = new Properties();
		monitor.setProperty("HostName", "127.0.0.1");
		monitor.setProperty("Port", String.valueOf(prismPort));
		monitor.setProperty("UserName", "admin");
		monitor.setProperty("Password", "secret");
		monitor.setProperty("CredentialDetails", "nocm");
		monitor.setProperty("AddVMS", "2");
		monitor.setProperty("APIVersion", "v2");
		// The check gets a clone, so whatever it adds to its argument stays out of the monitor
		// handed to createMo.
		monitor.put("authresult", new NutanixDataCollector().CheckAuthentication((Properties) monitor.clone()));
		monitor.setProperty("montype", "Nutanix");
		monitor.setProperty("displayname", "nutanixweb");
		new CreateNewMo().createMo(monitor);
		// Waits up to three minutes, once a second, for the critical alarm of the powered-off VM;
		// the assert below fails if it never comes.
		for (long end = System.currentTimeMillis() + 180000; count("select count(*) from Alert where SEVERITY=1 and MMESSAGE like 'db-vm is down%'") == 0 && System.currentTimeMillis() < end; ) Thread.sleep(1000);
		runningVm = value("select RESOURCEID from AM_ManagedObject where TYPE='NutanixVirtualMachine' and RESOURCENAME='vm-1'");
		stoppedVm = value("select RESOURCEID from AM_ManagedObject where TYPE='NutanixVirtualMachine' and RESOURCENAME='vm-2'");
		// Exactly one critical alarm for the stopped VM's entity, its resource id followed by
		// _78900, the entity the tests below open.
		assertEquals(1, count("select count(*) from Alert where SEVERITY=1 and ENTITY='" + stoppedVm + "_78900'"));
	}

	@Test
	void signsInAndListsTheAlarmsTheServerRaised() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		String refused = post(client, "/Login.do", "userName=admin&password=wrong");
		// The wrong password must show the failure and no signed-in user.
		assertTrue(refused.contains("Sign-in failed") && !refused.contains("Signed in as"), refused);
		assertTrue(post(client, "/Login.do", "userName=admin&password=admin").contains("Signed in as admin"));
		// The client's own cookie manager keeps the session of the sign-in above for this request.
		String view = get(client, "/fault/AlarmView.do?entity=" + stoppedVm + "_78900");
		assertTrue(view.contains("db-vm is down.") && view.contains("Critical"), view);
	}

	@Test
	void customViewsAndSearchesBySeverityAndMessageGiveTheRowsOfTheDatabase() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertTrue(post(client, "/Login.do", "userName=admin&password=admin").contains("Signed in as admin"));
		// Both counts are of critical rows mentioning -vm. The line below also requires
		// non-critical rows of each, so a view or search that ignored severity would show more
		// rows than these counts.
		String alarms = "select count(*) from Alert where SEVERITY=1 and MMESSAGE like '%-vm%'", events = "select count(*) from Event where SEVERITY=1 and TEXT like '%-vm%'";
		assertTrue(count(alarms) > 0 && count("select count(*) from Alert where SEVERITY<>1 and MMESSAGE like '%-vm%'") > 0 && count("select count(*) from Event where SEVERITY<>1 and TEXT like '%-vm%'") > 0);
		assertTrue(post(client, "/fault/AlarmCV.do", "viewId=Alerts&actionToPerform=create&cvName=CriticalVms&severity=Critical&message=*-vm*").contains("CriticalVms"));
		String view = get(client, "/fault/AlarmView.do?viewId=CriticalVms");
		// The entity is matched between > and <, so only a cell holding exactly it counts.
		assertTrue(view.contains(">" + stoppedVm + "_78900<"), view);
		assertEquals(count(alarms), records(view));
		assertTrue(get(client, "/fault/RemoveAlarmCV.do?viewId=CriticalVms").contains("viewId=Alerts"));
		// Removing the view also removes its PanelTree node.
		assertEquals(0, count("select count(*) from PanelTree where NODEID='CriticalVms'"));
		assertTrue(post(client, "/fault/EventCV.do", "viewId=Events&actionToPerform=create&cvName=CriticalVmEvents&severity=Critical&text=*-vm*").contains("CriticalVmEvents"));
		assertEquals(count(events), records(get(client, "/fault/NetworkEvent.do?viewId=CriticalVmEvents")));
		// The property, condition and value parameters repeat and pair by position. The string
		// ends in property= so each call appends its second property: message for alarms, text for
		// events.
		String search = "method=search&logicalCondition=0&property=severity&condition=equals&value=Critical&condition=contains&value=-vm&property=";
		assertEquals(count(alarms), records(post(client, "/fault/AlarmAdvSearch.do", search + "message&ComplexSearchView=Alerts")));
		assertEquals(count(events), records(post(client, "/fault/EventAdvSearch.do", search + "text&ComplexSearchView=Events")));
	}

	@Test
	void showsTheDetailsOfAnEventTheServerRaised() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertTrue(post(client, "/Login.do", "userName=admin&password=admin").contains("Signed in as admin"));
		String id = value("select max(ID) from Event where SEVERITY=1 and TEXT like 'db-vm is down%'");
		String details = get(client, "/fault/EventDetails.do?id=" + id);
		assertTrue(details.contains("db-vm is down.") && details.contains("Critical"), details);
	}

	@Test
	void twentyPagesInARowAnswerWithinSecondsAndGiveTheirConnectionsBack() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		String key = UserUtil.getAPIKeyForUser("admin");
		// Four pages first (sign-in, the alarm list, start and stop of the running VM), then 7
		// pairs of API calls with the user's key, then the event and alarm lists: 4 + 14 + 2 = 20
		// pages.
		List<String[]> pages = new ArrayList<>(List.of(new String[] { "/Login.do", "userName=admin&password=admin" }, new String[] { "/fault/AlarmView.do" },
				new String[] { "/NutanixActions.do?method=manageInstances&action=Start&resIds=" + runningVm }, new String[] { "/NutanixActions.do?method=manageInstances&action=Stop&resIds=" + runningVm }));
		for (int i = 0; i < 7; i++)
		{
			pages.add(new String[] { "/pam/api/cp/v1/isCPConfigured", "apiKey=" + key });
			pages.add(new String[] { "/pam/api/cp/v1/forceSync", "apiKey=" + key });
		}
		pages.add(new String[] { "/fault/NetworkEvent.do" });
		pages.add(new String[] { "/fault/AlarmView.do" });
		for (String[] page : pages)
		{
			long start = System.currentTimeMillis();
			// The 20-second request timeout makes a hung page fail the send; the limit the test
			// holds is the 15 seconds checked below.
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + page[0])).timeout(java.time.Duration.ofSeconds(20));
			// A one-element entry is a GET; a two-element entry is a form POST whose body is the
			// second element.
			String body = client.send(page.length == 1 ? request.build() : request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(page[1])).build(),
					HttpResponse.BodyHandlers.ofString()).body();
			assertTrue(System.currentTimeMillis() - start < 15000, page[0]);
			assertTrue(!page[0].startsWith("/Nutanix") || body.contains("Result=Success"), body);
			assertTrue(!page[0].startsWith("/pam") || body.contains("\"isSuccess\""), body);
		}
		// After all twenty pages the pool cp1 must have no connection in use; a page that kept one
		// would leave active above 0.
		assertTrue(AMConnectionPool.getHikariPoolStats().contains("watch pool='cp1' active=0 "), AMConnectionPool.getHikariPoolStats());
	}

	@Test
	void aPageAskedForWithoutSignInGoesToSignInAndContinuesAfter() throws Exception
	{
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		String entity = stoppedVm + "_78900";
		String signIn = get(client, "/fault/AlarmView.do?entity=" + entity);
		// The sign-in page carries the asked path and its parameter as hidden fields, so signing
		// in can continue to that page.
		assertTrue(signIn.contains("name=\"requestPath\" value=\"/fault/AlarmView.do\"") && signIn.contains("name=\"entity\" value=\"" + entity + "\""), signIn);
		String welcome = post(client, "/Login.do", "userName=admin&password=admin&requestPath=/fault/AlarmView.do&entity=" + entity);
		assertTrue(welcome.contains("/fault/AlarmView.do?entity=" + entity), welcome);
	}

	private static String get(HttpClient client, String path) throws Exception
	{
		return client.send(HttpRequest.newBuilder(URI.create(url + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private static String post(HttpClient client, String path, String form) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create(url + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** The number of rows a list or search page says it shows. */
	private static int records(String page)
	{
		// A page without the count fails the test instead of giving 0.
		Matcher m = Pattern.compile("<span id=\"records\">(\\d+)</span>").matcher(page);
		assertTrue(m.find(), page);
		return Integer.parseInt(m.group(1));
	}

	private static String value(String sql)
	{
		// The first column of the first row. An empty result makes get(0) throw, and an SQL null
		// comes back as the text null.
		return String.valueOf(DBUtil.getRows(sql).get(0).get(0));
	}

	private static int count(String sql)
	{
		return Integer.parseInt(value(sql));
	}

	private static Field field(Object o, String name) throws Exception
	{
		// getDeclaredField finds only fields declared on the object's own runtime class, not
		// inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static boolean initialized()
	{
		for (Object process : NmsUtil.runProcessModules.values())
			if (!((RunProcessInterface) process).isInitialized()) return false;
		// An empty map counts as not initialized, so the wait does not end before any process is
		// registered.
		return !NmsUtil.runProcessModules.isEmpty();
	}

	private static int freePort() throws Exception
	{
		// Port 0 lets the system choose. The socket is closed on return, so the port is known to
		// be free only at that moment.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
