package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.wsm.util.SOAPUtil;
import com.adventnet.appmanager.server.wsm.util.WSDLUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.ibm.wsdl.MessageImpl;
import com.ibm.wsdl.PartImpl;
import com.ibm.wsdl.extensions.schema.SchemaImportImpl;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.File;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.Types;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * <p><code>WebServiceClient</code> acts as the core class for sending web service based request to the web service. Having instantiated with the Web 
 * Service Details - it needs url of the wsdl file and parses the wsdl file using {@link WSDLUtil} class for <ul><li><b>Services</b> offered by the web service,
 * </li><li><b>User Defined Types</b></li><li><b>Operations</b> offered by the web services</li></ul> and keeps the parsed details
 * to generate the appropriate SOAP request.</p>
 */
public class WebServiceClient {
	
	public String url;
	public String username;
	public String password;
	public ArrayList<HashMap> operations;
	public QName portType;
	public HashMap<String, HashMap> services;
	public Document dom;
	public Definition defn;
	public HashMap<String, HashMap> userDefinedDataTypes;
	public String targetNamespace;
	public String prefix;
	public Types types;
	private String endPointURL;
	
	/**
	 * endPointURL stays null and is passed as is to WSDLUtil.getAllServices.
	 */
	public WebServiceClient(String url,String userName,String passWord){
		this.url=url;
		this.username=userName;
		this.password=passWord;
		operations=new ArrayList();
		services = new HashMap<String, HashMap>();
		portType=null;
		this.userDefinedDataTypes=new HashMap<String, HashMap>();
		targetNamespace=null;
		prefix=null;
	}
	
	public WebServiceClient(String url, String userName, String passWord, String endPointURL){
		this.url=url;
		this.username=userName;
		this.password=passWord;
		operations=new ArrayList();
		services = new HashMap<String, HashMap>();
		portType=null;
		this.userDefinedDataTypes=new HashMap<String, HashMap>();
		targetNamespace=null;
		prefix=null;
		this.endPointURL=endPointURL;
	}
	
	/**
	 * All collections stay null with this constructor.
	 */
	public WebServiceClient(){}
	
