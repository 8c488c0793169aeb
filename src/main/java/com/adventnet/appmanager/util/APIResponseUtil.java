/*
 * Builds the body of REST API replies as JSON or XML. generateXML picks the format from whether
 * the request URI contains "json", sets the content type, gathers response code, uri, message and
 * optional request attributes into a string map and hands it to generateResp, which renders that
 * map. generateResp returns an empty string when rendering throws.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.io.StringWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class APIResponseUtil {
	/**
	 * returns the response as JSON or XML, depending on the request URI, including uri and response-code
	 */
	public static String generateXML(HttpServletRequest request, HttpServletResponse response, String message, String errorCode, boolean needTextNode) throws Exception {
		// Defaults to "xml" so that a failing getRequestURI still yields an XML reply.
		String uri = "xml";
		try{
			uri = request.getRequestURI();
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Case-insensitive match anywhere in the URI, e.g. "/AppManager/json/ListMonitors" selects
		// JSON; JSON replies are sent as text/plain.
		boolean isJsonFormat = uri.toLowerCase().contains("json");
		if(isJsonFormat){
			response.setContentType("text/plain; charset=UTF-8");
		}else{
			response.setContentType("text/xml; charset=UTF-8");
		}
		
		HashMap<String, String>errorMap = new HashMap<String, String> ();
		
		errorMap.put("response-code", errorCode);
		errorMap.put("uri", uri);
		errorMap.put("message", message);
		// The map holds only strings, so the XML child element name and the text-node flag are
		// stored as text and parsed back in generateResp.
		errorMap.put("nodeName","message");
		errorMap.put("needTextNode", needTextNode?"true":"false");
		
		if(request.getAttribute("resourceid") != null) {
			errorMap.put("resourceid",(String)request.getAttribute("resourceid"));
		}
		// Credential details are added only for code "4000" with includeOPMCredentialDetails set
		// to true; a missing attribute becomes "null" via String.valueOf and fails the test.
		if("4000".equals(errorCode) && "true".equalsIgnoreCase(String.valueOf(request.getAttribute("includeOPMCredentialDetails")))) {
			if(request.getAttribute("credentialID") != null) {
				errorMap.put("credentialID",String.valueOf(request.getAttribute("credentialID")));
			}
			if(request.getAttribute("credentialName") != null) {
				errorMap.put("credentialName",String.valueOf(request.getAttribute("credentialName")));
			}
		}
		return generateResp(errorMap, isJsonFormat);
	}
	
	/**
	 * Input the outputString as hashmap with keys of response-code, uri, nodeName, message, needTextNode
	 */
	public static String generateResp(HashMap<String, String>results, boolean isJsonFormat) throws Exception {
		// Callers must supply needTextNode and nodeName for XML output; a missing needTextNode
		// throws inside the XML branch and yields an empty string.
		String toReturn ="";
		try {
			String responseCode = results.get("response-code");
			String uri = results.get("uri");
			String nodeName = results.get("nodeName");
			String message = results.get("message");
			String textnode = results.get("needTextNode");
			// Optional key; it is rendered only when this is an admin server and the value is
			// non-empty.
			String masDispName = results.get("TargetMasDispName");
			
			AMLog.info("RESTAPI: OutputString : Results:"+results);
			
			if(isJsonFormat) {
				JSONObject jsonOutput = new JSONObject();
				JSONObject jsonResponse = new JSONObject();
				JSONArray jsonResultArray = new JSONArray();
				try {
					jsonResultArray.put(new JSONObject().put("message", message));
					if (EnterpriseUtil.isAdminServer() && masDispName != null && masDispName.length() > 0) {
						jsonResultArray.put(new JSONObject().put("managed-server", masDispName));
					}
				}catch(Exception e) {
					AMLog.debug("REST API : Error in generating JSON Feed!");
					// If the result entries cannot be built, the reply switches to code "40xx"
					// with a generic localized message.
					responseCode = "40xx";
					jsonResultArray = new JSONArray();
					jsonResultArray.put(new JSONObject().put("message", FormatUtil.getString("Error in generating JSON Feed!")));
					e.printStackTrace();
				}
				
				// JSON shape: {"response-code", "response": {"uri", "result": [{"message"},
				// ...]}}, with resourceid and credential keys at the top level when present.
				jsonOutput.put("response-code", responseCode);
				jsonResponse.put("uri", uri);
				jsonResponse.put("result", jsonResultArray);
				jsonOutput.put("response", jsonResponse);		
				if(results.containsKey("resourceid")) {
					jsonOutput.put("resourceid",(String)results.get("resourceid"));
				}
				if(results.containsKey("credentialID")) {
					jsonOutput.put("credentialID",(String)results.get("credentialID"));
				}
				if(results.containsKey("credentialName")) {
					jsonOutput.put("credentialName",(String)results.get("credentialName"));
				}
				toReturn = jsonOutput.toString();
			}
			else {
				try {
					DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
					Document doc = docBuilder.newDocument();

					AMLog.debug("REST API : root node uri"+uri);
					
					// XML shape: AppManager-response(uri) > result > response(response-code,
					// optional ids) > the element named by nodeName.
					Element rootNode = doc.createElement("AppManager-response");
					rootNode.setAttribute("uri", uri);
					doc.appendChild(rootNode);
					
					Element resultNode = doc.createElement("result");
					rootNode.appendChild(resultNode);
					
					Element responseNode = doc.createElement("response");
					responseNode.setAttribute("response-code", responseCode);
					if(results.containsKey("resourceid")) {
						responseNode.setAttribute("resourceid",(String)results.get("resourceid"));
					}
					if(results.containsKey("credentialID")) {
						responseNode.setAttribute("credentialID",(String)results.get("credentialID"));
					}
					if(results.containsKey("credentialName")) {
						responseNode.setAttribute("credentialName",(String)results.get("credentialName"));
					}
					resultNode.appendChild(responseNode);
					
					Element nodeElement = doc.createElement(nodeName);
					// The message goes into a text node when requested, otherwise into a message
					// attribute, and only the attribute form can carry managed-server.
					if (textnode.equals("true")) {
						Text textMSG = doc.createTextNode(message);
						nodeElement.appendChild(textMSG);
					}else{
						nodeElement.setAttribute("message", message);
						if (EnterpriseUtil.isAdminServer() && masDispName != null && masDispName.length() > 0) {
							nodeElement.setAttribute("managed-server", masDispName);
						}
					}
					responseNode.appendChild(nodeElement);
					
					// Indented output is turned on so the returned string is a formatted document.
					Transformer transformer = AMSecurityUtil.getSecureTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					StringWriter sw = new StringWriter();
					StreamResult streamResult =  new StreamResult(sw);
					DOMSource source = new DOMSource(doc);
					transformer.transform(source, streamResult);
					toReturn = sw.toString();
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}
}
