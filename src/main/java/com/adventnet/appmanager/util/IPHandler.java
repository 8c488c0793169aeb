/*
 * Binds a configured virtual IP address to a local network interface and unbinds it, using the
 * platform's ipHandler and networkAdapter scripts under bin and the Java network-interface APIs.
 * The static haConfProps cache of conf/ha.conf is shared by most methods; getInstance or
 * loadHAConfProps must run first to fill it, and saveHAConf reloads it after every write so later
 * reads see the new values. addVIPtoNetworkAdapter finds the interface, builds an HAConfig, calls
 * addIP and then updates ha.conf, AMServer.properties and the client connect URL.
 * removeVIPFromNetworkAdapter removes the current address and any different previous one through
 * removeVIP and deleteIP. Every external command goes through execute, whose exit code 0 means
 * success.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.dbcache.AMCacheHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.lang3.StringUtils;

/**
 * A singleton whose constructor loads ha.conf and sets up the log file; nearly every other member
 * is static and can be called without the instance.
 */
public class IPHandler {
	private static final Logger LOGGER = Logger.getLogger(IPHandler.class.getName());
	/**
	 * Absolute bin directory under the process working directory; execute also uses it as the
	 * working directory of each command.
	 */
	private static final String TOOLS_DIR = System.getProperty("user.dir") + File.separator + "bin" + File.separator;
	/**
	 * Script that adds, deletes and checks addresses, with a .bat name on Windows and .sh
	 * elsewhere.
	 */
	private static final String IP_HANDLER = TOOLS_DIR + "ipHandler" + (isWindows() ? ".bat" : ".sh");
	/**
	 * Helper that prints the interface name for an address; getNICForIP resolves it against
	 * TOOLS_DIR.
	 */
	private static final String NETWORK_ADAPTER = "networkAdapter" + (isWindows() ? ".exe" : ".sh");
	/**
	 * Mutable result of findNetMaskForIP, which keeps the previous value when the first octet
	 * falls outside the classful ranges.
	 */
	private static String defaultSubnetMask = "255.255.255.0";
	/**
	 * Absolute path of ha.conf, read by loadProperties and rewritten by saveHAConf.
	 */
	private static final String HA_CONF = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "ha.conf";

	/**
	 * Property keys shared by ha.conf and the Properties handed to HAConfig.initialize.
	 */
	public static final String PUBLICIP_ENABLED = "publicIP.enabled";
	public static final String PUBLIC_IPADDRESS = "publicIP.ipaddr";
	public static final String PUBLICIP_IFNAME = "publicIP.Ifname";
	public static final String PUBLICIP_NETMASK = "publicIP.netmask";
	public static final String PUBLICIP_HOSTNAME = "publicIP.hostname";
	public static final String PUBLICIP_RETRYINTERVAL = "publicIP.retryinterval";
	public static final String PUBLICIP_RETRYCOUNT = "publicIP.retryCount";
	/**
	 * The previous keys record the last successfully bound address and interface so
	 * removeVIPFromNetworkAdapter can unbind them after the address changes.
	 */
	public static final String PUBLIC_PREVIOUS_IPADDRESS = "publicIP.previousipaddr";
	public static final String PUBLICIP_PREVIOUS_IFNAME = "publicIP.PreviousIfname";
	
	public static final String APM_HOSTNAME = "apm.hostname";
	public static final String APM_PRIMARY_IP = "apm.primary.ip";

	/**
	 * Cached contents of ha.conf; null until loadHAConfProps runs, and replaced wholesale on each
	 * successful saveHAConf.
	 */
	public static Properties haConfProps = null;

	public static final String FS = File.separator;

	private static IPHandler iphandler = null;

	/**
	 * Upper bound on the loop counter in isOtherNodePresentWithIP and isInterfaceUp.
	 */
	private static final int PING_RETRIES_COUNT = 4;

	/**
	 * Synchronized so concurrent first callers build one instance and so add only one log file
	 * handler.
	 */
	public static synchronized IPHandler getInstance() {
		if (iphandler == null) {
			iphandler = new IPHandler();
		}
		return iphandler;
	}

	private IPHandler() {
		// ha.conf is loaded before the logger is set up, so log lines from that first load go only
		// to the default handlers.
		loadHAConfProps();
		initLogger();
	}

