/*
 * Holds the fields of a service-desk request and converts them to and from JSON. Callers fill an
 * instance through a constructor or the setters. toJSONObject then builds a {"request": {...}}
 * body with status, lookup fields, requester, assets, template and custom fields, while
 * toJSONObjectforClose builds a smaller body with only the closing status and closing notes.
 * responseToObject works the other way: it parses an OpManagerResponse into a new instance, or
 * turns a non-success reply into a TPIException. The output shape depends on static flags and maps
 * read from SDPConstants at call time, so the same object can serialize differently if those
 * change between calls.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPV3Request implements TPIModelInterface {

    /**
     * Stored as a primitive long, so it reads 0 until set; the Long-taking constructors and
     * setWoId unbox their argument and throw NullPointerException when given null.
     */
    private long woId;
    private String subject;
    private String category;
    private String subcategory;
    private String item;
    private String technician;
    private String group;
    private String priority;
    private String description;
    /**
     * Sent as an id or a login name depending on SDPConstants.isLatestSDPMSP, but responseToObject
     * fills it with the requester's name from the reply, so a parsed object does not hold the
     * value that was sent.
     */
    private String requester;
    private String entity;
    private String time;
    /**
     * When non-empty, toJSONObject sends this as the id of a single asset or configuration item.
     */
    private String source;
    private String bvName;
    private String callback_url;
    /**
     * Holds either a status id or a status name; toJSONObject and responseToObject both use the
     * name only when isLatestSDPMSP and isOPMMSPCentral are both set.
     */
    private String status;
    /**
     * Read only by toJSONObjectforClose, which sends it as the status internal_name.
     */
    private String closeStatus;
    private boolean isClosed;
    private String accountName;
    private String siteName;
    private String closureComments;
    private String resolutionNotes;
    private String statusChangeComments;
    /**
     * The value "-1" selects the shared SDPConstants.templateName by name; any other non-blank
     * value is sent as a template id.
     */
    private String templateName;
    /**
     * Comma-separated key=value pairs, for example "impact=High, site=HQ", which toJSONObject
     * expands into request fields.
     */
    private String customFields;
    private String oldModTime;
    private String newModTime;
    private boolean isCISyncedAsAsset;

    /**
     * Leaves every field at its default; responseToObject starts from this and sets only what the
     * reply contains.
     */
    public SDPV3Request() {

    }

    public SDPV3Request(String subject, String requester) {
        this.subject = subject;
        this.requester = requester;
    }

    public SDPV3Request(Long id, String sub, String category, String subcategory,
            String item, String technician, String group, String priority, String desc, String requester, String url) {
        this.woId = id;
        this.subject = sub;
        this.category = category;
        this.subcategory = subcategory;
        this.item = item;
        this.technician = technician;
        this.group = group;
        this.priority = priority;
        this.description = desc;
        this.requester = requester;
        this.callback_url = url;
    }

    public SDPV3Request(Long id, String sub, String category, String subcategory,
            String item, String technician, String group, String priority, String desc,
            String requester, String entity, String time, String source, String bvName, String url) {
        this.woId = id;
        this.subject = sub;
        this.category = category;
        this.subcategory = subcategory;
        this.item = item;
        this.technician = technician;
        this.group = group;
        this.priority = priority;
        this.description = desc;
        this.requester = requester;
        this.entity = entity;
        this.time = time;
        this.source = source;
        this.bvName = bvName;
        this.callback_url = url;
    }

    /**
     * Same as the fifteen-argument constructor, plus the flag that decides, under the CMDB v3 API,
     * whether source is sent under assets or configuration_items.
     */
    public SDPV3Request(Long id, String sub, String category, String subcategory,
            String item, String technician, String group, String priority, String desc,
            String requester, String entity, String time, String source, String bvName, String url, boolean isCISyncedAsAsset) {
        this.woId = id;
        this.subject = sub;
        this.category = category;
        this.subcategory = subcategory;
        this.item = item;
        this.technician = technician;
        this.group = group;
        this.priority = priority;
        this.description = desc;
        this.requester = requester;
        this.entity = entity;
        this.time = time;
        this.source = source;
        this.bvName = bvName;
        this.callback_url = url;
        this.isCISyncedAsAsset = isCISyncedAsAsset;
    }

    public boolean getIsCISyncedAsAsset() {
        return this.isCISyncedAsAsset;
    }

    public void setIsCISyncedAsAsset(boolean result) {
        this.isCISyncedAsAsset = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String st) {
        this.status = st;
    }

    /**
     * Boxes the primitive field, so it never returns null and returns 0 for an unset id.
     */
    public Long getWoId() {
        return woId;
    }

    public void setWoId(Long woId) {
        this.woId = woId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getTechnician() {
        return technician;
    }

    public void setTechnician(String technician) {
        this.technician = technician;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRequester() {
        return requester;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBvName() {
        return bvName;
    }

    public void setBvName(String bvName) {
        this.bvName = bvName;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String url) {
        this.callback_url = url;
    }

    public boolean getisClosed() {
        return isClosed;
    }

    public void setisClosed(boolean val) {
        this.isClosed = val;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getSiteName() {
        return this.siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getCloseStatus() {
        return this.closeStatus;
    }

    public void setCloseStatus(String closeStatus) {
        this.closeStatus = closeStatus;
    }

    public String getCustomFields() {
        return this.customFields;
    }

    public void setCustomFields(String customFields) {
        this.customFields = customFields;
    }

    public String getClosureComments() {
        return this.closureComments;
    }

    public void setClosureComments(String closureComments) {
        this.closureComments = closureComments;
    }

    public String getTemplateName() {
        return this.templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getStatusChangeComments() {
        return this.statusChangeComments;
    }

    public void setStatusChangeComments(String statusChangeComments) {
        this.statusChangeComments = statusChangeComments;
    }

    public String getOldModTime() {
        return this.oldModTime;
    }

    public void setOldModTime(String oldModTime) {
        this.oldModTime = oldModTime;
    }

    public String getNewModTime() {
        return this.newModTime;
    }

    public void setNewModTime(String newModTime) {
        this.newModTime = newModTime;
    }

    public String getResolutionNotes() {
        return this.resolutionNotes;
    }

    public void setResolutionNotes(String resolutionNotes) {
        this.resolutionNotes = resolutionNotes;
    }

    /**
     * Wraps one value as {key: value} after String.valueOf, so a null value becomes the text
     * "null" instead of being left out; for example jsonField("id", null) yields {"id":"null"}.
     */
    private static JSONObject jsonField(String key, Object value) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(key, String.valueOf(value));
        return obj;
    }

    /**
     * Returns JSON Object (based on API Documentation) version of the model.
     *
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONArray assets = new JSONArray();
        JSONObject returnObj = null;
        try {
            // org.json accepts this single-quoted literal; the inner request object is then filled
            // in place through the details reference.
            returnObj = new JSONObject("{'request': {}}");
            JSONObject details = returnObj.getJSONObject("request");
            JSONObject statusObject = new JSONObject();

            // org.json removes a key when put is given null, so a null subject or description is
            // simply absent from the body.
            details.put("subject", this.getSubject());
            // A null or empty status falls back to the name Open; otherwise the two MSP flags
            // decide whether the stored value goes out as name or id.
            if (this.getStatus() != null && !this.getStatus().isEmpty()) {
                if (SDPConstants.isLatestSDPMSP && SDPConstants.isOPMMSPCentral) {
                    statusObject.put("name", this.getStatus());
                    details.put("status", statusObject);
                } else {
                    statusObject.put("id", this.getStatus());
                    details.put("status", statusObject);
                }
            } else {
                details.put("status", new JSONObject("{'name':\"Open\"}"));
            }
            // Each lookup field is sent as {"name": value} and is skipped when null, empty or the
            // literal "none"; the null test must come first, or equals would throw on null.
            if (this.getCategory() != null && !this.getCategory().equals("none") && !this.getCategory().isEmpty()) {
                details.put("category", jsonField("name", this.getCategory()));
            }
            if (this.getSubcategory() != null && !this.getSubcategory().equals("none") && !this.getSubcategory().isEmpty()) {
                details.put("subcategory", jsonField("name", this.getSubcategory()));
            }
            if (this.getItem() != null && !this.getItem().equals("none") && !this.getItem().isEmpty()) {
                details.put("item", jsonField("name", this.getItem()));
            }
            if (this.getTechnician() != null && !this.getTechnician().equals("none") && !this.getTechnician().isEmpty()) {
                details.put("technician", jsonField("name", this.getTechnician()));
            }
            if (this.getGroup() != null && !this.getGroup().equals("none") && !this.getGroup().isEmpty()) {
                details.put("group", jsonField("name", this.getGroup()));
            }
            if (this.getPriority() != null && !this.getPriority().equals("none") && !this.getPriority().isEmpty()) {
                details.put("priority", jsonField("name", this.getPriority()));
            }
            details.put("description", this.getDescription());
            // Under the latest MSP flag the requester is treated as an id, otherwise as a login
            // name; a null requester goes out as the string "null" through jsonField.
            if (SDPConstants.isLatestSDPMSP) {
                details.put("requester", jsonField("id", this.getRequester()));
            } else {
                details.put("requester", jsonField("login_name", this.getRequester()));
            }
            // Read from the field directly; a null URL leaves the key out.
            details.put("callback_url", callback_url);
            TPIConstants.getDebugLogger().debugLog("SDPOP | SDPV3Request | toJSONObject | SDPOP CMDBV3 | isSDPCMDBApiV3: " + SDPConstants.isSDPCMDBApiV3 + "; getIsCISyncedAsAsset: " + this.getIsCISyncedAsAsset() + "; source: " + this.getSource());
            // The source id becomes a one-element array. Only the CMDB v3 flag combined with a CI
            // that is not synced as an asset sends it as configuration_items; every other case
            // uses assets.
            if (this.getSource() != null && !this.getSource().isEmpty()) {
                if (SDPConstants.isSDPCMDBApiV3) {
                    if (this.getIsCISyncedAsAsset()) {
                        assets.put(jsonField("id", this.getSource()));
                        details.put("assets", assets);
                    } else {
                        assets.put(jsonField("id", this.getSource()));
                        details.put("configuration_items", assets);
                    }
                } else {
                    assets.put(jsonField("id", this.getSource()));
                    details.put("assets", assets);
                }
            }
            // These fields are skipped when blank after trimming, unlike the lookup fields above,
            // which skip only empty strings; the business service name is sent as a plain string,
            // not wrapped.
            if (this.getBvName() != null && !this.getBvName().trim().equals("")) {
                details.put("BusinessService", this.getBvName());
            }
            if (this.getAccountName() != null && !this.getAccountName().trim().equals("")) {
                details.put("account", jsonField("name", this.getAccountName()));
            }
            if (this.getSiteName() != null && !this.getSiteName().trim().equals("")) {
                details.put("site", jsonField("name", this.getSiteName()));
            }
            // "-1" sends only the shared template name; under CMDB v3 any other value is sent as
            // the id together with the shared name; otherwise only the id is sent.
            if (this.getTemplateName() != null && !this.getTemplateName().trim().equals("")) {
                if (this.getTemplateName().equals("-1")) {
                    details.put("template", jsonField("name", SDPConstants.templateName));
                } else {
                    if (SDPConstants.isSDPCMDBApiV3) {
                        JSONObject templateDetails = new JSONObject();
                        templateDetails.put("name", SDPConstants.templateName);
                        templateDetails.put("id", this.getTemplateName());
                        TPIConstants.getDebugLogger().debugLog("SDPOP | SDPV3Request | toJSONObject | SDPOP CMDBV3 |templateDetails: " + templateDetails);
                        details.put("template", templateDetails);
                    } else {
                        details.put("template", jsonField("id", this.getTemplateName()));
                    }
                }
            }
            if (this.getStatusChangeComments() != null && !this.getStatusChangeComments().trim().equals("")) {
                details.put("status_change_comments", this.getStatusChangeComments());
            }

            // An entry is kept only if it splits into exactly two parts on "="; entries such as
            // "a", "a=" or "a=b=c" are dropped, because Java's split discards the trailing empty
            // string. A value that contains a comma is cut at that comma.
            if ((this.getCustomFields() != null && !this.getCustomFields().trim().equals(""))) {
                String[] keyValuePairs = this.getCustomFields().split(",");
                Map<String, String> resultMap = new HashMap<>();
                Map<String, String> SDPCustomkeymap = SDPConstants.sdpCustomkeymap;
                for (String keyValuePair : keyValuePairs) {
                    String[] parts = keyValuePair.split("=");
                    if (parts.length == 2) {
                        String key = parts[0].trim();
                        String value = parts[1].trim();
                        resultMap.put(key, value);
                        // A key found in sdpCustomkeymap is renamed to its mapped name. If that
                        // name contains "udf", the value is merged into one shared udf_fields
                        // object, which the first such key creates. With the map {impact ->
                        // udf_sline_1}, the text "impact=High, priority=Low" gives udf_fields
                        // {"udf_sline_1":"High"} and priority {"name":"Low"}.
                        if (SDPCustomkeymap != null && SDPCustomkeymap.containsKey(key)) {
                            if (SDPCustomkeymap.get(key).contains("udf")) {
                                if (!details.has("udf_fields")) {
                                    details.put("udf_fields", jsonField(SDPCustomkeymap.get(key), value));
                                } else {
                                    JSONObject udfFields = details.getJSONObject("udf_fields");
                                    udfFields.put(SDPCustomkeymap.get(key), value);
                                }
                            } else {
                                // Resolution carries text, so its value is wrapped as content, and
                                // other keys are wrapped as name; because put replaces, a custom
                                // field can overwrite a field set earlier, such as priority, and a
                                // later duplicate key wins.
                                if (key.equalsIgnoreCase("resolution")) {
                                    details.put(SDPCustomkeymap.get(key), jsonField("content", value));
                                } else {
                                    details.put(SDPCustomkeymap.get(key), jsonField("name", value));
                                }
                            }
                        } else {
                            // Unmapped keys are used unchanged as the JSON key, with the same
                            // content-or-name wrapping.
                            if (key.equalsIgnoreCase("resolution")) {
                                details.put(key, jsonField("content", value));
                            } else {
                                details.put(key, jsonField("name", value));
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            // Any JSON failure becomes a TPIException that carries the exception text and its
            // message.
            throw new TPIException(je.toString(), je.getMessage());
        }
        return returnObj;
    }

    /**
     * A null closeStatus leaves status as an empty object, because put drops the null
     * internal_name.
     */
    public JSONObject toJSONObjectforClose() throws TPIException {
        JSONObject returnObj = null;
        try {
            returnObj = new JSONObject("{'request': {}}");
            JSONObject details = returnObj.getJSONObject("request");

            JSONObject statusObject = new JSONObject();
            statusObject.put("internal_name", this.getCloseStatus());
            details.put("status", statusObject);
            // Each optional part is added only when it is non-blank after trimming.
            if (this.getClosureComments() != null && !this.getClosureComments().trim().equals("")) {
                JSONObject closureObject = new JSONObject();
                closureObject.put("closure_comments", this.getClosureComments());
                details.put("closure_info", closureObject);
            }
            if (this.getResolutionNotes() != null && !this.getResolutionNotes().trim().equals("")) {
                JSONObject resolutionObject = new JSONObject();
                resolutionObject.put("content", this.getResolutionNotes());
                details.put("resolution", resolutionObject);
            }
            if (this.getStatusChangeComments() != null && !this.getStatusChangeComments().trim().equals("")) {
                details.put("status_change_comments", this.getStatusChangeComments());
            }
        } catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
        return returnObj;
    }

    /**
     * This method is used to convert OpManager Response to Model Object.
     *
     */
    public static SDPV3Request responseToObject(OpManagerResponse response) throws TPIException {
        // Starts from an empty instance, so fields missing from the reply stay null and woId stays
        // 0.
        SDPV3Request request = new SDPV3Request();
        try {
            // Content that is not a JSON object raises JSONException, which is logged and turned
            // into the generic unexpected_error TPIException below.
            JSONObject responseObj = new JSONObject(response.getContent());

            // The status is checked only when the reply has no request object; a reply that
            // contains request is parsed even if its status is not success.
            if (!responseObj.has("request") && responseObj.has("response_status")) {
                String status = responseObj.getJSONObject("response_status").getString("status");
                if (!status.equalsIgnoreCase("success")) {
                    Logger.getLogger(TPIConstants.getCommonConfHandler()
                            .getErrorLogger()).severe("Add Request Response :" + response.getContent());
                    // The error code comes from the first message's status_code; if messages is
                    // missing or empty, the JSONException path reports the generic error instead.
                    String errCode = responseObj.getJSONObject("response_status")
                            .getJSONArray("messages").getJSONObject(0).get("status_code").toString();
                    // Thrown inside the try, so it passes through the TPIException catch below and
                    // is rethrown with the same message and code.
                    throw new TPIException(response.getContent(), errCode);
                }
            }

            if (responseObj.has("request")) {
                JSONObject itemObj = responseObj.getJSONObject("request");
                if (itemObj.has("id") && !itemObj.isNull("id")) {
                    // The id is read with getString and parsed into a long; a
                    // NumberFormatException from a non-numeric id is not caught here and
                    // propagates unchanged.
                    request.setWoId(Long.parseLong(itemObj.getString("id")));
                }
                // Each nested lookup contributes its name; a present value that is not an object,
                // or has no name, raises JSONException and fails the whole parse.
                if (itemObj.has("category") && !itemObj.isNull("category")) {
                    request.setCategory(itemObj.getJSONObject("category").getString("name"));
                }
                if (itemObj.has("subcategory") && !itemObj.isNull("subcategory")) {
                    request.setSubcategory(itemObj.getJSONObject("subcategory").getString("name"));
                }
                if (itemObj.has("item") && !itemObj.isNull("item")) {
                    request.setItem(itemObj.getJSONObject("item").getString("name"));
                }
                if (itemObj.has("technician") && !itemObj.isNull("technician")) {
                    request.setTechnician(itemObj.getJSONObject("technician").getString("name"));
                }
                // isNull is also true for a missing key, so testing it first gives the same result
                // as the has-then-isNull order used for the other fields.
                if (!itemObj.isNull("group")) {
                    if (itemObj.has("group")) {
                        request.setGroup(itemObj.getJSONObject("group").getString("name"));
                    }
                }
                if (itemObj.has("priority") && !itemObj.isNull("priority")) {
                    request.setPriority(itemObj.getJSONObject("priority").getString("name"));
                }
                if (itemObj.has("description") && !itemObj.isNull("description")) {
                    request.setDescription(itemObj.getString("description"));
                }
                if (itemObj.has("requester") && !itemObj.isNull("requester")) {
                    request.setRequester(itemObj.getJSONObject("requester").getString("name"));
                }
                if (itemObj.has("callback_url") && !itemObj.isNull("callback_url")) {
                    request.setCallback_url(itemObj.getString("callback_url"));
                }
                // Mirrors toJSONObject: with both MSP flags set the status name is stored,
                // otherwise the status id.
                if (itemObj.has("status") && !itemObj.isNull("status")) {
                    if (SDPConstants.isLatestSDPMSP && SDPConstants.isOPMMSPCentral) {
                        request.setStatus(itemObj.getJSONObject("status").getString("name"));
                    } else {
                        request.setStatus(itemObj.getJSONObject("status").getString("id"));
                    }
                }

            }

        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler()
                    .getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler()
                    .getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
        } catch (TPIException ex) {
            throw new TPIException(ex.getMessage(), ex.getErrorCode());
        }
        return request;
    }
}
