/*
 * Polls an Istio installation through a remote shell and turns the results into a key=value and
 * tab-and-pipe table text block for the monitoring framework. Both discover and callMain go
 * through CheckAuthentication, which probes kubectl, istioctl, grep and curl in one command batch
 * and records availability and the Istio version. callMain then runs startDataCollection: on a
 * resource's first poll it fetches only the istio-system service ports, and otherwise it runs one
 * batch with a curl per running pod's metrics endpoint, plus optional Prometheus traffic queries.
 * parseAndAppend parses each pod's output into metricsParsed, which the collect and append helpers
 * read, and writes the tables into istioData. Ports, the Prometheus pod IP and workload names are
 * kept in static maps keyed by resource id and shared across instances and polls, while
 * isIstio15xplus and istioVersion are static but not keyed.
 */
package com.adventnet.appmanager.server.framework.istio;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.util.KubernetesMonitorUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Istio monitor data collection script.
 * 
 * This script is used to collect the data of Istio.
 * 
 *
 */
public class IstioDataCollector implements CustomDCInf, DiscoveryInterface {

	// VARIABLES SECTION(S) BEGIN
	private int availability = Integer.parseInt("1"); // For AppManager CLI API
													  // communication

	private double convergenceDelay = 0.0;

	/**
	 * Parsed from the "resourceid" property in callMain and used as the key into every static
	 * per-resource map.
	 */
	private long resourceId = 0L;
	/**
	 * Wall-clock milliseconds spent in testConnection, reported as script_responsetime on a
	 * successful poll.
	 */
	private long responseTime = 0L;

	/**
	 * Set from the DCComponents "TrafficMetrics" entry; gates both the Prometheus query step in
	 * startDataCollection and the traffic parsing in parseAndAppend.
	 */
	private Boolean trafficDataToBeCollected = false;

	/**
	 * Output of the most recent command batch, keyed by the exact command string that was
	 * submitted. It is overwritten by testConnection and then by startDataCollection, so anything
	 * read from the probe batch must be read before the full batch runs. When the session itself
	 * fails, the table carries an "ErrorMsg" entry instead.
	 */
	private Hashtable<?, ?> cliCommandsResult = null;
	/**
	 * Result of the services-only batch run on a resource's first poll, kept apart so
	 * cliCommandsResult still holds the probe batch.
	 */
	private Hashtable<?, ?> firstDcResult = null;

	/**
	 * Maps a pod name, or a Prometheus query name, to the command string submitted for it, so its
	 * output can later be found in cliCommandsResult.
	 */
	private Map<String, String> metricsCmd = null;
	/**
	 * Running pods per app-label type. Non-running pods still store the unchanged count, so a type
	 * with only stopped pods maps to 0.
	 */
	private Map<String, Integer> podsCount = null;
	/**
	 * Pod name to a map holding "status", "node" and "type", filled from the kubectl pod listing.
	 */
	private Map<String, HashMap<String, String>> podDetails = null;
	/**
	 * Parsed metrics of the pod currently being handled in parseAndAppend: metric name to one
	 * attribute map per series. It is replaced for each pod, and every collect and append helper
	 * reads it.
	 */
	private Map<String, ArrayList<Map<String, String>>> metricsParsed = null;
	/**
	 * Query name to encoded PromQL text; null when no workloads are configured for traffic
	 * monitoring.
	 */
	private Map<String, String> promQueries = null;

	/**
	 * Connection properties built from the monitor properties and reused for every command batch
	 * of the poll.
	 */
	private Properties cliProps = null;
	private Properties dcComponents = null;

	/**
	 * The pod listing command for the configured namespace; the same string is the key for reading
	 * its output.
	 */
	private String defaultCommand = null;
	private String hostName = null;
	/**
	 * Replaced in callMain with a header carrying the resource id and host name, so log lines can
	 * be traced to a monitor.
	 */
	private String logHeader = "Istio::TestCredentials::"; // default one
	/**
	 * Becomes "Active" only when the pod listing returns its header row, and is written out as
	 * IstioStatus.
	 */
	private String nameSpaceAvailability = "InActive";
	private String nameSpace = null; // default one

	/**
	 * Output buffer, created anew in each callMain and returned to the framework.
	 */
	private StringBuilder istioData = null;

	/**
	 * Per resource, the IP of a running pod typed prometheus. It is reset to null at the start of
	 * each full collection, and when several such pods run, the last one listed wins.
	 */
	private static Map<Long, String> prometheusIP = new HashMap<>();
	/**
	 * Per resource, app name to metrics port, built from istio-system services. A missing entry is
	 * what makes startDataCollection run the services-only first batch.
	 */
	private static Map<Long, Map<String, Integer>> monitoringPorts = new HashMap<>();
	/**
	 * Static and shared by all instances, so it holds the result of the latest version check. It
	 * selects istiod-style or per-component output and the request-duration metric and unit.
	 */
	private static Boolean isIstio15xplus = false;
	/**
	 * Per resource, the display names of child workload rows read from the database, used to build
	 * and render the traffic queries.
	 */
	private static Map<Long, List<String>> monitoringWorkloads = new HashMap<>();
	/**
	 * Per resource, workload names found in the pod descriptions; removed when authentication
	 * fails, and exposed through getWorkloads.
	 */
	private static Map<Long, Set<String>> workloads = new HashMap<>();

	/**
	 * Stays "-" until the istioctl output parses as a version string.
	 */
	private static String istioVersion = "-";

	// Constants
	private static final double TO_KB = 1024d;
	/**
	 * Divisors for the GoStats table: cache sizes are written in KB and the other byte metrics in
	 * MB.
	 */
	private static final double TO_MB = 1024d * 1024d;
	/**
	 * Run bare as a probe, whose output is checked for "not found"; it is also the prefix of every
	 * HTTP fetch.
	 */
	private static final String CHECK_CURL = "curl";
	/**
	 * Run with no arguments as a probe; its usage text must contain both "Usage:" and "PATTERN".
	 */
	private static final String CHECK_GREP = "grep";
	/**
	 * The quoted namespace is appended. startDataCollection reads whitespace columns 0 (name), 2
	 * (status), 5 (IP), 6 (node) and 9 (labels) of each row.
	 */
	private static final String GET_PODS_CMD = "kubectl get pods --show-labels -o wide -n "; // no
																							 // need
																							 // to
																							 // include
																							 // new
																							 // line
																							 // character
	private static final String GET_WORKLOADS_CMD = "kubectl describe pods --all-namespaces | grep \"ISTIO_META_WORKLOAD_NAME\" --color=never";
	/**
	 * Output is checked for "not found" and otherwise tested as a version string.
	 */
	private static final String ISTIO_VERSION_CMD = "istioctl version --remote=false";
	/**
	 * Its JSON service list feeds collectPorts and is added to every full batch, so ports are
	 * refreshed on each poll.
	 */
	private static final String PORT_CHECK_CMD = "kubectl get svc -n istio-system -o json";

	// VARIABLES SECTION(S) END
	
	/**
	 * Method to discovery Istio from the UI
	 */
	@Override
	public Properties discover(Properties config) {
		// Discovery runs the same probe as a poll, so the returned properties carry the
		// "authentication" and "error" keys.
		Properties toreturn = CheckAuthentication(config);
		return toreturn;

	}
	
