/*
 * Carries a custom field error code, optionally with an underlying cause. Both constructors print
 * a stack trace and write a log entry as soon as the exception is built, so no separate logging
 * call is needed before throwing.
 */
package com.me.apm.customfields.exception;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

public class CustomFieldException extends APMApplicationException{

    public CustomFieldException(IAPMErrorCode errorCode) {
        super(errorCode);
        printStackTrace();
        logException();
    }

    public CustomFieldException(IAPMErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
        // Here the cause's trace is printed rather than this exception's own trace.
        cause.printStackTrace();
        logException();
    }
    
    /**
     * Resolves the i18n key to text through FormatUtil.getString and logs it with the code, its
     * additional info and the exception message.
     */
    public void logException(){

        AMLog.logClientCustomFieldsErr("CustomFieldException occurred :: Error code : "+getErrorCode().getErrorCode()+
                " Error message " + FormatUtil.getString(getErrorCode().getI18nErrorMessage())+
                " Additional info : "+getErrorCode().getAdditionalInfo()+
                " Exception Message : "+getMessage());
        
    }
    
}
