package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SelfHelpToolsUtil {
	
	private static Document urlDebugDoc = null;

	/**
	 * apiNames and engAPINames are filled with keys "0", "1", ... in the same order as the
	 * returned list, so index i of the list pairs with key "i". A key with no matching API element
	 * is passed through as its own API, name and English name. This relies on urlDebugDoc being
	 * loaded beforehand. While it is null, the exception is only logged and an empty list is
	 * returned.
	 */
	public static ArrayList<String> getApiList(String monitorType, ArrayList<String> apiKey, Map<String,String> engAPINames , Map<String,String> apiNames){
		
        ArrayList<String> Apis = new ArrayList<String>();
		NodeList nodeList2 = null;
		Node node2 = null;
		Element e2 = null;
		String api = null;
		JSONArray ApiKey = null;
		int id = 0;
        try{    
	    	ApiKey = new JSONArray(apiKey);
	    	
			urlDebugDoc.getDocumentElement().normalize();
			
			 NodeList nodeList1 = urlDebugDoc.getElementsByTagName("MONITOR-TYPE"); // Entire node list available in doc
			 
			 for(int i=0;i<nodeList1.getLength();i++)   // Iterating all MONITOR-TYPE classes
			 {
				 
				 Node node1 = nodeList1.item(i);     // Individual classes of MONITOR-TYPE
				 if(node1.getNodeType()==Node.ELEMENT_NODE)  //Checking if its ELEMENT_NODE
				 {
					 Element e1 = (Element)node1;
					 if(monitorType.equals(e1.getAttribute("Name")))  //Checking for the requested monitor type
					 {
						 
					 nodeList2 = e1.getElementsByTagName("API");  //Getting all API's into a nodelist
                         
                    for(int j =0; j<ApiKey.length(); j++){
					 for(int k=0;k<nodeList2.getLength();k++)  // Iterating over nodeList of API's
					 {
						 
						 node2 = nodeList2.item(k);  //Individual API
						 if(node2.getNodeType() == Node.ELEMENT_NODE)  //Checking if its ELEMENT_NODE
						 {
							 e2= (Element)node2;
							 
							 // Only the first API element whose DisplayName matches, ignoring
							 // case, is used for each key.
							 if(e2.getAttribute("DisplayName").equalsIgnoreCase(ApiKey.getString(j))){
								 apiNames.put(String.valueOf(id),FormatUtil.getString(ApiKey.getString(j)));
								 engAPINames.put(String.valueOf(id), e2.getAttribute("EngName"));
								 id++;
								 api = e2.getTextContent();
								 break;
							 } 
								
							
						 }
					
					 }
					 if(null != api){
                      Apis.add(api);}
				      else 
				      {
				    	  Apis.add(ApiKey.getString(j));
				    	  apiNames.put(String.valueOf(id),ApiKey.getString(j));
				    	  engAPINames.put(String.valueOf(id),ApiKey.getString(j));
				    	  id++;
				      }
					// This is reset for each key, so a match for an earlier key is not reused for
					// a later one that has no match.
					api= null;
                    }

					 // Only the first MONITOR-TYPE element with a matching Name is used.
					 break;
					 }
					 
				 }
				 
			 }
		
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in getting API: " + e.getMessage());
		}
		
		return Apis;
    	
    }
	
	
	/**
	 * This is the deferred form of parseResponse that can run on an executor. The id tags each
	 * result so that parallel results can be matched back to their requests. Any failure leaves
	 * tableData empty or partly filled; it never throws.
	 */
	private static Callable<LinkedHashMap<String, String>> parseFinalResult(final Map<String, Object> argData, final Properties proxyProps,final URLDatacollectorUtil urlDC,final String path,final int id,final String metric){
		Callable<LinkedHashMap<String, String>> result = new Callable<LinkedHashMap<String, String>>() {
			
			@Override
			public LinkedHashMap<String, String> call() {
				LinkedHashMap<String, String> tableData = new LinkedHashMap<String,String>();
				
				Map<String, Object> hm = new HashMap<String, Object>();
				String xmlResponse = null;
				String webcontent = null;
				String errmsg = null;
				try {
                String host = (String) argData.get("host");
				// Unboxing throws if "port" is missing. Here that is caught and gives an empty
				// map; in parseResponse it is thrown to the caller.
				int  port = (Integer) argData.get("port");
				Boolean isssl = (Boolean) argData.get("ssl");
				String username = (String) argData.get("username");
				String password = (String)argData.get("password");
				Boolean isProxy = (Boolean) argData.get("useProxy");
				
				String urlpath = path;
				hm = urlDC.getData(host, port, isssl, username, password, urlpath, isProxy, proxyProps, true);
				xmlResponse = (String) hm.get("xmlResponse");
				 try{
					
					    DocumentBuilder db = SecurityUtil.getDocumentBuilder();
			            InputSource source = new InputSource(new StringReader(xmlResponse));
			            Document doc = db.parse(source);
			            
								
							// Every timing attribute must be an integer; one missing or
							// non-numeric attribute aborts the parse and leaves only the entries
							// put so far.
							int responseCode = Integer.parseInt(doc.getDocumentElement().getAttribute("responseCode"));
					    	int responseTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("responseTime"));
					    	int firstByteTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("firstbytetime"));
					    	// For example, firstbytetime 120 and lastbytetime 450 give 330 ms.
					    	int lastByteTime = Integer.parseInt(doc.getDocumentElement().getAttribute("lastbytetime"))-firstByteTime; // Time between the first byte and the last byte received.
					    	int dnsTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("dnstime"));
					    	int connectionTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("connectiontime"));
					    	int contentLength = Integer.parseInt(doc.getDocumentElement().getAttribute("contentLength"));
					    	int availability = Integer.parseInt(doc.getDocumentElement().getAttribute("availability"));
					    	webcontent = (String)hm.get("htmlresponse");
					    	
					    	// Placeholders are put first, so a value of zero or less shows "-" and
					    	// the LinkedHashMap keeps a fixed column order.
					    	tableData.put("metric", metric);	
					    	tableData.put("availability", "0");
					    	tableData.put("responseCode", "-");
					    	tableData.put("responseTime", "-");
					    	tableData.put("firstByteTime", "-");
					    	tableData.put("lastByteTime", "-");
					    	tableData.put("dnsTime", "-");
					    	tableData.put("connectionTime", "-");
					    	tableData.put("id", String.valueOf(id));
					    	if(responseCode>0){
					    	tableData.put("responseCode", String.valueOf(responseCode));
					    	}
					    	if(responseTime > 0){
					    	tableData.put("responseTime", String.valueOf(responseTime)+" ms");
					    	}
					    	if(firstByteTime > 0){
					    	tableData.put("firstByteTime", String.valueOf(firstByteTime)+" ms");
					    	}
					    	if(lastByteTime > 0){
					    	tableData.put("lastByteTime", String.valueOf(lastByteTime)+" ms"); 
					    	}
					    	if(dnsTime > 0){
					    	tableData.put("dnsTime", String.valueOf(dnsTime)+" ms");
					    	}
					    	if(connectionTime > 0){
					    	tableData.put("connectionTime", String.valueOf(connectionTime)+" ms");
					    	}
					    	if (availability == 1) {
					    		tableData.put("availability", String.valueOf(availability));
					    	} else {
					    		
					    		// With no HTTP status, the collector's error_code attribute is
					    		// shown in its place.
					    		if(tableData.get("responseCode").equalsIgnoreCase("-"))
					    		{
					    			errmsg = FormatUtil.getString("Error") + " : " + doc.getDocumentElement().getAttribute("error_code");
					    		}
					    		else
					    		{
					    			errmsg = FormatUtil.getString("Error") + " : " + tableData.get("responseCode");
					    		}
					    		if(((String) hm.get("error"))!=null && !((String) hm.get("error")).isEmpty())
					    		{
					    			errmsg = errmsg + " - " + FormatUtil.getString(((String) hm.get("error")));
					    		}
					    		if(doc.getDocumentElement().getAttribute("exErrMsg")!=null && !(doc.getDocumentElement().getAttribute("exErrMsg").isEmpty()))
					    		{
					    			errmsg = errmsg + " - " + doc.getDocumentElement().getAttribute("exErrMsg");
					    		}
					    	}
					    	String responseHeaders = getMaskedFormattedURLDebugHeaders(hm, "responseHeaders", "Response");
					    	String requestHeaders = getMaskedFormattedURLDebugHeaders(hm, "requestHeaders", "Request");
					    	tableData.put("currentPageSize", String.valueOf(contentLength)+" bytes");
					    	tableData.put("requestHeaders", requestHeaders != null ? requestHeaders : "");
					    	tableData.put("responseHeaders", responseHeaders != null ? responseHeaders : "");
					    	tableData.put("Web content", webcontent);
					    	tableData.put("errorMessage", errmsg);
					    	

		            }
		            catch(Exception e){
		            	e.printStackTrace();
		        		 AMLog.debug("URL Debug Tool: error in parsing xml response of DC: " + e.getMessage());
		            }

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("URL Debug Tool: error in parsing final result of DC: " + e.getMessage());
			}
				
				return tableData;
			}
		};
		
		return result;
	}
	
	/**
	 * Used by the URL Debug Tool to fetch the given path and collect its response details.
	 */
	public static LinkedHashMap<String, String> parseResponse(Map<String, Object> argData,URLDatacollectorUtil urlDCUtil,Properties proxyProps,String path,String metric) {
		LinkedHashMap<String, String> tableData = new LinkedHashMap<String, String>();
		String webcontent = null;
		String errmsg = null;
		String host = (String) argData.get("host");
		int port = (Integer) argData.get("port");
		Boolean isssl = (Boolean) argData.get("ssl");
		String username = (String) argData.get("username");
		String password = (String) argData.get("password");
		Boolean isProxy = (Boolean) argData.get("useProxy");
		String urlpath = path;
		// This call sits outside the try, so a failure in getData or a bad argData cast reaches
		// the caller. Only XML parsing errors are swallowed here.
		HashMap<String, Object> hm = urlDCUtil.getData(host, port, isssl, username, password, urlpath, isProxy, proxyProps, true);
		String xmlResponse = (String) hm.get("xmlResponse");

		try{
			DocumentBuilder db = SecurityUtil.getDocumentBuilder();
			InputSource source = new InputSource(new StringReader(xmlResponse));
			Document doc = db.parse(source);
			
			int responseCode = Integer.parseInt(doc.getDocumentElement().getAttribute("responseCode"));
			int responseTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("responseTime"));
			int firstByteTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("firstbytetime"));
			int lastByteTime = Integer.parseInt(doc.getDocumentElement().getAttribute("lastbytetime"))-firstByteTime; // Time between the first byte and the last byte received.
			int dnsTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("dnstime"));
			int connectionTime =  Integer.parseInt(doc.getDocumentElement().getAttribute("connectiontime"));
			int contentLength = Integer.parseInt(doc.getDocumentElement().getAttribute("contentLength"));
			int availability = Integer.parseInt(doc.getDocumentElement().getAttribute("availability"));
			// Headers are masked and formatted before any row is written.
			webcontent = (String)hm.get("htmlresponse");
			String responseHeaders = getMaskedFormattedURLDebugHeaders(hm, "responseHeaders", "Response");
			String requestHeaders = getMaskedFormattedURLDebugHeaders(hm, "requestHeaders", "Request");
			
			tableData.put("metric", metric);	
			tableData.put("availability", "0");
			tableData.put("responseCode", "-");
			tableData.put("responseTime", "-");
			tableData.put("firstByteTime", "-");
			tableData.put("lastByteTime", "-");
			tableData.put("dnsTime", "-");
			tableData.put("connectionTime", "-");
			tableData.put("id", String.valueOf(0));
			if(responseCode>0){
				tableData.put("responseCode", String.valueOf(responseCode));
			}
			if(responseTime > 0){
				tableData.put("responseTime", String.valueOf(responseTime)+" ms");
			}
			if(firstByteTime > 0){
				tableData.put("firstByteTime", String.valueOf(firstByteTime)+" ms");
			}
			if(lastByteTime > 0){
				tableData.put("lastByteTime", String.valueOf(lastByteTime)+" ms"); 
			}
			if(dnsTime > 0){
				tableData.put("dnsTime", String.valueOf(dnsTime)+" ms");
			}
			if(connectionTime > 0){
				tableData.put("connectionTime", String.valueOf(connectionTime)+" ms");
			}
			if (availability == 1) {
				tableData.put("availability", String.valueOf(availability));
			} else {

				if(tableData.get("responseCode").equalsIgnoreCase("-"))
				{
					errmsg = FormatUtil.getString("Error") + " : " + doc.getDocumentElement().getAttribute("error_code");
				}
				else
				{
					errmsg = FormatUtil.getString("Error") + " : " + tableData.get("responseCode");
				}
				if(((String) hm.get("error"))!=null && !((String) hm.get("error")).isEmpty())
				{
					errmsg = errmsg + " - " + FormatUtil.getString(((String) hm.get("error")));
				}
				if(doc.getDocumentElement().getAttribute("exErrMsg")!=null && !(doc.getDocumentElement().getAttribute("exErrMsg").isEmpty()))
				{
					errmsg = errmsg + " - " + doc.getDocumentElement().getAttribute("exErrMsg");
				}
			}
			tableData.put("currentPageSize", String.valueOf(contentLength)+" bytes");
			tableData.put("requestHeaders", requestHeaders != null ? requestHeaders : "");
			tableData.put("responseHeaders", responseHeaders != null ? responseHeaders : "");
			tableData.put("Web content", webcontent);
			tableData.put("errorMessage", errmsg);
			// Only this variant adds errorCode; the deferred one leaves it out.
			tableData.put("errorCode", doc.getDocumentElement().getAttribute("error_code"));
			
		}
		catch (Exception e) {
			AMLog.debug("URL Debug Tool : Error while parsing url response : " + e.getLocalizedMessage());
		}
				
	return tableData;

}
	private static boolean hasUserAgentHeader(Map<String, String> headers)
    {
        if (headers == null || headers.isEmpty())
        {
            return false;
        }
        for (String headerName : headers.keySet())
        {
            if (headerName != null && "user-agent".equalsIgnoreCase(headerName.trim()))
            {
                return true;
            }
        }
        return false;
    }
  private static final Pattern SENSITIVE_HEADER_NAME_PATTERN;
    private static final Set<String> SAFE_URL_DEBUG_REQUEST_HEADERS;
    private static final Set<String> SAFE_URL_DEBUG_RESPONSE_HEADERS;
