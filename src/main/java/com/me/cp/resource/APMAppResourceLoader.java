/*
 * Connects the credential provider's module interface to this application's monitors through
 * CPResourceUtil. A password push overwrites a server monitor's host credentials and audits the
 * change, and resource queries return the monitors the provider can manage.
 */
package com.me.cp.resource;

import com.me.apm.server.audit.AuditUtil;
import com.me.cp.ModuleResourceLoaderIntf;
import com.me.cp.pojo.AppResource;
import com.me.cp.pojo.Credential;

import java.util.List;

public class APMAppResourceLoader implements ModuleResourceLoaderIntf {

    @Override
    public void addPassword(Credential credential) throws Exception {
        // Adding and updating go through the same path, since both overwrite the stored host
        // credentials.
        updatePassword(credential);
    }

    @Override
    public void updatePassword(Credential credential) throws Exception {
        // Monitors outside the server group are skipped, and exceptions are printed rather than
        // thrown.
        try {
            long mo_resid = credential.getMoid();
            CPResourceUtil cprutil = new CPResourceUtil();
            if (cprutil.isServerType(mo_resid)) {
                boolean isUpdated = cprutil.updateServerPassword(mo_resid,credential.getUser_name(), credential.getPassword());
                // Audited only when the update statement ran without an exception.
                if (isUpdated)
                    new AuditUtil().addChangestoAudit(182, mo_resid, "am.audit.pamresource.update", new String[]{String.valueOf(mo_resid), credential.getUser_name()} ,  System.currentTimeMillis());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public List<AppResource> getAllResources(boolean username) throws Exception {
        // The boolean argument is not used.
        CPResourceUtil cprutil = new CPResourceUtil();
        List<AppResource> appresourcelist = cprutil.getAllResourceDetails();
        return appresourcelist;
    }

    @Override
    public List<AppResource> getResources(List<Long> resid_list, boolean username) throws Exception {
        CPResourceUtil cprutil = new CPResourceUtil();
        List<AppResource> appresourcelist = cprutil.getResourceDetails(resid_list);
        return appresourcelist;
    }
}
