/*
 * Reads performance and network data for Azure virtual machines through the Azure management API,
 * Azure Table storage and a PowerShell script. For diagnostics, a caller first gets a storage
 * account key with getStorageAccountForVM, then passes the account name and key in a Properties
 * object to getDiagnosticMetrics. That method builds a time-window filter and, for Linux, picks
 * the table through getCurrentTableName; both paths query through getTableApiResponse, which signs
 * each request with getAuthenticationString. Errors are not thrown: methods return null or empty
 * results and write a readable message into the caller's Properties under "error". The static
 * methods parse a VM API response for power state and IP address, or run the counters script.
 */
package com.me.apm.microsoftazure.virtualmachine.Utility;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields, so nothing is shared between calls; every value a method needs comes in
 * through its parameters or the Properties objects passed to it.
 */
public class AzureVMPerfMetricsUtil {

    /**
     * Finds the access key of the storage account named agentStorageAccount in two management API
     * calls: list every storage account in the subscription and take the id of the one whose name
     * matches exactly, then POST to that id's listKeys endpoint and take the first non-empty key
     * value. Returns null if no account matches, no key is found, the precondition below fails or
     * any exception occurs.
     */
    public String getStorageAccountForVM(String subscriptionId, String resourceId, Properties propsTable, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, String azureManagementAPIHost, String agentStorageAccount) {
        String storageAccKey = null, storageAccName = null, storageAccId = null;
        try {
            // Runs the calls only when there is a way to authenticate: request headers already
            // placed in propsTable, or OAuth mode with a provider id of zero or more.
            if((propsTable != null && propsTable.get("RequestHeaders") != null) || (isOAuthMode && providerId > -1L)) { // if Oauth Mode is true, we would have the token, if not, we have the Access Key
                // The "G" method and this subscription-level path list storage accounts; the same
                // propsTable goes to both calls, so it must carry the credentials for each.
                String storageAccountResponse = CloudUtility.getResponse(
                        azureManagementAPIHost, "G", MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Storage/storageAccounts?api-version=2021-01-01",subscriptionId),
                        isOAuthMode, providerId, proxyChecks, null, false, propsTable, true);

                if (!StringUtils.isBlank(storageAccountResponse)) {
                    JSONObject storageAccountList = new JSONObject(storageAccountResponse);

                    if (storageAccountList != null) {
                        JSONArray storageAccountValue = storageAccountList.optJSONArray("value");

                        if (storageAccountValue != null) {
                            for (int i = 0; i < storageAccountValue.length(); i++) {
                                JSONObject storageAccount = storageAccountValue.optJSONObject(i);

                                if (storageAccount != null) {
                                    storageAccName = storageAccount.optString("name");
                                    // Compares names with case-sensitive equals, so an account
                                    // named "MyStore" does not match "mystore"; the loop stops at
                                    // the first match whose id is not empty.
                                    if (agentStorageAccount.equals(storageAccName)) {
                                        String accountId = storageAccount.optString("id");
                                        if (!"".equals(accountId)) {
                                            storageAccId = accountId;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }
                } else if (propsTable.getProperty("errorResponse") != null) {
                    // A blank response is treated as a failed call, and whatever the helper left
                    // under errorResponse in propsTable is logged before the key step is skipped.
                    AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getStorageAccountForVM:: Error in API response while getting the List of all Storage accounts to get the required storage account id :: Error Response : " + propsTable.getProperty("errorResponse"));
                }

                // With no matching account id the listKeys call is never made, and storageAccKey
                // stays null.
                if (!StringUtils.isBlank(storageAccId)) {
                    String urlPath = storageAccId + "/listKeys?api-version=2021-01-01";

                    // listKeys is called with "P" and the account id as the full path, so the id
                    // returned by the list call must already be a resource path starting with
                    // "/subscriptions/...".
                    String storageAccountKeyResponse = CloudUtility.getResponse(
                            azureManagementAPIHost, "P", urlPath,
                            isOAuthMode, providerId, proxyChecks, null, false, propsTable, true);

                    if (!StringUtils.isBlank(storageAccountKeyResponse)) {
                        JSONObject storageAccountKeyList = new JSONObject(storageAccountKeyResponse);

                        if (storageAccountKeyList != null) {
                            JSONArray storageAccountKeyValue = storageAccountKeyList.optJSONArray("keys");

                            if (storageAccountKeyValue != null) {
                                for (int i = 0; i < storageAccountKeyValue.length(); i++) {
                                    JSONObject storageAccountKey = storageAccountKeyValue.optJSONObject(i);

                                    if (storageAccountKey != null) {
                                        String key = storageAccountKey.optString("value");
                                        // Takes the first entry in "keys" whose value is
                                        // non-empty; later keys are ignored.
                                        if (!"".equals(key)) {
                                            storageAccKey = key;
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    } else if (propsTable.getProperty("errorResponse") != null) {
                        AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getStorageAccountForVM:: Error in API response while getting the Key for the required storage account : " + storageAccId + " :: Error Response : " + propsTable.getProperty("errorResponse"));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::"+resourceId+"::getStorageAccountForVM:: Exception in getting diagnostics storageAccount details for VM :: Exception : " + e.getMessage());
        }
        return storageAccKey;
    }

    /**
     * Fetches the latest diagnostics counters for one VM from Table storage and maps each counter
     * name to a metric name through the constant maps. Windows VMs query a fixed table by
     * PartitionKey time range and role instance; Linux VMs query a dated table found at run time
     * by partition key and Timestamp range. Returns the metrics found, possibly empty, and sets
     * "error" in storageAccountProps when nothing is collected.
     */
    public Hashtable<String, Double> getDiagnosticMetrics(String resourceId, Properties storageAccountProps, String vmIdentifier, String vmId, String osType, String azureAccountType) {
        Hashtable<String, Double> diagMetrics = new Hashtable<String, Double>();
        String tableName = null;
        boolean isWindowsTypeVM = true;
        if (!StringUtils.isBlank(osType)) {
            // A blank osType keeps the Windows path; any value other than "Windows" (ignoring
            // case) takes the Linux path.
            isWindowsTypeVM = "Windows".equalsIgnoreCase(osType) ? true : false;
        }
        // The window length in minutes is the configured logging delay only when it lies in 3 to
        // 5; for example 4 gives 4, while 10 or 2 give 5. If the config value cannot be parsed,
        // interval keeps its default of 5.
        int loggingDelay = 10, interval = 5; //min
        try {
            loggingDelay = Integer.parseInt(DBUtil.getServerConfigValue("am.azurevm.configureLoggingDelay"));
            interval = ((loggingDelay <= 5) && (loggingDelay >= 3)) ? loggingDelay : 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AzureResourcesConstants cons = new AzureResourcesConstants();
            Hashtable<String, String> map = null;
            String filter = null;
            if (isWindowsTypeVM) {
                map = cons.windowsMetricsMap();
                // Windows rows identify the VM by RoleInstance, stored as the identifier with a
                // leading underscore, so it is wrapped as '_id' to form a quoted OData literal.
                vmIdentifier = "'_" + vmIdentifier + "'"; //vmIdentifier contains vm id
                //Partition keys are the time in .NET ticks (100 ns units since 0001-01-01), prefixed with '0'
                long ticksStart = 621355968000000000L;
                Date currentDate = new java.util.Date();
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                cal.setTime(currentDate);
                long currentMs = cal.getTimeInMillis();
                // Each millisecond is 10,000 ticks of 100 ns, so the current epoch millisecond
                // count is scaled by 10,000 and shifted by ticksStart to land on the partition key
                // scale.
                long currentMsTicks = ticksStart + (currentMs * 10000);
                String temp1 = Long.toString(currentMsTicks);
                //get the time 'interval' minutes ago using the calendar
                cal.add(Calendar.MINUTE, -(interval));
                Date fiveMinsBack = cal.getTime();
                long ms = fiveMinsBack.getTime();
                long msticks = ticksStart + (ms * 10000);
                String temp = Long.toString(msticks);
                // The '0' prefix and quotes make the numbers match the stored partition key
                // strings, which are compared as text, so both bounds need the same prefix and
                // width for ge/le to work.
                String currentpartitionTest = "'0" + temp1 + "'";
                String partitionTest = "'0" + temp + "'";
                // Spaces in the OData filter are written as %20 because the string is appended to
                // the URL query as is.
                filter = "PartitionKey%20ge%20" + partitionTest + "%20and%20PartitionKey%20le%20" + currentpartitionTest + "%20and%20RoleInstance%20eq%20" + vmIdentifier;
                tableName = "WADPerformanceCountersTable";
            } else {
                map = cons.linuxMetricsMap();
                // Linux rows are partitioned by the VM id with special characters escaped, so if
                // vmId is null or empty no filter or table name is set and the method reports a
                // missing table.
                String ladPartitionKey = vmId;
                if (ladPartitionKey != null && !ladPartitionKey.isEmpty()) {
                    ladPartitionKey = "'" + getUnicodeEncodedValue(ladPartitionKey) + "'";
                    Instant nowinstant = Instant.now();
                    Date myDate = Date.from(nowinstant);
                    // The Linux window is the same length as on Windows but uses the row
                    // Timestamp, formatted in UTC as datetime'yyyy-MM-ddTHH:mm:ssZ'.
                    Date myDate2 = Date.from(nowinstant.minusSeconds(interval * 60));
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String myDateFormatted = "datetime'" + dateFormat.format(myDate) + "'";
                    String myDate2Formatted = "datetime'" + dateFormat.format(myDate2) + "'";
                    filter = "PartitionKey%20eq%20" + ladPartitionKey + "%20and%20Timestamp%20ge%20" + myDate2Formatted + "%20and%20Timestamp%20le%20" + myDateFormatted;
                    // The Linux table name changes over time, so it is looked up on every call
                    // with a listing of the account's tables; a null result ends up in the
                    // table-name error branch below.
                    tableName = getCurrentTableName(storageAccountProps.getProperty("StorageAccount"), storageAccountProps.getProperty("StorageKey1"), resourceId, azureAccountType, (Boolean) storageAccountProps.get("urlRetry"));
                }
            }

            AMLog.logCloudMonitorInfo("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticMetrics:: VM ID : " + vmId + " :: Logging Delay : " + interval + " :: Table Name : " + tableName + " :: Azure Storage Query used for datacollection :"+filter);

            if (!StringUtils.isBlank(tableName)) {

                // Account name and key are read from storageAccountProps, which also receives any
                // error message set by the request helper.
                String response = getTableApiResponse(storageAccountProps.getProperty("StorageAccount"), storageAccountProps.getProperty("StorageKey1"), filter, tableName, storageAccountProps, resourceId, azureAccountType);

                if (!StringUtils.isBlank(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject != null) {
                            JSONArray value = jsonObject.optJSONArray("value");

                            if (value != null) {
                                for (int i = 0; i < value.length(); i++) {
                                    JSONObject entity = value.optJSONObject(i);
                                    String counterName = null;
                                    Double counterValue = null;
                                    if (entity != null) {
                                        try {
                                            // Once the number of distinct metrics equals the
                                            // number of mapped counters, the remaining rows are
                                            // skipped; since Hashtable keys are unique, repeated
                                            // counters do not count twice.
                                            if (diagMetrics.size() >= map.size()) //Already we collected all counters needed from diagnostics
                                            {
                                                break;
                                            }
                                            counterName = entity.optString("CounterName");
                                            if (isWindowsTypeVM) {
                                                // Windows rows hold the reading in CounterValue and
                                                // Linux rows in Average; a missing or non-numeric
                                                // value throws, which is logged and only skips that
                                                // row.
                                                counterValue = Double.parseDouble(entity.optString("CounterValue"));
                                            } else {
                                                counterValue = Double.parseDouble(entity.optString("Average"));
                                            }

                                            // Rows whose counter name is not in the map are
                                            // dropped; a later row with the same counter replaces
                                            // the earlier value.
                                            if (!"".equals(counterName) && map.containsKey(counterName) && counterValue != null) {
                                                diagMetrics.put(map.get(counterName), counterValue);
                                            }
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                            AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::"+resourceId+"::getDiagnosticMetrics()::Error retrieving counter::VMID="+vmId+"::Counter="+counterName+"::Value="+counterValue+"::Error - "+e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::"+resourceId+"::getDiagnosticMetrics:: VM ID : " + vmId + ":: Exception in iterating diagnostics metrics. Exp=" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // An empty result sets a user-facing error in storageAccountProps, so callers can
                // tell that the query ran and returned no usable counters.
                if (diagMetrics.isEmpty()) {
                    storageAccountProps.setProperty("error", FormatUtil.getString("am.webclient.azure.virtualmachine.diag.metric.data.empty"));
                    AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticMetrics:: VM ID : " + vmId + ":: Unable to fetch performance metrics. :: Storage account name : " + storageAccountProps.getProperty("StorageAccount") + " Logging delay="+interval+" :: filter="+filter);
                }
            } else {
                //currently not checking for diag enabled or not
                storageAccountProps.setProperty("error", FormatUtil.getString("am.webclient.azure.virtualmachine.diag.tablename.empty"));
                AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticMetrics:: VM ID : " + vmId + ":: Unable to get the Table Name from the Storage account. Storage account name : " + storageAccountProps.getProperty("StorageAccount"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::"+resourceId+"::getDiagnosticMetrics:: VM ID : " + vmId + ":: Exception in retriving Azure Diagnostic agent. Exp="+e.getMessage());
        }
        return diagMetrics;
    }

    /**
     * Escapes characters for the Linux partition key by writing each as a colon plus its
     * four-digit hex code; for example "a-b_c.d/e" becomes "a:002Db:005Fc:002Ed:002Fe". The dot is
     * escaped in the regex because replaceAll treats "." as any character; the replacements
     * contain none of the four characters, so the order of the steps does not change the result.
     */
    public String getUnicodeEncodedValue(String partKey) {
        partKey = partKey.replaceAll("/", ":002F");
        partKey = partKey.replaceAll("-", ":002D");
        partKey = partKey.replaceAll("_", ":005F");
        partKey = partKey.replaceAll("\\.", ":002E");
        return partKey;
    }

    /**
     * Sends one signed GET to the Table service of the given storage account. A blank filter lists
     * the account's tables at /Tables; otherwise it queries tableName with the filter. Returns the
     * body, or null or blank on failure, in which case a readable message is put into
     * storageAccountProps under "error".
     */
    public String getTableApiResponse(String account, String key, String filter, String tableName, Properties storageAccountProps, String resourceId, String azureAccountType) {
        String urlHost = "", urlPath = "", urlQueryParams = "";

        if (StringUtils.isBlank(filter)) {
            urlHost = account + "." + AzureResourcesUtil.getAzureStorageTableAPIHost(azureAccountType);
            urlPath = "/Tables";
        } else {
            urlHost = account + "." + AzureResourcesUtil.getAzureStorageTableAPIHost(azureAccountType);
            urlPath = "/" + tableName + "()";
            urlQueryParams = "?$filter=" + filter;
        }
        Properties p = new Properties();
        String response = null;
        try {
            HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
            proxyChecks.put(urlHost, ProxyUtil.proxyCheck(urlHost));
            
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = fmt.format(Calendar.getInstance().getTime()) + " GMT";
            // The Shared Key Lite string to sign is the date, a newline and "/account" plus the
            // resource path; query parameters are left out, so the same signature covers any
            // filter on that table.
            String stringToSign = date + "\n/" + account + urlPath;
            String auth = getAuthenticationString(stringToSign, account, key);
            HashMap<String, String> headers = new HashMap<String, String>();
            // x-ms-date must be the same date string that was signed, or the service rejects the
            // signature.
            headers.put("x-ms-date", date);
            headers.put("x-ms-version", "2020-08-04");
            headers.put("Authorization", auth);
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            p.put("RequestHeaders", headers);
            p.put("toCheckResponseIfError", true);
            p.put("urlRetry", storageAccountProps.get("urlRetry"));
            p.put("isResponseHeadersEnabled", true);
            // Sent without OAuth and with provider id -1, so authentication rests only on the
            // Authorization header built above.
            response = CloudUtility.getResponse(urlHost, "G", urlPath + urlQueryParams, false, -1, proxyChecks, null, false, p, true);

            // Starts from a generic empty-response message and refines it from the error body when
            // one is available.
            if (StringUtils.isBlank(response)) {
                String errorMsg = FormatUtil.getString("am.webclient.azure.virtualmachine.table.api.empty");

                if (p.getProperty("errorResponse") != null) {
                    String errorResponse = p.getProperty("errorResponse");

                    AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getTableApiResponse:: Error in Table API response :: Storage Account=" + account + " :: Table Name=" + tableName + " :: Filter=" + filter + " :: Error Response= " + errorResponse);

                    if (!StringUtils.isBlank(errorResponse)) {
                        try {
                            JSONObject errObj = new JSONObject(errorResponse);

                            if (errObj != null) {
                                JSONObject odataError = errObj.optJSONObject("odata.error");

                                if (odataError != null) {
                                    String code = odataError.optString("code");

                                    // A TableNotFound code gets a message naming both the table
                                    // and the account; any other code uses the service's own
                                    // message.value text if that is non-empty.
                                    if ("TableNotFound".equalsIgnoreCase(code)) {
                                        errorMsg = FormatUtil.getString("am.webclient.azure.virtualmachine.table.not.in.storageaccount", new String[]{tableName, account});

                                    } else {
                                        JSONObject message = odataError.optJSONObject("message");

                                        if (message != null) {
                                            String value = message.optString("value");

                                            if (!"".equals(value)) {
                                                errorMsg = value;
                                            }
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Set on every blank response, even when no error body could be parsed, so callers
                // always see some reason.
                storageAccountProps.setProperty("error", errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Builds the Authorization header value: the string to sign is HMAC-SHA256 hashed with the
     * Base64-decoded account key, Base64 encoded, and put after "SharedKeyLite account:". A key
     * that is not valid Base64 throws, which the caller catches and treats as a failed request.
     */
    private String getAuthenticationString(String stringToSign, String account, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.getDecoder().decode(key), "HmacSHA256"));
        String authKey = new String(Base64.getEncoder().encode(mac.doFinal(stringToSign.getBytes("UTF-8"))));
        String auth = "SharedKeyLite " + account + ":" + authKey;

        return auth;
    }

    /**
     * Lists the account's tables and returns the newest one whose name starts with
     * "WADMetricsPT1MP10DV2S", or null if the listing fails or no name matches. A fresh Properties
     * object is used, so any error from the listing stays local and does not reach the caller's
     * storageAccountProps.
     */
    public String getCurrentTableName(String accountName, String accountKey, String resourceId, String azureAccountType, boolean urlRetry) {
        Properties prop = new Properties();
        prop.put("urlRetry", urlRetry);
        prop.put("isResponseHeadersEnabled", true);
        // An empty filter selects the /Tables listing path in getTableApiResponse; the empty table
        // name is not used on that path.
        String response = getTableApiResponse(accountName, accountKey, "", "", prop, resourceId, azureAccountType);
        String currentTableName = null;
        List<String> listOfWADTables = null;
        if (!StringUtils.isBlank(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject != null) {
                    JSONArray value = jsonObject.optJSONArray("value");

                    if (value != null) {
                        listOfWADTables = new ArrayList<>();
                        for (int i = 0; i < value.length(); i++) {
                            JSONObject table = value.optJSONObject(i);

                            if (table != null) {
                                String name = table.optString("TableName");
                                // Only names with this prefix count; other tables in the account
                                // are ignored.
                                if (name.startsWith("WADMetricsPT1MP10DV2S")) {
                                    listOfWADTables.add(name);
                                }
                            }
                        }
                    }
                }
                if (!listOfWADTables.isEmpty()) {
                    // Sorting in reverse string order puts the lexicographically largest name
                    // first; for suffixes "S0001" and "S0002" the table ending in "S0002" is
                    // returned.
                    Collections.sort(listOfWADTables, Collections.reverseOrder());
                    currentTableName = listOfWADTables.get(0);
                    AMLog.logCloudMonitorInfo("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getCurrentTableName:: currentTableName = " + currentTableName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId +"::getCurrentTableName::Exeption occurred while retrieving current Table="+currentTableName+" ::Exp="+e.getMessage());
            }
        }
        return currentTableName;
    }

    /**
     * Returns the first status code in properties.instanceView.statuses that starts with
     * "PowerState", such as "PowerState/running". Returns null when the response has no instance
     * view, no such status, or cannot be parsed.
     */
    public static String getVMStatusFromApiResponse(String vmResponse, String resourceId) {
        String vmStatus = null;
        try {
            JSONObject virtualMachine = new JSONObject(vmResponse);

            if (virtualMachine != null) {
                JSONObject vmProperties = virtualMachine.optJSONObject("properties");

                if (vmProperties != null) {
                    JSONObject instanceView = vmProperties.optJSONObject("instanceView");

                    if (instanceView != null) {
                        JSONArray statuses = instanceView.optJSONArray("statuses");

                        if (statuses != null) {
                            for (int i = 0; i < statuses.length(); i++) {
                                JSONObject eachStatus = statuses.optJSONObject(i);

                                if (eachStatus != null) {
                                    String state = eachStatus.optString("code");

                                    // Other entries, such as provisioning states, are skipped; the
                                    // loop stops at the first power state.
                                    if (state.startsWith("PowerState")) {
                                        vmStatus = state;
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getVMStatusFromApiResponse:: Exeption occurred while getting VM Status from VM API response :: Exp=" + e.getMessage());
        }

        return vmStatus;
    }

    /**
     * Resolves a VM's IP address in up to three steps, each in its own try block so a failure only
     * leaves later IDs blank and skips their calls. It reads the id of the first network interface
     * from the VM response, fetches that interface, and from its first IP configuration either
     * returns privateIPAddress directly ("PrivateIP") or fetches the public IP resource and
     * returns its ipAddress ("PublicIP"). Any other connectionType returns null.
     */
    public static String getVMPublicIP(String vmResponse, Properties virtualMachineProps, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, String resourceId, String azureManagementAPIHost, String connectionType) {
        String publicIP = null, netInterfaceID = "", publicIPAddressID = "";

        try {
            JSONObject virtualMachine = new JSONObject(vmResponse);

            if (virtualMachine != null) {
                JSONObject vmProperties = virtualMachine.optJSONObject("properties");

                if (vmProperties != null) {
                    JSONObject netProfile = vmProperties.optJSONObject("networkProfile");

                    if (netProfile != null) {
                        JSONArray netInt = netProfile.optJSONArray("networkInterfaces");

                        if (netInt != null && netInt.length() > 0) {
                            JSONObject firstNetInt = netInt.optJSONObject(0);

                            if (firstNetInt != null) {
                                // Only the first network interface is used; VMs with several NICs
                                // get the address of the first one.
                                netInterfaceID = firstNetInt.optString("id");
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getVMPublicIP:: Exeption occurred while getting Network Interface ID from VM API response :: Exp=" + e.getMessage());
        }

        //now get the public IP Address ID using this net ID
        try {
            // The interface id is a full resource path, so it serves as the request path with an
            // api-version appended.
            if (!StringUtils.isBlank(netInterfaceID)) {
                String netIntResponse = CloudUtility.getResponse(
                        azureManagementAPIHost, "G",
                        MessageFormat.format("{0}?api-version=2020-11-01",netInterfaceID),
                        isOAuthMode, providerId, proxyChecks, null, false, virtualMachineProps, true);

                if (!StringUtils.isBlank(netIntResponse)) {
                    JSONObject netInterface = new JSONObject(netIntResponse);

                    if (netInterface != null) {
                        JSONObject netInterfaceProps = netInterface.optJSONObject("properties");

                        if (netInterfaceProps != null) {
                            JSONArray ipConfigurations = netInterfaceProps.optJSONArray("ipConfigurations");

                            if (ipConfigurations != null && ipConfigurations.length() > 0) {
                                JSONObject firstIpConfiguration = ipConfigurations.optJSONObject(0);

                                if (firstIpConfiguration != null) {
                                    JSONObject firstIpConfigurationProps = firstIpConfiguration.optJSONObject("properties");
                                    if (firstIpConfigurationProps != null) {
                                        JSONObject publicIPAddress = firstIpConfigurationProps.optJSONObject("publicIPAddress");
                                        // connectionType is compared ignoring case; in PublicIP
                                        // mode an IP configuration without a publicIPAddress
                                        // object leaves the id blank, so the third call is skipped
                                        // and null is returned.
                                        if (StringUtils.equalsIgnoreCase(connectionType, "PublicIP") && publicIPAddress != null) {
                                            publicIPAddressID = publicIPAddress.optString("id");
                                        } else if (StringUtils.equalsIgnoreCase(connectionType, "PrivateIP") && firstIpConfigurationProps.optString("privateIPAddress") != null) {
                                            // The private address is stored in publicIP and
                                            // returned as is; publicIPAddressID stays empty, so
                                            // the third step is skipped.
                                            publicIP = firstIpConfigurationProps.optString("privateIPAddress");
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::"+resourceId+"::getVMPublicIP()::Error getting public IP Address ID from Network Interface API response::Error - "+e.getMessage());
        }

        //getting public IP Address value from public IP Address API response
        try {
            // Reached with a non-blank id only in PublicIP mode.
            if (!StringUtils.isBlank(publicIPAddressID)) {
                String publicIPAddressResponse = CloudUtility.getResponse(
                        azureManagementAPIHost, "G",
                        MessageFormat.format("{0}?api-version=2020-11-01",publicIPAddressID),
                        isOAuthMode, providerId, proxyChecks, null, false, virtualMachineProps, true);

                if (!StringUtils.isBlank(publicIPAddressResponse)) {
                    JSONObject publicIPAddressObj = new JSONObject(publicIPAddressResponse);

                    if (publicIPAddressObj != null) {
                        JSONObject publicIPAddressProps = publicIPAddressObj.optJSONObject("properties");
                        if (publicIPAddressProps != null) {
                            publicIP = publicIPAddressProps.optString("ipAddress");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getVMPublicIP:: Exeption occurred while getting value for public IP Address from Public IP Address API response :: Exp=" + e.getMessage());
        }

        return publicIP;
    }

    /**
     * Runs the AzureVM_Counters.ps1 script against the VM and returns its output followed by a
     * "PowershellDCError=SessionSuccess" line, or only a "PowershellDCError=SessionFailed" line.
     * If an exception occurs, including a missing or non-numeric Timeout, the result is an empty
     * string with neither marker.
     */
    public static String getAzureVMCountersScriptOutput(Properties props) {
        StringBuilder output = new StringBuilder();
        String publicIP = props.getProperty("publicIP");
        String addedServices = props.getProperty("alreadyAddedServices");
        String getServices = props.getProperty("GetServices");
        String fromDC = props.getProperty("fromDC");
        try {
            int timeout = Integer.parseInt(props.getProperty("Timeout"));
            //Need to pass this inputs used by powershell
            props.setProperty("HostName", props.getProperty("VMName"));

            // The script reads its arguments by position, so the order public IP, already added
            // services, fromDC, GetServices must stay as is; each is escaped for PowerShell first.
            ArrayList<String> psArgs = new ArrayList<String>();
            psArgs.add(WMIUtil.escapePSArgs(publicIP));
            psArgs.add(WMIUtil.escapePSArgs(addedServices));
            psArgs.add(WMIUtil.escapePSArgs(fromDC));
            psArgs.add(WMIUtil.escapePSArgs(getServices));
            String tableOp = PowershellUtil.getPSOutputWithPb(props, "AzureVM_Counters.ps1", false, psArgs, "", timeout);
            AMLog.logCloudMonitorInfo("AzureVirtualMachine :: getAzureVMCountersScriptOutput : RESOURCEID : " + props.getProperty("resourceid") + " Output from AzureVM_Counters.ps1(Powershell Metrics) : " + tableOp);
            // Output that is null, empty or contains "SessionFailed" anywhere is discarded and
            // only the failure marker is returned.
            if (tableOp == null || "".equals(tableOp) || tableOp.contains("SessionFailed")) {
                output.append("PowershellDCError=SessionFailed\n");
            } else {
                output.append(tableOp);
                output.append("PowershellDCError=SessionSuccess\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorInfo("Azure::AzureVirtualMachine::ResID::"+props.getProperty("resourceid")+"::getAzureVMCountersScriptOutput()::Error fetching data via AzureVM_Counters.ps1::Error - "+e.getMessage());
        }

        return output.toString();
    }
}
