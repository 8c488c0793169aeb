/*
 * Runs a list of shell commands on a remote host over a CLI session taken from CLITelnetHandler
 * and returns a Hashtable of their outputs, or an error map holding "ErrorMsg" and an
 * "authentication" value of "failed". initialize must run first to fetch the handler singleton,
 * and the two typed doAndGetResult overloads only pass their argument on to the Map version. That
 * version opens or reuses a session, retries once on a packet-length error, and works out a
 * timeout. It then either probes sudo access to pick a command set and check the OS, or runs the
 * given commands one by one or in bulk. When the output reports an error it drops the cached
 * session and may retry once on EOF, and at the end it passes the session to the handler's close.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cli.CLISession;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class CLIPerformDataCollectionIfcImpl implements PerformDataCollectionIfc {
	/**
	 * Set only by initialize; until that runs, every doAndGetResult call reaches a null handler.
	 */
	private CLITelnetHandler telnetHandler = null;

	public void initialize(Properties props) {
		telnetHandler = CLITelnetHandler.getInstance();
	}

	public Hashtable doAndGetResult(Properties objProps, LinkedHashMap listOfCmds) {
		// The cast picks the Map overload; without it a LinkedHashMap argument would resolve back
		// to this same method and recurse.
		return doAndGetResult(objProps, (Map) listOfCmds);
	}

	public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds) {
		// The Map cast does the same job here, so this call cannot resolve to itself.
		return doAndGetResult(objProps, (Map) listOfCmds);
	}

	public Hashtable doAndGetResult(Properties objProps, Map listOfCmds) {
			boolean sudoCmdCheck = false;
			boolean sudoAllowed = false;
			String host = objProps.getProperty("targetAddress");
			String user = objProps.getProperty("userName");
			String resourceid = objProps.getProperty("RESOURCEID");
			String mode = objProps.getProperty("MODE");
			String monitorType = objProps.getProperty("MONITORTYPE");
			// A missing or invalid monitor type falls back to "Default" and is written back into
			// objProps, so the props handed to the handler agree with the value used below in the
			// cache key and in getCliProperties lookups.
			monitorType = SecurityUtil.isValid(monitorType) ? monitorType : "Default";
			objProps.setProperty("MONITORTYPE", monitorType);
			CLISession hostSession = null;
			long startTime = System.currentTimeMillis();
			try {
				hostSession = telnetHandler.getCLISession(objProps);
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.logDiscoveryInfo("CLIPerformDataCollectionIfcImpl : doAndGetResult : Error in session creation for " + host + " Error Message : " + ex.getMessage());
				Hashtable errorHash = new Hashtable();
				boolean returnErrorHash = true;
				// A NullPointerException while creating a key-based session is reported as a
				// missing private key file instead of by its own message.
				if (objProps.get("SNMPCOMMUNITY") != null && objProps.get("SNMPCOMMUNITY").equals("keyBasedAuth") && ex instanceof NullPointerException) {
					errorHash.put("ErrorMsg", FormatUtil.getString("am.webclient.discovery.host.ssh.privatekey.file.not.found"));
				} else if (ex.getMessage() != null) {
					String errorMsg = ex.getMessage();
					AMLog.debug("DBUtil.getGlobalConfigValueasBoolean(\"am.server.dont.retry.on.packet.length.violation\") => " + DBUtil.getGlobalConfigValueasBoolean("am.server.dont.retry.on.packet.length.violation") + "  errorMsg.indexOf(\"Incoming packet length of\") => " + errorMsg.indexOf("Incoming packet length of"));
					// Unless the global setting turns it off, an "Incoming packet length of"
					// failure is retried once: wait 1.5 s, evict the cached session under
					// monitorType-host-user (for example "Default-hostA-admin"), and create a new
					// one. A non-null session clears returnErrorHash, and the method carries on as
					// if the first attempt had worked.
					if(!DBUtil.getGlobalConfigValueasBoolean("am.server.dont.retry.on.packet.length.violation") && errorMsg.indexOf("Incoming packet length of") != -1) {
						AMLog.debug("CLIPerformDataCollectionIfcImpl :: Incoming packet length threshold violation error. retried once : Host :" + host + " username : " + user + " hostSession: " + hostSession + " resourceid: " + resourceid + " mode: " + mode);
						try {
							Thread.sleep(1500);
							telnetHandler.removeCLISession(monitorType + "-" + host + "-" + user);
							hostSession = telnetHandler.getCLISession(objProps);
							if(hostSession != null){
								AMLog.debug("CLIPerformDataCollectionIfcImpl :: Incoming packet length threshold violation error. Retry Success : Host :" + host + " username : " + user + " hostSession: " + hostSession + " resourceid: " + resourceid + " mode: " + mode);
								returnErrorHash = false;
							}
						} catch (Exception e) {
							AMLog.debug("CLIPerformDataCollectionIfcImpl :: Incoming packet length threshold violation error. Retry also failed : Host :" + host + " username : " + user + " hostSession: " + hostSession + " resourceid: " + resourceid + " mode: " + mode);
							errorHash.put("ErrorMsg", errorMsg);
						}
					} else {
						errorHash.put("ErrorMsg", errorMsg);
					}
				} else {
					errorHash.put("ErrorMsg", ex.toString());
				}
				if(returnErrorHash){
					errorHash.put("authentication", "failed");
					return errorHash;
				}
			}
			Boolean isCliSessionCacheEnabled = Boolean.valueOf(telnetHandler.getCliProperties(monitorType, "CLI_Session_Cache"));
			// Boolean.valueOf gives false for a missing property, so creation time is logged
			// unless caching is explicitly enabled.
			if (!isCliSessionCacheEnabled) {
				AMLog.debug("CLIPerformDataCollectionIfcImpl : doAndGetResult : Host :" + host + "  time to create cli session::::" + (System.currentTimeMillis() - startTime) + " ms");
			}
			// Reached when getCLISession returned null without throwing.
			if (hostSession == null) {
				Hashtable errorHash = new Hashtable();
				errorHash.put("ErrorMsg", ApplnMonitorUtil.getString("Host cannot reach at this moment."));
				errorHash.put("authentication", "failed");
				return errorHash;
			}
                        //Shared pooled sessions get a longer keep-alive timeout
                        if(isCliSessionCacheEnabled && hostSession.isSetPooling())
                        {
                            AMLog.debug("[CLI] hostSession is pooling enabled session. hence alivetimeout set below for the shared session : "+hostSession);
                            hostSession.setKeepAliveTimeout(1800);
                        }
			String commandPrompt = objProps.getProperty("prompt");
			String debugProp = objProps.getProperty("debug");
			boolean removeCmdPrompt = false;
			// Only the exact lowercase "true" turns on prompt removal, whereas the debug flag
			// below ignores case.
			if (objProps.getProperty("removeCmdPrompt") != null && "true".equals(objProps.getProperty("removeCmdPrompt"))) {
				removeCmdPrompt = true;
			}
			int timeout = -1;
			String timeOutValue = objProps.getProperty("TIMEOUT");
			// getProperty returns null for non-String values, so a TIMEOUT stored as an Integer 30
			// is recovered here as "30". An absent key becomes the text "null", and whether
			// isValid accepts it or parseInt rejects it, timeout stays -1.
			if (!SecurityUtil.isValid(timeOutValue)) {
				timeOutValue = String.valueOf(objProps.get("TIMEOUT"));
			}
			boolean isValid = SecurityUtil.isValid(timeOutValue);
			if (isValid) {
				try {
					timeout = Integer.parseInt(timeOutValue);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (timeout == -1) {
				// Any timeout that could not be read falls back to the monitor type's
				// CLI_Response_Timeout property.
				timeout = Integer.parseInt(telnetHandler.getCliProperties(monitorType, "CLI_Response_Timeout"));
			}
			AMLog.info("CLIPerformDataCollectionIfcImpl : doAndGetResult : Time out value set for " + host + " is " + timeout + " isValid : " + isValid);
			boolean debug = false;
			if ((debugProp != null) && (debugProp.equalsIgnoreCase("true"))) {
				debug = true;
			}
			Hashtable cmdOutput = null;
			try {
				// The presence of sudoCmdCheck alone, whatever its value, selects the sudo-probe
				// path.
				if (objProps.getProperty("sudoCmdCheck") != null) {
					sudoCmdCheck = true;
					// Both lists are split on "#", so "cmdA#cmdB" gives two commands. If either
					// property is missing, split throws, and the outer catch turns that into a
					// failed result.
					ArrayList<String> sudoCmds = new ArrayList(Arrays.asList((objProps.getProperty("sudoCmds").split("#"))));
					ArrayList<String> nonSudoCmds = new ArrayList(Arrays.asList((objProps.getProperty("nonSudoCmds").split("#"))));
					AMLog.logDiscoveryInfo("Session created for " + host);
					String password = "";
					Hashtable paswd;
					password = objProps.getProperty("password");
					String prompt = objProps.getProperty("prompt");
					// The probe runs the caller's commands and reads the entry keyed "sudo uname
					// -s", so listOfCmds must contain exactly that command; otherwise the lookup
					// is null and the outer catch returns a failure.
					Hashtable sudoCmdTest = telnetHandler.getCommandOutput(hostSession, listOfCmds);
					AMLog.logDiscoveryInfo(host + " output for sudoCmdTest1:" + sudoCmdTest);
					// A reply that mentions "password" means sudo asked for one, so the password
					// is sent as the next command on the same session. A reply to it that contains
					// "not" counts as no sudo access.
					if (sudoCmdTest.get("sudo uname -s").toString().toLowerCase().contains("password")) {
						AMLog.logDiscoveryInfo("password prompt.. for host:" + host);
						paswd = new Hashtable();
						paswd.put(password, new Vector());
						Hashtable sudoCmdTestOutput = telnetHandler.getCommandOutput(hostSession, paswd, null, false, null, 10);
						AMLog.logDiscoveryInfo(host + " output for sudoCmdTest2:" + sudoCmdTestOutput.get(password));
						if (sudoCmdTestOutput.get(password).toString().toLowerCase().contains("not")) {
							sudoAllowed = false;
						} else {
							sudoAllowed = true;
						}
					} else if (sudoCmdTest.get("sudo uname -s").toString().toLowerCase().contains("not")) {
						sudoAllowed = false;
					} else {
						sudoAllowed = true;
					}
					ArrayList<String> cmdsToexecute = sudoAllowed ? sudoCmds : nonSudoCmds;
					Hashtable finalCmds = new Hashtable();
					// Commands become keys with empty Vector values, the same shape used for the
					// password command above.
					for (String c : cmdsToexecute) {
						finalCmds.put(c, new Vector());
					}
					cmdOutput = telnetHandler.getCommandOutput(hostSession, finalCmds);
					String outputError = (String) cmdOutput.get("ErrorMsg");
					if (outputError == null) {
						Vector netstat = new Vector();
						Vector pscommand = new Vector();
						Vector uname = new Vector();
						String os = objProps.getProperty("os");
						String actualos = "";
						if (sudoAllowed) {
							// These lookup strings must match entries in sudoCmds or nonSudoCmds
							// character for character. Their outputs are then copied under the
							// shorter keys "netstat" and "pscommand".
							netstat = (Vector) cmdOutput.get("echo NETSTAT_CMD_OP_ST;sudo netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END");
							pscommand = (Vector) cmdOutput.get("echo PS_CMD_OP_ST;sudo ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END");
							uname = (Vector) cmdOutput.get("echo UNAME_CMD_OP_ST;sudo uname -s;echo UNAME_CMD_OP_END");
						} else {
							netstat = (Vector) cmdOutput.get("echo NETSTAT_CMD_OP_ST;netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END");
							pscommand = (Vector) cmdOutput.get("echo PS_CMD_OP_ST;ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END");
							uname = (Vector) cmdOutput.get("echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END");
						}
						cmdOutput.put("netstat", netstat);
						cmdOutput.put("pscommand", pscommand);
						boolean isSelected = false;
						// Each uname line is checked against the expected os. HP-TRU64 accepts
						// OSF1, FreeBSD also accepts OpenBSD or NetBSD, and any other os needs a
						// case-insensitive substring match, so os "Linux" passes for the line
						// "Linux". actualos keeps the last line examined even when nothing
						// matches, and a line that throws, for instance when os is missing, is
						// skipped.
						for (int i = 0; i < uname.size(); i++) {
							try {
								actualos = (String) uname.get(i);
								if (os.indexOf("HP-TRU64") != -1 && actualos.toUpperCase().indexOf("OSF1") != -1) {
									isSelected = true;
									break;
								}
								if (os.indexOf("FreeBSD") != -1 && (actualos.toUpperCase().indexOf("OPENBSD") != -1 || actualos.toUpperCase().indexOf("NETBSD") != -1)) {
									isSelected = true;
									break;
								}
								if (actualos.toUpperCase().indexOf(os.toUpperCase()) != -1) {
									isSelected = true;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (isSelected) {
							cmdOutput.put("authentication", "passed");
						} else {
							cmdOutput.put("authentication", "failed");
						}
						// actualOS is added only when the last uname line examined is non-empty.
						if (!actualos.equals("")) {
							cmdOutput.put("actualOS", actualos);
						}
					} else {
						cmdOutput.put("authentication", "failed");
					}
				} else {
					Boolean isCliBulkExecuteEnabled = Boolean.valueOf(telnetHandler.getCliProperties(monitorType, "CLI_Execute_Bulk_Command"));
					// Bulk execution needs the monitor type's CLI_Execute_Bulk_Command setting and
					// a host not in the handler's failed list; otherwise the commands run through
					// getCommandOutput.
					if (isCliBulkExecuteEnabled && !CLITelnetHandler.isResourceExistsInFailedList(host)) {
						cmdOutput = telnetHandler.getBulkCommandOutput(objProps, hostSession, listOfCmds, host, debug, commandPrompt, timeout, removeCmdPrompt);
					} else {
						cmdOutput = telnetHandler.getCommandOutput(hostSession, listOfCmds, host, debug, commandPrompt, timeout, removeCmdPrompt);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Hashtable errorHash = new Hashtable();
				errorHash.put("ErrorMsg", e.getMessage());
				errorHash.put("authentication", "failed");
				// The session is passed to the handler's close before the error map is returned,
				// as on the normal path.
				telnetHandler.close(hostSession,monitorType);
				return errorHash;
			}
			if ((cmdOutput != null) && (cmdOutput.containsKey("ErrorMsg"))) {
				String errorMsg = (String) cmdOutput.get("ErrorMsg");
				AMLog.debug("CLIPerformDataCollectionIfcImpl : doAndGetResult : Host :" + host + " username : " + user + " hostSession: " + hostSession + " ErrorMsg : " + (String) cmdOutput.get("ErrorMsg"));
				if (hostSession != null) {
					try {
						hostSession.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Removal sits in finally, so the cache entry is evicted even when close
						// throws.
						telnetHandler.removeCLISession(monitorType + "-" + host + "-" + user);
					}
				}
				// Unless turned off, an EOF error is retried once with a fresh session and the
				// plain getCommandOutput, even if the first run was in bulk. The retry's result
				// replaces cmdOutput, while a retry that throws leaves the first error output in
				// place.
				if (!DBUtil.getGlobalConfigValueasBoolean("am.server.dont.retry.on.eof")) {
					try {
						if (errorMsg != null && errorMsg.indexOf("The channel is EOF") != -1) {
							telnetHandler.removeCLISession(monitorType + "-" + host + "-" + user);
							hostSession = telnetHandler.getCLISession(objProps);
							cmdOutput = telnetHandler.getCommandOutput(hostSession, listOfCmds, host, debug, commandPrompt, timeout, removeCmdPrompt);
							AMLog.debug("CLIPerformDataCollectionIfcImpl :: The channel is EOF retried once : Host :" + host + " username : " + user + " hostSession: " + hostSession + " resourceid: " + resourceid + " mode: " + mode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// After an EOF retry, hostSession is the new session, so that is the one passed to
			// close.
			telnetHandler.close(hostSession,monitorType);
		return cmdOutput;
	}
}
