/*
 * Holds the connection settings for one Siebel srvrmgr run and turns them into a single command
 * line. The Properties constructor reads every value, including osType, where 1 selects Windows
 * syntax and 2 selects Unix syntax. setCommand wraps the command in quotes that depend on osType,
 * so osType must be settled before that call. getSrvrmgrCommand checks that the five required
 * values are present and then appends flag/value pairs. It quotes values only on Unix, and on
 * Windows it adds a full input-file path and a checksum argument.
 */
package com.me.apm.server.siebel.datacollection;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.io.File;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class SiebelConnectionObject {

	private String host;
	private String username;
	private String password;
	private String gateway;
	private String enterprise;
	private String siebelServer;
	private String siebelAdministrator;
	private String saPassword;
	private String command;
	private String delimiter;
	private String inputFileName;
	private String installationDirectory;
	/**
	 * Defaults to 1, so objects built with the two string constructors produce Windows-style
	 * commands unless setOsType is called.
	 */
	private int osType = 1;
	private String resourceID;

	/**
	 * The two string constructors leave installationDirectory null, so getSrvrmgrCommand throws
	 * until setInstallationDirectory is called.
	 */
	public SiebelConnectionObject(String gateway, String enterprise, String siebelServer, String siebelAdministrator, String saPassword) {
		this.gateway = gateway;
		this.enterprise = enterprise;
		this.siebelServer = siebelServer;
		this.siebelAdministrator = siebelAdministrator;
		this.saPassword = saPassword;
	}

	public SiebelConnectionObject(String gateway, String enterprise, String siebelAdministrator, String saPassword) {
		this.gateway = gateway;
		this.enterprise = enterprise;
		this.siebelAdministrator = siebelAdministrator;
		this.saPassword = saPassword;
	}

	public SiebelConnectionObject(Properties props) {
		this.gateway = props.getProperty("GatewayServer");
		this.enterprise = props.getProperty("EnterpriseServer");
		this.siebelAdministrator = props.getProperty("SUserName");
		this.saPassword = props.getProperty("SPassword");
		this.installationDirectory = props.getProperty("InsDirectory");
		// The "os" property must hold an integer; if it is missing, parseInt throws
		// NumberFormatException.
		this.osType = Integer.parseInt(props.getProperty("os"));
		if (props.getProperty("SiebelServer") != null) {
			// On Windows the server name is cut at its last "-"
			if (osType == 1 && props.getProperty("SiebelServer") != null && props.getProperty("SiebelServer").indexOf("-") != -1) {
				// Example: "SBLAPP-01" becomes "SBLAPP".
				this.siebelServer = props.getProperty("SiebelServer").substring(0, props.getProperty("SiebelServer").lastIndexOf("-"));
			} else {
				this.siebelServer = props.getProperty("SiebelServer");
			}
		}
		if (props.getProperty("command") != null) {
			this.command = props.getProperty("command");
		}
		if (props.getProperty("delimiter") != null) {
			this.delimiter = props.getProperty("delimiter");
		}
		if (props.getProperty("iFile") != null) {
			this.inputFileName = props.getProperty("iFile");
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getSiebelServer() {
		return siebelServer;
	}

	public void setSiebelServer(String siebelServer) {
		this.siebelServer = siebelServer;
	}

	public String getSiebelAdministrator() {
		return siebelAdministrator;
	}

	public void setSiebelAdministrator(String siebelAdministrator) {
		this.siebelAdministrator = siebelAdministrator;
	}

	public String getSaPassword() {
		return saPassword;
	}

	public void setSaPassword(String saPassword) {
		this.saPassword = saPassword;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * The quoting is fixed from osType at the time of this call; changing osType afterwards does
	 * not re-quote. Example: on Unix, list servers becomes "list servers" with plain quotes; on
	 * Windows the quotes are backslash-escaped, as \"list servers\".
	 */
	public void setCommand(String command) {
		// Windows needs the quotes escaped
		if (osType == 1) {
			this.command = "\\\"" + command + "\\\"";
		} else {
			this.command = "\"" + command + "\"";
		}
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getInputFileName() {
		return inputFileName;
	}

	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}

	public String getInstallationDirectory() {
		return installationDirectory;
	}

	public void setInstallationDirectory(String installationDirectory) {
		this.installationDirectory = installationDirectory;
	}

	public int getOsType() {
		return osType;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	// On Unix every value is passed to the shell as one single-quoted word
	private String quoteArgument(String value) {
		// On Windows, values and null pass through unchanged. Example on Unix: it's becomes
		// 'it'\''s', which closes the quote, adds an escaped quote and reopens the quote.
		if (osType != 2 || value == null) {
			return value;
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Example on Unix with gateway gw, enterprise ent, administrator sadmin, password pw and the
	 * command list servers set: srvrmgr -g 'gw' -e 'ent' -u 'sadmin' -p 'pw' -c "list servers". On
	 * Windows the same values give srvrmgr /g gw /e ent /u sadmin /p pw, because the command is
	 * emitted only for osType 2. Throws SiebelException when a required value is missing or when
	 * both a command and an input file are set.
	 */
	public String getSrvrmgrCommand() throws SiebelException {

		StringBuffer toReturn = new StringBuffer();
		String flag = "/";
		String pathSeperator = "\\";
		String commandSeperator = " ";
		if (osType == 2) {
			flag = "-";
			pathSeperator = "/";
		}
		// All five values must be non-null; otherwise the else branch throws with a summary of
		// them.
		if (installationDirectory != null && gateway != null && enterprise != null && siebelAdministrator != null && saPassword != null) {

			toReturn.append("srvrmgr");
			toReturn.append(commandSeperator);
			toReturn.append(flag).append("g").append(commandSeperator).append(quoteArgument(gateway));
			toReturn.append(commandSeperator);
			toReturn.append(flag).append("e").append(commandSeperator).append(quoteArgument(enterprise));
			toReturn.append(commandSeperator);
			toReturn.append(flag).append("u").append(commandSeperator).append(quoteArgument(siebelAdministrator));
			toReturn.append(commandSeperator);
			toReturn.append(flag).append("p").append(commandSeperator).append(quoteArgument(saPassword));
			if (siebelServer != null) {
				toReturn.append(commandSeperator);
				toReturn.append(flag).append("s").append(commandSeperator).append(quoteArgument(siebelServer));
			}
			if (delimiter != null) {
				toReturn.append(commandSeperator);
				toReturn.append(flag).append("k").append(commandSeperator).append(quoteArgument(delimiter));
			}
			// The command is appended without quoteArgument because setCommand has already wrapped
			// it in quotes.
			if (command != null && osType == 2) {
				if (inputFileName != null) {
					throw new SiebelException("Can't specify command and input file in same connection argument");
				}
				toReturn.append(commandSeperator);
				toReturn.append(flag).append("c").append(commandSeperator).append(command);
			}
			if (inputFileName != null) {
				// Reached on Windows, where a set command was skipped above; a command paired with
				// an input file is still rejected here.
				if (command != null) {
					throw new SiebelException("Can't specify command and input file in same connection argument");
				}
				toReturn.append(commandSeperator);
				toReturn.append(flag).append("i").append(commandSeperator);
				if (osType == 1) {
					// Assigns back into the field; appendIfMissing keeps repeated calls from
					// doubling the separator. Example: C:\Siebel with the file cmd.txt gives
					// C:\Siebel\siebsrvr\cmd.txt.
					installationDirectory = StringUtils.appendIfMissing(installationDirectory, "\\");
					toReturn.append(installationDirectory).append("siebsrvr\\");
				}
				toReturn.append(quoteArgument(inputFileName));
				if (osType == 1) {
					String latestChkSum = "";
					try {
						String filename = System.getProperty("user.dir") + File.separator + "resources" + File.separator + inputFileName;
						File siebelCommandfile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.SIEBEL_COMMANDS_FOLDER, filename.toString(), true);
						// When the global flag is on, the checksum comes from a per-resource
						// config entry keyed by resourceID. Otherwise it is computed from the
						// command file in the working directory's resources folder.
						if (DBUtil.getGlobalConfigValueasBoolean("APMSiebelCmdDynamicFileCheckSum")) {
							latestChkSum = DBUtil.getGlobalConfigValue("APMSiebelCommandFileCheckSum_" + resourceID);
						} else {
							latestChkSum = SWMgmtUtil.fileChecksum(siebelCommandfile);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					toReturn.append(commandSeperator);
					toReturn.append(flag).append("ck").append(commandSeperator).append(latestChkSum);
				}
			}
		}
		else {
			StringBuffer commandArgs = new StringBuffer().append("installationDirectory : ").append(installationDirectory);
			commandArgs.append("\n").append("gateway : ").append(gateway);
			commandArgs.append("\n").append("enterprise : ").append(enterprise);
			commandArgs.append("\n").append("siebelAdministrator : ").append(siebelAdministrator);
			// Only whether a password is present is shown, as asterisks; a missing password prints
			// null.
			commandArgs.append("\n").append("saPassword : ").append(saPassword != null ? "********" : null);
			throw new SiebelException("Invalid command arguments " + commandArgs);
		}

		return toReturn.toString();
	}

}
