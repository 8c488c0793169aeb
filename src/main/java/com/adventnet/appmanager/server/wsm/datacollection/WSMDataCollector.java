package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.scheduler.Scheduler;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Data collection of the web service monitors. The API monitors (REST API, REST API sequence)
 * use its custom attributes: a user's XSLT turns a response into attribute values, each kept as an
 * attribute of the monitor (AM_ATTRIBUTES, mapped to the monitor in
 * AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER) with its values in AM_CAM_NUMERIC_DATA or
 * AM_CAM_STRING_DATA.
 */
public class WSMDataCollector implements Runnable
{
	/** The scheduler WSMProcess creates for the web service monitors. */
	private static final String SCHEDULER_NAME = "WebService_Monitor";

	/** The monitor type whose availability, health and response time attributes the service's data takes. */
	private static final String RESOURCE_TYPE = "Web Service";

	/** The web service monitor (AM_WSM_Config.RESOURCEID) this collector polls. */
	private final int resourceId;

	/** Why the last failed call of this poll failed ("HTTP 500", the connection's error). */
	private String lastError = "";

	public WSMDataCollector(int resourceId)
	{
		this.resourceId = resourceId;
	}

	/** Schedules the first poll now on the web service scheduler. */
	public void start()
	{
		Scheduler.getScheduler(SCHEDULER_NAME).scheduleTask(this, System.currentTimeMillis());
	}

	/**
	 * One poll: each operation instance of the monitor is invoked at the monitor's end point and
	 * its execution time stored, then the service's own availability, health and response time
	 * (the calls' time; the WSDL's fetch while no operation is monitored); then the next poll is
	 * scheduled after the poll interval (minutes). A monitor whose configuration is gone (deleted)
	 * is not polled again; an unmanaged one is not called.
	 */
	public void run()
	{
		// Result of collect: minutes until the next poll, or -1 to stop polling this monitor.
		long pollMinutes = -1;
		try
		{
			pollMinutes = collect();
		}
		catch(Exception e)
		{
			AMLog.debug("WSMDataCollector :: run() : resource " + resourceId + " : " + e.getMessage());
			// A failed poll is tried again in 5 minutes instead of stopping the monitor.
			pollMinutes = 5;
		}
		Scheduler scheduler = Scheduler.getScheduler(SCHEDULER_NAME);
		// A null scheduler also ends polling.
		if(pollMinutes > 0 && scheduler != null)
		{
			// Minutes to ms: 5 gives 300000 ms from now.
			scheduler.scheduleTask(this, System.currentTimeMillis() + pollMinutes * 60000L);
		}
	}

