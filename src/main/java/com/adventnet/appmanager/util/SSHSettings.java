package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonObject;
import com.maverick.ssh.AdaptiveConfiguration;
import com.maverick.ssh.SshException;
import com.maverick.ssh2.Ssh2Context;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the supported SSH ciphers, key exchanges and MACs, each mapped to an enabled flag. These
 * are kept in line with the AM_SSH_ALGORITHM_SETTINGS table and with the global configuration of
 * the SSH library.
 */
public final class SSHSettings{
	
	private static SSHSettings instance = null;
	
	public static final String SSH_MODULE_CIPHERS = "CipherSuites";
	
	public static final String SSH_MODULE_KEY_EXCHANGE = "KeyExchanges";
	
	public static final String SSH_MODULE_HMACS = "HMAC";
	
	public static final String SSH_CIPHER_SETTINGS_REQUESTURI = "/AppManager/json/SSHSettings";
	
	private static final String SSH_JAR_UPDATED_KEY = "am.ssh.jars.updated";

	private static final String SSH_ALGORITHM_SAVED_KEY = "am.ssh.algorithms.savedinDB";
	
	private Map<String, Boolean> supportedSSHCipherSuits = new HashMap<>();
	
	private Map<String, Boolean> supportedSSHKeyExchanges = new HashMap<>();
	
	private Map<String, Boolean> supportedSSHHMacs = new HashMap<>();

	
	static {
		getInstance();
    }
	
	/**
	 * get the instance of SSHSettings
	 * @return SSHSettings instance
	 */

	public static SSHSettings getInstance() {
		if (instance == null) {
			// The instance is assigned before any loading, because the setters and
			// getSSHciphersConfiguration read the static field and would fail on null if this
			// order changed. The static initializer calls this method, so all of this runs when
			// the class first loads.
			instance = new SSHSettings();
			if (DBUtil.getGlobalConfigValueasBoolean(SSH_JAR_UPDATED_KEY) || FIPSUtil.isFIPSFirstStartup()) { //FIPS_COMPATIBILITY
				// The order matters. The jar lists come first, and they mark every algorithm true.
				// The DB is then brought in line with those lists. Last, the DB is reloaded into
				// the instance, so stored statuses replace the all-true defaults from the jar.
				getSSHciphersConfiguration();																// ORDER of Execution:
				compareAndUpdateDBKeyForModule(SSH_MODULE_CIPHERS, instance.getSupportedSSHCipherSuits());	// FIRST Cipher, Kex and HMACs have to be fetch from SSH Jar
				compareAndUpdateDBKeyForModule(SSH_MODULE_KEY_EXCHANGE, instance.getSupportedSSHKeyExchanges());// Then update new/removed SSH Algos on DB 
				compareAndUpdateDBKeyForModule(SSH_MODULE_HMACS, instance.getSupportedSSHHMacs());				// THEN load the details from DB to instance
				loadSSHAlgorithmDetails(instance);
				// The flag is cleared so that later startups skip the jar comparison and only load
				// from the DB.
				DBUtil.updateGlobalConfigValue(SSH_JAR_UPDATED_KEY, "false");
			} else {
				// On a first run with no saved rows, every algorithm the jar offers is stored as
				// enabled. The instance then keeps the all-true maps from the jar.
				if(!DBUtil.getGlobalConfigValueasBoolean(SSH_ALGORITHM_SAVED_KEY)) {
					insertSSHAlgorithmsInDB();
				} else {
					loadSSHAlgorithmDetails(instance);
				}
			}
		}
		return instance;
	}

	/**
	 * Inserts the SSH algorithms in Database
	 * 
	 * @return boolean, Boolean status of inserting the algorithms in database
	 */
	
