package com.me.apm.common.api.response;

import java.util.Map;

/**
 * Body of a v3 API answer: the data map.
 */
public class APMAPIResponseDTO {

    /**
     * A wildcard map: callers read keys and values as Object and cannot put non-null entries
     * through this type.
     */
    private Map<?, ?> data;

    public Map<?, ?> getData() { return data; }
    public void setData(Map<?, ?> data) { this.data = data; }
}
