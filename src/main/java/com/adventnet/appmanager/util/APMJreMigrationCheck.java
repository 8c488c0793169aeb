/*
 * Checks at startup whether the JVM's major version is below 17; if so, and not running as a
 * plugin, it writes an HTML error page and either opens it or leaves a marker file, then exits
 * with status 11. main sets the static isWindowsService flag from the first argument, and that
 * flag decides between opening the page and leaving the marker. checkJavaVersion first sets
 * webnms.rootdir from the working directory, and isOEM, isPlugin and the property loaders read
 * that value, so it must run before them. The page is a conf template whose placeholders are
 * filled with a troubleshoot list, an error message, a logo and support details from OEM,
 * rebranding and localized property files.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class APMJreMigrationCheck {

    /**
     * Both paths are relative to the process working directory, not to webnms.rootdir, so the
     * template is read from and the page written to the directory the JVM was started in.
     */
    private static final String WEBCLIENT_ERROR_TEMPLATE_HTML_FILE = "." + File.separator + "conf" + File.separator + "webclient_error_template.html";
    private static final String WEBCLIENT_ERROR_HTML_FILE = "." + File.separator + "webclient_error.html";
    /**
     * Filled by initOEMProperties from conf/OEM.txt on each getOEMString call; it stays empty
     * while that file is absent.
     */
    private static Properties oemProps = new Properties();
    /**
     * Reloaded from the localized EnglishToNative file by every replacePlaceHolders call;
     * getOEMString falls back to it, so lookups made before the first reload see it empty.
     */
    private static Properties e2nKeys = new Properties();
    /**
     * Holds am.loginpage.logo once initOEMProperties has run: a default path, replaced by the
     * rebranding file's logo name when that is enabled.
     */
    private static Properties rebrandPropsCache = new Properties();
    /**
     * Set only by main, when the first argument is Service.
     */
    private static boolean isWindowsService = false;
    
    public static void main(String args[]) {
        try {
            // Any other argument, or none, leaves the flag false, so calling checkJavaVersion
            // directly behaves like an interactive start.
            if(args.length != 0 && args[0]!=null && args[0].equals("Service")){
                isWindowsService = true;
            }
            checkJavaVersion();
        }catch (Exception e) {
            e.printStackTrace();        			
        }		
    }
    
	public static void checkJavaVersion() {
		// getAbsolutePath of "." ends in a separator and a dot, e.g. /opt/app/bin/. ; dropping the
		// last two characters gives /opt/app/bin as the root directory.
		String temp = new java.io.File(".").getAbsolutePath();
		String nmshome = temp.substring(0, temp.length() - 2);
		// Published as a system property because the helper methods read the root from here rather
		// than from a parameter.
		System.setProperty("webnms.rootdir", nmshome);

		String version = System.getProperty("java.version");
		// E.g. 1.8.0_392 gives 8 and 17.0.9 gives 17; only versions below 17 take the failure
		// path.
		int majorVersion = getMajorVersion(version);
		if (majorVersion < 17) {
            // When isPlugin finds its startup file, no page is written or shown, but the process
            // still exits below.
            if(!isPlugin()){
			String errorMessage = "<b> Note: Applications Manager currently supports Java version 17.0.20 </b></br>";
			String heading = "Java Migration Failure";
			List<String> migrationInstructions = Arrays.asList(new String[]{"An error occurred during the Java migration process.",
					"Please check whether any Update Manager wizards, panels or Java processes related to Applications Manager are still running in the background.",
					"If such processes are found, kindly close the wizards or panels and terminate the Java processes before starting the product again."});
			// A List argument makes constructTroubleshootSection emit one plain trimmed list item
			// per instruction.
			String additonalInfo = constructTroubleshootSection(migrationInstructions);
			// Because the root was taken from ".", this absolute path names the same file that
			// constructWebClientErrorHtml writes relative to the working directory.
			String errorFile = System.getProperty("webnms.rootdir") + File.separator + "webclient_error.html";
			constructWebClientErrorHtml(heading, errorMessage, additonalInfo);
			// Service starts create the empty conf/error.webclient marker instead of launching a
			// viewer; createLaunchFile also requires a Windows OS name.
			if(isWindowsService){
				createLaunchFile(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "error.webclient");
			}else{
				openHtmlPage(errorFile);
			}
			}
			// Reached for every version below 17, plugin or not, so startup never continues on an
			// older JVM.
			System.exit(11);
		}
	}
	
	/**
	 * Reads the whole template, substitutes or strips the troubleshoot and error-message blocks,
	 * swaps in a rebranded logo, fills the support placeholders and overwrites
	 * webclient_error.html. Failures are printed and swallowed; since the output stream is opened,
	 * and the file truncated, before the content is built, a failure after that point leaves an
	 * empty page.
	 */
	public static void constructWebClientErrorHtml(String heading, String errorMessage, String additionalInfo) {
		try ( BufferedReader bufferedReader = new BufferedReader(new FileReader(WEBCLIENT_ERROR_TEMPLATE_HTML_FILE))){
            
            try ( BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(WEBCLIENT_ERROR_HTML_FILE)));){
                  
                String line;
                StringBuilder stringBuilder = new StringBuilder("");
                // readLine strips line endings, so each line is rejoined with \n; the regexes
                // below depend on those \n characters.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                String htmlContent = stringBuilder.toString();
                
                if (additionalInfo != null && !additionalInfo.isEmpty()) {
                    htmlContent = htmlContent.replace("%additionalInfo%", additionalInfo);
                } else {
                    // With no troubleshoot items the class attribute and the Troubleshoot heading
                    // and list are removed; the regex matches only if the template keeps that
                    // exact layout of newlines, spaces and tabs, otherwise the %additionalInfo%
                    // token stays in the page.
                    htmlContent = htmlContent.replace("class=\"troubleshoot\"", "")
                            .replaceAll("<h3>Troubleshoot<\\/h3>\\n\\s+<ol style=\"font-size: 14px; line-height: 1.5; \">\\n\\t+%additionalInfo%\\n\\s+<\\/ol>", "");
                }
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    htmlContent = htmlContent.replace("%errorMessage%", errorMessage);
                } else {
                    // The div is removed only when it holds nothing but the token surrounded by
                    // newlines and whitespace.
                    htmlContent = htmlContent.replaceAll("<div>\\n\\s+%errorMessage%\\n\\s+<\\/div>", "");
                }
                // After initOEMProperties this key always resolves from rebrandPropsCache; its
                // default path matches the contains check below, so the template's logo is kept
                // unless a custom logo is enabled.
                String startupHeaderLogoName = getOEMString("am.loginpage.logo");
                if (startupHeaderLogoName != null && !startupHeaderLogoName.equals("") && !startupHeaderLogoName.contains("applications-manager-logo")) {
                    // Prefixing "." turns a root-relative name such as /images/x.png into
                    // ./images/x.png, resolved against the page's own directory.
                    htmlContent = htmlContent.replace("src=\"./images/apm-white.png\"", "src=\"." + startupHeaderLogoName + "\"");
                }
                htmlContent = replacePlaceHolders(htmlContent, heading);
                bufferedWriter.write(htmlContent);
            }
		}catch (Exception e) {
            e.printStackTrace();        	
		}
	}

	/**
	 * Handles both version schemes: 1.x strings return the single digit after "1." (1.8.0_392
	 * gives 8), newer ones the text before the first dot (21.0.2 gives 21, a bare 21 gives 21). A
	 * string with no dot and a suffix, such as 21-ea, throws NumberFormatException, which reaches
	 * main, where it is printed and the process does not exit.
	 */
	private static int getMajorVersion(String version) {
		if (version.startsWith("1.")) {
			return Integer.parseInt(version.substring(2, 3));
		}
		int dotPos = version.indexOf(".");
		return Integer.parseInt(dotPos != -1 ? version.substring(0, dotPos) : version);
	}
	/**
	 * Creates an empty marker file only on Windows, for a service start, outside plugin mode; an
	 * existing file is left as is and a creation error is printed.
	 */
	private static void createLaunchFile(String filename){
		if(isWindows() && isWindowsService && !isPlugin()) {
			File launchFile = new File(filename);
			if (!launchFile.exists()) {
				try {
					launchFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static boolean isWindows(){
		String osName=System.getProperty("os.name");
		return osName.startsWith("Windows")||osName.startsWith("windows");
	}
	/**
	 * Asks the desktop to open the file, through cmd.exe running rundll32
	 * url.dll,FileProtocolHandler on Windows and through xdg-open elsewhere. In plugin mode
	 * nothing is launched; any exception is printed, not thrown.
	 */
	public static void openHtmlPage(String fileName) {
		try{
            if(!isPlugin()) {
                List<String> scriptArgs = new ArrayList<String>();
                String cmdPath = null;
                if(isWindows()) {
                    if(!isWindowsService) {
                        cmdPath = "cmd.exe";
                        scriptArgs.add("/C");
                        // The whole rundll32 command, file name included, is passed as one
                        // argument for cmd.exe /C to parse.
                        scriptArgs.add("rundll32 url.dll,FileProtocolHandler "+fileName);
                    }
                }else {
                    cmdPath = "xdg-open" ;
                    scriptArgs.add(fileName);
                }
                // The process is started without waiting for it, so the JVM can exit right after.
                executeCommand(cmdPath,scriptArgs);
            }			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Turns a Map of URL to display name into numbered link items, or a List of strings into plain
	 * items, one per line. Null or empty keys, values or items are skipped, and any other argument
	 * type yields an empty string, which makes constructWebClientErrorHtml drop the troubleshoot
	 * block. Elements are cast to String, so non-String entries throw ClassCastException.
	 */
	public static String constructTroubleshootSection(Object obj){
		StringBuilder sb = new StringBuilder("");
		if(obj instanceof Map<?, ?>){
			Map<?, ?> map=(Map<?,?>) obj; 
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				String url = (String) entry.getKey(); 
				String dispname = (String) entry.getValue();
				if(!(url == null || url.isEmpty()) && !(dispname == null || dispname.isEmpty())) {
					// Links open in a new tab via target='_blank'; item order follows the map's
					// iteration order.
					sb.append("<li style='list-style-type:decimal'><a class='link' href='"+ url +"'"+" target='_blank'" + ">" + dispname + "</a></li>\n");
				}
			}
		}
		else if(obj instanceof List<?>){
			List<?> list=(List<?>) obj;
			for (int i = 0; i < list.size(); i++) {
				String listItem = (String) list.get(i);
				if(!(listItem == null || listItem.isEmpty())) {
						sb.append("<li>" + listItem.trim() + "</li>\n");
				}
			}
		}

		return sb.toString();
	}

		/**
		 * Reloads e2nKeys first so getOEMString's fallback sees the localized keys. Each support
		 * value comes from the localized file when that key is present, else from a built-in
		 * default; for OEM installs the mail id and toll-free number come from getOEMString
		 * instead.
		 */
		private static String replacePlaceHolders(String htmlContent, String heading) {
				e2nKeys = loadEnglishToNativeProperties();
				String supportMail = !e2nKeys.isEmpty() && e2nKeys.containsKey("itom.talkback.mailid") ? e2nKeys.getProperty("itom.talkback.mailid") : "support@vendor.example";
				String tollfreeNumber = !e2nKeys.isEmpty() && e2nKeys.containsKey("product.tollfree.number") ? e2nKeys.getProperty("product.tollfree.number") : "+1-555-010-0100";
				String standardSupport = !e2nKeys.isEmpty() && e2nKeys.containsKey("am.webclient.about.support.did") ? e2nKeys.getProperty("am.webclient.about.support.did") : "+1-555-010-0200";
				String ivrOptions = !e2nKeys.isEmpty() && e2nKeys.containsKey("am.webclient.support.tollnumber.ivr.text") ? e2nKeys.getProperty("am.webclient.support.tollnumber.ivr.text") : "IVR option 2 and 6";
			if (isOEM()) {
				supportMail = getOEMString("product.talkback.mailid");
				tollfreeNumber = getOEMString("product.tollfree.number");
			}
			htmlContent = htmlContent.replace("%heading%", heading);
			htmlContent = htmlContent.replace("%supportMail%", supportMail);
			htmlContent = htmlContent.replace("%websiteLink%", "www.vendor.example");
			htmlContent = htmlContent.replace("%tollfreeNumber%", tollfreeNumber);
			// Inserting <wbr> after each separator gives the browser break points inside a long
			// home path, e.g. /opt/app becomes /<wbr>opt/<wbr>app.
			htmlContent = htmlContent.replace("%apmHome%", getAmHome().replace(File.separator, File.separator + "<wbr>"));
			htmlContent = htmlContent.replace("%standardSupport%", standardSupport);
			htmlContent = htmlContent.replace("%ivrOptions%", ivrOptions);
			return htmlContent;
		}

		/**
		 * Chooses the file from AMServer.properties one level above the root: language en in any
		 * case uses html/en/EnglishToNative.properties, otherwise html/<country
		 * lower-cased>/EnglishToNative_<language>_<country>.properties, e.g. fr and FR give
		 * html/fr/EnglishToNative_fr_FR.properties. A missing file or any error yields an empty
		 * set, which replacePlaceHolders treats as use-the-defaults.
		 */
		private static Properties loadEnglishToNativeProperties() {
				Properties props = new Properties();
				try {
                                    	String rootDir = System.getProperty("webnms.rootdir", ".");
                                	Properties amServerProps = new Properties();
                                	String amServerPropsFile = rootDir + File.separator + ".." + 
                                        File.separator + "conf" + File.separator + "AMServer.properties";
                                      	// A missing AMServer.properties throws here and lands in
                                      	// the catch, so the result is empty rather than the
                                      	// English file.
                                      	amServerProps.load(new FileInputStream(amServerPropsFile));
                                        String locale = amServerProps.getProperty("am.server.country", "US");
                                        String language = amServerProps.getProperty("am.server.language", "en");
                                        String filename;
                                        if (language != null && language.equalsIgnoreCase("en")) {
                                            filename = rootDir + File.separator + "html" + File.separator 
                                                + language.toLowerCase() + File.separator 
                                                + "EnglishToNative.properties";
                                        }else{
                                            filename = rootDir + File.separator + "html" + File.separator +
                                                locale.toLowerCase() + File.separator + "EnglishToNative_" + 
                                                language + "_" + locale +".properties";
                                        }
                                        File propsFile = new File(filename);
                                        Path htmlBasePath = new File(rootDir + File.separator + "html").getCanonicalFile().toPath();
                                        // Canonical paths resolve .. segments, so a language or
                                        // country value that steers the name outside the html
                                        // directory is rejected through the catch below, returning
                                        // an empty set.
                                        if (!propsFile.getCanonicalFile().toPath().startsWith(htmlBasePath)) {
                                            throw new IOException("APMJreMigrationCheck.loadEnglishToNativeProperties() :: Invalid file path: path traversal detected");
                                        }
					if (propsFile.exists()) {
						props = getPropsFromFile(filename);		
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return props;
		}
		/**
		 * The canonical parent of the working directory, i.e. the directory above the root; an
		 * empty string if canonicalization fails.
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
		 * The presence of conf/OEM.txt under the root alone marks an OEM install; its content is
		 * not read here.
		 */
		public static boolean isOEM() {
			String Root_Dir = System.getProperty("webnms.rootdir");
			File F = new File(Root_Dir + File.separator + "conf" + File.separator + "OEM.txt");
			if (F.exists()) {
				return true;
			}
			return false;
		}

		/**
		 * Runs on every getOEMString call and rereads both files each time; oemProps keeps its
		 * previous content when OEM.txt is absent. The logo is reset to the default first, then
		 * overridden only when loginPageLogoEnabled is true and loginPageLogoName is non-blank; a
		 * missing rebranding file gives an empty set, so the default stays.
		 */
		private static void initOEMProperties() {
			try {
				String rootDir = System.getProperty("webnms.rootdir");
				File file = new File(rootDir + File.separator + "conf" + File.separator + "OEM.txt");
				if (file.exists()) {
					oemProps = getPropsFromFile(file.getCanonicalPath());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				rebrandPropsCache.setProperty("am.loginpage.logo", "/images/applications-manager-logo.svg");
				Properties rebrandProps = getPropsFromFile(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "rebrandProps.properties");
				Boolean loginPageLogoEnabled = Boolean.parseBoolean(rebrandProps.getProperty("loginPageLogoEnabled", "false"));
				String loginPageLogo = rebrandProps.getProperty("loginPageLogoName", "");
				if (loginPageLogoEnabled && loginPageLogo != null && !loginPageLogo.trim().equals("")) {
					rebrandPropsCache.setProperty("am.loginpage.logo", loginPageLogo);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Lookup order: rebrandPropsCache for the logo key only, then OEM.txt, then the localized
		 * keys last loaded by replacePlaceHolders; null if none has the key.
		 */
		private static String getOEMString(String key) {
			initOEMProperties();
			String value = null;
			if ("am.loginpage.logo".equals(key)) {
				value = rebrandPropsCache.getProperty(key);
				if (value != null) {
					return value;
				}
			}
			value = oemProps.getProperty(key);
			if (value == null) {
				value = e2nKeys.getProperty(key);
			}
			return value;
		}
		/**
		 * Starts the command without reading its output or waiting for it; a failure to start is
		 * printed.
		 */
		private static void executeCommand(String cmdPath,List<String> scriptArgs){
			try{
				ProcessBuilder pb =new ProcessBuilder();
				List<String> command= new ArrayList<>();
				command.add(cmdPath);
				if(scriptArgs != null){
					command.addAll(scriptArgs);
				}
				pb.command(command);
				pb.start();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
        /**
         * Returns an empty Properties for a missing file or a load error, never null, so callers
         * can call getProperty without checks.
         */
        public static Properties getPropsFromFile(String filePath) {
            Properties prop = new Properties();
            File propFile = new File(filePath);
            if (propFile.exists()) {
                try {
                    try ( FileInputStream fis = new FileInputStream(propFile)) {
                        prop.load(fis);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return prop;
        }
        /**
         * Plugin mode is detected only by the existence of a startup properties file under conf
         * two directories above the root.
         */
        public static boolean isPlugin(){
            String opmanHome = System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+".."; 
            String opmanStartupFile = opmanHome+File.separator + "conf" + File.separator + "OpManager" + File.separator + "OpManagerStartUp.properties";
            boolean isPlugin = false;
            try{
                File f = new File(opmanStartupFile);
                if(f.exists()){
                    isPlugin = true;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return isPlugin;
        }
}
