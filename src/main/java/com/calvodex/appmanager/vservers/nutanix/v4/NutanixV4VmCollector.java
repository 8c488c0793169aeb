/*
 * Polls one AHV virtual machine through the v4 VM APIs on a Prism Central target resolved from the
 * monitor's arguments. It returns output text with the VM's values, a per-disk table and an
 * availability tail. callMain reads the VM's ExtID and display name from the database, configures
 * the shared urlDC through initV4Connection, then fetches the VM config. Stats, per-disk stats and
 * the host name are fetched only when the VM is not powered down. Unlike the multi-cluster
 * collector, callMain does its own connection setup and does not call checkAuthentication. A v2
 * fallback additionally requires confirming that the v4 VM namespace is absent.
 */
package com.calvodex.appmanager.vservers.nutanix.v4;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.nutanix.NutanixUtil;
import com.calvodex.appmanager.vservers.nutanix.NutanixVMDataCollector;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.util.Properties;

import org.json.JSONObject;

/**
 * Data Collector of the Nutanix Virtual Machine monitor for API version v4.
 *
 * The VM is identified by its ExtID (the monitor's resource name) and polled on the Prism Central
 * target resolved from the monitor's arguments.
 */
public class NutanixV4VmCollector
    {

    /**
     * Stays -1 in checkAuthentication when the properties carry no "resourceid", so log lines from
     * that path show -1.
     */
    private long resourceId = -1L;
    private final URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
    /**
     * Host and port come from the resolved Prism Central arguments, not from this monitor's own
     * properties; every request made by get goes to this pair.
     */
    private String pcHost;
    private int pcPort;
    private boolean isProxyRequired;
    private Properties proxyProperty;

    public String callMain(Properties props)
        {
        final long startTime = System.currentTimeMillis();
        this.resourceId = Long.parseLong(props.getProperty("resourceid"));
        final StringBuilder out = new StringBuilder();

        final Properties displayProps = DBQueryUtil.getDisplayNameResourceNameforResourceID(this.resourceId);
        // The monitor's resource name holds the VM's ExtID. An invalid one ends the poll before
        // any network call.
        final String vmExtId = displayProps.getProperty("ResourceName");
        final String vmName = displayProps.getProperty("DisplayName");
        if (!NutanixUtil.isValidExtId(vmExtId))
            {
            return NutanixUtil.buildDcErrorOutput("1", FormatUtil.getString("am.webclient.nutanix.vm.uuid.empty"));
            }
        // Fails when the target arguments cannot be resolved or setup throws; both cases produce
        // the generic error with availability "1".
        if (!initV4Connection(props))
            {
            return NutanixUtil.buildDcErrorOutput("1", FormatUtil.getString("eum.dc.errorcode.7006"));
            }
        AMLog.logContainerDC("NutanixV4VmCollector :: callMain() :: ResourceID:"+this.resourceId+" :: VM: "+vmName+" :: v4 DataCollection Started.");

        final long dcStartTime = System.currentTimeMillis();
        final HTTPResponse configResponse = get(NutanixUtil.buildPath("/api/vmm/v4.0/ahv/config/vms/{0}", vmExtId));
        // Only the config request is timed, and this value is what the availability tail reports.
        final long responseTime = System.currentTimeMillis() - dcStartTime;// resp time (ms)
        if (configResponse == null)
            {
            return NutanixUtil.buildDcErrorOutput("1", FormatUtil.getString("eum.dc.errorcode.7006"));
            }
        final int responseCode = configResponse.getResponseCode();
        // As in checkAuthentication, a 401 is reported with availability "0" and the credentials
        // message rather than as down.
        if (responseCode == 401)
            {
            return NutanixUtil.buildDcErrorOutput("0", FormatUtil.getString("eum.dc.openstack.errorcode.401"));
            }
        if (responseCode != 200)
            {
            // Fall back to v2 only when the v4 VM namespace is confirmed absent.
            if (NutanixUtil.isStructuralV4Failure(String.valueOf(responseCode)) && NutanixUtil.isV4FallbackEnabled()
                && NutanixUtil.isV4NamespaceAbsent(urlDC, this.pcHost, this.pcPort, this.isProxyRequired, this.proxyProperty, "/api/vmm/v4.0/ahv/config/vms", this.resourceId))
                {
                AMLog.info("NUTANIX_V4_FALLBACK :: NutanixV4VmCollector :: ResourceID: "+this.resourceId+" :: v4 endpoints unavailable (HTTP "+responseCode+") - re-running this poll through the v2 flow.");
                return new NutanixVMDataCollector().callMain(NutanixUtil.toV2FallbackProps(props));
                }
            // Any other non-200 that does not qualify for the fallback gets its message from the
            // response, naming the target host.
            return NutanixUtil.buildDcErrorOutput("1", NutanixUtil.getV4ErrorMessage(configResponse, this.pcHost));
            }

        final JSONObject configJson = NutanixUtil.toJson(configResponse);
        JSONObject vmStats;
        String availability = "0";// Up
        String availmess = FormatUtil.getString("am.webclient.nutanix.vm.running");

        // The config is parsed once without stats, only to read the power state, which decides
        // whether any stats requests are made at all.
        final NutanixV4Models.VmData configOnly = NutanixV4Parser.parseVmData(configJson, null);
        final boolean poweredDown = NutanixV4ConfFormatter.isPoweredDownState(configOnly.state);
        // getJson returns null for a missing or non-200 response, so a failed stats request leaves
        // the stats empty instead of failing the poll.
        vmStats = poweredDown ? null : getJson(NutanixUtil.buildPath("/api/vmm/v4.0/ahv/stats/vms/{0}", vmExtId) + "?" + NutanixUtil.buildV4StatsQuery());

        // Parsed again, now with stats; the uuid and name are then overwritten with the database
        // values, so the output uses the monitor's own identity.
        final NutanixV4Models.VmData vm = NutanixV4Parser.parseVmData(configJson, vmStats);
        vm.uuid = vmExtId;
        vm.name = vmName;
        resolveHostName(vm);

        // A powered-down VM is reported as down (availability "1"), with a message built from the
        // VM's name and its state.
        if (poweredDown)
            {
            availability = "1";// Down
            availmess = FormatUtil.getString("am.webclient.nutanix.vm.state.message", new String[]{vmName, vm.state});
            }
        else
            {
            // Each disk with a valid id costs one more request; for example, a VM with three valid
            // disks and one without an id makes three disk stats calls.
            for (NutanixV4Models.VmDiskData disk : vm.disks)
                {
                if (!NutanixUtil.isValidExtId(disk.diskId))
                    {
                    continue;
                    }
                final JSONObject diskStats = getJson(NutanixUtil.buildPath("/api/vmm/v4.0/ahv/stats/vms/{0}/disks/{1}", vmExtId, disk.diskId) + "?" + NutanixUtil.buildV4StatsQuery());
                NutanixV4Parser.parseVmDiskStats(disk, diskStats);
                }
            }

        NutanixV4ConfFormatter.appendVmScalars(out, vm);
        // The disk table is written only for a running VM; a powered-down VM's output has the
        // values and the tail only.
        if (!poweredDown)
            {
            NutanixV4ConfFormatter.appendVmDiskDetailsTable(out, vm.disks);
            }
        NutanixV4ConfFormatter.appendAvailabilityTail(out, String.valueOf(responseTime), availability, availmess);
        AMLog.debug("NutanixV4VmCollector :: callMain() :: ResourceID:"+this.resourceId+" :: VM: "+vmName+" :: v4 DataCollection Completed :: "+(System.currentTimeMillis()-startTime)+"ms");
        return out.toString();
        }

    /**
     * Availability check for a v4 monitor: a one-item read of the v4 VMs API on the resolved PC target.
     */
    public Properties checkAuthentication(Properties props)
        {
        // These defaults stay when setup fails or anything throws, including a null response from
        // get, since the response code is then read from null.
        String authentication = "failed";
        String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
        Integer availability = Integer.parseInt("1");
        long responseTime = 0L;
        try
            {
            // Sets the id only when one is present, so the resource id is used only for logging
            // here.
            if (props.containsKey("resourceid")) this.resourceId = Long.parseLong(props.getProperty("resourceid"));
            if (initV4Connection(props))
                {
                // One item from the VM list endpoint is enough to prove that the target and
                // credentials work.
                final String probePath = "/api/vmm/v4.0/ahv/config/vms?$page=0&$limit=1";
                final long dcStartTime = System.currentTimeMillis();
                final HTTPResponse apiResponse = get(probePath);
                responseTime = System.currentTimeMillis() - dcStartTime;
                final int responseCode = apiResponse.getResponseCode();
                if (responseCode == 200)
                    {
                    authentication = "passed";
                    availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                    availability = Integer.parseInt("0");
                    }
                else if (responseCode == 401)
                    {
                    availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
                    availability = Integer.parseInt("0");
                    }
                else
                    {
                    availmess = NutanixUtil.getV4ErrorMessage(apiResponse, this.pcHost);
                    }
                }
            }
        catch(Exception e)
            {
            AMLog.debug("NutanixV4VmCollector :: checkAuthentication() :: ResourceID: "+this.resourceId+" :: Exception in v4 availability probe. Error Message: "+e.getMessage());
            e.printStackTrace();
            }
        // Unlike the multi-cluster check, no response code is added here, so this result carries
        // nothing for a fallback decision.
        return NutanixUtil.buildAuthResult(authentication, availmess, availability, responseTime);
        }

    /**
     * Returns true once the connection is configured. It returns false when resolveV4PcArgs gives
     * null or any step throws, for example a non-numeric Port in the resolved arguments.
     */
    private boolean initV4Connection(Properties props)
        {
        try
            {
            final Properties pcArgs = NutanixUtil.resolveV4PcArgs(props);
            if (pcArgs == null)
                {
                AMLog.debug("NutanixV4VmCollector :: initV4Connection() :: ResourceID: "+this.resourceId+" :: Multi-cluster grandparent args unresolvable - cannot determine the PC target.");
                return false;
                }
            this.pcHost = pcArgs.getProperty("HostName");
            this.pcPort = Integer.parseInt(pcArgs.getProperty("Port"));
            // Credentials come from the resolved target arguments, not from the VM monitor's own
            // properties.
            final String encodedPassword = "Basic " + NutanixUtil.encodePassword(pcArgs.getProperty("UserName"), pcArgs.getProperty("Password"));
            this.urlDC.setFormSubmissionData("G");
            this.urlDC.setHeaders(NutanixUtil.headerValue(encodedPassword));
            this.urlDC.setResponseType("J");
            this.urlDC.useHTTPClient5();
            this.urlDC.setMonitorType("NutanixVirtualMachine");
            this.proxyProperty = ProxyUtil.proxyCheck(this.pcHost);
            this.isProxyRequired = SecurityUtil.isValid(this.proxyProperty) && !this.proxyProperty.isEmpty();

            // The retry delay applies only to polls of an existing monitor.
            if (props.containsKey("resourceid"))
                {
                NutanixUtil.applyV4RetryDelay(this.urlDC, props);
                }
            return true;
            }
        catch(Exception e)
            {
            AMLog.debug("NutanixV4VmCollector :: initV4Connection() :: ResourceID: "+this.resourceId+" :: Exception preparing the PC connection. Error Message: "+e.getMessage());
            return false;
            }
        }

    /**
     * Every request goes to pcHost and pcPort with the shared headers; the log line records the
     * status, or -1 when the response is null, along with the elapsed milliseconds.
     */
    private HTTPResponse get(String path)
        {
        final long start = System.currentTimeMillis();
        final HTTPResponse response = this.urlDC.getResponse(this.pcHost, this.pcPort, true, null, null, path, this.isProxyRequired, this.proxyProperty);
        AMLog.debug("NutanixV4VmCollector :: get() :: ResourceID: "+this.resourceId+" :: PC: "+this.pcHost+" :: Path: "+path+" :: Code: "+(response!=null ? response.getResponseCode() : -1)+" :: "+(System.currentTimeMillis()-start)+"ms");
        return response;
        }

    /**
     * Collapses both a null response and any non-200 status to null, so callers treat missing data
     * as absent rather than as an error.
     */
    private JSONObject getJson(String path)
        {
        final HTTPResponse response = get(path);
        return response != null && response.getResponseCode() == 200 ? NutanixUtil.toJson(response) : null;
        }

    /**
     * Fills vm.hostName from the cluster's host record, but only when both the host and cluster
     * ExtIDs are valid and the VM is not powered down. Any exception is only logged, and hostName
     * keeps whatever the parser gave it.
     */
    private void resolveHostName(NutanixV4Models.VmData vm)
        {
        try
            {
            if (NutanixUtil.isValidExtId(vm.hostExtId) && NutanixUtil.isValidExtId(vm.clusterExtId) && !NutanixV4ConfFormatter.isPoweredDownState(vm.state))
                {
                // The host ExtID is appended after the cluster's hosts path; the name is read from
                // "hostName" inside the response's "data" object, and becomes null if the request
                // or the field is missing.
                final JSONObject hostJson = getJson(NutanixUtil.buildPath("/api/clustermgmt/v4.0/config/clusters/{0}/hosts", vm.clusterExtId) + "/" + vm.hostExtId);
                final Object hostName = hostJson != null ? NutanixUtil.getNestedValue(hostJson.optJSONObject("data"), "hostName") : null;
                vm.hostName = hostName != null ? hostName.toString() : null;
                }
            }
        catch(Exception e)
            {
            AMLog.debug("NutanixV4VmCollector :: resolveHostName() :: ResourceID: "+this.resourceId+" :: Exception resolving host name. Error Message: "+e.getMessage());
            }
        }
    }