	/** Polls the monitor; its poll interval in minutes, or -1 when the monitor is gone. */
	private long collect() throws Exception
	{
		String endPoint;
		String wsdlPath;
		long pollInterval;
		int timeoutSeconds;
		String userName;
		String password;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// The password is decoded in the query with Constants.ENCODEKEY, so the plain value is
			// only in memory.
			ps = AMConnectionPool.getPreparedStatement("select WSDLPATH,ENDPOINT,POLLINTERVAL,TIMEOUT,USERNAME," + DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD") + " as PASSWORD from AM_WSM_Config where RESOURCEID=?");
			ps.setInt(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if(!rs.next())
			{
				// No configuration row: run does not schedule the monitor again.
				return -1;
			}
			wsdlPath = rs.getString("WSDLPATH");
			endPoint = rs.getString("ENDPOINT");
			pollInterval = rs.getLong("POLLINTERVAL");
			timeoutSeconds = rs.getInt("TIMEOUT");
			userName = rs.getString("USERNAME");
			password = rs.getString("PASSWORD");
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		long collectionTime = System.currentTimeMillis();
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)))
		{
			// Unmanaged: only the status and next-poll time are recorded, and the monitor is not
			// called.
			Constants.updateErrors(resourceId, "information", "am.datacollection.unmanaged", collectionTime, collectionTime + pollInterval * 60000L, -1, collectionTime);
			// A poll interval of zero or less falls back to 5 minutes.
			return pollInterval > 0 ? pollInterval : 5;
		}
		List instances = new ArrayList();
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select i.ID,o.SOAPREQUEST,o.SOAPACTION from AM_WSM_Instance i,AM_WSM_Operation o,AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=i.ID and i.OPERATIONID=o.ID");
			ps.setInt(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				// Each entry: instance id, SOAP request, SOAP action.
				instances.add(new Object[] { Integer.valueOf(rs.getInt("ID")), rs.getString("SOAPREQUEST"), rs.getString("SOAPACTION") });
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		long responseTime = 0;
		boolean available = true;
		// Cleared each poll, so an error from an earlier poll is not reported as the reason now.
		lastError = "";
		try
		{
			// One statement is reused for every instance.
			ps = AMConnectionPool.getPreparedStatement("insert into AM_WSM_OperationData (INSTANCEID,COLLECTIONTIME,EXECUTIONTIME) values (?,?,?)");
			for(Iterator it = instances.iterator(); it.hasNext();)
			{
				Object[] instance = (Object[]) it.next();
				long executionTime = invokeOperation(endPoint, (String) instance[1], (String) instance[2], userName, password, timeoutSeconds);
				// One failed operation makes the whole service unavailable. A failure stores -1 as
				// its execution time but adds 0 to the sum. For example, 120, -1 and 80 give
				// available false and responseTime 200.
				available &= executionTime >= 0;
				responseTime += Math.max(executionTime, 0);
				ps.setInt(1, ((Integer) instance[0]).intValue());
				ps.setLong(2, collectionTime);
				ps.setLong(3, executionTime);
				ps.executeUpdate();
			}
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		if(instances.isEmpty())
		{
			// a WSDL read from a local file: its end point answers for the service
			responseTime = invoke(wsdlPath != null && wsdlPath.startsWith("http") ? wsdlPath : endPoint, null, null, userName, password, timeoutSeconds);
			available = responseTime >= 0;
		}
		// When unavailable, -1 is stored as the response time.
		storeServiceData(available, available ? responseTime : -1, collectionTime, pollInterval);
		return pollInterval > 0 ? pollInterval : 5;
	}

	/**
	 * The service's row of AM_ManagedObjectData, after the thresholds of its availability and
	 * response time and the health's root cause analysis (attributes of the "Web Service" type).
	 */
	private void storeServiceData(boolean available, long responseTime, long collectionTime, long pollInterval) throws Exception
	{
		String reason = available ? "" : lastError;
		AMThresholdApplier threshold = new AMThresholdApplier();
		// Thresholds come before applyRCA, which then computes the health stored below.
		threshold.applyThreshold(resourceId, (int) AttributesGlobalCache.getAvailabilityId(RESOURCE_TYPE), available ? 1 : 0, collectionTime, reason);
		if(available)
		{
			// Only when available, so -1 is never checked against the response time threshold.
			threshold.applyThreshold(resourceId, (int) AttributesGlobalCache.getResponseTimeId(RESOURCE_TYPE), responseTime, collectionTime);
		}
		int health = new AMRCAnalyser().applyRCA(resourceId, (int) AttributesGlobalCache.getHealthId(RESOURCE_TYPE), collectionTime);
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) values (?,?,?,?,?)");
			ps.setInt(1, resourceId);
			ps.setInt(2, available ? 1 : 0);
			ps.setInt(3, health);
			ps.setLong(4, responseTime);
			ps.setLong(5, collectionTime);
			ps.executeUpdate();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		// Counted from now, after the thresholds and insert, not from collectionTime.
		long nextPoll = System.currentTimeMillis() + pollInterval * 60000L;
		Constants.updateErrors(resourceId, available ? "information" : "error", available ? "am.datacollection.success" : "am.datacollection.failure", collectionTime, nextPoll, -1, collectionTime);
	}

	private long invokeOperation(String endPoint, String soapRequest, String soapAction, String userName, String password, int timeoutSeconds)
	{
		// A null request becomes "", so operations are always POSTed, never fetched with GET.
		return invoke(endPoint, soapRequest == null ? "" : soapRequest, soapAction, userName, password, timeoutSeconds);
	}

