/*
 * Drives a Firefox session through Selenium to load one configured page, then turns what the
 * browser and its add-on leave in localStorage into a newline-separated key=value report with two
 * pipe-delimited tables. startDataCollection reads the config through setProperties and has
 * WPAUtil start the browser. loadPage then writes blocking, credential and header settings into
 * localStorage and loads the page, going through a generated auto-submitting form file for POST.
 * It captures the screenshot, page source, performance steps and HAR before closing the browser.
 * It then runs content checks on the page source, feeds the HAR to a PageSpeed executable, and
 * aggregates the steps by content type and domain. Every result, including failure health lines,
 * is appended to the shared toReturn buffer, and no field is ever reset, so a second call on the
 * same instance would add to the first run's data.
 */
package com.calvodex.appmanager.web.wpa.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.calvodex.appmanager.util.WPAUtil;
import com.calvodex.eum.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.WebDriverWait;

@SuppressWarnings("unchecked")
public class FireFoxDataCollector {
	
	/**
	 * Passed as the timeout argument to ProcessBuilderUtil when the PageSpeed executable is run in
	 * getPageSpeedResult.
	 */
	private static final int PAGESPEED_TIMEOUT = 60;
	/**
	 * Report returned by startDataCollection; every method appends "key=value\n" lines or table
	 * rows here, in the order the collection steps run.
	 */
	private StringBuffer toReturn = new StringBuffer();
	/**
	 * Set to 1001 only by loadPage when navigation fails with a non-timeout exception;
	 * startDataCollection then reports the interrupted-collection message instead of the
	 * browser-setup one.
	 */
	private int errorCode = -1;
	/**
	 * Seconds; applied to driver.get through the page load timeout. Overwritten from config by
	 * setProperties.
	 */
	private int pageLoadTimeOut = 30;
	/**
	 * Seconds of fixed waiting after navigation; multiplied by 1000 before WPAUtil.sleep, so 10
	 * becomes 10000.
	 */
	private int timeToWaitForAjax = 10;
	private String pageToLoad = null;
	private String resourceID = null;
	/**
	 * Per-run output folder built by createFolder; the screenshot, HAR, metrics, PageSpeed result
	 * and saved HTML all go under it.
	 */
	private String wpaFileName = null;
	private String scriptUrl = null;
	/**
	 * Accumulates JavaScript object literals, each followed by a comma, that setLocalStorageValues
	 * places inside an array literal.
	 */
	private String headersToModify = "";
	private String requestParams = null;
	private String collectionTime = null;
	private String userName = null; 
	private String passWord = null;
	private String domainsToBeBlocked = null;
	/**
	 * Inputs of the content checks in doContentCheck; an empty string disables the matching check.
	 */
	private String regexString = null;
	private String shouldContain = null;
	private String shouldNotContain = null;
	/**
	 * Page source captured before the browser closes; the content checks and the saved
	 * HTML_page.html use it.
	 */
	private String htmlResponse = null;
	/**
	 * Raw JSON text of the performance steps, parsed later by getConfDataFromSteps.
	 */
	private String perfMetrics = null;
	private String harLog = null;
	private String addonUrl = null;
	/**
	 * Absolute path of PageSpeed.json, set by getPageSpeedResult before the executable runs; it
	 * stays null when no HAR was captured, and getConfDataFromSteps then adds no pageScore line.
	 */
	private String pageSpeedFile = null;
	private boolean caseSensitive = false;
	/**
	 * Once true, the polling in getPerformanceMetrics stops pressing keys on later polls.
	 */
	private boolean stepsGenerated = false;
	private boolean isWindows = true;
	private boolean postScript = false;
	private boolean postScriptLoaded = false;
	/**
	 * When false, failure messages also carry the add-on update message.
	 */
	private boolean addOnCompatible = true;
	/**
	 * Per-domain running totals keyed by host name: request count, size in KB, response time in ms
	 * and throughput in KB/s. The totals are divided by the count only when the domain table is
	 * written.
	 */
	private Map<String, String> domainIPMap = new HashMap<String, String>();
	private Map<String,Integer> domainsCount = new HashMap<String,Integer>();
	private Map<String,Float> domainsSize = new HashMap<String,Float>();
	private Map<String,Float> domainsAvgResTime = new HashMap<String,Float>();
	private Map<String,Float> domainsAvgThroughput = new HashMap<String,Float>();
	
