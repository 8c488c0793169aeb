package com.calvodex.appmanager.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

/**
 * The Kerberos configuration (krb5.conf format) that the product keeps for the monitors using
 * Kerberos authentication (Hadoop, MSSQL): the realms with their KDCs ([realms], held in
 * DBUtil.realmKdcMap) and the host to realm mapping ([domain_realm], held in domainRealm).
 * The maps are replaced, not changed, on each update, so a caller holding the old maps can
 * restore the file with them.
 */
public class Krb5Config {

	/**
	 * Built from user.dir when the class loads, so it depends on the directory the server was
	 * started from.
	 */
	public static final String KRB5_CONFIG_FILE_PATH = System.getProperty("user.dir") + File.separator + "conf"
			+ File.separator + "KerberosConfigurations" + File.separator + "apmKrb5.conf";

	/** Host name (lower case) to realm, from the [domain_realm] section. */
	public static HashMap<String, Realm> domainRealm = new HashMap<>();

	static {
		// Read once at class load. With no file or a read error, domainRealm stays empty.
		loadDomainRealms();
	}

	public static class Realm {
		private final String name;

		public Realm(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static void loadDomainRealms() {
		Path path = Paths.get(KRB5_CONFIG_FILE_PATH);
		if (!Files.exists(path)) {
			return;
		}
		try {
			boolean inSection = false;
			HashMap<String, Realm> map = new HashMap<>();
			for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
				line = line.trim();
				// A section header switches the state. Only key = value lines under [domain_realm]
				// are taken; the other sections are skipped here.
				if (line.startsWith("[") && line.endsWith("]")) {
					inSection = line.equalsIgnoreCase("[domain_realm]");
				} else if (inSection && line.contains("=")) {
					// Split at the first '=' only. The host key is lower-cased to match the keys
					// put by checkAndAddKrbConf.
					String[] parts = line.split("=", 2);
					map.put(parts[0].trim().toLowerCase(), new Realm(parts[1].trim()));
				}
			}
			// Replaced only after the whole file was read. On an exception the previous map stays.
			domainRealm = map;
		} catch (Exception e) {
			AMLog.debug("Krb5Config :: loadDomainRealms :: " + e.getMessage());
		}
	}

	/** "HTTP/host.example.com@EXAMPLE.COM" gives "EXAMPLE.COM"; no realm part gives null. */
	public static String getRealmFromPrincipalName(String principal) {
		if (principal == null || !principal.contains("@")) {
			return null;
		}
		return principal.substring(principal.lastIndexOf('@') + 1).trim().toUpperCase();
	}

	/**
	 * The keytab must be an existing readable file; otherwise prop gets authentication=failed and
	 * the message of the fault (notExistsKey when absent, invalidKey when not a file).
	 */
	public static boolean validateKeytabPath(String keytabPath, String notExistsKey, String invalidKey, Properties prop) {
		if (keytabPath == null || keytabPath.trim().isEmpty()) {
			setFailure(prop, notExistsKey);
			return false;
		}
		File keytab = new File(keytabPath.trim());
		if (!keytab.exists()) {
			setFailure(prop, notExistsKey);
			return false;
		}
		// Present but a directory or unreadable reports invalidKey, not notExistsKey.
		if (!keytab.isFile() || !keytab.canRead()) {
			setFailure(prop, invalidKey);
			return false;
		}
		return true;
	}

	/**
	 * Adds the host of the principal's realm and the given KDCs (comma separated) to the
	 * configuration and writes the file. Without KDCs the realm must already be known.
	 */
	public static synchronized void checkAndAddKrbConf(String host, String principal, String kdc, Properties prop) {
		String realm = getRealmFromPrincipalName(principal);
		if (realm == null || realm.isEmpty()) {
			setFailure(prop, "am.webclient.kerberos.principal.invalid");
			return;
		}
		// Works on a copy, so every failure below leaves DBUtil.realmKdcMap as it was.
		Multimap<String, String> kdcs = ArrayListMultimap.create(DBUtil.realmKdcMap);
		if (kdc != null) {
			for (String k : kdc.split(",")) {
				k = k.trim();
				// Blanks and repeats are skipped: "kdc1, ,kdc1" adds kdc1 once.
				if (!k.isEmpty() && !kdcs.containsEntry(realm, k)) {
					kdcs.put(realm, k);
				}
			}
		}
		// Fails when no KDC was given and the realm has none already.
		if (!kdcs.containsKey(realm)) {
			setFailure(prop, "am.webclient.kerberos.kdc.empty");
			return;
		}
		HashMap<String, Realm> domains = new HashMap<>(domainRealm);
		if (host != null && !host.trim().isEmpty()) {
			// A blank host adds no mapping, but the KDCs are still written.
			domains.put(host.trim().toLowerCase(), new Realm(realm));
		}
		// The maps are published only after the file is written, so a failed write leaves memory
		// matching the old file.
		if (!writeKrb5File(domains, kdcs)) {
			setFailure(prop, "am.webclient.kerberos.config.writefailed");
			return;
		}
		domainRealm = domains;
		DBUtil.realmKdcMap = kdcs;
	}

	/** Puts back the given maps (taken before a failed change) and rewrites the file from them. */
	public static synchronized void restoreKrb5File(Properties prop, HashMap<String, Realm> oldDomainRealm,
			Multimap<String, String> oldRealmKdcMap) {
		HashMap<String, Realm> domains = oldDomainRealm != null ? oldDomainRealm : new HashMap<>();
		Multimap<String, String> kdcs = oldRealmKdcMap != null ? oldRealmKdcMap : ArrayListMultimap.create();
		// The maps below are published even when this write fails; the failure is only logged.
		if (!writeKrb5File(domains, kdcs)) {
			AMLog.debug("Krb5Config :: restoreKrb5File :: could not restore " + KRB5_CONFIG_FILE_PATH + " " + prop);
		}
		domainRealm = domains;
		DBUtil.realmKdcMap = kdcs;
	}

	/**
	 * The whole file is rebuilt from the two maps each time. With DNS lookup off, only the KDCs
	 * and mappings listed here are used.
	 */
	private static boolean writeKrb5File(Map<String, Realm> domains, Multimap<String, String> kdcs) {
		List<String> lines = new ArrayList<>();
		lines.add("[libdefaults]");
		lines.add("  dns_lookup_kdc = false");
		lines.add("  dns_lookup_realm = false");
		lines.add("");
		lines.add("[realms]");
		for (String realm : kdcs.keySet()) {
			lines.add("  " + realm + " = {");
			for (String k : kdcs.get(realm)) {
				lines.add("    kdc = " + k);
			}
			lines.add("  }");
		}
		lines.add("");
		lines.add("[domain_realm]");
		for (Map.Entry<String, Realm> e : domains.entrySet()) {
			lines.add("  " + e.getKey() + " = " + e.getValue().getName());
		}
		try {
			Path path = Paths.get(KRB5_CONFIG_FILE_PATH);
			// Creates conf/KerberosConfigurations when it is missing.
			Files.createDirectories(path.getParent());
			Files.write(path, lines, StandardCharsets.UTF_8);
			return true;
		} catch (Exception e) {
			AMLog.debug("Krb5Config :: writeKrb5File :: " + e.getMessage());
			return false;
		}
	}

	/**
	 * With a null prop the failure is not reported anywhere.
	 */
	private static void setFailure(Properties prop, String messageKey) {
		if (prop != null) {
			prop.setProperty("authentication", "failed");
			prop.setProperty("error", FormatUtil.getString(messageKey));
		}
	}
}
