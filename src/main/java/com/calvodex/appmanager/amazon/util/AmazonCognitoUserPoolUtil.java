package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.appmanager.amazon.constants.AmazonCognitoAppClientConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCognitoUserPoolConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discovers App Clients attached to an Amazon Cognito User Pool.
 *
 * Calls Cognito {@code ListUserPoolClients}, renders the returned clients
 * through {@link AmazonCognitoAppClientConstants} into a
 * {@code <--childresource NAME starts-->...<--childresource NAME ends-->}
 * block, and returns it so the child (App Client) monitors can be created.
 *
 * Sequential flow:
 *   1. callMain() returns null when child discovery is disabled or not due.
 *   2. fetchAppClients() pages ListUserPoolClients via POST until there is no
 *      NextToken or the max app clients cap is reached.
 *   3. Deleted App Client monitors are unmanaged or deleted as configured.
 *   4. callMain() returns null when EnableAppClientDiscovery != true; otherwise
 *      buildChildResourceBlock() maps each app client through
 *      AmazonCognitoAppClientConstants (respecting NameFilterRegex) and emits
 *      the delimited child-resource block.
 */
public class AmazonCognitoUserPoolUtil {

  private static final String LOG_PREFIX = "AmazonCognitoUserPoolUtil";

  /** Monitor type of the child (App Client) resources. */
  private static final String CHILD_MONITOR_TYPE = "AmazonCognitoAppClient";

  /** Cognito *user-pool* service (App Clients): cognito-idp + AWSCognitoIdentityProviderService. */
  private static final String SERVICE_NAME = "cognito-idp";
  private static final String TARGET_PREFIX = "AWSCognitoIdentityProviderService.";
  private static final String LIST_APP_CLIENTS_OPERATION = "ListUserPoolClients";
  private static final String CHILD_RESOURCE_START = "<--childresource "
      + CHILD_MONITOR_TYPE + " starts-->";
  private static final String CHILD_RESOURCE_END = "<--childresource "
      + CHILD_MONITOR_TYPE + " ends-->";

  /** ListUserPoolClients response JSON keys. */
  private static final String KEY_APP_CLIENTS = "UserPoolClients";
  private static final String KEY_NEXT_TOKEN = "NextToken";

  /** Monitor property that gates whether callMain returns the child-resource
   *  block. The app clients are still listed and deleted ones still handled
   *  when it is not true. */
  private static final String ENABLE_APP_CLIENT_DISCOVERY = "EnableAppClientDiscovery";

  /** MaxResults requested per ListUserPoolClients page. */
  private static final int APP_CLIENTS_PAGE_SIZE = 60;

  private final Map<String, String> configMetrics;
  private final Map<String, String> cwMetrics;
  private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
  private final Map<String, Set<String>> tableHeaders;
  private final ErrorBuilder errorBuilder;
  private final Properties monitorProps;

  public AmazonCognitoUserPoolUtil(Map<String, String> configMetrics,
      Map<String, String> cwMetrics,
      Map<String, Map<String, Map<String, String>>> tabularMetrics,
      Map<String, Set<String>> tableHeaders,
      ErrorBuilder errorBuilder,
      Properties monitorProps) {
    this.configMetrics = configMetrics;
    this.cwMetrics = cwMetrics;
    this.tabularMetrics = tabularMetrics;
    this.tableHeaders = tableHeaders;
    this.errorBuilder = errorBuilder;
    this.monitorProps = monitorProps;
  }

