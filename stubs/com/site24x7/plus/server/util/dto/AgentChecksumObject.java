// Stand-in for the maker's server-agent library (com.site24x7.plus.server.util): the file a sub-agent installer is checked against, with its checksum.
package com.site24x7.plus.server.util.dto;

import org.json.JSONObject;

public class AgentChecksumObject {

    private final String moduleName;
    private String filePath;
    private String checksum;

    public AgentChecksumObject(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public JSONObject toJSON() {
        return new JSONObject().put("module", moduleName).put("file_path", filePath).put("checksum", checksum);
    }
}
