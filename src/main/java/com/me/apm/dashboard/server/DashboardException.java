/*
 * Carries a dashboard error code and optional cause. Nothing is logged when it is built, so catch
 * blocks such as those in ApplicationDashboard call logException themselves before rethrowing or
 * wrapping.
 */
package com.me.apm.dashboard.server;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.agent.util.FormatUtil;
import com.me.apm.core.common.api.APMApplicationException;
import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * Exception for Dashboard.
 *
 */
public class DashboardException extends APMApplicationException {
    
    public DashboardException(IAPMErrorCode errorCode) {
        super(errorCode);
    }
    
    public DashboardException(IAPMErrorCode errorCode, Throwable e){
        super(errorCode, e);
    }
    
    /**
     * Prints this exception's stack trace, then logs at debug level the code, the resolved message
     * text, the additional info and the exception message.
     */
    public void logException(){
        printStackTrace();
        AMLog.debug("Dashboard Excpetion occurred :: Error code : " + getErrorCode().getErrorCode()
                + " Error message : "
                + FormatUtil.getString(getErrorCode().getI18nErrorMessage())
                + " Additional info : " + getErrorCode().getAdditionalInfo()
                + " Exception Message : " + getMessage());
    }
    
}
