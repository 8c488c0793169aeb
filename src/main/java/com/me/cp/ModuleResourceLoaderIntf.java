package com.me.cp;

import java.util.List;
import com.me.cp.pojo.AppResource;
import com.me.cp.pojo.Credential;

/**
 * The application's side of the credential sync: its resources, and the passwords the PAM server
 * hands over for them.
 */
public interface ModuleResourceLoaderIntf {

    void addPassword(Credential credential) throws Exception;

    /**
     * The credential carries the monitor id, account name and password; sync calls this for each
     * shared password.
     */
    void updatePassword(Credential credential) throws Exception;

    /**
     * With true, the account names are filled in; sync skips resources whose names are null.
     */
    List<AppResource> getAllResources(boolean username) throws Exception;

    List<AppResource> getResources(List<Long> resid_list, boolean username) throws Exception;
}
