/*
 * Supports discovery of AWS child resources under a parent resource. The static helpers read
 * argument values from XML or JSON API responses, turn a list response into iterable nodes or JSON
 * arrays, detect pagination markers and write discovered monitors out as a text conf block. The
 * instance methods use the parent's properties and resource id. checkMOList queries the parent's
 * child monitors from the database and passes each row to checkAndAddDeletedMonitors, which
 * resolves a region and replace parameters and then calls the service's GET API. Rows the API
 * reports as gone are grouped by type and passed to deleteOrUnmanageMonitors. Most failures are
 * logged and swallowed, so callers get null, false or partly updated counters rather than
 * exceptions.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.constants.AmazonAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonFrameworkConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.me.apm.server.audit.AuditUtil;

import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AmazonDiscoveryUtil {
	/**
	 * Properties of the parent resource, passed to AWSUtil.getPropsForGETAPI for every
	 * per-resource GET call.
	 */
	Properties props;
	/**
	 * Parent resource id. It is bound as PARENTID in the child query and used in the audit entries
	 * and log lines.
	 */
	int resourceID;


	public AmazonDiscoveryUtil(Properties props, int resourceID) {
		this.props = props;
		this.resourceID = resourceID;
	}

	/**
	 * metadata[0] holds a path or literal and metadata[1] says how to read it. An optional
	 * metadata[2] names a CustomValueCalculator method that post-processes the result. If no type
	 * matches, or any step throws, the result is null unless the custom step supplies a value.
	 */
	public static String getValueForMonitorArguments(Object[] metadata, Object object, String region, Properties monitorProps){
		String toReturn = null;
		try {
			String value = metadata[0].toString();
			AmazonCustomTypes type = (AmazonCustomTypes) metadata[1];

			if (type == AmazonCustomTypes.XML_PATH) {
				// Under the XPath string conversion, this yields the text of the first matching
				// node, or an empty string when nothing matches.
				toReturn = XPathFactory.newInstance().newXPath().compile(value).evaluate(object);
			} else if (type == AmazonCustomTypes.CONSTANT) {
				toReturn = value;
			} else if (type == AmazonCustomTypes.MONITOR_PROPS) {
				toReturn = monitorProps.getProperty(value);
			} else if (type == AmazonCustomTypes.REGION) {
				toReturn = region;
			} else if (type == AmazonCustomTypes.JSON_PATH) {
				Object valueObj = CloudUtility.getValueFromJSONPath(object, value);
				// Only the first element of an array result is used. An empty array leaves null. A
				// non-string element throws ClassCastException, which is caught below, so null is
				// returned.
				if (valueObj instanceof JSONArray) {
					if (!((JSONArray) valueObj).isEmpty()) {
						toReturn = (String) ((JSONArray) valueObj).get(0);
					}
				} else {
					toReturn = (String) valueObj;
				}
			}
			if (metadata.length > 2) {
				// The region is written into the caller's monitorProps before the custom step
				// because the calculator receives that same Properties object.
				monitorProps.put("CurrentRegion", region);
				toReturn = getCustomValue((String)metadata[2], object, monitorProps, value, toReturn);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonFrameworkDCUtil::getValueForMonitorArguments()::Error getting monitor args. Metadata="+ Arrays.toString(metadata) +";Error - "+e.getMessage());
		}
		return toReturn;
	}

	/**
	 * Loads CustomValueCalculator by name and builds it with (path, value, response object, null,
	 * monitorProps, null). It then invokes the no-argument method called methodName and casts its
	 * result to String. On any reflection or invocation failure, the incoming value is returned
	 * unchanged.
	 */
	private static String getCustomValue(String methodName, Object object, Properties monitorProps, String path, String value) {
		String toReturn = value;
		try {
			Class<?> customClass = Class.forName("com.calvodex.appmanager.amazon.util.CustomValueCalculator");
			Constructor<?> constructorFormat = customClass.getConstructor(String.class, String.class, Object.class, Document.class, Properties.class, Properties.class);
			CustomValueCalculator customValueCalculator = (CustomValueCalculator) constructorFormat.newInstance(path, value, object, null, monitorProps, null);
			toReturn = (String) customClass.getMethod(methodName).invoke(customValueCalculator);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonDiscoveryUtil::"+monitorProps.getProperty("resourceid")+"::"+monitorProps.getProperty("RESOURCETYPE")+"::getCustomValue()::Error fetching custom value for Path="+value+";Error - "+e.getMessage());
		}
		return toReturn;
	}

	/**
	 * The list-parsing type from the service constants decides the shape of the result. Callers
	 * get a NodeList for XML or a JSON array/value for JSON. An unknown type or any exception
	 * yields null.
	 */
	public static Object getListOfResources(AmazonAPIConstants monitorConstantClassObject, Object object) {
		try {

			AmazonCustomTypes type = monitorConstantClassObject.getListAPIParsingType();
			String nodeName = monitorConstantClassObject.getXmlNodeName();
			if (type == AmazonCustomTypes.CHILD_XML_NODE) {
				// Collects every element with this tag name anywhere in the document, not only
				// direct children.
				return ((Document) object).getElementsByTagName(nodeName);

			} else if (type == AmazonCustomTypes.NODE_SET) {
				return (NodeList) AWSUtil.getValueForXMLPath(object, nodeName, XPathConstants.NODESET);

			} else if (type == AmazonCustomTypes.LIST_JSON_OBJECTS) {
				return CloudUtility.getValueFromJSONPath(object, nodeName);

			} else if (type == AmazonCustomTypes.JSON_ARRAY_OR_JSON_OBJECT) {
				Object value = CloudUtility.getValueFromJSONPath(object, nodeName);
				// A single JSON object is wrapped in a one-element array, so callers can iterate
				// the same way whether the API returned one item or many.
				if (value instanceof JSONObject) {
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(value);
					return jsonArray;
				} else {
					return value;
				}

			} else if (type == AmazonCustomTypes.JSON_ARRAY_LIST) {
				// Wraps each raw element, so ["a","b"] becomes [{"value":"a"},{"value":"b"}]. A
				// missing path returns null.
				JSONArray values = (JSONArray)CloudUtility.getValueFromJSONPath(object, nodeName);
				if (values != null) {
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < values.length(); i++) {
						jsonArray.put(new JSONObject().put("value", values.get(i)));
					}
					return jsonArray;
				} else return null;

			} else if (type == AmazonCustomTypes.JSON_ARRAY_UNIQUE_VALUES) {
				// Deduplicates by string form, so ["x","y","x"] gives two {"value":...} objects.
				// Their order follows the HashSet, not the input. A missing path throws
				// NullPointerException in the loop, which is caught, and null is returned.
				JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(object, nodeName);
				Set<String> uniqueCategories = new HashSet<>();
				for (Object value : values) {
					uniqueCategories.add(String.valueOf(value));
				}
				JSONArray jsonArray = new JSONArray();
				for (String category : uniqueCategories) {
					jsonArray.put(new JSONObject().put("value", category));
				}
				return jsonArray;
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonDiscoveryUtil::getListOfResources()::Error getting resource list. Error - "+e.getMessage());
		}
		return null;
	}

	/**
	 * listOfChildMonitors maps a monitor type to the resource names found by the current
	 * discovery. The three AtomicInteger counters are caller-owned and only ever incremented here.
	 * When unmanageOrDelete is false, the method only counts and nothing is deleted or unmanaged.
	 */
	public void checkMOList(Map<String, List<String>> listOfChildMonitors, String deletedResourceAction, AtomicInteger deletedManagedResourcesCount, AtomicInteger deletedUnManagedResourcesCount, AtomicInteger existingManagedMonitorsCount, boolean unmanageOrDelete) {
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		Map<String, List<String>> deletedMonitors = new HashMap<>();
		try {
			List<String> monitorsWithoutEC2 = new ArrayList<>(AmazonFrameworkConstants.FRAMEWORK_MONITORS);
			// EC2Instance is left out of the type filter, so EC2 children are never checked or
			// removed by this path.
			monitorsWithoutEC2.remove("EC2Instance");
			//unmanaged child also need to be deleted
			String query = "select RESOURCEID, RESOURCENAME, TYPE from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE"+DBQueryUtil.getInPreparedStmt(monitorsWithoutEC2.size()) + ("Unmanage".equalsIgnoreCase(deletedResourceAction) ? "and AM_ManagedObject.RESOURCEID not in (select RESID from AM_UnManagedNodes)" : "");
			// Placeholder 1 is the parent id. The type placeholders follow from index 2 in list
			// order, matching the IN clause sized from the same list.
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			preparedStatement.setInt(1, resourceID);
			for (int index = 0; index < monitorsWithoutEC2.size(); index++) {
				preparedStatement.setString(index + 2, monitorsWithoutEC2.get(index));
			}
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				// An exception other than SQLException from a row reaches the catch below and
				// stops processing the remaining rows. Already-collected deletions are then not
				// applied either.
				checkAndAddDeletedMonitors(listOfChildMonitors, resultSet, deletedMonitors, deletedManagedResourcesCount, deletedUnManagedResourcesCount, existingManagedMonitorsCount);
			}
			if (unmanageOrDelete) {
				deleteOrUnmanageMonitors(deletedResourceAction, deletedMonitors);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonDiscoveryUtil::" + resourceID + "::checkMOList()::Error checking MO list for deleted resources. Error - " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
	}

	/**
	 * Every managed row counts toward existingManagedMonitorsCount, whether or not it is later
	 * found deleted. A row is queried against the API only when its name is absent from the
	 * discovered names for its type. It is recorded only when that API response marks it deleted.
	 */
	private void checkAndAddDeletedMonitors(Map<String, List<String>> listOfChildMonitors, ResultSet resultSet, Map<String, List<String>> deletedMonitors, AtomicInteger deletedManagedResourcesCount, AtomicInteger deletedUnManagedResourcesCount, AtomicInteger existingManagedMonitorsCount) {
		try {
			String monitorType = resultSet.getString("TYPE");
			String resourceName = resultSet.getString("RESOURCENAME");
			String resourceId = resultSet.getString("RESOURCEID");
			boolean isUnManagedMonitor = DBUtil.isUnManaged(resourceId);
			if(!isUnManagedMonitor){
				existingManagedMonitorsCount.incrementAndGet();
			}
			if (!listOfChildMonitors.containsKey(monitorType) || !listOfChildMonitors.get(monitorType).contains(resourceName)) {
				String region = getRegionForResource(resourceName, monitorType, resourceId);
				Object[] replaceParams = getReplaceableParams(monitorType, resourceName, resourceId, region);
				Properties apiResponse = AWSUtil.getPropsForGETAPI(props, monitorType, region, replaceParams);
				boolean deleted = AWSUtil.checkIfResourceDeleted(monitorType, apiResponse);
				if (deleted) {
					if(isUnManagedMonitor){
						deletedUnManagedResourcesCount.incrementAndGet();
					}
					else {
						deletedManagedResourcesCount.incrementAndGet();
					}
					// Ids are grouped per monitor type so each service is deleted or unmanaged in
					// a single call.
					if (deletedMonitors.containsKey(monitorType)){
						deletedMonitors.get(monitorType).add(resourceId);
					} else deletedMonitors.put(monitorType, new ArrayList<>(Collections.singletonList(resourceId)));
				}
			}
		} catch (SQLException e) {
			AMLog.logCloudMonitorDebug("AmazonDiscoveryUtil::" + resourceID + "::checkAndAddDeletedMonitors()::Error getting deleted resource details. Error - " + e.getMessage());
		}
	}

	/**
	 * For SimpleQueueService the region is the second dot-separated segment of the name, so
	 * "a.b.c" gives "b". A name with no dot throws ArrayIndexOutOfBoundsException. ARN names are
	 * parsed directly. Any other name, or an ARN without a region, falls back to the stored
	 * arguments table.
	 */
	private String getRegionForResource(String resourceName, String monitorType, String resourceId) {
		if ("SimpleQueueService".equals(monitorType)) {
			return StringUtils.isNotBlank(resourceName) ? resourceName.split("\\.")[1] : null;
		} else if (resourceName.startsWith("arn")) {
			String region = AWSUtil.parseRegionCodeFromARN(resourceName);
			if (StringUtils.isBlank(region)) {
				return getRegionFromArgs(monitorType, resourceId);
			} else return region;
		} else return getRegionFromArgs(monitorType, resourceId);
	}

	/**
	 * Reads the REGION column from the per-type table AM_ARGS_<typeId> for this resource. The
	 * result is null when the type id is -1, no row exists or the query fails.
	 */
	private String getRegionFromArgs(String monitorType, String resourceID) {
		String region = null;
		PreparedStatement prdStmt1 = null;
		ResultSet rs = null;
		try {
			int typeID = Integer.parseInt(Constants.getTypeId(monitorType));
			if (typeID != -1) {
				String regionQuery = "SELECT " + DBQueryUtil.escapeDBColumn("REGION") + " FROM AM_ARGS_" + typeID + " WHERE " + DBQueryUtil.escapeDBColumn("resourceid") + "=?";
				prdStmt1 = AMConnectionPool.getPreparedStatement(regionQuery);
				prdStmt1.setInt(1, Integer.parseInt(resourceID));
				rs = AMConnectionPool.executeQuery(prdStmt1);
				if (rs.next()) {
					region = rs.getString("REGION");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonDiscoveryUtil::getDefaultRegion()::Error getting default region. Type=" + monitorType + ";Error - "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt1);
		}
		return region;
	}

	private static Object[] getReplaceableParams(String monitorType, String resourceName, String resourceID, String region) {
		// Calls getGetApiParam on the class named after the monitor type. For example, type
		// "SimpleQueueService" resolves to
		// com.calvodex.appmanager.amazon.constants.SimpleQueueServiceConstants. The returned
		// template parameters are then filled with the resource id, name and region.
		Object[] replaceParams = (Object[]) CloudUtility.invokeReflectionMethod(String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType), "getGetApiParam", false);
		return AWSUtil.getReplacedParams(monitorType, resourceID, replaceParams, resourceName, region, null);
	}

	/**
	 * "Delete" (any case) audits and then deletes. Any other action unmanages. A failure for one
	 * service is logged and the loop continues with the next service.
	 */
	private void deleteOrUnmanageMonitors(String deletedResourceAction, Map<String, List<String>> deletedMonitors) {
		if (!deletedMonitors.isEmpty()) {
			for (Map.Entry<String, List<String>> deletedMonitorsEntry : deletedMonitors.entrySet()) {
				String service = deletedMonitorsEntry.getKey();
				List<String> deletedMonitorsList = deletedMonitorsEntry.getValue();
				try {
					// The array is sized to the list, so toArray fills and returns this same
					// array.
					String[] deletedResources = new String[deletedMonitorsList.size()];
					if ("Delete".equalsIgnoreCase(deletedResourceAction)) {
						auditAndDeleteMonitors(resourceID, service, deletedMonitorsList, deletedResources);
					} else {
						DataCollectionControllerUtil.updateUnManageMonitors(deletedMonitorsList.toArray(deletedResources), null);
					}
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::unmanageOrDeleteResource()::Service=" + service + "::Error unmanaging/deleting resource::" + deletedMonitors + "::Error - " + e.getMessage());
				}
			}
		}
	}

	public static void auditAndDeleteMonitors(int resourceID, String serviceName, List<String> deletedResourcesToBeRemoved, String[] deletedResources) {
		// The audit entry is written before deletion and records how many monitors of this service
		// are removed.
		auditDeletedMonitors(resourceID, serviceName, deletedResourcesToBeRemoved.size());
		DataCollectionDBUtil.deleteMonitor(deletedResourcesToBeRemoved.toArray(deletedResources), new Properties(), serviceName);
	}

	public static void auditDeletedMonitors(int resourceId, String monitorType, int size) {
		AuditUtil auditUtil = new AuditUtil();
		// The message arguments are the service type, the parent id and the number of deleted
		// monitors.
		auditUtil.addChangestoAudit(10, resourceId, "am.webclient.awsservices.audit.ondeletion", new String[]{monitorType, String.valueOf(resourceId), String.valueOf(size)}, System.currentTimeMillis());
	}

	public static void convertDiscoveredMonitorsToCONFFormat(Map<String, List<Map<String, String>>> discoveredMonitorsMap, StringBuilder toReturn, Map<String, Set<String>> monitorHeaders, int childDiscovery, boolean isAmazonPIandDIAreSame, StringBuilder amazonInventoryDataInConfFormat, Integer monitorsToManage) {
		// Services without a header set are removed from the caller's map here, before iteration.
		// The later monitorHeaders.get lookups therefore never return null.
		discoveredMonitorsMap.keySet().retainAll(monitorHeaders.keySet());
		for (Map.Entry<String, List<Map<String, String>>> serviceEntries : discoveredMonitorsMap.entrySet()) {
			String serviceName = serviceEntries.getKey();
			toReturn.append(MessageFormat.format("<--childresource {0} starts-->", serviceName)).append("\n");
			// The same header set is iterated for the header row and for every data row, so values
			// line up with their columns. Headers starting with "__" are skipped in both.
			for (String header : monitorHeaders.get(serviceName)) {
				if (header.startsWith("__")) continue;
				toReturn.append(header).append("|");
			}
			toReturn.append("Monitor VMS").append("\n");

			for (Map<String, String> monitorDetails : serviceEntries.getValue()) {
				for (String header : monitorHeaders.get(serviceName)) {
					if (header.startsWith("__")) continue;
					toReturn.append(monitorDetails.get(header)).append("|");
				}
				boolean manageMonitor;
				// With no limit, every monitor's flag depends only on childDiscovery being 2.
				if(monitorsToManage == null) {
					manageMonitor = childDiscovery == 2;
				}else{
					// The decrement is on a local copy, but it carries across services within this
					// call. With a limit of 3 and two services of two monitors each, the rows read
					// true, true, true, false.
					manageMonitor = monitorsToManage-- > 0;
				}
				toReturn.append(manageMonitor).append("\n");
			}
			toReturn.append(MessageFormat.format("<--childresource {0} ends-->", serviceName)).append("\n");
			// Each service block ends with a count line giving the number of discovered monitors
			// for that service.
			toReturn.append(AWSUtil.getCountMetricName(serviceName)).append("=").append(serviceEntries.getValue().size()).append("\n");

			// the count is added to the inventory data only when the PI and DI accounts differ
			if (!isAmazonPIandDIAreSame) {
				amazonInventoryDataInConfFormat.append(AWSUtil.getCountMetricName(serviceName)).append("=").append(serviceEntries.getValue().size()).append("\n");
			}
		}
	}

	/**
	 * Only the first pagination entry is used: its key is the query parameter name and its value
	 * is an XPath to the next marker. A non-blank marker is added to the request and true is
	 * returned, so the caller fetches another page.
	 */
	public static boolean hasNextPageInXMLResponse(AmazonAPIConstants monitorConstantClassObject, Document document, APIRequests apiRequests) {
		try {
			Map<String, String>	paginationMap = monitorConstantClassObject.getPaginationDetails();
			if (paginationMap == null || paginationMap.isEmpty()) return false;

			Map.Entry<String, String> paginationDetails = paginationMap.entrySet().iterator().next();
			String paginationParamName = paginationDetails.getKey();
			String paginationParamPath = paginationDetails.getValue();

			String nextMarker = XPathFactory.newInstance().newXPath().compile(paginationParamPath).evaluate(document);
			if(StringUtils.isNotBlank(nextMarker)) {
				apiRequests.addQueryParam(paginationParamName, nextMarker);
				return true;
			} else return false;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonDiscoveryUtil::hasNextPage()::Error checking next page. Error - "+ e.getMessage());
			return false;
		}
	}

	public static boolean hasNextPageInJSONResponse(AmazonAPIConstants monitorConstantClassObject, JSONObject jsonObject, APIRequests apiRequests){
		try {
			// The first entry maps the parameter name to the marker's JSON path. An optional
			// second entry chooses how the marker is applied, and its position depends on the
			// map's iteration order. A null pagination map throws NullPointerException, which is
			// caught, and false is returned.
			Iterator<Map.Entry<String, String>> iterator = monitorConstantClassObject.getPaginationDetails().entrySet().iterator();
			if(iterator.hasNext()) {
				Map.Entry<String, String> paginationDetails = iterator.next();
				String paginationParamName = paginationDetails.getKey();
				String paginationParamPath = paginationDetails.getValue();

				String nextMarker = (String) CloudUtility.getValueFromJSONPath(jsonObject, paginationParamPath);
				if (StringUtils.isNotBlank(nextMarker)) {
					if (iterator.hasNext()) {
						Map.Entry<String, String> nextParams = iterator.next();
						String value = nextParams.getValue();
						// The marker goes into a fresh payload object set on the request, not into
						// the query string.
						if ("ReplaceInPayload".equals(nextParams.getKey()) && "true".equalsIgnoreCase(value)) {
							JSONObject payload = new JSONObject();
							payload.put(paginationParamName, nextMarker);
							apiRequests.setPayload(payload);
						} else if ("ParseValue".equals(nextParams.getKey()) && StringUtils.isNotBlank(value)) {
							// Here the marker is a URL. The query parameter named by the entry's
							// value is extracted and sent. If that parameter is absent, null is
							// added as the query value.
							String paginationValue = getQueryParameter(nextMarker, value);
							apiRequests.addQueryParam(paginationParamName, paginationValue);
						} else if ("decodeValue".equals(nextParams.getKey()) && "true".equalsIgnoreCase(value)) {
							apiRequests.addQueryParam(paginationParamName, URLDecoder.decode(nextMarker, "UTF-8"));
						}
					} else {
						// If the second entry matches none of the three cases, true is still
						// returned but no marker is added to the request.
						apiRequests.addQueryParam(paginationParamName, nextMarker);
					}
					return true;
				} else return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonDiscoveryUtil::hasNextPage()::Error checking next page. Error - "+ e.getMessage());
			return false;
		}
	}

	public static String getQueryParameter(String url, String parameterName) throws Exception {
		String[] parts = url.split("\\?");
		if (parts.length > 1) {
			String query = parts[1];
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				String[] keyValue = pair.split("=");
				if (keyValue.length == 2 && keyValue[0].equals(parameterName)) {
					return URLDecoder.decode(keyValue[1], "UTF-8"); // Decode the parameter value
				}
			}
		}
		return null; // Parameter not found
	}
}
