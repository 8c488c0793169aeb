/*
 * Pulls devices, interfaces and alerts from an integrated external product into local tables.
 * run() reads connection settings from the jobInfo map and, for full OPM passes, first checks the
 * remote build number. It then POSTs for changed or all devices, parses the XML reply and adds,
 * updates or deletes local device records through ExtProdUtil. The outcome is left in the public
 * errorMessage field and written to AM_INTEGRATEDPRODUCTS, together with the LASTDC time that
 * sizes the next incremental request. opmVersion, the prepared-statement IDs and the configuration
 * flag are static and shared by every instance; getXMLFromRemoteProductAndInsert and
 * addAllOpmanagerDevices run a full pass on the caller's own thread.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtConnectorUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Each instance performs one synchronization pass in run(). run() assigns errorMessage only on
 * failure or remapping and never clears it first, so a fresh instance is needed for each pass.
 */
public final  class ProdIntegThread implements Runnable  {
	String prodName = null;
	/**
	 * Connection settings keyed by ID, HOST, PORT, PROTOCOL, URLTOCONTACT, USERNAME, PASSWORD,
	 * STATUS, BYPASSAUTH, POLLINTERVAL and APIKEY. ID must be an Integer because run() casts it to
	 * int, and STATUS and BYPASSAUTH must be non-null Strings because equals is called on them.
	 */
	Map jobInfo = null;
	/**
	 * IDs of the two statements registered in the static block below; both stay 0 if registration
	 * throws.
	 */
	private static int psId_EXTPRODUCT_UPDATE;
	private static int psId_ASSOCIATEDEXT_SELECT;
 	/**
 	 * Null after a successful pass; otherwise the failure text, which the tail of run() may
 	 * replace with a localized message. Callers read it after run() returns.
 	 */
 	public String errorMessage = null;
	/**
	 * True requests every device rather than only recent changes. It also enables the remote
	 * version check, deletion of devices no longer reported and saving of the received XML.
	 */
	boolean fullUpdate = false;
	/**
	 * When true, the pass neither refreshes the shared opmVersion nor writes its status message to
	 * the database.
	 */
	boolean onlyInsertIntoTable = false;
    /**
     * Set only by the six-argument constructor, for passes driven by the event queue. With a
     * positive diffTimeForUpdate, the change window comes from that value instead of LASTDC.
     */
    private boolean fromClearQueue = false;
    private long diffTimeForUpdate = -1;
    
