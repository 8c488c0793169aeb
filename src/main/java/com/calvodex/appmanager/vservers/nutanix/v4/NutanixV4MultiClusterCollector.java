/*
 * Polls a Nutanix endpoint through the v4 Clusters API and returns the monitor's output text, with
 * one child resource entry per listed cluster. callMain first calls checkAuthentication, which
 * records the host and, through initV4Connection, sets the port, proxy and request headers on the
 * shared urlDC. It then makes a one-item preflight read. The full cluster read in callMain reuses
 * that state, so checkAuthentication must run before it. A failed preflight either hands the whole
 * poll to the v2 collector or returns error output. On success, the clusters are parsed, narrowed
 * by the optional discovery filter and formatted, and their names drive the unmanage or delete
 * step for child monitors that are gone.
 */
package com.calvodex.appmanager.vservers.nutanix.v4;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.nutanix.NutanixMultiClusterDataCollector;
import com.calvodex.appmanager.vservers.nutanix.NutanixUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Data Collector of the Nutanix Multi-Cluster monitor for API version v4.
 *
 * Lists the Nutanix Clusters via the v4 Clusters API and emits one child resource entry per cluster.
 * When the v4 endpoints are structurally unavailable and the v2 fallback is enabled, the poll is
 * re-run through the v2 flow - see {@link #fallbackToV2(Properties, String)}.
 */
public class NutanixV4MultiClusterCollector
    {

    /**
     * Set by checkAuthentication from the "HostName" property; the cluster read in callMain
     * depends on it having been set there.
     */
    private String hostName;
    /**
     * Stays -1 until callMain parses "resourceid"; it is used for logging and as the parent id
     * when child resources are looked up.
     */
    private long resourceId = -1L;
    /**
     * One client instance shared by the preflight and the cluster read, so the headers, response
     * type and retry delay set in initV4Connection apply to both.
     */
    private final URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
    private int port;
    /**
     * Derived from proxyProperty in initV4Connection: it is true only when a proxy lookup returned
     * a valid, non-empty property set.
     */
    private boolean isProxyRequired;
    private Properties proxyProperty;

    public String callMain(Properties props)
        {
        final long startTime = System.currentTimeMillis();
        // A missing or non-numeric "resourceid" throws here, before any request is made.
        this.resourceId = Long.parseLong(props.getProperty("resourceid"));
        final StringBuilder out = new StringBuilder();

        // Besides checking availability, this call initialises hostName, port, proxy and urlDC
        // settings that the cluster read below relies on.
        final Properties authProps = checkAuthentication(props);
        if ("failed".equalsIgnoreCase(authProps.getProperty("authentication")))
            {
            // Falling back needs two things: the preflight's response code must count as a
            // structural v4 failure, and the fallback must be enabled. Any other failure returns
            // error output built from the preflight's availability and error properties.
            if (NutanixUtil.isStructuralV4Failure(authProps.getProperty("responsecode")) && NutanixUtil.isV4FallbackEnabled())
                {
                return fallbackToV2(props, authProps.getProperty("responsecode"));
                }
            return NutanixUtil.buildDcErrorOutput(authProps.getProperty("script_availability"), authProps.getProperty("error"));
            }
        AMLog.debug("NutanixV4MultiClusterCollector :: callMain() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: v4 DataCollection Started.");

        // A paginated read of every cluster with no extra query. The result carries the data and a
        // truncated flag, and the flag is checked below.
        final NutanixUtil.V4PaginatedList clusters = NutanixUtil.getV4PaginatedData(urlDC, this.hostName, this.port, this.isProxyRequired, this.proxyProperty, "/api/clustermgmt/v4.0/config/clusters", null, this.resourceId);
        // Missing list data is reported as the generic error with availability "1", the same as an
        // unreachable host.
        if (clusters.data == null)
            {
            return NutanixUtil.buildDcErrorOutput("1", FormatUtil.getString("eum.dc.errorcode.7006"));
            }
        // The parent monitor's Port, UserName, Password and AddVMS values are passed to the parser
        // along with the cluster data, so the child entries are built with the parent's connection
        // settings.
        final List<NutanixV4Models.ClusterChildEntry> entries = NutanixV4Parser.parseClusterChildEntries(clusters.data, props.getProperty("Port"), props.getProperty("UserName"), props.getProperty("Password"), props.getProperty("AddVMS"));

        // Filtering removes entries from the list in place before formatting. A cluster excluded
        // by the filter is missing from the output and from the available names collected below,
        // so it can become a target of the unmanage or delete step.
        applyDiscoveryFilter(props, entries);

        NutanixV4ConfFormatter.appendClusterChildResourceBlock(out, entries);

        // Holds the resource names of the entries left after filtering; this is the set that
        // existing child monitors are compared against.
        final ArrayList<String> availableChildResourceName = new ArrayList<>();
        for (NutanixV4Models.ClusterChildEntry entry : entries)
            {
            availableChildResourceName.add(entry.resourceName);
            }
        // A truncated cluster list is incomplete, so stale monitors are not unmanaged/deleted against it.
        if (clusters.truncated)
            {
            AMLog.info("NutanixV4MultiClusterCollector :: callMain() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Cluster list was truncated - skipping stale-monitor Unmanage/Delete for this poll.");
            }
        else
            {
            manageDeletedResources(props, availableChildResourceName);
            }

        // The tail reports the preflight's response time and availability, not the duration of the
        // cluster list read.
        NutanixV4ConfFormatter.appendAvailabilityTail(out, authProps.getProperty("script_responsetime"), authProps.getProperty("script_availability"), FormatUtil.getString("am.webclient.nutanix.cluster.running"));
        AMLog.debug("NutanixV4MultiClusterCollector :: callMain() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: v4 DataCollection Completed :: "+(System.currentTimeMillis()-startTime)+"ms");
        return out.toString();
        }

    /**
     * Availability check for a v4 monitor: a one-item read of the v4 Clusters API. The HTTP response
     * code is returned as "responsecode" so the caller can decide on the v2 fallback.
     */
    public Properties checkAuthentication(Properties props)
        {
        // These defaults are returned unchanged if anything in the try block throws. The caller
        // then sees availability 1, the generic message, a time of 0 and a response code of -1.
        String authentication = "failed";
        this.hostName = props.getProperty("HostName");
        String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
        Integer availability = Integer.parseInt("1");
        long responseTime = 0L;
        int responseCode = -1;
        try
            {
            initV4Connection(props);
            // Requesting page 0 with a limit of 1 keeps the probe small while still exercising the
            // same endpoint and credentials as the real read.
            final String preflightPath = "/api/clustermgmt/v4.0/config/clusters?$page=0&$limit=1";
            final long dcStartTime = System.currentTimeMillis();
            final HTTPResponse apiResponse = this.urlDC.getResponse(this.hostName, this.port, true, null, null, preflightPath, this.isProxyRequired, this.proxyProperty);
            responseTime = System.currentTimeMillis() - dcStartTime;
            responseCode = apiResponse.getResponseCode();
            // A 200 passes unless advanced settings are on and the discovery filter regex fails
            // validation. That case turns the result back to failed with the validator's message
            // and availability 1, so a bad filter surfaces at the availability check.
            if (responseCode == 200)
                {
                authentication = "passed";
                availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                availability = Integer.parseInt("0");
                boolean advancedSettings = Boolean.parseBoolean(props.getProperty("AdvancedSettings"));
                String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex");
                if (advancedSettings && SecurityUtil.isValid(discoveryFilterRegex))
                    {
                    Properties regexResult = new DiscoveryFilters(discoveryFilterRegex, NutanixUtil.DISCOVERY_ATTRIBUTES).isValidRegexPattern();
                    if ("failed".equalsIgnoreCase(regexResult.getProperty("Status")))
                        {
                        authentication = "failed";
                        availmess = regexResult.getProperty("ErrorMessage");
                        availability = Integer.parseInt("1");
                        }
                    }
                }
            else if (responseCode == 401)
                {
                // A 401 keeps authentication "failed" but sets availability to 0, so a host that
                // answered and rejected the credentials is reported differently from an
                // unreachable one.
                availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
                availability = Integer.parseInt("0");
                }
            else if (responseCode == 404 || responseCode == 410)
                {
                // A 404 or 410 gets a message naming the host. The code is still passed back, and
                // callMain uses it to decide whether to fall back to v2.
                availmess = FormatUtil.getString("am.webclient.nutanix.apiversion.preflight.failed", new String[]{this.hostName});
                }
            else
                {
                // Any other status gets its message from the response itself.
                availmess = NutanixUtil.getV4ErrorMessage(apiResponse, this.hostName);
                }
            if ("passed".equalsIgnoreCase(authentication))
                {
                AMLog.debug("NutanixV4MultiClusterCollector :: checkAuthentication() :: HostName: "+this.hostName+" :: v4 preflight passed.");
                }
            else
                {
                AMLog.debug("NutanixV4MultiClusterCollector :: checkAuthentication() :: HostName: "+this.hostName+" :: v4 preflight failed :: Code: "+responseCode+" :: Message: "+availmess);
                }
            }
        catch(Exception e)
            {
            AMLog.debug("NutanixV4MultiClusterCollector :: checkAuthentication() :: HostName: "+this.hostName+" :: Exception in v4 preflight. Error Message: "+e.getMessage());
            e.printStackTrace();
            }
        Properties authResult = NutanixUtil.buildAuthResult(authentication, availmess, availability, responseTime);
        // Added after buildAuthResult so that callMain can make the fallback decision; it is "-1"
        // when no response code was obtained.
        authResult.setProperty("responsecode", String.valueOf(responseCode));
        return authResult;
        }

    private void initV4Connection(Properties props)
        {
        // A missing or non-numeric Port throws here; checkAuthentication catches it and keeps its
        // failure defaults.
        this.port = Integer.parseInt(props.getProperty("Port"));
        // Builds the Basic authorization value from the encoded user name and password; it is
        // installed as a request header on the next lines.
        final String encodedPassword = "Basic " + NutanixUtil.encodePassword(props.getProperty("UserName"), props.getProperty("Password"));
        this.urlDC.setFormSubmissionData("G");
        this.urlDC.setHeaders(NutanixUtil.headerValue(encodedPassword));
        this.urlDC.setResponseType("J");
        this.urlDC.useHTTPClient5();
        this.urlDC.setMonitorType("NutanixMultiCluster");
        // The proxy lookup is keyed by the target host; isProxyRequired is set only when a valid,
        // non-empty property set comes back.
        this.proxyProperty = ProxyUtil.proxyCheck(this.hostName);
        this.isProxyRequired = SecurityUtil.isValid(this.proxyProperty) && !this.proxyProperty.isEmpty();

        // The retry delay applies only to polls of an existing monitor.
        if (props.containsKey("resourceid"))
            {
            NutanixUtil.applyV4RetryDelay(this.urlDC, props);
            }
        }

    /**
     * Drops clusters whose display name does not match the discovery filter; the name is the only
     * attribute offered, under NUTANIX_CLUSTERNAME. An exception part-way through is only logged:
     * entries already removed stay removed and the rest are kept.
     */
    private void applyDiscoveryFilter(Properties props, List<NutanixV4Models.ClusterChildEntry> entries)
        {
        try
            {
            boolean advancedSettings = Boolean.parseBoolean(props.getProperty("AdvancedSettings"));
            String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex");
            // Without advanced settings or a valid regex the list is left untouched, so every
            // cluster is discovered.
            if (!advancedSettings || !SecurityUtil.isValid(discoveryFilterRegex))
                {
                return;
                }
            DiscoveryFilters discoveryFilter = new DiscoveryFilters(discoveryFilterRegex, NutanixUtil.DISCOVERY_ATTRIBUTES);

            Properties regexResult = discoveryFilter.isValidRegexPattern();
            // An invalid pattern here only disables filtering for this poll; it is logged, not
            // turned into an error.
            if ("failed".equalsIgnoreCase(regexResult.getProperty("Status")))
                {
                AMLog.debug("NutanixV4MultiClusterCollector :: applyDiscoveryFilter() :: ResourceID: "+resourceId+" :: Invalid Discovery Filter regex - discovering without filter. Error: "+regexResult.getProperty("ErrorMessage"));
                return;
                }

            // An explicit iterator is used so that entries can be removed during the loop without
            // a ConcurrentModificationException.
            Iterator<NutanixV4Models.ClusterChildEntry> iterator = entries.iterator();
            while(iterator.hasNext())
                {
                NutanixV4Models.ClusterChildEntry entry = iterator.next();
                HashMap<String, String> attributeValues = new HashMap<String, String>();
                attributeValues.put("NUTANIX_CLUSTERNAME", entry.displayName);

                if(!discoveryFilter.doesDiscoveryPatternMatches("NUTANIX", attributeValues))// No I18N
                    {
                    AMLog.debug("NutanixV4MultiClusterCollector :: applyDiscoveryFilter() :: ResourceID: "+resourceId+" :: Skipping the Cluster: "+entry.displayName+" as it doesn't match the Discovery Filter criteria.");
                    iterator.remove();
                    }
                }
            }
        catch(Exception e)
            {
            AMLog.debug("NutanixV4MultiClusterCollector :: applyDiscoveryFilter() :: ResourceID: "+resourceId+" :: Exception applying Discovery Filter. Error Message: "+e.getMessage());
            }
        }

    /**
     * Re-runs this poll through the v2 Multi-Cluster collector.
     */
    private String fallbackToV2(Properties props, String responseCode)
        {
        // The v2 collector gets properties converted by toV2FallbackProps, and its output is
        // returned as this poll's result unchanged.
        AMLog.info("NUTANIX_V4_FALLBACK :: NutanixV4MultiClusterCollector :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: v4 endpoints unavailable (HTTP "+responseCode+") - re-running this poll through the v2 flow. Review the monitor's API Version setting.");
        return new NutanixMultiClusterDataCollector().callMain(NutanixUtil.toV2FallbackProps(props));
        }

    // Unmanages or deletes child monitors whose clusters are no longer listed.
    private void manageDeletedResources(Properties props, ArrayList<String> availableChildResourceName)
        {
        try
            {
            boolean advancedSettings = Boolean.parseBoolean(props.getProperty("AdvancedSettings"));
            String deletedResourceAction = props.getProperty("DeletedResourceAction");
            // Nothing happens unless advanced settings are on and the action is "Unmanage" or
            // "Delete", compared without regard to case; with any other value, stale child
            // monitors are left as they are.
            if(advancedSettings && ("Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction)))
                {
                // Returns the ids of this monitor's child resources of type "Nutanix" whose names
                // are not in the available list; null or empty means nothing to do.
                ArrayList<String> deletedResourceIdList = NutanixUtil.getDeletedChildResourceIds(this.resourceId, "Nutanix", availableChildResourceName);
                if(deletedResourceIdList != null && !deletedResourceIdList.isEmpty())
                    {
                    // Display names are read before the unmanage or delete so that the audit entry
                    // can still name the affected monitors.
                    String monitorDetails = DBQueryUtil.getDisplayNameFromIds(String.valueOf(this.resourceId));
                    String deletedMonitorDetails = DBQueryUtil.getDisplayNameFromIds(String.join(", ", deletedResourceIdList));// No I18N
                    String[] deletedResources = deletedResourceIdList.toArray(new String[0]);
                    if("Unmanage".equalsIgnoreCase(deletedResourceAction))
                        {
                        DataCollectionControllerUtil.updateUnManageMonitors(deletedResources, null);
                        AMLog.debug("NutanixV4MultiClusterCollector :: manageDeletedResources() :: ResourceID : " + this.resourceId + " :: Unmanaged the following resources : " + String.join(", ", deletedResourceIdList));// No I18N
                        // The audit entry records the parent's display name and the unmanaged
                        // monitors' names together under one message key.
                        new AuditUtil().addChangestoAudit(140, this.resourceId, "am.webclient.nutanix.audit.onUnmanaged", new String[]{monitorDetails, deletedMonitorDetails}, System.currentTimeMillis());// No I18N
                        }
                    else
                        {
                        DataCollectionDBUtil.deleteMonitor(deletedResources, new Properties(), "Nutanix");// No I18N
                        AMLog.debug("NutanixV4MultiClusterCollector :: manageDeletedResources() :: ResourceID : " + this.resourceId + " :: Deleted the following resources : " + String.join(", ", deletedResourceIdList));// No I18N
                        new AuditUtil().addChangestoAudit(139, this.resourceId, "am.webclient.nutanix.audit.onDeletion", new String[]{monitorDetails, deletedMonitorDetails}, System.currentTimeMillis());// No I18N
                        }
                    }
                }
            }
        catch(Exception e)
            {
            // Failures are only logged; the poll output was built before this step and is returned
            // regardless.
            AMLog.debug("NutanixV4MultiClusterCollector :: manageDeletedResources() :: ResourceID : "+this.resourceId+" :: Exception while performing Delete / UnManage of deleted resources. Error Message : "+e.getMessage());
            e.printStackTrace();
            }
        }
    }
