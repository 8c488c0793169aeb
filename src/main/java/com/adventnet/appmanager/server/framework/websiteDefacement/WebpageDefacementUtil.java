/*
 * Decides whether a monitored web page has been altered by comparing a freshly fetched copy
 * against a stored baseline. It also stores and reads that content in a database table, and builds
 * the list of child links offered for monitoring. findWebpageDefacementStatus parses both copies
 * with jsoup and diffs them with XMLDiffGenerator. findElementDefacementStatus and
 * findTextDefacementStatus then turn the diff lists into capped percentages and fill the shared
 * modificationDetails object; both read controlXMLDoc, so that document must be set first.
 * getConnection fetches the page through URLDataCollector using the config table that
 * setProperties fills, and appends key=value lines to dataCollected. insertCollectedData keeps an
 * 'Original' and a 'ForComparison' row per resource; overwriteOriginalContentWDM copies the
 * comparison content over both and sets to 'No' the configuration rows that
 * isDefacedandOneHourElapsed looks for as 'Yes'.
 */
package com.adventnet.appmanager.server.framework.websiteDefacement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.util.APIDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * File Name:
 * WebpageDefacementUtil.java
 * <p>
 * Description:
 * Consists of methods required for website defacement monitoring
 * Methods include checks to find if the website is defaced, get modified text, get modified elements,
 * setting script and text percent, get data collected, insert collected data and get child nodes
 */

public class WebpageDefacementUtil {

    /**
     * Filled by findElementDefacementStatus and findTextDefacementStatus with arrays keyed
     * scriptElements, anchorElements, imgElements, linkElements, iframeElements and textElements;
     * each put replaces an array of the same key from an earlier run.
     */
    public JSONObject modificationDetails = new JSONObject();
    /**
     * Running total of text nodes in the control document, added to by getTextNodeCount and used
     * as the denominator of the text percentage.
     */
    private int textNodeCount = 0;
    /**
     * Table holding page content per resource; every query method checks it for null or empty
     * before building SQL, and it is spliced into the SQL text rather than bound.
     */
    public static String datatable = "AM_WDM_TOTALCONTENT";
    /**
     * Result of the last findWebpageDefacementStatus run, always between 0 and 100 because
     * computeScriptPercentageModified caps it.
     */
    public int scriptPercentModified = 0;
    // Stores the text percentage modified value
    public int textPercentModified = 0;
    // Stores XML document of the original web content
    public Document controlXMLDoc = null;
    // Stores XML document of the web content collected during the test
    public Document testXMLDoc = null;
    public StringBuilder dataCollected = new StringBuilder(); // Stores the availability, response time and error details collected
    /**
     * Request settings read by URLDataCollector and APIDatacollectorUtil; setProperties writes
     * into it, and being a Hashtable it cannot hold null values.
     */
    public Hashtable<String, Object> config = new Hashtable<String, Object>();
    /**
     * Result map of the last URLDataCollector run; getConnection reads its "responsecode" entry
     * and logs it on failure.
     */
    Map<String, Object> hm = new HashMap();
    /**
     * Last URL handed to getConnection or startDatacollection from the "urlToConnect" property.
     */
    String url;

    /**
     * Builds the HTML parser used when the XML parser fails and when child links are scraped from
     * a page.
     */
    static Parser getLegacyHtmlParser()
    {
    	final Parser htmlParser = Parser.htmlParser();
    	// Each tag not already in the parser's tag set is given the self-closing option as it is
    	// first met, so unknown tags written as <x/> can be parsed as closed.
    	htmlParser.tagSet().onNewTag(t -> t.set(Tag.SelfClose));
    	return htmlParser;
    }

    /**
     * Returns the parsed document, or null when jsoup throws; callers that call toString on the
     * result then get a NullPointerException, which findWebpageDefacementStatus uses to switch
     * parsers.
     */
    public Document getDoc(String response, Parser parser) {
    	Document xmlDocument = null;
        try {
        	// An empty base URI means relative links in the document are not resolved by jsoup.
        	xmlDocument = Jsoup.parse(response,"",parser);
        }
        catch (Exception ex) {
            AMLog.debug("WebpageDefacementUtil | getDoc() | Exception= "+ ex.getMessage());
            ex.printStackTrace();
        }
        return xmlDocument;
    }
    
    /**
     * Writes content to a new HTML file in the given secure folder and returns it; the result is
     * null only if getSecureFile throws, and a failed write still returns the file.
     */
    File writeToFile(String webContent,AMSecurityUtil.AMFolders folder, String resId,String type) 
    {
    	PrintWriter pw = null;
    	File file=null;
    	// Resource id, type and the current time in milliseconds make the name, e.g. resId 10001
    	// and type "Original" give "10001_Original_<millis>.html", so repeated writes do not
    	// overwrite each other.
    	String fileName = resId+"_"+type+"_"+System.currentTimeMillis()+".html";
    	try 
    	{
    		file = AMSecurityUtil.getSecureFile(folder,fileName);
    		// Parent folders are created on demand so the PrintWriter constructor does not fail on
    		// a missing directory.
    		if(!file.getParentFile().exists())
    		file.getParentFile().mkdirs();
    		
			// UTF-8 is named explicitly so output does not depend on the platform charset; println
			// appends a line separator after the content.
			pw = new PrintWriter(file,"UTF-8");
			pw.println(webContent);
		} catch (Exception e) 
		{
			 AMLog.debug("WebpageDefacementUtil | writeToFile() | resId= "+resId+" | type= "+type+" | Exception= "+e.getMessage());
		     e.printStackTrace();
		}
    	finally
    	{
    		// Closing in finally flushes the writer even when println failed, and a failing close
    		// is logged instead of thrown.
    		try 
    		{
				if (pw != null) {
				    pw.close();
				}
			} 
    		catch (Exception e) 
    		{
    			 AMLog.debug("WebpageDefacementUtil | writeToFile() | Exception in finally block | resId= "+resId+" | type= "+type+" | Exception= "+e.getMessage());
    		     e.printStackTrace();
			}
    	}
    	return file;
    }

