package com.adventnet.appmanager.server.template;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.audit.AuditUtil;

/**
 * Audit entries (AuditUtil.PROCESS_TEMPLATE) of the process/service templates: creation, edit,
 * delete and the association of template processes with the servers they are discovered on.
 */
public class TemplateAuditUtil {

    public static void auditTemplateCreation(AMTemplateConfiguration templateconfig) {
        // The template id keys the entry, and the name is its one parameter.
        audit(templateconfig.getTemplateId(), "am.audit.template.create", new String[] { templateconfig.getTemplateName() });
    }

    public static void auditTemplateModification(AMTemplateConfiguration templateconfig) {
        audit(templateconfig.getTemplateId(), "am.audit.template.edit", new String[] { templateconfig.getTemplateName() });
    }

    /** The names of the templates, comma separated, as the one parameter of the delete entry. */
    public static String[] getTemplateNamesForAudit(List<Integer> templateIds) {
        // Names come back in query order, not id order. Unknown ids add nothing, and no match
        // gives one empty parameter. For example, two found names give "A, B".
        return new String[] { String.join(", ", names("SELECT TEMPLATENAME FROM AM_PROCESS_TEMPLATE WHERE TEMPLATEID ", templateIds)) };
    }

    /** configuredProcesses: objects with templateProcessId; serverIDs: the monitors' resource ids. */
    public static void auditProcessTemplateDiscoveryAssociation(JSONArray configuredProcesses, JSONArray serverIDs) {
        List<Integer> processIds = new ArrayList<Integer>();
        for (int i = 0; i < configuredProcesses.length(); i++) {
            Object process = configuredProcesses.get(i);
            // Elements are either objects with templateProcessId or bare ids. A missing key or a
            // non-number throws to the caller.
            processIds.add(process instanceof JSONObject ? ((JSONObject) process).getInt("templateProcessId") : Integer.parseInt(String.valueOf(process)));
        }
        auditDiscovery("am.audit.template.process.discovery.associate", processIds, serverIDs);
    }

    /** processes: the template process ids; serverIDs: the monitors' resource ids. */
    public static void auditProcessTemplateDiscoveryDisAssociation(JSONArray processes, JSONArray serverIDs) {
        List<Integer> processIds = new ArrayList<Integer>();
        for (int i = 0; i < processes.length(); i++) {
            processIds.add(Integer.parseInt(String.valueOf(processes.get(i))));
        }
        auditDiscovery("am.audit.template.process.discovery.disassociate", processIds, serverIDs);
    }

    private static void auditDiscovery(String message, List<Integer> processIds, JSONArray serverIDs) {
        // Nothing is audited without at least one process and one server.
        if (processIds.isEmpty() || serverIDs == null || serverIDs.length() == 0) {
            return;
        }
        List<Integer> monitorIds = new ArrayList<Integer>();
        for (int i = 0; i < serverIDs.length(); i++) {
            monitorIds.add(Integer.parseInt(String.valueOf(serverIDs.get(i))));
        }
        String processes = String.join(", ", names("SELECT DISPLAYNAME FROM AM_TEMPLATE_PROCESS_DEFINITION WHERE TEMPLATEPROCESSID ", processIds));
        String monitors = String.join(", ", names("SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID ", monitorIds));
        // Id 0 is used because the entry belongs to no single template.
        audit(0L, message, new String[] { processes, monitors });
    }

    private static List<String> names(String queryPrefix, Collection<Integer> ids) {
        List<String> names = new ArrayList<String>();
        if (ids == null || ids.isEmpty()) {
            return names;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // There is one placeholder per id; a repeated id still matches its row only once.
            ps = AMConnectionPool.getPreparedStatement(queryPrefix + DBQueryUtil.getInPreparedStmt(ids.size()));
            int index = 1;
            for (Integer id : ids) {
                ps.setInt(index++, id);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        } catch (Exception e) {
            AMLog.logProcessTemplateInfo("TemplateAuditUtil :: names : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return names;
    }

    private static void audit(long id, String message, String[] params) {
        try {
            // Audit failures are logged and never thrown to the caller.
            new AuditUtil().addChangestoAudit(AuditUtil.PROCESS_TEMPLATE, id, message, params, System.currentTimeMillis());
        } catch (Exception e) {
            AMLog.logProcessTemplateInfo("TemplateAuditUtil :: " + message + " : " + e.getMessage());
        }
    }
}
