package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects error messages by category for one monitor and renders them as a single HTML string,
 * with entries separated by HTML_BREAK.
 */
public class ErrorBuilder {
    public static final int AUTH_FAILED = 1;
    public static final int DC_FAILED = 2;
    public static final int DC_STOPPED = 3;
    public static final int GROUP_FAILED = 4;
    public static final int CUSTOM_ERROR = 5;
    public static final String HTML_BREAK = "<br/>";

    private final List<String> authenticationErrors = new ArrayList<>();
    private final List<String> failedDCErrors = new ArrayList<>();
    private final List<String> stoppedDCErrors = new ArrayList<>();
    private final List<String> customErrors = new ArrayList<>();
    private final Map<String, String> groupErrors = new HashMap<>();
    private final Map<Integer, String> monitorErrors = new HashMap<>();
    /**
     * Holds the built text after getErrorString() first produces it. Later calls return this
     * cached value, so errors added afterwards do not appear in it.
     */
    StringJoiner errorMessage = new StringJoiner(HTML_BREAK);
    private final String monitorType;
    private final long resourceID;

    /**
     * Constructor for ErrorBuilder class
     * @param monitorType The monitor type for which the error message is being built.
     * @param resourceID The resource ID of the monitor for which the error message is being built.
     */
    public ErrorBuilder(String monitorType, long resourceID){
        this.monitorType = monitorType;
        this.resourceID = resourceID;
    }

    /**
     * Adds the error message to the error collections based on the provided parameters.
     * If the error message is blank, it will be ignored.
     * If the error message is not blank, it will be added under the category given by errorType.
     * Messages longer than 700 characters are truncated to 700 characters.
     * @param errorType Type of error to be added. Valid values are AUTH_FAILED, DC_FAILED, DC_STOPPED, GROUP_FAILED, CUSTOM_ERROR.
     * @param uiGroup The group for which the error message is being added to be displayed in the error message.
     * @param monitorError It determines if the error message is a monitor level error or not.
     *                     If it is a monitor level error, the error message is also added to the monitorErrors map.
     *                     Valid types are DC_FAILED and DC_STOPPED and consumer should ensure that they pass only the DC_FAILED or DC_STOPPED error.
     * @param errorMessage Custom Error message that might need to be appended with the parameters.
     * @param arguments Additional custom resource specific data that is added to the error message using FormatUtil.getString()  to replace the {placeholders}.
     */
    public void addError(int errorType, String uiGroup, boolean monitorError, String errorMessage, String...arguments){
        // Blank or null messages are dropped here, so they never count toward hasErrors().
        if(StringUtils.isNotBlank(errorMessage)) {
            errorMessage = FormatUtil.getString(errorMessage);

            // The limit applies to the localised template before placeholder substitution. The
            // final text can still grow past 700 once arguments are filled in.
            if(errorMessage.length() > 700){
                AMLog.logCloudMonitorInfo("ErrorBuilder::"+this.monitorType+"::"+this.resourceID+"::addError()::Trimming the error message to 700 characters::"+errorMessage);
                // A trimmed message is 704 characters: the first 700 plus " ...".
                errorMessage = errorMessage.substring(0,700) + " ...";
            }

            // With no arguments the message is used as resolved above. Any {n} placeholders are
            // then left untouched.
            if (arguments != null && arguments.length > 0) { //if the error message contains {placeholders} then replacing them with the arguments passed to this method
                errorMessage = FormatUtil.getString(errorMessage, arguments);//No I18N
            }

            if(monitorError){
                // Repeated monitor-level errors of the same type are joined with HTML_BREAK under
                // one key rather than replaced. For example, "A" then "B" gives "A<br/>B".
                if (this.monitorErrors.containsKey(errorType)) {
                    this.monitorErrors.put(errorType, this.monitorErrors.get(errorType) + HTML_BREAK + errorMessage);
                } else {
                    this.monitorErrors.put(errorType, errorMessage);
                }
            }

            // Monitor-level errors are also recorded in their normal category. They appear both in
            // getMonitorErrors() and in getErrorString().
            switch (errorType){
                case AUTH_FAILED:
                    this.authenticationErrors.add(errorMessage);
                    break;
                case DC_FAILED:
                    this.failedDCErrors.add(errorMessage);
                    break;
                case DC_STOPPED:
                    this.stoppedDCErrors.add(errorMessage);
                    break;
                case GROUP_FAILED:
                    // Group errors are keyed by message text, so one failure across several groups
                    // becomes one line. For example, "Timeout" for groups X and Y is stored as "X,
                    // Y".
                    if(this.groupErrors.containsKey(errorMessage)){
                        this.groupErrors.put(errorMessage, this.groupErrors.get(errorMessage)+", "+uiGroup);
                    } else {
                        this.groupErrors.put(errorMessage,uiGroup);
                    }
                    break;
                case CUSTOM_ERROR:
                    this.customErrors.add(errorMessage);
                    break;
                // Unknown types are only logged. Because the message may already be in
                // monitorErrors, hasErrors() can still be true.
                default:
                    AMLog.logCloudMonitorDebug("ErrorBuilder::"+this.monitorType+"::"+this.resourceID+"::addError()::Invalid error type. Error - "+errorType+" - "+errorMessage);
            }
        }
    }

