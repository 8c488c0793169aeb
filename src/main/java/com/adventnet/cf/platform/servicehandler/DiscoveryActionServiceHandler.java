/*
 * Discovers the resources under one parent monitor and keeps, in memory, the ones that are not
 * stored yet. doDiscovery runs the discovery action and then takes each resource type in sorted
 * order. For each type it checks that the type is monitored and looks up stored resources in
 * batches of 100. It can also group resources by a configured key so it can fetch tags and attach
 * them. Each resource then has to pass the tag and group filters before it goes into
 * discoveredData. Per-type counters for totals, filtered, already stored and new resources are
 * filled along the way and read back through getCounts.
 */
package com.adventnet.cf.platform.servicehandler;

import com.adventnet.cf.core.action.CFAction;
import com.adventnet.cf.core.action.util.CFConstants;
import com.adventnet.cf.core.action.util.CFUtil;
import com.adventnet.cf.platform.service.IDiscoveryActionService;
import com.adventnet.cf.platform.utility.AbstractUtilService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryActionServiceHandler extends ActionServiceHandler implements IDiscoveryActionService {

    HashMap<String, Object> returnData = new HashMap<>();
    /**
     * New resources per resource type, sorted by type name; each resource in a list carries the
     * resource type and parent monitor id keys.
     */
    TreeMap<String,ArrayList<JSONObject>> discoveredData = new TreeMap<>();
    /**
     * Resources left out per type: the whole count for a type whose monitor type is not monitored,
     * plus one for each resource rejected by the tag or group filters.
     */
    HashMap<String,Integer> filtered = new HashMap<>();
    /**
     * Resources already stored for the parent monitor; counted only on the grouping-key path in
     * iterateAndSendForDiscovery.
     */
    HashMap<String,Integer> alreadyadded = new HashMap<>();

    /**
     * Number of resources the discovery action returned per type, before any filtering.
     */
    HashMap<String,Integer> total =  new HashMap<>();

    CFAction cfAction;
    /**
     * Stays null unless discovery is disabled, the license is exceeded, the action failed, or new
     * resources were added.
     */
    String reason = null;
    /**
     * Set to "0" only when processing the failure data yields an error code.
     */
    String availability = "1";

    int newDiscoveredCount =0;

    /**
     * New resources added per type, matching the list sizes in discoveredData.
     */
    HashMap<String,Integer>  count = new HashMap<>();

    /**
     * TAG_ACTION results cached per grouping value, so the tag action runs once per value for the
     * life of this handler.
     */
    private HashMap<String, JSONObject> tagActionMap = new HashMap<>();

    public Properties monitorProps;

    public DiscoveryActionServiceHandler(JSONObject config) {
        super(config);
    }

    public TreeMap<String,ArrayList<JSONObject>> getDiscoveredData() {
        return discoveredData;
    }

    public String getReason() {
        return reason;
    }

    public String getAvailability() {
        return availability;
    }

    public int getNewDiscoveredCount()
    {
        return newDiscoveredCount;
    }
    public void setMonitorProps(Properties properties)
    {
        this.monitorProps=properties;
    }
    @Override
    public void doDiscovery() {

        boolean isLicenseExceeded = AbstractUtilService.userConfig().isLicenseExceeded();

        if(monitorObject.getCFSettings() != null && monitorObject.getCFSettings().isStopDiscovery()){
            reason = "dmfw.new.resource.discovery.disabled";
        }

        // Checked after the stop-discovery setting, so when both apply the license reason is the
        // one kept. The reason is only recorded and logged; the discovery action below still runs.
        if(isLicenseExceeded){
            reason = "dmfw.new.resource.license.exeeded";
        }

        if(reason != null) {
            boolean stopDiscovery = monitorObject.getCFSettings() != null && monitorObject.getCFSettings().isStopDiscovery();
            CFUtil.printLogs(monitorObject.isPrintlogs(),"General Setting CFDiscovery STOP_REDISCOVERY : "+monitorObject.getMonitorid()+" : "+stopDiscovery+":licenseExceeded: "+isLicenseExceeded+": disableDiscovery: "+stopDiscovery+": reason"+reason);
        }

        // Kept in a field because handleBatchResources reuses it for TAG_ACTION and
        // sendToQueueForAddition uses it to fetch extra discovery data.
        cfAction = new CFAction(monitorObject.getCFMonitorType(), monitorObject.getCFAuthType());
        JSONObject inputJSON = monitorObject.getInputJson();
        cfAction.setInputParams(inputJSON);
        cfAction.doAction("DISCOVERY_ACTION");
        JSONObject discoveryData = cfAction.getDiscoveryData();
        // Resources are processed only when the action returned data and reported no failures; any
        // failure, even alongside data, takes the error branch.
        if (discoveryData != null && !discoveryData.isEmpty() && cfAction.getFailureMap().isEmpty()) {
            Set<Integer> monitoredServices = monitorObject.getMonitoredServices();
            // Copying the keys into a TreeSet makes the types run in alphabetical order.
            TreeSet<String> resourceTypes = new TreeSet<>(discoveryData.keySet());
            for (String resourceType : resourceTypes) {
                total.put(resourceType,discoveryData.getJSONArray(resourceType).length());
                processResourceType(resourceType, discoveryData, monitoredServices, inputJSON);
            }
        } else {
            HashMap<String, String> errorCodeMap = new HashMap<String, String>();
            // processErrorData fills errorCodeMap. Availability drops to "0" only if an entry was
            // added, and reason takes the returned message.
            reason = CFUtil.processErrorData(monitorObject.getCFMonitorType().getMonitorType(), cfAction.getFailureMap(), monitorObject.getCFMonitorType(), errorCodeMap);
            if (!errorCodeMap.isEmpty()) {
                availability = "0";
            }
        }
        // Each type with new resources appends a line, for example "\nglobal.monitortype.vm:3" for
        // type "VM" with 3 new ones. A null reason starts as an empty string.
        if(!count.isEmpty()) {
            reason = reason ==null ? "" :reason;
            for(String resourceType : count.keySet()){
                reason = reason+"\nglobal.monitortype."+resourceType.toLowerCase()+":"+count.get(resourceType);
            }
        }
        // Runs whatever the discovery outcome, failures included.
        createUpdateMonitorGroupIfEnabled();
    }

    /**
     * A type whose monitor type id is not among the monitored services has all its resources
     * recorded as filtered. Otherwise its resources are checked against the stored configs batch
     * by batch.
     */
    private void processResourceType(String resourceType, JSONObject discoveryData, Set<Integer> monitoredServices, JSONObject inputJSON) {
        int monitorTypeId = AbstractUtilService.config().getMonitorTypeId(resourceType);
        if (!monitoredServices.contains(monitorTypeId)) {
            filtered.put(resourceType,discoveryData.getJSONArray(resourceType).length());

            CFUtil.printLogs(monitorObject.isPrintlogs(),"Discovery skipped as its not configured : " + resourceType + " for id: " + monitorObject.getMonitorid() + " : " + monitoredServices  + ": "+ monitorTypeId );
            return;
        }
        JSONArray discoveredResources = discoveryData.getJSONArray(resourceType);
        // Existing resources are looked up in batches of 100
        for (int r = 0; r < discoveredResources.length(); r += 100) {
            try {
                // For example, 250 resources give the batches [0,100), [100,200) and [200,250). An
                // exception in one batch, such as a resource without UNIQUEID, is logged and the
                // next batch still runs.
                int end = Math.min(r + 100, discoveredResources.length());
                String[] uniqueIds = new String[end - r];
                for (int i = r; i < end; i++) {
                    uniqueIds[i - r] = discoveredResources.getJSONObject(i).getString("UNIQUEID");
                }
                HashMap<String, JSONObject> batchDobj = AbstractUtilService.db().getResourceConfigs(monitorObject.getMonitorid(), resourceType, uniqueIds);
                // A null lookup result skips the whole batch, and none of its resources are
                // counted.
                if (batchDobj != null) {
                    handleBatchResources(discoveredResources, r, end, batchDobj, resourceType, inputJSON);
                }
            } catch (Exception e) {
                CFUtil.printLogs(monitorObject.isPrintlogs(),"Exception in CFDiscovery :processResourceType",e);
            }
        }
    }

    /**
     * With a tag grouping key set, resources are put in buckets by their value for that key and
     * handled bucket by bucket below; a resource lacking the key is dropped and counted nowhere.
     * Without a grouping key, each resource not found in batchDobj goes straight to the filters.
     */
    private void handleBatchResources(JSONArray discoveredResources, int start, int end, HashMap<String, JSONObject> batchDobj, String resourceType, JSONObject inputJSON) throws Exception {
        String groupingKey = monitorObject.getCFMonitorType().getFromJsonProperties("TAGS", "tag_grouping_key");
        JSONObject groupingRegionData = new JSONObject();
        for (int i = start; i < end; i++) {
            JSONObject discoveredResource = discoveredResources.getJSONObject(i);
            if (groupingKey != null && !groupingKey.isEmpty()) {
                if (discoveredResource.has(groupingKey)) {
                    String regionValue = discoveredResource.getString(groupingKey);
                    if (!groupingRegionData.has(regionValue)) {
                        groupingRegionData.put(regionValue, new JSONArray());
                    }
                    groupingRegionData.getJSONArray(regionValue).put(discoveredResource);
                }
            } else if (!batchDobj.containsKey(discoveredResource.getString("UNIQUEID"))) {
                sendToQueueForAddition(resourceType, discoveredResource);
            }
        }

        // Buckets are built per batch, but the cache keeps TAG_ACTION to one call per grouping
        // value across all batches and types.
        for (String regionKey : groupingRegionData.keySet()) {
            if (!tagActionMap.containsKey(regionKey)) {
                // inputJSON is changed in place and keeps the last grouping value afterwards; it
                // is the same object that was passed to the discovery action.
                inputJSON.put(groupingKey, regionKey);
                cfAction.setInputParams(inputJSON);
                cfAction.doAction("TAG_ACTION");
                // Caches a new object rebuilt from the text form, so later actions on cfAction do
                // not alter the cached data.
                tagActionMap.put(regionKey, new JSONObject(cfAction.getActionData().toString()));
            }
            JSONObject actionData = tagActionMap.get(regionKey);
            Set<String> keys = actionData.keySet();
            JSONObject tagAction = cfAction.loadActionJSON("TAG_ACTION");

            // Fetched tags are attached only when the TAG_ACTION definition lists match_keys;
            // otherwise resources reach the filters unchanged.
            JSONArray matchKeys = tagAction.has("match_keys") ? tagAction.getJSONArray("match_keys") : new JSONArray();

            try {
                iterateAndSendForDiscovery(groupingRegionData.getJSONArray(regionKey), actionData, keys, matchKeys, resourceType, batchDobj, !matchKeys.isEmpty());
            }catch(Exception e) {
                CFUtil.printLogs("Exception in DiscoveryActionServiceHandler sending for iterateAndSendForDiscovery : ", e);
            }
        }
    }

    private void iterateAndSendForDiscovery(JSONArray groupingRegionData, JSONObject actionData,  Set<String> keys, JSONArray matchKeys, String resourceType, HashMap<String, JSONObject> batchDobj, boolean addFetchedTagsToResource) throws Exception {
        for (int j = 0; j < groupingRegionData.length(); j++) {
            try {
                JSONObject discoveredResource = groupingRegionData.getJSONObject(j);
                // A failure on one resource is logged and the loop moves on to the next.
                if (!batchDobj.containsKey(discoveredResource.getString("UNIQUEID"))) {
                    if (addFetchedTagsToResource) {
                        addFetchedTagsToResource(discoveredResource, actionData, keys, matchKeys);
                    }
                    sendToQueueForAddition(resourceType, discoveredResource);
                } else {
                    alreadyadded.put(resourceType, alreadyadded.getOrDefault(resourceType, 0) + 1);
                }
            } catch (Exception e) {
                CFUtil.printLogs("Exception in DiscoveryActionServiceHandler :iterateAndSendForDiscovery", e);
            }
        }
    }

    /**
     * Returns whether a resource passes the include and exclude tag settings. The tags key comes
     * from the resource type's TAGS settings, with the monitor type's as a fallback.
     */
    private boolean checkForTags(String resourceType, JSONObject discoveredResource) {

        List<String> resourceTags = Collections.emptyList();

        String tagsKey = CFConstants.RESOURCE_TYPE_MAP.get(resourceType).getFromJsonProperties("TAGS", "key");

        if(tagsKey == null || tagsKey.isEmpty()){
            tagsKey = monitorObject.getCFMonitorType().getFromJsonProperties("TAGS", "key");
        }
        if(tagsKey != null && !tagsKey.isEmpty()) {
            if (discoveredResource.has(tagsKey)) {
                if (discoveredResource.get(tagsKey) instanceof JSONArray) {
                    resourceTags = discoveredResource.getJSONArray(tagsKey).toList().stream().map(Object::toString).collect(Collectors.toList());
                } else if (discoveredResource.get(tagsKey) instanceof String) {
                    // The string is split on commas without trimming, so "a, b" yields "a" and "
                    // b".
                    resourceTags = new ArrayList<>(Arrays.asList(((String) discoveredResource.get(tagsKey)).split(",")));
                }

            } else if (tagsKey.contains(".")) {
                // A dotted key that is not present as a plain key is resolved as a path. A JSON
                // object found there is flattened into each key followed by its values, so
                // {"env":"prod"} gives ["env","prod"].
                Object result = CFUtil.parse(discoveredResource, tagsKey);
                if (result != null && result instanceof JSONObject) {
                    JSONObject tags = (JSONObject) result;
                    ArrayList<String> list = new ArrayList<>();
                    for (String tag : tags.keySet()) {
                        list.add(tag);
                        if (tags.get(tag) instanceof String) {
                            list.add(tags.getString(tag));
                        } else if (tags.get(tag) instanceof JSONArray) {
                            for (int ii = 0; ii < tags.getJSONArray(tag).length(); ii++) {
                                list.add(tags.getJSONArray(tag).get(ii) + "");
                            }
                        }
                    }
                    resourceTags = list;
                }
            }
        }

        JSONObject includeTags = null;
        JSONObject excludeTags = null;
        if (monitorObject.getConfigData().has("include_tags")) {
            includeTags = new JSONObject(monitorObject.getConfigData().getString("include_tags"));
        }
        if (monitorObject.getConfigData().has("exclude_tags")) {
            excludeTags = new JSONObject(monitorObject.getConfigData().getString("exclude_tags"));
        }
        boolean addToDiscovery = true;

        // Tag filtering applies only when the config data holds both include_tags and
        // exclude_tags; if either is missing, every resource passes.
        if(includeTags != null && excludeTags != null) {
            // Each flag is true when its settings hold a tags object that is empty.
            boolean includeTagsPresent = includeTags.has("tags") && includeTags.getJSONObject("tags").isEmpty();
            boolean excludeTagsPresent = excludeTags.has("tags") && excludeTags.getJSONObject("tags").isEmpty();

            boolean nomatchTagsConfiguredByUser = includeTagsPresent && excludeTagsPresent;
            if(nomatchTagsConfiguredByUser) {
                return addToDiscovery;
            }
            // A resource with no tags is rejected when the include tags object is empty;
            // otherwise, if the exclude tags object is empty, it is kept.
            if(resourceTags.isEmpty() && includeTagsPresent) {
                addToDiscovery = false;
                return addToDiscovery;
            }
            if(resourceTags.isEmpty() && excludeTagsPresent) {
                addToDiscovery = true;
                return addToDiscovery;
            }
            // type 1 matches any configured tag, type 2 requires all of them; null when nothing is configured
            BiFunction<JSONObject, List<String>, Boolean> tagMatch = (tagObj, tagList) -> {
                if (tagObj != null && tagObj.has("tags")) {
                    JSONObject tagGroups = tagObj.getJSONObject("tags");
                    // Types other than 1 and 2 give null. Each group's key also counts as a tag to
                    // look for. Example: {"type":1,"tags":{"env":["prod"]}} matches the tags
                    // ["prod"]; with type 2, both "prod" and "env" must be present.
                    int type = tagObj.optInt("type", 1);
                    for (String key : tagGroups.keySet()) {
                        List<String> checkTags = tagGroups.getJSONArray(key).toList().stream().map(Object::toString).collect(Collectors.toList());
                        checkTags.add(key);
                        if (type == 1) {
                            for (String t : checkTags) {
                                if (tagList.contains(t)) return true;
                            }
                        } else if (type == 2) {
                            for (String t : checkTags) {
                                if (!tagList.contains(t)) return false;
                            }
                        }
                    }
                    // Reached only when no early return fired: type 1 found no tag and gives
                    // false, type 2 found every tag and gives true.
                    if (!tagGroups.isEmpty() && (type == 1 || type == 2)) {
                        return type == 2;
                    }
                }
                return null;
            };

            Boolean isIncluded = tagMatch.apply(includeTags, resourceTags);
            Boolean isExcluded = tagMatch.apply(excludeTags, resourceTags);

            // Net effect of the steps up to the log line: a non-null include result decides on its
            // own. Otherwise a non-null exclude result decides, with TRUE meaning reject, and if
            // both are null the resource passes. For example, excluded TRUE with included FALSE
            // gives false, and excluded TRUE with included TRUE gives true.
            if(Boolean.TRUE.equals(isExcluded)) {addToDiscovery = false;}
            if(Boolean.TRUE.equals(isIncluded)) {addToDiscovery = true;}

            // Final decision logic
            if (Boolean.TRUE.equals(isExcluded)) {
                addToDiscovery = false;
            } else if (Boolean.FALSE.equals(isExcluded)) {
                addToDiscovery = true;
            }
            if (Boolean.TRUE.equals(isIncluded)) {
                addToDiscovery = true;
            } else if (Boolean.FALSE.equals(isIncluded)) {
                addToDiscovery = false;
            }
            CFUtil.printLogs(monitorObject.isPrintlogs(),"CFDiscovery checkForTags: "+monitorObject.getMonitorid()+" :"+addToDiscovery);
            return addToDiscovery;
        }
        else {
            return addToDiscovery;
        }
    }

    /**
     * Once any grouping filter rejects the resource, the later filters are not checked. With no
     * grouping_filters in the cloud settings, every resource passes.
     */
    private boolean checkGroupFilters(String resourceType, JSONObject discoveredResource) {

        if(monitorObject.getCFMonitorType().getCloudSettings().has("grouping_filters")) {

            JSONArray groupingFilters = monitorObject.getCFMonitorType().getCloudSettings().getJSONArray("grouping_filters");

            boolean addToDiscovery = true;
            for(int i=0;i<groupingFilters.length();i++){
                String filterkey = groupingFilters.getString(i);
                JSONObject filter = monitorObject.getCFMonitorType().getMonitorTypeJSON().getJSONObject(filterkey);
                // api_match_key, when present, names the field to read from the discovered
                // resource; otherwise match_key does.
                String key = filter.has("api_match_key") ? filter.getString("api_match_key") : filter.getString("match_key");
                boolean skipKey = Boolean.parseBoolean(filter.optString("skip_check_in_discovery","false"));
                // A filter marked skip_check_in_discovery "true" is ignored.
                if(skipKey && addToDiscovery){
                    addToDiscovery = true;
                    CFUtil.printLogs(monitorObject.isPrintlogs(),"CFDiscovery checkGroupFilters: default skipKey is true "+monitorObject.getMonitorid()+" :"+addToDiscovery);
                }else if (discoveredResource.has(key) && monitorObject.getConfigData().has(filterkey) && addToDiscovery == true) {
                    String matchValue = discoveredResource.getString(key);
                    String configValueStr = monitorObject.getConfigData().getString(filterkey);
                    try {
                        JSONArray configArray = new JSONArray();
                        // Values from extra_matches are allowed in addition to the configured
                        // ones.
                        if (filter.has("extra_matches")) {
                            JSONArray array = filter.getJSONArray("extra_matches");
                            for (int j = 0; j < array.length(); j++) {
                                configArray.put(array.getString(j));
                            }
                        }

                        // The configured value is either a JSON array or a single plain value
                        try {
                            // For example, the text ["eu","us"] allows both values, while the
                            // plain text eu fails to parse and becomes the single allowed value.
                            JSONArray newArray = new JSONArray(configValueStr);
                            for (int j = 0; j < newArray.length(); j++) {
                                configArray.put(newArray.getString(j));
                            }
                        } catch (Exception ignored) {
                            configArray.put(configValueStr);
                        }


                        boolean found = false;
                        for (int j = 0; j < configArray.length(); j++) {
                            if (matchValue.equals(configArray.getString(j))) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            addToDiscovery = false;
                        }
                    } catch (Exception e) {
                        // If building the list fails, for instance on a non-string array element,
                        // the whole config text is compared with the resource value instead.
                        if (!configValueStr.equals(matchValue)) {
                            addToDiscovery = false;
                        }
                    }
                }

            }
            CFUtil.printLogs(monitorObject.isPrintlogs(),"CFDiscovery checkGroupFilters: "+monitorObject.getMonitorid()+" :"+addToDiscovery);
            return addToDiscovery;
        }
        CFUtil.printLogs(monitorObject.isPrintlogs(),"CFDiscovery checkGroupFilters: no group filters defined for monitor type: "+monitorObject.getCFMonitorType().getMonitorType());
        return true;
    }

    private boolean checkForDiscoveryFilters(String resourceType, JSONObject discoveredResource)  {
        // Group filters run only when the tag check passes, so a rejection is counted in filtered
        // once.
        boolean toAdd = checkForTags(resourceType, discoveredResource) && checkGroupFilters(resourceType,discoveredResource);
        if(!toAdd){
            filtered.put(resourceType,filtered.getOrDefault(resourceType,0)+1);
        }
        return toAdd;
    }

    /**
     * Adds a resource that passes the filters to discoveredData in memory. An exception before the
     * append leaves the resource out and uncounted, and it is only logged.
     */
    private void sendToQueueForAddition(String resourceType, JSONObject discoveredResource)  {
        try{
            if (checkForDiscoveryFilters(resourceType,discoveredResource)) {

                JSONObject resEnabledData = monitorObject.getCFMonitorType().getDiscoveryEnabledResourceType(resourceType);
                // Extra data is fetched before the settings tags and the type and parent keys are
                // set, so those keys are written last.
                cfAction.fetchAdditionalDiscoveryData("DISCOVERY", resourceType, discoveredResource,resEnabledData);
                checkGeneralSettingsForEachResource(discoveredResource);
                discoveredResource.put("site24x7_resource_type", resourceType);
                discoveredResource.put("site24x7_parent_id", monitorObject.getMonitorid());

                // Appends to the type's existing list or starts a new one.
                ArrayList<JSONObject> list = new ArrayList<>();
                if(discoveredData.containsKey(resourceType)){
                    list = discoveredData.get(resourceType);
                }

                list.add(discoveredResource);
                discoveredData.put(resourceType, list);
                int discoverycount=1;
                if(count.containsKey(resourceType)){
                    discoverycount += count.get(resourceType);
                }
                count.put(resourceType,discoverycount);
                newDiscoveredCount++;
            }
        }
        catch (Exception ex){
            CFUtil.printLogs(monitorObject.isPrintlogs(),"Exception in CFDiscovery :sendToQueueForAddition",ex);
        }
    }

    /**
     * Does nothing when the monitor has no settings, as in doDiscovery.
     */
    private void checkGeneralSettingsForEachResource(JSONObject discoveredResource) {
        // Tags are applied only when the apply-to-child value is non-null and non-empty.
        if (monitorObject.getCFSettings() != null && monitorObject.getCFSettings().getApplyTagsToChild() != null && !monitorObject.getCFSettings().getApplyTagsToChild().isEmpty()) {
            addTagsForAllResources(discoveredResource);
        }
    }

    private void addTagsForAllResources(JSONObject discoveredResource) {
        try{
            // Stores the settings' apply-to-child tags on the resource under the fixed tags key,
            // replacing any value already there.
            discoveredResource.put("site24x7_tags", monitorObject.getCFSettings().getApplyTagsToChild());
        }
        catch (Exception e) {
            CFUtil.printLogs("Exception in CFDiscovery :addTagsForAllResources",e);
        }
    }

    private void addFetchedTagsToResource(JSONObject discoveredResource, JSONObject actionData, Set<String> keys, JSONArray matchKeys) {

        List<String> matchValues = new ArrayList<>();
        for (int i = 0; i < matchKeys.length(); i++) {
            // A missing field gives null, which fails every key in the check below, so that
            // resource gets no fetched tags.
            matchValues.add(discoveredResource.optString(matchKeys.getString(i), null));
        }

        // First fetched key that contains every match value of the resource
        String matching = keys.stream()
                .filter(value -> matchValues.stream().allMatch(val -> val != null && value.contains(val)))
                .findFirst()
                .orElse(null);

        if(matching != null) {
            // For example, with match_keys ["name"], a resource named "web" matches the fetched
            // key "vm/web", and that key's value is stored under the monitor type's TAGS key.
            discoveredResource.put(monitorObject.getCFMonitorType().getFromJsonProperties("TAGS","key"),actionData.getString(matching));
        }
    }

    /**
     * With auto group creation allowed, the group is created or updated from the parent's
     * currently active child ids; otherwise the parent's system-generated groups are deleted.
     * Without settings nothing happens, and exceptions are only logged.
     */
    public void createUpdateMonitorGroupIfEnabled() {
        try {
            if(monitorObject.getCFSettings() == null){
                return;
            }
            if (monitorObject.getCFSettings().isAutoGroupCreationAllowed()) {
                AbstractUtilService.db().createUpdateMonitorGroup(monitorObject.getCFSettings(), monitorObject.getMonitorid(), AbstractUtilService.db().getActiveChildMonitorIds(monitorObject.getMonitorid()));
            } else {
                AbstractUtilService.db().deleteSystemGeneratedGroups(monitorObject.getMonitorid(), null, true);
            }
        } catch (Exception e) {
            CFUtil.printLogs("Exception in DiscoveryActionServiceHandler :createUpdateMonitorGroupIfEnabled",e);
        }

    }

    /**
     * Only types with at least one new resource appear, because the keys come from discoveredData;
     * a type whose resources were all filtered or already stored has no entry.
     */
    public HashMap<String, HashMap<String,Integer>> getCounts() {

        HashMap<String, HashMap<String,Integer>> map = new HashMap<>();

        for(String resourceType: discoveredData.keySet()) {
            HashMap<String,Integer> resourceCount = new HashMap<>();
            resourceCount.put("total",total.getOrDefault(resourceType,0));
            resourceCount.put("filtered",filtered.getOrDefault(resourceType,0));
            resourceCount.put("alreadyadded",alreadyadded.getOrDefault(resourceType,0));
            resourceCount.put("newdiscovered",count.getOrDefault(resourceType,0));
            map.put(resourceType,resourceCount);
        }
        return map;
    }
}