	/**
	 * Runs the precheck, then tries _addIP until it succeeds or config.ipCheckRetryCount
	 * consecutive attempts fail, sleeping between failures; returns the last attempt's result.
	 * With a retry count of 0 the loop never runs and false is returned.
	 */
	public static boolean addIP(HAConfig config) throws Exception {
		LOGGER.log(Level.INFO, "***IPHandler : addVIPtoNetworkAdapter-->addIP() called ***");
		boolean status = false;
		int consecutiveFailureCount = 0;
		// The precheck unbinds the address from this node first, so a successful ping afterwards
		// points at another host.
		ipPrecheck(config);
		// A down interface is only logged; the add attempts still run.
		if (!isInterfaceUp(config.publicIPIfName())) {
			LOGGER.log(Level.SEVERE, "Network Interface Card is NOT working");
		}
		while (consecutiveFailureCount < config.ipCheckRetryCount()) {
			status = _addIP(config.publicIP(), config.publicIPIfName(), config.publicIPNetMask());
			if (status) {
				consecutiveFailureCount = 0;
				break;
			} else {
				consecutiveFailureCount++;
				// The interval is in seconds; for example an interval of 5 sleeps 5000 ms before
				// the next attempt.
				Thread.sleep(config.ipCheckIntervalInSecs() * 1000);
			}
		}
		// Reached only when every attempt failed, because a success resets the counter to 0 before
		// breaking.
		if (consecutiveFailureCount >= config.ipCheckRetryCount()) {
			LOGGER.log(Level.SEVERE, "Not able to bind the 'public_ip' to this node");
		}
		return status;

	}

	/**
	 * Returns true without running anything when the address is already on an interface; otherwise
	 * runs "ipHandler add ip [ifName] [netMask]" and reports whether the script exited with 0.
	 * Runtime failures, including the null check, are logged and give false.
	 */
	private static boolean _addIP(String ipAddr, String ifName, String netMask) {
		try {
			assertNotNull(ipAddr, "ipAddr");
			// Makes repeated calls from the retry loop in addIP harmless once the address is
			// bound.
			if (isIPPresent(ipAddr)) {
				LOGGER.log(Level.INFO, "_addIP : vip is already present .so skipping add the vip :" + ipAddr + " ifname :"
						+ ifName + " netMask :" + netMask);
				return true;
			}

			// Sanitize inputs
			ipAddr = AMSecurityUtil.validateIP(ipAddr);

			// Build the command
			ProcessBuilder pb = new ProcessBuilder(IP_HANDLER, "add", ipAddr);
			// Optional arguments are appended only when present, so a null interface name also
			// drops the position the mask would take.
			if (ifName != null) {
				pb.command().add(ifName);
			}
			if (netMask != null) {
				pb.command().add(netMask);
			}
			// A timeout or a start failure makes execute return -1, which counts as failure here.
			return execute(pb) == 0;
		} catch (RuntimeException ignored) {
			ignored.printStackTrace();
			LOGGER.log(Level.SEVERE, "Unable to add IP to machine :: " + ignored);
		}
		return false;
	}

