/*
 * Builds the startup error page and records startup and shutdown status in files under the logs
 * folder. openPage and openPageWithLogs first check free disk space. Below 16 KB they show a Swing
 * dialog with tags stripped; otherwise they fill an HTML template from conf, write it to the
 * working directory and point the startup status notifier at it. Both template fillers end in
 * replacePlaceHolders, which takes support contacts from the language properties, then from OEM
 * strings. createAPMStartupDetailsFile resets StartupDetails.properties at the start of a run, and
 * updateAPMStartupDetailsFile records the outcome and accumulates process ids.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.metrack.util.TrackerUninstallUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.ArrayUtils;

public class AMErrorPage {
	
    /**
     * These page paths are relative to the process working directory, not to webnms.rootdir as the
     * log-file paths below are.
     */
    private static final String WEBCLIENT_ERROR_HTML_FILE = "." + File.separator + "webclient_error.html";
    private static final String WEBCLIENT_ERROR_TEMPLATE_HTML_FILE = "." + File.separator + "conf" + File.separator + "webclient_error_template.html";

    private static final String WEBCLIENT_ERROR_LOGS_HTML_FILE = "." + File.separator + "webclient_error_logs.html";
    private static final String WEBCLIENT_ERROR_LOGS_TEMPLATE_HTML_FILE = "." + File.separator + "conf" + File.separator + "webclient_error_logs_template.html";

    public static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS", Locale.ENGLISH);
    
    /**
     * Each log path is built once at class initialisation from webnms.rootdir (default "."), so a
     * later change to that property has no effect on them.
     */
    public static final String STARTUP_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupLogs.txt";
    public static final String STARTUP_INFO_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupInfoLogs.txt";
    public static final String STARTUP_PG_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupPgErrors.txt";
    public static final String STARTUP_DETAILS_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "StartupDetails.properties";

    public static final String SHUTDOWN_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "ShutdownLogs.txt";
    public static final String SHUTDOWN_INFO_LOGACTION_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "ShutdownInfoLogs.txt";
    public static final String SHUTDOWN_INFO_PROPER_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "logs" + File.separator + "ProperShutdownTime.txt";

    /**
     * Below this many free bytes the HTML page is not written, and a plain dialog is shown
     * instead.
     */
    private static final long MIN_DISK_SIZE_BYTES = 16384; // 16kb
    /**
     * No method in this class reads this value; it is only stored and returned by the two
     * accessors.
     */
    public static String occupiedPortsInfo = "";

    public static String getOccupiedPortsInfo() {
		return occupiedPortsInfo;
	}

	public static void setOccupiedPortsInfo(String occupiedPortsInfo) {
		AMErrorPage.occupiedPortsInfo = occupiedPortsInfo;
	}

	/**
	 * Any exception, including one from the notifier or the sleep, is printed and swallowed, so
	 * the caller never sees a failure.
	 */
	public static void openPage(String heading, String errorMessage, String additionalInfo) {
    	try {
	        long freebytes = new File(".").getFreeSpace();
	        if (freebytes < MIN_DISK_SIZE_BYTES) {
	        	// The non-greedy "<.+?>" removes each tag on its own, and the three parts are
	        	// joined without separators: "Port busy" + "<b>8443</b> in use" + "" gives "Port
	        	// busy8443 in use".
	        	JOptionPane.showMessageDialog(null, 
	        			  (heading + errorMessage + additionalInfo).replaceAll("<.+?>", ""), 
	        			  "Applications Manager",
	        			  JOptionPane.ERROR_MESSAGE);
	        } else {
				constructWebClientErrorHtml(heading, errorMessage, additionalInfo);
				// Only this exact heading opens a separate error client; every other heading
				// switches the web client to the error page.
				if("Managed server is shut down".equals(heading)){
					APMStartupStatusNotifier.getInstance().openErrorClient(WEBCLIENT_ERROR_HTML_FILE);
				}else{
					// A web client that is not yet open is started and then given 2000 ms before
					// the switch to the error page.
					if(!APMStartupStatusNotifier.isWebclientOpened()) {
						APMStartupStatusNotifier.getInstance().initWebclient();
						Thread.sleep(2000);
					}
					APMStartupStatusNotifier.switchtoErrorPage(WEBCLIENT_ERROR_HTML_FILE);
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
   	}
    
    /**
     * Unlike openPage there is no try/catch here, so exceptions from the notifier reach the
     * caller; there is also no wait after initWebclient.
     */
    public static void openPageWithLogs(String heading, String reason, String logs, String troubleshoot) {
		long freebytes = new File(".").getFreeSpace();
		if (freebytes < MIN_DISK_SIZE_BYTES) {
			JOptionPane.showMessageDialog(null, 
					  (heading + reason + troubleshoot).replaceAll("<.+?>", ""), 
					  "Applications Manager",
					  JOptionPane.ERROR_MESSAGE);
		} else {
			constructWebClientErrorLogsHtml(heading, reason, logs, troubleshoot);
			if(!APMStartupStatusNotifier.isWebclientOpened()) {
				APMStartupStatusNotifier.getInstance().initWebclient();
			}
			APMStartupStatusNotifier.switchtoErrorPage(WEBCLIENT_ERROR_LOGS_HTML_FILE);
		}
   	}

    /**
     * The template is read before the output is opened, so a missing template throws before
     * webclient_error.html is truncated and the old page stays. Replacements run in a fixed order:
     * additional info, error message, logo, then the shared placeholders. Text inserted early
     * therefore passes through the later replacements too.
     */
    public static void constructWebClientErrorHtml(String heading, String errorMessage, String additionalInfo) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader( WEBCLIENT_ERROR_TEMPLATE_HTML_FILE ));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( WEBCLIENT_ERROR_HTML_FILE)));
            StringBuilder stringBuilder = new StringBuilder("");
            String line;
            // Lines are rejoined with "\n" whatever the template's line endings were, which the
            // "\\n" in the removal regexes below depends on.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            String htmlContent = stringBuilder.toString();
            // replace additional info
            if(additionalInfo != null && !additionalInfo.isEmpty()) {
            	htmlContent = htmlContent.replace("%additionalInfo%", additionalInfo);            	
            } else {
            	// The regex needs tabs (\t+) before %additionalInfo% and exact spacing in the ol
            	// style; if the template differs, the block and the literal token stay in the
            	// page.
            	htmlContent = htmlContent.replace("class=\"troubleshoot\"", "")
            			.replaceAll("<h3>Troubleshoot<\\/h3>\\n\\s+<ol style=\"font-size: 14px; line-height: 1.5; \">\\n\\t+%additionalInfo%\\n\\s+<\\/ol>", "");
            }

            if(errorMessage != null && !errorMessage.isEmpty()) {
            	htmlContent = htmlContent.replace("%errorMessage%", errorMessage);
            } else {
            	// The placeholder must sit alone on its own line inside a bare <div> for this
            	// removal to match.
            	htmlContent = htmlContent.replaceAll("<div>\\n\\s+%errorMessage%\\n\\s+<\\/div>", "");//No I18N
            }
            	
            String startupHeaderLogoName = OEMUtil.getOEMString("am.loginpage.logo"); //NO I18N
			// Skipped when the OEM logo is unset, empty or still the default logo; a value such as
			// "/images/x.png" becomes src="./images/x.png".
			if ( startupHeaderLogoName != null && !startupHeaderLogoName.equals("") && !startupHeaderLogoName.contains("applications-manager-logo")) { //NO I18N
				htmlContent = htmlContent.replace("src=\"./images/apm-white.png\"", "src=\"." + startupHeaderLogoName + "\""); //NO I18N
			}
			
            // Runs last so that heading, support contacts and install path are filled in every
            // branch above.
            htmlContent = replacePlaceHolders(htmlContent, heading);
            writer.write(htmlContent);
        } catch (Exception e) {
			StartUtil.printErrStr("AMErrorPage :: constructWebClientErrorHtml() :: Exception - " + e.getMessage());
			e.printStackTrace();
		} finally {
            // Closing the writer flushes the buffered page; if that close throws, the reader close
            // in the same try is skipped.
            try {
                if(writer != null) {
                    writer.close();
                }
                if(reader != null) {
                    reader.close();
                }
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * reason, logs and troubleshoot must be non-null because isEmpty is called on them directly. A
     * null reaches the catch below after the output file was opened, so the file is left without
     * content.
     */
    private static void constructWebClientErrorLogsHtml(String heading, String reason, String logs, String troubleshoot) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader((WEBCLIENT_ERROR_LOGS_TEMPLATE_HTML_FILE)));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( WEBCLIENT_ERROR_LOGS_HTML_FILE)));
            StringBuilder stringBuilder = new StringBuilder("");
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            String htmlContent = stringBuilder.toString();
            // troubleshoot has three cases: empty removes the section, the value "pgsql_log"
            // removes it and widens the log-location sentence, and anything else is inserted as
            // HTML.
            if(troubleshoot.isEmpty()) {
            	//removing troubleshoot span section if troubleshoot is not present
            	htmlContent = htmlContent.replace("class=\"troubleshoot\"", "") //NO I18N
            			.replaceAll("<h3>Troubleshoot<\\/h3>\\n\\s+<ol style=\"font-size: 14px; line-height: 1.5; \">\\n\\s+%troubleshoot%\\n\\s+<\\/ol>", "");
            } else if ("pgsql_log".equals(troubleshoot)) {
            	htmlContent = htmlContent.replace("class=\"troubleshoot\"", "") //NO I18N
            			.replaceAll("<h3>Troubleshoot<\\/h3>\\n\\s+<ol style=\"font-size: 14px; line-height: 1.5; \">\\n\\s+%troubleshoot%\\n\\s+<\\/ol>", "");
            	// Plain text replace: the sentence must appear verbatim in the logs template, or
            	// nothing changes.
            	htmlContent = htmlContent.replace("under <i>AppManager installation path</i>","and working/pgsql/data/amdb/pgsql_log folder under <i>AppManager installation path</i>");
            } else {
            	htmlContent = htmlContent.replace("%troubleshoot%", troubleshoot);
            }
            if(reason.isEmpty()) {
            	// "<div.*" allows attributes on the opening tag, but the placeholder must still
            	// sit on the very next line.
            	htmlContent = htmlContent.replaceAll("<div.*\\n\\s+%errorMessage%\\n\\s+<\\/div>", "");
            } else {
            	htmlContent = htmlContent.replace("%errorMessage%", reason);
            }
            // With empty logs the %logs% token is left as it stands in the template.
            if(!logs.isEmpty()) {
            	htmlContent = htmlContent.replace("%logs%", logs);
            }
            String startupHeaderLogoName = OEMUtil.getOEMString("am.loginpage.logo"); //NO I18N
			if ( startupHeaderLogoName != null && !startupHeaderLogoName.equals("") && !startupHeaderLogoName.contains("applications-manager-logo")) { //NO I18N
				// This template refers to the logo without a leading "./", so the match string
				// differs from the one in constructWebClientErrorHtml.
				htmlContent = htmlContent.replace("src=\"images/apm-white.png\"", "src=\"." + startupHeaderLogoName + "\""); //NO I18N
			}
			htmlContent = replacePlaceHolders(htmlContent, heading);
            writer.write(htmlContent);
        } catch (Exception e) {
			StartUtil.printErrStr("AMErrorPage :: constructWebClientErrorLogsHtml() :: Exception - " + e.getMessage());
			e.printStackTrace();
		} finally {
            try {
                if(writer != null) {
                    writer.close();
                }
                if(reader != null) {
                    reader.close();
                }
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Each call reloads the language properties from disk. Each contact value comes from that file
     * when the key is present, else from the built-in default. In OEM mode the mail id and
     * toll-free number are then overridden by OEM strings. The website link is fixed.
     */
    private static String replacePlaceHolders(String htmlContent, String heading) {
    	Properties etonProps = loadEtoNProperties();
    	String supportMail = !etonProps.isEmpty() && etonProps.containsKey("itom.talkback.mailid") ? etonProps.getProperty("itom.talkback.mailid") : "support@product.example";
		String tollfreeNumber = !etonProps.isEmpty() && etonProps.containsKey("product.tollfree.number") ? etonProps.getProperty("product.tollfree.number") : "+1-555-010-0000";
		String standardSupport = !etonProps.isEmpty() && etonProps.containsKey("am.webclient.about.support.did") ? etonProps.getProperty("am.webclient.about.support.did") : "+1-555-010-0001";
		String ivrOptions = !etonProps.isEmpty() && etonProps.containsKey("am.webclient.support.tollnumber.ivr.text") ? etonProps.getProperty("am.webclient.support.tollnumber.ivr.text") : "IVR option 2 and 6";
		if (OEMUtil.isOEM()) {
			supportMail = OEMUtil.getOEMString("product.talkback.mailid");
			tollfreeNumber = OEMUtil.getOEMString("product.tollfree.number");
		}
		htmlContent = htmlContent.replace("%heading%", heading); //NO I18N
		htmlContent = htmlContent.replace("%supportMail%", supportMail); //NO I18N
		htmlContent = htmlContent.replace("%websiteLink%", "www.product.example"); //NO I18N
		htmlContent = htmlContent.replace("%tollfreeNumber%", tollfreeNumber); //NO I18N
		// A <wbr> after each separator lets the browser break a long path, e.g. "C:\AM\home"
		// becomes "C:\<wbr>AM\<wbr>home". String.replace is literal, so a backslash separator
		// needs no escaping.
		htmlContent = htmlContent.replace("%apmHome%", getAmHome().replace(File.separator, File.separator + "<wbr>")); //NO I18N
		htmlContent = htmlContent.replace("%standardSupport%", standardSupport); //NO I18N
		htmlContent = htmlContent.replace("%ivrOptions%", ivrOptions); //NO I18N
		return htmlContent;
    }

    /**
     * Reads country (default US) and language (default en) from AMServer.properties one level
     * above webnms.rootdir, then loads the matching EnglishToNative file. Any failure is logged,
     * and whatever was loaded so far, often nothing, is returned, so callers fall back to
     * defaults.
     */
    private static Properties loadEtoNProperties() {
		Properties etonProps = new Properties();
		try {
			Properties amServerProps = new Properties();
			amServerProps.load(new FileInputStream(System.getProperty("webnms.rootdir", ".") + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties"));
			String locale = amServerProps.getProperty("am.server.country", "US");
			String language = amServerProps.getProperty("am.server.language", "en");
			if(language != null && language.equalsIgnoreCase("en")){ //NO I18N
				// For English the folder is named after the language:
				// html/en/EnglishToNative.properties.
				String filename = System.getProperty( "webnms.rootdir", "." ) +File.separator+ "html" + File.separator + language.toLowerCase() + File.separator+  "EnglishToNative.properties";
				etonProps.load(new FileInputStream(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HTML_DIRECTORY,filename, true)));
			}else{
				// Otherwise the folder is the lower-cased country, e.g. language "ja" with country
				// "JP" gives html/jp/EnglishToNative_ja_JP.properties.
				String filename = System.getProperty( "webnms.rootdir", "." ) + File.separator + "html" + File.separator + locale.toLowerCase() + File.separator + "EnglishToNative_"+language+"_"+locale+".properties"; //NO I18N
				etonProps.load(new FileInputStream(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HTML_DIRECTORY,filename, true)));
			}
		} catch (Exception e) {
			StartUtil.printErrStr("AMErrorPage :: loadEtoNProperties() :: Exception - " + e.getMessage());
			e.printStackTrace();
		}
		return etonProps;
    }
    
    /**
     * A Map becomes numbered links (key is the URL, value the link text, order as the map
     * iterates). A List becomes items with trimmed text. Null or empty entries are skipped, and
     * any other argument, including null, yields "". Non-String entries throw ClassCastException
     * to the caller.
     */
    public static String constructTroubleshootSection(Object obj) {
    	StringBuilder sb = new StringBuilder("");
    	if(obj instanceof Map<?, ?>) { 
    		Map<?, ?> qlink = (Map) obj;
    		for(Map.Entry<?, ?> entry : qlink.entrySet()) {
    			String url = (String)entry.getKey();
    			String dispname = (String)entry.getValue();
    			if(url != null && !url.isEmpty() && dispname != null && !dispname.isEmpty()) {
    				sb.append("<li style='list-style-type:decimal'><a class='link' href='"+url+"' target='_blank'>"+dispname+"</a></li>\n");
    			}
    		}	
    	} else if(obj instanceof List<?>) {
    		List<?> list  = (List<?>)obj;
    		for(int i=0; i<list.size(); i++ ) {
    			String listItem = ((String)list.get(i));
    			if(listItem != null && !listItem.isEmpty()) {
					sb.append("<li>" + listItem.trim() + "</li>\n");
				}
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Canonical path of the parent of the working directory; on failure "" is returned, and
     * %apmHome% is then blank.
     */
    public static String getAmHome() {
		try {
			return new File("./../").getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
    
    /**
     * Matches os.name prefixes "Windows" and "windows" only.
     */
    public static boolean iswindows() {
		String osName = System.getProperty("os.name"); //NO I18N
		return (osName.startsWith("Windows") || osName.startsWith("windows")); //NO I18N
	}
    
    /**
     * getOListDiv and getQLinksDiv only fix the argument type before delegating to generateHtml.
     */
    public static String getOListDiv(String title, List<String> list) {
		return generateHtml(title, list);
	}
	
	public static String getQLinksDiv(String title, Map<String, String> map) {
		return generateHtml(title, map);
	}
	
	/**
	 * Returns "" when the title is null or empty, obj is null or any exception occurs, including a
	 * ClassCastException from non-String entries. Unlike constructTroubleshootSection, list text
	 * is not trimmed and links carry no class.
	 */
	private static String generateHtml(String title, Object obj) {
		String content = "";
		try {
			if(title != null && !title.isEmpty() && obj != null) {
				StringBuilder sb = new StringBuilder();
				String decStyle = "none";
				if(obj instanceof Map<?, ?>) { 
					Map<?, ?> qlink = (Map) obj;
					for(Map.Entry<?, ?> entry : qlink.entrySet()) {
						String url = (String)entry.getKey();
						String dispname = (String)entry.getValue();
						if(url != null && !url.isEmpty() && dispname != null && !dispname.isEmpty()) {
							sb.append("<li style='list-style-type:decimal'><a href='"+url+"' target='_blank'>"+dispname+"</a></li>\n");
						}
					}	
					// The underline decoration is set on the whole ol, so it applies to every link
					// in the map case.
					decStyle = "underline";
				} else if(obj instanceof List<?>) {
					List<?> list  = (List<?>)obj;
					// The counter advances only for kept items, so ["a", "", "b"] gives "1. a" and
					// "2. b" with no gap.
					int j=1;
					for(int i=0; i<list.size(); i++ ) {
						String listItem = ((String)list.get(i));
						if(listItem != null && !listItem.isEmpty()) {
							sb.append("<li>"+(j++)+". "+listItem+"</li>\n");
						}
					}
				}
				// Output nesting: a bordered div holding the raw title followed by the ol of
				// items.
				content = applyDivStyle(title.concat(applyListStyle(sb.toString(), decStyle)));
			}
			return content; 
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	private static String applyListStyle(String html, String decoration) {
		return "\n<ol style='font-weight:normal;padding-left:25px;text-decoration:"+decoration+"'>\n" + html + "</ol>\n";
	}
	
	private static String applyDivStyle(String html) {
		return "<div style='border:1px solid #e3e3e3;margin:10px 100px 20px 20px;padding:10px 5px 5px 20px;line-height:24px;'>\n" + html + "</div>\n";
	}

	/**
	 * Defaults to a failed start.
	 */
	public static void writeStartupAction(String message) {
		writeStartupAction(message, false);
	}
	
    /**
     * The message is written to StartupLogs.txt and then passed with the flag to
     * TrackerUninstallUtil. An exception from the first call skips the second, and either is only
     * printed.
     */
    public static void writeStartupAction(String message, boolean isSuccessfullyStarted) {
    	try {
    		StartUtil.writeMessageToFile(message, STARTUP_LOGACTION_FILE);
			// Meta Track changes - BEGIN
			TrackerUninstallUtil.writeUninstallProps(message, isSuccessfullyStarted);
			// Meta Track changes - END
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike writeStartupAction, no try/catch surrounds the write here or in writeStartupPgAction.
	 */
	public static void writeStartupInfoAction(String message) {
		StartUtil.writeMessageToFile(message, STARTUP_INFO_LOGACTION_FILE);
	}

	public static void writeStartupPgAction(String message) {
		StartUtil.writeMessageToFile(message, STARTUP_PG_LOGACTION_FILE);
	}

	public static void writeShutdownAction(String message) {
		writeShutdownAction(message, false);
	}
	
    public static void writeShutdownAction(String message, boolean isSuccessfullyStopped) {
		try {
			// Only the message is written to ShutdownLogs.txt.
			StartUtil.writeMessageToFile(message, SHUTDOWN_LOGACTION_FILE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void writeShutdownInfoAction(String message) {
		try {
			StartUtil.writeMessageToFile(message, SHUTDOWN_INFO_LOGACTION_FILE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * The parent folders and the file are created on demand. The second exists check skips the
     * write if creation did not produce the file. The value is written as a single
     * "apm.shutdowntime=<millis>" line.
     */
    public static void insertProperShutdownTime(long shutdownTime) {
		try {
			File shutdownFile = new File(SHUTDOWN_INFO_PROPER_FILE);
			if (!shutdownFile.exists()) {
				shutdownFile.getParentFile().mkdirs();
				shutdownFile.createNewFile();
			}
			if (shutdownFile.exists()) {
				StartUtil.writeMessagetoPropertyFile("apm.shutdowntime="+shutdownTime, SHUTDOWN_INFO_PROPER_FILE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Rebuilds StartupDetails.properties from scratch. Only isFirstStarted, the "<build>Started"
     * flag and ApmProcessId are carried over from the old file. Any other key, such as
     * ErrorOccurredTime, is dropped. For build number 1234 the flag key is "1234Started".
     */
    public static void createAPMStartupDetailsFile() {
		try {
			Properties startUpErrorProps = new Properties();
			File propFile = new File(STARTUP_DETAILS_FILE);
			String currentBuildNo = readCurrentBuildNo();
			if (!propFile.exists()) {
				propFile.createNewFile();
				startUpErrorProps.setProperty("isFirstStarted", "false");
				if (!currentBuildNo.isEmpty()) {
					startUpErrorProps.setProperty(currentBuildNo + "Started", "false");
				}
			} else {
				Properties prop = new Properties();
				prop.load(new FileInputStream(propFile));
				startUpErrorProps.setProperty("isFirstStarted", prop.getProperty("isFirstStarted", "false"));
				if (!currentBuildNo.isEmpty()) {
					startUpErrorProps.setProperty(currentBuildNo + "Started", prop.getProperty(currentBuildNo + "Started", "false"));
				}
			}

			// ProductStartedTime prefers the product.started.time system property and falls back
			// to the current time in milliseconds.
			startUpErrorProps.setProperty("ProductStartedTime", System.getProperty("product.started.time", String.valueOf(System.currentTimeMillis())));
			startUpErrorProps.setProperty("IsSuccessfullyStarted", "false");
			startUpErrorProps.setProperty("StartupDetails", "");
			
			// The file is read again to carry ApmProcessId over; a file just created here is
			// empty, giving "".
			Properties prop = new Properties();
			prop.load(new FileInputStream(propFile));
			StartUtil.printStr("createAPMStartupDetailsFile() :: apmprocessid already present in file : "+prop.getProperty("ApmProcessId", ""));
			startUpErrorProps.setProperty("ApmProcessId", prop.getProperty("ApmProcessId", ""));

			// store rewrites the whole file with only the keys set above.
			startUpErrorProps.store(new FileOutputStream(STARTUP_DETAILS_FILE),"Properties for APM Startup Details");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads product.build.number from About.properties one level above webnms.rootdir. It returns
	 * "" when the file or key is missing, blank or unreadable, and callers then skip the per-build
	 * flag.
	 */
	private static String readCurrentBuildNo() {
		try {
			File aboutFile = new File(System.getProperty("webnms.rootdir", ".") + File.separator + ".." + File.separator + "conf" + File.separator + "About.properties");
			if (!aboutFile.exists()) {
				return "";
			}

			Properties aboutProps = new Properties();
			try (FileInputStream fis = new FileInputStream(aboutFile)) {
				aboutProps.load(fis);
			}

			String buildNo = aboutProps.getProperty("product.build.number", "");
			if (buildNo == null || buildNo.trim().isEmpty()) {
				return "";
			}
			return buildNo.trim();
		} catch (Exception ex) {
			StartUtil.printErrStr("AMErrorPage :: readCurrentBuildNo() :: Exception - " + ex.getMessage());
			return "";
		}
	}

	/**
	 * Defaults to a failed start.
	 */
	public static void updateAPMStartupDetailsFile(String message) {
		updateAPMStartupDetailsFile(message, false);
	}
	
	/**
	 * Loads the existing details, or creates the file with a start time. It then sets the success
	 * flag and the message, merges the current process id and records either the error time or the
	 * per-build and first-start flags before rewriting the file.
	 */
	public static void updateAPMStartupDetailsFile(String message, boolean isSuccessfullyStarted) {
		try {
			File propFile = new File(STARTUP_DETAILS_FILE);
			Properties startUpErrorProps = new Properties();
			if (propFile.exists()) {
				startUpErrorProps.load(new FileInputStream(propFile));
			} else {
				propFile.getParentFile().mkdirs();
				propFile.createNewFile();
				startUpErrorProps.setProperty("ProductStartedTime", System.getProperty("product.started.time", String.valueOf(System.currentTimeMillis())));
			}
			startUpErrorProps.setProperty("IsSuccessfullyStarted", String.valueOf(isSuccessfullyStarted));
			startUpErrorProps.setProperty("StartupDetails", message);
			
			StartUtil.printStr("Got processid : "+System.getProperty("ApmProcessId"));
			String apmPid = System.getProperty("ApmProcessId");
			String pidInFile = startUpErrorProps.getProperty("ApmProcessId", "");
			StartUtil.printStr("PID present in startupdetails.properties : "+pidInFile);
			// Process ids build up as a comma list. With "4242" in the file, id 5151 gives
			// "4242,5151", and id 4242 leaves it unchanged. An empty file value splits to [""], so
			// id 5151 gives ",5151". With no ApmProcessId system property the file value is kept.
			String[] pidArr = pidInFile.split(",");
			if(apmPid != null && !ArrayUtils.contains(pidArr, apmPid)) {
				apmPid=pidInFile+","+apmPid;
			}
			else {
				apmPid=pidInFile;
			}
			StartUtil.printStr("PID to set in file : "+apmPid);
			startUpErrorProps.setProperty("ApmProcessId", apmPid);
			
			// In plugin mode the restart phrase is reworded for the host product. StartupDetails
			// is then set again, overwriting the value set above.
			if (PluginUtil.isPlugin() && message.contains("Restart Applications Manager")) {
				message = message.replace("Restart Applications Manager", "Restart OpManager");
			}
			startUpErrorProps.setProperty("StartupDetails", message);

			// A failure stamps ErrorOccurredTime. A success sets "<build>Started" to true, and
			// isFirstStarted to true if it was still false, so it changes only on the first
			// successful start.
			if(!isSuccessfullyStarted) {
				startUpErrorProps.setProperty("ErrorOccurredTime", String.valueOf(System.currentTimeMillis()));
			} else {
				String buildNo = readCurrentBuildNo();
				if (!buildNo.isEmpty()) {
					startUpErrorProps.setProperty(buildNo + "Started", "true");
					StartUtil.printStr("updateAPMStartupDetailsFile() :: Startup successful. " + buildNo + "Started set to true.");
				}
				if ("false".equalsIgnoreCase(startUpErrorProps.getProperty("isFirstStarted", "false"))) {
					startUpErrorProps.setProperty("isFirstStarted", String.valueOf(isSuccessfullyStarted));
				}
			}

			startUpErrorProps.store(new FileOutputStream(STARTUP_DETAILS_FILE),"Properties for APM Startup Details");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
