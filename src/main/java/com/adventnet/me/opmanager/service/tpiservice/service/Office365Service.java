/*
 * Sends mail through Office 365 using an OAuth client that the caller supplies. It swaps in its
 * own HTTP client construction with the extra true flag, closing any previous client first. The
 * lifecycle hooks do nothing, so a caller must call setO365OauthClient before sendMail, since
 * neither constructor sets it.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.Office365APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.office365.Office365Mail;

import java.beans.PropertyChangeEvent;

public class Office365Service extends TPIService {

    /**
     * Set only through the setter and passed as-is to the API handler on each send.
     */
    private OauthClient o365OauthClient;

    public Office365Service(TPIServiceFactoryModel initialModel){
        super(initialModel);
    }

    public Office365Service() {

    }

    public OauthClient getO365OauthClient() {
        return o365OauthClient;
    }

    public void setO365OauthClient(OauthClient o365OauthClient) {
        this.o365OauthClient = o365OauthClient;
    }

    @Override
    public void initializeHTTPClient(ProxyProps proxyProps) {
        // The old client is closed before it is replaced, so reinitializing, for example after a
        // proxy change, does not leave the earlier connection open.
        if (getHttpClient() != null) {
            getHttpClient().closeClient();
        }
        // Both overloads pass the same true flag; this one also passes the proxy settings.
        setHttpClient(new OpManagerHTTPClient(proxyProps,
                true));
    }

    @Override
    public void initializeHTTPClient() {
        if (getHttpClient() != null) {
            getHttpClient().closeClient();
        }
        setHttpClient(new OpManagerHTTPClient(true));
    }

    public Boolean sendMail(Office365Mail mail) throws TPIException {
        try {
            // Any exception from the handler, checked or not, becomes a TPIException with the
            // common error code. Only the original message text is kept, not the exception itself.
            return Office365APIHandler.senMail(o365OauthClient, mail);
        } catch (Exception ex) {
            throw new TPIException(
                    "Office 365 :: Send mail failed. Reason :: " + ex.getMessage(),
                    TPIConstants.TPI_COMMON_ERROR_CODE);
        }
    }

    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {

    }

    @Override
    protected void construct() {

    }


    @Override
    protected void destroy() {

    }
}