/**
 * Every header value is masked unless its name is in the safe set for this headerKey and does not
 * match the sensitive pattern, and the masked text is then regrouped into numbered blocks. A
 * missing or non-String entry becomes "" and ends as "" from the formatter. Note the values are
 * XML-unescaped before masking, so masking sees the real text.
 */
private static String getMaskedFormattedURLDebugHeaders(Map<String, Object> hm, String headerKey, String groupLabel)
{
    Object rawHeaderObj = hm != null ? hm.get(headerKey) : null;
    String rawHeaders = rawHeaderObj instanceof String ? (String) rawHeaderObj : "";
    return formatURLDebugRawHeaders(maskSensitiveHeaders(StringEscapeUtils.unescapeXml(rawHeaders.trim()),getSafeURLDebugHeaderNames(headerKey)),groupLabel);
}
private static Set<String> getSafeURLDebugHeaderNames(String headerKey)
{
    if ("requestHeaders".equals(headerKey))
    {
        return SAFE_URL_DEBUG_REQUEST_HEADERS;
    }
    else if ("responseHeaders".equals(headerKey))
    {
        return SAFE_URL_DEBUG_RESPONSE_HEADERS;
    }
    return new HashSet<String>();
}
private static String maskSensitiveHeaders(String headers, Set<String> safeHeaderNames)
{
    if (headers == null || headers.isEmpty())
    {
        return headers;
    }
    // The -1 limit keeps trailing empty strings, but blank lines are skipped below anyway, so the
    // output never has empty lines.
    String[] lines = normalizeURLDebugHeaderSeparators(headers).split("\\n", -1);
    StringBuilder masked = new StringBuilder();
    boolean firstAppended = false;
    boolean maskContinuationLine = false;
    for (int i = 0; i < lines.length; i++)
    {
        String line = lines[i];
        if (line == null || line.trim().isEmpty())
        {
            continue;
        }
        int colonIndex = line.indexOf(':');
        if (colonIndex >= 0)
        {
            String headerName = line.substring(0, colonIndex).trim();
            // A header is masked if its name matches the sensitive pattern or is missing from the
            // safe set. The flag also carries over to indented continuation lines, so a value
            // folded over several lines is masked in full.
            maskContinuationLine = isSensitiveURLDebugHeader(headerName) || !isSafeURLDebugHeader(headerName, safeHeaderNames);
            if (maskContinuationLine)
            {
                // Cookie headers keep their attribute structure and hide only values; any other
                // masked header keeps its name and colon, and its value becomes " ********".
                line = isCookieURLDebugHeader(headerName) ? line.substring(0, colonIndex + 1) + maskCookieHeaderValues(line.substring(colonIndex + 1), "set-cookie".equalsIgnoreCase(headerName)) : line.substring(0, colonIndex + 1) + " ********";
            }
        }
        else if (maskContinuationLine && Character.isWhitespace(line.charAt(0)))
        {
            line = " ********";
        }
        else
        {
            // A line without a colon that is not indented, such as a status or request line, ends
            // the masking of the header before it.
            maskContinuationLine = false;
        }
        if (firstAppended)
        {
            masked.append('\n');
        }
        masked.append(line);
        firstAppended = true;
    }
    return masked.toString();
}
private static boolean isSensitiveURLDebugHeader(String headerName)
{
    return headerName != null && SENSITIVE_HEADER_NAME_PATTERN.matcher(headerName.trim()).matches();
}
private static boolean isCookieURLDebugHeader(String headerName)
{
    return "cookie".equalsIgnoreCase(headerName) || "set-cookie".equalsIgnoreCase(headerName);
}
/**
 * Values are split on ';' outside double quotes, so a quoted value that holds ';' stays one token.
 * With Set-Cookie, only the first name=value pair is masked and the attributes after it stay as
 * they are. For example, " id=abc; Path=/" becomes " id=********; Path=/". With Cookie, every pair
 * is masked.
 */