	private static boolean insertSSHAlgorithmsInDB() {
		try {
			getSSHciphersConfiguration();
			insertModuleSpecificAlgorithmsInDB(SSH_MODULE_CIPHERS, instance.getSupportedSSHCipherSuits());
			insertModuleSpecificAlgorithmsInDB(SSH_MODULE_KEY_EXCHANGE, instance.getSupportedSSHKeyExchanges());
			insertModuleSpecificAlgorithmsInDB(SSH_MODULE_HMACS, instance.getSupportedSSHHMacs());
			DBUtil.insertOrUpdateGlobalConfigValue(SSH_ALGORITHM_SAVED_KEY, "true");
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: insertSSHAlgorithmsInDB() :: Exception occured while inserting SSH Algorithms in Database. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Insert the module specific SSH algorithms in Database.
	 * 
	 * @param moduleName, Module name for the SSH Algorithms
	 * @param moduleSpecificAlgorithms, String list of algorithm for the module
	 * @param status, Boolean status of Algorithms used for module
	 * 
	 * @return Boolean, Boolean status of inserting the list of algorithms in database for a particular module
	 */

	private static boolean insertModuleSpecificAlgorithmsInDB(String moduleName, ArrayList<String> moduleSpecificAlgorithms, Boolean status) {
		PreparedStatement ps = null;
		try {
			if(SecurityUtil.isValid(moduleName) && SecurityUtil.isValid(moduleSpecificAlgorithms) && !moduleSpecificAlgorithms.isEmpty()) {
				// All rows go in as one batch through a single statement. The statement is closed
				// in finally whether or not the batch runs.
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SSH_ALGORITHM_SETTINGS (MODULE_NAME, MODULE_KEY, STATUS) VALUES (?, ?, ?)");
				for (String moduleKey : moduleSpecificAlgorithms) {
					ps.setString(1, moduleName);
					ps.setString(2, moduleKey);
					ps.setBoolean(3, status);
					ps.addBatch();
				}
				AMConnectionPool.executeBatch(ps);
				return true;
			}
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: insertModuleSpecificAlgorithmsInDB() :: Exception occured while inserting SSH Algorithms for " + moduleName + " module in Database. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}


	/*
	 * Inserts the module specific algorithm details in database
	 */
	private static boolean insertModuleSpecificAlgorithmsInDB(String moduleName, Map<String, Boolean> moduleSpecificAlgorithms) {
		PreparedStatement ps = null;
		try {
			if(SecurityUtil.isValid(moduleName) && SecurityUtil.isValid(moduleSpecificAlgorithms) && !moduleSpecificAlgorithms.isEmpty()) {
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SSH_ALGORITHM_SETTINGS (MODULE_NAME, MODULE_KEY, STATUS) VALUES (?, ?, ?)");
				for (String moduleKey : moduleSpecificAlgorithms.keySet()) {
					ps.setString(1, moduleName);
					ps.setString(2, moduleKey);
					ps.setBoolean(3, moduleSpecificAlgorithms.get(moduleKey));
					ps.addBatch();
				}
				AMConnectionPool.executeBatch(ps);
				return true;
			}
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: insertModuleSpecificAlgorithmsInDB() :: Exception occured while inserting SSH Algorithms for " + moduleName + " module in Database. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/**
	 * Updates the SSH algorithms in Database
	 * 
	 * @param config, Stores the details of SSH algorithms
	 * @param status, Boolean status of Algorithms used for module
	 */
	
	public static void updateSSHAlgorithmsInDB(HashMap<String, ArrayList<String>> config, boolean status) {
		for (String propertyName : config.keySet()) {
			updateModuleSpecificAlgorithmsInDB(propertyName, config.get(propertyName), status);
		}
		// Reloading goes through the setters, so the new DB statuses also reach the global SSH
		// configuration. Before the instance exists, only the DB is changed.
		if (instance != null) {
			loadSSHAlgorithmDetails(instance);
		}
	}
	
	/**
	 * Update all the SSH algorithms under a module.
	 * 
	 * @param moduleName, Module name for the SSH Algorithms
	 * @param status, Boolean status of Algorithms used for module
	 * @return Boolean, status of the update process.
	 */
	public static boolean updateModuleSpecificAlgorithmsInDB(String moduleName, boolean status) {
		// Every key of the module is set to the one status, with no key filter. An invalid module
		// name returns false.
		PreparedStatement ps = null;
		try {
			if(SecurityUtil.isValid(moduleName)) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SSH_ALGORITHM_SETTINGS SET STATUS = ? WHERE MODULE_NAME = ?");
				ps.setBoolean(1, status);
				ps.setString(2, moduleName);
				AMConnectionPool.executeUpdateStmt(ps);
				return true;
			}
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: updateModuleSpecificAlgorithmsInDB() :: Exception occured while updating SSH Algorithms for " + moduleName + " module in Database. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/*
	 * Updates the selected algorithm details in database
	 */
	private static boolean updateModuleSpecificAlgorithmsInDB(String moduleName, ArrayList<String> propertyList, boolean status) {
		PreparedStatement ps = null;
		try {
			// A null or empty list changes nothing and returns false. It does not disable the
			// whole module; that is done by the two-argument overload.
			if(SecurityUtil.isValid(moduleName) && SecurityUtil.isValid(propertyList) && !propertyList.isEmpty()) {
				try {
					int column = 3;
					// This is step one of two: keys in the list get the given status. Parameters 1
					// and 2 are taken by STATUS and MODULE_NAME, so the keys start at 3.
					ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SSH_ALGORITHM_SETTINGS SET STATUS = ? WHERE MODULE_NAME = ? AND MODULE_KEY "
							+ DBQueryUtil.getInPreparedStmt(propertyList.size()));
					ps.setBoolean(1, status);
					ps.setString(2, moduleName);
					for (String keyName : propertyList) {
						ps.setString(column++, keyName);
					}
					AMConnectionPool.executeUpdateStmt(ps);
				}finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
				
				// This is step two: every other key in the same module gets the opposite status,
				// so the list ends up as the complete selection. Example: list [x] with status
				// true leaves x enabled and all other keys in the module disabled.
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SSH_ALGORITHM_SETTINGS SET STATUS = ? WHERE MODULE_NAME = ? AND MODULE_KEY "
						+ DBQueryUtil.getNotInPreparedStmt(propertyList.size()));
				ps.setBoolean(1, !status);
				ps.setString(2, moduleName);
				
				int column = 3;
				for (String keyName : propertyList) {
					ps.setString(column++, keyName);
				}
				AMConnectionPool.executeUpdateStmt(ps);
				return true;
			}
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: updateModuleSpecificAlgorithmsInDB() :: Exception occured while updating SSH Algorithms for " + moduleName + " module in Database. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/**
	 * Removes all the stored SSH algorithms in Database
	 * 
	 * @return boolean, Boolean status of removing the SSH Algorithms in database
	 */
	
	private static boolean deleteSSHAlgorithmsInDatabase() {
		try {
			// This removes the rows for every module, not only one.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSH_ALGORITHM_SETTINGS");
			return true;
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: deleteSSHAlgorithmsInDatabase() :: Exception occured while deleting SSH Algorithms in Database. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/*
	 * Deletes the module specific algorithm details in database
	 */
	private static boolean deleteSSHAlgorithmsInDatabase(String moduleName, ArrayList<String> propertyList) {
		PreparedStatement ps = null;
		try {
			if(SecurityUtil.isValid(moduleName) && SecurityUtil.isValid(propertyList) && !propertyList.isEmpty()) {
				// MODULE_NAME takes parameter 1, so the keys start at parameter 2.
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SSH_ALGORITHM_SETTINGS WHERE MODULE_NAME = ? AND MODULE_KEY "
						+ DBQueryUtil.getInPreparedStmt(propertyList.size()));
				ps.setString(1, moduleName);

				int column = 2;
				for (String keyName : propertyList) {
					ps.setString(column++, keyName);
				}
				AMConnectionPool.executeUpdateStmt(ps);
				return true;
			}
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: deleteSSHAlgorithmsInDatabase() :: Exception occured while deleting SSH Algorithms in Database. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return false;
	}
	
	/**
	 * Delete and Add the SSH algorithms in Database
	 * 
	 * @return boolean, Boolean status of Delete and Add the SSH Algorithms in database
	 */
	public static boolean deleteAndInsertLatestSSHAlgorithmsInDB() {
		try {
			// All rows are deleted before the re-insert. If the delete fails, nothing is inserted
			// and false is returned.
			if (deleteSSHAlgorithmsInDatabase()){
				AMLog.serverOut("SSHSettings :: deleteAndInsertLatestSSHAlgorithmsInDB() :: Successfully deleted existing SSH Algorithms in DB.");
				return insertSSHAlgorithmsInDB();
			} else {
				AMLog.serverOut("SSHSettings :: deleteAndInsertLatestSSHAlgorithmsInDB() :: Unable to deleted existing SSH Algorithms in DB.");
			}
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: deleteAndInsertLatestSSHAlgorithmsInDB() :: Exception occured while delete and readd the SSH Algorithms in Database. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Get the SSH Algorithms from Database based on module.
	 * 
	 * @param moduleName, Module name for the SSH Algorithms
	 * @return HashMap<String, Boolean>, algorithms for mentioned module with their status
	 */

	private static HashMap<String, Boolean> getAlgorithmsFromDBForModule(String moduleName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		// On a query error the map returned may be partial or empty, and the error is only logged.
		HashMap<String, Boolean> algorithmDetails = new HashMap<>();
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT MODULE_KEY, STATUS FROM AM_SSH_ALGORITHM_SETTINGS WHERE MODULE_NAME = ?");
			ps.setString(1, moduleName);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				algorithmDetails.put(rs.getString("MODULE_KEY"), rs.getBoolean("STATUS"));
			}
		} catch (Exception e) {
			AMLog.serverErr("SSHSettings :: getAlgorithmsFromDBForModule() :: Exception occured while getting the Algorithm detals for the " + moduleName + " module name. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return algorithmDetails;
	}

	/**
	 * Compares the algorithm with the jar algorithms
	 * @param moduleName, Module name for the SSH Algorithms
	 * @return boolean, status of update operation of algorithms
	 */
	private static Boolean compareAndUpdateDBKeyForModule(String moduleName, Map<String, Boolean> newAlgorithms) {
		try {
			// Worked example: DB holds {a, b} and the jar offers {b, c}. Then common is {b},
			// removed is {a} and newly added is {c}. Row a is deleted, c is inserted as true, and
			// b keeps its stored status.
			HashMap<String, Boolean> existingAlgorithms = getAlgorithmsFromDBForModule(moduleName); 									// get existing SSH Algorithm details from DB
			ArrayList<String> commonAlgorithms = new ArrayList<>(existingAlgorithms.keySet());
			commonAlgorithms.retainAll(newAlgorithms.keySet());																			// get Algos which are present in SSH Jar and DB
			ArrayList<String> removedAlgorithms = new ArrayList<>(existingAlgorithms.keySet());
			removedAlgorithms.removeAll(commonAlgorithms);																				// get Algos which are removed in SSH Jar and exist in DB
			// An empty removed list skips the delete. An empty new list skips the insert. Both
			// return false without touching the DB.
			deleteSSHAlgorithmsInDatabase(moduleName, removedAlgorithms);		 														// Delete all such removed Algos from DB
			ArrayList<String> newlyAddedAlgorithms = new ArrayList<>(newAlgorithms.keySet());										
			newlyAddedAlgorithms.removeAll(commonAlgorithms);																			// get Algos which are newly added in SSH Jar
			insertModuleSpecificAlgorithmsInDB(moduleName, newlyAddedAlgorithms, true);												// Add them to DB
			return true;
		} catch (Exception ex) {
			AMLog.serverErr("SSHSettings :: compareAndUpdateDBKeyForModule() :: Exception occured while updating the Algorithm detals for the " + moduleName + " module name. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Get the Allowed SSH algorithms for specified module from database
	 * @param moduleName, Module name for the SSH Algorithms
	 * 
	 * @return List<String>, list of allowed algorithms
	 */

	private List<String> getAllowedAlgorithmsFromDBForModule(String moduleName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		ArrayList<String> keyList = new ArrayList<>();
		try {
			// Only keys whose STATUS matches the literal 'true' are returned. On an error the list
			// may be empty or partial, and the error is only printed.
			ps = AMConnectionPool.getPreparedStatement("SELECT MODULE_KEY FROM AM_SSH_ALGORITHM_SETTINGS WHERE STATUS = 'true' AND MODULE_NAME = ?");
			ps.setString(1, moduleName);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				keyList.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return keyList;
	}
	
	/**
	 * Get the SSH algorithms from database
	 *
	 * @param instance, Instance of SSHSettings class
	 */

	private static void loadSSHAlgorithmDetails(SSHSettings instance) {
		instance.setSupportedSSHCipherSuits(getAlgorithmsFromDBForModule(SSH_MODULE_CIPHERS));
		instance.setSupportedSSHKeyExchanges(getAlgorithmsFromDBForModule(SSH_MODULE_KEY_EXCHANGE));
		instance.setSupportedSSHHMacs(getAlgorithmsFromDBForModule(SSH_MODULE_HMACS));
	}
	
	/**
	 * Fetches the SSH Algorithms from SSH Jars
	 *
	 */

	private static void getSSHciphersConfiguration() {
		try {
			Ssh2Context sshContext = new Ssh2Context();
			if (FIPSUtil.isFIPSEnabled()) { 																			//FIPS_COMPATIBILITY
				AMLog.serverOut("SSHSettings :: getSSHciphersConfiguration() :: FIPS Enabled Setup. Going to Enable FIPS in SSH Mode." );
				sshContext.enableFIPSMode();
			} else {
				sshContext.supportedCiphersCS().remove("aes128-gcm@openssh.com");
				sshContext.supportedCiphersSC().remove("aes128-gcm@openssh.com");
				sshContext.supportedCiphersCS().remove("aes256-gcm@openssh.com");
				sshContext.supportedCiphersSC().remove("aes256-gcm@openssh.com");
			}
			sshContext.supportedCiphersCS().remove("chacha20-poly1305@openssh.com");
			sshContext.supportedCiphersSC().remove("chacha20-poly1305@openssh.com");

			sshContext.supportedMacsCS().remove("hmac-sha2-256-etm@openssh.com");
			sshContext.supportedMacsCS().remove("hmac-sha2-512-etm@openssh.com");
			sshContext.supportedMacsCS().remove("hmac-sha1-etm@openssh.com");
			sshContext.supportedMacsCS().remove("hmac-md5-etm@openssh.com");
			sshContext.supportedMacsSC().remove("hmac-sha2-256-etm@openssh.com");
			sshContext.supportedMacsSC().remove("hmac-sha2-512-etm@openssh.com");
			sshContext.supportedMacsSC().remove("hmac-sha1-etm@openssh.com");
			sshContext.supportedMacsSC().remove("hmac-md5-etm@openssh.com");
			
			// Ciphers and MACs are read from the server-to-client lists only. For that reason,
			// each removal above is applied to both directions, so the two stay the same.
			String[] cipherArr = sshContext.supportedCiphersSC().list().split(",");
			String[] kexArr = sshContext.supportedKeyExchanges().list().split(",");
			String[] hmacArr = sshContext.supportedMacsSC().list().split(",");
			AMLog.serverOut("SSHSettings :: getSSHciphersConfiguration() :: Supported Ciphers List: " +Arrays.toString(cipherArr));
			AMLog.serverOut("SSHSettings :: getSSHciphersConfiguration() :: Supported Kex List: " +Arrays.toString(kexArr));
			AMLog.serverOut("SSHSettings :: getSSHciphersConfiguration() :: Supported HMAC List: " +Arrays.toString(hmacArr));
			
			// The merge function keeps the first entry when the comma list repeats a name, because
			// toMap would otherwise throw on a duplicate key. Each setter also pushes the enabled
			// names into the global SSH configuration right away.
			instance.setSupportedSSHCipherSuits(Arrays.stream(cipherArr)
                                                                               .collect(Collectors.toMap(
                                                                                                key -> key,
                                                                                                value -> true,
                                                                                                (a, b) -> a,
                                                                                                HashMap::new
                                                                               ))
											  );
			instance.setSupportedSSHKeyExchanges(Arrays.stream(kexArr)
                                                                                 .collect(Collectors.toMap(
                                                                                                key -> key,
                                                                                                value -> true,
                                                                                                (a, b) -> a,
                                                                                                HashMap::new
                                                                                  ))
											    );
			instance.setSupportedSSHHMacs(Arrays.stream(hmacArr)
                                                                             .collect(Collectors.toMap(
									                        key -> key,
									                        value -> true,
									                        (a, b) -> a,
									                        HashMap::new
									))
											);
			AMLog.serverOut("SSHSettings :: getSSHciphersConfiguration() :: Global Config Ciphers List: " +AdaptiveConfiguration.getGlobalConfig("Ciphers"));
			AMLog.serverOut("SSHSettings :: getSSHciphersConfiguration() :: Global Config Kex List: " +AdaptiveConfiguration.getGlobalConfig("Kex"));
			AMLog.serverOut("SSHSettings :: getSSHciphersConfiguration() :: Global Config HMAC List: " +AdaptiveConfiguration.getGlobalConfig("Macs"));

		} catch (SshException ex) {
			AMLog.serverErr("SSHSettings :: getSSHciphersConfiguration() :: Exception occured while fetching the SSH Algorithms from SSH Jar. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Update the SSH Algorithms in SSH Jars
	 *
	 */

	public void setSSHAlgorithmsConfiguration() {
		// This re-applies the current in-memory maps to the global SSH configuration without
		// reading the DB. Only entries marked true are joined.
		AdaptiveConfiguration.setGlobalConfig("Ciphers", String.join(",", instance.supportedSSHCipherSuits.entrySet().stream().filter(entry -> entry.getValue()).map(Map.Entry::getKey).collect(Collectors.joining(","))));
		AdaptiveConfiguration.setGlobalConfig("Kex", String.join(",", instance.supportedSSHKeyExchanges.entrySet().stream().filter(entry -> entry.getValue()).map(Map.Entry::getKey).collect(Collectors.joining(","))));
		AdaptiveConfiguration.setGlobalConfig("Macs", String.join(",", instance.supportedSSHHMacs.entrySet().stream().filter(entry -> entry.getValue()).map(Map.Entry::getKey).collect(Collectors.joining(","))));
	}

	/**
	 * Gets the selected SSH algorithms
	 *
	 * @return HashMap, values of selected SSH algorithms
	 */

	public HashMap<String, List<String>> getSSHAllowedAlgorithmsFromDB() {
		// These response keys are the names that callers read. Each list comes straight from the
		// DB, not from the in-memory maps.
		HashMap<String, List<String>> returnMap = new HashMap<String, List<String>>();
		returnMap.put("allowedSSHCipherSuits", getAllowedAlgorithmsFromDBForModule(SSH_MODULE_CIPHERS));
		returnMap.put("allowedSSHKeyExchanges", getAllowedAlgorithmsFromDBForModule(SSH_MODULE_KEY_EXCHANGE));
		returnMap.put("allowedSSHHmacs", getAllowedAlgorithmsFromDBForModule(SSH_MODULE_HMACS));
		return returnMap;
	}
	
	/**
	 * Gets the supported SSH cipher suits
	 *
	 * @return Map, values of supported SSH cypher suits 
	 */

	public Map<String, Boolean> getSupportedSSHCipherSuits() {
		return supportedSSHCipherSuits;
	}

	/**
	 * Replacing the map also rewrites the global "Ciphers" setting with the enabled keys joined by
	 * commas. Any change made through here takes effect on the SSH library.
	 */
	private void setSupportedSSHCipherSuits(HashMap<String, Boolean> supportedCipherSuits) {
		supportedSSHCipherSuits = supportedCipherSuits;
		AdaptiveConfiguration.setGlobalConfig(	"Ciphers",
							String.join(",", instance.supportedSSHCipherSuits.entrySet().stream()
                                                                                 .filter(entry -> entry.getValue())
                                                                                 .map(Map.Entry::getKey)
                                                                                 .collect(Collectors.joining(","))
                                                                   )
                                                   	      );
	}
	
	/**
	 * Gets the supported SSH key exchange algorithms
	 *
	 * @return Map, values of supported SSH algorithms
	 */

	public Map<String, Boolean> getSupportedSSHKeyExchanges() {
		return supportedSSHKeyExchanges;
	}

	/**
	 * This also rewrites the global "Kex" setting with the enabled keys.
	 */
	private void setSupportedSSHKeyExchanges(HashMap<String, Boolean> supportedKeyExchanges) {
		supportedSSHKeyExchanges = supportedKeyExchanges;
		AdaptiveConfiguration.setGlobalConfig(	"Kex",
							String.join(",", instance.supportedSSHKeyExchanges.entrySet().stream()
									     						  .filter(entry -> entry.getValue())
									     						  .map(Map.Entry::getKey)
									                                                     .collect(Collectors.joining(","))
			                                             )
									    );
	}
	
	/**
	 * Gets the supported SSH HMAC algorithms
	 *
	 * @return Map, values of supported SSH algorithms
	 */

	public Map<String, Boolean> getSupportedSSHHMacs() {
		return supportedSSHHMacs;
	}

	/**
	 * This also rewrites the global "Macs" setting with the enabled keys.
	 */
	private void setSupportedSSHHMacs(HashMap<String, Boolean> supportedHMacs) {
		supportedSSHHMacs = supportedHMacs;
		AdaptiveConfiguration.setGlobalConfig(	"Macs",
							String.join(",", instance.supportedSSHHMacs.entrySet().stream()
									     					   .filter(entry -> entry.getValue())
									     					   .map(Map.Entry::getKey)
									     					   .collect(Collectors.joining(","))
                                                                                  )
                                                                     );
	}

	
	/**
	 * Method called to synchronize SSH Cipher settings between Admin and Managed servers.
	 * This method should be called from Admin Server.
	 * 
	 * @param params, Map SSH Settings details
	 * @return boolean status of synchronize SSH cipher suite settings
	 */
	public static Boolean synchSSHSettings(HashMap<String, String> params) {
		try {
			// Sync tasks are queued only on the admin server. Elsewhere nothing is sent, yet true
			// is still returned. Each managed server gets a POST to the settings URI.
			if (EnterpriseUtil.isAdminServer()) {
				Vector serverids = MASSyncUtil.getallServerIDS();
				for (int i = 0; i < serverids.size(); i++) {
					MASSyncUtil.addTasktoSync(params, SSH_CIPHER_SETTINGS_REQUESTURI, serverids.get(i).toString(), "POST", 12, 2);
				}
			}
			return true;
		} catch (Exception ex) {
			AMLog.debug("SSHSettings :: synchSSHSettings() :: Error while synching the SSH Cipher Settings from Admin to Managed Server. Error message :: " + ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Method called to Get SSH Cipher settings details between Admin and Managed servers.
	 * This method should be called from Managed Server.
	 * 
	 * @param request, HttpServletRequest from client 
	 * @param response, HttpServletResponse sent as response to client.
	 * @return String json response sent to client.
	 */
	public static String processSSHSettingsSynchReq(HttpServletRequest request, HttpServletResponse response) {
		Boolean status = false;
		JsonObject apiResponse = new JsonObject();
		try {
			String selectedCiphersSuitList = request.getParameter(SSH_MODULE_CIPHERS);
			String selectedKeyExchangeList = request.getParameter(SSH_MODULE_KEY_EXCHANGE);
			String selectedHMACList = request.getParameter(SSH_MODULE_HMACS);
			HashMap<String, ArrayList<String>> selectedSSHSettings = new HashMap<String, ArrayList<String>>();
			// A parameter that is missing or fails validation leaves that module unchanged.
			if (SecurityUtil.isValid(selectedCiphersSuitList)) {
				// REMOVEALL, in any case, disables every key of the module straight away. It does
				// not add an entry to the map below.
				if ("REMOVEALL".equalsIgnoreCase(selectedCiphersSuitList)) {
					SSHSettings.updateModuleSpecificAlgorithmsInDB(SSH_MODULE_CIPHERS, false);
				} else {
					// The comma list becomes the full enabled set for the module. Keys not listed
					// are disabled by the update.
					selectedSSHSettings.put(SSH_MODULE_CIPHERS, new ArrayList<>(Arrays.asList(selectedCiphersSuitList.split(","))));
				}
			} 
			if (SecurityUtil.isValid(selectedKeyExchangeList)) {
				if ("REMOVEALL".equalsIgnoreCase(selectedKeyExchangeList)) {
					SSHSettings.updateModuleSpecificAlgorithmsInDB(SSH_MODULE_KEY_EXCHANGE, false);
				} else {
					selectedSSHSettings.put(SSH_MODULE_KEY_EXCHANGE, new ArrayList<>(Arrays.asList(selectedKeyExchangeList.split(","))));
				}
			} 
			if(SecurityUtil.isValid(selectedHMACList)) {
				if ("REMOVEALL".equalsIgnoreCase(selectedHMACList)) {
					SSHSettings.updateModuleSpecificAlgorithmsInDB(SSH_MODULE_HMACS, false);
				} else {
					selectedSSHSettings.put(SSH_MODULE_HMACS, new ArrayList<>(Arrays.asList(selectedHMACList.split(","))));
				}
			}
			// STATUS is true only when at least one module came with a list. A request carrying
			// only REMOVEALL values reports false, even though the modules were disabled.
			if (!selectedSSHSettings.isEmpty()) {
				updateSSHAlgorithmsInDB(selectedSSHSettings, true);
				status = true;
			} else if (instance != null) {
				loadSSHAlgorithmDetails(instance);
			}
			apiResponse.addProperty("STATUS", status);
			// Code 4000 is sent whether or not STATUS is true. Code 4444 marks an exception, and
			// STATUS is then left out.
			apiResponse.addProperty("response-code", "4000");
			apiResponse.addProperty("MESSAGE", status ? "am.webclient.oauthprovider.api.success" : "am.webclient.oauthprovider.api.dataProcessingError");
		} catch (Exception ex) {
			AMLog.debug("SSHSettings :: processSSHSettingsSynchReq() :: Error while processing Synch request for the SSH cipher settings details. Error message :: " + ex.getMessage());
			ex.printStackTrace();
			apiResponse.addProperty("response-code", "4444");
		}
		return apiResponse.toString();
	}
}
