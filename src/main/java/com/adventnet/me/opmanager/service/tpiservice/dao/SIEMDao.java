package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMAuditGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMAuditModule;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConfigModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConnParamModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMFormatModel;
import com.adventnet.me.opmanager.service.tpiservice.service.SIEMService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the SIEM integrations. A SIEM is a TPISettings row (SERVERURL = host, OPMINSTANCEID =
 * protocol, OPMHOSTURL = port, USERNAME = name of another SIEM); each event kind it receives is a
 * TPISIEMCRITERIA row (CRITERIANAME ACCESS_LOG, AUDIT_LOG or an alarm profile, CRITERIA = the
 * audit groups, FORMAT) with its format in TPISIEMCRITERIAPROPS rows.
 */
public class SIEMDao {

    private static final String SETTINGS_TABLE = "TPISettings";
    private static final String CRITERIA_TABLE = "TPISIEMCRITERIA";
    private static final String PROPS_TABLE = "TPISIEMCRITERIAPROPS";

    /**
     * Writes the SIEM's settings, then replaces its criteria with the model's. False when the
     * write failed.
     */
    public static Boolean addUpdateTPIConfiguration(TPISettings tpiSettings, SIEMConfigModel model, SIEMService service) {
        try {
            TPIDaoInterface db = service.getDBHandler();
            Map<String, Object> criteria = new HashMap<>();
            criteria.put("PRODUCTNAME", model.getProductName());
            Map<String, Object> values = new HashMap<>();
            values.put("PRODUCTNAME", model.getProductName());
            values.put("SERVERURL", model.getConnParam().getHost());
            values.put("OPMINSTANCEID", model.getConnParam().getProtocol());
            // The port is stored as text in OPMHOSTURL and parsed back by toConnParam; for
            // example, 514 is stored as "514".
            values.put("OPMHOSTURL", String.valueOf(model.getConnParam().getPort()));
            values.put("USERNAME", model.getOtherSiemName());
            values.put("LASTUPDATEDTIME", System.currentTimeMillis());

            // The product name is the key: there is one TPISettings row per product, looked up
            // again by name on every save.
            Long tpiId = getTPIId(model.getProductName(), service);
            if (tpiId == null) {
                Map<String, Object> added = db.addAndFetchRecord(SETTINGS_TABLE, values, service);
                tpiId = ((Number) added.get("ID")).longValue();
            } else {
                // Every criteria row of the SIEM is removed before the model's rows are added, so
                // a save replaces them and never merges. deleteCriteria matches only TPIID, so
                // alarm-profile rows under this SIEM go too.
                db.updateRecord(SETTINGS_TABLE, values, criteria, service);
                deleteCriteria(tpiId, service);
            }
            tpiSettings.setId(tpiId);
            tpiSettings.setServerURL(model.getConnParam().getHost());

            // Access-log criteria are added only when enabled and formatted. Audit criteria are
            // added only with at least one group and a format. A model with neither leaves the
            // SIEM with no criteria.
            if (model.isAccessLogEnabled() && model.getAccessLogFormat() != null) {
                addCriteria(tpiId, "ACCESS_LOG", null, model.getAccessLogFormat(), service);
            }
            if (model.getAuditModules() != null && !model.getAuditModules().isEmpty() && model.getAuditFormat() != null) {
                addCriteria(tpiId, "AUDIT_LOG", model.getAuditModules().toJSONArray().toString(), model.getAuditFormat(), service);
            }
            // A failure after the settings write leaves that write in place; the method returns
            // false but undoes nothing.
            return true;
        } catch (Exception e) {
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMDao - addUpdateTPIConfiguration - Exception - " + e);
            return false;
        }
    }

