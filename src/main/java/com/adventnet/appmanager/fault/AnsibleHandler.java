package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.me.opmanager.service.tpiservice.ansible.AnsibleUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The Ansible action (type 37): runs the action's playbook (AM_ANSIBLE_ACTION: PLAYBOOK_PATH,
 * ARGUMENTS, APPROVED) on the Ansible control node of the integration (APMAnsibleUtil) and puts
 * into the result the action's name, "success" ("true"/"false") and the run's "message".
 */
public class AnsibleHandler {

    /**
     * Fills the given result in place and returns it. On every failure path "success" is "false"
     * and "message" gives the reason.
     */
    public Hashtable executeAction(int actionID, Hashtable result, Hashtable additionalInfo, Properties actionExecutionDetails) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String playbook = null;
        String arguments = null;
        boolean approved = false;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AP.NAME, AN.PLAYBOOK_PATH, AN.ARGUMENTS, AN.APPROVED FROM AM_ANSIBLE_ACTION AN JOIN AM_ACTIONPROFILE AP ON AN.ID = AP.ID WHERE AN.ID = ?");
            ps.setInt(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Hashtable rejects null, so a NULL name is stored as the text "null".
                result.put("name", String.valueOf(rs.getString("NAME")));
                playbook = rs.getString("PLAYBOOK_PATH");
                arguments = rs.getString("ARGUMENTS");
                // Any non-zero APPROVED counts as approved. A missing row leaves playbook null and
                // approved false.
                approved = rs.getInt("APPROVED") != 0;
            }
        } catch (Exception e) {
            AMLog.logActionInfo("AnsibleHandler : executeAction(" + actionID + ") : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // A failed read and a missing row both end here as "no playbook".
        if (playbook == null) {
            return failed(result, "The Ansible action " + actionID + " has no playbook");
        }
        if (!approved) {
            return failed(result, "The Ansible action " + actionID + " is not approved");
        }
        try {
            // The implementation is loaded by name on each run; a missing class ends in the catch
            // as a failed result.
            AnsibleUtil ansible = (AnsibleUtil) Class.forName("com.me.apm.tpiservice.APMAnsibleUtil").getDeclaredConstructor().newInstance();
            // Empty Properties are passed when no execution details are given.
            Map run = ansible.executeAnsibleCommand("execute", playbook, arguments, actionExecutionDetails == null ? new Properties() : actionExecutionDetails);
            // Only Boolean.TRUE counts as connected; an absent flag fails with the run's
            // errorMessage, which reads "null" when there is none.
            if (!Boolean.TRUE.equals(run.get("connected"))) {
                return failed(result, String.valueOf(run.get("errorMessage")));
            }
            // "success" is "false" unless the run reports exactly Boolean.TRUE.
            result.put("success", String.valueOf(Boolean.TRUE.equals(run.get("success"))));
            result.put("message", String.valueOf(run.get("message")));
            AMLog.logActionInfo("AnsibleHandler : action " + actionID + " ran " + playbook + " : " + run.get("message"));
        } catch (Exception e) {
            // The exception text is never null here, since a Hashtable value may not be null.
            return failed(result, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return result;
    }

    private static Hashtable failed(Hashtable result, String message) {
        AMLog.logActionInfo("AnsibleHandler : " + message);
        result.put("success", "false");
        result.put("message", message);
        return result;
    }
}
