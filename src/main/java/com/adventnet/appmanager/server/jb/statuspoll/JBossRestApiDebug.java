/*
 * Interactive console tool that queries an application server's HTTP management interface and
 * prints monitoring tables. main reads the connection details and builds one Apache HttpClient,
 * which can be set to trust a single supplied certificate. It then asks the server for its launch
 * type. A standalone server gets a report menu against the /management root; a domain gets a walk
 * over host controllers and their servers, with the same menu run against a per-server address.
 * Each report method takes the shared client and HttpClientContext plus a base URL, appends a
 * resource path with read-resource and include-runtime, parses the JSON reply with org.json and
 * prints fixed-width columns. Report methods catch their own exceptions, so one failing report
 * returns to the menu instead of ending the program.
 */
package com.adventnet.appmanager.server.jb.statuspoll;

import java.io.Console;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Scanner;

import javax.net.ssl.SSLContext;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and all requests run one after another on the calling thread, so the
 * client, context and Scanner created in main are simply passed down as arguments rather than
 * stored in fields.
 */
public class JBossRestApiDebug {

    /**
     * Single alias for standard output; every report writes its headers and rows through it, so
     * redirecting output means changing only this field.
     */
    private static final PrintStream CONSOLE = System.out;

    /**
     * Entry point: prompts in a fixed order (host, port, SSL, username, password, then the
     * certificate path only for SSL), probes the launch type, and hands control to the standalone
     * menu or the domain walk until the user exits.
     */
    public static void main(String[] args) {

        // One Scanner over System.in serves every prompt in this class, including the domain
        // menus, and is closed only once at the end of main.
        Scanner sc = new Scanner(System.in);

        CONSOLE.print("Host Name : ");
        String host = sc.nextLine().trim();

        CONSOLE.print("Port : ");
        // The port is parsed outside the try block, so a non-numeric entry throws
        // NumberFormatException straight out of main before any connection is attempted.
        int port = Integer.parseInt(sc.nextLine().trim());

        CONSOLE.print("SSL Enabled (Yes/No) : ");
        String ssl = sc.nextLine().trim();

        CONSOLE.print("Username : ");
        String username = sc.nextLine().trim();

        // When a real terminal exists, Console.readPassword reads without echoing; when input is
        // redirected or no terminal is attached, System.console() returns null and the password is
        // read as a visible line from the shared Scanner.
        String password;
        Console console = System.console();
        if (console != null) {
            char[] pwd = console.readPassword("Password : ");
            password = new String(pwd);
        } else {
            CONSOLE.println("Console is not available.");
            CONSOLE.print("Password : ");
            password = sc.nextLine().trim();
        }

        // Only the answer "yes" in any letter case selects HTTPS; every other answer, including
        // "y" or an empty line, falls back to plain HTTP.
        String protocol = ssl.equalsIgnoreCase("yes") ? "https" : "http";

        // The probe asks the management API for the single attribute launch-type, whose reply body
        // is a bare JSON string such as "STANDALONE" with quotes, not a full JSON object.
        String url = protocol + "://" + host + ":" + port + "/management?operation=attribute&name=launch-type";

        try {

            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();

            // AuthScope(host, port) limits these credentials to challenges from exactly the host
            // and port entered above, which is also the only endpoint every later URL in this
            // class points at.
            credentialsProvider.setCredentials(
                    new AuthScope(host, port),
                    new UsernamePasswordCredentials(username, password)
            );

            // One context is created here and passed to every request in the program, so
            // per-execution state the client keeps in it, such as the authentication state after
            // the first challenge, carries across calls.
            HttpClientContext context = HttpClientContext.create();

            CloseableHttpClient client = null;

            // The SSL branch asks for the certificate path only now, after the URL is built; the
            // plain branch asks for nothing more.
            if (ssl.equalsIgnoreCase("yes")) {

                try {

                    CONSOLE.print("Certificate Path : ");
                    String certPath = sc.nextLine().trim();

                    // The file is parsed as a single X.509 certificate in either PEM or DER
                    // encoding, as the standard CertificateFactory accepts both.
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

                    Certificate certificate;

                    try (FileInputStream fis = new FileInputStream(certPath)) {
                        certificate = certificateFactory.generateCertificate(fis);
                    }

                    // load(null, null) initialises an empty in-memory key store; without this step
                    // setCertificateEntry throws KeyStoreException because the store is not
                    // loaded.
                    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    trustStore.load(null, null);

                    // The certificate goes in as a trusted entry under a fixed alias; the alias
                    // name plays no part in validation, and this store holds nothing else.
                    trustStore.setCertificateEntry("AppManagerServer", certificate);

                    // Passing a null trust strategy keeps the standard trust manager, so the
                    // server's certificate chain must validate against the one certificate just
                    // loaded.
                    SSLContext sslContext = SSLContexts.custom()
                            .loadTrustMaterial(trustStore, null)
                            .build();

                    SSLConnectionSocketFactory sslSocketFactory =
                            new SSLConnectionSocketFactory(sslContext);

                    // The HTTPS client gets both the custom socket factory and the credentials
                    // provider; errors reading the certificate or building the context are printed
                    // by the catch below.
                    client = HttpClients.custom()
                            .setSSLSocketFactory(sslSocketFactory)
                            .setDefaultCredentialsProvider(credentialsProvider)
                            .build();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // The plain HTTP client differs from the SSL one only by using the default socket
                // factories.
                client = HttpClients.custom()
                        .setDefaultCredentialsProvider(credentialsProvider)
                        .build();

            }

            HttpGet request = new HttpGet(url);

            // The probe response is kept open here and is closed only after the menu or domain
            // walk returns, at the end of the try block.
            CloseableHttpResponse response = client.execute(request, context);

            CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());

            String result = EntityUtils.toString(response.getEntity());

            // Stripping quotes turns the JSON string body into plain text: a body of "DOMAIN" with
            // quotes becomes DOMAIN, which the case-insensitive checks below compare against.
            String launchType = result.replace("\"", "").trim();

            CONSOLE.println("\nLaunch Type : " + launchType);

            // A launch type other than STANDALONE or DOMAIN prints the value and falls through to
            // closing the response and client with no menu shown.
            if (launchType.equalsIgnoreCase("STANDALONE")) {

                int choice;

                do {

                    CONSOLE.println("\n===== JBoss Standalone Monitor =====");

                    CONSOLE.println("1. JVM");
                    CONSOLE.println("2. Deployments");
                    CONSOLE.println("3. Statistics");
                    CONSOLE.println("4. JDBC");
                    CONSOLE.println("5. Web");
                    CONSOLE.println("6. Transactions");
                    CONSOLE.println("7. JMS");
                    CONSOLE.println("8. Configuration");
                    CONSOLE.println("9. All Information");
                    CONSOLE.println("0. Exit");

                    CONSOLE.print("\nEnter your choice : ");

                    // A non-numeric choice throws NumberFormatException, which is caught by the
                    // outer handler; it prints the trace and leaves the menu.
                    choice = Integer.parseInt(sc.nextLine().trim());

                    switch (choice) {

                        case 0:
                            CONSOLE.println("Exit");
                            break;

                        case 1:
                            // Standalone reports all share the root /management base URL; each
                            // report method appends its own resource path to it.
                            getJVMMemory(client, context, protocol + "://" + host + ":" + port + "/management");
                            break;

                        case 2:
                            getDeployments(client, context, protocol + "://" + host + ":" + port + "/management");
                            break;

                        case 3:
                            getStatistics(client, context, protocol + "://" + host + ":" + port + "/management");
                            break;

                        case 4:
                            getJDBC(client, context, protocol + "://" + host + ":" + port + "/management");
                            break;

                        case 5:
                            getWeb(client, context, protocol + "://" + host + ":" + port + "/management");
                            break;

                        case 6:
                            getTransactions(client, context, protocol + "://" + host + ":" + port + "/management");
                            break;
                            
                        case 7:
                            // JMS takes the raw protocol, host and port instead of a base URL
                            // because the standalone variant probes two alternative messaging
                            // subsystem paths itself.
                            getStandaloneJMS(client, context, protocol, host, port);
                            break;

                        case 8:
                            getConfiguration(client, context, protocol + "://" + host + ":" + port + "/management");
                            break;

                        case 9:
                            // Passing false selects the standalone JMS report inside getAll; the
                            // two null arguments are read only by the domain branch.
                            getAll(client, context, protocol + "://" + host + ":" + port + "/management", false, protocol, host, port, null, null);
                            break;

                        default:
                            CONSOLE.println("Invalid Choice");
                            break;
                    }

                } while (choice != 0);

            } else if (launchType.equalsIgnoreCase("DOMAIN")) {

                // Domain mode has its own nested menus and loop, so control returns here only
                // after that walk finishes.
                getAvailableServers(client, context, protocol, host, port, sc);

            }

            // The probe response and the client are closed in this order after all menu work is
            // done, since every report reused the same client.
            response.close();
            client.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        sc.close();
    }

    /**
     * Domain walk: reads the host controller names, lets the user pick a server under each, and
     * runs a per-server report menu whose base URL is
     * /management/host/{controller}/server/{server}.
     */
    private static void getAvailableServers(
            CloseableHttpClient client,
            HttpClientContext context,
            String protocol,
            String host,
            int port,
            Scanner sc) {

        try {

            // Reading the domain root resource returns the child host controllers under the host
            // key, used to build the per-host URLs below.
            String url =
                    protocol + "://" + host + ":" + port +
                    "/management?read-resource&include-runtime=true";

            HttpGet request = new HttpGet(url);

            try (CloseableHttpResponse response = client.execute(request, context)) {

                String result = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(result);
                JSONObject hostObj = obj.getJSONObject("host");
                // The host controller names are the keys of the host object; they are read once
                // and reused on every pass of the outer loop.
                JSONArray hostNames = hostObj.names();
                // menuChoice starts at 9 so the outer loop repeats the host listing whenever the
                // last menu choice was 9, and also repeats it if every server choice on the first
                // pass was invalid and no menu ran.
                int menuChoice = 9;
                do {
                    // Each host controller is visited in turn: its servers are listed, one is
                    // chosen, and its menu runs before the loop moves to the next host controller.
                    for (int i = 0; i < hostNames.length(); i++) {
                        String hostController = hostNames.getString(i);
                        CONSOLE.println("\nHost Controller : " + hostController);
                        // The host controller's own resource lists its configured servers under
                        // server-config, which supplies the names offered for selection.
                        String hostUrl
                                = protocol + "://" + host + ":" + port
                                + "/management/host/"
                                + hostController
                                + "?read-resource&include-runtime=true";
                        HttpGet hostRequest
                                = new HttpGet(hostUrl);
                        try (CloseableHttpResponse hostResponse = client.execute(hostRequest, context)) {
                            String hostResult = EntityUtils.toString(hostResponse.getEntity());
                            JSONObject hostJson = new JSONObject(hostResult);
                            JSONObject servers = hostJson.getJSONObject("server-config");
                            JSONArray serverNames = servers.names();
                            CONSOLE.println("\n===== Available Servers =====");
                            for (int j = 0; j < serverNames.length(); j++) {
                                // Servers are numbered from 1 for display; the chosen number minus
                                // one indexes back into serverNames, so entering 2 selects the
                                // second name.
                                CONSOLE.println((j + 1) + ". " + serverNames.getString(j));
                            }
                            CONSOLE.print("\nEnter Server Choice : ");
                            int choice
                                    = Integer.parseInt(sc.nextLine().trim());
                            // Out-of-range numbers such as 0 or one past the list size are
                            // rejected here before they can index serverNames.
                            if (choice < 1 || choice > serverNames.length()) {
                                CONSOLE.println("Invalid Choice");
                                // continue skips this host controller's menu and moves to the next
                                // host controller, leaving menuChoice as it was.
                                continue;
                            }
                            String selectedServer
                                    = serverNames.getString(choice - 1);
                            CONSOLE.println("\nSelected Server : " + selectedServer);
                            // The per-server menu repeats until the user enters 9 or 0, after
                            // which the for loop moves on to the next host controller.
                            do {
                                CONSOLE.println("\n===== JBoss Domain Monitor =====");
                                CONSOLE.println("1. JVM");
                                CONSOLE.println("2. Deployments");
                                CONSOLE.println("3. Statistics");
                                CONSOLE.println("4. JDBC");
                                CONSOLE.println("5. Web");
                                CONSOLE.println("6. Transactions");
                                CONSOLE.println("7. JMS");
                                CONSOLE.println("8. Configuration");
                                CONSOLE.println("9. Back to Server List");
                                CONSOLE.println("10. All Information");
                                CONSOLE.println("0. Exit");

                                CONSOLE.print("\nEnter your choice : ");
                                menuChoice
                                        = Integer.parseInt(sc.nextLine().trim());
                                switch (menuChoice) {
                                    case 0:
                                        CONSOLE.println("Exiting...");
                                        break;
                                    case 1:
                                        // Every domain report gets the same per-server base URL,
                                        // so the report methods can append identical resource
                                        // paths for standalone and domain modes.
                                        getJVMMemory(client, context, protocol + "://" + host + ":" + port + "/management/host/"
                                                + hostController + "/server/" + selectedServer);
                                        break;
                                    case 2:
                                        getDeployments(client, context,
                                                protocol + "://" + host + ":" + port +
                                                "/management/host/"
                                                + hostController + "/server/" + selectedServer);
                                        break;
                                    case 3:
                                        getStatistics(client, context,
                                                protocol + "://" + host + ":" + port +
                                                "/management/host/"
                                                + hostController + "/server/" + selectedServer);
                                        break;
                                    case 4:
                                        getJDBC(client, context,
                                                protocol + "://" + host + ":" + port +
                                                "/management/host/"
                                                + hostController + "/server/" + selectedServer);
                                        break;
                                    case 5:
                                        getWeb(client, context,
                                                protocol + "://" + host + ":" + port +
                                                "/management/host/"
                                                + hostController + "/server/" + selectedServer);
                                        break;
                                    case 6:
                                        getTransactions(client, context,
                                                protocol + "://" + host + ":" + port +
                                                "/management/host/"
                                                + hostController + "/server/" + selectedServer);
                                        break;
                                    case 7:
                                        // Domain JMS builds its own per-server URL from the host
                                        // controller and server names because it reads only the
                                        // messaging-activemq subsystem path.
                                        getDomainJMS(client, context, protocol, host, port, hostController, selectedServer);
                                        break;
                                    case 8:
                                        getConfiguration(client, context,
                                                protocol + "://" + host + ":" + port +
                                                "/management/host/"
                                                + hostController + "/server/" + selectedServer);
                                        break;
                                    // Choosing 9 ends this server's menu; the for loop continues
                                    // with the next host controller, and once the last host is
                                    // done the outer loop starts the host listing again because
                                    // menuChoice is 9.
                                    case 9:
                                        CONSOLE.println("\nReturning to Server List...");
                                        break;
                                    case 10:
                                        // true selects the domain JMS variant in getAll, which
                                        // also needs the controller and server names passed
                                        // alongside the base URL.
                                        getAll(client, context,
                                                protocol + "://" + host + ":" + port
                                                + "/management/host/" + hostController
                                                + "/server/" + selectedServer, true, protocol, host, port, hostController, selectedServer);
                                        break;
                                    default:
                                        CONSOLE
                                                .println("Invalid Choice");
                                }
                            } while (menuChoice != 9 && menuChoice != 0);
                        }
                    }
                } while (menuChoice == 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory report in four sections, heap and non-heap totals, per-pool rows, threads and class
     * loading, each fetched from a platform-mbean resource under the base URL; a failed section
     * prints a message and the next section still runs.
     */
    private static void getJVMMemory(
            CloseableHttpClient client,
            HttpClientContext context,
            String baseUrl) {

        try {

            String jvmUrl =
                    baseUrl +
                    "/core-service/platform-mbean/type/memory?read-resource&include-runtime=true";

            HttpGet request = new HttpGet(jvmUrl);

            // With a response handler, execute hands the open response to the lambda and releases
            // it afterwards, so the lambda returns null only to satisfy the handler type.
            client.execute(request, response -> {

                CONSOLE.println("\n===== Memory Usage =====");
                CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());

                // Returning null here leaves only this lambda; the pool, thread and class-loading
                // requests below are still sent.
                if (response.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch JVM data.");
                    return null;
                }

                String result = EntityUtils.toString(response.getEntity());

                JSONObject obj = new JSONObject(result);

                JSONObject heap = obj.getJSONObject("heap-memory-usage");
                JSONObject nonHeap = obj.getJSONObject("non-heap-memory-usage");

                // Byte counts become whole megabytes by integer division, truncating: 268435456
                // used bytes give 256, while 1048575 bytes give 0.
                long heapUsed = heap.getLong("used") / (1024 * 1024);
                long heapCommitted = heap.getLong("committed") / (1024 * 1024);
                long heapMax = heap.getLong("max") / (1024 * 1024);

                // Free heap is measured against the maximum, not the committed size: max 512 and
                // used 128 give 384 MB free.
                long heapFree = heapMax - heapUsed;

                double heapUsedPercent = 0;
                double heapFreePercent = 0;

                // When the reported maximum is -1 for undefined, the division makes heapMax 0, so
                // both percentages stay 0 instead of dividing by zero; with max 512 and used 128
                // they are 25.00 and 75.00.
                if (heapMax > 0) {
                    heapUsedPercent = ((double) heapUsed / heapMax) * 100;
                    heapFreePercent = ((double) heapFree / heapMax) * 100;
                }

                // Non-heap reports only used and committed here; its maximum is not read, so the
                // free, total and percentage columns print dashes.
                long nonHeapUsed = nonHeap.getLong("used") / (1024 * 1024);
                long nonHeapCommitted = nonHeap.getLong("committed") / (1024 * 1024);

                CONSOLE.println("\nMemory Usage");

                CONSOLE.printf(
                        "%-32s %-18s %-18s %-23s %-20s %-18s %-16s%n",
                        "Type",
                        "Used(MB)",
                        "Free(MB)",
                        "Committed(MB)",
                        "Total(MB)",
                        "Used(%)",
                        "Free(%)"
                );

                CONSOLE.println(
                        "----------------------------------------------------------------------------------------------------------------------------------------------"
                );

                CONSOLE.printf(
                        "%-32s %-18s %-18s %-23s %-20s %-18.2f %-16.2f%n",
                        "Heap",
                        heapUsed + " MB",
                        heapFree + " MB",
                        heapCommitted + " MB",
                        heapMax + " MB",
                        heapUsedPercent,
                        heapFreePercent
                );

                CONSOLE.printf(
                        "%-32s %-18s %-18s %-23s %-20s %-18s %-16s%n",
                        "Non-Heap",
                        nonHeapUsed + " MB",
                        "-",
                        nonHeapCommitted + " MB",
                        "-",
                        "-",
                        "-"
                );

                return null;

            }, context);

            // Pool rows follow under the same column header as the heap table, one row per pool,
            // fetched as a list first and then each pool separately.
            String poolUrl =
                    baseUrl +
                    "/core-service/platform-mbean/type/memory-pool?read-resource&include-runtime=true";

            HttpGet poolRequest = new HttpGet(poolUrl);

            client.execute(poolRequest, poolResponse -> {

                if (poolResponse.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch data.");
                    return null;
                }

                String poolResult = EntityUtils.toString(poolResponse.getEntity());
                JSONObject poolObj = new JSONObject(poolResult);
                // The pool listing holds pool names as keys of the name object; each key becomes
                // part of the detail URL for that pool.
                JSONObject names = poolObj.getJSONObject("name");
                for (String poolName : names.keySet()) {
                    String detailUrl = baseUrl + "/core-service/platform-mbean/type/memory-pool/name/" + poolName + "?read-resource&include-runtime=true";
                    HttpGet detailRequest = new HttpGet(detailUrl);
                    // Each detail request runs inside the listing handler, so pools are fetched
                    // one at a time in the listing's key order; a failed pool prints a message and
                    // the loop goes on with the next.
                    client.execute(detailRequest, detailResponse -> {

                        if (detailResponse.getStatusLine().getStatusCode() != 200) {
                            CONSOLE.println("Unable to fetch data.");
                            return null;
                        }

                        String detailResult = EntityUtils.toString(detailResponse.getEntity());
                        JSONObject detailObj = new JSONObject(detailResult);
                        JSONObject usage = detailObj.getJSONObject("usage");
                        // The same truncating megabyte conversion as the heap row; a pool whose
                        // max is -1 yields max 0 and takes the dash branch below.
                        long used = usage.getLong("used") / (1024 * 1024);
                        long committed = usage.getLong("committed") / (1024 * 1024);
                        long max = usage.getLong("max") / (1024 * 1024);
                        String free = "-";
                        // Free space is shown only when a maximum exists: max 64 and used 16 give
                        // "48 MB", otherwise a dash.
                        if (max > 0) {
                            free = (max - used) + " MB";
                        }
                        // The -1 placeholders are never printed, because every percentage column
                        // tests max > 0 again and prints a dash instead; with max 64 and used 16
                        // they are 25.00 and 75.00.
                        double usedPercent = (max > 0)? (((double) used / max) * 100) : -1;
                        double freePercent = (max > 0)? (((double) (max - used) / max) * 100) : -1;
                        CONSOLE.printf("%-32s %-18s %-18s %-23s %-20s %-18s %-16s%n",
                                poolName.replace("_", " "),
                                used + " MB",
                                free,
                                committed + " MB",
                                (max > 0) ? max + " MB" : "-",
                                (max > 0) ? String.format("%.2f", usedPercent) : "-",
                                (max > 0) ? String.format("%.2f", freePercent) : "-");
                        return null;
                    }, context);
                }
                return null;
            }, context);

            // Thread counts come as plain numbers from the threading resource and are printed as
            // label and value pairs, with no derived values.
            String threadUrl =
                    baseUrl +
                    "/core-service/platform-mbean/type/threading?read-resource&include-runtime=true";

            HttpGet threadRequest = new HttpGet(threadUrl);

            client.execute(threadRequest, threadResponse -> {

                if (threadResponse.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch data.");
                    return null;
                }

                String threadResult = EntityUtils.toString(threadResponse.getEntity());

                JSONObject threadObj = new JSONObject(threadResult);

                // getInt and getLong throw when a key is missing, which ends this handler and is
                // caught by the method's outer catch, so the class-loading section is then
                // skipped.
                int liveThreads = threadObj.getInt("thread-count");
                int peakThreads = threadObj.getInt("peak-thread-count");
                int daemonThreads = threadObj.getInt("daemon-thread-count");
                long totalStartedThreads = threadObj.getLong("total-started-thread-count");

                CONSOLE.println("\nThread Details");

                CONSOLE.println("---------------------------------------");

                CONSOLE.printf("%-30s : %d%n", "Live Thread Count", liveThreads);
                CONSOLE.printf("%-30s : %d%n", "Peak Thread Count", peakThreads);
                CONSOLE.printf("%-30s : %d%n", "Daemon Thread Count", daemonThreads);
                CONSOLE.printf("%-30s : %d%n","Total Started Thread Count", totalStartedThreads);

                return null;

            }, context);

            // Class-loading counters follow the same pattern as threads: one request, three
            // numbers, labelled lines.
            String classUrl =
                    baseUrl +
                    "/core-service/platform-mbean/type/class-loading?read-resource&include-runtime=true";

            HttpGet classRequest = new HttpGet(classUrl);

            client.execute(classRequest, classResponse -> {

                if (classResponse.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch data.");
                    return null;
                }

                String classResult = EntityUtils.toString(classResponse.getEntity());

                JSONObject classObj = new JSONObject(classResult);

                int loadedClasses = classObj.getInt("loaded-class-count");
                long totalLoadedClasses = classObj.getLong("total-loaded-class-count");
                long unloadedClasses = classObj.getLong("unloaded-class-count");

                CONSOLE.println("\nClass Loading");

                CONSOLE.println("---------------------------------------");

                CONSOLE.printf("%-30s : %d%n", "Loaded Class Count", loadedClasses);
                CONSOLE.printf("%-30s : %d%n","Total Loaded Class Count", totalLoadedClasses);
                CONSOLE.printf("%-30s : %d%n", "Unloaded Class Count", unloadedClasses);

                return null;

            }, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deployment report: lists each deployment with its enabled flag, runtime name, status,
     * sub-deployment count, servlet count and context root, then prints a second table of
     * per-deployment session counters.
     */
    private static void getDeployments(
            CloseableHttpClient client,
            HttpClientContext context,
            String baseUrl) {

        try {

            // Reading the base resource itself returns the deployment children under the
            // deployment key, so the same call works for both standalone and per-server domain
            // addresses.
            String url =
                    baseUrl +
                    "?read-resource&include-runtime=true";

            HttpGet request = new HttpGet(url);

            try (CloseableHttpResponse response = client.execute(request, context)) {

                CONSOLE.println("\n===== Deployments =====");
                CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());

                if (response.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch data.");
                    return;
                }

                String result = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(result);
                // getJSONObject throws when no deployment key is present, which ends the report
                // through the outer catch before any table is printed.
                JSONObject deployments = obj.getJSONObject("deployment");
                CONSOLE.println("\nDeployment Names");

                CONSOLE.println(
                        "---------------------------------------------------------------------------------------------------------------------"
                );

                CONSOLE.printf(
                        "%-15s %-15s %-10s %-20s %-10s %-18s %-10s%n",
                        "Name",
                        "Context",
                        "Enabled",
                        "Runtime Name",
                        "Status",
                        "Sub-Deployments",
                        "Servlets"
                );

                CONSOLE.println(
                        "---------------------------------------------------------------------------------------------------------------------"
                );
                // Each deployment is fetched separately for its attributes; any non-200 reply
                // returns from the whole method, so the remaining rows and the web applications
                // table are not printed.
                for (String depName : deployments.keySet()) {
                    String depUrl = baseUrl + "/deployment/" + depName + "?read-resource&include-runtime=true";
                    HttpGet depRequest = new HttpGet(depUrl);
                    try (CloseableHttpResponse depResponse = client.execute(depRequest, context)) {
                        if (depResponse.getStatusLine().getStatusCode() != 200) {
                            CONSOLE.println("Unable to fetch data.");
                            return;
                        }
                        String depResult = EntityUtils.toString(depResponse.getEntity());
                        JSONObject depObj = new JSONObject(depResult);
                        boolean enabled = depObj.getBoolean("enabled");
                        String runtimeName = depObj.getString("runtime-name");
                        String status = depObj.getString("status");
                        // The default context root is the name without its last extension: app.war
                        // gives /app, a.b.ear gives /a.b, and a name with no dot gives /name.
                        String contextRoot = depName.contains(".")   ? "/" + depName.substring(0, depName.lastIndexOf("."))
                                : "/" + depName;
                        int subDeployments = 0;
                        int servletCount = 0;
                        // isNull is true both for a missing key and a JSON null, so absent
                        // sub-deployments leave the count at 0; otherwise the count is the number
                        // of child keys.
                        if (!depObj.isNull("subdeployment")) {
                            subDeployments = depObj.getJSONObject("subdeployment").length();
                        }
                        if (!depObj.isNull("subsystem")) {
                            JSONObject subsystem = depObj.getJSONObject("subsystem");
                            String webSubsystem = null;
                            // The web subsystem is looked for under undertow first and web second;
                            // if neither exists the servlet count stays 0 and the derived context
                            // root is kept.
                            if (subsystem.has("undertow")) {
                                webSubsystem = "undertow";
                            } else if (subsystem.has("web")) {
                                webSubsystem = "web";
                            }
                            if (webSubsystem != null) {
                                // A second request reads the deployment's web subsystem, whose
                                // context-root replaces the one guessed from the file name when
                                // present.
                                String webUrl =
                                        baseUrl + "/deployment/" + depName + "/subsystem/" + webSubsystem
                                                + "?read-resource&include-runtime=true";

                                HttpGet webRequest
                                        = new HttpGet(webUrl);
                                try (CloseableHttpResponse webResponse = client.execute(webRequest, context)) {
                                    if (webResponse.getStatusLine().getStatusCode() != 200) {
                                        CONSOLE.println("Unable to fetch data.");
                                        return;
                                    }
                                    String webResult
                                            = EntityUtils.toString(webResponse.getEntity());
                                    JSONObject webObj
                                            = new JSONObject(webResult);
                                    if (webObj.has("context-root")) {
                                        contextRoot = webObj.getString("context-root");
                                    }
                                    // The servlet count is the number of child keys under servlet,
                                    // so a deployment with two servlets reports 2.
                                    if (webObj.has("servlet")) {
                                        servletCount = webObj.getJSONObject("servlet").length();
                                    }
                                }
                            }
                        }
                        CONSOLE.printf(
                                "%-15s %-15s %-10s %-20s %-10s %-18d %-10d%n",
                                depName,
                                contextRoot,
                                enabled,
                                runtimeName,
                                status,
                                subDeployments,
                                servletCount
                        );
                    }
                }
                CONSOLE.println("\n===== Web Applications =====");

                CONSOLE.println(
                        "------------------------------------------------------------------------------------------------------------------------------------------------------------"
                );

                CONSOLE.printf(
                        "%-15s %-15s %-18s %-18s %-18s %-18s %-20s %-20s%n",
                        "Name",
                        "Context",
                        "Active Sessions",
                        "Created Sessions",
                        "Expired Sessions",
                        "Rejected Sessions",
                        "Duplicated Sessions",
                        "Session Alive(ms)"
                );

                CONSOLE.println(
                        "------------------------------------------------------------------------------------------------------------------------------------------------------------"
                );

                // The second table walks the same unchanged deployment object, so its rows appear
                // in the same order as the first table.
                for (String depName : deployments.keySet()) {

                    // Context roots are recomputed from the name only, without the web subsystem
                    // override used in the first table.
                    String contextRoot = depName.contains(".")
                            ? "/" + depName.substring(0, depName.lastIndexOf("."))
                            : "/" + depName;

                    // These counters start at zero and nothing in this loop assigns them, so each
                    // row prints zeros beside the name and context root.
                    int activeSessions = 0;
                    int createdSessions = 0;
                    int expiredSessions = 0;
                    int rejectedSessions = 0;
                    int duplicatedSessions = 0;
                    int sessionAliveTime = 0;

                    CONSOLE.printf(
                            "%-15s %-15s %-18d %-18d %-18d %-18d %-20d %-20d%n",
                            depName,
                            contextRoot,
                            activeSessions,
                            createdSessions,
                            expiredSessions,
                            rejectedSessions,
                            duplicatedSessions,
                            sessionAliveTime
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Statistics report for the deployment named StatisticsSample.war: EJB pool counts, servlet
     * timings, then JPA session, transaction, query and second-level cache figures from one
     * persistence unit.
     */
    private static void getStatistics(
            CloseableHttpClient client,
            HttpClientContext context,
            String baseUrl) {

        try {

            // Stateless bean names come from the ejb3 subsystem of that one deployment; other
            // deployments are not read by this report.
            String url = baseUrl + "/deployment/StatisticsSample.war/subsystem/ejb3?read-resource&include-runtime=true";

            HttpGet request = new HttpGet(url);

            try (CloseableHttpResponse response = client.execute(request, context)) {

                CONSOLE.println("\n===== Statistics =====");
                CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());

                // Any non-200 reply in this method returns from the whole method, so a missing
                // deployment skips the servlet and JPA sections too.
                if (response.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("No EJB Statistics Available");
                    return;
                }

                CONSOLE.println("\n=========================== EJB Statistics ===========================");

                String result = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(result);

                CONSOLE.println("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");

                CONSOLE.printf(
                        "%-35s %-20s %-25s %-28s %-20s %-20s %-25s %-22s %-22s %-28s %-22s%n",
                        "Name",
                        "EJB",
                        "WebModule",
                        "Type",
                        "Instances Created",
                        "Instances Removed",
                        "Instances in Passivated",
                        "Messages Processed",
                        "Instances in Ready",
                        "Instances in Method Ready",
                        "Instances in Pooled"
                );

                CONSOLE.println("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");

                // Only stateless session beans are read; the passivation, message and readiness
                // columns are printed as dashes for them.
                if (obj.has("stateless-session-bean")) {

                    JSONObject beans = obj.getJSONObject("stateless-session-bean");

                    // org.json returns null from names() for an empty object, which is why a null
                    // check separates "no beans" from a list to iterate.
                    JSONArray beanNames = beans.names();

                    if (beanNames != null) {

                        for (int i = 0; i < beanNames.length(); i++) {

                            String bean = beanNames.getString(i);
                            String beanUrl = baseUrl + "/deployment/StatisticsSample.war/subsystem/ejb3/stateless-session-bean/" + bean + "?read-resource&include-runtime=true";

                            HttpGet beanRequest = new HttpGet(beanUrl);

                            try (CloseableHttpResponse beanResponse = client.execute(beanRequest, context)) {

                                if (beanResponse.getStatusLine().getStatusCode() != 200) {
                                    CONSOLE.println("No EJB Statistics Available");
                                    return;
                                }
                                String beanResult = EntityUtils.toString(beanResponse.getEntity());
                                JSONObject beanObj = new JSONObject(beanResult);
                                // optLong falls back to 0 when a pool counter is absent, so beans
                                // without pool statistics still print a row.
                                long created = beanObj.optLong("pool-create-count", 0);
                                long removed = beanObj.optLong("pool-remove-count", 0);
                                CONSOLE.printf(
                                        "%-35s %-20s %-25s %-28s %-20d %-20d %-25s %-22s %-22s %-28s %-22s%n",
                                        bean + "_StatisticsSample",
                                        bean,
                                        "StatisticsSample.war",
                                        "Stateless Session Bean",
                                        created,
                                        removed,
                                        "-",
                                        "-",
                                        "-",
                                        "-",
                                        "-"
                                );
                            }
                        }
                    } else {
                        CONSOLE.println("No Stateless Session Beans Found");
                    }
                } else {
                    CONSOLE.println("No EJB Statistics Available");
                }
            }
            CONSOLE.println();
            CONSOLE.println("=========================== Servlet Details ===========================");
            // recursive=true returns the servlets nested inside the undertow resource in one
            // reply, so no per-servlet request is needed.
            String servletUrl = baseUrl + "/deployment/StatisticsSample.war/subsystem/undertow?read-resource&recursive=true&include-runtime=true";
            HttpGet servletRequest = new HttpGet(servletUrl);
            try (CloseableHttpResponse servletResponse = client.execute(servletRequest, context)) {
                if (servletResponse.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("No EJB Statistics Available");
                    return;
                }
                String servletResult = EntityUtils.toString(servletResponse.getEntity());
                JSONObject servletObj = new JSONObject(servletResult);
                CONSOLE.println("-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
                CONSOLE.printf(
                        "%-40s %-30s %-20s %-18s %-18s %-18s %-18s %-18s%n",
                        "Name",
                        "Servlet",
                        "WebModule",
                        "Invocation Count",
                        "Exec.Time(Total)",
                        "Exec.Time(High)",
                        "Exec.Time(Low)",
                        "Exec.Time(Avg)"
                );
                CONSOLE.println("-------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
                // Servlets sit under the servlet key of that recursive reply; without it the
                // section prints a single "No Servlet Statistics Available" line.
                if (servletObj.has("servlet")) {
                    JSONObject servlets = servletObj.getJSONObject("servlet");
                    JSONArray servletNames = servlets.names();
                    if (servletNames != null) {
                        for (int i = 0; i < servletNames.length(); i++) {
                            String servletName
                                    = servletNames.getString(i);
                            JSONObject servletInfo = servlets.getJSONObject(servletName);
                            long requestCount = servletInfo.optLong("request-count", 0);
                            long totalTime = servletInfo.optLong("total-request-time", 0);
                            long maxTime = servletInfo.optLong("max-request-time", 0);
                            long minTime = servletInfo.optLong("min-request-time", 0);
                            String avgTime = "-";
                            // The average is integer division in the reply's time unit and is
                            // shown only when there were requests: total 250 over 4 requests gives
                            // 62, and zero requests leave a dash.
                            if (requestCount > 0) {
                                avgTime = String.valueOf(totalTime / requestCount);
                            }
                            // The context root is read from the enclosing undertow object on every
                            // row; getString throws if it is missing, ending the report through
                            // the outer catch.
                            CONSOLE.printf(
                                    "%-40s %-30s %-20s %-18d %-18d %-18d %-18d %-18s%n",
                                    servletName + "_" + servletObj.getString("context-root"),
                                    servletName,
                                    servletObj.getString("context-root"),
                                    requestCount,
                                    totalTime,
                                    maxTime,
                                    minTime,
                                    avgTime
                            );
                        }
                    }
                } else {
                    CONSOLE.println("No Servlet Statistics Available");
                }
            }
            CONSOLE.println();
            CONSOLE.println("=========================== Connections ===========================");
            // The persistence unit address contains a '#' between deployment and unit name, sent
            // percent-encoded as %23 because a raw '#' would start a URL fragment and be dropped.
            String jpaUrl = baseUrl + "/deployment/StatisticsSample.war/subsystem/jpa/hibernate-persistence-unit/StatisticsSample.war%23StatisticsPU?read-resource&include-runtime=true";
            HttpGet jpaRequest = new HttpGet(jpaUrl);
            try (CloseableHttpResponse jpaResponse = client.execute(jpaRequest, context)) {
                if (jpaResponse.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("No EJB Statistics Available");
                    return;
                }
                String jpaResult = EntityUtils.toString(jpaResponse.getEntity());
                JSONObject jpaObj = new JSONObject(jpaResult);
                CONSOLE.println("-----------------------------------------------------------------------------------------------------------------------------------------");
                CONSOLE.printf(
                        "%-35s %-18s %-18s %-24s %-20s %-20s%n",
                        "Name",
                        "Sessions Opened",
                        "Sessions Closed",
                        "Connections Requested",
                        "Percentage Closed",
                        "Statistics Enabled"
                );
                CONSOLE.println("-----------------------------------------------------------------------------------------------------------------------------------------");
                // The five JPA sections below all read from this one reply, each metric defaulting
                // to 0 through optLong when absent.
                long opened = jpaObj.optLong("session-open-count", 0);
                long closed = jpaObj.optLong("session-close-count", 0);
                long connect = jpaObj.optLong("connect-count", 0);
                String percentage = "-";
                // Closed sessions as a share of opened ones: 8 opened and 6 closed give 75.00; no
                // opened sessions leave a dash instead of dividing by zero.
                if (opened > 0) {
                    percentage = String.format("%.2f", closed * 100.0 / opened);
                }
                CONSOLE.printf(
                        "%-35s %-18d %-18d %-24d %-20s %-20s%n",
                        jpaObj.getString("hibernate-persistence-unit"),
                        opened,
                        closed,
                        connect,
                        percentage,
                        jpaObj.getBoolean("statistics-enabled")
                );
                CONSOLE.println();
                CONSOLE.println("=========================== Transactions ===========================");
                CONSOLE.println("----------------------------------------------------------------------------------------------");
                CONSOLE.printf(
                        "%-35s %-15s %-15s %-30s%n",
                        "Name",
                        "Completed",
                        "Successful",
                        "Successful Transactions(%)"
                );
                CONSOLE.println("----------------------------------------------------------------------------------------------");
                long completed = jpaObj.optLong("completed-transaction-count", 0);
                long successful = jpaObj.optLong("successful-transaction-count", 0);
                String successPercentage = "-";
                // Success percentage is successful over completed: 40 completed with 38 successful
                // gives 95.00, and zero completed leaves a dash.
                if (completed > 0) {
                    successPercentage = String.format("%.2f", successful * 100.0 / completed);
                }
                CONSOLE.printf(
                        "%-35s %-15d %-15d %-30s%n",
                        jpaObj.getString("hibernate-persistence-unit"),
                        completed,
                        successful,
                        successPercentage
                );
                CONSOLE.println();
                CONSOLE.println("=========================== Queries ===========================");
                CONSOLE.println("----------------------------------------------------------------------------------------------------------------------------------------------------------------");
                CONSOLE.printf(
                        "%-35s %-15s %-15s %-15s %-18s %-20s %-20s %-20s%n",
                        "Name",
                        "Query Put",
                        "Query Hit",
                        "Query Miss",
                        "Query Hit Ratio",
                        "Query Execution",
                        "Max Exec Time",
                        "Slow Query"
                );
                CONSOLE.println("----------------------------------------------------------------------------------------------------------------------------------------------------------------");
                long put = jpaObj.optLong("query-cache-put-count", 0);
                long hit = jpaObj.optLong("query-cache-hit-count", 0);
                long miss = jpaObj.optLong("query-cache-miss-count", 0);
                long execution = jpaObj.optLong("query-execution-count", 0);
                long maxTime = jpaObj.optLong("query-execution-max-time", 0);
                String hitRatio = "-";

                // Hit ratio uses hits over all lookups: 3 hits and 1 miss give 75.00; the guard
                // keeps a dash when both counts are zero.
                if (hit + miss > 0) {

                    hitRatio = String.format("%.2f", hit * 100.0 / (hit + miss));

                }
                // optString turns a JSON null into the text "null", so that text, along with an
                // empty string, is mapped to a dash.
                String slowQuery = jpaObj.optString("query-execution-max-time-query-string");
                if (slowQuery == null || slowQuery.equals("null") || slowQuery.isEmpty()) {
                    slowQuery = "-";
                }
                CONSOLE.printf(
                        "%-35s %-15d %-15d %-15d %-18s %-20d %-20d %-20s%n",
                        jpaObj.getString("hibernate-persistence-unit"),
                        put,
                        hit,
                        miss,
                        hitRatio,
                        execution,
                        maxTime,
                        slowQuery
                );
                CONSOLE.println();
                CONSOLE.println("=========================== Second Level Cache ===========================");
                CONSOLE.println("---------------------------------------------------------------------------------------------------------");
                CONSOLE.printf(
                        "%-35s %-15s %-15s %-15s %-20s%n",
                        "Name",
                        "Put Count",
                        "Hit Count",
                        "Miss Count",
                        "Hit Ratio"
                );
                CONSOLE.println("---------------------------------------------------------------------------------------------------------");
                long cachePut = jpaObj.optLong("second-level-cache-put-count", 0);
                long cacheHit = jpaObj.optLong("second-level-cache-hit-count", 0);
                long cacheMiss = jpaObj.optLong("second-level-cache-miss-count", 0);
                String cacheRatio = "-";
                // Same ratio as for queries, applied to second-level cache counters: 9 hits and 1
                // miss give 90.00.
                if (cacheHit + cacheMiss > 0) {
                    cacheRatio = String.format("%.2f", cacheHit * 100.0 / (cacheHit + cacheMiss));
                }
                CONSOLE.printf(
                        "%-35s %-15d %-15d %-15d %-20s%n",
                        jpaObj.getString("hibernate-persistence-unit"),
                        cachePut,
                        cacheHit,
                        cacheMiss,
                        cacheRatio
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JDBC report: lists data sources, then for each prints a pool usage row and, in a second
     * pass, a prepared statement cache row, with extra attribute reads for maximum pool size and
     * idle timeout.
     */
    private static void getJDBC(
            CloseableHttpClient client,
            HttpClientContext context,
            String baseUrl) {

        try {

            String url
                    = baseUrl + "/subsystem/datasources?read-resource&include-runtime=true";

            HttpGet request = new HttpGet(url);

            // The whole report runs inside the data-source listing handler, so the pool and cache
            // requests are sent while that handler is still active.
            client.execute(request, response -> {

                CONSOLE.println("\n===== JDBC =====");
                CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());

                if (response.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch data.");
                    return null;
                }

                String result = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(result);
                // The data-source names are the keys of the data-source child; they drive both
                // loops below in the same order.
                JSONArray dataSources
                        = obj.getJSONObject("data-source").names();
                CONSOLE.println("\nPool Usage");
                CONSOLE.println("----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
                CONSOLE.printf("%-15s %-10s %-10s %-10s %-10s %-10s %-15s %-20s %-20s %-12s %-15s %-15s %-15s%n",
                        "Name",
                        "Available",
                        "Active",
                        "Created",
                        "Destroyed",
                        "Wait",
                        "Maximum Used",
                        "Total Block(ms)",
                        "Total Create(ms)",
                        "Timed Out",
                        "Idle Timeout",
                        "Active Conn(%)",
                        "Max Used(%)");
                CONSOLE.println("----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
                for (int i = 0; i < dataSources.length(); i++) {
                    String dsName = dataSources.getString(i);
                    // Pool statistics live under statistics/pool for each data source and use
                    // capitalised attribute names, unlike the other resources read in this class.
                    String poolUrl = baseUrl + "/subsystem/datasources/data-source/" + dsName + "/statistics/pool?read-resource&include-runtime=true";
                    HttpGet poolRequest = new HttpGet(poolUrl);
                    client.execute(poolRequest, poolResponse -> {
                        if (poolResponse.getStatusLine().getStatusCode() != 200) {
                            CONSOLE.println("Unable to fetch data.");
                            return null;
                        }
                        String poolResult = EntityUtils.toString(poolResponse.getEntity());
                        JSONObject poolObj = new JSONObject(poolResult);
                        int available = poolObj.getInt("AvailableCount");
                        int active = poolObj.getInt("ActiveCount");
                        int created = poolObj.getInt("CreatedCount");
                        int destroyed = poolObj.getInt("DestroyedCount");
                        // WaitCount is optional and defaults to 0; every other pool counter is
                        // read with getInt or getLong and throws if missing.
                        int wait = poolObj.has("WaitCount")   ? poolObj.getInt("WaitCount") : 0;
                        int maxUsed = poolObj.getInt("MaxUsedCount");
                        long totalBlock = poolObj.getLong("TotalBlockingTime");
                        long totalCreate = poolObj.getLong("TotalCreationTime");
                        int timedOut = poolObj.getInt("TimedOut");
                        // max-pool-size is fetched with the attribute operation, whose body is
                        // just the JSON value, so it needs no object parsing.
                        String maxSizeUrl
                                = baseUrl + "/subsystem/datasources/data-source/" + dsName + "?operation=attribute&name=max-pool-size";
                        HttpGet maxSizeRequest
                                = new HttpGet(maxSizeUrl);
                        int maxPoolSize = 0;
                        try (CloseableHttpResponse maxSizeResponse = client.execute(maxSizeRequest, context)) {
                            // A failed attribute read returns from this pool handler only, so this
                            // data source gets no row and the loop continues with the next one.
                            if (maxSizeResponse.getStatusLine().getStatusCode() != 200) {
                                CONSOLE.println("Unable to fetch data.");
                                return null;
                            }
                            // Quotes are stripped so a quoted or bare number both parse: a body of
                            // 20 yields 20, while "null" or an empty body leaves maxPoolSize at 0.
                            String maxSize
                                    = EntityUtils.toString(maxSizeResponse.getEntity())
                                            .replace("\"", "")
                                            .trim();
                            if (!maxSize.equalsIgnoreCase("null") && maxSize.length() > 0) {
                                maxPoolSize
                                        = Integer.parseInt(maxSize);
                            }
                        }
                        String idleUrl
                                = baseUrl + "/subsystem/datasources/data-source/" + dsName + "?operation=attribute&name=idle-timeout-minutes";
                        HttpGet idleRequest
                                = new HttpGet(idleUrl);
                        try (CloseableHttpResponse idleResponse = client.execute(idleRequest, context)) {
                            if (idleResponse.getStatusLine().getStatusCode() != 200) {
                                CONSOLE.println("Unable to fetch data.");
                                return null;
                            }
                            // The idle timeout is printed as text, so an unset value shows as a
                            // dash rather than failing to parse.
                            String idleTimeout = EntityUtils.toString(idleResponse.getEntity())
                                    .replace("\"", "")
                                    .trim();
                            if (idleTimeout.equalsIgnoreCase("null")
                                    || idleTimeout.length() == 0) {
                                idleTimeout = "-";
                            }
                            double activePercent = 0;
                            double maxUsedPercent = 0;
                            // Active share is active over available plus active: 18 available and
                            // 2 active give 10.00; an empty pool leaves 0.
                            if ((available + active) > 0) {
                                activePercent = ((double) active / (available + active)) * 100;
                            }
                            // Peak usage is measured against the configured maximum: 15 peak and a
                            // maximum of 20 give 75.00; an unknown maximum keeps 0.
                            if (maxPoolSize > 0) {
                                maxUsedPercent
                                        = ((double) maxUsed / maxPoolSize) * 100;
                            }
                            CONSOLE.printf("%-15s %-10d %-10d %-10d %-10d %-10d %-15d %-20d %-20d %-12d %-15s %-15.2f %-15.2f%n",
                                    dsName,
                                    available,
                                    active,
                                    created,
                                    destroyed,
                                    wait,
                                    maxUsed,
                                    totalBlock,
                                    totalCreate,
                                    timedOut,
                                    idleTimeout,
                                    activePercent,
                                    maxUsedPercent);
                        }
                        return null;
                    }, context);
                }
                CONSOLE.println("\nPrepared Statement Cache");
                CONSOLE.println("--------------------------------------------------------------------------");
                CONSOLE.printf("%-15s %-15s %-15s %-15s %-15s%n",
                        "Name",
                        "Current Size",
                        "Hit Count",
                        "Miss Count",
                        "Hit Ratio");
                CONSOLE.println("--------------------------------------------------------------------------");
                // Second pass over the same names; cache rows are printed only after every pool
                // row, under their own header.
                for (int i = 0; i < dataSources.length(); i++) {
                    String dsName = dataSources.getString(i);
                    String jdbcUrl = baseUrl + "/subsystem/datasources/data-source/" + dsName + "/statistics/jdbc?read-resource&include-runtime=true";
                    HttpGet jdbcRequest = new HttpGet(jdbcUrl);
                    client.execute(jdbcRequest, jdbcResponse -> {
                        if (jdbcResponse.getStatusLine().getStatusCode() != 200) {
                            CONSOLE.println("Unable to fetch data.");
                            return null;
                        }
                        String jdbcResult = EntityUtils.toString(jdbcResponse.getEntity());
                        JSONObject jdbcObj = new JSONObject(jdbcResult);
                        int currentSize = jdbcObj.getInt("PreparedStatementCacheCurrentSize");
                        int hitCount = jdbcObj.getInt("PreparedStatementCacheHitCount");
                        int missCount = jdbcObj.getInt("PreparedStatementCacheMissCount");
                        double hitRatio = 0;
                        // Cache hit ratio is hits over all lookups: 90 hits and 10 misses give
                        // 90.00, and no lookups leave 0.
                        if ((hitCount + missCount) > 0) {
                            hitRatio = ((double) hitCount / (hitCount + missCount)) * 100;
                        }

                        CONSOLE.printf("%-15s %-15d %-15d %-15d %-15.2f%n",
                                dsName,
                                currentSize,
                                hitCount,
                                missCount,
                                hitRatio);
                        return null;
                    }, context);
                }
                return null;
            }, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Web report: reads the default-server resource and prints one metrics row for each HTTP,
     * HTTPS and AJP listener found beneath it.
     */
    private static void getWeb(
            CloseableHttpClient client,
            HttpClientContext context,
            String baseUrl) {

        try {

            // Only the server named default-server in the undertow subsystem is read; listeners on
            // other servers are not shown.
            String undertowUrl
                    = baseUrl
                    + "/subsystem/undertow/server/default-server?read-resource&include-runtime=true";

            HttpGet request = new HttpGet(undertowUrl);

            client.execute(request, response -> {

                CONSOLE.println("\n===== Web =====");
                CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch data.");
                    return null;
                }
                String result = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(result);
                CONSOLE.println("\nWeb Metrics");
                CONSOLE.println("---------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
                CONSOLE.printf(
                        "%-12s %-15s %-15s %-20s %-20s %-22s %-25s %-20s%n",
                        "Name",
                        "Request Count",
                        "Error Count",
                        "Maximum Time(ms)",
                        "Processing Time(ms)",
                        "Bytes Sent",
                        "Bytes Received",
                        "Requests Failed(%)"
                );
                CONSOLE.println("---------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
                // The three listener kinds are checked in this fixed order, so HTTP rows print
                // before HTTPS and AJP rows; a kind that is missing or null is skipped.
                String[] listenerTypes = {"http-listener", "https-listener", "ajp-listener"};
                for (String listenerType : listenerTypes) {
                    if (obj.has(listenerType)
                            && !obj.isNull(listenerType)) {
                        JSONObject listeners = obj.getJSONObject(listenerType);
                        JSONArray names = listeners.names();
                        if (names != null) {
                            for (int i = 0; i < names.length(); i++) {
                                String listenerName = names.getString(i);
                                // Each listener's counters need a separate read of its own
                                // resource; a non-200 reply prints a message and skips only that
                                // listener.
                                String listenerUrl = baseUrl + "/subsystem/undertow/server/default-server/" + listenerType + "/" + listenerName + "?read-resource&include-runtime=true";
                                HttpGet listenerRequest = new HttpGet(listenerUrl);
                                client.execute(listenerRequest, listenerResponse -> {
                                    if (listenerResponse.getStatusLine().getStatusCode() != 200) {
                                        CONSOLE.println("Unable to fetch data.");
                                        return null;
                                    }
                                    String listenerResult = EntityUtils.toString(listenerResponse.getEntity());
                                    JSONObject listenerObj = new JSONObject(listenerResult);
                                    long requestCount = listenerObj.getLong("request-count");
                                    long errorCount = listenerObj.getLong("error-count");
                                    long maxTime = listenerObj.getLong("max-processing-time");
                                    long processingTime = listenerObj.getLong("processing-time");
                                    long bytesSent = listenerObj.getLong("bytes-sent");
                                    long bytesReceived = listenerObj.getLong("bytes-received");
                                    double failedPercent = 0;
                                    // Failed share is errors over requests: 5 errors in 200
                                    // requests give 2.50; a listener with no requests shows 0.00.
                                    if (requestCount > 0) {
                                        failedPercent = ((double) errorCount / requestCount) * 100;
                                    }
                                    CONSOLE.printf("%-12s %-15d %-15d %-20d %-20d %-22d %-25d %-20.2f%n",
                                            listenerName,
                                            requestCount,
                                            errorCount,
                                            maxTime,
                                            processingTime,
                                            bytesSent,
                                            bytesReceived,
                                            failedPercent);
                                    return null;
                                }, context);
                            }
                        }
                    }
                }
                return null;
            }, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transactions report: one read of the transactions subsystem, printed as nine labelled
     * counters with nothing derived.
     */
    private static void getTransactions(
            CloseableHttpClient client,
            HttpClientContext context,
            String baseUrl) {

        try {

            String url
                    = baseUrl + "/subsystem/transactions?read-resource&include-runtime=true";

            HttpGet request = new HttpGet(url);

            client.execute(request, response -> {

                CONSOLE.println("\n===== Transactions =====");

                CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());

                if (response.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch data.");
                    return null;
                }

                String result = EntityUtils.toString(response.getEntity());

                JSONObject obj = new JSONObject(result);

                // Every counter is read with getLong, so a reply missing any of them throws and
                // stops the section through the outer catch.
                long total = obj.getLong("number-of-transactions");
                long committed = obj.getLong("number-of-committed-transactions");
                long aborted = obj.getLong("number-of-aborted-transactions");
                long timedOut = obj.getLong("number-of-timed-out-transactions");
                long nested = obj.getLong("number-of-nested-transactions");
                long heuristics = obj.getLong("number-of-heuristics");
                long inflight = obj.getLong("number-of-inflight-transactions");
                long appRollbacks = obj.getLong("number-of-application-rollbacks");
                long resourceRollbacks = obj.getLong("number-of-resource-rollbacks");

                CONSOLE.println("\nTransaction Details");

                CONSOLE.println("----------------------------------------------------------");

                CONSOLE.printf("%-35s : %d%n", "Total Transactions", total);
                CONSOLE.printf("%-35s : %d%n", "Committed Transactions", committed);
                CONSOLE.printf("%-35s : %d%n", "Aborted Transactions", aborted);
                CONSOLE.printf("%-35s : %d%n", "Timed Out Transactions", timedOut);
                CONSOLE.printf("%-35s : %d%n", "Nested Transactions", nested);
                CONSOLE.printf("%-35s : %d%n", "Heuristics", heuristics);
                CONSOLE.printf("%-35s : %d%n", "Inflight Transactions", inflight);
                CONSOLE.printf("%-35s : %d%n", "Application Rollbacks", appRollbacks);
                CONSOLE.printf("%-35s : %d%n", "Resource Rollbacks", resourceRollbacks);

                return null;

            }, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Standalone JMS report: finds which messaging subsystem answers, then prints one row for each
     * JMS queue and the names of JMS topics.
     */
    private static void getStandaloneJMS(CloseableHttpClient client, HttpClientContext context, String protocol, String host, int port) {
        try {
            // Candidate subsystem paths are tried in this order; the first usable reply decides
            // which path later queue URLs are built on.
            String[] baseUrls = {
                "/management/subsystem/messaging/hornetq-server/default",
                "/management/subsystem/messaging-activemq/server/default"
            };
            JSONObject obj = null;
            String selectedBaseUrl = "";
            // A path is skipped on a non-200 status, on a reply carrying failure-description, or
            // on any exception, which the empty catch swallows so the next path is tried.
            for (String baseUrl : baseUrls) {
                String url = protocol + "://" + host + ":" + port + baseUrl + "?read-resource&include-runtime=true";
                HttpGet request
                        = new HttpGet(url);
                try (CloseableHttpResponse response = client.execute(request, context)) {
                    if (response.getStatusLine().getStatusCode() != 200) {
                        continue;
                    }
                    String result = EntityUtils.toString(response.getEntity());
                    JSONObject temp = new JSONObject(result);
                    if (temp.has("failure-description")) {
                        continue;
                    }
                    obj = temp;
                    selectedBaseUrl = baseUrl;
                    // break keeps the first usable reply, so when both subsystems answer, the
                    // earlier path in the array wins.
                    break;
                } catch (Exception e) {
                }
            }
            CONSOLE.println("\n===== JMS =====");
            // When neither path answered, placeholder Queues and Topics sections are printed and
            // the method returns.
            if (obj == null) {
                CONSOLE.println("\nQueues");
                CONSOLE.println("--------------------------------------------------------------");
                CONSOLE.println("No Data Available");
                CONSOLE.println("\nTopics");
                CONSOLE.println("--------------------------------------------------------------");
                CONSOLE.println("No Data Available");
                return;
            }
            if (obj.has("jms-queue") && !obj.isNull("jms-queue")) {
                JSONObject queues = obj.getJSONObject("jms-queue");
                JSONArray queueNames
                        = queues.names();
                if (queueNames != null) {
                    for (int i = 0; i < queueNames.length(); i++) {
                        String queueName = queueNames.getString(i);
                        // Queue URLs reuse whichever subsystem path succeeded, so each queue is
                        // read from the same subsystem its name came from.
                        String queueUrl = protocol + "://" + host + ":" + port + selectedBaseUrl + "/jms-queue/" + queueName + "?read-resource&include-runtime=true";
                        HttpGet queueRequest = new HttpGet(queueUrl);
                        client.execute(queueRequest, queueResponse -> {
                            // A failed queue read returns null without a message, silently
                            // omitting that queue's row.
                            if (queueResponse.getStatusLine().getStatusCode() != 200) {
                                return null;
                            }
                            String queueResult = EntityUtils.toString(queueResponse.getEntity());
                            JSONObject queueObj = new JSONObject(queueResult);
                            long messageCount = queueObj.getLong("message-count");
                            int delivering = queueObj.getInt("delivering-count");
                            long added = queueObj.getLong("messages-added");
                            long scheduled = queueObj.getLong("scheduled-count");
                            int consumers = queueObj.getInt("consumer-count");
                            boolean paused = queueObj.getBoolean("paused");
                            double deliveringPercent = 0;
                            // Delivering share is in-delivery over messages in the queue: 3 of 12
                            // give 25.00; an empty queue shows 0.00.
                            if (messageCount > 0) {
                                deliveringPercent
                                        = ((double) delivering / messageCount) * 100;
                            }
                            CONSOLE.printf("%-20s %-20d %-15d %-18d %-20d %-22d %-12s %-24.2f%n",
                                    queueName,
                                    messageCount,
                                    delivering,
                                    added,
                                    scheduled,
                                    consumers,
                                    paused,
                                    deliveringPercent);
                            return null;
                        }, context);
                    }
                }
            } else {
                CONSOLE.println("No JMS Queues Available");
            }
            CONSOLE.println("\nJMS Topics");
            CONSOLE.println("--------------------------------------------------------------");
            // Topics are listed by name only, one per line, without fetching their resources.
            if (obj.has("jms-topic") && !obj.isNull("jms-topic")) {
                JSONObject topics = obj.getJSONObject("jms-topic");
                JSONArray topicNames = topics.names();
                if (topicNames != null) {
                    for (int i = 0; i < topicNames.length(); i++) {
                        CONSOLE.println(topicNames.getString(i));
                    }
                } else {
                    CONSOLE.println("No Topics Available");
                }
            } else {
                CONSOLE.println("No Topics Available");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configuration report: prints server identity attributes from the base resource, then
     * operating system details, then the host controller and server group derived for domain
     * servers.
     */
    private static void getConfiguration(
            CloseableHttpClient client,
            HttpClientContext context,
            String baseUrl) {

        try {

            // This reads the same base resource as the deployment report, but here only its scalar
            // attributes are used.
            String url
                    = baseUrl + "?read-resource&include-runtime=true";

            HttpGet request
                    = new HttpGet(url);

            client.execute(request, response -> {

                CONSOLE.println("\n===== Configuration =====");

                CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());

                if (response.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch data.");
                    return null;
                }

                String result = EntityUtils.toString(response.getEntity());

                JSONObject obj = new JSONObject(result);

                // Each attribute is read with getString, so a base resource lacking any of them
                // throws and prints nothing after the Status Code line.
                String launchType = obj.getString("launch-type");
                String hostName = obj.getString("name");
                String processType = obj.getString("process-type");
                String jbossVersion
                        = obj.getString("product-version");
                String releaseCode
                        = obj.getString("release-codename");
                String serverState
                        = obj.getString("server-state");
                String runningMode
                        = obj.getString("running-mode");
                String productName
                        = obj.getString("product-name");

                CONSOLE.println("\nServer Configuration");

                CONSOLE.println("----------------------------------------------------------");

                CONSOLE.printf("%-30s : %s%n", "Launch Type", launchType);
                CONSOLE.printf("%-30s : %s%n", "Host Name / IP Address", hostName);
                CONSOLE.printf("%-30s : %s%n", "Process Type", processType);
                CONSOLE.printf("%-30s : %s%n", "JBoss Version", jbossVersion);
                CONSOLE.printf("%-30s : %s%n", "Release Codename", releaseCode);
                CONSOLE.printf("%-30s : %s%n", "Server State", serverState);
                CONSOLE.printf("%-30s : %s%n", "Running Mode", runningMode);
                CONSOLE.printf("%-30s : %s%n", "Product Name", productName);

                String osUrl
                        = baseUrl + "/core-service/platform-mbean/type/operating-system?read-resource&include-runtime=true";

                HttpGet osRequest
                        = new HttpGet(osUrl);

                // The operating system request runs inside the first handler so the nested lambda
                // can still use obj and hostName from the outer reply.
                client.execute(osRequest, osResponse -> {

                    if (osResponse.getStatusLine().getStatusCode() != 200) {
                        CONSOLE.println("Unable to fetch data.");
                        return null;
                    }

                    String osResult
                            = EntityUtils.toString(osResponse.getEntity());

                    JSONObject osObj = new JSONObject(osResult);

                    int processors = osObj.getInt("available-processors");

                    String operatingSystem
                            = osObj.getString("name");

                    CONSOLE.printf("%-30s : %d%n", "Available Processors", processors);

                    CONSOLE.printf("%-30s : %s%n", "Operating System", operatingSystem);

                    CONSOLE.printf("%-30s : %s%n", "Server Name", hostName);

                    // The master flag is not read from the server and always prints a dash.
                    CONSOLE.printf("%-30s : %s%n", "Is Master", "-");

                    String hostControllerName = "-";

                    String serverGroup = "-";

                    // The server group exists only on domain server resources; a standalone reply
                    // has no such key and keeps the dash.
                    if (obj.has("server-group")) {

                        serverGroup = obj.getString("server-group");

                    }

                    // The host controller name is taken from the base URL, not from the reply, so
                    // only per-server domain URLs produce one.
                    if (baseUrl.contains("/host/")) {
                        String[] parts
                                = baseUrl.split("/");
                        // Splitting on '/' makes the segment after "host" the controller name: for
                        // .../management/host/hc1/server/s1 the parts hold "host" then "hc1",
                        // giving hc1.
                        for (int i = 0; i < parts.length; i++) {
                            if (parts[i].equals("host")) {
                                hostControllerName = parts[i + 1];
                                break;
                            }
                        }
                    }
                    CONSOLE.printf(
                            "%-30s : %s%n",
                            "Host Controller Name",
                            hostControllerName
                    );

                    CONSOLE.printf(
                            "%-30s : %s%n",
                            "Server Group",
                            serverGroup
                    );

                    return null;

                }, context);

                return null;

            }, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every report in menu order against one base URL; isDomain only chooses the JMS variant,
     * which needs protocol, host, port and, for domains, the controller and server names.
     */
    private static void getAll(
        CloseableHttpClient client,
        HttpClientContext context,
        String baseUrl,
        boolean isDomain,
        String protocol,
        String host,
        int port,
        String hostController,
        String selectedServer) {
        getJVMMemory(client, context, baseUrl);
        getDeployments(client, context, baseUrl);
        getStatistics(client, context, baseUrl);
        getJDBC(client, context, baseUrl);
        getWeb(client, context, baseUrl);
        getTransactions(client, context, baseUrl);
        // Standalone JMS ignores the controller and server names, which is why the standalone menu
        // can pass nulls for them.
        if (isDomain) {
            getDomainJMS(client, context, protocol, host, port, hostController, selectedServer);
        } else {
            getStandaloneJMS(client, context, protocol, host, port);
        }
        getConfiguration(client, context, baseUrl);
    }

    /**
     * Runs the same report sequence as getAll for a standalone server, building the /management
     * base URL from protocol, host and port for each call.
     */
    private static void getStandaloneAll(
            CloseableHttpClient client,
            HttpClientContext context,
            String protocol,
            String host,
            int port) {
        getJVMMemory(client, context,
                protocol + "://" + host + ":" + port
                + "/management");
        getDeployments(client, context,
                protocol + "://" + host + ":" + port
                + "/management");
        getStatistics(client, context,
                protocol + "://" + host + ":" + port
                + "/management");
        getJDBC(client, context,
                protocol + "://" + host + ":" + port
                + "/management");
        getWeb(client, context,
                protocol + "://" + host + ":" + port
                + "/management");
        getTransactions(client, context,
                protocol + "://" + host + ":" + port
                + "/management");
        getStandaloneJMS(client, context,
                protocol, host, port);
        getConfiguration(client, context,
                protocol + "://" + host + ":" + port
                + "/management");
    }

    /**
     * Runs the same report sequence for one domain server, building the
     * /management/host/{controller}/server/{server} address for every call.
     */
    private static void getDomainAll(
        CloseableHttpClient client,
        HttpClientContext context,
        String protocol,
        String host,
        int port,
        String hostController,
        String selectedServer) {
        getJVMMemory(client, context,
                protocol + "://" + host + ":" + port
                + "/management/host/"
                + hostController + "/server/"
                + selectedServer);
        getDeployments(client, context,
                protocol + "://" + host + ":" + port
                + "/management/host/"
                + hostController + "/server/"
                + selectedServer);
        getStatistics(client, context,
                protocol + "://" + host + ":" + port
                + "/management/host/"
                + hostController + "/server/"
                + selectedServer);
        getJDBC(client, context,
                protocol + "://" + host + ":" + port
                + "/management/host/"
                + hostController + "/server/"
                + selectedServer);
        getWeb(client, context,
                protocol + "://" + host + ":" + port
                + "/management/host/"
                + hostController + "/server/"
                + selectedServer);
        getTransactions(client, context,
                protocol + "://" + host + ":" + port
                + "/management/host/"
                + hostController + "/server/"
                + selectedServer);
        getDomainJMS(client, context,
                protocol, host, port,
                hostController,
                selectedServer);
        getConfiguration(client, context,
                protocol + "://" + host + ":" + port
                + "/management/host/"
                + hostController + "/server/"
                + selectedServer);
    }

    /**
     * Domain JMS report: reads the messaging-activemq default server under one domain server and
     * prints queue rows under a header, followed by topic names.
     */
    private static void getDomainJMS(
            CloseableHttpClient client,
            HttpClientContext context,
            String protocol,
            String host,
            int port,
            String hostController,
            String selectedServer) {
        try {
            // Only the messaging-activemq path is read here; unlike the standalone variant, there
            // is no second subsystem to fall back to.
            String url = protocol + "://" + host + ":" + port + "/management/host/"
                    + hostController + "/server/"
                    + selectedServer
                    + "/subsystem/messaging-activemq/server/default?read-resource&include-runtime=true";
            HttpGet request = new HttpGet(url);
            client.execute(request, response -> {
                CONSOLE.println("\n===== JMS =====");
                CONSOLE.println("Status Code : " + response.getStatusLine().getStatusCode());
                // A non-200 reply ends this report after the status line, with no queue or topic
                // sections.
                if (response.getStatusLine().getStatusCode() != 200) {
                    CONSOLE.println("Unable to fetch JVM data.");
                    return null;
                }
                String result = EntityUtils.toString(response.getEntity());
                JSONObject obj = new JSONObject(result);
                CONSOLE.println("\nJMS Queues");
                CONSOLE.println( "-----------------------------------------------------------------------------------------------------------------------------------------------");
                CONSOLE.printf(
                        "%-20s %-20s %-15s %-18s %-20s %-22s %-12s %-24s%n",
                        "Name",
                        "Messages in Queue",
                        "In Delivery",
                        "Messages Added",
                        "Messages Scheduled",
                        "Number of Consumers",
                        "Is Paused",
                        "Currently Delivering(%)"
                );
                CONSOLE.println("-----------------------------------------------------------------------------------------------------------------------------------------------");
                // A missing or null jms-queue key prints a single notice; an empty queue object
                // prints only the header.
                if (obj.has("jms-queue") && !obj.isNull("jms-queue")) {
                    JSONObject queues = obj.getJSONObject("jms-queue");
                    JSONArray queueNames = queues.names();
                    if (queueNames != null) {
                        for (int i = 0; i < queueNames.length(); i++) {
                            String queueName
                                    = queueNames.getString(i);
                            // Each queue is fetched from its own resource under the same
                            // per-server subsystem path to get its runtime counters.
                            String queueUrl = protocol + "://" + host + ":" + port + "/management/host/"
                                    + hostController + "/server/"
                                    + selectedServer
                                    + "/subsystem/messaging-activemq/server/default/jms-queue/" + queueName + "?read-resource&include-runtime=true";
                            HttpGet queueRequest = new HttpGet(queueUrl);
                            client.execute(queueRequest, queueResponse -> {
                                if (queueResponse.getStatusLine().getStatusCode() != 200) {
                                    CONSOLE.println("Unable to fetch JVM data.");
                                    return null;
                                }
                                String queueResult = EntityUtils.toString(queueResponse.getEntity());
                                JSONObject queueObj = new JSONObject(queueResult);
                                long messageCount = queueObj.getLong("message-count");
                                int delivering = queueObj.getInt("delivering-count");
                                long added = queueObj.getLong("messages-added");
                                long scheduled = queueObj.getLong("scheduled-count");
                                int consumers = queueObj.getInt("consumer-count");
                                boolean paused = queueObj.getBoolean("paused");
                                double deliveringPercent = 0;
                                // Same delivering share as the standalone report: 3 delivering
                                // among 12 messages give 25.00, an empty queue 0.00.
                                if (messageCount > 0) {
                                    deliveringPercent = ((double) delivering / messageCount) * 100;
                                }
                                CONSOLE.printf("%-20s %-20d %-15d %-18d %-20d %-22d %-12s %-24.2f%n", queueName, messageCount, delivering, added, scheduled, consumers, paused, deliveringPercent);
                                return null;
                            }, context);
                        }
                    }
                } else {
                    CONSOLE.println("No JMS Queues Available");
                }
                CONSOLE.println("\nJMS Topics");
                CONSOLE.println("--------------------------------------------------------------");
                // Topics appear by name only; a missing key and an empty topic object both print
                // the same notice.
                if (obj.has("jms-topic") && !obj.isNull("jms-topic")) {
                    JSONObject topics = obj.getJSONObject("jms-topic");
                    JSONArray topicNames = topics.names();
                    if (topicNames != null) {
                        for (int i = 0; i < topicNames.length(); i++) {
                            CONSOLE.println(topicNames.getString(i));
                        }
                    } else {
                        CONSOLE.println("No Topics Available");
                    }
                } else {
                    CONSOLE.println("No Topics Available");
                }
                return null;
            }, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