    /**
     * Adds the number of text nodes of every element in the document to the textNodeCount field.
     */
    private void getTextNodeCount(Document xmlDoc) {
        int nodeCount = 0;
        try {
            for (Element element : xmlDoc.getAllElements()) {
                // textNodes returns only direct text children, so each text node is counted once,
                // under its own parent element.
                nodeCount = element.textNodes().size();
                textNodeCount += nodeCount;
            }
            if (AMLog.getLogLevel() == 4)
                AMLog.info("WebpageDefacementUtil | getTextNodeCount() | textNodeCount= "+textNodeCount);
        }
        catch (Exception ex) {
            AMLog.debug("WebpageDefacementUtil | getTextNodeCount() | | Exception= "+ ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Turns a count of modified script elements into a whole percentage of the control document's
     * script elements, rounded up and capped at 100.
     */
    int computeScriptPercentageModified(int modifiedScriptElementsCount) {
        if (AMLog.getLogLevel() == 4)
            AMLog.info("WebpageDefacementUtil | computeScriptPercentageModified() | controlXMLDoc ="+controlXMLDoc.data()+" | modifiedScriptElementsCount= "+modifiedScriptElementsCount);
        int scriptElementsCount = 0, scriptPercentageModification = 0;
        double percentModDouble;
        // Requires controlXMLDoc to be set; when it is null this line throws, and the caller's
        // catch handles it.
        Elements domElements = controlXMLDoc.getElementsByTag("script");
        if (domElements != null)
            scriptElementsCount = domElements.size();

        if (AMLog.getLogLevel() == 4)
            AMLog.info("WebpageDefacementUtil | computeScriptPercentageModified()  scriptElementsCount= "+scriptElementsCount);
        if (scriptElementsCount > 0) {
            // Example: 3 modified of 8 script elements gives 37.5, which Math.ceil raises to 38;
            // any non-zero change therefore yields at least 1.
            percentModDouble = (modifiedScriptElementsCount / (double) scriptElementsCount) * 100;
            scriptPercentageModification = (int) Math.ceil(percentModDouble);
        }
        else {
            // With no script elements in the control page, any modified script counts as 100
            // percent and zero modified counts as 0.
            if (modifiedScriptElementsCount > 0)
                return 100;
        }
        // The cap matters when the diff reports more modified scripts than the control has, e.g.
        // 12 of 8 gives 150, returned as 100.
        return scriptPercentageModification > 100 ? 100 : scriptPercentageModification;
    }

    /**
     * Compares comparisonContent with originalContent and stores the script and text percentages
     * in the fields, adding details to modificationDetails; every failure is logged, not thrown.
     */
    public void findWebpageDefacementStatus(String comparisonContent, String originalContent, Properties props) {
        XMLDiffGenerator xmlDiff = null;
        ArrayList<Properties> modifiedElementDetails = new ArrayList<Properties>();
        ArrayList<Properties> modifiedTextDetails = new ArrayList<Properties>();
        int scriptThreshold = 100, textThreshold = 100;
        int modifiedScriptElementsCount = 0;

        String resId = props.getProperty("resourceid");
        if (AMLog.getLogLevel() == 4)
            AMLog.info("WebpageDefacementUtil | findWebpageDefacementStatus() | resId="+resId);
        try {
            // Both percentages start at 0 so a run that fails partway reports no modification
            // instead of the previous run's values.
            textPercentModified = 0;
            scriptPercentModified = 0;
            try {
                // Thresholds default to 100; a value that fails to parse stops the block, e.g. a
                // bad scriptPercent leaves textThreshold at 100 even if it was valid.
                if (props.containsKey("scriptPercent"))
                    scriptThreshold = Integer.parseInt(props.getProperty("scriptPercent"));
                if (props.containsKey("textPercent"))
                    textThreshold = Integer.parseInt(props.getProperty("textPercent"));
            }
            catch (Exception e) {
                AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | getting threshold percent | Exception= "+e.getMessage()+" Props: ");
                ConfMonitorUtil.printConfprops(props);
                e.printStackTrace();
            }

            try {
            	// The test document is the fetched copy and the control document is the stored
            	// original; XMLDiffGenerator takes them in that order.
            	testXMLDoc=getDoc(comparisonContent,Parser.xmlParser());
            	controlXMLDoc = getDoc(originalContent,Parser.xmlParser());
                // The diff is built from the re-serialised documents, so both inputs have passed
                // through the same parser before being compared.
                xmlDiff = new XMLDiffGenerator(testXMLDoc.toString(), controlXMLDoc.toString(),Parser.xmlParser());
                String domainsToExclude = props.getProperty("domainsToExclude");
                // domainsToExclude is a JSON array of strings, e.g. ["a.com","b.com"]; a bad array
                // is logged and the diff then runs without exclusions.
                if(StringUtils.isNotEmpty(domainsToExclude)) {
                	try {
                		ArrayList<String> domains = new ArrayList<>();
                		JSONArray domainsList = new JSONArray(domainsToExclude);
                		for(int i=0;i<domainsList.length();i++) {
                			domains.add(domainsList.getString(i));
                		}
                		xmlDiff.setDomainList(domains);
                	} catch(Exception e) {
                		AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | Exception occured on setting domain list :: " +e.getMessage());
                	}
                }
            }
            catch (Exception ex) {
            	// Reached mostly when getDoc returned null and toString threw, so the same two
            	// strings are retried with the lenient HTML parser.
            	AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | XML parser Exception | fileForComparison ="+testXMLDoc+" | fileWithOriginalContent ="+controlXMLDoc+" | Exception= " +ex.getMessage());
                ex.printStackTrace();
                try {
                	AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | Failed with XML parser | Going to try with HTML parser");
                	testXMLDoc=getDoc(comparisonContent,getLegacyHtmlParser());
                	controlXMLDoc = getDoc(originalContent,getLegacyHtmlParser());
                    // If this also fails xmlDiff can still be null, and the next call throws into
                    // the outer catch, leaving both percentages at 0.
                    xmlDiff = new XMLDiffGenerator(testXMLDoc.toString(), controlXMLDoc.toString(),getLegacyHtmlParser());
                }
                catch(Exception exc) {
                	AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | HTML parser Exception = "+exc.getMessage());
                	exc.printStackTrace();
                }
            }

            // Both find calls have to run before the getters below, which return the lists those
            // calls fill.
            xmlDiff.findModifiedTextContent();
            xmlDiff.findModifiedElements();
            modifiedElementDetails = xmlDiff.getModifiedElementDetails();
            modifiedTextDetails = xmlDiff.getModifiedTextDetails();
            // Returns the raw count of modified script elements and records the element details
            // when they pass the threshold.
            modifiedScriptElementsCount = findElementDefacementStatus(modifiedElementDetails, scriptThreshold);
            textPercentModified = findTextDefacementStatus(modifiedTextDetails, textThreshold);
            // The percentage is computed again from the returned count, matching the value
            // findElementDefacementStatus compared against the threshold.
            scriptPercentModified = computeScriptPercentageModified(modifiedScriptElementsCount);

            if (AMLog.getLogLevel() == 4)
                AMLog.info("WebpageDefacementUtil | findWebpageDefacementStatus() | resId="+resId+" | textPercentModified ="+textPercentModified +" | scriptPercentModified= "+scriptPercentModified);
        }
        catch (Exception e) {
            // A failure here leaves whatever percentages were already assigned, which may be the
            // zeros set at the start.
            AMLog.debug("WebpageDefacementUtil | findWebpageDefacementStatus() | resId="+resId+" | modificationDetails ="+modificationDetails.toString()+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sorts the modified elements by tag name into JSON arrays, adds them to modificationDetails
     * and returns how many were script elements.
     */
    public int findElementDefacementStatus(ArrayList<Properties> modifiedElementDetails, int scriptThreshold) {
        JSONArray scriptElements = new JSONArray();
        JSONArray imgElements = new JSONArray();
        JSONArray anchorElements = new JSONArray();
        JSONArray iframeElements = new JSONArray();
        JSONArray linkElements = new JSONArray();
        int scriptPercentageModification = 0;
        if (AMLog.getLogLevel() == 4)
            AMLog.info("WebpageDefacementUtil | findElementDefacementStatus() | modifiedElementDetails="+modifiedElementDetails.toString()+" | scriptThreshold="+scriptThreshold);
        try {
            for (Properties element : modifiedElementDetails) {
                // A missing type becomes -1; a non-numeric value throws, and the catch then keeps
                // only the arrays filled so far.
                int type = Integer.parseInt(Util.getProperty(element, "type", "-1"));
                String testNode = StringUtils.trim(Util.getProperty(element, "testNode", ""));
                String controlNode = StringUtils.trim(Util.getProperty(element, "controlNode", ""));
                String nodeName = StringUtils.trim(Util.getProperty(element, "nodeName", ""));
                JSONObject tempObj = new JSONObject();
                tempObj.put("type", type);
                // Old and new markup are escaped as Java strings so quotes and line breaks survive
                // inside the JSON values.
                tempObj.put("oldValue", StringEscapeUtils.escapeJava(controlNode));
                tempObj.put("newValue", StringEscapeUtils.escapeJava(testNode));
                tempObj.put("nodeName", nodeName);
                // The two if-chains are independent: script and a are checked first, then link,
                // img and iframe, so names outside these five are dropped.
                if (nodeName.equals("script"))
                    scriptElements.put(tempObj);
                else if (nodeName.equals("a"))
                    anchorElements.put(tempObj);
                if (nodeName.equals("link"))
                    linkElements.put(tempObj);
                else if (nodeName.equals("img"))
                    imgElements.put(tempObj);
                else if (nodeName.equals("iframe"))
                    iframeElements.put(tempObj);
            }
            // Script changes are judged relative to the control page's script count, e.g. 1
            // changed of 4 gives 25, which is kept only if the threshold is below 25.
            scriptPercentageModification = computeScriptPercentageModified(scriptElements.length());
            // Script changes are recorded only when the percentage strictly exceeds the threshold,
            // so with the default of 100 they are never recorded.
            if (scriptElements.length() > 0 && scriptPercentageModification > scriptThreshold)
                modificationDetails.put("scriptElements", scriptElements);

            // Anchor, image, link and iframe changes have no threshold; any single change is
            // recorded.
            if (anchorElements.length() > 0)
                modificationDetails.put("anchorElements", anchorElements);

            if (imgElements.length() > 0)
                modificationDetails.put("imgElements", imgElements);

            if (linkElements.length() > 0)
                modificationDetails.put("linkElements", linkElements);

            if (iframeElements.length() > 0)
                modificationDetails.put("iframeElements", iframeElements);
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil | findElementDefacementStatus() | modifiedElementDetails ="+modifiedElementDetails.toString()+" | scriptThreshold ="+scriptThreshold+" | modificationDetails ="+modificationDetails.toString()+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }
        // The count is returned even when the threshold kept scripts out of modificationDetails,
        // so the caller's percentage still reflects them.
        return scriptElements.length();
    }

    /**
     * Computes the percentage of control text nodes that changed and records the changed texts in
     * modificationDetails when it exceeds the threshold.
     */
    public int findTextDefacementStatus(ArrayList<Properties> modifiedTextDetails, int textThreshold) {
        if (AMLog.getLogLevel() == 4)
            AMLog.info("WebpageDefacementUtil | findTextDefacementStatus() | modifiedTextDetails="+modifiedTextDetails.toString()+" | textThreshold ="+textThreshold);
        int modifiedTextcount = 0, textPercentageModification = 0;
        double percentModDouble;
        try {
            // Requires controlXMLDoc to be set by the caller first.
            getTextNodeCount(controlXMLDoc);
            modifiedTextcount = modifiedTextDetails.size();
            if (textNodeCount > 0) {
                // Example: 5 modified texts over 12 text nodes gives 41.67, rounded up to 42.
                percentModDouble = (modifiedTextcount / (double) textNodeCount) * 100;
                textPercentageModification = (int) Math.ceil(percentModDouble);
            }
            else if (modifiedTextcount > 0)
                textPercentageModification = 100;
            // The comparison uses the uncapped value, so with the default threshold of 100 the
            // texts are recorded only when the diff reports more changes than there are text
            // nodes, e.g. 30 of 20 gives 150.
            if (textPercentageModification > textThreshold) {
                JSONArray textElements = new JSONArray();
                for (Properties element : modifiedTextDetails) {
                    int type = Integer.parseInt(Util.getProperty(element, "type", "-1"));
                    String testNode = StringUtils.trim(Util.getProperty(element, "testNode", ""));
                    String controlNode = StringUtils.trim(Util.getProperty(element, "controlNode", ""));
                    JSONObject tempObj = new JSONObject();
                    tempObj.put("type", type);
                    // Unlike the element entries, text values are stored unescaped.
                    tempObj.put("oldValue", controlNode);
                    tempObj.put("newValue", testNode);
                    textElements.put(tempObj);
                }
                modificationDetails.put("textElements", textElements);
            }
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil | findTextDefacementStatus() | modifiedTextDetails ="+modifiedTextDetails.toString()+" | textThreshold ="+textThreshold+" | modificationDetails ="+modificationDetails.toString()+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }

        // Capped at 100 only on return, after the threshold test above.
        return textPercentageModification > 100 ? 100 : textPercentageModification;
    }

    /**
     * Stores fetched content for a resource: the first call inserts matching 'Original' and
     * 'ForComparison' rows, later calls only replace the 'ForComparison' row.
     */
    public void insertCollectedData(String resourceId, String webContent, long dcTime) {
        PreparedStatement ps = null;
        Long resId = -1L;
        try {
            resId = Long.parseLong(resourceId);
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil | setContentTableData() | Parsing resourceId ="+resourceId+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }

        // A resource id that fails to parse stays -1 and is rejected here along with zero and
        // negative ids.
        if (resId <= 0) {
            AMLog.debug("WebpageDefacementUtil | setContentTableData() | resId<=0 | resourceId ="+resourceId);
            return;
        }
        // Content is stored HTML-escaped, so readers such as getContentForResource return the
        // escaped form.
        webContent = StringEscapeUtils.escapeHtml4(webContent);

        boolean firstDC = true;
        try {
            if (AMLog.getLogLevel() == 4)
                AMLog.info("WebpageDefacementUtil | setContentTableData() | resId ="+resId+" | dcTime ="+dcTime);
            if (datatable != null && !"".equals(datatable)) {
                ResultSet rs = null;
                try {
                    // Looks for an existing 'Original' row; if this lookup throws, firstDC stays
                    // true and the insert branch runs.
                    rs = AMConnectionPool.executeQueryStmt("select " + DBQueryUtil.escapeDBColumn("contentstatus") + " from " + datatable + " where " + DBQueryUtil.escapeDBColumn("resourceid") + "=" + resId + " and " + DBQueryUtil.escapeDBColumn("contentstatus") + "='Original'");
                    if (rs.next())
                        firstDC = false;
                }
                catch (Exception e) {
                    AMLog.debug("WebpageDefacementUtil | setContentTableData() | outside (updateOriginalContent) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+e.getMessage());
                    e.printStackTrace();
                }
                finally {
                    AMConnectionPool.closeResultSet(rs);
                }

                // On the first collection both rows get the same content and time, so the first
                // later comparison starts from identical copies.
                if (firstDC) {
                	if(DBQueryUtil.isMssql() && DBQueryUtil.isMssqlNoNVarcharSupport())
                	{   webContent = webContent.replace("'", "''");
                		String query = null;
                		try {
                			// The positional values assume the table's columns are ordered
                			// resource id, collection time, status, content, as named in the
                			// update statements.
                			query = "insert into " + datatable + " values (" + resId + "," + dcTime + ",'Original',N'" + webContent + "')";
                			AMConnectionPool.executeUpdateStmt(query);
                			query = "insert into " + datatable + " values (" + resId + "," + dcTime + ",'ForComparison',N'" + webContent + "')";
                			AMConnectionPool.executeUpdateStmt(query);
                		}
                		catch (Exception e) {
                			AMLog.debug("WebpageDefacementUtil | setContentTableData() in MSSQL database | inside (firstDC) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+e.getMessage());
                			e.printStackTrace();
                		}
                	}else
                	{
                		try {
                			// Elsewhere the values are bound, and DBQueryUtil.setNString binds the
                			// content as a national string.
                			ps = AMConnectionPool.getPreparedStatement("insert into " + datatable + " values (?,?,'Original',?)");
                			ps.setLong(1, resId);
                			ps.setLong(2, dcTime);
                			DBQueryUtil.setNString(ps, 3, webContent);
                			ps.executeUpdate();
                			ps = AMConnectionPool.getPreparedStatement("insert into " + datatable + " values (?,?,'ForComparison',?)");
                			ps.setLong(1, resId);
                			ps.setLong(2, dcTime);
                			DBQueryUtil.setNString(ps, 3, webContent);
                			ps.executeUpdate();
                		}
                		catch (Exception e) {
                			AMLog.debug("WebpageDefacementUtil | setContentTableData() | inside (firstDC) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+e.getMessage());
                			e.printStackTrace();
                		}
                	}
                }
                else {
                    // After the first collection only the comparison copy changes; the 'Original'
                    // row keeps its baseline until overwriteOriginalContentWDM replaces it.
                    if(DBQueryUtil.isMssql() && DBQueryUtil.isMssqlNoNVarcharSupport())
                	{
                    	webContent = webContent.replace("'", "''");
                		String query = null;
                		try {
                			query = "update " + datatable + " set " + DBQueryUtil.escapeDBColumn("collectiontime") + "=" + dcTime + "," + DBQueryUtil.escapeDBColumn("content") + "=N'" + webContent + "' where " + DBQueryUtil.escapeDBColumn("resourceid") + "=" + resId + " and " + DBQueryUtil.escapeDBColumn("contentstatus") + "='ForComparison'";
                			AMConnectionPool.executeUpdateStmt(query);
                		}
                		catch (Exception e) {
                			AMLog.debug("WebpageDefacementUtil | setContentTableData() for MSSQL Database | outside (firstDC) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+e.getMessage());
                			e.printStackTrace();
                		}
                	} else
                	{
                		try {
                    		// The status filter keeps the 'Original' row untouched.
                    		ps = AMConnectionPool.getPreparedStatement("update " + datatable + " set " + DBQueryUtil.escapeDBColumn("collectiontime") +"=?," +DBQueryUtil.escapeDBColumn("content") + "=? where " + DBQueryUtil.escapeDBColumn("resourceid") + "=? and " + DBQueryUtil.escapeDBColumn("contentstatus") + "='ForComparison'");
                    		ps.setLong(1,dcTime);
                    		DBQueryUtil.setNString(ps, 2, webContent);
                    		ps.setLong(3,resId);
                        
                    		 
                    		ps.executeUpdate();
                    	}
                		catch (Exception e) {
                			AMLog.debug("WebpageDefacementUtil | setContentTableData() | outside (firstDC) | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+e.getMessage());
                			e.printStackTrace();
                		}
                	}
                }
            }
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil | setContentTableData() | resId ="+resId+" | dcTime ="+dcTime+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }
        finally {
            // Only the last prepared statement assigned to ps is closed here.
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * Returns the stored content whose status equals type, such as 'Original' or 'ForComparison',
     * or "" when the id is invalid, the table name is empty, no row matches or the query fails.
     */
    public String getContentForResource(String resourceId, String type) {
        Long resId = -1L;
        try {
            resId = Long.parseLong(resourceId);
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil | getContentForResource() | Parsing resourceId ="+resourceId+" | type ="+type+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }

        // Parse failures leave resId at -1, so they return "" here too.
        if (resId <= 0) {
            AMLog.debug("WebpageDefacementUtil | getContentForResource() | resId<=0 | resourceId ="+resourceId+" | type ="+type);
            return "";
        }

        String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (datatable == null || "".equals(datatable)) {
                return "";
            }
            query = "select " + DBQueryUtil.escapeDBColumn("content") + " from " + datatable + " where " + DBQueryUtil.escapeDBColumn("resourceid") + "=? and " + DBQueryUtil.escapeDBColumn("contentstatus") + "=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resId);
            ps.setString(2, type);
            rs = AMConnectionPool.executeQuery(ps);
            // Concatenating with "" turns a SQL NULL content into the text "null".
            if (rs.next())
                return "" + rs.getString("content");
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil | getContentForResource() | resId ="+resId+" | type ="+type+" | datatable ="+datatable+" | query ="+query+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "";
    }
    
    /**
     * Makes the latest fetched content the new baseline by copying the 'ForComparison' content
     * into every row of the resource, then resets the related configuration rows.
     */
    public void overwriteOriginalContentWDM(long resourceId) {
        PreparedStatement ps = null;
        boolean queryExecutionStatus = false;
        // The database type comes from the server properties here, not from DBQueryUtil.isMssql as
        // in insertCollectedData.
        String dbType = AMAutomaticPortChanger.props.getProperty("am.dbserver.type");
        if("mssql".equalsIgnoreCase(dbType))
        {
        	String query = null;
        	String content = null;
        	ResultSet rs = null;
        	try
        	{
        		// The MSSQL path reads the comparison content and writes it back as a literal. The
        		// content read here is already HTML-escaped and only has its quotes doubled before
        		// the update.
        		query = "select " + DBQueryUtil.escapeDBColumn("content") + " from " + datatable + " where " + DBQueryUtil.escapeDBColumn("resourceid") + "=" + resourceId + " and " + DBQueryUtil.escapeDBColumn("contentstatus") + "='ForComparison'";
        		rs = AMConnectionPool.executeQueryStmt(query);
        		if(rs.next())
        		{
        			content = rs.getString(1);
        		}
        		if(content != null)
        		{
        			content = content.replace("'", "''");
        			// No status filter is used, so both the 'Original' and 'ForComparison' rows
        			// receive the content and the current time.
        			query = "update " + datatable + " set " + DBQueryUtil.escapeDBColumn("collectiontime") + "=" + System.currentTimeMillis() + ","+DBQueryUtil.escapeDBColumn("content")+"=N'"+content+"' where " +
        					DBQueryUtil.escapeDBColumn("resourceid") + "=" + resourceId;
        			AMConnectionPool.executeUpdateStmt(query);
        			AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() is called for resourceId ="+resourceId);
        			queryExecutionStatus = true;
        		}
        	}catch (Exception e) {
        		AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() for MSSQL DB | resourceId ="+resourceId+" | query ="+query+" | Exception= "+e.getMessage());
        		e.printStackTrace();
        	}
        	finally
        	{
        		AMConnectionPool.closeResultSet(rs);
        	}
        }
        else {
        	try {
        		// Elsewhere a single statement copies the content through a subquery, with
        		// parameters 2 and 3 both bound to the same resource id.
        		ps = AMConnectionPool.getPreparedStatement("update " + datatable + " set " + DBQueryUtil.escapeDBColumn("collectiontime") + "=?," + DBQueryUtil.escapeDBColumn("content") + "=(select " + DBQueryUtil.escapeDBColumn("content") + " from " + datatable + " where " + DBQueryUtil.escapeDBColumn("resourceid") + "=? and " + DBQueryUtil.escapeDBColumn("contentstatus") + "='ForComparison') where " + DBQueryUtil.escapeDBColumn("resourceid") + "=?");
        		ps.setLong(1, System.currentTimeMillis());
        		ps.setLong(2, resourceId);
        		ps.setLong(3,resourceId);

        		ps.executeUpdate(); 
        		AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() is called for resourceId ="+resourceId);
        		queryExecutionStatus = true;

        	} catch (Exception e) {
        		AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() | resourceId ="+resourceId+" | Exception= "+e.getMessage());
        		e.printStackTrace();
        	} finally{
        		AMConnectionPool.closePreparedStatement(ps);
        	}
        }
        
        try {
        	// The configuration rows are reset only when the content update ran without an
        	// exception.
        	if(queryExecutionStatus)
        	{
        		// Sets the latest rows of the three listed attribute ids to 'No';
        		// isDefacedandOneHourElapsed looks for 'Yes' in the same rows.
        		ps = AMConnectionPool.getPreparedStatement("update AM_CONFIGURATION_INFO set "+DBQueryUtil.escapeDBColumn("confvalue")+"='No' where " + DBQueryUtil.escapeDBColumn("resourceid")+"=? and "+DBQueryUtil.escapeDBColumn("attributeid")+" IN (73108,73109,73110) and " +DBQueryUtil.escapeDBColumn("latest")+"=1");
        		ps.setLong(1, resourceId);
        		ps.executeUpdate();
        		// The cached configuration for the resource is dropped so later reads see the new
        		// values.
        		DBUtil.removeConfigDataForResIdFromCache(Long.toString(resourceId)); 
        	} else {
        		AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() failed for resourceId ="+resourceId);
        	}
        }catch (Exception e) {
        	AMLog.debug("WebpageDefacementUtil | overwriteOriginalContentWDM() | Removing the  | resourceId ="+resourceId+" | Exception= "+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * Builds the list of links shown for picking child monitors: existing children first
     * (checked), then the main URL and links scraped from the page (unchecked), up to 100 entries.
     */
    public JSONArray getChildNodesToBeAdded(Properties props, boolean returnCurrentChildsOnly) {
        String domainUrl = props.getProperty("DomainURL");
        String resId = props.getProperty("resourceid");
        String textPercent = props.getProperty("textPercent");
        String scriptPercent = props.getProperty("scriptPercent");
        long resourceid = -1;
        JSONArray linksToAdd = new JSONArray();
        JSONObject mainUrlProp = new JSONObject();
        List<String> tempLinkList = new ArrayList<String>();
        HashMap<String, HashMap<String, String>> childMonitorsMap = new HashMap<String, HashMap<String, String>>();
        int count = 0;

        if (StringUtils.isNotEmpty(resId)) {
            try {
                resourceid = Long.parseLong(resId);
            }
            catch (Exception e) {
                AMLog.debug("WebpageDefacementUtil: getChildNodesToBeAdded()| parsing resID | Exception: " +e.getMessage()+ " | props: ");
                ConfMonitorUtil.printConfprops(props);
            }
        
        // A missing or unparsable id leaves resourceid at -1, so no existing children are listed.
        if (resourceid > 0) {
            try {
            	// Keys of the returned map are child link URLs, and tempLinkList keeps them so the
            	// same URL is not offered twice.
            	childMonitorsMap = getChildDetailsofWDM(resourceid);
               for(String key: childMonitorsMap.keySet())  
                {  
            	   HashMap<String, String> childMonitor = childMonitorsMap.get(key); 
            	   JSONObject json = new JSONObject();
                   json.put("displayname", childMonitor.get("displayname"));
                   json.put("href", AMSecurityUtil.encodeHTMLAttribute(key));
                   json.put("textPercent", childMonitor.get("textPercent"));
                   json.put("scriptPercent", childMonitor.get("scriptPercent"));
                   json.put("checked", "true");
                   tempLinkList.add(key);
                   linksToAdd.put(json);
               
                }  
            }
            catch (Exception e) {
                AMLog.debug("WebpageDefacementUtil: getChildNodesToBeAdded()| Fetching monitors already present under resourceid=" +resourceid+ " | Exception: " +e.getMessage()+ " | props: ");
                ConfMonitorUtil.printConfprops(props);
                e.printStackTrace();
            }
            }
        }

        // With returnCurrentChildsOnly the page is not fetched and only existing children are
        // returned.
        if (returnCurrentChildsOnly) {
            return linksToAdd;
        }
       

        try {
            if (!tempLinkList.contains(domainUrl)) {
                // A domain URL without "://" makes index 1 throw here, and the catch below skips
                // adding the main URL.
                mainUrlProp.put("displayname", AMSecurityUtil.encodeHTMLAttribute(getTruncatedDisplayName(domainUrl.split("://")[1])));
                mainUrlProp.put("href", AMSecurityUtil.encodeHTMLAttribute(domainUrl));
                mainUrlProp.put("textPercent", AMSecurityUtil.encodeHTMLAttribute(textPercent));
                mainUrlProp.put("scriptPercent", AMSecurityUtil.encodeHTMLAttribute(scriptPercent));
                mainUrlProp.put("checked", "false");
                tempLinkList.add(domainUrl);
                linksToAdd.put(mainUrlProp);
            }
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil: getChildNodesToBeAdded()| mainUrlProp | mainUrlProp: " +mainUrlProp+ " linksToAdd= " +linksToAdd+ " | Exception: " +e.getMessage()+ " | props: ");
            ConfMonitorUtil.printConfprops(props);
            e.printStackTrace();
        }
        
        // setProperties fills config with this URL, and the REST call returns the page body used
        // for link scraping.
        setProperties(props, domainUrl);
		String webContent = APIDatacollectorUtil.getRestAPIResult(config);
        try {
            // The cap counts entries already in the list, e.g. 3 children plus the main URL leave
            // room for 96 scraped links.
            count = linksToAdd.length();
            if (webContent != null && !"".equals(webContent)) {
                // The lenient HTML parser is used because scraped pages need not be well-formed
                // XML.
                Document doc = Jsoup.parse(webContent,"UTF-8",getLegacyHtmlParser());
                Elements links = doc.getElementsByTag("a");
                for (Element link : links) {
                    String linkHref = link.attr("href");
                    if (linkHref != null && !"".equals(linkHref)) {
                        String validLink = "";
                        // Each href is resolved against the domain URL before it is compared or
                        // stored.
                        validLink = getValidLink(domainUrl, linkHref);
                        // tempLinkList drops duplicates, including links equal to an existing
                        // child or to the main URL. Links are compared after resolution by
                        // getValidLink, so "/a" and "a" resolve to the same entry when the
                        // monitored URL is the site root.
                        if (!tempLinkList.contains(validLink) && validLink != null && !"".equals(validLink)) {
                            JSONObject json = new JSONObject();
                            json.put("displayname", AMSecurityUtil.encodeHTMLAttribute(getTruncatedDisplayName(validLink.split("://")[1])));
                            json.put("href", AMSecurityUtil.encodeHTMLAttribute(validLink));
                            json.put("textPercent", AMSecurityUtil.encodeHTMLAttribute(textPercent));
                            json.put("scriptPercent", AMSecurityUtil.encodeHTMLAttribute(scriptPercent));
                            json.put("checked", "false");
                            tempLinkList.add(validLink);
                            linksToAdd.put(json);
                            count++;
                            // The cap is checked after each addition, so the loop stops once the
                            // list has reached 100 entries.
                            if (count >= 100)
                                break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil: getChildNodesToBeAdded() | webContent: " +webContent+ " linksToAdd= " +linksToAdd+" | Exception: " +e.getMessage()+ " | props: ");
            ConfMonitorUtil.printConfprops(props);
            e.printStackTrace();
         }
        
        return linksToAdd;
    }

    /**
     * Returns at most 99 characters, e.g. a 150-character name keeps its first 99; null becomes
     * "webpageUrl".
     */
    public String getTruncatedDisplayName(String displayName) {
        String truncatedDisplayName = displayName == null ? "webpageUrl" : displayName;
        if (truncatedDisplayName.length() > 99)
            truncatedDisplayName = truncatedDisplayName.substring(0, 99);
        return truncatedDisplayName;
    }

    /**
     * Resolves an href found on the page to an absolute URL, or returns "" when it cannot be
     * resolved.
     */
    private String getValidLink(String domainUrl, String linkHref) {
        try {
            if (linkHref == null || "".equals(linkHref) || domainUrl == null || "".equals(domainUrl))
                return "";

            // Anything already containing "://" is taken as absolute and returned unchanged.
            if (linkHref.contains("://")) {
                return linkHref;
            }
            else if (linkHref.startsWith("//")) {
                if (domainUrl.contains("://")) {
                    String protocol = domainUrl.split("://")[0];
                    if (protocol != null && !"".equals(protocol))
                        return protocol + ":" + linkHref;
                    else
                        return "";
                }
                else return "http:" + linkHref;
            }
            else if (linkHref.startsWith("#")) {
                if (domainUrl.endsWith("/"))
                    domainUrl = domainUrl.substring(0, domainUrl.length() - 1);
                return domainUrl + linkHref;
            }
            else {
                // A link without a host after resolving, e.g. "mailto:", is no page to monitor.
                String resolved = new URL(new URL(domainUrl), linkHref).toString();
                return resolved.contains("://") ? resolved : "";
            }
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil: getValidLink() | domainUrl: " +domainUrl.toString()+ " | linkHref: "+linkHref+" | Exception: " +e.getMessage());
            e.printStackTrace();
        }
        // Reached when the URL constructors throw, for example on a malformed domain URL.
        return "";
    }
   

    /**
     * Returns details of the child monitors of a parent, keyed by each child's link URL, holding
     * encoded display name, thresholds and resource id; on error the map holds whatever was read
     * before it.
     */
    public HashMap<String, HashMap<String, String>> getChildDetailsofWDM(long resourceid) {
        long resTypeId = -1L;
        List<String> childMonitorIds = new ArrayList<String>();
        Map<String, HashMap<String, String>> returnMap = new HashMap<String, HashMap<String, String>>();
        HashMap<String, String> hm;
        String query = null;
        String childMonitorIdsAsString = null;
        ResultSet queryResult = null;
        try {
            // Per-type argument tables are named AM_ARGS_ followed by this base id.
            resTypeId = NewMonitorUtil.getBaseId("WebpageDefacementMonitor");
            // The id goes through int, so an id above Integer.MAX_VALUE fails here and the catch
            // returns an empty map.
            childMonitorIds = DBUtil.getChildIdsFromParentChildMapper(Integer.parseInt(Long.toString(resourceid)));
            if (childMonitorIds.isEmpty()) {
                return (HashMap<String, HashMap<String, String>>) returnMap;
            }
            // List.toString gives "[11, 12]", which becomes "(11, 12)" for the IN clause; the
            // empty list was returned above because "()" would not be valid SQL.
            childMonitorIdsAsString = childMonitorIds.toString().replace("[", "(").replace("]", ")");
            query = "select " + DBQueryUtil.escapeDBColumn("resourceid") + "," + DBQueryUtil.escapeDBColumn("linkURL") + "," + DBQueryUtil.escapeDBColumn("scriptPercent") + "," + DBQueryUtil.escapeDBColumn("textPercent") + " from AM_ARGS_" + resTypeId + " where " + DBQueryUtil.escapeDBColumn("resourceid") +
                    " IN " + childMonitorIdsAsString;
            queryResult = AMConnectionPool.executeQueryStmt(query);
            while (queryResult.next()) {
            	String resId =  Long.toString(queryResult.getLong("resourceid"));
            	hm = new HashMap<String, String>();
                hm.put("displayname", AMSecurityUtil.encodeHTMLAttribute(DBUtil.getDisplaynameforResourceID(resId)));
                hm.put("scriptPercent", AMSecurityUtil.encodeHTMLAttribute(queryResult.getString("scriptPercent")));
                hm.put("textPercent", AMSecurityUtil.encodeHTMLAttribute(queryResult.getString("textPercent")));
                hm.put("resourceid",resId );
                // Children sharing the same link URL overwrite each other, so the last row read
                // wins.
                returnMap.put(queryResult.getString("linkURL"), hm);
            }
        }
        catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil | getChildDetailsofWDM() | resourceId ="+resourceid+" | childMonitorIdsAsString ="+childMonitorIdsAsString+" | query ="+query+" | returnMap= " + returnMap.toString() +" | Exception= "+e.getMessage());
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(queryResult);
        }
        return (HashMap<String, HashMap<String, String>>) returnMap;
    }
    /**
     * Returns true only when the newest 'Yes' among the three listed attribute rows is at least an
     * hour old; any error returns false.
     */
    public boolean isDefacedandOneHourElapsed(String resId) {
    	String query = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        long timeOfDefacement = -1;
        long timeElapsed = -1;
        try {
           
           // max returns one row even when nothing matches, with a NULL value.
           query = "select max("+DBQueryUtil.escapeDBColumn("collectiontime")+") from AM_CONFIGURATION_INFO where " + DBQueryUtil.escapeDBColumn("resourceid")+"=? and "  +DBQueryUtil.escapeDBColumn("attributeid")+" IN (73108,73109,73110) and " +DBQueryUtil.escapeDBColumn("latest")+"=1 and "+DBQueryUtil.escapeDBColumn("confvalue")+" like 'Yes'";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, AMSecurityUtil.parseLong(resId));
            rs = AMConnectionPool.executeQuery(ps);
               
           if (rs.next()) {
        	   // getLong reads SQL NULL as 0, so a resource with no 'Yes' row returns false here.
        	   timeOfDefacement = rs.getLong(1);
        	   if (timeOfDefacement<=0) {
        		   return false;
        	   } else {
        		   
        		   // collectiontime is treated as epoch milliseconds; e.g. 3,599,999 ms ago gives
        		   // 3599 seconds, still under 3600, so false.
        		   timeElapsed= (System.currentTimeMillis()- timeOfDefacement)/1000;
        		   if(timeElapsed<3600) {
        			   return false;
        		   } else {
        	           return true;
        		   }
        	   }
           }
           return false;
       }
       catch (Exception e) {
            AMLog.debug("WebpageDefacementUtil | isDefaced() | resId ="+resId+" | query ="+query+" | Exception= "+e.getMessage());
            e.printStackTrace();
            return false;
       } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
       }          
    }
    
    /**
     * Tests the URL through getConnection and sets "authentication" to "passed" or "failed" in the
     * same props object it returns.
     */
    public Properties discover(Properties props){
        try{
            boolean conn = getConnection(props);
            if(!conn){
                props.put("authentication","failed");
                AMLog.debug("WebpageDefacementUtil: discover() Authentication got failed. | props = ");
                ConfMonitorUtil.printConfprops(props);
                return props;
            }
            props.put("authentication","passed");
        }
        catch(Exception e) {
            props.put("authentication","failed");
            AMLog.debug("WebpageDefacementUtil: discover() Authentication got failed. | Exception="+e.getMessage() + " | props = ");
            ConfMonitorUtil.printConfprops(props);
            e.printStackTrace();
        }
        return props;
    }
   
    /**
     * Fetches the page from "urlToConnect" and returns true only on HTTP 200; each outcome appends
     * availability lines to dataCollected, and failures also set "error" in props.
     */
    boolean getConnection(Properties props) {
        url = props.getProperty("urlToConnect");        
        setProperties(props, url);
        // The start time is taken after setProperties, so the response time covers only the
        // collector call.
        long currTime = System.currentTimeMillis();
        int responseCode = -1;
        try {
            URLDataCollector urlDC = new URLDataCollector();
           
           
            hm = urlDC.startDatacollection(config);
           
           
            try {
                // A missing or non-numeric code leaves responseCode at -1, which the branch below
                // treats as a connectivity error.
                responseCode =  Integer.parseInt( (String) hm.get("responsecode") );
            }catch(Exception ex) {
            	AMLog.debug("WebpageDefacementUtil: getConnection() | Exception while parsing response code | hm=" +hm.toString()+" | Exception :" +ex.getMessage());
            	ConfMonitorUtil.printConfprops(props);
                ex.printStackTrace();
            }
           
            // Availability is written as 0 on success and 1 on failure; the response time is in
            // milliseconds.
            if (responseCode == 200) {
        
                    long respTime1 = System.currentTimeMillis() - currTime;
                    dataCollected.append("script_availability=0").append("\n");
                    dataCollected.append("script_responsetime=").append(respTime1).append("\n");
                    return true;
               
            }
             
            else if(responseCode == -1 || responseCode == 0)
            {
            	// A code of -1 or 0 means no HTTP status was obtained, so a connectivity message
            	// key is recorded.
            	AMLog.debug("WebpageDefacementUtil: getConnection() | hm=" +hm.toString());
            	ConfMonitorUtil.printConfprops(props);
            	dataCollected.append("script_availability=1").append("\n");
                dataCollected.append("custom_dc_error_message=").append("am.webclient.website.defacement.connectivity.error").append("\n");
                dataCollected.append("custom_dc_error_code=").append("error").append("\n");
                props.put("error", "am.webclient.website.defacement.connectivity.error");
                return false;
            }
            else
            {
            	AMLog.debug("WebpageDefacementUtil: getConnection() | hm=" +hm.toString());
            	ConfMonitorUtil.printConfprops(props);
            	dataCollected.append("script_availability=1").append("\n");
                // For other codes the message is the localised text for the status code followed
                // by the troubleshooting text.
                dataCollected.append("custom_dc_error_message=").append(FormatUtil.getString(String.valueOf(responseCode))).append(FormatUtil.getString("am.webclient.website.defacement.troubleshooting.link")).append("\n");
                dataCollected.append("custom_dc_error_code=").append("error").append("\n");
                props.put("error", FormatUtil.getString(String.valueOf(responseCode)) + FormatUtil.getString("am.webclient.website.defacement.troubleshooting.link"));
                return false;
            }
        }
        catch (Exception ex) {
            // Exceptions from the collector are recorded as an authentication failure message.
            AMLog.debug("WebpageDefacementUtil: getConnection() | hm=" +hm.toString()+" | Exception :" +ex.getMessage());
            ConfMonitorUtil.printConfprops(props);
            ex.printStackTrace();
            dataCollected.append("script_availability=1").append("\n");
            dataCollected.append("custom_dc_error_message=").append(FormatUtil.getString("am.webclient.discovery.host.authentication.text2")).append(FormatUtil.getString("am.webclient.website.defacement.troubleshooting.link")).append("\n");
            dataCollected.append("custom_dc_error_code=").append("error").append("\n");
            props.put("error", "am.webclient.discovery.host.authentication.text2");
            return false;
        }
    }
   

    /**
     * Runs one collection; getConnection writes its own results to dataCollected, and this catch
     * adds lines only when an exception escapes it.
     */
    public void startDatacollection(Properties props) {
        boolean cc = false;
        try {
            url = props.getProperty("urlToConnect");
            cc = getConnection(props);
        }
        catch(Exception ex) {
            AMLog.debug("WebpageDefacementUtil: startDatacollection() | Exception: " +ex.getMessage());
            ConfMonitorUtil.printConfprops(props);
            ex.printStackTrace();
            // cc is assigned only when getConnection returns normally, so when getConnection
            // itself throws it is still false here.
            if(cc) {
            	
                dataCollected.append("script_availability=0").append("\n");
                dataCollected.append("custom_dc_error_message=").append("am.webclient.discovery.es.responseError").append("\n");
            }
            else {
                dataCollected.append("script_availability=1").append("\n");
                dataCollected.append("custom_dc_error_message=").append(ex.getMessage()).append("\n");
            }          
            dataCollected.append("custom_dc_error_code=").append("error").append("\n");
        }
    }

    /**
     * Fills config for a fetch of the given URL, including credentials and, when ProxyUtil
     * requires it, proxy settings.
     */
    public void setProperties(Properties property, String url){
    	config.put("mt", "URL");
        config.put("mn", "WDM");
        config.put("a", url);
        config.put("hn", "wdmHeader");
        config.put("hv", "wdmValue");
        config.put("webContent","yes");
        config.put("returnRespStr", "true");
        config.put("t","30");
 
        // Empty strings stand in for missing credentials because Hashtable.put throws on a null
        // value.
        if(property.get("UserName") == null){
            property.setProperty("UserName", "");
        }
        if(property.get("Password") == null){
            property.setProperty("Password", "");
        }        
        config.put("un", (String)property.get("UserName"));
        config.put("ps", (String)property.get("Password"));
        String urlHostName="";
        String fqdnHostName="";
        try
        {
        	// A malformed URL leaves both host names empty, and the proxy check below still runs
        	// with them.
        	urlHostName = new URL(url).getHost();
        	fqdnHostName = urlHostName;
        	try 
    		{
        		// The canonical name lets the proxy check match either the host as written or its
        		// resolved name; a failed lookup keeps the host as written.
        		InetAddress ia = InetAddress.getByName(urlHostName);
        		fqdnHostName = ia.getCanonicalHostName();
    		}
        	catch (Exception ex) 
        	{
				ex.printStackTrace();
			}
        	AMLog.info("WebpageDefacementUtil : setProperties : URL Host =====>"+urlHostName+" : canonicalHostName ======>"+fqdnHostName+" : For URL ===> "+url);
        	
        }catch (Exception e) 
        {
			e.printStackTrace();
		}
		if(ProxyUtil.isProxyRequired(urlHostName, fqdnHostName))
		{
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
			config.put("proxyHost", proxyprop.getProperty("host"));
			config.put("proxyPort", proxyprop.getProperty("port"));
			config.put("proxyUsername", proxyprop.getProperty("username"));
			config.put("proxyPassword", proxyprop.getProperty("password"));			
		}	
        config.put("clientversion", 5);
        // This second put replaces the "URL" value written at the start, so the collector always
        // sees "WebpageDefacementMonitor".
        config.put("mt", "WebpageDefacementMonitor");        
    }
}