private static String maskCookieHeaderValues(String headerValue, boolean isSetCookie)
{
    if (headerValue == null || headerValue.isEmpty())
    {
        return headerValue;
    }
    StringBuilder maskedValue = new StringBuilder();
    int tokenStart = 0;
    boolean quotedValue = false;
    boolean cookieValueMasked = false;
    // The loop runs one step past the end, so the last token, which has no ';' after it, is still
    // flushed.
    for (int index = 0; index <= headerValue.length(); index++)
    {
        if (index < headerValue.length() && headerValue.charAt(index) == '"')
        {
            quotedValue = !quotedValue;
        }
        if (index == headerValue.length() || (headerValue.charAt(index) == ';' && !quotedValue))
        {
            String token = headerValue.substring(tokenStart, index);
            int equalsIndex = token.indexOf('=');
            // A token without '=', such as "Secure" or "HttpOnly", is copied as it is.
            if (equalsIndex < 0 || (isSetCookie && cookieValueMasked))
            {
                maskedValue.append(token);
            }
            else
            {
                maskedValue.append(token.substring(0, equalsIndex + 1)).append("********");
                cookieValueMasked = true;
            }
            if (index < headerValue.length())
            {
                maskedValue.append(';');
            }
            tokenStart = index + 1;
        }
    }
    return maskedValue.toString();
}
private static boolean isSafeURLDebugHeader(String headerName, Set<String> safeHeaderNames)
{
    return headerName != null && safeHeaderNames.contains(headerName.trim().toLowerCase(Locale.ENGLISH));
}
private static String normalizeURLDebugHeaderSeparators(String headers)
{
    // <br> tags, CRLF and lone CR all become '\n', so both callers split on a single separator.
    return headers.replaceAll("(?i)<br\\s*/?>", "\n").replace("\r\n", "\n").replace('\r', '\n');
}
/**
 * A line whose first colon is missing or at index 0 is taken as a start line and opens a new
 * numbered group. Other lines are headers of the current group. With "HTTP/1.1 200 OK\nB: 2\nA: 1"
 * and label "Response", the result is "---- Response 1 - HTTP/1.1 200 OK ----", then the start
 * line, then "A: 1", "B: 2". Headers that come before any start line form a group with no start
 * line.
 */