    /**
     * Removes the SIEM with its criteria and forgets it.
     */
    public static boolean resetSIEMConfig(String productName, SIEMService service) {
        try {
            Long tpiId = getTPIId(productName, service);
            if (tpiId != null) {
                deleteCriteria(tpiId, service);
                Map<String, Object> criteria = new HashMap<>();
                criteria.put("ID", tpiId);
                service.getDBHandler().deleteRecord(SETTINGS_TABLE, criteria, service);
            }
            // The cached model is dropped even when no stored row existed.
            SIEMService.productVSConfigModel.remove(productName);
            return true;
        } catch (Exception e) {
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMDao - resetSIEMConfig - Exception - " + e);
            return false;
        }
    }

    /**
     * The stored SIEM of the product with its criteria, or null when there is none.
     */
    public static SIEMConfigModel getConfigData(String productName, SIEMService service) {
        try {
            Map<String, Object> criteria = new HashMap<>();
            criteria.put("PRODUCTNAME", productName);
            List<Map<String, Object>> rows = service.getDBHandler().queryRecordWithCriteria(SETTINGS_TABLE, criteria, service);
            if (rows == null || rows.isEmpty()) {
                return null;
            }
            Map<String, Object> row = rows.get(0);
            SIEMConfigModel model = new SIEMConfigModel();
            model.setProductName(productName);
            model.setConnParam(toConnParam(row));
            if (row.get("USERNAME") != null) {
                model.setOtherSiemName(row.get("USERNAME").toString());
            }
            ArrayList<String> moduleKeys = new ArrayList<>();
            Map<String, Object> critCriteria = new HashMap<>();
            critCriteria.put("TPIID", ((Number) row.get("ID")).longValue());
            List<Map<String, Object>> critRows = service.getDBHandler().queryRecordWithCriteria(CRITERIA_TABLE, critCriteria, service);
            for (Map<String, Object> critRow : critRows == null ? new ArrayList<Map<String, Object>>() : critRows) {
                String name = (String) critRow.get("CRITERIANAME");
                SIEMFormatModel format = toFormat(critRow, service);
                // A stored ACCESS_LOG row is what marks access logging as on. Rows under other
                // names, such as alarm profiles, are skipped here.
                if ("ACCESS_LOG".equals(name)) {
                    model.setAccessLogEnabled(true);
                    model.setAccessLogFormat(format);
                } else if ("AUDIT_LOG".equals(name)) {
                    model.setAuditFormat(format);
                    model.setAuditModules(toAuditGroups((String) critRow.get("CRITERIA"), moduleKeys));
                }
            }
            // moduleKeys is filled by toAuditGroups as it reads. Audit criteria are set only when
            // some audit module carried a key.
            if (!moduleKeys.isEmpty()) {
                model.setAuditCriteria(getAuditOperationIdVsModuleName(moduleKeys, service));
            }
            return model;
        } catch (Exception e) {
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMDao - getConfigData - Exception - " + e);
            return null;
        }
    }

    /**
     * Audit operation id (AM_AUDIT_OPERATIONS.OPERATION) to the name of its module, for the given
     * module keys.
     */
    public static Map<Long, String> getAuditOperationIdVsModuleName(ArrayList<String> moduleKeys, SIEMService service) {
        Map<Long, String> operationVsModule = new HashMap<>();
        if (moduleKeys == null || moduleKeys.isEmpty()) {
            return operationVsModule;
        }
        List<Map<String, Object>> rows = service.getDBHandler().queryRecord("AM_AUDIT_OPERATIONS", service);
        for (Map<String, Object> row : rows == null ? new ArrayList<Map<String, Object>>() : rows) {
            Object module = row.get("MODULE");
            if (module != null && moduleKeys.contains(module.toString()) && row.get("OPERATION") != null) {
                // Maps the operation id to the localized text of its module key.
                operationVsModule.put(((Number) row.get("OPERATION")).longValue(), TPIConstants.getI18NUtil().getString(module.toString()));
            }
        }
        return operationVsModule;
    }