	/**
	 * Returns the report text. When no driver is obtained, or loadPage returns false,
	 * script_health=1 and the error lines are appended. setProperties runs outside the try, so a
	 * non-numeric timeout in the config throws to the caller, while exceptions inside the try are
	 * only printed and the partial report is still returned.
	 */
	public String startDataCollection(Hashtable config){
	
		String health_Message = null;
		setProperties(config);
		// The requested URL is always the first report line.
		toReturn.append("webpageURL").append("=").append(pageToLoad).append("\n");
		
		WebDriver driver = null;
		Map<String, String> processIds = new HashMap<String, String>();
		
		try{
			// setupBrowser fills processIds; loadPage later passes its "firefox", "geckodriver"
			// and "profileDir" entries to closeBrowser.
			driver = WPAUtil.setupBrowser(true,config,processIds);
			// Short-circuit: loadPage is not called at all when no driver was created.
			if(driver == null || !loadPage(driver, processIds)){

				AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: startDataCollection() :: Data Collection Failed");
				toReturn.append("script_health").append("=").append("1").append("\n"); 
				toReturn.append("custom_dc_error_code").append("=").append("error").append("\n"); 

				health_Message = FormatUtil.getString("am.webclient.wpa.failedtosetupBrowser"); 
				// 1001 means navigation failed after the browser was up, so the message differs
				// from the setup failure.
				if(errorCode == 1001){
					health_Message = FormatUtil.getString("am.webclient.wpa.dataCollectionInterrupted"); 
				}

				toReturn.append("script_health_message").append("=").append(health_Message).append("\n");
				
				if(addOnCompatible){
					toReturn.append("custom_dc_error_message").append("=").append(health_Message).append("\n");
				}
				else{
					toReturn.append("custom_dc_error_message").append("=").append(health_Message).append("<br>")
					.append(FormatUtil.getString("am.webclient.wpa.addon.update.message")).append("\n");

				}
			}
			
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn.toString();
	}

	/**
	 * Copies config values into fields, falling back to the defaults given here. Integer.parseInt
	 * throws NumberFormatException for non-numeric timeouts, which the caller does not catch.
	 */
	private void setProperties(Hashtable config){
		
		isWindows = AMAutomaticPortChanger.isWindows();
		pageToLoad = Util.getProperty(config, "webpageURL", "");
		resourceID = Util.getProperty(config, "resourceid", "");	
		pageLoadTimeOut =Integer.parseInt(Util.getProperty(config, "pageLoadTimeout", "30"));
		timeToWaitForAjax = Integer.parseInt(Util.getProperty(config, "timeToWaitForAjax", "10"));
		String methodType = Util.getProperty(config, "Method", "GET");
		// Any method other than POST, compared without regard to case, loads the URL directly.
		if("POST".equalsIgnoreCase(methodType)){
			postScript = true;
		}
		requestParams =  Util.getProperty(config, "payLoad", "");
		
		String customHeaders = Util.getProperty(config, "customHeaders", "");
		if(!customHeaders.isEmpty()){
			// Headers are "#"-separated entries with name and value joined by "_sep_". For example
			// "X-A_sep_1#X-B" yields {name: "X-A", value: "1"}, and the X-B entry is skipped
			// because it has no value. JSONObject.quote adds the quotes and escapes the text.
			String[] params = customHeaders.split("#");
			
			for ( int i = 0; i < params.length; i++ ){
				String[] hvPair = params[i].split("_sep_");
				if(hvPair.length > 1 ){
					headersToModify += "{name: "+JSONObject.quote(hvPair[0])+", value: "+JSONObject.quote(hvPair[1])+"},";
				}
			}
		}
		// Milliseconds since the epoch; createFolder formats it into the folder names and falls
		// back to the current time here when absent.
		collectionTime = Util.getProperty(config, "collectionTime", String.valueOf(System.currentTimeMillis()));
		userName = Util.getProperty(config, "UserName", "");
		passWord =  Util.getProperty(config, "Password", "");
		domainsToBeBlocked =  Util.getProperty(config, "blockDomains","");
		//Default ad domains are always blocked, in addition to the configured ones
        if(!domainsToBeBlocked.isEmpty()){
        	// Entries are joined with "|", so a configured "a.com" becomes "a.com|adshost2.com|…".
        	domainsToBeBlocked += "|adshost2.com|onclickads.net|Wingfy.com|Optmizely.com|CrazzyEgg.com|pushcrew.com|cpmaffiliation.com|epom.com|d.turn.com|r.turn.com|ad.turn.com";
        }
        else{
        	domainsToBeBlocked = "adshost2.com|onclickads.net|Wingfy.com|Optmizely.com|CrazzyEgg.com|pushcrew.com|cpmaffiliation.com|epom.com|d.turn.com|r.turn.com|ad.turn.com";
        }
		regexString = Util.getProperty(config, "RegexString", "");
		shouldContain = Util.getProperty(config, "contains", "");
		shouldNotContain = Util.getProperty(config, "notContain", "");
		// Boolean.valueOf is true only for "true" in any case; any other text, such as "yes",
		// gives false.
		caseSensitive = Boolean.valueOf(Util.getProperty(config, "isCaseSensitive", "false"));
		addOnCompatible = Boolean.valueOf(Util.getProperty(config, "isAddOnCompatible", "true"));
	}
	
	/**
	 * Returns false only when a non-timeout exception occurs while setting up or navigating; a
	 * page load timeout still counts as loaded, and collection goes on with whatever is on screen.
	 * Data capture runs even after a failure, and the browser is closed in finally before any
	 * post-processing, which works only on the captured strings.
	 */
	private boolean loadPage(WebDriver driver, Map<String, String> processIds){
		
		boolean pageLoaded = true;
		String url = pageToLoad;

		// Must come before getPostScript, which writes its form file into wpaFileName.
		createFolder();
		
		try{	
				
			// Runs before the target page is opened, so the add-on already has its settings in
			// localStorage when the page loads.
			setLocalStorageValues(driver);
			if(postScript){
				url = getPostScript();
			}
			// Bounds the driver.get call below; exceeding it raises the TimeoutException handled
			// separately.
			driver.manage().timeouts().pageLoadTimeout(pageLoadTimeOut, TimeUnit.SECONDS);
			driver.get(url);
			if(postScript){
				
				// For POST, driver.get only opened the local form file, so the wait covers the
				// auto-submit and the real page load.
				waitForPageLoad(driver);
			}
			WPAUtil.sleep(timeToWaitForAjax * 1000);
			
		} catch(TimeoutException ex){
			// A timeout leaves pageLoaded true, so the run continues as a success.
			ex.printStackTrace();
		} catch (Exception e) {
			pageLoaded = false;
			errorCode = 1001;
			AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: loadPage() :: DC Failed :: Message :: "+e.getMessage());
			e.printStackTrace();
		}
		try{
			
			// Runs after both success and failure, so a partly loaded page is still captured.
			WPAUtil.captureScreenShot(driver, wpaFileName+File.separator+"ScreenShot.png");
			htmlResponse = driver.getPageSource();
			getPerformanceMetrics(driver);	
			
		}catch (Exception e) {
			AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: loadPage() :: Failed to get data :: Message :: "+e.getMessage());
			e.printStackTrace();
		}  finally{
			// The generated form file is deleted once the browser is done with it.
			if(postScript){
				try{
					File f = new File(wpaFileName +File.separator+"PostScript.html");
					if(f.exists()){
						f.delete();
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}
			}
			// Always reached, so the browser and its processes are closed even when capture
			// throws.
			WPAUtil.closeBrowser(driver, processIds.get("firefox"), processIds.get("geckodriver"), processIds.get("profileDir"));
		}
		if(htmlResponse != null && !htmlResponse.isEmpty()){
			
			// With POST and no form file, the page source does not come from the posted request,
			// so the content checks are skipped.
			if( postScript && scriptUrl == null){
				
				AMLog.debug("RESID="+resourceID+" FireFoxDataCollector :: loadPage() :: Post script not loaded hence skipping content check");
			}
			else{
				doContentCheck();
			}
			
		}
		
		// The HAR is saved first because PageSpeed reads it from disk. This step must precede
		// getConfDataFromSteps, which reads the pageSpeedFile it sets.
		if(harLog != null && !harLog.isEmpty()){
			String fileName = wpaFileName +File.separator+"NetworkLog.har";
			String harFile = FileUtil.storeDataToFile(harLog, fileName);
			getPageSpeedResult(harFile);
		}
		
	    if(perfMetrics != null && !perfMetrics.isEmpty()){
			
			String filePath = wpaFileName +File.separator+"PerfMetrics.json";
			FileUtil.storeDataToFile(perfMetrics, filePath);
			// Appends the timing, request-type and domain tables to the report.
			getConfDataFromSteps(perfMetrics);
		}
		
		return pageLoaded;
	}
	
	private void waitForPageLoad(WebDriver driver){
		
		try{
			
			if( scriptUrl == null ){
				
				String healthMessage = FormatUtil.getString("am.webclient.wpa.postscript.failed");
				toReturn.append("script_health").append("=").append("1").append("\n"); 
				toReturn.append("script_health_message").append("=").append(healthMessage).append("\n");
				return ;
			}
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(40));
			wait.until(new ExpectedCondition< Boolean >(){
				public Boolean apply(WebDriver d){
					
					if( postScriptLoaded || !driver.getCurrentUrl().startsWith("file://")){
						postScriptLoaded = true;
						JavascriptExecutor js = (JavascriptExecutor) driver;
	                    Object data = js.executeScript("return document.readyState;");
	                    if( "complete".equalsIgnoreCase((String)data)){
	                    	return true;
	                    }
	                    return false;
					}
					return false;
	            }
			});
			
		}catch(Exception ex){
			AMLog.debug("RESID="+resourceID+" FireFoxDataCollector :: waitForPageLoad() :: PostScript file loaded? :: "+postScriptLoaded+" ::Message :"+ex.getMessage());
		}
	}
	
	/**
	 * Builds an HTML page whose body onload submits a POST form to pageToLoad, one hidden input
	 * per payload entry. Entries are "#"-separated with "_sep_" between key and value; a key
	 * without "_sep_" gets an empty value. On any failure it returns pageToLoad itself and leaves
	 * the scriptUrl field null.
	 */
	private String getPostScript(){
		
		String scriptUrl = pageToLoad;
		
		try{
			String formInput = "";
			// An empty payload still splits into one empty entry, giving a single hidden input
			// with an empty name and value.
			String[] params = requestParams.split("#");
			
			for (int i = 0; i < params.length; i++) {
				String[] kvPair = params[i].split("_sep_");
				String key = kvPair[0];
				String value = "";
				if(kvPair.length > 1){
					value = kvPair[1];
				}
				// Keys and values are escaped so quotes or angle brackets in the payload stay
				// inside the attribute.
				formInput += "<input type=\"hidden\" name=\"" + escapeHtmlAttribute(key) + "\" value=\"" + escapeHtmlAttribute(value) + "\">" + "/n";
			}
			
			String formAction = "<form action=\"" + escapeHtmlAttribute(scriptUrl) + "\" method=\"POST\" accept-charset=\"utf-8\">\n";
			
			String finalForm = 
					 "<!DOCTYPE html>\n"+
					 "<html>\n"+
					 " <head>\n"+
					 "  <title>&hellip;</title>\n"+
					 "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"+
					 "  <script type=\"text/javascript\">\n"+
					 "   function dosubmit() { document.forms[0].submit(); }\n"+
					 "  </script>\n"+
					 " </head>\n"+
					 " <body onload=\"dosubmit();\">\n"+
			
							formAction +
							formInput +
					 		"</form>\n"+
					 		" </body>\n"+
					 		"</html>\n";
			
			AMLog.debug("RESID ="+resourceID+" FirefoxDataCollector :: getPostScript() :: Final script :"+ finalForm);
			
			File scriptFile = new File(wpaFileName+File.separator+"PostScript.html");
			scriptFile.createNewFile();
			FileWriter writer = new FileWriter(scriptFile);
			writer.write(finalForm);
			writer.close();
			// The canonical path gives the browser an absolute local URL for the form.
			scriptUrl = "file://"+scriptFile.getCanonicalPath();
			// The field is assigned only here, after the file was written, which is how callers
			// tell success from failure.
			this.scriptUrl = scriptUrl;
			AMLog.debug("RESID ="+resourceID+" FirefoxDataCollector :: getPostScript() :: script file created successfully :"+scriptUrl);
		
		}catch(Exception e){
		
			AMLog.debug("RESID ="+resourceID+" FirefoxDataCollector :: getPostScript() :: Post Script creation failed! :: Message :"+e.getMessage());
			e.printStackTrace();
		}
		return scriptUrl;
	}
	
	/**
	 * Escapes the five characters that can end or break an HTML attribute. For example, a"b<c
	 * becomes a&quot;b&lt;c.
	 */
	private static String escapeHtmlAttribute(String text){
		
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * First opens the add-on's own page through getAddonUrl, so the localStorage writes below land
	 * in that page's storage; if every attempt fails they go to whatever page is open. Blocked
	 * domains, credentials and headers are then stored. Any exception is logged and loading
	 * continues.
	 */
	private void setLocalStorageValues(WebDriver driver){
		
		try{
			
		    WPAUtil.sleep(1500);
		    
		    int retry = 0;
		    boolean addonUrlUpdated = false;
		    // retry runs 0 to 3, so getAddonUrl is called at most four times; the logged count is
		    // the number of calls made.
		    while (!addonUrlUpdated && retry <= 3){
		    	addonUrlUpdated = getAddonUrl(driver);
		    	retry++;
		    }
		    AMLog.debug("RESID ="+resourceID+" FireFoxDataCollector :: setLocalStoragevalues() :: Addon url retry count="+retry);
		    // setProperties always appends the default list, so this is never empty after it runs.
		    if(!domainsToBeBlocked.isEmpty()){
		    	
				AMLog.debug("RESID ="+resourceID+" FireFoxDataCollector :: setLocalStoragevalues() :: Setting block domains="+domainsToBeBlocked);
				String setBlockDomains = "localStorage.setItem('blockDomains', arguments[0] )";
				((JavascriptExecutor) driver).executeScript(setBlockDomains, domainsToBeBlocked);
					
		 	}
			// Both username and password must be non-empty; one alone is not stored.
			if(!userName.isEmpty() && !passWord.isEmpty()){
				
				AMLog.debug("RESID ="+resourceID+" FireFoxDataCollector :: setLocalStoragevalues() :: Setting username="+userName);
					
				// Credentials are passed as script arguments so quotes in them cannot break the script
				String setUserNamePassword = "localStorage.setItem('username', arguments[0] )";
				((JavascriptExecutor) driver).executeScript(setUserNamePassword, userName);
				setUserNamePassword = "localStorage.setItem('password', arguments[0] )";
				((JavascriptExecutor) driver).executeScript(setUserNamePassword, passWord);
			}
			
			if(!headersToModify.isEmpty()){
				
				AMLog.debug("RESID ="+resourceID+" FireFoxDataCollector :: setLocalStoragevalues() :: Setting headers="+headersToModify);
				// The stored value is the JSON text of [{headers:[…]}]; the trailing comma left by
				// setProperties is allowed in a JavaScript array literal.
				String setHeaders = "localStorage.setItem('headersToModify',JSON.stringify( [ {  headers : [ "+headersToModify+" ] } ] ))";
				
				((JavascriptExecutor) driver).executeScript(setHeaders);
			}
			
			// Second pause, so the stored values are in place before navigation.
			WPAUtil.sleep(1500);
			
		} catch(Exception e){
			
			AMLog.debug("RESID ="+resourceID+" FirefoxDataCollector :: setLocalStoragevalue() :: Failed to set in local storage :: Message :"+e.getMessage());
			e.printStackTrace();
		}	
	}
	
	/**
	 * Presses the backslash key on the current page, then reads extension_url from localStorage.
	 * If a value is present it opens that URL plus "blank.html" and returns true; any exception
	 * gives false, so the caller retries.
	 */
	private boolean getAddonUrl(WebDriver driver){
		
		try{
			
			Actions act = new Actions(driver);
			act.sendKeys("\\").perform();
			
			String extensionUrl =  ((JavascriptExecutor) driver).executeScript("return localStorage.getItem('extension_url');").toString();
			
			
			if(extensionUrl == null ){
				return false;
			}
			
			// Plain concatenation adds no slash, so the stored URL must end with its own separator
			// for blank.html to be found under it.
			addonUrl = extensionUrl+"blank.html";
			driver.get(addonUrl);
			return true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Builds <WPA root><resourceID>/dd-MM-yyyy/dd-MM-yyyy-HH-mm from collectionTime in the JVM's
	 * default time zone and creates the folders. No separator is inserted after the WPA root, and
	 * two runs in the same minute share one folder.
	 */
	private void createFolder(){
		
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String collectionDate = sdf.format(Long.parseLong(collectionTime));
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
			String formattedDate = formatter.format(Long.parseLong(collectionTime));
			
			wpaFileName = WPAUtil.getWPAFilePath()+resourceID+File.separator+collectionDate+File.separator+formattedDate;
			
			File resFolder = new File(wpaFileName);
			resFolder.mkdirs();
			
		}catch(Exception e){
			AMLog.debug("RESID ="+resourceID+" :: FirefoxDatacollector :: createFolder() :: Failed to create folder for monitor :: Message :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * All three checks are evaluated without short-circuiting, so each failing check appends its
	 * own health lines. The page source is saved to HTML_page.html when any of them fails.
	 */
	private void doContentCheck(){
		
		boolean regexPass = doRegexCheck();
		boolean availabilityPass = doAvailabilityCheck(shouldContain, true);
		boolean unAvailabilityPass = doAvailabilityCheck(shouldNotContain, false);
		
		if(!regexPass || !availabilityPass || !unAvailabilityPass){
			
			AMLog.debug("RESID ="+resourceID+" :: FirefoxDatacollector :: docontentcheck() :: Content check Failed");
			String filePath = wpaFileName+File.separator+"HTML_page.html";
			FileUtil.storeDataToFile(htmlResponse, filePath);
		}
		
	}
	
	/**
	 * An empty string passes without checking. Otherwise UrlDataCollector decides, and on failure
	 * the message names the offending text from its response map, under a different key for
	 * contains and not-contains checks.
	 */
	private boolean doAvailabilityCheck(String stringToCheck, boolean shouldContainCheck){
		
		if(stringToCheck.isEmpty()){
			return true;
		}
		
		HashMap<String, String> contentCheckResponse = UrlDataCollector.doAvailabilityCheck(htmlResponse, stringToCheck, shouldContainCheck, caseSensitive);
		boolean checkPass =  Boolean.parseBoolean(contentCheckResponse.get("availabilityStatus"));
		
		if(!checkPass){
			
			String healthMessage = null;
			if(shouldContainCheck){
				healthMessage = FormatUtil.getString("am.webclient.urlmonitor.proxymessage", new String[]{contentCheckResponse.get("availabilityFailedString")});
			}
			else{
				healthMessage = FormatUtil.getString("am.webclient.urlmonitor.unavailability.message.text", new String[]{contentCheckResponse.get("unavailabilityFailedString")});
			}
			
			toReturn.append("script_health").append("=").append("1").append("\n"); 
			toReturn.append("script_health_message").append("=").append(healthMessage).append("\n");
		}
			
		return checkPass;		
			
	}
	
	/**
	 * Searches for a match anywhere in the page source with no pattern flags, so the match is
	 * case-sensitive whatever caseSensitive says. An invalid pattern throws
	 * PatternSyntaxException, which passes through loadPage and is caught in startDataCollection.
	 */
	private boolean doRegexCheck(){
		
		if(!regexString.isEmpty()){
			
			Pattern p = Pattern.compile(regexString);
			Matcher m = p.matcher(htmlResponse);
			if(m.find() == Boolean.FALSE){
			
				toReturn.append("script_health").append("=").append("1").append("\n");
				toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.script.RegexconNotMatch.text")).append("\n");
			
				return false;


			}
		}
		
		return true;
	}
	
	/**
	 * Three stages, each with its own error handling. First it polls for up to 30 seconds for the
	 * add-on's perfSteps entry. Then it triggers HAR.triggerExport in the page and polls for 5
	 * seconds for harFile in localStorage. Last, if no HAR was found, it reads the text of the
	 * element with class networkLog.
	 */
	private void getPerformanceMetrics(WebDriver driver){
		
		 try{
			 
			 final JavascriptExecutor js = (JavascriptExecutor) driver;
	         WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(30));
	         	 
	         wait.until(new ExpectedCondition<Boolean>() {
	        	 // Fields of the anonymous condition survive across polls, so the counter counts
	        	 // every call of apply.
	        	 int retryCount = 0;
	        	 Object steps = null;

	             public Boolean apply(WebDriver d) {
	            	 retryCount++; 
	            	 if( !stepsGenerated ){
	            		 
	            		 stepsGenerated = sendActionKeys(driver,"SPACE");
	            	 }
	            	 steps = js.executeScript("return localStorage.getItem(\"perfSteps\");");
	            	 // From the tenth poll on, the page's window.wpa_data.transactions is also
	            	 // tried when localStorage has no steps.
	            	 if( retryCount > 9 && steps == null ){
	            		 
	            		 steps = js.executeScript("return window.wpa_data.transactions");
	            	 }
	            	 if(steps != null){
	            		 
	            		 perfMetrics = steps.toString();
	            		 return true;
	            	 }
	            	 return false;
	            }
	         });
	         
		 }catch (Exception ex) {
				AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: getPerformanceMetrics() :: Failed to get perf steps :: Message :"+ex.getMessage());
				ex.printStackTrace();
		 }
		 
		 try {
			 
			AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: getPerformanceMetrics() :: Going to get HAR");
			JavascriptExecutor js = (JavascriptExecutor) driver;
			js.executeScript("var options = {};\n  HAR.triggerExport(options).then(function(har) {});");
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(5));
	         
	        wait.until(new ExpectedCondition<Boolean>() {
	             public Boolean apply(WebDriver d) {
	            	 Object har = ((JavascriptExecutor) driver).executeScript("return localStorage.getItem(\"harFile\");");
	            	 if(har!= null){
	            		 harLog = har.toString();
	            		 return true;
	            	 }
	            	 return false;
	            }
	         });
		 } catch (Exception e) {
				AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: getPerformanceMetrics() :: Exception while getting HAR :: Message :"+e.getMessage());
				e.printStackTrace();
		 }
		 
		 if(harLog == null ){
			 
			 WebElement element = null;
			 try{
				 element = driver.findElement(By.className("networkLog"));
				 // The one-argument URLDecoder.decode uses the platform default charset.
				 harLog = URLDecoder.decode(element.getText().trim());
			 }catch(Exception e){
				AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: getPerformanceMetrics() :: Exception while getting HAR from DOM :: Message :"+e.getMessage());

				e.printStackTrace();
			 }
		 }
	}
	/**
	 * Key names must be Keys constants such as "SPACE"; any other name makes Keys.valueOf throw,
	 * which is caught and gives false. The two key presses and ESCAPE are queued on one Actions
	 * builder and performed together, then Keys.NULL releases modifiers. The method returns true
	 * only if localStorage's stepsGenerated equals "success", ignoring case.
	 */
	private boolean sendActionKeys(WebDriver driver, String key){
		
		try{
			
			Actions action = new Actions(driver);
			
			action.sendKeys(Keys.valueOf(key)) 
		    .sendKeys(Keys.valueOf(key)); 

			action.sendKeys(Keys.ESCAPE) 
					.perform();
			
			action.sendKeys(Keys.NULL).perform();
			
			JavascriptExecutor js = (JavascriptExecutor) driver;
	        Object valueSet = js.executeScript("return localStorage.getItem(\"stepsGenerated\");");
	        if(valueSet != null && valueSet.toString().equalsIgnoreCase("success")){
	        	return true;
	        }
	        
		}catch(Exception e){
			
			AMLog.debug("FirefoxDataCollector | sendActionKeys() | exception while sending action keys | "+e.getMessage()+" resid : "+resourceID); 
		
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Reads only the first element of the steps array: its top-level fields describe the main
	 * document and resourceMetrics lists the sub-resources. totalRequest starts at 1 for the main
	 * document, so three resources report 4. Sizes are KB, that is bytes divided by 1024. A
	 * missing key or wrong type throws JSONException, and because the report lines are appended
	 * after the loop, an exception there leaves them out. The PageSpeed score is handled
	 * separately afterward.
	 */
	private void getConfDataFromSteps(String steps){
		
		// "#.00" always prints two decimals: 1536 bytes, 1.5 KB, prints "1.50", and 0 prints
		// ".00".
		DecimalFormat df = new DecimalFormat("#.00");
		int htmlCount = 0, cssCount = 0, jsCount = 0, imagesCount = 0, othersCount = 0, totalRequest = 1;
		float htmlSize = 0, cssSize = 0, jsSize = 0, imagesSize = 0, othersSize = 0, pageSize = 0;
		long loadTime = 0, dnsTime = 0, connectionTime = 0, fbtTime = 0, startRender = 0, documentComplete = 0;
		
		try {
			JSONArray perfSteps = new JSONArray(steps);
			JSONObject transactionSteps = perfSteps.getJSONObject(0);
			JSONArray step = transactionSteps.getJSONArray("resourceMetrics");
			loadTime = transactionSteps.getLong("loadEventEnd");
			dnsTime = transactionSteps.getLong("DNSTime");
			connectionTime = transactionSteps.getLong("CONTime");
			fbtTime = transactionSteps.getLong("FBTime");
			startRender = transactionSteps.getLong("startRender");
			documentComplete = transactionSteps.getLong("documentComplete");
			
			String firstLinkUrl = transactionSteps.getString("name");
			String domain = getDomainName(firstLinkUrl);
			
	        // Example: contentLength 2048 gives 2.0 KB.
	        float firstLinkSize =  transactionSteps.getLong("contentLength")/1024.0F;
	        String firstLinkType = transactionSteps.getString("contentType");
	        
			// The main document enters the type table only when its content type mentions html or
			// document, but its size always counts toward pageSize.
			if( firstLinkType.contains("html") || firstLinkType.contains("document")){
				htmlCount++;
				htmlSize = htmlSize + firstLinkSize;
			}
			pageSize += firstLinkSize;
			if(!domain.isEmpty()){
				
				String ip = "";
				// With serverIp present, the domain key becomes the reverse-lookup host name of
				// that IP, which can differ from the host in the URL.
				if(transactionSteps.has("serverIp") && !transactionSteps.isNull("serverIp")){
					ip = transactionSteps.getString("serverIp");
					domain = getDomainNameFromIp(ip);
				}
				else{
					try {
						// Forward DNS lookup; on UnknownHostException ip stays "".
						InetAddress inet = InetAddress.getByName(domain);
						ip = inet.getHostAddress();
						if(ip == null || ip.isEmpty()){
							ip = "-";
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
				
				// Response time goes from ms to seconds for throughput, then back to ms for the
				// total. Example: 2048 bytes in 500 ms gives 2 KB / 0.5 s = 4 KB/s, and 500 is
				// added to the time total.
				float firstLinkResponseTime = (float)transactionSteps.getLong("responseTime")/1000;
				float firstLinkThroughPut = (firstLinkSize/firstLinkResponseTime);
				domainIPMap.put(domain, ip);
		        
				// Existing domains get their count, size, time and throughput sums increased; new
				// domains start at the values of this request.
				if( domainsCount.get(domain) != null ){
					
					int count = domainsCount.get(domain) + 1;
					
					firstLinkThroughPut = domainsAvgThroughput.get(domain)+ firstLinkThroughPut;
					float pagesizeByDomain = domainsSize.get(domain) + firstLinkSize;
					float totalResponseTime = domainsAvgResTime.get(domain) + (firstLinkResponseTime*1000);
					
					domainsSize.put(domain, pagesizeByDomain);
					domainsAvgResTime.put(domain, totalResponseTime);
					domainsCount.put(domain, count);
					domainsAvgThroughput.put(domain,firstLinkThroughPut);
				}
				else{
					
					int count = 1;
					domainsCount.put(domain, count);
					domainsSize.put(domain, firstLinkSize);
					domainsAvgResTime.put(domain, firstLinkResponseTime*1000);
					domainsAvgThroughput.put(domain,firstLinkThroughPut);
				}
	
			}	
				
			// Each resource adds one request, whether or not it is aggregated below.
			for (int i = 0; i < step.length(); i++) { 
				
				totalRequest++;
				
				JSONObject transactions = step.getJSONObject(i);    
				
				String url = transactions.getString("name");    
				String domainName = getDomainName(url);
		        
		        float size =  transactions.getLong("contentLength")/1024.0F;
		        
		        if(!domainName.isEmpty()){
		        	
		        	String ipAddress = "";
		        	// Resources carry their address under "ip", while the main document uses
		        	// "serverIp".
		        	if(transactions.has("ip") && !transactions.isNull("ip")){
						ipAddress = transactions.getString("ip");
					}
					else{
						try {
							InetAddress inetHost = InetAddress.getByName(domainName);
							ipAddress = inetHost.getHostAddress();
							if(ipAddress == null || ipAddress.isEmpty()){
								ipAddress = "-";
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
					}
		        	
		            float responseTime = (float)transactions.getLong("responseTime")/1000;
		            
		            // A zero response time skips the rest of this iteration, so the resource is
		            // left out of the domain totals, pageSize and the type table, although
		            // totalRequest already counted it.
		            if(responseTime == 0){
		            	
		            	continue;
		            }
		            
		            float throughPut = size/responseTime;
		            
		            domainIPMap.put(domainName, ipAddress);
		            
		            if(domainsCount.get(domainName)!=null){
		            	
		                int count = domainsCount.get(domainName) + 1;
		                
		                throughPut = domainsAvgThroughput.get(domainName) + throughPut;
		                float pagesizeByDomain = domainsSize.get(domainName) + size;
		                float totalResponseTime = domainsAvgResTime.get(domainName) + (responseTime*1000);
		                
		                domainsSize.put(domainName, pagesizeByDomain);
		                domainsAvgResTime.put(domainName, totalResponseTime);
		                domainsCount.put(domainName, count);
		                domainsAvgThroughput.put(domainName,throughPut);
		            }
		            else{
		            	
		                int count = 1;
		                domainsCount.put(domainName, count);
		                domainsSize.put(domainName, size);
		                domainsAvgResTime.put(domainName, responseTime * 1000);
		                domainsAvgThroughput.put(domainName,throughPut);
		            }
		        }
				
		        // Classification goes css, image, javascript, then html or document, first match
		        // wins: "text/javascript" counts as JavaScript and "image/svg+xml" as Images. An
		        // empty content type adds to pageSize but to no type row.
		        String mimeType = transactions.getString("contentType");
		        pageSize += size;
		        
		        if(!mimeType.isEmpty()){
		        	
		        	if(mimeType.contains("css")) {
		        		cssCount++;
		        		cssSize += size;
		        	} else if(mimeType.contains("image")) {
		        		imagesCount++;
		        		imagesSize += size;
					} else if(mimeType.contains("javascript")) {
		        		jsCount++;
		        		jsSize += size;
					} else if(mimeType.contains("html") || mimeType.contains("document")) {
		        		htmlCount++;
		        		htmlSize += size;
					} else {
						othersCount++;
						othersSize += size;
					}
		        }
			}

			// Timing values are written as the add-on reported them, without unit conversion.
			toReturn.append("totalRequest").append("=").append(String.valueOf(totalRequest)).append("\n");
			toReturn.append("pageLoadTime").append("=").append(String.valueOf(loadTime)).append("\n");
			toReturn.append("DNSTime").append("=").append(String.valueOf(dnsTime)).append("\n");
			toReturn.append("connectionTime").append("=").append(String.valueOf(connectionTime)).append("\n");
			toReturn.append("firstByteTime").append("=").append(String.valueOf(fbtTime)).append("\n");
			toReturn.append("startRender").append("=").append(String.valueOf(startRender)).append("\n");
			toReturn.append("documentComplete").append("=").append(String.valueOf(documentComplete)).append("\n");
			toReturn.append("pageSize").append("=").append(df.format(pageSize)).append("\n");
			
			// Each table is a header row plus pipe-separated rows between start and end marker
			// lines.
			toReturn.append("<--table requestsSummary starts-->").append("\n");
			toReturn.append("requestType").append("|").append("requestCount").append("|").append("requestSize").append("\n");
			toReturn.append("HTML").append("|").append(String.valueOf(htmlCount)).append("|").append(df.format(htmlSize)).append("\n");
			toReturn.append("CSS").append("|").append(String.valueOf(cssCount)).append("|").append(df.format(cssSize)).append("\n");
			toReturn.append("JavaScript").append("|").append(String.valueOf(jsCount)).append("|").append(df.format(jsSize)).append("\n");
			toReturn.append("Images").append("|").append(String.valueOf(imagesCount)).append("|").append(df.format(imagesSize)).append("\n");
			toReturn.append("Others").append("|").append(String.valueOf(othersCount)).append("|").append(df.format(othersSize)).append("\n");			
			toReturn.append("<--table requestsSummary ends-->").append("\n");
			
			toReturn.append("<--table domainSummary starts-->").append("\n");
			toReturn.append("totalNoOfRequestByDomain").append("|").append("sizeByDomain").append("|").append("throughput").append("|").append("averageResponseTime").append("|").append("domains").append("|").append("IPaddress").append("\n");
			// Every key in domainIPMap was put into the other maps in the same step, so the
			// lookups find a value. Averages are sum / count: two requests of 200 and 400 ms give
			// 600 / 2 = 300. HashMap gives no fixed row order.
			for(String domainName:domainIPMap.keySet()){

				int count = domainsCount.get(domainName); 
				float avgResTime = domainsAvgResTime.get(domainName)/ count;
				float throughPut = domainsAvgThroughput.get(domainName)/ count;
				float size = domainsSize.get(domainName);
				
				toReturn.append(String.valueOf(count)).append("|").append(df.format(size)).append("|").append(df.format(throughPut)).append("|").append(df.format(avgResTime)).append("|").append(domainName).append("|").append(domainIPMap.get(domainName)).append("\n");
			}
			toReturn.append("<--table domainSummary ends-->").append("\n");
			
		} catch (Exception e) {
			AMLog.debug("FirefoxDataCollector : getConfDataFromSteps() | ResID : "+resourceID+"| Exception message : "+e.getMessage());
		    e.printStackTrace();
		}

		// pageSpeedFile is set only when a HAR was captured. The file was created empty before the
		// tool ran, so a failed run leaves it empty and JSON parsing throws, which is logged.
		if( pageSpeedFile != null){
			
			try{
				
				WPAUtil.sleep(1500);
				String fileContent = new String(Files.readAllBytes( Paths.get(pageSpeedFile) ), StandardCharsets.UTF_8);
				JSONObject jsonObject = new JSONObject(fileContent);
				long score = jsonObject.getLong("score");
				toReturn.append("pageScore").append("=").append(score).append("\n");
			} catch(Exception e){
			
				AMLog.debug("FirefoxDataCollector :: getConfDataFromSteps() :: Empty PageSpeed file ::" + pageSpeedFile);
				e.printStackTrace();
			}
		}
	}
	private String getDomainName(String urlToResolve){
		
		String domain = "";
		try {
			try{
				
				URL linkURL = new URL(urlToResolve);
				domain = linkURL.getHost();
				
			}catch(Exception e){
				
				URI uri= new URI(urlToResolve);
		        domain = uri.getHost();
			}
	        
		} catch (Exception e) {
			
			AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: getDomainName() :: Exception while getting domain name :: url :: "+urlToResolve+" :: Message :: "+e.getMessage());
			e.printStackTrace();
			
			if(urlToResolve.startsWith("https://")){
				urlToResolve = urlToResolve.replace("https://", "");
	        }
	        else{
	        	urlToResolve = urlToResolve.replace("http://", "");	
	        }
	        int index = urlToResolve.indexOf("/");
	        
	        if(index != -1){
	        	domain = urlToResolve.substring(0,index);
	        }
	        else{
	        	domain = urlToResolve.substring(0,urlToResolve.length());
	        }
		}
	    return domain;

	}
	
	/**
	 * Reverse lookup of the address; InetAddress.getHostName returns the textual address when no
	 * name is found, and an exception returns the input unchanged.
	 */
	private String getDomainNameFromIp(String ip){
		
		try{
			
			InetAddress address = InetAddress.getByName(ip);
			String host = address.getHostName();
			return host;
			
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		return ip;
		
	}
	/**
	 * Creates an empty PageSpeed.json and records its path before running the executable at
	 * WPAUtil.getPageSpeedPath() on the HAR file, asking for formatted JSON. A failed run or
	 * exception is only logged.
	 */
	private void getPageSpeedResult(String harFilePath){
		
		try{
			
			File ps = new File(wpaFileName+File.separator+"PageSpeed.json");
			ps.createNewFile();
			pageSpeedFile = ps.getCanonicalPath();
			File psi = new File(WPAUtil.getPageSpeedPath());
			
			List<String> scriptArgs = new ArrayList<String>();
				
			// The input flag is "--input_file" on Windows and "-input_file" elsewhere, while the
			// other flags use a single dash on every platform.
			scriptArgs.add(isWindows ? "--input_file" : "-input_file" ); //No I18N
			scriptArgs.add(harFilePath);
			scriptArgs.add("-output_format");
			scriptArgs.add("formatted_json");
			scriptArgs.add("-output_file");
			scriptArgs.add(pageSpeedFile);

			ProcessBuilderUtil processBuilderUtil = new ProcessBuilderUtil(psi.getCanonicalPath(), scriptArgs, null,PAGESPEED_TIMEOUT);
			processBuilderUtil.setDoNotUseRuntime(true);
			processBuilderUtil.setResourceID(resourceID);
			boolean success = processBuilderUtil.runProcess();
			
			if(!success){
				
				AMLog.debug("RESID="+resourceID+" FirefoxDataCollector :: getPageSpeedResult() :: PageSpeed execution failed :: Message : "+processBuilderUtil.getErrorMsg());	
			}
			
		}catch (Exception e) {
			AMLog.debug("RESID="+resourceID+"FirefoxDataCollector :: getPageSpeedResult() :: Failed to get page speed result! :: Message : "+e.getMessage());
			
			e.printStackTrace();
		}
		
	}
}