  /**
   * Entry point: listAppClients -> handle deleted clients -> child block.
   * Result is a delimited child-resource block for App Client (child) monitors.
   *
   * Gate behaviour:
   *   - {@code EnableAppClientDiscovery} = true  -> return child block
   *   - {@code EnableAppClientDiscovery} = false (or missing) -> app clients are
   *     still listed and deleted ones handled, but null is returned so there is
   *     nothing to emit for child creation.
   */
  public String callMain() {
    String userPoolId = monitorProps.getProperty("AmazonCognitoUserPoolId");
    String region = monitorProps.getProperty("REGION");
    // Both the pool ID and region are needed for the API call and the per-client lookups.
    if (StringUtils.isBlank(userPoolId) || StringUtils.isBlank(region)) {
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::Missing UserPoolId/REGION; "
          + "skipping app-client child discovery. UserPoolId=" + userPoolId
          + ";REGION=" + region);
      return null;
    }
    String discoverChild = monitorProps.getProperty("DiscoverChild");
    // Only "1" (discover) and "2" (discover and manage) continue. Any other value, including a
    // missing one, stops here.
    if (!"1".equals(discoverChild)
        && !"2".equals(discoverChild)) {
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::App-client child discovery is disabled.");
      return null;
    }
    // Discovery proceeds only when allowChildDiscovery is "true" (any case).
    if (!"true".equalsIgnoreCase(monitorProps.getProperty("allowChildDiscovery"))) {
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::Skipping app-client child discovery until the configured discovery interval.");
      return null;
    }
    int maxAppClients = AmazonCognitoUserPoolConstants.getMaxAppClients();

    // Step 1: ListUserPoolClients paginated under parent UserPoolId.
    JSONArray appClients = fetchAppClients(userPoolId, region, maxAppClients);
    // Null here means the listing failed with nothing collected. Returning early keeps
    // deleted-client handling from treating every existing child as missing.
    if (appClients == null) {
      return null; // API failure already logged; nothing safe to emit.
    }
    // An empty list still goes on to deleted-client handling, so every existing App Client monitor
    // is then a deletion candidate.
    if (appClients.isEmpty()) {
      AMLog.logCloudMonitorInfo(LOG_PREFIX + "::callMain()::No app clients found for UserPoolId="
          + userPoolId + " in region=" + region);
    }

    // Deleted-client handling runs before the EnableAppClientDiscovery gate, so unmanage or delete
    // still happens when no child block is returned.
    handleDeletedAppClients(appClients, userPoolId, region);