    /**
     * The alarm profile stored as criteria row id, with the address of its SIEM; null when there
     * is none.
     */
    public static SIEMConfigModel getSIEMProfileDetailsForId(long profileId, TPIService service) {
        try {
            Map<String, Object> criteria = new HashMap<>();
            criteria.put("ID", profileId);
            List<Map<String, Object>> critRows = service.getDBHandler().queryRecordWithCriteria(CRITERIA_TABLE, criteria, service);
            if (critRows == null || critRows.isEmpty()) {
                return null;
            }
            Map<String, Object> critRow = critRows.get(0);
            Map<String, Object> settingsCriteria = new HashMap<>();
            settingsCriteria.put("ID", critRow.get("TPIID"));
            List<Map<String, Object>> rows = service.getDBHandler().queryRecordWithCriteria(SETTINGS_TABLE, settingsCriteria, service);
            if (rows == null || rows.isEmpty()) {
                return null;
            }
            SIEMConfigModel model = new SIEMConfigModel();
            model.setProductName((String) rows.get(0).get("PRODUCTNAME"));
            model.setTpiName((String) rows.get(0).get("PRODUCTNAME"));
            model.setConnParam(toConnParam(rows.get(0)));
            model.setSiemProfileId(profileId);
            model.setSiemProfileFormat(toFormat(critRow, service));
            return model;
        } catch (Exception e) {
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMDao - getSIEMProfileDetailsForId - Exception - " + e);
            return null;
        }
    }

    public static SIEMConfigModel getSIEMProfileDetailsForId(Long profileId, SIEMService service) {
        // A null id gives null. Otherwise the call goes to the TPIService overload.
        return profileId == null ? null : getSIEMProfileDetailsForId(profileId.longValue(), (TPIService) service);
    }

    private static Long getTPIId(String productName, TPIService service) {
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("PRODUCTNAME", productName);
        Object id = service.getDBHandler().queryColumnRecordWithCriteria(SETTINGS_TABLE, criteria, "ID", service);
        return id == null ? null : ((Number) id).longValue();
    }

    private static void deleteCriteria(long tpiId, TPIService service) {
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("TPIID", tpiId);
        List<Map<String, Object>> critRows = service.getDBHandler().queryRecordWithCriteria(CRITERIA_TABLE, criteria, service);
        for (Map<String, Object> critRow : critRows == null ? new ArrayList<Map<String, Object>>() : critRows) {
            Map<String, Object> propsCriteria = new HashMap<>();
            // The props of each criteria row are removed before the criteria rows themselves, so
            // no props row is left pointing at a removed criteria id.
            propsCriteria.put("TPISIEMID", critRow.get("ID"));
            service.getDBHandler().deleteRecord(PROPS_TABLE, propsCriteria, service);
        }
        service.getDBHandler().deleteRecord(CRITERIA_TABLE, criteria, service);
    }

    private static void addCriteria(long tpiId, String name, String criteriaValue, SIEMFormatModel format, TPIService service) {
        Map<String, Object> values = new HashMap<>();
        values.put("TPIID", tpiId);
        values.put("CRITERIANAME", name);
        values.put("CRITERIA", criteriaValue);
        values.put("FORMAT", format.getFormat());
        Map<String, Object> added = service.getDBHandler().addAndFetchRecord(CRITERIA_TABLE, values, service);
        // The generated criteria id links each props row to its criteria row.
        Object critId = added.get("ID");
        List<Map<String, Object>> props = new ArrayList<>();
        // Booleans and numbers are stored as text; toFormat parses them back.
        props.add(prop(critId, "IS_STRUCTURED", String.valueOf(format.isStructured())));
        props.add(prop(critId, "SEVERITY", String.valueOf(format.getSeverity())));
        props.add(prop(critId, "FACILITY", String.valueOf(format.getFacility())));
        props.add(prop(critId, "PROTOCOL", format.getProtocol()));
        props.add(prop(critId, "KEY_VALUE_SEPARATOR", format.getKeyValueSeparator()));
        props.add(prop(critId, "KEY_STARTER", format.getKey_starter()));
        props.add(prop(critId, "VALUE_ENDER", format.getValue_ender()));
        service.getDBHandler().addRecords(PROPS_TABLE, props, service);
    }