    static {
        try {
            // Registers both SQL texts once per class load, so writeErrorMsgInDB and
            // fetchAssociatedExtProps can fetch pooled statements by ID; an exception here is only
            // printed.
            psId_EXTPRODUCT_UPDATE = NmsUtil.relapi.getPreparedStatementID("update AM_INTEGRATEDPRODUCTS set ERRORMESSAGE=? where PRODUCT_NAME=?");
            psId_ASSOCIATEDEXT_SELECT = NmsUtil.relapi.getPreparedStatementID("select RESOURCENAME,RESOURCEID,ATTRIBUTEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_AssociatedExtDevices.PRODUCTID=?");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
	  
 	/**
 	 * Static, so a call to setRequest changes the flag for every instance at once.
 	 */
 	private static boolean isRequestFromConfiguration = false;
 	
 	public static void setRequest(boolean req) {
        isRequestFromConfiguration = req;
        AMLog.debug("ProdIntegThread:setRequest:isRequestFromConfiguration >>> "+req);
 	}
 	
 	/**
 	 * Dot-stripped remote build number saved by the last full OPM pass that was not insert-only.
 	 * While it is non-zero, incremental OPM passes are rejected if it is below the compatible
 	 * version.
 	 */
 	private static int opmVersion = 0;
 	/**
 	 * Incremental pass: fullUpdate and onlyInsertIntoTable are both false.
 	 */
 	public ProdIntegThread(String prodName, Map jobInfo) {
 		this(prodName, jobInfo, false, false);
 	}
 	
 	public ProdIntegThread(String prodName, Map jobInfo, boolean fullUpdate) {
 		this(prodName, jobInfo, fullUpdate, false);
 	}
 	
 	public ProdIntegThread(String prodName, Map jobInfo, boolean fullUpdate, boolean onlyInsertIntoTable) {
		this.prodName = prodName;
		this.jobInfo = jobInfo;
		this.fullUpdate = fullUpdate;
		this.onlyInsertIntoTable = onlyInsertIntoTable;
	}
	
 	/**
 	 * Queue-driven passes use this constructor. fromClearQueue changes how the change window is
 	 * derived, and it keeps a full pass from deleting devices or rewriting the push setting.
 	 */
 	public ProdIntegThread(String prodName, Map jobInfo, boolean fullUpdate, boolean onlyInsertIntoTable, boolean fromClearQueue, long diffTimeForUpdate) {
 	this.prodName = prodName;
 	this.jobInfo = jobInfo;
 	this.fullUpdate = fullUpdate;
 	this.onlyInsertIntoTable = onlyInsertIntoTable;
 	this.fromClearQueue = fromClearQueue;
 	this.diffTimeForUpdate = diffTimeForUpdate;
 	}
 	
    @SuppressWarnings({ "rawtypes", "unchecked", "deprecation","resource", "unused" })
	public void run()  {
        AMLog.debug("In ProdIntegThread run method: Is FullUpdate : "+fullUpdate);
        // Marks this thread as syncing; the mark is cleared at the normal end and on the early
        // return caused by a pending deletion.
        MyThreadLocal.setOpmThreadStatus(true);
        long startTime = System.currentTimeMillis();
        System.getProperty("webnms.rootdir");
        // Keeps the raw ID, even -1, for the second device-existence lookup, while prodId below
        // may be replaced.
        int prodIdForTypeCheck = (int)jobInfo.get("ID");  
        int prodId = (int )jobInfo.get("ID");  
        // -1 means the product row is not known yet, so the ID is taken as the current maximum
        // plus one. With IDs 1 and 4 stored, prodId becomes 5.
        if ( prodId == -1 ) {  
            prodId = this.getProdId(); 
            prodId++;
        } else {  
            prodId = (int)jobInfo.get("ID");  
            }
        String host = (String)jobInfo.get("HOST");
        String port = (String)jobInfo.get("PORT");
        String protocol = (String)jobInfo.get("PROTOCOL");
        String urlToContact = (String)jobInfo.get("URLTOCONTACT");
        String userName = (String)jobInfo.get("USERNAME");
        String password = (String)jobInfo.get("PASSWORD");
        boolean enabled = ( ((String)jobInfo.get("STATUS")).equals("true") ? true :false);
        ((String)jobInfo.get("BYPASSAUTH")).equals("true");
        String pollInt = (String) jobInfo.get("POLLINTERVAL");
        String encryptedUserName = "";  
        String encryptedPassword = "";
        String prodUrl = protocol + "://" + host + ":" + port;
        
        String apiKey = (String) jobInfo.get("APIKEY");
        boolean isOpManager = "OpManager".equals(prodName);
        boolean isSslEnabled = ("https".equalsIgnoreCase(protocol));
        
        // For every product other than OPM, the credentials are encrypted with AMEncryption and
        // then URL-encoded; if that throws, both values stay empty strings.
        if(!isOpManager) {
            try {    
                AMEncryption enc = new AMEncryption("APMEXTPR");            
                encryptedUserName = enc.encrypt0(userName);
                encryptedUserName = URLEncoder.encode(encryptedUserName);
                encryptedPassword = enc.encrypt0(password);
                encryptedPassword = URLEncoder.encode(encryptedPassword);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        long modTime = -1;	
        long modTimeInMinutes = -1;
        // Change window in milliseconds. Incremental passes take it from LASTDC via
        // getEventModTime. Queue passes use now minus diffTimeForUpdate when that is positive,
        // else LASTDC with a zero poll interval. A full pass outside the queue keeps -1, so no
        // modTime is sent.
        if (fullUpdate == false && fromClearQueue == false) {
            modTime = this.getEventModTime(prodId, pollInt);
        } else if (fromClearQueue == true) {
            if (diffTimeForUpdate > 0) {
                modTime = System.currentTimeMillis() - diffTimeForUpdate;	
                AMLog.audit("diffTimeForUpdate:"+ diffTimeForUpdate);
            } else {
                modTime = this.getEventModTime(prodId, "0");
            }
        }
        if (modTime > 0) {
            // Rounded up to whole minutes for the remote side: 90,000 ms gives ceil(1.5) = 2, and
            // 60,001 ms also gives 2.
            modTimeInMinutes = (long)Math.ceil(modTime/(1000.0*60));
        }
        
        int responseCode = -1;
        boolean xmlcheck = false ;
	        try {
            
            // Form fields for the main request; params below holds the HTTP headers shared by both
            // requests.
            HashMap<String, String> m = new HashMap<>();
            
            HashMap<String, String> params = new HashMap<>();
            params.put("Pragma", "no-cache");
            // The API key travels as a header only when the remote side accepts that; otherwise it
            // goes in the license URL and as a form field.
            if(ExtProdUtil.getIsApiKeyHeaderAccepted()) {
                params.put("apiKey", apiKey);
            }
            // A window is sent unless this is a full pass outside the queue. An OPM window under
            // one second asks for All, so 500 ms sends All while 90,000 ms sends 2. Without a
            // window, the placeholder test=test is sent instead.
            if (!(fullUpdate == true && fromClearQueue == false) && modTime > 0) {
                if (modTime < 1000 && prodName.equals("OpManager"))
                 m.put("modTime", "All");
                else 
                 m.put("modTime", ""+modTimeInMinutes);
            } else {
             m.put("test", "test");
            }
            if (prodName.equals("OpManager")) {
                m.put("userApiKey", apiKey);
            }
            
            // Full OPM passes first request licenseDetails to read the remote build number. This
            // is the only place where opmVersion is refreshed.
            if(fullUpdate == true && prodName.equals("OpManager")){
	            						
            	String url2 = "/api/json/admin/licenseDetails" + (ExtProdUtil.getIsApiKeyHeaderAccepted() ? "" : "?apiKey=" + apiKey);
            	// The ternary picks ? or & depending on whether a query string already exists.
            	// With the key sent in the query and msp.central on, the path becomes
            	// /api/json/admin/licenseDetails?apiKey=K&selCustomerID=-1&regionID=-1. With the
            	// key sent as a header, it becomes licenseDetails?selCustomerID=-1&regionID=-1.
            	url2 = url2 + (DBUtil.getGlobalConfigValueasBoolean("opmconnector.msp.central") == true ? url2.indexOf('?') != -1 ? "&selCustomerID=-1&regionID=-1" : "?selCustomerID=-1&regionID=-1" : "");
                AMLog.debug("ProdIntegThread | Contacting OpManager to get the version details. The URL is : "+url2.replace("apiKey=" + apiKey, "apiKey=*****"));
                HTTPRequest request = null;
                HTTPResponse response=null;
                request = new HTTPRequest(host, Integer.parseInt(port), isSslEnabled);
                request.setUrlpath(url2);
                request.setHeaders(params);
                request.setFormSubmissionData("G");
                // Flags the header and form names that carry the key as sensitive for the HTTP
                // layer.
                request.setSensitiveHeaderNames(new String[]{"apiKey"});
                request.setSensitiveParamNames(new String[]{"userApiKey"});
                response = new URLDatacollectorUtil().getResponse(request);               
                
                
                if(response.getResponseCode() == 404){
        			AMLog.debug("ProdIntegThread | The requested URL is not found on the remote server. The URL is " + prodUrl);
        			throw new Exception(FormatUtil.getString("am.webclient.addon.servernotfound.message", new String[]{prodUrl, prodName}));
        		}
                String respData = new String(response.getResponse());
                JSONObject respJson= new JSONObject(respData);
                // An error object triggers one retry through checkAndChangeApiKeySendingMethod
                // with the full URL. A second error object aborts the pass with the remote
                // message.
                if(respJson.has("error")) {
                    respJson = new JSONObject(ExtProdUtil.checkAndChangeApiKeySendingMethod(getHostPort(urlToContact)+url2, respData, apiKey));
                    if(respJson.has("error")) {
                        AMLog.debug("ProdIntegThread | The response from the remote product is : "+respData);
                        throw new Exception(respJson.getJSONObject("error").getString("message"));
                    }
                }
                int opmanagerVersion = 0;
                // Dots are removed before parsing, so 12.5.1 becomes 1251; BUILD_NUMBER is read
                // when BUILD_VERSION is absent.
                if(respJson.has("BUILD_VERSION")) {
                    opmanagerVersion = Integer.parseInt(respJson.getString("BUILD_VERSION").replace(".", ""));
                    AMLog.debug("ProdIntegThread | BUILD_VERSION is present in the response. Hence, using it to get the version number : "+opmanagerVersion);
                } else {
                    opmanagerVersion = Integer.parseInt(respJson.getString("BUILD_NUMBER").replace(".", ""));
                    AMLog.debug("ProdIntegThread | BUILD_VERSION is not present in the response. Hence, using BUILD_NUMBER to get the version number : "+opmanagerVersion);
                }
                // Insert-only passes check the version but leave the shared value used by later
                // incremental passes untouched.
                if (!onlyInsertIntoTable) {
                    opmVersion = opmanagerVersion;
                }
                // Aborts with the localized incompatible-version text, which then becomes
                // errorMessage.
                if(opmanagerVersion < ExtProdUtil.opmConnectorCompatibleVersion) {
                    AMLog.debug("ProdIntegThread | Compatible OPM version : "+ExtProdUtil.opmConnectorCompatibleVersion+" | Customer trying to integrate OPM version with version : "+ opmanagerVersion +" | Hence returning error message");
                	throw new Exception(FormatUtil.getString("am.webclient.opmconnector.incompatible.message", new String[] {String.valueOf(ExtProdUtil.opmConnectorCompatibleVersion)}));
                }
                
                // Outside queue passes, the literal false is stored as the push property, so
                // isPushEnabled becomes false and both queue blocks later in this run are skipped.
                // Queue passes keep the flag as it was.
                if(fromClearQueue == false){
	                String pushEnabled = "false";
	                ExtConnectorUtil.setConnectorProperty("opmConnector.enable.push.integ", pushEnabled, prodName);
	                ExtConnectorUtil.isPushEnabled = pushEnabled != null && pushEnabled.equals("true");
                }
                // Whether OPM sync stays on follows the STATUS value of this job.
                ExtConnectorUtil.enableOPMSync = enabled;
            } else if("OpManager".equals(prodName) && opmVersion != 0 
                    && opmVersion < ExtProdUtil.opmConnectorCompatibleVersion)
            {
                // Incremental OPM passes reuse the build number from the last full pass. 0 means
                // none has been recorded, so no check is made.
                AMLog.debug("ProdIntegThread | Compatible OPM version : "+ExtProdUtil.opmConnectorCompatibleVersion+" | Current OPM version : "+ opmVersion +" | Hence returning error message");
                throw new Exception(FormatUtil.getString("am.webclient.opmconnector.incompatible.message", new String[] {String.valueOf(ExtProdUtil.opmConnectorCompatibleVersion)}));
            }
                
            // Requests the deep fetch of all categories. getURI later drops the scheme and host
            // from this string but keeps the query.
            urlToContact = urlToContact + "?fetchType=deep&category=All";
            AMLog.debug("ProdIntegThread : urlToContact : " + urlToContact + " and parameters : modTime="+modTimeInMinutes);
            
            long l = System.currentTimeMillis();
            HTTPResponse httpResponse=null;
            HTTPRequest request = null;
            request = new HTTPRequest(host, Integer.parseInt(port), isSslEnabled);
           
            request.setHeaders(params);
            request.setUrlpath(getURI(urlToContact));
            // Sends map m (modTime or test, plus userApiKey for OPM) with submission mode P; the
            // license request above used G.
            request.setFormSubmissionData("P",m);
            request.setSensitiveHeaderNames(new String[]{"apiKey"});
            request.setSensitiveParamNames(new String[]{"userApiKey"});
            httpResponse =  new URLDatacollectorUtil().getResponse(request);
            responseCode = httpResponse.getResponseCode();
            
            AMLog.debug("ProdIntegThread : Response code received for connecting to "+urlToContact+" is " + responseCode);
            // A 404 prints the body and aborts through a NullPointerException that carries the
            // localized text, which the generic catch turns into errorMessage.
            if(responseCode == 404){
                System.out.println("The requested URL is not found on the remote server. The URL is " + urlToContact);
                String tempStr = new String(httpResponse.getResponse());
                System.out.println("The response from the Remote product is ===>>> " + tempStr);
                throw new NullPointerException(FormatUtil.getString("am.webclient.addon.servernotfound.message", new String[]{urlToContact, prodName}));
            }
            byte[] rawdata = httpResponse.getData();
            AMLog.debug("ProdIntegThread : Response received from "+urlToContact+" after "+(System.currentTimeMillis()-l) +" ms");
            
            String rawXML = "";
            // A missing body aborts: OPM gets a no-data message, and other products get a
            // credentials message naming the product.
            if(rawdata == null){
                if ( isOpManager ) {
                    throw new Exception(FormatUtil.getString("am.webclient.integrations.opmconnector.nodata"));
                }
                throw new NullPointerException(FormatUtil.getString("am.webclient.addon.userpwd.message", new String[]{prodName}));
            }
            rawXML = new String(rawdata,Charset.forName("UTF-8"));
            // Records whether the reply carried an XML declaration. The tail of run() uses this to
            // treat a 200 reply without one as success.
            if (rawXML.indexOf("<?xml version=") != -1) {
                xmlcheck = true;
            }
            
            // For OPM full or queue passes with push enabled, event processing is paused and the
            // queue rebuilt before parsing. Processing is resumed and scheduled again after LASTDC
            // is written.
            if(prodName.equals("OpManager") && ((fullUpdate == true) || ((fullUpdate == false) && (fromClearQueue == true))) && ExtConnectorUtil.isPushEnabled){
            		OPMEventUpdateTask.proceedProcessingQ = false;
            		OPMEventQueue.initQueueAndTasks();
            		AMLog.audit("OPMEventQueue reinitialized to process the xml in fullUpdate");
					OPMEventQueueCopyTask.scheduleTask();
            }
             
            // Characters are sanitized before the bytes reach the DocumentBuilder from
            // SecurityUtil.
            String escapedXML = ExtProdUtil.sanitizeXmlChars(rawXML);

            ByteArrayInputStream bis = new ByteArrayInputStream(escapedXML.getBytes(Charset.forName("UTF-8")));

            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();

            Document doc = null;
            Element root = null; 
            try {
                doc = docBuilder.parse(bis);
                root = doc.getDocumentElement(); 
            } catch (SAXParseException spe) {
                if (rawdata != null) {
                    String response = new String(rawdata);
                    if (response.trim().equals("")) {
                       AMLog.debug("Inside ProdIntegThread======>UpdateAlerts======>No Alerts to Update");
                       return;
                    } else {
                        AMLog.debug("Inside ProdIntegThread======>UpdateAlerts======>Response from Servlet=====\n"+response);
                        if(response.indexOf("The parameter userName is mandatory") != -1) {
                            throw new Exception(FormatUtil.getString("am.webclient.opmconnector.incompatible.message", new String[] {String.valueOf(ExtProdUtil.opmConnectorCompatibleVersion)}));
                        }
                        throw spe;
                    }
                }
            }
            bis.close();
            
            // Full passes save the parsed document under user.dir/temp as ExtProdSynchHandler_
            // followed by the current milliseconds and .xml.
            if(doc != null && fullUpdate == true){
            	String fileName = "ExtProdSynchHandler_"+System.currentTimeMillis()+".xml";
            	String dirName = System.getProperty("user.dir") + File.separator + "temp";
                ExtProdUtil.saveDocument(doc, dirName, fileName);
            }
            
          //Checking whether there is an error message in the response received from other product. If yes, throwing exception after logging the error message.
            String errorMessageInResponse = ("Error".equals(root.getNodeName())) ? root.getTextContent() : null;
            if(errorMessageInResponse != null){
            	AMLog.debug("ProdIntegThread.run() | Error message received from OpManager which is "+errorMessageInResponse);
            	throw new Exception(errorMessageInResponse);
            }

            // parentDevMap starts with every parent device already recorded for the product, and
            // the loop removes each one found in the reply, so the remainder are deletion
            // candidates. allDevMap is handed to updateDevice.
            HashMap parentDevMap = ExtProdUtil.getAddedExtDevices(prodId, true);
            HashMap allDevMap = ExtProdUtil.getAddedExtDevices(prodId, false);

            NodeList listOfDevices = root.getElementsByTagName("Device");
            int totalDevices = listOfDevices.getLength();
            for (int i = 0; i < totalDevices; i++) {
         
                // Checked before each device. A pending deletion clears its flag and the thread
                // mark and returns at once, skipping deletions, LASTDC and the status write.
                if(Constants.getOpmDeletionStatus()){
                	AMLog.debug("OpManager Connector : Delete operation initated, Hence stopping the execution of thread");
                	// Reset the deletion flag before stopping
                	Constants.setOpmDeletionCache(false);
                	MyThreadLocal.setOpmThreadStatus(false);
                	return;
                }
                
                Element deviceNode = (Element) listOfDevices.item(i);
                // Attribute dumps are logged only for incremental passes, since full passes can
                // carry many devices.
                if(fullUpdate == false && deviceNode != null ){
	                AMLog.debug("Device Details in Auto Sync. Is FullUpdate : "+fullUpdate);
	                NamedNodeMap deviceNode_attr = deviceNode.getAttributes();
	                for(int j=0;j<deviceNode_attr.getLength();j++)
	                {
	                    Node attr = deviceNode_attr.item(j);
	                    AMLog.debug(attr.getNodeName()+" = "+attr.getNodeValue()+ "\t");
	                }
                }
                String resName = deviceNode.getAttribute("name");
                String category = deviceNode.getAttribute("category");
                String devType = deviceNode.getAttribute("type");
                String modDevType = FormatUtil.getModifiedType(devType, prodName);
                String ipAddress = deviceNode.getAttribute("ipAddress");
                NodeList listOfInterfaces = deviceNode.getElementsByTagName("Interface");
                int totalInterfaces = listOfInterfaces.getLength();
                
                
                try {
                    // An empty category is derived from the resource name by
                    // ExtProdUtil.getCategory.
                    if((category == null || category.equals("")) && (resName != null)){
                        category = ExtProdUtil.getCategory(resName);
                    }
                    String siteID = null;
                    // siteID is read only in the MSP edition and stays null otherwise.
                    if(EnterpriseUtil.isIt360MSPEdition()){
                    	siteID = deviceNode.getAttribute("siteID");
                    }
                    // Existence is checked by name and product-adjusted type first, then by name
                    // and the raw ID from jobInfo.
                    boolean isDeviceExist = ExtProdUtil.isExtDeviceExist(resName, modDevType);
                    if(!isDeviceExist) {
                        isDeviceExist = ExtProdUtil.isExtDeviceExist(resName,prodIdForTypeCheck);
                    }
                    AMLog.debug("ProdIntegThread **** resName : "+resName+" * type : "+devType+" * category : "+category+" * siteID : "+siteID+" * isDeviceExist : "+isDeviceExist);
                    // Devices without a category, or whose trimmed category is Unknown in any
                    // case, are skipped. Because they are not removed from parentDevMap, a full
                    // pass deletes them if they were recorded before.
                    if ( (category != null) && (!(category.trim().equalsIgnoreCase("Unknown"))) ) {
                        if (!isDeviceExist) {
                    	    // New device: interface messages are adjusted and the device is added.
                    	    // Attributes are populated when configured, and an attribute failure
                    	    // is only printed, so the add still stands.
                    	    ExtProdUtil.changeInterfaceNodesMsg(deviceNode);
                            ExtProdUtil.addDevice(deviceNode, resName, "" + prodId, category, devType, siteID,ipAddress,prodName); 
                            if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")){
	                            try{
	                            	ExtProdUtil.populateAttrDetails(deviceNode, devType, resName); //Update details for CRED Handling
	                            }catch(Exception e){
	                            	e.printStackTrace();
	                            }
                            }
                            AMLog.debug("ProdIntegThread *** successfully added"); 
                        } else {
                                // Removing the entry keeps this device out of the deletion step
                                // that follows the loop.
                                if ( parentDevMap.containsKey(resName) ) {
                                    parentDevMap.remove(resName);
                                }
                                
                                //Update details for CRED Handling
                                if((fromClearQueue == false) && (fullUpdate == true) ) {
                            	// Only full passes outside the queue refresh type changes,
                            	// attributes, resource IDs and associations. When interface
                            	// fetching is enabled, each Interface child is refreshed too.
                            	if(prodName.equalsIgnoreCase("OpManager")){
									ExtProdUtil.handleOPMDeviceTypeChange(deviceNode, resName, modDevType);
								} 
                            	if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.populate.attributes")) {
	                            	try{
	                            		ExtProdUtil.populateAttrDetails(deviceNode, devType, resName); //Update details for CRED Handling
	                            	}catch(Exception e){
	                            		e.printStackTrace();
	                            	}
                            	}
                                if(ExtConnectorUtil.getConnectorPropertyAsBoolean("opmConnector.fetch.extprod.interfaces")) {
                                    for (int j = 0; j < totalInterfaces; j++) {
                                        Element intf = (Element) listOfInterfaces.item(j);
                                        String intfType = FormatUtil.getModifiedType("Interface", prodName);
                                        String intfName = intf.getAttribute("name");
                                        ExtProdUtil.updateRID(intfName, intfType, prodId);
                                        ExtProdUtil.updateAssociatedExtDev(intfName, prodId);
                                    }
                                }
                                ExtProdUtil.updateRID(resName, modDevType, prodId);
                                ExtProdUtil.updateAssociatedExtDev(resName, prodId);
                                }

                                // OPM alerts and alarms are regenerated for every existing device
                                // on every pass, not only on full ones.
                                if(prodName.equalsIgnoreCase("OpManager")) {
                                    ExtProdUtil.generateAPMAlert(deviceNode,true);
									ExtProdUtil.generateAlarmsFromList(deviceNode);
                                }
								
                                if(prodName.equals("OpStor")){ 
                                    ExtProdUtil.updateAlertInfo(deviceNode, resName);
                                }
								
                                if(fullUpdate == true){
                                	// Full passes tag the thread-local source before updateDevice
                                	// runs.
                                	MyThreadLocal.setSource("FROM_EXT_SYNCH_SERVLET");
                                }
                                
                                ExtProdUtil.updateDevice(deviceNode, resName, devType, category, ""+prodId, allDevMap, prodName);
                            
                                AMLog.debug("ProdIntegThread *** successfully updated - resName:"+resName); 
                        }
                    } else {
                    	AMLog.debug("ProdIntegThread *** Skipping device : "+resName+" since its category is : "+category);
                    }
                }
                catch (Exception e) {
                    // A failure on one device is logged, and the loop carries on with the next.
                    AMLog.debug("Exception while adding/updating the device : "+resName);
                    e.printStackTrace();
                }
            }
            // Delete devices (and their interfaces) that are no longer reported by the remote product
            if ( !(parentDevMap.isEmpty()) && fullUpdate  && !fromClearQueue) {
                AMLog.debug("Remaining Parent Devices not in OpManager to delete in AppManager : "+parentDevMap.toString());
                Iterator iterator = parentDevMap.keySet().iterator();
                // For each remaining device, its ID is the first entry of the stored list. Its
                // interface IDs are queued first, skipping null, the text null and empty ones,
                // then the device ID, and all are deleted in a single call. A failure anywhere
                // aborts the whole deletion.
                ArrayList toDeleteList = new ArrayList();
                try {
                    while (iterator.hasNext()) {
                        String key = (String)iterator.next();
                        ArrayList tempList = (ArrayList)(parentDevMap.get(key));
                        String devId = (String)tempList.get(0);
                        String[] interfaceIds = ExtProdUtil.getInterfaceIds(ExtProdUtil.getResName(devId));
                        
                        if(interfaceIds != null && interfaceIds.length > 0) { 
                            for ( int i = 0; i < interfaceIds.length; i++) {
                                String id = interfaceIds[i]; 
                                if ((id == null) || (id.equals("null") || (interfaceIds[i].equals("")))) {
                                } else {
                                    toDeleteList.add(interfaceIds[i]);
                                }
                            }
                        }
                        toDeleteList.add(devId);
                    }
                    
                    AMLog.debug("ProdIntegThread *** About to delete the devices : "+toDeleteList);
                    ExtProdUtil.deleteExtDevices(toDeleteList);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
           
           // LUN handling runs only for the product named in this literal.
           if ( prodName.equals("OpStor")) {
                handleLUNs ( root, fullUpdate, onlyInsertIntoTable, prodId, prodName );
            }
           // Monitor groups of type HAI that contain any external device get RCA reapplied after
           // the device changes.
           ArrayList<Integer> MGResIdList = getMgReIsList();
           if (MGResIdList != null && MGResIdList.size() >0 ) {
        	   FaultUtil.applyRCAForExtProdDeviceAssociatedMonitorGroups(MGResIdList);
           }
              
           PreparedStatement ps = null;
           try {
                AMLog.debug("current systemtime : "+startTime+" product:"+prodName);
                // LASTDC takes the start time of the pass, not its end, so changes made while the
                // pass ran fall inside the next window.
                ps =  AMConnectionPool.getPreparedStatement("update AM_INTEGRATEDPRODUCTS set LASTDC=? where PRODUCT_NAME=?");
                ps.setLong(1,startTime);
                ps.setString(2,prodName);
                AMConnectionPool.executeUpdateStmt(ps);
           
           }catch(Exception e){
               e.printStackTrace();
           } finally {
               AMConnectionPool.closePreparedStatement(ps);
           }
           if(prodName.equals("OpManager") && ((fullUpdate == true) || ((fullUpdate == false) && (fromClearQueue == true))) && ExtConnectorUtil.isPushEnabled){
          		OPMEventUpdateTask.proceedProcessingQ = true;
          		OPMEventUpdateTask.scheduleTask(100);
        	}
           // The up mail is sent only after a down mail has started a cycle, and only once. The
           // flags then flip so that the next outage can mail again.
           if(ExtProdUtil.isMailTriggered() && ExtProdUtil.isUpMailSent() == false){
        	   ExtProdUtil.setUpMailSent(true);
        	   ExtProdUtil.setDownMailSent(false);
               ExtProdUtil.sendMailForOPMStatusChange(false);
           }
        } catch(ConnectException ce) {
        	// Connection failures send the down notification and map to localized messages naming
        	// the host and port.
        	opmDownMailNotification();
            AMLog.debug("INTEGRATION : Connection refused as Server is Not Running");
            errorMessage = FormatUtil.getString("am.webclient.addon.serverhostport.message", new String[]{host, port});
            ce.printStackTrace();
        } catch(NoRouteToHostException ne) {
        	opmDownMailNotification();
            errorMessage = FormatUtil.getString("am.webclient.addon.noroutetohost.message", new String[]{host, port});
            ne.printStackTrace();
            AMLog.debug("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.");
        } catch(UnknownHostException ue) {
        	opmDownMailNotification();
            errorMessage = FormatUtil.getString("am.webclient.addon.unknownhost.message", new String[]{host});
            ue.printStackTrace();
            AMLog.debug("ENTERPRISE : Invalid Host Name.");
        }
         catch (SAXParseException se) {
             AMLog.debug("INTEGRATION : Parsing Exception occured");
             // Reached from the rethrow in the parse block; the raw parser text is replaced by a
             // generic parse-error message.
             errorMessage = FormatUtil.getString("am.webclient.opmanager.xmlparseerror");
             se.printStackTrace();
         }
         catch (Exception ee) {
             // Any other failure keeps its own message, or a generic one when the message is null.
             errorMessage = ee.getMessage();
             if ( errorMessage == null ) {  
                 errorMessage = FormatUtil.getString("am.webclient.addon.someproblem.message");
             }
             ee.printStackTrace();
         }
         
         try {
             String tempMessage = null;
             // tempMessage keeps the raw message for the database, while errorMessage may be
             // replaced below with localized text for callers.
             tempMessage = errorMessage;
             if ("Connection reset".equals(errorMessage)) {
                 errorMessage = FormatUtil.getString("am.webclient.opmanager.connection.reset");
             }
             // The parser's missing-root text is mapped by response code. A non-200 reply means no
             // XML came back. A 200 reply without an XML declaration counts as success, and a 200
             // with one is a parse error.
             if ("Document root element is missing.".equals(errorMessage)) {
                 if (responseCode !=200 ) {
                     errorMessage = FormatUtil.getString("am.webclient.opmanager.noxml");
                 } else if (responseCode == 200 && (!xmlcheck)) {
                     errorMessage = null;
                 } else { 
                     errorMessage = FormatUtil.getString("am.webclient.opmanager.xmlparseerror");
                 }
             }
             
             // Null means success: NONE is stored and the product is marked up; any message marks
             // it down.
             if ( errorMessage == null ) {
                 tempMessage = "NONE";
                 ExtConnectorUtil.prodNameVsStatus.put(prodName, ExtConnectorUtil.prodStatusUp);
             }else{
            	 ExtConnectorUtil.prodNameVsStatus.put(prodName, ExtConnectorUtil.prodStatusDown); 
             }
             // Insert-only passes leave the stored message unchanged.
             if(!onlyInsertIntoTable) {
                 writeErrorMsgInDB(tempMessage);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
        
        AMLog.debug("ProdIntegThread : Syncing completed after "+(System.currentTimeMillis()-startTime) +" ms");
        MyThreadLocal.setOpmThreadStatus(false);
    }
    
	/**
	 * Returns the distinct IDs of HAI-type parents that have any child in AM_AssociatedExtDevices,
	 * across all products. The list is empty when there are none, and null is returned on any
	 * failure; run() treats both as nothing to do.
	 */
	public ArrayList<Integer> getMgReIsList() {
            ArrayList<Integer> list = null;
            ResultSet rs = null;
            try {
                list = new ArrayList<Integer>();
                String selectMGQuery = "select DISTINCT(PARENTID) as HAID from AM_PARENTCHILDMAPPER, AM_AssociatedExtDevices, "
                                     + "AM_ManagedObject where AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and "
                                     + "AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE='HAI'";
                rs = AMConnectionPool.executeQueryStmt(selectMGQuery);
                while (rs.next()) {
                     list.add(rs.getInt("HAID"));
                }
            } catch (Exception e) {
            	e.printStackTrace();
                return null;
            } finally {
            	AMConnectionPool.closeResultSet(rs);
            }
            return list;
     }
    	
    private static String getHostPort(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        String http = tokens.nextToken();
        String hostport = tokens.nextToken();
        return http+"//"+hostport;
    }
    private static String getURI(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        StringBuffer uri = new StringBuffer();
        int i = 0;
        for (i = 0; tokens.hasMoreTokens(); i++) {
            if (i < 2) {
                tokens.nextToken();
            } else {
                uri.append("/");
                uri.append(tokens.nextToken());
            }
        }
        if (i == 0) {
            uri = (new StringBuffer("/"));
        }
        return uri.toString();
    }
    
	/**
	 * Returns the highest ID in AM_INTEGRATEDPRODUCTS. It is 0 when the table is empty, because
	 * MAX yields SQL NULL and getInt reads that as 0, and also when the query fails.
	 */
	public int getProdId() {
        int prodId = 0;
		ResultSet set = null;
		try {
		    String selectQuery = "select MAX(ID) as ID from AM_INTEGRATEDPRODUCTS";
		    set = AMConnectionPool.executeQueryStmt(selectQuery);
		    if ( set.next() ) {
				prodId = set.getInt("ID"); 
			}
		}
		catch ( Exception e ) {
		    e.printStackTrace();
		}
        finally{
        	AMConnectionPool.closeResultSet(set);
        }
		return prodId;
	}
		
	/**
	 * Returns milliseconds since the last data collection: with LASTDC 120,000 ms ago, it returns
	 * 120000. The poll-interval value (5 minutes gives 300000) survives only when the lookup
	 * throws. A lookup result of -1, or a time in the future, is returned unchanged. pollInt must
	 * parse as an int, and the minutes-to-ms product uses int arithmetic, so values above 35791
	 * wrap.
	 */
	public long getEventModTime(int prodId, String pollInt) {
		long currentTime = System.currentTimeMillis();
        long lastPolledTime  = currentTime - Integer.parseInt(pollInt) * 60 * 1000;
		long modTime = currentTime - lastPolledTime;
		ResultSet set = null;
		try {
		    modTime = ExtProdUtil.getLastDCTimeForExtProd(prodId);
	        if ((modTime != -1) && (modTime <= currentTime)) {
	            modTime = currentTime - modTime;
	        }
			
		}
		catch ( Exception e ) {
		    e.printStackTrace();
		}
        finally{
        	AMConnectionPool.closeResultSet(set);
        }
		
		return modTime;
	}
	
	/**
	 * Creates nmsHome/<prodName>AllDevices.xml for full updates, or <prodName>DeviceEvents.xml
	 * otherwise. An existing file is deleted and created again, so the caller receives a fresh
	 * empty file. I/O errors from createNewFile propagate.
	 */
	public File createNewXMLFile(String prodName, String nmsHome, boolean fullUpdate) throws Exception {
		String fileName = null;
		if(fullUpdate)
			fileName = prodName + "AllDevices.xml";
		else
			fileName = prodName + "DeviceEvents.xml";
		
		File xmlEventFile = new File(nmsHome + File.separator +fileName);
		boolean success = xmlEventFile.createNewFile();
		if(success == false){
			new File(nmsHome + File.separator +fileName).delete();
			xmlEventFile = new File(nmsHome + File.separator +fileName);
			success = xmlEventFile.createNewFile();
		}
		return xmlEventFile;
	}

    /**
     * Builds the jobInfo map from the arguments and runs a full pass on the calling thread. It
     * returns the pass's errorMessage, which is null on success.
     */
    public static String getXMLFromRemoteProductAndInsert(String protocol, String host, String port, String productName, String urlToContact, 
    						String status, String userName, String password, String apiKey, String byPassAuth, String pollingInterval, int prodId, boolean onlyInsertIntoTable) {   
	    
	    boolean fullUpdate = true; 
		Map jobInfo = new HashMap();
		jobInfo.put("PRODUCTNAME", productName);
		jobInfo.put("ID", prodId);
		jobInfo.put("HOST", host);
		jobInfo.put("PORT", port);
		jobInfo.put("PROTOCOL", protocol);
		jobInfo.put("URLTOCONTACT", urlToContact);
		jobInfo.put("USERNAME", userName);
		jobInfo.put("PASSWORD", password);
		jobInfo.put("STATUS", status);
		jobInfo.put("BYPASSAUTH",byPassAuth );
		jobInfo.put("POLLINTERVAL",pollingInterval);
        jobInfo.put("APIKEY",apiKey);
		ProdIntegThread thread = new ProdIntegThread(productName, jobInfo, fullUpdate, onlyInsertIntoTable);
		thread.run();
		return thread.errorMessage;
    }

    /**
     * Reads the OPM row, with the password and APIKEY decoded in SQL, and runs a full pass that
     * also stores its status. Only when that pass reports no error does it add and associate each
     * ExternalDeviceDetails row outside the two excluded categories, with a null haid. Errors in
     * the pass or the loop are printed; only a failure of the first query propagates.
     */
    public void addAllOpmanagerDevices(HttpServletRequest request) throws Exception {
        String haid = null;
        String host = null;
        String port = null;
        String protocol = null;
        String urlToContact = null;
        String userName = null;
        String password = null;
        String checkBox = "true";
        String byPassAuth = "false";
        int prodId = -1;
        String pollingInterval = null;
        String apiKey = null;
        ResultSet result = null;
        String query = "select PROTOCOL,HOST,PORT,ID,URL,USERNAME,"+DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD")+" as PASSWORD, "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY, POLLINGINTERVAL,STATUS,BYPASSAUTH from AM_INTEGRATEDPRODUCTS "+
                       "where PRODUCT_NAME='OpManager'";
        ResultSet set1 = AMConnectionPool.executeQueryStmt(query);
        // Without a row, prodId stays -1 and the settings stay null.
        if (set1.next() ) {
            prodId = set1.getInt("ID");  
            host = set1.getString("HOST");
            port = set1.getString("PORT");
            protocol = set1.getString("PROTOCOL");
            urlToContact = set1.getString("URL");
            userName = set1.getString("USERNAME");
            password = set1.getString("PASSWORD"); 
            pollingInterval = set1.getString("POLLINGINTERVAL");
            checkBox = set1.getString("STATUS");
            byPassAuth = set1.getString("BYPASSAUTH");
            apiKey = set1.getString("APIKEY");
        }
        
        try {
            String errorMessage = ProdIntegThread.getXMLFromRemoteProductAndInsert(protocol, host, port, "OpManager",  
            		                urlToContact, checkBox, userName, password, apiKey, byPassAuth, pollingInterval, prodId, false);  
            if (errorMessage == null) {
                query = "select NAME  from ExternalDeviceDetails where CATEGORY not in ('OpManager-Desktop','OpManager-Server')";
                result = AMConnectionPool.executeQueryStmt(query);
                while (result.next()) {
                    ExtProdUtil.addAndAssociateDevices(result.getString("NAME"),haid, request, ""+prodId);    
                } 
            }
        }
        
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            try {
                if(set1 != null) {
                	AMConnectionPool.closeResultSet(set1);
                }
                if(result != null) {
                	AMConnectionPool.closeStatement(result);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Full passes load the LUNs already recorded, unless the pass is insert-only, and call lunCRED
     * without alert updates. Incremental passes always load them, also filling resIdsList and
     * attIdsList as output, and call lunCRED with alert updates on.
     */
    private void handleLUNs(Element root, boolean fullUpdate, boolean onlyInsertIntoTable, int prodId, String prodName){
        AMLog.info("Inside ProdIntegThread handleLUNs fullUpdate: "+fullUpdate+" onlyInsertIntoTable: "+onlyInsertIntoTable+" prodName: "+prodName+" prodId: "+prodId);
        Hashtable oldMap = new Hashtable(); // LUN nodes already added for this product
        ArrayList resIdsList = new ArrayList();
        ArrayList attIdsList = new ArrayList();
        if(fullUpdate) {
            if (!onlyInsertIntoTable) {
                oldMap = ExtProdUtil.getInstance().getAddedExtLUNs(prodId, null,null);
                AMLog.info("inside ProdIntegThread handleLUNs not onlyInsertIntoTable oldMap : "+oldMap);
            }
            lunCRED(root, fullUpdate, onlyInsertIntoTable, prodId, prodName, oldMap,false, resIdsList, attIdsList);
        } else {
            oldMap = ExtProdUtil.getInstance().getAddedExtLUNs(prodId, resIdsList, attIdsList);
            AMLog.info("inside ProdIntegThread handleLUNs NO fullUpdate oldMap : "+oldMap);
            AMLog.info("inside ProdIntegThread handleLUNs NO fullUpdate resIdsList: "+resIdsList +" attIdsList: "+attIdsList);
            lunCRED(root, fullUpdate, onlyInsertIntoTable, prodId, prodName, oldMap,true, resIdsList, attIdsList);
        }
    }
    
    /**
     * Recomputes alert state for parallel lists of resource and attribute IDs, which must be the
     * same length and hold numeric strings. One FaultUtil.getStatus call supplies every lookup,
     * and RCA queries are collected and run as one batch.
     */
    private void  handleLUNAlertUpdates( ArrayList resIdsList, ArrayList attIdsList) 
    {
        int resId;
        int attId;
        Properties alertProps;
        String message;
        String resourceId;
        String attributeId;
        String severity;
        String avaStatus;
        String messageKey;
        String severityKey;
        String avaSeverityKey;
        String reason = "";
        ArrayList queries = new ArrayList();
        try {
            alertProps = FaultUtil.getStatus(resIdsList,attIdsList, true);
            int i = 0;
            for(i=0; i<resIdsList.size(); i++) {
            
                resourceId = (String) resIdsList.get(i);
                attributeId = (String) attIdsList.get(i);
                resId = Integer.parseInt(resourceId);
                attId = Integer.parseInt(attributeId);
                messageKey = resourceId+"#"+attributeId+"#MESSAGE";
                severityKey = resourceId+"#"+attributeId;
                message = (String)alertProps.get(messageKey);
                severity = (String)alertProps.get(severityKey);
                // Availability is read from the attribute just before the given one: resource 1001
                // with attribute 2201 reads the message from 1001#2201#MESSAGE, the severity from
                // 1001#2201 and availability from 1001#2200.
                avaSeverityKey = resourceId+"#"+(attId-1);
                avaStatus = (String)alertProps.get(avaSeverityKey);
                // With no availability entry, it reports 1 with a clear message and severity 5. A
                // stored 1 becomes 0, a stored 5 becomes 1, and any other value passes through
                // unchanged.
                if (avaStatus == null) {
                    avaStatus = "1";
                    message = "Health is clear";
                    severity = "5";
                } else if (avaStatus.equals("1")) {
                    avaStatus = "0";
                } else if (avaStatus.equals("5")) {
                    avaStatus = "1";
                }
                ExtProdUtil.applyRCAForExtDevices(resId, attId, avaStatus, System.currentTimeMillis(), reason, message, severity, queries);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
        		// Runs in finally, so queries gathered before an exception are still executed.
        		if(queries!= null && queries.isEmpty() == false) {
        			AMBatchStmtExecutor.executeBatch(queries); 
        		}
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    private void lunCRED(Element root, boolean fullUpdate, boolean onlyInsertIntoTable, int prodId, String prodName, Hashtable oldMap, boolean isAlertUpdate
                       , ArrayList resIdsList, ArrayList attIdsList)
    {}
    
    /**
     * Returns the text of the first ErrorMessage element under root, or null when there is none.
     * The element is expected to have a child node holding the text.
     */
    public String getErrorMessage(Element root) {
        NodeList nl = root.getElementsByTagName("ErrorMessage");
        Element el;
        if ( nl != null && nl.getLength() > 0 ) {
            el = (Element)nl.item(0);
            return el.getFirstChild().getNodeValue();
        }
        return null;
    }
    /**
     * Stores msg as ERRORMESSAGE on the row for this instance's prodName; run() passes NONE on
     * success. The wrapper is returned to the pool in finally, even when the update fails.
     */
    public void writeErrorMsgInDB(String msg) {
        PreparedStatementWrapper psw = NmsUtil.relapi.fetchPreparedStatement(psId_EXTPRODUCT_UPDATE);
        PreparedStatement ps = null;
        try {
            ps = psw.getPreparedStatement();
            ps.setString(1, msg);
            ps.setString(2, prodName);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NmsUtil.relapi.returnPreparedStatement(psw);
        }
    }
    
    /**
     * Maps each RESOURCENAME to a list of [resource ID, attribute ID, display name] for the
     * product, and appends both IDs as strings to the caller's lists. A duplicate name keeps the
     * last row in the map, but every row still reaches the lists. Errors are printed, and the rows
     * read so far are returned.
     */
    private static HashMap<String, ArrayList> fetchAssociatedExtProps(int prodId, ArrayList<String> resIdsList, ArrayList<String> attIdsList){
        HashMap<String, ArrayList> map = new HashMap<String, ArrayList>();
        ResultSet set = null;
        PreparedStatementWrapper psw = NmsUtil.relapi.fetchPreparedStatement(psId_ASSOCIATEDEXT_SELECT);
        PreparedStatement ps = null;
        try {
            ps = psw.getPreparedStatement();
            ps.setInt(1, prodId);
            set = ps.executeQuery();
            while (set.next()) {
                Integer resId = null;
                Integer attId = null;
                ArrayList addedList = new ArrayList(); 
                resId = set.getInt("RESOURCEID");
                attId = set.getInt("ATTRIBUTEID");
                addedList.add(resId);
                addedList.add(attId);
                addedList.add(set.getString("DISPLAYNAME"));
                resIdsList.add(resId.toString());
                attIdsList.add(attId.toString());
                map.put(set.getString("RESOURCENAME"), addedList);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        finally{
        	if(set != null){
        		try{
        			set.close();
        		}catch(Exception e){ 
        			e.printStackTrace();
        		}
        	}
        	NmsUtil.relapi.returnPreparedStatement(psw);
        }
        return map;
    }
    
    private void opmDownMailNotification(){
    	// Sends the down mail when no cycle has started or the down mail is still unsent. It then
    	// marks down as sent and up as unsent, so further failures in the same outage send nothing
    	// and the next success sends one up mail.
    	if(ExtProdUtil.isMailTriggered() == false || ExtProdUtil.isDownMailSent() == false){
     	   ExtProdUtil.setDownMailSent(true);
     	   ExtProdUtil.setUpMailSent(false);
     	   ExtProdUtil.setMailTriggered(true);
            ExtProdUtil.sendMailForOPMStatusChange(true);
        }
    }
   

}