	private static String getURI(String url){
		StringTokenizer tokens=new StringTokenizer(url,"/");
		StringBuffer uri=new StringBuffer();
		int i=0;
		while(tokens.hasMoreTokens()){
			if(i<2){
				tokens.nextToken();
			}else{
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if(i<2){
			 uri=new StringBuffer("/");
		}
		return uri.toString();	
	} 
	
	
	private String rsp="";                                                   // to hold the content of wsdl file while checking authentication
	/**
	 * <p>checks whether the {@link #url} is proper website or local file depending on its prefix. if
	 * <b>url</b> starts with 'http' then it <i>checks the availability for the URL</i> and <i>authentication needed for the URL</i>.
	 * If not a proper URL then it calls the {@link #domParser(String)} method.
	 * @return a properties object which has the error message in key <b>error</b>, error code in key <b>errorcode</b>, 
	 *         <code>notdone</code> in key <b>domparser</b>. If 200 status code is received then 0 in <b>errorcode</b> 
	 *         else 1. If <b>domparser</b> is <code>notdone</code> then {@link #readDocument()} method should be called.
	 */
	public Properties checkAuthentication(){
		Properties prop=new Properties();
		try{
			// Anything not starting with "http" is taken as a local file path and parsed at once,
			// giving domparser "done".
			if(!url.startsWith("http") && !url.startsWith("https")){     // It takes that he sends a Local File		
				return domParser(url);
			}
			
			boolean isHttps = false;
			if(url.startsWith("https")) {
				isHttps = true;
			}
			
			String urlPath = null;
			String hostname = "";
			Properties proxyProps = new Properties();
			// A value that begins with "http" but is not a well-formed URL throws
			// MalformedURLException, which falls back to parsing it as a local file.
			URL urldata = new URL(url);
			int responseCode = -1;
			boolean isProxyRequired = Boolean.TRUE;
			
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
			urlUtil.useHTTPClient5();
			urlUtil.setMonitorType("Web Service");
			urlUtil.setURLResponseLevel(true);
			urlUtil.setConnectionTimeout(120);
			urlUtil.setFormSubmissionData("G");
			
			// Prepare the headers for the web service to make a request to fetch the wsdl file.
			Map<String, String> hm = new HashMap<String, String>();
			// Asks caches and proxies for a fresh copy of the WSDL.
			hm.put("Pragma", "no-cache");
			urlUtil.setHeaders(hm);		
					
			if(urldata.getPath() != null && !urldata.getPath().isEmpty()) {
				urlPath = urldata.getPath();
				if(urldata.getQuery() != null && !urldata.getQuery().isEmpty()) {
					urlPath = urlPath + "?" + urldata.getQuery();
				}
			}
			hostname = urldata.getHost();
			isProxyRequired = ProxyUtil.isProxyRequired(hostname);
			// Proxy settings are loaded only for hosts that need one; otherwise an empty
			// Properties is passed.
			if(isProxyRequired) {
				proxyProps = ProxyUtil.getProxyProps();
			}
			
			// getPort() is -1 when the URL names no port.
			HashMap urlResponse = urlUtil.getData(urldata.getHost(), urldata.getPort(), isHttps, this.username, this.password ,urlPath ,isProxyRequired, proxyProps);
			
			try {
				// A missing or non-numeric response code leaves responseCode at -1, which takes
				// the error branch below using the data collector's error key.
				responseCode = Integer.parseInt((String)urlResponse.get("responsecode"));
			} catch (Exception e) {
				AMLog.debug("WebServiceClient.checkAuthentication called for url : "+url+" and Exception while parsing responsecode= "+urlResponse.get("responsecode")+" | Exception="+e.getMessage());
				e.printStackTrace();
			}
			
			AMLog.info("WebServiceClient.checkAuthentication called for url : "+url+" and getStatusCode "+responseCode);
		
			// On 200 the body is kept in rsp and domparser is "notdone", so readDocument must run
			// next to build dom.
			if (responseCode == 200) {
				prop.setProperty("errorcode","0");
				prop.setProperty("domparser","notdone");
				rsp = (String)urlResponse.get("htmlresponse");
			} else {
				
				String troubleShootingLink = FormatUtil.getString("am.webclient.web.service.troubleshooting.link");
				String errorMsg = (String)urlResponse.get("error"); //No I18N
				String additionErrorMsg = errorMsg; //No I18N
				// "error" holds the localized text for display, and "additionError" holds the
				// English text.
				if(responseCode > 0) {
					errorMsg = FormatUtil.getString(errorMsg) +" "+ FormatUtil.getString("am.webclient.web.response.code.txt",new String[]{String.valueOf(responseCode)}) +" "+troubleShootingLink;
					additionErrorMsg = FormatUtil.getStringEn(additionErrorMsg) + FormatUtil.getString("am.web.website.response.code.txt",new String[]{String.valueOf(responseCode)}) +" "+troubleShootingLink;
				} else {
					// These data collector codes all map to the same 5402 message.
					if("eum.dc.errorcode.5301".equalsIgnoreCase(errorMsg) || 
							"eum.dc.errorcode.5306".equalsIgnoreCase(errorMsg) || 
							"eum.dc.errorcode.5314".equalsIgnoreCase(errorMsg) || 
							"eum.dc.errorcode.5402".equalsIgnoreCase(errorMsg)) { //No I18N
						errorMsg = FormatUtil.getString("eum.dc.web.errorcode.5402")+" "+troubleShootingLink; // No I18N
						additionErrorMsg = FormatUtil.getStringEn("eum.dc.web.errorcode.5402")+" "+troubleShootingLink; // No I18N
					}else{
						errorMsg = FormatUtil.getString(errorMsg);
						additionErrorMsg = FormatUtil.getStringEn(additionErrorMsg);
					}
				}
				prop.setProperty("error", errorMsg);
				prop.setProperty("additionError",additionErrorMsg);
				prop.setProperty("errorcode","1");
			}
			
		} catch (MalformedURLException mal) {
			mal.printStackTrace();
			return domParser(url);
		} catch (Exception ex) {
			ex.printStackTrace();
			prop.setProperty("error", FormatUtil.getString("am.webclient.wsm.unknownhost.text")+ " " + FormatUtil.getString("am.webclient.web.service.troubleshooting.link"));
			prop.setProperty("errorcode","1");
		}
		
		return prop;		
	}
	
	/**
	 * <p>This method parses the wsdl file from the local file given in <code>wsdlUrl</code>. Then the parsed 
	 * document will be stored in {@link #dom}</p>
	 * @param wsdlUrl the path of the wsdl file in the local file system.
	 * @return a properties object which has the error message in key <b>error</b>, error code in key <b>errorcode</b>, 
	 *         <code>done</code> in key <b>domparser</b></p>
	 */
	public Properties domParser(String wsdlUrl){
		Properties prop = new Properties();
		try{
			DocumentBuilder db = SecurityUtil.getDocumentBuilder();
			// A relative path resolves against the process working directory.
			File file = new File(wsdlUrl);
			if(file.exists()){
				dom = db.parse(file);
				prop.setProperty("errorcode","0");
				prop.setProperty("domparser","done");
			}else{
				prop.setProperty("error",FormatUtil.getString("am.webclient.wsm.nofile.text") );
				prop.setProperty("errorcode","1");
			}
		} catch(SAXParseException saxexcep) {     
			prop.setProperty("error",FormatUtil.getString("am.webclient.wsm.cantparsewsdl.text", new String[]{saxexcep.getMessage()} ));
			prop.setProperty("errorcode","1");
			saxexcep.printStackTrace();
		} catch(Exception exe) {
			exe.printStackTrace();
			prop.setProperty("error",FormatUtil.getString("am.webclient.wsm.invalidwsdlfile.text"));
			prop.setProperty("errorcode","1");
		}
		return prop;
	}

	/**
	* <p>This method parses the wsdl content fetched from {@link #url} during {@link #checkAuthentication()} and the parsed 
	* document will be stored in {@link #dom}</p>
	* @return a properties object which has the error message in key <b>error</b> and <b>additionError</b>, error code in key <b>errorcode</b></p>
	*/
	public Properties readDocument() {
		Properties prop = new Properties();
		
		try {
			DocumentBuilder db = AMSecurityUtil.getDocumentBuilder(false, false, true, false);
			// rsp is filled only by a 200 response in checkAuthentication.
			InputSource in = new InputSource(new StringReader(rsp));
			// The system ID lets relative references in the WSDL resolve against its URL.
			in.setSystemId(this.url.toString());
			dom = db.parse(in);
			prop.setProperty("errorcode","0");
		} catch (SAXParseException saxexcep) {
			prop.setProperty("error",FormatUtil.getString("am.webclient.wsm.cantparsewsdl.text", new String[]{saxexcep.getMessage()} ));
			prop.setProperty("additionError", FormatUtil.getStringEn("am.webclient.wsm.cantparsewsdl.text", false) + " - " + saxexcep.getMessage());
			prop.setProperty("errorcode","1");
			saxexcep.printStackTrace();
		} catch (Exception exe) {
			prop.setProperty("error",FormatUtil.getString("am.webclient.wsm.proxysetting1.text"));
			prop.setProperty("additionError", FormatUtil.getStringEn("am.webclient.wsm.proxysetting1.text", false));
			prop.setProperty("errorcode","1");
			exe.printStackTrace();
		}
		return prop;
	}

	
	  /**
	   * <p>This method parses the details in {@link #dom} using Web Service Definition Language(WSDL) Reader APIs.
	   * First sets the feature for WSDL Reader, after setting the feature for the reader, it makes a call to the
	   * {@link WSDLReader#readWSDL(String, org.w3c.dom.Element)} method with two arguments with one being 
	   * {@link #url} and other <code>dom.getDocumentElement()</code></p>
	   * <p>The WSDL file parsed will be stored in member {@link #defn}. The parsed document can be used to obtain all wsdl info</p>
	   * @return the properties with <code>0</code> in key <b>errorcode</b> if parsing of wsdl file is successful and <code>1</code> in key <b>errorcode</b>
	   * and the exception message in the key <b>error</b> and <b>additionError</b> if any exception occurs while parsing wsdl file
	   */
	public Properties readWSDL() {
		Properties prop = new Properties();
		try {
			WSDLFactory factory = WSDLFactory.newInstance();
			WSDLReader reader = factory.newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			// Imported WSDL documents are not fetched, so only definitions inside this document
			// are read.
			reader.setFeature("javax.wsdl.importDocuments", false);
			// With schema parsing off, schema blocks under types can arrive as
			// UnknownExtensibilityElement instead of Schema, which is why getAllElementValues
			// accepts both.
			reader.setFeature("com.ibm.wsdl.parseXMLSchemas", false);
			// dom must already be set by domParser or readDocument.
			defn = reader.readWSDL(this.url, dom.getDocumentElement()); 
			prop.setProperty("errorcode","0");

		} catch (Exception e) {
			e.printStackTrace();
			prop.setProperty("errorcode","1");
			prop.setProperty("error", e.getMessage());
			prop.setProperty("additionError", e.getMessage());
		}
		return prop;
	}
	
	/**
	 * <p>This method is used to get all the services hosted on the web service and all the operations for every service.  And finds all the schema
	 * information from all the nodes</p>
	 */
	public void wsdlOperations(){
		
		targetNamespace=defn.getTargetNamespace();
		AMLog.debug("TARGETNAMESPACE : "+targetNamespace+" for endpoint is : "+endPointURL+" getNamespaces : "+defn.getNamespaces());
		prefix=defn.getPrefix("http://www.w3.org/2001/XMLSchema");
		AMLog.debug("PREFIX FOR ENDPOINT IS : "+endPointURL);
		// Order matters: getAllOperations walks the services map and reads types through
		// getAllElementValues, so both must be filled first.
		getAllServices();
		getAllTypes();
		getAllOperations();
		
	}
	
	/**
	 * This method gets all the operations for every services extracted from the WSDL file
	 * @return an ArrayList which consists of all for all the operations the service
	 */
	public ArrayList<HashMap> getAllOperations(){
		Iterator<String> keys = services.keySet().iterator();
		while(keys.hasNext()){
			HashMap serviceInfo=services.get(keys.next());
			QName binding=(QName)serviceInfo.get("Binding");
			// Replaced for each service. Each service map keeps its own list under "Operations",
			// while the returned list is that of the last service visited in HashMap order. With
			// no services the previous list is returned unchanged.
			this.operations=WSDLUtil.getAllOperations(defn,binding);
			ArrayList<NodeList> allNodeList=getAllElementValues();
			// Every operation gets its input details before any of them is passed to getInputMap.
			for(HashMap operation:this.operations){
				operation=this.populateInputs(operation);
			}
			for(HashMap operation:this.operations){
				operation=this.getInputMap(operation, allNodeList);
			}
			for(HashMap operation:this.operations){
				
			}
			serviceInfo.put("Operations", this.operations);
		}
		return this.operations;
	}

	/**
	 * <p>This method uses the static method WSDLUtil.getAllServices(defn, endPointURL);
	 * @return the HashMap which consists of the details about the services
	 */
	public HashMap<String, HashMap> getAllServices(){
		services=WSDLUtil.getAllServices(defn,endPointURL);	
		return services;
	}
   
	
	public Types getAllTypes(){
		types=WSDLUtil.getAllTypes(defn);
		return types;
	}

	
	/**
	 *@param operation 
	 * @return the operation map after adding the input details to operation Map
	 */
	public HashMap populateInputs(HashMap operation){
		// Returns the same map, filled in place. Any exception, such as a soapheader naming a
		// message absent from the definitions or an operation without input, is logged and leaves
		// the map partly filled.
		try{
			QName portTypeKey=(QName)operation.get("PortType");
			PortType port=defn.getPortType(portTypeKey);
			if(port == null) {
				return operation;
			}
			List<Operation> portOperations=port.getOperations();
			Map<QName, MessageImpl> wsdlMessage=WSDLUtil.getAllMessages(defn);
			String operationName=(String)operation.get("OperationName");
			String bindingStyle=(String)operation.get("bindingStyle");
			for(Operation portOperation:portOperations){
				// Matched by name only, so if several port operations share a name, each is
				// processed and the last one's values remain.
				if(portOperation.getName().equals(operationName) && portOperation.getInput().getMessage() != null){
					Map<String, PartImpl> parts=portOperation.getInput().getMessage().getParts();
					
					QName headerName=(QName)operation.get("soapheader");
					if(headerName !=null){
							MessageImpl messimpl=wsdlMessage.get(headerName);
							Map<String, PartImpl> messagePart=messimpl.getParts();
							Iterator<String> partkeys=messagePart.keySet().iterator();
							// Takes the first header part that has an element name; parts without
							// one throw inside the try and are skipped.
							while(partkeys.hasNext()){
								PartImpl im=messagePart.get(partkeys.next());
								try{
									operation.put("HeaderInputType", im.getElementName().getLocalPart());	
									break;
								}catch(Exception e){/*No Need to catch here*/}
							}
						}
					
					Iterator<String> keys=parts.keySet().iterator();
					// Only the first input part, in the parts map's iteration order, decides
					// InputType; further parts are ignored.
					if(keys.hasNext()){
						PartImpl part=parts.get(keys.next());
						//Check if the part has any element, if present then write the code to just get the element QName, else get the part,which doesn't have any elements
						QName elementQName=part.getElementName();
						if(elementQName != null)
							operation.put("InputType",part.getElementName().getLocalPart());
						else{
							// A type-based part has no element, so the raw parts are kept under
							// "input" and the operation name stands in as the type name.
							operation.put("input", parts);
							operation.put("InputType",operationName);  		            //It has no element, in this case we have to generate the type from the name of the operation
							
						}
					}
				}
			}
		}catch(Exception e){
			AMLog.debug("WebServiceClient | populateInputs() | Exception while parsing the operations | operation=  "+operation.toString()+" | Exception: "+e.getMessage());
			e.printStackTrace();
			
		}
		return operation;
	}

	/**
	 * <p>This method sets the {@link #url} with the method's input parameter and then calls the {@link #checkAuthentication()} 
	 * method, which checks for Authentication , DOM parses etc.</p>
	 * @param url the path to the wsdl file or location
	 * @return the document {@link #dom} if there is no exception else return null
	 */
	public Document parseDoc(String url) {
		// Also replaces the url later used by readDocument and readWSDL.
		this.url=url;
		Properties prop = checkAuthentication();
		// Every path that sets errorcode "0" also sets domparser, so these lookups find a value.
		// Error results leave domparser unset and are filtered out by the errorcode test first.
		if (prop.getProperty("errorcode").equals("0") && prop.getProperty("domparser").equals("done")) {
			return dom;
		} else if (prop.getProperty("errorcode").equals("0") && prop.getProperty("domparser").equals("notdone")) {
			prop = readDocument();
		}
		if (prop.getProperty("errorcode").equals("0") )	{ 
			return dom;
		} else {
			return null;
		}
	}
	/**
	 * Method to get the schema info for an unknown node
	 * @param schema
	 * @return
	 */
	public ArrayList getallNodeValues(UnknownExtensibilityElement schema){
		// Returns two lists: every element tag, then every complexType tag, at any depth. Tags are
		// matched by the schema element's own prefix, so descendants written with another prefix
		// are not found.
		ArrayList<NodeList> allMainNodeLists=new ArrayList();
		Element schemaElement=schema.getElement();
		String prefix=schema.getElement().getPrefix();
		if (prefix !=null){
			allMainNodeLists.add(schemaElement.getElementsByTagName(prefix+":element"));     //No I18N
			allMainNodeLists.add(schemaElement.getElementsByTagName(prefix+":complexType")); //No I18N
		}else{
			allMainNodeLists.add(schemaElement.getElementsByTagName("element")); //No I18N
			allMainNodeLists.add(schemaElement.getElementsByTagName("complexType"));  //No I18N
		}
		return allMainNodeLists;
	}
	/**
	 * Give the node values
	 * @param schema
	 * @param schemaLoc
	 * @return
	 */
	public ArrayList getallNodeValues(Schema schema,ArrayList schemaLoc){
		// Same pair as the other overload, followed by the pairs of every imported schema that has
		// a schemaLocation. schemaLoc is shared across the recursion and grows as imports are
		// visited.
		ArrayList<NodeList> allMainNodeLists=new ArrayList();
		Element schemaElement=schema.getElement();
		String prefix=schema.getElement().getPrefix();
		if (prefix !=null){
			allMainNodeLists.add(schemaElement.getElementsByTagName(prefix+":element")); //No I18N
			allMainNodeLists.add(schemaElement.getElementsByTagName(prefix+":complexType")); //No I18N
		}else{
			allMainNodeLists.add(schemaElement.getElementsByTagName("element")); //No I18N
			allMainNodeLists.add(schemaElement.getElementsByTagName("complexType"));  //No I18N
		}
		Map schemaImports=schema.getImports(); //Get all the imports as map
		if(!schemaImports.isEmpty()){
			Iterator schemakeys=schemaImports.keySet().iterator();
			while(schemakeys.hasNext()){
				List schemaValues=(List) schemaImports.get(schemakeys.next());
				for(Object schemaKeyValues:schemaValues){
					SchemaImportImpl schemaImpl=(SchemaImportImpl)schemaKeyValues;
					String schemaLocation=schemaImpl.getSchemaLocationURI();
					if(schemaLocation!=null && !schemaLoc.contains(schemaLocation)){   // Skip schemas already visited so that cyclic imports are not followed again
						schemaLoc.add(schemaLocation);
						Schema schemaRef=schemaImpl.getReferencedSchema();
						allMainNodeLists.addAll(getallNodeValues(schemaRef,schemaLoc));  //Get all the list of for all the imported files
					}
				}
			}
		}
		return allMainNodeLists;
	}
	/**
	 * Get all the element values.
	 * @return
	 */
	public ArrayList getAllElementValues(){
		ArrayList<NodeList> arr=new ArrayList();
		// types is set by getAllTypes. Before that call, or with no types section, the list is
		// empty.
		if(this.types != null){
			List childElements=this.types.getExtensibilityElements();
			Iterator keys=childElements.iterator();
			while(keys.hasNext()){
				try{
					Object obj=keys.next();
					if(obj instanceof Schema){
						Schema schema=(Schema)obj;
						// A new visited list for each top-level schema, so a schema imported from
						// two blocks is read once for each.
						ArrayList schemaImport=new ArrayList();      // ArrayList to get the list of all the imports
						arr.addAll(getallNodeValues(schema, schemaImport));
					}else if(obj instanceof UnknownExtensibilityElement){
						UnknownExtensibilityElement schema=(UnknownExtensibilityElement)obj;
						arr.addAll(getallNodeValues(schema));
					}
				
				}catch(ClassCastException e){
					}
			}
		}
		return arr;
	}
	
	public HashMap getInputMap(HashMap operation,ArrayList nodeListArray){
		return WSDLUtil.getInputMap(operation, nodeListArray);
	}

	public void unMarshallUserDefinedDataType(HashMap operation){
		HashMap input=(HashMap)operation.get("Input");
		String prefix=(String)operation.get("Prefix");
		HashSet<String> userDefinedDataType=(HashSet<String>)input.get("UserDefinedDataType");
		// Operations without user-defined types return without work.
		if(userDefinedDataType == null) {
			return;
		}
		Iterator<String> keys=userDefinedDataType.iterator();
		while(keys.hasNext()){
			unMarshallUserDefinedDataType(keys.next(), prefix, dom);
		}
	}
	
	public void unMarshallUserDefinedDataType(String userDefinedDataType,String prefix,Document dom){
		
			
		
	}
	public String getSOAPRequest(HashMap operation){
		
		// prefix and targetNamespace stay null until wsdlOperations has run.
		return SOAPUtil.getSOAPRequest(operation, this.prefix, this.targetNamespace);
	}
	
}