	/**
	 * Unbinds config.publicIP only when it is currently on a local interface; a nonzero script
	 * exit is logged rather than thrown. The script path is resolved through
	 * AMSecurityUtil.getSecureFile instead of the IP_HANDLER constant.
	 */
	public static void deleteIP(HAConfig config) throws Exception {
		int status = -1;

		assertNotNull(config.publicIP(), "ipAddr");

		if (isIPPresent(config.publicIP())) {
			String ipHandlerPath = AMSecurityUtil
					.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,
							"bin" + File.separator + "ipHandler" + (isWindows() ? ".bat" : ".sh"))
					.getCanonicalPath();

			String ipAddr = AMSecurityUtil.validateIP(config.publicIP());
			String ipAddrMask = AMSecurityUtil.validateIP(config.publicIPNetMask());
			ProcessBuilder pb = new ProcessBuilder(ipHandlerPath, "delete", ipAddr, config.publicIPIfName(),
					ipAddrMask);

			// For windows
			if (isWindows()) {
				// On Windows the interface name and then a mask are appended after the common
				// arguments; with no configured mask the prefix length of the interface address
				// equal to the public IP is used, for example 24.
				pb.command().add(config.publicIPIfName());
				if (StringUtils.isEmpty(config.publicIPNetMask())) {
					Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
					Optional<InterfaceAddress> ifa = Collections.list(nets).stream() //
							.filter(IPHandler::isValidInterface) //
							.flatMap(nift -> nift.getInterfaceAddresses().stream()) //
							.filter(addr -> addr.getAddress().getHostAddress().equals(config.publicIP())) //
							.findFirst();
					// If no interface carries the address, no mask argument is added and the
					// script runs without it.
					ifa.ifPresent(addr -> pb.command().add(String.valueOf(addr.getNetworkPrefixLength())));
					if (!ifa.isPresent()) {
						LOGGER.log(Level.SEVERE, "Network Prefix Length of public IP couldn't be found");
					}

				} else {
					pb.command().add(String.valueOf(config.publicIPNetMask()));
				}
			}

			status = execute(pb);
			if (status != 0) {
				LOGGER.log(Level.SEVERE,
						"Problem while starting HA. Unbinding of public_ip failed with status [" + status + "]");
			} else {
				LOGGER.log(Level.INFO, "VIP successfully deleted");
			}
		} else {
			LOGGER.log(Level.INFO, "VIP is not present");
		}

	}

	/**
	 * Wraps the checked SocketException so the check can be used as a stream filter in deleteIP.
	 */
	private static boolean isValidInterface(final NetworkInterface nif) {
		try {
			return nif.isUp() && !nif.isLoopback();
		} catch (SocketException e) {
			throw new RuntimeException("Exception occurred while checking network Interface", e);
		}
	}

	/**
	 * Unbinds the address locally, then pings it; returns false at the first failed ping and true
	 * only when every ping in the loop answers, meaning some other host holds the address.
	 */
	private static boolean isOtherNodePresentWithIP(HAConfig config) throws Exception {
		deleteIP(config);
		for (int i = 0; i < PING_RETRIES_COUNT; i++) {
			boolean isPresent = ping(config.publicIP());
			if (!isPresent) {
				return false;
			}
			i++;
			Thread.sleep(1000);
		}
		return true;
	}

	/**
	 * Returns true as soon as the interface reports up, waiting 1 s between failed checks. Windows
	 * asks the ipHandler script ("ifcheck"); elsewhere NetworkInterface is queried directly and an
	 * unknown name throws.
	 */
	private static boolean isInterfaceUp(String ifName) throws InterruptedException, SocketException {
		for (int i = 0; i < PING_RETRIES_COUNT; i++) {
			// Build the command
			boolean isUp = false;
			if (isWindows()) {
				ProcessBuilder pb = new ProcessBuilder(IP_HANDLER, "ifcheck");
				if (ifName != null) {
					pb.command().add(ifName);
				}
				isUp = execute(pb) == 0;
			} else {
				NetworkInterface nif = NetworkInterface.getByName(ifName);
				if (nif == null) {
					throw new RuntimeException("No network interface exists with name :: " + ifName);
				}
				isUp = nif.isUp();
			}

			if (isUp) {
				return true;
			} else {
				i++;
				Thread.sleep(1000);
			}
		}
		return false;
	}

	/**
	 * Only logs when another node answers; it does not stop addIP, but it always leaves the
	 * address unbound locally first.
	 */
	private static void ipPrecheck(HAConfig config) throws Exception {
		if (isOtherNodePresentWithIP(config)) {
			LOGGER.log(Level.SEVERE, "Another node present in network with 'public_ip' binded to it");
		}
	}

	/**
	 * Sends one echo request after the host string passes AMSecurityUtil.validateIP; reachability
	 * is judged only by an exit code of 0, so any command failure reads as unreachable.
	 */
	public static boolean ping(String host) {
		assertNotNull(host, "remoteHost");

		host = AMSecurityUtil.validateIP(host);

		//@formatter:off
		ProcessBuilder pb = isWindows() ? 
				new ProcessBuilder("ping", "-n", "1", "-w", "1000", host) :
				new ProcessBuilder("ping", "-c", "1", "-W", "10", host) ;
		//@formatter:on
		int status = execute(pb);
		return status == 0;
	}

	/**
	 * Throws IllegalArgumentException naming the parameter, for example "[ipAddr] cannot be null".
	 */
	private static void assertNotNull(Object obj, String objName) {
		if (obj == null) {
			throw new IllegalArgumentException("[" + objName + "] cannot be null");
		}
	}

	/**
	 * Walks every address of every interface, including down and loopback ones, and compares
	 * strings exactly with getHostAddress, so the input must be in that textual form to match.
	 */
	private static boolean isIPPresent(String ipAddr) {
		LOGGER.log(Level.INFO, "Inside isIPPresent : ipAddr :" + ipAddr);
		Enumeration<NetworkInterface> adapters;
		try {
			adapters = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException exp) {
			throw new RuntimeException(exp);
		}

		LOGGER.log(Level.INFO, "Inside isIPPresent : ipAddr :" + ipAddr + " Adapters :" + adapters.toString());
		while ((adapters != null) && adapters.hasMoreElements()) {
			NetworkInterface adapter = adapters.nextElement();

			Enumeration<InetAddress> addrList = adapter.getInetAddresses();
			while (addrList.hasMoreElements()) {
				InetAddress inetAddress = addrList.nextElement();
				LOGGER.log(Level.INFO, inetAddress.getHostName() + " " + inetAddress.getHostAddress());
				if (ipAddr.equals(inetAddress.getHostAddress())) {
					LOGGER.log(Level.INFO, "IP Matched");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs the command with TOOLS_DIR as working directory, logs its output and returns its exit
	 * code, or -1 if it cannot be started or any step throws.
	 */
	public static int execute(ProcessBuilder pb) {
		int returnValue = -1;

		try {
			LOGGER.log(Level.INFO, "command " + pb.command());
			// Sets the working directory on the caller's ProcessBuilder, so the change persists
			// for later reuse of that builder.
			pb.directory(new File(TOOLS_DIR));
			Process process = pb.start();
			OutputStream outputStream = process.getOutputStream();
			InputStream inputStream = process.getInputStream();
			InputStream errorStream = process.getErrorStream();
			// Standard output is read to end of stream before standard error is read, and both are
			// consumed before the wait starts.
			printStream(inputStream);
			printStream(errorStream);
			// Waits at most 2 seconds; if the process is still running, exitValue throws, the
			// catch runs and -1 is returned.
			boolean isFinished = process.waitFor(2, TimeUnit.SECONDS);
			returnValue = process.exitValue();

			outputStream.flush();
			outputStream.close();
			// Kills the process only when the wait timed out and exitValue did not throw.
			if (!isFinished) {
				process.destroyForcibly();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * Logs each line at INFO and closes the stream when it ends.
	 */
	private static void printStream(InputStream inputStream) throws IOException {
		String line;
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
			while ((line = bufferedReader.readLine()) != null) {
				LOGGER.log(Level.INFO, "PrintStream :" + line);
			}
		}
	}

	/**
	 * <p>
	 * This method is used by {@link IPHandler} to determine whether the OS
	 * running the {@link IPHandler} is Windows OS or not.
	 * </p>
	 * 
	 * @return <tt>true</tt> if the OS running the {@link IPHandler} is Windows
	 *         OS.
	 */
	public static boolean isWindows() {
		String osName = System.getProperty("os.name");
		if (osName == null) {
			return false;
		}

		// Only the two capitalisations of the prefix count; a missing os.name property is treated
		// as not Windows.
		boolean isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
		return isWindows;
	}

	/**
	 * Turns a missing mandatory key into IllegalArgumentException instead of returning null.
	 */
	public static String getValue(Properties props, String property) {
		String val = props.getProperty(property);
		if (val == null) {
			throw new IllegalArgumentException("The Mandatory property " + property + " is not configured or null");
		}

		return val;
	}

	public static String getMaskByIP(String ip) throws SocketException {
		InetAddress ipAddress = null;
		String submask = "255.255.255.0";
		int oct1, oct2, oct3, oct4;
		try {
			ipAddress = InetAddress.getByName(ip);
			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ipAddress);

			int prflen = -1;
			// NetworkInterface.getByInetAddress returns null for addresses not on this host, which
			// leaves the prefix length at -1.
			if (networkInterface != null) {
				for (InterfaceAddress ifAddr : networkInterface.getInterfaceAddresses()) {
					if (ipAddress.equals(ifAddr.getAddress())) {
						prflen = ifAddr.getNetworkPrefixLength();
						break;
					}
				}
			}
			if (prflen < 0) {
				LOGGER.log(Level.INFO, "ip" + ip + " is not bound to a local interface, submask" + submask);
				return submask;
			}

			// Shifts all-ones left so the top prflen bits stay set; for prflen 20 this gives
			// 0xFFFFF000.
			int shft = 0xffffffff << (32 - prflen);

			oct1 = ((byte) ((shft & 0xff000000) >> 24)) & 0xff;
			oct2 = ((byte) ((shft & 0x00ff0000) >> 16)) & 0xff;
			oct3 = ((byte) ((shft & 0x0000ff00) >> 8)) & 0xff;
			oct4 = ((byte) ((shft & 0x000000ff))) & 0xff;

			submask = oct1 + "." + oct2 + "." + oct3 + "." + oct4;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		LOGGER.log(Level.INFO, "ip" + ip + "ip addr " + ipAddress + "submask" + submask);
		return submask;
	}

	public static String findNetMaskForIP(String ip) throws SocketException {
		// A non-numeric first part makes Integer.parseInt throw NumberFormatException to the
		// caller.
		String check = ip.split("[.]", 0)[0];
		LOGGER.log(Level.INFO, "VIP start range " + check);
		int cc = Integer.parseInt(check);

		// Values of 0 or 224 and above skip every branch and return whatever defaultSubnetMask
		// already holds.
		if ((cc > 0) && (cc < 224)) {
			if (cc < 128) {
				defaultSubnetMask = "255.0.0.0";
			}
			if ((cc > 127) && (cc < 192)) {
				defaultSubnetMask = "255.255.0.0";
			}
			if (cc > 191) {
				defaultSubnetMask = "255.255.255.0";
			}
		}
		LOGGER.log(Level.INFO, "MASK:\n" + defaultSubnetMask);
		return defaultSubnetMask;
	}

	/**
	 * Finds the interface name for this host's address by running the networkAdapter helper and
	 * joining all lines it prints; returns an empty string when no address is known or the helper
	 * cannot be run.
	 */
	public static String getNICForIP() {
		String localIPV4Address = null;
		String nic = "";
		// A non-empty apm.primary.ip in ha.conf takes priority over scanning interfaces;
		// haConfProps must already be loaded.
		if ((haConfProps.getProperty(IPHandler.APM_PRIMARY_IP) != null)
				&& !haConfProps.getProperty(IPHandler.APM_PRIMARY_IP).isEmpty()) {
			localIPV4Address = haConfProps.getProperty(IPHandler.APM_PRIMARY_IP).trim();
			LOGGER.log(Level.INFO, "IPHandler.getNICForIP() ::Taking Primary IP from ha.conf file " + localIPV4Address);
		} else {
			localIPV4Address = getLocalIPV4Address();
		}

		localIPV4Address = AMSecurityUtil.validateIP(localIPV4Address);

		Process process = null;
		BufferedReader buf = null;
		try {
			if (localIPV4Address != null) {
				//Fetching NIC name using local IP address
				process = new ProcessBuilder(TOOLS_DIR + NETWORK_ADAPTER, localIPV4Address).start();
				buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
				// Lines are concatenated with no separator, so a multi-line answer becomes one
				// string.
				String str = buf.readLine();
				while (str != null) {
					nic += str;
					str = buf.readLine();
				}
				LOGGER.log(Level.INFO,
						"IPHandler.getNICForIP() :: retrived nic - " + nic + " for " + localIPV4Address + " successfully");
			}
		} catch (IOException ex) {
			LOGGER.log(Level.SEVERE, "IPHandler.getNICForIP() :: Error occurred.");
			ex.printStackTrace();
		} finally {
			try {
				if (buf != null) {
					buf.close();

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				process.destroy();
			}
		}
		LOGGER.log(Level.INFO, "IPHandler.getNICForIP() :: nic is empty.");
		return nic;
	}

	/**
	 * Returns the first IPv4 address found on the first up, non-loopback interface in enumeration
	 * order, or null when there is none or the scan fails.
	 */
	private static String getLocalIPV4Address() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface iface = interfaces.nextElement();
				if (iface.isLoopback() || !iface.isUp()) {
					continue;
				}

				Enumeration<InetAddress> addresses = iface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress addr = addresses.nextElement();
					if (!(addr instanceof Inet4Address)) {
						continue;
					}
					return addr.getHostAddress();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Falls back to returning the input unchanged when the lookup throws UnknownHostException.
	 */
	public static String getHostName(String input) {
		String result = input;
		try {
			InetAddress addr = InetAddress.getByName(input);
			result = addr.getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads ha.conf fresh from disk, sets one key and saves the whole file; returns false without
	 * writing if the file is missing, unreadable or empty, so it never creates ha.conf.
	 */
	public static boolean updateHAConf(String paramName, String paramValue) {
		Properties haConfProps = loadProperties(HA_CONF);
		LOGGER.log(Level.INFO,
				"HA conf props before update : " + haConfProps.toString() + " Inputs - param name :" + paramName
						+ " param Value :" + paramValue);
		if (haConfProps.size() == 0) {
			return false;
		}
		haConfProps.setProperty(paramName, paramValue);
		return saveHAConf(haConfProps);
	}

	/**
	 * Overwrites ha.conf with the given properties and reloads the shared cache from the written
	 * file; any failure is logged and returns false.
	 */
	public static boolean saveHAConf(Properties updatedProps) {
		try {
			try (FileOutputStream fos = new FileOutputStream(HA_CONF)) {
				updatedProps.store(fos, null);
				// The reload keeps haConfProps in step with the file, which later reads in
				// addVIPtoNetworkAdapter depend on.
				haConfProps = loadProperties(HA_CONF);
				LOGGER.log(Level.INFO, "HA conf updated successfully");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "Failed to update ha conf : updatedProps " + updatedProps.toString());
		}
		return false;
	}

	/**
	 * Returns an empty Properties when the file does not exist or fails to load, never null.
	 */
	public static Properties loadProperties(String fileName) {
		LOGGER.log(Level.INFO, "loadProperties : filename :" + fileName);
		Properties props = new Properties();
		File propsFile = new File(fileName);
		if (propsFile.exists()) {
			try (FileInputStream fs = new FileInputStream(propsFile)) {
				props.load(fs);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "loadProperties : error message " + e.getMessage());
				e.printStackTrace();
			}
		}
		LOGGER.log(Level.INFO, "loadProperties : props " + props.toString());
		return props;
	}

	/**
	 * Replaces the shared cache with the current contents of ha.conf.
	 */
	public static void loadHAConfProps() {
		haConfProps = loadProperties(HA_CONF);
	}

	/**
	 * Resolves the interface name, writes it to ha.conf, builds an HAConfig from the cached public
	 * IP settings and binds the address; on success it records the previous address and interface
	 * and points the host name and client connect URL at the public IP host name. All exceptions
	 * are logged and swallowed.
	 */
	public static void addVIPtoNetworkAdapter() {
		boolean ret = false;
		try {
			LOGGER.log(Level.INFO, "AddVIP::addVIPtoNetworkAdapter():::Assing VIP :"
					+ haConfProps.getProperty(IPHandler.PUBLIC_IPADDRESS) + " to network adapter / interface :"
					+ "starttime=" + System.currentTimeMillis());
			HAConfig config = new HAConfig();
			Properties props = new Properties();
			props.setProperty(IPHandler.PUBLICIP_ENABLED, "true");
			props.setProperty(IPHandler.PUBLIC_IPADDRESS, haConfProps.getProperty(IPHandler.PUBLIC_IPADDRESS));
			String networkInterface = "";
			networkInterface = getNICForIP();
			// An empty name means the helper found nothing, so nothing is bound and ha.conf is
			// left untouched.
			if (networkInterface.equals("")) {
				LOGGER.log(Level.INFO,
						"AddVIP::addVIPtoNetworkAdapter()::: networkInterface from getNICForIP :" + networkInterface
								+ ". network interface is empty hence skipping to adding vip");
				return;
			}
			props.setProperty(IPHandler.PUBLICIP_IFNAME, networkInterface);
			// Writing the interface here refreshes haConfProps, so the previous interface saved
			// after a successful bind reads the newly found name.
			updateHAConf(IPHandler.PUBLICIP_IFNAME, networkInterface);
			props.setProperty(IPHandler.PUBLICIP_NETMASK, haConfProps.getProperty(IPHandler.PUBLICIP_NETMASK));
			props.setProperty(IPHandler.PUBLICIP_RETRYCOUNT, haConfProps.getProperty(IPHandler.PUBLICIP_RETRYCOUNT));
			props.setProperty(IPHandler.PUBLICIP_RETRYINTERVAL,
					haConfProps.getProperty(IPHandler.PUBLICIP_RETRYINTERVAL));
			config.initialize(props);

			LOGGER.log(Level.INFO, "HA config initiazed " + config.toString());
			ret = IPHandler.addIP(config);

			if (ret) {
				updateHAConf(IPHandler.PUBLIC_PREVIOUS_IPADDRESS, haConfProps.getProperty(IPHandler.PUBLIC_IPADDRESS));
				// These saved values are what removeVIPFromNetworkAdapter later treats as the old
				// address and interface.
				updateHAConf(IPHandler.PUBLICIP_PREVIOUS_IFNAME, haConfProps.getProperty(IPHandler.PUBLICIP_IFNAME));
				String confFilePath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator
						+ "conf" + File.separator + "AMServer.properties";
				String publicIPHostName = haConfProps.getProperty(IPHandler.PUBLICIP_HOSTNAME);
				LOGGER.log(Level.INFO, "############ Going to update the app manager host name : "
						+ System.getProperty("am.client.connecturlmsg") + " ######");
				// AMServer.properties is located from the webnms.rootdir system property here.
				AMCacheHandler.updateOrInsertPropinConfFile(confFilePath, "am.appmanager.hostname", publicIPHostName,
						"=");

				Constants.setAppHostName(publicIPHostName);

				boolean isHttpEnabled = Boolean
						.valueOf(getAMServerProperties().getProperty("am.enablehttp.port"));
				String sslPort = getAMServerProperties().getProperty("am.ssl.port");
				String webServerPort = getAMServerProperties().getProperty("am.webserver.port");
				String connecturlmsg = (isHttpEnabled ? "http" : "https") + "://" + Constants.getAppHostName() + ":"
						+ (isHttpEnabled ? webServerPort : sslPort);

				System.setProperty("am.client.connecturlmsg", connecturlmsg);
				LOGGER.log(Level.INFO, "###### App manager hostname updated successfully : "
						+ System.getProperty("am.client.connecturlmsg") + " ######");
			}
			LOGGER.log(Level.INFO,
					"AddVIP::addVIPtoNetworkAdapter()::Associating VIP : " + haConfProps.getProperty(IPHandler.PUBLIC_IPADDRESS)
							+ " to network adapter / interface : " + haConfProps.getProperty(IPHandler.PUBLICIP_IFNAME)
							+ " completed | status :" + ret + " | Endtime=" + System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "AddVIP::addVIPtoNetworkAdapter()::Error Message=" + e.getMessage());
		}
	}

	/**
	 * Removes the current address, then the previous one recorded in ha.conf when both previous
	 * entries are non-empty and the address differs from the current one, ignoring case.
	 * Exceptions are logged and swallowed.
	 */
	public static void removeVIPFromNetworkAdapter() {
		LOGGER.log(Level.INFO, "***IPHandler : removeVIPFromNetworkAdapter called ***");
		try {
			String vip = haConfProps.getProperty(IPHandler.PUBLIC_IPADDRESS);
			String ifName = haConfProps.getProperty(IPHandler.PUBLICIP_IFNAME);
			String netMask = haConfProps.getProperty(IPHandler.PUBLICIP_NETMASK);			
			
			//Remove current VIP
			removeVIP(vip, ifName, netMask, false);
			
			final String oldVip = haConfProps.getProperty(IPHandler.PUBLIC_PREVIOUS_IPADDRESS);
			final String oldIfName = haConfProps.getProperty(IPHandler.PUBLICIP_PREVIOUS_IFNAME);
			// A previous address equal to the current one was already handled by the first
			// removal.
			if (oldVip != null && oldIfName != null && !oldVip.isEmpty() && !oldIfName.isEmpty() && !(oldVip.equalsIgnoreCase(vip))) {
				LOGGER.log(Level.INFO, "removeVIPFromNetworkAdapter():: new vip " + vip + " : Removing old vip " + oldVip
						+ " with interface " + oldIfName);
				removeVIP(oldVip, oldIfName, netMask, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "removeVIPFromNetworkAdapter()::Error message=" + e.getMessage());
		}
		
	}

	/**
	 * Does nothing for a null or empty address; otherwise unbinds it through deleteIP. Removing
	 * the current address resets am.appmanager.hostname from am.ntlm.hostname, while removing an
	 * old address clears the previous entries in ha.conf so it is not removed again.
	 */
	public static void removeVIP(String vip, String ifName, String netMask, boolean isOldVipRemovalRequest) {
		try {
			if ((vip != null) && !vip.isEmpty()) {
				LOGGER.log(Level.INFO,
						"removeVIP()::VIP enabled : " + haConfProps.getProperty(IPHandler.PUBLICIP_ENABLED)
								+ " Removing VIP :" + vip + " from network adapter / interface :" + "starttime="
								+ System.currentTimeMillis());
				HAConfig config = new HAConfig();
				Properties props = new Properties();
				props.setProperty(PUBLIC_IPADDRESS, vip);
				props.setProperty(PUBLICIP_IFNAME, ifName);
				props.setProperty(PUBLICIP_NETMASK, netMask);
				config.initialize(props);
				LOGGER.log(Level.INFO, config.toString());
				IPHandler.deleteIP(config);
				if (!isOldVipRemovalRequest) {
					// This path is built from user.dir, unlike the webnms.rootdir path used in
					// addVIPtoNetworkAdapter.
					String confFilePath = System.getProperty("user.dir") + FS + ".." + FS + "conf" + FS
							+ "AMServer.properties";
					LOGGER.log(Level.INFO, "confFilePath" + confFilePath);
					updateAMServerPropes(confFilePath, "am.appmanager.hostname",
							getAMServerProperties().getProperty("am.ntlm.hostname"));
				} else {
					updateHAConf(IPHandler.PUBLIC_PREVIOUS_IPADDRESS, "");
					updateHAConf(IPHandler.PUBLICIP_PREVIOUS_IFNAME, "");
				}
				LOGGER.log(Level.INFO, "removeVIP()::removed the VIP :" + vip + " from network adapter / interface - "
						+ haConfProps.getProperty(IPHandler.PUBLICIP_IFNAME) + " completed | Endtime="
						+ System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "removeVIP()::Error message=" + e.getMessage());
		}
	}

	/**
	 * Replaces a key only when it already exists in the file and the new value is not blank;
	 * otherwise the file is left as it was. Errors are printed and not rethrown.
	 */
	public static void updateAMServerPropes(String filepath, String key, String value) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(filepath);
			Properties props = new Properties();
			props.load(in);
			// The output stream is opened only inside this branch because opening it truncates the
			// file.
			if ((props.getProperty(key, null) != null) && (value != null && !value.trim().isEmpty())) {
				out = new FileOutputStream(filepath);
				props.setProperty(key, value);
				props.store(out, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads ../conf/AMServer.properties relative to the working directory; on any failure it logs
	 * and returns the properties loaded so far, possibly empty.
	 */
	public static Properties getAMServerProperties() {
		Properties newprops = new Properties();
		try {
			newprops.load(new FileInputStream(
					new File(".." + File.separator + "conf" + File.separator + "AMServer.properties")));
		} catch (Exception e) {																		// No I18N
			LOGGER.log(Level.SEVERE, "Error in loading AMServer.properties " + e.getMessage()); // No I18N
		}
		return newprops;
	}

	/**
	 * Copies each key from the database's virtual IP settings into ha.conf through updateHAConf,
	 * so the file is rewritten once per key and nothing is written when ha.conf is missing or
	 * empty.
	 */
	public static void updateHAConfigFromDBtoFile() {
		LOGGER.log(Level.INFO, "AddVIP::updateHAConfigFromDBtoFile() started ");

		try {
			Properties propsFromDB = DBUtil.getVirtualIPConfigValues();
			if (propsFromDB != null) {
				Enumeration enumKeys = propsFromDB.keys();
				while (enumKeys.hasMoreElements()) {
					String key = (String) enumKeys.nextElement();
					updateHAConf(key, propsFromDB.getProperty(key));
				}
			}
			LOGGER.log(Level.INFO, "AddVIP::updateHAConfigFromDBtoFile() Completed ");
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "Error in updateHAConfigFromDBtoFile() " + e.getMessage());
		}

	}

	/**
	 * Adds an appending FileHandler writing to ./logs/HA_VirtualIP_<timestamp>.log, creating the
	 * logs directory if absent; the hh pattern gives a 12-hour clock, so morning and evening runs
	 * at the same clock time share one name.
	 */
	public static void initLogger() {
		try {
			Handler handler;
			String LOG_DIR = "." + FS + "logs";
			if (!new File(LOG_DIR).exists()) {
				new File(LOG_DIR).mkdir();
			}
			StringBuffer fileName = new StringBuffer();
			fileName.append(LOG_DIR).append(FS).append("HA_VirtualIP_")
					.append(new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss").format(new Date())).append(".log");
			handler = new FileHandler(fileName.toString(), true);
			LOGGER.addHandler(handler);
			handler.setFormatter(new SimpleFormatter() {
				// Fields are time with milliseconds, date, logger name, level, message and
				// throwable text, separated by bars.
				private static final String FORMAT = "[%tT:%1$tL]|[%1$tm-%1$td-%1$tY]|[%2$s]|[%3$s]: %4$s|%5$s%n";

				@Override
				public String format(LogRecord lr) {
					String throwable;
					if (lr.getThrown() != null) {
						throwable = lr.getThrown().toString().trim();
					} else {
						throwable = "";
					}
					return String.format(FORMAT
							, new Date(lr.getMillis()) // 1
							, lr.getLoggerName() // 2
							, lr.getLevel().getLocalizedName() // 3
							, lr.getMessage() // 4
							, throwable // 5
					);
				}
			});
			// Stops records from also reaching the parent handlers, so after this call the file is
			// the only destination; any failure above leaves the default handlers in use.
			LOGGER.setUseParentHandlers(false);
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "Exception occured while creating virtual IP log file :: ", e);
		}
	}
}