    private static Map<String, Object> prop(Object critId, String property, String value) {
        Map<String, Object> row = new HashMap<>();
        row.put("TPISIEMID", critId);
        row.put("PROPERTY", property);
        row.put("VALUE", value);
        return row;
    }

    private static SIEMConnParamModel toConnParam(Map<String, Object> row) {
        Object port = row.get("OPMHOSTURL");
        // A missing port reads as 0. Non-numeric port text throws, which makes the calling method
        // return null.
        return new SIEMConnParamModel((String) row.get("SERVERURL"), (String) row.get("OPMINSTANCEID"), port == null ? 0 : Integer.parseInt(port.toString().trim()));
    }

    private static SIEMFormatModel toFormat(Map<String, Object> critRow, TPIService service) {
        SIEMFormatModel format = new SIEMFormatModel();
        format.setFormat((String) critRow.get("FORMAT"));
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("TPISIEMID", critRow.get("ID"));
        List<Map<String, Object>> rows = service.getDBHandler().queryRecordWithCriteria(PROPS_TABLE, criteria, service);
        for (Map<String, Object> row : rows == null ? new ArrayList<Map<String, Object>>() : rows) {
            String key = (String) row.get("PROPERTY");
            String value = (String) row.get("VALUE");
            // Properties with a null key or value are skipped, and unknown keys are ignored.
            if (key == null || value == null) {
                continue;
            }
            switch (key) {
                case "IS_STRUCTURED":
                    format.setStructured(Boolean.parseBoolean(value));
                    break;
                case "SEVERITY":
                    // A non-numeric SEVERITY or FACILITY throws and fails the whole read.
                    format.setSeverity(Integer.parseInt(value));
                    break;
                case "FACILITY":
                    format.setFacility(Integer.parseInt(value));
                    break;
                case "PROTOCOL":
                    format.setProtocol(value);
                    break;
                case "KEY_VALUE_SEPARATOR":
                    format.setKeyValueSeparator(value);
                    break;
                case "KEY_STARTER":
                    format.setKey_starter(value);
                    break;
                case "VALUE_ENDER":
                    format.setValue_ender(value);
                    break;
                case "ALERT_MESSAGE":
                    format.setAlert_message(value);
                    break;
                case "STRUCTURED_MESSAGE":
                    format.setStructuredMessage(new JSONArray(value));
                    break;
                default:
                    break;
            }
        }
        return format;
    }

    private static TPIModelList<SIEMAuditGroup> toAuditGroups(String criteria, List<String> moduleKeys) {
        TPIModelList<SIEMAuditGroup> groups = new TPIModelList<>();
        if (criteria == null || criteria.isEmpty()) {
            return groups;
        }
        JSONArray groupArr = new JSONArray(criteria);
        for (int i = 0; i < groupArr.length(); i++) {
            JSONObject groupObj = groupArr.getJSONObject(i);
            SIEMAuditGroup group = new SIEMAuditGroup();
            // A missing groupId reads as 0.
            group.setGroupId(groupObj.optLong("groupId"));
            group.setGroupName(groupObj.optString("groupName", null));
            TPIModelList<SIEMAuditModule> modules = new TPIModelList<>();
            JSONArray moduleArr = groupObj.optJSONArray("module");
            for (int j = 0; moduleArr != null && j < moduleArr.length(); j++) {
                JSONObject moduleObj = moduleArr.getJSONObject(j);
                SIEMAuditModule module = new SIEMAuditModule();
                // A module is identified by moduleKey when present, otherwise by moduleId, which
                // is 0 when missing.
                if (moduleObj.has("moduleKey")) {
                    module.setModuleKey(moduleObj.getString("moduleKey"));
                    // Each key is collected only once, however many groups name it.
                    if (!moduleKeys.contains(module.getModuleKey())) {
                        moduleKeys.add(module.getModuleKey());
                    }
                } else {
                    module.setModuleId(moduleObj.optLong("moduleId"));
                }
                module.setModuleName(moduleObj.optString("moduleName", null));
                modules.add(module);
            }
            group.setModule(modules);
            groups.add(group);
        }
        return groups;
    }
}
