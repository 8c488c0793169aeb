/*
 * Holds one guard that integration API code can call to refuse requests on the free edition; the
 * private constructor keeps the class from being instantiated.
 */
package com.me.apm.integrations.api.v3.util;

import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.response.APMIntegrationsErrorCodesImpl;

import javax.ws.rs.core.Response;

public final class IntegrationLicenseUtil {

    private IntegrationLicenseUtil() {
    }

    /**
     * Rejects the request when running the free edition.
     */
    public static void assertNotFreeEdition() throws APMAPIException {
        if (FreeEditionCheckUtil.isFreeEdition()) {
            // The free edition gets HTTP 406 Not Acceptable with the FREE_EDITION_RESTRICTED error
            // code.
            throw new APMAPIException(Response.Status.NOT_ACCEPTABLE, APMIntegrationsErrorCodesImpl.FREE_EDITION_RESTRICTED);
        }
    }
}