	/**
	 * Wraps a value in single quotes so that the remote shell passes it as one literal argument
	 * @param value
	 * @return
	 */
	private static String shellQuote(String value) {
		// Each embedded quote closes the quoted run, adds an escaped quote and reopens it, so ab'c
		// becomes 'ab'\''c'. A null value becomes the text null, because of String.valueOf.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * This method will initiate the data collection
	 */
	private void testConnection() {
		// Submits the pod listing and the three tool probes as one batch, so a single remote
		// session answers all four. If executeCommands throws, cliCommandsResult keeps its
		// previous value.
		Hashtable<String, Vector<String>> commandsList = null;

		try {

			commandsList = new Hashtable<String, Vector<String>>();

			commandsList.put(defaultCommand, new Vector<String>());
			commandsList.put(ISTIO_VERSION_CMD, new Vector<String>());
			commandsList.put(CHECK_GREP, new Vector<String>());
			commandsList.put(CHECK_CURL, new Vector<String>());

			cliCommandsResult = executeCommands(commandsList, cliProps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the authentication.
	 * 
	 * @param props
	 * 
	 * @return Properties
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		// Starts from "failed" and the authentication-failed message, and only a pod listing
		// containing a NAME header switches to "passed". The tool checks after that can switch
		// back to "failed" while availability stays 0.
		Properties authResult = new Properties();
		String authentication = "failed";
		String availmess = FormatUtil.getString("eum.dc.errorcode.7006"); // "Authentication
																		  // failed"
		String result = null;
		String authStatus = null;
		long dcStartTime, dcEndTime;

		try {

			// The namespace, CLI properties and pod command must be set before testConnection,
			// which submits defaultCommand using cliProps.
			nameSpace = props.getProperty("Namespace");
			cliProps = KubernetesMonitorUtil.setCLIProperty(props);
			cliProps.setProperty("MONITORTYPE", "Istio");
			defaultCommand = GET_PODS_CMD + shellQuote(nameSpace);

			// The timing wraps only the probe batch; the later metric batches are not counted in
			// responseTime.
			dcStartTime = System.currentTimeMillis();
			testConnection();
			dcEndTime = System.currentTimeMillis();

			responseTime = dcEndTime - dcStartTime;
			authResult.setProperty("dcStartTime", String.valueOf(dcStartTime));
			authResult.setProperty("dcEndTime", String.valueOf(dcEndTime));

			// When executeCommands returned null, the defaults stay: authentication "failed" and
			// the default message, with authStatus left null.
			if (cliCommandsResult != null) {
				if (cliCommandsResult.containsKey(defaultCommand)) {

					// The output is a Vector, so its toString gives the bracketed, comma-joined
					// form, such as "[NAME READY ..., pod-a 1/1 ...]".
					result = cliCommandsResult.get(defaultCommand).toString();
					// kubectl prints a header row starting with NAME only when the listing
					// succeeded, which is taken as proof of access.
					if (result.contains("NAME")) {
						authentication = "passed";
						availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
						// 0 is the availability value callMain writes on a healthy poll.
						availability = Integer.parseInt("0");
						nameSpaceAvailability = "Active";

						// Check whether curl is presnet
						if (cliCommandsResult.get(CHECK_CURL) != null) {
							result = cliCommandsResult.get(CHECK_CURL).toString();
							if (result.contains("not found")) {
								availmess = FormatUtil.getString("am.webclient.istio.notfound.curl");
								authentication = "failed";
							}
						}

						// Check whether grep is presnet
						if (cliCommandsResult.get(CHECK_GREP) != null) {
							result = cliCommandsResult.get(CHECK_GREP).toString();
							// grep run without arguments prints its usage; if either expected word
							// is absent, grep is reported missing.
							if (!result.contains("Usage:") || !result.contains("PATTERN")) {
								availmess = FormatUtil.getString("am.webclient.istio.notfound.grep");
								authentication = "failed";
							}
						}

						// Check whether istioctl is presnet
						if (cliCommandsResult.get(ISTIO_VERSION_CMD) != null) {
							result = cliCommandsResult.get(ISTIO_VERSION_CMD).toString();
							if (result != null && result.length() > 0) {
								// Drops the first and last characters, the brackets added by the
								// Vector's toString, so "[1.5.0]" becomes "1.5.0".
								result = result.substring(1, result.length() - 1).trim();
								if (result.contains("not found")) {
									availmess = FormatUtil.getString("am.webclient.istio.notfound.istioctl");
									authentication = "failed";
								}
								else if(IstioMonitorUtil.isVersionString(result)) {
									istioVersion = result;
									// The comparison against 1.5.0 sets the static version flag,
									// and a null result counts as 1.5 or later.
									isIstio15xplus = IstioMonitorUtil.compareVersions(istioVersion, "1.5.0");
									isIstio15xplus = (isIstio15xplus == null) ? (true) : isIstio15xplus;							
								}
								else{
									// Output that is neither "not found" nor a version string
									// becomes the message, but authentication stays "passed".
									availmess = result;
								}
							}
						}

					} else if (result.contains("Command 'kubectl' not found") || result.contains("kubectl: command not found")
							|| result.contains("kubectl: not found")) {
						availmess = FormatUtil.getString("am.webclient.kubernetes.kubectl.not.found");

					} else if (result.contains("connect: connection refused") || result.contains("couldn't get current server API group list") || result.contains("did you specify the right host or port")) {
						availmess = FormatUtil.getString("am.webclient.istio.kubectl.invalid.response");
					} else if (result.contains("No resource found")) {
						availmess = FormatUtil.getString("am.webclient.istio.pods.not.running") + " " + nameSpace;
					} else if (result.contains("etcdserver: request timed out")) {
						availmess = FormatUtil.getString("am.webclient.istio.etcd.timeout");
					} else {
						availmess = result;
					}
				} else {
					// No entry for the pod command means the session itself failed, so the message
					// comes from the batch's "ErrorMsg" entry and is mapped by its known texts.
					availmess = cliCommandsResult.get("ErrorMsg").toString();
					if (availmess.contains("Login Parameter incorrect") || availmess.contains("Exception in login") || availmess.contains("Assertion failed") || availmess.contains("problem creating RSA private key") || availmess.contains("A suitable key format could not be found!")) {
						availability = Integer.parseInt("0");
						if (availmess.contains("Assertion failed") || availmess.contains("problem creating RSA private key")) {
							availmess = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
						} else {
							availmess = FormatUtil.getString("am.webclient.ssh.login.failed");
						}
					} else if (availmess.contains("UnknownHostException")) {
						// hostName is assigned only in callMain, so this message uses whatever the
						// field holds at that point.
						availmess = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[] { hostName });
					} else if (availmess.contains("Connection timed out")) {
						availmess = FormatUtil.getString("am.webclient.addmonitor.iis.timedout.txt");
					}
				}
				authStatus = availmess;
			}

		} catch (Exception e) {
			// An exception keeps the default failed authentication and message; only the logged
			// status shows the exception text.
			authStatus = "Exception in checkAuth:" + e.getMessage();
			e.printStackTrace();
		}

		authResult.setProperty("authentication", authentication);
		authResult.setProperty("error", availmess);

		AMLog.debug(logHeader + "Connection=" + authStatus + ":AuthResult=" + result);

		return authResult;
	}

	/**
	 * This method executes all the commands using CLI class,prepares output metric
	 * string and returns to framework.
	 * 
	 * @param props
	 * @return
	 */
	@Override
	public String callMain(Properties props) {

		Properties authProps = null;

		Map<String, List<String>> podWorkloads = null;
			
		try {

			// The resource id is needed by the static maps used later in the poll, and the log
			// header identifies this monitor in every later log line.
			resourceId = Long.parseLong(props.getProperty("resourceid")); //no i18n
			hostName = props.getProperty("HostName");
			logHeader = "Istio::ResourceId=" + resourceId + "::Hostname=" + hostName + "::";

			// Also refreshes cliProps, the probe outputs, istioVersion and isIstio15xplus that the
			// rest of the poll relies on.
			authProps = CheckAuthentication(props);

			istioData = new StringBuilder();

			// When authentication is missing or failed, the output holds only the error block, and
			// the poll ends without collecting metrics.
			if ((authProps != null && (authProps.get("authentication") == null)) || "failed".equals(authProps.get("authentication"))) {    // No i18n
				istioData.append("script_availability=" + availability + "\n"); //no I18N
				istioData.append("script_message=" + authProps.getProperty("error") + "\n"); //no I18N
				istioData.append("script_code=error\n"); // no i18n

				// For Custom monitor data passing.
				istioData.append("custom_dc_error_message=" + authProps.getProperty("error") + "\n"); //no I18N
				istioData.append("custom_dc_error_code=error\n"); // no i18n

				// to populate the custom monitor data base row availability column.
				istioData.append("script_health=1\n"); //no I18N
				istioData.append("script_health_message=" + authProps.getProperty("error") + "\n"); //no I18N

				// Clearing the entry makes getWorkloads return null for this resource while it
				// cannot be reached.
				workloads.remove(resourceId); // Removing WM children nodes
												// given in Istio
				return istioData.toString();
			}

			istioData.append("script_responsetime=" + responseTime + "\n"); //no I18N
			istioData.append("script_availability=0\n"); //no I18N
			istioData.append("script_message=Istio is running\n"); // no i18n

			// Pod maps are recreated on each poll, so pods that have disappeared do not carry
			// over.
			metricsCmd = new HashMap<String, String>();
			podsCount = new HashMap<String, Integer>();
			podDetails = new HashMap<String, HashMap<String, String>>();
			dcComponents = (Properties) props.get("DCComponents");

			// Reads the TrafficMetrics flag from DCComponents; when DCComponents is absent, no
			// traffic data is collected.
			trafficDataToBeCollected = (this.dcComponents != null)
					&& (Boolean) this.dcComponents.get("TrafficMetrics") ? true : false;
			
			// On a resource's first poll this call only fetches the service list into
			// firstDcResult and returns.
			startDataCollection();
			
			// On the first poll the ports are stored from firstDcResult and collection runs a
			// second time, so that poll makes two batches. If firstDcResult has no service output,
			// the second call again finds no ports and only refetches services.
			if (monitoringPorts.get(resourceId) == null) {
				if (this.firstDcResult != null
						&& firstDcResult.get(PORT_CHECK_CMD) != null) {

					JSONObject jsonObj = KubernetesMonitorUtil.cmdOutputInJSON((Vector<String>) firstDcResult.get(PORT_CHECK_CMD));
					monitoringPorts.put(resourceId, collectPorts(jsonObj));
				}
				startDataCollection();
			}
			
			// Reads the service list from the full batch, so the ports for the next poll track
			// service changes.
			JSONObject jsonObj = KubernetesMonitorUtil.cmdOutputInJSON((Vector<String>) cliCommandsResult.get(PORT_CHECK_CMD));
			monitoringPorts.put(resourceId, collectPorts(jsonObj));

			// Only the keys are kept; parseAndGetWorkloads returns a TreeMap, so the set is sorted
			// and has no duplicates.
			podWorkloads = parseAndGetWorkloads((Vector<String>) cliCommandsResult.get(GET_WORKLOADS_CMD));
			workloads.put(resourceId, podWorkloads.keySet());
			parseAndAppend();
		}

		catch (Exception e) {
			AMLog.debug(logHeader + "Execption in callMain()::" + "Message:" + e.getMessage());
			e.printStackTrace();
		} 
		// Return the whole buffer
		return istioData.toString();
	}

	/**
	 * This method starts the data collection by executing commands
	 */
	private void startDataCollection() {
		// Builds one batch with a metrics curl per running pod, the optional Prometheus queries,
		// the service list and the workload description command, then runs it once.
		int first = 0;
		int count = 0;
		int port = 0;
		String line = null;
		String podName = null;
		String podType = null;
		String podStatus = null;
		String podIp = null;
		String podLabel = null;
		String curlCmd = null;
		String timeOut = " --connect-timeout 3 ";
		String grepCommand = " -s | grep -v \"#\" | grep -v \"bucket\"";
		HashMap<String, String> pod = null;
		Iterator<String> iterator = null;
		Hashtable<String, Vector<String>> commandsList = null;
		List<String> commandResults = null;
		Map<String, Integer> ports = null;

		try {

			commandsList = new Hashtable<String, Vector<String>>();
			ports = monitoringPorts.get(resourceId);
			// With no known ports, only the service list is fetched, and the method returns before
			// any pod is read.
			if (ports == null) {
				commandsList.put(PORT_CHECK_CMD, new Vector<String>());
				firstDcResult = executeCommands(commandsList, cliProps);
				return;
			}
			
			// The pod listing comes from the probe batch run by CheckAuthentication, so this read
			// must happen before cliCommandsResult is overwritten at the end.
			commandResults = (Vector<String>) cliCommandsResult.get(defaultCommand); // Collecting the Results after execution of the commands

			// Cleared before scanning, so the Prometheus IP is only set when a prometheus pod is
			// running in this listing.
			prometheusIP.put(resourceId, null);
			
			if (commandResults != null) {
				iterator = commandResults.iterator();
				// The first line is the kubectl header row.
				iterator.next(); // Avoiding Colums details(VALUES)

				while (iterator.hasNext()) {
					line = iterator.next();
					String[] arr = line.split("\\s+");

					// Rows with fewer than ten columns lack the labels column and are skipped.
					if (arr == null || arr.length < 10) {
						continue;
					}
					podName = arr[0];
					podStatus = arr[2];
					podLabel = arr[9];
					// For labels "app=pilot,istio=pilot", the index of "app=" plus 4 points at
					// "pilot", and the type runs to the next comma; so app= must be followed by
					// another label.
					first = podLabel.indexOf("app=") + 4; // no i18n
					podType = podLabel.substring(first, podLabel.indexOf(',', first));

					pod = new HashMap<String, String>();
					pod.put("status", podStatus);
					pod.put("node", arr[6]);
					pod.put("type", podType);

					// Pod names key the map, so a repeated name overwrites the earlier row.
					podDetails.put(podName, pod);

					count = podsCount.getOrDefault(podType, 0);

					if ("Running".equals(podStatus)) {
						count++;
						podIp = arr[5];
						// The port comes from the app-keyed port map and falls back to 15014; a
						// pilot pod with {"pilot": 8080} uses 8080, and a galley pod with no entry
						// uses 15014.
						port = (ports == null || ports.get(podType) == null) ? (15014) : (ports.get(podType)); // default
																												// port
																												// is
																												// 15014
						if (podType.equalsIgnoreCase("prometheus")) {
							prometheusIP.put(resourceId, podIp);
						}
						curlCmd = CHECK_CURL + " " + timeOut + "http://" + podIp + ":" + port + "/metrics" + grepCommand;
						commandsList.put(curlCmd, new Vector<String>());
						// Keyed by pod name, so parseAndAppend can find this pod's output; pods
						// that are not running get no entry.
						metricsCmd.put(podName, curlCmd);
					}
					podsCount.put(podType, count);
				}
			}

			if (this.trafficDataToBeCollected) {
				// The workload list must be loaded before generatePromQueries reads it.
				getWorkloadsToMonitor();
				promQueries = generatePromQueries();

				String promIp = prometheusIP.get(resourceId);
				// The Prometheus port comes from the "prometheus" port entry and falls back to
				// 9090.
				Integer promport = (ports == null || ports.get("prometheus") == null) ? (9090) : (ports.get("prometheus")); // port is 9090

				// Queries are only sent when a running prometheus pod was found in the namespace
				// and at least one workload is configured.
				if (promIp != null && promQueries != null && !promQueries.isEmpty()) {
					String promAPI = CHECK_CURL + " \"http://" + promIp + ":" + promport + "/api/v1/query?query="; //NO I18N
					iterator = promQueries.keySet().iterator();
					while (iterator.hasNext()) {
						line = iterator.next().toString();
						// The encoded query ends the double-quoted URL, and an empty echo follows
						// the curl; the query name keys metricsCmd so parseTrafficData can find
						// the output.
						String query = promAPI + promQueries.get(line) + "\";echo ''"; // No i18n
						commandsList.put(query, new Vector<String>());
						metricsCmd.put(line, query);
					}
				}
			}

			// The service list and workload descriptions ride along in every full batch, so
			// callMain can read them after this call.
			commandsList.put(PORT_CHECK_CMD, new Vector<String>());
			commandsList.put(GET_WORKLOADS_CMD, new Vector<String>());
			
			// Replaces the probe results; from here on cliCommandsResult holds the metrics
			// outputs.
			cliCommandsResult = executeCommands(commandsList, cliProps);
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in startDataCollection()::Message:" + e.getMessage());
			e.printStackTrace();
		}

	}
	
	/**
	 * This method collects the  Monitoring Ports
	 * @param jsonObject
	 * @return
	 */
	private Map<String,Integer> collectPorts(JSONObject jsonObject) {
		
		// For every service with a spec, takes the app name from selector app, then selector
		// istio-mixer-type, then metadata label app or istio. The port is the last one named
		// http-prometheus, or containing both "monitoring" and "http", using port before
		// targetPort. A service selecting app=prometheus with a port {name: http-prometheus, port:
		// 9090} yields "prometheus" mapped to 9090.
		Map<String, Integer> ports = new HashMap<String, Integer>();
		
		try {
			
			// A null JSON object gives an empty map, which callMain stores, so the next poll goes
			// straight to full collection with default ports.
			if(jsonObject == null) {
				return ports;
			}
			
			if (!jsonObject.isNull("items")) {
				
				JSONArray arr = jsonObject.getJSONArray("items");				
				for (int index = 0; index < arr.length(); index++) {
					
					JSONObject jObj = arr.getJSONObject(index);
					
					if (!jObj.isNull("spec")) {
						
						JSONObject specObj = jObj.getJSONObject("spec");
						// A service with a spec but no selector makes getJSONObject throw, which
						// ends the scan and returns the ports gathered so far.
						JSONObject selectorObj = specObj.getJSONObject("selector");
						
						String app = null;
						
						if(!selectorObj.isNull("app")) {
							app = selectorObj.getString("app");
						}
						else if(!selectorObj.isNull("istio-mixer-type")) {
							app = selectorObj.getString("istio-mixer-type");
						}
						else if(!jObj.isNull("metadata")) {
						
							JSONObject metadataObj = jObj.getJSONObject("metadata");
							
							if(!metadataObj.isNull("labels")) {
							
								JSONObject labelObj = metadataObj.getJSONObject("labels");
								
								if(!labelObj.isNull("app")) {
									app = labelObj.getString("app");
								}
								else if (!labelObj.isNull("istio")) {
									app = labelObj.getString("istio");
								}
							}						
						}
						
						Integer portVal = null;
						
						if(!specObj.isNull("ports")) {
							
							JSONArray jArray = specObj.getJSONArray("ports");
							
							// The loop does not stop at the first match, so a later matching port
							// overwrites an earlier one.
							for(int i = 0; i < jArray.length(); i++) {
								
								JSONObject port = jArray.getJSONObject(i);
								
								if(!port.isNull("name")) {
									
									String name = port.getString("name");
							
									if(name.equals("http-prometheus")) {
										if(!port.isNull("port")) {
											portVal =  port.getInt("port");
										}								
										else if(!port.isNull("targetPort")) {
											portVal = port.getInt("targetPort");
										}									 
									}
							
									else if (name.contains("monitoring") && name.contains("http")) {
										if(!port.isNull("port")) {
											portVal =  port.getInt("port");
										}								
										else if(!port.isNull("targetPort")) {
											portVal = port.getInt("targetPort");
										}									 
									}
								}										
							}
							
							// Services with no matching port are stored with a null value, which
							// startDataCollection treats like a missing entry and so uses the
							// default port.
							ports.put(app, portVal);	
							
						}
					}
				}
			}			
		}
		catch(Exception e) {
			AMLog.debug(logHeader + "Execption in collectPorts()::Message:" + e.getMessage());
			e.printStackTrace();
		}
		
		return ports;
		
	}
	
	/**
	 * This method parses the metrics, prepares output metric string and returns to
	 * framework
	 * 
	 */
	private void parseAndAppend() {
		// Writes the component summary and pod table first, then per-pod tables while walking the
		// pods, then the aggregated totals and the traffic table, in that order.
		String commandName = null;
		String podName = null;
		String podType = null;
		StringBuffer goStatsData = null;
		Iterator<String> iterator = null;
		Map<String, String> pod = null;
		Map<String, Integer> grpcHandleCount = null;
		Map<String, Integer> galleyStateTypeInstanceCount = null;
		Map<String, Integer> pilotXdsCount = null;
		Map<String, Integer> mcpRequestMetrics = null;
		Map<String, Map<String, String>> reqMetrics = new HashMap<String, Map<String, String>>();

		try {
			galleyStateTypeInstanceCount = new HashMap<String, Integer>();
			goStatsData = new StringBuffer();
			grpcHandleCount = new HashMap<String, Integer>();
			mcpRequestMetrics = new HashMap<String, Integer>();
			pilotXdsCount = new HashMap<String, Integer>();

			// Seeded with zeros so collectIstioMCPMetrics can add to the current values and
			// appendIstioMCPMetrics always writes all three totals.
			mcpRequestMetrics.put("TotalRequestAcks", 0); // Total Request Acks
			mcpRequestMetrics.put("TotalReceivedFailures", 0); // Total Received failures
			mcpRequestMetrics.put("TotalReconnections", 0); // Total Reconnections
			// Seeding the four xDS types makes them print as 0 when no pod reports them; other
			// types that get counted are not printed.
			pilotXdsCount.put("cds", 0);
			pilotXdsCount.put("eds", 0);
			pilotXdsCount.put("lds", 0);
			pilotXdsCount.put("rds", 0);

			appendIstioComponentsDetails();
			appendPodDetails();

			iterator = podDetails.keySet().iterator();
			while (iterator.hasNext()) {
				podName = iterator.next().toString();
				commandName = metricsCmd.get(podName);
				// Only running pods have a metrics command in metricsCmd.
				if (commandName == null) { // Pod is not running
					continue;
				}
				// parse returns null on the first malformed line, so that pod is skipped entirely.
				metricsParsed = parse((Vector<String>) cliCommandsResult.get(commandName));
				pod = podDetails.get(podName);
				if (pod == null || metricsParsed == null || metricsParsed.isEmpty()) {
					continue;
				}

				podType = pod.get("type");
				// Every pod with parsed metrics adds a GoStats row, whatever its type.
				collectGoStatsMetrics(podName, goStatsData);

				// An istiod pod gets the citadel, galley runtime and pilot handling in one pass;
				// the continue skips MCP collection, and no galley instance counts are gathered
				// for it.
				if ("istiod".equals(podType)) {
				
					appendCitadelCertificateDetails(podName);
					collectCitadelGrpcMetrics(grpcHandleCount);					
					appendGalleyRuntimeDetails(podName);
					appendPilotMetrics(podName);
					collectPilotProxyConvergenceDelay();
					collectPilotXDSDetails(pilotXdsCount);
					continue;
				}
				
				else if ("citadel".equals(podType)) {
				
					appendCitadelCertificateDetails(podName);
					collectCitadelGrpcMetrics(grpcHandleCount);
				}

				else if ("galley".equals(podType)) {
				
					appendGalleyRuntimeDetails(podName);
					collectGalleyInstanceDetails(galleyStateTypeInstanceCount);
				}

				else if ("pilot".equals(podType)) {				
					
					appendPilotMetrics(podName);
					collectPilotProxyConvergenceDelay();
					collectPilotXDSDetails(pilotXdsCount);
				}

				else if ("policy".equals(podType)) {
				
					appendMixerMetrics(podName);
				}
				// A plain if rather than else-if; the types are exclusive, so telemetry pods still
				// get exactly one Mixer table.
				if ("telemetry".equals(podType)) {
				
					appendMixerMetrics(podName);
				}

				// MCP totals are summed over every non-citadel pod that reaches this point.
				if (!"citadel".equals(podType)) {
					
					collectIstioMCPMetrics(mcpRequestMetrics);
				}
			}

			// Aggregates built during the loop are written once after all pods are processed.
			appendPilotProxyConvergenceDelay();
			appendGoStatsMetrics(goStatsData);
			appendIstioMCPMetrics(mcpRequestMetrics);
			appendPilotXDSDetails(pilotXdsCount);
			appendCitadelGrpcMetrics(grpcHandleCount);
			appendGalleyInstanceDetails(galleyStateTypeInstanceCount);
			if (this.trafficDataToBeCollected) {
				
				// reqMetrics is filled from the Prometheus outputs and then rendered as the
				// workload table.
				parseTrafficData(reqMetrics);
				appendTrafficData(reqMetrics);
			}
		}

		catch (Exception e) {
			AMLog.debug(logHeader + "Execption in parseAndAppend()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method appends the Istio instance details
	 */
	private void appendIstioComponentsDetails() {
		
		try {
			
			// IstioPodsCount counts every listed pod, including those not running.
			if (this.podDetails != null) { // for count
				
				istioData.append("IstioNamespace=" + nameSpace + "\n");
				istioData.append("IstioStatus=" + nameSpaceAvailability + "\n"); // availability is based on
																				 // namespace
				istioData.append("IstioPodsCount=" + this.podDetails.size() + "\n");
				istioData.append("IstioVersion=" + istioVersion + "\n");
				
				
				// podsCount is empty when no pod row parsed, and then no instance counts are
				// written.
				if (!this.podsCount.isEmpty()) {
					if (isIstio15xplus) {
						istioData.append("IstiodInstanceCount=" + this.podsCount.getOrDefault("istiod", 0) + "\n");
						istioData.append("IsVersion15xplus=True\n");
					}
					else {
						istioData.append("CitadelInstanceCnt=" + this.podsCount.get("citadel") + "\n");
						istioData.append("GalleyInstanceCnt=" + this.podsCount.get("galley") + " \n");
						// Mixer instances are the sum of running policy and telemetry pods, each
						// defaulting to 0.
						istioData.append("MixerInstanceCnt=" + (this.podsCount.getOrDefault("policy", 0) + this.podsCount.getOrDefault("telemetry", 0)) + "\n"); // --> Mixer
						istioData.append("PilotInstanceCnt=" + this.podsCount.get("pilot") + "\n");
						istioData.append("IsVersion15xplus=False\n");
					}
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends Pod details.
	 * 
	 */
	private void appendPodDetails() {
		// Writes one row per listed pod; the table markers are written even when podDetails is
		// null.
		HashMap<String, String> pod = null;
		Iterator<String> iterator = null;
		String podName = null;
		String type = null;

		try {
			istioData.append("<--table PodDetails starts-->\n");
			if (podDetails != null) {
				iterator = podDetails.keySet().iterator();
				istioData.append(
						"PodName" + "\t|" + "PodType" + "\t|" + "DeployedNode" + "\t|" + "PodStatus" + "\t|" + "custom_row_availability" + "\t|" + "custom_row_message" +"\n");
				while (iterator.hasNext()) {
					podName = iterator.next().toString();
					pod = podDetails.get(podName);
					istioData.append(podName + "\t|");
					type = pod.get("type");
					// policy and telemetry pods are both shown as mixer, matching the
					// MixerInstanceCnt total.
					if ("policy".equals(type) || "telemetry".equals(type)) {
						type = "mixer";
					}
					istioData.append(type + "\t|");
					istioData.append(pod.get("node") + "\t|");
					istioData.append(pod.get("status") + "\t|");
					// Row availability is 1 only for the Running status; any other status gives 0
					// and "pod is down".
					if ("Running".equals(pod.get("status"))) { //No I18N
						istioData.append("1\t|pod is Running\n"); //No I18N
					} else {
						istioData.append("0\t|pod is down\n"); //No I18N
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendIstioComponentsDetails()::Message:" + e.getMessage());
			e.printStackTrace();
		}

		istioData.append("<--table PodDetails ends-->\n");
	}

	/**
	 * This method appends Citadel certificate details
	 * @param podName
	 */
	private void appendCitadelCertificateDetails(String podName) {

		// Writes a one-row table for a pod and is called once per citadel or istiod pod, so
		// several pods give several table blocks.
		long expiryTimeStamp, daysToExpiry;
		try {
			istioData.append("<--table CitadelMetrics starts-->\n");
			istioData.append("PodName" + "\t|" + "CreatedCertCount" + "\t|" + "RootCertExpiry" + "\t|" + "DaysToExpiry" + "\t|" + "ServerCsrCount" + "\t|" + "custom_row_availability" + "\t|" + "custom_row_message" +"\n");
			istioData.append(podName + " \t|");
			
			istioData.append(getMetricValue("citadel_secret_controller_svc_acc_created_cert_count", "value") + "\t|");

			expiryTimeStamp = IstioMonitorUtil.exponentialStringToLong(getMetricValue("citadel_server_root_cert_expiry_timestamp", "value"));		
			// The expiry timestamp is in seconds, so it is scaled to milliseconds, and whole days
			// come from integer division by 86,400,000; an expiry 10 days and 5 hours ahead gives
			// 10.
			daysToExpiry = ((expiryTimeStamp * 1000) - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);

			istioData.append(IstioMonitorUtil.millisecondsToDate((expiryTimeStamp * 1000)) + "\t|");
			// An expired certificate shows 0 days rather than a negative number.
			daysToExpiry = (daysToExpiry < 0) ? (0) : (daysToExpiry);
			istioData.append(daysToExpiry + "\t|");
			istioData.append(getMetricValue("citadel_server_csr_count", "value") + "\t|");
			istioData.append("1\t|pod is Running\n"); //No i18n
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendCitadelCertificateDetails()::Message:" + e.getMessage());
			e.printStackTrace();
		}
		istioData.append("<--table CitadelMetrics ends-->\n");
	}

	/**
	 * This method appends Citadel grpc metrics
	 * @param handleCount
	 */
	private void appendCitadelGrpcMetrics(Map<String, Integer> handleCount) {

		// The table is written only when at least one gRPC code was collected, and every row is
		// marked available.
		Iterator<String> iterator = null;
		String grpcCode = null;
		try {			
			if (!handleCount.isEmpty()) {
				iterator = handleCount.keySet().iterator();
				istioData.append("<--table CitadelGrpcMetrics starts-->\n");
				istioData.append("GrpcCode" + "\t|" + "TotalHandledCount" + "\t|" + "custom_row_availability" + "\t|" + "custom_row_message" +"\n");
				while (iterator.hasNext()) {
					grpcCode = iterator.next().toString();
					istioData.append(grpcCode + "\t|" + handleCount.get(grpcCode) + "\t|" + "1\t|" + grpcCode
							+ " is clear\n");
				}
				istioData.append("<--table CitadelGrpcMetrics ends-->\n");
			} 
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendCitadelGrpcMetrics()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method appends Galley instance details
	 * @param instanceCount
	 */
	private void appendGalleyInstanceDetails(Map<String, Integer> instanceCount) {

		// Writes one row per collection name with its count summed over all galley pods; nothing
		// is written when no counts were gathered.
		String instanceName = null;
		Iterator<String> iterator = null;
		try {		
			if (!instanceCount.isEmpty()) {
				iterator = instanceCount.keySet().iterator();
				istioData.append("<--table GalleyStateTypeInstances starts-->\n");
				istioData.append("InstanceURL" + "\t|" + "InstanceCount" + "\n");
				while (iterator.hasNext()) {
					instanceName = iterator.next().toString();
					istioData.append(instanceName + "\t|" + instanceCount.get(instanceName) + "\n");
				}
				istioData.append("<--table GalleyStateTypeInstances ends-->\n");
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendGalleyInstanceDetails()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method appends Galley runtime details
	 * @param podName
	 */
	private void appendGalleyRuntimeDetails(String podName) {

		try {
			// The order of this list must match the header columns, because values are written in
			// list order; a metric the pod lacks is written as "-".
			List<String> galleyMetricList = new ArrayList<String>();
		galleyMetricList
				.add("galley_runtime_processor_events_processed_total"); // Total Events Processed
		galleyMetricList.add("galley_runtime_strategy_timer_resets_total"); // Total Timer Resets
		galleyMetricList.add("galley_source_kube_event_success_total"); // Total KubeEvent success
		galleyMetricList.add("galley_validation_cert_key_updates"); // Total Certificate key updates
		galleyMetricList.add("galley_validation_config_load"); // Total WebHookConfig
																			  // load
		galleyMetricList.add("galley_validation_config_updates"); // Total WebHookConfig updates
		galleyMetricList.add("galley_validation_config_update_error"); // Total WebHookConfig
																					  // update Errors
		galleyMetricList.add("galley_runtime_strategy_on_change_total"); // Total Strategy OnChange
		galleyMetricList.add("galley_runtime_processor_snapshots_published_total"); // Total Snapshots
																								   // published
		galleyMetricList.add("galley_validation_passed"); // Total Validation Passed
		galleyMetricList.add("galley_validation_failed"); // Total Validation Failed

		istioData.append("<--table GalleyRuntimeDetails starts-->\n");
		istioData.append("PodName" + "\t|" + "TotalEventsProcessed" + "\t|" + "TotalTimerResets" + "\t|" + "TotalKubeEventSuccess"
				+ "\t|" + "TotalCertKeyUpdates" + "\t|" + "TotalWebhookConfigLoad" + "\t|" + "TotalWebhookConfigUpdates"
				+ "\t|" + "TotalWebhookConfigErrors" + "\t|" + "TotalStrategyOnChange" + "\t|" + "TotalSnapshotsPublished"
				+ "\t|" + "TotalValidationPassed" + "\t|" + "TotalValidationFailed" + "\t|" + "custom_row_availability" + "\t|" + "custom_row_message" +"\n");
		istioData.append(podName + " \t|");
		for (int i = 0; i < galleyMetricList.size(); i++) {
			istioData.append(getMetricValue(galleyMetricList.get(i), "value") + "\t|");
		}
		istioData.append("1\t|pod is Running\n");
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendGalleyRuntimeDetails()::Message:" + e.getMessage());
			e.printStackTrace();
		}
		istioData.append("<--table GalleyRuntimeDetails ends-->\n");

	}

	/**
	 * This method appends Mixer metrics
	 * @param podName
	 */
	private void appendMixerMetrics(String podName) {
		// Fifteen values are written in header order; handler daemons use "sum" to add all series,
		// and the rest take the first series only.
		try {
		istioData.append("<--table MixerMetrics starts-->\n");
		istioData.append(
				"PodName" + "\t|" + "AdapterConfigTotal" + "\t|" + "AdapterConfigErrors" + "\t|" + "HandlerConfigTotal"
						+ "\t|" + "HanValidationErrors" + "\t|" + "InstanceConfigTotal" + "\t|" + "InstanceConfigErrors"
						+ "\t|" + "RuleConfigTotal" + "\t|" + "RuleConfigErrors" + "\t|" + "TemplateConfigTotal" + "\t|"
						+ "TemplateConfigErrors" + "\t|" + "HandlerDaemons" + "\t|" + "HandlerBuildFailed"
						+ "\t|" + "HandlerCloseFailed" + "\t|" + "HandlersNew" + "\t|" + "HandlersReused" + "\t|" + "custom_row_availability" + "\t|" + "custom_row_message" +"\n");

		istioData.append(podName + " \t|");

		istioData.append(getMetricValue("mixer_config_adapter_info_configs_total", "value") + "\t|"); // Total
																												// Adapter
																												// Configs
		istioData.append(getMetricValue("mixer_config_adapter_info_config_errors_total", "value") + "\t|"); // Total
																															 // Adapter
																															 // Config
																															 // Errors

		istioData.append(getMetricValue("mixer_config_handler_configs_total", "value") + "\t|"); // Total
																													// Handler
																													// Configs
		istioData.append(getMetricValue("mixer_config_handler_validation_error_total", "value") + "\t|"); // Total
																															 // Handler
																															 // Validation
																															 // Errors

		istioData.append(getMetricValue("mixer_config_instance_configs_total", "value") + "\t|"); // Total
																														 // InstanceConfigs
		istioData.append(getMetricValue("mixer_config_instance_config_errors_total", "value") + "\t|"); // Total
																															 // InstanceConfig
																															 // Errors
		istioData.append(getMetricValue("mixer_config_rule_configs_total", "value") + "\t|"); // Total
																													// Rule
																													// Configs
		istioData.append(getMetricValue("mixer_config_rule_config_errors_total", "value") + "\t|"); // Total
																															// Rule
																															// Config
																															// Errors
		istioData.append(getMetricValue("mixer_config_template_configs_total", "value") + "\t|"); // Total
																														  // Template
																														  // Configs
		istioData.append(
						getMetricValue("mixer_config_template_config_errors_total", "value") + "\t|"); // Total
																														   // Template
																														   // Config
																														   // Errors
		istioData.append(getMetricValue("mixer_handler_daemons_total", "sum") + "\t|"); // Total
																														  // Handler
																														  // Daemons

		istioData.append(getMetricValue("mixer_handler_handler_build_failures_total", "value") + "\t|"); // Total
																														   // Handler
																														   // Build
																														   // Failures
		istioData.append(getMetricValue("mixer_handler_handler_close_failures_total", "value") + "\t|"); // Total
																														 // Handler
																														 // Close
																														 // Failures
		istioData.append(getMetricValue("mixer_handler_new_handlers_total", "value") + "\t|"); // Total
																														 // New
																														 // Handlers
		istioData.append(getMetricValue("mixer_handler_reused_handlers_total", "value") + "\t|"); // Total
																														  // Reused
																														  // Handlers


		istioData.append("1\t|pod is Running\n"); // No i18n
	} catch (Exception e) {
		AMLog.debug(logHeader + "Execption in appendMixerMetrics()::Message:" + e.getMessage());
		e.printStackTrace();
	}
	istioData.append("<--table MixerMetrics ends-->\n");

	}

	/**
	 * This method appends Pilot metrics
	 * @param podName
	 */
	private void appendPilotMetrics(String podName) {
		// Twelve values follow the header order, each taken from the first series of its metric;
		// missing metrics are written as "-".
		try {
		istioData.append("<--table PilotMetrics starts-->\n");
		istioData.append("PodName" + "\t|" + "IBListener" + "\t|" + "OBListHttpOverTcp" + "\t|" + "OBListHttpOverHttps"
				+ "\t|" + "OBListTcpOverHttp" + "\t|" + "OBListTcpOverTcp" + "\t|" + "PilotServices" + "\t|"
				+ "VirServices" + "\t|" + "VirServicesDupDomain" + "\t|" + "PilotXDS" + "\t|" + "DupEnvoyClusters" + "\t|"
				+ "EdsNoInstances" + "\t|" + "EndpointNotReady" + "\t|" + "custom_row_availability" + "\t|" + "custom_row_message" +"\n");
		istioData.append(podName + " \t|");
		istioData.append(
				getMetricValue("pilot_conflict_inbound_listener", "value") + "\t|"); // Conflict
																													// InBound
																													// Listeners
		istioData.append(getMetricValue("pilot_conflict_outbound_listener_http_over_current_tcp", "value") + "\t|"); // Conflict
																														   // OutBound
																														   // HttpOverTcp
																														   // Listeners
		istioData.append(getMetricValue("pilot_conflict_outbound_listener_http_over_https", "value") + "\t|"); // Conflict
																														  // OutBound
																														  // Listeners
																														  // Http
																														  // Over
																														  // Https
		istioData.append(getMetricValue("pilot_conflict_outbound_listener_tcp_over_current_http", "value") + "\t|"); // Conflict
																														   // OutBound
																														   // TcpOverHttp
																														   // Listeners
		istioData.append(getMetricValue("pilot_conflict_outbound_listener_tcp_over_current_tcp", "value") + "\t|"); // Conflict
																														  // OutBound
																														  // TCPOverTCP
																														  // Listeners
		istioData.append(getMetricValue("pilot_services", "value") + "\t|"); // Pilot
																											 // Services
		istioData.append(getMetricValue("pilot_virt_services", "value") + "\t|"); // Pilot
																													// Virtual
																													// Services
		istioData.append(getMetricValue("pilot_vservice_dup_domain", "value") + "\t|"); // Conflict
																														   // Virtual
																														   // Services
																														   // Duplicate
																														   // Domain
		istioData.append(getMetricValue("pilot_xds", "value") + "\t|"); // Pilot
																										  // XDS
		istioData.append(
				getMetricValue("pilot_duplicate_envoy_clusters", "value") + "\t|"); // Duplicate
																													  // Envoy
																													  // Clusters
		istioData.append(getMetricValue("pilot_eds_no_instances", "value") + "\t|"); // Envoy
																														// Endpoints
																														// NoInstanes
		istioData.append(getMetricValue("pilot_endpoint_not_ready", "value") + "\t|");// Envoy
																														// Endpoints
																														// Not
																														// Ready
		istioData.append("1\t|pod is Running\n"); // NO i18n
	} catch (Exception e) {
		AMLog.debug(logHeader + "Execption in appendPilotMetrics()::Message:" + e.getMessage());
		e.printStackTrace();
	}
	istioData.append("<--table PilotMetrics ends-->\n");

	}

	/**
	 * This method appends Pilot XDS details
	 * @param pilotXdsCount
	 */
	private void appendPilotXDSDetails(Map<String, Integer> pilotXdsCount) {
		try {
			// Never empty in practice, because parseAndAppend seeds the four types.
			if (!pilotXdsCount.isEmpty()) {
				istioData.append("TotalCDS=" + pilotXdsCount.get("cds") + "\n");
				istioData.append("TotalEDS=" + pilotXdsCount.get("eds") + "\n");
				istioData.append("TotalLDS=" + pilotXdsCount.get("lds") + "\n");
				istioData.append("TotalRDS=" + pilotXdsCount.get("rds") + "\n");
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendPilotXDSDetails()::Message:" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * This method appends Pilot Proxy Convergence Delay
	 */
	private void appendPilotProxyConvergenceDelay() {
		try {
			// The divisor is the running pilot count, or the istiod count on 1.5 and later,
			// matching the pods that added to convergenceDelay.
			int count = this.podsCount.getOrDefault("pilot", 0);
			
			// Handling Istio 1.5.xx+ case
			if(isIstio15xplus) {
				count = this.podsCount.getOrDefault("istiod", 0);
			}
			
			if (count != 0) {
				// convergenceDelay is a sum of per-pod averages, so two pods at 40 ms and 60 ms
				// give 100 / 2 = 50 ms.
				istioData.append("PilotProxyConvergenceTime=" + (convergenceDelay / count) + "\n");
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendPilotProxyConvergenceDelay()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method appends Golang stats metrics
	 * @param data
	 */
	private void appendGoStatsMetrics(StringBuffer data) {
		try {
			String dataToAppend = null;
			dataToAppend = data.toString();

			// The GoStats table is written only when at least one pod produced a row.
			if (!dataToAppend.isEmpty()) {
				istioData.append("<--table GoStats starts-->\n");
				istioData.append("PodName" + "\t|" + "CacheInUse" + "\t|" + "CacheFree" + "\t|" + "GCBytesUsed"
						+ "\t|" + "GCNextTargetBytes" + "\t|" + "HeapInUse" + "\t|" + "HeapFree" + "\t|"
						+ "AllocatedBytes" + "\t|" + "MaxFDS" + "\t|" + "FreeFDS" + "\t|" + "FDSInOpen" + "\t|"
						+ "VirMemSize" + "\t|" + "GoRoutines" + "\t|" + "GoThreads" + "\t|" + "LastGCTime" + "\t|"
						+ "ProcStartTime" + "\t|" + "TotalRunTime" + "\t|" + "custom_row_availability" + "\t|" + "custom_row_message" +"\n");
				istioData.append(dataToAppend);
				istioData.append("<--table GoStats ends-->\n");
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendGoStatsMetrics()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method appends Istio MCP(MeshConfigurationProtocol) metrics
	 * @param mcpRequestMetrics
	 */
	private void appendIstioMCPMetrics(Map<String, Integer> mcpRequestMetrics) {
		try {
			if (!mcpRequestMetrics.isEmpty()) {
				istioData.append(
						"TotalMCPReqAcks=" + mcpRequestMetrics.get("TotalRequestAcks") + "\n");
				istioData.append("TotalMCPRecvFailures="
						+ mcpRequestMetrics.get("TotalReceivedFailures") + "\n");
				istioData.append(
						"TotalMCPReconnections=" + mcpRequestMetrics.get("TotalReconnections") + "\n");
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in appendIstioMCPMetrics()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method computes Citadel grpc metrics
	 * @param handleCount
	 */
	private void collectCitadelGrpcMetrics(Map<String, Integer> handleCount) {

		// Adds each series' value into the running total for its grpc_code label, with quotes
		// removed, across every citadel and istiod pod; a pod without this metric adds nothing.
		int count = 0;
		int metricValue = 0;
		ArrayList<Map<String, String>> list = null;
		Map<String, String> mapObj = null;
		String grpcCode = null;
		try {
			list = metricsParsed.get("grpc_server_handled_total"); // GRPC
																				  // Total
																				  // Handled
																				  // Details
			for (int i = 0; i < list.size(); i++) {
				mapObj = list.get(i);
				metricValue = (int) IstioMonitorUtil.exponentialStringToLong(mapObj.get("metric_value"));
				grpcCode = mapObj.get("grpc_code").replaceAll("\"", ""); // no i18n
				
				count = handleCount.getOrDefault(grpcCode, 0);
				count += metricValue;				
				handleCount.put(grpcCode, count);
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in collectCitadelGrpcMetrics()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method calculate GalleyInstance details
	 * @param instanceCount
	 */
	private void collectGalleyInstanceDetails(Map<String, Integer> instanceCount) {

		// Adds each series' value into the total for its collection label, with quotes removed;
		// values are parsed with Integer.parseInt, so a value in exponent form ends the scan for
		// that pod.
		int count = 0;
		int metricValue = 0;
		ArrayList<Map<String, String>> list = null;
		Map<String, String> mapObj = null;
		String instanceName = null;

		try {
			list = metricsParsed
					.get("galley_runtime_state_type_instances_total"); // Galley
																					  // State
																					  // Type
																					  // details
			for (int i = 0; i < list.size(); i++) {
				mapObj = list.get(i);
				metricValue = Integer.parseInt(mapObj.get("metric_value"));
				instanceName = mapObj.get("collection").replaceAll("\"", ""); // no i18n
				
				count = instanceCount.getOrDefault(instanceName, 0);				
				count += metricValue;
				instanceCount.put(instanceName, count);
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in collectGalleyInstanceDetails()::Message:" + e.getMessage());
			e.printStackTrace();			
		}
	}

	/**
	 * This method computes Pilot Proxy Convergence Delay
	 */
	private void collectPilotProxyConvergenceDelay() {
		// Adds this pod's average convergence time in milliseconds, (sum × 1000) / count, so a sum
		// of 2.5 s over 50 samples adds 50 ms; it is skipped when either metric is missing.
		try {
			String sumString = getMetricValue("pilot_proxy_convergence_time_sum",
					"value");
			String countString = getMetricValue("pilot_proxy_convergence_time_count",
					"value");
			if (!"-".equals(sumString) && !"-".equals(countString)) {
				double delayTimeSum = Double.parseDouble(sumString);
				double delayTimeCount = Double.parseDouble(countString);

				// converting the delay into ms
				convergenceDelay += (delayTimeSum * 1000) / delayTimeCount;
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in collectPilotProxyConvergenceDelay()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method collects the Pilot XDS details
	 * @param xdsCount
	 */
	private void collectPilotXDSDetails(Map<String, Integer> xdsCount) {
		// Adds pilot_xds_pushes values into the total for their type label, so type="cds" adds to
		// "cds".
		ArrayList<Map<String, String>> list = null;
		Map<String, String> mapObj = null;
		int count = 0;
		int metricValue = 0;
		String xdsType = null;
		try {
			list = metricsParsed.get("pilot_xds_pushes"); // Pilot XDS
																		 // Push
																		 // details
			for (int i = 0; i < list.size(); i++) {
				mapObj = list.get(i);
				metricValue = (int) IstioMonitorUtil.exponentialStringToLong(mapObj.get("metric_value"));
				xdsType = mapObj.get("type").replaceAll("\"", ""); // no i18n
				
				count = xdsCount.getOrDefault(xdsType, 0);
				count += metricValue;
				xdsCount.put(xdsType, count);
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in collectPilotXDSDetails()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method collects the Istio MCP details
	 * @param mcpMetrics
	 */
	private void collectIstioMCPMetrics(Map<String, Integer> mcpMetrics) {

		// Each MCP metric is summed over its series with getMetricValue "sum" and added to the
		// running total; a missing metric ("-") leaves its total unchanged.
		String tempStr = null;
		int previousValue = 0;
		try {
			tempStr = getMetricValue("istio_mcp_request_acks_total", "sum"); // MCP
																											// RECEIVED
																											// ACKS
			if (!tempStr.equals("-")) {
				previousValue = mcpMetrics.get("TotalRequestAcks");
				mcpMetrics.put("TotalRequestAcks", Integer.parseInt(tempStr) + previousValue);
			}

			tempStr = getMetricValue("istio_mcp_recv_failures_total", "sum"); // MCP
																												 // RECIEVED
																												 // FAILURES
			if (!tempStr.equals("-")) {
				previousValue = mcpMetrics.get("TotalReceivedFailures");
				mcpMetrics.put("TotalReceivedFailures", Integer.parseInt(tempStr) + previousValue);
			}

			tempStr = getMetricValue("istio_mcp_reconnections", "sum"); // MCP RECIEVED
																										  // RECONNECTIONS
			if (!tempStr.equals("-")) {
				previousValue = mcpMetrics.get("TotalReconnections");
				mcpMetrics.put("TotalReconnections", Integer.parseInt(tempStr) + previousValue);
			}
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in collectIstioMCPMetrics()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method computes Golang stats metrics
	 * @param podName
	 * @param goStatsData
	 */
	private void collectGoStatsMetrics(String podName, StringBuffer goStatsData) {
		// Derived columns: free cache is system minus in-use bytes, free descriptors are max minus
		// open, and running time is whole days since the process start.
		try {
			long cacheInUse = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("go_memstats_mcache_inuse_bytes", "value"));
			long cacheTotal = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("go_memstats_mcache_sys_bytes", "value"));
			long cacheFree = cacheTotal - cacheInUse;
			long gcBytes = IstioMonitorUtil
					.exponentialStringToLong(getMetricValue("go_memstats_gc_sys_bytes", "value"));
			long nextTargetedGcBytes = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("go_memstats_next_gc_bytes", "value"));
			long heapFree = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("go_memstats_heap_idle_bytes", "value"));
			long heapInUse = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("go_memstats_heap_inuse_bytes", "value"));
			long allocatedBytes = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("go_memstats_alloc_bytes", "value"));
			long goRoutines = IstioMonitorUtil
					.exponentialStringToLong(getMetricValue("go_goroutines", "value"));
			long goThreads = IstioMonitorUtil
					.exponentialStringToLong(getMetricValue("go_threads", "value"));
			long maxFds = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("process_max_fds", "value"));
			long openFds = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("process_open_fds", "value"));
			long freeFds = maxFds - openFds;
			long virMemSize = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("process_virtual_memory_bytes", "value"));
			long lastGcTime = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("go_memstats_last_gc_time_seconds", "value"));
			long procStartTime = IstioMonitorUtil.exponentialStringToLong(
					getMetricValue("process_start_time_seconds", "value"));
			// Start time is in seconds, so it is scaled to milliseconds; a process started 3 days
			// and 2 hours ago gives 3.
			long procRunningTime = (System.currentTimeMillis() - (procStartTime * 1000)) / (1000 * 60 * 60 * 24);

			goStatsData.append(podName + "\t|" + (cacheInUse / TO_KB) + "\t|" + (cacheFree / TO_KB) + "\t|" + (gcBytes / TO_MB)
					+ "\t|" + (nextTargetedGcBytes / TO_MB) + "\t|" + (heapInUse / TO_MB) + "\t|" + (heapFree / TO_MB)
					+ "\t|" + (allocatedBytes / TO_MB) + "\t|" + maxFds + "\t|" + freeFds + "\t|" + openFds + "\t|"
					+ (virMemSize / TO_MB) + "\t|" + goRoutines + "\t|" + goThreads + "\t|"
					+ IstioMonitorUtil.millisecondsToDate(lastGcTime * 1000) + "\t|"
					+ IstioMonitorUtil.millisecondsToDate(procStartTime * 1000) + "\t|" + procRunningTime + "\t|");
			goStatsData.append("1\t|pod is Running\n");
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in collectGoStatsMetrics()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method Executes Commands given in the list
	 * @param commandsList
	 * @param cliProps
	 * @return
	 */
	private Hashtable<?, ?> executeCommands(Hashtable<String, Vector<String>> commandsList, Properties cliProps) {

		// A new CLI helper is created and initialized for each batch; on any exception the method
		// returns null, which callers must handle.
		CLIPerformDataCollectionIfcImpl cliDC = null;
		Hashtable<?, ?> cliCommandsResult = null;

		try {
			cliDC = new CLIPerformDataCollectionIfcImpl();
			cliDC.initialize(cliProps);
			cliProps.put("MONITORTYPE", "Istio"); //No I18N
			cliCommandsResult = cliDC.doAndGetResult(cliProps, commandsList);
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in executeCommands()::Message:" + e.getMessage());
			e.printStackTrace();
		}

		return cliCommandsResult;
	}

	/**
	 * This method getmetric values
	 * @param metricName
	 * @param resultType
	 * @return
	 */
	private String getMetricValue(String metricName, String resultType) {
		// Returns "-" when the metric is absent. "value" gives the raw text of the first series,
		// and "sum" adds all series through exponentialStringToLong, so values 3 and 4 give "7";
		// any other type gives null.
		long sum = 0L;
		String metricValue = null;

		Map<String, String> attribute = null;
		List<Map<String, String>> list = null;
		try {

			list = metricsParsed.get(metricName);				
		
			if(list == null) {
				return "-";
			}
			
			if (resultType.equals("value")) {
				attribute = list.get(0);
				metricValue = attribute.get("metric_value");
				return metricValue;
			}

			for (int i = 0; i < list.size(); i++) {
				attribute = list.get(i);
				sum += (IstioMonitorUtil.exponentialStringToLong(attribute.get("metric_value")));
			}

			if (!resultType.equals("sum")) {
				return metricValue;
			}
			return String.valueOf(sum);
		} catch (Exception e) {
			AMLog.debug(logHeader + "Execption in getMetricValue()::Message:" + e.getMessage());
			e.printStackTrace();
			return metricValue;
		}
	}

	/**
	 * This method parses the metrics
	 * @param metricsList
	 * @return
	 */
	private Map<String, ArrayList<Map<String, String>>> parse(List<String> metricsList) {
		// Reads Prometheus text exposition lines into metric name to a list of attribute maps, one
		// per series, with the value under "metric_value". pilot_xds_pushes{type="cds"} 12 gives
		// name pilot_xds_pushes with type mapped to "\"cds\"" (quotes kept) and metric_value 12.
		// Any malformed line makes the whole result null.
		int spaceIndex = -1;
		int leftBraceIndex = -1;
		String metricName = null;
		String metricLine = null;
		String metric_value = null;
		String[] attrArray = null;
		String[] attribute = null;
		ArrayList<Map<String, String>> attributesList = null;
		Map<String, String> metricAttributes = null;
		Map<String, ArrayList<Map<String, String>>> metrics = null;

		try {
			metrics = new HashMap<String, ArrayList<Map<String, String>>>();

			for (int index = 0; index < metricsList.size(); index++) {
				metricLine = metricsList.get(index);

				// Ignore line if any of these words present in line.
				if (metricLine.startsWith("#") || metricLine.contains("bucket")) {
					continue; // no i18n
				}

				// The value is everything after the last space, so label values may contain spaces
				// but the value may not.
				spaceIndex = metricLine.lastIndexOf(' ');

				metricAttributes = new HashMap<String, String>();

				if (spaceIndex < 1) {
					// metric_name metric_value
					throw new Exception("Error while parsing istio metrics:" + "\"" + metricLine + "\"");
				}

				int i;
				String attr;

				// metric_name "{" <Attribute1=attr_value1>, <Attribute1=attr_value1> . . '}'
				// ' ' metric_value
				if (metricLine.charAt(spaceIndex - 1) == '}') {

					leftBraceIndex = metricLine.indexOf("{"); // no i18n
					metricName = metricLine.substring(0, leftBraceIndex);
					attr = metricLine.substring(leftBraceIndex + 1, spaceIndex - 1);

					if (!attr.isEmpty()) {
						attrArray = attr.split(",");
						for (i = 0; i < attrArray.length; i++) {
							attribute = attrArray[i].split("=", 2); // no i18n

							metricAttributes.put(attribute[0], attribute[1]);
						}
					}
				} else {

					// metric_name + ' ' + metric_value

					metricName = metricLine.substring(0, spaceIndex);
					// An unlabelled line must have a name with no space or brace, or the parse
					// fails.
					if (metricName.indexOf(' ') != -1 || metricName.indexOf('{') != -1) {
						throw new Exception("Error while parsing istio metrics:" + "\"" + metricLine + "\"");
					}
				}
				metric_value = metricLine.substring(spaceIndex + 1);
				metricAttributes.put("metric_value", metric_value);

				// Series of the same metric are appended in input order, which is why "value" in
				// getMetricValue reads the first one listed.
				attributesList = metrics.get(metricName);
				if (attributesList == null) {
					attributesList = new ArrayList<Map<String, String>>();
				}
				attributesList.add(metricAttributes);
				metrics.put(metricName, attributesList);
			}
			return metrics;
		} catch (Exception e) {
			AMLog.debug("\n" + "Error while parsing:" + "Line:" + "\"" + metricLine + "\"" + "\n"); // no i18n
			AMLog.debug(logHeader + "Execption in parse()::Message:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This method Parses the workloads data
	 * @param list
	 * @return
	 */
	private Map<String, List<String>> parseAndGetWorkloads(List<String> list) {
		
		// For a trimmed line "ISTIO_META_WORKLOAD_NAME: orders-v1", the tokens are the label and
		// "orders-v1", so the name is the second token. A one-token line throws, and only names
		// added before it are kept.
		String string = null;
		String[] arrayForSplit = null;
		String podName = null;
		// A TreeMap removes duplicate names across pods and keeps them sorted; the values stay
		// null.
		Map<String, List<String>> workloads = new TreeMap<String, List<String>>();
		
		try {
			
			if(list != null) {
			
				for (int i = 0; i < list.size(); i++) {
					
					string = list.get(i).trim();
					arrayForSplit = string.split("\\s+"); // no i18n
					podName = arrayForSplit[1];
					workloads.put(podName, null);
				}
			}
		}
		
		catch(Exception e) {
			AMLog.debug(logHeader + "Execption in parseAndGetWorkloads()::Message:" + e.getMessage());
			e.printStackTrace();
		}
		
		return workloads; 
		
	}
	
	/**
	 * This method will get the children resources of type "Istio_WorkloadMetrics_ROW"
	 */
	private void getWorkloadsToMonitor() {
		
		List<String> workloads = null;
		ResultSet rs = null;
		
		try {
			
			// Loads the display names of this resource's Istio_WorkloadMetrics_ROW children from
			// the database for traffic queries and rows.
			workloads = DBUtil.getChildMODisplayNames(String.valueOf(resourceId), "Istio_WorkloadMetrics_ROW");
			monitoringWorkloads.put(resourceId, workloads);				
		} 
		
		catch (Exception e) {
			AMLog.debug(logHeader + "Execption in getWorkloadsToMonitor()::Message:" + e.getMessage());
			e.printStackTrace();
		}		
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
	}

	/**
	 * This method generates the promethuse queries to get the required metrics
	 * @return
	 */
	private HashMap<String, String> generatePromQueries() {
		
		List<String> list = null;
		HashMap<String, String> promQueries = null;
		
		try {
		
			// Builds five PromQL queries over the configured workloads, grouped by
			// destination_workload and limited to reporter destination.
			list = monitoringWorkloads.get(resourceId);
			String workloads = null;
			StringBuilder sb = new StringBuilder();
			
			// Without configured workloads there is nothing to query, and null tells
			// startDataCollection to send no Prometheus requests.
			if(list == null || list.isEmpty()) {
				return null;
			}
			
			for(int i = 0; i < list.size(); i++) {
				sb.append(list.get(i)).append("|"); //no I18N
			}
			
			// Names are joined with '|' and the trailing one is dropped, so [a, b] gives "a|b",
			// used as a regex match on destination_workload.
			workloads = sb.substring(0, sb.length() - 1).toString();
			
			String reqAttributes = "{reporter=" + "'destination'" + "," + "destination_workload=~" + "'" + workloads + "'" + "}";
			// The error query keeps only response codes matching 4.. or 5...
			String errReqAttributes = "{reporter=" + "'destination'" + "," + "response_code=~" + "'4..|5..'" + "," + "destination_workload=~" + "'" + workloads +  "'" + "}";
			
			String aggregateBy = "(destination_workload)";
			
			String REQ_COUNT = "sum by " + aggregateBy + " ("  + "istio_requests_total" +  reqAttributes + ")";		
			String ERR_REQ_COUNT = "sum by " + aggregateBy + " ("  + "istio_requests_total" + errReqAttributes + ")";		
			String REQ_BYTES = "avg by " + aggregateBy + " ("  + "istio_request_bytes_sum" + "/" + "istio_request_bytes_count" + reqAttributes + ")"; 		
			String RESP_BYTES = "avg by " + aggregateBy + " ("  + "istio_response_bytes_sum" + "/" + "istio_response_bytes_count" + reqAttributes + ")";			
			String REQ_DURATION = null;
			
			// On 1.5 and later the millisecond duration metric is used, and appendTrafficData
			// divides it by 1000; older versions use the seconds metric as is.
			if(isIstio15xplus) {
				REQ_DURATION = "avg by " + aggregateBy + " (" + "istio_request_duration_milliseconds_sum" + "/" + "istio_request_duration_milliseconds_count" + reqAttributes + ")";
			}
			else {
				REQ_DURATION = "avg by " + aggregateBy + " ("  + "istio_request_duration_seconds_sum" + "/" + "istio_request_duration_seconds_count" + reqAttributes + ")";
			}
			
			promQueries = new HashMap<String, String>();
			// Each query is encoded with EnterpriseUtil.encodeString before it is placed in the
			// curl URL.
			promQueries.put("REQ_COUNT", EnterpriseUtil.encodeString(REQ_COUNT));
			promQueries.put("ERR_REQ_COUNT", EnterpriseUtil.encodeString(ERR_REQ_COUNT));
			promQueries.put("REQ_BYTES", EnterpriseUtil.encodeString(REQ_BYTES));
			promQueries.put("RESP_BYTES", EnterpriseUtil.encodeString(RESP_BYTES));
			promQueries.put("REQ_DURATION", EnterpriseUtil.encodeString(REQ_DURATION));			
		}
		
		catch(Exception e) {
			AMLog.debug(logHeader + "Execption in generatePromQueries()::Message:" + e.getMessage());
			e.printStackTrace();
		}		

		return promQueries;
	}

	/**
	 * This method return the Workloads set
	 * @param resourceId
	 * @return
	 */
	public static Set<String> getWorkloads(long resourceId) {
		// Returns null for a resource that was never polled or whose last authentication failed.
		return workloads.get(resourceId);
	}
	
	/**
	 * This method parses thr JSON response of metrics
	 * @param jsonStr
	 * @param metricKey
	 * @param parsingMetric
	 * @param reqMetrics
	 */
	private void parseJson(String jsonStr, String metricKey, String parsingMetric, Map<String, Map<String, String>> reqMetrics) {
		
		// Expects a Prometheus API response with status "success" and a "vector" result, and
		// stores element 1 of each "value" pair under reqMetrics[workload][query name]. Any other
		// status or result type adds nothing, and a malformed response is logged and ignored.
		try {
		
			Map<String, String> metrics = null;
			JSONObject obj = new JSONObject(jsonStr);
			String status = obj.getString("status");
			if (status.equalsIgnoreCase("success")) {
				JSONObject dataObj = obj.getJSONObject("data");

				String type = dataObj.getString("resultType");

				if (type.equalsIgnoreCase("vector")) {
					JSONArray arr = dataObj.getJSONArray("result");

					for (int i = 0; i < arr.length(); i++) {
						JSONObject metricObj = arr.getJSONObject(i);

						JSONObject nameObj = metricObj.getJSONObject("metric");
						String workloadName = nameObj.getString(metricKey);

						JSONArray valueArr = metricObj.getJSONArray("value");

						String value = valueArr.getString(1); // value

						metrics = reqMetrics.get(workloadName);
						if (metrics == null) {
							metrics = new HashMap<String, String>();
						}
						metrics.put(parsingMetric, value);
						reqMetrics.put(workloadName, metrics);

					}
				}
			}
		}
		
		catch(Exception e) {
			AMLog.debug(logHeader + "Execption in parseJson()::Message:" + e.getMessage());
			e.printStackTrace();
		}
		
	}

	/**
	 * This method parses the trafficData i.e prometheus metrics
	 * @param reqMetrics
	 */
	private void parseTrafficData(Map<String, Map<String, String>> reqMetrics) {
		// For each query, finds its curl command through metricsCmd and parses the first output
		// line as the JSON response.
		try {
			if (promQueries != null && !promQueries.isEmpty()) {
				Iterator<String> iterator = promQueries.keySet().iterator();
				String qryName = "";
				String jsonStr = null;
				String command = null;
				List<String> list = null;
				while (iterator.hasNext()) {
					qryName = iterator.next().toString();
					command = metricsCmd.get(qryName); // curl promAPI + query
					list = (Vector<String>) cliCommandsResult.get(command);
					if (list != null && (!list.isEmpty())) {
						jsonStr = list.get(0); // JSON Format : [{}]
						parseJson(jsonStr, "destination_workload", qryName, reqMetrics);
					}
				}
			}
		} 
		catch (Exception e) {
			AMLog.debug(logHeader + "Execption in parseTrafficData()::Message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This method appends the prometheus traffic metrics data
	 * @param reqMetrics
	 */
	private void appendTrafficData(Map<String, Map<String, String>> reqMetrics) {
		
		// Writes one row per configured workload; a workload with no Prometheus data gets zeros,
		// availability 0 and "is down". An empty workload list writes only the table header.
		Iterator<String> iterator = null;
		Map<String, String> metrics = null;
		StringBuffer data = new StringBuffer();
		try {
			
			iterator = monitoringWorkloads.get(resourceId).iterator();
			if(reqMetrics != null && iterator.hasNext()) {
				data.append("<--table WorkloadMetrics starts-->\n");
				data.append("WorkloadName\t|RequestsTotal\t|ErrRequestTotal\t|RequestBytes\t|ResponseBytes\t|RequestDuration\t|custom_row_availability\t|custom_row_message\n"); //no i18n
				String reqCount, errReqCount, reqBytes, respBytes, reqDuration;
				
				while(iterator.hasNext()) {
					
					String metricKey = iterator.next().toString();
					
					metrics = reqMetrics.get(metricKey);
					
					if(metrics == null ) {
						
						data.append(metricKey + "\t|0\t|0\t|0\t|0\t|0\t|0\t|" + metricKey + " is down\n"); //no i18n
						continue;
					}
					
					reqCount = metrics.get("REQ_COUNT"); //No I18N
					errReqCount = metrics.get("ERR_REQ_COUNT");
					reqBytes = metrics.get("REQ_BYTES");
					respBytes = metrics.get("RESP_BYTES");
					reqDuration = metrics.get("REQ_DURATION");
					
					long count = (reqCount == null) ? (0) : IstioMonitorUtil.exponentialStringToLong(reqCount);
					long errCount = (errReqCount == null) ? (0) : IstioMonitorUtil.exponentialStringToLong(errReqCount);
					// Request and response sizes are averaged bytes, divided by 1024 to give KB.
					double reqSize = (reqBytes == null) ? (0) : IstioMonitorUtil.exponentialStringToLong(reqBytes) / 1024.0;
					double respSize = (respBytes == null) ? (0) : IstioMonitorUtil.exponentialStringToLong((respBytes)) / 1024.0;
					double duration = (reqDuration == null) ? (0) : Double.parseDouble(reqDuration);	
					
					// On 1.5 and later the duration is in milliseconds, so 250 ms is written as
					// 0.25 to match the seconds used by older versions.
					if(isIstio15xplus) {
						duration = duration / 1000;
					}
										
					data.append(metricKey + "\t|" + count  + "\t|" + errCount + "\t|" + reqSize + "\t|" + respSize  + "\t|" + duration +"\t|"); //no I18N
					data.append("1\t|" + metricKey + " is up\n");				
				}
				data.append("<--table WorkloadMetrics ends-->\n");
				this.istioData.append(data.toString());
			}
			
			else {
				
				this.istioData.append("<--table WorkloadMetrics starts-->\n" + "WorkloadName\t|RequestsTotal\t|ErrRequestTotal\t|RequestBytes\t|ResponseBytes\t|RequestDuration\t|custom_row_availability\t|custom_row_message\n<--table WorkloadMetrics ends-->\n");
			}
		}
		
		catch(Exception e) {
			AMLog.debug(logHeader + "Execption in appendTrafficData()::Message:" + e.getMessage());
			e.printStackTrace();
		}
		
	}

	/**
	 * This method return PrometheususIP map
	 * @return
	 */
	public static Map<Long, String> getPrometheusIP() {
		// Returns the shared static map itself, so changes made through it affect every monitor.
		return prometheusIP;
	}

	/**
	 * This method return Monitoring Ports map
	 * @return
	 */
	public static Map<Long, Map<String, Integer>> getMonitoringPorts() {
		// Returns the shared static port map itself, so removing an entry makes that resource's
		// next poll refetch services first.
		return monitoringPorts;
	}

}