    /**
     * Adds an error message to the appropriate error category based on the provided error type and group.
     *
     * @param errorType The type of error to be added. Valid values are AUTH_FAILED, DC_FAILED, DC_STOPPED, GROUP_FAILED, CUSTOM_ERROR.
     * @param uiGroup   The user interface group associated with the error. Used only when errorType is GROUP_FAILED.
     * @param errorMessage  The error message to be added. It can include placeholders for {0}, {1}, etc., which will be processed by FormatUtil.getString().
     * @param arguments Additional arguments to replace placeholders in the error message.
     */
    public void addError(int errorType, String uiGroup, String errorMessage, String... arguments){
        this.addError(errorType, uiGroup, false, errorMessage, arguments);
    }

    /**
     * Checks if any error has been recorded in any category (authentication, failed or stopped data collection,
     * group, custom or monitor level errors).
     */
    public boolean hasErrors() {
        return !(this.authenticationErrors.isEmpty() && this.failedDCErrors.isEmpty()
                && this.stoppedDCErrors.isEmpty() && this.groupErrors.isEmpty()
                && this.customErrors.isEmpty() && this.monitorErrors.isEmpty());
    }

    public boolean hasMonitorErrors(){
        return (!this.monitorErrors.isEmpty());
    }

    /**
     * Only DC_FAILED and DC_STOPPED entries are rendered; other types are logged and skipped. The
     * results are concatenated with no separator, in HashMap order.
     */
    public String getMonitorErrors(){
        StringBuilder toReturn = new StringBuilder();
        for(Map.Entry<Integer, String> entry : this.monitorErrors.entrySet()){
            switch(entry.getKey()){
                case DC_FAILED:
                    toReturn.append(FormatUtil.getString("am.error.builder.dc.failed.prefix", new String[]{entry.getValue()}));
                    break;
                case DC_STOPPED:
                    toReturn.append(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{entry.getValue()}));
                    break;
                default:
                    AMLog.logCloudMonitorDebug("ErrorBuilder::"+this.monitorType+"::"+this.resourceID+"::getMonitorErrors()::Invalid monitor error type. ERROR="+entry.getKey()+" - "+entry.getValue());
            }
        }
        return toReturn.toString();
    }


    /**
     * Sections are added in a fixed order: authentication, failed, stopped, then one line per
     * group message, then custom errors. Group lines follow HashMap order, which is not stable.
     */
    public String getErrorString(){
        // A non-empty joiner means the string was already built. Returning it here stops the
        // categories from being appended a second time.
        if(this.errorMessage.length() > 0){
            return this.errorMessage.toString();
        }

        if(!this.authenticationErrors.isEmpty()){
            this.errorMessage.add(FormatUtil.getString("am.error.builder.auth.failed.prefix", new String[]{String.join(HTML_BREAK, this.authenticationErrors)}));
        }
        if(!this.failedDCErrors.isEmpty()){
            this.errorMessage.add(FormatUtil.getString("am.error.builder.dc.failed.prefix", new String[]{String.join(HTML_BREAK, this.failedDCErrors)}));
        }
        if(!this.stoppedDCErrors.isEmpty()){
            this.errorMessage.add(FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{String.join(HTML_BREAK, this.stoppedDCErrors)}));
        }
        if(!this.groupErrors.isEmpty()){
            for(Map.Entry<String, String> entry : this.groupErrors.entrySet()){
                // The first argument is the comma-separated group list and the second is the
                // shared message.
                errorMessage.add(FormatUtil.getString("am.error.builder.group.error.prefix", new String[]{entry.getValue(),entry.getKey()}));
            }
        }
        if(!this.customErrors.isEmpty()){
            errorMessage.add(String.join(HTML_BREAK, this.customErrors));
        }
        AMLog.logCloudMonitorInfo("ErrorBuilder::"+this.monitorType+"::"+this.resourceID+"::getErrors()::Framed error message::"+errorMessage);
        return errorMessage.toString();
    }

}