public static String formatURLDebugRawHeaders(String headers, String groupLabel)
{
    if (headers == null || headers.isEmpty())
    {
        return headers;
    }
    String[] lines = normalizeURLDebugHeaderSeparators(headers).split("\\n", -1);
    StringBuilder formattedHeaders = new StringBuilder();
    List<String> currentHeaderBlock = new ArrayList<String>();
    String currentStartLine = "";
    int groupNumber = 0;
    for (String line : lines)
    {
        if (line == null || line.trim().isEmpty())
        {
            continue;
        }
        // A leading ':' also counts as a start line, so HTTP/2 pseudo-header lines such as
        // ":status" are not sorted into the header block.
        if (line.indexOf(':') <= 0)
        {
            if (!currentHeaderBlock.isEmpty() || !currentStartLine.isEmpty())
            {
                groupNumber++;
                appendURLDebugHeaderBlock(formattedHeaders, groupLabel, groupNumber, currentStartLine, currentHeaderBlock);
                currentHeaderBlock.clear();
            }
            currentStartLine = line.trim();
        }
        else
        {
            currentHeaderBlock.add(line);
        }
    }
    if (!currentHeaderBlock.isEmpty() || !currentStartLine.isEmpty())
    {
        groupNumber++;
        appendURLDebugHeaderBlock(formattedHeaders, groupLabel, groupNumber, currentStartLine, currentHeaderBlock);
    }
    return formattedHeaders.toString();
}
private static void appendURLDebugHeaderBlock(StringBuilder formattedHeaders, String groupLabel, int groupNumber, String startLine, List<String> headerBlock)
{
    if (formattedHeaders.length() > 0)
    {
        formattedHeaders.append("\n\n");
    }
    formattedHeaders.append("---- ").append(groupLabel).append(' ').append(groupNumber);
    if (startLine != null && !startLine.isEmpty())
    {
        formattedHeaders.append(" - ").append(startLine);
    }
    formattedHeaders.append(" ----");
    if (startLine != null && !startLine.isEmpty())
    {
        formattedHeaders.append('\n').append(startLine);
    }
    sortURLDebugHeaderBlock(headerBlock);
    for (String headerLine : headerBlock)
    {
        formattedHeaders.append('\n').append(headerLine);
    }
}
private static void sortURLDebugHeaderBlock(List<String> headerBlock)
{
    // Headers are sorted by name without case, then by value, so repeated headers come out in a
    // fixed order.
    headerBlock.sort((firstHeader, secondHeader) ->
    {
        String firstName = getURLDebugHeaderSortName(firstHeader);
        String secondName = getURLDebugHeaderSortName(secondHeader);
        int nameCompare = firstName.compareToIgnoreCase(secondName);
        if (nameCompare != 0)
        {
            return nameCompare;
        }
        return getURLDebugHeaderSortValue(firstHeader).compareToIgnoreCase(getURLDebugHeaderSortValue(secondHeader));
    });
}
private static String getURLDebugHeaderSortName(String headerLine)
{
    if (headerLine == null)
    {
        return "";
    }
    int colonIndex = headerLine.indexOf(':');
    return colonIndex > -1 ? headerLine.substring(0, colonIndex).trim() : "";
}
private static String getURLDebugHeaderSortValue(String headerLine)
{
    if (headerLine == null)
    {
        return "";
    }
    int colonIndex = headerLine.indexOf(':');
    return colonIndex > -1 ? headerLine.substring(colonIndex + 1).trim() : "";
}
	/**
	 * On a malformed URL, the map returned is empty. The port is -1 when the URL has none, and
	 * query is null when there is no query.
	 */
	public static HashMap<String, Object> parseURL(String url){
		HashMap<String, Object> urlData = new HashMap<String, Object>();
		try{
		URL urlAddress =  new URL(url);
		urlData.put("protocol", urlAddress.getProtocol());
		urlData.put("host", urlAddress.getHost());
		urlData.put("port", urlAddress.getPort());
		urlData.put("path", urlAddress.getPath());
		urlData.put("query", urlAddress.getQuery());
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in parsing the URL :: " + e.getMessage());
		}
		return urlData;
	}
	/**
	 * This is true only for a JSON object; arrays, scalars and null give false.
	 */
	public static Boolean isJson(String str){
		try{
			new JSONObject(str);
			return true;
		}
		catch(Exception e){
			return false;
		}
	}
	

}
