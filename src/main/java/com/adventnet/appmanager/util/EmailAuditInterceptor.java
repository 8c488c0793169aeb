package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Central point for auditing email send operations.
 * <p>Records the outcome of a send, one audit entry per recipient.</p>
 */
public class EmailAuditInterceptor {

    /**
     * Audits an email send operation.
     * Creates and saves an audit entry for each recipient.
     *
     * @param fromAddr  the sender email address
     * @param toAddr    the recipient email address(es), comma-separated
     * @param ccAddr    the CC email address(es), or null
     * @param subject   the email subject
     * @param module    the module identifier or module constant
     * @param moduleName the friendly module name for the UI
     * @param filelist  list of file paths attached to the email, or null
     * @param errorMessage the error message of the send, or null on success
     */
    public static void audit(
            String fromAddr,
            String toAddr,
            String ccAddr,
            String subject,
            String module,
            String moduleName,
            ArrayList filelist,
            String errorMessage) {
        
        // A missing or empty module writes no audit entry at all, not even for a failed send.
        if (module == null || module.isEmpty()) {
            return;
        }
                
        try {
            // Success is judged only by the absence of an error message; an empty string still
            // counts as a failure.
            boolean isSuccess = errorMessage == null;
            boolean hasAttachment = filelist != null && !filelist.isEmpty();
            
            // Build the common audit properties shared by all recipient entries
            Properties emailAuditDetails = new Properties();
            
            // A null sender is stored as an empty string so the property is always present.
            emailAuditDetails.setProperty("FROMADDRESS", fromAddr != null ? fromAddr : "");
            
            if (ccAddr != null && !ccAddr.isEmpty()) {
                emailAuditDetails.setProperty("CCADDRESS", ccAddr);
            }
            
            // A null subject leaves SUBJECT unset. Longer subjects keep their first 500
            // characters, so a 620-character subject is stored as characters 0 to 499.
            if (subject != null) {
                // Truncate subject to 500 characters
                String truncatedSubject = subject.length() > 500 ? subject.substring(0, 500) : subject;
                emailAuditDetails.setProperty("SUBJECT", truncatedSubject);
            }
            
            emailAuditDetails.setProperty("HASATTACHMENT", String.valueOf(hasAttachment));
            
            // Determine category
            EmailAuditCategory category = EmailAuditCategory.resolveFromModule(module);
            emailAuditDetails.setProperty("CATEGORY", category.getCategoryName());
            
            emailAuditDetails.setProperty("STATUS", String.valueOf(isSuccess));
            
            // STATUSMESSAGE is set only for failed sends.
            if (!isSuccess && errorMessage != null) {
                emailAuditDetails.setProperty("STATUSMESSAGE", errorMessage);
            }
            
            // Adding module details
            emailAuditDetails.setProperty("MODULE", module);
            
            String resolvedModuleName = (moduleName != null && !moduleName.isEmpty()) ? moduleName : "";
            emailAuditDetails.setProperty("MODULENAME", resolvedModuleName);
            
            long id = AMEmailAuditUtil.getAuditId();
            // When no audit id is available the whole send goes unaudited, for every recipient.
            if (id == -1) {
                AMLog.debug("Audit Id out of range. for Email Audit Details = " + emailAuditDetails);
                return;
            } else {
                emailAuditDetails.setProperty("MAPPINGID", String.valueOf(id));
            }
            
            // Execution time shared by all recipient entries of this send
            emailAuditDetails.setProperty("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
            
            // Save one entry per recipient. Supports multiple recipients (comma-separated)
            if (toAddr != null && !toAddr.isEmpty()) {
                // The same Properties object is reused for each recipient, and only TOADDRESS
                // changes between saves. "a@x, ,b@x" saves two entries, because blank parts are
                // skipped after trimming.
                String[] toAddresses = toAddr.split(",");
                for (String address : toAddresses) {
                    String trimmedAddress = address != null ? address.trim() : "";
                    if (!trimmedAddress.isEmpty()) {
                        emailAuditDetails.setProperty("TOADDRESS", trimmedAddress);
                        ActionsUtil.addEmailAuditDetails(emailAuditDetails);
                    }
                }
            } else {
                // With no recipient, one entry is still saved with an empty TOADDRESS, so every
                // audited send leaves at least one row.
                emailAuditDetails.setProperty("TOADDRESS", "");
                ActionsUtil.addEmailAuditDetails(emailAuditDetails);
            }
            
        } catch (Exception e) {
            // Audit failures are logged and never propagated to the caller
            AMLog.debug("EmailAuditInterceptor :: audit() :: Exception while auditing email: " + e.getMessage());
        }
    }
}