	/**
	 * Posts the SOAP request to the end point, or gets the URL when there is no request (basic
	 * authentication when a user is set); the time the reply took in ms, or -1 when the call
	 * failed or did not answer 2xx.
	 */
	private long invoke(String endPoint, String soapRequest, String soapAction, String userName, String password, int timeoutSeconds)
	{
		HttpURLConnection connection = null;
		// The time covers connecting, writing the request and reading the whole reply.
		long start = System.currentTimeMillis();
		try
		{
			connection = (HttpURLConnection) new URL(endPoint).openConnection();
			// Seconds to ms. A timeout of 0 means HttpURLConnection waits indefinitely.
			connection.setConnectTimeout(timeoutSeconds * 1000);
			connection.setReadTimeout(timeoutSeconds * 1000);
			if(soapRequest != null)
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				// The SOAPAction header is always sent, empty when there is no action.
				connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
			}
			if(userName != null && userName.length() > 0)
			{
				// Basic authentication only with a non-empty user; a null password is sent as
				// empty.
				String credentials = userName + ":" + (password == null ? "" : password);
				connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			if(soapRequest != null)
			{
				try (OutputStream out = connection.getOutputStream())
				{
					out.write(soapRequest.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			// The body is read fully so the time includes the whole reply. The error stream may be
			// null.
			try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream())
			{
				if(in != null)
				{
					in.readAllBytes();
				}
			}
			if(code >= 200 && code < 300)
			{
				return System.currentTimeMillis() - start;
			}
			// Any status outside 200-299, 3xx included, counts as failed.
			lastError = "HTTP " + code;
			return -1;
		}
		catch(Exception e)
		{
			AMLog.debug("WSMDataCollector :: invoke() : resource " + resourceId + " : " + endPoint + " : " + e.getMessage());
			// String.valueOf turns a null message into "null" and does not throw.
			lastError = String.valueOf(e.getMessage());
			return -1;
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/** AM_ATTRIBUTES.TYPE of a numeric (decimal) custom attribute of an API monitor. */
	private static final int NUMERIC_TYPE = 7;

	/** AM_ATTRIBUTES.TYPE of a string attribute. */
	private static final int STRING_TYPE = 3;

	/**
	 * Applies the XSLT to the XML response. The XSLT writes text, one attribute a line as
	 * name=value; returns attribute name -> value (empty lines and lines without '=' are skipped).
	 */
	public static HashMap transformXML(String xml, String xslt) throws Exception
	{
		TransformerFactory factory = TransformerFactory.newInstance();
		// Secure processing is on, and external DTDs and stylesheets are not fetched, whether
		// named in the XSLT or in the response.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		Transformer transformer = factory.newTransformer(new StreamSource(new StringReader(xslt)));
		StringWriter out = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
		HashMap attrMap = new HashMap();
		// Splits on \n or \r\n.
		String[] lines = out.toString().split("\\r?\\n");
		for(int i = 0; i < lines.length; i++)
		{
			// sep 0 is a line that starts with '=', so it has no name. The split is at the first
			// '=': "url=a=b" gives url -> "a=b", and " count = 12 " gives count -> "12". When a
			// name repeats, the later line wins.
			int sep = lines[i].indexOf('=');
			if(sep <= 0)
			{
				continue;
			}
			String name = lines[i].substring(0, sep).trim();
			if(name.length() > 0)
			{
				attrMap.put(name, lines[i].substring(sep + 1).trim());
			}
		}
		return attrMap;
	}

	/**
	 * Stores the values of the attribute map for the monitor at collTime. An attribute the monitor
	 * does not have yet is created (of resourceType, numeric when its value is a number, string
	 * otherwise) under the monitor's health attribute, with archiveTable as the table its numeric
	 * data is archived to.
	 */
	public static void addXSLTAttributes(long healthId, HashMap attrMap, String resID, long collTime, String resourceType, String archiveTable) throws Exception
	{
		if(attrMap == null || attrMap.isEmpty())
		{
			return;
		}
		// A non-numeric resID throws NumberFormatException before anything is stored.
		int resourceId = Integer.parseInt(resID);
		HashMap existing = getAttributesOfResource(resourceId);
		PreparedStatement numericInsert = null;
		PreparedStatement stringInsert = null;
		try
		{
			numericInsert = AMConnectionPool.getPreparedStatement("insert into AM_CAM_NUMERIC_DATA (ATTRIBUTEID,COLLECTIONTIME,VALUE,ORG_VALUE) values (?,?,?,?)");
			stringInsert = AMConnectionPool.getPreparedStatement("insert into AM_CAM_STRING_DATA (ATTRIBUTEID,COLLECTIONTIME,VALUE) values (?,?,?)");
			for(Iterator it = attrMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				String name = String.valueOf(entry.getKey());
				String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
				// The type is chosen only when an attribute is created. Each later value goes to
				// the numeric or string table by its own parse.
				Double number = toNumber(value);
				Integer attributeId = (Integer) existing.get(name);
				if(attributeId == null)
				{
					attributeId = Integer.valueOf(createAttribute(healthId, resourceId, resourceType, name, number != null, archiveTable));
					existing.put(name, attributeId);
				}
				if(number != null)
				{
					numericInsert.setInt(1, attributeId.intValue());
					numericInsert.setLong(2, collTime);
					numericInsert.setDouble(3, number.doubleValue());
					// VALUE and ORG_VALUE get the same number.
					numericInsert.setDouble(4, number.doubleValue());
					numericInsert.executeUpdate();
				}
				else
				{
					stringInsert.setInt(1, attributeId.intValue());
					stringInsert.setLong(2, collTime);
					stringInsert.setString(3, value);
					stringInsert.executeUpdate();
				}
			}
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(numericInsert);
			AMConnectionPool.closePreparedStatement(stringInsert);
		}
	}

	/**
	 * After the monitor's XSLT or JSON schema changed: the monitor's attributes that the new
	 * attribute map no longer holds are taken from the monitor, and deleted when no other monitor
	 * uses them.
	 */
	public static void modifyExistingXSLTAttributes(HashMap attrMap, String resID)
	{
		try
		{
			int resourceId = Integer.parseInt(resID);
			HashMap existing = getAttributesOfResource(resourceId);
			List removed = new ArrayList();
			for(Iterator it = existing.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				// A null map removes all of the monitor's attributes.
				if(attrMap == null || !attrMap.containsKey(entry.getKey()))
				{
					removed.add(entry.getValue());
				}
			}
			for(int i = 0; i < removed.size(); i++)
			{
				int attributeId = ((Integer) removed.get(i)).intValue();
				PreparedStatement ps = null;
				ResultSet rs = null;
				try
				{
					// The mapping is removed first, so the count below sees only the other
					// monitors.
					ps = AMConnectionPool.getPreparedStatement("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=? and ATTRIBUTEID=?");
					ps.setInt(1, resourceId);
					ps.setInt(2, attributeId);
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					ps = null;
					ps = AMConnectionPool.getPreparedStatement("select count(*) from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID=?");
					ps.setInt(1, attributeId);
					rs = ps.executeQuery();
					// No monitor left: the values go first, then the attribute itself.
					if(rs.next() && rs.getInt(1) == 0)
					{
						deleteData(attributeId);
						NewMonitorUtil.deleteAttribute(attributeId);
					}
				}
				finally
				{
					AMConnectionPool.closeResultSet(rs);
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}
		catch(Exception e)
		{
			// An exception stops the remaining removals and is only logged.
			AMLog.debug("WSMDataCollector :: modifyExistingXSLTAttributes :: resourceid " + resID + " : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/** The custom attributes mapped to the monitor: attribute name -> attribute id. */
	private static HashMap getAttributesOfResource(int resourceId) throws Exception
	{
		HashMap attributes = new HashMap();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select AM_ATTRIBUTES.ATTRIBUTE,AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=?");
			ps.setInt(1, resourceId);
			rs = ps.executeQuery();
			while(rs.next())
			{
				attributes.put(rs.getString(1), Integer.valueOf(rs.getInt(2)));
			}
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return attributes;
	}

	/** Creates the attribute and maps it to the monitor; returns its id. */
	private static int createAttribute(long healthId, int resourceId, String resourceType, String name, boolean numeric, String archiveTable) throws Exception
	{
		int attributeId = NewMonitorUtil.getAttributeId();
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values (?,?,?,?,?)");
			ps.setInt(1, attributeId);
			ps.setString(2, resourceType);
			ps.setString(3, name);
			ps.setInt(4, numeric ? NUMERIC_TYPE : STRING_TYPE);
			ps.setString(5, name);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			// Only numeric attributes get an archive table; string attributes get "".
			ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME) values (?,?,'-1','ATTRIBUTEID','VALUE','COLLECTIONTIME',?,?)");
			ps.setInt(1, attributeId);
			ps.setString(2, numeric ? "AM_CAM_NUMERIC_DATA" : "AM_CAM_STRING_DATA");
			ps.setString(3, numeric ? archiveTable : "");
			ps.setString(4, name);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			// Makes the new attribute a child of the monitor's health attribute.
			ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values (?,?)");
			ps.setLong(1, healthId);
			ps.setInt(2, attributeId);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			ps = AMConnectionPool.getPreparedStatement("insert into AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER (RESOURCEID,ATTRIBUTEID) values (?,?)");
			ps.setInt(1, resourceId);
			ps.setInt(2, attributeId);
			ps.executeUpdate();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return attributeId;
	}

	/** Deletes the collected values of an attribute that no monitor uses any more. */
	private static void deleteData(int attributeId) throws Exception
	{
		PreparedStatement ps = null;
		try
		{
			// Both tables are cleared because the attribute's type is not known here.
			ps = AMConnectionPool.getPreparedStatement("delete from AM_CAM_NUMERIC_DATA where ATTRIBUTEID=?");
			ps.setInt(1, attributeId);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			ps = AMConnectionPool.getPreparedStatement("delete from AM_CAM_STRING_DATA where ATTRIBUTEID=?");
			ps.setInt(1, attributeId);
			ps.executeUpdate();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** The value as a number, or null when it is none. */
	private static Double toNumber(String value)
	{
		try
		{
			// Values such as " 12.5 " give 12.5 and "1e3" gives 1000.0. "" throws and gives null.
			double d = Double.parseDouble(value.trim());
			// "NaN" and "Infinity" parse as doubles but are kept as strings.
			return (Double.isNaN(d) || Double.isInfinite(d)) ? null : Double.valueOf(d);
		}
		catch(NumberFormatException nfe)
		{
			return null;
		}
	}
}
