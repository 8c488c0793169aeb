/*
 * Defines two message-framework error codes; each reports its constant name as the code and
 * derives an i18n message key from that name.
 */
package com.me.apm.messagequicklinks.server.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum MessageFrameworkErrorCode implements IAPMErrorCode {
    
    MSG_NAME_REQUIRED,
    QUICK_LINK_NAME_REQUIRED;
    
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();
    
    @Override
    public String getI18nErrorMessage() {
        // For example, MSG_NAME_REQUIRED gives "am.messages.api.error.msg_name_required".
        return "am.messages.api.error." + name().toLowerCase();
    }
    
    @Override
    public String getErrorCode() {
        return name();
    }
    
    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }
}
