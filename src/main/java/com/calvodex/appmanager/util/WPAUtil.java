/*
 * Supports a headless Firefox automation flow and reports collection times for per-resource result
 * folders. The browser, geckodriver and extension are found under the working directory.
 * setupBrowser builds a tuned profile and launches a session, capturing screenshots goes through
 * captureScreenShot, and closeBrowser shuts the session down. setupBrowser fills a caller-supplied
 * map with the Firefox process id, the geckodriver port and the profile directory. closeBrowser
 * takes those same three values so it can kill processes and delete the profile when a normal quit
 * fails. Collection times come from folder names in dd-MM-yyyy and dd-MM-yyyy-HH-mm form, returned
 * as epoch-millisecond strings.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.calvodex.eum.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.Alert;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.UnexpectedAlertBehaviour;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxBinary;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.GeckoDriverService;
import org.openqa.selenium.io.FileHandler;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class WPAUtil {
	
	/**
	 * These paths are all relative, so they resolve against the process working directory; the
	 * directory constants end in a separator so file names can be appended directly.
	 */
	private static final String FIREFOX_BINARY_PATH = "."+File.separator+"wpaAddons"+File.separator+"Browser"+File.separator+"Mozilla Firefox"+File.separator;
	private static final String GECKODRIVER_PATH = "."+File.separator+"wpaAddons"+File.separator+"GeckoDriver"+File.separator;
	private static final String WPA_EXTENSION_PATH = "."+File.separator+"wpaAddons"+File.separator+"Extension"+File.separator+"wpaaddon.xpi";
	private static final String PAGESPEED_INSIGHTS_PATH = "."+File.separator+"wpaAddons"+File.separator+"PageSpeedInsights"+File.separator+"pagespeed_bin";
	private static final String WPA_FILE_PATH = "."+File.separator+"wpa"+File.separator+"Resources"+File.separator;
	private static final String ADDON_CONF_PATH = "."+File.separator+"wpaAddons"+File.separator+"conf"+File.separator;
	/**
	 * Computed once at class load from the os.name property; the helpers that pick executable
	 * names and kill processes read it.
	 */
	private static boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
	
	public static final String DATE_FORMATTER = "dd-MM-yyyy";
	public static final String DATE_TIME_FORMATTER = "dd-MM-yyyy-HH-mm";
	
	/**
	 * This head, the form-action line, one hidden-input line per field and the closing body
	 * together form a page whose onload handler submits the first form on the page; the $URL, $KEY
	 * and $VALUE tokens are literal text in these strings.
	 */
	public static final String POST_SCRIPT_HEAD = "<!DOCTYPE html>\n" + 
			"<html>\n" + " <head>\n" + 
			"  <title>&hellip;</title>\n" + 
			"  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" + 
			"  <script type=\"text/javascript\">\n" + 
			"   function dosubmit() { document.forms[0].submit(); }\n" + 
			"  </script>\n" + 
			" </head>\n" + " <body onload=\"dosubmit();\">\n";
	
	public static final String POST_SCRIPT_FORMACTION = "<form action=\"$URL\" method=\"POST\" accept-charset=\"utf-8\">\n";
	public static final String POST_SCRIPT_CONTENT = "<input type=\"hidden\" name=\"$KEY\" value=\"$VALUE\">";
	public static final String POST_SCRIPT_BODY = "</form>\n" + " </body>\n" + "</html>\n";
	
	private static final int SUPPORTED_ADDON_VERSION = 3;

	public static String getWPAFilePath(){
		return WPA_FILE_PATH;
	}
	
	/**
	 * Only the Windows build carries the .exe suffix, so it is appended here instead of being
	 * stored in the constant.
	 */
	public static String getPageSpeedPath(){
		if(isWindows) {
			return PAGESPEED_INSIGHTS_PATH+".exe";
		}
		return PAGESPEED_INSIGHTS_PATH;
	}
	
	/**
	 * Returns true only when all three of geckodriver, the Firefox executable and the extension
	 * file exist; the add-on properties file is not part of this check.
	 */
	public static boolean checkForAddon() {
		String driverPath = null;
		String ffBinaryPath = null;
		if(isWindows) {
			driverPath = GECKODRIVER_PATH + "geckodriver.exe";
			ffBinaryPath = FIREFOX_BINARY_PATH + "firefox.exe";
		} else {
			driverPath = GECKODRIVER_PATH + "geckodriver";
			ffBinaryPath = FIREFOX_BINARY_PATH + "firefox";
		}
		if(FileUtil.doesFileExists(driverPath) && FileUtil.doesFileExists(ffBinaryPath) && FileUtil.doesFileExists(WPA_EXTENSION_PATH)) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Takes each timestamp from the name of the parent folder of every png listed for the
	 * resource, parsed as dd-MM-yyyy-HH-mm and turned into epoch milliseconds. A folder name that
	 * does not parse is logged and skipped. Returns null instead of an empty list when nothing
	 * parses.
	 */
	public static ArrayList<String> getAllCollectionTime(String resourceId) { 
		ArrayList<String> dates = new ArrayList<String>();
		Vector vector = new Vector();
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_FORMATTER);
		FileUtil.listAllFiles(AMSecurityUtil.AMFolders.WPA_FILE_PATH, resourceId, false, "png", vector);
		Iterator value = vector.iterator();
		while (value.hasNext()) {
			File ssFile = new File(value.next().toString());
			String date = ssFile.getParentFile().getName();
			try {
				Date cd = formatter.parse(date);
				dates.add(String.valueOf(cd.getTime()));
			} catch (Exception e) {
				AMLog.debug("RESID :: "+resourceId+" WPAUtil :: getAllCollectionTime() :: failed to parse folder name :: "+date+" :: message :: "+e.getMessage());
				e.printStackTrace();
			}

		}
		if(!dates.isEmpty()){
			// The values are sorted as text in reverse, which puts the newest first when the
			// epoch-millisecond strings have equal length.
			Collections.sort(dates,Collections.reverseOrder()); 
			return dates;
		}else{
			return null;
		}
	}
	
	/**
	 * Resolves the newest collection in two steps: first the newest dd-MM-yyyy day folder under
	 * the resource, then the newest dd-MM-yyyy-HH-mm folder inside that day. Returns null if
	 * either level has no parseable folder or anything throws.
	 */
	public static String getLastCollectionTime(String resourceId){
		try {			
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATTER);
			String lastDate = getSortedDate(AMSecurityUtil.AMFolders.WPA_FILE_PATH, resourceId, sdf);
			if(lastDate == null) {
				return null;
			}
			SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_FORMATTER);
			// The day string from the first step becomes part of the path, so the second search
			// runs inside resourceId/<newest day>.
			String lastDateTime = getSortedDate(AMSecurityUtil.AMFolders.WPA_FILE_PATH, resourceId + File.separator + lastDate, formatter);
			if(lastDateTime == null) {
				return null;
			}
			Date date = formatter.parse(lastDateTime);			
			return String.valueOf(date.getTime());
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Parses every child name with the given format and returns the greatest date, reformatted
	 * with the same format. Names that do not parse are skipped. If the folder is missing,
	 * listFiles gives null and the resulting exception is caught, so the method returns null, just
	 * as it does when nothing parses.
	 */
	private static String getSortedDate(AMSecurityUtil.AMFolders directory, String folder, SimpleDateFormat format) {		
		try {
			File rootPath = AMSecurityUtil.getSecureFile(directory, folder);		
	        File[] folders = rootPath.listFiles();
	        ArrayList<Date> dates = new ArrayList<Date>();
	        for(int i=0; i<folders.length; i++) {
	            String date = folders[i].getName();
	            try {
					Date cd = format.parse(date);
					dates.add(cd);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        if(dates.size() <= 0) {
	        	return null;
	        }
	        Collections.sort(dates, Collections.reverseOrder());
	        String recentDate = format.format(dates.get(0));
	        return recentDate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Takes a raw filesystem path, such as a browser profile directory. The overload below
	 * resolves its folder through AMSecurityUtil.getSecureFile instead.
	 */
	public static void deleteFolder(String dirPath){
		try{
			File folderToDelete = new File(dirPath);
			if(folderToDelete.exists()){
				FileUtils.deleteQuietly(folderToDelete);
			}
		}catch(Exception ex){
			AMLog.debug("WPAUtil :: deleteFolder() :: failed to delete folder :: folderpath :: "+dirPath+" :: message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public static void deleteFolder(AMSecurityUtil.AMFolders directory,String folderName){
		try{
			File folderToDelete = AMSecurityUtil.getSecureFile(directory, folderName);
			if(folderToDelete.exists()){
				FileUtils.deleteQuietly(folderToDelete);
			}
		}catch(Exception ex){
			AMLog.debug("WPAUtil :: deleteFolder() :: failed to delete folder :: foldername :: "+folderName+" :: message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}				
	
	/**
	 * Builds a headless Firefox session and returns it, or null after three failed launch attempts
	 * or any setup exception. Only when fromWPA is true does it add the extension, open devtools
	 * and possibly set a proxy. processIds holds the values from the last attempt.
	 */
	public static WebDriver setupBrowser(boolean fromWPA, Hashtable config, Map<String, String> processIds) {
		WebDriver webDriver = null;
		try {
			File geckoDriver = null;
			FirefoxBinary ffbinary = null;
			boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
			if(isWindows) {
				geckoDriver = new File(GECKODRIVER_PATH + "geckodriver.exe");
				ffbinary = new FirefoxBinary(new File(FIREFOX_BINARY_PATH + "firefox.exe"));
			} else {
				geckoDriver = new File(GECKODRIVER_PATH + "geckodriver");
				ffbinary = new FirefoxBinary(new File(FIREFOX_BINARY_PATH + "firefox"));
			}
			// Sets a JVM-wide system property; GeckoDriverService.createDefaultService in
			// getFireFoxInstance locates the driver through it.
			System.setProperty("webdriver.gecko.driver", geckoDriver.getCanonicalPath());			
			String blank_page = "."+File.separator+"wpaAddons"+File.separator+"BlankPage"+File.separator+"Blank.html";
			try{				
				File blankPage = new File(blank_page);
				if(!blankPage.exists()){
					blankPage.createNewFile();
				}
				blank_page = "file://" + blankPage.getCanonicalPath();
			}catch(Exception e){
				e.printStackTrace();
			}	
			File extension = null;
			FirefoxProfile profile = new FirefoxProfile();
			profile.setPreference("dom.webnotifications.enabled", false);
			profile.setPreference("dom.push.enabled", false);
			profile.setPreference("app.update.autoUpdateEnabled", false);
			profile.setPreference("app.update.silent", false);
			profile.setPreference("app.update.auto", false);
			profile.setPreference("app.update.enabled", false);
			profile.setPreference("dom.ipc.plugins.enabled.libflashplayer.so","true");
			profile.setPreference("plugin.state.flash", 2);
			profile.setPreference("browser.download.useDownloadDir", false);
			profile.setPreference("browser.download.folderList", 2);
			profile.setPreference("browser.download.dir", "/dev/null");
			profile.setPreference("xpinstall.signatures.required", false);
			profile.setAcceptUntrustedCertificates(true);
			profile.setPreference("security.OCSP.enabled", 0);
			FirefoxOptions options = new FirefoxOptions();
			options.setCapability("unhandledPromptBehavior", UnexpectedAlertBehaviour.DISMISS);
			options.setBinary(ffbinary);
			options.setCapability("acceptInsecureCerts", true);
			// All WPA-specific settings must be applied before the profile is attached to the
			// options below.
			if(fromWPA) {
				extension = new File(WPA_EXTENSION_PATH);
				profile.addExtension(extension);
				profile.setPreference("devtools.toolbox.footer.height", 1);
				// The proxy applies only when isProxyRequired parses as true. Host and port
				// default to empty, in which case setProxy returns null and the proxy capability
				// is set to null.
				boolean proxyRequired = Boolean.valueOf(Util.getProperty(config, "isProxyRequired", "false"));
				if(proxyRequired) {
		        	String proxyHost = Util.getProperty(config, "host", "");
		        	String proxyPort = Util.getProperty(config, "port", "");
		        	String proxyUsername = Util.getProperty(config, "username", "");
		        	String proxyPassword = Util.getProperty(config, "password", "");
		        	Proxy proxy = setProxy(proxyHost, proxyPort, proxyUsername, proxyPassword);
		        	options.setCapability("proxy", proxy);
		        }
				options.addArguments("-devtools");
				options.addArguments("--auto-open-devtools-for-tabs");
			}
			options.setProfile(profile);			
			options.addArguments("--disable-notifications");
			options.addArguments("ignore-certificate-errors");
			options.addArguments("--headless");			
			// Trace: attempts run at retryCount 0, 1 and 2; when the loop comes back at 3 it
			// returns null, so Firefox is launched at most three times.
			int retryCount = 0;
			while (webDriver == null) {
				if(retryCount > 2) {
					return null;
				}
				webDriver = getFireFoxInstance(options, blank_page, processIds);
				retryCount++;
			}			
			return webDriver;
		}catch (IllegalStateException ex) {
			AMLog.debug("WPAUtil :: setupBrowser() :: Addons not present :: Message :" + ex.getMessage());
			ex.printStackTrace();
		}catch (Exception e) {
			AMLog.debug("WPAUtil:: setupBrowser() :: Exception notified :: Message :" + e.getMessage());
			e.printStackTrace();
		}
		return webDriver;
	}
	
	/**
	 * Returns null unless both host and port are non-empty; the same host:port is used for HTTP
	 * and SSL. A username is read but has no effect.
	 */
	private static Proxy setProxy(String proxyHost, String proxyPort, String proxyUsername, String proxyPassword) {
        Proxy proxy = null;
        try {                
        	if(!proxyHost.isEmpty() && !proxyPort.isEmpty()){
                String proxyurl = proxyHost + ":" + proxyPort;
                proxy = new Proxy();
                proxy.setHttpProxy(proxyurl);
                proxy.setSslProxy(proxyurl);
                if(!proxyUsername.isEmpty()){
                	//TODO :: Proxy with authentication not implemented currently.
                }
                AMLog.debug("WPAUtil :: setProxy :: Setting proxy is Done!");
            }                
        } catch (Exception e) {
            AMLog.debug("WPAUtil :: Failed to setup proxy :: Message " + e.getMessage());
            proxy = null;
        }
        return proxy;
    }
	
	/**
	 * Starts a fresh geckodriver service and Firefox session, then reads the Firefox pid and
	 * profile path from the moz: capabilities and the driver port from the service URL. Loading
	 * the blank page under a 5-second page-load timeout acts as the launch check. On any failure
	 * the session is closed with whatever ids were gathered, and null is returned.
	 */
	private static WebDriver getFireFoxInstance(FirefoxOptions options, String blank_page, Map<String, String> processIds) {
		String ffprocessId = "";
		String driverPort = "";
		String profileDir = "";
		FirefoxDriver driver = null;
		try{
			GeckoDriverService driverService = GeckoDriverService.createDefaultService();
			driver = new FirefoxDriver(driverService, options);					
			//getting  driver's process id 
			try {				
				Capabilities cap = driver.getCapabilities();
				ffprocessId = (cap.getCapability("moz:processID") != null) ? ""+cap.getCapability("moz:processID"):"";
				driverPort= String.valueOf(driverService.getUrl().getPort());
				profileDir = (cap.getCapability("moz:profile") != null) ? ""+cap.getCapability("moz:profile"):"";
			}catch(Exception ex) {
				AMLog.debug("WPAUtil :: getFireFoxInstance() :: Exception while getting firefox pid and geckodriver port :: Message :: "+ex.getMessage());
			}
			driver.manage().timeouts().pageLoadTimeout(5, TimeUnit.SECONDS);
			driver.get(blank_page);
			AMLog.debug("WPAUtil :: getFireFoxInstance() :: FireFox v111 launched successfully! ");
		}catch(Exception e){
			closeBrowser(driver, ffprocessId, driverPort, profileDir);
			driver = null;
			AMLog.debug("WPAUtil :: getFireFoxInstance() :: Failed to setup browser :: "+e.getMessage());
			e.printStackTrace();				
		}
		// Written after the try block, so a failed attempt still records its values, which may be
		// empty; the next retry overwrites them.
		processIds.put("firefox", ffprocessId);
		processIds.put("geckodriver", driverPort);
		processIds.put("profileDir", profileDir);
		return driver;
	}
	
	/**
	 * Any alert is accepted first so an open dialog does not interrupt the screenshot command. On
	 * failure only a log line is written and no image file is produced.
	 */
	public static void captureScreenShot(WebDriver driver, String destinationPath) {
		try {
			acceptAlerts(driver);
			File imgFile = new File(destinationPath);						
			AMLog.debug("WPAUtil :: going to take screenshot :: imagePath :"+imgFile.getCanonicalPath());			
			TakesScreenshot screenshot = (TakesScreenshot)driver;
	        File srcFile = screenshot.getScreenshotAs(OutputType.FILE);
	        FileHandler.copy(srcFile, imgFile);
		}catch(Exception e) {
			AMLog.debug("WPAUtil :: Screenshot failure!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Waits at most one second; a timeout is the normal outcome when no alert is open and is only
	 * logged.
	 */
	private static void acceptAlerts(WebDriver driver) {
		try {
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(1));
			wait.until(ExpectedConditions.alertIsPresent());

			Alert alert = driver.switchTo().alert();
			alert.accept();
		} catch(TimeoutException te) {
			AMLog.debug("WPAUtil :: acceptAlerts() :: Timed out :: No alerts were received in a give time : "+te.getMessage());
		} catch(Exception e) {
			AMLog.debug("WPAUtil :: acceptAlerts() :: Alert not found!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing for a null driver. The forced kill and profile deletion run only when quit
	 * throws, which is why the pid, port and profile directory are passed in.
	 */
	public static void closeBrowser(WebDriver driver, String firefoxProcessId, String geckodriverPort, String profileDir) {
		try {
			if(driver != null) {
				driver.quit();
			}
		}catch(Exception e) {
			AMLog.debug("WPAUtil :: closeBrowser :: Exception notified while closing browser :: " + e.getMessage());
			killDriverProcessForcefully(firefoxProcessId, geckodriverPort);
			AMLog.debug("WPAUtil :: closeBrowser :: Going to delete the Firefox Profile at Dir : " + profileDir);
			deleteFolder(profileDir);
			e.printStackTrace();
		}		
	}
	
	/**
	 * Finds the geckodriver pid from its port using the first line returned by getProcessDetails.
	 * On Windows the pid is the trailing digit run on a TCP or UDP line; elsewhere it is the
	 * digits between whitespace and /java. A non-numeric port makes parseInt throw, and because
	 * one try covers both kills, the Firefox kill is then skipped too.
	 */
	private static void killDriverProcessForcefully(String firefoxProcessId, String geckodriverPort) {
		AMLog.debug("WPAUtil :: killDriverProcessForcefully() :: Going to kill firefox and geckodriver forcefully :: Firefox PID :: "+firefoxProcessId+" :: Driver port :: "+geckodriverPort);
		String [] result = null;
		try { 
			if(geckodriverPort != null && !"".equals(geckodriverPort)) {
				result = AppManagerStartUpUtil.getProcessDetails("geckodriver", Integer.parseInt(geckodriverPort), com.adventnet.appmanager.util.Constants.getAppHostName(), isWindows);
				Pattern pattern = null;
				String geckodriverProcessId = "";
				if(isWindows) {
					pattern  = Pattern.compile("(TCP|UDP).+\\s([0-9]+)");
				}else {
					pattern  = Pattern.compile("(\\s)([0-9]+)\\/java");
				}
				Matcher matcher = pattern.matcher(result[0]);		
				if(matcher.find()) {
					geckodriverProcessId = matcher.group(2);
				}
				if(geckodriverProcessId != null && !"".equals(geckodriverProcessId)) {
					result = AppManagerStartUpUtil.killProcessID(geckodriverProcessId, com.adventnet.appmanager.util.Constants.getAppHostName(), isWindows);
					AMLog.debug("WPAUtil :: killDriverProcessForcefully() :: Killed Geckodriver process with id :: "+geckodriverProcessId+" :: Result :: "+result);
				}
			}
			if(firefoxProcessId != null && !"".equals(firefoxProcessId)) {
				result = AppManagerStartUpUtil.killProcessID(firefoxProcessId, com.adventnet.appmanager.util.Constants.getAppHostName(), isWindows);
				AMLog.debug("WPAUtil :: killDriverProcessForcefully() :: Killed Firefox process with id :: "+firefoxProcessId+" :: Result :: "+result);
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("WPAUtil :: killDriverProcessForcefully() :: Exception occurred :: Error Message - "+e.getMessage());
		}		
	}

	/**
	 * An interruption is caught and printed, so the call returns early without throwing.
	 */
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty string when the name cannot be resolved; an IP literal comes back
	 * unchanged.
	 */
	public static String getIPAddress(String domain) {
		String ip = ""; 
		try {			
			InetAddress inet = InetAddress.getByName(domain);
			ip = inet.getHostAddress();		
		}catch(Exception e) {
			e.printStackTrace();
		}
		return ip;
	}
	
	public static int getSupportedAddonVersion() {
		return SUPPORTED_ADDON_VERSION;
	}
	
	/**
	 * Defaults to 1 when the add-on check fails, the properties file is missing, the
	 * wpa.addon.version key is absent, or its value does not parse. For example,
	 * wpa.addon.version=3 yields 3.
	 */
	public static int getInstalledAddonVersion() {
		int addonVersion = 1;
		FileInputStream fis = null;
		
		if(checkForAddon()) {
			try {
				File addonPropertiesFile = new File(ADDON_CONF_PATH + "wpaAddon.properties");
				if(addonPropertiesFile.exists()) {
					fis = new FileInputStream(addonPropertiesFile);
					Properties props = new Properties();
					props.load(fis);
					if(props.containsKey("wpa.addon.version")) {
						addonVersion = Integer.parseInt(props.getProperty("wpa.addon.version")+"");
					}
				}
			}catch(Exception ex) {
				AMLog.debug("WPAUtil :: getInstalledAddonVersion() :: Exception while getting addon version :: Error Message - "+ex.getMessage());
				ex.printStackTrace();
			}finally {
				if(fis != null) {
					try {
						fis.close();					
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			AMLog.debug("WPAUtil :: getInstalledAddonVersion() :: Addon Version = "+addonVersion);
		}

		return addonVersion;
	}
}