    // Gate: listing and lifecycle cleanup complete. If output is
    // disabled, return no child-resource block so no child monitors are created.
    if (!"true".equalsIgnoreCase(monitorProps.getProperty(ENABLE_APP_CLIENT_DISCOVERY))) {
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::App-client discovery output is "
          + "disabled by " + ENABLE_APP_CLIENT_DISCOVERY + ".");
      return null;
    }

    // Step 2: build the delimited child-resource block.
    return buildChildResourceBlock(appClients, userPoolId, region);
  }

  private void handleDeletedAppClients(JSONArray discoveredAppClients, String userPoolId, String region) {
    String action = monitorProps.getProperty("DeletedResourceAction");
    // Any action other than Unmanage or Delete, including a missing one, leaves deleted App Client
    // monitors untouched.
    if (!"Unmanage".equalsIgnoreCase(action)
        && !"Delete".equalsIgnoreCase(action)) {
      return;
    }

    Integer userPoolMonitorId = AMSecurityUtil.parseInt(
        monitorProps.getProperty("resourceid"), false);
    // The parent monitor ID keys the parent/child lookup. Without a parseable ID, no children can
    // be found.
    if (userPoolMonitorId == null) {
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::handleDeletedAppClients()::Invalid User Pool "
          + "resource ID; skipping deleted App Client handling.");
      return;
    }

    Set<String> discoveredClientIds = new HashSet<>();
    for (int i = 0; i < discoveredAppClients.length(); i++) {
      JSONObject appClient = discoveredAppClients.optJSONObject(i);
      // Entries without a ClientId are left out of the set. Any monitor whose name matched such an
      // entry is then checked for deletion like any other unlisted one.
      if (appClient != null && StringUtils.isNotBlank(appClient.optString("ClientId"))) {
        discoveredClientIds.add(appClient.optString("ClientId"));
      }
    }

    // Any query or lookup error inside this call yields the IDs collected so far, or an empty
    // list, so the action below is then skipped or partial rather than thrown.
    List<String> deletedMonitorIds = findDeletedAppClientMonitorIds(
        userPoolMonitorId, userPoolId, region, discoveredClientIds, action);
    if (deletedMonitorIds.isEmpty()) {
      return;
    }

    try {
      // Sized to the ID list. For Unmanage it receives the IDs through toArray.
      String[] deletedResources = new String[deletedMonitorIds.size()];
      if ("Delete".equalsIgnoreCase(action)) {
        AmazonDiscoveryUtil.auditAndDeleteMonitors(userPoolMonitorId,
            CHILD_MONITOR_TYPE, deletedMonitorIds, deletedResources);
      } else {
        DataCollectionControllerUtil.updateUnManageMonitors(
            deletedMonitorIds.toArray(deletedResources), null);
      }
      AMLog.logCloudMonitorInfo(LOG_PREFIX + "::handleDeletedAppClients()::Action=" + action
          + ";UserPoolId=" + userPoolId + ";AppClientMonitorIds=" + deletedMonitorIds);
    } catch (Exception exc) {
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::handleDeletedAppClients()::Error applying action="
          + action + " for UserPoolId=" + userPoolId + "::Error - " + exc.getMessage());
    }
  }

  private List<String> findDeletedAppClientMonitorIds(int userPoolMonitorId, String userPoolId,
      String region, Set<String> discoveredClientIds, String action) {
    List<String> deletedMonitorIds = new ArrayList<>();
    ResultSet rset = null;
    PreparedStatement pst = null;
    try {
      String query = "select RESOURCEID, RESOURCENAME from AM_ManagedObject"
          + " join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID"
          + " where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?";
      // For Unmanage, monitors already in AM_UnManagedNodes are left out so they are not unmanaged
      // again. For Delete, they are still candidates.
      if ("Unmanage".equalsIgnoreCase(action)) {
        query += " and AM_ManagedObject.RESOURCEID not in (select RESID from AM_UnManagedNodes)";
      }
      pst = AMConnectionPool.getPreparedStatement(query);
      pst.setInt(1, userPoolMonitorId);
      pst.setString(2, CHILD_MONITOR_TYPE);
      rset = pst.executeQuery();
      while (rset.next()) {
        String appClientName = rset.getString("RESOURCENAME");
        // A child monitor counts as still present when its RESOURCENAME equals a ClientId from the
        // listing. Listed ones are skipped without any further API call.
        if (discoveredClientIds.contains(appClientName)) {
          continue;
        }
        // A monitor missing from the listing is only a candidate. It is marked deleted only when
        // the per-resource lookup confirms it, so a listing cut short by the max app clients cap
        // or a failed page does not by itself delete or unmanage anything.
        Properties appProps = AWSUtil.getPropsForGETAPI(monitorProps, CHILD_MONITOR_TYPE, region,
            new Object[] { appClientName, userPoolId });
        if (AWSUtil.checkIfResourceDeleted(CHILD_MONITOR_TYPE, appProps)) {
          deletedMonitorIds.add(rset.getString("RESOURCEID"));
        }
      }
    } catch (Exception exc) {
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::findDeletedAppClientMonitorIds()::Error checking "
          + "deleted App Clients for UserPoolId=" + userPoolId + "::Error - " + exc.getMessage());
    } finally {
      // Runs on both success and error, so the statement and result set are closed even when a
      // lookup throws mid-iteration.
      AMConnectionPool.closeResultSetandPrepStmt(rset, pst);
    }
    return deletedMonitorIds;
  }

  /**
   * Paginate ListUserPoolClients (POST).
   * <ul>
   *   <li>{@code UserPoolId} drives which pool we list under.</li>
   *   <li>{@code NextToken} loop continues until null/blank or the max app
   *       clients cap is reached.</li>
   *   <li>On failure, the clients collected so far are returned, or null if
   *       none were collected.</li>
   * </ul>
   */
  private JSONArray fetchAppClients(String userPoolId, String availableRegion, int maxAppClients) {
    JSONArray appClients = new JSONArray();
    String nextToken = null;
    try {
      do {
        JSONObject payload = new JSONObject();
        payload.put("UserPoolId", userPoolId);
        payload.put("MaxResults", APP_CLIENTS_PAGE_SIZE);
        if (StringUtils.isNotBlank(nextToken)) {
          payload.put(KEY_NEXT_TOKEN, nextToken);
        }

        JSONObject responseJson = invokeListAppClientsAPI(payload, availableRegion);
        if (responseJson == null) {
          // A failed page keeps what earlier pages returned. Null is returned only when nothing
          // was collected, which lets callMain tell an API failure from a pool with no app
          // clients.
          return appClients.isEmpty() ? null : appClients;
        }

        JSONArray clientsPage = responseJson.optJSONArray(KEY_APP_CLIENTS);
        for (int i = 0; clientsPage != null && i < clientsPage.length(); i++) {
          // The cap is checked per item, not per page. With a cap of 100 and 60 per page, the
          // first page adds 60, the second adds only 40, and the loop then stops even if a
          // NextToken remains.
          if (appClients.length() >= maxAppClients) {
            break;
          }
          appClients.put(clientsPage.getJSONObject(i));
        }

        // With a null default, a response without NextToken ends the loop.
        nextToken = responseJson.optString(KEY_NEXT_TOKEN, null);
      } while (StringUtils.isNotBlank(nextToken) && appClients.length() < maxAppClients);
    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::fetchAppClients()::Error listing app clients for "
          + "UserPoolId=" + userPoolId + "::Error - " + e.getMessage());
      // Same rule as a failed page: partial results survive an exception, and null only means
      // nothing was listed.
      return appClients.isEmpty() ? null : appClients;
    }
    return appClients;
  }

  /**
   * Single POST for ListUserPoolClients:
   * APIRequests with the two Cognito identity-provider headers
   * (content-type + x-amz-target) -> AWSUtil.getResponseForAPI ->
   * JSONObject of the response, or null on failure.
   */
  private JSONObject invokeListAppClientsAPI(JSONObject payload, String availableRegion) {
    APIRequests apiRequest = new APIRequests(SERVICE_NAME, "POST", "/",
        buildTargetHeaders(LIST_APP_CLIENTS_OPERATION), new TreeMap<String, String>(), "/");
    // Cognito identity-provider calls use the x-amz-json-1.1 content type, matching the
    // content-type header below.
    apiRequest.setResponseType("application/x-amz-json-1.1");
    apiRequest.setPayload(payload);

    Properties responseJSON = AWSUtil.getResponseForAPI(apiRequest, availableRegion, monitorProps);
    // Only a "response" entry counts as success. Anything else is logged with the parsed error and
    // reported as null.
    if (responseJSON.containsKey("response")) {
      return APIRequests.getResponseAsJSONObject(responseJSON.getProperty("response"));
    }
    AMLog.logCloudMonitorInfo(LOG_PREFIX + "::invokeListAppClientsAPI()::" + LIST_APP_CLIENTS_OPERATION
        + " failed in region " + availableRegion + ". Error - "
        + AWSUtil.parseErrorMessage(responseJSON));
    return null;
  }

  /**
   * Render the App Clients discovered by ListUserPoolClients into the
   * delimited child-resource block.
   *
   * Shape:
   * <pre>
   *   &lt;--childresource AmazonCognitoAppClient starts--&gt;\n
   *   HEADER1|HEADER2|...|Monitor VMS\n
   *   VALUE1 |VALUE2 |...|true\n
   *   ... (one row per app client)
   *   &lt;--childresource AmazonCognitoAppClient ends--&gt;\n
   * </pre>
   *
   * Name filtering: each app client name is tested against the
   * {@code NameFilterRegex} monitor property; a non-matching entry is silently
   * skipped.
   */
  private String buildChildResourceBlock(JSONArray appClients, String userPoolId,
      String availableRegion) {
    Map<String, Object[]> monitorConstants = new AmazonCognitoAppClientConstants().getMonitorCONFHeaders();

    StringBuilder block = new StringBuilder();
    block.append(CHILD_RESOURCE_START).append("\n");
    // Header order comes from the keySet of the same map whose entrySet builds each row, so
    // columns and values line up. Monitor VMS is always the last column.
    block.append(String.join("|", monitorConstants.keySet())).append("|").append("Monitor VMS").append("\n");
    boolean manageMonitor = false;
    // "2" marks each emitted child to be managed, so the Monitor VMS column becomes true. "1"
    // emits the same rows with false.
    if("2".equals(this.monitorProps.getProperty("DiscoverChild"))) {
      manageMonitor = true;
    }

    String nameFilterRegex = monitorProps.getProperty("NameFilterRegex");
    DiscoveryFilters discoveryFilters = null;
    if(StringUtils.isNotBlank(nameFilterRegex)) {
      discoveryFilters = new DiscoveryFilters(nameFilterRegex, AmazonResourcesConstants.discoveryAttributes);
      discoveryFilters.isValidRegexPattern();
    }
    int emitted = 0;
    for (int i = 0; i < appClients.length(); i++) {
      try {
        JSONObject appClient = appClients.optJSONObject(i);
        if (appClient == null) {
          continue;
        }
        String appClientName = appClient.optString("ClientName");

        // A row is emitted only when the client name passes the NameFilterRegex check. A
        // non-matching client is skipped without logging here.
        if (!AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, appClientName, CHILD_MONITOR_TYPE, discoveryFilters)) {
          continue;
        }

        // Add the parent UserPoolId when missing so header values that
        // reference it can be resolved.
        if (!appClient.has("UserPoolId")) {
          // This mutates the JSONObject held in appClients. The added UserPoolId lets header
          // definitions that reference it resolve.
          appClient.put("UserPoolId", userPoolId);
        }
        // A null row means Resource Name did not resolve, and the client is skipped.
        String emittedRow = buildChildResourceRow(appClient, monitorConstants, availableRegion);
        if (emittedRow == null) {
          continue;
        }
        // The manage flag is appended after the row to fill the Monitor VMS column.
        block.append(emittedRow).append("|").append(manageMonitor).append("\n");
        emitted++;
      } catch (Exception e) {
        e.printStackTrace();
        AMLog.logCloudMonitorDebug(LOG_PREFIX + "::buildChildResourceBlock()::Error building child "
            + "resource row for app client at index " + i + " in UserPoolId=" + userPoolId
            + "::Error - " + e.getMessage());
      }
    }

    // The end marker is always written, so an all-skipped list still yields a well-formed block
    // with only the header line.
    block.append(CHILD_RESOURCE_END).append("\n");
    AMLog.logCloudMonitorInfo(LOG_PREFIX + "::buildChildResourceBlock()::Emitted " + emitted
        + " app-client child resources for UserPoolId=" + userPoolId);
    return block.toString();
  }

  /**
   * Render one row of the block: each header's value is resolved through
   * AmazonDiscoveryUtil.getValueForMonitorArguments, with missing values left
   * empty. Returns null when the "Resource Name" value cannot be resolved.
   */
  private String buildChildResourceRow(JSONObject appClient,
      Map<String, Object[]> monitorConstants, String availableRegion) {
    Map<String, String> headerTovalMap = new LinkedHashMap<>();
    for (Map.Entry<String, Object[]> header : monitorConstants.entrySet()) {
      String value = AmazonDiscoveryUtil.getValueForMonitorArguments(
          header.getValue(), appClient, availableRegion, monitorProps);
      // Unresolved values become empty strings so each row keeps one field per header. For
      // example, three headers give "a||c" when the second value is missing.
      headerTovalMap.put(header.getKey(), value == null ? "" : value);
    }
    // Row validity is the discovered resource name.
    String displayName = headerTovalMap.get("Resource Name");
    // Rows without a Resource Name are dropped, because that value identifies the child monitor.
    if (StringUtils.isBlank(displayName)) {
      AMLog.logCloudMonitorDebug(LOG_PREFIX + "::buildChildResourceRow()::Skipping app client with "
          + "unresolved Resource Name. AppClient=" + appClient);
      return null;
    }
    // Values are joined in header order because the LinkedHashMap keeps insertion order.
    return String.join("|", headerTovalMap.values());
  }

  private static SortedMap<String, String> buildTargetHeaders(String operation) {
    SortedMap<String, String> queryParams = new TreeMap<>();
    // Each header key is added once, so the TreeMap just holds both headers in sorted key order.
    queryParams.put("content-type", "application/x-amz-json-1.1");
    // The x-amz-target value is the service prefix plus the operation, for example
    // "AWSCognitoIdentityProviderService.ListUserPoolClients".
    queryParams.put("x-amz-target", TARGET_PREFIX + operation);
    return queryParams;
  }
}
