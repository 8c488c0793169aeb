/*
 * Supports a real-browser monitoring feature by holding recording-session state in static caches
 * and moving script, playback, screenshot and agent data between disk and database tables through
 * pooled JDBC statements. Test playback works as a queue: updateTestScriptTable adds or re-flags a
 * row, getTestPlayBackData, polled per agent, hands out one waiting row and marks it initialized,
 * and getTestPlayBackProperties decrypts that script and renumbers its begin_step lines.
 * Screenshot uploads flow from saveImageInDisk through unzipFile to insertFileInfoInDB, and
 * getRBMFiles later lists the files and names them after their steps. For editing,
 * getRealBrowserStepDetails parses script text into step maps using a command XML, and
 * updateStepDetails writes one edited step back into the text.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;
import com.calvodex.eum.util.Encrypter;
import com.me.apm.rbm.api.v3.model.RBMStepConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RealBrowserUtil{

    public static final int RBM_AVAILABILITY_ID = 8110;
    public static final int RBM_HEALTH_ID=8111;

    /**
     * Returned by the no-argument getFileExtension(); the private one-argument overload further
     * down parses a file name and does not use this value.
     */
    private static final String FILE_EXTENSION = "py";
    /**
     * Both script paths are relative, so they resolve against the process working directory;
     * test-playback scripts live in a "test" subfolder of the regular script folder.
     */
    private static final String TEST_SCRIPT_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "test";
    private static final String SCRIPT_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts";
    /**
     * saveImageInDisk writes each uploaded zip here and extracts it into a sibling folder; the
     * image table keeps only that folder's name, which getRBMFiles and getRBMCollectionTime pass
     * back to AMSecurityUtil.getSecureFile together with the screenshots folder.
     */
    public static final String SCREENSHOTS_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "ScreenShots";

    /**
     * Holds one result per script id until it is read: getScriptResult removes the entry, so a
     * second read for the same id returns null until setScriptResult runs again.
     */
    private static Properties scriptResult = new Properties();

    /**
     * As a regular expression this is "begin_ste" followed by zero or more "p" characters, and
     * callers use find(), so any line that contains "begin_ste" anywhere matches, including a
     * commented-out begin_step line.
     */
    private static final String PATTERN = "begin_step*";

    /**
     * Filled only through setScriptPropsCache and never expired here; getTestPlayBackProperties
     * reads thinkTime, pageLoadTime and acceptUntrustedCert from the entry, so the entry must be
     * set before test playback is prepared.
     */
    private static HashMap<String, Properties> scriptCache = new HashMap();
    //thread safe map holding the step details of the real browser recorder
    private static ConcurrentHashMap<String, Properties> rbmStepDetailsCache = new ConcurrentHashMap<>();
    /**
     * Maps a recording key to Properties holding "userId" and "lastModifiedTime"; validateRBMKey
     * accepts a key only within five minutes of being set, and checkAndClearRBMRecordingCache and
     * clearRBMStepDetailsCache remove entries.
     */
    private static ConcurrentHashMap<String, Properties> rbmKeyvsUserIdCache = new ConcurrentHashMap<>();

    public RealBrowserUtil(){

    }

    /**
     * Stamps the current time into the caller's own Properties object before storing it, so
     * checkAndClearRBMRecordingCache can expire it five minutes later; storing again under the
     * same id replaces the entry and restarts that window.
     */
    public static void setRBMStepDetails(String scriptId, Properties stepDetails){
    	stepDetails.put("lastModifiedTime",""+System.currentTimeMillis());
        rbmStepDetailsCache.put(scriptId, stepDetails);
    }

    public static Properties getRBMStepDetails(String scriptId){
        return rbmStepDetailsCache.get(scriptId);
    }
    
    /**
     * A fresh Properties is built on each call, so setting an existing key replaces its user and
     * restarts the five-minute validity window checked by validateRBMKey.
     */
    public static void setUserIdForRBMKey(String rbmKey, String userId) {
        Properties prop = new Properties();
        prop.setProperty("userId", userId);
        prop.setProperty("lastModifiedTime",""+System.currentTimeMillis());
        rbmKeyvsUserIdCache.put(rbmKey, prop);		
	}
	
	/**
	 * Returns an empty string for an unknown key; it does not look at the entry's age, which only
	 * validateRBMKey and the cache sweep check.
	 */
	public static String getUserIdForRBMKey(String rbmKey) {
		String userId = "";
		if(rbmKeyvsUserIdCache.containsKey(rbmKey)) {
			userId = rbmKeyvsUserIdCache.get(rbmKey).getProperty("userId","");
		}
		return userId;		
	}

    /**
     * Reading removes the result, so each stored result can be fetched only once.
     */
    public static String getScriptResult(String scriptId) {
        return (String) scriptResult.remove(scriptId);
    }

    public static void setScriptResult(String scriptId, String result) {
        scriptResult.setProperty(scriptId, result);
    }

    public static String getFileExtension() {
        return FILE_EXTENSION;
    }

    /**
     * Queues a test-playback row in the five columns scriptName, status, agentId, browserType,
     * deviceType, relying on the table's column order. If the insert fails with a message
     * containing "duplicate" the existing row only gets its STATUS changed; any other SQLException
     * is rethrown after the statement is closed. A missing or non-numeric agentId makes
     * Integer.parseInt throw NumberFormatException, which is not a SQLException and leaves the
     * method.
     */
    public void  updateTestScriptTable(Properties props) throws SQLException {
        PreparedStatement ps = null;
	String scriptName = null;
        String status = null;
	String agentId = null;
        int browserType = 1;
        // Defaults used when the props carry no deviceType or browserType: the desktop-medium
        // device type and browser type 1.
        String deviceType =  RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType();
        try {
        	ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SeleniumTestScriptData values(?,?,?,?,?)");
            scriptName = props.getProperty("scriptName");
            status = props.getProperty("status");
            agentId = props.getProperty("agentId");

            if(props.get("deviceType") != null){
                deviceType = props.getProperty("deviceType");
            }
            // A non-numeric browserType is only printed and the default of 1 is kept, so the
            // insert still runs.
            try {
                if(props.get("browserType") != null) {
                    browserType = Integer.parseInt(""+props.get("browserType"));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            ps.setString(1, scriptName);
            ps.setString(2, status);
            ps.setInt(3,Integer.parseInt(agentId));
            ps.setInt(4,browserType);
            ps.setString(5,deviceType);
            ps.executeUpdate();
        }catch(SQLException e){
                // The duplicate case is recognised only by the driver's message text, lowercased,
                // so detection depends on the database reporting the word "duplicate".
                String message = e.getMessage().toLowerCase();
                AMLog.logRBMDebug("Exception Message : "+message);
                AMLog.logRBMDebug("Exception Contains duplicate : "+ message.contains("duplicate"));
                AMLog.logRBMDebug("Exception Update Props : "+ props);
                // On a duplicate the agent, browser and device columns keep their stored values;
                // for example getTestPlayBackData calls this method with status "initialized" for
                // a row that already exists, which always lands in this branch.
                if(message.contains("duplicate")){
                    //updating the status
                    PreparedStatement ps1 = null;
                    try {
                        ps1 = AMConnectionPool.getConnection().prepareStatement("update AM_SeleniumTestScriptData set STATUS=? where SCRIPTNAME=?");
                        scriptName =  props.getProperty("scriptName");
                        status = props.getProperty("status");
                        ps1.setString(1,status);
                        ps1.setString(2,scriptName);
                        ps1.executeUpdate();
                    }catch(SQLException se){
                        se.printStackTrace();
                    }finally {
                        AMConnectionPool.closePreparedStatement(ps1);
                    }
                }else throw e;
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static String getTestScriptLocation() {
        return TEST_SCRIPT_LOCATION;
    }

    public static String getScriptLocation(){
        return SCRIPT_LOCATION;
    }

    /**
     * Rewrites every line matched by PATTERN with a sequential numeric id and copies all other
     * lines unchanged; a newline is appended after each line, so the output always ends with one.
     * For example three begin_step lines receive ids 10000000000000001, 10000000000000002 and
     * 10000000000000003.
     */
    public String marshallScript(String scriptName, String script) {
        StringBuffer toReturn = new StringBuffer();
        Pattern pattern = Pattern.compile(PATTERN);
        String[] splitScript = script.split("\n");
        // getStepId subtracts 10000000000000000 from the id found in a screenshot file name, so
        // this starting value maps the first step back to 1, the second to 2, and so on.
        long stepId = 10000000000000001L;
        for(String str : splitScript) {
            Matcher matcher = pattern.matcher(str);
            String tempStr = null;
            if (matcher.find()) {
                tempStr = replaceStepWithId(str,stepId);
                toReturn.append(tempStr).append("\n");
                stepId++;
            }else {
                toReturn.append(str).append("\n");
            }
        }

        return toReturn.toString();
    }

    /**
     * Builds begin_step("<id>","<text>") where the text is everything between the first and the
     * last double quote of the line; the line must contain a double quote or substring throws.
     */
    public String replaceStepWithId(String str , long stepId) {
        StringBuffer toReturn = new StringBuffer();
        String stepName = str.substring(str.indexOf("\"")+1,str.lastIndexOf("\""));
        AMLog.logRBMDebug("Step Name : "+stepName);
        toReturn.append("begin_step").append("(").append("\"").append(stepId).append("\"").append(",").
		append("\"").append(stepName).append("\"").append(")");
        AMLog.logRBMDebug("Modified Begin step : "+toReturn);
        return toReturn.toString();
    }

    /**
     * Builds the property set for one test playback: the test-folder script is decrypted,
     * renumbered by marshallScript and URL-encoded, and the timing options are copied from the
     * scriptCache entry; when no entry exists temp is null and reading it throws
     * NullPointerException.
     */
    public Properties getTestPlayBackProperties(String scriptName) {
        Properties props = null;
        AMLog.logRBMInfo("AgentUtil : getTestPlayBackProperties : scriptName : "+scriptName);
        props = new Properties();
        Properties temp = getScriptPropsCache(scriptName);
        String script = FileEncryptUtil.decryptFile(scriptName, AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS_TEST, false);
        script = new RealBrowserUtil().marshallScript(scriptName,script);
        AMLog.logRBMInfo("Modified script : "+script);
        props.setProperty("testPlay","true");
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run; if it did, the "script" property would simply be absent.
            props.setProperty("script", URLEncoder.encode(script,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        props.setProperty("ScriptName",scriptName);
        props.setProperty("type","RBM");
        // String.valueOf turns a key missing from the cache entry into the text "null" rather than
        // leaving the property out.
        props.setProperty("thinkTime",String.valueOf(temp.get("thinkTime")));
        props.setProperty("pageLoadTime",String.valueOf(temp.get("pageLoadTime")));
        props.setProperty("acceptUntrustedCert",String.valueOf(temp.get("acceptUntrustedCert")));
        // The current time in milliseconds is sent under "resourceid", so each prepared playback
        // carries a new number.
        props.setProperty("resourceid",""+System.currentTimeMillis());
        return props;
    }

    /**
     * Cuts at the first dot, so "a.b.py" gives "a"; a name without a dot makes indexOf return -1
     * and substring throw.
     */
    public static String removeExtension(String scriptFileName) {
       return scriptFileName.substring(0,scriptFileName.indexOf("."));
    }

    /**
     * Called per polling agent; returns the prepared properties of one waiting row plus agent,
     * browser and device, or null when none could be prepared. For example, with two waiting rows
     * for agent 5, the first call returns the first row and flips it to initialized, and the next
     * call finds only the second row still waiting.
     */
    public Properties getTestPlayBackData(String agentId) {

        ResultSet result = null;
        Properties toReturn = new Properties();
        String scriptName = null;
        int browserType = 1;
        String deviceType =  RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType();
        PreparedStatement ps = null;
        try{
        	// The first waiting row that is handed out is marked "initialized" and its properties
        	// are returned; the other rows stay waiting for the next poll.
        	ps = AMConnectionPool.getConnection().prepareStatement("select * from AM_SeleniumTestScriptData where status='Yet to Check' and AGENTID=?");
            ps.setInt(1,Integer.parseInt(agentId));
            result = AMConnectionPool.executeQuery(ps);
            // Rows are tried in the order the query returns them; the break after a successful
            // update stops at the first row handed out.
            while (result.next()) {
                Properties properties = null;
                try {
                    scriptName = result.getString("SCRIPTNAME");
                    browserType = result.getInt("BROWSERTYPE");
                    deviceType = result.getString("DEVICETYPE");
                    toReturn = getTestPlayBackProperties(scriptName);
                    toReturn.setProperty("agentid", agentId);
                    toReturn.setProperty("browserType",""+browserType);
                    toReturn.setProperty("deviceType",deviceType);
                    AMLog.logRBMInfo("Test PlayBack Properties :" + toReturn);
                    properties = new Properties();
                    properties.setProperty("scriptName", scriptName);
                    properties.setProperty("status", "initialized");
                    properties.setProperty("agentId", agentId);
                    properties.setProperty("browserType",""+browserType);
                    properties.setProperty("deviceType",deviceType);
                    updateTestScriptTable(properties);
                    break;
                } catch (Exception e) {
                    // A failure while preparing or marking a row is only printed and the next
                    // waiting row is tried; toReturn keeps whatever had been assigned to it before
                    // the failure.
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(result);
            AMConnectionPool.closePreparedStatement(ps);
        }
        // An empty result, meaning no row could be prepared, is reported to the caller as null
        // instead of an empty Properties.
        if(!toReturn.isEmpty()){
            return toReturn;
        }
        return null;
    }

    /**
     * Parses the XML, looks through every DC element in document order and returns the first one
     * whose "mid" attribute equals resourceId, serialized by the private overload; parse or read
     * errors and a missing match all give null.
     */
    public String getNodeAsString(String xmlString , String resourceId) {


            DocumentBuilder dBuilder = null;
            try {
                dBuilder = SecurityUtil.getDocumentBuilder();
                InputStream xmlStream = IOUtils.toInputStream(xmlString);
                Document doc = dBuilder.parse(xmlStream);
                doc.getDocumentElement().normalize();
                // getElementsByTagName searches the whole tree, so DC elements at any depth are
                // candidates, not only children of the root.
                NodeList nodeList = doc.getElementsByTagName("DC");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        String nodeResId = element.getAttribute("mid");
                        if (resourceId.equals(nodeResId)) {
                            return getNodeAsString(node);
                        }
                    }
                }
            }catch(SAXException e){
                e.printStackTrace();
                return null;
            }catch(IOException e){
                e.printStackTrace();
                return null;
            }
            return null;
    }


    /**
     * Serializes one DOM node without an XML declaration and with indentation; on a
     * TransformerException it logs and returns whatever had been written, possibly an empty
     * string.
     */
    private String getNodeAsString(Node node) {
        Transformer t = null;
        StringWriter sw = new StringWriter();
        try {
            t = AMSecurityUtil.getSecureTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
            t.setOutputProperty(OutputKeys.INDENT,"yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            AMLog.logRBMDebug("nodeToString Transformer Exception");
        }
        return sw.toString();
    }



    /**
     * For every line matched by PATTERN, replaces the line with begin_step("<first quoted
     * argument>","<mapped URL>") and copies other lines as they are. A step name missing from
     * urlMapper yields the text "null" as URL, since StringBuffer appends a null String that way.
     * Null is returned only when split yields no lines, for example for a script made solely of
     * newline characters.
     */
    public String appendURLMapperInStep(String script,HashMap<String, String> urlMapper) {
        StringBuffer toReturn = new StringBuffer();
        String[] lines = script.split("\n");
        Pattern pattern = Pattern.compile(RealBrowserUtil.getMatchpattern());
        for(String line : lines){
            Matcher match = pattern.matcher(line);
            if(match.find()) {
                String[] arguments = getArguments(line);
                String stepName = arguments[0];
                // Lookup is by the exact first quoted argument, so the map keys must match the
                // step names character for character.
                String mappedURL = urlMapper.get(stepName);
                toReturn.append("begin_step").append("(").append("\"").append(stepName).append("\"").append(",").
                append("\"").append(mappedURL).append("\"").append(")");
            }else {
                toReturn.append(line);
            }
            toReturn.append("\n");
        }
        if(toReturn.length()>0) {
            return toReturn.toString();
        }
        return null;
    }

    public static String getMatchpattern(){
        return PATTERN;
    }

    public String[] getArguments(String beginStep){
        String[] arguments = new String[2];
        int i = 0;
        String regex = "\".*?\"";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(beginStep);
        while(m.find()){
            arguments[i++] = (beginStep.substring(m.start()+1,m.end()-1));
        }
        return arguments;
    }

    /**
     * Resolves the resource's script file from the database, decrypts it from the webscripts
     * folder and URL-encodes it in UTF-8; a null or empty decrypted script gives null.
     */
    public String getSeleniumScript(String resourceid) throws IOException,FileNotFoundException {
        String toReturn = "";
        String scriptLocation = getScriptPathForResource(resourceid);
        AMLog.logRBMInfo("Script File Path : " + scriptLocation);
        toReturn = FileEncryptUtil.decryptFile(scriptLocation, AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS, true);
        if (toReturn != null && toReturn.length() > 0) {
            return URLEncoder.encode(toReturn,"UTF-8");
        } return null;
    }

    /**
     * Records where a resource's script lives; the stored location is later read as a folder by
     * getScriptPathForResource and deleteSeleniumScript, with the file name joined to it.
     */
    public void insertInScriptTable(int resourceId,String fileLocation,String fileName) {
        try {
            // SQL Server gets a literal statement whose N'...' strings are national-character
            // literals; every other database uses a prepared statement. Errors in either branch
            // are printed and not rethrown, so a caller cannot tell whether the row was stored.
            if(DBQueryUtil.isMssql()){
                try{
                    // single quotes are doubled since the values are written into the statement
                    String safeLocation = fileLocation != null ? fileLocation.replace("'", "''") : null;
                    String safeName = fileName != null ? fileName.replace("'", "''") : null;
                    // In this branch a null location or name becomes the text null inside the
                    // literal, whereas the prepared branch below stores SQL NULL.
                    String query = "insert into AM_SeleniumScriptData (RESOURCEID,SCRIPTLOCATION,SCRIPTNAME) values("+resourceId+","+"N'"+safeLocation+"'"+","+"N'"+safeName+"'"+")";
                    AMConnectionPool.executeUpdateStmt(query);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else {
                PreparedStatement ps = null;
                try {
                    ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SeleniumScriptData (RESOURCEID,SCRIPTLOCATION,SCRIPTNAME) values(?,?,?)");
                    ps.setInt(1, resourceId);
                    ps.setString(2, fileLocation);
                    ps.setString(3, fileName);
                    ps.executeUpdate();
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    try {
                        // If preparing the statement failed, ps is still null here and the
                        // resulting NullPointerException is caught by the outer handler.
                        ps.close();
                    }catch(SQLException e){
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getScriptPathForResource(String resourceid){
        return getScriptPathForResource(resourceid,false);
    }

    /**
     * Reads the first AM_SeleniumScriptData row for the resource and returns either its folder or
     * folder, platform separator and file name joined, e.g. folder "./projects/webscripts/Shop"
     * and name "Shop.py" give "./projects/webscripts/Shop/Shop.py" on a system whose separator is
     * "/". No row, a non-numeric id or any error gives null.
     */
    public static String getScriptPathForResource(String resourceid,boolean getFolder){
        PreparedStatement ps = null; ResultSet result = null;
        try {
        	ps = AMConnectionPool.getPreparedStatement("select SCRIPTLOCATION,SCRIPTNAME from AM_SeleniumScriptData where RESOURCEID=?");
            ps.setInt(1,Integer.parseInt(resourceid));
            result = ps.executeQuery();
            if(result.next()){
                if(getFolder) {
                    return result.getString("SCRIPTLOCATION");
                }else {
                    return result.getString("SCRIPTLOCATION") +File.separator+ result.getString("SCRIPTNAME");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(result);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }

    /**
     * Returns null for an id never stored; entries are never removed in this class.
     */
    public static Properties getScriptPropsCache(String scriptId){
        return scriptCache.get(scriptId);
    }

    public static void setScriptPropsCache(String scriptId,Properties script){
        scriptCache.put(scriptId,script);
    }

    /**
     * True when DBUtil finds a resource id for this name with type "RBM", false otherwise.
     */
    public static boolean checkResourceAlreadyExist(String resourceName){
        if(DBUtil.getResourceIdForResourceNameAndType(resourceName,"RBM") != null){
            return true;
        }else return false;
    }

    /**
     * Stores one uploaded screenshot zip: the "mid" and "collectionTime" headers identify the
     * monitor and run, the request body is streamed into a zip named after the monitor's display
     * name and the current time, the zip is extracted and its folder recorded in the database, and
     * the zip itself is deleted whatever happened.
     */
    public void saveImageInDisk(HttpServletRequest request) throws IOException {
        request.getHeader("fileName");
            String resourceId = request.getHeader("mid");
        String collectionTime = request.getHeader("collectionTime");  // may be null or empty
        String displayName = DBUtil.getDisplaynameforResourceID(resourceId);
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        // The name is the display name, a hyphen, then day_month_year_hour_minute_second, so two
        // uploads for one monitor within the same second target the same zip and extraction
        // folder.
        String file = SCREENSHOTS_LOCATION + File.separator + displayName+"-"+sdf.format(new Date())+".zip";
        File saveFile = null;
        try {
            // If the path is rejected the method returns before reading the request body, so
            // nothing is written or recorded.
            saveFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_SCREENSHOTS, file, true);
        } catch (Exception ex) {
            AMLog.logRBMDebug("saveImageInDisk | Invalid File path: " + file);
            return;
        }
        // The input stream comes from the servlet request and is closed in the finally block below
        // together with the file stream.
        InputStream inputStream = request.getInputStream();
        FileOutputStream fos = null;
        try {
            // Parent folders are created first so the very first upload into an empty screenshots
            // tree can create the file.
            if (!saveFile.exists()) {
                saveFile.getParentFile().mkdirs();
                saveFile.createNewFile();
            }
            fos = new FileOutputStream(saveFile);
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            // fos is still open here, but FileOutputStream has no Java-side buffer, so every byte
            // already written is in the file when unzipFile opens it.
            String dirPath = unzipFile(saveFile.getCanonicalPath());
            insertFileInfoInDB(resourceId, dirPath, collectionTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                // Only the zip is removed, also after a failure; the extracted folder and its
                // database row stay.
                FileUtils.deleteQuietly(saveFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getScreenshotsLocation(){
        return SCREENSHOTS_LOCATION;
    }

    /**
     * Inserts one row of resource id, extracted folder name and collection time, in table column
     * order. A non-empty collectionTime header is used as milliseconds; otherwise the time is read
     * from the extracted file names. A non-numeric header makes parseLong throw, and the row is
     * then not written.
     */
    private void insertFileInfoInDB(String resourceId, String dirPath, String collectionTime) {
        PreparedStatement ps = null;
        try {
            long dcTime = System.currentTimeMillis();
            // StringUtils.isNotEmpty treats both null and "" as missing, so an absent header and
            // an empty one both fall back to the file names.
            if (StringUtils.isNotEmpty(collectionTime)) {
                dcTime = Long.parseLong(collectionTime);
            } else {
                //take dctime from the extracted file names
                dcTime = getRBMCollectionTime(dirPath);
            }
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SELENIUMIMAGEDATA values(?,?,?)");
            ps.setInt(1, Integer.parseInt(resourceId));
            ps.setString(2, dirPath);
            ps.setLong(3, dcTime);
            ps.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ps.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the collection time found in the first file name of the extracted folder that
     * parses, or the current time when none does. File.listFiles gives no particular order, so
     * with several differing times the chosen one is not fixed.
     */
    private long getRBMCollectionTime(String dirPath) {
        long collectionTime = System.currentTimeMillis();
        try{
            File folder = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_SCREENSHOTS, dirPath, false);
            //dirPath represents folder name which is same as zip file name
            File[] files = folder.listFiles();
            // listFiles returns null when the path is not a readable directory; the current time
            // is then kept.
            if (files != null) {
                for (File file : files) {
                    //take the first file whose name holds a collection time
                    String filename = null;
                    try {
                        filename = file.getName();
                        //collection time in millis is the fourth '_' separated part of the file name
                        filename = filename.split("_")[3].split("\\.")[0];
                        // Worked example: "a_b_c_123.png" splits on "_" into four parts, the
                        // fourth is "123.png", cutting at the first dot leaves "123", and 123 is
                        // returned.
                        collectionTime = Long.parseLong(filename);
                        break;
                    } catch (Exception ex) {
                        AMLog.logRBMDebug("RealBrowserUtil :: getRBMCollectionTime :: Exception occured while getting ct from file name :: " + filename);
                    }
                }
            }
        } catch(Exception e) {
            AMLog.logRBMDebug("RealBrowserUtil :: getRBMCollectionTime :: Exception in getting collection time :: message :: " + e.getMessage());
        }
        return collectionTime;
    }


    /**
     * Extracts the zip into a folder with the same path minus its extension and returns only that
     * folder's name, e.g. ".../ScreenShots/Shop-x.zip" gives folder ".../ScreenShots/Shop-x" and
     * returns "Shop-x". Any exception from an entry is printed and stops extraction, so later
     * entries are not written, but the name is still returned.
     */
    public String unzipFile(String file) throws IOException {
        AMLog.logRBMDebug("file absoluteFilePath : " + file);
        // The folder is created before opening the zip, so it exists, possibly empty, even when
        // the zip cannot be read.
        File folder = new File(FilenameUtils.removeExtension(file));
        folder.mkdirs();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration files = zipFile.entries();
            while (files.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) files.nextElement();
                // The canonical folder path is passed so unzipEntry can compare it with each
                // entry's canonical destination by plain string prefix.
                unzipEntry(zipFile, ze, folder.getCanonicalPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
        // Only the name is returned; callers store it and later resolve it against the screenshots
        // folder.
        return folder.getName();
    }

    /**
     * Extracts zip entry to destination
     *
     * @param zipfile
     * @param entry
     * @param outputDir
     * @throws Exception
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws Exception {
        // An entry's canonical destination must start with the output folder followed by a
        // separator; an entry such as "../x" resolves outside it, and the thrown exception ends
        // the whole extraction in unzipFile.
        File outputFile = new File(outputDir, entry.getName());
        String destFilePath = outputFile.getCanonicalPath();
        if (!destFilePath.startsWith(outputDir + File.separator)) {
            throw new Exception("Entry is outside of the target dir: " + outputFile.getAbsolutePath());
        }
        // Directory entries only create a folder and carry no data to copy.
        if (entry.isDirectory()) {
            createDir(outputDir, new File(outputDir, entry.getName()));
            return;
        }

        // A file entry may arrive before, or without, an entry for its folder, so the parent is
        // created on demand.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputDir, outputFile.getParentFile());
        }

        AMLog.logRBMDebug("Extracting: " + entry);

        // Both streams are closed in the finally block after IOUtils.copy, output first and then
        // input.
        BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {
            IOUtils.copy(is, os);
        } finally {
            os.close();
            is.close();
        }
    }

    /**
     * Create directory while extracting file
     *
     * @param dir
     */
    private void createDir(String outputDir, File dir) {
        // Repeats the containment check for folders; here a failed check is only printed and the
        // method returns without creating anything, instead of ending extraction.
        try {
            String destFilePath = dir.getCanonicalPath();
            if (!destFilePath.startsWith(outputDir + File.separator)) {
                throw new Exception("Entry is outside of the target dir: " + dir.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        AMLog.logRBMDebug("Creating dir " + dir.getName());
        // mkdirs returning false raises a RuntimeException, which unzipFile catches and which then
        // ends the extraction.
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Turns the error_code entry of a collected result into one localized, HTML-encoded message,
     * filling the template with the step values that code needs, and returns null when no message
     * applies. Independently, a "ucc" or "acc" entry sets script_availability to "1" and
     * script_message; "acc" is checked second, so its message wins when both are present. For
     * example error_code "9001" yields the 9001 text filled with stepUrl, assert_title and
     * title_found.
     */
    public String getMessageForErrorCode(Hashtable props){
        int errorCode = 0;
        ArrayList<String> errorList = new ArrayList<String>();
        // The 150-character limit is applied after encoding, so it counts characters of the
        // encoded text; a longer value keeps its first 150 characters followed by "...".
        String stepURL = AMSecurityUtil.encodeHTML((String)props.get("stepUrl"));
        if(stepURL != null && stepURL.length()>150) {
            stepURL = stepURL.substring(0, 150) + "...";
        }
        String assertTitle = AMSecurityUtil.encodeHTML((String) props.get("assert_title"));
        String titleFound = AMSecurityUtil.encodeHTML((String) props.get("title_found"));
        String elementDName = AMSecurityUtil.encodeHTML((String) props.get("dispName"));
        String element = AMSecurityUtil.encodeHTML((String) props.get("element"));
        String stepName = AMSecurityUtil.encodeHTML((String) props.get("stepName"));
        String capturedURL = AMSecurityUtil.encodeHTML((String) props.get("capturedURL"));
        String frameLocator = AMSecurityUtil.encodeHTML((String) props.get("frameLocator"));
        String pageLoadTime = AMSecurityUtil.encodeHTML((String)props.get("pageLoadTime"));
        String windowName = AMSecurityUtil.encodeHTML((String) props.get("windowName"));
        // This value is used without HTML encoding and only for code 9011.
        String lineNumber = (String) props.get("searchrowcount");
        try {
            // A missing or non-numeric error_code makes parseInt throw; the catch at the end then
            // returns null and the ucc/acc handling below is skipped. Code 0 and codes without a
            // case add no message.
            errorCode = Integer.parseInt((String) props.get("error_code"));
            if (errorCode != 0) {
                switch (errorCode) {
                    case 5301:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5301",new String[]{stepURL}));
                        break;
                    case 5306:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5306",new String[]{stepURL}));
                        break;
                    case 5314:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5314",new String[]{stepURL}));
                        break;
                    case 5403:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5403"));
                        break;
                    case 5404:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5404",new String[]{stepURL}));
                        break;
                    case 5405:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5405",new String[]{stepURL}));
                        break;
                    case 5406:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5406"));
                        break;
                    case 5407:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5407", new String[]{elementDName, element, stepName, capturedURL, stepURL}));
                        break;
                    case 5408:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5408", new String[]{elementDName, element, stepName, stepURL}));
                        break;
                    case 5409:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5409", new String[]{element, stepName, capturedURL, stepURL}));
                        break;
                    case 5410:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5410", new String[]{element, stepName, stepURL}));
                        break;
                    case 5411:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5411", new String[]{elementDName, element, stepName, capturedURL, stepURL}));
                        break;
                    case 5412:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5412", new String[]{elementDName, element, stepName, stepURL}));
                        break;
                    case 5413:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5413", new String[]{element, stepName, capturedURL, stepURL}));
                        break;
                    case 5414:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5414", new String[]{element, stepName, stepURL}));
                        break;
                    case 9000:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9000",new String[]{stepURL}));
                        break;
                    case 9001:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9001",new String[]{stepURL,assertTitle,titleFound}));
                        break;
                    case 9003:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9003", new String[]{stepName}));
                        break;
                    case 9004:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9004", new String[]{pageLoadTime, stepURL, stepName}));
                        break;
                    case 9005:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9005", new String[]{element, stepName}));
                        break;
                    case 9006:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9006", new String[]{element, stepName}));
                        break;
                    case 9007:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9007", new String[]{stepName}));
                        break;
                    case 9008:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9008", new String[]{element, stepName}));
                        break;
                    case 9009:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9009", new String[]{windowName, stepName}));
                        break;
                    case 9010:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9010", new String[]{element, stepName}));
                        break;
                    case 9011:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9011", new String[]{lineNumber}));
                        break;
                    case 9015:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9015"));
                        break;
                    case 9016:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9016", new String[]{element, stepURL, stepName}));
                        break;
                    case 9019:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9019", new String[]{stepName}));
                        break;
                    case 9020:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9020", new String[]{stepName}));
                        break;
                    case 90024:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.90024", new String[]{frameLocator, stepName, stepURL}));
                        break;
                    case 90026:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.90026", new String[]{windowName, stepName, stepURL}));
                        break;
                }
            }
            // Reached only when error_code parsed; the content-check flags go into props, not into
            // the returned message.
            if(props.get("ucc") != null){
                String errorMsg = FormatUtil.getString("am.selenium.contentAvailable",new String[]{(String)props.get("uccStr")});
                props.put("script_availability", "1");
                props.put("script_message", errorMsg);
            }   //checking the ACC condition for returning the availability status
            // Runs after the "ucc" check and overwrites script_message when both keys are present.
            if(props.get("acc") != null){
                String errorMsg = FormatUtil.getString("am.selenium.contentNotAvailable",new String[]{(String)props.get("accStr")});
                props.put("script_availability", "1");
                props.put("script_message", errorMsg);
            }

            // Null tells handleErrorCodesForSelenium that no health entries should be added.
            if(errorList.isEmpty()){
                return null;
            }else {
                StringBuffer sb = new StringBuffer();
                if (errorList.size() == 1) {
                    sb.append(errorList.get(0));
                } else {
                    for (int i = 0; i < errorList.size(); i++) {
                        sb.append(i + 1).append(".").append(errorList.get(i)).append("<br>");
                    }
                }
                return sb.toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds script_health "1" and the message to props only when getMessageForErrorCode produced
     * one; that call may already have put availability entries into the same table.
     */
    public void handleErrorCodesForSelenium(Hashtable props){
        String errorMsg = getMessageForErrorCode(props);
         if(errorMsg != null) {
            props.put("script_health", "1");
            props.put("script_health_message", errorMsg);
        }
    }

    /**
     * Saves new script text over the resource's encrypted file and then sets a new updatedTime,
     * one value shared by all rows, in the AM_ARGS table for the EUM parent and every child of it.
     * If encryption throws, no timestamps are changed; errors anywhere are printed and not
     * rethrown.
     */
    public static void modiFyRBMScript(String resourceId,String script){
        String fileLocation = getScriptPathForResource(resourceId);
        try {
            AMSecurityUtil.AMFolders folder = AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS;
            // The file is written before any timestamp changes, so the stored times only move
            // after the new script is on disk.
            FileEncryptUtil.encryptFile(script, fileLocation,folder);
            Vector<String> resIds=new Vector<String>();
            //resolve to the EUM parent so that the parent and all its children get updated
            if(!isEUMParent(resourceId,"RBM")){
                resourceId = DBUtil.getParentID(Integer.parseInt(resourceId),"RBM");
            }
            Vector<String> parentId = new Vector<String>();
            parentId.add(AMSecurityUtil.parseLongtoStr(resourceId,false));
            // The parent itself is added after its children, so it gets the same timestamp as
            // them.
            resIds = DBUtil.getChildMonitors(parentId);
            resIds.add(resourceId);
            String baseId = DBUtil.getBaseId("RBM");
            // Same per-type table naming that isEUMParent reads from, built from the type's base
            // id.
            String tableName = "AM_ARGS_"+AMSecurityUtil.parseLong(baseId);
            String updatedTime = ""+System.currentTimeMillis();
            for(String resId : resIds) {
                updateScriptProps(resId,updatedTime,tableName);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the updatedTime column for one resource; a value that does not parse as a long is
     * replaced by the current time, so only digits reach the stored string. Failures are printed
     * and not rethrown.
     */
    private static void updateScriptProps(String resourceId,String updatedTime,String tableName){
        PreparedStatement ps1 = null;
        try{
            try {
                Long.parseLong(updatedTime);
            }catch(Exception e) {
                updatedTime =""+System.currentTimeMillis();
                e.printStackTrace();
            }
            // Table and column names are placed into the statement text, while the time and
            // resource id are bound as parameters.
            ps1 = AMConnectionPool.getConnection().prepareStatement("update "+tableName+" set "+DBQueryUtil.escapeDBColumn("updatedTime")+"=? where RESOURCEID=?");
            ps1.setString(1, updatedTime);
            ps1.setInt(2,Integer.parseInt(resourceId));
            ps1.executeUpdate();
        }catch(Exception se){
            se.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Reads the isParent argument of the resource from the AM_ARGS table of the given type and
     * returns true when any matching row holds exactly "true", compared case-sensitively. A base
     * id of "-1" skips the query, and any error is printed, both giving false unless a true row
     * was already seen.
     */
    public static boolean isEUMParent(String resId,String type){
        PreparedStatement ps=null;
        //reads the isParent argument of the resource
        String baseId =DBUtil.getBaseId(type);
        boolean isEumParent=false;
        // Long.parseLong on the base id ensures only a number is placed into the table name.
        if(!"-1".equals(baseId)){
            ResultSet rs=null;
            try{
                Long argsId = Long.parseLong(baseId);
                ps = AMConnectionPool.getConnection().prepareStatement("select "+DBQueryUtil.escapeDBColumn("isParent")+" from AM_ARGS_"+argsId+" where RESOURCEID=?");
                ps.setInt(1,Integer.parseInt(resId));
                rs  = AMConnectionPool.executeQuery(ps);
                // A null isParent makes equals throw; the catch keeps whatever result was found so
                // far.
                while(rs.next()){
                    String isparent  = rs.getString("isParent");
                    if(isparent.equals("true")){
                        isEumParent=true;
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return isEumParent;
    }
    /**
     * Removes the resource's script folder from disk: an EUM parent loses the whole folder, a
     * child only the subfolder named after its display name. Without an AM_SeleniumScriptData row
     * the folder is guessed as webscripts plus the resource name from AM_ManagedObject. Database
     * rows are not deleted here.
     */
    public static void deleteSeleniumScript(int resourceid){
        PreparedStatement ps=null,ps1=null;
        ResultSet file_rs=null,folder_rs=null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select SCRIPTLOCATION from AM_SeleniumScriptData where RESOURCEID=?");
            ps.setInt(1, resourceid);
            file_rs = AMConnectionPool.executeQuery(ps);
            if (file_rs != null && file_rs.next()) {
                File file = new File(file_rs.getString(1));
                if (file.exists()) {
                    // The parent check decides between deleting the shared folder and deleting
                    // only this child's subfolder inside it.
                    if(isEUMParent(""+resourceid,"RBM")){
                        com.adventnet.utilities.file.FileUtils.deleteDir(file);
                    }else{
                          String agentMonName = DBUtil.getDisplaynameforResourceID("" + resourceid);
                          File perfFile = new File(file_rs.getString(1)+File.separator+agentMonName);
                          if(perfFile.exists()){
                               com.adventnet.utilities.file.FileUtils.deleteDir(perfFile);
                          }
                    }
                }
            } else {
                 // Fallback path used when no script row exists for the resource.
                 ps1 = AMConnectionPool.getConnection().prepareStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?");
                 ps1.setLong(1, resourceid);
                 folder_rs = AMConnectionPool.executeQuery(ps1);
                 if (folder_rs != null && folder_rs.next()) {
                     File folder = new File("." + File.separator + "projects" + File.separator + "webscripts" + File.separator + folder_rs.getString(1));
                     if (folder.exists()) {
                        if(isEUMParent(""+resourceid,"RBM")){
                            com.adventnet.utilities.file.FileUtils.deleteDir(folder);
                        }else{
                             String agentMonName = DBUtil.getDisplaynameforResourceID("" + resourceid);
                             File perfFile =  new File("." + File.separator + "projects" + File.separator + "webscripts" + File.separator + folder_rs.getString(1)+File.separator+agentMonName);
                              if(perfFile.exists()){
                                   com.adventnet.utilities.file.FileUtils.deleteDir(perfFile);
                              }
                        }
                     }
                }
             
            } 
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(file_rs);
            AMConnectionPool.closeResultSet(folder_rs);
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }
    /**
     * Builds the location list for choosing agents: each running agent becomes an object with id,
     * name, version and one flag per "browser:value" pair, grouped under its managed-server name
     * on an admin server or under "All Agents" otherwise, and a fixed poll-frequency list is
     * added. When no agent is found, an Exception is thrown.
     */
    public static JSONObject getEUMAgentList() throws SQLException,JSONException,Exception{
        boolean isAdminServer = EnterpriseUtil.isAdminServer();
        Hashtable MSAgents = new Hashtable();
        ArrayList<Properties> eumAgents = null;
        JSONArray agentList  = new JSONArray();
        try {
            eumAgents = getRunningEUMAgentList();
            for (Properties agentProps : eumAgents) {
                JSONObject agentObject = new JSONObject();
                agentObject.put("AgentId", agentProps.getProperty("agentId"));
                agentObject.put("AgentName", agentProps.getProperty("agentName"));
                agentObject.put("AgentVersion", agentProps.getProperty("agentVersion"));
                try {
                    String supportedBrowsers = agentProps.getProperty("supportedBrowsers");

                    // supportedBrowsers is a comma-separated list of name:value pairs, e.g.
                    // "chrome:true,firefox:false" adds chrome "true" and firefox "false"; a pair
                    // that does not split into exactly two parts is skipped.
                    if(supportedBrowsers != null && !"".equals(supportedBrowsers)){
                        String[] browsersArray = supportedBrowsers.split(",");
                        for(int i=0;i<browsersArray.length;i++){
                            if(browsersArray[i] != null && ((browsersArray[i].split(":")).length == 2)){
                                agentObject.put(browsersArray[i].split(":")[0],browsersArray[i].split(":")[1]);
                            }
                        }
                    }
                }catch(Exception e){
                    agentObject.put("firefox","true");
                    AMLog.logRBMDebug("RealBrowserUtil.getEUMAgentList() : Exception while parsing the supportedBrowsers : " + e.getMessage());
                    e.printStackTrace();
                }
                agentList.put(agentObject);
                // On an admin server each agent is also filed under its managed server's display
                // name, so agents of the same server share one JSON array.
                if(isAdminServer){
                    String name = EnterpriseUtil.getMangagedServerDisplayName(EnterpriseUtil.getAllotedRange(agentProps.getProperty("agentId")));
                    if(MSAgents.containsKey(name)){
                        JSONArray agents = (JSONArray)MSAgents.get(name);
                        agents.put(agentObject);
                        MSAgents.put(name, agents);
                    }else{
                        JSONArray agents = new JSONArray();
                        agents.put(agentObject);
                        MSAgents.put(name,agents);
                    }
                }
            }
        }catch(Exception e){
                e.printStackTrace();
              }
        // getRunningEUMAgentList catches its own errors, so a failed query also ends up here as an
        // empty list and this exception.
        if(agentList.length()==0){
            throw new Exception("No EUM Agent is in running state");
        }
            JSONObject allAgent = new JSONObject();
            JSONArray agentMap = new JSONArray();
            JSONObject toReturn = new JSONObject();
            // Both shapes put a single object inside the "locations1" array, keyed either by
            // managed-server names or by "All Agents".
            if(isAdminServer){
                Enumeration e = MSAgents.keys();
                while(e.hasMoreElements()){
                     String ms_name = e.nextElement().toString();
                     allAgent.put(ms_name,MSAgents.get(ms_name));
                }
            }else{
               if(agentList.length()>0){
                    allAgent.put("All Agents", agentList);
                    }
            }
            agentMap.put(allAgent);
            toReturn.put("locations1",agentMap);
            AMLog.logRBMDebug("getEUMAgentList : locations : "+toReturn);
            // The numeric values are sent unchanged; only the labels are localized, replacing
            // "mins" first and "hr" second.
            String pollInterval = "[{\"10 mins\":\"502\"},{\"15 mins\":\"503\"},{\"30 mins\":\"504\"},{\"1 hr\":\"505\"}]";
            pollInterval= pollInterval.replaceAll("mins", FormatUtil.getString("am.webclient.server.config.minutes"));
            pollInterval = pollInterval.replaceAll("hr", FormatUtil.getString("Hours"));
            JSONArray pollFrequency = new JSONArray(pollInterval) ;
            toReturn.put("pollFreq",pollFrequency);
            AMLog.logRBMDebug("getEUMAgentList : pollFrequency : "+toReturn);
            return toReturn;
    }
    /**
     * Lists agents for selection, leaving out the agent whose id equals the distributed start
     * resource id, names ending in "(Local)", and status values 1 and 3. Errors are printed and
     * whatever was read until then is returned, at worst an empty list.
     */
    public static ArrayList<Properties> getRunningEUMAgentList(){
        ArrayList<Properties> toReturn = new ArrayList<Properties>();
        PreparedStatement ps = null;
        ResultSet result = null;
          Properties tempProps = null;
          try{
            // The exclusion id is bound as a parameter, so a non-numeric start id fails in
            // parseInt and yields an empty list.
            ps = AMConnectionPool.getConnection().prepareStatement("select AGENTID,AGENTVERSION,DISPLAYNAME,SUPPORTEDBROWSERS from AM_RBMAGENTDATA where AGENTID NOT IN(?) and AGENTNAME NOT LIKE ('%(Local)') and STATUS!=1 and STATUS!=3");
		    ps.setInt(1,Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()));
            result = AMConnectionPool.executeQuery(ps);
            while(result.next()){
                tempProps = new Properties();
                tempProps.setProperty("agentId",result.getString("AGENTID"));
                tempProps.setProperty("agentVersion",result.getString("AGENTVERSION"));
                tempProps.setProperty("agentName",result.getString("DISPLAYNAME"));
                // Properties rejects null values, so a null SUPPORTEDBROWSERS, or any null column
                // here, throws and ends the loop with the agents read so far.
                tempProps.setProperty("supportedBrowsers",result.getString("SUPPORTEDBROWSERS"));
                toReturn.add(tempProps);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
          finally {
              AMConnectionPool.closeResultSet(result);
              AMConnectionPool.closePreparedStatement(ps);
          }
        return toReturn;
    }
/**
 * Checks an uploaded test case: non-JSON content must contain "selenium.base" and parse as XML,
 * and a parse error is thrown as it is; JSON content must hold at least one command in
 * tests[0].commands, and any failure there is rethrown with the same localized message.
 */
public static void validateFile(String fileContent,boolean isJSON) throws Exception {
   
    if(!isJSON){
          
         // The text check runs first, so content lacking that marker is rejected without being
         // parsed.
         if(fileContent.indexOf("selenium.base")==-1)
         {
              throw new Exception(FormatUtil.getString("am.webclient.rbm.notvalideTC"));
         }
       InputStream is =IOUtils.toInputStream(fileContent);
       DocumentBuilder docBuilder  = SecurityUtil.getDocumentBuilder();
       // The parsed document is discarded; only success or failure of parsing matters.
       docBuilder.parse(is);
     }
     else if(isJSON){
           
           try{
                int length = 0;
                // A missing "tests" array, an empty one or a missing "commands" key all throw
                // inside this try and are reported with the same localized message.
                JSONObject selTC  = new JSONObject(fileContent);
                if(selTC!=null){
                        length = selTC.getJSONArray("tests").getJSONObject(0).getJSONArray("commands").length();
                        if(length <1){
                            throw new Exception(FormatUtil.getString("am.webclient.rbm.notvalideTC"));
                            }
                      }
                }catch(Exception e){
                    throw new Exception(FormatUtil.getString("am.webclient.rbm.notvalideTC"));
                }
             }
       
}
    /**
     * Returns the attribute table of the root element of the given XML response, as read by
     * XMLDataReader.
     */
    public static Hashtable getAttributes(String pbResponse){
        Hashtable attributes ;
        InputStream is = IOUtils.toInputStream(pbResponse);
        XMLDataReader dataReader = new XMLDataReader(is);
        XMLNode node = dataReader.getRootNode();
        attributes = node.getAttributeList();
        return attributes;
    }

    /**
     * Returns the agent id mapped to a resource as a string, taken from the first mapping row, or
     * null when there is no row, the id is not numeric or the query fails.
     */
    public static String getAgentId(String resourceId){
        PreparedStatement ps = null;ResultSet result = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=?");
            ps.setInt(1,Integer.parseInt(resourceId));
            result = AMConnectionPool.executeQuery(ps);
            if(result.next())
                return String.valueOf(result.getInt("AGENTID"));
        }catch(Exception e){
            e.printStackTrace();
        }finally{
              AMConnectionPool.closeStatement(result);
              AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }

    /**
     * Returns the resource's screenshot collection times, newest first.
     */
    public static ArrayList<String>  getAllSSCTimes(String resourceId){
        PreparedStatement ps = null;
        ArrayList<String> toReturn = new ArrayList<String>();
        ResultSet rs = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select COLLECTIONTIME from AM_SELENIUMIMAGEDATA where RESOURCEID=? order by COLLECTIONTIME desc");
            ps.setInt(1,Integer.parseInt(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                toReturn.add(rs.getString("COLLECTIONTIME"));
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps);
        }
        // Callers get null rather than an empty list when there are no times or the query failed.
        if(!toReturn.isEmpty()){
            return toReturn;
        }
        return null;
    }

    /**
     * "-1" means no agent filter, so this reports whether any non-local agent has status 0.
     */
    public static boolean isAgentRunning(){
        return isAgentRunning("-1");
    }

    /**
     * True when at least one agent whose name does not end in "(Local)" has status 0, limited to
     * the given id unless it is "-1". A non-numeric id makes parseLong throw and the method
     * returns false.
     */
    public static boolean isAgentRunning(String agentId){
        boolean isAgentRunning = false;
        String query = "select AGENTID from AM_RBMAGENTDATA where AGENTNAME NOT LIKE ('%(Local)') and STATUS=0";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            if(!"-1".equals(agentId)){
                // The id is parsed to a long before being appended, so only a number reaches the
                // query text; e.g. "42" appends " AND AGENTID=42".
                query+= " AND AGENTID="+Long.parseLong(agentId);
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                isAgentRunning = true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            AMLog.logRBMDebug("RealBrowserUtil :: isAgentRunning() :: Exception while checking agent running status :: " + ex.getMessage());
        }finally{
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps);
        }
        return isAgentRunning;
    }


    /**
     * Returns absolute paths of the HTML and PNG files stored for one run and fills fileVsName, a
     * map the caller passes in, with display names of the form step name plus extension. Each file
     * type is included only when its server setting is on. For example "x_10000000000000003_y.png"
     * gives step 3, named "Checkout.png" when step 3 is recorded as "Checkout", else "Step-3.png".
     */
    public static ArrayList<String> getRBMFiles(int resourceId, long dcTime, HashMap<String, String> fileVsName) {
        AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: Going to fetch screenshot :: monitor :: " + resourceId + " :: dctime :: " + dcTime);
        ArrayList<String> fileList = new ArrayList<String>();
        String imageLocation = getScreenshotPath(resourceId, dcTime);
        if (StringUtils.isNotEmpty(imageLocation)) {
            AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: Going to fetch screenshot from image location :: " + imageLocation + " :: monitor :: " + resourceId + " :: dctime :: " + dcTime);
            try {
                File directory = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_SCREENSHOTS, imageLocation, false);
                File[] files = directory.listFiles();
                if (files != null) {
                        // The step-name map is loaded once per folder; if it is empty, every file
                        // falls back to a "Step-N" name.
                        HashMap<Long, String> idVsName = getStepIdVsName(resourceId, dcTime);
                        for (File file : files) {
                                String filename = file.getName();
                                String extension = getFileExtension(filename);
                                // Files of any other extension are neither returned nor named.
                                if(("html".equalsIgnoreCase(extension) && DBUtil.getServerConfigValueasBoolean("rbm.attach.html.files")) || ("png".equalsIgnoreCase(extension) && DBUtil.getServerConfigValueasBoolean("rbm.attach.img.files"))) {
                                    fileList.add(file.getAbsolutePath());
                                    //the step id is the second '_' separated part of the file name
                                    long stepId = getStepId(filename);
                                    if(stepId > 0){
                                        // getOrDefault keeps files whose step id is absent from
                                        // the map, naming them by number.
                                        String tempName = idVsName.getOrDefault(stepId, "Step-"+stepId);
                                        fileVsName.put(filename, tempName+"."+extension);
                                    } else {
                                        AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: Unable to get the step id :: filename :: " + filename + " :: monitor :: " + resourceId + " :: dctime :: " + dcTime);
                                    }
                                }
                            }
                } else {
                    AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: No files found under the imagelocation :: " + imageLocation + " :: monitor :: " + resourceId + " :: dctime :: " + dcTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: Image location is empty for the monitor :: " + resourceId + " :: dctime :: " + dcTime);
        }
        return fileList;
    }

    /**
     * Returns the stored folder name for one run, or an empty string when the collection time is
     * -1, no row matches or the query fails; getRBMFiles treats the empty result as nothing to
     * list.
     */
    private static String getScreenshotPath(int resourceId,long collectionTime){
        String imageLocation = "";
        if(collectionTime != -1){
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("SELECT IMAGELOCATION FROM AM_SELENIUMIMAGEDATA WHERE RESOURCEID=? AND COLLECTIONTIME=?");
                ps.setInt(1, resourceId);
                ps.setLong(2, collectionTime);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    imageLocation = rs.getString("IMAGELOCATION");
                }
            } catch (Exception e) {
                AMLog.logRBMDebug("RealBrowserUtil :: getScreenshotPath() :: Exception while getting image path :: monitor :: " + resourceId + " :: dctime :: " + collectionTime + " :: Message :: " + e.getMessage());
            } finally {
            	AMConnectionPool.closeResultSet(rs);
            	AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return imageLocation;
    }

    /**
     * "a.png" gives "png"; a dot at index 0 as in ".png", a trailing dot as in "a." and no dot all
     * give "".
     */
    private static String getFileExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        // Extract the part after the last dot
        if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
            return fileName.substring(dotIndex + 1);
        } else {
            return ""; // No extension found
        }
    }

    /**
     * Reads the second "_" separated part of the file name as the numeric id written by
     * marshallScript and subtracts the base, e.g. "x_10000000000000002_y.png" gives 2. Fewer than
     * two parts or a non-numeric or overflowing part gives -1.
     */
    private static long getStepId(String filename) {
        try{
            String[] splitArray = filename.split("_");
            if(splitArray.length < 2) return -1;
            long id = Long.parseLong(splitArray[1]);
            // An id at or below the base gives zero or a negative value, which getRBMFiles rejects
            // with its stepId > 0 check.
            return id-10000000000000000L;
        }  catch (NumberFormatException ex){
            return -1;
        }
    }

    /**
     * Maps step id to step name for all child rows of the given parent at one collection time,
     * using the per-period table chosen by getConfTableName; ids of zero or less are skipped. If
     * the query fails, for example when no table exists for that period, the map is empty.
     */
    private static HashMap<Long, String> getStepIdVsName(int resourceid, long collectiontime){
        HashMap<Long, String> idVsName = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String confTable = getConfTableName(collectiontime);
            // The quoted column names are case-sensitive identifiers in SQL, so the table must
            // hold columns named exactly stepId and stepName.
            String query = "SELECT RBM.\"stepId\", RBM.\"stepName\" FROM "+confTable+" AS RBM JOIN AM_PARENTCHILDMAPPER AS MO ON RBM.RESOURCEID=MO.CHILDID WHERE RBM.COLLECTIONTIME=? AND MO.PARENTID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, collectiontime);
            ps.setInt(2, resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                long stepId = rs.getLong(1);
                if(stepId > 0) {
                    idVsName.put(stepId, rs.getString(2));
                }
            }
        } catch(Exception e) {
            AMLog.logRBMDebug("RealBrowserUtil :: getStepIdVsName() :: Exception while getting step id vs name mapping :: monitor :: " + resourceid + " :: dctime :: " + collectiontime + " :: Message :: " + e.getMessage());
        } finally {
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closePreparedStatement(ps);
        }
        return idVsName;
    }

    /**
     * Builds the period table name from week-in-month, abbreviated month name in US English and
     * two-digit year, uppercased; e.g. week 2 of a March gives a suffix of "2MAR" followed by the
     * year's two digits. The formatter uses the JVM's default time zone.
     */
    private static String getConfTableName(long collectiontime){
        SimpleDateFormat sdf = new SimpleDateFormat("WMMMyy", new Locale("en", "US"));
        // SimpleDateFormat.format accepts the long as a Number and treats it as epoch
        // milliseconds.
        String tableName = "AM_RBM_RBMURL_"+sdf.format(collectiontime).toUpperCase();
        return tableName;
    }
    
    /**
     * Compares the agent's version with all dots removed as a single integer against 2112: "21.12"
     * gives 2112 and true, "2.1.1" gives 211 and false. No row, an empty version or a non-numeric
     * version all give false.
     */
    public static boolean showEdgeNetworkMetrics(String agentID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = null;
        String agentVersion = "";
        int buildNo = -1;
        try {
            query = "select AGENTVERSION from AM_RBMAGENTDATA where AGENTID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1,Integer.parseInt(agentID));
            rs = AMConnectionPool.executeQuery(ps);
    		if(rs.next()) {
    			agentVersion = rs.getString(1);
    		}
    		
    		if(agentVersion != null && !"".equals(agentVersion)) {
    			// Removing only dots means a version like "21.12.1" becomes 21121, which also
    			// passes the threshold.
    			agentVersion = agentVersion.replace(".","");
    			buildNo = Integer.parseInt(agentVersion);
    		}
    		
    		// buildNo stays -1 when no version was read, and that case is rejected explicitly.
    		if(buildNo == -1 || buildNo < 2112) {
    			return false;
    		} else {
    			return true;
    		}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
        return false;
    }
    
    /**
     * Gives firefox, edge and chrome each the value "true" only when the input contains
     * "<name>:true" as a substring, else "false"; e.g. "chrome:true,edge:false" yields chrome
     * true, edge false, firefox false. A null input throws from contains.
     */
    public static JSONObject getSupportedBrowsersList(String supportedBrowsersString) {
        JSONObject supportedBrowsers = new JSONObject();
        HashMap<String, String> browserMap = new HashMap<>();
        browserMap.put("firefox", "false"); 
        browserMap.put("edge", "false");
        browserMap.put("chrome", "false");
		
        browserMap.forEach((browser, defaultValue) -> {
			// Matching is a plain substring test, so neither order nor separators in the input
			// matter.
			String value = supportedBrowsersString.contains(browser + ":true") ? "true" : defaultValue;
			supportedBrowsers.put(browser, value);
		});
		return supportedBrowsers;
	}
    
    /**
     * Parses the script text held under "jythonScript" into one map per begin_step, each with
     * name, URL, id, optional skip flag, its actions, any auth details and keyword checks. Lines
     * are matched against command definitions in conf/RealBrowserCommands.xml to build
     * editor-friendly actions; lines that yield no action are kept as hidden raw actions. Any
     * exception ends parsing and returns the steps already completed, so the final step is missing
     * then.
     */
    public static List<Map> getRealBrowserStepDetails(Properties recScript, boolean fromEdit) {
		List<Map> stepPropsList = new ArrayList<>();
		String baseUrl = "";
		String[] commands = null;
		try {
			// Both "\n" and "\r\n" endings are accepted.
			commands = recScript.get("jythonScript").toString().split("\\r?\\n");
			DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
			File xmlFile = new File(
					System.getProperty("user.dir") + File.separator + "conf" + File.separator + "RealBrowserCommands.xml");
			// A missing or empty command file throws here, which returns an empty list.
			if (!xmlFile.exists() || xmlFile.length() == 0) {
				throw new FileNotFoundException("The XML file is missing or empty.");
			}
			Document doc = null;
			try {
				// A parse failure is only printed, leaving doc null for the XPath lookups below.
				doc = builder.parse(xmlFile);
			} catch (Exception e) {
				e.printStackTrace();
			}

			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			Map<String, Object> stepProps = null;
			ArrayList<Map<String, String>> actionPropsList = null;
			String textToBePresent = "";
			boolean textToBePresentStatus = false;
			String textNotToBePresent = "";
			boolean textNotToBePresentStatus = false;
			int stepNumber = 0;
			boolean isAuth = false;
			Map<String, String> auth_details = null;
			// Set false whenever a line yields a visible action; if it is still true after a line,
			// that line is stored as a hidden action so it can round-trip unchanged, and the flag
			// resets for the next line.
			boolean isStepNotShown = true;
			for (String command : commands) {
				// skip comments, empty lines and page load settings
				if (!command.trim().startsWith("#") && !command.isEmpty() && !command.trim().startsWith("set_page_load")) {

					// Unlike the skip test above, this check is not trimmed, so only a begin_step
					// at the start of the line starts a new step.
					if (command.startsWith("begin_step")) {
						stepNumber++;
						// Closing the previous step here, and once more after the loop, is what
						// adds a step to the list; a step is complete only when the next
						// begin_step or the end of the script is reached.
						if (stepProps != null && actionPropsList != null) {
							stepProps.put("step_actions", actionPropsList);
							if (isAuth) {
								isAuth = false;
								stepProps.put("auth_details", auth_details);
							}
							if (!textToBePresent.isEmpty()) {
								stepProps.put("matching_keyword",
										getContentCheckMapString(textToBePresent, textToBePresentStatus));
							}
							if (!textNotToBePresent.isEmpty()) {
								stepProps.put("unmatching_keyword",
										getContentCheckMapString(textNotToBePresent, textNotToBePresentStatus));
							}
							stepPropsList.add(stepProps);
						}
						stepProps = new HashMap<>();
						actionPropsList = new ArrayList<>();
						textToBePresent = "";
						textToBePresentStatus = false;
						textNotToBePresent = "";
						textNotToBePresentStatus = false;
						Long stepId = 0l;
						Object[] stepName = null;
						HashMap<String, String> stepURLMapper = null;
						// For a fresh recording the n-th key in stepURLMapper's iteration order is
						// used for the n-th begin_step, and the text after ": " becomes the name;
						// e.g. key "Step - 2 : Cart" gives "Cart" and its mapped URL.
						if (recScript != null && !fromEdit) {
							stepId = Long.parseLong(stepNumber + "");
							stepURLMapper = (HashMap) recScript.get("stepURLMapper");
							Set stepdetails = stepURLMapper.keySet();
							stepName = stepdetails.toArray();
							// A key without ": " makes split return one element, and index 1 then
							// throws, ending parsing.
							stepProps.put("step_name", stepName[stepNumber - 1].toString().split(": ")[1]);
							stepProps.put("step_url", stepURLMapper.get(stepName[stepNumber - 1]));
						} else {
							// Step ids are simply 1-based positions among begin_step lines,
							// whichever path is taken.
							stepId = Long.parseLong(stepNumber + "");
							String[] elements = command.split("\",");
							String StepName = "";
							StepName = elements[0].substring(elements[0].indexOf(":") + 1, elements[0].length()).trim();
							if (elements.length > 1) {
								baseUrl = elements[1].substring(elements[1].indexOf('"') + 1,
										elements[1].indexOf("\")"));
							} else if (command.contains("Loading -")) {
								baseUrl = command.substring(command.indexOf("Loading -") + 10,
										command.indexOf(")") - 1).trim();
							}
							stepProps.put("step_name", StepName);
							stepProps.put("step_url", baseUrl);
						}
						stepProps.put("step_id", stepId);
						// Only a fourth quoted argument on the begin_step line sets is_skip_step;
						// see isSkipStep.
						String skipStep = isSkipStep(command);
						if (!skipStep.isEmpty() && skipStep.length() > 0) {
							stepProps.put("is_skip_step", Boolean.parseBoolean(skipStep));
						}
					} else {
						// For assert_text_present("foo", "true"), the text starts two characters
						// after "(" and stops one before the last comma, giving foo, and the
						// status starts three characters after that comma and stops two before the
						// end, giving true. Using the last comma lets the text itself contain
						// commas.
						if (command.startsWith("assert_text_present")) {
							textToBePresent = command.substring(command.indexOf("(") + 2,
									command.lastIndexOf(",") - 1);
							textToBePresent = textToBePresent.replace("\\\"", "\"").replace("\\\\", "\\");
							textToBePresentStatus = Boolean
									.parseBoolean(command.substring(command.lastIndexOf(",") + 3, command.length() - 2));
						}
						if (command.startsWith("assert_text_not_present")) {
							textNotToBePresent = command.substring(command.indexOf("(") + 2,
									command.lastIndexOf(",") - 1);
							textNotToBePresent = textNotToBePresent.replace("\\\"", "\"").replace("\\\\", "\\");
							textNotToBePresentStatus = Boolean.parseBoolean(
									command.substring(command.lastIndexOf(",") + 3, command.length() - 2));
						}
						// Every non-step line must contain "(", or substring throws and parsing
						// ends here.
						String scriptText = command.substring(0, command.indexOf("("));
						// getting arguments from the command
						String arguments = command.substring(command.indexOf("(") + 1, command.lastIndexOf(")"));
						ArrayList<String> argumentList = new ArrayList<String>();
						if (arguments.length() > 0) {
							// getStrings splits the argument text; surrounding quotes are
							// stripped, and the comma it leaves on a non-last argument is dropped,
							// so `"id=q", "x"` yields id=q and x.
							ArrayList<String> argList = getStrings(arguments);
							for (int i = 0; i < argList.size(); i++) {
								String arg = argList.get(i);
								if (arg.startsWith("\"") && arg.endsWith("\"")) {
									arg = arg.substring(1, arg.length() - 1);
								}
								// The comma is kept only when the argument text literally contains
								// the value followed by a comma.
								if (i != argList.size() - 1 && arg.endsWith(",")) {
									if (arguments.indexOf(arg + ",") == -1) {
										arg = arg.substring(0, arg.length() - 1);
									}
								}
								if (arg.length() > 0) {
									argumentList.add(arg);
								}
							}
						}
						// Arguments are read by position as domain, username and password; the
						// first two are unescaped, while the password is copied as it stands in
						// the script.
						if (command.startsWith("set_auth_credentials")) {
							auth_details = new HashMap<>();
							isAuth = true;
							auth_details.put("domain", argumentList.get(0).replace("\\\"", "\"").replace("\\\\", "\\"));
							auth_details.put("username", argumentList.get(1).replace("\\\"", "\"").replace("\\\\", "\\"));
							// toString on a String adds nothing; the stored password stays in the
							// script's form.
							auth_details.put("password", argumentList.get(2).toString());
							isStepNotShown = false;
						}
						String expression = "/REALBROWSER-COMMANDS/commands/command[@scripttext=$scripttext]";

						// Binding $scripttext through a resolver passes the command name as a
						// value rather than splicing it into the XPath text; the resolver is
						// replaced for each line.
						xpath.setXPathVariableResolver(v -> {
							switch (v.getLocalPart()) {
							case "scripttext":
								return scriptText;
							}
							throw new IllegalArgumentException();
						});

						Node node = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);
						Map actionProps = new HashMap<>();
						if (node != null) {
							NamedNodeMap namedAttributes = node.getAttributes();
							// Every matched command node must carry a showInEdit attribute;
							// "false" leaves the line to be stored as a hidden action below.
							if (namedAttributes.getNamedItem("showInEdit").getNodeValue().equals("false")) {
								isStepNotShown = true;
							} else {
								String actionVal = null;
								String identifierVal = null;
								String valueVal = null;
								if (namedAttributes.getNamedItem("action_val") != null) {
									actionVal = namedAttributes.getNamedItem("action_val").getNodeValue();
								}
								if (namedAttributes.getNamedItem("identifier_val") != null) {
									identifierVal = namedAttributes.getNamedItem("identifier_val").getNodeValue()
											.toLowerCase();
								}
								if (namedAttributes.getNamedItem("value_val") != null) {
									valueVal = namedAttributes.getNamedItem("value_val").getNodeValue();
								}

								expression = "/REALBROWSER-COMMANDS/commands/command[@scripttext=$scripttext]/argument";
								// The XML argument nodes are matched to argumentList by position,
								// and their names are lowercased as map keys; a definition listing
								// more arguments than the line has makes get(i) throw and ends
								// parsing.
								NodeList nodes = (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
								HashMap<String, String> arguentMap = new HashMap<>();
								for (int i = 0; i < nodes.getLength(); i++) {
									node = nodes.item(i);
									arguentMap.put(node.getAttributes().getNamedItem("name").getNodeValue().toLowerCase(), argumentList.get(i));
								}

								// Only the first $ placeholder is resolved; its name runs to the
								// next space or the end. E.g. a template "Click $target" with
								// target mapped to "Login" becomes "Click Login".
								if (actionVal != null) {
									if (actionVal.contains("$")) {
										String argName = null;
										if (actionVal.indexOf(" ", actionVal.indexOf("$")) != -1) {
											argName = actionVal.substring(actionVal.indexOf("$") + 1,
													actionVal.indexOf(" ", actionVal.indexOf("$")));
										} else {
											argName = actionVal.substring(actionVal.indexOf("$") + 1);
										}
										actionVal = actionVal.replace("$" + argName, arguentMap.get(argName));
									}
									actionProps.put("type", actionVal);
								}

								if (identifierVal != null) {
									String argName = null;
									// idType is the placeholder's name and previousId its raw
									// argument value; updateStepDetails sends both back to locate
									// and replace the identifier. An identifier template without
									// "$" leaves argName null, and toLowerCase then throws.
									if (identifierVal.contains("$")) {
										if (identifierVal.indexOf(" ", identifierVal.indexOf("$")) != -1) {
											argName = identifierVal.substring(identifierVal.indexOf("$") + 1,
													identifierVal.indexOf(" ", identifierVal.indexOf("$")));

										} else {
											argName = identifierVal.substring(identifierVal.indexOf("$") + 1);
										}
										identifierVal = identifierVal.replace("$" + argName, arguentMap.get(argName));
									}
									actionProps.put("idType", argName.toLowerCase());
									actionProps.put("identifier", identifierVal);
									actionProps.put("previousId", arguentMap.get(argName));
								}

								if (valueVal != null) {
									if (valueVal.contains("$")) {
										String argName = null;
										if (valueVal.indexOf(" ", valueVal.indexOf("$")) != -1) {
											argName = valueVal.substring(valueVal.indexOf("$") + 1,
													valueVal.indexOf(" ", valueVal.indexOf("$")));
										} else {
											argName = valueVal.substring(valueVal.indexOf("$") + 1);
										}
										valueVal = valueVal.replace("$" + argName, arguentMap.get(argName));
										// When the action is "Type Password", the value shown to
										// the editor is masked as "********"; updateStepDetails
										// treats that mask as "keep the old password".
										if (actionVal.equals("Type Password"))
											valueVal = "********";
									}
									actionProps.put("value", valueVal);
								}
								// Collects alternative locators for the step's element from the
								// argument that holds them: the third for actions whose type
								// contains "Type", otherwise the second.
								if (argumentList.size() >= 2 && argumentList.get(1) != null) {
									String[] value1 = null;
									// argumentList.get(2) must exist for Type actions; with only
									// two arguments it throws and ends parsing.
									if (actionProps.getOrDefault("type", "").toString().contains("Type")
											&& argumentList.get(2) != null) {
										value1 = argumentList.get(2).split("#SEP");
									} else {
										value1 = argumentList.get(1).split("#SEP");
									}
									ArrayList<HashMap<String, String>> stepTargets = new ArrayList<>();
									HashMap<String, String> id_array = new HashMap<String, String>();
									// Only the pieces between the first and last "#SEP" markers
									// are read; each loses its first character, and text after
									// "#XPATH#" is dropped.
									for (int i = 1; i < value1.length - 1; i++) {
										if (value1[i] != null) {
											String id = "";
											if (value1[i].split("#XPATH#").length > 1) {
												id = value1[i].split("#XPATH#")[0].substring(1);
											} else {
												if (value1[i].contains("#XPATH#")) {
													value1[i] = value1[i].replace("#XPATH#", "");
												}
												id = value1[i].substring(1);
											}
											// A piece like "id=q" becomes key id and value q,
											// split at the first '='; the first piece of a given
											// kind wins, and keys are stored lowercased.
											if (id.contains("=") && !id_array.keySet().contains(id.split("=", 2)[0])) {
												id_array.put(id.split("=", 2)[0].toLowerCase(), id.split("=", 2)[1]);
											}
										}
									}

									stepTargets.add(id_array);
									actionProps.put("stepTargets", stepTargets);
								}
								isStepNotShown = false;
								actionPropsList.add(actionProps);
							}

						} else {
							// Commands absent from the XML get special handling only for
							// set_secret_key and wait; everything else falls through to the
							// hidden-action branch.
							if (command.startsWith("set_secret_key")) {
								actionProps = new HashMap<>();
								actionProps.put("type", "secret_key");
								String value = command.substring(command.indexOf("(") + 2, command.indexOf(")") - 1);
								actionProps.put("value", value);
								actionPropsList.add(actionProps);
								isStepNotShown = false;
							} else if (command.contains("wait(")) {
								// The value is cut between `("` and `")`, so wait("2000") gives
								// 2000; actionProps here is the map created above.
								actionProps.put("type", "wait");
								String value = command.substring(command.indexOf("(") + 2, command.indexOf(")") - 1);
								actionProps.put("value", value);
								actionPropsList.add(actionProps);
								isStepNotShown = false;
							}
						}

						// Hidden actions keep the entire line as their type; lines before the
						// first begin_step are dropped because actionPropsList is still null.
						if (isStepNotShown) {
							actionProps = new HashMap<>();
							actionProps.put("type", command);
							actionProps.put("isNotShown", true);
							if (actionPropsList != null) {
								actionPropsList.add(actionProps);
							}
						}
						isStepNotShown = true;
					}
				}
			}
			// Flushes the last step, which no following begin_step would close.
			if (stepProps != null && actionPropsList != null) {
				stepProps.put("step_actions", actionPropsList);
				if (!textToBePresent.isEmpty()) {
					stepProps.put("matching_keyword", getContentCheckMapString(textToBePresent, textToBePresentStatus));
				}
				if (!textNotToBePresent.isEmpty()) {
					stepProps.put("unmatching_keyword",
							getContentCheckMapString(textNotToBePresent, textNotToBePresentStatus));
				}
				if (isAuth) {
					isAuth = false;
					stepProps.put("auth_details", auth_details);
				}
				stepPropsList.add(stepProps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stepPropsList;
	}
    
    /**
     * Wraps a keyword and its severity flag as a map with "value" and "severity", the same keys
     * updateStepDetails reads back.
     */
    public static Map getContentCheckMapString(Object value, boolean severity) {
		Map map = new HashMap<>();
		map.put("value", value);
		map.put("severity", severity);
		return map;
	}

	/**
	 * Returns the fourth double-quoted string of the trimmed line, or "" when there are fewer than
	 * four; e.g. begin_step("S", "u", "x", "true") gives "true".
	 */
	public static String isSkipStep(String line) {
		Pattern patt = Pattern.compile("\"([^\"]*)\"");
		Matcher m = patt.matcher(line.trim());
		int count = 0;
		String skipStep = "";
		while (m.find()) {
			if (count == 3) {
				skipStep = m.group(1);
			}
			count = count + 1;
		}
		return skipStep;
	}
	
	/**
	 * Tokenizes command arguments: splits at unquoted spaces and at each opening quote, drops the
	 * quote characters, keeps \" as a literal quote, and leaves commas attached to the preceding
	 * token. For `"id=q", "x"` the result is ["id=q,", "x"], which callers then strip.
	 */
	public static ArrayList<String> getStrings(String string) {
		char[] arr = string.toCharArray();
		boolean opendoublequotes = Boolean.TRUE;
		String temp = "";
		ArrayList<String> list = new ArrayList<>();

		for (int k = 0; k < arr.length; k++) {
			char c = arr[k];
			char tempchar;
			// The escape is recognised only for a backslash followed by a double quote; other
			// backslashes are copied as ordinary characters.
			if (c == '\\' && arr[k + 1] == '"') {

				tempchar = arr[k + 1];
				temp = temp + String.valueOf(tempchar);
				k++;
			} else {
				if (c != '"' && c != ' ') {
					temp = temp + String.valueOf(c);
				} 
				if (c == '"') {
					if (opendoublequotes) {
						opendoublequotes = Boolean.FALSE;
						if (!temp.trim().equals("")) {
							list.add(temp.trim());
							temp = "";
						}

					} else {
						opendoublequotes = Boolean.TRUE;
					}
				} else if (c == ' ') {
					// Inside quotes a space does not end the token and is kept; outside quotes it
					// closes the current token.
					if (opendoublequotes) {
						if (!temp.trim().equals("")) {
							list.add(temp.trim());
							temp = "";
						}
					}
					// For keeping track spaces
					temp = temp + String.valueOf(c);
				}
			}

		}
		if (!temp.trim().equals("")) {
			list.add(temp.trim());
			temp = "";
		}
		return list;
	}
	
	/**
	 * Returns the host part of the URL; a parse error gives "", and a string without a scheme such
	 * as "host/path" parses as a relative URI whose host is null.
	 */
	public static String getDomainName(String url) {
		String domainName = "";
		try {
			URI uri = new URI(url);
			domainName = uri.getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return domainName;
	}

	public static void clearRBMStepDetailsCache(long userID , String baseUrl) {
		try {
			if(rbmStepDetailsCache.containsKey(userID+"RBMBaseUrlAndResolution"))
				rbmStepDetailsCache.remove(userID+"RBMBaseUrlAndResolution");
			if(rbmStepDetailsCache.containsKey(userID+"RBMRecording"+getDomainName(baseUrl)))
				rbmStepDetailsCache.remove(userID+"RBMRecording"+getDomainName(baseUrl));
			if(rbmStepDetailsCache.containsKey("RBMBaseUrlAndResolution"))
				rbmStepDetailsCache.remove("RBMBaseUrlAndResolution");
			if(rbmStepDetailsCache.containsKey("RBMRecording"+getDomainName(baseUrl)))
				rbmStepDetailsCache.remove("RBMRecording"+getDomainName(baseUrl));
			// ConcurrentHashMap allows removal while forEach runs; its iteration is weakly
			// consistent and does not throw.
			rbmKeyvsUserIdCache.forEach((key, value) -> {
				if (value.containsValue(String.valueOf(userID))) {
					rbmKeyvsUserIdCache.remove(key);
				}
			});
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}	

    /**
     * Writes one edited step back into the script text in three passes. First each submitted
     * action becomes an entry from script-line prefix to new value; then every line is walked,
     * rewriting the auth line, the edited step's begin_step and its matching action lines,
     * inserting new actions and dropping deleted ones and outdated asserts; last, new keyword
     * asserts are placed after the step's verify_page_load_status(). The text is returned under
     * "jythonScript"; any error is printed and an empty Properties returned.
     */
    public static Properties updateStepDetails(Long stepId, RBMStepConfig stepConfig,String script) throws Exception {
		Properties returnValue = new Properties();
		try {
			String json_data = "[]";
			if(stepConfig.getStepActions() != null && stepConfig.getStepActions().length() > 0) {
				json_data = stepConfig.getStepActions();
			}
			// Each action object holds "type" and optionally "identifier" (kind=locator), "value",
			// "previousId", "idType", "is_new_step" and "newActionPos"; a null or empty actions
			// string counts as an empty array.
			JSONArray identifires_json = new JSONArray(json_data);
			HashMap<String,String> script_map=new HashMap<>();
			ArrayList<HashMap<String,String>> newActions = new ArrayList<>();
			Iterator j = identifires_json.iterator();
			while (j.hasNext()) {
				JSONObject values = new JSONObject(String.valueOf(j.next()));
				String identifierType = values.getString("type").trim();
				String identifierProps = values.has("identifier")	? values.getString("identifier") : "";
				String value = values.has("value") ? values.getString("value") : "";
				String type = "text";
				if("Type Password".equals(identifierType)){
					type="password";
				}else{
					type="text";
				}
				String set_string = "";
				String identifier = "";
				// The action type chooses the script prefix that lines are matched against: "open"
				// gives load_page(", and "secret_key" gives set_secret_key(".
				if (identifierType.equalsIgnoreCase("open")) {
					set_string = "load_page(\"";
				} else if ("secret_key".equalsIgnoreCase(identifierType)) {
					set_string = "set_secret_key(\"";
				} else if (identifierType.toLowerCase().startsWith("type")) {
					// Type actions need an identifier of the form kind=locator, or identifier_1[1]
					// throws; "Type Password" with "id=pw" gives set_password_by_id("pw", and
					// "Type keys" gives type_keys_by_id("pw".
					String[] identifier_1 = identifierProps.split("=", 2);
					String identifiertype = identifier_1[0].trim();
					identifier = identifier_1[1].trim();
					if ("Type keys".equals(identifierType)) {
						set_string = "type_keys_by_" + identifiertype + "(\""
								+ identifier.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
					} else {
						set_string = "set_" + type + "_by_" + identifiertype + "(\""
								+ identifier.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
					}
				} else if (identifierProps.split("=").length > 1) {
					// Other actions with an identifier map to
					// "<type>_element_by_<kind>(\"<locator>\"", e.g. "Click" with "name=go" gives
					// click_element_by_name("go".
					set_string = identifierType.trim().toLowerCase() + "_element_by_"
							+ identifierProps.split("=", 2)[0].trim() + "(\""
							+ identifierProps.split("=", 2)[1].trim() + "\"";
				} else {
					// Actions without an identifier, such as a wait, use the type itself as the
					// prefix.
					set_string = identifierType;
				}

				// Identifier-bearing actions and waits have the value extended by
				// "=idRBM"-separated fields, which the rewrite loop splits again: index 1 goes
				// into oldId and index 2 into newId.
				if ((identifierProps.split("=").length > 1) || identifierType.equalsIgnoreCase("wait")) {
					boolean is_new_step = false;
					String newident = values.has("previousId") ? values.getString("previousId") : "";
					String idType = values.has("idType") ? values.getString("idType") : "";
					if (!newident.equals("")) {
						newident = idType.toLowerCase().trim() + "=" + newident;
					}
					if (identifierProps != newident) {
						if (!identifierProps.startsWith(idType.toLowerCase().trim())) {
							// Worked example: value "abc", identifier "id=pw", idType "id" and
							// previousId "pw0" take the else branch below, since "id=pw" starts
							// with "id", and give "abc=idRBMpw=idRBMpw0=idRBMfalse".
							value = value + "=idRBM" + identifierProps.trim() + "=idRBM" + newident.trim()+"=idRBM"+is_new_step;
						} else {
							value = value + "=idRBM" + identifierProps.split("=", 2)[1].trim() + "=idRBM" + newident.split("=", 2)[1].trim()+"=idRBM"+is_new_step;
						}
					}
					// New actions are kept aside with their position so the rewrite loop can
					// insert them after the newActionPos-th matched line of the step.
					if(values.has("is_new_step") && values.has("newActionPos")){
						HashMap<String,String> newaction = new HashMap<>();
						newaction.put("type", identifierType);
						newaction.put("pos", values.getString("newActionPos"));
						newaction.put("value", value);
						newActions.add(newaction);
					}
				} 
					// The map is keyed by prefix, so when two actions produce the same prefix only
					// the last value is kept.
					script_map.put(set_string, value);
					
			}
			String stepName = stepConfig.getStepName();
			String stepURL = stepConfig.getStepUrl();
			String availabilityString = null;
			boolean availabilityStringSeverity = false;
			if (stepConfig.getMatchingKeyword() != null) {
			        // The keyword object carries "value" and "severity"; a missing value leaves
			        // the matching check unset.
			        JSONObject jsonObj = checkJsonObject(new JSONObject(stepConfig.getMatchingKeyword()));
				availabilityString = jsonObj.has("value") ? jsonObj.get("value").toString() : null;
				if (availabilityString != null) {
				    // Backslashes are doubled before quotes are escaped, so the backslashes added
				    // for quotes are not doubled again; a"b\ becomes a\"b\\.
				    availabilityString = availabilityString.replace("\\", "\\\\").replace("\"", "\\\"");
				    availabilityStringSeverity = jsonObj.getBoolean("severity");
				}
			}
			String unAvailabilityString = null;
			boolean unAvailabilityStringSeverity = false;
			if (stepConfig.getUnmatchingKeyword() != null) {
				JSONObject jsonObj = checkJsonObject(new JSONObject(stepConfig.getUnmatchingKeyword()));
				unAvailabilityString = jsonObj.has("value") ? jsonObj.get("value").toString() : null;
				if (unAvailabilityString != null) {
				    unAvailabilityString = unAvailabilityString.replace("\\","\\\\").replace("\"", "\\\"");
				    unAvailabilityStringSeverity = jsonObj.getBoolean("severity");
				}
			}
			
			String realBrowserScript = script;
            String[] scriptLines = realBrowserScript.split("\n");
			StringBuffer scriptBuffer = new StringBuffer();
			String currentStepId = "";
			String oldAssertTextPresent = "";
			String oldAssertTextNotPresent = "";			
			JSONArray deleteactionJson = new JSONArray();
			// Lists the actions to delete from the step, each with "type" and optionally
			// "identifier".
			if(stepConfig.getDelPosition() != null && stepConfig.getDelPosition().length() > 0) {
				deleteactionJson = new JSONArray(stepConfig.getDelPosition());
			}
			boolean isdeletestep = false;
			int newActionPos = 0;
			int waitTime = 0;
			// Sums the values of all wait lines in the whole script, not only the edited step,
			// e.g. wait("15000") and wait("30000") give 45000; a new wait is inserted below only
			// while this total is under 40000.
			for (String scriptLine : scriptLines) {
				if(scriptLine.startsWith("wait(")){
					waitTime += Integer.parseInt(scriptLine.substring(scriptLine.indexOf("\"") + 1, scriptLine.lastIndexOf("\"")));
				}
			}

			// update step id and url while save button click
			for (String scriptLine : scriptLines) {
				// Any set_auth_credentials line is rebuilt from the submitted auth details, with
				// domain and username escaped and the password AES-encrypted through Encrypter.
				if (scriptLine.startsWith("set_auth_credentials") && stepConfig.getAuthDetails()!=null) {
					String domain = "";
					String username = "";
					String password = "";
					JSONObject authD = new JSONObject(stepConfig.getAuthDetails());
					username = authD.getString("username").replace("\\", "\\\\").replace("\"", "\\\"");
					Encrypter encrypter = new Encrypter("AES", "ENCRYPTION_KEY_PLACEHOLDER");
					password = encrypter.encrypt(authD.getString("password"));
					domain = authD.getString("domain").replace("\\", "\\\\").replace("\"", "\\\"");
					scriptLine = "set_auth_credentials(\"" + domain + "\", \"" + username + "\", \"" + password + "\")";					
				}
				// Tracks which step the walk is in: the first quoted argument of a begin_step line
				// becomes currentStepId, reduced to the number when it reads "Step - <n> :", e.g.
				// "Step - 7 : Login" gives "7".
				if (scriptLine.startsWith("begin_step") && scriptLine.indexOf("\"") != -1
						&& scriptLine.length() - 2 > 0) {
					currentStepId = scriptLine.substring(scriptLine.indexOf("\"") + 1,
							scriptLine.indexOf("\"", scriptLine.indexOf("\"") + 2));
					Pattern pattern = Pattern.compile("Step - (\\d+) :");
					Matcher matcher = pattern.matcher(currentStepId);
					if (matcher.find()) {
						currentStepId = matcher.group(1);
					}
					// The edited step's begin_step is regenerated with the new escaped name and
					// URL in the "Step - <id> : <name>" form that the pattern above reads back.
					if (currentStepId.equals(stepId.toString())) {
						scriptLine = "begin_step(\"Step - " + currentStepId + " : "
								+ stepName.replace("\\", "\\\\").replace("\"", "\\\"") + "\", \""
								+ stepURL.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
					}
				}

				// Inside the edited step every line is tested against every prefix entry; a
				// HashMap has no defined entry order, so entries are visited in whatever order it
				// yields.
				if (currentStepId.equals(stepId.toString())) {
					for (Map.Entry<String, String> entrySet : script_map.entrySet()) {
						String oldId = "";
						String newId = "";
						String escapedValue = "";
						boolean isEscapeCommand = true;
						
						// For wait_for_ lines escapedValue stays empty, so a matching wait_for_
						// line keeps its arguments and at most has its identifier swapped.
						if(!scriptLine.startsWith("wait_for_")){
							escapedValue = entrySet.getValue().replace("\\", "\\\\").replace("\"","\\\"");
						}
						if(scriptLine.startsWith(entrySet.getKey())) {
							if (escapedValue.contains("=id")) {     
								// Restores the three parts packed at the action pass: the plain
								// value, then the fields stored as oldId and newId.
								oldId = escapedValue.split("=idRBM")[1];
								newId = escapedValue.split("=idRBM")[2];
								escapedValue = escapedValue.split("=idRBM")[0];
							} 
							// The number of arguments on the current line chooses which form the
							// rebuilt line takes below.
							ArrayList<String> arguments = getStrings(scriptLine.substring(scriptLine.indexOf("(") + 1, scriptLine.lastIndexOf(")")));
							// A matched wait with an empty value is blanked and the next entry is
							// tried; blank lines are not written to the output.
							if(scriptLine.startsWith("wait(") && (escapedValue.isEmpty() && escapedValue.equals(""))){
								scriptLine="";
								continue;
							}
							else if(escapedValue.isEmpty() && escapedValue.equals("")){									
								isEscapeCommand = false;									
							}
							if (arguments.size() == 1 && isEscapeCommand) {
								if (scriptLine.startsWith("wait(")){
									if(escapedValue.isEmpty() && escapedValue.equals("")){
										// an empty wait value drops the wait line
										scriptLine="";
										continue;
									}
									scriptLine = entrySet.getKey() + "(\"" + escapedValue + "\")";
								} else if (escapedValue.equals("") || escapedValue.isEmpty()) {
									// nothing to replace for an empty value
								} else {
									// Because the prefix already ends in an opening quote, only
									// the value and the closing quote and parenthesis are appended
									// here.
									scriptLine = entrySet.getKey() + escapedValue + "\")";
								}
							}
							// Two arguments: the first stays inside the prefix and the second
							// becomes the new value, e.g. set_text_by_id("q","hello").
							if(arguments.size() == 2 && isEscapeCommand){
								
								scriptLine = entrySet.getKey() + ",\"" + escapedValue + "\")";
							}
							// Three arguments: the third, a display name, is re-escaped and kept.
							if(arguments.size() == 3  && isEscapeCommand){
								String escapedDisplayName = arguments.get(2).replace("\\", "\\\\").replace("\"", "\\\"");
								scriptLine = entrySet.getKey() + ",\"" + escapedValue + "\", \""+ escapedDisplayName +"\")";
							}
							// Four arguments: the third loses the trailing comma getStrings left
							// on it, and both the third and fourth are re-escaped and kept.
							if(arguments.size() == 4){
								String escapedDisplayName = arguments.get(2).substring(0,arguments.get(2).lastIndexOf(",")).replace("\\", "\\\\").replace("\"", "\\\"");
								String escapedIntelligentPlayParams = arguments.get(3).trim().replace("\\", "\\\\").replace("\"", "\\\"");
								// For plain set_password lines, other than the by_js and
								// by_typekeys forms, the stored password is decrypted from the
								// second argument with its trailing comma removed.
								if (scriptLine.startsWith("set_password") && !scriptLine.contains("set_password_by_js") && !scriptLine.contains("set_password_by_typekeys") && scriptLine.indexOf("\"") != -1 && scriptLine.length() - 2 > 0) {
				                     Encrypter encrypter = new Encrypter("AES","ENCRYPTION_KEY_PLACEHOLDER");
				                     String oldPass = encrypter.decrypt(arguments.get(1).toString().substring(0,arguments.get(1).toString().length()-1));
                                     // The mask "********" or an unchanged password re-encrypts
                                     // the old one, while any other value is encrypted as the new
                                     // password.
                                     if ("********".equals(escapedValue) || oldPass.equals(escapedValue)) {
				                          escapedValue = encrypter.encrypt(oldPass);
				                     } else {
				                          escapedValue = encrypter.encrypt(escapedValue);
				                     }
				                }
								scriptLine = entrySet.getKey() + ",\"" + escapedValue + "\", \""+escapedDisplayName+"\",\""+escapedIntelligentPlayParams+"\")";
							}
							// When the locator kinds differ, e.g. id=pw against name=pw, the first
							// occurrence of the old kind and then of the old locator are replaced;
							// Pattern.quote makes the locator match literally. With the same kind,
							// every occurrence of the old text is replaced.
							if(newId != "") {
								if (oldId.contains("=") && !(oldId.split("=", 2)[0].equals(newId.split("=", 2)[0]))) {
									 String oldIdentifier = Pattern.quote(oldId.split("=", 2)[1].trim());
									 String newIdType = newId.split("=", 2)[0];
									 String newIden = newId.split("=", 2)[1];
									 // replaceFirst reads its first argument as a regular
									 // expression and the second as replacement text, so the kind
									 // name is matched as a pattern.
									 scriptLine = scriptLine.replaceFirst(oldId.split("=", 2)[0].trim(), newIdType);
									 scriptLine = scriptLine.replaceFirst(oldIdentifier, newIden);
								} else {
									scriptLine = scriptLine.replace(oldId, newId);
								}
							}
							// Counts matched action lines in the step; a pending new action whose
							// "pos" equals this count goes right after the current line.
							newActionPos++;
						} else if(scriptLine.startsWith("wait(")){
							// a wait line that matches no action is dropped
							scriptLine = "";
						}
						// Waits over 40000 are capped at 40000, and insertion happens only while
						// the script-wide waitTime is below 40000; an inserted action is removed
						// from the list so it is not added again.
						if (newActionPos != 0) {
							for(int i=0;i<newActions.size();i++) {
								HashMap<String,String> action = new HashMap<>(newActions.get(i));
								if (newActionPos == Integer.parseInt(action.get("pos")) && !action.get("value").isEmpty()) {
									if(Integer.parseInt(action.get("value").toString()) > 40000) {  //40000 is 40 sec
										action.put("value", "40000");
									}
									// waitTime is not increased by the inserted wait, so the 40000
									// check uses only the waits already present in the script.
									if (waitTime < 40000) {
										scriptLine = scriptLine + "\n" + action.get("type") + "(\"" + action.get("value") + "\")";
										newActions.remove(i);
									}
								}
							}
						}
					}			
					
					
					try {
						// Each delete entry maps its type to a line prefix: wait to "wait(", "type
						// password..." to set_password, other "type..." to set_text, anything else
						// to its lowercased type; the first step line starting with that prefix
						// and containing the locator is dropped.
						if (deleteactionJson.length() > 0) {
							for (int i = 0; i < deleteactionJson.length(); i++) {
								JSONObject actionToDelete = (JSONObject) deleteactionJson.get(i);
								String action = actionToDelete.get("type").toString().toLowerCase();
								// The locator is the text after the first '=' of the identifier;
								// an action with no identifier uses an empty locator.
								String locator = actionToDelete.has("identifier") && actionToDelete.get("identifier") != null && actionToDelete.get("identifier").toString().contains("=") ? actionToDelete.get("identifier").toString().split("=")[1] : actionToDelete.optString("identifier", "");
								if (action.equals("wait")) {
									action = "wait(";
								} else if (action.startsWith("type password")) {
									action = "set_password";
								} else if (action.startsWith("type")) {
									action = "set_text";
								}
								// The matched delete entry is removed, so each entry drops at most
								// one line.
								if (actionToDelete != null && scriptLine.trim().startsWith(action.trim()) && scriptLine.trim().contains(locator.trim())) {
									isdeletestep = true;
									deleteactionJson.remove(i);
									break;
								}
							}
							if (isdeletestep) {
								isdeletestep = false;
								continue;
							}
						}
					} catch (Exception e) {
						AMLog.logRBMDebug("exception while delete actions so skip this process " + e.getMessage());
						e.printStackTrace();
					}
				}
				// Within the edited step, assert_text lines are kept only when a new keyword of
				// that kind exists, and the first one is remembered for in-place replacement;
				// assert_location and regex_check lines of that step are not copied. Other steps
				// keep all such lines.
				if (scriptLine.startsWith("assert_text_present") || scriptLine.startsWith("assert_text_not_present") || scriptLine.startsWith("assert_location") || scriptLine.startsWith("regex_check")) {
					if(currentStepId.equals(stepId.toString())){
						if(scriptLine.startsWith("assert_text_present") && availabilityString != null && !availabilityString.isEmpty()){
							if(oldAssertTextPresent.length() < 1){
								oldAssertTextPresent = scriptLine;
							}
							scriptBuffer.append(scriptLine).append("\n");
						}
						if(scriptLine.startsWith("assert_text_not_present") && unAvailabilityString != null && !unAvailabilityString.isEmpty()){
							if(oldAssertTextNotPresent.length() < 1){
								oldAssertTextNotPresent = scriptLine;
							}
							scriptBuffer.append(scriptLine).append("\n");
						}						
					} else {
						scriptBuffer.append(scriptLine).append("\n");
					}
				} else {
					// Blanked lines, such as dropped waits, are left out here.
					if(!scriptLine.isEmpty())
						scriptBuffer.append(scriptLine).append("\n");
				}
			}
			// Runs only when at least one new keyword exists, placing the new assert lines into
			// the rebuilt text.
			if((availabilityString != null && !availabilityString.isEmpty()) || (unAvailabilityString != null && !unAvailabilityString.isEmpty())){
				String assertTestPresent = null;
				if(availabilityString != null && !availabilityString.isEmpty()){
					assertTestPresent = "assert_text_present(\"" + availabilityString + "\", \"" + availabilityStringSeverity + "\")";
				}
				String assertTestNotPresent = null;
				if(unAvailabilityString != null && !unAvailabilityString.isEmpty()){
					assertTestNotPresent = "assert_text_not_present(\"" + unAvailabilityString + "\", \"" + unAvailabilityStringSeverity + "\")";
				}
				// Rebuilds from the buffer so the markers can be placed relative to lines that
				// were already rewritten.
				scriptLines = scriptBuffer.toString().split("\n");
				scriptBuffer = new StringBuffer();
				currentStepId = "";
				String status = "stepNotFound";
				for (String scriptLine : scriptLines) {
					scriptBuffer.append(scriptLine).append("\n");
					if (scriptLine.startsWith("begin_step") && scriptLine.indexOf("\"") != -1
							&& scriptLine.length() - 2 > 0) {
						currentStepId = scriptLine.substring(scriptLine.indexOf("\"") + 1,
								scriptLine.indexOf("\"", scriptLine.indexOf("\"") + 2));
						Pattern pattern = Pattern.compile("Step - (\\d+) :");
						Matcher matcher = pattern.matcher(currentStepId);
						if (matcher.find()) {
							currentStepId = matcher.group(1);
						}
					}
					if (currentStepId.equals(stepId.toString())) {
						// status moves from stepNotFound to stepFound at the step's first
						// verify_page_load_status() line and to done in the same iteration, so
						// markers are added once.
						if (scriptLine.trim().equals("verify_page_load_status()") && !status.equals("done")) {
							status = "stepFound";
						}
					}
					// The markers are written without a newline right after that line; each is
					// later replaced by its assert plus "\n", so both together become two separate
					// lines.
					if (currentStepId.equals(stepId.toString()) && status.equals("stepFound")) {
						status = "done";
						if(assertTestPresent != null && oldAssertTextPresent.isEmpty()){
							scriptBuffer.append("KEYWORD_PRESENT");
						}
						if(assertTestNotPresent != null && oldAssertTextNotPresent.isEmpty()){
							scriptBuffer.append("KEYWORD_NOT_PRESENT");
						}
					}
				}
				// When the step has no verify_page_load_status(), a page-load wait, that check and
				// the markers are appended at the end of the script.
				if (!status.equals("done")) {
					scriptBuffer.append("wait_for_page_to_load()\n");
					scriptBuffer.append("verify_page_load_status()\n");
					if(assertTestPresent != null && oldAssertTextPresent.isEmpty()){
						scriptBuffer.append("KEYWORD_PRESENT");
					}
					if(assertTestNotPresent != null && oldAssertTextNotPresent.isEmpty()){
						scriptBuffer.append("KEYWORD_NOT_PRESENT");
					}					
				}
				// A marker is replaced by the new assert, or else the remembered old assert line
				// is replaced in place with the new one.
				if(assertTestPresent != null){
					if(oldAssertTextPresent.isEmpty()){
						scriptBuffer = scriptBuffer.replace(scriptBuffer.indexOf("KEYWORD_PRESENT"), scriptBuffer.indexOf("KEYWORD_PRESENT") + "KEYWORD_PRESENT".length(), assertTestPresent + "\n");
					} else{
						scriptBuffer = scriptBuffer.replace(scriptBuffer.indexOf(oldAssertTextPresent), scriptBuffer.indexOf(oldAssertTextPresent) + oldAssertTextPresent.length(), assertTestPresent);
					}
				} else if(!oldAssertTextPresent.isEmpty()){
					scriptBuffer = scriptBuffer.replace(scriptBuffer.indexOf(oldAssertTextPresent), scriptBuffer.indexOf(oldAssertTextPresent) + (oldAssertTextPresent + "\n").length(), "");
				}
				if(assertTestNotPresent != null){
					if(oldAssertTextNotPresent.isEmpty()){
						scriptBuffer = scriptBuffer.replace(scriptBuffer.indexOf("KEYWORD_NOT_PRESENT"), scriptBuffer.indexOf("KEYWORD_NOT_PRESENT") + "KEYWORD_NOT_PRESENT".length(), assertTestNotPresent + "\n");
					} else{
						scriptBuffer = scriptBuffer.replace(scriptBuffer.indexOf(oldAssertTextNotPresent), scriptBuffer.indexOf(oldAssertTextNotPresent) + oldAssertTextNotPresent.length(), assertTestNotPresent);
					}
				} else if(!oldAssertTextNotPresent.isEmpty()){
					scriptBuffer = scriptBuffer.replace(scriptBuffer.indexOf(oldAssertTextNotPresent), scriptBuffer.indexOf(oldAssertTextNotPresent) + (oldAssertTextNotPresent + "\n").length(), "");
				}				
			} 
			// Stored under the same key that getRealBrowserStepDetails reads, so the result can be
			// parsed again for the editor.
			String jythonScript = scriptBuffer.toString();
			returnValue.put("jythonScript", jythonScript);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Gives back an empty object in place of null so the has() checks that follow can run.
	 */
	public static JSONObject checkJsonObject(JSONObject jsonObjt) throws Exception {
	    jsonObjt = jsonObjt == null ? new JSONObject() : jsonObjt;
	    return jsonObjt;
    }
	
	/**
	 * A key is valid when it is non-blank, present in the map, and set less than five minutes ago:
	 * set at time t, it is valid at t+299999 ms and invalid at t+300000 ms. A non-numeric stored
	 * time is printed and gives false.
	 */
	public static boolean validateRBMKey(String rbmKey) {
		boolean isValid = false;
		long currentTime = System.currentTimeMillis();
        long fiveMinutesInMillis = 5 * 60 * 1000; // 5 minutes in milliseconds
		try {
			if(StringUtils.isNotBlank(rbmKey) && rbmKeyvsUserIdCache.containsKey(rbmKey)){
				String lastModifiedTimeStr = rbmKeyvsUserIdCache.get(rbmKey).getProperty("lastModifiedTime");
				long lastModifiedTime = Long.parseLong(lastModifiedTimeStr);
				// Uses a strict < so the boundary matches the sweep, which removes entries at >=
				// five minutes.
				if ((currentTime - lastModifiedTime) < fiveMinutesInMillis) {
					isValid = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}
	
	/**
	 * Sweeps both recording maps and removes every entry whose lastModifiedTime is five minutes
	 * old or more; entries without that property are kept. Both setters stamp the time, so entries
	 * stored through them are always covered; errors are printed and the sweep stops.
	 */
	public static void checkAndClearRBMRecordingCache() {
		try {
	        AMLog.logRBMDebug("RealBrowserUtil :: checkAndClearRBMRecordingCache() :: Before clearing cache :: rbmStepDetailsCache Size - "+rbmStepDetailsCache.size()+" :: rbmKeyvsUserIdCache - "+rbmKeyvsUserIdCache.size());
			long currentTime = System.currentTimeMillis();
	        long fiveMinutesInMillis = 5 * 60 * 1000; // 5 minutes in milliseconds
	        if(rbmStepDetailsCache.size() > 0){
	        	rbmStepDetailsCache.forEach((key, value) -> {
	        		String lastModifiedTimeStr = value.getProperty("lastModifiedTime"); 
	        		if(lastModifiedTimeStr != null){
	        			long lastModifiedTime = Long.parseLong(lastModifiedTimeStr);
				        // Removing inside ConcurrentHashMap.forEach is allowed, and the sweep
				        // continues over the remaining entries.
				        if ((currentTime - lastModifiedTime) >= fiveMinutesInMillis) {
				        	rbmStepDetailsCache.remove(key);
				        }
	        		}
		        });
	        }
	        
	        if(rbmKeyvsUserIdCache.size() > 0){
	        	rbmKeyvsUserIdCache.forEach((key, value) -> {
	        		String lastModifiedTimeStr = value.getProperty("lastModifiedTime");
	        		if(lastModifiedTimeStr != null){
	        			long lastModifiedTime = Long.parseLong(lastModifiedTimeStr);
				        if ((currentTime - lastModifiedTime) >= fiveMinutesInMillis) {
				        	rbmKeyvsUserIdCache.remove(key);
				        }
	        		}
		        });
	        }
            AMLog.logRBMDebug("RealBrowserUtil :: checkAndClearRBMRecordingCache() :: After clearing cache :: rbmStepDetailsCache Size - "+rbmStepDetailsCache.size()+" :: rbmKeyvsUserIdCache - "+rbmKeyvsUserIdCache.size());
		} catch (Exception e) {
		    AMLog.logRBMDebug("RealBrowserUtil :: checkAndClearRBMRecordingCache() :: Exception while clearing cache :: "+e.getMessage());
			e.printStackTrace();
		}
	}
}
