// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the description of one emergency patch, kept as properties "<patch id>.<field>".
package com.zoho.delta.agent;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchInfo {

    /** The property names of the fields. */
    public enum Field {
        PATCH_VERSION("patch_version"), BASE_VERSION("base_version"), PATCH_DOWNLOAD_LINK("patch_download_link"),
        PATCH_FILE_NAME("patch_file_name"), CHECKSUM("checksum"), STATUS("status"), PATCH_VALIDITY("patch_validity"),
        STOP_PPM("stop_ppm"), MODE("mode"), APPLICABLE_EDITIONS("applicable_editions"), APPLICABLE_VERSIONS("applicable_versions"),
        ASSOCIATED_TIME("associated_time"), PATCH_TYPE("patch_type"), LAST_UPDATED_TIME("last_updated_time"),
        CUSTOM_FIELD("custom_field"), HOTSWAPPED_CLASSES("hotswapped_classes");

        private final String key;

        Field(String key) {
            this.key = key;
        }

        public String get() {
            return key;
        }
    }

    private final Properties values = new Properties();
    private final long patchID;

    public PatchInfo(long patchID) {
        this.patchID = patchID;
    }

    public long getPatchID() {
        return patchID;
    }

    public void set(Field field, String value) {
        if (value != null) {
            values.setProperty(field.get(), value);
        }
    }

    private String get(Field field) {
        return values.getProperty(field.get());
    }

    public String getPatchVersion() { return get(Field.PATCH_VERSION); }

    public String getBaseVersion() { return get(Field.BASE_VERSION); }

    public String getPatchDownloadLink() { return get(Field.PATCH_DOWNLOAD_LINK); }

    public String getFileName() { return get(Field.PATCH_FILE_NAME); }

    public String getCheckSum() { return get(Field.CHECKSUM); }

    public String getStatus() { return get(Field.STATUS); }

    public String getMode() { return get(Field.MODE); }

    public String getPatchType() { return get(Field.PATCH_TYPE); }

    public boolean isStopPPM() { return Boolean.parseBoolean(get(Field.STOP_PPM)); }

    public LocalDateTime getPatchValidity() { return time(Field.PATCH_VALIDITY); }

    public LocalDateTime getAssociatedTime() { return time(Field.ASSOCIATED_TIME); }

    public LocalDateTime getLastUpdatedTime() { return time(Field.LAST_UPDATED_TIME); }

    /** The editions the patch applies to (a JSON array); null when not given. */
    public JSONArray getApplicableEditions() {
        String text = get(Field.APPLICABLE_EDITIONS);
        return text == null ? null : new JSONArray(text);
    }

    /** The version range the patch applies to (a JSON object with "from" and "to"); null when not given. */
    public JSONObject getApplicableVersions() {
        String text = get(Field.APPLICABLE_VERSIONS);
        return text == null ? null : new JSONObject(text);
    }

    /** The patch's further settings (a JSON object); empty when not given. */
    public JSONObject getCustomField() {
        String text = get(Field.CUSTOM_FIELD);
        return text == null ? new JSONObject() : new JSONObject(text);
    }

    /** The classes swapped in by the patch (comma-separated in the properties). */
    public List<String> getHotSwappedClasses() {
        String text = get(Field.HOTSWAPPED_CLASSES);
        return text == null || text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));
    }

    private LocalDateTime time(Field field) {
        String text = get(field);
        return text == null || text.isEmpty() ? null : LocalDateTime.parse(text);
    }

    /** The fields as properties named "<patch id>.<field>". */
    public Properties getAsProperty() {
        Properties props = new Properties();
        for (String name : values.stringPropertyNames()) {
            props.setProperty(patchID + "." + name, values.getProperty(name));
        }
        return props;
    }

    /**
     * The patch with that id read from properties named "<patch id>.<field>"; null when they hold none of its
     * fields. The names of the fields found are added to foundFields.
     */
    public static PatchInfo parseProperty(Properties props, String patchID, Set<Object> foundFields) {
        PatchInfo info = new PatchInfo(Long.parseLong(patchID.trim()));
        for (Field field : Field.values()) {
            String value = props.getProperty(patchID.trim() + "." + field.get());
            if (value != null) {
                info.set(field, value);
                foundFields.add(field.get());
            }
        }
        return info.values.isEmpty() ? null : info;
    }

    @Override
    public String toString() {
        return "PatchInfo[" + patchID + ", " + values + "]";
    }
}
