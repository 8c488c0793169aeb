// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): a status report of the agent, with the patches it concerns.
package com.zoho.delta.agent;

import java.util.ArrayList;
import java.util.List;

public class PatchStatus {

    private final String code;
    private final String message;
    private final List<PatchInfo> patchInfoList;

    public PatchStatus(String code, String message, List<PatchInfo> patchInfoList) {
        this.code = code;
        this.message = message;
        this.patchInfoList = patchInfoList != null ? patchInfoList : new ArrayList<>();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<PatchInfo> getPatchInfoList() {
        return patchInfoList;
    }
}
